/*
 * Fetches a home feed for one category over HTTP, parses it into banner, button and recommendation
 * lists, and shows them as two list headers above an adapter-backed list inside a pull-to-refresh
 * layout. A load starts from onRefresh at the end of initViews, from a pull gesture, from reload
 * or onSessionChanged, and from loadIfVisible once the view exists and the page is visible. On
 * success the loader is cleared, parseHomeJson fills the lists, updates both headers and refreshes
 * the adapter, and the raw body is then cached to a file. Adapter events come back through
 * messageHandler. Between onStart and onStop a scheduled task advances the banner pager through
 * scrollHandler.
 */
package com.obmevia.photo.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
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

/**
 * 首页Fragment
 */
public class HomeXSFragment3 extends ScrollTabHolderFragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    /**
     * Read from the "param2" argument in onCreate.
     */
    private String secondParam;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View errorView, footerView;
    private ImageView returnTopButton;

    private List<HomeBanner> bannerList = new ArrayList<HomeBanner>();
    private List<HomeButton> buttonList = new ArrayList<HomeButton>();
    private List<HomeRecommend> recommendItems = new ArrayList<HomeRecommend>();
    /**
     * Parses recommendations from the whole response body in readData. Its getList is what the
     * adapter shows, and what followUser walks to mark followed publishers.
     */
    private HomeRecommendLoader recommendList;

    private Context mContext;
    private PhotoApplication app;

    /**
     * Recorded only when scrolling becomes idle. The top offset falls back to 0 when the list has
     * no child views.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;

    /**
     * Comes from a "position" argument that newInstance never puts, so Bundle.getInt leaves it 0
     * unless a caller adds it. It is passed on as the page index to scrollTabHolder.
     */
    private int position;

    /**
     * Receives events posted by the recommendation adapter: what 1 opens the item's uri as a deep
     * link, what 2 follows the user in arg1, and what 3 opens that user's space link. Returning
     * false lets the Handler's own handleMessage run too.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    HomeRecommend recommend = (HomeRecommend) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext,
                            recommend.getUri());
                    // The activity is started, and the slide-in transition applied, only when
                    // DeepLinkIntent reports that it recognised the uri.
                    if (intent.handled) {
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                }
                case 2: {
                    int userId = msg.arg1;
                    // A user index of 0 is taken as not logged in, so the login page opens instead
                    // of the follow request being sent.
                    if (app.getUserIndex() == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followUser(userId);
                    }
                    break;
                }
                case 3: {
                    int userId = msg.arg1;
                    final View v = (View) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext,
                            "qzspace://" + userId);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                }
            }
            return false;
        }

    });

    /**
     * Both headers are created in initViews. updateHeaders and AutoScrollTask use them, so neither
     * may run before onCreateView.
     */
    private HomeBannerHolder bannerHeader = null;
    private HomeButtonPager buttonHeader = null;

    private int bannerCount, buttonCount, recommendCount;
    /**
     * Assigned only when the response carries the key, so a reply without "bannerheight" keeps the
     * previous height.
     */
    private int bannerWidth, bannerHeight;
    private String category;

    private HomeRecommendAdapter recommendAdapter;

    private ScheduledExecutorService scheduler;

    /**
     * Runs on the scheduler thread and does not touch the pager. It posts the current page to
     * scrollHandler and then advances the counter. For example, with currentPosition 5 the message
     * carries arg1 5 and the field becomes 6.
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (bannerHeader.viewPager) {
                Message msg = scrollHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = bannerHeader.currentPosition;
                bannerHeader.currentPosition = bannerHeader.currentPosition + 1;
                scrollHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. setCurrentItem therefore
     * runs there, not on the scheduler thread.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    bannerHeader.viewPager.setCurrentItem(msg.arg1);
                    break;
                }
            }
            return false;
        }

    });

    /**
     * param1 becomes the category, which is sent as PARA in the request and used in the cache file
     * name. param2 is stored as "param2".
     */
    public static HomeXSFragment3 newInstance(String param1, String param2) {
        HomeXSFragment3 fragment = new HomeXSFragment3();
        Bundle args = new Bundle();
        args.putString("para", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeXSFragment3() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        // Kept as the fragment's context for requests, toasts and intents. Later code casts it to
        // Activity to set transitions.
        mContext = getActivity();
        if (getArguments() != null) {
            category = getArguments().getString("para");
            secondParam = getArguments().getString("param2");
            position = getArguments().getInt("position");
        }
        recommendList = new HomeRecommendLoader();
        // Created with a null list and with the user index as it is at creation time. refreshList
        // supplies the real list after each parse.
        recommendAdapter = new HomeRecommendAdapter(mContext, null,
                messageHandler, app.getUserIndex());
    }

    /********************
     * 加载几个部分的首页数据包
     ********************/
    private void loadHomeData() {
        // The spinner is shown here for every load, not only for a pull gesture.
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        // Only PARA is substituted here, and the rest of the template goes to buildSignedUrl as
        // is. category must be non-null, because String.replace throws NullPointerException for a
        // null replacement.
        String urlAdd = "https://www.photo-app.example/api/home.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("PARA", category);
        final String url = app.buildSignedUrl(urlAdd);
        final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Drops the previous load's recommendations before the new body is read, so a
                // refresh does not stack old items under new ones.
                recommendList.clear();
                parseHomeJson((String) t);
				// Cached only after parsing, under a per-category name. For example, category "3"
				// is written to homepageXS3.json.
				FileUtils.saveFile(mContext, (String) t, "homepageXS" + category + ".json");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The error view appears only when nothing is on screen. Otherwise the old content
                // stays and just the toast is shown.
                if (recommendList.getList().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, "\u7f51\u7edc\u4e0d\u7ed9\u529b", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析首页数据包，分别提取各部分数据
     */
    private void parseHomeJson(final String result) {
        // An empty body returns here, leaving the headers and the list untouched.
        if (StringUtils.isEmpty(result))
            return;
        // A body made only of digits is not parsed and the lists are not cleared. The headers and
        // the list are still redrawn from what they already hold.
        boolean isNum = StringUtils.isNumeric(result);
        if (!isNum) {
            bannerList.clear();
            buttonList.clear();
            recommendItems.clear();
            try {
                JSONTokener jsonParse = new JSONTokener(result);
                // The top-level value is cast to JSONObject, and only JSONException is caught
                // below.
                JSONObject person = (JSONObject) jsonParse.nextValue(); // 创建JSONObject对象
                if (person.has("bannerwidth")) {
                    bannerWidth = person.getInt("bannerwidth");
                }
                if (person.has("bannerheight")) {
                    bannerHeight = person.getInt("bannerheight");
                }
                if (person.has("bannercount")) {
                    bannerCount = person.getInt("bannercount");
                }
                if (person.has("buttoncount")) {
                    buttonCount = person.getInt("buttoncount");
                }
                if (person.has("recommendcount")) {
                    recommendCount = person.getInt("recommendcount");
                }
                if (person.has("buttondes")) {
                    String buttondes = person.getString("buttondes");
                }
                // Each array element is cast to JSONObject and appended in array order. A missing
                // key leaves that section empty, since the lists were cleared above.
                if (person.has("bannerlist")) {
                    JSONArray personArray = person.getJSONArray("bannerlist");
                    for (int i = 0; i < personArray.length(); i++) {
                        JSONObject personObject = (JSONObject) personArray
                                .get(i);
                        parseBanner(personObject);
                    }
                }
                if (person.has("buttonlist")) {
                    JSONArray personArray = person.getJSONArray("buttonlist");
                    for (int i = 0; i < personArray.length(); i++) {
                        JSONObject personObject = (JSONObject) personArray
                                .get(i);
                        parseButton(personObject);
                    }
                }
                // 单独提取每条推荐的json包
                recommendList.readData(result);

            } catch (JSONException e) {
                // The lists keep whatever was parsed before the failing key, and updateHeaders and
                // refreshList still run below.
                e.printStackTrace();
            }
        }

        // Reached for both JSON and numeric bodies, but not for an empty one.
        updateHeaders();
        refreshList();
    }

    /**
     * 刷新大列表
     */
    private void refreshList() {
        // Rebinds the adapter to the loader's current list. The footer link is first shown here,
        // after the initial parse.
        recommendAdapter.setList(recommendList.getList());
        recommendAdapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * 提取banner包的数据
     *
     * @throws org.json.JSONException
     */
    private void parseBanner(JSONObject json) throws JSONException {
        // Keys missing from an entry leave the HomeBanner fields at their defaults. The entry is
        // still added.
        HomeBanner banner = new HomeBanner();
        if (json.has("title")) {
            banner.setTitle(json.getString("title"));
        }
        if (json.has("uri")) {
            banner.setUri(json.getString("uri"));
        }
        if (json.has("banner")) {
            banner.setBanner(json.getString("banner"));
        }
        bannerList.add(banner);
    }

    /**
     * 提取按钮数据包
     *
     * @throws org.json.JSONException
     */
    private void parseButton(JSONObject json) throws JSONException {
        // "order" and "imageindex" are read with getInt, which throws JSONException for
        // non-numeric values. That aborts the rest of the parse.
        HomeButton button = new HomeButton();
        if (json.has("order")) {
            button.setOrder(json.getInt("order"));
        }
        if (json.has("imageindex")) {
            button.setImageindex(json.getInt("imageindex"));
        }
        if (json.has("text")) {
            button.setText(json.getString("text"));
        }
        if (json.has("imageurl")) {
            button.setImageurl(json.getString("imageurl"));
        }
        if (json.has("uri")) {
            button.setUri(json.getString("uri"));
        }
        buttonList.add(button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_ws, container,
                false);
        // initViews ends by starting a load, so the view is populated as soon as it is created.
        initViews(view, inflater);
        return view;
    }

    private void initViews(View view, LayoutInflater inflater) {
        returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the banner header, so this returns to the very top of the list,
                // not to the first recommendation.
                listView.setSelection(0);
            }
        });
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        // 设置下拉进度的位置
        swipeRefreshLayout.setProgressViewOffset(false,
                DisplayUtil.dip2px(mContext, 81f)
                , DisplayUtil.dip2px(mContext, 140f));
        swipeRefreshLayout.setOnRefreshListener(this);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        listView = (LoadMoreListView) view.findViewById(R.id.list);
        listView.setLoadMoreListen(this);

        // Image loading pauses during flings but not during slow scrolls. The wrapped listener
        // forwards every event to the list's own onScrollStateChanged and onScroll, because
        // installing this listener replaces the list's default handling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    firstVisiblePosition = view.getFirstVisiblePosition();
                    View v = view.getChildAt(0);
                    firstVisibleTop = (v == null) ? 0 : v.getTop();
                }
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        onScrollIdle();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollTabHolder != null) {
                    scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                }
                // Positions count the two headers. For example, firstVisibleItem 6 shows the
                // button and 5 hides it.
                if (firstVisibleItem > 5) {
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
            }
        }));

        // Both headers and the footer are added before setAdapter. On older platform versions,
        // ListView rejects addHeaderView after an adapter has been set.
        bannerHeader = new HomeBannerHolder(mContext, app);
        listView.addHeaderView(bannerHeader.getRootView());

        buttonHeader = new HomeButtonPager(mContext,app);
        listView.addHeaderView(buttonHeader.getView());

        // Hidden until the first refreshList. A click opens a separate "more" page instead of
        // loading another page into this list.
        footerView = inflater.inflate(R.layout.view_footer_xs, null, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick();
            }
        });

        listView.setAdapter(recommendAdapter);
        listView.hideFooter();

        // onRefresh loads immediately, whatever the visibility. dataLoaded is not set here, so
        // loadIfVisible can still start a later load once the page becomes visible.
        viewCreated = true;
        onRefresh();
    }

    private void onMoreClick() {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "morelabel://0");
        if (intent.handled) {
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(
                    R.anim.in_from_right, R.anim.nothing);
        }
    }

    /**
     * With no banners, the holder is resized to height 0 and setBanners is skipped.
     */
    private void updateHeaders() {
        // banner
        if (bannerList.size() > 0) {
            bannerHeader.resizeBanner(bannerWidth, bannerHeight);
            bannerHeader.setBanners(bannerList);
        } else {
            bannerHeader.resizeBanner(bannerWidth, 0);
        }
        // While a finger moves on a pager, pull-to-refresh is disabled so that horizontal drags
        // are not taken as a pull. It is re-enabled on up or cancel. Returning false leaves the
        // pager's own paging intact. Each call replaces the previous listener.
        bannerHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        // buttons
        buttonHeader.setButtons(buttonList);
        // Gives the button pager the same drag guard as the banner pager.
        buttonHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The user id is substituted after signing, unlike PARA in loadHomeData, which is replaced
     * before buildSignedUrl.
     */
    private void followUser(int uid) {
        final int userId = uid;
        String baseUrl = "https://www.photo-app.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = app.buildSignedUrl(baseUrl);
        url = url.replace("USER_ID", uid + "");
        final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // A numeric reply is ignored silently. JSON and cast errors are caught without any
                // message.
                boolean isNum = StringUtils.isNumeric((String) t);
                String stat = "";
                String msg = "";

                try {
                    if (!isNum) {
                        JSONTokener jsonParse = new JSONTokener(
                                (String) t);
                        JSONObject result = (JSONObject) jsonParse
                                .nextValue();
                        if (result.has("stat")) {
                            stat = result.getString("stat");
                        }

                        if (result.has("msg")) {
                            msg = result.getString("msg");
                        }
                        // stat defaults to "", so a reply without it marks nothing. Its msg is
                        // still shown below.
                        if (stat.equals("ok")) {
                            List<HomeRecommend> list = recommendList.getList();
                            for (HomeRecommend item : list) {
                                // Items with an empty publisher id count as 0, so they match only
                                // when userId is 0.
                                int pubUid = 0;
                                if (!StringUtils.isEmpty(item.getPubUid())) {
                                    pubUid = Integer.parseInt(item.getPubUid());
                                }
                                if (pubUid == userId) {
                                    item.setFocus("yes");
                                }
                            }
                            refreshList();
                        }
                        // Shown for every JSON reply, both successful and failed.
                        DialogUtils.showMessageDialog(mContext, msg);
                    }
                } catch (JSONException e) {
                } catch (ClassCastException e) {

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new executor is needed on each start, because the one shut down in onStop cannot
        // accept tasks. The first advance comes after 4 seconds, then one every 3 seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 4, 3,
                TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops further ticks so the pager does not advance while the fragment is stopped.
        scheduler.shutdown();
    }

    /**
     * Load-more requests from the list do nothing; extra content is reached through the footer
     * link instead.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        loadHomeData();
    }

    /**
     * Visibility can change before the view exists. In that case loadIfVisible does nothing here,
     * and onActivityCreated retries it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onHidden();
        }
    }

    protected void onVisible() {
        loadIfVisible();
    }

    private boolean viewCreated;
    protected boolean userVisible;
    private boolean dataLoaded;

    /**
     * Loads at most once per view. For example, if the hint turns true before onCreateView,
     * nothing happens; onActivityCreated then finds all three flags right, loads, and sets
     * dataLoaded.
     */
    private void loadIfVisible() {
        if (viewCreated && userVisible && !dataLoaded) {
            dataLoaded = true;
            loadHomeData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfVisible();
    }

    protected void onHidden() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next view load again when visible. viewCreated stays true.
        dataLoaded = false;
    }

    @Override
    public void syncScroll(int position) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    public void reload() {
        loadHomeData();
    }

    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reloads the feed; the url argument is not used.
     */
    public void onSessionChanged(String url) {
        reload();
    }

    boolean needsRefresh = true;

    /**
     * Called on SCROLL_STATE_IDLE
     */
    @TargetApi(11)
    private void onScrollIdle() {
    }


}
