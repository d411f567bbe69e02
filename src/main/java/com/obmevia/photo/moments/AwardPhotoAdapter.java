/*
 * Adapts a list of MomentPhoto into square grid cells, three across, each showing the photo
 * thumbnail and either a "rewarded" price label or an editable price field with an optional check
 * toggle. A photo id of -1 marks a placeholder cell that shows a default image and nothing else.
 * getView recycles cells through ViewHolder, and bindHolder rewires each one. One shared
 * PriceWatcher writes typed prices into the prices map, keyed by the photo id that
 * PriceFocusListener took from the field that last gained focus. The check toggles edit
 * selectedIds directly, and showCheck is read only at bind time, so a change to it shows only
 * after a rebind.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AwardPhotoAdapter extends BaseAdapter {

	private List<MomentPhoto> mList = new ArrayList<MomentPhoto>();
	private Context mContext;
	private Handler mHandler;

	private int itemSize;
	private boolean showCheck;

	/**
	 * Holders of real photos, deduplicated by pid through ViewHolder.equals; the stored objects
	 * are the live holders, so a recycled holder rebound to another photo shows its new pid here.
	 */
	private List<ViewHolder> boundHolders = new ArrayList<AwardPhotoAdapter.ViewHolder>();
	/**
	 * Photo ids the user has checked, in click order; only the check button listener in bindHolder
	 * adds or removes ids, and clearSelected empties the list.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();

	private PriceWatcher priceWatcher;
	private PriceFocusListener focusListener;
	/**
	 * Maps a photo id to the price text typed for it; PriceWatcher fills it, and prices set during
	 * binding never land here.
	 */
	private Map<Integer, String> prices = new HashMap<Integer, String>();

	public AwardPhotoAdapter(List<MomentPhoto> list, Context context,
			Handler handler) {
		this.mList = list;
		this.mContext = context;
		this.mHandler = handler;

		// Cell side in pixels: display width less DisplayUtil.dip2px(mContext, 20), split into
		// three columns; a 1080-pixel width and a 60-pixel result give 340.
		this.itemSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil
				.dip2px(mContext, 20)) / 3;

		this.priceWatcher = new PriceWatcher();
		this.focusListener = new PriceFocusListener();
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
		return mList.get(position).getPhotoid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_qiezi_moments_award_photo_item, null);
			// The cell is inflated without a parent, so it gets AbsListView params here to make it
			// an itemSize square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
					itemSize));

			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MomentPhoto item = mList.get(position);
		bindHolder(holder, item);

		return convertView;
	}

	private void bindHolder(ViewHolder holder, final MomentPhoto item) {
		// Placeholder cell: pid -1, default image, no price or check controls, and it is not added
		// to boundHolders.
		if (item.getPhotoid() == -1) {
			holder.pid = -1;

			holder.photo.setImageResource(R.drawable.award_default_pic);

			holder.priceView.setVisibility(View.GONE);
			holder.priceEdit.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.pid = item.getPhotoid();

			// contains compares by pid through ViewHolder.equals, so a second holder bound to the
			// same photo is not added.
			if (!boundHolders.contains(holder)) {
				boundHolders.add(holder);
			}

			final int photoId = item.getPhotoid();

			if (item.getThumb() != null && !item.getThumb().equals("")) {
				ImageLoader.getInstance().displayImage(
						"http://" + OssConfig.ossBucketHost + "/"
								+ item.getThumb(), holder.photo);
			}

			// Removing before adding keeps a single watcher per EditText across rebinds of a
			// recycled view, and the price set below is not taken for a typed one.
			holder.priceEdit.removeTextChangedListener(priceWatcher);

			// An award above zero means the photo is already rewarded and only the label shows;
			// award "5" gives 已打赏￥5. A null or non-numeric award makes parseFloat throw.
			if (Float.parseFloat(item.getAward()) > 0) {
				holder.deleteButton.setVisibility(View.GONE);

				holder.priceView.setVisibility(View.VISIBLE);
				holder.priceEdit.setVisibility(View.GONE);

				holder.priceView.setText("已打赏￥" + item.getAward());
			} else {
				// 设置选取标识
				if (showCheck) {
					holder.deleteButton
							.setImageResource(isSelected(photoId) ? R.drawable.check5 : R.drawable.check4);
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles membership and swaps the icon on the clicked view itself, so no
						// adapter refresh is needed; photoId is captured anew on each bind.
						if (!isSelected(photoId)) {
							selectedIds.add(photoId);
							((ImageView) v)
									.setImageResource(R.drawable.check5);
						} else {
							// Integer.valueOf makes this a removal by value; remove(int) would
							// treat the id as a list index.
							selectedIds.remove(Integer.valueOf(photoId));
							((ImageView) v)
									.setImageResource(R.drawable.check4);
						}
					}
				});
				holder.priceView.setVisibility(View.GONE);
				holder.priceEdit.setVisibility(View.VISIBLE);
				holder.priceEdit.setText(item.getPrice());
			}

			holder.priceEdit.clearFocus();
			// Re-added after setText so only user edits reach the watcher; the focus listener and
			// the photo-id tag are also set on rewarded cells, whose field is hidden.
			holder.priceEdit.addTextChangedListener(priceWatcher);
			holder.priceEdit.setOnFocusChangeListener(focusListener);
			holder.priceEdit.setTag(item.getPhotoid());
		}
	}

	public Map<Integer, String> getPrices() {
		return prices;
	}

	public void setList(List<MomentPhoto> list) {
		this.mList = list;
	}

	public ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.photo = (ImageView) convertView
				.findViewById(R.id.moments_award_photo);
		holder.priceEdit = (EditText) convertView
				.findViewById(R.id.moments_award_photo_et_price);
		holder.priceView = (TextView) convertView
				.findViewById(R.id.moments_award_photo_tv_price);
		holder.deleteButton = (ImageView) convertView
				.findViewById(R.id.moments_award_photo_del);

		return holder;
	}

	public List<ViewHolder> getBoundHolders() {
		return boundHolders;
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}

	public List<Integer> getSelectedIds() {
		return selectedIds;
	}

	public void clearSelected() {
		selectedIds.clear();
	}

	/**
	 * Linear scan of selectedIds; each Integer is unboxed for the comparison, so ids match by
	 * value.
	 */
	private boolean isSelected(int id) {
		boolean res = false;

		for (Integer pid : selectedIds) {
			if (pid == id) {
				res = true;
				break;
			}
		}

		return res;
	}

	class ViewHolder {
		ImageView photo;
		EditText priceEdit;
		TextView priceView;
		ImageView deleteButton;

		int pid;

		@Override
		public boolean equals(Object o) {
			if (o == null || getClass() != o.getClass())
				return false;

			ViewHolder holder = (ViewHolder) o;

			// Holders are equal exactly when their pid values match; two zeros give the same
			// answer as the general case.
			boolean res = this.pid == 0 ? holder.pid == 0 : this.pid == holder.pid;

			return res;
		}
	}

	class PriceWatcher implements TextWatcher {
		// photo id of the price field that currently has focus
		private int position;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The watcher is shared by every price field and does not check which one changed, so
			// the text goes under the id of whichever field last gained focus. Until a field gains
			// focus, position is 0 and nothing is stored. The text "0.00" is also skipped, which
			// leaves any earlier entry for that id in place. Focusing photo 42 and typing 3.5
			// stores 42 → "3.5".
			if (!s.toString().equals("0.00") && position != 0) {
				prices.put(position, s.toString());
			}

		}
	}

	class PriceFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// The tag is the photo id set in bindHolder; only gaining focus updates the
				// position, so losing focus keeps the last id.
				int i = (Integer) v.getTag();
				priceWatcher.position = i;
			}

		}

	}
}
