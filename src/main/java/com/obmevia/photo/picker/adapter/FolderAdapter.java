/*
 * Binds a list of ImageFolder entries to folder rows, showing each folder's cover image, name,
 * image count, and a check mark on selected folders. updateFolders swaps in a new list and
 * triggers a redraw. getView reuses row views through a holder stored in each row's tag. Cover
 * images load asynchronously through the shared ImageLoader, using one option set built in the
 * constructor.
 */
package com.obmevia.photo.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.picker.ImageFolder;

import java.util.List;

public class FolderAdapter extends BaseAdapter
{
	private Context context;
	private List<ImageFolder> list;
	private DisplayImageOptions displayOptions;

	@Override
	public Object getItem(int i) {
		return getFolderAt(i);
	}

	public ImageFolder getFolderAt(int i) {
		return list.get(i);
	}

	/**
	 * The list is stored by reference. The same placeholder shows while loading, for an empty path
	 * and on failure, and covers are decoded as RGB_565 and cached in memory and on disc.
	 */
	public FolderAdapter(Context context, List<ImageFolder> list)
	{
		this.context = context;
		this.list = list;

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
	 * Replaces the whole backing list and asks the attached view to redraw every row from it.
	 */
	public void updateFolders(List<ImageFolder> data) {
		list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 复用convertView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FolderViewHolder viewHolder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a holder tag so that later reuse skips the lookups.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_dir_item, null);
			viewHolder = new FolderViewHolder();

			viewHolder.checkIcon = convertView.findViewById(R.id.id_dir_choose);
			viewHolder.cover = convertView.findViewById(R.id.id_dir_item_image);
			viewHolder.nameText = convertView.findViewById(R.id.id_dir_item_name);
			viewHolder.countText = convertView.findViewById(R.id.id_dir_item_count);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage("file://"
				+ list.get(position).getFirstImagePath(), viewHolder.cover,
				displayOptions);

		viewHolder.nameText.setText(list.get(position).getName());

		viewHolder.countText.setText(list.get(position).getCount() + "张");

		// INVISIBLE rather than GONE keeps the check icon's space, so rows line up whether or not
		// they are selected.
		if (list.get(position).isSelected()) {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class FolderViewHolder
	{
		public ImageView cover;
		public ImageView checkIcon;
		public TextView nameText;
		public TextView countText;
	}
}
