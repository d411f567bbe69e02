/*
 * Password-reset screen: the send button passes the typed email to LoginHelper.sendCode, and the
 * helper reports back through the handler. Codes 12, 13 and 2 show dialogs for "request sent,
 * check for the new password", "request failed" and "bad username format".
 */
package com.obmevia.photo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoginHelper;

public class ForgotActivity extends Activity {
	private LoginHelper resetHelper = null;

	/**
	 * Returns true for every message, so codes other than 12, 13 and 2 are consumed with no
	 * dialog.
	 */
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg){
			switch (msg.what){
				case 12:
					DialogUtils.showMessageDialog(ForgotActivity.this, "请求成功，请注意查收新密码！");
					break;
				case 13:
					DialogUtils.showMessageDialog(ForgotActivity.this, "请求失败！");
					break;
				case 2:
					DialogUtils.showMessageDialog(ForgotActivity.this, "用户名格式不正确！");
					break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);

		resetHelper = new LoginHelper(this, handler);

		initView();
	}

	private void initView(){
		LinearLayout btn_cancel = (LinearLayout) findViewById(R.id.forget_cancel_btn);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView btn_register = (TextView) findViewById(R.id.forget_dialog_registerbtn);

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The email is read at click time and passed on untrimmed and unchecked.
				EditText mail = (EditText)findViewById(R.id.forget_email);
				String email = mail.getText().toString();

				resetHelper.sendCode(email);
			}
		});

	}

	@Override
	public void finish() {
		super.finish();

		// Pairs with finish so every close slides out to the right.
		this.overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}
}
