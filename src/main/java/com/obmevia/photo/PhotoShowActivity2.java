/*
 * Opens a ViewPager over every SpacePic stored in the local FinalDb, starting at the page whose
 * pid matches the incoming "position" extra. Each page is an ImageView loaded from the bucket
 * host, and tapping any page closes the activity with a fade.
 */
package com.obmevia.photo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.SpacePic;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class PhotoShowActivity2 extends BaseActivity {
	private ViewPager viewPager;
	private PhotoApplication app = null;
	private List<SpacePic> spacePics = new ArrayList<SpacePic>();
	private int position;
	private int pid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show2);
		loadSpacePics();
		initViewPager();
	}

	/**
	 * 接收跳转过来的数据
	 */
	private void loadSpacePics() {
		app = (PhotoApplication) getApplication();
		// The "position" extra carries a photo pid, not an index. It is moved into pid, and
		// position is reset to 0 so it can hold the matching index.
		position = getIntent().getIntExtra("position", 0);
		pid = position;
		position = 0;
		spacePics = FinalDb.create(this).findAll(SpacePic.class);
		// The first matching pid wins; with no match the pager opens on page 0.
		for (int i = 0; i < spacePics.size(); i++) {
			if (spacePics.get(i).getPid() == pid) {
				position = i;
				break;
			}
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, spacePics);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {// 当前界面停下来时

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {// 滑动的时候

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {// 当手指按下或者抬起的时候被调用

			}
		});
		// Applied after the adapter is set, so the index refers to the loaded list.
		viewPager.setCurrentItem(position);// 默认翻页显示位置
	}



	/* ===================private class PhotoPagerAdapter================= */

	private class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Holds the activity's list reference, not a copy.
		 */
		List<SpacePic> mList = new ArrayList<SpacePic>();
		private Context mContext;

		public PhotoPagerAdapter(Context context, List<SpacePic> spacePics) {
			mContext = context;
			mList = spacePics;
		}

		@Override
		public int getCount() {
			// A null list shows zero pages.
			return mList != null ? mList.size() : 0;
		}

		@Override 
		public Object instantiateItem(ViewGroup arg0, int position) {
			// A new ImageView is created for every page instantiation, and pages are not reused.
			ImageView tv = new ImageView(PhotoShowActivity2.this);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			});
			ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost + "/" +mList.get(position).getOriginal(), tv);
			arg0.addView(tv);
			return tv;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned as the key for this
			// position.
			container.removeView((View) object);
		}
	}

}
