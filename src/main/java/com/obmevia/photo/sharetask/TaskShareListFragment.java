/*
 * Shows one task's shared photos as a paged list under a header fragment, with pull-to-refresh and
 * load-more. Three loaders fetch the same task-detail query. The first load (from onCreateView)
 * and a pull refresh clear picManager before reading; load-more sets the begin offset instead. All
 * three hand the manager's list to the adapter through refreshAdapter. List scroll events go both
 * to the LoadMoreListView and to the inherited scrollTabHolder, tagged with mPosition. Taps inside
 * the adapter come back as messages to mHandler, which turns them into deep-link intents.
 */
package com.obmevia.photo.sharetask;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.obmevia.photo.pic.TaskPicInfoFragment3;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 列表Fragment
 */
public class TaskShareListFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener2 {

    /**
     * True below API 11. Only then does onCreateView add a touch listener that reports scrolling
     * to scrollTabHolder.
     */
    public static final boolean legacyApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Saved when scrolling stops: the first visible row and its top offset in pixels.
     */
    private int firstVisiblePosition, firstVisibleTop;

    private PhotoApplication app;
    private Context mContext;
    private int mPosition;

    private List<NewPic> picList = new ArrayList<NewPic>(); // 列表数据

    private int taskId;
    private ImageView returnTopButton;

    private NewPicManager picManager;
    private ShareTaskAdapter adapter;

    /**
     * 新建一个TaskShareListFragment实例对象
     *
     * @param position 标识编号
     * @return 返回TaskShareListFragment对象
     */
    public static Fragment newInstance(int position, int tid) {
        // Arguments go in a Bundle under "position" and "tid", and onCreate reads them back from
        // there. A missing "tid" becomes 0.
        TaskShareListFragment fragment = new TaskShareListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("tid", tid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取应用程序
        app = (PhotoApplication) getActivity().getApplication();
        // mHandler is a field initializer, so it already exists when it is handed to the adapter
        // here.
        mContext = getActivity();
        picManager = new NewPicManager();
        // 初始化适配器
        adapter = new ShareTaskAdapter(mContext, mHandler);

        mPosition = getArguments().getInt("position");
        taskId = getArguments().getInt("tid", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_loadmore_list, null);

        //返回顶部按钮
        returnTopButton = (ImageView) rootView.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the header view, so this jumps to the very top, above the first
                // photo.
                listView.setSelection(0);
            }
        });

        // 加载更多的ListView
        listView = (LoadMoreListView) rootView.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);

        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip_index);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        //  添加监听
        listView.setOnScrollListener(new ScrollListener());
        // 设置不显示分割线
        listView.setDividerHeight(0);

        // sdk版本低于11时通过触摸事件通知滚动
        if (legacyApi) {

            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (scrollTabHolder != null) {
                        // Pre-Honeycomb only: every touch sends a scroll report with zero counts,
                        // so the tab holder still hears of movement. Returning false leaves the
                        // touch to the list.
                        scrollTabHolder.onScroll(listView, 0, 0, 0, mPosition);
                    }
                    return false;
                }
            });
        }

        //加载头部Fragment
        Fragment fragment = TaskPicInfoFragment3.newInstance(8, taskId);
        // 加载头部布局
        View mHeadViewPager = LayoutInflater.from(mContext)
                .inflate(R.layout.activity_task_picture4_header, null);
        // The header fragment goes through the child fragment manager into
        // R.id.picture4_header. commit() runs later on the main thread, so by then the header view
        // below is already in the list.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.picture4_header, fragment);
        fragmentTransaction.commit();
        // The header is added before setAdapter. Older ListView versions accept header views only
        // before an adapter is set.
        listView.addHeaderView(mHeadViewPager);

        // 添加适配器
        listView.setAdapter(adapter);

        // The first load starts as soon as the view is built, so each onCreateView fetches again.
        loadData();

        return rootView;
    }

    private void loadData() {

        // Posted rather than called directly, so the spinner is turned on after the freshly
        // inflated layout is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Requests from begin 0 with s=21. onLoadMore rewrites the "&b=0" part of this same
        // template to fetch later pages.
        String urlStr = "https://www.app-server.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("TASK_ID", "" + taskId);

        // Only the signed string is requested; urlStr is just logged.
        String signedUrl = app.buildSignedUrl(urlStr);
        Log.v("dataresult", urlStr);

        // 获取图片数据
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        // Each request sends the app's cookie JSON as its Cookie header.
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(signedUrl, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                Log.v("dataresult", (String) o);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });

                // The manager is cleared here, so this load replaces whatever it already holds.
                picManager.clear();
                picManager.readData((String) o);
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
        });

    }

    /**
     * Public entry point so code outside this fragment can trigger the same path as a pull
     * gesture.
     */
    public void refresh() {
        onRefresh();
    }

    @Override
    public void onRefresh() {

        String urlStr = "https://www.app-server.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("TASK_ID", "" + taskId);

        urlStr = app.buildSignedUrl(urlStr);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(urlStr, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {

                // Like the first load, a refresh clears the manager before reading, so old pages
                // are dropped rather than appended to.
                picManager.clear();
                picManager.readData((String) o);
                refreshAdapter();

                // The spinner is cleared only while the layout is on screen.
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }

                // Brings back the load-more footer, which onLoadMore hides once it reaches the
                // last page.
                listView.showFooter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();

                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
            }

        });
    }

    @Override
    public void onLoadMore() {

        // Replaces b=0 with the manager's current begin value. For example, if getBegin() returns
        // 21, the request asks for rows from 21 with size 21. The manager is not cleared here, so
        // the page is read on top of what it already holds.
        String urlStr = "https://www.app-server.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("TASK_ID", "" + taskId).replace("&b=0",
                "&b=" + picManager.getBegin());

        urlStr = app.buildSignedUrl(urlStr);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(urlStr, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {

                int resultCount = picManager.readData((String) o);
                // A page shorter than the requested 21 rows means the server has run out. For
                // example, 15 rows shows the "no more data" text and hides the footer, while 21
                // rows leaves loading open for another page.
                if (resultCount < 21) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A blank status ends the loading state but keeps the footer, so the user can try
                // loading more again.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }

        });
    }

    private void refreshAdapter() {
        // Whatever list the manager now holds is handed over whole, and notifyDataSetChanged then
        // redraws the rows.
        adapter.setList(picManager.getmList());
        adapter.notifyDataSetChanged();
    }

    // 滚动监听
    public class ScrollListener implements AbsListView.OnScrollListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The LoadMoreListView's own scroll handling is called by hand, because this listener
            // is registered in its place.
            listView.onScrollStateChanged(view, scrollState);
            // 0 is SCROLL_STATE_IDLE. The first row's top is read only after scrolling stops; with
            // no children it falls back to 0.
            if (scrollState == 0) {
                firstVisiblePosition = view.getFirstVisiblePosition();
                View v = view.getChildAt(0);
                if (v != null) {
                    firstVisibleTop = v.getTop();
                } else {
                    firstVisibleTop = 0;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            if (scrollTabHolder != null) {
                // Keeps the tab host in step with this list. mPosition tells it which page
                // scrolled.
                scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }

            listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // firstVisibleItem counts the header as item 0. The return-to-top button appears once
            // the top visible row is past index 5 (for example, index 6) and hides again at 5 or
            // less.
            if (firstVisibleItem > 5) {
                returnTopButton.setVisibility(View.VISIBLE);
            } else {
                returnTopButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onLoadMoreState(int state) {

    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount, int position) {

    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 进入图片列表
                    int id = msg.arg1;
                    View view = (View) msg.obj;
                    String urlScheme = "qzspace://" + id;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, urlScheme);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                }

                case 2: {

                    if (msg.obj != null) {
                        String htmlUrl = (String) msg.obj;
                        String urlScheme = "qzweb://1&/&" + htmlUrl.replaceAll("http://", "").replaceAll("https://", "");
                        DeepLinkIntent aIntent = new DeepLinkIntent(mContext, urlScheme);
                        if (htmlUrl.contains("http://")) {
                            aIntent.putExtra("isHttp", 1);
                        } else if (htmlUrl.contains("https://")) {
                            aIntent.putExtra("isHttp", 2);
                        }
                        if (aIntent.handled) {
                            mContext.startActivity(aIntent);
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }
            return false;
        }
    });

}
