/*
 * Validates account input, sends login, registration, third-party login and password-reset
 * requests as HTTP GETs on AsyncTasks, and reports each outcome to the caller's Handler as a
 * Message code. Public check methods store the credentials in fields, build a URL from a template
 * and start a task. Each task fetches the response in doInBackground, captures Set-Cookie values
 * into the application object, and parses the JSON in onPostExecute on the main thread. On success
 * the user id, name, face, chat token and credentials are written to PhotoApplication,
 * UserInfosDb, RongIM and the "userInfo" preferences. A third-party login that is not accepted
 * falls through to a third-party registration.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.UmsAgentUtil;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.NetworkDetector;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserManage {
	/**
	 * Values sent as Message.what to the Handler given to the constructor; the receiver tells
	 * outcomes apart by these numbers, so each constant must keep a distinct value (they are
	 * currently all different).
	 */
	public static final int USERNAME_IS_NULL = 0;
	public static final int PASSWORD_IS_NULL = 1;
	public static final int USERNAME_FORMAT_INCORRECT = 2;
	public static final int PASSWORD_FORMAT_INCORRECT = 33;
	public static final int USERNICK_IS_NULL = 43;
	
	public static final int LOGIN_SUCCESS = 3;
	public static final int LOGIN_FAILD = 4;
	public static final int REGISTER_SUCCESS = 7;
	public static final int REGISTER_FAILD = 8;
	
	public static final int REPASSWORD_IS_NULL = 5;

	public static final int REPASSWORD_NOT_COMPARE = 6;
	
	public static final int GET_USERINFO_SUCCESS = 10;
	public static final int GET_USERINFO_FAILD = 11;
	
	public static final int SET_USERHEADER = 9;
	
	public static final int FORGET_SUCCESS = 12;
	public static final int FORGET_FAILD = 13;
	
	public static final int PLATFORM_MSG_AUTH_CANCEL = 35;
	public static final int PLATFORM_MSG_AUTH_ERROR = 34;
	public static final int PLATFORM_MSG_AUTH_COMPLETE = 36;
	
	public static final int PLATFORM_MSG_USERID_FOUND = 37;
	public static final int PLATFORM_MSG_LOGIN = 38;
	
	public static final int CHECK_AGREE = 44;
	
	/**
	 * Receives every result code; messages from the tasks are sent in onPostExecute, so they
	 * arrive on the main thread.
	 */
	private Handler mhandler;
	private Context mcontext;
	private PhotoApplication app;
	private UserInfosDb userinfosDB;
	
	/**
	 * These credential fields are set before a task starts and read again in onPostExecute to be
	 * stored, so they must not be overwritten while a request is running.
	 */
	private String musername;
	private String mpassword;
	private String mNick; 
	private String msex;
	private String mheader;
	/**
	 * Assigned when a login or registration starts and dismissed at the start of onPostExecute in
	 * the login, register and both third-party tasks; ForgetTask neither shows nor dismisses it.
	 */
	private AlertDialog dialog;
	private SharedPreferences sp;
	/**
	 * Shared by all tasks: it is only overwritten when the response has "uu", so a response
	 * without it keeps the id from an earlier request.
	 */
	private int userid;

	/**
	 * Within this class it is only ever assigned false, on LoginTask failure and parse-error
	 * paths.
	 */
	public boolean isMine = false;
	
	/**
	 * Credentials and the chat token of a successful login or registration are written to the
	 * private "userInfo" preferences opened here.
	 */
	public UserManage(Context context,Handler hd) {
		mcontext = context;
		mhandler = hd;
		app = (PhotoApplication) mcontext.getApplicationContext();
		sp = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userinfosDB = new UserInfosDb(mcontext,app);
	}

	/**
	 * The name must be an e-mail address or a supported mobile number; otherwise only
	 * USERNAME_FORMAT_INCORRECT is sent and no request or dialog is started. The password is not
	 * format-checked on login.
	 */
	public void logincheck(String username,String password){
		musername = username;
		mpassword = password;
		if(!checkEmail(username)&&!checkPhone(username)){
			mhandler.sendEmptyMessage(USERNAME_FORMAT_INCORRECT);
		}else{
			dialog = tipsdialog.upDialog(mcontext,
					"正在登录...");
			doLogin();
		}
	}
	
	private void doLogin() {
		// Only E_MAIL and PASSWORD are filled here; the URL is passed through app.changeurl inside
		// LoginTask before it is sent.
		String url = "https://www.photo-reward.example/api/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE"
				+ "&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		try {
			// URLEncoder output holds only letters, digits, '.', '-', '*', '_', '+' and '%'
			// escapes, so it contains no '$' or '\' that replaceAll would treat as group
			// references.
			url = url.replaceAll("E_MAIL",URLEncoder.encode(musername, HTTP.UTF_8));
			url = url.replaceAll("PASSWORD",URLEncoder.encode(mpassword, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns at once; the outcome reaches the Handler later as LOGIN_SUCCESS or LOGIN_FAILD.
		new LoginTask().execute(url);
	}
	//检查邮箱是否合法
	public boolean checkEmail(String email) {
		Pattern pattern = Pattern
				.compile("^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	//检查手机是否合法
	public boolean checkPhone(String phone){
		// Accepts exactly 11 digits starting with 13, 15, 17 or 18; after 15 the character class
		// excludes 4, commas and non-digits, so "13812345678" matches and "15412345678" does not.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	
	public void logout(){
	}
	
	/**
	 * Checks run in order name format, password format, then equality with the repeat, and only
	 * the first failing check is reported; fields are stored only once all pass.
	 */
	public void registercheck(String username,String usernick,String password,String repassword){
		if(!checkEmail(username)&&!checkPhone(username)){
			mhandler.sendEmptyMessage(USERNAME_FORMAT_INCORRECT);
		}else{
			if(!checkPwd(password)){
				mhandler.sendEmptyMessage(PASSWORD_FORMAT_INCORRECT);
			}else if(!password.equals(repassword)){
				mhandler.sendEmptyMessage(REPASSWORD_NOT_COMPARE);
			}else{
				dialog = tipsdialog.upDialog(mcontext,
						"正在注册...");
				musername = username;
				mpassword = password;
				mNick = usernick;
				doRegister();
			}
		}
	}
	
	private void doRegister() {
		// Fills E_MAIL, PASSWORD and NICKNAME with URL-encoded values; RegisterTask passes the
		// result through app.changeurl before sending.
		String url = "https://www.photo-reward.example/api/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE"
				+ "&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		try {
			url = url.replaceAll("E_MAIL",URLEncoder.encode(musername, HTTP.UTF_8));
			url = url.replaceAll("PASSWORD",URLEncoder.encode(mpassword, HTTP.UTF_8));
			url = url.replaceAll("NICKNAME",URLEncoder.encode(mNick, HTTP.UTF_8));
			url = url.replaceAll("HEADERIMAGE","");
			url = url.replaceAll("SEX","");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new RegisterTask().execute(url);
	}
	
	/**
	 * Reports USERNAME_FORMAT_INCORRECT for an invalid name without contacting the server; a valid
	 * name leads to FORGET_SUCCESS or FORGET_FAILD from ForgetTask.
	 */
	public void forgetcheck(String username){
		if(!checkEmail(username)&&!checkPhone(username)){
			mhandler.sendEmptyMessage(USERNAME_FORMAT_INCORRECT);
		}else{
			String url = "https://www.photo-reward.example/api/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE"
					+ "&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			
			try {
				url = url.replaceAll("E_MAIL",URLEncoder.encode(username, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// phone numbers are sent with t=1, e-mail addresses keep t=0
			if(checkEmail(username)){
			}else if(checkPhone(username)){
				url=url.replaceAll("t=0","t=1");
			}
			// ForgetTask applies app.changeurl once more to the URL it receives.
			url = app.changeurl(url);
			new ForgetTask().execute(url);
		}
	}
	
	/**
	 * Six to 22 characters drawn from letters, digits and @!#$%^&*.~ only; "abc12" fails on length
	 * and "abc 123" fails on the space.
	 */
	private boolean checkPwd(String pwd) {
		Pattern pattern = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,22}$");	
		
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}
	public void thirdPlatLogin(String openid,String platformNICK,String nickname,String sex,String headerimage){
		System.out.println("--------xxxxx =--------------thirdPlatLogin--");
		musername = openid+"@"+platformNICK+".com";
		mpassword = openid;
		mNick = nickname;
		// Only the exact value "m" maps to "2"; every other value, including "M", maps to "1".
		if(sex.equals("m")){
			msex = "2";
		}else{
			msex = "1";
		}
		if(!"none".equals(headerimage)){
			mheader ="http://"+headerimage;
		}else{
			mheader = "";
		}
		System.out.println("--------xxxxx =----------------"+mNick+"---"+msex+"---"+mheader);
		doThirdPlatLogin();
	}
	
	/**
	 * Uses the same endpoint and parameters as doLogin, but the result goes to ThirdPlatLoginTask,
	 * which can go on to register the account.
	 */
	private void doThirdPlatLogin() {
		dialog = tipsdialog.upDialog(mcontext,
				"正在登录...");
		String url = "https://www.photo-reward.example/api/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE"
				+ "&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		try {
			url = url.replaceAll("E_MAIL",URLEncoder.encode(musername, HTTP.UTF_8));
			url = url.replaceAll("PASSWORD",URLEncoder.encode(mpassword, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new ThirdPlatLoginTask().execute(url);
	}
	
	/**
	 * Called from ThirdPlatLoginTask when the login response is not "ok"; it shows a new dialog
	 * because the login task already dismissed the previous one.
	 */
	private void doThirdPlatRegister() {
		dialog = tipsdialog.upDialog(mcontext,
				"正在登录...");
		String url = "https://www.photo-reward.example/api/nurww.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&f=HEADERIMAGE&sex=SEX&lo=LONGTITUDE&la=LATITUDE"
				+ "&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		try {
			url = url.replaceAll("E_MAIL",URLEncoder.encode(musername, HTTP.UTF_8));
			url = url.replaceAll("PASSWORD",URLEncoder.encode(mpassword, HTTP.UTF_8));
			url = url.replaceAll("NICKNAME",URLEncoder.encode(mNick, HTTP.UTF_8));
			url = url.replaceAll("HEADERIMAGE",URLEncoder.encode(mheader, HTTP.UTF_8));
			url = url.replaceAll("SEX",URLEncoder.encode(msex, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = app.changeurl(url);
		new ThirdPlatRegisterTask().execute(url);
	}
	
	/**
	 * Handles the registration step of a third-party login, so it reports LOGIN_SUCCESS or
	 * LOGIN_FAILD rather than the registration codes.
	 */
	private class ThirdPlatRegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = HttpUtils.getCustomClient(mcontext);
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(params[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					// EntityUtils falls back to ISO-8859-1 when the response names no charset;
					// turning the text back into ISO-8859-1 bytes and decoding them as UTF-8
					// recovers the UTF-8 body.
					strResult = new String(message.getBytes("iso-8859-1"),"UTF-8");
					// First and last Set-Cookie values are joined with ';'; with only one header
					// both are the same, so "a=1" becomes "a=1;a=1". Without the header,
					// getFirstHeader returns null and the exception is absorbed by the catch
					// below.
					Header hd = res.getFirstHeader("Set-Cookie");
					String ck = hd.getValue();
	        		hd = res.getLastHeader("Set-Cookie");
	        		ck+=";"+hd.getValue();
	        		app.setCookieJson(ck);
				}
			} catch (Exception e) {
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Defaults used when keys are absent: a missing "stat" counts as failure, and the
			// default message text stays in msg.obj unless the server sends "message".
			String rstat = "error";
			String rmeg = "系统故障，注册失败!!!";
			String rface = "";
			String rsource = "third";
			String token = "";
			String nick = "";
			String lface = "";
			
			Message msg = new Message();
			msg.obj = rmeg;
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				// An empty body (non-200 status or a failed request) makes nextValue throw
				// JSONException, and a body that is not an object throws ClassCastException; both
				// end as LOGIN_FAILD.
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if(infor.has("stat")){
				  rstat = infor.getString("stat");
				}
				if(infor.has("message")){
					rmeg = infor.getString("message");
					msg.obj = rmeg;
				}
				if(infor.has("face")){ 
					rface = infor.getString("face");
				}
				if(infor.has("source")){rsource = infor.getString("source");}
				if(infor.has("uu")){userid = infor.getInt("uu");}
				if(infor.has("token")){token = infor.getString("token");}
				if(infor.has("nick")){nick = infor.getString("nick");}
				if(infor.has("face")){lface = infor.getString("face");}
				
				if (rstat.equals("ok")) {
					// An id of 0 (no "uu" yet, or the server sent 0) is replaced by 1 before being
					// stored.
					if(userid==0){userid=1;}
					app.setUserIndex(userid);
					app.setUname(musername);
					app.setFace(rface);
					if(!rsource.equals("")){
						app.source = rsource;
					}
					
					userinfosDB.saveUserInfo(userid+"", nick, lface);
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					
					// commit writes synchronously, so the token and credentials are on disk before
					// LOGIN_SUCCESS is sent.
					Editor editor = sp.edit();  
					editor.putString("rongIM_token", token);
					editor.putString("username",musername);
					editor.putString("password",mpassword);
					editor.commit();
					
					// Cleared after new user info is set in RongIM and the token is stored.
					app.isRongIMConnected=false;
					UmsAgentUtil.bindUserid(mcontext, userid+"");
					msg.what = LOGIN_SUCCESS;
					mhandler.sendMessage(msg);
				} else {
					// Any stat other than "ok" is final here; unlike ThirdPlatLoginTask there is
					// no further fallback.
					msg.what = LOGIN_FAILD;
					mhandler.sendMessage(msg);
				}
			} catch (JSONException ex) {
				msg.what = LOGIN_FAILD;
				mhandler.sendMessage(msg);
			} catch (ClassCastException ex) {
				msg.what = LOGIN_FAILD;
				mhandler.sendMessage(msg);
			}
		}

	}
	
	/**
	 * First step of a third-party login: an "ok" response logs the user in, any other parsed
	 * response triggers doThirdPlatRegister.
	 */
	private class ThirdPlatLoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = HttpUtils.getCustomClient(mcontext);
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(params[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"),"UTF-8");
				}
				
				// Unlike the register tasks, cookies are captured whatever the status code, as
				// long as the request itself returned.
				Header hd = res.getFirstHeader("Set-Cookie");
				String ck = hd.getValue();
        		hd = res.getLastHeader("Set-Cookie");
        		ck+=";"+hd.getValue();
        		app.setCookieJson(ck);
			} catch (Exception e) {
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			String lstat = "error";
			String lface = "";
			String lsource = "third";
			String token = "";
			String nick = "";
			Message msg = new Message();
			// Preset so that a parse failure reports LOGIN_FAILD with whatever msg.obj holds, the
			// server message if it was read before the failure, otherwise null.
			msg.what = LOGIN_FAILD;
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if(infor.has("stat")){
				  lstat = infor.getString("stat");
				}
				if(infor.has("message")){
					String lmeg = infor.getString("message");
					msg.obj = lmeg;	
				}
				if(infor.has("face")){ lface = infor.getString("face");}
				if(infor.has("source")){lsource = infor.getString("source");}
				if(infor.has("uu")){userid = infor.getInt("uu");}
				if(infor.has("token")){token = infor.getString("token");}
				// Stored in app.extraC as text before "stat" is checked, so it is saved even when
				// the login is refused.
				if(infor.has("mcount")){
					String mcount = infor.getString("mcount");
					app.extraC = mcount;
				}
				if(infor.has("nick")){nick = infor.getString("nick");}
				
				if (lstat.equals("ok")) {
					if(userid==0){userid=1;}
					app.setUserIndex(userid);
					app.setUname(musername);
					app.setFace(lface);
					if(!lsource.equals("")){
						app.source = lsource;
					}
					
					userinfosDB.saveUserInfo(userid+"", nick, lface);
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					
					Editor editor = sp.edit();  
					editor.putString("rongIM_token", token);
					editor.putString("username",musername);
					editor.putString("password",mpassword);
					editor.commit();
					
					app.isRongIMConnected=false;
					UmsAgentUtil.bindUserid(mcontext, userid+"");
					msg.what = LOGIN_SUCCESS;
					mhandler.sendMessage(msg);
				} else {
					// unknown third-party account: register it
					doThirdPlatRegister();
				}
			} catch (JSONException ex) {
				// A network-failure text replaces msg.obj only when NetworkDetector.detect1
				// returns false; otherwise the message is sent unchanged.
				if(!NetworkDetector.detect1(mcontext)){
					msg.what = LOGIN_FAILD;	
					msg.obj = "网络故障";
				}
				mhandler.sendMessage(msg);
			} catch (ClassCastException ex) {
				if(!NetworkDetector.detect1(mcontext)){
					msg.what = LOGIN_FAILD;	
					msg.obj = "网络故障";
				}
				mhandler.sendMessage(msg);
			}
		}

	}
	
	/**
	 * Builds a plain DefaultHttpClient instead of HttpUtils.getCustomClient and sends the stored
	 * cookie string with the request.
	 */
	private class ForgetTask extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(params[0]));
				get.addHeader("Cookie", app.getCookiestr());
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String code = EntityUtils.toString(res.getEntity());
					strResult = new String(code.getBytes("iso-8859-1"),"UTF-8");
				}
			} catch (Exception e) {
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// The reset endpoint answers with plain text: only the exact body "0" counts as
			// success, and an empty body from a failed request counts as failure.
			if (result.equals("0")) {
				mhandler.sendEmptyMessage(FORGET_SUCCESS);
			} else {
				mhandler.sendEmptyMessage(FORGET_FAILD);
			}
		}

	}
	
	/**
	 * Registration with e-mail or phone; stores the same session data as a login but reports
	 * REGISTER_SUCCESS or REGISTER_FAILD.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = HttpUtils.getCustomClient(mcontext);
			String strResult = "";
			try {
				
				HttpGet get = new HttpGet(app.changeurl(params[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"),"UTF-8");
					
					Header hd = res.getFirstHeader("Set-Cookie");
					String ck = hd.getValue();
	        		hd = res.getLastHeader("Set-Cookie");
	        		ck+=";"+hd.getValue();
	        		app.setCookieJson(ck);
				}

			} catch (Exception e) {
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			String rstat = "error";
			String rmeg = "系统故障，注册失败。";
			String token = "";
			String nick = "";
			String lface = "";
			
			// obtainMessage sets mhandler as the target, which is why sendToTarget is used below
			// instead of mhandler.sendMessage.
			Message msg = mhandler.obtainMessage();
			msg.obj = rmeg;
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if(infor.has("stat")){
					rstat = infor.getString("stat");
				}
				if(infor.has("message")){
					rmeg = infor.getString("message");
					msg.obj = rmeg;
				}
				if(infor.has("uu")){userid = infor.getInt("uu");}
				if(infor.has("token")){token = infor.getString("token");}
				if(infor.has("nick")){nick = infor.getString("nick");}
				if(infor.has("face")){lface = infor.getString("face");}
				
				if (rstat.equals("ok")) {
					if(userid==0){userid=1;}
					app.setUserIndex(userid);
					app.setUname(musername);
					// Marks the account as a normal one; unlike the login paths, the face is saved
					// to UserInfosDb and RongIM but not passed to app.setFace.
					app.source = "normal";
					
					userinfosDB.saveUserInfo(userid+"", nick, lface);
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					
					Editor editor = sp.edit();  
					editor.putString("rongIM_token", token);
					editor.putString("username",musername);
					editor.putString("password",mpassword);
					editor.commit();
					
					app.isRongIMConnected=false;
					
					UmsAgentUtil.bindUserid(mcontext, userid+"");
					
					msg.what = REGISTER_SUCCESS;
					msg.sendToTarget();
				} else {
					msg.what = REGISTER_FAILD;
					msg.sendToTarget();
				}
			} catch (JSONException ex) {
				msg.what = REGISTER_FAILD;
				msg.sendToTarget();
			} catch (ClassCastException ex) {
				msg.what = REGISTER_FAILD;
				msg.sendToTarget();
			}
		}

	}
	
	/**
	 * Password login for e-mail or phone accounts.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = HttpUtils.getCustomClient(mcontext);
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(params[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"),"UTF-8");
				}
				// join all Set-Cookie values into one cookie string
				String ck = "";
                // Each value is followed by ';', so cookies "a=1" and "b=2" give "a=1;b=2;", and
                // no headers give "", which still replaces the stored cookie.
                Header[] heads = res.getHeaders("Set-Cookie");
                for(Header h : heads){
                	ck+=h.getValue()+";";
                }
        		app.setCookieJson(ck);
			} catch (Exception e) {
				 // Errors are only logged; strResult stays empty, which onPostExecute turns into
				 // LOGIN_FAILD.
				 e.printStackTrace();
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			String lstat = "error";
			String lface = "";
			String token = "";
			String nick = "";
			Message msg = new Message();
			// Same preset as ThirdPlatLoginTask: parse failures keep LOGIN_FAILD and differ only
			// in msg.obj.
			msg.what = LOGIN_FAILD;
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if(infor.has("stat")){
				  lstat = infor.getString("stat");
				}
				if(infor.has("message")){
					String lmeg = infor.getString("message");
					msg.obj = lmeg;	
				}
				if(infor.has("face")){ lface = infor.getString("face");}
				if(infor.has("uu")){userid = infor.getInt("uu");}
				if(infor.has("token")){token = infor.getString("token");}
				if(infor.has("mcount")){
					String mcount = infor.getString("mcount");
					app.extraC = mcount;
				}
				if(infor.has("nick")){nick = infor.getString("nick");}
				
				if (lstat.equals("ok")) {
					if(userid==0){userid=1;}
					app.setUserIndex(userid);
					app.setUname(musername);
					app.setFace(lface);
					
					// Login source is fixed to "normal" here, while the third-party tasks take it
					// from the response's "source" and fall back to "third".
					app.source = "normal";
					
					userinfosDB.saveUserInfo(userid+"", nick, lface);
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					
					Editor editor = sp.edit();  
					editor.putString("rongIM_token", token);
					editor.putString("username",musername);
					editor.putString("password",mpassword);
					editor.commit();
					
					app.isRongIMConnected=false;
					UmsAgentUtil.bindUserid(mcontext, userid+"");
					msg.what = LOGIN_SUCCESS;
					mhandler.sendMessage(msg);
				} else {
					// Every failure path of this task resets the flag before notifying the
					// Handler.
					isMine = false;
					msg.what = LOGIN_FAILD;
					mhandler.sendMessage(msg);
				}
			} catch (JSONException ex) {
				isMine = false;
				// Only a false result from NetworkDetector.detect1 replaces msg.obj with the
				// network-failure text; otherwise any server message read earlier is kept.
				if(!NetworkDetector.detect1(mcontext)){
					msg.what = LOGIN_FAILD;
					msg.obj = "网络故障";	
				}
				
				mhandler.sendMessage(msg);
			} catch (ClassCastException ex) {
				isMine = false;
				if(!NetworkDetector.detect1(mcontext)){
					msg.what = LOGIN_FAILD;	
					msg.obj = "网络故障";
				}
				mhandler.sendMessage(msg);
			}
		}

	}
}
