/*
 * Sets up a video recording screen as a support-library fragment. onCreate gets the FFmpeg
 * instance and loads its binary, picks a temporary output file and creates a full wake lock.
 * onCreateView inflates the layout, and bindViews wires the views, sizes the preview box and
 * attaches listeners. Buttons switch between two states through setButtonsForState. Presses and
 * releases on the record button become messages 0 and 1 on touchHandler, which changes the icon
 * or, while recording is set, shows the processing dialog and resets the buttons.
 */
package com.obmevia.photo.videorecoder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.CameraHelper;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.CameraView;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class QSRecordFragment extends Fragment implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private PhotoApplication application;
    /**
     * Holds the host activity; it is later cast to Activity to call finish(), so it must be an
     * Activity.
     */
    private Context mContext;

    /**
     * Output location from CameraHelper under the "tmpVideo" tag, resolved once per fragment
     * creation.
     */
    private File tmpVideoFile;

    private FrameLayout recordViewLayout;
    private CameraView recordView;
    private Camera camera;

    private FrameLayout closeButton;
    private ImageView closeIcon;
    private FrameLayout switchButton;
    private ImageView switchIcon;
    private FrameLayout deleteButton;
    private ImageView deleteIcon;
    private FrameLayout okButton;
    private ImageView okIcon;
    private FrameLayout recordButton;
    private ImageView recordIcon;
    private TextView timeText;
    private ProgressDialog horizontalProgressDialog;
    private ProgressDialog processingDialog;

    private int audioSampleRate = 44100;
    /**
     * The preview size goes to CameraView as (240, 320), while the aspect ratio uses videoWidth by
     * videoHeight, 320 by 240.
     */
    private int previewHeight = 320;
    private int previewWidth = 240;
    private int videoWidth = 320;
    private int videoHeight = 240;
    private int frameRate = 24;
    private int audioBitRate = 8;
    private int audioChannels = 2;
    private int defaultCameraId = -1;
    /**
     * Starts at 0 in bindViews; the switch button flips it between 0 and 1.
     */
    private int currentCameraId;

    /**
     * Gates the delete and ok resets in onClick and the release branch in touchHandler; it starts
     * false.
     */
    private boolean recording = false;

    PowerManager powerManager = null;
    /**
     * Created in onCreate as a FULL_WAKE_LOCK with the tag "My Lock".
     */
    PowerManager.WakeLock wakeLock = null;


    FFmpeg ffmpegLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.application = PhotoApplication.getInstance();
        mContext = getActivity();

        // Passing the application context ties the FFmpeg singleton to the application rather than
        // to this activity.
        ffmpegLoader = FFmpeg.getInstance(mContext.getApplicationContext());
        // Must follow the assignment above, because initFfmpeg calls loadBinary on ffmpegLoader.
        initFfmpeg();

        tmpVideoFile = CameraHelper.getOutputMediaFile(mContext, "tmpVideo");

        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Depends on the powerManager assignment on the previous line.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        if (getArguments() != null) {
        }
    }

    /**
     * Both failure paths, the onFailure callback and a thrown FFmpegNotSupportedException, lead to the same dialog.
     */
    private void initFfmpeg() {

        try {
            ffmpegLoader.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    // Runs when loading the binary fails and shows the same blocking dialog as the
                    // exception path.
                    showUnsupportedDialog();
                }

            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so its OK button, which finishes the host
     * activity, is the only way out.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("设备不支持！")
                .setMessage("您的设备不支持视频录制！")
                .setCancelable(false)
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) mContext).finish();
                            }
                        }).create().show();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_qs_record, container, false);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {

        recordViewLayout = (FrameLayout) rootView.findViewById(R.id.record_view_layout);
        recordView = (CameraView) rootView.findViewById(R.id.record_view);
        closeButton = (FrameLayout) rootView.findViewById(R.id.record_close_btn);
        closeIcon = (ImageView) rootView.findViewById(R.id.record_close_iv);
        switchButton = (FrameLayout) rootView.findViewById(R.id.record_switch_btn);
        switchIcon = (ImageView) rootView.findViewById(R.id.record_switch_iv);
        deleteButton = (FrameLayout) rootView.findViewById(R.id.record_delete_btn);
        deleteIcon = (ImageView) rootView.findViewById(R.id.record_delete_iv);
        okButton = (FrameLayout) rootView.findViewById(R.id.record_ok_btn);
        okIcon = (ImageView) rootView.findViewById(R.id.record_ok_iv);
        recordButton = (FrameLayout) rootView.findViewById(R.id.record_record_btn);
        recordIcon = (ImageView) rootView.findViewById(R.id.record_record_iv);
        timeText = (TextView) rootView.findViewById(R.id.record_time);

        // Initial state: record is enabled, and delete and ok are disabled with their "unable"
        // icons.
        setButtonsForState(true);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recordViewLayout.getLayoutParams();
        int screenWidth = DisplayUtil.getDisplayWidthPixels(mContext);
        layoutParams.width = screenWidth;
        // Keeps the box at 4:3 landscape across the full screen width; multiplying before dividing
        // keeps precision, e.g. 1080 px wide gives 1080 * 240 / 320 = 810 px high.
        layoutParams.height = DisplayUtil.getDisplayWidthPixels(mContext) * 240 / 320;
        recordViewLayout.setLayoutParams(layoutParams);

        recordView.setPreviewSize(previewWidth, previewHeight);
        recordView.setAspectRatio(videoWidth, videoHeight);

        currentCameraId = 0;
        // The switch button is shown only when the device reports a front camera; otherwise GONE
        // also removes its layout space.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.GONE);
        }

        recordView.setSurfaceTextureListener(this);

        closeButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // A touch listener, not a click listener, so that press and release reach touchHandler as
        // separate events.
        recordButton.setOnTouchListener(new RecordTouchListener());

        horizontalProgressDialog = new ProgressDialog(mContext);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setTitle(null);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);

        // Showing and then dismissing at once builds the indeterminate dialog with its message, so
        // that later calls to processingDialog.show() can display it again.
        processingDialog = ProgressDialog.show(mContext, null, getString(R.string.processing), true);
        processingDialog.dismiss();

    }

    /**
     * true means ready to record (record on, delete and ok off); false means a clip is held
     * (record off, delete and ok on). Each state sets both the icons and the enabled flags.
     */
    private void setButtonsForState(boolean beginState) {
        if (beginState) {
            recordIcon.setImageResource(R.drawable.record_start_record);
            deleteIcon.setImageResource(R.drawable.record_delete_unable);
            okIcon.setImageResource(R.drawable.record_ok_unable);

            recordButton.setEnabled(true);
            deleteButton.setEnabled(false);
            okButton.setEnabled(false);
        } else {
            recordIcon.setImageResource(R.drawable.record_end_record);
            deleteIcon.setImageResource(R.drawable.record_delete_enable);
            okIcon.setImageResource(R.drawable.record_ok_enable);

            recordButton.setEnabled(false);
            deleteButton.setEnabled(true);
            okButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_close_btn:

                ((Activity) mContext).finish();
                break;
            case R.id.record_switch_btn:
                // Alternates 0 → 1 → 0; only the id changes here.
                currentCameraId = (currentCameraId + 1) % 2;

                break;

            case R.id.record_delete_btn:
                // Resets the buttons only when no recording is active; ok does the same below.
                if (!recording) {
                    setButtonsForState(true);
                }
                break;
            case R.id.record_ok_btn:
                if (!recording) {
                    setButtonsForState(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built without a Looper, so it binds to the thread that creates the fragment; returning false
     * lets Handler.handleMessage run as well.
     */
    private Handler touchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Message 0 comes from ACTION_DOWN and only swaps the record icon.
                    recordIcon.setImageResource(R.drawable.record_recording);
                    break;
                case 1:
                    // Message 1 comes from ACTION_UP; when recording is set, it shows the
                    // processing dialog, shows a "video too short" toast and returns the buttons
                    // to the start state.
                    if (recording) {
                        processingDialog.show();
                        Toast.makeText(mContext, "视频时间太短", Toast.LENGTH_SHORT).show();
                        setButtonsForState(true);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    class RecordTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchHandler.sendEmptyMessage(0);
                    break;
                case MotionEvent.ACTION_UP:
                    // After sending message 1, control falls into default, which only breaks.
                    touchHandler.sendEmptyMessage(1);
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, so the view keeps receiving the later MOVE and
            // UP events of the same gesture.
            return true;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Skipped when no camera has been assigned, which avoids a null dereference.
        if (camera != null) {
            camera.lock();
        }

        super.onPause();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself, so whoever
        // holds it must call release().
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
