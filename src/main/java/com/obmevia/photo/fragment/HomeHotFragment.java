/*
 * Shows one tab of a home feed: a pull-to-refresh, load-more list of mixed items, topped by a
 * banner carousel header, with an optional floating message card and popup dialog, all filled from
 * one JSON response. Loading is lazy: setUserVisibleHint and onActivityCreated both go through
 * loadIfReady, which starts loadFeed once the view exists and the tab is visible; parseFeed then
 * fills banners, buttons, feedList, the popup, the card and lastDate before rebuilding the header
 * and list. onLoadMore appends further pages, using feedList's begin offset and the lastDate from
 * the previous response. Rows post Messages to itemClickHandler, actionHandler and
 * feedActionHandler, which run follow, praise, share, award and navigation requests; these send
 * signed GETs with the cookie header and patch matching items in feedList before the adapter is
 * refreshed. A scheduled executor started in onStart advances the banner every three seconds
 * through bannerSlideHandler until onStop.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfo;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.NetworkDetector;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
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
 * Serves as its own refresh listener (a swipe calls loadFeed), touch listener (never consumes) and
 * load-more listener (onLoadMore fetches the next page). It also forwards list scroll events to
 * the inherited scrollTabHolder, tagged with this tab's index.
 */
public class HomeHotFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        LoadMoreListView.OnLoadMoreListener2 {
    /**
     * Rebuilt by parseFeed from the response's bannerlist and buttonlist; each is cleared before a
     * JSON response is parsed, so a refresh replaces rather than appends.
     */
    private List<HomeBanner> banners;
    private List<HomeButton> buttons;
    /**
     * These counts are copied from the response when their keys are present; when a key is absent
     * the value from an earlier response is kept.
     */
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;

    /**
     * Set by parsePopup each time a response asks for a popup, and dismissed by followPopupHandler
     * when the user acts on it.
     */
    private AlertDialog popupDialog;


    private Context mContext;
    private PhotoApplication photoApp;
    /**
     * Holds every feed item; its getList() is shared by the adapter and by all methods below that
     * look items up by type and id and change them in place.
     */
    private MixedListLoader feedList;

    /**
     * Each request copies this template: HOT_TYPE, LAST_DATE, BEGIN and STEP are replaced here,
     * and the remaining uppercase placeholders are left for photoApp.buildSignedUrl. The first
     * page sends b=0, s=10 and an empty date; later pages send feedList's begin offset and the
     * lastdate from the previous response.
     */
    private String urlTemplate = "https://www.app-server.example/api/hot.php?type=HOT_TYPE&date=LAST_DATE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";


    private MomentsListAdapter feedAdapter;
    private UserInfosDb userInfosDb;

    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView returnTopButton;
    /**
     * Created anew in each onStart and shut down in onStop, because an executor that has been shut
     * down cannot take new tasks.
     */
    private ScheduledExecutorService scheduler;

    private View errorView;

    private RelativeLayout popLayout;
    private CircleImageView popImage;
    private TextView popText;
    private View popClickArea;
    /**
     * Last stat value read from the response's message object; if a response omits stat, the
     * earlier value decides whether the card is shown.
     */
    private int popStat;

    /**
     * Builds the task popups and the manage popup; it was given uploadHandler, whose cases dismiss
     * the popupWindow and manageWindow built here.
     */
    private TaskPopupManager shareWindowFactory;
    private SharePopup sharePage;


    private PopupWindow popupWindow;
    private int position;
    /**
     * Taken from the arguments and passed to scrollTabHolder.onScroll so the holder knows which
     * tab scrolled.
     */
    private int tabPosition;

    /**
     * These three flags gate the lazy first load: the user must be able to see the tab, the views
     * must exist, and this view must not have loaded yet.
     */
    protected boolean visible;
    private boolean viewReady;
    private boolean dataLoaded;
    /**
     * Recorded only when scrolling stops: the first visible adapter position and the top offset of
     * its row in pixels, which is negative when the row is partly scrolled off.
     */
    private int scrollPosition;
    private int scrollOffset;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Empty until a response carries lastdate; the first page always sends an empty date, and
     * load-more pages send this value.
     */
    private String lastDate = "";
    private int hotType;

    /**
     * Stores the type and tab index in the arguments Bundle so they are restored if the system
     * recreates the fragment; onCreate reads them back.
     */
    public static HomeHotFragment newInstance(int hotType, int position) {
        HomeHotFragment fragment = new HomeHotFragment();
        Bundle args = new Bundle();
        args.putInt("hottype", hotType);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The lists are created here so parseFeed can clear and fill them without null checks.
     */
    public HomeHotFragment() {
        banners = new ArrayList<HomeBanner>();
        buttons = new ArrayList<HomeButton>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("test", "onCreate");
        photoApp = PhotoApplication.getInstance();
        mContext = getActivity();

        // Without arguments hotType and tabPosition stay 0.
        if (getArguments() != null) {
            hotType = getArguments().getInt("hottype");
            tabPosition = getArguments().getInt("position", 0);
        }

        sharePage = new SharePopup(mContext);
        shareWindowFactory = new TaskPopupManager(mContext, photoApp, uploadHandler);
        userInfosDb = new UserInfosDb(mContext, photoApp);
        feedList = new MixedListLoader();
        // The adapter starts with a null list; refreshFeedList or refreshAdapter hands it
        // feedList's list after the first response.
        feedAdapter = new MomentsListAdapter(mContext, null, itemClickHandler, actionHandler, feedActionHandler, photoApp.getUserIndex(), 1);

    }

    /**
     * Loads the first page and replaces the whole list. The spinner is turned on before the
     * network check, and when the device is offline it is turned off again and nothing is
     * requested, so the old items and a hidden error view remain.
     */
    private void loadFeed() {
        errorView.setVisibility(View.GONE);
        feedAdapter.setUserId(photoApp.getUserIndex());
        swipeRefresh.setRefreshing(true);
        if (!NetworkDetector.detect(getActivity())) {
            // Checking isShown keeps the spinner call to when the layout is on screen.
            if (swipeRefresh.isShown())
                swipeRefresh.setRefreshing(false);
            return;
        }
        // Page size is fixed at 10; onLoadMore compares each returned count against the same 10 to
        // decide whether more pages exist.
        String urlAddressTemplate = urlTemplate.replace("BEGIN", "" + 0).replace("STEP", "10")
                .replace("HOT_TYPE", "" + hotType).replace("LAST_DATE", "");
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        // Each request gets the current cookie JSON as its Cookie header, so a login between
        // requests is picked up.
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            // feedList is cleared only once the new page has arrived, so a failed refresh keeps
            // the previous items.
            @Override
            public void onSuccess(Object t) {
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);

                Log.v("HomeGzFragment", (String) t);
                feedList.clear();
                parseFeed((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);

                if (feedList.getList().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }

                Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the first-page response. An empty string returns at once, leaving header and list
     * untouched. A purely numeric string skips all JSON work but still rebuilds the header from
     * the previous banners and the list from feedList, which loadFeed has already cleared.
     */
    private void parseFeed(String result) {

        if (StringUtils.isEmpty(result)) {
            return;
        }

        // A numeric body is treated as a status code, not JSON, here and in every other response
        // handler below.
        if (!StringUtils.isNumeric(result)) {
            banners.clear();
            buttons.clear();

            try {
                // The cast throws ClassCastException when the top-level value is not an object,
                // for example an array; it is caught silently, and whatever was parsed before the
                // throw is kept.
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();

                // Every key is optional; a missing one keeps the field's value from the last
                // response.
                if (json.has("bannerwidth")) {
                    bannerWidth = json.getInt("bannerwidth");
                }

                if (json.has("bannerheight")) {
                    bannerHeight = json.getInt("bannerheight");
                }

                if (json.has("bannercount")) {
                    bannerCount = json.getInt("bannercount");
                }

                if (json.has("buttoncount")) {
                    buttonCount = json.getInt("buttoncount");
                }

                if (json.has("recommendcount")) {
                    recommendCount = json.getInt("recommendcount");
                }

                if (json.has("bannerlist")) {
                    JSONArray ja = json.getJSONArray("bannerlist");
                    // Every element is cast to JSONObject; a non-object element throws
                    // ClassCastException and stops parsing of the rest of the response.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        parseBanner(jo);
                    }
                }

                if (json.has("buttonlist")) {
                    JSONArray ja = json.getJSONArray("buttonlist");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        parseButton(jo);
                    }
                }

                // Each helper reparses the full response string itself. Because they run in this
                // order inside one try, a JSONException in the feed list, popup or card leaves the
                // later steps, including lastDate, unrun.
                feedList.readDataByKey(result, "inforlist");
                parsePopup(result);
                parseMessageCard(result);

                parseLastDate(result);

            } catch (ClassCastException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs even when parsing failed, so the header and list always reflect whatever state the
        // fields hold now.
        setupBannerHeader();

        refreshFeedList();
    }

    /**
     * Updates lastDate from the response; if the key is missing or the body is not a JSON object,
     * the previous date is kept for the next load-more.
     */
    private void parseLastDate(String result) {
        if (!StringUtils.isNumeric(result)) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                if (json.has("lastdate")) {
                    lastDate = json.getString("lastdate");
                }
            } catch (ClassCastException e) {
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Shows a popup dialog only when popup.stat is the string "1" and a popupinfor object is
     * present. It is also called for every load-more page, so any page can raise a dialog; the
     * newest dialog replaces the reference in popupDialog.
     */
    private void parsePopup(String result) {
        if (!StringUtils.isNumeric(result)) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                if (json.has("popup")) {
                    JSONObject popup = json.getJSONObject("popup");
                    String stat = "";
                    if (popup.has("stat")) {
                        stat = popup.getString("stat");
                    }

                    Log.v("popDialog", "popStat:" + stat);

                    if (stat.equals("1")) {
                        if (popup.has("popupinfor")) {
                            JSONObject jo = popup.getJSONObject("popupinfor");
                            PopupContent pc = new PopupContent();
                            pc.data(jo);
                            popupDialog = DialogUtils.showMomentsPopup(mContext,pc,followPopupHandler);
                            Log.v("popDialog", "popDialog");
                        }
                    }
                }
            } catch (ClassCastException e) {
            } catch (JSONException e) {
            }
        }

    }

    /**
     * Shows or hides the floating card from the response's message object: face is the image,
     * message the text, uri the link target. When the message key is absent the card keeps its
     * current visibility.
     */
    private void parseMessageCard(String result) {
        if (!StringUtils.isNumeric(result)) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                if (json.has("message")) {
                    JSONObject jmessage = json.getJSONObject("message");
                    String imgl = "";
                    String message = "";
                    String uri = "";
                    if (jmessage.has("face")) {
                        imgl = jmessage.getString("face");
                    }
                    if (jmessage.has("message")) {
                        message = jmessage.getString("message");
                    }
                    if (jmessage.has("uri")) {
                        uri = jmessage.getString("uri");
                    }
                    if (jmessage.has("stat")) {
                        popStat = jmessage.getInt("stat");
                    }

                    // The card is shown only for stat 1; any other value, including 0, hides it.
                    if (popStat == 1) {
                        popLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(imgl, popImage);
                        popText.setText(message);
                        // The uri is copied into a final local so the anonymous click listener can
                        // capture it.
                        final String finaluri = uri;
                        popClickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping hides the card before navigating; the link is started
                                // only if DeepLinkIntent marked it handled.
                                popLayout.setVisibility(View.GONE);
                                DeepLinkIntent dl = new DeepLinkIntent(mContext, finaluri);
                                if (dl.handled) {
                                    startUrlActivity(dl);
                                }
                            }
                        });
                    } else {
                        popLayout.setVisibility(View.GONE);
                    }


                }
            } catch (JSONException e) {
            }
        }
    }

    private void startUrlActivity(DeepLinkIntent dl) {
        startActivity(dl);
    }

    /**
     * Hands the list to the adapter and jumps to the top; used after the first page, whereas
     * refreshAdapter keeps the scroll position.
     */
    private void refreshFeedList() {
        feedAdapter.setList(feedList.getList());
        feedAdapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * Every banner element is appended, even one with none of the keys, whose fields then stay at
     * their defaults.
     */
    private void parseBanner(JSONObject jo) throws JSONException {
        HomeBanner banner = new HomeBanner();
        if (jo.has("title")) {
            banner.setTitle(jo.getString("title"));
        }
        if (jo.has("uri")) {
            banner.setUri(jo.getString("uri"));
        }
        if (jo.has("banner")) {
            banner.setBanner(jo.getString("banner"));
        }
        banners.add(banner);
    }

    /**
     * Same pattern as parseBanner: each optional key is copied into a new button, which is always
     * appended.
     */
    private void parseButton(JSONObject jo) throws JSONException {
        HomeButton btn = new HomeButton();
        if (jo.has("order")) {
            btn.setOrder(jo.getInt("order"));
        }
        if (jo.has("imageindex")) {
            btn.setImageindex(jo.getInt("imageindex"));
        }
        if (jo.has("text")) {
            btn.setText(jo.getString("text"));
        }
        if (jo.has("imageurl")) {
            btn.setImageurl(jo.getString("imageurl"));
        }
        if (jo.has("uri")) {
            btn.setUri(jo.getString("uri"));
        }
        buttons.add(btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("test", "onCreateView");
        // The layout is inflated without attaching to the container, as the fragment manager adds
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home_xs, container, false);
        initViews(view, inflater);
        return view;
    }

    /**
     * Wires the views and marks the fragment ready. The two header views are added before
     * setAdapter, which older ListView versions require. viewReady is set last so loadIfReady
     * never starts a load before every view field here is assigned.
     */
    private void initViews(View rootView, LayoutInflater inflater) {

        errorView = rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        returnTopButton = (ImageView) rootView.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        // The refresh spinner starts 81dp and ends 140dp from the top, both converted to pixels
        // for the current screen density.
        swipeRefresh.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        listView = (LoadMoreListView) rootView.findViewById(R.id.list);
        listView.setLoadMoreListen(this);

        // Image loading pauses during a fling but not during touch scrolling. Because this wrapper
        // occupies the list's single scroll-listener slot, each callback first forwards to the
        // list's own onScrollStateChanged and onScroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = view.getFirstVisiblePosition();
                    final View v = view.getChildAt(0);
                    // With no children, such as an empty list, the offset falls back to 0.
                    scrollOffset = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if (scrollTabHolder != null) {
                    scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
                }
                // firstVisibleItem counts the two header views too, so for example 6 shows the
                // return-to-top button and 5 hides it.
                if (firstVisibleItem > 5) {
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
            }
        }));

        View headerViewPlaceholder = inflater.inflate(
                R.layout.home_view_header_placeholder, null);
        listView.addHeaderView(headerViewPlaceholder);

        // bannerHeader must exist before onStart schedules BannerAutoScrollTask, which reads its
        // viewPager; onCreateView runs before onStart in the fragment lifecycle.
        bannerHeader = new HomeBannerHolder(mContext, photoApp);
        listView.addHeaderView(bannerHeader.getRootView());

        listView.setAdapter(feedAdapter);

        viewReady = true;
    }


    /**
     * With no banners the header is resized to height 0 so it takes no space; otherwise it uses
     * the width and height from the response. The touch listener is set again on every call,
     * replacing the previous one.
     */
    private void setupBannerHeader() {
        if (banners.size() > 0) {
            bannerHeader.resizeBanner(bannerWidth, bannerHeight);
            bannerHeader.setBanners(banners);
        } else {
            bannerHeader.resizeBanner(bannerWidth, 0);
        }

        // keep the pull-to-refresh from stealing horizontal banner swipes
        bannerHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A horizontal drag disables the refresh layout, and lifting or cancelling
                // re-enables it. Returning false lets the pager still handle the event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        swipeRefresh.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first banner step runs after 4 seconds, then every 3 seconds, on a background
        // thread; the task only posts a message, and the view is changed by bannerSlideHandler on
        // the main thread.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 4, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops further ticks; a message already posted to bannerSlideHandler may still be
        // delivered.
        scheduler.shutdown();
    }

    @Override
    public void onLoadMore() {
        String urlAddressTemplate = urlTemplate.replace("BEGIN", "" + feedList.getBegin()).replace("STEP", "10")
                .replace("HOT_TYPE", "" + hotType)
                .replace("LAST_DATE", lastDate);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(photoApp.buildSignedUrl(urlAddressTemplate), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                int cnt = feedList.readDataByKey((String) t, "inforlist");
                if (cnt < 10) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshAdapter();
                // A load-more response can also raise a popup and move lastDate forward for the
                // page after this one.
                parsePopup((String) t);
                parseLastDate((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Calls onLoadComplete with empty text, as the success path does after a full
                // page, then defers to the base callback.
                listView.onLoadComplete("");
                super.onFailure(t, errorNo, strMsg);
            }


        });
    }

    @Override
    public void onRefresh() {
        loadFeed();
    }

    /**
     * Rebinds the adapter without moving the scroll position; the null check covers calls made
     * before onCreate built the adapter.
     */
    private void refreshAdapter() {
        if (feedAdapter != null) {
            feedAdapter.setList(feedList.getList());
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            onBecomeVisible();
        } else {
            visible = false;
            onBecomeHidden();
        }
    }

    protected void onBecomeVisible() {
        loadIfReady();
    }

    /**
     * dataLoaded is set as soon as the request starts, not when it succeeds, so turning the tab
     * back and forth does not refetch; after a failed load only pull-to-refresh or a rebuilt view
     * loads again.
     */
    private void loadIfReady() {
        if (viewReady && visible && !dataLoaded) {
            loadFeed();
            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the tab was already visible before its view existed.
        loadIfReady();
    }

    protected void onBecomeHidden() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sharePage != null) {
            sharePage.dismiss();
        }
    }

    /**
     * Receives taps on rows shown by the adapter. what 1 opens a HomeRecommend item's uri and 4 an
     * AdInfo's uri, both with a slide-in animation; 3 opens a user's space from arg1; 2 and 5
     * follow the user in arg1 through followXsUser and followTjUser. Every case returns false.
     */
    private Handler itemClickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A user index of 0 sends the follow cases to the login page instead of the server.
            int logstat = photoApp.getUserIndex();
            switch (msg.what) {
                case 1:
                    HomeRecommend item = (HomeRecommend) msg.obj;
                    DeepLinkIntent dp = new DeepLinkIntent(mContext, item.getUri());
                    if (dp.handled) {
                        startActivity(dp);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                case 2:
                    int userid2 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followXsUser(userid2);
                    }
                    break;
                case 3:
                    int spaceuid1 = msg.arg1;
                    View v1 = (View) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + spaceuid1);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    AdInfo ad = (AdInfo) msg.obj;
                    DeepLinkIntent dpA = new DeepLinkIntent(mContext, ad.getUri());
                    if (dpA.handled) {
                        startActivity(dpA);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                case 5:
                    int userid3 = msg.arg1;
                    Log.v("asdadad", userid3 + "");
                    if (logstat == 0) {
                        Intent intent2 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent2);
                    } else {
                        followTjUser(userid3);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Handles actions on "qs" rows. Codes that need a login (2 follow, 4 praise, 6 comment, 11
     * award) show the login page when the user index is 0; the others (share, detail, photo,
     * space, edit, gallery, label, deep link) run directly.
     */
    private Handler actionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int logstat = photoApp.getUserIndex();
            switch (msg.what) {
                case 2:
                    int userid1 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followQsUser(userid1);
                    }
                    break;
                case 4:
                    int taskid1 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        praiseQs(taskid1);
                    }
                    break;
                case 5:
                    int taskid2 = msg.arg1;
                    int userid2 = msg.arg2;
                    shareQs(taskid2, userid2);
                    break;
                case 6:
                    int taskid3 = msg.arg1;
                    // itemIndex remembers the tapped row so refreshQsItem can later rebind only
                    // that row.
                    itemIndex = msg.arg2;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openQsCommentPage(taskid3);
                    }
                    break;
                case 7:
                    int taskid6 = msg.arg1;
                    itemIndex = msg.arg2;
                    openQsDetailPage(taskid6);
                    break;
                case 8:
                    int position1 = msg.arg1;
                    int taskid7 = msg.arg2;
                    openQsPhoto(taskid7);
                    break;
                case 9:
                    int spaceuid1 = msg.arg1;
                    View v1 = (View) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + spaceuid1);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 10:
                    int taskid4 = msg.arg1;
                    itemIndex = msg.arg2;
                    openQsEditPage(taskid4);
                    break;
                case 11:
                    final int taskid5 = msg.arg1;
                    itemIndex = msg.arg2;
                    if (logstat == 0) {
                        Intent intent2 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent2);
                    } else {
                        // Asks for confirmation first; only the finish callback sends the fixed
                        // award of "0.01", and the share callback does nothing.
                        DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                                awardTask(taskid5, "0.01");
                            }

                            @Override
                            public void share() {
                            }
                        });
                    }
                    break;
                case 12:
                    // This case takes the task id from arg2, unlike the other cases, which use
                    // arg1.
                    openQsGallery(msg.arg2);
                    break;
                case 14:
                    openLabelPage((Topic) msg.obj);
                    break;
                case 15:
                    String intenturl = (String) msg.obj;
                    openDeepLink(intenturl);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Receives the share result: 0 shows success and reports the share to the server, 1 failure, 2
     * cancel. The share sheet is dismissed whatever the code.
     */
    private Handler qsShareResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    reportQsShare();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            if (sharePage != null) {
                sharePage.dismiss();
            }

            return false;
        }
    });

    /**
     * Follows a user and, when the server answers stat "ok", marks every "qs" item by that user as
     * followed and redraws the list. The server's msg is shown in a dialog whatever the stat, even
     * when msg is empty; a numeric body is ignored without feedback.
     */
    private void followQsUser(int userid) {
        String urlAddressTemplate = "https://www.app-server.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("USER_ID", "" + userid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // The unbraced if governs the whole try statement below.
                if (!StringUtils.isNumeric((String) t))

                    try {
                        String stat = "";
                        String msg = "";
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();

                        if (json.has("stat")) {
                            stat = json.getString("stat");
                        }

                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }

                        if (stat.equals("ok")) {
                            for (HomeFeedItem item : feedList.getList()) {
                                if (item.getType().equals("qs")) {

                                    Moment2 moment = item.getMomentsItem();
                                    if (moment.getUid() == userid) {
                                        moment.setFollow("yes");
                                    }
                                }
                            }

                            refreshAdapter();
                        }

                        DialogUtils.showMessageDialog(mContext, msg);

                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openQsCommentPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 1);
            getRootFragment().startActivityForResult(intent, 4);
        }
    }

    private void openQsDetailPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 0);
            getRootFragment().startActivityForResult(intent, 4);
        }
    }

    private void openQsEditPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 2);
            getRootFragment().startActivityForResult(intent, 4);
        }
    }

    /**
     * Set when a share starts and read by reportQsShare or reportSbShare after the share callback
     * reports success.
     */
    private int shareTaskId;
    private int shareUserId;

    /**
     * Shares the first "qs" item whose moment id matches. GIF thumbnails are replaced by the face
     * image. Missing text is filled: both empty gives the default pair, one empty copies the
     * other, so title "A" with an empty description shares "A" for both. If no item matches,
     * nothing is shown, though shareTaskId and shareUserId are still updated.
     */
    private void shareQs(int taskid, int userid) {

        sharePage.setSiteUrl("http://www.app-web.example/web/pmintask.php?tid=");

        shareTaskId = taskid;
        shareUserId = userid;

        for (HomeFeedItem item : feedList.getList()) {
            if (!item.getType().equals("qs")) continue;
            Moment2 task = item.getMomentsItem();
            if (task.getId() != taskid) continue;

            String feedImg = task.getThumb();

            String sharedTitle = task.getTitle();
            String sharedDes = task.getDes();

            if (feedImg.endsWith(".gif")) {
                feedImg = task.getFace();
            }

            if (StringUtils.isEmpty(sharedTitle) && StringUtils.isEmpty(sharedDes)) {
                sharedDes = "我在示例应用上传了一张照片。";
                sharedTitle = "示例应用";
            } else if (!StringUtils.isEmpty(sharedTitle) && StringUtils.isEmpty(sharedDes)) {
                sharedDes = sharedTitle;
            } else if (StringUtils.isEmpty(sharedTitle) && !StringUtils.isEmpty(sharedDes)) {
                sharedTitle = sharedDes;
            }

            ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(qsShareResultHandler),
                    new String[]{sharedTitle, sharedDes,
                            feedImg.contains("http://") ? feedImg.replace("http://", "") : OssConfig.ossBucketHost + "/" + feedImg, item.getId() + ""});

            break;
        }
    }

    /**
     * Sends an award for a task. An empty amount or one below 0.01 shows a dialog and sends
     * nothing. The amount is rounded down to two decimals, for example "0.019" becomes "0.01" and
     * "5" becomes "5.00". On stat "ok" the task is refetched so its counters update; the server
     * msg is always toasted.
     */
    private void awardTask(final int taskid, String amount) {
        if (StringUtils.isEmpty(amount)) {

            DialogUtils.showMessageDialog(mContext, "请输入赏金");
            return;
        }

        float award = Float.parseFloat(amount);
        Log.v("awardMoney", award + "");
        if (award < 0.01F) {

            DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
            return;
        }

        // BigDecimal is built from the string, not the float, so rounding works on the exact
        // decimal text.
        BigDecimal b = new BigDecimal(amount);
        amount = b.setScale(2, BigDecimal.ROUND_FLOOR).toString();

        String urlAddressTemplate = "https://www.app-server.example/api/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("TASK_ID", "" + taskid)
                .replace("AWARD", amount);


        Log.v("awardMoney", urlAddress);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (!StringUtils.isNumeric((String) t))

                    try {
                        String stat = "";
                        String msg = "";
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();

                        if (json.has("stat")) {
                            stat = json.getString("stat");
                        }

                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }

                        if (stat.equals("ok")) {
                            refreshQs(taskid);

                        }

                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reports a successful Qs share using the ids stored by shareQs; the response and any failure
     * are ignored.
     */
    private void reportQsShare() {
        String urlAddressTemplate = "https://www.app-server.example/api/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("TASK_ID", "" + shareTaskId)
                .replace("TUSER_ID", "" + shareUserId);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Sends a praise without changing the local item; only a network failure is reported, as a
     * toast.
     */
    private void praiseQs(int taskid) {
        String urlAddressTemplate = "https://www.app-server.example/api/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("TASK_ID", "" + taskid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the photo of the "qs" item whose item id matches. The loop has no break, so the last
     * match wins; with no match both values stay empty and the non-GIF viewer is opened. A .gif
     * path goes to the GIF viewer; either way the path is prefixed with the bucket host over http.
     */
    private void openQsPhoto(int taskid) {
        String imgurl = "";
        String photoid = "";
        for (HomeFeedItem item : feedList.getList()) {
            if (!item.getType().equals("qs")) continue;
            if (item.getId() != taskid) continue;
            Moment2 moment = item.getMomentsItem();
            imgurl = moment.getPic();
            photoid = moment.getId() + "";
        }

        if (imgurl.endsWith(".gif")) {
            Intent intent3 = new Intent(mContext, GifShowActivity.class);
            intent3.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + imgurl);
            intent3.putExtra("pid", photoid);
            startActivity(intent3);
        } else {
            Intent intent2 = new Intent(mContext, QsShowActivity.class);
            intent2.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + imgurl);
            intent2.putExtra("pid", photoid);
            startActivity(intent2);
        }

        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Opens the gallery for a "qs" task with its title, description and album; with no match the
     * default texts and an empty album are sent. The cast needs getAlbumList to return an
     * ArrayList, because putParcelableArrayList takes that type.
     */
    private void openQsGallery(int taskid) {
        List<Photo> albumList = new ArrayList<Photo>();
        Intent intent2 = new Intent(mContext, QsGrallaryShowActivity.class);
        intent2.putExtra("position", position);

        String des = "示例应用";
        String title = "示例应用";

        for (HomeFeedItem item : feedList.getList()) {
            if (!item.getType().equals("qs")) continue;
            if (item.getId() != taskid) continue;
            Moment2 momentsItem = item.getMomentsItem();
            des = momentsItem.getDes();
            title = momentsItem.getTitle();
            albumList = momentsItem.getAlbumList();
        }

        intent2.putExtra("des", des);
        intent2.putExtra("title", title);
        intent2.putExtra("taskid", taskid + "");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("mlist", (ArrayList<Photo>) albumList);
        intent2.putExtras(bundle);
        startActivity(intent2);

        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Refetches one Qs task after an action and copies its award, share, discussion, praise and
     * follow values into the first matching "qs" item, then rebinds the row recorded in itemIndex.
     * A task id of 0 is ignored and failures are silent.
     */
    public void refreshQs(final int taskid) {
        if (taskid == 0) return;

        String urlAddress = "https://www.app-server.example/api/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("TASK_ID", "" + taskid);
        urlAddress = photoApp.buildSignedUrl(urlAddress);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (!StringUtils.isNumeric((String) t))
                    try {
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();
                        Moment2 task = new Moment2();
                        task.data(json);

                        for (HomeFeedItem item : feedList.getList()) {
                            if (!item.getType().equals("qs")) continue;

                            if (taskid == item.getId()) {
                                Moment2 task1 = item.getMomentsItem();
                                task1.setAwardCount(task.getAwardCount());
                                task1.setShare(task.getShare());
                                task1.setDiscussCount(task.getDiscussCount());
                                task1.setPraise(task.getPraise());
                                task1.setFollow(task.getFollow());
                                break;
                            }
                        }

                        // The visible row is rebound with the freshly parsed task, not the list's
                        // item; both now hold the same counter values.
                        refreshQsItem(task);


                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Rebinds one on-screen row without refreshing the whole list. The child index is itemIndex
     * minus the number of data rows above the first visible child: with 2 headers, first visible
     * position 5 and itemIndex 4, the child is 4 - (5 - 2) = 1. A negative index means the row is
     * above the screen and nothing happens; a null child means it is below the visible range.
     */
    private void refreshQsItem(Moment2 task) {
        int visiblePosition = listView.getFirstVisiblePosition();

        Log.v("refreshItem", "itemIndex:" + itemIndex + "---visiblePosition:" + visiblePosition);

        if (itemIndex - (visiblePosition - listView.getHeaderViewsCount()) >= 0) {
            View cellView = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
            if (cellView == null) return;
            MomentsListAdapter.ViewHolder viewHolder = (MomentsListAdapter.ViewHolder) cellView.getTag();
            feedAdapter.bindMomentItem(viewHolder, task, itemIndex);
        }
    }

    /**
     * Shared by actionHandler and feedActionHandler: the data index of the last row whose action
     * may need a later rebind.
     */
    private int itemIndex;
    /**
     * Created once by showManageWindow and reused afterwards; uploadHandler cases 7 and 8 dismiss
     * it.
     */
    private PopupWindow manageWindow;

    /**
     * Handles actions on "sb" rows. Share window, follow, award page, praise, comment and manage
     * page require a login; share, detail, photos, space, manage window and deep link run
     * directly. Cases 6 and 7 record itemIndex for refreshSbItem.
     */
    private Handler feedActionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int logstat = photoApp.getUserIndex();
            switch (msg.what) {
                case 1:
                    int taskid1 = msg.arg1;
                    int sourcetype = msg.arg2;
                    // typeindex is a code string that showShareWindow maps to one of several
                    // capture menus.
                    String typeindex = (String) msg.obj;

                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        showShareWindow(taskid1, sourcetype, typeindex);
                    }

                    break;
                case 2:
                    int userid2 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followSbUser(userid2);
                    }
                    break;
                case 3:
                    int taskid4 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openAwardPage(taskid4);
                    }
                    break;
                case 4:
                    int taskid3 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        praiseSb(taskid3);
                    }
                    break;
                case 5:
                    int taskid2 = msg.arg1;
                    int userid2_1 = msg.arg2;
                    shareSb(taskid2, userid2_1);
                    break;
                case 6:
                    int taskid = msg.arg1;
                    itemIndex = msg.arg2;
                    if (logstat == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openSbCommentPage(taskid);
                    }
                    break;
                case 7:
                    int taskid8 = msg.arg1;
                    itemIndex = msg.arg2;
                    openSbDetailPage(taskid8);
                    break;
                case 8:
                    int position1 = msg.arg1;
                    int sbtaskid = msg.arg2;
                    // The photo list arrives as an unchecked cast of msg.obj and is passed on
                    // unchanged.
                    ArrayList<MomentPhoto> sbphotolist = (ArrayList<MomentPhoto>) msg.obj;
                    openSbPhotos(sbtaskid, position1, sbphotolist);
                    break;
                case 9:
                    int spaceuid2 = msg.arg1;
                    View v = (View) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + spaceuid2);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 11:
                    int taskid5 = msg.arg1;
                    if (logstat == 0) {
                        Intent intent3 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent3);
                    } else {
                        openManagePage(taskid5);
                    }
                    break;
                case 12:
                    showManageWindow(msg.arg1);
                    break;
                case 15:
                    String intenturl = (String) msg.obj;
                    openDeepLinkWithPosition(intenturl, msg.arg1);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Receives choices from the popups built by shareWindowFactory. Cases 1, 2, 5, 6 and 9 build a
     * task link from the Integer in msg.obj, attach a url with the task id and the user id from
     * arg2, and start it for result with request code 1; case 3 opens a private chat with a user,
     * 4 a user's space, and 7 and 8 the award or manage page.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // msg.obj must be an Integer task id; the link is the scheme followed by
                        // that id.
                        String uri = "uploadmomentscapture://" + (Integer) msg.obj;
                        DeepLinkIntent dp = new DeepLinkIntent(mContext, uri);
                        if (dp.handled) {
                            String url1 = "https://www.app-server.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", (Integer) msg.obj + "")
                                    .replace("TUSER_ID", "" + msg.arg2);
                            dp.putExtra("url", url1);
                            getParentFragment().startActivityForResult(dp, 1);
                        }
                    }

                    // The popup is dismissed even when obj is null or the link was not handled.
                    popupWindow.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        String uri2 = "uploadmomentalbum://" + (Integer) msg.obj;
                        DeepLinkIntent dp2 = new DeepLinkIntent(mContext, uri2);
                        if (dp2.handled) {
                            String url2 = "https://www.app-server.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", (Integer) msg.obj + "")
                                    .replace("TUSER_ID", "" + msg.arg2);
                            dp2.putExtra("url", url2);
                            getParentFragment().startActivityForResult(dp2, 1);
                        }
                    }

                    popupWindow.dismiss();
                    break;
                case 3:
                    if (photoApp.getUserIndex() == 0) {
                        Intent intent6 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent6);
                    } else {
                        int subitemid = msg.arg1;
                        loadUserInfos(subitemid);
                    }
                    break;
                case 4:
                    int spaceuid3 = msg.arg1;
                    DeepLinkIntent dp3 = new DeepLinkIntent(mContext, "qzspace://" + spaceuid3);
                    if (dp3.handled) {
                        dp3.putExtra("flag", 0);
                        startActivity(dp3);
                    }
                    break;
                case 5:
                    if (msg.obj != null) {
                        String uri5 = "upoad1pic://" + (Integer) msg.obj;
                        DeepLinkIntent dp5 = new DeepLinkIntent(mContext, uri5);
                        if (dp5.handled) {
                            String url5 = "https://www.app-server.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", (Integer) msg.obj + "")
                                    .replace("TUSER_ID", "" + msg.arg2);
                            dp5.putExtra("url", url5);
                            getParentFragment().startActivityForResult(dp5, 1);
                        }
                    }

                    popupWindow.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                        String uri6 = "uploadcartoon://" + (Integer) msg.obj;
                        DeepLinkIntent dp6 = new DeepLinkIntent(mContext, uri6);
                        if (dp6.handled) {
                            String url6 = "https://www.app-server.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", (Integer) msg.obj + "")
                                    .replace("TUSER_ID", "" + msg.arg2);
                            dp6.putExtra("url", url6);
                            getParentFragment().startActivityForResult(dp6, 1);
                        }
                    }

                    popupWindow.dismiss();
                    break;
                case 7:
                    int taskid = msg.arg1;
                    openAwardPage(taskid);
                    manageWindow.dismiss();
                    break;
                case 8:
                    int taskid2 = msg.arg1;
                    openManagePage(taskid2);
                    manageWindow.dismiss();
                    break;
                case 9:
                    if (msg.obj != null) {
                        String uri9 = "uploadlink://" + (Integer) msg.obj + "&/&" + msg.arg2;
                        DeepLinkIntent dp9 = new DeepLinkIntent(mContext, uri9);
                        if (dp9.handled) {
                            String url9 = "http://app-server.example/share/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", (Integer) msg.obj + "")
                                    .replace("TUSER_ID", "" + msg.arg2);
                            dp9.putExtra("url", url9);
                            startActivityForResult(dp9, 1);
                        }
                    }

                    popupWindow.dismiss();
                    break;
            }

            return false;
        }
    });

    /**
     * Same result codes as qsShareResultHandler, but a success is reported through reportSbShare.
     */
    private Handler sbShareResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    reportSbShare();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            if (sharePage != null) {
                sharePage.dismiss();
            }

            return false;
        }
    });

    /**
     * Sets the task id and source type on the factory, then picks a menu by exact typeindex match:
     * "100", "110", "111", "10", "1101" or "1111". Any other code leaves popupWindow as it was, so
     * a popup built earlier is shown again, or nothing when none exists. The popup is placed at
     * the list's top-left.
     */
    private void showShareWindow(int taskid, int sourcetype, String typeindex) {
        shareWindowFactory.setTaskid(taskid);
        shareWindowFactory.setSourceType(sourcetype);
        if (typeindex.equals("100")) {
            popupWindow = shareWindowFactory.getCapturePopup();
        } else if (typeindex.equals("110")) {
            popupWindow = shareWindowFactory.getCapturePopupMenu3();
        } else if (typeindex.equals("111")) {
            popupWindow = shareWindowFactory.getCapturePopupMenu2();
        } else if (typeindex.equals("10")) {
            popupWindow = shareWindowFactory.getCapturePopupMenu4();
        } else if (typeindex.equals("1101")) {
            popupWindow = shareWindowFactory.getCapturePopupMenu5();
        } else if (typeindex.equals("1111")) {
            popupWindow = shareWindowFactory.getCapturePopupMenu6();
        }
        if (popupWindow != null) {
            popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            popupWindow.update();
        }
    }

    /**
     * Same flow as followQsUser, but the match is made on "sb" items by the task's user id.
     */
    private void followSbUser(final int userid) {

        String urlAddressTemplate = "https://www.app-server.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("USER_ID", "" + userid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (!StringUtils.isNumeric((String) t))

                    try {
                        String stat = "";
                        String msg = "";
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();

                        if (json.has("stat")) {
                            stat = json.getString("stat");
                        }

                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }

                        if (stat.equals("ok")) {
                            for (HomeFeedItem item : feedList.getList()) {
                                if (item.getType().equals("sb")) {

                                    Moment task = item.getTaskItem();
                                    if (task.getUserId() == userid) {
                                        task.setFollow("yes");
                                    }
                                }
                            }

                            refreshAdapter();
                        }

                        DialogUtils.showMessageDialog(mContext, msg);

                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads profile data for one user and opens a private chat. The response must be an object
     * holding a list array, otherwise the JSON error is swallowed and nothing opens. Each entry is
     * saved to userInfosDb and starts its own chat, so a list of two users starts two chats.
     */
    private void loadUserInfos(int userid) {

        String urlAddressTemplate = "https://www.app-server.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate
                .replaceAll("USER_IDS", "" + userid));

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                    JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();

                    JSONArray ja = json.getJSONArray("list");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject j = (JSONObject) ja.get(i);

                        String uid = "";
                        String usNickName = "";
                        String usFace = "";

                        if (j.has("uid")) {
                            uid = j.getString("uid");
                        }

                        if (j.has("usNickName")) {
                            try {
                                usNickName = j.getString("usNickName");
                                // The nickname arrives URL-encoded; a malformed percent escape
                                // throws IllegalArgumentException and the name falls back to
                                // empty.
                                usNickName = URLDecoder.decode(usNickName, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                usNickName = "";
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                usNickName = "";
                            }
                        }

                        if (j.has("usFace")) {
                            usFace = j.getString("usFace");
                        }

                        userInfosDb.saveUserInfo(uid, usNickName, usFace);
                        UserInfos data = new UserInfos();
                        data.setUserid(uid);
                        data.setUsername(usNickName);
                        data.setPortrait(usFace);

                        DeepLinkIntent dp = new DeepLinkIntent();
                        dp.startPrivateChat(photoApp, mContext, data);

                    }

                } catch (JSONException e1) {
                } catch (ClassCastException e2) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the label page for a Topic with from set to 0 and a slide-in animation.
     */
    private void openLabelPage(Topic topic) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", topic);
        intent.putExtra("from", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * The slide animation is applied even when the link was not handled and no activity started.
     */
    private void openDeepLink(String intenturl) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, intenturl);
        if (intent.handled) {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Same as openDeepLink, with the row position added as an extra before the handled check.
     */
    private void openDeepLinkWithPosition(String intenturl, int position) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, intenturl);
        intent.putExtra("position", position);
        if (intent.handled) {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens the Sb photo viewer at the tapped position with the given photo list. The description
     * comes from the last matching "sb" item, or the default text when none matches. The task id
     * goes both into the Bundle and as a direct extra under the same key.
     */
    private void openSbPhotos(int taskid, int position, ArrayList<MomentPhoto> photoList) {
        Intent intent2 = new Intent(mContext, MomentsPhotoShowActivity.class);


        Bundle bundle = new Bundle();
        bundle.putInt("taskid", taskid);
        bundle.putParcelableArrayList("mlist", photoList);
        intent2.putExtras(bundle);
        intent2.putExtra("position", position);

        String des = "示例应用";

        for (HomeFeedItem item : feedList.getList()) {
            if (!item.getType().equals("sb")) continue;
            if (item.getId() != taskid) continue;
            Moment task = item.getTaskItem();
            des = task.getDes();
        }

        intent2.putExtra("des", des);
        intent2.putExtra("taskid", taskid);
        startActivity(intent2);
    }

    private void openSbCommentPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 1);
            getParentFragment().startActivityForResult(intent, 2);
        }
    }

    private void openSbDetailPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 0);
            getParentFragment().startActivityForResult(intent, 2);
        }
    }

    private void shareSb(int taskid, int userid) {

        sharePage.setSiteUrl("");

        shareTaskId = taskid;
        shareUserId = userid;

        for (HomeFeedItem item : feedList.getList()) {
            if (!item.getType().equals("sb")) continue;
            if (item.getId() != taskid) continue;
            Moment task = item.getTaskItem();

            ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(sbShareResultHandler),
                    new String[]{task.getDes(), task.getDes(),
                            task.getFace().contains("http://") ? task.getFace().replace("http://", "") : OssConfig.ossBucketHost + "/" + task.getFace(),
                            task.getTaskId() + ""});
            break;
        }
    }

    /**
     * Reports a successful Sb share with the stored ids; the outcome is ignored.
     */
    private void reportSbShare() {
        String urlAddressTemplate = "https://www.app-server.example/api/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("TASK_ID", "" + shareTaskId)
                .replace("TUSER_ID", "" + shareUserId);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Like praiseQs, but for Sb tasks: no local update, only a failure toast.
     */
    private void praiseSb(int taskid) {
        String urlAddressTemplate = "https://www.app-server.example/api/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("TASK_ID", "" + taskid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The manage popup is built once; each call sets the factory's task id from the argument
     * before showing it at the list's top-left.
     */
    private void showManageWindow(int itemindex) {
        shareWindowFactory.setTaskid(itemindex);
        if (manageWindow == null) {
            manageWindow = shareWindowFactory.getManagePopup();
            Log.v("typeindex", "new manageWindow");
        }
        if (manageWindow != null) {
            manageWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            manageWindow.update();
        }
    }

    /**
     * Both award and manage pages are started from the parent fragment with request code 12;
     * uploadHandler cases 7 and 8 call them too.
     */
    private void openAwardPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "awardpage://" + taskid);
        if (intent.handled) {
            getParentFragment().startActivityForResult(intent, 12);
        }
    }

    private void openManagePage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "managepage://" + taskid);
        if (intent.handled) {
            getParentFragment().startActivityForResult(intent, 12);
        }
    }

    /**
     * Counterpart of refreshQs for "sb" items: copies the photo list, share, discussion total and
     * praise into the first match, then rebinds the row at itemIndex. A task id of 0 is ignored
     * and failures are silent.
     */
    public void refreshSb(final int taskid) {
        if (taskid == 0) return;

        String urlAddress = "https://www.app-server.example/api/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("TASK_ID", "" + taskid);
        urlAddress = photoApp.buildSignedUrl(urlAddress);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                if (!StringUtils.isNumeric((String) t))
                    try {
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();
                        Moment task = new Moment();
                        task.data(json);

                        for (HomeFeedItem item : feedList.getList()) {
                            if (!item.getType().equals("sb")) continue;

                            if (taskid == item.getId()) {
                                Moment task1 = item.getTaskItem();
                                task1.setPhotoList(task.getPhotoList());
                                task1.setShare(task.getShare());
                                task1.setDiscussTotal(task.getDiscussTotal());
                                task1.setPraise(task.getPraise());
                                break;
                            }
                        }

                        refreshSbItem(task);


                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Same child-index arithmetic as refreshQsItem, binding the row with the Sb layout.
     */
    private void refreshSbItem(Moment task) {
        int visiblePosition = listView.getFirstVisiblePosition();

        if (itemIndex - (visiblePosition - listView.getHeaderViewsCount()) >= 0) {
            View cellView = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
            if (cellView == null) return;
            MomentsListAdapter.ViewHolder viewHolder = (MomentsListAdapter.ViewHolder) cellView.getTag();
            feedAdapter.bindShangbaItem(viewHolder, task, itemIndex);
        }
    }

    /**
     * Merges newly uploaded photos from a response into the matching "sb" item's photo list in
     * place. A missing or empty list array, a task id of 0 or no matching item changes nothing.
     * The id -1 placeholder is removed first, new photos are appended unless already present, and
     * the placeholder is added back at the end while the list holds fewer than 9 entries: 6 old
     * plus 2 new makes 8, so it returns as the 9th entry.
     */
    public void parseTaskList(int taskid, String result) {
        String stat = "";
        String msg = "";
        List<MomentPhoto> albumlist = null;

        if (!StringUtils.isNumeric(result))
            try {
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();

                if (json.has("stat")) {
                    stat = json.getString("stat");

                }

                if (json.has("msg")) {
                    msg = json.getString("msg");

                }

                JSONArray ja = null;
                if (json.has("list")) {
                    ja = json.getJSONArray("list");
                }

                if (ja == null || ja.length() <= 0) {
                    return;
                }

                MomentPhoto nullPhoto = new MomentPhoto();
                nullPhoto.setPhotoid(-1);

                for (HomeFeedItem item : feedList.getList()) {
                    if (!item.getType().equals("sb")) continue;
                    // A task id of 0 skips every item, so albumlist stays null and nothing is
                    // merged.
                    if (taskid == 0) continue;
                    if (taskid != item.getId()) continue;
                    albumlist = item.getTaskItem().getPhotoList();
                    break;
                }

                if (albumlist != null) {
                    // drop the "add photo" placeholder before merging
                    Iterator<MomentPhoto> iterator = albumlist.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getPhotoid() == -1) {
                            iterator.remove();
                        }
                    }

                    for (int i = 0; i < ja.length(); i++) {
                        MomentPhoto p = new MomentPhoto();
                        JSONObject j = (JSONObject) ja.get(i);
                        p.data(j);
                        // Duplicates are judged by MomentPhoto's equals through contains.
                        if (!albumlist.contains(p))
                            albumlist.add(p);
                    }

                    if (albumlist.size() < 9) {
                        nullPhoto.setTaskid(taskid);
                        if (!albumlist.contains(nullPhoto))
                            albumlist.add(nullPhoto);
                    }

                    refreshAdapter();
                }

            } catch (JSONException e) {
            } catch (ClassCastException e) {
            }
    }

    /**
     * Applies edits made elsewhere to an "sb" item's photos. A non-empty list with a positive task
     * id replaces that item's photo list. Otherwise a non-empty deletelist of ids separated by ";"
     * removes those photos: "12;15" removes ids 12 and 15. Each token must be a decimal integer,
     * since Integer.parseInt throws otherwise.
     */
    public void updateSbPhotos(List<MomentPhoto> list, int taskid, String deletelist) {
        if (list != null && list.size() > 0) {
            if (taskid > 0) {
                for (HomeFeedItem item : feedList.getList()) {
                    if (!item.getType().equals("sb")) continue;
                    if (taskid == item.getId()) {
                        Moment task = item.getTaskItem();
                        task.setPhotoList(list);
                        break;
                    }
                }

                refreshAdapter();
            }
        } else if (!StringUtils.isEmpty(deletelist)) {
            String[] removelist = deletelist.split(";");
            if (taskid == 0 && removelist.length <= 0) return;

            // Starts as the argument, null or empty in this branch, so without a matching item the
            // method returns for null and removes nothing for an empty list.
            List<MomentPhoto> albumlist = list;
            for (HomeFeedItem item : feedList.getList()) {
                if (!item.getType().equals("sb")) continue;
                if (taskid != item.getId()) continue;
                albumlist = item.getTaskItem().getPhotoList();
                break;
            }

            if (albumlist == null) return;

            Iterator<MomentPhoto> iterator = albumlist.iterator();
            MomentPhoto temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                for (int i = 0; i < removelist.length; i++) {
                    if (temp.getPhotoid() == (Integer.parseInt(removelist[i]))) {
                        iterator.remove();
                        break;
                    }
                }
            }

            refreshAdapter();
        }
    }

    /**
     * Same follow flow for "xs" items, whose publisher id is a string: an empty id counts as 0,
     * any other value goes through Integer.parseInt before the comparison.
     */
    private void followXsUser(final int userid) {

        String urlAddressTemplate = "https://www.app-server.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("USER_ID", "" + userid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean isNum = StringUtils.isNumeric((String) t);
                if (!isNum)
                    try {
                        String stat = "";
                        String msg = "";
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();

                        if (json.has("stat")) {
                            stat = json.getString("stat");
                        }

                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }

                        if (stat.equals("ok")) {
                            for (HomeFeedItem item : feedList.getList()) {
                                if (item.getType().equals("xs")) {
                                    HomeRecommend task = item.getHomeRecommend();
                                    int uid = StringUtils.isEmpty(task.getPubUid()) ? 0 : Integer.parseInt(task.getPubUid());
                                    if (uid == userid) {
                                        task.setFocus("yes");
                                    }
                                }
                            }

                            refreshAdapter();
                        }

                        DialogUtils.showMessageDialog(mContext, msg);

                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same follow flow for "tj" items, which each hold a list of users; every matching user in
     * every such item is marked followed.
     */
    private void followTjUser(final int userid) {

        String urlAddressTemplate = "https://www.app-server.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlAddress = photoApp.buildSignedUrl(urlAddressTemplate).replace("USER_ID", "" + userid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(urlAddress, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean isNum = StringUtils.isNumeric((String) t);
                if (!isNum)
                    try {
                        String stat = "";
                        String msg = "";
                        JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();

                        if (json.has("stat")) {
                            stat = json.getString("stat");
                        }

                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        }

                        if (stat.equals("ok")) {
                            for (HomeFeedItem item : feedList.getList()) {
                                if (item.getType().equals("tj")) {
                                    List<UserInfo> userInfos = item.getUserInfo().getUsers();
                                    for (UserInfo ui : userInfos) {
                                        if (ui.getUid() == userid) {
                                            ui.setFocus("yes");
                                        }
                                    }
                                }
                            }

                            refreshAdapter();
                        }

                        DialogUtils.showMessageDialog(mContext, msg);

                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles the popup dialog's buttons. 1 requires a login, then opens the link in msg.obj from
     * the parent fragment with request code 18 and closes the dialog; 2 only closes it.
     */
    private Handler followPopupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (photoApp.getUserIndex() == 0) {
                        Intent intent1 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent1);
                    } else {
                        DeepLinkIntent dp = new DeepLinkIntent(mContext, (String) msg.obj);
                        if (dp.handled) {
                            getParentFragment().startActivityForResult(dp, 18);
                        }

                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }

                    }
                    break;
                case 2:
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Walks up to the outermost parent fragment. It needs this fragment to be nested, since the
     * loop reads getParentFragment() of the first parent without a null check.
     */
    private Fragment getRootFragment() {
        Fragment parent = getParentFragment();
        while (parent.getParentFragment() != null) {
            parent = parent.getParentFragment();
        }
        return parent;
    }
    ///////////////////////////////////////BANNER 相关的类////////////////////////////////////

    private HomeBannerHolder bannerHeader = null;
    private HomeButtonPager secondaryHeader = null;

    /**
     * Empty override; scroll reporting goes through scrollTabHolder in the list's scroll listener.
     */
    @Override
    public void adjustScroll(int pagerPosition) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Runs on the scheduler thread and does not touch views. Under the pager's lock it posts the
     * current position and then increments it: with currentPosition 3 the message carries 3 and
     * the field becomes 4.
     */
    private class BannerAutoScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (bannerHeader.viewPager) {
                Message msg = bannerSlideHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = bannerHeader.currentPosition;
                bannerHeader.currentPosition++;
                bannerSlideHandler.sendMessage(msg);
            }
        }

    }

    /**
     * A Handler made without a Looper argument is bound to the looper of the thread that
     * constructs the fragment, so pager changes run there rather than on the scheduler thread.
     */
    private Handler bannerSlideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bannerHeader.viewPager.setCurrentItem(msg.arg1);
                    break;
            }
            return false;
        }
    });

}
