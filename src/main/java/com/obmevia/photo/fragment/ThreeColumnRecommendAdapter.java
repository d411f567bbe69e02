/*
 * Shows a flat list of recommendations as rows of three square cells, each a third of the screen
 * wide, inflated from home_photo_list_item. getCount rounds the item count up to whole rows,
 * getView maps row p to items 3p, 3p+1 and 3p+2 with null for missing trailing ones, and bindRow
 * fills each cell or hides it. A click posts the cell's item to the parent Handler as a message
 * with what set to 1.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.animation.Rotate3dAnimation;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ThreeColumnRecommendAdapter extends BaseAdapter
{

	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private List<HomeRecommend> mList;
	private int itemSize;
	private LinearLayout.LayoutParams itemLayoutParams;
	private Handler mHandler;
	private final Rotate3dAnimation flipAnimation;
	public ThreeColumnRecommendAdapter(Context context,
			List<HomeRecommend> wList, Handler parentHandler)
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList so getCount returns 0; otherwise the caller's
		// list is kept by reference.
		if(wList==null)
		{
			mList = new ArrayList<HomeRecommend>();
		}else
		{
			mList = wList;
		}
		mHandler = parentHandler;
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_qs).showImageForEmptyUri(R.drawable.icon_qs).showImageOnFail(R.drawable.icon_qs).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Integer division: a 1080 px screen gives 360 px cells, and a 1081 px screen also gives
		// 360.
		itemSize = DisplayUtil.getDisplayWidthPixels(context)/3;
		itemLayoutParams = new LinearLayout.LayoutParams(itemSize,itemSize);
		// Built once, turning 0 to 360 degrees with half of itemSize in both center positions,
		// e.g. 180 for a 360 px cell, over 500 ms and keeping its end state.
		flipAnimation = new Rotate3dAnimation(0, 360, itemSize/2.0f, itemSize/2.0f, 310.0f, true);
		flipAnimation.setDuration(500);
		flipAnimation.setFillAfter(true);
		flipAnimation.setInterpolator(new AccelerateInterpolator());
	}
	
	@Override
	public int getCount()
	{
		// Ceiling of size over 3: 7 items give 7/3 = 2 plus 1 for the remainder, so 3 rows; 6 give
		// 2; an empty list gives 0.
		return (mList.size()%3 == 0)?(mList.size()/3) : (mList.size()/3 + 1);
	}
	
	public HomeRecommend getRecommend(int pos)
	{
		return mList.get(pos);
	}

	@Override
	public Object getItem(int position)
	{
		return getRecommend(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rootView = convertView;
		ThreeItemHolder holder = null;
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.home_photo_list_item, null);
			holder = createHolder(rootView);
			rootView.setTag(holder);
		}else
		{
			holder = (ThreeItemHolder) rootView.getTag();
		}
		// Row 2 of 7 items binds index 6 and passes null for 7 and 8, since both reach the size.
		// Index 3p always exists because getCount counts only rows holding at least one item.
		bindRow(holder,getRecommend(position*3),(position*3+1)<mList.size()?getRecommend(position*3+1):null,(position*3+2)<mList.size()?getRecommend(position*3+2):null,position);
		return rootView;
	}
	
	/**
	 * Expects first to be non-null, which getView always supplies, so only the second and third
	 * cells are shown or hidden. Each bound cell gets the icon_qs drawable when its photo address
	 * is empty, a title color from show (3 blue, 2 light red, else white) and a listener posting
	 * its own item.
	 */
	public void bindRow(ThreeItemHolder holder,final HomeRecommend first,final HomeRecommend second,final HomeRecommend third,int position)
	{
		holder.item1Container.setLayoutParams(itemLayoutParams);
		holder.item2Container.setLayoutParams(itemLayoutParams);
		holder.item3Container.setLayoutParams(itemLayoutParams);
		if(first != null)
		{
			if(!StringUtils.isEmpty(first.getPhoto()))
			{
			ImageLoader.getInstance().displayImage(first.getPhoto(), holder.item1Image, imageOptions);
			}else
			{
				holder.item1Image.setImageResource(R.drawable.icon_qs);
			}
			holder.item1Price.setText(first.getTitle());
			if(first.getShow()==3){
				holder.item1Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_blue));
			}else if(first.getShow()==2){
				holder.item1Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_lightred));
			}else{
				holder.item1Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_white));
			}
			holder.item1Container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postItemClick(first);
				}
			});
		}
		if(second != null)
		{
			holder.item2Container.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(second.getPhoto()))
			{
			ImageLoader.getInstance().displayImage(second.getPhoto(), holder.item2Image, imageOptions);
			}else
			{
				holder.item2Image.setImageResource(R.drawable.icon_qs);
			}
			holder.item2Price.setText(second.getTitle());
			if(second.getShow()==3){
				holder.item2Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_blue));
			}else if(second.getShow()==2){
				holder.item2Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_lightred));
			}else{
				holder.item2Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_white));
			}
			holder.item2Container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postItemClick(second);
				}
			});
		}else
		{
			// INVISIBLE keeps the cell's width, so the row stays three columns wide; the
			// do-nothing listener replaces one left by a previous binding of this recycled row.
			holder.item2Container.setVisibility(View.INVISIBLE);
			holder.item2Container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
		
		if(third != null)
		{
			holder.item3Container.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(third.getPhoto()))
			{
			ImageLoader.getInstance().displayImage(third.getPhoto(), holder.item3Image, imageOptions);
			}else
			{
				holder.item3Image.setImageResource(R.drawable.icon_qs);
			}
			holder.item3Price.setText(third.getTitle());
			if(third.getShow()==3){
				holder.item3Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_blue));
			}else if(third.getShow()==2){
				holder.item3Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_lightred));
			}else{
				holder.item3Price.setTextColor(mContext.getResources().getColor(R.color.qiezi_white));
			}
			holder.item3Container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postItemClick(third);
				}
			});
		}else
		{
			holder.item3Container.setVisibility(View.INVISIBLE);
			holder.item3Container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
		
	}
	
	/**
	 * Finds all three cells by the item1 to item3 ids once per inflated row; getView then reuses
	 * the holder through the row's tag.
	 */
	private ThreeItemHolder createHolder(View rootView)
	{
		ThreeItemHolder holder = new ThreeItemHolder();
		holder.item1Container = (RelativeLayout) rootView.findViewById(R.id.item1);
		holder.item1Image = (ImageView) rootView.findViewById(R.id.item1_image);
		holder.item1Price = (TextView) rootView.findViewById(R.id.item1_price);
		
		holder.item2Container = (RelativeLayout) rootView.findViewById(R.id.item2);
		holder.item2Image = (ImageView) rootView.findViewById(R.id.item2_image);
		holder.item2Price = (TextView) rootView.findViewById(R.id.item2_price);
		
		holder.item3Container = (RelativeLayout) rootView.findViewById(R.id.item3);
		holder.item3Image = (ImageView) rootView.findViewById(R.id.item3_image);
		holder.item3Price = (TextView) rootView.findViewById(R.id.item3_price);
		return holder;
	}
	
	/**
	 * Needs a non-null Handler; the item travels in obj and the parent handles it later on that
	 * handler's thread.
	 */
	public void postItemClick(HomeRecommend rcmd)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = rcmd;
		mHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * A null list is stored as is, so getCount would then throw; observers are not notified here.
	 */
	public void setList(List<HomeRecommend> list)
	{
		mList = list;
	}
	
	/**
	 * Cached child views for one row's three cells, built by createHolder.
	 */
	class ThreeItemHolder
	{
		RelativeLayout item1Container;
		ImageView item1Image;
		TextView item1Price;
		
		RelativeLayout item2Container;
		ImageView item2Image;
		TextView item2Price;
		
		RelativeLayout item3Container;
		ImageView item3Image;
		TextView item3Price;
	}
}
