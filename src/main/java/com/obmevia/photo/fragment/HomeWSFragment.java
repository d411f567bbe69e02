/*
 * Builds the home feed tab. It shows a list with three header views (banner, operation strip, tips
 * strip) and fills it from a JSON page that is fetched with a signed URL, or read from a cached
 * file when the network is down. parseHomeJson reads the banners, buttons, operation strip, popup
 * and tips, and hands the feed to MixedListLoader for HomeFeedAdapter. The adapter's row taps come
 * back as Messages on mainHandler, actionHandler and commentHandler, which run follow, praise,
 * award, share and navigation calls and then patch the matching HomeFeedItem in place. A scheduled
 * executor started in onStart advances the banner through scrollHandler.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Acts as the swipe-refresh listener and the load-more listener of its own list, so pull-down runs
 * onRefresh and reaching the list end runs onLoadMore.
 */
public class HomeWSFragment extends ScrollTabHolderFragment
		implements SwipeRefreshLayout.OnRefreshListener,
		View.OnTouchListener,
		LoadMoreListView.OnLoadMoreListener2 {
	/**
	 * BEGIN and STEP are swapped for the page offset and page size before signing. The other
	 * upper-case placeholders are left in the string that goes to app.buildSignedUrl.
	 */
	private String homeUrlTemplate= "https://www.appserver.example/api/myinfor.php?b=BEGIN&s=STEP&lo=LONGTITUDE" +
			"&la=LATITUDE" +
			"&l=LOCATION" +
			"&i=IMEI" +
			"&d=DEVICE" +
			"&m=MODAL" +
			"&o=OS" +
			"&v=OS_VERSION";
	private Context mContext;
	/**
	 * Set only by setUserVisibleHint; one of the three gates checked by loadIfReady.
	 */
	protected boolean visibleToUser;
	/**
	 * Becomes true at the end of initViews, once every view that loadHomeData touches exists.
	 */
	private boolean viewReady;
	/**
	 * Set at the start of each loadHomeData and cleared in onDestroyView, so loadIfReady loads
	 * again only for a recreated view.
	 */
	private boolean dataLoaded;

	private UserInfosDb userDb;
	/**
	 * Holds the feed rows shown by the adapter. Full loads clear it first, onLoadMore appends the
	 * next page through readData, and getBegin supplies the next offset.
	 */
	private MixedListLoader feedList;
	private HomeFeedAdapter feedAdapter;
	private LoadMoreListView listView;
	private View errorView;

	/**
	 * Read from the "para" argument; used only to name the fallback cache file in loadHomeData's
	 * failure path.
	 */
	private String param;
	/**
	 * Read from a "position" argument that newInstance does not store, so instances built there
	 * get 0; passed to scrollTabHolder on every scroll.
	 */
	private int tabPosition;
	/**
	 * Sent as the "position" extra by openQsGallery.
	 */
	private int position;

	private PhotoApplication app;

	private List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
	private List<HomeButton> buttonList = new ArrayList<HomeButton>();

	/**
	 * bannerWidth and bannerHeight size the banner header in bindBanner. Like the three counts
	 * below, each keeps its previous value when the JSON lacks its key.
	 */
	private int bannerWidth;
	private int bannerHeight;
	private int bannerCount;
	private int buttonCount;
	private int recommendCount;

	private LinearLayout searchHead;
	private AlertDialog popupDialog;
	private RelativeLayout tipsLayout;
	private FrameLayout operLayout;
	private TaskPopupManager popupManager;

	private View tipsHeader;
	private View operHeader;
	private CircleImageView tipsImage;
	private TextView tipsText;
	private TextView operText;

	private SwipeRefreshLayout refreshLayout;

	private ScheduledExecutorService scrollScheduler;
	/**
	 * Kept across parses, so a "message" object without "stat" shows or hides the tips strip
	 * according to the last stat seen.
	 */
	private int tipsStat;

	/**
	 * Both fields are written only when scrolling goes idle: the adapter position of the top row
	 * and that row's pixel offset, or 0 when the list has no children.
	 */
	private int firstVisibleItem;
	private int firstVisibleTop;

	private ImageView returnTopButton;
	/**
	 * Written by shareQs or shareSb just before the share sheet opens, and read by reportQsShare
	 * or reportSbShare when the share callback reports success.
	 */
	private int shareTaskId;
	private int shareUserId;

	private SharePopup sharePage ;

	/**
	 * Index of the feed row last acted on, taken from arg2 in the row handlers. refreshQsView and
	 * refreshSbView use it to find that row's view once the server reply arrives. A second tap
	 * before the reply replaces it, so only the latest row gets rebound.
	 */
	private int itemIndex ;

	/**
	 * manageWindow is built once by showManageWindow and then reused. actionPopup is replaced on
	 * each showPopupForType call with a recognised type.
	 */
	private PopupWindow manageWindow;
	private PopupWindow actionPopup;

	/**
	 * Stores para1 under "para" and para2 under "param2"; only "para" is read back in onCreate.
	 */
	public static HomeWSFragment newInstance(String para1, String para2) {
		HomeWSFragment fragment = new HomeWSFragment();
		Bundle args = new Bundle();
		args.putString("para", para1);
		args.putString("param2", para2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = PhotoApplication.getInstance();
		mContext = getActivity();
		if (getArguments() != null) {
			param = getArguments().getString("para");
			tabPosition = getArguments().getInt("position",0 );
		}

		sharePage = new SharePopup(mContext);
		popupManager = new TaskPopupManager(mContext,app,payHandler);
		userDb = new UserInfosDb(mContext,app);
		feedList = new MixedListLoader();
		feedAdapter = new HomeFeedAdapter(mContext,null,mainHandler,actionHandler,commentHandler,app.getUserIndex());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_home_ws2, container, false);
		// initViews ends by calling startRefresh, so every newly created view starts a full load.
		initViews(rootView,inflater);

		return rootView;
	}
	/**
	 * Finds and wires every view, then adds the three header views in the order banner, operation,
	 * tips. The headers are added before setAdapter, which older ListView versions require. The
	 * resulting header count is what refreshQsView and refreshSbView subtract when they locate a
	 * row.
	 */
	private void initViews(View view,LayoutInflater inflater){
		searchHead = (LinearLayout)view.findViewById(R.id.search_head);
		// The search bar opens SearchActivity.
		searchHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SearchActivity.class);
				startActivity(intent);
			}
		});
		errorView=view.findViewById(R.id.error_view);
		// Stays hidden unless a failed load leaves the feed empty.
		errorView.setVisibility(View.GONE);
		returnTopButton=(ImageView)view.findViewById(R.id.return_top_btn);
		returnTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 is the banner header, because header views occupy the first list
				// positions.
				listView.setSelection(0);
			}
		});
		refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swip);
		// The refresh spinner starts 81 dp from the top and travels to 140 dp, each converted to
		// pixels for the current density.
		refreshLayout.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		listView=(LoadMoreListView)view.findViewById(R.id.list);
		listView.setLoadMoreListen(this);
		// The wrapper pauses image loading only during a fling (pause on scroll false, pause on
		// fling true) and still passes every callback to the inner listener.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance() ,false,true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// Each state change is forwarded to LoadMoreListView's own handler, because this
				// listener takes the list's single scroll-listener slot.
				listView.onScrollStateChanged(view, scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					firstVisibleItem = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					firstVisibleTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				// The parameter firstVisibleItem shadows the field of the same name; the field
				// changes only when scrolling goes idle.
				Log.v("onScroll","firstVisibleItem: " + firstVisibleItem);
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (scrollTabHolder != null) {
					scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
				}
				// Header views count toward the position, so the return-top button appears once
				// position 6 or later is at the top, for example after scrolling past the three
				// headers and three feed rows.
				if(firstVisibleItem >5){
					returnTopButton.setVisibility(View.VISIBLE);
				}else{
					returnTopButton.setVisibility(View.GONE);
				}

			}
		}));

		// Added first, so the banner is list position 0.
		headerBanner = new HomeBannerHolder(mContext,app);
		listView.addHeaderView(headerBanner.getRootView());

		// Inflated with no parent, so the list supplies the layout params when the view is added
		// as a header.
		operHeader = LayoutInflater.from(mContext).inflate(R.layout.gz_oper_view,null);
		operLayout = (FrameLayout)operHeader.findViewById(R.id.oper_layout);
		operLayout.setVisibility(View.GONE);
		operText = (TextView)operHeader.findViewById(R.id.oper_text);
		listView.addHeaderView(operHeader);

		tipsHeader = LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips,null);
		tipsLayout = (RelativeLayout)tipsHeader.findViewById(R.id.tips_layout);
		// Stays hidden until parseTopTips sees a stat of 1.
		tipsLayout.setVisibility(View.GONE);
		tipsImage = (CircleImageView)tipsHeader.findViewById(R.id.tips_header);
		tipsText = (TextView)tipsHeader.findViewById(R.id.tips_text);
		listView.addHeaderView(tipsHeader);

		listView.setAdapter(feedAdapter);
		// viewReady is set before startRefresh because loadHomeData needs errorView, refreshLayout
		// and feedAdapter wired.
		viewReady = true;
		startRefresh();
	}
	/**
	 * Assigned in initViews. ScrollRunnable and scrollHandler read its viewPager and
	 * currentPosition.
	 */
	private HomeBannerHolder headerBanner = null;
	/**
	 * Sizes the banner from the parsed width and height and loads the banners. An empty bannerList
	 * collapses the header to zero height instead of hiding it. Each call sets a new touch
	 * listener on the pager, replacing the one set before.
	 */
	private void bindBanner(){
		if (bannerList.size()>0) {
			headerBanner.resizeBanner(bannerWidth, bannerHeight);
			headerBanner.setBanners(bannerList);
		} else {
			headerBanner.resizeBanner(bannerWidth, 0);
		}

		// Returning false leaves the touch unconsumed, so the ViewPager still gets the swipe while
		// the refresh layout is switched off.
		headerBanner.getViewPager().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						//拖动横幅时禁止下拉刷新
						refreshLayout.setEnabled(false);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						//松开后恢复下拉刷新
						refreshLayout.setEnabled(true);
						break;
				}
				return false;
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();

		scrollScheduler = Executors.newSingleThreadScheduledExecutor();
		// 每隔3秒钟轮换一次图片
		scrollScheduler.scheduleAtFixedRate(
				new ScrollRunnable(), 4, 3, TimeUnit.SECONDS);
	}
	/**
	 * Runs on the executor thread, which must not touch views, so it only posts the current page
	 * index to scrollHandler on the main thread. Example: currentPosition 5 sends arg1 = 5 and
	 * leaves the field at 6 for the next tick. The lock on viewPager keeps the read and the
	 * increment together.
	 */
	private class ScrollRunnable implements Runnable {
		@Override
		public void run() {
			synchronized (headerBanner.viewPager) {
				Message message = scrollHandler.obtainMessage();
				message.what = 1;
				message.arg1 = headerBanner.currentPosition;
				headerBanner.currentPosition ++;
				scrollHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Starts the deep-link intent from this fragment with no transition.
	 */
	private void openRoute(DeepLinkIntent intent){
		this.startActivity(intent);
	}
	/**
	 * Public entry to a full reload, the same path as a pull-down refresh.
	 */
	public void startRefresh() {
		loadHomeData();
	}
	/**
	 * Starts a full reload. dataLoaded is set first, so loadIfReady cannot start a second load.
	 * Offline, it parses the cached homepageWS.json. Online, it fetches the first page of 10
	 * items, parses the reply and saves it as the new cache. On failure it parses the file named
	 * "homepage" + param + ".json" and shows the error view when that produces no feed rows. Each
	 * path clears feedList before parsing, so rows are never doubled.
	 */
	private void loadHomeData(){
		dataLoaded = true;
		errorView.setVisibility(View.GONE);
		feedAdapter.setUserId(app.getUserIndex());
		refreshLayout.setRefreshing(true);
		if (!NetworkDetector.detect(getActivity())) {
			String bannerText = FileUtils.readFile(mContext, "homepageWS.json");
			feedList.clear();
			parseHomeJson(bannerText);

			// The spinner is stopped only while the layout is on screen.
			if (refreshLayout.isShown())
				refreshLayout.setRefreshing(false);
		} else {
			// A full load always asks for offset 0 with 10 items; onLoadMore continues from
			// feedList.getBegin().
			String apiAddress = homeUrlTemplate
					.replace("BEGIN", "0")
					.replace("STEP", "10");
			String url = app.buildSignedUrl(apiAddress);
			FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
			// Each request carries the session cookie taken from the application.
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					if (refreshLayout.isShown())
						refreshLayout.setRefreshing(false);
					Log.v("HomeGzFragment",(String) t);
					feedList.clear();
					parseHomeJson((String)t);
					// The reply is cached only after it has been parsed, so the cache holds the
					// last reply that came back successfully.
					FileUtils.saveFile(mContext, (String)t, "homepageWS.json");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (refreshLayout.isShown())
						refreshLayout.setRefreshing(false);
					String homeJson = FileUtils.readFile(mContext, "homepage" + param + ".json");
					feedList.clear();
					parseHomeJson(homeJson);
					// The error view appears only when the fallback produces no rows; a cache with
					// rows keeps the list visible, with just the toast.
					if(feedList.getList().size()==0)
						errorView.setVisibility(View.VISIBLE);
					Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Parses one home-page reply. Empty input does nothing, not even a list refresh. A purely
	 * numeric reply skips parsing but still rebinds the banner with the old banner list and
	 * refreshes the list, which the caller has already cleared. A JSON error partway through keeps
	 * whatever was parsed so far and skips readData, the popup and the tips. A non-object top
	 * value ends parsing through the ClassCastException catch. In every non-empty case, bindBanner
	 * and refreshList still run.
	 */
	private void parseHomeJson(String json){
		if (!StringUtils.isEmpty(json)) {
			if(!StringUtils.isNumeric(json)) {
				// Banner and button lists are cleared only for a parsable reply, so they
				// accumulate across neither reloads nor load-more pages.
				bannerList.clear();
				buttonList.clear();
				try {
					JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
					if (jsonObj.has("bannerwidth"))
						bannerWidth = jsonObj.getInt("bannerwidth");

					if (jsonObj.has("bannerheight"))
						bannerHeight = jsonObj.getInt("bannerheight");

					if (jsonObj.has("bannercount"))
						bannerCount = jsonObj.getInt("bannercount");

					if (jsonObj.has("buttoncount"))
						buttonCount = jsonObj.getInt("buttoncount");

					if (jsonObj.has("recommendcount"))
						recommendCount = jsonObj.getInt("recommendcount");

					// Banners are appended in array order. A malformed element throws and ends the
					// whole parse at that point.
					if (jsonObj.has("bannerlist")) {
						JSONArray bannerArray = jsonObj.getJSONArray("bannerlist");
						for (int i = 0; i < bannerArray.length(); i++) {
							parseBanner((JSONObject) bannerArray.get(i));
						}
					}

					if (jsonObj.has("buttonlist")) {
						JSONArray buttonArray = jsonObj.getJSONArray("buttonlist");
						for (int i = 0; i < buttonArray.length(); i++) {
							parseButton((JSONObject) buttonArray.get(i));
						}
					}

					// parseOperBanner tokenises the whole reply again, and is called only when an
					// "oper" object is present.
					if (jsonObj.has("oper")) {
						parseOperBanner(json);
					}

					if (jsonObj.has("tjuser")) {

					}
					// readData adds the feed rows to the list that the caller already cleared; the
					// popup and tips are then parsed from the raw string.
					feedList.readData(json);
					parsePopup(json);
					parseTopTips(json);
				} catch (java.lang.ClassCastException clsex) {
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

			}
			// Runs even after a JSON error, so the banner shows whatever was parsed before the
			// failure.
			bindBanner();

			refreshList();
		}
	}
	/**
	 * Shows the promotion dialog only when popup.stat reads as "1". getString turns a numeric 1
	 * into "1", so either form matches. onLoadMore also calls this, so a page that carries the
	 * popup can show it again. popupDialog keeps only the latest dialog, for dialogHandler to
	 * dismiss.
	 */
	private void parsePopup(String json){
		boolean isNum = StringUtils.isNumeric(json);
		if(!isNum)
		try {
			JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
			if (jsonObj.has("popup")) {
				JSONObject popupObj = jsonObj.getJSONObject("popup");
				String popStat = "";
				if (popupObj.has("stat"))
					popStat = popupObj.getString("stat");
				Log.v("popDialog","popStat:"+popStat);

				if (popStat.equals("1")) {
					if (popupObj.has("popupinfor")) {
						JSONObject popObj = popupObj.getJSONObject("popupinfor");

						final PopupContent popContent = new PopupContent();
						popContent.data(popObj);
						popupDialog = DialogUtils.showMomentsPopup(mContext,
								popContent, dialogHandler);
						Log.v("popDialog","popDialog");
					}
				}
			}

		} catch (java.lang.ClassCastException clsex) {
		}catch (JSONException ex){

		}
	}
	/**
	 * Shows or hides the tips strip from the "message" object. With no "message" key, the strip
	 * keeps its current state. getInt also accepts a numeric string such as "1". A tap on the
	 * header hides the strip and opens its deep link if DeepLinkIntent handles it.
	 */
	private void parseTopTips(String json){
		boolean isNum = StringUtils.isNumeric(json);
		try {
			if(!isNum) {
				JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
				if (jsonObj.has("message")) {

					JSONObject boxObj = jsonObj.getJSONObject("message");

					String face = "";
					String message = "";
					String uri = "";
					if (boxObj.has("face"))
						face = boxObj.getString("face");
					if (boxObj.has("message"))
						message = boxObj.getString("message");

					if (boxObj.has("uri"))
						uri = boxObj.getString("uri");

					if (boxObj.has("stat"))
						tipsStat = boxObj.getInt("stat");

					// A final copy of the link so the click listener can capture it.
					final String tipsUri = uri;

					if (tipsStat == 1) {
						tipsLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(face, tipsImage);
						tipsText.setText(message);

						tipsHeader.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tipsLayout.setVisibility(View.GONE);
								DeepLinkIntent intent = new DeepLinkIntent(mContext, tipsUri);
								if (intent.handled) {
									openRoute(intent);
								}
							}
						});
					} else {
						tipsLayout.setVisibility(View.GONE);
					}
				}
			}
		}catch (JSONException ex){

		}
	}
	/**
	 * Shows the operation strip when oper.stat is 1 and hides it for any other value, including a
	 * missing stat, which stays 0. A missing or empty message leaves the text view's previous
	 * text. A tap opens the oper link with a slide-in animation.
	 */
	private void parseOperBanner(String json){
		try {
			JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();

			JSONObject boxObj = jsonObj.getJSONObject("oper");

			int stat = 0;
			String face = "";
			String message = "";
			String uri = "";
			if (boxObj.has("stat"))
				stat = boxObj.getInt("stat");

			if (boxObj.has("face"))
				face = boxObj.getString("face");

			if (boxObj.has("message"))
				message = boxObj.getString("message");

			if (boxObj.has("uri"))
				uri = boxObj.getString("uri");



			final String operUri = uri;

			if (stat == 1) {
				operLayout.setVisibility(View.VISIBLE);

				if(!StringUtils.isEmpty(message))
					operText.setText(message);

				operHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DeepLinkIntent intent = new DeepLinkIntent(mContext, operUri);
						if (intent.handled) {
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
						}
					}
				});
			} else {
				operLayout.setVisibility(View.GONE);
			}
		}catch (JSONException ex){

		}
	}
	/**
	 * Gives the adapter the current feed and jumps to position 0, the banner header. Full loads
	 * use this, while single-row updates use notifyFeedChanged to keep the scroll position.
	 */
	private void refreshList(){
		feedAdapter.setList(feedList.getList());
		feedAdapter.notifyDataSetChanged();
		listView.setSelection(0);
	}
	/**
	 * Missing keys leave the HomeBanner field at its default; a present key with the wrong type
	 * throws JSONException to parseHomeJson.
	 */
	private void parseBanner(JSONObject jsonObj) throws JSONException {

		HomeBanner item = new HomeBanner();

		if (jsonObj.has("title"))
			item.setTitle(jsonObj.getString("title"));

		if (jsonObj.has("uri"))
			item.setUri(jsonObj.getString("uri"));

		if (jsonObj.has("banner"))
			item.setBanner(jsonObj.getString("banner"));

		bannerList.add(item);
	}
	/**
	 * Builds one HomeButton from whichever of the five keys are present and appends it in array
	 * order.
	 */
	private void parseButton(JSONObject jsonObj)throws JSONException{
		HomeButton item = new HomeButton();

		if(jsonObj.has("order"))
			item.setOrder(jsonObj.getInt("order"));

		if(jsonObj.has("imageindex"))
			item.setImageindex( jsonObj.getInt("imageindex"));

		if(jsonObj.has("text"))
			item.setText(jsonObj.getString("text"));

		if(jsonObj.has("imageurl"))
			item.setImageurl(jsonObj.getString("imageurl"));

		if(jsonObj.has("uri"))
			item.setUri(jsonObj.getString("uri"));

		buttonList.add(item);
	}
	/**
	 * Redraws the list from feedList without moving the scroll position.
	 */
	private void notifyFeedChanged(){
		if(feedAdapter!=null) {
			feedAdapter.setList(feedList.getList());
			feedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a follow request for uid. USER_ID is replaced in the string that buildSignedUrl
	 * returns. When stat is "ok", every "qs" row whose author uid matches is marked followed and
	 * the list is redrawn. The server's msg is shown in a dialog whatever the stat. A numeric
	 * reply is ignored.
	 */
	private void followUserFromQs(final int uid){
		String url = app.buildSignedUrl("https://www.appserver.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", "" + uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						String stat = "";
						String msg = "";

						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						if (jsonObj.has("stat"))
							stat = jsonObj.getString("stat");
						if(jsonObj.has("msg"))
							msg = jsonObj.getString("msg");

						if (stat.equals("ok")) {
							for (HomeFeedItem item : feedList.getList()) {
								if (item.getType().equals("qs")) {
									Moment2 taskInfo = item.getMomentsItem();
									if (taskInfo.getUid() == uid)
										taskInfo.setFollow("yes");
								}
							}
							notifyFeedChanged();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * The three openQiushang methods open the same show page with a "comment" extra of 1 for
	 * comments, 0 for likes and 2 for awards. They start it with request code 4 from the parent
	 * fragment, so the result goes to that fragment's onActivityResult.
	 */
	private void openQiushangComments(int tid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://"+tid);
		if (intent.handled) {
			intent.putExtra("comment",1);
			getParentFragmentOrSelf().startActivityForResult(intent, 4);
		}
	}
	private void openQiushangLikes(int tid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://"+tid);
		if (intent.handled) {
			intent.putExtra("comment",0);
			getParentFragmentOrSelf().startActivityForResult(intent, 4);
		}
	}
	private void openQiushangAward(int tid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://"+tid);
		if (intent.handled) {
			intent.putExtra("comment",2);
			getParentFragmentOrSelf().startActivityForResult(intent, 4);
		}
	}
	private void shareQs(int taskId,int userId){
		sharePage.setSiteUrl("http://www.appsite.example/web/pmintask.php?tid=");
		shareTaskId = taskId;
		shareUserId = userId;

		for(HomeFeedItem item:feedList.getList()) {
			if(!item.getType().equals("qs"))
				continue;
			Moment2 taskInfo = item.getMomentsItem();
			if (taskInfo.getId() == taskId) {

				String taskFaceUrl = taskInfo.getThumb();

				String taskTitle = taskInfo.getTitle();
				String taskDes = taskInfo.getDes();

				if (taskFaceUrl.endsWith(".gif")) {
					taskFaceUrl = taskInfo.getFace();
				}
				if (StringUtils.isEmpty(taskTitle) && StringUtils.isEmpty(taskDes)) {
					taskDes = "示例应用";
					taskTitle = "我在示例应用上传了一张照片。";
				} else if (!StringUtils.isEmpty(taskTitle) && StringUtils.isEmpty(taskDes)) {
					taskDes = taskTitle;
				} else if (StringUtils.isEmpty(taskTitle) && !StringUtils.isEmpty(taskDes)) {
					taskTitle = taskDes;
				} else {
					String temp = taskTitle;
					taskTitle = taskDes;
					taskDes = temp;
				}
				ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(shareResultHandler),
						new String[]{taskDes, taskTitle,
								(taskFaceUrl.contains("http://")) ?
										taskFaceUrl.replace("http://", "") :
										OssConfig.ossBucketHost + "/" + taskFaceUrl,
								item.getId() + ""
						});
				break;
			}
		}
	}
	/**
	 * Passes the Topic itself as the "type" extra, with "from" set to 0, and slides the page in
	 * from the right.
	 */
	private void openLabel(Topic topic){
		Intent intent = new Intent(mContext, LabelActivity.class);
		intent.putExtra("type", topic);
		intent.putExtra("from", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	/**
	 * The transition is applied even when DeepLinkIntent does not handle the uri and nothing
	 * starts.
	 */
	private void openUri(String uri){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	/**
	 * The position extra is added before the handled check, so it is in place whenever the intent
	 * is started.
	 */
	private void openUriWithPosition(String uri,int position){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
		intent.putExtra("position",position);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	/**
	 * Sends an award of money for taskId. An empty amount or one below 0.01 stops with a dialog.
	 * The amount is cut, not rounded, to two decimals by ROUND_FLOOR: "1.239" becomes "1.23" and
	 * "0.019" becomes "0.01". On stat "ok" the row's counts are fetched again. The server's msg is
	 * shown as a toast for any non-numeric reply.
	 */
	private void awardMoney(final int taskId, final String money){
		if(StringUtils.isEmpty(money)){
			DialogUtils.showMessageDialog(mContext, "请输入赏金");
			return ;
		}
		float num = Float.parseFloat(money);
		Log.v("awardMoney","" + num);
		if(num<0.01f){
			DialogUtils.showMessageDialog(mContext,"打赏金额不得少于0.01元");
			return ;
		}

		String sourceStr = money ;
		BigDecimal bigDecimal = new BigDecimal(sourceStr);

		BigDecimal bigDecimal1 = bigDecimal.setScale(2,BigDecimal.ROUND_FLOOR);
		String awardAmount = bigDecimal1.toString();
		String url = app.buildSignedUrl("https://www.appserver.example/api/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", "" + taskId)
				.replace("AWARD",awardAmount);
		Log.v("awardMoney",url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						String stat = "";
						String msg = "";
						if (jsonObj.has("stat")) {
							stat = jsonObj.getString("stat");
						}

						if (jsonObj.has("msg")) {
							msg = jsonObj.getString("msg");
						}

						if (stat.equals("ok")) {
							refreshQsItem(taskId);
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Tells the server that the qs share stored by shareQs succeeded. Both the reply and any
	 * failure are ignored.
	 */
	private void reportQsShare(){
		String url = app.buildSignedUrl("https://www.appserver.example/api/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", "" + shareTaskId)
				.replace("TUSER_ID", "" + shareUserId);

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
	 * Any successful HTTP reply, whatever its content, triggers refreshQsItem to pull the new
	 * counts for that row.
	 */
	private void praiseQs(final int taskId){
		String url = app.buildSignedUrl("https://www.appserver.example/api/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", "" + taskId);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				refreshQsItem(taskId);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	private void openQsShow(int taskId){
		String picUrl = "";
		String picId = "";
		for(HomeFeedItem item:feedList.getList()) {
			if(item.getType().equals("qs") && item.getId() == taskId){
				Moment2 taskInfo = item.getMomentsItem();
				picUrl = taskInfo.getPic();
				picId = ""+taskInfo.getId();
			}
		}
		if(picUrl.endsWith(".gif")){
			Intent intent = new Intent(mContext, GifShowActivity.class);
			intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/"+picUrl);
			intent.putExtra("pid", picId);
			startActivity(intent);
		}else {
			Intent intent = new Intent(mContext, QsShowActivity.class);
			intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/"+picUrl);
			intent.putExtra("pid", picId);
			startActivity(intent);
		}

		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	/**
	 * Opens the gallery with the album, title and description of the last "qs" row whose id equals
	 * tid. With no match, the album is empty and the default texts are sent.
	 */
	private void openQsGallery(int tid){
		List<Photo> album = new ArrayList<Photo>();
		Intent intent =new Intent(mContext,QsGrallaryShowActivity.class);
		intent.putExtra("position",position);

		String taskDes = "示例应用";
		String taskTitle = "示例应用";
		for(HomeFeedItem item:feedList.getList()) {
			if(item.getType().equals("qs") && item.getId() == tid) {
				Moment2 momentsItem = item.getMomentsItem();
				taskDes = momentsItem.getDes();
				taskTitle = momentsItem.getTitle();
				album = momentsItem.getAlbumList();
			}
		}
		intent.putExtra("des",taskDes);
		intent.putExtra("title",taskTitle);
		intent.putExtra("taskid",tid+"");
		Bundle bundle=new Bundle();
		bundle.putParcelableArrayList("mlist",(ArrayList<Photo>) album);
		intent.putExtras(bundle);
		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	/**
	 * Fetches the current state of one qs task and copies award count, share, discuss count,
	 * praise and follow into the first matching "qs" row, then rebinds just that row's view. A
	 * taskId of 0 returns at once. Here TASK_ID is replaced before signing. Failures and
	 * unparsable replies leave the row as it was.
	 */
	public void refreshQsItem(final int taskId){
		if(taskId == 0)
			return;
		String url = "https://www.appserver.example/api/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + taskId);
		String urlSigned = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(urlSigned, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						Moment2 moment2 = new Moment2();
						moment2.data(jsonObj);
						for(HomeFeedItem item:feedList.getList()) {
							if(item.getType().equals("qs") && taskId == item.getId()) {
								Moment2 taskInfo = item.getMomentsItem();
								taskInfo.setAwardCount(moment2.getAwardCount());
								taskInfo.setShare(moment2.getShare());
								taskInfo.setDiscussCount(moment2.getDiscussCount());
								taskInfo.setPraise(moment2.getPraise());
								taskInfo.setFollow(moment2.getFollow());
								refreshQsView(taskInfo);
								break;
							}
						}
					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
	}
	/**
	 * Turns itemIndex into a child index of the visible window: itemIndex - (firstVisible -
	 * headerCount). Example: with 3 headers, first visible position 5 and itemIndex 4, this gives
	 * 4 - (5 - 3) = 2, the third visible child. A negative result, or a row below the window where
	 * getChildAt returns null, is skipped; the adapter draws the new values when the row scrolls
	 * into view.
	 */
	private void refreshQsView(Moment2 moment2){
		int visiblePosition = listView.getFirstVisiblePosition();
		Log.v("refreshItem","itemIndex:"+ itemIndex+"---visiblePosition:"+visiblePosition);
		if (itemIndex  - (visiblePosition -listView.getHeaderViewsCount()) >= 0) {
			View child=listView.getChildAt( itemIndex- (visiblePosition -listView.getHeaderViewsCount()) );
			if (child != null) {
				HomeFeedAdapter.ViewHolder holder = (HomeFeedAdapter.ViewHolder)child.getTag();
				feedAdapter.rebindQiushangItem(holder,moment2, itemIndex);
			}
		}
	}
	/**
	 * Sets the task and user on popupManager, then picks one of six popup menus by the type string
	 * ("100", "110", "111", "10", "1101", "1111"). Any other type leaves actionPopup as it was, so
	 * the popup from the previous call, if there is one, is shown. Choices in the popup come back
	 * to payHandler.
	 */
	private void showPopupForType(int taskId,int userId,String type){
		popupManager.setTaskid(taskId);
		popupManager.setSourceType(userId);
		if(type.equals("100")){
			actionPopup=popupManager.getCapturePopup();
		}else if(type.equals("110")){
			actionPopup=popupManager.getCapturePopupMenu3();
		}else if(type.equals("111")){
			actionPopup=popupManager.getCapturePopupMenu2();
		}else if(type.equals("10")){
			actionPopup=popupManager.getCapturePopupMenu4();
		}else if(type.equals("1101")){
			actionPopup=popupManager.getCapturePopupMenu5();
		}else if(type.equals("1111")){
			actionPopup=popupManager.getCapturePopupMenu6();
		}
		if(actionPopup!=null){
			actionPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			actionPopup.update();
		}
	}
	/**
	 * The follow flow for "sb" rows: on "ok", each "sb" row whose task owner id equals uid is
	 * marked followed and the list is redrawn. The msg dialog is shown for any non-numeric reply.
	 */
	private void followUserFromSb(final int uid){
		String url = app.buildSignedUrl("https://www.appserver.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", "" + uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						String stat = "";
						String msg = "";

						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						if (jsonObj.has("stat"))
							stat = jsonObj.getString("stat");
						if(jsonObj.has("msg"))
							msg = jsonObj.getString("msg");

						if (stat.equals("ok")) {
							for (HomeFeedItem item : feedList.getList()) {
								if (item.getType().equals("sb")) {
									Moment taskInfo = item.getTaskItem();
									if (taskInfo.getUserId() == uid)
										taskInfo.setFollow("yes");
								}
							}
							notifyFeedChanged();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Looks up users by id, stores each one in userDb and opens a private chat for each entry in
	 * the returned list. Nicknames are URL-decoded as UTF-8; if decoding fails, the name stays
	 * empty. replaceAll treats "USER_IDS" as a regex, which here matches only the literal text.
	 */
	private void loadUserInfos(int uid) {
		String apiAddress = "https://www.appserver.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("USER_IDS", uid + "");
		String url = app.buildSignedUrl(apiAddress);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
					JSONArray jsonArray = jsonObj.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = (JSONObject) jsonArray.get(i);
						String uid = "";
						if (item.has("uid"))
							uid = item.getString("uid");
						String username = "";
						if (item.has("usNickName")) {
							try {
								username = URLDecoder.decode(item.getString("usNickName"),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						String portrait = "";
						if (item.has("usFace"))
							portrait = item.getString("usFace");
						userDb.saveUserInfo(uid, username, portrait);
						UserInfos info = new UserInfos();
						info.setUserid(uid);
						info.setUsername(username);
						info.setPortrait(portrait);
						DeepLinkIntent intent = new DeepLinkIntent();
						intent.startPrivateChat(app,mContext,info);
					}

				} catch (JSONException ex) {

				} catch (java.lang.ClassCastException clsex) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Same flow as openUri: the transition runs even when the link is not handled.
	 */
	private void openLabelFromUri(String tag_action_id){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, tag_action_id);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	/**
	 * Opens the photo viewer at position with the given album. taskid is written both in the
	 * bundle and as an extra with the same int value. The description comes from the last "sb" row
	 * whose id equals taskId, or the default text.
	 */
	private void openMomentsPhotos(int taskId, int position,ArrayList<MomentPhoto> traceAlbum) {
		Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("taskid", taskId);
		bundle.putParcelableArrayList("mlist",traceAlbum);
		intent.putExtras(bundle);
		intent.putExtra("position", position);

		String taskDes = "示例应用";
		for(HomeFeedItem item:feedList.getList()) {
			if(item.getType().equals("sb") && item.getId() == taskId)
				taskDes = item.getTaskItem().getDes();
		}
		intent.putExtra("des",taskDes);
		intent.putExtra("taskid", taskId);
		startActivity(intent);

	}
	/**
	 * The mintakshow pages use request code 2 and the same "comment" extra: 1 opens comments, 0
	 * opens likes.
	 */
	private void openMintakComments(int tid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://"+tid);
		if (intent.handled) {
			intent.putExtra("comment",1);
			getParentFragmentOrSelf().startActivityForResult(intent, 2);
		}
	}
	private void openMintakLikes(int tid){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://"+tid);
		if (intent.handled) {
			intent.putExtra("comment",0);
			getParentFragmentOrSelf().startActivityForResult(intent, 2);
		}
	}

	/**
	 * Opens the share sheet for the first "sb" row with that id. The site url is empty, the
	 * description is used as both title and text, the face image path is handled as in shareQs,
	 * and the task id comes from the Moment.
	 */
	private void shareSb(int taskId,int userId){
		sharePage.setSiteUrl("");
		shareTaskId = taskId;
		shareUserId = userId;

		for(HomeFeedItem item:feedList.getList()) {
			if(item.getType().equals("sb") && item.getId() == taskId){
				Moment taskInfo = item.getTaskItem();
				ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(shareResultHandler2),
						new String[]{taskInfo.getDes(), taskInfo.getDes(),
								(taskInfo.getFace().contains("http://")) ?
										taskInfo.getFace().replace("http://", "") :
										OssConfig.ossBucketHost + "/" + taskInfo.getFace(),
								taskInfo.getTaskId() + ""
						});
				break;
			}
		}
	}
	/**
	 * Reports a successful sb share with the ids stored by shareSb. Both the reply and any failure
	 * are ignored.
	 */
	private void reportSbShare(){
		String url = app.buildSignedUrl("https://www.appserver.example/api/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", "" + shareTaskId)
				.replace("TUSER_ID", "" + shareUserId);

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
	 * Like praiseQs, any successful reply triggers refreshSbLikes for that row.
	 */
	private void praiseSb(final int taskId){
		String url = app.buildSignedUrl("https://www.appserver.example/api/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", "" + taskId);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				refreshSbLikes(taskId);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * The task id is set on every call, so the reused window acts on the latest task. Its choices
	 * arrive on payHandler as what 7 or 8.
	 */
	private void showManageWindow(int taskId){
		popupManager.setTaskid(taskId);
		if(manageWindow==null) {
			manageWindow = popupManager.getManagePopup();
			Log.v("typeindex","new manageWindow");
		}
		if(manageWindow!=null) {
			manageWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			manageWindow.update();
		}
	}
	/**
	 * The award and manage pages both use request code 12 from the parent fragment.
	 */
	private void openAwardPage(int taskId){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "awardpage://"+taskId);
		if (intent.handled) {
			getParentFragmentOrSelf().startActivityForResult(intent, 12);
		}
	}
	private void openManagePage(int taskId){
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "managepage://"+taskId);
		if (intent.handled) {
			getParentFragmentOrSelf().startActivityForResult(intent, 12);
		}
	}
	/**
	 * Fetches one sb task and copies its photo list, share, discuss total and praise into the
	 * first matching "sb" row, then rebinds that row. A taskId of 0 returns at once. Failures
	 * leave the row unchanged.
	 */
	public void refreshSbLikes(final int taskId){
		if(taskId == 0)
			return;
		String url = "https://www.appserver.example/api/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + taskId);
		String urlSigned = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(urlSigned, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						Moment moment = new Moment();
						moment.data(jsonObj);
						for(HomeFeedItem item:feedList.getList()) {
							if(item.getType().equals("sb") && taskId == item.getId()){
								Moment taskInfo = item.getTaskItem();
								taskInfo.setPhotoList(moment.getPhotoList());
								taskInfo.setShare(moment.getShare());
								taskInfo.setDiscussTotal(moment.getDiscussTotal());
								taskInfo.setPraise(moment.getPraise());
								refreshSbView(taskInfo);
								break;
							}
						}

					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});


	}
	/**
	 * Uses the same child-index arithmetic as refreshQsView, e.g. itemIndex 4, first visible 5 and
	 * 3 headers give child 2.
	 */
	private void refreshSbView(Moment moment){
		int visiblePosition = listView.getFirstVisiblePosition();
		if (itemIndex  - (visiblePosition -listView.getHeaderViewsCount()) >= 0) {
			View child=listView.getChildAt( itemIndex- (visiblePosition -listView.getHeaderViewsCount()) );
			if (child != null) {
				HomeFeedAdapter.ViewHolder holder = (HomeFeedAdapter.ViewHolder)child.getTag();
				feedAdapter.rebindShangbaItem(holder,moment, itemIndex);
			}
		}
	}
	/**
	 * Merges photos from a server reply into the photo list of the first "sb" row with that
	 * taskId. A photo is skipped when photoList.contains reports it, which depends on
	 * MomentPhoto's equals. A reply with an empty or missing list changes nothing. The list is
	 * redrawn whenever the reply has photos, even if no row matched.
	 */
	public void appendSbPhotos(int taskId, String dataString) {
		boolean isNum = StringUtils.isNumeric(dataString);
		if (!isNum)
			try {
				JSONObject jsonObj = (JSONObject) new JSONTokener(dataString).nextValue();
				String statStr = "";
				String msg = "";

				if (jsonObj.has("stat")) {
					statStr = jsonObj.getString("stat");
				}

				if (jsonObj.has("msg")) {
					msg = jsonObj.getString("msg");
				}
				JSONArray jsonArray = null;
				if (jsonObj.has("list")) {
					jsonArray = jsonObj.getJSONArray("list");
				}
				if (jsonArray != null && jsonArray.length() > 0) {
					List<MomentPhoto> photoList = null;

					for (HomeFeedItem item : feedList.getList()) {
						if (item.getType().equals("sb") && taskId != 0 && taskId == item.getId()){
							photoList = item.getTaskItem().getPhotoList();
							break;
						}
					}

					if (photoList != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							MomentPhoto comment = new MomentPhoto();
							comment.data((JSONObject) jsonArray.get(i));
							if (photoList.contains(comment))
								continue;
							photoList.add(comment);
						}
					}
					notifyFeedChanged();
				}

			} catch (JSONException ex) {

			} catch (java.lang.ClassCastException clsex) {
			}
	}
	/**
	 * Works in two modes. A non-empty photos list with a positive taskId replaces the matching
	 * row's photos. Otherwise a pid of semicolon-separated photo ids removes those photos from the
	 * matching row: pid "12;15" drops photos 12 and 15. If no row matches, photoList stays as the
	 * passed photos, and a null list means nothing is done.
	 */
	public void updateSbPhotos(List<MomentPhoto> photos, int taskId, String pid){
		if(photos!=null && photos.size()>0){

			if (taskId > 0){
				for (HomeFeedItem item : feedList.getList()) {
					if (item.getType().equals("sb") && taskId == item.getId()) {
						item.getTaskItem().setPhotoList(photos);
						break;
					}
				}
				notifyFeedChanged();
			}
		}else if(!StringUtils.isEmpty(pid)) {
			String[] idArray = pid.split(";");
			if (taskId == 0 && idArray.length <= 0)
				return;
			List<MomentPhoto> photoList = photos;
			for (HomeFeedItem item : feedList.getList()) {
				if (item.getType().equals("sb") && taskId == item.getId()) {
					photoList = item.getTaskItem().getPhotoList();
					break;
				}
			}
			if (photoList != null) {
				// Removal goes through the Iterator so the list can shrink during the walk without
				// a ConcurrentModificationException.
				Iterator<MomentPhoto> iter = photoList.iterator();
				while (iter.hasNext()) {
					MomentPhoto item = iter.next();
					for (int i = 0; i < idArray.length; i++) {
						if (item.getPhotoid() == Integer.parseInt(idArray[i])) {
							iter.remove();
							break;
						}
					}
				}
				notifyFeedChanged();
			}
		}
	}
	/**
	 * Follow flow for recommendation ("xs") rows. The publisher uid is stored as a string, and an
	 * empty one counts as 0 when compared with uid.
	 */
	private void followUserFromXs(final int uid){
		String url = app.buildSignedUrl("https://www.appserver.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", "" + uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						String stat = "";
						String msg = "";

						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						if (jsonObj.has("stat"))
							stat = jsonObj.getString("stat");
						if(jsonObj.has("msg"))
							msg = jsonObj.getString("msg");

						if (stat.equals("ok")) {
							for (HomeFeedItem item : feedList.getList()) {
								if (item.getType().equals("xs")) {
									HomeRecommend recommend = item.getHomeRecommend();

									int uidFrom = StringUtils.isEmpty(recommend.getPubUid())?0:Integer
											.parseInt(recommend.getPubUid());
									if(uidFrom==uid)
										recommend.setFocus("yes");
								}
							}
							notifyFeedChanged();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});


	}
	/**
	 * Follow flow for user-recommendation ("tj") rows. It marks the uid inside every "tj" row that
	 * lists it, not just the first one.
	 */
	private void followUserFromTj(final int uid){
		String url = app.buildSignedUrl("https://www.appserver.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", "" + uid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				boolean isNum = StringUtils.isNumeric((String)t);
				if(!isNum) {
					try {
						String stat = "";
						String msg = "";

						JSONObject jsonObj = (JSONObject) new JSONTokener((String) t).nextValue();
						if (jsonObj.has("stat"))
							stat = jsonObj.getString("stat");
						if(jsonObj.has("msg"))
							msg = jsonObj.getString("msg");

						if (stat.equals("ok")) {
							for (HomeFeedItem item : feedList.getList()) {
								if (item.getType().equals("tj")) {
									for(UserInfo usItem : item.getUserInfo().getUsers()){
										if(usItem.getUid() == uid)
											usItem.setFocus("yes");
									}
								}
							}
							notifyFeedChanged();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					} catch (JSONException ex) {

					} catch (java.lang.ClassCastException clsex) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Handles taps from recommendation, ad and user rows. what 1 opens a recommendation link, 2
	 * follows from an xs row, 3 opens the space page for arg1, 4 opens an ad link, 5 follows from
	 * a tj row. The follow cases send a logged-out user (user index 0) to the login page.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {

			int uid = app.getUserIndex();
			switch(arg0.what){
				case 1: {
					HomeRecommend item = (HomeRecommend) arg0.obj;
					DeepLinkIntent intent = new DeepLinkIntent(mContext, item.getUri());
					if (intent.handled) {
						startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
					}

				}
				break;
				case 2: {
					int userId = arg0.arg1;
					if (uid == 0) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					} else {
						followUserFromXs(userId);
					}
				}
				break;
				case 3: {
					int taskId = arg0.arg1;
					View itemView = (View)arg0.obj;
					DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://"+taskId);
					if (intent.handled) {
						intent.putExtra("flag",0);
						startActivity(intent);
					}
				}
				break;
				case 4: {
					AdInfo item = (AdInfo)arg0.obj;
					DeepLinkIntent intent = new DeepLinkIntent(mContext, item.getUri());
					if (intent.handled) {
						startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
					}
				}
				break;
				case 5: {
					int userId = arg0.arg1;
					if (uid == 0) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					} else {
						followUserFromTj(userId);
					}
				}
				break;
				default:
					break;
			}
			return false;
		}});

	/**
	 * Handles taps from qs rows. Cases 4, 6, 7, 10 and 11 store arg2 in itemIndex before any
	 * request, so the reply can rebind the right row. Praise, award, comments and follow need a
	 * logged-in user.
	 */
	private Handler actionHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {

			int uid = app.getUserIndex();
			switch(arg0.what){
				case 5:
					shareQs(arg0.arg1,arg0.arg2);
					break;
				case 4:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					if(uid==0) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else
						praiseQs(taskId);
				}
				break;
				case 11:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else {
						// The confirmation dialog's finish action sends a fixed award of "0.01";
						// its share action does nothing.
						DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
							@Override
							public void finish() {
								awardMoney(taskId, "0.01");
							}

							@Override
							public void share() {

							}
						});
					}
				}
				break;
				case 2: {
					int userId = arg0.arg1;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else
						followUserFromQs(userId);
				}
				break;
				case 6:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else
						openQiushangComments(taskId);
				}
				break;
				case 7:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					openQiushangLikes(taskId);
				}
				break;
				case 8:{
					int taskId = arg0.arg1;
					int type = arg0.arg2;
					openQsShow(type);
				}
				break;
				case 12:{
					// The gallery takes its task id from arg2.
					openQsGallery(arg0.arg2);
				}
				break;
				case 10:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					openQiushangAward(taskId);

				}
				break;
				case 9:{
					int taskId = arg0.arg1;
					View itemView = (View)arg0.obj;
					DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://"+taskId);
					if (intent.handled) {
						intent.putExtra("flag",0);
						startActivity(intent);
					}
				}
				break;

				case 14:{
					Topic item =(Topic) arg0.obj;
					openLabel(item);
				}
				break;
				case 15:{
					String uri = (String)arg0.obj;
					openUri(uri);
				}
				break;
				case 16:{
					String uri = (String)arg0.obj;
					openLabelFromUri(uri);
				}
				break;
				default:
					break;
			}

			return false;
		}});

	/**
	 * Handles choices made in TaskPopupManager's popups. Cases 1, 2, 5, 6 and 9 open an upload
	 * page for the task id in obj. The upload url gets TASK_ID from obj and TUSER_ID from arg2,
	 * and the page starts with request code 1. Each of these cases then dismisses actionPopup,
	 * even when obj is null. Case 3 loads a user and opens a chat, and case 4 opens a space page.
	 * Cases 7 and 8 open the award or manage page and dismiss manageWindow.
	 */
	private Handler payHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			switch(arg0.what){
				case 1:{
					if(arg0.obj!=null){
						DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadmomentscapture://"+(Integer) arg0.obj);
						if (intent.handled) {
							intent.putExtra("url", "https://www.appserver.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
									.replace("TASK_ID",""+(Integer) arg0.obj)
									.replace("TUSER_ID",""+ arg0.arg2)
							);
							getParentFragmentOrSelf().startActivityForResult(intent, 1);
						}

					}
				}
				actionPopup.dismiss();
				break;
				case 2:{
					if(arg0.obj!=null){
						DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadmomentalbum://"+(Integer) arg0.obj);
						if (intent.handled) {
							intent.putExtra("url", "https://www.appserver.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
											.replace("TASK_ID",""+(Integer) arg0.obj)
											.replace("TUSER_ID",""+ arg0.arg2)
							);
							getParentFragmentOrSelf().startActivityForResult(intent, 1);
						}

					}
				}
				actionPopup.dismiss();
				break;
				case 3:{
					int uid = app.getUserIndex();
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else
						loadUserInfos(arg0.arg1);
				}
				break;
				case 4:{
					DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://"+arg0.arg1);
					if (intent.handled) {
						intent.putExtra("flag",0);
						startActivity(intent);
					}
				}
				break;
				case 5:{
					if(arg0.obj!=null){
						DeepLinkIntent intent = new DeepLinkIntent(mContext, "upoad1pic://"+(Integer) arg0.obj);
						if (intent.handled) {
							intent.putExtra("url", "https://www.appserver.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
									.replace("TASK_ID",""+(Integer) arg0.obj)
									.replace("TUSER_ID",""+ arg0.arg2)
							);
							getParentFragmentOrSelf().startActivityForResult(intent, 1);
						}

					}
				}
				actionPopup.dismiss();
				break;
				case 6:{
					if(arg0.obj!=null){
						DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadcartoon://"+(Integer) arg0.obj);
						if (intent.handled) {
							intent.putExtra("url", "https://www.appserver.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
											.replace("TASK_ID",""+(Integer) arg0.obj)
											.replace("TUSER_ID",""+ arg0.arg2)
							);
							getParentFragmentOrSelf().startActivityForResult(intent, 1);
						}
					}
				}
				actionPopup.dismiss();
				break;
				case 7:
					openAwardPage(arg0.arg1);
					manageWindow.dismiss();
					break;
				case 8:
					openManagePage(arg0.arg1);
					manageWindow.dismiss();
					break;
				case 9:
					if(arg0.obj!=null){
						// The link carries the task id and arg2 joined by "&/&".
						DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadlink://"+(Integer) arg0.obj+"&/&"+arg0.arg2);
						if (intent.handled) {
							intent.putExtra("url", "http://appserver.example/share/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
											.replace("TASK_ID",""+(Integer) arg0.obj)
											.replace("TUSER_ID",""+ arg0.arg2)
							);
							getParentFragmentOrSelf().startActivityForResult(intent, 1);
						}

					}
					actionPopup.dismiss();
					break;
				default:
					break;
			}
			return false;
		}});

	/**
	 * Handles taps from sb rows. Case 1 opens the type-specific popup, 5 shares, 2 follows, 12
	 * opens the manage window, 3 and 11 open the award and manage pages, 4 praises, 8 opens
	 * photos, 6 and 7 open comments and likes, 9 opens a space page, 14 opens a label and 15 opens
	 * a link with a position. The login check applies where the code reads uid.
	 */
	private Handler commentHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			int uid = app.getUserIndex();
			switch(arg0.what){
				case 1:{
					int taskId = arg0.arg1;
					int userId = arg0.arg2;
					String type = (String)arg0.obj;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else
						showPopupForType(taskId,userId,type);
				}
				break;
				case 5:
					shareSb(arg0.arg1,arg0.arg2);
					break;
				case 2: {
					int userId = arg0.arg1;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else
						followUserFromSb(userId);
				}
				break;
				case 12:
					showManageWindow(arg0.arg1);
					break;
				case 3:{
					int taskId = arg0.arg1;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else{
						openAwardPage(taskId);
					}
				}
				break;
				case 11:{
					int taskId = arg0.arg1;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else{
						openManagePage(taskId);
					}
				}
				break;
				case 4:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					if(uid==0) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else
						praiseSb(taskId);
				}
				break;
				case 8:{
					// Here arg1 is the photo position and arg2 the task id, the reverse of the
					// other cases.
					int position = arg0.arg1;
					int taskId = arg0.arg2;
					ArrayList<MomentPhoto> traceAlbum = (ArrayList<MomentPhoto>)arg0.obj;
					openMomentsPhotos(taskId,position,traceAlbum);
				}
				break;
				case 6:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else
						openMintakComments(taskId);
				}
				break;
				case 7:{
					int taskId = arg0.arg1;
					itemIndex = arg0.arg2;
					openMintakLikes(taskId);
				}
				break;
				case 9:{
					int taskId = arg0.arg1;
					View itemView = (View)arg0.obj;
					DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://"+taskId);
					if (intent.handled) {
						intent.putExtra("flag",0);
						startActivity(intent);
					}
				}
				break;
				case 14:{
					Topic item =(Topic) arg0.obj;

					openLabel(item);
				}
				break;
				case 15:{
					String uri = (String)arg0.obj;
					int traceId = arg0.arg1;
					openUriWithPosition(uri,traceId);
				}
				break;
				default:
					break;
			}
			return false;
		}});
	/**
	 * Receives the qs share result: 0 means success and is reported to the server, 1 failure, 2
	 * cancel. The share sheet is dismissed after any message.
	 */
	private Handler shareResultHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {

			switch(arg0.what){
				case 0:
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					reportQsShare();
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
			if(sharePage!=null)
			sharePage.dismiss();
			return false;
		}});
	/**
	 * Same result codes as shareResultHandler, but a success is reported through the sb share
	 * endpoint.
	 */
	private Handler shareResultHandler2 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			switch(arg0.what){
				case 0:
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					reportSbShare();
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
			if(sharePage!=null)
				sharePage.dismiss();
			return false;
		}});
	/**
	 * Handles the popup dialog from parsePopup. For what 1, a logged-in user gets the link opened
	 * with request code 18 and the dialog dismissed, while a logged-out user is sent to login and
	 * the dialog stays open. What 2 only dismisses the dialog.
	 */
	private Handler dialogHandler =new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {

			switch(arg0.what){
				case 1:{
					int uid = app.getUserIndex();
					if(uid==0){
						Intent intent =new Intent(mContext,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext,intent);
					}else{
						String uri = (String)arg0.obj;
						DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
						if (intent.handled) {
							getParentFragmentOrSelf().startActivityForResult(intent, 18);
						}
						if(popupDialog!=null)
							popupDialog.dismiss();
						break;
					}

				}
				break;
				case 2:
					if(popupDialog!=null)
						popupDialog.dismiss();
					break;
				default:
					break;
			}
			return false;
		}});
	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper, and the pager
	 * change happens off the executor thread. arg1 is the index read before ScrollRunnable
	 * incremented it.
	 */
	private Handler scrollHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {

			switch(arg0.what){
				case 1:
					headerBanner.viewPager.setCurrentItem(arg0.arg1);
					break;
				default:
					break;
			}
			return false;
		}
	});
	/**
	 * Maps what 1, 2 and 3 to the three publish deep links and starts the one DeepLinkIntent
	 * handles.
	 */
	private Handler publishHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			DeepLinkIntent intent = null;
			switch(arg0.what){
				case 1:
					intent = new DeepLinkIntent(mContext, "pubtask://normal");
					break;
				case 2:
					intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
					break;
				case 3:
					intent = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
					break;
				default:
					break;
			}
			if (intent.handled) {
				startActivity(intent);
			}
			return false;
		}
	});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch to the view's normal handling.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops the periodic banner task. onStart creates a new executor next time.
		scrollScheduler.shutdown();
	}

	/**
	 * Asks for the next 10 items from feedList.getBegin() and appends them. readData's return
	 * value is taken as the number of items added. A page with fewer than 10, e.g. 7, ends loading
	 * with a no-more message and hides the footer. Banners and tips are not reparsed here, only
	 * the popup. A failure just resets the footer so another load can start.
	 */
	@Override
	public void onLoadMore() {
		String apiAddress = homeUrlTemplate
				.replace("BEGIN", "" + feedList.getBegin())
				.replace("STEP", "10");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(app.buildSignedUrl(apiAddress), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Log.i("HomeGzFragment",(String) t);
				if(feedList.readData((String) t)<10){
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				}
				else{
					listView.onLoadComplete("");
				}
				notifyFeedChanged();

				parsePopup((String)t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onLoadComplete("");
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull-down runs the same full reload as startRefresh, which clears the feed and jumps
		// back to the top.
		loadHomeData();
	}

	/**
	 * Required by ScrollTabHolderFragment; this tab does nothing with either call.
	 */
	@Override
	public void adjustScroll(int index) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {

	}
	/**
	 * Returns the containing fragment, so activities started for a result through it report to
	 * that fragment's onActivityResult.
	 */
	private Fragment getParentFragmentOrSelf()
	{
		return this.getParentFragment();
	}
	//重写是否显示了Fragment的方法，这是ViewPager切换Fragment时自动执行的方法
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back after super so the flag matches what the base class stored.
		if (getUserVisibleHint()) {
			//切换到可见的页面
			visibleToUser = true;
			onVisibleLoad();
		} else {
			//切换到不可见的页面
			visibleToUser = false;
			onHiddenLoad();
		}
	}

	//这个方法名随便取，起到加载的作用就行
	protected void onVisibleLoad() {

		loadIfReady();
	}
	/**
	 * All three conditions must hold. initViews already calls startRefresh, which sets dataLoaded,
	 * so this starts a load only when onDestroyView has cleared the flag and the tab becomes
	 * visible again.
	 */
	private void loadIfReady() {
		if (viewReady && visibleToUser && !dataLoaded) {
			loadHomeData();
		}
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Covers a tab made visible before its view existed: the visibility call was skipped then,
		// and this call runs the check again.
		loadIfReady();
	}

	//这个方法名随便取，起到不加载的作用就行
	protected void onHiddenLoad() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets the next view pass loadIfReady's dataLoaded check.
		dataLoaded = false;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Dismisses a share sheet left open when returning from a share target.
		if(sharePage!=null)
			sharePage.dismiss();
	}
	public void stopRefreshing() {
		// Public so that outside code can stop the refresh spinner.
		refreshLayout.setRefreshing(false);
	}
}
