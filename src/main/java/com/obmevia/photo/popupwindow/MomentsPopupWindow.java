/*
 * Shows a full-screen popup with a title and two HTML-formatted choices, and reports which choice
 * was tapped by posting a message to the Handler given at construction. The constructor inflates
 * the layout once. showPopupWindow then fills that same view from a PopupInfo and replaces the
 * click listeners, so one window can be shown again with new content.
 */
package com.obmevia.photo.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;

public class MomentsPopupWindow extends PopupWindow{
    private Context context;
    private Handler mHandler;
    public MomentsPopupWindow(Context cx, Handler handler) {
        this.context = cx;
        mHandler = handler;
        createPopupWindow();
    }
    public void createPopupWindow()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.moments_popup_window, null);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // MATCH_PARENT in both directions makes the window as large as its parent.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹窗的动画样式
        setAnimationStyle(R.style.popuStyle);
        setContentView(view);
    }
    public void showPopupWindow(View vi,final PopupInfo info)
    {
        View root= getContentView();
        TextView welcome=(TextView) root.findViewById(R.id.title);
        TextView select1=(TextView) root.findViewById(R.id.button1);
        TextView select2=(TextView) root.findViewById(R.id.button2);
        // Html.fromHtml renders any markup in the PopupInfo strings, so the texts may carry tags
        // as well as plain words.
        welcome.setText(Html.fromHtml(info.getWelcome()));

        select1.setText(Html.fromHtml(info.getText1()));
        select2.setText(Html.fromHtml(info.getText2()));
        select1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // what 1 marks the first choice and what 2 the second; obj carries that choice's
                // URI, which is null when the JSON gave no "uri" for it.
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = info.getUri1();
                msg.sendToTarget();
            }
        });
        select2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = info.getUri2();
                msg.sendToTarget();
            }
        });
        // NO_GRAVITY with offset 0,0 places the window at the top-left; vi is only used to find
        // the window to attach to.
        this.showAtLocation(vi, Gravity.NO_GRAVITY, 0, 0);
        update();
    }
}
