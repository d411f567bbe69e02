package com.obmevia.photo.ui.main2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.dao.UserInfosDao;
import com.obmevia.photo.model.FrontPage;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.HeartService;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main.RecommendFragment;
import com.obmevia.photo.ui.mine.message.MyExtensionModule;
import com.obmevia.photo.utils.Convert;
import com.obmevia.photo.utils.CrashHandler;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.viewpager.NoScrollViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity {


    private NoScrollViewPager mViewPger;
    private MainAdapter mainAdapter;
    private float touchStartX;
    private float touchStartY;
    private int curPos;
    private boolean hasCheckLogin;
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        ScreenUtil.transluteStateBarAndNavBar(this);
        mViewPger = (NoScrollViewPager) findViewById(R.id.mViewPager);
        mainAdapter = new MainAdapter(getSupportFragmentManager());
        mViewPger.setAdapter(mainAdapter);
        mViewPger.addOnPageChangeListener(mainAdapter);
        mViewPger.setOffscreenPageLimit(2);

        curPos = 0;
        mViewPger.setCurrentItem(1);
        CrashHandler.getInstance().sendfile2server();
        boolean isRun = isServiceRunning(this, "com.obmevia.photo.HeartService");
        if (!isRun) {
            Intent newIntent = new Intent(this, HeartService.class);
            startService(newIntent);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mApp.loginUser == null) {
                    doLogin();
                } else {
                    setRongIM();
                }
            }
        }, 3000);
        hideBottomUIMenu();
    }

    public void changePage(int pos){
        mViewPger.setCurrentItem(pos);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getRawX();
                touchStartY = ev.getRawY();
                if (mApp.loginUser == null || mApp.loginUser.userinfor.uid <= 0) {
                    if (curPos == 0) {
                        mViewPger.setScrollble(true);
                    } else {
                        mViewPger.setScrollble(false);
                    }
                } else {
                    mViewPger.setScrollble(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                hasCheckLogin = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float touchX = ev.getRawX();
                float touchY = ev.getRawY();
                float deltaX = Math.abs(touchX - touchStartX);
                float deltaY = Math.abs(touchY - touchStartY);
                float desX = touchX - touchStartX;
                if (deltaX > deltaY && desX < -50) {
                    if (!hasCheckLogin && curPos == 1) {
                        hasCheckLogin = true;
                        mApp.isLogin(mContext);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void changeUI(){
        ScreenUtil.hideSystemUI(this);
        if(curPos == 1){
            ScreenUtil.transluteStateBar(this);
        } else {
            ScreenUtil.recoverStateBar(this);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
           changeUI();
        }
    }

    private class MainAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> fragments = new ArrayList<>();

        public MainAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(RecommendFragment.newInstance());
            fragments.add(MainFragment.newInstance());
            fragments.add(WoDeFragment.newInstance("feed"));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            curPos = position;
            changeUI();

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void doLogin() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String username = sp.getString("username", "");
        String passw = sp.getString("password", "");
        if (username.contains("wtencentx") || username.contains("wsinab")) {
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passw)) {
                OkGo.<LoginUserBean>post("https://app.example/api/loginwx.php").tag(this).params("account", username).params("pass", passw).execute(new JsonCallback<LoginUserBean>() {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        switch (response.body().stat) {
                            case "ok1":
                                mApp.loginUser = response.body();
                                mApp.loginUser.ischange = true;
                                setRongIM();
                                break;
                            case "ok2":
                                break;
                            case "ok3":
                                break;
                            case "error":
                                EventBus.getDefault().post(new MessageEvent(false));
                                break;
                        }

                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passw)) {
                OkGo.<LoginUserBean>post("https://app.example/api/login.php").tag(this).params("account", username).params("pass", passw).execute(new JsonCallback<LoginUserBean>() {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        switch (response.body().stat) {
                            case "ok1":
                                ((QZApplication) getApplication()).loginUser = response.body();
                                ((QZApplication) getApplication()).loginUser.ischange = true;
                                setRongIM();
                                break;
                            case "ok2":
                                break;
                            case "ok3":
                                break;
                            case "error":
                                EventBus.getDefault().post(new MessageEvent(false));
                                break;
                        }

                    }
                });
            }

        }
    }

    private void setRongIM() {
        String url = "https://app.example/v1/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        List<UserInfos> userInfosList = new UserInfosDao(mContext).queryAll();
        StringBuilder userIds = new StringBuilder();
        for (UserInfos user : userInfosList) {
            userIds.append(user.getUserid()).append(",");
        }
        if (mApp.loginUser != null) {
            int uid = mApp.loginUser.userinfor.uid;
            if (uid != 0)
                userIds.append(uid);
            else {
                if (userIds.length() > 0) {
                    userIds.deleteCharAt(userIds.length() - 1);
                }
            }
            url = url.replaceAll("USER_IDS", userIds.toString());
            OkGo.<String>get(mApp.changeurl(url)).tag(this).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    final String res = response.body();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONTokener jsonParser = new JSONTokener(res);
                                JSONObject jsonitem = (JSONObject) jsonParser.nextValue();
                                JSONArray uList = jsonitem.getJSONArray("list");
                                UserInfosDao dao = new UserInfosDao(mContext);
                                for (int i = 0; i < uList.length(); i++) {
                                    JSONObject user = (JSONObject) uList.get(i);
                                    String uid = "";
                                    String nick = "";
                                    String head = "";
                                    if (user.has("uid")) {
                                        uid = user.getString("uid");
                                    }
                                    if (user.has("usNickName")) {
                                        try {
                                            nick = URLDecoder.decode(user.getString("usNickName"), "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (user.has("usFace")) {
                                        head = user.getString("usFace");
                                    }
                                    if (!TextUtils.isEmpty(uid)) {
                                        long id = 0;
                                        for (UserInfos userInfos : userInfosList) {
                                            if (userInfos.getUserid().equals(uid)) {
                                                id = userInfos.getId();
                                            }
                                        }
                                        if (id != 0)
                                            dao.update(new UserInfos(uid, nick, head), (int) id);
                                    }
                                }
                            } catch (JSONException ex) {

                            } catch (ClassCastException ex) {

                            }
                        }
                    }).start();
                }
            });
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    List<UserInfos> userInfosList = new ArrayList<>();
                    userInfosList = new UserInfosDao(mContext).queryByUserId(userId);
                    UserInfo info = null;
                    if (userInfosList.size() == 0) {
                        String url = "https://app.example/v1/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        url = url.replaceAll("USER_ID", userId + "");
                        OkGo.<String>get(mApp.changeurl(url)).tag(this).params("set_type", "search").params("para1", userId).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONTokener jsonParser = new JSONTokener(response.body());
                                    JSONObject jsonitem = (JSONObject) jsonParser.nextValue();
                                    String nick = jsonitem.getString("nick");
                                    String head = jsonitem.getString("face");
                                    UserInfos userInfo = new UserInfos(userId, nick, head);
                                    UserInfosDao dao = new UserInfosDao(mContext);
                                    dao.add(userInfo);
                                } catch (JSONException ex) {

                                } catch (ClassCastException ex) {

                                }
                            }
                        });
                    } else {
                        UserInfos userInfo = userInfosList.get(0);
                        info = new UserInfo(userInfo.getUserid(), userInfo.getUsername(), Uri.parse(userInfo.getPortrait().contains("http://") ? userInfo.getPortrait() : "http://img.example/" + userInfo.getPortrait()));
                    }
                    return info;
                }
            }, false);
            RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                @Override
                public Message onSend(Message message) {
                    return message;
                }

                @Override
                public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                    if (message.getSentStatus() == Message.SentStatus.FAILED) {
                        if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {

                        } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {

                        } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {

                        } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {

                        }
                    }

                    MessageContent messageContent = message.getContent();
                    String msg = "";
                    if (messageContent instanceof TextMessage) {//文本消息
                        TextMessage textMessage = (TextMessage) messageContent;
                        msg = textMessage.getContent();
                    } else if (messageContent instanceof ImageMessage) {//图片消息
                        ImageMessage imageMessage = (ImageMessage) messageContent;
                        msg = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
                    } else if (messageContent instanceof VoiceMessage) {//语音消息
                        VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                        msg = voiceMessage.getUri().toString();
                    } else if (messageContent instanceof RichContentMessage) {//图文消息
                        RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                        msg = richContentMessage.getContent();
                    }
                    String url = "https://app.example/v1/sendmsg.php?to=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                    url = url.replace("USER_ID", message.getTargetId());
                    OkGo.<String>post(mApp.changeurl(url)).tag(this).params("msg", msg).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
                    return false;
                }
            });
        }

    }

    public void getFrontPage() {
        OkGo.<FrontPage>post("https://app.example/api/frontpage.php?bk=1").tag(this).execute(new JsonCallback<FrontPage>() {
            @Override
            public void onSuccess(Response<FrontPage> response) {
                FileUtils.saveFile(mContext, Convert.toJson(response.body()), "frontpage.json");
            }

            @Override
            public void onError(Response<FrontPage> response) {
                String json = FileUtils.readFile(mContext, "frontpage.json");
                if (!TextUtils.isEmpty(json)) {

                }
            }
        });
    }

    public boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mViewPger.getCurrentItem() != 1) {
                mViewPger.setCurrentItem(1);
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(MainActivity.this, "再点一次退出",
                            Toast.LENGTH_LONG).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        ShareSDK.stopSDK(this);
    }

    /**
     * 隐藏虚拟键
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int  uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    private void registerExtensionPlugin() {

        DefaultExtensionModule defaultModule = null;

        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();

        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = (DefaultExtensionModule) module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());

            }
        }
    }

}
