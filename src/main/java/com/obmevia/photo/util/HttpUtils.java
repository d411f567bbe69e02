/*
 * Builds a fresh Apache HttpClient on each call, with fixed timeouts, http and https schemes, and
 * a route planner that can send some hosts to another server. The caller owns the client and must
 * shut down its connection manager when done, as the upload helpers here do. The connection
 * manager is thread-safe, so one client may serve several threads.
 */
package com.obmevia.photo.util;

import android.content.Context;

import java.net.URI;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * The app's Apache HttpClient: https trusts the app's keystore (SSLCustomSocketFactory), and a
 * request to a host ending in ".example" goes to the server named by the system property
 * "photo.server" when it is set (path and query kept).
 */
public class HttpUtils {

	public static HttpClient getCustomClient(Context context) {
		HttpParams params = new BasicHttpParams();
		// 20 s to connect and 30 s between reads; a stalled request fails with an exception once
		// these pass.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory ssl = SSLCustomSocketFactory.getSocketFactory(context);
		// When SSLCustomSocketFactory yields null, https falls back to the library's default
		// factory.
		registry.register(new Scheme("https", ssl != null ? ssl : SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params) {
			@Override
			protected HttpRoutePlanner createHttpRoutePlanner() {
				return new DefaultHttpRoutePlanner(getConnectionManager().getSchemeRegistry()) {
					@Override
					public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
							throws HttpException {
						// The property is read on every request, so setting or clearing it takes
						// effect without building a new client.
						String server = System.getProperty("photo.server");
						if (server != null && target != null && target.getHostName().endsWith(".example")) {
							URI base = URI.create(server);
							// Only the connection target changes; the request keeps its own path
							// and query. A port of -1, which is what the property gives when it
							// names no port, means the scheme's default port.
							return new HttpRoute(new HttpHost(base.getHost(), base.getPort(), base.getScheme()));
						}
						// Any other host, or an unset property, takes the normal route.
						return super.determineRoute(target, request, context);
					}
				};
			}
		};
	}
}
