/*
 * Shows one feed of photo tasks ("moments") for a given type index in a pull-to-refresh list that
 * loads ten items per page, and sends each row action either to a network call or to a deep-linked
 * screen. Loading is lazy: the first page is fetched only when the view exists, the fragment is
 * visible to the user and no page has been loaded yet. Row widgets, popup menus, the share sheet
 * and the popup ad report back through four Handlers, and each message code picks an action; many
 * actions first require a signed-in user. Server replies update the shared feedData, and
 * refreshAdapter then rebinds the list. Screens that return a result are started through the
 * parent fragment with request codes 1 to 5.
 */
package com.obmevia.photo.moments;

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
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;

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
 * Acts as both the swipe listener and the load-more listener. A swipe restarts the feed from the
 * first page, and reaching the end of the list appends the next page to the same feedData.
 */
public class QzqShangbaFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    private Context mContext;
    /**
     * Parsed feed state that every callback shares: the task list, plus the begin offset that
     * onLoadMore reads. Callers run clear() before reading a first page, so refreshes replace the
     * list instead of appending to it.
     */
    private TaskListResponse feedData;
    /**
     * The list the current adapter was first built with in setupAdapter. Later rebinding goes
     * through refreshAdapter, which passes feedData's list again.
     */
    private List<Moment> tasks;
    private MomentsAdapter2 adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView listView;
    private AccountDialogs momentsHelper;
    //分享

    private int shareTaskId;
    /**
     * Set together with shareTaskId by shareTask. This lets reportShare name the shared task and
     * id once the share callback reports success.
     */
    private int shareUserId;
    /**
     * The popup-ad dialog that showPopupAd opened last, kept so popupHandler can dismiss it.
     */
    private AlertDialog popupDialog;

    /**
     * Local user store. The private-chat path saves each fetched user id, nickname and portrait
     * here before it opens the chat.
     */
    private UserInfosDb userInfoDb;
    private PhotoApplication app;

    /**
     * The capture menu that showPopup chose last. The upload cases in postHandler dismiss it after
     * they act.
     */
    private PopupWindow activePopup;
    /**
     * Built by the popup factory on the first showManageWindow call and reused after that.
     */
    private PopupWindow manageWindow;
    /**
     * Builds the capture and manage menus. It was constructed with postHandler, which is where its
     * menu clicks arrive.
     */
    private TaskPopupManager popupFactory;
    /**
     * Feed type sent as the type parameter of every list request. It comes from the arguments and
     * can be changed later through setTypeIndex.
     */
    private int typeIndex;
    /**
     * Adapter position of the row whose comment or reply page was opened last. updateTaskView uses
     * it to find the row to redraw after loadTaskDetail.
     */
    private int listPosition;

    /**
     * Widgets of the second list header, filled in by showTipsBanner when a response asks for a
     * tip.
     */
    private RelativeLayout tipsLayout;
    private View headerTips;
    private CircleImageView tipsHeader;
    private TextView tipsText;

    /**
     * Set only after the first page arrives, and cleared in onDestroyView, so a recreated view
     * loads again and a failed load is retried on the next visibility change.
     */
    private boolean dataLoaded;
    /**
     * Becomes true at the end of initViews, once swipeRefresh and listView can be used.
     */
    private boolean viewCreated;
    /**
     * Mirrors the user-visible hint. It is one of the three conditions loadIfReady checks.
     */
    protected boolean visibleToUser;

    /**
     * Banner image address from the last parsed "ad" field. An empty value hides the banner.
     */
    private String adUrl;
    private ImageView adImage;
    /**
     * Last "stat" value read from a response's message object. It is a field, so a message object
     * without "stat" reuses the previous state.
     */
    private int tipsState;
    private SharePopup shareDialog;

    /**
     * Stores the section number and type index in the arguments bundle, which Android keeps across
     * fragment re-creation; onCreate reads typeIndex back from it.
     */
    public static QzqShangbaFragment newInstance(int sectionNumber, int typeIndex) {
        QzqShangbaFragment fragment = new QzqShangbaFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        args.putInt("typeIndex", typeIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the helpers once per fragment instance, with the host activity as the context. It
     * must run before any load or handler message, because they all use app, popupFactory and
     * feedData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, typeIndex stays at its default of 0.
        if(getArguments()!=null){
            typeIndex=getArguments().getInt("typeIndex");
        }
        mContext=getActivity();
        app=(PhotoApplication)getActivity().getApplication();
        momentsHelper=new AccountDialogs(mContext,app);
        popupFactory=new TaskPopupManager(mContext,app,postHandler);
        //分享
        shareDialog=new SharePopup(mContext);
        userInfoDb=new UserInfosDb(mContext, app);
        feedData=new TaskListResponse();
    }

    /**
     * Called from onActivityCreated and when the fragment becomes visible, because
     * setUserVisibleHint can arrive before or after the view exists. Only a call that finds all
     * three flags right starts a load, and once a first page has arrived dataLoaded stops further
     * lazy loads.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser && !dataLoaded) {
            loadData();
        }
    }

    /**
     * Covers the case where the fragment became visible before its view was built; in that case
     * the visibility call found viewCreated false and loaded nothing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View view=inflater.inflate(R.layout.fragment_qzq_shangba,container,false);
        initViews(view);
        return view;
    }

    /**
     * Hook for the visible hint. It retries the lazy load, which does nothing if the view is
     * missing or data is already loaded.
     */
    protected void onBecomeVisible() {
        loadIfReady();
    }

    protected void onBecomeHidden() {

    }

    /**
     * Clears only dataLoaded. The next view built for this instance therefore fetches its first
     * page again, while feedData and the other fields are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded=false;
    }


    /**
     * Wires the list and its two header views, then marks the view as ready. It must run before
     * any load, because every load uses swipeRefresh and listView.
     */
    private void initViews(View view) {
        swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.moments_content_swip);
        swipeRefresh.setOnRefreshListener(this);
        // The spinner cycles through these four colours while a refresh is running.
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView=(LoadMoreListView)view.findViewById(R.id.moments_content_list);
        listView.setLoadMoreListen(this);
        // Pauses image loading only while the list is flung; the two booleans are pause-on-scroll
        // false and pause-on-fling true. Because a ListView holds a single scroll listener, both
        // callbacks are passed on to the list's own handlers so it still sees every scroll event.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view,scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
            }
        }));
        // Both headers are added before setAdapter is first called, since ListView on older
        // platform versions rejects addHeaderView once an adapter is set. The headers shift
        // adapter positions by getHeaderViewsCount, which updateTaskView accounts for.
        View adView= LayoutInflater.from(mContext).inflate(R.layout.sb_header_ad, null);
        adImage=(ImageView)adView.findViewById(R.id.sb_header_ad);
        listView.addHeaderView(adView);
        headerTips= LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
        tipsLayout=(RelativeLayout)headerTips.findViewById(R.id.tips_layout);
        tipsHeader=(CircleImageView)headerTips.findViewById(R.id.tips_header);
        tipsText=(TextView)headerTips.findViewById(R.id.tips_text);
        listView.addHeaderView(headerTips);
        // Set last, so loadIfReady never sees a half-built view.
        viewCreated=true;
    }

    /**
     * First-page load used by the lazy path: begin 0, ten items, the current type. On success it
     * clears feedData, builds a new adapter and passes the same body to the popup, banner and tips
     * parsers. On failure it only stops the spinner and shows a toast, leaving dataLoaded false so
     * the next visibility change tries again.
     */
    private void loadData() {
        // Posted so it runs after the layout pass; calling setRefreshing before the layout is
        // measured may not show the spinner.
        swipeRefresh.post(new Runnable() {

            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        String format="https://www.photo-moments.example/api/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url=app.buildSignedUrl(format);
        url=url.replace("BEGIN", "0");
        url=url.replace("STEP", "10");
        url=url.replace("TYPE_ID", ""+typeIndex);
        Log.v("getdata", url);
        FinalHttp fhp= FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        // The session cookie from the application is attached as a Cookie header to this request.
        fhp.addHeader("Cookie", cookie);
        fhp.get(url,new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object data) {
                Log.v("ShangbaFragment", (String)data);
                // The spinner is stopped through post as well, matching how it was started.
                swipeRefresh.post(new Runnable(){

                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }});
                feedData.clear();
                feedData.readData((String)data);
                // Builds a fresh adapter instead of calling refreshAdapter, so any earlier adapter
                // is replaced.
                setupAdapter();
                showPopupAd((String)data);
                showBannerAd((String)data);
                showTipsBanner((String)data);
                dataLoaded=true;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefresh.post(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }});
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Creates the adapter over feedData's current list with the row-action handler and the current
     * user index, then sets it on the list and replaces any previous adapter. Later updates should
     * go through refreshAdapter.
     */
    private void setupAdapter() {

        tasks=feedData.getTasks();
        adapter = new MomentsAdapter2(mContext, tasks, handler,app.getUserIndex());
        listView.setAdapter(adapter);

    }

    /**
     * Receives row actions from the adapter. what selects the action, arg1 is usually a task or
     * user id, arg2 a position or second id, and obj carries extra data. A user index of 0 counts
     * as signed out: for login-gated cases it opens the login page instead of acting.
     */
    private Handler handler=new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            Intent doIntent;
            int uindex=app.getUserIndex();
            int type=msg.what;
            int id=msg.arg1;
            int pos=msg.arg2;
            switch(type){
                case 1://任务快拍

                    // obj must be a String here. It is the menu code that showPopup maps to a
                    // capture menu.
                    String ptype=(String)msg.obj;
                    if(uindex==0){
                        Intent intent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                    }else{
                        showPopup(id, pos, ptype);
                    }
                    break;
                case 2://关注用户
                    // Same value as id (arg1), which here is the user to follow.
                    int userid=msg.arg1;
                    if(uindex==0){
                        doIntent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,doIntent);
                    }else{
                        followUser(userid);
                    }
                    break;
                case 3://任务悬赏
                    if(uindex==0){
                        doIntent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,doIntent);
                    }else{
                        openAwardPage(id);
                    }
                    break;
                case 4://任务赞
                    if(uindex==0){
                        doIntent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,doIntent);
                    }else{
                        praiseTask(id);
                    }
                    break;
                // Sharing does not check login. arg2 is passed on as the user id that reportShare
                // later sends.
                case 5://任务分享
                    shareTask(id,pos);
                    break;
                case 6://任务评论
                    // Recorded before the login check, so the position is stored even when the
                    // user is sent to log in.
                    listPosition=msg.arg2;
                    if(uindex==0){
                        doIntent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,doIntent);
                    }else{
                        openCommentPage(id);
                    }
                    break;
                case 7://回复
                    // The reply page opens without a login check; it uses the same deep link as
                    // the comment page.
                    listPosition=msg.arg2;
                    openReplyPage(id);
                    break;
                case 8://查看照片墙
                    // Unchecked cast, so obj must be an ArrayList of MomentPhoto. Note that arg1
                    // fills openPhotoShow's pos parameter and arg2 its taskid parameter.
                    ArrayList<MomentPhoto> photos=(ArrayList<MomentPhoto>)msg.obj;
                    openPhotoShow(id,pos,photos);
                    break;
                case 9://查看用户空间
                    View view=(View)msg.obj;

                    // Opens the user's space by deep link with the id from arg1. The activity
                    // starts only if the link resolved (handled), with flag 0 added.
                    DeepLinkIntent ddIntent=new DeepLinkIntent(mContext,"qzspace://"+id);
                    if(ddIntent.handled){
                        ddIntent.putExtra("flag", 0);
                        startActivity(ddIntent);
                    }

                    break;
                // Opening the manage page requires login. Case 12 below shows the manage popup
                // without that check.
                case 11:
                    if(uindex==0){
                        Intent intent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                    }else{
                        openManagePage(id);
                    }
                    break;
                case 12:
                    showManageWindow(id);
                    break;
                case 15://打开页面
                    // obj is the deep link to open, and arg1 goes into the intent's position
                    // extra.
                    String url=(String)msg.obj;
                    int userId=msg.arg1;
                    openPage(url,userId);
                    break;
                default:

            }
            // Returning false lets the Handler's own handleMessage run too; a plain Handler does
            // nothing there.
            return false;
        }

    });

    /**
     * Receives clicks from the TaskPopupManager menus. Upload cases 1, 2, 5, 6 and 9 take the task
     * id boxed in obj and the target user in arg2, build a deep link plus a url extra holding both
     * ids, and start it through the parent fragment with request code 1. Each then dismisses
     * activePopup, whether or not a screen started.
     */
    private Handler postHandler=new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 6://申请摹绘汇完成
                    if(msg.obj!=null){
                        // The cast unboxes obj, so obj must be an Integer; any other non-null type
                        // throws ClassCastException here.
                        DeepLinkIntent cIntent=new DeepLinkIntent(mContext,"uploadcartoon://"+(int)msg.obj);
                        if(cIntent.handled){
                            // Only TASK_ID and TUSER_ID are filled in; the other placeholders stay
                            // in the url extra as written, and this url is not signed.
                            String curl="https://www.photo-moments.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            curl=curl.replace("TASK_ID", ""+(int)msg.obj);
                            curl=curl.replace("TUSER_ID", ""+msg.arg2);
                            cIntent.putExtra("url", curl);
                            getParentFragment().startActivityForResult(cIntent,1);
                        }
                    }
                    // activePopup was set by showPopup before the menu could be clicked.
                    activePopup.dismiss();
                    break;
                case 5://申请发1图完成
                    if(msg.obj!=null){
                        DeepLinkIntent tIntent=new DeepLinkIntent(mContext,"upoad1pic://"+(int)msg.obj);
                        if(tIntent.handled){
                            String turl="https://www.photo-moments.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            turl=turl.replace("TASK_ID", ""+(int)msg.obj);
                            turl=turl.replace("TUSER_ID", ""+msg.arg2);
                            tIntent.putExtra("url", turl);
                            getParentFragment().startActivityForResult(tIntent,1);
                        }
                    }
                    activePopup.dismiss();
                    break;
                case 1://上传照片
                    if(msg.obj!=null){
                        DeepLinkIntent pIntent=new DeepLinkIntent(mContext,"uploadmomentscapture://"+(int)msg.obj);
                        if(pIntent.handled){
                            String purl="https://www.photo-moments.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            purl=purl.replace("TASK_ID", ""+(int)msg.obj);
                            purl=purl.replace("TUSER_ID", ""+msg.arg2);
                            pIntent.putExtra("url", purl);
                            getParentFragment().startActivityForResult(pIntent,1);
                        }
                    }
                    activePopup.dismiss();
                    break;
                case 2://上传相册
                    if(msg.obj!=null){
                        DeepLinkIntent aIntent=new DeepLinkIntent(mContext,"uploadmomentalbum://"+(int)msg.obj);
                        if(aIntent.handled){
                            String aurl="https://www.photo-moments.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            aurl=aurl.replace("TASK_ID", ""+(int)msg.obj);
                            aurl=aurl.replace("TUSER_ID", ""+msg.arg2);
                            aIntent.putExtra("url", aurl);
                            getParentFragment().startActivityForResult(aIntent,1);
                        }
                    }
                    activePopup.dismiss();
                    break;
                // Comes from the manage popup: arg1 is the task id, and the cached manageWindow is
                // closed after the page is opened.
                case 7://悬赏
                    int cIndex=msg.arg1;
                    openAwardPage(cIndex);
                    manageWindow.dismiss();
                    break;
                case 8://管理
                    int mIndex=msg.arg1;
                    openManagePage(mIndex);
                    manageWindow.dismiss();
                    break;
                // A signed-out user is sent to log in, and the break skips loading user info.
                case 3://私聊
                    if(app.getUserIndex()==0){
                        Intent intent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,intent);
                        break;
                    }
                    int puId=msg.arg1;
                    loadUserInfos(puId);
                    break;
                // Opens the user space for arg1 with flag 0, without a login check.
                case 4:
                    DeepLinkIntent pIntent=new DeepLinkIntent(mContext,"qzspace://"+msg.arg1);
                    if(pIntent.handled) {
                        pIntent.putExtra("flag", 0);
                        startActivity(pIntent);
                    }
                    break;
                case 9:
                    if(msg.obj!=null){
                        DeepLinkIntent tIntent=new DeepLinkIntent(mContext,"uploadlink://"+(int)msg.obj+"&/&"+msg.arg2);
                        if(tIntent.handled){
                            String turl="http://photo-moments.example/share/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            turl=turl.replace("TASK_ID", ""+(int)msg.obj);
                            turl=turl.replace("TUSER_ID", ""+msg.arg2);
                            tIntent.putExtra("url", turl);
                            getParentFragment().startActivityForResult(tIntent,1);
                        }
                    }
                    activePopup.dismiss();
                    break;
                default:
            }
            return false;
        }});

    /**
     * Sets the task id and source type on the factory, then picks a menu by string code. For
     * example, "110" selects getCapturePopupMenu3 and "10" selects getCapturePopupMenu4. For a
     * code not listed, activePopup keeps its previous value.
     */
    private void showPopup(int id,int pos,String ptype){
        popupFactory.setTaskid(id);
        popupFactory.setSourceType(pos);
        if(ptype.equals("100")){
            activePopup=popupFactory.getCapturePopup();
        }else if(ptype.equals("110")){
            activePopup=popupFactory.getCapturePopupMenu3();
        }else if(ptype.equals("111")){
            activePopup=popupFactory.getCapturePopupMenu2();
        }else if(ptype.equals("10")){
            activePopup=popupFactory.getCapturePopupMenu4();
        }else if(ptype.equals("1101")){
            activePopup=popupFactory.getCapturePopupMenu5();
        }else if(ptype.equals("1111")){
            activePopup=popupFactory.getCapturePopupMenu6();
        }

        // Shown at the top-left corner of the list's window. update() applies any size or position
        // set on the popup.
        if(activePopup!=null){
            activePopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            activePopup.update();
        }
    }

    /**
     * Follows a user and, on an "ok" stat, marks every loaded moment by that user with follow
     * "yes" so all of their rows change. The server's msg is shown in a dialog for any JSON object
     * reply, success or not. Bodies that are all digits, or that do not parse into a JSON object,
     * are ignored without a message.
     */
    private void followUser(final int userId){
        String furl=app.buildSignedUrl("https://www.photo-moments.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        furl=furl.replace("USER_ID", ""+userId);
        FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        fhp.addHeader("Cookie", cookie);
        fhp.get(furl,new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object data) {
                String strData=(String)data;
                // An all-numeric body is not treated as JSON and produces no dialog.
                boolean isInt=StringUtils.isNumeric(strData);

                try{
                    if (!isInt) {
                        String status="";
                        String message="";

                        JSONTokener jp=new JSONTokener(strData);
                        // nextValue may return an array or a plain value instead of an object. The
                        // cast then fails, and the ClassCastException is caught below.
                        JSONObject loginAsk=(JSONObject)jp.nextValue();
                        if(loginAsk.has("stat")){
                            status=loginAsk.getString("stat");
                        }
                        if(loginAsk.has("msg")){
                            message=loginAsk.getString("msg");
                        }
                        // Without a "stat" key, status stays empty and the follow flags are left
                        // alone.
                        if(status.equals("ok")){
                            for( Moment task:feedData.getTasks()){
                                if(task.getUserId()==userId)
                                    task.setFollow("yes");
                            }
                            refreshAdapter();
                        }
                        // message stays empty when the reply has no "msg" key, and the dialog is
                        // shown anyway.
                        DialogUtils.showMessageDialog(mContext, message);
                    }
                }catch(org.json.JSONException e){

                }catch(java.lang.ClassCastException e){

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Fetches the profile for one user id. Each entry in the returned list is cached in userInfoDb
     * and opens a private chat with that user. Parse errors are swallowed; a network failure shows
     * a short toast.
     */
    private void loadUserInfos(int userId){
        final int fuId=userId;
        // replaceAll takes a regular expression, but USER_IDS contains no special characters, so
        // it acts as a plain replacement.
        String url="https://www.photo-moments.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("USER_IDS", ""+fuId);
        String nurl=app.buildSignedUrl(url);
        FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        fhp.addHeader("Cookie", cookie);
        fhp.get(nurl, new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object data) {
                try{
                    JSONTokener jp=new JSONTokener(((String)data));
                    JSONObject jsonList=(JSONObject)jp.nextValue();
                    JSONArray list=jsonList.getJSONArray("list");

                    for(int i=0;i<list.length();i++){
                        JSONObject user=(JSONObject)list.get(i);
                        String uid="";
                        String uname="";
                        String port="";
                        if(user.has("uid")){
                            uid=user.getString("uid");
                        }
                        if(user.has("usNickName")){
                            uname=user.getString("usNickName");
                            try {
                                // The nickname arrives URL-encoded. A malformed escape raises
                                // IllegalArgumentException, which leaves an empty name instead of
                                // crashing.
                                uname=URLDecoder.decode(uname,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                uname="";
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                uname="";
                            }
                        }
                        if(user.has("usFace")){
                            port=user.getString("usFace");
                        }
                        // The user is saved locally before the chat opens, using the same three
                        // values.
                        userInfoDb.saveUserInfo(uid, uname, port);
                        //open chat page
                        UserInfos info=new UserInfos();
                        info.setUserid(uid);
                        info.setUsername(uname);
                        info.setPortrait(port);

                        DeepLinkIntent pIntent=new DeepLinkIntent();
                        pIntent.startPrivateChat(app, mContext, info);
                    }
                }catch(org.json.JSONException e){
                }catch(java.lang.ClassCastException e){
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }});
    }

    /**
     * Opens an arbitrary deep link and passes the user id as the "position" extra. The slide-in
     * transition is applied even when the link did not resolve and no activity started.
     */
    private void openPage(String url,int userid){

        DeepLinkIntent dlIntent=new DeepLinkIntent(mContext,url);
        dlIntent.putExtra("position", userid);
        if(dlIntent.handled) {
            startActivity(dlIntent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens the photo viewer at a given index with the photo list and task id. The description
     * starts as a fixed label, and the loop has no break, so if several moments share the id the
     * last one's description is used.
     */
    private void openPhotoShow(int pos,int taskid,ArrayList<MomentPhoto> photoList){
        Intent intent=new Intent(mContext,MomentsPhotoShowActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("taskid", taskid);
        bundle.putParcelableArrayList("mlist", photoList);
        intent.putExtras(bundle);
        intent.putExtra("position", pos);

        String descrip="拍客圈";
        for(Moment t:feedData.getTasks()){
            if(t.getTaskId()==taskid){
                descrip=t.getDes();
            }
        }
        // taskid is sent both inside the bundle and as a separate extra.
        intent.putExtra("des", descrip);
        intent.putExtra("taskid", taskid);
        startActivity(intent);
    }

    /**
     * Same deep link as openReplyPage, with "comment" set to 1. Request code 5 goes through the
     * parent fragment; this class's onActivityResult has no case for 5.
     */
    private void openCommentPage(int taskid){

        DeepLinkIntent dlIntent=new DeepLinkIntent(mContext,"mintakshow://"+taskid);
        if(dlIntent.handled) {
            dlIntent.putExtra("comment", 1);
            getParentFragment().startActivityForResult(dlIntent,5);
        }
    }

    private void openReplyPage(int taskid){

        DeepLinkIntent dlIntent=new DeepLinkIntent(mContext,"mintakshow://"+taskid);
        if(dlIntent.handled) {
            dlIntent.putExtra("comment", 0);
            getParentFragment().startActivityForResult(dlIntent,5);
        }
    }

    /**
     * Saves the ids for reportShare, then opens the custom share sheet for the first moment with a
     * matching task id. The four strings are title, text (both the description), image address and
     * task id. If no moment matches, nothing is shown.
     */
    private void shareTask(int taskid,int userid){
        shareTaskId=taskid;
        shareUserId=userid;
        for(Moment t:feedData.getTasks()){
            if(t.getTaskId()==taskid){

                ShareUtils.shareTaskByCustomer(shareDialog,listView,new ShareCallback(shareHandler), new String[]{
                        t.getDes(),
                        t.getDes(),
                        t.getFace().contains("http://")
                                ?t.getFace().replace("http://","")
                                :OssConfig.ossBucketHost+"/"+t.getFace(),
                        ""+t.getTaskId()
                });
                break;
            }
        }
    }

    /**
     * Share results from ShareCallback: 0 success, which also reports the share to the server; 1
     * failure; 2 cancelled. The share dialog is dismissed after every code, including unknown
     * ones.
     */
    private Handler shareHandler=new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    reportShare();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
            }
            if(shareDialog!=null){
                shareDialog.dismiss();
            }
            return false;
        }});

    /**
     * Tells the server which task and id were shared, using the ids saved by the last shareTask
     * call. The reply and any failure are ignored.
     */
    private void reportShare(){
        String format="https://www.photo-moments.example/api/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url=app.buildSignedUrl(format);
        url=url.replace("TASK_ID", ""+shareTaskId);
        url=url.replace("TUSER_ID", ""+shareUserId);

        FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        fhp.addHeader("Cookie", cookie);
        fhp.get(url, new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }

        });
    }

    /**
     * Sends a praise for the task. Local praise counts are not changed on success; only a failure
     * produces a toast.
     */
    private void praiseTask(int taskid){
        String format="https://www.photo-moments.example/api/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url=app.buildSignedUrl(format);
        url=url.replace("TASK_ID", ""+taskid);
        FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        fhp.addHeader("Cookie", cookie);
        fhp.get(url, new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }


        });
    }

    /**
     * Sets the task id on the factory before each show. The window itself is built only on the
     * first call and reused after that.
     */
    private void showManageWindow(int taskid){
        popupFactory.setTaskid(taskid);
        if(manageWindow==null){
            manageWindow=popupFactory.getManagePopup();
            Log.v("typeindex", "new manageWindow");
        }
        if(manageWindow!=null){
            manageWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            manageWindow.update();

        }

    }

    /**
     * Opens the award page with request code 3; a RESULT_OK carries a photo list back to
     * updatePhotos.
     */
    private void openAwardPage(int taskId){
        DeepLinkIntent aIntent=new DeepLinkIntent(mContext,"awardpage://"+taskId);
        if(aIntent.handled) {
            getParentFragment().startActivityForResult(aIntent,3);
        }

    }

    /**
     * Opens the manage page with request code 4; its result is handled the same way as the award
     * page's.
     */
    private void openManagePage(int taskId){
        DeepLinkIntent mIntent=new DeepLinkIntent(mContext,"managepage://"+taskId);
        if(mIntent.handled) {
            getParentFragment().startActivityForResult(mIntent,4);
        }
    }
    //获取刷新数据
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. Codes 3 and 4 expect a non-null intent with
        // "photolist", "taskid" and "pids". Code 2, from the popup ad's link, reloads the whole
        // feed.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                case 3:
                    updatePhotos(data.<MomentPhoto>getParcelableArrayListExtra("photolist"),data.getIntExtra("taskid", 0), data.getStringExtra("pids"));
                    break;
                case 4:
                    updatePhotos(data.<MomentPhoto>getParcelableArrayListExtra("photolist"),data.getIntExtra("taskid", 0), data.getStringExtra("pids"));
                    break;
                case 2:
                    fetchFeed();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Has two modes. A non-empty photoList replaces the photos of the first moment with a matching
     * positive taskId. Otherwise pids, a list of photo ids separated by semicolons, is removed
     * from that moment's photos; for example, pids "12;15" with task 3 removes photos 12 and 15
     * from task 3.
     */
    public void updatePhotos(List<MomentPhoto> photoList,int taskId,String pids){
        if((photoList!=null)&&(photoList.size()>0)){
            if(taskId>0){
                for(Moment t:feedData.getTasks()){
                    if(taskId==t.getTaskId()){
                        t.setPhotoList(photoList);
                        break;
                    }
                }
                // Rebinds even when no moment matched the id.
                refreshAdapter();
            }
        }else{
            if(!StringUtils.isEmpty(pids)){
                String[] springs=pids.split(";");
                if((taskId!=0)||(springs.length>0)){
                    // Starts as the null or empty list passed in. If no moment matches, the
                    // removals run on that list, and a null list skips the step.
                    List<MomentPhoto> plist=photoList;
                    for(Moment t:feedData.getTasks()){
                        if(taskId==t.getTaskId()){
                            plist=t.getPhotoList();
                            break;
                        }
                    }
                    if(plist!=null){
                        Iterator<MomentPhoto> it=plist.iterator();
                        while(it.hasNext()){
                            MomentPhoto one=it.next();
                            for(int i=0;i<springs.length;i++){
                                // Each id is parsed with Integer.parseInt, and a non-numeric entry
                                // throws NumberFormatException, which is not caught here.
                                if(one.getPhotoid()==Integer.parseInt(springs[i])){
                                    it.remove();
                                    break;
                                }
                            }
                        }
                        refreshAdapter();
                    }
                }
            }
        }
    }

    /**
     * Merges a photo-list reply into one cached moment. It drops the add-photo placeholder (id
     * -1), appends each returned photo that contains() does not already find, and adds one
     * placeholder back while fewer than nine entries remain. For example, 4 photos plus a
     * placeholder and 3 new photos give 7 photos plus a placeholder; 9 photos get none. A taskId
     * of 0 matches nothing and changes nothing.
     */
    public void loadTaskPhotos(final int taskId,String data){
        String strData=data;
        boolean isInt=StringUtils.isNumeric(strData);
        try{
            if (!isInt) {
                JSONTokener jsonP=new JSONTokener(strData);
                JSONObject jsonSession=(JSONObject)jsonP.nextValue();
                String status="";
                String message="";
                JSONArray jsonList=null;
                if(jsonSession.has("stat")){
                    status=jsonSession.getString("stat");
                }
                if(jsonSession.has("msg")){
                    message=jsonSession.getString("msg");
                }
                if(jsonSession.has("list")){
                    jsonList=jsonSession.getJSONArray("list");
                }
                // An empty or missing "list" leaves the cached photos untouched, placeholder
                // included.
                if((jsonList!=null)&&(jsonList.length()>0)){
                    List<MomentPhoto> plist=null;
                    for(Moment t:feedData.getTasks()){
                        if(taskId!=0){
                            if(taskId==t.getTaskId()){
                                plist=t.getPhotoList();
                                break;
                            }
                        }
                    }
                    if(plist!=null){
                        Iterator<MomentPhoto> it=plist.iterator();
                        while(it.hasNext()){
                            MomentPhoto one=it.next();
                            if(one.getPhotoid()==-1){
                                it.remove();
                            }
                        }
                        for(int i=0;i<jsonList.length();i++){
                            MomentPhoto p=new MomentPhoto();
                            // Each array entry must be a JSON object, or the ClassCastException
                            // below ends the merge part-way.
                            p.data((JSONObject)jsonList.get(i));
                            if(!plist.contains(p)){
                                plist.add(p);
                            }
                        }
                        // placeholder entry for adding a photo while fewer than nine are shown
                        if(plist.size()<9){
                            MomentPhoto p=new MomentPhoto();
                            p.setPhotoid(-1);
                            p.setTaskid(taskId);
                            if(!plist.contains(p)){
                                plist.add(p);
                            }
                        }
                        refreshAdapter();
                    }
                }
            }
        }catch(org.json.JSONException e){
        }catch(java.lang.ClassCastException e){
        }

    }

    /**
     * Reloads one task from the server. It copies the photo list, share, discussion and praise
     * counts into the cached moment, then redraws the row at listPosition using the fresh moment.
     * A taskId of 0 sends no request, and failures are silent.
     */
    public void loadTaskDetail(int taskId){
        final int idValue=taskId;
        if(taskId!=0){
            String url="https://www.photo-moments.example/api/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            url=url.replace("TASK_ID", ""+taskId);
            String nurl=app.buildSignedUrl(url);
            FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
            String cookie=app.getCookieJson();
            fhp.addHeader("Cookie", cookie);
            fhp.get(nurl,new AjaxCallBack<Object>(){

                @Override
                public void onSuccess(Object data) {
                    String strData=(String)data;
                    boolean isInt=StringUtils.isNumeric(strData);
                    if (!isInt) {
                        try{
                            JSONTokener jsonP=new JSONTokener(strData);
                            JSONObject oneTask=(JSONObject)jsonP.nextValue();
                            Moment momentTask=new Moment();
                            momentTask.data(oneTask);
                            for(Moment t:feedData.getTasks()){
                                if(idValue==t.getTaskId()){
                                    t.setPhotoList(momentTask.getPhotoList());
                                    t.setShare(momentTask.getShare());
                                    t.setDiscussTotal(momentTask.getDiscussTotal());
                                    t.setPraise(momentTask.getPraise());
                                    break;
                                }
                            }
                            // Runs even when no cached moment matched. It uses listPosition rather
                            // than the task id to pick the row, so listPosition must still point
                            // at that task's row.
                            updateTaskView(momentTask);
                        }catch(org.json.JSONException e){
                        }catch(java.lang.ClassCastException e){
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
     * Loads the next page from feedData's begin offset. readData appends without clearing and
     * returns the number of tasks read. A page with fewer than ten (for example 7) is taken as the
     * last, so the footer text is set and the footer hidden. Later pages parse only the popup ad,
     * not the banner or tips.
     */
    @Override
    public void onLoadMore() {
        String format="https://www.photo-moments.example/api/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url=format.replace("BEGIN", ""+feedData.getBegin());
        url=url.replace("STEP", "10");
        url=url.replace("TYPE_ID", ""+typeIndex);
        String nurl=app.buildSignedUrl(url);
        FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        fhp.addHeader("Cookie", cookie);
        fhp.get(nurl, new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object data) {
                int taskCount=feedData.readData((String)data);
                if(taskCount<10){
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                }else{
                    listView.onLoadComplete("");
                }
                refreshAdapter();
                showPopupAd((String)data);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the footer is released with empty text so another load-more can
                // start.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }

        });
    }


    /**
     * The pull gesture reloads from the first page through fetchFeed.
     */
    @Override
    public void onRefresh() {
        fetchFeed();
    }


    /**
     * Reloads the whole feed from begin 0. On success it clears and rereads feedData, rebinds,
     * scrolls to the top and shows the footer again in case a last page had hidden it, then parses
     * the popup, banner and tips. On failure it also clears the list, so old rows disappear.
     */
    private void fetchFeed() {
        // Starts the spinner only when the layout is not on screen; during a pull gesture
        // SwipeRefreshLayout is already showing it.
        if(!swipeRefresh.isShown()){
            swipeRefresh.setRefreshing(true);
        }
        String format="https://www.photo-moments.example/api/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url=format.replace("BEGIN", "0");
        url=url.replace("STEP", "10");
        url=url.replace("TYPE_ID", ""+typeIndex);
        String nurl=app.buildSignedUrl(url);
        FinalHttp fhp=FinalHttpUtils.getFinalHttp(mContext);
        String cookie=app.getCookieJson();
        fhp.addHeader("Cookie", cookie);
        fhp.get(nurl, new AjaxCallBack<Object>(){

            @Override
            public void onSuccess(Object data) {
                feedData.clear();
                feedData.readData((String)data);
                if(swipeRefresh.isShown()){
                    swipeRefresh.setRefreshing(false);
                }
                refreshAdapter();
                listView.setSelection(0);
                listView.showFooter();
                showPopupAd((String)data);
                showBannerAd((String)data);
                showTipsBanner((String)data);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if(swipeRefresh.isShown()){
                    swipeRefresh.setRefreshing(false);
                }
                feedData.clear();
                refreshAdapter();
                listView.setSelection(0);
                listView.showFooter();
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * Reloads when the type changes or when force is set. Passing the same type without force
     * sends no request.
     */
    public void setTypeIndex(int typeIndex,boolean force){
        if(force||this.typeIndex!=typeIndex){
            this.typeIndex = typeIndex;
            fetchFeed();
        }
    }

    /**
     * Public entry point for a full reload.
     */
    public void update(){
        fetchFeed();
    }

    /**
     * Builds the adapter on first use, for example when a load-more or refresh succeeds before
     * loadData did. Otherwise it gives the adapter feedData's current list and notifies it.
     */
    private void refreshAdapter(){
        if(adapter==null){
            setupAdapter();
        }else{
            adapter.setList(feedData.getTasks());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the pager, possibly before onCreate or before the view exists. loadIfReady checks
     * viewCreated, so an early call loads nothing and onActivityCreated retries.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            visibleToUser=true;
            onBecomeVisible();
        }else{
            visibleToUser=false;
            onBecomeHidden();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Closes the share sheet when the user comes back, for example from an app the share
        // opened.
        if(shareDialog!=null){
            shareDialog.dismiss();
        }
    }

    /**
     * Reads the "message" object. A stat of 1 shows the tip with its face image and text and makes
     * a tap open its uri; any other stat hides it. When the reply has no "message" key, the tip
     * keeps its previous state.
     */
    private void showTipsBanner(String data){
        String uri="";
        String strData=data;
        boolean isInt=StringUtils.isNumeric(strData);

        try{
            if (!isInt) {
                JSONTokener jsonP=new JSONTokener(strData);
                JSONObject jsonSession=(JSONObject)jsonP.nextValue();
                if(jsonSession.has("message")){
                    JSONObject messageItem=jsonSession.getJSONObject("message");
                    String newFace="";
                    String newMess="";
                    if(messageItem.has("face")){
                        newFace=messageItem.getString("face");
                    }

                    if(messageItem.has("message")){
                        newMess=messageItem.getString("message");
                    }
                    if(messageItem.has("uri")){
                        uri=messageItem.getString("uri");
                    }

                    if(messageItem.has("stat")){
                        tipsState=messageItem.getInt("stat");
                    }
                    switch(tipsState){
                        default:
                            tipsLayout.setVisibility(View.GONE);
                            break;
                        case 1:
                            tipsLayout.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(newFace, tipsHeader);
                            tipsText.setText(newMess);
                            // Copied into a final local so the click listener can capture this
                            // response's uri.
                            final String tipsUri=uri;
                            headerTips.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View arg0) {
                                    // Hidden on tap before navigating. It stays hidden until a
                                    // later response sets stat 1 again.
                                    tipsLayout.setVisibility(View.GONE);
                                    DeepLinkIntent tIntent=new DeepLinkIntent(mContext,tipsUri);
                                    if(tIntent.handled) {
                                        startPage(tIntent);
                                    }

                                }});

                            break;
                    }
                }
            }
        }catch(ClassCastException e){
        }catch(org.json.JSONException e){
        }
    }

    private void startPage(DeepLinkIntent tIntent) {
        startActivity(tIntent);
    }


    /**
     * Redraws one visible row in place instead of rebinding the whole list. The child index is
     * listPosition minus (first visible position minus header count). For example, with 2 headers,
     * first visible position 4 and listPosition 5, the row is child 3.
     */
    private void updateTaskView(Moment activeTask) {
        int reIndex=listPosition;

        int first=listView.getFirstVisiblePosition();

        // A negative index means the row is scrolled above the screen. An index past the last
        // child makes getChildAt return null, and the null check below handles that.
        if((reIndex-(first-listView.getHeaderViewsCount()))>=0){
            View moment=listView.getChildAt(reIndex-(first-listView.getHeaderViewsCount()));
            if(moment!=null){
                // Relies on the adapter storing a ViewHolder2 as each row's tag.
                MomentsAdapter2.ViewHolder2 holder=(MomentsAdapter2.ViewHolder2)moment.getTag();
                adapter.refreshItem(holder,activeTask, reIndex);
            }

        }
    }

    /**
     * Opens the popup-ad dialog when "popup" has a stat of "1" and a "popupinfor" object. This
     * runs for first pages and for load-more pages, and each qualifying reply opens a new dialog
     * and overwrites popupDialog.
     */
    private void showPopupAd(String data){
        String strData=data;
        boolean isInt=StringUtils.isNumeric(strData);
        if (!isInt) {
            try{
                JSONTokener jsonP=new JSONTokener(strData);
                JSONObject jsonSession=(JSONObject)jsonP.nextValue();
                if(jsonSession.has("popup")){
                    JSONObject popupItem=jsonSession.getJSONObject("popup");

                    if(popupItem.has("stat")){

                        String state=popupItem.getString("stat");
                        if(state.equals("1")&&popupItem.has("popupinfor")){
                            JSONObject popInfo=popupItem.getJSONObject("popupinfor");
                            PopupContent content=new PopupContent();
                            content.data(popInfo);
                            popupDialog=DialogUtils.showMomentsPopup(mContext,content, popupHandler);
                        }
                    }
                }
            }catch(ClassCastException e){
            }catch(org.json.JSONException e){

            }
        }
    }

    /**
     * Shows or hides the banner header from the "ad" field. adUrl is reset only once the body has
     * parsed as a JSON object. A numeric or unparseable body keeps the previous adUrl, so the
     * banner stays as it was.
     */
    private void showBannerAd(String data){
        String strData=data;
        boolean isInt=StringUtils.isNumeric(strData);
        if (!isInt) {
            try{
                JSONTokener jsonP=new JSONTokener(strData);
                JSONObject jsonSession=(JSONObject)jsonP.nextValue();
                adUrl="";
                if(jsonSession.has("ad")){
                    adUrl=jsonSession.getString("ad");
                }
            }catch(ClassCastException e){
            }catch(org.json.JSONException e){

            }
        }
        if(StringUtils.isEmpty(adUrl)){
            adImage.setVisibility(View.GONE);
        }else{
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(adUrl, adImage);
        }
    }

    /**
     * Clicks from the popup-ad dialog. Code 1 opens the link in obj through the parent fragment
     * with request code 2, and a RESULT_OK from that screen reloads the feed; a signed-out user is
     * sent to log in and the dialog stays open. Code 2 only closes the dialog.
     */
    private Handler popupHandler=new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    if(app.getUserIndex()==0){
                        Intent doIntent=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, doIntent);
                    }else{
                        DeepLinkIntent bIntent=new DeepLinkIntent(mContext,(String)msg.obj);
                        if(bIntent.handled){
                            getParentFragment().startActivityForResult(bIntent,2);
                        }
                        if(popupDialog!=null)
                            popupDialog.dismiss();
                    }
                    break;
                case 2:
                    // No break follows, but the default branch is empty, so falling through has no
                    // effect.
                    if(popupDialog!=null){
                        popupDialog.dismiss();
                    }
                default:
            }
            return false;
        }
    });

}
