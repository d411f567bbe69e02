/*
 * Shows one tab of a home feed: banner pager, quick-button row and a list of task entries, all
 * filled from one JSON response for the category passed in the arguments. Loading is lazy:
 * loadData runs once the view exists and the tab is visible, then cacheSellTypes and parseHomeData
 * fill the shared stores, and updateHeaders and refreshAdapter redraw the headers and list. Row
 * actions reach the fragment as messages on mainHandler, which sends follow, praise, reward and
 * share requests or opens detail, picture and gallery screens. Later responses update single rows
 * through refreshTask and refreshItem, and a scheduled task started in onStart and stopped in
 * onStop advances the banner.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPage;
import com.obmevia.photo.moments.MomentsAdapter3;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.TopicList;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.math.BigDecimal;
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

public class HomeQSFragment extends ScrollTabHolderFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2 {

    private int position;
    private Context mContext;

    /**
     * Set from setUserVisibleHint; lazyLoad needs it together with viewCreated and !dataLoaded
     * before it fetches anything.
     */
    protected boolean userVisible;
    private boolean viewCreated;
    /**
     * Guards against loading twice; onDestroyView clears it so a recreated view loads again.
     */
    private boolean dataLoaded;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private View errorView;
    private View footerView;
    private SharePopup sharePage;
    private PhotoApplication app;
    private TaskPopupManager awardPopup;
    private ScheduledExecutorService scheduler;
    private PopupWindow popup;
    /**
     * Holds the task entries the adapter shows; follow, share, picture, gallery and refresh
     * lookups all search this list by id.
     */
    private MomentPage taskStore;
    /**
     * Sell types read from the same response; they feed the quick-button panel and are passed to
     * the sell hall screen.
     */
    private TopicList sellTypeStore;
    private MomentsAdapter3 taskAdapter;
    /**
     * Page number sent with each request; loadData uses the current value and then increments it.
     */
    private int pageNo = 0;
    /**
     * Taken from the "para" argument; sent as the request category and used in the name of the
     * cache file.
     */
    private String category;
    private String extraParam2;
    /**
     * Taken from the "position" argument and passed to the scroll-tab holder, so it can tell which
     * tab scrolled.
     */
    private int fragmentPosition;

    /**
     * Task id and owner id of the last share, saved by shareTask so reportShare can send them once
     * the share succeeds.
     */
    private int taskId;
    /**
     * Adapter position of the row last acted on, taken from arg2 of messages 6, 7, 10 and 11;
     * refreshItem uses it to find the row to redraw.
     */
    private int itemIndex;
    private int targetUserId;
    /**
     * First visible position and its top offset, recorded each time scrolling comes to rest.
     */
    private int scrollFirstPosition;
    private int scrollTop;
    private List<HomeBanner> banners = new ArrayList<>();
    private List<HomeButton> buttons = new ArrayList<>();
    private List<HomeRecommend> recommends = new ArrayList<>();
    /**
     * Banner size from the response; only width and height reach the banner view, and a height of
     * 0 is used when there are no banners.
     */
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Counts read from the response when present; they are stored here but not used further in
     * this class.
     */
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;

    private HomeBannerHolder bannerView;
    private QuickButtonPanel buttonView;

    /**
     * Receives row actions from the adapter, which is given this handler. Codes: 2 follow, 4
     * praise, 5 share, 6 comment, 7 detail, 8 picture, 9 user space, 10 reward page, 11 one-cent
     * reward, 12 gallery.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A user index of 0 is treated as not signed in; follow, praise, comment and reward
            // then open the login page instead of acting.
            int self = app.getUserIndex();
            Intent i;
            switch (msg.what) {
                case 2:
                    int userId = msg.arg1;
                    if (self == 0) {
                        i = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, i);
                    } else {
                        followUser(userId);
                    }
                    break;
                case 4:
                    int praiseId = msg.arg1;
                    if (self == 0) {
                        i = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, i);
                    } else {
                        praiseTask(praiseId);
                    }
                    break;
                case 5:
                    int shareTaskId = msg.arg1;
                    int shareUserId = msg.arg2;
                    shareTask(shareTaskId, shareUserId);
                    break;
                case 6:
                    int commentId = msg.arg1;
                    itemIndex = msg.arg2;
                    if (self == 0) {
                        i = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, i);
                    } else {
                        openCommentEditor(commentId);
                    }
                    break;
                case 7:
                    int detailid = msg.arg1;
                    itemIndex = msg.arg2;
                    openTaskDetail(detailid);
                    break;
                case 8:
                    int itemId = msg.arg1;
                    int pictureId = msg.arg2;
                    openPicture(pictureId);
                    break;
                case 9:
                    int uid = msg.arg1;
                    View root = (View) msg.obj;
                    // Opens the user's space through a deep link; it is started only if the link
                    // resolved to a screen.
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + uid);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 10:
                    int id = msg.arg1;
                    itemIndex = msg.arg2;
                    openRewardPage(id);
                    break;
                case 11:
                    final int rewardTaskId = msg.arg1;
                    itemIndex = msg.arg2;
                    if (self == 0) {
                        i = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, i);
                    } else {

                        // Asks for confirmation first; only the dialog's finish callback sends the
                        // fixed 0.01 reward, and its share callback does nothing.
                        DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                                awardMoney(rewardTaskId, "0.01");
                            }

                            @Override
                            public void share() {

                            }
                        });

                    }
                    break;
                case 12:
                    openGallery(msg.arg2);
                    break;
            }

            return false;
        }
    });

    /**
     * Gets the outcome of a share: 0 success, 1 failure, 2 cancelled. Each outcome shows a toast,
     * and the popup is dismissed in every case.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    // The server is told about a share only after it succeeds, using the ids
                    // shareTask saved.
                    reportShare();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }
            if (sharePage != null) {
                sharePage.dismiss();
            }
            return false;
        }
    });
    /**
     * Gets choices from the reward popup manager built in onCreate: 1 sends the fixed 0.01 amount,
     * 2 sends the amount carried in obj as a String.
     */
    private Handler awardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int tid = msg.arg1;
                    awardMoney(tid, "0.01");
                    break;
                case 2:
                    int taskId = msg.arg1;
                    String money = (String) msg.obj;
                    awardMoney(taskId, money);
                    break;
            }
            if (popup != null) {
                popup.dismiss();
            }
            return false;
        }
    });
    /**
     * Runs setCurrentItem on the thread that owns this handler, because BannerAutoScroll posts
     * from a scheduler thread and must not touch the pager itself.
     */
    private Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bannerView.viewPager.setCurrentItem(msg.arg1);
                    break;
            }
            return false;
        }
    });

    /**
     * Builds the stores, share popup, reward popup and adapter before any view exists; the adapter
     * is bound to taskStore's list and the current user index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();

        mContext = getActivity();
        // Without arguments, category stays null and fragmentPosition stays 0.
        if (getArguments() != null) {
            category = getArguments().getString("para");
            extraParam2 = getArguments().getString("param2");
            fragmentPosition = getArguments().getInt("position");
        }
        taskStore = new MomentPage();
        sellTypeStore = new TopicList();
        sharePage = new SharePopup(mContext);
        sharePage.setSiteUrl("http://www.bounty-web.example/qzxsweb/pmintask.php?tid=");
        awardPopup = new TaskPopupManager(mContext, app, awardHandler);
        taskAdapter =
                new MomentsAdapter3(mContext, taskStore.getList(),
                        mainHandler, app.getUserIndex(), 1);
    }

    /**
     * Requests the home data for this category. On success the task list is replaced and the raw
     * response is saved to a file; on failure the spinner stops and the error view shows only if
     * nothing was loaded before.
     */
    private void loadData() {
        // Hides the error view and updates the adapter's user index first, because the user may
        // have signed in or out since the last load.
        errorView.setVisibility(View.GONE);
        taskAdapter.setSelfUid(app.getUserIndex());
        swipeRefresh.setRefreshing(true);
        String dataurl = "https://www.bounty-app.example/qz/xuanshang.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("PARA", category);
        // The page is read and then advanced, so the first call sends 0 and a pull-to-refresh
        // after it sends 1.
        dataurl = dataurl.replace("NUM_O", (pageNo++) + "");
        String signedUrl = app.buildSignedUrl(dataurl);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(signedUrl, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                if (taskStore.getList().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                // The old entries are cleared before parsing. If the response has no usable task
                // list, the list stays empty.
                taskStore.clear();
                // Sell types are cached before parseHomeData, because updateHeaders gives them to
                // the button panel.
                cacheSellTypes((String) t);
                parseHomeData((String) t);
                // Saves the raw response under a name keyed by category, for example "homepage" +
                // "3" + ".json" when category is "3".
                FileUtils.saveFile(mContext, (String) t, "homepage" + category + ".json");
            }
        });

    }

    private void cacheSellTypes(final String json) {
        sellTypeStore.clear();
        sellTypeStore.readList(json, "selltypelist");
    }

    /**
     * Does nothing for an empty string. A numeric reply skips parsing but still redraws headers
     * and list with the banners and buttons from before.
     */
    private void parseHomeData(final String json) {
        if (!StringUtils.isEmpty(json)) {
            if (!StringUtils.isNumeric(json)) {
                // Banners, buttons and recommendations are cleared only when a JSON body is about
                // to be parsed.
                banners.clear();
                buttons.clear();
                recommends.clear();
                try {
                    JSONTokener nTokener = new JSONTokener(json);
                    JSONObject nNode = (JSONObject) nTokener.nextValue();
                    if (nNode.has("bannerwidth")) {
                        bannerWidth = nNode.getInt("bannerwidth");
                    }
                    if (nNode.has("bannerheight")) {
                        bannerHeight = nNode.getInt("bannerheight");
                    }
                    if (nNode.has("bannercount")) {
                        bannerCount = nNode.getInt("bannercount");
                    }
                    if (nNode.has("buttoncount")) {
                        buttonCount = nNode.getInt("buttoncount");
                    }
                    if (nNode.has("recommendcount")) {
                        recommendCount = nNode.getInt("recommendcount");
                    }
                    // bannerlist and buttonlist are required; if either is missing, the
                    // JSONException ends parsing, the task list is not read, and the headers are
                    // still redrawn with what was parsed so far.
                    JSONArray banneracay = nNode.getJSONArray("bannerlist");//图片列表
                    for (int j = 0; j < banneracay.length(); j++) {
                        JSONObject pNode = (JSONObject) banneracay.get(j);
                        parseBanner(pNode);
                    }
                    JSONArray buttonArray = nNode.getJSONArray("buttonlist");
                    for (int j = 0; j < buttonArray.length(); j++) {
                        JSONObject pNode = (JSONObject) buttonArray.get(j);
                        parseButton(pNode);
                    }
                    // Task entries are read from the whole response under the key as spelled here.
                    taskStore.readList(json, "recommendlsit");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after a parse error too, so the headers always reflect the current lists.
            updateHeaders();
            refreshAdapter();
        }
    }

    /**
     * Gives the adapter the current list and shows the footer, which stays hidden until the first
     * result arrives.
     */
    private void refreshAdapter() {
        taskAdapter.setList(taskStore.getList());
        taskAdapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Only keys that are present are copied; missing ones keep the HomeBanner defaults. Every
     * element adds one banner.
     */
    private void parseBanner(JSONObject pNode) throws JSONException {
        HomeBanner banner = new HomeBanner();
        if (pNode.has("title")) {
            banner.setTitle(pNode.getString("title"));
        }
        if (pNode.has("uri")) {
            banner.setUri(pNode.getString("uri"));
        }
        if (pNode.has("banner")) {
            banner.setBanner(pNode.getString("banner"));
        }
        banners.add(banner);
    }

    /**
     * Only keys that are present are copied onto the HomeButton, and every element adds one button
     * to the list in response order.
     */
    private void parseButton(JSONObject pNode) throws JSONException {
        HomeButton button = new HomeButton();
        if (pNode.has("order")) {
            button.setOrder(pNode.getInt("order"));
        }
        if (pNode.has("imageindex")) {
            button.setImageindex(pNode.getInt("imageindex"));
        }
        if (pNode.has("text")) {
            button.setText(pNode.getString("text"));
        }
        if (pNode.has("imageurl")) {
            button.setImageurl(pNode.getString("imageurl"));
        }
        if (pNode.has("uri")) {
            button.setUri(pNode.getString("uri"));
        }
        buttons.add(button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_xs,
                container, false);
        // The footer is inflated with no parent because addFooterView in initViews attaches it.
        footerView = inflater.inflate(R.layout.view_footer_qs, null, false);
        initViews(view, inflater);
        return view;

    }

    /**
     * Wires up refresh, scrolling and headers, then sets viewCreated so lazyLoad may run. There
     * are three header views, in order placeholder, banner, buttons, and refreshItem's position
     * math counts on that.
     */
    private void initViews(View view, LayoutInflater inflater) {
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swip);

        // Sets where the refresh spinner starts and stops, given in dp and converted to pixels.
        swipeRefresh.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView = (LoadMoreListView) view.findViewById(R.id.list);
        listView.setLoadMoreListen(this);
        // Image loading is paused during flings but not during normal scrolling. The inner
        // listener gets every scroll event.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Passed on to the list's own handler, because the listener set here replaces the
                // one the list would otherwise get.
                listView.onScrollStateChanged(absListView, i);
                // The first visible position and its top offset are saved
                // once scrolling stops.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollFirstPosition = absListView.getFirstVisiblePosition();
                    View firstView = absListView.getChildAt(0);
                    scrollTop = firstView != null ? firstView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Also passes scroll position to the tab holder when one is attached, tagged with
                // this tab's position.
                listView.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
                if (scrollTabHolder != null) {
                    scrollTabHolder.onHeaderScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, fragmentPosition);
                }
            }
        }));
        // First header; taskAdapter positions begin after this and the two header views below it.
        View placeHolder = inflater.inflate(R.layout.home_view_header_placeholder, null);
        listView.addHeaderView(placeHolder);
        bannerView = new HomeBannerHolder(mContext, app);
        buttonView = new QuickButtonPanel(mContext, app);
        listView.addHeaderView(bannerView.getRootView());
        listView.addHeaderView(buttonView.getView());
        listView.addFooterView(footerView);
        listView.setAdapter(taskAdapter);
        // The footer starts hidden and is shown by refreshAdapter once data has loaded.
        listView.hideFooter();
        footerView.setVisibility(View.GONE);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSellHall();
            }
        });
        viewCreated = true;

    }

    /**
     * Opens the sell hall through a deep link, passing the cached sell types. The slide-in
     * transition needs mContext to be an Activity.
     */
    private void openSellHall() {
        DeepLinkIntent i = new DeepLinkIntent(mContext, "qiushangroom://0");
        i.putExtra("title", "求赏大厅");

        i.putParcelableArrayListExtra("qstype", (ArrayList) sellTypeStore.getTopics());

        if (i.handled) {
            mContext.startActivity(i);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
        }
    }

    /**
     * With no banners, the banner view is resized to height 0, which hides it while keeping the
     * width.
     */
    private void updateHeaders() {
        if (banners.size() > 0) {
            bannerView.resizeBanner(bannerWidth, bannerHeight);
            bannerView.setBanners(banners);
        } else {
            bannerView.resizeBanner(bannerWidth, 0);
        }
        // While a finger moves on the banner pager, pull-to-refresh is turned off, so a sideways
        // swipe is not taken as a refresh. It is turned on again on UP or CANCEL. Returning false
        // lets the pager still handle the event.
        bannerView.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);//禁止刷新
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        buttonView.setMoments(sellTypeStore.getTopics());
        buttonView.setButtons(buttons);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new scheduler is made on every start, because onStop shuts down the previous one and a
        // shut-down executor cannot take new tasks.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 4秒后开始，每隔3秒钟切换一张图片
        scheduler.scheduleAtFixedRate(new BannerAutoScroll(), 4, 3, TimeUnit.SECONDS);
    }

    /**
     * Sends a follow request. On "ok", every loaded entry by that user is marked followed and the
     * list is redrawn. The server's message is shown as long as the reply is not numeric.
     */
    private void followUser(final int userId) {
        String followUrl = app.buildSignedUrl("https://www.bounty-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        followUrl = followUrl.replace("USER_ID", userId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(followUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean isNubmer = StringUtils.isNumeric((String) t);
                try {
                    if (!isNubmer) {
                        String result = "", info = "";
                        JSONTokener nTokener = new JSONTokener((String) t);
                        JSONObject nNode = (JSONObject) nTokener.nextValue();
                        if (nNode.has("stat")) {
                            result = nNode.getString("stat");
                        }
                        if (nNode.has("msg")) {
                            info = nNode.getString("msg");
                        }
                        // Entries are matched by owner uid, not task id, so all of the user's
                        // tasks on screen change together.
                        if (result.equals("ok")) {
                            for (Moment2 moment : taskStore.getList()) {
                                if (moment.getUid() == userId) {
                                    moment.setFollow("yes");
                                }
                            }
                            refreshList();
                        }
                        // Shown whatever the stat value; a missing msg gives an empty dialog text.
                        DialogUtils.showMessageDialog(mContext, info);
                    }
                } catch (JSONException | ClassCastException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Comment, detail and reward screens share one deep link; only the "comment" extra differs: 1,
     * 0 or 2. Results go to the topmost fragment with request code 9.
     */
    private void openCommentEditor(int itemPosition) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + itemPosition);
        if (intent.handled) {
            intent.putExtra("comment", 1);
            getTopFragment().startActivityForResult(intent, 9);
        }
    }

    private void openTaskDetail(int id) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + id);
        if (intent.handled) {
            intent.putExtra("comment", 0);
            getTopFragment().startActivityForResult(intent, 9);
        }
    }

    private void openRewardPage(int id) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + id);
        if (intent.handled) {
            intent.putExtra("comment", 2);
            getTopFragment().startActivityForResult(intent, 9);
        }
    }

    /**
     * Although named category and moment, the parameters are the task id and the owner's user id.
     * Both are saved for reportShare before the share starts.
     */
    private void shareTask(int category, int moment) {
        this.taskId = category;
        this.targetUserId = moment;
        for (Moment2 moment1 : taskStore.getList()) {
            if (moment1.getId() == category) {
                String image = moment1.getThumb(), title = moment1.getTitle(), text = moment1.getDes();
                // GIF thumbnails are replaced by the entry's face image for the share preview.
                image = image.endsWith(".gif") ? moment1.getFace() : image;
                // Fallbacks: if both are empty, fixed texts are used; if one is empty, the other
                // fills it.
                if (StringUtils.isEmpty(title) && StringUtils.isEmpty(text)) {
                    text = "快拍任务";
                    title = "我在快拍任务上传了一张照片。";
                } else if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(text)) {
                    text = title;
                } else if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(text)) {
                    title = text;
                } else {
                    // When both are present, title and description are exchanged before the share.
                    String swap = text;
                    text = title;
                    title = swap;
                }
                ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(shareHandler), new String[]{text, title, image.contains("http://") ? image.replace("http://", "") : OssConfig.ossBucketHost + "/" + image, moment1.getId() + ""});
                break;
            }
        }
    }

    /**
     * 打赏金额
     */
    private void awardMoney(final int taskId, String money) {
        // Empty input gives a prompt. Below 0.01 the request is refused. Otherwise the amount is
        // rounded down to two decimals and sent, and on "ok" the task is fetched again so its
        // counts update.
        if (StringUtils.isEmpty(money)) {
            DialogUtils.showMessageDialog(mContext, "请输入赏金");
        } else {
            float award = Float.parseFloat(money);
            Log.v("awardMoney", award + "");
            // The float check uses the unrounded value, so "0.019" passes and is then sent as
            // "0.01".
            if (award < 0.01f) {
                DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
            } else {
                // ROUND_FLOOR drops extra digits, for example "1.239" becomes "1.23" and "2"
                // becomes "2.00".
                String value = new BigDecimal(money).setScale(2, BigDecimal.ROUND_FLOOR).toString();
                String dataUrl = app.buildSignedUrl("https://www.bounty-app.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
                dataUrl = dataUrl.replace("TASK_ID", taskId + "");
                dataUrl = dataUrl.replace("AWARD", value);
                Log.v("awardMoney", dataUrl);
                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(dataUrl, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        boolean isNubmer = StringUtils.isNumeric((String) t);
                        try {
                            if (!isNubmer) {
                                JSONTokener nTokener = new JSONTokener((String) t);
                                JSONObject nNode = (JSONObject) nTokener.nextValue();
                                String result = "", info = "";
                                if (nNode.has("stat")) {
                                    result = nNode.getString("stat");
                                }
                                if (nNode.has("msg")) {
                                    info = nNode.getString("msg");
                                }
                                // Only "ok" triggers the refresh; the server's message is shown in
                                // a toast either way.
                                if (result.equals("ok")) {
                                    refreshTask(taskId);
                                }
                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException | ClassCastException e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Reports a finished share with the ids saved by shareTask; the reply and any failure are
     * ignored.
     */
    private void reportShare() {
        String dataurl = app.buildSignedUrl("https://www.bounty-app.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        dataurl = dataurl.replace("TASK_ID", taskId + "");
        dataurl = dataurl.replace("TUSER_ID", targetUserId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(dataurl, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }

            @Override
            public void onSuccess(Object t) {
            }
        });
    }

    /**
     * Sends a praise for the task. A successful reply is not read and nothing on screen changes;
     * only failure shows a toast.
     */
    private void praiseTask(int id) {
        String dataUrl = app.buildSignedUrl("https://www.bounty-app.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        dataUrl = dataUrl.replace("TASK_ID", id + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(dataUrl, new AjaxCallBack<Object>() {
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
     * Opens the full picture of the task whose id matches. GIF files open in the GIF viewer and
     * all others open in the still viewer.
     */
    private void openPicture(int taskId) {
        String pic = "";
        String objectid = "";
        // There is no break, so if ids repeat, the last match wins. With no match, pic stays empty
        // and the still viewer gets only the host and "/".
        for (Moment2 moment : taskStore.getList()) {
            if (moment.getId() == taskId) {
                pic = moment.getPic();
                objectid = moment.getId() + "";
            }
        }
        if (pic.endsWith(".gif")) {
            Intent i = new Intent(mContext, GifShowActivity.class);
            i.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + pic);
            i.putExtra("pid", objectid);
            startActivity(i);
        } else {
            Intent i = new Intent(mContext, QsShowActivity.class);
            i.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + pic);
            i.putExtra("pid", objectid);
            startActivity(i);
        }
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);

    }

    /**
     * Opens the gallery for a task with its album, description and title. If no entry matches, the
     * defaults and an empty album are sent.
     */
    private void openGallery(int taskId) {
        List<Photo> albumlist = new ArrayList<>();

        Intent jumpIntent = new Intent(mContext, QsGrallaryShowActivity.class);
        jumpIntent.putExtra("position", position);//图片序号
        String des = "快拍任务", title = "快拍任务";
        for (Moment2 moment : taskStore.getList()) {
            if (moment.getId() == taskId) {
                des = moment.getDes();
                title = moment.getTitle();
                albumlist = moment.getAlbumList();
            }
        }
        jumpIntent.putExtra("des", des);
        jumpIntent.putExtra("title", title);
        jumpIntent.putExtra("taskid", taskId);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("mlist", (ArrayList<Photo>) albumlist);
        jumpIntent.putExtras(bundle);
        startActivity(jumpIntent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Fetches one task again and copies its award, share, discuss, praise and follow values onto
     * the loaded entry. Then only that row is redrawn, not the whole list. An id of 0 is skipped.
     */
    public void refreshTask(final int id) {
        if (id != 0) {
            String dataUrl = "https://www.bounty-app.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", id + "");
            String result = app.buildSignedUrl(dataUrl);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(result, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    boolean isNubmer = StringUtils.isNumeric((String) t);
                    try {
                        if (!isNubmer) {
                            JSONTokener nTokener = new JSONTokener((String) t);
                            JSONObject nNode = (JSONObject) nTokener.nextValue();
                            // The reply is parsed into a new Moment2, so fields other than the
                            // five copied keep their old values in the stored entry.
                            Moment2 localTask = new Moment2();
                            localTask.data(nNode);
                            for (Moment2 moment : taskStore.getList()) {
                                if (id == moment.getId()) {
                                    moment.setAwardCount(localTask.getAwardCount());
                                    moment.setShare(localTask.getShare());
                                    moment.setDiscussCount(localTask.getDiscussCount());
                                    moment.setPraise(localTask.getPraise());
                                    moment.setFollow(localTask.getFollow());
                                    break;
                                }
                            }
                            // The fresh object is passed to the row redraw whether or not a stored
                            // entry matched.
                            refreshItem(localTask);
                        }
                    } catch (JSONException | ClassCastException e) {

                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
        }
    }

    /**
     * Turns the adapter position in itemIndex into a child index of the visible list: child =
     * itemIndex - (firstVisible - headerCount). With 3 headers, firstVisible 5 and itemIndex 4,
     * that gives 4 - 2 = 2, the third child.
     */
    private void refreshItem(Moment2 moment) {
        int visiblePosition = listView.getFirstVisiblePosition();
        Log.v("refreshItem", "itemIndex:" + itemIndex + "---visiblePosition:" + visiblePosition);
        // A negative index means the row has scrolled above the screen, so nothing is redrawn.
        // Rows below the screen give a null child and are skipped too.
        if ((itemIndex - (visiblePosition - listView.getHeaderViewsCount())) >= 0) {
            View item = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
            if (item != null) {
                MomentsAdapter3.ViewHolder holder = (MomentsAdapter3.ViewHolder) item.getTag();
                taskAdapter.refreshItem(holder, moment, itemIndex);
            }
        }

    }

    /**
     * Gives the adapter the current list and redraws every row; used after a follow changes
     * several entries.
     */
    private void refreshList() {
        if (taskAdapter != null) {
            taskAdapter.setList(taskStore.getList());
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records no touch state and returns false, so the touch goes on to the view's normal
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return false;
    }

    /**
     * Stops the banner timer that onStart started; onStart makes a new one next time.
     */
    @Override
    public void onStop() {
        super.onStop();
        scheduler.shutdown();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Runs on the scheduler thread. It posts the banner's current position to bannerHandler and
     * then advances the position, so the pager moves one step every 3 seconds.
     */
    private class BannerAutoScroll implements Runnable {

        @Override
        public void run() {
            // Locks on the pager object while reading and incrementing currentPosition.
            synchronized (bannerView.viewPager) {
                Message msg = bannerHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = bannerView.currentPosition;
                bannerView.currentPosition++;
                bannerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Pull-to-refresh reloads through the same path as the first load.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Climbs the parent chain to the outermost fragment, so its onActivityResult gets request code
     * 9. The climb starts at the direct parent, so this fragment must sit inside another fragment.
     */
    private Fragment getTopFragment() {

        Fragment fragment = getParentFragment();
        Fragment topfragment = fragment;
        while (topfragment.getParentFragment() != null) {
            topfragment = topfragment.getParentFragment();
        }
        return topfragment;
    }

    /**
     * Visibility changes drive lazy loading; becoming visible may start the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * All three conditions must hold. It is called both from visibility changes and from
     * onActivityCreated, because either may come first; dataLoaded is set before the request so
     * the second call does not load again.
     */
    private void lazyLoad() {
        if (viewCreated && userVisible && !dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * Covers the case where the tab was already visible before its view was created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * Clearing dataLoaded makes a recreated view fetch again once it is visible.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    /**
     * Closes a share popup still open on return, for example after going to an external share
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (sharePage != null) {
            sharePage.dismiss();
        }
    }

    /**
     * Page selection and header scroll reports sent to this fragment are ignored; the fragment
     * only reports its own scrolling outward.
     */
    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onHeaderScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {

    }

}
