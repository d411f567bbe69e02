/*
 * Shows a scrollable home feed of mixed items under a banner carousel, an operations banner and a
 * tips banner, loading pages of JSON from the server, or from a cached file when offline. loadData
 * fetches the first page, parseHomeData splits it into header data (banners, buttons, oper, popup,
 * message) and list items held in feedData, and feedAdapter renders feedData's list. Row and popup
 * clicks arrive as Messages on several Handlers, which check login through app.getUserIndex() (0
 * sends the user to the login page) and then either open another screen through DeepLinkIntent or
 * send a signed request and patch the matching feed item in place. The first load waits until the
 * view exists and the fragment is visible, and the carousel timer runs only between onStart and
 * onStop.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfo;
import com.obmevia.photo.model.TJUserInfo;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.NetworkDetector;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Refresh, touch and load-more callbacks of the list are implemented here, and list scroll events
 * are passed on to the inherited scrollTabHolder with this page's initialPosition.
 */
public class HomeGZFragment extends ScrollTabHolderFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2{
	/**
	 * Mirrors the last setUserVisibleHint value; together with viewCreated and dataLoaded it
	 * decides in loadIfReady when the first loadData runs.
	 */
	protected boolean visibleToUser;
	private UserInfosDb userInfoDb;
	private PhotoApplication app;
	private View errorView;
	private LoadMoreListView listView;
	private ImageView returnTopButton;
	private SwipeRefreshLayout swipeRefresh;
	private AlertDialog popupDialog;
	private PopupWindow sharePopup;
	private PopupWindow manageWindow;
	/**
	 * Ids of the task being shared, saved by shareQs or shareSb and read by reportQsShare or
	 * reportSbShare once the share callback reports success; starting a second share before that
	 * callback overwrites them.
	 */
	private int shareTaskId;
	private int shareUserId;
	private RelativeLayout tipsLayout;
	private CircleImageView tipsHeaderImage; 
	private TextView tipsText;
	/**
	 * Last stat read from the message section; only 1 shows the tips banner, and a message section
	 * without stat leaves the previous value in force.
	 */
	private int tipsStat;
	private String param;
	private int position;
	private Context mContext;
	private SharePopup shareDialog;
	/**
	 * Set after the first load and cleared in onDestroyView, so a re-created view loads again
	 * exactly once.
	 */
	private boolean dataLoaded;
	private int savedFirstVisible;//保存的第一个可见项索引
	private int savedTop;//保存ListView的第一个可见Item露出的高度
	/**
	 * Adapter position of the row that last sent a comment, like or award message; refreshQsItem
	 * and refreshSbItem use it after an asynchronous reload to find which visible row to rebind.
	 */
	private int itemIndex;
	private MomentsListAdapter feedAdapter;
	/**
	 * Holds the mixed list of feed items; loadData clears and refills it, onLoadMore appends to
	 * it, and the follow, detail and photo methods edit its items in place before refreshing the
	 * adapter.
	 */
	private MixedListLoader feedData;
	private TaskPopupManager popupHelper;
	private ScheduledExecutorService scheduler;
	/**
	 * Header sizes and counts from the last response that carried them; parseHomeData overwrites a
	 * value only when its key is present, so missing keys keep older values.
	 */
	private int bannerWidth,bannerHeight,bannerCount,buttonCount,recommendCount;
	private TextView operText;
	private View operView,tipsHeaderView;	
	/**
	 * BEGIN is the list offset and STEP the page size; loadData uses 0 and onLoadMore uses
	 * feedData.getBegin(), both with a step of 10, and the result is passed through
	 * app.buildSignedUrl before the request.
	 */
	private String homeUrlTemplate = "https://www.photo-app.example/qz/myinfor.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			
	private int initialPosition;
	/**
	 * Set at the end of initViews; loadIfReady needs it so that loadData never runs before
	 * listView and swipeRefresh exist.
	 */
	private boolean viewCreated;
	private List<HomeBanner> banners = new ArrayList<HomeBanner>();
	private List<HomeButton> buttons = new ArrayList<HomeButton>();
	/**
	 * Handles clicks from recommend, ad and recommended-user rows: 1 and 4 open the item's uri, 2
	 * and 5 follow the user in arg1 after a login check, and 3 opens that user's space. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler actionHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			int userIndex = app.getUserIndex();
			switch(msg.what){
			case 1:
				DeepLinkIntent j1=null; 
				HomeRecommend recommend = (HomeRecommend)msg.obj;
				j1 = new DeepLinkIntent(mContext,recommend.getUri());
				// The intent is started only when DeepLinkIntent could map the uri, so an unknown
				// uri is ignored instead of launched.
				if(j1.handled){
					startActivity(j1);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
				}
				break;
			case 2:
				int uid2 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					followRecommend(uid2);
				}
				break;
			case 3:
				int uid3 = msg.arg1;
				View target = (View) msg.obj;
				
				j1=new DeepLinkIntent(mContext,"qzspace://"+uid3);
				if(j1.handled){
					j1.putExtra("flag", 0);
					startActivity(j1);
				}
				break;
			case 4:
				AdInfo adInfo = (AdInfo)msg.obj;
				DeepLinkIntent j2=null; 
				j2 = new DeepLinkIntent(mContext,adInfo.getUri());
				if(j2.handled){
					startActivity(j2);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
				}
				break;
			case 5:
				int uid5 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					
				}else{
					followTjUser(uid5);
				}
				break;
			}
			return false;
		}});
	
	/**
	 * Handles actions from "qs" rows. arg1 carries the task or user id; for the comment, like and
	 * award actions arg2 is the row's adapter position, stored in itemIndex before the action so a
	 * later reload can rebind that row.
	 */
	private Handler loginActionHandler= new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			int userIndex = app.getUserIndex();
			switch(msg.what){
			case 2:
				int uid2 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					followUser(uid2);
				}
				break;
			case 4:
				int taskid4 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					
				}else{
					praiseQs(taskid4);
				}
				break;
			
			case 5:
				int taskid5 = msg.arg1;
				int uid5 = msg.arg2;
				shareQs(taskid5,uid5);
				break;
			case 6:
				int taskid6 = msg.arg1;
				itemIndex = msg.arg2;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					openCommentWithInput(taskid6);
				}
				
				break;
			case 7:
				int taskid7 = msg.arg1;
				itemIndex = msg.arg2;
				openCommentView(taskid7);
				break;
			case 8:
				int taskid8 = msg.arg1;
				int flag8 = msg.arg2;
				showQsPhoto(flag8);
				break;
			case 9:
				int uid9 = msg.arg1;
				View tartget = (View) msg.obj;
				
				DeepLinkIntent j1=new DeepLinkIntent(mContext,"qzspace://"+uid9);
				if(j1.handled){
					j1.putExtra("flag", 0);
					startActivity(j1);
				}
				break;
			case 10:
				int taskid10 = msg.arg1;
				itemIndex = msg.arg2;
				openCommentLike(taskid10);
				break;
			case 11:
				final int taskid11 = msg.arg1;
				itemIndex = msg.arg2;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					// Confirming awards a fixed 0.01 on the task; taskid11 is final so the
					// anonymous dialog callback can capture it, and the dialog's share action does
					// nothing here.
					DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱",new DialogUtils.DialogActions(){
						@Override
						public void finish() {
							awardMoney(taskid11, "0.01");
						}
						
						@Override
						public void share() {
							
						}
					});
					
				}
				break;
			case 12:
				// The gallery reads its task id from arg2 in this case, not from arg1.
				int taskid12= msg.arg2;
				showQsGallery(taskid12);
				break;
			case 14:
				openLabel((Topic)msg.obj);
				break;
			case 15:
				String uri15 = (String) msg.obj;
				openUri(uri15);
				
				break;
			}
			return false;
		}});
	
	//QS分享结果回调处理
	private Handler shareResultHandler = new Handler(new Handler.Callback(){

		// Outcome codes come from ShareCallback: 0 success, 1 failure, 2 cancel. Only success
		// reports the share, using the ids saved by shareQs, and every outcome closes the share
		// dialog.
		@Override
		public boolean handleMessage(Message msg) {
			final int MSG_WHAT_SHARE_SUCC = 0;
			final int MSG_WHAT_SHARE_FAIL = 1;
			final int MSG_WHAT_SHARE_CANCEL = 2;
			
			switch(msg.what){
			case MSG_WHAT_SHARE_SUCC:
				Toast.makeText(mContext, "分享成功",Toast.LENGTH_SHORT).show();
				reportQsShare();
				break;
			case MSG_WHAT_SHARE_FAIL:
				Toast.makeText(mContext, "分享失败",Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_SHARE_CANCEL:
				Toast.makeText(mContext, "分享取消",Toast.LENGTH_SHORT).show();
				break;
			}
			if(shareDialog!=null){
				shareDialog.dismiss();
			}
			return false;
		}});
		
	
	/**
	 * Handles actions from "sb" rows, in the same arg1/arg2 layout as loginActionHandler; follow,
	 * award, praise, comment input and manage all require a logged-in user, while viewing
	 * comments, photos, labels and uris do not.
	 */
	private Handler feedActionHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			int userIndex = app.getUserIndex();
			switch(msg.what){
			case 1: //显示打开对话框
				int index = msg.arg1;
				int key = msg.arg2;
				String style = (String) msg.obj;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					showPopup(index,key,style);
					
				}
				break;
			case 2:
				int uid2 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					followSbUser(uid2);
				}
				break;
			case 3:
				int taskid3 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					
				}else{
					openAward(taskid3);
				}
				break;
			case 4:
				int taskid4 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					praiseSb(taskid4);
				}
				
				break;
			
			case 5:
				int taskid5 = msg.arg1;
				int uid5 = msg.arg2;
				shareSb(taskid5,uid5);
				break;
			case 6:
				int taskid6 = msg.arg1;
				itemIndex = msg.arg2;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					openSbCommentWithInput(taskid6);
				}
				break;
			case 7:
				int taskid7 = msg.arg1;
				itemIndex = msg.arg2;
				openSbCommentView(taskid7);
				break;
			case 8:
				int flag8 = msg.arg1;
				int taskid8 = msg.arg2;
				// obj must be an ArrayList of MomentPhoto; the raw cast is unchecked, so a wrong
				// type only fails later when the list is read.
				ArrayList<MomentPhoto> datalist = (ArrayList)msg.obj;
				showPhotos(taskid8,flag8,datalist);
				break;
			case 9:
				int uid9 = msg.arg1;
				View tartget = (View) msg.obj;
				
				DeepLinkIntent j1=new DeepLinkIntent(mContext,"qzspace://"+uid9);
				if(j1.handled){
					j1.putExtra("flag", 0);
					startActivity(j1);
				}
				break;
			case 11:
				int taskid11 = msg.arg1;
				if(userIndex==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					openManage(taskid11);
				}
				break;
			case 12://打开管理窗口
				// This local shadows the itemIndex field, so opening the manage window does not
				// change which row a later reload rebinds.
				int itemIndex = msg.arg1;
				showManageWindow(itemIndex);
				break;
			case 14:
				openLabel((Topic)msg.obj);
				break;
			case 15:
				String uri = (String) msg.obj;
				int pic_id = msg.arg1;
				openUriAt(uri,pic_id);
				break;
			}
			return false;
		}});

	/**
	 * Handles choices in the capture and manage popups. For the upload actions obj is the task id
	 * as an Integer and arg2 the task owner's id; both are written into the URL passed as the
	 * "url" extra, and the screen is started from the parent fragment with request code 1 so that
	 * fragment receives the result.
	 */
	private Handler popupActionHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1://照片作品
				if(msg.obj!=null){
					DeepLinkIntent j1=new DeepLinkIntent(mContext,"uploadmomentscapture://"+String.valueOf((Integer)msg.obj));
					if(j1.handled){
						// Only TASK_ID and TUSER_ID are replaced here; the other tokens stay in
						// the string handed to the next screen.
						String url = "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+(Integer)msg.obj).replace("TUSER_ID", ""+msg.arg2);
						j1.putExtra("url", url);
						getParentFragment().startActivityForResult(j1, 1);
					}
				}
				// The popup is dismissed even when obj is null or the link is not handled, so a
				// tap always closes it.
				sharePopup.dismiss();
				break;
			case 2://专辑照片
				if(msg.obj!=null){
					DeepLinkIntent j1=new DeepLinkIntent(mContext,"uploadmomentalbum://"+String.valueOf((Integer)msg.obj));
					if(j1.handled){
						String url = "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+(Integer)msg.obj).replace("TUSER_ID", ""+msg.arg2);
						j1.putExtra("url", url);
						getParentFragment().startActivityForResult(j1, 1);
					}
				}
				sharePopup.dismiss();
				break;
			case 3:

				// The id list for loadUserList is the single value in arg1.
				if(app.getUserIndex()==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					int taskid=msg.arg1;
					loadUserList(taskid);
				}
				break;
			case 4:{
				int uid2 = msg.arg1;
				DeepLinkIntent j1=new DeepLinkIntent(mContext,"qzspace://"+uid2);
				if(j1.handled){
					j1.putExtra("flag", 0);
					startActivity(j1);
				}
				break;
			}
			case 5:
				if(msg.obj!=null){
					DeepLinkIntent j1=new DeepLinkIntent(mContext,"upoad1pic://"+String.valueOf((Integer)msg.obj));
					if(j1.handled){
						String url = "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+(Integer)msg.obj).replace("TUSER_ID", ""+msg.arg2);
						j1.putExtra("url", url);
						getParentFragment().startActivityForResult(j1, 1);
					}
				}
				sharePopup.dismiss();
				break;
			case 6:
				if(msg.obj!=null){
					DeepLinkIntent j1=new DeepLinkIntent(mContext,"uploadcartoon://"+String.valueOf((Integer)msg.obj));
					if(j1.handled){
						String url = "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+(Integer)msg.obj).replace("TUSER_ID", ""+msg.arg2);
						j1.putExtra("url", url);
						getParentFragment().startActivityForResult(j1, 1);
					}
				}
				sharePopup.dismiss();
				break;
			case 7:
				// Award and manage come from the manage window built by showManageWindow, so that
				// window is closed instead of the share popup.
				openAward(msg.arg1);
				manageWindow.dismiss();
				break;
			case 8:
				openManage(msg.arg1);
				manageWindow.dismiss();
				break;
			case 9:
				if(msg.obj!=null){
					// The link joins the task id and arg2 with "&/&" in the uri itself, in
					// addition to the URL extra.
					DeepLinkIntent j1=new DeepLinkIntent(mContext,"uploadlink://"+String.valueOf((Integer)msg.obj)+"&/&"+msg.arg2);
					if(j1.handled){
						String url = "http://photo-app.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+(Integer)msg.obj).replace("TUSER_ID", ""+msg.arg2);
						j1.putExtra("url", url);
						getParentFragment().startActivityForResult(j1, 1);
					}
				}
				sharePopup.dismiss();
				break;
			}
			return false;
		}
		
	});
	
	private Handler sbShareResultHandler = new Handler(new Handler.Callback(){

		// Same outcome codes as shareResultHandler, but success reports the share of an "sb" task
		// through reportSbShare.
		@Override
		public boolean handleMessage(Message msg) {
			final int MSG_WHAT_SHARE_SUCC = 0;
			final int MSG_WHAT_SHARE_FAIL = 1;
			final int MSG_WHAT_SHARE_CANCEL = 2;
			
			switch(msg.what){
			case MSG_WHAT_SHARE_SUCC:
				Toast.makeText(mContext, "分享成功",Toast.LENGTH_SHORT).show();
				reportSbShare();
				break;
			case MSG_WHAT_SHARE_FAIL:
				Toast.makeText(mContext, "分享失败",Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_SHARE_CANCEL:
				Toast.makeText(mContext, "分享取消",Toast.LENGTH_SHORT).show();
				break;
			}
			if(shareDialog!=null){
				shareDialog.dismiss();
			}
			return false;
		}});

	/**
	 * Handles the buttons of the dialog built in parsePopupData: 1 opens the popup's uri from the
	 * parent fragment with request code 18 after a login check, and 2 only closes the dialog. When
	 * a logged-out user taps 1, the dialog stays open behind the login page.
	 */
	private Handler dialogHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(app.getUserIndex()==0){
					Intent intent = new Intent(mContext,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					String uri = (String) msg.obj;
					DeepLinkIntent j1 = new DeepLinkIntent(mContext,uri);
					if(j1.handled){
						getParentFragment().startActivityForResult(j1, 18);	
					}
					if(popupDialog!=null){
						popupDialog.dismiss();
					}
				}
				
				break;
			case 2:
				 
				if(popupDialog!=null){
					popupDialog.dismiss();
				}
				break;
			}
			return false;
		}});
	
	/**
	 * Arguments are stored under "para" and "position" and read back in onCreate, so they survive
	 * the system re-creating the fragment.
	 */
	public static HomeGZFragment newInstance(String param,int position) {
		HomeGZFragment fragment = new HomeGZFragment();
		Bundle args = new Bundle();
		args.putString("para", param);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Builds everything that outlives the view: the share dialog, the popup helper wired to
	 * popupActionHandler, the user cache, the feed data and an adapter that starts with a null
	 * list and all three row handlers. mContext is the host activity for the rest of the
	 * fragment's life.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("test", "onCreate");

		app = PhotoApplication.getInstance();
		mContext = getActivity();

		if (getArguments() != null) {
			param = getArguments().getString("para");
			initialPosition = getArguments().getInt("position",0);
		}
			
		shareDialog = new SharePopup(mContext);
		popupHelper = new TaskPopupManager(mContext,app,popupActionHandler);
		userInfoDb = new UserInfosDb(mContext,app);
		feedData = new MixedListLoader();
		// The user index passed here can go stale after a login; loadData pushes the current one
		// with setUserId before each reload.
		feedAdapter = new MomentsListAdapter(mContext,null,actionHandler,loginActionHandler,feedActionHandler,app.getUserIndex());
	}
	
	/**
	 * Reloads the first page: offline it parses the cached file at once, online it requests offset
	 * 0 with 10 items and parses the body in the callback. The refresh spinner is turned on first
	 * and off once either path finishes.
	 */
	private void loadData() {
		errorView.setVisibility(View.GONE);
		feedAdapter.setUserId(app.getUserIndex());
		swipeRefresh.setRefreshing(true);
		if(!NetworkDetector.detect(getActivity())){
			String fileName = "homepageGZ.json";
			String jsonContent = FileUtils.readFile(mContext, fileName);
			feedData.clear();
			parseHomeData(jsonContent);
			// setRefreshing(false) is only called while the layout is on screen.
			if(swipeRefresh.isShown()){
				swipeRefresh.setRefreshing(false);
			}
		}else{
			String url = homeUrlTemplate.replace("BEGIN", "0").replace("STEP", "10");
			String myurl = app.buildSignedUrl(url);
			FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
			// Every request in this fragment carries the cookie JSON from the application object
			// as its Cookie header.
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(myurl, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					
					if(swipeRefresh.isShown()){
						swipeRefresh.setRefreshing(false);
					}
					Log.v("HomeGzFragment", (String)t);
					// The list is cleared before parsing because readData is also how onLoadMore
					// appends a page; without the clear a refresh would repeat the old items.
					feedData.clear();
					parseHomeData((String) t);
					// 创建文件
					String fileName = "homepageGZ.json";
					// The raw body is saved after parsing, so the offline branch can show the last
					// good first page.
					FileUtils.saveFile(mContext, (String)t, fileName);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if(swipeRefresh.isShown()){
						swipeRefresh.setRefreshing(false);
					}
					// Unlike the offline branch, this file name is built from param, so it reads
					// the cache above only when param is "GZ".
					String fileName = "homepage"+param+".json";
					String jsonContent = FileUtils.readFile(mContext, fileName);
					feedData.clear();
					parseHomeData(jsonContent);
					// The error view appears only when the cached file also yields no items.
					if(feedData.getList().size()==0){
						errorView.setVisibility(View.VISIBLE);
					}
					Toast.makeText(mContext, "网络不给力",Toast.LENGTH_SHORT).show();
				}
				
				
			});

		}
		
	}
	/**
	 * Parses a first-page body into header data and list items, then rebinds both. Null or empty
	 * input does nothing at all; an all-digit body skips parsing but still rebinds the header and
	 * list with the data kept from the previous parse.
	 */
	private void parseHomeData(String value){
		if(!StringUtils.isEmpty(value)){
			if(!StringUtils.isNumeric(value)){
				//清空cache
				banners.clear();
				buttons.clear();
				try {
					// Valid JSON that is not an object makes this cast throw ClassCastException,
					// caught below with JSONException; the header and list are still rebound with
					// whatever was parsed before the throw.
					JSONObject jsonResult = (JSONObject) new JSONTokener(value).nextValue();
					if(jsonResult.has("bannerwidth")) bannerWidth = jsonResult.getInt("bannerwidth");
					if(jsonResult.has("bannerheight")) bannerHeight = jsonResult.getInt("bannerheight");
					if(jsonResult.has("bannercount")) bannerCount = jsonResult.getInt("bannercount");
					if(jsonResult.has("buttoncount")) buttonCount = jsonResult.getInt("buttoncount");
					if(jsonResult.has("recommendcount")) recommendCount = jsonResult.getInt("recommendcount");
					if(jsonResult.has("bannerlist")){
						JSONArray bannerlists = jsonResult.getJSONArray("bannerlist");
						for(int i=0;i<bannerlists.length();i++){
							JSONObject banner = (JSONObject)bannerlists.get(i);
							parseBanner(banner);
						}
					}
					if(jsonResult.has("buttonlist")){
						JSONArray buttonlists = jsonResult.getJSONArray("buttonlist");
						for(int i=0;i<buttonlists.length();i++){
							JSONObject button = (JSONObject)buttonlists.get(i);
							parseButton(button);
						}
					}
					// oper is parsed only when present, so operView keeps its last state when a
					// later response lacks it.
					if(jsonResult.has("oper")){
						parseOperData(value);
					}
					// A "tjuser" key is checked but nothing is read here; the recommended-user
					// rows come from feedData.readData.
					if(jsonResult.has("tjuser")){
						
					}
					// Each helper reparses the whole raw string instead of sharing jsonResult;
					// readData turns the list section into feed items.
					feedData.readData(value);
					parsePopupData(value);
					parseMessageData(value);
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
				}
			}
			bindHeader();
			refreshList();
		}
	}
	
	/**
	 * Shows the operations header when oper.stat is 1 and hides it for any other value, including
	 * a missing stat, which stays 0. An empty message keeps the text already shown, and the click
	 * listener captures the uri of this response.
	 */
	private void parseOperData(String jsonString){
		try {
			JSONObject jsonResult = (JSONObject) new JSONTokener(jsonString).nextValue();
			JSONObject oper = jsonResult.getJSONObject("oper");
			int stat = 0;String message = "";String uri = "";String face="";
			if(oper.has("stat")) stat = oper.getInt("stat");
			if(oper.has("message")) message = oper.getString("message");
			if(oper.has("uri")) uri = oper.getString("uri");
			if(oper.has("face")) face = oper.getString("face");
			if(stat==1){
				operView.setVisibility(View.VISIBLE);
				if(!StringUtils.isEmpty(message)) operText.setText(message);
				final String operUri = uri;
				operView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						DeepLinkIntent j1 = new DeepLinkIntent(mContext,operUri);
						if(j1.handled){
							startActivity(j1);
							getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
						}
						
					}});
			}else{
				operView.setVisibility(View.GONE);
			}
		} catch (JSONException  e) {
			
		}
	}
	
	/**
	 * Shows the server-driven dialog when popup.stat is the string "1" and popupinfor is present.
	 * Each call that qualifies shows a new dialog and replaces popupDialog, and onLoadMore also
	 * calls this for every page.
	 */
	private void parsePopupData(String value){
		if(!StringUtils.isNumeric(value)){
			try {
				JSONObject jsonResult = (JSONObject) new JSONTokener(value).nextValue();
				if(jsonResult.has("popup")){
					JSONObject popup = jsonResult.getJSONObject("popup");
					String popStat = "";
					if(popup.has("stat")){
						popStat = popup.getString("stat");
					}
					Log.v("popDialog", "popStat:"+popStat);
					if(popStat.equals("1")){
						if(popup.has("popupinfor")){
							JSONObject object_content = popup.getJSONObject("popupinfor");
							PopupContent popupContent = new PopupContent();
							popupContent.data(object_content);
							popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, dialogHandler);
							Log.v("popDialog", "popDialog");
						}
						
					}
				}
			} catch (JSONException | ClassCastException e) {
				
			}
		}
	}
	/**
	 * Shows the tips header when message.stat is 1, loading the face image and text; any other
	 * stat hides it.
	 */
	private void parseMessageData(String value){
		if(!StringUtils.isNumeric(value)){

			try {
				JSONObject jsonResult = (JSONObject) new JSONTokener(value).nextValue();
				if(jsonResult.has("message")){
					JSONObject message = jsonResult.getJSONObject("message");
					String face = "";String messageText = "";String uri = "";
					if(message.has("face")) face = message.getString("face");
					if(message.has("message")) messageText = message.getString("message");
					if(message.has("uri")) uri = message.getString("uri");
					if(message.has("stat")) tipsStat = message.getInt("stat");
					if(tipsStat!=1){
						tipsLayout.setVisibility(View.GONE);
					}else{
						tipsLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(face,
								tipsHeaderImage);
						tipsText.setText(messageText);
						final String tipsUri = uri;
						// The listener is set on the whole tips header view; a tap hides the tips
						// before opening the uri, so the tip is not shown again until the next
						// parse turns it on.
						tipsHeaderView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								tipsLayout.setVisibility(View.GONE);
								DeepLinkIntent j1=new DeepLinkIntent(mContext,tipsUri);
								if(j1.handled){
									startDeepLink(j1);
								}
							}});
					}
					
				}
				
			} catch (JSONException e) {
				
			}
		}
	}
	
	private void startDeepLink(DeepLinkIntent j1){
		startActivity(j1);
	}
	
	
	/**
	 * Used after a full reload, so it jumps back to the first row; refreshAdapter is the variant
	 * that keeps the scroll position for in-place edits.
	 */
	private void refreshList(){
		feedAdapter.setList(feedData.getList());
		feedAdapter.notifyDataSetChanged();
		listView.setSelection(0);
	}
	
	/**
	 * Adds one HomeBanner per array element in response order; missing keys leave the banner's own
	 * defaults.
	 */
	private void parseBanner(JSONObject jsonObject)throws JSONException { 
		HomeBanner homeBanner = new HomeBanner();
		
		if(jsonObject.has("title")) homeBanner.setTitle(jsonObject.getString("title"));
		
		if (jsonObject.has("uri")) homeBanner.setUri(jsonObject.getString("uri"));	
		
		if (jsonObject.has("banner")) homeBanner.setBanner(jsonObject.getString("banner"));

		banners.add(homeBanner);
		
	} 
	
	/**
	 * Adds one HomeButton per array element in response order; order and imageindex are read as
	 * ints, so a non-numeric value throws JSONException and ends the whole parse in parseHomeData.
	 */
	private void parseButton(JSONObject jsonObject)throws JSONException { 
		HomeButton homeButton= new HomeButton();

		if(jsonObject.has("order")) homeButton.setOrder(jsonObject.getInt("order"));
		
		if (jsonObject.has("imageindex")) homeButton.setImageindex(jsonObject.getInt("imageindex"));	

		if (jsonObject.has("text")) homeButton.setText(jsonObject.getString("text"));
		
		if (jsonObject.has("imageurl")) homeButton.setImageurl(jsonObject.getString("imageurl"));	
		
		if (jsonObject.has("uri")) homeButton.setUri(jsonObject.getString("uri"));

		buttons.add(homeButton);
		
	} 

	/**
	 * Inflates the list layout and wires all views; the data load itself waits for loadIfReady.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("test", "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_home_xs, container, false);
		initViews(rootView,inflater);
		return rootView;
	}

	/**
	 * Finds the views, installs the scroll and refresh listeners and adds four header views before
	 * the adapter is set.
	 */
	private void initViews(View view,LayoutInflater inflater){
		errorView = view.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		returnTopButton = (ImageView)view.findViewById(R.id.return_top_btn);
		returnTopButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}});
		
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		
		// The spinner's start and end offsets are converted from 81 and 140 dp to pixels for the
		// current screen density.
		swipeRefresh.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81.0F), 
				DisplayUtil.dip2px(mContext, 140.0F));
		
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		listView = (LoadMoreListView) view.findViewById(R.id.list);
		listView.setLoadMoreListen(this);
		
		// With pauseOnScroll false and pauseOnFling true, images keep loading while the finger
		// drags the list but pause during a fling; the inner listener still receives every event.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,true,new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Scroll events are forwarded to listView itself so its own load-more handling
				// still sees them.
				listView.onScrollStateChanged(view, scrollState);
				
				// Position is saved only once scrolling stops; an empty list saves a top offset of
				// 0.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					savedFirstVisible = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					savedTop = (v == null) ? 0 : v.getTop();
				} 
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			      if (scrollTabHolder != null) {
				        scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,initialPosition );
				    }
			      // The return-to-top button shows once more than five positions, headers
			      // included, have scrolled past.
			      if(firstVisibleItem>5){
			    	  returnTopButton.setVisibility(View.VISIBLE);
			      }else{
			    	  returnTopButton.setVisibility(View.GONE);
			      }
				
			}}));
		
		// Headers are added in the order placeholder, banner holder, operations view, tips view;
		// adapter rows come after them, which is why the row refresh methods subtract
		// getHeaderViewsCount.
		View placeHolderView = inflater.inflate(R.layout.home_view_header_placeholder, null);
		listView.addHeaderView(placeHolderView);
		headerView = new HomeBannerHolder(mContext, app );
		listView.addHeaderView(headerView.getRootView());
		//为居家添加运营位
		operView = LayoutInflater.from(mContext).inflate(R.layout.gz_oper_view, null);
		operView.setVisibility(View.GONE);
		operText = (TextView)operView.findViewById(R.id.oper_text);
		listView.addHeaderView(operView);
		
		//求闪保存Tips相关
		tipsHeaderView = LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
		tipsLayout = (RelativeLayout) tipsHeaderView.findViewById(R.id.tips_layout);
		tipsLayout.setVisibility(View.GONE);
		tipsHeaderImage = (CircleImageView) tipsHeaderView.findViewById(R.id.tips_header); 
		tipsText = (TextView) tipsHeaderView.findViewById(R.id.tips_text);

		listView.addHeaderView(tipsHeaderView);

		// Headers are added before setAdapter, which older ListView versions require.
		listView.setAdapter(feedAdapter);
		viewCreated = true;

	}
	
	
	// 轮播：定时切换到下一页
	private class CarouselTask implements Runnable {
		
	   /**
	    * Runs on the scheduler thread and never touches views itself: under a lock on the view
	    * pager it posts the current page index to carouselHandler and then advances it, so with
	    * currentPosition 2 the pager is moved to 2 and the field becomes 3.
	    */
	   @Override
	   public void run() {
	      synchronized (headerView.viewPager) {
	         Message message = carouselHandler.obtainMessage();
	         message.what = 1;
	         message.arg1 = headerView.currentPosition;
	         headerView.currentPosition++;
	         carouselHandler.sendMessage(message);
	      }
	   }
	}
	private HomeBannerHolder headerView = null;
	private HomeButtonPager sectionHolder = null;
	/**
	 * Resizes the banner area to the server's width and height when there are banners, or to
	 * height 0 so the area collapses when there are none.
	 */
	private void bindHeader(){
        if(banners.size()>0){
        	headerView.resizeBanner(bannerWidth,bannerHeight);
        	headerView.setBanners(banners); 
		}else{
			headerView.resizeBanner(bannerWidth,0);
		}
        // Swipe-to-refresh is turned off while a finger moves on the pager and back on at up or
        // cancel, so horizontal banner drags do not start a refresh; returning false lets the
        // pager still handle the touch.
        headerView.getViewPager().setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					swipeRefresh.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					swipeRefresh.setEnabled(true);
					break;
				}
				return false;
			}});
	}
	
	/**
	 * A new executor is created on each start because onStop shuts the previous one down; the
	 * first page change comes after 4 seconds and then one every 3 seconds.
	 */
	@Override
	public void onStart() {
		super.onStart();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new CarouselTask(), 4, 3,TimeUnit.SECONDS);
	}

	/**
	 * Applies the page index posted by CarouselTask on the thread that owns this Handler, which is
	 * where the view pager may be changed.
	 */
	private Handler carouselHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				headerView.viewPager.setCurrentItem(msg.arg1);
				break;
			}
			return false;
		}
		
	});
	/**
	 * 关注对方的用户
	 */

	private void followUser(final int uid){
		// Follows the user in uid and, on a stat of "ok", marks every "qs" item by that user as
		// followed before refreshing the list; the server's msg is shown in a dialog whether or
		// not the follow succeeded.
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("USER_ID", ""+uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				boolean successful = false;String msg = "";
				if(!StringUtils.isNumeric((String)t)){
					try {
						JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
						if(objectResult.has("stat")) successful = objectResult.getString("stat").equals("ok");
						if(objectResult.has("msg")) msg = objectResult.getString("msg");
						if(successful){
							// The loop does not stop at the first match because the same author
							// can appear in several items.
							List<HomeFeedItem> datalist = feedData.getList();
							for(HomeFeedItem item:datalist){
								if(item.getType().equals("qs")){
									Moment2 moment = item.getMomentsItem();
									if(moment.getUid()==uid){
										moment.setFollow("yes");
									}
									
								}
							}
							refreshAdapter();
							
						}
						DialogUtils.showMessageDialog(mContext, msg);
						
					} catch (JSONException | ClassCastException e) {
						
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}});
		
		
	}
	
	/**
	 * The three qiushangshow openers differ only in the comment extra: 1 opens with the input, 0
	 * shows the comments and 2 the likes; they start from the outermost fragment with request code
	 * 4.
	 */
	private void openCommentWithInput(int taskid){
		DeepLinkIntent intent=new DeepLinkIntent(mContext,"qiushangshow://"+taskid);
		if(intent.handled){
			intent.putExtra("comment", 1);
			getRootFragment().startActivityForResult(intent, 4);
		}
	}
	
	private void openCommentView(int taskid){
		DeepLinkIntent intent=new DeepLinkIntent(mContext,"qiushangshow://"+taskid);
		if(intent.handled){
			intent.putExtra("comment", 0);
			getRootFragment().startActivityForResult(intent, 4);
		}
	}
	
	private void openCommentLike(int taskid){
		DeepLinkIntent intent=new DeepLinkIntent(mContext,"qiushangshow://"+taskid);
		if(intent.handled){
			intent.putExtra("comment", 2);
			getRootFragment().startActivityForResult(intent, 4);
		}
	}
	
	/**
	 * Finds the "qs" item with the given id and opens the share dialog for it. The ids are saved
	 * first so that reportQsShare, run later from shareResultHandler, knows what was shared.
	 */
	private void shareQs(int taskid,int uid){
		shareDialog.setSiteUrl("http://www.share-site.example/qzxsweb/pmintask.php?tid=");
		shareTaskId = taskid;
		shareUserId = uid;
		List<HomeFeedItem> datalist = feedData.getList();
		
		aoTest:for(HomeFeedItem item:datalist){
			if(!item.getType().equals("qs")) {
				continue;
			}
			Moment2 task = item.getMomentsItem();
			if(task.getId() != taskid) {
				continue;
			}
			
			String thumb = task.getThumb();
			String title = task.getTitle();
			String des = task.getDes();
			// A GIF thumbnail is replaced by the task's face image for the share card.
			if(thumb.endsWith(".gif")){
				thumb = task.getFace();
			}
			// Picks the text pair: both empty gives default text, one present is copied into the
			// other, and both present are swapped. For title T and des D the swap gives title D
			// and des T, so the array below receives T first and D second.
			if(StringUtils.isEmpty(title)&&StringUtils.isEmpty(des)){
				des="光影集";
				title = "我在光影集上传了一张照片。";
			}else if(!StringUtils.isEmpty(title)&&StringUtils.isEmpty(des)){
				des=title;
			}else if(StringUtils.isEmpty(title)&&!StringUtils.isEmpty(des)){
				title=des;
			}else{
				String temp = title;
				title=des;
				des=temp;
			}
			
			ShareUtils.shareTaskByCustomer(shareDialog, listView, new ShareCallback(shareResultHandler),
					new String[]{des,title,
					thumb.contains("http://")?thumb.replace("http://", ""):OssConfig.ossBucketHost+"/"+thumb,
					item.getId()+""});
			break aoTest;
		}
	}
	
	/**
	 * Sends an award of awardCount on the task after checking it is at least 0.01. awardCount must
	 * be a decimal string, since parseFloat is not guarded; the only caller here passes "0.01".
	 */
	private void awardMoney(final int taskid,String awardCount){
		if(StringUtils.isEmpty(awardCount)){
			DialogUtils.showMessageDialog(mContext, "请输入赏金");
		}else{
			float f = Float.parseFloat(awardCount);
			Log.v("awardMoney", ""+f);
			if(f<0.01f){
				DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
			}else{
				BigDecimal bigDecimal = new BigDecimal(awardCount);
				// ROUND_FLOOR cuts extra digits instead of rounding, so "0.019" becomes "0.01" and
				// "1.5" becomes "1.50".
				awardCount = bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR).toString();
				String url = app.buildSignedUrl("https://www.photo-app.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
				url = url.replace("TASK_ID", ""+taskid).replace("AWARD",awardCount);
				Log.v("awardMoney", url);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookieJson());
				fh.get(url, new AjaxCallBack<Object>(){

					@Override
					public void onSuccess(Object t) {
						boolean successful = false;String msg = "";
						if(!StringUtils.isNumeric((String)t)){
							try {
								JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
								if(objectResult.has("stat")) successful = objectResult.getString("stat").equals("ok");
								if(objectResult.has("msg")) msg = objectResult.getString("msg");
								// On success the task is reloaded so its award count and the row
								// showing it are updated through loadQsDetail.
								if(successful){
									//刷新当前item
									loadQsDetail(taskid);
								}
								Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
								
							} catch (JSONException | ClassCastException e) {
								
							}
						}
						
					}
		
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	
	/**
	 * Reports a completed share for the saved task and user ids; the response and any failure are
	 * ignored.
	 */
	private void reportQsShare(){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("TASK_ID", ""+shareTaskId).replace("TUSER_ID", ""+shareUserId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}});
	}
	/**
	 * Sends the praise request only; the feed item is not changed here, and a failure just shows a
	 * toast.
	 */
	private void praiseQs(final int taskid){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("TASK_ID", ""+taskid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}});
	}
	
	
	/**
	 * Opens the single-image viewer for a "qs" task: a ".gif" path goes to the GIF viewer and
	 * anything else to the still viewer, both with the image URL built from the bucket host.
	 */
	private void showQsPhoto(int taskid){
		String face="";String mt="";
		List<HomeFeedItem> datalist = feedData.getList();
		
		for(HomeFeedItem item:datalist){
			if(item.getType().equals("qs")&&item.getId()==taskid) {
				Moment2 task = item.getMomentsItem();
				face = task.getPic();
				mt = task.getId()+"";
			}
		}
		// When no item matches, face stays empty and the still viewer opens with just the bucket
		// host path.
		if(face.endsWith(".gif")){
			Intent intent = new Intent(mContext,GifShowActivity.class);
			intent.putExtra("logo", "http://"+OssConfig.ossBucketHost+"/"+face);
			intent.putExtra("pid", mt);
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext,QsShowActivity.class);
			intent.putExtra("logo", "http://"+OssConfig.ossBucketHost+"/"+face);
			intent.putExtra("pid", mt);
			startActivity(intent);
		}
		
		getActivity().overridePendingTransition(R.anim.fadein,R.anim.nothing);
	}
	
	/**
	 * Opens the album of a "qs" task with its title and description; if no item matches, the
	 * defaults and an empty list are sent.
	 */
	private void showQsGallery(int taskid){
		List<Photo> datalist = new ArrayList<Photo>();
		Intent intent = new Intent(mContext,QsGrallaryShowActivity.class);
		intent.putExtra("position", position);
		String des="光影集";String title="光影集";
		List<HomeFeedItem> itemlist = feedData.getList();
		for(HomeFeedItem item : itemlist){
			if(item.getType().equals("qs")&&item.getId()==taskid) {
				Moment2 task = item.getMomentsItem();
				des= task.getDes();
				title = task.getTitle();
				datalist = task.getAlbumList();
			}
		}
		
		intent.putExtra("des", des);
		intent.putExtra("title", title);
		intent.putExtra("taskid", ""+taskid);
		Bundle bundle = new Bundle();
		// The album list is cast to ArrayList for the bundle, so getAlbumList must return an
		// ArrayList.
		bundle.putParcelableArrayList("mlist", (ArrayList)datalist);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein,R.anim.nothing);
	}

	/**
	 * Fetches one "qs" task and copies its award, share, comment, praise and follow values into
	 * the feed item with the same id; a taskid of 0 sends no request.
	 */
	public void loadQsDetail(int taskid){
		if(taskid==0) return;
		String url = "https://www.photo-app.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+taskid) ;
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				if(!StringUtils.isNumeric((String)t)){
					try {
						JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
						Moment2 task = new Moment2();
						task.data(objectResult);
						List<HomeFeedItem> datalist = feedData.getList();
						aoTest:for(HomeFeedItem item:datalist){
							if(!item.getType().equals("qs")) {
								continue;
							}
							if(taskid != item.getId()) {
								continue;
							}
							Moment2 oldTask = item.getMomentsItem();
							oldTask.setAwardCount(task.getAwardCount());
							oldTask.setShare(task.getShare());
							oldTask.setDiscussCount(task.getDiscussCount());
							oldTask.setPraise(task.getPraise());
							oldTask.setFollow(task.getFollow());
							break aoTest;
						}
						// The visible row is rebound with the freshly parsed task, and the stored
						// item was updated above so later scrolling shows the same values.
						refreshQsItem(task);
					} catch (JSONException | ClassCastException e) {
						
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}});
	}
	/**
	 * Rebinds only the row at itemIndex, and only when it is on screen. Children are counted from
	 * the first visible position, headers included: with 4 headers, first visible position 6 and
	 * itemIndex 5, the child index is 5-(6-4)=3. A negative index means the row has scrolled above
	 * the screen; an index past the last child returns null and is skipped.
	 */
	private void refreshQsItem(Moment2 task){
		int visibleFirst = listView.getFirstVisiblePosition();
		Log.v("refreshItem", "itemIndex:"+itemIndex+"---visiblePosition:"+visibleFirst);
		if(itemIndex-(visibleFirst-listView.getHeaderViewsCount())>=0){
			View view = listView.getChildAt(itemIndex-(visibleFirst-listView.getHeaderViewsCount()));
			if(view!=null){
				MomentsListAdapter.ViewHolder holder = (MomentsListAdapter.ViewHolder) view.getTag();
				feedAdapter.rebindMoment(holder, task, itemIndex);
			}
		}
	}
	
	
	/**
	 * Same follow request as followUser, but marks "sb" items by the user's id instead.
	 */
	private void followSbUser(int uid){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("USER_ID", ""+uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				boolean successful = false;String msg = "";
				if(!StringUtils.isNumeric((String)t)){
					try {
						JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
						if(objectResult.has("stat")) successful = objectResult.getString("stat").equals("ok");
						if(objectResult.has("msg")) msg = objectResult.getString("msg");
						if(successful){
							List<HomeFeedItem> datalist = feedData.getList();
							for(HomeFeedItem item:datalist){
								if(item.getType().equals("sb")){
									Moment task = item.getTaskItem();
									if(task.getUserId()==uid){
										task.setFollow("yes");
									}
									
								}
							}
							refreshAdapter();
						}
						DialogUtils.showMessageDialog(mContext, msg);
						
					} catch (JSONException | ClassCastException e) {
						
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}});
		
		
	}
	
	/**
	 * Builds a capture popup for the task and source type, picking the menu variant from the style
	 * code sent by the row.
	 */
	private void showPopup(int index,int key,String style){
		popupHelper.setTaskid(index);
		popupHelper.setSourceType(key);

		if(style.equals("100")){
			sharePopup =popupHelper.getCapturePopup();
		}else if(style.equals("110")){
			sharePopup =popupHelper.getCapturePopupMenu3();
		}else if(style.equals("111")){
			sharePopup =popupHelper.getCapturePopupMenu2();
		}else if(style.equals("10")){
			sharePopup =popupHelper.getCapturePopupMenu4();
		}else if(style.equals("1101")){
			sharePopup =popupHelper.getCapturePopupMenu5();
		}else if(style.equals("1111")){
			sharePopup =popupHelper.getCapturePopupMenu6();
		}
		 
		// Any other style leaves sharePopup as it was, so the previously built popup, if any, is
		// shown.
		if(sharePopup!=null){
			sharePopup.showAtLocation(listView, 0, 0, 0);
			sharePopup.update();
		}
	}
	
	/**
	 * Looks up users by id, caches each one and opens a private chat with them.
	 */
	private void loadUserList(int taskid){
		String userIds = ""+taskid;
		// replaceAll treats USER_IDS as a regular expression; it holds no special characters, so
		// it behaves like replace here.
		String url = "https://www.photo-app.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("USER_IDS", userIds);
				
		String myurl = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(myurl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
					JSONArray array = objectResult.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject user = (JSONObject)array.get(i);
						String userid="";String name="";String portrait="";
						if(user.has("uid")) userid = user.getString("uid");
						
						try {
							// Nicknames arrive URL-encoded in UTF-8; a malformed encoding is
							// logged and leaves the name empty.
							if(user.has("usNickName")) name = URLDecoder.decode(user.getString("usNickName"), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}			
						if(user.has("usFace")) portrait = user.getString("usFace");
						userInfoDb.saveUserInfo(userid,name,portrait);
						
						UserInfos from = new UserInfos();from.setUserid(userid);from.setUsername(name);from.setPortrait(portrait);
						// One chat is started for each user in the list.
						new DeepLinkIntent().startPrivateChat(app,mContext,from);
					}	
				} catch (JSONException | ClassCastException e) {
					
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "获取用户信息失败！",Toast.LENGTH_SHORT).show();
			}});
		
	}
	
	/**
	 * Opens the label screen for the topic with from set to 0.
	 */
	private void openLabel(Topic t){

		Intent intent = new Intent(mContext,LabelActivity.class);
		
		intent.putExtra("type",t);	
		intent.putExtra("from", 0);	
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
	}
	
	/**
	 * The slide-in transition is applied even when the uri was not handled and nothing started.
	 */
	private void openUri(String uri){
		DeepLinkIntent j1 = new DeepLinkIntent(mContext,uri);
		if(j1.handled){
			startActivity(j1);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
	}
	
	/**
	 * The picture position is put on the intent before the handled check, so it travels with any
	 * screen the uri maps to.
	 */
	private void openUriAt(String uri,int position){
		DeepLinkIntent j1 = new DeepLinkIntent(mContext,uri);
		j1.putExtra("position", position);
		if(j1.handled){
			startActivity(j1);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
	}
	
	/**
	 * Opens the photo viewer at index pos with the list sent by the row; the description comes
	 * from the matching "sb" item, falling back to the default text.
	 */
	private void showPhotos(int taskid,int pos,ArrayList<MomentPhoto> datalist){
		Intent intent = new Intent(mContext,MomentsPhotoShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("taskid", taskid);
		bundle.putParcelableArrayList("mlist", datalist);
		intent.putExtras(bundle);
		intent.putExtra("position", pos);
		String des ="光影集";
		
		List<HomeFeedItem> itemlist = feedData.getList();
		for(HomeFeedItem item : itemlist){
			// The whole list is scanned, so the last matching item's description wins.
			des = (item.getType().equals("sb")&&item.getId()==taskid)?item.getTaskItem().getDes():des;
		}
		
		intent.putExtra("des", des);
		intent.putExtra("taskid", taskid);
		startActivity(intent);
	}
	/**
	 * The two mintakshow openers differ only in the comment extra (1 input, 0 view) and start from
	 * the parent fragment with request code 2.
	 */
	private void openSbCommentWithInput(int taskid){
		DeepLinkIntent intent=new DeepLinkIntent(mContext,"mintakshow://"+taskid);
		if(intent.handled){
			intent.putExtra("comment", 1);
			getParentFragment().startActivityForResult(intent, 2);
		}
	}
	
	private void openSbCommentView(int taskid){
		DeepLinkIntent intent=new DeepLinkIntent(mContext,"mintakshow://"+taskid);
		if(intent.handled){
			intent.putExtra("comment", 0);
			getParentFragment().startActivityForResult(intent, 2);
		}
	}
	/**
	 * Finds the "sb" item with the given id and opens the share dialog, using its description for
	 * both texts and its face image, converted the same way as in shareQs.
	 */
	private void shareSb(int taskid,int uid){
		shareDialog.setSiteUrl("");
		shareTaskId = taskid;
		shareUserId = uid;
		
		List<HomeFeedItem> itemlist = feedData.getList();
		for(HomeFeedItem item : itemlist){
			if(item.getType().equals("sb")&&item.getId()==taskid){
				Moment task = item.getTaskItem(); 
				ShareUtils.shareTaskByCustomer(shareDialog, listView, new ShareCallback(sbShareResultHandler),
						new String[]{task.getDes(),task.getDes(),
						task.getFace().contains("http://")?task.getFace().replace("http://", ""):OssConfig.ossBucketHost+"/"+task.getFace(),task.getTaskId()+""});
				break;
			}

		}
	}
	/**
	 * Reports a completed "sb" share for the saved ids; the response is ignored.
	 */
	private void reportSbShare(){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("TASK_ID", ""+shareTaskId).replace("TUSER_ID", ""+shareUserId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}});
		
	}
	/**
	 * Award and manage screens both use request code 12 through the parent fragment, so the result
	 * handler there has to tell them apart by its data.
	 */
	private void openAward(int taskid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext,"awardpage://"+taskid);
		if(intent.handled){
			getParentFragment().startActivityForResult(intent, 12);
		}
	}
	
	private void openManage(int taskid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext,"managepage://"+taskid);
		if(intent.handled){
			getParentFragment().startActivityForResult(intent, 12);
		}
	}
	
	/**
	 * Sends the praise request for an "sb" task without changing the local item; only a failure is
	 * shown.
	 */
	private void praiseSb(int taskid){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("TASK_ID", ""+taskid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}});
	}
	
	/**
	 * The manage window is built once and reused; the helper's task id is updated before every
	 * show.
	 */
	private void showManageWindow(int index){
		popupHelper.setTaskid(index);
		if(manageWindow==null){
			manageWindow =popupHelper.getManagePopup();
			Log.v("typeindex", "new manageWindow");
		}
		if(manageWindow!=null){
			manageWindow.showAtLocation(listView, 0, 0, 0);
			manageWindow.update();
		}
	}
	
	/**
	 * Fetches one "sb" task and copies its photo list, share, comment and praise values into the
	 * feed item with the same id, then rebinds the visible row; a taskid of 0 sends no request.
	 */
	public void loadSbDetail(int taskid){
		if(taskid==0) return;
		String url = "https://www.photo-app.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ""+taskid) ;
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				if(!StringUtils.isNumeric((String)t)){
					try {
						JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
						Moment task = new Moment();
						task.data(objectResult);
						List<HomeFeedItem> datalist = feedData.getList();
						aoTest:for(HomeFeedItem item:datalist){
							if(!item.getType().equals("sb")) {
								continue;
							}
							if(taskid != item.getId()) {
								continue;
							}
							Moment oldTask = item.getTaskItem();
							oldTask.setPhotoList(task.getPhotoList());
							oldTask.setShare(task.getShare());
							oldTask.setDiscussTotal(task.getDiscussTotal());
							oldTask.setPraise(task.getPraise());
							break aoTest;
						}
						refreshSbItem(task);
					} catch (JSONException | ClassCastException e) {
						
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}});
	}
	
	/**
	 * Uses the same index arithmetic as refreshQsItem but rebinds the row as an "sb" item.
	 */
	private void refreshSbItem(Moment task){
		
		int visibleFirst = listView.getFirstVisiblePosition();
		if(itemIndex-(visibleFirst-listView.getHeaderViewsCount())>=0){
			View view = listView.getChildAt(itemIndex-(visibleFirst-listView.getHeaderViewsCount()));
			if(view!=null){
				MomentsListAdapter.ViewHolder holder = (MomentsListAdapter.ViewHolder) view.getTag();
				feedAdapter.rebindShangba(holder, task, itemIndex);
			}
		}
	}
	
	/**
	 * Merges photos returned by an upload into the photo list of the "sb" task. All-digit results
	 * and results without a non-empty list change nothing.
	 */
	public void mergeUploadedPhotos(int taskid,String uploadResult){
		if(StringUtils.isNumeric(uploadResult)){
			return;
		}
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(uploadResult).nextValue();
			String stat = "";String msg ="";
			List<MomentPhoto> datalist = null;
			
			if(jsonObject.has("stat")) stat = jsonObject.getString("stat");
			if (jsonObject.has("msg")) msg = jsonObject.getString("msg");
				
			JSONArray jsonArray = null;
			if (jsonObject.has("list")) jsonArray = jsonObject.getJSONArray("list");
			if(jsonArray!=null&&jsonArray.length()>0){
				List<HomeFeedItem> itemlist = feedData.getList();
				aoTest:for(HomeFeedItem item : itemlist){
					if(item.getType().equals("sb")&&taskid!=0&&taskid==item.getId()){
						Moment task = item.getTaskItem();
						datalist = task.getPhotoList();
						break aoTest;
					}
				}
				//拼接
				if(datalist!=null){
					//首先删除虚像
					Iterator<MomentPhoto> it = datalist.iterator();
					// Placeholders, marked by photo id -1, are removed first so the new photos
					// land before the add-photo slot.
					while(it.hasNext()){
						MomentPhoto mp = it.next();
						if(mp.getPhotoid()==-1){
							it.remove();
						}
					}
					//然后填充真实照片
					for(int i = 0;i<jsonArray.length();i++){
						MomentPhoto photo = new MomentPhoto();
						photo.data((JSONObject)jsonArray.get(i));
						// A photo equal to one already in the list by contains is skipped, so
						// repeating the same upload result adds nothing.
						if(!datalist.contains(photo)){
							datalist.add(photo);
						}
					}
					//重新加入虚像
					if(datalist.size()<9){
						MomentPhoto vphoto = new MomentPhoto();
						// One placeholder is put back only while fewer than nine photos remain: 5
						// photos plus 2 uploads give 7 and a placeholder, while 9 photos get none.
						vphoto.setPhotoid(-1);
						vphoto.setTaskid(taskid);
						if(!datalist.contains(vphoto)){
							datalist.add(vphoto);
						}
					}
					
					refreshAdapter();
				}
				
			}
		} catch (JSONException|ClassCastException e) {
			
		}
	}
	/**
	 * Two modes: a non-empty list replaces the photo list of the "sb" task with taskid; otherwise
	 * photoIds, separated by semicolons, names photos to remove from that task.
	 */
	public void updatePhotos(List<MomentPhoto> list,int taskid,String photoIds){
		if(list!=null&&list.size()>0){
			if(taskid>0){
				List<HomeFeedItem> datalist = feedData.getList();
				aoTest:for(HomeFeedItem item:datalist){
					if(item.getType().equals("sb")&&taskid==item.getId()){
						item.getTaskItem().setPhotoList(list);
						break aoTest;
					}
				}
				refreshAdapter();
			}
		}else{
			if(!StringUtils.isEmpty(photoIds)){
				// For example "12;15" removes the photos with ids 12 and 15; each part is parsed
				// with Integer.parseInt, so a non-numeric part throws NumberFormatException.
				String[] ids = photoIds.split(";");
				if(taskid!=0||ids.length>0){
					
					List<MomentPhoto> datalist = list;
					List<HomeFeedItem>itemlist = feedData.getList();
					aoTest:for(HomeFeedItem item:itemlist){
						if(item.getType().equals("sb")&&taskid==item.getId()){
							datalist = item.getTaskItem().getPhotoList();
							break aoTest;
						}
					}
					// When no item matches, datalist keeps the passed list, which is null or empty
					// here, so nothing is removed.
					if(datalist!=null){
						Iterator<MomentPhoto> it = datalist.iterator();
						while(it.hasNext()){
							MomentPhoto photo = it.next();
							aoTest:for(int i = 0;i<ids.length;i++){
								if(photo.getPhotoid()==Integer.parseInt(ids[i])){
									it.remove();
									break aoTest;
								}
							}
						}
						
						refreshAdapter();
					}
					
				}
			}
		}
	}
	
	/**
	 * Same follow request, but marks "xs" recommendation items whose publisher id equals uid.
	 */
	private void followRecommend(final int uid){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("USER_ID", ""+uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				boolean successful = false;String msg = "";
				if(!StringUtils.isNumeric((String)t)){
					try {
						JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
						if(objectResult.has("stat")) successful = objectResult.getString("stat").equals("ok");
						if(objectResult.has("msg")) msg = objectResult.getString("msg");

						if(successful){
							List<HomeFeedItem> datalist = feedData.getList();
							for(HomeFeedItem item:datalist){
								if(item.getType().equals("xs")){
									HomeRecommend recommend = item.getHomeRecommend();
									// The publisher id is stored as a string; an empty one counts
									// as 0, and a non-numeric one throws NumberFormatException,
									// which is not among the caught exceptions.
									int pubuid = StringUtils.isEmpty(recommend.getPubUid())?0:Integer.parseInt(recommend.getPubUid());
									if(pubuid==uid){
										recommend.setFocus("yes");
									}
								}
							}
							refreshAdapter();
							
						}
						DialogUtils.showMessageDialog(mContext, msg);
						
					} catch (JSONException | ClassCastException e) {
						
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}});
		
		
	}
	
	/**
	 * Same follow request, but marks the matching user inside every "tj" item's user list.
	 */
	private void followTjUser(final int uid){
		String url = app.buildSignedUrl("https://www.photo-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("USER_ID", ""+uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				boolean successful = false;String msg = "";
				if(!StringUtils.isNumeric((String)t)){
					try {
						JSONObject objectResult = (JSONObject) new JSONTokener((String)t).nextValue();
						if(objectResult.has("stat")) successful = objectResult.getString("stat").equals("ok");
						if(objectResult.has("msg")) msg = objectResult.getString("msg");
						if(successful){
							List<HomeFeedItem> datalist = feedData.getList();
							for(HomeFeedItem item:datalist){
								if(item.getType().equals("tj")){
									TJUserInfo userinfos = item.getUserInfo();
									List<UserInfo> users = userinfos.getUsers();
									for(UserInfo user : users){
										if(user.getUid()==uid){
											user.setFocus("yes");
										}
									}
									
									
								}
							}
							refreshAdapter();
						}
						DialogUtils.showMessageDialog(mContext, msg);
						
					} catch (JSONException | ClassCastException e) {
						
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText( mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}});
		
		
	}
	
	/**
	 * Touches are never consumed here, so the touched view keeps its normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Stops the carousel timer started in onStart; a page change already posted to carouselHandler
	 * may still run once.
	 */
	@Override
	public void onStop() {
		super.onStop();
		scheduler.shutdown();
	}
	
	/**
	 * Requests the next page from the offset that feedData reports and appends it.
	 */
	@Override
	public void onLoadMore() {
		
		String url = homeUrlTemplate.replace("BEGIN", ""+feedData.getBegin()).replace("STEP", "10");
		String myurl = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(myurl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				int count = feedData.readData((String)t);
				// A page shorter than the step of 10 means the end: 7 items show the no-more text
				// and hide the footer, while exactly 10 leaves loading enabled.
				if(count<10){
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				}else{
					listView.onLoadComplete("");
				}
				refreshAdapter();
				// Each loaded page may also carry a popup dialog.
				parsePopupData((String)t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
		
				// Failure only resets the footer, so the next scroll to the end tries again.
				listView.onLoadComplete("");
				super.onFailure(t, errorNo, strMsg);
			}});
		
		
	}
	
	/**
	 * Pull-to-refresh and reloadData both run the full first-page reload.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}
	
	public void reloadData(){
		loadData();
	}
	
	/**
	 * Rebinds the current list without moving the scroll position; the null check covers calls
	 * made before onCreate.
	 */
	private void refreshAdapter(){
		if(feedAdapter!=null){
			feedAdapter.setList(feedData.getList());
			feedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Climbs from the parent fragment to the outermost one; this fragment must be nested inside
	 * another fragment, or getParentFragment returns null and the loop throws.
	 */
	private Fragment getRootFragment() {
		Fragment rootFragment = getParentFragment();
		while (rootFragment.getParentFragment() != null) {
			rootFragment = rootFragment.getParentFragment();
		}
		return rootFragment;
	}
	
	/**
	 * Records visibility and runs the matching hook; becoming visible may start the first load.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visibleToUser = true;
			onVisibleHook();
		} else {
			visibleToUser = false;
			onHiddenHook();
		}
	}
	
	protected void onVisibleHook() {
		loadIfReady();
	}
	
	/**
	 * The first load needs both a created view and visibility, in any order: whichever of
	 * onActivityCreated and setUserVisibleHint comes last triggers it.
	 */
	private void loadIfReady() {
		if (viewCreated && visibleToUser && !dataLoaded) {
			loadData();
			dataLoaded = true;
		}
	}

	/**
	 * Covers the case where the fragment is already visible before its view exists.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadIfReady();
	}
	
	protected void onHiddenHook() {
	}

	
	/**
	 * Clearing the flag makes the next view load again once it is visible.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dataLoaded = false;
	}
	
	/**
	 * Closes any share dialog still open when the user returns from the share target.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(shareDialog!=null){
			shareDialog.dismiss();
		}
	}
	
	@Override
	public void adjustScroll(int i) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		
	}
}
