/*
 * Hosts the app's four-tab main screen. Home, account and mine take turns in one content
 * container, while the message tab is a separate fragment in a second container that is hidden or
 * shown over them. On creation it fills the local user cache from the server and registers
 * RongIM's user-info, input-extension and send listeners. It also starts HeartService when it is
 * not running, checks for a new version and shows the home tab. Tab clicks need a logged-in user,
 * and the message tab also needs a RongIM connection, opened on demand from a token kept in
 * SharedPreferences; the app object holds the shared login id, cookie string, connection flag and
 * unread extra.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.photo.fragment.AccountFragment2;
import com.obmevia.photo.fragment.HomeFragment;
import com.obmevia.photo.fragment.MessageFragment;
import com.obmevia.photo.fragment.MineFragment2;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.widget.UserMan;
import com.obmevia.photo.widget.tipsdialog;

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

public class MainPageActivity extends FragmentActivity implements View.OnClickListener {
    private static final String LOG_TAG = "MainPageActivity";
    /**
     * 共用参数
     */
    private PhotoApplication app;
    /**
     * Shows the login and update popups; built in onCreate before any click or handler message can
     * use it.
     */
    public UserMan userM = null;
    /**
     * Tab fragments are created lazily. Home, account and mine replace one another in
     * main_page_content, while messageFragment lives on its own in main_page_content2.
     */
    private HomeFragment homeFragment;
    private AccountFragment2 accountFragment;
    private MineFragment2 mineFragment;
    private MessageFragment messageFragment;
    /**
     * messageTip is the unread badge on the message tab, driven by onResume and by the RongIM
     * unread listener.
     */
    private ImageView homeImg, messageImg, accountImg, mineImg, messageTip;
    /**
     * Writes fetched nicknames and faces into the local UserInfos cache that the RongIM user-info
     * provider later reads through FinalDb.
     */
    private UserInfosDb userinfosDB;
    /**
     * Built on the activity's thread, so network callbacks post here to touch the UI: what 1 opens
     * the update window, what 101 shows the IM error dialog after a rejected token.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // showUpdateWindow takes a View, and a new View on this activity is passed instead
                // of one from the layout.
                userM.showUpdateWindow(new View(MainPageActivity.this));
            }
            if(msg.what == 101){
                tipsdialog.showmessage(MainPageActivity.this, "IM通讯错误,请稍后重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_3);
        app = (PhotoApplication) getApplication();
        userM = new UserMan(this, app);
        userinfosDB = new UserInfosDb(this, app);
        // Runs after userM and userinfosDB exist, because its HTTP callback saves users through
        // userinfosDB.
        setRongIM();
        // The service is matched by its fully qualified class name, so this string must stay in
        // step with HeartService's package and class name.
        if (!isServiceRunning(MainPageActivity.this, "com.obmevia.photo.HeartService")) {
            Intent newIntent = new Intent(this, HeartService.class);
            startService(newIntent);
        }
        getNewVersion();
        initViews();
        // initData has to follow initViews, because the unread listener it registers writes to
        // messageTip.
        initData();
        setDefaultFragment();
        Log.v(LOG_TAG, "onCreate");
        // After a restore the fragment manager brings fragments back by itself. This loop finds a
        // restored MessageFragment by simple class name, keeps the reference so onClick can reuse
        // it, and hides it so it does not cover the home tab just shown.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fs = fm.getFragments();
        if (fs != null) {
            for (Fragment fr : fs) {
                if (fr != null) {
                    Log.v(LOG_TAG, fr.getClass().getSimpleName());
                    if (fr.getClass().getSimpleName().equals("MessageFragment")) {
                        messageFragment = (MessageFragment) fr;
                        Log.v(LOG_TAG, "set meesage fragement");
                        FragmentTransaction transaction2 = fm.beginTransaction();
                        transaction2.hide(messageFragment);
                        transaction2.commit();
                    }
                }
            }
        }
        Log.v(LOG_TAG, "isRongIMConnected:" + app.isRongIMConnected);


    }

    /**
     * Sends clicks on all four tab containers to onClick, and caches the icons and badge that
     * onClick, connectRongIM and the unread listener change.
     */
    private void initViews() {
        LinearLayout homeBtn = (LinearLayout) findViewById(R.id.main_page_btn_home);
        RelativeLayout messageBtn = (RelativeLayout) findViewById(R.id.main_page_btn_message);
        LinearLayout accountBtn = (LinearLayout) findViewById(R.id.main_page_btn_account);
        LinearLayout mineBtn = (LinearLayout) findViewById(R.id.main_page_btn_mine);
        homeBtn.setOnClickListener(this);
        messageBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        mineBtn.setOnClickListener(this);
        homeImg = (ImageView) findViewById(R.id.main_page_btn_home_img);
        messageImg = (ImageView) findViewById(R.id.main_page_btn_message_img);
        accountImg = (ImageView) findViewById(R.id.main_page_btn_account_img);
        mineImg = (ImageView) findViewById(R.id.main_page_btn_mine_img);
        messageTip = (ImageView) findViewById(R.id.main_page_btn_message_tip);
    }


    private void initData() {
        // The badge counts unread messages across all six of these conversation types.
        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
                Conversation.ConversationType.PUBLIC_SERVICE};
        Handler mhandler = new Handler();
        // Registration waits 500 ms on this thread's looper rather than happening inside onCreate.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);

            }
        }, 500);

    }

    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            // count is RongIM's unread total for the registered types; for example 0 hides the
            // badge and 3 shows it.
            if (count == 0)
                messageTip.setVisibility(View.GONE);
            else
                messageTip.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Always makes a new HomeFragment and replaces main_page_content with it, so home is the first
     * tab shown.
     */
    private void setDefaultFragment() {
        Log.v(LOG_TAG, "setDefaultFragment");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        homeFragment = new HomeFragment();
        transaction.replace(R.id.main_page_content, homeFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // app.extraC is a string. An empty value or "0" means no unread messages, and anything
        // else shows the badge.
        if (app.extraC.equals("") || app.extraC.equals("0"))
            messageTip.setVisibility(View.GONE);
        else
            messageTip.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // A user id of 0 means nobody is logged in. The login window opens and no tab changes, and
        // its oper callback does nothing afterwards.
        int userid = app.getuserid();
        if (userid == 0) {
            userM.showLoginWindow(v, new UserMan.OperListener() {
                @Override
                public void oper() {
                }
            });
        } else {
            // transaction carries the tapped tab's own change and is committed after the switch in
            // every branch; transaction2 only hides the message overlay.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            FragmentTransaction transaction2 = fm.beginTransaction();

            // The message fragment sits in its own container, so it is hidden before any tab
            // change; the message case shows it again through transaction, which commits after
            // this.
            if (messageFragment != null && messageFragment.isAdded()) {
                transaction2.hide(messageFragment);
                transaction2.commit();
            }
            switch (v.getId()) {
                // Home, account and mine follow one pattern: create the fragment on first use,
                // give that tab its _s icon and the others _n, then replace main_page_content with
                // it.
                case R.id.main_page_btn_home:
                    if (homeFragment == null)
                        homeFragment = new HomeFragment();
                    homeImg.setImageResource(R.drawable.main_page_btn_home_s);
                    messageImg.setImageResource(R.drawable.main_page_btn_message_n);
                    accountImg.setImageResource(R.drawable.main_page_btn_account_n);
                    mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
                    transaction.replace(R.id.main_page_content, homeFragment);
                    break;
                case R.id.main_page_btn_message:
                    // When not connected, connectRongIM does the tab switch later in its success
                    // callback, and the empty transaction is still committed below.
                    if (!app.isRongIMConnected) {
                        connectRongIM();
                    } else {
                        if (messageFragment == null) {
                            messageFragment = new MessageFragment();
                            Toast.makeText(this, "IM error", Toast.LENGTH_LONG).show();
                        }
                        // A fragment that is not yet added is added and shown, and later it is
                        // only shown; adding an already added fragment throws.
                        if (!messageFragment.isAdded()) {
                            transaction.add(R.id.main_page_content2, messageFragment).show(messageFragment);
                        } else
                            transaction.show(messageFragment);

                        homeImg.setImageResource(R.drawable.main_page_btn_home_n);
                        messageImg.setImageResource(R.drawable.main_page_btn_message_s);
                        accountImg.setImageResource(R.drawable.main_page_btn_account_n);
                        mineImg.setImageResource(R.drawable.main_page_btn_mine_n);

                        // While messages show, the other three tabs are removed rather than
                        // hidden, each in its own transaction. A null one is created only so
                        // isAdded can be asked, and a fresh one is not added, so nothing is
                        // removed for it.
                        if (homeFragment == null)
                            homeFragment = new HomeFragment();
                        if (homeFragment.isAdded()) {
                            FragmentTransaction transaction3 = fm.beginTransaction();
                            transaction3.remove(homeFragment);
                            transaction3.commit();
                        }
                        if (accountFragment == null)
                            accountFragment = new AccountFragment2();
                        if (accountFragment.isAdded()) {
                            FragmentTransaction transaction3 = fm.beginTransaction();
                            transaction3.remove(accountFragment);
                            transaction3.commit();
                        }
                        if (mineFragment == null)
                            mineFragment = new MineFragment2();
                        if (mineFragment.isAdded()) {
                            FragmentTransaction transaction3 = fm.beginTransaction();
                            transaction3.remove(mineFragment);
                            transaction3.commit();
                        }
                    }
                    break;
                case R.id.main_page_btn_account:
                    if (accountFragment == null)
                        accountFragment = new AccountFragment2();
                    homeImg.setImageResource(R.drawable.main_page_btn_home_n);
                    messageImg.setImageResource(R.drawable.main_page_btn_message_n);
                    accountImg.setImageResource(R.drawable.main_page_btn_account_s);
                    mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
                    transaction.replace(R.id.main_page_content, accountFragment);
                    break;
                case R.id.main_page_btn_mine:
                    if (mineFragment == null)
                        mineFragment = new MineFragment2();
                    homeImg.setImageResource(R.drawable.main_page_btn_home_n);
                    messageImg.setImageResource(R.drawable.main_page_btn_message_n);
                    accountImg.setImageResource(R.drawable.main_page_btn_account_n);
                    mineImg.setImageResource(R.drawable.main_page_btn_mine_s);
                    transaction.replace(R.id.main_page_content, mineFragment);
                    break;
            }
            transaction.commit();
        }
    }

    /**
     * Reads the token saved under rongIM_token. If it is empty or missing, nothing happens and the
     * message tap has no visible effect.
     */
    private void connectRongIM() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final String token = sp.getString("rongIM_token", "");
        if (!token.equals("")) {
            Log.v(LOG_TAG, "connect");
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onSuccess(String s) {
                    // Sets the shared flag so later taps take onClick's direct path, then does the
                    // same switch as onClick: show or add messageFragment, set the icons, remove
                    // the other three tabs.
                    Log.v(LOG_TAG, "onSuccess");
                    app.isRongIMConnected = true;
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (!messageFragment.isAdded()) {
                        transaction.add(R.id.main_page_content2, messageFragment).show(messageFragment);
                    } else
                    {
                        transaction.show(messageFragment);
                    }

                    homeImg.setImageResource(R.drawable.main_page_btn_home_n);
                    messageImg.setImageResource(R.drawable.main_page_btn_message_s);
                    accountImg.setImageResource(R.drawable.main_page_btn_account_n);
                    mineImg.setImageResource(R.drawable.main_page_btn_mine_n);

                    if (homeFragment == null)
                        homeFragment = new HomeFragment();
                    if (homeFragment.isAdded()) {
                        FragmentTransaction transaction3 = fm.beginTransaction();
                        transaction3.remove(homeFragment);
                        transaction3.commit();

                    }
                    if (accountFragment == null)
                        accountFragment = new AccountFragment2();
                    if (accountFragment.isAdded()) {
                        FragmentTransaction transaction3 = fm.beginTransaction();
                        transaction3.remove(accountFragment);
                        transaction3.commit();
                    }
                    if (mineFragment == null)
                        mineFragment = new MineFragment2();
                    if (mineFragment.isAdded()) {
                        FragmentTransaction transaction3 = fm.beginTransaction();
                        transaction3.remove(mineFragment);
                        transaction3.commit();
                    }
                    // Here the show transaction commits after the remove transactions; in onClick
                    // it commits first.
                    transaction.commit();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.v(LOG_TAG, "onError");
                    // The flag stays false, so the next message tap tries to connect again.
                    app.isRongIMConnected = false;
                    Toast.makeText(MainPageActivity.this, "IM通讯错误,请稍后重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onTokenIncorrect() {
                    Log.v(LOG_TAG, "onTokenIncorrect");
                    app.isRongIMConnected = false;
                    // RongIMUtils is handed the old token to get a new one, and message 101 shows
                    // the error dialog through handler.
                    RongIMUtils.regetToken(app, MainPageActivity.this, token);
                    handler.obtainMessage(101).sendToTarget();
                }
            });
        }
    }

    private void setRongIM() {

        // Only USER_IDS is filled in this method, and the whole URL then goes through
        // app.changeurl.
        String url = "https://www.service-host.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        List<UserInfos> userInfosList = new ArrayList<>();
        FinalDb db = FinalDb.create(this);
        userInfosList =  db .findAll(UserInfos.class);
        // Joins the ids of all cached users with commas. The logged-in id goes last; when logged
        // out, the trailing comma is dropped. Example: cached 5 and 9 while logged in as 12 gives
        // 5,9,12, and while logged out gives 5,9.
        StringBuilder userIds = new StringBuilder();
        for (UserInfos user : userInfosList)
        {
            userIds.append(user.getUserid()).append(",");
        }
        if (app.getuserid()==0)
        {
            if (userIds.length()>0)
                userIds.deleteCharAt(userIds.length()-1);
        }else
        {
            userIds.append(app.getuserid());
        }

        url = url.replaceAll("USER_IDS", userIds.toString());
        url = app.changeurl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        // The session cookie goes on this request, while getNewVersion's request sends none.
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                    String uid="",nick="",head="";
                    JSONTokener jsonParser = new JSONTokener((String) t);
                    // Expects an object with a list array. Each entry's uid, URL-encoded
                    // usNickName decoded as UTF-8, and usFace are saved, and a missing key is
                    // stored as an empty string. A malformed entry stops the loop and the catch
                    // swallows it, so rows already saved stay.
                    JSONArray uList = ((JSONObject) jsonParser.nextValue()).getJSONArray("list");
                    JSONObject user;
                    for (int i = 0; i < uList.length(); i++) {
                        user = (JSONObject) uList.get(i);
                        // Reset for each entry so a missing key does not carry over the previous
                        // user's value.
                        uid="";
                        nick="";
                        head="";
                        if (user.has("uid")) {
                            uid = user.getString("uid");
                        }
                        if (user.has("usNickName")) {
                            try {
                                // A nickname that fails to decode stays empty, and the user is
                                // still saved.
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
                        userinfosDB.saveUserInfo(uid, nick, head);

                    }
                } catch (JSONException | ClassCastException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {


                    List<UserInfos> userInfosList = new ArrayList<>();
                UserInfo info = null;
                    // quotes are doubled so the id cannot break out of the SQL literal
                    userInfosList =  FinalDb.create(MainPageActivity.this) .findAllByWhere(UserInfos.class,"userid='"+String.valueOf(userId).replace("'", "''")+"'");
                if (userInfosList.size()==0) {
                    String url = "https://www.service-host.example/api/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                    url = url.replaceAll("USER_ID", "" +userId );
                    url = app.changeurl(url);
                    FinalHttp fh = FinalHttpUtils.getFinalHttp(MainPageActivity.this);
                    // A final copy of the id is needed for the inner callback.
                    final String uid = userId;
                    fh.addHeader("Cookie", app.getCookiestr());
                    fh.get(url, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            try {
                                JSONTokener jsonParser = new JSONTokener((String) t);
                                JSONObject infor = (JSONObject) jsonParser
                                        .nextValue();

                                // nick and face must be top-level keys. If either is missing, a
                                // JSONException is thrown and nothing is saved.
                                String nick = infor.getString("nick");
                                String head = infor.getString("face");
                                userinfosDB.saveUserInfo(uid, nick, head);

                            } catch (JSONException | ClassCastException e) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                        }
                    });
                }else
                {
                    UserInfos userInfo = userInfosList.get(0);
                    Log.v("RongIM",userInfo.getUserid()+""+"---"+userInfo.getUsername()+"---"+Uri.parse(userInfo.getPortrait().contains("http://")?userInfo.getPortrait():"http://www.media-host.example/"+userInfo.getPortrait()));
                    info= new UserInfo(userInfo.getUserid(),userInfo.getUsername(),
                            Uri.parse(userInfo.getPortrait().contains("http://")?userInfo.getPortrait():"http://www.media-host.example/"+userInfo.getPortrait()));
                }
                return info;
            }

        }, true);

        // Private chats get only the image and camera input extensions.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机

        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
                // Returns the message unchanged, so sending goes ahead as it is.
                return message;
            }

            @Override
            public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                // The failure branches only hold labels, and a failed message still reaches the
                // forwarding below.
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

                MessageContent messageContent = message.getContent();
                // msg is the text for text and rich messages, the remote URI for images (empty
                // while there is none), the voice URI for voice, and empty for any other type.
                String msg = "";
                if (messageContent instanceof TextMessage) {//文本消息
                    TextMessage textMessage = (TextMessage) messageContent;
                    msg = textMessage.getContent();
                    Log.e("RongIM", "onSent-TextMessage:" + textMessage.getContent());
                } else if (messageContent instanceof ImageMessage) {//图片消息
                    ImageMessage imageMessage = (ImageMessage) messageContent;
                    msg = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
                    Log.d("RongIM", "onSent-ImageMessage:" + imageMessage.getRemoteUri());
                } else if (messageContent instanceof VoiceMessage) {//语音消息
                    VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                    msg = voiceMessage.getUri().toString();
                    Log.d("RongIM", "onSent-voiceMessage:" + voiceMessage.getUri().toString());
                } else if (messageContent instanceof RichContentMessage) {//图文消息
                    RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                    msg = richContentMessage.getContent();
                    Log.d("RongIM", "onSent-RichContentMessage:" + richContentMessage.getContent());
                } else {
                    Log.d("RongIM", "onSent-其他消息，自己来判断处理");
                }

                // replace, not replaceAll, inserts the target id literally. msg goes in the msg
                // form field with the session cookie, and the response is only logged.
                String url = "https://www.service-host.example/api/sendmsg.php?to=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("USER_ID",message.getTargetId());
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(MainPageActivity.this);
                fh.addHeader("Cookie", app.getCookiestr());
                AjaxParams params = new AjaxParams();
                params.put("msg",msg);
                fh.post(url, params, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                       Log.d("RongIM","onSent-"+(String)o);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.d("RongIM","onSent-"+strMsg);
                    }
                });
                return false;
            }
        });//为了发送成功后能把数据推送至后台

    }


    /**
     * 判断service是否已开启
     *
     * @param context
     * @param className
     * @return
     */
    public boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        // Looks for an exact class-name match among up to Integer.MAX_VALUE running services; an
        // empty list gives false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 检查版本更新
     */
    public void getNewVersion() {
        String url = "https://www.service-host.example/api/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.changeurl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        // The request runs asynchronously and the callback only posts to handler, which opens the
        // update window on the activity's thread.
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                    JSONTokener jsonParser = new JSONTokener((String) t);
                    String version = ((JSONObject) jsonParser.nextValue())
                            .getString("version");
                    // Any string difference from app.versionName, newer or older, opens the update window
                    // through handler message 1. Parse errors and network failures are ignored.
                    if (!version.equals(app.versionName)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException | ClassCastException e) {

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });

    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: presses at t and t+1500 ms exit. With presses at t and t+2500 ms, the
            // second press shows the toast again and starts a new 2000 ms window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainPageActivity.this, "再点一次退出", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // finish followed by System.exit ends the whole process, not only this activity.
                System.exit(0);
            }

        } else {
            // Other keys, and back events other than ACTION_DOWN, get the default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShareSDK is stopped together with this activity.
        ShareSDK.stopSDK(this);
    }

}
