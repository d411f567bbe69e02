/*
 * Forwards a login's user id to UmsAgentUtil.bindUserid and keeps no state of its own.
 */
package com.obmevia.photo;

import android.content.Context;

/** Tells the analytics agent who logged in. */
public class LoginNotifier {
	public static void onUserLogin(Context context, String userid) {
		UmsAgentUtil.bindUserid(context, userid);
	}
}
