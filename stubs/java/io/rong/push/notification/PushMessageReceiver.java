/*
 * Stand-in for RongCloud's PushMessageReceiver (written from the app's subclass): no push service
 * runs here, so a broadcast is not turned into calls.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
			PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
			PushNotificationMessage message);
}
