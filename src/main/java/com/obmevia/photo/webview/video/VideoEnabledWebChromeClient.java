package com.obmevia.photo.webview.video;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A WebChromeClient that plays a page's video full screen: the video view goes into videoLayout,
 * which is shown while nonVideoLayout (holding the WebView) is hidden, and back on leaving full
 * screen. loadingView is shown while the video loads; the callback is told of every switch.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private VideoEnabledWebView webView;
	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		isVideoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (!isVideoFullscreen) return;
		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoView);
		activityNonVideoView.setVisibility(View.VISIBLE);
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
		}
		isVideoFullscreen = false;
		videoView = null;
		videoViewCallback = null;
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}

	/** The file chooser of older WebViews, for subclasses to open. */
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
	}

	/** Leaves full screen if in it; true when the back press was used so. */
	public boolean onBackPressed() {
		if (isVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
