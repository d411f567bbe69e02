/* Stand-in for RongCloud's UserInfo (written from the app's calls): the user's id; the name and
 * portrait it is made with are not used. */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private String userId;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
