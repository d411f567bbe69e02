/*
 * Stand-in for ShareSDK's PlatformDb (written from the app's calls): the signed-in user's data.
 * No one signs in here, so every value is null.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public String getUserGender() {
		return null;
	}
}
