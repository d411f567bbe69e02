/*
 * Shows a flat list of SpacePic photos as rows of three square cells in a list view. getView
 * reuses each row view through a PhotoRowHolder built by createHolder. It hands bindRow the three
 * photos that belong to the row, with null for slots past the end of the list. bindRow sizes the
 * cells, loads each thumbnail from the bucket host and shows a price tag unless the price is "0".
 * Tapping a filled cell calls notifyPhotoClicked, which posts a message with what 1 and the
 * photo's pid in arg1 to the Handler given to the constructor.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter2 extends BaseAdapter {
	
	/**
	 * Flat photo list; row p reads indices 3p, 3p+1 and 3p+2 from it.
	 */
	private List<SpacePic> mList;
	/**
	 * Live list handed out by getSelectedIds and emptied in place by clearSelected.
	 */
	private List<Integer> selectedIds;
	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions imageOptions;
	private Handler mHandler;
	private boolean editMode;
	private int layoutType;
	/**
	 * Width and height in pixels of every cell, worked out once in the constructor.
	 */
	private int cellSize;
	
	public PhotoGridAdapter2(Context context, List<SpacePic> lists, Handler handler, int type) {
		inflater = LayoutInflater.from(context);
		this.mList = lists;
		selectedIds = new ArrayList<Integer>();
		
		this.mContext = context;
		layoutType = type;
		
		// One option set for all cells: the same placeholder while loading, for an empty URI and
		// on failure, with memory and disk caching. RGB_565 stores 2 bytes per pixel instead of
		// the 4 of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.newdefault)
		.showImageForEmptyUri(R.drawable.newdefault)
		.showImageOnFail(R.drawable.newdefault)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mHandler = handler;
		
		// Screen width minus 34dp of margins, split three ways with integer division. For example,
		// on a 1080px screen where 34dp comes to 102px, each cell is (1080 - 102) / 3 = 326px.
		cellSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil
				.dip2px(context, 34.0F)) / 3;
		
		editMode = false;
	}
	
	// Each row shows three photos
	@Override
	public int getCount() {
		// Divides as a double so a partial last row still counts: 7 photos gives ceil(7 / 3.0) = 3
		// rows, and 0 photos gives 0.
		return (int) Math.ceil(mList.size() / (double)3);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoRowHolder holder = null;
		// A new row is inflated once and its views are cached in the tag. A recycled row gets its
		// holder back from the tag, so findViewById is not run again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_sb_photo_table, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoRowHolder) convertView.getTag();
		}
		// Any index at or beyond the list size becomes null, and bindRow then blanks that cell.
		// For example, with 7 photos, row 2 gets photo 6, null, null.
		bindRow(holder, position * 3 < mList.size() ? mList.get(position * 3) : null, position*3+1<mList.size()?mList.get(position * 3+1):null, position*3+2<mList.size()?mList.get(position * 3+2):null);
		return convertView;
	}
	
	private PhotoRowHolder createHolder(View parentView) {
		PhotoRowHolder holder = new PhotoRowHolder();
		holder.photo1 = (ImageView) parentView.findViewById(R.id.photo_row_1);
		holder.photo2 = (ImageView) parentView.findViewById(R.id.photo_row_2);
		holder.photo3 = (ImageView) parentView.findViewById(R.id.photo_row_3);
		holder.priceText1 = (TextView) parentView.findViewById(R.id.tag_row_1_price);
		holder.priceText2 = (TextView) parentView.findViewById(R.id.tag_row_2_price);
		holder.priceText3 = (TextView) parentView.findViewById(R.id.tag_row_3_price);
		holder.tagLayout1 = (RelativeLayout) parentView.findViewById(R.id.tag_row_1);
		holder.tagLayout2 = (RelativeLayout) parentView.findViewById(R.id.tag_row_2);
		holder.tagLayout3 = (RelativeLayout) parentView.findViewById(R.id.tag_row_3);
		holder.itemLayout1 = (RelativeLayout) parentView.findViewById(R.id.item_layout_1);
		holder.itemLayout2 = (RelativeLayout) parentView.findViewById(R.id.item_layout_2);
		holder.itemLayout3 = (RelativeLayout) parentView.findViewById(R.id.item_layout_3);
		return holder;
	}
	
	private void bindRow(PhotoRowHolder holder, final SpacePic item1, final SpacePic item2, final SpacePic item3) {
		// The first cell's LayoutParams object is resized and set on all three cells, so they
		// share one square size. The cast requires the cells to sit in a LinearLayout.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.itemLayout1.getLayoutParams();
		para.height = cellSize;
		para.width = cellSize;
		holder.itemLayout1.setLayoutParams(para);
		holder.itemLayout2.setLayoutParams(para);
		holder.itemLayout3.setLayoutParams(para);
		
		// A recycled row may still hold another row's state, so every branch sets visibility,
		// price and click listener again.
		if(item1 != null){
			holder.tagLayout1.setVisibility(View.VISIBLE);
			holder.photo1.setVisibility(View.VISIBLE);
			// The pid is copied into a final local so the listener sends the id this cell had when
			// it was bound.
			final int pid = item1.getPid();
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item1.getThumbnail(), holder.photo1, imageOptions);
			// A price of exactly "0" hides the tag; any other string is shown after a ￥ sign.
			if(item1.getPrice().equals("0")){
				holder.tagLayout1.setVisibility(View.INVISIBLE);
			}
			else{
				holder.tagLayout1.setVisibility(View.VISIBLE);
				holder.priceText1.setText("￥"+item1.getPrice());
			}
			holder.itemLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyPhotoClicked(pid);
				}
			});
		} else {
			// An empty slot is hidden and gets a do-nothing listener, which replaces any listener
			// left over from the row's earlier use.
			holder.tagLayout1.setVisibility(View.INVISIBLE);
			holder.photo1.setVisibility(View.INVISIBLE);
			holder.itemLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		if(item2 != null){
			holder.tagLayout2.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.VISIBLE);
			final int pid = item2.getPid();
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item2.getThumbnail(), holder.photo2, imageOptions);
			if(item2.getPrice().equals("0")){
				holder.tagLayout2.setVisibility(View.INVISIBLE);
			}
			else{
				holder.tagLayout2.setVisibility(View.VISIBLE);
				holder.priceText2.setText("￥"+item2.getPrice());
			}
			holder.itemLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyPhotoClicked(pid);
				}
			});
		} else {
			holder.tagLayout2.setVisibility(View.INVISIBLE);
			holder.photo2.setVisibility(View.INVISIBLE);
			holder.itemLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		if(item3 != null){
			holder.tagLayout3.setVisibility(View.VISIBLE);
			holder.photo3.setVisibility(View.VISIBLE);
			final int pid = item3.getPid();
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item3.getThumbnail(), holder.photo3, imageOptions);
			if(item3.getPrice().equals("0")){
				holder.tagLayout3.setVisibility(View.INVISIBLE);
				
			}
			else{
				holder.tagLayout3.setVisibility(View.VISIBLE);
				holder.priceText3.setText("￥"+item3.getPrice());
			}
			holder.itemLayout3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyPhotoClicked(pid);
				}
			});
		} else {
			holder.tagLayout3.setVisibility(View.INVISIBLE);
			holder.photo3.setVisibility(View.INVISIBLE);
			holder.itemLayout3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	
	/**
	 * The Handler passed to the constructor receives what = 1 and the photo id in arg1, and
	 * handles it on its own thread.
	 */
	private void notifyPhotoClicked(int id) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = id;
		msg.sendToTarget();
	}
	
	
	/**
	 * Caches the views of one row: for each of the three cells, its image, price text, price tag
	 * layout and outer cell layout.
	 */
	private static class PhotoRowHolder {
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;
		TextView priceText1;
		TextView priceText2;
		TextView priceText3;
		RelativeLayout tagLayout1;
		RelativeLayout tagLayout2;
		RelativeLayout tagLayout3;
		RelativeLayout itemLayout1;
		RelativeLayout itemLayout2;
		RelativeLayout itemLayout3;
	}
	
	/**
	 * Only swaps the reference; the grid shows the new list and row count after
	 * notifyDataSetChanged is called.
	 */
	public void setPhotos(List<SpacePic> lists) {
		mList = lists;
	}

	public void setEditMode(boolean isOn) {
		editMode = isOn;
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made by the caller and by clearSelected are
	 * seen on both sides.
	 */
	public List<Integer> getSelectedIds() {
		return selectedIds;
	}
	
	public void clearSelected() {
		selectedIds.clear();
	}
	
}
