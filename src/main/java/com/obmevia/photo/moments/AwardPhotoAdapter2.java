/*
 * Binds a three-column grid of moment photos, each cell a square one third of the screen width
 * less 20dp. getView reuses recycled cells through AwardPhotoHolder tags, and bindHolder fills
 * each cell. An entry with photo id -1 shows a default picture. A photo that already has an award
 * shows that amount. Any other photo can show a check icon when selection is on; tapping it adds
 * or removes the photo id in selectedIds, which callers read with getSelectedIds and reset with
 * clearSelection.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AwardPhotoAdapter2 extends BaseAdapter {
	private List<MomentPhoto> mList = new ArrayList<MomentPhoto>();
	private Context mContext;
	private int itemSize;
	private Handler mHandler;
	/**
	 * Holders bound to real photos. contains() uses AwardPhotoHolder.equals, so each photo id is
	 * kept only once. Nothing in this class clears the list.
	 */
	private List<AwardPhotoHolder> photoHolders = new ArrayList<AwardPhotoHolder>();
	private boolean selectable;
	/**
	 * Photo ids ticked in selection mode. Cells redraw their check icon from this list, so the
	 * state stays correct when a view is recycled.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();

	public AwardPhotoAdapter2(List<MomentPhoto> mList, Context context,
			Handler mHandler) {
		this.mList = mList;
		this.mContext = context;
		this.mHandler = mHandler;
		// Cell side in pixels. With a 1080px-wide screen and 20dp equal to 60px, (1080 - 60) / 3 =
		// 340.
		itemSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil
				.dip2px(mContext, 20)) / 3;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the photo id instead of the position, so the placeholder entry reports -1.
		return mList.get(position).getPhotoid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AwardPhotoHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_qiezi_moments_award_photo_item, null);
			// Only newly inflated cells get the square size; recycled cells keep the params set
			// here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					itemSize, itemSize));
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (AwardPhotoHolder) convertView.getTag();
		

		bindHolder(holder, mList.get(position));
		
		return convertView;
	}
	
	private void bindHolder(AwardPhotoHolder holder, MomentPhoto item){
		// A photo id of -1 marks the placeholder entry
		if (item.getPhotoid() == -1) {
			holder.pid = -1;
			holder.photoView.setImageResource(R.drawable.award_default_pic);
			holder.priceView.setVisibility(View.GONE);
			holder.priceEdit.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.pid = item.getPhotoid();
			if (!photoHolders.contains(holder))
				photoHolders.add(holder);
			final int photoId = item.getPhotoid();
			
			if (item.getThumb() != null && !item.getThumb().equals("")) {
				ImageLoader.getInstance().displayImage(
						"http://" + OssConfig.ossBucketHost + "/" + item.getThumb(),
						holder.photoView);
			}

			// getAward must hold a number string; null or non-numeric text makes parseFloat throw.
			if (Float.parseFloat(item.getAward()) > 0) {
				holder.deleteButton.setVisibility(View.GONE);
				holder.priceView.setVisibility(View.VISIBLE);
				holder.priceEdit.setVisibility(View.GONE);
				holder.priceView.setText("已打赏￥" + item.getAward());
			} else {
				if (selectable) {
					// The icon comes from selectedIds and not from the recycled view, so a reused
					// cell shows the state of the photo it now holds.
					holder.deleteButton.setImageResource(isSelected(photoId) ? R.drawable.check5 : R.drawable.check4);
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else 
					holder.deleteButton.setVisibility(View.GONE);
				// The listener captures photoId, so each bind replaces it with one that toggles
				// the photo now shown.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isSelected(photoId)) {
							selectedIds.add(Integer.valueOf(photoId));
							((ImageView) v).setImageResource(R.drawable.check5);
						} else {
							// Integer.valueOf makes this call remove(Object), so the id is removed
							// by value and not as an index.
							selectedIds.remove(Integer.valueOf(photoId));
							((ImageView) v).setImageResource(R.drawable.check4);
						}
					}
				});
				holder.priceView.setVisibility(View.GONE);
				holder.priceEdit.setVisibility(View.VISIBLE);
				holder.priceEdit.setText(item.getPrice());
			}
		}
		// This runs after both branches, so the price editor ends hidden on every bind, whatever
		// was set above.
		holder.priceEdit.setVisibility(View.GONE);
	}
	
	public void setList(List<MomentPhoto> mList) {
		this.mList = mList;
	}

	public AwardPhotoHolder createHolder(View convertView) {
		AwardPhotoHolder holder = new AwardPhotoHolder();
		holder.photoView = (ImageView) convertView
				.findViewById(R.id.moments_award_photo);
		holder.priceEdit = (EditText) convertView
				.findViewById(R.id.moments_award_photo_et_price);
		holder.priceView = (TextView) convertView
				.findViewById(R.id.moments_award_photo_tv_price);
		holder.deleteButton = (ImageView) convertView
				.findViewById(R.id.moments_award_photo_del);
		return holder;
	}

	public List<AwardPhotoHolder> getPhotoHolders() {
		return photoHolders;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public List<Integer> getSelectedIds() {
		return selectedIds;
	}
	
	public void clearSelection() {
		selectedIds.clear();
	}
	
	private boolean isSelected(int photoId) {
		boolean ret = false;
		for (Integer id : selectedIds) {
			// id is unboxed for the comparison, so ids are matched by value.
			if (id == photoId) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	class AwardPhotoHolder {
		ImageView photoView;
		EditText priceEdit;
		TextView priceView;
		ImageView deleteButton;
		int pid;
		
		@Override
		public boolean equals(Object o) {
			if (o == null)
				return false;
			if (this == o)
				return true;
			if (getClass() != o.getClass())
				return false;
			AwardPhotoHolder holder = (AwardPhotoHolder) o;
			// Both arms of the conditional come down to pid == holder.pid, so two holders are
			// equal when they show the same photo id.
			return (pid == 0 ? holder.pid == 0 : pid == holder.pid);
		}
	}

}
