/*
 * Lists tasks from the server in a pull-to-refresh list that loads further pages on scrolling, and
 * opens a tapped task through its link. onCreate runs initData, initView and then loadData,
 * because loading needs the model and application from initData and the refresh view from
 * initView. Each request builds the task list URL, sets the offset for load-more, signs it through
 * the application and sends the cookie header. Responses are parsed into NewTaskList, whose list
 * the adapter is built from or refreshed with. The adapter receives mHandler, whose what=1 case
 * turns the tapped task into a DeepLinkIntent.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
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

public class MineDoneTaskActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener2 {

    private Context mContext;

    private PhotoApplication app;

    /**
     * Parsed task pages, built with this context. The model is cleared on refresh and read into by
     * every successful request.
     */
    private NewTaskList taskModel;

    /**
     * Holds nothing useful until setupAdapter replaces it with the model's list.
     */
    private List<NewTask> mList = new ArrayList<NewTask>();

    private TaskListAdapter taskAdapter;

    private LinearLayout backButton;
    private TextView titleView;
    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_mine_apply_task layout; only the back, title, refresh and list views
        // are wired here.
        setContentView(R.layout.activity_mine_apply_task);
        initData();
        initView();
        loadData();
    }

    private void initView() {
        backButton = (LinearLayout) findViewById(R.id.mine_apply_task_return_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineDoneTaskActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.mine_apply_task_title);
        titleView.setText("参与悬赏");
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mine_apply_task_swip);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        listView = (LoadMoreListView) findViewById(R.id.mine_apply_task_list);
        listView.setLoadMoreListen(this);
        // Image loading pauses only while the list is flung. Each scroll event is also forwarded
        // to the list, so its own scroll handling still runs under this replacement listener.
        AbsListView.OnScrollListener onScrollListener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            }
        });
        listView.setOnScrollListener(onScrollListener);

    }

    private void initData() {
        app = (PhotoApplication) this.getApplication();
        mContext = this;
        taskModel = new NewTaskList(mContext);
    }

    private void loadData() {
        // Posted so the spinner change runs from the view's message queue after the setup in
        // onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        // b=0 asks for the first page, and s=16 is the page size that onLoadMore compares against.
        String url = "https://www.app-server.example/web/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);

        FinalHttp mFinalHttp = FinalHttpUtils.getFinalHttp(this);
        mFinalHttp.addHeader("Cookie", app.getCookieJson());

        mFinalHttp.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                taskModel.readData((String) t);
                // A successful initial load creates a new adapter over the model's list.
                setupAdapter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
            }

        });
    }

    private void setupAdapter() {
        mList = taskModel.getmList();
        taskAdapter = new TaskListAdapter(this, mList, mHandler, app.getUserIndex());
        listView.setAdapter(taskAdapter);
    }

    @Override
    public void onRefresh() {
        // Same first-page URL as loadData. On success the model is cleared first, so this page
        // replaces everything loaded so far.
        String url = "https://www.app-server.example/web/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);

        FinalHttp mFinalHttp = FinalHttpUtils.getFinalHttp(this);
        mFinalHttp.addHeader("Cookie", app.getCookieJson());

        mFinalHttp.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                taskModel.clear();
                taskModel.readData((String) t);
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
                refreshAdapter();
                // Returns to the top and shows the footer again, since a last-page load-more may
                // have hidden it.
                listView.setSelection(0);
                listView.showFooter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
                Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
            }

        });
    }

    @Override
    public void onLoadMore() {
        String loadMoreUrl = "https://www.app-server.example/web/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The model's offset replaces b=0. For example, a getBegin of 16 gives &b=16.
        loadMoreUrl = loadMoreUrl.replaceAll("&b=0", "&b=" + taskModel.getBegin());
        loadMoreUrl = app.buildSignedUrl(loadMoreUrl);

        FinalHttp mFinalHttp = FinalHttpUtils.getFinalHttp(this);
        mFinalHttp.addHeader("Cookie", app.getCookieJson());

        mFinalHttp.get(loadMoreUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // fewer items than the page size means the last page was reached
                int count = taskModel.readData((String) t);
                // With s=16, a full page of 16 keeps the footer for another load, while a page of
                // 5 shows the no-more-data text and hides the footer.
                if (count < 16) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Ends the loading state with empty text and leaves the footer in place, unlike
                // the last-page case.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Builds the adapter when no initial load has succeeded yet, for example after a failed first
     * load followed by a successful refresh or load-more.
     */
    private void refreshAdapter() {
        if (taskAdapter == null) {
            setupAdapter();
        } else {
            taskAdapter.setTasks(taskModel.getmList());
            taskAdapter.notifyDataSetChanged();
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // a task was tapped; open its link
                    NewTask task = (NewTask) msg.obj;
                    // The link comes from getPara4. The activity is started only when
                    // DeepLinkIntent reports it handled, but the slide transition is applied in
                    // either case.
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, task.getPara4());
                    if (intent.handled) {
                        startActivity(intent);
                    }
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
            }
            return false;
        }
    });

}
