/*
 * Shows a pull-to-refresh feed of tasks (Moment2 items) in a LoadMoreListView, below header views
 * for a horizontal button strip and a dismissible tips row. loadFirstPage fetches offset 0 with
 * page size 10, and feeds that one response to parseHomeData, showPopupDialog and showTopMessage;
 * onLoadMore appends later pages from taskList.getBegin(). Adapter rows, dialogs and popups report
 * user actions as Messages to handlers here. Those handlers check login, where needed, and then
 * call the network helpers or open other screens. loadIfReady loads once when the view exists and
 * the page is visible; onStart and onStop create and stop a banner ticker.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.obmevia.photo.XuanShangActivity;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPage;
import com.obmevia.photo.moments.MomentsAdapter3;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.moments.TopicList;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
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
 * The fragment is its own refresh and load-more listener: a pull gesture calls onRefresh, which
 * reloads page one, and reaching the list end calls onLoadMore, which appends the next page.
 */
public class HomeQSFragment2 extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private LoadMoreListView listView;
	private SwipeRefreshLayout refreshLayout;
	private View footerView;
	private SharePopup sharePopup;
	private PopupWindow shareMenu;
	private AlertDialog popupDialog;
	
	/**
	 * Holds the loaded tasks and the paging offset that onLoadMore reads through getBegin; the
	 * adapter is built on its list and later re-pointed at it by refreshList and refreshAdapter.
	 */
	private MomentPage taskList;
	private MomentsAdapter3 taskAdapter;
	
	private PhotoApplication application;
	private Context mContext;
	
	/**
	 * Status of the top message from the last response; only the value 1 shows the tips row. It is
	 * a field, so a message block without a stat key reuses the previous response's value.
	 */
	private int tipsStat;
	private int bannerCount;
	private int bannerWidth;
	private int bannerHeight;
	private int buttonCount;
	private int recommendCount;
	
	/**
	 * Cleared and refilled by parseHomeData on each non-numeric first-page response; buttons are
	 * then handed to the horizontal header.
	 */
	private List<HomeBanner> banners=new ArrayList<HomeBanner>();
	private List<HomeButton> buttons=new ArrayList<HomeButton>();
	private List<HomeRecommend> recommends=new ArrayList<HomeRecommend>();
	
	private HorizontalHeader hotHeader;
	private RelativeLayout tipsLayout;
	private CircleImageView tipsHeader;
	private TextView tipsText;
	private View headerTipsView;
	
	/**
	 * Set by shareTask so that reportTaskShare, which runs later from shareHandler on a successful
	 * share, knows which task and owner to report.
	 */
	private int shareTaskId;
	private int shareUserId;
	
	/**
	 * Adapter index of the row last acted on, taken from arg2 of mainHandler messages 6, 7, 10 and
	 * 11; refreshItemView uses it to locate the row view after a task is re-fetched.
	 */
	private int itemIndex;
	/**
	 * Captured whenever scrolling stops: the first visible list position (headers included) and
	 * the pixel offset of that row's top edge.
	 */
	private int savedFirstPosition;
	private int savedTop;
	
	private TopicList qsTypeList;
	private TaskPopupManager awardDialog;
	
	private View errorView;
	private ImageView returnTopButton;
	
	// 业务参数
		private String para;
		private String extraParam;
		private int position;
		/**
		 * Tab position read from the arguments; it is forwarded to the scroll tab holder, and the
		 * value 10 suppresses the placeholder header.
		 */
		private int positionArg;
		/**
		 * Created anew in each onStart and shut down in onStop, because a shut-down executor
		 * cannot accept new tasks.
		 */
		private ScheduledExecutorService scheduler;
		/**
		 * Lazy-load flags: visibleToUser mirrors the visibility hint, dataReady is set once
		 * initViews has built the views, and loaded blocks a second load through loadIfReady until
		 * onDestroyView clears it.
		 */
		protected boolean visibleToUser;
		private boolean dataReady;
		
		private boolean loaded;

		/**
		 * Stores exactly the keys onCreate reads back, because the framework recreates fragments
		 * through the empty constructor and restores only this Bundle. No param2 key is written
		 * here, so extraParam stays null for instances made this way.
		 */
		public static HomeQSFragment2 newInstance(String param, int position) {
			HomeQSFragment2 fragment = new HomeQSFragment2();
			Bundle args = new Bundle();
			args.putString("para", param);
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		public HomeQSFragment2() {
			// Required empty public constructor
		}

	/**
	 * Builds the model and adapter before onCreateView runs, because initViews attaches
	 * taskAdapter to the list. The adapter gets mainHandler for row actions and the current user
	 * index; mContext is the hosting activity, which later code casts to XuanShangActivity and
	 * Activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=PhotoApplication.getInstance();
		mContext=getActivity();
		if (getArguments() != null) {
			para = getArguments().getString("para");
			extraParam = getArguments().getString("param2");
			positionArg = getArguments().getInt("position");
		}
		
		taskList=new MomentPage();
		qsTypeList=new TopicList();
		
		sharePopup=new SharePopup(mContext);
		sharePopup.setSiteUrl("http://www.site.example/qzxsweb/pmintask.php?tid=");
		
		// The award manager reports the user's choice to awardHandler, which turns it into an
		// awardTask call.
		awardDialog=new TaskPopupManager(mContext, application,awardHandler);
		taskAdapter=new MomentsAdapter3(mContext,taskList.getList(),mainHandler,application.getUserIndex());
	}
	
	/**
	 * Requests the first page and, on success, replaces the list with it. Calls onto the shared
	 * FinalHttp from FinalHttpUtils each add the cookie header before the request.
	 */
	private void loadFirstPage(){
		errorView.setVisibility(View.GONE);
		taskAdapter.setSelfUid(application.getUserIndex());
		refreshLayout.setRefreshing(true);
		
		String strURL="https://www.api.example/qz/qiushang.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";//瀑布流接口
		// BEGIN and STEP are filled in before buildSignedUrl runs, so the URL it receives already
		// carries offset 0 and page size 10.
		strURL=strURL.replace("BEGIN", "0");
		strURL=strURL.replace("STEP", "10");
		strURL=application.buildSignedUrl(strURL);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", application.getCookieJson());
		finalHttp.get(strURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				// Stops the spinner that was started above; the same check runs in onFailure, so
				// every finished request ends the refresh state.
				if(refreshLayout.isShown()){
					refreshLayout.setRefreshing(false);
				}
				// Cleared only after a reply arrives, so a failed refresh keeps the old items on
				// screen; a numeric reply leaves the list empty, because parseHomeData then adds
				// nothing.
				taskList.clear();
				//解析首页数据
				parseHomeData((String)o);
				//判断弹窗是否存在，并弹窗
				showPopupDialog((String)o);
				//判断顶部信息是否存在，并显示
				showTopMessage((String)o);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(refreshLayout.isShown()){
					refreshLayout.setRefreshing(false);
				}
				// The full-screen error view appears only when nothing is loaded; a failed refresh
				// over existing items only shows a toast.
				if(taskList.getList().size()==0){
					errorView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Returns at once on empty text. A purely numeric body is not parsed: banners, buttons and
	 * taskList stay untouched, but the header still receives the current buttons and an empty
	 * title, and the list is refreshed. For JSON, a JSONException from any item stops parsing
	 * there. Items parsed before that point stay in the lists, and taskList.readData is skipped.
	 */
	private void parseHomeData(String strJSON){
		if(!StringUtils.isEmpty(strJSON)){
			String title="";
			if(!StringUtils.isNumeric(strJSON)){
				banners.clear();
				buttons.clear();
				recommends.clear();
				
				try {
					// The cast throws ClassCastException when the top-level value is not an
					// object, for example an array; that case is swallowed silently and nothing
					// further is parsed.
					JSONObject jsonObject=(JSONObject)(new JSONTokener(strJSON).nextValue());
					if(jsonObject.has("bannerwidth")){
						bannerWidth=jsonObject.getInt("bannerwidth");
					}
					if(jsonObject.has("bannerheight")){
						bannerHeight=jsonObject.getInt("bannerheight");
					}
					if(jsonObject.has("bannercount")){
						bannerCount=jsonObject.getInt("bannercount");
					}
					if(jsonObject.has("buttoncount")){
						buttonCount=jsonObject.getInt("buttoncount");
					}
					if(jsonObject.has("recommendcount")){
						recommendCount=jsonObject.getInt("recommendcount");
					}
					if(jsonObject.has("buttondes")){
						title=jsonObject.getString("buttondes");
					}
					if(jsonObject.has("bannerlist")){
						JSONArray bannerArray=jsonObject.getJSONArray("bannerlist");
						for (int i = 0; i < bannerArray.length(); i++) {
							JSONObject bannerObject=(JSONObject)bannerArray.get(i);
							parseBanner(bannerObject);
						}
					}
					if(jsonObject.has("buttonlist")){
						JSONArray buttonArray=jsonObject.getJSONArray("buttonlist");
						for (int i = 0; i < buttonArray.length(); i++) {
							JSONObject buttonObject=(JSONObject)buttonArray.get(i);
							parseButton(buttonObject);
						}
					}
					//解析Moments数据
					taskList.readData(strJSON);
				} catch (ClassCastException e) {
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hotHeader.setButtons(buttons);
			hotHeader.setTitle(title);
			// While a finger moves over the horizontal strip, this disables the swipe refresh so
			// that sideways drags do not start a pull-to-refresh; up or cancel turns it back on.
			// Returning false leaves the event for the container's own handling, and each parse
			// replaces the previous listener.
			hotHeader.getContainer().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                    refreshLayout.setEnabled(true);
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    refreshLayout.setEnabled(false);
	                    break;
	                default:
	                    break;
	            }
					return false;
				}
			});
			refreshList();//刷新列表
		}
		
	}
	
	/**
	 * Re-points the adapter at taskList's current list and reveals the footer, which initViews hid
	 * until a first page is parsed.
	 */
	private void refreshList(){
		taskAdapter.setList(taskList.getList());
		taskAdapter.notifyDataSetChanged();
		footerView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Missing keys leave the HomeBanner default in place; each JSON object adds exactly one
	 * banner, even one with no known keys.
	 */
	private void parseBanner(JSONObject bannerObject)throws JSONException{
		HomeBanner banner=new HomeBanner();
		if(bannerObject.has("title")){
			banner.setTitle(bannerObject.getString("title"));
		}
		if(bannerObject.has("uri")){
			banner.setUri(bannerObject.getString("uri"));
		}
		if(bannerObject.has("banner")){
			banner.setBanner(bannerObject.getString("banner"));
		}
		banners.add(banner);
	}
	/**
	 * Same pattern as parseBanner: each present key is copied, absent keys keep the HomeButton
	 * default, and one button is appended per object.
	 */
	private void parseButton(JSONObject buttonObject)throws JSONException{
		HomeButton button=new HomeButton();
		if(buttonObject.has("order")){
			button.setOrder(buttonObject.getInt("order"));
		}
		if(buttonObject.has("imageindex")){
			button.setImageindex(buttonObject.getInt("imageindex"));
		}
		if(buttonObject.has("text")){
			button.setText(buttonObject.getString("text"));
		}
		if(buttonObject.has("imageurl")){
			button.setImageurl(buttonObject.getString("imageurl"));
		}
		if(buttonObject.has("uri")){
			button.setUri(buttonObject.getString("uri"));
		}
		buttons.add(button);
	}
	

	/**
	 * The footer is inflated with no parent and is only configured in initViews: hidden at first,
	 * and opening the hall page when clicked.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_home_xs, container, false);
		footerView=inflater.inflate(R.layout.view_footer_qs, null, false);
		initViews(view,inflater);
		return view;
	}
	
	/**
	 * The calls that add header views come before setAdapter; older platform versions reject
	 * headers added after an adapter is set. Their order fixes the rows above the feed:
	 * placeholder (unless positionArg is 10), hot strip, tips row. This header count is what
	 * refreshItemView subtracts.
	 */
	private void initViews(View view, LayoutInflater inflater) {
		errorView=view.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		
		returnTopButton=(ImageView)view.findViewById(R.id.return_top_btn);
		returnTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listView.setSelection(0);
			}
		});
		
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		// Moves the refresh spinner so it starts 81dp and ends 140dp from the top, instead of
		// sitting at the very top edge.
		refreshLayout.setProgressViewOffset(false,DisplayUtil.dip2px(mContext, 81),DisplayUtil.dip2px(mContext, 140));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light,android.R.color.holo_orange_light,android.R.color.holo_green_light);
		
		listView = (LoadMoreListView)view.findViewById(R.id.list);
		listView.setLoadMoreListen(this);
		// With pauseOnScroll false and pauseOnFling true, image loading pauses only during flings;
		// the wrapped listener below still receives every event.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded because setting this listener means the list's own scroll callbacks
				// are no longer called by the framework.
				listView.onScrollStateChanged(view, scrollState);
				
				// Once scrolling stops, it records the first visible row and its pixel
				// offset.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					savedFirstPosition=view.getFirstVisiblePosition();
					View itemView=view.getChildAt(0);
					savedTop=(itemView==null)?0:itemView.getTop();
				}
				
				// State 0 is SCROLL_STATE_IDLE; the hosting activity must be a XuanShangActivity,
				// or this cast throws when scrolling stops.
				switch (scrollState) {
				case 0:
					((XuanShangActivity)mContext).refresh();
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (scrollTabHolder != null) {
					scrollTabHolder.onScrollTab(view, firstVisibleItem, visibleItemCount, totalItemCount, positionArg);
				}
				// Positions include header views. With three headers, position 6 is the fourth
				// feed row, so the return-to-top button appears from there on.
				if(firstVisibleItem>5){
					returnTopButton.setVisibility(View.VISIBLE);
				}else{
					returnTopButton.setVisibility(View.GONE);
				}
			}
		}));
		
		if(positionArg!=10){
			// 添加占位header
			View headerView=inflater.inflate(R.layout.home_view_header_placeholder, null);
			listView.addHeaderView(headerView);
		}
		
		// The hot strip posts what=1 to hotHandler, which opens the hot page.
		hotHeader=new HorizontalHeader(mContext,hotHandler);
		hotHeader.showHotLayout();
		hotHeader.setHotDes("求赏24小时热榜");
		listView.addHeaderView(hotHeader.getView());
		
		headerTipsView=LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
		tipsLayout=(RelativeLayout)headerTipsView.findViewById(R.id.tips_layout);
		// Hidden until showTopMessage reads a stat of 1 from a response.
		tipsLayout.setVisibility(View.GONE);
		tipsHeader=(CircleImageView)headerTipsView.findViewById(R.id.tips_header);
		tipsText=(TextView)headerTipsView.findViewById(R.id.tips_text);
		listView.addHeaderView(headerTipsView);
		
		listView.setAdapter(taskAdapter);
		
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openHall();
			}
		});
		
		// The views now exist, so loadIfReady may proceed from here on; onRefresh then requests
		// page one straight away, whether or not the page is visible.
		dataReady=true;
		onRefresh();//加载数据
	}
	
	private void openHotPage(){
		Intent intent=new Intent(mContext, HotActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	/**
	 * Passes the topic list and a title; the activity starts only when DeepLinkIntent resolved the
	 * URI, and the slide animation is applied only in that case.
	 */
	private void openHall(){
		String uri="qiushangroom://"+0;
		DeepLinkIntent intent=new DeepLinkIntent(mContext, uri);
		intent.putExtra("title","求赏大厅");
		intent.putParcelableArrayListExtra("qstype", (ArrayList<? extends Parcelable>) qsTypeList.getTopics());
		if (intent.handled) {
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
		}
	}
	
	/* 活动汇聚区域 banner自动滚动 */
	@Override
	public void onStart() {
		// The first tick runs after 4 seconds, then every 3 seconds. BannerTicker runs on the
		// executor thread and only posts a message, so the pager itself changes on pagerHandler's
		// thread.
		super.onStart();
		
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new BannerTicker(), 4, 3, TimeUnit.SECONDS);
	}
	
	
	/**
	 * On stat "ok", every loaded task owned by uid is marked as followed, since several tasks can
	 * share one owner, and the list is redrawn. The server msg is shown in either case. A numeric
	 * or non-object reply shows nothing.
	 */
	private void followUser(final int uid){
		String strURL="https://www.api.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		strURL=application.buildSignedUrl(strURL);
		strURL=strURL.replace("USER_ID", ""+uid);
		
		FinalHttp finalHttp=FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", application.getCookieJson());
		finalHttp.get(strURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				String stat="";
				String msg="";
				boolean isNumeric=StringUtils.isNumeric((String)o);
				try {
					if(!isNumeric){
						JSONObject jsonObject=(JSONObject)(new JSONTokener((String)o).nextValue());
						if(jsonObject.has("stat")){
							stat=jsonObject.getString("stat");
						}
						if(jsonObject.has("msg")){
							msg=jsonObject.getString("msg");
						}
						if(stat.equals("ok")){
							for (Moment2 task : taskList.getList()) {
								if(task.getUid()==uid){
									task.setFollow("yes");
								}
							}
							refreshAdapter();
						}
						DialogUtils.showMessageDialog(mContext, msg);
					}
				} catch (JSONException e) {
				} catch (ClassCastException e) {
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The three openers differ only in the comment extra (1 here, 0 for view, 2 for rate); they
	 * start from the root fragment with request code 9, so the result goes to the outermost
	 * fragment.
	 */
	private void openCommentTask(int taskId){
		String uri="qiushangshow://"+taskId;
		DeepLinkIntent intent=new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			intent.putExtra("comment", 1);
			findRootFragment().startActivityForResult(intent, 9);
		}
	}
	private void openTaskView(int taskId){
		String uri="qiushangshow://"+taskId;
		DeepLinkIntent intent=new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			intent.putExtra("comment", 0);
			findRootFragment().startActivityForResult(intent, 9);
		}
	}
	
	private void openTaskRate(int taskId){
		String uri="qiushangshow://"+taskId;
		DeepLinkIntent intent=new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			intent.putExtra("comment", 2);
			findRootFragment().startActivityForResult(intent, 9);
		}
	}
	
	/**
	 * Builds a four-element share payload for the task with this id; when no task matches, only
	 * the share ids are stored. Net result of the branches: share[0] holds the title, or the
	 * description if there is no title, and share[1] holds the description, or else the title.
	 * Example: title "A", des "B" gives share[0]="A", share[1]="B"; when both are empty, fixed
	 * default texts are used.
	 */
	private void shareTask(int taskId,int userId){
		shareTaskId=taskId;
		shareUserId=userId;
		for (Moment2 task : taskList.getList()) {
			if(task.getId()==taskId){
				String strImage=task.getThumb();
				String title=task.getTitle();
				String des=task.getDes();
				// A GIF thumbnail is replaced by the task's face image for the share card.
				if(strImage.endsWith(".gif")){
					strImage=task.getFace();
				}
				if(StringUtils.isEmpty(title)&&StringUtils.isEmpty(des)){
					des="示例平台";
					title="我在示例平台上传了一张照片。";
				}else if(!StringUtils.isEmpty(title)&&StringUtils.isEmpty(des)){
					des=title;
				}else if(StringUtils.isEmpty(title)&&!StringUtils.isEmpty(des)){
					title=des;
				}else{
					String temp=des;
					des=title;
					title=temp;
				}
				// Full URLs lose their scheme; bare keys become the bucket host plus the key, so
				// "a/b.jpg" becomes ossBucketHost+"/a/b.jpg", also without a scheme.
				if(strImage.contains("http://")){
					strImage=strImage.replace("http://", "");
				}else{
					strImage=OssConfig.ossBucketHost+"/"+strImage;
				}
				
				String[] share=new String[4];
				share[0]=des;
				share[1]=title;
				share[2]=strImage;
				share[3]=task.getId()+"";
				ShareUtils.shareTaskByCustomer(sharePopup, listView,new ShareCallback(shareHandler) , share);
				break;
			}
		}
	}
	
	/**
	 * Rejects an empty amount and anything below 0.01 with a dialog, then floors the amount to two
	 * decimals. BigDecimal is built from the original text, so "3.456" is sent as "3.45" and
	 * "0.019" as "0.01". On stat "ok" the task is re-fetched through refreshTaskItem; the server
	 * msg is toasted for any JSON object reply.
	 */
	private void awardTask(final int taskId,String strAward){
		if(StringUtils.isEmpty(strAward)){
			DialogUtils.showMessageDialog(mContext, "请输入赏金");
		}else{
			float awardMoney=Float.parseFloat(strAward);
			Log.v("awardMoney", awardMoney+"");
			if(awardMoney<0.01F){
				DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
			}else{
				BigDecimal b = new BigDecimal(strAward);
			    String strAwardF = b.setScale(2, BigDecimal.ROUND_FLOOR).toString();
			    
			    String strURL="https://www.api.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				strURL=application.buildSignedUrl(strURL);
				strURL=strURL.replace("TASK_ID", taskId+"");
				strURL=strURL.replace("AWARD", strAwardF);
				Log.v("awardMoney", strURL);
				
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
				finalHttp.addHeader("Cookie", application.getCookieJson());
				finalHttp.get(strURL, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object o) {
						String stat="";
						String msg="";
						boolean isNumeric=StringUtils.isNumeric((String)o);
						try {
							if(!isNumeric){
								JSONObject jsonObject=(JSONObject)(new JSONTokener((String)o).nextValue());
								if(jsonObject.has("stat")){
									stat=jsonObject.getString("stat");
								}
								if(jsonObject.has("msg")){
									msg=jsonObject.getString("msg");
								}
								if(stat.equals("ok")){
									refreshTaskItem(taskId);
								}
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						} catch (ClassCastException e) {
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/**
	 * Reports a completed share using the ids stored by shareTask; both outcomes are ignored.
	 */
	private void reportTaskShare(){
		String strURL="https://www.api.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		strURL=application.buildSignedUrl(strURL);
		strURL=strURL.replace("TASK_ID", shareTaskId+"");
		strURL=strURL.replace("TUSER_ID", ""+shareUserId);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", application.getCookieJson());
		finalHttp.get(strURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	
	/**
	 * Sends the praise request only; the local task and row are not updated, and only a network
	 * failure produces a toast.
	 */
	private void praiseTask(int taskId){
		String strURL="https://www.api.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		strURL=application.buildSignedUrl(strURL);
		strURL=strURL.replace("TASK_ID", taskId+"");
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", application.getCookieJson());
		finalHttp.get(strURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The slide transition is applied whether or not DeepLinkIntent resolved the URL and an
	 * activity started.
	 */
	private void openUrlPage(String strUrl){
		String uri=strUrl;
		DeepLinkIntent intent=new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	
	private void openPicture(int taskId){
		String pic="";
		String pid="";
		for (Moment2 task : taskList.getList()) {
			if(task.getId()==taskId){
				pic=task.getPic();
				pid=task.getId()+"";
			}
		}
		if(pic.endsWith(".gif")){
			Intent intent=new Intent(mContext, GifShowActivity.class);
			intent.putExtra("logo", "http://"+OssConfig.ossBucketHost+"/"+pic);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}else{
			Intent intent=new Intent(mContext, QsShowActivity.class);
			intent.putExtra("logo", "http://"+OssConfig.ossBucketHost+"/"+pic);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	
	/**
	 * Starts with fixed default texts and an empty album, replacing them when a task matches. The
	 * album list is cast to ArrayList for the Parcelable extra, so getAlbumList must return an
	 * ArrayList.
	 */
	private void openGallery(int taskId){
		List<Photo> photoList=new ArrayList<Photo>();
		Intent intent=new Intent(mContext, QsGrallaryShowActivity.class);
		intent.putExtra("position", position);
				
		String des = "示例平台";
		String title = "示例平台";
		for (Moment2 task : taskList.getList()) {
			if(task.getId()==taskId){
				des=task.getDes();
				title=task.getTitle();
				photoList=task.getAlbumList();
			}
		}
		intent.putExtra("des", des);
		intent.putExtra("title", title);
		intent.putExtra("taskid", taskId);
		Bundle mbundle=new Bundle();
		mbundle.putParcelableArrayList("mlist", (ArrayList<? extends Parcelable>) photoList);
		intent.putExtras(mbundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	
	private void openWebView(String url){
		String uri="";
		uri="qzweb://ISHTTP&/&"+url;
		if(url.contains("http://")){
			uri=uri.replace("ISHTTP", "1").replace("http://", "");
		}else if(url.contains("https://")){
			uri=uri.replace("ISHTTP", "11").replace("https://", "");
		}
		Log.v("showWebView", uri);
		DeepLinkIntent intent=new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	
	/**
	 * Opens the label screen for the chosen topic, with from=0.
	 */
	private void openLabel(Topic type){
		Intent intent = new Intent(mContext, LabelActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("from", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
	}
	
	
	/**
	 * Shows a dialog only when popup.stat equals "1" and a popupinfor object is present. The
	 * dialog is kept in popupDialog so that popupHandler can dismiss it; any parse failure shows
	 * nothing.
	 */
	private void showPopupDialog(String jsonString){
		String stat="";
		boolean isNumeric=StringUtils.isNumeric(jsonString);
		if(!isNumeric){
			try {
				JSONObject jsonObject=(JSONObject)(new JSONTokener(jsonString).nextValue());
				if(jsonObject.has("popup")){
					JSONObject childObject=jsonObject.getJSONObject("popup");
					if(childObject.has("stat")){
						stat=childObject.getString("stat");
					}
					Log.v("popDialog", "popStat:"+stat);
					if(stat.equals("1")&&childObject.has("popupinfor")){
						JSONObject infoObject=childObject.getJSONObject("popupinfor");
						PopupContent content=new PopupContent();
						content.data(infoObject);
						
						popupDialog=DialogUtils.showMomentsPopup(mContext, content, popupHandler);
						Log.v("popDialog", "popDialog");
					}
				}
			} catch (ClassCastException e) {
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Updates the tips row only when the response has a message object; without one, the row keeps
	 * its current state. A click hides the row and then opens its uri if DeepLinkIntent resolves
	 * it.
	 */
	private void showTopMessage(String jsonString){
		boolean isNumeric=StringUtils.isNumeric(jsonString);
		try {
			if(!isNumeric){
				JSONObject jsonObject=(JSONObject)(new JSONTokener(jsonString).nextValue());
				if(jsonObject.has("message")){
					JSONObject childObject=jsonObject.getJSONObject("message");
					String face="";
					String text="";
					String uri="";
					if(childObject.has("face")){
						face=childObject.getString("face");
					}
					if(childObject.has("message")){
						text=childObject.getString("message");
					}
					if(childObject.has("uri")){
						uri=childObject.getString("uri");
					}
					if(childObject.has("stat")){
						tipsStat=childObject.getInt("stat");
					}
					if(tipsStat!=1){
						tipsLayout.setVisibility(View.GONE);
					}else{
						tipsLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(face, tipsHeader);
						tipsText.setText(text);
						final String linkUri=uri;
						headerTipsView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								tipsLayout.setVisibility(View.GONE);
								DeepLinkIntent intent=new DeepLinkIntent(mContext, linkUri);
								if (intent.handled) {
									startUriIntent(intent);
								}
							}
						});
					}
				}
			}
		} catch (ClassCastException e) {
		} catch (JSONException e) {
		}
	}
	
	private void startUriIntent(DeepLinkIntent intent){
		startActivity(intent);
	}
	
	/**
	 * Re-fetches one task and copies five counters and follow state into the matching loaded task,
	 * then redraws its row. A taskId of 0 sends no request; TASK_ID is filled in before signing.
	 */
	public void refreshTaskItem(final int taskId){
		if(taskId!=0){
			String strURL="https://www.api.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			strURL=strURL.replace("TASK_ID", taskId+"");
			strURL=application.buildSignedUrl(strURL);
			
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
			finalHttp.addHeader("Cookie", application.getCookieJson());
			finalHttp.get(strURL, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object o) {
					boolean isNumeric=StringUtils.isNumeric((String)o);
					try {
						if(!isNumeric){
							JSONObject jsonObject=(JSONObject)(new JSONTokener((String)o).nextValue());
							Moment2 moment=new Moment2();
							moment.data(jsonObject);
							
							List<Moment2> listTask=taskList.getList();
							for (Moment2 task : listTask) {
								if(taskId==task.getId()){
									task.setAwardCount(moment.getAwardCount());
									task.setShare(moment.getShare());
									task.setDiscussCount(moment.getDiscussCount());
									task.setPraise(moment.getPraise());
									task.setFollow(moment.getFollow());
									break;
								}
							}
							// Called even when no loaded task matched, so the row at itemIndex is
							// redrawn from the fetched data either way.
							refreshItemView(moment);
						}
					} catch (JSONException e) {
					} catch (ClassCastException e) {
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});
		}
	}
	
	/**
	 * Maps the adapter index to a child view: child = itemIndex - (firstVisible - headerCount).
	 * With 3 headers and first visible position 5, itemIndex 4 gives child 2. A negative result
	 * means the row is scrolled off above; a result past the visible children yields null from
	 * getChildAt, and both cases skip the redraw.
	 */
	private void refreshItemView(Moment2 moment){
		int visiblePosition=listView.getFirstVisiblePosition();
		Log.v("refreshItem", "itemIndex:"+itemIndex+"---visiblePosition:"+visiblePosition+"---HeaderViewsCount:"+listView.getHeaderViewsCount());
		
		if(itemIndex-(visiblePosition-listView.getHeaderViewsCount())>=0){
			View itemView=listView.getChildAt(itemIndex-(visiblePosition-listView.getHeaderViewsCount()));
			if(itemView!=null){
				MomentsAdapter3.ViewHolder holder=(MomentsAdapter3.ViewHolder)itemView.getTag();
				taskAdapter.refreshItem(holder, moment, itemIndex);
			}
		}
	}
	
	/**
	 * Same as refreshList but without touching the footer, for in-place updates after follow or
	 * load-more.
	 */
	private void refreshAdapter(){
		if(taskAdapter!=null){
			taskAdapter.setList(taskList.getList());
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	/* 活动汇聚 */
		private HomeBannerHolder pagerHolder=null;
		/**
		 * Each tick sends the pager's current position and then advances it, under a lock on the
		 * view pager, so the banner moves one page per tick.
		 */
		private QuickButtonPanel bannerHolder=null;
		private class BannerTicker implements Runnable {
			public void run() {
				synchronized (pagerHolder.viewPager) {
					Message message = pagerHandler.obtainMessage();
					message.what = 1;
					message.arg1 = pagerHolder.currentPosition;
					pagerHolder.currentPosition++;
					pagerHandler.sendMessage(message);
				}
			}
		}

		/**
		 * Created without a Looper, so it runs on the thread that built the fragment, normally the
		 * main thread, which is where the pager must be changed.
		 */
		private Handler pagerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(final Message msg) {
				switch (msg.what) {
				case 1:
					pagerHolder.viewPager.setCurrentItem(msg.arg1);
					break;
				}
				return false;
			}
		});
		
		/**
		 * Dispatches row actions by what: 2 follow (arg1 uid), 4 praise, 5 share (arg1 task, arg2
		 * owner), 6 comment, 7 view, 10 rate, 11 award, 8 picture (task id in arg2), 9 user space
		 * (arg1 uid), 12 gallery (arg2), 13 web URL, 14 label topic, 15 deep link (all three in
		 * obj). Codes 2, 4, 6 and 11 send a logged-out user, user index 0, to the login page
		 * instead.
		 */
		private Handler mainHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int uid=application.getUserIndex();
				Intent intent;
				final int what=msg.what;
				switch (what) {
				case 2:
					int uid2=msg.arg1;
					if(uid==0){
						intent=new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else{
						followUser(uid2);
					}
					break;
				case 4:
					int taskId2=msg.arg1;
					if(uid==0){
						intent=new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else{
						praiseTask(taskId2);
					}
					break;
				case 5:
					int taskId3=msg.arg1;
					int shareUid=msg.arg2;
					shareTask(taskId3,shareUid);
					break;
				case 6:
					int taskId4=msg.arg1;
					itemIndex=msg.arg2;
					if(uid==0){
						intent=new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else{
						openCommentTask(taskId4);
					}
					break;
				case 7:
					int taskId5=msg.arg1;
					itemIndex=msg.arg2;
					openTaskView(taskId5);
					break;
				case 8:
					int taskId6=msg.arg1;
					int labid=msg.arg2;
					openPicture(labid);
					break;
				case 9:
					int uid3=msg.arg1;
					View headerView=(View)msg.obj;
					String uri="qzspace://"+uid3;
					DeepLinkIntent intent3=new DeepLinkIntent(mContext, uri);
					if (intent3.handled) {
						intent3.putExtra("flag", 0);
						startActivity(intent3);
					}
					break;
				case 10:
					int taskId7=msg.arg1;
					itemIndex=msg.arg2;
					openTaskRate(taskId7);
					break;
				case 11:
					final int taskId8=msg.arg1;
					itemIndex=msg.arg2;
					if(uid==0){
						intent=new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else{
						// Confirming the dialog sends a fixed 0.01 award through awardTask; the
						// dialog's share action does nothing.
						DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions(){
							@Override
							public void finish() {
								awardTask(taskId8, "0.01");
							}
							@Override
							public void share() {
							}
						});
					}
					break;
				case 12:
					openGallery(msg.arg2);
					break;
				case 13:
					String strUrl=(String)msg.obj;
					openWebView(strUrl);
					break;
				case 14:
					Topic type=(Topic)msg.obj;
					openLabel(type);
					break;
				case 15:
					String strUrl1=(String)msg.obj;
					openUrlPage(strUrl1);
					break;
				}
				return false;
			}
		});
		
		private Handler hotHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					openHotPage();
					break;
				}
				return false;
			}
		});
		
		/**
		 * What 0 means a completed share and triggers reportTaskShare; 1 and 2 only toast. The
		 * popup is dismissed after every message, including unknown codes.
		 */
		private Handler shareHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0://share success
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					reportTaskShare();
					break;
				case 1://share failed
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					break;
				case 2://share cancel 
					Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
					break;
				}
				if(sharePopup!=null){
					sharePopup.dismiss();
				}
				return false;
			}
		});
		
		/**
		 * What 1 awards the fixed minimum and what 2 awards the amount text in obj, both for the
		 * task in arg1; shareMenu is dismissed afterwards if set.
		 */
		private Handler awardHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final int what=msg.what;
				final int taskId=msg.arg1;
				switch (what) {
				case 1:
					final String award="0.01";
					awardTask(taskId,award);
					break;
				case 2:
					final String awardMoney=(String)msg.obj;
					awardTask(taskId,awardMoney);
					break;
				}
				if(shareMenu!=null){
					shareMenu.dismiss();
				}
				return false;
			}
		});
		
		
		/**
		 * What 1 opens obj's URI through the parent fragment with request code 18 and closes the
		 * dialog; a logged-out user gets the login page, and the dialog stays open. What 2 only
		 * closes the dialog.
		 */
		private Handler popupHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final int what=msg.what;
				switch (what) {
				case 1:
					final String strUri=(String)msg.obj;
					int uid=application.getUserIndex();
					if(uid==0){
						final Intent intent=new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else{
						DeepLinkIntent intent=new DeepLinkIntent(mContext,strUri);
						if (intent.handled) {
							getParentFragment().startActivityForResult(intent, 18);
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
			}
		});
		
	/* ********************************* for ScrollTabHolder *****************************/

	@Override
	public void onPageSelected(int position) {
	}
	
	@Override
	public void onScrollTab(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int tabPosition) {
	}

	/**
	 * Public entry that reloads page one with no check of visibility or the loaded flag.
	 */
	public void reload() {
		loadFirstPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes a share popup that was left open while another screen, such as a share target,
		// was in front.
		if(sharePopup!=null){
			sharePopup.dismiss();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the banner ticker; onStart builds a new executor, since this one can no longer run
		// tasks.
		scheduler.shutdown();
	}
	 
	/**
	 * Requests the next 10 items from taskList's current offset and appends them. Fewer than 10
	 * new items, e.g. 7, makes the list show its end-of-data text; a full page or a failure clears
	 * it. The adapter is redrawn after every successful reply.
	 */
	@Override
	public void onLoadMore() {
		String strURL="https://www.api.example/qz/qiushang.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";//瀑布流接口
		strURL=strURL.replace("BEGIN", ""+taskList.getBegin());
		strURL=strURL.replace("STEP", "10");
		strURL=application.buildSignedUrl(strURL);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", application.getCookieJson());
		finalHttp.get(strURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				int count=taskList.readData((String)o);
				if(count<10){
					listView.onLoadComplete("没有更多数据");
				}else{
					listView.onLoadComplete("");
				}
				refreshAdapter();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onLoadComplete("");
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	// 从父Fragment开始向上查找最顶层的Fragment
	private Fragment findRootFragment() {
		// Walks parent links up to the outermost fragment; this fragment must be nested in at
		// least one parent fragment.
		Fragment f=getParentFragment();
		while (true) {
			if (f.getParentFragment() == null) {
				return f;
			}
			f = f.getParentFragment();
		}
	}
	
	/* ********************************** Lazy Loading ******************************* */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint may arrive before the views exist; loadIfReady then does nothing until
		// onActivityCreated calls it again.
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visibleToUser = true;
			onVisible();
		} else {
			visibleToUser = false;
			onHidden();
		}
	}

	protected void onVisible() {
		loadIfReady();
	}

	/**
	 * Loads only when the views are built, the page is visible and no earlier call loaded it;
	 * loaded is set first, so a second call does not load again.
	 */
	private void loadIfReady() {
		if (dataReady && visibleToUser && !loaded) {
			loaded = true;
			loadFirstPage();
		}
	}

	/**
	 * Gives loadIfReady a second chance after the views exist, for a hint that arrived earlier.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadIfReady();
	}

	/**
	 * Nothing happens when the page is hidden; loaded stays set, so showing the page again does
	 * not reload it.
	 */
	protected void onHidden() {

	}

	/**
	 * Clears loaded so a recreated view loads again once visible; dataReady stays true.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loaded = false;
	}
	
}
