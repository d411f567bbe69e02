/*
 * Displays one dream task read from the local task database by the "taskid" intent extra, and lets
 * a logged-in user sponsor it or open the account page. Sponsoring runs confirm(), whose popup
 * sends messages to messageHandler, which calls sponsorTask(). The server reply then leads to a
 * thanks dialog, an insufficient-balance dialog that can open the account page, or an error
 * dialog. Two fields are shared across these steps: dialog holds the latest popup so the handler
 * can dismiss it, and loadingDialog is shown before the sponsor and account requests and dismissed
 * when they finish.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.DreamTask;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DreamTaskActivity2 extends BaseActivity
{
	private Context mContext;
	/**
	 * Stays 0 when the extra is absent; then no task is loaded and no view is bound or given a
	 * listener.
	 */
	private int tid = 0;
	/**
	 * Stays null unless tid is nonzero; confirm(), showThanksDialog() and the click listeners all
	 * read it, and they can only be reached once it is bound.
	 */
	private DreamTask task = null;
	private PhotoApplication app = null;
	private PopupWindow coverPopup;
	/**
	 * One third of the screen width, set at the end of onCreate; the cover popup sizes its image
	 * to 2.5 times this value.
	 */
	private int thumbWidth = 0;
	private AlertDialog loadingDialog = null;
	/**
	 * Holds the most recent confirm, thanks or insufficient-balance popup; each new popup
	 * overwrites it, and messageHandler dismisses it.
	 */
	private AlertDialog dialog;
	/**
	 * Set from the "tid" field of a successful sponsor response.
	 */
	private int sponsorTid;
	
	public AccountDialogs sponsorHelper = null;
	
	/**
	 * The obj strings tested under what 1 match the button-1 URIs set by confirm ("1"),
	 * showThanksDialog ("2") and showInsufficientBalanceDialog ("3"). "2" has no action beyond
	 * closing the popup. The login check comes first, so a logged-out user is sent to the login
	 * page whatever the obj is. what 2 only closes the popup.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 1:
					if (app.getUserIndex() == 0) {
						Intent intent = new Intent(DreamTaskActivity2.this, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					} else if (((String)message.obj).equals("1")) {
						sponsorTask();
					} else if (((String)message.obj).equals("2")) {
					} else if (((String)message.obj).equals("3")) {
						openAccountPage("");
					}
					
					// The popup is dismissed after any what 1 message, including the login
					// redirect.
					if (dialog != null) {
						dialog.dismiss();
					}
					
					break;
				case 2:
					if (dialog != null) {
						dialog.dismiss();
					}
					
					break;
			}

			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dream_task2);
		
		tid = getIntent().getIntExtra("taskid", 0);
		app = (PhotoApplication)getApplication();
		mContext = this;
		
		sponsorHelper = new AccountDialogs(this, app);
		
		if (tid != 0) {
			// bindTaskDetails calls methods on task straight away, so the database must hold a row
			// for this id.
			task = app.getDreamTaskDb().getTaskByTaskid(tid);
			bindTaskDetails();
			//预读数据
			prefetchTask(tid);
		}
		
		LinearLayout btn = (LinearLayout)findViewById(R.id.dream_task_return_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DreamTaskActivity2.this.finish();
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// This value is only read later, when the user taps the cover, so computing it after the
		// views are bound is fine.
		thumbWidth = metrics.widthPixels / 3;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit, including the return button, uses this animation because it is applied
		// inside the overridden finish().
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
	
	public void bindTaskDetails() {
		final ImageView cover = (ImageView)findViewById(R.id.dream_task_infor_cover);
		// With an empty logo, the default drawable is shown and no click listener is attached, so
		// the cover cannot be enlarged.
		if (!task.getLogo().equals("")) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), cover);
			// The full URL is stored as the tag so the click listener can read it back from the
			// view.
			cover.setTag("http://" + OssConfig.ossBucketHost + "/" + task.getLogo());
			
			cover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = (String)view.getTag();
					showCoverPopup(url);
				}
			});
		} else {
			cover.setImageResource(R.drawable.defaultpng);
		}
		
		TextView title = (TextView)findViewById(R.id.dream_task_infor_title);
		title.setText(task.getSubject());
		
		TextView views = (TextView)findViewById(R.id.dream_task_infor_pv);
		views.setText(task.getPv() + "次浏览");
		
		TextView cityview = (TextView)findViewById(R.id.dream_task_infor_place);
		// Both city and street must be non-empty to show the place; for example, city "X" with an
		// empty street still shows "不限".
		if (task.getCity().equals("")) {
			cityview.setText("不限");
		} else if (task.getStreet().equals("")) {
			cityview.setText("不限");
		} else {
			cityview.setText(task.getCity() + "  "  + task.getStreet());
		}
		
		TextView fond = (TextView)findViewById(R.id.dream_task_infor_fond);
		// For example, price "5" and amount 3 show "￥5元x3张".
		fond.setText("￥" + task.getPrice() + "元x" + task.getAmount() + "张");
		
		TextView description = (TextView)findViewById(R.id.dream_task_infor_des);
		description.setText(task.getDescription());
		
		TextView thank = (TextView)findViewById(R.id.dream_task_thank_des);
		thank.setText(task.getThank());
		
		final ImageView header = (ImageView)findViewById(R.id.dream_task_header);
		if (!task.getPubhead().equals("")) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getPubhead(), header);
		}
		
		header.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The owner's profile opens only if DeepLinkIntent reports that it can handle the
				// qzspace URI; otherwise the tap does nothing.
				final String uri = "qzspace://" + task.getOwner();
				DeepLinkIntent intent = new DeepLinkIntent(DreamTaskActivity2.this, uri);
				if (intent.handled) {
					DreamTaskActivity2.this.startActivity(intent);
				}
			}
		});
		
		TextView nick = (TextView)findViewById(R.id.dream_task_nick);
		nick.setText(task.getPubname());
		
		nick.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final String uri = "qzspace://" + task.getOwner();
				DeepLinkIntent intent = new DeepLinkIntent(DreamTaskActivity2.this, uri);
				if (intent.handled) {
					DreamTaskActivity2.this.startActivity(intent);
				}
			}
		});
		
		//赞助按钮
		ImageButton sponsorButton = (ImageButton)findViewById(R.id.dream_task_sponor_btn);
		// A user index of 0 means not logged in here, so the login page is shown instead of the
		// sponsor confirmation.
		sponsorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(DreamTaskActivity2.this, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					confirm();
				}
			}
			
		});
		
		TextView fundAccount = (TextView)findViewById(R.id.dream_task_infor_account);
		// It checks login the same way, then fetches account data; every path of loadAccountInfo
		// ends in openAccountPage.
		fundAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(DreamTaskActivity2.this, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					loadAccountInfo();
				}
			}
		});
	}
	
	//预先加载数据
	public void prefetchTask(int tid)
	{
		// The upper-case placeholders in the template go through buildSignedUrl, and the task id
		// is appended afterwards as the t parameter.
		String url = this.app.buildSignedUrl("https://www.photo-bounty.example/api/dti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url += "&t=" + tid;
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		// The session cookie is sent as a header, as on the other requests in this class.
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack()
		{
			@Override
			public void onStart() {}
			@Override
			public void onLoading(long count, long current) {}

			@Override
			public void onSuccess(Object t)
			{
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
			}
		});
	}
	
	public void confirm()
	{
		//弹窗
		PopupContent content = new PopupContent();
		// The total is the price parsed as a float times the amount; price "2.5" with amount 4
		// shows "10.0元". A price that is not numeric makes parseFloat throw before any popup
		// appears.
		content.setWelcome("赞助此悬赏，需要" + (Float.parseFloat(task.getPrice()) * task.getAmount()) + "元。");
		content.setButton1Text("赞助");
		content.setButton1Uri("1");
		content.setButton2Text("取消");
		
		// The result is kept in dialog so messageHandler can dismiss it once a button message
		// arrives.
		dialog = DialogUtils.showShareOkPopup(this, content, messageHandler);
	}
	
	public void showThanksDialog(int tid)
	{
		//弹窗
		PopupContent content = new PopupContent();
		content.setWelcome("感谢你赞助悬赏 《" + task.getSubject() + "》");
		content.setButton1Text("确定");
		content.setButton1Uri("2");
		content.setButton2Text("取消");
		
		dialog = DialogUtils.showShareOkPopup(this, content, messageHandler);
	}
	
	public void showInsufficientBalanceDialog()
	{
		//弹窗
		PopupContent content = new PopupContent();
		content.setWelcome("对不起，您的资金不足，请充值后再来赞助。");
		content.setButton1Text("充值");
		content.setButton1Uri("3");
		content.setButton2Text("取消");
		
		dialog = DialogUtils.showShareOkPopup(this, content, messageHandler);
	}
	
	public void showCoverPopup(String path)
	{
		// The window is built once and reused; later calls only load a new image into it.
		if (coverPopup == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			FrameLayout popupView = (FrameLayout)inflater.inflate(R.layout.task_cover_show, null);
			this.coverPopup = new PopupWindow(this);
			// The background drawable, together with focusable and outside-touchable, lets touches
			// outside the popup close it.
			this.coverPopup.setBackgroundDrawable(new BitmapDrawable());
			this.coverPopup.setFocusable(true);
			this.coverPopup.setOutsideTouchable(true);
			this.coverPopup.setContentView(popupView);
			this.coverPopup.setWidth(LayoutParams.MATCH_PARENT);
			this.coverPopup.setHeight(LayoutParams.MATCH_PARENT);
			
			// A tap anywhere on the popup's content also closes it.
			popupView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (DreamTaskActivity2.this.coverPopup != null) {
						DreamTaskActivity2.this.coverPopup.dismiss();
					}
				}
			});
		}
		
		ImageView cover = (ImageView)coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);
		ImageLoader.getInstance().displayImage(path, cover);
		
		// The sponsor button supplies the window token, with a y offset of 100.
		coverPopup.showAtLocation((View) findViewById(R.id.dream_task_sponor_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		coverPopup.update();
		
		// The image is resized after the window is shown; with a 1080-pixel screen, thumbWidth is
		// 360, giving a 900×900 square that FIT_XY stretches the picture into.
		FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams)cover.getLayoutParams();
		params.height = (int)(2.5 * thumbWidth);
		params.width = (int)(2.5 * thumbWidth);

		cover.setLayoutParams(params);
		cover.setScaleType(ScaleType.FIT_XY);
	}
	
	public void sponsorTask()
	{
		//提交赞助请求
		this.loadingDialog = DialogUtils.showUploadDialog(this, "正在处理...");
		
		String url = "https://www.photo-bounty.example/api/nzz.php?sid=DREAM_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The task id is substituted before signing so the signed URL includes it.
		url = url.replaceAll("DREAM_ID", "" + this.tid);
		url = this.app.buildSignedUrl(url);

		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack()
		{
			@Override
			public void onSuccess(Object t)
			{
				if (DreamTaskActivity2.this.loadingDialog != null) {
					DreamTaskActivity2.this.loadingDialog.dismiss();
				}
				
				String message = "";
				
				try {
					JSONTokener tokener = new JSONTokener((String) t);
					JSONObject node = (JSONObject) tokener.nextValue();
					// Missing fields fall back to stat "", message "", code 0 and tid 0. Any stat
					// other than "ok" is a failure: code 10 means insufficient balance, and any
					// other code shows the server's message.
					String stat = node.has("stat") ? node.getString("stat") : "";
					message = node.has("message") ? node.getString("message") : "";
					int code = node.has("code") ? node.getInt("code") : 0;
					int newTid = node.has("tid") ? node.getInt("tid") : 0;
					
					if (stat.equals("ok")) {
						sponsorTid = newTid;
						
						showThanksDialog(newTid);
					} else {
						//打开余额不足的对话框
						if (code== 10) {
							showInsufficientBalanceDialog();
						} else {
							showError(message);
						}
					}
				} catch (JSONException e) {
					// message holds whatever was parsed before the failure. If "message" was read
					// but "code" was not an int, the server text is shown; otherwise the error
					// dialog is empty.
					showError(message);
				} catch (java.lang.ClassCastException e) {
					// This is reached when the response is not a string or its top-level JSON
					// value is not an object.
					showError(message);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				if (DreamTaskActivity2.this.loadingDialog != null) {
					DreamTaskActivity2.this.loadingDialog.dismiss();
				}
				
				// On a network failure only a toast is shown; no dialog is stored in dialog.
				Toast.makeText(DreamTaskActivity2.this, "网络不给力。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showError(String message)
	{
		DialogUtils.showMessageDialog(this, message);
	}
	
	public void loadAccountInfo()
	{
		//检查账户余额
		this.loadingDialog = DialogUtils.showUploadDialog(this, "正在加载账户信息...");

		String url = this.app.buildSignedUrl("https://www.photo-bounty.example/api/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");

		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object t)
			{
				try {					
					JSONTokener tokener = new JSONTokener((String) t);
					JSONObject node = (JSONObject) tokener.nextValue();
					// getString throws if "balance" is absent, which sends control to the fallback
					// branch below.
					String balance = node.getString("balance");
					
					// Success and every failure path all open the account page; they differ only
					// in the string passed.
					openAccountPage((String)t);
				} catch (JSONException e) {
					openAccountPage("");
				} catch (java.lang.ClassCastException e) {
					openAccountPage("");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				openAccountPage("");
			}
		});
	}
	
	public void openAccountPage(String data)
	{
		// The loading dialog is closed here rather than in the callbacks because each
		// account-request outcome passes through this method.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		
		//跳转到账户页
		Intent intent = new Intent();
		intent.setClass(this, AccountActivity.class);
		startActivity(intent);
		// Passing 0 for both animations opens the account page without a transition.
		overridePendingTransition(0, 0);
	}
}
