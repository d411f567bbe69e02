/*
 * Shows a home feed in a pull-to-refresh list that loads more as the user scrolls. It fetches the
 * first page of 10 items from a signed URL and caches the raw response in a local file. It reads
 * that file back when offline or when the request fails. parseHomeJson fills the hot header
 * buttons, an optional operation bar, a popup dialog, a tips card and the MixedListLoader list
 * that HomeFeedAdapter displays. The adapter and header views post Message objects to the Handler
 * fields, which switch on msg.what to follow users, praise, share, reward or open deep links.
 * After a server action, a single-item fetch updates that item's model in place and rebinds only
 * its visible row, located through itemIndex, which the handler stored before the request.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PublishTaskCityActivity;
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
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity3;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.NetworkDetector;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeKSFragment extends ScrollTabHolderFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2 {
    private PhotoApplication app;
    /**
     * Feed request template: BEGIN becomes the offset and STEP the page size before each request,
     * and the whole URL then goes through app.buildSignedUrl; this class replaces none of the
     * other uppercase tokens.
     */
    private String homeUrlTemplate = "https://www.app-host.example/qz/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Layout counts read from the home response; each is assigned only when its key is present, so
     * a response without the key keeps the value from the previous parse.
     */
    private int bannerWidth;
    private int bannerHeight;
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;
    private Context mContext;
    private PopupWindow currentPopup;
    private PopupWindow managePopup;
    /**
     * Rebuilt on every non-numeric parse: cleared first, then refilled in response order, so a
     * refresh replaces entries instead of appending; buttons is handed to hotHeader in initHeader.
     */
    private List<HomeBanner> banners = new ArrayList<HomeBanner>();
    private List<HomeButton> buttons = new ArrayList<HomeButton>();
    private HomeFeedAdapter adapter;
    /**
     * Single backing list for the adapter; the first-page paths clear it before parsing,
     * onLoadMore appends to it, and every follow, share and refresh routine scans it by item type
     * and id.
     */
    private MixedListLoader taskList;
    private UserInfosDb userInfosDb;
    /**
     * Position of the first visible row and its pixel offset from the top, recorded each time
     * scrolling comes to rest.
     */
    private int scrollFirstPos;
    private int scrollTop;
    private ImageView returnTopBtn;
    private HorizontalHeader hotHeader;
    private HomeBannerHolder bannerHeader = null;
    private HomeButtonPager recommendHeader = null;
    /**
     * Three flags gate the lazy first load in loadIfReady: the tab must be visible, the view must
     * exist and no load may have started; onDestroyView clears dataLoaded so a recreated view can
     * load again.
     */
    protected boolean visibleToUser;
    private boolean viewCreated;
    private boolean dataLoaded;
    private LinearLayout searchHead;
    private RelativeLayout pubButton;
    private TextView addrText;
    private ImageView funcBtn;

    private View tipsHeaderView;
    private RelativeLayout tipsLayout;
    private CircleImageView tipsImage;
    private TextView tipsText;
    /**
     * Last "stat" read from the message card; it is assigned only when the key is present, so a
     * card without "stat" reuses the previous value to decide visibility.
     */
    private int tipsStat;
    private FrameLayout operLayout;
    private View operView;
    private TextView operText;

    //用于存储qs点击时的数据
    private int position;
    /**
     * Task and user ids of the item being shared, set by shareQs or shareSb before the share popup
     * opens and read later by reportShareQs or reportShareSb when the success message arrives; a
     * second share before the first completes overwrites them.
     */
    private int shareUserId;
    private int shareTaskId;

    /**
     * Adapter position of the item acted on, excluding header views; refreshQsItem and
     * refreshSbItem convert it to a child index of the list to rebind only that row after a server
     * round trip.
     */
    private int itemIndex; //操作时保留下当前listItem的索引

    private View errorView;

    /**
     * Feed key, replaced by the "para" argument when arguments exist; the failure path builds its
     * cache file name from it, and with the default "KS" that is the same file the success path
     * writes.
     */
    private String tabType = "KS";
    /**
     * Page index of this tab, passed to scrollTabHolder.onScroll so the holder knows which page is
     * scrolling.
     */
    private int tabPosition;
    boolean isFirstLoad = true;

    /**
     * Creates the helpers that exist before any view. The Handler fields are initialized when the
     * fragment is constructed, before this body runs, so they are non-null when they are passed to
     * TaskPopupManager and HomeFeedAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        mContext = getActivity();
        // Without arguments the defaults "KS" and position 0 stay; with arguments but no "para"
        // key, Bundle.getString yields null.
        if (getArguments() != null) {
            tabType = getArguments().getString("para");
            tabPosition = getArguments().getInt("position", 0);
        }
        sharePopup = new SharePopup(mContext);
        // The popup helper posts its menu actions to uploadHandler, whose cases open upload pages
        // and dismiss currentPopup or managePopup.
        taskPopupHelper = new com.obmevia.photo.widget.TaskPopupManager(mContext, app, uploadHandler);
        userInfosDb = new UserInfosDb(mContext, app);
        taskList = new MixedListLoader();
        // The adapter starts with a null list; refreshList or refreshAdapter supplies
        // taskList.getList() once a response has been parsed.
        adapter = new HomeFeedAdapter(mContext, null, navHandler,
                actionHandler, itemActionHandler, app.getUserIndex());
    }

    /**
     * Loads the first page and replaces the feed. dataLoaded is set at once so loadIfReady does
     * not start a second load while this one is running. Offline it parses the cached file
     * synchronously; online it requests offset 0 with 10 items and falls back to the cache when
     * the request fails.
     */
    private void loadData() {
        errorView.setVisibility(View.GONE);
        dataLoaded = true;
        adapter.setUserId(app.getUserIndex());
        swipeRefresh.setRefreshing(true);
        // A false result from NetworkDetector.detect takes the offline branch, which never touches
        // the network.
        if (!NetworkDetector.detect(super.getActivity())) {
            // Reads "homepageKS.json", the file name the success callback below writes.
            String tpm = FileUtils.readFile(mContext, "homepageKS" + ".json");
            taskList.clear();
            parseHomeJson(tpm);
            // The spinner is stopped only while the layout is on screen, because the callbacks can
            // arrive after the user has left the tab.
            if (swipeRefresh.isShown()) {
                swipeRefresh.setRefreshing(false);
            }
        } else {
            // The template becomes "...shangba.php?b=0&s=10&..." before signing; onLoadMore uses
            // the same template with the loader's next offset.
            String url = homeUrlTemplate.replace("BEGIN", "0").replace("STEP", "10");
            url = app.buildSignedUrl(url);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            // Every request in this class sends the app's cookie JSON as the Cookie header on the
            // shared FinalHttp instance.
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url, new AjaxCallBack<Object>() {
                public void onSuccess(Object t) {
                    if (swipeRefresh.isShown()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    Log.v("HomeGzFragment", (String) t);
                    // Clearing before parsing makes a pull-to-refresh replace the list rather than
                    // append a second copy of the first page.
                    taskList.clear();
                    parseHomeJson((String) t);
                    // The raw body is saved after parsing, so the next offline start shows this
                    // response even if it could not be parsed as JSON.
                    FileUtils.saveFile(mContext, (String) t,
                            "homepage" + "KS" + ".json");
                }

                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    if (swipeRefresh.isShown()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Falls back to the last cached response so the feed is not left blank when
                    // the network call fails.
                    String tpm = FileUtils.readFile(mContext, "homepage" + tabType + ".json");
                    taskList.clear();
                    parseHomeJson(tpm);

                    // If the cache is empty or missing, parseHomeJson returns without adding
                    // items, taskList stays at size 0 after the clear, and the error view is
                    // shown.
                    if (taskList.getList().size() == 0) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Parses a home response into the header, the operation bar, the popup, the tips card and the
     * feed list, then redraws. An empty string returns at once and leaves the header and adapter
     * untouched.
     */
    private void parseHomeJson(String result) {
        if (StringUtils.isEmpty(result)) {
            return;
        }
        String buttonDes = "";
        // A body made only of digits is not parsed as JSON; the header and list are still redrawn
        // from the data already held, with an empty button title.
        boolean isInteger = StringUtils.isNumeric(result);
        if (!isInteger) {
            // Clearing here keeps banners and buttons from accumulating when the same response is
            // parsed again on refresh.
            banners.clear();
            buttons.clear();
            try {
                // The top-level value is cast to JSONObject; an array or other value throws
                // ClassCastException, which is caught silently, so nothing after the cast is
                // parsed.
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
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
                if (json.has("buttondes")) {
                    buttonDes = json.getString("buttondes");
                }
                // Entries are parsed in array order; a non-object entry throws ClassCastException
                // and skips everything after it in this try block, including the feed items.
                if (json.has("bannerlist")) {
                    JSONArray bannerArray = json.getJSONArray("bannerlist");
                    for (int i = 0; i < bannerArray.length(); i++) {
                        JSONObject bannerObj = (JSONObject) bannerArray.get(i);
                        parseBanner(bannerObj);
                    }
                }
                if (json.has("buttonlist")) {
                    JSONArray buttonArray = json.getJSONArray("buttonlist");
                    for (int i = 0; i < buttonArray.length(); i++) {
                        JSONObject buttonObj = (JSONObject) buttonArray.get(i);
                        parseButton(buttonObj);
                    }
                }
                // parseOper, parsePopup and parseMessageCard each re-tokenize the full response
                // string instead of receiving the parsed object.
                if (json.has("oper")) {
                    parseOper(result);
                }
                if (json.has("tjuser")) {
                }
                // Appends the objects under "tasklist" to the loader; onLoadMore uses the count
                // this call returns to decide whether more pages exist.
                taskList.readDataByKey(result, "tasklist");
                parsePopup(result);
                parseMessageCard(result);
            } catch (ClassCastException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the try block, so the header gets the button list and title even when parsing
        // stopped early on an exception.
        initHeader(buttonDes);
        // refreshList also jumps the list to the top, which suits a full reload but not paging.
        refreshList();
    }

    /**
     * Reads the "oper" object. A stat of 1 shows the operation bar with the message and a click
     * handler that opens the deep link; any other stat, including a missing one that leaves the
     * default 0, hides the bar.
     */
    private void parseOper(String result) {
        int stat = 0;
        String message = "";
        String uri = "";
        String face = "";
        try {
            JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
            JSONObject jsonOper = json.getJSONObject("oper");
            if (jsonOper.has("stat")) {
                stat = jsonOper.getInt("stat");
            }
            if (jsonOper.has("message")) {
                message = jsonOper.getString("message");
            }
            if (jsonOper.has("uri")) {
                uri = jsonOper.getString("uri");
            }
            if (jsonOper.has("face")) {
                face = jsonOper.getString("face");
            }

            // An empty message leaves whatever text the bar showed before, while the click target
            // is replaced on every parse.
            if (stat == 1) {
                operLayout.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(message)) {
                    operText.setText(message);
                }
                // The URI is copied into a final local so the anonymous click listener can capture
                // the value read at parse time.
                final String clickUri = uri;
                operView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, clickUri);
                        if (intent.handled) {
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                        }
                    }
                });
            } else {
                operLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Shows the server popup dialog when "popup.stat" is "1" and "popupinfor" is present. A
     * numeric 1 also matches, because org.json getString turns numbers into their string form.
     * onLoadMore calls this too, so any page can bring up the popup.
     */
    private void parsePopup(String result) {
        if (!StringUtils.isNumeric(result)) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                if (json.has("popup")) {
                    JSONObject popTask = json.getJSONObject("popup");
                    String popStat = "";
                    if (popTask.has("stat")) {
                        popStat = popTask.getString("stat");
                    }
                    Log.v("popDialog", "popStat:" + popStat);
                    if (popStat.equals("1")) {
                        if (popTask.has("popupinfor")) {
                            JSONObject popInfor = popTask.getJSONObject("popupinfor");
                            PopupContent content = new PopupContent();
                            content.data(popInfor);
                            // The dialog is kept in popupDialog so popupHandler can dismiss it
                            // when the user picks an action or closes it.
                            popupDialog = DialogUtils.showMomentsPopup(mContext, content, popupHandler);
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
     * Reads the "message" card shown in the tips header. Stat 1 loads the face image with
     * ImageLoader, sets the text and makes a tap hide the card and open the card's URI; any other
     * stat hides the card.
     */
    private void parseMessageCard(String result) {
        boolean isInteger = StringUtils.isNumeric(result);

        if (!isInteger) {
            try {
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                String face = "";
                String message = "";
                String uri = "";
                if (json.has("message")) {
                    JSONObject card = json.getJSONObject("message");
                    if (card.has("face"))
                        face = card.getString("face");
                    if (card.has("message"))
                        message = card.getString("message");
                    if (card.has("uri"))
                        uri = card.getString("uri");
                    if (card.has("stat"))
                        tipsStat = card.getInt("stat");

                    // tipsStat keeps its previous value when the card has no "stat", so an earlier
                    // visible card can stay visible with new content.
                    if (tipsStat != 1) {
                        tipsLayout.setVisibility(View.GONE);
                    } else {
                        tipsLayout.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(face, tipsImage);
                        tipsText.setText(message);

                        final String clickUri = uri;
                        // The listener is set on the whole header view, so a tap anywhere on it
                        // first hides the card and then opens the link if DeepLinkIntent can
                        // handle it.
                        tipsHeaderView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipsLayout.setVisibility(View.GONE);
                                DeepLinkIntent intent = new DeepLinkIntent(mContext, clickUri);
                                if (intent.handled) {
                                    startPage(intent);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    private void startPage(DeepLinkIntent intent) {
        startActivity(intent);
    }

    /**
     * Rebinds the adapter to the current list and scrolls to the first row; it serves full
     * reloads, while refreshAdapter serves in-place updates that keep the scroll position.
     */
    private void refreshList() {
        adapter.setList(taskList.getList());
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * Copies the optional title, uri and banner image fields into a new HomeBanner and appends it;
     * absent keys leave the model's defaults.
     */
    private void parseBanner(JSONObject bannerObj) throws JSONException {
        HomeBanner aBanner = new HomeBanner();
        if (bannerObj.has("title"))
            aBanner.setTitle(bannerObj.getString("title"));
        if (bannerObj.has("uri"))
            aBanner.setUri(bannerObj.getString("uri"));
        if (bannerObj.has("banner"))
            aBanner.setBanner(bannerObj.getString("banner"));
        banners.add(aBanner);
    }

    /**
     * Builds a HomeButton from the optional order, imageindex, text, imageurl and uri keys and
     * appends it in array order; a non-numeric order or imageindex makes getInt throw
     * JSONException, which parseHomeJson catches.
     */
    private void parseButton(JSONObject buttonObj) throws JSONException {
        HomeButton aButton = new HomeButton();
        if (buttonObj.has("order"))
            aButton.setOrder(buttonObj.getInt("order"));
        if (buttonObj.has("imageindex"))
            aButton.setImageindex(buttonObj.getInt("imageindex"));
        if (buttonObj.has("text"))
            aButton.setText(buttonObj.getString("text"));
        if (buttonObj.has("imageurl"))
            aButton.setImageurl(buttonObj.getString("imageurl"));
        if (buttonObj.has("uri"))
            aButton.setUri(buttonObj.getString("uri"));
        buttons.add(aButton);
    }

    /**
     * Inflates fragment_home_ws and wires it in initViews, which also starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("test", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_home_ws, container, false);
        initViews(view, inflater);
        return view;
    }

    /**
     * Finds and wires the toolbar, the scroll handling and the two list headers, then attaches the
     * adapter and loads. Request codes used from here are 18 for publishing and 17 for city
     * selection.
     */
    private void initViews(View view, final LayoutInflater inflater) {
        pubButton = (RelativeLayout) view.findViewById(R.id.pub_btn);
        pubButton.setVisibility(View.VISIBLE);
        pubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int userid = app.getUserIndex();
                // A user index of 0 is treated throughout this class as not logged in and leads to
                // the login page instead of the action.
                if (userid == 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    if (intent.handled) {
                        // Launching from the outermost fragment delivers the result to that
                        // fragment's onActivityResult rather than to this nested one.
                        getRootFragment().startActivityForResult(intent, 18);
                    }
                }
            }
        });
        addrText = (TextView) view.findViewById(R.id.home_fragment_addr);
        addrText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PublishTaskCityActivity.class);
                getRootFragment().startActivityForResult(intent, 17);
            }
        });

        funcBtn = (ImageView) view.findViewById(R.id.home_fragment_func);
        funcBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFuncPopup();
            }
        });

        searchHead = (LinearLayout) view.findViewById(R.id.search_head);
        searchHead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });

        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        returnTopBtn = (ImageView) view
                .findViewById(R.id.return_top_btn);
        returnTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listView.setSelection(0);
                searchHead.setVisibility(View.VISIBLE);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swip);
        // The spinner travels between 81dp and 140dp from the top, converted to pixels for this
        // screen.
        swipeRefresh.setProgressViewOffset(false,
                DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        listView = (LoadMoreListView) view.findViewById(R.id.list);
        listView.setLoadMoreListen(this);

        // Universal Image Loader's PauseOnScrollListener pauses image loading during flings only,
        // not during slow scrolls, and forwards every callback to the custom listener passed last.
        PauseOnScrollListener listener = new PauseOnScrollListener(
                ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each scroll callback is passed on to the LoadMoreListView itself so its own
                // load-more handling still runs alongside this listener.
                listView.onScrollStateChanged(view, scrollState);
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) { //滑动一个完成时的操作
                    // When scrolling stops, the first visible position and the top offset of the
                    // first child are recorded; an empty list has no child at index 0, so the
                    // offset becomes 0.
                    scrollFirstPos = view.getFirstVisiblePosition();
                    View firstView = view.getChildAt(0);
                    scrollTop = (null == firstView) ? 0 : firstView.getTop();
                }
            }

            // 过程中
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Log.v("onScroll", "firstVisibleItem: " + firstVisibleItem);
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollTabHolder != null) {
                    scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
                }
                // firstVisibleItem includes header views; for example, at 6 the return-to-top
                // button is shown and at 5 it is hidden.
                if (firstVisibleItem > 5) {
                    returnTopBtn.setVisibility(View.VISIBLE);
                } else {
                    returnTopBtn.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnScrollListener(listener);

        // Headers go in before setAdapter, as older ListView versions require; this class adds
        // two, the hot header and then the tips header, and the row lookups subtract
        // getHeaderViewsCount().
        hotHeader = new HorizontalHeader(mContext, hotHandler);
        hotHeader.showHotLayout();
        hotHeader.setHotDes("快赏24小时热榜");
        listView.addHeaderView(hotHeader.getView());

        // The tips header stays hidden until parseMessageCard finds a card with stat 1.
        tipsHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.qs_header_tips, null);
        tipsLayout = (RelativeLayout) tipsHeaderView.findViewById(R.id.tips_layout);
        tipsLayout.setVisibility(View.GONE);
        tipsImage = (CircleImageView) tipsHeaderView
                .findViewById(R.id.tips_header);
        tipsText = (TextView) tipsHeaderView.findViewById(R.id.tips_text);
        listView.addHeaderView(tipsHeaderView);

        // Once the adapter is attached, viewCreated is set and reload loads straight away, without
        // waiting for the visibility check in loadIfReady.
        listView.setAdapter(adapter);
        viewCreated = true;
        reload();
    }

    /**
     * Applies the parsed buttons and title to the hot header and installs a touch listener that
     * turns pull-to-refresh off while a finger moves on the header, so a horizontal drag there is
     * not taken as a refresh.
     */
    private void initHeader(String buttonsDes) {
        // list的头header,要用view的方式生成
        hotHeader.setButtons(buttons);
        hotHeader.setTitle(buttonsDes);
        // A new listener replaces the previous one on each parse; pull-to-refresh comes back on
        // ACTION_UP or ACTION_CANCEL.
        hotHeader.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the header's own views still
                // receive the touch.
                return false;
            }
        });
    }

    /**
     * Opens HotActivity with type 2; hotHandler calls this when the hot header sends message 1.
     */
    private void openHotActivity() {
        Intent intent = new Intent(mContext, HotActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private AlertDialog popupDialog;
    private com.obmevia.photo.widget.TaskPopupManager taskPopupHelper;
    /**
     * Handles the adapter's navigation messages: 1 opens a recommendation link, 2 follows a user
     * from a recommendation, 3 opens a user space, 4 opens an ad, and 5 follows a user from a "tj"
     * group; 2 and 5 ask for login first.
     */
    private Handler navHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Read once per message, so a login that completes during the handler's work does not
            // change the branch taken.
            int userIndex = app.getUserIndex();
            int uid;
            switch (msg.what) {
                // msg.obj carries the HomeRecommend whose URI is opened, with a slide-in
                // transition only when the deep link is handled.
                case 1:
                    //推荐 点击进入其他页面
                    HomeRecommend recommend = (HomeRecommend) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, recommend.getUri());
                    if (intent.handled) {
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                // arg1 is the user to follow; followRecommendUser then marks matching "xs" items
                // as followed.
                case 2:
                    //关注某人
                    uid = msg.arg1;
                    if (userIndex == 0) {
                        Intent loginintent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginintent);
                    } else {
                        followRecommendUser(uid);
                    }
                    break;
                case 3:
                    //进入个人空间
                    int isIdol = msg.arg1;
                    View view = (View) msg.obj;
                    DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qzspace://" + isIdol);
                    if (intent1.handled) {
                        intent1.putExtra("flag", 0);
                        startActivity(intent1);
                    }
                    break;
                case 4:
                    //点击广告
                    AdInfo ad = (AdInfo) msg.obj;
                    DeepLinkIntent intent2 = new DeepLinkIntent(mContext, ad.getUri());
                    if (intent2.handled) {
                        startActivity(intent2);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                // Same login gate as case 2, but followTjUser updates the user lists inside "tj"
                // items instead.
                case 5:
                    uid = msg.arg1;
                    if (userIndex == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else {
                        followTjUser(uid);
                    }
                    break;
            }
            // Returning false from the callback lets Handler.handleMessage run as well; it is not
            // overridden here.
            return false;
        }
    });


    /**
     * qs 或 sb 的头像或标签
     */
    private Handler actionHandler = new Handler(new Handler.Callback() {
        // Dispatches actions from "qs" items. The cases that will later rebind a row (4, 6, 7, 10,
        // 11) store arg2 in itemIndex before anything else, and praising, commenting and rewarding
        // require login first.
        @Override
        public boolean handleMessage(Message msg) {
            int userIndex = app.getUserIndex();
            int userId;
            switch (msg.what) {
                case 2:
                    //关注某人
                    userId = msg.arg1;
                    if (userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followQsUser(userId);
                    }
                    break;
                case 4:
                    //点赞
                    int qstid = msg.arg1; //qiushangId
                    // itemIndex is stored even when the user is sent to log in, so a later
                    // refreshQsTask targets the row last touched.
                    itemIndex = msg.arg2;
                    if (userIndex == 0) {
                        Intent aIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, aIntent);
                    } else {
                        praiseQs(qstid);
                    }
                    break;
                case 5:
                    //转发
                    int shid = msg.arg1; //qiushangId
                    // Sharing needs no login; arg1 is the item id and arg2 its owner, both kept
                    // for the share report.
                    int shuid = msg.arg2; //qiushang userid
                    shareQs(shid, shuid);
                    break;
                case 6:
                    //进入评论页
                    int tid = msg.arg1; //qiushangId
                    itemIndex = msg.arg2;
                    if (userIndex == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else {
                        openQsComment(tid);
                    }
                    break;
                case 7:
                    //进入详情页
                    int qsldt = msg.arg1; //qs id
                    itemIndex = msg.arg2;
                    openQsDetail(qsldt);
                    break;
                case 8:
                    //查看晒图详情页
                    int picid = msg.arg1;
                    // Only arg2 is used to find the picture's item; arg1 is read but not passed
                    // on.
                    int isQs = msg.arg2;
                    showQsPicture(isQs);
                    break;
                case 9:
                    //进入个人空间
                    int isIdol = msg.arg1;
                    View view = (View) msg.obj;
                    DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qzspace://" + isIdol);
                    if (intent1.handled) {
                        intent1.putExtra("flag", 0);
                        startActivity(intent1);
                    }
                    break;
                case 10:
                    //直接进入评论页
                    int tid2 = msg.arg1;
                    itemIndex = msg.arg2;
                    openQsCommentDirect(tid2);
                    break;
                case 11:
                    //打赏
                    final int taskId = msg.arg1;
                    // arg1 must be final because the dialog callback below captures it; confirming
                    // the dialog calls tipReward with a fixed amount of "0.01".
                    itemIndex = msg.arg2;
                    if (userIndex == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else {
                        // 弹出提示框，如果点确定则进行打赏。
                        DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱",
                                new DialogUtils.DialogActions() {

                                    @Override
                                    public void share() {
                                    }

                                    @Override
                                    public void finish() {

                                        // Only the confirm action sends the reward; the share
                                        // action of the dialog does nothing here.
                                        tipReward(taskId, "0.01");
                                    }
                                });
                    }
                    break;
                case 12:
                    //查看晒图大图
                    int tiid = msg.arg2;
                    showQsGallery(tiid);
                    break;
                case 14:
                    openLabel((Topic) msg.obj);
                    break;
                case 15:
                    String uri = (String) msg.obj;
                    openUri(uri);
                    break;
                case 16:
                    String pruri = (String) msg.obj;
                    openUriNoExtra(pruri);
                    break;
            }
            return false;
        }
    });

    /**
     * Receives the task popup's choices. Cases 1, 2, 5, 6 and 9 open an upload page for the task
     * id in msg.obj with owner arg2 and then dismiss currentPopup; 3 opens a private chat after a
     * login check; 4 opens a user space; 7 and 8 open the award or manage page and dismiss
     * managePopup.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadmomentscapture://" + (Integer) msg.obj);
                        if (intent.handled) {
                            intent.putExtra("url",
                                    "https://www.app-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", "" + (Integer) msg.obj)
                                            .replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(intent, 1);
                        }
                    }
                    // The popup is dismissed whether or not msg.obj was set or the link was
                    // handled.
                    currentPopup.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadmomentalbum://" + (Integer) msg.obj);
                        if (intent.handled) {
                            intent.putExtra("url",
                                    "https://www.app-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", "" + (Integer) msg.obj)
                                            .replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(intent, 1);
                        }
                    }
                    currentPopup.dismiss();
                    break;
                // When not logged in the case breaks early, so openPrivateChat is reached only
                // with a non-zero user index.
                case 3:
                    if (app.getUserIndex() == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                        break;
                    }
                    openPrivateChat(msg.arg1);
                    break;
                case 4: {
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + msg.arg1);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                }
                case 5:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "upoad1pic://" + (Integer) msg.obj);
                        if (intent.handled) {
                            intent.putExtra("url",
                                    "https://www.app-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", "" + (Integer) msg.obj)
                                            .replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(intent, 1);
                        }
                    }
                    currentPopup.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "uploadcartoon://" + (Integer) msg.obj);
                        if (intent.handled) {
                            intent.putExtra("url",
                                    "https://www.app-host.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", "" + (Integer) msg.obj)
                                            .replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(intent, 1);
                        }
                    }
                    currentPopup.dismiss();
                    break;
                case 7:
                    openAwardPage(msg.arg1);
                    managePopup.dismiss();
                    break;
                case 8:
                    openManagePage(msg.arg1);
                    managePopup.dismiss();
                    break;
                case 9:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(mContext,
                                "uploadlink://" + (Integer) msg.obj + "&/&" + msg.arg2);
                        if (intent.handled) {
                            intent.putExtra("url",
                                    "http://app-host.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", "" + (Integer) msg.obj)
                                            .replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(intent, 1);
                        }
                    }
                    currentPopup.dismiss();
                    break;
            }
            return false;
        }
    });

    // 弹窗中的点击
    private Handler popupHandler = new Handler(new Handler.Callback() {
        // Handles the popup dialog's buttons: 1 opens the dialog's link with request code 18 after
        // a login check and then dismisses it; 2 only dismisses it.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (app.getUserIndex() == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                        // Breaking here skips the dismiss, so the dialog stays open while the
                        // login page is shown.
                        break;
                    }
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, (String) msg.obj);
                    if (intent.handled) {
                        getRootFragment().startActivityForResult(intent, 18);
                    }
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

    /**
     * Message 1 from the hot header opens the hot list page.
     */
    private Handler hotHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    openHotActivity();
                    break;
            }
            return false;
        }
    });

    /**
     * Moves the banner pager to the page given in arg1.
     */
    private Handler bannerHandler = new Handler(new Handler.Callback() {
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

    // 加个人
    private void followQsUser(int uid) {
        // Follows a user from a "qs" item. The URL is signed before USER_ID is filled in. For uid
        // 15 the request carries idol=15.
        String url =
                "https://www.app-host.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", uid + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                String stat = "";
                String msg = "";
                boolean isInteger = StringUtils.isNumeric((String) result);
                if (!isInteger) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(
                                (String) result).nextValue();
                        if (json.has("stat"))
                            stat = json.getString("stat");

                        if (json.has("msg"))
                            msg = json.getString("msg");

                        // Only stat "ok" marks each "qs" item owned by that user as followed and
                        // refreshes the adapter without scrolling; the server's msg is shown in a
                        // dialog for every parsed reply, even an empty one.
                        if (stat.equals("ok")) {
                            for (HomeFeedItem hfi : taskList.getList()) {
                                if (hfi.getType().equals("qs")) {
                                    Moment2 moment = hfi.getMomentsItem();
                                    if (moment.getUid() == uid) {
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
            }

            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                Toast.makeText(mContext, "网络不给力！",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The three "qs" openers share the deep link and request code 4 and differ only in the
     * "comment" extra: 1 for the comment view, 0 for the detail page, 2 for direct commenting.
     */
    private void openQsComment(int tid) {
        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qiushangshow://" + tid);
        if (intent1.handled) {
            intent1.putExtra("comment", 1);
            getRootFragment().startActivityForResult(intent1, 4);
        }
    }

    private void openQsDetail(int tid) {
        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qiushangshow://" + tid);
        if (intent1.handled) {
            intent1.putExtra("comment", 0);
            getRootFragment().startActivityForResult(intent1, 4);
        }
    }

    private void openQsCommentDirect(int tid) {
        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qiushangshow://" + tid);
        if (intent1.handled) {
            intent1.putExtra("comment", 2);
            getRootFragment().startActivityForResult(intent1, 4);
        }
    }

    private SharePopup sharePopup;

    /**
     * Builds and shows the share popup for the first "qs" item with the given id; if none matches,
     * nothing is shown, but the ids are still stored for reporting.
     */
    private void shareQs(int taskid, int taskuserid) {
        sharePopup.setSiteUrl("http://www.share-host.example/qzxsweb/pmintask.php?tid=");
        shareTaskId = taskid;
        shareUserId = taskuserid;
        // Non-"qs" items are skipped before getMomentsItem is read, since only "qs" items are
        // accessed through that model here.
        for (HomeFeedItem hfi : taskList.getList()) {
            if (!hfi.getType().equals("qs"))
                continue;

            Moment2 moment = hfi.getMomentsItem();
            if (moment.getId() == taskid) {
                String shPicPath = moment.getThumb();
                String shTitle = moment.getTitle();
                String shDes = moment.getDes();
                // A GIF thumbnail is replaced by the item's face image for the share picture.
                if (shPicPath.endsWith(".gif"))
                    shPicPath = moment.getFace();

                // Fills missing text: both empty gives the fixed defaults, one empty copies the
                // other, and when both exist title and description are swapped before they are
                // passed on.
                if ((StringUtils.isEmpty(shTitle))
                        && (StringUtils.isEmpty(shDes))) {
                    shDes = "图享";
                    shTitle = "我在图享上传了一张照片。";
                } else if ((!StringUtils.isEmpty(shTitle))
                        && (StringUtils.isEmpty(shDes))) {
                    shDes = shTitle;
                } else if ((StringUtils.isEmpty(shTitle))
                        && (!StringUtils.isEmpty(shDes))) {
                    shTitle = shDes;
                } else {
                    String tmp = shTitle;
                    shTitle = shDes;
                    shDes = tmp;
                }

                ShareUtils.shareTaskByCustomer(sharePopup, listView,
                        new ShareCallback(shareResultHandler),
                        new String[]{
                                shDes,
                                shTitle,
                                shPicPath.contains("http://") ? shPicPath
                                        .replace("http://", "") : OssConfig.ossBucketHost + "/" + shPicPath,
                                "" + hfi.getId()});
                break;
            }
        }
    }

    /**
     * Share results: 0 is success and triggers the server report, 1 failure and 2 cancel each only
     * show a toast; the share popup is dismissed in every case.
     */
    private Handler shareResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
                            .show();
                    reportShareQs();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            if (sharePopup != null) {
                sharePopup.dismiss();
            }
            return false;
        }
    });

    /**
     * Sends a reward for a "qs" item. The amount must be non-empty and at least 0.01, and it is
     * cut to two decimals with ROUND_FLOOR, so "0.019" becomes "0.01". On stat "ok" the item is
     * refreshed in place.
     */
    private void tipReward(final int taskId,
                           String awardMoney) {
        if (StringUtils.isEmpty(awardMoney)) {
            DialogUtils.showMessageDialog(mContext, "请输入赏金");
        } else {
            // Float.parseFloat throws NumberFormatException on a non-numeric amount; the only
            // caller in this class passes "0.01".
            float money = Float.parseFloat(awardMoney);
            Log.v("awardMoney", "" + money);
            if (money < 0.01f) {
                DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
            } else {
                BigDecimal decimal = new BigDecimal(awardMoney);
                String showScoreDis = decimal.setScale(2,
                        BigDecimal.ROUND_FLOOR).toString();
                String taskTipUrl = "https://www.app-host.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // Signing happens before TASK_ID and AWARD are filled in.
                taskTipUrl = app.buildSignedUrl(taskTipUrl);
                taskTipUrl = taskTipUrl.replace("TASK_ID", taskId + "")
                        .replace("AWARD", showScoreDis);
                Log.v("awardMoney", taskTipUrl);
                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(
                        taskTipUrl,
                        new AjaxCallBack<Object>() {
                            public void onSuccess(Object json) {
                                String stat = "";
                                String msg = "";
                                boolean isInteger = StringUtils
                                        .isNumeric((String) json);
                                if (!isInteger) {
                                    JSONObject taskObj;
                                    try {
                                        taskObj = (JSONObject) new JSONTokener(
                                                (String) json).nextValue();
                                        if (taskObj.has("stat"))
                                            stat = taskObj.getString("stat");

                                        if (taskObj.has("msg"))
                                            msg = taskObj.getString("msg");
                                        // The row refresh uses itemIndex, which actionHandler set
                                        // when the reward dialog was opened.
                                        if (stat.equals("ok")) {
                                            refreshQsTask(taskId); // 刷新该项
                                        }
                                        Toast.makeText(mContext, msg,
                                                Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                    } catch (ClassCastException e) {
                                    }
                                }
                            }

                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                Toast.makeText(mContext, "网络不给力！",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }

    /**
     * Reports a finished "qs" share using the ids stored by shareQs; both the result and any
     * failure are ignored.
     */
    private void reportShareQs() {
        String shareUrl = "https://www.app-host.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        shareUrl = app.buildSignedUrl(shareUrl);
        shareUrl = shareUrl.replace("TASK_ID", shareTaskId + "").replace(
                "TUSER_ID", shareUserId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(
                shareUrl,
                new AjaxCallBack<Object>() {
                    public void onSuccess(Object json) {
                    }

                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }
                });
    }

    // 点赞
    private void praiseQs(int taskId) {
        // Sends a praise for a "qs" item; any successful HTTP reply triggers refreshQsTask without
        // checking the body, so the row shows the server's new counts.
        String url = "https://www.app-host.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", taskId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                refreshQsTask(taskId); // 刷新该项
            }

            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                Toast.makeText(mContext, "网络不给力！",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the image viewer for a "qs" item. The loop keeps the last matching item; if none
     * matches, logoPath stays empty and the viewer gets a URL that ends with the bucket host and
     * "/".
     */
    private void showQsPicture(int isQs) {
        String logoPath = "";
        String quid = "";
        for (HomeFeedItem hfi : taskList.getList()) {
            if (hfi.getType().equals("qs") && hfi.getId() == isQs) {
                Moment2 moment = hfi.getMomentsItem();
                logoPath = moment.getPic();
                quid = moment.getId() + "";
            }
        }
        if (logoPath.endsWith(".gif")) {
            Intent intent = new Intent(mContext, GifShowActivity.class);
            intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + logoPath);
            intent.putExtra("pid", quid);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, QsShowActivity.class);
            intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + logoPath);
            intent.putExtra("pid", quid);
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Opens the album gallery for a "qs" item, with the placeholder text as default title and
     * description and an empty list when no item matches.
     */
    private void showQsGallery(int isQs) {
        List<com.obmevia.photo.moments.Photo> pic_list = new ArrayList<com.obmevia.photo.moments.Photo>();
        Intent intent = new Intent(mContext, QsGrallaryShowActivity.class);
        // Passes the value of the position field as the starting page.
        intent.putExtra("position", position);
        String qsDes = "图享";
        String qsTitle = "图享";
        for (HomeFeedItem hfi : taskList.getList()) {
            if (hfi.getType().equals("qs") && hfi.getId() == isQs) {
                Moment2 moment = hfi.getMomentsItem();
                qsDes = moment.getDes();
                qsTitle = moment.getTitle();
                pic_list = moment.getAlbumList();
            }
        }
        intent.putExtra("des", qsDes);
        intent.putExtra("title", qsTitle);
        intent.putExtra("taskid", isQs + "");
        Bundle bundle = new Bundle();
        // The album list is put into the bundle as a parcelable ArrayList under "mlist".
        bundle.putParcelableArrayList("mlist", (ArrayList) pic_list);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * taskId 为 0 时不做任何操作
     *
     * @param taskId
     */
    public void refreshQsTask(final int taskId) {
        // Fetches one "qs" item and copies its award, share, discuss, praise and follow values
        // into the matching feed model, then rebinds the visible row. Here TASK_ID is filled in
        // before signing. Failures are ignored.
        if (taskId != 0) {
            String getThisUrl = "https://www.app-host.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            getThisUrl = getThisUrl.replace("TASK_ID", taskId + "");
            getThisUrl = app.buildSignedUrl(getThisUrl);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());

            finalHttp.get(getThisUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    boolean isInteger = StringUtils.isNumeric((String) t);
                    if (!isInteger) {
                        try {
                            JSONObject tid = (JSONObject) new JSONTokener((String) t)
                                    .nextValue();
                            Moment2 tempMoment = new Moment2();
                            // Moment2.data fills a temporary model; only the five counters are
                            // copied, so the rest of the existing item, such as its pictures,
                            // stays as it was.
                            tempMoment.data(tid);

                            for (HomeFeedItem hfi : taskList.getList()) {
                                if (hfi.getType().equals("qs") && taskId == hfi.getId()) {
                                    Moment2 moment2 = hfi.getMomentsItem();
                                    moment2.setAwardCount(tempMoment.getAwardCount());
                                    moment2.setShare(tempMoment.getShare());
                                    moment2.setDiscussCount(tempMoment.getDiscussCount());
                                    moment2.setPraise(tempMoment.getPraise());
                                    moment2.setFollow(tempMoment.getFollow());
                                    refreshQsItem(moment2);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
        }
    }

    /**
     * Rebinds one "qs" row without notifying the whole adapter. The child index is itemIndex minus
     * (first visible position minus header count); with 2 headers, first visible position 5 and
     * itemIndex 6, it is 6 - (5 - 2) = 3.
     */
    private void refreshQsItem(Moment2 moment) {
        int visiblePos = listView.getFirstVisiblePosition();
        Log.v("refreshItem", "itemIndex:" + itemIndex + "---visiblePosition:"
                + visiblePos);
        // A negative index means the row is scrolled above the screen and nothing is done; a row
        // below the screen gives a null child, which the next check skips.
        if (itemIndex - (visiblePos - listView.getHeaderViewsCount()) >= 0) {
            View view = listView
                    .getChildAt(itemIndex
                            - (visiblePos - listView.getHeaderViewsCount()));
            if (view != null) {
                // The row's ViewHolder is taken from the view tag and HomeFeedAdapter redraws it
                // with the updated model.
                HomeFeedAdapter.ViewHolder holder = (HomeFeedAdapter.ViewHolder) view.getTag();
                adapter.rebindQiushangItem(holder, moment, itemIndex);
            }
        }
    }

    /**
     * Chooses one of six task popups by the typeIndex string, for example "110" gives menu 3 and
     * "1111" menu 6, and shows it at the top-left of the list's window.
     */
    private void showPopupMenu(int taskId, int sourceType, String typeIndex) {
        taskPopupHelper.setTaskid(taskId);
        taskPopupHelper.setSourceType(sourceType);
        // An unlisted typeIndex leaves currentPopup unchanged, so the last shown menu, if any, is
        // shown again with the new task id set on the helper.
        if (typeIndex.equals("100")) {
            currentPopup = taskPopupHelper.getCapturePopup();
        } else if (typeIndex.equals("110")) {
            currentPopup = taskPopupHelper.getCapturePopupMenu3();
        } else if (typeIndex.equals("111")) {
            currentPopup = taskPopupHelper.getCapturePopupMenu2();
        } else if (typeIndex.equals("10")) {
            currentPopup = taskPopupHelper.getCapturePopupMenu4();
        } else if (typeIndex.equals("1101")) {
            currentPopup = taskPopupHelper.getCapturePopupMenu5();
        } else if (typeIndex.equals("1111")) {
            currentPopup = taskPopupHelper.getCapturePopupMenu6();
        }
        if (currentPopup != null) {
            currentPopup.showAtLocation(listView, 0, 0, 0);
            currentPopup.update();
        }
    }

    // 加个人
    private void followSbUser(int idolid) {
        // Same follow request as followQsUser, but a reply of "ok" marks "sb" items, compared by
        // the task owner's user id.
        String url = "https://www.app-host.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", idolid + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                String stat = "";
                String msg = "";
                boolean isInteger = StringUtils.isNumeric((String) result);
                if (!isInteger) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(
                                (String) result).nextValue();
                        if (json.has("stat"))
                            stat = json.getString("stat");
                        if (json.has("msg"))
                            msg = json.getString("msg");
                        if (stat.equals("ok")) {
                            for (HomeFeedItem hfi : taskList.getList()) {
                                if (hfi.getType().equals("sb")) {
                                    Moment moment = hfi.getTaskItem();
                                    if (moment.getUserId() == idolid) {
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
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 获取用户信息后打开私聊
    private void openPrivateChat(int userIds) {
        // Fetches user details for the given id and opens a private chat; USER_IDS is filled in
        // before signing.
        String uurl = "https://www.app-host.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // replaceAll treats the first argument as a regular expression; "USER_IDS" contains no
        // special characters, so it behaves as a plain replace.
        uurl = uurl.replaceAll("USER_IDS", userIds + "");
        uurl = app.buildSignedUrl(uurl);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(uurl, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                UserInfos userInfos;
                try {
                    JSONObject json = (JSONObject) new JSONTokener(
                            (String) result).nextValue();
                    JSONArray jsonUsers = json.getJSONArray("list");
                    for (int i = 0; i < jsonUsers.length(); i++) {
                        JSONObject user = (JSONObject) jsonUsers.get(i);
                        String id = "";
                        String name = "";
                        String logo = "";
                        if (user.has("uid")) {
                            id = user.getString("uid");
                        }
                        // Nicknames arrive URL-encoded and are decoded as UTF-8; a malformed
                        // encoding throws IllegalArgumentException and the name becomes empty
                        // rather than aborting the loop.
                        if (user.has("usNickName")) {
                            try {
                                name = URLDecoder.decode(
                                        user.getString("usNickName"),
                                        "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                name = "";
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                name = "";
                            }
                        }
                        if (user.has("usFace")) {
                            logo = user.getString("usFace");
                        }
                        // Each user is saved to the local user table before the chat starts, and a
                        // chat is started for every entry in "list", not only the first.
                        userInfosDb.saveUserInfo(id, name, logo);
                        userInfos = new UserInfos();
                        userInfos.setUserid(id);
                        userInfos.setUsername(name);
                        userInfos.setPortrait(logo);
                        new DeepLinkIntent().startPrivateChat(app, mContext, userInfos);
                    }
                } catch (JSONException e) {
                } catch (ClassCastException e) {
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the label page for a topic with "from" set to 0.
     */
    private void openLabel(Topic topic) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", topic);
        intent.putExtra("from", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens any deep link; the slide-in transition is applied even when the link is not handled
     * and no activity starts.
     */
    private void openUri(String uri) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        if (intent.handled) {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Like openUri, but adds the index of the item to open as the "position" extra.
     */
    private void openUriAt(String uri, int index) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        intent.putExtra("position", index); //要打开的item的索引
        if (intent.handled) {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens the photo viewer for an "sb" item at the tapped picture. The description comes from
     * the last matching "sb" item, with the placeholder text when none matches.
     */
    private void openMomentsPhoto(int taskId, int position, ArrayList<MomentPhoto> imgList) {
        Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", taskId);
        bundle.putParcelableArrayList("mlist", imgList);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        String sbTasktitle = "图享";
        for (HomeFeedItem hfi : taskList.getList()) {
            if (hfi.getType().equals("sb") && hfi.getId() == taskId) {
                Moment moment = hfi.getTaskItem();
                sbTasktitle = moment.getDes();
            }
        }
        intent.putExtra("des", sbTasktitle);
        intent.putExtra("taskid", taskId);
        startActivity(intent);
    }

    /**
     * Opens the comment view of an "sb" item through its deep link with request code 2;
     * openSbDetail uses the same request code but starts the detail activity directly.
     */
    private void openSbComment(int Id) {
        DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "mintakshow://" + Id);
        if (intent1.handled) {
            intent1.putExtra("comment", 1);
            getRootFragment().startActivityForResult(intent1, 2);
        }
    }

    private void openSbDetail(int Id) {
        Intent intent = new Intent(mContext, QieziMomentsTaskDetailActivity3.class);
        intent.putExtra("taskid", Id);
        intent.putExtra("comment", 0);
        getRootFragment().startActivityForResult(intent, 2);
    }

    /**
     * Shares an "sb" item, using its description as both title and text and its face image as the
     * picture; the site URL is set to empty for this kind of share.
     */
    private void shareSb(int taskid, int uid) {
        sharePopup.setSiteUrl("");
        shareTaskId = taskid;
        shareUserId = uid;

        for (HomeFeedItem hfi : taskList.getList()) {
            if (hfi.getType().equals("sb") && hfi.getId() == taskid) {
                Moment moment = hfi.getTaskItem();
                ShareUtils.shareTaskByCustomer(sharePopup, listView,
                        new ShareCallback(momentShareHandler),
                        new String[]{
                                moment.getDes(),
                                moment.getDes(),
                                moment.getFace().contains("http://") ? moment
                                        .getFace().replace("http://", "")
                                        : OssConfig.ossBucketHost + "/" + moment.getFace(),
                                moment.getTaskId() + ""});
                break;
            }
        }
    }

    // 获取分享结果
    private Handler momentShareHandler = new Handler(new Handler.Callback() {
        // Same result handling as shareResultHandler, but a success reports the share through
        // reportShareSb.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功",
                            Toast.LENGTH_SHORT).show();
                    reportShareSb();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            if (sharePopup != null) {
                sharePopup.dismiss();
            }
            return false;
        }
    });

    /**
     * Reports a finished "sb" share with the ids stored by shareSb; the response is ignored.
     */
    private void reportShareSb() {
        String shareUrl = "https://www.app-host.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        shareUrl = app.buildSignedUrl(shareUrl);
        shareUrl = shareUrl.replace("TASK_ID", shareTaskId + "").replace(
                "TUSER_ID", shareUserId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(
                shareUrl,
                new AjaxCallBack<Object>() {
                    public void onSuccess(Object json) {
                    }

                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }
                });
    }

    // 点赞
    private void praiseSb(int taskId) {
        // Sends a praise for an "sb" item; any successful reply triggers refreshSbTask for the row
        // stored in itemIndex.
        String url = "https://www.app-host.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", taskId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                refreshSbTask(taskId); // 刷新该项
            }

            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Shows the manage popup for a task. The popup is built only on the first call and reused
     * afterwards, while the helper's task id is updated on every call.
     */
    private void showManagePopup(int taskid) {
        taskPopupHelper.setTaskid(taskid);
        if (managePopup == null) {
            managePopup = taskPopupHelper.getManagePopup();
            Log.v("typeindex", "new manageWindow");
        }
        if (managePopup != null) {
            managePopup.showAtLocation(listView, 0, 0, 0);
            managePopup.update();
        }
    }

    /**
     * Award and manage pages open through deep links with request code 12, delivered to the
     * outermost fragment.
     */
    private void openAwardPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "awardpage://" + taskid);
        if (intent.handled) {
            getRootFragment().startActivityForResult(intent, 12);
        }
    }

    private void openManagePage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "managepage://" + taskid);
        if (intent.handled) {
            getRootFragment().startActivityForResult(intent, 12);
        }
    }

    /**
     * taskId 为 0 时不做任何操作
     *
     * @param taskId
     */
    public void refreshSbTask(final int taskId) {
        // Fetches one "sb" item and copies its photo list, total, discuss total and praise into
        // the matching feed model, then rebinds the visible row; a zero id does nothing and
        // failures are ignored.
        if (taskId != 0) {
            String getThisUrl = "https://www.app-host.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            getThisUrl = getThisUrl.replace("TASK_ID", taskId + "");
            getThisUrl = app.buildSignedUrl(getThisUrl);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(getThisUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    boolean isInteger = StringUtils.isNumeric((String) t);
                    if (!isInteger) {
                        try {
                            JSONObject tid = (JSONObject) new JSONTokener((String) t)
                                    .nextValue();
                            Moment tempMoment = new Moment();
                            tempMoment.data(tid);

                            for (HomeFeedItem hfi : taskList.getList()) {
                                if (hfi.getType().equals("sb") && taskId == hfi.getId()) {
                                    Moment moment = hfi.getTaskItem();
                                    moment.setPhotoList(tempMoment.getPhotoList());
                                    moment.setTotalCount(tempMoment.getTotalCount());
                                    moment.setDiscussTotal(tempMoment.getDiscussTotal());
                                    moment.setPraise(tempMoment.getPraise());
                                    refreshSbItem(moment);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                }
            });
        }
    }

    /**
     * Rebinds the visible "sb" row with the same child-index arithmetic as refreshQsItem, skipping
     * rows that are off screen.
     */
    private void refreshSbItem(Moment moment) {
        int visiblePos = listView.getFirstVisiblePosition();
        if (itemIndex - (visiblePos - listView.getHeaderViewsCount()) >= 0) {
            View view = listView
                    .getChildAt(itemIndex
                            - (visiblePos - listView.getHeaderViewsCount()));
            if (view != null) {
                HomeFeedAdapter.ViewHolder holder = (HomeFeedAdapter.ViewHolder) view.getTag();
                adapter.rebindShangbaItem(holder, moment, itemIndex);
            }
        }
    }

    // 加个人
    private void followRecommendUser(int follow) {
        // Follows a user from a recommendation; on "ok" every "xs" item whose publisher id equals
        // the followed id is marked as focused. An empty publisher id counts as 0.
        String url = "https://www.app-host.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", follow + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                String stat = "";
                String msg = "";
                boolean isInteger = StringUtils.isNumeric((String) result);
                if (!isInteger) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(
                                (String) result).nextValue();
                        if (json.has("stat"))
                            stat = json.getString("stat");
                        if (json.has("msg"))
                            msg = json.getString("msg");
                        if (stat.equals("ok")) {
                            for (HomeFeedItem hfi : taskList.getList()) {
                                if (hfi.getType().equals("xs")) {
                                    HomeRecommend recommend = hfi.getHomeRecommend();
                                    int follow_id = StringUtils.isEmpty(recommend.getPubUid()) ? 0 : Integer.parseInt(recommend.getPubUid());
                                    if (follow_id == follow) {
                                        recommend.setFocus("yes");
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

            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 加个人
    private void followTjUser(int follow) {
        // Follows a user from a "tj" group; on "ok" every user with that uid inside any "tj"
        // item's user list is marked as focused before the adapter refreshes.
        String url = "https://www.app-host.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", follow + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object result) {
                String stat = "";
                String msg = "";
                boolean isInteger = StringUtils.isNumeric((String) result);
                if (!isInteger) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener(
                                (String) result).nextValue();
                        if (json.has("stat"))
                            stat = json.getString("stat");
                        if (json.has("msg"))
                            msg = json.getString("msg");
                        if (stat.equals("ok")) {
                            for (HomeFeedItem hfi : taskList.getList()) {
                                if (hfi.getType().equals("tj")) {
                                    for (UserInfo userInfo : hfi.getUserInfo().getUsers()) {
                                        if (userInfo.getUid() == follow) {
                                            userInfo.setFocus("yes");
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

            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens a deep link with no extras, with the same transition behaviour as openUri.
     */
    private void openUriNoExtra(String uri) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        if (intent.handled) {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * The scroll-holder callbacks are required by ScrollTabHolderFragment and do nothing here;
     * this fragment forwards its own scrolling from the list listener instead.
     */
    @Override
    public void adjustScroll(int userId) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Returning false leaves touches for other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the next page at the loader's current offset with page size 10. Fewer than 10 new
     * items ends paging: for example, 7 shows the end message and hides the footer, while exactly
     * 10 keeps it active. refreshAdapter keeps the scroll position.
     */
    @Override
    public void onLoadMore() {
        String url = homeUrlTemplate.replace("BEGIN", taskList.getBegin() + "").replace("STEP", "10");
        url = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                Log.i("HomeGzFragment", (String) t);
                if (taskList.readDataByKey((String) t, "tasklist") < 10) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshAdapter();
                parsePopup((String) t);
            }

            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                // On failure the footer is reset with an empty message so another load-more can be
                // triggered.
                listView.onLoadComplete("");
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * A pull-to-refresh reloads the first page and replaces the list.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    public void reload() {
        loadData();
    }

    /**
     * Rebinds the adapter to the current list without scrolling, for in-place model changes and
     * appended pages.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setList(taskList.getList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks up the parent chain and returns the outermost fragment, or this one when it has no
     * parent; results of startActivityForResult then go to that fragment.
     */
    private Fragment getRootFragment() {
        Fragment fragment = this;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            fragment = parentFragment;
            while ((parentFragment = fragment.getParentFragment()) != null) {
                fragment = parentFragment;
            }
        }
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint is read after super has stored the flag; the hint can arrive before
        // the view exists, which loadIfReady guards against.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisibleShown();
        } else {
            visibleToUser = false;
            onVisibleHidden();
        }
    }

    protected void onVisibleShown() {
        loadIfReady();
    }

    /**
     * Example: when the tab becomes visible before onCreateView, viewCreated is still false and
     * nothing loads; onActivityCreated calls this again once the view exists.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser && !dataLoaded) {
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    protected void onVisibleHidden() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag allows the next visible, created view to load again.
        dataLoaded = false;
    }

    /**
     * Closes a share popup that may still be open when the user returns from the sharing app.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    private com.obmevia.photo.widget.PublishPopupWindow funcPopup;

    /**
     * Maps the publish menu choices 1 to 3 to their deep links and starts the page only when the
     * link is handled.
     */
    private Handler publishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DeepLinkIntent intent = null;
            switch (msg.what) {
                case 1:
                    intent = new DeepLinkIntent(mContext, "pubtask://normal");
                    break;
                case 2:
                    intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    break;
                case 3:
                    intent = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
                    break;
            }
            if (intent.handled) {
                startActivity(intent);
            }
            return false;
        }
    });

    /**
     * Creates a new publish popup on each tap and shows it anchored to the function button.
     */
    private void showFuncPopup() {
        funcPopup = new com.obmevia.photo.widget.PublishPopupWindow(
                mContext, publishHandler);
        funcPopup.showAtView(funcBtn);
    }

    /**
     * Dispatches actions from "sb" items. Praise, comment and detail store arg2 in itemIndex for
     * the later row refresh, and popup menus, follows, award, praise, comment and manage pages
     * require login first.
     */
    private Handler itemActionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int userIndex = app.getUserIndex();
            int taskId;
            int userId;
            switch (msg.what) {
                case 1:
                    //弹出式菜单
                    taskId = msg.arg1;
                    // arg2 is passed on as showPopupMenu's source type, and msg.obj supplies the
                    // typeIndex string that picks the menu.
                    userId = msg.arg2;
                    String uri = (String) msg.obj;
                    if (userIndex == 0) {
                        Intent aIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, aIntent);
                    } else {
                        showPopupMenu(taskId, userId, uri);
                    }
                    break;
                case 2:
                    //关注某人
                    taskId = msg.arg1;
                    // arg1 is passed to followSbUser as the id of the user to follow.
                    if (userIndex == 0) {
                        Intent aIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, aIntent);
                    } else {
                        followSbUser(taskId);
                    }
                    break;
                case 3:
                    //打赏页
                    taskId = msg.arg1;
                    if (userIndex == 0) {
                        Intent aIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, aIntent);
                    } else {
                        openAwardPage(taskId);
                    }
                    break;
                case 4:
                    //点赞
                    taskId = msg.arg1;
                    itemIndex = msg.arg2;
                    if (userIndex == 0) {
                        Intent aIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, aIntent);
                    } else {
                        praiseSb(taskId);
                    }
                    break;
                case 5:
                    //转发
                    taskId = msg.arg1;
                    userId = msg.arg2;
                    shareSb(taskId, userId);
                    break;
                case 6:
                    //进入评论页
                    taskId = msg.arg1;
                    itemIndex = msg.arg2;
                    if (userIndex == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else {
                        openSbComment(taskId);
                    }
                    break;
                case 7:
                    //进入详情页
                    taskId = msg.arg1;
                    itemIndex = msg.arg2;
                    openSbDetail(taskId);
                    break;
                case 8:
                    //查看晒图大图
                    int picid1 = msg.arg1;
                    // arg2 is the task id and arg1 the tapped picture's position; msg.obj holds
                    // the photo list.
                    int picid2 = msg.arg2;
                    ArrayList<MomentPhoto> imgList = (ArrayList<MomentPhoto>) msg.obj;
                    openMomentsPhoto(picid2, picid1, imgList);
                    break;
                case 9:
                    //进入个人空间
                    int isIdol = msg.arg1;
                    View view = (View) msg.obj;
                    DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qzspace://" + isIdol);
                    if (intent1.handled) {
                        intent1.putExtra("flag", 0);
                        startActivity(intent1);
                    }
                    break;
                case 11:
                    //管理页
                    taskId = msg.arg1;
                    if (userIndex == 0) {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else {
                        openManagePage(taskId);
                    }
                    break;
                case 12:
                    //弹出管理窗口
                    taskId = msg.arg1;
                    // The manage popup opens without a login check, unlike the manage page in case
                    // 11.
                    showManagePopup(taskId);
                    break;
                case 14:
                    openLabel((Topic) msg.obj);
                    break;
                case 15:
                    String targetUri = (String) msg.obj;
                    int index = msg.arg1;
                    // arg1 is the index of the item the opened page should show first.
                    openUriAt(targetUri, index);
                    break;
            }
            return false;
        }
    });

}
