/*
 * Hosts a bundled HTML page in a WebView and hands it a task id. onCreate reads "taskid" (0 when
 * missing), applies settings in configureWebView, loads the asset page and, each time a page
 * finishes loading, runs its JavaScript getData with that id.
 */
package com.obmevia.photo.pic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevia.photo.R;

public class TestWebActivity extends Activity {
	private WebView webView;
	private int taskid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_web);
		taskid=getIntent().getIntExtra("taskid", 0);
		webView=(WebView)findViewById(R.id.webview);
		configureWebView();
		webView.loadUrl("file:///android_asset/androidweb/TaskPageNormal.html");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {                     
		        // Runs on every finished load, e.g. taskid 7 gives "javascript: getData(7)".
		        view.loadUrl("javascript: getData("+taskid+")");
		            }

		});
	}

	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(true);
		// Needed for the page's scripts and for the getData call injected on load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webSettings.setAllowFileAccess(true); 
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);   
	    // An app-private "database" directory becomes the geolocation database path.
	    String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	    webSettings.setGeolocationEnabled(true);
	    webSettings.setGeolocationDatabasePath(dir);  
	    webSettings.setDomStorageEnabled(true);
	    // With a wide viewport and overview mode, pages are zoomed out to fit the screen width.
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true);
	}
	
}
