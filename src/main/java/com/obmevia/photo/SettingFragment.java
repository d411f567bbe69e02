/*
 * A settings screen fragment that shows the user's nickname and remark, opens separate activities
 * to edit the nickname, mobile number and password, and handles logout. onActivityCreated looks up
 * views through the host activity, fills them from the PhotoApplication object and wires the click
 * handlers. onResume reloads the two texts from that object, so values changed elsewhere show on
 * return. modifyemail and checkverson each send a cookie-carrying GET request, show a progress
 * dialog in the shared dialog field and dismiss it in either callback.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.widget.tipsdialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingFragment extends Fragment{
	private PhotoApplication app = null;
	private String nickstr="",emailstr="",mobilestr="";
	private LinearLayout inforlayout=null,passlayout=null;
	private Button passbtn=null;
	private TextView tversion=null;
	private ImageButton returnbtn=null;
	/**
	 * Holds the progress dialog of the most recent request; each callback dismisses whatever
	 * dialog this field holds when it runs.
	 */
	private AlertDialog dialog=null;
	private TextView nickname=null,mobile=null;
	/**
	 * Set to 1 by checkverson when the server reports a version string different from
	 * app.versionName, otherwise left at 0.
	 */
	private int newver=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is returned unattached and the fragment
		// machinery adds it to the container.
		return inflater.inflate(R.layout.setting_page,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViewById on the activity also searches this fragment's view, which exists by now; an
		// id missing from the layout yields null and the setText calls below would throw.
		app = (PhotoApplication) getActivity().getApplication();
		returnbtn=(ImageButton) getActivity().findViewById(R.id.setting_return_btn);
		RelativeLayout nicknamebtn=(RelativeLayout) getActivity().findViewById(R.id.setting_nickname_area);
		RelativeLayout mobilebtn=(RelativeLayout) getActivity().findViewById(R.id.setting_mobile_area);
		RelativeLayout resetpassbtn=(RelativeLayout) getActivity().findViewById(R.id.setting_reset_area);
		nickname=(TextView) getActivity().findViewById(R.id.setting_nickname);
		mobile=(TextView) getActivity().findViewById(R.id.setting_mobile);
		tversion=(TextView) getActivity().findViewById(R.id.setting_version);
		inforlayout=(LinearLayout) getActivity().findViewById(R.id.setting_main);
		nickname.setText(app.nickname);
		mobile.setText(app.remark);
		app.appVersion.equals(app.versionName);
		Button logoutbtn=(Button) getActivity().findViewById(R.id.setting_logout_btn);
		// Forces the info panel visible, so the return button starts in its leave-settings mode.
		inforlayout.setVisibility(View.VISIBLE);
		
		returnbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// While the panel is visible, the return button asks MainActivity's handler to
				// show the main menu; otherwise it restores the panel and the menu icon.
				if(inforlayout.getVisibility()==View.VISIBLE){
					@SuppressWarnings("static-access")
					Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
					msg.what = MainActivity.SHOWMAINMENU;
					((MainActivity) getActivity()).handler.sendMessage(msg);
				}else{
					inforlayout.setVisibility(View.VISIBLE);					
					returnbtn.setImageDrawable(getResources().getDrawable(R.drawable.v1menubtn));
				}
			}
		});
		
		nicknamebtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The nickname, mobile and reset rows each open their activity with an explicit
				// intent; no result is read back here.
				Intent intent=new Intent();
				intent.setClass(getActivity(), SettingNicknameActivity.class);
				startActivity(intent);
			}
		});
		
		mobilebtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SettingMobileActivity.class);
				startActivity(intent);
			}
		});
		
		resetpassbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SettingResetActivity.class);
				startActivity(intent);
			}
		});
		
		logoutbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The uppercase tokens in the query are left for app.changeurl to process.
				String url = "http://www.service.example/uq.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				url=app.changeurl(url);  
				FinalHttp fh=new FinalHttp();
				fh.addHeader("Cookie", app.getCookiestr());
				// The callbacks are empty, so the request's outcome has no effect; the sign-out
				// steps below run as soon as the request is issued, not after it completes.
				fh.get(url, new AjaxCallBack() {
					@Override
					public void onLoading(long count, long current) {
						
					}
					@Override
					public void onSuccess(Object t) {
						
					}
					@Override
					public void onStart() {
						
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						
					}
				});
				
				// Local sign-out clears the user index, the caches and MainActivity's userid.
				app.setUserIndex(0);
				app.resetCaches();
				((MainActivity) getActivity()).userid = 0 ;
				
				// Only the username and password keys are removed from the userInfo preferences;
				// commit writes synchronously.
				SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);	
				SharedPreferences.Editor editor = sp.edit();	//获取编辑器
				editor.remove("username");
				editor.remove("password");
				editor.commit();	//提交修改
				
				Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
				msg.what = MainActivity.SHOWMAINPAGE;	
				// The Integer 1 travels with SHOWMAINPAGE for MainActivity's handler to read.
				msg.obj = 1;
				((MainActivity) getActivity()).handler.sendMessage(msg);
			}
		});		
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the values on each resume so edits made in the launched activities appear.
		nickname.setText(app.nickname);
		mobile.setText(app.remark);
	}
	
	public void modifyemail(String theemail){
		dialog=tipsdialog.upDialog(getActivity(), "正在保存...");
		String url = "http://www.service.example/ud.php?u=USER_ID&email=EMAIL&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// the address is encoded so it cannot add or alter query parameters
		url=url.replaceAll("EMAIL", Uri.encode(theemail));
		url=app.changeurl(url);   
		FinalHttp fh=new FinalHttp();
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if(dialog!=null){dialog.dismiss();}
				// The body is cast to String; only an exact "0" shows the saved toast, and any
				// other reply just closes the dialog.
				if(((String) t).equals("0")){Toast.makeText(getActivity(), "保存成功。", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(dialog!=null){dialog.dismiss();}
				Toast.makeText(getActivity(), "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void checkverson(){
		dialog=tipsdialog.upDialog(getActivity(), "正在检查版本...");
		String url = app.changeurl("http://www.service.example/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url=app.changeurl(url);   
		FinalHttp fh=new FinalHttp();
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if(dialog!=null){dialog.dismiss();}
				try {
					// A body such as {"version":"1.2"} parses to a JSONObject; a non-object body
					// throws ClassCastException and a missing key throws JSONException, and both
					// are ignored, leaving the label unchanged.
					JSONTokener jsonParser = new JSONTokener((String) t);  
					JSONObject personJson = (JSONObject) jsonParser.nextValue();	
					String newver = personJson.getString("version");
					// This is a plain string comparison, so "1.2" against versionName "1.1" shows
					// the new-version text, and so would any other difference, even an older
					// version.
					if(!newver.equals(app.versionName)){
						tversion.setText("发现新版本："+newver);
						SettingFragment.this.newver=1;
					}else{
						tversion.setText("已是最新版本");
					}		
				} catch (JSONException e) {
					
				}catch (ClassCastException e){					
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(dialog!=null){dialog.dismiss();}
				// A failed request only closes the dialog and shows a network toast, without
				// touching the version label.
				Toast.makeText(getActivity(), "网络不给力。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

}
