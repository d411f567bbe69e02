/*
 * Lays out a list of NewPic entries as rows of three square cells. Each cell shows a landscape
 * image from the bucket host and a shortened location title. getView maps row p to list indexes
 * 3p, 3p+1 and 3p+2, passing null for any index past the end, and bindRow fills or blanks each
 * cell. A photo tap sends what 1 with the photo id in arg1 to the Handler given at construction.
 * In select mode each cell's check button adds or removes its photo id in selectedIds, which
 * persists through rebinds and list swaps until clearSelection runs.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewPic> mList;
	private Context mContext;
	private int rowCount;
	private Handler mHandler;
	private int itemSize;
	private DisplayImageOptions displayOptions;
	private boolean selectMode;
	/**
	 * Photo ids ticked in select mode, kept in tap order. An id appears at most once, because a
	 * tap adds an id only when isSelected has not found it.
	 */
	private List<Integer> selectedIds;

	public PhotoGridAdapter(Context context, List<NewPic> list,
			Handler mHandler, int rowcount) {
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		this.selectedIds = new ArrayList<Integer>();
		this.mContext = context;
		this.rowCount = rowcount;
		// Every cell shows the same newdefault image while loading, for an empty URI and on
		// failure. RGB_565 decodes bitmaps at two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.newdefault)
				.showImageForEmptyUri(R.drawable.newdefault)
				.showImageOnFail(R.drawable.newdefault)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mHandler = mHandler;
		// Cell side in pixels is the screen width minus 34dp, divided by three. On a 1080px-wide
		// screen where 34dp is 102px, that gives (1080-102)/3 = 326.
		itemSize = (DisplayUtil.getDisplayWidthPixels(mContext)-DisplayUtil.dip2px(mContext, 34))/3;
		selectMode = false;
	}

	@Override
	public int getCount() {
		// One row per three photos, rounded up. Seven photos give ceil(7/3) = 3 rows, and the last
		// row holds one photo. An empty list gives 0 rows.
		return (int)Math.ceil((double)mList.size()/3);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoRowViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_photo_table, null);
			holder = this.createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoRowViewHolder) convertView.getTag();
		}

		// Row 2 reads indexes 6, 7 and 8. With seven photos only index 6 exists, so pic2 and pic3
		// are null and their cells are blanked.
		NewPic pic1 = ((position * 3) < mList.size()) ? mList.get(position * 3)
				: null;

		NewPic pic2 = ((position * 3 + 1) < mList.size()) ? mList
				.get(position * 3 + 1) : null;

		NewPic pic3 = ((position * 3 + 2) < mList.size()) ? mList
				.get(position * 3 + 2) : null;

		this.bindRow(holder, pic1, pic2, pic3);

		return convertView;
	}

	private PhotoRowViewHolder createHolder(View convertView) {
		PhotoRowViewHolder holder = new PhotoRowViewHolder();

		holder.photo1 = (ImageView) convertView.findViewById(R.id.photo_row_1);
		holder.photo2 = (ImageView) convertView.findViewById(R.id.photo_row_2);
		holder.photo3 = (ImageView) convertView.findViewById(R.id.photo_row_3);

		holder.title1 = (TextView) convertView.findViewById(R.id.photo_row_title_1);
		holder.title2 = (TextView) convertView.findViewById(R.id.photo_row_title_2);
		holder.title3 = (TextView) convertView.findViewById(R.id.photo_row_title_3);

		holder.deleteButton1 = (ImageButton) convertView.findViewById(R.id.deletebtn1);
		holder.deleteButton2 = (ImageButton) convertView.findViewById(R.id.deletebtn2);
		holder.deleteButton3 = (ImageButton) convertView.findViewById(R.id.deletebtn3);

		holder.mask1 = (ImageView) convertView.findViewById(R.id.photo_row_mask_1);
		holder.mask2 = (ImageView) convertView.findViewById(R.id.photo_row_mask_2);
		holder.mask3 = (ImageView) convertView.findViewById(R.id.photo_row_mask_3);

		holder.rowContainer1 = (RelativeLayout) convertView.findViewById(R.id.item_row_1);
		holder.rowContainer2 = (RelativeLayout) convertView.findViewById(R.id.item_row_2);
		holder.rowContainer3 = (RelativeLayout) convertView.findViewById(R.id.item_row_3);

		return holder;
	}

	private void bindRow(final PhotoRowViewHolder holder, final NewPic pic1,
			NewPic pic2, NewPic pic3) {

		// The single LayoutParams object taken from the first container is resized and set on all
		// three, so the three cells always share one size.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rowContainer1
				.getLayoutParams();
		params.height = this.itemSize;
		params.width = this.itemSize;
		holder.rowContainer1.setLayoutParams(params);
		holder.rowContainer2.setLayoutParams(params);
		holder.rowContainer3.setLayoutParams(params);
		
		if (pic1 != null) {
			holder.photo1.setVisibility(View.VISIBLE);
			holder.title1.setVisibility(View.VISIBLE);
			final int photoId1 = pic1.getPhotoid();
			// Unlike the avatar URLs in the user lists, landscape is always joined to the bucket
			// host without checking for a full URL.
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + pic1.getLandscape(),
					holder.photo1, this.displayOptions);
			holder.title1.setText(this.formatLocation(pic1.getLocation()));
			holder.photo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPhotoClick(photoId1);
				}
			});
			// In select mode the check button is shown with check5 if the id is selected, else
			// check4. A tap adds or removes the id and swaps between check4 and check5.
			if(selectMode){
				holder.deleteButton1.setVisibility(View.VISIBLE);
				holder.deleteButton1.setImageResource(isSelected(photoId1) ? R.drawable.check5 : R.drawable.check4);
				holder.deleteButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// photoId1 is a final local captured at bind time, so this listener stays
						// tied to the photo that was shown when the cell was bound.
						if(!isSelected(photoId1)){
							selectedIds.add(photoId1);
							((ImageButton) v).setImageResource(R.drawable.check5);
						}else{
							// The Integer cast makes remove match by value; an int argument would
							// remove by index instead.
							selectedIds.remove((Integer)photoId1);
							((ImageButton) v).setImageResource(R.drawable.check4);
						}
					}
				});
			}else{
				// Outside select mode the button is hidden and reset to check4, so a recycled cell
				// does not keep a checked look.
				holder.deleteButton1.setVisibility(View.INVISIBLE);
				holder.deleteButton1.setImageResource(R.drawable.check4);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the other cells in the
			// row stay in their places.
			holder.photo1.setVisibility(View.INVISIBLE);
			holder.title1.setVisibility(View.INVISIBLE);
			holder.deleteButton1.setVisibility(View.INVISIBLE);
			// An empty listener replaces any photo listener left on a recycled cell, so tapping a
			// blank cell sends no stale photo id.
			holder.photo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// Same steps as the first cell, applied to index 3p+1.
		if (pic2 != null) {
			
			holder.photo2.setVisibility(View.VISIBLE);
			holder.title2.setVisibility(View.VISIBLE);
			final int photoId2 = pic2.getPhotoid();
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + pic2.getLandscape(),
					holder.photo2, this.displayOptions);
			holder.title2.setText(this.formatLocation(pic2.getLocation()));
			holder.photo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPhotoClick(photoId2);
				}
			});
			if(selectMode){
				holder.deleteButton2.setVisibility(View.VISIBLE);
				holder.deleteButton2.setImageResource(isSelected(photoId2) ? R.drawable.check5 : R.drawable.check4);
				holder.deleteButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isSelected(photoId2)){
							selectedIds.add(photoId2);
							((ImageButton) v).setImageResource(R.drawable.check5);
						}else{
							selectedIds.remove((Integer)photoId2);
							((ImageButton) v).setImageResource(R.drawable.check4);
						}
						
					}
				});
			}else{
				holder.deleteButton2.setVisibility(View.INVISIBLE);
				holder.deleteButton2.setImageResource(R.drawable.check4);
			}
		} else {
			holder.photo2.setVisibility(View.INVISIBLE);
			holder.title2.setVisibility(View.INVISIBLE);
			holder.deleteButton2.setVisibility(View.INVISIBLE);
			holder.photo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// Same steps as the first cell, applied to index 3p+2.
		if (pic3 != null) {
			
			holder.photo3.setVisibility(View.VISIBLE);
			holder.title3.setVisibility(View.VISIBLE);
			final int photoId3 = pic3.getPhotoid();
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + pic3.getLandscape(),
					holder.photo3, this.displayOptions);
			holder.title3.setText(this.formatLocation(pic3.getLocation()));
			holder.photo3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPhotoClick(photoId3);
				}
			});
			if(selectMode){
				holder.deleteButton3.setVisibility(View.VISIBLE);
				holder.deleteButton3.setImageResource(isSelected(photoId3) ? R.drawable.check5 : R.drawable.check4);
				holder.deleteButton3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isSelected(photoId3)){
							selectedIds.add(photoId3);
							((ImageButton) v).setImageResource(R.drawable.check5);
						}else{
							selectedIds.remove((Integer)photoId3);
							((ImageButton) v).setImageResource(R.drawable.check4);
						}
						
					}
				});
			}else{
				holder.deleteButton3.setVisibility(View.INVISIBLE);
				holder.deleteButton3.setImageResource(R.drawable.check4);
			}
		} else {
			holder.photo3.setVisibility(View.INVISIBLE);
			holder.title3.setVisibility(View.INVISIBLE);
			holder.deleteButton3.setVisibility(View.INVISIBLE);
			holder.photo3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Setting what to 1 after obtaining the message gives the same result as obtainMessage(1);
	 * arg1 carries the photo id.
	 */
	private void onPhotoClick(int photoId) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = photoId;
		msg.sendToTarget();
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class PhotoRowViewHolder {
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;
		TextView title1;
		TextView title2;
		TextView title3;
		ImageButton deleteButton1;
		ImageButton deleteButton2;
		ImageButton deleteButton3;
		ImageView mask1;
		ImageView mask2;
		ImageView mask3;
		RelativeLayout rowContainer1;
		RelativeLayout rowContainer2;
		RelativeLayout rowContainer3;
	}

	public void setList(List<NewPic> list) {
		this.mList = list;
	}

	/**
	 * Only changes the flag. Cells show or hide their check buttons the next time they are bound,
	 * so the caller must refresh the adapter.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	/**
	 * Returns the live list, not a copy, so later taps and clearSelection change what the caller
	 * holds.
	 */
	public List<Integer> getSelectedIds(){
		return this.selectedIds;
	}
	
	/**
	 * Does not rebind, so check5 icons already on screen stay until their cells are bound again.
	 */
	public void clearSelection(){
		this.selectedIds.clear();
	}
	
	/**
	 * A linear scan comparing int values, so its cost grows with the number of ticked photos.
	 */
	private boolean isSelected(int photoId){
		for(Integer imgId : selectedIds){
			if(imgId.intValue()==photoId){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the text before the first 市, so 杭州市西湖区 gives 杭州, then caps the result at 16 GBK bytes.
	 * A location with no 市 is passed whole to the cap.
	 */
	public String formatLocation(String location) {
		String ret = location.split("市")[0];
		return this.truncateGbk(ret,16);
	}

	private String truncateGbk(String src, int size) {

		String ret;
		try {
			if (src == null) {
				ret = "";

			} else {
				// Starting from at most size characters is enough, because each character takes at
				// least one GBK byte.
				int len = src.length() < size ? src.length() : size;
				ret = src.substring(0, len);
				int len2 = ret.getBytes("GBK").length;
				// Drops one character per pass until the GBK byte count fits. Ten Chinese
				// characters with size 16 start at 20 bytes, then go to 18, then 16, leaving 8
				// characters. Plain ASCII like Shanghai is 8 bytes and is returned unchanged.
				while (len2 > size) { // len起始的时候一个汉字长度为2
					len--;
					len = len > src.length() ? src.length() : len;
					ret = src.substring(0, len);
					len2 = ret.getBytes("GBK").length;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}

		return ret;
	}
	
}
