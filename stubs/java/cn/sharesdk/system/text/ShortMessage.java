/* Stand-in for ShareSDK's ShortMessage platform (written from the app's calls): see Platform. */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
	public static final String NAME = "ShortMessage";

	@Override
	public String getName() {
		return NAME;
	}
}
