/*
 * Turns platform share results into handler messages: what 0 for completion, 1 for error and 2 for
 * cancel. The owning handler then decides how to react on its own looper thread.
 */
package com.obmevia.photo.sharepage;

import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 分享事件处理回调
 */
public class ShareCallback implements PlatformActionListener {

    private Handler mHandler;

    /**
     * The handler must not be null, since every callback sends through it.
     */
    public ShareCallback(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // 取消
        mHandler.obtainMessage(2).sendToTarget();
    }



    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // 成功
        mHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // 失败
        mHandler.obtainMessage(1).sendToTarget();
    }

}
