/*
 * Asks the server for a replacement token from the old one and, when the reply's stat is "ok",
 * stores the new token in the "userInfo" preferences under "rongIM_token". The request runs
 * asynchronously through FinalHttp with the app's cookie. Failures, all-digit replies and replies
 * that are not JSON objects change nothing.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmevia.photo.PhotoApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RongIMUtils {

	public static void regetToken(final PhotoApplication app, final Context context, String oldToken) {

		try {
			// Only OLD_TOKEN is replaced, with the URL-encoded old token, before signing; URL
			// encoding turns any $ or \ into percent escapes, so replaceAll reads the replacement
			// literally.
			String url = app
					.buildSignedUrl("https://www.photo-bounty.example/app/ntoken.php?old=OLD_TOKEN&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
							.replaceAll("OLD_TOKEN", URLEncoder.encode(oldToken, "UTF-8")));
			Log.v("MainPageActivity", url);

			FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(url,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object o) {
							String response = (String) o;
							String token = "", stat = "";

							// An all-digit reply is treated as an error code and skipped.
							if (!StringUtils.isNumeric(response)) {
								try {
									Object json = new JSONTokener(response)
											.nextValue();
									JSONObject jsonObj = (JSONObject) json;

									if (jsonObj.has("stat")) {
										stat = jsonObj.getString("stat");
									}

									if (jsonObj.has("token")) {
										token = jsonObj.getString("token");
									}

									Log.v("MainPageActivity", stat + "---"
											+ token);

									// If stat is ok but token is absent, an empty string is stored
									// as the token.
									if (stat.equals("ok")) {
										SharedPreferences perfs = context
												.getSharedPreferences(
														"userInfo",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = perfs.edit();
										editor.putString("rongIM_token", token);
										// commit writes synchronously on the callback's thread.
										editor.commit();
									}
								} catch (JSONException jsonException) {

								} catch (ClassCastException castException) {

								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

}
