/*
 * Creates a spinner dialog in the constructor, shows it in onStart and dismisses it in onFinish,
 * so the dialog stays up for the whole request; the body conversion comes from JsonCallback.
 */
package com.obmevia.photo.service.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lzy.okgo.request.base.Request;

/**
 * A JsonCallback that shows a progress dialog (with the given message) while the request runs.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
	private ProgressDialog dialog;

	public DialogCallback(Context context) {
		this(context, "请求网络中...");
	}

	public DialogCallback(Context context, String message) {
		// For an Activity that is already finishing, no dialog is made; dialog stays null, so
		// onStart and onFinish do nothing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
	}

	@Override
	public void onStart(Request<T, ? extends Request> request) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onFinish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
