/*
 * Simple alert dialog that shows a message and listens to one button; any reported item click
 * closes it.
 */
package com.obmevia.photo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevia.photo.R;

public class TipDialog extends BaseDialog implements BaseDialog.OnBaseDialogItemClickListener {

    private String msg;

    public TipDialog(Context context, String msg) {
        // The single-entry id array makes the alert button the only view whose clicks reach
        // OnItemClick below.
        super(context, R.layout.dialog_tips, new int[]{R.id.alert_btn});
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnBaseDialogItemClickListener(this);
        TextView txtTv = findViewById(R.id.alert_text);
        txtTv.setText(msg);
    }

    @Override
    public void OnItemClick(BaseDialog dialog, View view) {
        dismiss();
    }

}
