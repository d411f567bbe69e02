/*
 * Shows one task's photos as a paged list under a header that hosts the task's info fragment, with
 * pull-to-refresh and load-more. Each of the three requests (initial, refresh, load-more) builds
 * the same task-detail URL with the task id substituted, signs it through the application and
 * sends the cookie header. Each response is fed into picManager, and refreshAdapter then hands its
 * list to picAdapter. Scroll events go both to the list's own load-more logic and to the hosting
 * ScrollTabHolder. A picture tap arrives as a message on mHandler and opens the full-screen
 * viewer.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewPicManager;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskPicListFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

	public static final boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	private Context mContext;
	private LoadMoreListView loadMoreListView;
	private SwipeRefreshLayout refreshLayout;

	private int firstVisibleItem;
	private int firstItemTop;
	private ImageView returnTopButton;
	private PhotoApplication photoApp;
	private List<NewPic> picList = new ArrayList<NewPic>();
	private int taskId;
	private NewPicManager picManager;
	private PicListAdapter picAdapter;
	private int mPosition;
	/**
	 * Receives messages from picAdapter, which gets this handler in onCreate; only what == 2 is
	 * handled, and returning false leaves the message unconsumed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 点击图片
				Intent intent = new Intent();
				intent.setClass(mContext, TaskPictureShowActivity2.class);
				Bundle bundle = new Bundle();
				// arg2 picks which list picManager hands to the viewer, and arg1 is passed on as
				// the photo id to show first.
				bundle.putParcelableArrayList("mlist", (ArrayList<NewPic>) picManager.getList(msg.arg2));
				intent.putExtras(bundle);
				intent.putExtra("photoid", Integer.valueOf(msg.arg1));
				startActivity(intent);
				break;
			}
			return false;
		}
	});

	/**
	 * The "position" and "tid" arguments are read back in onCreate; a missing "tid" gives task id
	 * 0.
	 */
	public static Fragment newInstance(int position, int taskid) {
		TaskPicListFragment f = new TaskPicListFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("tid", taskid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoApp = (PhotoApplication) getActivity().getApplication();
		mContext = getActivity();
		picManager = new NewPicManager();
		picAdapter = new PicListAdapter(mContext, mHandler);
		mPosition = getArguments().getInt("position");
		taskId = getArguments().getInt("tid", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 设置视图
		View view = inflater.inflate(R.layout.fragment_loadmore_list, null);
		returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
		returnTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 is the header view, so this jumps back above the first picture.
				loadMoreListView.setSelection(0);
			}
		});
		loadMoreListView = (LoadMoreListView) view.findViewById(R.id.loadmore_listView);
		loadMoreListView.setLoadMoreListen(this);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip_index);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// A ListView holds one scroll listener, so this listener takes that slot and forwards
		// events to loadMoreListView's own handlers.
		loadMoreListView.setOnScrollListener(new ListScrollListener());
		loadMoreListView.setDividerHeight(0);
		// On pre-Honeycomb devices every touch also reports a scroll with zero counts to the
		// holder; returning false lets the list still handle the touch.
		if (isPreHoneycomb) {
			loadMoreListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null)
						mScrollTabHolder.onScroll(loadMoreListView, 0, 0, 0, mPosition);
					return false;
				}
			});
		}
		// The child transaction places the task info fragment into the header layout; commit is
		// asynchronous, so the replace runs after this method returns.
		Fragment infoFragment = TaskPicInfoFragment3.newInstance(0, taskId);
		View mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.activity_task_picture4_header, null);
		FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
		mFragmentTransaction.replace(R.id.picture4_header, infoFragment);
		mFragmentTransaction.commit();
		// The header is added before setAdapter, so it takes adapter position 0 and shifts every
		// picture down by one.
		loadMoreListView.addHeaderView(mHeaderView);
		loadMoreListView.setAdapter(picAdapter);
		loadInitialData();
		return view;
	}

	private void loadInitialData() {
		// Posting queues the spinner start on the UI thread, so it runs after the current layout
		// pass.
		refreshLayout.post(new Runnable() {

			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// 请求地址
		String initoryUrl = "https://www.photoapp.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// replaceAll takes a regex, which is harmless here because "TASK_ID" has no special
		// characters.
		initoryUrl = initoryUrl.replaceAll("TASK_ID", "" + taskId);

		initoryUrl = photoApp.buildSignedUrl(initoryUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				refreshLayout.post(new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				// Unlike onRefresh, this does not clear picManager first, so a refresh that
				// finished earlier would be appended to.
				picManager.readData((String) t);
				refreshAdapter();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				refreshLayout.post(new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		};
		fh.get(initoryUrl, callback);
	}

	public void refreshData() {
		onRefresh();
	}

	@Override
	public void adjustScroll(int scrollY) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

	}

	@Override
	public void onRefresh() {
		String refreshUrl = "https://www.photoapp.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		refreshUrl = refreshUrl.replaceAll("TASK_ID", "" + taskId);

		refreshUrl = photoApp.buildSignedUrl(refreshUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Clearing first makes the refreshed page replace the loaded list instead of
				// appending to it.
				picManager.clear();
				picManager.readData((String) t);
				refreshAdapter();
				if (refreshLayout.isShown())
					refreshLayout.setRefreshing(false);
				// The footer may have been hidden by an earlier load-more that reached the end, so
				// a successful refresh brings it back.
				loadMoreListView.showFooter();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
				if (refreshLayout.isShown())
					refreshLayout.setRefreshing(false);
			}
		};
		fh.get(refreshUrl, callback);

	}

	@Override
	public void onLoadMore() {
		String loadMoreUrl = "https://www.photoapp.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only the begin offset changes from the initial URL; for example, if getBegin returns 21
		// the query carries &b=21 with the same page size s=21.
		loadMoreUrl = loadMoreUrl.replaceAll("TASK_ID", "" + taskId).replace("&b=0", "&b=" + picManager.getBegin());
		loadMoreUrl = photoApp.buildSignedUrl(loadMoreUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// readData returns how many items this response added.
				int recieved = picManager.readData((String) t);
				// A short page means the end is reached: 21 items keeps the footer, while 15 shows
				// the no-more message and hides the footer.
				if (recieved < 21) {
					loadMoreListView.onLoadComplete("没有更多数据");
					loadMoreListView.hideFooter();
				} else
					loadMoreListView.onLoadComplete("");
				refreshAdapter();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadMoreListView.onLoadComplete("");
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		};
		fh.get(loadMoreUrl, callback);

	}

	/**
	 * Every success path ends here, so the adapter always shows picManager's current list.
	 */
	private void refreshAdapter() {
		picAdapter.setList(picManager.getmList());
		picAdapter.notifyDataSetChanged();
	}

	public class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Passed on first so load-more detection keeps working despite this listener taking
			// the list's scroll slot.
			loadMoreListView.onScrollStateChanged(view, scrollState);

			// Position and top offset are recorded only when scrolling stops, not on every frame.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// firstvisibleItem，可以看成一个标志位， 每当ListView滚动式，会有一个标志表示ListView中第一个可见View的位置。即第一个可见Item的位置。
				firstVisibleItem = view.getFirstVisiblePosition();
				View firstVisiableChildView = view.getChildAt(0);
				if (firstVisiableChildView != null) {
					firstItemTop = firstVisiableChildView.getTop();
				} else
					firstItemTop = 0;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The holder gets mPosition so it can tell which pager tab scrolled.
			if (mScrollTabHolder != null) {
				mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
			}
			loadMoreListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			// The count includes the header at position 0, so the button appears once position 6
			// or later is the first visible row.
			if (firstVisibleItem > 5)// 超过松手可返回顶部的高度
				returnTopButton.setVisibility(View.VISIBLE);
			else
				returnTopButton.setVisibility(View.GONE);
		}
	}

}
