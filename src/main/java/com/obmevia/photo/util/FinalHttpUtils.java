package com.obmevia.photo.util;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;

import net.tsz.afinal.FinalHttp;

/**
 * Hands out the app's FinalHttp, carrying the logged-in user's cookie.
 */
public class FinalHttpUtils {

	public static FinalHttp getFinalHttp(Context context) {
		FinalHttp finalHttp = new FinalHttp();
		PhotoApplication app = PhotoApplication.getInstance();
		if (app != null && !StringUtils.isEmpty(app.getCookieJson())) {
			finalHttp.addHeader("Cookie", app.getCookieJson());
		}
		return finalHttp;
	}
}
