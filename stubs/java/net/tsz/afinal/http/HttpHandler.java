/*
 * Stand-in for afinal's HttpHandler (written from the app's calls): the handle FinalHttp returns
 * for a download. stop() cancels it; no callback follows a stop.
 */
package net.tsz.afinal.http;

import java.util.concurrent.Future;

public class HttpHandler<T> {
	private volatile boolean stopped;
	private volatile Future<?> future;

	public void setFuture(Future<?> f) {
		future = f;
	}

	public boolean isStop() {
		return stopped;
	}

	public void stop() {
		stopped = true;
		Future<?> f = future;
		if (f != null) {
			f.cancel(true);
		}
	}
}
