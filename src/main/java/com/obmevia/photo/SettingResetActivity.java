/*
 * Changes the account password after two local checks, then sends the old and new passwords in one
 * GET request. The OK handler reads the three password fields on each tap and checks their
 * lengths. It then requires the two new entries to match and only then calls resetPassword. That
 * method signs the URL, sends the cookie header and closes the screen when the server replies "0".
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SettingResetActivity extends Activity {

	private AlertDialog progressDialog=null;

	private PhotoApplication app=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_reset_page);

		app=(PhotoApplication) getApplication();

		LinearLayout returnBtn=(LinearLayout) findViewById(R.id.setting_reset_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button ok=(Button) findViewById(R.id.setting_reset_modify_password_ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are looked up and read on every tap, so the checks always see the
				// current text.
				String o=((EditText)findViewById(R.id.setting_reset_editoldpass)).getText().toString();
				String n1=((EditText)findViewById(R.id.setting_reset_editnewpass1)).getText().toString();
				String n2=((EditText)findViewById(R.id.setting_reset_editnewpass2)).getText().toString();
				// The old password and the first new entry must each have at least 6 characters.
				// For example, an old password "12345" shows the dialog, and return stops before
				// any request is made.
				if(o.length()<6||n1.length()<6||n1.length()<6) {
					// The empty DialogActions callbacks leave the activity and typed text in place
					// whichever action the dialog triggers.
					DialogUtils.showFinishDialog(SettingResetActivity.this, "密码长度不能少于6位", new DialogUtils.DialogActions() {
						@Override
						public void finish() {}
						@Override
						public void share() {}
					});
					return;
				}
				// The comparison is exact and case-sensitive, so "abcdef" and "ABCDEF" are
				// rejected. It runs only once the length check has passed.
				if(!n1.equals(n2)) {
					DialogUtils.showFinishDialog(SettingResetActivity.this, "两遍密码不一致。", new DialogUtils.DialogActions() {
						@Override
						public void finish() {}
						@Override
						public void share() {}
					});
					return;
				}
				resetPassword(o, n1);
			}
		});
	}

	public void resetPassword(final String oldpass, final String newpass) {
		progressDialog=DialogUtils.showUploadDialog(this, "正在修改密码...");

		String rootServer="https://www.photo-app.example/api/";
		String url=rootServer+"ud.php?u=USER_ID&po=PASSWORD_OLD&pn=PASSWORD_NEW&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Each password is encoded separately before its own substitution, so characters such as
		// "&" or "=" cannot split the query. USER_ID and the remaining placeholders are left for
		// buildSignedUrl.
		url=url.replaceAll("PASSWORD_OLD", URLEncoder.encode(oldpass)).replaceAll("PASSWORD_NEW", URLEncoder.encode(newpass));

		url=app.buildSignedUrl(url);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(SettingResetActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(Object obj) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String jsonData=(String)obj;
				// Only a body of exactly "0" closes the screen. Any other reply shows a toast and
				// keeps the entered passwords for another try.
				if (jsonData.equals("0")) {
					finish();
				} else {
					Toast.makeText(SettingResetActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
