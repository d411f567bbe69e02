/*
 * Stand-in for OkGo 3.x's GetRequest (written from the app's calls): a GET with the parameters
 * added to the query.
 */
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends com.lzy.okgo.request.base.Request<T, GetRequest<T>> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected okhttp3.Request.Builder generateRequest(String url) {
		HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, List<String>> p : urlParams.entrySet()) {
			for (String v : p.getValue()) {
				u.addQueryParameter(p.getKey(), v);
			}
		}
		return new okhttp3.Request.Builder().url(u.build()).get();
	}
}
