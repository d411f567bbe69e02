/*
 * Records an MP3 while the record button is held down. When the button is released, it passes the
 * file path and task id to a follow-up activity. That activity's class name comes from the intent
 * and defaults to PreviewAudioActivity. The recorder is created on the first press and stopped on
 * release. If the activity stops while a recording is still running, the recording is stopped
 * there too. Tapping the background closes the screen without recording.
 */
package com.obmevia.photo.ui.pub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.czt.mp3recorder.MP3Recorder;
import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.FileUtil;

import java.io.File;

public class AudioRecordActivity extends BaseActivity {

    /**
     * Fully qualified name of the activity opened after recording; stopRecording resolves it with
     * Class.forName, so it must name a class in this app.
     */
    private String getOverActivityName;
    private String mFileName;
    private ImageButton recordBtn;
    private MP3Recorder mRecorder2 = null;
    private FrameLayout recordBackground;
    private String taskId;

    public final static String AUDIO_URI = "audio_path";
    public final static String OVER_ACTIVITY_NAME = "over_activity_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_record);
        getOverActivityName = getIntent().getStringExtra(OVER_ACTIVITY_NAME);
        if (TextUtils.isEmpty(getOverActivityName)) {
            getOverActivityName = PreviewAudioActivity.class.getName();
        }
        taskId = getIntent().getStringExtra("taskid");

        // The file goes under DCIM/recordaudio and is named by FileUtil.getDate(). The name is
        // fixed once in onCreate, so every press in this instance targets the same path. mkdir
        // creates only the last folder level.
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File reordFolder = new File(dcimDir + "/recordaudio");
        if (!reordFolder.exists()) {
            reordFolder.mkdir();
        }
        mFileName = reordFolder + "/" + FileUtil.getDate() + ".mp3";
        recordBtn = findViewById(R.id.record_audio_btn);
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_UP act; other actions such as ACTION_CANCEL are
                // ignored. Returning false leaves the event to the button's own touch handling as
                // well.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordBtn.setImageResource(R.drawable.voice_icon_s);
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        recordBtn.setImageResource(R.drawable.voice_icon_n);
                        stopRecording();
                        break;
                }
                return false;
            }
        });
        recordBackground = findViewById(R.id.record_background);
        recordBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startRecording() {
        // Created lazily on the first press and then reused, so stopRecording relies on a
        // preceding ACTION_DOWN having set it.
        if (mRecorder2 == null) {
            mRecorder2 = new MP3Recorder(new File(mFileName));
        }
        try {
            mRecorder2.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        mRecorder2.stop();
        //去编辑音频
        try {
            // If the class name cannot be found, the exception is only printed and this activity
            // stays open, with the recording already stopped.
            Intent intent = new Intent(this, Class.forName(getOverActivityName));
            intent.putExtra(AUDIO_URI, mFileName);
            intent.putExtra("taskid", taskId);
            startActivity(intent);
            finish();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The recorder is null if the button was never pressed, and isRecording avoids stopping it
        // a second time after a release.
        if (mRecorder2 != null && mRecorder2.isRecording()) {
            mRecorder2.stop();
        }
    }

}
