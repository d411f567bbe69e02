/*
 * Requests a layout document for one para value, sending the caller's session cookie as the Cookie
 * header, and on success stores the response body in a local JSON file named after para.
 */
package com.obmevia.photo.util;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class EggPlantLayoutUtil {
	public static void getBIRLayout(final Context context,
			String sessionCookie, final String para) {
		String url = "https://www.photoapp.example/api/layout.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replace("PARA", para); // 替换URL中的某些字符
		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
		fh.addHeader("Cookie", sessionCookie);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// The cast assumes the body arrives as a String; for para "1" the file is
				// homepage1.json.
				FileUtils.saveFile(context, (String) t, "homepage" + para
						+ ".json");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
