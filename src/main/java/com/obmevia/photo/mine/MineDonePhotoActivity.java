/*
 * Shows the user's photos in a pull-to-refresh list that loads further pages on scrolling, and
 * lets the user select photos and delete them on the server. onCreate runs initData, initView and
 * then loadData, because the first request needs the application and model from initData and the
 * refresh view from initView. Each list request builds the same list URL, signs it through the
 * application and sends the cookie header, and the parsed NewPicList is what the adapter is built
 * from or refreshed with. The adapter gets mHandler, whose what=1 case opens the photo viewer. A
 * successful delete leaves edit mode and reloads the first page.
 */
package com.obmevia.photo.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.obmevia.photo.mine.data.NewPicList;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

public class MineDonePhotoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener2 {

    private Context mContext;

    /**
     * Application object that signs URLs, supplies the cookie header and gives the user index
     * handed to the adapter.
     */
    private PhotoApplication app;

    /**
     * Parsed server pages. It is cleared on pull-to-refresh and read into by every successful list
     * request, and its list is what the adapter shows.
     */
    private NewPicList photoModel;

    private PhotoGridAdapter photoAdapter;

    /**
     * Holds nothing useful until setupAdapter or enterEditMode replaces it with the model's list.
     */
    private List<NewPic> mList = new ArrayList<NewPic>();

    private LinearLayout backButton;
    private TextView titleView;
    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView listView;
    private TextView editButton;
    private TextView cancelButton;
    private TextView deleteButton;

    /**
     * Built once in initData and reused. Each delete request shows it, and both delete callbacks
     * dismiss it.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_done_photo);
        initData();
        initView();
        loadData();
    }

    private void initView() {
        backButton = (LinearLayout) findViewById(R.id.mine_apply_task_return_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineDonePhotoActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.mine_apply_task_title);
        titleView.setText("我的照片");

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mine_apply_task_swip);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));

        listView = (LoadMoreListView) findViewById(R.id.mine_apply_task_list);
        listView.setDividerHeight(0);
        listView.setLoadMoreListen(this);
        // The image loader pauses only while the list is flung, not during touch scrolling. Every
        // scroll event is forwarded to the list itself so its own scroll handling, which this
        // listener would otherwise replace, still runs.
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

        editButton = (TextView) findViewById(R.id.mine_apply_task_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        cancelButton = (TextView) findViewById(R.id.mine_apply_task_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });
        deleteButton = (TextView) findViewById(R.id.mine_apply_task_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    private void initData() {
        app = (PhotoApplication) this.getApplication();
        mContext = this;
        photoModel = new NewPicList();

        // Creating the dialog and dismissing it at once leaves a ready instance that
        // deleteSelected can show later without building it again.
        progressDialog = DialogUtils.showUploadDialog(mContext, "正在删除");
        progressDialog.dismiss();

    }

    private void loadData() {
        // Posted rather than set directly, so the spinner change runs from the view's message
        // queue after the setup in onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        // First page: b=0 is the starting offset and s=21 is the page size that onLoadMore
        // compares against; the URL is then signed by the application.
        String url = "https://www.app-server.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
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
                photoModel.readData((String) t);
                // A successful initial load builds a fresh adapter over the model's list rather
                // than updating an existing one.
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
        mList = photoModel.getmList();
        // mHandler is handed to the adapter, and its what=1 case opens the photo at the given
        // position.
        photoAdapter = new PhotoGridAdapter(this, mList, mHandler, app.getUserIndex());
        listView.setAdapter(photoAdapter);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Reloads the first page into a cleared model. Pull-to-refresh uses it, and so does a
     * successful delete.
     */
    private void refreshData() {
        String url = "https://www.app-server.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);

        FinalHttp mFinalHttp = FinalHttpUtils.getFinalHttp(this);
        mFinalHttp.addHeader("Cookie", app.getCookieJson());

        mFinalHttp.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // Clearing before reading keeps earlier pages out of the refreshed list.
                photoModel.clear();
                photoModel.readData((String) t);
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
                refreshAdapter();
                // Scrolls back to the top and shows the footer again, because an earlier last-page
                // load-more may have hidden it.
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
        String loadMoreUrl = "https://www.app-server.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The offset comes from the model. For example, if getBegin returns 21, &b=0 becomes
        // &b=21. The pattern has no regex metacharacters, so replaceAll acts as a plain replace
        // here.
        loadMoreUrl = loadMoreUrl.replaceAll("&b=0", "&b=" + photoModel.getBegin());
        loadMoreUrl = app.buildSignedUrl(loadMoreUrl);

        FinalHttp mFinalHttp = FinalHttpUtils.getFinalHttp(this);
        mFinalHttp.addHeader("Cookie", app.getCookieJson());

        mFinalHttp.get(loadMoreUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // fewer items than the page size means the last page was reached
                int count = photoModel.readData((String) t);
                // Example: a page of 21 keeps the footer for another load, while a page of 7 shows
                // the no-more-data text and hides the footer.
                if (count < 21) {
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
     * Builds the adapter when no initial load has succeeded yet, for example when the first load
     * failed and a later refresh or load-more succeeded.
     */
    private void refreshAdapter() {
        if (photoAdapter == null) {
            setupAdapter();
        } else {
            photoAdapter.setList(photoModel.getmList());
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void enterEditMode() {
        mList = photoModel.getmList();
        // Edit mode is entered only when the model holds at least one photo; with an empty list
        // the buttons stay as they are.
        if (mList.size() > 0) {
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            photoAdapter.setSelectMode(true);
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void cancelEdit() {
        editButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // The selection is cleared before leaving select mode, so the next edit starts with
        // nothing selected.
        photoAdapter.clearSelection();
        photoAdapter.setSelectMode(false);
        photoAdapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        // The ids are joined with underscores, so selected ids 5, 9 and 12 become 5_9_12. With
        // nothing selected the string stays empty and no request is sent.
        List models = photoAdapter.getSelectedIds();
        // selected ids are sent joined by underscores
        String ids = "";
        for (int i=0; i<models.size(); i++) {
            if (i == 0) {
                ids = ids + models.get(i);
            }
            else {
                ids = ids + "_" + models.get(i);
            }
        }
        if (models.size() > 0) {
            progressDialog.show();
            // The joined ids replace the PHOTO_ID token in the delete URL before it is signed.
            String url = "https://www.app-server.example/app/fc.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("PHOTO_ID", ids);
            url = app.buildSignedUrl(url);

            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());

            finalHttp.get(url, new net.tsz.afinal.http.AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    // Resets the buttons and the adapter as cancelEdit does, but without
                    // notifyDataSetChanged. The refreshAdapter call inside refreshData redraws the
                    // reloaded list, and refreshData's callbacks turn off the spinner that is
                    // switched on here.
                    progressDialog.dismiss();
                    editButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    photoAdapter.clearSelection();
                    photoAdapter.setSelectMode(false);
                    swipeRefresh.setRefreshing(true);
                    refreshData();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "网络不给力!", Toast.LENGTH_LONG).show();

                }

            });
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what=1 is handled, with arg1 holding the tapped position; other message codes
            // are ignored.
            switch (msg.what) {
                case 1:
                    // a photo in the list was tapped; arg1 holds its position
                    int position = msg.arg1;
                    openPhoto(position);
                    break;
            }
            return false;
        }
    });

    private void openPhoto(int position) {
        Intent intent = new Intent(MineDonePhotoActivity.this, MineAwardPhotoShow.class);
        Bundle bundle = new Bundle();
        // The whole current list and the tapped position are both passed to the viewer. The cast
        // requires getmList to return an ArrayList at runtime.
        bundle.putParcelableArrayList("mlist", (ArrayList) photoModel.getmList());
        intent.putExtras(bundle);
        intent.putExtra("pid", position);
        startActivity(intent);
    }
}
