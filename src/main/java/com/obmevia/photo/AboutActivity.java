/*
 * Shows the app version and sends each tap on the about page to another screen or to the browser.
 * The update row works in two steps. The first tap runs checkVersion, which asks the server for
 * the current version and sets newver to 1 when it differs from app.versionName. A later tap then
 * opens the APK download link in the browser.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmevia.photo.util.FinalHttpUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/** About page (about_page): version, update check, feedback, help, website, introduction, service terms. */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private PhotoApplication app;
	private TextView tversion;
	/**
	 * Stays 0 until checkVersion sees a differing version, then becomes 1 and is never reset, so
	 * from then on every tap on the update row opens the download link.
	 */
	private int newver = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		app = (PhotoApplication) getApplication();
		tversion = (TextView) findViewById(R.id.about_version);
		// Every lower-case "v" is removed for display only; for example "v2.1" shows as 当前版本2.1.
		tversion.setText("当前版本" + app.versionName.replaceAll("v", ""));
		((TextView) findViewById(R.id.about_version_area)).setText("版本：" + app.versionName.replaceAll("v", ""));
		((ImageButton) findViewById(R.id.about_return_btn)).setOnClickListener(this);
		// All six rows share this activity as their listener, and onClick tells them apart by view
		// id.
		int[] areas = {R.id.about_update_area, R.id.about_back_area, R.id.about_help_area, R.id.about_website_area,
				R.id.about_introduce_area, R.id.about_service_area};
		for (int id : areas) findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The two update-row branches depend on their order: while newver is 0 a tap runs the
		// check, and once it is 1 a tap opens the download.
		if (id == R.id.about_return_btn) finish();
		else if (id == R.id.about_update_area && newver == 0) checkVersion();
		else if (id == R.id.about_update_area)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoapp.example/download/photo.apk")));
		else if (id == R.id.about_back_area) startActivity(new Intent(this, SettingAdviseActivity.class));
		else if (id == R.id.about_help_area) startActivity(new Intent(this, AboutHelpActivity.class));
		else if (id == R.id.about_website_area)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoapp.example")));
		else if (id == R.id.about_introduce_area) startActivity(new Intent(this, AboutIntroduceActivity.class));
		else if (id == R.id.about_service_area) startActivity(new Intent(this, AboutServiceActivity.class));
	}

	private void checkVersion() {
		tversion.setText("正在检查版本...");
		// The upper-case placeholders are left in the template for buildSignedUrl to handle.
		String url = app.buildSignedUrl("https://www.photo-service.example/api/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttpUtils.getFinalHttp(this).get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					// A reply that is not a JSON string with a "version" key lands in the empty
					// catch, so the label keeps the checking text, newver stays 0, and the next
					// tap checks again.
					String version = new JSONObject((String) t).getString("version");
					// The server's version must equal versionName exactly, including any "v" the
					// labels hide, for the page to report it as current.
					if (!version.equals(app.versionName)) {
						tversion.setText("发现新版本：" + version);
						newver = 1;
					} else {
						tversion.setText("已是最新版本");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// newver stays 0 on failure, so tapping the update row again retries the check.
				tversion.setText("网络不给力。");
			}
		});
	}
}
