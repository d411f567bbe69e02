/*
 * Lets the user preview a recorded video, enter a title and description, pick topics, and upload
 * the video and its cover image as a publish request. onCreate reads both file paths from the
 * launching intent and builds the views. The topic button goes through TopicSelectActivity, and
 * its result replaces topicList and rebuilds the topic chips. publish() validates the input,
 * builds a signed query URL and posts both files; the submitting flag and progress dialog are set
 * before the post and cleared by onPublishFinished in both callbacks. A response whose stat is
 * "ok" finishes the activity with RESULT_OK.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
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
import com.obmevia.photo.util.CharUtil;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QSRecordPublishActivity extends Activity {
	private VideoView videoView;
	private EditText titleEdit;
	private EditText contentEdit;
	private FlowLayout topicLayout;
	private TextView topicButton;
	private TextView publishButton;
	
	private LinearLayout returnButton;
	
	private PhotoApplication photoApp;
	private Context mContext;
	
	private String videoPath;
	private String coverPath;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume so the preview
     * continues where it stopped.
     */
    private int playbackPosition;
    
    /**
     * True from the start of a publish request until either callback runs; the publish button
     * ignores clicks while it is set, so one tap cannot start two uploads.
     */
    private boolean submitting;
    private ProgressDialog progressDialog;
    
    /**
     * Topics currently attached; the selection screen's result replaces the whole list, and
     * publish only proceeds when it holds 1 to 5 entries.
     */
    private List<Topic> topicList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsrecord_publish);
		initData();
		// initData calls finish() when a path extra is missing, but finish() does not end
		// onCreate, so this return keeps initView from binding a null video path.
		if (isFinishing()) return;
		initView();
	}
	
	private void initData() {
		photoApp = PhotoApplication.getInstance();
		mContext = this;
		videoPath = getIntent().getStringExtra("videopath");
		coverPath = getIntent().getStringExtra("coverpath");
		// Both paths are required: the video is played and uploaded, and the cover is uploaded as
		// the "file" part.
		if (videoPath == null || coverPath == null) finish();
		topicList = new ArrayList<Topic>();
	}
	
	private void initView() {
		returnButton = (LinearLayout)findViewById(R.id.qs_record_publish_return_btn);
		videoView = (VideoView)findViewById(R.id.qs_record_publish_video_playback);
		titleEdit = (EditText)findViewById(R.id.qs_record_publish_task_title);
		contentEdit = (EditText)findViewById(R.id.qs_record_publish_task_content);
		topicLayout = (FlowLayout)findViewById(R.id.qs_record_publish_topic_layout);
		topicButton = (TextView)findViewById(R.id.qs_record_publish_topic_btn);
		publishButton = (TextView)findViewById(R.id.qs_record_publish_task_publish);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Height is derived from the width at 640:480, e.g. a width of 480 px gives 480 * 640 /
		// 480 = 640 px; the width must already be a pixel value in these layout params for this to
		// give a real height.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)videoView.getLayoutParams();
		lp.height = lp.width * 640 / 480;
		videoView.setLayoutParams(lp);
		
		videoView.setVideoPath(videoPath);
		videoView.setKeepScreenOn(true);
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
        
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
		// Playback begins at once; onPause and onResume later pause it and resume it from the
		// saved position.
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
				if (!submitting) {
					publish();
				}
			}
		});
		
		// Created once and reused for every publish; it cannot be dismissed by touching outside,
		// and cancelling it with back only hides it while the upload and the submitting flag carry
		// on until a callback runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	
    private void openTopicSelect() {
        Intent intent = new Intent(this, TopicSelectActivity.class);
        // Passes the current selection so the picker can show it; request code 4 is the one
        // matched in onActivityResult.
        intent.putParcelableArrayListExtra("types", (ArrayList<Topic>)topicList);
        startActivityForResult(intent, 4);
    }
	
	/**
	 * Checks run in order and stop at the first failure, each showing a message dialog: empty
	 * title, a title CharUtil.isChinese rejects, fewer than 4 characters, no topics, then more
	 * than 5 topics.
	 */
	private void publish() {
		String title = titleEdit.getText().toString();
		if (StringUtils.isEmpty(title)) {
			DialogUtils.showMessageDialog(mContext, "请填写标题");
		} else if (!CharUtil.isChinese(title)) {
			DialogUtils.showMessageDialog(mContext, "请输入中文标题");
		} else if (title.length() < 4) {
			DialogUtils.showMessageDialog(mContext, "标题不少于4个汉字");
		} else if (topicList.size() <= 0) {
			DialogUtils.showMessageDialog(mContext, "必须添加话题");
		} else if (topicList.size() > 5) {
			DialogUtils.showMessageDialog(mContext, "话题数不得大于5个");
		} else {
			submitting = true;
			progressDialog.setMessage("正在发布求赏...");
			progressDialog.show();
			
        	// Title and description are URL-encoded as UTF-8 before substitution, so spaces,
        	// ampersands and non-ASCII characters cannot split or corrupt the query parameters.
        	String title_ = titleEdit.getText().toString();
			try {  
				title_ = URLEncoder.encode(title_, "UTF-8");  
			} catch (UnsupportedEncodingException e) {  
				e.printStackTrace();  
			}
        	String description_ = contentEdit.getText().toString();
			try {  
				description_ = URLEncoder.encode(description_, "UTF-8");  
			} catch (UnsupportedEncodingException e) {  
				e.printStackTrace();  
			}
			// Topic ids are joined with ";" and the trailing separator cut off, e.g. ids 3 and 7
			// give "3;7;" and then "3;7"; a single id 3 gives "3;" and then "3".
			String topics_ = "";
			for (Topic topic:topicList) {
				topics_ += topic.getId() + ";"; 
			}
			if (topics_.length() > 1) {
				topics_ = topics_.substring(0, topics_.length() - 1);
			}
			Log.v("typeList", "topics:" + topics_);
			// arg1, arg2 and arg3 are replaced with the topics, the title and the description
			String urlText = "https://www.moments.example/qz/svtap.php?topic=arg1&title=arg2&des=arg3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// Only the three arg placeholders are replaced here; the other upper-case tokens are
			// passed on to buildSignedUrl as written.
			String url_ = urlText.replace("arg1", topics_).replace("arg2", "" + title_).replace("arg3", description_);
			Log.v("typeList", "url:" + url_);
	    	
	    	String url = photoApp.buildSignedUrl(url_);
	    	Log.v("typeList", "url:" + url);

			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
	    	// 60 * 1000 ms gives a 60-second timeout for a request that carries the whole video
	    	// file.
	    	finalHttp.configTimeout(60*1000);
	    	String cookie = photoApp.getCookieJson();
	    	finalHttp.addHeader("Cookie", cookie);

            AjaxParams params = new AjaxParams();
            Log.v("typeList", coverPath);
            Log.v("typeList", videoPath);
            File file = new File(coverPath);
            File myvideoFile = new File(videoPath);
            // Parts are named "file" for the cover and "myvideo" for the video; a missing file
            // only prints the exception, and the post below still runs.
            try {
            	params.put("file", file);
            	params.put("myvideo", myvideoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
            
	    	finalHttp.post(url, params, new AjaxCallBack<Object>() {

	    		@Override
	    		public void onLoading(long count, long current) {
	    			super.onLoading(count, current);
	    			// Shows bytes sent over the total, e.g. "1024 / 4096".
	    			progressDialog.setMessage(current + " / " + count);
	    		}
	    		
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Resets the dialog and flag before parsing, so every response path, including
					// those that show nothing, lets the user publish again.
					onPublishFinished();
					Log.v("typeList", (String)t);
					// A purely numeric body is ignored; any other body is parsed as a JSON object
					// whose optional stat and msg fields default to empty strings.
					boolean isNum = StringUtils.isNumeric((String)t);
					if (!isNum) {
						try {
					        JSONTokener jsonParser= new JSONTokener((String)t);
					        JSONObject tempJson= (JSONObject) jsonParser.nextValue();
					        String stat="";
					        String msg="";
					        if(tempJson.has("stat")){
					            stat=tempJson.getString("stat");
					        }
					        if(tempJson.has("msg")){
					        	msg=tempJson.getString("msg");
					        }
					        // Only stat "ok" closes the screen with RESULT_OK and toasts msg; any
					        // other stat shows msg in a dialog, and a body that is not a JSON
					        // object is dropped by the catches below.
					        if (stat.equals("ok")) {
					        	finishWithResult();
					        	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					        } else {
					        	DialogUtils.showMessageDialog(mContext, msg);
					        }
						} catch (JSONException e) {
					    } catch (ClassCastException e) {
					    }
						
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Failure takes the same reset path as success, then shows the library's error
					// message.
					onPublishFinished();
					Log.v("typeList", strMsg);
					DialogUtils.showMessageDialog(mContext, strMsg);
				}
			});
			
			
		}
	}
	
	/**
	 * Ends a submission: hides the progress dialog and lets the publish button work again.
	 */
	private void onPublishFinished() {
		if (progressDialog != null) progressDialog.dismiss();
		submitting = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result replaces the topics; a cancelled picker keeps the previous list.
		if (resultCode == RESULT_OK) {
	        switch(requestCode){
	        case 4:
	        	topicList = data.getParcelableArrayListExtra("types");
	        	refreshTopicViews();
	            break ;
	        }
		}
	}
    
    /**
     * Keeps the layout's first child, removes every later one, then appends one chip per topic, so
     * repeated selections replace the old chips instead of adding to them.
     */
    private void refreshTopicViews() {
    	int count = topicLayout.getChildCount();
    	if (count > 1) {
    		topicLayout.removeViews(1, count - 1);
    	}
    	for (Topic topic:topicList) {
    		topicLayout.addView(createTopicView(topic));
    	}
    }
    
    private EPTextView createTopicView(Topic topic) {
    	EPTextView epText = new EPTextView(mContext); 
    	epText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	epText.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5),
    			DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
    	epText.setGravity(Gravity.CENTER);
    	epText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_h3));
    	epText.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
    	epText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cornerrect_topic));
    	// Wraps the title in hash marks, e.g. a title X is shown as "#X#".
    	epText.setText("#" + topic.getTitle() + "#");
    	
    	return epText;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) videoView.stopPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
		// Read after pausing so the saved position is where playback actually stopped.
		playbackPosition = videoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the saved position is still 0, so playback starts from the
		// beginning.
		videoView.seekTo(playbackPosition);
		videoView.start();
	}
    

	/**
	 * Reports success to the caller with no intent data, then closes the screen.
	 */
	private void finishWithResult() {
		setResult(RESULT_OK);
		this.finish();
	}
}
