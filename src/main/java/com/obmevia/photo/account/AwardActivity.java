/*
 * Shows the user's award records in a pull-to-refresh list that loads further pages when scrolled
 * to the end. onCreate fills the URL template, binds the views and starts the first request.
 * loadAward, onRefresh and onLoadMore each fill the template's ACCOUNT and BEGIN tokens, sign the
 * URL through PhotoApplication, attach the session cookie and issue a GET. Each response is parsed
 * for stat, msg and award. On "ok" the body goes to awardStore, whose offset drives the next
 * onLoadMore, and the list, total and footer are updated; otherwise msg appears in a dialog, and
 * parse, cast or network failures show a toast.
 */
package com.obmevia.photo.account;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AwardActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener2 {
    private PhotoApplication app;

    /**
     * URL template whose ACCOUNT and BEGIN tokens each request replaces; this class leaves the
     * other uppercase tokens unchanged and passes them to buildSignedUrl as they stand.
     */
    private String awardUrl;
    /***** 数据 **********/
    private RecordAdapter adapter;

    /**
     * Holds the records parsed so far and the offset for the next page, shared by all three
     * request paths; onRefresh clears it before reading.
     */
    private AccountRecordList awardStore;

    /********* 控件 **********/
    private TextView todayView;
    private TextView awardView;

    private TextView emptyView;

    private LoadMoreListView listView;

    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);
        // Order matters: initData creates app, awardStore and adapter, and initViews binds
        // swipeRefresh, listView and awardView, all of which loadAward and its callbacks use.
        initData();
        initViews();
        loadAward();
    }

    private void initData() {
        app = (PhotoApplication) getApplication();
        awardUrl = "https://www.photo-app.example/qz/"
                + "newua.php?a=ACCOUNT&b=BEGIN&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        awardStore = new AccountRecordList();
        adapter = new RecordAdapter(this);
    }

    private void initViews() {
        LinearLayout goback = (LinearLayout) findViewById(R.id.top_bar_return);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        todayView = (TextView) findViewById(R.id.today);
        todayView.setText(DateUtils.getDateYMD("", "yyyy年MM月dd日"));
        awardView = (TextView) findViewById(R.id.award);

        emptyView = (TextView) findViewById(R.id.tv_no_data);

        listView = (LoadMoreListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.qiezi_line1)));
        listView.setDividerHeight(1);
        // Reaching the end of the list calls onLoadMore on this activity.
        listView.setLoadMoreListen(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void loadAward() {
        // Account 7 from offset 0, the first page; onRefresh builds the same URL.
        String url = awardUrl.replace("ACCOUNT", "7").replace("BEGIN", "0");

        // Queued on the view rather than set directly, so the indicator starts after the layout is
        // attached instead of during onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                // Missing keys leave their value empty, so a body without stat falls to the else
                // branch and shows msg, which may be empty. A body that isn't a String, or whose
                // top-level JSON value isn't an object, throws ClassCastException and ends in the
                // same toast as malformed JSON.
                try {
                    String stat = "";
                    String msg = "";
                    String award = "";
                    JSONObject jsonobj = (JSONObject) new JSONTokener((String) t)
                            .nextValue();
                    if (jsonobj.has("stat")) {
                        stat = jsonobj.getString("stat");
                    }
                    if (jsonobj.has("msg")) {
                        msg = jsonobj.getString("msg");
                    }
                    if (jsonobj.has("award")) {
                        award = jsonobj.getString("award");
                    }

                    if (stat.equals("ok")) {
                        awardStore.readData((String) t);
                        showList();
                        awardView.setText(award);
                    } else {
                        showTip(msg);
                    }
                } catch (JSONException e) {
                    showToast3("网络异常");
                } catch (ClassCastException e2) {
                    showToast3("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                showToast3("网络异常");
            }
        });
    }

    /**
     * Attaches the adapter only when there are records. With none, the empty-state text shows and
     * the list keeps no adapter, so a later refreshList comes back through here.
     */
    private void showList() {
        if (awardStore.getList().size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.setList(awardStore.getList());
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // The offset comes from awardStore as set by the previous read, so each page continues
        // from what was last loaded.
        String url = awardUrl.replace("ACCOUNT", "7").replace("BEGIN",
                awardStore.getBegin() + "");

        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                try {
                    String stat = "";
                    String msg = "";
                    JSONObject jsonobj = (JSONObject) new JSONTokener((String) t)
                            .nextValue();
                    if (jsonobj.has("stat")) {
                        stat = jsonobj.getString("stat");
                    }
                    if (jsonobj.has("msg")) {
                        msg = jsonobj.getString("msg");
                    }
                    if (stat.equals("ok")) {
                        // The count readData returns is compared with 1000, the same number sent
                        // as s in the URL. Below it, the footer shows the no-more-data text and is
                        // hidden; at or above it, the footer is reset for another load. Example:
                        // 640 hides the footer, 1000 keeps it.
                        int total = awardStore.readData((String) t);
                        if (total < 1000) {
                            listView.onLoadComplete("没有更多数据");
                            listView.hideFooter();
                        } else {
                            listView.onLoadComplete("");
                        }
                        refreshList();
                    } else {
                        showTip(msg);
                        // onLoadComplete is still called so the list leaves its loading state
                        // after the server refuses.
                        listView.onLoadComplete("");
                    }
                } catch (JSONException e) {
                    showToast3("网络异常");
                } catch (ClassCastException e2) {
                    showToast3("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Ends the loading state on network failure too, so scrolling can retry.
                listView.onLoadComplete("");
                showToast3("网络异常");
            }
        });
    }

    @Override
    public void onRefresh() {
        String url = awardUrl.replace("ACCOUNT", "7").replace("BEGIN", "0");
        // 带上用户身份认证
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                // Stops the spinner only while the layout is shown, and calls it directly instead
                // of posting as loadAward does.
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
                try {
                    String stat = "";
                    String msg = "";
                    String award = "";
                    JSONObject jsonobj = (JSONObject) new JSONTokener((String) t)
                            .nextValue();
                    if (jsonobj.has("stat")) {
                        stat = jsonobj.getString("stat");
                    }
                    if (jsonobj.has("msg")) {
                        msg = jsonobj.getString("msg");
                    }
                    if (jsonobj.has("award")) {
                        award = jsonobj.getString("award");
                    }

                    if (stat.equals("ok")) {
                        // Cleared before reading so this response starts from an empty store
                        // instead of joining the pages already loaded; showFooter undoes a
                        // hideFooter left by an earlier last page.
                        awardStore.clear();
                        awardStore.readData((String) t);
                        refreshList();
                        listView.showFooter();
                        awardView.setText(award);
                    } else {
                        showTip(msg);
                    }
                } catch (JSONException e) {
                    showToast3("网络异常");
                } catch (ClassCastException e2) {
                    showToast3("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
                showToast3("网络异常");
            }
        });
    }

    private void refreshList() {
        // No adapter means the list has been empty until now, so showList chooses between
        // attaching the adapter and showing the empty-state text. Once the adapter is attached,
        // updates only swap the list and notify, and emptyView is left as it is.
        if (listView.getAdapter() == null) {
            showList();
        } else {
            adapter.setList(awardStore.getList());
            adapter.notifyDataSetChanged();
        }
    }

    private void showToast3(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /***
     * 显示提示信息
     */
    private void showTip(String msg) {
        DialogUtils.showMessageDialog(this, msg);
    }
}
