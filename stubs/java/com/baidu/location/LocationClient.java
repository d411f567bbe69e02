/*
 * Stand-in for Baidu's LocationClient (written from the app's calls). Location is a device that is
 * not rebuilt: a started client delivers a fix (on the main thread) only when one has been set
 * with setFix, which only tests call; otherwise it delivers nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation fix;
	private static final List<LocationClient> started = new ArrayList<LocationClient>();

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Context app;

	public LocationClient(Context context) {
		app = context.getApplicationContext();
	}

	/** Test hook: sets (or clears, with null) the device's fix and sends it to started clients. */
	public static synchronized void setFix(BDLocation location) {
		fix = location;
		for (LocationClient c : started) {
			c.deliver();
		}
	}

	/** The fix set by a test, or null. */
	public static synchronized BDLocation getFix() {
		return fix;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored, so a scan span brings no repeats: a fix goes out once at start and on
	 * each setFix, while Baidu's client keeps sending one each span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		synchronized (LocationClient.class) {
			// a client of another application object belongs to a process that has ended
			for (int i = started.size() - 1; i >= 0; i--) {
				if (started.get(i).app != app) started.remove(i);
			}
			if (!started.contains(this)) {
				started.add(this);
			}
		}
		deliver();
	}

	private void deliver() {
		final BDLocation location = getFix();
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
