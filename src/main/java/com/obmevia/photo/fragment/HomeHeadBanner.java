/*
 * Builds a swipeable image banner for the home screen. The constructor inflates and sizes the
 * layout, and createAd turns a banner list into pages, indicator dots and a title line. A
 * ViewPager cycles through the images, wrapping around when there are three or more.
 * AdPageChangeListener keeps the highlighted dot, the title and index1 in step with the selected
 * page, and tapping an image opens the target stored in its tag when MyIntent accepts it.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.MyIntent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeHeadBanner {

	/**
	 * One indicator dot per page, indexed like viewList.
	 */
	private ImageView[] imageViews;
	private Context context=null;
	private PhotoApplication app=null;
	private List<HomeBanner> adlist=new ArrayList<HomeBanner>();
	private View adview=null;
	public ViewPager viewPager;
    private List<View> viewList;
    private TextView tvSubject;//轮播图标题
    /**
     * Raw pager position of the latest selected page, not reduced by the banner count.
     */
    public int index1=0;
    
    public HomeHeadBanner(Context ct,PhotoApplication ap) {
    	context=ct;
    	app=ap;
		adview= LayoutInflater.from(context).inflate(
				R.layout.ad_banner_firstpage, null);
		viewPager = (ViewPager) adview.findViewById(R.id.ad_banner_viewpager);
		tvSubject = (TextView) adview.findViewById(R.id.ad_banner_title);
		viewList = new ArrayList<View>();
		measureView();
	}
    
    private void measureView() {
		// Full screen width, and a height scaled as 534 of every 1920 pixels: a 1280-pixel-tall
		// screen gives 356.
		int itemwidth = DisplayUtil.getDisplayWidthPixels(context) * 100 / 100;
		int itemheight = DisplayUtil.getDisplayheightPixels(context) * 534 / 1920;
		AbsListView.LayoutParams p1 = new AbsListView.LayoutParams(itemwidth, itemheight);
		adview.setLayoutParams(p1);
	}
    
    public View getAdview(){
    	return adview;
    }
    
    public void createAd(List<HomeBanner> list){
    	adlist=list;
    	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (adlist.size() > 0) {
			FinalBitmap fb = FinalBitmap.create(context);
			// Null entries get no page; each image's tag carries its banner's target uri for the
			// click handler.
			for (int i = 0; i < adlist.size(); i++) {
				if (adlist.get(i) == null) {
				} else {
					 ImageView iv = new ImageView(context);
					 iv.setLayoutParams(mParams);
					 iv.setScaleType(ImageView.ScaleType.FIT_XY);
					 fb.display(iv, adlist.get(i).getBanner());
					 iv.setTag(adlist.get(i).getUri());
					 iv.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {

								String theuri=(String)v.getTag();
								// Navigation only happens when MyIntent marks the uri valid; the
								// Activity cast requires the context given to the constructor to
								// be an Activity.
								MyIntent intent = new MyIntent(context,theuri);
								if(intent.valid){
									context.startActivity(intent);
									((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
								}
						 }
					 });
					 viewList.add(iv);
				}
			}
		}
		
		ViewGroup dots = (ViewGroup) adview.findViewById(R.id.ad_banner_dots);
		// Dots are rebuilt from scratch to match viewList, and the first starts highlighted.
		imageViews=new ImageView[viewList.size()];
		dots.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
				ImageView dotview = new ImageView(context);
				dotview.setScaleType(ImageView.ScaleType.FIT_XY);
				// Dot size is 11dp converted to pixels, while the 10 margin is raw pixels.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(11), dip2px(11));
				lp.setMargins(10, 0, 0, 0);
				dotview.setLayoutParams(lp);
				imageViews[i] = dotview;
				if (i == 0) {
					dotview.setBackgroundResource(R.drawable.dot2);
				} else {
					dotview.setBackgroundResource(R.drawable.dot1);
				}
				dots.addView(imageViews[i]);
		}

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// With three or more banners, each position maps onto viewList modulo its size;
				// position 7 with 3 banners shows banner 1. Fewer banners get one page each, so no
				// view is needed by two live pages at once.
				return viewList.size() < 3 ? viewList.size() : Integer.MAX_VALUE; //无限循环轮播
			}

			// Pages are never removed here; instantiateItem reattaches views instead, which
			// matters because one view serves many positions.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (viewList.size() == 0) {
					return null;
				}
				// A view can have only one parent, so it is detached from wherever it sits before
				// being added for this position.
				if (viewList.get(position % viewList.size()).getParent() != null) {
					((ViewPager) (viewList.get(position % viewList.size())
							.getParent()))
							.removeView(viewList.get(position
									% viewList.size()));
				}
				((ViewPager) container).addView(
						viewList.get(position % viewList.size()), 0);
				return viewList.get(position % viewList.size());
			}
		};
		viewPager.setAdapter(pagerAdapter);
		if(viewList.size()>0){
			// bannerAt skips nulls just as viewList did, so indexes line up: with banners [A,
			// null, B], page 1 shows B and bannerAt(1) returns B.
			tvSubject.setText(bannerAt(0).getTitle());
		}
		
		viewPager.setOnPageChangeListener(new AdPageChangeListener());
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			PointF downP = new PointF();
			PointF curP = new PointF();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				// Keeps parent views, such as a scrolling list, from taking over the gesture while
				// the pager is touched; returning false still lets the pager handle the swipe.
				if (act == MotionEvent.ACTION_DOWN
						|| act == MotionEvent.ACTION_MOVE
						|| act == MotionEvent.ACTION_UP) {
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					if (downP.x == curP.x && downP.y == curP.y) {
					}
				}
				return false;
			}
		});
		viewPager.setCurrentItem(0);
    }
    
    public int dip2px( float dpValue) {  
    	final float scale = context.getResources().getDisplayMetrics().density;  
    	// Rounds to the nearest pixel: 11dp at density 1.5 gives 16.5 + 0.5, truncated to 17.
    	return (int) (dpValue * scale + 0.5f);  
    }
    
    public int getAdListSize(){
    	return adlist.size();
    }
    
    /**
     * Returns the n-th non-null banner, or null when there are fewer than n+1.
     */
    private HomeBanner bannerAt(int n) {
    	for (HomeBanner b : adlist) {
    		if (b != null && n-- == 0) {
    			return b;
    		}
    	}
    	return null;
    }
    
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				// Position maps to a dot by modulo: position 7 with 3 dots highlights dot 1 and
				// resets the others.
				imageViews[arg0 % imageViews.length].setBackgroundResource(R.drawable.dot2);
				if (arg0 % imageViews.length != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot1);
				}
			}
			
			// The length check keeps the modulo from dividing by zero when there are no banners.
			if(imageViews.length>0){
				tvSubject.setText(bannerAt(arg0 % imageViews.length).getTitle());
				index1=arg0;
			}
		}
	}
}
