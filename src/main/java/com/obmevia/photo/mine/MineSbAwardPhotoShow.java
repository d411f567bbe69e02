/*
 * Full-screen pager of photos passed in through the intent, opened at the photo whose pid matches
 * the "pid" extra. readIntentExtras must run before setupPager, because the adapter and the start
 * page both come from the list and the index it fills in. Pages reuse a fixed set of six views,
 * and tapping any page closes the activity with a fade.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SpacePic;

import java.util.ArrayList;
import java.util.List;

public class MineSbAwardPhotoShow extends BaseActivity{
	private int pid;
	private ViewPager photoPager;
	private int position;
	private PhotoApplication app = null;
	private List<SpacePic> spacePics = new ArrayList<SpacePic>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show2);
		readIntentExtras();
		setupPager();
	}

	private void readIntentExtras() {
		app = (PhotoApplication) getApplication();
		pid = this.getIntent().getIntExtra("pid", 0);
		// If no photo's pid matches, the pager starts at the first photo. A missing "pid" extra
		// reads as 0.
		position = 0;
		spacePics = this.getIntent().getParcelableArrayListExtra("mlist");
		for (int i = 0; i < spacePics.size(); i++) {
			if (spacePics.get(i).getPid() == pid) {
				position = i;
				break;
			}
		}
	}

	private void setupPager() {
		photoPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
		PhotoPagerAdapter mAdapter = new PhotoPagerAdapter(this, spacePics);
		photoPager.setAdapter(mAdapter);
		photoPager.addOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int PageIndex) {
			}

		});
		// Set after the adapter, so the index is checked against the list the pager now holds.
		photoPager.setCurrentItem(position);
	}

	/*
	 * viewpaper适配器
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private List<View> pageViews = new ArrayList<View>();
		List<SpacePic> mList = new ArrayList<SpacePic>();

		public PhotoPagerAdapter(Context context, List<SpacePic> list) {
			mContext = context;
			mList = list;
			inflater = LayoutInflater.from(context);
			// Six views are inflated once and reused. With its default offscreen limit, a
			// ViewPager keeps at most three pages at once, so no view is attached twice.
			for (int i = 0; i < 6; i++) {
				View view = inflater.inflate(R.layout.viewpager_itemview, null);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MineSbAwardPhotoShow.this.finish();
					}
				});
				pageViews.add(view);
			}
		}

		public int getCount() {
			if (mList != null) return mList.size(); else return 0;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Picks the recycled view by position modulo six. Position 7 uses view 1, the same
			// view as position 1.
			View view = pageViews.get(position % pageViews.size());
			ViewHolder holder;
			// The holder is made the first time a view is used and then kept in its tag, so later
			// pages skip the findViewById calls.
			if (view.getTag()== null) {
				holder = createViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			bindItem(holder, mList.get(position), position);
			container.addView(view);
			return view;
		}
		
		private void bindItem(ViewHolder holder,SpacePic pic,int position){
			ImageLoader.getInstance().displayImage(
					"http://" + OssConfig.ossBucketHost + "/" + pic.getOriginal(), holder.imageView);
			// The counter is one-based. Position 0 of five photos shows "1/5".
			holder.textView.setText((position + 1) + "/"+ mList.size());
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same recycled view that instantiateItem added for this position.
			container.removeView(pageViews.get(position % pageViews.size()));
		}

		ViewHolder createViewHolder(View itemView){
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView)itemView.findViewById(R.id.album_imgview);
			holder.textView = (TextView)itemView.findViewById(R.id.album_name);
			return holder;
		}
		
		class ViewHolder{
			private ImageView imageView;
			private TextView textView;
		}
	}
	
	public void finish(){
		super.finish();
		// The fade replaces the default exit animation for every close, whether from tapping a
		// page or going back.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
