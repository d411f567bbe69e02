/*
 * Shows a grid of selectable images, four per list row, built from the strings in the "emojiList"
 * extra, and returns the tapped image's settings to the caller. onCreate parses each
 * "__"-separated string into an ImageItem and groups them four at a time into ImageRow objects
 * held by an ArrayAdapter. The adapter's getView builds or reuses a RowViewHolder and calls
 * bindRow. bindRow sizes the buttons from the width field, loads each image from the web or from
 * assets, and wires each tap to finishWithResult. finishWithResult puts the item's fields and the
 * current scroll row into the result and closes the activity.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChoiceImageActivity extends Activity
{
	private List<String> emojiList = new ArrayList<String>();
	private int []positions = new int[0];
	
	private ListView listView;
	/**
	 * A quarter of the screen width in pixels, set at the end of onCreate and read by bindRow to
	 * size every button.
	 */
	private int width;
	/**
	 * Row index to scroll to on open, taken from the "selection" extra. finishWithResult returns
	 * the first visible row under the same key, so a caller that passes it back reopens at the
	 * same place.
	 */
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mh4_choice_image);
	    
		ImageButton btnReturn = (ImageButton) findViewById(R.id.return_btn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.choiceImageList);
		
		ImageRowAdapter adapter = new ImageRowAdapter(this);
		listView.setAdapter(adapter);
		
		// The "emojiList" extra is required, since its size() is called right below.
		emojiList = getIntent().getStringArrayListExtra("emojiList");
		index = getIntent().getIntExtra("selection", 0);
		
		//计算行数
		int rows = 0;
		// Rounds up so a partial last row is kept: 10 strings give 10 / 4 + 1 = 3 rows, while 8
		// give 2.
		if (emojiList.size() % 4 == 0)
			rows = emojiList.size() / 4;
		else
			rows = emojiList.size() / 4 + 1;
		
		for (int i = 0; i < rows; i++)
		{
			// Slots past the end of the list stay null. With 10 strings the third row gets indexes
			// 8 and 9 plus two null slots, which bindRow hides.
			ImageItem item1 = (i*4 + 0 < emojiList.size()) ? parseEmojiItem(i*4 + 0) : null;
			ImageItem item2 = (i*4 + 1 < emojiList.size()) ? parseEmojiItem(i*4 + 1) : null;
			ImageItem item3 = (i*4 + 2 < emojiList.size()) ? parseEmojiItem(i*4 + 2) : null;
			ImageItem item4 = (i*4 + 3 < emojiList.size()) ? parseEmojiItem(i*4 + 3) : null;
			
			ImageRow row = new ImageRow(item1, item2, item3, item4);
			
			adapter.add(row);
		}
		// The index counts rows, not images, because each adapter item is a row of four.
		listView.setSelection(index);
		
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		width = dm.widthPixels / 4;
	}
	
	/**
	 * Each string must hold six "__"-separated fields in the order path, left, top, width, height,
	 * textColor. For example, "a.png__10__20__30__40__50" yields path "a.png", left 10 and
	 * textColor 50. Fewer fields, or a field that is not a number, throws.
	 */
	private ImageItem parseEmojiItem(int i)
	{
		String []params = emojiList.get(i).split("__");
		ImageItem emojiItem = new ImageItem(params[0], Integer.parseInt(params[1]),
				Integer.parseInt(params[2]), Integer.parseInt(params[3]), 
				Integer.parseInt(params[4]), Integer.parseInt(params[5]));
		return emojiItem;
	}
	
	private RowViewHolder createRowHolder(View view)
	{
		RowViewHolder holder = new RowViewHolder();
		
		holder.firstButton = (ImageButton) view.findViewById(R.id.column1);
		holder.secondButton = (ImageButton) view.findViewById(R.id.column2);
		holder.thirdButton = (ImageButton) view.findViewById(R.id.column3);
		holder.fourthButton = (ImageButton) view.findViewById(R.id.column4);
		
		return holder;
	}
	
	private void bindRow(RowViewHolder holder, final ImageRow row)
	{
		// One params object is shared by all four buttons, so they all get the same height of 5/7
		// of width. A 1080 px screen gives width 270 and height 270*5/7 = 192.
		ViewGroup.LayoutParams params = holder.firstButton.getLayoutParams();
		params.height = width * 5/7;
		holder.firstButton.setLayoutParams(params);
		holder.secondButton.setLayoutParams(params);
		holder.thirdButton.setLayoutParams(params);
		holder.fourthButton.setLayoutParams(params);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inSampleSize = 2;  
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;  
        // A null slot is made INVISIBLE so it keeps its space and a short last row stays aligned.
        // Filled slots are made VISIBLE again because rows are recycled.
        if (row.first != null)
        {
        	holder.firstButton.setVisibility(View.VISIBLE);
        	
        	if(row.first.path.startsWith("http://")) {
        		ImageLoader.getInstance().displayImage(row.first.path, holder.firstButton);
			} else {
				holder.firstButton.setImageBitmap(loadAssetBitmap("emojiS/" + row.first.path));
			}
        }
        else
        	holder.firstButton.setVisibility(View.INVISIBLE);
		
        if (row.second != null)
        {
        	holder.secondButton.setVisibility(View.VISIBLE);
        	if(row.second.path.startsWith("http://")) {
        		ImageLoader.getInstance().displayImage(row.second.path, holder.secondButton);
			} else {
				holder.secondButton.setImageBitmap(loadAssetBitmap("emojiS/" + row.second.path));
			}
        }
        else
        	holder.secondButton.setVisibility(View.INVISIBLE);
        

        if (row.third != null)
        {
        	holder.thirdButton.setVisibility(View.VISIBLE);
        	if(row.third.path.startsWith("http://")) {
        		ImageLoader.getInstance().displayImage(row.third.path, holder.thirdButton);
			} else {
				holder.thirdButton.setImageBitmap(loadAssetBitmap("emojiS/" + row.third.path));
			}
        }
        else
        	holder.thirdButton.setVisibility(View.INVISIBLE);
        
        if (row.fourth != null)
        {
        	holder.fourthButton.setVisibility(View.VISIBLE);
        	if(row.fourth.path.startsWith("http://")) {
        		ImageLoader.getInstance().displayImage(row.fourth.path, holder.fourthButton);
			} else {
				holder.fourthButton.setImageBitmap(loadAssetBitmap("emojiS/" + row.fourth.path));
			}
        }
        else
        	holder.fourthButton.setVisibility(View.INVISIBLE);
        
        // Listeners are replaced on each bind, so a recycled row reports the items of its current
        // row.
        holder.firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(row.first);
			}
		});
        holder.secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(row.second);
			}
		});
        holder.thirdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(row.third);
			}
		});
        holder.fourthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(row.fourth);
			}
		});
	}
	
	/**
	 * Returns null when the asset cannot be opened or read, which leaves the button without an
	 * image.
	 */
	private Bitmap loadAssetBitmap(String assetPath)
	{
		AssetManager am = getResources().getAssets();
		Bitmap bitmap = null;
		
		try
		{
		    InputStream in = am.open(assetPath);
		    bitmap = BitmapFactory.decodeStream(in);
		    in.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * The margin, size and textColor keys carry the item's parsed numbers unchanged, so their
	 * meaning is set by the caller that reads the result.
	 */
	private void finishWithResult(ImageItem img)
	{
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString("imgPath", img.path);
		bundle.putInt("tvMarginLeft", img.left);
		bundle.putInt("tvMarginTop", img.top);
		bundle.putInt("tvWidth", img.width);
		bundle.putInt("tvHeight", img.height);
		bundle.putInt("textColor", img.textColor);
		bundle.putInt("selection", listView.getFirstVisiblePosition());
		
		intent.putExtras(bundle);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private class ImageRow
	{
		public ImageItem first;
		public ImageItem second;
		public ImageItem third;
		public ImageItem fourth;
		
		public ImageRow(ImageItem first, ImageItem second, ImageItem third,
				ImageItem fourth)
		{
			this.first = first;
			this.second = second;
			this.third = third;
			this.fourth = fourth;
		}
	}
	
	/**
	 * Holds one string parsed by parseEmojiItem. Only path is used for display; the other fields
	 * are passed back in the result.
	 */
	private class ImageItem
	{
		public String path;
		public int left;
		public int top;
		public int width;
		public int height;
		public int textColor;
		
		public ImageItem(String path, int left, int top, int width, int height, int textColor)
		{
			this.path = path;
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			this.textColor = textColor;
		}
	}
	
	public static class RowViewHolder
	{
		public ImageButton firstButton;
		public ImageButton secondButton;
		public ImageButton thirdButton;
		public ImageButton fourthButton;
	}
	
	private class ImageRowAdapter extends ArrayAdapter<ImageRow>
	{
		public ImageRowAdapter(Context context) {
			// Resource id 0 is never inflated by the base class, because getView is overridden and
			// inflates the row layout itself.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			RowViewHolder holder;
			// A new row view gets its holder stored as the tag and recycled views reuse it, so
			// findViewById runs once per row view.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(ChoiceImageActivity.this).inflate(R.layout.mh4_choice_image_row, null);
				holder = createRowHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (RowViewHolder)convertView.getTag();
			
            ImageRow row = getItem(position);
            bindRow(holder, row);
			return convertView;
		}
	}
}
