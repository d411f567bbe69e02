/*
 * Tile-style button: a RelativeLayout holding a centered vertical column with an icon above an
 * optional caption, sized from percentages of the screen dimensions stored in Mydata.
 * setButtonData rebuilds the children from data, while reShow updates the existing icon and text,
 * so reShow needs setButtonData to have run first. A click reads the uri from the view's tag and
 * launches a MyIntent carrying the current background color and the caption. Constructors without
 * data arguments leave data null, so these methods need data assigned first.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.SysBackgroundColor;

public class MyButton extends RelativeLayout {

	/**
	 * Raw construction values. itemwidth and itemheight are percentages of the screen size,
	 * converted to pixels only when the layout is built.
	 */
	public class Mydata{
		public int screenwidth = 0;
		public int screenheight = 0;
		public int itemwidth = 0;
		public int itemheight = 0;
		public int icon = 0;
		public String title = "";
		public int bkcolor = 0;
		public int textcolor = 0;
		public String uri = "";

		public Mydata(int screenwidth1, int screenheight1, int bw1, int bh1, int icon1, String title1,
				int bkcolor1, int textcolor1,String uri1) {
			screenwidth = screenwidth1;
			screenheight = screenheight1;
			itemwidth = bw1;
			itemheight = bh1;
			icon = icon1;
			title = title1;
			bkcolor = bkcolor1;
			textcolor = textcolor1;
			uri = uri1;
		}
	}

	public Mydata data = null;
	public ImageView iv = null;
	public LinearLayout ll = null;
	public TextView tv = null;
	/**
	 * The context this button was constructed with.
	 */
	private  Context thecontext = null;
	/**
	 * When true, the caption view is created but never added, so only the icon shows.
	 */
	private boolean isPopup = false;

	public MyButton(Context context) {
		super(context);
		thecontext = context;
	}

	public MyButton(Context context,int screenwidth1, int screenheight1, int bw1, int bh1, int icon1, String title1, int bkcolor1,
					int textcolor1, String uri1) {
		super(context);
		thecontext = context;
		data = new Mydata(screenwidth1, screenheight1, bw1, bh1, icon1, title1, bkcolor1, textcolor1, uri1);
		setButtonData();
	}


	public MyButton(Context context, int screenwidth1, int screenheight1, int bw1, int bh1, int icon1, String title1, int bkcolor1,
			int textcolor1,String uri1,boolean mIspopup) {
		super(context);
		thecontext = context;
		isPopup = mIspopup;
		data = new Mydata(screenwidth1, screenheight1, bw1, bh1, icon1, title1, bkcolor1, textcolor1, uri1);
		setButtonData();
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		thecontext = context;
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		thecontext = context;
	}

	public void setButtonData(){
		int screenwidth = data.screenwidth;
		int screenheight = data.screenheight;
		int itemwidth = data.itemwidth;
		int itemheight = data.itemheight;
		int icon = data.icon;
		String title = data.title;
		int bkcolor = data.bkcolor;
		int textcolor = data.textcolor;
		String uri = data.uri;

		// Removing existing children lets setButtonData run again without stacking duplicate
		// views.
		removeAllViews();
		int iconwidth = (int) (screenwidth*itemwidth*0.66/100);
		// Integer percentage-to-pixel conversion. For example, a screen width of 1080 with
		// itemwidth 20 gives 216 px.
		itemwidth=screenwidth*itemwidth/100;
		itemheight=screenheight*itemheight/100;
		this.setBackgroundColor(bkcolor);
		ll = new LinearLayout(thecontext);
		LayoutParams pl = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		pl.addRule(RelativeLayout.CENTER_IN_PARENT);
		ll.setLayoutParams(pl);
		ll.setOrientation(LinearLayout.VERTICAL);
		this.addView(ll);

		iv = new ImageView(thecontext);
		// A zero width makes the icon wrap its width at the given height, and a zero height does
		// the reverse. If both are zero the second branch wins, and if neither is zero the icon
		// gets the LinearLayout's default params.
		if(itemwidth==0){
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,itemheight);
			p1.gravity = Gravity.CENTER_HORIZONTAL;
			iv.setLayoutParams(p1);
		}
		if(itemheight==0){
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					itemwidth,LayoutParams.WRAP_CONTENT);
			p1.gravity = Gravity.CENTER_HORIZONTAL;
			iv.setLayoutParams(p1);
		}
		iv.setImageResource(icon);
		ll.addView(iv);

		tv = new TextView(thecontext);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		p2.gravity = Gravity.CENTER_HORIZONTAL;
		tv.setLayoutParams(p2);
		// Text size in pixels is one thirtieth of the screen width with integer division; for
		// example, 1080 gives 36 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenwidth/30));
		// A textcolor of 0 keeps the TextView's default color.
		if(textcolor != 0){
			tv.setTextColor(textcolor);
		}
		// title must be non-null, because equals is called on it.
		if(!isPopup && !title.equals("")){
			tv.setText(title);
			ll.addView(tv);
		}

		// The uri is stored as the tag because the click handler reads it from the clicked view.
		setTag(uri);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String theuri = (String)arg0.getTag();
				MyIntent intent = new MyIntent(thecontext,theuri);
				PhotoApplication thisapp = (PhotoApplication) thecontext.getApplicationContext();
				SysBackgroundColor.setCurColor(thisapp);
				intent.putExtra("syscolor", SysBackgroundColor.color);
				// For popup buttons the caption was never set, so the extra carries empty text.
				intent.putExtra("title", tv.getText());
				if(intent.valid)  thecontext.startActivity(intent);
			}
		});
	}

	public void reShow(){

		int screenwidth = data.screenwidth;
		int itemwidth = data.itemwidth;
		int itemheight = data.itemheight;
		int icon = data.icon;
		String title = data.title;
		int bkcolor = data.bkcolor;
		int textcolor = data.textcolor;
		String uri = data.uri;
		// reShow makes the icon square with sides of 66% of the item width. For example, 1080 × 20
		// × 0.66 / 100 = 142.56, which truncates to 142 px.
		int iconwidth = (int) (screenwidth*itemwidth*0.66/100);
		itemwidth=screenwidth*itemwidth/100;
		itemheight=screenwidth*itemheight/100;
		this.setBackgroundColor(bkcolor);

		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				iconwidth,iconwidth);
		p1.gravity = Gravity.CENTER_HORIZONTAL;
		iv.setLayoutParams(p1);
		iv.setImageResource(icon);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenwidth/30));
		if(textcolor != 0){
			tv.setTextColor(textcolor);
		}
		// An empty title keeps whatever text the caption already had.
		if(!title.equals("")){
			tv.setText(title);
		}
		setTag(uri);

	}

	/**
	 * Throws NullPointerException if data was never assigned.
	 */
	public String getUri(){
		return data.uri;
	}

	public interface btnListener {
		void isLogin();
	}
}
