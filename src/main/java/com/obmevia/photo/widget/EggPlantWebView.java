/*
 * A WebView preconfigured with JavaScript, DOM and database storage, caching and geolocation,
 * which routes every clicked link itself. Links that EggPlantUtils marks as internal are
 * URL-decoded and turned into a DeepLinkIntent, which starts an activity only when it reports
 * being handled. http and https links load in this same view, and links with any other scheme are
 * dropped.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevia.photo.util.EggPlantUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EggPlantWebView extends WebView{

  private Context mContext;

  public EggPlantWebView(Context context) {
    this(context, null);
  }

  public EggPlantWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EggPlantWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    init();
  }

  private void init() {
    WebViewClient client = new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every path returns true, so the WebView never loads a clicked URL on its own. Only the
        // explicit loadUrl below does.
        if (url != null) {
          if (EggPlantUtils.checkIsInnerUrl(url)) {

            try {
              // The whole URL is decoded before it becomes a deep link. UTF-8 is always supported,
              // so only a malformed escape reaches a catch, and the click then does nothing.
              String stringEventHref = URLDecoder.decode(url, "UTF-8");
              DeepLinkIntent intent = new DeepLinkIntent(mContext, stringEventHref);
              if (intent.handled) {
                mContext.startActivity(intent);
              }
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
            }

          } else if (isWebScheme(url)) {
            view.loadUrl(url);
          }
        }

        return true;
      }

    };

    setWebViewClient(client);
    configureSettings(this);
  }

  /**
   * Compares the scheme case-insensitively. A URL without a scheme yields null and does not count
   * as a web link.
   */
  private static boolean isWebScheme(String url) {
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  /**
   * <br>
   * 设置WebView参数
   */
  private void configureSettings(WebView pro_details_webview) {
    WebSettings s = pro_details_webview.getSettings();
    s.setAllowFileAccess(true);
    s.setJavaScriptEnabled(true);
    s.setCacheMode(WebSettings.LOAD_DEFAULT);
    s.setAllowFileAccess(true);
    s.setAppCacheEnabled(true);
    s.setDatabaseEnabled(true);
    // An app-private directory named database, used as the geolocation database path.
    String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    s.setGeolocationEnabled(true);
    s.setGeolocationDatabasePath(dir);
    s.setDomStorageEnabled(true);
    s.setUseWideViewPort(true);
    s.setLoadWithOverviewMode(true);
    s.setJavaScriptCanOpenWindowsAutomatically(true);
  }
}
