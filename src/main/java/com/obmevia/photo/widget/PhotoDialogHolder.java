/*
 * Keeps the context, application and a selector value, and creates an AccountDialogs helper from
 * the context and application at construction, exposed through adHelper.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.obmevia.photo.PhotoApplication;

public class PhotoDialogHolder {
	private Context context = null;
	private PhotoApplication app = null;
	public AccountDialogs adHelper = null;
	private AlertDialog alertDialog = null;
	private int flag = 0;
	public PhotoDialogHolder(Context context, PhotoApplication appL, int which) {
		this.context = context;
		this.app = appL;
		this.flag = which;
		this.adHelper = new AccountDialogs(this.context, this.app);
	}
}
