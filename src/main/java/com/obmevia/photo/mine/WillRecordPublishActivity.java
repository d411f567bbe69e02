/*
 * Previews a recorded video and uploads it to the URL from the intent, together with the cover
 * image and the form fields in the intent's SerializableMap. It reads videopath, coverpath, url
 * and map from its intent and starts playback. The user can pick topics through
 * TopicSelectActivity, and they are shown as tags. Publishing runs PhotoUploadUtils, which reports
 * to the handler. The uploading flag blocks a second upload until that reply arrives, and a JSON
 * reply with stat ok closes the screen with RESULT_OK.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SerializableMap;
import com.obmevia.photo.moments.TopicSelectActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WillRecordPublishActivity extends Activity {

    private Context mContext;
    private PhotoApplication app;
    private SerializableMap dataMap;
    private LinearLayout returnButton;
    private VideoView videoView;
    private EditText titleEdit;
    private EditText contentEdit;
    private FlowLayout topicLayout;
    private TextView topicButton;
    private TextView publishButton;
    private ProgressDialog progressDialog;

    private String url;
    private List<Topic> topics;
    private String videoPath;
    private String coverPath;
    /**
     * Playback position in milliseconds, saved on pause. It is still 0 on the first resume, so
     * that resume seeks to the start.
     */
    private int playbackPosition;
    /**
     * True from the start of uploadRecord until the handler receives any upload message, which
     * keeps publish from starting twice.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_willrecord_publish);
        readIntentData();
        initView();
    }

    private void readIntentData() {
        app = PhotoApplication.getInstance();
        mContext = this;
        videoPath = getIntent().getStringExtra("videopath");
        coverPath = getIntent().getStringExtra("coverpath");
        if (videoPath == null || coverPath == null)
            finish();
        url = getIntent().getStringExtra("url");
        // The intent must carry a SerializableMap under map; its contents become the upload form,
        // with file and cover added at upload time.
        dataMap = (SerializableMap) getIntent().getExtras().get("map");
        topics = new ArrayList<>();
    }

    private void initView() {
        returnButton = (LinearLayout) findViewById(R.id.qs_record_publish_return_btn);
        videoView = (VideoView) findViewById(R.id.qs_record_publish_video_playback);
        titleEdit = (EditText) findViewById(R.id.qs_record_publish_task_title);
        contentEdit = (EditText) findViewById(R.id.qs_record_publish_task_content);
        topicLayout = (FlowLayout) findViewById(R.id.qs_record_publish_topic_layout);
        topicButton = (TextView) findViewById(R.id.qs_record_publish_topic_btn);
        publishButton = (TextView) findViewById(R.id.qs_record_publish_task_publish);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        // Sets a 480:640 portrait aspect from the width declared in the layout: a 480-pixel width
        // gives 640, and a 360-pixel width gives 480.
        params.height = params.width * 640 / 480;
        videoView.setLayoutParams(params);
        videoView.setVideoPath(videoPath);
        videoView.setKeepScreenOn(true);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        // Playback starts here and again in onResume, which runs after onCreate.
        videoView.start();
        topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
        topicLayout.setVerticalSpacing(DisplayUtil.dip2px(this, 5));

        topicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopicSelect();
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an upload is in flight.
                if (!uploading)
                    uploadRecord();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog does not stop the upload; uploading stays true until the handler
        // runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void openTopicSelect() {
        Intent intent = new Intent(this, TopicSelectActivity.class);
        // Passes the current selection to the picker; request code 4 is matched in
        // onActivityResult.
        intent.putParcelableArrayListExtra("types", (ArrayList) topics);
        startActivityForResult(intent, 4);
    }

    private void uploadRecord() {
        uploading = true;
        progressDialog.setMessage("正在上传...");
        progressDialog.show();

        // Puts the local paths into the shared map on every attempt, so a repeated publish
        // overwrites the same two keys rather than adding more.
        dataMap.getMap().put("file", videoPath);
        dataMap.getMap().put("cover", coverPath);
        // PhotoUploadUtils gets the handler, id 0 and method POST, and execute starts it against
        // the intent's url.
        new PhotoUploadUtils(mContext, handler, 0, "POST", dataMap.getMap()).execute(url);
    }

    private void onUploadDone() {
        if (progressDialog != null)
            progressDialog.dismiss();
        uploading = false;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message from the uploader, success or failure, closes the dialog and
            // re-enables publishing before the reply is examined.
            onUploadDone();
            switch (msg.what) {
                case 2:
                // What 1 and 2 are handled alike; any other code only ends the upload state.
                case 1:
                    String s = (String) msg.obj;
                    // A digits-only reply, or one that is not a JSON object, keeps the screen
                    // open. A JSON object shows msg, and closes it with RESULT_OK only on stat "ok".
                    if (!StringUtils.isNumeric(s)) {
                        try {
                            JSONObject jsonObject = (JSONObject) new JSONTokener(s).nextValue();
                            String stat = "";
                            if (jsonObject.has("stat"))
                                stat = jsonObject.getString("stat");
                            String message = "";
                            if (jsonObject.has("msg"))
                                message = jsonObject.getString("msg");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            if (stat.equals("ok"))
                                finishWithResult();
                        } catch (JSONException | ClassCastException e) {
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // Replaces the whole selection with the picker's result rather than merging
                    // the two.
                    topics = data.getParcelableArrayListExtra("types");
                    refreshTopicViews();
                    break;
            }
        }
    }

    private void refreshTopicViews() {
        // Keeps child 0 of the layout and rebuilds every later child from topics. With 4 children,
        // removeViews(1, 3) leaves one before the tags are re-added, and a layout with one child
        // or none removes nothing.
        int total = topicLayout.getChildCount();
        if (total > 1)
            topicLayout.removeViews(1, total - 1);

        for (Topic topic : topics)
            topicLayout.addView(createTopicView(topic));
    }

    private EPTextView createTopicView(Topic topic) {
        EPTextView view = new EPTextView(mContext);
        // -2 is WRAP_CONTENT for both width and height, so each tag sizes to its text.
        view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        view.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
        view.setGravity(Gravity.CENTER);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing that value
        // as sp would scale it twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_h3));
        view.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cornerrect_topic));
        // Wraps the title in # marks, so a topic titled travel shows as #travel#.
        view.setText("#" + topic.getTitle() + "#");
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player once the activity is destroyed.
        videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        // Pausing before reading the position makes the saved value match the frame left on
        // screen.
        playbackPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo(playbackPosition);
        videoView.start();
    }

    /**
     * RESULT_OK tells the caller that the publish succeeded; no data is returned with it.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
