/*
 * A single home tab that fetches a JSON page, fills a banner pager and a button pager in the list
 * headers, and shows recommendations in a list through HomeRecommendAdapter3. initViews builds the
 * list, headers and footer, then starts the first load. A load can also come from pull-to-refresh,
 * reload(), or loadIfReady() when the tab becomes visible. loadData sends the signed request, and
 * its success path calls parseHomeJson, which fills the banner and button lists plus the
 * recommendation store and then calls bindHeaders and refreshList. Between onStart and onStop a
 * background scheduler advances the banner page through a main-thread Handler.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeXSFragment2 extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    /**
     * Argument bundle key holding the value substituted into the request URL and used in the
     * cached file name.
     */
    private static final String ARG_PARAM1 = "para";
    /**
     * Argument bundle key for the tab position, which is passed to scroll callbacks and decides
     * whether a placeholder header is added.
     */
    private static final String ARG_POSITION = "position";


    private HomeRecommendAdapter3 listAdapter;
    private HomeRecommendLoader dataStore;
    private String para;
    private String secondParam;
    private int position;
    private Context mContext;
    private LoadMoreListView listView;

    private PhotoApplication photoApplication;
    private View errorView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set only when scrolling goes idle: the index of the first visible row and, below, that row's
     * top pixel offset.
     */
    private int scrollFirstPosition = 0;
    private int scrollTopOffset = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param para     value sent as the "para" request parameter
     * @param position page position of this fragment
     * @return A new instance of fragment HomeXSFragment2.
     */
    public static HomeXSFragment2 newInstance(String para, int position) {
        // Values go into the arguments bundle rather than fields, so they are read back in
        // onCreate even after the system recreates the fragment.
        HomeXSFragment2 fragment = new HomeXSFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, para);
        args.putInt(ARG_POSITION, position);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system recreates fragments through this no-argument constructor, so all setup comes from
     * getArguments() in onCreate.
     */
    public HomeXSFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoApplication = PhotoApplication.getInstance();
        // Kept as the activity because click handling casts it to Activity for
        // overridePendingTransition.
        mContext = getActivity();
        if (getArguments() != null) {
            para = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString("param2");
            position = getArguments().getInt(ARG_POSITION);
        }

        dataStore = new HomeRecommendLoader();
        // The adapter starts with no list; refreshList hands it the loader's list after each
        // parse, and item clicks arrive as messages on recommendClickHandler.
        listAdapter = new HomeRecommendAdapter3(mContext, null, recommendClickHandler);
    }

    /**
     * Needs errorView and refreshLayout from initViews, so it must not run before the view exists.
     */
    private void loadData(){
        // Set before the request completes, so a failed load is not retried by loadIfReady; only
        // pull-to-refresh or reload() fetch again.
        dataLoaded = true;
        errorView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        String uri = "https://www.photo-app.example/api/home.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Only the PARA token is replaced here; the signed URL comes from buildSignedUrl on the
        // application.
        uri = uri.replace("PARA", para);
        String signedUrl = photoApplication.buildSignedUrl(uri);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        // Sends the application's cookie JSON as the Cookie header of this request.
        finalHttp.addHeader("Cookie", photoApplication.getCookieJson());

        finalHttp.get(signedUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if(refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
                // Old recommendations are cleared only on success, so a failed refresh keeps the
                // previous list on screen.
                dataStore.clear();
                parseHomeJson((String)o);
                // The raw response is cached after parsing under a name built from para, for
                // example para "3" gives "homepage3.json".
                FileUtils.saveFile(mContext, (String)o, "homepage"+HomeXSFragment2.this.para+".json");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if(refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
                // The error view appears only when nothing has been loaded; with existing items
                // only the toast is shown.
                if(dataStore.getList().size()==0){
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, "网络不给力",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing for an empty string; a numeric string skips parsing but still rebinds headers
     * and the list with whatever they already hold.
     */
    private void parseHomeJson(String jsonString) {
        if (!StringUtils.isEmpty(jsonString)) {
            if(!StringUtils.isNumeric(jsonString)) {
                // These lists are cleared before parsing, so each response replaces the previous
                // banners and buttons instead of appending.
                banners.clear();
                buttons.clear();
                recommends.clear();
                try {
                    JSONObject jsonResult = (JSONObject) new JSONTokener(jsonString).nextValue();
                    if (jsonResult.has("bannerwidth")) {
                        // The size and count fields change only when the key is present, so a
                        // response without them keeps the values from the previous response.
                        bannerWidth = jsonResult.getInt("bannerwidth");
                    }
                    if (jsonResult.has("bannerheight")) {
                        bannerHeight = jsonResult.getInt("bannerheight");
                    }
                    if(jsonResult.has("bannercount")){
                        bannerCount = jsonResult.getInt("bannercount");
                    }
                    if(jsonResult.has("buttoncount")){
                        buttonCount = jsonResult.getInt("buttoncount");
                    }
                    if(jsonResult.has("recommendcount")){
                        recommendCount = jsonResult.getInt("recommendcount");
                    }
                    if(jsonResult.has("buttondes")){
                        String buttondes = jsonResult.getString("buttondes");
                    }
                    //banners
                    if (jsonResult.has("bannerlist")) {
                        JSONArray bannerlist = jsonResult.getJSONArray("bannerlist");
                        for (int i=0; i<bannerlist.length(); i++) {
                            // Each element is cast to JSONObject; a non-object element throws
                            // ClassCastException, which the catch below handles.
                            JSONObject obj = (JSONObject) bannerlist.get(i);
                            HomeXSFragment2.this.parseBanner(obj);
                        }
                    }

                    //buttons
                    if (jsonResult.has("buttonlist")) {
                        JSONArray buttonlist = jsonResult.getJSONArray("buttonlist");
                        for (int i=0; i<buttonlist.length(); i++) {
                            JSONObject obj = (JSONObject) buttonlist.get(i);
                            HomeXSFragment2.this.parseButton(obj);
                        }
                    }

                    //recommends
                    dataStore.readData(jsonString);

                } catch (JSONException e) {
                    // After a parse error the lists keep the items parsed before the failure, and
                    // headers and list are still bound below.
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            bindHeaders();
            refreshList();
        }
    }

    private void refreshList() {
        listAdapter.setList(dataStore.getList());
        listAdapter.notifyDataSetChanged();
        // The footer stays hidden from initViews until the first parse reaches this point.
        footerView.setVisibility(View.VISIBLE);
    }

    private int bannerWidth;
    private int bannerHeight;
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;
    /**
     * Missing keys leave the matching HomeBanner field unset, but the banner is still added to the
     * list.
     */
    private void parseBanner(JSONObject jsonObject) throws JSONException {
        HomeBanner banner = new HomeBanner();
        if(jsonObject.has("title")){
            banner.setTitle(jsonObject.getString("title"));
        }
        if(jsonObject.has("uri")){
            banner.setUri(jsonObject.getString("uri"));
        }
        if(jsonObject.has("banner")){
            banner.setBanner(jsonObject.getString("banner"));
        }
        banners.add(banner);
    }

    /**
     * Like parseBanner, each present key is copied into the HomeButton and the button is always
     * appended.
     */
    private void parseButton(JSONObject jsonObject) throws JSONException {
        HomeButton button = new HomeButton();
        if(jsonObject.has("order")){
            button.setOrder(jsonObject.getInt("order"));
        }
        if(jsonObject.has("imageindex")){
            button.setImageindex(jsonObject.getInt("imageindex"));
        }
        if(jsonObject.has("text")){
            button.setText(jsonObject.getString("text"));
        }
        if(jsonObject.has("imageurl")){
            button.setImageurl(jsonObject.getString("imageurl"));
        }
        if(jsonObject.has("uri")){
            button.setUri(jsonObject.getString("uri"));
        }
        buttons.add(button);
    }

    private List<HomeBanner> banners = new ArrayList();
    private List<HomeButton> buttons = new ArrayList();
    private List<HomeRecommend> recommends = new ArrayList();

    private View footerView;

    /**
     * Adapter clicks arrive here with what == 1 and a HomeRecommend in obj; its uri is opened as a
     * deep link with a slide-in animation, but only if DeepLinkIntent marks it handled.
     */
    private Handler recommendClickHandler = new Handler(new Handler.Callback() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_xs, container, false);
        initViews(view, inflater);
        return view;
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        refreshLayout.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView = (LoadMoreListView) rootView.findViewById(R.id.list);
        listView.setLoadMoreListen(this);
        // Image loading is paused during a fling but not during a normal scroll, and each event is
        // also passed to the wrapped listener below.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), false, true,new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The list's own handlers are called by hand because this listener replaces the
                // one the list would otherwise get.
                listView.onScrollStateChanged(view, scrollState);
                // The first visible row and its top offset are kept
                // only once scrolling stops.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollFirstPosition = view.getFirstVisiblePosition();
                    View firstChild = view.getChildAt(0);
                    scrollTopOffset = firstChild != null?firstChild.getTop():0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Scroll events are passed to the tab holder's callbacks together with this tab's
                // position.
                if(HomeXSFragment2.this.mCallbacks != null) {
                    HomeXSFragment2.this.mCallbacks.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                }
            }
        }));
        // Every position except 10 gets a placeholder row above the banner, so the header order is
        // placeholder, banner, button pager, then footer.
        if(position!=10){
            View headerPlaceHolder = inflater.inflate(R.layout.home_view_header_placeholder, null);
            listView.addHeaderView(headerPlaceHolder);
        }

        bannerHeader = new HomeBannerHolder(mContext, photoApplication);

        listView.addHeaderView(bannerHeader.getRootView());

        buttonHeader = new HomeButtonPager(mContext, photoApplication);

        listView.addHeaderView(buttonHeader.getView());

        footerView = inflater.inflate(R.layout.view_footer_xs, null, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreLabel();
            }
        });

        listView.setAdapter(listAdapter);
        listView.hideFooter();
        // Marks the view as ready for loadIfReady, then starts a first load right away through
        // onRefresh.
        viewCreated = true;
        onRefresh();
    }

    private void openMoreLabel() {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "morelabel://0");
        if (intent.handled) {
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
        }
    }

    private HomeBannerHolder bannerHeader = null;
    private HomeButtonPager buttonHeader = null;

    /**
     * Runs after every parse, so each load sets new touch listeners on the pagers in place of the
     * old ones.
     */
    private void bindHeaders() {
        if (banners.size()>0) {
            bannerHeader.resizeBanner(bannerWidth, bannerHeight);
            bannerHeader.setBanners(banners);
        } else {
            // With no banners the width is kept but a height of zero is passed.
            bannerHeader.resizeBanner(bannerWidth, 0);
        }
        // Disable pull-to-refresh while the banner pager is being dragged
        bannerHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        buttonHeader.setButtons(buttons);
        // Same gesture handling as the banner pager, applied to the button pager.
        buttonHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
    }

    private boolean viewCreated;
    private boolean dataLoaded;
    @Override
    public void onStart() {
        super.onStart();
        // A new executor is made each time because onStop shuts the previous one down and it
        // cannot be restarted.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first banner advance comes 4 seconds after start, then one every 3 seconds until
        // onStop.
        scheduler.scheduleAtFixedRate(new BannerScrollTask(), 4, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        scheduler.shutdown();
    }

    private ScheduledExecutorService scheduler;

    /**
     * Runs on the looper of the thread that created the fragment, so setCurrentItem is never
     * called from the scheduler thread.
     */
    private Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    bannerHeader.viewPager.setCurrentItem(message.arg1);
                    break;
            }
            return false;
        }
    });

    // Periodically advances the banner pager to its next page
    private class BannerScrollTask implements Runnable {

        @Override
        public void run() {
            // Reading and incrementing currentPosition happens under a lock on the pager, so each
            // tick sends the current index and moves the counter forward by one, for example 5 is
            // sent and the field becomes 6.
            synchronized (bannerHeader.viewPager) {
                Message msg = bannerHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = bannerHeader.currentPosition;
                bannerHeader.currentPosition++;
                bannerHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and the first load from initViews both come through here.
        loadData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                          int pagePosition) {

    }

    @Override
    public void adjustScroll(int scrollY) {

    }

    /**
     * Lets other code force a new fetch, whatever the state of dataLoaded.
     */
    public void reload() {
        loadData();
    }

    protected boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists, so onVisible goes through loadIfReady, which
        // checks for the view.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        loadIfReady();
    }

    private void loadIfReady() {
        // All three flags are needed: a view to show data in, a visible tab, and no load started
        // since the view was last built.
        if (viewCreated && userVisible && !dataLoaded) {
            loadData();
        }
    }

    protected void onInvisible() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewCreated is already set here.
        loadIfReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that, once a new view is built, loadIfReady may load again; viewCreated is
        // left set.
        dataLoaded = false;
    }
}
