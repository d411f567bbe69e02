/* Stand-in for ShareSDK's Yixin platform (written from the app's calls): see Platform. */
package cn.sharesdk.yixin.friends;

import cn.sharesdk.framework.Platform;

public class Yixin extends Platform {
	public static final String NAME = "Yixin";

	@Override
	public String getName() {
		return NAME;
	}
}
