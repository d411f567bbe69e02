/*
 * Shows a flat list of recommendations as rows of two square cells, each half the screen wide,
 * inflated from home_photo_list_item with only its item1 and item2 cells looked up. getCount
 * rounds the item count up to whole rows, getView maps row p to items 2p and 2p+1 with null for a
 * missing second, and bindRow fills both cells or hides the second. A click posts the cell's item
 * to the parent Handler as a message with what set to 1.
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

public class TwoColumnRecommendAdapter extends BaseAdapter
{

	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private List<HomeRecommend> mList;
	private int itemSize;
	private LinearLayout.LayoutParams itemLayoutParams;
	private Handler mHandler;
	
	public TwoColumnRecommendAdapter(Context context,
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
		// Integer division: a 1080 px screen gives 540 px cells, and a 1081 px screen also gives
		// 540.
		itemSize = DisplayUtil.getDisplayWidthPixels(context)/2;
		itemLayoutParams = new LinearLayout.LayoutParams(itemSize,itemSize);
	}
	
	@Override
	public int getCount()
	{
		// Ceiling of size over 2: 5 items give 5/2 = 2 plus 1, so 3 rows; 4 give 2; 0 give 0.
		return (mList.size()%2 == 0)?(mList.size()/2) : (mList.size()/2 + 1);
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
		TwoItemHolder holder = null;
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.home_photo_list_item, null);
			holder = createHolder(rootView);
			rootView.setTag(holder);
		}else
		{
			holder = (TwoItemHolder) rootView.getTag();
		}
		// With 5 items, row 2 binds index 4 and passes null for index 5; index 2p always exists
		// because getCount counts only rows with at least one item.
		bindRow(holder,getRecommend(position*2),(position*2+1)<mList.size()?getRecommend(position*2+1):null,position);
		return rootView;
	}
	
	/**
	 * Expects first to be non-null, as getView guarantees, so only the second cell's visibility
	 * changes. The title color follows show: 3 blue, 2 light red, anything else white.
	 */
	public void bindRow(TwoItemHolder holder,final HomeRecommend first,final HomeRecommend second,int position)
	{
		holder.item1Container.setLayoutParams(itemLayoutParams);
		holder.item2Container.setLayoutParams(itemLayoutParams);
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
			// INVISIBLE keeps the cell's space in the row; the empty listener overrides one from a
			// previous binding of the recycled row.
			holder.item2Container.setVisibility(View.INVISIBLE);
			holder.item2Container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}
	
	/**
	 * Looks up the two cells once per inflated row; the holder then rides on the row's tag for
	 * reuse.
	 */
	private TwoItemHolder createHolder(View rootView)
	{
		TwoItemHolder holder = new TwoItemHolder();
		holder.item1Container = (RelativeLayout) rootView.findViewById(R.id.item1);
		holder.item1Image = (ImageView) rootView.findViewById(R.id.item1_image);
		holder.item1Price = (TextView) rootView.findViewById(R.id.item1_price);
		holder.item2Container = (RelativeLayout) rootView.findViewById(R.id.item2);
		holder.item2Image = (ImageView) rootView.findViewById(R.id.item2_image);
		holder.item2Price = (TextView) rootView.findViewById(R.id.item2_price);
		return holder;
	}
	
	/**
	 * The message carries the item in obj and is handled later on the Handler's thread; the
	 * Handler must be non-null.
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
	
	class TwoItemHolder
	{
		RelativeLayout item1Container;
		ImageView item1Image;
		TextView item1Price;
		RelativeLayout item2Container;
		ImageView item2Image;
		TextView item2Price;
	}
}
