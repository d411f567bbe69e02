package com.obmevia.photo.service.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;

/**
 * A StringCallback that shows a progress dialog (with the given message) while the request runs.
 */
public abstract class StringDialogCallback extends StringCallback {
	private ProgressDialog dialog;

	public StringDialogCallback(Activity activity) {
		this(activity, "请求网络中...");
	}

	public StringDialogCallback(Activity activity, String message) {
		dialog = new ProgressDialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
	}

	@Override
	public void onStart(Request<String, ? extends Request> request) {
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
