/*
 * Shows a paged feed of moments filtered by a topic type, and routes every action on a moment
 * (follow, praise, share, comment, photo view, award, manage, chat, add photos) to a network call
 * or another screen. The feed is fetched as JSON by loadFeed, refreshFeed and onLoadMore into the
 * shared feed object, and the list adapter is rebuilt or refreshed from it. The adapter and popups
 * report taps as Message objects to the Handler fields, and each branches on msg.what. Results of
 * the started screens come back through onActivityResult, keyed by request codes 1 to 4, and are
 * merged into the moments already in the feed.
 */
package com.obmevia.photo.moments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.popup.ButtonPopup;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.TypePopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Pull-to-refresh and scroll-to-bottom events come back to this activity through the two listener
 * interfaces, as onRefresh and onLoadMore.
 */
public class QieziMomentsActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2{
	private PhotoApplication app;
	private AccountDialogs loginGuard;
	private TypePopupWindow titlePopup;
	private TaskPopupManager taskMenu;
	private PopupWindow managePopup;
	private PopupWindow taskPopup;
	private ButtonPopup publishPopup;
	private SharePopup sharePopup;
	private TextView title;
	private LinearLayout titleLayout;
	private RelativeLayout topBar;
	private ImageView titleTypeIcon;
	private TypeListParser topicList;
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private MomentsAdapter adapter;
	/**
	 * Holds the same list object that feed.getTasks() returned when the adapter was last built.
	 */
	private List<Moment> tasks;
	/**
	 * The single source of moments for the list; the load methods fill it and every action lookup
	 * scans it by task id.
	 */
	private TaskListResponse feed;

	/**
	 * Taken from the first page's JSON in loadFeed; paging itself reads feed.getBegin() instead.
	 */
	private int begin,count;
	private UserInfosDb userInfosDb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_qiezi_moments2);

		app = (PhotoApplication) this.getApplication();
		loginGuard = new AccountDialogs(this, app);
		taskMenu = new TaskPopupManager(this, app, uploadHandler);
		sharePopup = new SharePopup(this);
		titlePopup = new TypePopupWindow(this, titleHandler);
		publishPopup = new ButtonPopup(this, publishHandler);
		userInfosDb = new UserInfosDb(this, app);

		// 设置现在页
		int topicid = this.getIntent().getIntExtra("type", 0);
		titlePopup.setSelectedId(topicid);

		// initViews must run before loadFeed, which uses refreshLayout and listView, and initData
		// must create feed before the response callback fills it.
		initViews();
		initData();
		loadFeed();
	}
	private void initViews(){
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView publishBtn = (TextView) findViewById(R.id.moments_publish);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A user index of 0 leads to the login dialog, whose success callback does
				// nothing, so the user has to tap again after logging in.
				if(app.getUserIndex()==0){
					loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
						public void onSuccess() {}
					});
				}else{
					DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "momentspublishtask://0/0/0");
					// Request code 2 makes onActivityResult reload the feed from the start once
					// publishing returns RESULT_OK.
					if(intent.handled) startActivityForResult(intent, 2);
				}
			}
		});
		topBar = (RelativeLayout)findViewById(R.id.moments_top_bar);
		titleLayout = (LinearLayout)findViewById(R.id.moments_title_layout);
		title = (TextView)findViewById(R.id.moments_title);
		titleTypeIcon = (ImageView)findViewById(R.id.moments_title_type);
		titlePopup.setupPopup();
		titleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(titlePopup.isShowing()){
					titlePopup.dismiss();
				}else{
					// The icon is switched here when the list opens; titleHandler message 1
					// switches it back when the list closes.
					titlePopup.showTypeList(topBar);
					titleTypeIcon.setImageResource(R.drawable.v4type1);
				}
			}
		});
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.moments_content_swip);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

		listView = (LoadMoreListView) findViewById(R.id.moments_content_list);
		listView.setLoadMoreListen(this);
		// Images stop loading during a fling but not during a slow scroll, and both scroll
		// callbacks are passed on to listView's own handlers.
		listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}));
	}
	private void initData(){
		net.tsz.afinal.FinalDb.create(this);
		this.feed = new TaskListResponse();
		this.topicList = new TypeListParser();
	}

	/*
	 * 任务编辑handler
	 * */
	private Handler uploadHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//调用系统相机拍照合成动态
					if(msg.obj!=null){
						// The URL extra gets only the task and user ids filled in, and request
						// code 1 sends the capture result to the photo merge in onActivityResult.
						DeepLinkIntent photo = new DeepLinkIntent(QieziMomentsActivity2.this, "uploadmomentscapture://"+(Integer)msg.obj);
						if(photo.handled)
						{
							String url = "https://www.moments-service.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
							url = url.replace("TASK_ID", (Integer)msg.obj+"");
							url = url.replace("TUSER_ID", msg.arg2+"");
							photo.putExtra("url", url);
							startActivityForResult(photo, 1);
						}
					}
					// Dismissed even when no task id was sent; taskPopup is the instance
					// showTaskMenu created.
					taskPopup.dismiss();
					break;
				case 2:
					//调用系统相册合成动态
					if(msg.obj!=null) {
						DeepLinkIntent photo = new DeepLinkIntent(QieziMomentsActivity2.this, "uploadmomentalbum://" + (Integer) msg.obj);
						if (photo.handled) {
							String url = "https://www.moments-service.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
							url = url.replace("TASK_ID", (Integer) msg.obj + "");
							url = url.replace("TUSER_ID", msg.arg2 + "");
							photo.putExtra("url", url);
							startActivityForResult(photo, 1);
						}
					}
					taskPopup.dismiss();
					break;
				case 3:
					if(app.getUserIndex()==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {}
						});
					}else {
						if(managePopup!=null) managePopup.dismiss();
						// msg.arg1 is the user id whose profile is fetched before a private chat
						// opens.
						fetchUserInfos(msg.arg1);
					}
					break;
				case 4:
					if(managePopup!=null) managePopup.dismiss();
					DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "qzspace://" + msg.arg1);
					if(intent.handled)
					{
						intent.putExtra("flag", 0);
						startActivity(intent);
					}
					break;
			}
			return false;
		}
	});
	/*
	 * Feeds 栏目点击handler
	 * */
	private Handler titleHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//收起栏目切换条
					titleTypeIcon.setImageResource(R.drawable.v4type);
					break;
				case 2:
					//切换栏目//收起栏目切换条
					String type = (String)msg.obj;
					refreshFeed();
					title.setText(type);
					titlePopup.dismiss();
					break;
			}
			return false;
		}
	});
	/*
	 * 任务操作handler
	 * */
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			int userIndex = app.getUserIndex();
			switch (msg.what) {
				// Cases 1 to 4 and 11 require login; the login callback repeats the same action
				// once login succeeds, with ids captured in final locals.
				case 1:
					final int taskId = msg.arg1;
					final int userId = msg.arg2;
					if(userIndex==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {
								showTaskMenu(taskId, userId);
							}
						});
					}else {
						showTaskMenu(taskId, userId);
					}
					break;
				case 2:
					//关注用户
					final int uid = msg.arg1;
					if(userIndex==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {
								followUser(uid);
							}
						});
					}else {
						followUser(uid);
					}
					break;
				case 3:
					//打开奖励
					final int awardTaskId = msg.arg1;
					if(userIndex==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {
								openAward(awardTaskId);
							}
						});
					}else {
						openAward(awardTaskId);
					}
					break;
				case 4:
					//点赞
					final int praiseTaskId = msg.arg1;
					if(userIndex==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {
								praiseTask(praiseTaskId);
							}
						});
					}else {
						praiseTask(praiseTaskId);
					}
					break;
				// Sharing, comments, browsing, photo viewing and opening a profile need no login.
				case 5:
					final int shareTaskId = msg.arg1;
					final int taskUserId = msg.arg2;
					shareTask(shareTaskId, taskUserId);
					break;
				case 6:
					//打开评论
					int momentId1 = msg.arg1;
					openComments(momentId1);
					break;
				case 7:
					//打开浏览
					int momentId2 = msg.arg1;
					openBrowse(momentId2);
					break;
				case 8:
					//图片浏览
					final int picPos = msg.arg1;
					@SuppressWarnings("unchecked")
					final ArrayList<MomentPhoto> mlist = (ArrayList<MomentPhoto>)msg.obj;
					openPhotoShow(picPos, mlist);
					break;
				case 9:
					//打开主页
					int toUid = msg.arg1;
					View imageView = (View)msg.obj;
					DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "qzspace://"+toUid);
					if(intent.handled)
					{
						intent.putExtra("flag", 0);
						startActivity(intent);
					}
					break;
				case 11:
					final int manageTaskId = msg.arg1;
					if(userIndex==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {
								openManage(manageTaskId);
							}
						});
					}else{
						openManage(manageTaskId);
					}
					break;
			}
			return false;
		}
	}) ;
	/*
	 * popup按钮handler
	 * */
	private Handler publishHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
				case 1:
					if(app.getUserIndex()==0){
						loginGuard.showLoginDialog(listView, new AccountDialogs.LoginCallback() {
							public void onSuccess() {}
						});
					}else {
						//打开popup链接
						DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, (String) msg.obj);
						if (intent.handled) startActivityForResult(intent, 2);
					}
					publishPopup.dismiss();
					break;
				case 2:
					//隐藏popup
					publishPopup.dismiss();
					break;
			}
			return false;
		}
	}) ;
	/*
	 * 转发
	 *  */
	private Handler shareHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
				case 0:
					Toast.makeText(QieziMomentsActivity2.this, "分享成功", Toast.LENGTH_SHORT).show();
					recordShare();
					break;
				case 1:
					Toast.makeText(QieziMomentsActivity2.this, "分享失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(QieziMomentsActivity2.this, "分享取消", Toast.LENGTH_SHORT).show();
					break;
			}
			if(sharePopup!=null) sharePopup.dismiss();
			return false;
		}
	}) ;
	/**
	 * Written by shareTask and read by recordShare when the share succeeds, so they always
	 * describe the most recent share started.
	 */
	private int taskId;
	private int userId;

	/*
	 * 获取列表数据
	 * */
	private void loadFeed(){
		// Posted to the view's queue so the spinner is turned on after the layout has been set up.
		refreshLayout.post(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		String url = "https://www.moments-service.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// The first page always starts at 0 and asks for 10 moments of the selected topic.
		url = app.buildSignedUrl(url);
		url = url.replace("BEGIN", 0+"");
		url = url.replace("STEP", 10+"");
		url = url.replace("TYPE_ID", ""+titlePopup.getSelectedId());


		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		// Every request in this class sends the application's cookie JSON as the Cookie header.
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object result) {
				refreshLayout.post(new Runnable() {
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				// The feed is cleared on every success; a reply that is only digits leaves it
				// empty and the list is not rebuilt.
				feed.clear();
				if(!StringUtils.isNumeric((String) result)) {
					try {
						// A reply that parses to something other than a JSON object throws
						// ClassCastException, which is ignored like JSON errors.
						JSONObject ret = (JSONObject) new JSONTokener((String) result).nextValue();
						begin = ret.getInt("begin");
						count = ret.getInt("count");
						feed.readData((String) result);
						topicList.readData((String) result);

						//更改标题
						List<MomentType> topicTypeList = topicList.getTypes();
						for(MomentType type: topicTypeList)
						{
							// Topic ids come back as strings and are parsed to match the selected
							// int id; for example selected id 3 matches type id "3" and shows that
							// type's title.
							if(Integer.parseInt(type.getId())==titlePopup.getSelectedId()){
								title.setText(type.getTitle());
								break;
							}
						}
						titlePopup.setTypeList(topicList.getTypes());
						//初始化列表数据
						setupAdapter();
						showPopup((String) result);
					} catch (JSONException ex) {
					} catch (ClassCastException ex) {
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				refreshLayout.post(new Runnable() {
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(QieziMomentsActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/*
	 * 初始化列表数据
	 * */
	private	void setupAdapter(){
		// The adapter captures the user index at creation, so a later login only takes effect when
		// the adapter is rebuilt.
		this.tasks = this.feed.getTasks();
		adapter = new MomentsAdapter(this, tasks, handler, app.getUserIndex());
		listView.setAdapter(adapter);
	}

	/*
	 * 显示popup菜单
	 * */
	private void showTaskMenu(int taskid, int userid){
		taskMenu.setTaskid(taskid);
		taskMenu.setSourceType(userid);
		// The capture popup is created once and reused; the task id and source are set on the
		// manager before each show.
		if(taskPopup==null) taskPopup = taskMenu.getCapturePopup();
		taskPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
		taskPopup.update();
	}
	/*
	 * 关注用户
	 * */
	private void followUser(final int idolId){
		String url = "https://www.moments-service.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("USER_ID", idolId+"");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object result) {
				// A reply of only digits is skipped without any message.
				if(!StringUtils.isNumeric((String) result)) {
					try {
						JSONObject ret = (JSONObject) new JSONTokener((String) result).nextValue();
						String stat = "";
						String msg = "";
						if(ret.has("stat")){
							stat = ret.getString("stat");
						}
						if(ret.has("msg")){
							msg = ret.getString("msg");
						}
						if(stat.equals("ok")){
							// Every moment by the followed user is marked, since one user can have
							// several moments in the feed.
							for(Moment task: feed.getTasks()){
								if(task.getUserId()==idolId){
									task.setFollow("yes");
								}
							}
							refreshAdapter();
						}
						// The server's message is shown whether or not stat was "ok", and is empty
						// when the reply has no "msg".
						DialogUtils.showMessageDialog(QieziMomentsActivity2.this, msg);
					}catch (JSONException ex){

					}catch (ClassCastException ex){}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/*
	 * 获取用户信息
	 * */
	private void fetchUserInfos(int userId){
		String url = "https://www.moments-service.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only one id is filled in, but the code handles every entry in the returned "list",
		// saving each one and opening a chat for each.
		url = url.replaceAll("USER_IDS", userId+"");
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject ret = (JSONObject) new JSONTokener((String)result).nextValue();
					JSONArray users = ret.getJSONArray("list");
					for(int i=0;i<users.length();i++){
						JSONObject user = (JSONObject)users.get(i);
						String uid = "";
						String username = "";
						String portrait = "";
						if(user.has("uid")){
							uid = user.getString("uid");
						}
						if(user.has("usNickName")){
							try {
								// Nicknames are URL-encoded; a malformed escape throws
								// IllegalArgumentException and leaves the name empty.
								username = URLDecoder.decode(user.getString("usNickName"), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						if(user.has("usFace")){
							portrait = user.getString("usFace");
						}

						userInfosDb.saveUserInfo(uid, username, portrait);
						UserInfos pal = new UserInfos();
						pal.setUserid(uid);
						pal.setUsername(username);
						pal.setPortrait(portrait);
						DeepLinkIntent dm = new DeepLinkIntent();
						// The user is cached in the local database before the chat starts.
						dm.startPrivateChat(app, QieziMomentsActivity2.this, pal);
					}
				} catch (JSONException ex) {
				} catch (ClassCastException ex) {}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity2.this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/*
	 * 打开图片浏览器
	 * */
	private void openPhotoShow(int position, ArrayList<MomentPhoto> mlist){
		Intent intent = new Intent(QieziMomentsActivity2.this, MomentsPhotoShowActivity.class);
		Bundle b = new Bundle();
		// The photo list goes through a Bundle as a parcelable list, and "position" tells the
		// viewer which photo to open first.
		b.putParcelableArrayList("mlist", mlist);
		intent.putExtras(b);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/*
	 * 打开评论列表
	 * */
	private void openComments(int mid){
		// Comments and browsing open the same deep link; the "comment" extra is 1 here and 0 in
		// openBrowse.
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "mintakshow://"+mid);
		if(intent.handled)
		{
			intent.putExtra("comment", 1);
			startActivity(intent);
		}
	}
	/*
	 * 打开浏览
	 * */
	private void openBrowse(int mid){
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "mintakshow://"+mid);
		if(intent.handled)
		{
			intent.putExtra("comment", 0);
			startActivity(intent);
		}
	}
	/*
	 * 分享
	 * */
	private void shareTask(int mid, int suid){
		// The ids are stored before the lookup, so recordShare reports them even if no moment
		// matches and no share is shown.
		this.taskId = mid;
		this.userId = suid;
		for(Moment task:feed.getTasks()){
			if(task.getTaskId()==mid){
				// The share values are the description twice, the cover image URL built from the
				// bucket host and face path, and the task id as text.
				String[] values = {task.getDes(), task.getDes(), OssConfig.ossBucketHost+"/"+task.getFace(), task.getTaskId()+""};
				ShareUtils.shareTaskByCustomer(sharePopup, listView, new ShareCallback(shareHandler), values);
				break;
			}
		}
	}

	/*
	 * 记录分享
	 * */
	private void recordShare(){
		String url = "https://www.moments-service.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("TASK_ID", taskId+"");
		url = url.replace("TUSER_ID", userId+"");

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		// Both outcomes are ignored.
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object result) {}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}
	/*
	 * 任务点赞
	 * */
	private void praiseTask(int tid){
		String url = "https://www.moments-service.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url=app.buildSignedUrl(url);
		url = url.replace("TASK_ID", tid+"");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			// A successful praise does not change any moment in the feed; only a failure shows a
			// toast.
			@Override
			public void onSuccess(Object result) { }
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/*
	 * 打开任务奖励
	 * */
	private void openAward(int tukId){
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "awardpage://"+tukId);
		if(intent.handled)
		{
			// Request codes 3 and 4 share one branch in onActivityResult, which applies the
			// returned photo changes.
			startActivityForResult(intent, 3);
		}
	}
	/*
 	 * 打开任务管理
	 * */
	private void openManage(int tukId){
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity2.this, "managepage://"+tukId);
		if(intent.handled)
		{
			startActivityForResult(intent, 4);
		}
	}

	//回调处理各操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==RESULT_OK){
			JSONObject ret;
			JSONArray users;
			switch (requestCode) {
				case 1:
					//合成动态
					String result = data.getStringExtra("result");
					// A task id of 0 matches no moment, so the reply is then parsed but not
					// applied.
					int taskid = data.getIntExtra("taskid", 0);
					if(!StringUtils.isNumeric(result)) {
						try {
							ret = (JSONObject) new JSONTokener(result).nextValue();
							String stat = "";
							String msg = "";
							if(ret.has("stat")){
								stat = ret.getString("stat");
							}
							if(ret.has("msg")){
								msg = ret.getString("msg");
							}
							if(ret.has("list")){
								users = ret.getJSONArray("list");
							}else{
								users = null;
							}
							// A photo id of -1 marks the "add photo" tile. Example: photos [5, 7,
							// -1] and a reply list [7, 9] give [5, 7], then [5, 7, 9] as 7 is
							// already present by MomentPhoto equality, then [5, 7, 9, -1] because
							// the size 3 is under 9.
							if(users != null && users.length()>0){
								List<MomentPhoto> mlist = null;
								for(Moment task:feed.getTasks()){
									if(taskid!=0 && taskid==task.getTaskId()){
										mlist = task.getPhotoList();
										break;
									}
								}
								if(mlist!=null){
									Iterator<MomentPhoto> it = mlist.iterator();
									while(it.hasNext()){
										MomentPhoto x = it.next();
										// The tile is removed first so that new photos are added
										// before it and it stays last.
										if(x.getPhotoid()==-1) it.remove();
									}
									for (int i=0;i<users.length();i++){
										MomentPhoto img = new MomentPhoto();
										img.data((JSONObject) users.get(i));
										if(!mlist.contains(img)) mlist.add(img);
									}
									// With 9 or more photos no tile is added back, so the list
									// cannot grow from the grid.
									if(mlist.size()<9){
										MomentPhoto addImg = new MomentPhoto();
										addImg.setPhotoid(-1);
										addImg.setTaskid(taskid);
										if(!mlist.contains(addImg)) mlist.add(addImg);
									}
									refreshAdapter();
								}
							}
						} catch (JSONException ex) {
						} catch (ClassCastException ex) {}
					}
					break;
				case 2:
					//发布动态
					refreshFeed();
					break;
				case 3:
				case 4:
					//删除一些图片或者增加一些图片
					List<MomentPhoto> mlist = data.getParcelableArrayListExtra("photolist");
					int id = data.getIntExtra("taskid", 0);
					// A non-empty "photolist" replaces the moment's photos outright; otherwise
					// "pids" lists deleted photo ids separated by semicolons.
					if(mlist!=null && mlist.size()>0){
						if(id>0){
							for(Moment task:feed.getTasks()){
								if(id==task.getTaskId()){
									task.setPhotoList(mlist);
									break;
								}
							}
							refreshAdapter();
						}
					}else{
						String pids = data.getStringExtra("pids");
						Log.v("deletePhoto", "taskid="+id+"---pids="+pids);
						// mlist is reused here: if no moment matches the id it keeps the extra's
						// null or empty value, and nothing is removed.
						if(!StringUtils.isEmpty(pids)){
							String ps[] = pids.split(";");
							if(id!=0||ps.length>0){
								for(Moment task:feed.getTasks()){
									if(id==task.getTaskId()){
										mlist = task.getPhotoList();
										break;
									}
								}
								if(mlist!=null){
									Iterator<MomentPhoto> it = mlist.iterator();
									while(it.hasNext()){
										MomentPhoto x = it.next();
										boolean bIn = false;
										for(int i=0;i<ps.length;i++){
											// Example: pids "12;15" removes the photos with ids 12
											// and 15 and keeps the rest.
											if(x.getPhotoid()==Integer.parseInt(ps[i])){
												bIn = true;
												break;
											}
										}
										if(bIn){
											it.remove();
										}
									}
									refreshAdapter();
								}
							}
						}
					}
			}
		}
	}

	/*
	 * 返回页面时，隐藏分享popup
	 * */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Closes the share popup when the screen comes back from a share target.
		if(sharePopup!=null) sharePopup.dismiss();
	}
	/*
	 * 加载更多
	 * */
	@Override
	public void onLoadMore()
	{
		String url = "https://www.moments-service.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The next page starts at the offset the feed holds and asks for 10 more of the selected
		// topic; feed is not cleared here, unlike in refreshFeed.
		url = url.replace("BEGIN", feed.getBegin()+"");
		url = url.replace("STEP", 10+"");
		url = url.replace("TYPE_ID", ""+titlePopup.getSelectedId());
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object result) {
				// readData's return value is compared with the page size; for example 7 means the
				// last page, so the footer shows the end message and hides.
				if (feed.readData((String)result)<10){
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				}else listView.onLoadComplete("");
				refreshAdapter();
				// A popup in a paged reply is shown as well, so it can appear again after the
				// first load.
				showPopup((String) result);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onLoadComplete("");
				Toast.makeText(QieziMomentsActivity2.this, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});
	}
	/*
	 * 下拉刷新
	 * */
	@Override
	public void onRefresh() {
		refreshFeed();
	}

	/*
	 * 下拉刷新数据操作
	 * */
	private void refreshFeed(){
		String url = "https://www.moments-service.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Uses the same first-page request as loadFeed, but the reply is read without the numeric
		// or JSON checks and the adapter is refreshed, not rebuilt.
		url = url.replace("BEGIN", 0+"");
		url = url.replace("STEP", 10+"");
		url = url.replace("TYPE_ID", ""+titlePopup.getSelectedId());
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object result) {
				feed.clear();
				feed.readData((String) result);
				// The spinner is stopped only while the layout is shown.
				if(refreshLayout.isShown()){
					refreshLayout.setRefreshing(false);
				}
				refreshAdapter();
				// Scrolls to the top and shows the footer again, which a finished load-more may
				// have hidden.
				listView.setSelection(0);
				listView.showFooter();
				showPopup((String) result);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(refreshLayout.isShown()){
					refreshLayout.setRefreshing(false);
				}
				Toast.makeText(QieziMomentsActivity2.this, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});
	}
	/*
	 * 刷新动态列表
	 * */
	private void refreshAdapter(){
		// The adapter is built here only if the first load never succeeded, so any later load or
		// action still shows a list.
		if(adapter==null){
			setupAdapter();
		}else{
			// The adapter is handed the feed's current list again before the redraw.
			adapter.setList(feed.getTasks());
			adapter.notifyDataSetChanged();
		}
	}

	/*
 	 * 更新popup
	 * */
	private void showPopup(String data){
		// Shows the publish popup only when the reply has a "popup" object whose "stat" is the
		// string "1" and which carries "popupinfor".
		if(!StringUtils.isNumeric(data)) {
			try {
				JSONObject ret = (JSONObject) new JSONTokener(data).nextValue();
				JSONObject popup = null;
				if(ret.has("popup")){
					popup = ret.getJSONObject("popup");
					String stat = "";
					JSONObject popupinfor = null;
					if(popup.has("stat")){
						stat = popup.getString("stat");
					}
					if(stat.equals("1") && popup.has("popupinfor")) {
						popupinfor = popup.getJSONObject("popupinfor");
						PopupContent content = new PopupContent();
						content.data(popupinfor);
						//显示发布popup
						publishPopup.show(listView, content);
					}
				}
			}catch (ClassCastException e) {
			}catch (JSONException ex) {
			}
		}
	}
	@Override
	public void finish() {
		// The slide-out animation applies to every way the screen closes, including the return
		// button.
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_bottom);
	}
}
