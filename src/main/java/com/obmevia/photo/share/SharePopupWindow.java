package com.obmevia.photo.share;

import android.content.Context;

import com.obmevia.photo.sharepage.SharePopup;

/**
 * The share panel of share.ShareUtils: sharepage.SharePopup with the share texts given as inf and
 * the panel built by showShareWindow.
 */
public class SharePopupWindow extends SharePopup {

	public SharePopupWindow(Context context) {
		super(context);
	}

	public void setInf(String[] inf) {
		setShareContent(inf);
	}

	public void showShareWindow() {
		initViews();
	}
}
