/*
 * Shows a paged two-column list of recommended photos of one type, fetched 30 at a time from the
 * dailybook endpoint. loadPhotos, onLoadMore and refreshData share one HomeRecommendLoader:
 * loadPhotos and refreshData clear it and read the first page, onLoadMore appends the page
 * starting at the loader's getBegin() offset, and each then passes the loader's list to the
 * adapter through updateList. Swipe-to-refresh drives refreshData, the list footer drives
 * onLoadMore, and messages sent to the handler open a photo's URI. viewReady, userVisible and
 * dataLoaded together gate the first load as the fragment is shown and hidden.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DailyBookFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    private Context mContext;
    private PhotoApplication app;
    private TwoColumnRecommendAdapter listAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private HomeRecommendLoader photoList;
    private boolean dataLoaded;
    private int type;
    private boolean viewReady;
    protected boolean userVisible;
    /**
     * Runs on the thread that creates the fragment. A message with what 1 must carry a
     * HomeRecommend in obj; its URI is wrapped in a DeepLinkIntent, which is started with a
     * slide-in animation only when it reports handled. Case 1 runs on into default, so every
     * message returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch(message.what) {
            case 1:
                HomeRecommend photo = (HomeRecommend)message.obj;
                DeepLinkIntent intent = new DeepLinkIntent(DailyBookFragment.this.mContext, photo.getUri());
                if(intent.handled) {
                    DailyBookFragment.this.startActivity(intent);
                    ((Activity)DailyBookFragment.this.mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }
            default:
                return false;
            }
        }
    });

    /**
     * The type goes into the bundle under "typeindex", the key onCreate reads back.
     */
    public static DailyBookFragment newInstance(int type, String param2) {
        DailyBookFragment fragment = new DailyBookFragment();
        Bundle args = new Bundle();
        args.putInt("typeindex", type);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this.getActivity();
        this.app = (PhotoApplication)this.getActivity().getApplication();
        // Without arguments the type keeps its default of 0.
        if(this.getArguments() != null) {
            this.type = this.getArguments().getInt("typeindex");
        }

        // The loader and adapter are created here rather than with the view, so they outlive
        // onDestroyView; the adapter starts with a null list until updateList supplies one.
        this.photoList = new HomeRecommendLoader();
        this.listAdapter = new TwoColumnRecommendAdapter(this.mContext, null, this.handler);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qzq_qiushang_item, container, false);
        this.initViews(view);
        this.loadPhotos();
        return view;
    }

    private void initViews(View v) {
        this.refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.qiushang_swip);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        this.listView = (LoadMoreListView)v.findViewById(R.id.qiushang_list);
        this.listView.setLoadMoreListen(this);
        // The PauseOnScrollListener pauses image loading during flings but not during ordinary
        // scrolling, and it forwards both callbacks to listView itself so the list's own scroll
        // handling still runs after this listener replaces it.
        PauseOnScrollListener pl = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DailyBookFragment.this.listView.onScrollStateChanged(view, scrollState);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                DailyBookFragment.this.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        this.listView.setOnScrollListener(pl);
        this.listView.setAdapter(this.listAdapter);
        // Marks that refreshLayout and listView exist; loadIfNeeded checks this before loading.
        this.viewReady = true;
    }

    private void loadPhotos() {
        // setRefreshing is posted so it runs after the SwipeRefreshLayout has been laid out.
        this.refreshLayout.post(new Runnable() {
            public void run() {
                DailyBookFragment.this.refreshLayout.setRefreshing(true);
            }
        });
        String url = "https://www.photo-service.example/v20/dailybook.php?type=TYPE_S&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        int step = 30;
        // For type 2 this gives type=2&b=0&s=30; the remaining placeholders are left for
        // buildSignedUrl.
        url = url.replace("BEGIN", "0").replace("STEP", "" + step).replace("TYPE_S", "" + this.type);
        String url1 = this.app.buildSignedUrl(url);
        FinalHttp filhttp = FinalHttpUtils.getFinalHttp(this.mContext);
        filhttp.addHeader("Cookie", this.app.getCookieJson());
        filhttp.get(url1, new AjaxCallBack<Object>() {
            public void onSuccess(Object arg0) {
                DailyBookFragment.this.refreshLayout.post(new Runnable() {
                    public void run() {
                        DailyBookFragment.this.refreshLayout.setRefreshing(false);
                    }
                });
                // Clearing first makes the response replace the list instead of appending to it.
                // dataLoaded is set only on success, so after a failed first load loadIfNeeded can
                // still start another one.
                DailyBookFragment.this.photoList.clear();
                String data = (String)arg0;
                DailyBookFragment.this.photoList.readDataByKey(data, "photolsit");
                DailyBookFragment.this.updateList();
                DailyBookFragment.this.dataLoaded = true;
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DailyBookFragment.this.refreshLayout.post(new Runnable() {
                    public void run() {
                        DailyBookFragment.this.refreshLayout.setRefreshing(false);
                    }
                });
                Toast.makeText(DailyBookFragment.this.mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called by LoadMoreListView when more rows are wanted. It uses getBegin() as b so the page
     * continues where the loader stopped, and does not clear, so new items are appended.
     */
    public void onLoadMore() {
        String url = "https://www.photo-service.example/v20/dailybook.php?type=TYPE_S&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        final int step = 30;
        url = url.replace("BEGIN", "" + this.photoList.getBegin()).replace("STEP", "" + step).replace("TYPE_S", "" + this.type);
        String url1 = this.app.buildSignedUrl(url);
        FinalHttp filhttp = FinalHttpUtils.getFinalHttp(this.mContext);
        filhttp.addHeader("Cookie", this.app.getCookieJson());
        filhttp.get(url1, new AjaxCallBack<Object>() {
            public void onSuccess(Object arg0) {
                String data = (String)arg0;
                // The number read from the response is compared with the page size: fewer than 30,
                // e.g. 12, means the last page, so the footer shows its end text and is hidden; a
                // full page of 30 leaves further loading enabled.
                int city = DailyBookFragment.this.photoList.readDataByKey(data, "photolsit");
                if(city < step) {
                    DailyBookFragment.this.listView.onLoadComplete("没有更多数据");
                    DailyBookFragment.this.listView.hideFooter();
                } else {
                    DailyBookFragment.this.listView.onLoadComplete("");
                }

                DailyBookFragment.this.updateList();
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DailyBookFragment.this.listView.onLoadComplete("");
                Toast.makeText(DailyBookFragment.this.mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onRefresh() {
        this.refreshData();
    }

    /**
     * Unlike loadPhotos it does not switch the spinner on, since the swipe gesture has already
     * shown it. After reading the first page it jumps back to the top and shows the footer again,
     * which a short last page may have hidden.
     */
    private void refreshData() {
        String url = "https://www.photo-service.example/v20/dailybook.php?type=TYPE_S&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        int step = 30;
        url = url.replace("BEGIN", "0").replace("STEP", "" + step).replace("TYPE_S", "" + this.type);
        String url1 = this.app.buildSignedUrl(url);
        FinalHttp filhttp = FinalHttpUtils.getFinalHttp(this.mContext);
        filhttp.addHeader("Cookie", this.app.getCookieJson());
        filhttp.get(url1, new AjaxCallBack<Object>() {
            public void onSuccess(Object arg0) {
                DailyBookFragment.this.photoList.clear();
                String data = (String)arg0;
                DailyBookFragment.this.photoList.readDataByKey(data, "photolsit");
                if(DailyBookFragment.this.refreshLayout.isShown()) {
                    DailyBookFragment.this.refreshLayout.setRefreshing(false);
                }

                DailyBookFragment.this.updateList();
                DailyBookFragment.this.listView.setSelection(0);
                DailyBookFragment.this.listView.showFooter();
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if(DailyBookFragment.this.refreshLayout.isShown()) {
                    DailyBookFragment.this.refreshLayout.setRefreshing(false);
                }

                Toast.makeText(DailyBookFragment.this.mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateList() {
        this.listAdapter.setList(this.photoList.getList());
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * This hint can arrive before onCreateView, while viewReady is still false; loadIfNeeded then
     * waits, and onActivityCreated repeats the check once the view exists.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.getUserVisibleHint()) {
            this.userVisible = true;
            this.onVisible();
        } else {
            this.userVisible = false;
            this.onHidden();
        }

    }

    protected void onVisible() {
        this.loadIfNeeded();
    }

    // Loads only once the view exists, the page is visible and nothing has been loaded yet.
    private void loadIfNeeded() {
        if(this.viewReady && this.userVisible && !this.dataLoaded) {
            this.loadPhotos();
        }

    }

    /**
     * Covers the case where the page was marked visible before its view was built.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadIfNeeded();
    }

    protected void onHidden() {
    }

    /**
     * Resetting dataLoaded lets loadIfNeeded load again once a new view is ready and visible.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.dataLoaded = false;
    }
}
