/*
 * Shows one image, given as a URL in the "logo" extra, closes when it is tapped, and offers a save
 * menu when it is long-pressed. onCreate reads the extra before showCover wires the image view. A
 * long press builds a popup whose only choice calls saveCover. saveCover takes the bitmap from the
 * view's drawable, writes it with BitmapExporter, and then shows a result dialog. Confirming the
 * success dialog passes the saved path to the media scan. finish is overridden so that closing
 * always uses a fade-out.
 */
package com.obmevia.photo.pic;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;
import com.obmevia.photo.manhua4panel.BitmapExporter;
import com.obmevia.photo.util.SYSFiled;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;

public class CoverActivity extends BaseActivity {

    private ImageView coverView;
    private Bitmap coverBitmap;
    private String logo;
    private PopupWindow menuPopup;
    /**
     * One field holds the progress dialog and then the result dialog, so each result callback
     * dismisses whichever dialog is current.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        // Must run before showCover, which decides everything from logo.
        readLogoExtra();
        showCover();
    }

    private void readLogoExtra() {
        Intent intent = getIntent();
        logo = intent.getStringExtra("logo");
    }

    private void showCover() {
        // With a missing or empty logo no image loads and no listeners are attached, so the screen
        // stays inert and saveCover can never be reached.
        if (!StringUtils.isEmpty(logo)) {
            coverView = (ImageView) findViewById(R.id.task_cover_show_cover);

            // The drawable this puts into coverView is what saveCover later reads the bitmap from.
            ImageLoader.getInstance().displayImage(logo, coverView);

            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            coverView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveMenu(v);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire and finish the activity.
                    return true;
                }
            });
        }
    }

    private void showSaveMenu(View anchor) {

        // A fresh popup is built on every long press, and menuPopup always refers to the latest
        // one.
        menuPopup = new PopupWindow(this);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        // A background drawable lets touches outside the popup dismiss it, together with the
        // outside-touchable flag.
        menuPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.qiezi_transparent)));

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.cover_menu_layout, null);

        TextView selection1 = (TextView) layout.findViewById(R.id.selection1);
        selection1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                saveCover();
            }
        });

        // Any tap on the layout outside selection1 closes the menu without saving.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
            }
        });

        menuPopup.setContentView(layout);
        // The full-screen size makes the whole layout act as a dismiss area around the menu.
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        menuPopup.update();

    }

    /**
     * coverBitmap is taken from the image the cover view shows. Without one the menu choice does
     * nothing.
     */
    private void saveCover() {
        if (coverView.getDrawable() instanceof BitmapDrawable) {
            coverBitmap = ((BitmapDrawable) coverView.getDrawable()).getBitmap();
        }
        if (coverBitmap != null) {

            // The save runs synchronously between showing and dismissing this progress dialog.
            dialog = DialogUtils.showUploadDialog(this, "正在保存...");

            File file = BitmapExporter.saveJpegUnique(coverBitmap, "eggplant/taskcover");

            dialog.dismiss();

            if (file.exists()) {
                dialog = DialogUtils.showFinishDialog(this, "保存成功", new DialogUtils.DialogActions() {
                    @Override
                    public void finish() {
                        dialog.dismiss();
                        // The scan happens only after the user confirms the success dialog.
                        scanSavedFile(file);
                    }

                    @Override
                    public void share() {

                    }
                });
            } else {
                dialog = DialogUtils.showFinishDialog(this, "保存失败，请检查SD卡！", new DialogUtils.DialogActions() {
                    @Override
                    public void finish() {
                        dialog.dismiss();
                    }

                    @Override
                    public void share() {

                    }
                });
            }
        }
    }

    private void scanSavedFile(File file) {
        SYSFiled.scanFileAsync(this, file.getPath());
    }

    @Override
    public void finish() {
        super.finish();
        // The fade-out pairs with the fade-in that TaskPicInfoFragment.openCover applies when it
        // opens this activity.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }
}
