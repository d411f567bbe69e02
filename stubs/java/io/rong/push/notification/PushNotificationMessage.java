/* Stand-in for RongCloud's PushNotificationMessage (written from the app's calls). */
package io.rong.push.notification;

public class PushNotificationMessage {
	private String pushData;
	private String pushContent;
	private String pushTitle;
	private String pushFlag;
	private String pushId;
	private String targetId;
	private String targetUserName;

	public String getTargetId() {
		return targetId;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public String getPushData() {
		return pushData;
	}

	public String getPushContent() {
		return pushContent;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public String getPushFlag() {
		return pushFlag;
	}

	public String getPushId() {
		return pushId;
	}
}
