/*
 * Stand-in for OkGo 3.x's Response (written from the app's calls): the converted body or the
 * failure of one request, with the raw OkHttp status.
 */
package com.lzy.okgo.model;

public final class Response<T> {
	private T body;
	private Throwable throwable;
	private okhttp3.Response rawResponse;

	public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
		Response<T> r = new Response<T>();
		r.body = body;
		r.rawResponse = rawResponse;
		return r;
	}

	public static <T> Response<T> error(okhttp3.Response rawResponse, Throwable throwable) {
		Response<T> r = new Response<T>();
		r.rawResponse = rawResponse;
		r.throwable = throwable;
		return r;
	}

	public T body() {
		return body;
	}

	public int code() {
		return rawResponse == null ? -1 : rawResponse.code();
	}

	public String message() {
		return rawResponse == null ? null : rawResponse.message();
	}

	public boolean isSuccessful() {
		return throwable == null;
	}

	public Throwable getException() {
		return throwable;
	}
}
