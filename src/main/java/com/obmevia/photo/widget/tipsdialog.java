/*
 * Static dialog helpers. Three of them pass straight to DialogUtils, while vertical4Dialog builds
 * its own dialog from the dialog_vertical_4line layout, fills its title and four buttons from a
 * PopupInfo, and turns each button tap into a Handler message. Callers own the returned dialog and
 * dismiss it themselves.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.popupwindow.PopupInfo;

/**
 * The older screens' dialog helpers. The message, wait and one-button dialogs are those of
 * DialogUtils; vertical4Dialog shows the four-button layout for a PopupInfo.
 */
public class tipsdialog {

    /** The one-button dialog's button calls finish() after closing it. */
    public interface AlertListener extends DialogUtils.DialogActions {
    }

    public static AlertDialog getDialog(Context context, String text, AlertListener listener) {
        return DialogUtils.showFinishDialog(context, text, listener);
    }

    public static void showmessage(Context context, String text) {
        DialogUtils.showMessageDialog(context, text);
    }

    /** A wait dialog that the user cannot close; the caller dismisses it. */
    public static AlertDialog upDialog(Context context, String text) {
        return DialogUtils.showUploadDialog(context, text);
    }

    /**
     * Shows the welcome text and four buttons; a tap sends what 1 to 4 with that button's uri in
     * obj to the handler and leaves the dialog open.
     */
    public static AlertDialog vertical4Dialog(Context context, PopupInfo info, final Handler handler) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        // The custom layout is set on the window after show(), and the findViewById calls below
        // read views of that layout, so they must come after it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_vertical_4line);
        ((TextView) window.findViewById(R.id.title)).setText(Html.fromHtml(info.getWelcome()));
        // The three arrays run in parallel: index i holds the view id, the label and the uri of
        // button i+1.
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        String[] texts = {info.getText1(), info.getText2(), info.getText3(), info.getText4()};
        final String[] uris = {info.getUri1(), info.getUri2(), info.getUri3(), info.getUri4()};
        for (int i = 0; i < 4; i++) {
            Button button = (Button) window.findViewById(ids[i]);
            button.setText(Html.fromHtml(texts[i]));
            // what runs from 1 to 4. For example, the third button (i = 2) sends what 3 with
            // uris[2] as obj. The uri is read at tap time from the final array, whose entries were
            // taken from info when the dialog was built.
            final int what = i + 1;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage(what);
                    message.obj = uris[what - 1];
                    message.sendToTarget();
                }
            });
        }
        return dialog;
    }
}
