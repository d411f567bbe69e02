/*
 * Shows a full-screen, swipeable gallery of the NewPic list passed in the launching intent, opened
 * on the photo whose id matches the "pid" extra. readIntent runs before setupPager because it sets
 * photoList and the start index that the pager uses. PhotoPagerAdapter reuses six inflated views
 * by position and fills each with the original image and an "n/total" counter. Tapping any page
 * finishes the activity, which then plays a fade transition.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;

import java.util.ArrayList;
import java.util.List;

public class MineAwardPhotoShow extends BaseActivity {

	private int pid;
	private int position;
	private ViewPager pager;
	private PhotoApplication app = null;
	private List<NewPic> photoList = new ArrayList<NewPic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show2);
		readIntent();
        setupPager();
	}


    /**
     * Requires the "mlist" extra, since photoList is used without a null check. If no photo's id
     * equals pid (default 0), position stays 0 and the first photo opens.
     */
    private void readIntent(){
        app = (PhotoApplication) getApplication();
        Intent intent = this.getIntent();
        pid = intent.getIntExtra("pid", 0);
        position = 0;
        photoList = intent.getParcelableArrayListExtra("mlist");
        for (int i = 0; i < photoList.size(); i++) {
            if (photoList.get(i).getPhotoid() == pid) {
                position = i;
                break;
            }
        }
    }

    private void setupPager(){
        pager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, photoList);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        pager.setCurrentItem(position);
    }

	/**
	 * 返回
	 */

	@Override
	public void finish() {
		super.finish();
		// The fade transition applies to every finish, including the one triggered by tapping a
		// page.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		
		/**
		 * Fixed pool of six page views; page p uses view p % 6, so pages 1 and 7 share view 1. As
		 * long as fewer than seven pages are attached at once, no view is in use twice.
		 */
		private List<View> viewPool = new ArrayList<View>();
		private Context mContext;
		private LayoutInflater inflater;
		List<NewPic> mList = new ArrayList<NewPic>();
		
		public PhotoPagerAdapter(Context context, List<NewPic> list) {
			mContext = context;
			mList = list;
			inflater = LayoutInflater.from(mContext);

	        // Each pooled view closes the activity when tapped.
	        for (int i = 0; i < 6; i++) {
	            View v = inflater.inflate(R.layout.viewpager_itemview, null);
	            v.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                MineAwardPhotoShow.this.finish();
		            }
		        });
	            viewPool.add(v);
	        }
		}
	
	    
	    @Override
	    public int getCount() {
	        return mList != null ? mList.size() : 0;
	    }
	
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        View v = viewPool.get(position % viewPool.size());
	        ItemHolder holder;
	        // The holder is created once per pooled view and kept as its tag.
	        if (v.getTag() == null) {
	            holder = createHolder(v);
	            v.setTag(holder);
	        } else {
	            holder = (ItemHolder) v.getTag();
	        }
	        
	        bindItem(holder, mList.get(position), position);
	        container.addView(v);
	        return v;
	    }
	    
	
	    private void bindItem(ItemHolder holder, NewPic photo, int position) {
            ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + photo.getOriginal(), holder.photoView);
	        // The counter is 1-based: page index 2 of 10 shows "3/10".
	        holder.counterView.setText((position + 1) +"/" +mList.size());
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return (view == object);
	    }
	
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Removes the pooled view mapped to this position rather than the passed object; the
	        // two are the same view while the pool mapping holds.
	        container.removeView(viewPool.get(position % viewPool.size()));
	    }
	
	    ItemHolder createHolder(View v) {
	        ItemHolder holder = new ItemHolder();
	        holder.photoView =  (ImageView) v.findViewById(R.id.album_imgview);
            holder.counterView = (TextView)v.findViewById(R.id.album_name);

	        return holder;
	    }

	    class ItemHolder {
	        ImageView photoView;
            TextView counterView;
	    }
	}

}
