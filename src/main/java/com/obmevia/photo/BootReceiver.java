/*
 * Starts HeartService whenever this receiver gets a broadcast, whatever the intent's action.
 */
package com.obmevia.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	    Intent it=new Intent(context,HeartService.class);
	    context.startService(it);
    }
}
