/*
 * Binds DialogCallback's type argument to String, so JsonCallback resolves String and returns the
 * raw body. Only an Activity is accepted as the context.
 */
package com.obmevia.photo.service.callback;

import android.app.Activity;

/**
 * A callback that hands over the body as a String and shows a progress dialog (with the given
 * message) while the request runs: a DialogCallback of String.
 */
public abstract class StringDialogCallback extends DialogCallback<String> {

	public StringDialogCallback(Activity activity) {
		super(activity);
	}

	public StringDialogCallback(Activity activity, String message) {
		super(activity, message);
	}
}
