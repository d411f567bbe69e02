/*
 * Shows the user's awarded photos in a pull-to-refresh list that fetches further pages as the user
 * scrolls. onCreate sets up the loader and views, then fetchData requests the first page;
 * onRefresh reloads it and onLoadMore requests later pages, each through a signed GET request that
 * carries the app's cookie header. Every response is parsed into the shared NewPicList loader,
 * whose list backs the adapter, so each callback updates the adapter from that loader. A tap on a
 * photo arrives as a handler message, which opens the detail screen with the whole list and the
 * tapped index.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.NewPicList;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MineAwardPhotoActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private Context mContext;

	private PhotoApplication photoApp;
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout returnButton;
	private TextView titleView;

	/**
	 * Keeps the parsed photos across requests: onRefresh clears it before reading a response,
	 * while onLoadMore reads into it without clearing.
	 */
	private NewPicList dataLoader;
	private PhotoGridAdapter adapter;
	/**
	 * Starts empty and is replaced by the loader's list whenever setupAdapter runs.
	 */
	private List<NewPic> mList = new ArrayList<NewPic>();

	/**
	 * The adapter receives this handler and reports taps as message 1 with the photo index in
	 * arg1. Returning false lets Handler's own handleMessage run as well, which is not overridden
	 * here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				openPhotoDetail(msg.arg1);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mine_apply_task);

		// The order matters: fetchData uses photoApp from initData and swipeRefresh from initView.
		initData();
		initView();
		fetchData();
	}

	private void initView() {
		returnButton = (LinearLayout) findViewById(R.id.mine_apply_task_return_btn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The layout ids belong to the apply-task layout, so this screen's title is set in code.
		titleView = (TextView) findViewById(R.id.mine_apply_task_title);
		titleView.setText("获赏照片");
		
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mine_apply_task_swip);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefresh.setBackgroundColor(this.getResources().getColor(
				R.color.qiezi_lightwhite));

		listView = (LoadMoreListView) findViewById(R.id.mine_apply_task_list);
		listView.setDividerHeight(0);
		listView.setLoadMoreListen(this);
		// The pause listener pauses image loading only during a fling, then forwards every scroll
		// event to the inner listener, which hands it back to listView so its load-more handling
		// still sees the scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true,
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						listView.onScrollStateChanged(view, scrollState);
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						listView.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				}));
	}

	private void initData() {
		photoApp = (PhotoApplication) this.getApplication();
		mContext = this;
		dataLoader = new NewPicList();
	}

	private void fetchData() {
		// Posted rather than called directly, because setRefreshing during onCreate, before
		// layout, may not show the indicator.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
			}
		});
		// The same URL template appears in onRefresh and onLoadMore, so a change to it has to be
		// made in all three places.
		final String signedUrl = photoApp.buildSignedUrl("https://www.photo.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp mFinal = FinalHttpUtils.getFinalHttp(this);
		mFinal.addHeader("Cookie", photoApp.getCookieJson());
		mFinal.get(signedUrl,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						swipeRefresh.post(new Runnable() {
							@Override
							public void run() {
								swipeRefresh.setRefreshing(false);
							}
						});
						// The response body is cast to a String and parsed into the loader before
						// setupAdapter binds the resulting list.
						dataLoader.readData((String) t);
						setupAdapter();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						swipeRefresh.post(new Runnable() {
							@Override
							public void run() {
								swipeRefresh.setRefreshing(false);
							}
						});
						Toast toast = Toast.makeText(mContext, "网络不给力!",
								Toast.LENGTH_LONG);
						toast.show();
					}
				});
	}

	private void setupAdapter() {
		mList = dataLoader.getmList();
		// The adapter gets mHandler so taps can come back to openPhotoDetail, along with the user
		// index from the application.
		adapter = new PhotoGridAdapter(MineAwardPhotoActivity.this, mList,
				mHandler, photoApp.getUserIndex());
		listView.setAdapter(adapter);
	}

	/**
	 * 下拉刷新
	 * */
	@Override
	public void onRefresh() {
		final String signedUrl = photoApp.buildSignedUrl("https://www.photo.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp mFinal = FinalHttpUtils.getFinalHttp(this);
		mFinal.addHeader("Cookie", photoApp.getCookieJson());
		mFinal.get(signedUrl,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						dataLoader.clear();
						dataLoader.readData((String) t);
						// Unlike fetchData, the spinner is stopped directly and only while the
						// layout is on screen.
						if (swipeRefresh.isShown()) {
							swipeRefresh.setRefreshing(false);
						}
						refreshAdapter();
						// Goes back to the top and shows the footer again, because a short page in
						// onLoadMore may have hidden it.
						listView.setSelection(0);
						listView.showFooter();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (swipeRefresh.isShown()) {
							swipeRefresh.setRefreshing(false);
						}
						Toast toast = Toast.makeText(mContext, "网络不给力!",
								Toast.LENGTH_LONG);
						toast.show();
					}
				});
	}

	/**
	 * 上拉加载更多
	 * */
	@Override
	public void onLoadMore() {
		// Only the begin value changes between pages; for example, if getBegin returns 42, "&b=0"
		// becomes "&b=42". Signing happens after this substitution.
		final String Url = "https://www.photo.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("&b=0", "&b=" + dataLoader.getBegin());
		final String signedUrl = photoApp.buildSignedUrl(Url);
		FinalHttp mFinal = FinalHttpUtils.getFinalHttp(this);
		mFinal.addHeader("Cookie", photoApp.getCookieJson());
		mFinal.get(signedUrl,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						int size = dataLoader.readData((String) t);
						// A page with fewer than 21 items, the count in the URL's s=21, counts as
						// the last one. For example, 7 items show the no-more-data text and hide
						// the footer, while 21 items leave loading enabled.
						if (size < 21) {
							listView.onLoadComplete("没有更多数据");
							listView.hideFooter();
						} else {
							listView.onLoadComplete("");
						}
						refreshAdapter();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Ends the loading state with empty text and leaves the footer shown.
						listView.onLoadComplete("");
						Toast toast = Toast.makeText(mContext, "网络不给力!",
								Toast.LENGTH_LONG);
						toast.show();
					}
				});
	}

	/**
	 * 刷新
	 * */
	private void refreshAdapter() {
		// The adapter is still null if the first fetch failed or has not returned yet, so it is
		// built here instead.
		if (adapter == null) {
			setupAdapter();
		} else {
			// Passes the loader's current list in before notifying, so the adapter shows what the
			// last readData produced.
			adapter.setList(dataLoader.getmList());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The detail screen receives the full list under "mlist" and this index under "pid", so the
	 * index must point into that same list.
	 */
	private void openPhotoDetail(int photoIndex) {
		int pid = photoIndex;
		Intent mintent = new Intent(MineAwardPhotoActivity.this,
				MineAwardPhotoShow.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArrayList("mlist", (ArrayList<? extends Parcelable>) dataLoader.getmList());
		mintent.putExtras(mBundle);
		mintent.putExtra("pid", pid);
		MineAwardPhotoActivity.this.startActivity(mintent);
		MineAwardPhotoActivity.this.overridePendingTransition(R.anim.fadein,
				R.anim.fadeout);
	}
}
