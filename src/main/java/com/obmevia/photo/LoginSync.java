/*
 * Does the same forwarding as LoginNotifier: the user id goes straight to UmsAgentUtil.bindUserid.
 */
package com.obmevia.photo;

import android.content.Context;

/** Tells the analytics agent who logged in. */
public class LoginSync {
	public static void onLogin(Context context, String userid) {
		UmsAgentUtil.bindUserid(context, userid);
	}
}
