/*
 * Settings screen for the logged-in user's profile: it shows avatar, nickname, gender and phone
 * from the application's login user and lets the user change each one. Nickname, phone and
 * password are edited in separate activities whose results come back through onActivityResult by
 * request code (1 nick, 2 phone, 3 password, 4 avatar). Gender and avatar changes are posted to
 * the server with OkGo, and only a success status updates the shared login user, sets its ischange
 * flag and refreshes the label. For the avatar, a picked image is compressed with Luban, cropped
 * to a centred square, scaled to 350×350, saved as head.jpg and then uploaded. Logout clears saved
 * credentials, the chat connection and the host's cookies before finishing with RESULT_OK.
 */
package com.obmevia.photo.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.setting.NickSetActivity;
import com.obmevia.photo.ui.mine.setting.PhoneSetActivity;
import com.obmevia.photo.ui.mine.setting.ResetPwdActivity;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.album.AlbumActivity;
import com.obmevia.photo.widget.dialog.TipDialog;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Views are looked up and listeners wired in onCreate, then loadInfo fills the labels, so every
 * view field must be assigned before loadInfo runs.
 */
public class SettingActivity extends BaseActivity {
    
    private Context mContext;
    private QZApplication mApp;
    /**
     * Reference to the login user taken once in onCreate; later edits are written through
     * mApp.loginUser, which is the same object unless the application replaces it.
     */
    private LoginUserBean loginUserBean;
    
    /**
     * Both popups are built once in onCreate and reused; each option dismisses its popup after
     * acting.
     */
    private BasePopupWindow mHeadPopupWnd;
    private BasePopupWindow mGenderPopupWnd;
    
    private ImageView headIv;
    private TextView nickTv;
    private TextView genderTv;
    private TextView phoneTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mApp = (QZApplication) getApplication();
        mContext = this;
        loginUserBean = mApp.loginUser;
        
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        
        // The head popup must exist before the row's click listener can show it.
        initHeadPopupWnd();
        headIv = (ImageView) findViewById(R.id.setting_head_iv);
        final RelativeLayout headRL = (RelativeLayout) findViewById(R.id.setting_head_rl);
        headRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopupWnd.showAtLocation(headIv, 0, 0, 0);
            }
        });
        
        RelativeLayout nickRl = (RelativeLayout) findViewById(R.id.setting_nick_rl);
        nickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NickSetActivity.class);
                intent.putExtra("content", nickTv.getText().toString());
                // Request code 1 returns the new nickname in the "content" extra, handled in
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        nickTv = (TextView) findViewById(R.id.setting_nick_tv);
    
        initGenderPopupWnd();
        genderTv = (TextView) findViewById(R.id.setting_gender_tv);
        RelativeLayout genderRL = (RelativeLayout) findViewById(R.id.setting_gender_rl);
        genderRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGenderPopupWnd.showAtLocation(genderTv, 0, 0, 0);
            }
        });
    
        RelativeLayout phoneRl = (RelativeLayout) findViewById(R.id.setting_phone_rl);
        phoneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhoneSetActivity.class);
                intent.putExtra("content", phoneTv.getText().toString());
                // Request code 2 returns the new phone number in the "content" extra.
                startActivityForResult(intent, 2);
            }
        });
        phoneTv = (TextView) findViewById(R.id.setting_phone_tv);
       
        RelativeLayout resetPwdRl = (RelativeLayout) findViewById(R.id.setting_reset_pwd_rl);
        resetPwdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ResetPwdActivity.class);
                // Request code 3 returns the new password in the "content" extra, which is then
                // stored locally.
                startActivityForResult(intent, 3);
            }
        });
        
        RelativeLayout aboutUsRl = (RelativeLayout) findViewById(R.id.setting_about_us_rl);
        aboutUsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });
    
        RelativeLayout spaceRl = (RelativeLayout) findViewById(R.id.setting_space_rl);
        spaceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WrapIntent intent = new WrapIntent(mContext, "space://" + loginUserBean.userinfor.uid);
                if (intent.valid)
                    startActivity(intent);
            }
        });
        
        Button logoutBtn = (Button) findViewById(R.id.setting_logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Posting MessageEvent(false) tells EventBus subscribers the user is logging out;
                // the avatar upload posts MessageEvent(true) instead.
                EventBus.getDefault().post(new MessageEvent(false));
                
                // clear username and password
                SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // These keys live in the same "userInfo" preferences file that request code 3
                // writes the new password to.
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("username");
                editor.remove("password");
                editor.remove("rongIM_token");
                // commit writes synchronously, so the credentials are gone before the activity
                // finishes.
                editor.commit();
                
                // Clearing loginUser means any screen reading it afterwards sees no logged-in
                // user.
                mApp.loginUser = null;
                RongIM.getInstance().disconnect();
                mApp.isRongIMConnected = false;
                
                // Only cookies stored for this host are removed from OkGo's cookie store.
                HttpUrl httpUrl = HttpUrl.parse
                        ("https://api.sample-host.example");
                CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                cookieStore.removeCookie(httpUrl);
                
                // RESULT_OK lets the caller know a logout happened rather than a plain back press.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Runs last because it writes into headIv, nickTv, genderTv and phoneTv, which are all
        // found above.
        loadInfo();
    }
    
    /**
     * With no login user the screen keeps its layout defaults. A faceFrom of 1 means face already
     * holds a full path or URL, which is how changeHead leaves it; any other value treats face as
     * a name to append to the remote image base.
     */
    private void loadInfo() {
        if (loginUserBean == null)
            return;
        if (loginUserBean.faceFrom == 1) {
            loadImg(loginUserBean.userinfor.face, headIv);
        } else {
            loadImg("http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + loginUserBean.userinfor.face, headIv);
        }
        nickTv.setText(loginUserBean.userinfor.nickname);
        // Sex code 1 shows "女" (female) and every other value shows "男" (male), matching the codes
        // sent by the gender popup.
        if (loginUserBean.userinfor.sex == 1)
            genderTv.setText("女");
        else
            genderTv.setText("男");
        phoneTv.setText(loginUserBean.userinfor.mobile);
    }
    
    /**
     * Both disk and memory caching are off, so an avatar replaced at the same path or URL is
     * reloaded rather than served stale; the default head drawable is shown while loading and on
     * failure.
     */
    private void loadImg(String url, ImageView img) {
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(img);
    }
    
    /**
     * Capture opens AlbumActivity and local opens Matisse; both use request code 4, so
     * onActivityResult tells them apart by which extras come back.
     */
    private void initHeadPopupWnd() {
        View headPopView = LayoutInflater.from(this).inflate(R.layout.ablum_popup_view, null, false);
        mHeadPopupWnd = new BasePopupWindow(this);
        mHeadPopupWnd.setContentView(headPopView);
        mHeadPopupWnd.fullScreen();
        
        TextView capture = (TextView) headPopView.findViewById(R.id.capture);
        TextView local = (TextView) headPopView.findViewById(R.id.local);
        TextView cancel = (TextView) headPopView.findViewById(R.id.cancel);
    
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photo_mode 1 is passed to AlbumActivity, whose result arrives as a serialized
                // "images" list rather than Matisse paths.
                startActivityForResult(new Intent(mContext, AlbumActivity.class)
                        .putExtra("photo_mode", 1), 4);
                mHeadPopupWnd.dismiss();
            }
        });
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(SettingActivity.this);
                // The picker opens only if storage permission is granted; a refusal shows a toast
                // asking the user to grant it in settings.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Single image only, images only, result delivered under request code
                            // 4.
                            Matisse.from(SettingActivity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .maxSelectable(1)
                                    .imageEngine(new GlideEngine())
                                    .forResult(4);
                        } else {
                            Toast.makeText(SettingActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The popup is dismissed at once, before the permission answer arrives.
                mHeadPopupWnd.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopupWnd.dismiss();
            }
        });
    }
    
    private void initGenderPopupWnd() {
        View view = LayoutInflater.from(this).inflate(R.layout.gender_popup_view, null, false);
        mGenderPopupWnd = new BasePopupWindow(this);
        mGenderPopupWnd.setContentView(view);
        mGenderPopupWnd.fullScreen();
    
        TextView male = (TextView) view.findViewById(R.id.male);
        TextView female = (TextView) view.findViewById(R.id.female);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Male sends code 2 and female sends code 1, the same mapping loadInfo uses when
                // reading sex.
                changeGender(2);
                mGenderPopupWnd.dismiss();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeGender(1);
                mGenderPopupWnd.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGenderPopupWnd.dismiss();
            }
        });
    }
    
    /**
     * 修改性别
     *
     * @param code
     */
    private void changeGender(final int code) {
        // Sends only the sex field; the request is tagged with this activity, and DialogCallback
        // shows a dialog while it runs.
        PostRequest<ResultModel> request = OkGo.<ResultModel>post("https://api.sample-host.example/app/modifyuser.php")
                .tag(this).params("sex", code);

        request.execute(new DialogCallback<ResultModel>(this) {
            @Override
            public void onSuccess(Response<ResultModel> response) {
                // Statuses ok through ok3 are all treated as success; "error" shows the server
                // message in a dialog, and any other status changes nothing.
                switch (response.body().stat) {
                    case "ok":
                    case "ok1":
                    case "ok2":
                    case "ok3":
                        TipsUtil.showToast(mContext, response.body().msg);
                        // The local state changes only after the server accepts, so a failed
                        // request leaves the label and login user as they were.
                        mApp.loginUser.userinfor.sex = code;
                        mApp.loginUser.ischange = true;
                        if (code == 1)
                            genderTv.setText("女");
                        else
                            genderTv.setText("男");
                        break;
                    case "error":
                        new TipDialog(mContext, response.body().msg).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    /**
     * 修改头像
     */
    private void changeHead(final TImage img) {
        // Uploads the file at the image's compress path as a multipart "file[]" field to the same
        // endpoint that changeGender uses.
        File image = new File(img.getCompressPath());
        PostRequest<ResultModel> request = OkGo.<ResultModel>post("https://api.sample-host.example/app/modifyuser.php")
                .tag(this).params("file[]", image);

        request.execute(new DialogCallback<ResultModel>(this) {
            @Override
            public void onSuccess(Response<ResultModel> response) {
                switch (response.body().stat) {
                    case "ok":
                    case "ok1":
                    case "ok2":
                    case "ok3":
                        TipsUtil.showToast(mContext, response.body().msg);
                        // The new avatar is shown from the local file, not downloaded again from
                        // the server.
                        loadImg(img.getCompressPath(), headIv);
                        mApp.loginUser.userinfor.face = img.getCompressPath();
                        mApp.loginUser.ischange = true;
                        // faceFrom 1 makes loadInfo treat face as a full path next time instead of
                        // prefixing the remote base.
                        mApp.loginUser.faceFrom = 1;
                        // MessageEvent(true) tells subscribers the avatar changed.
                        EventBus.getDefault().post(new MessageEvent(true));
                        break;
                    case "error":
                        new TipDialog(mContext, response.body().msg).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;
        
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String nick = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(nick)) {
                        nickTv.setText(nick);
                        // The nickname is only shown and stored in memory here; ischange marks the
                        // login user as modified.
                        mApp.loginUser.userinfor.nickname = nick;
                        mApp.loginUser.ischange = true;
                    }
                }
                break;
            case 2:
                if (data != null) {
                    String txt = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(txt)) {
                        // The phone number updates only the label; the login user's mobile field
                        // is left unchanged.
                        phoneTv.setText(txt);
                    }
                }
                break;
            case 3:
                if (data != null) {
                    String txt = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(txt)) {
                        // The new password is saved under "password" in "userInfo", the key that
                        // logout removes.
                        Map<String, Object> map = new HashMap<>();
                        map.put("password", txt);
                        StorageUtil.SPSave(mContext, "userInfo", map);
                    }
                }
                break;
            case 4:
                if (data != null) {
                    // Matisse paths present means the gallery picker answered; otherwise the
                    // result is treated as AlbumActivity's "images" list.
                    List<String> strings = Matisse.obtainPathResult(data);
                    if (strings != null && strings.size() > 0) {
                        // This app-specific DCIM subfolder is where Luban writes its compressed
                        // copy; it is created if missing.
                        String dirPath = getExternalFilesDir(Environment.DIRECTORY_DCIM)
                                + "/qzxs";
                        final File file = new File(dirPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        // The chosen path is wrapped in a TImage so imageCrop can later set its
                        // compress path and hand it to changeHead.
                        final TImage img = TImage.of(strings.get(0), TImage.FromType.CAMERA);
                        // Luban compresses on its own schedule with an ignoreBy threshold of 200,
                        // and the upload continues only from onSuccess; onStart and onError do
                        // nothing.
                        Luban.with(this)
                                .load(strings.get(0))
                                .ignoreBy(200)
                                .setTargetDir(file.getAbsolutePath())
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        // imageCrop itself calls changeHead, so the returned path
                                        // is only logged.
                                        String cropPath = imageCrop(bitmap, 350, img);
                                        Log.e("s1", "onSuccess: " + cropPath);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                }).launch();
                    } else {
                        // AlbumActivity results go straight to changeHead without cropping, using
                        // whatever compress path that TImage already carries.
                        ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("images");
                        if (image != null && image.size() > 0) {
                            changeHead(image.get(0));
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * 判断图片格式是否是jpg
     *
     * @param file
     * @return
     */
    private boolean isJpgFile(File file) {
        // Reads the first two bytes, skips to two bytes before the end by way of available(), and
        // reads the last two; any exception is printed and the result stays false.
        boolean isJpg = false;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int[] bytes = new int[4];
            bytes[0] = inputStream.read();
            bytes[1] = inputStream.read();
            inputStream.skip(inputStream.available() - 2);
            bytes[2] = inputStream.read();
            bytes[3] = inputStream.read();
            inputStream.close();
            // All four bytes must match the fixed values for the file to count as jpg.
            if (bytes[0] == 0xff && bytes[1] == 0xd8 && bytes[2] == 0xff && bytes[3] == 0xd9) {
                isJpg = true;
            } else {
                isJpg = false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isJpg;
    }
    
    /**
     * * 正方形裁剪
     *
     * @param bitmap
     * @param width
     */
    public String imageCrop(Bitmap bitmap, int width, TImage img) {
        // Cuts the largest centred square from the bitmap, scales it to 350×350, writes it as
        // head.jpg, and starts the avatar upload from here. Example: 800×600 gives a side of 600
        // with retX (800−600)/2 = 100 and retY 0; 600×900 gives a side of 600 with retX 0 and retY
        // 150.
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX, retY;
        int nw, nh;
        if (w > h) {
            nh = h;
            nw = h;
            retX = (w - h) / 2;
            retY = 0;
        } else {
            nw = w;
            nh = w;
            retX = 0;
            retY = (h - w) / 2;
        }
    
        // No matrix is passed, so this call only cuts out the square without scaling.
        Bitmap bmp = Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);

        //缩放图片
        bmp = resizeImage(bmp, 350, 350);
    
        // The file goes in a qzxs folder at the external storage root, not the app folder Luban
        // used, and is created if missing.
        File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/qzxs");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        // Any old head.jpg is deleted first, so each crop overwrites the single saved avatar.
        File avaterFile = new File(PHOTO_DIR, "head.jpg");
        if (avaterFile.exists()) {
            avaterFile.delete();
        }
        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The compress path is set before changeHead because changeHead uploads and displays
            // the file at that path; if writing throws, the stack trace is printed, no upload
            // starts, and the path is still returned.
            img.setCompressPath(avaterFile.getAbsolutePath());
            changeHead(img);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avaterFile.getAbsolutePath();
    }
    
    /**
     * 缩放图片
     *
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        // Scales the width and height by separate factors to reach exactly w×h, so the aspect
        // ratio is kept only when the input shape matches the target. Example: 600×600 to 350×350
        // uses 350/600 ≈ 0.583 on both axes.
        Bitmap bitmapOrg = bitmap;
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;
        // 计算缩放的比例
        float scaleWidth = ((float) newWidth) / width;
        // The cast to float keeps the fraction; integer division would make any shrink factor 0.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Filtering is on in the createBitmap call below, which smooths the scaled pixels.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                height, matrix, true);
        return resizedBitmap;
    }
}
