/*
 * Shows one reward task and lets a logged-in user record audio from the microphone and upload it
 * as a contribution. The same content area can show the task details, the applied list or the
 * claimed list. The task comes from the app's task manager cache or, if it is missing, from
 * loadTaskDetail, which fills the cache and calls refreshTaskView. The list tabs fetch through
 * switchPicTab, save the reply with TaskPhotoListManager and render through showAppliedPics or
 * showClaimedPics. The pageMode field is shared state that gates which render method may draw, so
 * a late network reply does not paint over the tab the user has since chosen. Recording runs
 * record, stop, upload: the static audioPath links the record button to uploadAudio and
 * UploadTask, whose server reply (JSON or a bare numeric code) picks the dialog to show.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPhotoListManager;
import com.obmevia.photo.widget.TaskPopupManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 贡献声音界面
 */
public class TaskAudioActivity extends Activity {

    /*悬赏能够以3种方式呈现内容：信息、应赏照片、已领赏照片
     * 用pageMode记录当前的呈现状态0，1，2，3
    */

    private static String audioPath = null;
    private int imageSize = 0;//悬赏照片宽度，屏幕宽度的三分之一
    private Button infoButton = null;
    private Button listButton = null;
    private Button soldButton = null;
    private ImageView previewImage = null;
    private ImageButton returnButton = null;
    private int pageMode = 0;// 0 Nothing ;1 Show task Information;2 show Reward Pics;3 Show Sold Pics
    /**
     * Null until the task is found in the app's task manager. The render, share and upload methods
     * dereference it, so they are reached only after pageMode has become nonzero.
     */
    private NewTask task = null;
    private PhotoApplication app = null;
    private RelativeLayout photoTypeBar = null;
    /**
     * Shared dialog that submitAd sets. submitAd's callbacks and UploadTask.onPostExecute each
     * dismiss it when it is non-null.
     */
    private AlertDialog progressDialog = null;
    /**
     * Built on the first showCoverPopup call and reused afterwards; only the image inside it
     * changes.
     */
    private PopupWindow coverPopup;

    /**
     * Read from the "userInfo" preferences at the end of onCreate; nothing else in this class
     * reads username or password.
     */
    public String username = "";
    public String password = "";
    /**
     * Reloaded from app.getUserIndex() on every audio-bar tap and in applyForTask; 0 means a
     * guest, who gets the login dialog instead of the action.
     */
    public int userId = 0;
    private SharedPreferences prefs;
    private Company company = null;
    /**
     * The raw "taskid" intent extra, 0 when absent. It is used for the cache lookup, for NewPic
     * deletion and for ad submission, even before task is loaded.
     */
    private int taskId = 0;
    /**
     * shareTaskById clears both strings. When they are nonempty, shareTaskUrl uses them as title
     * and text and appends their URL-encoded forms to the share link.
     */
    public String sharetitle = "";
    public String shareText = "";
    public AccountDialogs loginPopupHelper = null;
    /**
     * Non-null only between a successful startRecording and the next stopRecording or onPause,
     * which release it and set it back to null.
     */
    private MediaRecorder recorder = null;
    /**
     * True when the record button may start a new recording. It goes false only when
     * startRecording leaves a live recorder, and the stop button or onPause set it true again.
     */
    boolean readyToRecord= true;
    /**
     * Created by uploadAudio only to read the clip's length; released in onPause.
     */
    private MediaPlayer player = null;
    private PopupWindow pendingPopup;
    /**
     * Created in showTaskInfo only when the task has a logo. showCoverPopup relies on it and is
     * reached only from the logo click listener set up in that same branch.
     */
    private FinalBitmap imageLoader;
    private Bitmap bitmapA;
    private Bitmap bitmapB;
    private ImageView shareButton;
    private PopupWindow adPopup;
    private PopupWindow capturePopup;
    private PopupWindow registerPopup;
    private PopupWindow loginDialog;
    private TaskPopupManager captureMenu;
    /**
     * List request URL for both photo tabs. It stays empty until a task is known; only TASK_ID is
     * replaced here, and the string passes through app.buildSignedUrl in switchPicTab.
     */
    private String taskUrl="";
    //处理界面跳转与刷新的消息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 and 2 open TaskCaptureActivity with photosource 1 or 2; 3 opens
            // PhotoShowActivity with pid from arg1 and sold from arg2; 4 redraws the info page; 5
            // shares. Codes 1, 2, 3 and 5 need an Integer task id in obj and do nothing when obj
            // is null.
            List<String> thumbList = new ArrayList<String>();

            Bundle data = new Bundle();
            switch(msg.what){
                case 1:
                {
                    if (msg.obj != null){
                        Intent intent = new Intent();

                        intent.setClass(TaskAudioActivity.this, TaskCaptureActivity.class);
                        // obj must be an Integer; any other type throws ClassCastException here.
                        intent.putExtra("taskid", (Integer)msg.obj);
                        intent.putExtra("photosource", 1);
                        startActivity(intent);

                    }
                } break;
                case 2:
                {
                    if (msg.obj != null){
                        Intent intent = new Intent();

                        intent.setClass(TaskAudioActivity.this, TaskCaptureActivity.class);
                        intent.putExtra("taskid", (Integer)msg.obj);
                        intent.putExtra("photosource", 2);
                        startActivity(intent);
                    }
                } break;
                case 3:
                {
                    if (msg.obj != null){
                        Intent intent = new Intent();

                        intent.setClass(TaskAudioActivity.this, PhotoShowActivity.class);
                        intent.putExtra("taskid", (Integer)msg.obj);
                        intent.putExtra("sold", Integer.valueOf(msg.arg2));
                        intent.putExtra("pid", Integer.valueOf(msg.arg1));
                        startActivity(intent);
                    }
                } break;
                case 4:
                {
                    // Code 4 is sent by loadCompanyInfo. Checking pageMode keeps a late company
                    // reply from redrawing the info page over a list tab.
                    if (pageMode == 1){
                        showTaskInfo();
                    }
                } break;
                case 5:
                {
                    if (msg.obj != null){
                        // obj carries the id offset by 10000000, which shareTaskUrl subtracts
                        // again.
                        shareTaskUrl((Integer)msg.obj);
                    }
                } break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_page);
        app = (PhotoApplication) getApplication();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of one list thumbnail: a 1080-pixel-wide screen gives 360, and the cover popup
        // later uses 2.5 times this, 900 pixels.
        imageSize = dm.widthPixels / 3;

        // Shared login dialog helper used by every guest check on this screen.
        loginPopupHelper = new AccountDialogs(TaskAudioActivity.this, app);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(SysBackgroundColor.color);
        photoTypeBar = (RelativeLayout) findViewById(R.id.photo_type);
        photoTypeBar.setVisibility(View.GONE);
        infoButton = (Button)findViewById(R.id.photo_infor_btn);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // pageMode 0 means no task is loaded yet, so the tab buttons only show a "not
                // loaded" toast.
                if (pageMode == 0) {
                    Toast.makeText(TaskAudioActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    pageMode = 1;
                    showTaskInfo();
                }

            }
        });
        listButton = (Button)  findViewById(R.id.photo_list_btn);
        // Relabels the list tab for audio contributions; the layout is shared with the photo
        // screens.
        listButton.setText("应赏声音");
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pageMode == 0) {
                    Toast.makeText(TaskAudioActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    // pageMode is set before switchPicTab so that its async callback, which calls
                    // showAppliedPics, finds mode 2 and draws.
                    pageMode = 2;
                    switchPicTab(1);
                }
            }
        });
        soldButton = (Button) findViewById(R.id.sold_pic_btn);
        soldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pageMode == 0) {
                    Toast.makeText(TaskAudioActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    pageMode = 3;
                    switchPicTab(2);
                }
            }
        });

        // 处理标题栏按钮

        returnButton = (ImageButton) findViewById(R.id.return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        shareButton = (ImageView) findViewById(R.id.topbar_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (task == null) {
                    Toast.makeText(TaskAudioActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    // Opens the capture popup through shareTaskById rather than sharing directly.
                    shareTaskById(task.getTaskid());
                }
            }
        });

        TextView titleText = (TextView) findViewById(R.id.thetitle);
        titleText.setText("悬赏");
        taskId = getIntent().getIntExtra("taskid", 0);
        if (taskId != 0) {
            // An id of 0 skips the lookup, leaves task null and sends control to loadTaskDetail
            // below.
            task = app.getTaskManager().findTaskById(taskId);
        }
        if (task == null){
            pageMode = 0;

        }else{
            pageMode = 1;
        }

        // taskUrl is built only when a task exists because it reads the task id; for id 57 the
        // query gets "t=57".
        if (pageMode != 0) {
            taskUrl = "https://www.app-server.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            taskUrl = taskUrl.replaceAll("TASK_ID", task.getTaskid() + "");
        }

        if (pageMode == 1) {
            showTaskInfo();
        }

        if (pageMode >= 2) {
            pageMode = 2;
            switchPicTab(1);
        }

        if (pageMode == 0){
            // The task is fetched from the server; refreshTaskView then sets pageMode to 1, builds
            // taskUrl and draws the page.
            loadTaskDetail(taskId);
        }


        //这段代码开启贡献声音
        //--------------------------------------------------------
        RelativeLayout bottomTab = (RelativeLayout) findViewById(R.id.bottom_bar_normal);
        // Hides the normal bottom bar and shows the audio bar with record, stop and upload
        // buttons.
        bottomTab.setVisibility(View.GONE);
        bottomTab = (RelativeLayout) findViewById(R.id.bottom_bar_audio);
        bottomTab.setVisibility(View.VISIBLE);

        ImageView tabButtn1 = (ImageView) findViewById(R.id.audio_btn_record);
        tabButtn1.setBackgroundColor(SysBackgroundColor.color);
        tabButtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read again on each tap, so a login completed after onCreate is picked up without
                // restarting the screen.
                userId = app.getUserIndex();
                if (userId == 0) {//游客自动弹出登陆窗口
                    // The login callback does nothing, so after logging in the user has to tap
                    // record again.
                    loginPopupHelper.showLoginDialog(v, new AccountDialogs.LoginCallback() {

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    if (readyToRecord) {
                        //读取SD卡路径
                        audioPath = getSDPath();
                        // Recordings go into a "recordtest" folder under the external storage
                        // root, created on first use.
                        File file = new File(audioPath+"/recordtest");
                        if(!file.exists()){
                            file.mkdir();
                        }

                        //录音文件以当前时间命名
                        audioPath = file+"/"+getDate()+".mp3";

                        // startRecording sets recorder back to null if prepare fails; the next
                        // line turns that into "still ready", so a failed start can be retried.
                        startRecording();
                        // Example: a successful start leaves recorder set, so readyToRecord
                        // becomes false and further record taps are ignored until stop.
                        readyToRecord = (recorder == null);
                    }

                }

            }
        });

        ImageView tabButtn2 = (ImageView) findViewById(R.id.audio_btn_stop);
        tabButtn2.setBackgroundColor(SysBackgroundColor.color);
        tabButtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userId = app.getUserIndex();
                if (userId == 0) {//游客自动弹出登陆窗口
                    loginPopupHelper.showLoginDialog(v, new AccountDialogs.LoginCallback() {

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    // Stop acts only while a recording is running, that is when readyToRecord is
                    // false; it then flips the flag back to true.
                    if (!readyToRecord){
                        stopRecording();
                        readyToRecord = !readyToRecord;
                    }

                }

            }
        });

        ImageView tabButtn3 = (ImageView) findViewById(R.id.audio_btn_upload);
        tabButtn3.setBackgroundColor(SysBackgroundColor.color);
        tabButtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userId = app.getUserIndex();
                if (userId == 0) {//游客自动弹出登陆窗口
                    loginPopupHelper.showLoginDialog(v, new AccountDialogs.LoginCallback() {

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    // Uploads whatever file the static audioPath names, which is the most recently
                    // started recording.
                    uploadAudio();

                }

            }
        });



        //--------------------------------------------------------

        //悬赏未进行中或照片数量已满时隐藏录音栏
        RelativeLayout bottomTab1 = (RelativeLayout) findViewById(R.id.bottom_bar_audio);

        // The audio bar stays visible only for a loaded task with stat 0 that still needs entries.
        // Example: amount 10 with concerncount 10 hides it.
        if(pageMode != 0){
            if (task.getStat() != 0) {
                bottomTab1.setVisibility(View.GONE);
            } else {
                if (task.getAmount() <= task.getConcerncount()){
                    bottomTab1.setVisibility(View.GONE);
                }
            }
        }else{
            bottomTab1.setVisibility(View.GONE);
        }

        captureMenu = new TaskPopupManager(this, app);
        FinalDb db = FinalDb.create(this);
        if (pageMode != 0) {
            // Drops cached Pic rows with cover 0 for this task so the lists start from fresh data;
            // skipped when the task is unknown.
            db.deleteByWhere(Pic.class, "cover=" + 0 + " and taskid=" + task.getTaskid() );
        }
        // Stored login name and password under the "userInfo" preferences, empty strings when
        // absent.
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        fetchTaskInfo(taskId);
    }

    /**
     * Sets source, output format, encoder and file in the order MediaRecorder requires before
     * prepare(). The file is an MPEG-4 container with AMR-NB audio, whatever the extension. On a
     * prepare failure the recorder is released and nulled and nothing starts, which the caller
     * reads as "still ready".
     */
    private void startRecording() {
        Toast.makeText(this, "开始录音", Toast.LENGTH_SHORT).show();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioPath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("LOG_TAG", "Record prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();

    }

    /**
     * Precondition: recorder is non-null, which the stop button guarantees through readyToRecord.
     * After release the field is nulled so onPause does not release it a second time.
     */
    private void stopRecording() {
        Toast.makeText(this, "录音结束", Toast.LENGTH_SHORT).show();
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    /**
     * With no path, that is before any recording has been started, it only shows a failure toast.
     * Otherwise it prepares a MediaPlayer on the file to read its length in milliseconds, puts
     * that into the upload URL as "period" with the task id, and hands the URL to UploadTask.
     * Exceptions from setting up the player are printed and the method carries on.
     */
    private void uploadAudio() {
        if (audioPath == null) {
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            return;
        }

        player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int duration =  player.getDuration();
        //上传时带上录音时长
        String url = "https://www.app-site.example/videotap.php?u=USER_ID&period="+duration+"&t="+task.getTaskid()+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        // The URL is passed unsigned; UploadTask signs it on its background thread and keeps the
        // unsigned form for a replacement retry.
        new UploadTask().execute(url);
        Toast.makeText(this, "开始上传", Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends the file at imagePath as a single multipart part named "file", with the app's cookie
     * string as the Cookie header. It returns the response body decoded as UTF-8, or "" when the
     * response has no entity. Network and protocol errors propagate to the caller.
     */
    public String post(String imagePath, String actionUrl) throws ClientProtocolException, IOException{

        HttpClient httpclient = HttpUtils.getCustomClient(this);
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(actionUrl);
        String cookieToken = app.getCookieJson();
        httppost.addHeader("Cookie",cookieToken);
        File file = new File(imagePath);
        ContentBody cbFile = new FileBody(file);
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", cbFile);
        httppost.setEntity(reqEntity);

        System.out.println("executing request " + httppost.getRequestLine());
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();
        String feedBackStr = "";

        System.out.println(response.getStatusLine());
        if (resEntity != null) {

            feedBackStr = EntityUtils.toString(resEntity,"utf-8");
        }
        if (resEntity != null) {
            // Drains the entity after it has been read so the connection can be released before
            // the manager is shut down.
            resEntity.consumeContent();
        }
        //注意要关闭，否则连接不能被释放
        httpclient.getConnectionManager().shutdown();
        return feedBackStr;
    }

    //离开界面时释放录音和播放资源
    @Override
    protected void onPause(){
        // Releases an unfinished recorder without calling stop and resets readyToRecord, so
        // returning to the screen allows a fresh recording. The upload player is released too.
        super.onPause();
        if (recorder!= null){
            recorder.release();
            recorder = null;
            readyToRecord = true;
        }

        if (player != null){
            player.release();
            player = null;
        }

    }

    //以当前时间生成文件名
    public static String getDate() {
        // Joins year, month, day, hour, minute and second with no padding or separators. MONTH is
        // zero-based, hence the +1, and HOUR is the 12-hour field: month index 2 adds "3", and
        // hour 3, minute 7, second 9 add "379".
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);// 获取年份
        int month = ca.get(Calendar.MONTH);// 获取月份
        int day = ca.get(Calendar.DATE);// 获取日
        int minute = ca.get(Calendar.MINUTE);// 分
        int hour = ca.get(Calendar.HOUR);// 小时
        int second = ca.get(Calendar.SECOND);// 秒

        String date = "" + year + (month + 1) + day + hour + minute + second;
        Log.d("LOG_TAG", "date:" + date);
        return date;
    }

    public String getSDPath(){
        File sdDir = null;
        // Returns the external storage root path, or null when the storage state is not
        // MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在

        if   (sdCardExist)

        {

            sdDir = Environment.getExternalStorageDirectory();//获取根目录

        }   if(sdDir != null){
            return sdDir.toString();
        }else{
            return null;
        }

    }



    //任务详情加载完成后刷新界面
    public void refreshTaskView() {
        // Called after loadTaskDetail has put the server reply into the task manager. When the
        // task is now found it switches to mode 1, clears the Pic cache, shows the audio bar,
        // draws the info page and builds taskUrl. When the task is still missing nothing changes
        // and pageMode stays 0.
        if (taskId != 0) {
            task = app.getTaskManager().findTaskById(taskId);
            if (task != null) {
                pageMode = 1;
                FinalDb db =  FinalDb.create(this);
                db.deleteByWhere(Pic.class, "cover=" + 0 + " and taskid=" + task.getTaskid() );
                RelativeLayout bottomTab = (RelativeLayout) findViewById(R.id.bottom_bar_audio);
                bottomTab.setVisibility(View.VISIBLE);
                showTaskInfo();
            }
            if (task != null) {
                taskUrl = "https://www.app-server.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                taskUrl = taskUrl.replaceAll("TASK_ID", task.getTaskid() + "");
            }
        }

    }
    @Override
    public  void  onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        // The exit animation is applied right after super.finish(), so every close, including the
        // return button, slides out.
        super.finish();
        overridePendingTransition(R.anim.out_to_left,  R.anim.out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses pendingPopup, if one is set, when the screen comes back to the foreground.
        if (pendingPopup != null){
            pendingPopup.dismiss();
            pendingPopup = null;
        }
    }



    /**
     * The popup is built on the first call using that task's subject; later calls only update
     * captureMenu's task id and show the same window, anchored at the bottom of the capture button
     * view.
     */
    private void showCapturePopup(int taskid) {
        captureMenu.setTaskid(taskid);
        if (capturePopup == null) {

            capturePopup = captureMenu.getSharePopup(task.getSubject());
        }
        capturePopup.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM, 0, 0);
        capturePopup.update();
    }



    /**
     * Requires a loaded task whose price parses as a float; otherwise Float.parseFloat throws
     * NumberFormatException. Both price branches set the same title and text. The venue name,
     * description and coordinates are fixed values, and ShareCallback adjusts the text for some
     * platforms before sending.
     */
    public void shareTask () {
        if (pageMode == 0) {
            Toast.makeText(TaskAudioActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
        } else {

            OnekeyShare oks = new OnekeyShare();

            // address是接收短信的手机号
            oks.setAddress("");
            // title标题

            if (Float.parseFloat(task.getPrice()) >= 5.0f) {
                oks.setTitle(task.getSubject());
            } else {
                oks.setTitle(task.getSubject());
            }

            // titleUrl标题跳转链接
            oks.setTitleUrl("http://www.app-site.example/wap/index.html?tid=" + task.getTaskid());
            // text是分享文本

            if (Float.parseFloat(task.getPrice()) >= 5.0f) {
                oks.setText(task.getDescription());
            } else {
                oks.setText(task.getDescription());
            }
            // imageUrl是分享图片地址
            oks.setImageUrl("http://www.app-server.example/" + task.getLogo());
            // url是分享链接
            oks.setUrl("http://www.app-site.example/wap/index.html?tid="+ task.getTaskid());
            // site是分享此内容的网站名称
            oks.setSite(TaskAudioActivity.this.getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://www.app-site.example/wap/index.html");
            // venueName是分享社区名称
            oks.setVenueName("Southeast in China");
            // venueDescription是分享社区描述
            oks.setVenueDescription("This is a beautiful place!");
            // latitude是纬度数据
            oks.setLatitude(23.12262f);
            // longitude是经度数据
            oks.setLongitude(113.37234f);

            // 是否直接分享（true则直接跳过分享编辑页面）
            oks.setSilent(false);
            // 自定义各平台的分享内容
            oks.setShareContentCustomizeCallback(new ShareCallback());
            oks.show(TaskAudioActivity.this);
        }
    }

    /**
     * Clears any earlier custom share title and text so that a later shareTaskUrl falls back to
     * the task subject unless they are set again.
     */
    public void shareTaskById(int taskId) {
        shareText = "";
        sharetitle = "";
        showCapturePopup(taskId);
    }

    /**
     * Takes an id offset by 10000000: 10000042 gives task 42. The link path adds the current
     * pageMode and then, depending on which of sharetitle and shareText are nonempty, their
     * URL-encoded values. Example: no title, mode 1 gives ".../taskshow/42/edit/1".
     */
    public void shareTaskUrl(int ntoid) {
        int taskid = 0;
        taskid = ntoid - 10000000;

        if (pageMode == 0) {
            Toast.makeText(TaskAudioActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
        } else {

            OnekeyShare oks = new OnekeyShare();

            // address是接收短信的手机号
            oks.setAddress("");
            // title标题

            if (sharetitle.equals("")){
                oks.setTitle(task.getSubject());
            }else{
                oks.setTitle(sharetitle);
            }

            // text是分享文本

            if (shareText.equals("")) {
                oks.setText(task.getSubject());
            } else {
                oks.setText(shareText);
            }
            // imageUrl是分享图片地址
            oks.setImageUrl("http://www.app-server.example/" + task.getLogo());
            // url是分享链接
            if (sharetitle.equals("")) {
                oks.setUrl("http://www.app-site.example/qiezi/taskshow/"+ taskid + "/edit/" + pageMode);
                oks.setTitleUrl("http://www.app-site.example/qiezi/taskshow/"+ taskid + "/edit/" + pageMode);
            } else {
                if (shareText.equals("")) {
                    // The one-argument URLEncoder.encode uses the platform default charset; spaces
                    // become "+".
                    oks.setUrl("http://www.app-site.example/qiezi/taskshow/" + taskid + "/edit/" + pageMode+ "/" + URLEncoder.encode(sharetitle));
                    oks.setTitleUrl("http://www.app-site.example/qiezi/taskshow/" + taskid + "/edit/" + pageMode+ "/" + URLEncoder.encode(sharetitle));
                } else {
                    oks.setUrl("http://www.app-site.example/qiezi/taskshow/"+ taskid + "/edit/" + pageMode + "/" + URLEncoder.encode(sharetitle) + "/" + URLEncoder.encode(shareText));
                    oks.setTitleUrl("http://www.app-site.example/qiezi/taskshow/"+ taskid + "/edit/" + pageMode + "/" + URLEncoder.encode(sharetitle) + "/" + URLEncoder.encode(shareText));
                }
            }
            // site是分享此内容的网站名称
            oks.setSite(TaskAudioActivity.this.getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://www.app-site.example");

            // venueName是分享社区名称
            oks.setVenueName("Southeast in China");
            // venueDescription是分享社区描述
            oks.setVenueDescription("This is a beautiful place!");
            // latitude是纬度数据
            oks.setLatitude(23.12262f);
            // longitude是经度数据
            oks.setLongitude(113.37234f);

            // 是否直接分享（true则直接跳过分享编辑页面）
            oks.setSilent(false);
            // 自定义各平台的分享内容
            oks.setShareContentCustomizeCallback(new ShareCallback());
            oks.show(TaskAudioActivity.this);

        }

    }


    /**
     * Sends a signed GET for the task with the cookie header. The "&t=" parameter is appended
     * after buildSignedUrl rather than before, and all four callbacks are empty, so the reply is
     * not read.
     */
    public void fetchTaskInfo(int taskid) {
        String url = "https://www.app-server.example/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url + "&t=" + taskid;//带上taskid
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        String cookieToken = app.getCookieJson();
        fh.addHeader("Cookie",cookieToken);
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }

        });
    }



    /**
     * Clears the content area and shows a spinner, then GETs the task list for this id. On success
     * the reply goes into the task manager through readtask and refreshTaskView redraws. On
     * failure only a toast is shown and the spinner stays.
     */
    public void loadTaskDetail(int taskid){
        LinearLayout infoArea = (LinearLayout) findViewById(R.id.pic_infor_list);
        infoArea.removeAllViews();
        showLoading();
        String url = "https://www.app-server.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        url = app.buildSignedUrl(url);
        url = url + "&t=" + taskid;//带上taskid

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        String cookieToken = app.getCookieJson();
        fh.addHeader("Cookie",cookieToken);
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
                app.getTaskManager().readtask((String) t, 0, 100);
                refreshTaskView();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                Toast.makeText(TaskAudioActivity.this, "网络不给力！" , Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Both tabs request the same taskUrl; tabId only changes the header title, the tab colours and
     * which renderer runs on reply (1 applied, anything else claimed). Cached NewPic rows for
     * taskId are deleted first so the saved reply replaces them. The spinner fills the area until
     * the reply comes back.
     */
    public void switchPicTab(int tabId) {
        FinalDb db = FinalDb.create(this);
        db.deleteByWhere(NewPic.class, "taskid=" + taskId);
        LinearLayout infoArea = (LinearLayout) findViewById(R.id.pic_infor_list);
        infoArea.removeAllViews();
        showLoading();
        String url;
        if (tabId == 1) {
            url = taskUrl;
            TextView titleText = (TextView) findViewById(R.id.thetitle);
            titleText.setText("应赏照片");
            listButton.setBackgroundColor(SysBackgroundColor.color);
            listButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
            infoButton.setBackgroundColor(Color.TRANSPARENT);
            infoButton.setTextColor(Color.BLACK);
            soldButton.setBackgroundColor(Color.TRANSPARENT);
            soldButton.setTextColor(Color.BLACK);
        } else {
            url = taskUrl;
            TextView titleText = (TextView) findViewById(R.id.thetitle);
            titleText.setText("已领赏的照片");
            listButton.setBackgroundColor(Color.TRANSPARENT);
            listButton.setTextColor(Color.BLACK);
            infoButton.setBackgroundColor(Color.TRANSPARENT);
            infoButton.setTextColor(Color.BLACK);
            soldButton.setBackgroundColor(SysBackgroundColor.color);
            soldButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
        }

        // taskUrl is empty when no task has been loaded; the tab buttons block that case through
        // the pageMode check.
        url =app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        String cookieToken = app.getCookieJson();
        fh.addHeader("Cookie",cookieToken);
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
                //保存加载到的照片列表，再显示对应的页面

                TaskPhotoListManager listManager = new TaskPhotoListManager(TaskAudioActivity.this,
                        app,
                        imageSize,
                        task.getTaskid(),
                        0,
                        1);
                // Stores the reply through TaskPhotoListManager before rendering; the renderer
                // then builds the list view through a new manager with the same task and size.
                listManager.saveNewPics((String)t, 0);
                if (tabId == 1) {
                    // The flag is 1 after a successful fetch and 0 after a failed one; the
                    // renderer passes it through unchanged to TaskPhotoListManager.
                    showAppliedPics(1);
                } else {
                    showClaimedPics(1);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(TaskAudioActivity.this, "网络不给力！" , Toast.LENGTH_LONG).show();
                if (tabId == 1) {
                    showAppliedPics(0);
                } else {
                    showClaimedPics(0);
                }
            }

        });
    }

    //查询网络数据的时候显示一个正在加载的条

    public void showLoading(){
        // Replaces the content area with a single spinner 100 pixels wide, full height and
        // centered.
        ProgressBar pb = new ProgressBar(this);
        LinearLayout infoArea = (LinearLayout) findViewById(R.id.pic_infor_list);
        infoArea.removeAllViews();
        infoArea.addView(pb);
        // The layout params are read only after addView, because adding to a LinearLayout is what
        // gives the child LinearLayout.LayoutParams; before that they are null.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)(pb.getLayoutParams());
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.width = 100;
        lp.gravity = Gravity.CENTER;

        pb.setLayoutParams(lp);
    }

    /**
     * Draws the info page only in mode 1 and hides the top share button in every mode. The first
     * call fetches the company with loadCompanyInfo; its reply sends message 4, which calls this
     * method again, and with company set there is no second fetch.
     */
    @SuppressWarnings("deprecation")
    public void showTaskInfo() {// 任务的图片简介
        shareButton.setVisibility(View.GONE);

        if (pageMode == 1 ) {

            if (company == null) {
                loadCompanyInfo(task.getOwner());
            }
            LinearLayout infoArea = (LinearLayout) findViewById(R.id.pic_infor_list);
            // 0x00FFFFFF has zero alpha, so the area becomes fully transparent.
            infoArea.setBackgroundColor(0x00FFFFFF);
            infoArea.removeAllViews();
            TextView titleText = (TextView) findViewById(R.id.thetitle);
            titleText.setText("悬赏信息");
            infoButton.setBackgroundColor(SysBackgroundColor.color);
            infoButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
            listButton.setBackgroundColor(Color.TRANSPARENT);
            listButton.setTextColor(Color.BLACK);
            soldButton.setBackgroundColor(Color.TRANSPARENT);
            soldButton.setTextColor(Color.BLACK);
            LayoutInflater infoInflater = LayoutInflater.from(this);
            View infoView = infoInflater.inflate(R.layout.task_infor, null);
            infoArea.addView(infoView);

            ImageView taskAdIcon = (ImageView) infoView.findViewById(R.id.task_infor_apply_stat);

            // The saved flag is compared with the exact string "True"; any other value shows the
            // unsaved icon.
            if (task.getSaved().equals("True")) {
                taskAdIcon.setImageResource(R.drawable.v3saved);
            } else {
                taskAdIcon.setImageResource(R.drawable.v3save);
            }
            ImageView logo = (ImageView) findViewById(R.id.task_infor_cover);

            if (!task.getLogo().equals("")) {
                imageLoader = FinalBitmap.create(this);
                imageLoader.configLoadingImage(R.drawable.first_page_loading);
                imageLoader.display(logo, "http://www.app-server.example/" + task.getLogo());
                // The full logo URL is stored as the view's tag so the click listener can open the
                // large-image popup without rebuilding it.
                logo.setTag("http://www.app-server.example/" + task.getLogo());
                logo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String coverUrl = (String)v.getTag();
                        showCoverPopup(coverUrl);
                    }
                });

            } else {
                logo.setImageResource(R.drawable.defaultpng);
            }

            TextView timeLable = (TextView) infoView.findViewById(R.id.task_infor_time);
            // stat 0 shows days left, replaced in red when amount is at or below concerncount.
            // stat 1, 4 and 5 have fixed texts, and any other stat keeps the layout's default
            // label.
            if (task.getStat() == 0) {
                // getDuration rounds up to whole days and never goes below 0; an end time 1.5 days
                // ahead shows "2".
                timeLable.setText("时间还剩" + getDuration(task.getEndtime()) + "天");
                if (task.getAmount() <= task.getConcerncount() ){
                    timeLable.setText("照片数量已经满足要求");
                    timeLable.setTextColor(Color.rgb(255,0,0));
                }
            }else{
                if (task.getStat() == 1) {
                    timeLable.setText("悬赏已经结束");
                }else if (task.getStat() == 4) {
                    timeLable.setText("审核中...");
                }else if (task.getStat() == 5) {
                    timeLable.setText("悬赏已经停止");
                }
            }
            timeLable.getPaint().setFakeBoldText(false);
            WebView adWeb = (WebView) findViewById(R.id.task_infor_adweb);
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.task_infor_adweb_area);
            adWeb.setBackgroundColor(0);
            // para1 "normal" hides the ad web view and, further down, the sponsor area; any other
            // value loads the task's ad page.
            if (task.getPara1().equals("normal")){
                adWeb.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
            }else{
                String adUrl = "https://www.app-server.example/qzxs/taskad.php?t=TASK_ID";
                adUrl = adUrl.replaceAll("TASK_ID", task.getTaskid() + "");
                adWeb.loadUrl(adUrl);
            }

            // Only the task owner gets the tap that opens the ad editor on the ad area.
            if (task.getOwner() == app.getUserIndex()) {
                adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addad(v);
                    }
                });
            }

            ImageView guarantyIcon = (ImageView) findViewById(R.id.task_infor_ward);
            // The guarantee icon is revealed only for the owner when para1 equals "sponor". Its
            // click listener is attached in every case.
            if (task.getOwner() == app.getUserIndex() && task.getPara1().equals("sponor")) {
                revealView(guarantyIcon);

            }

            guarantyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addad(v);
                }
            });

            TextView pvLabel = (TextView) infoView.findViewById(R.id.task_infor_pv);
            pvLabel.setText(task.getPv() + "次浏览");
            TextView priceLabel = (TextView) infoView.findViewById(R.id.task_infor_price);

            priceLabel.setText("￥" + task.getPrice());
            priceLabel.getPaint().setFakeBoldText(false);
            TextView titleLabel = (TextView) infoView.findViewById(R.id.task_infor_title);
            titleLabel.setText(task.getSubject());
            titleLabel.getPaint().setFakeBoldText(false);
            TextView placeLabel = (TextView) infoView.findViewById(R.id.task_infor_place);
            if (task.getCity().equals("")) {
                placeLabel.setText("不限制拍照地点");

            } else {
                if (task.getStreet().equals("")) {
                    placeLabel.setText("不限制拍照地点");
                } else {
                    placeLabel.setText(task.getCity() + "  " + task.getStreet());
                }
            }
            placeLabel.getPaint().setFakeBoldText(false);
            TextView descriptionLabel = (TextView) infoView.findViewById(R.id.task_infor_description);
            descriptionLabel.setText(task.getDescription());
            descriptionLabel.getPaint().setFakeBoldText(false);
            // TextView returns a Spannable only when the text holds spans, for example when
            // autoLink is set in the layout; plain text skips this block.
            CharSequence text = descriptionLabel.getText();
            if (text instanceof Spannable){
                int end = text.length();
                Spannable sp =(Spannable)descriptionLabel.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style =new SpannableStringBuilder(text);

                // clearSpans drops every span. Only the non-"tel:" URL spans are re-added as
                // LinkClickSpan, so web links open inside the app and phone links lose their span.
                style.clearSpans();  //should clear old spans
                for(URLSpan url :urls)
                {
                    if (url.getURL().indexOf("tel:") < 0){
                    LinkClickSpan clickSpan = new LinkClickSpan( url.getURL() );
                    // The start and end are read from the old Spannable, whose characters match
                    // the copy, so each new span covers the same text as the link it replaces.
                    style.setSpan(clickSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                     }
                }
                descriptionLabel.setText(style);
            }

            TextView startLabel = (TextView) infoView.findViewById(R.id.task_infor_starttime);
            // Removes the "00:00:00" part so a midnight timestamp reads as a date.
            startLabel.setText(task.getPubtime().replaceAll("00:00:00",""));
            startLabel.getPaint().setFakeBoldText(false);
            TextView countLabel = (TextView) infoView.findViewById(R.id.task_infor_count);
            countLabel.setText(task.getAmount()+"张");
            countLabel.getPaint().setFakeBoldText(false);
            TextView publishLabel = (TextView) infoView.findViewById(R.id.task_infor_pubname);
            publishLabel.setText(Html.fromHtml("<u>" + task.getPubname() + "</u>"));
            publishLabel.setTextColor(SysBackgroundColor.color);
            LinearLayout pubLayout = (LinearLayout) infoView.findViewById(R.id.task_infor_pub_area);
            // The publisher id is stored as the tag and unboxed on click. SpaceActivity6 receives
            // it as "uid" with flag 1; the sponsor area below does the same with the sponsor id.
            pubLayout.setTag(task.getPubid());
            pubLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent infoIntent = new Intent();
                    infoIntent.setClass(TaskAudioActivity.this,
                            SpaceActivity6.class);
                    int uid = (Integer)v.getTag();
                    infoIntent.putExtra("uid", uid);
                    infoIntent.putExtra("flag", 1);
                    startActivity(infoIntent);
                }
            });

            TextView sponsorLabel = (TextView) infoView.findViewById(R.id.task_infor_sponsor);
            sponsorLabel.setText(Html.fromHtml("<u>" + task.getSponsorname() + "</u>"));
            sponsorLabel.setTextColor(SysBackgroundColor.color);
            LinearLayout sponsorLayout = (LinearLayout) infoView.findViewById(R.id.task_infor_sponsor_area);
            sponsorLayout.setTag(task.getSponsorid());
            sponsorLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent infoIntent = new Intent();
                    infoIntent.setClass(TaskAudioActivity.this,
                            SpaceActivity6.class);
                    int uid = (Integer)v.getTag();
                    infoIntent.putExtra("uid", uid);
                    infoIntent.putExtra("flag", 1);
                    startActivity(infoIntent);
                }
            });
            if (task.getPara1().equals("normal")){
                sponsorLayout.setVisibility(View.GONE);
            }

            TextView adView = (TextView) findViewById(R.id.task_infor_ad);
            adView.requestFocusFromTouch();
            // Fixed sample contact text, not taken from the task.
            adView.setText("示例防水，电话号码 000 0000 0000  地址：示例市示例区示例路1号");

            Button applyButton = (Button) infoView.findViewById(R.id.task_infor_apply_btn);
            // The task is stored on the button so the click handler reads the id from the tag
            // rather than from the field, which may be reassigned later.
            applyButton.setTag(task);
            applyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewTask rt = (NewTask)v.getTag();
                    applyForTask(v,rt.getTaskid());


                }
            });

            LinearLayout moreTaskList = (LinearLayout) findViewById(R.id.task_infor_related_task);
            LinearLayout companyInfo = (LinearLayout) findViewById(R.id.task_infor_company_infor);
            if (company == null) {
                moreTaskList.setVisibility(View.GONE);
                companyInfo.setVisibility(View.GONE);
            } else {

                // The related-task list is shown only when the company has more than one task;
                // each entry gets a price, a subject and a category label.
                if (company.task.size() <=1){
                    moreTaskList.setVisibility(View.GONE);
                }else{
                    moreTaskList.setVisibility(View.VISIBLE);
                    for (int i = 0; i < company.task.size() ; i++) {
                        View titleView = View.inflate(this, R.layout.relate_task_item, null);
                        moreTaskList.addView(titleView);

                        TextView rctPrice = (TextView) titleView.findViewById(R.id.relate_task_price);
                        rctPrice.setText( "￥" + company.task.get(i).getTaPrice());
                        TextView rctTitle = (TextView) titleView.findViewById(R.id.relate_task_subject);
                        rctTitle.setText(company.task.get(i).getTaSubject());

                        TextView rctGoal = (TextView) titleView.findViewById(R.id.relate_task_goal);
                        // Category ids 0 to 6 map to fixed labels (0 gives a blank); any other id
                        // keeps the layout's default text.
                        if (company.task.get(i).getTaCatID() == 0) {
                            rctGoal.setText(" ");
                        }
                        if (company.task.get(i).getTaCatID() == 1) {
                            rctGoal.setText("拍网页");
                        }
                        if (company.task.get(i).getTaCatID() == 2) {
                            rctGoal.setText("拍手写");
                        }
                        if (company.task.get(i).getTaCatID() == 3) {
                            rctGoal.setText("拍商品");
                        }
                        if (company.task.get(i).getTaCatID() == 4) {
                            rctGoal.setText("到店拍");
                        }
                        if (company.task.get(i).getTaCatID() == 5) {
                            rctGoal.setText("加关注");
                        }
                        if (company.task.get(i).getTaCatID() == 6) {
                            rctGoal.setText("朋友圈");
                        }

                        titleView.setTag(company.task.get(i).getTaID());
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int taskid = ((Integer) v.getTag()).intValue();
                                Intent intent = new Intent();
                                intent.setClass(TaskAudioActivity.this, TaskAudioActivity.class);
                                // The id is sent offset by 10000000, so 42 arrives as 10000042 and
                                // the new screen uses that value as its taskId.
                                intent.putExtra("taskid", taskid + 10000000);
                                startActivity(intent);
                            }
                        });
                    }
                }

                // The company block appears only when the company name is nonempty; the website,
                // phone and address are shown as returned.
                if (company.getName().equals("")){
                    companyInfo.setVisibility(View.GONE);
                }else{
                    companyInfo.setVisibility(View.VISIBLE);

                    RelativeLayout webAddr = (RelativeLayout) findViewById(R.id.task_infor_company_infor_webbtn);
                    TextView companyWeb = (TextView) infoView.findViewById(R.id.task_infor_company_infor_web);
                    companyWeb.setText("网站：" + company.getWeb());

                    RelativeLayout phoneAddr = (RelativeLayout) findViewById(R.id.task_infor_company_infor_phonebtn);

                    TextView companyPhone = (TextView) infoView.findViewById(R.id.task_infor_company_infor_phone);
                    companyPhone.setText("电话：" + company.getPhone());

                    TextView companyAddr = (TextView) infoView.findViewById(R.id.task_infor_company_infor_addr);
                    companyAddr.setText("地址：" + company.getAddr());

                }


            }

            // This local button shadows the shareButton field; it is the share button inside the
            // info layout and starts a direct share.
            Button shareButton = (Button) findViewById(R.id.task_infor_share_btn);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTask();
                }
            });


        }

    }

    /**
     * Makes the view visible before starting the buttonshow animation so the animation plays on a
     * shown view.
     */
    public void revealView(ImageView iconView){
        iconView.setVisibility(View.VISIBLE);
        Animation scan_btn_Anim = AnimationUtils.loadAnimation(this,
                R.anim.buttonshow);
        iconView.startAnimation(scan_btn_Anim);
    }

    /**
     * Draws only in mode 2, so a reply that arrives after the user has left this tab is dropped.
     * The top share button is made visible before that check, whatever the mode. List type 0 is
     * passed to TaskPhotoListManager here, and flag is forwarded as given.
     */
    public void showAppliedPics(int flag) {// 应赏照片显示,当前的界面如果已经不是PhotoList了，那么就不显示了

        shareButton.setVisibility(ImageView.VISIBLE);
        if (pageMode == 2){
            LinearLayout view;
            try {
                view = (LinearLayout) findViewById(R.id.pic_infor_list);
            } catch(NullPointerException e) {
                return;
            }
            view.removeAllViews();
            TextView titleText = (TextView) findViewById(R.id.thetitle);
            titleText.setText("应赏照片");
            listButton.setBackgroundColor(SysBackgroundColor.color);
            listButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
            infoButton.setBackgroundColor(Color.TRANSPARENT);
            infoButton.setTextColor(Color.BLACK);
            soldButton.setBackgroundColor(Color.TRANSPARENT);
            soldButton.setTextColor(Color.BLACK);
            String token = app.getCookieJson();
            TaskPhotoListManager listManager = new TaskPhotoListManager(TaskAudioActivity.this,
                    app,
                    imageSize,
                    task.getTaskid(),
                    0,
                    flag);
            view.addView(listManager.createListView(null));


        }

    }

    /**
     * The company lookup is an unsigned GET with no cookie header. A reply of "0" means no company
     * and leaves company null. Any other reply is parsed into a new Company, then message 4 is
     * sent so the info page redraws on the main thread. A failure is ignored.
     */
    public void loadCompanyInfo(int uid){

        String url = "https://www.app-server.example/qzxs/getseller.php?u=OWNER";

        url = url.replaceAll("OWNER",uid + "");

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
                if (!((String) t).equals("0")) {
                    company = new Company();
                    company.setData((String) t);
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }

        });
    }

    /**
     * Same as showAppliedPics, but it draws only in mode 3 and passes list type 2 to
     * TaskPhotoListManager.
     */
    public void showClaimedPics(int flag) {// 已领赏的照片显示


        shareButton.setVisibility(ImageView.VISIBLE);
        if (pageMode == 3){
            LinearLayout view;
            try {
                view = (LinearLayout) findViewById(R.id.pic_infor_list);
            } catch(NullPointerException e) {
                return;
            }
            view.removeAllViews();
            TextView titleText = (TextView) findViewById(R.id.thetitle);
            titleText.setText("已领赏的照片");
            listButton.setBackgroundColor(Color.TRANSPARENT);
            listButton.setTextColor(Color.BLACK);
            infoButton.setBackgroundColor(Color.TRANSPARENT);
            infoButton.setTextColor(Color.BLACK);
            soldButton.setBackgroundColor(SysBackgroundColor.color);
            soldButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
            String token = app.getCookieJson();
            TaskPhotoListManager listManager = new TaskPhotoListManager(TaskAudioActivity.this,
                    app,
                    imageSize,
                    task.getTaskid(),
                    2,
                    flag);
            view.addView(listManager.createListView(null));


        }

    }

    //游客先登录，已登录则提交领取
    public void applyForTask(View v,int taskid){
        // A local userId shadows the field. A guest gets the login dialog, whose callback is
        // empty, so the apply request is sent only on a later tap.
        int userId = app.getUserIndex();
        if(userId == 0){//游客自动弹出登陆窗口
            loginPopupHelper.showLoginDialog(v,new AccountDialogs.LoginCallback() {

                @Override
                public void onSuccess() {
                }
            });
        }else{
            submitApply(taskid);

        }
    }

    /**
     * A purely numeric reply is treated as a failure code and ignored without a message. Otherwise
     * the reply is read as JSON whose "sum" holds the total claimed so far. A JSON or cast error
     * is swallowed, and a network failure is ignored.
     */
    public void submitApply(final int taskid){
        String url = "https://www.app-server.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replaceAll("TASK_ID", taskid + "");
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        String cookieToken = app.getCookieJson();
        fh.addHeader("Cookie",cookieToken);
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (!TaskAudioActivity.isNumeric((String) t)){

                    try {
                        JSONObject mainObject = (JSONObject) new JSONTokener((String) t).nextValue();

                        String alreadySum = mainObject.getString("sum");

                        // The order matters: the cached task is marked saved before refreshTask
                        // redraws from the cache, and the sum is stored before
                        // showStatusDialog(13) reads it back through getLayoutJson.
                        app.getTaskManager().changeSaved(taskid);
                        app.setLayoutJson(alreadySum);
                        refreshTask();
                        showStatusDialog(13);//获取的金额在里面
                    } catch (JSONException e) {

                    }catch (ClassCastException e) {

                    }

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }

        });
    }

    /**
     * Reloads the task object from the task manager so a change such as the saved flag shows, then
     * redraws; it does nothing outside mode 1.
     */
    public void refreshTask(){
        if (pageMode == 1){
            task = app.getTaskManager().findTaskById(task.getTaskid());
            //取新刷新
            showTaskInfo();
        }
    }


    /**
     * Milliseconds until the end date, divided by 86400000 and rounded up. Example: 129600000 ms
     * is 1.5 days, which gives "2". An end date already passed, or one that getTime cannot parse
     * (which returns 0), gives "0".
     */
    public String getDuration(String endDate) {
        long enddatetime = getTime(endDate);
        long currentTime = System.currentTimeMillis();
        long duration = enddatetime - currentTime;// 多少毫秒
        long daycount = (long) Math.ceil(duration / 86400000.0);
        int remain = 0;
        if (daycount <= 0) {
            remain = 0;
        } else {
            remain = (int) daycount;
        }
        return remain + "";
    }

    /**
     * Parses a "yyyy-MM-dd" prefix in the default time zone; text after the date is ignored, so a
     * value with a time part counts from midnight. A parse failure returns 0.
     */
    public long getTime(String user_time) {
        long l = 0l;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d;
            d = sdf.parse(user_time);
            l = d.getTime();
        } catch (ParseException e) {
        }
        return l;
    }

    /**
     * Builds the ad-editing popup once and reuses it: a 0x90-alpha black full-screen backdrop that
     * takes focus and closes on an outside touch. OK dismisses and submits the typed text, and
     * cancel only dismisses. The picture and link options are disabled, so only a text ad can be
     * sent.
     */
    public void addad(View v){
        final FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(
                this).inflate(R.layout.pub_ad, null);

        if (adPopup == null) {
            adPopup = new PopupWindow(this);
            ColorDrawable dw = new ColorDrawable(0x90000000);
            adPopup.setBackgroundDrawable(dw);
            adPopup.setFocusable(true);
            adPopup.setTouchable(true);
            adPopup.setOutsideTouchable(true);
            adPopup.setContentView(frameLayout);
            adPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            adPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //广告文字
            TextView titleText = (TextView) frameLayout.findViewById(R.id.pub_ad_title_text);

            titleText.setText("添加广告");
            final TextView adInput = (TextView) frameLayout.findViewById(R.id.pub_ad_text_input);
            Button addOkButton = (Button) frameLayout.findViewById(R.id.pub_ad_ok_btn);
            addOkButton.setText("确定");

            addOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adPopup.dismiss();
                    String adText = adInput.getText().toString();
                    submitAd(adText);
                }
            });
            Button updateAddrButton = (Button) frameLayout.findViewById(R.id.pub_ad_cancel_btn);
            updateAddrButton.setText("取消");
            updateAddrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adPopup.dismiss();
                }
            });
            ((RadioButton) frameLayout.findViewById(R.id.pub_ad_radio_pic)).setEnabled(false);
            ((RadioButton) frameLayout.findViewById(R.id.pub_ad_radio_link)).setEnabled(false);

        }

        adPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
        adPopup.update();


    }

    /**
     * Substitutes the activity's taskId (not task.getTaskid()) and the encoded ad text, signs the
     * URL and sends a GET with the cookie header. Every reply closes the progress dialog: a JSON
     * reply shows its "message" whatever "stat" and "code" are, and an unparsable reply shows an
     * empty message dialog. A network failure shows a toast.
     */
    public void submitAd(String adText){

        progressDialog = DialogUtils.showMessageDialog(TaskAudioActivity.this,"正在处理...");
        String postUrl =  "https://www.app-server.example/qzxs/nad.php?tid=TASK_ID&adtext=ADTEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        postUrl = postUrl.replaceAll("TASK_ID",taskId + "");
        //广告文字按原样替换并编码，避免特殊字符破坏链接
        postUrl = postUrl.replace("ADTEXT", URLEncoder.encode(adText));
        postUrl = app.buildSignedUrl(postUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        String cookieToken = app.getCookieJson();
        fh.addHeader("Cookie" ,cookieToken);
        fh.get(postUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String stat="";
                String message = "";
                try {

                    JSONObject mainObject = new JSONObject((String) t);

                    if (mainObject.has("stat")) {
                        stat = mainObject.getString("stat");
                    }
                    if (mainObject.has("message")) {
                        message = mainObject.getString("message");
                    }
                    int code = 0;

                    if (mainObject.has("code")) {
                        code = mainObject.getInt("code");
                    }
                    if (stat.equals("ok")){

                        showMessageDialog(message);
                    }else{
                        if (code == 10) {
                            showMessageDialog(message);
                        }else{
                            showMessageDialog(message);
                        }
                    }

                } catch (JSONException e) {
                    showMessageDialog(message);
                }catch (ClassCastException e) {

                    showMessageDialog(message);
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(TaskAudioActivity.this, "网络不给力。", Toast.LENGTH_SHORT).show();
            }

        });
    }


    //Popup出来并显示大图
    private void showCoverPopup(String url) {

        // Built once with a transparent BitmapDrawable background, which lets a tap outside close
        // it; a tap anywhere on the layout dismisses it too. Later calls only load a new image
        // into the same window.
        if (coverPopup == null) {

            FrameLayout showCoverLayout = (FrameLayout) LayoutInflater.from(
                    this).inflate(R.layout.task_cover_show, null);

            coverPopup = new PopupWindow(this);
            BitmapDrawable dw = new BitmapDrawable();
            coverPopup.setBackgroundDrawable(dw);

            coverPopup.setFocusable(true);
            coverPopup.setOutsideTouchable(true);
            coverPopup.setContentView(showCoverLayout);

            coverPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            coverPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            showCoverLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (coverPopup != null) {
                        coverPopup.dismiss();
                    }

                }
            });

        }
        ImageView coverImage = (ImageView) coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);

        // This changes the loading image on the shared FinalBitmap, so any later loads through it
        // also use v1publogo.
        imageLoader.configLoadingImage(R.drawable.v1publogo);
        imageLoader.display(coverImage, url);

        coverPopup.showAtLocation((View) findViewById(R.id.pic_infor_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        coverPopup.update();

        // The image is resized after the popup is shown, to 2.5 times imageSize on both sides;
        // with imageSize 360 that is 900 by 900, and FIT_XY stretches the picture to that square.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)(coverImage.getLayoutParams());
        lp.height = (int)(imageSize * 2.5);
        lp.width  = (int)(imageSize * 2.5);
        coverImage.setLayoutParams(lp);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    /**
     * Replaces a description link so that a tap opens the URL in WebShowActivity instead of
     * handing it to another app.
     */
    private class LinkClickSpan extends ClickableSpan{
        private String url;
        LinkClickSpan(String url){
            this.url = url;
        }
        @Override
        public void onClick(View view) {
            Intent webIntent = new Intent();
            webIntent.setClass(TaskAudioActivity.this, WebShowActivity.class);
            webIntent.putExtra("url", url);
            startActivity(webIntent);
        }

    }
    //上传录音并根据返回结果弹出提示
    private class UploadTask extends AsyncTask<String, Void, String> {
        // The unsigned URL, kept so that a replace after reply 2001 sends the same upload again.
        private String uploadUrl;
        /**
         * Each instance runs once, as AsyncTask requires, so a replacement retry creates a new
         * UploadTask.
         */
        public UploadTask() {
        }

        /**
         * Runs off the main thread: it keeps the unsigned URL, signs it and posts the file at
         * audioPath. Network errors are printed and return "", which onPostExecute then treats as
         * a failure code.
         */
        @Override
        protected String doInBackground(String... actionUrl) {
            String resultPost = "";
            try {
                uploadUrl = actionUrl[0];
                resultPost = post(audioPath,app.buildSignedUrl(actionUrl[0]));
            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultPost;
        }

        /**
         * A non-numeric reply means success: a toast when the JSON has "thumbnail", then a finish
         * dialog (when app.selectedTab is 101) or a share-offer dialog. A numeric reply, including
         * "", selects a failure message.
         */
        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null){
                progressDialog.dismiss();
            }
            // isNumeric accepts the empty string, so a failed post lands in the failure branch
            // with the default message.
            if (!isNumeric(result)){
                try {
                    JSONObject mainObject = new JSONObject(result);

                    if (mainObject.has("thumbnail")) {
                        Toast.makeText(TaskAudioActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                } catch (ClassCastException e) {
                }


                // Tab 101 gets a plain finish dialog; any other tab gets a dialog whose share
                // action calls shareTask.
                if (app.selectedTab == 101 ){
                    DialogUtils.showFinishDialog(TaskAudioActivity.this, "照片上传成功", new DialogUtils.DialogActions() {

                        @Override
                        public void finish() {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);

                        }

                        @Override
                        public void share() {

                        }
                    });
                }else{
                    DialogUtils.showShareOkDialog(TaskAudioActivity.this, "照片上传成功,立即将此悬赏分享给好友吧！", new DialogUtils.DialogActions() {

                        @Override
                        public void finish() {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);

                        }

                        @Override
                        public void share() {
                            shareTask();

                        }
                    });
                }


            }else{
                Toast.makeText(TaskAudioActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                String errMsg = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                // 1001 means the task already has enough entries, 2010 means this device has
                // already uploaded to this task, and 2001 offers a replacement; any other number,
                // including "", keeps the default message.
                if (result.equals("1001")){
                    errMsg = "感谢您的参与，此悬赏的照片已征集完成。";
                }
                else if (result.equals("2010")) {
                    errMsg = "同一个手机，同一个任务，不能上传多张照片。";
                }else if (result.equals("2001")) {

                    DialogUtils.showHadPicDialog(TaskAudioActivity.this, "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions() {

                        @Override
                        public void finish() {
                            // "&re=1" marks the repeated upload as a replacement.
                            new UploadTask().execute(uploadUrl + "&re=1");

                        }

                        @Override
                        public void share() {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);

                        }
                    });
                    // Returning here keeps the generic failure dialog below from appearing on top
                    // of the replacement prompt.
                    return;

                }

                DialogUtils.showFinishDialog(TaskAudioActivity.this,
                        errMsg, new DialogUtils.DialogActions() {

                            @Override
                            public void finish() {

                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void share() {
                            }
                        });

            }
        }
    }


    /**
     * show() is called before setContentView so the custom layout replaces the content of the
     * dialog's created window; the single button only dismisses the dialog.
     */
    public void showMessageDialog(String message) {
        final AlertDialog dlg = new AlertDialog.Builder(TaskAudioActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_dialog);
        Button alertBtn = (Button) window.findViewById(R.id.alertbtn);
        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }
        });
        TextView alertText = (TextView) window.findViewById(R.id.alert_text);
        alertText.setText(message);
    }
    /**
     * Maps status codes 1 to 16 to fixed messages; codes 3 and 6 also dismiss the register or
     * login popup when it is set. Code 13 reads the claimed total stored by submitApply, and an
     * unknown code leaves the layout's default text.
     */
    public void showStatusDialog(int stat) {
        final AlertDialog dlg = new AlertDialog.Builder(TaskAudioActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_dialog);
        Button alertBtn = (Button) window.findViewById(R.id.alertbtn);
        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }
        });
        TextView alertText = (TextView) window.findViewById(R.id.alert_text);
        if (stat == 1) {
            alertText.setText("用户名格式不正确。");
        }
        if (stat == 2) {
            alertText.setText("两次密码输入不一致。");
        }
        if (stat == 3) {
            alertText.setText("注册成功。");
            if (registerPopup != null){
                registerPopup.dismiss();
            }
        }
        if (stat == 4) {
            alertText.setText("注册不成功。");
        }
        if (stat == 5) {
            alertText.setText("密码不能为空。");
        }
        if (stat == 6) {
            alertText.setText("登录成功。");
            if (loginDialog != null){
                loginDialog.dismiss();
            }
        }
        if (stat == 7) {
            alertText.setText("登录失败，请检查用户名和密码。");
        }
        if (stat == 8) {
            alertText.setText("请查看您的邮箱或短信。");
        }
        if (stat == 9) {
            alertText.setText("重置密码失败，请检查用户名是否正确。");
        }
        if (stat == 10) {
            alertText.setText("该帐户已经注册。");
        }
        if (stat == 11) {
            alertText.setText("成功抢到任务。");
        }
        if (stat == 12) {
            alertText.setText("网络环境故障，请稍后再试。");
        }
        if (stat == 13) {
            alertText.setText("成功抢到任务。\n领取任务的总额已达 " + app.getLayoutJson() + " 元。");
        }
        if (stat == 14) {
            alertText.setText("系统忙，请稍后再试。");
        }
        if (stat == 15) {
            alertText.setText("请勾选“已阅读并同意《用户协议》”。");
        }
        if (stat == 16) {
            alertText.setText("你有新消息。");
        }
    }

    /**
     * Matches "[0-9]*" against the whole string, so "2001" and "" both return true and any JSON
     * object returns false; a null argument throws NullPointerException.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }


    /**
     * Recycles either bitmap when it is set and nulls the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmapA != null) {
            bitmapA.recycle();
            bitmapA = null;
        }

        if (bitmapB != null) {
            bitmapB.recycle();
            bitmapB = null;
        }

    }

    // 自定义的回调函数
    public class ShareCallback implements ShareContentCustomizeCallback{

        /**
         * For the SinaWeibo, ShortMessage and TencentWeibo platform names, the share URL is
         * appended directly after the text with no separator; other platforms get their parameters
         * unchanged.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

            //判断是哪个平台
            if(SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(paramsToShare.getText()
                        + paramsToShare.getUrl());
            }

            if(platform.getName().equals("ShortMessage")){
                paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
            if(platform.getName().equals("TencentWeibo")){
                paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
        }
    }

}
