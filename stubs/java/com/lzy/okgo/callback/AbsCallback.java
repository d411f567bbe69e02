/*
 * Stand-in for OkGo 3.x's AbsCallback (written from the app's calls). For each request: onStart
 * (main thread), convertResponse (background thread), then onSuccess or onError, then onFinish
 * (main thread). Subclasses give convertResponse and onSuccess.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

	public void onStart(Request<T, ? extends Request> request) {
	}

	public abstract void onSuccess(Response<T> response);

	public void onError(Response<T> response) {
		if (response.getException() != null) {
			response.getException().printStackTrace();
		}
	}

	public void onFinish() {
	}

	public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
