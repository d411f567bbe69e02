/*
 * Shows a banner strip above a WebView inside a ScrollView. onCreate completes the page URL from
 * the arguments and seeds the cookie store for it. onCreateView stacks the banner holder, the
 * WebView and a hidden error view in one vertical layout, then fetches a JSON feed. The feed's
 * banner list fills the holder, and its weburl, if present, replaces the page URL and loads it.
 * WebView link taps are routed either to in-app deep links or back into the same WebView. While
 * the fragment is started, a background thread advances the banner by posting to a handler that
 * moves the pager.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebviewBFragment extends Fragment{

    private Context mContext;
    private PhotoApplication app;
    private int position;
    private String listType = "";
    /**
     * Page address. It starts as the bare "url" argument, is completed by applyCookiesAndUrl, may
     * be replaced by the feed's weburl, and is reloaded on every resume or visible hint.
     */
    private String url = "";
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private View errorView;

    private int bannerWidth;
    private int bannerHeight;
    private int bannerCount;
    private List<HomeBanner> banners = new ArrayList<>();
    /**
     * Holds the banner pager. The scroll task and its handler read and move the holder's viewPager
     * and currentPosition.
     */
    private HomeBannerHolder bannerLayout = null;
    /**
     * A new executor is created in each onStart and shut down in onStop, so the auto-scroll runs
     * only while the fragment is started.
     */
    private ScheduledExecutorService scheduler;
    private boolean webViewReady;
    private WebView webView;

    /**
     * The Handler is built without a Looper argument, so it binds to the thread that constructs
     * the fragment. Messages with what 1 from BannerScrollTask move the pager to arg1 on that
     * thread rather than on the scheduler thread.
     */
    private Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bannerLayout.viewPager.setCurrentItem(msg.arg1);
                    break;
            }
            return false;
        }
    });

    private String cookieMode;
    /**
     * Both modes are fixed in onCreate (protocol 2, cookie "1"). The other branches of
     * applyCookiesAndUrl are reached only if those assignments change.
     */
    private int protocolMode;

    /**
     * Arguments go into a Bundle rather than constructor fields, so they are still there when the
     * system recreates the fragment; onCreate reads them back.
     */
    public static WebviewBFragment newInstance(int position, String listType, String url) {
        WebviewBFragment f = new WebviewBFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("listType", listType);
        args.putString("url", url);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            listType = getArguments().getString("listType");
            url = getArguments().getString("url");
            position = getArguments().getInt("position");
        }

        mContext = getActivity();
        app = (PhotoApplication)getActivity().getApplication();

        // applyCookiesAndUrl needs mContext and app, so it must run after they are assigned above.
        protocolMode = 2;
        cookieMode = "1";
        applyCookiesAndUrl();
    }

    private void applyCookiesAndUrl() {
        switch (protocolMode) {
            case 1:
                url = "http://" + url;
                break;
            case 2:
                url = "https://" + url;
                break;
        }

        if (!url.contains("http")) {
            url = "http://" + url;
        }

        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (cookieMode.equals("1")) {
            if (!StringUtils.isEmpty(app.getCookieJson())) {
                // The stored string is split on ";" and needs at least four parts. Parts 0, 2 and
                // 3 are used and part 1 is skipped. "a=1;b=2;c=3;d=4" sets a=1, c=3 and d=4 one by
                // one, then all three together.
                String[] cookies = app.getCookieJson().split(";");
                if (cookies.length >= 4) {
                    cookieManager.setCookie(url, cookies[0]);
                    cookieManager.setCookie(url, cookies[2]);
                    cookieManager.setCookie(url, cookies[3]);
                    cookieManager.setCookie(url, cookies[0] + ";" + cookies[2] + ";" + cookies[3]);
                }
            }
        } else if (cookieMode.equals("2")) {
            // URL is used unchanged, without cookies

        } else if (cookieMode.equals("3")) {
            // 不带cookie
            if (url.contains("?")) {
                // The token query is joined with "&" if the URL already has a query, otherwise
                // with "?". The same choice is made in mode 4, which also sets the joined cookie
                // after signing.
                url += "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
            } else {
                url += "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
            }

            url = app.buildSignedUrl(url);

        } else if (cookieMode.equals("4")) {
            if (url.contains("?")) {
                url += "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
            } else {
                url += "?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&mycity=MYCITY&appver=APPVERSION";
            }

            url = app.buildSignedUrl(url);

            if (!StringUtils.isEmpty(app.getCookieJson())) {
                String[] cookies = app.getCookieJson().split(";");
                if (cookies.length >= 4) {
                    cookieManager.setCookie(url, cookies[0] + ";" + cookies[2] + ";" + cookies[3]);
                }
            }
        }

        // Flushes the cookies set above so the WebView sees them when it later loads url.
        CookieSyncManager.getInstance().sync();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Children are added in order: banner, WebView, error view. That keeps the banner above
        // the page inside the scrolling layout.
        View view = inflater.inflate(R.layout.activity_webview_fragment, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.layout);

        // Banner
        bannerLayout = new HomeBannerHolder(mContext, app);
        contentLayout.addView(bannerLayout.getRootView());

        // WebView
        webView = new InterceptWebView(getActivity());

        // The WebView's layout params are RelativeLayout params although the parent is a
        // LinearLayout. They ask for full width and height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        contentLayout.addView(webView);
        configureWebView(webView);

        // The error page starts hidden. onReceivedError shows it, and onResume or a visible hint
        // hides it again.
        errorView = inflater.inflate(R.layout.error_page, null, false);
        errorView.setVisibility(View.GONE);
        contentLayout.addView(errorView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Always returns true, so the WebView never follows a link on its own. Inner URLs are
            // URL-decoded and started as a DeepLinkIntent only when it reports handled. http(s)
            // links are reloaded into this view. Any other scheme is dropped. Decoding or
            // deep-link exceptions are swallowed, so a bad link does nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (EggPlantUtils.checkIsInnerUrl(url)) {
                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                            DeepLinkIntent linkIntent = new DeepLinkIntent(getActivity(), url);
                            if (linkIntent.handled) {
                                startActivity(linkIntent);
                            }
                        } catch (UnsupportedEncodingException e) {
                        } catch (IllegalArgumentException e) {
                        }

                    } else if (isWebUrl(url)) {
                        view.loadUrl(url);
                    }
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView stop loading any page whose certificate fails.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView is hidden and the error view shown. The local asset page is loaded
                // into the hidden view, so a later reload replaces it.
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                view.loadUrl("file:///android_asset/error.html");
            }
        });

        webViewReady = true;

        // Keeps focus on the container rather than the WebView, so the ScrollView is not pulled
        // down toward the WebView when content arrives. refreshBanners repeats this after each
        // feed.
        webView.setFocusable(false);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();

        // The feed is fetched only after the WebView and banner holder exist, because
        // parseHomeData uses both.
        loadHomeData();

        return view;
    }

    private void loadHomeData() {
        String bannerUrl = "https://www.app-service.example/qzxs20/androidbw.php?para=PARA&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // PARA is replaced by listType, so each tab asks for its own feed. The request carries the
        // app cookie string as a Cookie header.
        bannerUrl = bannerUrl.replace("PARA", listType);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(bannerUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The reply is parsed first and then saved raw as "homepage" + listType + ".json".
                // A listType of "2" gives "homepage2.json".
                parseHomeData((String) o);

                FileUtils.saveFile(mContext, (String) o, "homepage" + listType + ".json");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * An empty reply returns before refreshBanners. A numeric reply skips parsing but still
     * refreshes with the banners already held. Any other reply clears the list and rebuilds it. If
     * the root is not an object, or a field has the wrong type, the error is logged and parsing
     * stops. Banners added before that point stay, and the refresh still runs.
     */
    private void parseHomeData(String strJson) {
        if (StringUtils.isEmpty(strJson)) {
            return;
        }

        if (!StringUtils.isNumeric(strJson)) {
            banners.clear();

            try {
                JSONObject rootData = (JSONObject) (new JSONTokener(strJson)).nextValue();

                if (rootData.has("bannerwidth")) {
                    bannerWidth = rootData.getInt("bannerwidth");
                }

                if (rootData.has("bannerheight")) {
                    bannerHeight = rootData.getInt("bannerheight");
                }

                if (rootData.has("bannercount")) {
                    bannerCount = rootData.getInt("bannercount");
                }

                if (rootData.has("bannerlist")) {
                    JSONArray bannerValues = rootData.getJSONArray("bannerlist");
                    for (int i = 0; i < bannerValues.length(); i ++) {
                        JSONObject bannerData = (JSONObject) bannerValues.get(i);
                        parseBanner(bannerData);
                    }
                }

                // A weburl in the feed replaces the page address, so later resumes also load the
                // new page.
                if (rootData.has("weburl")) {
                    url = rootData.getString("weburl");
                    webView.loadUrl(url);
                }
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }

        refreshBanners();
    }

    /**
     * Missing keys leave the HomeBanner field unset. Every entry is appended, even one with no
     * keys.
     */
    private void parseBanner(JSONObject bannerData) throws JSONException {
        HomeBanner item = new HomeBanner();

        if (bannerData.has("title")) {
            item.setTitle(bannerData.getString("title"));
        }

        if (bannerData.has("uri")) {
            item.setUri(bannerData.getString("uri"));
        }

        if (bannerData.has("banner")) {
            item.setBanner(bannerData.getString("banner"));
        }

        banners.add(item);
    }

    /**
     * With no banners, the holder is resized to height 0, so the strip collapses and the page
     * moves to the top. Otherwise the sizes from the feed are used; they stay 0 if the feed never
     * sent them.
     */
    private void refreshBanners() {
        if (banners.size() > 0) {
            bannerLayout.resizeBanner(bannerWidth, bannerHeight);
            bannerLayout.setBanners(banners);
        } else {
            bannerLayout.resizeBanner(bannerWidth, 0);
        }

        webView.setFocusable(false);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();

        // Scrolls back to y 0 so the banner is in view after a refresh.
        scrollView.smoothScrollTo(10, 0);
    }

    /**
     * File access is off for both the view and file URLs, while JavaScript, DOM storage,
     * databases, app cache and geolocation are on. Geolocation data goes under the app-private
     * "database" directory. Wide viewport together with overview mode zooms pages out to fit the
     * screen width.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private static boolean isWebUrl(String url) {
        return url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8);
    }

    /**
     * When interceptCancel is true, ACTION_CANCEL touches are consumed here and never reach the
     * WebView's own handling. All other events pass through.
     */
    public class InterceptWebView extends WebView {
        boolean interceptCancel;

        public InterceptWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL && interceptCancel) {
                return true;
            }

            return super.onTouchEvent(event);
        }
    }

    /**
     * Each resume hides the error view, shows the WebView again, reloads url and fetches the feed
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        webView.loadUrl(url);
        loadHomeData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before onCreateView. The webView null check skips the
        // reload until the views exist, and errorView is assigned in the same onCreateView call.
        if (getUserVisibleHint() && webView != null) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            webView.loadUrl(url);
            loadHomeData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // First tick after 4 seconds, then every 3 seconds.
        scheduler.scheduleAtFixedRate(new BannerScrollTask(), 4, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        scheduler.shutdown();
    }


    private class BannerScrollTask implements Runnable {
        @Override
        public void run() {
            // The holder's viewPager is the lock. Reading and incrementing currentPosition happen
            // under it on the scheduler thread.
            synchronized (bannerLayout.viewPager) {
                if (bannerLayout.getBannerCount() > 1) {
                    Message msg = bannerHandler.obtainMessage();
                    msg.what = 1;
                    // The position is sent first and then incremented. From 0, the ticks send 0,
                    // 1, 2, and so on. Nothing is posted while the holder reports one banner or
                    // fewer.
                    msg.arg1 = bannerLayout.currentPosition;
                    bannerLayout.currentPosition ++;
                    bannerHandler.sendMessage(msg);
                }
            }
        }
    }
}
