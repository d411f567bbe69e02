/*
 * A centered text view showing a price with a currency sign on an unselected-style background. It
 * keeps the price and an id in public fields.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.obmevia.photo.R;

public class PriceText extends TextView{
	public int 	 price;
	public int   id;
    public PriceText(Context context, int pid, int p){
    	super(context);
    	price = p;
    	id = pid;
    	setText("￥"+p);
    	setGravity(Gravity.CENTER);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.type_un_select));
    }

	/**
	 * These constructors leave price and id at 0 and set no text.
	 */
	public PriceText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PriceText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
