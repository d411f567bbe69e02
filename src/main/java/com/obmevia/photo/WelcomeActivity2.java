/*
 * Picks the next screen once, from the stored "first" flag and the saved version code. It shows
 * the loading page for two seconds, then starts that screen and finishes itself.
 */
package com.obmevia.photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * The splash of the current version. PhotoApplication and PrepareService already load the ads,
 * settings, home layout and log in, so this only waits a moment on the loading page, then opens
 * GuideActivity on the first run or after an update, otherwise MainPageActivity3.
 */
public class WelcomeActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page2);
		int versionCode = 0;
		try {
			// If the package lookup fails, versionCode stays 0, so only the "first" flag can send
			// the user to the guide.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final Intent intent = new Intent();
		// An unset "first" counts as a first run. For example, a stored vscode of 5 with an
		// installed versionCode of 6 opens the guide, which receives 6 as "vscode".
		if (sp.getString("first", "1").equals("1") || sp.getInt("vscode", 0) < versionCode) {
			intent.setClass(WelcomeActivity2.this, GuideActivity.class);
			intent.putExtra("vscode", versionCode);
		} else {
			intent.setClass(WelcomeActivity2.this, MainPageActivity3.class);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		}, 2000);
	}
}
