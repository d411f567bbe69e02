/*
 * Modal consent dialog that blocks being dismissed by back press, outside touch or cancel, and
 * shows a sentence with two tappable titles. Tapping the first title opens the agreement screen
 * and tapping the second opens the privacy screen. Which views report clicks is set by the
 * caller's listenedItems array passed to the base dialog.
 */
package com.obmevia.photo.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.mine.aboutus.AgreementActivity;
import com.obmevia.photo.ui.mine.aboutus.PrivacyPolicyActivity;

public class AuthorDialog extends BaseDialog {

    /**
     * Held so the click spans can start activities from the activity that owns this dialog.
     */
    Activity activity;
    public AuthorDialog(Activity context, int[] listenedItems) {
        super(context, R.layout.dialog_author, listenedItems);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Consumes only the first back-key event (repeat count 0); all other keys, and repeats,
        // return false and are left to the default handling.
        DialogInterface.OnKeyListener  keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
                    return true;
                } else
                    return false;
            }
        };
        this.setOnKeyListener(keylistener);
        // Together with the key listener, these stop the dialog closing unless one of its listened
        // buttons handles it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        TextView content=findViewById(R.id.content);
        SpannableStringBuilder style=new SpannableStringBuilder();

        style.append("你可阅读《服务协议》和《隐私政策》了解详细信息。如果你同意，请点击“同意”开始接受我们的服务");
        ClickableSpan clickableSpan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity,
                        AgreementActivity.class));
            }
        };
        // Indices 4 to 10 (end exclusive) cover the first bracketed title, characters 4 through 9
        // of the sentence; the colour span below uses the same range so the link text is also
        // tinted.
        style.setSpan(clickableSpan,4,10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(style);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#6596fa"));
        style.setSpan(foregroundColorSpan,4,10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity,
                        PrivacyPolicyActivity.class));
            }
        };
        // Indices 11 to 17 cover the second bracketed title, characters 11 through 16, skipping
        // the connecting character at index 10.
        style.setSpan(clickableSpan2,11,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(style);
//设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan2=new ForegroundColorSpan(Color.parseColor("#6596fa"));
        style.setSpan(foregroundColorSpan2,11,17,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//配置给TextView
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // This last call, made after the movement method is set, gives the TextView the builder
        // with all four spans attached, so both links are coloured and clickable.
        content.setText(style);
    }
}
