/*
 * Stand-in for OkGo 3.x's base Request (written from the app's calls): url, tag and parameters;
 * execute runs the call asynchronously on the OkGo client (retrying failed connections
 * OkGo.getRetryCount() times) and delivers the callback on the main thread. A status of 404 or
 * 500 and above is an error. A cancelled call delivers nothing. The "photo.server" setting
 * applies (see com.lzy.okgo.utils.ServerUrl).
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.ServerUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
	protected final String url;
	protected Object tag;
	protected final Map<String, List<String>> urlParams = new LinkedHashMap<String, List<String>>();
	protected final Map<String, List<File>> fileParams = new LinkedHashMap<String, List<File>>();

	public Request(String url) {
		this.url = url;
	}

	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	public R params(String key, String value, boolean... isReplace) {
		if (key != null && value != null) {
			if (isReplace.length == 0 || isReplace[0] || !urlParams.containsKey(key)) {
				urlParams.put(key, new ArrayList<String>());
			}
			urlParams.get(key).add(value);
		}
		return (R) this;
	}

	public R params(String key, int value, boolean... isReplace) {
		return params(key, String.valueOf(value), isReplace);
	}

	public R params(String key, float value, boolean... isReplace) {
		return params(key, String.valueOf(value), isReplace);
	}

	public R params(String key, File file) {
		if (key != null && file != null) {
			// A second file under the same key replaces the first one here, whereas OkGo adds it
			// to that key's list and uploads both.
			fileParams.put(key, new ArrayList<File>());
			fileParams.get(key).add(file);
		}
		return (R) this;
	}

	protected abstract okhttp3.Request.Builder generateRequest(String url);

	public void execute(final AbsCallback<T> callback) {
		final OkGo okGo = OkGo.getInstance();
		okGo.getDelivery().post(new Runnable() {
			@Override
			public void run() {
				callback.onStart(Request.this);
			}
		});
		final okhttp3.Request request = generateRequest(ServerUrl.rewrite(url)).tag(tag).build();
		okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
			int retried;

			@Override
			public void onFailure(Call call, IOException e) {
				if (call.isCanceled()) {
					return;
				}
				// Any IOException is retried in this stub, whereas OkGo's own call policy retries
				// only after a SocketTimeoutException.
				if (retried < okGo.getRetryCount()) {
					retried++;
					okGo.getOkHttpClient().newCall(request).enqueue(this);
					return;
				}
				deliver(callback, Response.<T>error(null, e));
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) {
				int code = response.code();
				if (code == 404 || code >= 500) {
					response.close();
					deliver(callback, Response.<T>error(response, new IOException("HTTP " + code)));
					return;
				}
				try {
					T body = callback.convertResponse(response);
					deliver(callback, Response.success(body, response));
				} catch (Throwable t) {
					deliver(callback, Response.<T>error(response, t));
				}
			}
		});
	}

	private static <T> void deliver(final AbsCallback<T> callback, final Response<T> response) {
		OkGo.getInstance().getDelivery().post(new Runnable() {
			@Override
			public void run() {
				if (response.isSuccessful()) {
					callback.onSuccess(response);
				} else {
					callback.onError(response);
				}
				callback.onFinish();
			}
		});
	}
}
