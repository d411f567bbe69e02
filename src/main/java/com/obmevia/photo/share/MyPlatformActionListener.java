package com.obmevia.photo.share;

import android.os.Handler;

/**
 * The share result listener of share.ShareUtils: sharepage.MyPlatformActionListener under this
 * package's name.
 */
public class MyPlatformActionListener extends com.obmevia.photo.sharepage.MyPlatformActionListener {

	public MyPlatformActionListener(Handler handler) {
		super(handler);
	}
}
