/*
 * Shows a web page, usually a video, full screen inside a VideoEnabledWebView. onCreate reads the
 * url and flag extras and gives the URL a scheme. Depending on the flag, it then sets cookies from
 * the application's cookie string, or appends placeholder device parameters and passes the URL
 * through app.buildSignedUrl, before loading it. PageWebViewClient routes link clicks: inner links
 * become DeepLinkIntent launches and web links stay in this view. After each page load, injected
 * script plays the first video and reports its end through the "local_obj" bridge, which closes
 * the activity.
 */
package com.obmevia.photo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.webview.video.VideoEnabledWebChromeClient;
import com.obmevia.photo.webview.video.VideoEnabledWebView;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "NewApi", "InlinedApi" }) 
public class WebGameShowActivity extends BaseActivity implements Runnable{
	
	private VideoEnabledWebChromeClient videoChromeClient;
	
	private PhotoApplication app = null;
	private String url = "";
	private VideoEnabledWebView webView;
	private String flag;
	private int schemeType;
	// true when opened from another web page of this app; otherwise the process exits on destroy
	private boolean fromWgs = false;
	private boolean destroyed;
	/** image chooser */
	private ValueCallback<Uri[]> fileCallbackArray;
	// Pending callback for the single-Uri openFileChooser variants; onActivityResult uses it only
	// when fileCallbackArray is null.
	private ValueCallback<Uri> fileCallback;
	
	protected void onResume() {
		super.onResume();
		// Calls a page-defined resume() function; mirrors the pause() call in onPause.
		webView.loadUrl("javascript:resume()");
	}

	protected void onPause() {
		super.onPause();
		webView.loadUrl("javascript:pause()");
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// Requests transient audio focus on the music stream while paused; the listener does
			// nothing on focus changes.
			mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
				}
			}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = PhotoApplication.getInstance();
		setContentView(R.layout.web_game_show_page);
		// Must run before the URL handling below, because it fills url, flag and schemeType.
		readIntentExtras();
			
		// Besides laying out the button, this assigns webView, so it has to come before
		// configureWebSettings and every other webView use.
		setupReturnButton();
		
		configureWebSettings(); 
		
		switch (schemeType) {
		case 1:
			url = "http://" + url;
			break;
		case 2:
			url = "https://" + url;
			break;
		default:
			break;
		}
		if (!url.contains("http")) {
			url = "http://" + url;
		}

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if ("1".equals(flag)) {
			if (!StringUtils.isEmpty(app.getCookieJson())) {
				// The string is split on ";" and parts 0, 2 and 3 are used while part 1 is
				// skipped, so at least four parts are required. For example, "a=1;b=2;c=3;d=4"
				// sets a=1, c=3 and d=4 one by one, then all three together.
				String[] cookieStr = app.getCookieJson().split(";");
				if (cookieStr.length >= 4) {
					cookieManager.setCookie(url, cookieStr[0]);
					cookieManager.setCookie(url, cookieStr[2]);
					cookieManager.setCookie(url, cookieStr[3]);
					cookieManager.setCookie(url, cookieStr[0] + ";"
							+ cookieStr[2] + ";" + cookieStr[3]);
				}
			}
		} else if ("2".equals(flag)) {
		} else if ("3".equals(flag)) {
			if (url.contains("?")) {
				// Uses "&" when the URL already has a query and "?" otherwise, so the result stays
				// a valid query string.
				url += "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						+ "&mycity=MYCITY" + "&appver=APPVERSION";
			} else {
				url += "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						+ "&mycity=MYCITY"
						+ "&appver=APPVERSION";
			}

			url = app.buildSignedUrl(url);
		} else if ("4".equals(flag)) {
			if (url.contains("?")) {
				url += "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						+ "&mycity=MYCITY"
						+ "&appver=APPVERSION";
			} else {
				url += "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						+ "&mycity=MYCITY"
						+ "&appver=APPVERSION";
			}
			url = app.buildSignedUrl(url);

			// Runs after signing, so the cookie is stored against the signed URL that is actually
			// loaded.
			if (!StringUtils.isEmpty(app.getCookieJson())) {
				String[] cookieStr = app.getCookieJson().split(";");
				if (cookieStr.length >= 4) {
					cookieManager.setCookie(url, cookieStr[0]+ ";" + cookieStr[2] + ";" + cookieStr[3]);
				}
			}
		}
		// Flushes the cookies set above before the first loadUrl, so the first request carries
		// them.
		CookieSyncManager.getInstance().sync();

		webView.setDownloadListener(new DownloadStarter());
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
		videoChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
		{
		    @Override
		    public void onProgressChanged(WebView view, int progress)
		    {
		    }
		    @Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null && !title.equals("") && title.length() > 8) {
					title = title.substring(0, 8);
				}
			}
		    @Override
	    	public void onGeolocationPermissionsShowPrompt(final String origin,
	    			final GeolocationPermissions.Callback callback) {
	    		new AlertDialog.Builder(WebGameShowActivity.this)
	    				.setMessage(origin + " 请求获取您的位置")
	    				.setCancelable(false)
	    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						// Grants the origin for this request only; the last argument false
	    						// means the choice is not remembered.
	    						callback.invoke(origin, true, false);
	    					}
	    				})
	    				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						callback.invoke(origin, false, false);
	    					}
	    				})
	    				.show();
	    		super.onGeolocationPermissionsShowPrompt(origin, callback);
	    	}
			public void openFileChooser(ValueCallback<Uri> valueCallback)  
			{  
				fileCallback = valueCallback;  
				launchFileChooser();
			}  
			public void openFileChooser( ValueCallback valueCallback, String acceptType )  
			{  
				fileCallback = valueCallback;  
				launchFileChooser();
			}  
			@Override
			public void openFileChooser( ValueCallback<Uri> valueCallback, String acceptType, String capture)  
			{  
				fileCallback = valueCallback;  
				launchFileChooser();
			}  
			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				fileCallbackArray = filePathCallback;  
				launchFileChooser();
				// Returning true tells the WebView the app will answer through fileCallbackArray.
				return true;
			}
		};
		videoChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
		{
		    @Override
		    public void toggledFullscreen(boolean fullscreen)
		    {
		        // Entering full screen hides the status bar and keeps the screen on; leaving it
		        // clears both flags.
		        if (fullscreen)
		        {
		            WindowManager.LayoutParams attrs = getWindow().getAttributes();
		            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		            getWindow().setAttributes(attrs);
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		            {
		                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		            }
		        }
		        else
		        {
		            WindowManager.LayoutParams attrs = getWindow().getAttributes();
		            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		            getWindow().setAttributes(attrs);
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		            {
		                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		            }
		        }
		    }
		});
		webView.setWebChromeClient(videoChromeClient);
		webView.setWebViewClient(new PageWebViewClient());
		// Methods annotated @JavascriptInterface are called from the WebView's JavaScript thread,
		// not the UI thread.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void playing( )
			{
			Log.i("video", "=======================");
			// Orientation and window changes must run on the UI thread, hence the post.
			runOnUiThread(new Runnable() {
				public void run() {
					toggleOrientation();
				}
			});
			}
			@JavascriptInterface
			public void ended()
			{
			Log.i("video", "=======================");
			onVideoEnded();
			}
		}, "local_obj");
		// Restoring the saved WebView state (see onSaveInstanceState) keeps history and position
		// across recreation instead of reloading url.
		if (savedInstanceState != null)
		    webView.restoreState(savedInstanceState);
		else
			webView.loadUrl(url);
		
		new Thread(this).start();

	}
	
	private void launchFileChooser() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		i.addCategory(Intent.CATEGORY_OPENABLE);  
		i.setType("image/*");  
		// Request code 10000 is the one onActivityResult and handleFileChooserResult check for.
		startActivityForResult( Intent.createChooser( i, "Image Chooser" ), 10000);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10000)  
		{  
			// Ignores a result when no chooser request is pending.
			if ( null == fileCallback && fileCallbackArray == null ) return;  
			// A cancelled chooser or a missing intent yields null, which tells the page that
			// nothing was chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();  

			if (fileCallbackArray != null) {  
				handleFileChooserResult(requestCode, resultCode, intent);  
			} else if (fileCallback != null) {  
				fileCallback.onReceiveValue(result);  
				// Cleared after delivery so a later result cannot reach a stale callback.
				fileCallback = null;  
			}
		}  
	}
	

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 10000) {  
			if (fileCallbackArray == null)  
				return;  
			Uri[] results = null;  
			// Check that the response is a good one  
			if (resultCode == RESULT_OK) {  
				if (intent != null) {  
					String dataString = intent.getDataString();  
					ClipData clipData = intent.getClipData();  
					// Multiple selections arrive as ClipData, one Uri per item.
					if (clipData != null) {  
						results = new Uri[clipData.getItemCount()];  
						for (int i = 0; i < clipData.getItemCount(); i++) {  
							ClipData.Item item = clipData.getItemAt(i);  
							results[i] = item.getUri();  
						}  
					}  
					// When a data string is present, it replaces any clip list with a single Uri.
					if (dataString != null)
					 {
						results = new Uri[] { Uri.parse(dataString) };
							
					 }
				} 
					
				
			}  
			// Delivers null when the chooser was cancelled or returned no data.
			fileCallbackArray.onReceiveValue(results);  
			fileCallbackArray = null;  
		}
	}
	
	private void readIntentExtras() {
		fromWgs = getIntent().getBooleanExtra("fromWGS", false);
		String t_url = getIntent().getStringExtra("url");
		flag = getIntent().getStringExtra("flag");
		@SuppressWarnings("unused")
		int isHttp = getIntent().getIntExtra("isHttp", 0);
		/** flag values above 10 select https, otherwise http; the last digit is the mode */
		if(flag!=null&&!flag.equals("")){
			// A non-numeric flag makes parseInt throw NumberFormatException. For example, "13"
			// gives schemeType 2 and flag "3", while "10" is not above 10 and gives schemeType 1
			// and flag "0".
			int temp = Integer.parseInt(flag);
			if(temp>10){
				schemeType = 2;
			}else{
				schemeType = 1;
			}
			flag = (temp%10)+"";
		}
		if(t_url!=null){
			url = t_url;
		}
		if (url.equals("")) {
			// finish() only schedules closing, so onCreate keeps running after this returns.
			finish();
		}
	}
	
	private void setupReturnButton() {
		LinearLayout btnReturn = (LinearLayout) findViewById(R.id.return_btn);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnReturn.getLayoutParams();
		// The button is a square sized from the display width. For example, a 1080 px wide screen
		// gives an 86 px side and 64 px top and left margins, since the casts truncate.
		params.width = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.08);
		params.height = params.width;
		params.topMargin = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.06);
		params.leftMargin = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.06);
		btnReturn.setLayoutParams(params);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (VideoEnabledWebView) findViewById(R.id.webView);

	}
	@Override
	public void run() {
		String d = ""; 
		
		try {
			// Polls once per second until onDestroy sets destroyed, then the thread ends.
			while (true && !destroyed) {
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				d = format.format(new Date());
				Thread.sleep(1000);
				if(destroyed){
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() { 
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		// Every load goes to the network and skips the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setDatabaseEnabled(true);
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setGeolocationEnabled(true);
		// Geolocation permissions are stored in the app-private "database" directory.
		settings.setGeolocationDatabasePath(dir);
		settings.setDomStorageEnabled(true);
		// Together with wide viewport, this scales the page to fit the screen width.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		
		
	}
	
	private void onVideoEnded()
	{
	    this.finish();
	}

	@Override
	public void finish() {
		// Every exit reports RESULT_OK to the caller, whether from the return button, the video
		// end or a plain finish.
		setResult(RESULT_OK);
		super.finish();
		// Called after super.finish() so the slide-out animation applies to this closing activity.
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}
	
	public void toggleOrientation()
	{
	    // Flips between portrait and landscape, entering full screen in landscape and leaving it
	    // in portrait.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        enterFullscreen();
	    }
	    else
	    {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        exitFullscreen();          
	    }
	}
	public void enterFullscreen()
	{
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    getWindow().setAttributes(lp);
	    // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations; exitFullscreen
	    // clears it again.
	    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public void exitFullscreen()
	{
	    WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	    lp.flags &= ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    getWindow().setAttributes(lp);
	    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
	    // The chrome client gets the first chance to consume Back; only then does the page history
	    // go back, and with no history the activity closes.
	    if (!videoChromeClient.onBackPressed()){
	    	if (webView.canGoBack()) {
	    		webView.goBack();
			} else {
				super.onBackPressed();
			}
	    }
	}
	
	@Override
	protected void onDestroy() {
		// Stops the polling thread started in onCreate.
		destroyed = true;
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		// The delayed runnable posted in onPageFinished checks for null, so it does nothing once
		// the activity is destroyed.
		webView = null;
		super.onDestroy();
		if(!fromWgs){
			Log.i("onDestroy",fromWgs+"");
			System.exit(0);
		}
	}

	// 自定义网页加载器. 
	private class PageWebViewClient extends WebViewClient {
		/**
		 * Always returns true, so the WebView never navigates on its own. Inner URLs open through
		 * DeepLinkIntent, http and https URLs are loaded here explicitly, and any other scheme is
		 * dropped.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("WebShow", url);
			if (url != null) {
				if (EggPlantUtils.checkIsInnerUrl(url)) {
					try {
						// Decoding with UTF-8 cannot throw in practice, because every Java
						// platform supports that charset.
						String link = URLDecoder.decode(url, "UTF-8");
						DeepLinkIntent intent = new DeepLinkIntent(
								WebGameShowActivity.this, link);
						// The intent is started only when DeepLinkIntent recognised the link. The
						// fromWGS extra marks the next screen as opened from here.
						if (intent.handled) {
							intent.putExtra("fromWGS", true);
							WebGameShowActivity.this.startActivity(intent);
						}
					} catch (UnsupportedEncodingException e) {

					}
				} else if (url.contains("http://") || url.contains("https://")) {
					webView.loadUrl(url);
				}
			}
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        // reject pages whose certificate fails validation
		        handler.cancel();
		   }
		@Override
		public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl){
			// Hides the failed page and blanks its body, so no error page stays visible.
			view.setVisibility(View.GONE);
			view.loadUrl("javascript:document.body.innerHTML=\""+" "
						+"\"");
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			if(url!=null && EggPlantUtils.checkIsInnerUrl(url)){
				
			}
			return super.shouldInterceptRequest(view, url);
		}

		public void onPageFinished(WebView view, String url){
			// Waits 1000 ms after the page finishes before injecting the script, giving the page
			// time to create its video element.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {    
	            public void run() {    
	            	if(webView!=null){  
	            		// Takes the first video element, requests native full screen when it
	            		// starts playing, calls local_obj.ended() when it ends (which finishes the
	            		// activity), and starts playback.
	            		webView.loadUrl( "javascript: "+
	            				"var v=document.getElementsByTagName('video')[0]; "+
	            				"function onVideoPlaying(){"+
	            				"v.webkitEnterFullScreen();"+
	            				"}"+
	            				"v.addEventListener('playing', function(){ onVideoPlaying();}); "+
	            				"v.addEventListener('ended', function() { "+
	            				                            "window.local_obj.ended(); "+
	            				                    "}, true); "+
	            				"v.play(); ");
	            		}
	            }       
	         }, 1000);
		}

	}
	
	private class DownloadStarter implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String content, String mimetype, long contentLength) {
			// Any download the page starts is handed to whichever app handles ACTION_VIEW for that
			// URL, instead of being fetched here.
			Uri uri = Uri.parse(url);
			Intent intentx = new Intent(Intent.ACTION_VIEW, uri);			
			WebGameShowActivity.this.startActivity(intentx);
		}
	}
}
