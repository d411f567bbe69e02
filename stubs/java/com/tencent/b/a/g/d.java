/* Stand-in for the renamed WeChat WXAPIFactory (written from the app's calls): a = createWXAPI. */
package com.tencent.b.a.g;

import android.content.Context;

public class d {
	public static a_2 a(Context context, String appId, boolean checkSignature) {
		return new a_2();
	}
}
