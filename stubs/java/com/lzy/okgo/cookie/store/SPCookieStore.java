/*
 * Stand-in for OkGo 3.x's SPCookieStore (written from the app's calls): cookies kept per host in
 * the SharedPreferences file "okgo_cookie", each as its Set-Cookie text. Expired cookies are not
 * sent. removeCookie applies the "photo.server" setting to the URL as requests do.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.utils.ServerUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
	private final SharedPreferences prefs;

	public SPCookieStore(Context context) {
		prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
	}

	@Override
	public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
		List<Cookie> kept = new ArrayList<Cookie>();
		for (Cookie old : loadCookie(url)) {
			boolean replaced = false;
			for (Cookie c : cookies) {
				replaced |= c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path());
			}
			if (!replaced) {
				kept.add(old);
			}
		}
		kept.addAll(cookies);
		Set<String> texts = new HashSet<String>();
		for (Cookie c : kept) {
			if (c.expiresAt() > System.currentTimeMillis()) {
				texts.add(c.toString());
			}
		}
		prefs.edit().putStringSet(url.host(), texts).commit();
	}

	@Override
	public synchronized List<Cookie> loadCookie(HttpUrl url) {
		List<Cookie> list = new ArrayList<Cookie>();
		for (String text : prefs.getStringSet(url.host(), new HashSet<String>())) {
			Cookie c = Cookie.parse(url, text);
			if (c != null && c.expiresAt() > System.currentTimeMillis()) {
				list.add(c);
			}
		}
		return list;
	}

	@Override
	public synchronized boolean removeCookie(HttpUrl url) {
		HttpUrl u = HttpUrl.parse(ServerUrl.rewrite(url.toString()));
		boolean had = prefs.contains(u.host());
		prefs.edit().remove(u.host()).commit();
		return had;
	}

	@Override
	public synchronized boolean removeAllCookie() {
		prefs.edit().clear().commit();
		return true;
	}
}
