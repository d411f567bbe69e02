/*
 * Shows one bounty task with three tabs (task information, its photos and its sold photos), and
 * starts a doodle editor for the task from the bottom capture button. The task comes from the
 * app's task store by the intent's taskid; if it is not there, taskLoading fetches it, saves it to
 * the store and calls reshow to draw it. The menuindex field holds both the load state and the
 * open tab (0 not loaded, 1 info, 2 photos, 3 sold), and the tab buttons, the render methods and
 * the share builders check it first. Network work goes through FinalHttp callbacks or AsyncTask
 * subclasses, which redraw views or open dialogs when they finish. The Handler turns numbered
 * messages into screen launches, shares or an info redraw.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

import com.obmevia.photo.manhua4panel.FourKomaActivity;
import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.tuya.TuyaActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.NetworkDetector;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.PopWindow;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskTuyaOverView;
import com.obmevia.photo.widget.UserMan;
import com.obmevia.photo.widget.UserMan.OperListener;
import com.obmevia.photo.widget.tipsdialog;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskTuyaActivity  extends Activity {

	/**
	 * Created in showinfor only when the task has a logo. showCoverWindow reuses it, and the only
	 * caller is the cover click listener set up in that same branch, so it is already created
	 * there.
	 */
	private FinalBitmap fb; 

	/**
	 * One third of the screen width in pixels, for example 360 on a 1080-pixel-wide screen. It is
	 * passed to every TaskTuyaOverView and sizes the enlarged cover at 2.5 times this value.
	 */
	private int wvheight=0;
	private Button inforbtn =null;
	private Button picbtn = null;
	private Button soldbtn = null;
	private ImageView capbtn = null;
	private ImageButton shownewpagebtn=null;
	/**
	 * 0 while the task is not loaded, then 1, 2 or 3 for the info, photo and sold tab. The click
	 * handlers set it before rendering, and the render methods draw only when it matches their own
	 * tab.
	 */
	private int menuindex=0;
	private PopupWindow captureWindow;
	private PopupWindow sharepicsWindow;

	/**
	 * Stays null until the task is found in the store. Most methods read it without a null check,
	 * so they must only run once menuindex is non-zero.
	 */
	private NewTask taskinf = null;
	private PhotoApplication app=null;

	private RelativeLayout categorymenu=null;
	/**
	 * Request template for the task's photo list. Only TASK_ID is filled here. The other
	 * upper-case placeholders stay in the string until photoFirstLoading passes it through
	 * app.changeurl before sending.
	 */
	private String getTaskPicUrl="";

	/**
	 * Progress dialog shared by sendad, registercheck and logincheck. Each request's completion
	 * code dismisses it if it is non-null.
	 */
	private AlertDialog dialog=null;

	private PopupWindow loginWindow;
	private PopupWindow registerWindow;
	private PopupWindow serviceWindow;
	private PopupWindow forgetWindow;
	private PopupWindow coverWindow;

	/**
	 * Loaded from the userInfo preferences in onCreate. logincheck and registercheck overwrite
	 * them with the typed values, and the login and register tasks write them back to the
	 * preferences on success.
	 */
	public String username="";
	public String passw="";
	private SharedPreferences  sp=null;
	/**
	 * Refreshed from app.getuserid when the capture button is tapped, and set to 1 after a
	 * successful login or registration.
	 */
	public int userid=0;

	/**
	 * Null until getCompany receives a reply other than "0". While it is null, showinfor hides the
	 * related-task and company panels and asks the server again on its next info render.
	 */
	private Company comanpyinfor=null;

	/**
	 * The raw taskid extra from the intent, or 0 when it is missing. It is the key for the store
	 * lookup, the NewPic cleanup, tasklog and sendad.
	 */
	private int tid=0;

	private ImageView shareBtn;

	private int syscolor;

	/**
	 * Both are cleared by sharepics before the share popup opens. While they stay empty,
	 * sharetaskpic uses the task subject for the title and the text, and uses the shortest link
	 * form.
	 */
	public String sharetitle="";
	public String sharedes="";

	public UserMan userM=null;

    private PopWindow pWndUtil=null;

	/**
	 * Recycled and set to null in onDestroy when non-null.
	 */
	private Bitmap srcBitmap;  
    private Bitmap retBitmap;  

	/**
	 * Runs on the main thread and maps message codes to actions. Codes that need a task id carry
	 * it in msg.obj as an Integer and are ignored when obj is null. Unknown codes do nothing.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			new ArrayList<Object>();
			new Bundle();
			switch(msg.what)
			{
			// Codes 1 and 2 open the capture screen for the task and differ only in the
			// photosource extra, which is 1 or 2.
			case 1:
				if(msg.obj!=null)
				{
					Intent intent=new Intent();
					intent.setClass(TaskTuyaActivity.this, TaskCaptureActivity.class);
					intent.putExtra("taskid",(Integer)msg.obj);
					intent.putExtra("photosource", 1);
					startActivity(intent);
				}
				break;
			case 2:
				if(msg.obj!=null)
				{
					Intent intent=new Intent();
					intent.setClass(TaskTuyaActivity.this, TaskCaptureActivity.class);
					intent.putExtra("taskid",(Integer)msg.obj);
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				break;
			// Opens one photo. The photo id comes from arg1 and the sold value from arg2, both
			// boxed before being put in the intent.
			case 3:
				if(msg.obj!=null)
				{
					Intent intent=new Intent();
					intent.setClass(TaskTuyaActivity.this, PhotoShowActivity.class);
					intent.putExtra("taskid",(Integer)msg.obj);
					intent.putExtra("sold",Integer.valueOf(msg.arg2));
					intent.putExtra("pid",Integer.valueOf(msg.arg1));
					startActivity(intent);
				}
				break;
			// Sent by getCompany when company data arrives. It redraws the info page only if the
			// user is still on that tab.
			case 4:
				if(menuindex==1)
					showinfor();
				break;
			// Shares a picture of the task. The id in obj is expected to carry the 10000000 offset
			// that sharetaskpic subtracts.
			case 5:
				if(msg.obj!=null)
					sharetaskpic((Integer)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_page);
		app=(PhotoApplication)this.getApplication();
		// Highlight colour for the capture button, the photo tab and the publisher links. Falls
		// back to rgb(144,210,36) when the launching intent has no syscolor extra.
		syscolor=getIntent().getIntExtra("syscolor", Color.rgb(144,210,36));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wvheight = dm.widthPixels / 3;
		
		// Provides the login popup used by the capture and collect actions, which run their
		// follow-up through an OperListener.
		userM=new UserMan(this,app);

		RelativeLayout titleBar=(RelativeLayout)findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(SysBackgroundColor.color);

		categorymenu=(RelativeLayout)findViewById(R.id.photo_type);
		categorymenu.setVisibility(View.GONE);

		inforbtn=(Button)findViewById(R.id.photo_infor_btn);
		inforbtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tab is blocked with a toast until a task is loaded, because its render code
				// reads taskinf.
				if(menuindex==0)
					Toast.makeText(TaskTuyaActivity.this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
				else{
					menuindex=1;
					showinfor();
				}
			}
		});
		picbtn=(Button)findViewById(R.id.photo_list_btn);
		picbtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(menuindex==0)
					Toast.makeText(TaskTuyaActivity.this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
				else{
					menuindex=2;
					// Flag 1 requests the photo list and flag 2 the sold list. Both go to the same
					// URL, and the flag only decides which render method draws the result.
					photoFirstLoading(1);
				}
			}
		});
		soldbtn=(Button)findViewById(R.id.sold_pic_btn);
		soldbtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(menuindex==0)
					Toast.makeText(TaskTuyaActivity.this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
				else{
					menuindex=3;
					photoFirstLoading(2);
				}
			}
		});

		shownewpagebtn=(ImageButton)findViewById(R.id.return_btn);
		shownewpagebtn.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareBtn=(ImageView)findViewById(R.id.topbar_share_btn);
		shareBtn.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The share button is made visible by showpic and showsold and hidden by
				// showinfor.
				sharepics(taskinf.getTaskid());
			}
		});

		TextView page_title=(TextView)findViewById(R.id.thetitle);
		page_title.setText("悬赏");

		tid=getIntent().getIntExtra("taskid", 0);
		// An id of 0 skips the store lookup, so taskinf stays null and the screen starts in the
		// not-loaded state.
		if(tid!=0){
			taskinf=app.getTaskDb().getTaskByTaskid(tid);
		}

		if(taskinf==null)
			menuindex=0;
		else
			menuindex=1;
		
		if(menuindex!=0){

			// The photo URL is prepared only for a loaded task. When the task is fetched later,
			// reshow prepares it.
			getTaskPicUrl="https://www.photobounty.example/qzxs/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			getTaskPicUrl=getTaskPicUrl.replaceAll("TASK_ID", ""+taskinf.getTaskid());
		}

		// Runs even when nothing is loaded. It then only resets the tab styling, because the page
		// content is drawn only when menuindex is 1.
		showinfor();

		if(menuindex>=2)
		{
			menuindex=2;
			photoFirstLoading(1);
		}
		
		if(menuindex==0)
		{
		    // taskLoading shows a spinner and, on success, stores the task and calls reshow, which
		    // switches to the info tab.
		    taskLoading(tid);
		}


		TextView capturn_txt=(TextView)findViewById(R.id.capturen_btn_txt);
		capturn_txt.setText("涂鸦");
		capturn_txt.setVisibility(View.VISIBLE);

		ImageView taskicon=(ImageView)findViewById(R.id.capturen_btn_icon);
		taskicon.setVisibility(View.GONE);

		capbtn=(ImageView)findViewById(R.id.capturen_btn);
		capbtn.setBackgroundColor(syscolor);
		// The capture button stays hidden when the task is not loaded, when its stat is not 0, or
		// when the required amount is already reached. For example, amount 20 with concerncount 20
		// hides it.
		if(menuindex!=0)
		{
		if(taskinf.getStat()!=0)
		{
			capbtn.setVisibility(View.GONE);
		}else
		{
			if(taskinf.getAmount()<=taskinf.getConcerncount())
				capbtn.setVisibility(View.GONE);
		}
		
		}else
			capbtn.setVisibility(View.GONE);

		pWndUtil = new PopWindow(this,app);

		capbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A logged-out user gets the login popup first, and the doodle screen opens from
				// the listener once login completes. A logged-in user goes straight to the doodle
				// screen.
				userid=app.getuserid();
				if(userid==0)
				{
					userM.showLoginWindow(v,new OperListener(){

						@Override
						public void oper() {
							drawTuya(taskinf.getTaskid());
						}
						
					});
				}else
				{
					drawTuya(taskinf.getTaskid());
				}
			}
		});

		FinalDb db=FinalDb.create(this);

		// Deletes the stored Pic rows for this task whose cover column is 0. Rows with any other
		// cover value are kept.
		if(menuindex!=0)
			db.deleteByWhere(Pic. class , "cover=0 and taskid="+taskinf.getTaskid());

		sp=this.getSharedPreferences("userInfo", MODE_PRIVATE);
		username=sp.getString("username", "");
		passw=sp.getString("password", "");

		// Reports the view to the server with the raw intent id, even when it is 0. The reply and
		// any failure are ignored.
		tasklog(tid);

	}

	/**
	 * Called after taskLoading saves the fetched task. If the store still lacks it, nothing
	 * changes and the spinner from taskLoading stays. Otherwise it repeats onCreate's setup for a
	 * loaded task and draws the info tab.
	 */
	public void reshow()
	{
		if(tid!=0){
			taskinf=app.getTaskDb().getTaskByTaskid(tid);
			if(taskinf!=null)
			{
				menuindex=1;
				FinalDb db=FinalDb.create(this);
				db.deleteByWhere(Pic. class , "cover=0 and taskid="+taskinf.getTaskid());
				capbtn.setVisibility(View.VISIBLE);
				showinfor();

				getTaskPicUrl="https://www.photobounty.example/qzxs/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				getTaskPicUrl=getTaskPicUrl.replaceAll("TASK_ID", ""+taskinf.getTaskid());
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
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);  
	}


	/**
	 * Dropping the capture popup here means showCaptureWindow builds a new one the next time it
	 * runs.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(captureWindow!=null)
		{
			captureWindow.dismiss();
			captureWindow=null;
		}
	}

	private void drawManHua(int taskid)
	{
		Intent intent=new Intent();
		intent.setClass(TaskTuyaActivity.this, FourKomaActivity.class);
		intent.putExtra("taskid", taskid);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);  
	}
	
	/**
	 * Opens the doodle editor for the given task with a slide-in transition.
	 */
	private void drawTuya(int taskid)
	{
		Intent intent=new Intent();
		intent.setClass(TaskTuyaActivity.this, TuyaActivity.class);
		intent.putExtra("taskid", taskid);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);  
	}

	/**
	 * The popup is built on first use and then reused. setTaskid runs before every show so the
	 * reused popup acts on the current task.
	 */
	private void showCaptureWindow(int taskid)
	{
		pWndUtil.setTaskid(taskid);
		
		if(captureWindow==null)
		{	
			captureWindow=pWndUtil.getCapturWnd1();
		}
		captureWindow.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM, 0, 0);
		captureWindow.update();
	}
	
	/**
	 * The share popup is built once from the current task's subject. Later calls reuse that popup
	 * and change only the task id.
	 */
	private void showSharepicsWindow(int taskid)
	{
		pWndUtil.setTaskid(taskid);
		
		if(sharepicsWindow==null)
		{	
			sharepicsWindow=pWndUtil.getSharePicsWnd(taskinf.getSubject());
		}
		sharepicsWindow.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM, 0, 0);
		sharepicsWindow.update();
	}
	/**
	 * Builds a one-key share of the whole task with its subject, description, logo image and task
	 * page link. getPrice must parse as a float, or parseFloat throws NumberFormatException. The
	 * customize callback adds the link to the text on some platforms.
	 */
	public void sharetask()
	{

		if(menuindex==0)
			Toast.makeText(this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
		else
		{
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");

			if(Float.parseFloat(taskinf.getPrice())>=5)
				oks.setTitle(taskinf.getSubject());
			else
				oks.setTitle(taskinf.getSubject());
			oks.setTitleUrl("http://www.bountyshare.example/wap/index.html?tid="+taskinf.getTaskid());

		 if (Float.parseFloat(taskinf.getPrice()) >= 5) {
		 	oks.setText(taskinf.getDescription());
		 } else {
		 	oks.setText(taskinf.getDescription());
		}

			oks.setImageUrl("http://www.photobounty.example/"+taskinf.getLogo());
			oks.setUrl("http://www.bountyshare.example/wap/index.html?tid="+taskinf.getTaskid());
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.bountyshare.example/wap/index.html");
			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122620f);
			oks.setLongitude(113.372340f);

			oks.setSilent(false);

			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

			oks.show(this);
		}
	}
	
	public void sharepics(int taskid)
	{
		sharedes="";
		sharetitle="";
		showSharepicsWindow(taskid);
	}

	/**
	 * The incoming id carries an offset of 10000000, which is removed to get the id used in the
	 * link. For example, 10000123 gives 123. This local tid hides the field of the same name.
	 */
	public void sharetaskpic(int taskid1)
	{
		int tid = taskid1-10000000;
		if(menuindex==0)
			Toast.makeText(this, "悬赏还未加载！",Toast.LENGTH_LONG).show();
		else
		{
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");
			if(sharetitle.equals(""))
				oks.setTitle(taskinf.getSubject());
			else
				oks.setTitle(sharetitle);

			if(sharedes.equals(""))
				oks.setText(taskinf.getSubject());
			else
				oks.setText(sharedes);

			oks.setImageUrl("http://www.photobounty.example/"+taskinf.getLogo()); 

			// The link has three forms. With no title it has only the id and tab. With a title but
			// no description it adds the encoded title. With both it adds both. A description
			// without a title is left out of the link. The one-argument URLEncoder.encode uses the
			// platform default charset.
			if(sharetitle.equals("")){
				oks.setUrl("http://www.bountyshare.example/qiezi/taskshow/"+tid+"/edit/"+menuindex);
				oks.setTitleUrl("http://www.bountyshare.example/qiezi/taskshow/"+tid+"/edit/"+menuindex);
			}else if(sharedes.equals("")){
				oks.setUrl("http://www.bountyshare.example/qiezi/taskshow/"+tid+"/edit/"+menuindex+"/"+URLEncoder.encode(sharetitle));
				oks.setTitleUrl("http://www.bountyshare.example/qiezi/taskshow/"+tid+"/edit/"+menuindex+"/"+URLEncoder.encode(sharetitle));
			}
			else{
				oks.setUrl("http://www.bountyshare.example/qiezi/taskshow/"+tid+"/edit/"+menuindex+"/"+URLEncoder.encode(sharetitle)+"/"+URLEncoder.encode(sharedes));
				oks.setTitleUrl("http://www.bountyshare.example/qiezi/taskshow/"+tid+"/edit/"+menuindex+"/"+URLEncoder.encode(sharetitle)+"/"+URLEncoder.encode(sharedes));
			}

			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.bountyshare.example");
			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122620f);
			oks.setLongitude(113.372340f);

			oks.setSilent(false);

			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

			oks.show(this);
		}
	}

	public void tasklog(int taskid)
	{
		// The task id is appended after changeurl, so it never passes through placeholder
		// substitution.
		String url="https://www.photobounty.example/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		url=app.changeurl(url);

		url=url+"&t="+taskid;

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.addHeader("Cookie",app.getCookiestr());

		fh.get(url, new AjaxCallBack<Object>() {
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
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{}
		});

	}

	/**
	 * Fetches a task missing from the store. The list area shows a spinner until reshow redraws
	 * the screen. On failure only a toast appears and the spinner stays.
	 */
	public void taskLoading(int taskid)
	{

		LinearLayout ll=(LinearLayout)findViewById(R.id.pic_infor_list);
		ll.removeAllViews();
		showLoading();
		
		String url="https://www.photobounty.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		url=app.changeurl(url);

		url=url+"&t="+taskid;

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.addHeader("Cookie",app.getCookiestr());

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				
				// Parses the reply into the task store. reshow must run after this because it
				// reads the task back by tid.
				app.getTaskDb().readtask((String)t,0,100);
				
				reshow();

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				Toast.makeText(TaskTuyaActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Clears the stored NewPic rows for this task, shows a spinner and styles the tabs for the
	 * chosen list. It then requests the photo list and draws it with showpic or showsold.
	 */
	public void photoFirstLoading(int flag)
	{
		FinalDb db=FinalDb.create(this);
		db.deleteByWhere(NewPic. class , "taskid="+tid);
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.pic_infor_list);
		ll.removeAllViews();
		showLoading();
		
		String url;
		
		if(flag==1)
		{
			url=getTaskPicUrl;
			
			TextView page_title=(TextView)findViewById(R.id.thetitle);
			page_title.setText("应赏照片");

			picbtn.setBackgroundColor(syscolor);
			picbtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));

			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);

			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);
		}

		else
		{

			url=getTaskPicUrl;

			TextView page_title=(TextView)findViewById(R.id.thetitle);
			page_title.setText("已领赏的照片");

			picbtn.setBackgroundColor(0);
			picbtn.setTextColor(Color.BLACK);

			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);

			// The sold tab is highlighted with a drawable background, while the photo tab uses
			// syscolor.
			soldbtn.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
			soldbtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));

		}

		// Copied into a final local because the anonymous callback cannot read the non-final
		// parameter.
		final int theflag=flag;

		url=app.changeurl(url);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.addHeader("Cookie",app.getCookiestr());

		fh.get(url, new AjaxCallBack(){
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {

				// This view is built only to parse the reply through readphoto. The view that is
				// displayed is created later by showpic or showsold. The list is drawn with flag 1
				// on success and flag 0 on failure.
				TaskTuyaOverView pw=new TaskTuyaOverView(TaskTuyaActivity.this,app,wvheight,taskinf.getTaskid(),0,1);

				pw.readphoto((String)t,0);

				if(theflag==1)
					showpic(1);
				else
					showsold(1);
			}

			@Override
			public void onStart() {
			}

			@Override
	        public void onFailure(Throwable t,int errorNo,String strMsg) 
	        {
				Toast.makeText(TaskTuyaActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();  
				if(theflag==1)
					showpic(0);
				else
					showsold(0);

	        }

		});
	}

	/**
	 * Replaces the list area content with a spinner. The layout params are changed after addView,
	 * because a newly created view has no layout params until a parent assigns them. Adding it to
	 * the LinearLayout is what makes the LinearLayout.LayoutParams cast work.
	 */
	public void showLoading()
	{
		ProgressBar pb=new ProgressBar(this);
        LinearLayout ll=(LinearLayout)findViewById(R.id.pic_infor_list);
		ll.removeAllViews();
		ll.addView(pb);
		LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams)pb.getLayoutParams();
		linearParams.height=LayoutParams.FILL_PARENT;
		linearParams.width=100;
		linearParams.gravity=Gravity.CENTER;
		pb.setLayoutParams(linearParams);
	}

	/**
	 * Redraws whichever tab menuindex names. With menuindex 0 it does nothing.
	 */
	public void show(int flag)
	{

		if(menuindex==1)
			showinfor();

		if(menuindex==2)
			showpic(flag);

		if(menuindex==3)
			showsold(flag);

	}

	/**
	 * Always restyles the tabs with info selected and hides the share button. The page is filled
	 * only when menuindex is 1. On the first render without company data it requests that data,
	 * and message 4 later calls this method again to fill the company panels.
	 */
	public void showinfor()
	{
		shareBtn.setVisibility(View.GONE);
		inforbtn.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
		inforbtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));

		picbtn.setBackgroundColor(0);
		picbtn.setTextColor(Color.BLACK);

		soldbtn.setBackgroundColor(0);
		soldbtn.setTextColor(Color.BLACK);

		if(menuindex==1)
		{
			if(comanpyinfor==null)
				getCompany(taskinf.getOwner());

			LinearLayout ll=(LinearLayout)findViewById(R.id.pic_infor_list);
			// 0xFFFFFF has a zero alpha byte, so the list background becomes fully transparent,
			// not white.
			ll.setBackgroundColor(0xFFFFFF);
			ll.removeAllViews();
			TextView tv=(TextView)findViewById(R.id.thetitle);
			tv.setText("悬赏信息");
			LayoutInflater mInflater=LayoutInflater.from(TaskTuyaActivity.this);

			View layout=mInflater.inflate(R.layout.task_infor, null);

			ll.addView(layout);

			ImageView ivApply=(ImageView)layout.findViewById(R.id.task_infor_apply_stat);
			// The saved flag is compared as the exact string "True". Any other value shows the
			// not-saved icon.
			if(taskinf.getSaved().equals("True"))
				ivApply.setImageResource(R.drawable.v3saved);
			else
				ivApply.setImageResource(R.drawable.v3save);

			ImageView cv=(ImageView)layout.findViewById(R.id.task_infor_cover);
			// The full image URL is kept in the view's tag so the click handler can open the
			// enlarged cover without rebuilding it.
			if(!taskinf.getLogo().equals(""))
			{
				fb=FinalBitmap.create(TaskTuyaActivity.this);
				fb.configLoadingImage(R.drawable.first_page_loading);
				fb.display(cv,"http://www.photobounty.example/"+taskinf.getLogo());
				cv.setTag("http://www.photobounty.example/"+taskinf.getLogo());

				cv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {

						String logo=(String)v.getTag();

						showCoverWindow(logo);

					}

				});
			}
			else
			{
				cv.setImageResource(R.drawable.defaultpng);
			}

			TextView tv1=(TextView)layout.findViewById(R.id.task_infor_time);
			// Stat 0 shows the days left, or a red notice when the amount is reached. Stats 1, 4
			// and 5 each have their own text. Any other stat keeps the layout's default text.
			if(taskinf.getStat()==0)
			{
				tv1.setText("时间还剩"+getDuration(taskinf.getEndtime())+"天");
				if(taskinf.getAmount()<=taskinf.getConcerncount())
				{
					tv1.setText("照片数量已经满足要求");
					tv1.setTextColor(Color.rgb(255, 0, 0));
				}
			}
			if(taskinf.getStat()==1)
			{
				tv1.setText("悬赏已经结束");
			}
			if(taskinf.getStat()==4)
			{
				tv1.setText("审核中...");
			}
			if(taskinf.getStat()==5)
			{
				tv1.setText("悬赏已经停止");
			}

			TextPaint tp = tv1.getPaint();   
			tp.setFakeBoldText(false);   

			WebView ad=(WebView)findViewById(R.id.task_infor_adweb);
			LinearLayout ta=(LinearLayout)findViewById(R.id.task_infor_adweb_area);
			ad.setBackgroundColor(0);
			// A para1 of "normal" hides the ad web area. Any other value loads the task's ad page
			// into it.
			if(taskinf.getPara1().equals("normal"))
			{
				ad.setVisibility(View.GONE);
				ta.setVisibility(View.GONE);
			}
			else
				ad.loadUrl("https://www.photobounty.example/qzxs/taskad.php?t=TASK_ID".replaceAll("TASK_ID", ""+taskinf.getTaskid()));

			// Only the task owner can tap the ad area to open the ad editor.
			if(taskinf.getOwner()==app.getuserid())
			{
				ta.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {

						addad(v);

					}

				});
			}

			ImageView wv=(ImageView)findViewById(R.id.task_infor_ward);

			// The reward icon is made visible and animated only for the owner of a task whose
			// para1 is "sponor".
			if (taskinf.getOwner() == app.getuserid() && taskinf.getPara1().equals("sponor"))
				wardanim(wv);


			wv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					addad(v);

				}

			});

			TextView tv2=(TextView)layout.findViewById(R.id.task_infor_pv);
			tv2.setText(taskinf.getPv()+"次浏览");


			TextView tv3=(TextView)layout.findViewById(R.id.task_infor_price);
			tv3.setText("￥"+taskinf.getPrice());
			tp = tv3.getPaint();   
			tp.setFakeBoldText(false);   


			TextView tv4=(TextView)layout.findViewById(R.id.task_infor_title);
			tv4.setText(taskinf.getSubject());
			tp = tv4.getPaint();    
			tp.setFakeBoldText(false);   

			TextView tv5=(TextView)layout.findViewById(R.id.bottom_btn_mine_title);
			tv5.setVisibility(View.GONE);

			TextView tv6=(TextView)layout.findViewById(R.id.task_infor_place);
			tv6.setVisibility(View.GONE);
			if(taskinf.getCity().equals(""))
				tv6.setText("不限制拍照地点");
			else
			{
				if(taskinf.getStreet().equals(""))
					tv6.setText("不限制拍照地点");
				else
					tv6.setText(taskinf.getCity()+"  "+taskinf.getStreet());
			}
			tp = tv6.getPaint();   
			tp.setFakeBoldText(false);


			TextView tv7=(TextView)layout.findViewById(R.id.photo_row_title_2);
			tv7.setText("悬赏要求:");

			tv6=(TextView)layout.findViewById(R.id.task_infor_description);
			tv6.setText(taskinf.getDescription());
			tp = tv6.getPaint();   
			tp.setFakeBoldText(false);  

			CharSequence text = tv6.getText();    

			// Runs only when the TextView holds its text as a Spannable. Otherwise the description
			// stays plain. The text is copied, stripped of all spans, and only the kept links are
			// added back as MyURLSpan. The start and end positions from the old spans still fit
			// because the copy has the same characters.
			if(text instanceof Spannable)    

			{    

				int   end   =   text.length();    

				Spannable   sp   =   (Spannable)tv6.getText();    

				URLSpan   [] urls   =   sp.getSpans(0,end, URLSpan.class);      

				SpannableStringBuilder   style=new   SpannableStringBuilder(text);    

				style.clearSpans();  
				MyURLSpan myURLSpan;
				for(URLSpan   url   : urls)    
				{  
					if(url.getURL().indexOf("tel:")<0){//过滤tel
						myURLSpan=new   MyURLSpan(url.getURL());
						style.setSpan(myURLSpan,   sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}    
				tv6.setText(style);      
			}    


			TextView tv8=(TextView)layout.findViewById(R.id.task_infor_starttime);
			// Removes a midnight time part and leaves the date with its trailing space.
			tv8.setText(taskinf.getPubtime().replaceAll("00:00:00", ""));
			tp = tv8.getPaint();   
			tp.setFakeBoldText(false);

			TextView tv9=(TextView)layout.findViewById(R.id.task_infor_count);
			tv9.setText(taskinf.getAmount()+"张");

			tp = tv9.getPaint();    
			tp.setFakeBoldText(false);

			TextView tv10=(TextView)layout.findViewById(R.id.task_infor_pubname);
			tv10.setText(Html.fromHtml("<u>"+taskinf.getPubname()+"</u>"));
			tv10.setTextColor(syscolor);
			LinearLayout llt=(LinearLayout)layout.findViewById(R.id.task_infor_pub_area);
			// The id is stored as the view tag and cast back to Integer in the click handler.
			llt.setTag(taskinf.getPubid());
			llt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {

					Intent intent2=new Intent();
					intent2.setClass(TaskTuyaActivity.this, SpaceActivity.class);
					intent2.putExtra("uid",(Integer)v.getTag());
					intent2.putExtra("flag", 1);
					startActivity(intent2);
				}
			});

			TextView tv11=(TextView)layout.findViewById(R.id.task_infor_sponsor);
			tv11.setText(Html.fromHtml("<u>"+taskinf.getSponsorname()+"</u>"));
			tv11.setTextColor(syscolor);
			LinearLayout llt1=(LinearLayout)layout.findViewById(R.id.task_infor_sponsor_area);
			llt1.setTag(taskinf.getSponsorid());
			llt1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {

					Intent intent2=new Intent();
					intent2.setClass(TaskTuyaActivity.this, SpaceActivity.class);
					intent2.putExtra("uid",(Integer)v.getTag());
					intent2.putExtra("flag", 1);
					startActivity(intent2);
				}
			});

			if(taskinf.getPara1().equals("normal"))
			{
				llt1.setVisibility(View.GONE);			
			}	

            TextView tv_marquee=(TextView)findViewById(R.id.task_infor_ad);
            // Requesting focus is what keeps the marquee text scrolling.
            tv_marquee.requestFocusFromTouch();
            tv_marquee.setText("示例公司，电话号码 0000000000  地址：示例市示例区示例路1号");

			Button abtn=(Button)layout.findViewById(R.id.task_infor_apply_btn);
			// The task is kept in the button tag, so the click collects the task shown when the
			// page was drawn.
			abtn.setTag(taskinf);
			abtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					NewTask tt=(NewTask)v.getTag();
					collectTask(v,tt.getTaskid());
				}
			});

			LinearLayout taskll=(LinearLayout)findViewById(R.id.task_infor_related_task);
			LinearLayout inforll=(LinearLayout)findViewById(R.id.task_infor_company_infor);

			if(comanpyinfor==null)
			{
				taskll.setVisibility(View.GONE);
				inforll.setVisibility(View.GONE);
			}
			else
			{
				// Related tasks appear only when the company has more than one task.
				if(comanpyinfor.task.size()<=1)
				{
					taskll.setVisibility(View.GONE);
				}
				else
				{
					taskll.setVisibility(View.VISIBLE);

					for(int i=0;i<comanpyinfor.task.size();i++)
					{
						View taskview=View.inflate(this, R.layout.relate_task_item, null);
						taskll.addView(taskview);
						
						TextView tv12=(TextView)taskview.findViewById(R.id.relate_task_price);
						tv12.setText("￥"+comanpyinfor.task.get(i).getTaPrice());
						TextView tv13=(TextView)taskview.findViewById(R.id.relate_task_subject);
						tv13.setText(comanpyinfor.task.get(i).getTaSubject());
						TextView tv14=(TextView)taskview.findViewById(R.id.relate_task_goal);

						// Category ids 0 to 6 each map to a label. Any other id keeps the layout's
						// default text.
						if(comanpyinfor.task.get(i).getTaCatID()==0){
							tv14.setText(" ");
						}
						if(comanpyinfor.task.get(i).getTaCatID()==1){
							tv14.setText("拍网页");
						}
						if(comanpyinfor.task.get(i).getTaCatID()==2){
							tv14.setText("拍手写");
						}
						if(comanpyinfor.task.get(i).getTaCatID()==3){
							tv14.setText("拍商品");
						}
						if(comanpyinfor.task.get(i).getTaCatID()==4){
							tv14.setText("到店拍");
						}
						if(comanpyinfor.task.get(i).getTaCatID()==5){
							tv14.setText("加关注");
						}
						if(comanpyinfor.task.get(i).getTaCatID()==6){
							tv14.setText("朋友圈");
						}
						taskview.setTag(comanpyinfor.task.get(i).getTaID());
						taskview.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								int taskid=(Integer)v.getTag();
								Intent intent2=new Intent();
								intent2.setClass(TaskTuyaActivity.this, TaskTuyaActivity.class);
								// The offset of 10000000 is added to the related task's id before
								// opening a new instance of this screen. For example, id 123 is
								// sent as 10000123.
								intent2.putExtra("taskid",taskid+10000000);
								startActivity(intent2);
							}
						});							
					}
				}

				// The company panel is shown only when the company has a non-empty name.
				if(comanpyinfor.getName().equals(""))
				{
					inforll.setVisibility(View.GONE);
				}
				else
				{
					inforll.setVisibility(View.VISIBLE);

					RelativeLayout layout1=(RelativeLayout)findViewById(R.id.task_infor_company_infor_webbtn);
					TextView tv12=(TextView)layout.findViewById(R.id.task_infor_company_infor_web);
					tv12.setText("网站："+comanpyinfor.getWeb());

					RelativeLayout layout2=(RelativeLayout)findViewById(R.id.task_infor_company_infor_phonebtn);
					TextView tv13=(TextView)layout.findViewById(R.id.task_infor_company_infor_phone);
					tv13.setText("电话："+comanpyinfor.getPhone());

					TextView tv14=(TextView)layout.findViewById(R.id.task_infor_company_infor_addr);
					tv14.setText("地址："+comanpyinfor.getAddr());

				}

			}

			Button bt=(Button)findViewById(R.id.task_infor_share_btn);
			bt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					sharetask();
				}
			});

		}

	}

	/**
	 * Makes the icon visible and plays the buttonshow animation on it.
	 */
	public void wardanim(ImageView wv)
	{
		wv.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.buttonshow);
		wv.startAnimation(animation);
	}

	/**
	 * Draws the photo list only while the photo tab is open, using list mode 0 and the flag from
	 * the caller. The share button becomes visible either way.
	 */
	public void showpic(int flag)
	{
		shareBtn.setVisibility(View.VISIBLE);
		if(menuindex==2)
		{
			LinearLayout ll;

			try {
				ll=(LinearLayout)findViewById(R.id.pic_infor_list);
			}catch(NullPointerException e) {
				return;
			}

			ll.removeAllViews();
			TextView tv=(TextView)findViewById(R.id.thetitle);
			tv.setText("应赏照片");
			
			picbtn.setBackgroundColor(syscolor);
			picbtn.setTextColor(getResources().getColor(R.color.btn_text_color_1));

			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);

			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);
			
			app.getCookiestr();
			
			TaskTuyaOverView pview=new TaskTuyaOverView(this,app,wvheight,taskinf.getTaskid(),0,flag);
			RefreshListView list=pview.createListForTwoPhoto();		
			ll.addView(list);
		}
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 10 dp at
	 * density 3.0 gives 30.5, which becomes 30.
	 */
	public  int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Fetches the seller details for the task owner without sending the session cookie.
	 */
	public void getCompany(final int owner)
	{

		String url="https://www.photobounty.example/qzxs/getseller.php?u=OWNER";
		url=url.replaceAll("OWNER", ""+owner);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.get(url, new AjaxCallBack(){
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {

				// A reply of "0" means no company data, so comanpyinfor stays null. Any other
				// reply is parsed, and message 4 redraws the info tab through the handler.
				if(!((String)t).equals("0"))
				{
					comanpyinfor=new Company();
					comanpyinfor.setData((String)t);
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t,int errorNo,String strMsg) 
			{}

		});
	}


	/**
	 * Same as showpic but for the sold tab, using list mode 2. It leaves the tab button colours as
	 * they are.
	 */
	public void showsold(int flag)
	{

		shareBtn.setVisibility(View.VISIBLE);
		if(menuindex==3)
		{
			LinearLayout ll;
			
			try {
				ll=(LinearLayout)findViewById(R.id.pic_infor_list);
			}catch(NullPointerException e) {
				return;
			} 
			
			ll.removeAllViews();
			
			TextView tv=(TextView)findViewById(R.id.thetitle);
			tv.setText("已领赏的照片");
			app.getCookiestr();
			TaskTuyaOverView pview=new TaskTuyaOverView(this,app,wvheight,taskinf.getTaskid(),2,flag);
			RefreshListView list=pview.createListForTwoPhoto();
			ll.addView(list);
		}

	}

	/**
	 * A logged-out user only gets the login popup, and its listener does nothing, so the user must
	 * tap again after logging in to collect the task.
	 */
	public void collectTask(View v,int taskid)
	{
		if(app.getuserid()==0)
		{
			userM.showLoginWindow(v,new OperListener(){
				@Override
				public void oper() {
					
				}
				
			});
		}else
		{
			collectTaskOper(taskid);
		}
	}
	
	
	public void collectTaskOper(int taskid)
	{

		String url="https://www.photobounty.example/qzxs/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url=url.replaceAll("TASK_ID", ""+taskid);
		url=app.changeurl(url);
		final int theid=taskid;

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack(){

			@Override
			public void onSuccess(Object t) {

				String restr=(String)t;
				// A purely numeric reply is treated as a refusal and ignored. isNumeric also
				// accepts the empty string, so an empty reply is ignored too. Any other reply must
				// be a JSON object with a "sum" field.
				if(!isNumeric(restr))
				{
					try
					{
						JSONTokener jsonParser = new JSONTokener((String)t);

						JSONObject infor = (JSONObject) jsonParser.nextValue();

						String sum=infor.getString("sum");

						// Marks the task saved in the store before the redraw, so the info page
						// re-reads it and shows the saved icon.
						app.getTaskDb().changeSaved(theid);

						app.setCollectSum(sum);
						
						taskDataChanged();

						// Alert 13 reads the collected total just stored through setCollectSum.
						alert(13);
					}catch(JSONException e){
					}catch(ClassCastException ce){
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{

			}

		});

	}

	/**
	 * Re-reads the task from the store and redraws the page, but only while the info tab is open.
	 */
	public void taskDataChanged()
	{
		if(menuindex==1)
		{
			taskinf=app.getTaskDb().getTaskByTaskid(taskinf.getTaskid());
			showinfor();
		}
	}

	/**
	 * Returns the whole days left until the end date as a string, and never goes below zero.
	 */
	public String getDuration(String endtime)
	{

		long et=getTime(endtime);
		long nt=System.currentTimeMillis();

		// The millisecond difference is divided as a long, so the remainder is dropped before
		// Math.ceil sees it. For example, 3 days and 10 hours is 296,400,000 ms, which divided by
		// 86,400,000 gives 3. Past or unparsable dates give a negative value and then 0.
		int dru=(int) Math.ceil((et-nt)/86400000);

		if(dru<=0)
			dru=0;

		return ""+dru;

	}
	/**
	 * Parses only a leading yyyy-MM-dd in the device's time zone. SimpleDateFormat.parse ignores
	 * trailing text, so a value with a time part also parses, at that day's midnight. A value that
	 * cannot be parsed returns 0.
	 */
	public long getTime(String user_time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long re_time = 0;
		try {
			Date d = sdf.parse(user_time);
			re_time=d.getTime();
		} catch (ParseException e)
		{

		}
		return re_time;
	}

	private PopupWindow adWindow;
	/**
	 * The popup and its listeners are built on the first call. A layout is inflated on every call,
	 * but only the first one becomes the popup content, so the typed text stays between openings.
	 */
	public void addad(View v)
	{
		RadioButton rbtncan;
		final View vi=v;
		FrameLayout fll = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.pub_ad,null);
		if(adWindow==null)
		{
			adWindow=new PopupWindow(this);
			// The window background is black with alpha 0x90, about 56 percent opaque.
			ColorDrawable dw = new ColorDrawable(0x90000000);
			adWindow.setBackgroundDrawable(dw);
			adWindow.setFocusable(true);
			adWindow.setTouchable(true);
			adWindow.setOutsideTouchable(true);
			adWindow.setContentView(fll);
			adWindow.setWidth(LayoutParams.FILL_PARENT);
			adWindow.setHeight(LayoutParams.FILL_PARENT);
			TextView titletext=(TextView)fll.findViewById(R.id.pub_ad_title_text);
			titletext.setText("添加广告");

			final TextView atv=(TextView)fll.findViewById(R.id.pub_ad_text_input);

			Button ok=(Button)fll.findViewById(R.id.pub_ad_ok_btn);
			ok.setText("确定");
			ok.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					adWindow.dismiss();
					sendad(atv.getText().toString());
				}
			});
			Button cancel=(Button)fll.findViewById(R.id.pub_ad_cancel_btn);
			cancel.setText("取消");
			cancel.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					adWindow.dismiss();
				}
			});

			// The picture and link ad options are disabled, so only a text ad can be submitted.
			rbtncan=(RadioButton)fll.findViewById(R.id.pub_ad_radio_pic);
			rbtncan.setEnabled(false);
			rbtncan=(RadioButton)fll.findViewById(R.id.pub_ad_radio_link);
			rbtncan.setEnabled(false);

		}

		adWindow.showAtLocation(vi, Gravity.CENTER, 0, 0);

		adWindow.update();

	}

	/**
	 * Submits a text ad for the raw intent task id. Every parsed outcome shows the server's
	 * message. A reply that is not a JSON object shows an empty message.
	 */
	public void sendad(String adtxt)
	{
		dialog=tipsdialog.upDialog(TaskTuyaActivity.this, "正在处理...");

		String url="https://www.photobounty.example/qzxs/nad.php?tid=TASK_ID&adtext=ADTEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// The task id is filled in before changeurl, and the ad text is URL-encoded so spaces and
		// symbols survive in the query string.
		url=url.replaceAll("TASK_ID", ""+tid).replaceAll("ADTEXT",URLEncoder.encode(adtxt));

		url=app.changeurl(url);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.addHeader("Cookie",app.getCookiestr());

		fh.get(url, new AjaxCallBack(){

			@Override
			public void onSuccess(Object t) {
				if(dialog!=null)
					dialog.dismiss();

				String result=(String)t;
				String rstat="";
				String rmeg="";
				int code=0;

				try
				{
					JSONTokener jsonParser = new JSONTokener(result);

					JSONObject infor = (JSONObject) jsonParser.nextValue();

					if(infor.has("stat"))
						rstat=infor.getString("stat");

					if(infor.has("message"))
						rmeg=infor.getString("message");
					
					if(infor.has("code"))
					{
						code=infor.getInt("code");
					}

					if(rstat.equals("ok"))//成功送出广告
					{
						showmessage(rmeg);
					}
					else
					{
						if(code==10)
						{
							showmessage(rmeg);
						}else
						{
							showmessage(rmeg);
						}
					}
				}
				catch(JSONException e)
				{
					showmessage(rmeg);
				}
				catch(ClassCastException ce)
				{
					showmessage(rmeg);
				}	
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				if(dialog!=null)
					dialog.dismiss();

				Toast.makeText(TaskTuyaActivity.this, "网络不给力。", Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * The popup is built once and closes when its content is tapped. Each call loads the given
	 * logo URL into it.
	 */
	public void showCoverWindow(String logo)
	{

		if(coverWindow==null)
		{
			View view=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.task_cover_show, null);
			coverWindow=new PopupWindow(this);
			coverWindow.setBackgroundDrawable(new BitmapDrawable());
			coverWindow.setFocusable(true);
			coverWindow.setOutsideTouchable(true);
			coverWindow.setContentView(view);
			coverWindow.setWidth(LayoutParams.FILL_PARENT);
			coverWindow.setHeight(LayoutParams.FILL_PARENT);

			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(coverWindow!=null)
						coverWindow.dismiss();
				}
			});

		}

		ImageView cover=(ImageView)coverWindow.getContentView().findViewById(R.id.task_cover_show_cover);
		fb.configLoadingImage(R.drawable.v1publogo);
		fb.display(cover,logo);
		coverWindow.showAtLocation((View) findViewById(R.id.pic_infor_list), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100);

		coverWindow.update();

		// The cover is sized to a square of 2.5 times wvheight, for example 900 pixels when
		// wvheight is 360. FIT_XY stretches the image to fill that square. The cast requires the
		// cover's parent in that layout to be a FrameLayout.
		FrameLayout.LayoutParams linearParams=(FrameLayout.LayoutParams)cover.getLayoutParams();
		linearParams.height = (int)(wvheight*2.5);
		linearParams.width = (int)(wvheight*2.5);
		cover.setLayoutParams(linearParams);
		cover.setScaleType(ScaleType.FIT_XY);

	}

	/**
	 * Builds the login popup on the first call and shows it centred. The email and password fields
	 * are filled from the stored credentials only when the popup is first built.
	 */
	public void showLoginWindow()
	{

		if(loginWindow==null)
		{
			View view=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
			loginWindow=new PopupWindow(this);
			loginWindow.setBackgroundDrawable(new BitmapDrawable());
			loginWindow.setFocusable(true);
			loginWindow.setTouchable(true);
			loginWindow.setOutsideTouchable(true);
			loginWindow.setContentView(view);
			loginWindow.setWidth(LayoutParams.FILL_PARENT);
			loginWindow.setHeight(LayoutParams.FILL_PARENT);
			loginWindow.setAnimationStyle(R.style.popuStyle);

			TextView uv=(TextView)loginWindow.getContentView().findViewById(R.id.login_email);
			uv.setText(username);

			TextView pv=(TextView)loginWindow.getContentView().findViewById(R.id.login_password);
			pv.setText(passw);

			Button btn=(Button)view.findViewById(R.id.login_cancel_btn);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(loginWindow!=null)
						loginWindow.dismiss();
				}
			});

			Button registerbtn=(Button)view.findViewById(R.id.registerbtn);
			registerbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(loginWindow!=null)
						loginWindow.dismiss();
					showRegisterWindow();
				}
			});

			Button loginbtn=(Button)view.findViewById(R.id.loginbtn);
			loginbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					logincheck();
				}
			});

			LinearLayout forget=(LinearLayout)view.findViewById(R.id.forgetpass);
			forget.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					showForgetWindow();
				}
			});

		}

		Button button = (Button) loginWindow.getContentView().findViewById(R.id.loginbtn);
		loginWindow.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.CENTER, 0, 0);
		loginWindow.update();


	}

	/**
	 * Same pattern as the login popup. A new layout is inflated on every call, but only the first
	 * becomes the content. Registration is refused with alert 15 until the terms box is checked.
	 */
	private void showRegisterWindow()
	{

		View view=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.register_dialog, null);

		if(registerWindow==null)
		{

			registerWindow=new PopupWindow(this);
			registerWindow.setBackgroundDrawable(new BitmapDrawable());
			registerWindow.setFocusable(true);
			registerWindow.setTouchable(true);
			registerWindow.setOutsideTouchable(true);
			registerWindow.setContentView(view);
			registerWindow.setWidth(LayoutParams.FILL_PARENT);
			registerWindow.setHeight(LayoutParams.FILL_PARENT);
			registerWindow.setAnimationStyle(R.style.popuStyle);

			final CheckBox agreebtn=(CheckBox)view.findViewById(R.id.register_term_check);

			Button btn=(Button)view.findViewById(R.id.register_cancel_btn);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(registerWindow!=null)
						registerWindow.dismiss();
				}
			});

			Button registerbtn=(Button)view.findViewById(R.id.register_dialog_registerbtn);
			registerbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(agreebtn.isChecked())
						registercheck();
					else
						alert(15);
				}
			});

			TextView termbtn=(TextView)view.findViewById(R.id.register_term);
			termbtn.setText(Html.fromHtml("<u>《用户协议》</u>"));
			termbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					showServiceWindow();
				}
			});

		}

		registerWindow.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.CENTER, 0, 0);
		registerWindow.update();

	}

	/**
	 * Builds the password reset popup on the first call. Its submit button runs forgetcheck.
	 */
	private void showForgetWindow()
	{

		View view=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.forget_dialog, null);

		if(forgetWindow==null)
		{

			forgetWindow=new PopupWindow(this);
			forgetWindow.setBackgroundDrawable(new BitmapDrawable());
			forgetWindow.setFocusable(true);
			forgetWindow.setTouchable(true);
			forgetWindow.setOutsideTouchable(true);
			forgetWindow.setContentView(view);
			forgetWindow.setWidth(LayoutParams.FILL_PARENT);
			forgetWindow.setHeight(LayoutParams.FILL_PARENT);
			forgetWindow.setAnimationStyle(R.style.popuStyle);

			Button btn=(Button)view.findViewById(R.id.forget_cancel_btn);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(forgetWindow!=null)
						forgetWindow.dismiss();
				}
			});

			Button forgetbtn=(Button)view.findViewById(R.id.forget_dialog_registerbtn);
			forgetbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					forgetcheck();
				}
			});

		}

		forgetWindow.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.CENTER, 0, 0);
		forgetWindow.update();

	}

	/**
	 * Shows the user agreement popup, which closes only through its own cancel button or an
	 * outside touch.
	 */
	private void showServiceWindow()
	{

		if(serviceWindow==null)
		{

			View view=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.userservice_dialog, null);
			serviceWindow=new PopupWindow(this);
			serviceWindow.setBackgroundDrawable(new BitmapDrawable());
			serviceWindow.setFocusable(true);
			serviceWindow.setTouchable(true);
			serviceWindow.setOutsideTouchable(true);
			serviceWindow.setContentView(view);
			serviceWindow.setWidth(LayoutParams.FILL_PARENT);
			serviceWindow.setHeight(LayoutParams.FILL_PARENT);
			serviceWindow.setAnimationStyle(R.style.popuStyle);

			Button btn=(Button)view.findViewById(R.id.user_service_read_cancel_btn);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(serviceWindow!=null)
						serviceWindow.dismiss();
				}
			});


		}

		serviceWindow.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.CENTER, 0, 0);
		serviceWindow.update();


	}

	/**
	 * Checks, in this order, that the identifier is an email or phone number, that both passwords
	 * match, and that the password is not empty. So two empty passwords pass the match check and
	 * then get alert 5. The typed values are kept in the fields so RegisterTask can save them on
	 * success.
	 */
	public void registercheck()
	{
		TextView tv=(TextView)registerWindow.getContentView().findViewById(R.id.register_email);
		String email=tv.getText().toString();

		TextView tv1=(TextView)registerWindow.getContentView().findViewById(R.id.register_password);
		String password=tv1.getText().toString();

		TextView tv2=(TextView)registerWindow.getContentView().findViewById(R.id.register_repassword);
		String repassword=tv2.getText().toString();

		if(!checkEmail(email)&&!checkPhone(email))
		{
			alert(1);
		}else if(!password.equals(repassword))
		{
			alert(2);
		}else if(password.equals(""))
		{
			alert(5);
		}
		else
		{
			if(registerWindow!=null)
			{
			}
			dialog=tipsdialog.upDialog(TaskTuyaActivity.this, "正在注册...");

			username=email;
			passw=password;

			String url="https://www.photobounty.example/qzxs/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			url=url.replaceAll("E_MAIL", URLEncoder.encode(email));
			url=url.replaceAll("PASSWORD", URLEncoder.encode(password));

			new RegisterTask().execute(url);
		}
	}

	/**
	 * Checks the identifier format and a non-empty password, then keeps the values for LoginTask
	 * to save. Placeholders other than email and password are filled by changeurl inside
	 * LoginTask.
	 */
	public void logincheck()
	{
		TextView tv=(TextView)loginWindow.getContentView().findViewById(R.id.login_email);
		String email=tv.getText().toString();

		TextView tv1=(TextView)loginWindow.getContentView().findViewById(R.id.login_password);
		String password=tv1.getText().toString();

		if(!checkEmail(email)&&!checkPhone(email))
		{
			alert(1);
		}else if(password.equals(""))
		{
			alert(5);
		}
		else
		{
			if(loginWindow!=null)
			{
			}
			dialog=tipsdialog.upDialog(TaskTuyaActivity.this, "正在登录...");

			username=email;
			passw=password;

			String url="https://www.photobounty.example/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			url=url.replaceAll("E_MAIL", URLEncoder.encode(email));
			url=url.replaceAll("PASSWORD", URLEncoder.encode(password));

			new LoginTask().execute(url);

		}
	}

	/**
	 * Sends a reset request for a valid email or phone number. The t parameter stays 0 for an
	 * email.
	 */
	public void forgetcheck()
	{
		TextView tv=(TextView)forgetWindow.getContentView().findViewById(R.id.forget_email);
		String email=tv.getText().toString();

		TextView tv1=(TextView)forgetWindow.getContentView().findViewById(R.id.forget_verify);
		String password=tv1.getText().toString();

		if(!checkEmail(email)&&!checkPhone(email))
		{
			alert(1);
		}
		else
		{
			String url="https://www.photobounty.example/qzxs/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			url=url.replaceAll("E_MAIL", URLEncoder.encode(email));

			// a phone number resets by SMS
			if(!checkEmail(email)&&checkPhone(email))
			{
				url=url.replaceAll("t=0", "t=1");
			}
			url=app.changeurl(url);

			new ForgetTask().execute(url);

		}
	}

	public boolean checkEmail(String email)
	{
		Pattern pattern = Pattern
			.compile("^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Accepts 11 digits that start with 13 plus any digit, 15 plus any digit but 4, or 18 plus 0
	 * or 5 to 9. For example, 13812345678 matches, while 15412345678 and 18112345678 fail.
	 */
	public boolean checkPhone(String phone)
	{

		Pattern pattern = Pattern
			.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * The custom layout is set after show() because AlertDialog installs its own layout when first
	 * shown, which would replace one set earlier. Each call opens a new dialog.
	 */
	public void showmessage(String mes)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final AlertDialog dialog=builder.create();
		dialog.show();
		Window window=dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button ok=(Button)window.findViewById(R.id.alertbtn);
		ok.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView infor=(TextView)window.findViewById(R.id.alert_text);
		infor.setText(mes);
	}

	/**
	 * Shows a fixed text for codes 1 to 16. Code 3 also closes the register popup and code 6 the
	 * login popup. Any other code shows the layout's default text.
	 */
	public void alert(int index)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final AlertDialog dialog=builder.create();
		dialog.show();
		Window window=dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button ok=(Button)window.findViewById(R.id.alertbtn);
		ok.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView infor=(TextView)window.findViewById(R.id.alert_text);

		if(index==1){
			infor.setText("用户名格式不正确。");
		}
		if(index==2){
			infor.setText("两次密码输入不一致。");
		}
		if(index==3){
			infor.setText("注册成功。");
			if(registerWindow!=null)
				registerWindow.dismiss();
		}
		if(index==4){
			infor.setText("注册不成功。");
		}
		if(index==5){
			infor.setText("密码不能为空。");
		}
		if(index==6){
			infor.setText("登录成功。");
			if(loginWindow!=null)
				loginWindow.dismiss();
		}
		if(index==7){
			infor.setText("登录失败，请检查用户名和密码。");
		}
		if(index==8){
			infor.setText("请查看您的邮箱或短信。");
		}
		if(index==9){
			infor.setText("重置密码失败，请检查用户名是否正确。");
		}
		if(index==10){
			infor.setText("该帐户已经注册。");
		}
		if(index==11){
			infor.setText("成功抢到任务。");
		}
		if(index==12){
			infor.setText("网络环境故障，请稍后再试。");
		}
		if(index==13){
			String cs=app.getCollectSum();
			infor.setText("成功抢到任务。\n领取任务的总额已达 "+cs+" 元。");
		}
		if(index==14){
			infor.setText("系统忙，请稍后再试。");
		}
		if(index==15){
			infor.setText("请勾选“已阅读并同意《用户协议》”。");
		}

		if(index==16){
			infor.setText("你有新消息。");
		}

	}

	/**
	 * The pattern also matches the empty string. For example, "" and "12" return true, and "-1"
	 * returns false.
	 */
	public static boolean isNumeric(String str)
	{
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	

    /**
     * For the three platforms named here, the share link is appended to the text with no
     * separator, for example "Subject" followed directly by the URL. Other platforms get the text
     * unchanged.
     */
    public class ShareContentCustomizeDemo implements  ShareContentCustomizeCallback {

    	@Override
		public void onShare(Platform platform, ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
            }
			if (platform.getName().equals("ShortMessage")) {
				paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
			}
			if (platform.getName().equals("TencentWeibo")) {
				paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
			}
		}
    }
    
    /**
     * Replaces a plain link span so a tap opens the address in WebShowActivity inside the app.
     */
    private class MyURLSpan extends ClickableSpan{
        private String mUrl;
        MyURLSpan(String url)   {  
           mUrl = url;
         }
         
        @Override
        public void onClick(View widget)    {
            Intent intent=new Intent();
			intent.setClass(TaskTuyaActivity.this, WebShowActivity.class);
			intent.putExtra("url", mUrl);
			startActivity(intent);
        }    
     }
    
    @Override protected void onDestroy() {
		super.onDestroy();
		if(srcBitmap!=null){
			srcBitmap.recycle();
			srcBitmap=null;
		}
		if(retBitmap!=null){
			retBitmap.recycle();
			retBitmap=null;
		}
	}
    
    /**
     * Runs the registration request off the main thread and handles the reply on it. A reply of
     * "0" means success. Otherwise the device's network state is checked first, then "1" means the
     * account already exists and anything else means failure.
     */
    private class RegisterTask extends AsyncTask<String, Void, String>
    {
        public RegisterTask() {  
        }  

		@Override
		protected String doInBackground(String... urls) {

			HttpClient client =HttpUtils.getCustomClient(TaskTuyaActivity.this);  

			String strResult = "";  

			try 
			{ 
				HttpGet get = new HttpGet(app.changeurl(urls[0]));  

				HttpResponse res = client.execute(get);

				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{ 
					String message = EntityUtils.toString(res.getEntity());
					// EntityUtils decodes a body with no declared charset as ISO-8859-1. Turning
					// it back into bytes and decoding as UTF-8 restores text that the server sent
					// as UTF-8.
					strResult=new String(message.getBytes("iso-8859-1"),"UTF-8");

					// The first and last Set-Cookie values are joined with ";", so a single header
					// is repeated. With no header, the null value throws inside the try, but
					// strResult is already set and is still returned.
					Header hd = res.getFirstHeader("Set-Cookie");
					String ck=hd.getValue();
					hd = res.getLastHeader("Set-Cookie");
					ck+=";"+hd.getValue();
					app.setCookieJson(ck);

				} 


			} catch (Exception e)
			{

			} finally {
				client.getConnectionManager().shutdown();
			}

			return strResult;
		} 

		@Override 
		protected void  onPostExecute(String result) { 
			if(dialog!=null)
				dialog.dismiss();

			if(result.equals("0"))
			{
				userid=1;
				app.setUserIndex(userid);
				app.setUname(username);

				Editor edit=sp.edit();
				edit.putString("username", username);
				edit.putString("password", passw);
				// The typed credentials are saved only after the server confirms, so a failed
				// attempt leaves the stored ones as they were.
				edit.commit();

				alert(3);
			}
			else
			{
				if(!NetworkDetector.detect(TaskTuyaActivity.this))
					alert(12);
				else if(result.equals("1"))
				{
					alert(10);
				}else
					alert(4);

			}

		}
    }
	
    /**
     * Sends the reset request with the session cookie. "0" shows alert 8, and any other reply,
     * including the empty string from a failed request, shows alert 9.
     */
    private class ForgetTask extends AsyncTask<String, Void, String>
    {
        public ForgetTask() {  
        }  

		@Override
		protected String doInBackground(String... urls) {

			HttpClient client = HttpUtils.getCustomClient(TaskTuyaActivity.this);  

			String strResult = "";  

			try { 

				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				get.addHeader("Cookie", app.getCookiestr());
				HttpResponse res = client.execute(get); 

				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 

					String message = EntityUtils.toString(res.getEntity());
					strResult=new String(message.getBytes("iso-8859-1"),"UTF-8");

				} 

			} catch (Exception e)
			{  

			} finally {

				client.getConnectionManager().shutdown();  
			}  

			return strResult;  
		} 

		@Override 
		protected void  onPostExecute(String result) { 

			if(result.equals("0"))
			{
				alert(8);
			}
			else
				alert(9);

		}
    }
	
    /**
     * Runs the login request off the main thread. The body is read only for HTTP 200, but cookies
     * are taken from any response, with the same first-and-last joining as registration.
     */
    private class LoginTask extends AsyncTask<String, Void, String>
    {
        public LoginTask() {  
        }  

		@Override
		protected String doInBackground(String... urls) {

			HttpClient client =HttpUtils.getCustomClient(TaskTuyaActivity.this);  

			String strResult = "";  

			try 
			{ 
				HttpGet get = new HttpGet(app.changeurl(urls[0]));  

				HttpResponse res = client.execute(get);

				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{ 
					String message = EntityUtils.toString(res.getEntity());
					strResult=new String(message.getBytes("iso-8859-1"),"UTF-8");
				}

				Header hd = res.getFirstHeader("Set-Cookie");
				String ck=hd.getValue();
				hd = res.getLastHeader("Set-Cookie");
				ck+=";"+hd.getValue();
				app.setCookieJson(ck);

			} catch (Exception e)
			{

			} finally {
				client.getConnectionManager().shutdown();
			}

			return strResult;
		} 

		@Override 
		protected void  onPostExecute(String result)
		{ 
			if(dialog!=null)
				dialog.dismiss();

			// These defaults hold when a JSON object lacks the matching fields, so a reply without
			// "stat" counts as a failure with the preset message.
			String lstat="error";
			String lmeg="系统故障，登录失败。";
			String lface="";
		
			try
			{
				// An empty result makes nextValue throw JSONException, and a bare number makes the
				// cast fail. Both go to the handlers below, which report a network fault when the
				// device is offline.
				JSONTokener jsonParser = new JSONTokener(result);

				JSONObject infor = (JSONObject) jsonParser.nextValue();

				if(infor.has("stat"))
					lstat=infor.getString("stat");

				if(infor.has("message"))
					lmeg=infor.getString("message");
				
				if(infor.has("face"))
					lface=infor.getString("face");

				if(lstat.equals("ok"))
				{
					userid=1;
					app.setUserIndex(userid);
					app.setUname(username);
					app.setFace(lface);

					Editor edit=sp.edit();
					edit.putString("username", username);
					edit.putString("password", passw);
					edit.commit();


					showmessage(lmeg);
					if(loginWindow!=null)
						loginWindow.dismiss();
				}else
				{

					showmessage(lmeg);
					
				}

			}
			catch(JSONException e)
			{

				if(!NetworkDetector.detect(TaskTuyaActivity.this))
					showmessage("网络故障");
				else
					showmessage(lmeg);
			}
			catch(ClassCastException ce)
			{

				if(!NetworkDetector.detect(TaskTuyaActivity.this))
					showmessage("网络故障");
				else
					showmessage(lmeg);
			}
		}
    }


}
