/*
 * Lets the user edit a mobile number and saves it with one GET request. The field is prefilled
 * from the "mobile" intent extra, and submit passes the current text to updateMobile. That method
 * encodes the text into the b parameter, signs the URL through the application object and sends
 * the cookie header. On a "0" reply it stores the value in app.remark and closes the screen.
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

public class SettingMobileActivity extends Activity {
	
	private AlertDialog progressDialog=null;
	
	private PhotoApplication app=null;
	private EditText mobileInput=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_mobile_page);
		
		app=(PhotoApplication)getApplication();
		
		mobileInput=(EditText) findViewById(R.id.setting_mobile_input);
		
		// The caller's value is shown as the starting text, so the user edits the existing number
		// rather than typing from scratch.
		String mobile=getIntent().getStringExtra("mobile");
		mobileInput.setText(mobile);
		
		LinearLayout returnBtn=(LinearLayout) findViewById(R.id.setting_mobile_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button submit=(Button) findViewById(R.id.setting_mobile_button);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile=mobileInput.getText().toString();
				updateMobile(mobile);
			}
		});
	}
	
	public void updateMobile(final String mobile) {
		progressDialog=DialogUtils.showUploadDialog(this, "正在保存...");
		
		String rootServer="https://www.photo-app.example/api/";
		String url=rootServer+"ud.php?u=USER_ID&b=MOBILE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Encoding keeps characters such as "+" or spaces inside one query value. USER_ID and the
		// other placeholders are left for buildSignedUrl.
		url=url.replaceAll("MOBILE", URLEncoder.encode(mobile));
		
		url=app.buildSignedUrl(url);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(SettingMobileActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(Object obj) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String jsonData=(String)obj;
				if (jsonData.equals("0")) {
					// The stored value is read from the input when the reply arrives, not taken
					// from the mobile argument.
					app.remark=mobileInput.getText().toString();
					finish();
				} else {
					// Any body other than "0" leaves the activity open so the user can retry.
					Toast.makeText(SettingMobileActivity.this, "修改密码失败。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
