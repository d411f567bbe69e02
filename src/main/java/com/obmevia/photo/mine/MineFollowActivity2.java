/*
 * Shows a list of follow relations, either the signed-in user's own (uid 0) or another user's (uid
 * extra), fetched 16 rows at a time into a swipe-to-refresh list that loads more pages as it
 * scrolls. loadData does the first fetch, onRefresh refetches from offset 0, and onLoadMore asks
 * for the next page at followList.getBegin(). All three share followList and the adapter. Row taps
 * in FollowAdapter do not act directly: they post codes 1, 2 or 3 to mHandler, which resets the
 * button image, sends a follow request through followUser, or opens a deep link to the tapped
 * user.
 */
package com.obmevia.photo.mine;

import android.content.Context;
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
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.UserInfo2;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SharedPrefUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.util.UImageLoader;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The swipe layout calls onRefresh, and the list view calls onLoadMore once initView has
 * registered this activity with both.
 */
public class MineFollowActivity2 extends BaseActivity implements
	SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	/**
	 * Holds every row fetched so far. onRefresh clears it before parsing, but loadData and
	 * onLoadMore parse into it without clearing, so later pages go into the same object and its
	 * getBegin supplies the next offset.
	 */
	private UserInfoList followList;
	private PhotoApplication app;
	private TextView title;
	private TextView emptyView;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Zero means the signed-in user's own list; any other value selects the otherfollow endpoint
	 * and the other-user title.
	 */
	private int userId;
	private LoadMoreListView listView;
	private FollowAdapter adapter;
	private Context mContext;

	/**
	 * Returning false lets the Handler's own handleMessage run as well, after the switch has done
	 * the work.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int position = msg.arg1;
			switch (msg.what) {
				case 1:
					// Finds the button whose tag equals the row position. convert stores it as an
					// Integer, and findViewWithTag compares with equals, so the boxed arg2
					// matches.
					ImageView btn = (ImageView) listView.findViewWithTag(msg.arg2);
					btn.setImageResource(R.drawable.follow);
					break;
				case 2:
					// arg1 carries the tapped item's user id, not a list position.
					followUser(position);
					break;
				case 3:
					DeepLinkIntent intent = new DeepLinkIntent(MineFollowActivity2.this, "qzspace://" + msg.arg1);
					if (intent.handled) {
						startActivity(intent);
					}
					break;
			}
			return false;
		}
	});

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_follow);
		app = (PhotoApplication) getApplication();
		mContext = this;
		followList = new UserInfoList();
		userId = getIntent().getIntExtra("uid", 0);

		// Runs only when sortOrder is a non-empty number. For the own list it stores the larger of
		// sortOrder and the saved "fans" value: with sortOrder "5" and saved "3", 5 <= 3 is false,
		// so "5" is saved. It then resets zoomLevel to "0".
		String zoomlevel = app.sortOrder;
		String fansZoomlevel = SharedPrefUtils.readSysInfo(app, "fans");
		if (!StringUtils.isEmpty(zoomlevel) && StringUtils.isNumeric(zoomlevel)) {
			int level = Integer.parseInt(zoomlevel);
			int fansLevel = Integer.parseInt(fansZoomlevel);
			if (userId == 0) {
				Map<String, String> sysMap = new HashMap<String, String>();
				sysMap.put("fans", level <= fansLevel ? fansZoomlevel : zoomlevel);
				SharedPrefUtils.saveSysInfo(app, sysMap);
				app.zoomLevel = "0";
			}
		}

		// initView must run first, because loadData uses swipeLayout and the list view that it
		// assigns.
		initView();
		loadData();
	}

	private void initView() {
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.mine_followed_return_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.mine_followed_title);
		if (userId != 0) {
			title.setText("他的粉丝");
		}

		emptyView = (TextView) findViewById(R.id.tv_no_data);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));
		listView.setDividerHeight(1);
		listView.setLoadMoreListen(this);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.mine_followed_swipe);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
	}

	private void loadData() {
		// Posted so the spinner is switched on after the layout has been attached and measured.
		swipeLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});

		// Placeholders are filled by plain string substitution. Tokens not replaced here go to
		// app.buildSignedUrl as they are.
		String strURL = "https://www.picture-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&" +
			"la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		if (userId != 0 ) {
			strURL = "https://www.picture-service.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&" +
				"la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		}
		strURL = strURL.replace("FOLLOW", "1");
		strURL = strURL.replace("BEGIN", "0");
		// The page size is 16; onLoadMore compares the parsed row count against the same number.
		strURL = strURL.replace("STEP", "16");
		// The own-list URL has no USER_ID token, so this replace leaves it unchanged.
		strURL = strURL.replace("USER_ID", userId + "");

		strURL = app.buildSignedUrl(strURL);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		// Every request in this class sends the application's cookie string this way.
		fh.addHeader("Cookie", app.getCookieJson());

		fh.get(strURL,
			new net.tsz.afinal.http.AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					swipeLayout.post(new Runnable() {

						@Override
						public void run() {
							swipeLayout.setRefreshing(false);
						}
					});
					String strResult = (String) t;
					// The first load parses into the empty list created in onCreate, so no clear
					// is needed.
					followList.readData(strResult);
					refreshAdapter();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					swipeLayout.post(new Runnable() {

						@Override
						public void run() {
							swipeLayout.setRefreshing(false);
						}
					});
					Toast.makeText(MineFollowActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
					// Called on failure too, so the empty view appears when nothing has loaded
					// yet.
					refreshAdapter();
				}

			});
	}

	/**
	 * Builds a fresh adapter over the current rows, or shows the empty view when there are none.
	 */
	private void refreshAdapter() {
		if (followList.getmList().size() > 0) {
			emptyView.setVisibility(View.GONE);
			adapter = new FollowAdapter(MineFollowActivity2.this,
				R.layout.activity_qiezi_followed_item, followList.getmList());
			listView.setAdapter(adapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		String strURL = "https://www.picture-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&" +
			"la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		if (userId != 0 ) {
			strURL = "https://www.picture-service.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&" +
				"la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		}
		strURL = strURL.replace("FOLLOW", "1");
		strURL = strURL.replace("BEGIN", "0");
		strURL = strURL.replace("STEP", "16");
		strURL = strURL.replace("USER_ID", userId + "");

		strURL = app.buildSignedUrl(strURL);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(strURL, new net.tsz.afinal.http.AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				String result = (String) t;
				Log.v("MineFollowedActivity", result);
				// Clearing first makes a refresh replace the rows instead of adding to them, in
				// line with BEGIN being 0.
				followList.clear();
				followList.readData(result);

				if (swipeLayout.isShown()) {
					swipeLayout.setRefreshing(false);
				}

				// The adapter is still null if the first load failed or returned no rows, so it is
				// created here.
				if (adapter == null) {
					adapter = new FollowAdapter(mContext,
						R.layout.activity_qiezi_followed_item, followList.getmList());
					listView.setAdapter(adapter);
				} else {
					adapter.setDatas(followList.getmList());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int strCode, String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				Toast.makeText(MineFollowActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	public void onLoadMore() {
		String strURL = "https://www.picture-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&" +
			"la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		if (userId != 0 ) {
			strURL = "https://www.picture-service.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&" +
				"la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		}
		strURL = strURL.replace("FOLLOW", "1");
		// The offset comes from the rows already parsed, so each call continues where the previous
		// page ended.
		strURL = strURL.replace("BEGIN", "" + followList.getBegin());
		strURL = strURL.replace("STEP", "16");
		strURL = strURL.replace("USER_ID", userId + "");

		strURL = app.buildSignedUrl(strURL);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(strURL, new net.tsz.afinal.http.AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				String result = (String) t;
				Log.v("MineFollowedActivity", result);
				int step = followList.readData(result);
				// A full page of 16 means more rows may exist. A shorter page, e.g. 10 rows, shows
				// the end-of-data message.
				if (step == 16) {
					listView.onLoadComplete("");
				} else {
					listView.onLoadComplete("没有更多数据");
				}

				adapter.setDatas(followList.getmList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int strCode, String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				Toast.makeText(MineFollowActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
				// Completes the load with an empty message, so the list can try to load again.
				listView.onLoadComplete("");
			}

		});
	}

	/**
	 * Binds one UserInfo2 to each row: avatar, nickname and a follow button whose image reflects
	 * getEachOther.
	 */
	private class FollowAdapter extends com.a.a.CommonAdapter<UserInfo2> {

		public FollowAdapter(Context context, int layoutId,
			List<UserInfo2> datas) {
			super(context, layoutId, datas);
		}

		class ViewIds
		{
			int header = R.id.followed_header;
			int nickId = R.id.followed_nickname;
			int followBtnId = R.id.followed_btn;
		}

		private ViewIds viewIds = new ViewIds();

		@Override
		public void convert(com.a.a.ViewHolder helper,
			final UserInfo2 item, final int position) {
			helper.setImageLoader(new UImageLoader());
			if (item.getFace() == null || item.getFace().equals("")) {
				// 加载默认图导
				helper.setImageResource(viewIds.header, R.drawable.logo_03);
			} else {
				// 读取图像
				String logoName = (item.getFace().contains("http://")) ? item.getFace() : "http://" + OssConfig.ossBucketHost + "/" + item.getFace();
				helper.setImageUrl(viewIds.header, logoName);
			}
			// The avatar tap hands the user id to mHandler code 3, which opens the deep link.
			helper.setOnClickListener(viewIds.header, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = mHandler.obtainMessage(3);
					message.arg1 = item.getUserId();
					message.sendToTarget();
				}
			});
			helper.setText(viewIds.nickId, item.getNick());
			// The position tag is what mHandler case 1 searches for with findViewWithTag.
			helper.setTag(viewIds.followBtnId, Integer.valueOf(position));
			// A value of 1 shows the followed image. A tap then sends code 1 with the row
			// position, so the handler can find this button again.
			if (item.getEachOther() == 1) {
				helper.setImageResource(viewIds.followBtnId, R.drawable.followed);
				helper.setOnClickListener(viewIds.followBtnId, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message message = mHandler.obtainMessage(1);
						message.arg1 = item.getUserId();
						message.arg2 = position;
						message.sendToTarget();
					}
				});
			} else {
				helper.setImageResource(viewIds.followBtnId, R.drawable.follow);
				helper.setOnClickListener(viewIds.followBtnId, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message message = mHandler.obtainMessage(2);
						message.arg1 = item.getUserId();
						message.sendToTarget();
						// Marks the item and swaps the image right away, without waiting for the
						// server, so a later rebind of this row keeps the followed state.
						item.setEachOther(1);
						helper.setImageResource(viewIds.followBtnId, R.drawable.followed);
					}
				});
			}
		}

	}

	/**
	 * A numeric response body is taken as success and nothing is shown. Any other body is parsed
	 * as a JSON object and its "msg" field, or an empty string, is shown in a dialog. Bodies that
	 * fail to parse or are not an object are ignored.
	 */
	private void followUser(int userId) {
		String strURL = "https://www.picture-service.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		strURL = strURL.replace("USER_ID", "" + userId);
		strURL = app.buildSignedUrl(strURL);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());

		fh.get(strURL,
			new net.tsz.afinal.http.AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					String strResult = (String) t;
					if (!StringUtils.isNumeric(strResult)) {
						try {
							JSONObject jsonResult = (JSONObject) new JSONTokener(strResult).nextValue();
							String msg = "";
							if (jsonResult.has("stat"))
								jsonResult.getString("stat");

							if (jsonResult.has("msg"))
								msg = jsonResult.getString("msg");
							DialogUtils.showMessageDialog(MineFollowActivity2.this, msg);

						} catch (JSONException e) {
						} catch (ClassCastException ce) {
						}
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A network failure only shows a toast. The row already shows the followed
					// image set in convert.
					Toast.makeText(MineFollowActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}

			});
	}
}
