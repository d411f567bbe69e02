/*
 * Collects free-text feedback plus a contact string and sends both to the server in one GET
 * request. onCreate wires the return button to close the screen and the submit button to read both
 * inputs and call submitAdvice. That method shows a progress dialog, builds and signs the URL,
 * attaches the cookie header and closes the activity only when the server body is exactly "0".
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

public class SettingAdviseActivity extends Activity {
	
	/**
	 * Assigned by submitAdvice before the request starts and dismissed by whichever response
	 * callback runs.
	 */
	private AlertDialog progressDialog=null;
	
	private PhotoApplication app=null;
	private EditText adviseInput=null;
	private EditText contactInput=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advise_page);
		
		app=(PhotoApplication)getApplication();
		
		LinearLayout returnBtn=(LinearLayout) findViewById(R.id.setting_advise_return_btn);
		adviseInput=(EditText) findViewById(R.id.setting_advise_des);
		contactInput=(EditText) findViewById(R.id.setting_advise_add);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button submit=(Button) findViewById(R.id.setting_advise_button);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String advice=adviseInput.getText().toString();
				String contact=contactInput.getText().toString();
				submitAdvice(advice, contact);
			}
		});
	}
	
	public void submitAdvice(final String advice, final String contact) {
		progressDialog=DialogUtils.showUploadDialog(this, "正在保存...");
		
		String rootServer="https://www.photo-app.example/svc/";
		String url=rootServer+"uc.php?c=COMMENTS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The contact is appended to the advice and the whole string is URL-encoded into the
		// single c parameter. For example, advice "hi" and contact "abc" become "hi  来自(abc)",
		// with each space turned into "+". Because of the encoding, the replacement holds no "$"
		// or "\" that replaceAll would read as group syntax.
		url=url.replaceAll("COMMENTS", URLEncoder.encode(advice+"  来自("+contact+")"));
		
		// Only COMMENTS is substituted here; the other uppercase placeholders reach buildSignedUrl
		// unchanged.
		url=app.buildSignedUrl(url);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(SettingAdviseActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(Object obj) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String jsonData=(String)obj;
				// Success depends only on the raw body. Exactly "0" closes the screen. Anything
				// else, including an empty body, shows the same toast as a network failure and
				// keeps the typed text for another try.
				if (jsonData.equals("0")) {
					finish();
				} else {
					Toast.makeText(SettingAdviseActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
