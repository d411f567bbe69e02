/*
 * Handles account top-up. The entered amount is checked and handed to the host MainActivity's
 * handler as message 120. startpay loads a payment page in the embedded WebView, while
 * getrechargeinfor fetches order data and passes it to pay, which hands it to the AliPay SDK. Both
 * the return button and the end of pay route back through the same handler: to 116 when a user id
 * is set and to 104 otherwise.
 */
package com.obmevia.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alipay.android.app.sdk.AliPay;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends Fragment {
	private PhotoApplication app = null;
	private Button rechargebtn = null;
	private EditText rechargevalue = null;
	private SharedPreferences sp;
	private WebView payweb = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recharge_page, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		app = (PhotoApplication)getActivity().getApplication();
		ImageButton returnbtn = (ImageButton) this.getActivity().findViewById(R.id.recharge_return_btn);

		returnbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
				// A non-zero user id means signed in, which sends 116; otherwise 104 is sent.
				if(app.getuserid()!=0){
					msg.what = 116;
				}else{
					msg.what = 104;
				}
				((MainActivity)getActivity()).handler.sendMessage(msg);
			}
			
		});
		rechargevalue = (EditText) this.getActivity().findViewById(R.id.recharge_value);
		rechargebtn = (Button) this.getActivity().findViewById(R.id.recharge_btn);
		rechargebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value = rechargevalue.getText().toString();
				showpay(value);
			}
			
		});
		payweb = (WebView) this.getActivity().findViewById(R.id.payweb);
	}
	
	/**
	 * Only whole numbers are forwarded: "50" sends 120 carrying 50, while "12.5", an empty field
	 * or a value beyond int range returns without sending anything.
	 */
	public void showpay(String value){
		Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
		msg.what = 120;
		try {
			msg.obj = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return;
		}
		((MainActivity)getActivity()).handler.sendMessage(msg);
	}
	
	public void startpay(String value){
		String url= "http://www.photo-bounty.example/umb.php?b=BANK&p=MONEY&ue=USER_EMAIL&up=USER_PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// This request uses bank code 0 and embeds the stored sign-in name and password.
		// getrechargeinfor uses code 2 and relies on the session cookie.
		url = url.replaceAll("MONEY", value).replaceAll("BANK", "0");
		// Name and password default to empty strings when nothing is stored.
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String un = sp.getString("username", "");
		String up = sp.getString("password", "");
		// credentials are encoded so that characters like '&' or '$' keep the query intact
		url = url.replace("USER_EMAIL", Uri.encode(un)).replace("USER_PASSWORD", Uri.encode(up));
		url = app.changeurl(url);
		
		payweb.getSettings().setJavaScriptEnabled(true);  
		payweb.getSettings().setDefaultTextEncodingName("utf-8");  
		payweb.loadUrl(url);
		// The client loads each link itself and returns true, so every navigation stays inside
		// payweb.
		payweb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url!=null){
					view.loadUrl(url);
				}
				return true;
			}
 
 		});
		
	}
	
	public void getrechargeinfor(String value){
		String url= "http://www.photo-bounty.example/umb.php?b=BANK&p=MONEY&ue=USER_EMAIL&up=USER_PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("MONEY", value).replaceAll("BANK", "2");
		url = app.changeurl(url);
		
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack(){
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				// payinfor stays empty when the body is not a String, is not JSON, or has no data
				// field, and in that case pay is not called.
				String payinfor="";
				try {
					JSONObject obj = new JSONObject((String)t);
					payinfor = obj.getString("data");
				} catch (JSONException | ClassCastException e) {
				}
				if(!payinfor.equals("")){
					pay(payinfor);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	
	public void pay(String data){
		final String infor = data;
		// Payment runs on a new thread. Once alipay.pay returns, its result is not read, and the
		// same 116 or 104 message as the return button is sent.
		new Thread(){
			@Override
			@SuppressWarnings("static-access")
			public void run(){ 
				AliPay alipay = new AliPay(getActivity(), ((MainActivity)getActivity()).handler);
				alipay.pay(infor);
				Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
				if(app.getuserid()!=0){
					msg.what = 116;
				}else{
					msg.what = 104;
				}
				((MainActivity)getActivity()).handler.sendMessage(msg);
			}
		}.start();
	}
}
