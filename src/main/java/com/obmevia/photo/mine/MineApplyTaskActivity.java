/*
 * Shows the tasks listed for this screen in a pull-to-refresh list that loads more pages as the
 * user scrolls. onCreate sets up the data holder and views, then starts the first request. Three
 * request paths (first load, swipe refresh and load more) each send a signed GET with the cookie
 * header. Each passes the reply text to the shared NewTaskList, and the adapter is then built or
 * refreshed from its list. Taps on list rows come back through mHandler as messages carrying a
 * NewTask, which opens its deep link.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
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
import net.tsz.afinal.http.AjaxCallBack;

public class MineApplyTaskActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2{

    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView taskListView;
    private TaskListAdapter taskAdapter;
    private LinearLayout returnButton;

    /**
     * Replaced with taskData's list whenever the adapter is built, so the initial empty list only
     * matters before the first successful load.
     */
    private List<NewTask> mList = new ArrayList<>();
    private NewTaskList taskData;
    private Context mContext;
    private PhotoApplication app;
    /**
     * The adapter receives this handler. A message with what == 1 must carry the clicked NewTask
     * in obj. Its getPara4() value feeds DeepLinkIntent, which is started only when handled is
     * true.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    NewTask clickedTask = (NewTask) msg.obj;
                    DeepLinkIntent dIntent = new DeepLinkIntent(mContext, clickedTask.getPara4());
                    if (dIntent.handled)
                        startActivity(dIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_apply_task);

        // initData must come first because loadTasks needs app and taskData. initView must also
        // precede loadTasks because loadTasks drives swipeRefresh.
        initData();
        initView();

        loadTasks();
    }

    private void initView() {
        returnButton = (LinearLayout) findViewById(R.id.mine_apply_task_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mine_apply_task_swip);
        swipeRefresh.setOnRefreshListener(MineApplyTaskActivity.this);
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light) ;

        taskListView = (LoadMoreListView) findViewById(R.id.mine_apply_task_list);
        taskListView.setLoadMoreListen(this);
        // Setting this listener takes over scroll handling, so each event is forwarded to
        // taskListView to keep its load-more detection working. Image loading pauses only while
        // flinging, not during a normal scroll.
        taskListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader
                .getInstance(), false, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                taskListView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                taskListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }));
    }

    private void initData() {
        app = (PhotoApplication) getApplication();
        mContext = this;
        taskData = new NewTaskList(mContext);
    }

    /**
     * ****** data loading ********
     */
    private void loadTasks() {
        // Posted to the view's queue so the spinner is switched on after the current layout pass
        // instead of during onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        String msgUrl = app.buildSignedUrl("https://www.photo-app.example/api/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(MineApplyTaskActivity.this);
        finalHttp.addHeader("Cookie", app.getCookieJson());

        finalHttp.get(msgUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.v("data", (String)o);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                // readData parses the raw reply into taskData; setupAdapter then binds a fresh
                // adapter to the resulting list.
                taskData.readData((String)o);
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
        mList = taskData.getmList();

        taskAdapter = new TaskListAdapter(this, mList, mHandler, app.getUserIndex());
        taskListView.setAdapter(taskAdapter);
    }

    // listview swipe refresh
    @Override
    public void onRefresh() {
        String msgUrl = app.buildSignedUrl("https://www.photo-app.example/api/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(MineApplyTaskActivity.this);
        finalHttp.addHeader("Cookie", app.getCookieJson());

        finalHttp.get(msgUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Clearing first makes the refresh replace the list instead of appending to it.
                taskData.clear();
                taskData.readData((String)o);

                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);

                refreshAdapter();
                // Jumps back to the top and shows the footer again, which re-arms loading more
                // after a previous load hid it.
                taskListView.setSelection(0);
                taskListView.showFooter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
                Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
            }
        });
    }

    // listview more loading
    @Override
    public void onLoadMore() {
        String url = "https://www.photo-app.example/api/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Replaces the b=0 parameter with taskData.getBegin(), so each page request continues from
        // where the data holder stands; the rest of the URL is unchanged from the first load.
        url = url.replaceAll("&b=0", "&b=" + taskData.getBegin());

        String msgUrl = app.buildSignedUrl(url);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(MineApplyTaskActivity.this);
        finalHttp.addHeader("Cookie", app.getCookieJson());

        finalHttp.get(msgUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // readData returns the number of rows it added. The request asks for s=16, so
                // fewer than 16 marks the last page. With 10 rows, the "no more" text is shown and
                // the footer hidden; with 16, the text is empty and the footer stays.
                int plus = taskData.readData((String)o);

                if (plus < 16) {
                    taskListView.onLoadComplete("没有更多数据");
                    taskListView.hideFooter();
                } else {
                    taskListView.onLoadComplete("");
                }

                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Ends the loading state even on failure so the list can try again on the next
                // scroll.
                taskListView.onLoadComplete("");
                Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshAdapter() {
        // The adapter is still null if the first load failed, so the first successful refresh or
        // load-more builds it here instead.
        if (taskAdapter == null) {
            setupAdapter();
        } else {
            taskAdapter.setTasks(taskData.getmList());
            taskAdapter.notifyDataSetChanged();
        }
    }

}
