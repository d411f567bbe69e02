/*
 * Shows the paged list of fans for the signed-in user, or for another user whose id arrives as the
 * "uid" extra, fetched from the server in pages of 16. onCreate picks the target user, then calls
 * initView and loadFirstPage. Swipe-to-refresh reloads page one through onRefresh, and reaching
 * the list end calls onLoadMore with followData's begin offset. All three loaders share followData
 * and one FollowedAdapter, and each request sends the application's cookie header on a URL passed
 * through buildSignedUrl. List rows call back through mHandler messages, which change a follow
 * icon, follow a user via followUser, or open that user's space through a deep link.
 */
package com.obmevia.photo.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SharedPrefUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineFollowActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private LoadMoreListView loadMoreList;
	private SwipeRefreshLayout refreshLayout;
	private TextView title;
	private TextView emptyView;

	/**
	 * Whose fans are shown; it is 0 when the intent has no "uid" extra, and it is compared with
	 * app.getUserIndex() to choose the title and the own-list or other-user URL.
	 */
	private int userId;

	/**
	 * Parsed fan list shared by the first load, refresh and load-more; every adapter is handed its
	 * getmList() list.
	 */
	private UserInfoList followData;
	/**
	 * Stays null until a load returns at least one fan.
	 */
	private FollowedAdapter adapter;

	private PhotoApplication app;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_follow);
		app = (PhotoApplication) this.getApplication();
		followData = new UserInfoList();
		// 获取传递进来的参数：是自己的还是别人的粉丝
		userId = this.getIntent().getIntExtra("uid", 0);
		// When sortOrder holds a number and this is the user's own list, the larger of it and the
		// stored "fans" value is saved back. For example, s "5" with stored "3" gives 5<=3 false,
		// so "5" is stored, and zoomLevel is then reset to "0". The stored value is parsed as
		// well, so it is expected to be numeric whenever sortOrder is.
		String s = app.sortOrder;
		String t = SharedPrefUtils.readSysInfo(app,"fans");
		if(!StringUtils.isEmpty(s) && StringUtils.isNumeric(s)){
			int w = Integer.parseInt(s);
			int c = Integer.parseInt(t);
			if(userId == app.getUserIndex()) {
				Map<String,String> map = new HashMap<String, String>();
				map.put("fans",(w<=c)?t:s);
				SharedPrefUtils.saveSysInfo(app, map);
				app.zoomLevel = "0";
			}
		}
		// initView must run first because loadFirstPage uses refreshLayout and the list views it
		// sets up.
		initView();
		loadFirstPage();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.mine_followed_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MineFollowActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.mine_followed_title);
		if (userId == app.getUserIndex()) {
			title.setText("我的粉丝");
		} else {
			title.setText("他的粉丝");
		}
		emptyView = (TextView) findViewById(R.id.tv_no_data);
		loadMoreList = (LoadMoreListView) findViewById(R.id.listView);
		loadMoreList.setDivider(new ColorDrawable(getResources().getColor(
				R.color.qiezi_line1)));
		loadMoreList.setDividerHeight(1);
		loadMoreList.setLoadMoreListen(this);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_followed_swipe);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}

	/**
	 * Requests the first page and binds it, showing the refresh spinner while the request is
	 * pending.
	 */
	private void loadFirstPage() {
		// 显示刷新标志
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});

		// The own list uses ufollow.php, and another user's list uses otherfollow.php with uid; f
		// is 1, b is the starting offset 0 and s is the page size 16. The remaining placeholders
		// are left as they are here before buildSignedUrl.
		String urlString = (userId == app.getUserIndex()) ? "https://www.app.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("FOLLOW", "1").replace("BEGIN", "0")
				.replace("STEP", "16")
				: "https://www.app.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						.replace("FOLLOW", "1").replace("BEGIN", "0")
						.replace("STEP", "16")
						.replace("USER_ID", "" + userId);

		urlString = app.buildSignedUrl(urlString);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(urlString, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// 移除刷新标志
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				// updateListView runs after success and after failure alike, so the empty-list
				// text appears whenever nothing has been loaded.
				followData.readData((String) t);

				updateListView();
			}

			@Override
			public void onFailure(Throwable t, int errorNumber, String strMsg) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(MineFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG)
						.show();
				updateListView();

			}
		});

	}

	/**
	 * 获取到数据后，更新界面
	 */
	private void updateListView() {
		// 列表不为空时，显示内容；否则显示提示文字（无粉丝信息）
		if (followData.getmList().size() > 0) {
			emptyView.setVisibility(View.GONE);
			// A new adapter is built on each call, bound to the current getmList() list.
			adapter = new FollowedAdapter(MineFollowActivity.this,
					followData.getmList(), mHandler);
			loadMoreList.setAdapter(adapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理刷新操作
	 */
	@Override
	public void onRefresh() {
		// Same first-page request as loadFirstPage, with b=0, so a refresh always restarts from
		// the top.
		String urlString = (userId == app.getUserIndex()) ? "https://www.app.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("FOLLOW", "1").replace("BEGIN", "0")
				.replace("STEP", "16")
				: "https://www.app.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						.replace("FOLLOW", "1").replace("BEGIN", "0")
						.replace("STEP", "16")
						.replace("USER_ID", "" + userId);
		urlString = app.buildSignedUrl(urlString);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(urlString, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// 读取数据之前，先移除已经存在的数据
				Log.v("MineFollowedActivity", (String) t);
				// Clearing before readData makes the refreshed list hold only the newly fetched
				// first page.
				followData.clear();
				followData.readData((String) t);
				// 移除刷新标志
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				// The adapter is still null when the first load found no fans, so it is created
				// here; otherwise the existing adapter takes the list and redraws.
				if (adapter == null) {
					adapter = new FollowedAdapter(MineFollowActivity.this,
							followData.getmList(), mHandler);
					loadMoreList.setAdapter(adapter);
				} else {
					adapter.setList(followData.getmList());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNumber, String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				// 移除刷新标志
				refreshLayout.setRefreshing(false);
				Toast.makeText(MineFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG)
						.show();

			}
		});
	}

	/**
	 * 处理加载操作
	 */
	@Override
	public void onLoadMore() {
		// b takes followData.getBegin(), the offset of the next page, with the same step of 16.
		String urlString = (userId == app.getUserIndex()) ? "https://www.app.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("FOLLOW", "1").replace("BEGIN",
						"" + (followData.getBegin())).replace("STEP", "16")
				: "https://www.app.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
						.replace("FOLLOW", "1")
						.replace("BEGIN", "" + (followData.getBegin()))
						.replace("STEP", "16").replace("USER_ID", "" + userId);

		urlString = app.buildSignedUrl(urlString);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(urlString, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Log.v("MineFollowedActivity", (String) t);
				int beginIndex = followData.readData((String) t);
				// readData's result is compared with the page size. Exactly 16 leaves the footer
				// text empty so more can load, while any other count, for example 7, shows the
				// no-more-data text.
				if (beginIndex == 16) {
					loadMoreList.onLoadComplete("");
				} else {
					loadMoreList.onLoadComplete("没有更多数据");
				}
				adapter.setList(followData.getmList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNumber, String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				Toast.makeText(MineFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG)
						.show();
				// onLoadComplete is still called on failure so the list leaves its loading state;
				// the empty string shows no footer text.
				loadMoreList.onLoadComplete("");

			}
		});
	}

	/**
	 * Handler主要处理 1、关注后，更新关注图标 2、关注用户 3、进入相应用户的信息界面
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 carries the target user id in every case; this local shadows the userId field.
			int userId = msg.arg1;
			switch (msg.what) {
			case 1:// 关注图标的改变
				// Case 1 finds the row's icon by a tag that must equal the boxed arg2 value, then
				// shows the followed drawable.
				ImageView followImg = (ImageView) loadMoreList
						.findViewWithTag(msg.arg2);
				followImg.setImageResource(R.drawable.follow);
				break;
			case 2:// 关注用户操作
				followUser(userId);
				break;
			case 3:// 进入相应用户信息页面
				DeepLinkIntent intent = new DeepLinkIntent(MineFollowActivity.this, "qzspace://" + msg.arg1);
				if (intent.handled)
					startActivity(intent);
				break;
			}
			// Returning false lets the Handler's own handleMessage run next, and this plain
			// Handler does nothing there.
			return false;
		}
	});

	/**
	 * 关注用户
	 * 
	 * @param userId 用户ID
	 */
	private void followUser(int userId) {
		// idol names the user to follow; the other placeholders go through buildSignedUrl as in
		// the list requests.
		String urlString = "https://www.app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("USER_ID", "" + userId);

		urlString = app.buildSignedUrl(urlString);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(urlString, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A purely numeric reply shows nothing. Any other reply is parsed as a JSON
				// object, and its msg text, or an empty string when msg is absent, appears in a
				// dialog. A reply that does not parse to an object ends in the catch blocks with
				// no dialog.
				if (!StringUtils.isNumeric((String) t)) {
					JSONObject jObject;
					try {
						jObject = (JSONObject) new JSONTokener((String) t)
								.nextValue();
						String statStr = null;
						if (jObject.has("stat"))
							statStr = jObject.getString("stat");
						String msgStr = "";
						if (jObject.has("msg"))
							msgStr = jObject.getString("msg");
						DialogUtils.showMessageDialog(MineFollowActivity.this,
								msgStr);
					} catch (JSONException e) {
					} catch (ClassCastException e) {
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNumber, String strMsg) {
				Toast.makeText(MineFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG)
						.show();

			}
		});
	}

	
}
