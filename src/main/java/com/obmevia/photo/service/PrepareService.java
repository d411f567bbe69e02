/*
 * A started Service that, on creation, sends a layout URL to the application and tries to sign the
 * saved account back in, then stops itself. autologin reads the stored credentials and posts them
 * to one of two login endpoints. On success, each callback stores the returned user in the
 * application, posts MessageEvent(true) on EventBus and registers the user with RongIM. A worker
 * thread polls the volatile autoLogin flag, which the empty-credentials check and each login
 * callback set, and calls stopSelf once the flag is true.
 */
package com.obmevia.photo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.service.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class PrepareService extends Service {
    private boolean loadHomePage;
    /**
     * Start empty and are overwritten from SharedPreferences in autologin.
     */
    private String username="";
    private String passw="";
    private QZApplication mApp;
    private Context mContext;
    private boolean loadAd;
    private boolean loadSys;
    // read by the waiting thread started in onCreate
    private volatile boolean autoLogin;
    private boolean getPageView;

    public PrepareService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The application is fetched once here; getPageViewfromserver and the LOGIN_WX branch use
        // it through mApp.
        mApp = QZApplication.getInstance();
        mContext = this;

        // autologin only starts an asynchronous request and returns, so the thread below is what
        // waits for the outcome before the service stops.
        getPageViewfromserver();
        LoadAd();
        LoadSys();
        LoadHomePageLayout();
        autologin();

        // stop the service once the auto login has finished
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Spins until autoLogin turns true; the field is volatile, so a write from a login
                // callback becomes visible to this loop. With no saved credentials the flag is
                // already set and the loop ends at once.
                while (!(autoLogin)){
                }
                // Stops the service from the worker thread after the login attempt has ended in
                // any of the flag-setting paths.
                PrepareService.this.stopSelf();
            }
        }).start();



    }

    public void getPageViewfromserver(){
        // A fixed URL whose query values are uppercase tokens such as LATITUDE and IMEI; it is
        // passed as-is to the application's changeurl.
        String url = "https://photo-app.example/layout.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        mApp.changeurl(url);

    }

    public void LoadAd(){

    }

    public void LoadSys(){

    }

    public void LoadHomePageLayout(){

    }

    private void readSysInfo(String layout){
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service can only be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void autologin() {
        //获取保存的账号（自动登录）
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Missing keys are read as empty strings, so the checks below see "" rather than null.
        username = sp.getString("username", "");
        passw = sp.getString("password", "");
        // An empty username or password sends no request, because both branches below repeat this
        // test, and sets the flag at once so the service stops.
        if (TextUtils.isEmpty(username)||TextUtils.isEmpty(passw)){
            autoLogin=true;
        }
        // Usernames containing either marker go to LOGIN_WX and all others go to LOGIN; both send
        // the same account and pass form fields.
        if (username.contains("wtencentx")||username.contains("wsinab")){
            if (!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(passw)){
                PostRequest<LoginUserBean> post = OkGo.post(BaseAPI.LOGIN_WX);
                // Tags the request with this service, so it can be found or cancelled by that tag.
                post.tag(this);
                post.params("account",username)
                        .params("pass",passw)
                        .execute(new JsonCallback<LoginUserBean>() {
                            @Override
                            public void onSuccess(Response<LoginUserBean> response) {
                                // A null body or null stat becomes "". Every label, listed or not,
                                // falls through to default, so every response takes the same path.
                                switch (response.body() == null || response.body().stat == null ? "" : response.body().stat) {
                                    case "ok1":
                                    case "ok2":
                                    case "ok3":
                                    case "error":
                                    default:
                                        LoginUserBean loginUserBean = response.body();
                                        // The user is stored only when the body carries userinfor;
                                        // otherwise only the flag is set.
                                        if (loginUserBean != null && loginUserBean.userinfor != null) {
                                            mApp.loginUser = loginUserBean;
                                            mApp.loginUser.ischange = true;
                                            // Posted after loginUser is replaced, so subscribers
                                            // that read it see the new user.
                                            EventBus.getDefault().post(new MessageEvent(true));
                                            // The uid becomes a string by concatenation, e.g. uid
                                            // 57 gives "57", and face is parsed into a Uri for the
                                            // RongIM profile.
                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo("" + loginUserBean.userinfor.uid, loginUserBean.userinfor.nickname, Uri.parse(loginUserBean.userinfor.face)));
                                            // Asks RongIM to attach this user info to outgoing
                                            // messages.
                                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                                        }
                                        // Set only after the user is stored, so the service stops
                                        // only once the application holds the result.
                                        autoLogin=true;
                                        break;
                                }
                            }

                            @Override
                            public void onError(Response<LoginUserBean> response) {
                                super.onError(response);
                                // A failed request also sets the flag; without this the polling
                                // thread would never stop the service.
                                autoLogin=true;
                            }
                        });
            }
        }else{
            // Same flow as the branch above, but posted to LOGIN, and the user is written through
            // getApplication() rather than mApp.
            if (!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(passw)){
                PostRequest<LoginUserBean> post = OkGo.post(BaseAPI.LOGIN);
                post.tag(this);
                post.params("account",username)
                        .params("pass",passw)
                        .execute(new JsonCallback<LoginUserBean>() {
                            @Override
                            public void onSuccess(Response<LoginUserBean> response) {
                                switch (response.body() == null || response.body().stat == null ? "" : response.body().stat) {
                                    case "ok1":
                                    case "ok2":
                                    case "ok3":
                                    case "error":
                                    default:
                                        LoginUserBean loginUserBean = response.body();
                                        if (loginUserBean != null && loginUserBean.userinfor != null) {
                                            ((QZApplication)getApplication()).loginUser = loginUserBean;
                                            ((QZApplication)getApplication()).loginUser.ischange = true;

                                            EventBus.getDefault().post(new MessageEvent(true));

                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo("" + loginUserBean.userinfor.uid, loginUserBean.userinfor.nickname, Uri.parse(loginUserBean.userinfor.face)));
                                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                                        }
                                        autoLogin=true;
                                        break;
                                }
                            }

                            @Override
                            public void onError(Response<LoginUserBean> response) {
                                super.onError(response);
                                // Failure here likewise releases the polling thread.
                                autoLogin=true;
                            }
                        });
            }
        }

    }
}
