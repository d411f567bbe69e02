/*
 * Shows one bounty task and lets the user answer it with a voice recording. The task comes from
 * the application's task manager, or is fetched from the server and looked up again when it is
 * missing. Three tab buttons switch the shared list container between task details, the applied
 * list and the sold list, and `taskState` records which one is showing. The audio bar records an
 * MP3 under the external storage root, plays it back, and uploads it as a multipart POST from a
 * background task. The handler turns integer message codes into screen launches, sharing and
 * recorder actions, so UI callbacks and popups drive the activity through it.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.text.Spanned;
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

import com.czt.mp3recorder.MP3Recorder;
import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPhotoListManager;
import com.obmevia.photo.widget.TaskPopupManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskAudioActivity2  extends Activity {
	
	/**
	 * One third of the screen width in pixels, set in onCreate, passed to TaskPhotoListManager as
	 * a cell size and used to size the cover popup.
	 */
	private int thirdWidth = 0;
	
	private Button infoButton = null;
	private Button listButton = null;
	private Button soldButton = null;
	private ImageView coverImage = null;
	
	private ImageButton returnButton = null;
	
	/**
	 * 0 means no task is loaded yet, 1 the info tab, 2 the applied list and 3 the sold list; the
	 * tab buttons refuse to act while it is 0, and the list renderers check it so a late response
	 * for another tab is dropped.
	 */
	private int taskState = 0;
	/**
	 * Stays null while taskState is 0; every path that dereferences it is gated on a non-zero
	 * taskState or runs after a task was found.
	 */
	private NewTask task = null;
	private PhotoApplication app = null;
	
	private RelativeLayout photoTypeLayout = null;
	
	/**
	 * Filled only once a task is known, in onCreate or reloadTask; both list tabs fetch from this
	 * same URL.
	 */
	private String taskDetailUrl = "";
	
	/**
	 * Null until loadCompany gets a reply other than "0"; showTaskInfo hides the related-task and
	 * company sections while it is null.
	 */
	private Company company = null;
	/**
	 * Raw "taskid" intent extra, 0 when absent; it is used both for lookup and for the ad
	 * submission and picture cleanup.
	 */
	private int tid = 0;
	
	/**
	 * Theme color taken from the "syscolor" extra, used for the title bar, the active tab, the
	 * audio button and the publisher and sponsor links.
	 */
	private int syscolor;
	private SharedPreferences prefs;
	
	public String username = "";
	public String password = "";
	public int loginState = 0;
	
	/**
	 * Login dialog helper; the audio button shows it when app.getUserIndex() is 0, meaning no user
	 * is logged in.
	 */
	public AccountDialogs loginPrompt = null;
	
	/**
	 * Holds the captureEnabled and audioEnabled flags that the handler flips to alternate
	 * record/stop and play/stop, and builds the audio and share popups.
	 */
	private TaskPopupManager popupHelper = null;
	
	private PopupWindow loginPopup;
	private PopupWindow registerPopup;
	private PopupWindow sharePopup;
	private PopupWindow coverPopup;
	
	/**
	 * Built lazily by showAudioPopup and reused; onResume dismisses it and sets it to null so the
	 * next show builds a fresh one.
	 */
	private PopupWindow taskPopup;
	private PopupWindow adPopup;
	
	private ImageView topShareButton;
	
	private Bitmap cachedBitmapOne;
	private Bitmap cachedBitmapTwo;

	/**
	 * Shared by the audio upload and the ad submission; each result callback dismisses whatever
	 * dialog is stored here.
	 */
	private AlertDialog progressDialog = null;
	
	// 录音相关
	private static String audioPath = "";
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	/**
	 * Taken from message 12 so playback callbacks can switch its label between "停止" (stop) and
	 * "试听" (listen).
	 */
	private Button listenButton;

	/**
	 * Non-null only while a recording runs; it writes to the static audioPath chosen by message
	 * 11, and stopRecording, message 14 and onDestroy stop it.
	 */
	private MP3Recorder mp3Recorder = null;
	
    /**
     * Every branch runs on the main thread, so Message senders on other threads, such as dialog
     * callbacks and the company loader, can safely trigger UI work here.
     */
    public Handler handler = new Handler() {
		    	
    	@Override
        public void handleMessage(Message msg) {
    	   	
        	ArrayList<ViewGroup> viewList = new ArrayList<ViewGroup>();
        	Bundle bundle = new Bundle();
    		Intent intent  = null;

    		// Codes: 1 and 2 open capture, 3 opens a photo, 4 redraws task info, 5 shares a link,
    		// 11 toggles recording, 12 toggles playback, 13 uploads, 14 stops and clears
    		// everything for audio.
    		switch (msg.what) {
    		// Codes 1 and 2 differ only in the "photosource" extra they pass to
    		// TaskCaptureActivity; a message without obj is ignored.
    		case 1:
    			if(msg.obj!=null) {
    				intent = new Intent();
    				// capture photo for the task
    				intent.setClass(TaskAudioActivity2.this, TaskCaptureActivity.class);
    				// obj must be an Integer task id, otherwise this cast throws
    				// ClassCastException.
    				intent.putExtra("taskid", (Integer)msg.obj);
    				intent.putExtra("photosource", 1);
    				startActivity(intent);
    			}
				break;
    		case 2:
    			if(msg.obj!=null) {
    				intent = new Intent();
    				// capture photo for the task
    				intent.setClass(TaskAudioActivity2.this, TaskCaptureActivity.class);
    				intent.putExtra("taskid", (Integer)msg.obj);
    				intent.putExtra("photosource", 2);
    				startActivity(intent);
    			}
    			break;
    		// obj carries the task id handed to shareTaskLink, which subtracts 10000000 from it
    		// before building the share URL.
    		case 5:
    			if(msg.obj!=null) {
    				shareTaskLink((Integer)msg.obj);
    			}
    			break;
    		// Besides the task id in obj, arg1 carries the picture id and arg2 the sold flag,
    		// forwarded as "pid" and "sold".
    		case 3:
    			if(msg.obj!=null) {
    				// show the photo
    				intent = new Intent();
    				intent.setClass(TaskAudioActivity2.this, PhotoShowActivity.class);
    				intent.putExtra("taskid", (Integer)msg.obj);    				
    				intent.putExtra("sold", Integer.valueOf(msg.arg2));
    				intent.putExtra("pid", Integer.valueOf(msg.arg1));
    				startActivity(intent);
    			}    
    			break;
    		// Sent by loadCompany once the company has arrived; redrawing only on the info tab
    		// keeps a late reply from replacing a list the user switched to.
    		case 4:
    			if(taskState==1) {
    				showTaskInfo();
    			}
    			break;
    		// captureEnabled true means this press starts a recording, so a new file name is
    		// chosen first; a stop press keeps audioPath pointing at the finished file for
    		// playback and upload.
    		case 11:
    			if(popupHelper.captureEnabled) {
    				audioPath = getSDPath();
    				// Recordings go in a "recordtest" folder under the external storage root,
    				// which is created on first use.
    				File mkvideoPath = new File(audioPath+"/recordtest");
    				if(!mkvideoPath.exists()) {
    					mkvideoPath.mkdir();
    				}
    				// Each recording gets a name built from getDate(), so a later recording in a
    				// different second does not overwrite the earlier file.
    				audioPath = mkvideoPath+"/"+getDate()+".mp3";
    			}
    			
    			// The current flag is passed before being inverted, so true starts recording and
    			// leaves the flag false, and the next press stops it and sets the flag back to
    			// true.
    			switchRecording(popupHelper.captureEnabled);
    			popupHelper.captureEnabled = !popupHelper.captureEnabled;
    			
    			break;
    		// obj must be the popup's listen Button; togglePlayback starts playback when
    		// audioEnabled is true and stops it otherwise.
    		case 12:
    			// listen the recording
    			listenButton = (Button) msg.obj;
    			togglePlayback(popupHelper.audioEnabled);
    			break;
    		// uploadRecording itself refuses with a toast when no file path is set.
    		case 13:
    			uploadRecording();
    			break;
    		// Stops any running recording and restores captureEnabled so the next press starts
    		// again, stops playback, then clears audioPath so playback and upload ask for a new
    		// recording.
    		case 14:
    			if(mp3Recorder!=null) {
    				mp3Recorder.stop();
    				mp3Recorder = null;
    				popupHelper.captureEnabled = true;
    			}
    			releaseRecorder();
    			stopPlaying();
    			audioPath = "";
    			break;
    		}    		
    	}
	};
	
    /**
     * Builds the screen in a fixed order: theme and sizes, tab listeners, task lookup, the first
     * view for the found state, audio bar visibility, then helper objects and saved credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_page);
        
        app = (PhotoApplication) getApplication();
        // Falls back to rgb(144, 210, 36) when the caller supplied no color.
        syscolor = getIntent().getIntExtra("syscolor", Color.rgb(144, 210, 36));
        
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen gives thirdWidth 360.
        thirdWidth = dm.widthPixels/3;
                
        loginPrompt = new AccountDialogs(this, app);
        
        RelativeLayout photoBar = (RelativeLayout) findViewById(R.id.title_bar);
        photoBar.setBackgroundColor(syscolor);
        
        photoTypeLayout = (RelativeLayout) findViewById(R.id.photo_type);
        photoTypeLayout.setVisibility(View.GONE);

        infoButton = (Button) findViewById(R.id.photo_infor_btn);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       	     	// Same guard in all three tabs: with no task loaded a toast says the bounty is not
       	     	// loaded yet; otherwise taskState is set before drawing, because the renderers
       	     	// check it.
       	     	if(taskState==0) {
       	     		Toast.makeText(TaskAudioActivity2.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
       	     	} else {
       	     		taskState = 1;           	     		
       	     		showTaskInfo();
       	     	}            
            }
        });        

        listButton = (Button) findViewById(R.id.photo_list_btn);
        listButton.setText("应赏声音");
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//loading the data  
       	     	if(taskState==0) {
       	     		Toast.makeText(TaskAudioActivity2.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
       	     	} else {
       	     		taskState = 2;
       	     		// Type 1 loads the applied list; taskState 2 must be set first or
       	     		// showAppliedPics would ignore the result.
       	     		loadPicList(1);
       	     	}       	 	 	     	
            }
        });
        
        soldButton = (Button) findViewById(R.id.sold_pic_btn);
        soldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//loading the data
        	     if(taskState==0) {
        	     		Toast.makeText(TaskAudioActivity2.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
        	    	} else {
        	    		taskState = 3;
        	    		// Type 2 loads the sold list, which showReceivedPics only draws while
        	    		// taskState is 3.
        	    		loadPicList(2);
        	     	}     	     		     	     	
            }
        });
        
        returnButton = (ImageButton) findViewById(R.id.return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	TaskAudioActivity2.this.finish();
            }
        });
        
        // share button
        topShareButton = (ImageView) findViewById(R.id.topbar_share_btn);
        topShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	    // Opens the share popup for the loaded task; the button is hidden on the info tab
        	    // and shown by the list renderers.
        	    showShareOptions(task.getTaskid());
            }
        });
        
        TextView thetitle = (TextView) findViewById(R.id.thetitle);
        thetitle.setText("悬赏");
        
        // Missing extra gives 0, which skips the lookup and leaves the activity unloaded until
        // loadTaskList replies.
        tid = getIntent().getIntExtra("taskid", 0);         
 
        if(tid!=0) {       	 
        	task = app.getTaskManager().findTaskById(tid);
        }
        
        // taskState follows only from whether the lookup found a task; 1 opens on the info tab.
        if(task==null) {
        	taskState = 0;
        } else {
        	taskState = 1;
        }   
               		
     	// Only TASK_ID is replaced here; the remaining uppercase placeholders are passed on
     	// unchanged to buildSignedUrl when a list is loaded.
     	if(taskState!=0) {
         	taskDetailUrl = 
         			"https://www.photo-tasks.example/app/taskdetail.php?u=USER_ID&t=TASK_ID" +
         			"&f=PHOTO_FILTER&b=0&s=21" +
         			"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
         	taskDetailUrl = taskDetailUrl.replaceAll("TASK_ID", task.getTaskid()+"");
     	}            
               
        if(taskState==1) {
        	showTaskInfo();
        }
        
        if(taskState>=2) {
         	taskState=2;
         	loadPicList(1);        	         	         	 
        }
        
        // With no cached task, the task is fetched from the server; its callback calls reloadTask,
        // which repeats the lookup, sets the detail URL and shows the info tab.
        if(taskState == 0) {
        	loadTaskList(tid);
        }
        
        // The normal bottom bar is replaced by the audio bar on this screen; the checks below may
        // hide the audio bar again.
        RelativeLayout taskBar = (RelativeLayout) findViewById(R.id.bottom_bar_normal);
        taskBar.setVisibility(View.GONE);
        
        RelativeLayout audioBar = (RelativeLayout) findViewById(R.id.bottom_bar_audio);
        audioBar.setVisibility(View.VISIBLE);
        
        ImageView audioButton = (ImageView)findViewById(R.id.bottom_audio_btn);
        audioButton.setBackgroundColor(syscolor);
        
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Login state is read at tap time, so a login made elsewhere is picked up; after a
            	// successful login from this dialog the audio popup opens directly.
            	loginState = app.getUserIndex();				
				
				if(loginState==0) {
					loginPrompt.showLoginDialog(v, new AccountDialogs.LoginCallback(){
						@Override
						public void onSuccess() {
							showAudioPopup(task.getTaskid());
						}
					});
				} else {
					showAudioPopup(task.getTaskid());
				}            	
            }
        });
        
        // whether the audio bar is available
        if(taskState!=0) {
        	// The audio bar stays visible only for a task whose stat is 0 and whose concern count
        	// is still below the amount; example: amount 10 and concern count 10 hides it.
        	if(task.getStat()!=0) { 
             	audioBar.setVisibility(View.GONE);	 
        	} else {
        		if(task.getAmount()<=task.getConcerncount()) {
                 	audioBar.setVisibility(View.GONE); 
        		}
        	}        	
        } else {
        	audioBar.setVisibility(View.GONE); 
        } 
        
		// Created after the listeners above, which only reach it through later taps and messages.
		popupHelper=new TaskPopupManager(TaskAudioActivity2.this, app);
        
        FinalDb db = FinalDb.create(this);
        
		if(taskState!=0){
			 // Clears locally stored Pic rows with cover=0 for this task, so stale non-cover
			 // pictures do not survive into this screen's lists.
			 db.deleteByWhere(Pic.class, "cover=0 and taskid="+task.getTaskid());
		}
        
        // Reads the "userInfo" preferences; a missing username or password becomes an empty
        // string.
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        
        // Sent even when tid is 0; the request's reply and failure are both ignored.
        prefetchTask(tid);
    }
    
    /**
     * true starts a new MP3 recording, false stops the current one.
     */
    private void switchRecording(boolean capture) {
    	if(capture){
    		startRecording();
    	}
    	else {
    		stopRecording();
    	}
    }
    
	/**
	 * Reuses an existing recorder if one is still set, otherwise creates one for the current
	 * audioPath; a start failure is only printed, leaving mp3Recorder set.
	 */
	private void startRecording() {
		if(mp3Recorder==null){
			 mp3Recorder = new MP3Recorder(new File(audioPath));
		}
        try {
        	mp3Recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Drops the reference after stopping so a later start creates a recorder for the new file
	 * path.
	 */
	private void stopRecording() {
		mp3Recorder.stop();
		mp3Recorder = null;
	}
    
    /**
     * Only acts on the MediaRecorder field; the MP3 recorder is handled separately by message 14
     * and onDestroy.
     */
    private void releaseRecorder(){
        if (recorder != null) {
        	Toast.makeText(this, "录音结束", Toast.LENGTH_SHORT).show();
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
	
	/**
	 * An empty audioPath means nothing has been recorded since start or the last reset by message
	 * 14.
	 */
	private void uploadRecording() {
		if(audioPath.equals("")) {
        	Toast.makeText(this, "请先录音！", Toast.LENGTH_SHORT).show();
		} else {
			// The player is prepared only to read the file length; getDuration reports
			// milliseconds, which become TIME_DURATION in the upload URL.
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
			
     		String voiceTapUrl = "https://www.photo-tasks.example/appx/videotap.php?u=USER_ID&period=TIME_DURATION&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
     		// replaceAll treats the pattern as a regex, but these placeholders have no special
     		// characters and the replacements are digits only.
     		voiceTapUrl = voiceTapUrl.replaceAll("TIME_DURATION", player.getDuration()+"");  
     		voiceTapUrl = voiceTapUrl.replaceAll("TASK_ID", task.getTaskid()+"");
     		// The signed URL is what AudioUploadTask receives and keeps for a later replacement
     		// upload.
     		voiceTapUrl = app.buildSignedUrl(voiceTapUrl);  
     		
     		 // The progress dialog is set after execute, which is fine because onPostExecute runs
     		 // on the main thread only after this method returns.
     		 new AudioUploadTask().execute(new String[]{voiceTapUrl});
     		 
     		 progressDialog = DialogUtils.showUploadDialog(TaskAudioActivity2.this, "正在上传...");
		}
	}	

	// 上传录音
	public String post(String pathOfFile, String urlString)
			throws ClientProtocolException, IOException {
		
		// Runs on the AsyncTask worker thread; it sends the file at pathOfFile as the multipart
		// part "file", with the app's cookie header, and returns the response body or an empty
		// string when there is none.
		HttpClient mHttpClient = HttpUtils.getCustomClient(TaskAudioActivity2.this);
		mHttpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost postRequest = new HttpPost(urlString);
		// The server identifies the session from this cookie; every request in this activity
		// except loadCompany adds it.
		postRequest.addHeader("Cookie", app.getCookieJson());

		File file = new File(pathOfFile);
		FileBody bin = new FileBody(file);
		
		MultipartEntity reqEntity = new MultipartEntity();
				
		reqEntity.addPart("file", bin);
		postRequest.setEntity(reqEntity);
		
		System.out.println("executing request " + postRequest.getRequestLine());
		HttpResponse response = mHttpClient.execute(postRequest);
		HttpEntity resEntity = response.getEntity();
		
		System.out.println(response.getStatusLine());
				
		String responseString = "";
		
		if (resEntity != null) {
			// Decodes the body as UTF-8, then consumes the entity and shuts down the connection
			// manager, so each call uses a client that is never reused.
			responseString = EntityUtils.toString(resEntity, "utf-8");
		}
		
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		
		mHttpClient.getConnectionManager().shutdown();
		
		return responseString;
	}
	
	/**
	 * Uploads the current recording off the main thread, then turns the reply into dialogs: JSON
	 * with a thumbnail means success, and an all-digit reply is a status code.
	 */
	private class AudioUploadTask extends AsyncTask<String, Void, String> {
		// The URL as passed in, kept so that a replace after reply 2001 sends the same upload again.
		private String uploadUrl;
		
		public AudioUploadTask(){
		}

		@Override
		protected String doInBackground(String... params) {
			// An IOException leaves the result empty, which isNumeric accepts, so onPostExecute
			// treats it as a failure with the generic message.
			String jsonStr = "";
			try {
				uploadUrl = params[0];
				// The file path is read from the static field, so a recording started again while
				// an upload is running would change what gets sent.
				jsonStr = post(TaskAudioActivity2.audioPath, app.buildSignedUrl(params[0]));
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// Dismissed first so every reply, success or failure, removes the progress dialog.
			if (TaskAudioActivity2.this.progressDialog != null) {
				TaskAudioActivity2.this.progressDialog.dismiss();
        	}
			
			// Anything that is not all digits is parsed as JSON; a parse error or non-object reply
			// is swallowed with no dialog.
			if (!isNumeric(jsonStr)) {
				try { 
					JSONObject jsonTree = (JSONObject) new JSONTokener(jsonStr).nextValue();
					 
					// A "thumbnail" key marks a successful upload; the success dialog's share
					// action runs shareTask.
					if (jsonTree.has("thumbnail")) {
						DialogUtils.showShareOkDialog(TaskAudioActivity2.this, "上传成功,立即将此悬赏分享给好友吧！", new DialogUtils.DialogActions(){
							 public void finish(){
								 Message msg = handler.obtainMessage();
								 msg.what = 2;
					 			 handler.sendMessage(msg);
							 }
							 
							 public void share(){
								 shareTask();
							 }
					 });
					}
						
				} catch (JSONException ex) {

				} catch (ClassCastException ex) {

				}
			} else{
				// The toast shows first, then a dialog with a more specific message picked from
				// the code.
				Toast.makeText(TaskAudioActivity2.this, "上传失败", Toast.LENGTH_SHORT).show(); 
				
				String message = "上传失败。";
				
				// 1001 gives "thanks, this bounty's audio collection is complete"; 2010 gives "the
				// same phone cannot upload several audios for the same task".
				if(jsonStr.equals("1001")) {
					message = "感谢您的参与，此悬赏的音频已征集完成。";				
				} else if(jsonStr.equals("2010")) {
					message = "同一个手机，同一个任务，不能上传多个音频。";				
				} else if(jsonStr.equals("2001")) {
	   			
	   				// 2001 means audio was already uploaded; the dialog asks whether to replace
	   				// it, warning that replacement needs review again and resets accumulated
	   				// votes.
	   				DialogUtils.showHadPicDialog(TaskAudioActivity2.this, "已经上传过音频，是否需要替换。替换需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions(){
		   			
						 public void finish(){
			   			 	// "&re=1" marks the repeated upload as a replacement.
			   			 	new AudioUploadTask().execute(uploadUrl + "&re=1");
						 }
						 
						 public void share(){
					
							Message msg = handler.obtainMessage();
				 			msg.what = 2;
				 			handler.sendMessage(msg);
						 }
	   			 	});
					
					// Returns here so the generic finish dialog below is not also shown for 2001.
					return;
	   			}
				
				// Shown for 1001, 2010 and any other numeric reply, including the empty result of
				// a failed request.
				DialogUtils.showFinishDialog(TaskAudioActivity2.this, message, new DialogUtils.DialogActions(){
			 			 
					 public void finish(){
						 Message msg = handler.obtainMessage();
			 			 msg.what = 2;
			 			 handler.sendMessage(msg);
					 }
					 
					 public void share(){
						
					 }
				});
			}
		}
	}
    
	/**
	 * Frees the player and recorder whenever the activity leaves the foreground; a recording by
	 * mp3Recorder is not stopped here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        
        if (player != null) {
            player.release();
            player = null;
        }
	}
	
	/**
	 * Builds a digit-only stamp used as the recording file name.
	 */
	public static String getDate() { 
        Calendar ca = Calendar.getInstance();    
        int year = ca.get(Calendar.YEAR);           //获取年份    
        // Calendar.MONTH counts from 0, hence the +1 when the stamp is built.
        int month = ca.get(Calendar.MONTH);         //获取月份    
        int day = ca.get(Calendar.DATE);            //获取日    
        int minute = ca.get(Calendar.MINUTE);       //分    
        // Calendar.HOUR is the 12-hour clock value, 0 to 11.
        int hour = ca.get(Calendar.HOUR);           //小时    
        int second = ca.get(Calendar.SECOND);       //秒     
          
        // Parts are joined without zero padding or separators, so stamps have varying length.
        String date = "" + year + (month + 1) + day + hour + minute + second;     
        Log.d("LOG_TAG", "date:" + date);     
      
        return date; 
     }  
	
	/**  
	* 获取SD path  
	* @return SD卡根目录，不存在时为null  
	*/  
	public String getSDPath(){   
	 // Both the check and the path use Environment's primary external storage.
	 String sdDir = null;   
	 boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
	 if(sdCardExist){                                 //如果SD卡存在，则获取跟目录  
	    sdDir = Environment.getExternalStorageDirectory().toString();
	  }   
	 return sdDir;   
	}
	
	/**
	 * Called after loadTaskList stored server data; it repeats the lookup and, when the task now
	 * exists, does the work onCreate skipped: picture cleanup, audio bar, info view and detail
	 * URL.
	 */
	public void reloadTask() {
		if(tid!=0) {       	 
        	task = app.getTaskManager().findTaskById(tid);
        	
        	if(task!=null) {
        		taskState = 1;
        		
        		FinalDb.create(this).deleteByWhere(Pic.class, "cover=0 and taskid="+task.getTaskid());
         	
            	// Unlike onCreate, this shows the audio bar without checking the task's stat or
            	// counts.
            	RelativeLayout audioBar = (RelativeLayout) findViewById(R.id.bottom_bar_audio);
            	audioBar.setVisibility(View.VISIBLE); 
            	showTaskInfo();
            	
             	taskDetailUrl = 
             			"https://www.photo-tasks.example/app/taskdetail.php?u=USER_ID&t=TASK_ID" +
             			"&f=PHOTO_FILTER&b=0&s=21" +
             			"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            	taskDetailUrl = taskDetailUrl.replaceAll("TASK_ID", task.getTaskid()+"");
            }   
     	}            
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void finish() {
	    super.finish();  	    
	    // Runs after super.finish so the exit animation replaces the default transition.
	    overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
	
    /**
     * 直接销毁taskPopup
     */
    @Override protected void onResume() {
    	super.onResume();
        // Dropping the cached popup makes showAudioPopup build a new one after the user returns,
        // for example from a launched screen.
        if (taskPopup != null) {
            taskPopup.dismiss();
            taskPopup = null;
        }
    }
    
	/**
	 * The task id is set on the helper each time, before the popup is created or reused.
	 */
	private void showAudioPopup(int taskid){		
		popupHelper.setTaskid(taskid);	
		if(null == taskPopup){
			taskPopup = popupHelper.getAudioPopup();
		}
		// Shown at the bottom of the window, anchored on the capture button view.
		taskPopup.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM,0,0);
		taskPopup.update();
	}
	
	/**
	 * The popup is built once, so the subject passed to it is the one of the task at first use.
	 */
	private void showSharePopup(int taskid){
		popupHelper.setTaskid(taskid);
		if(null == sharePopup){
			sharePopup = popupHelper.getSharePopup(this.task.getSubject());
		}
		sharePopup.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM,0,0);
		sharePopup.update();
	}
	
	/**
	 * Shares the task's public page through OnekeyShare with the subject as title, the description
	 * as text and the logo as image.
	 */
	public void shareTask(){
		if(taskState==0) {
    		Toast.makeText(this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
    	} else {
    		OnekeyShare oks = new OnekeyShare();
    		oks.setAddress("");
    		
    		if (Float.parseFloat(task.getPrice())>=5.0) {
    			oks.setTitle(task.getSubject());
    		} else {
    			oks.setTitle(task.getSubject());
    		}    		
    		// Both the title link and the share URL point at the task's page, keyed by the task
    		// id.
    		oks.setTitleUrl("http://www.share-pages.example/wap/index.html?tid="+task.getTaskid());
    		if (Float.parseFloat(task.getPrice())>=5.0) {
    			oks.setText(task.getDescription());
    		} else {
    			oks.setText(task.getDescription());
    		}
    		
    		oks.setImageUrl("http://www.photo-tasks.example/"+task.getLogo());
    		oks.setUrl("http://www.share-pages.example/wap/index.html?tid="+task.getTaskid());
    		oks.setSite(getString(R.string.app_name));
    		oks.setSiteUrl("http://www.share-pages.example/wap/index.html");
    		   
    		// The venue name, description and coordinates are fixed values, the same for every
    		// task.
    		oks.setVenueName("Southeast in China");
    		oks.setVenueDescription("This is a beautiful place!");
    		oks.setLatitude(23.122619f);
    		oks.setLongitude(113.372338f);
    		// 是否直接分享（true则直接分享）
    		oks.setSilent(false);
    		
            // Lets ShareContentCustomizer append the URL to the text for some platforms.
            oks.setShareContentCustomizeCallback(new ShareContentCustomizer());
    		
    		oks.show(TaskAudioActivity2.this);   
    	}
	}
	
	/**
	 * Clears any earlier custom title and text so shareTaskLink falls back to the task subject and
	 * the shortest URL form.
	 */
	public void showShareOptions(int taskid){
		this.shareText="";
		this.sharetitle="";
		showSharePopup(taskid);
	}
	
	/**
	 * Shares a page keyed by the task id minus 10000000 and the current tab number; example:
	 * taskid 10000123 on tab 2 gives /taskshow/123/edit/2.
	 */
	public void shareTaskLink(int taskid) {
		int realid = taskid-10000000;
		
		if(taskState==0) {
    		Toast.makeText(this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
    	} else {
    		OnekeyShare oks = new OnekeyShare();
    		oks.setAddress("");
    		// An empty sharetitle or shareText falls back to the task subject.
    		if(this.sharetitle.equals("")) {
    			oks.setTitle(task.getSubject());
    		} else {
    			oks.setTitle(this.sharetitle);
    		}
    		
    		if(this.shareText.equals("")) {
    			oks.setText(task.getSubject());
    		} else {
    			oks.setText(this.shareText);
    		}
    		
    		
    		oks.setImageUrl("http://www.photo-tasks.example/"+task.getLogo());
    		
    		// Three URL forms: no title gives /taskshow/id/edit/state, a title adds one encoded
    		// segment, and title plus text adds two.
    		if(this.sharetitle.equals("")) {
    			oks.setUrl("http://www.share-pages.example/site/taskshow/"+realid+"/edit/"+this.taskState);
    			oks.setTitleUrl("http://www.share-pages.example/site/taskshow/"+realid+"/edit/"+this.taskState);
    		} else {
    			if(this.shareText.equals("")) {
    				// URLEncoder.encode without a charset uses the platform default encoding.
    				oks.setUrl("http://www.share-pages.example/site/taskshow/"+realid+"/edit/"+this.taskState+"/"+URLEncoder.encode(this.sharetitle));
        			oks.setTitleUrl("http://www.share-pages.example/site/taskshow/"+realid+"/edit/"+this.taskState+"/"+URLEncoder.encode(this.sharetitle));
    			} else {
    				oks.setUrl("http://www.share-pages.example/site/taskshow/"+realid+"/edit/"+this.taskState+"/"+URLEncoder.encode(this.sharetitle)+"/"+URLEncoder.encode(this.shareText));
        			oks.setTitleUrl("http://www.share-pages.example/site/taskshow/"+realid+"/edit/"+this.taskState+"/"+URLEncoder.encode(this.sharetitle)+"/"+URLEncoder.encode(this.shareText));
    			}
    		}
    		
    		oks.setSite(getString(R.string.app_name));
    		oks.setSiteUrl("http://www.share-pages.example");
    		   
    		oks.setVenueName("Southeast in China");
    		oks.setVenueDescription("This is a beautiful place!");
    		oks.setLatitude(23.122619f);
    		oks.setLongitude(113.372338f);
    		// 是否直接分享（true则直接分享）
    		oks.setSilent(false);
    		
            oks.setShareContentCustomizeCallback(new ShareContentCustomizer());
    		
    		oks.show(TaskAudioActivity2.this);   
    	}
	}
	
    /** ShareContentCustomizeCallback实例，用于对不同平台的分享内容做个性化定制 */
	public class ShareContentCustomizer implements ShareContentCustomizeCallback {

		/**
		 * For Sina Weibo, short message and Tencent Weibo, the URL is appended straight onto the
		 * text with no separator.
		 */
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			}
			
            if(platform.getName().equals("ShortMessage")) {
            	paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
            
            if(platform.getName().equals("TencentWeibo")) {
            	paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
		}

	}
	
	/**
	 * Fires a GET for the task on the ti.php endpoint; all callbacks are empty, so neither the
	 * data nor a failure is used.
	 */
	public void prefetchTask(int taskid) {
		String uploadUrl = 
				"https://www.photo-tasks.example/appx/ti.php?u=USER_ID" +
				"&f=1&c=0&b=0&s=16" + 
				"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		// "&t=" is appended after signing, so the task id sits outside what buildSignedUrl
		// produced.
		String prefetchUrl = app.buildSignedUrl(uploadUrl)+"&t="+taskid;    	
    	
    	FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
    	fh.get(prefetchUrl, new AjaxCallBack<Object>(){

	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	        }
	
			@Override
			public void onLoading(long count, long current) {

			}
	
			@Override
			public void onStart() {

			}
	
			@Override
			public void onSuccess(Object t) {
			}

		});
	}
	
	/**
	 * Clears the content area, shows the spinner and fetches task data for taskid; on success the
	 * data goes into the task manager and reloadTask redraws.
	 */
	public void loadTaskList(int taskid) {
		LinearLayout picInfoList = (LinearLayout) findViewById(R.id.pic_infor_list);	
		picInfoList.removeAllViews();
			
		showLoadingBar();
    	
		String uploadUrl = 
				"https://www.photo-tasks.example/app/tl.php?u=USER_ID" +
				"&f=1&c=0&b=0&s=32" + 
				"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		// As in prefetchTask, the task id is appended after signing.
		String loadTaskUrl = app.buildSignedUrl(uploadUrl)+"&t="+taskid;    	
    	
    	FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
    	fh.get(loadTaskUrl, new AjaxCallBack<Object>(){

	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	            // On failure only a toast appears; the spinner stays and taskState remains 0.
	            Toast.makeText(TaskAudioActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
	        }
	
			@Override
			public void onLoading(long count, long current) {

			}
	
			@Override
			public void onStart() {

			}
	
			@Override
			public void onSuccess(Object t) {
				
				// Stores the reply in the task manager with arguments 0 and 100 before reloadTask
				// looks the task up again.
				app.getTaskManager().readtask((String)t, 0, 100);

				reloadTask();
			}

		});
	}

	
	/**
	 * Fetches the task's pictures; type 1 draws the applied list and any other value the sold
	 * list, and the tab buttons are recolored before the request so the choice shows at once.
	 */
	public void loadPicList(final int type) {
		// Removes this task's NewPic rows first, so the list is rebuilt only from what this
		// request stores.
		FinalDb.create(this).deleteByWhere(NewPic.class,"taskid="+tid);
		
        LinearLayout picInfoList = (LinearLayout) findViewById(R.id.pic_infor_list);	
		picInfoList.removeAllViews();
			
		showLoadingBar();
    	
		String taskListUrl = "";
		
		// Both types request the same detail URL; they differ only in title, tab colors and which
		// renderer runs afterwards.
		if(type==1) {
			taskListUrl = taskDetailUrl;
			TextView thetitle = (TextView) findViewById(R.id.thetitle);
			thetitle.setText("应赏照片");
			
			this.listButton.setBackgroundColor(this.syscolor);
			this.listButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
			this.infoButton.setBackgroundColor(Color.TRANSPARENT);
			this.infoButton.setTextColor(Color.BLACK);
			this.soldButton.setBackgroundColor(Color.TRANSPARENT);
			this.soldButton.setTextColor(Color.BLACK);
		} else {
			taskListUrl = taskDetailUrl;
			TextView thetitle = (TextView) findViewById(R.id.thetitle);
			thetitle.setText("已领赏的照片");
			
			this.listButton.setBackgroundColor(Color.TRANSPARENT);
			this.listButton.setTextColor(Color.BLACK);
			this.infoButton.setBackgroundColor(Color.TRANSPARENT);
			this.infoButton.setTextColor(Color.BLACK);
			this.soldButton.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
			this.soldButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
		}
    	
		// taskDetailUrl is empty if no task was ever found, but the tab guards keep this method
		// from running then.
		String loadPicUrl = app.buildSignedUrl(taskListUrl);    	
    	
    	FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
    	fh.get(loadPicUrl, new AjaxCallBack<Object>(){

	        // On failure the list is still drawn with flag 0 from whatever is stored locally.
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {	    
	        	Toast.makeText(TaskAudioActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
	        	
	        	if(type==1){
	        		showAppliedPics(0);
	        	} else {
	        		showReceivedPics(0);
	        	}
	        }
	
			@Override
			public void onLoading(long count, long current) {

			}
	
			@Override
			public void onStart() {

			}
	
			@Override
			public void onSuccess(Object t) {
				// Saves the reply's pictures locally, then the matching renderer draws with flag
				// 1; the renderer checks taskState, so a result for a tab the user already left is
				// not drawn.
				TaskPhotoListManager taskPicList = new TaskPhotoListManager(TaskAudioActivity2.this, app, thirdWidth, task.getTaskid(), 0, 1);
				taskPicList.saveNewPics((String)t, 0);
				
				if(type==1){
					showAppliedPics(1);
				}
				else
				{
					showReceivedPics(1);
				}
			}
		});
	}
	
	/**
	 * Replaces the content area with a centered spinner 100 pixels wide.
	 */
	public void showLoadingBar() {
		ProgressBar loadingBar = new ProgressBar(this);

		LinearLayout picInfoList = (LinearLayout) findViewById(R.id.pic_infor_list);
		picInfoList.removeAllViews();
		// The bar is added before its layout params are read, because only then does it have
		// LinearLayout params to cast and change.
		picInfoList.addView(loadingBar);
			
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loadingBar.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT; 
		lp.width = 100;
		lp.gravity = Gravity.CENTER;
		loadingBar.setLayoutParams(lp);
	}
	
	/**
	 * Draws the task's detail page into the shared content area and wires its buttons; nothing is
	 * drawn unless taskState is 1, though the top share button is hidden either way.
	 */
	public void showTaskInfo() {
		this.topShareButton.setVisibility(View.GONE);		
		
		if(taskState==1) {
			// Starts the company fetch once; its reply sends message 4, which calls back here and
			// fills the company sections.
			if(company==null){
				loadCompany(task.getOwner());
			}
			
	        LinearLayout picInfoList = (LinearLayout) findViewById(R.id.pic_infor_list);
	        // The alpha byte of 0xffffff is zero, so this color is fully transparent.
	        picInfoList.setBackgroundColor(0xffffff);
	        
	        picInfoList.removeAllViews();

	        TextView thetitle = (TextView) findViewById(R.id.thetitle);
	        thetitle.setText("悬赏信息");

	        this.infoButton.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
	        this.infoButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
	        this.listButton.setBackgroundColor(Color.TRANSPARENT);
	        this.listButton.setTextColor(Color.BLACK);
	        this.soldButton.setBackgroundColor(Color.TRANSPARENT);
	        this.soldButton.setTextColor(Color.BLACK);
		        
	        // The task_infor layout is inflated fresh on each call, so every redraw rebuilds all
	        // its views and listeners.
	        View view = LayoutInflater.from(this).inflate(R.layout.task_infor, null);	
			picInfoList.addView(view);
			
			ImageView apply_stat = (ImageView) view.findViewById(R.id.task_infor_apply_stat);
			// The saved flag arrives as the string "True"; any other value shows the unsaved icon.
			if(task.getSaved().equals("True")) {
				apply_stat.setImageResource(R.drawable.v3saved);
			} else {
				apply_stat.setImageResource(R.drawable.v3save);
			}
			
			//pic
			ImageView taskImage = (ImageView) view.findViewById(R.id.task_infor_cover);
			// The full logo URL is kept in the tag so the tap handler can open the cover popup for
			// it.
			if(!task.getLogo().equals("")) {
				ImageLoader.getInstance().displayImage("http://www.photo-tasks.example/"+task.getLogo(), taskImage);
				taskImage.setTag("http://www.photo-tasks.example/"+task.getLogo());

				taskImage.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String imgUrl = (String) v.getTag();
						showCoverPopup(imgUrl);
					}					
				});
			} else {
				taskImage.setImageResource(R.drawable.defaultpng);
			}

			TextView time_str = (TextView) view.findViewById(R.id.task_infor_time);
			
			// Stat 0 shows days remaining, replaced by a red "photo count reached" when concern
			// count has reached the amount; stats 1, 4 and 5 show ended, under review and stopped;
			// other values keep the layout's text.
			if(task.getStat()==0) {
				time_str.setText("时间还剩"+getDuration(task.getEndtime())+"天");
				
				if(task.getAmount()<=task.getConcerncount()) {
					time_str.setText("照片数量已经满足要求");
					time_str.setTextColor(Color.rgb(255, 0, 0));
				}
			} 			
				
			if(task.getStat()==1) {
				time_str.setText("悬赏已经结束");
			}
			
			if(task.getStat()==4) {
				time_str.setText("审核中...");
			}
			
			if(task.getStat()==5) {
				time_str.setText("悬赏已经停止");
			}
			
			time_str.getPaint().setFakeBoldText(false);
			
			WebView task_infor_adweb = (WebView) findViewById(R.id.task_infor_adweb);
			LinearLayout task_infor_adweb_area = (LinearLayout) findViewById(R.id.task_infor_adweb_area);
			
			task_infor_adweb.setBackgroundColor(0);
			
			// Para1 "normal" hides the ad web view and its area; any other value loads the task's
			// ad page.
			if(task.getPara1().equals("normal")) {
				task_infor_adweb.setVisibility(View.GONE);
				task_infor_adweb_area.setVisibility(View.GONE);
			} else {
				String loadAdUrl = 
					"https://www.photo-tasks.example/appx/taskad.php?t=TASK_ID";
	    		
	    		loadAdUrl = loadAdUrl.replaceAll("TASK_ID", task.getTaskid()+"");    			
				
				task_infor_adweb.loadUrl(loadAdUrl);
			}
			
			// Only the task owner, matched by user index, can tap the ad area to add an ad.
			if(task.getOwner()==app.getUserIndex()) {
				task_infor_adweb_area.setOnClickListener(new View.OnClickListener(){
		
					@Override
					public void onClick(View v) {
						addad(v);
					}
					
				});
			}
			
			ImageView iv = (ImageView) findViewById(R.id.task_infor_ward);
			
			// The reward icon animates in only for the owner of a task whose para1 is "sponor".
			if(task.getOwner()==app.getUserIndex() && task.getPara1().equals("sponor")) {
				this.showWithAnimation(iv);
			}
			
			iv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					addad(v);
				}
				
			});

			
			TextView pv_txt = (TextView) view.findViewById(R.id.task_infor_pv);
			pv_txt.setText(task.getPv()+"次浏览");
			
			TextView task_price = (TextView) view.findViewById(R.id.task_infor_price);
			task_price.setText("￥"+task.getPrice());
			task_price.getPaint().setFakeBoldText(false);
						
			TextView task_title = (TextView) view.findViewById(R.id.task_infor_title);
			task_title.setText(task.getSubject());
			task_title.getPaint().setFakeBoldText(false);
			
			TextView lab_txt = (TextView) view.findViewById(R.id.bottom_btn_mine_title);
			lab_txt.setVisibility(View.GONE);
			
			TextView task_infor_place = (TextView) view.findViewById(R.id.task_infor_place);
			task_infor_place.setVisibility(View.GONE);
			
			// Either an empty city or an empty street gives "no shooting location limit"; the view
			// is hidden in both cases.
			if(task.getCity().equals("")) {
				task_infor_place.setText("不限制拍照地点");
			} else {
				if(task.getStreet().equals("")){
					task_infor_place.setText("不限制拍照地点");							
				}else{
					task_infor_place.setText(task.getCity()+"  "+task.getStreet());
				}						
			}
			task_infor_place.getPaint().setFakeBoldText(false);
			
			// description label
			TextView description_lable_txt = (TextView) view.findViewById(R.id.photo_row_title_2);
			description_lable_txt.setText("悬赏要求:");
			
			// description
			TextView task_description = (TextView) view.findViewById(R.id.task_infor_description);
			task_description.setText(task.getDescription());
			task_description.getPaint().setFakeBoldText(false);

			// replace non-tel links with spans that open WebShowActivity
			CharSequence sp = task_description.getText();
			// Only runs when the text comes back as a Spannable; then every span is cleared and
			// links whose URL lacks "tel:" are re-added as LinkSpan, so telephone links become
			// plain text.
			if (sp instanceof Spannable) {
				int end = sp.length();
				Spannable spx = (Spannable) task_description.getText();
				URLSpan[] urls = spx.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(sp);

				style.clearSpans();
				for (URLSpan url : urls) {
					if(url.getURL().indexOf("tel:")<0) {
						style.setSpan(new LinkSpan(url.getURL()), spx.getSpanStart(url), spx.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);	
					}					
				}
				task_description.setText(style);
			} 
			
			TextView task_starttime = (TextView) view.findViewById(R.id.task_infor_starttime);
			// Drops any "00:00:00" time part from the publish time.
			task_starttime.setText(task.getPubtime().replaceAll("00:00:00", ""));
			task_starttime.getPaint().setFakeBoldText(false);
			
			TextView task_count = (TextView) view.findViewById(R.id.task_infor_count);
			task_count.setText(task.getAmount()+"张");
			task_count.getPaint().setFakeBoldText(false);

			TextView task_infor_pubname = (TextView) view.findViewById(R.id.task_infor_pubname);
			// Underlined and tinted with the theme color to look like a link; the tapped area
			// opens SpaceActivity6 with the publisher id and flag 1.
			task_infor_pubname.setText(Html.fromHtml("<u>" + task.getPubname() + "</u>"));
			task_infor_pubname.setTextColor(syscolor);
			
			LinearLayout task_infor_pub_area = (LinearLayout) view.findViewById(R.id.task_infor_pub_area);
			// The id is read back from the tag at tap time and must be an Integer for the cast in
			// the listener.
			task_infor_pub_area.setTag(task.getPubid());
			
			task_infor_pub_area.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent();
     	    		
     	    		intent.setClass(TaskAudioActivity2.this, SpaceActivity6.class);
     	    		intent.putExtra("uid", (Integer)v.getTag());	
     	    		intent.putExtra("flag", 1);
     	    		startActivity(intent);
				}
			});
			
			TextView task_infor_sponsor = (TextView) view.findViewById(R.id.task_infor_sponsor);
			task_infor_sponsor.setText(Html.fromHtml("<u>" + task.getSponsorname() + "</u>"));
			task_infor_sponsor.setTextColor(syscolor);
			
			LinearLayout task_infor_sponsor_area = (LinearLayout) view.findViewById(R.id.task_infor_sponsor_area);
			task_infor_sponsor_area.setTag(task.getSponsorid());
			
			task_infor_sponsor_area.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent();
     	    		
     	    		intent.setClass(TaskAudioActivity2.this, SpaceActivity6.class);
     	    		intent.putExtra("uid", (Integer)v.getTag());	
     	    		intent.putExtra("flag", 1);
     	    		startActivity(intent);
				}
			});
			
			// Normal tasks have no sponsor, so the sponsor row is hidden.
			if(task.getPara1().equals("normal")) {
				task_infor_sponsor_area.setVisibility(View.GONE);
			}
			
			// ad text
			TextView ad_txt = (TextView) findViewById(R.id.task_infor_ad);
			// Takes focus so the ad text can show its focused state.
			ad_txt.requestFocusFromTouch(); 
			
			ad_txt.setText("示例商户，电话号码 0000000000  地址：示例市示例区示例路1号");
				
			// apply button			
	        Button apply_btn = (Button) view.findViewById(R.id.task_infor_apply_btn);
	        
	        // The task object rides on the button tag so the listener uses the one drawn with it.
	        apply_btn.setTag(task);
	        apply_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					NewTask task = (NewTask)v.getTag();
					
					applyTask(v, task.getTaskid());					
				}
	        });
	        
	        LinearLayout task_infor_related_task = (LinearLayout) findViewById(R.id.task_infor_related_task);
	        LinearLayout task_infor_company_infor = (LinearLayout) findViewById(R.id.task_infor_company_infor);
	       	        
	        // Without a company both sections are hidden; related tasks appear only when the
	        // company has more than one task.
	        if(company==null) {
				task_infor_related_task.setVisibility(View.GONE);
				task_infor_company_infor.setVisibility(View.GONE);  
	        } else {
	        	if(company.task.size()<=1) {
	        		task_infor_related_task.setVisibility(View.GONE);  
	        	} else {
	        		task_infor_related_task.setVisibility(View.VISIBLE);
	        		
	        		// Each related task gets a row with price, subject and a label chosen from its
	        		// category id; ids 0 to 6 have labels, any other leaves the layout's text.
	        		for(int i=0; i<company.task.size(); i++) {
	        			View relate_item = View.inflate(this, R.layout.relate_task_item, null);
	        			task_infor_related_task.addView(relate_item);
	        			        			
	        			TextView relate_task_price = (TextView) relate_item.findViewById(R.id.relate_task_price);
	        			relate_task_price.setText("￥"+company.task.get(i).getTaPrice());
	        			
	        			TextView relate_task_subject = (TextView) relate_item.findViewById(R.id.relate_task_subject);
	        			relate_task_subject.setText(company.task.get(i).getTaSubject());
	        			
	        			TextView relate_task_goal = (TextView) relate_item.findViewById(R.id.relate_task_goal);
	        			
	        			if(company.task.get(i).getTaCatID()==0){
	        				relate_task_goal.setText(" ");
	        			} 
	        			
	        			if(company.task.get(i).getTaCatID()==1){
	        				relate_task_goal.setText("拍网页");
	        			}
	        			
	        			if(company.task.get(i).getTaCatID()==5){
	        				relate_task_goal.setText("加关注");
	        			}
	        			
	        			if(company.task.get(i).getTaCatID()==6){
	        				relate_task_goal.setText("朋友圈");
	        			}
	        			
	        			if(company.task.get(i).getTaCatID()==2){
	        				relate_task_goal.setText("拍手写");
	        			}
	        			
	        			if(company.task.get(i).getTaCatID()==3){
	        				relate_task_goal.setText("拍商品");
	        			}
	        			
	        			if(company.task.get(i).getTaCatID()==4){
	        				relate_task_goal.setText("到店拍");
	        			}	        			
	        			
	        			// Tapping opens another instance of this activity with the related task id
	        			// plus 10000000 as its "taskid".
	        			relate_item.setTag(company.task.get(i).getTaID());
	        			
	        			relate_item.setOnClickListener(new View.OnClickListener(){
	    					@Override
	    					public void onClick(View v) {
	    						int taskid = (Integer)v.getTag();
	    						
	    						Intent intent = new Intent();
	    						intent.setClass(TaskAudioActivity2.this, TaskAudioActivity2.class);
	    						intent.putExtra("taskid", taskid+10000000);	    						
	    						startActivity(intent);	    						
	    					}	        				
	        			});
	        		}
	        	}
	        	
				// An empty company name hides the company block; otherwise website, phone and
				// address are filled in.
				if(company.getName().equals("")) {
					task_infor_company_infor.setVisibility(View.GONE);
				} else {
					task_infor_company_infor.setVisibility(View.VISIBLE);
					
					RelativeLayout task_infor_company_infor_webbtn = (RelativeLayout) findViewById(R.id.task_infor_company_infor_webbtn);
					TextView task_infor_company_infor_web = (TextView) view.findViewById(R.id.task_infor_company_infor_web);
					task_infor_company_infor_web.setText("网站："+company.getWeb());
					
					RelativeLayout task_infor_company_infor_phonebtn = (RelativeLayout) findViewById(R.id.task_infor_company_infor_phonebtn);
					TextView task_infor_company_infor_phone = (TextView) view.findViewById(R.id.task_infor_company_infor_phone);
					task_infor_company_infor_phone.setText("电话："+company.getPhone());

					TextView task_infor_company_infor_addr = (TextView) view.findViewById(R.id.task_infor_company_infor_addr);
					task_infor_company_infor_addr.setText("地址："+company.getAddr());
				}
	        }

			// The info page's own share button uses shareTask, not the link share used by the top
			// bar.
			Button btn = (Button) findViewById(R.id.task_infor_share_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareTask();
				}
			});
		} 
    }
	
	/**
	 * Opens a description link inside WebShowActivity with the URL under the "url" extra, instead
	 * of letting the span open it elsewhere.
	 */
	private class LinkSpan extends ClickableSpan {
		private String url;

		LinkSpan(String mURL) {
			url = mURL;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(TaskAudioActivity2.this,  WebShowActivity.class);
			intent.putExtra("url", url);    	    		                
			startActivity(intent);  
		}
	}
    
    /**
     * Makes the view visible, then plays the buttonshow animation on it.
     */
    public void showWithAnimation(ImageView tv) {
    	tv.setVisibility(tv.VISIBLE);
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.buttonshow);
		tv.startAnimation(animation1);
    }
    
 	/**
 	 * Draws the applied list through TaskPhotoListManager with mode 0; flag is 1 after a
 	 * successful fetch and 0 after a failed one.
 	 */
 	public void showAppliedPics(int flag){
 		this.topShareButton.setVisibility(View.VISIBLE);
 		
 		// Skipped unless the applied tab is still active, so a reply arriving after a tab switch
 		// does not overwrite the other view.
 		if(taskState==2) {
 			LinearLayout picInfoList = null;
 			try {
 				picInfoList = (LinearLayout) findViewById(R.id.pic_infor_list);
 			} catch(NullPointerException e) {
 				return;
 			}
 			
 			picInfoList.removeAllViews();
 			
 	        TextView thetitle = (TextView) findViewById(R.id.thetitle);
 	        thetitle.setText("应赏照片");
 			
 	        this.listButton.setBackgroundColor(this.syscolor);
 	        this.listButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
 	        this.infoButton.setBackgroundColor(Color.TRANSPARENT);
 	        this.infoButton.setTextColor(Color.BLACK);
 	        this.soldButton.setBackgroundColor(Color.TRANSPARENT);
 	        this.soldButton.setTextColor(Color.BLACK);
 			
 			String fdup = app.getCookieJson();

			// Mode 0 here and mode 2 in showReceivedPics select which list the manager builds.
			TaskPhotoListManager taskPicList = new TaskPhotoListManager(this, app, thirdWidth, task.getTaskid(), 0, flag);		
 			View picListView = taskPicList.createListView(null);
 			picInfoList.addView(picListView);
 		}
 	}
 	
 	/**
 	 * Fetches seller details for an owner id without the cookie header; a failure is ignored and
 	 * company stays null.
 	 */
 	public void loadCompany(int cid){
 		
 		String loadCompanyUrl = 
				"https://www.photo-tasks.example/appx/getseller.php?u=OWNER";
		
		loadCompanyUrl = loadCompanyUrl.replaceAll("OWNER", cid+"");    
 		
 		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
 		fh.get(loadCompanyUrl, new AjaxCallBack<Object>(){
 			
 		@Override
 		public void onFailure(Throwable t, int errorNo, String strMsg) {
 		        
 		}
 			
 		@Override
 		public void onLoading(long count, long current) {
 		}
 		
 	    @Override
 	    public void onStart() {
 	    }
 		
 	    @Override
 	    public void onSuccess(Object t) {
 	    		// A reply of "0" means no company, leaving company null so the sections stay
 	    		// hidden.
 	    		if(!((String)t).equals("0")) {
 	    			company = new Company();
 	    			company.setData((String)t);

 	    			// The redraw goes through the handler, code 4, which only redraws while the
 	    			// info tab is active.
 	    			Message msg = handler.obtainMessage();
 	    			msg.what = 4;
 	    			handler.sendMessage(msg);
 	    		}
 	    	}

 	    }); 		
 	}
 	
 	/**
 	 * Same as showAppliedPics but for the sold list, drawn only while taskState is 3.
 	 */
 	public void showReceivedPics(int flag){
 		this.topShareButton.setVisibility(View.VISIBLE);
 		
 		if(taskState==3) {
 			LinearLayout picInfoList = null;
 			try {
 				picInfoList = (LinearLayout) findViewById(R.id.pic_infor_list);
 			} catch(NullPointerException e) {
 				return;
 			}
 			
 			picInfoList.removeAllViews();

 	        TextView thetitle = (TextView) findViewById(R.id.thetitle);
 	        thetitle.setText("已领赏的照片");
 			
 	        this.listButton.setBackgroundColor(Color.TRANSPARENT);
 	        this.listButton.setTextColor(Color.BLACK);
 	        this.infoButton.setBackgroundColor(Color.TRANSPARENT);
 	        this.infoButton.setTextColor(Color.BLACK);
 	        this.soldButton.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
 			this.soldButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
 	        
 			String fdup = app.getCookieJson();
 			
			TaskPhotoListManager taskPicList = new TaskPhotoListManager(this, app, thirdWidth, task.getTaskid(), 2, flag);
			
 			View mineListView = taskPicList.createListView(null);
 			picInfoList.addView(mineListView);
 		}
 	}
 	
 	/**
 	 * With no logged-in user it shows the login dialog; otherwise it sends the apply request at
 	 * once.
 	 */
 	public void applyTask(View v, int taskid){
 		if(app.getUserIndex()==0) {
 			loginPrompt.showLoginDialog(v, new AccountDialogs.LoginCallback(){
				@Override
				public void onSuccess() {
					
				}
			});
 		} else {
 			submitApply(taskid);
 		}
 	}
 	
 	/**
 	 * Sends the apply request; a JSON reply with "sum" marks the task saved, stores the sum,
 	 * redraws the info page and shows status 13.
 	 */
 	public void submitApply(final int taskid){					
		String uploadUrl = 
				"https://www.photo-tasks.example/app/ts.php?u=USER_ID&t=TASK_ID" +
				"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		uploadUrl = uploadUrl.replaceAll("TASK_ID", taskid+"");
		
		uploadUrl = app.buildSignedUrl(uploadUrl);			
		
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
    		
		    @Override
		    public void onFailure(Throwable t, int errorNo, String strMsg) {
		    }

		    @Override
		    public void onSuccess(Object t) {	
		    	// All-digit replies and network failures are silently ignored.
		    	if(!isNumeric((String)t)) {
		    		try { 
			    	    JSONObject jsonTree = (JSONObject) new JSONTokener((String)t).nextValue();
			    	    // getString throws JSONException when "sum" is missing, which ends the
			    	    // handling with no change.
			    	    String sum = jsonTree.getString("sum");
			    	    
			    	    app.getTaskManager().changeSaved(taskid);
			    	    
			    	    // Must be stored before showStatusMessage(13), which reads it back from
			    	    // app.getLayoutJson() for its total.
			    	    app.setLayoutJson(sum);
			    	    
			    	    refreshTask();
			    	    showStatusMessage(13);
			    	} catch (JSONException ex) {
			    	    // structure isn't JSONObject
			    	} catch (ClassCastException ex) {
			    		// typecast/cast didn't work
			    	}
	 	    	}
		    	
		    	
		    }

		  };
		  
	    fh.get(uploadUrl, callback);
	}
 	
 	/**
 	 * Re-reads the task from the manager so the saved flag changed by submitApply is drawn; only
 	 * on the info tab.
 	 */
 	public void refreshTask() {
 		if(taskState==1) {
 			task = app.getTaskManager().findTaskById(task.getTaskid());
 			
 			showTaskInfo();
 		}
 	}
 	
    /**
     * Returns whole days until the given date, rounded up and never negative; example: an end 36
     * hours ahead gives 1.5, which becomes "2".
     */
    public String getDuration(String duration) {
    	long mint =  this.getTime(duration);
		long now = System.currentTimeMillis();
		// 86400000 is the number of milliseconds in a day.
		long days = (long) Math.ceil((double)(mint-now)/86400000);
		if(days<=0) {
			days=0;
		}
    	
    	return days+"";
    }
    
    /**
     * Parses a yyyy-MM-dd date at local midnight; anything unparsable returns 0, which getDuration
     * then turns into "0" days.
     */
    public long getTime(String time) {
    	long mint = 0;
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
        	Date temp_date = format.parse(time);
        	mint = temp_date.getTime();
        } catch (ParseException e) {}  
    	
    	return mint;
    }
    
    /**
     * true starts playback of the recorded file, false stops it.
     */
    private void togglePlayback(boolean play) {
    	if(play) {
    		startPlaying();
    	} else {
    		stopPlaying();
    	}
    }
    
    /**
     * Plays the recording at audioPath and flips audioEnabled off so the next message 12 stops
     * playback instead.
     */
    private void startPlaying() {
    	popupHelper.audioEnabled = false;
    	
    	if(audioPath.equals("")) {
        	Toast.makeText(this, "请先录音！", Toast.LENGTH_SHORT).show();
        	// No recording yet, so the flag is restored and the next press tries again.
        	popupHelper.audioEnabled = true;
		} else {
        	listenButton.setText("停止");
        	player = new MediaPlayer();
        	
        	// On natural completion the label and flag are reset and the player released, leaving
        	// the same state as stopPlaying.
        	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					listenButton.setText("试听");
		        	popupHelper.audioEnabled = true;
					releasePlayer();
				}        		
        	});           
            
            // Only IOException is caught, logging the failure; the button still reads "停止" until
            // stopped.
            try {
                player.setDataSource(audioPath);
                player.prepare();
                player.start();
            } catch (IOException e) {
                Log.e("LOG_TAG", "Play prepare() failed");
            }
		}
                
    }
    
    /**
     * Safe to call with no player or button: it resets the flag, restores the label if a button is
     * known, and releases any player.
     */
    private void stopPlaying() {
    	popupHelper.audioEnabled = true;
    	
    	if(listenButton!=null) {
    		listenButton.setText("试听");
    	}
    	if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    
    /**
     * Unlike stopPlaying, it does not call stop or touch the flag or label.
     */
    public void releasePlayer(){
    	if (player != null) {
            player.release();
            player = null;
        }
    }
 	
    /**
     * Both are cleared by showShareOptions; when non-empty, shareTaskLink uses them for the title,
     * text and extra URL segments.
     */
    public String sharetitle = "";
    public String shareText = "";
 	
 	/**
 	 * Shows the custom alert layout with a message chosen by status code; codes 3 and 6 also close
 	 * the register or login popup when one exists, and an unlisted code leaves the layout's text.
 	 */
 	public void showStatusMessage(int status) {
 		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		// show() comes first so the dialog's window exists; the custom layout then replaces its
		// content.
		myDialog.show();
		Window window = myDialog.getWindow();			
		window.setContentView(R.layout.alert_dialog);

		Button okbutton = (Button) window.findViewById(R.id.alertbtn);
		final AlertDialog mmyDialog = myDialog;

		okbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mmyDialog.dismiss();
			}
		});
		
		TextView tv = (TextView) window.findViewById(R.id.alert_text);
		if(status==1) {
			tv.setText("用户名格式不正确。");
		}
		if(status==2) {
			tv.setText("两次密码输入不一致。");
		}
		if(status==3) {
			tv.setText("注册成功。");
			if(registerPopup!=null){
				registerPopup.dismiss();
			}			
		}
		if(status==4){
			tv.setText("注册不成功。");
		}
		if(status==5){
			tv.setText("密码不能为空。");
		}
		if(status==6){
			tv.setText("登录成功。");
			if(loginPopup!=null){
				loginPopup.dismiss();
			}
		}
		if(status==7){
			tv.setText("登录失败，请检查用户名和密码。");
		}
		if(status==8){
			tv.setText("请查看您的邮箱或短信。");
		}
		if(status==9){
			tv.setText("重置密码失败，请检查用户名是否正确。");
		}
		if(status==10){
			tv.setText("该帐户已经注册。");
		}
		if(status==11){
			tv.setText("成功抢到任务。");
		}
		if(status==12){
			tv.setText("网络环境故障，请稍后再试。");
		}
		// Reads the total that submitApply stored through app.setLayoutJson.
		if(status==13){
			tv.setText("成功抢到任务。\n领取任务的总额已达 "+app.getLayoutJson()+" 元。");
		}
		if(status==14){
			tv.setText("系统忙，请稍后再试。");
		}
		if(status==15){
			tv.setText("请勾选“已阅读并同意《用户协议》”。");
		}
		if(status==16){
			tv.setText("你有新消息。");
		}
	}
 	
 	
	/**
	 * 判断是否为整数
	 * @param str 传入的字符串
	 * @return 是整数返回true,否则返回false
	 */
	
	public static boolean isNumeric(String str){
	    // Matches the whole string against digits only; the empty string matches, "123" matches,
	    // and "-1" or "1.5" do not.
	    Pattern pattern = Pattern.compile("[0-9]*");
	    return pattern.matcher(str).matches();   
	}
	
	/**
	 * Stops a running MP3 recording, playback and the MediaRecorder, then recycles the two cached
	 * bitmaps if they are set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only stopped while a recording is running.
		if(mp3Recorder!=null) {
			mp3Recorder.stop();
		}
		
		// stopPlaying also resets the popup flag and label, which does no harm while the activity
		// is being destroyed.
		stopPlaying();
    	releaseRecorder();
    	
        if(cachedBitmapOne!=null) {
        	cachedBitmapOne.recycle(); 
        	cachedBitmapOne = null;
        }
        
        if(cachedBitmapTwo!=null) {
        	cachedBitmapTwo.recycle(); 
        	cachedBitmapTwo = null;
        }
    }
	
	/**
	 * Shows a full-screen dialog for typing ad text; the popup is built once and reused, and OK
	 * closes it and submits the text.
	 */
	public void addad(View v){
		FrameLayout view=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.pub_ad,null);
		
		final Context mcontext = TaskAudioActivity2.this;			
		
		// Listeners and texts are bound only on first build, so later calls reuse the same input
		// field.
		if(adPopup==null) {
			this.adPopup = new PopupWindow(mcontext);
			ColorDrawable dw = new ColorDrawable(0x90000000);//popup背景支持透明度
			adPopup.setBackgroundDrawable(dw);//设置PopupWindow 的背景
		        
			adPopup.setFocusable(true);
			adPopup.setTouchable(true);	//设置PopupWindow 是否能响应点击事件等
			adPopup.setOutsideTouchable(true);//设置PopupWindow 外部区域是否可以点击
			adPopup.setContentView(view);
			adPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); //Popupwindow 宽度
			adPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); //Popupwindow 高度
			
			TextView tview = (TextView) view.findViewById(R.id.pub_ad_title_text);
			tview.setText("添加广告");
			
			final TextView editText = (TextView) view.findViewById(R.id.pub_ad_text_input);
			
			Button sharebtn = (Button) view.findViewById(R.id.pub_ad_ok_btn);
			sharebtn.setText("确定");
			
			sharebtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					adPopup.dismiss();
					// The popup closes before the request so the progress dialog from submitAd is
					// visible.
					submitAd(editText.getText().toString());
				}
				
			});
			
			Button cancelbtn = (Button) view.findViewById(R.id.pub_ad_cancel_btn);
			cancelbtn.setText("取消");
			
			cancelbtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					adPopup.dismiss();
				}
				
			});
			
			// Both radio options are disabled, so the ad type cannot be chosen here.
			RadioButton adnormal = (RadioButton) view.findViewById(R.id.pub_ad_radio_pic);
			adnormal.setEnabled(false);
			
			RadioButton adsponor = (RadioButton) view.findViewById(R.id.pub_ad_radio_link);
			adsponor.setEnabled(false);
		}
		
		adPopup.showAtLocation(v, Gravity.CENTER,0,0);   
		adPopup.update();
	}
	
	/**
	 * Sends ad text for the task named by tid, then shows the server's message in a dialog
	 * whatever the outcome.
	 */
	public void submitAd(String adtext){	
		progressDialog = DialogUtils.showUploadDialog(TaskAudioActivity2.this, "正在处理...");
		String uploadUrl = 
				"https://www.photo-tasks.example/appx/nad.php?tid=TASK_ID&adtext=ADTEXT" +
				"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		// Uses the raw intent id tid, not the loaded task's id.
		uploadUrl = uploadUrl.replaceAll("TASK_ID", tid+"");
		// quoteReplacement stops '$' and '\' in the ad text from being read as group references by
		// replaceAll. The text is URL-encoded before it is inserted.
		uploadUrl = uploadUrl.replaceAll("ADTEXT", Matcher.quoteReplacement(URLEncoder.encode(adtext)));
		// Signed after both placeholders are filled, so the ad text is part of the signed URL.
		String uploadAdUrl = app.buildSignedUrl(uploadUrl);
		
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(uploadAdUrl, new AjaxCallBack<Object>(){
	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	        	if(progressDialog!=null) {
	        		progressDialog.dismiss();
	        	}
	        	Toast.makeText(TaskAudioActivity2.this, "网络不给力。", Toast.LENGTH_SHORT).show();   
	        }

			@Override
			public void onSuccess(Object t) {
				if(progressDialog!=null) {
	        		progressDialog.dismiss();
	        	}
				
				// stat, message and code default to empty, empty and 0 when the keys are absent;
				// every branch shows message, so a missing message gives an empty dialog.
				String statusJson = (String) t;
				String stat = "";
				String message = "";
				// A reply that is not a JSON object lands in the catch blocks, which show the
				// still-empty message.
				try { 
			 	     JSONObject jsonTree = (JSONObject) new JSONTokener(statusJson).nextValue();
			 	     
			 	    int code = 0;
			 	    
			 	    if (jsonTree.has("stat")) {
			 	    	stat = jsonTree.getString("stat");
			 	    }
			 	     
			 	   if (jsonTree.has("message")) {
			    	    message = jsonTree.getString("message");
			    	}
			 	     
			 	   if (jsonTree.has("code")) {
			 	  	    code = jsonTree.getInt("code");
			 	   }
			 	     
			 	    if(stat.equals("ok")) {
						showMessageDialog(message);	    	 	
			    	} else {
						if(code==10) {
							showMessageDialog(message);
						} else {
							showMessageDialog(message);	
						}			    	 	
			    	}
			 	     
			    } catch (JSONException ex) {
			 	    // structure isn't JSONObject
			    	showMessageDialog(message);
			    } catch (ClassCastException ex) {
			 	    // typecast/cast didn't work
			 	    showMessageDialog(message);
			    }
			}

		});	
	}
	
	/**
	 * Shows the tapped cover image full screen over the content area; the popup is built once and
	 * any tap on it closes it.
	 */
	private void showCoverPopup(String imgUrl){
		if(coverPopup==null){
			View view=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.task_cover_show,null);
			this.coverPopup = new PopupWindow(this);
			// A background drawable is set so outside touches can dismiss the popup.
			coverPopup.setBackgroundDrawable(new BitmapDrawable());
			coverPopup.setFocusable(true);
			coverPopup.setOutsideTouchable(true);
			coverPopup.setContentView(view);
			coverPopup.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);			
			coverPopup.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(coverPopup!=null) {
						coverPopup.dismiss();
					}
				}
				
			});
		}
		
		// The image is looked up in the cached content view and loaded again on each call, so a
		// new URL replaces the old one.
		ImageView cover = (ImageView) coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);
		ImageLoader.getInstance().displayImage(imgUrl, cover);
		
		// Anchored at the bottom center of the content area and raised 100 pixels.
		coverPopup.showAtLocation((View) findViewById(R.id.pic_infor_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,100);
		coverPopup.update();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cover.getLayoutParams();
		// Sized after showing to a square of 2.5 times thirdWidth and stretched with FIT_XY;
		// example: thirdWidth 360 gives 900 by 900 pixels.
		lp.height = (int) (this.thirdWidth*2.5); 
		lp.width = (int) (this.thirdWidth*2.5);
		cover.setLayoutParams(lp);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Same custom alert as showStatusMessage, but it shows any given text, including an empty
	 * string.
	 */
	public void showMessageDialog(String message){		
		AlertDialog myDialog = new AlertDialog.Builder(this).create();
		// Shown before setContentView for the same reason as in showStatusMessage; the OK button
		// dismisses it.
		myDialog.show();
	    Window window = myDialog.getWindow();  			 
	    	    
	    window.setContentView(R.layout.alert_dialog);
	    
	    Button okbutton = (Button)window.findViewById(R.id.alertbtn);		    
	    final AlertDialog p = myDialog;				    
	    okbutton.setOnClickListener(new View.OnClickListener(){
	    public void onClick(View v){
	    	p.dismiss();
	    	}
	    });
	    
	    TextView tv = (TextView)window.findViewById(R.id.alert_text);
		tv.setText(message);
	}
    
}
