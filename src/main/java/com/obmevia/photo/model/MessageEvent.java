/*
 * Two-flag holder: isShowMsg is fixed by the constructor, while isReLogin stays false until
 * setReLogin is called.
 */
package com.obmevia.photo.model;

public class MessageEvent {
    public boolean isShowMsg;//是否显示消息红点
    public boolean isReLogin = false;

    public MessageEvent(boolean isShowMsg){
        this.isShowMsg = isShowMsg;
    }

    public void setReLogin(boolean isReLogin) {
        this.isReLogin = isReLogin;
    }
}
