/*
 * Shows a paged list of users (16 per request, f=2) for a given uid, under a profile header,
 * inside a scrolling tab. The first page is requested in onCreate, and the response lands in the
 * UserInfoList `followData`, whose list the UserListAdapter displays. Pull-to-refresh reloads page
 * one and load-more appends from followData.getBegin(). Adapter rows talk back through `mHandler`,
 * which either sends a request carrying an id or opens a deep link. Scroll events go to
 * `mScrollTabHolder` with this tab's position, and restoreScroll lines the list up again from an
 * offset.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.MainPageActivity3;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registered as the SwipeRefreshLayout refresh listener and the LoadMoreListView load-more
 * listener in onCreateView.
 */
public class MineFollowedFragment extends ScrollTabHolderFragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

	private LoadMoreListView listView;
	/**
	 * Tab index from the arguments; each scroll report to mScrollTabHolder carries it.
	 */
	private int mPosition;

	private Context mContext;
	private SwipeRefreshLayout swipeRefresh;

	private UserListAdapter adapter;
	private UserInfoList followData;

	private PhotoApplication app;
	/**
	 * On these versions a touch listener also reports a zero offset to the tab holder (see
	 * onActivityCreated).
	 */
	public static final boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	private View companyHeader;
	private View selfHeader;

	/**
	 * 90dp converted to pixels; restoreScroll compares the incoming offset against it.
	 */
	private int scrollThreshold;
	private UserExtraInfo userInfo;

	private int userId;

	/**
	 * Set when scrolling goes idle and read back by restoreScroll when the offset is at or under
	 * the threshold.
	 */
	private int savedFirstPosition;

	private int savedFirstTop;

	/**
	 * True when the uid argument equals app.getUserIndex(); it picks the request endpoint and is
	 * passed to the adapter.
	 */
	private boolean isSelf = false;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			final int position = msg.arg1;
			switch (msg.what) {
			case 2:
				followUser(position);
				break;
			case 3:
				DeepLinkIntent intent = new DeepLinkIntent(mContext,
						"qzspace://" + msg.arg1);
				// The intent is started only when DeepLinkIntent reports it could handle the link.
				if (intent.handled) {
					startActivity(intent);
				}
			}
			return false;
		}

	});

	/**
	 * Puts the position argument into the idol parameter, signs the URL through the application
	 * and sends a GET with the app cookie header.
	 */
	private void followUser(final int position) {
		String uri = "https://www.app.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("USER_ID", position + "");
		String signedUri = app.buildSignedUrl(uri);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(signedUri, new net.tsz.afinal.http.AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A purely numeric body ends here without a dialog.
				if (StringUtils.isNumeric((String) t))
					return;
				// A body that is not a JSON object throws on the cast or the parse, and both
				// exceptions are swallowed, so nothing is shown.
				try {
					JSONObject resultJson = (JSONObject) new JSONTokener(
							(String) t).nextValue();
					// Stays empty when the response has no "msg", so the dialog then shows an
					// empty message.
					String msg = "";
					if (resultJson.has("stat")) {
						resultJson.getString("stat");
					}
					if (resultJson.has("msg")) {
						msg = resultJson.getString("msg");
					}
					DialogUtils.showMessageDialog(mContext, msg);
				} catch (JSONException e) {

				} catch (ClassCastException e) {

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Every failed request in this class shows the same long toast.
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Arguments as onCreate reads them: the tab position and the user whose list is shown. */
	public static MineFollowedFragment newInstance(int position, int uid) {
		MineFollowedFragment f = new MineFollowedFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("uid", uid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to be attached, since both values come from getActivity().
		app = (PhotoApplication) getActivity().getApplication();
		mContext = getActivity();
		followData = new UserInfoList();
		if (getArguments() != null) {
			mPosition = getArguments().getInt("position");
			// uid defaults to 0. newInstance never stores "ueinfo", so in that path userInfo falls
			// back to an empty UserExtraInfo.
			userId = getArguments().getInt("uid", 0);
			userInfo = getArguments().getParcelable("ueinfo");
		}
		// Gives the header code a non-null object to call getters on.
		if (userInfo == null) {
			userInfo = new UserExtraInfo();
		}

		if (userId == app.getUserIndex()) {
			isSelf = true;
		} else {
			isSelf = false;
		}

		mPosition = getArguments().getInt("position");

		scrollThreshold = DisplayUtil.dip2px(mContext, 90);
		// The request starts before any view exists, and its success callback uses the adapter
		// that setupList creates in onCreateView.
		loadFollowed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loadmore_list, null);
		listView = (LoadMoreListView) view.findViewById(R.id.loadmore_listView);
		listView.setLoadMoreListen(this);

		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swip_index);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh
				.setColorSchemeResources(android.R.color.holo_blue_light,
						android.R.color.holo_red_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_green_light);
		// The placeholder is added first, so it is list position 0 and the profile header is
		// position 1, which restoreScroll selects.
		View header = inflater.inflate(R.layout.view_header_placeholder,
				listView, false);
		listView.addHeaderView(header);
		// Both headers are inflated and filled here, but setupList attaches only one of them,
		// chosen by role.
		companyHeader = inflater.inflate(R.layout.view_company_info, listView,
				false);
		updateCompanyInfo();
		selfHeader = inflater.inflate(R.layout.view_self_info, listView, false);
		updateSelfInfo();
		setupList();
		return view;
	}

	/**
	 * Swaps the header when the role changes. removeHeaderView returns true only if the other
	 * header was attached. For example, going from role "0" to "1" removes selfHeader and adds
	 * companyHeader, while staying at "1" adds nothing. It then reloads page one, so the views
	 * must already exist.
	 */
	public void updateUserInfo(UserExtraInfo userInfo, int userId) {
		this.userId = userId;
		this.userInfo = userInfo;
		if (this.userInfo.getRole().equals("1")) {
			if (listView.removeHeaderView(selfHeader)) {
				listView.addHeaderView(companyHeader);
			}
			updateCompanyInfo();
		} else {
			if (listView.removeHeaderView(companyHeader)) {
				listView.addHeaderView(selfHeader);
			}
			updateSelfInfo();
		}
		onRefresh();
	}

	/**
	 * An empty name or address shows a prompt string instead. Each call replaces the click
	 * listener.
	 */
	private void updateCompanyInfo() {
		TextView nameView = (TextView) companyHeader
				.findViewById(R.id.company_name);
		nameView.setText(userInfo.getName().equals("") ? "您还未填写公司名称"
				: userInfo.getName());

		TextView addrView = (TextView) companyHeader
				.findViewById(R.id.company_addr);
		addrView.setText(userInfo.getAddr().equals("") ? "您还未填写公司地址"
				: userInfo.getAddr());
		companyHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CompanyInfoActivity.class);
				intent.putExtra("ueInfo", userInfo);
				intent.putExtra("touid", userId);
				// In SpaceActivity6 this fragment receives request 22. In MainPageActivity3 the
				// root fragment starts it and so gets the result. Any other host opens nothing.
				if (mContext instanceof SpaceActivity6) {
					startActivityForResult(intent, 22);
				} else if (mContext instanceof MainPageActivity3) {
					getRootFragment().startActivityForResult(intent, 22);
				}
			}
		});
	}

	/**
	 * The description, or a prompt when it is empty, is always shown. Only the own profile gets an
	 * editor (request 21, key "des"); for anyone else the edit icon is hidden.
	 */
	private void updateSelfInfo() {
		TextView introView = (TextView) selfHeader
				.findViewById(R.id.self_intro);
		introView.setText(userInfo.getDes().equals("") ? "您还没有简介" : userInfo
				.getDes());
		if (userId == app.getUserIndex()) {
			selfHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SelfInfoActivity.class);
					intent.putExtra("intro", userInfo.getDes());
					intent.putExtra("title", "个人简介");
					intent.putExtra("key", "des");
					if (mContext instanceof SpaceActivity6) {
						startActivityForResult(intent, 21);
					} else if (mContext instanceof MainPageActivity3) {
						getRootFragment().startActivityForResult(intent, 21);
					}
				}
			});
		} else {
			selfHeader.findViewById(R.id.self_icon).setVisibility(View.GONE);
		}
	}

	/**
	 * A role of "1" gets the company header and every other role the self header. The adapter
	 * starts on followData's current list.
	 */
	private void setupList() {
		if (userInfo.getRole().equals("1")) {
			listView.addHeaderView(companyHeader);
		} else {
			listView.addHeaderView(selfHeader);
		}

		adapter = new UserListAdapter(mContext, followData.getmList(),
				mHandler, isSelf);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Cancelled or failed results change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 21:
			// Request 21 updates only the description, while request 22 replaces the whole
			// userInfo with the returned object.
			String newIntro = data.getStringExtra("newIntro");
			if (newIntro != null) {
				userInfo.setDes(newIntro);
				updateSelfInfo();
			}
			break;
		case 22:
			UserExtraInfo ueInfo = data.getParcelableExtra("ueInfo");
			if (ueInfo != null) {
				userInfo = ueInfo;
				updateCompanyInfo();
			}
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener forwards events to the list's own scroll handling as well as to the tab
		// holder.
		listView.setOnScrollListener(new ScrollListener());
		listView.setDividerHeight(0);
		if (isPreHoneycomb) {
			listView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null) {
						mScrollTabHolder.onScrollOffset(listView, 0, 0, 0, mPosition);
					}
					return false;
				}
			});

		}
	}

	/**
	 * Fetches the first page (b=0, s=16). The own-profile endpoint takes no uid, and the other
	 * endpoint adds userId. followData is not cleared first, so this runs once, from onCreate.
	 */
	private void loadFollowed() {
		String tempUri;
		if (isSelf) {
			tempUri = "https://www.app.example/api/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2")
					.replace("BEGIN", "0").replace("STEP", "16");
		} else {
			tempUri = "https://www.app.example/api/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2")
					.replace("BEGIN", "0").replace("STEP", "16")
					.replace("USER_ID", "" + userId);
		}
		String uri = app.buildSignedUrl(tempUri);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(uri, new net.tsz.afinal.http.AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				followData.readData((String) t);
				adapter.setList(followData.getmList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Asks for the same first page as loadFollowed but clears followData before parsing, so the
	 * list is replaced, not appended.
	 */
	@Override
	public void onRefresh() {
		String tempUri;
		if (isSelf) {
			tempUri = "https://www.app.example/api/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2")
					.replace("BEGIN", "0").replace("STEP", "16");
		} else {
			tempUri = "https://www.app.example/api/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2")
					.replace("BEGIN", "0").replace("STEP", "16")
					.replace("USER_ID", "" + userId);
		}

		String uri = app.buildSignedUrl(tempUri);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(uri, new net.tsz.afinal.http.AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				followData.clear();
				followData.readData((String) t);
				// Stops the spinner only while the layout is on screen.
				if (swipeRefresh.isShown()) {
					swipeRefresh.setRefreshing(false);
				}
				// Creates the adapter if the response arrives before setupList has run.
				if (adapter == null) {
					adapter = new UserListAdapter(mContext,
							followData.getmList(), mHandler, isSelf);
					listView.setAdapter(adapter);
				} else {
					adapter.setList(followData.getmList());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				swipeRefresh.setRefreshing(false);
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onLoadMore() {
		String tempUri;
		if (isSelf) {
			// The start index comes from followData.getBegin(), so each page continues where the
			// previous one ended.
			tempUri = "https://www.app.example/api/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2")
					.replace("BEGIN", "" + followData.getBegin())
					.replace("STEP", "16");
		} else {
			tempUri = "https://www.app.example/api/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2")
					.replace("BEGIN", "" + followData.getBegin())
					.replace("STEP", "16").replace("USER_ID", "" + userId);
		}

		String uri = app.buildSignedUrl(tempUri);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(uri, new net.tsz.afinal.http.AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A result of 16, the page size asked for in s, clears the footer so more can
				// load. Any other value, such as 7, shows the no-more-data text.
				int result = followData.readData((String) t);
				switch (result) {
				case 16:
					listView.onLoadComplete("");
					break;
				default:
					listView.onLoadComplete("没有更多数据");
					break;
				}
				adapter.setList(followData.getmList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
				// Resets the footer after a failure so loading can be tried again.
				listView.onLoadComplete("");
			}
		});
	}

	/**
	 * Does nothing only when the offset is 0 and the list is already past position 0, for example
	 * scrolled to row 5. An offset above the threshold places the profile header (position 1) that
	 * many pixels down. A smaller offset uses the saved idle position, unless that was 0.
	 */
	@Override
	public void restoreScroll(int scrollPosition) {

		if (scrollPosition != 0
				|| listView.getFirstVisiblePosition() < 1) {

			if (scrollPosition > scrollThreshold) {
				listView.setSelectionFromTop(1, scrollPosition);
			} else {
				if (savedFirstPosition == 0) {
					listView.setSelectionFromTop(1, scrollPosition);
				} else {
					// return to the position saved when scrolling last stopped
					listView.setSelectionFromTop(savedFirstPosition,
							savedFirstTop);
				}
			}
		}
	}

	/**
	 * This fragment ignores offsets reported to it.
	 */
	@Override
	public void onScrollOffset(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int firstPositionOffset) {

	}

	/**
	 * Reports to the tab holder first, then passes the event to LoadMoreListView so its load-more
	 * check runs.
	 */
	public class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			// State 0 is SCROLL_STATE_IDLE. The top is taken as 0 when no child is laid out.
			if (scrollState == 0) {
				savedFirstPosition = view.getFirstVisiblePosition();
				final View child = view.getChildAt(0);
				savedFirstTop = child == null ? 0 : child.getTop();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mScrollTabHolder != null) {
				mScrollTabHolder.onScrollOffset(view, firstVisibleItem,
						visibleItemCount, totalItemCount, mPosition);
			}

			listView.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Climbs to the outermost ancestor fragment. getParentFragment() must return non-null the
	 * first time, so the fragment has to be nested.
	 */
	private Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}

		return fragment;
	}
}
