/*
 * Shows one user's photo tasks in a list that supports pull-to-refresh and load-more, and turns
 * taps on its rows into navigation, popups and server requests. The factory arguments choose the
 * listed user, whether the placeholder header is added, and the profile data shown in the header.
 * onCreate builds the helpers and the list URL template, and setupListView adds the headers,
 * attaches the adapter and fetches the first page. Each page of 10 tasks is parsed into taskStore,
 * and the list from taskStore.getTasks() backs the adapter. Row actions arrive on handler, popup
 * choices on photoHandler, share results on shareHandler and server-dialog buttons on
 * popupHandler. Results from started activities return by request code and update the stored
 * Moments in place before the adapter is notified.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.fragment.MineFragment6;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsAdapter2;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.TaskListResponse;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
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
 * Acts as both the refresh listener of the swipe layout and the load-more listener of the list, so
 * pulling calls reloadList and reaching the end of the list calls onLoadMore.
 */
public class MineShangbaFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    /**
     * Page index taken from the arguments. It is passed back to scrollTabHolder on every scroll,
     * and a value of 10 makes setupHeaders skip the profile header.
     */
    private int position;
    private Context mContext;
    private PhotoApplication app;
    /**
     * Holds the parsed tasks. Every handler looks up a Moment by task or user id in its getTasks()
     * list, and the adapter is given that same list.
     */
    private TaskListResponse taskStore;
    private UserInfosDb userInfosDb;
    private MomentsAdapter2 momentsAdapter;
    private List<Moment> taskItems;

    /**
     * Built with photoHandler, so any choice made in the popups it creates comes back to
     * photoHandler.
     */
    private TaskPopupManager popupFactory;
    /**
     * Most recent dialog created by showPopupInfo. popupHandler dismisses it when a dialog button
     * is handled.
     */
    private AlertDialog popupDialog;
    private PopupWindow photoPopupWindow,manageWindow;
    /**
     * Inflated on every setup but added as the first header only when noHeader is false.
     * onScrollTabOffset assumes the real content starts at list position 1, after this header.
     */
    private View headerPlaceholder;

    /**
     * Adapter position of the row last opened by message 6 or 7. updateTaskRow reads it after
     * refreshTask returns, to find that row's view.
     */
    private int itemPosition;
    private int typeIndex;
    private SharePopup shareDialog;
    /**
     * The three flags below gate loadIfReady. loadTasks runs only once the view exists, the page
     * is visible and nothing has loaded yet for the current view.
     */
    protected boolean visibleToUser;
    private boolean viewCreated;
    private boolean dataLoaded;
    private boolean noHeader=false;

    private SwipeRefreshLayout swipLayout;
    private LoadMoreListView listView;
    private AccountDialogs pageHelper;

    /**
     * Both profile views are inflated and bound, but setupHeaders adds only one of them, chosen by
     * the role in userExtraInfo.
     */
    private View companyInfoView,selfInfoView;
    private UserExtraInfo userExtraInfo;
    /**
     * Id of the user whose tasks are listed. A missing or 0 argument falls back to the logged-in
     * user index in onCreate.
     */
    private int targetUserId;
    private String listUrl;
    /**
     * List position and pixel offset of the first child, saved whenever scrolling comes to rest.
     * onScrollTabOffset restores them.
     */
    private int savedFirstPosition;
    private int savedTopOffset;
    /**
     * Scroll offset, in pixels, above which onScrollTabOffset always places position 1 at the
     * header offset instead of restoring the saved position.
     */
    private int scrollThresholdPx;

    /**
     * Passes the profile info in the arguments. "nohead" is not set, so onCreate reads false and
     * the placeholder header is added.
     */
    public static Fragment newInstanceWithInfo(int position, int tuid, UserExtraInfo ui) {
        Fragment f = new MineShangbaFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid",tuid);
        b.putParcelable("ueinfo",ui);
        f.setArguments(b);
        return f;
    }

    /**
     * Stores no "ueinfo", so onCreate replaces the missing info with an empty UserExtraInfo.
     */
    public static Fragment newInstanceWithFlag(int position, int tuid, boolean noHead) {
        Fragment f = new MineShangbaFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid",tuid);
        b.putBoolean("nohead",noHead);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Neither factory method stores "typeIndex", so for fragments built through them this
            // reads 0.
            typeIndex = getArguments().getInt("typeIndex");
            position = getArguments().getInt("position");
            targetUserId=getArguments().getInt("tuid",0);
            noHeader=getArguments().getBoolean("nohead",false);
            userExtraInfo=getArguments().getParcelable("ueinfo");

        }
        // getActivity() is non-null in onCreate because the fragment is already attached, and
        // every helper below is built with this context.
        mContext = getActivity();
        app = (PhotoApplication) getActivity().getApplication();
        pageHelper=new AccountDialogs(mContext,app);
        // photoHandler is created by a field initializer, which runs in the constructor, so it
        // already exists when it is handed to the popup factory here.
        popupFactory = new TaskPopupManager(mContext,app,photoHandler);
        shareDialog = new SharePopup(mContext);
        userInfosDb=new UserInfosDb(mContext,app);
        taskStore = new TaskListResponse();
        // Converts 90 dp to pixels for the current screen density once, so onScrollTabOffset can
        // compare it with raw pixel offsets.
        scrollThresholdPx = DisplayUtil.dip2px(mContext, 90);
        // The bind methods call getters on userExtraInfo directly, so it must never be null from
        // here on.
        if (userExtraInfo==null){
            userExtraInfo=new UserExtraInfo();
        }
        if (targetUserId==0){
            targetUserId=app.getUserIndex();
        }
        // This class substitutes only USER_ID, BEGIN and STEP in this template. The other
        // placeholders are left in the string passed to app.buildSignedUrl.
        listUrl="https://www.photo-tasks.example/qz/ussb.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qzq_shangba, container, false);
        // Must run before the view is returned, because it sets viewCreated and starts the first
        // fetch.
        setupListView(view,inflater);
        return view;
    }

    /**
     * Wires the list in a fixed order: listeners, placeholder header, footer, profile views, then
     * setupHeaders adds the profile header and sets the adapter. Before API 19, ListView accepts
     * headers only before setAdapter, so setupHeaders must stay last.
     */
    private void setupListView(View view,LayoutInflater inflater) {
        swipLayout = (SwipeRefreshLayout) view.findViewById(R.id.moments_content_swip);
        swipLayout.setOnRefreshListener(this);
        swipLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView = (LoadMoreListView) view.findViewById(R.id.moments_content_list);
        listView.setLoadMoreListen(this);
        // With pauseOnScroll false and pauseOnFling true, ImageLoader pauses loading only while
        // the list is flinging. The inner listener is forwarded every event. setOnScrollListener
        // replaces the list's own listener, so each event is passed on by hand to LoadMoreListView
        // below.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view,scrollState);
                // Saves the position only when the list is at rest, so intermediate fling
                // positions are never stored.
                if (scrollState == SCROLL_STATE_IDLE) {
                    savedFirstPosition = view.getFirstVisiblePosition();
                    View v = view.getChildAt(0);
                    // An empty list has no child 0, so the offset falls back to 0.
                    savedTopOffset = v == null ? 0 : v.getTop();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
                // scrollTabHolder is inherited and stays null until the host sets it. The page
                // index lets the host tell which tab scrolled.
                if (scrollTabHolder != null) {
                    scrollTabHolder.onScrollCallback(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                }
            }
        }));

        headerPlaceholder = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        if (!noHeader) {
            listView.addHeaderView(headerPlaceholder);
        }

        // The footer is always added, whatever noHeader is, and the load-more code hides and shows
        // it.
        View footerPlaceholder = LayoutInflater.from(mContext).inflate(R.layout.view_footer_placeholder, listView, false);
        footerPlaceholder.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        listView.addFooterView(footerPlaceholder);
        companyInfoView=inflater.inflate(R.layout.view_company_info, listView, false);
        bindCompanyInfo();

        selfInfoView=inflater.inflate(R.layout.view_self_info,listView,false);
        bindSelfInfo();

        setupHeaders();

        // Marks the view as ready before loading. Later calls to loadIfReady, from
        // onActivityCreated or setUserVisibleHint, can then start loadTasks. reloadList also
        // fetches the first page right away.
        viewCreated=true;
        reloadList();

    }

    /**
     * Receives row actions posted by MomentsAdapter2. what picks the action, and arg1, arg2 and
     * obj carry its ids or payload. Cases 1, 2, 3, 4, 6 and 11 send a logged-out user, where the
     * user index is 0, to the login page instead. Cases 5, 7, 8, 9, 12, 14 and 15 skip that check.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent;
            // Read for each message, so a login that happened after this page was built is taken
            // into account.
            int uidx = app.getUserIndex();
            switch (msg.what) {
                case 1:
                    int taskid = msg.arg1;
                    int uid = msg.arg2;
                    // The mode string picks one of the capture popups in showMomentPopup, for
                    // example "110" selects getCapturePopupMenu3.
                    String popupMode = (String) msg.obj;
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        showMomentPopup(taskid, uid, popupMode);
                    }
                    break;
                case 2:
                    taskid = msg.arg1;
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followUser(taskid);
                    }
                    break;
                case 3:
                    int userid = msg.arg1;
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openAwardPage(userid);
                    }
                    break;
                case 4:
                    userid = msg.arg1;
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        praiseTask(userid);
                    }
                    break;
                case 5:
                    int taskId=msg.arg1;
                    uid=msg.arg2;
                    shareTask(taskId,uid);
                    break;
                case 6:
                    taskid = msg.arg1;
                    // Remembered before the task page opens, so refreshTask can later redraw this
                    // row through updateTaskRow.
                    itemPosition = msg.arg2;
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openTakeShowComment(taskid);
                    }
                    break;
                case 7:
                    taskid = msg.arg1;
                    itemPosition = msg.arg2;
                    openTakeShow(taskid);
                    break;
                case 8:
                    // This local variable hides the position field. arg1 is the index of the
                    // tapped photo and arg2 the task id.
                    int position = msg.arg1;
                    taskid = msg.arg2;
                    ArrayList<MomentPhoto> phototaskList = (ArrayList<MomentPhoto>) msg.obj;
                    openPhotoShow(taskid, position, phototaskList);
                    break;
                case 9:
                    taskid = msg.arg1;
                    View view = (View) msg.obj;

                    // Opens the space page for the id in arg1 through a deep link, and starts it
                    // only if DeepLinkIntent resolved the link.
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + taskid);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);
                    }
                    break;
                case 11:
                    taskid = msg.arg1;
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openManagePage(taskid);
                    }
                    break;
                case 12:
                    taskid=msg.arg1;
                    showManagePopup(taskid);
                    break;
                case 14:
                    Topic topic=(Topic)msg.obj;
                    openLabelPage(topic);
                    break;
                case 15:
                    String pageUrl=(String)msg.obj;
                    int pageType=msg.arg1;
                    openPage(pageUrl,pageType);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and the default Handler does
            // nothing there.
            return false;
        }
    });

    /**
     * Receives choices from the popups built by popupFactory. In cases 1, 2, 5, 6 and 9, obj holds
     * the task id as a boxed Integer and arg2 holds the target user id. Each of those cases starts
     * an upload deep link with request code 3, so onActivityResult merges the returned photos, and
     * then dismisses pendingPopup.
     */
    private Handler photoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case 1:
                    //camera
                    if (msg.obj!=null){
                        // Casting obj to int unboxes an Integer, and any other object type throws
                        // ClassCastException.
                        DeepLinkIntent uploadIntent = new DeepLinkIntent(mContext, "uploadmomentscapture://"+(int)msg.obj);
                        if (uploadIntent.handled){
                            // The upload URL goes to the next screen with TASK_ID and TUSER_ID
                            // filled in, for example "tid=42&tuid=7" for task 42 and user 7.
                            uploadIntent.putExtra("url","https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+(int)msg.obj).replace("TUSER_ID",""+msg.arg2));
                            startActivityForResult(uploadIntent,3);
                        }
                    }
                    // Assumes showMomentPopup has already set pendingPopup, since these choices
                    // come from that popup.
                    pendingPopup.dismiss();
                    break;
                case 9:
                    if (msg.obj!=null){
                        DeepLinkIntent uploadIntent = new DeepLinkIntent(mContext, "uploadlink://"+(int)msg.obj+"&/&"+msg.arg2);
                        if (uploadIntent.handled){
                            uploadIntent.putExtra("url","http://photo-tasks.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+(int)msg.obj).replace("TUSER_ID",""+msg.arg2));
                            startActivityForResult(uploadIntent,3);
                        }
                    }
                    pendingPopup.dismiss();
                    break;
                case 5:
                    if (msg.obj!=null){
                        DeepLinkIntent uploadIntent = new DeepLinkIntent(mContext, "upoad1pic://"+(int)msg.obj);
                        if (uploadIntent.handled){
                            uploadIntent.putExtra("url","https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+(int)msg.obj).replace("TUSER_ID",""+msg.arg2));
                            startActivityForResult(uploadIntent,3);
                        }
                    }
                    pendingPopup.dismiss();
                    break;
                case 2:
                    if (msg.obj!=null){
                        DeepLinkIntent uploadIntent = new DeepLinkIntent(mContext, "uploadmomentalbum://"+(int)msg.obj);
                        if (uploadIntent.handled){
                            uploadIntent.putExtra("url","https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+(int)msg.obj).replace("TUSER_ID",""+msg.arg2));
                            startActivityForResult(uploadIntent,3);
                        }
                    }
                    pendingPopup.dismiss();
                    break;
                case 6:
                    if (msg.obj!=null){
                        DeepLinkIntent uploadIntent = new DeepLinkIntent(mContext, "uploadcartoon://"+(int)msg.obj);
                        if (uploadIntent.handled){
                            uploadIntent.putExtra("url","https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+(int)msg.obj).replace("TUSER_ID",""+msg.arg2));
                            startActivityForResult(uploadIntent,3);
                        }
                    }
                    pendingPopup.dismiss();
                    break;
                case 3:
                    // Despite the name, arg1 here is passed to loadUserInfos as a user id.
                    int taskid = msg.arg1;
                    int uidx = app.getUserIndex();
                    if (uidx == 0) {
                        intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        loadUserInfos(taskid);
                    }
                    break;
                case 4:
                    taskid = msg.arg1;
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qzspace://" + taskid);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);
                    }
                    break;
                case 7:
                    taskid=msg.arg1;
                    openAwardPage(taskid);
                    // manageWindow was created by showManagePopup before this choice could be
                    // made, so it is non-null here.
                    manageWindow.dismiss();
                    break;
                case 8:
                    taskid=msg.arg1;
                    openManagePage(taskid);
                    manageWindow.dismiss();
                    break;
            }
            return false;
        }
    });

    /**
     * ShareCallback reports the result code of a share. Each code shows its own toast, only code 0
     * reports the share to the server, and the share dialog closes for any code.
     */
    private Handler shareHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
                    reportShare();
                    break;
                case 1:
                    Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext,"分享取消",Toast.LENGTH_SHORT).show();
                    break;
            }
            if (shareDialog!=null)
                shareDialog.dismiss();
            return false;
        }
    });

    /**
     * Handles the buttons of the server-driven dialog shown by showPopupInfo. Code 1 opens the
     * deep link in obj with request code 4, which makes onActivityResult reload the list. When the
     * user is logged out, it opens the login page and leaves the dialog open.
     */
    private Handler popupHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (app.getUserIndex()==0){
                        Intent intent=new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    }else {
                        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, (String)msg.obj);
                        if (deepLinkIntent.handled) {
                            startActivityForResult(deepLinkIntent,4);
                        }
                        if (popupDialog!=null) {
                            popupDialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    if (popupDialog!=null){
                        popupDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Kept in fields because reportShare runs later, when shareHandler receives the result, and
     * needs the ids of the task being shared.
     */
    private int shareTaskId;
    private int shareUserId;

    /**
     * Shares the first stored task with a matching id, passing its description twice, an image
     * address and the id. If no task matches, nothing is shared, but the ids are still stored.
     */
    private void shareTask(int taskId,int uid){
        shareTaskId=taskId;
        shareUserId=uid;
        for (Moment m:taskStore.getTasks()){
            if (m.getTaskId()==taskId){
                ShareUtils.shareTaskByCustomer(shareDialog, listView, new ShareCallback(shareHandler),
                        new String[]{m.getDes(),m.getDes(),
                                m.getFace().contains("http://")?m.getFace().replace("http://",""):OssConfig.ossBucketHost+"/"+m.getFace(),
                                ""+m.getTaskId()});
                break;
            }
        }

    }

    /**
     * Chooses a capture popup by its mode code and shows it over the list. A mode not listed here
     * leaves pendingPopup as it was, so the previously built popup, if any, is shown again.
     */
    private void showMomentPopup(int taskid, int uid, String mode) {
        // The task id and source are set on the factory before any popup is requested from it.
        popupFactory.setTaskid(taskid);
        popupFactory.setSourceType(uid);
        if (mode.equals("100")) {
            pendingPopup = popupFactory.getCapturePopup();
        } else if (mode.equals("110")) {
            pendingPopup = popupFactory.getCapturePopupMenu3();
        } else if (mode.equals("111")) {
            pendingPopup = popupFactory.getCapturePopupMenu2();
        } else if (mode.equals("10")) {
            pendingPopup = popupFactory.getCapturePopupMenu4();
        } else if (mode.equals("1101")) {
            pendingPopup = popupFactory.getCapturePopupMenu5();
        } else if (mode.equals("1111")) {
            pendingPopup = popupFactory.getCapturePopupMenu6();
        }
        if (pendingPopup!=null) {
            // Anchored to the list at (0, 0) with NO_GRAVITY, then update() is applied to the
            // window.
            pendingPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            pendingPopup.update();
        }
    }

    /**
     * Follows the given user. A numeric reply is ignored. A JSON reply's "msg" is always shown in
     * a dialog, and when "stat" is "ok", every stored task by that user is marked "yes" so all of
     * that author's rows update.
     */
    private void followUser(final int uid) {
        String url = "https://www.photo-tasks.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The user id is substituted after app.buildSignedUrl has processed the template.
        String requestUrl = app.buildSignedUrl(url).replace("USER_ID", "" + uid);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                String codeInfo = (String) result;
                boolean numeric = StringUtils.isNumeric(codeInfo);
                //parse object
                try {
                    if (!numeric) {
                        String stat="";
                        String msg="";
                        JSONTokener jsonParser = new JSONTokener(codeInfo);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        if (jsonObject.has("stat")){
                            stat = jsonObject.getString("stat");
                        }
                        if (jsonObject.has("msg")){
                           msg= jsonObject.getString("msg");
                        }
                        if (stat.equals("ok")) {
                            // The loop does not break, so every task by the same author is
                            // updated, not only the tapped one.
                            for (Moment m:taskStore.getTasks()){
                                if (m.getUserId()==uid){
                                    m.setFollow("yes");
                                }
                            }
                            notifyAdapter();
                        }
                        DialogUtils.showMessageDialog(mContext,msg);
                    }
                } catch (JSONException jse) {

                } catch (ClassCastException cce) {

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up one user and starts a private chat. Each entry in "list" is saved to UserInfosDb
     * and then opens a chat. A missing "list" throws JSONException, which is swallowed.
     */
    private void loadUserInfos(final int userId) {
        // replaceAll treats "USER_IDS" as a regular expression, and it has no special characters,
        // so this acts as a plain replacement.
        String url="https://www.photo-tasks.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("USER_IDS",""+userId);
        String requestUrl = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                //parse json
                try {
                    JSONTokener jsonParser = new JSONTokener((String) result);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jo=(JSONObject)jsonArray.get(i);
                        String userid="";
                        String username="";
                        String portrait="";
                        if (jo.has("uid")){
                            userid=jo.getString("uid");
                        }
                        if (jo.has("usNickName")){
                            try {
                                // Nicknames arrive URL-encoded, so "a%20b" becomes "a b". If
                                // decoding fails, the name stays empty.
                                username = URLDecoder.decode(jo.getString("usNickName"), "UTF-8");
                            }catch (UnsupportedEncodingException e){
                                e.printStackTrace();
                            }catch (IllegalArgumentException e){
                                e.printStackTrace();
                            }
                        }
                        if (jo.has("usFace")){
                            portrait = jo.getString("usFace");
                        }
                        userInfosDb.saveUserInfo(userid,username,portrait);
                        UserInfos userInfos=new UserInfos();
                        userInfos.setUserid(userid);
                        userInfos.setUsername(username);
                        userInfos.setPortrait(portrait);
                        new DeepLinkIntent().startPrivateChat(app,mContext,userInfos);
                    }
                } catch (JSONException jse) {

                } catch (ClassCastException cce) {

                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The parameter listUrl hides the field of the same name. begin comes from message 15's arg1
     * and travels as the "position" extra.
     */
    private void openPage(String listUrl,int begin){
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, listUrl);
        deepLinkIntent.putExtra("position",begin);
        if (deepLinkIntent.handled){
            startActivity(deepLinkIntent);
        }
        // The slide-in transition is applied even when the deep link was not handled.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Request code 7 brings back photo changes, which onActivityResult applies through
     * updatePhotos.
     */
    private void openAwardPage(int taskid){
        DeepLinkIntent deepLinkIntent=new DeepLinkIntent(mContext,"awardpage://"+taskid);
        if (deepLinkIntent.handled){
            startActivityForResult(deepLinkIntent,7);
        }
    }
    
    /**
     * Request code 6 is handled the same way as 7 in onActivityResult.
     */
    private void openManagePage(int taskid){
        DeepLinkIntent deepLinkIntent=new DeepLinkIntent(mContext,"managepage://"+taskid);
        if (deepLinkIntent.handled){
            startActivityForResult(deepLinkIntent,6);
        }
    }

    private void openLabelPage(Topic topic){
        Intent intent=new Intent(mContext,LabelActivity.class);
        intent.putExtra("type",topic);
        intent.putExtra("from",0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * The parameter named uid is actually the task id, taken from message 8's arg2. position is
     * the index of the photo to show first.
     */
    private void openPhotoShow(int uid, int position, ArrayList<MomentPhoto> phototaskList) {
        Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", uid);
        bundle.putParcelableArrayList("mlist", phototaskList);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        String des="快拍任务";
        // The loop does not break, so the description comes from the last matching task. The
        // default text stays if no task matches.
        for (Moment m:taskStore.getTasks()){
            if (m.getTaskId()==uid)
                des=m.getDes();
        }
        intent.putExtra("des", des);
        intent.putExtra("taskid", uid);
        startActivity(intent);
    }

    /**
     * Same page as openTakeShow but with "comment" set to 1. Request code 5 makes onActivityResult
     * call refreshTask for the returned task.
     */
    private void openTakeShowComment(int taskid) {
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "mintakshow://"+taskid);
        if (deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment", 1);
            startActivityForResult(deepLinkIntent,5);
        }
    }

    private void openTakeShow(int taskid) {
        DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "mintakshow://"+taskid);
        if (deepLinkIntent.handled) {
            deepLinkIntent.putExtra("comment", 0);
            startActivityForResult(deepLinkIntent,5);
        }
    }

    /**
     * Reports a completed share using the ids stored by shareTask. Both the reply and any failure
     * are ignored.
     */
    private void reportShare(){
        String url = "https://www.photo-tasks.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String requestUrl = app.buildSignedUrl(url).replace("TASK_ID", "" + shareTaskId).replace("TUSER_ID",""+shareUserId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Sends a praise for the given id. On success the local task is not changed, and only a
     * failure shows a toast.
     */
    private void praiseTask(int taskid){
        String url = "https://www.photo-tasks.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String requestUrl = app.buildSignedUrl(url).replace("TASK_ID", "" + taskid);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the manage popup once and reuses it. setTaskid runs on every call, before the cached
     * window is shown again.
     */
    private void showManagePopup(int taskId){
        popupFactory.setTaskid(taskId);
        if (manageWindow==null) {
            manageWindow = popupFactory.getManagePopup();
            Log.v("typeindex","new manageWindow");
        }
        if (manageWindow!=null) {
            manageWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            manageWindow.update();
        }
    }


    /**
     * Capture popup most recently chosen by showMomentPopup. photoHandler dismisses it once an
     * upload option is picked.
     */
    private PopupWindow pendingPopup;


    /**
     * Acts only on RESULT_OK. These branches read from data directly, so each of these activities
     * must return a result Intent together with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK) {
            switch (requestCode) {
                // Codes 6 and 7 fall through to the same code. Both screens return either a new
                // photo list or the ids of deleted photos.
                case 6://manage task return
                case 7://manage award return
                    //update the photos
                    int taskid=data.getIntExtra("taskid",0);
                    String photoids=data.getStringExtra("pids");
                    ArrayList<MomentPhoto> mphotolist=data.getParcelableArrayListExtra("photolist");
                    updatePhotos(mphotolist,taskid,photoids);
                    break;
                case 5:
                    taskid=data.getIntExtra("taskid",0);
                    refreshTask(taskid);
                    break;
                // Code 4 comes from the popup dialog's deep link and triggers a full first-page
                // reload.
                case 4:
                    reloadList();
                    break;
                case 3:
                    //upload return
                    String responseInfo=data.getStringExtra("result");
                    taskid=data.getIntExtra("taskid",0);//refresh the data
                    mergePhotosJson(taskid, responseInfo);
                    break;
                case 21: {
                    // Code 21 comes from the introduction editor. The new text is shown here and
                    // also pushed to the outermost fragment, which is cast to MineFragment6.
                    String des=data.getStringExtra("newIntro");
                    if (des!=null){
                        userExtraInfo.setDes(des);
                        bindSelfInfo();
                        MineFragment6 mineFragment=(MineFragment6)getRootFragment();
                        mineFragment.setUeInfo(userExtraInfo);
                    }
                    break;
                }
                case 22: {
                    // Code 22 comes from CompanyInfoActivity and replaces the whole info object
                    // before the company header is rebound.
                    UserExtraInfo ueInfo=data.getParcelableExtra("ueInfo");
                    if (ueInfo!=null){
                        userExtraInfo=ueInfo;
                        bindCompanyInfo();
                        MineFragment6 mineFragment=(MineFragment6)getRootFragment();
                        mineFragment.setUeInfo(userExtraInfo);
                    }
                    break;
                }

            }
        }
    }


    /**
     * Applies changes returned by the manage or award screens. A non-empty list replaces the
     * photos of the matching task, and only when taskid is above 0. Otherwise pids lists the
     * removed photo ids separated by ";", for example "12;15" removes photos 12 and 15.
     */
    public void updatePhotos(List<MomentPhoto> photoList, int taskid, String pids){
        if (photoList!=null && photoList.size()>0){
            if (taskid>0){
                for (Moment m:taskStore.getTasks()){
                    if (taskid==m.getTaskId()){
                        m.setPhotoList(photoList);
                        break;
                    }
                }
                notifyAdapter();
            }
        }else{
            if (!StringUtils.isEmpty(pids)){
                // String.split drops trailing empty strings, so "12;15;" gives two tokens. An
                // empty token in the middle would reach Integer.parseInt and throw
                // NumberFormatException, which nothing here catches.
                String[] streams = pids.split(";");
                if (taskid==0 && streams.length<=0){
                    return;
                }
                for (Moment moment:taskStore.getTasks()){
                    if (taskid==moment.getTaskId()){
                        photoList=moment.getPhotoList();
                        break;
                    }
                }

                if (photoList!=null) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that a for-each loop would throw.
                    Iterator<MomentPhoto> iter = photoList.iterator();
                    while (iter.hasNext()){
                        MomentPhoto mp=iter.next();
                        for (int i=0;i<streams.length;i++){
                            if (mp.getPhotoid()==Integer.parseInt(streams[i])){
                                iter.remove();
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
     * Merges an upload reply into a task's photos. The entry with photo id -1 is taken out, new
     * photos not already present are appended, and the entry is put back at the end if fewer than
     * 9 photos remain. For example, 7 photos plus the entry, with 1 upload, gives 8 photos plus
     * the entry, while 8 photos plus 1 upload gives 9 and no entry.
     */
    public void mergePhotosJson(int taskid, String photoListInfo) {
        boolean numeric = StringUtils.isNumeric(photoListInfo);
        try {
            if (!numeric) {
                JSONTokener jsonParser = new JSONTokener(photoListInfo);
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                String stat="",info="";
                if (jsonObject.has("stat")){
                   stat= jsonObject.getString("stat");
                }
                if (jsonObject.has("msg")){
                   info= jsonObject.getString("msg");
                }
                JSONArray jsonArray = null;
                if (jsonObject.has("list")){

                    jsonArray = jsonObject.getJSONArray("list");
                }
                // A reply with no "list", or an empty one, leaves the task unchanged and does not
                // notify the adapter.
                if (jsonArray == null || jsonArray.length() <=0) {
                    return;
                }
                List<MomentPhoto> oldPhotoList = null;
                for (Moment moment : taskStore.getTasks()) {
                    // taskid 0 never matches, so a result without a task id changes nothing.
                    if (taskid != 0 && taskid == moment.getTaskId()) {
                        oldPhotoList = moment.getPhotoList();
                        break;
                    }
                }

                if (oldPhotoList != null) {
                    Iterator<MomentPhoto> iter= oldPhotoList.iterator();
                    while (iter.hasNext()) {
                        MomentPhoto tmp = iter.next();
                        if (tmp.getPhotoid() == -1) {
                            iter.remove();
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        MomentPhoto momentPhoto = new MomentPhoto();
                        momentPhoto.data((JSONObject) jsonArray.get(i));
                        // Duplicates are detected through MomentPhoto.equals, so its definition
                        // decides what counts as already present.
                        if (!oldPhotoList.contains(momentPhoto)) {
                            oldPhotoList.add(momentPhoto);
                        }
                    }

                    if (oldPhotoList.size() < 9) {
                        MomentPhoto p = null;
                        p = new MomentPhoto();
                        p.setPhotoid(-1);
                        p.setTaskid(taskid);
                        if (!oldPhotoList.contains(p)) {
                            oldPhotoList.add(p);
                        }
                    }

                    notifyAdapter();
                }
            }
        } catch (JSONException jse) {

        } catch (ClassCastException cce) {

        }
    }


    /**
     * Fetches one task again after its page closes and copies its photos, share, discuss and
     * praise counts into the stored Moment. Only that on-screen row is redrawn, through
     * updateTaskRow. Failures are ignored.
     */
    public void refreshTask(final int taskId){
        // 0 is the default used when the result carried no task id, so no request is sent.
        if (taskId==0){return;}
        String urlString="https://www.photo-tasks.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        urlString=urlString.replace("TASK_ID", "" + taskId);
        String requestUrl = app.buildSignedUrl(urlString);
        FinalHttp finalHttp=FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                String responseInfo=(String)result;
                if (!StringUtils.isNumeric(responseInfo)){
                    try{
                        JSONTokener jsonTokener = new JSONTokener(responseInfo);
                        JSONObject jo=(JSONObject)jsonTokener.nextValue();
                        Moment m=new Moment();
                        m.data(jo);
                        for (Moment t:taskStore.getTasks()){
                            if (taskId==t.getTaskId()){
                                t.setPhotoList(m.getPhotoList());
                                t.setShare(m.getShare());
                                t.setDiscussTotal(m.getDiscussTotal());
                                t.setPraise(m.getPraise());
                                break;
                            }
                        }

                        // Passes the freshly parsed Moment, not the stored one, to redraw the row
                        // at itemPosition.
                        updateTaskRow(m);
                    }catch (JSONException jse){

                    }catch (ClassCastException cce){

                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Requests the next page of 10, starting at the begin offset held by taskStore. The count
     * returned by readData decides whether more pages exist.
     */
    @Override
    public void onLoadMore() {
        String url = listUrl;
        url=url.replace("BEGIN", "" + taskStore.getBegin()).replace("STEP", "10").replace("USER_ID",""+targetUserId);
        String requestUrl = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                int readSize = taskStore.readData((String) result);

                // A short page marks the end. For example, 7 tasks read means 7 < 10, so the end
                // message is shown and the footer hidden, while exactly 10 keeps load-more active.
                if (readSize < 10) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                notifyAdapter();
                showPopupInfo((String)result);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The empty completion text resets the loading state, so scrolling can trigger
                // another attempt.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        reloadList();
    }


    /**
     * Reloads the first page of 10. The store is cleared before the reply is parsed, so the reply
     * replaces the old tasks rather than being appended to them.
     */
    private void reloadList() {
        if (!swipLayout.isShown()) {
            swipLayout.setRefreshing(true);
        }

        String url = listUrl;
        url = url.replace("BEGIN", "0").replace("STEP", "10").replace("USER_ID",""+targetUserId);

        String requestUrl = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                taskStore.clear();
                taskStore.readData((String) result);
                if (swipLayout.isShown()) {
                    swipLayout.setRefreshing(false);
                }
                notifyAdapter();
                // Jumps back to the top and shows the footer again, which a previous end-of-list
                // in onLoadMore may have hidden.
                listView.setSelection(0);
                listView.showFooter();
                showPopupInfo((String)result);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipLayout.isShown()) {
                    swipLayout.setRefreshing(false);
                }
                // On failure the store is emptied as well, so the list shows no tasks instead of
                // stale ones.
                taskStore.clear();
                notifyAdapter();

                listView.setSelection(0);
                listView.showFooter();
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the adapter if none exists yet. Otherwise it hands the adapter the store's current
     * list and redraws the rows without resetting the scroll position.
     */
    private void notifyAdapter() {
        if (momentsAdapter == null) {
           refreshAdapter();
        } else {
            momentsAdapter.setList(taskStore.getTasks());
            momentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws one visible row without rebuilding the list. itemPosition counts adapter items, so
     * the child index is itemPosition minus (first visible minus header count). For example, with
     * 2 headers, first visible 4 and itemPosition 5, the index is 5 - (4 - 2) = 3.
     */
    private void updateTaskRow(Moment m) {
        int first=listView.getFirstVisiblePosition();
        if (itemPosition-(first-listView.getHeaderViewsCount())>=0){
            View row=listView.getChildAt(itemPosition-(first-listView.getHeaderViewsCount()));
            // getChildAt returns null for rows scrolled below the screen, and those rows are left
            // to redraw when they scroll back into view.
            if (row!=null) {
                MomentsAdapter2.ViewHolder2 holder =(MomentsAdapter2.ViewHolder2) row.getTag();
                momentsAdapter.refreshItem(holder,m,itemPosition);
            }
        }
    }

    /**
     * Page replies can carry a "popup" object. When its "stat" is "1" and "popupinfor" is present,
     * a dialog is built whose buttons go to popupHandler. This runs after every page load,
     * load-more included.
     */
    private void showPopupInfo(String json){
        boolean isNum=StringUtils.isNumeric(json);
        try{
            if (!isNum) {
                JSONTokener jsonTokener = new JSONTokener(json);
                JSONObject jo = (JSONObject) jsonTokener.nextValue();
                if (jo.has("popup")) {
                    JSONObject jsonObject = jo.getJSONObject("popup");
                    String stat = "";
                    if (jsonObject.has("stat")) {
                        stat = jsonObject.getString("stat");
                    }
                    if (stat.equals("1")) {
                        if (jsonObject.has("popupinfor")) {
                            JSONObject popupjo = jsonObject.getJSONObject("popupinfor");
                            PopupContent pp = new PopupContent();
                            pp.data(popupjo);
                            popupDialog=DialogUtils.showMomentsPopup(mContext,pp ,popupHandler);
                        }

                    }

                }
            }
        }catch (ClassCastException e){
        }catch (JSONException jse){

        }
    }



    /**
     * Closes a share dialog that may still be open when the user returns from the share target.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shareDialog!=null)
            shareDialog.dismiss();
    }

    /**
     * The host may call this before the view exists. loadIfReady then does nothing, and
     * onActivityCreated checks again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onHidden();
        }
    }

    protected void onVisible() {
        loadIfReady();
    }

    /**
     * Runs loadTasks only once per created view, and only while the page is visible.
     */
    private void loadIfReady(){
        if (viewCreated && visibleToUser && !dataLoaded) {
            loadTasks();
        }
    }

    /**
     * Loads the first page when the page becomes visible. The spinner changes are posted to the
     * view's queue so they run on the UI thread after pending layout. dataLoaded becomes true only
     * on success, so a failed load is tried again on the next visibility change.
     */
    private void loadTasks(){
        swipLayout.post(new Runnable() {
            @Override
            public void run() {
                swipLayout.setRefreshing(true);
            }
        });

        String url = listUrl;
        url=url.replace("BEGIN", "0").replace("STEP", "10").replace("USER_ID",""+targetUserId);

        String requestUrl = app.buildSignedUrl(url);
        Log.v("getdata",requestUrl);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                Log.v("getdata",(String)result);
                swipLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipLayout.setRefreshing(false);
                    }
                });
                taskStore.clear();
                taskStore.readData((String) result);
                // Builds a new adapter instead of notifying the old one, which also resets the
                // list's scroll position.
                refreshAdapter();
                showPopupInfo((String)result);
                dataLoaded = true;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipLayout.setRefreshing(false);
                    }
                });
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the page was already visible before its view was ready.
        loadIfReady();
    }


    /**
     * Empty hook, paired with onVisible, called whenever the page loses visibility.
     */
    protected void onHidden() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a recreated view loads its data again when it becomes visible.
        dataLoaded=false;
    }

    /**
     * Walks up the parent chain to the outermost fragment. It begins with getParentFragment(), so
     * this fragment must itself be nested.
     */
    private Fragment getRootFragment(){
        Fragment fragment=getParentFragment();
        while (fragment.getParentFragment()!=null){
            fragment=fragment.getParentFragment();
        }
        return fragment;
    }

    /**
     * Shows the company name and address, with placeholder text when a value is empty. getName and
     * getAddr must not return null. The click listener reads userExtraInfo when tapped, so it
     * always sends the current info to the editor, which returns with code 22.
     */
    private void bindCompanyInfo(){
        TextView companyName= (TextView)companyInfoView.findViewById(R.id.company_name);
        companyName.setText(userExtraInfo.getName().equals("")?"您还未填写公司名称":userExtraInfo.getName());
        TextView companyAddr=(TextView)companyInfoView.findViewById(R.id.company_addr);
        companyAddr.setText(userExtraInfo.getAddr().equals("")?"您还未填写公司地址":userExtraInfo.getAddr());
        companyInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,CompanyInfoActivity.class);
                intent.putExtra("ueInfo",userExtraInfo);
                intent.putExtra("touid",targetUserId);
                startActivityForResult(intent,22);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
            }
        });

    }

    /**
     * Shows the introduction text. Only the owner, whose targetUserId equals the logged-in index,
     * can tap to edit it, which returns with code 21. For anyone else the edit icon is hidden.
     */
    private void bindSelfInfo(){
        TextView selfIntro=(TextView)selfInfoView.findViewById(R.id.self_intro);
        selfIntro.setText(userExtraInfo.getDes().equals("")?"您还没有简介":userExtraInfo.getDes());
        if (targetUserId==app.getUserIndex()) {
            selfInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelfInfoActivity.class);
                    intent.putExtra("intro", userExtraInfo.getDes());
                    intent.putExtra("title","个人简介");
                    intent.putExtra("key","des");
                    startActivityForResult(intent, 21);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }
            });
        }else{
            ImageView so=(ImageView)selfInfoView.findViewById(R.id.self_icon);
            so.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the profile header after the placeholder, skipping it when position is 10, and picks
     * the company view when the role is "1". It then sets the first adapter over the store's list,
     * passing handler for row actions.
     */
    private void setupHeaders(){
        if (position!=10) {
            if (userExtraInfo.getRole().equals("1")) {
                listView.addHeaderView(companyInfoView);
            } else {
                listView.addHeaderView(selfInfoView);
            }
        }
        taskItems=taskStore.getTasks();
        momentsAdapter = new MomentsAdapter2(mContext, taskItems, handler, app.getUserIndex());
        listView.setAdapter(momentsAdapter);
    }

    /**
     * Replaces the target user and info, then rebinds in place only the view that matches the new
     * role.
     */
    public void updateUserInfo(UserExtraInfo ueInfo,int uid){
        targetUserId=uid;
        userExtraInfo=ueInfo;
        if (userExtraInfo.getRole().equals("1")){
            bindCompanyInfo();
        }else{
            bindSelfInfo();
        }
    }

    /**
     * Creates a new adapter over the current task list. Calling setAdapter resets the list to its
     * top.
     */
    private void refreshAdapter() {
        taskItems = taskStore.getTasks();
        momentsAdapter = new MomentsAdapter2(mContext, taskItems, handler, app.getUserIndex());
        listView.setAdapter(momentsAdapter);
    }

    /**
     * The host reports how far the shared header has scrolled, and the list is aligned to match.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onScrollTabOffset(int scrollY) {
        // At offset 0 with the list already past the placeholder, the user's own position is kept.
        if (scrollY==0 && listView.getFirstVisiblePosition() >= 1)
            return;

        // Past the threshold, position 1 is pinned at the header offset. Below it, a list still at
        // the top is aligned the same way, and otherwise the saved position is restored. For
        // example, with a threshold of 180, an offset of 200 gives setSelectionFromTop(1, 200),
        // while an offset of 100 with a saved position of 5 at -30 restores item 5 at -30.
        if (scrollY > scrollThresholdPx) {
            listView.setSelectionFromTop(1, scrollY);
        } else {
            if (savedFirstPosition == 0) {
                listView.setSelectionFromTop(1, scrollY);
            } else {
                listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
            }
        }
    }

    /**
     * Left empty because this fragment only sends scroll events to the host and does not react to
     * other tabs.
     */
    @Override
    public void onScrollCallback(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }
}
