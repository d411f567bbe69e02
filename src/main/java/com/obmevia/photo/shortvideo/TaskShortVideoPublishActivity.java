package com.obmevia.photo.shortvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.moments.TopicSelectActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Publish screen for a recorded short video bound to a task. The cover image and the video go up
 * in one request, and RESULT_OK is returned only after the server answers "ok" and the user closes
 * the dialog.
 */
public class TaskShortVideoPublishActivity extends Activity 
{
	private PhotoApplication photoApp;
	private String videoPath;
	private String coverPath;
	
	private Context mContext;
	
	// 任务ID
	private String taskId;
	
	// 重定义控件
	private LinearLayout backButton;
	private VideoView videoView;
	private EditText titleEdit;
	private EditText contentEdit;
	private FlowLayout topicLayout;
	private TextView  topicButton;
	private TextView  publishButton;
		
	private int playbackPosition;
	
	private boolean uploading; 
	private ProgressDialog progressDialog;
	
	// 已选择的分类
	private List<Topic> topicList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_task_shortvideo_record_publish);
		initData();
		if (isFinishing())
			return;
		initView();
	}
	
	private void initData()
	{
		photoApp = PhotoApplication.getInstance();
		mContext = this;
		// 短视频路径
		videoPath = this.getIntent().getStringExtra("videopath");
		// 封面图路径
		coverPath = this.getIntent().getStringExtra("coverpath");
		// 任务ID
		taskId = this.getIntent().getStringExtra("taskid");
		
		// All three extras are required. If any is missing, the screen is closed.
		if (videoPath == null || coverPath == null || taskId == null)
		{
			finish();
		}
		
		// Starts empty rather than null, so the topic picker always receives a list.
		topicList = new ArrayList<Topic>();
	}
	
	private void initView()
	{
		backButton = (LinearLayout) findViewById(R.id.qs_record_publish_return_btn);
		videoView = (VideoView) findViewById(R.id.qs_record_publish_video_playback);
		titleEdit = (EditText) findViewById(R.id.qs_record_publish_task_title);
		contentEdit = (EditText) findViewById(R.id.qs_record_publish_task_content);
		topicLayout = (FlowLayout) findViewById(R.id.qs_record_publish_topic_layout);
		topicButton = (TextView) findViewById(R.id.qs_record_publish_topic_btn);
		publishButton = (TextView)findViewById(R.id.qs_record_publish_task_publish);
		
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				TaskShortVideoPublishActivity.this.finish();				
			}
		});
		
		// 动态设置播放视频的长宽
		LinearLayout.LayoutParams playbackLP = (LinearLayout.LayoutParams)videoView.getLayoutParams();
		// Height follows from the layout width at 480:640. For example, 360 px wide gives 360 *
		// 640 / 480 = 480 px tall. Multiplying before dividing keeps the integer result exact for
		// widths divisible by 3.
		int width = playbackLP.width;
		// 宽高比 480:640
		playbackLP.height = width * 640 / 480;
		videoView.setLayoutParams(playbackLP);
		videoView.setVideoPath(videoPath);
		videoView.setKeepScreenOn(true);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
			}
		});
		
		// 默认自动播放
		videoView.start();
		
		// 设置话题流布局参数
		topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
		topicLayout.setVerticalSpacing(DisplayUtil.dip2px(this, 5));
		
		topicButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				openTopicPicker();
			}
		});
		
		publishButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The uploading flag ignores repeated taps while a request is in flight.
				// resetUploadState clears it on both success and failure.
				if (!uploading)
					uploadVideo();
			}
		});
		
		// 上传进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
			}
		});
	}
	
	private void openTopicPicker() 
	{
		// 打开话题选择界面
		Intent intent = new Intent(this, TopicSelectActivity.class);
		// The cast holds because topicList is always an ArrayList, either the one created in
		// initData or the one returned by the picker. The current selection is passed so the
		// picker can show it.
		intent.putParcelableArrayListExtra("types", (ArrayList<? extends Parcelable>) topicList);
		// Request code 4 must match the case in onActivityResult.
		startActivityForResult(intent, 4);
	}
	
	// 开始上传
	private void uploadVideo()
	{
		// This is set before the request starts, so a second tap during the upload does nothing.
		uploading = true;
		
		progressDialog.setMessage("正在上传...");
		progressDialog.show();
		
		// Only TASK_ID is substituted here. The other uppercase placeholders are left in the URL
		// handed to buildSignedUrl.
		String url = "https://www.upload.example/qz/vtap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace(
				"TASK_ID", taskId);
		
		Log.v("typeList", "url:" + url);
		
		// Signing comes after the substitution, so the signed URL already carries the task ID.
		url = photoApp.buildSignedUrl(url);
		Log.v("typeList", "url:" + url);
		
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.configTimeout(60000);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		
		AjaxParams params = new AjaxParams ();
		Log.v("typeList", coverPath);
		Log.v("typeList", videoPath);
	      
		// The cover is sent under "file" and the video under "myvideo". If either file is missing,
		// the exception is printed and the request is still sent with whatever was already added.
		File file = new File(coverPath);	
		File videoFile = new File(videoPath);
		try 
		{
			params.put("file", file);
			params.put("myvideo", videoFile);
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		fh.post(url, params, new AjaxCallBack<Object>()
		{          
            @Override  
            public void onLoading(long count, long current) 
            {
                super.onLoading(count, current);  
                
                // Shows the two raw counters from the callback, current first, e.g. "1024 / 4096".
                progressDialog.setMessage(current + " / " + count);
            }

            @Override  
            public void onSuccess(Object response) 
            {
                super.onSuccess(response);
                
                // Reset happens before parsing, so the publish button works again even if the
                // response cannot be parsed.
                resetUploadState();
                
                Log.v("typeList", (String)response);
                // A purely numeric response skips the JSON handling and shows no dialog.
                boolean numeric = StringUtils.isNumeric((String)response);
                
                try 
                {
					if (!numeric)
					{
						JSONObject object = (JSONObject)new JSONTokener((String)response).nextValue();
						
						// A missing "stat" counts as failure, and a missing "msg" shows an empty
						// message.
						String stat = "";
						if (object.has("stat"))
						  stat = object.getString("stat");
						  
						String msg = "";
						if (object.has("msg"))
						  msg = object.getString("msg");
						
						if (stat.equals("ok"))
						{
							// This is the only path that leads to finishWithResult.
							DialogUtils.showFinishDialog(mContext, msg + "\n视频正在审核中，审核标准遵照《用户协议》", new DialogUtils.DialogActions()
							{

								@Override
								public void finish() 
								{
									finishWithResult();
								}
								
								@Override
								public void share() 
								{
									
								}
							});
						}
						else
						{
						  DialogUtils.showMessageDialog(mContext, msg);
						}
					}
				} catch (JSONException e) 
				{
	
				}
				catch (ClassCastException e)
				{
					
				}
            }
            
            @Override 
            public void onFailure(Throwable t, int errorNo, String strMsg) 
            {
                super.onFailure(t, errorNo, strMsg);
                
                resetUploadState();
                
                Log.v("typeList", strMsg);
                DialogUtils.showMessageDialog(mContext, strMsg);
            }
        });
	}
	
	// 重置上传状态
	private void resetUploadState()
	{
		if (progressDialog != null)
		  progressDialog.dismiss();
		uploading = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				case 4:
					// The picker's list replaces the whole selection rather than adding to it.
					topicList = data.getParcelableArrayListExtra("types");
					refreshTopicViews();
					break;
			}
		}
	}
	
	// 刷新话题列表
	private void refreshTopicViews()
	{
		// 移除已经存在的话题项
		int count = topicLayout.getChildCount();
		// The child at index 0 is kept. Everything after it is removed before the topics are
		// re-added, so repeated refreshes do not duplicate items.
		if (count > 1)
		  topicLayout.removeViews(1, count - 1);
		
		// 为每个已选话题生成控件
		for(Topic topicItem : topicList)
		{
			// 生成动态控件
			TextView item = createTopicView(topicItem);
			topicLayout.addView(item);
		}
	}
	
	// 创建话题控件
	private EPTextView createTopicView(Topic topic)
	{
		EPTextView item = new EPTextView(mContext);
		item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		item.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5), 
				DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
		item.setGravity(Gravity.CENTER);
		// getDimension already returns pixels, so the unit is PX to avoid scaling twice.
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_h3));
		item.setTextColor(this.getResources().getColor(R.color.qiezi_lightgray));
		item.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_cornerrect_topic));
		item.setText("#" + topic.getTitle() + "#");
		
		return item;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if (videoView != null)
			videoView.stopPlayback();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		videoView.pause();
		// 暂停时保持当前播放位置
		playbackPosition = videoView.getCurrentPosition();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		videoView.seekTo(playbackPosition);
		videoView.start();
	}
	
	// 返回结果并关闭界面
	private void finishWithResult()
	{
		// Tells the caller the video was published.
		setResult(RESULT_OK);
		finish();
	}
}
