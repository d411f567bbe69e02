/*
 * Builds a dialog whose only content is a "复制" text; tapping it copies the comment's title as
 * plain text, shows a toast and closes the dialog.
 */
package com.obmevia.photo.ui.main;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.CommentBean;

/**
 * Long-press menu of a text: "复制" puts the text (title) on the clipboard.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(final Context context, final CommentBean commentBean, int position) {
        super(context);
        TextView copy = new TextView(context);
        copy.setText("复制");
        copy.setPadding(60, 40, 60, 40);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is the clip's label for the user; the copied content is
                // commentBean.title.
                cm.setPrimaryClip(ClipData.newPlainText("text", commentBean.title));
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        // The padded TextView is the dialog's whole content, so it sets the dialog's size.
        setContentView(copy);
    }
}
