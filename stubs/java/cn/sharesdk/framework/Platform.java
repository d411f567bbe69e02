/*
 * Stand-in for ShareSDK's Platform (written from the app's calls). Sharing and third-party sign-in
 * are services that are not rebuilt: no client is installed and no account is valid; share and
 * showUser only log and never call the listener back.
 */
package cn.sharesdk.framework;

import android.util.Log;

public abstract class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();

	public abstract String getName();

	public boolean isClientValid() {
		return false;
	}

	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", getName() + ": sharing is not available");
	}

	public void showUser(String account) {
		Log.i("ShareSDK", getName() + ": sign-in is not available");
	}

	/** What to share; the platforms' own ShareParams extend it. */
	public static class ShareParams {
		private String text;
		private String url;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * Title, image URL, image path and share type are dropped here, while ShareSDK's
		 * ShareParams keeps them; nothing sets url, so getUrl gives null.
		 */
		public void setTitle(String title) {
		}

		public String getUrl() {
			return url;
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setShareType(int shareType) {
		}
	}
}
