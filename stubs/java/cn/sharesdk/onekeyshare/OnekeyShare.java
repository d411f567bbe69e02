/*
 * Stand-in for ShareSDK's OnekeyShare share sheet (written from the app's calls). Sharing is a
 * service that is not rebuilt: the setters keep the content and show only logs it; no callback
 * follows.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String platform;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This and the other empty setters drop their values, while ShareSDK's OnekeyShare puts each
	 * into the share; show logs only platform, title, text and url.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setLatitude(float latitude) {
	}

	public void setLongitude(float longitude) {
	}

	public void setAddress(String address) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setNotification(int icon, String title) {
	}

	public void setCallback(PlatformActionListener callback) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "sharing is not available: " + platform + " " + title + " " + text + " " + url);
	}
}
