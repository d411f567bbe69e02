/*
 * Logs the current user out of the server and clears local session state. logout sends a signed
 * GET with the current cookie and reports the reply to the handler as USER_LOGOUT_SUCCESS or
 * USER_LOGOUT_FAILD. It does not wait for that reply. It immediately logs out of RongIM and resets
 * the user index, caches, cookie, ready flag and zoom level. It also removes stored credentials,
 * the token and the fans count, empties two cached JSON files, and drops Wechat and SinaWeibo
 * authorizations. The request is built before the cookie is cleared, so its header still carries
 * the session.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.obmevia.photo.PhotoApplication;

import io.rong.imkit.RongIM;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UserManger {
	public static final int USER_LOGOUT_SUCCESS = 0;
	public static final int USER_LOGOUT_FAILD = 1;

	public static void logout(final PhotoApplication app, final Context activity, final Handler handler){
		//注销
		String url = app.buildSignedUrl("https://www.picshare-api.example/app/uq.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp logoutHttp = FinalHttpUtils.getFinalHttp(activity);
		logoutHttp.addHeader("Cookie", app.getCookieJson());
		logoutHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				handler.obtainMessage(USER_LOGOUT_SUCCESS).sendToTarget();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(USER_LOGOUT_FAILD).sendToTarget();
			}
		});
		//注销即时通讯
		RongIM.getInstance().logout();
		//重置数据值
		app.setUserIndex(0);
		app.resetCaches();
		app.setCookieJson("");
		SharedPreferences mlogin = activity.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mlogin.edit();
		editor.remove("username");
		editor.remove("password");
		editor.remove("rongIM_token");
		editor.commit();
		app.ready = false;
		SharedPrefUtils.removeSysInfo(app, "fans");
		FileUtils.saveFile(activity, "", "homepageGZ.json");
		FileUtils.saveFile(activity, "", "cookiestr.json");
		app.zoomLevel = "0";
		Platform wx = ShareSDK.getPlatform(Wechat.NAME);
		if (wx.isValid()) {
			wx.removeAccount();//移除授权状态和本地缓存
		}
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (sina.isValid()) {
			sina.removeAccount();//移除授权状态和本地缓存
		}
	}
}
