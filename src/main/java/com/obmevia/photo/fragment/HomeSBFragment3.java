/*
 * Drives a home feed page inside a tab holder: it requests a paged JSON feed over HTTP, falls back
 * to a cached copy when offline or when a request fails, and parses header data, banners, buttons,
 * an operation bar, a popup dialog and a tips row before handing a mixed item list to
 * MomentsAdapter. Adapter rows and popups do not act on their own; they post Message codes to
 * several Handlers, which check login where needed, call a server endpoint or launch a deep-link
 * activity. Follow, praise, reward and photo results are written back into the shared feedData
 * list, and then either one visible row is redrawn through itemIndex or the whole adapter is
 * notified. The first load is gated by viewReady, userVisible and dataLoaded. Pull-to-refresh,
 * load-more and setAddress build their requests from the same homeUrl template.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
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
import com.obmevia.photo.moments.Photo;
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
import com.obmevia.photo.widget.PublishPopupWindow;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用于首页
 */
public class HomeSBFragment3 extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        LoadMoreListView.OnLoadMoreListener2{

    /**
     * Feed list. The hot header and the tips header sit above the adapter rows, so a list position
     * and an adapter index differ by getHeaderViewsCount().
     */
    private LoadMoreListView listView;
    /**
     * Created in onCreate with a null list and the three row handlers that its rows post to. Its
     * list is replaced with feedData.getList() on every refresh.
     */
    private MomentsAdapter adapter;
    private PhotoApplication application;
    /**
     * Feed endpoint template. This class fills only BEGIN (the offset) and STEP (the page size),
     * for example BEGIN=0 and STEP=10 for the first page, and passes the other uppercase
     * placeholders to application.buildSignedUrl as they stand.
     */
    private String homeUrl = "https://www.reward-app.example/qz/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Builds the capture and manage popups. It is given uploadHandler, so choices made in those
     * popups arrive there as Message codes.
     */
    private TaskPopupManager actionMenuBuilder;
    /**
     * Built on the first showManageWindow call and reused afterwards. uploadHandler cases 7 and 8
     * dismiss it after opening a page.
     */
    private PopupWindow manageWindow;
    private Context mContext;
    private ImageView returnTopButton;
    /**
     * Local store into which loadUserInfos saves each fetched uid, nickname and face before it
     * starts a private chat.
     */
    private UserInfosDb userInfosDb;

    /**
     * Hidden at the start of each loadData. It is shown only when a failed request leaves feedData
     * empty even after the cache has been read.
     */
    private View errorView;

    /**
     * 发布菜单
     */
    private PublishPopupWindow functionMenu;

    /**
     * Shows the text passed to setAddress. Tapping it opens the city picker for request code 17.
     */
    private TextView addressText;

    private RelativeLayout publishButton;
    private LinearLayout searchHead;
    private ImageView funcButton;


    /**
     * These three flags gate tryLoad. A load runs only once the view exists, the page is visible
     * to the user and nothing has been loaded since the last onDestroyView.
     */
    protected boolean userVisible;
    private boolean viewReady;
    private boolean dataLoaded;

    /**
     * Mixed feed shared by all handlers. loadData clears and refills it, onLoadMore appends to it,
     * and the follow, praise and photo updates change its items in place before the adapter is
     * told.
     */
    private MixedListLoader feedData;

    /**
     * Share sheet built once in onCreate. The two share-result handlers and onResume dismiss it.
     */
    private SharePopup sharePage;
    /**
     * Set by shareQs or shareSb just before the share sheet opens, and read by shareCallbackQs or
     * shareCallbackSb when that share succeeds. A second share started before the first reports
     * back overwrites them.
     */
    private int shareTaskId,shareUserId;

    /**
     * Adapter index of the row last acted on, copied from msg.arg2 by the handlers. refreshQsRow
     * and refreshSbRow use it to find the on-screen row to redraw after a server refresh.
     */
    private int itemIndex;

    private RelativeLayout tipsLayout;
    private CircleImageView tipsAvatar;
    private TextView tipsText;

    /**
     * Whole tips header. parseMessage sets its click listener, which hides tipsLayout before it
     * follows the link.
     */
    private View tipsHeaderView;
    /**
     * Kept across parses. A response whose message block has no "stat" reuses the previous value,
     * and only the value 1 shows the tips row.
     */
    private int tipsStat;

    /**
     * Read from "bannerwidth" and "bannerheight" when a response has them; otherwise the previous
     * values stay.
     */
    private int bannerWidth,bannerHeight;

    /**
     * banners and buttons are cleared and refilled from "bannerlist" and "buttonlist" on each
     * non-numeric parse. buttons is handed to hotHeader in bindHeader.
     */
    private List<HomeBanner> banners = new ArrayList<HomeBanner>();
    private List<HomeButton> buttons = new ArrayList<HomeButton>();
    /**
     * Filled from "bannercount", "buttoncount" and "recommendcount" only when those keys are
     * present.
     */
    private int bannerCount, buttonCount, recommendCount;

    private HomeButtonPager headerHolder = null;

    /**
     * Capture popup chosen by showPopupMenu. uploadHandler cases 1, 2, 5, 6 and 9 dismiss it after
     * handling the choice.
     */
    private PopupWindow popupWindow;

    /**
     * Operation bar that parseOper shows or hides when a response carries an "oper" block.
     */
    private FrameLayout operFrame;
    private View operButton;
    private TextView operText;

    /**
     * Dialog returned by DialogUtils.showMomentsPopup in parsePopup. popupHandler dismisses it.
     */
    private AlertDialog popupDialog;

    private int position;

    /**
     * Handles recommendation and ad rows. Codes 1 and 4 open the object's uri with a slide-in
     * animation; 3 opens a user space by id with flag 0; 2 and 5 follow a user, sending logged-out
     * users to the login page first. Returning false also lets the Handler's own handleMessage
     * run, and that does nothing here.
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Throughout this class a userIndex of 0 counts as not logged in. It is read once per
            // message, so a login that finishes later is seen by the next message.
            int userIndex = application.getUserIndex();
            switch (msg.what){
                case 1:
                    HomeRecommend homeRecommend = (HomeRecommend) msg.obj;
                    // The activity is started only when DeepLinkIntent sets handled for this uri;
                    // otherwise the tap does nothing.
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, homeRecommend.getUri());
                    if (deepLinkIntent.handled) {
                        startActivity(deepLinkIntent);
                        ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                case 2:
                    int uid = msg.arg1;
                    if(userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    } else {
                        followRecommend(uid);

                    }
                    break;
                case 3:
                    int recommentId = msg.arg1;
                    View recommendView = (View) msg.obj;
                    deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + recommentId);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);

                    }
                    break;
                case 4:
                    AdInfo adInfo = (AdInfo) msg.obj;
                    deepLinkIntent = new DeepLinkIntent(mContext, adInfo.getUri());
                    if (deepLinkIntent.handled) {
                        startActivity(deepLinkIntent);
                        ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                case 5:
                    int largess = msg.arg1;
                    if(userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    } else {
                        followTjUser(largess);

                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Handles actions from "qs" feed rows: follow (2), praise (4), share (5), comments (6), detail
     * (7), photo (8), user space (9), report (10), one-cent reward (11), gallery (12), label (14)
     * and links (15, 16). Cases that change a row first store msg.arg2 in itemIndex, so the later
     * server refresh can find that row on screen.
     */
    private Handler actionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int userIndex = application.getUserIndex();
            switch (msg.what){
                case 2:
                    int uid = msg.arg1;
                    if(userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    } else {
                        followQsUser(uid);

                    }
                    break;
                case 4:
                    int momentId = msg.arg1;
                    // itemIndex is stored even when the login page is shown instead, so it always
                    // holds the row tapped last.
                    itemIndex = msg.arg2;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        praiseQs(momentId);
                    }
                    break;
                case 5:
                    int taskId = msg.arg1;
                    int taskUid = msg.arg2;
                    shareQs(taskId,taskUid);
                    break;
                case 6:
                    momentId = msg.arg1;
                    itemIndex = msg.arg2;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        openQiushangComments(momentId);
                    }
                    break;
                case 7:
                    momentId = msg.arg1;
                    itemIndex = msg.arg2;
                    openQiushangDetail(momentId);
                    break;
                case 8:
                    // Only arg2, the task id, is passed on; openQsPhoto looks up the image in
                    // feedData itself.
                    int photoIndex = msg.arg1;
                    taskId = msg.arg2;
                    openQsPhoto(taskId);
                    break;
                case 9:
                    int momentUid = msg.arg1;
                    View recommendView = (View) msg.obj;
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + momentUid);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);

                    }
                    break;
                case 10:
                    momentId = msg.arg1;
                    itemIndex = msg.arg2;
                    openQiushangReport(momentId);
                    break;
                case 11:
                    // Final so that the dialog's callback can still use it after this handler has
                    // returned.
                    final int rewardTaskId = msg.arg1;
                    itemIndex = msg.arg2;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        // The dialog's confirm action calls rewardTask with the fixed amount
                        // "0.01"; its second action is empty.
                        DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                                rewardTask(rewardTaskId, "0.01");
                            }

                            @Override
                            public void share() {

                            }
                        });
                    }
                    break;
                case 12:
                    openQsGallery(msg.arg2);
                    break;
                case 14:
                    Topic topic = (Topic) msg.obj;
                    openLabel(topic);
                    break;
                case 15:
                    String url = (String) msg.obj;
                    openUrl(url);
                    break;
                case 16:
                    String pageUrl = (String) msg.obj;
                    openUrlPage(pageUrl);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Receives the outcome of a "qs" share from ShareCallback: 0 means success, 1 failure, 2
     * cancel. Only success reports the share to the server through shareCallbackQs. Every outcome,
     * including an unknown code, dismisses the share sheet when it exists.
     */
    private Handler shareResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    shareCallbackQs();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }
            if(sharePage != null)
                sharePage.dismiss();
            return false;
        }
    });

    /**
     * Handles actions from "sb" feed rows: capture popup (1), follow (2), award page (3), praise
     * (4), share (5), comments (6), detail (7), photos (8), user space (9), manage page (11),
     * manage window (12), label (14) and a link with a source position (15). Codes 1, 2, 3, 4, 6
     * and 11 require login first.
     */
    private Handler feedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int userIndex = application.getUserIndex();
            switch (msg.what) {
                case 1:
                    int checkTaskId = msg.arg1;
                    int checkTUid = msg.arg2;
                    // deviceInfo is a code string that showPopupMenu maps to one of the builder's
                    // capture popups.
                    String deviceInfo = (String) msg.obj;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else {
                        showPopupMenu(checkTaskId, checkTUid, deviceInfo);
                    }
                    break;
                case 2:
                    int uid = msg.arg1;
                    if(userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    } else {
                        followSbUser(uid);

                    }
                    break;
                case 3:
                    int momentId = msg.arg1;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        openAwardPage(momentId);

                    }
                    break;
                case 4:
                    int taskId = msg.arg1;
                    itemIndex = msg.arg2;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        praiseSb(taskId);
                    }
                    break;
                case 5:
                    taskId = msg.arg1;
                    int taskUid = msg.arg2;

                    shareSb(taskId,taskUid);
                    break;
                case 6:
                    momentId = msg.arg1;
                    itemIndex = msg.arg2;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        openMintakComments(momentId);
                    }
                    break;
                case 7:
                    momentId = msg.arg1;
                    itemIndex = msg.arg2;
                    openMintakDetail(momentId);
                    break;
                case 8:
                    int photoIndex = msg.arg1;
                    taskId = msg.arg2;
                    ArrayList<MomentPhoto> photoList = (ArrayList<MomentPhoto>) msg.obj;
                    openMomentsPhotos(photoIndex,taskId,photoList);
                    break;
                case 9:
                    int momentUid = msg.arg1;
                    View recommendView = (View) msg.obj;
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + momentUid);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);

                    }
                    break;
                case 11:
                    taskId = msg.arg1;
                    if(userIndex == 0){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    }else{
                        openManagePage(taskId);
                    }
                    break;
                case 12:
                    taskId = msg.arg1;
                    showManageWindow(taskId);
                    break;
                case 14:
                    Topic topic = (Topic) msg.obj;
                    openLabel(topic);
                    break;
                case 15:
                    String url = (String) msg.obj;
                    int source = msg.arg1;
                    openUrlAt(url,source);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Receives choices from the popups built by actionMenuBuilder. Cases 1, 2, 5, 6 and 9 open an
     * upload screen whose deep-link host is the task id from msg.obj. They add a "url" extra built
     * from that id and msg.arg2 and start it for request code 1. Case 3 opens a private chat, 4 a
     * user space, and 7 and 8 the award or manage page.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (msg.obj != null) {
                        // msg.obj carries the task id as an Integer. With a null obj nothing is
                        // launched, but the popup is still dismissed below.
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "uploadmomentscapture://" + (Integer) msg.obj);

                        if (deepLinkIntent.handled) {
                            // For obj 42 and arg2 7, the extra becomes the mtap.php template with
                            // tid=42 and tuid=7; its other placeholders stay as written.
                            deepLinkIntent.putExtra("url", "https://www.reward-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer)msg.obj).replace("TUSER_ID", "" + msg.arg2));
                            // Started from the root fragment, so the result arrives in the
                            // outermost fragment's onActivityResult.
                            getRootFragment().startActivityForResult(deepLinkIntent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "uploadmomentalbum://" + (Integer) msg.obj);
                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra("url", "https://www.reward-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer)msg.obj).replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(deepLinkIntent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 3:
                    if(application.getUserIndex() == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    } else {
                        // arg1 is a single user id; loadUserInfos fetches that profile and then
                        // opens a chat.
                        loadUserInfos(msg.arg1);
                    }
                    break;
                case 4: {
                    int recommentId = msg.arg1;
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + recommentId);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);

                    }
                    break;
                }
                case 5:
                    if(msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "upoad1pic://" + (Integer) msg.obj);

                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra("url", "https://www.reward-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer)msg.obj).replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(deepLinkIntent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 6:
                    if(msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "uploadcartoon://" + (Integer) msg.obj);

                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra("url", "https://www.reward-app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer)msg.obj).replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(deepLinkIntent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 7:
                    int momentUid = msg.arg1;
                    openAwardPage(momentUid);
                    // manageWindow is the popup that posted this message, so it is closed once the
                    // page has been opened.
                    manageWindow.dismiss();
                    break;
                case 8:
                    momentUid = msg.arg1;
                    openManagePage(momentUid);
                    manageWindow.dismiss();
                    break;
                case 9:
                    if(msg.obj != null) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "uploadlink://" + (Integer) msg.obj + "&/&" + msg.arg2);

                        if (deepLinkIntent.handled) {
                            deepLinkIntent.putExtra("url", "http://reward-app.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer)msg.obj).replace("TUSER_ID", "" + msg.arg2));
                            getRootFragment().startActivityForResult(deepLinkIntent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Works the same way as shareResultHandler, but for "sb" shares, and reports success through
     * shareCallbackSb.
     */
    private Handler momentShareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(mContext, "分享成功",Toast.LENGTH_SHORT).show();
                    shareCallbackSb();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消",Toast.LENGTH_SHORT).show();
                    break;
            }
            if(sharePage != null)
                sharePage.dismiss();
            return false;
        }
    });

    /**
     * Receives button presses from the dialog shown by parsePopup. Code 1 opens msg.obj as a deep
     * link for request code 18 after a login check and closes the dialog; code 2 only closes it.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(application.getUserIndex() == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);

                    } else {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, (String) msg.obj);
                        if (deepLinkIntent.handled) {
                            getRootFragment().startActivityForResult(deepLinkIntent, 18);

                        }
                        // The dialog is dismissed only on the logged-in path, so a logged-out user
                        // finds it still open after the login page.
                        if (popupDialog != null)
                            popupDialog.dismiss();
                    }
                    break;
                case 2:
                    if(popupDialog != null)
                        popupDialog.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Given to hotHeader. Code 1 opens the hot ranking screen.
     */
    private Handler hotHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    openHotRank();
                    break;
            }
            return false;
        }
    });

    private HomeBannerHolder pagerHolder = null;

    /**
     * Moves the ViewPager held by pagerHolder to the page index in msg.arg1.
     */
    private Handler pagerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    pagerHolder.viewPager.setCurrentItem(msg.arg1);
                    break;
            }
            return false;
        }
    });

    private HorizontalHeader hotHeader;

    /**
     * Maps the publish menu's choices 1, 2 and 3 to three publish deep links, and starts the
     * chosen link when it is handled.
     */
    private Handler menuHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DeepLinkIntent deepLinkIntent = null;
            switch (msg.what) {
                case 1:
                    deepLinkIntent = new DeepLinkIntent(mContext, "pubtask://normal");
                    break;
                case 2:
                    deepLinkIntent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    break;
                case 3:
                    deepLinkIntent = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
                    break;
                default:
                    break;
            }
            if (deepLinkIntent.handled)
                startActivity(deepLinkIntent);
            return false;
        }
    });

    /**
     * First visible list position and its top offset in pixels, both saved when scrolling goes
     * idle.
     */
    private int scrollPosition;
    private int scrollTop;

    /**
     * This page's index in the tab holder, from the "position" argument. It is passed to
     * scrollTabHolder with every scroll event.
     */
    private int tabPosition;

    /**
     * Replaced by the "para" argument whenever arguments are present. It names the cache file that
     * is read after a failed request.
     */
    private String tabType = "KS";


    /**
     * Builds the helpers that do not need a view: the share sheet, popup builder, user store, feed
     * loader and adapter. They are created once here, so they survive view recreation. The adapter
     * starts with the user index current at creation, and loadData updates it before each load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = PhotoApplication.getInstance();
        mContext = getActivity();

        if (getArguments() != null) {
            tabType = getArguments().getString("para");
            tabPosition= getArguments().getInt("position",0);
        }
        sharePage = new SharePopup(mContext);

        // uploadHandler is passed here, so every popup this builder makes reports its choices to
        // that handler.
        actionMenuBuilder = new TaskPopupManager(mContext, application, uploadHandler);

        userInfosDb = new UserInfosDb(mContext, application);
        feedData = new MixedListLoader();

        adapter = new MomentsAdapter(mContext, null, itemHandler, actionHandler, feedHandler, application.getUserIndex());

    }



    /**
     * Reloads the first page from scratch. Offline, it parses the cached JSON. Online, it requests
     * offset 0 with page size 10, and on success saves the raw response as the cache. On failure
     * it parses the cache instead and shows errorView if that leaves feedData empty. Each path
     * clears feedData just before parsing, so old and new first pages never mix.
     */
    private void loadData() {
        errorView.setVisibility(View.GONE);
        adapter.setCurrentUserId(application.getUserIndex());
        refreshLayout.setRefreshing(true);
        String resJson;
        if(!NetworkDetector.detect(getActivity())){
            //读缓存
            resJson = FileUtils.readFile(mContext, "homepageKS.json");
            feedData.clear();
            parseHomeData(resJson);
            // isShown is true only when the refresh layout and all its ancestors are visible. When
            // it is false, the spinner state is left as it is.
            if(refreshLayout.isShown()) {
                refreshLayout.setRefreshing(false);

            }
        } else {
            //获取http数据
            String histroyUrl = homeUrl.replace("BEGIN", "0").replace("STEP", "10");
            // The offset and size are already filled in when buildSignedUrl receives the url.
            String url = application.buildSignedUrl(histroyUrl);

            FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
            // Each request in this class sends the application's cookie string as its Cookie
            // header.
            fh.addHeader("Cookie", application.getCookieJson());
            fh.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    if(refreshLayout.isShown()) {
                        refreshLayout.setRefreshing(false);

                    }
                    Log.v("HomeGzFragment", (String) o);
                    feedData.clear();
                    parseHomeData((String) o);
                    // The raw text is saved after parsing, even when it was a bare numeric status
                    // or failed to parse as JSON.
                    FileUtils.saveFile(mContext, (String) o, "homepageKS.json");

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if(refreshLayout.isShown()) {
                        refreshLayout.setRefreshing(false);

                    }
                    // Here the cache name is built from tabType. With the default "KS" it is the
                    // same file that the success path writes.
                    String resJson = FileUtils.readFile(mContext, "homepage" + tabType + ".json");

                    feedData.clear();
                    parseHomeData(resJson);
                    // errorView appears only when neither the network nor the cache produced feed
                    // items. A cached list is shown with just the toast.
                    if(feedData.getList().size() == 0){
                        errorView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Turns one feed response into screen state. An empty string changes nothing at all. A numeric
     * string skips parsing, but the header is still rebound and the list refreshed, which after
     * loadData's clear shows an empty list. Otherwise it fills the header fields, banners,
     * buttons, operation bar, "tasklist" feed items, popup dialog and tips row.
     */
    private void parseHomeData(String resJson){
        String buttonDes = "";
        if(!StringUtils.isEmpty(resJson)) {
            if (!StringUtils.isNumeric(resJson)) {
                banners.clear();
                buttons.clear();
                try {
                    // A response whose top value is not an object throws ClassCastException, which
                    // is swallowed here. The header and list are still refreshed with whatever had
                    // been filled before that point.
                    JSONObject jsonObject = (JSONObject) new JSONTokener(resJson).nextValue();
                    // Each field is read only when present, so a missing key keeps the value from
                    // the previous response.
                    if (jsonObject.has("bannerwidth"))
                        bannerWidth = jsonObject.getInt("bannerwidth");
                    if (jsonObject.has("bannerheight"))
                        bannerHeight = jsonObject.getInt("bannerheight");
                    if (jsonObject.has("bannercount"))
                        bannerCount = jsonObject.getInt("bannercount");
                    if (jsonObject.has("buttoncount"))
                        buttonCount = jsonObject.getInt("buttoncount");
                    if (jsonObject.has("recommendcount"))
                        recommendCount = jsonObject.getInt("recommendcount");
                    if (jsonObject.has("buttondes"))
                        buttonDes = jsonObject.getString("buttondes");
                    if (jsonObject.has("bannerlist")) {
                        JSONArray array = jsonObject.getJSONArray("bannerlist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            parseBanner(object);
                        }
                    }
                    if (jsonObject.has("buttonlist")) {
                        JSONArray array = jsonObject.getJSONArray("buttonlist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            parseButton(object);
                        }
                    }
                    // parseOper, readDataByKey, parsePopup and parseMessage each parse the full
                    // resJson string again instead of reusing jsonObject.
                    if (jsonObject.has("oper"))
                        parseOper(resJson);
                    if (jsonObject.has("tjuser")) {
                    }

                    // A JSONException thrown earlier, for example in a banner or a button, skips
                    // this line. The feed items, popup and tips of that response are then not
                    // read.
                    feedData.readDataByKey(resJson, "tasklist");

                    parsePopup(resJson);
                    parseMessage(resJson);

                } catch (ClassCastException e) {
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Runs after the try block even on parse errors, so the header always gets the
            // description parsed so far, or an empty one.
            bindHeader(buttonDes);
            // Unlike notifyAdapter, refreshList also scrolls back to the first position.
            refreshList();

        }


    }

    /**
     * Shows the operation bar when the "oper" block has stat 1. It sets the bar's text only if the
     * message is non-empty and makes the button open uri as a deep link. Any other stat, including
     * a missing one that stays 0, hides the bar. A JSON error returns with the bar left unchanged.
     */
    private void parseOper(String resJson){
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(resJson).nextValue();
            JSONObject operObject = jsonObject.getJSONObject("oper");
            int stat = 0;
            String message = "",uri = "",face = "";
            if(operObject.has("stat"))
                stat = operObject.getInt("stat");
            if(operObject.has("message"))
                message = operObject.getString("message");
            if(operObject.has("uri"))
                uri = operObject.getString("uri");
            if(operObject.has("face"))
                face = operObject.getString("face");

            if(stat == 1){
                operFrame.setVisibility(View.VISIBLE);
                if(!StringUtils.isEmpty(message))
                    operText.setText(message);
                // Copied to a final local so that the click listener can capture it.
                final String operUrl = uri;
                operButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, operUrl);
                        if (deepLinkIntent.handled) {
                            startActivity(deepLinkIntent);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);

                        }
                    }
                });

            }else{
                operFrame.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            return;
        }

    }

    /**
     * Shows the popup dialog when "popup" has stat "1" and a "popupinfor" object, and keeps the
     * dialog in popupDialog for popupHandler. It also runs for every load-more page, so any page
     * that carries the popup shows it again.
     */
    private void parsePopup(String resJson){
        if(!StringUtils.isNumeric(resJson)){
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(resJson).nextValue();
                JSONObject resultObject = null;
                String popStat = "";
                if(jsonObject.has("popup")) {
                    resultObject = jsonObject.getJSONObject("popup");

                    if(resultObject.has("stat"))
                        popStat = resultObject.getString("stat");
                    Log.v("popDialog", "popStat:"+popStat);

                    // stat is read with getString, so a numeric 1 in the JSON matches "1" as well.
                    if(popStat.equals("1") && resultObject.has("popupinfor")) {
                        resultObject = resultObject.getJSONObject("popupinfor");
                        PopupContent popupContent = new PopupContent();
                        popupContent.data(resultObject);

                        popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, popupHandler);
                        Log.v("popDialog", "popDialog");
                    }
                }
            } catch (ClassCastException e) {
            } catch (JSONException e) {
                return;
            }
        }

    }

    /**
     * Shows or hides the tips header from the "message" block. Stat 1 loads the face image into
     * tipsAvatar, sets the text and turns the header into a link that hides the tips before
     * opening uri; any other stat hides it. A response without a "message" block leaves the tips
     * row as it was.
     */
    private void parseMessage(final String resJson){
        boolean isNum = StringUtils.isNumeric(resJson);

        try {
            if (!isNum) {
                JSONObject jsonObject = (JSONObject) new JSONTokener(resJson).nextValue();
                JSONObject msgObject;
                if (jsonObject.has("message")) {
                    msgObject = jsonObject.getJSONObject("message");
                    String face = "";
                    String message = "";
                    String uri = "";

                    if (msgObject.has("face"))
                        face = msgObject.getString("face");
                    if (msgObject.has("message"))
                        message = msgObject.getString("message");
                    if (msgObject.has("uri"))
                        uri = msgObject.getString("uri");
                    if (msgObject.has("stat"))
                        tipsStat = msgObject.getInt("stat");

                    // tipsStat keeps the previous value when the block has no "stat", so the row's
                    // visibility then repeats the last decision.
                    if (tipsStat != 1) {
                        tipsLayout.setVisibility(View.GONE);
                    } else {
                        tipsLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(face, tipsAvatar);
                        tipsText.setText(message);

                        // Copied to a final local so that the click listener can capture it.
                        final String shareUrl = uri;
                        tipsHeaderView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipsLayout.setVisibility(View.GONE);
                                DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, shareUrl);
                                if (deepLinkIntent.handled) {
                                    launchRoute(deepLinkIntent);

                                }
                            }
                        });
                    }
                }
            }
        }catch (JSONException e){
            return;
        }
    }

    /**
     * Starts the resolved deep link without the slide-in transition that the other link openers
     * apply.
     */
    private void launchRoute(DeepLinkIntent deepLinkIntent){
        startActivity(deepLinkIntent);
    }

    /**
     * Full redraw after a first-page load: it gives the adapter the current list and jumps to
     * position 0, which is the hot header.
     */
    private void refreshList() {
        adapter.setList(feedData.getList());
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }


    /**
     * A missing key leaves that HomeBanner field at its default. Every entry is appended, even one
     * with no keys at all.
     */
    private void parseBanner(JSONObject jsonObject) throws JSONException {
        HomeBanner homeBanner = new HomeBanner();
        if(jsonObject.has("title"))
            homeBanner.setTitle(jsonObject.getString("title"));
        if(jsonObject.has("uri"))
            homeBanner.setUri(jsonObject.getString("uri"));
        if(jsonObject.has("banner"))
            homeBanner.setBanner(jsonObject.getString("banner"));

        banners.add(homeBanner);
    }

    /**
     * A missing key leaves that HomeButton field at its default. Buttons are appended in response
     * order, whatever their "order" value.
     */
    private void parseButton(JSONObject jsonObject) throws JSONException{
        HomeButton homeButton = new HomeButton();
        if(jsonObject.has("order"))
            homeButton.setOrder(jsonObject.getInt("order"));
        if(jsonObject.has("imageindex"))
            homeButton.setImageindex(jsonObject.getInt("imageindex"));
        if(jsonObject.has("text"))
            homeButton.setText(jsonObject.getString("text"));
        if(jsonObject.has("imageurl"))
            homeButton.setImageurl(jsonObject.getString("imageurl"));
        if(jsonObject.has("uri"))
            homeButton.setUri(jsonObject.getString("uri"));

        buttons.add(homeButton);
    }

    /**
     * Inflates the layout and wires it in initViews, which also starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("test", "onCreateView");
        View contentView = inflater.inflate(R.layout.fragment_home_ws, container, false);
        initViews(contentView,inflater);

        return contentView;
    }

    /**
     * Finds and wires every view and adds the hot and tips headers before the adapter is set. It
     * then marks viewReady and loads through refreshData directly, without the visibility check
     * that tryLoad applies.
     */
    private void initViews(View contentView, LayoutInflater inflater){

        // Logged-out users are sent to login; otherwise the publish screen opens for request code
        // 18 from the root fragment.
        publishButton = (RelativeLayout) contentView.findViewById(R.id.pub_btn);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.getUserIndex() == 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);

                } else {
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    if (deepLinkIntent.handled)
                        getRootFragment().startActivityForResult(deepLinkIntent, 18);
                }
            }
        });

        addressText = (TextView) contentView.findViewById(R.id.home_fragment_addr);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PublishTaskCityActivity.class);
                // Started from the root fragment for request code 17, so the chosen city is
                // returned to the outermost fragment.
                getRootFragment().startActivityForResult(intent, 17);

            }
        });

        funcButton = (ImageView) contentView.findViewById(R.id.home_fragment_func);
        funcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFuncMenu();
            }
        });

        searchHead = (LinearLayout) contentView.findViewById(R.id.search_head);
        searchHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SearchActivity.class);

                startActivity(intent);
            }
        });

        errorView = contentView.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        returnTopButton = (ImageView) contentView.findViewById(R.id.return_top_btn);
        // Jumps back to the first position and shows the search head again.
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
                searchHead.setVisibility(View.VISIBLE);
            }
        });

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swip);
        // The spinner's start and end offsets are 81dp and 140dp, converted to pixels with
        // DisplayUtil.
        refreshLayout.setProgressViewOffset(false, DisplayUtil.dip2px(mContext, 81), DisplayUtil.dip2px(mContext, 140));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        listView = (LoadMoreListView) contentView.findViewById(R.id.list);
        listView.setLoadMoreListen(this);
        // PauseOnScrollListener with pauseOnScroll false and pauseOnFling true keeps images
        // loading during a drag and pauses them during a fling. It forwards each event to the
        // listener wrapped here.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,true,new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Passed on to listView itself, which takes the same callbacks, because this
                // listener is the one installed on it.
                listView.onScrollStateChanged(view, scrollState);

                // The first visible position and its top offset are
                // saved only once scrolling stops; an empty list gives an offset of 0.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    scrollPosition = view.getFirstVisiblePosition();
                    View itemView = view.getChildAt(0);
                    scrollTop = itemView == null ? 0 : itemView.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v("onScroll", "firstVisibleItem: "+firstVisibleItem);
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When set, scrollTabHolder receives each scroll with this page's tabPosition.
                if (scrollTabHolder != null) {
                    scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
                }
                // firstVisibleItem counts the two headers. The button therefore appears once
                // position 6, the fifth adapter row, is at the top.
                if(firstVisibleItem>5){
                    returnTopButton.setVisibility(View.VISIBLE);
                }else {
                    returnTopButton.setVisibility(View.GONE);
                }

            }
        }));
        // hotHeader receives hotHandler, whose code 1 opens the hot ranking screen.
        hotHeader = new HorizontalHeader(mContext, hotHandler);
        hotHeader.showHotLayout();
        hotHeader.setHotDes("快赏24小时热榜");
        listView.addHeaderView(hotHeader.getView());

        // Inflated without a parent and hidden until parseMessage finds a tips block with stat 1.
        tipsHeaderView = LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
        tipsLayout = (RelativeLayout)tipsHeaderView.findViewById(R.id.tips_layout);
        tipsLayout.setVisibility(View.GONE);

        tipsAvatar = (CircleImageView) tipsHeaderView.findViewById(R.id.tips_header);
        tipsText = (TextView) tipsHeaderView.findViewById(R.id.tips_text);

        // Header order fixes the positions: hot header at 0, tips at 1, and adapter rows from
        // getHeaderViewsCount() on, which the row-refresh arithmetic relies on.
        listView.addHeaderView(tipsHeaderView);

        // The headers are added before setAdapter, which older ListView versions require.
        listView.setAdapter(adapter);

        // viewReady is set before refreshData, so a later tryLoad treats the view as ready.
        viewReady = true;
        refreshData();
    }

    /**
     * Gives hotHeader the parsed buttons and description. It also installs a touch listener that
     * disables pull-to-refresh while a finger moves over the header and enables it again on up or
     * cancel, so drags inside the header are not taken by the SwipeRefreshLayout. Returning false
     * lets the header's own touch handling go on.
     */
    private void bindHeader(String text){
        hotHeader.setButtons(buttons);
        hotHeader.setTitle(text);
        hotHeader.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                }

                return false;
            }
        });

    }

    /**
     * 热榜
     */
    private void openHotRank(){

        Intent intent = new Intent(mContext,HotActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    boolean showGuide = true;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Follows uid through the shared follow endpoint. On "ok" it marks every "qs" item by that
     * author as followed and refreshes the adapter without scrolling. The server's msg is shown in
     * a dialog whatever the stat; a numeric response, or one that is not a JSON object, is ignored
     * silently.
     */
    private void followQsUser(final int uid){
        String followUrl = "https://www.reward-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // buildSignedUrl runs before USER_ID is substituted, so it receives the placeholder rather
        // than the id.
        String url = application.buildSignedUrl(followUrl).replace("USER_ID", "" + uid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        String resStr = (String) o;
                        String statStr = "";
                        String msgStr = "";

                        boolean isNum = StringUtils.isNumeric(resStr);

                        try {
                            if (!isNum) {
                                JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();
                                if (jsonObject.has("stat"))
                                    statStr = jsonObject.getString("stat");
                                if (jsonObject.has("msg"))
                                    msgStr = jsonObject.getString("msg");


                                if (statStr.equals("ok")) {
                                    // Every matching item is updated, because one author can
                                    // appear in several rows.
                                    for(HomeFeedItem homeFeedItem : feedData.getList()){
                                        if(homeFeedItem.getType().equals("qs")){
                                            Moment2 moment  = homeFeedItem.getMomentsItem();
                                            if(moment.getUid() == uid)
                                                moment.setFollow("yes");
                                        }

                                    }
                                    notifyAdapter();

                                }

                                // Shown for any parsed response, including a failed stat, and even
                                // when msg is empty.
                                DialogUtils.showMessageDialog(mContext, msgStr);
                            }
                        }catch (JSONException e){
                            return;
                        }catch (ClassCastException e) {
                            return;
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    /**
     * 求赏 问答 评论
     * @param momentId 内容id
     */
    private void openQiushangComments(int momentId){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext,"qiushangshow://"+momentId);
        if(deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment",1);
            getRootFragment().startActivityForResult(deepLinkIntent,4);
        }
    }

    /**
     * 求赏问答 详情
     * @param momentId 内容id
     */
    private void openQiushangDetail(int momentId){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext,"qiushangshow://"+momentId);
        if(deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment",0);
            getRootFragment().startActivityForResult(deepLinkIntent,4);
        }
    }

    /**
     * 求赏问答 举报
     * @param momentId 内容id
     */
    private void openQiushangReport(int momentId){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext,"qiushangshow://"+momentId);
        if(deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment",2);
            getRootFragment().startActivityForResult(deepLinkIntent,4);
        }
    }

    /**
     * 求赏分享
     * @param momentId 内容id
     * @param momentUid 用户id
     */
    private void shareQs(int momentId,int momentUid){
        // Finds the first "qs" item with this id and opens the share sheet with a title,
        // description, image and the item id. A .gif picture is replaced by the author's face as
        // the share image. When both texts are empty, fixed default texts are used; when only one
        // is empty, the other is copied into it.
        sharePage.setSiteUrl("http://www.reward-web.example/qzxsweb/pmintask.php?tid=");

        // Saved for shareCallbackQs, which reports a successful share once the share sheet
        // returns.
        this.shareTaskId = momentId;
        this.shareUserId = momentUid;

        for(HomeFeedItem homeFeedItem : feedData.getList()){
            if(!homeFeedItem.getType().equals("qs"))
                continue;
            Moment2 moment = homeFeedItem.getMomentsItem();
            if(moment.getId() == momentId){
                String imageUrl = moment.getPic();
                String title = moment.getTitle();
                String des = moment.getDes();
                if(imageUrl.endsWith(".gif")){
                    imageUrl = moment.getFace();
                }

                if(StringUtils.isEmpty(title) && StringUtils.isEmpty(des)){
                    title = "光影集";
                    des = "我在光影集上传了一张照片。";
                }else if(!StringUtils.isEmpty(title) && StringUtils.isEmpty(des)){
                    des = title;
                }else if(StringUtils.isEmpty(title) && !StringUtils.isEmpty(des)){
                    title = des;
                }
                ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(shareResultHandler), new String[]{
                        title, des, imageUrl.contains("http://") ? imageUrl.replace("http://", "") : OssConfig.ossBucketHost + "/" + imageUrl, "" + homeFeedItem.getId()});

                break;
            }
        }
    }

    /**
     * 求赏打赏
     * @param momentId 内容ID
     * @param moneyStr 打赏金额
     */
    private void rewardTask(final int momentId, String moneyStr) {
        // Checks the amount, rounds it down to two decimals and calls the reward endpoint for the
        // task. On "ok" it refreshes that "qs" row; the server's msg is toasted either way. An
        // empty amount shows a message and stops.
        if (StringUtils.isEmpty(moneyStr)) {
            DialogUtils.showMessageDialog(mContext, "请输入赏金");

            return;
        }

        float awardMoney = Float.parseFloat(moneyStr);
        Log.v("awardMoney", "" + awardMoney);
        // Amounts below 0.01 are refused before any request is made.
        if (awardMoney < 0.01f) {
            DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");

            return;
        }

        // ROUND_FLOOR rounds toward negative infinity, so "0.019" becomes "0.01" and "2" becomes
        // "2.00", and the server always gets two decimal places.
        String awardStr = new BigDecimal(moneyStr).setScale(2, BigDecimal.ROUND_FLOOR).toString();

        String rewardUrl = "https://www.reward-app.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // As in the follow calls, signing happens before TASK_ID and AWARD are substituted.
        String url = application.buildSignedUrl(rewardUrl).replace("TASK_ID", "" + momentId).replace("AWARD", awardStr);
        Log.v("awardMoney", "" + url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        String resStr = (String) o;
                        String statStr = "";
                        String msgStr = "";

                        boolean isNum = StringUtils.isNumeric(resStr);

                        try {
                            if (!isNum) {
                                JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();

                                if (jsonObject.has("stat"))
                                    statStr = jsonObject.getString("stat");
                                if (jsonObject.has("msg"))
                                    msgStr = jsonObject.getString("msg");

                                if (statStr.equals("ok"))
                                    refreshQsTask(momentId);

                                Toast.makeText(mContext, msgStr, Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
                            return;
                        }catch (ClassCastException e) {
                            return;
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * 求赏分享回调
     */
    private void shareCallbackQs() {
        // Reports a completed share of shareTaskId by shareUserId. Both the response and any
        // failure are ignored.
        String url = "https://www.reward-app.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";



        url = application.buildSignedUrl(url).replace("TASK_ID", "" + shareTaskId).replace("TUSER_ID", "" + shareUserId);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                }
        );
    }

    /**
     * 求赏点赞
     * @param momentId 内容id
     */
    private void praiseQs(final int momentId){
        // Any successful HTTP response, whatever its body, triggers a refetch of the task, so the
        // row's praise state comes from the server. A failure only shows a toast.
        String url = "https://www.reward-app.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";


        url = application.buildSignedUrl(url).replace("TASK_ID", "" + momentId);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        refreshQsTask(momentId);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * 打开求赏照片页
     * @param momentId 内容ID
     */
    private void openQsPhoto(int momentId){
        // Takes the picture of the "qs" item with this id, where the last match wins. It opens
        // GifShowActivity for a .gif and QsShowActivity otherwise, both with a full http url built
        // from the bucket host. With no match, the url ends in "/" and the pid is empty.
        String imageUrl = "";
        String imageId = "";
        for(HomeFeedItem homeFeedItem : feedData.getList()){
            if(homeFeedItem.getType().equals("qs") && homeFeedItem.getId() == momentId){
                Moment2 moment = homeFeedItem.getMomentsItem();
                imageUrl = moment.getPic();
                imageId = "" + moment.getId();
            }
        }

        if(imageUrl.endsWith(".gif")){
            Intent intent = new Intent(mContext, GifShowActivity.class);
            intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + imageUrl);
            intent.putExtra("pid",imageId);
            startActivity(intent);

        }else {
            Intent intent = new Intent(mContext, QsShowActivity.class);
            intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + imageUrl);
            intent.putExtra("pid", imageId);
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);

    }

    /**
     * 打开求赏画廊页
     * @param momentId 内容ID
     */
    private void openQsGallery(int momentId){
        // Collects the description, title and album of the matching "qs" item, defaulting to a
        // fixed text and an empty list. It opens the gallery with them, the album under "mlist"
        // and the current position field under "position".
        List<Photo> photoList = new ArrayList<>();
        Intent intent = new Intent(mContext, QsGrallaryShowActivity.class);
        intent.putExtra("position", position);
        String des = "光影集",title ="光影集";
        for(HomeFeedItem homeFeedItem : feedData.getList()){
            if(homeFeedItem.getType().equals("qs") && homeFeedItem.getId() == momentId){
                Moment2 moment = homeFeedItem.getMomentsItem();
                des = moment.getDes();
                title = moment.getTitle();
                photoList = moment.getAlbumList();
            }
        }

        intent.putExtra("des",des);
        intent.putExtra("title", title);
        intent.putExtra("taskid", "" + momentId);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("mlist", (ArrayList) photoList);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * 刷新求赏
     * @param taskId 任务ID
     */
    public void refreshQsTask(final int taskId){
        // Fetches the current state of one "qs" task and copies only its award count, share,
        // discuss count, praise and follow into the first matching feed item. It then redraws that
        // row through itemIndex. Id 0 is ignored, and failures are silent.
        if(taskId == 0)
            return;

        String url = "https://www.reward-app.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Here the id is substituted before signing, so buildSignedUrl receives the final tid.
        url = this.application.buildSignedUrl(url.replace("TASK_ID", taskId + ""));
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this.mContext);
        fh.addHeader("Cookie", this.application.getCookieJson());

        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                String resStr = (String)o;

                if (!StringUtils.isNumeric(resStr)) {
                    try {
                        JSONObject resJson = (JSONObject)new JSONTokener(resStr).nextValue();
                        Moment2 moment = new Moment2();
                        moment.data(resJson);
                        Iterator<HomeFeedItem> iterator = feedData.getList().iterator();

                        while(iterator.hasNext()) {
                            HomeFeedItem feedItem = iterator.next();
                            if (feedItem.getType().equals("qs") && taskId == feedItem.getId()) {
                                Moment2 oldTask = feedItem.getMomentsItem();
                                oldTask.setAwardCount(moment.getAwardCount());
                                oldTask.setShare(moment.getShare());
                                oldTask.setDiscussCount(moment.getDiscussCount());
                                oldTask.setPraise(moment.getPraise());
                                oldTask.setFollow(moment.getFollow());

                                // Only the on-screen row is redrawn and the adapter is not
                                // notified. The new values are written into the item itself, so an
                                // off-screen row shows them the next time it is bound.
                                refreshQsRow(oldTask);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        return;
                    } catch (ClassCastException e) {
                        return;
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Converts the adapter index in itemIndex to a child index of the list: itemIndex minus (first
     * visible position minus header count). For itemIndex 5, first visible position 4 and two
     * headers, that is 5 - (4 - 2) = 3, the fourth visible child. A negative result means the row
     * is above the screen and a null child means it is below, and then nothing is redrawn.
     */
    private void refreshQsRow(Moment2 moment) {
        int firstVisiblePosition = this.listView.getFirstVisiblePosition();
        Log.v("refreshItem", "itemIndex:" + this.itemIndex + "---visiblePosition:" + firstVisiblePosition);
        if (this.itemIndex - (firstVisiblePosition - this.listView.getHeaderViewsCount()) >= 0) {
            View view = this.listView.getChildAt(this.itemIndex - (firstVisiblePosition - this.listView.getHeaderViewsCount()));
            if (view != null) {
                MomentsAdapter.ItemHolder itemHolder = (MomentsAdapter.ItemHolder)view.getTag();
                this.adapter.rebindMomentItem(itemHolder, moment, this.itemIndex);
            }

        }

    }

    /**
     * Gives the builder the task id and passes taskUid to setSourceType. It then picks one of six
     * capture popups by the deviceInfo code and shows it over the list with gravity 0 at offset
     * 0,0. A code outside the six leaves popupWindow unchanged, so the previously chosen popup, if
     * any, is shown.
     */
    private void showPopupMenu(int taskId, int taskUid, String deviceInfo){
        this.actionMenuBuilder.setTaskid(taskId);
        this.actionMenuBuilder.setSourceType(taskUid);
        if(deviceInfo.equals("100")){
            this.popupWindow = this.actionMenuBuilder.getCapturePopup();
        }else if(deviceInfo.equals("110")){
            this.popupWindow = this.actionMenuBuilder.getCapturePopupMenu3();
        }else if(deviceInfo.equals("111")){
            this.popupWindow = this.actionMenuBuilder.getCapturePopupMenu2();
        }else if(deviceInfo.equals("10")){
            this.popupWindow = this.actionMenuBuilder.getCapturePopupMenu4();
        }else if(deviceInfo.equals("1101")){
            this.popupWindow = this.actionMenuBuilder.getCapturePopupMenu5();
        }else if(deviceInfo.equals("1111")){
            popupWindow = this.actionMenuBuilder.getCapturePopupMenu6();

        }

        if(this.popupWindow != null) {
            this.popupWindow.showAtLocation(this.listView, 0, 0, 0);
            this.popupWindow.update();
        }
    }

    /**
     * 关注瞬间用户
     * @param momentUid 用户id
     */
    private void followSbUser(final int momentUid){
        // Follow flow for "sb" rows. On "ok" it marks every "sb" item whose task user id matches
        // as followed and refreshes the adapter. The server's msg is shown whatever the stat, and
        // numeric or non-object responses are ignored.
        String url = "https://www.reward-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";


        url = this.application.buildSignedUrl(url).replace("USER_ID", momentUid + "");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this.mContext);
        fh.addHeader("Cookie", this.application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                String resStr = (String)o;
                String statStr = "";
                String msgStr = "";
                boolean isNum = StringUtils.isNumeric(resStr);

                try {
                    if (!isNum) {
                        JSONObject jsonObject = (JSONObject)(new JSONTokener(resStr)).nextValue();
                        if (jsonObject.has("stat")) {
                            statStr = jsonObject.getString("stat");
                        }

                        if (jsonObject.has("msg")) {
                            msgStr = jsonObject.getString("msg");
                        }

                        if (statStr.equals("ok")) {
                            Iterator<HomeFeedItem> iterator = feedData.getList().iterator();

                            while(iterator.hasNext()) {
                                HomeFeedItem feedItem = iterator.next();
                                if (feedItem.getType().equals("sb")) {
                                    Moment task = feedItem.getTaskItem();
                                    if (task.getUserId() == momentUid) {
                                        task.setFollow("yes");
                                    }
                                }
                            }

                            notifyAdapter();
                        }

                        DialogUtils.showMessageDialog(mContext, msgStr);
                    }
                } catch (JSONException e) {
                    return;
                } catch (ClassCastException e) {
                    return;
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Fetches the profile for one user id and stores each returned uid, URL-decoded nickname and
     * face in userInfosDb. It starts a private chat for each entry in "list". A nickname that
     * fails to decode stays empty, and a response without "list" ends silently through the
     * JSONException.
     */
    private void loadUserInfos(int userIds) {
        String userUrl = "https://www.reward-app.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";


        // replaceAll treats "USER_IDS" as a regular expression, which here matches only itself.
        // The id is substituted before signing.
        String url = userUrl.replaceAll("USER_IDS", "" + userIds);
        url = this.application.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this.mContext);
        fh.addHeader("Cookie", this.application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject res = (JSONObject)(new JSONTokener((String)o)).nextValue();
                    JSONArray jsonArray = res.getJSONArray("list");

                    for(int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        String uid = "";
                        String userNick = "";
                        String userFace = "";
                        if (jsonObject.has("uid")) {
                            uid = jsonObject.getString("uid");
                        }

                        if (jsonObject.has("usNickName")) {
                            try {
                                userNick = URLDecoder.decode(jsonObject.getString("usNickName"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        if (jsonObject.has("usFace")) {
                            userFace = jsonObject.getString("usFace");
                        }

                        // Saved before the chat starts, so the stored nickname and face are
                        // available to the chat screen.
                        userInfosDb.saveUserInfo(uid, userNick, userFace);
                        UserInfos userInfo = new UserInfos();
                        userInfo.setUserid(uid);
                        userInfo.setUsername(userNick);
                        userInfo.setPortrait(userFace);
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent();
                        deepLinkIntent.startPrivateChat(application, mContext, userInfo);
                    }
                } catch (JSONException e) {
                    return;
                } catch (ClassCastException e) {
                    return;
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openLabel(Topic topic){
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type",topic);
        intent.putExtra("from", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.nothing);
    }

    /**
     * The slide-in transition is applied even when the link is not handled and no activity starts.
     */
    private void openUrl(String uri){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, uri);
        if (deepLinkIntent.handled) {
            startActivity(deepLinkIntent);

        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * position comes from msg.arg1 of feedHandler case 15 and is put on the intent before the
     * handled check.
     */
    private void openUrlAt(String uri,int position){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, uri);
        deepLinkIntent.putExtra("position",position);
        if (deepLinkIntent.handled) {
            startActivity(deepLinkIntent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens the photo viewer at the tapped photo index with the row's photo list. The description
     * comes from the last "sb" item with this task id, or a fixed default if none matches.
     * "taskid" is put both in the bundle and as an extra, with the same int value.
     */
    private void openMomentsPhotos(final int position,final int taskId,ArrayList<MomentPhoto> photoList){
        Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", taskId);
        bundle.putParcelableArrayList("mlist", photoList);
        intent.putExtras(bundle);
        intent.putExtra("position",position);
        String des = "光影集";
        for(HomeFeedItem homeFeedItem : feedData.getList()){
            des = (homeFeedItem.getType().equals("sb") && homeFeedItem.getId() == taskId) ? homeFeedItem.getTaskItem().getDes() : des;
        }
        intent.putExtra("des", des);
        intent.putExtra("taskid",taskId);

        startActivity(intent);
    }
    /**
     * 瞬间 评论
     * @param momentId 内容id
     */
    private void openMintakComments(int momentId){
        // The "sb" comment and detail screens share the mintakshow link and request code 2, and
        // differ only in the "comment" extra: 1 here and 0 in openMintakDetail. The "qs" versions
        // use request code 4 and add 2 for report.
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext,"mintakshow://"+momentId);
        if(deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment",1);
            getRootFragment().startActivityForResult(deepLinkIntent,2);
        }
    }

    /**
     * 瞬间 详情
     * @param momentId 内容id
     */
    private void openMintakDetail(int momentId){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext,"mintakshow://"+ momentId);
        if(deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment",0);
            getRootFragment().startActivityForResult(deepLinkIntent,2);
        }
    }

    /**
     * 分享瞬间
     * @param momentId 内容id
     * @param momentUid 用户id
     */
    private void shareSb(int momentId,int momentUid){
        // Like shareQs, but for "sb" items. The site url is cleared, the title and description
        // both come from getDes, and the image is the author's face under the same http-or-bucket
        // rule. The task id is the last field, and only the first matching item is shared.
        sharePage.setSiteUrl("");
        this.shareTaskId = momentId;
        this.shareUserId = momentUid;

        for(HomeFeedItem homeFeedItem : feedData.getList()){
            if(homeFeedItem.getType().equals("sb") && homeFeedItem.getId() == momentId){
                Moment moment = homeFeedItem.getTaskItem();
                // Unlike shareQs, a .gif is not replaced here, and empty texts are passed as they
                // are.
                ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(momentShareHandler), new String[]{
                        moment.getDes(), moment.getDes(), moment.getFace().contains("http://") ? moment.getFace().replace("http://", "") : OssConfig.ossBucketHost + "/" + moment.getFace(), "" + moment.getTaskId()});

                break;
            }
        }
    }

    /**
     * 分享回调
     */
    private void shareCallbackSb(){
        // Reports a completed "sb" share of shareTaskId by shareUserId; the response and any
        // failure are ignored.
        String url = "https://www.reward-app.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        url = this.application.buildSignedUrl(url).replace("TASK_ID", shareTaskId + "").replace("TUSER_ID", shareUserId + "");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                }
        );
    }

    /**
     * 点赞
     * @param momentId 内容id
     */
    private void praiseSb(final int momentId){
        // Any successful HTTP response triggers refreshSbTask, so the row shows the server's
        // praise state; a failure only toasts.
        String url = "https://www.reward-app.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";


        url = this.application.buildSignedUrl(url).replace("TASK_ID", momentId + "");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this.mContext);
        fh.addHeader("Cookie", this.application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                refreshSbTask(momentId);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 弹出管理菜单
     * @param taskId 任务ID
     */
    private void showManageWindow(int taskId){

        // The popup is created by the builder only the first time and reused afterwards. setTaskid
        // runs on every call before the popup is shown.
        actionMenuBuilder.setTaskid(taskId);

        if (manageWindow == null) {
            manageWindow = actionMenuBuilder.getManagePopup();
            Log.v("typeindex","new manageWindow");
        }
        if (manageWindow != null) {
            manageWindow.showAtLocation(listView, 0, 0, 0);
            manageWindow.update();
        }
    }

    /**
     * 打开领赏页面
     * @param taskId 任务ID
     */
    private void openAwardPage(int taskId) {
        // The award and manage pages share request code 12 and are both started from the root
        // fragment.
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "awardpage://" + taskId);
        if (deepLinkIntent.handled)
            getRootFragment().startActivityForResult(deepLinkIntent, 12);
    }

    /**
     * 管理内容页面
     * @param taskId 任务ID
     */
    private void openManagePage(int taskId) {
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "managepage://" + taskId);
        if (deepLinkIntent.handled)
            getRootFragment().startActivityForResult(deepLinkIntent, 12);
    }

    /**
     * 刷新任务
     * @param momentId 内容id
     */
    public void refreshSbTask(final int momentId) {
        // Fetches one "sb" task and copies its photo list, total count, discuss total and praise
        // into the first matching item, then redraws that row. Id 0 is ignored and failures are
        // silent.
        if (momentId == 0)
            return;

        String url = "https://www.reward-app.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        url = application.buildSignedUrl(url.replace("TASK_ID", "" + momentId));

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        String resStr = (String) o;

                        if (!StringUtils.isNumeric(resStr)) {
                            try {
                                JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();
                                Moment task = new Moment();
                                task.data(jsonObject);

                                Iterator<HomeFeedItem> iterator = feedData.getList().iterator();
                                while (iterator.hasNext()) {
                                    HomeFeedItem feedItem = iterator.next();
                                    if (feedItem.getType().equals("sb")) {
                                        if (momentId == feedItem.getId()) {
                                            Moment item = feedItem.getTaskItem();
                                            item.setPhotoList(task.getPhotoList());
                                            item.setTotalCount(task.getTotalCount());
                                            item.setDiscussTotal(task.getDiscussTotal());
                                            item.setPraise(task.getPraise());

                                            refreshSbRow(item);
                                            break;
                                        }
                                    }
                                }
                            }catch(JSONException e){
                                return;
                            }catch(ClassCastException e){
                                return;
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                }

        );
    }

    /**
     * 刷新瞬间行
     * @param task 任务
     */
    private void refreshSbRow(Moment task){
        // Same index arithmetic as refreshQsRow. For itemIndex 0 with first visible position 0, 0
        // - (0 - 2) = 2, the first row under the two headers.
        int visiblePosition = listView.getFirstVisiblePosition();
        if(itemIndex - (visiblePosition - listView.getHeaderViewsCount()) >= 0){
            View convertView = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
            if(convertView != null){
                MomentsAdapter.ItemHolder holder = (MomentsAdapter.ItemHolder) convertView.getTag();

                adapter.rebindShangbaItem(holder, task, itemIndex);
            }
        }
    }

    /**
     * 追加新照片
     * @param momentId 内容ID
     * @param json json数据
     */
    public void appendSbPhotos(int momentId, String json){
        // Merges newly uploaded photos from a "list" response into the photo list of the matching
        // "sb" item. While the list holds fewer than 9 entries it ends with a placeholder photo
        // whose id is -1. Example: 4 photos plus a placeholder, with 3 new ones, become 4, then 7,
        // then 8 once a fresh placeholder is added. With 9 or more entries no placeholder is
        // added.
        boolean isNum = StringUtils.isNumeric(json);

        try {
            if(!isNum) {
                JSONObject resJson = (JSONObject) new JSONTokener(json).nextValue();
                String statStr = "";
                String msgStr = "";
                JSONArray jsonArray = null;

                if(resJson.has("stat"))
                    statStr = resJson.getString("stat");
                if(resJson.has("msg"))
                    msgStr = resJson.getString("msg");
                if(resJson.has("list"))
                    jsonArray= resJson.getJSONArray("list");

                if(jsonArray!=null && jsonArray.length()>0){
                    List<MomentPhoto> photoList = null;
                    for(HomeFeedItem homeFeedItem : feedData.getList()){
                        // momentId 0 never matches, so a zero or unknown id leaves photoList null
                        // and nothing below runs.
                        if(homeFeedItem.getType().equals("sb") && momentId != 0 && momentId == homeFeedItem.getId()){
                            photoList = homeFeedItem.getTaskItem().getPhotoList();
                            break;
                        }
                    }

                    if(photoList != null){
                        Iterator<MomentPhoto> iterator = photoList.iterator();
                        while (iterator.hasNext()){
                            MomentPhoto photo = iterator.next();
                            // Old placeholders are removed first, so at most one placeholder
                            // remains at the end after merging.
                            if(photo.getPhotoid() == -1)
                                iterator.remove();

                        }

                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        MomentPhoto photo = new MomentPhoto();
                        photo.data(jsonObject);
                        if(!photoList.contains(photo))
                            photoList.add(photo);

                    }
                    // The placeholder carries the task id and is added only if an equal one is not
                    // already in the list.
                    if(photoList.size()<9) {
                        MomentPhoto moreBut = new MomentPhoto();
                        moreBut.setPhotoid(-1);
                        moreBut.setTaskid(momentId);
                        if(!photoList.contains(moreBut))
                            photoList.add(moreBut);
                    }

                        // notifyAdapter redraws without changing the scroll position.
                        notifyAdapter();




                    }
                }

            }

        }catch (JSONException e){
            return;
        }catch (ClassCastException e){
            return;
        }

    }

    /**
     * 更新照片列表
     * @param photoList 照片列表
     * @param momentId 内容id
     * @param photoIds 照片id串
     */
    public void updateSbPhotos(List<MomentPhoto> photoList,int momentId,String photoIds){

        // Works in two modes. A non-empty photoList replaces the matching "sb" item's list, but
        // only when momentId > 0. Otherwise photoIds, a ";"-separated string such as "12;15",
        // names the photos to remove from the matching item's current list. The adapter is
        // refreshed without scrolling after either change.
        if(photoList != null && photoList.size() > 0){
            if(momentId > 0){
                for(HomeFeedItem homeFeedItem : feedData.getList()){
                    if(homeFeedItem.getType().equals("sb") && momentId == homeFeedItem.getId()){
                        homeFeedItem.getTaskItem().setPhotoList(photoList);
                        break;
                    }
                }
                notifyAdapter();
            }
        }else{
            if(!StringUtils.isEmpty(photoIds)){
                String[] photoIdArray = photoIds.split(";");

                // split drops trailing empty parts, so photoIds ";" yields zero ids, and with
                // momentId 0 that returns here.
                if(momentId == 0 && photoIdArray.length <= 0)
                    return;

                for(HomeFeedItem homeFeedItem : feedData.getList()){
                    if(homeFeedItem.getType().equals("sb") && momentId == homeFeedItem.getId()){
                        photoList = homeFeedItem.getTaskItem().getPhotoList();
                        break;
                    }
                }

                if(photoList != null){
                    Iterator<MomentPhoto> iterator = photoList.iterator();

                    while (iterator.hasNext()){
                        MomentPhoto photo = iterator.next();
                        for (int i = 0; i < photoIdArray.length; i++) {
                            // The inner break stops comparing once one id matches, because the
                            // photo has already been removed.
                            if (photo.getPhotoid() == Integer.parseInt(photoIdArray[i])){
                                iterator.remove();
                                break;
                            }

                        }

                    }
                    notifyAdapter();
                }

            }
        }

    }

    /**
     * 推荐关注
     * @param xsuid 用户id
     */
    private void followRecommend(final int xsuid){
        // Follow flow for "xs" recommendation rows. On "ok" every recommendation whose publisher
        // id equals xsuid is marked as focused, and the server's msg is shown whatever the stat.
        String followUrl = "https://www.reward-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = application.buildSignedUrl(followUrl).replace("USER_ID", "" + xsuid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        String resStr = (String) o;
                        String statStr = "";
                        String msgStr = "";

                        boolean isNum = StringUtils.isNumeric(resStr);

                        try {
                            if (!isNum) {
                                JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();
                                if (jsonObject.has("stat"))
                                    statStr = jsonObject.getString("stat");
                                if (jsonObject.has("msg"))
                                    msgStr = jsonObject.getString("msg");


                                if (statStr.equals("ok")) {
                                    for(HomeFeedItem homeFeedItem : feedData.getList()){
                                        if(homeFeedItem.getType().equals("xs")){
                                            HomeRecommend recommend = homeFeedItem.getHomeRecommend();
                                            // The publisher id is a string; an empty one counts as
                                            // 0.
                                            int uid = StringUtils.isEmpty(recommend.getPubUid()) ? 0 : Integer.parseInt(recommend.getPubUid());
                                            if(uid == xsuid)
                                                recommend.setFocus("yes");
                                        }

                                    }
                                    notifyAdapter();
                                }

                                DialogUtils.showMessageDialog(mContext, msgStr);
                            }
                        }catch (JSONException e){
                            return;
                        }catch (ClassCastException e) {
                            return;
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    /**
     * 推荐用户关注
     * @param taUid 用户id
     */
    private void followTjUser(final int taUid){
        // Follow flow for "tj" rows, each holding a list of users. On "ok" every listed user with
        // this uid is marked as focused, and the server's msg is shown whatever the stat.
        String followUrl = "https://www.reward-app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = application.buildSignedUrl(followUrl).replace("USER_ID", "" + taUid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        String resStr = (String) o;
                        String statStr = "";
                        String msgStr = "";

                        boolean isNum = StringUtils.isNumeric(resStr);

                        try {
                            if (!isNum) {
                                JSONObject jsonObject = (JSONObject) new JSONTokener(resStr).nextValue();
                                if (jsonObject.has("stat"))
                                    statStr = jsonObject.getString("stat");
                                if (jsonObject.has("msg"))
                                    msgStr = jsonObject.getString("msg");


                                if (statStr.equals("ok")) {
                                    for(HomeFeedItem homeFeedItem : feedData.getList()){
                                        if(homeFeedItem.getType().equals("tj")){
                                            // Users are compared across all "tj" rows, so the same
                                            // user in several rows is updated everywhere.
                                            for(UserInfo user : homeFeedItem.getUserInfo().getUsers())
                                                if (user.getUid() == taUid)
                                                    user.setFocus("yes");
                                        }

                                    }

                                    notifyAdapter();
                                }

                                DialogUtils.showMessageDialog(mContext, msgStr);
                            }
                        } catch (JSONException e) {
                            return;
                        } catch (ClassCastException e) {
                            return;
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    /**
     * The slide-in transition runs whether or not the link was handled.
     */
    private void openUrlPage(String uri){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, uri);
        if (deepLinkIntent.handled)
            startActivity(deepLinkIntent);

        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Required by View.OnTouchListener; returning false consumes no event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

/*上拉加载更多*/
    @Override
    public void onLoadMore() {
        // Requests the next page from feedData.getBegin() with size 10 and appends it through
        // readDataByKey, which returns how many items it read. The adapter is then refreshed
        // without scrolling, and parsePopup also runs on the page. A failure only ends the loading
        // state.
        String histroyUrl = homeUrl.replace("BEGIN", "" + feedData.getBegin()).replace("STEP", "10");
        String url = application.buildSignedUrl(histroyUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", application.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.i("HomeGzFragment", (String) o);
                        int res = feedData.readDataByKey((String)o, "tasklist");
                        // Fewer than 10 items means the feed is exhausted: the footer shows a
                        // no-more text and is hidden. A full page of 10 leaves further loading
                        // possible.
                        if (res < 10) {
                            listView.onLoadComplete("没有更多数据");
                            listView.hideFooter();
                        } else {
                            listView.onLoadComplete("");

                        }
                        notifyAdapter();
                        // Every page is checked for a popup block, so a page that carries one
                        // shows the dialog again.
                        parsePopup((String)o);

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        listView.onLoadComplete("");
                        super.onFailure(t, errorNo, strMsg);
                    }
                }

        );


    }

/*下拉刷新*/
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page whatever the state of dataLoaded.
        loadData();
    }

    public void refreshData() {
        // Public entry used by initViews and setAddress; it skips the visibility gate in tryLoad.
        loadData();
    }



    /**
     * Redraws the current list without moving the scroll position. The null check avoids a call on
     * a missing adapter.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.setList(feedData.getList());
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Walks getParentFragment() up to the outermost fragment, and returns this fragment when it
     * has no parent. Activities started through the result reply to that fragment's
     * onActivityResult, so request codes 1, 2, 4, 12, 17 and 18 used here arrive there.
     */
    private Fragment getRootFragment() {
        Object fragment = this;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            while (parentFragment.getParentFragment() != null) {
                parentFragment = parentFragment.getParentFragment();
            }
            fragment = parentFragment;
        }
        return (Fragment) fragment;
    }


    /**
     * visible 表示可见的意思，而不是获取焦点的意思哦
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can arrive before the view exists; tryLoad's viewReady check keeps
        // such an early call from loading.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisibleLoad();
        } else {
            userVisible = false;
            onHiddenLoad();
        }
    }

    /**
     * 用来加载界面或者是刷新界面的资源,可见的时候才去调用本方法
     */
    protected void onVisibleLoad() {
        tryLoad();
    }

    /**
     * dataLoaded is set before loadData, so later visibility changes do not load again.
     * onDestroyView clears it, so a recreated view loads once more when next visible.
     */
    private void tryLoad() {
        if (viewReady && userVisible && !dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here as well as from onVisibleLoad, so whichever of the two comes last finds all
        // three conditions met.
        tryLoad();
    }

    protected void onHiddenLoad() {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that the next view created for this fragment loads its data again once visible.
        dataLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the share sheet when returning to this screen, so it is not left open after
        // another activity.
        if(sharePage != null)
            sharePage.dismiss();
    }

    /**
     * Required by ScrollTabHolderFragment; this page does not change its own scroll in response.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * 弹出发布菜单
     */
    private void showFuncMenu(){
        // A new PublishPopupWindow is created on every tap and anchored to funcButton; its choices
        // arrive at menuHandler.
        functionMenu = new PublishPopupWindow(mContext,menuHandler);
        functionMenu.showAtView(funcButton);
    }

    public void setAddress(String location){
        // Shows the chosen location and then reloads the first page through refreshData.
        addressText.setText(location);

        refreshData();

    }
    public void stopRefresh(){
        // Public so that code outside this class can stop the spinner without waiting for a load
        // to finish.
        refreshLayout.setRefreshing(false);

    }
}
