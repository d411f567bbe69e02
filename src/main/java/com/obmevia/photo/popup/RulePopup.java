/*
 * Shows a full-screen rule popup with a title, a close icon and a scrollable body, all filled from
 * a PopupContent's welcome and first button text. The four show methods share the same binding
 * steps and differ only in placement and in which character range of the body gets the
 * text_size_h5 size. A tap on the close icon or on alpha_panel calls close, which sends message 1
 * to the optional handler and then dismisses.
 */
package com.obmevia.photo.popup;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;

public class RulePopup extends PopupWindow {

	private Context context;
	private Handler mHandler;

	public RulePopup(Context ct, Handler mhandler) {
		context = ct;
		mHandler = mhandler;
		initView();
	}

	/**
	 * Without a handler mHandler stays null, so close only dismisses.
	 */
	public RulePopup(Context ct) {
		context = ct;
		initView();
	}

	/**
	 * Must run before any show method, since each one reads its views from getContentView; both
	 * constructors call it.
	 */
	public void initView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.rule_pop_window2, null);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setContentView(contentView);
	}

	public void showPlain(View anchor, final PopupContent content) {
		View contentView = this.getContentView();
		TextView title = (TextView) contentView.findViewById(R.id.rule_pop_title);
		ImageView close = (ImageView) contentView.findViewById(R.id.rule_pop_close);
		TextView button1 = (TextView) contentView
				.findViewById(R.id.rule_pop_content);
		LinearLayout panel = (LinearLayout) contentView
				.findViewById(R.id.alpha_panel);
		// alpha_panel takes taps and closes the popup, in addition to the close icon.
		panel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		title.setText(Html.fromHtml(content.getWelcome()));
		button1.setText(Html.fromHtml(content.getButton1Text()));
		// Lets a body longer than its TextView scroll by touch.
		button1.setMovementMethod(new ScrollingMovementMethod());
		
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		this.update();
	}

	
	
	public void showCentered(View anchor, final PopupContent content) {
		View contentView = this.getContentView();
		TextView title = (TextView) contentView.findViewById(R.id.rule_pop_title);
		ImageView close = (ImageView) contentView.findViewById(R.id.rule_pop_close);
		TextView button1 = (TextView) contentView
				.findViewById(R.id.rule_pop_content);
		LinearLayout panel = (LinearLayout) contentView
				.findViewById(R.id.alpha_panel);
		panel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		title.setText(Html.fromHtml(content.getWelcome()));
		// Html.fromHtml yields a Spanned, so wrapping it in a SpannableString keeps the HTML
		// styling while allowing one more span.
		Spannable span = new SpannableString(Html.fromHtml(content.getButton1Text())); 
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_h5);
        // Sizes characters 175 up to 216 only, so the converted body must be at least 216
        // characters long or setSpan throws IndexOutOfBoundsException; with 250 characters, 41
        // characters get the new size.
        span.setSpan(new AbsoluteSizeSpan(textSize), 175, 216, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button1.setText(span);
		button1.setMovementMethod(new ScrollingMovementMethod());
		
		// Only this variant centers the popup; the others place it at 0,0 with no gravity.
		this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		this.update();
	}
	
	public void showHighlightedTail(View anchor, final PopupContent content) {
		View contentView = this.getContentView();
		TextView title = (TextView) contentView.findViewById(R.id.rule_pop_title);
		ImageView close = (ImageView) contentView.findViewById(R.id.rule_pop_close);
		TextView button1 = (TextView) contentView
				.findViewById(R.id.rule_pop_content);
		LinearLayout panel = (LinearLayout) contentView
				.findViewById(R.id.alpha_panel);
		panel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		title.setText(Html.fromHtml(content.getWelcome()));
		Spannable span = new SpannableString(Html.fromHtml(content.getButton1Text())); 
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_h5);
        // Sizes everything from index 184 to the end: a 200-character body gets its last 16
        // characters resized, and a body shorter than 184 makes setSpan throw.
        span.setSpan(new AbsoluteSizeSpan(textSize), 184, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button1.setText(span);
		button1.setMovementMethod(new ScrollingMovementMethod());
		
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		this.update();
	}
	
	public void showHighlighted(View anchor, final PopupContent content) {
		View contentView = this.getContentView();
		TextView title = (TextView) contentView.findViewById(R.id.rule_pop_title);
		ImageView close = (ImageView) contentView.findViewById(R.id.rule_pop_close);
		TextView button1 = (TextView) contentView
				.findViewById(R.id.rule_pop_content);
		LinearLayout panel = (LinearLayout) contentView
				.findViewById(R.id.alpha_panel);
		panel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		title.setText(Html.fromHtml(content.getWelcome()));
		Spannable span = new SpannableString(Html.fromHtml(content.getButton1Text())); 
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_h5);
        // Same scheme starting at index 139: a 200-character body gets its last 61 characters
        // resized, and one shorter than 139 makes setSpan throw.
        span.setSpan(new AbsoluteSizeSpan(textSize), 139, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button1.setText(span);
		button1.setMovementMethod(new ScrollingMovementMethod());
		
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		this.update();
	}

	public void close() {
		// Message 1 goes out before dismiss, and only when a handler was given to the constructor.
		if(null != mHandler){
			mHandler.sendEmptyMessage(1);
		}
		this.dismiss();
	}
}
