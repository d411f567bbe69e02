/*
 * Shows an about page with the installed version and turns its rows into links to other screens,
 * to the website, or to an update check. onCreateView inflates the layout, then onActivityCreated
 * finds the views and attaches the click listeners. The update row works in two steps that share
 * the newver field: the first tap runs checkverson, whose HTTP callback sets newver when the
 * server reports a different version. A later tap then opens the download link in the browser
 * instead.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.widget.tipsdialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutFragment extends Fragment{

	private ImageButton returnbtn = null;
	private AlertDialog dialog = null;
	private PhotoApplication app = null; 
	private TextView tversion = null;
	/**
	 * Stays 0 until a version check returns a version string different from app.versionName, and
	 * then becomes 1; nothing here sets it back.
	 */
	private int newver = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root view.
		return inflater.inflate(R.layout.about_page, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		app = (PhotoApplication) getActivity().getApplication();
		
		// Views are looked up on the activity, not on the fragment's own view, so they must
		// already be attached; onActivityCreated runs after onCreateView, so they are.
		returnbtn = (ImageButton)getActivity().findViewById(R.id.about_return_btn);
		tversion = (TextView)getActivity().findViewById(R.id.about_version);
		TextView versionarea = (TextView)getActivity().findViewById(R.id.about_version_area);
		// replaceAll strips every lowercase "v", so a versionName of "v1.2" is shown as "1.2".
		tversion.setText("当前版本" + app.versionName.replaceAll("v",""));
		versionarea.setText("版本：" + app.versionName.replaceAll("v",""));
		RelativeLayout backbtn = (RelativeLayout)getActivity().findViewById(R.id.about_back_area);
		RelativeLayout updatebtn = (RelativeLayout)getActivity().findViewById(R.id.about_update_area);
		RelativeLayout helpbtn = (RelativeLayout)getActivity().findViewById(R.id.about_help_area);
		RelativeLayout websitebtn = (RelativeLayout)getActivity().findViewById(R.id.about_website_area);
		RelativeLayout introducebtn = (RelativeLayout)getActivity().findViewById(R.id.about_introduce_area);
		RelativeLayout servicebtn = (RelativeLayout)getActivity().findViewById(R.id.about_service_area);
		
		returnbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Return goes through MainActivity's handler rather than this fragment, so this
				// fragment only works when hosted by MainActivity.
				Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
				msg.what = MainActivity.SHOWMAINMENU;
				((MainActivity) getActivity()).handler.sendMessage(msg);
			}
		});
		
		updatebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On the first tap newver is still 0, so the version is checked; once a check has
				// set it to 1, the tap opens the download link in a browser instead.
				if (newver == 0){
					checkverson();
				} else {
					Intent intent = new Intent();  
					intent.setAction("android.intent.action.VIEW");  
					Uri content_url = Uri.parse("http://www.photoapp.example/download/photo.apk");   
					intent.setData(content_url);  
					startActivity(intent);
				}		
			}
		});

		backbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
		        intent.setClass(getActivity(), SettingAdviseActivity.class);    //指定该类  
		        startActivity(intent);
			}
		});	

		helpbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
		        intent.setClass(getActivity(), AboutHelpActivity.class);    //指定该类  
		        startActivity(intent);
			}
		});	
		
		websitebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				intent.setAction("android.intent.action.VIEW");  
				Uri content_url = Uri.parse("http://www.photoapp.example");   
				intent.setData(content_url);  
				startActivity(intent);
			}
		});

		introducebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
		        intent.setClass(getActivity(), AboutIntroduceActivity.class);    //指定该类  
		        startActivity(intent);
			}
		});	

		servicebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent();        
			    intent.setClass(getActivity(), AboutServiceActivity.class);
			    startActivity(intent);
			}
		});
	}
	
	public void checkverson(){
		dialog = tipsdialog.upDialog(getActivity(), "正在检查版本...");
		String url = app.changeurl("http://www.photoapp.example/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = app.changeurl(url);
		FinalHttp fh = new FinalHttp();
        // Sends the application's stored cookie string as a Cookie header along with the version
        // request.
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url, new AjaxCallBack() { //查询最新版本
            @Override
            public void onSuccess(Object t) {
            	// The progress dialog is closed before parsing, so it goes away even when the body
            	// cannot be read.
            	if (dialog != null)
            		dialog.dismiss();
				try{
					// The response body is cast to String, and its first value must be a JSON
					// object with a "version" key. Any other shape is caught below, and the label
					// stays unchanged.
					JSONTokener jsonParser = new JSONTokener((String) t);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					String version = json.getString("version");
					// Any string that is not equal to versionName marks an update, so an older
					// server value counts too. For example, "v1.3" against a local "v1.2" sets
					// newver to 1.
					if (!version.equals(app.versionName)){
						tversion.setText("发现新版本：" + version);
						newver = 1;
					} else {
						tversion.setText("已是最新版本");
					}
				}catch (JSONException ex) {        	
                } catch (ClassCastException ex) {
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	// On a network failure newver is not touched, so the next tap on the update row
            	// checks again.
            	if (dialog != null){       		
            		dialog.dismiss();
            	}
                Toast.makeText(getActivity(), "网络不给力。", Toast.LENGTH_SHORT).show();
            }
        });
	}
}
