/*
 * Shows a home feed as a pull-to-refresh list whose first rows are a spacer, a banner pager and a
 * button pager, followed by recommendation rows held by HomeRecommendLoader. Loading is lazy: once
 * the view is built, the fragment is visible to the user and no load has started, loadHomeData
 * fetches the feed over HTTP. On success it clears the loader, parses the JSON into banners,
 * buttons and recommendations, saves the raw text to a file and rebinds the headers and adapter.
 * While the fragment is started, a scheduled executor advances the banner pager every three
 * seconds through a main-thread handler, and taps on recommendations arrive as handler messages
 * that open deep links.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeXSFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        LoadMoreListView.OnLoadMoreListener2 {
    private PhotoApplication app;
    private Context mContext;
    private String param2;
    /**
     * Tab index from the arguments; it is reported with every list scroll so the scroll tab holder
     * knows which tab moved.
     */
    private int position;
    private View errorView;
    private String para;
    /**
     * Header sizes and counts from the last response that contained each key; an absent key keeps
     * the previous value, which starts at 0.
     */
    private int bannerWidth;
    private int bannerHeight;
    private int bannerCount;
    private int recommendCount;
    private int buttonCount;
    /**
     * Scroll position saved each time scrolling stops: the adapter index of the first visible row
     * and its top offset in pixels.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;
    private HomeRecommendAdapter3 listAdapter;
    private HomeRecommendLoader dataStore;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Refilled from scratch by each parse of a non-numeric response, then handed to the header
     * holders.
     */
    private List<HomeBanner> banners=new ArrayList<>();
    private List<HomeButton> buttons=new ArrayList<>();
    private List<HomeRecommend> recommends=new ArrayList<>();
    /**
     * Created on the fragment's thread, so message handling runs there. The adapter sends what ==
     * 1 with a HomeRecommend in obj; the activity is started only if DeepLinkIntent reports that
     * it handled the URI.
     */
    private Handler recommendHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    HomeRecommend recommend = (HomeRecommend) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, recommend.getUri());
                    if (intent.handled) {
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Null until initViews runs, so bindHeaders and the auto-slide task depend on the view having
     * been created.
     */
    private HomeBannerHolder bannerHolder = null;
    private HomeButtonPager buttonHolder = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        mContext = getActivity();
        if (getArguments() != null) {
            para = getArguments().getString("para");
            param2 = getArguments().getString("param2");
            position=getArguments().getInt("position");
        }

        dataStore = new HomeRecommendLoader();
        // The adapter starts with no list; refreshAdapter gives it the loader's list after each
        // parse.
        listAdapter = new HomeRecommendAdapter3(mContext, null, recommendHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag lets loadIfReady fetch again when the view is rebuilt.
        isDataLoaded=false;
    }

    /**
     * Entry point for both the lazy first load and pull-to-refresh; onRefresh calls it directly,
     * bypassing the isDataLoaded gate.
     */
    private void loadHomeData() {
        errorView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
        // Only PARA is replaced here; the other uppercase tokens stay in the string passed to
        // buildSignedUrl. para must not be null, because String.replace throws on a null
        // replacement.
        String url = "https://www.photo-app.example/api/home.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("PARA", para);
        url = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                // 读取数据，保存数据
                dataStore.clear();
                String res = (String) t;
                parseResponse(res);

                // Saved under a name keyed by para, for example "homepage" + "7" + ".json" gives
                // homepage7.json.
                FileUtils.saveFile(mContext, res, "homepage" + para + ".json");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                // Old rows stay in the loader on failure, so the error view only replaces the list
                // when nothing has been loaded yet.
                if (dataStore.getList().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty response changes nothing at all. A purely numeric response skips parsing but still
     * rebinds the headers and adapter, using whatever the lists already held.
     */
    private void parseResponse(String res) {
        if (!StringUtils.isEmpty(res)) {
            if (!StringUtils.isNumeric(res)) {
                banners.clear();
                buttons.clear();
                recommends.clear();
                try {
                    JSONObject jsonObjs = (JSONObject) new JSONTokener(res)
                            .nextValue();
                    // Each count is optional, but bannerlist and buttonlist are required:
                    // getJSONArray throws if either is missing, which stops the parse before
                    // dataStore.readData runs.
                    if (jsonObjs.has("bannerwidth")) {
                        bannerWidth = jsonObjs.getInt("bannerwidth");
                    }
                    if (jsonObjs.has("bannerheight")) {
                        bannerHeight = jsonObjs.getInt("bannerheight");
                    }
                    if (jsonObjs.has("bannercount")) {
                        bannerCount = jsonObjs.getInt("bannercount");
                    }
                    if (jsonObjs.has("buttoncount")) {
                        buttonCount = jsonObjs.getInt("buttoncount");
                    }
                    if (jsonObjs.has("recommendcount")) {
                        recommendCount = jsonObjs.getInt("recommendcount");
                    }
                    JSONArray bannerList = jsonObjs.getJSONArray("bannerlist");
                    for (int i = 0; i < bannerList.length(); i++) {
                        parseBanner((JSONObject) bannerList.get(i));
                    }
                    JSONArray buttonlist = jsonObjs.getJSONArray("buttonlist");
                    for (int i = 0; i < buttonlist.length(); i++) {
                        parseButton((JSONObject) buttonlist.get(i));
                    }
                    dataStore.readData(res);
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
            bindHeaders();
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        listAdapter.setList(dataStore.getList());
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Only keys that are present are copied, so absent keys leave HomeBanner's defaults; every
     * entry adds exactly one banner.
     */
    private void parseBanner(JSONObject bannerlistJson) throws JSONException {
        HomeBanner banner = new HomeBanner();
        if (bannerlistJson.has("title")) {
            banner.setTitle(bannerlistJson.getString("title"));
        }
        if (bannerlistJson.has("uri")) {
            banner.setUri(bannerlistJson.getString("uri"));
        }
        if (bannerlistJson.has("banner")) {
            banner.setBanner(bannerlistJson.getString("banner"));
        }
        banners.add(banner);
    }

    private void parseButton(JSONObject buttonlistJson) throws JSONException {
        HomeButton button = new HomeButton();
        if (buttonlistJson.has("order")) {
            button.setOrder(buttonlistJson.getInt("order"));
        }
        if (buttonlistJson.has("imageindex")) {
            button.setImageindex(buttonlistJson.getInt("imageindex"));
        }
        if (buttonlistJson.has("text")) {
            button.setText(buttonlistJson.getString("text"));
        }
        if (buttonlistJson.has("imageurl")) {
            button.setImageurl(buttonlistJson.getString("imageurl"));
        }
        if (buttonlistJson.has("uri")) {
            button.setUri(buttonlistJson.getString("uri"));
        }
        buttons.add(button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home_xs, container, false);
        initViews(rootView, inflater);
        return rootView;
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        // The refresh spinner travels from 81dp to 140dp from the top, converted to pixels for
        // this screen's density.
        swipeRefresh.setProgressViewOffset(false, DisplayUtil.dip2px(mContext,81), DisplayUtil.dip2px(mContext,140));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView = (LoadMoreListView) rootView.findViewById(R.id.list);
        listView.setLoadMoreListen(this);
        // Image loading pauses only while the list is flinging (pauseOnScroll false, pauseOnFling
        // true). Each event is also forwarded to the list view's own onScrollStateChanged and
        // onScroll handlers.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = view.getFirstVisiblePosition();
                    View firstView = view.getChildAt(0);
                    // With no children, for example an empty list, the saved offset falls back to
                    // 0.
                    firstVisibleTop = firstView!=null?firstView.getTop():0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // firstVisibleItem counts the three header views as well, so the holder sees
                // header positions before any adapter row.
                if (scrollTabHolder != null) {
                    scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                }
            }
        }));
        // 初始化listview header holders
        View footerPlaceholder = inflater.inflate(
                R.layout.home_view_header_placeholder, null);
        // Header order sets row positions: spacer at 0, banner at 1, buttons at 2, then adapter
        // rows from 3.
        listView.addHeaderView(footerPlaceholder);
        bannerHolder = new HomeBannerHolder(mContext, app);
        buttonHolder = new HomeButtonPager(mContext, app);
        listView.addHeaderView(bannerHolder.getRootView());
        listView.addHeaderView(buttonHolder.getView());
        listView.setAdapter(listAdapter);
        // The footer is hidden, and onLoadMore has no body, so no further pages are requested.
        listView.hideFooter();
        // Marks the view as ready; onActivityCreated then calls loadIfReady, covering a fragment
        // that became visible before its view existed.
        isViewReady = true;
    }

    private void bindHeaders() {
        if (banners.size() > 0) {
            // With no banners the header is resized to a height of 0, so it takes no space while
            // the stored width is kept.
            bannerHolder.resizeBanner(bannerWidth, bannerHeight);
            bannerHolder.setBanners(banners);
        } else {
            bannerHolder.resizeBanner(bannerWidth, 0);
        }
        buttonHolder.setButtons(buttons);
        // Turning refresh off while a pager is being dragged keeps horizontal swipes from starting
        // pull-to-refresh; up or cancel turns it back on. Returning false lets the pager still
        // handle the touch. Each bind replaces the previous listener.
        bannerHolder.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);  //滑动中
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
// 移开
                        break;
                }

                return false;
            }
        });
        buttonHolder.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);  //滑动中
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
// 移开
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new executor is made on every start because onStop shuts down the previous one. The
        // first slide comes after 4 seconds, then one every 3 seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new AutoSlideTask(), 4,
                3, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        scheduler.shutdown();
    }
    private ScheduledExecutorService scheduler;

    private Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs on the thread that created the handler, so the pager is moved there
                    // rather than on the executor thread.
                    bannerHolder.viewPager.setCurrentItem(msg.arg1);
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is read but not used, and returning false leaves the event to other handlers.
        event.getAction();
        return false;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        loadHomeData();
    }

    /**
     * Runs on the executor thread. It sends the current position to bannerHandler and then
     * advances currentPosition by one, so with a start of 0 the ticks request pages 0, 1, 2 and so
     * on.
     */
    private class AutoSlideTask implements Runnable {

        @Override
        public void run() {
            synchronized (bannerHolder.viewPager) {
                Message msg = bannerHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = bannerHolder.currentPosition;
                bannerHolder.currentPosition = bannerHolder.currentPosition + 1;
                bannerHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollY) {

    }

    protected boolean isVisibleToUser;
    private boolean isViewReady;
    private boolean isDataLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // 懒加载数据

        loadIfReady();
    }

    /**
     * All three conditions must hold at once. isDataLoaded is set before the request, so a failed
     * load is not retried automatically, only by pull-to-refresh or after the view is rebuilt.
     */
    private void loadIfReady() {
        if (isViewReady && isVisibleToUser && !isDataLoaded) {
            isDataLoaded = true;
            loadHomeData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    protected void onInvisible() {
    }
}
