/*
 * Non-cancellable-looking progress message box: it inflates the upload layout with no listened
 * item ids and fills its text view with the message captured at construction.
 */
package com.obmevia.photo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevia.photo.R;

public class ProgressDialog extends BaseDialog implements BaseDialog.OnBaseDialogItemClickListener {

    private String msg;

    public ProgressDialog(Context context, String msg) {
        super(context, R.layout.upload_dialog, null);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnBaseDialogItemClickListener(this);
        TextView txtTv = findViewById(R.id.upload_text);
        txtTv.setText(msg);
    }

    @Override
    public void OnItemClick(BaseDialog dialog, View view) {
        dismiss();
    }

    /**
     * Only updates the field; the text view reads it in onCreate, so a change shows only if made
     * before the dialog is first shown.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

}
