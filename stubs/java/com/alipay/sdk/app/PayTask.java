/*
 * Stand-in for Alipay's PayTask (written from the app's calls). Billing is not rebuilt: pay
 * answers that the user cancelled (resultStatus 6001), in the "resultStatus={..};memo={..};
 * result={..}" form the app parses. Only a test may set another answer, with setNextResult, for
 * the next pay call.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	static final String CANCELLED = "resultStatus={6001};memo={};result={}";
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** Test hook: the answer of the next pay call. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			String r = nextResult != null ? nextResult : CANCELLED;
			nextResult = null;
			return r;
		}
	}
}
