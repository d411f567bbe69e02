/*
 * Shows the user's photos from the sbpic.php list in a paged, pull-to-refresh list, and lets the
 * user select and delete photos or open one full-size. A SpacePicList holds the loaded photos and
 * the next paging offset. fetchInitialList, refreshList and onLoadMore each fetch a page of 21
 * into it, and bindAdapter or refreshAdapter hands its list to a PhotoGridAdapter2. The adapter
 * reports taps back through mHandler to open a photo. The edit, cancel and delete buttons switch
 * edit mode and send the selected ids to fc.php, after which the list is reloaded from offset 0.
 */
package com.obmevia.photo.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.SpacePicList;
import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

//我的照片管理
public class MineShangbaAwardPhotoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    private TextView titleView;
    private LinearLayout backButton;//返回按钮
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Holds the parsed photos and the offset for the next page; readData parses each response into
     * it, and clear empties it before a reload.
     */
    private SpacePicList dataModel;
    private PhotoGridAdapter2 adapter;
    /**
     * Reassigned from dataModel.getmList() in bindAdapter and enterEditMode, so this starting
     * empty ArrayList is replaced once data arrives.
     */
    private List<SpacePic> mList = new ArrayList<>();

    /**
     * Progress dialog that is visible only while a delete request is pending.
     */
    private AlertDialog deleteDialog;

    private PhotoApplication app;
    private Context mContext;
    private TextView editButton, deleteButton, cancelButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_done_photo);
        // initData must run first because it creates dataModel and deleteDialog, and initView must
        // run before fetchInitialList because the fetch uses swipeRefresh and, through
        // bindAdapter, listView.
        initData();
        initView();
        fetchInitialList();
    }

    private void initView() {
        backButton = (LinearLayout) findViewById(R.id.mine_apply_task_return_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.mine_apply_task_title);
        titleView.setText("快赏获赏");

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mine_apply_task_swip);
        swipeRefresh.setOnRefreshListener(this);//设置下来刷新的监听
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));

        listView = (LoadMoreListView) findViewById(R.id.mine_apply_task_list);
        listView.setDividerHeight(0);
        listView.setLoadMoreListen(this);
        // Image loading pauses only while the list is flinging, not during ordinary scrolling.
        // Each scroll event is forwarded to listView's own handlers, so the list still receives
        // the events that replacing its scroll listener would otherwise take from it.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }));

        editButton = (TextView) findViewById(R.id.mine_apply_task_edit);
        // Starts hidden; only exitEditMode and a successful delete make it visible again.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });

        cancelButton = (TextView) findViewById(R.id.mine_apply_task_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });

        deleteButton = (TextView) findViewById(R.id.mine_apply_task_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });
    }

    private void initData() {
        app = (PhotoApplication) this.getApplication();
        mContext = this;
        dataModel = new SpacePicList();
        deleteDialog = DialogUtils.showUploadDialog(mContext, "正在删除");
        // Dismissed right away so the dialog exists but stays hidden until deleteSelected shows
        // it.
        deleteDialog.dismiss();
    }

    private void fetchInitialList() {
        // Posted so the indicator is switched on after the layout has been attached, rather than
        // during onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        //快赏获奖
        String command = "https://www.server.example/qzq/sbpic.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // First page: offset 0 and page size 21, the same size that onLoadMore compares against to
        // detect the last page. The other placeholders stay in the string that goes to
        // buildSignedUrl.
        command = command.replace("BEGIN", "0").replace("STEP", "21");
        String url = app.buildSignedUrl(command);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(MineShangbaAwardPhotoActivity.this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object o) {
                        Log.v("aaa", (String) o);
                        swipeRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                        // This path does not clear dataModel, and it always builds a fresh adapter
                        // through bindAdapter rather than going through refreshAdapter.
                        dataModel.readData((String) o);
                        bindAdapter();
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

    /**
     * Creates a new adapter over dataModel's current list and attaches it, passing mHandler for
     * tap messages and the user index from the application.
     */
    private void bindAdapter() {
        mList = dataModel.getmList();
        adapter = new PhotoGridAdapter2(MineShangbaAwardPhotoActivity.this, mList, mHandler, app.getUserIndex());
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    private void refreshList() {
        //快赏获奖
        String command = "https://www.server.example/qzq/sbpic.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        command = command.replace("BEGIN", "0").replace("STEP", "21");
        String url = app.buildSignedUrl(command);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(MineShangbaAwardPhotoActivity.this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object o) {
                        // Clearing before reading makes a refresh replace the list instead of
                        // appending to it.
                        dataModel.clear();
                        dataModel.readData((String) o);
                        if (swipeRefresh.isShown()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        refreshAdapter();
                        // Scrolls back to the top and shows the footer again; onLoadMore hides the
                        // footer after the last page, and showing it here lets paging resume.
                        listView.setSelection(0);
                        listView.showFooter();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        if (swipeRefresh.isShown()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
                    }
                });
    }


    @Override
    public void onLoadMore() {
        String command = "https://www.server.example/qzq/sbpic.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Continues from the offset that dataModel reports for the items already loaded, with the
        // same page size of 21.
        command = command.replace("BEGIN", dataModel.getBegin() + "").replace("STEP", "21");
        String url = app.buildSignedUrl(command);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(MineShangbaAwardPhotoActivity.this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object o) {
                        int size = dataModel.readData((String) o);
                        // A short page marks the end. For example, a page of 21 items keeps
                        // load-more active, while a page of 15 shows the no-more-data text and
                        // hides the footer until refreshList shows it again.
                        if (size < 21) {
                            listView.onLoadComplete("没有更多数据");
                            listView.hideFooter();
                        } else {
                            listView.onLoadComplete("");
                        }
                        refreshAdapter();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Ends the pending load with an empty message; the loaded data and the
                        // footer are left as they were.
                        listView.onLoadComplete("");
                        Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Created at field initialization, so it already exists when bindAdapter passes it to the
     * adapter. Message what 1 opens the photo at list position arg1; other codes are ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int position = msg.arg1;
                    openPhotoShow(position);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Builds the adapter on first use, otherwise swaps in dataModel's list and redraws.
     * refreshList and onLoadMore can complete while adapter is still null, for example when the
     * first fetch failed.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            bindAdapter();
        } else {
            adapter.setPhotos(dataModel.getmList());
            adapter.notifyDataSetChanged();
        }
    }

    private void enterEditMode() {
        mList = dataModel.getmList();
        // Does nothing when no photos are loaded, so edit mode is never entered on an empty list.
        if (mList.size() > 0) {
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void exitEditMode() {
        editButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // Selections are cleared before leaving edit mode, so the next edit session starts with
        // none selected.
        adapter.clearSelected();
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        List list = adapter.getSelectedIds();
        // Joins the selected ids with underscores and puts no separator before the first one; for
        // example, ids 12, 40 and 7 become 12_40_7.
        String selectedIds = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                selectedIds += list.get(i);
            } else {
                selectedIds += "_" + list.get(i);
            }
        }
        // With nothing selected, no request is sent and edit mode stays on.
        if (list.size() > 0) {
            deleteDialog.show();
            String command = "https://www.server.example/qzxs/fc.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            command = command.replace("PHOTO_ID", selectedIds);
            String url = app.buildSignedUrl(command);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            deleteDialog.dismiss();
                            // Leaves edit mode the way exitEditMode does but skips
                            // notifyDataSetChanged; refreshList redraws through refreshAdapter
                            // once its reload succeeds.
                            editButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            adapter.clearSelected();
                            adapter.setEditMode(false);

                            //删除列表中的照片
                            swipeRefresh.setRefreshing(true);
                            // Reloads from offset 0 so the deleted photos drop out of the list;
                            // refreshList's callbacks turn off the indicator that was switched on
                            // just above.
                            refreshList();

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            deleteDialog.dismiss();
                            Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    //照片原图展示
    private void openPhotoShow(int position) {
        // Passes the whole loaded list as mlist and the tapped position as pid; the cast requires
        // getmList to return an ArrayList at runtime.
        Intent intent = new Intent(this, MineSbAwardPhotoShow.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("mlist", (ArrayList) dataModel.getmList());
        intent.putExtras(bundle);
        intent.putExtra("pid", position);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
