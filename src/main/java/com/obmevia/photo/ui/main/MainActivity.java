package com.obmevia.photo.ui.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.dao.UserInfosDao;
import com.obmevia.photo.model.HomeRefreshEvent;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.HeartService;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.main2.AccountFragment;
import com.obmevia.photo.ui.mine.message.MessageFragment;
import com.obmevia.photo.ui.mine.message.MyExtensionModule;
import com.obmevia.photo.ui.pub.PublishActivity;
import com.obmevia.photo.utils.CrashHandler;
import com.obmevia.photo.utils.ScreenUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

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

    private ViewPager vp;
    private ImageView img_discover,img_message,img_pub,img_money,img_mine;
    private FrameLayout foreground;
    private TextView tv_discover,tv_message,tv_pub,tv_money,tv_mine;
    int curPos = 0;

    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        CrashHandler.getInstance().sendfile2server();

        if (!isServiceRunning(this, "com.obmevia.photo.HeartService")) {
            Intent newIntent = new Intent(this, HeartService.class);
            startService(newIntent);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mApp.loginUser == null) {
                    doLogin();
                }else {
                    setRongIM();
                }
            }
        }, 3000);


        initView();

    }



    private void doLogin() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String username = sp.getString("username", "");
        String passw = sp.getString("password", "");

        if(username.contains("wtencentx") || username.contains("wsinab")) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passw)) {
            } else {
                String url = "https://app.example/app/loginwx.php";
                PostRequest<LoginUserBean> request = OkGo.<LoginUserBean>post(url)
                        .tag(this)
                        .params("account",username)
                        .params("pass",passw);
                request.execute(new JsonCallback<LoginUserBean>() {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        switch (response.body().stat) {
                            case "ok1":
                                mApp.loginUser = response.body();
                                mApp.loginUser.ischange = true;
                                EventBus.getDefault().post(new MessageEvent(true));
                                setRongIM();
                                break;
                            case "ok2":
                                break;
                            case "ok3":
                                break;
                            case  "error":
                                EventBus.getDefault().post(new MessageEvent(false));
                                break;
                        }
                    }
                });
            }
        }else {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passw)) {
            } else {
                String url = "https://app.example/app/login.php";
                PostRequest<LoginUserBean> request = OkGo.<LoginUserBean>post(url)
                        .tag(this)
                        .params("account", username)
                        .params("pass", passw);
                request.execute(new JsonCallback<LoginUserBean>() {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        switch (response.body().stat) {
                            case "ok1":
                                ((QZApplication) MainActivity.this.getApplication()).loginUser = response.body();
                                ((QZApplication) MainActivity.this.getApplication()).loginUser.ischange = true;
                                EventBus.getDefault().post(new MessageEvent(true));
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


    private void initView() {

        vp = (ViewPager) findViewById(R.id.main_vp);
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        vp.setAdapter(mainAdapter);
        vp.addOnPageChangeListener(mainAdapter);
        vp.setOffscreenPageLimit(4);   //缓存加载其他tab页面
        img_discover = (ImageView) findViewById(R.id.main_img_discover);
        img_message = (ImageView) findViewById(R.id.main_img_message);
        img_pub = (ImageView) findViewById(R.id.main_img_pub);
        img_money = (ImageView) findViewById(R.id.main_img_money);
        img_mine = (ImageView) findViewById(R.id.main_img_mine);
        foreground = (FrameLayout) findViewById(R.id.main_foreground);
        foreground.setForeground(getResources().getDrawable(R.drawable.dim));
        foreground.getForeground().setAlpha(0); // dim overlay starts fully transparent
        tv_discover = (TextView) findViewById(R.id.main_tv_discover);
        tv_message = (TextView) findViewById(R.id.main_tv_message);
        tv_pub = (TextView) findViewById(R.id.main_tv_pub);
        tv_money = (TextView) findViewById(R.id.main_tv_money);
        tv_mine = (TextView) findViewById(R.id.main_tv_mine);

        ImageView discoverRed = (ImageView) findViewById(R.id.main_discover_red);
        ImageView messageRed = (ImageView) findViewById(R.id.main_message_red);
        ImageView moneyRed = (ImageView) findViewById(R.id.main_money_red);
        ImageView mineRed = (ImageView) findViewById(R.id.main_mine_red);


        findViewById(R.id.main_discover_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( vp.getCurrentItem() == 0)
                    EventBus.getDefault().post(new HomeRefreshEvent());
                vp.setCurrentItem(0,false);
            }
        });

        findViewById(R.id.main_message_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApp.isLogin(mContext))
                    vp.setCurrentItem(1,false);
            }
        });

        findViewById(R.id.main_mine_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApp.isLogin(mContext))
                    vp.setCurrentItem(3,false);
            }
        });
        findViewById(R.id.main_money_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApp.isLogin(mContext))
                    vp.setCurrentItem(2,false);
            }
        });
        findViewById(R.id.main_pub_gp).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                if(mApp.isLogin(mContext))
                    startActivity(new Intent(mContext,PublishActivity.class));


            }
        });

        img_pub.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(mApp.isLogin(mContext))
                    startActivity(new Intent(mContext,PublishActivity.class));
            }
        });


    }

    public void changeVp(int positon){
        if(vp != null)
            vp.setCurrentItem(positon);
    }



    private class MainAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**     第一次进入App调用一次   之后跳转的时候直接调用缓存，不会重新应用     */

        private List<BaseFragment> fragments = new ArrayList<>();

        public MainAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(MainFragment.newInstance());
            fragments.add(MessageFragment.newInstance());
            fragments.add(AccountFragment.newInstance());
            fragments.add(MineFragment.newInstance());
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
            clearColorAndImg();
            switch(position){
                case 0:
                    img_discover.setImageResource(R.mipmap.main_discover_check);
                    tv_discover.setTextColor(getResources().getColor(R.color.textGreen));
                    break;
                case 1:
                    img_message.setImageResource(R.mipmap.main_message_check);
                    tv_message.setTextColor(getResources().getColor(R.color.textGreen));
                    break;
                case 2:
                    img_money.setImageResource(R.mipmap.main_money_check);
                    tv_money.setTextColor(getResources().getColor(R.color.textGreen));
                    break;
                case 3:
                    img_mine.setImageResource(R.mipmap.main_mine_check);
                    tv_mine.setTextColor(getResources().getColor(R.color.textGreen));
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        public void clearData() {
            for (BaseFragment fm : fragments) {
                if (fm instanceof MessageFragment)
                    ((MessageFragment) fm).clearData();
            }
        }
    }


    private void clearColorAndImg(){
        img_discover.setImageResource(R.mipmap.main_discover_normal);
        img_message.setImageResource(R.mipmap.main_message_normal);
        img_money.setImageResource(R.mipmap.main_money_normal);
        img_mine.setImageResource(R.mipmap.main_mine_normal);
        tv_money.setTextColor(getResources().getColor(R.color.textGray));
        tv_discover.setTextColor(getResources().getColor(R.color.textGray));
        tv_message.setTextColor(getResources().getColor(R.color.textGray));
        tv_mine.setTextColor(getResources().getColor(R.color.textGray));


    }

    private void changeUI() {

        if (curPos == 3) {
            // Dark status bar icons over a full-screen layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(9216);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TypedArray a = getTheme().obtainStyledAttributes(
                        new int[]{
                                android.R.attr.colorBackground,
                                android.R.attr.textColorPrimary,
                        });

                int backgroundColor = a.getColor(0, 14211288);

                a.recycle();

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(backgroundColor);
            }
        } else {
            ScreenUtil.transluteStateBar(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = getWindow().getDecorView();
                int ui = decor.getSystemUiVisibility();

                ui &= ~0x00002000;
                getWindow().getDecorView().setSystemUiVisibility(ui);
            }
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 用来判断服务是否运行.
     *
     * @param context
     * @param className 判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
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
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再点一次退出", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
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





    private void setRongIM(){

        String url = "https://app.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        final List<UserInfos> userInfosList = new UserInfosDao(mContext).queryAll();
        StringBuilder userIds = new StringBuilder();
        for (UserInfos user : userInfosList) {
            userIds.append(user.getUserid()).append(",");
        }
        if(mApp.loginUser != null) {
            int uid = mApp.loginUser.userinfor.uid;
            if(uid != 0) {
                userIds.append(uid);
            }else{
                if(userIds.length() > 0)
                    userIds.deleteCharAt(userIds.length()-1);
            }


            url = url.replaceAll("USER_IDS", userIds.toString());

            GetRequest<String> request = OkGo.<String>get(mApp.changeurl(url)).tag(this);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {

                    final String res = response.body();
                    final List<UserInfos> sqluers = userInfosList;
                    new Thread(new Runnable() {
                        public void run() {
                            JSONTokener jsonParser;

                            try {

                                jsonParser = new JSONTokener(res);
                                //此时还未读取任何json文本，所以接着读取，返回Object对象
                                JSONObject result = (JSONObject) jsonParser.nextValue();
                                JSONArray uList = result.getJSONArray("list");

                                UserInfosDao dao = new UserInfosDao(mContext);


                                    for(int i = 0 ; i < uList.length() ; i++) {
                                        JSONObject user = (JSONObject) uList.get(i);

                                        String uid = "";
                                        String nick = "";
                                        String head = "";

                                        if (user.has("uid"))
                                            uid = user.getString("uid");


                                        if (user.has("usNickName")) {
                                            try {
                                                nick = URLDecoder.decode(user.getString("usNickName"), "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (user.has("usFace"))
                                            head = user.getString("usFace");


                                        if(!TextUtils.isEmpty(uid)) {

                                            long id = 0;
                                            for (UserInfos userInfos : sqluers) {
                                                if (userInfos.getUserid().equals(uid))
                                                    id = userInfos.getId();
                                            }

                                            if (id != 0)
                                                dao.update(new UserInfos(uid, nick, head), (int) id);

                                        }


                                    }

                            } catch (JSONException e) {
                                //抛出JSON异常
                            } catch (ClassCastException e1) {
                                //类型出现不匹配抛出异常
                            }

                        }
                    }).start();


                }
            });

            //设置用户信息提供者
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    List<UserInfos> userInfosList = new ArrayList<>();
                    userInfosList = new UserInfosDao(mContext).queryByUserId(userId);
                    UserInfo userinfo = null;
                    if (userInfosList.size() == 0) {
                        String url = "https://app.example/api/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        url = url.replaceAll("USER_ID", "" + userId);

                        GetRequest<String> request = OkGo.<String>get(mApp.changeurl(url)).tag(this)
                                .params("set_type", "search")
                                .params("para1", userId);
                        request.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONTokener jsonParser = new JSONTokener(response.body());
                                    JSONObject infor = (JSONObject) jsonParser.nextValue();

                                    String nick = infor.getString("nick");
                                    String head = infor.getString("face");

                                    UserInfos userInfo = new UserInfos(userId, nick, head);

                                    new UserInfosDao(mContext).add(userInfo);

                                } catch (JSONException e) {
                                    //抛出JSON异常
                                } catch (ClassCastException e1) {
                                    //类型出现不匹配抛出异常
                                }
                            }
                        });


                    } else {
                        UserInfos userInfo = userInfosList.get(0);
                        userinfo = new UserInfo(userInfo.getUserid(), userInfo.getUsername(), Uri.parse(userInfo.getPortrait().contains("http://")?userInfo.getPortrait():("http://www.app.example/"+userInfo.getPortrait())));
                    }
                    return userinfo;
                }
            }, false);

            //可以添加发送消息监听器
            RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                @Override
                public Message onSend(Message message) {
                    return message; //在这里返回 message 为发送前的消息内容，可以自定义消息，如："我发送的内容"
                }

                @Override
                public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                    //如果消息发送失败
                    if (message.getSentStatus() == Message.SentStatus.FAILED) {
                        if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM)) {
                            //不在聊天室
                        } else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION)) {
                            //不在讨论组
                        } else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)) {
                            //不在群组
                        } else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)) {
                            //你在他的黑名单中
                        }
                    }

                    MessageContent messageContent = message.getContent();

                    String msg = "";
                    
                    if (messageContent instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) messageContent;
                        msg = textMessage.getContent();
                    }
                    else if (messageContent instanceof ImageMessage) {
                        ImageMessage imageMessage = (ImageMessage) messageContent;
                        msg = imageMessage.getRemoteUri() == null ? "" : imageMessage.getRemoteUri().toString();
                    }
                    else if (messageContent instanceof VoiceMessage) {
                        VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                        msg = voiceMessage.getUri().toString();
                    }
                    else if (messageContent instanceof RichContentMessage) {
                        RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                        msg = richContentMessage.getContent();
                    }

                    String url = "https://app.example/api/sendmsg.php?to=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                    url = url.replace("USER_ID", message.getTargetId());

                    PostRequest<String> request = OkGo.<String>post(mApp.changeurl(url)).tag(this).params("msg", msg);
                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
                    //返回 true 则走自己的处理方式，返回 false 走融云默认处理方式。
                    return false;
                }
            });
        }

    }

    private void registerExtensionPlugin() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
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
