/*
 * Full-screen confirmation popup for blocking or unblocking the chat partner. It takes no action
 * itself: its confirm button posts message 1 (block) or 2 (unblock) to the WeakHandler supplied by
 * the activity, then dismisses. The constructor sets no content, so the caller must call
 * addBlackListWindow or removeBlackListWindow before showing it. Each of those calls inflates a
 * fresh popup_conversation view and replaces the previous content and listeners.
 */
package com.obmevia.photo.ui.mine.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.web.WeakHandler;

/**
 * 添加或移除黑名单的悬浮窗
 */


public class ConversationPopupWindow  extends PopupWindow{
    private Context mContext;
    /**
     * The owner's handler; the what codes sent to it are read by ConversationActivity.
     */
    private WeakHandler mHandler;

    public ConversationPopupWindow(Context context,WeakHandler handler) {
        mContext = context;
        mHandler = handler;
    }
    /**
     * Block variant: it keeps the layout's default texts and wires the confirm button to message
     * 1.
     */
    public void addBlackListWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_conversation,null);
        TextView cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使窗口消失
                dismiss();
            }
        });
        TextView blacklist = (TextView) view.findViewById(R.id.btn_blacklist);
        blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加到黑名单
                mHandler.obtainMessage(1).sendToTarget();
                dismiss();
            }
        });
        setContentView(view);
        // 这里使用MATCH_PARENT实现全屏效果
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with outside touches enabled and a background set, so back or a tap outside
        // closes the window.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.AnimBottom);
        // A translucent black backdrop fills the full-screen window behind the dialog content.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        setBackgroundDrawable(dw);
    }

    /**
     * Unblock variant: it hides the description, replaces the content text and button label, and
     * wires the confirm button to message 2.
     */
    public void removeBlackListWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_conversation,null);
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText("对方已在您屏蔽列表中");
        TextView cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使窗口消失
                dismiss();
            }
        });
        TextView blacklist = (TextView) view.findViewById(R.id.btn_blacklist);
        blacklist.setText("移除屏蔽列表");
        blacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除黑名单
                mHandler.obtainMessage(2).sendToTarget();
                dismiss();
            }
        });
        setContentView(view);
        // 这里使用MATCH_PARENT实现全屏效果
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x55000000);
        setBackgroundDrawable(dw);
    }
}
