/*
 * Shows one photo-reward task in a single container, `listLayout`, swapping in turn a loading
 * spinner, a task-detail view, an empty-state message or a photo list built by
 * `TaskPicController`. `onCreate` looks the task up in the application's task manager by the
 * `taskid` extra; if it is absent, `loadTask` fetches the task list, stores it in the manager and
 * redraws through `reloadTask`. Button actions are bound only after a task has been drawn, since
 * they read `task`. Rewarded users and the photo list are each fetched once per activity and
 * reused on later tab switches. Two handlers defer work: `actionHandler` for capture, chat and
 * profile actions, and `handler` for messages from the photo controller.
 */
package com.obmevia.photo.pic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.AccountDialogs.LoginCallback;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskPopupManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPictureActivity2 extends BaseActivity {
	private PopupWindow bottomPopup; // 底部弹出菜单按钮
	
	/**
	 * Single content area; every view switch clears it first, so only one of spinner, info view,
	 * empty view or photo list is shown at a time.
	 */
	private LinearLayout listLayout;
	private String uri;
	/**
	 * Zero means no task id was passed; `reloadTask` then shows the network message.
	 */
	private int taskid;

	/**
	 * Stays null until the task manager holds this id; the click handlers bound in `bindActions`
	 * dereference it without a check.
	 */
	private NewTask task;	
	private PopupWindow coverPopup;
	/**
	 * Inflated once and re-added on each return to the detail tab, so the avatars and counts
	 * written into it survive tab switches.
	 */
	private View infoView;

	public AccountDialogs loginGuard = null;

	private PhotoApplication app;

	private TaskPopupManager popupMenu;

	private PopupWindow pendingPopup;
	/**
	 * Unsigned detail-request template with TASK_ID already filled in, handed to every
	 * `TaskPicController` built here.
	 */
	private String detailUrl;

	/**
	 * Photo count read from the detail response's `dcount` key; it keeps its previous value when
	 * that response is numeric or unparsable.
	 */
	public int dcount;

	/**
	 * Order matters: `initData` must set `app`, `taskid` and `task` before `showTaskInfo` reads
	 * them, and `initViews` must set `listLayout` and `infoView` first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_pic_infor2);
		initData();
		initViews();
		showTaskInfo();
	}

	private void initData() {
		app = (PhotoApplication) getApplication();
		loginGuard = new AccountDialogs(this, app);
		// `actionHandler` is handed to the popup manager, so its capture-menu actions reach this
		// activity through that handler.
		popupMenu = new TaskPopupManager(this, app, actionHandler);
		uri = getIntent().getStringExtra("uri");
		taskid = getIntent().getIntExtra("taskid", 0);
		// Reads only the local cache; a miss leaves `task` null, and `showTaskInfo` then starts a
		// network load.
		if(taskid != 0)
			task = app.getTaskManager().findTaskById(taskid);
	}

	private void initViews() {
		LinearLayout topBtn = (LinearLayout) findViewById(R.id.task_pic_infor_top_bar_return);
		topBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listLayout = (LinearLayout) findViewById(R.id.task_pic_infor_list);
		// Inflated without a parent, so it gets layout params only when added to `listLayout`.
		infoView = 
				getLayoutInflater().inflate(R.layout.task_pic_infor_info, null);
	}

	/**
	 * Called from `showTaskInfo` each time a task is drawn, so listeners are replaced rather than
	 * stacked; before a task exists the share, tab and capture buttons have no listeners.
	 */
	private void bindActions(){
		// 设置上方层分享按钮
		ImageView share = (ImageView) findViewById(R.id.task_pic_infor_top_bar_share);
		share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShareUtils.shareTaskPic(TaskPictureActivity2.this, 
						new String[]{
							task.getSubject(),
							task.getDescription(),
							OssConfig.ossBucketHost + "/" + task.getLogo(),
							""+task.getTaskid() 
				}, null);
			}
		});
		// 上方图片显示与详细内容切换按钮 
		final Button btnLeft = (Button)findViewById(R.id.task_pic_infor_top_bar_btn1);
		final Button btnRight = (Button)findViewById(R.id.task_pic_infor_top_bar_btn2);
		
		// Left tab: marks itself selected, restores the right tab's unselected look, then redraws
		// the task details.
		btnLeft.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0)			{
				btnLeft.setTextColor(getResources().getColor(R.color.qiezi_white));
				btnLeft.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
				
				btnRight.setTextColor(getResources().getColor(R.color.qiezi_orange));
				btnRight.setBackgroundColor(getResources().getColor(R.color.trans_btn));
				
				showTaskInfo();
			}
		});

		// Right tab: the mirror of the left tab, then shows the photo list, which is fetched only
		// the first time.
		btnRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0)			{
				btnRight.setTextColor(getResources().getColor(R.color.qiezi_white));
				btnRight.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
				
				btnLeft.setTextColor(getResources().getColor(R.color.qiezi_orange));
				btnLeft.setBackgroundColor(getResources().getColor(R.color.trans_btn));
				
				loadPhotoList();
			}
		});
		
		ImageView bottomCapture = (ImageView) findViewById(R.id.task_pic_infor_bottom_bar_icon);
		bottomCapture.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String phoneCity = app.getCity();
				String taskRange = task.getRange();
				String taskCity = task.getCity();
				// Any range other than the nationwide literal restricts capture by city. For
				// example, a phone city of "Hangzhou City" passes for the task city "Hangzhou",
				// because the test is a substring match.
				if (!taskRange.equals("全国")) {
					if (phoneCity.equals("")) {
						DialogUtils.showMessageDialog(TaskPictureActivity2.this, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					} else {
						if (!phoneCity.contains(taskCity)) {
							DialogUtils.showMessageDialog(TaskPictureActivity2.this, "此悬赏限仅限于"+taskCity+"拍照!");
							return;
						}
					}
				}
				// User index 0 is treated as not logged in; after a successful login the callback
				// opens the menu, so the user does not have to tap again.
				if(app.getUserIndex() == 0){
					loginGuard.showLoginDialog(v, new LoginCallback() {
						@Override
						public void onSuccess() {
							showBottomMenu(task.getTaskid());
						}
					});
				}else{
					showBottomMenu(task.getTaskid());
				}
			}
		});
	}

	/**
	 * Draws every detail field from `task`, then binds the buttons and fills the reward avatars;
	 * with no task it only starts `loadTask`, whose success path calls back here through
	 * `reloadTask`.
	 */
	private void showTaskInfo(){
		listLayout.removeAllViews();
		if(task != null){
			// 显示悬赏详情
			listLayout.addView(infoView);
			TextView price = (TextView) infoView.findViewById(R.id.task_pic_infor_info_price);
			price.setText(task.getPrice());
			// save btn 
			ImageView save = (ImageView) findViewById(R.id.task_pic_infor_info_save_btn);
			// The activity-wide `findViewById` finds this button only because `infoView` was just
			// added to `listLayout`; the icon reflects the saved flag held as the string "True".
			if(task.getSaved().equals("True")){
				save.setImageResource(R.drawable.task_pic_infor_saved_btn);
			}else{
				save.setImageResource(R.drawable.task_pic_infor_save_btn);
			}
			save.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(task.getSaved().equals("True")){
						return;
					}
					checkAndCollect(v, taskid);
				}
			});
			ImageView logo = (ImageView) infoView.findViewById(R.id.task_pic_infor_info_logo);
			// 加载悬赏图片 
			if(!task.getLogo().equals("")){
				// An empty logo key leaves the layout's default image in place; the click handler
				// below still opens the cover with the bare host URL.
				ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), logo);
			}
			logo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCover("http://" + OssConfig.ossBucketHost + "/" + task.getLogo());
				}
			});
			TextView title = (TextView) infoView.findViewById(R.id.task_pic_infor_info_title);
			title.setText(task.getSubject());
			TextView browseNum = (TextView) infoView.findViewById(R.id.task_pic_infor_info_pv);
			browseNum.setText(task.getPv() + "次浏览");
			TextView address = (TextView) infoView.findViewById(R.id.task_pic_infor_info_addr);
			// The address is shown only when both city and street are non-empty; otherwise the "no
			// location limit" text is used.
			if(task.getCity().equals("")){
				address.setText("不限地点");
			}else{
				if(task.getStreet().equals("")){
					address.setText("不限地点");
				}else{
					address.setText(task.getCity() + "  " + task.getStreet());
				}
			}
			// 剩余或结束显示
			TextView remain = (TextView) infoView.findViewById(R.id.task_pic_infor_info_remain);
			// Only stat 0 changes this text; for other states the view keeps whatever text it
			// already has. When the required amount is already met, the red "enough photos" text
			// replaces the days-left text.
			if(task.getStat() == 0){
				remain.setText("还剩" + DateUtils.getDuration(task.getEndtime()) + "天");
				
				if(task.getAmount() <= task.getConcerncount()){
					remain.setText("照片数量已经满足要求");
					remain.setTextColor(Color.rgb(255,0,0));
				}
			}
			// 悬赏照片需求数量
			TextView count = (TextView) infoView.findViewById(R.id.task_pic_infor_info_count);
			count.setText(task.getAmount() + "张");
			// 发布者
			CircleImageView pubFace = (CircleImageView) infoView.findViewById(R.id.task_pic_infor_info_pub_head);
			if(!task.getPubface().equals("")){
				ImageLoader.getInstance().displayImage(task.getPubface(), pubFace);
			}else{
				pubFace.setImageResource(R.drawable.applogo);
			}
			// Holds the publisher's data for the profile click; `userid` is the numeric id as
			// text, which case 4 of `actionHandler` parses back.
			final UserInfos pubUser = new UserInfos();
			pubUser.setUserid(""+task.getPubid());
			pubUser.setUsername(task.getPubname());
			pubUser.setPortrait(task.getPubface());
			pubFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openUserProfile(view, pubUser);
				}
			});
			TextView pubName = (TextView) infoView.findViewById(R.id.task_pic_infor_info_pub_name);
			pubName.setText("发布： "+task.getPubname());
			// 赞助者
			CircleImageView sponsorFace = (CircleImageView) infoView.findViewById(R.id.task_pic_infor_info_sponsor_head);
			if(!task.getSponsorface().equals("")){
				ImageLoader.getInstance().displayImage(task.getSponsorface(), sponsorFace);
			}else{
				sponsorFace.setImageResource(R.drawable.applogo);
			}
			final UserInfos sponsorUser = new UserInfos();
			sponsorUser.setUserid(""+task.getSponsorid());
			sponsorUser.setUsername(task.getSponsorname());
			sponsorUser.setPortrait(task.getSponsorface());
			sponsorFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openUserProfile(view, sponsorUser);
				}
			});
			LinearLayout sponsorLayout = (LinearLayout) infoView.findViewById(R.id.task_pic_infor_info_sponsor_layout);
			// The sponsor row is hidden when publisher and sponsor share an id, so the same person
			// is not listed twice.
			if(task.getPubid() == task.getSponsorid()){
				sponsorLayout.setVisibility(View.GONE);
			}else {
				sponsorLayout.setVisibility(View.VISIBLE);
			}
			TextView sponsorName = (TextView) infoView.findViewById(R.id.task_pic_infor_info_sponsor_name);
			sponsorName.setText("赞助： "+task.getSponsorname());
			
			TextView rule = (TextView) infoView.findViewById(R.id.task_pic_infor_info_rule);
			rule.setText(task.getDescription());
			// Any URL spans the TextView attached to the description are replaced by
			// `LinkClickSpan`s over the same ranges, so taps go through the in-app deep link
			// instead of the default browser action.
			CharSequence charSeq = rule.getText();
			if (charSeq instanceof Spannable) {
				int end = charSeq.length();
				Spannable sp = (Spannable) rule.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style=new SpannableStringBuilder(charSeq);
				// The spans are cleared on the copy, so the old spans do not stay underneath the
				// new ones; a span that is not re-added loses its click action.
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) 
				{
					// Links containing "tel:" get no new span, so after the clear they are plain
					// text.
					if(url.getURL().indexOf("tel:") >= 0){
					}else{
						style.setSpan(new LinkClickSpan(url.getURL()), sp.getSpanStart(url),
								sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				rule.setText(style);
			}
			bindActions();
			// `rewardUsers` is non-null after the first `loadRewards` call, even if that request
			// failed, so later redraws only repaint the avatars from memory.
			if(rewardUsers == null){
				loadRewards();	
			}else{
				showRewardAvatars();
			}
			
			WebView adView = (WebView) infoView.findViewById(R.id.task_pic_infor_info_ad);
			// Only TASK_ID is substituted here; the other placeholders stay in the URL as written.
			String urlStr = "http://ads.example/app/taskad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+taskid);
			adView.loadUrl(urlStr);
			// On a load error the ad view is hidden and its body is overwritten with a single
			// space, so no error page shows if it becomes visible again.
			adView.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					view.setVisibility(View.GONE);
					String htmlData = "";
					htmlData += " ";
					view.loadUrl("javascript:document.body.innerHTML=" + "\""
							+ htmlData + "\"");
				}
			});
		}else{
			loadTask(taskid);
		}
	}
	
	/**
	 * Null means not yet requested; an empty list means requested, with results possibly still
	 * pending.
	 */
	private List<UserInfos> rewardUsers = null;
	/**
	 * Fetches up to 300 rewarded users, keeps at most 15 and then repaints the avatar grid; a
	 * numeric or non-object response leaves the list unchanged.
	 */
	private void loadRewards() {
		// Assigned before the request starts, so a second `showTaskInfo` while the request is in
		// flight does not start another.
		rewardUsers = new ArrayList<UserInfos>();
		String urlStr = "https://api.example/app/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+taskid);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(urlStr, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int strMsg, String errorNo) {
				Toast.makeText(TaskPictureActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				Log.v("TaskPictureActivity2", (String)t);
				// A purely numeric body is treated as a status code with no data, and nothing is
				// shown.
				boolean b = StringUtils.isNumeric((String) t);
				try{
					if (!b) {
						JSONObject jobj = (JSONObject) new JSONTokener((String) t).nextValue();
						String count = jobj.getString("count");
						TextView countView = (TextView) infoView.findViewById(R.id.task_pic_infor_info_rewards_num);
						countView.setText(count);
						JSONArray list = jobj.getJSONArray("list");
						// Stops at 15 entries; each field is optional, and a missing field is left
						// at whatever `UserInfos` defaults to.
						for (int i = 0; i < list.length() && i < 15; i++) {
							JSONObject item = (JSONObject) list.get(i);
							UserInfos user = new UserInfos();
							if(item.has("uid")){
								user.setUserid(item.getString("uid"));
							}
							if(item.has("usNickName")){
								user.setUsername(item.getString("usNickName"));
							}
							if(item.has("usFace")){
								user.setPortrait(item.getString("usFace"));
							}
							// Duplicates are skipped according to `UserInfos` equality, so
							// repeated entries do not take extra grid cells.
							if(!rewardUsers.contains(user)){
								rewardUsers.add(user);
							}
						}
						showRewardAvatars();
					}
				}catch(org.json.JSONException | ClassCastException e){
					
				}
			}
		});
	}


	
	/**
	 * Click span for description links: it opens the link through `DeepLinkIntent` and records
	 * whether the original scheme was http or https.
	 */
	private class LinkClickSpan extends ClickableSpan{   
		private String url;      
		LinkClickSpan(String url){      
	        this.url = url;      
	     }      
		@Override   
		public void onClick(View widget) 
		{
			DeepLinkIntent intent = new DeepLinkIntent(TaskPictureActivity2.this, "qzweb://1&/&"+url.replaceAll("http://", "").replaceAll("https://", ""));
			if(url.contains("http://")){
				intent.putExtra("isHttp", 1);
			}else if(url.contains("https://")){
				intent.putExtra("isHttp", 2);
			}
			// The activity is started only if `DeepLinkIntent` reports it can handle the link;
			// otherwise the tap does nothing.
			if(intent.handled){
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Lays out 3 rows of 5 cells, where cell (i, j) shows user i*5+j. The last cell, (2, 4), is
	 * always the "more" tile, so at most users 0 to 13 appear as avatars.
	 */
	private void showRewardAvatars(){
		LinearLayout linear = (LinearLayout) infoView.findViewById(R.id.task_pic_infor_info_rewards_head);
		linear.removeAllViews();
		for(int i=0; i<3; i++){
			LinearLayout rowLinear = new LinearLayout(this);
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			p.topMargin = DisplayUtil.dip2px(this, 8);
			p.bottomMargin = DisplayUtil.dip2px(this, 2);
			rowLinear.setOrientation(LinearLayout.HORIZONTAL);
			rowLinear.setLayoutParams(p);
			for(int j=0;j<5;j++){
				// The "more" tile opens the full rewards list and passes the task id as a string
				// extra, unlike the int extras used elsewhere.
				if(i==2 && j==4){
					TextView moreView = new TextView(this);
					LayoutParams params = new LayoutParams(DisplayUtil.dip2px(this, 48), DisplayUtil.dip2px(this, 48));
					params.leftMargin = DisplayUtil.dip2px(this, 10);
					moreView.setBackgroundResource(R.drawable.more_bg);
					moreView.setLayoutParams(params);
					moreView.setGravity(Gravity.CENTER);
					moreView.setText("查看\n更多");
					moreView.setTextColor(this.getResources().getColor(R.color.qiezi_white));
					moreView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(TaskPictureActivity2.this, TaskPictureRewardsAvtivity.class);
							intent.putExtra("taskid", ""+taskid);
							startActivity(intent);
						}
					});
					rowLinear.addView(moreView);
				}else {
					// The break ends only the current row, and later rows come out empty. With
					// fewer than 14 users, row 2 breaks before column 4, so the "more" tile
					// appears only when at least 14 users are loaded.
					if(i*5+j >= rewardUsers.size()){
						break;
					}
					CircleImageView head = new CircleImageView(this);
					// Each avatar is a fifth of the screen width, so five of them fill a row; row
					// 2 adds the "more" tile after four avatars.
					LayoutParams params = new LayoutParams(DisplayUtil.getDisplayWidthPixels(this)/5,DisplayUtil.dip2px(this, 48));
					head.setScaleType(ScaleType.FIT_CENTER);
					head.setLayoutParams(params);
					if(rewardUsers.get(i*5+j).getPortrait().equals("")){
						head.setImageResource(R.drawable.applogo);
					}else{
						ImageLoader.getInstance().displayImage(rewardUsers.get(i*5+j).getPortrait(), head);
					}
					// A final copy of the index, because the anonymous listener cannot capture the
					// loop variables.
					final int index = i*5+j;
					head.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								openUserProfile(v, rewardUsers.get(index));
						}
					});
					rowLinear.addView(head);
				}
			}
			linear.addView(rowLinear);
		}
	}

	/**
	 * Runs after `loadTask` has stored the server data, and either draws the task or shows one of
	 * two empty states: "task not found" when the id is set but missing, or the network message
	 * when the id is 0.
	 */
	private void reloadTask() {
		if (taskid != 0) {
			task = app.getTaskManager().findTaskById(taskid);
			if (task != null) {
				showTaskInfo();
			} else {
				listLayout.removeAllViews();
				FrameLayout rl = (FrameLayout) LayoutInflater.from(this)
						.inflate(R.layout.none_task_content, null);
				TextView tv = (TextView) rl.findViewById(R.id.none_content_title);
				tv.setText("任务信息不存在.");
				listLayout.addView(rl);
			}
		} else {
			listLayout.removeAllViews();
			FrameLayout rl = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.none_task_content, null);
			TextView tv = (TextView) rl.findViewById(R.id.none_content_title);
			tv.setText("网络不给力。");
			listLayout.addView(rl);
		}
	}

	/**
	 * Replaces the content with a spinner, then requests the task list; on success it parses the
	 * list into the task manager and redraws through `reloadTask`.
	 */
	public void loadTask(int taskid) {
		showLoading();
		
		String url = "https://api.example/app/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		// The task id is appended after `buildSignedUrl`, so it is not part of whatever that call
		// adds.
		url += "&t=" + taskid;
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int strMsg, String errorNo) {
				// Failure only shows a toast, so the spinner stays in place.
				Toast.makeText(TaskPictureActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				// Offsets 0 and 100 are passed to the task manager's parser along with the raw
				// body.
				app.getTaskManager().readtask((String) t, 0, 100);
				reloadTask();
			}
			
		});
	}

	/**
	 * Every finish, including the top-bar return button, uses the slide-out-to-right transition.
	 */
	@Override
	public void finish() {
		super.finish();
		// 左滑退出效果
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}

	/**
	 * Set only by a successful detail response; after a failure the next tap on the photo tab
	 * retries the request.
	 */
	private boolean detailLoaded = false;

	/**
	 * On the first load it clears the stored photos for this task, fetches the first 21, stores
	 * them through a controller and shows the list; later calls only rebuild the list view.
	 */
	private void loadPhotoList() {
		showLoading();
		if (!detailLoaded) {
			// Deletes only this task's stored `NewPic` rows, so rows left over from an earlier
			// visit do not mix with the fresh page.
			FinalDb.create(this).deleteByWhere(NewPic.class, "taskid="+taskid);
			detailUrl = "https://api.example/app/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replaceAll("TASK_ID", ""+taskid);
			String url = app.buildSignedUrl(detailUrl);
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
			finalHttp.addHeader("Cookie", app.getCookieJson());
			finalHttp.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int strMsg, String errorNo) {
					Toast.makeText(TaskPictureActivity2.this, "网络不给力！",	Toast.LENGTH_LONG).show();
					showPhotoView();
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object t) {
					// Set before parsing, so even an unparsable body stops later refetches.
					detailLoaded = true;
					Log.v("TaskPictureActivity2", (String)t);
					boolean b = StringUtils.isNumeric((String) t);
					try{
						if (!b) {
							JSONObject jobj = (JSONObject) new JSONTokener((String) t).nextValue();
							dcount = jobj.getInt("dcount");
						}
					}catch(JSONException | ClassCastException e){
						e.printStackTrace();
					}
					// This controller only parses and stores the body; `showPhotoView` then builds
					// a separate controller to render what was stored.
					TaskPicController picController = new TaskPicController(
							TaskPictureActivity2.this, app, detailUrl,
							taskid, handler);
					picController.parseAndStore((String) t, 0);
					// Also reached after a network failure, which then lists whatever remains in
					// storage for this task.
					showPhotoView();
				}
			});
		} else {
			showPhotoView();
		}
	}

	/**
	 * Adds a spinner 100 px wide and as tall as the container, centered, in place of the current
	 * content.
	 */
	public void showLoading() {
		ProgressBar pb = new ProgressBar(this);
		listLayout.removeAllViews();
		listLayout.addView(pb);
		// Read after `addView`, because adding the view is what gives it default `LinearLayout`
		// params; before that the cast object would be null.
		LayoutParams p = (LayoutParams) pb.getLayoutParams();
		p.height = LayoutParams.MATCH_PARENT;
		p.width = 100;
		p.gravity = Gravity.CENTER;
		pb.setLayoutParams(p);
	}

	// 处理用户登录
	public void checkAndCollect(final View v, final int taskid) {
		// When the user is not logged in, the login callback does nothing, so the user must tap
		// save again after logging in.
		if (app.getUserIndex() == 0) {
			loginGuard.showLoginDialog(v, new LoginCallback() {
				@Override
				public void onSuccess() {
				}
			});
		} else {
			collectTask(taskid);
		}
	}
	
	/**
	 * Marks the task as saved on the server; on a JSON reply containing `sum` it updates the local
	 * task and the save icon, while failures and other replies are ignored silently.
	 */
	public void collectTask(final int taskid){
		String url = "https://api.example/app/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+taskid);
		String urlStr = app.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(urlStr, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int strMsg, String errorNo) {
			}

			@Override
			public void onSuccess(Object t) {
				boolean b = StringUtils.isNumeric((String) t);
				try{
					if (!b) {
						JSONObject jobj = (JSONObject) new JSONTokener((String) t).nextValue();
						// A missing `sum` key throws here, before any local state changes.
						String result = jobj.getString("sum");
						// The saved flag is changed in the manager and `task` is re-read, so the
						// save button's "True" check stops further requests.
						app.getTaskManager().changeSaved(taskid);
						task = app.getTaskManager().findTaskById(taskid);
						app.setLayoutJson(result);
						ImageView save = (ImageView) infoView.findViewById(R.id.task_pic_infor_info_save_btn);
						save.setImageResource(R.drawable.task_pic_infor_saved_btn);
						DialogUtils.showMessageDialog(TaskPictureActivity2.this, "收藏成功");
					}
				}catch(org.json.JSONException | ClassCastException e){
					
				}
			}
		});
	}

	/**
	 * Each call builds a new controller and list view from `detailUrl`, so the list reflects what
	 * is currently stored.
	 */
	private void showPhotoView() {
		listLayout.removeAllViews();
		TaskPicController picController = new TaskPicController(
				TaskPictureActivity2.this, app, detailUrl,
				taskid, handler);
		RefreshListView listView = picController.buildListView();
		listLayout.addView(listView);
	}

	// 显示底部弹出菜单
	private void showBottomMenu(int taskid){
		// The task id is set before every show, but the popup itself is created once and reused.
		popupMenu.setTaskid(taskid);
		if(bottomPopup == null){
			bottomPopup = popupMenu.getCapturePopup();
		}
		bottomPopup.showAtLocation((View) findViewById(R.id.task_pic_infor_bottom_bar), Gravity.BOTTOM, 0, 0);
		bottomPopup.update();
	}

	// 通过消息打开用户空间
	private void openUserProfile(View view, UserInfos user){
		// The profile is opened through `actionHandler` (case 4), so the activity starts on a
		// later message-loop pass, not inside the click.
		Message msg = actionHandler.obtainMessage();
		msg.what = 4;
		msg.obj = user;
		actionHandler.sendMessage(msg);
	}
	
	/**
	 * Cases 1 and 2 expect `msg.obj` to be an Integer task id and open capture with photo source 1
	 * or 2. Case 3 expects a `UserInfos` and opens a private chat after a login check. Case 4
	 * opens a user's space.
	 */
	private Handler actionHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(msg.obj != null){
					Intent intent = new Intent();
					intent.setClass(TaskPictureActivity2.this, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);
					intent.putExtra("photosource", 1);
					startActivity(intent);
				}
				return false;
			case 2:
				if(msg.obj != null){
					Intent intent = new Intent();
					intent.setClass(TaskPictureActivity2.this, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				return false;
			// When the user is not logged in, only the login dialog is shown, with an empty
			// callback, and the chat is not opened after login.
			case 3:
				if(app.getUserIndex() == 0){
					loginGuard.showLoginDialog(listLayout, new LoginCallback(){
						@Override
						public void onSuccess() {
						}
					});
				}else{
					//将窗口关闭
					if(pendingPopup != null)
						pendingPopup.dismiss();
					// 跳转到聊天页面
					new DeepLinkIntent().startPrivateChat(app, TaskPictureActivity2.this, (UserInfos)msg.obj);
				}
				return false;
			case 4:
				Intent intent = new Intent();
				intent.setClass(TaskPictureActivity2.this, SpaceActivity6.class);
				// `getUserid` must hold a decimal integer string, or `Integer.parseInt` throws
				// `NumberFormatException`.
				intent.putExtra("uid", Integer.parseInt(((UserInfos)msg.obj).getUserid()));
				intent.putExtra("flag", 0);
				startActivity(intent);
				return false;
			}
			return false;
		}
	});

	/**
	 * Shows the image full screen in a popup that is built once and closes on any tap on its
	 * content; the image is reloaded from `url` on every call.
	 */
	public void showCover(String url){
		if(coverPopup == null){
			FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.task_cover_show, null);
			coverPopup = new PopupWindow(this);
			coverPopup.setBackgroundDrawable(new BitmapDrawable());
			coverPopup.setFocusable(true);
			coverPopup.setOutsideTouchable(true);
			coverPopup.setContentView(layout);
			coverPopup.setWidth(LayoutParams.MATCH_PARENT);
			coverPopup.setHeight(LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(coverPopup!=null)
						coverPopup.dismiss();
				}
			});
		}
		ImageView cover = (ImageView) coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);
		ImageLoader.getInstance().displayImage(url, cover);
		coverPopup.showAtLocation(listLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		coverPopup.update();
	}
	
	/**
	 * Receives messages from `TaskPicController`. Case 2 opens a single photo using `arg1` as the
	 * task id and `arg2` as the photo id; case 1 writes `arg1` into the comment counter inside the
	 * current content.
	 */
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 2:
				Intent intent = new Intent();
				intent.setClass(TaskPictureActivity2.this, TaskPictureShowActivity.class);
				intent.putExtra("taskid", msg.arg1);
				intent.putExtra("photoid", msg.arg2);
				startActivity(intent);
				break;
			case 1:
				TextView tv = (TextView) listLayout.findViewById(R.id.task_pic_infor_info_comment_num);
				tv.setText(msg.arg1+"");
				break;
			}
			return false;
		}
	});
}
