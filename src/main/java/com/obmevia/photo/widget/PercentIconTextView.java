/*
 * Draws a tile that fills its background with a color and centers a vertical column holding an
 * icon and an optional title, sized as percentages of a base width and height. The constructor
 * stores every setting in an ItemInfo and then calls buildLayout. Because buildLayout removes all
 * children first, it can be run again after info changes. Tapping the tile starts a DeepLinkIntent
 * for the stored uri, with "syscolor" and "title" extras, but only when the intent reports
 * handled.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.SysBackgroundColor;

public class PercentIconTextView extends RelativeLayout {
	/**
	 * buildLayout reads every setting from here, not from the constructor arguments.
	 */
	public ItemInfo info = null;
	/**
	 * The context this tile was constructed with.
	 */
	private Context sContext = null;
	public ImageView iconView = null;
	public LinearLayout container = null;
	public TextView titleText = null;
	/**
	 * Only ever false here, so the title is shown whenever it is non-empty.
	 */
	private boolean hideTitle = false;
	public PercentIconTextView(Context context, int baseWidth, int baseHeight, int percentWidth, int percentHeight, int icon, String title,
			int integer, int col, String uri) {
		super(context);
		sContext = context;
		info = new ItemInfo(baseWidth, baseHeight, percentWidth, percentHeight, icon, title, integer, col, uri);
		buildLayout();
	}
	
	public void buildLayout() {
		int baseWidth = this.info.baseWidth;
		int baseHeight = this.info.baseHeight;
		int percentWidth = this.info.percentWidth;
		int percentHeight = this.info.percentHeight;
		int icon = this.info.icon;
		String title = this.info.title;
		int integer = this.info.bgColor;
		int col = this.info.textColor;
		String uri = this.info.uri;
		this.removeAllViews();
		int iconSize = (int) (percentWidth * baseWidth * 0.66 / 100);
		
		// Integer math truncates; for example, 25% of 1080 gives 270, and a percentage of 0 gives
		// 0.
		int calculatedWidth = percentWidth * baseWidth / 100;
		int calculatedHeight = percentHeight * baseHeight / 100;
		this.setBackgroundColor(integer);
		container = new LinearLayout(sContext);
		RelativeLayout.LayoutParams paramsRootView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsRootView.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(paramsRootView);
		container.setOrientation(LinearLayout.VERTICAL);
		this.addView(container);

		iconView = new ImageView(sContext);
		// A zero computed width fixes the icon height and lets the width wrap. A zero height does
		// the reverse. If both are zero, the second branch wins; if neither is zero, no params are
		// set here.
		if (calculatedWidth == 0) {
			LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, calculatedHeight);
			paramsIcon.gravity = Gravity.CENTER_HORIZONTAL;
			iconView.setLayoutParams(paramsIcon);
		}
		if (calculatedHeight == 0) {
			LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(calculatedWidth, LayoutParams.WRAP_CONTENT);
			paramsIcon.gravity = Gravity.CENTER_HORIZONTAL;
			iconView.setLayoutParams(paramsIcon);
		}
		iconView.setImageResource(icon);
		container.addView(iconView);

		titleText = new TextView(sContext);
		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTitle.gravity = Gravity.CENTER_HORIZONTAL;
		titleText.setLayoutParams(paramsTitle);
		// The text size is in pixels, one thirtieth of the base width in integer math; for
		// example, a base width of 1080 gives 36 px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseWidth / 30);
		// A color of 0 leaves the default text color in place.
		if (col != 0) {
			titleText.setTextColor(col);
		}
		
		// title must not be null, since equals is called on it.
		if (!this.hideTitle && !title.equals("")) {
			titleText.setText(title);
			container.addView(titleText);
		}

		this.setTag(uri);
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String targetUri = (String) v.getTag();
				DeepLinkIntent intent = new DeepLinkIntent(sContext, targetUri);
				SysBackgroundColor.setCurColor((PhotoApplication) (sContext.getApplicationContext()));
				intent.putExtra("syscolor", SysBackgroundColor.color);
				// If the title was never set, the text view is empty, so this extra is empty too.
				intent.putExtra("title", titleText.getText());
				if (intent.handled) {
					sContext.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Plain holder for the tile settings; the constructor overwrites every default.
	 */
	public class ItemInfo {
		public int baseWidth = 0;
		public int baseHeight = 0;
		public int percentWidth = 50;
		public int percentHeight = 50;
		public int icon = 0;
		public String title = "";
		public int bgColor = 0;
		public int textColor = 0;
		public String uri = "";
		public ItemInfo(int baseWidth, int baseHeight, int percentWidth, int percentHeight, int icon, String title, int integer, int col, String uri) {
			this.baseWidth = baseWidth;
			this.baseHeight = baseHeight;
			this.percentWidth = percentWidth;
			this.percentHeight = percentHeight;
			this.icon = icon;
			this.title = title;
			this.bgColor = integer;
			this.textColor = col;
			this.uri = uri;
		}
	}
	
	public String getUri() {
		return this.info.uri;
	}
}
