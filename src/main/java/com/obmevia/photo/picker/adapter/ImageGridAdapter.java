/*
 * Backs an image grid for one folder. Each item is a file name that is joined to the current
 * folder path to form the full path that is loaded and selected. Tapping an image toggles that
 * full path in a static selection list shared by every instance, enforces the maxSelect limit with
 * a toast, updates the tile's button and tint directly, and reports the list to the
 * SelectionListener. updateData swaps the folder and file names together but keeps the selections,
 * so selections from several folders can build up.
 */
package com.obmevia.photo.picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	final int VIEW_TYPE_COUNT = 2;
	final int VIEW_TYPE_EXTRA = 0;
	final int VIEW_TYPE_IMAGE = 1;
	// 已被选择的图片路径
	public static List<String> selectedPaths = new ArrayList<String>();
	// 应用最多选择张数
	public int maxSelect;
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Folder path without a trailing slash; a slash is inserted between it and each file name, so
	 * /sdcard/DCIM and a.jpg give /sdcard/DCIM/a.jpg.
	 */
	private String mDirPath;
	private Context context;
	private SelectionListener selectionListener;

	private DisplayImageOptions displayOptions;


	/**
	 * The name list is held by reference, and dirPath must be the folder that contains those file
	 * names, since every full path is built from both.
	 */
	public ImageGridAdapter(Context context, List<String> mDatas, String dirPath) {

		this.context = context;
		this.imagePaths = mDatas;
		mDirPath = dirPath;

		// 加载图片的设置
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_qs)
				.showImageForEmptyUri(R.drawable.icon_qs)
				.showImageOnFail(R.drawable.icon_qs)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Folder and names change together so that the full paths stay consistent; existing entries in
	 * the shared selection list are left as they are.
	 */
	public void updateData(List<String> data, String dirPath) {
		imagePaths = data;
		mDirPath = dirPath;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	public String getPathAt(int position) {
		return imagePaths.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPathAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_IMAGE;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder = null;
		ExtraViewHolder holder2 = null;
		int itemViewType = getItemViewType(position);

		if (convertView == null) {
			switch (itemViewType) {
				case VIEW_TYPE_EXTRA:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.grid_item2, null);

					holder2 = new ExtraViewHolder();
					holder2.container = convertView.findViewById(R.id.id_item_image2);

					convertView.setTag(holder2);
					break;
				case VIEW_TYPE_IMAGE:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.grid_item, null);

					holder = new ImageViewHolder();
					holder.image = convertView
							.findViewById(R.id.id_item_image);
					holder.selectButton = convertView.findViewById(
							R.id.id_item_select);

					convertView.setTag(holder);
					break;
			}

		} else {
			switch (itemViewType) {
				case VIEW_TYPE_EXTRA:
					holder2 = (ExtraViewHolder) convertView.getTag();
					break;
				case VIEW_TYPE_IMAGE:
					holder = (ImageViewHolder) convertView.getTag();
					break;
			}
		}

		// A recycled tile can still show a previous file's state, so the button background, image
		// background and color filter are reset before the new image and selection state are
		// applied.
		switch (itemViewType) {
			case VIEW_TYPE_IMAGE:
				holder.selectButton.setBackgroundResource(R.drawable.picture_unselected);
				/* 重置ImageView的背景 */
				holder.image.setBackgroundResource(R.drawable.pictures_no);
				holder.image.setColorFilter(null);

				// 加载图片
				ImageLoader.getInstance().displayImage("file://" + mDirPath + "/"
						+ imagePaths.get(position), holder.image, displayOptions);
				// 设置imageview的点击事件
				holder.image.setOnClickListener(new SelectClickListener(holder,
						position));

				// Selection is matched on the full path, so the same file name in another folder
				// counts separately. Selected tiles get the tint filter and the others a fully
				// transparent one. A fresh click listener is bound on every bind because the
				// holder is reused for other positions.
				if (selectedPaths.contains(mDirPath + "/"
						+ imagePaths.get(position))) {
					holder.selectButton
							.setImageResource(R.drawable.pictures_selected);
					holder.image.setColorFilter(Color.parseColor("#77000000"));
				} else {
					holder.selectButton
							.setImageResource(R.drawable.picture_unselected);
					holder.image.setColorFilter(Color.parseColor("#00000000"));
				}
				break;
			case VIEW_TYPE_EXTRA:
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectionListener.onHeaderClick();
					}
				};

				holder2.container.setOnClickListener(listener);
				break;
		}


		return convertView;
	}

	/**
	 * Must be set before any tile is tapped, because every accepted toggle calls the listener
	 * directly.
	 */
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	/**
	 * Captures the holder and position from the bind that created it, so a tap updates that tile
	 * directly instead of refreshing the whole grid.
	 */
	class SelectClickListener implements View.OnClickListener {
		ImageViewHolder holder;
		int position;

		SelectClickListener(ImageViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Deselecting is always allowed; only a new selection is checked against maxSelect.
			// With maxSelect 9 and 9 paths held, a tenth tap shows the toast and returns without
			// notifying the listener. While maxSelect is still 0, every new selection is refused.
			if (selectedPaths.contains(mDirPath + "/"
					+ imagePaths.get(position))) {
				selectedPaths.remove(mDirPath + "/"
						+ imagePaths.get(position));
				holder.selectButton
						.setImageResource(R.drawable.picture_unselected);

				holder.image.setColorFilter(null);

			} else {
				// 已达到最多选择张数
				if (selectedPaths.size() >= maxSelect) {
					Toast.makeText(context, "你最多选" + maxSelect
							+ "张", Toast.LENGTH_SHORT).show();
					return;
				}

				selectedPaths.add(mDirPath + "/" + imagePaths
						.get(position));
				holder.selectButton
						.setImageResource(R.drawable.pictures_selected);

				holder.image.setColorFilter(Color.parseColor("#77000000"));
			}

			// Passes the shared static list itself, so the listener sees later changes to it as
			// well.
			selectionListener.onSelectionChanged(selectedPaths);
		}


	}

	class ImageViewHolder {
		ImageButton selectButton;
		ImageView image;

	}

	class ExtraViewHolder {
		public LinearLayout container;
	}

	/**
	 * onSelectionChanged fires after each accepted toggle with the current full paths; a refused
	 * selection does not fire it.
	 */
	public interface SelectionListener
	{
		void onHeaderClick();

		void onSelectionChanged(List<String> selections);
	}
}
