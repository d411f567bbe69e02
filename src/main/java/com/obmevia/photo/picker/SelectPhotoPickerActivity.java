/*
 * Builds its whole screen in code: a bar (back, folder-name toggle, done counter), a hidden folder
 * list and a three-column image grid. scanImages fills folders and folderImages from the media
 * store once, in onCreate. The grid starts on the first folder, and picking a folder swaps the
 * grid's data. The chosen paths live in ImageGridAdapter's static selectedPaths: onCreate clears
 * it and finishWithResult copies it into the result Intent. The adapter reports changes through
 * onSelectionChanged, which updates the counter.
 */
package com.obmevia.photo.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.photo.picker.adapter.FolderAdapter;
import com.obmevia.photo.picker.adapter.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多图选择: shows the images of the media store folder by folder; the user ticks up to "maximgnum"
 * of them ("gifonly" keeps only GIFs). Returns the chosen full paths as "imgpaths".
 */
public class SelectPhotoPickerActivity extends Activity implements ImageGridAdapter.SelectionListener {

	/**
	 * Defaults to 9 when the caller passes no "maximgnum"; it is handed to the grid adapter and
	 * shown as the counter's limit.
	 */
	private int maxSelect;
	private boolean gifOnly;
	/**
	 * Folders appear in the order they were first met while scanning. Since the query sorts by
	 * modification time, newest first, the folder holding the newest image comes first.
	 */
	private List<ImageFolder> folders = new ArrayList<ImageFolder>();
	/**
	 * The key is a folder's absolute path; the values are bare file names, newest first, not full
	 * paths.
	 */
	private Map<String, List<String>> folderImages = new HashMap<String, List<String>>();
	private ImageGridAdapter gridAdapter;
	private ListView folderList;
	private TextView folderText;
	private TextView doneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxSelect = getIntent().getIntExtra("maximgnum", 9);
		gifOnly = getIntent().getBooleanExtra("gifonly", false);
		// selectedPaths is static, so ticks left from an earlier picker would otherwise carry over
		// into this screen and into its result.
		ImageGridAdapter.selectedPaths.clear();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		TextView back = newBarText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		folderText = newBarText("");
		folderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		doneText = newBarText("");
		doneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		// Weights 1:2:1 split the bar's width among back, folder name and done; -2 is WRAP_CONTENT
		// height.
		bar.addView(back, new LinearLayout.LayoutParams(0, -2, 1));
		bar.addView(folderText, new LinearLayout.LayoutParams(0, -2, 2));
		bar.addView(doneText, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(bar);

		folderList = new ListView(this);
		folderList.setVisibility(View.GONE);
		root.addView(folderList, new LinearLayout.LayoutParams(-1, -2));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		// Height 0 with weight 1 lets the grid take all the height left under the bar and the
		// folder list.
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);

		// Has to run before the adapter is built, since the first folder and its images come from
		// the scan.
		scanImages();
		// With no matching images, the grid gets an empty list and "" as its folder.
		String firstDir = folders.isEmpty() ? "" : folders.get(0).getPath();
		gridAdapter = new ImageGridAdapter(this, imagesOf(firstDir), firstDir);
		gridAdapter.maxSelect = maxSelect;
		gridAdapter.setSelectionListener(this);
		grid.setAdapter(gridAdapter);
		// Marks the first folder as selected, matching what the grid shows, and puts its name in
		// the bar.
		if (!folders.isEmpty()) {
			folders.get(0).setSelected(true);
			folderText.setText(folders.get(0).getName());
		}

		final FolderAdapter folderAdapter = new FolderAdapter(this, folders);
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag first keeps exactly one folder marked.
				for (ImageFolder folder : folders) {
					folder.setSelected(false);
				}
				ImageFolder folder = folderAdapter.getFolderAt(position);
				folder.setSelected(true);
				folderAdapter.notifyDataSetChanged();
				folderText.setText(folder.getName());
				// The names in folderImages are relative, so the folder path goes along with them.
				gridAdapter.updateData(imagesOf(folder.getPath()), folder.getPath());
				folderList.setVisibility(View.GONE);
			}
		});
		// Sets the first counter text, e.g. "完成(0/9)" with the default limit, since selectedPaths
		// was just cleared.
		onSelectionChanged(ImageGridAdapter.selectedPaths);
	}

	private TextView newBarText(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(20, 30, 20, 30);
		return tv;
	}

	/** Groups the media store's images by folder; file names are kept relative to their folder. */
	private void scanImages() {
		// Reads only the DATA column, newest modified first, so the first path met in each folder
		// is its newest image and becomes its cover.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves both collections empty, and the screen shows an empty grid.
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// The GIF filter looks only at the file extension and ignores case: "a.GIF" passes,
			// but a GIF saved as "a.jpg" does not.
			if (path == null || (gifOnly && !path.toLowerCase().endsWith(".gif")))
				continue;
			File dir = new File(path).getParentFile();
			// A path with no parent can't be grouped by folder and is skipped.
			if (dir == null)
				continue;
			String dirPath = dir.getAbsolutePath();
			List<String> names = folderImages.get(dirPath);
			// The first image of a new folder creates its name list and its ImageFolder; later
			// images only append names.
			if (names == null) {
				names = new ArrayList<String>();
				folderImages.put(dirPath, names);
				ImageFolder folder = new ImageFolder();
				folder.setPath(dirPath);
				folder.setFirstImagePath(path);
				folders.add(folder);
			}
			names.add(new File(path).getName());
		}
		cursor.close();
		// Counts are set after the scan, once every name is in; a folder with 12 matching images
		// gets 12.
		for (ImageFolder folder : folders) {
			folder.setCount(folderImages.get(folder.getPath()).size());
		}
	}

	/**
	 * Returns a fresh empty list for an unknown path such as "", so the adapter never receives
	 * null.
	 */
	private List<String> imagesOf(String dirPath) {
		List<String> names = folderImages.get(dirPath);
		return names != null ? names : new ArrayList<String>();
	}

	@Override
	public void onHeaderClick() {
	}

	@Override
	public void onSelectionChanged(List<String> selections) {
		// Called after each selection change; 3 picks with a limit of 9 show "完成(3/9)".
		doneText.setText("完成(" + selections.size() + "/" + maxSelect + ")");
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		// Copies the static list so the result doesn't change when selectedPaths is cleared later.
		// Pressing done with nothing ticked still returns RESULT_OK with an empty list.
		intent.putStringArrayListExtra("imgpaths", new ArrayList<String>(ImageGridAdapter.selectedPaths));
		setResult(RESULT_OK, intent);
		finish();
	}
}
