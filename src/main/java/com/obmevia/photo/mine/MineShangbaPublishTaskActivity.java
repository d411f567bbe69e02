/*
 * Lists tasks from a paged, signed HTTP endpoint in a pull-to-refresh list that loads more rows on
 * scroll, and sends row and popup actions to network calls or deep-linked pages. List rows post
 * messages to handler, popups built by TaskPopupManager post to popupHandler, and share outcomes
 * arrive on shareHandler. taskList holds the task data every adapter refresh rereads. Results from
 * pages opened with request codes 1, 3, 4 and 5 are merged into its Moment objects. shareTaskId,
 * shareUserId and momentPosition carry state from the action that opens a page to the code that
 * handles its outcome.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.MomentsAdapter;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.TaskListResponse;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;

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
 * Implements both the swipe-refresh and the list's load-more callbacks, so onRefresh reloads from
 * offset 0 and onLoadMore fetches the next page.
 */
public class MineShangbaPublishTaskActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2{

	private LinearLayout returnButton;
	private TextView titleView;
	private SwipeRefreshLayout swipeRefresh;
	private LoadMoreListView listView;
	private MomentsAdapter taskAdapter;
	private PhotoApplication app;
	private Context mContext;
	/**
	 * onRefresh clears it before readData while loadTasks and onLoadMore do not, so pages read by
	 * load-more are kept alongside earlier ones.
	 */
	private TaskListResponse taskList;
	/**
	 * Holds an empty list until bindAdapter first assigns taskList.getTasks() to it.
	 */
	private List<Moment> moments = new ArrayList<Moment>();
	private AccountDialogs popupHelper;
	/**
	 * Built on the first showManagePopup call and reused afterwards, while currentPopup is picked
	 * again for each state.
	 */
	private PopupWindow managePopup;
	private PopupWindow currentPopup;
	private TaskPopupManager popupManager;
	private com.obmevia.photo.sharepage.SharePopup shareDialog;
	/**
	 * Stored by shareTask so reportShare, which runs later from shareHandler, can put the task and
	 * user ids into its request.
	 */
	private int shareTaskId;
	private int shareUserId;
	/**
	 * Row index of the task whose comment page was opened last, set by messages 6 and 7;
	 * updateTaskItem uses it to redraw that one row when request code 5 returns.
	 */
	private int momentPosition;
	/**
	 * Receives row actions from MomentsAdapter, mostly with a task or user id in arg1. Actions 1,
	 * 2, 3, 4 and 11 first read app.getUserIndex(), and an index of 0 opens the login page instead
	 * of the action. Actions 5 to 9 and 12 run without that check. Returning false lets Handler go
	 * on to its own handleMessage, which adds nothing here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int index = app.getUserIndex();
			switch (msg.what) {
			case 1:
				int taskid = msg.arg1;
				int sourceType = msg.arg2;
				// The state string chooses which capture popup showPopupForState builds, so it
				// must not be null.
				String state = (String)msg.obj;
				if(index == 0){
					Intent inputIntent = new Intent(MineShangbaPublishTaskActivity.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext,inputIntent);
				}else{
					showPopupForState(taskid,sourceType,state);
				}
				break;
			case 2:
				int userid = msg.arg1;
				if(index == 0){
					Intent inputIntent = new Intent(MineShangbaPublishTaskActivity.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext,inputIntent);
				}else{
					followUser(userid);
				}
				break;
			case 3:
				int awardTaskId = msg.arg1;
				if(index == 0){
					Intent inputIntent = new Intent(MineShangbaPublishTaskActivity.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext,inputIntent);
				}else{
					openAwardPage(awardTaskId);
				}
				break;
            case 4:
                int tid = msg.arg1;
                if(index == 0){
                    Intent inputIntent = new Intent(MineShangbaPublishTaskActivity.this,LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext,inputIntent);
                }else{
                    praiseTask(tid);
                }
                break;
			case 5:
				int shareid = msg.arg1;
				int shareuserid = msg.arg2;
				shareTask(shareid,shareuserid);
				break;
			case 6:
				int commentTaskId = msg.arg1;
				// Stored before the page opens so updateTaskItem knows which row to redraw after
				// the request code 5 result arrives.
				momentPosition = msg.arg2;
				openCommentPage(commentTaskId);
				break;
				
			case 7:
				int nocommentTaskId = msg.arg1;
				momentPosition = msg.arg2;
				openNoCommentPage(nocommentTaskId);
				break;
			case 8:
				int position = msg.arg1;
				// Unchecked cast: the sender must put an ArrayList of MomentPhoto in obj, or a
				// ClassCastException is thrown when the list is used.
				ArrayList<MomentPhoto> photoList = (ArrayList<MomentPhoto>)msg.obj;
				showPhotoList(position,photoList);
				break;
			case 9:
				int userId = msg.arg1;
				View view = (View)msg.obj;
				// Builds a qzspace deep link from the user id; when DeepLinkIntent reports it
				// unhandled, no activity starts.
				String url = "qzspace://"+userId;
				DeepLinkIntent intent = new DeepLinkIntent(MineShangbaPublishTaskActivity.this,url);
				if(intent.handled){
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
				break;
				
			case 11:
				int manageTaskId = msg.arg1;
				if(index == 0){
					Intent inputIntent = new Intent(MineShangbaPublishTaskActivity.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext,inputIntent);
				}else{
					openManagePage(manageTaskId);
				}
				break;
			
			// Unlike action 11, no user index check runs before the manage popup opens.
			case 12:
				int managetaskid =  msg.arg1;
				showManagePopup(managetaskid);
				break;		
	
				default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Receives choices from the popups TaskPopupManager builds. For the upload choices 1, 2, 5, 6
	 * and 9, obj carries the task id and arg2 a second id used as tuid. Each starts its page with
	 * request code 1 so onActivityResult can merge the returned photos, then dismisses
	 * currentPopup. Choices 7 and 8 dismiss managePopup instead.
	 */
	private Handler popupHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With a null obj no page opens, but the popup below is still dismissed.
				if(msg.obj!=null){
					int task = (Integer)msg.obj;
					String url = "uploadmomentscapture://"+task;
					DeepLinkIntent intent = new DeepLinkIntent(MineShangbaPublishTaskActivity.this,url);
					if(intent.handled){
						String displayUrl = "https://www.api-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						// Example: task 42 with arg2 7 gives
						// ...mtap.php?tid=42&tuid=7&lo=LONGTITUDE...; the other placeholders stay
						// as they are here.
						displayUrl = displayUrl.replace("TASK_ID", task+"").replace("TUSER_ID", msg.arg2+"");
						intent.putExtra("url", displayUrl);
						startActivityForResult(intent, 1);
					}
				}
				// Dismissed whatever the branch above did, so currentPopup must already have been
				// set by showPopupForState.
				currentPopup.dismiss();
				break;
			case 2:
				if(msg.obj!=null){
					int task = (Integer)msg.obj;
					String url = "uploadmomentalbum://"+task;
					DeepLinkIntent intent = new DeepLinkIntent(MineShangbaPublishTaskActivity.this,url);
					if(intent.handled){
						String displayUrl = "https://www.api-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						displayUrl = displayUrl.replace("TASK_ID", task+"").replace("TUSER_ID", msg.arg2+"");
						intent.putExtra("url", displayUrl);
						startActivityForResult(intent, 1);
					}
				}
				currentPopup.dismiss();
				break;
			case 3:
				// Only acts when the user index is 0, by opening the login page; otherwise the
				// message does nothing.
				int index = app.getUserIndex();
				if(index == 0){
					Intent inputIntent = new Intent(MineShangbaPublishTaskActivity.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext,inputIntent);
				}
				break;
			case 4:
				{
					int uid = msg.arg1;
					String url = "qzspace://"+uid;
					DeepLinkIntent intent = new DeepLinkIntent(MineShangbaPublishTaskActivity.this,url);
					if(intent.handled){
						intent.putExtra("flag", 0);
						startActivity(intent);
					}
					break;
				}
			case 5:
				if(msg.obj!=null){
					int task = (Integer)msg.obj;
					String url = "upoad1pic://"+task;
					DeepLinkIntent intent1 = new DeepLinkIntent(mContext,url);
					if(intent1.handled){
						String displayUrl = "https://www.api-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						displayUrl = displayUrl.replace("TASK_ID", task+"").replace("TUSER_ID", msg.arg2+"");
						intent1.putExtra("url", displayUrl);
						startActivityForResult(intent1, 1);
					}
				}
				currentPopup.dismiss();
				break;
			case 6:
				if(msg.obj!=null){
					int task = (Integer)msg.obj;
					String url = "uploadcartoon://"+task;
					DeepLinkIntent intent1 = new DeepLinkIntent(mContext,url);
					if(intent1.handled){
						String displayUrl = "https://www.api-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						displayUrl = displayUrl.replace("TASK_ID", task+"").replace("TUSER_ID", msg.arg2+"");
						intent1.putExtra("url", displayUrl);
						startActivityForResult(intent1, 1);
					}
				}
				currentPopup.dismiss();
				break;
			case 7:
				
				int awartTaskId = msg.arg1;
				openAwardPage(awartTaskId);
				managePopup.dismiss();
				break;
			case 8:
				int manageTaskId = msg.arg1;
				openManagePage(manageTaskId);
				managePopup.dismiss();
				break;
			case 9:
				if(msg.obj!=null){
					int task = (Integer)msg.obj;
					String url = "uploadlink://"+task+"&/&"+msg.arg2;
					DeepLinkIntent intent = new DeepLinkIntent(MineShangbaPublishTaskActivity.this,url);
					if(intent.handled){
						String displayUrl = "http://api-host.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						displayUrl = displayUrl.replace("TASK_ID", task+"").replace("TUSER_ID", msg.arg2+"");
						intent.putExtra("url", displayUrl);
						startActivityForResult(intent, 1);
					}
				}
				currentPopup.dismiss();
				break;
			default:
				break;
			}
			
			return false;
		}
	});
	
	/**
	 * Receives the share outcome through ShareCallback: code 0 shows the success toast and is the
	 * only one that calls reportShare, while codes 1 and 2 only show a toast. The share dialog is
	 * dismissed after every message, unknown codes included.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MineShangbaPublishTaskActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				reportShare();
				break;
			case 1:
				Toast.makeText(MineShangbaPublishTaskActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MineShangbaPublishTaskActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			
			if(shareDialog!=null)shareDialog.dismiss();
			
			return false;
		}
	});
	
	/**
	 * initData must run first because loadTasks uses app and taskList. initView must run before
	 * loadTasks because loadTasks posts to swipeRefresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_apply_task);
		initData();
		initView();
		loadTasks();
	}

	private void initView() {
		returnButton = (LinearLayout)findViewById(R.id.mine_apply_task_return_btn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.mine_apply_task_title);
		titleView.setText("快赏悬赏");
		swipeRefresh = (SwipeRefreshLayout)this.findViewById(R.id.mine_apply_task_swip);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, 
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		listView = (LoadMoreListView)findViewById(R.id.mine_apply_task_list);
		listView.setLoadMoreListen(this);
		// PauseOnScrollListener (pauseOnScroll false, pauseOnFling true) pauses image loading only
		// during flings. It forwards each scroll event to the wrapped listener, which passes it to
		// LoadMoreListView so that view still sees scroll state and position after its listener is
		// set here.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
		}));
	}
	
	/**
	 * Creates the shared helpers; popupManager is given popupHandler so popup choices come back to
	 * this activity.
	 */
	private void initData(){
		app = (PhotoApplication) getApplication();
		mContext = this;
		taskList = new TaskListResponse();
		popupHelper = new AccountDialogs(this, app);
		popupManager = new TaskPopupManager(this, app, popupHandler);
		
		shareDialog = new com.obmevia.photo.sharepage.SharePopup(MineShangbaPublishTaskActivity.this);
	}
	
	private void loadTasks(){
		// Posted to the view's queue rather than called directly, so the spinner is set after the
		// layout is attached and can show.
		swipeRefresh.post(new Runnable() {
		    
		    @Override
		    public void run() {
		    	
		        swipeRefresh.setRefreshing(true);
		    }
		});
		
		String prefixUrl = "https://www.api-host.example/qzq/sbtask.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// First page: offset 0 with 16 rows, while refresh and load-more ask for 10.
		prefixUrl = prefixUrl.replace("BEGIN", "0").replace("STEP", "16");
		// BEGIN and STEP are replaced before buildSignedUrl, so the url it receives already holds
		// the paging values.
		String signUrl = app.buildSignedUrl(prefixUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(signUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				Log.v("aaa", (String)t);
				swipeRefresh.post(new Runnable() {
				    
				    @Override
				    public void run() {
				        swipeRefresh.setRefreshing(false);
				    }
				});
				// The reply is parsed into taskList without clearing it first, and a new adapter
				// is then built around the resulting list.
				taskList.readData((String)t);
				bindAdapter();
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				swipeRefresh.post(new Runnable() {
				    
				    @Override
				    public void run() {
				        swipeRefresh.setRefreshing(false);
				    }
				});
				Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	/**
	 * Builds a new adapter on each call, passing handler so row actions come back here, together
	 * with the user index current at binding time.
	 */
	private void bindAdapter(){
		moments = taskList.getTasks();
		taskAdapter = new MomentsAdapter(this,moments,handler, app.getUserIndex());
		listView.setAdapter(taskAdapter);
	}

	@Override
	public void onRefresh() {
		String prefixUrl = "https://www.api-host.example/qzq/sbtask.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		prefixUrl = prefixUrl.replace("BEGIN", "0").replace("STEP", "10");
		String url = app.buildSignedUrl(prefixUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// Clears before parsing so the new first page replaces everything loaded so far
				// instead of adding to it.
				taskList.clear();
				taskList.readData((String)t);
				// Only stops the spinner while the layout is still shown.
				if(swipeRefresh.isShown())swipeRefresh.setRefreshing(false);
				refreshAdapter();
				// Scrolls back to the top and shows the footer again, since an earlier load-more
				// may have hidden it when the data ran out.
				listView.setSelection(0);
				listView.showFooter();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(swipeRefresh.isShown())swipeRefresh.setRefreshing(false);
				Toast.makeText(MineShangbaPublishTaskActivity.this, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onLoadMore() {
		String prefixUrl = "https://www.api-host.example/qzq/sbtask.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The step stays at 10 so the count check below can tell a short page from a full one.
		prefixUrl = prefixUrl.replace("BEGIN", taskList.getBegin()+"").replace("STEP", "10");
		String url = app.buildSignedUrl(prefixUrl);
		
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// readData returns how many tasks it read. Fewer than the 10 requested, say 6,
				// means the data has run out, so the footer gets its end text and is hidden. A
				// full page of 10 leaves the footer in place for the next load.
				int count = taskList.readData((String)t);
				if(count < 10){
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				}else{
					listView.onLoadComplete("");
				}
				refreshAdapter();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Ends the loading state with empty footer text; unlike the end-of-data case, the
				// footer stays visible.
				listView.onLoadComplete("");
				Toast.makeText(MineShangbaPublishTaskActivity.this, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Before the first successful load there is no adapter, so this falls back to bindAdapter;
	 * after that it passes taskList's current list to the adapter and redraws.
	 */
	private void refreshAdapter(){
		if(taskAdapter == null){
			bindAdapter();
		}else{
			taskAdapter.setList(taskList.getTasks());
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Picks a popup from the state code: 100, 110, 111, 10, 1101 and 1111 map to getCapturePopup,
	 * Menu3, Menu2, Menu4, Menu5 and Menu6. With any other state, currentPopup keeps the last
	 * value assigned to it.
	 */
	private void showPopupForState(int taskid,int sourceType,String state){
		// Task id and source type are set on the shared manager before any popup is fetched from
		// it.
		popupManager.setTaskid(taskid);
		popupManager.setSourceType(sourceType);
		if(state.equals("100")){
			currentPopup = popupManager.getCapturePopup();
		}else if(state.equals("110")){
			currentPopup = popupManager.getCapturePopupMenu3();
		}else if(state.equals("111")){
			currentPopup = popupManager.getCapturePopupMenu2();
		}else if(state.equals("10")){
			currentPopup = popupManager.getCapturePopupMenu4();
		}else if(state.equals("1101")){
			currentPopup = popupManager.getCapturePopupMenu5();
		}else if(state.equals("1111")){
			currentPopup = popupManager.getCapturePopupMenu6();
		}
		if(currentPopup!=null){
			// Shown over the list with gravity 0 at offset 0,0, then update is called.
			currentPopup.showAtLocation(listView,0, 0, 0);
			currentPopup.update();
		}
	}
	
	/**
	 * Sends a follow request. On an ok stat, every loaded task whose user id matches is marked
	 * followed and the list is redrawn. The server's msg is shown for any JSON object reply. A
	 * purely numeric reply, or one that fails to parse or is not an object, is dropped without a
	 * message.
	 */
	private void followUser(final int userId){
		String url = "https://www.api-host.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		 url = app.buildSignedUrl(url).replace("USER_ID", userId + "");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				String stat = "";
				String msg = "";
				boolean isNum = StringUtils.isNumeric((String) t);
				try {
					if (!isNum) {
						JSONTokener jsonParser = new JSONTokener((String) t);
						JSONObject noticeStruct = (JSONObject) jsonParser
								.nextValue();
						if (noticeStruct.has("stat")) {
							stat = noticeStruct.getString("stat");
						}
						if (noticeStruct.has("msg")) {
							msg = noticeStruct.getString("msg");
						}
						if (stat.equals("ok")) {
							List<Moment> tasks = taskList.getTasks();
							for(Moment moment:tasks){
								if(moment.getUserId() == userId){
									moment.setFollow("yes");
								}
							}
							refreshAdapter();
						}
						DialogUtils.showMessageDialog(MineShangbaPublishTaskActivity.this,msg);
					}
				} catch (JSONException | ClassCastException e) {
					return;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(MineShangbaPublishTaskActivity.this, "网络不给力！",
					    Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	/**
	 * Passes the photos as a parcelable list under mlist and the tapped index under position.
	 */
	private void showPhotoList(int position,ArrayList<MomentPhoto>list){
		Intent intent = new Intent(MineShangbaPublishTaskActivity.this,MomentsPhotoShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("mlist", list);
		intent.putExtras(bundle);
		intent.putExtra("position", position);
		startActivity(intent);  
	}
	
	/**
	 * Opens the task page with comment set to 1; openNoCommentPage differs only in passing 0.
	 * Request code 5 makes onActivityResult reload that task.
	 */
	private void openCommentPage(int taskId){
		String url  = "mintakshow://"+taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext,url);
		if(intent.handled){
			intent.putExtra("comment", 1);
			startActivityForResult(intent, 5);
		}
	}
	
	private void openNoCommentPage(int taskId){
		String url  = "mintakshow://"+taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext,url);
		if(intent.handled){
			intent.putExtra("comment", 0);
			startActivityForResult(intent, 5);
		}
	}
	
	private void shareTask(int taskId,int userId){
		shareTaskId = taskId;
		shareUserId = userId;
		List<Moment> tasks  = taskList.getTasks();
		for(Moment m:tasks){
			if(m.getTaskId() == taskId){
				ShareUtils.shareTaskByCustomer(shareDialog, listView, new com.obmevia.photo.sharepage.ShareCallback(shareHandler), 
						new String[]{m.getSubject(),m.getDes(),
								(m.getFace().contains("http://")? m.getFace().replace("http://", ""):OssConfig.ossBucketHost+"/"+m.getFace()),
								m.getTaskId()+""
						});
				break;
			}
		}
	}
	
	/**
	 * Reports a completed share; both callbacks ignore the outcome.
	 */
	private void reportShare(){
		String url = "https://www.api-host.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("TASK_ID", shareTaskId+"").replace("TUSER_ID", shareUserId+"");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
			
		});
	}
	
	/**
	 * Sends a praise for the task; a success changes nothing on screen, and only a failure shows a
	 * toast.
	 */
	private void praiseTask(final int taskid) {
		String url = "https://www.api-host.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("TASK_ID", taskid+"");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(MineShangbaPublishTaskActivity.this, "网络不给力！",
					    Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Request codes 3 here and 4 in openManagePage both lead to the photo-list branch of
	 * onActivityResult.
	 */
	private void openAwardPage(int taskid){
		String url = "awardpage://"+taskid;
		DeepLinkIntent intent = new DeepLinkIntent(this,url);
		if(intent.handled){
			startActivityForResult(intent, 3);
		}
	}
	
	private void openManagePage(int taskid){
		String url = "managepage://"+taskid;
		DeepLinkIntent intent = new DeepLinkIntent(this,url);
		if(intent.handled){
			startActivityForResult(intent, 4);
		}
	}
	
	/**
	 * The task id is set on the manager on every call, even when the cached popup is reused.
	 */
	private void showManagePopup(int taskid){
		popupManager.setTaskid(taskid);
		if(managePopup == null){
			managePopup = popupManager.getManagePopup();
		}
		if(managePopup!=null){
			managePopup.showAtLocation(listView,0, 0, 0);
			managePopup.update();
		}
	}
	
	/**
	 * Acts only on RESULT_OK. Code 1 merges uploaded photos, codes 3 and 4 replace or prune a
	 * task's photos, and code 5 reloads one task's counters.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
		switch (requestCode) {
		case 1:
			// The upload page returns the server reply under result and the task id under taskid,
			// which defaults to 0 and then matches no task.
			String photosResult = data.getStringExtra("result");
			int taskId = data.getIntExtra("taskid", 0);
			boolean isNum = StringUtils.isNumeric(photosResult);
			if (!isNum) {
				try {
					JSONTokener jsonParser = new JSONTokener(photosResult);
					JSONObject noticeStruct = (JSONObject) jsonParser.nextValue();
					if (noticeStruct.has("stat")) {
						noticeStruct.getString("stat");
					}
					String msg = "";
					if (noticeStruct.has("msg")) {
						msg = noticeStruct.getString("msg");
					}
					JSONArray photos = null;
					if (noticeStruct.has("list")) {
						photos = noticeStruct.getJSONArray("list");
					}
					MomentPhoto temp;
					if (photos != null && photos.length() > 0) {
						List<MomentPhoto> pList = null;
						List<Moment> moments = taskList.getTasks();
						for(Moment moment:moments){
							if(taskId !=0 && taskId == moment.getTaskId()){
								pList = moment.getPhotoList();
								break;
							}
						}
						if(pList != null){
							// photo id -1 marks the "add photo" placeholder item
							Iterator<MomentPhoto> it = pList.iterator();
							while(it.hasNext()){
								MomentPhoto p = it.next();
								if(p.getPhotoid() == -1){
									it.remove();
								}
							}
							// Reply photos are appended only when contains reports them absent, so
							// a repeated result does not duplicate entries.
							for (int i = 0; i < photos.length(); i++) {
								temp = new MomentPhoto();
								temp.data((JSONObject) photos.get(i));
								if(!pList.contains(temp)){
									pList.add(temp);
								}
							}
							// Nine slots in all. For example, 5 photos leave room, so the
							// placeholder becomes the sixth item; with 9 photos none is added.
							if(pList.size() <9){
								MomentPhoto addPlus = new MomentPhoto();
								addPlus.setPhotoid(-1);
								addPlus.setTaskid(taskId);
								if(!pList.contains(addPlus)){
									pList.add(addPlus);
								}
							}
							refreshAdapter();
						}
					}
				} catch (JSONException e) {
					
				} catch (ClassCastException e) {
				
				}
			}
			break;
		case 3:
		case 4:
			// A non-empty photolist replaces that task's photos. Otherwise pids, a
			// semicolon-separated list of photo ids, names the photos to remove.
			ArrayList<MomentPhoto> newList = data.getParcelableArrayListExtra("photolist");
			int finishtaskId = data.getIntExtra("taskid", 0);
			if(newList!=null && newList.size() > 0){
				if(finishtaskId>0){
					List<Moment> moments = taskList.getTasks();
					for(Moment moment:moments){
						if(finishtaskId == moment.getTaskId()){
							moment.setPhotoList(newList);
							break;
						}
					}
					refreshAdapter();
				}
				break;
			}else{ 
				String deletePhotoIds = data.getStringExtra("pids");
				Log.v("deletePhoto", "taskid="+finishtaskId+"---pids="+deletePhotoIds);
				if(!StringUtils.isEmpty(deletePhotoIds)){
					// For example, pids "12;15" removes photos 12 and 15 from the matching task's
					// list.
					String[] pids = deletePhotoIds.split(";");
					if(finishtaskId == 0 && pids.length <= 0)break;
					List<Moment> moments = taskList.getTasks();
					List<MomentPhoto>mscPhotoList = newList;
					for(Moment moment:moments){
						if(finishtaskId == moment.getTaskId()){
							mscPhotoList = moment.getPhotoList();
							break;
						}
					}
					if(mscPhotoList!=null){
						// Removing through the iterator lets the list shrink during the walk
						// without a ConcurrentModificationException.
						Iterator<MomentPhoto> it = mscPhotoList.iterator();
						while(it.hasNext()){
							MomentPhoto msc = it.next();
							for(int i=0;i<pids.length;i++){
								int picId = Integer.parseInt(pids[i]);
								if(msc.getPhotoid() == picId){
									it.remove();
									break;
								}
							}
						}
						refreshAdapter();
					}
				}
			}
			
			break;
		case 5:
			// taskid defaults to 0, and refreshTask does nothing for 0.
			int handleTaskid = data.getIntExtra("taskid", 0);
			refreshTask(handleTaskid);
			break;
		default:
			break;
		}
	}
	}
	
	/**
	 * Fetches one task and copies its photos, share count, comment total and praise onto the
	 * matching loaded Moment, then redraws only that row. A numeric reply, or one that fails to
	 * parse, changes nothing.
	 */
	private void refreshTask(final int taskid){
		if(taskid != 0){
			String url = "https://www.api-host.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			url = url.replace("TASK_ID", taskid+"");
			String finalUrl = app.buildSignedUrl(url);
			FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(finalUrl, new AjaxCallBack<Object>() {
				
				@Override
				public void onSuccess(Object t) {
					boolean isNum = StringUtils.isNumeric((String) t);
					if (!isNum) {
						try {
							JSONTokener jsonParser = new JSONTokener((String) t);
							JSONObject noticeStruct = (JSONObject) jsonParser.nextValue();
							Moment moment = new Moment();
							moment.data(noticeStruct);
							List<Moment> moments = taskList.getTasks();
							for(Moment m:moments){
								if(taskid == m.getTaskId()){
									m.setPhotoList(moment.getPhotoList());
									// The share count from the reply is stored as the task's share
									// count.
									m.setShare(moment.getShare());
									m.setDiscussTotal(moment.getDiscussTotal());
									m.setPraise(moment.getPraise());
									break;
								}
							}
							// The newly parsed moment, not the list entry, is passed to the row
							// redraw.
							updateTaskItem(moment);
						} catch (JSONException e) {
							
						} catch (ClassCastException e) {
						
						}
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});
		}
	}
	
	/**
	 * Redraws the row at momentPosition only while it is a child of the list. A row above the
	 * first visible one gives a negative offset and is skipped. A row below the visible range
	 * makes getChildAt return null.
	 */
	private void updateTaskItem(Moment moment){
		int currentVisible = listView.getFirstVisiblePosition();
		if((momentPosition - currentVisible) >=0){
			View view = listView.getChildAt(momentPosition-currentVisible);
			if(view!=null){
				// Reuses the view holder that the adapter stored as the row's tag.
				MomentsAdapter.MomentsItemHolder holder = (MomentsAdapter.MomentsItemHolder)view.getTag();
				taskAdapter.refreshItem(holder, moment, momentPosition);
			}
		}
		
	}
	
	/**
	 * Closes a share dialog that is still open whenever the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(shareDialog!=null)shareDialog.dismiss();
	}
	
}
