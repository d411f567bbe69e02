/*
 * Shows a paged list of the users that someone follows: the signed-in user when the "uid" extra
 * matches the application's user index, otherwise the user with that id. onCreate fixes
 * isOwnProfile, which picks both the endpoint and the adapter mode, then builds the views and
 * fetches the first page of 16 entries. Pull-to-refresh reloads from offset 0 into the shared
 * followedList, and scrolling to the end appends the page that starts at followedList.getBegin().
 * The adapter posts messages to mHandler, which either sends a notify request for a followed user
 * or opens a deep link.
 */
package com.obmevia.photo.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineFollowedActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private PhotoApplication app;
	/**
	 * Shared by every request callback; the first-page and load-more paths add to it, and only
	 * onRefresh clears it before reading.
	 */
	private UserInfoList followedList;
	
	private int userId;
	
	private UserListAdapter adapter;
	
	private TextView title;
	private TextView emptyView;
	private LoadMoreListView listView;
	private SwipeRefreshLayout refreshLayout;
	
	private View searchHeader;
	
	/**
	 * Fixed once in onCreate before initView and loadFirstPage, because both read it.
	 */
	private boolean isOwnProfile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_followed);
		
		app = (PhotoApplication) getApplication();
		followedList = new UserInfoList();
		// A missing extra yields 0, so the list counts as the user's own only when getUserIndex()
		// also returns 0.
		userId = getIntent().getIntExtra("uid", 0);
		if (userId == app.getUserIndex())
			isOwnProfile = true;
		else
			isOwnProfile = false;
		initView();
		loadFirstPage();
	}
	
	private void initView() {
		LinearLayout btn_return = (LinearLayout) findViewById(R.id.mine_followed_return_btn);
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.mine_followed_title);
		// The default title in the layout is kept for the user's own list.
		if (!isOwnProfile)
			title.setText("他的关注");
		emptyView = (TextView) findViewById(R.id.tv_no_data);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));
		listView.setDividerHeight(1);
		listView.setLoadMoreListen(this);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_followed_swipe);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, 
				android.R.color.holo_orange_light,android.R.color.holo_green_light);
		
		// Added here, before updateList or onRefresh set any adapter, so the header sits above the
		// rows from the first draw.
		searchHeader=this.getLayoutInflater().inflate(R.layout.search_header, null);
		searchHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MineFollowedActivity.this, SearchFollowedActivity.class);
				startActivity(i);
			}
		});
		listView.addHeaderView(searchHeader);
	}
	
	private void loadFirstPage() {
		// Posted to the view's queue so the spinner is turned on once the layout is attached
		// rather than during onCreate.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// The uppercase tokens are placeholders; replace is case-sensitive, so the lowercase
		// "follow" in the script names stays as it is. Only FOLLOW, BEGIN, STEP and, for another
		// user, USER_ID are filled here; the other tokens go unchanged to buildSignedUrl.
		String url = "";
		if (isOwnProfile)
			url = "https://www.photo-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2").replace("BEGIN", "0").replace("STEP", "16");
		else
			url = "https://www.photo-service.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2").replace("BEGIN", "0").replace("STEP", "16").replace("USER_ID", "" + userId);
		String newURL = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(newURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object responseObj) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				String response = (String)responseObj;
				// followedList is not cleared here, so this path relies on it still being the
				// empty list made in onCreate.
				followedList.readData(response);
				updateList();
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(MineFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				// Runs on failure too, so an empty list shows the "no data" view instead of a
				// blank screen.
				updateList();
			}
		});
	}
	
	
	/**
	 * Builds a new adapter each time there are rows; with no rows adapter stays null, which is why
	 * onRefresh checks for null before reusing it.
	 */
	private void updateList() {
		if (followedList.getmList().size() > 0) {
			emptyView.setVisibility(View.GONE);
			adapter = new UserListAdapter(MineFollowedActivity.this, followedList.getmList(), mHandler, isOwnProfile);
			listView.setAdapter(adapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		String url = "";
		if (isOwnProfile)
			url = "https://www.photo-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2").replace("BEGIN", "0").replace("STEP", "16");
		else
			url = "https://www.photo-service.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2").replace("BEGIN", "0").replace("STEP", "16").replace("USER_ID", "" + userId);
		String newURL = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(newURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object responseObj) {
				String response = (String)responseObj;
				Log.v("MineFollowedActivity", response);
				// Cleared first, so a refresh replaces the rows instead of appending a second copy
				// of page 0.
				followedList.clear();
				followedList.readData(response);
				// The spinner is only stopped here while the layout is on screen.
				if (refreshLayout.isShown())
					refreshLayout.setRefreshing(false);
				// Happens when the first load returned no rows, so no adapter was set yet.
				if (adapter == null) {
					adapter = new UserListAdapter(MineFollowedActivity.this, followedList.getmList(), mHandler, isOwnProfile);
					listView.setAdapter(adapter);
				} else {
					adapter.setList(followedList.getmList());
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				refreshLayout.setRefreshing(false);
				Toast.makeText(MineFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		String url = "";
		// BEGIN comes from followedList.getBegin(), so the request continues where the pages read
		// so far stop.
		if (isOwnProfile) 
			url = "https://www.photo-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2").replace("BEGIN", "" + followedList.getBegin()).replace("STEP", "16");
		else
			url = "https://www.photo-service.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("FOLLOW", "2").replace("BEGIN", "" + followedList.getBegin()).replace("STEP", "16").replace("USER_ID", "" + userId);
		String newURL = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(newURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object responseObj) {
				String response = (String)responseObj;
				Log.v("MineFollowedActivity", response);
				// readData returns how many entries this page added. For example, with 20 followed
				// users the first page reads 16, and this page reads 4, which ends paging with the
				// "no more data" message.
				int len = followedList.readData(response);
				// a full page of 16 means more data may follow
				if (len == 16)
					listView.onLoadComplete("");
				else 
					listView.onLoadComplete("没有更多数据");
				adapter.setList(followedList.getmList());
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				Log.v("MineFollowedActivity", strMsg);
				Toast.makeText(MineFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				// Ends the loading state with an empty message, so a later scroll can try again.
				listView.onLoadComplete("");
			}
		});
	}
	
	/**
	 * Sends the at.php request for the followed user idolId; a numeric response is ignored, and
	 * any other response is read as a JSON object whose "msg" is shown in a dialog.
	 */
	private void notifyUser(int idolId) {
		String url = "https://www.photo-service.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("USER_ID", "" + idolId);
		String newURL = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(newURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object responseObj) {
				String response = (String)responseObj;
				if (!StringUtils.isNumeric(response)) {
					JSONObject jobj;
					try {
						jobj = (JSONObject) new JSONTokener(response).nextValue();
						String stateCode = "";
						// Missing keys leave the empty string, so a reply without "msg" still
						// shows a dialog, with no text.
						if(jobj.has("stat"))
							stateCode = jobj.getString("stat");
						String msg = "";
						if(jobj.has("msg"))
							msg = jobj.getString("msg");
						DialogUtils.showMessageDialog(MineFollowedActivity.this, msg);
					} catch (JSONException e) {
					} catch (ClassCastException cce) {
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				Toast.makeText(MineFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Made when the activity object is built, before onCreate, so it already exists when the
	 * adapter receives it. arg1 carries a user id for both handled codes; other what values are
	 * ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			int id = msg.arg1;
			switch(msg.what){
			case 2:
				notifyUser(id);
				break;
			case 3:
				DeepLinkIntent dli = new DeepLinkIntent(MineFollowedActivity.this, "qzspace://"+msg.arg1);
                if(dli.handled){
                    startActivity(dli);
                } 
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}});
	

}
