/*
 * Shows one task's photos as a single-column list with pull-to-refresh and paging, as a tab page
 * that reports its scrolling to a shared tab holder. newInstance stores the tab position and task
 * id as arguments, and onCreate reads them back and builds the NewPicManager and the adapter.
 * onCreateView then wires the list, may add a web ad header, and starts the first load. loadData,
 * onRefresh and onLoadMore each fetch the same task endpoint with the task id filled in, signed by
 * the application and sent with its cookie, then parse the reply into picManager. refreshList
 * hands the manager's list to the adapter; tapping a photo posts message 2 to mHandler, which
 * opens the full-screen viewer.
 */
package com.obmevia.photo.manhua4panel;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewPicManager;
import com.obmevia.photo.pic.PicListAdapter;
import com.obmevia.photo.pic.TaskPictureShowActivity2;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskManhuaListFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    private PhotoApplication app;
    private Context mContext;
    private NewPicManager picManager;
    /**
     * True below API 11 (Honeycomb); being static and final, it is fixed once per process and can
     * be read without an instance.
     */
    public static final boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? true : false;
    private int mPosition;

    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private PicListAdapter adapter;
    private List<NewPic> pics = new ArrayList<NewPic>();
    /**
     * Written by ScrollListener when scrolling stops: the adapter position of the first visible
     * row, and that row's top offset in pixels.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;

    private int taskId;
    /**
     * Receives the adapter's messages. Code 2 opens TaskPictureShowActivity2 with every loaded
     * NewPic under "mlist" and msg.arg1 as "photoid"; other codes do nothing here. Returning false
     * lets the Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean  handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Intent intent = new Intent();
                    intent.setClass(mContext, TaskPictureShowActivity2.class);
                    Bundle bundle = new Bundle();
                    // The cast needs getmList() to hold an actual ArrayList at run time, otherwise
                    // a ClassCastException is thrown when the photo is tapped.
                    bundle.putParcelableArrayList("mlist", (ArrayList<NewPic>) picManager.getmList());
                    intent.putExtras(bundle);
                    intent.putExtra("photoid", Integer.valueOf(msg.arg1));
                    startActivity(intent);
                    break;
            }
            return false;
        }
    });

    /**
     * Values go in the arguments bundle so they survive the framework recreating the fragment;
     * onCreate reads them back under the same keys.
     */
    public static Fragment newInstance(int position, int taskId) {
        TaskManhuaListFragment f = new TaskManhuaListFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tid", taskId);

        f.setArguments(b);

        return f;
    }

    /**
     * Runs before onCreateView, so app, picManager and adapter exist before the view and loading
     * code use them. A missing "tid" argument gives task id 0.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PhotoApplication) getActivity().getApplication();
        mContext = getActivity();

        picManager = new NewPicManager();

        adapter = new PicListAdapter(mContext, mHandler);
        adapter.setSingleMode(true);

        mPosition = getArguments().getInt("position");
        taskId = getArguments().getInt("tid", 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_loadmore_list, null);
        listView = (LoadMoreListView) fragmentView.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);

        swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swip_index);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // This replaces the list's scroll listener, which is why ScrollListener passes every event
        // back to listView as well as to the tab holder.
        listView.setOnScrollListener(new ScrollListener());
        listView.setDividerHeight(0);

        // On pre-Honeycomb devices, touches are also reported to the scroll holder
        if (isPreHoneycomb) {
            // Returning false leaves the touch unconsumed so the list still scrolls; the holder
            // only gets zero counts tagged with this page's position.
            listView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null) {
                        mScrollTabHolder.onScroll(listView, 0, 0, 0, mPosition);
                    }
                    return false;
                }
            });
        }

        WebView adWebView = (WebView) LayoutInflater.from(mContext).inflate(R.layout.task_header_ad, null);
        // Keeps the ad at a 540:180 (3:1) width-to-height ratio; on a 1080 px wide screen, 1080 *
        // 180 / 540 = 360 px. Multiplying before dividing avoids losing precision to integer
        // division.
        int adheight = DisplayUtil.getDisplayWidthPixels(mContext) * 180 / 540;
        adWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adheight));
        String adUrl = "http://ads.photo-tasks.example/v20/taskheaderad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        adUrl = adUrl.replace("TASK_ID", taskId + "");
        adWebView.loadUrl(adUrl);
        // On a load error the WebView is hidden and its body emptied, so no error page is left in
        // the list header.
        adWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                view.loadUrl("javascript:document.body.innerHTML=\"" + " " + "\"");
            }
        });
        // The ad header is added only when app.pendingCount is exactly 1. It has to be added
        // before setAdapter, because ListView below API 19 throws if a header is added after the
        // adapter.
        if (app.pendingCount == 1) {
            listView.addHeaderView(adWebView);
        }

        listView.setAdapter(adapter);

        loadData();
        return fragmentView;
    }

    private void loadData() {
        // Posted because this runs inside onCreateView before the layout is attached; the runnable
        // runs on the UI thread once the view is.
        swipeRefresh.post(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        String url = "https://www.photo-tasks.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // TASK_ID contains no regex metacharacters, so replaceAll acts as a plain text replace
        // here.
        url = url.replaceAll("TASK_ID", taskId + "");
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        // Every request in this class sends the application's cookie data as the Cookie header.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                swipeRefresh.post(new Runnable() {
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                // readData parses the String reply into picManager, then refreshList redraws the
                // list from the manager.
                picManager.readData((String) t);
                refreshList();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefresh.post(new Runnable() {
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                // On failure only the spinner is cleared and a long toast is shown; the list keeps
                // whatever it already held.
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Left empty: this page does not reposition itself when the tab holder asks it to.
     */
    @Override
    public void adjustScroll(int position) {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Called by SwipeRefreshLayout on a pull. It reloads page one (b=0) and, on success, clears
     * picManager before reading, so pages loaded earlier are dropped and the list starts again
     * from the first page.
     */
    @Override
    public void onRefresh() {
        String url = "https://www.photo-tasks.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replaceAll("TASK_ID", taskId + "");
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                picManager.clear();
                picManager.readData((String) t);
                refreshList();
                // The spinner is only turned off while the layout is on screen.
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Requests the next page of 21. Unlike onRefresh, it does not clear picManager, and the offset
     * comes from picManager.getBegin().
     */
    @Override
    public void onLoadMore() {
        String url = "https://www.photo-tasks.example/api/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replaceAll("TASK_ID", taskId + "");
        // For example, if getBegin() returns 21, "&b=0" becomes "&b=21".
        url = url.replace("&b=0", "&b=" + picManager.getBegin());
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                // readData's return value drives the end-of-list check below.
                int realCount = picManager.readData((String) t);
                // Fewer items than a full page (s=21) means there is nothing more to load
                if (realCount < 21) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    // A full page of 21 clears the footer text and leaves the footer in place.
                    listView.onLoadComplete("");
                }
                refreshList();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed load still calls onLoadComplete, so the list is told the load has
                // ended.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Every successful load ends here: the adapter receives picManager's current list and is told
     * to redraw.
     */
    private void refreshList() {
        adapter.setList(picManager.getmList());
        adapter.notifyDataSetChanged();
    }

    public class ScrollListener implements AbsListView.OnScrollListener {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            listView.onScrollStateChanged(view, scrollState);
            // 0 is SCROLL_STATE_IDLE. When scrolling stops, the first visible row's position and
            // top offset are saved; an empty list has no child 0, so the offset falls back to 0.
            if (scrollState == 0) {
                firstVisiblePosition = view.getFirstVisiblePosition();
                View firstVisibleItemView = view.getChildAt(0);
                firstVisibleTop = firstVisibleItemView != null ? firstVisibleItemView.getTop() : 0;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // mScrollTabHolder stays null until a holder is set, hence the check before
            // forwarding.
            if (mScrollTabHolder != null) {
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }
            listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
