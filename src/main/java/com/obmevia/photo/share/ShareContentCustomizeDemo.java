/*
 * Runs for each platform before sharing. For three platforms, matched by name, it appends the
 * share URL straight after the text; other platforms keep their params unchanged.
 */
package com.obmevia.photo.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Adds the link to the text for platforms that show no link of their own (Sina Weibo, SMS,
 * Tencent Weibo), as the task screens' own ShareContentCustomizeDemo does.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (SinaWeibo.NAME.equals(platform.getName())) {
			// No separator is added: text "Look" and url "U" become "LookU", and a null text or
			// url is appended as the word "null".
			paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
		}
		if (platform.getName().equals("ShortMessage")) {
			paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
		}
		if (platform.getName().equals("TencentWeibo")) {
			paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
		}
	}
}
