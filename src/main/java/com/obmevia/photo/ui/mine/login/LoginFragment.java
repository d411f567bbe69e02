/*
 * Runs the login screen. It offers an account and password login, where the account must pass an
 * email or phone check, and third-party login through ShareSDK with Sina Weibo or WeChat. Every
 * path is blocked until the agreement checkbox is ticked. For third-party login, a click requests
 * storage permission, shows the progress dialog and asks the platform for user info. The
 * PlatformActionListener callbacks repost the result through UIHandler to handleMessage, which
 * builds an info map and then calls loginWx, thirdPlatLogin and doThirdPlatLogin in that order. If
 * the server answers "error" to that login, the avatar is fetched with Glide, saved as a JPEG and
 * uploaded by doThirdPlatRegister. Every successful path stores the response as the application's
 * loginUser, saves the credentials, posts a MessageEvent and finishes the activity.
 */
package com.obmevia.photo.ui.mine.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.mine.aboutus.AgreementActivity;
import com.obmevia.photo.ui.mine.aboutus.PrivacyPolicyActivity;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.dialog.ProgressDialog;
import com.obmevia.photo.widget.dialog.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mob.tools.utils.UIHandler;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * 登录
 */

public class LoginFragment extends BaseFragment implements Handler.Callback, PlatformActionListener {

    /**
     * Codes used as msg.what in handleMessage, built as offsets 0 to 4 from the first code so that
     * each value is distinct.
     */
    public static final int PLATFORM_MSG_AUTH_COMPLETE = 0x00;
    public static final int PLATFORM_MSG_AUTH_ERROR = PLATFORM_MSG_AUTH_COMPLETE + 1;
    public static final int PLATFORM_MSG_AUTH_CANCEL = PLATFORM_MSG_AUTH_COMPLETE + 2;
    public static final int PLATFORM_MSG_USERID_FOUND = PLATFORM_MSG_AUTH_COMPLETE + 3;
    public static final int PLATFORM_MSG_LOGIN = PLATFORM_MSG_AUTH_COMPLETE + 4;

    private Context mContext;
    private EditText usernameEt, passwordEt;
    private Button loginBtn;
    private LinearLayout loginBtnSina, loginBtnWechat;
    private ImageView checkBox;
    /**
     * Agreement state. It stays false until the user taps the checkbox, and every login entry
     * point checks it first.
     */
    private boolean isChecked = false;
    /**
     * Created in onCreate and shown just before platform authorization. handleMessage dismisses it
     * on completion, error or cancel.
     */
    private ProgressDialog dialog;
    /**
     * Suffix set just before each authorization call. thirdPlatLogin builds it into the generated
     * account name, so it must be assigned before authorize or authorizeSSO runs.
     */
    private String platformNICK;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken once here, so the progress dialog, the toasts and the intents all
        // use the hosting activity.
        mContext = getActivity();
        dialog = new ProgressDialog(mContext, "正在登录...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_login, container, false);
        usernameEt = (EditText) rootView.findViewById(R.id.login_username_et);
        passwordEt = (EditText) rootView.findViewById(R.id.login_pwd_et);
        loginBtn = (Button) rootView.findViewById(R.id.login_login_btn);
        checkBox = (ImageView) rootView.findViewById(R.id.login_checkbox);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginCheck();
            }
        });

        loginBtnSina = (LinearLayout) rootView.findViewById(R.id.login_btn_sina);
        loginBtnSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the box is ticked, platform login is refused with a toast and no
                // permission request is made.
                if (!isChecked) {
                    TipsUtil.showToast(mContext, "请您阅读《用户协议》与《隐私政策》后并勾选同意按钮才能登录");
                } else {
                    //动态申请写文件的权限
                    RxPermissions rxPermissions = new RxPermissions(getActivity());
                    // The flow continues only when permission is granted. On denial nothing
                    // follows, and the "is_external" flag and the dialog are left untouched.
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        StorageUtil.putValue(mContext, "is_external", "t");
                                        dialog.show();
                                        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                                        platformNICK = "wsinab";
                                        // Weibo goes through authorizeSSO, which allows single
                                        // sign-on, while the WeChat button uses authorize.
                                        authorizeSSO(sina);

                                    }
                                }
                            });
                }
            }
        });
        loginBtnWechat = (LinearLayout) rootView.findViewById(R.id.login_btn_wechat);
        loginBtnWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChecked) {
                    TipsUtil.showToast(mContext, "请您阅读《用户协议》与《隐私政策》后并勾选同意按钮才能登录");
                } else {
                    //动态申请写文件的权限
                    RxPermissions rxPermissions = new RxPermissions(getActivity());
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        StorageUtil.putValue(mContext, "is_external", "t");
                                        dialog.show();
                                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                                        platformNICK = "wtencentx";
                                        // The steps are the same as the Weibo button except for
                                        // the suffix and the non-SSO authorize call.
                                        authorize(wechat);
                                    }
                                }
                            });

                }
            }
        });

        Button forgetBtn = (Button) rootView.findViewById(R.id.login_forget_btn);

        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ForgotActivity.class));
            }
        });

        rootView.findViewById(R.id.login_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AgreementActivity.class));
            }
        });
        rootView.findViewById(R.id.login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
            }
        });
        // The icon and isChecked are flipped together, so the image always matches the state the
        // login checks read.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChecked) {
                    checkBox.setImageResource(R.drawable.login_checkbox_u);
                    isChecked = false;
                } else {
                    checkBox.setImageResource(R.drawable.login_checkbox_s);
                    isChecked = true;
                }
            }
        });


        return rootView;
    }

    /**
     * Registers this fragment as the listener and requests user info. The result arrives later in
     * onComplete, onError or onCancel. A null platform returns at once, and the dialog the caller
     * already showed stays open.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        //获取用户资料
        plat.showUser(null);
    }

    /**
     * Same as authorize, except that single sign-on is allowed.
     */
    private void authorizeSSO(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        //获取用户资料
        plat.showUser(null);
    }

    /**
     * The username must pass either the email check or the phone check. The password is only
     * trimmed and is then passed on as it is.
     */
    private void loginCheck() {
        if (!isChecked) {
            TipsUtil.showToast(mContext, "请您阅读《用户协议》与《隐私政策》后并勾选同意按钮才能登录");
        } else {
            final String username = usernameEt.getText().toString().trim();
            final String password = passwordEt.getText().toString().trim();
            if (CommentUtils.checkEmail(username) || CommentUtils.checkPhone(username)) {
                doLogin(username, password);
            } else {
                TipsUtil.showToast(mContext, "请输入合法的用户名");
            }
        }
    }

    private void doLogin(final String username, final String password) {
        // Posts account and pass, tagged with this fragment. DialogCallback shows its own loading
        // dialog while the request runs.
        OkGo.<LoginUserBean>post("https://api.photoapp.example/app/login.php")
                .tag(this)
                .params("account", username)
                .params("pass", password)
                .execute(new DialogCallback<LoginUserBean>(getActivity(), "登录中...") {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        // The status string chooses the outcome. "ok1" is success, "ok2" and "ok3"
                        // do nothing, "error" shows the server message in a TipDialog, and any
                        // other value also does nothing.
                        switch (response.body().stat) {
                            case "ok1":
                                TipsUtil.showToast(mContext, response.body().msg);
                                ((QZApplication) getActivity().getApplication()).loginUser = response.body();
                                ((QZApplication) getActivity().getApplication()).loginUser.ischange = true;
                                // Username, password and the token from userinfor are saved under
                                // "userInfo" before the success event is posted and the activity
                                // is closed.
                                Map<String, Object> objectMap = new HashMap<>();
                                objectMap.put("username", username);
                                objectMap.put("password", password);
                                objectMap.put("rongIM_token", response.body().userinfor.token);
                                StorageUtil.SPSave(mContext, "userInfo", objectMap);
                                EventBus.getDefault().post(new MessageEvent(true));
                                getActivity().finish();
                                break;
                            case "ok3":
                                break;
                            case "ok2":
                                break;
                            case "error":
                                new TipDialog(mContext, response.body().msg).show();
                                break;
                        }

                    }

                    @Override
                    public void onError(Response<LoginUserBean> response) {
                        // If there is no message, the code and the exception text are joined. For
                        // example, code 500 with an IOException gives "500java.io.IOException…".
                        // The toast comes before the parent's error handling.
                        String msg = response.message();
                        if (TextUtils.isEmpty(msg)) {
                            msg = response.code() + response.getException().toString();
                        }
                        TipsUtil.showToast(mContext, msg);
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action is forwarded. The platform and its unionid travel to
        // handleMessage inside the Message, with an empty string when the result map has no
        // "unionid" key.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = PLATFORM_MSG_AUTH_COMPLETE;
            msg.obj = platform;
            //获取unionid  用于判断是否注册
            Bundle bundle = new Bundle();
            String unionid = "";
            if (res.containsKey("unionid")) {
                unionid = (String) res.get("unionid");
            }
            bundle.putString("unionid", unionid);
            msg.setData(bundle);
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(PLATFORM_MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(PLATFORM_MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Always returns false. The branches only show toasts, dismiss the dialog or start the
        // server login.
        switch (msg.what) {
            case PLATFORM_MSG_AUTH_ERROR: {
                TipsUtil.showToast(mContext, "授权操作遇到错误");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            break;
            case PLATFORM_MSG_AUTH_CANCEL: {
                TipsUtil.showToast(mContext, "授权操作已取消");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            break;

            //处理获取到的用户信息，获取userid
            case PLATFORM_MSG_AUTH_COMPLETE: {
                // The dialog is dismissed before the server login begins, and DialogCallback then
                // shows its own dialog.
                TipsUtil.showToast(mContext, "授权成功，正在跳转登录操作…");
                if (dialog != null) {
                    dialog.dismiss();
                }
                Platform plat = (Platform) msg.obj;
                String unionid = msg.getData().getString("unionid");
                // If the platform reports itself invalid, only a log line follows.
                if (plat.isValid()) {
                    Log.e("sharesdk", "handleMessage: 11111");
                    // Without a unionid, the platform user id becomes the openid. An empty id ends
                    // the flow here with no message, and the dialog is already closed.
                    if (TextUtils.isEmpty(unionid)) {
                        Map<String, String> infoMap = createUserInfo(plat);
                        //unionid为空时以userId作为账号进行三方登录操作
                        String uerId = infoMap.get("openid");
                        Log.e("sharesdk", "handleMessage: " + !TextUtils.isEmpty(uerId));
                        if (!TextUtils.isEmpty(uerId)) {
                            loginWx(plat.getName(), infoMap);
                        }
                        return false;
                    }
                    // With a unionid, it replaces the user id as the openid, while name, gender
                    // and icon still come from the platform's stored data.
                    Map<String, String> infoMap = createUserInfoWithUniinId(plat, unionid);
                    Log.e("sharesdk", "handleMessage: " + plat.getName());
                    loginWx(plat.getName(), infoMap);
                } else {
                    Log.e("sharesdk", "handleMessage: 22222");
                }
            }
            break;

            case PLATFORM_MSG_USERID_FOUND: {
                TipsUtil.showToast(mContext, "用户信息已存在，正在跳转登录操作…");
            }
            break;
            // loginWx posts this code with the platform name, but its case does nothing.
            case PLATFORM_MSG_LOGIN: {

            }
            break;
        }
        return false;
    }

    private void loginWx(String platName, Map<String, String> infoMap) {
        Log.e("sharesdk", "handleMessage2: " + infoMap.keySet());
        //将得到的信息提交处理
        thirdPlatLogin(infoMap.get("openid"), platformNICK, infoMap.get("nickname"), infoMap.get("sex"), infoMap.get("header").equals("") ? "none" : infoMap.get("header").replace("http://", ""));
        Message msg = new Message();
        msg.what = PLATFORM_MSG_LOGIN;
        msg.obj = platName;
        UIHandler.sendMessage(msg, this);
    }

    public void thirdPlatLogin(String openid, String platformNICK, String nickname, String sex, String headerimage) {//openID,平台名称,昵称,性别,头像地址
        String mName = openid + "@" + platformNICK + ".com";//用户名
        String mpwd = openid;//密码
        String mNick = nickname;//昵称
        String msex;//性别转为接口所需的编号
        // Gender "m" maps to code "2". Every other value, null included, maps to "1".
        if ("m".equals(sex)) {
            msex = "2";
        } else {
            msex = "1";
        }
        doThirdPlatLogin(mName, mpwd, mNick, msex, headerimage);
    }

    /*
     * 第三方登录接口
     */
    private void doThirdPlatLogin(final String mName, final String mpwd, final String mNick, final String msex, final String mheader) {
        Log.e("sharesdk", "handleMessage22: ");
        // Tries to log in with the generated account. Nick, gender and icon are carried along only
        // for the registration that follows an "error" status.
        OkGo.<LoginUserBean>post("https://api.photoapp.example/app/loginwx.php")
                .tag(this)
                .params("account", mName)
                .params("pass", mpwd)
                .execute(new DialogCallback<LoginUserBean>(getActivity(), "登录中...") {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        // "ok1", "ok2" and "ok3" behave as in doLogin. Here "error" starts avatar
                        // download and registration instead of showing a dialog.
                        switch (response.body().stat) {
                            case "ok1":
                                Log.e("sharesdk", "handleMessage: 222");
                                TipsUtil.showToast(mContext, response.body().msg);
                                ((QZApplication) getActivity().getApplication()).loginUser = response.body();
                                ((QZApplication) getActivity().getApplication()).loginUser.ischange = true;
                                Map<String, Object> objectMap = new HashMap<>();
                                objectMap.put("username", mName);
                                objectMap.put("password", mpwd);
                                objectMap.put("rongIM_token", response.body().userinfor.token);
                                StorageUtil.SPSave(mContext, "userInfo", objectMap);
                                EventBus.getDefault().post(new MessageEvent(true));
                                getActivity().finish();
                                break;
                            case "ok3":
                                break;
                            case "ok2":
                                break;
                            case "error":
                                Log.e("weixn", "onSuccess: regist regist regist ");
                                Log.e("sharesdk", "handleMessage: 33");
                                //未注册时下载头像并注册
                                downloadBmpAndregist(mName, mpwd, mNick, msex, mheader);
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<LoginUserBean> response) {
                        String msg = response.message();
                        if (TextUtils.isEmpty(msg)) {
                            msg = response.code() + response.getException().toString();
                        }
                        TipsUtil.showToast(mContext, msg);
                        super.onError(response);
                    }
                });
    }

    /**
     * 下载头像并注册
     *
     * @param mName
     * @param mpwd
     * @param mNick
     * @param msex
     * @param mheader
     */
    private void downloadBmpAndregist(final String mName, final String mpwd, final String mNick, final String msex, String mheader) {
        //"none"表示没有头像
        if (!"none".equals(mheader)) {
            mheader = "http://" + mheader;
        } else {
            mheader = "";
        }
        if (!TextUtils.isEmpty(mheader)) {
            // Everything from the first "?" on is dropped, so the query string is not sent to
            // Glide.
            String[] splite = mheader.split("\\?");
            Log.e("sharesdk", "downloadBmpAndregist:   glide  " + splite[0]);
            //当头像格式不正确时 加工处理后 在加载
            final String[] strs = splite[0].split("://");
            if (strs.length > 2) {
                Log.e("sharesdk", "downloadBmpAndregist:   glide  " + strs[0] + "   " + strs[1] + "  " + strs[2]);
                mheader = strs[1] + "://" + strs[2];
            }
            Log.e("sharesdk", "downloadBmpAndregist:   glide  " + mheader);
            // Glide loads a bitmap tied to this fragment's lifecycle. Both success and failure
            // lead to compressImage; failure passes null so that the bundled image is used.
            Glide.with(this).load(mheader).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //压缩图片保存本地
                    compressImage(resource, mName, mpwd, mNick, msex);

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    //加载失败时使用默认图片
                    compressImage(null, mName, mpwd, mNick, msex);
                }
            });
        } else {
            //默认头像
            mheader = "https://pics.photoapp.example/face/default/1.png";
            // When there is no icon, a fixed default URL is loaded with the same success and
            // failure handling.
            Glide.with(this).load(mheader).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //压缩图片保存本地
                    compressImage(resource, mName, mpwd, mNick, msex);

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    //加载失败时使用默认图片
                    compressImage(null, mName, mpwd, mNick, msex);
                }
            });
        }
    }

    /**
     * 将BitMap压缩并保存
     *
     * @param image
     * @param mName
     * @param mpwd
     * @param mNick
     * @param msex
     * @return
     */
    private String compressImage(Bitmap image, String mName, String mpwd, String mNick, String msex) {

        //创建临时文件夹
        File appDir = new File(Environment.getExternalStorageDirectory(), "qzImgWc");
        // If the folder can't be created, opening the stream below throws FileNotFoundException,
        // which is only printed.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named after the current time in milliseconds, so each attempt writes a
        // separate JPEG into the same folder.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try {
            //当image为空时候  从资源文件中加载一张默认的图片
            if (image == null) {
                image = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.mipmap.main_mine_normal);
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Full JPEG quality. The stream is flushed and closed before its path is handed to
            // registration.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            //执行注册
            Log.e("sharesdk", "downloadBmpAndregist:   do wechat regist");

            // Registration is reached only when writing succeeds. On an IOException it is skipped,
            // and the path is still returned.
            doThirdPlatRegister(mName, mpwd, mNick, msex, file.getAbsolutePath());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /*
     * 第三方注册接口
     */
    private void doThirdPlatRegister(final String mName, final String mpwd, final String mNick, final String msex, final String mheader) {
        // Multipart post: the avatar file goes under "file[]" together with the nick and the
        // gender code.
        OkGo.<LoginUserBean>post("https://api.photoapp.example/app/registerwx.php")
                .tag(this)
                .params("account", mName)
                .params("pass", mpwd)
                .params("nick", mNick)
                .params("sex", msex)
                .params("file[]", new File(mheader))
                .execute(new DialogCallback<LoginUserBean>(getActivity(), "注册中...") {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        Log.e("sharesdk", "downloadBmpAndregist: " + response.body().stat);
                        switch (response.body().stat) {
                            case "ok1":
                                TipsUtil.showToast(mContext, response.body().msg);
                                ((QZApplication) getActivity().getApplication()).loginUser = response.body();
                                ((QZApplication) getActivity().getApplication()).loginUser.ischange = true;
                                Map<String, Object> objectMap = new HashMap<>();
                                objectMap.put("username", mName);
                                objectMap.put("password", mpwd);
                                objectMap.put("rongIM_token", response.body().userinfor.token);
                                StorageUtil.SPSave(mContext, "userInfo", objectMap);
                                Log.e("sharesdk", "downloadBmpAndregist:   wx regist success");
                                EventBus.getDefault().post(new MessageEvent(true));

                                // After registration succeeds, the whole temporary avatar folder
                                // is deleted, including files left by earlier attempts.
                                File appDir = new File(Environment.getExternalStorageDirectory(), "qzImgWc");
                                FileUtils.deleteFile(appDir);

                                getActivity().finish();
                                break;
                            case "ok3":
                                break;
                            case "ok2":
                                break;
                            case "error":
                                new TipDialog(mContext, response.body().msg).show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<LoginUserBean> response) {
                        String msg = response.message();
                        if (TextUtils.isEmpty(msg)) {
                            msg = response.code() + response.getException().toString();
                        }
                        TipsUtil.showToast(mContext, msg);
                        Log.e("weixin", " error ：" + response.code());
                        super.onError(response);
                    }
                });
    }

    /**
     * Fills the four keys that loginWx reads, all taken from the platform's stored user data, with
     * the platform user id as the openid.
     */
    private Map<String, String> createUserInfo(Platform plat) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("openid", plat.getDb().getUserId());
        infoMap.put("nickname", plat.getDb().getUserName());
        infoMap.put("sex", plat.getDb().getUserGender());
        infoMap.put("header", plat.getDb().getUserIcon());
        return infoMap;
    }

    /**
     * Same as createUserInfo, except that the given unionid is stored as the openid.
     */
    private Map<String, String> createUserInfoWithUniinId(Platform plat, String unionid) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("openid", unionid);
        infoMap.put("nickname", plat.getDb().getUserName());
        infoMap.put("sex", plat.getDb().getUserGender());
        infoMap.put("header", plat.getDb().getUserIcon());
        return infoMap;
    }
}
