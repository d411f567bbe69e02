/*
 * Stand-in for OkGo 3.x's HttpLoggingInterceptor (written from the app's calls): an OkHttp
 * interceptor that logs each request and answer with android.util.Log under the given tag; BASIC
 * logs the lines, HEADERS adds the headers, BODY adds up to 64 KB of the answer body. The colour
 * level is not used.
 */
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
	public enum Level {
		NONE, BASIC, HEADERS, BODY
	}

	private final String tag;
	private volatile Level printLevel = Level.NONE;

	public HttpLoggingInterceptor(String tag) {
		this.tag = tag;
	}

	public void setPrintLevel(Level level) {
		printLevel = level;
	}

	/**
	 * OkGo's interceptor writes its log through java.util.logging at this level; this stub ignores
	 * it and always logs with android.util.Log.i.
	 */
	public void setColorLevel(java.util.logging.Level level) {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		okhttp3.Request request = chain.request();
		Level level = printLevel;
		if (level == Level.NONE) {
			return chain.proceed(request);
		}
		Log.i(tag, "--> " + request.method() + " " + request.url());
		if (level != Level.BASIC) {
			Log.i(tag, request.headers().toString());
		}
		Response response = chain.proceed(request);
		Log.i(tag, "<-- " + response.code() + " " + response.message() + " " + response.request().url());
		if (level != Level.BASIC) {
			Log.i(tag, response.headers().toString());
		}
		if (level == Level.BODY && response.body() != null) {
			Log.i(tag, response.peekBody(64 * 1024).string());
		}
		return response;
	}
}
