/*
 * Runs the main screen: a sliding-menu activity that keeps one content fragment in mContent and
 * routes navigation through a Handler keyed by integer codes. Fragments, popups and network
 * callbacks post codes to that handler, which swaps the content fragment, starts another activity
 * or opens a popup. Actions that need an account park their code in direction, with any payload in
 * directionobj, and show the login popup; pressing OK on alert(6) replays them. Login,
 * registration and password reset use AsyncTasks over Apache HttpClient. Version, message, account
 * and task-claim requests use FinalHttp callbacks. All of them share the session cookie kept in
 * PhotoApplication.
 */
package com.obmevia.photo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.NetworkDetector;
import com.obmevia.photo.widget.PopWindow;
import com.obmevia.photo.widget.tipsdialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Message codes handled by handler. Several unnamed literals between 9 and 26 are handled
	 * there too. PAYFINISH is instead the request code given to PayActivity and matched in
	 * onActivityResult.
	 */
	public static final int SHOWMAINMENU = 4;
	public static final int SHOWPHOTOPAGE= 5;
	public static final int SHOWMAINPAGE = 6;
	public static final int SHOWGALLERY = 7;
	public static final int PUBLISHMENU = 3;
	public static final int PUBTASK = 15;
	public static final int SHOWMYGALLERY=101;
	public static final int RETURNMYPHOTO =102;
	public static final int SHOWACCOUNT=103;
	public static final int SHOWACCOUNTLOGIN=104;
	public static final int SHOWACCOUNTDETAIL = 105;
	public static final int SHOWINFOR = 106;
	public static final int SHOWINFORLOGIN = 107;
	public static final int SHOWINFORDETAIL = 108;
	public static final int SHARE = 109;
	public static final int SHAREWEIBO=110;
	public static final int SHAREWEIXIN=111;
	public static final int RETURNMYTASK=112;
	public static final int RECHARGE=113;
	public static final int WITHDRAW=114;
	public static final int RELOGIN=115;
	public static final int SHOWACCOUNT1=116;
	public static final int SHOWMESSAGE=117;
	public static final int SHOWMESSAGELOGIN=118;
	public static final int SHOWUPDATE = 119;
	public static final int ALIPAY = 120;
	public static final int PAYFINISH = 1000;
	public static final int NEWMESSAGE=121;
	public static final int SHOWMESSAGE1=122;
	public static final int SHOWMESSAGELOGIN1=123;
	public static final int ABOUT=124;
	public static final int HELP=125;
	public static final int MINE=126;
	public static final int SHOWSTATICS=127;
	public static final int PUBDREAMTASK=151;

    /**
     * 0 means no user is logged in. The login, register and auto-login tasks set it to 1, and
     * onResume and several handler cases re-read it from the application.
     */
    public int userid = 0;
    /**
     * Holds the last entered or stored credentials. They are loaded from the userInfo preferences
     * in onCreate and overwritten by logincheck and registercheck before the request. The login
     * popup is prefilled from them and autologin sends them.
     */
    public String username="";
    public String passw="";
    private SharedPreferences sp;
    private PopWindow pWndUtil;
    /**
     * Holds the fragment shown in content_frame. Every navigation case replaces it, popups use its
     * view as their anchor, and onResume, onKeyDown and onKeyUp branch on its runtime type.
     */
    private Fragment mContent;
    private PhotoApplication app=null;
    /**
     * Holds the handler code to replay after a successful login through alert(6); 0 means there is
     * none. directionobj holds that code's payload, which is forwarded only for codes 16, 20, 22
     * and 23.
     */
    private int direction=0;
    private Object directionobj=null;
    /**
     * Time of the last back press on the start page, used for the two-second double-press exit.
     */
    private long exitTime=0;
    /**
     * Popups are built on first show and cached in these fields. onResume clears popupWindow and
     * captureWindow so they are rebuilt, while pubWindow is recreated on every call.
     */
    private PopupWindow popupWindow;
    private PopupWindow captureWindow;
    private PopupWindow loginWindow;
    private PopupWindow serviceWindow;
    private PopupWindow registerWindow;
    private PopupWindow forgetWindow;
    private PopupWindow shareWindow;
    private PopupWindow pubWindow;
    /**
     * Progress dialog shared by the register and login tasks and by loadMoney and loadAccount.
     * Whichever callback finishes dismisses the dialog currently stored here.
     */
    private AlertDialog dialog=null;
    /**
     * Decides where back from a TaskFragment returns: 1 or 2 mean a main page, and 101 to 103 mean
     * a my-task list. It is set from the SHOWMAINPAGE and case 14 payloads, and to 103 by
     * RETURNMYTASK and case 16.
     */
    public int lastFragment = 0;
    /**
     * Path of the JPEG passed to the share dialog, prepared by initImagePath; it is null if
     * preparation failed.
     */
    public String shareimage=null;
    private PopupWindow updateWindow;
    /**
     * Time of the last back release on a My* fragment, used by onKeyUp's two-second rule.
     */
    public long backmenutime=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		
		app = (PhotoApplication)getApplication();
		// Starts the asynchronous version check early. Its callback, not onCreate, decides whether
		// the message fetch runs.
		getNewVersion();
		userid = app.getuserid();
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	username = sp.getString("username", "");
    	passw = sp.getString("password", "");
    	
    	final Bundle optsnull = new Bundle();
    	Bundle opts = this.getIntent().getExtras();
    	int tid = 0;
        // A launching intent carrying a nonzero taskid, for example taskid=42, asks to open that
        // task directly.
        if(opts != null){
        	if(opts.getInt("taskid", 0)!=0){
        		tid = opts.getInt("taskid");
        	}
        }
     
    	
    	if(tid != 0){
    		NewTask tt = app.getTaskDb().getTaskByTaskid(tid);
    		// The message is queued, not run at once. The handler processes it on the main looper
    		// after onCreate returns, so TaskActivity starts once this screen is set up, and case
    		// 9 reads the task id from the NewTask looked up here.
    		Message msg = handler.obtainMessage();
            msg.what = 9;
            msg.obj = tt;
            msg.arg1=1;
            handler.sendMessage(msg);
    	}
		
		
		// When the content layout has no menu_frame, the menu lives in a separate behind view that
		// can be swiped. Otherwise the menu frame is part of the layout itself, and a dummy behind
		// view with touch off keeps the SlidingMenu inert.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		
		// set the Above View Fragment
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		// A fragment restored from saved state under the key mContent is reused; otherwise the
		// start page is shown.
		if (mContent == null){
			mContent = new StartFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		
		// set the Behind View Fragment
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenu()).commit();
		
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		
		pWndUtil = new PopWindow(this);
		
		// Swiping is switched off here in both layout cases. The handler cases that show
		// account-area fragments switch it back on.
		sm.setSlidingEnabled(false);
		
		// ShareSDK is initialised here and paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		
		initImagePath();
		
		// HeartService is started only when the running-service list has no entry with that class
		// name.
		boolean heartrunning = isServiceRunning(this, "com.obmevia.photo.HeartService");
		if(!heartrunning){
			Intent newIntent = new Intent(this, HeartService.class);
			this.startService(newIntent);
		}
		
	}
	
	/**
	 * Calls getinfor from a new thread. The request itself is asynchronous through FinalHttp, and
	 * results reach the UI through handler, which belongs to the main looper.
	 */
	public void getinfortask(){
		
			new Thread(
					new Runnable() {

						@Override
						public void run() {
							getinfor();
						}
					}).start();
	}
	
	public void getinfor(){
		
			// Without a session cookie no request is made.
			if(app.getCookiestr().equals("")){
				return;
			}
	
    		String url="https://www.photobounty.example/il.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	    	url = app.changeurl(url);    	
	    	// The f parameter carries the info database's last time value.
	    	url = url+"&f="+app.getInforDb().getLastTime();
	    	FinalHttp fh = new FinalHttp();
	    	fh.addHeader("Cookie", app.getCookiestr());
	    	
	    	fh.get(url, new AjaxCallBack() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object t) {
					// New-message count is how much the info database grows across readinfor. For
					// 5 rows before and 8 after, flagB becomes 3 and NEWMESSAGE is posted; no
					// growth posts nothing.
					int ic = app.getInforDb().getCount();
					app.getInforDb().readinfor((String) t);
					if(app.getInforDb().getCount()>ic){
						app.flagB = app.getInforDb().getCount()-ic;
						Message msg = handler.obtainMessage();
						msg.what = NEWMESSAGE;
						handler.sendMessage(msg);
					}
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					
				}

				@Override
				public void onLoading(long count, long current) {
					
				}
	    	});
	    	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Dismissing and nulling the publish and capture popups means that returning from an
		// activity they launched leaves them closed, and they are rebuilt fresh on next use.
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		if(captureWindow != null){
			captureWindow.dismiss();
			captureWindow = null;
		}
		
		// flagA=1 is a one-shot request to reopen the account page, cleared before loadMoney runs.
		// Otherwise a start page refreshes its message check and its content.
		if(app.flagA==1){
			app.flagA=0;
			loadMoney();
		} else if(mContent instanceof StartFragment){
			((StartFragment)mContent).checkNewMessage();
			((StartFragment)mContent).reflash();
		}
		
		userid = app.getuserid();
	}
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Central navigation switch, created with the activity on the main thread, so messages posted
	 * from any thread run there. list and args are fresh for each message. Cases that swap the
	 * content build a fragment, attach the payload as a parcelable list under the key list, and
	 * replace content_frame.
	 */
	public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	ArrayList list = new ArrayList();
        	Bundle args = new Bundle();
            switch (msg.what) {
            // msg.obj becomes the single list entry handed to PhotoFragment.
            case SHOWPHOTOPAGE:
            	mContent = new PhotoFragment();
            	list.add(msg.obj);
            	args.putParcelableArrayList("list", list);
            	mContent.setArguments(args);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	break;
            case SHOWMAINMENU:
            	toggle();
            	break;
            // PhotoShowFragment gets the list [obj, arg1, source, arg2]. source is 0 here, 3 for
            // SHOWMYGALLERY and 1 for case 26; these are the values onKeyDown branches on when
            // backing out of PhotoShowFragment.
            case SHOWGALLERY:
            	mContent = new PhotoShowFragment();
            	list.add(msg.obj);
            	list.add(msg.arg1);
            	list.add(0);
            	list.add(msg.arg2);
            	args.putParcelableArrayList("list", list);
            	mContent.setArguments(args);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(false);
            	break;
            case SHOWMAINPAGE:
            	mContent = new StartFragment();
            	list.add(msg.obj);
            	args.putParcelableArrayList("list", list);
            	mContent.setArguments(args);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(false);
            	// msg.obj must be a non-null Integer here. It serves both as the fragment payload
            	// and as the value onKeyDown uses to return from a TaskFragment.
            	lastFragment = (Integer) msg.obj;
            	break;
            case PUBLISHMENU:
            	showPopupWindow();
            	break;
            // Logged-out users get the login popup with PUBTASK remembered, so alert(6) can resume
            // publishing after login.
            case PUBTASK:
            	userid = app.getuserid();
            	if(userid==0){
            		showLoginWindow();
            		direction = PUBTASK;
            	}else{
            		Intent intent = new Intent();
                    intent.setClass(MainActivity.this, PublishTaskActivity.class);
                    intent.putExtra("taskflag", 0);
                    startActivity(intent);
            	}
            	break;
            case SHOWMYGALLERY:
            	mContent = new PhotoShowFragment();
            	list.add(msg.obj);
            	list.add(msg.arg1);
            	list.add(3);
            	list.add(msg.arg2);
            	args.putParcelableArrayList("list", list);
            	mContent.setArguments(args);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(false);
            	break;
            case RETURNMYPHOTO:
            	mContent = new MyphotoFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	break;
            case SHOWACCOUNT:
            	loadMoney();
            	break;
            // Same as SHOWACCOUNT but toggles the sliding menu first; this is the code used when
            // backing out of the recharge or withdraw pages while logged in.
            case SHOWACCOUNT1:
            	toggle();
            	loadMoney();
            	break;
            case SHOWACCOUNTLOGIN:
            	showLoginWindow();
            	direction = SHOWACCOUNT;
            	break;
            // Swaps in the account page, makes the menu swipeable and then flips the menu's open
            // state with toggle().
            case SHOWACCOUNTDETAIL:
            	mContent = new MyaccountFragment();
            	ArrayList lists = new ArrayList();
            	lists.add(msg.obj);
            	Bundle argss = new Bundle();
            	argss.putParcelableArrayList("list", lists);
            	mContent.setArguments(argss);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	break;
            case SHOWINFOR:
            	loadAccount();
            	break;
            case SHOWINFORLOGIN:
            	showLoginWindow();
            	direction = SHOWINFOR;
                break;
            // Receives the three-string list [nick, mobile, email] built by loadAccount and passes
            // it to SettingFragment, wrapped in one more list.
            case SHOWINFORDETAIL:
            	mContent = new SettingFragment();
            	ArrayList listsid = new ArrayList();
            	listsid.add(msg.obj);
            	Bundle argssid = new Bundle();
            	argssid.putParcelableArrayList("list", listsid);
            	mContent.setArguments(argssid);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	break;
            case SHARE:
            	showShareWindow();
            	break;
            case SHOWMESSAGE:
            	mContent = new MessageFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	break;
            // Messages open in a separate activity here, unlike SHOWMESSAGE, which swaps in
            // MessageFragment.
            case SHOWMESSAGE1:
            	Intent messageintent = new Intent();
        		messageintent.setClass(MainActivity.this, MessageActivity.class);
        		startActivity(messageintent);
            	break;
            // Each of these login codes shows the login popup and parks its non-login counterpart
            // in direction for replay.
            case SHOWMESSAGELOGIN:
            	showLoginWindow();
            	direction = SHOWMESSAGE;
                break;
            case SHOWMESSAGELOGIN1:
            	showLoginWindow();
            	direction = SHOWMESSAGE1;
                break;
            // lastFragment becomes 103 whichever list is opened, so back from a task opened
            // afterwards returns to my-task list 3.
            case RETURNMYTASK:
            	mContent = new MytaskFragment();
            	ArrayList listrmt = new ArrayList();
            	listrmt.add(msg.obj);
            	Bundle argsrmt = new Bundle();
            	argsrmt.putParcelableArrayList("list", listrmt);
            	mContent.setArguments(argsrmt);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	lastFragment = 103;
            	break;
            case RECHARGE:
            	mContent = new RechargeFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	break;
            case WITHDRAW:
            	mContent = new WithdrawFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	break;
            // Re-logs in silently with the stored credentials.
            case RELOGIN:
            	autologin();
            	break;
            case SHOWUPDATE:
            	showUpdateWindow();
            	break;
            // The amount travels as an Integer extra. The PAYFINISH request code lets
            // onActivityResult reopen the account page when PayActivity returns. A null amount
            // does nothing.
            case ALIPAY:
            	if(msg.obj != null){
	            	Intent intent = new Intent();
	                intent.setClass(MainActivity.this, PayActivity.class);
	                intent.putExtra("money", (Integer)(msg.obj));
	                startActivityForResult(intent, PAYFINISH);
            	}
            	break;
            case NEWMESSAGE:
            	if(mContent instanceof StartFragment){
					((StartFragment)mContent).checkNewMessage();
				}
            	break;
            case ABOUT:
            	mContent = new AboutFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	break;
            case HELP:
            	mContent = new HelpFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	break;
            // Logged-in users get the publish-type popup; others log in first with PUBDREAMTASK
            // saved.
            case PUBDREAMTASK:
            	userid = app.getuserid();
            	if(userid==0){
            		showLoginWindow();
            		direction = PUBDREAMTASK;
            	}else{
            		showPubWindow();
            	}
            	break;
            // Opens TaskActivity for the NewTask in msg.obj. Senders set arg1, but this case does
            // not read it.
            case 9:
            	Intent tintent = new Intent();
        		tintent.setClass(MainActivity.this, TaskActivity.class);
        		tintent.putExtra("taskid", ((NewTask)msg.obj).getTaskid());
        		startActivity(tintent);
            	break;
            // Codes 10 and 11 are a pair for the my-photo page: 11 defers 10 until after a login.
            case 10:
            	mContent = new MyphotoFragment();
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	break;
            case 11:
            	showLoginWindow();
            	direction = 10;
            	break;
            // Codes 12 and 13 open CustomerCaptureActivity with photosource 1 or 2. These are the
            // codes the publish popup defers until after a login.
            case 12:
            	Intent intent1 = new Intent();
                intent1.setClass(MainActivity.this, CustomerCaptureActivity.class);
                intent1.putExtra("photosource", 1);
                startActivity(intent1);
            	break;
            case 13:
            	Intent intent2 = new Intent();
                intent2.setClass(MainActivity.this, CustomerCaptureActivity.class);
                intent2.putExtra("photosource", 2);
                startActivity(intent2);
            	break;
            // Like SHOWMAINPAGE, but leaves swiping unchanged and toggles the menu.
            case 14:
            	mContent = new StartFragment();
            	list.add(msg.obj);
            	args.putParcelableArrayList("list", list);
            	mContent.setArguments(args);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	toggle();
            	lastFragment = (Integer) msg.obj;
            	break;
            // Code 16 mirrors RETURNMYTASK plus a menu toggle. Code 17 parks 16 and its payload
            // until after a login.
            case 16:
            	mContent = new MytaskFragment();
            	ArrayList list16 = new ArrayList();
            	list16.add(msg.obj);
            	Bundle args16 = new Bundle();
            	args16.putParcelableArrayList("list", list16);
            	mContent.setArguments(args16);
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(true);
            	toggle();
            	lastFragment = 103;
            	break;
            case 17:
            	showLoginWindow();
            	direction = 16;
            	directionobj = msg.obj;
            	break;
            // Code 18 defers camera capture (code 12) until after a login.
            case 18:
            	showLoginWindow();
            	direction = 12;
                break;
            // Code 21 defers task collection (code 22) until after a login, carrying the task id
            // in directionobj. Code 22 runs collectTask with an Integer id.
            case 21:
            	showLoginWindow();
            	direction = 22;
            	directionobj=msg.obj;
            	break;
            case 22:
            	collectTask((Integer)msg.obj);
            	break;
            // Shows the capture popup for task id msg.obj when the user is logged in. Otherwise it
            // saves itself and the id for replay after login.
            case 23:
            	userid = app.getuserid();
            	if(userid==0){
            		showLoginWindow();
            		direction = 23;
            		directionobj=msg.obj;
            	}else{
            		if(msg.obj != null)
            		showCaptureWindow((Integer)msg.obj);
            	}
            	break;
            // Codes 24 and 25 open TaskCaptureActivity for the given task id with photosource 1 or
            // 2; a null id does nothing.
            case 24:
            	if(msg.obj != null){
		            Intent pintent = new Intent();
		            pintent.setClass(MainActivity.this, TaskCaptureActivity.class);
		            pintent.putExtra("taskid", (Integer)msg.obj);
		            pintent.putExtra("photosource",1);
		            startActivity(pintent);
            	}
            	break;
            case 25:
            	if(msg.obj != null){
		            Intent nintent = new Intent();
		            nintent.setClass(MainActivity.this, TaskCaptureActivity.class);
		            nintent.putExtra("taskid", (Integer)msg.obj);
		            nintent.putExtra("photosource",2);
		            startActivity(nintent);
            	}
	            break;
            // Shows PhotoShowFragment with source 1, so back returns to the task through case 9.
            case 26:
            	mContent = new PhotoShowFragment();
            	
            	ArrayList listj = new ArrayList();
            	listj.add(msg.obj);
            	listj.add(msg.arg1);
            	listj.add(1);
            	listj.add(msg.arg2);
            	Bundle argsj = new Bundle();
            	argsj.putParcelableArrayList("list", listj);
            	mContent.setArguments(argsj);
            	
            	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
            	getSlidingMenu().setSlidingEnabled(false);
            	break;
            }
        }

    };
    
    /**
     * Lets fragments and other callers post navigation codes to this activity.
     */
    public Handler getHandler(){
    	return handler;
    }

	/**
	 * Builds the full-screen update popup once and reuses it. Confirming opens the download
	 * address through whatever app handles VIEW intents for it.
	 */
	public void showUpdateWindow() {
		if (updateWindow == null) {

		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.update_dialog, null);

			updateWindow = new PopupWindow(this);
			// A background drawable is set so the popup reacts to outside touches and the back
			// key; PopupWindow needs one for that on older platforms.
			updateWindow.setBackgroundDrawable(new BitmapDrawable());
			updateWindow.setFocusable(true);
			updateWindow.setTouchable(true);
			updateWindow.setOutsideTouchable(true);
			updateWindow.setContentView(view);
			updateWindow.setWidth(LayoutParams.MATCH_PARENT);
			updateWindow.setHeight(LayoutParams.MATCH_PARENT);
			updateWindow.setAnimationStyle(R.style.popuStyle);
	
			Button btn = (Button) view.findViewById(R.id.update_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (updateWindow != null) {
						updateWindow.dismiss();
						Intent intent = new Intent();
				        intent.setAction("android.intent.action.VIEW");
				        Uri content_url = Uri.parse("http://www.photobounty.example/download/photo.apk");
				        intent.setData(content_url);
				        startActivity(intent);  
					}
				}
			});
			
			Button ctn = (Button) view.findViewById(R.id.update_cancel_btn);
			ctn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (updateWindow != null) {
						updateWindow.dismiss();
					}
				}
			});
			
		}
		// The popup is anchored to the current fragment's view, so mContent must already have a
		// view.
		updateWindow.showAtLocation(mContent.getView(),
				Gravity.CENTER, 0, 0);
		updateWindow.update();
	}
	
	/**
	 * Creates the login popup once. The account and password fields are filled from username and
	 * passw only at that first creation, so later changes to those fields do not show when the
	 * popup is reopened.
	 */
	public void showLoginWindow() {
		if (loginWindow == null) {

		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.login_dialog, null);
	
			loginWindow = new PopupWindow(this);
			loginWindow.setBackgroundDrawable(new BitmapDrawable());
			loginWindow.setFocusable(true);
			loginWindow.setTouchable(true);
			loginWindow.setOutsideTouchable(true);
			loginWindow.setContentView(view);
			loginWindow.setWidth(LayoutParams.MATCH_PARENT);
			loginWindow.setHeight(LayoutParams.MATCH_PARENT);
			loginWindow.setAnimationStyle(R.style.popuStyle);
			
			TextView uv = (TextView)loginWindow.getContentView().findViewById(R.id.login_email);
		    uv.setText(username);
		    TextView pv = (TextView)loginWindow.getContentView().findViewById(R.id.login_password);
		    pv.setText(passw);
	
			Button btn = (Button) view.findViewById(R.id.login_cancel_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loginWindow != null) {
						loginWindow.dismiss();
					}
				}
			});
			
			// Closes the login popup before opening registration, so only one full-screen popup is
			// up.
			Button registerbtn = (Button) view.findViewById(R.id.registerbtn);
			registerbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loginWindow != null) {
						loginWindow.dismiss();
					}
					showRegisterWindow();
				}
			});
			
			// Validation and the request happen in logincheck. The popup stays open until
			// LoginTask reports success.
			Button loginbtn = (Button) view.findViewById(R.id.loginbtn);
			loginbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logincheck();
				}
			});
			
			LinearLayout forget = (LinearLayout) view.findViewById(R.id.forgetpass);
			forget.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					showForgetWindow();
	            }
	        });
		}
		Button button = (Button)loginWindow.getContentView().findViewById(R.id.loginbtn);
	    
		loginWindow.showAtLocation(mContent.getView(),
				Gravity.CENTER, 0, 0);
		loginWindow.update();
	}
	
	/**
	 * A layout is inflated on every call but used only when the popup is first built. Later calls
	 * reshow the cached popup, and registercheck reads its fields from that cached content view.
	 */
	private void showRegisterWindow() {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.register_dialog, null);
		if (registerWindow == null) {

			registerWindow = new PopupWindow(this);
			registerWindow.setBackgroundDrawable(new BitmapDrawable());
			registerWindow.setFocusable(true);
			registerWindow.setTouchable(true);
			registerWindow.setOutsideTouchable(true);
			registerWindow.setContentView(view);
			registerWindow.setWidth(LayoutParams.MATCH_PARENT);
			registerWindow.setHeight(LayoutParams.MATCH_PARENT);
			registerWindow.setAnimationStyle(R.style.popuStyle);
			
			final CheckBox agreebtn = (CheckBox) view.findViewById(R.id.register_term_check);
			
			Button btn = (Button) view.findViewById(R.id.register_cancel_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (registerWindow != null) {
						registerWindow.dismiss();
					}
				}
			});
			
			Button registerbtn = (Button) view.findViewById(R.id.register_dialog_registerbtn);
			registerbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Registration goes ahead only with the terms box ticked; otherwise alert 15
					// asks for it.
					if(agreebtn.isChecked()){
						registercheck();
					}else{
						alert(15);
					}
				}
			});
			
		    TextView termbtn = (TextView) view.findViewById(R.id.register_term);
		    termbtn.setText(Html.fromHtml("<u>《用户协议》</u>"));
			termbtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					showServiceWindow();
	            }
	        });
			
		}
		registerWindow.showAtLocation(mContent.getView(), Gravity.CENTER, 0, 0);
		registerWindow.update();
	}
	
	private void showServiceWindow() {
		if (serviceWindow == null) {

		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.userservice_dialog, null);
	
			serviceWindow = new PopupWindow(this);
			serviceWindow.setBackgroundDrawable(new BitmapDrawable());
			serviceWindow.setFocusable(true);
			serviceWindow.setTouchable(true);
			serviceWindow.setOutsideTouchable(true);
			serviceWindow.setContentView(view);
			serviceWindow.setWidth(LayoutParams.MATCH_PARENT);
			serviceWindow.setHeight(LayoutParams.MATCH_PARENT);
			serviceWindow.setAnimationStyle(R.style.popuStyle);
			
			Button btn = (Button) view.findViewById(R.id.user_service_read_cancel_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serviceWindow != null) {
						serviceWindow.dismiss();
					}
				}
			});
			
		}
		serviceWindow.showAtLocation(mContent.getView(), Gravity.CENTER, 0, 0);
		serviceWindow.update();
	}
	
	/**
	 * As with registration, forgetcheck reads its fields from the cached popup's view, not from
	 * the view inflated on this call.
	 */
	private void showForgetWindow() {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.forget_dialog, null);
	
		if (forgetWindow == null) {

			forgetWindow = new PopupWindow(this);
			forgetWindow.setBackgroundDrawable(new BitmapDrawable());
			forgetWindow.setFocusable(true);
			forgetWindow.setTouchable(true);
			forgetWindow.setOutsideTouchable(true);
			forgetWindow.setContentView(view);
			forgetWindow.setWidth(LayoutParams.MATCH_PARENT);
			forgetWindow.setHeight(LayoutParams.MATCH_PARENT);
			forgetWindow.setAnimationStyle(R.style.popuStyle);
			
			Button btn = (Button) view.findViewById(R.id.forget_cancel_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (forgetWindow != null) {
						forgetWindow.dismiss();
					}
				}
			});
		
			Button forgetbtn = (Button) view.findViewById(R.id.forget_dialog_registerbtn);
			forgetbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forgetcheck();
				}
			});
			
		}
		forgetWindow.showAtLocation(mContent.getView(), Gravity.CENTER, 0, 0);
		forgetWindow.update();
	}
	
	/**
	 * Shows the bottom publish menu with three actions. Each checks login first; when logged out,
	 * it closes the menu and parks code PUBTASK, 12 or 13, so alert(6) can resume the same action.
	 */
	private void showPopupWindow() {
        View view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.publish_menu, null);
        if(popupWindow==null){
            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(view);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.popuStyle);
            
            Button btn = (Button) view.findViewById(R.id.pub_menu_publish_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					userid = app.getuserid();
					if(userid==0){
						if(popupWindow!=null){
            				popupWindow.dismiss();
            			}
						showLoginWindow();
						direction = PUBTASK;
					}else{
		            	// A logged-in tap leaves the menu open; onResume dismisses it when the
		            	// launched activity returns.
		            	Intent intent = new Intent();
	                    intent.setClass(MainActivity.this, PublishTaskActivity.class);
	                    startActivity(intent);
					}
                }
            });
            Button capturebtn = (Button) view.findViewById(R.id.pub_menu_capture_btn);
            capturebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	userid = app.getuserid();
					if(userid==0){
						if(popupWindow!=null){
            				popupWindow.dismiss();
            			}
						showLoginWindow();
						direction = 12;
					}else{
		            	Intent intent = new Intent();
	            		intent.setClass(MainActivity.this, CustomerCaptureActivity.class);
	            		intent.putExtra("photosource", 1);
	            		startActivity(intent);
					}
                }
            });
            Button albumbtn = (Button) view.findViewById(R.id.pub_menu_fromabl_btn);
            albumbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	userid = app.getuserid();
					if(userid==0){
						if(popupWindow!=null){
            				popupWindow.dismiss();
            			}
						showLoginWindow();
						direction = 13;
					}else{
		            	Intent intent = new Intent();
	            		intent.setClass(MainActivity.this, CustomerCaptureActivity.class);
	            		intent.putExtra("photosource", 2);
	            		startActivity(intent);
					}
                }
            });
            Button cancelbtn = (Button) view.findViewById(R.id.pub_menu_cancel_btn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(popupWindow!=null){
        				popupWindow.dismiss();
        			}
                }
            });
        }
        
    	popupWindow.showAtLocation(mContent.getView(), Gravity.BOTTOM, 0, 0);
    	popupWindow.update();
	}
	
	/**
	 * The task id is pushed into pWndUtil on every call. The popup itself is fetched from pWndUtil
	 * once and cached until onResume clears it.
	 */
	private void showCaptureWindow(int tid) {
		pWndUtil.setTaskid(tid);
		if(captureWindow==null){
			captureWindow = pWndUtil.getCapturWnd();
		}
		captureWindow.showAtLocation(mContent.getView(), Gravity.BOTTOM, 0, 0);
    	captureWindow.update();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void showShareWindow() {
		 // Fills a ShareSDK one-key share dialog with a fixed title, text and links, the cached
		 // share image from initImagePath (which may be null), and a callback that adjusts the
		 // text per platform.
		 OnekeyShare oks = new OnekeyShare();
		 
		 oks.setNotification(R.drawable.applogo9, getString(R.string.app_name));

		 oks.setAddress(""); 

		 oks.setTitle("随手拍照 应赏挣钱 的app——【茄子悬赏】");
		 
		 oks.setTitleUrl("http://www.photobounty.example/wap/index.html");
		 
		 oks.setText("一个很有创意的手机拍照应赏应用——【茄子悬赏】，发布悬赏，赢得关注，参与应赏，拍照挣钱！");
		 
		 oks.setImagePath(shareimage);
		 
		 oks.setUrl("http://www.photobounty.example/wap/index.html");

		 oks.setSite(getString(R.string.app_name));
		 
		 oks.setVenueName("Southeast in China");
		 oks.setVenueDescription("This is a beautiful place!");

		 oks.setLatitude(23.122619f);
		 oks.setLongitude(113.372338f);

		 oks.setSilent(false);

		 oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo2());

		 oks.show(this);

	}

	   /**
	    * For Sina Weibo, short message and Tencent Weibo, the share URL is appended straight to
	    * the text with no separator, so text T and URL U become TU. Other platforms keep the text
	    * as set.
	    */
	   public class ShareContentCustomizeDemo2 implements ShareContentCustomizeCallback {
		     
		    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		     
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
	 * Checks run in order and stop at the first failure: account format (email or phone), matching
	 * passwords, non-empty password, non-empty nickname. Two empty passwords pass the match test,
	 * then fail as empty with alert 5.
	 */
	public void registercheck(){
	    TextView tv = (TextView)registerWindow.getContentView().findViewById(R.id.register_email);
	    String email = tv.getText().toString();
	    TextView tv1 = (TextView)registerWindow.getContentView().findViewById(R.id.register_password);
	    String password = tv1.getText().toString();
	    TextView tv2 = (TextView)registerWindow.getContentView().findViewById(R.id.register_repassword);
	    String repassword = tv2.getText().toString();
	    TextView tv3 = (TextView)registerWindow.getContentView().findViewById(R.id.register_nickname);
	    String nickname = tv3.getText().toString();
	    
	    if(!checkEmail(email)&&!checkPhone(email)){
	    	alert(1);
	    }else if(!password.equals(repassword)){
	    	alert(2);
	    }else if(password.equals("")){
	    	alert(5);
	    }else if(nickname.equals("")){
	    	alert(17);
	    }else{
	    	dialog = tipsdialog.upDialog(MainActivity.this,
    				"正在注册...");
	    	// The typed credentials are kept in fields before the request so RegisterTask can
	    	// persist them on success.
	    	username = email;
	    	passw = password;
	    	
	    	String url="https://www.photobounty.example/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	    	// URLEncoder output holds only letters, digits, the marks . - * _ +, and %XX escapes,
	    	// so no $ or backslash reaches replaceAll's replacement syntax. The other uppercase
	    	// tokens stay in the URL until the task passes it through app.changeurl.
	    	url=url.replaceAll("E_MAIL", URLEncoder.encode(email));
	    	url = url.replaceAll("PASSWORD", URLEncoder.encode(password));
	    	url = url.replaceAll("NICKNAME", URLEncoder.encode(nickname));
	    	
	    	new RegisterTask().execute(new String[] { url });
	    }
	}
	
	/**
	 * Applies the same account and password checks as registration, without the repeat-password
	 * and nickname checks. A valid account and a non-empty password start LoginTask behind a
	 * progress dialog.
	 */
	public void logincheck(){
	    TextView tv = (TextView)loginWindow.getContentView().findViewById(R.id.login_email);
	    String email = tv.getText().toString();
	    TextView tv1 = (TextView)loginWindow.getContentView().findViewById(R.id.login_password);
	    String password = tv1.getText().toString();
	    
	    if(!checkEmail(email)&&!checkPhone(email)){
	    	alert(1);
	    }else if(password.equals("")){
	    	alert(5);
	    }else{
	    	dialog = tipsdialog.upDialog(MainActivity.this,
    				"正在登录...");
	    	username = email;
	    	passw = password;
    		    		
	    	String url="https://www.photobounty.example/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	    	url=url.replaceAll("E_MAIL", URLEncoder.encode(email));
	    	url = url.replaceAll("PASSWORD", URLEncoder.encode(password));
	    	
	    	new LoginTask().execute(new String[] { url });
	    }
	}
	
	/**
	 * Sends a reset request with t=0 for an email address, and with t=1 for input that matches
	 * only the phone pattern.
	 */
	public void forgetcheck(){
	    TextView tv = (TextView)forgetWindow.getContentView().findViewById(R.id.forget_email);
	    String email = tv.getText().toString();
	    TextView tv1 = (TextView)forgetWindow.getContentView().findViewById(R.id.forget_verify);
	    String verify = tv1.getText().toString();
	    
	    if(!checkEmail(email)&&!checkPhone(email)){
	    	alert(1);
	    }else{    		    		
	    	String url="https://www.photobounty.example/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	    	url=url.replaceAll("E_MAIL", URLEncoder.encode(email));
	    	if(!checkEmail(email)&&checkPhone(email)){
	    		url=url.replaceAll("t=0", "t=1");
	    	}
	    	url=app.changeurl(url);
	    	new ForgetTask().execute(new String[] { url });
	    
	    }
	}
	
	public boolean checkEmail(String email){
		String check="^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Matches eleven-digit numbers whose first three digits are 13x, 15x with x not 4, or 18x with
	 * x in 0, 2 or 5 to 9. For example, 13800000000 matches and 15400000000 does not.
	 */
	public boolean checkPhone(String phone){
		String check = "^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(phone);
		return matcher.matches();
	}
	
	/**
	 * Runs the register GET on a worker thread and hands the raw body to onPostExecute on the main
	 * thread; an empty string stands for a failed request.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {

		public RegisterTask() {

		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient client = new DefaultHttpClient();
			String strResult = "";
			try {
				// app.changeurl is applied here on the worker thread, not in registercheck.
				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					// EntityUtils.toString falls back to ISO-8859-1 when the response names no
					// charset. Turning the text back into those bytes and decoding them as UTF-8
					// recovers UTF-8 text.
					strResult = new String(message.getBytes("iso-8859-1"),
							"UTF-8");
					// The session cookie is the first and last Set-Cookie values joined by a
					// semicolon, so a=1 and b=2 give a=1;b=2. With a single header, the same value
					// appears twice. A response with no such header throws, and the catch drops
					// the cookie but keeps strResult.
					Header hd = res.getFirstHeader("Set-Cookie");
					String ck = hd.getValue();
					hd=res.getLastHeader("Set-Cookie");
					ck=ck+";"+hd.getValue();
					app.setCookieJson(ck);
				}
			} catch (Exception e) {

			} finally {
				// Shutting down the connection manager in finally releases the per-request client
				// on every path.
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or non-JSON body makes nextValue throw JSONException, and a non-object
			// value such as 5 fails the cast. Both fall through to the default failure message.
			if(dialog != null){
				dialog.dismiss();
			}
			String rstat = "error";
			String rmeg = "系统故障，注册失败。";
			try {	
	            JSONTokener jsonParser = new JSONTokener(result);  
	            org.json.JSONObject infor = (org.json.JSONObject) jsonParser.nextValue();  
	            if(infor.has("stat")){
	            	rstat = infor.getString("stat");
	            }
	            if(infor.has("message")){
	            	rmeg = infor.getString("message");
	            }
	            // On stat ok the user becomes logged in with index 1, and the credentials are
	            // written to userInfo so onCreate and autologin can reuse them. The server's
	            // message is shown in either case.
	            if(rstat.equals("ok")){
	            	userid = 1;
	            	app.setUserIndex(userid);
	            	app.setUname(username);
	            	SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", username);
					editor.putString("password", passw);
					editor.commit();
					showmessage(rmeg);
					if(registerWindow!=null){
						registerWindow.dismiss();
		       		}
	            } else {
	            	showmessage(rmeg);
	            }
	        } catch (JSONException | ClassCastException  e) {
	        	showmessage(rmeg);
	        }   
		}
	}
	
	/**
	 * Handles the login GET like RegisterTask does, and the reply may also carry a face value,
	 * which is stored in the application on success.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		public LoginTask() {

		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient client = new DefaultHttpClient();
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"),
							"UTF-8");
				}
				// Unlike RegisterTask, the cookie is read whatever the status code; a missing
				// header throws and leaves strResult as already set.
				Header hd = res.getFirstHeader("Set-Cookie");
				String ck = hd.getValue();
				hd=res.getLastHeader("Set-Cookie");
				ck=ck+";"+hd.getValue();
				app.setCookieJson(ck);
			} catch (Exception e) {

			} finally {
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if(dialog != null){
				dialog.dismiss();
			}
			String lstat = "error";
			String lmeg = "系统故障，登录失败。";
        	String lface="";
        	
        	try {	        	
	            JSONTokener jsonParser = new JSONTokener(result);  
	            org.json.JSONObject infor = (org.json.JSONObject) jsonParser.nextValue();  
	            
	            if(infor.has("stat")){
	            	lstat = infor.getString("stat");
	            }
	            if(infor.has("message")){
	            	lmeg = infor.getString("message");
	            }
	            if(infor.has("face")){
	            	lface = infor.getString("face");
	            }
	            if(lstat.equals("ok")){
	            	userid = 1;
	            	app.setUserIndex(userid);
	            	app.setUname(username);
	            	app.setFace(lface);
	            	SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", username);
					editor.putString("password", passw);
					editor.commit();
					showmessage(lmeg);
					if(loginWindow!=null){
						loginWindow.dismiss();
		       		}
	            } else {
	            	showmessage(lmeg);
	            }
	        } catch (JSONException  e) {
	        	// On a parse failure the text depends on connectivity: with no network the
	        	// network-fault text is shown, otherwise the server or default message.
	        	if(!NetworkDetector.detect(MainActivity.this)){
		    		showmessage("网络故障");
		    	} else {
		    		showmessage(lmeg);
		    	} 
	        } catch (ClassCastException e){
	        	if(!NetworkDetector.detect(MainActivity.this)){
		    		showmessage("网络故障");
		    	} else {
		    		showmessage(lmeg);
		    	}
	        }  
			
		}
	}
	
	/**
	 * Shows a custom alert whose text is picked by index; an index not listed below keeps the
	 * layout's own text. The local dialog shadows the field, so a pending progress dialog is left
	 * alone.
	 */
	public void alert(final int index){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    final AlertDialog dialog = builder.create();
	    final int theindex = index;
	    // show() runs before setContentView on the window, so the custom layout replaces the
	    // dialog's default content instead of being overwritten when the dialog first shows.
	    dialog.show();
	    Window window = dialog.getWindow();
	    window.setContentView(R.layout.alert_dialog);
	    Button ok = (Button)window.findViewById(R.id.alertbtn);
	    ok.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	dialog.dismiss();
	        	// Index 6 is the login-success alert. OK replays the action saved in direction,
	        	// passing directionobj for 16, 20, 22 or 23, then clears direction. For example,
	        	// code 21 with id 7 saved direction 22 and payload 7, so OK posts 22 and
	        	// collectTask(7) runs.
	        	if(theindex==6&&direction!=0){
	        		Message msg = handler.obtainMessage();
	        		msg.what = direction;
	        		if(directionobj!=null&&(direction==20||direction==22||direction==23||direction==16)){
	        			msg.obj=directionobj;
	        			directionobj=null;
	        		}
	                handler.sendMessage(msg);
	                direction=0;
	        	}
	        	// Index 16 announces new messages. OK opens MessageActivity when the user is
	        	// logged in, or the login popup with that action parked.
	        	if(theindex==16){
	        		Message msg = handler.obtainMessage();
	        		if(app.getuserid()!=0){
	        			msg.what = SHOWMESSAGE1;
	        		}else{
	        			msg.what = SHOWMESSAGELOGIN1;
	        		}
	                handler.sendMessage(msg);
	            }
	        }
	    });
    	TextView infor = (TextView)window.findViewById(R.id.alert_text);
    	if(index==1){
	    	infor.setText("用户名格式不正确。");
	    }
    	if(index==2){
	    	infor.setText("两次密码输入不一致。");
	    }	    	
    	// Index 3, like index 6 below, also closes its popup (register or login) as soon as the
    	// alert appears, before OK is pressed.
    	if(index==3){
	    	infor.setText("注册成功。");
	    	if(registerWindow!=null){
				registerWindow.dismiss();
       		}
	    }
    	if(index==4){
	    	infor.setText("注册不成功。");
	    	
	    }
    	if(index==5){
	    	infor.setText("密码不能为空。");
	    	
	    }
    	if(index==6){
	    	infor.setText("登录成功。");	    	
	    	if(loginWindow!=null){
				loginWindow.dismiss();
       		}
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
     	if(index==14){
	    	infor.setText("系统忙，请稍后再试。");
	    }
     	if(index==15){
	    	infor.setText("请勾选“已阅读并同意《用户协议》”。");
	    }
    	if(index==16){
	    	infor.setText("你有新消息。");
	    }
    	if(index==17){
	    	infor.setText("昵称不能为空。");
	    }
    	if(index==18){
	    	infor.setText("该昵称已经注册。");
	    }
     	// Index 13 appends the collected total that collectTask stored through app.setCollectSum.
     	if(index==13){
     		String cs = app.getCollectSum();
	    	infor.setText("成功抢到任务。\n领取任务的总额已达 "+cs+" 元。");
	    }
	 }
	
	/**
	 * Builds a new full-screen popup on each call, anchored to main_page_publish_area, so that
	 * view must be in the current layout. Its buttons open PublishTaskActivity with taskflag 0 or
	 * 1, or DreamTaskListActivity, and each dismisses the popup first.
	 */
	public void showPubWindow(){
		View view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pub_menu, null);
        pubWindow = new PopupWindow(this);
        pubWindow.setBackgroundDrawable(new BitmapDrawable());
        pubWindow.setFocusable(true);
        pubWindow.setTouchable(true);
        pubWindow.setOutsideTouchable(true);
        pubWindow.setContentView(view);
        pubWindow.setWidth(LayoutParams.MATCH_PARENT);
        pubWindow.setHeight(LayoutParams.MATCH_PARENT);
        pubWindow.setAnimationStyle(R.style.popuStyle);
        
        Button pbtn = (Button) view.findViewById(R.id.pub_menu_pub_btn);
		pbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pubWindow.dismiss();
            	Intent intent = new Intent();
                intent.setClass(MainActivity.this, PublishTaskActivity.class);
                intent.putExtra("taskflag", 0);
            	startActivity(intent);
            }
        });
		
		Button dbtn = (Button) view.findViewById(R.id.pub_menu_dream_btn);
		dbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pubWindow.dismiss();
            	Intent intent = new Intent();
                intent.setClass(MainActivity.this, PublishTaskActivity.class);
                intent.putExtra("taskflag", 1);
            	startActivity(intent);
            }
        });
		
		Button sbtn = (Button) view.findViewById(R.id.pub_menu_sponsor_btn);
		sbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pubWindow.dismiss();
            	Intent intent = new Intent();
                intent.setClass(MainActivity.this, DreamTaskListActivity.class);
            	startActivity(intent);
            }
        });
		
		// Get Button
	    Button cancelbtn = (Button) view.findViewById(R.id.pub_menu__cancle);
	    // Add Click Listener to Button
	    cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pubWindow.dismiss();
            }
	    });
        
        // Show It
    	pubWindow.showAtLocation((View) findViewById(R.id.main_page_publish_area), Gravity.BOTTOM, 0, 0);
    	pubWindow.update();
		
	}
	
	/**
	 * Same custom alert as alert(), but with text supplied by the caller and no follow-up action.
	 */
	public void showmessage(String mes){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    final AlertDialog dialog = builder.create();
	    dialog.show();
	    Window window = dialog.getWindow();
	    window.setContentView(R.layout.alert_dialog);
	    Button ok = (Button)window.findViewById(R.id.alertbtn);
	    ok.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	dialog.dismiss();
	        }
	    });
    	TextView infor = (TextView)window.findViewById(R.id.alert_text);
    	infor.setText(mes);
	 }
	
	
	/**
	 * Return from PayActivity toggles the menu and reopens the account page, or asks for login
	 * first with SHOWACCOUNT parked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PAYFINISH) {
			toggle();
    		Message msg = handler.obtainMessage();
    		if(app.getuserid()!=0){
    			msg.what = SHOWACCOUNT;
    		}else{
    			msg.what = SHOWACCOUNTLOGIN;
    		}
            handler.sendMessage(msg);
        }else if(mContent instanceof StartFragment && (requestCode&0x0000FFFF)==PUBTASK){
			mContent.onActivityResult(requestCode&0x0000FFFF, resultCode, data);
		} 
		// super still runs for every result, letting FragmentActivity do its own routing of
		// fragment requests.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Back presses are consumed for every content type and turned into handler messages; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mContent instanceof StartFragment){
				// Start page 11 returns to the previous page; if page already equals lastpage, the
				// press does nothing.
				if(((StartFragment) mContent).page==11){
					if(((StartFragment) mContent).page!=((StartFragment) mContent).lastpage){
						((StartFragment) mContent).page=((StartFragment) mContent).lastpage;
						app.menuindex = ((StartFragment) mContent).page;
						((StartFragment) mContent).showTask();
					}
				}else{
					
					// Double press to exit: a press more than 2000 ms after the last one shows a
					// toast and records the time, and a press within 2000 ms finishes and ends the
					// process. Presses at 10 000 and 11 500 ms exit; presses at 10 000 and 12 500
					// ms only show the toast again.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						Toast.makeText(getApplicationContext(), "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
						System.exit(0);
					}
				}
			}else if(mContent instanceof PhotoFragment){
					// Back from the photo page goes to main page 2.
					Message msg = handler.obtainMessage();
					msg.what = SHOWMAINPAGE;
					msg.obj=2;
					handler.sendMessage(msg);
			}else if(mContent instanceof MyphotoFragment){
				Message msg = handler.obtainMessage();
				msg.what = SHOWMAINMENU;
				handler.sendMessage(msg);
			}else if(mContent instanceof MytaskFragment){
			}else if(mContent instanceof TaskFragment){
				Message msg = handler.obtainMessage();
				// lastFragment picks the target: 1 and 2 go to those main pages, 101, 102 and 103
				// to my-task lists 1, 2 and 3, and anything else to main page 1.
				if(lastFragment==1){
					msg.what = SHOWMAINPAGE;
					msg.obj=1;
				}else if(lastFragment==2){
					msg.what = SHOWMAINPAGE;
					msg.obj=2;
				}else if(lastFragment==103){
    				msg.what = RETURNMYTASK;
    				msg.obj=3;
    			}else if(lastFragment==102){
    				msg.what = RETURNMYTASK;
    				msg.obj=2;
				}else if(lastFragment==101){
    				msg.what = RETURNMYTASK;
    				msg.obj=1;
    			}else{
    				msg.what = SHOWMAINPAGE;
    				msg.obj=1;
    			}
				handler.sendMessage(msg);
			}else if(mContent instanceof PhotoShowFragment){
				Message msg = handler.obtainMessage();
				// source selects the way back. 0 reopens PhotoFragment for tagid, 1 reopens task
				// tagid through case 9, and 3 returns to the my-photo list; other values send
				// nothing.
				int photosource = ((PhotoShowFragment)mContent).source;
				int tagid = ((PhotoShowFragment)mContent).tagid;
				if(photosource==0){
					msg.what = SHOWPHOTOPAGE;
					msg.obj=tagid;
					handler.sendMessage(msg);
				}
				if(photosource==1){
					msg.what = 9;
					NewTask tt = app.getTaskDb().getTaskByTaskid(tagid);
	    			msg.obj = tt;
	    			msg.arg1=2;
					handler.sendMessage(msg);
				}
				if(photosource==3){
					msg.what = RETURNMYPHOTO;
					handler.sendMessage(msg);
				}
			}else if(mContent instanceof RechargeFragment){
				// Back from recharge (and, below, from withdraw) goes to the account page, or to
				// login when the user is logged out.
				Message msg = handler.obtainMessage();
				if(app.getuserid()!=0){
					msg.what = SHOWACCOUNT1;
				}else{
					msg.what = SHOWACCOUNTLOGIN;
				}
				handler.sendMessage(msg);
			}else if(mContent instanceof WithdrawFragment){
				Message msg = handler.obtainMessage();
				if(app.getuserid()!=0){
					msg.what = SHOWACCOUNT1;
				}else{
					msg.what = SHOWACCOUNTLOGIN;
				}
				handler.sendMessage(msg);
			}else{//others
				Message msg = handler.obtainMessage();
				msg.what = SHOWMAINPAGE;
				msg.obj=1;
				handler.sendMessage(msg);
			}
		}  else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * On the My* fragments, releasing back opens the menu, and a second release within 2000 ms
	 * shows the content and goes to main page 1.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if((mContent instanceof MytaskFragment)||(mContent instanceof MyphotoFragment)||(mContent instanceof MyaccountFragment)||(mContent instanceof MyinforFragment)){
				if ((System.currentTimeMillis() - backmenutime) > 2000) {
					backmenutime = System.currentTimeMillis();
					showMenu();
				}else {
					showContent();
					Message msg = handler.obtainMessage();
					msg.what = SHOWMAINPAGE;
					msg.obj=1;
					handler.sendMessage(msg);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
				return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Writes the bundled sharepic drawable as a quality-100 JPEG into ShareSDK's cache directory
	 * if the file is absent; an existing file is reused as it is. Any failure sets shareimage to
	 * null, and the share dialog then gets no image path.
	 */
	private void initImagePath() {

		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(
					this, null);
			shareimage = cachePath + "thesharepic.jpg";

			File file = new File(shareimage);
			if (!file.exists()) {
				file.createNewFile();

				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.sharepic);

				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			shareimage = null;
		}
	}
	
	/**
	 * Asks for all running services, with no limit thanks to Integer.MAX_VALUE, and compares each
	 * component class name with className; an empty list returns false.
	 */
	public boolean isServiceRunning(Context context,String className){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE) ;
		if(serviceList.size()<=0){
		 return false;
		 }
		for(int i=0;i<serviceList.size();i++){
		 if(serviceList.get(i).service.getClassName().equals(className)==true){
		 isRunning = true;
		 break;
		}
		 }
		 return isRunning;
		}
	
	/**
	 * Compares the server's version string with app.versionName for equality, so any difference,
	 * older or newer, brings up the update popup. Only on a match does the message fetch start; a
	 * failed request or malformed reply starts neither.
	 */
	public void getNewVersion(){
		
    	String url="http://www.photobounty.example/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    	url=app.changeurl(url);
    	FinalHttp fh = new FinalHttp();
    	fh.get(url, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				try{
            		JSONTokener jsonParser = new JSONTokener((String)t);
            		org.json.JSONObject infor = (org.json.JSONObject) jsonParser.nextValue();
            		String version = infor.getString("version");
        			if(!version.equals(app.versionName)){
        				Message msg = handler.obtainMessage();
    					msg.what = SHOWUPDATE;
    					handler.sendMessage(msg);
        			}else{
        				getinfortask();
        			}
            	} catch (JSONException | ClassCastException  e) {
            	}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

    	});

	}
	
	/**
	 * Fetches the account with the session cookie. The balance lookup only checks that the reply
	 * has that field; moneyPage receives the raw JSON string.
	 */
	public void loadMoney(){

		dialog = tipsdialog.upDialog(MainActivity.this,
				"正在加载账户信息...");

    	String url="https://www.photobounty.example/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    	url=app.changeurl(url);
    	FinalHttp fh = new FinalHttp();
    	fh.addHeader("Cookie", app.getCookiestr());
    	fh.get(url, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				try{
            		JSONTokener jsonParser = new JSONTokener((String)t);
            		org.json.JSONObject infor = (org.json.JSONObject) jsonParser.nextValue();
            		String balance = infor.getString("balance");
            		moneyPage((String)t);
            	} catch (JSONException | ClassCastException  e) {
            		moneyPage("");
            	}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				moneyPage("");
			}

    	});

	}
	
	/**
	 * Empty input signals failure and shows a tips dialog; otherwise MyaccountActivity receives
	 * the JSON under account. The progress dialog from loadMoney is closed either way.
	 */
	public void moneyPage(String infor){
		if (dialog != null) {
			dialog.dismiss();
		}
		if (infor.length() == 0) {
			tipsdialog.getDialog(MainActivity.this,
					"加载账户数据失败，请检查网络环境",
					new tipsdialog.AlertListener() {
						@Override
						public void share() {
						}

						@Override
						public void finish() {
						}
					});
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MyaccountActivity.class);
			intent.putExtra("account", infor);
			startActivity(intent);
		}
	}
	
	/**
	 * nick, mobile and email must all be present; any missing one raises JSONException and leads
	 * to the failure dialog. nick and mobile are also copied into app.nickname and app.remark.
	 */
	public void loadAccount(){
		dialog = tipsdialog.upDialog(MainActivity.this,
				"正在加载个人信息...");

    	String url="https://www.photobounty.example/nug.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    	url=app.changeurl(url);
    	FinalHttp fh = new FinalHttp();
    	fh.addHeader("Cookie", app.getCookiestr());
    	fh.get(url, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				try{
            		JSONTokener jsonParser = new JSONTokener((String)t);
            		JSONObject infor = (JSONObject) jsonParser.nextValue();
            		
            		String nick = infor.getString("nick");
            		String mobile = infor.getString("mobile");
            		String email = infor.getString("email");
            		
            		app.nickname=nick;
            		app.remark=mobile;
            		
            		List<String> inforl = new ArrayList<String>();
            		inforl.add(nick);
            		inforl.add(mobile);
            		inforl.add(email);
            		
            		inforPage(1,inforl);
            	} catch (JSONException | ClassCastException  e) {
            		inforPage(0,null);
            	}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				inforPage(0,null);
			}

    	});

	}
	
	/**
	 * flag 1 posts the list to SHOWINFORDETAIL and flag 0 shows a failure dialog; any other flag
	 * only dismisses the progress dialog.
	 */
	public void inforPage(int flag,List<String> infor){
		if (dialog != null) {
			dialog.dismiss();
		}
		if (flag==1) {
			Message msg = handler.obtainMessage();
			msg.what = SHOWINFORDETAIL;
			msg.obj=infor;
			handler.sendMessage(msg);
		} 
		if (flag==0) {
			tipsdialog.getDialog(MainActivity.this,
					"加载用户数据失败，请检查网络环境",
					new tipsdialog.AlertListener() {
						@Override
						public void share() {
						}

						@Override
						public void finish() {
						}
					});
		}
	}
	
    /**
     * Logs in silently with the stored credentials, returning without a request if either one is
     * empty. It runs for RELOGIN and from systemerror on error 5.
     */
    public void autologin(){
    	
    	if(username.equals("")||passw.equals("")){
    		return;
    	}
    	String url="https://www.photobounty.example/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    	url=url.replaceAll("E_MAIL", URLEncoder.encode(username));
    	url = url.replaceAll("PASSWORD", URLEncoder.encode(passw));
    	
    	new AutoLoginTask().execute(new String[] { url });

	}
    
    /**
     * Handles the request like LoginTask. On stat ok it updates the login state and preferences,
     * and it shows nothing on success or failure.
     */
    private class AutoLoginTask extends AsyncTask<String, Void, String> {

		public AutoLoginTask() {

		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient client = new DefaultHttpClient();
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"),
							"UTF-8");
				}
				Header hd = res.getFirstHeader("Set-Cookie");
				String ck = hd.getValue();
				hd=res.getLastHeader("Set-Cookie");
				ck=ck+";"+hd.getValue();
				app.setCookieJson(ck);
			} catch (Exception e) {

			} finally {
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if(dialog != null){
				dialog.dismiss();
			}
			String lstat = "error";
			String lface="";
        	try {	        	
	            JSONTokener jsonParser = new JSONTokener(result);  
	            org.json.JSONObject infor = (org.json.JSONObject) jsonParser.nextValue();  
	            
	            if(infor.has("stat")){
	            	lstat = infor.getString("stat");
	            }
	            if(infor.has("message")){
	            	infor.getString("message");
	            }
	            if(infor.has("face")){
	            	lface = infor.getString("face");
	            }
	            if(lstat.equals("ok")){
	            	userid = 1;
	            	app.setUserIndex(userid);
	            	app.setUname(username);
	            	app.setFace(lface);
	            	SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", username);
					editor.putString("password", passw);
					editor.commit();
	            } 
	        } catch (JSONException | ClassCastException e) {
	        } 
			
		}
	}
    
	/**
	 * Sends the session cookie with the reset request. Only a body of exactly 0 counts as success
	 * (alert 8); anything else, including the empty string from a failed request, gives alert 9.
	 */
	private class ForgetTask extends AsyncTask<String, Void, String> {

		public ForgetTask() {

		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient client = new DefaultHttpClient();
			String strResult = "";
			try {
				HttpGet get = new HttpGet(app.changeurl(urls[0]));
				get.addHeader("Cookie", app.getCookiestr());
				HttpResponse res = client.execute(get);
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String message = EntityUtils.toString(res.getEntity());
					strResult = new String(message.getBytes("iso-8859-1"),
							"UTF-8");
				}
			} catch (Exception e) {

			} finally {
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(result.equals("0")){
				alert(8);
			}else{
				alert(9);
			}
			
		}
	}
	
	/**
	 * Claims a task by id. A reply made only of digits, including an empty reply, is treated as an
	 * error code and ignored. A JSON reply with sum marks the task saved, stores the total,
	 * refreshes a start or task fragment and shows alert 13 with that total.
	 */
	public void collectTask(int taskid){
		String url="https://www.photobounty.example/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("TASK_ID", ""+taskid);
		url=app.changeurl(url);
		
		final int theid=taskid;
    	
    	FinalHttp fh = new FinalHttp();
    	fh.addHeader("Cookie", app.getCookiestr());
    	fh.get(url, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				
				String restr = (String)t;
				if(isNumeric(restr)){
					//errerno
				}else{
					try{
						JSONTokener jsonParser = new JSONTokener((String)t);
						org.json.JSONObject infor = (org.json.JSONObject) jsonParser.nextValue();
						String sum=infor.getString("sum");
						
						app.getTaskDb().changeSaved(theid);
						app.setCollectSum(sum);
						if(mContent instanceof StartFragment){
	        				((StartFragment)mContent).taskDataChanged();
	        			}
						if(mContent instanceof TaskFragment){
	        				((TaskFragment)mContent).taskDataChanged();
	        			}
						alert(13);
						
					}catch (JSONException | ClassCastException  e) {
						
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				
			}

    	});
	}
	
	/**
	 * Returns true when the whole string is ASCII digits. The pattern also matches the empty
	 * string, which therefore counts as numeric; 123 gives true, while 12a and -1 give false.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false;
		}
		return true;
	}
	
	/**
	 * Reads a digit-only reply as an error number. 5 shows alert 14, logs in again through
	 * autologin and returns true; every other number returns false with no action.
	 */
	public boolean systemerror(String str){
		boolean result = false;
		if(isNumeric(str)){
			int errorno = Integer.parseInt(str);
			switch (errorno) {
				case 0:
					
					break;
				case 5:
					alert(14);
					autologin();
					result = true;
					break;
				default:
	
				break;
			}
		}
		return result;
	}
		
	/**
	 * No active network info means offline; otherwise that network's availability flag decides.
	 */
	private boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

}
