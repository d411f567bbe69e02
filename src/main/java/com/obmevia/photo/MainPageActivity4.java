/*
 * Runs the app's main tabbed screen and sets up the instant-messaging side of the app. onCreate
 * loads user profiles, registers RongIM's user-info provider, input extensions and send listener,
 * connects to RongIM with a stored token, starts HeartService if needed, initializes ShareSDK,
 * checks the app version, and then builds a four-page ViewPager tied to a tab indicator. After a
 * 500 ms delay, an unread-count listener is registered that shows or hides a dot on the message
 * tab. Network and IM callbacks post to messageHandler: what 1 shows the update dialog and what
 * 101 shows the IM error dialog. Pressing back twice within two seconds ends the process.
 */
package com.obmevia.photo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alphatabs.AlphaTabView;
import com.alphatabs.AlphaTabsIndicator;
import com.obmevia.photo.fragment.FaXianFragment;
import com.obmevia.photo.fragment.HomeFragment2;
import com.obmevia.photo.fragment.MessageFragment;
import com.obmevia.photo.fragment.MineFragment6;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CallbackHandler;
import com.obmevia.photo.widget.DialogUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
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

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainPageActivity4 extends FragmentActivity {
    private PhotoApplication app;

    private AlphaTabsIndicator alphaIndicator;
    private AlphaTabView homeTab;
    private AlphaTabView messageTab;
    private AlphaTabView accountTab;

    private AlphaTabView mineTab;
    private ViewPager viewPager;
    private Context mContext;
    /**
     * Shared helper for account dialogs; messageHandler uses it to show the update dialog when
     * checkVersion finds a different version.
     */
    public AccountDialogs popupHelper = null;

    /**
     * Writes fetched profiles to local storage; it is called from a worker thread in loadUserInfos
     * and from the user-info provider's HTTP callback.
     */
    private UserInfosDb userInfosDb;

    /**
     * The four page fragments are kept here so the adapter hands back the same instance whenever
     * getItem is asked for a position more than once.
     */
    private HomeFragment2 homeFragment;
    private MessageFragment messageFragment;
    private FaXianFragment faXianFragment;
    private MineFragment6 mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page4);

        app = (PhotoApplication) this.getApplication();
        mContext = this;
        popupHelper = new AccountDialogs(MainPageActivity4.this, app);
        userInfosDb = new UserInfosDb(this, app);

        // Installed before the network and IM setup that follows.
        CrashHandler.getInstance().init(this);

        // This registers the user-info provider, input extensions and send listener before
        // connectRongIM starts the connection.
        loadUserInfos();
        connectRongIM();

        // The name must match the fully qualified class name of HeartService exactly, because
        // isServiceRunning does a plain string comparison.
        if(!isServiceRunning(this, "com.obmevia.photo.HeartService")){
            Intent serviceIntent = new Intent(this, HeartService.class);
            startService(serviceIntent);
        }

        ShareSDK.initSDK(this);

        // The answer arrives asynchronously and only reaches the UI through messageHandler.
        checkVersion();

        // initViews must run before initData, because the unread-count listener registered there
        // calls messageTab, which initViews assigns.
        initViews();
        initData();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 covers all three pages beside the current one, so no
        // page's view is torn down while swiping.
        viewPager.setOffscreenPageLimit(4);

        alphaIndicator = (AlphaTabsIndicator) findViewById(R.id.alpha_indicator);
        alphaIndicator.setViewPager(viewPager);

        homeTab = (AlphaTabView) findViewById(R.id.alpha_tab_home);
        messageTab = (AlphaTabView) findViewById(R.id.alpha_tab_message);
        accountTab = (AlphaTabView) findViewById(R.id.alpha_tab_account);
        mineTab = (AlphaTabView) findViewById(R.id.alpha_tab_mine);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet; the
         * cached fields make repeat calls return the existing instance. Positions outside 0 to 3
         * fall to default and return null, and getCount keeps them from being asked for.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Log.i("MainPageActivity4",position+"");
            switch (position) {
                case 0:
                    if(homeFragment == null) {
                        fragment = homeFragment = HomeFragment2.newInstance("", "");
                    } else {
                        fragment = homeFragment;
                    }
                    break;
                case 1:
                    if(messageFragment == null) {
                        fragment = messageFragment = new MessageFragment();
                    } else {
                        fragment = messageFragment;
                    }
                    break;
                case 2:
                    if(faXianFragment == null) {
                        fragment = faXianFragment = new FaXianFragment();
                    } else {
                        fragment = faXianFragment;
                    }
                    break;
                case 3:
                    if(mineFragment == null) {
                        fragment = mineFragment = MineFragment6.newInstanceWithParams("", "");
                    } else {
                        fragment = mineFragment;
                    }
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and the number of tabs bound to the
            // indicator.
            return 4;
        }
    }

    private void initData(){
        // The unread count reported to the listener is taken over these six conversation types.
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.PUBLIC_SERVICE
        };

        // Created on the UI thread in onCreate, so the posted runnable also runs on the UI thread,
        // 500 ms later.
        Handler unreadCountHandler = new Handler();
        unreadCountHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountListener, conversationTypes);
            }
        }, 500);

    }

    private CallbackHandler messageHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 1 comes from checkVersion when the server version differs; what 101 comes from
            // onTokenIncorrect in connectRongIM.
            if(msg.what == 1){
                // The dialog gets a new, unattached View as its argument.
                popupHelper.showUpdateDialog(new View(MainPageActivity4.this));
            }
            if(msg.what == 101){
                DialogUtils.showMessageDialog(MainPageActivity4.this, "IM通讯错误,请稍后重试");
            }
            return false;
        }
    });

    /**
     * The argument is the current total unread count: 0 hides the message tab's dot, and any other
     * value shows it.
     */
    public RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int i) {
            if(i == 0){
                messageTab.removeShow();
            }else{
                messageTab.showPoint();
            }
        }
    };

    private void loadUserInfos(){

        List<UserInfos> uif = new ArrayList<UserInfos>();
        // The empty list above is replaced by every UserInfos row already stored locally.
        uif = FinalDb.create(MainPageActivity4.this).findAll(UserInfos.class);

        StringBuilder ids = new StringBuilder();
        // Builds a comma-separated id list. For example, cached ids 5 and 7 with user index 9 give
        // "5,7,9". With user index 0, the trailing comma is trimmed, giving "5,7". No cached rows
        // and index 0 give "".
        for(UserInfos f : uif){
            ids.append(f.getUserid()).append(",");
        }

        if(app.getUserIndex() != 0){
            ids.append(app.getUserIndex());
        }else{
            if(ids.length()>0){
                ids.deleteCharAt(ids.length()-1);
            }
        }

        // 处理消息参数
        String url = "https://www.app-service.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Only the USER_IDS token is substituted here; the string goes to buildSignedUrl after
        // that.
        url = url.replaceAll("USER_IDS", ids.toString());

        // 生成签名的url
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie",app.getCookieJson());

        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable arg0, int arg1, String arg2) {}
            @Override
            public void onSuccess(Object obj) {
                final String str = (String)obj;
                // The JSON parsing and the database writes run on a separate thread instead of
                // inside the HTTP callback.
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jobj = (JSONObject) new JSONTokener(str).nextValue();
                            // The response is expected as an object with a "list" array. A parse
                            // or cast error stops the loop silently, so entries before it stay
                            // saved and the rest are dropped.
                            JSONArray list = jobj.getJSONArray("list");

                            for(int i = 0 ; i < list.length() ; i++){
                                JSONObject json = (JSONObject) list.get(i);

                                // A missing uid is saved as an empty string, and a missing
                                // portrait as "".
                                String uid = json.has("uid") ?  json.getString("uid") : "";
                                String nick = "";
                                if(json.has("usNickName")){
                                    try {
                                        // The nickname arrives URL-encoded; if decoding throws,
                                        // nick stays "" and the entry is still saved.
                                        nick = URLDecoder.decode(json.getString("usNickName"), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String portrait = json.has("usFace") ?  json.getString("usFace") : "";

                                userInfosDb.saveUserInfo(uid, nick, portrait);
                            }

                        }catch(JSONException ex){

                        }catch (ClassCastException ex){

                        }
                    }
                });
                th.start();
            }
        });


        // On a cache hit, the provider returns the stored profile. On a miss, it starts an HTTP
        // fetch that saves the profile and returns null for now, so only a later lookup for the
        // same uid finds the saved row.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(final String uid) {
                UserInfo uif = null;

                List<UserInfos> uiInfos = new ArrayList<UserInfos>();
                // escape quotes so the id cannot break out of the where clause
                String escapedUid = uid == null ? null : uid.replace("'", "''");
                // For example, uid a'b becomes the clause userid='a''b'.
                uiInfos = FinalDb.create(MainPageActivity4.this).findAllByWhere(UserInfos.class, "userid='"+escapedUid+"'");
                if(uiInfos.size() == 0){
                    // 处理消息参数
                    String url = "https://www.app-service.example/qz/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                    // A null uid is turned into the text "null" by the string concatenation.
                    url = url.replaceAll("USER_ID", ""+uid);

                    // 生成签名的url
                    url = app.buildSignedUrl(url);

                    FinalHttp fh = FinalHttpUtils.getFinalHttp(MainPageActivity4.this);
                    fh.addHeader("Cookie",app.getCookieJson());

                    fh.get(url, new AjaxCallBack<Object>() {
                        @Override
                        public void onFailure(Throwable arg0, int arg1, String arg2) {
                        }
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                JSONObject jobj = (JSONObject) new JSONTokener((String)obj).nextValue();
                                // Both "nick" and "face" are required; if either is missing,
                                // getString throws JSONException and nothing is saved.
                                String nick = jobj.getString("nick");
                                String portrait = jobj.getString("face");
                                userInfosDb.saveUserInfo(uid, nick, portrait);
                            }catch (JSONException ex){

                            }catch(ClassCastException ex){

                            }
                        }
                    });
                }else{
                    UserInfos ui = uiInfos.get(0);
                    uif = new UserInfo(ui.getUserid(),ui.getUsername(), Uri.parse(ui.getPortrait().contains("http://")?ui.getPortrait():"http://www.app-media.example/"+ui.getPortrait()));
                }
                return uif;
            }

        }, true);


        // Private chats get only these two extensions, image picking and camera, in place of the
        // default set.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()), //图片
                new CameraInputProvider(RongContext.getInstance()), //相机
        };

        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);

        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
                // Outgoing messages are sent unchanged.
                return message;
            }

            @Override
            public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
                    if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                        //不在聊天室
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                        //不在讨论组
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                        //不在群组
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                        //你在他的黑名单中

                    }
                }

                // msgContent holds the text for text and rich messages, the remote URI for images
                // (empty if none), and the local URI for voice; any other type leaves it "".
                String msgContent = "";
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof TextMessage) {//文本消息
                    TextMessage textMessage = (TextMessage) messageContent;
                    msgContent = textMessage.getContent();
                    Log.e("RongIM", "onSent-TextMessage:" + textMessage.getContent());
                } else if (messageContent instanceof ImageMessage) {//图片消息
                    ImageMessage imageMessage = (ImageMessage) messageContent;
                    msgContent = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
                    Log.d("RongIM", "onSent-ImageMessage:" + imageMessage.getRemoteUri());
                } else if (messageContent instanceof VoiceMessage) {//语音消息
                    VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                    msgContent = voiceMessage.getUri().toString();
                    Log.d("RongIM", "onSent-voiceMessage:" + voiceMessage.getUri().toString());

                } else if (messageContent instanceof RichContentMessage) {//图文消息
                    RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                    msgContent = richContentMessage.getContent();
                    Log.d("RongIM", "onSent-RichContentMessage:" + richContentMessage.getContent());
                } else {
                    Log.d("RongIM", "onSent-其他消息，自己来判断处理");
                }


                // 处理消息参数
                String url = "https://www.app-service.example/qz/sendmsg.php?to=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // replace is literal here, unlike the replaceAll calls elsewhere, so the target id
                // is inserted as is.
                url = url.replace("USER_ID", message.getTargetId());

                // 生成签名的url
                url = app.buildSignedUrl(url);

                FinalHttp fh = FinalHttpUtils.getFinalHttp(MainPageActivity4.this);
                fh.addHeader("Cookie",app.getCookieJson());

                // The report is posted for every onSent call, including messages whose status is
                // FAILED.
                AjaxParams params = new AjaxParams();
                params.put("msg", msgContent);

                fh.post(url, params, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        String cont = (String)o;
                        Log.d("RongIM","onSent-"+cont);
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.d("RongIM","onSent-"+strMsg);
                    }

                });

                return false;
            }
        });
    }


    /**
     * Asks ActivityManager for up to Integer.MAX_VALUE running services, so effectively all of
     * them, and compares each component's class name exactly with className. An empty list returns
     * false at once.
     */
    public boolean isServiceRunning(Context mContext,String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size()>0)) {
            return false;
        }

        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * The version request is sent without the Cookie header used by the other calls. The server's
     * "version" is compared with app.versionName as plain strings, so any difference, older or
     * newer, posts what 1. Missing keys or a non-object reply are ignored.
     */
    public void checkVersion(){
        // 处理消息参数
        String url = "https://www.app-service.example/qz/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // 生成签名的url
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable arg0, int arg1, String arg2) {}
            @Override
            public void onSuccess(Object obj) {
                String str = (String) obj;
                try {
                    JSONObject jobj = (JSONObject) new JSONTokener(str).nextValue();
                    String version = jobj.getString("version");
                    if(!version.equals(app.versionName)){
                        Message message = messageHandler.obtainMessage();
                        message.what = 1;
                        messageHandler.sendMessage(message);
                    }
                }catch (JSONException ex){

                }catch(ClassCastException ex){

                }
            }
        });
    }
    /**
     * Starting at 0 means the first back press is always more than 2000 ms after it, so the first
     * press only shows the toast.
     */
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backPressed = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // For example, a press at time t records t; a second press at t+1500 exits, while one
            // at t+2500 shows the toast again and records t+2500.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再点一次退出", Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // finish alone would only close the activity; System.exit also ends the whole
                // process.
                System.exit(0);
            }

            // Returning true consumes the back key, so the default behavior of closing the
            // activity never runs.
            backPressed = true;
        } else
            backPressed = super.onKeyDown(keyCode, event);

        return backPressed;
    }

    private void connectRongIM(){
        // The token is read from the private "userInfo" preferences. An empty token skips the
        // connection and leaves app.ready untouched.
        SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final String token = settings.getString("rongIM_token", "");
        if(!token.equals("")){
            Log.v("MainPageActivity4","connect");
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onSuccess(String userId) {
                    Log.v("MainPageActivity4","onSuccess");
                    // app.ready records whether the IM connection is up: true here, false on
                    // either failure path below.
                    app.ready = true;

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.v("MainPageActivity4","onError");
                    app.ready = false;
                    Toast.makeText(MainPageActivity4.this, "IM通讯错误,请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onTokenIncorrect() {
                    Log.v("MainPageActivity4","onTokenIncorrect");
                    app.ready = false;
                    // Asks for a new token, passing the rejected one, then shows the error dialog
                    // through messageHandler as what 101.
                    RongIMUtils.regetToken(app, MainPageActivity4.this, token);
                    messageHandler.obtainMessage(101).sendToTarget();
                }
            });
        }
    }
}
