/*
 * Collects an email, a nickname and two password entries, checks them locally, and hands valid
 * input to LoginHelper.register. Local check failures and LoginHelper's results both arrive as
 * message codes on the same handler. The handler shows one dialog per code, or on code 7 opens a
 * web page and finishes with a success extra. termChecked blocks submission until the agreement
 * box is ticked, and the overridden finish gives every exit the same slide-out animation.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoginHelper;

public class RegisterActivity extends Activity {

	private LoginHelper registerRequest;
	private AccountDialogs agreementHelper;
	private SharedPreferences userInfoPrefs;
	
	private PhotoApplication app;
	
	private boolean termChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resister);
		initHelpers();
		initView();
	}

	private void initHelpers() {
		app = (PhotoApplication) getApplication();
		// Field initialisers run before onCreate, so handler already exists when LoginHelper
		// receives it.
		registerRequest = new LoginHelper(this, handler);
        agreementHelper = new AccountDialogs(this, app);
        userInfoPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
	}

	private void initView() {
		final ImageView termCheckView = (ImageView)findViewById(R.id.register_term_check);
		
		// Starts checked. Each click swaps the icon first and then flips the flag, so clicking a
		// checked box shows check4 and sets termChecked to false.
		termChecked = true;
		termCheckView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (termChecked) {
					termCheckView.setImageResource(R.drawable.check4);
				} else {
					termCheckView.setImageResource(R.drawable.check5);
				}
				termChecked = !termChecked;
			}
		});
		
		LinearLayout cancelBtn = (LinearLayout) findViewById(R.id.register_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView registerBtn = (TextView)findViewById(R.id.register_dialog_registerbtn);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (termChecked) {
					EditText emailText = (EditText)findViewById(R.id.register_email);
					EditText nknameText = (EditText)findViewById(R.id.register_nickname);
					EditText pwdText = (EditText)findViewById(R.id.register_password);
					EditText rpwdText = (EditText)findViewById(R.id.register_repassword);
					
					String email = emailText.getText().toString();
					String nkname = nknameText.getText().toString();
					String pwd = pwdText.getText().toString();
					String rpwd = rpwdText.getText().toString();
					
					// Checks run in this order and only the first failure is reported: email,
					// nickname, password, a '/' in the password, then the repeat password.
					if (email==null || email.equals("")) {
						handler.sendEmptyMessage(0);
					} else if (nkname==null || nkname.equals("")) {
						handler.sendEmptyMessage(43);
					} else if (pwd==null || pwd.equals("")) {
						handler.sendEmptyMessage(1);
					} else if (pwd.contains("/")) {
						handler.sendEmptyMessage(33);
					} else if (rpwd==null || rpwd.equals("")) {
						handler.sendEmptyMessage(5);
					} else {
						// Codes 2, 6, 7 and 8, handled below, are not sent anywhere in this class;
						// registerRequest holds the same handler.
						registerRequest.register(email, nkname, pwd, rpwd);
					}
				} else {
					handler.sendEmptyMessage(44);
				}
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.register_term);
		tv.setText(Html.fromHtml("<u>《用户协议》</u>"));
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				agreementHelper.showUserServiceDialog(v);
			}
		});
	}

	/**
	 * Runs on the thread that created the activity. Every code maps to a fixed dialog except 7,
	 * which finishes, and 8, which shows text carried in the message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogUtils.showMessageDialog(RegisterActivity.this, "用户名不能为空！");
				break;
				
			case 43:
				DialogUtils.showMessageDialog(RegisterActivity.this, "昵称不能为空！");
				break;
				
			case 1:
				DialogUtils.showMessageDialog(RegisterActivity.this, "密码不能为空！");
				break;
				
			case 5:
				DialogUtils.showMessageDialog(RegisterActivity.this, "确认密码不能为空！");
				break;
				
			case 6:
				DialogUtils.showMessageDialog(RegisterActivity.this, "两次密码输入不匹配！");
				break;
				
			case 2:
				DialogUtils.showMessageDialog(RegisterActivity.this, "用户名格式不正确！");
				break;
				
			case 33: {
				DialogUtils.showMessageDialog(RegisterActivity.this, "密码必须为6-22位不包含‘/’的英文字母或数字！");
			} break;
			
			case 44: {
				DialogUtils.showMessageDialog(RegisterActivity.this, "请勾选“已阅读并同意《用户协议》”。");
			} break;
			
			case 8: {
				// Code 8 carries its own text in msg.obj, which must be a String or the cast
				// throws.
				DialogUtils.showMessageDialog(RegisterActivity.this, (String)msg.obj);
			} break;
			
			// registration succeeded
			case 7:
				// The web page is started before finish, so it opens as this activity closes. When
				// the deep link is not handled, only the finish happens.
				openRegisterPage();
				finishWithSuccess();
				break;
			}
			return false;
		}

	});

	private void finishWithSuccess() {
		Intent intent = new Intent();
		intent.putExtra("registersuccess", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		// Applies out_to_bottom to every finish, including cancel and finishWithSuccess.
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_bottom);
	}
	
	private void openRegisterPage() {
		DeepLinkIntent intent = new DeepLinkIntent(this, "qzweb://11&/&www.app-server.example/web/app/registeruser.php");
		// handled decides whether to launch; an unhandled link is skipped without any message.
		if (intent.handled) {
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
		}
	}

}
