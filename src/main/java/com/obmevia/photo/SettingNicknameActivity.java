/*
 * Lets the user edit a nickname and saves it with one GET request. The field is prefilled from the
 * "nick" intent extra, and submit passes the current text to updateNickname. That method UTF-8
 * encodes the text into the n parameter, signs the URL, sends the cookie header and waits for the
 * reply. A body of "0" copies the input into app.nickname and closes the screen; any other outcome
 * shows a toast.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SettingNicknameActivity extends Activity {
	
	private AlertDialog progressDialog=null;
	
	private PhotoApplication app=null;
	private EditText nicknameInput=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_nickname_page);
		
		app=(PhotoApplication)getApplication();
		
		nicknameInput=(EditText) findViewById(R.id.setting_nickname_input);
		
		// The caller supplies the current nickname so the field starts with it.
		String nick=getIntent().getStringExtra("nick");
		nicknameInput.setText(nick);
		
		LinearLayout returnBtn=(LinearLayout) findViewById(R.id.setting_nickname_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button submit=(Button) findViewById(R.id.setting_nickname_button);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick=nicknameInput.getText().toString();
				updateNickname(nick);
			}
		});
	}
	
	public void updateNickname(final String nickname) {
		progressDialog=DialogUtils.showUploadDialog(this, "正在保存...");
		
		String rootServer="https://www.photo-app.example/api/";
		String url=rootServer+"ud.php?u=USER_ID&n=NICK_NAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		try {
			// The charset is given explicitly, so non-ASCII nicknames are sent as UTF-8 percent
			// escapes. For example, "a b" becomes "a+b".
			url=url.replaceAll("NICK_NAME", URLEncoder.encode(nickname, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		url=app.buildSignedUrl(url);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(SettingNicknameActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(Object obj) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String jsonData=(String)obj;
				if (jsonData.equals("0")) {
					// The shared application field is updated only after the server confirms with
					// "0". The value is read from the input at that moment.
					app.nickname=nicknameInput.getText().toString();
					finish();
				} else {
					Toast.makeText(SettingNicknameActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
