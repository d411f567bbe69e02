/*
 * Backs a city list with one TextView row per SortModel and lets a letter index jump to the first
 * city under a letter. setList swaps the whole list and redraws it.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevia.photo.model.SortModel;

import java.util.List;

/** City rows for PublishTaskCityActivity, sorted by their sort letters. */
public class CityListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<SortModel> list;

	public CityListAdapter(Activity context, List<SortModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list itself, so changes made to it later show only after
	 * notifyDataSetChanged.
	 */
	public void setList(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The first row whose sort letters start with the given letter, or -1. */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			// Every row needs a non-empty sort-letter string. For example, with rows "A", "B",
			// "B", section 'B' returns 1, and a letter with no rows returns -1.
			if (list.get(i).getSortLetters().charAt(0) == section) return i;
		}
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and type_select_item must be a bare TextView for
		// this cast to work.
		TextView tv = (TextView) (convertView != null ? convertView
				: mContext.getLayoutInflater().inflate(R.layout.type_select_item, parent, false));
		tv.setText(list.get(position).getName());
		return tv;
	}
}
