/*
 * Shows a block of text clipped to a line limit, with a toggle label below it that switches
 * between a shortened and a full version. setText stores both versions, shows the shortened one,
 * and adds a WebLinkSpan over each non-telephone URL span; onClick uses state to swap the text,
 * the line limit and the label, then asks for a new layout. onMeasure measures the content first
 * and stores its line count in lines, which onLayout reads again. The toggle is measured, counted
 * in the height and placed only while that count exceeds maxLines.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.WebLinkSpan;

public class CollapsibleTextView2 extends LinearLayout implements android.view.View.OnClickListener {

	/**
	 * The button.
	 */
	private TextView moreView;
	/**
	 * The text content.
	 */
	private TextView contentView;
	/**
	 * First 200 characters of the text, or the whole text when it is 200 characters or shorter;
	 * shown while collapsed.
	 */
	private CharSequence collapsedText;
	private CharSequence fullText;
	private int maxLines = 3;
	/**
	 * Line count saved by onMeasure so onLayout can make the same choice about showing the toggle;
	 * it is 0 until the first measure pass.
	 */
	private int lines;
	/**
	 * 1 = expanded state; 2 = collapsed state
	 */
	private int state;
	/**
	 * Kept so replaceUrlSpans can build WebLinkSpan instances.
	 */
	private Context mContext;

	public CollapsibleTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the inflated children are added straight into this LinearLayout,
		// so the findViewById calls below find them.
		inflater.inflate(R.layout.layout_collapsible, this, true);
		contentView = (TextView) findViewById(R.id.content);
		contentView.setMaxLines(maxLines);
		moreView = (TextView) findViewById(R.id.more);
		moreView.setOnClickListener(this);
	}

	public CollapsibleTextView2(Context context) {
		this(context, null);
	}

	public CollapsibleTextView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Adds only the left and top margins; the caller passes width and height. For example, left
	 * 10, leftMargin 4 and width 100 place the child from 14 to 114.
	 */
	private void layoutChild(View child, int left, int top, int width, int height) {
		MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
		left = left + layoutParams.leftMargin;
		top = top + layoutParams.topMargin;
		int right = left + width;
		int bottom = top + height;
		child.layout(left, top, right, bottom);
	}

	@Override
	public void onClick(View v) {
		// State is 0 until setText runs, so a click before then falls to default and changes
		// nothing.
		switch (state) {
		case 1:
			state = 2;
			contentView.setMaxLines(maxLines);
			moreView.setText("展示更多");
			contentView.setText(collapsedText);
			break;
		case 2:
			state = 1;
			contentView.setMaxLines(Integer.MAX_VALUE);
			moreView.setText("收起");
			contentView.setText(fullText);
			break;
		default:
			break;
		}
		// Needed because the line count and total height change with the text; onMeasure and
		// onLayout then recompute whether the toggle shows.
		requestLayout();
	}

	/**
	 * Measured height plus top and bottom margins, the same value getOuterHeightWithMargins
	 * returns.
	 */
	private int getOuterHeight(View child) {
		MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
		int height = child.getMeasuredHeight() + params.topMargin;
		height += params.bottomMargin;
		return height;
	}

	private int getOuterHeightWithMargins(View child) {
		MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
		return child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
	}

	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		// Content is measured first, with no space used, so its line count is known before
		// deciding whether the toggle needs room.
		measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
		lines = contentView.getLineCount();
		int contentH = getOuterHeightWithMargins(contentView);
		int btnH = 0;
		if (lines > maxLines) {
			// heightUsed is contentH, so the toggle is measured in the space left below the
			// content.
			measureChildWithMargins(moreView, widthMeasureSpec, 0, heightMeasureSpec, contentH);
			btnH = getOuterHeightWithMargins(moreView);
		}
		// Example: content 60 including margins, toggle 20, padding 8 and 8 gives 96. The width is
		// the spec size whatever the spec mode.
		int H = contentH + btnH + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(widthSize, H);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int currentTop = getPaddingTop();
		if (lines > maxLines) {
			// With the toggle shown the content is placed 8 px shorter than measured, but
			// currentTop still advances by the full measured height plus margins.
			layoutChild(contentView, left, currentTop, contentView.getMeasuredWidth(), contentView.getMeasuredHeight() - 8);
		} else {
			layoutChild(contentView, left, currentTop, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
		}
		currentTop += getOuterHeight(contentView);
		Log.v("CollapsibleTextView2", "currentTop:" + currentTop);
		if (lines > maxLines) {
			layoutChild(moreView, left, currentTop, moreView.getMeasuredWidth(), moreView.getMeasuredHeight());
		}
	}

	public void setText(String text) {
		state = 2;
		this.fullText = text;
		// The cut is by character count, not by line count: a 250-character text shows characters
		// 0 to 199 until expanded.
		if (text.length() > 200) {
			this.collapsedText = text.subSequence(0, 200);
		} else {
			this.collapsedText = fullText;
		}
		contentView.setText(collapsedText);
		replaceUrlSpans();
		// Puts the collapsed line limit back in case the view was left expanded by an earlier
		// click.
		contentView.setMaxLines(maxLines);
	}

	public void setText(CharSequence text) {
		state = 2;
		this.fullText = text;
		if (text.length() > 200) {
			this.collapsedText = text.subSequence(0, 200);
		} else {
			this.collapsedText = fullText;
		}
		contentView.setText(collapsedText);
		replaceUrlSpans();
		contentView.setMaxLines(maxLines);
	}

	/**
	 * Changes only the label text; state and the displayed text stay as they are.
	 */
	public void resetExpandLabel() {
		moreView.setText("展示更多");
	}

	/**
	 * Returns what is displayed now, collapsed or full and possibly with added spans, not the
	 * stored fullText.
	 */
	public CharSequence getText() {
		return contentView.getText();
	}

	/**
	 * Only stores the value: onMeasure and onLayout compare against it at once, but the TextView
	 * limit changes on the next setText or collapse.
	 */
	public void setMaxLines(int l) {
		maxLines = l;
	}
	
	/**
	 * Works only when the displayed text is Spannable. Each URLSpan whose URL lacks "tel:" gets a
	 * WebLinkSpan over the same range in a copy, and the original spans stay in that copy.
	 */
	private void replaceUrlSpans() {  
      CharSequence text = contentView.getText(); 
      if (text instanceof Spannable) {
          final int end = text.length();
          Spannable sp = (Spannable)contentView.getText();  
          URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);  
          SpannableStringBuilder ssb = new SpannableStringBuilder(text);
          for (URLSpan span : spans) { 
    	      String url = span.getURL();
    	      if (url.indexOf("tel:") < 0) {
    	    	  WebLinkSpan l = new WebLinkSpan(mContext, span.getURL());
	              int start = sp.getSpanStart(span);
	              int end2 = sp.getSpanEnd(span);
	              // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end join the span.
	              ssb.setSpan(l, start, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    	      }
          }
          contentView.setText(ssb);
      }
  }
}
