/*
 * Turns ShareSDK platform callbacks into Handler messages whose what is ON_Complete, ON_Error or
 * ON_Cancel, so the result is handled on the handler's thread. The platform, action code, result
 * map and throwable are not passed on, only which of the three outcomes happened.
 */
package com.obmevia.photo.sharepage;

import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class MyPlatformActionListener implements PlatformActionListener {
    private Handler mHandler;
    public final static int ON_Complete= 0;
    public final static int ON_Error= 1;
    public final static int ON_Cancel=2;
    public MyPlatformActionListener(Handler handler){
        mHandler =  handler;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        mHandler.obtainMessage(ON_Complete).sendToTarget();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        mHandler.obtainMessage(ON_Error).sendToTarget();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        mHandler.obtainMessage(ON_Cancel).sendToTarget();
    }
}
