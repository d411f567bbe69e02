/*
 * Shows a web page in a WebView that the fragment creates in code. newInstance stores the address
 * in the arguments. onCreate reads it back and calls syncCookies, which adds a scheme and sets
 * cookies from the application's cookie string, so the url field is settled before onCreateView
 * loads it. The WebViewClient sends links that EggPlantUtils.checkIsInnerUrl accepts to app
 * screens through DeepLinkIntent, and loads other http or https links in place. onResume loads the
 * url again each time the fragment resumes.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DailyShowFragment extends Fragment {

    private PhotoApplication app;
    private Context mContext;
    private FrameLayout mProgress;
    private String title = "";
    private String url = "";
    private WebView webView;
    private int schemeType;
    private String cookieMode;
    private boolean viewCreated;

	/**
	 * Get a new instance of the Fragment
	 *
	 * @return New instance
	 */
	public static DailyShowFragment newInstance(String url) {
		DailyShowFragment fragment = new DailyShowFragment();
		Bundle args = new Bundle();
		// The key "url" must match the one onCreate reads back. If no arguments are set, url keeps
		// its empty default.
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			url = getArguments().getString("url");
		}

        mContext = getActivity();
        app = (PhotoApplication) getActivity().getApplication();
        schemeType = 2;
        cookieMode = "1";
        syncCookies();
	}

    private void syncCookies(){
        switch (schemeType) {
            case 1:
                url = "http://" + url;
                break;
            case 2:
                url = "https://" + url;
                break;
        }

        // Covers scheme types other than 1 or 2. Any url that already contains "http" anywhere,
        // even only in its path, is left unchanged.
        if (!url.contains("http")) {
            url = "http://" + url;
        }

        // createInstance must come before the CookieSyncManager.getInstance().sync() call at the
        // end, or getInstance throws IllegalStateException.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (cookieMode.equals("1")) {
			if (!StringUtils.isEmpty(app.getCookieJson())) {
				// Splits the cookie string on ';' and uses only parts 0, 2 and 3. With fewer than
				// four parts nothing is set. For example, "a=1;b=2;c=3;d=4" sets a=1, c=3 and d=4
				// one by one, then all three again as one joined string.
				String cookies[] = app.getCookieJson().split(";");
				if (cookies.length >= 4) {
					cookieManager.setCookie(url, cookies[0]);
					cookieManager.setCookie(url, cookies[2]);
					cookieManager.setCookie(url, cookies[3]);
					cookieManager.setCookie(url, cookies[0] + ";"
                            + cookies[2] + ";" + cookies[3]);
				}
			}
		} else if (cookieMode.equals("2")) {
			// mode 2 sets no cookies
		} else if (cookieMode.equals("3")) {
			// Adds the fixed parameter list with '&' when url already has a query, otherwise
			// starts a query with '?'. The result of app.buildSignedUrl then replaces url.
			if (url.contains("?")) {
				url = url
						+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			} else {
				url = url
						+ "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			}
			url = app.buildSignedUrl(url);
		} else if (cookieMode.equals("4")) {
			if (url.contains("?")) {
				url = url
						+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			} else {
				url = url
						+ "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
			}
			// Same query building and signing as mode 3, but the cookies are then set only as the
			// single joined string of parts 0, 2 and 3.
			url = app.buildSignedUrl(url);
			if (!StringUtils.isEmpty(app.getCookieJson())) {
				String cookies[] = app.getCookieJson().split(";");
				if (cookies.length >= 4) {
					cookieManager.setCookie(url, cookies[0]
							+ ";"
							+ cookies[2]
							+ ";"
							+ cookies[3]
                    );
				}
			}
		}
		// Writes the cookies set above so the WebView sees them when it loads url.
		CookieSyncManager.getInstance().sync();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.activity_webview_fragment,
				container, false);


        mProgress = (FrameLayout) rootView.findViewById(R.id.progress);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.layout);
        // The WebView is built here instead of coming from the layout. It is added to the layout's
        // LinearLayout with width and height set to match the parent.
        webView = new TouchCancelWebView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        linearLayout.addView(webView);
        configureWebSettings(webView);
        // The page starts loading here with the url that onCreate prepared.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url is reported as handled, so the WebView loads nothing for it.
                if (url == null) {
                    return true;
                }
                // Inner links are decoded once as UTF-8 and then parsed by DeepLinkIntent. A
                // malformed % escape makes URLDecoder throw IllegalArgumentException. That
                // exception is caught and the link is dropped, because the method still returns
                // true.
                if (EggPlantUtils.checkIsInnerUrl(url)) {
                    try {
                        String uri;
                        DeepLinkIntent appIntent;
                        uri = URLDecoder.decode(url, "UTF-8");
                        appIntent = new DeepLinkIntent(getActivity(), uri);
                        if (appIntent.handled) {
                            startActivity(appIntent);
                            // A uri containing "sharewebpageall" opens with the in_from_bottom
                            // animation. A uri matching one of the three room or show names in the
                            // next check also finishes the host activity after starting the new
                            // screen.
                            if (uri.contains("sharewebpageall")) {
                                getActivity().overridePendingTransition(
                                        R.anim.in_from_bottom,
                                        R.anim.nothing);
                            }
                            if (uri.contains("shangbaroom")
                                    || uri.contains("qiushangroom")
                                    || uri.contains("dailyshow")) {
                                getActivity().finish();
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                    } catch (IllegalArgumentException e) {
                    }
                } else if (url.contains("http://") || url.contains("https://")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(final WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error does not load.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress overlay once a page has finished loading.
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the WebView is hidden and its body is replaced with a single
                // space. The progress overlay is hidden too, so it does not stay on screen.
                view.setVisibility(View.GONE);
                view.loadUrl("javascript:document.body.innerHTML=\""
                        + " " + "\"");
                mProgress.setVisibility(View.GONE);
            }
        });

        viewCreated = true;
		return rootView;
	}

    /**
     * While cancelOnTouch is true, this view swallows ACTION_CANCEL touch events. Every other
     * event, and cancel events while the flag is false, go to the normal WebView handling.
     */
    public class TouchCancelWebView extends WebView {

        boolean cancelOnTouch;

        public TouchCancelWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL && cancelOnTouch) {
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Turns on JavaScript, DOM storage, the database and geolocation. Geolocation data is stored
     * in the app-private "database" directory from getDir. LOAD_NO_CACHE makes each load go to the
     * network.
     */
    private void configureWebSettings(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String dir = getActivity().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
	}

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreateView, so the page is requested again on first display
        // as well as each time the user returns.
        webView.loadUrl(url);
    }
}
