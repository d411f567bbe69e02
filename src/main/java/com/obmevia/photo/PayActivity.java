package com.obmevia.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Opens a payment page in a WebView. It reads the "money" amount from the intent extras, fills the
 * URL with it and the saved "userInfo" username and password, signs it and loads it with
 * JavaScript on. A WebViewClient keeps navigation inside the WebView and closes the activity once
 * a URL containing "ume.php?out_trade_no" is requested. An SSL error cancels the load.
 */
public class PayActivity extends BaseActivity{
    private SharedPreferences preferences;
    private WebView webView = null;
    private PhotoApplication app = null;
    /**
     * Stays 0 when the extra is missing or is 0; its decimal string is sent as p.
     */
    private long  money = 0; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        app = (PhotoApplication) getApplication();
        
        setContentView(R.layout.pay_page);

        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.pay_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        webView = (WebView)findViewById(R.id.pay_page_web);
        
        Bundle extras = new Bundle();
        Intent gPayintent = getIntent();
		extras = gPayintent.getExtras();
		if(extras != null){
			// getLong defaults to 0, so a missing extra and a zero amount both leave money at 0.
			if(extras.getLong("money", 0)!=0){
			    money = extras.getLong("money");				    
			}
		}
        
        loadPayPage(money+"");
    }

    @SuppressLint("SetJavaScriptEnabled")
	public void loadPayPage(String mo){	
    	 	
	    	String loadPayPage = "https://www.payserver.example/umb.php?b=BANK&p=MONEY&ue=USER_EMAIL&up=USER_PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";   
	    	// replaceAll reads $ and \ in the replacement specially, but mo is the decimal form of
	    	// a long, so neither occurs; the bank field becomes 0.
	    	loadPayPage = loadPayPage.replaceAll("MONEY",mo).replaceAll("BANK", "0");
	    	
	        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
	    	// Both values default to an empty string when nothing is saved.
	    	String email = preferences.getString("username", "");
	    	String password = preferences.getString("password", "");
	    	
	    	// 账号和密码按原文替换，不作为正则替换串解析
	    	loadPayPage = loadPayPage.replace("USER_EMAIL", email);
	    	loadPayPage = loadPayPage.replace("USER_PASSWORD", password);
	    	
	    	String loadPayPageUrl = app.buildSignedUrl(loadPayPage);
	    	
	    	WebSettings webSettings = webView.getSettings();
	    	webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			
			webView.loadUrl(loadPayPageUrl);
			
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
					if (url != null) {
						// indexOf > 0 needs the marker after position 0, which holds for any full
						// URL. Every other URL is loaded in this WebView by hand.
						if (url.indexOf("ume.php?out_trade_no") > 0) {
							finish();
						}else {
							view.loadUrl(url);
						}
					}
					// Always returning true means the WebView never handles a navigation itself;
					// the branches above decide each one.
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// cancel() stops the load instead of going on past the certificate error.
					handler.cancel();
				}
			});

    	
    }
    


}
