/*
 * Binds a flat list of NewPic photos to a list whose rows each hold three square cells, so row n
 * shows list indexes 3n, 3n+1 and 3n+2. getView recycles or inflates a row, picks up to three
 * photos and hands them to setItem. setItem loads each image from its landscape value, shows a
 * shortened location and wires the taps. Tapping a photo posts a message to the handler given at
 * construction. While delete mode is on, each cell's button adds or removes its photo id in
 * deleteList; the flag and the list are read only while binding, so visible rows change only when
 * they are bound again.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MinePhotoAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<NewPic> mList;
	private DisplayImageOptions options;
	private Handler mHandler;
	/**
	 * Side length in pixels of every square cell, computed once in the constructor from the screen
	 * width.
	 */
	private int wvheight;	//图片高度
	private Context mContext;
	private int ownUid;
	/**
	 * Read only inside setItem, so switching it takes effect when rows are next bound.
	 */
	private boolean isDeleteMode;	//是否在删除模式
	/**
	 * Ticked photo ids survive row recycling here, so a reused row shows the right tick; only
	 * clearDeleteList empties it.
	 */
	private List<Integer> deleteList;	//被选中的要删除的pid集合
	   
	public MinePhotoAdapter(Context context, List<NewPic> pList, Handler handler, int puid){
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
		// Screen width minus DisplayUtil.dip2px(34), split into three cells: a 1080-pixel screen
		// with a 102-pixel margin gives (1080 - 102) / 3 = 326 pixels.
		wvheight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 34))/3;
		isDeleteMode = false;
	}
	
	@Override
	public int getCount() {
		// One row per three photos, rounded up: 7 photos give ceil(7 / 3.0) = 3 rows, and an empty
		// list gives 0.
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
		// The holder is stored in the view's tag, so the findViewById lookups run once per
		// inflated row, not on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_photo_table, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		NewPic pp1 = null;
		NewPic pp2 = null;
		NewPic pp3 = null;
		// Each index is bounds-checked so the last row can be partly filled: with 7 photos, row 2
		// gets index 6 and its other two cells stay null.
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
		TextView title1;
		TextView title2;
		TextView title3;
		
		RelativeLayout item1;
		RelativeLayout item2;
		RelativeLayout item3;
		
		ImageButton ebtn1;
		ImageButton ebtn2;
		ImageButton ebtn3;
		
		ImageView mmiv1;
		ImageView mmiv2;
		ImageView mmiv3;
	}
	
	private ViewHolder createHolder(View layout){
		ViewHolder holder = new ViewHolder();
		holder.miv1 = (ImageView) layout.findViewById(R.id.photo_row_1);
		holder.miv2 = (ImageView) layout.findViewById(R.id.photo_row_2);
		holder.miv3 = (ImageView) layout.findViewById(R.id.photo_row_3);
		holder.title1 =  (TextView) layout.findViewById(R.id.photo_row_title_1);
		holder.title2 =  (TextView) layout.findViewById(R.id.photo_row_title_2);
		holder.title3 =  (TextView) layout.findViewById(R.id.photo_row_title_3);
		holder.ebtn1 =  (ImageButton) layout.findViewById(R.id.deletebtn1);
		holder.ebtn2 =  (ImageButton) layout.findViewById(R.id.deletebtn2);
		holder.ebtn3 =  (ImageButton) layout.findViewById(R.id.deletebtn3);
		holder.mmiv1 = (ImageView) layout.findViewById(R.id.photo_row_mask_1);
		holder.mmiv2 = (ImageView) layout.findViewById(R.id.photo_row_mask_2);
		holder.mmiv3 = (ImageView) layout.findViewById(R.id.photo_row_mask_3);
		holder.item1 = (RelativeLayout) layout.findViewById(R.id.item_row_1);
		holder.item2 = (RelativeLayout) layout.findViewById(R.id.item_row_2);
		holder.item3 = (RelativeLayout) layout.findViewById(R.id.item_row_3);
		return holder;
	}
	
	private void setItem(ViewHolder pHolder, NewPic p1, NewPic p2, NewPic p3) {
		// One params object is sized and shared by all three cells, so every cell gets the same
		// square side.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pHolder.item1.getLayoutParams();
		linearParams.height = wvheight;
		linearParams.width = wvheight;
		pHolder.item1.setLayoutParams(linearParams);
		pHolder.item2.setLayoutParams(linearParams);
		pHolder.item3.setLayoutParams(linearParams);
		
		// Each branch resets visibility, tick image and listeners, because a recycled row may
		// still carry another photo's state.
		if (p1 != null) {
			pHolder.miv1.setVisibility(View.VISIBLE);
			pHolder.title1.setVisibility(View.VISIBLE);
			
			// Copied into a final local so the listeners capture this photo's id, not one from a
			// later binding of the same row.
			final int pId1 = p1.getPhotoid();
			ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/" + p1.getLandscape(), pHolder.miv1, options);
			pHolder.title1.setText(getShortLocation(p1.getLocation()));
			pHolder.miv1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showphotopage(pId1);
					
				}
			});
			if(isDeleteMode){
				pHolder.ebtn1.setVisibility(View.VISIBLE);
				// The tick is rebuilt from deleteList rather than from the view, so selections
				// survive scrolling.
				pHolder.ebtn1.setImageResource(hasInDeleteList(pId1) ? R.drawable.check5 : R.drawable.check4);
				pHolder.ebtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!hasInDeleteList(pId1)){
							deleteList.add(pId1);
							((ImageButton)v).setImageResource(R.drawable.check5);
						}else{
							// The Integer cast makes remove drop the matching id; a bare int would
							// select the index-based remove instead.
							deleteList.remove((Integer)pId1);
							((ImageButton)v).setImageResource(R.drawable.check4);
						}	

					}
				});
				
			}else{
				pHolder.ebtn1.setVisibility(View.INVISIBLE);
				pHolder.ebtn1.setImageResource(R.drawable.check4);
			}
			
		}else{
			pHolder.miv1.setVisibility(View.INVISIBLE);
			pHolder.title1.setVisibility(View.INVISIBLE);
			pHolder.ebtn1.setVisibility(View.INVISIBLE);
			// A no-op listener replaces any listener left from the row's previous photo, so
			// tapping an empty cell does nothing.
			pHolder.miv1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		// Same handling as the first cell, for list index 3n+1.
		if (p2 != null) {
			pHolder.miv2.setVisibility(View.VISIBLE);
			pHolder.title2.setVisibility(View.VISIBLE);
			
			final int pId2 = p2.getPhotoid();
			ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/" + p2.getLandscape(), pHolder.miv2, options);
			pHolder.title2.setText(getShortLocation(p2.getLocation()));
			pHolder.miv2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showphotopage(pId2);
					
				}
			});
			if(isDeleteMode){
				pHolder.ebtn2.setVisibility(View.VISIBLE);
				pHolder.ebtn2.setImageResource(hasInDeleteList(pId2) ? R.drawable.check5 : R.drawable.check4);
				pHolder.ebtn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!hasInDeleteList(pId2)){
							deleteList.add(pId2);
							((ImageButton)v).setImageResource(R.drawable.check5);
						}else{
							deleteList.remove((Integer)pId2);
							((ImageButton)v).setImageResource(R.drawable.check4);
						}	

					}
				});
				
			}else{
				pHolder.ebtn2.setVisibility(View.INVISIBLE);
				pHolder.ebtn2.setImageResource(R.drawable.check4);
			}
			
		}else{
			pHolder.miv2.setVisibility(View.INVISIBLE);
			pHolder.title2.setVisibility(View.INVISIBLE);
			pHolder.ebtn2.setVisibility(View.INVISIBLE);
			pHolder.miv2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});
		}
		// Same handling again, for list index 3n+2.
		if (p3 != null) {
			pHolder.miv3.setVisibility(View.VISIBLE);
			pHolder.title3.setVisibility(View.VISIBLE);
			
			final int pId3 = p3.getPhotoid();
			ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/" + p3.getLandscape(), pHolder.miv3, options);
			pHolder.title3.setText(getShortLocation(p3.getLocation()));
			pHolder.miv3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showphotopage(pId3);
					
				}
			});
			if(isDeleteMode){
				pHolder.ebtn3.setVisibility(View.VISIBLE);
				pHolder.ebtn3.setImageResource(hasInDeleteList(pId3) ? R.drawable.check5 : R.drawable.check4);
				pHolder.ebtn3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!hasInDeleteList(pId3)){
							deleteList.add(pId3);
							((ImageButton)v).setImageResource(R.drawable.check5);
						}else{
							deleteList.remove((Integer)pId3);
							((ImageButton)v).setImageResource(R.drawable.check4);
						}	

					}
				});
				
			}else{
				pHolder.ebtn3.setVisibility(View.INVISIBLE);
				pHolder.ebtn3.setImageResource(R.drawable.check4);
			}
			
		}else{
			pHolder.miv3.setVisibility(View.INVISIBLE);
			pHolder.title3.setVisibility(View.INVISIBLE);
			pHolder.ebtn3.setVisibility(View.INVISIBLE);
			pHolder.miv3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
	}    
	
	private void showphotopage(int pid){
    	// Sends what = 1 with the photo id in arg1 to the handler passed to the constructor;
    	// opening the photo is up to that handler.
    	Message msg = mHandler.obtainMessage();
    	msg.what = 1;
    	msg.arg1 = pid;
    	msg.sendToTarget();
	}
	public String getShortLocation(String loc){
		
		// Keeps the text before the first 市 character (the whole string if there is none), then
		// trims it to 16 GBK bytes.
		String location = loc.split("市")[0];
		return subString(location, 16);
	}
	
	
	/**
	 * Returns the longest prefix of str, at most subLength characters, whose GBK encoding fits in
	 * subLength bytes; GBK uses one byte per ASCII character and two per Chinese character. For
	 * ten Chinese characters and a limit of 16, the first cut of 10 is 20 bytes, then 9 gives 18
	 * and 8 gives 16, so eight characters come back. A null input or any exception yields an empty
	 * string.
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
					// Each pass drops one more character and measures again, stopping once the
					// bytes fit the original limit.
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
	 * Whole days from now until the end date, rounded up and floored at zero: an end 1.5 days
	 * ahead gives "2", a past end gives "0". An unparseable date also gives "0", since getTime
	 * then returns 0.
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
	 * Parses a yyyy-MM-dd string as local midnight in epoch milliseconds; a ParseException leaves
	 * the result at 0.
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

	public List<NewPic> getmList() {
		return mList;
	}
	/**
	 * Only the reference is replaced; row count and cells follow when the list is next bound.
	 */
	public void setmList(List<NewPic> mList) {
		this.mList = mList;
	}
	public boolean isDeleteMode() {
		return isDeleteMode;
	}
	public void setIsDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}
	
	/**
	 * Returns the live list itself, so callers see later toggles and any edits they make change
	 * the ticks shown.
	 */
	public List<Integer> getDeleteList() {
		return deleteList;
	}
	public void clearDeleteList() {
		this.deleteList.clear();
	}
	/**
	 * Linear scan over the unboxed ids that returns true on the first match.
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
