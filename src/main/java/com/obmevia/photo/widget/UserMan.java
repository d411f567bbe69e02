/*
 * Runs the app's account popups (publish menu, update prompt, login, registration, terms, forgot
 * password) and the server calls behind them. Each show method builds its PopupWindow on first
 * use, keeps it in a field and only reshows it later. Login, register and reset buttons call the
 * matching check method, which validates the form, fills a GET URL and starts an AsyncTask. The
 * task fetches in the background, then on the UI thread parses the reply and stores the user in
 * the application, the local user database, the RongIM client and the "userInfo" preferences. The
 * check methods and tasks share the fields username, passw, userid, sp, userinfosDB and dialog, so
 * a window must be shown before its check runs.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.DreamTaskListActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PublishTaskActivity;
import com.obmevia.photo.R;
import com.obmevia.photo.UmsAgentUtil;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.NetworkDetector;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class UserMan {
	
	/**
	 * Current user id. It is first read from the application when the login window is built,
	 * overwritten by any "uu" in a login or register reply, and set to 1 when a success reply
	 * leaves it at 0.
	 */
	public int userid = 0;
	/**
	 * Taken from the form at submit time; the tasks write both to preferences only after a reply
	 * whose stat is ok.
	 */
	public String username = "";
	public String passw = "";
	/**
	 * Progress dialog opened by logincheck or registercheck and dismissed at the start of the
	 * task's onPostExecute.
	 */
	private AlertDialog dialog = null;
	
	/**
	 * Each window is created on its first show and kept for the life of this object, so later
	 * shows keep the earlier input and listeners.
	 */
	private PopupWindow loginWindow,registerWindow,serviceWindow,forgetWindow,updateWindow,pubWindow;
	/**
	 * Assigned only when the login window is first built; both tasks write preferences through it
	 * on success.
	 */
	private SharedPreferences sp;
	private Context mycontext;
	/**
	 * Recreated on every login or register window show; the tasks save id, nickname and face
	 * through it on success.
	 */
	private UserInfosDb userinfosDB;
	private PhotoApplication app = null;
	/**
	 * Set by showLoginWindow and run from the OK button of showmessage.
	 */
	private OperListener mListener=null;
	/**
	 * When true, or when userid is 1, the OK button of showmessage clears this and runs mListener;
	 * every login failure path clears it.
	 */
	public boolean isMine=false;
	
	/**
	 * Callback run after the user confirms a server message in showmessage.
	 */
	public interface OperListener {
		public void oper();
	}
	
	/**
	 * Keeps the context for inflating layouts, dialogs and starting activities, and the
	 * application for user state, URL rewriting and cookies; no window is built here.
	 */
	public UserMan(Context context,PhotoApplication apa){
		mycontext=context;
		app = apa;
	}

	/**
	 * 新任务弹出框
	 */
	public void showPubWindow(View vie) {
		View view = null;
		final View vi = vie;
		// Built only on the first call. The taskflag extra, 0 or 1, is what tells
		// PublishTaskActivity which kind of task to open.
		if (pubWindow == null) {
			view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.pub_menu, null);

			pubWindow = new PopupWindow(mycontext);
			// A background drawable lets the popup respond to outside touches and the back key,
			// together with the focusable and outside-touchable flags.
			pubWindow.setBackgroundDrawable(new BitmapDrawable());
			pubWindow.setFocusable(true);
			pubWindow.setTouchable(true);
			pubWindow.setOutsideTouchable(true);
			pubWindow.setContentView(view);
			pubWindow.setWidth(LayoutParams.MATCH_PARENT);
			pubWindow.setHeight(LayoutParams.MATCH_PARENT);
			pubWindow.setAnimationStyle(R.style.popuStyle);

			Button pbtn = (Button) view.findViewById(R.id.pub_menu_pub_btn);
			pbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each button dismisses the popup before starting its activity, so it is not
					// still open on return.
					pubWindow.dismiss();
					// 返回并显示任务发布页面
					Intent intent = new Intent();
					intent.setClass(mycontext, PublishTaskActivity.class);
					intent.putExtra("taskflag", 0);
					mycontext.startActivity(intent);
				}
			});
			
			Button dbtn = (Button) view.findViewById(R.id.pub_menu_dream_btn);
			dbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pubWindow.dismiss();
					// 返回并显示任务发布页面
					Intent intent = new Intent();
					intent.setClass(mycontext, PublishTaskActivity.class);
					intent.putExtra("taskflag", 1);
					mycontext.startActivity(intent);
				}
			});
			
			Button sbtn = (Button) view.findViewById(R.id.pub_menu_sponsor_btn);
			sbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pubWindow.dismiss();
					Intent intent = new Intent();
					intent.setClass(mycontext, DreamTaskListActivity.class);
					mycontext.startActivity(intent);
				}
			});
			Button cancelbtn = (Button) view.findViewById(R.id.pub_menu__cancle);
			cancelbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pubWindow.dismiss();
				}
			});
		}
		// The anchor view only supplies the window; the popup fills it from the bottom.
		pubWindow.showAtLocation(vi, Gravity.BOTTOM, 0, 0);
		pubWindow.update();
	}
	
	/**
	 * 新版本弹出框
	 */
	public void showUpdateWindow(View vie) {
		View view = null;
		final View vi = vie;
		if (updateWindow == null) {
			view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.update_dialog, null);

			updateWindow = new PopupWindow(mycontext);
			updateWindow.setBackgroundDrawable(new BitmapDrawable());
			updateWindow.setFocusable(true);
			updateWindow.setTouchable(true);
			updateWindow.setOutsideTouchable(true);
			updateWindow.setContentView(view);
			updateWindow.setWidth(LayoutParams.MATCH_PARENT);
			updateWindow.setHeight(LayoutParams.MATCH_PARENT);
			updateWindow.setAnimationStyle(R.style.popuStyle);

			// 更新按钮
			Button btn = (Button) view.findViewById(R.id.update_btn);
			// Hands the download link to whichever app handles web URLs through ACTION_VIEW.
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (updateWindow != null) {
						updateWindow.dismiss();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("http://apk-download.example/download/photo.apk");
						intent.setData(content_url);
						mycontext.startActivity(intent);
					}
				}
			});
			
			Button ctn = (Button) view.findViewById(R.id.update_cancel_btn);
			ctn.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
					if (updateWindow != null) {
						updateWindow.dismiss();
					}
				}
			});
		}
		updateWindow.showAtLocation(vi, Gravity.CENTER, 0, 0);
		updateWindow.update();
	}
	
	/**
	 * 登录弹出框
	 */
	public void showLoginWindow(View vie,OperListener oper) {
		// A new database helper and the caller's listener are taken on every call, even when the
		// window is cached, so the latest caller gets the callback.
		userinfosDB = new UserInfosDb(mycontext, app);
		final View vi = vie;
		mListener = oper;
		View view = null;
		if (loginWindow == null) {
			view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.login_dialog, null);

			loginWindow = new PopupWindow(mycontext);
			loginWindow.setBackgroundDrawable(new BitmapDrawable());
			loginWindow.setFocusable(true);
			loginWindow.setTouchable(true);
			loginWindow.setOutsideTouchable(true);
			loginWindow.setContentView(view);
			loginWindow.setWidth(LayoutParams.MATCH_PARENT);
			loginWindow.setHeight(LayoutParams.MATCH_PARENT);
			loginWindow.setAnimationStyle(R.style.popuStyle);
			// Stored name and password prefill the form only when the window is first built; later
			// shows keep whatever was typed.
			userid = app.getuserid();
			sp = mycontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			username = sp.getString("username", "");
			passw = sp.getString("password", "");
			TextView uv = (TextView) loginWindow.getContentView().findViewById(R.id.login_email);
			uv.setText(username);
			TextView pv = (TextView) loginWindow.getContentView().findViewById(R.id.login_password);
			pv.setText(passw);

			Button btn = (Button) view.findViewById(R.id.login_cancel_btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loginWindow != null) {
						loginWindow.dismiss();
					}
				}
			});
			Button registerbtn = (Button) view.findViewById(R.id.registerbtn);
			registerbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loginWindow != null) {
						loginWindow.dismiss();
					}
					// Login closes before registration opens, so only one of the two full-screen
					// popups is up.
					showRegisterWindow(vi);
				}
			});
			
			Button loginbtn = (Button) view.findViewById(R.id.loginbtn);
			loginbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					logincheck();
				}
			});
			
			LinearLayout forget = (LinearLayout) view.findViewById(R.id.forgetpass);
			forget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reset popup opens on top; the login popup stays open beneath it.
					showForgetWindow(vi);
				}
			});

		}
		Button button = (Button) loginWindow.getContentView().findViewById(R.id.loginbtn);
		loginWindow.showAtLocation(vi, Gravity.CENTER, 0, 0);
		loginWindow.update();
	}
	
	/**
	 * 注册弹出框
	 */
	public void showRegisterWindow(View vie) {
		userinfosDB = new UserInfosDb(mycontext, app);
		final View vi = vie;
		View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.register_dialog, null);

		// Listeners are attached only on this first build; later calls just reshow the window.
		if (registerWindow == null) {
			registerWindow = new PopupWindow(mycontext);
			registerWindow.setBackgroundDrawable(new BitmapDrawable());
			registerWindow.setFocusable(true);
			registerWindow.setTouchable(true);
			registerWindow.setOutsideTouchable(true);
			registerWindow.setContentView(view);
			registerWindow.setWidth(LayoutParams.MATCH_PARENT);
			registerWindow.setHeight(LayoutParams.MATCH_PARENT);
			registerWindow.setAnimationStyle(R.style.popuStyle);
			
			final CheckBox agreebtn = (CheckBox) view.findViewById(R.id.register_term_check);
			// The terms box starts checked; unchecking it makes the register button show alert 15
			// instead of submitting.
			agreebtn.setChecked(true);

			Button btn = (Button) view.findViewById(R.id.register_cancel_btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (registerWindow != null) {
						registerWindow.dismiss();
					}
				}
			});
			
			Button registerbtn = (Button) view.findViewById(R.id.register_dialog_registerbtn);
			registerbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(agreebtn.isChecked()){
						registercheck();
					}else{
						alert(15);
					}
					
				}
			});
			TextView termbtn = (TextView) view.findViewById(R.id.register_term);
			// Underlined through HTML so the label reads as a link; tapping it opens the terms
			// popup over registration.
			termbtn.setText(Html.fromHtml("<u>《用户协议》</u>"));
			termbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showServiceWindow(vi);
				}
			});
		}
		registerWindow.showAtLocation(vi, Gravity.CENTER, 0, 0);
		registerWindow.update();
	}
	
	/**
	 * 用户协议弹出框
	 */
	public void showServiceWindow(View vie) {
		final View vi = vie;
		View view = null;
		// Built once; its only button closes it and returns to the registration popup below.
		if (serviceWindow == null) {
			view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.userservice_dialog, null);

			serviceWindow = new PopupWindow(mycontext);
			serviceWindow.setBackgroundDrawable(new BitmapDrawable());
			serviceWindow.setFocusable(true);
			serviceWindow.setTouchable(true);
			serviceWindow.setOutsideTouchable(true);
			serviceWindow.setContentView(view);
			serviceWindow.setWidth(LayoutParams.MATCH_PARENT);
			serviceWindow.setHeight(LayoutParams.MATCH_PARENT);
			serviceWindow.setAnimationStyle(R.style.popuStyle);

			Button btn = (Button) view.findViewById(R.id.user_service_read_cancel_btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serviceWindow != null) {
						serviceWindow.dismiss();
					}
				}
			});
		}
		serviceWindow.showAtLocation(vi, Gravity.CENTER, 0, 0);
		serviceWindow.update();
	}
	
	/**
	 * 忘记密码弹出框
	 */
	public void showForgetWindow(View vie) {
		final View vi = vie;
		View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.forget_dialog, null);
		// Built once; the submit button runs forgetcheck against this window's fields.
		if (forgetWindow == null) {
			forgetWindow = new PopupWindow(mycontext);
			forgetWindow.setBackgroundDrawable(new BitmapDrawable());
			forgetWindow.setFocusable(true);
			forgetWindow.setTouchable(true);
			forgetWindow.setOutsideTouchable(true);
			forgetWindow.setContentView(view);
			forgetWindow.setWidth(LayoutParams.MATCH_PARENT);
			forgetWindow.setHeight(LayoutParams.MATCH_PARENT);
			forgetWindow.setAnimationStyle(R.style.popuStyle);

			Button btn = (Button) view.findViewById(R.id.forget_cancel_btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (forgetWindow != null) {
						forgetWindow.dismiss();
					}
				}
			});
			
			Button forgetbtn = (Button) view.findViewById(R.id.forget_dialog_registerbtn);
			forgetbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					forgetcheck();
				}
			});
		}
		forgetWindow.showAtLocation(vi, Gravity.CENTER, 0, 0);
		forgetWindow.update();
	}
	
	/**
	 * 执行登录
	 */
	public void logincheck(){
		// Reads from the cached login window, so showLoginWindow must have run. The account may be
		// an email or a phone number; format is checked before the empty password.
		TextView tv = (TextView) loginWindow.getContentView().findViewById(R.id.login_email);
		String email = tv.getText().toString();
		TextView tv1 = (TextView) loginWindow.getContentView().findViewById(R.id.login_password);
		String password = tv1.getText().toString();
		if (!checkEmail(email) && !checkPhone(email)) {
			alert(1);
		} else if (password.equals("")) {
			alert(5);
		} else {
			if (loginWindow != null) {
			}
			dialog = tipsdialog.upDialog(mycontext, "正在登录...");
			// Kept in fields so LoginTask can store them in preferences after a successful reply.
			username = email;
			passw = password;
			String url = "https://api.photo-tasks.example/qzxs/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// Values are URL-encoded before substitution, and encoded text contains no '$' or
			// backslash, so replaceAll's replacement syntax never comes into play. The remaining
			// placeholders are left for app.changeurl, which the task applies.
			url = url.replaceAll("E_MAIL", URLEncoder.encode(email));
			url = url.replaceAll("PASSWORD", URLEncoder.encode(password));
			new LoginTask().execute(url);
		}
	}
	
	/**
	 * 执行注册
	 */
	public void registercheck(){
		TextView tv = (TextView) registerWindow.getContentView().findViewById(R.id.register_email);
		String email = tv.getText().toString();
		TextView tv1 = (TextView) registerWindow.getContentView().findViewById(R.id.register_password);
		String password = tv1.getText().toString();
		TextView tv2 = (TextView) registerWindow.getContentView().findViewById(R.id.register_repassword);
		String repassword = tv2.getText().toString();
		TextView tv3 = (TextView) registerWindow.getContentView().findViewById(R.id.register_nickname);
		String nickname = tv3.getText().toString();
		// Checks run in order: account format (alert 1), matching passwords (2), empty password
		// (5), empty nickname (17). For example, an empty password and an empty repeat are equal,
		// pass the match, and stop at alert 5.
		if (!checkEmail(email) && !checkPhone(email)) {
			alert(1);
		} else if (!password.equals(repassword)) {
			alert(2);
		} else if (password.equals("")) {
			alert(5);
		} else if (nickname.equals("")) {
			alert(17);
		} else {
			if (registerWindow != null) {
			}
			dialog = tipsdialog.upDialog(mycontext, "正在注册...");

			username = email;
			passw = password;

			String url = "https://api.photo-tasks.example/qzxs/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			url = url.replaceAll("E_MAIL", URLEncoder.encode(email));
			url = url.replaceAll("PASSWORD", URLEncoder.encode(password));
			url = url.replaceAll("NICKNAME", URLEncoder.encode(nickname));
			new RegisterTask().execute(url);
		}
	}
	
	/**
	 * 执行发送忘记密码邮件
	 */
	public void forgetcheck(){
		TextView tv = (TextView) forgetWindow.getContentView().findViewById(R.id.forget_email);
		String email = tv.getText().toString();
		TextView tv1 = (TextView) forgetWindow.getContentView().findViewById(R.id.forget_verify);
		tv1.getText().toString();
		// 判断邮件地址是否正确
		if (
				(!checkEmail(email) && !checkPhone(email))
				) {
			alert(1);
		} else {
			// t=0 requests an email reset; a value that only passes the phone check switches it to
			// t=1. changeurl is applied here and again inside ForgetTask.
			String url = "https://api.photo-tasks.example/qzxs/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			url = url.replaceAll("E_MAIL", URLEncoder.encode(email));
			// Encoding turns '=' into %3D, so the encoded e value can never contain the t=0 that
			// this replacement searches for.
			if(!checkEmail(email) && checkPhone(email)){
				url = url.replaceAll("t=0", "t=1");
			}
			url = app.changeurl(url);
			new ForgetTask().execute(url);
		}
	}
	
	/**
	 * 判断电子邮箱格式是否正确
	 * @param email
	 * @return
	 */
	public boolean checkEmail(String email) {
		String check = "^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * 判断电话号码格式是否正确
	 * 
	 * @param phone
	 * @return
	 */
	public boolean checkPhone(String phone) {
		// Exactly 11 digits: 13x, 15x with x any digit but 4, or 18x, then 8 more. "13812345678"
		// matches; "15412345678" does not.
		String check = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(phone);
		return matcher.matches();
	}
	
	/**
	 * 各种消息提示框
	 * @param index
	 */
	public void alert(int index) {
		// A fresh dialog per call. The custom layout is set after show, so it replaces the default
		// content the dialog installs when it is first shown.
		AlertDialog.Builder builder = new Builder(mycontext);
		// This local dialog is separate from the progress-dialog field and never affects it.
		final AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button ok = (Button) window.findViewById(R.id.alertbtn);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView infor = (TextView) window.findViewById(R.id.alert_text);

		// Indexes 1 to 18 pick a message; any other index leaves the layout's own text. Only 3 and
		// 6 also close the register or login window.
		if (index == 1) {
			infor.setText("用户名格式不正确。");
		}
		if (index == 2) {
			infor.setText("两次密码输入不一致。");
		}
		if (index == 3) {
			infor.setText("注册成功。");
			if (registerWindow != null) {
				registerWindow.dismiss();
			}
		}
		if (index == 4) {
			infor.setText("注册不成功。");
		}
		if (index == 5) {
			infor.setText("密码不能为空。");
		}
		if (index == 6) {
			infor.setText("登录成功。");
			if (loginWindow != null) {
				loginWindow.dismiss();
			}
		}
		if (index == 7) {
			infor.setText("登录失败，请检查用户名和密码。");
		}
		if (index == 8) {
			infor.setText("请查看您的邮箱或短信。");
		}
		if (index == 9) {
			infor.setText("重置密码失败，请检查用户名是否正确。");
		}
		if (index == 10) {
			infor.setText("该帐户已经注册。");
		}
		if (index == 11) {
			infor.setText("成功抢到任务。");
		}
		if (index == 12) {
			infor.setText("网络环境故障，请稍后再试。");
		}
		if (index == 13) {
			// Index 13 adds the running total from app.getCollectSum to the success text.
			String cs = app.getCollectSum();
			infor.setText("成功抢到任务。\n领取任务的总额已达 "+cs+" 元。");
		}
		if (index == 14) {
			infor.setText("系统忙，请稍后再试。");
		}
		if (index == 15) {
			infor.setText("请勾选“已阅读并同意《用户协议》”。");
		}
		if (index == 16) {
			infor.setText("你有新消息。");
		}
		if (index == 17) {
			infor.setText("昵称不能为空。");
		}
		if (index == 18) {
			infor.setText("该昵称已经注册。");
		}
		
	}
	
	/**
	 * Shows the server's message text as given, using the same layout as alert.
	 */
	public void showmessage(String mes){
		AlertDialog.Builder builder = new Builder(mycontext);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button ok = (Button) window.findViewById(R.id.alertbtn);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The listener runs only when isMine is set or the id is 1, the value stored after
				// a success reply without a usable uu. isMine is cleared before the listener runs.
				if(isMine || userid==1){
					isMine=false;
					if(mListener!=null)mListener.oper();
				}
			}
		});
		TextView infor = (TextView) window.findViewById(R.id.alert_text);

		infor.setText(mes);
	}
	
	/**
	 * 执行注册的异步任务
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {
		public RegisterTask() {
		}

		@Override
		protected String doInBackground(String... urls) {
			// Each call makes its own client and shuts its connection manager in finally. A thrown
			// exception or a non-200 status leaves the result as the empty string.
			HttpClient client = HttpUtils.getCustomClient(mycontext);
			String strResult = "";
			try {

				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				HttpResponse res = client.execute(get);

				// 判断请求是否已成功
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					// The body text is turned back into bytes as ISO-8859-1 and decoded as UTF-8.
					// Since ISO-8859-1 maps each byte to exactly one char, this restores the raw
					// bytes when the body was read in that charset.
					strResult = new String(message.getBytes("iso-8859-1"), "UTF-8");
					
					String ck = "";
					// Cookie values are joined with ';', e.g. "a=1" and "b=2" give "a=1;b=2;".
					// Here they are collected only on a 200 reply.
					for (Header h : res.getHeaders("Set-Cookie")) {
						ck += h.getValue() + ";";
					}
					app.setCookieJson(ck);
				}
			} catch (Exception e) {

				return strResult;
			} finally {
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}
			// Defaults apply when a key is missing. An empty result makes nextValue throw
			// JSONException, and a non-object value such as 0 throws ClassCastException; both show
			// the default text.
			String rstat = "error";
			String rmeg = "系统故障，注册失败。";
			String token = "";
			String nick="";
			String lface="";
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if (infor.has("stat"))
					rstat = infor.getString("stat");
				if (infor.has("message"))
					rmeg = infor.getString("message");
				// uu overwrites the shared userid even when stat is not ok.
				if (infor.has("uu"))
					userid = infor.getInt("uu");
				if (infor.has("token"))
					token = infor.getString("token");
				if(infor.has("nick"))
					nick=infor.getString("nick");
				if(infor.has("face"))
					lface=infor.getString("face");

				if (rstat.equals("ok")) {
					// A success that leaves the id at 0 stores 1 instead, which showmessage then
					// treats as a trigger for the listener.
					if (userid == 0) {
						userid = 1;
					}
					app.setUserIndex(userid);
					app.setUname(username);
					userinfosDB.saveUserInfo(userid+"",nick,lface);
					// The face string becomes the avatar URI for the RongIM current user, and
					// outgoing messages carry the user info.
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					Editor editor = sp.edit();
					editor.putString("rongIM_token", token);
					editor.putString("username", username);
					editor.putString("password", passw);
					// commit writes synchronously, so the token and credentials are stored before
					// the message appears.
					editor.commit();
					app.isRongIMConnected=false;
					showmessage(rmeg);
					if (registerWindow != null) {
						registerWindow.dismiss();
					}
					// The analytics id is bound only on the success path.
					UmsAgentUtil.bindUserid(mycontext, userid+"");
				} else {
					showmessage(rmeg);
				}
			} catch (org.json.JSONException e) {
				showmessage(rmeg);
			} catch (java.lang.ClassCastException e) {
				showmessage(rmeg);
			}
		}
	}
	
	/**
	 * 执行登录的异步任务
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {
		public LoginTask() {
		}

		@Override
		protected String doInBackground(String... urls) {
			// Unlike RegisterTask, cookies are collected whatever the status code, as long as
			// execute returned a response.
			HttpClient client = HttpUtils.getCustomClient(mycontext);
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				HttpResponse res = client.execute(get);
				// 判断请求是否已成功
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"), "UTF-8");
				}
				String ck = "";
				for (Header h : res.getHeaders("Set-Cookie")) {
					ck += h.getValue() + ";";
				}
				app.setCookieJson(ck);
			} catch (Exception e) {
				return strResult;
			} finally {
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
			String lmeg = "系统故障，登录失败。";
			String lface = "";
			String token = "";
			String nick="";
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				// 此时已经获得返回结果的一个JSONObject对象，里面包含了多个key-value对
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				if (infor.has("stat"))
					lstat = infor.getString("stat");
				if (infor.has("message"))
					lmeg = infor.getString("message");
				if (infor.has("face"))
					lface = infor.getString("face");
				if (infor.has("uu"))
					userid = infor.getInt("uu");
				if(infor.has("token"))
					token = infor.getString("token");
				// mcount is copied to app.extraC before stat is checked, so a failure reply that
				// carries it still updates it.
				if(infor.has("mcount")){
					String mcount = infor.getString("mcount");
					app.extraC=mcount;
				}
				if(infor.has("nick"))
					nick=infor.getString("nick");
				if (lstat.equals("ok")) {
					
					if (userid == 0) {
						userid = 1;
					}
					app.setUserIndex(userid);
					app.setUname(username);
					app.setFace(lface);
					userinfosDB.saveUserInfo(userid+"",nick,lface);
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid+"", nick, Uri.parse(lface)));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
					Editor editor = sp.edit();
					editor.putString("rongIM_token", token);
					editor.putString("username", username);
					editor.putString("password", passw);
					editor.commit();
					app.isRongIMConnected=false;
					showmessage(lmeg);
					if (loginWindow != null) {
						loginWindow.dismiss();
					}
					UmsAgentUtil.bindUserid(mycontext, userid+"");
							
				} else {
					// Clearing isMine means the OK tap runs the listener only if userid happens to
					// be 1.
					isMine=false;
					showmessage(lmeg);
				}
			} catch (org.json.JSONException e) {
				isMine=false;
				// For a reply that cannot be parsed, a false result from NetworkDetector.detect1
				// shows a network-failure message; otherwise the default login failure text
				// appears.
				if (!NetworkDetector.detect1(mycontext)) {
					showmessage("网络故障");
				} else {
					showmessage(lmeg);
				}
			} catch (java.lang.ClassCastException e) {
				isMine=false;
				if (!NetworkDetector.detect1(mycontext)) {
					showmessage("网络故障");
				} else {
					showmessage(lmeg);
				}
			}
		}
	}
	
	/**
	 * 执行忘记密码的异步任务
	 */
	private class ForgetTask extends AsyncTask<String, Void, String> {
		public ForgetTask() {
		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient client = HttpUtils.getCustomClient(mycontext);
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				// Sends the stored cookie string from app.getCookiestr along with the reset
				// request.
				get.addHeader("Cookie", app.getCookiestr());
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"), "UTF-8");
				}
			} catch (Exception e) {
				return strResult;
			} finally {
				// 关闭连接 。
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {

			// The reply is plain text: exactly "0" means the reset was sent (alert 8). Anything
			// else, including the empty string from a failed request, gives alert 9. No progress
			// dialog is used for this flow.
			if (result.equals("0")) {
				alert(8);
			} else {
				alert(9);
			}
		}
	}

}
