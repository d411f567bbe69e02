/*
 * Shows a full-screen popup that offers either a block or an unblock action for a conversation,
 * and reports the user's choice through the CallbackHandler given to the constructor. Each show
 * method inflates popup_conversation afresh. It wires a cancel button that only dismisses and an
 * action button that posts message 1 (block) or 2 (unblock) and then dismisses, and it then
 * applies the same window settings. The constructor sets no content view, so one of the two
 * methods must run before the caller shows the window.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.widget.CallbackHandler;

public class ConversationMenuPopup extends PopupWindow {

    private Context mContext;
    private CallbackHandler actionHandler;

    public ConversationMenuPopup(Context context, CallbackHandler handler) {
        mContext = context;
        actionHandler = handler;
    }

    public void showBlockMenu () {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_conversation, null);
        TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView blockButton = (TextView) view.findViewById(R.id.btn_blacklist);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What 1 is the block request; the receiver tells it apart from the 2 that the
                // unblock menu sends.
                actionHandler.obtainMessage(1).sendToTarget();
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        // ARGB 0x55000000 is black at alpha 0x55, which dims the screen behind the full-size
        // popup. A non-null background together with outside-touchable lets taps outside the
        // content dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        setBackgroundDrawable(dw);
    }

    public void showUnblockMenu () {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_conversation, null);
        TextView desc = (TextView) view.findViewById(R.id.description);
        // The unblock variant reuses the block layout but hides the description and the view with
        // id line1, leaving the two buttons.
        desc.setVisibility(View.GONE);
        view.findViewById(R.id.line1).setVisibility(View.GONE);
        TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView blockButton = (TextView) view.findViewById(R.id.btn_blacklist);
        // Relabels the shared action button so the same view id serves for unblocking.
        blockButton.setText("移除黑名单");
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.obtainMessage(2).sendToTarget();
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x55000000);
        setBackgroundDrawable(dw);
    }

}
