/*
 * On a click, starts WebShowActivity with only the "url" extra; WebShowActivity fills in an empty
 * "flag" itself.
 */
package com.obmevia.photo;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in text that opens inside the app's web screen instead of the system browser. */
public class WebLinkSpan extends ClickableSpan {
	private Context mContext;
	private String url;

	public WebLinkSpan(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		// No FLAG_ACTIVITY_NEW_TASK is set, so the context given to the span should be an
		// activity.
		Intent intent = new Intent();
		intent.setClass(mContext, WebShowActivity.class);
		intent.putExtra("url", this.url);
		mContext.startActivity(intent);
	}
}
