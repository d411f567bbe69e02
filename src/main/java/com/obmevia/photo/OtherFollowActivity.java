package com.obmevia.photo;

import android.content.Intent;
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

import com.obmevia.photo.mine.FollowedAdapter;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Shows a paged list of users from the follow endpoints: the signed-in user's list, or another
 * user's when a nonzero "uid" extra is given. Three paths request pages of 16 into the shared
 * UserInfoList. loadFollows runs on open; onRefresh runs on a pull, clears the list and restarts
 * at 0; onLoadMore continues from followList.getBegin(). FollowedAdapter sends row actions back
 * through mHandler. All paths share the list, adapter and handler, and onLoadMore calls the
 * adapter that one of the first two paths created.
 */
public class OtherFollowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener2{

    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private TextView title;


    /**
     * 0 selects ufollow.php and the layout's title. Any other value selects otherfollow.php with
     * this id, sets the title in code and stops what 3 from opening profiles.
     */
    private int userId;
    /**
     * onRefresh clears it before reading; loadFollows and onLoadMore read into it without
     * clearing, so pages add up.
     */
    private UserInfoList followList;
    /**
     * Created by refreshAdapter when a load returns rows, or by onRefresh.
     */
    private FollowedAdapter followAdapter;
    private PhotoApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_follow);
        app = (PhotoApplication) getApplication();
        followList = new UserInfoList();
        Intent intent = getIntent();
        userId = intent.getIntExtra("uid", 0);
        initView();
        loadFollows();
    }

    private void initView() {
        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.mine_followed_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.mine_followed_title);
        // Otherwise the title comes from the layout.
        if(userId != 0){
            title.setText("他的粉丝");
        }

        emptyView = (TextView) findViewById(R.id.tv_no_data);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));
        listView.setDividerHeight(1);
        listView.setLoadMoreListen(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_followed_swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    private void loadFollows(){
        // Posted instead of called directly, so the spinner is set once the view is laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        String url = "https://www.taskserver.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        if(userId != 0){
            url = "https://www.taskserver.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        }
        // Literal replacements for the paging fields: f=1, b=0, s=16. The other placeholders are
        // left for buildSignedUrl.
        url = url.replace("FOLLOW", "1").replace("BEGIN","0").
                replace("STEP", "16");;
        if(userId != 0){
            // Only the otherfollow URL has USER_ID; with uid 42 it becomes uid=42&f=1&b=0&s=16….
            url = url.replace("USER_ID", ""+userId);
        }

        String signedUrl = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(OtherFollowActivity.this);
        fh.addHeader("Cookie", app.getCookieJson());
        AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // Both callbacks stop the spinner through a post, the same way it was started.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                String result = (String) t;
                // The list is not cleared here; this path runs once, on the new list made in
                // onCreate.
                followList.readData(result);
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
                Toast.makeText(OtherFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
                // refreshAdapter also runs on failure, so the empty view shows when nothing was
                // loaded.
                refreshAdapter();
            }
        };
        fh.get(signedUrl, callback);
    }
    /**
     * Makes a new adapter every time there are rows. With no rows it only shows emptyView and
     * leaves listView and followAdapter as they were.
     */
    private void refreshAdapter(){
        if (followList.getmList().size() > 0) {
            emptyView.setVisibility(View.GONE);
            followAdapter = new FollowedAdapter(this, followList.getmList(), mHandler);
            listView.setAdapter(followAdapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * what 1 sets the follow icon on the row whose tag equals arg2. what 3 opens the space deep
     * link for user arg1, but only on the user's own list (userId 0). Other values do nothing, and
     * returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // findViewWithTag compares tags with equals, so this finds a row only if it
                    // was tagged with an Integer of the same value as arg2.
                    ImageView imageView = (ImageView)listView.findViewWithTag(msg.arg2);
                    imageView.setImageResource(R.drawable.follow);
                    break;
                case 3:
                    if(userId == 0){
                        DeepLinkIntent intent = new DeepLinkIntent(OtherFollowActivity.this, "qzspace://"+msg.arg1);
                        // The intent is started only when DeepLinkIntent reports that it handled
                        // the link.
                        if(intent.handled){
                            startActivity(intent);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onRefresh() {
        String url = "https://www.taskserver.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        if(userId != 0){
            url = "https://www.taskserver.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        }
        url = url.replace("FOLLOW", "1").replace("BEGIN","0").replace("STEP", "16");;
        if(userId != 0){
            url = url.replace("USER_ID", ""+userId);
        }

        String signedUrl = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(OtherFollowActivity.this);
        fh.addHeader("Cookie", app.getCookieJson());
        AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                String result = (String) t;
                Log.v("MineFollowedActivity", result);
                // Clearing first makes the fresh first page replace the pages already loaded
                // instead of being added to them.
                followList.clear();
                followList.readData(result);
                if(refreshLayout.isShown()){
                    refreshLayout.setRefreshing(false);
                }
                // The adapter is still null here if the first load failed or returned no rows.
                if(followAdapter == null){
                    followAdapter = new FollowedAdapter(OtherFollowActivity.this, followList.getmList(), mHandler);
                    listView.setAdapter(followAdapter);
                }else {
                    followAdapter.setList(followList.getmList());
                    followAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.v("MineFollowedActivity", strMsg);
                Toast.makeText(OtherFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        };
        fh.get(signedUrl, callback);

    }

    @Override
    public void onLoadMore() {
        String url = "https://www.taskserver.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        if(userId != 0){
            url = "https://www.taskserver.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        }
        url = url.replace("FOLLOW", "1").replace("BEGIN",""+followList.getBegin()).replace("STEP", "16");
        if(userId != 0){
            url = url.replace("USER_ID", ""+userId);
        }
        String signedUrl = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(OtherFollowActivity.this);
        fh.addHeader("Cookie", app.getCookieJson());
        AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                String result = (String) t;
                Log.v("MineFollowedActivity", result);
                int num = followList.readData(result);
                // A full page of 16 means more may exist, so the footer text is cleared. Fewer
                // rows, e.g. 10, show "没有更多数据".
                if(num == 16) {
                    listView.onLoadComplete("");
                } else{
                    listView.onLoadComplete("没有更多数据");
                }
                // The adapter is given the same accumulated list and then redraws.
                followAdapter.setList(followList.getmList());
                followAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.v("MineFollowedActivity", strMsg);
                Toast.makeText(OtherFollowActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
                listView.onLoadComplete("");
            }
        };
        fh.get(signedUrl, callback);
    }
}
