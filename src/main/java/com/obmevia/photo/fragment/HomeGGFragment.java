/*
 * Shows a home feed: a banner header above a list of recommendations, fetched from a signed HTTP
 * endpoint built from the para argument. Loading is lazy, because tryLoadData starts the first
 * page only once the views exist, the page is visible and nothing has loaded since the view was
 * created. Pull-to-refresh reloads the first page, and load-more asks for 30 more items from
 * dataList's current offset. A successful first page is parsed into banners, buttons and list
 * items, drawn, and saved to a local file. Between onStart and onStop a scheduler thread advances
 * the banner through bannerHandler, and the list adapter reports taps as uriHandler messages that
 * open deep links.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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

public class HomeGGFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2 {
    private PhotoApplication application;
    private Context mContext;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds list items across pages; a successful first page clears it before parsing, and
     * onLoadMore appends to it.
     */
    private HomeRecommendLoader dataList;
    private LoadMoreListView listView;
    /**
     * Sent as the no value: each request uses the current value and then increments it, and
     * nothing resets it. A first page, one load-more and then a refresh send 0, 1 and 2.
     */
    private int pageNumber;
    /**
     * para comes from the para argument and goes into each request URL and into the cache file
     * name.
     */
    private String para, secondaryParam;
    private View errorView;
    private ThreeColumnRecommendAdapter listAdapter;
    private HomeBannerHolder headerView = null;
    private HomeButtonPager headerController = null;
    private List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
    private List<HomeButton> buttonList = new ArrayList<HomeButton>();
    /**
     * Header sizes and counts read from the first-page response; a key missing from a response
     * keeps the value already held.
     */
    private int bannerWidth, bannerHeight, bannerCount, buttonCount,
            recommendCount;
    private ScheduledExecutorService scheduler;
    /**
     * Passed to the list adapter. A message with what 1 carries the tapped HomeRecommend, whose
     * uri becomes a DeepLinkIntent.
     */
    private Handler uriHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    HomeRecommend tempRecommend = (HomeRecommend) msg.obj;
                    DeepLinkIntent intent =
                            new DeepLinkIntent(mContext, tempRecommend.getUri());
                    // Only an intent that reports handled is started, followed by a slide-in
                    // transition on the host activity.
                    if (intent.handled) {
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which is empty for a
            // plain Handler.
            return false;
        }
    });

    /**
     * These three flags gate tryLoadData: userVisible follows setUserVisibleHint, viewReady is set
     * at the end of initViews, and dataLoaded blocks a second load until onDestroyView clears it.
     */
    protected boolean userVisible;
    private boolean viewReady;
    private boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = PhotoApplication.getInstance();
        mContext = getActivity();
        if (getArguments() != null) {
            para = getArguments().getString("para");
            // Without arguments para stays null, and String.replace throws NullPointerException
            // for a null replacement, so both URL builders need a para argument.
            secondaryParam = getArguments().getString("param2");
        }
        dataList = new HomeRecommendLoader();
        // The adapter starts with no list; refreshList gives it dataList's list after each load.
        listAdapter = new ThreeColumnRecommendAdapter(mContext, null, uriHandler);
    }

    private void loadFirstPage() {
        errorView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        String url = "https://www.photo-bounty.example/api/home.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url =
                url.replace("PARA", para).replace("NUM_O", pageNumber++ + "");
        // The first page always starts at offset 0 and asks for 30 items, the same page size that
        // onLoadMore checks against.
        url += "&b=" + 0 + "&s=" + 30;
        url = application.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", application.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (refreshLayout.isShown()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Clearing before the parse makes a refresh replace the list rather than
                        // append to it; the list is cleared even if the body then fails to parse.
                        dataList.clear();
                        parseResponse((String) o);
                        // The raw body is saved under a name built from para, so para "3" gives
                        // homepage3.json.
                        FileUtils.saveFile(mContext, (String) o,
                                "homepage" + para + ".json");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        if (refreshLayout.isShown()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // The error view appears only when no items are held, so a failed refresh
                        // keeps the earlier list on screen.
                        if (dataList.getList().size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * An empty body changes nothing. A purely numeric body skips the JSON step but still redraws
     * the header and list from what they already hold, while any other body rebuilds the banners
     * and buttons from scratch.
     */
    private void parseResponse(String firstResult) {
        if (!StringUtils.isEmpty(firstResult)) {
            if (!StringUtils.isNumeric(firstResult)) {
                bannerList.clear();
                buttonList.clear();
                try {
                    JSONObject something =
                            (JSONObject) new JSONTokener(firstResult).nextValue();
                    if (something.has("bannerwidth")) {
                        bannerWidth = something.getInt("bannerwidth");
                    }

                    if (something.has("bannerheight")) {
                        bannerHeight = something.getInt("bannerheight");
                    }

                    if (something.has("bannercount")) {
                        bannerCount = something.getInt("bannercount");
                    }

                    if (something.has("buttoncount")) {
                        buttonCount = something.getInt("buttoncount");
                    }

                    if (something.has("recommendcount")) {
                        recommendCount = something.getInt("recommendcount");
                    }

                    // bannerlist and buttonlist are required. getJSONArray throws JSONException
                    // when either is missing, the catch swallows it, and the later steps are
                    // skipped, so a body without buttonlist keeps its banners but adds no list
                    // items.
                    JSONArray tempJsonArray =
                            something.getJSONArray("bannerlist");
                    for (int m = 0; m < tempJsonArray.length(); m++) {
                        JSONObject bannerObj =
                                (JSONObject) tempJsonArray.get(m);
                        parseBanner(bannerObj);
                    }
                    tempJsonArray = something.getJSONArray("buttonlist");
                    for (int m = 0; m < tempJsonArray.length(); m++) {
                        JSONObject buttonObj =
                                (JSONObject) tempJsonArray.get(m);
                        parseButton(buttonObj);
                    }
                    dataList.readDataByKey(firstResult, "photolsit");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // These two calls sit outside the try, so they also run after a parse error.
            updateHeader();
            refreshList();
        }
    }

    private void refreshList() {
        // Gives dataList's list to the adapter, redraws the list, and shows the load-more footer
        // that initViews hid.
        listAdapter.setList(dataList.getList());
        listAdapter.notifyDataSetChanged();
        listView.showFooter();
    }

    /**
     * A key missing from the banner object leaves that field at HomeBanner's default.
     */
    private void parseBanner(JSONObject bannerObj) throws JSONException {
        HomeBanner tempBanner = new HomeBanner();
        if (bannerObj.has("title")) {
            tempBanner.setTitle(bannerObj.getString("title"));
        }
        if (bannerObj.has("uri")) {
            tempBanner.setUri(bannerObj.getString("uri"));
        }
        if (bannerObj.has("banner")) {
            tempBanner.setBanner(bannerObj.getString("banner"));
        }
        bannerList.add(tempBanner);
    }

    /**
     * A key missing from the button object leaves that field at HomeButton's default; buttonList
     * is emptied at the start of each parse.
     */
    private void parseButton(JSONObject buttonObj) throws JSONException {
        HomeButton tempButton = new HomeButton();
        if (buttonObj.has("order")) {
            tempButton.setOrder(buttonObj.getInt("order"));
        }
        if (buttonObj.has("imageindex")) {
            tempButton.setImageindex(buttonObj.getInt("imageindex"));
        }
        if (buttonObj.has("text")) {
            tempButton.setText(buttonObj.getString("text"));
        }
        if (buttonObj.has("imageurl")) {
            tempButton.setImageurl(buttonObj.getString("imageurl"));
        }
        if (buttonObj.has("uri")) {
            tempButton.setUri(buttonObj.getString("uri"));
        }
        buttonList.add(tempButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_xs, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView = (LoadMoreListView) rootView.findViewById(R.id.list);
        listView.setLoadMoreListen(this);
        // PauseOnScrollListener pauses image loading only while the list is flung, since
        // pauseOnScroll is false and pauseOnFling is true. Its wrapped listener passes each event
        // on to listView's own onScrollStateChanged and onScroll, so listView still receives every
        // scroll event.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }));
        headerView = new HomeBannerHolder(mContext, application);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        listView.addHeaderView(headerView.getRootView());
        listView.setAdapter(listAdapter);
        listView.hideFooter();
        // Set last, so tryLoadData cannot load before the views above exist.
        viewReady = true;
    }

    /**
     * With no banners, resizeBanner gets a height of 0; bannerWidth stays at the last value read.
     */
    private void updateHeader() {
        if (bannerList.size() > 0) {
            headerView.resizeBanner(bannerWidth, bannerHeight);
            headerView.setBanners(bannerList);
        } else {
            headerView.resizeBanner(bannerWidth, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new scheduler is created on each start because onStop shuts the previous one down, and
        // a shut-down executor takes no new tasks. The first rotation comes 4 seconds after start,
        // then one follows every 3 seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new BannerRotateTask(), 4, 3,
                TimeUnit.SECONDS);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // Returning false leaves every touch event to the view's normal handling.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        scheduler.shutdown();
    }

    // Advances the banner pager; runs on the scheduler thread and posts to the UI thread
    private class BannerRotateTask implements Runnable {
        @Override
        public void run() {
            // Locks the pager while reading and advancing currentPosition, and the message carries
            // the old value: with currentPosition at 5, page 5 is sent and 6 is left for the next
            // tick.
            synchronized (headerView.viewPager) {
                Message message = bannerHandler.obtainMessage();
                message.what = 1;
                message.arg1 = headerView.currentPosition;
                headerView.currentPosition += 1;
                bannerHandler.sendMessage(message);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that creates this fragment; a message with what 1 moves the banner pager to arg1.
     */
    private Handler bannerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    headerView.viewPager.setCurrentItem(msg.arg1);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onLoadMore() {
        String url = "https://www.photo-bounty.example/api/home.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("PARA", para).replace("NUM_O", pageNumber++ + "");
        // The next page starts at dataList.getBegin() and uses the same page size of 30.
        url += "&b=" + dataList.getBegin() + "&s=" + 30;
        url = application.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", application.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        int size =
                                dataList.readDataByKey((String) o, "photolsit");
                        // Fewer than 30 new items marks the last page; 12 items, for example, end
                        // paging with a no-more message and hide the footer, while exactly 30
                        // leaves paging open.
                        if (size < 30) {
                            listView.onLoadComplete("没有更多数据");
                            listView.hideFooter();
                        } else {
                            listView.onLoadComplete("");
                        }
                        refreshList();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A failed page reports completion with an empty message, as a full page
                        // does, and adds no items; pageNumber has still advanced.
                        listView.onLoadComplete("");
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads the first page, whatever the value of dataLoaded.
        loadFirstPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can arrive before the views exist, while viewReady is still false;
        // onActivityCreated calls tryLoadData again for that case.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        tryLoadData();
    }

    // Loads only when the views exist and the page is visible to the user
    private void tryLoadData() {
        if(viewReady && userVisible && !dataLoaded){
            // Set before the request so that later visibility changes do not start another
            // first-page load.
            dataLoaded = true;
            loadFirstPage();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLoadData();
    }

    protected void onInvisible() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets the next created view load its first page again once it is
        // visible; the items in dataList are kept.
        dataLoaded = false;
    }
}
