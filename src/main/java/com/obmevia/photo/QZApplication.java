/*
 * Sets up app-wide services when each process of the app starts, and holds state that screens read
 * through getInstance(). onCreate branches on the current process name: the main process gets
 * crash handling, PrepareService, the task manager, the HTTP client, the image loader and
 * ShareSDK; a process whose name contains "webv" gets only the HTTP client; the main and
 * "io.rong.push" processes also start RongIM and call connect. The static instance and context are
 * assigned in onCreate, so they are null before it runs. The notification helpers all play sound
 * only from 10:00 to 21:59, and two of them allow at most one notification per task id every 8
 * hours, tracked through NoteDao.
 */
package com.obmevia.photo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmevia.photo.dao.NewTaskManger;
import com.obmevia.photo.dao.NoteDao;
import com.obmevia.photo.dao.UserInfosDao;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Note;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.service.PrepareService;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.ui.main.WelcomeActivity;
import com.obmevia.photo.ui.mine.login.LoginActivity;
import com.obmevia.photo.ui.mine.message.QZRichContentMessageItemProvider;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.CrashHandler;
import com.obmevia.photo.utils.NetUtil;
import com.obmevia.photo.utils.Phoneinfo;
import com.obmevia.photo.utils.RongIMUtils;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TypeUtils;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QZApplication extends MultiDexApplication {

    /**
     * Created only in the main process, so it stays null in other processes; getLL checks for
     * that.
     */
    public NewTaskManger newTaskManager;

    /**
     * Application context captured in onCreate; the DAOs built in callbacks and notification
     * helpers use it.
     */
    private static Context mContext;
    public List<String> mSearch; //搜索历史
    public List<String> hotSearch; //热词
    private String rongKey;
    public LoginUserBean loginUser;
    public boolean isNet;
    /**
     * Set true by connect's onSuccess and false by its onError; nothing else here resets it.
     */
    public boolean isRongIMConnected; //融云是否已连接
    public Typeface typeface;
    public float draw = 0; //控件的弧形
    private static QZApplication mInstance;
    /**
     * Sent as the appver query parameter by changeurl.
     */
    public String newver = "v1.4.8"; //版本
    /**
     * When not empty, changeurl appends it URL-encoded as mcity.
     */
    public String selectcity = ""; //选择城市
    /**
     * Loaded at startup from the "crash" preference, defaulting to "".
     */
    public String crashfilename = "";//崩溃文件路径
    public boolean isBackFromYingShangActivuty=false;//从印商页面跳转到界面的
    /**
     * Filled in onCreate; changeurl reads its fields without a null check, so changeurl needs
     * onCreate to have run first.
     */
    public Phoneinfo pinfor=null;
    /**
     * getLL skips a task while this is 0.
     */
    public int showlocalnote = 0;

    public static QZApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * The key set here is what onCreate passes to RongIM.init.
     */
    public QZApplication(){
        rongKey = "RONG_APP_KEY";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Read before mInstance is assigned, so code reached from this call cannot use
        // getInstance() yet.
        crashfilename = StorageUtil.SPGet(this,"crash","");

        mInstance = this;
        pinfor= Phoneinfo.getPhoneInfo(this);
        mContext = getApplicationContext();
        // Loaded in every process, before the process-name checks.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/PingFangMedium.ttf");
        // The name of the running process decides which of the blocks below run.
        String processName = CommentUtils.getCurProcessName(getApplicationContext());
        if ("com.obmevia.photo".equals(processName)) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
            startService(new Intent(this, PrepareService.class));
            newTaskManager = new NewTaskManger(getApplicationContext(), this);
            initOkGo();
            initSmallVideo(this);
            initNineGildView();
            ShareSDK.initSDK(this);
        }
        if(processName.contains("webv")){
            initOkGo();
        }
        // The push process gets RongIM too, but connect only goes on when the process name equals
        // the package name.
        if ("com.obmevia.photo".equals(processName) || "io.rong.push".equals(processName)) {
            RongIM.init(this, rongKey);
            RongIM.getInstance().registerMessageTemplate(new QZRichContentMessageItemProvider());
            connect();
        }
        // Computed once at startup; nothing in this class refreshes it later.
        isNet = NetUtil.netState(this);
        // Runs in every process after SDK setup; any reflection failure is only printed.
        closeAndroidPDialog();


    }

    private void closeAndroidPDialog(){
        try {
            // Looks up a hidden constructor and makes it accessible, but never calls it.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread and sets its mHiddenApiWarningShown field to true,
            // so the warning counts as already shown. A missing class, method or field lands in
            // the catch, and startup goes on.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers one global loader used by every NineGridView to show its images.
     */
    private void initNineGildView() {
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, Object url, Boolean isGif) {
                // GIFs cache only the transformed result on disk; other images cache both the
                // source and the result (ALL).
                if(isGif) {
                    Glide.with(context).load(url).asGif().placeholder(R.drawable.ic_default_color).error(R.drawable.ic_default_color).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
                }else{
                    Glide.with(context).load(url).placeholder(R.drawable.ic_default_color).error(R.drawable.ic_default_color).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                }
            }

            @Override
            public Bitmap getCacheImage(Object url) {
                // Returns null, so no cached bitmap is ever offered and images always go through
                // Glide.
                return null;
            }
        });
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void connect(){
        // The token comes from the "userInfo" preferences and defaults to an empty string when
        // none is stored.
        final String token = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("rongIM_token", "");
        // Connects only when the process name equals the package name.
        if (getApplicationInfo().packageName.equals(CommentUtils.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(final String userid) {
                    isRongIMConnected = true;
                    Log.e("QzApplication", "onCreate: 融云融云success");
                    // The local user table is checked first, so the server is asked for the
                    // profile only when no row exists for this id.
                    UserInfosDao dao = new UserInfosDao(mContext);
                    List<UserInfos> userInfos = dao.queryByUserId(userid);
                    if (userInfos.size() == 0) {
                        String url = "https://api.photoapp.example/qz/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        // Only USER_ID is filled in here; changeurl then fills the device
                        // placeholders and adds the version parameters.
                        url=url.replaceAll("USER_ID",userid+"");
                        // The request is tagged with this ConnectCallback instance.
                        OkGo.<String>get(changeurl(url)).tag(this)
                                .params("set_type", "search")
                                .params("para1", userid)
                                .execute(new StringCallback() {
                                    @SuppressLint("CheckResult")
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        try {
                                            JSONTokener jsonParser = new JSONTokener(response.body());
                                            // A body that is not a JSON object throws
                                            // ClassCastException, which the catch below handles.
                                            JSONObject infor = (JSONObject) jsonParser.nextValue();
                                            String nick = infor.getString("nick");
                                            String head = infor.getString("face");
                                            UserInfos user = new UserInfos(userid, nick, head);
                                            // The row is stored before the host prefix is added,
                                            // so the table keeps the raw face value and the else
                                            // branch has to add the prefix again.
                                            new UserInfosDao(mContext).add(user);
                                            if (!head.contains("http://")) {
                                                head = "http://www.photoapp.example/" + head;
                                            }
                                            UserInfo userInfo = new UserInfo(userid, nick, Uri.parse(head));
                                            RongIM.getInstance().setCurrentUserInfo(userInfo);
                                        } catch (JSONException | ClassCastException e) {

                                        }
                                    }
                                });
                    } else {
                        UserInfos user = userInfos.get(0);
                        // Uses the same prefix rule as the server branch, applied to the cached
                        // portrait.
                        UserInfo userInfo = new UserInfo(user.getUserid(), user.getUsername(), Uri.parse(user.getPortrait().contains("http://") ? user.getPortrait() : "http://www.photoapp.example/" + user.getPortrait()));
                        // A cached user refreshes RongIM's user cache; a newly fetched user is set
                        // as the current user instead.
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {

                    // Only an incorrect-token error asks RongIMUtils for a new token with the old
                    // one; any other error just clears the connected flag.
                    if(errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                        //从 APP 服务获取新 Token，并重连
                        isRongIMConnected = false;
                        RongIMUtils.regetToken(QZApplication.this, token);
                    }else {
                        isRongIMConnected = false;
                    }
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                }
            });
        }
    }

    //初始化okgo
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //设置https证书
        try {
            // Connecting may take up to 1 minute; reads and writes may each take up to 5 minutes.
            builder.connectTimeout(1, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            // Builds the TLS setup from two asset files, a BKS keystore with its password and a
            // certificate. A missing asset throws IOException, which skips the rest of this block,
            // including OkGo.getInstance().init.
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(
                    getAssets().open("qiezi.bks"), "KEYSTORE_PASSWORD"
                    , getAssets().open("qiezi.cer"));

            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
            //log相关
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log打印级别，决定了log显示的详细程度
            loggingInterceptor.setColorLevel(Level.INFO);                               //log颜色级别，决定了log在控制台显示的颜色
            builder.addInterceptor(loggingInterceptor);
            // Cookies are kept in shared preferences, so they last across restarts.
            builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));

            // Retry count 0 means a failed request is not sent again.
            OkGo.getInstance().init(this)                       //必须调用初始化
                    .setRetryCount(0)               //设置超时重连次数
                    .setOkHttpClient(builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initSmallVideo(Context context) {
    }

    public String getCookiestr() {
        return "";
    }

    public String changeurl(String url){
        String imei = "";
        String devinfo = "";
        String werver = "";
        String snum = "";
        String marea ="";

        // Each device value is URL-encoded; a null IMEI, manufacturer or CPU info leaves its
        // placeholder replaced by "".
        if (pinfor.mIMEI != null) {
            imei = URLEncoder.encode(pinfor.mIMEI);
        }
        if (pinfor.mManufacturerName != null) {
            devinfo = URLEncoder.encode(pinfor.mManufacturerName + ":" + pinfor.mModelName);
        }
        if (pinfor.mCupInfo != null) {
            snum = URLEncoder.encode(pinfor.mCupInfo + ":" +  pinfor.mTotalMem);
        }
        // Concatenating with "" turns a null mSysVersion into the text "null" rather than
        // throwing.
        werver = URLEncoder.encode("" + pinfor.mSysVersion);
        // replaceAll treats each placeholder as a regex. URL-encoded values hold no "$" or "\", so
        // they go in literally. DEVICE gets the CPU and memory pair, MODAL the manufacturer and
        // model pair, and LOCATION always "".
        String newurl = url.replaceAll("IMEI", imei).
                replaceAll("DEVICE", snum).
                replaceAll("MODAL", devinfo).
                replaceAll("OS_VERSION", werver).
                replaceAll("LOCATION", marea);
        // With selectcity "" and newver "v1.4.8", only "&appver=v1.4.8" is appended; a city adds
        // "&mcity=..." before it.
        try {
            if(!this.selectcity.equals(""))
                newurl =newurl+"&mcity="+ URLEncoder.encode(this.selectcity, "utf-8");
            newurl=newurl+"&appver="+URLEncoder.encode(this.newver,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newurl;
    }


    /**
     * Returns true only for a user with uid above 0; otherwise it opens LoginActivity on the given
     * context and returns false. loginUser.userinfor must not be null when loginUser is set.
     */
    public boolean isLogin(Context context) {
        if (loginUser != null && loginUser.userinfor.uid > 0) {
            return true;
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
    }

    public void getLL(int dir) {
        double dispace = 0;
        // dispace is never changed, so with dir 0 the method returns here, because 0 is below 200.
        if (dir == 0) {
            if (dispace < 200) {
                return;
            }
        }
        if (newTaskManager != null) {
            List<NewTask> tl = newTaskManager.getTask();
            for (int i = 0; i < tl.size(); i++) {
                // Tasks with an empty or "0" latitude or longitude are skipped.
                if (tl.get(i).getLatitude().equals("") || tl.get(i).getLongtitude().equals("")
                        || tl.get(i).getLatitude().equals("0") || tl.get(i).getLongtitude().equals("0"))
                    continue;
                double lat = 0;
                if (tl.get(i).getLatitude().indexOf(".") >= 0) {
                    lat = Double.parseDouble(tl.get(i).getLatitude());
                } else {
                    lat = Double.parseDouble(tl.get(i).getLatitude()) / 1000000;
                }
                double lon = 0;
                if (tl.get(i).getLongtitude().indexOf(".") >= 0) {
                    lon = Double.parseDouble(tl.get(i).getLongtitude());
                } else {
                    lon = Double.parseDouble(tl.get(i).getLongtitude()) / 1000000;
                }
                if (dispace > 1000) continue;
                // The flag is checked for each task, so with showlocalnote 0 no task is sent.
                if (showlocalnote == 0) continue;
                    this.sendnote(tl.get(i));
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void sendnote(NewTask ta){
        // Note rows are looked up by the task id as a string; only the first row's last time is
        // used.
        List<Note> nlist = new NoteDao(mContext).queryByUserId(ta.getTaskid()+"");
        long nt = System.currentTimeMillis();
        if(nlist!=null&&nlist.size()>0){
            // 8*60*60*1000 is 28,800,000 ms. A note sent 7 hours ago returns here, and one sent 9
            // hours ago goes on.
            if(nt-nlist.get(0).getLasttime()<8*60*60*1000) return;
            Note no=nlist.get(0);
            no.setLasttime(System.currentTimeMillis());
            // The time stamp is saved before the notification is built, so a later failure still
            // counts as sent.
            new NoteDao(mContext).update(no,ta.getTaskid());
        }else{
            Note no=new Note();
            no.setTid(ta.getTaskid());
            no.setLasttime(System.currentTimeMillis());
            new NoteDao(mContext).add(no);
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.aboutus_logo, "悬赏", System.currentTimeMillis());
        Intent intent = new Intent(this, TaskDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", ta.getTaskid());
        // The activity receives taskid as an int plus a type mapped by TypeUtils.
        bundle.putInt("type", TypeUtils.getType(ta.getType()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtras(bundle);
        // Using the task id as the request code keeps one PendingIntent per task, and
        // FLAG_UPDATE_CURRENT replaces its extras with these.
        PendingIntent pi = PendingIntent.getActivity(this, ta.getTaskid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // True for hours 10 to 21: at 9:59 the hour is 9 and there is no sound, and at 22:00 the
        // hour is 22 and there is none either.
        if (hour > 9 && hour < 22)
            n.defaults = Notification.DEFAULT_SOUND;
        n.flags = Notification.FLAG_AUTO_CANCEL;

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.aboutus_logo);
        builder.setTicker("悬赏");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText("点击查看详细内容");
        builder.setContentIntent(pi);
        int hour1 = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Outside 10:00 to 21:59 no defaults are set, so the notification arrives silently.
        if (hour1 > 9 && hour1 < 22)
            builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notify2 = builder.getNotification();
        notify2.flags = Notification.FLAG_AUTO_CANCEL;
        // The task id is also the notification id, so a repeat for the same task replaces the
        // earlier one.
        nm.notify(ta.getTaskid(), notify2);
    }
    /**
     * Same throttling and sound window as sendnote, but tapping the notification opens the target
     * that WrapIntent builds from uri.
     */
    @SuppressLint("WrongConstant")
    public void showTask(String title,String des,int tid,String uri){
        // Throttling is keyed by tid, so this method and sendnote share the same 8-hour window for
        // equal ids.
        List<Note> nlist = new NoteDao(mContext).queryByUserId(tid+"");
        long nt = System.currentTimeMillis();
        if(nlist!=null&&nlist.size()>0){
            if(nt-nlist.get(0).getLasttime()<8*60*60*1000) return;
            Note no=nlist.get(0);
            no.setLasttime(System.currentTimeMillis());
            new NoteDao(mContext).update(no,tid);
        }else{
            Note no=new Note();
            no.setTid(tid);
            no.setLasttime(System.currentTimeMillis());
            new NoteDao(mContext).add(no);
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.aboutus_logo, "悬赏", System.currentTimeMillis());
        WrapIntent intent = new WrapIntent(this, uri);
        Bundle bundle = new Bundle();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The bundle is empty, so the intent carries only what WrapIntent put in it.
        intent.putExtras(bundle);
        PendingIntent pi = PendingIntent.getActivity(this, tid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22)
            n.defaults = Notification.DEFAULT_SOUND;
        n.flags = Notification.FLAG_AUTO_CANCEL;

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.aboutus_logo);
        builder.setTicker("悬赏");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText("点击查看详细内容");
        int hour1 = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour1 > 9 && hour1 < 22)
            builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pi);

        Notification notify2 = builder.getNotification();
        notify2.flags = Notification.FLAG_AUTO_CANCEL;

        // tid is both the request code and the notification id, so repeats for one tid replace
        // each other.
        nm.notify(tid, notify2);
    }

    /**
     * Posts a general notification with no throttling; it always uses id 1000, so each call
     * replaces the last one.
     */
    @SuppressLint("WrongConstant")
    public void sendinfornote(String title,String des){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.aboutus_logo, "悬赏", System.currentTimeMillis());
        String packageName = getPackageName();
        boolean isAppInFront = false;
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the topmost task is examined; the app counts as in front when that task's top
        // activity name contains the package name.
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
        if (appTask != null && appTask.size() >= 1 && appTask.get(0).topActivity.toString().contains(packageName))
            isAppInFront = true;
        else isAppInFront = false;
        Intent intent = new Intent();
        // When the app is in front, the intent names no target class; otherwise it opens
        // WelcomeActivity.
        if (!isAppInFront)
            intent.setClass(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent pi = PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22)
            n.defaults = Notification.DEFAULT_SOUND;
        n.flags = Notification.FLAG_AUTO_CANCEL;

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.aboutus_logo);
        builder.setTicker("悬赏");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText("点击查看详细内容");
        int hour1 = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour1 > 9 && hour1 < 22)
            builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pi);
        Notification notify2 = builder.getNotification();
        notify2.flags = Notification.FLAG_AUTO_CANCEL;

        nm.notify(1000, notify2);
    }

    /**
     * Posts a notification that opens TaskDetailActivity with no throttling. nid is both the
     * request code and the notification id, so calls with different nid values stack.
     */
    @SuppressLint("WrongConstant")
    public void sendtaskinfornote(int tid,int nid,String title,String des){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.aboutus_logo, "悬赏", System.currentTimeMillis());

        Bundle bundle = new Bundle();
        bundle.putInt("nid",nid);
        // taskid is put as a String here, while sendnote puts it as an int, so the receiving
        // activity gets a different type depending on the sender.
        bundle.putString("taskid", "" + tid);
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        PendingIntent pi = PendingIntent.getActivity(this, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22)
            n.defaults = Notification.DEFAULT_SOUND;
        n.flags = Notification.FLAG_AUTO_CANCEL;

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.aboutus_logo);
        builder.setTicker("悬赏");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText("点击查看详细内容");
        int hour1 = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour1 > 9 && hour1 < 22)
            builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pi);
        Notification notify2 = builder.getNotification();
        notify2.flags = Notification.FLAG_AUTO_CANCEL;

        nm.notify(nid, notify2);
    }
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context and has to run before classes from secondary dex
        // files are loaded, which is why it comes right after super and ahead of onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
