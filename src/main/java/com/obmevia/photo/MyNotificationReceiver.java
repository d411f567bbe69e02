package com.obmevia.photo;

import android.content.Context;
import android.util.Log;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Receiver for vendor push callbacks. Both handlers return false, so RongPushClient's default
 * handling still runs after them.
 */
public class MyNotificationReceiver extends PushMessageReceiver {

    /**
     * 第三方 Push 平台通知到达时，会调用到该方法
     * 可以在此方法中监听并处理第三方 Push 直接打开通知时触发的事件。
     * @param context
     * @param pushType 代表第三方 Push 服务产商标识
     * @param pushNotificationMessage 通知的消息内容
     * @return 处理是否在此终止， return true 代表不再触发 RongPushClient 提供的默认行为
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Nothing is handled on arrival. Returning false keeps the default arrival behaviour.
        return false;
    }
    /**
     * 第三方 Push 平台通知到达时，会调用到该方法
     * 可以在此方法中监听并处理第三方 Push 点击通知时触发的事件。
     * @param context
     * @param pushType 代表第三方 Push 服务产商标识
     * @param pushNotificationMessage 通知的消息内容
     * @return 处理是否在此终止， return true 代表不再触发 RongPushClient 提供的默认行为
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        String extra = pushNotificationMessage.getPushData();
        String pushContent = pushNotificationMessage.getPushContent();
        String pushTitle = pushNotificationMessage.getPushTitle();
        String pushFlag = pushNotificationMessage.getPushFlag();
        String pushId =  pushNotificationMessage.getPushId();
        //目标用户Id
        String targetId =  pushNotificationMessage.getTargetId();
        //目标用户名称
        String targetUserName =  pushNotificationMessage.getTargetUserName();

        // Null fields are printed as "null" by the string concatenation rather than throwing.
        Log.e("photoapp", "onNotificationMessageClicked:   " + extra + "    " +pushTitle +"   "+ pushContent + "    "+pushFlag + "    "+ pushId + "   "+targetId+"   "+targetUserName );

        // Returning false lets the default click handling open the notification after this log
        // line.
        return false;
    }
}
