/*
 * Shows a web page in a WebView, building the address from intent extras and then loading it.
 * onCreate reads the extras and binds the views, then configures the WebView. It then fixes the
 * scheme, seeds cookies or appends query tokens according to the flag digit, and loads the page.
 * Last, it installs the download, chrome and navigation clients and a JavaScript bridge, and
 * starts a clock thread that posts the time to the handler each second. Fullscreen video state is
 * shared: the chrome client stores customView and its callback, which the back key and
 * hideCustomView read to leave fullscreen.
 */
package com.obmevia.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.webview.video.BrowserJsInject;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebShowActivity2 extends BaseActivity implements Runnable{

	private PhotoApplication app = null;
	private TextView titleView;
	private WebView webView = null;
	private String url = "";
	private TextView timeView;
	/**
	 * Created with the activity on the main thread; run() sends it messages whose obj is the
	 * formatted time, and the JavaScript bridge posts its Runnable here so toggleFullscreen runs
	 * on this thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			timeView.setText((String) msg.obj);
		}
	};

	/**
	 * After initIntentExtras this is the last digit of the "flag" extra; onCreate gives "1", "3"
	 * and "4" their own cookie or query handling and leaves other values with neither.
	 */
	private String flag ;
	private int httpType;
	private FrameLayout videoContainer;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private Thread clockThread;
	@Override
	protected void onResume() {
		super.onResume();
		// Calls the page's own resume() function each time the activity comes back to the front.
		webView.loadUrl("javascript:resume()");
		// WebView.onResume and onPause only exist from API 11, hence the version guard here and in
		// onPause.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			webView.onResume();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();;
		}
	}
	@Override
	protected void onDestroy() {
		// Interrupting wakes run() out of Thread.sleep, whose InterruptedException ends the clock
		// loop.
		clockThread.interrupt();
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PhotoApplication) getApplication();
		setContentView(R.layout.web_page);
		
		// Order matters: the extras set url and httpType used just below, and bindViews must
		// assign webView before configureWebSettings reads its settings.
		initIntentExtras();
		bindViews();

		configureWebSettings();
		switch (httpType) {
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

		// The sync manager must exist before the sync() call that follows the cookie setup.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if ("1".equals(flag)) {
			if (!StringUtils.isEmpty(app.getCookieJson())) {

				// Only pieces 0, 2 and 3 of the semicolon split are used, and only when there are
				// at least four; with fewer, no cookie is set.
				String strs[] = app.getCookieJson().split(";");

				if (strs.length >= 4) {
					cookieManager.setCookie(url, strs[0]);
					cookieManager.setCookie(url, strs[2]);
					cookieManager.setCookie(url, strs[3]);
					cookieManager.setCookie(url, strs[0] + ";" + strs[2] + ";"
							+ strs[3]);
				}
			}
		} else if("2".equals(flag)){

		} else if("3".equals(flag)){

			// Both flag 3 and flag 4 join the token list with "&" when the url already has a query
			// and with "?" otherwise, then replace url with the result of app.buildSignedUrl.
			if (url.contains("?")) {
				url += "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			} else {
				url += "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			}

			url = app.buildSignedUrl(url);

		} else if("4".equals(flag)){
			if (url.contains("?")) {
				url += "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			} else {
				url += "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			}
			url = app.buildSignedUrl(url);
			
			// Flag 4 sets a single combined cookie, keyed by the url returned from buildSignedUrl.
			if (!StringUtils.isEmpty(app.getCookieJson())) {
				
				String strs[] = app.getCookieJson().split(";");
				
				if (strs.length >= 4) {
					
					cookieManager.setCookie(url, strs[0] + ";" + strs[2] + ";"+ strs[3]);
				}
			}
		}
		// Pushes the cookies set above to the cookie store before the page load starts.
		CookieSyncManager.getInstance().sync();
		Log.v("webshow", url);
		webView.loadUrl(url); 
		
		webView.setDownloadListener(new ExternalDownloadListener());
		webView.setWebChromeClient(chromeClient);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					if (EggPlantUtils.checkIsInnerUrl(url)) {
						try {
							String decodeurl = URLDecoder.decode(url, "UTF-8");

							DeepLinkIntent deepLinkIntent = new DeepLinkIntent(
									WebShowActivity2.this, decodeurl);
							if (deepLinkIntent.handled) {
								startActivity(deepLinkIntent);
							}
						} catch (UnsupportedEncodingException e) {
						} catch (IllegalArgumentException e) {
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
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel(); // reject invalid certificates
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the view is hidden and its body replaced with a single space.
				view.setVisibility(View.GONE);
				view.loadUrl("javascript:document.body.innerHTML=\"" + " "
						+ "\"");
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				if (null != url && EggPlantUtils.checkIsInnerUrl(url)) {
				}
				return super.shouldInterceptRequest(view, url);
			}

			// Inject the fullscreen video script once the page has loaded
			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				view.loadUrl(BrowserJsInject.fullScreenByJs(url));
			}
		});
		// Exposed to page scripts as local_obj; playing() is called on a WebView background
		// thread, so it posts toggleFullscreen to the handler instead of touching views directly.
		webView.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void playing() {  
	            Log.i("video", "=======================");
	            handler.post(new Runnable() {
	                public void run() {
	                    toggleFullscreen();
	                }
	            });
	        } 
		}, "local_obj");
		// Started last; onDestroy interrupts it.
		clockThread = new Thread(this);
		clockThread.start();
	}
	
	/**
	 * Decides from the current configuration: portrait switches to landscape with fullscreen
	 * flags, any other orientation switches back to portrait and clears them.
	 */
	public void toggleFullscreen() {
        int currentOrientation = this.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            videoContainer.scrollTo(0, 0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            enableFullscreenFlags();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            disableFullscreenFlags();
        }
    }
	private void initIntentExtras() {
		// The flag digit overrides the isHttp extra: "12" gives httpType 2 and flag "2", "3" gives
		// httpType 1 and flag "3", and "10" gives httpType 1 and flag "0". A non-numeric flag
		// makes parseInt throw NumberFormatException.
		String urlx = getIntent().getStringExtra("url");			
		flag = getIntent().getStringExtra("flag");
		httpType = getIntent().getIntExtra("isHttp", 0);
		if (flag != null && !flag.equals("")) {
			int flagInt = Integer.parseInt(flag);
			if (flagInt > 10) {
				httpType = 2;
			} else {
				httpType = 1;
			}
			flag = flagInt % 10 + "";
		}
		if (urlx != null) {
			url = urlx;
		}
		if (url.equals("")) {
			this.finish();
		}
		// Created here so it exists before onCreate sets it on the WebView and before
		// hideCustomView calls it.
		chromeClient =  new FullscreenChromeClient();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.web_page_title);
		ImageButton backBtn = (ImageButton) findViewById(R.id.web_page_return_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.web_page_web);
		timeView = (TextView) findViewById(R.id.web_page_time);
		videoContainer = (FrameLayout) findViewById(R.id.video_fullview);
	}

	@Override
	public void run() {
		try {
			// Each pass formats the time as HH:mm:ss and sends it as obj with what 100, which the
			// handler ignores since it reads only obj.
			for(;;){
				SimpleDateFormat sDateFormat  =  new  SimpleDateFormat("HH:mm:ss");
				String  timestr = sDateFormat.format(new java.util.Date());
				handler.sendMessage(handler.obtainMessage(100, timestr));    	
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
	}

 
	private void configureWebSettings() {
		
		 // LOAD_NO_CACHE makes every load go to the network; the geolocation database lives in the
		 // app-private "database" directory.
		 WebSettings ws = webView.getSettings();  
		 ws.setAllowFileAccess(true);
         ws.setJavaScriptEnabled(true);
         ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
         ws.setAllowFileAccess(true);
         ws.setAppCacheEnabled(true); 
         ws.setDatabaseEnabled(true); 
         String dir = this.getApplicationContext().getDir("database",
                 Context.MODE_PRIVATE).getPath();  
         ws.setGeolocationEnabled(true);  
         ws.setGeolocationDatabasePath(dir);  
         ws.setDomStorageEnabled(true);//H5 本地数据缓存
         ws.setLoadWithOverviewMode(true);//加载页面自适应 
         ws.setUseWideViewPort(true);  
	}
	@SuppressLint("InlinedApi")
	@Override
	public void finish() {
		// Every exit, including the back button and back key, reports RESULT_OK; the slide-out
		// animation is set after super.finish().
		setResult(Activity.RESULT_OK);
		super.finish();
		overridePendingTransition(R.anim.nothing,R.anim.out_to_right);
	}
	@SuppressLint("InlinedApi") 
	 public void enableFullscreenFlags() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The flags set here must match what disableFullscreenFlags clears, or leaving fullscreen
        // would leave one flag on.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
	 @SuppressLint("InlinedApi") 
    public void disableFullscreenFlags() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
	 
    /**
     * True while onShowCustomView's view sits in videoContainer; onHideCustomView resets it to
     * null.
     */
    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public void hideCustomView() {
        // onHideCustomView already returns early when nothing is shown, but portrait is requested
        // here regardless.
        chromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	private class ExternalDownloadListener implements DownloadListener {

		// 点击下载文件链接时，直接系统调用外部浏览器下载处理
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Hands the download url to whatever activity handles ACTION_VIEW; if none does,
			// startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	private WebChromeClient chromeClient;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes fullscreen video first and consumes the event; otherwise it blanks the page
		// and finishes. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			if (isCustomViewShowing()) {
				hideCustomView();
				return true;
	        } else {
				webView.loadUrl("about:blank");
				this.finish();
	        }
		}
		return false;
	} 
	public class FullscreenChromeClient extends WebChromeClient{
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			 // Titles longer than 8 characters are cut to their first 8; a null or empty title
			 // shows the fixed default text.
			 if (title != null && !title.equals("")) {
		            if (title.length() > 8) {
		            	title = title.substring(0, 8);
		            }
		            titleView.setText(title);
		        } else {
		        	titleView.setText("茄子悬赏");
		        }
		}
		@SuppressLint("InlinedApi")
		@Override
		public void onGeolocationPermissionsShowPrompt(
				String origin,
				android.webkit.GeolocationPermissions.Callback callback) {
			final String requestOrigin = origin;
			final GeolocationPermissions.Callback permissionCallback = callback;
			// The dialog cannot be dismissed without a choice; OK grants and Cancel denies for
			// this origin, and retain is false, so the answer is not remembered.
			new AlertDialog.Builder(WebShowActivity2.this)
					.setMessage(requestOrigin + " 请求获取您的位置")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									permissionCallback.invoke(requestOrigin, true, false);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									permissionCallback.invoke(requestOrigin, false, false);
								}
							})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The orientation change, the flags and hiding the WebView happen even when the call
			// is then rejected below.
			WebShowActivity2.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	enableFullscreenFlags();
        	webView.setVisibility(View.INVISIBLE);
            // A custom view is already showing: dismiss the new one
            if (WebShowActivity2.this.customView != null) {
                callback.onCustomViewHidden();
                return;
            } 
            // Add the custom view to the view hierarchy
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }
		@Override
        public void onHideCustomView() {
        	
        	// Steps run in order: restore portrait and flags, detach and forget the view, hide the
        	// container, tell the page through its callback, then show the WebView again.
        	if (customView == null) {
                return;
            }
        	WebShowActivity2.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	disableFullscreenFlags();
            // 1. Remove the custom view
        	customView.setVisibility(View.GONE);
        	videoContainer.removeView(customView);
        	customView = null;
        	videoContainer.setVisibility(View.GONE);
            // 2. Call the custom view callback
            customViewCallback.onCustomViewHidden();
            // 3. Show the WebView
            webView.setVisibility(View.VISIBLE);
        }
		
	}
	
	
}
