/*
 * Stand-in for OkGo 3.x's OkGo (written from the app's calls), on real OkHttp 3.12: the global
 * client, retry count and main-thread handler, get/post request builders, and cancelling by tag.
 * Without setOkHttpClient a plain OkHttpClient is used.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
	private static final OkGo INSTANCE = new OkGo();

	private OkHttpClient okHttpClient = new OkHttpClient();
	/**
	 * Starts at 0, where the library's default retry count is 3.
	 */
	private int retryCount;
	private final Handler delivery = new Handler(Looper.getMainLooper());

	public static OkGo getInstance() {
		return INSTANCE;
	}

	public static <T> GetRequest<T> get(String url) {
		return new GetRequest<T>(url);
	}

	public static <T> PostRequest<T> post(String url) {
		return new PostRequest<T>(url);
	}

	/**
	 * Nothing is stored, so skipping init changes nothing here, while the library needs it before
	 * requests.
	 */
	public OkGo init(Application app) {
		return this;
	}

	public Handler getDelivery() {
		return delivery;
	}

	public OkGo setOkHttpClient(OkHttpClient client) {
		okHttpClient = client;
		return this;
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	public OkGo setRetryCount(int retryCount) {
		this.retryCount = retryCount;
		return this;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/** The client's CookieJarImpl, or null when the client was given none. */
	public CookieJarImpl getCookieJar() {
		return okHttpClient.cookieJar() instanceof CookieJarImpl ? (CookieJarImpl) okHttpClient.cookieJar() : null;
	}

	public void cancelTag(Object tag) {
		if (tag == null) {
			return;
		}
		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	public void cancelAll() {
		okHttpClient.dispatcher().cancelAll();
	}
}
