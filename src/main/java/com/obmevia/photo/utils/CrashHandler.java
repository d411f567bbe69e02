/*
 * Singleton subclass: init keeps the application context and then hands on to the parent.
 * sendfile2server reads crash.log from the app's private files and posts it on a background
 * thread. sendfile2server does nothing until init has run.
 */
package com.obmevia.photo.utils;

import android.content.Context;

import com.obmevia.photo.service.AppSetting;
import com.obmevia.photo.util.HttpUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * The newer screens' crash handler: photo.CrashHandler writes crash.log; sendfile2server uploads a
 * crash.log left by an earlier run (part "file") and deletes it once the server took it.
 */
public class CrashHandler extends com.obmevia.photo.CrashHandler {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Context mContext;

	public static CrashHandler getInstance() {
		return instance;
	}

	@Override
	public void init(Context context) {
		// The application context outlives any activity, so the background thread keeps no screen
		// alive.
		mContext = context.getApplicationContext();
		super.init(context);
	}

	public void sendfile2server() {
		if (mContext == null) return;
		final File file = mContext.getFileStreamPath("crash.log");
		// No upload when the log is missing or empty.
		if (!file.exists() || file.length() == 0) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = HttpUtils.getCustomClient(mContext);
				try {
					// A plain POST, without the cookie that the photo uploads add.
					HttpPost post = new HttpPost(AppSetting.crashurl);
					post.setEntity(MultipartEntityBuilder.create().addPart("file", new FileBody(file)).build());
					HttpResponse response = client.execute(post);
					// Any other status keeps the file, so a later call sends it again.
					if (response.getStatusLine().getStatusCode() == 200) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike and frees the client's connections.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
