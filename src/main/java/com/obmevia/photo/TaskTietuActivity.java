/*
 * Shows one reward task in three tabs: details, submitted photos and rewarded photos. From the
 * details page the user can apply for the task, share it, add an ad text, or open TieTuActivity.
 * onCreate looks the task up in the application's task manager using the "taskid" extra. If the
 * task is not there, it fetches the task list, stores it and calls reloadTask, which sets
 * taskState to 1 and redraws. taskState is the shared switch: 0 blocks the tab buttons, 1 makes
 * refreshView build the details page, and 2 or 3 let showPicTab or showSoldTab draw the lists
 * fetched by loadTabPics. FinalHttp callbacks and messages posted to handler trigger redraws or
 * open other screens.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.tietu.TieTuActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.PhotoListBuilder;
import com.obmevia.photo.widget.TaskPopupManager;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskTietuActivity extends Activity {
	/**
	 * One third of the screen width in pixels, set in onCreate. It is passed to PhotoListBuilder
	 * as the column size and scales the cover popup.
	 */
	private int columnWidth=0;
	private ImageView shareButton;
	private SharedPreferences prefs;
	private Button infoButton=null;
	private Button listButton=null;
	private Button soldButton=null;
	private ImageView captureButton=null;
	private ImageButton returnButton = null;

	/**
	 * Values used: 0 not loaded, 1 details page, 2 submitted-photos tab, 3 rewarded-photos tab.
	 * Each tab handler and each show*Tab method checks this value before drawing.
	 */
	private int taskState=0; //0--未加载任务,1--显示任务信息
	/**
	 * Null until the task manager knows the task id. Most methods dereference it once taskState is
	 * non-zero.
	 */
	private NewTask task=null;

	private PhotoApplication app=null;
	private PopupWindow sharePopup;
	private PopupWindow resumePopup;
	private int mainColor;
	
	private RelativeLayout photoTypeLayout=null;
	/**
	 * Request URL for both photo tabs. Only the TASK_ID token is substituted here; the other
	 * upper-case tokens are left as written and passed to buildSignedUrl. It stays empty while
	 * taskState is 0.
	 */
	private String taskUrl="";
	
	private PopupWindow loginPopup;
	private PopupWindow registerPopup;
	private AlertDialog loadingDialog=null;
	public String username="";
	public String password="";
	public int userId=0;
	
	private Company company=null;
	/**
	 * Raw "taskid" extra from the intent. loadTaskPics, loadTabPics, loadTaskInfo and submitAd use
	 * this value, not task.getTaskid().
	 */
	private int taskId=0;

	private PopupWindow adPopup;
	private TaskPopupManager taskSharePopup;
	/**
	 * Optional title and text for shareTaskById. startShare resets both to empty, which makes the
	 * share fall back to the task subject.
	 */
	public String sharetitle="";
	public String shareText="";
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_page);
		app=(PhotoApplication)getApplication();

		// The screen colour comes from the "syscolor" extra and defaults to rgb(144,210,36). It
		// tints the capture button, the active list tab and the name links. The title bar uses
		// SysBackgroundColor instead.
		mainColor=getIntent().getIntExtra("syscolor", Color.rgb(144, 210, 36));

	    DisplayMetrics metrics = new DisplayMetrics();   
	      getWindowManager().getDefaultDisplay().getMetrics(metrics);
	      
	      // Integer division, so a 1080-pixel-wide screen gives 360 and a 1081-pixel screen also
	      // gives 360.
	      columnWidth=metrics.widthPixels/3;
	      loginPrompt 	= new AccountDialogs(this,app);
	      
	     RelativeLayout mainBar=(RelativeLayout)findViewById(R.id.title_bar);
	     mainBar.setBackgroundColor(SysBackgroundColor.color);

	      photoTypeLayout=(RelativeLayout)findViewById(R.id.photo_type);
	      // The photo-type row is hidden on this screen.
	      photoTypeLayout.setVisibility(View.GONE);
	      infoButton=(Button)findViewById(R.id.photo_infor_btn);
	      infoButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Until a task is loaded, each tab button only shows a toast. Otherwise it
					// sets taskState first, because refreshView and the show*Tab methods draw only
					// for their own state.
					if(taskState==0){
						Toast.makeText(TaskTietuActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
					}else{
						taskState=1;
						refreshView();
					}
				}
	      });
	      
	      listButton=(Button)findViewById(R.id.photo_list_btn);
	      listButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(taskState==0){
						Toast.makeText(TaskTietuActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
					}else{
						taskState=2;
						// Tab 1 is the submitted-photos list. The reply is drawn by showPicTab
						// while taskState is still 2.
						loadTabPics(1);
					}
				}
	      });
	      
	      soldButton=(Button)findViewById(R.id.sold_pic_btn);
	      soldButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(taskState==0){
						Toast.makeText(TaskTietuActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
					}else{
						taskState=3;
						// Tab 2 is the rewarded-photos list, drawn by showSoldTab while taskState
						// is 3.
						loadTabPics(2);
					}
				}
	      });
	      
		  returnButton = (ImageButton) this.findViewById(R.id.return_btn);
		  returnButton.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								TaskTietuActivity.this.finish();
							}
				  });
		  
	      shareButton=(ImageView)findViewById(R.id.topbar_share_btn);
	      shareButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Opens the share popup for the current task. refreshView and both show*Tab
					// methods hide this button.
					startShare(TaskTietuActivity.this.task.getTaskid());
				}
	      });
		
	      TextView theTitle=(TextView)findViewById(R.id.thetitle);
		  theTitle.setText("悬赏");
		  
		  Intent thisIntent=this.getIntent();
		  taskId=thisIntent.getIntExtra("taskid", 0);
		  
		  // An id of 0 skips the lookup, so task stays null and taskState becomes 0.
		  if(taskId!=0){
			  task=app.getTaskManager().findTaskById(taskId);
		  }
		  
		  if(task==null){
			  taskState=0;
		  }else{
			  taskState=1;
		  }
		  
		// The URL is built only when the task is known. Otherwise reloadTask builds it after the
		// network load.
		if(taskState!=0)
			taskUrl="https://www.photoservice.example/app/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID",task.getTaskid()+"");
	  
		// Draws the details page when taskState is 1. With state 0 it only resets the tab styling.
		refreshView();
		
		if(taskState>=2){
			taskState=2;
			 loadTabPics(1);
		}
		
		//task not cached locally: load it from the network
		if(taskState==0){
			loadTaskPics(taskId);
		}
		
		// The capture button shows a text label in place of its icon.
		TextView TVButton=(TextView)this.findViewById(R.id.capturen_btn_txt);	
		TVButton.setText("搞怪");
		TVButton.setVisibility(View.VISIBLE);
		ImageView IVButton=(ImageView)this.findViewById(R.id.capturen_btn_icon);
		IVButton.setVisibility(View.GONE);
		captureButton = (ImageView) this.findViewById(R.id.capturen_btn);
		captureButton.setBackgroundColor(mainColor);
		// The button stays visible only while the task is open (stat 0) and still wants photos.
		// For example, amount 10 with concerncount 10 hides it. reloadTask applies the same rule
		// when a late load succeeds.
		if(taskState!=0){
			if(task.getStat()!=0){
				captureButton.setVisibility(View.GONE);
			}else{
				if(task.getAmount()<=task.getConcerncount()){
					captureButton.setVisibility(View.GONE);
				}
			}
		}else{
			captureButton.setVisibility(View.GONE);
		}
		
		taskSharePopup = new TaskPopupManager(this, app);
		
		captureButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// A user index of 0 is treated as not logged in. The login dialog runs first, and
				// its success callback opens TieTuActivity.
				userId=app.getUserIndex();
				if(userId==0){
					/*user exit */
					loginPrompt.showLoginDialog(v,new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
							openTieTu(TaskTietuActivity.this.task.getTaskid());
						}
					});
				}else{
					openTieTu(TaskTietuActivity.this.task.getTaskid());
				}
			}
		}); 
		FinalDb db=FinalDb.create(this);
		// Removes this task's locally stored Pic rows whose cover column is 0. The where clause is
		// built by string concatenation from the numeric task id.
		if(taskState!=0)
			db.deleteByWhere(Pic.class, "cover=0 and taskid="+task.getTaskid());
		
		// Missing keys give empty strings.
		prefs 		= getSharedPreferences("userInfo", MODE_PRIVATE);
		username    =prefs.getString("username", "");
		password    =prefs.getString("password", "");
		
		// Issues a signed GET for this taskId with the session cookie, even when taskId is 0.
		loadTaskInfo(taskId);
	}
	
	/**
	 * Completes the loading path begun by loadTaskPics once the task list has been stored. If the
	 * task is still not found, nothing changes and the screen stays in state 0. It repeats
	 * onCreate's steps for a found task: cache cleanup, capture-button rule, redraw and taskUrl.
	 * The order means refreshView runs before taskUrl is set.
	 */
	public void reloadTask(){
		if(taskId!=0){
			task=app.getTaskManager().findTaskById(taskId);
			if(task!=null){
				taskState=1;
				FinalDb.create(this).deleteByWhere(Pic.class, "cover=0 and taskid="+task.getTaskid());
				// The capture button is only ever shown here, never hidden. It was hidden in
				// onCreate while state was 0.
				if(task.getStat()==0&&task.getAmount()>task.getConcerncount())
					captureButton.setVisibility(View.VISIBLE);
				refreshView();
				taskUrl="https://www.photoservice.example/app/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID",task.getTaskid()+"");
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void finish() {
		// The exit animation is set after super.finish(), so every close, including the return
		// button, slides out.
		super.finish();
		overridePendingTransition(R.anim.out_to_left,
		R.anim.out_to_right);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drops a leftover resume popup each time the activity comes back to the foreground.
		if (resumePopup != null) {
			resumePopup.dismiss();
			resumePopup = null;
		}
	}
	/**
	 * Passes the task id and the task's logo path to TieTuActivity under "taskid" and "ivBGUrl".
	 */
	private void openTieTu(int taskid){
		Intent intent=new Intent();
		intent.setClass(TaskTietuActivity.this, TieTuActivity.class);
		intent.putExtra("taskid", taskid);
		intent.putExtra("ivBGUrl",task.getLogo());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,
		R.anim.out_to_left);
	}
	/**
	 * The popup is built once, with the subject of the task at that moment. Later calls reuse it
	 * and only update the task id held by taskSharePopup.
	 */
	private void showSharePopup(int taskId){
		taskSharePopup.setTaskid(taskId);
		if(sharePopup==null)
			sharePopup=taskSharePopup.getSharePopup(task.getSubject());
		// Anchored to the capture button's window and shown at the bottom of the screen.
		sharePopup.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM, 0, 0); 
		sharePopup.update();	
	}
	
	/**
	 * Shares the task through OnekeyShare. Title and text come from the task's subject and
	 * description, and both links point to the wap page with the task id as tid. The price check
	 * selects between two branches that set the same values.
	 */
	public void shareTask(){
		if(taskState==0){
			Toast.makeText(this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
		}else{
				OnekeyShare oks = new OnekeyShare();
				
				oks.setAddress("");

				if(Float.parseFloat(task.getPrice())>=5)
					oks.setTitle(task.getSubject());
				else
					oks.setTitle(task.getSubject());
				oks.setTitleUrl("http://www.photoshare.example/wap/index.html?tid="+task.getTaskid());

				if(Float.parseFloat(task.getPrice())>=5)
					oks.setText(task.getDescription());
				else
					oks.setText(task.getDescription());
				oks.setImageUrl("http://www.photoservice.example/"+task.getLogo());
				oks.setUrl("http://www.photoshare.example/wap/index.html?tid="+task.getTaskid());
				oks.setSite(this.getString(R.string.app_name));
				oks.setSiteUrl("http://www.photoshare.example/wap/index.html");
				oks.setVenueName("Southeast in China");
				oks.setVenueDescription("This is a beautiful place!");

				oks.setLatitude(23.122619f);
				oks.setLongitude(113.372338f);

				oks.setSilent(false);

				// Lets ShareCustomizer append the link to the text for some platforms just before
				// sending.
				oks.setShareContentCustomizeCallback(new ShareCustomizer());

				oks.show(this);
		}
	}
	public void startShare(int taskId){
		shareText="";
		sharetitle="";
		showSharePopup(taskId);
	}
	
	/**
	 * Shares using the id from handler message 5, minus the 10000000 offset. For example, 10000123
	 * becomes 123. The link path is /share/taskshow/{id}/edit/{taskState}. It gains /{title} when
	 * sharetitle is set, and also /{text} when shareText is set as well. Both strings are
	 * form-encoded with URLEncoder.
	 */
	public void shareTaskById(int taskId){
		int shareTaskId=taskId-10000000;
		if(taskState==0){
			Toast.makeText(this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
		}else{
				OnekeyShare oks = new OnekeyShare();
				
				
				oks.setAddress("");

				
				// An empty custom title falls back to the task subject. The text likewise falls
				// back to the subject, not to the description.
				if(sharetitle.equals(""))
					oks.setTitle(task.getSubject());
				else
					oks.setTitle(sharetitle);
				if(shareText.equals("")){
					oks.setText(task.getSubject());
				}else{
					oks.setText(shareText);
				}
					
				oks.setImageUrl("http://www.photoservice.example/"+task.getLogo());
				
				if(sharetitle.equals("")){
					oks.setUrl("http://www.photoshare.example/share/taskshow/"+shareTaskId+"/edit/"+taskState);
					oks.setTitleUrl("http://www.photoshare.example/share/taskshow/"+shareTaskId+"/edit/"+ taskState);
				}else{
					// shareText is added to the path only together with sharetitle. A text without
					// a title gives the plain link.
					if(shareText.equals("")){
						oks.setUrl("http://www.photoshare.example/share/taskshow/"+shareTaskId+"/edit/"+ taskState+"/"+URLEncoder.encode(sharetitle));
						oks.setTitleUrl("http://www.photoshare.example/share/taskshow/"+shareTaskId+"/edit/"+ taskState+"/"+URLEncoder.encode(sharetitle));
					}else{
						oks.setUrl("http://www.photoshare.example/share/taskshow/"+shareTaskId+"/edit/"+ taskState+"/"+URLEncoder.encode(sharetitle)+"/"+URLEncoder.encode(shareText));
						oks.setTitleUrl("http://www.photoshare.example/share/taskshow/"+shareTaskId+"/edit/"+ taskState+"/"+URLEncoder.encode(sharetitle)+"/"+URLEncoder.encode(shareText));
					}

				}
				oks.setSite(this.getString(R.string.app_name));
				oks.setSiteUrl("http://www.photoshare.example");
				oks.setVenueName("Southeast in China");
				oks.setVenueDescription("This is a beautiful place!");

				oks.setLatitude(23.122619f);
				oks.setLongitude(113.372338f);

				oks.setSilent(false);

				oks.setShareContentCustomizeCallback(new ShareCustomizer());

				oks.show(this);
		}
	}
	
	/**
	 * For Sina Weibo, the SMS platform ("ShortMessage") and Tencent Weibo, the share URL is
	 * appended to the message text. The link therefore travels inside the body on those three
	 * platforms. Other platforms are left unchanged.
	 */
	public class ShareCustomizer implements ShareContentCustomizeCallback{
		 @Override
		 public void onShare(Platform platform, ShareParams paramsToShare) {
			 if(SinaWeibo.NAME.equals(platform.getName())){
				 paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			 }
			 if(platform.getName().equals("ShortMessage")){
				 paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
				 
			 }
			 if(platform.getName().equals("TencentWeibo")){
				 paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			 }
		 }
	}
	
	public void loadTaskInfo(int taskId){
		// The signed URL is built from the template, and the task id is appended afterwards as
		// "&t=", outside the signing step.
		String url0="https://www.photoservice.example/svc/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		String url=app.buildSignedUrl(url0)+"&t="+taskId;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url,new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {

				}

				@Override
				public void onSuccess(Object t) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

				}
			});
	}
	/**
	 * Fetches the task list, not photos, for taskId. It stores up to 100 entries from offset 0 in
	 * the task manager and then calls reloadTask. A spinner replaces the list area first. On
	 * failure only a toast appears, so the spinner stays.
	 */
	public void loadTaskPics(int taskId){
		LinearLayout listLayout=(LinearLayout)findViewById(R.id.pic_infor_list);
		listLayout.removeAllViews();
		showLoadingBar();
		String url0="https://www.photoservice.example/app/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String url=app.buildSignedUrl(url0)+"&t="+taskId;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url,new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {

				}
				@Override
				public void onSuccess(Object t) {
					// The reply is cast to String and handed to the task manager, which reloadTask
					// then queries by taskId.
					app.getTaskManager().readtask((String)t,0,100);
					reloadTask();
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {					
					Toast.makeText(TaskTietuActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}
			});
	}
	/**
	 * Loads one photo tab. type 1 gives submitted photos and any other value gives rewarded
	 * photos. Both use the same taskUrl. Cached NewPic rows for this task are deleted first, so
	 * only the fresh reply saved by PhotoListBuilder remains. The reply is saved and then drawn by
	 * showPicTab or showSoldTab. Those draw nothing if the user switched to another tab while the
	 * request was running.
	 */
	public void loadTabPics(final int type){
		FinalDb dpa=FinalDb.create(this);
		dpa.deleteByWhere(NewPic.class, "taskid="+taskId);	
		
		LinearLayout listLayout=(LinearLayout)findViewById(R.id.pic_infor_list);
		listLayout.removeAllViews();
		showLoadingBar();
		
		String url0;
		if(type==1){
			url0=taskUrl;
			TextView theTitle=(TextView)findViewById(R.id.thetitle);
			theTitle.setText("应赏照片");
			// Styles the tabs at once, before the reply arrives: the active tab is highlighted and
			// the other two are reset.
			listButton.setBackgroundColor(mainColor);
			listButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));
			infoButton.setBackgroundColor(Color.TRANSPARENT);
			infoButton.setTextColor(Color.parseColor("#ff000000"));
			soldButton.setBackgroundColor(Color.TRANSPARENT);
			soldButton.setTextColor(Color.parseColor("#ff000000"));
		}else{
			url0=taskUrl;
			TextView theTitle=(TextView)findViewById(R.id.thetitle);
			theTitle.setText("已领赏的照片");
			listButton.setBackgroundColor(Color.TRANSPARENT);
			listButton.setTextColor(Color.parseColor("#ff000000"));
			infoButton.setBackgroundColor(Color.TRANSPARENT);
			infoButton.setTextColor(Color.parseColor("#ff000000"));
			soldButton.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
			soldButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));
		}
		String url=app.buildSignedUrl(url0);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url,new AjaxCallBack() {
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(Object t) {
					// The builder is created only to store the reply under this task id before the
					// tab view is built.
					PhotoListBuilder plb=new PhotoListBuilder(TaskTietuActivity.this,app,columnWidth,task.getTaskid(),0,1);
					plb.saveTaskJson((String)t,0);
					if(type==1){
						showPicTab(1);
					}else{
						showSoldTab(1);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(TaskTietuActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
					// On failure the tab is still drawn from whatever the builder can show, with 0
					// in place of 1 as the last argument.
					if(type==1){
						showPicTab(0);
					}else{
						showSoldTab(0);
					}
				}
			});
	}
	/**
	 * Replaces the list area with a spinner. The spinner is added before its layout params are
	 * read because addView gives it the parent's default LinearLayout.LayoutParams. The params are
	 * then set to full height, 100 pixels wide and centred.
	 */
	public void showLoadingBar(){
		ProgressBar spinner = new ProgressBar(this);
		
		LinearLayout listLayout=(LinearLayout)findViewById(R.id.pic_infor_list);
		listLayout.removeAllViews();
		listLayout.addView(spinner);
		LinearLayout.LayoutParams params
			= (LinearLayout.LayoutParams)spinner.getLayoutParams();		
		params.height=android.widget.ListView.LayoutParams.FILL_PARENT;
		params.width=100;
		params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		spinner.setLayoutParams(params);
	}
	/**
	 * Resets the tabs to the details style on every call. The details page is rebuilt only when
	 * taskState is 1, from a freshly inflated task_infor layout each time. The company record
	 * loads asynchronously: message 4 calls this method again, and that second pass finds company
	 * set and draws the related tasks and company info.
	 */
	public void refreshView(){
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_layout);
		ll.setBackgroundColor(this.getResources().getColor(R.color.main_background_color_1));
		shareButton.setVisibility(View.GONE);
		infoButton.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
		infoButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));
		listButton.setBackgroundColor(Color.TRANSPARENT);
		listButton.setTextColor(Color.parseColor("#ff000000"));
		soldButton.setBackgroundColor(Color.TRANSPARENT);
		soldButton.setTextColor(Color.parseColor("#ff000000"));
		if(taskState==1){
			// A "0" reply from loadCompany leaves company null, so each later redraw requests it
			// again.
			if(company==null)
				loadCompany(task.getOwner());
			LinearLayout listLayout=(LinearLayout)findViewById(R.id.pic_infor_list);
			listLayout.setBackgroundColor(0x00ffffff);
			listLayout.removeAllViews();
			TextView theTitle=(TextView)findViewById(R.id.thetitle);
			theTitle.setText("悬赏信息");
			View view=LayoutInflater.from(this).inflate(R.layout.task_infor, null);
			listLayout.addView(view);
			ImageView iv=(ImageView)view.findViewById(R.id.task_infor_apply_stat);
			// The saved flag is compared as the exact string "True". Any other value shows the
			// unsaved icon.
			if(task.getSaved().equals("True")){
				iv.setImageResource(R.drawable.v3saved);
			}else{
				iv.setImageResource(R.drawable.v3save);
			}
			ImageView cover=(ImageView)view.findViewById(R.id.task_infor_cover);
			
			// The logo path is relative to the service host. The full URL is kept in the view tag
			// so the click handler can open the enlarged cover.
			if(!task.getLogo().equals("")){
				ImageLoader.getInstance().displayImage("http://www.photoservice.example/"+task.getLogo(), cover);
				cover.setTag("http://www.photoservice.example/"+task.getLogo());
				cover.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						String url=(String)view.getTag();
						showCoverImage(url);
					}
				});
				
			}else{
				cover.setImageResource(R.drawable.defaultpng);
			}
			TextView ti=(TextView)view.findViewById(R.id.task_infor_time);
			// For an open task the days left come from getDuration. When the collected count
			// already reaches the amount, the text is replaced with a red "enough photos" notice.
			if(task.getStat()==0){
				ti.setText("时间还剩"+getDuration(task.getEndtime())+"天");
				if(task.getAmount()<=task.getConcerncount()){
					ti.setText("照片数量已经满足要求");
					ti.setTextColor(Color.rgb(0xff, 0x00, 0x00));
				}
			}
				
			// Status 1, 4 and 5 have their own texts. Any other status keeps the layout's default
			// text.
			if(task.getStat()==1)
				ti.setText("悬赏已经结束");
			if(task.getStat()==4)
				ti.setText("审核中...");
			if(task.getStat()==5)
				ti.setText("悬赏已经停止");
			TextPaint tp0=ti.getPaint();
			tp0.setFakeBoldText(false);
			
			//advertisement
			WebView adWebView=(WebView)findViewById(R.id.task_infor_adweb);
			LinearLayout adWebLayout=(LinearLayout)findViewById(R.id.task_infor_adweb_area);
			adWebView.setBackgroundColor(0x00000000);
			
			// Tasks marked "normal" in para1 hide the ad web area. Any other value loads the ad
			// page for this task id.
			if(task.getPara1().equals("normal")){
				adWebView.setVisibility(View.GONE);
				adWebLayout.setVisibility(View.GONE);
			}else{
				String adUrl="https://www.photoservice.example/svc/taskad.php?t=TASK_ID".replaceAll("TASK_ID",task.getTaskid()+"");
				adWebView.loadUrl(adUrl);
			}
			// Only the task owner can tap the ad area to add an ad text.
			if(task.getOwner()==app.getUserIndex()){
				adWebLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						addad(view);					
					}
				});
			}
			ImageView wardAdBtn=(ImageView)findViewById(R.id.task_infor_ward);
			// The reward-ad button fades in only for the owner of a task whose para1 is "sponor".
			// Its click listener is attached in every case.
			if(task.getOwner()==app.getUserIndex()&&task.getPara1().equals("sponor")){
				fadeInView(wardAdBtn);		
			}
			wardAdBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					addad(view);					
				}
			});
			
			TextView viewcount=(TextView)view.findViewById(R.id.task_infor_pv);
			viewcount.setText(task.getPv()+"次浏览");
			
			TextView TVPrice=(TextView)view.findViewById(R.id.task_infor_price);
			TVPrice.setText("￥"+task.getPrice());
			TextPaint tp1=TVPrice.getPaint();
			tp1.setFakeBoldText(false);
			
			TextView TVSubject=(TextView)view.findViewById(R.id.task_infor_title);
			TVSubject.setText(task.getSubject());
			TextPaint tp2=TVSubject.getPaint();
			tp2.setFakeBoldText(false);
			
			TextView TVBottomBar=(TextView)view.findViewById(R.id.bottom_btn_mine_title);
			TVBottomBar.setVisibility(View.GONE);
			
			TextView TVPlace=(TextView)view.findViewById(R.id.task_infor_place);
			// The place line is hidden, but its text is still set: "no location limit" when the
			// city or street is empty.
			TVPlace.setVisibility(View.GONE);
			if(task.getCity().equals(""))
				TVPlace.setText("不限制拍照地点");
			else if(task.getStreet().equals(""))
				TVPlace.setText("不限制拍照地点");
			else
				TVPlace.setText(task.getCity()+"  "+task.getStreet());
			TextPaint tp3=TVPlace.getPaint();
			tp3.setFakeBoldText(false);
			
			TextView TVInforInfor=(TextView)view.findViewById(R.id.photo_row_title_2);
			TVInforInfor.setText("悬赏要求:");
			TextView TVDescription=(TextView)view.findViewById(R.id.task_infor_description);
			TVDescription.setText(task.getDescription());
			TextPaint tp5=TVDescription.getPaint();
			tp5.setFakeBoldText(false);
			
			// Runs only when the TextView holds its text as a Spannable. The copy loses every
			// span, then each URLSpan is put back as a UrlClickSpan over the same range. Spans
			// whose URL contains "tel:" are not put back, so phone links stop being clickable.
			CharSequence text = TVDescription.getText();
			if (text instanceof Spannable) {
			    int end = text.length();
			    Spannable sp = (Spannable)TVDescription.getText();
			    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			    SpannableStringBuilder style=new SpannableStringBuilder(text);
			    style.clearSpans();// should clear old spans
			    for(URLSpan url : urls){
			        if(url.getURL().indexOf("tel:")<0){
			        	UrlClickSpan uc=new UrlClickSpan(url.getURL());
			        	style.setSpan(uc, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			        }
			       
			    }
			    TVDescription.setText(style);
			}
			
			TextView TVStarttime=(TextView)view.findViewById(R.id.task_infor_starttime);
			// Removes the literal "00:00:00" time part. For example, "DATE 00:00:00" becomes "DATE
			// " with the space kept.
			String pubtime=task.getPubtime().replaceAll("00:00:00","");
			TVStarttime.setText(pubtime);		
			TextPaint tp6=TVStarttime.getPaint();
			tp6.setFakeBoldText(false);
			
			TextView TVAmount=(TextView)view.findViewById(R.id.task_infor_count);
			TVAmount.setText(task.getAmount()+"张");
			TextPaint tp7=TVAmount.getPaint();
			tp7.setFakeBoldText(false);

			TextView TVPublishby=(TextView)view.findViewById(R.id.task_infor_pubname);
			// The publisher name is underlined as a link. The id stored in the tag is cast back to
			// Integer by the click handler, which opens SpaceActivity6 with flag 1.
			TVPublishby.setText(Html.fromHtml("<u>"+task.getPubname()+"</u>"));
			TVPublishby.setTextColor(mainColor);
			LinearLayout PublishbyAreaByPublishby = (LinearLayout)view.findViewById(R.id.task_infor_pub_area);
			PublishbyAreaByPublishby.setTag(task.getPubid());
			PublishbyAreaByPublishby.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent k = new Intent();
					k.setClass(TaskTietuActivity.this, SpaceActivity6.class);
					k.putExtra("uid",(Integer)v.getTag());
					k.putExtra("flag", 1);
					TaskTietuActivity.this.startActivity(k);
				}
			});
			
			TextView sponsoredby = (TextView)view.findViewById(R.id.task_infor_sponsor);
			// The sponsor area works like the publisher area. It is hidden for "normal" tasks.
			sponsoredby.setText(Html.fromHtml("<u>"+task.getSponsorname()+"</u>"));
			sponsoredby.setTextColor(mainColor);
			LinearLayout DonateAreaByDonator = (LinearLayout)view.findViewById(R.id.task_infor_sponsor_area);
			DonateAreaByDonator.setTag(task.getSponsorid());
			DonateAreaByDonator.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent k = new Intent();
					k.setClass(TaskTietuActivity.this, SpaceActivity6.class);
					k.putExtra("uid",(Integer)v.getTag());
					k.putExtra("flag", 1);
					TaskTietuActivity.this.startActivity(k);
				}
			});
			if(task.getPara1().equals("normal"))
				DonateAreaByDonator.setVisibility(View.GONE);
			
			TextView TVAd=(TextView)findViewById(R.id.task_infor_ad);
			TVAd.requestFocusFromTouch();
			TVAd.setText("示例公司，电话号码 0000000000  地址：示例市示例路1号");
			Button applyButton=(Button)view.findViewById(R.id.task_infor_apply_btn);
			// The task object rides in the tag, and the click handler applies for that task's id.
			applyButton.setTag(task);
			applyButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					NewTask r=(NewTask)v.getTag();
					applyForTask(v,r.getTaskid());
				}
			});
			
			LinearLayout relateTask=(LinearLayout)findViewById(R.id.task_infor_related_task);
			LinearLayout enterPrise=(LinearLayout)findViewById(R.id.task_infor_company_infor);		
			if(company==null){
				relateTask.setVisibility(View.GONE);
				enterPrise.setVisibility(View.GONE);
			}else{

				// Related tasks appear only when the company has more than one task. Each is
				// inflated and appended as a row.
				if(company.task.size()<=1){
					relateTask.setVisibility(View.GONE);
				}else{
					
					relateTask.setVisibility(View.VISIBLE);					
					for(int i=0;i<company.task.size();i++){
						View relateTaskItem=View.inflate(this, R.layout.relate_task_item,null);
						relateTask.addView(relateTaskItem);
						
						TextView tap=(TextView)relateTaskItem.findViewById(R.id.relate_task_price);
						tap.setText("￥"+company.task.get(i).getTaPrice());
						
						TextView tas=(TextView)relateTaskItem.findViewById(R.id.relate_task_subject);
						tas.setText(company.task.get(i).getTaSubject());
						
						TextView tat=(TextView)relateTaskItem.findViewById(R.id.relate_task_goal);
						// Category ids 0 to 6 map to fixed labels, and other ids keep the layout's
						// default text.
						if(company.task.get(i).getTaCatID()==0)
							tat.setText(" ");
						if(company.task.get(i).getTaCatID()==1)
							tat.setText("拍网页");
						if(company.task.get(i).getTaCatID()==2)
							tat.setText("拍手写");
						if(company.task.get(i).getTaCatID()==3)
							tat.setText("拍商品");
						if(company.task.get(i).getTaCatID()==4)
							tat.setText("到店拍");
						if(company.task.get(i).getTaCatID()==5)
							tat.setText("加关注");
						if(company.task.get(i).getTaCatID()==6)
							tat.setText("朋友圈");
						// Tapping a row opens another instance of this activity with the id plus
						// 10000000. For example, TaID 45 is sent as 10000045.
						relateTaskItem.setTag(company.task.get(i).getTaID());
						relateTaskItem.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View view) {
								int taskid=(Integer)view.getTag();
								Intent k = new Intent();
								k.setClass(TaskTietuActivity.this, TaskTietuActivity.class);
								k.putExtra("taskid",taskid+10000000);
								TaskTietuActivity.this.startActivity(k);
							}
						});

					}
				}
				
			
				
				// Company details are shown only when the name is non-empty: web site, phone and
				// address, each with a label prefix.
				if(company.getName().equals("")){
					enterPrise.setVisibility(View.GONE);
				}else{
					enterPrise.setVisibility(View.VISIBLE);

					RelativeLayout webBtn=(RelativeLayout)findViewById(R.id.task_infor_company_infor_webbtn);
					TextView enterpriseWeb = (TextView)view.findViewById(R.id.task_infor_company_infor_web);
					enterpriseWeb.setText("网站："+company.getWeb());

					
					RelativeLayout phoneBtn=(RelativeLayout)findViewById(R.id.task_infor_company_infor_phonebtn);
					TextView enterprisePhone = (TextView)view.findViewById(R.id.task_infor_company_infor_phone);
					enterprisePhone.setText("电话："+company.getPhone());

					
					TextView enterpriseAddr = (TextView)view.findViewById(R.id.task_infor_company_infor_addr);
					enterpriseAddr.setText("地址："+company.getAddr());
				}
				
				
			}
			
			// The in-page share button uses shareTask, which builds a different link format from
			// the popup path through shareTaskById.
			Button shareBtn=(Button)findViewById(R.id.task_infor_share_btn);
			shareBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					shareTask();
				}
			});

		}
		
		
	}  
		
	/**
	 * Makes the view visible before starting the animation, so the animation runs on a shown view.
	 */
	public void fadeInView(ImageView iv){
		iv.setVisibility(View.VISIBLE);
		Animation tAni0=AnimationUtils.loadAnimation(this, R.anim.buttonshow);
		iv.startAnimation(tAni0);
	}
	
	/* Shows the list of submitted photos */
	public void showPicTab(int type){
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_layout);
		ll.setBackgroundColor(Color.parseColor("#ffffffff"));
		
		shareButton.setVisibility(View.GONE);
		if(taskState==2){
			LinearLayout listLayout;
			  try{
				  listLayout=(LinearLayout)findViewById(R.id.pic_infor_list);
			  }catch(NullPointerException e){
				  return;
			  }
			listLayout.removeAllViews();
			TextView theTitle=(TextView)findViewById(R.id.thetitle);
			theTitle.setText("应赏照片");
			listButton.setBackgroundColor(mainColor);
			listButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));
			infoButton.setBackgroundColor(Color.TRANSPARENT);
			infoButton.setTextColor(Color.parseColor("#ff000000"));
			soldButton.setBackgroundColor(Color.TRANSPARENT);
			soldButton.setTextColor(Color.parseColor("#ff000000"));

			app.getCookieJson();
			// The list is built from data saved earlier by loadTabPics for this task id.
			PhotoListBuilder plb=new PhotoListBuilder(this,app,columnWidth,task.getTaskid(),0,type);
			View lv=plb.buildListView();
			listLayout.addView(lv);

		}
	}
	
	/**
	 * Fetches the seller record for the task owner with a plain GET, without signing or a cookie.
	 * A reply of exactly "0" is ignored, and failures are silent. Any other reply is parsed into
	 * company, then message 4 on handler triggers the redraw.
	 */
	public void loadCompany(int userid){
		String url="https://www.photoservice.example/svc/getseller.php?u=OWNER";
		url=url.replaceAll("OWNER",userid+"");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.get(url,new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				if(!((String)t).equals("0")){
					company=new Company();
					company.setData((String)t);
					Message msg = handler.obtainMessage();
					msg.what=4;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	/* Shows the list of rewarded photos */
	public void showSoldTab(int type){
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_layout);
		ll.setBackgroundColor(Color.parseColor("#ffffffff"));

		shareButton.setVisibility(View.GONE);
		if(taskState==3){
			LinearLayout listLayout;
			  try{
				  listLayout=(LinearLayout)findViewById(R.id.pic_infor_list);
			  }catch(NullPointerException e){
				  return;
			  }
			listLayout.removeAllViews();
			TextView theTitle=(TextView)findViewById(R.id.thetitle);
			theTitle.setText("已领赏的照片");

			app.getCookieJson();
			PhotoListBuilder plb=new PhotoListBuilder(this,app,columnWidth,task.getTaskid(),2,type);
			View lv=plb.buildListView();
			listLayout.addView(lv);
		}
	}
	
	
	/**
	 * A user index of 0 is treated as not logged in and shows the login dialog. Otherwise the
	 * application is submitted.
	 */
	public void applyForTask(View view,int taskid){
		if(app.getUserIndex()==0){
			/*user exit */
			loginPrompt.showLoginDialog(view,new AccountDialogs.LoginCallback() {
				@Override
				public void onSuccess() {
				}
			});/*end loginPrompt*/
		}else{
			submitTaskApply(taskid);
		}
	}

	
	/**
	 * Sends the application as a signed GET with the session cookie. A reply made only of digits,
	 * including an empty one, is ignored. Any other reply must be a JSON object with "sum". On
	 * success the task is marked saved, the sum is stored through setLayoutJson, the page is
	 * redrawn and dialog 13 shows that sum. A parse error or a missing "sum" leaves everything
	 * unchanged.
	 */
	public void submitTaskApply(int taskid){
		String url="https://www.photoservice.example/app/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url=url.replaceAll("TASK_ID",taskid+"");

		String loginurl=app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(loginurl,new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				String jsonStr=t.toString();
				if(!isNumeric((String)t)){
					try{
						JSONObject jb=(JSONObject)new JSONTokener(jsonStr).nextValue();
						
						String sum="";
						sum=jb.getString("sum");

						// Marks the task saved before the redraw, so refreshTask shows the saved
						// icon.
						app.getTaskManager().changeSaved(taskid);
						app.setLayoutJson(sum);
						TaskTietuActivity.this.refreshTask();
						showResultDialog(13);
					
					}catch(JSONException e){
						
					}catch (ClassCastException e) {
						
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * Re-reads the task from the task manager and redraws, but only on the details page.
	 */
	public void refreshTask(){
		if(taskState==1){
			task=app.getTaskManager().findTaskById(task.getTaskid());
			refreshView();
		}
	}
	
	/**
	 * Rounds the remaining time up to whole days and clamps it at 0. For example, 36 hours left
	 * gives ceil(1.5) = 2, and a past end date gives 0. The end date is taken as the start of that
	 * day.
	 */
	public String getDuration(String enddate){
		long nowMillis=System.currentTimeMillis();
		long endMillis=getTime(enddate);
		double result=Math.ceil((double)(endMillis-nowMillis)/86400000L);		
		if(result<=0)result=0;
		return (int)result+"";
	}
	
	  /**
	    * 获取时间戳
	    * @param date
	    * @return
	    */
	   public long getTime(String date){
	       Date d;
		try {
	    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	           d = format.parse(date);
	           return d.getTime();
		} catch (ParseException e) {
		}
	       
	       return 0;
	   }
	   
		
	
	/**
	 * The popup is built on first use with a semi-transparent dark background and outside-touch
	 * dismissal. Later calls only show it again. The picture and link radio buttons are disabled,
	 * so only a text ad can be entered. Confirming dismisses the popup and sends the text to
	 * submitAd.
	 */
	public void addad(View v){
		FrameLayout root = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pub_ad, null);
		if (adPopup == null) {
			adPopup = new PopupWindow(this);
			ColorDrawable colorDrawable=new ColorDrawable(0x90000000);
			adPopup.setBackgroundDrawable(colorDrawable);  
			adPopup.setFocusable(true);
			adPopup.setTouchable(true);
			adPopup.setOutsideTouchable(true);
			adPopup.setContentView(root);
			adPopup.setWidth(LayoutParams.MATCH_PARENT);
			adPopup.setHeight(LayoutParams.MATCH_PARENT);
			TextView adTitle=(TextView)root.findViewById(R.id.pub_ad_title_text);
			adTitle.setText("添加广告");
			final TextView adTextInput=(TextView)root.findViewById(R.id.pub_ad_text_input);
			Button adButton=(Button)root.findViewById(R.id.pub_ad_ok_btn);
			adButton.setText("确定");
			adButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						adPopup.dismiss();
						submitAd(adTextInput.getText().toString());
			     }
			});
			Button adCancelBtn=(Button)root.findViewById(R.id.pub_ad_cancel_btn);
			adCancelBtn.setText("取消");
			adCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    	adPopup.dismiss();
				}
			});
			
			RadioButton rbPic=(RadioButton)root.findViewById(R.id.pub_ad_radio_pic);
			rbPic.setEnabled(false);
			RadioButton rbLink=(RadioButton)root.findViewById(R.id.pub_ad_radio_link);
			rbLink.setEnabled(false);
			
			
		}
		adPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		adPopup.update();
	}
	
	/**
	 * Sends the ad text for taskId. A progress dialog is shown while the request runs and is
	 * dismissed on both success and failure.
	 */
	public void submitAd(String adText){
		loadingDialog = DialogUtils.showUploadDialog(this, "正在处理...");

		String url="https://www.photoservice.example/svc/nad.php?tid=TASK_ID&adtext=ADTEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The form-encoded text contains no "$" or "\", so replaceAll inserts it literally without
		// group references.
		url=url.replaceAll("TASK_ID",taskId+"");
		// the ad text is user input: encode it for the query string
		url=url.replaceAll("ADTEXT",URLEncoder.encode(adText));

		String loginurl=app.buildSignedUrl(url);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(loginurl,new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				if(loadingDialog!=null)loadingDialog.dismiss();
				String jsonStr=(String)t; 
				String stat="";
				String message="";
				int code=0;
				try{
					// stat, message and code are read only when present. Each outcome shows the
					// server message. A reply that is not a JSON object shows whatever message was
					// read so far, which may be empty.
					JSONObject jb=(JSONObject)new JSONTokener(jsonStr).nextValue();		
					if(jb.has("stat"))
					stat=jb.getString("stat");
						if(jb.has("message"))
						message=jb.getString("message");
						if(jb.has("code"))
						code=jb.getInt("code");
						if(stat.equals("ok")){
							showAlert(message);
						}else{
							
							if(code==10){
								showAlert(message);
							}else{/* OTHER ERROR*/
								showAlert(message);
							}
						}
				}catch(JSONException e){
					showAlert(message);
				}catch (ClassCastException e) {
					showAlert(message);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(loadingDialog!=null)loadingDialog.dismiss();
				Toast.makeText(TaskTietuActivity.this, "网络不给力。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private PopupWindow coverPopup;
	
	private Bitmap coverBitmap;
	private Bitmap thumbBitmap;
	

	/**
	 * Shows the cover enlarged in a full-screen popup that closes on any tap. The popup is created
	 * once and reused. The image is sized to 2.5 times columnWidth on each side and stretched. For
	 * example, a 1080-pixel screen gives 360 × 2.5 = 900 pixels.
	 */
	public void showCoverImage(String uri){
		if(coverPopup==null){
			final FrameLayout root = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.task_cover_show, null);
			coverPopup = new PopupWindow(this);
			coverPopup.setBackgroundDrawable(new BitmapDrawable());  
			coverPopup.setFocusable(true);
			coverPopup.setOutsideTouchable(true);
			coverPopup.setContentView(root);
			coverPopup.setWidth(LayoutParams.MATCH_PARENT);
			coverPopup.setHeight(LayoutParams.MATCH_PARENT);

			root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(coverPopup!=null){
						coverPopup.dismiss();
					}
				}
				
			});
		}
		
		final FrameLayout root = (FrameLayout) coverPopup.getContentView();
		ImageView iv=(ImageView)root.findViewById(R.id.task_cover_show_cover);
		ImageLoader.getInstance().displayImage(uri, iv);
			
		// Shown near the bottom of the window, 100 pixels up, anchored to the list area's window.
		coverPopup.showAtLocation((View) findViewById(R.id.pic_infor_list), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100);
		coverPopup.update();	
		
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)iv.getLayoutParams();
	    params.height=(int)( columnWidth*2.5);
	    params.width=(int)( columnWidth*2.5);
	    
	    iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Messages: 1 and 2 open TaskCaptureActivity with photosource 1 or 2, and 3 opens
	 * PhotoShowActivity. For 1, 2 and 3 the task id comes from obj. Message 4 redraws the details
	 * page after the company loads, and 5 shares by the offset id. Messages with a null obj are
	 * ignored.
	 */
	public Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg){
			ArrayList<NewPic> list=new ArrayList<NewPic>();
			Bundle repBundle=new Bundle();

			Intent k;
			switch(msg.what){
			case 1:
				if(msg.obj==null){

				}else{
					k = new Intent();
					k.setClass(TaskTietuActivity.this, TaskCaptureActivity.class);
					k.putExtra("taskid",(Integer)msg.obj);
					k.putExtra("photosource", 1);
					TaskTietuActivity.this.startActivity(k);
				}
				break;
			case 2:
				if(msg.obj==null){
					
				}else{
					k = new Intent();
					k.setClass(TaskTietuActivity.this, TaskCaptureActivity.class);
					k.putExtra("taskid",(Integer)msg.obj);
					k.putExtra("photosource", 2);
					TaskTietuActivity.this.startActivity(k);
				}
				break;
			case 3:
                if(msg.obj==null){

                }else{
                	k = new Intent();
                	k.setClass(TaskTietuActivity.this, PhotoShowActivity.class);
                	k.putExtra("taskid",(Integer)msg.obj);
                	// For message 3, arg2 carries the sold flag and arg1 the photo id.
                	k.putExtra("sold",Integer.valueOf(msg.arg2));
                	k.putExtra("pid",Integer.valueOf(msg.arg1));
                	TaskTietuActivity.this.startActivity(k);
                	
                }
                break;
			case 4: /*refresh company*/
				// Redraws only if the user is still on the details page, so a late company reply
				// does not replace a photo tab.
				if(taskState==1){
                	refreshView();
                }	
				break;
				
			case 5:
				if(msg.obj==null){
				}else{
					shareTaskById((Integer)msg.obj);
				}
				break;
                default:
                    break;
         }
		}
	};	
	
	/**
	 * show() comes first because AlertDialog installs its own layout when first shown. Setting the
	 * window content afterwards replaces that layout with alert_dialog, whose button closes the
	 * dialog.
	 */
	public void showAlert(String message){
	     AlertDialog dialog=new AlertDialog.Builder(this).create();
 	    		     dialog.show();
	     Window window = dialog.getWindow();
	     window.setContentView(R.layout.alert_dialog);
	     Button alertButton=(Button)window.findViewById(R.id.alertbtn);
	     alertButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						
						dialog.dismiss();
					}
	     });
	 	 
	     TextView alertText=(TextView)window.findViewById(R.id.alert_text);	     
	     alertText.setText(message);
	}
	
 	/**
 	 * Maps result codes 1 to 16 to fixed messages, and other codes keep the layout's default text.
 	 * Code 13 also shows the sum stored by submitTaskApply.
 	 */
 	public void showResultDialog(int code){
	     AlertDialog dialog=new AlertDialog.Builder(this).create();
	     dialog.show();
	     Window window = dialog.getWindow();
	     window.setContentView(R.layout.alert_dialog);
	     Button alertButton=(Button)window.findViewById(R.id.alertbtn);
	     alertButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
	     });
	 	 
	     TextView alertText=(TextView)window.findViewById(R.id.alert_text);
	     if(code==1)
	    	 alertText.setText("用户名格式不正确。");
	     if(code==2)
	    	 alertText.setText("两次密码输入不一致。");
	     if(code==3){
	    	 alertText.setText("注册成功。");
	    	 if(registerPopup!=null)registerPopup.dismiss();
	     }
	     if(code==4)
	    	 alertText.setText("注册不成功。");
	     if(code==5)
	    	 alertText.setText("密码不能为空。");
	     if(code==6){
	    	 alertText.setText("登录成功。");
	    	 if(loginPopup!=null)loginPopup.dismiss();
	     }
	     if(code==7)
	    	 alertText.setText("登录失败，请检查用户名和密码。");
	     if(code==8)
	    	 alertText.setText("请查看您的邮箱或短信。");	
	     if(code==9)
	    	 alertText.setText("重置密码失败，请检查用户名是否正确。");	
	     if(code==10)
	    	 alertText.setText("该帐户已经注册。");
	     if(code==11)
	    	 alertText.setText("成功抢到任务。");
	     if(code==12)
	    	 alertText.setText("网络环境故障，请稍后再试。");
	     if(code==13)
	    	 alertText.setText("成功抢到任务。\n领取任务的总额已达 "+app.getLayoutJson()+" 元。");
	     if(code==14)
	    	 alertText.setText("系统忙，请稍后再试。");
	     if(code==15)
	    	 alertText.setText("请勾选“已阅读并同意《用户协议》”。");
	     if(code==16)
	    	 alertText.setText("你有新消息。");
	}
 	
	
	/**
	 * Returns true for a string made only of ASCII digits. Because of "*", the empty string also
	 * counts: "" and "42" give true, "-5" and "4.2" give false.
	 */
	public static boolean isNumeric(String str){
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   Matcher isNum = pattern.matcher(str);
		   if( !isNum.matches() ){
		       return false; 
		   } 
		   return true; 
	}
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    // Releases the cover and thumbnail bitmaps when they are set.
	    if(coverBitmap!=null){
	    	coverBitmap.recycle();//释放资源
	    	coverBitmap=null;
	    }
	    if(thumbBitmap!=null){
	    	thumbBitmap.recycle();//释放资源
	    	thumbBitmap=null;
	    }
	}
	/**
	 * Created in onCreate and used by the capture button and applyForTask to ask for a login.
	 */
	public AccountDialogs loginPrompt=null;
	
	/**
	 * Replaces URLSpans in the description so a tapped link opens inside WebShowActivity, with the
	 * URL passed as the "url" extra.
	 */
	private class UrlClickSpan extends ClickableSpan {

	    private String url;

	    UrlClickSpan(String url) {

	        this.url = url;

	    }

	    @Override

	    public void onClick(View widget) {

	        Intent k = new Intent();
	        k.setClass(TaskTietuActivity.this, WebShowActivity.class);
	        k.putExtra("url",url);
	        TaskTietuActivity.this.startActivity(k);
	    }

	}
}
