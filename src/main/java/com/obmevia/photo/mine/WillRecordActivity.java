package com.obmevia.photo.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.R;
import com.obmevia.photo.model.RecordFragment;
import com.obmevia.photo.model.RecordedFrame;
import com.obmevia.photo.model.SerializableMap;
import com.obmevia.photo.util.BitmapUtils;
import com.obmevia.photo.util.CameraHelper;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.widget.CameraView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameFilter;
import org.bytedeco.javacv.FrameRecorder;

/**
 * 录制视频
 */
@TargetApi(14)
public class WillRecordActivity extends Activity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    public final static String LOG_TAG = WillRecordActivity.class.getSimpleName();

    // 采样率
    private final int sampleRate = 44100;
    // 帧图片的宽高（可能按相机支持的预览尺寸调整）
    private int previewWidth = 320;
    /**
     * Both preview fields are written by configureCamera, which can run on a worker thread, and
     * read by the preview callback and FrameProcessor; they set the camera buffer size and the
     * filter input size, e.g. 320x240 gives a buffer of 320*240*3/2 = 115200 bytes.
     */
    private int previewHeight = 240;
    // 最终生成的视频的宽高
    private final int videoWidth = 320;
    /**
     * The output size also fixes the aspect ratio of the on-screen record area: on a display 1080
     * pixels wide, initView makes the area 1080*240/320 = 810 pixels high.
     */
    private final int videoHeight = 240;
    // 视频帧率
    private final int frameRate = 24;
    // 图片帧深度
    private final int frameDepth = 8;
    // 图片帧通道数
    private final int frameChannels = 2;

    // 相机ID
    private int cameraId = -1;
    // 相机摄像头（前置、后置）
    private int cameraFacing;
    // 进行录制了么
    private volatile boolean recording = false;

    /**
     * The wake lock is created in onCreate, acquired in onResume and released in onPause, so those
     * two calls must stay paired.
     */
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    // 是否已发出录制完成的消息
    private boolean finishRequested;
    // 帧处理的累计耗时
    private long totalProcessTime;
    // 已处理帧数
    private int processedFrameCount;
    // 队列已有的所有帧数
    private int queuedFrameCount;
    /**
     * Read from the launching intent and handed unchanged to the publish activity.
     */
    private String url;

    // 进度提示框
    private ProgressDialog processDialog;
    /**
     * processDialog is the horizontal bar for FFmpeg command progress; processingDialog is the
     * spinner shown after each segment ends and dismissed when RecordFinishTask finishes.
     */
    private ProgressDialog processingDialog;

    // 音频录制实例对象
    private AudioRecord audioRecord;
    // 相机实例对象
    private Camera camera;

    // 录制、处理、合并片段的 线程Handler
    private Handler recordHandler;
    /**
     * Both handlers are built in initView on the UI thread, so their callbacks run there.
     * recordHandler takes 0 to start a segment and 1 to end one; mHandler takes 0 to finish
     * recording, 1 to add the watermark and 2 to report an audio error.
     */
    private Handler mHandler;

    // 录制、处理音视频线程
    private AudioRecordThread audioThread;
    /**
     * Both worker threads are created only by startRecording and set back to null by stopWorkers,
     * so a null field means that thread is not running.
     */
    private FrameProcessor frameProcessor;

    // 音视频录制器
    private FFmpegFrameRecorder frameRecorder;

    // 临时视频文件，录制器输出的视频文件
    private File tmpVideoFile, outputVideoFile;
    // 最终生成视频文件地址、封面图片地址
    private String finalOutputPath, coverImagePath;

    // 视频录制区域
    private FrameLayout recordViewLayout;
    // 相机预览区域
    private CameraView cameraView;
    // 关闭按钮
    private FrameLayout closeButtonLayout;
    private ImageView closeIcon;
    // 切换摄像头按钮
    private FrameLayout switchButtonLayout;
    private ImageView switchIcon;
    // 删除按钮
    private FrameLayout deleteButtonLayout;
    private ImageView deleteIcon;
    // 提交按钮
    private FrameLayout okButtonLayout;
    private ImageView okIcon;
    // 录制按钮
    private FrameLayout recordButtonLayout;
    private ImageView recordIcon;
    // 录制总时长显示
    private TextView timeText;

    // 本次录制的片段
    private Stack<RecordFragment> fragmentStack;
    // 待处理的录制帧
    private LinkedBlockingQueue<RecordedFrame> recordedFrameQueue;
    // recordedFrameQueue处理完成之后的Frame队列
    private ConcurrentLinkedQueue<RecordedFrame> processedFrameQueue;
    // ffmpeg执行的实例对象
    FFmpeg ffmpeg;

    /**
     * 录制按钮的触摸监听：按下开始录制，松开结束录制
     */
    class RecordTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Start and stop go through recordHandler rather than direct calls, so the 15-second
            // limit in the preview callback, which also sends message 1, ends a segment through
            // the same code. Actions other than down and up, such as move, are consumed without
            // effect.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.v(LOG_TAG, "ACTION_DOWN");
                    // 开始录制片段
                    recordHandler.sendEmptyMessage(0);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.v(LOG_TAG, "ACTION_UP");
                    // 结束录制片段
                    recordHandler.sendEmptyMessage(1);
                    break;
            }
            // 消费掉 Action_Down
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qs_record);

        url = getIntent().getStringExtra("url");
        // The map extra is only kept so startPublishActivity can pass it on.
        mapExtra = (SerializableMap) getIntent().getExtras().get("map");

        // The FFmpeg binary must load before executeFfmpeg can run the watermark and cover
        // commands; if loading fails, the unsupported dialog ends the activity.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        // 首先加载FFmpeg程序函数库
        loadFfmpegBinary();

        // 初始化界面控件
        initView();

        // 临时视频文件
        tmpVideoFile = CameraHelper.getOutputMediaFile(this, "tmpVideo");

        // 开启这个的目的，是不允许屏幕息屏
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; it is held from onResume to onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    /**
     * 加载FFmpeg程序函数库
     */
    private void loadFfmpegBinary() {
        try {
            // Only failure is handled; on success nothing happens until the OK button runs a
            // command.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * 设备不支持时的提示框，确认后关闭页面
     */
    private void showUnsupportedDialog() {
        // Because the dialog cannot be cancelled, its OK button is the only way out, and that
        // finishes the activity.
        new AlertDialog.Builder(WillRecordActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("设备不支持！")
                .setMessage("您的设备不支持视频录制！")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WillRecordActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // 视频录制区
        recordViewLayout = (FrameLayout) findViewById(R.id.record_view_layout);
        // 录制界面
        cameraView = (CameraView) findViewById(R.id.record_view);
        // 关闭按钮
        closeButtonLayout = (FrameLayout) findViewById(R.id.record_close_btn);
        closeIcon = (ImageView) findViewById(R.id.record_close_iv);
        // 切换摄像头按钮
        switchButtonLayout = (FrameLayout) findViewById(R.id.record_switch_btn);
        switchIcon = (ImageView) findViewById(R.id.record_switch_iv);
        // 删除录制的视频按钮
        deleteButtonLayout = (FrameLayout) findViewById(R.id.record_delete_btn);
        deleteIcon = (ImageView) findViewById(R.id.record_delete_iv);
        // 提交按钮
        okButtonLayout = (FrameLayout) findViewById(R.id.record_ok_btn);
        okIcon = (ImageView) findViewById(R.id.record_ok_iv);
        // 录制按钮，按住录制
        recordButtonLayout = (FrameLayout) findViewById(R.id.record_record_btn);
        recordIcon = (ImageView) findViewById(R.id.record_record_iv);
        // 显示当前所有片段的录制总时长
        timeText = (TextView) findViewById(R.id.record_time);
        // Start with record enabled and delete and OK disabled, before any listener is attached.
        setButtonState(true);

        // 宽等于全屏宽，高根据视频宽高比算出
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recordViewLayout.getLayoutParams();
        // The area keeps the 4:3 output ratio: its height is the display width scaled by 240/320.
        lp.width = DisplayUtil.getDisplayWidthPixels(this);
        lp.height = (DisplayUtil.getDisplayWidthPixels(this) * videoHeight) / videoWidth;

        recordViewLayout.setLayoutParams(lp);

        // 设置画面尺寸和图片宽高比
        cameraView.setPreviewSize(previewHeight, previewWidth);
        cameraView.setAspectRatio(videoWidth, videoHeight);

        // openCamera looks for a camera with this facing; the switch button flips it between back
        // and front.
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // 如果存在前置摄像头，就显示切换摄像头按钮
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // The switch button is offered only when the device reports a front camera.
            switchButtonLayout.setVisibility(View.VISIBLE);
        } else {
            switchButtonLayout.setVisibility(View.GONE);
        }


        // 设置cameraView的事件监听
        cameraView.setSurfaceTextureListener(this);
        // 关闭 按钮事件
        closeButtonLayout.setOnClickListener(this);
        // 切换摄像头 按钮事件
        switchButtonLayout.setOnClickListener(this);
        // 删除按钮
        deleteButtonLayout.setOnClickListener(this);
        // 提交按钮
        okButtonLayout.setOnClickListener(this);
        // 录制按钮
        recordButtonLayout.setOnTouchListener(new RecordTouchListener());

        // 显示进度条
        processDialog = new ProgressDialog(this);
        // 设置进度条的形式为水平进度条
        processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        processDialog.setTitle(null);
        // 设置点击对话框外部不取消
        processDialog.setCanceledOnTouchOutside(false);

        // 显示"处理中"的提示框
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true);
        // 先隐藏
        processingDialog.dismiss();


        // 录制的Handler的实现 callback
        recordHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 0 shows the recording icon and starts a segment, which startSegment
                // ignores if one is already running. Message 1 acts only while recording, so
                // repeated end messages, such as those the preview callback sends after 15 s
                // together with the finger lift, end the segment once. The spinner shown here is
                // dismissed by RecordFinishTask. If fragmentStack holds, say, one fragment of 3200
                // ms, the sum is under 4000 and the buttons go back to record mode; at 4000 ms or
                // more, delete and OK become usable.
                switch (msg.what) {
                    case 0:
                        Log.v(LOG_TAG, "MSG_STARTRECORD");
                        recordIcon.setImageResource(R.drawable.record_recording);
                        startSegment();
                        break;
                    case 1:
                        if (recording) {
                            endSegment();
                            processingDialog.show();
                            // 录制时长不足4秒
                            if (getTotalDuration(fragmentStack) < 4000L) {
                                Toast.makeText(WillRecordActivity.this, "视频时间太短", Toast.LENGTH_SHORT).show();
                                setButtonState(true);
                            } else {
                                setButtonState(false);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // 监听线程的Handler的实现  callback
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 0 starts the AsyncTask that closes the recorder off the UI thread;
                // message 1 starts the FFmpeg chain; message 2 comes from the audio thread when
                // the microphone cannot record.
                switch (msg.what) {
                    case 0:
                        // 录制完成
                        new RecordFinishTask().execute();
                        break;
                    case 1:
                        // 添加水印
                        createWatermarkAndMerge();
                        break;
                    case 2:
                        // 录音出错
                        Toast.makeText(WillRecordActivity.this, "您的录音未开启。请开启后重试", Toast.LENGTH_LONG).show();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 重新设置各个按钮的状态
     *
     * @param isRecordable true 录制按钮可用，删除、提交按钮不可用；false 反之
     */
    private void setButtonState(boolean isRecordable) {
        // The record button and the delete and OK buttons are always set opposite to each other,
        // both in images and in enabled state.
        if (isRecordable) {
            // 录制按钮  设置为开始录制图片
            recordIcon.setImageResource(R.drawable.record_start_record);
            // 删除按钮 设置为禁用图片
            deleteIcon.setImageResource(R.drawable.record_delete_unable);
            // 提交按钮 设置为禁用图片
            okIcon.setImageResource(R.drawable.record_ok_unable);
            // 设置录制按钮可点击，删除、提交按钮不可点击
            recordButtonLayout.setEnabled(true);
            deleteButtonLayout.setEnabled(false);
            okButtonLayout.setEnabled(false);
        } else {
            // 录制按钮  设置为结束录制图片
            recordIcon.setImageResource(R.drawable.record_end_record);
            // 删除按钮 设置为可用图片
            deleteIcon.setImageResource(R.drawable.record_delete_enable);
            // 提交按钮 设置为可用图片
            okIcon.setImageResource(R.drawable.record_ok_enable);
            // 设置录制按钮不可点击，删除、提交按钮可点击
            recordButtonLayout.setEnabled(false);
            deleteButtonLayout.setEnabled(true);
            okButtonLayout.setEnabled(true);
        }
    }

    /**
     * 关闭、切换、删除、提交  这几个点击事件的实现
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        // Close finishes directly; onPause and onDestroy then stop the threads, release the camera
        // and delete the recorder files.
        switch (v.getId()) {
            case R.id.record_close_btn:
                // 直接关闭当前录制功能页
                finish();
                break;
            // Switching ends any running segment and joins both worker threads before
            // startCameraPreview reopens the camera with the new facing. The recorder is still
            // open at that point, so startCameraPreview only restarts the threads.
            case R.id.record_switch_btn:
                // 切换前置、后置摄像头
                cameraFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                // 首先停止录制
                endSegment();
                // 释放所有的线程
                stopWorkers();
                // 重新开始进行预览
                startCameraPreview();
                break;
            // Delete only puts the buttons back in record mode while not recording; nothing in
            // this branch removes a file or a fragment.
            case R.id.record_delete_btn:
                // 判断是否在录制中
                if (!recording) {
                    // 重新设置按钮，录制按钮可点击，删除、提交按钮不可点击
                    setButtonState(true);
                }
                break;
            // OK starts the watermark step on tmpVideoFile through mHandler, then puts the buttons
            // back in record mode.
            case R.id.record_ok_btn:
                // 判断是否在录制中
                if (!recording) {
                    // 发送添加水印的消息
                    mHandler.sendEmptyMessage(1);
                    // 重新设置按钮，录制按钮可点击，删除、提交按钮不可点击
                    setButtonState(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on from here until onPause releases the lock.
        wakeLock.acquire();
        startCameraPreview();
    }

    /**
     * 重新开始预览
     */
    private void startCameraPreview() {
        // 开启摄像头
        if (!openCamera()) {
            Toast.makeText(this, "您的摄像头未开启。请开启后重试", Toast.LENGTH_LONG).show();
            // finish不会立即结束当前活动
            finish();
        }

        // cameraView（TextureView）的SurfaceTexture，尚未可用时为null
        SurfaceTexture texture = cameraView.getSurfaceTexture();
        // While the TextureView has no SurfaceTexture, setup is left to onSurfaceTextureAvailable;
        // this branch covers later calls, such as after a pause, a camera switch or
        // RecordFinishTask.
        if (texture != null) {
            // 相机配置
            configureCamera(texture);

            // frameRecorder is null after releaseRecorder, so new queues, a new fragment stack and
            // a new recorder are built and started on a separate thread before the worker threads
            // start; otherwise only the threads are restarted.
            if (frameRecorder == null) {
                new Thread() {
                    public void run() {
                        // 初始化frameRecorder对象
                        initRecorder();
                        // 开启录制
                        startRecorder();
                        // 开启音频、视频的处理
                        startRecording();
                    }
                }.start();
            } else {
                // 调用录制音视频的方法
                startRecording();
            }
        }
    }


    @Override
    protected void onPause() {
        // Order matters: the segment is ended first so its end time is set and recording is false,
        // then both threads are joined, and only then is the camera stopped and released. The
        // recorder stays open until RecordFinishTask or onDestroy closes it.
        super.onPause();
        // 释放唤醒锁
        wakeLock.release();
        // 结束当前录制片段
        endSegment();
        // 释放所有的线程
        stopWorkers();
        // 停止预览
        stopPreview();
        // 摄像头释放关闭
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // Passing false deletes both the recorder output and the temporary copy, then the recorder
        // and its queues are dropped.
        super.onDestroy();
        // 录制器关闭，并删除视频文件
        stopRecorder(false);
        // 释放录制器与队列
        releaseRecorder();
    }

    /**
     * CameraView的生命周期接口的方法
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        // Runs on a new thread. initRecorder comes before configureCamera so the queues and
        // fragmentStack exist before the preview callback is registered; configureCamera returns
        // at once if no camera is open.
        new Thread() {
            public void run() {
                // 初始化frameRecorder对象
                initRecorder();

                // 相机配置
                configureCamera(surfaceTexture);

                // 开启录制
                startRecorder();

                // 开启音频、视频的处理
                startRecording();
            }
        }.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * 开启摄像头
     *
     * @return 是否开启摄像头成功
     */
    private boolean openCamera() {
        // getNumberOfCameras and getCameraInfo exist only above API 8, hence the version check.
        // The loop keeps the last camera with the wanted facing; if none matches, cameraId keeps
        // its previous value, and with -1 the default camera is opened. Any existing camera is
        // stopped and released first, and any exception reports failure.
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                int cameraCount = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int cameraNum = 0; cameraNum < cameraCount; cameraNum++) {
                    Camera.getCameraInfo(cameraNum, cameraInfo);
                    if (cameraInfo.facing == cameraFacing) {
                        cameraId = cameraNum;
                    }
                }
            }
            stopPreview();
            if (camera != null) camera.release();
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
        } catch (Exception e) {
            return ret;
        }

        // Success means only that a Camera object was obtained.
        if (camera != null) ret = true;
        return ret;
    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {
        // Nulling the field lets openCamera and configureCamera see that no camera is held.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * 相机配置，摄像头拿到的每帧数据都通过预览回调交给录制队列
     */
    private void configureCamera(SurfaceTexture texture) {
        // The camera's closest supported size to 320x240 replaces the preview fields; the view is
        // resized only when that size differs from the current one.
        if (camera == null) return;
        Camera.Parameters camPara = camera.getParameters();
        Camera.Size previewSize = CameraHelper.getOptimalSize(camPara.getSupportedPreviewSizes(), 320, 240);
        if (previewWidth != previewSize.width || previewHeight != previewSize.height) {
            Log.i("video", "previewSize.height:" + previewSize.height + "--previewSize.width:" + previewSize.width);
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;

            // Height comes before width here, in the same order as in initView. The view is
            // changed on the UI thread, as configureCamera may run on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraView.setPreviewSize(previewHeight, previewWidth);
                    // 尺寸变化后重新布局
                    cameraView.requestLayout();
                }
            });
        }
        // Focus: a few named models get continuous-picture when offered, others get
        // continuous-video, or else fixed; if none of these is offered the camera default stays.
        camPara.setPreviewSize(previewWidth, previewHeight);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            List<String> focusModes = camPara.getSupportedFocusModes();
            if (focusModes != null) {
                Log.i("video", Build.MODEL);
                if (((Build.MODEL.startsWith("GT-I950")) || (Build.MODEL.endsWith("SCH-I959")) ||
                        (Build.MODEL.endsWith("MEIZU MX3"))) &&
                        (focusModes.contains("continuous-picture"))) {
                    camPara.setFocusMode("continuous-picture");
                } else {
                    if (focusModes.contains("continuous-video")) {
                        camPara.setFocusMode("continuous-video");
                    } else if (focusModes.contains("fixed")) {
                        camPara.setFocusMode("fixed");
                    }
                }
            }
        }
        camera.setParameters(camPara);
        // The camera gets a single buffer of width*height*3/2 bytes, and the callback returns it
        // before using the data so the camera can fill it with the next frame; frames that arrive
        // while no buffer is queued are not delivered.
        camera.setDisplayOrientation(CameraHelper.getCameraDisplayOrientation(this, cameraId));
        // preview data of byte array
        byte[] cameraBuffer = new byte[previewWidth * previewHeight * 3 / 2];
        camera.addCallbackBuffer(cameraBuffer);
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // 归还缓冲区以便接收下一帧
                WillRecordActivity.this.camera.addCallbackBuffer(data);
                // Frames count only while a segment is recording and the audio thread's
                // AudioRecord is actually recording; until then the segment's start time keeps
                // moving forward, so time before audio starts is not counted.
                if (recording) {
                    if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        // 弹出最后一个片段对象
                        RecordFragment frag = fragmentStack.pop();
                        // 之前片段已录制的总时长
                        long recordedTime = getTotalDuration(fragmentStack);
                        fragmentStack.push(frag);

                        // The current fragment is popped so only the earlier ones are summed, then
                        // pushed back. Example: earlier fragments total 3000 ms and this one began
                        // 1200 ms ago, so curRecordedTime is 4200 ms and the frame timestamp is
                        // 4200000 us. The label updates once more than 1000 ms of the current
                        // fragment has passed, showing "4 s" by integer division.
                        long curRecordedTime = System.currentTimeMillis() - frag.getStartTimestamp() + recordedTime;
                        Log.v(LOG_TAG, "curRecordedTime:" + curRecordedTime);

                        // 更新显示总时长
                        if (curRecordedTime - recordedTime > 1000) {
                            // 修改时间文本 并显示
                            timeText.setText(curRecordedTime / 1000 + " s");
                        }
                        // Past 15000 ms the frame is dropped and an end message is sent; recording
                        // stays true until recordHandler handles it, so several such messages can
                        // be sent, and case 1 acts on the first only.
                        if (curRecordedTime > 15000L && recording) {
                            //超出15秒，进行当前片段录制的结束操作
                            recordHandler.sendEmptyMessage(1);
                        } else {
                            // 正在录制的当前帧的时间，ms转us
                            long timestamp = curRecordedTime * 1000;
                            // Frames that FrameProcessor has finished with are reused from
                            // processedFrameQueue; a new frame is allocated only when that pool is
                            // empty. The buffer is written from position 0, so a reused frame is
                            // fully overwritten by the new preview bytes.
                            RecordedFrame recordedFrame = processedFrameQueue.poll();

                            Frame frame;
                            if (recordedFrame != null) {
                                frame = recordedFrame.getFrame();
                                recordedFrame.setTimestamp(timestamp);
                            } else {
                                frame = new Frame(previewWidth, previewHeight, frameDepth, frameChannels);
                                recordedFrame = new RecordedFrame(timestamp, frame);
                            }
                            ((ByteBuffer) frame.image[0].position(0)).put(data);

                            try {
                                // 将帧添加到待处理的队列
                                recordedFrameQueue.put(recordedFrame);
                                queuedFrameCount++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // 音频尚未开始录制，重设最后一个视频片段的开始时间
                        fragmentStack.peek().setStartTimestamp(System.currentTimeMillis());
                    }
                }
            }

        });
        // The callback is installed before the preview texture is set and the preview started, so
        // the first frame already reaches it.
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        // Clearing the callback stops frame delivery, so no frame is queued after the preview
        // stops.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    /**
     * 开启录音、视频  的管理线程
     */
    private void startRecording() {
        // 音频处理线程
        if (audioThread == null) {
            // Each thread is started only if its field is null, so repeated calls from the surface
            // callback and from onResume do not start duplicates.
            audioThread = new AudioRecordThread();
            audioThread.start();
        }
        // 视频处理线程
        if (frameProcessor == null) {
            frameProcessor = new FrameProcessor();
            frameProcessor.start();
        }
    }

    /**
     * 开启录制片段
     */
    private void startSegment() {
        // A second start while recording is ignored. finishRequested is reset so the finish
        // message can be sent once for this new segment.
        if (!recording) {
            // 新建一个录制的片段实例
            RecordFragment fragment = new RecordFragment();
            // 设置当前录制的开始时间
            fragment.setStartTimestamp(System.currentTimeMillis());
            Log.v(LOG_TAG, "setStartTimestamp:" + fragment.getStartTimestamp());

            fragmentStack.push(fragment);
            // 开启视频、录音的录制状态
            recording = true;
            // 当前未结束
            finishRequested = false;
        }
    }

    /**
     * 结束录制
     */
    private void endSegment() {
        // Has no effect when not recording, so calls from onPause, the camera switch and
        // RecordFinishTask after a segment already ended do nothing.
        if (recording) {
            // 取出最后一个片段
            RecordFragment fragment = fragmentStack.peek();
            // 设置结束时间
            fragment.setEndTimestamp(System.currentTimeMillis());
            Log.v(LOG_TAG, "setEndTimestamp:" + fragmentStack.peek().getEndTimestamp());
            // 结束录制状态
            recording = false;

            // 判断是否已完成，同时判断 recordedFrameQueue 队列是否为空，为空则发送空消息
            synchronized (this) {
                // The same lock and flag are used by FrameProcessor, so the finish message is sent
                // at most once per segment: here if no frames are left, otherwise by
                // FrameProcessor once it empties the queue.
                if (!finishRequested && recordedFrameQueue.isEmpty()) {
                    mHandler.sendEmptyMessage(0);
                    finishRequested = true;
                }
            }
        }
    }

    /**
     * 释放所有的线程
     */
    private void stopWorkers() {
        // 关闭音频线程  置空
        if (audioThread != null) {
            // The audio thread only needs its flag cleared; join waits until its loop ends and the
            // AudioRecord is released.
            audioThread.stopProcessing();
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            audioThread = null;
        }
        // 关闭帧处理线程  置空
        if (frameProcessor != null) {
            // stopProcessing interrupts FrameProcessor while it is blocked on an empty queue; join
            // then waits for it to stop its filter and return. These joins block the calling
            // thread, which is the UI thread from onPause and onClick.
            frameProcessor.stopProcessing();
            try {
                frameProcessor.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            frameProcessor = null;
        }
    }


    /**
     * 初始化录制
     */
    private void initRecorder() {
        // Each call replaces both queues and the fragment stack, so frames and fragments from
        // before are dropped.
        recordedFrameQueue = new LinkedBlockingQueue<RecordedFrame>();
        processedFrameQueue = new ConcurrentLinkedQueue<RecordedFrame>();
        fragmentStack = new Stack<RecordFragment>();

        Log.i(LOG_TAG, "init mFrameRecorder");

        String recordTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The output file is created once, named after the current time, and reused for every
        // later recorder.
        if (outputVideoFile == null) {
            // 创建一个视频录制file文件
            outputVideoFile = CameraHelper.getOutputMediaFile(this, recordTime);
        }

        Log.i(LOG_TAG, "Output Video: " + outputVideoFile);
        // 视频录制器的初始化：输出文件，最终生成视频的宽、高，音频通道数
        frameRecorder = new FFmpegFrameRecorder(outputVideoFile, videoWidth, videoHeight, 1);

        // 设置视频封装格式
        frameRecorder.setFormat("mp4");
        // 音频的采样率
        frameRecorder.setSampleRate(sampleRate);
        // 设置视频帧率
        frameRecorder.setFrameRate(frameRate);
        // 设置视频编解码器的ID
        frameRecorder.setVideoCodec(28);
        // 设置音频编解码器的ID
        frameRecorder.setAudioCodec(86018);
        // 设置每秒的视频比特率
        frameRecorder.setVideoBitrate(400000);
        // 设置每秒音频的比特率
        frameRecorder.setAudioBitrate(96000);

        Log.i(LOG_TAG, "mFrameRecorder initialize success");
    }

    /**
     * 视频录制器 开启录制功能
     */
    private void startRecorder() {
        // A start failure is only printed; the caller goes on to start the worker threads
        // regardless.
        if (null != frameRecorder) {
            try {
                frameRecorder.start();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 视频录制器 结束录制功能，并把录制的文件复制到临时视频文件
     *
     * @param keepFiles false 时删除 outputVideoFile、tmpVideoFile 文件
     */
    private void stopRecorder(boolean keepFiles) {
        // After stop, the output is copied to tmpVideoFile, which the watermark and cover commands
        // read. RecordFinishTask passes true to keep both files; onDestroy passes false to delete
        // them.
        if (null != frameRecorder) {
            try {
                // 录制器结束
                frameRecorder.stop();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }

            // 把录制的视频文件复制到临时视频文件
            try {
                FileUtils.copyFileTo(outputVideoFile, tmpVideoFile);
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (!keepFiles) {
                outputVideoFile.delete();
                tmpVideoFile.delete();
            }
        }
    }

    /**
     * 释放重置 录制处理队列
     */
    private void releaseRecorder() {
        // Callers must join the worker threads first, as RecordFinishTask does, since those
        // threads use the queues and the recorder. The preview callback touches the queues only
        // while recording.
        recordedFrameQueue = null;
        processedFrameQueue = null;
        fragmentStack = null;


        if (null != frameRecorder) {
            try {
                frameRecorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            frameRecorder = null;
        }
    }

    /**
     * 已录制的视频总时长
     *
     * @param fragmentStack 录制的片段
     * @return 所有片段时长之和，单位毫秒
     */
    private long getTotalDuration(Stack<RecordFragment> fragmentStack) {
        // A null or empty stack gives 0.
        long sum = 0;
        if (fragmentStack != null) {
            // 遍历所有录制的片段
            for (RecordFragment f : fragmentStack) {
                sum += f.getDuration();
            }
        }
        return sum;
    }

    /**
     * 生成水印文件，并合并水印和视频文件
     */
    private void createWatermarkAndMerge() {
        // The logo PNG is written once, scaled to 40x52, and later runs reuse the file if it
        // exists. Each run gets a new final output path.
        File logoFile = CameraHelper.createWatermarkFilePath(this);
        if (logoFile != null) {
            try {
                if (!logoFile.exists()) {
                    // 从资源解码水印图片
                    Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_water_mark);
                    FileOutputStream fos = new FileOutputStream(logoFile);
                    // 缩放为40x52后以PNG格式写入文件
                    BitmapUtils.resizeBitmap(logoBitmap, 40, 52).compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        finalOutputPath = CameraHelper.createFinalPath(this);

        Log.v(LOG_TAG, "logoPath:" + logoFile.getPath());
        Log.v(LOG_TAG, "finalOutputPath:" + finalOutputPath);

        overlayWatermark(tmpVideoFile.getPath(), logoFile.getPath(), finalOutputPath);
    }

    /**
     * 用 overlay 滤镜把水印图片叠加到视频右上角
     *
     * @param inputFilepath  视频文件
     * @param logoFilepath   水印图片
     * @param outputFilepath 输出文件
     */
    private void overlayWatermark(String inputFilepath, String logoFilepath, String outputFilepath) {
        // cmd => ffmpeg -i inputVideo.mp4 -i logo.png -filter_complex overlay=main_w-overlay_w-10:10 outputFilepath
        String cmd = "-i " + inputFilepath + " -i " + logoFilepath + " -filter_complex overlay=main_w-overlay_w-10:10 " + outputFilepath;

        runFfmpegCommand(cmd);
    }


    private void runFfmpegCommand(String cmd) {
        // The command is split on single spaces, so each path must contain no space to stay one
        // argument.
        String[] cmds = cmd.split(" ");
        if (cmds.length != 0) {
            executeFfmpeg(cmds);
        } else {
            Toast.makeText(this, "command is null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从视频第1秒截取一帧作为封面图片
     *
     * @param inputFilepath   视频文件
     * @param outputImagePath 输出图片
     */
    private void extractCoverImage(String inputFilepath, String outputImagePath) {
        // Takes one frame at the 1-second mark and overwrites any existing image; the image2 token
        // is what executeFfmpeg's onSuccess uses to recognise this command.
        runFfmpegCommand("-i " + inputFilepath + " -y -f image2 -ss 1 -vframes 1 " + outputImagePath);
    }

    /**
     * 执行ffmpeg
     *
     * @param command 命令参数
     */
    private void executeFfmpeg(final String[] command) {
        // Each command gets its own handler that drives processDialog. If a command is already
        // running, the new one is dropped without notice.
        try {
            // to execute "ffmpeg -version" command you just need to pass "-version"
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(LOG_TAG, "Started command : ffmpeg " + command);
                    processDialog.setMessage("处理中...");
                    // 总时间秒
                    int totalTime = Integer.parseInt(timeText.getText().toString().replace(" s", ""));
                    processDialog.setMax(totalTime * 30);

                    processDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    Log.d(LOG_TAG, "onProgress command : ffmpeg " + command);

                    processDialog.setMessage("处理中:\n");
                    Log.v(LOG_TAG, message);
                    // frame=480 fps=30 q=33.0 size= 3306kB time=00:00:22.84 bitrate=1185.5kbits/s speed= 1.4x
                    if (message.startsWith("frame=")) {
                        // 取出已处理的帧数
                        String timePiece = message.replaceAll(" ", "").split("=")[1].replace("fps", "");
                        try {
                            int duration = Integer.parseInt(timePiece);
                            processDialog.setProgress(duration);
                        } catch (NumberFormatException e) {
                            Log.v(LOG_TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onSuccess(String message) {
                    // Success moves the chain on by looking at the arguments: an overlay argument
                    // starts the cover extraction from tmpVideoFile, and an image2 argument opens
                    // the publish screen.
                    for (String cmd : command) {
                        if (cmd.contains("overlay")) {
                            // 水印添加之后，截取封面图片
                            coverImagePath = CameraHelper.createImagePath(WillRecordActivity.this);
                            extractCoverImage(tmpVideoFile.getPath(), coverImagePath);
                        } else if (cmd.contains("image2")) {
                            // 封面截取之后，进入发布页面
                            startPublishActivity();
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.d(LOG_TAG, "FAILED with output : " + message);
                }

                @Override
                public void onFinish() {
                    Log.d(LOG_TAG, "Finished command : ffmpeg " + command);
                    // Runs after success or failure, so the dialog closes either way.
                    processDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }
    }

    /**
     * 开启视频发布页面
     */
    private void startPublishActivity() {
        // Request code 1 is what onActivityResult checks for.
        Intent intent = new Intent(this, WillRecordPublishActivity.class);
        intent.putExtra("videopath", finalOutputPath);
        intent.putExtra("coverpath", coverImagePath);
        intent.putExtra("url", url);
        Bundle mapbundle = new Bundle();
        mapbundle.putSerializable("map", mapExtra);
        intent.putExtras(mapbundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Set in onCreate and only passed on to the publish activity.
     */
    private SerializableMap mapExtra;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the publish screen is passed back to this activity's caller; any other
        // result just closes this screen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    finishWithResult();
                } else {
                    finish();
                }

                break;
            default:
                break;
        }
    }

    // 将结果传递回上一个Activity中
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }


    class RecordFinishTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Runs off the UI thread. endSegment is a no-op if the segment has already ended;
         * stopWorkers must come before stopRecorder so neither thread writes to a closed recorder,
         * and releaseRecorder clears the recorder only after its file has been copied.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // 录制完成
            endSegment();

            stopWorkers();
            // 停止录制器并保留视频文件
            stopRecorder(true);

            releaseRecorder();

            // frameRecorder is now null, so this reopens the camera and initializes a new recorder
            // on a new thread. outputVideoFile is reused and gets written again. After onPause has
            // released the camera, onResume does this instead.
            if (camera != null) startCameraPreview();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread and dismisses the spinner shown by recordHandler when the
            // segment ended.
            super.onPostExecute(aVoid);
            processingDialog.dismiss();
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Filters and records queued preview frames, skipping frames when processing slows, and hands
     * every frame it takes back to processedFrameQueue for reuse.
     */
    class FrameProcessor extends Thread {
        private boolean running;

        @Override
        public void run() {
            // Both facings use the same rule: 90 degrees adds a clockwise transpose, 270 a
            // counter-clockwise one, and any other orientation none. For a 320x240 preview this
            // builds "crop=240:180:0:70" (180 = 240*240/320, 70 = (320-180)/2) and
            // "scale=240:320", joined with commas after the transpose.
            List<String> filters = new ArrayList<String>();
            // Transpose
            String transpose = null;

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                switch (info.orientation) {
                    case 90:
                        transpose = "transpose=clock";
                        break;
                    case 270:
                        transpose = "transpose=cclock";
                        break;
                }
            } else {
                switch (info.orientation) {
                    case 90:
                        transpose = "transpose=clock";
                        break;
                    case 270:
                        transpose = "transpose=cclock";
                        break;
                }
            }
            if (transpose != null) filters.add(transpose);
            // Center crop
            int adjustedVideoHeight = previewHeight * videoHeight / videoWidth;
            filters.add(String.format("crop=%d:%d:%d:%d", previewHeight, adjustedVideoHeight, (previewHeight - previewHeight) / 2, (previewWidth - adjustedVideoHeight) / 2));
            // Size
            filters.add(String.format("scale=%d:%d", videoHeight, videoWidth));

            // Input size is the preview size; 26 is the pixel format passed to both the filter and
            // the recorder.
            FFmpegFrameFilter filter = new FFmpegFrameFilter(TextUtils.join(",", filters), previewWidth, previewHeight);
            // 相机预览数据的像素格式
            filter.setPixelFormat(26);
            filter.setFrameRate(frameRate);
            try {
                // 开始
                filter.start();
            } catch (FrameFilter.Exception e) {
                e.printStackTrace();
            }

            // 处理状态
            running = true;
            // 计算平均耗时的帧数
            int stepAverageLength = 30;
            // 调整步长的耗时偏差比例
            final double variance = 0.25;
            long[] stepAverages = new long[stepAverageLength];
            int averageIndex = 0;
            // 处理的步长
            int step = 1;
            int processCounter = 0;
            while (running) {

                // 取出最先放入队列的帧
                RecordedFrame recordedFrame;
                try {
                    // take blocks while the queue is empty; stopProcessing interrupts that wait,
                    // and this path stops the filter and ends the thread.
                    recordedFrame = recordedFrameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    try {
                        filter.stop();
                    } catch (FrameFilter.Exception e1) {
                        e1.printStackTrace();
                    }
                    return;
                }

                // 已处理的总帧数加1
                processedFrameCount++;

                // 当前按照步长计算
                processCounter = (processCounter + 1) % step;
                if ((processCounter) == 0 && frameRecorder != null) {
                    long pts = recordedFrame.getTimestamp();
                    // The recorder timestamp is only moved forward, so a frame carrying an earlier
                    // time is recorded at the current recorder time.
                    if (pts > frameRecorder.getTimestamp()) {
                        frameRecorder.setTimestamp(pts);
                    }

                    Frame filteredFrame = null;
                    // 处理图片开始时间
                    long startTimestamp = System.currentTimeMillis();
                    try {
                        filter.push(recordedFrame.getFrame());
                        // 取出旋转、裁剪、缩放后的帧
                        filteredFrame = filter.pull();
                    } catch (FrameFilter.Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // 把处理好的帧写入录制器
                        frameRecorder.record(filteredFrame, 26);
                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }

                    long frameTime = System.currentTimeMillis() - startTimestamp;
                    stepAverages[averageIndex] = frameTime;
                    totalProcessTime += frameTime;
                    Log.d(LOG_TAG, "this process time: " + frameTime);
                    long averageProcessTime = totalProcessTime / processedFrameCount;
                    Log.d(LOG_TAG, "avg process time: " + averageProcessTime);
                    // Once 30 times are stored, the step is adjusted. Example: running average 40
                    // ms and recent average 52 ms, above 40*1.25 = 50, so step rises by 1; a
                    // recent average under 40*0.75 = 30 lowers it, but never below 1.
                    if (averageIndex == stepAverageLength - 1) {
                        // 最近一组帧的平均耗时
                        long sum = 0;
                        for (long stepAverage : stepAverages) {
                            sum += stepAverage;
                        }
                        long frameTimeAverage = sum / stepAverageLength;

                        if (frameTimeAverage > averageProcessTime * (1.0 + variance)) {
                            step++;
                            Log.i(LOG_TAG, "increase step to " + step);
                        } else if (frameTimeAverage < averageProcessTime * (1.0 - variance) && step > 1) {
                            step--;
                            Log.i(LOG_TAG, "decrease step to " + step);
                        }
                    }
                    averageIndex++;
                    averageIndex = averageIndex % stepAverageLength;
                }

                Log.d(LOG_TAG, processedFrameCount + " / " + queuedFrameCount);
                processedFrameQueue.offer(recordedFrame);
                // 录制已停止且队列已处理完时，发送录制完成的消息
                synchronized (WillRecordActivity.this) {
                    if (!finishRequested && !recording && recordedFrameQueue.isEmpty()) {
                        mHandler.sendEmptyMessage(0);
                        finishRequested = true;
                    }
                }
            }
        }

        /**
         * Spins until the thread waits in take, which happens only once the queue is empty, so
         * queued frames are processed first; the interrupt then wakes take into its exit path.
         */
        public void stopProcessing() {
            // 等待线程进入等待状态后再中断
            while (getState() != State.WAITING) {
                // do nothing
            }
            running = false;
            interrupt();
        }
    }

    /**
     * Reads microphone samples and writes them to the recorder while a segment is recording. The
     * AudioRecord it creates is also what the preview callback checks before queuing frames.
     */
    class AudioRecordThread extends Thread {
        private boolean running = true;

        @Override
        public void run() {
            // 线程优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // 录制音频的最小缓存大小
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // 从麦克风录音
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            ShortBuffer audioData;
            int bufferReadResult;
            // 创建一个容纳录制音频数据的ShortBuffer
            audioData = ShortBuffer.allocate(bufferSize);

            Log.d(LOG_TAG, "mAudioRecord.startRecording()");
            try {
                // If recording cannot start, message 2 shows the microphone hint and the thread
                // ends.
                audioRecord.startRecording();
            } catch (Exception e) {
                // 发生异常发送录制错误的消息
                mHandler.sendEmptyMessage(2);
                return;
            }

            /* ffmpeg_audio encoding loop */
            while (running) {
                // 未在录制或录制器未就绪时不读取
                if (!recording || frameRecorder == null) {
                    continue;
                }
                // 读取音频数据
                bufferReadResult = audioRecord.read(audioData.array(), 0, audioData.capacity());
                // AudioRecord.ERROR_INVALID_OPERATION
                if (-3 == bufferReadResult) {
                    mHandler.sendEmptyMessage(2);
                    break;
                }
                // 设置buffer的有效长度
                audioData.limit(bufferReadResult);

                if (bufferReadResult > 0) {
                    Log.v(LOG_TAG, "bufferReadResult: " + bufferReadResult);
                    try {
                        // 把音频采样写入录制器
                        frameRecorder.recordSamples(audioData);
                    } catch (FrameRecorder.Exception e) {
                        Log.v(LOG_TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            Log.v(LOG_TAG, "AudioThread Finished, release mAudioRecord");

            // 调用AudioRecord的stop方法，并且释放掉该实例所引用的资源
            if (audioRecord != null) {
                // Nulling the shared field makes the preview callback keep moving the segment
                // start time instead of queuing frames.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.v(LOG_TAG, "mAudioRecord released");
            }
        }

        public void stopProcessing() {
            // The loop ends after its current read returns; stopWorkers joins the thread to wait
            // for the release that follows.
            running = false;
        }
    }
}
