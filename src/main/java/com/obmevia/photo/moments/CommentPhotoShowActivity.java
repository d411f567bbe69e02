/*
 * Shows comment images in a swipeable pager, reading a parcelable list of Comment from the "mlist"
 * intent extra. Each page loads the image named by its comment's content. When a page is selected,
 * the round header image is reloaded from the storage bucket host plus that comment's face path.
 * The adapter reuses six inflated page views, picked by position modulo six, and caches each one's
 * child lookups in a tag.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentPhotoShowActivity extends Activity {

	private PhotoApplication app;
	private Context mContext;
	private RelativeLayout topBar;
	/**
	 * Replaced by the intent list in initData; the adapter and the header image both read this
	 * same list.
	 */
	private List<Comment> mList = new ArrayList<Comment>();
	CircleImageView headerImage;
	private ViewPager viewPager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_photo_show);
		// initData must run first because initViews hands mList to the adapter and reads its first
		// entry.
		initData();
		initViews();
	}

	private void initData() {
		app = (PhotoApplication) getApplication();
		mContext = this;
		mList = getIntent().getParcelableArrayListExtra("mlist");
	}
	
	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.task_pic_show_top_bar);
		LinearLayout topReturnButton = (LinearLayout) findViewById(R.id.task_pic_show_top_bar_return);
		topReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout topShareButton = (LinearLayout) findViewById(R.id.task_pic_show_top_bar_share);
		topShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		headerImage = (CircleImageView)findViewById(R.id.task_pic_show_bottom_bar_header);
		viewPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
		// The adapter keeps the same list reference as the activity, so both index the same
		// comments.
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(CommentPhotoShowActivity.this, mList);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
	    		ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+mList.get(position).getFace(), headerImage);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setCurrentItem(0);
		// setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the first
		// avatar is loaded here. This needs at least one comment.
		ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+mList.get(0).getFace(), headerImage);
	}
	
	private class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Pool of six page views shared by every position.
		 */
		private List<View> views = new ArrayList<View>();
		private LayoutInflater inflater;
		private Context mContext;
		
		List<Comment> mList = new ArrayList<Comment>();	

    	public PhotoPagerAdapter(Context context,List<Comment> list){
    		mContext = context;
    		mList = list;
    		inflater = LayoutInflater.from(mContext);
    		// ViewPager keeps by default only the current page and one neighbour on each side, so
    		// at most three attached positions map to distinct pooled views.
    		for(int i = 0; i < 6; i++) {
    			views.add(inflater.inflate(R.layout.task_pic_show_item, null));
    		}
    	}

		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Position 7 uses view 1; a holder is made once per pooled view and stored as its tag.
			View view = views.get(position % views.size());
			ItemHolder holder = null;
			if (view.getTag() == null) {
				holder = createHolder(view);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			bindHolder(holder, mList.get(position));
			container.addView(view);
			return view;
		}

		/**
		 * Identity check works because instantiateItem returns the page view itself as the key.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Picks the view by the same modulo index that instantiateItem used for this position.
			container.removeView(views.get(position % views.size()));
		}

    	private ItemHolder createHolder(View view) {
    		ItemHolder holder = new ItemHolder();
    		holder.img = (android.widget.ImageView)view.findViewById(R.id.task_pic_show_item_img);
    		holder.maskView = (ImageView) view.findViewById(R.id.task_pic_show_item_footer_mask);
    		holder.reportIcon = (ImageView) view.findViewById(R.id.task_pic_show_item_footer_reporticon);
    		holder.addressView = (TextView) view.findViewById(R.id.task_pic_show_item_footer_address);
    		return holder;
    	}
    	
    	private void bindHolder(ItemHolder holder, Comment comment) {
    		// Only the image is bound; the comment's content is passed to the loader unchanged as
    		// the image URI.
    		ImageLoader.getInstance().displayImage(comment.getContent(), holder.img);
    	}
    	
    	/**
    	 * Caches child views per pooled page so findViewById runs once per view.
    	 */
    	class ItemHolder {
    		android.widget.ImageView img;
    		ImageView maskView;
    		ImageView reportIcon;
    		TextView addressView;
    	}
    }
}
