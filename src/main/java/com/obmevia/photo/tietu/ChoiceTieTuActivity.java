/*
 * Shows the asset images listed in the "tietuList" intent extra as a grid four wide, and returns
 * the tapped image's path to the caller as the "imgPath" result extra. onCreate groups the list
 * into ImageRow objects of four, padding the last row with nulls, and feeds them to the adapter.
 * The adapter reuses row views through a RowViewHolder kept in the view tag, and bindRow sizes the
 * cells, loads bitmaps from under "tietu/02/" in assets, hides empty cells and wires clicks to
 * finishWithImage. The width field is written in onCreate and read by bindRow as rows are laid
 * out.
 */
package com.obmevia.photo.tietu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChoiceTieTuActivity extends Activity {

	/**
	 * Replaced in onCreate by the "tietuList" extra; parseImageItem indexes into it by flat
	 * position.
	 */
	private List<String> imagePaths = new ArrayList<String>();

	/**
	 * One quarter of the display width in pixels; bindRow derives every cell height from it.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tietu_choice_image);

		ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.choiceImageList);

		ImageRowAdapter imageRowAdapter = new ImageRowAdapter(this);
		listView.setAdapter(imageRowAdapter);

		imagePaths = getIntent().getStringArrayListExtra("tietuList");

		// Four images per row, rounding up for a partial last row
		int listSize = imagePaths.size() % 4 == 0 ? imagePaths.size() / 4
				: imagePaths.size() / 4 + 1;

		// Example: 10 paths give 3 rows, and row 2 holds indices 8 and 9 plus two null cells,
		// because each index is checked against size before parsing.
		for (int i = 0; i < listSize; i++) {
			ImageRow imageRow = new ImageRow(
					i * 4 + 0 < imagePaths.size() ? parseImageItem(i * 4 + 0)
							: null, i * 4 + 1 < imagePaths.size() ? parseImageItem(i * 4 + 1) : null, i * 4 +
							2 < imagePaths.size() ? parseImageItem(i * 4 + 2) : null,
					i * 4 +
							3 < imagePaths.size() ? parseImageItem(i * 4 + 3) : null);

			// The adapter is already attached, and add refreshes the list as each row arrives.
			imageRowAdapter.add(imageRow);
		}

		int displayWidthPixels = DisplayUtil
				.getDisplayWidthPixels(ChoiceTieTuActivity.this);
		width = displayWidthPixels / 4;

	}

	private ImageItem parseImageItem(int i) {

		String imagePath = imagePaths.get(i);

		// Entries look like "<path>__<suffix>"; only the path part is used
		String[] imagePathAndId = imagePath.split("__");

		// An entry without "__" splits to a single element, so the whole entry becomes the path.
		ImageItem imageItem = new ImageItem(imagePathAndId[0]);

		return imageItem;
	}

	private class ImageItem {
		public String path;

		public ImageItem(String path) {
			this.path = path;
		}
	}

	/**
	 * A null item marks an empty cell in a partial last row; bindRow hides that cell.
	 */
	private class ImageRow {
		public ImageItem item1;
		public ImageItem item2;
		public ImageItem item3;
		public ImageItem item4;

		public ImageRow(ImageItem item1, ImageItem item2, ImageItem item3,
				ImageItem item4) {
			this.item1 = item1;
			this.item2 = item2;
			this.item3 = item3;
			this.item4 = item4;
		}
	}

	private class ImageRowAdapter extends ArrayAdapter<ImageRow> {

		public ImageRowAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RowViewHolder holder;

			// Only a freshly inflated row looks up its four ImageViews; recycled rows get them
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoiceTieTuActivity.this)
						.inflate(R.layout.tietu_choice_image_row, null);

				holder = createRowHolder(convertView);

				convertView.setTag(holder);

			} else
				holder = (RowViewHolder) convertView.getTag();

			bindRow(holder, getItem(position));

			return convertView;
		}
	}

	private void finishWithImage(ImageItem imageItem) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("imgPath", imageItem.path);
		intent.putExtras(bundle);
		// The caller reads the chosen asset-relative path from the "imgPath" extra of this result.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private RowViewHolder createRowHolder(View row) {

		final RowViewHolder holder = new RowViewHolder();
		holder.column1 = (ImageView) row.findViewById(R.id.column1);
		holder.column2 = (ImageView) row.findViewById(R.id.column2);
		holder.column3 = (ImageView) row.findViewById(R.id.column3);
		holder.column4 = (ImageView) row.findViewById(R.id.column4);
		return holder;
	}

	private void bindRow(final RowViewHolder holder, final ImageRow row) {

		// A single LayoutParams object, taken from column1, is shared by all four cells so they
		// stay equal in height.
		ViewGroup.LayoutParams params = holder.column1.getLayoutParams();

		// Integer math: a 1080 px display gives width 270 and a height of 1350 / 7 = 192 px.
		params.height = width * 5 / 7;

		holder.column1.setLayoutParams(params);
		holder.column2.setLayoutParams(params);
		holder.column3.setLayoutParams(params);
		holder.column4.setLayoutParams(params);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Visibility is set on both branches because a recycled row may have been hidden or shown
		// for another row; INVISIBLE keeps the cell's space so columns stay aligned.
		if (row.item1 != null) {
			holder.column1.setVisibility(View.VISIBLE);
			holder.column1.setImageBitmap(loadBitmap(
					"tietu/02/" + row.item1.path));
		} else
			holder.column1.setVisibility(View.INVISIBLE);

		if (row.item2 != null) {
			holder.column2.setVisibility(View.VISIBLE);
			holder.column2.setImageBitmap(loadBitmap(
					"tietu/02/" + row.item2.path));
		} else
			holder.column2.setVisibility(View.INVISIBLE);

		if (row.item3 != null) {
			holder.column3.setVisibility(View.VISIBLE);
			holder.column3.setImageBitmap(loadBitmap(
					"tietu/02/" + row.item3.path));
		} else
			holder.column3.setVisibility(View.INVISIBLE);

		if (row.item4 != null) {
			holder.column4.setVisibility(View.VISIBLE);
			holder.column4.setImageBitmap(loadBitmap(
					"tietu/02/" + row.item4.path));
		} else
			holder.column4.setVisibility(View.INVISIBLE);

		// Listeners are replaced on every bind, so a recycled row reports the items of the row it
		// now shows.
		holder.column1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithImage(row.item1);

			}
		});

		holder.column2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithImage(row.item2);

			}
		});

		holder.column3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithImage(row.item3);

			}
		});

		holder.column4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithImage(row.item4);

			}
		});
	}

	public static class RowViewHolder {

		public ImageView column1;
		public ImageView column2;
		public ImageView column3;
		public ImageView column4;
	}

	/**
	 * Decodes the asset at full size; if opening fails, the exception is printed and null is
	 * returned, which leaves the ImageView with no image.
	 */
	private Bitmap loadBitmap(String path) {
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		Bitmap mBitmap = null;
		try {
			is = am.open(path);
			mBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

}
