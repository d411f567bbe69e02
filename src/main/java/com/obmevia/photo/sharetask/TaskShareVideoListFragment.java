/*
 * A fragment that lists the entries of one task, with pull-to-refresh, paging and a header hosting
 * a task info fragment. newInstance stores type and task id as arguments; onCreate reads them and
 * builds the adapter with mHandler. onCreateView wires the list, adds the header and starts the
 * first load. loadData and onRefresh clear picManager and refill it from offset 0, while
 * onLoadMore appends from picManager's begin offset. Each success pushes picManager's list into
 * the adapter through refreshList. mHandler turns adapter messages into user-space or web deep
 * links.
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

public class TaskShareVideoListFragment extends ScrollTabHolderFragment implements
            SwipeRefreshLayout.OnRefreshListener,
            LoadMoreListView.OnLoadMoreListener2{
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private Context mContext;
    private PhotoApplication app;
    private List<NewPic> picList = new ArrayList<NewPic>();
    private NewPicManager picManager;
    private VideoTaskAdapter adapter;
    /**
     * newInstance puts no "position" key, so for fragments built that way getInt yields 0; the
     * value is passed to scrollTabHolder with each scroll.
     */
    private int mPosition;
    private int taskId;
    private int firstVisiblePos;
    private int firstVisibleTop;
    /**
     * Below API 11 a touch listener also reports a zeroed scroll to scrollTabHolder on each touch.
     */
    public static final boolean preHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    
    private ImageView returnTopButton;
    
    private String type;
    
    /**
     * Stores type under "type" and the task id under "tid", the keys onCreate reads back.
     */
    public static Fragment newInstance(String type, int tid) {
        Fragment fragment = new TaskShareVideoListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("tid", tid);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PhotoApplication) getActivity().getApplication();
        mContext = getActivity();
        picManager = new NewPicManager();
        mPosition = getArguments().getInt("position");
        taskId = getArguments().getInt("tid", 0);
        type = getArguments().getString("type");
        adapter = new VideoTaskAdapter(mContext, mHandler, type);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loadmore_list, null);
        
        returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the header row, so this jumps to the very top.
                listView.setSelection(0);
            }
        });
        
        listView = (LoadMoreListView) view.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip_index);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView.setOnScrollListener(new ScrollListener());
        listView.setDividerHeight(0);
        if (preHoneycomb) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (scrollTabHolder != null) {
                        scrollTabHolder.onScroll(listView, 0, 0, 0, mPosition);
                    }
                    // Returning false leaves the touch unconsumed, so the list still scrolls
                    // normally.
                    return false;
                }
            });
        }
        // The header view hosts this child fragment in its picture4_header container; the child
        // fragment manager ties its lifecycle to this fragment.
        Fragment topFragment = TaskPicInfoFragment3.newInstance(9, taskId);
        View header = LayoutInflater.from(mContext).inflate(R.layout.activity_task_picture4_header, null);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.picture4_header, topFragment);
        ft.commit();
        // Added before setAdapter, since older ListView versions reject header views added after
        // an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        loadData();
        return view;
    }
    
    private void loadData() {

        // Posted to the view's queue so the spinner is set after the layout is attached instead of
        // during view creation.
        swipeRefresh.post(new Runnable() {

            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        // The placeholder is swapped for the id, so taskId 57 gives "t=57"; the query starts at
        // b=0.
        String urlstring = "https://www.api-server.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replaceAll("TASK_ID", "" + taskId);
        String murl = app.buildSignedUrl(urlstring);

        // Logs the unsigned string, not murl.
        Log.v("dataresult", urlstring);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(murl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                Log.v("dataresult", (String) t);
                swipeRefresh.post(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                // Cleared first so a recreated view replaces the kept entries instead of
                // appending to them.
                picManager.clear();
                picManager.readData((String) t);
                refreshList();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Entry point used by the host activity after an OK result; it delegates to onRefresh, which
     * turns on no spinner itself.
     */
    public void reload() {
        onRefresh();
    }

    /**
     * Called by a swipe or by reload. It fetches the first page again, replaces picManager's
     * contents, stops any shown spinner and shows the footer that onLoadMore may have hidden.
     */
    @Override
    public void onRefresh() {
        String urlstring = "https://www.api-server.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("TASK_ID", "" + taskId);
        String murl = app.buildSignedUrl(urlstring);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(murl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                picManager.clear();
                picManager.readData((String)t);
                refreshList();
                // The spinner is stopped only while the layout is on screen.
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);

                listView.showFooter();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);

            }
        });
    }
    
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            DeepLinkIntent intent = null;
            switch (msg.what) {
                case 1:
                    int uid = msg.arg1;
                    View v = (View) msg.obj;
                    intent = new DeepLinkIntent(mContext, "qzspace://" + uid);
                    if(intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if(msg.obj != null) {
                        String weblink = (String) msg.obj;
                        String linktype = "";
                        if (weblink.contains("http://")) {
                            linktype = "1";
                        } else if (weblink.contains("https://")) {
                            linktype = "11";
                        }
                        intent = new DeepLinkIntent(mContext, "qzweb://" + linktype + "&/&"
                                + weblink.replaceAll("http://", "").replaceAll("https://",""));
                        if(intent.handled) {
                            mContext.startActivity(intent);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Forwarded first so LoadMoreListView sees every state change.
            listView.onScrollStateChanged(view, scrollState);
            // At rest, the first visible position and its top offset are recorded, with 0 as the
            // offset when no child is laid out.
            if (scrollState == SCROLL_STATE_IDLE) {
                firstVisiblePos = view.getFirstVisiblePosition();
                View v = view.getChildAt(0);
                firstVisibleTop = (v == null) ? 0 : v.getTop();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null) {
                scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                        mPosition);
            }
            listView.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
            // The header counts as item 0, so the button appears once the first visible row is
            // past index 5.
            if (firstVisibleItem > 5) {
                returnTopButton.setVisibility(View.VISIBLE);
            } else {
                returnTopButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Each call hands picManager's current list to the adapter and redraws.
     */
    private void refreshList() {
        adapter.setList(picManager.getmList());
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onLoadMore() {
        // The begin offset replaces "&b=0", so a getBegin of 21 requests "&b=21".
        String urlstring = "https://www.api-server.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("TASK_ID", "" + taskId).replace("&b=0",
                "&b=" + picManager.getBegin());
        String murl = app.buildSignedUrl(urlstring);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(murl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                int flag = picManager.readData((String)t);
                // A parse count below 21 ends paging, with a message and a hidden footer; 21 or
                // more keeps loading open with an empty message.
                if (flag < 21) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshList();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Clears the loading state with an empty message; picManager is left unchanged.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The ScrollTabHolderFragment hooks are implemented as no-ops here.
     */
    @Override
    public void adjustScroll(int position) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
