/*
 * Stand-in for ShareSDK's ShareSDK (written from the app's calls): init and stop do nothing;
 * getPlatform gives the platform of that NAME (see Platform: nothing is shared or signed in).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		} else if (Yixin.NAME.equals(name)) {
			return new Yixin();
		} else if (Email.NAME.equals(name)) {
			return new Email();
		} else if (ShortMessage.NAME.equals(name)) {
			return new ShortMessage();
		}
		return null;
	}
}
