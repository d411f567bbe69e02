/*
 * Shows a full-screen popup whose title and two buttons take their HTML-formatted text from a
 * PopupContent. Tapping a button sends the handler passed to the constructor a message with what 1
 * or 2 and the matching button URI as obj; the popup itself stays open. The content view is built
 * once in initView, and each show call rebinds the texts and click listeners before displaying it.
 */
package com.obmevia.photo.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;

public class ButtonPopup extends PopupWindow {

	private Context context;
	private Handler mHandler;

	public ButtonPopup(Context ct, Handler mhandler) {
		context = ct;
		mHandler = mhandler;
		initView();
	}

	public void initView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.moments_popup_window, null);
		this.setFocusable(true);
		this.setTouchable(true);
		// Focusable with outside touch allowed, so a touch outside the popup or the back key
		// dismisses it.
		this.setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.popuStyle);
		this.setContentView(contentView);
	}

	public void show(View anchor, final PopupContent content) {
		View contentView = this.getContentView();
		TextView title = (TextView) contentView.findViewById(R.id.title);
		TextView button1 = (TextView) contentView.findViewById(R.id.button1);
		TextView button2 = (TextView) contentView.findViewById(R.id.button2);
		title.setText(Html.fromHtml(content.getWelcome()));
		button1.setText(Html.fromHtml(content.getButton1Text()));
		button2.setText(Html.fromHtml(content.getButton2Text()));

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// obtainMessage sets mHandler as the target, so sendToTarget delivers to it;
				// mHandler must be non-null by the time a button is tapped.
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = content.getButton1Uri();
				msg.sendToTarget();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = content.getButton2Uri();
				msg.sendToTarget();
			}
		});

		// With MATCH_PARENT width and height, placing it at 0,0 with no gravity makes it cover the
		// anchor's window.
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		this.update();
	}
}
