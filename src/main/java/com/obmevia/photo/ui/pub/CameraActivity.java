/*
 * Hosts a JCameraView for taking a photo or recording a video, saving output under the app's temp
 * path. A photo is saved as a JPEG and its path is returned as the result. For a video, the first
 * frame is saved as a JPEG. If the "to" extra names an activity class, the video, screenshot and
 * caller extras are forwarded to it. Otherwise both paths are returned as the result. onResume and
 * onPause are forwarded to the camera view.
 */
package com.obmevia.photo.ui.pub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.TipsUtil;

public class CameraActivity extends BaseActivity {

    private JCameraView cameraView;
    private String taskId;
    private int from;
    private int perm;
    private int uid;
    private String nick;
    private String to;
    private boolean fromYingshang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraView = findViewById(R.id.camera);
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        // These extras are used only when forwarding a recorded video to the "to" activity.
        taskId = getIntent().getStringExtra("taskid");
        from = getIntent().getIntExtra("from", 0);
        perm = getIntent().getIntExtra("perm", 1);
        uid = getIntent().getIntExtra("uid", 0);
        nick = getIntent().getStringExtra("nick");
        to = getIntent().getStringExtra("to");
        fromYingshang = getIntent().getBooleanExtra("fromYingshang", false);
    }

    private void initView() {
        // Recorded videos are saved under the temp path plus "Qz_Camera".
        cameraView.setSaveVideoPath(FileUtils.getTempFilePath(mContext) + "Qz_Camera");
        cameraView.setMediaQuality(JCameraView.MEDIA_QUALITY_MIDDLE);
        // with a target activity only video recording is offered
        if (!TextUtils.isEmpty(to)) {
            cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        } else {
            cameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
        }
    }

    private void initEvent() {
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // Posting to the view's queue runs the toast on the UI thread.
                cameraView.post(new Runnable() {
                    @Override
                    public void run() {
                        TipsUtil.showToast(mContext, "error");
                    }
                });
            }

            @Override
            public void AudioPermissionError() {
                TipsUtil.showToast(mContext, "请打开录音权限");
            }
        });

        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // A millisecond timestamp names each capture, so repeated shots in one session get
                // separate files.
                String path = FileUtils.getTempFilePath(mContext) + System.currentTimeMillis() + ".jpg";
                BitmapUtils.saveSmallBitmap2SDCard(bitmap, path);
                Intent intent = new Intent();
                intent.putExtra("type", "pic");
                intent.putExtra("pic", path);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                String screenshot = FileUtils.getTempFilePath(mContext) + System.currentTimeMillis() + ".jpg";
                // The first frame is saved before branching, so its path is available both to the
                // forwarded activity and to the returned result.
                BitmapUtils.saveSmallBitmap2SDCard(firstFrame, screenshot);
                if (!TextUtils.isEmpty(to)) {
                    try {
                        // If the class cannot be found, an error toast is shown and the activity
                        // finishes without setting a result.
                        Intent videoIntent = new Intent(mContext, Class.forName(to));
                        videoIntent.putExtra("video_uri", url);
                        videoIntent.putExtra("video_screenshot", screenshot);
                        videoIntent.putExtra("taskid", taskId);
                        videoIntent.putExtra("from", from);
                        videoIntent.putExtra("perm", perm);
                        videoIntent.putExtra("uid", uid);
                        videoIntent.putExtra("nick", nick);
                        startActivity(videoIntent);
                        Log.e("3-20test", "camera  finish ");
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Log.e("3-20test", "camera error ");
                        TipsUtil.showToast(mContext, "error");
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("type", "video");
                    intent.putExtra("videoPath", url);
                    intent.putExtra("firstFrame", screenshot);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view's own lifecycle methods must track the activity's.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }
}
