/*
 * Shows the two publish-place options as a list, with a check mark on the chosen row, and returns
 * the chosen index to the caller. The starting index comes from the "selection" extra (default 0).
 * Tapping a row updates the selection field and redraws the list. The done button returns the
 * field as "selection" with RESULT_OK, while the return button closes without setting a result
 * here.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;

public class QieziMomentsPublishPlaceActivity extends BaseActivity {

	public static final String[] placeOptions = { "快赏", "只在微信朋友圈可见" };
	/**
	 * Index into placeOptions. Tapped rows are always 0 or 1, but the value from the extra is used
	 * as it stands.
	 */
	private int selection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiezi_moments_publish_place);
		Intent intent = getIntent();
		selection = intent.getIntExtra("selection", 0);
		initView();
	}

	private void initView() {
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_publish_place_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView done = (TextView) findViewById(R.id.moments_publish_place_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSelection(selection);
			}
		});
		ListView list = (ListView) findViewById(R.id.moments_publish_place_list);
		final PlaceAdapter adapter = new PlaceAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selection = position;
				// Redraws every row so the check mark moves to the newly tapped position.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void confirmSelection(int position) {
		Intent data = new Intent();
		// The result is read from the selection field, not from the position argument.
		data.putExtra("selection", selection);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Built with no items and resource 0. getCount reports the length of placeOptions, and getView
	 * inflates its own row, so the ArrayAdapter's own storage is not used for display.
	 */
	private class PlaceAdapter extends ArrayAdapter<String> {

		private Context mContext;

		public PlaceAdapter(Context context) {
			super(context, 0);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return placeOptions.length;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Reuses a recycled row when the list supplies one and inflates a new row only when it
			// does not.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.moments_publish_place_item, null);
			}
			bindItem(view, position);
			return view;
		}

		private void bindItem(View view, int position) {
			TextView text = (TextView) view.findViewById(R.id.text);
			ImageView select = (ImageView) view.findViewById(R.id.select);
			text.setText(placeOptions[position]);
			// Only the row matching selection shows the check mark; all other rows hide it.
			if (selection == position) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.GONE);
			}
		}
	}
}
