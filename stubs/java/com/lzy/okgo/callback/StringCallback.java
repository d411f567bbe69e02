/*
 * Stand-in for OkGo 3.x's StringCallback (written from the app's calls): the body as a String.
 */
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {

	@Override
	public String convertResponse(okhttp3.Response response) throws Throwable {
		okhttp3.ResponseBody body = response.body();
		String s = body == null ? null : body.string();
		response.close();
		return s;
	}
}
