/*
 * Builds an invite screen by overlaying a transparent button and the invite amount on a
 * full-screen layout, at positions scaled from a 1080×1920 reference. Tapping the button requests
 * storage-write permission. When it is granted, generateImage replaces the amount with a QR code
 * of the user's invite address inside share_bg. A 20 ms timer then runs screenshot, which saves
 * the window as a PNG and passes its path to showShare for WeChat. Every position comes from
 * sWidth and sHeight, so onCreate sets them before any overlay is built.
 */
package com.obmevia.photo.ui.mine.invite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.QRCodeUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

public class InviteActivity extends BaseActivity {

    private FrameLayout group;
    private FrameLayout share_bg;
    private AlertDialog dialog;
    private ImageView img_bottom;
    private int sWidth;
    private int sHeight;
    private String invite_money;
    private TextView tv;
    /**
     * Reference size in pixels; overlay corner coordinates are divided by these to get fractions
     * of the real screen.
     */
    private final float height = 1920;
    private final float width = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseBaseUi = false;
        ScreenUtil.transluteStateBarAndNavBar(this);
        setContentView(R.layout.activity_invite);
        // ShareSDK is initialised here, before showShare asks it for the WeChat platform.
        ShareSDK.initSDK(this);
        Intent intent = getIntent();
        invite_money = intent.getStringExtra("invite_money");
        hideBottomUIMenu();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        sWidth = wm.getDefaultDisplay().getWidth();
        sHeight = wm.getDefaultDisplay().getHeight();
        // When the real display height differs from the usable height, 35dp is added to sHeight,
        // so vertical positions scale against a taller height than getHeight reported.
        if (isNavigationBarShow()) {
            sHeight += ScreenUtil.dip2px(this, 35);
        }
        group = (FrameLayout) findViewById(R.id.invite_group);
        share_bg = (FrameLayout) findViewById(R.id.invite_share);
        ImageView img = (ImageView) findViewById(R.id.invite_back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // share_bg stays hidden until generateImage shows it, and the delayed capture checks this
        // visibility.
        share_bg.setVisibility(View.GONE);
        // invite_money must be a decimal integer string; a missing extra or a non-numeric value
        // makes parseInt throw, and onCreate fails.
        int count = Integer.parseInt(invite_money) / 3;

        generateButton();
        generateText();
    }

    private void generateButton() {
        float[] bottomRight = {783, 1374};
        float[] topLeft = {324, 1221};
        // On a 720×1280 screen the button comes out about 306×102 px at margins of about 216 left
        // and 814 top, each value truncated by the int casts.
        float scaleW = (bottomRight[0] - topLeft[0]) / width;
        float scaleH = (bottomRight[1] - topLeft[1]) / height;
        float scaleX = topLeft[0] / width;
        float scaleY = topLeft[1] / height;
        Button btn = new Button(this);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams((int) (sWidth * scaleW), (int) (sHeight * scaleH));
        lps.leftMargin = (int) (sWidth * scaleX);
        lps.topMargin = (int) (sHeight * scaleY);

        btn.setLayoutParams(lps);
        // The fully transparent background makes the button just a tap area over the artwork
        // beneath it.
        btn.setBackgroundColor(Color.argb(0, 0, 0, 0));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(InviteActivity.this);
                // The subscriber gets true only when the permission is granted, and the
                // "is_external" flag is stored before the QR code is built.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    StorageUtil.putValue(mContext, "is_external", "t");
                                    generateImage();
                                } else {
                                    Toast.makeText(InviteActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        group.addView(btn);
    }

    private void generateText() {
        float[] bottomRight = {642, 784};
        float[] topLeft = {576, 724};
        // Scaled like the button: on a 1080×1920 screen the text box is about 66×60 px at 576,
        // 724.
        float scaleW = (bottomRight[0] - topLeft[0]) / width;
        float scaleH = (bottomRight[1] - topLeft[1]) / height;
        float scaleX = topLeft[0] / width;
        float scaleY = topLeft[1] / height;

        tv = new TextView(this);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams((int) (sWidth * scaleW), (int) (sHeight * scaleH));
        lps.leftMargin = (int) (sWidth * scaleX);
        lps.topMargin = (int) (sHeight * scaleY);
        tv.setLayoutParams(lps);
        tv.setText(invite_money + "");
        tv.setTextSize(16);
        tv.setTextColor(Color.RED);
        tv.setGravity(Gravity.CENTER);
        group.addView(tv);
    }

    private void generateImage() {
        // preTen holds the bottom-right corner of the QR area and afterTen holds its top-left
        // corner.
        float[] preTen = {754, 978};
        float[] afterTen = {324, 550};
        float scaleW = (preTen[0] - afterTen[0]) / width;
        float scaleH = (preTen[1] - afterTen[1]) / height;
        float scaleX = afterTen[0] / width;
        float scaleY = afterTen[1] / height;

        ImageView img = new ImageView(this);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams((int) (sWidth * scaleW), (int) (sHeight * scaleH));
        lps.leftMargin = (int) (sWidth * scaleX);
        lps.topMargin = (int) (sHeight * scaleY);
        img.setLayoutParams(lps);
        // The QR bitmap is requested at the ImageView's own pixel size. It encodes the invite
        // address with the logged-in user's uid appended.
        Bitmap qrCodeBitmap = QRCodeUtils.createQRCodeBitmap("https://app.example/web/newwap/invite.php?uid=" + mApp.loginUser.userinfor.uid, (int) (sWidth * scaleW), (int) (sHeight * scaleH));
        img.setImageBitmap(qrCodeBitmap);

            // The amount text is hidden and the QR panel shown before capture, so the saved image
            // shows the QR code instead.
            tv.setVisibility(View.GONE);
            share_bg.setVisibility(View.VISIBLE);
            // Each granted tap adds another ImageView to share_bg.
            share_bg.addView(img);
            Timer timer = new Timer();
            // The 20 ms delay moves the capture past the current UI pass, so the newly shown views
            // are laid out and drawn first.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, which has no Looper until this
                    // call. The views are read and captured on the main thread.
                    Looper.prepare();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (share_bg.getVisibility() == View.VISIBLE) {
                                screenshot();
                            }
                        }
                    });
                }
            }, 20L);
    }

    private void screenshot() {
        // 获取屏幕
        View dView = getWindow().getDecorView();
        // The decor view's drawing cache is a bitmap of the whole window as drawn, including the
        // overlays.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        if (bmp != null) {
            try {
                // 获取内置SD卡路径
                String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                // 图片文件路径
                String filePath = sdCardPath + File.separator + "screenshot.png";
                File file = new File(filePath);
                FileOutputStream os = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                // Sharing starts only after the file is written and closed; if writing throws,
                // sharing is skipped silently.
                showShare(filePath);
            } catch (Exception e) {
            }
        }
    }

    public void showShare(String path) {
        // Sends the file at path to WeChat as an image, and the listener reports completion, error
        // or cancel with a toast.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setImagePath(path);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipsUtil.showToast(mContext, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipsUtil.showToast(mContext, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipsUtil.showToast(mContext, "分享取消");
            }
        });

        plat.share(sp);

    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Navigation and status bars are hidden in sticky immersive mode: an edge swipe shows
            // them briefly, and they hide again by themselves.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public boolean isNavigationBarShow() {
        // From API 17, a navigation bar counts as present whenever the real display height differs
        // from the usable height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            if (realSize.y != size.y) {

            }
            return realSize.y != size.y;
        } else {
            // getRealSize needs API 17, so older devices count a bar as present only when they
            // have neither a permanent menu key nor a back key.
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }
}
