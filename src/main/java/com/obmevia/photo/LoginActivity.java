/*
 * Handles sign-in, either with an email and password or through WeChat or Sina Weibo via ShareSDK,
 * and closes with RESULT_OK once a login succeeds. Saved credentials from the "userInfo"
 * preferences pre-fill the form unless the stored name marks a third-party account. Email logins
 * go through LoginHelper, which reports back to the inner handler. Third-party logins go through
 * ShareSDK's showUser. Its callbacks are forwarded as messages 34–37 to this activity's
 * handleMessage, which then calls LoginHelper.loginWithThirdParty with the profile read from the
 * platform.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.LoginHelper;
import com.obmevia.photo.widget.DialogUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the Handler.Callback for ShareSDK result messages (34–37) and as the listener that
 * receives each platform's authorize and user-info results.
 */
public class LoginActivity extends Activity implements Handler.Callback, PlatformActionListener{

    /**
     * Credentials saved in preferences, used only to pre-fill the form. The login button's
     * listener declares locals with the same names.
     */
    private String username;
    private String password;
    private EditText emailEdit, passwordEdit;
    private SharedPreferences userPrefs;
    private PhotoApplication photoApp;
    private LoginHelper loginRequester;
    private AccountDialogs userSessionManager;
    private AlertDialog loadingDialog;
    /**
     * Receives form-validation codes from this class and the results posted by LoginHelper, which
     * holds this handler. Code 3 ends the activity as a success. Code 4 shows msg.obj as the error
     * text.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DialogUtils.showMessageDialog(LoginActivity.this, "用户名不能为空！");
                    break;
                case 1:
                    DialogUtils.showMessageDialog(LoginActivity.this, "密码不能为空！");
                    break;
                case 2:
                    DialogUtils.showMessageDialog(LoginActivity.this, "用户名格式不正确！");
                    break;
                case 3:
                    finishWithSuccess();
                    break;
                case 4:
                    DialogUtils.showMessageDialog(LoginActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
        initViews();
    }

    private void initData()
    {
        // Runs before any ShareSDK.getPlatform call made by the login buttons.
        ShareSDK.initSDK(this);
        photoApp = (PhotoApplication) getApplication();
        loginRequester = new LoginHelper(this, handler);
        userSessionManager = new AccountDialogs(this, photoApp);
        // Both defaults are "" so that initViews can call contains on username without a null
        // check.
        userPrefs = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        username = userPrefs.getString("username", "");
        password = userPrefs.getString("password", "");
    }

    private void initViews()
    {
        // 邮箱
        emailEdit = (EditText) findViewById(R.id.login_email);

        // 密码
        passwordEdit = (EditText) findViewById(R.id.login_password);

        // Stored names containing these markers were saved by a WeChat or Weibo login. Such
        // accounts have no email or password to show, so the fields stay blank.
        if(username.contains("wtencentx")||username.contains("wsinab")) {
            // 新浪微博和微信登录，没有邮箱和密码
        }else {
            emailEdit.setText(username);
            passwordEdit.setText(password);
        }

        // 返回
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.login_cancel_btn);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 注册
        TextView registerText = (TextView) findViewById(R.id.registerbtn);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                // Request code 0 is the one onActivityResult checks for a successful registration.
                startActivityForResult(Intent, 0);
            }
        });

        // 登录
        TextView loginText = (TextView) findViewById(R.id.loginbtn);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = emailEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Username is checked before password, so a form with both fields empty reports
                // only code 0.
                if (StringUtils.isEmpty(username)) {
                    handler.sendEmptyMessage(0);
                }
                else if (StringUtils.isEmpty(password)) {
                    handler.sendEmptyMessage(1);
                } else {
                    Log.v("LoginActivity", "username:"+username);
                    loginRequester.login(username, password);
                }
            }
        });

        // 忘记密码
        TextView findPassText = (TextView) findViewById(R.id.forgetpass);
        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(LoginActivity.this,
                        ForgotActivity.class);
                startActivity(Intent);
            }
        });

        // 微信登陆
        ImageView wxloginText = (ImageView) findViewById(R.id.app_login_page_wxlogin_btn);
        wxloginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelable, and it is dismissed in handleMessage cases 34, 35 and
                // 36.
                loadingDialog = DialogUtils.showUploadDialog(LoginActivity.this, "正在登录...");
                loadingDialog.setCancelable(true);
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                // Set before authorizing because loginToServer sends loginType as the account
                // type. WeChat always goes through a fresh authorize, with no check for a cached
                // session.
                loginType = "wtencentx";
                authorize(plat);
            }
        });
        // 新浪微博登陆
        ImageView sinaloginText = (ImageView) findViewById(R.id.app_login_page_sinalogin_btn);
        sinaloginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog = DialogUtils.showUploadDialog(LoginActivity.this, "正在登录...");
                loadingDialog.setCancelable(true);
                Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                loginType = "wsinab";
                // Weibo first tries the session ShareSDK has already stored, and authorizes only
                // if that session has no user id.
                loginOrAuthorize(plat);
            }
        });
    }

    // 授权方法
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        // 使用SSO授权
        plat.SSOSetting(true);

        // Passing null asks for the signed-in user's own profile. The result arrives in
        // onComplete, onError or onCancel with action 8.
        plat.showUser(null);
    }

    // 第三方登录类型
    private String loginType;

    private void loginOrAuthorize(Platform plat) {
        if (plat == null) {
            return;
        }
        // A valid platform already holds a token and profile in its db. If that db has a user id,
        // login proceeds at once and skips the authorization screen.
        if (plat.isValid()) {
            Map<String, String> userInfo = extractUserInfo(plat);
            if (!TextUtils.isEmpty(userInfo.get("openid"))) {
                // Shows the "info already exists" toast through handleMessage case 37.
                UIHandler.sendEmptyMessage(37, LoginActivity.this);

                loginToServer(plat.getName(), userInfo);
                return;
            }
        }

        // 添加事件监听 -- 授权操作会触发回调
        plat.setPlatformActionListener(this);
        // 不使用SSO授权
        plat.SSOSetting(false);

        plat.showUser(null);
    }

    // 回调
    @Override
    public void onCancel(Platform platform, int action) {
        // 8: 获取用户信息
        if (action == 8) {
            // Case 35 shows the cancel toast and closes the loading dialog. Cancels of other
            // actions are only printed.
            UIHandler.sendEmptyMessage(35, this);
        }
        System.out.println(action);
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> hashMap) {
        // 8: 获取用户信息
        if (action == 8) {
            Message msg = new Message();
            msg.what = 36;
            msg.obj = plat;
            Bundle data = new Bundle();
            // A missing "unionid" key becomes "", which case 36 treats as "use the platform's own
            // user id".
            data.putString("unionid", hashMap.containsKey("unionid") ? (String) hashMap.get("unionid") : "");
            msg.setData(data);
            // The SDK callback may not arrive on the main thread, so the result is posted and
            // handled in handleMessage, which touches the UI.
            UIHandler.sendMessage(msg, this);
        }

        System.out.println(action + hashMap.toString());

    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // 8: 获取用户信息
        if (action == 8) {
            // Case 34 shows the error toast and closes the loading dialog. The stack trace is
            // printed for every action.
            UIHandler.sendEmptyMessage(34, this);
        }
        t.printStackTrace();
        System.out.println(action + t.toString());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 授权成功
            case 36: {
                Toast.makeText(LoginActivity.this, "授权成功，正在跳转登录操作…",
                        Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // onComplete put the Platform itself in msg.obj, so it is read back from there.
                Platform plat = (Platform) msg.obj;

                String text1 = msg.getData().getString("unionid");
                // If the platform is no longer valid, nothing is sent. The loading dialog has
                // already been dismissed.
                if (plat.isValid()) {
                    // Without a unionid, the platform's user id is the account key, and login
                    // happens only if that id is non-empty. With a unionid, it replaces the user
                    // id, e.g. WeChat returning unionid "u1" logs in with openid "u1".
                    if (StringUtils.isEmpty(text1)) {

                        Map<String, String> userInfo = extractUserInfo(plat);
                        if (!TextUtils.isEmpty(userInfo.get("openid"))) {
                            loginToServer(plat.getName(), userInfo);
                        }
                    } else {
                        Map<String, String> userInfo = extractUserInfoWithId(plat,
                                text1);
                        loginToServer(plat.getName(), userInfo);
                    }
                }
            }
            break;
            case 37: {
                Toast.makeText(LoginActivity.this, "用户信息已存在，正在跳转登录操作…",
                        Toast.LENGTH_SHORT).show();
            }
            break;
            // 异常错误提示
            case 34: {
                Toast.makeText(LoginActivity.this, "授权操作遇到错误", Toast.LENGTH_SHORT)
                        .show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
            break;
            case 35: {
                Toast.makeText(LoginActivity.this, "授权操作已取消", Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
            break;
        }
        return false;
    }

    /**
     * Sends the profile under the current loginType. platName only travels in the follow-up
     * message 38.
     */
    private void loginToServer(String platName, Map<String, String> userInfo) {
        loginRequester.loginWithThirdParty(userInfo.get("openid"), loginType,
                userInfo.get("nickname"), userInfo.get("sex"),
                userInfo.get("header").equals("") ? "none" : userInfo
                        .get("header").replace("http://", ""));
        // Posted to this activity through UIHandler, after the LoginHelper call has been made.
        Message m = new Message();
        m.what = 38;
        m.obj = platName;
        UIHandler.sendMessage(m, LoginActivity.this);
    }

    /**
     * Builds the four keys loginToServer reads from the platform's cached db, with the platform
     * user id stored under "openid".
     */
    private Map<String, String> extractUserInfo(Platform plat) {
        Map<String, String> map = new HashMap<>();
        String userId = plat.getDb().getUserId();// openId
        String name = plat.getDb().getUserName();// 获取昵称
        String sex = plat.getDb().getUserGender();// 获取性别
        String icon = plat.getDb().getUserIcon();// 获取头像
        map.put("openid", userId);
        map.put("nickname", name);
        map.put("sex", sex);
        map.put("header", icon);
        return map;
    }

    /**
     * Same four keys as extractUserInfo, except that "openid" holds the given unionid instead of
     * the platform's user id.
     */
    private Map<String, String> extractUserInfoWithId(Platform plat, String text1) {
        Map<String, String> map = new HashMap<>();
        String userId = text1;// unionid，作为唯一标识
        String name = plat.getDb().getUserName();// 获取昵称
        String sex = plat.getDb().getUserGender();// 获取性别
        String icon = plat.getDb().getUserIcon();// 获取头像
        map.put("openid", userId);
        map.put("nickname", name);
        map.put("sex", sex);
        map.put("header", icon);
        return map;
    }

    /**
     * The RESULT_OK set here tells the calling activity that login succeeded. finish, overridden
     * below, adds the exit animation.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every exit path (back, success, or registration) goes through here, so all of them use the
     * same slide-out-to-right animation.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other activities, or a non-OK result, leave this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // A successful registration closes login as a success too, so the caller sees
                    // RESULT_OK without the user logging in again.
                    if (data.getBooleanExtra("registersuccess", false)) {
                        finishWithSuccess();
                        finishWithSuccess();
                    }
                }
            }
        }

    }
}
