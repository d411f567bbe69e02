/*
 * Keeps a local FinalDb copy of each user's nickname and portrait URL, keyed on userid, and pushes
 * new or changed entries into the RongIM user-info cache.
 */
package com.obmevia.photo.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obmevia.photo.PhotoApplication;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class UserInfosDb {
	private PhotoApplication app = null;
	private Context context = null;
	public UserInfosDb(Context context,PhotoApplication application){
		this.context=context;
		this.app = application;
	}
	public void init(){		
	}
	
	public void saveUserInfo(String uid,String nickname,String url) {
		FinalDb feed = FinalDb.create(context);
		List<UserInfos> users = new ArrayList<UserInfos>();
		users = feed.findAllByWhere(UserInfos.class, "userid="+quote(uid));
		UserInfos fs = new UserInfos();
		fs.setUserid(uid);
		fs.setUsername(nickname);
		fs.setPortrait(url);
		if(users.size() ==0) {
			feed.save(fs);
			RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(uid, nickname, Uri.parse(url)));
		} else {
			feed.update(fs, "userid="+quote(uid));
			UserInfos ff = users.get(0);
			Log.v("RongIMuname", nickname);
			// users holds the row read before the update, so this compares the old values with the
			// new ones and refreshes the cache only when the name or portrait changed.
			if(!ff.getUsername().equals(fs.getUsername()) || !ff.getPortrait().equals(fs.getPortrait())) {
				RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(uid, nickname, Uri.parse(url)));
			}
		}		
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
	 * 'O''Neil'; a null value becomes the text 'null'.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

}
