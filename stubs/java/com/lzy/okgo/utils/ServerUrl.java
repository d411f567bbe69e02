/*
 * Part of the OkGo stand-in (no counterpart in OkGo): when the system property "photo.server"
 * holds a base URL, a URL whose host ends with ".example" is sent there instead, keeping path and
 * query.
 */
package com.lzy.okgo.utils;

public final class ServerUrl {
	private ServerUrl() {
	}

	public static String rewrite(String url) {
		String base = System.getProperty("photo.server");
		okhttp3.HttpUrl u = url == null ? null : okhttp3.HttpUrl.parse(url);
		if (base == null || base.isEmpty() || u == null || !u.host().endsWith(".example")) {
			return url;
		}
		okhttp3.HttpUrl b = okhttp3.HttpUrl.parse(base);
		return b == null ? url : u.newBuilder().scheme(b.scheme()).host(b.host()).port(b.port()).build().toString();
	}
}
