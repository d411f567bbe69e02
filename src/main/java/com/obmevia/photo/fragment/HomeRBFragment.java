/*
 * Shows a pull-to-refresh list headed by a banner pager and a button pager, filled lazily from one
 * signed GET request. setUserVisibleHint and onActivityCreated both go through loadIfReady, which
 * fetches only when the view is built, the page is visible and no load has started yet.
 * onDestroyView clears that flag so a rebuilt view fetches again. On success the body is parsed
 * into the banner and button lists, its rows are handed to dataStore under the key photolsit, and
 * then the headers and adapter are refreshed. The adapter is given recommendHandler, whose message
 * 1 opens a row's uri.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeRBFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2 {

	private String para;
	private String extraParam2;

	/**
	 * Starts true, so a fragment that never receives setUserVisibleHint still loads from
	 * onActivityCreated.
	 */
	protected boolean userVisible = true;
	private boolean viewReady; // 标识，view是否已经准备好，作为lazy load的标识之一
	/**
	 * Set before the request is sent, so a failed request is not retried by later visibility
	 * changes. Only pull-to-refresh or a rebuilt view fetches again.
	 */
	private boolean dataLoaded;

	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;

	private HomeRecommendLoader dataStore;
	private TwoColumnRecommendAdapter adapter;
	/**
	 * These values are filled from the response; only bannerWidth and bannerHeight are read again,
	 * by refreshHeader.
	 */
	private int bannerCount;
	private int buttonCount;
	private int recommendCount;
	private int bannerWidth;
	private int bannerHeight;

	private View errorView;

	private PhotoApplication app;
	private Context mContext;

	private List<HomeBanner> banners = new ArrayList<HomeBanner>();
	private List<HomeButton> buttons = new ArrayList<HomeButton>();
	private List<HomeRecommend> recommends = new ArrayList<HomeRecommend>();

	/**
	 * Built during construction, so it runs on the looper of the thread that creates the fragment.
	 * Returning false lets Handler.handleMessage run after the callback too.
	 */
	private Handler recommendHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HomeRecommend recommend = (HomeRecommend) msg.obj;

				DeepLinkIntent intent = new DeepLinkIntent(mContext, recommend.getUri());
				// When DeepLinkIntent does not handle the uri, the message is dropped and nothing
				// opens.
				if (intent.handled) {
					intent.putExtra("title", recommend.getTitle());
					intent.putExtra("des", recommend.getDes());
					intent.putExtra("logo", recommend.getPhoto());
					intent.putExtra("url", "");
					intent.putExtra("ishttp", "1");
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The arguments go into the Bundle under "para" and "param2", which onCreate reads back, so
	 * they survive recreation by the framework.
	 */
	public static HomeRBFragment newInstance(String param1, String param2) {
		HomeRBFragment fragment = new HomeRBFragment();
		Bundle args = new Bundle();
		args.putString("para", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public HomeRBFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = PhotoApplication.getInstance();
		// The Activity is captured once here; recommendHandler later casts this field to Activity.
		mContext = getActivity();
		if (getArguments() != null) {
			para = getArguments().getString("para");
			extraParam2 = getArguments().getString("param2");
		}
		dataStore = new HomeRecommendLoader();
		// The adapter starts with a null list; refreshAdapter supplies rows after each parse.
		adapter = new TwoColumnRecommendAdapter(mContext, null, recommendHandler);
	}

	/**
	 * Needs initViews to have run, because errorView and refreshLayout are used at once.
	 */
	private void loadData() {
		errorView.setVisibility(View.GONE);
		refreshLayout.setRefreshing(true);
		String requestString = "https://www.photo-app.example/task/list.php?"
				+ "para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// Only the PARA token is replaced here, and para must be non-null, since String.replace
		// throws NullPointerException on a null replacement. The other tokens are passed to
		// buildSignedUrl unchanged.
		requestString = requestString.replace("PARA", para);
		String final2 = app.buildSignedUrl(requestString);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(final2, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {

				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// Clearing before parsing makes each response replace the rows instead of adding
				// to them.
				dataStore.clear();
				parseResponse((String) t);
				// The raw body is saved even when parsing fails; for para "3" the file is
				// homepage3.json.
				FileUtils.saveFile(mContext, (String) t, "homepage" + para + ".json");

			}

			@Override
			public void onFailure(Throwable t, int errorNum, String strMsg) {
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// The error view appears only when no rows remain to
				// show.
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
				// The existing rows stay on screen after a failure, and only the toast is shown.
				if (dataStore.getList().size() == 0)
					errorView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * An empty body returns before any refresh. A purely numeric body, such as "0", skips parsing
	 * but still refreshes the headers and adapter with the lists from the previous response.
	 */
	private void parseResponse(String response) {
		if (StringUtils.isEmpty(response)) {
			return;
		}

		if (!StringUtils.isNumeric(response)) {
			banners.clear();
			buttons.clear();
			recommends.clear();
			try {
				JSONTokener jsonParser = new JSONTokener(response);

				// The top-level value must be a JSON object. Any other value throws
				// ClassCastException, which is caught below like a JSONException.
				JSONObject object = (JSONObject) jsonParser.nextValue();
				// A key absent from the response leaves the field at its previous value, or 0
				// before the first response.
				if (object.has("bannerwidth"))
					bannerWidth = object.getInt("bannerwidth");
				if (object.has("bannerheight"))
					bannerHeight = object.getInt("bannerheight");
				if (object.has("bannercount"))
					bannerCount = object.getInt("bannercount");
				if (object.has("buttoncount"))
					buttonCount = object.getInt("buttoncount");
				if (object.has("recommendcount"))
					recommendCount = object.getInt("recommendcount");

				// bannerlist and buttonlist are both required. A missing one throws JSONException,
				// which skips every later step, including readDataByKey, while banners already
				// added are kept.
				JSONArray list = object.getJSONArray("bannerlist");
				for (int i = 0; i < list.length(); i++) {
					parseBanner((JSONObject) list.get(i));

				}

				list = object.getJSONArray("buttonlist");
				for (int i = 0; i < list.length(); i++) {
					parseButton((JSONObject) list.get(i));
				}

				// dataStore parses the whole response string again by itself, not the JSONObject
				// built above.
				dataStore.readDataByKey(response, "photolsit");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		// Runs even after a caught exception, so whatever was parsed before the failure is shown.
		refreshHeader();
		refreshAdapter();
	}

	private void refreshAdapter() {
		adapter.setList(dataStore.getList());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Missing fields are left unset on the banner. A list element that is not an object fails
	 * earlier, at the cast in the caller.
	 */
	private void parseBanner(JSONObject in) throws JSONException {
		HomeBanner banner = new HomeBanner();
		if (in.has("title"))
			banner.setTitle(in.getString("title"));
		if (in.has("uri"))
			banner.setUri(in.getString("uri"));
		if (in.has("banner"))
			banner.setBanner(in.getString("banner"));
		banners.add(banner);
	}

	private void parseButton(JSONObject in) throws JSONException {
		HomeButton button = new HomeButton();
		if (in.has("order"))
			button.setOrder(in.getInt("order"));
		if (in.has("imageindex"))
			button.setImageindex(in.getInt("imageindex"));
		if (in.has("text"))
			button.setText(in.getString("text"));
		if (in.has("imageurl"))
			button.setImageurl(in.getString("imageurl"));
		if (in.has("uri"))
			button.setUri(in.getString("uri"));
		buttons.add(button);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_xs, container, false);
		initViews(rootView);
		return rootView;
	}

	private HomeBannerHolder bannerView = null;
	private ButtonPagerView buttonHeader = null;

	private void initViews(View rootView) {
		errorView = rootView.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		listView = (LoadMoreListView) rootView.findViewById(R.id.list);
		listView.setLoadMoreListen(this);

		// PauseOnScrollListener pauses image loading only while flinging, not during normal
		// scrolling. It forwards every scroll event to listView so listView's own scroll handling
		// still runs.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						listView.onScrollStateChanged(view, scrollState);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}));
		bannerView = new HomeBannerHolder(mContext, app);
		buttonHeader = new ButtonPagerView(mContext, app);
		// The headers go in before setAdapter, because older platform versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(bannerView.getRootView());
		listView.addHeaderView(buttonHeader.getView());
		listView.setAdapter(adapter);
		listView.hideFooter();
		// Together with userVisible, this flag gates loadIfReady.
		viewReady = true;
	}

	/**
	 * When no banners were parsed, a height of 0 is passed so the banner header takes no space.
	 */
	private void refreshHeader() {
		if (banners.size() > 0) {
			bannerView.resizeBanner(bannerWidth, bannerHeight);
			bannerView.setBanners(banners);
		} else {
			bannerView.resizeBanner(bannerWidth, 0);
		}

		buttonHeader.setButtons(buttons);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Returns false so touch events are never consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		event.getAction();
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Calls loadData directly, bypassing dataLoaded, so a pull always fetches.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back after super has stored it, so it matches isVisibleToUser.
		if (getUserVisibleHint()) {
			userVisible = true;
			onVisible();

		} else {
			userVisible = false;
			onHidden();
		}
	}

	protected void onVisible() {
		loadIfReady();
	}

	/**
	 * Called from both setUserVisibleHint and onActivityCreated because either may come first. A
	 * hint that arrives before the view exists is ignored here and picked up later by
	 * onActivityCreated.
	 */
	private void loadIfReady() {
		if (viewReady && userVisible && !dataLoaded) {
			dataLoaded = true;
			loadData();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadIfReady();
	}

	protected void onHidden() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// viewReady is left true. Clearing dataLoaded lets the next visible hint or
		// onActivityCreated fetch into the rebuilt view.
		dataLoaded = false;
	}

	/**
	 * Message 1 moves the banner pager to the page given in arg1.
	 */
	private Handler bannerPageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				bannerView.viewPager.setCurrentItem(msg.arg1);
				break;
			default:
				break;
			}
			return false;
		}
	});

}
