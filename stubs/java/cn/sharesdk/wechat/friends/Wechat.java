/* Stand-in for ShareSDK's Wechat platform (written from the app's calls): see Platform. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}

	/** What to share to WeChat. */
	public static class ShareParams extends Platform.ShareParams {
	}
}
