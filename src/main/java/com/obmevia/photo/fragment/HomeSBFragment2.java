/*
 * Shows a paged feed of tasks in a pull-to-refresh list, with a button header and a tips header
 * above it. loadHomeData fetches page one. The same response fills the header's buttons, may open
 * a server-driven popup dialog and sets the tips row. onLoadMore appends further pages of 10.
 * Rows, popup menus, share callbacks and dialogs report taps by posting Messages to the Handler
 * fields below. Those handlers send a logged-out user (userIndex 0) to the login page or open the
 * matching deep-link screen. Screens whose results matter are started with request codes 13, 15,
 * 16 or 18 through a parent fragment, and the public refreshTask, parseMomentPhotos and
 * updateMomentPhotos methods then patch the cached tasks and redraw them.
 */
package com.obmevia.photo.fragment;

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
import android.widget.LinearLayout;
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
import com.obmevia.photo.XuanShangActivity;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsAdapter2;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.TaskListResponse;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.moments.TopicList;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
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
 * Registers itself as the swipe layout's refresh listener, so a pull calls onRefresh and then
 * loadHomeData. It is also the list's load-more listener, so reaching the bottom calls onLoadMore,
 * which fetches the next page.
 */
public class HomeSBFragment2 extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    private View errorView;
    private PhotoApplication app;
    private SwipeRefreshLayout swipeRefresh;
    private Context mContext;
    private ImageView returnTopButton;
    /**
     * The first visible position and its top offset are written only when scrolling goes idle.
     */
    private int savedFirstVisible;
    private int savedTop;
    private UserInfosDb userInfosDb;
    /**
     * userVisible, initialized and lazyLoaded together decide whether lazyLoad may start a load.
     * lazyLoaded is reset in onDestroyView, so a recreated view loads again.
     */
    protected boolean userVisible;
    private boolean initialized;
    private boolean lazyLoaded;
    /**
     * Sizes and counts read from the home response when present. They keep their last value when a
     * later response omits them.
     */
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;
    private int bannerWidth;
    private int bannerHeight;
    private LoadMoreListView listView;
    /**
     * The first list header. It carries the quick buttons and the hot-rank entry, and reports taps
     * through headerHandler.
     */
    private HorizontalHeader headerFragment;
    private TaskPopupManager taskMenu;
    /**
     * Cleared and refilled on each successful parse of page one, in server order.
     */
    private List<HomeBanner> bannerList = new ArrayList<>();
    private List<HomeButton> buttonList = new ArrayList<>();
    private List<HomeRecommend> recommendList = new ArrayList<>();
    private MomentsAdapter2 momentsAdapter;
    private RelativeLayout pubButton;
    private com.obmevia.photo.sharepage.SharePopup sharePage;
    /**
     * The task and owner of the last share, kept so that reportShare can send them after the share
     * callback arrives.
     */
    private int shareTaskId;
    private int shareUserId;
    /**
     * Whichever upload popup showUploadMenu chose last. uploadHandler dismisses it after acting.
     */
    private PopupWindow menuPopup;
    /**
     * Built once on first use and then reused for every later manage request.
     */
    private PopupWindow manageWindow;
    private AlertDialog popupDialog;
    private int position;
    /**
     * Adapter position of the row whose comment or like page was opened last. refreshMomentItem
     * uses it to find the row to redraw.
     */
    private int pendingPosition;
    /**
     * A new executor is made in onStart and shut down in onStop.
     */
    private ScheduledExecutorService scheduler;

    private PopupContent popupInfo;
    private RulePopup popupHelper;

    /**
     * Holds the loaded tasks and the offset for the next page. It is cleared only when page one
     * loads successfully.
     */
    private TaskListResponse momentList;
    private TopicList momentsStats;
    private View footerView;

    /**
     * UI Handler
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A user index of 0 means nobody is logged in. Each guarded case then opens the login
            // page instead of acting.
            int loginIndex = app.getUserIndex();
            switch (msg.what) {
                case 1: //分享悬赏
                    // arg1 is the task, arg2 a user id, and obj the status string that
                    // showUploadMenu maps to a menu variant.
                    int taskId = msg.arg1;
                    int userId = msg.arg2;
                    String type = (String) msg.obj;
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        showUploadMenu(taskId, userId, type);
                    }
                    break;
                case 2:
                    int idol = msg.arg1;
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followUser(idol);
                    }
                    break;
                case 3:
                    int tid = msg.arg1;
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openAwardPage(tid);
                    }
                    break;
                case 4:
                    int aid = msg.arg1;
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        praiseTask(aid);
                    }
                    break;
                case 5:
                    int share = msg.arg1;
                    int taskUserId = msg.arg2;
                    shareTask(share, taskUserId);
                    break;
                case 6:
                    int taskId1 = msg.arg1;
                    // The row position is saved before the login check, so even a redirect to
                    // login overwrites the previous value.
                    pendingPosition = msg.arg2;
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openCommentPage(taskId1);
                    }
                    break;
                case 7:
                    int taskId2 = msg.arg1;
                    pendingPosition = msg.arg2;
                    openLikePage(taskId2);
                    break;
                case 8:
                    // arg1 is the index of the tapped photo and arg2 the task id. The list in obj
                    // is handed on unchanged.
                    int start = msg.arg1;
                    int taskId3 = msg.arg2;
                    ArrayList<MomentPhoto> photoList = (ArrayList<MomentPhoto>) msg.obj;
                    openPhotoShow(taskId3, start, photoList);
                    break;
                case 9:
                    int tid1 = msg.arg1;
                    View panel = (View) msg.obj;
                    DeepLinkIntent intent1 = new DeepLinkIntent(mContext, "qzspace://" + tid1);
                    if (intent1.handled) {
                        intent1.putExtra("flag", 0);
                        startActivity(intent1);
                    }
                    break;
                case 11:
                    int taskId4 = msg.arg1;
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openManagePage(taskId4);
                    }
                    break;
                case 12:
                    int assignId = msg.arg1;
                    showManageWindow(assignId);
                    break;
                case 14:
                    final Topic topic = (Topic) msg.obj;
                    openLabel(topic);
                    break;
                case 15:
                    String Uri = (String) msg.obj;
                    int from = msg.arg1;
                    openUri(Uri, from);
                // Case 15 runs into default, which only breaks, so the fall-through has no further
                // effect.
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run. That method does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Receives choices from the popups built by TaskPopupManager, which got this handler in
     * onCreate. In the upload cases obj holds the task id as an Integer and arg2 the task's user
     * id. The upload screen starts only when obj is non-null and the deep link is handled, but the
     * menu is dismissed either way.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(
                                mContext, "uploadmomentscapture://"
                                + (Integer) msg.obj);
                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra(
                                    "url",
                                    "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", ""
                                                    + (Integer) msg.obj).replace("TUSER_ID",
                                                    msg.arg2 + ""));
                            // Started from the parent fragment with request code 16, so that
                            // fragment receives the upload result, not this one.
                            getParentFragment().startActivityForResult(
                                    deepLinkIntent, 16);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(
                                mContext, "uploadmomentalbum://"
                                + (Integer) msg.obj);
                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra(
                                    "url",
                                    "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", ""
                                                    + (Integer) msg.obj).replace("TUSER_ID",
                                                    msg.arg2 + ""));
                            getParentFragment().startActivityForResult(
                                    deepLinkIntent, 16);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 3:
                    // Logged-in users go to fetchUserInfos, which looks up arg1 and then opens a
                    // private chat with that user.
                    int loginIndex = app.getUserIndex();
                    if (loginIndex == 0) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        fetchUserInfos(msg.arg1);
                    }
                    break;
                case 4:
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://"
                            + msg.arg1);
                    if (intent.handled) {
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    }
                    break;
                case 5:
                    if (msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "upoad1pic://"
                                + (Integer) msg.obj);
                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra("url", "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", ""
                                            + (Integer) msg.obj).replace("TUSER_ID",
                                            msg.arg2 + ""));
                            getParentFragment().startActivityForResult(deepLinkIntent, 16);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(
                                mContext, "uploadcartoon://"
                                + (Integer) msg.obj);
                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra(
                                    "url",
                                    "https://www.photo-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", ""
                                                    + (Integer) msg.obj).replace("TUSER_ID",
                                                    msg.arg2 + ""));
                            getParentFragment().startActivityForResult(deepLinkIntent, 16);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 7:
                    openAwardPage(msg.arg1);
                    // Cases 7 and 8 come from the manage popup, so they dismiss manageWindow
                    // rather than menuPopup.
                    manageWindow.dismiss();
                    break;
                case 8:
                    openManagePage(msg.arg1);
                    manageWindow.dismiss();
                    break;
                case 9:
                    if (msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(
                                mContext, "uploadlink://"
                                + (Integer) msg.obj + "&/&" + msg.arg2);
                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra(
                                    "url",
                                    "http://photo-app.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                            .replace("TASK_ID", ""
                                                    + (Integer) msg.obj).replace("TUSER_ID",
                                                    msg.arg2 + ""));
                            getParentFragment().startActivityForResult(deepLinkIntent, 16);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private Handler headerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    openHotRank();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * what is the share outcome posted through ShareCallback. Only case 0 reports the share to the
     * server. The share page is dismissed after every outcome, including unknown codes.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
                            .show();
                    reportShare();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT)
                            .show();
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
    private HomeBannerHolder pagerState = null;
    private QuickButtonPanel tabHolder = null;
    /**
     * Moves the banner pager on the main thread. PageSwitchTask runs on the scheduler's background
     * thread and only posts the index here.
     */
    private Handler pageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pagerState.viewPager.setCurrentItem(msg.arg1);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Serves the dialog from showPopup. Case 1 opens the link in obj (request code 18) for
     * logged-in users and closes the dialog; logged-out users get the login page and the dialog
     * stays open. Case 2 only closes it.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int loginIndex = app.getUserIndex();
                    if (loginIndex == 0) {
                        Intent intentPopup = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intentPopup);
                    } else {
                        DeepLinkIntent linkIntent = new DeepLinkIntent(mContext, (String) msg.obj);
                        if (linkIntent.handled) {
                            getParentFragment().startActivityForResult(linkIntent, 18);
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
    boolean firstLoad = true;
    /**
     * Set only when the tips object has a stat, so a missing stat keeps the previous value, 0 at
     * first.
     */
    private int tipsStat;
    private View headerTipsView;
    private RelativeLayout tipsLayout;
    private CircleImageView tipsHeader;
    private TextView tipsText;
    private String para;
    private String secondParam;

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onTabScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }


    /**
     * auto switch pager
     */
    private class PageSwitchTask implements Runnable {
        /**
         * Runs on the scheduler thread every 3 seconds. It posts the current index and then
         * advances it, locking on the pager so two runs do not interleave. For example,
         * currentPosition 3 posts arg1 3 and leaves 4 for the next run.
         */
        @Override
        public void run() {
            synchronized (pagerState.viewPager) {
                Message viewMessage = pageHandler.obtainMessage();
                viewMessage.what = 1;
                viewMessage.arg1 = pagerState.currentPosition;
                pagerState.currentPosition++;
                pageHandler.sendMessage(viewMessage);
            }
        }
    }


    /**
     * Puts the two values in the arguments Bundle, which onCreate reads back.
     */
    public static HomeSBFragment2 newInstance(String param1, int position) {
        HomeSBFragment2 fragment = new HomeSBFragment2();
        Bundle args = new Bundle();
        args.putString("para", param1);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        mContext = getActivity();
        if (getArguments() != null) {
            para = getArguments().getString("para");
            secondParam = getArguments().getString("param2");
            position = getArguments().getInt("position");
        }
        taskMenu = new TaskPopupManager(mContext, app, uploadHandler);
        sharePage = new com.obmevia.photo.sharepage.SharePopup(mContext);
        userInfosDb = new UserInfosDb(mContext, app);
        momentList = new TaskListResponse();
        momentsAdapter = new MomentsAdapter2(mContext, null, messageHandler, app.getUserIndex());
        momentsStats = new TopicList();
        popupHelper = new RulePopup(mContext);
    }

    /**
     * Always requests page one (begin 0, step 10) and shows the spinner. On success the cached
     * tasks are replaced, not appended, and the same body also feeds the header buttons, the popup
     * dialog and the tips row.
     */
    private void loadHomeData() {
        errorView.setVisibility(View.GONE);
        momentsAdapter.setCurrentUserId(app.getUserIndex());
        swipeRefresh.setRefreshing(true);
        // BEGIN and STEP are replaced before signing; the remaining upper-case tokens are passed
        // to buildSignedUrl unchanged.
        String url = "https://www.photo-app.example/qz/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("BEGIN", "" + 0).replace("STEP", "10");
        String tempUrl = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        // Each request sends the app's cookie string in the Cookie header.
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                // Clearing before parsing makes a refresh show page one only, instead of adding it
                // after the old rows.
                momentList.clear();
                parseHomeData((String) o);
                showPopup((String) o);
                showHeaderTips((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                // The error view appears only when nothing is cached. Otherwise the old rows stay
                // visible and only a toast is shown.
                if (momentList.getTasks().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty body does nothing. A purely numeric body skips JSON parsing, but the header and
     * adapter are still reset from the current lists. A JSON error stops parsing where it
     * occurred, keeping whatever was added before it, and a top-level value that is not an object
     * is dropped silently.
     */
    private void parseHomeData(String data) {
        String buttonDes = "";
        if (!StringUtils.isEmpty(data)) {
            if (!StringUtils.isNumeric(data)) {
                bannerList.clear();
                buttonList.clear();
                recommendList.clear();
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
                    if (jsonObject.has("bannerwidth")) {
                        bannerWidth = jsonObject.getInt("bannerwidth");
                    }
                    if (jsonObject.has("bannerheight")) {
                        bannerHeight = jsonObject.getInt("bannerheight");
                    }
                    if (jsonObject.has("bannercount")) {
                        bannerCount = jsonObject.getInt("bannercount");
                    }
                    if (jsonObject.has("buttoncount")) {
                        buttonCount = jsonObject.getInt("buttoncount");
                    }
                    if (jsonObject.has("recommendcount")) {
                        recommendCount = jsonObject.getInt("recommendcount");
                    }
                    if (jsonObject.has("buttondes")) {
                        buttonDes = jsonObject.getString("buttondes");
                    }
                    if (jsonObject.has("bannerlist")) {
                        JSONArray bannerArray = jsonObject
                                .getJSONArray("bannerlist");
                        for (int i = 0; i < bannerArray.length(); i++) {
                            JSONObject bannerObject = (JSONObject) bannerArray
                                    .get(i);
                            parseBanner(bannerObject);
                        }
                    }
                    if (jsonObject.has("buttonlist")) {
                        JSONArray buttonArray = jsonObject
                                .getJSONArray("buttonlist");
                        for (int i = 0; i < buttonArray.length(); i++) {
                            JSONObject buttonObject = (JSONObject) buttonArray
                                    .get(i);
                            parseButton(buttonObject);
                        }
                    }
                    // The same body is read again as the task list, so tasks come from the same
                    // response as the banners and buttons.
                    momentList.readData(data);
                } catch (ClassCastException e) {
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // buttonDes stays "" when the key is absent, so the header title is then blank.
            headerFragment.setButtons(buttonList);
            headerFragment.setTitle(buttonDes);
            // While a finger moves over the header, pull-to-refresh is disabled, so a drag there
            // is not taken as a refresh. It is enabled again on UP or CANCEL. Returning false
            // leaves the touch to the header's own views.
            headerFragment.getView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            swipeRefresh.setEnabled(false);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            swipeRefresh.setEnabled(true);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            refreshAdapter();
        }
    }

    private void openHotRank() {
        Intent hotIntent = new Intent(mContext, HotActivity.class);
        hotIntent.putExtra("type", 2);
        startActivity(hotIntent);
    }

    /**
     * Unlike refreshMoments, this also makes the footer visible. It is called only after page one
     * is parsed.
     */
    private void refreshAdapter() {
        momentsAdapter.setList(momentList.getTasks());
        momentsAdapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Keys missing from the JSON leave HomeBanner's defaults in place, and every object is
     * appended, even an empty one.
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
        bannerList.add(banner);
    }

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
        buttonList.add(button);
    }

    /**
     * The footer is inflated with no parent and no attachment here. refreshAdapter makes it
     * visible later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View tempView = inflater.inflate(R.layout.fragment_home_ks, container,
                false);
        footerView = inflater.inflate(R.layout.view_footer_sb, null, false);
        initViews(tempView, inflater);
        return tempView;
    }

    /**
     * Wires the buttons, the refresh layout and the list with its headers. It ends by setting
     * initialized and calling onRefresh, so the first load starts as soon as the view exists.
     */
    private void initViews(View view, LayoutInflater inflater) {
        LinearLayout ruleButton = (LinearLayout) view.findViewById(R.id.rule_btn);
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo = new PopupContent();
                popupInfo.setWelcome("快赏规则");
                popupInfo.setButton1Text(getResources().getString(R.string.rule_sb_txt));
                // The rule text comes from resources and the popup is anchored to the rule button.
                popupHelper.showHighlightedTail(ruleButton, popupInfo);
            }
        });
        pubButton = (RelativeLayout) view.findViewById(R.id.pub_btn);
        pubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserIndex() == 0) {
                    Intent intent = new Intent(mContext,
                            LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    if (intent.handled) {
                        // The result for code 18 goes to the outermost fragment found by
                        // getRootFragment.
                        getRootFragment().startActivityForResult(intent, 18);
                    }
                }
            }
        });
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        // The spinner starts 81dp and ends 140dp from the top, converted to pixels for the screen
        // density.
        swipeRefresh.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView = (LoadMoreListView) view.findViewById(R.id.list);
        // set load more listeners
        listView.setLoadMoreListen(this);
        // PauseOnScrollListener keeps images loading during a normal scroll but pauses them during
        // a fling. It then passes each event to the listener below.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Passing the event on keeps LoadMoreListView's own scroll handling working, since
                // its listener slot is taken here.
                listView.onScrollStateChanged(arg0, arg1);
                int firstVisiblePosition = 0;
                int top = 0;
                if (arg1 == SCROLL_STATE_IDLE) {
                    firstVisiblePosition = arg0.getFirstVisiblePosition();
                    View firstView = arg0.getChildAt(0);
                    top = firstView != null ? firstView.getTop() : 0;

                    savedFirstVisible = firstVisiblePosition;
                    savedTop = top;
                }
                switch (arg1) {
                    case SCROLL_STATE_IDLE:
                        ((XuanShangActivity) mContext).refresh();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);


                if (tabScrollListener != null) {
                    tabScrollListener.onTabScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                }

                // The position counts the two header views. The button therefore appears once the
                // first visible list position is 6 or more.
                if (firstVisibleItem > 5) {
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
            }

        }));

        // add header
        headerFragment = new HorizontalHeader(mContext, headerHandler);
        headerFragment.showHotLayout();
        headerFragment.setHotDes("快赏24小时热榜");
        listView.addHeaderView(headerFragment.getView());
        headerTipsView = LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
        tipsLayout = (RelativeLayout) headerTipsView.findViewById(R.id.tips_layout);
        tipsLayout.setVisibility(View.GONE);
        tipsHeader = (CircleImageView) headerTipsView.findViewById(R.id.tips_header);
        tipsText = (TextView) headerTipsView.findViewById(R.id.tips_text);
        listView.addHeaderView(headerTipsView);
        listView.setAdapter(momentsAdapter);
        initialized = true;
        onRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduler = Executors
                .newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new PageSwitchTask(), 4, 3,
                TimeUnit.SECONDS);
    }

    /**
     * The status string picks one of six popup variants. An unknown status keeps the previous
     * menuPopup, which is shown again if one exists, and a null status throws.
     */
    private void showUploadMenu(int taskId, int sourceType, String status) {
        taskMenu.setTaskid(taskId);
        taskMenu.setSourceType(sourceType);
        if (status.equals("100")) {
            menuPopup = taskMenu.getCapturePopup();
        } else if (status.equals("110")) {
            menuPopup = taskMenu.getCapturePopupMenu3();
        } else if (status.equals("111")) {
            menuPopup = taskMenu.getCapturePopupMenu2();
        } else if (status.equals("10")) {
            menuPopup = taskMenu.getCapturePopupMenu4();
        } else if (status.equals("1101")) {
            menuPopup = taskMenu.getCapturePopupMenu5();
        } else if (status.equals("1111")) {
            menuPopup = taskMenu.getCapturePopupMenu6();
        }
        if (menuPopup != null) {
            menuPopup.showAtLocation(listView, Gravity.NO_GRAVITY,
                    0, 0);
            menuPopup.update();
        }
    }

    /**
     * On stat "ok" every cached task by that user is marked followed and the list redrawn. Any
     * parsed JSON response shows its msg in a dialog, success or not.
     */
    private void followUser(final int userId) {
        String url = "https://www.photo-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String tempUrl = app.buildSignedUrl(url).replace("USER_ID", ""
                + userId);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                boolean isNumberic = StringUtils.isNumeric((String) t);
                try {
                    if (!isNumberic) {
                        String status = "";
                        String msg = "";
                        JSONObject jsonObject = (JSONObject) new JSONTokener((String) t)
                                .nextValue();
                        if (jsonObject.has("stat")) {
                            status = jsonObject.getString("stat");
                        }
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        if (status.equals("ok")) {
                            for (Moment stat : momentList.getTasks()) {
                                if (stat.getUserId() == userId) {
                                    stat.setFollow("yes");
                                }
                            }
                            refreshMoments();
                        }
                        DialogUtils.showMessageDialog(mContext, msg);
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
     * replaceAll treats "USER_IDS" as a pattern, which here matches only that literal text. Each
     * returned user is cached in userInfosDb before its private chat starts.
     */
    private void fetchUserInfos(int idol) {
        String listUrl = "https://www.photo-app.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll(
                        "USER_IDS",
                        idol + "");
        String tempUrl = app.buildSignedUrl(listUrl);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String) t)
                            .nextValue();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        String uid = "";
                        String username = "";
                        String portrait = "";
                        if (object.has("uid")) {
                            uid = object.getString("uid");
                        }
                        if (object.has("usNickName")) {
                            try {
                                // If decoding fails, the exception is printed and the username
                                // stays "".
                                username = URLDecoder.decode(
                                        object.getString("usNickName"),
                                        "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        if (object.has("usFace")) {
                            portrait = object.getString("usFace");
                        }
                        userInfosDb.saveUserInfo(uid, username, portrait);
                        UserInfos user = new UserInfos();
                        user.setUserid(uid);
                        user.setUsername(username);
                        user.setPortrait(portrait);
                        new DeepLinkIntent().startPrivateChat(app,
                                mContext, user);
                    }
                } catch (JSONException | ClassCastException e) {

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The screen transition is applied even when the link was not handled and nothing started.
     */
    private void openUri(String uri, int position) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        intent.putExtra("position", position);
        if (intent.handled) {
            startActivity(intent);
        }
        this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * The description defaults to a fixed string; if several cached tasks share the id, the last
     * one's description wins. The task id is sent both in the bundle and as an extra.
     */
    private void openPhotoShow(int taskId, int start,
                               ArrayList<MomentPhoto> photoList) {
        Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", taskId);
        bundle.putParcelableArrayList("mlist", photoList);
        intent.putExtras(bundle);
        intent.putExtra("position", start);
        String des = "示例应用";
        for (Moment stat : momentList.getTasks()) {
            if (stat.getTaskId() == taskId) {
                des = stat.getDes();
            }
        }
        intent.putExtra("des", des);
        intent.putExtra("taskid", taskId);
        startActivity(intent);
    }

    /**
     * Opens the same task page as openLikePage, with comment 1 instead of 0. Request code 13
     * returns the result to the parent fragment.
     */
    private void openCommentPage(int id) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://"
                + id);
        if (intent.handled) {
            intent.putExtra("comment", 1);
            getParentFragment().startActivityForResult(intent, 13);
        }
    }

    private void openLikePage(int id) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://"
                + id);
        if (intent.handled) {
            intent.putExtra("comment", 0);
            getParentFragment().startActivityForResult(intent, 13);
        }
    }

    /**
     * The ids are stored before the search, so they are set even when no cached task matches and
     * nothing is shown. Only the first matching task is shared.
     */
    private void shareTask(int taskId, int taskUserId) {
        shareTaskId = taskId;
        shareUserId = taskUserId;
        for (Moment stats : momentList.getTasks()) {
            if (stats.getTaskId() == taskId) {
                String title = stats.getDes();
                String content = stats.getDes();
                String picUrl;
                if (stats.getFace().contains("http://")) {
                    picUrl = stats.getFace().replace("http://", "");
                } else {
                    picUrl = OssConfig.ossBucketHost + "/" + stats.getFace();
                }
                String id = "" + stats.getTaskId();
                ShareUtils.shareTaskByCustomer(sharePage, listView,
                        new ShareCallback(shareHandler),
                        new String[]{title, content, picUrl, id});
                break;
            }
        }
    }

    /**
     * Called only after a successful share. Both the response and any failure are ignored.
     */
    private void reportShare() {
        String url = "https://www.photo-app.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String tempUrl = app.buildSignedUrl(url)
                .replace("TASK_ID", "" + shareTaskId).replace("TUSER_ID", ""
                        + shareUserId);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Success changes nothing locally; only a failure gives feedback, as a toast.
     */
    private void praiseTask(int taskId) {
        String url = "https://www.photo-app.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String tempUrl = app.buildSignedUrl(url)
                .replace("TASK_ID", "" + taskId);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showManageWindow(int assignId) {
        // The task id is set on the manager every time, but the window object is created only on
        // the first call.
        taskMenu.setTaskid(assignId);
        if (manageWindow == null) {
            manageWindow = taskMenu.getManagePopup();
            Log.v("typeindex", "new manageWindow");
        }
        if (manageWindow != null) {
            manageWindow.showAtLocation(listView,
                    Gravity.NO_GRAVITY, 0,
                    0);
            manageWindow.update();
        }
    }

    private void openLabel(Topic topic) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", topic);
        intent.putExtra("from", 0);
        startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    private void openAwardPage(int tid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "awardpage://"
                + tid);
        if (intent.handled) {
            getParentFragment().startActivityForResult(intent, 15);
        }
    }

    private void openManagePage(int tid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "managepage://"
                + tid);
        if (intent.handled) {
            getParentFragment().startActivityForResult(intent, 15);
        }
    }

    private void refreshMoments() {
        if (momentsAdapter != null) {
            momentsAdapter.setList(momentList.getTasks());
            momentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A dialog appears only when popup.stat is "1" and popupinfor is present. The dialog is kept
     * so popupHandler can dismiss it, and any parse error skips the dialog silently.
     */
    private void showPopup(String result) {
        boolean isNumberic = StringUtils.isNumeric(result);
        try {
            if (!isNumberic) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                if (jsonObject.has("popup")) {
                    JSONObject data = jsonObject.getJSONObject("popup");
                    String popStat = "";
                    if (data.has("stat")) {
                        popStat = data.getString("stat");
                    }
                    Log.v("popDialog", "popStat:" + popStat);
                    if (popStat.equals("1")) {
                        if (data.has("popupinfor")) {
                            JSONObject popupinfor = data.getJSONObject("popupinfor");
                            PopupContent popupContent = new PopupContent();
                            popupContent.data(popupinfor);
                            popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, popupHandler);
                            Log.v("popDialog", "popDialog");
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * When the tips object is present, the row shows only if its stat is 1; otherwise it is
     * hidden. Tapping the tips hides it first, then opens its link if handled. Missing fields
     * default to "".
     */
    private void showHeaderTips(String result) {
        boolean isNumberic = StringUtils.isNumeric(result);
        try {
            if (!isNumberic) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                if (jsonObject.has("message")) {
                    JSONObject data = jsonObject.getJSONObject("message");
                    String face = "";
                    String message = "";
                    String uri = "";
                    if (data.has("face")) {
                        face = data.getString("face");
                    }
                    if (data.has("message")) {
                        message = data.getString("message");
                    }
                    if (data.has("uri")) {
                        uri = data.getString("uri");
                    }
                    if (data.has("stat")) {
                        tipsStat = data.getInt("stat");
                    }
                    if (tipsStat != 1) {
                        tipsLayout.setVisibility(View.GONE);
                    } else {
                        tipsLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(face, tipsHeader);
                        tipsText.setText(message);
                        final String tipsUri = uri;
                        headerTipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipsLayout.setVisibility(View.GONE);
                                final DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, tipsUri);
                                if (deepLinkIntent.handled) {
                                    openIntent(deepLinkIntent);
                                }
                            }
                        });
                    }
                }
            }
        } catch (ClassCastException e) {
        } catch (JSONException e) {
        }
    }

    private void openIntent(DeepLinkIntent deepLinkIntent) {
        startActivity(deepLinkIntent);
    }

    /**
     * Task id 0 is ignored. The fetched task's photos, share count, comment total and praises are
     * copied onto the first cached task with that id, and then only the row at pendingPosition is
     * redrawn.
     */
    public void refreshTask(final int taskId) {
        if (taskId != 0) {
            String url = "https://www.photo-app.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("TASK_ID", "" + taskId);
            String tempUrl = app.buildSignedUrl(url);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    String result = (String) t;
                    boolean isNum = StringUtils.isNumeric(result);
                    if (!isNum) {
                        try {
                            JSONObject jsonTask = (JSONObject) new JSONTokener(
                                    result).nextValue();
                            Moment task = new Moment();
                            task.data(jsonTask);
                            for (Moment stat : momentList.getTasks()) {
                                if (taskId == stat.getTaskId()) {
                                    stat.setPhotoList(task.getPhotoList());
                                    stat.setShare(task.getShare());
                                    stat.setDiscussTotal(task.getDiscussTotal());
                                    stat.setPraise(task.getPraise());
                                    break;
                                }
                            }
                            // Runs even when no cached task matched. It redraws whatever row
                            // pendingPosition points at, using the fetched task.
                            refreshMomentItem(task);
                        } catch (JSONException | ClassCastException e) {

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
     * Turns the saved row position into a child index by subtracting the first visible data row.
     * For example, pendingPosition 5, first visible position 3 and 2 headers give 5 - (3 - 2) = 4.
     * A negative index, or a row scrolled off screen so that getChildAt returns null, is skipped.
     */
    private void refreshMomentItem(Moment stats) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        if (pendingPosition
                - (firstVisiblePosition - listView
                .getHeaderViewsCount()) >= 0) {
            View view = listView
                    .getChildAt(pendingPosition
                            - (firstVisiblePosition - listView
                            .getHeaderViewsCount()));
            if (view != null) {
                MomentsAdapter2.ViewHolder2 holder2 = (MomentsAdapter2.ViewHolder2) view
                        .getTag();
                momentsAdapter.refreshItem(holder2, stats, pendingPosition);
            }
        }
    }

    /**
     * The id -1 marks the add-photo entry. It is removed, new photos are added unless already
     * present by MomentPhoto.equals, and it is put back while fewer than 9 entries remain. For
     * example, 4 photos plus the entry, with 2 new photos, gives 6 photos and then 7 entries. An
     * empty or missing list changes nothing.
     */
    public void parseMomentPhotos(int taskId, String result) {
        boolean isNumeric = StringUtils.isNumeric(result);
        try {
            if (!isNumeric) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(result)
                        .nextValue();
                if (jsonObject.has("stat")) {
                    String stat = jsonObject.getString("stat");
                }
                String msg = "";
                if (jsonObject.has("msg")) {
                    msg = jsonObject.getString("msg");
                }
                JSONArray photoArray = null;
                if (jsonObject.has("list")) {
                    photoArray = jsonObject.getJSONArray("list");
                }
                if (photoArray != null) {
                    if (photoArray.length() > 0) {
                        List<MomentPhoto> photos = null;
                        for (Moment stat : momentList.getTasks()) {
                            if (taskId != 0) {
                                if (taskId == stat.getTaskId()) {
                                    photos = stat.getPhotoList();
                                    break;
                                }
                            }
                        }
                        if (photos != null) {
                            Iterator<MomentPhoto> iterator = photos.iterator();
                            while (iterator.hasNext()) {
                                MomentPhoto tempPhoto = iterator.next();
                                if (tempPhoto.getPhotoid() == -1) {
                                    iterator.remove();
                                }
                            }
                            for (int i = 0; i < photoArray.length(); i++) {
                                JSONObject jsonPhoto = (JSONObject) photoArray
                                        .get(i);
                                MomentPhoto mp = new MomentPhoto();
                                mp.data(jsonPhoto);
                                if (!photos.contains(mp)) {
                                    photos.add(mp);
                                }
                            }
                            if (photos.size() < 9) {
                                MomentPhoto mp = new MomentPhoto();
                                mp.setPhotoid(-1);
                                mp.setTaskid(taskId);
                                if (!photos.contains(mp)) {
                                    photos.add(mp);
                                }
                            }
                            refreshMoments();
                        }
                    }
                }
            }
        } catch (JSONException | ClassCastException e) {

        }
    }

    /**
     * A non-empty list with a positive task id replaces that task's photos. Otherwise photoIds
     * lists ";"-separated ids to remove from the task's cached photos, so "12;15" removes photos
     * 12 and 15. Every id must parse as an int, or parseInt throws.
     */
    public void updateMomentPhotos(List<MomentPhoto> photos, int taskId, String photoIds) {
        if (photos != null && photos.size() > 0) {
            if (taskId > 0) {
                for (Moment stat : momentList.getTasks()) {
                    if (taskId == stat.getTaskId()) {
                        stat.setPhotoList(photos);
                        break;
                    }
                }
                refreshMoments();
            }
        } else {
            if (!StringUtils.isEmpty(photoIds)) {
                String[] ids = photoIds.split(";");
                if (taskId != 0 || ids.length > 0) {
                    for (Moment stat : momentList.getTasks()) {
                        if (taskId == stat.getTaskId()) {
                            photos = stat.getPhotoList();
                            break;
                        }
                    }
                    if (photos != null) {
                        Iterator<MomentPhoto> iterator = photos.iterator();
                        while (iterator.hasNext()) {
                            MomentPhoto photo = iterator.next();
                            for (int i = 0; i < ids.length; i++) {
                                if (photo.getPhotoid() == Integer.parseInt(ids[i])) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        refreshMoments();
                    }
                }
            }
        }
    }

    /**
     * Stops the page-switch task. onStart makes a new executor next time.
     */
    @Override
    public void onStop() {
        super.onStop();
        scheduler.shutdown();
    }

    /**
     * Requests the next 10 tasks from the offset momentList keeps and appends them. A page of
     * fewer than 10, for example 7, tells the list there is no more data. A failure ends the
     * loading state and shows a toast.
     */
    @Override
    public void onLoadMore() {
        String url = "https://www.photo-app.example/qz/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("BEGIN", momentList.getBegin() + "").replace("STEP", "10");
        String tempUrl = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(tempUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                int addCount = momentList.readData((String) t);
                if (addCount < 10) {
                    listView.onLoadComplete("没有更多数据");
                } else {
                    listView.onLoadComplete("");
                }
                refreshMoments();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadHomeData();
        Log.i("aaaaa", "onRefresh");
    }

    private Fragment getRootFragment() {

        Fragment rootFragment = this.getParentFragment();

        Fragment parentFragment = rootFragment.getParentFragment();

        while (parentFragment != null) {
            rootFragment = parentFragment;
            parentFragment = rootFragment.getParentFragment();
        }
        return rootFragment;
    }

    /**
     * Records visibility and tries the lazy load each time the tab becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        if (getUserVisibleHint()) {
            userVisible = true;
            onLazyLoad();
        } else {
            userVisible = false;
            onHidden();
        }
    }

    /**
     * lazy load
     */
    protected void onLazyLoad() {
        lazyLoad();
    }

    /**
     * Loads only when the view is built, the tab is visible and no lazy load has run yet. It is
     * called both here and from onActivityCreated, because either may happen first.
     */
    private void lazyLoad() {
        if (initialized && userVisible && !lazyLoaded) {
            lazyLoaded = true;
            loadHomeData();
            Log.i("aaaaa", "lazyLoad");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    protected void onHidden() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    /**
     * Closes a share page left open when returning to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sharePage != null) {
            sharePage.dismiss();
        }
    }

    public void reloadData() {
        loadHomeData();
    }

    public void stopRefresh(){
        swipeRefresh.setRefreshing(false);
    }

}
