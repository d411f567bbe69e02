/*
 * Shows one image from the "logo" extra centred on a black HTML page in a WebView, with a loading
 * mask that hides shortly after the page finishes. A tap on the image or a click on the background
 * closes the screen. The report button sends a signed GET with the app's cookie header for the
 * "pid" photo and shows a result dialog. With no logo no views are wired and configureWebView
 * returns early. initViews must run before configureWebView because it assigns webView.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class GifShowActivity extends BaseActivity {
	private PhotoApplication app;
	private String logo = "";
	private String pid = "";
	private WebView webView;
	private View mask;
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_show);
		initData();
        initViews();
        configureWebView();
	}
	
	private void initData() {
		app = PhotoApplication.getInstance();
		logo = getIntent().getStringExtra("logo");
		pid = getIntent().getStringExtra("pid");
	}
	
	private void initViews() {
		if (!StringUtils.isEmpty(logo)) {
	        webView = (WebView) findViewById(R.id.task_cover_show_cover);
	        mask = findViewById(R.id.mask);
	        View background = findViewById(R.id.bg_layout);
	        mask.setVisibility(View.VISIBLE);
	        
	        String imageUrl = logo.contains("http://") ? logo : "http://" + OssConfig.ossBucketHost + "/" + logo;
	        // htmlEncode escapes quotes and angle brackets so the URL stays inside the
	        // single-quoted src attribute; the image is capped at 80% of the page width.
	        String baseImage = "<body style='margin:0px;background:#000'><div style='width:100%;background:#000;'><center><img style='max-width:80%;' src='"+ TextUtils.htmlEncode(imageUrl) + "'></center></div></body>";
        	webView.loadDataWithBaseURL(null, baseImage, "text/html", "utf-8", null);
        	webView.setWebViewClient(new WebViewClient(){  
	            @Override  
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            	if (url != null) {
		                 if (EggPlantUtils.checkIsInnerUrl(url)) {  
		                     try {
		 						// UTF-8 support is required of every Java platform, so the empty
		 						// catch below is not reached in practice.
		 						url = URLDecoder.decode(url, "UTF-8");
		 						String uri = url;  
		 						DeepLinkIntent intent = new DeepLinkIntent(GifShowActivity.this, uri);
		 						if (intent.handled) {
		 							startActivity(intent);
		 						}
		                     } catch (UnsupportedEncodingException e) {
							 }
		                 } else {  
		                	 if (url.contains("http://") || url.contains("https://")) {
		                		 view.loadUrl(url);  
		                	 }
		                 }  
	            	}
	                return true;  
	            }

	            @Override
	            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	                // Cancelling stops the load, so a page with a certificate error stays blank.
	                handler.cancel();
	            }  
	            
	            @Override
				public void onPageFinished(WebView view, String url) {
					// The mask stays 500 ms past page finish; the Handler is created on the UI
					// thread, so the runnable runs there.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mask.setVisibility(View.GONE);
						}
					}, 500);
				}
        	});
        	webView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch event, even the first down event, closes the screen; returning
					// false still passes the event to the WebView.
					finish();
					return false;
				}
			});
        	background.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();	
				}
			});
        	
        	LinearLayout reportButton = (LinearLayout) findViewById(R.id.report);
        	reportButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reportPhoto(pid);
				}
			});
		}
	}
	
	private void reportPhoto(String pid) {
		// Stored in a field so the request callbacks can dismiss it.
		dialog = DialogUtils.showUploadDialog(this, "正在发送...");
		String data = "https://api.photo.example/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("PHOTO_ID", pid);
		// Only PHOTO_ID and SOURCE are filled in here; the other placeholders go to buildSignedUrl
		// as they stand.
		data = data.replace("SOURCE", "1");
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(GifShowActivity.this);
		String signUrl = app.buildSignedUrl(data);
		// The request carries the app's cookie value as its Cookie header.
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(signUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				DialogUtils.showMessageDialog(GifShowActivity.this, "举报成功");
				dialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				DialogUtils.showMessageDialog(GifShowActivity.this, "举报失败");
				
			}
		});
	}
	
	private void configureWebView() {
		// the web view only exists when a logo was passed in
		if (webView == null) {
			return;
		}
		WebSettings ws = webView.getSettings();
	    // Configures file access, JavaScript, DOM and database storage, and geolocation for the
	    // page.
	    ws.setAllowFileAccess(true);  
	    ws.setJavaScriptEnabled(true);  
	    // LOAD_NO_CACHE fetches from the network every time, so a reopened image is downloaded
	    // again.
	    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    ws.setAllowFileAccess(true);
	    ws.setAppCacheEnabled(true);
	    ws.setDatabaseEnabled(true);
	    // getDir creates the private "database" directory if it is missing; its path is used for
	    // the geolocation database.
	    String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	    ws.setGeolocationEnabled(true);
	    ws.setGeolocationDatabasePath(dir);
	    
	    // enable Web Storage: localStorage, sessionStorage  
	    ws.setDomStorageEnabled(true);
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path, including touch, background click and back, ends with the fade-out
		// transition.
		overridePendingTransition(R.anim.nothing, R.anim.fadeout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
