/*
 * Lays out a flat list of SpacePic items three to a row, so row n shows list indexes 3n, 3n+1 and
 * 3n+2. getView recycles or inflates a row, picks up to three items and passes them to setItem.
 * setItem loads each thumbnail, shows a price tag unless the price is exactly "0", and makes the
 * whole cell tappable. A tap posts the item's pid to the handler given at construction. The
 * delete-mode flag, selection list and text and date helpers match MinePhotoAdapter's, but no
 * delete controls are bound here.
 */
package com.obmevia.photo.mine;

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

import com.obmevia.photo.R;
import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MineSbPhotoAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<SpacePic> mList;
	private DisplayImageOptions options;
	private Handler mHandler;
	/**
	 * Side length in pixels of each square cell, fixed at construction.
	 */
	private int wvheight;	//图片高度
	private Context mContext;
	private int ownUid;
	private boolean isDeleteMode;	//是否在删除模式
	/**
	 * Emptied only by clearDeleteList; getDeleteList hands out this same list.
	 */
	private List<Integer> deleteList;	//被选中的要删除的pid集合
	   
	public MineSbPhotoAdapter(Context context, List<SpacePic> pList, Handler handler, int puid){
		inflater = LayoutInflater.from(context);
		mList = pList;
		deleteList = new ArrayList<Integer>();
		mContext = context;
		ownUid = puid;
		options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.newdefault)
	            .showImageForEmptyUri(R.drawable.newdefault)
	            .showImageOnFail(R.drawable.newdefault)
	            .cacheInMemory(true)
	            .cacheOnDisc(true)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .build();
		mHandler = handler;
		// Width minus DisplayUtil.dip2px(34), divided by three: with 1080 pixels and a 102-pixel
		// margin each cell is 326 pixels square.
		wvheight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(context, 34))/3;
		isDeleteMode = false;
	}
	
	@Override
	public int getCount() {
		// Rows needed for three items each, rounded up: 4 items give 2 rows.
		return (int) Math.ceil(mList.size() / 3.0);
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder holder;
		// Holder lookups happen once per inflated row; recycled rows reuse the holder kept in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_sb_photo_table, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SpacePic pp1 = null;
		SpacePic pp2 = null;
		SpacePic pp3 = null;
		// Guards let the final row be partial: with 4 items, row 1 fills only its first cell and
		// passes null for the other two.
		if (position * 3 < mList.size()) {
			pp1 = mList.get(position * 3);
		}
		if (position * 3 +1 < mList.size()) {
			pp2 = mList.get(position * 3 +1);
		}
		if (position * 3 +2 < mList.size()) {
			pp3 = mList.get(position * 3 +2);
		}
		setItem(holder, pp1, pp2, pp3);
		
		return convertView;
		
	}
	
	private static class ViewHolder{
		ImageView miv1;
		ImageView miv2;
		ImageView miv3;
		TextView price1;
		TextView price2;
		TextView price3;
		
		RelativeLayout tag1;
		RelativeLayout tag2;
		RelativeLayout tag3;
		
		RelativeLayout item1;
		RelativeLayout item2;
		RelativeLayout item3;		
	}
	
	private ViewHolder createHolder(View layout){
		ViewHolder holder = new ViewHolder();
		holder.miv1 = (ImageView) layout.findViewById(R.id.photo_row_1);
		holder.miv2 = (ImageView) layout.findViewById(R.id.photo_row_2);
		holder.miv3 = (ImageView) layout.findViewById(R.id.photo_row_3);
		holder.price1 =  (TextView) layout.findViewById(R.id.tag_row_1_price);
		holder.price2 =  (TextView) layout.findViewById(R.id.tag_row_2_price);
		holder.price3 =  (TextView) layout.findViewById(R.id.tag_row_3_price);
		holder.tag1 = (RelativeLayout) layout.findViewById(R.id.tag_row_1);
		holder.tag2 = (RelativeLayout) layout.findViewById(R.id.tag_row_2);
		holder.tag3 = (RelativeLayout) layout.findViewById(R.id.tag_row_3);
		holder.item1 = (RelativeLayout) layout.findViewById(R.id.item_layout_1);
		holder.item2 = (RelativeLayout) layout.findViewById(R.id.item_layout_2);
		holder.item3 = (RelativeLayout) layout.findViewById(R.id.item_layout_3);
		return holder;
	}
	
	private void setItem(ViewHolder pHolder, SpacePic p1, SpacePic p2, SpacePic p3) {
		// The same sized params object goes to all three cells, keeping them equal squares.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pHolder.item1.getLayoutParams();
		linearParams.height = wvheight;
		linearParams.width = wvheight;
		pHolder.item1.setLayoutParams(linearParams);
		pHolder.item2.setLayoutParams(linearParams);
		pHolder.item3.setLayoutParams(linearParams);
		
		// Visibility, price and listener are all reset because a recycled row may hold another
		// item's state.
		if (p1 != null) {
			pHolder.tag1.setVisibility(View.VISIBLE);
			pHolder.miv1.setVisibility(View.VISIBLE);
			
			// Final copy so the listener captures this item's pid.
			final int pId1 = p1.getPid();
			ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/" + p1.getThumbnail(), pHolder.miv1, options);
			// Only the exact string "0" hides the tag; a value such as "0.0" still shows it.
			if(p1.getPrice().equals("0")){
				pHolder.tag1.setVisibility(View.INVISIBLE);
			}else{
				pHolder.tag1.setVisibility(View.VISIBLE);
				// The yuan sign is prefixed to the raw price text, with no number formatting.
				pHolder.price1.setText("￥"+p1.getPrice());
			}
			
			
			// The listener sits on the whole cell layout, so taps on the price tag also open the
			// item.
			pHolder.item1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showphotopage(pId1);
					
				}
			});
			
		}else{
			pHolder.tag1.setVisibility(View.INVISIBLE);
			
			pHolder.miv1.setVisibility(View.INVISIBLE);
			// A no-op listener overrides one left from a previous item, so an empty cell ignores
			// taps.
			pHolder.item1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		// Same binding as the first cell, for list index 3n+1.
		if (p2 != null) {
			pHolder.tag2.setVisibility(View.VISIBLE);
			pHolder.miv2.setVisibility(View.VISIBLE);
			
			final int pId2 = p2.getPid();
			ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/" + p2.getThumbnail(), pHolder.miv2, options);
			
			if(p2.getPrice().equals("0")){
				pHolder.tag2.setVisibility(View.INVISIBLE);
			}else{
				pHolder.tag2.setVisibility(View.VISIBLE);
				pHolder.price2.setText("￥"+p2.getPrice());
			}
			

			
			pHolder.item2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showphotopage(pId2);
					
				}
			});

		}else{
			pHolder.tag2.setVisibility(View.INVISIBLE);
			
			pHolder.miv2.setVisibility(View.INVISIBLE);
			pHolder.item2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
		}
		// Same binding again, for list index 3n+2.
		if (p3 != null) {
			pHolder.tag3.setVisibility(View.VISIBLE);
			pHolder.miv3.setVisibility(View.VISIBLE);
			
			final int pId3 = p3.getPid();
			ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/" + p3.getThumbnail(), pHolder.miv3, options);
			
			if(p3.getPrice().equals("0")){
				pHolder.tag3.setVisibility(View.INVISIBLE);
			}else{
				pHolder.tag3.setVisibility(View.VISIBLE);
				pHolder.price3.setText("￥"+p3.getPrice());
			}
			

			
			pHolder.item3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showphotopage(pId3);
				}
			});
		}else{
			pHolder.tag3.setVisibility(View.INVISIBLE);
			pHolder.miv3.setVisibility(View.INVISIBLE);
			pHolder.item3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
	}    
	
	private void showphotopage(int pid){
    	// Posts what = 1 with the pid in arg1 to the constructor's handler.
    	Message msg = mHandler.obtainMessage();
    	msg.what = 1;
    	msg.arg1 = pid;
    	msg.sendToTarget();
	}
	public String getShortLocation(String loc){
		
		// Cuts at the first 市 character and limits the rest to 16 GBK bytes.
		String location = loc.split("市")[0];
		return subString(location, 16);
	}
	
	
	/**
	 * Shrinks a prefix of at most subLength characters until its GBK encoding fits in subLength
	 * bytes; Chinese characters cost two bytes, so twelve of them at limit 16 end as eight. A null
	 * input or any exception gives an empty string.
	 */
	private String subString(String str, int subLength){
		try {
			String subStr;
			if (str == null) {
				return "";
			} else {
				int tempSubLength = subLength;// 截取字节数
				subStr = str.substring(0,
						str.length() < subLength ? str.length() : subLength);// 截取的子串
				int subStrByetsL = subStr.getBytes("GBK").length;// 截取子串的字节长度
				// 说明截取的字符串中包含有汉字
				while (subStrByetsL > tempSubLength) {
					// Drops one character per pass and re-measures until the byte count is within
					// the limit.
					int subSLengthTemp = --subLength > str.length() ? str
							.length() : subLength;
					subStr = str.substring(0, subSLengthTemp);
					subStrByetsL = subStr.getBytes("GBK").length;
				}
			}
			return  subStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Days left until the end date, rounded up and never below zero: an end 0.2 days away gives
	 * "1".
	 */
	public String getDuration(String endtime){
		
		long et = getTime(endtime);
		long nt = System.currentTimeMillis();
		int dru = (int) Math.ceil((et - nt)/(1000.0*60*60*24));
		if(dru<=0){
			dru = 0;
		}
		return ""+dru;
	}
	/**
	 * Reads yyyy-MM-dd as local midnight in milliseconds, or returns 0 when parsing fails.
	 */
	public long getTime(String user_time){
	
	    SimpleDateFormat sdf = null;
	    sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Date d;
	    long re_time = 0;
	    try {
	        d= sdf.parse(user_time);
	        re_time = d.getTime();
	    } catch (ParseException e) {
	    }
	    return re_time;
	}

	public List<SpacePic> getmList() {
		return mList;
	}
	/**
	 * Swaps the reference only; rows reflect the new list once they are bound again.
	 */
	public void setmList(List<SpacePic> mList) {
		this.mList = mList;
	}
	public boolean isDeleteMode() {
		return isDeleteMode;
	}
	public void setIsDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}
	
	/**
	 * The live selection list, not a copy.
	 */
	public List<Integer> getDeleteList() {
		return deleteList;
	}
	public void clearDeleteList() {
		this.deleteList.clear();
	}
	/**
	 * Linear scan that returns true at the first equal id.
	 */
	private boolean hasInDeleteList(int pid){
		boolean found = false;
		for(int id:deleteList){
			if(id==pid){
				found = true;
				return found;
			}
		}
		return found;
	}
}
