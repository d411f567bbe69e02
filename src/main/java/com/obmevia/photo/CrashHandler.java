/*
 * Holds one process-wide handler. init records the previous default handler and installs this one.
 * On a crash it writes the trace to crash.log in the app's files directory, overwriting any
 * earlier log, and then passes the crash on to the previous handler.
 */
package com.obmevia.photo;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.PrintStream;

/** Writes the stack trace of an uncaught exception to crash.log, then hands it to the previous handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Without this check, a second init would save this handler as its own predecessor, and
		// uncaughtException would then call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintStream out = new PrintStream(new FileOutputStream(mContext.getFileStreamPath("crash.log")));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
		}
		if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
	}
}
