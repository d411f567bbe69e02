/*
 * Feeds a list view with HomeRecommend entries in two row layouts: entries typed "ad" get an ad
 * image row, and every other type gets the task row. getView picks the layout from getItemViewType
 * and inflates it with a new ViewHolder only for fresh rows. Recycled rows reuse the holder stored
 * in their tag, and the holder then goes to bindTaskView or bindAdView. Both binders route taps
 * through sendClickMessage, which posts the tapped entry to the Handler given to the constructor.
 * mList is read by every member and can be replaced with setList.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendAdapter3 extends BaseAdapter {		
    private Context  mContext;
    private Handler mHandler;
    private LayoutInflater inflater;
    private List<HomeRecommend> mList;
    /**
     * Built once in the constructor and shared by every image load: one placeholder for loading,
     * empty URI and failure, with memory and disk caching and RGB_565 decoding.
     */
    private DisplayImageOptions displayOptions;

    @Override
    public Object getItem(int position) {  
    	return getRecommend(position);
    }
    
    /**
     * A null list becomes an empty list so getCount returns 0. A non-null list is kept by
     * reference, so later changes the caller makes to it show in the adapter.
     */
    public HomeRecommendAdapter3(Context context, List<HomeRecommend> list, Handler handler) {
    	mContext = context;
    	inflater = LayoutInflater.from(context);
    	if(list == null){
    		mList = new ArrayList<HomeRecommend>();
    	} else {
    		mList = list;
    	}
    	mHandler = handler;

    	displayOptions = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.icon_qs)
    		.showImageForEmptyUri(R.drawable.icon_qs) 
    		.showImageOnFail(R.drawable.icon_qs) 
    		.cacheInMemory(true) 
    		.cacheOnDisk(true) 
    		.bitmapConfig(Bitmap.Config.RGB_565) 
    		.build();
    }
    
	@Override
	public int getCount() {
		return mList.size();
	}
	
	public HomeRecommend getRecommend(int index){
		return mList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * "ad" gives 1, while "task" and any other string give 0, so a type such as "banner" is drawn
	 * as a task row. The result must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if(!getRecommend(position).getType().equals("task")){
			if(getRecommend(position).getType().equals("ad")){
				return 1;
			}
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, so the list only recycles a view into
		// rows of the same kind.
		return 2;
	}
	    
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view comes from a row of the same type, so its tag already holds a holder
		// filled for that layout.
		if (v == null) {
			if(getItemViewType(position) == 0){
				v = inflater.inflate(R.layout.home_recommend_list_item, null);
				holder = buildHolder(v, "task");
			} else if(getItemViewType(position) == 1){
				v = inflater.inflate(R.layout.layout_ad, null);
				holder = buildHolder(v, "ad");
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		//绑定视图显示
		if(getItemViewType(position) == 0){
			bindTaskView(holder, getRecommend(position), position);
		}else if(getItemViewType(position) == 1){
			bindAdView(holder, getRecommend(position), position);
		}
		return v;
	}
	
	/**
	 * Text, the click listener and both divider lines are set on each call because the row may be
	 * recycled. The logo is loaded only when the entry has one.
	 */
	public void bindTaskView(ViewHolder holder, final HomeRecommend item, int position){
		if(item != null && holder != null) {
			if(!StringUtils.isEmpty(item.getLogo())) {
				ImageLoader.getInstance().displayImage(item.getLogo(), holder.logoView, displayOptions);
			}
			holder.tvTitle.setText((item.getTitle()));
			holder.pvView.setText(item.getPv() + "次浏览");
			holder.priceView.setText("￥" + item.getPrice());
			holder.desView.setText(item.getDes());
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					sendClickMessage(item);
				}
			});
		}
		// The top line shows only above the first row and the bottom line hides only under the
		// last. With 3 entries, position 0 shows its top line and position 2 hides its bottom
		// line.
		if(position == 0){
			holder.topLineView.setVisibility(View.VISIBLE);
		} else {
			holder.topLineView.setVisibility(View.GONE);
		}
		if(position + 1 == mList.size()){
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * For ad entries, price and pv are read as the image's width and height in pixels, so the
	 * image fills the screen width at that aspect ratio.
	 */
	public void bindAdView(ViewHolder holder, final HomeRecommend item, int position){
		if(item != null && holder != null) {
			if(!StringUtils.isEmpty(item.getLogo())) {
				ImageLoader.getInstance().displayImage(item.getLogo(), holder.adImageView, displayOptions);
			}
			if(!StringUtils.isEmpty(item.getPrice()) && !StringUtils.isEmpty(item.getPv())){
				int wpx = Integer.parseInt(item.getPrice());
				int hpx = Integer.parseInt(item.getPv());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Multiplying before dividing keeps integer precision: pv 360, price 720 and a
				// 1080 px screen give 360*1080/720 = 540 px.
				lp.height = hpx * DisplayUtil.getDisplayWidthPixels(mContext)/wpx;
				holder.adImageView.setLayoutParams(lp);
			}
			holder.adImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					sendClickMessage(item);
				}
			});
		}
		// The outer layout gets fresh params on each bind, with 6 dp side margins, 6 dp top and
		// bottom padding and a white background.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = DisplayUtil.dip2px(mContext, 6.0F);
		lp.rightMargin = DisplayUtil.dip2px(mContext, 6.0F);
		int margin = DisplayUtil.dip2px(mContext, 6.0F);
		holder.adLayout.setPadding(0, margin, 0, margin);
		holder.adLayout.setLayoutParams(lp);
		holder.adLayout.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_white));
		if(position + 1 == mList.size()){
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only the views of the given layout are looked up and the other fields stay null, so a holder
	 * must be bound only by the binder of its own type.
	 */
	private ViewHolder buildHolder(View view, String type){
		ViewHolder holder = new ViewHolder();
		if(type.equals("task")){
			holder.itemLayout = (RelativeLayout) view.findViewById(R.id.home_recommend_list_item);
			holder.logoView = (ImageView) view.findViewById(R.id.home_recommend_list_item_logo);
			holder.tvTitle = (TextView) view.findViewById(R.id.home_recommend_list_item_title);
			holder.desView = (TextView) view.findViewById(R.id.home_recommend_list_item_des);
			holder.pvView = (TextView) view.findViewById(R.id.home_recommend_list_item_pv);
			holder.priceView = (TextView) view.findViewById(R.id.home_recommend_list_item_price);
			holder.lineView = view.findViewById(R.id.home_recommend_list_item_line);
			holder.topLineView = view.findViewById(R.id.home_recommend_list_item_top_line);
		}else if(type.equals("ad")){
			holder.adImageView = (ImageView) view.findViewById(R.id.ad_view);
			holder.lineView = view.findViewById(R.id.ad_view_line);
			holder.adLayout = (LinearLayout) view.findViewById(R.id.ad_item_layout);
		}
		return holder;
	}
	
	class ViewHolder {
		//任务信息
		RelativeLayout itemLayout;
		ImageView logoView;
		TextView tvTitle;
		TextView desView;
		TextView pvView;
		TextView priceView;
		View lineView;
		View topLineView;
		//广告
		ImageView adImageView;
		LinearLayout adLayout;
	}
	
	/**
	 * Sends what = 1 with the entry as obj. mHandler must be non-null here.
	 */
	public void sendClickMessage(HomeRecommend item){
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = item;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Replaces the list by reference, and getCount and both binders read the new list from then
	 * on.
	 */
	public void setList(List<HomeRecommend> list){
		mList = list;
	}
	
}
