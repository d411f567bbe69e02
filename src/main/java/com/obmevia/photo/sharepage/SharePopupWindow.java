package com.obmevia.photo.sharepage;

import android.content.Context;

/**
 * The share panel of the older task screens: SharePopup under its earlier name.
 */
public class SharePopupWindow extends SharePopup {

	public SharePopupWindow(Context context) {
		super(context);
	}
}
