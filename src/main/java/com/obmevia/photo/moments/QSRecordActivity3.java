/*
 * Records a short video while the record button is held, then runs ffmpeg to stamp a watermark
 * image onto it and pull a cover frame, and passes both paths to a publish screen. Touch events
 * post message 0 or 1 to the handler: 0 starts RecordTask, which prepares and starts a
 * MediaRecorder on a worker thread, and 1 stops the recorder, locks the camera again and copies
 * the take into tmpVideoFile. The OK button starts a chain of ffmpeg commands: overlay, then cover
 * extraction from each success callback, then the publish screen. The camera must be unlocked
 * while the recorder owns it and locked again after, and onResume and onPause open and release it.
 */
package com.obmevia.photo.moments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.R;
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
import java.util.List;

/**
 * The activity is the texture listener, so the preview can start once the view's surface exists,
 * and the click listener for the close, switch, delete and OK buttons; the record button has its
 * own touch listener.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class QSRecordActivity3 extends Activity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    public static final String LOG_TAG = QSRecordActivity3.class.getSimpleName();
    /**
     * Horizontal progress shown for each ffmpeg command: opened in onStart, fed frame counts in
     * onProgress and dismissed in onFinish.
     */
    private ProgressDialog progressDialog;

    private FrameLayout recordViewLayout;
    private CameraView cameraView;
    private FrameLayout closeBtn;
    private ImageView closeIcon;
    private FrameLayout switchBtn;
    private ImageView switchIcon;
    private FrameLayout deleteBtn;
    private ImageView deleteIcon;
    private FrameLayout okBtn;
    private ImageView okIcon;
    private FrameLayout recordBtn;
    private ImageView recordIcon;
    private TextView timeText;

    /**
     * Output of the MediaRecorder for the current take; prepareRecorder gives it a new path for
     * each take, and stopRecording copies it into tmpVideoFile.
     */
    private File recordedFile;

    private Camera camera;
    /**
     * The wanted facing, back at start and flipped by the switch button; openCamera looks for a
     * camera id with this facing.
     */
    private int cameraFacing;
    private MediaRecorder mMediaRecorder;
    private int audioSampleRate = 44100;  //44100Hz
    /**
     * Replaced by the camera's chosen supported size in setupPreview; the view gets these two
     * values height first.
     */
    private int previewWidth = 320;       //320
    private int previewHeight = 240;      //240
    /**
     * Recorder output size, and also the viewfinder's aspect ratio: on a display 1080 px wide the
     * viewfinder is 1080*240/320 = 810 px tall.
     */
    private int videoWidth = 320;
    private int videoHeight = 240;
    private int frameRate = 24;
    /**
     * Stays -1 when no camera matches cameraFacing, and openCamera then uses Camera.open() with no
     * id; a match found once is kept by later calls.
     */
    private int cameraId = -1;
    /**
     * Written on RecordTask's worker thread and read on the main thread, hence volatile.
     */
    private volatile boolean recording = false;
    // Set by a release that comes before RecordTask has set recording; onRecordFinished then stops.
    private boolean stopRequested = false;
    /**
     * The copy of the last stopped take; the input to both the overlay command and the cover
     * extraction.
     */
    private File tmpVideoFile;
    /**
     * Set by mergeWatermark before the overlay runs, and sent to the publish screen as the
     * "videopath" extra.
     */
    private String finalVideoPath;
    /**
     * Set just before the cover is extracted; sent as the "coverpath" extra.
     */
    private String coverImagePath;

    /**
     * The wake lock is held from onResume to onPause so the screen stays on while filming.
     */
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Message 0 comes from ACTION_DOWN and message 1 from ACTION_UP on the record button. The
     * recording checks make repeated messages do nothing; a message 1 that comes before recording
     * has started is kept in stopRequested.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
         switch(msg.what){
             case 0:
                 Log.v(LOG_TAG, "MSG_STARTRECORD");
                 // Clearing stopRequested stops a release left over from an earlier take from
                 // ending this new one.
                 if (!recording) {
                     stopRequested = false;
                     recordIcon.setImageResource(R.drawable.record_recording);
                     startRecording();
                 }
                 break;
             case 1:
                 if (recording) {
                     // stopRecording returns true when a take was copied, so the buttons switch to
                     // the take-ready state; false sends them back to idle.
                     setButtonsState(!stopRecording());
                 } else {
                     stopRequested = true;
                 }
                 break;
         }
        // Returning false lets the handler's own handleMessage run too; a plain Handler's does
        // nothing.
        return false;
        }
    });

    /**
     * The library's shared instance; its binary must load before any command is executed.
     */
    FFmpeg ffmpeg;
    private ProgressDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qs_record);

        //处理ffmpeg
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        // Loads the ffmpeg binary before the screen is built; either failure path shows a dialog
        // whose only button finishes the activity.
        initFfmpeg();

        initView();

        // A single fixed path for the activity's whole life; each stopped take is copied here.
        tmpVideoFile = CameraHelper.getOutputMediaFile(this, "tmpVideo");

        //取得电源管理对象
        powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
        //取得WakeLock实例
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

    }

    private void initFfmpeg(){
        try {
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
     * Not cancelable, so the user can only leave through OK, which finishes the activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(QSRecordActivity3.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("设备不支持！")
                .setMessage("您的设备不支持视频录制！")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QSRecordActivity3.this.finish();
                    }
                })
                .create()
                .show();
    }

    private void initView() {
        recordViewLayout = (FrameLayout) findViewById(R.id.record_view_layout);
        cameraView = (CameraView) findViewById(R.id.record_view);
        closeBtn = (FrameLayout) findViewById(R.id.record_close_btn);
        closeIcon = (ImageView) findViewById(R.id.record_close_iv);
        switchBtn = (FrameLayout) findViewById(R.id.record_switch_btn);
        switchIcon = (ImageView) findViewById(R.id.record_switch_iv);
        deleteBtn = (FrameLayout) findViewById(R.id.record_delete_btn);
        deleteIcon = (ImageView) findViewById(R.id.record_delete_iv);
        okBtn = (FrameLayout) findViewById(R.id.record_ok_btn);
        okIcon = (ImageView) findViewById(R.id.record_ok_iv);
        recordBtn = (FrameLayout) findViewById(R.id.record_record_btn);
        recordIcon = (ImageView) findViewById(R.id.record_record_iv);
        timeText = (TextView) findViewById(R.id.record_time);

        // Starts in the idle state: record enabled, delete and OK disabled.
        setButtonsState(true);

        //设置取景区宽高
        ViewGroup.LayoutParams lp = recordViewLayout.getLayoutParams();
        ((FrameLayout.LayoutParams)lp).width = DisplayUtil.getDisplayWidthPixels(this);
        ((FrameLayout.LayoutParams)lp).height = DisplayUtil.getDisplayWidthPixels(this)*videoHeight/videoWidth;
        recordViewLayout.setLayoutParams(lp);

        // Arguments go height first, the same order setupPreview uses when the chosen size
        // differs.
        cameraView.setPreviewSize(previewHeight, previewWidth);
        cameraView.setAspectRatio(videoWidth, videoHeight);

        // Starts on the back camera; the switch button is shown only on devices with a front
        // camera.
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchBtn.setVisibility(View.VISIBLE);
        } else {
            switchBtn.setVisibility(View.GONE);
        }
        cameraView.setSurfaceTextureListener(this);
        closeBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // A touch listener rather than a click listener, so that both press and release reach the
        // handler.
        recordBtn.setOnTouchListener(new RecordTouchListener());

        //合并进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(null);
        progressDialog.setCanceledOnTouchOutside(false);
        // Created and dismissed at once, so this dialog is built but not left on screen.
        processDialog = ProgressDialog.show(this,  null, getString(R.string.processing), true);
        processDialog.dismiss();
    }

    /**
     * true is the idle state, where only record works; false is the take-ready state, where record
     * is off and delete and OK are on.
     */
    private void setButtonsState(boolean recordState) {

        if (recordState) {
            recordIcon.setImageResource(R.drawable.record_start_record);
            deleteIcon.setImageResource(R.drawable.record_delete_unable);
            okIcon.setImageResource(R.drawable.record_ok_unable);
            recordBtn.setEnabled(true);
            deleteBtn.setEnabled(false);
            okBtn.setEnabled(false);
        } else {
            recordIcon.setImageResource(R.drawable.record_end_record);
            deleteIcon.setImageResource(R.drawable.record_delete_enable);
            okIcon.setImageResource(R.drawable.record_ok_enable);
            recordBtn.setEnabled(false);
            deleteBtn.setEnabled(true);
            okBtn.setEnabled(true);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_close_btn:
                finish();
                break;
            case R.id.record_switch_btn:
                // Flips the wanted facing and reopens the camera with it, as onResume does; not
                // while recording, when the recorder holds the camera.
                if (!recording) {
                    cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ?
                            Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                    startPreview();
                }
                break;
            // Only resets the buttons; the take stays in tmpVideoFile until the next stop copies
            // over it.
            case R.id.record_delete_btn:
                if (!recording) {
                    setButtonsState(true);
                }
                break;
            case R.id.record_ok_btn:
                if (!recording) {
                    //下一步的时候加水印转码合成和获取封面并发布
                    mergeWatermark();
                    setButtonsState(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the camera here means it is reopened each time the screen comes back, after
        // onPause has released it.
        wakeLock.acquire();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        // A take in progress is ended as a release of the record button ends it, so the recorder
        // is stopped and released before the camera under it. The preview is stopped before the
        // camera is released.
        if (recording) {
            setButtonsState(!stopRecording());
        }
        stopPreview();
        releaseCamera();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void startPreview() {
        if (!openCamera()) {
            Toast.makeText(this, "您的摄像头未开启。请开启后重试", Toast.LENGTH_LONG).show();
            finish();
        }
        // Before the view's surface exists this is null, and the preview is then started by
        // onSurfaceTextureAvailable.
        SurfaceTexture surfaceTexture = cameraView.getSurfaceTexture();
        Log.i(LOG_TAG +"s", "surfaceTexture");
        if (surfaceTexture != null) {
            Log.i(LOG_TAG +"s", "surfaceTexture = null");
            setupPreview(surfaceTexture);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns false when opening throws or yields no camera. When several cameras share the
     * facing, the loop keeps the last one's id.
     */
    private boolean openCamera() {
        boolean canUse = true;
        try {
            // Camera.getNumberOfCameras and getCameraInfo exist only above API 8, so older devices
            // skip the search and open the default camera.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraFacing) {
                        cameraId = i;
                    }
                }
            }
            // The old camera is stopped and released first, because a camera held by this process
            // cannot be opened a second time.
            stopPreview();
            if (camera != null) {
                camera.release();
            }
            if (cameraId >= 0) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
        } catch (Exception e) {
            canUse = false;
        }
        if (camera == null) {
            canUse = false;
        }
        return canUse;
    }

    /**
     * Does nothing but log when no camera is open. Otherwise it picks a preview size, a focus mode
     * and the display orientation, then binds the surface and starts the preview.
     */
    private void setupPreview(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            Log.i(LOG_TAG +"s", "mCamera = null");
        } else {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = CameraHelper.getOptimalSize(parameters.getSupportedPreviewSizes(), 320, 240);
            // When the chosen size differs from the fields, both the fields and the view are
            // updated, so the view lays out again with the camera's real size.
            if (previewWidth != size.width || previewHeight != size.height) {
                Log.i("video", "previewSize.height:" + size.height + "--previewSize.width:" + size.width);
                previewWidth = size.width;
                previewHeight = size.height;

                cameraView.setPreviewSize(previewHeight, previewWidth);
                cameraView.requestLayout();
            }

            parameters.setPreviewSize(previewWidth, previewHeight);

            //camera focus auto
           if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null) {
                    Log.i("video",Build.MODEL);
                    // A few listed device models get continuous-picture focus; others prefer
                    // continuous-video, then fixed. When none of these is offered, the camera's
                    // default mode stays.
                    if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }  else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                }
                }
            }


            camera.setParameters(parameters);

            //手机预览屏幕方向调整
            camera.setDisplayOrientation(CameraHelper.getCameraDisplayOrientation(this, cameraId));

            Log.i(LOG_TAG +"s", "" + camera);
            try {
                Log.i(LOG_TAG +"s", "setPreviewTexture");
                // A failure to bind the texture is only logged, and startPreview is still called.
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                Log.i(LOG_TAG +"s", "IOException" + e.getMessage());
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            // Also clears any buffered preview callback, so no frames are delivered after the
            // preview stops.
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    private void startRecording() {
        // The three nulls are never read; recordInBackground ignores its arguments.
        new RecordTask().execute(new Void[]{null, null, null});
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as when
     * release follows press almost at once; the partial file is then deleted. The flag is cleared
     * and the recorder released before the camera is locked for the preview's own use.
     */
    private boolean stopRecording() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.d(LOG_TAG, "RuntimeException: stop() is called immediately after start()");
            recordedFile.delete();
        }
        recording = false;
        releaseRecorder();
        camera.lock();
        try {
            // tmpVideoFile is the input to the ffmpeg steps. A copy failure, as when the partial
            // file was deleted, returns false: there is no take, and the caller goes back to the idle
            // state.
            FileUtils.copyFileTo(recordedFile, tmpVideoFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Unlocks the camera and hands it to a new recorder. Sources come before the output format and
     * the format before size and encoders, the order MediaRecorder requires. Returns false, with
     * the recorder released, when no output file is made or prepare fails.
     */
    private boolean prepareRecorder() {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();
        boolean prepare = false;
        camera.unlock();
        mMediaRecorder.setCamera(camera);

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoFrameRate(frameRate);
        mMediaRecorder.setVideoSize(videoWidth, videoHeight);
        // 5 * 1024 * 1024 = 5,242,880 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //手机视频编码旋转90度
        mMediaRecorder.setOrientationHint(90);

        recordedFile = CameraHelper.getOutputMediaFile(MediaRecorder.OutputFormat.MPEG_4);

        if (recordedFile != null) {
            Log.i("prepareVideoRecorder", recordedFile.getPath());
            mMediaRecorder.setOutputFile(recordedFile.getPath());
            // Step 6: Set maxDurationMs
            mMediaRecorder.setMaxDuration(15000);
            // Reaching the 15 000 ms limit is reported here, and only logged.
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.i(LOG_TAG + "s", "what:" + what + "-extra:" + extra);
                }
            });
            // Step 7: Prepare configured MediaRecorder
            try {
                mMediaRecorder.prepare();
                prepare = true;
            } catch (IllegalStateException e) {
                Log.d(LOG_TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            } catch (IOException e) {
                Log.d(LOG_TAG, "IOException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            }
        }
        return prepare;
    }

    /**
     * Locks the camera back for this process, but only when a recorder existed, so a second call
     * does nothing.
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Starts the preview on the new surface when the camera opened before the surface was ready.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int i, int i2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupPreview(surfaceTexture);
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the view release the SurfaceTexture itself once it is destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs its result on the main thread.
     */
    class RecordTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] args) {
            return recordInBackground((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onRecordFinished((Boolean) obj);
        }
        protected Boolean recordInBackground(Void... args) {
            boolean result = false;
            if (prepareRecorder()) {
                mMediaRecorder.start();
                recording = true;
                result = true;
            } else {
                releaseRecorder();
            }
            return result;
        }

        /**
         * false means the recorder could not start, and the activity finishes. On true, a release
         * that came early is replayed as message 1 so the take stops now.
         */
        protected void onRecordFinished(Boolean recording) {
            if (!recording) {
                finish();
            } else if (stopRequested) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    class RecordTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Log.v(LOG_TAG, "ACTION_DOWN");
                    handler.sendEmptyMessage(0);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.v(LOG_TAG, "ACTION_UP");
                    handler.sendEmptyMessage(1);
                    break;
            }
            // Returning true for ACTION_DOWN is needed to receive the ACTION_UP that follows.
            return true;
        }


    }

    /**
     * The watermark PNG is written only when its file does not yet exist, so later calls reuse it.
     * The source drawable is scaled by BitmapUtils.resizeBitmap with 40 and 52; PNG ignores the
     * quality value of 100.
     */
    private void mergeWatermark(){
        Bitmap bitmap = null;
        File file = CameraHelper.createWatermarkFilePath(this);
        try {
            if (file != null && !file.exists()) {
                // 加载原图
                bitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.record_water_mark);
                FileOutputStream out = new FileOutputStream(file);
                bitmap = BitmapUtils.resizeBitmap(bitmap, 40, 52);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

        //获取最后时间戳格式路径
        finalVideoPath = CameraHelper.createFinalPath(this);
        //水印路径
        String logoPath = file.getPath();
        Log.v(LOG_TAG, "logoPath:"+logoPath);
        Log.v(LOG_TAG, "finalOutputPath:"+ finalVideoPath);

        overlayVideo(tmpVideoFile.getPath(), logoPath, finalVideoPath);
    }

    private void overlayVideo(String finalVideo, String logo, String finalOutputVideo) {
        // The overlay sits 10 px from the right and top edges: with a 320 px wide video and a 40
        // px wide logo, x = 320 - 40 - 10 = 270 and y = 10.
        String cmd = "-i " + finalVideo + " -i " + logo + " -filter_complex overlay=main_w-overlay_w-10:10 " + finalOutputVideo;
        runFfmpegCommand(cmd);
    }

    private void runFfmpegCommand(String cmd) {
        // Arguments come from splitting on single spaces, so each path must be free of spaces to
        // stay one argument.
        String[] command = cmd.split(" ");
        if(command.length != 0) {
            runFfmpeg(command);
        }else{
            Toast.makeText(this, "command is null", Toast.LENGTH_LONG).show();
        }
    }

    private void extractCover(String videoName, String imageName){
        // -y overwrites an existing image, -ss 1 seeks to the first second and -vframes 1 writes a
        // single frame in image2 format.
        String cmd = "-i " + videoName + " -y -f image2 -ss 1 -vframes 1 " + imageName;
        runFfmpegCommand(cmd);
    }

    private void runFfmpeg(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // The chain is driven by the arguments: an argument holding "overlay" starts
                    // the cover extraction, and one holding "image2" opens the publish screen.
                    for(String s : command){
                        if(s.contains("overlay")){
                            //创建封面以videoname
                            coverImagePath = CameraHelper.createImagePath(QSRecordActivity3.this);
                            //生成封面
                            extractCover(tmpVideoFile.getPath(), coverImagePath);
                        }else if(s.contains("image2")){
                            //视频处理完成
                            openPublishActivity();
                        }
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.d(LOG_TAG, "onProgress command : ffmpeg " + command);
                    progressDialog.setMessage("处理中:\n");
                    Log.v(LOG_TAG, message);
                    // For "frame=  120 fps= 30", removing spaces gives "frame=120fps=30";
                    // splitting on "=" gives "120fps" at index 1, and removing "fps" leaves 120.
                    if (message.startsWith("frame=")) {
                        String[] progressValues = message.replaceAll(" ", "").split("=");
                        String progressString = progressValues[1].replace("fps", "");
                        try {
                            int progress = Integer.parseInt(progressString);
                            progressDialog.setProgress(progress);
                        } catch (NumberFormatException e) {
                            Log.v(LOG_TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.d(LOG_TAG, "FAILED with output : " + message);
                    // A failed command stops the chain, because the next step starts only from
                    // onSuccess.
                    Toast.makeText(QSRecordActivity3.this, "视频处理失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d(LOG_TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage("处理中...");
                    // When timeText holds "<n> s", the maximum assumes 30 frames per second: 12 s
                    // gives 360. This screen never sets timeText, so its empty text keeps the
                    // dialog's default maximum instead of throwing here.
                    try {
                        int length = Integer.parseInt(timeText.getText().toString().replace(" s", ""));
                        progressDialog.setMax(length * 30);
                    } catch (NumberFormatException e) {
                        Log.v(LOG_TAG, e.getMessage());
                    }
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(LOG_TAG, "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // a command is already running; this one does not run, and the user is told so
            Toast.makeText(this, "视频处理失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void openPublishActivity(){
        Intent intent = new Intent(this, QSRecordPublishActivity.class);
        intent.putExtra("videopath", finalVideoPath);
        intent.putExtra("coverpath", coverImagePath);
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // An OK result from the publish screen is passed back to this screen's caller; any
                // other result finishes with no result set, which a caller sees as
                // RESULT_CANCELED.
                if(resultCode == this.RESULT_OK){
                    finishWithResult();
                    break;
                }
                finish();
                break;
        }
    }

    private void finishWithResult(){
        setResult(this.RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // Adds nothing to the platform's finish.
        super.finish();
    }
}
