/*
 * Shows a full-screen popup that lets the user add or remove a blacklist entry, and reports the
 * choice to the Handler given at construction. The two builder methods each inflate the same
 * layout, give it a cancel button that only dismisses and an action button that posts a message
 * before dismissing, and then set up the window. The constructor sets no content view, so one of
 * the builders has to be called before the popup is shown.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;

public class ConversationPopupWindow extends PopupWindow {
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * The Handler receives what 1 for adding and what 2 for removing.
	 */
	public ConversationPopupWindow(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	//加入黑名单
	public void addBlackListWindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_conversation, null);

		// 取消按钮
		TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		TextView blackListButton = (TextView) view.findViewById(R.id.btn_blacklist);
		blackListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// sendToTarget only queues the message, so the Handler runs after dismiss has
				// already closed the popup.
				mHandler.obtainMessage(1).sendToTarget();
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The window is focusable, touchable and touchable outside its content, and it gets the
		// background drawable set below.
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);
	}
	
	//移除黑名单
	public void removeBlackListWindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_conversation, null);

		// The removal variant reuses the add layout but hides the description and its divider.
		TextView description = (TextView) view.findViewById(R.id.description);
		description.setVisibility(View.GONE);
		View line1 = view.findViewById(R.id.line1);
		line1.setVisibility(View.GONE);
		// 取消按钮
		TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		TextView blackListButton = (TextView) view.findViewById(R.id.btn_blacklist);
		// The button gets a new label, and its click posts what 2 instead of 1.
		blackListButton.setText("移除黑名单");
		blackListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.obtainMessage(2).sendToTarget();
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);
	}
	
}
