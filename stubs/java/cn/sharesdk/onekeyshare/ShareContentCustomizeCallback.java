/* Stand-in for ShareSDK's ShareContentCustomizeCallback (written from the app's implementations). */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
