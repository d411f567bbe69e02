/*
 * Runs a hold-to-record audio screen: pressing the button requests RECORD_AUDIO, then records MP3
 * to a timestamped file under DCIM/recordaudio and pulses a circle image. On release, an upward
 * swipe stops recording and stays here; any other release calls stopRecording, which opens the
 * activity named by the OVER_ACTIVITY_NAME extra with the file path and the forwarded extras, then
 * finishes. When the fromYingshang extra is true, a self-reposting Handler drives a seconds clock,
 * and a release before ten ticks resets the clock and stays on screen. The screen is kept on
 * throughout, and onStop stops any recording in progress.
 */
package com.obmevia.photo.ui.main2;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.pub.PreviewAudioActivity;
import com.obmevia.photo.utils.FileUtil;
import com.obmevia.photo.utils.ValueAnimatorUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.functions.Action1;

/**
 * 录制音频的时候禁止锁屏
 */

public class PubAudioRecordActivity extends BaseActivity {
    /**
     * Key under which stopRecording passes the recorded file path to the next activity.
     */
    public static final String AUDIO_URI = "audio_path";//音频地址
    /**
     * The value must be a fully qualified class name, because stopRecording resolves it with
     * Class.forName.
     */
    public static final String OVER_ACTIVITY_NAME = "over_activity_name";//录制完成后跳转的页面

    /**
     * Falls back to PreviewAudioActivity's name when the extra is missing or empty.
     */
    private String getOverActivityName;

    /**
     * Seconds shown on the clock, raised only by changeTime; reset to 0 on an upward-swipe cancel
     * or a too-short release in fromYingshang mode.
     */
    private int timeSecond = 0;
    /**
     * Each message 0 ticks the clock once and reposts itself one second later, so the clock runs
     * until removeMessages(0) is called.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            changeTime();
            timeHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });
    private boolean fromYingshang;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //禁止锁屏状态
        setContentView(R.layout.activity_pub_audio_record);

        getOverActivityName = getIntent().getStringExtra(OVER_ACTIVITY_NAME);
        if (TextUtils.isEmpty(getOverActivityName)){
            getOverActivityName = PreviewAudioActivity.class.getName();
        }

        // These extras are not used here except to be copied onto the intent in stopRecording.
        taskId = getIntent().getStringExtra("taskid");
        from = getIntent().getIntExtra("from", 0);
        perm = getIntent().getIntExtra("perm", 1);
        uid = getIntent().getIntExtra("uid", 0);
        nick = getIntent().getStringExtra("nick");
        fromYingshang = getIntent().getBooleanExtra("fromYingshang",false);

        // mkdir creates only the last folder level. The path is fixed once per activity instance,
        // so every press in this instance records to the same file.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File audioFolder = new File(dcim + "/recordaudio");
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        mFileName = audioFolder + "/" + FileUtil.getDate() + ".mp3";

        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setBgColor(getResources().getColor(R.color.topBar));
        topBar.setBgAlpha(0);
        if (fromYingshang){
            topBar.setTitleCenter("语音应赏");
        }
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                onBackPressed();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
        circleIv = (ImageView) findViewById(R.id.record_audio_circle);

        recordTip = (TextView) findViewById(R.id.record_tip);
        cancelTip = (TextView) findViewById(R.id.cancel_tip);
        timeTv = (TextView) findViewById(R.id.record_audio_time);
        recordBtn = (ImageButton) findViewById(R.id.record_audio_btn);
        yaoqiu = (TextView) findViewById(R.id.record_audo_yaoqiu);
        if (fromYingshang) yaoqiu.setText("亲,应赏要求最少录制10秒");
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are kept so the move and up cases can measure how
                        // far the finger travelled from the press point.
                        startX = event.getRawX();
                        startY = event.getRawY();
                        touching = true;

                        recordTip.setVisibility(View.GONE);
                        cancelTip.setVisibility(View.VISIBLE);
                        recordBtn.setImageResource(R.drawable.voice_icon_s);

                        // The permission result arrives asynchronously. Recording and the pulse
                        // animation start only once access is granted while the button is still
                        // held, and a refusal shows a toast only.
                        RxPermissions rxPermissions = new RxPermissions(PubAudioRecordActivity.this);
                        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    if (!touching) return;
                                    startRecording();
                                    ValueAnimatorUtil.resetDurationScale();
                                    circleAnim.start();
                                } else {
                                    Toast.makeText(PubAudioRecordActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // Positive offsets mean the finger moved left or up. For example, a start
                        // y of 800 and a last y of 650 give offsetY 150; with offsetX 20, 150 > 20
                        // and 150 > 100 selects the cancel icon.
                        float offsetX = startX - lastX;
                        float offsetY = startY - lastY;

                        if (offsetY > offsetX && offsetY > 100) {
                            recordBtn.setImageResource(R.drawable.voice_icon_c);
                        } else {
                            recordBtn.setImageResource(R.drawable.voice_icon_s);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing touching stops a permission result that arrives later from
                        // starting a recording.
                        touching = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        recordTip.setVisibility(View.VISIBLE);
                        cancelTip.setVisibility(View.GONE);

                        float offsetX2 = startX - lastX;
                        float offsetY2 = startY - lastY;

                        // 上滑取消录音
                        if (offsetY2 > offsetX2 && offsetY2 > 100) {
                            // Cancel path: recording stops but the screen stays, with no
                            // navigation.
                            if (mRecorder2 != null && mRecorder2.isRecording()) {
                                mRecorder2.stop();
                                if (fromYingshang){
                                    timeHandler.removeMessages(0);
                                    timeSecond = 0;
                                    timeTv.setText("0:00");
                                }
                            }
                        } else {
                            // Any other release stops recording and may leave the screen; see
                            // stopRecording.
                            stopRecording();
                        }
                        // The pulse repeats indefinitely, so it has to be stopped explicitly on
                        // every release.
                        circleAnim.end();
                        circleAnim.cancel();
                        recordBtn.setImageResource(R.drawable.voice_icon_n);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        recordBackground = (FrameLayout) findViewById(R.id.record_background);
        // The empty listener makes the background clickable, so it takes taps that would otherwise
        // pass through it.
        recordBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The pulse grows the circle to 1.3 times its size while fading it to transparent, every
        // 1200 ms, as one set.
        ObjectAnimator circleAnimX = ObjectAnimator.ofFloat(circleIv, "scaleX", 1f, 1.3f);
        circleAnimX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator circleAnimY = ObjectAnimator.ofFloat(circleIv, "scaleY", 1f, 1.3f);
        circleAnimY.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator circleAlpha = ObjectAnimator.ofFloat(circleIv, "alpha", 1f, 0f);
        circleAlpha.setRepeatCount(ObjectAnimator.INFINITE);
        circleAnim = new AnimatorSet();
        circleAnim.setDuration(1200);
        circleAnim.playTogether(circleAnimX, circleAnimY, circleAlpha);
    }

    /**
     * Formats the clock as m:ss after counting one second. For example, 75 gives 1:15, and 65
     * gives s = 5, so s/10 is 0 and the zero-padded branch yields 1:05.
     */
    private void changeTime() {
            timeSecond++;
            int m = timeSecond / 60;
            int s = timeSecond % 60;
            String time;
            if (s/10 > 0){
                time = m+":"+s;
            }else {
                time = m+":0"+s;
            }
            timeTv.setText(time);

    }

    private FrameLayout recordBackground;
    private ImageView circleIv;
    private TextView recordTip, cancelTip, timeTv;
    private ImageButton recordBtn;
    private TextView yaoqiu;

    /**
     * Built at the end of onCreate and started only after the permission is granted while the
     * button is held.
     */
    private AnimatorSet circleAnim;

    private float startX;
    private float startY;

    private float lastX;
    private float lastY;

    /**
     * True from press until release or cancel; checked when the asynchronous permission result
     * arrives.
     */
    private boolean touching;

    private int from;
    private String taskId;
    private int perm;
    private int uid;
    private String nick;

    /**
     * Created lazily on the first granted press and reused for later presses.
     */
    private MP3Recorder mRecorder2 = null;
    private String mFileName; //文件存放绝对路径

    //开始录音
    private void startRecording() {
        if (mRecorder2 == null) {
            mRecorder2 = new MP3Recorder(new File(mFileName));
        }
        try {
            if (fromYingshang){
                timeTv.setVisibility(View.VISIBLE);
                yaoqiu.setVisibility(View.GONE);
                // The first message is handled straight away, so the clock shows 0:01 as recording
                // starts. A release after about nine more seconds has timeSecond at 10, which
                // meets the minimum.
                timeHandler.sendEmptyMessage(0);
            }
            mRecorder2.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //停止录音
    private void stopRecording() {
        if (fromYingshang){
            timeHandler.removeMessages(0);
        }
        if (mRecorder2 != null && mRecorder2.isRecording()) {
            mRecorder2.stop();
        }
        try {
            // If the class name cannot be resolved, the exception is printed and the screen stays
            // open with recording already stopped.
            final Intent intent = new Intent(this, Class.forName(getOverActivityName));
            intent.putExtra(AUDIO_URI,mFileName);
            intent.putExtra("taskid",taskId);
            intent.putExtra("from",from);
            intent.putExtra("perm",perm);
            intent.putExtra("uid",uid);
            intent.putExtra("nick",nick);
            if (fromYingshang){
                // Under ten ticks, the recording is already stopped; the clock is reset so the
                // next press starts counting from 0:00.
                if (timeSecond >= 10){
                    startActivity(intent);
                    finish();
                }else {
                    timeSecond = 0;
                    timeTv.setText("0:00");
                    Toast.makeText(this, "亲,应赏要求最少录制10秒", Toast.LENGTH_SHORT).show();
                }
            }else {
                startActivity(intent);
                finish();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground stops recording without navigating, and the clock is halted in
        // fromYingshang mode.
        if (mRecorder2 != null && mRecorder2.isRecording()) {
            if (fromYingshang){
                timeHandler.removeMessages(0);
            }
            mRecorder2.stop();
        }
    }

    private TopBar topBar;

    private void addStatusViewWithColor(Activity activity, int color) {
        // Appends a plain view as the last child of the content frame, sized to the full width and
        // the status bar height, and filled with the given color.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        statusView.setBackgroundColor(color);
        // 添加 statusView 到布局中
        contentView.addView(statusView, layoutParams);
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height by resource name; returns 0 when the lookup
        // fails.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
