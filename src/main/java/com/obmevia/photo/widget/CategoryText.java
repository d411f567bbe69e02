/*
 * A centered TextView that shows a Category's caption and keeps the caption and category id in
 * public fields, so code holding the view can tell which category it stands for. It starts with
 * the unselected background drawable.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.Category;

public class CategoryText extends TextView {
    public String txt;
    public int id;

    public CategoryText(Context context, Category ci) {
        super(context);
        txt=ci.getCaption();
        id=ci.getCaid();
        setText(txt);
        setGravity(Gravity.CENTER);
        Drawable draw=getResources().getDrawable(R.drawable.type_un_select);
        setBackgroundDrawable(draw);
    }

    /**
     * The XML constructors receive no Category, so txt stays null and id stays 0.
     */
    public CategoryText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
