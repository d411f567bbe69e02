/*
 * Builds a swipeable banner header from an inflated layout that holds a pager, a title line and a
 * row of dots. setBanners turns each non-null banner into a cropped image page that opens its deep
 * link when tapped, adds one dot per page, and installs an adapter that maps each pager position
 * onto the real pages with modulo. A page-change listener then highlights the matching dot and
 * shows that banner's title. resizeBanner can be called at any time to fit the pager to the
 * display width while keeping a given aspect ratio.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerHolder {

	private List<View> pageViews;
	private TextView titleView;
	private ImageView[] dotViews;
	public ViewPager viewPager;
	private Context context = null;
	private PhotoApplication app = null;
	/**
	 * Holds the list exactly as passed in, null entries included, and getBannerCount counts it as
	 * is.
	 */
	private List<HomeBanner> banners = new ArrayList<HomeBanner>();
	/**
	 * Only the non-null banners, in the same order as pageViews, so index i of both lists refers
	 * to the same banner.
	 */
	private List<HomeBanner> pageBanners = new ArrayList<HomeBanner>();
	private View rootView = null;
	/**
	 * Raw position of the last selected page; it is not folded with modulo, so it can exceed the
	 * page count, and setBanners resets it to 0.
	 */
	public int currentPosition = 0;
	public HomeBannerHolder(Context context, PhotoApplication app){
		this.context = context;
		this.app = app;
		
		
		rootView = LayoutInflater.from(this.context).inflate(R.layout.ad_banner_firstpage, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.ad_banner_viewpager);
		titleView = (TextView) rootView.findViewById(R.id.ad_banner_title);
		pageViews = new ArrayList<View>();
		
	}
	
	public void resizeBanner(int width,int height)
	{
		// A width of zero or less is skipped, which also avoids dividing by zero below.
		if(width > 0 )
		{
			int outWidth = 100 * DisplayUtil.getDisplayWidthPixels(context) / 100;
			// Height keeps the width/height ratio at the display width. For example, a display
			// 1080 pixels wide with width 750 and height 300 gives 300*1080/750 = 432.
			int outHeight = height * outWidth/width;
			RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(outWidth, outHeight);
			viewPager.setLayoutParams(bannerLP);
		}
	}
	public View getRootView(){
		return rootView;
	}
	
	/**
	 * The list must not be null; its reference is kept rather than copied, and all pages, dots and
	 * the adapter are rebuilt.
	 */
	public void setBanners(List<HomeBanner> list){
		currentPosition = 0;
		pageViews.clear();
		pageBanners.clear();
		banners = list;
		LinearLayout.LayoutParams bannerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (banners.size() > 0) {
			for (int i = 0; i < banners.size(); i++) {
				if (banners.get(i) != null) {
					ImageView imgView = new ImageView(context);
					imgView.setLayoutParams(bannerParam);
					imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(banners.get(i).getBanner(), imgView);
					
					// The tag carries the link, so the click handler reads it from whichever view
					// was tapped.
					imgView.setTag(banners.get(i).getUri());
					imgView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String uriString = (String) v.getTag();
							DeepLinkIntent intent = new DeepLinkIntent(context, uriString);
							if(intent.handled) {
								// Only links that DeepLinkIntent marks as handled start an
								// activity, and the cast below requires the context to be an
								// Activity.
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.in_from_right, R.anim.nothing);
							}
						}
					});
					pageViews.add(imgView);
					pageBanners.add(banners.get(i));
				}
			}
		}

		// 点视图
		ViewGroup dotViewGroup = (ViewGroup) rootView
				.findViewById(R.id.ad_banner_dots);
		dotViews = new ImageView[pageViews.size()];
		dotViewGroup.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
					dpToPx(7), dpToPx(7));
			// The dot size is converted from dp, but this 7-pixel left margin is raw pixels.
			vlp.setMargins(7, 0, 0, 0);
			view.setLayoutParams(vlp);
			dotViews[i] = view;
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot2);
			} else {
				view.setBackgroundResource(R.drawable.dot1);
			}
			dotViewGroup.addView(dotViews[i]);
		}

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// With three or more pages, an effectively endless count lets the user keep
				// swiping, and instantiateItem folds every position onto the real pages with
				// modulo. Fewer pages get one position each, so no view is needed by two live
				// positions at once.
				return pageViews.size() < 3 ? pageViews.size() : Integer.MAX_VALUE;
			}

			@Override
			public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {

			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			/**
			 * 这个方法用来实例化页卡
			 */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (pageViews.size() == 0) {
					return null;
				} else {
					// destroyItem removes nothing, so a reused view may still be attached to the
					// pager; it is detached first because adding a view that already has a parent
					// throws. For example, with 3 pages, position 4 reuses pageViews[1].
					if (pageViews.get(position % pageViews.size())
							.getParent() != null) {
						((ViewPager) pageViews.get(position
								% pageViews.size()).getParent())
								.removeView(pageViews.get(position
										% pageViews.size()));
					}
					((ViewPager) container).addView(
							pageViews.get(position % pageViews.size()),
							0);
					return pageViews.get(position % pageViews.size());

				}
			}


			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
		};
		viewPager.setAdapter(pagerAdapter);
		if (pageBanners.size() > 0) {
			titleView.setText(pageBanners.get(0).getTitle());
		}
		viewPager.setOnPageChangeListener(new BannerPageListener());

		// 为ViewPager设置触摸监听器
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			PointF downP = new PointF();
			PointF curP = new PointF();
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true); // 禁止拦截触摸事件
					if(downP.x == curP.x && downP.y == curP.y) {
					}
				}
				return false; 
			}
		});
		viewPager.setCurrentItem(0);
	}

	public int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; at density 3, 7 dp gives 21.5, truncated to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getBannerCount() {
		return banners.size();
	}

	
	public ViewPager getViewPager(){
		return viewPager;
	}
	private final class BannerPageListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			for (int i = 0; i < dotViews.length; i++) {
				// Folds the raw position onto a dot. For example, with 3 dots, position 7 gives 7
				// % 3 = 1, so dot 1 gets dot2 and the others get dot1. With no dots the loop does
				// not run, so no modulo by zero occurs.
				dotViews[arg0 % dotViews.length]
						.setBackgroundResource(R.drawable.dot2);
				if ((arg0 % dotViews.length) != i) {
					dotViews[i].setBackgroundResource(R.drawable.dot1);
				}
			}
			if (pageBanners.size() > 0) {
				titleView.setText(pageBanners.get(arg0 % pageBanners.size()).getTitle());
				currentPosition = arg0;
			}
		}

	}
}
