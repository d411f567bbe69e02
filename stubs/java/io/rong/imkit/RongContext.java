/*
 * Stand-in for RongCloud's RongContext (written from the app's calls): the application context
 * that RongIM.init was given (null before init).
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
	private static RongContext instance;

	RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		instance = new RongContext(context.getApplicationContext());
	}

	public static RongContext getInstance() {
		return instance;
	}
}
