/*
 * Runs one tab of a scrolling home feed: it pulls a JSON page of banners, a tip message, an
 * optional popup and mixed feed items, shows them under two list headers, and pages further with a
 * growing offset and the last date the server returned. All loaded items live in feedData, which
 * the list adapter, the follow, share and refresh methods read and change in place. User actions
 * come back from the adapter and popups as Handler messages whose what code picks the action.
 * Screens opened for a result report back through onActivityResult, which patches single items by
 * task id. A scheduled single-thread executor advances the banner pager through a UI-thread
 * Handler between onStart and onStop.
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

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfo;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPhoto;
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
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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
 * Acts as its own pull-to-refresh listener and its own load-more listener for the list. Most
 * actions need a user index other than 0, and with 0 they open the login page and stop there.
 */
public class HotFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2{
    /**
     * Read from the "hottype" argument and put into every page request as HOT_TYPE, so each tab
     * instance asks for its own feed.
     */
    private int hotType;
    /**
     * bannerWidth and bannerHeight keep their last values when a later response leaves out
     * "bannerwidth" or "bannerheight", and bindBanner sizes the header from them.
     */
    private int bannerWidth;
    private int bannerHeight;
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;
    /**
     * Taken from the "position" argument, defaulting to 0, and passed with every scroll event to
     * mScrollTabHolder so the holder knows which page scrolled.
     */
    private int fragmentPosition;
    private int position;

    private Context mContext;
    private Fragment parentFragment;
    private PhotoApplication app;
    private SharePopup shareDialog;
    private AlertDialog popupDialog;
    /**
     * Each upper-case token is a placeholder swapped by String.replace; this class fills HOT_TYPE,
     * LAST_DATE, BEGIN and STEP, and the rest are left for app.buildSignedUrl.
     */
    private String hotUrl = "https://www.bounty-photos.example/qz/hot.php?type=HOT_TYPE&date=LAST_DATE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    private List<HomeBanner> banners = new ArrayList<HomeBanner>();
    private List<HomeButton> buttons = new ArrayList<HomeButton>();
    /**
     * Starts empty, so the first load sends an empty LAST_DATE; parseLastDate overwrites it from
     * "lastdate", and onLoadMore sends the stored value with the next page request.
     */
    private String lastDate = "";

    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Kept between responses: a message object without "stat" reuses the previous value when
     * parseMessage decides whether to show the tip header.
     */
    private int messageStat;
    private RelativeLayout messageLayout;
    private CircleImageView messageFace;
    private TextView messageText;
    private View messageClickArea;

    /**
     * The one store of loaded feed items; the adapter list, every follow update, share lookup and
     * photo merge go through feedData.getList().
     */
    private MixedListLoader feedData;
    private MomentsListAdapter feedAdapter;

    /**
     * taskId and tuserId are set by shareQsTask or shareSbTask before the share sheet opens, and
     * read later by notifyQsShared or notifySbShared once the share callback reports success.
     */
    private int taskId;
    private int tuserId;
    /**
     * Made new in each onStart and shut down in onStop, so banner ticks run only while the
     * fragment is started.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Stores both values as arguments so a fragment the system recreates gets them back in
     * onCreate.
     */
    public static HotFragment newInstance(int hotType,int position){
        HotFragment fragment = new HotFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("hottype", hotType);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.v("test", "onCreate");

        app = PhotoApplication.getInstance();
        mContext = getActivity();
        // Found once here; when it is non-null, later startActivityForResult calls go through it
        // instead of through this fragment.
        parentFragment = findParentFragment();

        if (getArguments() != null) {
            // Without arguments, hotType and fragmentPosition stay 0.
            hotType = getArguments().getInt("hottype");
            fragmentPosition = getArguments().getInt("position",0);
        }

        shareDialog = new SharePopup(mContext);
        popupFactory = new TaskPopupManager(mContext, app, publishHandler);
        userInfosDb = new UserInfosDb(mContext, app);

        feedData = new MixedListLoader();
        // The adapter starts with no list; refreshList or updateAdapter gives it feedData's list
        // after a response arrives.
        feedAdapter = new MomentsListAdapter(mContext, null, recommendHandler,feedActionHandler, uploadActionHandler, app.getUserIndex(), 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.v("test","onCreateView");
        View v = inflater.inflate(R.layout.fragment_home_xs, container, false);
        initViews(v,inflater);
        return v;
    }

    /**
     * Shown only when a request fails while feedData holds no items, and hidden again at the start
     * of every loadData.
     */
    private View errorView;
    /**
     * listView is found before any listener uses it. The headers are added before setAdapter, and
     * viewCreated is set before loadData so loadIfReady sees the view as ready.
     */
    private void initViews(View v, LayoutInflater inflater){
        errorView = v.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        returnTopButton = (ImageView)v.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the banner header, so this scrolls above the feed to the very top.
                listView.setSelection(0);
            }
        });

        swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.swip);
        // The spinner's start and end offsets, 81dp and 140dp, are converted to pixels for the
        // current screen density.
        swipeRefresh.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81),DisplayUtil.dip2px(mContext, 140));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        listView = (LoadMoreListView)v.findViewById(R.id.list);
        listView.setLoadMoreListen(this);

        // In the PauseOnScrollListener constructor the first flag is pauseOnScroll and the second
        // pauseOnFling, so image loading pauses only during flings; the inner listener gets every
        // event after that.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The event is handed to LoadMoreListView's own onScrollStateChanged before this
                // fragment handles it.
                listView.onScrollStateChanged(view, scrollState);
                // The first visible position and its top offset are
                // recorded only once scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollFirstPosition = view.getFirstVisiblePosition();
                    View itemView = view.getChildAt(0);
                    scrollTop = itemView != null ? itemView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passed on to the list first, then to the tab holder with this page's
                // fragmentPosition.
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (mScrollTabHolder != null) {
                    mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,fragmentPosition);
                }

                // firstVisibleItem counts the banner and message headers. The button appears once
                // six list positions, the headers included, are above the top.
                if(firstVisibleItem > 5){
                    returnTopButton.setVisibility(View.VISIBLE);
                }else{
                    returnTopButton.setVisibility(View.GONE);
                }
            }
        }));

        // The banner header is added first and the message header second, so getHeaderViewsCount
        // is 2 and adapter index 0 sits at list position 2.
        bannerHeader = new HomeBannerHolder(mContext,app);
        listView.addHeaderView(bannerHeader.getRootView());

        View messageHeader = inflater.inflate(R.layout.qs_header_tips, null);
        // The tip layout starts hidden, and parseMessage shows it only when the message stat is 1.
        messageLayout = (RelativeLayout)messageHeader.findViewById(R.id.tips_layout);
        messageLayout.setVisibility(View.GONE);
        messageFace = (CircleImageView)messageHeader.findViewById(R.id.tips_header);
        messageText = (TextView)messageHeader.findViewById(R.id.tips_text);
        // The whole inflated header, not only the inner layout, receives the click listener set in
        // parseMessage.
        messageClickArea = messageHeader;
        listView.addHeaderView(messageHeader);

        // Headers must be added before this call for them to show with this adapter.
        listView.setAdapter(feedAdapter);

        viewCreated = true;
        loadData();
    }

    /**
     * Saved whenever scrolling settles: the list position of the first visible row and its pixel
     * offset from the top.
     */
    private int scrollFirstPosition;
    private int scrollTop;
    private ImageView returnTopButton;

    /**
     * Reloads page one from scratch and is used for first show, pull-to-refresh and the public
     * refreshData.
     */
    private void loadData(){
        errorView.setVisibility(View.GONE);
        // The current user index is handed to the adapter again on each reload, so a login or
        // logout since the last load is picked up.
        feedAdapter.setUserId(app.getUserIndex());

        swipeRefresh.setRefreshing(true);
        // Offline, the spinner stops and nothing else happens: no request, no toast and no error
        // view.
        if (!NetworkDetector.detect(getActivity())) {
            if (swipeRefresh.isShown()) {
                swipeRefresh.setRefreshing(false);
            }
        }else {
            // Page one asks for 10 items from offset 0 with an empty LAST_DATE, giving b=0&s=10 in
            // the query.
            String url = hotUrl.replace("BEGIN", "0").replace("STEP", "10").replace("HOT_TYPE",""+hotType).replace("LAST_DATE","");
            // Signing runs after the page placeholders are filled in.
            url = app.buildSignedUrl(url);
            FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
            // Each request gets the session cookie from the application as a Cookie header.
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(url, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {

                    if (swipeRefresh.isShown()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    Log.v("HomeGzFragment", (String) t);
                    // The feed is cleared before parsing, so a refresh replaces items instead of
                    // appending, and a response that fails to parse leaves the list empty.
                    feedData.clear();
                    parseHomeData((String) t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (swipeRefresh.isShown()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // A failed refresh keeps any rows already shown; the error view appears only
                    // when nothing is loaded.
                    if(feedData.getList().size() == 0){
                        errorView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills banners and feed from one response, then runs the popup, message and last-date parsers
     * on the same text, and finally rebinds the banner and list.
     */
    private void parseHomeData(String result) {
        // An empty body returns before bindBanner and refreshList, so the list is not rebound.
        if (StringUtils.isEmpty(result))
            return;

        // A purely numeric body is treated as a status code, not JSON: parsing is skipped but the
        // banner and list are still rebound, which after the clear in loadData shows an empty
        // feed.
        boolean isNum = StringUtils.isNumeric(result);
        if (isNum == false) {
            // banners and buttons are cleared only for a JSON-like body, so a numeric body keeps
            // the previous banners for bindBanner.
            banners.clear();
            buttons.clear();
            JSONObject object = null;
            try {
                // A body whose top value is not an object throws ClassCastException, which is
                // caught and ignored.
                object = (JSONObject) new JSONTokener(result).nextValue();
                if (object.has("bannerwidth")) {
                    bannerWidth = object.getInt("bannerwidth");
                }
                if (object.has("bannerheight")) {
                    bannerHeight = object.getInt("bannerheight");
                }
                if (object.has("bannercount")) {
                    bannerCount = object.getInt("bannercount");
                }
                if (object.has("buttoncount")) {
                    buttonCount = object.getInt("buttoncount");
                }
                if(object.has("recommendcount")){
                    recommendCount = object.getInt("recommendcount");
                }
                if (object.has("bannerlist")) {
                    JSONArray bannerArray = object.getJSONArray("bannerlist");
                    for (int i = 0; i < bannerArray.length(); i++) {
                        parseBanner((JSONObject) bannerArray.get(i));
                    }
                }

                if (object.has("buttonlist")) {
                    JSONArray buttonArray = object.getJSONArray("buttonlist");
                    for (int i = 0; i < buttonArray.length(); i++) {
                        parseButton((JSONObject) buttonArray.get(i));
                    }
                }

                // Feed items come from the "inforlist" array of the same text.
                feedData.readDataByKey(result,"inforlist");

                // Each of these three parses the raw string again rather than reusing object.
                parsePopup(result);
                parseMessage(result);
                parseLastDate(result);
            } catch (ClassCastException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bindBanner();
        refreshList();
    }

    /**
     * Updates lastDate only when the key exists, so a response without it keeps the previous date
     * for the next onLoadMore.
     */
    private void parseLastDate(String result) {
        boolean bNum = StringUtils.isNumeric(result);
        if (bNum == false) {
            try {
                JSONObject object = (JSONObject) new JSONTokener(result).nextValue();

                if (object.has("lastdate")) {
                    lastDate = object.getString("lastdate");
                }
            } catch (ClassCastException e) {
            } catch (JSONException e) {

            }
        }
    }

    private UserInfosDb userInfosDb;
    /**
     * Shows a popup dialog only when popup.stat is the string "1" and "popupinfor" exists; the
     * dialog is kept in popupDialog so popupHandler can close it.
     */
    private void parsePopup(String result){
        boolean bNum = StringUtils.isNumeric(result);
        if (bNum == false) {
            try {
                JSONObject object = (JSONObject) new JSONTokener(result).nextValue();

                if (object.has("popup")) {
                    JSONObject popupObject = object.getJSONObject("popup");
                    String popStat = "";
                    if (popupObject.has("stat")) {
                        popStat = popupObject.getString("stat");
                    }
                    Log.v("popDialog","popStat:"+popStat);
                    // popStat starts as "" so a missing stat never matches "1"; onLoadMore also
                    // calls this method, so a popup in a later page response appears as well.
                    if (popStat.equals("1")) {
                        if (popupObject.has("popupinfor")) {
                            JSONObject popupInfoObject = popupObject.getJSONObject("popupinfor");
                            PopupContent popupContent = new PopupContent();
                            popupContent.data(popupInfoObject);
                            // popupHandler receives the dialog's button messages, and a new dialog
                            // replaces the stored reference without closing an older one.
                            popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, popupHandler);
                            Log.v("popDialog","popDialog");
                        }
                    }
                }
            } catch (ClassCastException e) {
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Shows or hides the tip header from the "message" object, fills its face image and text, and
     * points its click at the message uri.
     */
    private void parseMessage(String result){
        boolean bNum = StringUtils.isNumeric(result);

        if (bNum == false) {
            try {
                JSONObject object = (JSONObject) new JSONTokener(result).nextValue();

                if (object.has("message")) {
                    JSONObject messageObject = object.getJSONObject("message");
                    String face = "";
                    String message = "";
                    String uri = "";

                    if (messageObject.has("face")) {
                        face = messageObject.getString("face");
                    }

                    if (messageObject.has("message")) {
                        message = messageObject.getString("message");
                    }

                    if (messageObject.has("uri")) {
                        uri = messageObject.getString("uri");
                    }

                    if(messageObject.has("stat")){
                        messageStat = messageObject.getInt("stat");
                    }

                    // Any stat other than 1, including a stat of 0, hides the header.
                    if(messageStat != 1){
                        messageLayout.setVisibility(View.GONE);
                    }else {
                        messageLayout.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(face, messageFace);
                        messageText.setText(message);
                        // Copied into a final local so the click listener captures this response's
                        // uri; each response with stat 1 installs a new listener.
                        final String targetUrl = uri;
                        messageClickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tip is hidden on tap before navigating, even when the link
                                // cannot be handled.
                                messageLayout.setVisibility(View.GONE);
                                DeepLinkIntent intent = new DeepLinkIntent(mContext, targetUrl);
                                // DeepLinkIntent.handled decides whether the uri maps to a screen;
                                // unhandled links are dropped without a message.
                                if (intent.handled) {
                                    startIntent(intent);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    private void startIntent(DeepLinkIntent intent){
        startActivity(intent);
    }

    /**
     * Unlike updateAdapter, this also jumps to list position 0, so it is used after a full reload
     * and not after in-place updates.
     */
    private void refreshList() {
        feedAdapter.setList(feedData.getList());
        feedAdapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * Keys missing from the banner object leave that HomeBanner field at its default; every entry
     * adds one banner, duplicates included.
     */
    private void parseBanner(JSONObject object) throws JSONException {
        HomeBanner banner = new HomeBanner();

        if (object.has("title")) {
            banner.setTitle(object.getString("title"));
        }

        if (object.has("uri")) {
            banner.setUri(object.getString("uri"));
        }

        if (object.has("banner")) {
            banner.setBanner(object.getString("banner"));
        }
        this.banners.add(banner);
    }

    /**
     * Like parseBanner, each entry adds a HomeButton and only fields with keys present are set.
     */
    private void parseButton(JSONObject object) throws JSONException {
        HomeButton button = new HomeButton();

        if (object.has("order")) {
            button.setOrder(object.getInt("order"));
        }

        if (object.has("imageindex")) {
            button.setImageindex(object.getInt("imageindex"));
        }

        if (object.has("text")) {
            button.setText(object.getString("text"));
        }

        if (object.has("imageurl")) {
            button.setImageurl(object.getString("imageurl"));
        }

        if (object.has("uri")) {
            button.setUri(object.getString("uri"));
        }

        this.buttons.add(button);
    }

    private HomeBannerHolder bannerHeader = null;
    private HomeButtonPager secondaryHeader = null;
    /**
     * The Handler is built with no Looper argument, so it uses the thread that creates the
     * fragment; code 1 moves the banner pager to the page in arg1, and returning false lets the
     * Handler's own handleMessage run too.
     */
    private Handler bannerSwitchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bannerHeader.viewPager.setCurrentItem(msg.arg1);
                    break;
                default:
                    break;
            }
            return false;
        }

    });

    /**
     * Called after every page-one parse, so the header size follows the latest response.
     */
    private void bindBanner() {
        if (banners.size() > 0) {
            // Both sizes come from the response; with none sent they stay at their previous
            // values, which start at 0.
            bannerHeader.resizeBanner(bannerWidth, bannerHeight);
            bannerHeader.setBanners(banners);
        } else {
            // With no banners the header is resized to height 0, so it takes no space above the
            // feed.
            bannerHeader.resizeBanner(bannerWidth, 0);
        }

        // Keep the pull-to-refresh from stealing horizontal banner drags.
        bannerHeader.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // While a finger drags the pager, pull-to-refresh is disabled; lifting or
                        // cancelling the touch enables it again.
                        swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                }

                // Returning false leaves the touch unconsumed, so the pager still gets it and
                // swipes normally.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        // The first banner tick comes 4 seconds after start and then every 3 seconds, at 4, 7, 10
        // seconds and so on.
        super.onStart();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new BannerAutoScroller(), 4, 3, TimeUnit.SECONDS);
    }

    // Posts the next banner page index to the UI thread.
    private class BannerAutoScroller implements Runnable{
        @Override
        public void run() {
            // The read and increment of currentPosition happen under the lock of the viewPager
            // object; within this class only this runnable takes that lock.
            synchronized (bannerHeader.viewPager) {
                Message msg = bannerSwitchHandler.obtainMessage();
                msg.what = 1;
                // The current index is sent and then raised: with currentPosition 3 the message
                // carries 3, the field becomes 4, and the next tick sends 4.
                msg.arg1 = bannerHeader.currentPosition;
                bannerHeader.currentPosition++;
                bannerSwitchHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles recommend, ad and recommended-user taps from the adapter: 1 opens a recommend uri, 2
     * follows the "xs" publisher, 3 opens a user space, 4 opens an ad uri, 5 follows a user in a
     * "tj" block.
     */
    private Handler recommendHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Read on every message, so a login since the list was built is honoured without a
            // reload.
            int userid = app.getUserIndex();
            switch (message.what) {
                case 1:
                    HomeRecommend recommend = (HomeRecommend) message.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, recommend.getUri());
                    if (intent.handled) {
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                case 2:
                    int pubUsId = message.arg1;
                    // Following needs a logged-in user; with index 0 the login page opens and the
                    // follow is not sent.
                    if (userid == 0) {
                        Intent intent1 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent1);
                        return false;
                    }

                    followXsUser(pubUsId);
                    break;
                case 3:
                    int uid = message.arg1;
                    View v = (View) message.obj;
                    DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qzspace://" + uid);
                    if (intent1.handled) {
                        intent1.putExtra("flag", 0);
                        startActivity(intent1);
                    }
                    break;
                case 4:
                    AdInfo ad = (AdInfo) message.obj;
                    // Same navigation as case 1 but the uri comes from an AdInfo in message.obj.
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, ad.getUri());
                    if (deepLinkIntent.handled) {
                        startActivity(deepLinkIntent);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                case 5:
                    int ids = message.arg1;
                    Log.v("asdadad",""+ids);
                    if (userid == 0) {
                        Intent intent2 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent2);
                        return false;
                    }

                    // Follow for a user inside a "tj" recommendation block; arg1 holds that user's
                    // id.
                    followTjUser(ids);
                    break;
            }
            return false;
        }
    });

    /**
     * Handles actions on "qs" feed cards; arg1 carries a task or user id, arg2 often the item's
     * adapter index, and cases that take arg2 as itemIndex let a later refreshData redraw that
     * row.
     */
    private Handler feedActionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int userid = app.getUserIndex();
            switch (message.what) {
                case 2:
                    int userId = message.arg1;
                    if (userid == 0) {
                        Intent intent1 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent1);
                        return false;
                    }

                    // arg1 is the user to follow; matching "qs" cards get follow set to "yes" on
                    // success.
                    followQsUser(userId);
                    break;
                case 4:
                    int taskId = message.arg1;
                    if (userid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    // Sends a praise request for the task in arg1 after the login check.
                    praiseShow(taskId);
                    break;
                case 5:
                    int taskid = message.arg1;
                    int uid = message.arg2;
                    // arg1 is the task and arg2 its owner; both are stored for the share-success
                    // report.
                    shareQsTask(taskid, uid);
                    break;
                case 6:
                    int tid = message.arg1;
                    // itemIndex is stored before the login check, so it is set even when the login
                    // page opens instead.
                    itemIndex = message.arg2;
                    if (userid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    openQiushangComments(tid);
                    break;
                case 7:
                    int Awardid = message.arg1;
                    itemIndex = message.arg2;
                    // Opens the detail view for the task in arg1 without needing a login.
                    openQiushangDetail(Awardid);
                    break;
                case 8:
                    int taskid1 = message.arg1;
                    int position = message.arg2;
                    // Only arg2 is passed on; openPhotoShow compares it with item ids.
                    openPhotoShow(position);
                    break;
                case 9:
                    int Userid = message.arg1;
                    View view = (View) message.obj;
                    // Same user-space link as recommend case 3, using arg1 as the user id.
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + Userid);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 10:
                    int Uid = message.arg1;
                    itemIndex = message.arg2;
                    openQiushangShare(Uid);
                    break;
                case 11:
                    int taskID = message.arg1;
                    itemIndex = message.arg2;
                    if (userid == 0) {
                        Intent intent1 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent1);
                        return false;
                    }

                    // After confirmation the fixed amount "0.01" is sent through awardMoney for
                    // the task in arg1; the share action of the dialog does nothing here.
                    DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {
                            awardMoney(taskID, "0.01");
                        }

                        @Override
                        public void share() {

                        }
                    });
                    break;
                case 12:
                    int taskid2 = message.arg2;
                    // Here the task id is read from arg2, not arg1.
                    openGallery(taskid2);
                    break;
                case 14:
                    Topic type = (Topic) message.obj;
                    // Topic arrives as message.obj and is put into the LabelActivity intent as an
                    // extra.
                    openLabel(type);
                    break;
                case 15:
                    String url1 = (String) message.obj;
                    openUri(url1);
                    break;
            }
            return false;
        }
    });

    /**
     * Follows a user and, when the server answers stat "ok", marks every "qs" card by that user as
     * followed so repeated cards all update; the server's msg is shown whether or not the follow
     * succeeded.
     */
    private void followQsUser(int pubUsId){
        String url = "https://www.bounty-photos.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The URL is signed first and USER_ID is replaced afterwards.
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", ""+pubUsId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // A numeric body is ignored here, with no dialog and no list change.
                boolean bNum = StringUtils.isNumeric((String)t);
                if (bNum == false) {
                    String state = "";
                    String msg = "";
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                        if (object.has("stat")) {
                            state = object.getString("stat");
                        }
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }

                        if(state.equals("ok")){
                            // All matching cards are updated, not only the first, and the adapter
                            // is refreshed once after the loop.
                            for(HomeFeedItem item:feedData.getList()){
                                if(item.getType().equals("qs")){
                                    Moment2 taskItem = item.getMomentsItem();
                                    if(taskItem.getUid() == pubUsId){
                                        taskItem.setFollow("yes");
                                    }
                                }
                            }
                            updateAdapter();
                        }

                        // msg stays "" when the response has none, so an empty dialog can be
                        // shown.
                        DialogUtils.showMessageDialog(mContext,msg);
                    } catch (JSONException e) {

                    }catch (ClassCastException e){

                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext,"网络不给力！",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as followQsUser, but for "sb" items, matching the item's Moment user id.
     */
    private void followSbUser(int userId){
        String url = "https://www.bounty-photos.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", "" + userId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean bNum = StringUtils.isNumeric((String) t);
                if (bNum == false) {
                    String state = "";
                    String msg = "";
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                        if (object.has("stat")) {
                            state = object.getString("stat");
                        }
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }

                        if(state.equals("ok")){
                            for(HomeFeedItem item:feedData.getList()){
                                if(item.getType().equals("sb")){
                                    Moment taskItem = item.getTaskItem();
                                    if(taskItem.getUserId() == userId){
                                        taskItem.setFollow("yes");
                                    }
                                }
                            }
                            updateAdapter();
                        }
                        DialogUtils.showMessageDialog(mContext,msg);
                    } catch (JSONException e) {

                    }catch (ClassCastException e){

                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext,"网络不给力！",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow for "xs" recommend items, whose publisher id is held as a string.
     */
    private void followXsUser(int pubUsId){
        String url = "https://www.bounty-photos.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", ""+pubUsId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean bNum = StringUtils.isNumeric((String)t);
                if (bNum == false) {
                    String state = "";
                    String msg = "";
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                        if (object.has("stat")) {
                            state = object.getString("stat");
                        }
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }

                        if(state.equals("ok")){
                            for(HomeFeedItem item:feedData.getList()){
                                if(item.getType().equals("xs")){
                                    HomeRecommend recomItem = item.getHomeRecommend();
                                    // An empty publisher id counts as 0, so it matches only when
                                    // the requested id is also 0; "57" parses to 57 and is
                                    // compared with pubUsId.
                                    int uid = StringUtils.isEmpty(recomItem.getPubUid()) ? 0:Integer.parseInt(recomItem.getPubUid());
                                    if(uid == pubUsId){
                                        recomItem.setFocus("yes");
                                    }
                                }
                            }
                            updateAdapter();
                        }

                        DialogUtils.showMessageDialog(mContext,msg);
                    } catch (JSONException e) {

                    }catch (ClassCastException e){

                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext,"网络不给力！",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the "qiushangshow" screen with comment 1; the detail and share variants differ only in
     * that extra, 0 and 2, and all use request code 4, which makes onActivityResult call
     * refreshData for the returned task id.
     */
    private void openQiushangComments(int taskid){
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 1);
            // Without a parent fragment the request starts here; otherwise it goes through the
            // outermost parent, and by the support library's rules the result is delivered to that
            // fragment's onActivityResult.
            if (parentFragment == null) {
                startActivityForResult(intent, 4);
            } else {
                parentFragment.startActivityForResult(intent, 4);
            }
        }
    }

    private void openQiushangDetail(int taskid){
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 0);
            if(parentFragment == null){
                startActivityForResult(intent, 4);
            }else {
                parentFragment.startActivityForResult(intent, 4);
            }
        }
    }

    private void openQiushangShare(int taskId){
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskId);
        if (intent.handled) {
            intent.putExtra("comment", 2);

            if(parentFragment == null){
                startActivityForResult(intent,4);
            }else {
                parentFragment.startActivityForResult(intent,4);
            }
        }
    }

    /**
     * Follows a user listed inside "tj" blocks; on stat "ok" every matching UserInfo in every such
     * block gets focus "yes".
     */
    private void followTjUser(int pubUsId){
        String url = "https://www.bounty-photos.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID",""+pubUsId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie",app.getCookieJson());
        finalHttp.get(url,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean bNum = StringUtils.isNumeric((String)t);
                if (bNum == false) {
                    String state = "";
                    String msg = "";
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                        if (object.has("stat")) {
                            state = object.getString("stat");
                        }
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }

                        if(state.equals("ok")){
                            for(HomeFeedItem item:feedData.getList()){
                                if(item.getType().equals("tj")){
                                    for(UserInfo user:item.getUserInfo().getUsers()){
                                        if(user.getUid() == pubUsId){
                                            user.setFocus("yes");
                                        }
                                    }
                                }
                            }
                            updateAdapter();
                        }
                        DialogUtils.showMessageDialog(mContext, msg);
                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Receives the share outcome: 0 shows a success toast and reports the share to the server, 1
     * failure, 2 cancelled; in every case the share sheet is closed.
     */
    private Handler feedShareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    notifyQsShared();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }


            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            return false;
        }
    });

    /**
     * Uses the taskId and tuserId fields stored by shareQsTask; both the response and any failure
     * are ignored.
     */
    private void notifyQsShared(){
        String url = "https://www.bounty-photos.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);

        // Here the ids are filled in after signing.
        url = url.replace("TASK_ID", "" + taskId).replace("TUSER_ID",""+tuserId);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Finds the first "qs" item with this task id and opens the share sheet with description,
     * title, image and item id; with no match nothing is shown.
     */
    private void shareQsTask(int taskid,int uid){
        shareDialog.setSiteUrl("http://www.photo-share.example/qzxsweb/pmintask.php?tid=");
        // Stored before sharing so feedShareHandler's success path can report the right task and
        // owner.
        taskId = taskid;
        tuserId = uid;
        String title;
        String des;
        String pic;
        for(HomeFeedItem item:feedData.getList()){
            if(!item.getType().equals("qs")){
                continue;
            }

            Moment2 taskitem = item.getMomentsItem();
            if(taskitem.getId() != taskid){
                continue;
            }

            pic = taskitem.getThumb();
            title = taskitem.getTitle();
            des = taskitem.getDes();

            // A GIF thumbnail is replaced by the face image for sharing.
            if(pic.endsWith(".gif")){
                pic = taskitem.getFace();
            }

            // Both empty gives fixed default texts, one empty copies the other, and both present
            // swaps them: title "A", description "B" ends with args[0] "A" and args[1] "B".
            if ((StringUtils.isEmpty(title)) && (StringUtils.isEmpty(des))) {
                des = "茄子悬赏";
                title = "我在茄子悬赏上传了一张照片。";
            } else if ((!StringUtils.isEmpty(title)) && (StringUtils.isEmpty(des))) {
                des = title;
            } else if ((StringUtils.isEmpty(title)) && (!StringUtils.isEmpty(des))) {
                title = des;
            } else {
                String temp = des;
                des = title;
                title = temp;
            }

            String[] args = new String[4];
            args[0] = des;
            args[1] = title;
            if(pic.contains("http://")){
                pic = pic.replace("http://","");
            }else {
                pic = OssConfig.ossBucketHost + "/" + pic;
            }

            args[2] = pic;
            // args[3] is the feed item's id, while shareSbTask sends the Moment's task id instead.
            args[3] = "" + Integer.toString(item.getId());

            ShareUtils.shareTaskByCustomer(shareDialog,listView,new ShareCallback(feedShareHandler),args);
            // The loop ends at the first matching item, so duplicates of a task are shared once.
            break;
        }
    }

    /**
     * Validates the amount, floors it to two decimals and sends the award; a stat "ok" reply
     * reloads that task's counts and the server msg is shown as a toast either way.
     */
    private void awardMoney(final int taskId,String money) {
        String award;
        // An empty amount only shows a prompt dialog and sends nothing.
        if (StringUtils.isEmpty(money)) {
            DialogUtils.showMessageDialog(mContext, "请输入赏金");
        } else {
            float amount = Float.parseFloat(money);
            Log.v("awardMoney",""+amount);
            // The check uses float; "0.01" parses to the same float as the literal 0.01f, so it is
            // not below and passes.
            if (amount < 0.01f) {
                DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
            } else {
                BigDecimal bigDecimal = new BigDecimal(money);

                // ROUND_FLOOR keeps two decimals rounding down: "0.019" becomes "0.01" and "1.5"
                // becomes "1.50".
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR);
                award = bigDecimal.toString();
                String url = "https://www.bounty-photos.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                url = app.buildSignedUrl(url);
                // TASK_ID and AWARD are filled in after signing, like the follow URLs.
                url = url.replace("TASK_ID", "" + taskId).replace("AWARD", award);
                Log.v("awardMoney",url);
                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        boolean bNum = StringUtils.isNumeric((String)t);
                        if (bNum == false) {
                            try {
                                JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                                String state = "";
                                String msg = "";
                                if (object.has("stat")) {
                                    state = object.getString("stat");
                                }

                                if (object.has("msg")) {
                                    msg = object.getString("msg");
                                }

                                if (state.equals("ok")) {
                                    // Only a stat "ok" reply refreshes the task; the toast shows
                                    // msg, which may be empty.
                                    refreshData(taskId);
                                }
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {

                            } catch (ClassCastException e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Refetches one "qs" task and copies its counts into the cached item, then redraws the row at
     * itemIndex; a taskId of 0 is ignored.
     */
    public void refreshData(int taskId) {
        if (taskId == 0){
            return;
        }

        String url = "https://www.bounty-photos.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Here TASK_ID is filled in before signing.
        url = url.replace("TASK_ID", "" + taskId);
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                boolean bNum = StringUtils.isNumeric((String)t);
                if (bNum == false) {
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                        Moment2 taskItem1 = new Moment2();

                        // The whole response is read into a new Moment2, and only some of its
                        // fields are copied below.
                        taskItem1.data(object);

                        for(HomeFeedItem item:feedData.getList()){
                            if(!item.getType().equals("qs")){
                                continue;
                            }

                            if(taskId != item.getId()){
                                continue;
                            }

                            Moment2 taskItem = item.getMomentsItem();
                            // Award count, share, discuss count, praise and follow are copied;
                            // every other field of the cached item stays as loaded.
                            taskItem.setAwardCount(taskItem1.getAwardCount());
                            taskItem.setShare(taskItem1.getShare());

                            taskItem.setDiscussCount(taskItem1.getDiscussCount());
                            taskItem.setPraise(taskItem1.getPraise());

                            taskItem.setFollow(taskItem1.getFollow());
                            break;
                        }

                        // The fresh Moment2 is drawn into the row even if no cached item matched.
                        refreshQsItem(taskItem1);
                    } catch (JSONException e) {

                    } catch (ClassCastException e) {

                    }
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Redraws one visible row without a full adapter refresh, using itemIndex as the row's adapter
     * index.
     */
    private void refreshQsItem(Moment2 itemdata){
        int visiblePosition = listView.getFirstVisiblePosition();
        Log.v("refreshItem", "itemIndex:" + itemIndex + "---visiblePosition:" + visiblePosition);
        // The child index is itemIndex minus the adapter index of the first visible child:
        // itemIndex 5, first visible position 4 and 2 headers give 5 - (4 - 2) = 3; a negative
        // result means the row is above the screen.
        if(itemIndex - (visiblePosition - listView.getHeaderViewsCount()) >= 0){
            View itemView = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
            // getChildAt returns null for an index past the visible children, so a row scrolled
            // below the screen is skipped.
            if(itemView != null){
                // Each row view carries its MomentsListAdapter.ViewHolder as its tag, which
                // rebindMoment needs.
                final MomentsListAdapter.ViewHolder holder = (MomentsListAdapter.ViewHolder)itemView.getTag();
                feedAdapter.rebindMoment(holder, itemdata,itemIndex);
            }
        }

    }

    /**
     * Set by the comment, detail, share and award cases of feedActionHandler and by the comment
     * and detail cases of uploadActionHandler, and read by refreshQsItem and refreshSbItem when a
     * result comes back.
     */
    private int itemIndex;
    /**
     * Handles actions on "sb" cards: 1 publish popup, 2 follow, 3 award page, 4 praise, 5 share, 6
     * comments, 7 detail, 8 photo viewer, 9 user space, 11 manage page, 12 manage popup, 15 uri
     * with position.
     */
    private Handler uploadActionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int userid = app.getUserIndex();
            switch (message.what) {
                case 1:
                    int taskid1 = message.arg1;
                    int sourceType = message.arg2;
                    // arg1 is the task, arg2 the source type and obj the mode string that picks
                    // the popup layout.
                    String mode = (String) message.obj;
                    if (userid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    showPublishPopup(taskid1, sourceType, mode);
                    break;
                case 2:
                    int userId = message.arg1;
                    if (userid == 0) {
                        Intent intent1 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent1);
                        return false;
                    }

                    followSbUser(userId);
                    break;
                case 3:
                    int taskid2 = message.arg1;
                    if (userid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    openAwardPage(taskid2);
                    break;
                case 4:
                    int mintakid = message.arg1;
                    if (userid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    // Praise needs a login; the response is not read and the card is not changed
                    // here.
                    praiseSb(mintakid);
                    break;
                case 5:
                    int taskid4 = message.arg1;
                    int uid = message.arg2;
                    // Task and owner ids come in arg1 and arg2, stored later for the share report.
                    shareSbTask(taskid4, uid);
                    break;
                case 6:
                    int taskid3 = message.arg1;
                    // As with feed cards, itemIndex is kept so refreshSbItem can redraw the row
                    // when the detail screen returns with request code 2.
                    itemIndex = message.arg2;
                    if (userid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    openMintakComments(taskid3);
                    break;
                case 7:
                    int mintakid2 = message.arg1;
                    itemIndex = message.arg2;
                    openMintakDetail(mintakid2);
                    break;
                case 8:
                    // Unlike feed case 8, arg1 here is the start position and arg2 the task id,
                    // and obj carries the photo list.
                    int taskid5 = message.arg2;
                    int position = message.arg1;
                    ArrayList<MomentPhoto> list = (ArrayList<MomentPhoto>) message.obj;
                    openPhotoList(position, taskid5, list);
                    break;
                case 9:
                    int uid1 = message.arg1;
                    View v = (View) message.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + uid1);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 11:
                    int task = message.arg1;
                    if (userid == 0) {
                        Intent intent1 = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent1);
                        return false;
                    }

                    openManagePage(task);
                    break;
                case 12:
                    int index = message.arg1;
                    // arg1 is passed as the task id for the manage popup.
                    showManagePopup(index);
                    break;
                case 15:
                    String url1 = (String) message.obj;
                    int index1 = message.arg1;
                    // arg1 is sent as a "position" extra with the uri.
                    openUriAt(url1, index1);
                    break;
            }
            return false;
        }
    });

    /**
     * Built once on first use in showManagePopup and reused; publishHandler cases 7 and 8 close
     * it.
     */
    private PopupWindow managePopup;
    /**
     * Holds the last publish popup chosen by showPublishPopup, and publishHandler's upload cases
     * close it after acting.
     */
    private PopupWindow popupWindow;
    private TaskPopupManager popupFactory;
    /**
     * Receives choices from TaskPopupManager popups; upload cases read the task id from obj and
     * the owner id from arg2, and each starts its screen with request code 1 so handleUploadResult
     * merges the photos that come back.
     */
    private Handler publishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // obj is cast straight to int, so it must hold an Integer; a null obj
                        // skips the launch but still closes the popup.
                        int taskid = (int) msg.obj;
                        DeepLinkIntent cameraIntent = new DeepLinkIntent(mContext, "uploadmomentscapture://" + taskid);
                        if (cameraIntent.handled) {
                            String url = "https://www.bounty-photos.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            // The URL goes into the extra with its device placeholders as they
                            // are; this handler does not call buildSignedUrl.
                            url = url.replace("TASK_ID", taskid + "").replace("TUSER_ID", msg.arg2 + "");
                            cameraIntent.putExtra("url", url);

                            if(parentFragment == null){
                                startActivityForResult(cameraIntent, 1);
                            }else {
                                parentFragment.startActivityForResult(cameraIntent, 1);
                            }
                        }
                    }

                    // The popup closes whatever the outcome, including a null obj or an unhandled
                    // link.
                    popupWindow.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        int taskid = (int) msg.obj;

                        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "uploadmomentalbum://" + taskid);
                        if (intent1.handled) {
                            String url = "https://www.bounty-photos.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", taskid + "").replace("TUSER_ID", msg.arg2 + "");
                            intent1.putExtra("url", url);

                            if(parentFragment == null){
                                startActivityForResult(intent1, 1);
                            }else {
                                parentFragment.startActivityForResult(intent1, 1);
                            }
                        }
                    }

                    popupWindow.dismiss();
                    break;
                case 3:
                    {
                        // Opening a private chat needs a login; arg1 goes to loadUserInfos as the
                        // id list.
                        int userid = app.getUserIndex();
                        if (userid == 0) {
                            Intent intent1 = new Intent(mContext, LoginActivity.class);
                            EggPlantUtils.showLoginPage(mContext,intent1);
                            return false;
                        }
                        int taskid = msg.arg1;
                        loadUserInfos(taskid);
                    }
                    break;
                case 4:
                    // Opens the user space for arg1 with flag 0, without a login check.
                    DeepLinkIntent spaceIntent = new DeepLinkIntent(mContext, "qzspace://" + msg.arg1);
                    if (spaceIntent.handled) {
                        spaceIntent.putExtra("flag", 0);
                        startActivity(spaceIntent);
                    }
                    break;
                case 5:
                    if (msg.obj != null) {
                        int taskid = (int) msg.obj;
                        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "upoad1pic://" + taskid);
                        if (intent1.handled) {
                            String url = "https://www.bounty-photos.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", taskid + "").replace("TUSER_ID", msg.arg2 + "");
                            intent1.putExtra("url", url);

                            if(parentFragment == null){
                                startActivityForResult(intent1, 1);
                            }else {
                                parentFragment.startActivityForResult(intent1, 1);
                            }
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                        int taskid = (int) msg.obj;

                        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "uploadcartoon://" + taskid);
                        if (intent1.handled) {
                            String url = "https://www.bounty-photos.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", taskid + "").replace("TUSER_ID", msg.arg2 + "");
                            intent1.putExtra("url", url);
                            if(parentFragment == null){
                                startActivityForResult(intent1, 1);
                            }else {
                                parentFragment.startActivityForResult(intent1, 1);
                            }
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 7:
                    int taskid2 = msg.arg1;
                    // Award and manage pages use request code 12, whose result updates the task's
                    // photo list.
                    openAwardPage(taskid2);
                    managePopup.dismiss();
                    break;
                case 8:
                    int taskid3 = msg.arg1;
                    openManagePage(taskid3);
                    managePopup.dismiss();
                    break;
                case 9:
                    if (msg.obj != null) {
                        int taskid = (int) msg.obj;
                        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "uploadlink://" + taskid + "&/&" + msg.arg2);
                        if (intent1.handled) {
                            String url = "http://bounty-photos.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", taskid + "").replace("TUSER_ID", msg.arg2 + "");
                            intent1.putExtra("url", url);

                            if(parentFragment == null){
                                startActivityForResult(intent1, 1);
                            }else {
                                parentFragment.startActivityForResult(intent1, 1);
                            }
                        }
                    }

                    popupWindow.dismiss();
                    break;
            }

            return false;
        }
    });

    /**
     * Chooses a capture popup layout by the exact mode string and shows it over the whole list.
     */
    private void showPublishPopup(int taskid, int sourceType, String mode) {
        popupFactory.setTaskid(taskid);
        popupFactory.setSourceType(sourceType);
        // "100", "110", "111", "10", "1101" and "1111" each map to one factory menu; any other
        // mode leaves popupWindow as it was, so the last popup shown is shown again, or nothing on
        // first use.
        if (mode.equals("100")) {
            popupWindow = popupFactory.getCapturePopup();
        } else if (mode.equals("110")) {
            popupWindow = popupFactory.getCapturePopupMenu3();
        } else if (mode.equals("111")) {
            popupWindow = popupFactory.getCapturePopupMenu2();
        } else if (mode.equals("10")) {
            popupWindow = popupFactory.getCapturePopupMenu4();
        } else if (mode.equals("1101")) {
            popupWindow = popupFactory.getCapturePopupMenu5();
        } else if (mode.equals("1111")) {
            popupWindow = popupFactory.getCapturePopupMenu6();
        }
        if (popupWindow != null) {
            // Gravity.NO_GRAVITY with offsets 0,0 places the popup at the top-left of the window
            // holding listView.
            popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY,
                    0, 0);
            popupWindow.update();
        }
    }

    /**
     * Fetches user records for the given id, saves each one to the local user table and opens a
     * private chat for each.
     */
    private void loadUserInfos(int userIds) {
        String url = "https://www.bounty-photos.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // replaceAll takes a regex, and "USER_IDS" has no special characters, so it acts like
        // replace here.
        url = url.replaceAll("USER_IDS", "" + userIds);
        url = app.buildSignedUrl(url);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                    JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                    // A response without "list" throws JSONException, which is caught, so nothing
                    // opens and no message is shown.
                    JSONArray array = object.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        object = (JSONObject) array.get(i);
                        String uid = "";
                        String userName = "";
                        String userFace = "";
                        if (object.has("uid")) {
                            uid = object.getString("uid");
                        }

                        if (object.has("usNickName")) {
                            try {
                                // Nicknames are URL-encoded UTF-8: "a%20b" becomes "a b"; a
                                // malformed escape leaves userName empty.
                                userName = URLDecoder.decode(object.getString("usNickName"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        if (object.has("usFace")) {
                            userFace = object.getString("usFace");
                        }

                        // The record is saved before the chat starts, so the chat screen can find
                        // it locally.
                        userInfosDb.saveUserInfo(uid, userName, userFace);
                        UserInfos info = new UserInfos();
                        info.setUserid(uid);
                        info.setUsername(userName);
                        info.setPortrait(userFace);

                        DeepLinkIntent intent = new DeepLinkIntent();
                        // One chat is started per entry, so a list with several users starts
                        // several.
                        intent.startPrivateChat(app, mContext, info);
                    }
                } catch (JSONException e) {
                } catch (ClassCastException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens LabelActivity with the topic and from 0, then slides it in from the right.
     */
    private void openLabel(Topic type) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * The slide-in transition is applied even when the link is not handled and nothing starts.
     */
    private void openUri(String uri) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        if (intent.handled) {
            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * The position extra is added before the handled check; like openUri, the transition always
     * runs.
     */
    private void openUriAt(String uri, int position) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        intent.putExtra("position", position);
        if (intent.handled) {
            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Finds the "qs" item with this id and opens its picture; the last match wins, and with no
     * match url stays empty and the non-GIF viewer opens.
     */
    private void openPhotoShow(int taskid) {
        String url = "";
        String tid = "";
        for (HomeFeedItem item : feedData.getList()) {
            if (!item.getType().equals("qs")) {
                continue;
            }

            if(item.getId() != taskid){
                continue;
            }

            Moment2 taskItem = item.getMomentsItem();
            url = taskItem.getPic();
            tid = "" + taskItem.getId();

        }

        if(url.endsWith(".gif")){
            Intent intent = new Intent(mContext, GifShowActivity.class);
            intent.putExtra("logo","http://"+OssConfig.ossBucketHost+ "/"+url);
            intent.putExtra("pid",tid);
            startActivity(intent);
        }else {
            Intent intent = new Intent(mContext,QsShowActivity.class);
            intent.putExtra("logo","http://"+OssConfig.ossBucketHost+ "/"+url);
            intent.putExtra("pid",tid);
            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Opens the gallery with a "qs" item's title, description and album list; with no match the
     * fixed default texts and an empty list are sent.
     */
    private void openGallery(int taskid) {
        List<Photo> list = new ArrayList<Photo>();
        Intent intent = new Intent(mContext,QsGrallaryShowActivity.class);
        intent.putExtra("position", position);
        String des = "茄子悬赏";
        String title = "茄子悬赏";
        for (HomeFeedItem item : feedData.getList()) {
            if (!item.getType().equals("qs")) {
                continue;
            }

            if(item.getId() != taskid){
                continue;
            }

            Moment2 taskItem = item.getMomentsItem();
            // A matched item's texts replace the defaults even when they are empty.
            des = taskItem.getDes();
            title = taskItem.getTitle();
            list = taskItem.getAlbumList();
        }

        intent.putExtra("des", des);
        intent.putExtra("title", title);
        intent.putExtra("taskid",""+taskid);
        Bundle bundle = new Bundle();
        // The list is cast to ArrayList for putParcelableArrayList.
        bundle.putParcelableArrayList("mlist", (ArrayList<Photo>) list);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Comment and detail views of "sb" tasks use request code 2, whose result calls refreshSbTask.
     */
    private void openMintakComments(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 1);

            if (parentFragment == null) {
                startActivityForResult(intent, 2);
            } else {
                parentFragment.startActivityForResult(intent, 2);
            }
        }
    }

    private void openMintakDetail(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://" + taskid);
        if (intent.handled) {
            intent.putExtra("comment", 0);

            if (parentFragment == null) {
                startActivityForResult(intent, 2);
            } else {
                parentFragment.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Shares an "sb" task with an empty site URL, using its description as both text and title and
     * its face image as the picture.
     */
    private void shareSbTask(int taskid, int uid) {
        shareDialog.setSiteUrl("");
        taskId = taskid;
        tuserId = uid;
        String des;
        String pic;
        for (HomeFeedItem item : feedData.getList()) {
            if (!item.getType().equals("sb")) {
                continue;
            }

            if(item.getId() != taskid){
                continue;
            }

            Moment taskitem = item.getTaskItem();
            des = taskitem.getDes();
            pic = taskitem.getFace();
            if (pic.contains("http://")) {
                pic = pic.replace("http://", "");
            } else {
                pic = OssConfig.ossBucketHost + "/" + pic;
            }

            String[] args = new String[4];
            args[0] = des;
            args[1] = des;
            args[2] = pic;
            // The share id is the Moment's task id, not the feed item's id.
            args[3] = "" + taskitem.getTaskId();
            ShareUtils.shareTaskByCustomer(shareDialog,listView,new ShareCallback(momentShareHandler),args);
            break;
        }
    }

    /**
     * Same outcome codes as feedShareHandler, but success reports an "sb" share.
     */
    private Handler momentShareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    notifySbShared();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }

            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            return false;
        }
    });

    /**
     * Reports the share for the taskId and tuserId stored by shareSbTask; the reply is ignored.
     */
    private void notifySbShared(){
            String url = "https://www.bounty-photos.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            url = app.buildSignedUrl(url);
            url = url.replace("TASK_ID",""+taskId).replace("TUSER_ID",""+tuserId);
            FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(url,new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
    }

    /**
     * Sends a praise and only reacts to failure with a toast; the card's count is not changed
     * locally.
     */
    private void praiseSb(int taskid) {
        String url = "https://www.bounty-photos.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", "" + taskid);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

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
     * Same as praiseSb but for "qs" tasks, on a different endpoint.
     */
    private void praiseShow(int taskid) {
        String url = "https://www.bounty-photos.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", "" + taskid);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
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
     * Opens the photo viewer at a start position; the description comes from the last "sb" item
     * with this id, or stays the fixed default.
     */
    private void openPhotoList(int position, int taskid, ArrayList<MomentPhoto> list) {
        Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", taskid);
        bundle.putParcelableArrayList("mlist", list);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        String des = "茄子悬赏";
        for (HomeFeedItem item : feedData.getList()) {
            if (item.getType().equals("sb")) {
                if(item.getId() == taskid){
                    Moment taskitem = item.getTaskItem();
                    des = taskitem.getDes();
                }
            }
        }

        intent.putExtra("des", des);
        // "taskid" was already in the bundle and is written again with the same value.
        intent.putExtra("taskid", taskid);
        startActivity(intent);
    }

    /**
     * The task id is set on the factory on every call, while the popup itself is created only once
     * and reused.
     */
    private void showManagePopup(int taskid) {
        popupFactory.setTaskid(taskid);
        if (managePopup == null) {
            managePopup = popupFactory.getManagePopup();
            Log.v("typeindex", "new manageWindow");
        }
        if (managePopup != null) {
            managePopup.showAtLocation(listView, Gravity.NO_GRAVITY,
                    0, 0);
            managePopup.update();
        }
    }

    /**
     * Award and manage screens use request code 12, whose result goes to updatePhotos.
     */
    private void openAwardPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "awardpage://" + taskid);
        if (intent.handled) {
            if (parentFragment == null) {
                startActivityForResult(intent, 12);
            } else {
                parentFragment.startActivityForResult(intent, 12);
            }
        }
    }

    private void openManagePage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "managepage://" + taskid);
        if (intent.handled) {
            if (parentFragment == null) {
                startActivityForResult(intent, 12);
            } else {
                parentFragment.startActivityForResult(intent, 12);
            }
        }
    }

    /**
     * Refetches one "sb" task, copies its photo list, share, discuss total and praise into the
     * cached item, then redraws the row at itemIndex; 0 is ignored.
     */
    public void refreshSbTask(int taskId) {
        if (taskId == 0) return;
        String url = "https://www.bounty-photos.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", "" + taskId);
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                boolean bNum = StringUtils.isNumeric((String)t);
                if (bNum == false) {
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                        Moment taskItem1 = new Moment();
                        taskItem1.data(object);

                        for(HomeFeedItem item:feedData.getList()){
                            if(!item.getType().equals("sb")){
                                continue;
                            }

                            if(taskId != item.getId()){
                                continue;
                            }

                            Moment taskItem = item.getTaskItem();
                            taskItem.setPhotoList(taskItem1.getPhotoList());
                            taskItem.setShare(taskItem1.getShare());

                            taskItem.setDiscussTotal(taskItem1.getDiscussTotal());
                            taskItem.setPraise(taskItem1.getPraise());

                            break;
                        }

                        // The fresh Moment is drawn even when no cached item matched.
                        refreshSbItem(taskItem1);
                    } catch (JSONException e) {

                    } catch (ClassCastException e) {

                    }
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Same visible-row arithmetic as refreshQsItem, drawing with rebindShangba instead.
     */
    private void refreshSbItem(Moment itemdata){
        int visiblePosition = listView.getFirstVisiblePosition();
        if(itemIndex - (visiblePosition - listView.getHeaderViewsCount()) >= 0){
            View itemView = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
            if(itemView != null){
                final MomentsListAdapter.ViewHolder holder = (MomentsListAdapter.ViewHolder)itemView.getTag();
                feedAdapter.rebindShangba(holder,itemdata,itemIndex);
            }
        }

    }

    /**
     * Merges photos returned by an upload screen into the matching "sb" task's list, keeping the
     * placeholder slot at the end.
     */
    public void handleUploadResult(int taskid, String result) {
        boolean bnum = StringUtils.isNumeric(result);

        if (bnum == false) {
            try {
                JSONObject object = (JSONObject) new JSONTokener(result).nextValue();
                String state = "";
                String msg = "";
                JSONArray list = null;

                if (object.has("stat")) {
                    state = object.getString("stat");
                }

                if (object.has("msg")) {
                    msg = object.getString("msg");
                }

                if (object.has("list")) {
                    list = object.getJSONArray("list");
                }

                // A missing or empty "list" changes nothing, and stat and msg are read but not
                // acted on.
                if (list != null && list.length() > 0) {
                    List<MomentPhoto> photolist = null;
                    for (HomeFeedItem item : feedData.getList()) {
                        if (item.getType().equals("sb")) {
                            // A task id of 0 never matches, so photolist stays null and nothing is
                            // merged.
                            if(taskid != 0 && taskid == item.getId()){
                                Moment taskitem = item.getTaskItem();
                                photolist = taskitem.getPhotoList();
                                break;
                            }
                        }
                    }

                    if (photolist != null) {
                        // Drop the "add photo" placeholder before merging new photos.
                        Iterator<MomentPhoto> it0 = photolist.iterator();
                        while (it0.hasNext()) {
                            MomentPhoto photo = it0.next();
                            int photoid = photo.getPhotoid();
                            if (photoid == -1) {
                                it0.remove();
                            }
                        }

                        for (int i = 0; i < list.length(); i++) {
                            MomentPhoto item = new MomentPhoto();
                            item.data((JSONObject) list.get(i));
                            // contains relies on MomentPhoto's equals to skip photos already in
                            // the list.
                            if (!photolist.contains(item)) {
                                photolist.add(item);
                            }
                        }

                        // The placeholder, photo id -1, is added back only while there are fewer
                        // than 9 photos: 3 photos plus 2 uploaded gives 5 and a placeholder, while
                        // 9 photos get none.
                        if (photolist.size() < 9) {
                            MomentPhoto item = new MomentPhoto();
                            item.setPhotoid(-1);
                            item.setTaskid(taskid);
                            if (!photolist.contains(item)) {
                                photolist.add(item);
                            }
                        }

                        updateAdapter();
                    }
                }
            } catch (JSONException e) {

            } catch (ClassCastException e) {

            }
        }
    }

    /**
     * Applies a manage or award result: a non-empty list replaces the task's photos, otherwise
     * semicolon-separated photo ids are removed from the task's current list.
     */
    public void updatePhotos(List<MomentPhoto> list, int taskid, String pids) {
        if(list != null && list.size() > 0){
            // A non-empty list with a task id of 0 or below changes nothing.
            if(taskid > 0){
                for(HomeFeedItem item:feedData.getList()){
                    if(item.getType().equals("sb")){
                        if(taskid == item.getId()){
                            Moment taskitem = item.getTaskItem();
                            taskitem.setPhotoList(list);
                            break;
                        }
                    }
                }

                updateAdapter();
            }
        }else {
            if(!StringUtils.isEmpty(pids)){
                String[] pid = pids.split(";");
                // ";".split(";") gives an empty array, so that input with task 0 returns here.
                if(taskid == 0 && pid.length <= 0){return;}
                // If no "sb" item matches, photolist stays as the passed list, which may be null,
                // and then nothing is removed.
                List<MomentPhoto> photolist = list;
                for(HomeFeedItem item:feedData.getList()){
                    if(item.getType().equals("sb")){
                        if(taskid == item.getId()){
                            Moment taskitem = item.getTaskItem();
                            photolist = taskitem.getPhotoList();
                            break;
                        }
                    }
                }

                if(photolist != null){
                    Iterator<MomentPhoto> it = photolist.iterator();
                    while(it.hasNext()){
                        MomentPhoto photo = it.next();
                        for(int i = 0;i < pid.length;i++){
                            // Each id is parsed with Integer.parseInt, so "12;15" removes photos
                            // 12 and 15; a non-numeric entry throws NumberFormatException, which
                            // is not caught here.
                            if(photo.getPhotoid() == Integer.parseInt(pid[i])){
                                it.remove();
                                break;
                            }
                        }
                    }
                    updateAdapter();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void adjustScroll(int position) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }
    @Override
    public void onStop(){
        // With the executor's default policy, shutdown cancels the periodic banner task; onStart
        // makes a new executor.
        super.onStop();
        scheduler.shutdown();
    }

    @Override
    public void onLoadMore() {
        String url = hotUrl.replace("BEGIN", feedData.getBegin() + "").replace("STEP", "10").replace("HOT_TYPE",""+hotType)
                .replace("LAST_DATE",lastDate);
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                int size = feedData.readDataByKey((String) t, "inforlist");
                // A page with fewer than 10 items, counting an unparsable body as 0, ends paging
                // with a footer message and hides the footer.
                if (size < 10) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                // updateAdapter keeps the scroll position, unlike refreshList.
                updateAdapter();

                // Later pages update only the popup and the last date; banners and the tip header
                // are left alone.
                parsePopup((String) t);
                parseLastDate((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The load-more state is reset with an empty message so another load can start.
                listView.onLoadComplete("");
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Public entry for a full reload; a request-code 18 result uses it too.
     */
    public void refreshData() {
        loadData();
    }

    /**
     * Gives the adapter the current feed list and redraws without moving the scroll position.
     */
    private void updateAdapter(){
        if(feedAdapter != null){
            feedAdapter.setList(feedData.getList());
            feedAdapter.notifyDataSetChanged();
        }
    }

    // Walks up to the outermost parent fragment so results are delivered there.
    private Fragment findParentFragment() {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            while (fragment.getParentFragment() != null) {
                fragment = fragment.getParentFragment();
            }
        }
        return fragment;
    }

    protected boolean visibleToUser;
    /**
     * The pager can call this before the view exists; loadIfReady then does nothing because
     * viewCreated is still false.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (getUserVisibleHint()) {
            visibleToUser = true;
            onShown();
        } else {
            visibleToUser = false;
            onHidden();
        }
    }
    /**
     * viewCreated is set at the end of initViews, and loadIfReady reads both flags.
     */
    private boolean viewCreated;
    private boolean viewDestroyed;
    protected void onShown() {
        loadIfReady();
    }

    protected void onHidden() {

    }

    /**
     * Loads only once the view exists, the page is visible to the user and viewDestroyed is false.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser && !viewDestroyed) {
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String result = data.getStringExtra("result");
                    // A missing "taskid" gives 0, which makes each refresh path do nothing.
                    int id = data.getIntExtra("taskid",0);
                    Log.v("HotFragment","id:"+id+"result:"+result);
                    handleUploadResult(id,result);
                    break;
                case 2:
                    int taskid = data.getIntExtra("taskid", 0);
                    refreshSbTask(taskid);
                    break;
                case 4:
                    int taskid1 = data.getIntExtra("taskid", 0);
                    refreshData(taskid1);
                    break;
                case 12:
                    ArrayList<MomentPhoto> list = data.getParcelableArrayListExtra("photolist");
                    int taskid2 = data.getIntExtra("taskid", 0);
                    String pids = data.getStringExtra("pids");
                    updatePhotos(list, taskid2, pids);
                    break;
                case 18:
                    refreshData();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Handles popup dialog buttons: 1 opens the popup's uri with request code 18, 2 only closes
     * the dialog.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int uid = app.getUserIndex();
                    // Without a login the handler returns before dismissing, so the popup stays
                    // open behind the login page.
                    if (uid == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        return false;
                    }

                    String uri = (String) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
                    if (intent.handled) {
                        if (parentFragment == null) {
                            startActivityForResult(intent, 18);
                        } else {
                            parentFragment.startActivityForResult(intent, 18);
                        }
                    }

                    // The dialog is closed after the link is started, and also when the link is
                    // not handled.
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }

                    break;
                case 2:
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                    break;
            }

            return false;
        }
    });
}
