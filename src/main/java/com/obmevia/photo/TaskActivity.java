/*
 * Shows one reward task in a three-tab screen (task details, submitted photos, and photos already
 * paid out), all drawn into the same pic_infor_list container. The task is looked up in the
 * application's task manager by the intent's taskid. If it is absent, viewMode stays 0, the tabs
 * refuse to switch, and loadTaskList fetches the task before reloadTask fills the screen. viewMode
 * is the shared state every renderer checks, so asynchronous replies only draw while the user is
 * still on the matching tab. Around this sit actions that need a loaded task: joining through the
 * capture popup, claiming the task, sharing through OnekeyShare and adding an ad text. A Handler
 * maps message codes to activity launches, a re-render or an edited share.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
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
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.TaskPhotoListBuilder;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskActivity extends BaseActivity {
	/**
	 * Builds the capture and share popups; the task id must be set on it before each popup is
	 * fetched or shown.
	 */
	private TaskPopupManager popupHelper;
	
	/**
	 * Each popup is created on first use and then reused; only capturePopup is reset to null, in
	 * onResume.
	 */
	private PopupWindow adPopup;
	private PopupWindow capturePopup;
	private PopupWindow sharePopup;
	private PopupWindow loginPopup;
	private PopupWindow registerPopup;
	private PopupWindow coverPopup;
	/**
	 * Theme colour from the intent extra syscolor, falling back to SysBackgroundColor.color; used
	 * for the title bar, capture button, selected tab and publisher and sponsor links.
	 */
	private int sysColor;
	/**
	 * One third of the display width in pixels, passed to the photo list builder and used to size
	 * the cover popup.
	 */
	private int columnWidth = 0;
	private Button infoBtn = null;
	private Button listBtn = null;
	private Button soldBtn = null;
	private ImageView captureBtn = null;
	private ImageButton returnBtn = null;
	private ImageView shareBtn;
	/**
	 * 0 while no task is loaded, 1 for the details tab, 2 for the submitted photo list, 3 for the
	 * paid-out list; tab clicks and asynchronous results both check it.
	 */
	private int viewMode = 0;
	private NewTask task = null;
	/**
	 * Menu entry from the launching intent; when non-empty, onResume hands it to
	 * EggPlantUtils.setMenuIndex.
	 */
	private String uri;

    private Bitmap headerBitmap;
    private Bitmap footerBitmap;
    private PhotoApplication app = null;
    private Context mContext;
    private RelativeLayout typeLayout = null;
    private AlertDialog progressDialog = null;
    private SharedPreferences prefs;

	/**
	 * Filled from the userInfo preferences at the end of onCreate, empty string when nothing is
	 * stored.
	 */
	public String username = "";
	public String password = "";
	public int userId = 0;
	private Company company = null;
	/**
	 * Task id from the intent extra taskid, 0 when absent; reloadTask, showPicList, sendTaskView
	 * and submitAd use it rather than task.getTaskid().
	 */
	private int tid = 0;

	/**
	 * Custom share title and text. shareTask clears both before opening the share popup, and
	 * shareEditedTask falls back to the task subject while they are empty.
	 */
	public String sharetitle = "";
	public String shareText = "";

	public AccountDialogs picHelper = null;
	/**
	 * Task detail request template with only TASK_ID substituted, set once the task is known;
	 * showPicList signs it on each fetch.
	 */
	private String taskUrl = "";
	/**
	 * Reads the intent extras and screen width, wires the tabs, back, share and capture buttons,
	 * looks up the task, then picks the starting view. The order matters because showTaskInfo and
	 * the capture button's visibility both need task and viewMode settled first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.photo_page);
		app = ((PhotoApplication) this.getApplication());		
		mContext = this;		    		
		sysColor = getIntent().getIntExtra("syscolor",SysBackgroundColor.color);		
		uri = getIntent().getStringExtra("uri");		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Example: a 1080-pixel-wide display gives columnWidth 360.
		columnWidth = displaymetrics.widthPixels / 3;		
		
        picHelper = new AccountDialogs(this,app);
        
		RelativeLayout titleBar =(RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(sysColor);

		//和菜单项相关		
		typeLayout = (RelativeLayout) findViewById(R.id.photo_type);
		typeLayout.setVisibility(View.GONE);
		infoBtn = (Button) findViewById(R.id.photo_infor_btn);
		infoBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tabs do nothing until a task is loaded, since every renderer dereferences task.
				if(viewMode == 0)
				{
					Toast.makeText(TaskActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Set before rendering because showTaskInfo builds the details only in mode 1.
					viewMode = 1;
					showTaskInfo();
				}
			}
		});
		listBtn = (Button) findViewById(R.id.photo_list_btn);
		listBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(viewMode == 0)
				{
					Toast.makeText(TaskActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Mode must be 2 before the request so that showPicListResult draws the reply;
					// argument 1 selects the submitted list styling.
					viewMode = 2;
					showPicList(1);				    				    
				}
			}
		});
		soldBtn = (Button) findViewById(R.id.sold_pic_btn);
		soldBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(viewMode == 0)
				{
					Toast.makeText(TaskActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Mode 3 pairs with type 2, whose reply is drawn by showSoldListResult.
					viewMode = 3;
					showPicList(2);
				}
			}
		});

		//返回按钮 
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareBtn = (ImageView) findViewById(R.id.topbar_share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The share icon is made visible only by the list renderers, which run only with a
                // loaded task.
                shareTask(task.getTaskid());
			}
		});

		TextView thetitle = (TextView) findViewById(R.id.thetitle);
		thetitle.setText("悬赏");


		tid = getIntent().getIntExtra("taskid", 0);

		//获取悬赏信息,如果悬赏已经在数据库中,则读取
		if(tid != 0)
		{
			// A miss leaves task null, which keeps viewMode at 0 and triggers the network load
			// below.
			task = app.getTaskManager().findTaskById(tid);
		}

		//如果数据库中不存在信息
		if(task == null)
		{
			viewMode = 0;
		}
		else {
			 viewMode = 1;
		}

		if(viewMode!=0){
			// Only TASK_ID is replaced here; the other placeholders stay in the template until the
			// URL passes through app.buildSignedUrl in showPicList.
			taskUrl = "https://www.reward-app.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+task.getTaskid());
		}

		// Runs even in mode 0: it still resets the tab styles and hides the share icon, but builds
		// details only in mode 1.
		showTaskInfo();
		if(viewMode>=2){viewMode = 2;showPicList(1);}
		
		if(viewMode==0){
			// The success callback of this request calls reloadTask, which switches to mode 1 and
			// draws the details.
			loadTaskList(tid);
		}
		
		captureBtn = (ImageView) findViewById(R.id.capturen_btn);
		captureBtn.setBackgroundColor(sysColor);
		if(viewMode!=0){
		// The button stays visible only for a running task (stat 0) that still needs
		// photographers. For example, amount 5 with concerncount 3 keeps it; 5 of 5 hides it.
		if(task.getStat()!=0){
			captureBtn.setVisibility(View.GONE);
		}else{//悬赏还在进行中
			if(task.getAmount()<=task.getConcerncount()){//摄影师已经够了
				captureBtn.setVisibility(View.GONE);
			}
		}
		}else{
			captureBtn.setVisibility(View.GONE);
		}
		
		// Created before any capture click can reach showCapturePopup, which depends on it.
		popupHelper = new TaskPopupManager(this, app);
		captureBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// 悬赏限制位置
				String myaddress = app.getCity();
				String address = task.getRange();
				String city = task.getCity();
				
				// Any range other than the nationwide value needs a known city. An empty
				// app.getCity() means no location, and otherwise it must contain the task's city;
				// either failure shows a dialog and returns without opening the capture popup.
				if(!address.equals("全国")){
					if(myaddress.equals("")){
						//无法获取您的地理位置
						String text = "此悬赏限制拍照地点，请允许app获取您的地理位置!";
						DialogUtils.showFinishDialog(TaskActivity.this, text, new DialogUtils.DialogActions() {
							
							@Override
							public void share() {
							}
							
							@Override
							public void finish() {

							}
						});
						return;
					}else{
						if(!myaddress.contains(city)){
							String text = "此悬赏限"+"仅限于"+city+"拍照!";							
							DialogUtils.showFinishDialog(TaskActivity.this, text, new DialogUtils.DialogActions() {
								
								@Override
								public void share() {
								}
								
								@Override
								public void finish() {

								}
							});
							return;
						}
					}
				}
				                
                // Read at click time so a login done after onCreate takes effect; 0 means not
                // logged in and opens the login page instead.
                userId = app.getUserIndex();
				if(userId==0){			        	
					Intent intent = new Intent(TaskActivity.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext,intent);
				}else{			        					
					showCapturePopup(task.getTaskid());
				}
			}
		});
        
		FinalDb db = FinalDb.create(this);
		// Once the task is known, locally stored Pic rows with cover 0 for it are deleted.
		if(viewMode!=0){
		String where = "cover="+0+" and taskid="+task.getTaskid();
		db.deleteByWhere(Pic.class, where);
		}
		prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
		password = prefs.getString("password", "");		
		// Sent even when tid is 0; the reply is ignored.
		sendTaskView(tid);
	}
	
	/**
	 * Rebuilds the screen after loadTaskList stored the server reply, repeating onCreate's setup:
	 * Pic cleanup, capture button visibility, details render and taskUrl. Nothing changes if tid
	 * is 0 or the task is still not found.
	 */
	public void reloadTask(){		
		//获取悬赏信息
		if(tid != 0)
		{
			task = app.getTaskManager().findTaskById(tid);
			if(task!=null){
			viewMode = 1;
			
			FinalDb db = FinalDb.create(this);
			String where = "cover="+0+" and taskid="+task.getTaskid();
			db.deleteByWhere(Pic.class, where);
			// Same rule as in onCreate: visible only for stat 0 with amount above concerncount.
			if(task.getStat()==0&&task.getAmount()>task.getConcerncount()){
				captureBtn.setVisibility(View.VISIBLE);
			}else{
				captureBtn.setVisibility(View.GONE);
			}
			showTaskInfo();
			
			taskUrl = "https://www.reward-app.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+task.getTaskid());
			}		
		}		
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so the exit animation replaces the default transition.
		overridePendingTransition(R.anim.out_to_left,R.anim.out_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(uri!=null&&!uri.equals("")){
			EggPlantUtils.setMenuIndex(app,uri);
		}
		// Dropping the popup here means the next capture click gets a fresh one from popupHelper.
		if(capturePopup!=null){
			capturePopup.dismiss();
			capturePopup = null;
		}
	}

	/**
	 * Sets the task id on the shared helper before fetching or reusing the popup, then anchors it
	 * at the bottom of the window over the capture button.
	 */
	private void showCapturePopup(int id){
		popupHelper.setTaskid(id);
		if(capturePopup == null){			
			capturePopup = popupHelper.getCapturePopup();
		}
		
		capturePopup.showAtLocation((View) this.findViewById(R.id.capturen_btn),Gravity.BOTTOM, 0, 0);
		capturePopup.update();
	}
	private void showSharePopup(int id){
		popupHelper.setTaskid(id);
		if(sharePopup == null){			
			// The subject is passed only when the popup is first built; later calls reuse that
			// popup.
			sharePopup = popupHelper.getSharePopup(task.getSubject());
		}

		sharePopup.showAtLocation((View) this.findViewById(R.id.capturen_btn),Gravity.BOTTOM, 0, 0);
		sharePopup.update();
	}

	//分享任务
	public void shareCurrentTask(){
		if(viewMode == 0)
		{
			Toast.makeText(TaskActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
		}
		else {
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");
			if (Float.parseFloat(task.getPrice()) >= 5)
                oks.setTitle(task.getSubject());
			else
				oks.setTitle(task.getSubject());
			oks.setTitleUrl("http://www.share-app.example/wap/index.html?tid=" + task.getTaskid());
			if (Float.parseFloat(task.getPrice()) >= 5)
				oks.setText(task.getDescription());
			else
				oks.setText(task.getDescription());
			oks.setImageUrl("http://www.reward-app.example/" + task.getLogo());
			oks.setUrl("http://www.share-app.example/wap/index.html?tid=" + task.getTaskid());
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.share-app.example/wap/index.html");

			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122619f);
			oks.setLongitude(113.372338f);
			oks.setSilent(false);
			oks.setShareContentCustomizeCallback(new ShareTextCustomizer());
			oks.show(this);
		}
	}
	
	/**
	 * Resets any earlier custom title and text so each new share starts from the task subject.
	 */
	public void shareTask(int taskid) {
        shareText = "";
        sharetitle = "";
        showSharePopup(taskid);        
	}
	
	/**
	 * Subtracts 10000000 from the given id before building the share URL path from it and
	 * viewMode; for example, 10000123 gives 123.
	 */
	public void shareEditedTask(int taskid) {
		int id = taskid - 10000000;
		if(viewMode == 0)
		{
			Toast.makeText(TaskActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
		}
		else {
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");
			if (sharetitle.equals("")) {
                oks.setTitle(task.getSubject());
			} else {
                oks.setTitle(sharetitle);
			}
			if (shareText.equals("")) {
				oks.setText(task.getSubject());
			} else {
				oks.setText(shareText);
			}
			oks.setImageUrl("http://www.reward-app.example/" + task.getLogo());
			// The URL grows with each custom value: id and mode only, then the encoded title, then
			// the encoded text as well. A custom text without a custom title is not put into the
			// URL.
			if (sharetitle.equals("")) {
				oks.setUrl("http://www.share-app.example/qiezi/taskshow/" + id + "/edit/" + viewMode);
				oks.setTitleUrl("http://www.share-app.example/qiezi/taskshow/" + id + "/edit/" + viewMode);
			}
			else {
				if (shareText.equals("")) {
					// URLEncoder.encode without a charset uses the platform's default encoding.
					oks.setUrl("http://www.share-app.example/qiezi/taskshow/" + id + "/edit/" + viewMode + "/" + URLEncoder.encode(sharetitle));
					oks.setTitleUrl("http://www.share-app.example/qiezi/taskshow/" + id + "/edit/" + viewMode + "/" +URLEncoder.encode(sharetitle));
				} else {
					oks.setUrl("http://www.share-app.example/qiezi/taskshow/" + id + "/edit/" + viewMode + "/" + URLEncoder.encode(sharetitle) + "/" + URLEncoder.encode(shareText));
					oks.setTitleUrl("http://www.share-app.example/qiezi/taskshow/" + id + "/edit/" + viewMode + "/" + URLEncoder.encode(sharetitle) + "/" + URLEncoder.encode(shareText));
				}
			}
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.share-app.example");


			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122619f);
			oks.setLongitude(113.372338f);
			oks.setSilent(false);
			oks.setShareContentCustomizeCallback(new ShareTextCustomizer());
			oks.show(this);
		}
	}
	
	/**
	 * Records a view of the task; the reply and any failure are ignored.
	 */
	public void sendTaskView(int id){//记录悬赏浏览
			String urlplatform = app.buildSignedUrl("https://www.reward-app.example/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
			String url = urlplatform+"&t="+id;
			
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
			finalHttp.addHeader("Cookie",app.getCookieJson());			
			
			finalHttp.get(url,new AjaxCallBack<Object>(){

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
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {					
				} 	
			});
	}
	
	/**
	 * Fetches task data by id when it was not in the local store, showing a spinner meanwhile. On
	 * success the task manager parses the reply before reloadTask reads it back; a failure only
	 * shows a toast.
	 */
	public void loadTaskList(int id){//由任务id转变为详情信息
		((LinearLayout) findViewById(R.id.pic_infor_list)).removeAllViews();
		
		showLoadingBar();
		String urlplatform = app.buildSignedUrl("https://www.reward-app.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");		
		String url = urlplatform+"&t="+id;
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie",app.getCookieJson());
		
		finalHttp.get(url,new AjaxCallBack<Object>(){

			@Override
			public void onLoading(long count, long current) {
				
			}


			@Override
			public void onSuccess(Object t) {				
				// Must run before reloadTask, which looks the task up again by tid.
				app.getTaskManager().readtask((String) t,0,100);
				reloadTask();		
			}

			@Override
			public void onStart() {				
			}

			@Override 
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(TaskActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			} 	
		});
	}
		
	/**
	 * Loads one photo tab: type 1 is the submitted list, any other value the paid-out one. It
	 * deletes cached NewPic rows for tid, puts up a spinner, styles the tab bar, then fetches the
	 * signed taskUrl.
	 */
	public void showPicList(final int type) {
		
		//重新加载再加载，应该先清空数据库
		FinalDb db = FinalDb.create(this);
		String where = "taskid="+tid;
		db.deleteByWhere(NewPic.class, where);
		
		
		((LinearLayout) findViewById(R.id.pic_infor_list)).removeAllViews();		
		showLoadingBar();
		String url = taskUrl;
		
		if (type==1) {

			TextView thetitle = (TextView) findViewById(R.id.thetitle);
			thetitle.setText("应赏照片");

			listBtn.setBackgroundColor(sysColor);
			listBtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));
			
			infoBtn.setBackgroundColor(Color.TRANSPARENT);
			infoBtn.setTextColor(Color.BLACK);
			soldBtn.setBackgroundColor(Color.TRANSPARENT);
			soldBtn.setTextColor(Color.BLACK);			
			
		}else{
			TextView thetitle = (TextView) findViewById(R.id.thetitle);
			thetitle.setText("已领赏的照片");
			listBtn.setBackgroundColor(Color.TRANSPARENT);
			listBtn.setTextColor(Color.BLACK);
			infoBtn.setBackgroundColor(Color.TRANSPARENT);
			infoBtn.setTextColor(Color.BLACK);
			soldBtn.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
			soldBtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));
		}
		url = app.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie",app.getCookieJson());		
		finalHttp.get(url,new AjaxCallBack(){

			@Override
			public void onLoading(long count, long current) {

			}


			@Override
			public void onSuccess(Object t) {
				// Hands the reply to parseAndSavePhotos, then calls the result method with model
				// 1; the failure path below passes model 0 instead.
				final TaskPhotoListBuilder builder = new TaskPhotoListBuilder(TaskActivity.this, app,columnWidth,task.getTaskid(),0,1);	
				builder.parseAndSavePhotos((String) t,0);
				
				if(type==1){
				showPicListResult(1);
				}else{
				showSoldListResult(1);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(TaskActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				if(type==1){
				    showPicListResult(0);
				}else{
					showSoldListResult(0);
				}
			}	
		});
	}

	/**
	 * Replaces the list content with a centred spinner 100 pixels wide. The layout params are read
	 * after addView because the parent assigns LinearLayout params then; before that
	 * getLayoutParams returns null.
	 */
	public void showLoadingBar() {
		ProgressBar loadingBar = new ProgressBar(this);
		LinearLayout list = (LinearLayout) findViewById(R.id.pic_infor_list);
		list.removeAllViews();
		list.addView(loadingBar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingBar.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		params.width = 100;
		params.gravity = Gravity.CENTER;
		loadingBar.setLayoutParams(params);
	}


	/**
	 * Resets the tab bar to the details tab and hides the share icon in every mode, but builds the
	 * details only when viewMode is 1. Company data arrives asynchronously: while company is null
	 * each call requests it, and the related-task and company sections stay hidden until handler
	 * message 4 renders again.
	 */
	public void showTaskInfo() {		
		shareBtn.setVisibility(View.GONE);
		
		infoBtn.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
		infoBtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));
		// 0xFFFFFF has zero alpha, so these tabs become fully transparent rather than white.
		listBtn.setBackgroundColor(0xFFFFFF);
		listBtn.setTextColor(Color.BLACK);
		soldBtn.setBackgroundColor(0xFFFFFF);
		soldBtn.setTextColor(Color.BLACK);
		if (viewMode==1) {
			if(company==null){
				loadCompany(task.getOwner());
			}
			LinearLayout relatedtaskview = null;
			LinearLayout list = (LinearLayout) findViewById(R.id.pic_infor_list);
			list.setBackgroundColor(0xFFFFFF);
			list.removeAllViews();
		    TextView thetitle = (TextView) findViewById(R.id.thetitle);
		    thetitle.setText("悬赏信息");
			LayoutInflater inflater = LayoutInflater.from(this);
			View listHeader = inflater.inflate(R.layout.task_infor, null);
			
			list.addView(listHeader);
			
			ImageView applybtn = (ImageView) listHeader.findViewById(R.id.task_infor_apply_stat);
			// The saved flag is compared with the exact string True.
			if (task.getSaved().equals("True")) {
				applybtn.setImageResource(R.drawable.v3saved);
			}else{
				applybtn.setImageResource(R.drawable.v3save);
			}			
			
			ImageView coverImage = (ImageView) listHeader.findViewById(R.id.task_infor_cover);
			if(!task.getLogo().equals("")){
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage("http://www.reward-app.example/"+task.getLogo(), coverImage);
				// The full URL is kept in the tag so the click handler can open it in the cover
				// popup.
				coverImage.setTag("http://www.reward-app.example/"+task.getLogo());
				coverImage.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View arg0) {
						String src = (String) arg0.getTag();
						showCover(src);
					}						
				});
			}else{
				coverImage.setImageResource(R.drawable.defaultpng);
			}
			TextView timeLeft = (TextView) listHeader.findViewById(R.id.task_infor_time);
			// Stat 0 shows the days left, replaced by a red notice once amount no longer exceeds
			// concerncount. Stats 1, 4 and 5 get their own texts, and any other stat leaves the
			// layout's default.
			if (task.getStat() == 0)
			{timeLeft.setText("时间还剩" + getDuration(task.getEndtime()) + "天");
			if(task.getAmount()<=task.getConcerncount()){//摄影师已经够了
				timeLeft.setText("照片数量已经"+"满足要求");
				timeLeft.setTextColor(Color.rgb(255, 0, 0));
			}	
			}
				

			if (task.getStat() == 1)
				timeLeft.setText("悬赏已经结束");

			if (task.getStat() == 4)
				timeLeft.setText("审核中...");

			if (task.getStat() == 5)
				timeLeft.setText("悬赏已经停止");

			timeLeft.getPaint().setFakeBoldText(false);
            
			WebView mWeb = (WebView) findViewById(R.id.task_infor_adweb);	
			
			// On a load error the view is hidden and its body emptied so no error page shows.
			mWeb.setWebViewClient(new WebViewClient(){							
								
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					view.setVisibility(View.GONE);
					view.loadUrl("javascript:document.body.innerHTML=\"" + " " + "\"");
				}
			});

            LinearLayout  noad = (LinearLayout) findViewById(R.id.task_infor_adweb_area);
			mWeb.setBackgroundColor(0);
            // para1 equal to normal hides both the ad web view and its placeholder; otherwise the
            // ad page for this task is loaded.
            if(task.getPara1().equals("normal")){
            	mWeb.setVisibility(View.GONE);
            	noad.setVisibility(View.GONE);
            }else{
            	mWeb.loadUrl("https://www.reward-app.example/qzxs/taskad.php?t=TASK_ID".replaceAll("TASK_ID", ""+task.getTaskid()));
            }
			// Only the task's owner can tap the ad placeholder to add an ad.
			if(task.getOwner()==app.getUserIndex()){
				noad.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View arg0) {
						addad(arg0);						
					}
				});
			}
			
			// The ward icon fades in only for the owner of a task whose para1 is sponor; its click
			// listener is set regardless.
			ImageView ward = (ImageView) findViewById(R.id.task_infor_ward);
			if(task.getOwner()==app.getUserIndex()){
				if(task.getPara1().equals("sponor")){
				  showWithFade(ward);
				}
			}
			
			ward.setOnClickListener(new View.OnClickListener() {								
				@Override
				public void onClick(View arg0) {
					addad(arg0);						
				}
			});
			
			
			TextView pvText = (TextView) listHeader.findViewById(R.id.task_infor_pv);
			pvText.setText(task.getPv() + "次浏览");

			TextView payText = (TextView) listHeader.findViewById(R.id.task_infor_price);
			payText.setText("￥" + task.getPrice());
			payText.getPaint().setFakeBoldText(false);
			TextView titleText = (TextView) listHeader.findViewById(R.id.task_infor_title);
			titleText.setText(task.getSubject());
			titleText.getPaint().setFakeBoldText(false);
			TextView placeText = (TextView) listHeader.findViewById(R.id.task_infor_place);
			// A place is shown only when both city and street are non-empty.
			if(task.getCity().equals("")){
			   placeText.setText("不限制拍照地点");
			}else if(task.getStreet().equals("")){
		       placeText.setText("不限制拍照地点");
			}else{		
			   placeText.setText(task.getCity() + "  " + task.getStreet());	    
			}
			placeText.getPaint().setFakeBoldText(false);
			TextView descText = (TextView) listHeader.findViewById(R.id.task_infor_description);
			descText.setText(task.getDescription());
			descText.getPaint().setFakeBoldText(false);

			// Rebuilds the description's link spans. All spans are cleared, then each URLSpan
			// except tel: links is re-added as a WebLinkSpan over the same range. Web links
			// therefore open in WebShowActivity, and phone links lose their click.
			CharSequence text = descText.getText();
			if(text instanceof Spannable){
				int end = text.length();
				Spannable sp = (Spannable) descText.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style=new SpannableStringBuilder(text);  
				style.clearSpans(); //should clear old spans
				for(URLSpan url : urls){				
					if (url.getURL().indexOf("tel:")<0) {
						style.setSpan(new WebLinkSpan(url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}

				descText.setText(style);	

			}
            

			TextView startTime = (TextView)listHeader.findViewById(R.id.task_infor_starttime);
			// Removes a midnight time so the publish time shows as a date.
			startTime.setText(task.getPubtime().replaceAll("00:00:00", ""));
			startTime.getPaint().setFakeBoldText(false);
			TextView picCount = (TextView)listHeader.findViewById(R.id.task_infor_count);
			picCount.setText(task.getAmount() + "张");
			picCount.getPaint().setFakeBoldText(false);

			TextView onwerpvText = (TextView)listHeader.findViewById(R.id.task_infor_pubname);			
			onwerpvText.setText(Html.fromHtml("<u>"+task.getPubname()+"</u>"));
			onwerpvText.setTextColor(sysColor);
			LinearLayout userinfo = (LinearLayout) listHeader.findViewById(R.id.task_infor_pub_area);
			// The click handler reads the id back from the tag as an Integer and opens
			// SpaceActivity6 with flag 1.
			userinfo.setTag(task.getPubid());

			userinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer uid = (Integer) v.getTag();
					Intent intent = new Intent();
					intent.setClass(TaskActivity.this, SpaceActivity6.class);
					intent.putExtra("uid", uid);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			});

			TextView sponsorText = (TextView)listHeader.findViewById(R.id.task_infor_sponsor);			
			sponsorText.setText(Html.fromHtml("<u>"+task.getSponsorname()+"</u>"));
			sponsorText.setTextColor(sysColor);		

			LinearLayout sponsorinfo = (LinearLayout) listHeader.findViewById(R.id.task_infor_sponsor_area);
			sponsorinfo.setTag(task.getSponsorid());

			sponsorinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer uid = (Integer) v.getTag();
					Intent intent = new Intent();
					intent.setClass(TaskActivity.this, SpaceActivity6.class);
					intent.putExtra("uid", uid);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			});
            if(task.getPara1().equals("normal")){
            sponsorinfo.setVisibility(View.GONE);
			}
			
			TextView AdText = (TextView)findViewById(R.id.task_infor_ad);
			AdText.requestFocusFromTouch();
			AdText.setText("示例公司，电话号码 1000000000  地址：示例市示例区示例路1号101室");

			Button applyBtn = (Button) listHeader.findViewById(R.id.task_infor_apply_btn);								
			// The task object rides in the tag so the listener reads its id at click time.
			applyBtn.setTag(task);
			applyBtn.setOnClickListener(new View.OnClickListener() {								
				@Override
				public void onClick(View arg0) {
					NewTask task = (NewTask) arg0.getTag();
					applyForTask(arg0,task.getTaskid());
				}
			});

			relatedtaskview = (LinearLayout) findViewById(R.id.task_infor_related_task);
			LinearLayout companyinforview = (LinearLayout) findViewById(R.id.task_infor_company_infor);
			
			if(company==null){
				relatedtaskview.setVisibility(View.GONE);
				companyinforview.setVisibility(View.GONE);
			}else{
				
              //相关任务//添加
              if(company.task.size()<=1){
              	relatedtaskview.setVisibility(View.GONE);
              }else{
              // Reached only when the company lists more than one task. Each row shows price,
              // subject and a category label for ids 0 to 6; other ids keep the layout's default
              // text.
              relatedtaskview.setVisibility(View.VISIBLE);
              for(int i=0;i<company.task.size();i++){
            	  
            	  
               View v = View.inflate(this, R.layout.relate_task_item, null);
               relatedtaskview.addView(v);
               TextView price = (TextView) v.findViewById(R.id.relate_task_price);
               price.setText("￥"+company.task.get(i).getTaPrice());
               TextView subject = (TextView) v.findViewById(R.id.relate_task_subject);
               subject.setText(company.task.get(i).getTaSubject());
               TextView target = (TextView) v.findViewById(R.id.relate_task_goal);
               if (company.task.get(i).getTaCatID() == 0 ) target.setText(" ");
   			   if (company.task.get(i).getTaCatID() == 1 ) target.setText("拍网页");
   			   if (company.task.get(i).getTaCatID() == 2 ) target.setText("拍手写");
   			   if (company.task.get(i).getTaCatID() == 3 ) target.setText("拍商品");
   			   if (company.task.get(i).getTaCatID() == 4 ) target.setText("到店拍");
   			   if (company.task.get(i).getTaCatID() == 5 ) target.setText("加关注");
   			   if (company.task.get(i).getTaCatID() == 6 ) target.setText("朋友圈");
   			   //相关的任务的id
   			   v.setTag(company.task.get(i).getTaID());
   			   v.setOnClickListener(new View.OnClickListener() {				
   					@Override
   					public void onClick(View arg0) {
   						int tid = (Integer) arg0.getTag();
   						Intent intent = new Intent();
   						intent.setClass(TaskActivity.this, TaskActivity.class);
   						intent.putExtra("taskid", tid+10000000);//关联任务的id加上偏移量
   						startActivity(intent); 
   					}
   				});
            }            
           }
			//相关任务//完毕	
			
			//商家信息
			if(company.getName().equals("")){
				companyinforview.setVisibility(View.GONE);
			}else{
				// A non-empty company name shows the section, with web, phone and address prefixed
				// by their labels.
				companyinforview.setVisibility(View.VISIBLE);
				
				RelativeLayout webbtn = (RelativeLayout) findViewById(R.id.task_infor_company_infor_webbtn);				
				TextView webaddr = (TextView) listHeader.findViewById(R.id.task_infor_company_infor_web);
				webaddr.setText("网站："+company.getWeb());				
			    RelativeLayout phonebtn = (RelativeLayout) findViewById(R.id.task_infor_company_infor_phonebtn);
			    TextView phonetext = (TextView) listHeader.findViewById(R.id.task_infor_company_infor_phone);
				phonetext.setText("电话："+company.getPhone());				
				TextView addrtext = (TextView) listHeader.findViewById(R.id.task_infor_company_infor_addr);
				addrtext.setText("地址："+company.getAddr());
			}
				
		 }	
			
			// Looked up in the activity rather than in listHeader; it starts the one-key share of
			// the current task.
			Button shareBtn = (Button) findViewById(R.id.task_infor_share_btn);
			shareBtn.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					shareCurrentTask();
				}
			});		

		}		
	}
	
    /**
     * Makes the view visible before starting the buttonshow animation so the animation plays on a
     * shown view.
     */
    public void showWithFade(ImageView v)
    {
        v.setVisibility(View.VISIBLE);
        Animation buttonAnim = AnimationUtils.loadAnimation(this, R.anim.buttonshow);
        v.startAnimation(buttonAnim);
    }
	
	/**
	 * Draws the submitted list only if the user is still on tab 2, so a late reply after switching
	 * tabs does not overwrite another view. The share icon is shown either way.
	 */
	public void showPicListResult(final int model) {
		shareBtn.setVisibility(View.VISIBLE);
		if (viewMode == 2) {
			LinearLayout list = null;
			try{
				list  = (LinearLayout) findViewById(R.id.pic_infor_list);
			}catch(NullPointerException e){
				return;
			}
			list.removeAllViews();
			TextView thetitle = (TextView) findViewById(R.id.thetitle);
			thetitle.setText("应赏照片");

			listBtn.setBackgroundColor(sysColor);
			listBtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));
			
			infoBtn.setBackgroundColor(Color.TRANSPARENT);
			infoBtn.setTextColor(Color.BLACK);
			soldBtn.setBackgroundColor(Color.TRANSPARENT);
			soldBtn.setTextColor(Color.BLACK);
			app.getCookieJson();
			// Passes 0 where showSoldListResult passes 2, plus the model from showPicList: 1 after
			// a successful fetch, 0 after a failure.
			final TaskPhotoListBuilder builder = new TaskPhotoListBuilder(TaskActivity.this, app,columnWidth,task.getTaskid(),0,model);
	        final View wflayout= builder.createTwoColumnList();		        
	        list.addView(wflayout);	        
     }
	}
	
    /**
     * Fetches seller data for the task owner without cookie or signing. A reply of exactly 0
     * leaves company null. Anything else is parsed into a new Company, and message 4 is posted so
     * the handler redraws the details if still in mode 1.
     */
    public void loadCompany(final int owner){
    	String url = "https://www.reward-app.example/qzxs/getseller.php?u=OWNER".replaceAll("OWNER", ""+owner);
    	
    	FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.get(url,new AjaxCallBack(){

			@Override
			public void onLoading(long count, long current) {
				
			}

			@Override
			public void onSuccess(Object t) {
				if(!((String)t).equals("0")){
					company = new Company();
					company.setData((String)t);
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}				
			}

			@Override
			public void onStart() {
				
			}

			@Override 
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {					
			} 	
		});
    }
    	
	/**
	 * Same guard as showPicListResult but for tab 3; the tab styling was already applied in
	 * showPicList.
	 */
	public void showSoldListResult(int model) {
		shareBtn.setVisibility(View.VISIBLE);
		if (viewMode == 3) {
			LinearLayout list = null;
			try{
				list  = (LinearLayout) findViewById(R.id.pic_infor_list);
			}catch(NullPointerException e){
				return;
			}
			list.removeAllViews();
			TextView thetitle = (TextView) findViewById(R.id.thetitle);
			thetitle.setText("已领赏的照片");

			app.getCookieJson();
			final TaskPhotoListBuilder builder = new TaskPhotoListBuilder(TaskActivity.this, app,columnWidth,task.getTaskid(),2,model);
	        final View wflayout= builder.createTwoColumnList();		        
	        list.addView(wflayout);	        
     }
		
	}
		
	/**
	 * Requires a logged-in user (index not 0); otherwise it opens the login page and sends
	 * nothing.
	 */
	public void applyForTask(final View view, final int taskid) {
		if(app.getUserIndex()==0){			
			Intent intent = new Intent(TaskActivity.this,LoginActivity.class);
			EggPlantUtils.showLoginPage(mContext,intent);
		}else{			
				requestTaskApply(taskid);
			}
	}

	/**
	 * Claims the task. A purely numeric reply is ignored; otherwise the JSON sum is stored, the
	 * task is marked saved, the details are redrawn and status dialog 13 shows the total.
	 * setLayoutJson must run before showStatusDialog(13), which reads the value back. JSON errors
	 * or a non-object reply end the handling silently.
	 */
	public void requestTaskApply(final int taskid) {
		String url = "https://www.reward-app.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+taskid);
		url = app.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie",app.getCookieJson());					
		finalHttp.get(url,new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {					
				if (!StringUtils.isNumeric(((String) t))) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = (JSONObject) new JSONTokener(((String)t)).nextValue();
                        String layoutjson = jsonObject.getString("sum");
						app.getTaskManager().changeSaved(taskid);
						app.setLayoutJson(layoutjson);
						refreshTask();
                    	showStatusDialog(13); //领取成功
                    } catch (JSONException ex) {
                    } catch (ClassCastException ex) {
                    }
				}						
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {					
			} 	
		});
	}

	/**
	 * Only in the details tab: re-reads the task so the saved flag set by changeSaved appears.
	 */
	public void refreshTask() {
		if(viewMode==1){
		task = app.getTaskManager().findTaskById(task.getTaskid());
		showTaskInfo();
		}
	}

	/**
	 * Days until the given yyyy-MM-dd date, rounded up and never negative. Example: an end date
	 * 2.5 days away gives ceil(2.5) = 3, and a past date gives 0. An unparseable date makes
	 * getTime return 0, which also yields 0.
	 */
	public String getDuration(String time)// time "yyyy-MM-dd"
	{		

		long date = getTime(time);
		long current = System.currentTimeMillis();
		int day = (int) Math.ceil((date - current) / (1000.0 * 60 * 60 * 24));
		if (day <= 0) {
			day = 0;
		}
		return "" + day;
	}

	/**
	 * Parses as local midnight of that date; a ParseException returns 0 instead of throwing.
	 */
	public long getTime(String user_time)
	{
		long l = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try {
			d = sdf.parse(user_time);
			l = d.getTime();
		} catch (ParseException e) {
		}
		return l;		
	}

	/**
	 * Message codes: 1 and 2 open TaskCaptureActivity with photosource 1 or 2; 3 opens
	 * PhotoShowActivity with pid from arg1 and sold from arg2; 4 redraws details after the company
	 * loads; 5 starts an edited share. Codes 1, 2, 3 and 5 need an Integer task id in obj and do
	 * nothing when it is null.
	 */
	public Handler handler = new Handler(){				
		@Override
		public void handleMessage(Message msg)
		{
			ArrayList<NewPic> list = new ArrayList<NewPic>();
			Bundle data = new Bundle();
			switch (msg.what)
			{
			case 1:
				if(msg.obj!=null){
					Intent intent = new Intent();
					intent.setClass(TaskActivity.this, TaskCaptureActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);
					intent.putExtra("photosource", 1);
					startActivity(intent);
				}
				break;
			case 2:
				if(msg.obj!=null){
					Intent intent = new Intent();
					intent.setClass(TaskActivity.this, TaskCaptureActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				break;
			case 3:
				if(msg.obj!=null){
					Intent intent = new Intent();
					intent.setClass(TaskActivity.this, PhotoShowActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);					
					intent.putExtra("sold", Integer.valueOf(msg.arg2));
					intent.putExtra("pid", Integer.valueOf(msg.arg1));
					startActivity(intent);					
				}
				break;
			case 4:
				if(viewMode==1){
				showTaskInfo();
				}
				break;
			case 5://以编辑的方式分享
				if(msg.obj!=null){
					shareEditedTask((Integer)msg.obj);
				}
				break;
			default:
				break;
			}

		}
	};		

	/**
	 * Builds the ad popup on first use only. Its buttons, input and disabled radio options are
	 * bound to that first inflated layout, and later calls just show it centred over the tapped
	 * view.
	 */
	public void addad(View v){
		 FrameLayout popContent = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pub_ad,null);

    	    
		    if(adPopup == null){	     
		    	adPopup = new PopupWindow(this);
		    	// Translucent black backdrop filling the screen behind the form.
		    	ColorDrawable dw = new ColorDrawable(0x90000000); 		    	
		    	adPopup.setBackgroundDrawable(dw);         
		    	adPopup.setFocusable(true);
		    	adPopup.setTouchable(true);
		    	adPopup.setOutsideTouchable(true);
		    	adPopup.setContentView(popContent);
                adPopup.setWidth(LayoutParams.MATCH_PARENT);
                adPopup.setHeight(LayoutParams.MATCH_PARENT);
		        
                TextView adTitle = (TextView) popContent.findViewById(R.id.pub_ad_title_text);
		        adTitle.setText("添加广告");
		        final TextView adTextInput = (TextView) popContent.findViewById(R.id.pub_ad_text_input);
		        Button okBtn = (Button) popContent.findViewById(R.id.pub_ad_ok_btn);
		        okBtn.setText("确定");		        
		        okBtn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The input is read at click time and sent after the popup closes.
						adPopup.dismiss();
						submitAd(adTextInput.getText().toString());
					}
				});
		        
		        Button cancelBtn = (Button) popContent.findViewById(R.id.pub_ad_cancel_btn);
		        cancelBtn.setText("取消");
		        cancelBtn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						adPopup.dismiss();
					}
				});
		        
		        RadioButton pic = (RadioButton) popContent.findViewById(R.id.pub_ad_radio_pic);
		        RadioButton link = (RadioButton) popContent.findViewById(R.id.pub_ad_radio_link);
		        pic.setEnabled(false);
		        link.setEnabled(false);
			}
     	    
			adPopup.showAtLocation(v,Gravity.CENTER, 0, 0);
			adPopup.update();
	}
	
	/**
	 * Posts the ad text for tid and shows the server's message whatever the status or code. If
	 * JSON parsing fails, the message gathered so far is shown, possibly empty. The progress
	 * dialog is dismissed on both success and failure.
	 */
	public void submitAd(String adText)
	{
		progressDialog = DialogUtils.showUploadDialog(TaskActivity.this,"正在处理...");
		String url = "https://www.reward-app.example/qzxs/nad.php?tid=TASK_ID&adtext=ADTEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+tid);
		// 广告文字需编码后再放入地址
		url = url.replaceAll("ADTEXT", URLEncoder.encode(adText));		
		url = app.buildSignedUrl(url);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie",app.getCookieJson());
		finalHttp.get(url,new AjaxCallBack(){
			@Override
			public void onSuccess(Object t) {
				 if (progressDialog != null) {
		                progressDialog.dismiss();
		         }
				 
				 	String json  = (String) t;
					String stat = "";
					String message = "";
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) new JSONTokener(json).nextValue();
						if(jsonObject.has("stat")){
							stat = jsonObject.getString("stat");
						}	
						
						if(jsonObject.has("message")){
							message = jsonObject.getString("message");
						}	
						
						int code = 0;
						if(jsonObject.has("code")){
							code = jsonObject.getInt("code");
						}
						
						if(stat.equals("ok")){						
							showMessage(message);							
						}else{
							if(code==10){
								showMessage(message);
							}else{
								showMessage(message);
							}
						}
			        } catch (JSONException ex) {
			        	showMessage(message);
			        	
			        }catch (ClassCastException ex)
			        {
			        	showMessage(message);
			        }				   
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				Toast.makeText(TaskActivity.this, "网络不给力。", Toast.LENGTH_SHORT).show();
			}				
		});
	}
	
	/**
	 * Shows the cover in a full-screen popup built once; a tap anywhere on its content dismisses
	 * it. The image is sized to 2.5 column widths square and stretched with FIT_XY; for example,
	 * 360-pixel columns give 900 by 900.
	 */
	public void showCover(String path){
		FrameLayout popContent = null;
		if(coverPopup==null){
			popContent = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.task_cover_show,null);
			coverPopup = new PopupWindow(this);
			coverPopup.setBackgroundDrawable(new BitmapDrawable());         
			coverPopup.setFocusable(true);
			coverPopup.setOutsideTouchable(true);
			coverPopup.setContentView(popContent);
			coverPopup.setWidth(LayoutParams.MATCH_PARENT);
			coverPopup.setHeight(LayoutParams.MATCH_PARENT);
			popContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(coverPopup!=null){
						coverPopup.dismiss();
					}
				}
			});
		}
		
		ImageView image = (ImageView) coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(path, image);
		coverPopup.showAtLocation((View) this.findViewById(R.id.pic_infor_list),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		coverPopup.update();
		
	    FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) image.getLayoutParams();
	    imageParams.height = (int) (columnWidth*2.5);
	    imageParams.width = (int) (columnWidth*2.5);
	    image.setLayoutParams(imageParams);
	    image.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Shows the dialog first and then replaces its window content with alert_dialog, because
	 * AlertDialog installs its own layout when first shown. The button only dismisses.
	 */
	private void showMessage(String message) {
		AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		Window window = builder.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button alertbtn = (Button)window.findViewById(R.id.alertbtn);		
		alertbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});

		TextView text = (TextView)window.findViewById(R.id.alert_text);		
		text.setText(message);
	}		

	/**
	 * Same dialog as showMessage, with text chosen by a code from 1 to 16. Codes 3 and 6 also
	 * close the register or login popup, 13 includes the total from app.getLayoutJson(), and other
	 * codes leave the layout's default text.
	 */
	private void showStatusDialog(int type) {
		AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		Window window = builder.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button alertbtn = (Button)window.findViewById(R.id.alertbtn);		
		alertbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});

		TextView text = (TextView)window.findViewById(R.id.alert_text);		
		if(type==1){
			text.setText("用户名格式不正确。");
		}
		if(type==2){
			text.setText("两次密码输入不一致。");
		}
		if(type==3){
			text.setText("注册成功。");
			if(registerPopup!=null){
				registerPopup.dismiss();
			}
		}
		if(type==4){
			text.setText("注册不成功。");
		}
		if(type==5){
			text.setText("密码不能为空。");
		}			
		if(type==6){
			text.setText("登录成功。");
			if(loginPopup!=null){
				loginPopup.dismiss();
			}
		}
		if(type==7){
			text.setText("登录失败，请检查用户名和密码。");
		}
		if(type==8){
				text.setText("请查看您的邮箱或短信。");
			}
		if(type==9){
			text.setText("重置密码失败，请检查用户名是否正确。");
		}
		if(type==10){
			text.setText("该帐户已经注册。");
		}
		if(type==11){
			text.setText("成功抢到任务。");
		}
		if(type==12){
			text.setText("网络环境故障，请稍后再试。");
		}
		if(type==13){
			text.setText("成功抢到任务。\n领取任务的总额已达 "+app.getLayoutJson()+" 元。");
		}
		if(type==14){
			text.setText("系统忙，请稍后再试。");
		}
		if(type==15){
			text.setText("请勾选“已阅读并同意《用户协议》”。");
		}
		if(type==16){
			text.setText("你有新消息。");
		}
	}


   /**
    * Recycles the held bitmaps, if set, and drops the references.
    */
   @Override
   protected void onDestroy()
   {
	   super.onDestroy();
	   if(headerBitmap != null)
       {
	       headerBitmap.recycle();
	       headerBitmap = null;
       }
	   if(footerBitmap != null)
	   {
		    footerBitmap.recycle();
		    footerBitmap = null;
	   }
   }

    /**
     * Appends the share URL to the text for Sina Weibo, ShortMessage and TencentWeibo, matched by
     * platform name; other platforms receive the text unchanged.
     */
    public class ShareTextCustomizer implements ShareContentCustomizeCallback{
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if(SinaWeibo.NAME.equals(platform.getName())){
                paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
            }
            if(platform.getName().equals("ShortMessage")){
                paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
            }
            if(platform.getName().equals("TencentWeibo")){
                paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
            }
        }
    }

    /**
     * Opens the link in WebShowActivity inside the app instead of URLSpan's default of launching
     * an external viewer.
     */
    private class WebLinkSpan extends ClickableSpan{
        private String url;
        WebLinkSpan(String url){
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(TaskActivity.this, WebShowActivity.class);
            intent.putExtra("url", this.url);
            startActivity(intent);
        }
    }
}
