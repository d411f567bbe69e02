/*
 * Stand-in for the old Alipay AliPay (written from the app's calls). Billing is not rebuilt: pay
 * answers that the user cancelled (resultStatus 6001).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={};result={}";
	}
}
