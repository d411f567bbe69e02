/*
 * Logs a user in, registers a new account, logs in through a third-party identity and requests a
 * verification code, each by filling placeholders in a fixed HTTPS GET URL and running it in an
 * AsyncTask. Each task fetches the body off the UI thread, keeps any Set-Cookie values in the
 * application and in cookiestr.json, then parses the JSON reply back on the UI thread. On a reply
 * with stat "ok", the user id, name and face go to the application, RongIM gets the current user,
 * and the token, username and password go to the private "userInfo" preferences. The outcome goes
 * to the caller's Handler as a message code. A failed third-party login falls through to a details
 * registration that reuses the fields filled in by loginWithThirdParty.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obmevia.photo.LoginSync;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.NetworkDetector;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginHelper {

	private Context context;
	private PhotoApplication app;
	private Handler handler;
	private UserInfosDb userInfosDb;
	private SharedPreferences preferences;
	private AlertDialog loadingDialog;
	/**
	 * Shared by every task and only overwritten when a reply carries "uu", so a reply without it
	 * reuses the id from an earlier call, or 0, which the success paths turn into 1.
	 */
	private int userId;
	/**
	 * The credentials and profile fields are set by the public entry points and read later by the
	 * start methods and onPostExecute, so each must be filled before its task runs.
	 */
	private String email, password, nickname, sex, headerImage;

	/**
	 * Only LoginTask's failure paths write this flag here, resetting it to false.
	 */
	public boolean loggingIn = false;

	/**
	 * The Context must belong to a PhotoApplication, since getApplicationContext() is cast to it;
	 * preferences live in the private "userInfo" file.
	 */
	public LoginHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		app = (PhotoApplication) context.getApplicationContext();
		preferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userInfosDb = new UserInfosDb(this.context, app);
	}

	/**
	 * Credentials are stored first because LoginTask.onPostExecute later writes this email and
	 * password into preferences.
	 */
	public void login(String email, String password) {
		this.email = email;
		this.password = password;
		// The account must match either the e-mail or the phone pattern; if both fail, code 2 is
		// sent and no request or dialog is started.
		if (!isEmailValid(email) && !isPhoneValid(email)) {
			handler.sendEmptyMessage(2);
		} else {
			// The dialog is kept in a field so the task's onPostExecute can dismiss it when the
			// reply arrives.
			loadingDialog = DialogUtils.showUploadDialog(context, "正在登录...");
			startLogin();
		}
	}

	/**
	 * Only the e-mail and password placeholders are replaced here; the location and device
	 * placeholders stay as literal text in the URL.
	 */
	private void startLogin() {
		String url = "https://www.service.example/api/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// URLEncoder output holds only letters, digits, ".-*_", "+" and "%", so it never contains
		// the "$" or "\" that replaceAll treats as special in a replacement; "a b@x" becomes
		// "a+b%40x". UTF-8 is always supported, but if the catch ran, the placeholders would stay
		// unreplaced.
		try {
			url = url.replaceAll(
					"E_MAIL",
					URLEncoder.encode(email, "UTF-8"));
			url = url.replaceAll(
					"PASSWORD",
					URLEncoder.encode(password, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The URL is passed through buildSignedUrl inside the task, not here.
		new LoginTask().execute(url);
	}

	public boolean isEmailValid(String email) {
		String Str = "^\\w+([-.]\\w+)*@\\w+(["
				+ "-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
		Pattern p = Pattern.compile(Str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 15, 17 or 18: "13812345678" matches, while
	 * "15412345678" fails because the class [^4,\D] rules out 4, a comma and non-digits after 15.
	 */
	public boolean isPhoneValid(String phone) {
		String Str = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(Str);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Checks run in order (account format, then password rules, then that both passwords match),
	 * and the first failure sends codes 2, 33 or 6. Fields are only assigned once all checks pass.
	 */
	public void register(String email, String nickname, String password,
			String password1) {
		if (!isEmailValid(email) && !isPhoneValid(email)) {
			handler.sendEmptyMessage(2);
		} else {
			// A failed check only sends a message, so no dialog is shown and the stored fields
			// keep their previous values.
			if (!isPasswordValid(password))
				handler.sendEmptyMessage(33);
			else if (!password.equals(password1))
				handler.sendEmptyMessage(6);
			else {
				loadingDialog = DialogUtils.showUploadDialog(context, "正在注册...");
				this.email = email;
				this.password = password;
				this.nickname = nickname;
				startRegister();
			}
		}
	}

	/**
	 * Of the placeholders replaced below, only E_MAIL, PASSWORD and NICKNAME appear in this URL.
	 */
	private void startRegister() {
		String url = "https://www.service.example/api/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		try {
			url = url.replaceAll(
					"E_MAIL",
					URLEncoder.encode(email, "UTF-8"));
			url = url.replaceAll(
					"PASSWORD",
					URLEncoder.encode(password, "UTF-8"));
			url = url.replaceAll(
					"NICKNAME",
					URLEncoder.encode(nickname, "UTF-8"));
			url = url.replaceAll("HEADERIMAGE", "");
			url = url.replaceAll("SEX", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		new RegisterTask().execute(url);
	}

	/**
	 * Unlike login, this path uses neither fields nor a dialog, and the result comes back only as
	 * code 12 or 13 from SendCodeTask.
	 */
	public void sendCode(String account) {
		if (!isEmailValid(account) && !isPhoneValid(account)) {
			handler.sendEmptyMessage(2);
		} else {
			String url = "https://www.service.example/api/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			try {
				url = url.replaceAll("E_MAIL", URLEncoder.encode(account,
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// phone numbers are sent with t=1, e-mail addresses with t=0
			if (!isEmailValid(account) && isPhoneValid(account)) {
				url = url.replaceAll("t=0", "t=1");
			}

			// The URL passes through buildSignedUrl here and again in SendCodeTask.doInBackground.
			url = app.buildSignedUrl(url);
			new SendCodeTask().execute(url);
		}
	}

	/**
	 * Allows 6 to 22 characters drawn from letters, digits and @!#$%^&*.~ only, so "abc12" (5
	 * characters) or any password with a space fails.
	 */
	private boolean isPasswordValid(String password) {
		String Str = "^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,22}$";
		Pattern p = Pattern.compile(Str);
		Matcher m = p.matcher(password);
		return m.matches();
	}

	public void loginWithThirdParty(String id, String platform,
			String nickname, String gender, String headerUrl) {
		System.out.println("--------xxxxx =--------------thirdPlatLogin--");
		// e_mail=id + "@" + platform + ".com"
		email = id + "@" + platform + ".com";
		// password=id
		password = id;
		//nickname
		this.nickname = nickname;
		// sex
		if("m".equals(gender)) sex = "2";
		else sex = "1";
		// headerimage = headerUrl
		if(!"none".equals(headerUrl)) headerImage = "http://" + headerUrl;
		else headerImage = "";
		System.out.println("--------xxxxx =----------------"
				+ nickname + "---" + sex + "---"
				+ headerImage);
		// No format check is made here, unlike login, because the email is built from the id and
		// platform.
		startThirdPartyLogin();
	}

	/**
	 * This uses the same endpoint as a normal login; only the task that handles the reply differs.
	 */
	private void startThirdPartyLogin() {
		loadingDialog = DialogUtils.showUploadDialog(context, "正在登录...");
		String url = "https://www.service.example/api/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		try {
			url = url.replaceAll(
					"E_MAIL",
					URLEncoder.encode(email, "UTF-8"));
			url = url.replaceAll(
					"PASSWORD",
					URLEncoder.encode(password, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		new ThirdPartyLoginTask().execute(url);
	}

	/**
	 * Called only from ThirdPartyLoginTask when its login reply is not "ok", and it relies on
	 * nickname, sex and headerImage set by loginWithThirdParty; a null field would make
	 * URLEncoder.encode throw.
	 */
	private void startRegisterDetails() {
		loadingDialog = DialogUtils.showUploadDialog(context, "正在登录...");
		String url = "https://www.service.example/api/nurww.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&f=HEADERIMAGE&sex=SEX&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		try {
			url = url.replaceAll(
					"E_MAIL",
					URLEncoder.encode(email, "UTF-8"));
			url = url.replaceAll(
					"PASSWORD",
					URLEncoder.encode(password, "UTF-8"));
			url = url.replaceAll(
					"NICKNAME",
					URLEncoder.encode(nickname, "UTF-8"));
			url = url.replaceAll("HEADERIMAGE",
					URLEncoder.encode(headerImage, "UTF-8"));
			url = url.replaceAll(
					"SEX",
					URLEncoder.encode(sex, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The URL goes through buildSignedUrl here and again inside
		// RegisterDetailsTask.doInBackground.
		url = app.buildSignedUrl(url);

		new RegisterDetailsTask().execute(url);
	}

	/**
	 * Sends the full third-party profile to register the account. On "ok" it finishes the same
	 * session setup as a login and sends code 3; otherwise it sends code 4.
	 */
	private class RegisterDetailsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = HttpUtils.getCustomClient(context);
			String json = "";
			try {
				HttpGet httpGet = new HttpGet(
						app.buildSignedUrl(params[0]));
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					// EntityUtils.toString decodes as ISO-8859-1 when the response gives no
					// charset; taking the ISO-8859-1 bytes back and decoding them as UTF-8
					// rebuilds the original UTF-8 text.
					json = new String(result.getBytes("iso-8859-1"),
							"UTF-8");

					// Joins only the first and last Set-Cookie values: headers "a=1" and "b=2"
					// give "a=1;b=2", and a single header gives "a=1;a=1". With no header,
					// getFirstHeader returns null and the resulting exception is swallowed after
					// json was already set.
					String headStr = response.getFirstHeader("Set-Cookie")
							.getValue()
							+ ";"
							+ response.getLastHeader("Set-Cookie")
									.getValue();

					// The cookie string goes both to the application and to cookiestr.json;
					// SendCodeTask reads it back through getCookieJson for its Cookie header.
					app.setCookieJson(headStr);
					FileUtils.saveFile(context, headStr,
							"cookiestr.json");
				} else {
					json = "";
				}
			} catch (Exception e) {
			} finally {
				// Runs on every path, so each task's client is shut down after one request.
				httpClient.getConnectionManager().shutdown();
			}
			return json;
		}

		@Override
		protected void onPostExecute(final String json) {
			// onPostExecute runs on the UI thread, so the dialog can be dismissed here directly.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			String stat = "error";
			String face = "";
			String source = "third";
			String token = "";
			String nick = "";
			Message message = new Message();
			// Default text kept when the reply has no "message" field, including every
			// parse-failure path.
			message.obj = "系统故障，注册失败!!!";
			try {
				// An empty body from a failed request makes nextValue throw JSONException, and a
				// body like "0" or a JSON array makes the cast throw ClassCastException; both
				// reach the code-4 branches.
				JSONTokener jsonTokener = new JSONTokener(json);
				JSONObject retunedJson = (JSONObject) jsonTokener
						.nextValue();
				if (retunedJson.has("stat")) {
					stat = retunedJson.getString("stat");
				}
				if (retunedJson.has("message")) {
					message.obj = retunedJson
							.getString("message");
				}
				if (retunedJson.has("face")) {
					face = retunedJson
							.getString("face");
				}
				if (retunedJson.has("source")) {
					source = retunedJson
							.getString("source");
				}
				if (retunedJson.has("uu")) {
					userId = retunedJson.getInt("uu");
				}
				if (retunedJson.has("token")) {
					token = retunedJson
							.getString("token");
				}
				if (retunedJson.has("nick")) {
					nick = retunedJson
							.getString("nick");
				}
				// Holds the same "face" value as face; this local hides the headerImage field.
				String headerImage = "";
				if (retunedJson.has("face")) {
					headerImage = retunedJson
							.getString("face");
				}

				if (stat.equals("ok")) {
					// Guards against an id of 0 reaching setUserIndex, LoginSync and the RongIM
					// user id.
					if (userId == 0) userId = 1;
					app.setUserIndex(userId);
					app.setUname(email);
					app.setFace(face);
					// set pending tag with source
					if (!source.equals("")) {
						// source defaults to "third" and is only replaced by a non-empty value
						// from the reply.
						app.pendingTag = source;
					}
					// cache the user info and hand it to RongIM
					userInfosDb.saveUserInfo(userId+"", nick, headerImage);
					RongIM.getInstance().setCurrentUserInfo(
							new UserInfo(userId + "", nick, Uri
									.parse(headerImage)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					// save token
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("rongIM_token", token);
					// save username and password
					editor.putString("username", email);
					editor.putString("password", password);
					// commit() writes synchronously, so the saved entries are on disk before
					// LoginSync.onLogin and the success message.
					editor.commit();
					// ready is cleared before LoginSync.onLogin runs with the new user id.
					app.ready = false;
					LoginSync.onLogin(context, userId + "");
					message.what = 3;

					handler.sendMessage(message);
				} else {
					// Something wrong happened.
					message.what = 4;

					handler.sendMessage(message);
				}
			} catch (JSONException e1) {
				message.what = 4;
				handler.sendMessage(message);
			} catch (ClassCastException e2) {
				message.what = 4;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Tries a login with the third-party account. On "ok" it sets up the session like LoginTask;
	 * otherwise it starts startRegisterDetails and sends no message itself.
	 */
	private class ThirdPartyLoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = HttpUtils.getCustomClient(context);
			String json = "";
			try {
				HttpGet httpGet = new HttpGet(
						app.buildSignedUrl(params[0]));
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					json = new String(result.getBytes("iso-8859-1"),
							"UTF-8");
				}

				// Unlike the other tasks, cookies are read even for a non-200 status, so an error
				// response with Set-Cookie headers still replaces the stored cookie.
				String headStr = response.getFirstHeader("Set-Cookie")
						.getValue()
						+ ";"
						+ response.getLastHeader("Set-Cookie")
								.getValue();

				app.setCookieJson(headStr);
				FileUtils.saveFile(context, headStr,
						"cookiestr.json");

			} catch (Exception e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return json;
		}

		@Override
		protected void onPostExecute(final String json) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			String stat = "error";
			String face = "";
			String source = "third";
			String token = "";
			String nick = "";
			Message message = new Message();
			try {
				JSONTokener jsonTokener = new JSONTokener(json);
				JSONObject retunedJson = (JSONObject) jsonTokener
						.nextValue();
				if (retunedJson.has("stat")) {
					stat = retunedJson.getString("stat");
				}
				if (retunedJson.has("message")) {
					message.obj = retunedJson
							.getString("message");
				}
				if (retunedJson.has("face")) {
					face = retunedJson
							.getString("face");
				}
				if (retunedJson.has("source")) {
					source = retunedJson
							.getString("source");
				}
				if (retunedJson.has("uu")) {
					userId = retunedJson.getInt("uu");
				}
				if (retunedJson.has("token")) {
					token = retunedJson
							.getString("token");
				}
				// The "mcount" value is stored as a string in app.extraC with no parsing.
				if (retunedJson.has("mcount")) {
					String count = retunedJson
							.getString("mcount");
					app.extraC = count;
				}
				if (retunedJson.has("nick")) {
					nick = retunedJson
							.getString("nick");
				}

				if (stat.equals("ok")) {
					if (userId == 0) userId = 1;
					app.setUserIndex(userId);
					app.setUname(email);
					app.setFace(face);
					// set pending tag with source
					if (!source.equals("")) {
						app.pendingTag = source;
					}
					// cache the user info and hand it to RongIM
					userInfosDb.saveUserInfo(userId+"", nick, face);
					RongIM.getInstance().setCurrentUserInfo(
							new UserInfo(userId + "", nick, Uri
									.parse(face)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					// save token
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("rongIM_token", token);
					// save username and password
					editor.putString("username", email);
					editor.putString("password", password);
					editor.commit();
					app.ready = false;
					LoginSync.onLogin(context, userId + "");
					message.what = 3;

					handler.sendMessage(message);
				} else {
					// not registered yet: register with the third-party details
					startRegisterDetails();
				}
			} catch (JSONException e1) {
				// When the network check passes, the message still goes out with what left at 0
				// and obj null or set from the reply.
				if(!NetworkDetector.detect1(context)) {
					message.what = 4;
					message.obj = "网络故障";
				}
				handler.sendMessage(message);
			} catch (ClassCastException e2) {
				if(!NetworkDetector.detect1(context)) {
					message.what = 4;
					message.obj = "网络故障";
				}
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Reports only whether the body equals "0": code 12 if so, and 13 for anything else, including
	 * an empty body from a failed request or non-200 status.
	 */
	private class SendCodeTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = HttpUtils.getCustomClient(context);
			String json = "";
			try {
				HttpGet httpGet = new HttpGet(
						app.buildSignedUrl(params[0]));
				// Sends the cookie stored by an earlier login or register task.
				httpGet.addHeader("Cookie", app.getCookieJson());
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					json = new String(result.getBytes("iso-8859-1"),
							"UTF-8");
				} else {
					json = "";
				}
			} catch (Exception e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return json;
		}

		@Override
		protected void onPostExecute(final String json) {
			if(json.equals("0")) {
				handler.sendEmptyMessage(12);
			} else {
				handler.sendEmptyMessage(13);
			}
		}
	}

	/**
	 * Handles the plain registration reply. On "ok" the user is logged in right away and code 7 is
	 * sent; any other stat or parse failure sends code 8.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = HttpUtils.getCustomClient(context);
			String json = "";
			try {
				HttpGet httpGet = new HttpGet(
						app.buildSignedUrl(params[0]));
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					json = new String(result.getBytes("iso-8859-1"),
							"UTF-8");

					String headStr = response.getFirstHeader("Set-Cookie")
							.getValue()
							+ ";"
							+ response.getLastHeader("Set-Cookie")
									.getValue();

					app.setCookieJson(headStr);
					FileUtils.saveFile(context, headStr,
							"cookiestr.json");
				} else {
					json = "";
				}
			} catch (Exception e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return json;
		}

		@Override
		protected void onPostExecute(final String json) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			String stat = "error";
			String token = "";
			String nick = "";
			// obtainMessage sets the handler as target, so sendToTarget below delivers to the same
			// Handler that sendMessage uses in the other tasks.
			Message message = handler.obtainMessage();
			message.obj = "系统故障，注册失败。";
			try {
				JSONTokener jsonTokener = new JSONTokener(json);
				JSONObject retunedJson = (JSONObject) jsonTokener
						.nextValue();
				if (retunedJson.has("stat")) {
					stat = retunedJson.getString("stat");
				}
				if (retunedJson.has("message")) {
					message.obj = retunedJson
							.getString("message");
				}
				if (retunedJson.has("uu")) {
					userId = retunedJson.getInt("uu");
				}
				if (retunedJson.has("token")) {
					token = retunedJson
							.getString("token");
				}
				if (retunedJson.has("nick")) {
					nick = retunedJson
							.getString("nick");
				}

				String headerImage = "";
				if (retunedJson.has("face")) {
					headerImage = retunedJson
							.getString("face");
				}

				if (stat.equals("ok")) {
					if (userId == 0) userId = 1;
					app.setUserIndex(userId);
					app.setUname(email);
					// Plain registration never calls setFace, even when the reply has "face"; the
					// face is only used for the user-info cache and RongIM.
					app.pendingTag = "normal";
					// cache the user info and hand it to RongIM
					userInfosDb.saveUserInfo(userId+"", nick, headerImage);
					RongIM.getInstance().setCurrentUserInfo(
							new UserInfo(userId + "", nick, Uri
									.parse(headerImage)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					// save token
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("rongIM_token", token);
					// save username and password
					editor.putString("username", email);
					editor.putString("password", password);
					editor.commit();

					app.ready = false;
					LoginSync.onLogin(context, userId + "");
					message.what = 7;
					message.sendToTarget();
				} else {
					// Something wrong happened.
					message.what = 8;
					message.sendToTarget();
				}
			} catch (JSONException e1) {
				message.what = 8;
				message.sendToTarget();
			} catch (ClassCastException e2) {
				message.what = 8;
				message.sendToTarget();
			}
		}
	}

	/**
	 * Handles the normal login reply, storing nick, profile and mcount on the application even
	 * when stat is not "ok".
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = HttpUtils.getCustomClient(context);
			String json = "";
			try {
				HttpGet httpGet = new HttpGet(app.buildSignedUrl(params[0]));
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					json = new String(result.getBytes("iso-8859-1"),
							"UTF-8");
				} else {
					json = "";
				}

				// All Set-Cookie values are joined, each followed by ";": "a=1" and "b=2" give
				// "a=1;b=2;". With no such headers the empty string is stored, clearing the
				// earlier cookie.
				String cookie = "";
				Header[] headers = response.getHeaders("Set-Cookie");
				for (Header header : headers) {
					cookie += header.getValue() + ";";
				}
				app.setCookieJson(cookie);
				FileUtils.saveFile(context, cookie, "cookiestr.json");

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return json;
		}

		@Override
		protected void onPostExecute(final String json) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			String stat = "error";
			String face = "";
			String token = "";
			String nick = "";
			Message message = new Message();
			try {
				JSONTokener jsonTokener = new JSONTokener(json);
				JSONObject retunedJson = (JSONObject) jsonTokener
						.nextValue();
				if (retunedJson.has("stat")) {
					stat = retunedJson.getString("stat");
				}
				if (retunedJson.has("message")) {
					message.obj = retunedJson
							.getString("message");
				}
				if (retunedJson.has("face")) {
					face = retunedJson
							.getString("face");
				}
				if (retunedJson.has("uu")) {
					userId = retunedJson.getInt("uu");
				}
				if (retunedJson.has("token")) {
					token = retunedJson
							.getString("token");
				}
				if (retunedJson.has("mcount")) {
					String count = retunedJson.getString("mcount");
					app.extraC = count;
				}
				if (retunedJson.has("nick")) {
					nick = retunedJson
							.getString("nick");
					// Copied right away, so app.nickname changes even when the login is later
					// rejected.
					app.nickname = nick;
				}
				if (retunedJson.has("profile")) {
					String profile = retunedJson
							.getString("profile");
					app.sign = profile;
				}

				if (stat.equals("ok")) {
					// Same fallback as the other tasks: a missing or zero "uu" gives user 1.
					if (userId == 0) userId = 1;
					app.setUserIndex(userId);
					app.setUname(email);
					app.setFace(face);
					app.pendingTag = "normal";
					// cache the user info and hand it to RongIM
					userInfosDb.saveUserInfo(userId+"", nick, face);
					RongIM.getInstance().setCurrentUserInfo(
							new UserInfo(userId + "", nick, Uri
									.parse(face)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					// save token
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("rongIM_token", token);
					// save username and password
					editor.putString("username", email);
					editor.putString("password", password);
					editor.commit();
					app.ready = false;
					LoginSync.onLogin(context, userId + "");
					message.what = 3;
					handler.sendMessage(message);
				} else {
					// Something wrong happened.
					loggingIn = false;
					// On a rejected login, obj carries the server's "message" if present,
					// otherwise null.
					message.what = 4;
					handler.sendMessage(message);
				}
			} catch (JSONException e1) {
				// A parse failure resets the flag whether or not the network is up, but code 4
				// with its network text is only set when NetworkDetector.detect1 returns false;
				// otherwise what stays 0.
				loggingIn = false;
				if(!NetworkDetector.detect1(context)) {
					message.what = 4;
					message.obj = "网络故障";
				}
				handler.sendMessage(message);
			} catch (ClassCastException e2) {
				loggingIn = false;
				if(!NetworkDetector.detect1(context)) {
					message.what = 4;
					message.obj = "网络故障";
				}
				handler.sendMessage(message);
			}
		}
	}
}
