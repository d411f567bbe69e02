/*
 * Shows a list of tasks fetched from a signed URL, with pull-to-refresh and load-more paging.
 * onCreate sets up the model and views, then fetchTasks sends the first request and binds a new
 * adapter. onRefresh clears the model and reloads from the start. onLoadMore asks for the next
 * offset and reads it into the same model without clearing it, then redraws through updateList.
 * All three share taskModel as the one holder of parsed tasks. The adapter is given mHandler, and
 * a message with what 1 opens a deep link for the task it carries.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.NewTaskList;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MinePublishTaskActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener2{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_apply_task);
		// initData and initView must both run before fetchTasks, because it uses photoApp and
		// taskModel from the first and swipeRefreshLayout from the second.
		initData();
		initView();
		fetchTasks();
	}
	
	
	private LinearLayout returnButton;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView titleView;
	
	private LoadMoreListView listView;
	private TaskListAdapter taskAdapter;
	private List<NewTask> mList = new ArrayList<NewTask>();
	
	private NewTaskList taskModel;
	private Context mContext;
	private PhotoApplication photoApp;
	
	private  void initView(){

		returnButton = (LinearLayout)findViewById(R.id.mine_apply_task_return_btn);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MinePublishTaskActivity.this.finish();
			}
		});
		titleView = (TextView)findViewById(R.id.mine_apply_task_title);
		titleView.setText("我的悬赏");
		
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.mine_apply_task_swip);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		
		listView = (LoadMoreListView)findViewById(R.id.mine_apply_task_list);
		listView.setLoadMoreListen(this);
		// setOnScrollListener replaces whatever scroll listener the list had, so the wrapped
		// listener forwards both callbacks back to listView's own onScroll methods. The two flags
		// keep image loading running during a normal scroll and pause it only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false, true,new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
		}));
	}
	
	private void initData(){
		photoApp = (PhotoApplication)this.getApplication();
		mContext = this;
		taskModel = new NewTaskList(mContext);
	}
	
	private void fetchTasks(){
		// Posting defers the spinner until the layout's message queue runs it, which lets it be
		// started from onCreate. Both callbacks below stop it the same way.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});

		String kUrlStr = photoApp.buildSignedUrl("https://www.taskphoto.example/api/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp fh =FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		fh.get(kUrlStr,new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object s) {
				Log.v("data",(String)s);
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				});
				// There is no clear before this read. bindAdapter builds a new adapter even if one
				// already exists.
				taskModel.readData((String)s);
			    bindAdapter();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void bindAdapter(){
		mList = taskModel.getmList();
		taskAdapter = new TaskListAdapter(MinePublishTaskActivity.this, mList,mHandler,photoApp.getUserIndex());
		listView.setAdapter(taskAdapter);
	}

	@Override
	public void onRefresh() {
		// Sends the same request as fetchTasks. The model is cleared only once a response arrives,
		// so after a failure the old list stays on screen.
		String kUrlStr = photoApp.buildSignedUrl("https://www.taskphoto.example/api/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		fh.get(kUrlStr,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object s) {
				taskModel.clear();
				taskModel.readData((String)s);
				// The spinner is stopped directly here, and only while the layout is shown.
				if(swipeRefreshLayout.isShown())
					swipeRefreshLayout.setRefreshing(false);
				updateList();
				// Returns to the top and brings back the footer, which onLoadMore hides once a
				// short page arrives.
				listView.setSelection(0);
				listView.showFooter();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(swipeRefreshLayout.isShown())
					swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onLoadMore() {
		String urlStr = "https://www.taskphoto.example/api/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only the offset changes. If getBegin returns 16, "&b=0" becomes "&b=16". The pattern has
		// no regex metacharacters, so replaceAll matches it literally.
		urlStr = urlStr.replaceAll("&b=0", "&b=" + taskModel.getBegin());

		String kUrlStr = photoApp.buildSignedUrl(urlStr);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", photoApp.getCookieJson());
		fh.get(kUrlStr,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object s) {
				int count = 0;
				count = taskModel.readData((String)s);
				// A response with fewer than 16 items ends paging and hides the footer. The
				// threshold equals the s=16 value in the request URL.
				if (count<16) {
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				}
				else
					listView.onLoadComplete("");
				updateList();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the footer text is cleared and the model is left as it was, so the
				// same offset is requested again next time.
				listView.onLoadComplete("");
				Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void updateList(){
		// The adapter is built only when no earlier request has bound one. After that the existing
		// adapter gets the model's current list and is told to redraw.
		if (taskAdapter == null) {
			bindAdapter();
		} else {
			taskAdapter.setTasks(taskModel.getmList());
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The Handler is created while the activity is constructed, so it runs on the main thread. The
	 * adapter receives it in bindAdapter.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				NewTask task = (NewTask)msg.obj;
				DeepLinkIntent intent = null;
				// getPara4 supplies the deep-link target for the tapped task.
				intent = new DeepLinkIntent(MinePublishTaskActivity.this.mContext, task.getPara4());
				if (intent.handled && intent != null) 
                    MinePublishTaskActivity.this.startActivity(intent);
				// The slide transition is applied after every what-1 message, whether or not an
				// activity was started.
				MinePublishTaskActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
			
			return false;
		}
	});
}
