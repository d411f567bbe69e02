/*
 * Stand-in for afinal's AjaxCallBack (written from the app's calls). FinalHttp calls these on the
 * main thread: onStart before the request, onLoading once the body is read, then onSuccess with
 * the body (a UTF-8 String, or the File for a download) or onFailure. All methods do nothing
 * unless overridden.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
