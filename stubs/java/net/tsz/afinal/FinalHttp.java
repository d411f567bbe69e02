/*
 * Stand-in for afinal's FinalHttp (written from the app's calls). It makes real HTTP requests
 * with java.net.HttpURLConnection on a background executor and delivers the callbacks on the main
 * looper: onStart, onLoading, then onSuccess (body as a UTF-8 String, or the File for a download)
 * or onFailure(Throwable, status code or 0, message). Headers added with addHeader go with every
 * request. When the system property "photo.server" is set, a URL whose host ends with ".example"
 * is sent to that base URL instead, keeping path and query. No request is retried.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 30 * 1000;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send(url, null, false, null, callBack, null);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params, true, null, callBack, null);
	}

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, null, callBack);
	}

	/** Download to target; the returned handle stops it. isResume is not supported. */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>();
		send(url, null, false, new File(target), callBack, handler);
		return handler;
	}

	/** Percent-encodes what a URL may not hold as it is (non-ASCII, spaces), as Android's client does. */
	static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			if (c > 0x7e || c == ' ') {
				for (byte b : new String(Character.toChars(c)).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			} else {
				sb.appendCodePoint(c);
			}
		}
		return sb.toString();
	}

	/** Replaces scheme, host and port of a ".example" URL with the photo.server base. */
	static String rewrite(String url) {
		String base = System.getProperty("photo.server");
		if (base == null || base.isEmpty() || url == null) {
			return url;
		}
		int s = url.indexOf("://");
		if (s < 0) {
			return url;
		}
		int end = url.length();
		for (char ch : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(ch, s + 3);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		String host = url.substring(s + 3, end);
		host = host.substring(host.lastIndexOf('@') + 1);
		if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		if (!host.toLowerCase().endsWith(".example")) {
			return url;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + url.substring(end);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void send(final String url, final AjaxParams params, final boolean post, final File target,
			final AjaxCallBack callBack, final HttpHandler<File> handler) {
		final Map<String, String> sendHeaders = new LinkedHashMap<String, String>(headers);
		final Handler main = new Handler(Looper.getMainLooper());
		if (callBack != null) {
			callBack.onStart();
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Object result;
				long length;
				try {
					byte[] body = request(url, params, post, sendHeaders);
					length = body.length;
					if (target != null) {
						File parent = target.getParentFile();
						if (parent != null) {
							parent.mkdirs();
						}
						OutputStream out = new FileOutputStream(target);
						try {
							out.write(body);
						} finally {
							out.close();
						}
						result = target;
					} else {
						result = new String(body, "UTF-8");
					}
				} catch (final Throwable t) {
					deliver(main, handler, new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								int code = t instanceof StatusException ? ((StatusException) t).code : 0;
								callBack.onFailure(t, code, t.getMessage());
							}
						}
					});
					return;
				}
				final Object value = result;
				final long total = length;
				deliver(main, handler, new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onLoading(total, total);
							callBack.onSuccess(value);
						}
					}
				});
			}
		};
		if (handler != null) {
			handler.setFuture(POOL.submit(task));
		} else {
			POOL.execute(task);
		}
	}

	private static void deliver(Handler main, final HttpHandler<File> handler, final Runnable r) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (handler == null || !handler.isStop()) {
					r.run();
				}
			}
		});
	}

	private byte[] request(String url, AjaxParams params, boolean post, Map<String, String> sendHeaders)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(rewrite(url))).openConnection(Proxy.NO_PROXY);
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> h : sendHeaders.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				writeBody(conn, params);
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new StatusException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		if (params != null && !params.getFileParams().isEmpty()) {
			String boundary = "----afinal" + Long.toHexString(System.nanoTime());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				for (Map.Entry<String, String> p : params.getUrlParams().entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					out.write(p.getValue().getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> p : params.getFileParams().entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
							+ "\"; filename=\"" + p.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(p.getValue());
					try {
						out.write(readAll(in));
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return;
		}
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.getUrlParams().entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** An HTTP answer with status 300 or above. */
	static class StatusException extends IOException {
		final int code;

		StatusException(int code, String message) {
			super(message == null ? String.valueOf(code) : message);
			this.code = code;
		}
	}
}
