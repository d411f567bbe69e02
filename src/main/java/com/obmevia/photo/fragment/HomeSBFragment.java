/*
 * Shows a home tab as a swipe-to-refresh list: a spacer, a banner pager and a button panel sit
 * above a list of moments, all filled from one HTTP response. Loading is lazy:
 * loadIfVisibleAndReady starts loadHomeData only once the view exists and the tab is visible. The
 * JSON reply fills the banner, button and topic lists and the shared taskList, and it is also
 * written to a file named after the tab parameter. Row actions arrive as messages on mainHandler,
 * popup choices on popupHandler and share results on shareHandler, and most of them open deep-link
 * screens. An executor created in onStart and shut down in onStop posts a banner advance every
 * three seconds through bannerHandler.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsAdapter2;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.TaskListResponse;
import com.obmevia.photo.moments.TopicList;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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
 * A lazy-loading home tab fragment that is its own refresh, touch and load-more listener, though
 * only the refresh callback does any work.
 */
public class HomeSBFragment extends ScrollTabHolderFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
		LoadMoreListView.OnLoadMoreListener2{

	private PhotoApplication app;
	/**
	 * True while the user-visible hint is set; it is one of the three conditions checked by
	 * loadIfVisibleAndReady.
	 */
	protected boolean visibleToUser;
	/**
	 * viewCreated becomes true at the end of initViews. dataLoaded marks that the first lazy load
	 * has started, and onDestroyView clears it so a rebuilt view loads again.
	 */
	private boolean viewCreated, dataLoaded;

	private Context mContext;
	private LoadMoreListView listView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Holds the moments shown in the list. It is cleared and refilled on each successful load, and
	 * the follow, share and photo handlers search it by task id.
	 */
	private TaskListResponse taskList;
	private MomentsAdapter2 momentsAdapter;

	private TaskPopupManager taskPopupFactory;
	/**
	 * Read from the "para" and "param2" arguments; tabPara goes into the load URL and into the
	 * cache file name.
	 */
	private String tabPara, extraParam;
	/**
	 * The upload popup last chosen by showPopupByType; popupHandler dismisses it after an upload
	 * choice, so those messages expect it to be set.
	 */
	private PopupWindow actionPopup;

	private UserInfosDb userInfosDb;
	/**
	 * Row position from the last comment message (mainHandler cases 6 and 7); it is stored and
	 * nothing else.
	 */
	private int commentPosition;
	private View footerView;
	private View errorView;
	/**
	 * Remembered by shareTask so that reportShareResult can send them when a success message
	 * arrives later.
	 */
	private int shareTaskId, shareUserId;
	private SharePopup shareDialog;

	/**
	 * Values read from the response; of these, setupBanner uses only bannerWidth and bannerHeight.
	 */
	private int bannerCount, buttonCount, recommendCount, bannerWidth,
			bannerHeight;

	private List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
	private List<HomeButton> buttonList = new ArrayList<HomeButton>();
	private List<HomeRecommend> recommendList = new ArrayList<HomeRecommend>();

	/**
	 * Built on the first call to showManageWindow and reused after that.
	 */
	private PopupWindow manageWindow;

	/**
	 * Saved when scrolling stops: the index of the first visible row, counting headers, and its
	 * top offset in pixels.
	 */
	private int firstVisiblePosition;
	private int firstItemTop;

	/**
	 * Page number sent as the no parameter. It starts at 0 and grows by one on every load,
	 * refreshes included.
	 */
	private int pageNo;

	/**
	 * Tab position from the arguments, passed to scrollTabHolder so the host can tell which tab
	 * scrolled.
	 */
	private int position;
	private ScheduledExecutorService scheduler;

	/**
	 * Topics read from the response's typelist key; they go to the button panel and to the room
	 * deep link.
	 */
	private TopicList typeListManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = PhotoApplication.getInstance();
		mContext = getActivity();
		// The arguments must carry "para", because loadHomeData puts tabPara into the request URL.
		if (getArguments() != null) {
			tabPara = getArguments().getString("para");
			extraParam = getArguments().getString("param2");
			position = getArguments().getInt("position");
		}
		// The popup manager reports the user's choices back through popupHandler.
		taskPopupFactory = new TaskPopupManager(mContext, app, popupHandler);
		shareDialog = new SharePopup(mContext);
		userInfosDb = new UserInfosDb(mContext, app);
		taskList = new TaskListResponse();
		// Created with no list; refreshAdapter supplies taskList's tasks later. Row actions are
		// posted to mainHandler, and the user index captured here is refreshed before each load.
		momentsAdapter = new MomentsAdapter2(mContext, null, mainHandler,
				app.getUserIndex(), 1);
		typeListManager = new TopicList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_xs, container,
				false);
		// The footer is inflated without a parent because initViews attaches it with
		// addFooterView.
		footerView = inflater.inflate(R.layout.view_footer_sb, null, false);
		initViews(rootView, inflater);
		return rootView;
	}

	/**
	 * Wires up the refresh layout, the chain of scroll listeners, the headers and the footer, then
	 * marks the view as created so a lazy load may start.
	 */
	private void initViews(View rootView, LayoutInflater inflater) {
		errorView = rootView.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
		// The refresh spinner's start and end offsets, 81dp and 140dp, are converted to pixels for
		// the device density.
		refreshLayout.setProgressViewOffset(false,
				DisplayUtil.dip2px(mContext, 81.0F),
				DisplayUtil.dip2px(mContext, 140.0F));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		listView = (LoadMoreListView) rootView.findViewById(R.id.list);
		listView.setLoadMoreListen(this);

		// Image loading pauses during flings but not during touch scrolls. The wrapped listener
		// passes every event on to the list's own load-more logic and to the host's scroll tab
		// holder.
		listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(
				ImageLoader.getInstance(), false, true,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						listView.onScrollStateChanged(view, scrollState);
						// The first row and its pixel offset are
						// recorded only when scrolling stops. An empty list has no child, so the
						// offset becomes 0.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							firstVisiblePosition = view.getFirstVisiblePosition();
							View v = view.getChildAt(0);
							firstItemTop = (v == null) ? 0 : v.getTop();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						listView.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
						// scrollTabHolder is set by the host, and events are dropped until it is.
						// The position argument tells the host which tab scrolled.
						if (scrollTabHolder != null)
							scrollTabHolder.onScroll(view, firstVisibleItem,
									visibleItemCount, totalItemCount, position);
					}
				}));

		// Header order is spacer, then banner, then buttons, so adapter rows begin after three
		// header rows.
		View placeHolderView = inflater
				.inflate(R.layout.home_view_header_placeholder, null);
		listView.addHeaderView(placeHolderView);

		// The header holders are created here, so bannerHeader users such as the auto-scroll task
		// and setupBanner depend on the view having been built.
		bannerHeader = new HomeBannerHolder(mContext, app);
		buttonHeader = new QuickButtonPanel(mContext, app);
		listView.addHeaderView(bannerHeader.getRootView());
		listView.addHeaderView(buttonHeader.getView());
		listView.addFooterView(footerView);
		// The adapter is set only after the headers and footer are added, because ListView on
		// older platforms needs headers added before setAdapter.
		listView.setAdapter(momentsAdapter);

		// The footer starts hidden, and refreshAdapter shows it after the first parsed response;
		// clicking it opens the room list.
		listView.hideFooter();
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openShangbaRoom();
			}
		});
		viewCreated = true;
	}

	/**
	 * Builds a deep link to the room list with a fixed title and the current topics. It is started
	 * only if DeepLinkIntent reports it handled, with a slide-in animation, so mContext must be an
	 * Activity.
	 */
	private void openShangbaRoom() {
		DeepLinkIntent link = new DeepLinkIntent(mContext, "shangbaroom://0");
		link.putExtra("title", "快赏大厅");
		link.putParcelableArrayListExtra("qstype", (ArrayList) typeListManager.getTopics());
		if (link.handled) {
			mContext.startActivity(link);
			((Activity) mContext).overridePendingTransition(
					R.anim.in_from_right, R.anim.nothing);
		}
	}

	/**
	 * Requests one page for this tab. On success the old tasks are cleared, the reply is parsed
	 * and shown, cached to a file and its topics read. On failure the error view appears only when
	 * nothing is shown yet.
	 */
	private void loadHomeData() {
		errorView.setVisibility(View.GONE);
		momentsAdapter.setCurrentUserId(app.getUserIndex());
		// PARA and NUM_O are substituted here, before the URL is signed.
		String params = "https://www.tasks-api.example/qz/xuanshang.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		refreshLayout.setRefreshing(true);
		params = params.replace("PARA", tabPara);
		// A post-increment: the first call sends no=0 and leaves pageNo at 1, and the next call
		// sends 1.
		params = params.replace("NUM_O", "" + (pageNo++));
		String url = app.buildSignedUrl(params);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Stops the spinner only when the layout is currently shown.
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// Clearing happens before parsing, so if parsing stops early the list shows no
				// moments.
				taskList.clear();
				parseHomeJson((String) t);
				// The raw reply is saved whether or not it parsed, as homepage + tabPara + .json;
				// for example, para 3 gives homepage3.json.
				FileUtils.saveFile(mContext, (String) t, "homepage"
						+ tabPara + ".json");
				// Topics are re-read only after parseHomeJson has already passed getTopics() to
				// the button panel through setupBanner.
				saveTypeList((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// The error view appears only when the list is empty, so a failed refresh over old
				// data shows just a toast.
				if (taskList.getTasks().size() == 0) {
					errorView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces the topic list with the entries under the response's typelist key.
	 */
	private void saveTypeList(String t) {
		typeListManager.clear();
		typeListManager.readList(t, "typelist");
	}

	/**
	 * An empty body does nothing. A numeric body such as "0" skips parsing but still runs
	 * setupBanner and refreshAdapter: the previous banners and buttons stay, and the list is empty
	 * because onSuccess already cleared taskList.
	 */
	private void parseHomeJson(String t) {
		if (!StringUtils.isEmpty(t)) {
			if (!StringUtils.isNumeric(t)) {
				bannerList.clear();
				buttonList.clear();
				recommendList.clear();
				try {
					JSONObject jp = (JSONObject) new JSONTokener(t).nextValue();
					// The size and count keys are optional; when one is absent, its field keeps
					// the value from the previous response.
					if (jp.has("bannerwidth")) {
						bannerWidth = jp.getInt("bannerwidth");
					}
					if (jp.has("bannerheight")) {
						bannerHeight = jp.getInt("bannerheight");
					}
					if (jp.has("bannercount")) {
						bannerCount = jp.getInt("bannercount");
					}
					if (jp.has("buttoncount")) {
						buttonCount = jp.getInt("buttoncount");
					}
					if (jp.has("recommendcount")) {
						recommendCount = jp.getInt("recommendcount");
					}
					// bannerlist and buttonlist are required: if either is missing, a
					// JSONException skips the rest of the block, including reading the moments.
					JSONArray bannerArray = jp.getJSONArray("bannerlist");
					for (int i = 0; i < bannerArray.length(); i++) {
						parseBanner((JSONObject) bannerArray.get(i));
					}

					JSONArray buttonArray = jp.getJSONArray("buttonlist");
					for (int i = 0; i < buttonArray.length(); i++) {
						parseButton((JSONObject) buttonArray.get(i));
					}

					// TaskListResponse reads the moments from the "recommendlsit" key.
					taskList.readDataFrom(t, "recommendlsit");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// These run even after a parse error, so the headers and list show whatever was read
			// before the failure.
			setupBanner();
			refreshAdapter();
		}
	}

	/**
	 * Shows the footer once data has arrived, even when the task list is empty.
	 */
	private void refreshAdapter() {
		momentsAdapter.setList(taskList.getTasks());
		momentsAdapter.notifyDataSetChanged();
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * A missing key leaves that field at HomeBanner's default, and the banner is added either way,
	 * so three objects in bannerlist always give three banners.
	 */
	private void parseBanner(JSONObject bannerObject) throws JSONException {
		HomeBanner banner = new HomeBanner();
		if (bannerObject.has("title")) {
			banner.setTitle( bannerObject.getString("title"));
		}

		if (bannerObject.has("uri")) {
			banner.setUri(bannerObject.getString("uri"));
		}

		if (bannerObject.has("banner")) {
			banner.setBanner(bannerObject.getString("banner"));
		}
		bannerList.add(banner);
	}

	/**
	 * Like parseBanner: each missing key is skipped, and every object in buttonlist adds one
	 * button.
	 */
	private void parseButton(JSONObject buttonObject) throws JSONException {
		HomeButton button = new HomeButton();
		if (buttonObject.has("order")) {
			button.setOrder(buttonObject.getInt("order"));
		}

		if (buttonObject.has("imageindex")) {
			button.setImageindex(
					buttonObject.getInt("imageindex"));
		}

		if (buttonObject.has("text")) {
			button.setText(
					buttonObject.getString("text"));
		}

		if (buttonObject.has("imageurl")) {
			button.setImageurl(
					buttonObject.getString("imageurl"));
		}

		if (buttonObject.has("uri")) {
			button.setUri(
					buttonObject.getString("uri"));
		}

		buttonList.add(button);
	}

	/**
	 * Holders for the banner and button headers, built in initViews and null until then.
	 */
	private HomeBannerHolder bannerHeader = null;
	private QuickButtonPanel buttonHeader = null;

	/**
	 * Dispatches row actions posted by the adapter: msg.what picks the action, and arg1, arg2 and
	 * obj carry its values. Most actions need a user index other than 0; when the index is 0, the
	 * login page opens instead.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int userIndex = app.getUserIndex();
			switch (msg.what) {
			// arg1, arg2 and obj are passed to showPopupByType in the order they arrive.
			case 1:
				int commentCount = msg.arg1;
				int taskId = msg.arg2;
				String momentType = (String) msg.obj;
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					showPopupByType(commentCount, taskId, momentType);
				}
				break;

			case 2:
				int userId = msg.arg1;
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					followUser(userId);
				}
				break;

			case 3:
				int taskid = msg.arg1;
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openAwardPage(taskid);
				}
				break;

			case 4:
				int tId = msg.arg1;
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					praiseTask(tId);
				}
				break;

			case 5:
				// Sharing runs without a login check.
				int shareTaskId = msg.arg1;
				int shareUserId = msg.arg2;
				shareTask(shareTaskId, shareUserId);
				break;

			case 6:
				int momentCommentCount = msg.arg1;
				// The row position is stored before the login check, so it is kept even when the
				// login page opens instead.
				commentPosition = msg.arg2;
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openCommentPage(momentCommentCount);
				}
				break;

			case 7:
				int commentId = msg.arg1;
				commentPosition = msg.arg2;
				openCommentListPage(commentId);
				break;

			case 8:
				int photoIndex = msg.arg1;
				int popId = msg.arg2;
				// obj must be an ArrayList of MomentPhoto; only the ArrayList type is checked by
				// this cast.
				ArrayList<MomentPhoto> popList = (ArrayList<MomentPhoto>) msg.obj;
				openMomentsPhotos(popId, photoIndex, popList);
				break;

			case 9:
				// Opens the creator's space page with flag 0; no login is needed.
				int creatorId = msg.arg1;
				View clickView = ((View) msg.obj);
				DeepLinkIntent link = new DeepLinkIntent(mContext, "qzspace://"
						+ creatorId);
				if (link.handled) {
					link.putExtra("flag", 0);
					startActivity(link);
				}
				break;

			case 11:
				int manageTaskId = msg.arg1;
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openManagePage(manageTaskId);
				}
				break;

			case 12:
				// The manage popup opens without a login check, unlike the manage page in case 11.
				showManageWindow(msg.arg1);
				break;

			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Receives choices from the task popups. Cases 1, 2, 5 and 6 each use a different upload
	 * deep-link scheme but build the same upload URL from the task id in obj and the user id in
	 * arg2, start it with request code 16 and then dismiss actionPopup. Cases 7 and 8 act on
	 * manageWindow.
	 */
	private Handler popupHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null obj skips the upload but still dismisses the popup.
				if (msg.obj != null) {
					DeepLinkIntent link1 = new DeepLinkIntent(mContext,
							"uploadmomentscapture://" + ((Integer) msg.obj));
					if (link1.handled) {
						String uploadUrl = "https://www.tasks-api.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						// For example, obj 42 and arg2 7 give tid=42&tuid=7. The URL goes to the
						// upload screen as the url extra without going through buildSignedUrl.
						uploadUrl = uploadUrl.replace("TASK_ID", ""
								+ ((Integer) msg.obj));
						uploadUrl = uploadUrl.replace("TUSER_ID",
								"" + msg.arg2);
						link1.putExtra("url", uploadUrl);
						// Started from the parent fragment, so request code 16 comes back to that
						// fragment's onActivityResult.
						getParentFragment().startActivityForResult(link1, 16);
					}
				}
				actionPopup.dismiss();
				break;

			case 2:
				if (msg.obj != null) {
					DeepLinkIntent link1 = new DeepLinkIntent(mContext,
							"uploadmomentalbum://" + ((Integer) msg.obj));
					if (link1.handled) {
						String uploadUrl1 = "https://www.tasks-api.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						uploadUrl1 = uploadUrl1.replace("TASK_ID", ""
								+ ((Integer) msg.obj));
						uploadUrl1 = uploadUrl1.replace("TUSER_ID",
								"" + msg.arg2);
						link1.putExtra("url", uploadUrl1);
						getParentFragment().startActivityForResult(link1, 16);
					}
				}
				actionPopup.dismiss();
				break;

			case 3:
				// After the login check, this fetches the user's profile, and loadUserInfos then
				// opens a private chat.
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					loadUserInfos(msg.arg1);
				}
				break;

			case 4:
				int userId = msg.arg1;
				// Opens that user's space page with flag 0; no login is needed.
				DeepLinkIntent link = new DeepLinkIntent(mContext,
						"qzspace://" + userId);
				if (link.handled) {
					link.putExtra("flag", 0);
					startActivity(link);
				}
				break;

			case 5:
				if (msg.obj != null) {
					DeepLinkIntent link1 = new DeepLinkIntent(mContext,
							"upoad1pic://" + ((Integer) msg.obj));
					if (link1.handled) {
						String uploadUrl1 = "https://www.tasks-api.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						uploadUrl1 = uploadUrl1.replace("TASK_ID", ""
								+ ((Integer) msg.obj));
						uploadUrl1 = uploadUrl1.replace("TUSER_ID",
								"" + msg.arg2);
						link1.putExtra("url", uploadUrl1);
						getParentFragment().startActivityForResult(link1, 16);
					}
				}
				actionPopup.dismiss();
				break;

			case 6:
				if (msg.obj != null) {
					DeepLinkIntent link1 = new DeepLinkIntent(mContext,
							"uploadcartoon://" + ((Integer) msg.obj));
					if (link1.handled) {
						String uploadUrl1 = "https://www.tasks-api.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						uploadUrl1 = uploadUrl1.replace("TASK_ID", ""
								+ ((Integer) msg.obj));
						uploadUrl1 = uploadUrl1.replace("TUSER_ID",
								"" + msg.arg2);
						link1.putExtra("url", uploadUrl1);
						getParentFragment().startActivityForResult(link1, 16);
					}
				}
				actionPopup.dismiss();
				break;

			case 7:
				// The award and manage pages use request code 15. manageWindow must already exist,
				// which means showManageWindow has run.
				openAwardPage(msg.arg1);
				manageWindow.dismiss();
				break;

			case 8:
				openManagePage(msg.arg1);
				manageWindow.dismiss();
				break;

			default:
				break;
			}

			return false;
		}
	});

	// Advances the banner pager on the UI thread
	private class BannerAutoScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread. It reads and increments the holder's currentPosition
			// while holding the pager's lock, then posts the old value; for example, 5 is posted
			// and 6 becomes the next index. Only bannerHandler moves the pager.
			synchronized (bannerHeader.viewPager) {
				android.os.Message msg = bannerHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = bannerHeader.currentPosition;
				bannerHeader.currentPosition++;
				bannerHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new executor is made on every start because onStop shuts the previous one down. The
		// first advance comes after 4 s, then one every 3 s.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 4, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * Moves the banner pager to the index posted by the auto-scroll task.
	 */
	private Handler bannerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bannerHeader.viewPager.setCurrentItem(msg.arg1);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Picks a popup by the moment type string: "100", "110", "111" and "10" each choose a capture
	 * popup. Any other type leaves actionPopup unchanged, so the popup from an earlier call, if
	 * any, is shown again.
	 */
	private void showPopupByType(int commentCount, int taskId,
			String momentType) {
		taskPopupFactory.setTaskid(commentCount);
		taskPopupFactory.setSourceType(taskId);
		if (momentType.equals("100")) {
			actionPopup = taskPopupFactory.getCapturePopup();
		} else if (momentType.equals("110")) {
			actionPopup = taskPopupFactory.getCapturePopupMenu3();
		} else if (momentType.equals("111")) {
			actionPopup = taskPopupFactory.getCapturePopupMenu2();
		} else if (momentType.equals("10")) {
			actionPopup = taskPopupFactory.getCapturePopupMenu4();
		}
		if (actionPopup != null) {
			// Shown at offset 0,0 against the list's window, with no gravity.
			actionPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			actionPopup.update();
		}
	}

	/**
	 * If a JSON reply has stat "ok", every loaded moment by that user is marked as followed and
	 * the list is redrawn. Any JSON reply shows its msg in a dialog, while a numeric reply is
	 * ignored.
	 */
	private void followUser(final int userId) {
		String url = app.buildSignedUrl("https://www.tasks-api.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("USER_ID", userId + "");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean isNumeric = StringUtils.isNumeric((String) t);
				try {
					if (!isNumeric) {
						// These defaults make a missing stat count as not ok and a missing msg
						// show an empty dialog.
						String stat = "";
						String msg = "";
						JSONTokener jTokener = new JSONTokener((String) t);
						JSONObject object = (JSONObject) jTokener.nextValue();
						if (object.has("stat")) {
							stat = object.getString("stat");
						}
						if (object.has("msg")) {
							msg = object.getString("msg");
						}
						if (stat.equals("ok")) {
							for (Moment item : taskList.getTasks()) {
								if (item.getUserId() == userId) {
									item.setFollow("yes");
								}
							}
							refreshMomentsList();
						}
						DialogUtils.showMessageDialog(mContext, msg);
					}
				} catch (JSONException | ClassCastException e) {
					// malformed response is ignored
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Only a transport failure reaches this toast; server-side refusals come back
				// through onSuccess.
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Looks up the given user id. For every entry in the reply's list, it saves the user to
	 * userInfosDb and opens a private chat, so a one-user list opens one chat.
	 */
	private void loadUserInfos(final int userIds) {
		String params = "https://www.tasks-api.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// replaceAll treats USER_IDS as a regex, but it has no special characters, so it works
		// like replace.
		params = params.replaceAll("USER_IDS", userIds + "");
		String url = app.buildSignedUrl(params);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONTokener jsonTokener = new JSONTokener((String) t);
					JSONObject jb = (JSONObject) jsonTokener.nextValue();
					JSONArray jArray = jb.getJSONArray("list");
					JSONObject infoObject;
					for (int i = 0; i < jArray.length(); i++) {
						infoObject = (JSONObject) jArray.get(i);
						String userId = "";
						String userName = "";
						String userPortrait = "";
						if (infoObject.has("uid")) {
							userId = infoObject.getString("uid");
						}

						if (infoObject.has("usNickName")) {
							try {
								// Nicknames arrive URL-encoded. If the encoding is malformed the
								// name stays empty, but the user is still saved and the chat still
								// opens.
								userName = URLDecoder.decode(
										infoObject.getString("usNickName"),
										"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						if (infoObject.has("usFace")) {
							userPortrait = infoObject.getString("usFace");
						}
						userInfosDb.saveUserInfo(userId, userName,
								userPortrait);
						UserInfos infos = new UserInfos();
						infos.setUserid(userId);
						infos.setUsername(userName);
						infos.setPortrait(userPortrait);
						DeepLinkIntent intent = new DeepLinkIntent();
						intent.startPrivateChat(app, mContext, infos);
					}
				} catch (JSONException | ClassCastException e1) {
					// malformed response is ignored
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops scheduling banner advances; messages already posted to bannerHandler are still
		// handled.
		scheduler.shutdown();
	}

	/**
	 * Both scroll-tab hooks are empty; this fragment only reports its own scroll, through
	 * scrollTabHolder.
	 */
	@Override
	public void syncScroll(int position) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagerPosition) {

	}

	/**
	 * The description starts as a fixed label and is taken from the last loaded moment whose task
	 * id matches; the loop keeps going after the first match.
	 */
	private void openMomentsPhotos(int taskid, int photoIndex,
			ArrayList<MomentPhoto> list) {
		Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("taskid", taskid);
		bundle.putParcelableArrayList("mlist", list);
		intent.putExtras(bundle);
		intent.putExtra("position", photoIndex);
		String des = "拍照任务";
		for (Moment item : taskList.getTasks()) {
			if (item.getTaskId() == taskid) {
				des = item.getDes();
			}
		}
		intent.putExtra("des", des);
		intent.putExtra("taskid", taskid);
		startActivity(intent);
	}

	/**
	 * The two comment pages open the same deep link and differ only in the comment extra, 1 here
	 * and 0 in openCommentListPage; both use request code 13.
	 */
	private void openCommentPage(int taskid) {
		DeepLinkIntent link = new DeepLinkIntent(mContext, "mintakshow://"
				+ taskid);
		if (link.handled) {
			link.putExtra("comment", 1);
			getParentFragment().startActivityForResult(link, 13);
		}
	}

	private void openCommentListPage(int taskid) {
		DeepLinkIntent link = new DeepLinkIntent(mContext, "mintakshow://"
				+ taskid);
		if (link.handled) {
			link.putExtra("comment", 0);
			getParentFragment().startActivityForResult(link, 13);
		}
	}

	private void shareTask(int shareTaskId, int shareUserId) {
		this.shareTaskId = shareTaskId;
		this.shareUserId = shareUserId;
		for (int i = 0; i < taskList.getTasks().size(); i++) {
			Moment item = taskList.getTasks().get(i);
			if (item.getTaskId() == shareTaskId) {
				ShareUtils.shareTaskByCustomer(shareDialog, listView,
						new ShareCallback(shareHandler), new String[] {
								item.getDes(),
								item.getDes(),
								item.getFace().contains("http://") ? item
										.getFace().replace("http://", "")
										: OssConfig.ossBucketHost + "/"
												+ item.getFace(),
								item.getTaskId() + "" });
				break;
			}
		}
	}

	/**
	 * Codes from ShareCallback: 0 is success and also reports the share, 1 is failure and 2 is
	 * cancel. The share popup is dismissed for every message, known code or not.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				reportShareResult();
				break;
			case 1:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			return false;
		}
	});

	/**
	 * Sends the ids stored by shareTask; both the reply and any failure are ignored.
	 */
	private void reportShareResult() {
		String url = app.buildSignedUrl("https://www.tasks-api.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("TASK_ID", "" + shareTaskId);
		url = url.replace("TUSER_ID", "" + shareUserId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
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
	 * Neither the reply nor the list is touched here; only a network failure shows a toast.
	 */
	private void praiseTask(final int taskId) {
		String url = app.buildSignedUrl("https://www.tasks-api.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		url = url.replace("TASK_ID", "" + taskId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Object t) {

			}
		});
	}

	/**
	 * The task id is set on the manager on every call, but the popup is built only once, and the
	 * same window is shown for later tasks.
	 */
	private void showManageWindow(int taskid) {
		taskPopupFactory.setTaskid(taskid);
		if (manageWindow == null) {
			manageWindow = taskPopupFactory.getManagePopup();
			Log.v("typeindex", "new manageWindow");
		}
		if (manageWindow != null) {
			manageWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			manageWindow.update();
		}
	}

	private void openAwardPage(int taskid) {
		DeepLinkIntent link = new DeepLinkIntent(mContext, "awardpage://"
				+ taskid);
		if (link.handled) {
			getParentFragment().startActivityForResult(link, 15);
		}
	}

	private void openManagePage(int taskid) {
		DeepLinkIntent link = new DeepLinkIntent(mContext, "managepage://"
				+ taskid);
		if (link.handled) {
			getParentFragment().startActivityForResult(link, 15);
		}
	}

	/**
	 * Does the same as refreshAdapter but leaves the footer alone, and it skips the work if the
	 * adapter is null.
	 */
	private void refreshMomentsList() {
		if (momentsAdapter != null) {
			momentsAdapter.setList(taskList.getTasks());
			momentsAdapter.notifyDataSetChanged();
		}
	}

	private void setupBanner() {
		// With no banners, the header is resized with height 0 and its earlier banners are not
		// replaced.
		if (bannerList.size() > 0) {
			bannerHeader.resizeBanner(bannerWidth, bannerHeight);
			bannerHeader.setBanners(bannerList);
		} else {
			bannerHeader.resizeBanner(bannerWidth, 0);
		}

		// Disable pull-to-refresh while the banner is being dragged
		bannerHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					refreshLayout.setEnabled(false);
					break;
				// Both UP and CANCEL turn refresh back on, so an interrupted drag does not leave
				// it disabled. Returning false lets the pager still handle the touch.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					refreshLayout.setEnabled(true);
					break;
				default:
					break;
				}
				return false;
			}
		});

		buttonHeader.setMoments(typeListManager.getTopics());
		buttonHeader.setButtons(buttonList);
	}

	/**
	 * Never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();

		return false;
	}

	/**
	 * Load-more does nothing, so pageNo moves forward only through pull-to-refresh.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		loadHomeData();
	}

	/**
	 * This can run before onCreateView; in that case the lazy load waits until onActivityCreated.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visibleToUser = true;
			onUserVisible();
		} else {
			visibleToUser = false;
			onUserHidden();
		}
	}

	protected void onUserVisible() {
		loadIfVisibleAndReady();
	}

	/**
	 * Loads only when the view is built, the tab is visible and no load has started. dataLoaded is
	 * set before the request, so a failed load is not retried here; pull-to-refresh calls
	 * loadHomeData directly.
	 */
	private void loadIfVisibleAndReady() {
		if (viewCreated && visibleToUser && !dataLoaded) {
			dataLoaded = true;
			loadHomeData();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadIfVisibleAndReady();
	}

	protected void onUserHidden() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing dataLoaded makes a rebuilt view load again when it is shown; viewCreated stays
		// true.
		dataLoaded = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Dismisses any share popup still open whenever the fragment resumes.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}
}
