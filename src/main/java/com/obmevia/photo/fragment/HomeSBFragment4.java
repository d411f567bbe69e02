/*
 * Shows a pull-to-refresh feed of tasks under a banner header and a tips header, filled from a
 * paged home endpoint. setupViews builds the list and its headers, then calls onRefresh, which
 * runs loadHomeData. loadHomeData fetches the first 10 tasks and passes the same response body to
 * parseHomeJson, showPopupDialog and showTipsHeader. onLoadMore appends later pages from
 * momentsList.getBegin(). Row actions from MomentsAdapter2 arrive as Messages on mainHandler, and
 * popup menu choices arrive on uploadHandler; both read and change the shared momentsList. Between
 * onStart and onStop a scheduler advances the banner pager through pagerHandler2.
 */
package com.obmevia.photo.fragment;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.MomentsAdapter2;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.TaskListResponse;
import com.obmevia.photo.moments.TopicList;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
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
 * Acts as the SwipeRefreshLayout listener (onRefresh) and the LoadMoreListView listener
 * (onLoadMore) for its own list.
 */
public class HomeSBFragment4 extends ScrollTabHolderFragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

	/**
	 * Bundle keys written by newInstance and read back in onCreate; onCreate also reads a
	 * "position" key that newInstance never puts, so position stays 0 unless the caller adds it.
	 */
	private static final String ARG_PARAM_TITLE = "para";
	private static final String ARG_PARAM_URL = "param2";
	private String param1;
	private String param2;

	private Context mContext;

	private PhotoApplication photoApp;

	private UserInfosDb userInfoDb;

	private SharePopup sharePage;

	/**
	 * Holds every task loaded so far. loadHomeData clears it before reading page one, and
	 * onLoadMore appends to it; getBegin gives the offset for the next page.
	 */
	private TaskListResponse momentsList;

	private MomentsAdapter2 adapter;

	private TopicList momentsUtil;
	private RulePopup dialogHelper;
	private PopupContent dialogInfo;

	private LoadMoreListView listView;

	/**
	 * menuPopup is replaced on each showUploadPopup call, while managePopup is built once and
	 * reused.
	 */
	private PopupWindow menuPopup, managePopup;

	private TaskPopupManager menuFactory;
	/**
	 * Page index passed to scrollTabHolder on every scroll event.
	 */
	private int position;

	/**
	 * Adapter row of the last comment action (cases 6 and 7), so refreshTaskItem can redraw that
	 * one row after loadTaskDetail.
	 */
	private int pendingPosition;

	private View footerView;
	private RelativeLayout publishButton;

	private AlertDialog popupDialog;

	private SwipeRefreshLayout refreshLayout;
	private ImageView returnTopButton;
	private View errorView;
	private View headerView;
	private RelativeLayout tipsLayout;
	private CircleImageView tipsHeader;
	private TextView tipsText;

	/**
	 * Kept between responses: a later "message" block with no "stat" key reuses the previous
	 * value.
	 */
	private int tipsStat;
	/**
	 * Written by the list's scroll listener each time scrolling comes to rest.
	 */
	private int savedFirstPosition;
	private int savedOffset;

	private List<HomeBanner> banners = new ArrayList<HomeBanner>();
	private List<HomeButton> buttons = new ArrayList<HomeButton>();
	private List<HomeRecommend> recommends = new ArrayList<HomeRecommend>();

	/**
	 * Filled from the response only when the matching key is present; otherwise the value from the
	 * previous load stays.
	 */
	private int bannerCount;
	private int buttonCount;
	private int recommendCount;
	private int bannerWidth;
	private int bannerHeight;

	/**
	 * Routes row actions posted by MomentsAdapter2. Cases that act for the current user first check
	 * getUserIndex(); 0 means no one is logged in, so the login page opens instead. Cases 5, 7, 8,
	 * 9, 12, 14 and 15 run without that check.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {

		// The login state is read once per message, so every case in one dispatch sees the same
		// user id.
		public boolean handleMessage(Message msg) {
			int uid = photoApp.getUserIndex();
			Intent intent;
			switch (msg.what) {
			case 1:
				int taskId = msg.arg1;
				int typeIndex = msg.arg2;
				// Text code that showUploadPopup maps to one of the capture popup menus.
				String position = (String) msg.obj;
				if (uid == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					showUploadPopup(taskId, typeIndex, position);
				}
				break;
			case 2:
				int uid2 = msg.arg1;
				if (uid == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					followUser(uid2);
				}
				break;
			case 3:
				int taskid = msg.arg1;
				if (uid == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openAwardPage(taskid);
				}
				break;
			case 4:
				int taskid2 = msg.arg1;
				if (uid == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					praiseTask(taskid2);
				}
				break;
			case 5:
				int taskid3 = msg.arg1;
				int position2 = msg.arg2;
				shareTask(taskid3, position2);
				break;
			case 6:
				int taskId1 = msg.arg1;
				// Stored before the login check, so a comment tap overwrites pendingPosition even
				// when the login page opens instead.
				pendingPosition = msg.arg2;
				if (uid == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openCommentPage(taskId1);
				}
				break;
			case 7:
				int taskId4 = msg.arg1;
				pendingPosition = msg.arg2;
				openCommentList(taskId4);
				break;
			case 8:
				int index = msg.arg1;
				int taskId2 = msg.arg2;
				// Unchecked cast; the adapter must post an ArrayList of MomentPhoto in obj for
				// case 8.
				ArrayList<MomentPhoto> list = (ArrayList<MomentPhoto>) msg.obj;
				openPhotoShow(taskId2, index, list);
				break;
			case 9:
				int userId = msg.arg1;
				View anchor = (View) msg.obj;
				DeepLinkIntent deepLink = new DeepLinkIntent(mContext,
						"qzspace://" + userId);
				if (deepLink.handled) {
					deepLink.putExtra("flag", 0);
					startActivity(deepLink);
				}
				break;
			case 11:
				int taskId5 = msg.arg1;
				if (uid == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openManagePage(taskId5);
				}
				break;
			case 12:
				int taskId6 = msg.arg1;
				showManagePopup(taskId6);
				break;
			case 14:
				Topic label = (Topic) msg.obj;
				openLabelPage(label);
				break;
			case 15:
				String uri = (String) msg.obj;
				int tabPosi = msg.arg1;
				openScheme(uri, tabPosi);
				break;
			}
			// Returning false lets the Handler run its own handleMessage as well; for these plain
			// Handlers that does nothing.
			return false;
		}
	});

	/**
	 * Receives choices from the TaskPopupManager menus. For the upload cases obj carries the task
	 * id as an Integer and arg2 carries a user id; cases 3 and 4 read arg1, and cases 7 and 8 act
	 * on the manage popup.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			DeepLinkIntent deepLink;
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					deepLink = new DeepLinkIntent(mContext,
							"uploadmomentscapture://" + (Integer) msg.obj);
					if (deepLink.handled) {
						// Only TASK_ID and TUSER_ID are filled in; the other placeholders pass
						// through unchanged. With obj 42 and arg2 7 the query begins
						// tid=42&tuid=7.
						deepLink.putExtra(
								"url",
								"https://www.app-host.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
										.replace("TASK_ID",
												"" + (Integer) msg.obj)
										.replace("TUSER_ID",
												"" + msg.arg2));
						// Started through the parent fragment, so the result with request code 16
						// reaches that fragment's onActivityResult instead of this one.
						getParentFragment()
								.startActivityForResult(deepLink, 16);
					}
				}
				// Dismissed even when obj is null; menuPopup is set by showUploadPopup, which runs
				// before any of these menus can post.
				menuPopup.dismiss();
				break;
			case 2:
				if (msg.obj != null) {
					deepLink = new DeepLinkIntent(mContext,
							"uploadmomentalbum://" + (Integer) msg.obj);
					if (deepLink.handled) {
						deepLink.putExtra(
								"url",
								"https://www.app-host.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
										.replace("TASK_ID",
												"" + (Integer) msg.obj)
										.replace("TUSER_ID",
												"" + msg.arg2));
						getParentFragment()
								.startActivityForResult(deepLink, 16);
					}
				}
				menuPopup.dismiss();
				break;
			case 3:
				Intent intent;
				if (photoApp.getUserIndex() == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					// arg1 is a single user id; loadUserList fetches that user and opens a private
					// chat.
					loadUserList(msg.arg1);
				}
				break;
			case 4:
				deepLink = new DeepLinkIntent(mContext,
						"qzspace://" + msg.arg1);
				if (deepLink.handled) {
					deepLink.putExtra("flag", 0);
					startActivity(deepLink);
				}
				break;
			case 5:
				if (msg.obj != null) {
					deepLink = new DeepLinkIntent(mContext,
							"upoad1pic://" + (Integer) msg.obj);
					if (deepLink.handled) {
						deepLink.putExtra(
								"url",
								"https://www.app-host.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
										.replace("TASK_ID",
												"" + (Integer) msg.obj)
										.replace("TUSER_ID",
												"" + msg.arg2));
						getParentFragment()
								.startActivityForResult(deepLink, 16);
					}
				}
				menuPopup.dismiss();
				break;
			case 6:
				if (msg.obj != null) {
					deepLink = new DeepLinkIntent(mContext,
							"uploadcartoon://" + (Integer) msg.obj);
					if (deepLink.handled) {
						deepLink.putExtra(
								"url",
								"https://www.app-host.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
										.replace("TASK_ID",
												"" + (Integer) msg.obj)
										.replace("TUSER_ID",
												"" + msg.arg2));
						getParentFragment()
								.startActivityForResult(deepLink, 16);
					}
				}
				menuPopup.dismiss();
				break;
			case 7:
				int taskid2 = msg.arg1;
				openAwardPage(taskid2);
				// Cases 7 and 8 come from the manage popup, so that popup is closed rather than
				// menuPopup.
				managePopup.dismiss();
				break;
			case 8:
				int taskid3 = msg.arg1;
				openManagePage(taskid3);
				managePopup.dismiss();
				break;
			case 9:
				if (msg.obj != null) {
					deepLink = new DeepLinkIntent(mContext,
							"uploadlink://" + (Integer) msg.obj + "&/&"
									+ msg.arg2);
					if (deepLink.handled) {
						deepLink.putExtra(
								"url",
								"http://app-host.example/share/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
										.replace("TASK_ID",
												"" + (Integer) msg.obj)
										.replace("TUSER_ID",
												"" + msg.arg2));
						getParentFragment()
								.startActivityForResult(deepLink, 16);
					}
				}
				menuPopup.dismiss();
				break;
			}
			return false;
		}
	});

	/**
	 * Case 1 opens the hot list; no other message code does anything.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {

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
	 * Receives ShareCallback outcomes: 0 success, 1 failure, 2 cancel. Only success reports to the
	 * server, using the ids shareTask stored. The share page is dismissed for every code, unknown
	 * ones included.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {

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
			}

			if (sharePage != null)
				sharePage.dismiss();

			return false;
		}
	});
	/**
	 * Set by shareTask and read later by reportShareResult when the share succeeds.
	 */
	private int shareTaskId;
	private int shareUserId;

	private HomeBannerHolder headerHolder = null;
	private QuickButtonPanel tabHolder = null;

	/**
	 * Moves the banner pager on the main thread, because SwitchTabTask runs on the scheduler
	 * thread and must not touch views.
	 */
	private Handler pagerHandler2 = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// arg1 is the counter value SwitchTabTask read just before it incremented it.
				headerHolder.viewPager.setCurrentItem(msg.arg1);
				break;
			}
			return false;
		}
	});
	/**
	 * Handles buttons of the moments popup dialog. Code 1 opens the dialog's link for a logged-in
	 * user with request code 18 and then closes the dialog; with no login only the login page
	 * opens and the dialog stays. Code 2 only closes the dialog.
	 */
	private Handler popupHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			DeepLinkIntent intent;
			switch (msg.what) {
			case 1:
				Intent intent2;
				if (photoApp.getUserIndex() == 0) {
					intent2 = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent2);
				} else {
					intent = new DeepLinkIntent(mContext, (String) msg.obj);
					if (intent.handled) {
						getParentFragment().startActivityForResult(intent, 18);
					}
					if (popupDialog != null) {
						popupDialog.dismiss();
					}
				}
				break;
			case 2:
				if (popupDialog != null) {
					popupDialog.dismiss();
				}
				break;
			}
			return false;
		}
	});
	boolean loaded = true;
	private ScheduledExecutorService scheduler;
	/**
	 * Lazy-load flags: setUserVisibleHint sets visibleToUser, setupViews sets viewCreated and
	 * lazyLoaded, and onDestroyView clears lazyLoaded.
	 */
	protected boolean visibleToUser;
	private boolean viewCreated;
	private boolean lazyLoaded;

	/**
	 * Puts the two strings under the argument keys; onCreate reads them back after the system
	 * recreates the fragment.
	 */
	public static HomeSBFragment4 newInstance(String param1, String param2) {
		HomeSBFragment4 fragment = new HomeSBFragment4();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_TITLE, param1);
		args.putString(ARG_PARAM_URL, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public HomeSBFragment4() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoApp = PhotoApplication.getInstance();
		// The hosting activity at onCreate time; every dialog, toast and intent below uses it.
		mContext = getActivity();
		if (getArguments() != null) {
			param1 = getArguments().getString(ARG_PARAM_TITLE);
			param2 = getArguments().getString(ARG_PARAM_URL);
			position = getArguments().getInt("position");
		}
		menuFactory = new TaskPopupManager(mContext, photoApp, uploadHandler);
		sharePage = new SharePopup(mContext);
		userInfoDb = new UserInfosDb(mContext, photoApp);
		momentsList = new TaskListResponse();
		adapter = new MomentsAdapter2(mContext, null,
				mainHandler, photoApp.getUserIndex());
		momentsUtil = new TopicList();
		dialogHelper = new RulePopup(mContext);
	}

	/**
	 * Always asks for offset 0 with a step of 10, so each refresh replaces the list. The error
	 * view is hidden first and shown again only when a failure leaves the list empty.
	 */
	private void loadHomeData() {
		errorView.setVisibility(View.GONE);
		// Re-read on every load so the adapter follows logins and logouts that happened since the
		// last one.
		adapter.setCurrentUserId(photoApp.getUserIndex());
		refreshLayout.setRefreshing(true);
		// BEGIN becomes 0 and STEP becomes 10, giving b=0&s=10; buildSignedUrl gets the URL with
		// the device placeholders still in it.
		String url = "https://www.app-host.example/api/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("BEGIN", "0")
				.replace("STEP", "10");
		String url1 = photoApp.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		// The Cookie header carries the session on this FinalHttp instance before the GET is sent.
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url1, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {
				Log.i("onsuccess", (String) t);
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// Cleared only once the response arrives, so the old rows stay visible while the
				// request is in flight.
				momentsList.clear();
				// The same body is parsed three times, for tasks and header, popup dialog, and
				// tips, and each parse is independent.
				parseHomeJson((String) t);
				showPopupDialog((String) t);
				showTipsHeader((String) t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// On failure the current rows stay on screen; the error view only replaces an
				// empty list.
				if (momentsList.getTasks().size() == 0) {
					errorView.setVisibility(View.VISIBLE);
				}

				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * An empty body does nothing at all. A purely numeric body skips parsing but still rebuilds
	 * the header and adapter from the current lists. The three header lists are cleared first, so
	 * a parse error partway through leaves them partly filled.
	 */
	private void parseHomeJson(String json) {
		if (!StringUtils.isEmpty(json)) {
			if (!StringUtils.isNumeric(json)) {
				banners.clear();
				buttons.clear();
				recommends.clear();
				try {
					JSONObject myJsonObject = (JSONObject) new JSONTokener(json)
							.nextValue();

					// Each size key is optional; a missing one keeps the value from the previous
					// response.
					if (myJsonObject.has("bannerwidth")) {
						bannerWidth = myJsonObject.getInt("bannerwidth");
					}
					if (myJsonObject.has("bannerheight")) {
						bannerHeight = myJsonObject.getInt("bannerheight");
					}
					if (myJsonObject.has("bannercount")) {
						bannerCount = myJsonObject.getInt("bannercount");
					}
					if (myJsonObject.has("buttoncount")) {
						buttonCount = myJsonObject.getInt("buttoncount");
					}
					if (myJsonObject.has("recommendcount")) {
						recommendCount = myJsonObject.getInt("recommendcount");
					}
					if (myJsonObject.has("buttondes")) {
						myJsonObject.getString("buttondes");
					}

					// Each array element must be a JSON object, or the cast throws
					// ClassCastException, which ends parsing without any message.
					if (myJsonObject.has("bannerlist")) {
						JSONArray banner = myJsonObject
								.getJSONArray("bannerlist");
						for (int i = 0; i < banner.length(); i++) {
							JSONObject bannerData = (JSONObject) banner.get(i);
							parseBanner(bannerData);
						}
					}

					if (myJsonObject.has("buttonlist")) {
						JSONArray button = myJsonObject
								.getJSONArray("buttonlist");
						for (int i = 0; i < button.length(); i++) {
							JSONObject buttonData = (JSONObject) button.get(i);
							parseButton(buttonData);

						}
					}
					// Runs last, so tasks are appended only when the banner and button arrays
					// parsed without error.
					momentsList.readData(json);
				} catch (ClassCastException e) {
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs even when the body was numeric, so the banner keeps or collapses to match the
			// lists as they stand.
			setupHeaderBanner();
			refreshAdapter();
		}

	}

	private void openHotPage() {
		Intent intent = new Intent(mContext, HotActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	/**
	 * Unlike refreshMomentList, this also makes the footer visible; only the first-page path calls
	 * it.
	 */
	private void refreshAdapter() {
		adapter.setList(momentsList.getTasks());
		adapter.notifyDataSetChanged();
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Missing fields stay at the HomeBanner defaults, and an entry is added even when no field is
	 * present.
	 */
	private void parseBanner(JSONObject bannerData) throws JSONException {
		HomeBanner homeBanner = new HomeBanner();

		if (bannerData.has("title")) {
			homeBanner.setTitle(bannerData.getString("title"));
		}
		if (bannerData.has("uri")) {
			homeBanner.setUri(bannerData.getString("uri"));
		}
		if (bannerData.has("banner")) {
			homeBanner.setBanner(bannerData.getString("banner"));
		}
		banners.add(homeBanner);
	}

	/**
	 * Builds one HomeButton per array element; absent keys leave that field unset.
	 */
	private void parseButton(JSONObject buttonData) throws JSONException {
		HomeButton homeButton = new HomeButton();

		if (buttonData.has("order")) {
			homeButton.setOrder(buttonData.getInt("order"));
		}
		if (buttonData.has("imageindex")) {
			homeButton.setImageindex(buttonData.getInt("imageindex"));
		}
		if (buttonData.has("text")) {
			homeButton.setText(buttonData.getString("text"));
		}
		if (buttonData.has("imageurl")) {
			homeButton.setImageurl(buttonData.getString("imageurl"));
		}
		if (buttonData.has("uri")) {
			homeButton.setUri(buttonData.getString("uri"));
		}
		buttons.add(homeButton);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_ks, container,
				false);
		// Inflated without a parent, so the layout's root params are ignored; refreshAdapter
		// changes only its visibility.
		footerView = inflater.inflate(R.layout.view_footer_sb, null, false);

		setupViews(view, inflater);

		return view;
	}

	/**
	 * Wires the rule, publish and back-to-top buttons, the refresh layout and the list. Both
	 * header views are added before setAdapter, which older ListView versions require, and the
	 * first load starts at the end.
	 */
	private void setupViews(View view, LayoutInflater inflater) {
		final LinearLayout button = (LinearLayout) view
				.findViewById(R.id.rule_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogInfo = new PopupContent();
				dialogInfo.setWelcome("快赏规则");
				dialogInfo.setButton1Text(getResources().getString(
						R.string.rule_sb_txt));
				// Fills a PopupContent with the rule title and text and shows it anchored to the
				// rule button.
				dialogHelper.showHighlightedTail(button, dialogInfo);
			}
		});

		publishButton = (RelativeLayout) view.findViewById(R.id.pub_btn);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (photoApp.getUserIndex() == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					DeepLinkIntent deepLink = new DeepLinkIntent(mContext,
							"momentspublishtask://0" + "/" + 0 + "/" + 0);
					if (deepLink.handled) {
						// Sent through the outermost fragment so the result reaches the top of the
						// fragment stack.
						getRootFragment().startActivityForResult(deepLink, 18);
					}
				}
			}
		});

		errorView = view.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);

		returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
		returnTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 0 is the banner header, so this scrolls back above the first task.
				listView.setSelection(0);
			}
		});

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		// The refresh spinner starts 81dp and ends 140dp from the top, converted to pixels for the
		// device.
		refreshLayout.setProgressViewOffset(false,
				DisplayUtil.dip2px(mContext, 81.0f),
				DisplayUtil.dip2px(mContext, 140.0f));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		listView = (LoadMoreListView) view.findViewById(R.id.list);
		listView.setLoadMoreListen(this);
		// Image loading keeps running during slow scrolls but pauses during flings; the inner
		// listener still gets every event.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passed on so the LoadMoreListView can still run its own load-more detection from
				// the events.
				listView.onScrollStateChanged(view, scrollState);

				// The first visible row and its top offset are saved once
				// scrolling stops; the offset is 0 when no child is laid out.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					savedFirstPosition = view.getFirstVisiblePosition();
					View firstVisibleItemView = view.getChildAt(0);
					savedOffset = (firstVisibleItemView == null) ? 0
							: firstVisibleItemView.getTop();

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

				// scrollTabHolder comes from ScrollTabHolderFragment and may not be set.
				if (scrollTabHolder != null)
					scrollTabHolder.onScrollTabChanged(
							view,
							firstVisibleItem,
							visibleItemCount,
							totalItemCount,
							position);
				// show the back-to-top button once the list is scrolled past the fifth item
				if (firstVisibleItem > 5) {
					returnTopButton.setVisibility(View.VISIBLE);
				} else {
					returnTopButton.setVisibility(View.GONE);
				}
			}
		}));

		// Banner header first, tips header second; refreshTaskItem relies on getHeaderViewsCount
		// to skip both.
		headerHolder = new HomeBannerHolder(mContext, photoApp);
		listView.addHeaderView(headerHolder.getRootView());

		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.qs_header_tips, null);
		tipsLayout = (RelativeLayout) headerView
				.findViewById(R.id.tips_layout);
		tipsLayout.setVisibility(View.GONE);

		tipsHeader = (CircleImageView) headerView
				.findViewById(R.id.tips_header);
		tipsText = (TextView) headerView
				.findViewById(R.id.tips_text);
		listView.addHeaderView(headerView);

		listView.setAdapter(adapter);

		// Set before onRefresh, so a later lazyLoad call does not start a second, duplicate load.
		viewCreated = true;
		lazyLoaded = true;

		onRefresh();
	}

	/**
	 * With no banners the holder is resized to height 0, which collapses the header. The pager's
	 * touch listener is set again on each load.
	 */
	private void setupHeaderBanner() {
		if (banners.size() > 0) {
			headerHolder.resizeBanner(bannerWidth, bannerHeight);
			headerHolder.setBanners(banners);
		} else {
			headerHolder.resizeBanner(bannerWidth, 0);
		}

		// pull-to-refresh is disabled while the banner is being dragged
		headerHolder.getViewPager().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motion) {
				switch (motion.getAction()) {
				case MotionEvent.ACTION_MOVE:
					refreshLayout.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					refreshLayout.setEnabled(true);
					break;
				}
				// Returning false leaves the touch to the pager, so swiping the banner still
				// works.
				return false;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		scheduler = Executors
				.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new SwitchTabTask(), 4, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * Sets the task and source type on the menu factory, then picks a menu from the code: "100",
	 * "110", "111", "10", "1101" or "1111". For any other code menuPopup keeps its previous value,
	 * so the last menu opens again, or nothing opens if none was built yet.
	 */
	private void showUploadPopup(int taskId, int typeIndex, String position) {

		menuFactory.setTaskid(taskId);
		menuFactory.setSourceType(typeIndex);

		if (position.equals("100")) {
			menuPopup = menuFactory.getCapturePopup();
		} else if (position.equals("110")) {
			menuPopup = menuFactory.getCapturePopupMenu3();
		} else if (position.equals("111")) {
			menuPopup = menuFactory.getCapturePopupMenu2();
		} else if (position.equals("10")) {
			menuPopup = menuFactory.getCapturePopupMenu4();
		} else if (position.equals("1101")) {
			menuPopup = menuFactory.getCapturePopupMenu5();
		} else if (position.equals("1111")) {
			menuPopup = menuFactory.getCapturePopupMenu6();
		}
		if (menuPopup != null) {
			// NO_GRAVITY with offsets 0,0 places the popup at the top-left corner of the list's
			// window.
			menuPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			menuPopup.update();
		}
	}

	/**
	 * Here the placeholder is replaced after buildSignedUrl has run, not before it.
	 */
	private void followUser(int userid) {
		String url = photoApp.buildSignedUrl("https://www.app-host.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", "" + userid);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {
				String log = (String) t;
				boolean isNumeric = StringUtils.isNumeric(log);
				if (!isNumeric) {
					try {
						String stat = "";
						String msg = "";
						JSONObject myJsonObject = (JSONObject) new JSONTokener(
								(String) t).nextValue();
						if (myJsonObject.has("stat")) {
							stat = myJsonObject.getString("stat");
						}
						if (myJsonObject.has("msg")) {
							msg = myJsonObject.getString("msg");
						}
						// On "ok" every loaded task by that user is marked followed. The server's
						// msg is shown whatever the stat, and an empty string is shown when there
						// is none.
						if (stat.equals("ok")) {
							for (Moment job : momentsList
									.getTasks()) {
								if (job.getUserId() == userid) {
									job.setFollow("yes");
								}
							}
							refreshMomentList();
						}
						DialogUtils.showMessageDialog(mContext, msg);
					} catch (JSONException e) {
					} catch (ClassCastException e) {

					}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Fetches user records for the given id, stores each one in the local user table and opens a
	 * private chat per entry in "list". replaceAll treats the placeholder as a regex, which
	 * matches here because it has no special characters.
	 */
	private void loadUserList(int uid) {
		String url = "https://www.app-host.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("USER_IDS", Integer.toString(uid));
		url = photoApp.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject myJsonObject = (JSONObject) new JSONTokener(
							(String) t).nextValue();
					JSONArray array = myJsonObject.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject pJsonObject = (JSONObject) array.get(i);
						String uid = "";
						String nickName = "";
						String face = "";

						if (pJsonObject.has("uid")) {
							uid = pJsonObject.getString("uid");
						}
						if (pJsonObject.has("usNickName")) {
							try {
								// Nicknames arrive URL-encoded as UTF-8; a malformed escape leaves
								// nickName empty instead of failing the whole entry.
								nickName = URLDecoder.decode(
										pJsonObject.getString("usNickName"),
										"UTF-8");
							} catch (UnsupportedEncodingException e) {

								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						if (pJsonObject.has("usFace")) {
							face = pJsonObject.getString("usFace");
						}
						userInfoDb.saveUserInfo(uid, nickName, face);
						UserInfos userInfo = new UserInfos();
						userInfo.setUserid(uid);
						userInfo.setUsername(nickName);
						userInfo.setPortrait(face);
						DeepLinkIntent dlIntent = new DeepLinkIntent();
						dlIntent.startPrivateChat(photoApp, mContext, userInfo);
					}
				} catch (JSONException e) {
				} catch (ClassCastException e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks for the next 10 tasks starting at momentsList.getBegin(). readData returns how many
	 * tasks it parsed, and fewer than 10 marks the end: 7 tasks show the "no more" text, while
	 * exactly 10 leave more loading possible.
	 */
	@Override
	public void onLoadMore() {
		final String url = "https://www.app-host.example/api/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("BEGIN", "" + momentsList.getBegin())
				.replace("STEP", "10");
		String url1 = photoApp.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url1, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				int count = momentsList.readData((String) t);

				if (count < 10) {
					listView.onLoadComplete("没有更多数据");
				} else {
					listView.onLoadComplete("");
				}
				refreshMomentList();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// An empty message on failure lets the list try again on the next scroll to the
				// bottom.
				listView.onLoadComplete("");
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onTabSelected(int position) {

	}

	@Override
	public void onRefresh() {
		loadHomeData();
	}

	/**
	 * The tab position is added even when the link is not handled, and the slide-in animation is
	 * set either way.
	 */
	private void openScheme(String scheme, int tabPosition) {
		DeepLinkIntent deepLink = new DeepLinkIntent(mContext, scheme);
		deepLink.putExtra("position", tabPosition);
		if (deepLink.handled) {
			startActivity(deepLink);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.nothing);
	}

	/**
	 * The description falls back to a fixed text. The loop does not break, so if ids repeat the
	 * last matching task's description wins.
	 */
	private void openPhotoShow(int taskId,
			int position, ArrayList<MomentPhoto> list) {
		Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("taskid", taskId);
		bundle.putParcelableArrayList("mlist", list);
		intent.putExtras(bundle);
		intent.putExtra("position", position);
		String des = "示例应用";
		for (Moment job : momentsList.getTasks()) {
			if (job.getTaskId() == taskId) {
				des = job.getDes();
			}
		}
		intent.putExtra("des", des);
		intent.putExtra("taskid", taskId);
		startActivity(intent);

	}

	/**
	 * Opens the task page with comment=1; openCommentList opens the same link with comment=0. Both
	 * go through the parent fragment with request code 13.
	 */
	private void openCommentPage(int taskId) {
		DeepLinkIntent deepLink = new DeepLinkIntent(mContext, "mintakshow://"
				+ taskId);
		if (deepLink.handled) {
			deepLink.putExtra("comment", 1);
			getParentFragment().startActivityForResult(deepLink, 13);
		}
	}

	private void openCommentList(int taskId) {
		DeepLinkIntent deepLink = new DeepLinkIntent(mContext, "mintakshow://"
				+ taskId);
		if (deepLink.handled) {
			deepLink.putExtra("comment", 0);
			getParentFragment().startActivityForResult(deepLink, 13);
		}
	}

	/**
	 * The second argument is stored as the share user id; mainHandler case 5 passes msg.arg2 here.
	 * Only the first task with the id is shared, and no match shares nothing.
	 */
	private void shareTask(int taskId, int typeIndex) {
		this.shareTaskId = taskId;
		this.shareUserId = typeIndex;
		for (Moment job : momentsList.getTasks()) {
			if (job.getTaskId() == taskId) {
				ShareUtils.shareTaskByCustomer(sharePage, listView,
						new ShareCallback(shareHandler), new String[] {
								job.getDes(), job.getDes(),
								job.getFace().contains("http://") ? job.getFace()
										.replace("http://", "") : OssConfig.ossBucketHost
										+ "/" + job.getFace(),
								job.getTaskId() + "" });
				break;
			}
		}
	}

	/**
	 * Reports a finished share for the stored task and user ids; both callbacks are empty, so the
	 * result is never checked.
	 */
	private void reportShareResult() {
		String url = photoApp.buildSignedUrl("https://www.app-host.example/api/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", "" + shareTaskId)
				.replace("TUSER_ID", "" + shareUserId);

		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
	}

	/**
	 * A successful praise changes nothing in the list here; only a failure gives a toast.
	 */
	private void praiseTask(int taskId) {
		String url = photoApp.buildSignedUrl("https://www.app-host.example/api/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION").replace(
				"TASK_ID", "" + taskId);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * The manage popup is built once on first use. setTaskid runs before every show so the reused
	 * popup acts on the current task.
	 */
	private void showManagePopup(int taskId) {
		menuFactory.setTaskid(taskId);
		if (managePopup == null) {
			managePopup = menuFactory.getManagePopup();
			Log.v("typeindex", "new manageWindow");
		}
		if (managePopup != null) {
			managePopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			managePopup.update();
		}
	}

	private void openLabelPage(Topic label) {
		Intent intent = new Intent(mContext, LabelActivity.class);
		intent.putExtra("type", label);
		intent.putExtra("from", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.nothing);
	}

	/**
	 * openAwardPage and openManagePage both use request code 15 through the parent fragment.
	 */
	private void openAwardPage(int taskId) {
		DeepLinkIntent deepLink = new DeepLinkIntent(mContext, "awardpage://"
				+ taskId);
		if (deepLink.handled) {
			getParentFragment().startActivityForResult(deepLink, 15);
		}
	}

	private void openManagePage(int taskId) {
		DeepLinkIntent deepLink = new DeepLinkIntent(mContext, "managepage://"
				+ taskId);
		if (deepLink.handled) {
			getParentFragment().startActivityForResult(deepLink, 15);
		}
	}

	/**
	 * Climbs getParentFragment until a fragment has no parent. The fragment must be nested,
	 * because the first call's result is dereferenced directly.
	 */
	private Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visibleToUser = true;
			this.onVisible();
		} else {
			visibleToUser = false;
			this.onHidden();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * Loads only once per view: the view must exist, the page must be visible, and no load may
	 * have started yet.
	 */
	private void lazyLoad() {
		if (viewCreated && visibleToUser && !lazyLoaded) {
			lazyLoaded = true;
			loadHomeData();
			Log.i("aaaaa", "lazyLoad");
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lazyLoad();
	}

	protected void onHidden() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		lazyLoaded = false;
	}

	/**
	 * Same as refreshAdapter but leaves the footer alone; used after partial updates and later
	 * pages.
	 */
	private void refreshMomentList() {
		if (adapter != null) {
			adapter.setList(momentsList.getTasks());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the server dialog when popup.stat is "1" and popupinfor is present. The dialog is kept
	 * so popupHandler can close it, and each first-page load can show another one.
	 */
	private void showPopupDialog(String response) {
		boolean isNumeric = StringUtils.isNumeric(response);
		if (!isNumeric) {
			try {
				JSONObject myJsonObject = (JSONObject) new JSONTokener(response)
						.nextValue();
				if (myJsonObject.has("popup")) {
					myJsonObject = myJsonObject.getJSONObject("popup");
					String stat = "";
					if (myJsonObject.has("stat")) {
						stat = myJsonObject.getString("stat");
					}
					Log.v("popDialog", "popStat:" + stat);
					if (stat.equals("1")) {
						if (myJsonObject.has("popupinfor")) {
							myJsonObject = myJsonObject
									.getJSONObject("popupinfor");
							PopupContent popupContent = new PopupContent();
							popupContent.data(myJsonObject);
							popupDialog = DialogUtils.showMomentsPopup(mContext,
									popupContent, popupHandler);
							Log.v("popDialog", "popDialog");
						}
					}
				}
			} catch (ClassCastException e) {
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Shows the tips row when message.stat is 1, with avatar, text and a click that hides the row
	 * and opens message.uri. The click listener is set on the whole header view.
	 */
	private void showTipsHeader(String response) {
		boolean isNumeric = StringUtils.isNumeric(response);
		try {
			if (!isNumeric) {
				JSONObject myJsonObject = (JSONObject) new JSONTokener(response)
						.nextValue();
				if (myJsonObject.has("message")) {
					myJsonObject = myJsonObject.getJSONObject("message");
					String face = "";
					String message = "";
					String uri = "";
					if (myJsonObject.has("face")) {
						face = myJsonObject.getString("face");
					}
					if (myJsonObject.has("message")) {
						message = myJsonObject.getString("message");
					}
					if (myJsonObject.has("uri")) {
						uri = myJsonObject.getString("uri");
					}
					if (myJsonObject.has("stat")) {
						tipsStat = myJsonObject.getInt("stat");
					}
					if (tipsStat != 1) {
						tipsLayout.setVisibility(View.GONE);
					} else {
						tipsLayout.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().displayImage(face, tipsHeader);
						tipsText.setText(message);
						final String tipsUri = uri;
						headerView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tipsLayout.setVisibility(View.GONE);

								DeepLinkIntent deeplink = new DeepLinkIntent(
										mContext, tipsUri);

								if (deeplink.handled) {
									startScheme(deeplink);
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

	private void startScheme(DeepLinkIntent deeplink) {
		startActivity(deeplink);
	}

	/**
	 * Re-fetches one task and copies its photos, share count, discuss total and praise into the
	 * matching loaded task. Task id 0 is ignored, and a failure changes nothing.
	 */
	public void loadTaskDetail(int taskId) {
		if (taskId == 0) {
			return;
		}

		String url = "https://www.app-host.example/api/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + taskId);
		String url2 = photoApp.buildSignedUrl(url);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url2, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				boolean isNumeric = StringUtils.isNumeric((String) t);
				if (!isNumeric) {
					try {
						JSONObject myJsonObject = (JSONObject) new JSONTokener(
								(String) t).nextValue();
						Moment job = new Moment();
						job.data(myJsonObject);
						for (Moment mjob : momentsList
								.getTasks()) {
							if (taskId == mjob.getTaskId()) {
								mjob.setPhotoList(job.getPhotoList());
								mjob.setShare(job.getShare());
								mjob.setDiscussTotal(job.getDiscussTotal());
								mjob.setPraise(job.getPraise());
								break;
							}
						}
						// Redraws the row at pendingPosition even when no loaded task matched the
						// id.
						refreshTaskItem(job);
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

	/**
	 * Redraws one visible row in place instead of notifying the whole adapter.
	 */
	private void refreshTaskItem(Moment job) {
		int firstVisibleItem = listView.getFirstVisiblePosition();
		// Child index equals adapter row minus the first visible adapter row. With 2 headers,
		// first visible list item 5 and pendingPosition 4, the index is 4-(5-2)=1, the second
		// child; a negative index or a row below the screen is skipped.
		if (pendingPosition - (firstVisibleItem - listView.getHeaderViewsCount()) >= 0) {
			View v = listView.getChildAt(pendingPosition
					- (firstVisibleItem - listView.getHeaderViewsCount()));
			if (v != null) {
				MomentsAdapter2.ViewHolder2 holder = (MomentsAdapter2.ViewHolder2) v
						.getTag();
				adapter.refreshItem(holder, job, pendingPosition);
			}
		}
	}

	/**
	 * Adds newly uploaded photos to the task's list in place. taskId 0 never matches. Photos
	 * already present, by MomentPhoto equality, are skipped.
	 */
	public void mergePhotos(int taskId, String response) {

		// The stat and msg keys are read but do not affect the merge.
		boolean isNumeric = StringUtils.isNumeric(response);
		try {
			if (!isNumeric) {
				JSONObject myJsonObject = (JSONObject) new JSONTokener(response)
						.nextValue();
				if (myJsonObject.has("stat")) {
					myJsonObject.getString("stat");
				}
				if (myJsonObject.has("msg")) {
					myJsonObject.getString("msg");
				}

				JSONArray tlist = null;
				if (myJsonObject.has("list")) {
					tlist = myJsonObject.getJSONArray("list");
				}
				if (tlist != null && tlist.length() > 0) {
					List<MomentPhoto> photoList = null;

					for (Moment job : momentsList.getTasks()) {

						if (taskId == 0) {
							continue;
						} else if (taskId == job.getTaskId()) {

							photoList = job.getPhotoList();
							break;
						}

					}

					if (photoList != null) {
						// drop the "add photo" placeholder before merging
						Iterator<MomentPhoto> iter = photoList.iterator();
						while (iter.hasNext()) {
							MomentPhoto photoSrc = iter.next();
							if (photoSrc.getPhotoid() == -1) {
								iter.remove();
							}
						}

						for (int j = 0; j < tlist.length(); j++) {
							JSONObject pjObject = (JSONObject) tlist.get(j);
							MomentPhoto photo = new MomentPhoto();
							photo.data(pjObject);
							if (!photoList.contains(photo)) {
								photoList.add(photo);
							}
						}

						// The -1 placeholder goes back on the end only while the list holds fewer
						// than 9 items: 8 photos give 9 entries with the placeholder, and 9 photos
						// give none.
						if (photoList.size() < 9) {
							MomentPhoto photo = new MomentPhoto();
							photo.setPhotoid(-1);
							photo.setTaskid(taskId);
							if (!photoList.contains(photo)) {
								photoList.add(photo);
							}
						}
						refreshMomentList();
					}
				}

			}
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Has two modes. A non-empty photoList replaces the task's list when taskId is above 0.
	 * Otherwise delFaces lists photo ids separated by ";" to remove, so "12;15" drops photos 12
	 * and 15; a non-numeric id makes parseInt throw NumberFormatException, which nothing here
	 * catches.
	 */
	public void updatePhotoList(List<MomentPhoto> photoList, int taskId,
			String delFaces) {
		if (photoList != null && photoList.size() > 0) {
			if (taskId > 0) {
				for (Moment job : momentsList.getTasks()) {
					if (taskId == job.getTaskId()) {
						job.setPhotoList(photoList);
						break;
					}
				}
				refreshMomentList();
			}
		} else if (!StringUtils.isEmpty(delFaces)) {
			String[] delList = delFaces.split(";");
			if (taskId == 0 && delList.length <= 0) {
				return;
			}

			for (Moment job : momentsList.getTasks()) {
				if (taskId == job.getTaskId()) {
					photoList = job.getPhotoList();
					break;
				}
			}
			if (photoList != null) {
				Iterator<MomentPhoto> iter = photoList.iterator();
				while (iter.hasNext()) {
					MomentPhoto photoSrc = iter.next();
					for (int i = 0; i < delList.length; i++) {
						if (photoSrc.getPhotoid() == Integer
								.parseInt(delList[i])) {
							iter.remove();
							break;
						}
					}
				}
				refreshMomentList();
			}
		}
	}

	@Override
	public void onScrollTabChanged(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	/**
	 * Runs on the scheduler thread. It posts the current counter and then increments it, so from 3
	 * it sends 3 and leaves 4.
	 */
	private class SwitchTabTask implements Runnable {

		@Override
		public void run() {

			// The counter is read and incremented while holding the pager object's lock.
			synchronized (headerHolder.viewPager) {
				Message message = pagerHandler2.obtainMessage();
				message.what = 1;
				message.arg1 = headerHolder.currentPosition;
				headerHolder.currentPosition++;
				pagerHandler2.sendMessage(message);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// shutdown stops future ticks, but messages already posted to pagerHandler2 are still
		// delivered.
		scheduler.shutdown();
	}

	/**
	 * Public entry point that re-fetches the first page, replacing the loaded list.
	 */
	public void reloadData() {
		loadHomeData();
	}

	public void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (sharePage != null) {
			sharePage.dismiss();
		}
	}
}
