/*
 * Shows a splash screen with a web-loaded banner while it starts several background jobs: ad data
 * goes into AdInforDb, system settings go into the application and GoalDb, and home page flags go
 * into the application and a saved file. If credentials are stored, it also starts an automatic
 * login. A worker thread waits three seconds and then opens either GuideActivity or
 * MainPageActivity2. The fetches and the login therefore run against that delay, and their results
 * land on the shared PhotoApplication, the "userInfo" preferences and the local databases rather
 * than on this screen.
 */
package com.obmevia.photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmevia.photo.model.AdInforDb;
import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.model.PageViewDb;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WelcomeActivity extends BaseActivity {
	private PhotoApplication app = null;
	private String username = "";
	private String passw = "";
	private ImageView adview = null;
	private AdInforDb adb = null;
	private FinalBitmap fb;
	private SharedPreferences sp;
	private GoalDb gdb = null;
	private PageViewDb pdb = null;
	private UserInfosDb userinfosDB;
	private String firstl;
	private int versionCodel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page2);
		// app must be set before UserInfosDb is built and before LoadHomePageLayout, LoadSys and
		// autologin run, because their callbacks read and write its fields.
		app = (PhotoApplication) getApplication();
		userinfosDB = new UserInfosDb(this,app);
		initViews();
		
		// adb and gdb are created before LoadAd and LoadSys start, because the success callbacks
		// of those requests write into them.
		adb = new AdInforDb(WelcomeActivity.this);
		gdb = new GoalDb(WelcomeActivity.this);

		fb = FinalBitmap.create(this);

		// 加载广告
		LoadAd();

		//读系统设置，是否显示本地通知
		LoadSys();

		//加载首页布局
		LoadHomePageLayout();

		pdb = new PageViewDb(WelcomeActivity.this);
		pdb.getPageView();
		PackageManager manager= getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// versionCode is final so the worker thread below can read it; it is compared with the
		// "vscode" preference and passed on to the guide.
		final int versionCode= info.versionCode;
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// autologin runs before "first" and "vscode" are read, and it reassigns sp to the same
		// "userInfo" preferences.
		autologin();
		firstl = sp.getString("first", "1");
		versionCodel= sp.getInt("vscode", 0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The three-second sleep is the splash duration; an interrupt only ends it
					// early, and navigation still happens.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				
				// Example: with no "first" key the default "1" sends the user to the guide. With
				// "first" set to another value, a stored "vscode" of 5 and an installed version of
				// 6, the guide is still shown and receives 6 as its "vscode" extra. Otherwise the
				// main page opens.
				if (firstl.equals("1")||versionCodel<versionCode) {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, GuideActivity.class);
					intent.putExtra("vscode", versionCode);
					startActivity(intent);
					// finish after startActivity removes the splash from the back stack, so Back
					// from the next screen does not return here.
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, MainPageActivity2.class);
					startActivity(intent);
					finish();
				}
			}
		}).start();

		UmsAgentUtil.init(this);

	}
	/**
	 * Loads the banner page into the WebView. On a load error the view is hidden and its body is
	 * replaced by a single space, so no error page stays visible.
	 */
	private void initViews() {
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.loadUrl("http://www.ad-service.example/qzxs/qieziad.php?size=1");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				String data = " ";
				view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			}

		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause finishes this activity, including the pause caused by starting the next
		// screen.
		finish();
	}

	/**
	 * Fetches the home page settings. The raw response is saved to homepagelayout.json before any
	 * parsing, even when it is numeric. A purely numeric body is not parsed. Otherwise a
	 * "datalucky" of 1 enables UmsAgentUtil, and any other value or a missing key disables it.
	 * "sgad" and "inforad" overwrite pendingCount and pendingFlags only when they are present.
	 */
	public void LoadHomePageLayout() {
		String url = "https://www.reward-service.example/qzxs20/androidfront.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		// The request uses whatever cookie the application holds at call time; the auto-login
		// stores its new cookie only once its own response arrives.
		fh.addHeader("Cookie", app.getCookiestr());

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				FileUtils.saveFile(WelcomeActivity.this, (String) t,
						"homepagelayout.json");

				boolean numeric = StringUtils.isNumeric((String) t);

				try {
					if (!numeric) {
						JSONTokener paser = new JSONTokener((String) t);
						JSONObject infor = (JSONObject) paser.nextValue();
						int datalucky = 0;
						if (infor.has("datalucky")) {
							datalucky = infor.getInt("datalucky");
						}
						if (infor.has("sgad")) {
							app.pendingCount = infor.getInt("sgad");
						}
						if (infor.has("inforad")) {
							app.pendingFlags = infor.getInt("inforad");
						}
						if (datalucky == 1) {
							UmsAgentUtil.enable = true;
						} else {
							UmsAgentUtil.enable = false;
						}
					}

				} catch (JSONException e) {

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Replaces the stored stick ads with the server response. On failure nothing is touched, so
	 * the previous ad data stays in place.
	 */
	public void LoadAd() {
		String url = "https://www.reward-service.example/qzxs/getad.php";

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// clearStickAd runs before setData, so the old entries are removed before the new
				// response is stored.
				adb.clearStickAd();
				adb.setData((String) t);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * Reads "showlocalnote" and "dailyheader" into autoNotify and selectedId. gdb.saveGoal
	 * receives the raw body even when JSON parsing fails. If "showlocalnote" parses but
	 * "dailyheader" is missing, autoNotify is still updated.
	 */
	public void LoadSys() {

		String url = "https://www.reward-service.example/qzxs/getsys.php";

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {

					JSONObject infor = new JSONObject((String) t);

					app.autoNotify = infor.getInt("showlocalnote");
					app.selectedId = infor.getInt("dailyheader");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				gdb.saveGoal((String) t);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UmsAgentUtil.close(this);
	}

	/**
	 * matches() requires the whole string to be ASCII digits, so "123" is true and "12a" is false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Reads the stored credentials and classifies the account source. When both the username and
	 * password are non-empty, it fills them into the login URL and runs AutoLoginTask off the UI
	 * thread.
	 */
	public void autologin() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		username = sp.getString("username", "");
		passw = sp.getString("password", "");
		// A username containing "wtencentx" or "wsinab" sets source to "third"; every other name,
		// including an empty one, sets "normal".
		if (username.contains("wtencentx") || username.contains("wsinab")) {
			app.source = "third";
		} else {
			app.source = "normal";
		}

		if (!username.equals("") && !passw.equals("")) {
			String url = "https://www.reward-service.example/qzxs/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// replaceAll treats "$" and "\" in the replacement specially. URLEncoder turns them
			// into %24 and %5C, so the encoded credentials are inserted literally.
			url = url.replaceAll("E_MAIL", URLEncoder.encode(username));
			url = url.replaceAll("PASSWORD", URLEncoder.encode(passw));

			new AutoLoginTask().execute(url);
		}
	}

	/**
	 * Sends the login request on a background thread and applies the result on the UI thread.
	 * doInBackground yields an empty string unless the server answers 200.
	 */
	private class AutoLoginTask extends AsyncTask<String, Void, String> {

		public AutoLoginTask() {
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient client = HttpUtils.getCustomClient(WelcomeActivity.this);
			String strResult = "";
			try {
				HttpGet request = new HttpGet(app.changeurl(uri[0]));
				HttpResponse res = client.execute(request);

				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String ResponseStr = EntityUtils.toString(res.getEntity());

					// EntityUtils decodes as ISO-8859-1 when the response names no charset.
					// Turning the text back into ISO-8859-1 bytes and decoding them as UTF-8
					// recovers UTF-8 text.
					strResult = new String(ResponseStr.getBytes("iso-8859-1"),
							"UTF-8");
				}

				// All Set-Cookie values are joined, each followed by ";". For example, "a=1;
				// Path=/" and "b=2" give "a=1; Path=/;b=2;". The cookie is stored even for a
				// non-200 response.
				String ck = "";
				Header[] heads = res.getHeaders("Set-Cookie");
				for (Header h : heads) {
					ck += h.getValue() + ";";
				}
				app.setCookieJson(ck);

			} catch (Exception ex) {
				// On any exception the cookie step is skipped and whatever result was built is
				// returned; finally still shuts the connection manager down.
				return strResult;

			} finally {
				client.getConnectionManager().shutdown();
			}

			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// lstat defaults to "error", so a missing "stat" key counts as a failed login. An
			// unparsable result or a non-object result ends in the catch blocks with nothing
			// changed.
			String lstat = "error";
			String lface = "";
			int userid = 0;
			String token = "";
			String nick="";
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if (infor.has("stat")) {
					lstat = infor.getString("stat");
				}

				if (infor.has("message")) {
					infor.getString("message");
				}

				if (infor.has("face")) {
					lface = infor.getString("face");
				}
				if(infor.has("uu")){
					userid = infor.getInt("uu");
				}
				if(infor.has("nick")){
					nick = infor.getString("nick");
				}
				if (infor.has("token")) {
					token = infor.getString("token");
				}
				if (infor.has("mcount")) {
  					String mcount = infor.getString("mcount");
  					app.extraC = mcount;
  				}
				
				if (lstat.equals("ok")) {
					// A missing "uu" leaves userid at 0, which becomes 1 before it is used as the
					// user index, the stored id and the RongIM id.
					if (userid == 0)
						userid = 1;
					app.setUserIndex(userid);
					app.setUname(username);
					app.setFace(lface);
					userinfosDB.saveUserInfo(userid+"", nick, lface);
					
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
					// The token, username and password are committed together; commit writes
					// synchronously on the UI thread.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("rongIM_token", token);
					editor.putString("username", username);
					editor.putString("password",passw);
					editor.commit();
					app.isRongIMConnected = false;
					UmsAgentUtil.bindUserid(WelcomeActivity.this, userid+"");
				} 

			} catch (JSONException e) {

			} catch (ClassCastException e) {

			}

		}
	}

}
