/*
 * Shows a paged, swipe-to-refresh feed of moments filtered by a type chosen from a title dropdown,
 * and turns taps on rows, menus, dialogs and share results into Handler messages. Every server
 * call is a GET whose URL template has its placeholders replaced and is signed by the application,
 * with the cookie JSON added as a header. The results are read into the shared momentsData, and
 * the list adapter renders that list. Row actions reach `handler` as message codes, most of which
 * require a logged-in user, and open deep links with request codes 1 to 5. onActivityResult then
 * patches the photos of the matching Moment and calls refreshList, or re-fetches one task and
 * redraws its visible row through commentPosition. initViews must have run before any network
 * callback, because those callbacks touch swipeRefresh, contentList, title and adImage.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.TypePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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
 * Implements the refresh listener so a pull-down calls onRefresh, and the list's load-more
 * listener so reaching the footer calls onLoadMore.
 */
public class QieziMomentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2{
    private Context mContext;
    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView contentList;
    private RelativeLayout topBar;
    private TextView title;
    private ImageView titleTypeIcon;
    private TypePopupWindow typeDropdown;
    private LinearLayout titleLayout;

    private MomentsAdapter2 momentsAdapter;
    /**
     * The list last handed to a freshly built adapter in refreshAdapter, taken from
     * momentsData.getTasks() at that moment.
     */
    private List<Moment> taskList;
    private SharePopup shareDialog;
    /**
     * Rebuilt on each showTaskMenu according to the task's type string; popupHandler dismisses it
     * after a capture, upload, cartoon or link choice.
     */
    private PopupWindow taskPopup;
    /**
     * Built lazily on the first showManageMenu and reused afterwards; only the task id on
     * popupHelper changes between uses.
     */
    private PopupWindow managePopup;
    private PopupWindow friendPopup;
    private ImageView adImage;

    /**
     * The dialog most recently opened by showPopupInfo; popupDialogHandler dismisses it.
     */
    private AlertDialog popupDialog;

    /**
     * Holds every loaded moment across pages; loadFirstPage and reloadMoments clear it, and
     * onLoadMore reads further pages into it without clearing.
     */
    private TaskListResponse momentsData;
    /**
     * Filled only from the first-page response and used for the dropdown entries and the initial
     * title.
     */
    private TypeListParser typeData;
    private UserInfosDb userInfosDb;
    /**
     * Set from the "begin" key of the first-page response and left unchanged when that key is
     * absent.
     */
    private int begin;
    /**
     * Set from the "count" key of the first-page response and left unchanged when that key is
     * absent.
     */
    private int count;
    /**
     * Banner image URL; if a response fails to cast to a JSONObject before the reset below, the
     * previous value stays and the old banner keeps showing.
     */
    private String adUrl;

    private PhotoApplication app;
    private TaskPopupManager popupHelper;
    private AccountDialogs cardAdapter;

    /**
     * Only seeds the dropdown's selection in onCreate; every request afterwards reads
     * typeDropdown.getSelectedId() instead.
     */
    private int currentTypeId;
    /**
     * Stored when a share starts so recordShare, which runs later from shareHandler, reports the
     * right task and user.
     */
    private int shareTaskId;
    private int shareUserId;
    /**
     * Adapter position of the row whose comment or detail page was opened by messages 6 and 7;
     * updateTaskView uses it when request code 5 returns.
     */
    private int commentPosition;

    /**
     * Handler fields are assigned by their initializers during construction, before onCreate, so
     * popupHandler and typeHandler are already non-null when they are passed to the helpers here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        app = (PhotoApplication) getActivity().getApplication();
        cardAdapter = new AccountDialogs(mContext, app);
        popupHelper = new TaskPopupManager(mContext, app, popupHandler);
        shareDialog = new SharePopup(mContext);
        typeDropdown = new TypePopupWindow(mContext, typeHandler);
        userInfosDb = new UserInfosDb(mContext, app);

        // Type 0 is selected before any fetch, so the first request is sent with type=0.
        currentTypeId = 0;
        typeDropdown.setSelectedId(currentTypeId);
        momentsData = new TaskListResponse();
        typeData = new TypeListParser();
    }

    /**
     * initViews runs before loadFirstPage because the fetch and its callbacks use swipeRefresh,
     * contentList and the title views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_qiezi_moments2, container,false);
        initViews(rootView);
        loadFirstPage();
        return rootView;
    }

    private void initViews(View rootView){
        LinearLayout exit_btn = (LinearLayout) rootView.findViewById(R.id.moments_return_btn);
        // The back button is hidden in this fragment.
        exit_btn.setVisibility(View.GONE);

        TextView publishButton = (TextView) rootView.findViewById(R.id.moments_publish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(app.getUserIndex() == 0){
                    // 未登录用户，弹出登录界面
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                }else{
                    // 进入发布页面
                    String href = "momentspublishtask://0/0/0";

                    // Publishing uses request code 2; when it comes back with RESULT_OK,
                    // onActivityResult reloads the whole feed.
                    DeepLinkIntent deepLink = new DeepLinkIntent(mContext, href);
                    // When no target handles the link, the tap does nothing.
                    if (deepLink.handled) {
                        startActivityForResult(deepLink, 2);
                    }
                }
            }
        });

        topBar = (RelativeLayout) rootView.findViewById(R.id.moments_top_bar);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.moments_title_layout);
        title = (TextView) rootView.findViewById(R.id.moments_title);
        titleTypeIcon = (ImageView) rootView.findViewById(R.id.moments_title_type);
        // The popup must be built before showTypeList is first called from the title click.
        typeDropdown.setupPopup();
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title acts as a toggle; when the list opens the icon switches, and
                // typeHandler's message 1 sets it back.
                if(typeDropdown.isShowing()){
                    typeDropdown.dismiss();
                }else{
                    typeDropdown.showTypeList(topBar);
                    titleTypeIcon.setImageResource(R.drawable.v4type1);
                }

            }
        });


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.moments_content_swip);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        contentList = (LoadMoreListView) rootView.findViewById(R.id.moments_content_list);
        // The list calls onLoadMore when the user reaches its end.
        contentList.setLoadMoreListen(this);

        // 快速滑动时，暂停加载图片
        contentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                contentList.onScrollStateChanged(view, scrollState);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                contentList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }));


        // The ad image is a list header, so list positions are shifted by getHeaderViewsCount();
        // updateTaskView corrects for this.
        View adView = LayoutInflater.from(mContext).inflate(R.layout.sb_header_ad, null);
        adImage = (ImageView) adView.findViewById(R.id.sb_header_ad);
        contentList.addHeaderView(adView);
    }



    /**
     * 加载第一页数据，根据分类刷新
     */
    private void loadFirstPage() {
        // setRefreshing is posted to the view's queue so the spinner starts once the view is
        // attached, rather than during onCreateView.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        // Here the template is signed first and BEGIN, STEP and TYPE_ID are filled afterwards,
        // while onLoadMore and reloadMoments fill them before signing. For type 3 the query
        // becomes b=0&s=10&type=3.
        String href = "https://www.app-server.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = app.buildSignedUrl(href).replace("BEGIN", "0")
                .replace("STEP", "10")
                .replace("TYPE_ID", "" + typeDropdown.getSelectedId());

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        // Each request gets a fresh FinalHttp and carries the app's cookie JSON as the Cookie
        // header.
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The spinner is stopped before parsing, so it ends even if parsing fails below.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                // The list is cleared before the numeric check. A purely numeric reply leaves
                // momentsData empty and returns without rebuilding the adapter.
                momentsData.clear();
                if(StringUtils.isNumeric((String) o)) return ;
                try{
                    // A reply whose top-level value is not an object throws ClassCastException,
                    // which is swallowed below with only the clear having taken effect.
                    JSONObject json = (JSONObject) new JSONTokener((String) o).nextValue();
                    if(json.has("begin")){
                        begin = json.getInt("begin");
                    }
                    if(json.has("count")){
                        count = json.getInt("count");
                    }
                    // The same response string is parsed by three readers: the moments, the types,
                    // and later the popup and banner helpers.
                    momentsData.readData((String) o);
                    typeData.readData((String) o);
                    for(MomentType mtype: typeData.getTypes()){

                        // The title takes the first type whose numeric id equals the selection.
                        // For example, with ids "0" and "3" and selection 3, the second type's
                        // title is shown; with no match the title stays as it was.
                        if(Integer.parseInt(mtype.getId()) == typeDropdown.getSelectedId()){
                            title.setText(mtype.getTitle());
                            break;
                        }
                    }
                    typeDropdown.setTypeList(typeData.getTypes());
                    // The first page always gets a new adapter, which picks up the current login
                    // state through getUserIndex.
                    refreshAdapter();
                    showPopupInfo((String) o);
                    showBannerAd((String) o);
                }catch (JSONException e){

                }catch (ClassCastException e){

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the spinner stops and a toast is shown; momentsData was not cleared
                // on this path, so any earlier list remains.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 刷新适配器数据
     */
    private void refreshAdapter(){
        // A new adapter captures the user index at build time; refreshList only swaps the list on
        // an existing adapter, so login changes reach the rows only through this method.
        taskList = momentsData.getTasks();
        momentsAdapter = new MomentsAdapter2(mContext, taskList, handler, app.getUserIndex());
        contentList.setAdapter(momentsAdapter);
    }

    /**
     * Receives row actions from MomentsAdapter2. `what` selects the action, arg1 and arg2 carry
     * ids or positions, and returning false lets Handler's own handleMessage run after this one.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int userIndex = app.getUserIndex();
            switch (msg.what) {
                // arg1 is the task id, arg2 the source type and obj the type string that decides
                // which capture menu appears.
                case 1: {
                    // 弹出任务操作菜单
                    int taskId = msg.arg1;
                    int sourceType = msg.arg2;
                    String type = (String) msg.obj;

                    if(userIndex == 0){
                        // 未登录用户，弹出登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    }else{
                        showTaskMenu(taskId, sourceType, type);
                    }
                    break;
                }
                // arg1 is the user to follow; when the follow succeeds, followUser marks every
                // loaded row of that user.
                case 2: {
                    int userId = msg.arg1;

                    if(userIndex == 0){
                        // 未登录用户，弹出登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    }else{
                        followUser(userId);
                    }
                    break;
                }
                // Opens the reward page with request code 3; its result is handled together with
                // request code 4.
                case 3:{
                    // 查看赏金
                    int taskId = msg.arg1;

                    if(userIndex == 0){
                        // 未登录用户，弹出登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    }else{
                        openAwardPage(taskId);
                    }
                    break;
                }
                // Only sends the praise request; the row is not changed locally here.
                case 4:{
                    int taskId = msg.arg1;

                    if(userIndex == 0){
                        // 未登录用户，弹出登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    }else{
                        praiseTask(taskId);
                    }
                    break;
                }
                // Sharing is not gated on login; arg2 is the task owner's id, which is kept for
                // recordShare.
                case 5:{
                    // 分享
                    int taskId = msg.arg1;
                    int userId = msg.arg2;

                    shareTask(taskId, userId);
                    break;
                }
                case 6:{
                    // 评论
                    int taskId = msg.arg1;
                    // The row position is stored before the page opens, so the refresh after
                    // request code 5 can find the same row.
                    commentPosition = msg.arg2;

                    openCommentPage(taskId);
                    break;
                }
                // Opens the same task page as message 6, but with comment set to 0 so the comment
                // editor is not entered.
                case 7:{
                    int taskId = msg.arg1;
                    commentPosition = msg.arg2;

                    openPraisePage(taskId);
                    break;
                }
                case 8:{
                    // 大图模式
                    int position = msg.arg1;
                    int taskId = msg.arg2;
                    // obj must be a list of MomentPhoto; it is passed through as a parcelable list
                    // to the photo viewer.
                    ArrayList<MomentPhoto> photoList = (ArrayList)msg.obj;

                    openPhotoShow(taskId, position, photoList);
                    break;
                }
                // Opens the user's space page with flag 0 and does not require login; obj is read
                // as the tapped view.
                case 9:
                    int userId = msg.arg1;
                    View friendView = (View) msg.obj;

                    String people = "qzspace://" + userId;
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, people);
                    if (deepLinkIntent.handled) {
                        deepLinkIntent.putExtra("flag", 0);
                        startActivity(deepLinkIntent);
                    }
                    break;
                case 11:{
                    // 管理
                        int taskId = msg.arg1;

                        if(userIndex == 0){
                            // 未登录用户，弹出登录界面
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            EggPlantUtils.showLoginPage(mContext, intent);
                        }else{
                            openManagePage(taskId);
                        }

                        break;
                }
                // The manage menu opens without a login check; its choices come back to
                // popupHandler as messages 7 and 8.
                case 12: {
                    // 点击管理按钮
                    int taskId = msg.arg1;
                    showManageMenu(taskId);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 显示任务菜单
     * @param taskId
     * @param sourceType
     * @param type
     */
    private void showTaskMenu(int taskId, int sourceType, String type){
        // The task id and source type are set on the helper before a menu is taken from it, for
        // that menu to use.
        popupHelper.setTaskid(taskId);
        popupHelper.setSourceType(sourceType);
        // The type string is matched exactly, so "11" or "0110" match none of the branches.
        if (type.equals("100")) {
            // 只允许拍摄
            taskPopup = popupHelper.getCapturePopup();
        } else if (type.equals("110")) {
            // 只允许拍照或者图集
            taskPopup = popupHelper.getCapturePopupMenu3();
        } else if (type.equals("111")) {
            // 允许拍摄或者图集(拍照或者上传照片)
            taskPopup = popupHelper.getCapturePopupMenu2();
        } else if (type.equals("10")){
            // 发链接
            taskPopup = popupHelper.getCapturePopupMenu4();
        }
        else if (type.equals("1101")){
            // 只允许漫画
            taskPopup = popupHelper.getCapturePopupMenu5();
        }
        else if (type.equals("1111")){
            // 允许漫画和拍照或者图集,(拍照或者上传照片)
            taskPopup = popupHelper.getCapturePopupMenu6();
        }

        if (taskPopup != null) {
            // The menu is anchored to the list's window at offset 0,0 with no gravity; update
            // applies any size changes made after it is shown.
            taskPopup.showAtLocation(contentList, android.view.Gravity.NO_GRAVITY, 0, 0);
            taskPopup.update();
        }
    }

    /**
     * 关注用户
     * @param userId
     */
    private void followUser(final int userId){
        // Only USER_ID is filled, after signing, like the other feed requests.
        String href = "https://www.app-server.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = app.buildSignedUrl(href).replace("USER_ID", "" + userId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Both default to empty, so a reply without "stat" is treated as not ok and a
                // reply without "msg" shows an empty message.
                String stat = "";
                String msg = "";
                boolean isNumber = StringUtils.isNumeric((String) o);

                try{
                    if(isNumber) return ;

                    JSONObject json = (JSONObject) new JSONTokener((String)o).nextValue();
                    if(json.has("stat"))
                        stat = json.getString("stat");
                    if(json.has("msg"))
                        msg = json.getString("msg");

                    // On "ok", every loaded moment by that user is marked as followed. For
                    // example, user 42 with three moments in the feed has all three rows updated
                    // in one refresh.
                    if(stat.equals("ok")){
                        List<Moment> tasks = momentsData.getTasks();
                        for(Moment task: tasks){
                            if(task.getUserId() == userId){
                                task.setFollow("yes");
                            }
                        }
                        refreshList();
                    }
                    // The server message is shown whether or not the follow succeeded.
                    DialogUtils.showMessageDialog(mContext, msg);
                }catch (ClassCastException e){

                }catch (JSONException e){

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 获取用户信息并打开单聊
     */
    private void fetchUserInfos(final int userId){
        // USER_IDS is filled before signing, using replaceAll; the pattern has no regex
        // metacharacters, so it matches literally.
        String userIds = "USER_IDS";
        String href = "https://www.app-server.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        href = href.replaceAll(userIds, userId+"");
        String url = app.buildSignedUrl(href);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                try{
                    JSONObject json = (JSONObject) new JSONTokener((String) o).nextValue();
                    JSONArray userArray = json.getJSONArray("list");
                    // Each entry in "list" is saved to the local user table and starts its own
                    // private chat. A missing "list" throws JSONException and nothing happens.
                    for(int i=0; i<userArray.length(); i++){
                        JSONObject userInfo = (JSONObject) userArray.get(i);
                        String uid = "";
                        String name = "";
                        String avatar = "";
                        if(userInfo.has("uid")) uid = userInfo.getString("uid");
                        if(userInfo.has("usNickName")){
                            try {
                                // Nicknames arrive URL-encoded, so "a+b" becomes "a b". A
                                // malformed escape throws IllegalArgumentException, and the name
                                // falls back to empty.
                                name = URLDecoder.decode(userInfo.getString("usNickName"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                name = "";
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                name = "";
                                e.printStackTrace();
                            }
                        }
                        if(userInfo.has("usFace")) avatar = userInfo.getString("usFace");

                        userInfosDb.saveUserInfo(uid, name, avatar);
                        UserInfos userVO = new UserInfos();
                        userVO.setUserid(uid);
                        userVO.setUsername(name);
                        userVO.setPortrait(avatar);

                        DeepLinkIntent newPrivate = new DeepLinkIntent();
                        newPrivate.startPrivateChat(app, mContext, userVO);
                    }

                }catch (ClassCastException e){
                }catch (JSONException e){
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure only shows a short toast; no chat is opened.
                Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 打开大图浏览页面
     * @param taskId
     * @param position
     * @param list
     */
    private void openPhotoShow(int taskId, int position, ArrayList<MomentPhoto> list){
        // The task id travels both inside the bundle and as a separate extra, along with the
        // tapped photo's position.
        Intent intent = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskid", taskId);
        bundle.putParcelableArrayList("mlist", list);
        intent.putExtras(bundle);
        intent.putExtra("position", position);

        // A fixed default description is used when no loaded moment matches. The loop has no
        // break, so the last matching moment wins.
        String des = "随手拍";
        for(Moment moment: momentsData.getTasks()){
            if(moment.getTaskId() == taskId){
                des = moment.getDes();
            }
        }
        intent.putExtra("des", des);
        intent.putExtra("taskid", taskId);

        startActivity(intent);
    }

    /**
     * 打开评论编辑界面
     * @param taskId
     */
    private void openCommentPage(int taskId){
        // Uses request code 5; on RESULT_OK the returned task id is re-fetched and its row
        // redrawn.
        String urlParam = "mintakshow://" + taskId;

        DeepLinkIntent deepLink = new DeepLinkIntent(mContext, urlParam);
        if (deepLink.handled) {
            deepLink.putExtra("comment", 1);
            startActivityForResult(deepLink, 5);
        }
    }

    /**
     * 打开任务详情界面（不进入评论）
     * @param taskId
     */
    private void openPraisePage(int taskId){
        // Uses the same link and request code as openCommentPage but sets comment to 0.
        String urlParam = "mintakshow://" + taskId;

        DeepLinkIntent deepLink = new DeepLinkIntent(mContext, urlParam);
        if (deepLink.handled) {
            deepLink.putExtra("comment", 0);
            startActivityForResult(deepLink, 5);
        }
    }

    private void shareTask(int taskId, int userId){
        // Stored before the share dialog opens, because recordShare reads these fields only after
        // shareHandler reports success.
        shareTaskId = taskId;
        shareUserId = userId;

        for(Moment moment: momentsData.getTasks()){
            if(moment.getTaskId() == taskId){
                String feedFace = moment.getFace();
                if(feedFace.contains("http://")){
                    feedFace = feedFace.replace("http://", "");
                }else{
                    feedFace = OssConfig.ossBucketHost + "/" + feedFace;
                }
                // The description is passed twice, then the image, then the task id as text, in
                // the order ShareUtils receives them.
                String[] shareData = {
                        moment.getDes(),
                        moment.getDes(),
                        feedFace,
                        moment.getTaskId()+""
                };

                ShareUtils.shareTaskByCustomer(shareDialog, contentList, new ShareCallback(shareHandler), shareData);
                // Only the first moment with that id is shared; if none is loaded, no dialog
                // appears.
                break;
            }
        }
    }

    /**
     * 发送分享信息
     */
    private void recordShare(){
        // Reports a completed share. Both callbacks are empty, so the list does not change and no
        // error is shown.
        String href = "https://www.app-server.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = app.buildSignedUrl(href).replace("TASK_ID", "" + shareTaskId)
                .replace("TUSER_ID", "" + shareUserId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 发送点赞信息
     */
    private void praiseTask(int taskId){
        // Only a failure produces feedback, a toast; a success is not shown until the row is
        // refreshed later.
        String href = "https://www.app-server.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = app.buildSignedUrl(href).replace("TASK_ID", "" + taskId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 显示管理菜单
     * @param taskId
     */
    private void showManageMenu(int taskId){
        // The task id is updated every time, so the cached popup acts on the task whose button was
        // tapped last.
        popupHelper.setTaskid(taskId);
        if(managePopup == null) managePopup = popupHelper.getManagePopup();
        if(managePopup != null){
            managePopup.showAtLocation(contentList,
                    android.view.Gravity.NO_GRAVITY, 0, 0);
            managePopup.update();
        }
    }

    /**
     * 打开任务赏金页面
     * @param taskId
     */
    private void openAwardPage(int taskId){
        DeepLinkIntent deepAward;
        String fromTaskAward = "awardpage://" + taskId;

        deepAward = new DeepLinkIntent(mContext, fromTaskAward);
        if (deepAward.handled) {
            // Request code 3 falls into the same onActivityResult branch as the manage page's code
            // 4.
            startActivityForResult(deepAward, 3);
        }
    }

    /**
     * 打开任务管理页面
     * @param taskId
     */
    private void openManagePage(int taskId){
        DeepLinkIntent deepManage;
        String fromTaskManage = "managepage://" + taskId;

        deepManage = new DeepLinkIntent(mContext, fromTaskManage);
        if (deepManage.handled) {
            // Request code 4; a returned photo list or a list of removed photo ids is applied to
            // the matching task.
            startActivityForResult(deepManage, 4);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if(resultCode != getActivity().RESULT_OK){
            return ;
        }

        switch (requestCode) {
            // The upload screen returns the server's JSON as the "result" string and the task id;
            // a missing id defaults to 0, which matches no task.
            case 1: {
                // 从上传图片页面返回
                String result = data.getStringExtra("result");
                int task_id = data.getIntExtra("taskid", 0);

                boolean isNumber = StringUtils.isNumeric(result);

                try {
                    if (isNumber) {
                        return;
                    }
                    JSONObject json = (JSONObject) new JSONTokener(result).nextValue();


                    String stat = "";
                    String msg = "";
                    if (json.has("stat"))
                        stat = json.getString("stat");
                    if (json.has("msg"))
                        msg = json.getString("msg");

                    JSONArray photoArray = null;
                    if (json.has("list"))
                        photoArray = json.getJSONArray("list");

                    // Nothing changes unless the reply has a non-empty "list" of photos.
                    if (photoArray != null && photoArray.length() > 0) {
                        List<MomentPhoto> plist = null;
                        for (Moment moment : momentsData.getTasks()) {
                            // Only the first loaded moment with the same non-zero id has its
                            // photos patched, and it is edited in place inside momentsData.
                            if (task_id != 0 && task_id == moment.getTaskId()) {
                                plist = moment.getPhotoList();
                                break;
                            }
                        }

                        if(plist != null){
                            //将占位符去除
                            Iterator<MomentPhoto> iter = plist.iterator();
                            while (iter.hasNext()) {
                                MomentPhoto item = iter.next();
                                if(item.getPhotoid() == -1)
                                    iter.remove();
                            }

                            for (int i = 0; i < photoArray.length(); i++) {
                                MomentPhoto photo = new MomentPhoto();
                                photo.data((JSONObject) photoArray.get(i));
                                // Duplicates are skipped using MomentPhoto's equals through
                                // contains.
                                if (!plist.contains(photo)) {
                                    plist.add(photo);
                                }
                            }

                            // 不足9张时补回占位符
                            if(plist.size() < 9){
                                MomentPhoto photo = new MomentPhoto();
                                photo.setPhotoid(-1);
                                photo.setTaskid(task_id);
                                if (!plist.contains(photo)) {
                                    plist.add(photo);
                                }
                            }

                            refreshList();
                        }
                    }
                }catch(JSONException e){

                }catch(ClassCastException e){

                }

                break;
            }

            // Reached after publishing or after a popup-dialog deep link returns.
            case 2: {
                // 刷新列表
                reloadMoments();
                break;
            }

            // Reward and manage pages share this branch and may return either a full photo list or
            // deleted photo ids.
            case 3:
            case 4:{
                // 从任务赏金页面返回或者管理页面返回
                List<MomentPhoto> shangjinImages = data.getParcelableArrayListExtra("photolist");
                int taskid = data.getIntExtra("taskid", 0);

                // A non-empty photo list replaces the matching task's photos and ends handling
                // here, so any "pids" extra is ignored in that case.
                if(shangjinImages != null && shangjinImages.size() > 0) {
                    if (taskid > 0) {
                        for (Moment moment : momentsData.getTasks()) {
                            if (taskid == moment.getTaskId()) {
                                moment.setPhotoList(shangjinImages);
                                break;
                            }
                        }

                        refreshList();
                    }

                    return ;
                }

                // Otherwise "pids" holds semicolon-separated photo ids to delete. For example,
                // "12;15" removes photos 12 and 15 from the matching task.
                String pids = data.getStringExtra("pids");
                if(StringUtils.isEmpty(pids)) return;
                String[] pidArray = pids.split(";");
                if(taskid == 0 && pidArray.length <= 0) return;

                for (Moment moment : momentsData.getTasks()) {
                    if (taskid == moment.getTaskId()) {
                        shangjinImages = moment.getPhotoList();
                        break;
                    }
                }

                if(shangjinImages != null){
                    Iterator<MomentPhoto> iter = shangjinImages.iterator();
                    while (iter.hasNext()) {
                        MomentPhoto item = iter.next();
                        for(int i=0; i<pidArray.length; i++){
                            // Each photo is compared against each id in turn, and the iterator
                            // removes the photo on the first match.
                            if(item.getPhotoid() == Integer.parseInt(pidArray[i])){
                                iter.remove();
                                break;
                            }
                        }
                    }

                    refreshList();
                }
                break;
            }

            // Returning from the task detail or comment page re-fetches only that task.
            case 5:{
                // 从任务详情页面返回，刷新该任务
                int taskid = data.getIntExtra("taskid", 0);
                refreshTask(taskid);
                break;
            }

        }
    }

    private void refreshTask(final int taskId){
        // An id of 0 means no task id came back, so no request is sent.
        if(taskId == 0) return;

        String href = "https://www.app-server.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Here TASK_ID is filled before signing, unlike the feed requests.
        String url = href.replace("TASK_ID", "" + taskId);
        url = app.buildSignedUrl(url);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if(StringUtils.isNumeric((String) o)) return ;

                try {
                    // The reply is parsed into a temporary Moment. Only photos, share, discussion
                    // total and praise are copied into the loaded one; all its other fields are
                    // kept.
                    JSONObject json = (JSONObject) new JSONTokener((String) o).nextValue();
                    Moment newTask = new Moment();
                    newTask.data(json);
                    for(Moment task: momentsData.getTasks()){
                        if(taskId != task.getTaskId()) continue;
                        task.setPhotoList(newTask.getPhotoList());
                        task.setShare(newTask.getShare());
                        task.setDiscussTotal(newTask.getDiscussTotal());
                        task.setPraise(newTask.getPraise());
                        break;
                    }
                    // The row at commentPosition is redrawn with the fresh Moment, whether or not
                    // a loaded task matched.
                    updateTaskView(newTask);
                }catch (JSONException e){

                }catch (ClassCastException e){

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });

    }

    @Override
    public void onLoadMore() {
        String href = "https://www.app-server.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The offset comes from momentsData.getBegin(), which follows what readData has read so
        // far; the page size is fixed at 10.
        String url = href.replace("BEGIN", "" + momentsData.getBegin())
                .replace("STEP", "10")
                .replace("TYPE_ID", "" + typeDropdown.getSelectedId());
        url = app.buildSignedUrl(url);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {

                // readData returns how many moments this page held. Seven means the end has been
                // reached and the footer is hidden; exactly ten clears the footer text so another
                // page can be requested.
                int size = momentsData.readData((String) o);
                // 不足10条说明没有更多数据
                if(size < 10){
                    contentList.onLoadComplete("没有更多数据");
                    contentList.hideFooter();
                }else{
                    contentList.onLoadComplete("");
                }

                // The existing adapter is reused, so the scroll position stays where the user was
                // reading.
                refreshList();
                // Later pages can still open the popup dialog, but they do not change the banner.
                showPopupInfo((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the footer is reset so the user can trigger another load.
                contentList.onLoadComplete("");
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // 重新加载信息
        reloadMoments();

    }

    /**
     * 重新加载数据
     */
    private void reloadMoments(){
        String href = "https://www.app-server.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Offset 0 with the current type. Unlike loadFirstPage, this keeps the existing adapter
        // and does not touch the type list or the title.
        String url = href.replace("BEGIN", "0")
                .replace("STEP", "10")
                .replace("TYPE_ID", "" + typeDropdown.getSelectedId());
        url = app.buildSignedUrl(url);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The list is replaced only after a reply arrives, so the old feed stays visible
                // while the request is in flight.
                momentsData.clear();
                momentsData.readData((String) o);
                // The spinner is stopped only when the layout is on screen.
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                refreshList();
                // Jumps back to the top and shows the footer again, since onLoadMore may have
                // hidden it at the end of the previous list.
                contentList.setSelection(0);
                contentList.showFooter();//显示加载更多
                showPopupInfo((String) o);
                showBannerAd((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                //当选择的分类发生变化并且无网络时，列表置空
                if(typeDropdown.getSelectedId() != typeDropdown.getPreviousId()){
                    momentsData.clear();
                    refreshList();
                    contentList.setSelection(0);
                    contentList.showFooter();//显示加载更多
                }


                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshList(){
        // The adapter can still be null if the first load never reached refreshAdapter, for
        // example after a failure or a numeric reply.
        if(momentsAdapter == null){
            refreshAdapter();
        }else{
            momentsAdapter.setList(momentsData.getTasks());
            momentsAdapter.notifyDataSetChanged();
        }
    }

    private void updateTaskView(Moment moment){
        int startIndex = contentList.getFirstVisiblePosition();
        // The child index is commentPosition minus (firstVisible minus headers). For example, with
        // 1 header, first visible position 4 and commentPosition 5, the index is 2, the third
        // visible child; a negative index means the row has scrolled above the screen.
        if(commentPosition - (startIndex - contentList.getHeaderViewsCount()) < 0) return;
        // getChildAt returns null for an index past the visible children, so a row below the
        // screen is skipped as well.
        View momentsView = contentList.getChildAt(commentPosition - (startIndex - contentList.getHeaderViewsCount()));
        if(momentsView != null) {
            // Rows store the adapter's ViewHolder2 as their tag, and refreshItem redraws that
            // holder with the new data.
            MomentsAdapter2.ViewHolder2 vh = (MomentsAdapter2.ViewHolder2) momentsView.getTag();
            momentsAdapter.refreshItem(vh, moment, commentPosition);
        }
    }

    /**
     * 显示弹框信息
     * @param response
     */
    private void showPopupInfo(String response){
        // Numeric replies carry no JSON, so they never open a popup.
        boolean isNumber = StringUtils.isNumeric(response);
        if(isNumber) return;

        try{
            JSONObject json= (JSONObject) new JSONTokener(response).nextValue();

            if(json.has("popup")){
                JSONObject data = json.getJSONObject("popup");
                String stat = "";
                if(data.has("stat"))
                    stat = data.getString("stat");
                // A popup opens only when popup.stat is "1" and "popupinfor" is present; the
                // dialog then reports taps to popupDialogHandler.
                if(stat.equals("1")){
                    // 获取到弹框的详细消息
                    if(data.has("popupinfor")){
                        JSONObject dataInfo = data.getJSONObject("popupinfor");
                        PopupContent popupContent = new PopupContent();
                        popupContent.data(dataInfo);

                        // 开始显示弹框
                        popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, popupDialogHandler);
                    }
                }
            }
        }catch (ClassCastException e){
        }catch (JSONException e){

        }
    }

    /**
     * 显示banner中的广告
     * @param response
     */
    private void showBannerAd(String response){
        boolean isNumber = StringUtils.isNumeric(response);
        if(!isNumber){
            try{
                JSONObject json= (JSONObject) new JSONTokener(response).nextValue();

                // Reset only after the cast succeeds; a reply without "ad" therefore hides the
                // banner.
                adUrl = "";
                if(json.has("ad")){
                    adUrl = json.getString("ad");
                }
            }catch (ClassCastException e){
            }catch (JSONException e){

            }
        }

        // An empty URL hides the header image; otherwise ImageLoader loads it into the header.
        if(StringUtils.isEmpty(adUrl)){
            adImage.setVisibility(View.GONE);
        }else{
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(adUrl, adImage);

        }
    }

    /**
     * Receives taps from the popup dialog. Message 1 follows the deep link in obj, and message 2
     * just closes the dialog.
     */
    private Handler popupDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 1:{
                    // A user who is not logged in is sent to login, and the dialog stays open.
                    if(app.getUserIndex() == 0){
                        // 未登录用户，弹出登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    }else{
                        DeepLinkIntent deepLink;
                        String urlParam = (String) message.obj;
                        deepLink = new DeepLinkIntent(mContext, urlParam);
                        if (deepLink.handled) {
                            // Uses request code 2, so returning with RESULT_OK reloads the feed.
                            startActivityForResult(deepLink, 2);
                        }

                        if(popupDialog != null)  popupDialog.dismiss();
                    }
                    break;
                }

                case 2:{
                    if(popupDialog != null)  popupDialog.dismiss();
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Receives choices from the task and manage menus. obj is the task id as an Integer, unboxed
     * by the (int) cast, and arg2 is the user id used for TUSER_ID.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Opens the capture screen with request code 1; its result is merged into the
                // task's photos by onActivityResult.
                case 1: {//拍摄
                    if(msg.obj != null){
                        String fromTask = "uploadmomentscapture://" + (int)msg.obj;

                        DeepLinkIntent deepLink = new DeepLinkIntent(mContext, fromTask);
                        if (deepLink.handled) {
                            String href = "https://www.app-server.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            // Only TASK_ID and TUSER_ID are filled here; the URL goes unsigned
                            // into the "url" extra for the upload screen.
                            String url = href.replace("TASK_ID", "" + (int)msg.obj)
                                    .replace("TUSER_ID", "" + msg.arg2);

                            deepLink.putExtra("url", url);
                            startActivityForResult(deepLink, 1);
                        }
                    }
                    // The task menu closes even when obj is null or the link is not handled.
                    taskPopup.dismiss();
                    break;
                }

                // Same flow as capture, but opens the album picker.
                case 2:
                    if(msg.obj != null) {
                        if(msg.obj != null){
                            String fromTask = "uploadmomentalbum://" + (int)msg.obj;

                            DeepLinkIntent deepLink = new DeepLinkIntent(mContext, fromTask);
                            if (deepLink.handled) {
                                String href = "https://www.app-server.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                                String url = href.replace("TASK_ID", "" + (int)msg.obj)
                                        .replace("TUSER_ID", "" + msg.arg2);

                                deepLink.putExtra("url", url);
                                startActivityForResult(deepLink, 1);
                            }
                        }
                    }

                    taskPopup.dismiss();
                    break;

                // Opens a private chat with arg1 after fetching that user's details; it requires
                // login.
                case 3: {
                    if (app.getUserIndex() == 0) {
                        // 未登录用户，弹出登录界面
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                        break;
                    }

                    friendPopup.dismiss();
                    int uid = msg.arg1;
                    // 查询此用户信息并跳转聊天页面
                    fetchUserInfos(uid);
                    break;
                }

                // Opens the user's space page for arg1 with flag 0, the same as row message 9.
                case 4: {

                    // 跳转个人主页
                    friendPopup.dismiss();
                    int uid = msg.arg1;
                    String people = "qzspace://" + uid;

                    DeepLinkIntent deepLink = new DeepLinkIntent(mContext, people);
                    if (deepLink.handled) {
                        deepLink.putExtra("flag", 0);
                        startActivity(deepLink);
                    }

                    break;
                }
                // Same flow as capture, but opens the single-picture upload screen.
                case 5: {//上传单张图片
                    if(msg.obj != null){
                        String fromTask = "upoad1pic://" + (int)msg.obj;

                        DeepLinkIntent deepLink = new DeepLinkIntent(mContext, fromTask);
                        if (deepLink.handled) {
                            String href = "https://www.app-server.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            String url = href.replace("TASK_ID", "" + (int)msg.obj)
                                    .replace("TUSER_ID", "" + msg.arg2);

                            deepLink.putExtra("url", url);
                            startActivityForResult(deepLink, 1);
                        }
                    }
                    taskPopup.dismiss();
                    break;
                }
                // Same flow as capture, but opens the cartoon screen.
                case 6://漫画页面
                    if(msg.obj != null){
                        String fromTask = "uploadcartoon://" + (int)msg.obj;

                        DeepLinkIntent deepLink = new DeepLinkIntent(mContext, fromTask);
                        if (deepLink.handled) {
                            String href = "https://www.app-server.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            String url = href.replace("TASK_ID", "" + (int)msg.obj)
                                    .replace("TUSER_ID", "" + msg.arg2);

                            deepLink.putExtra("url", url);
                            startActivityForResult(deepLink, 1);
                        }
                    }
                    taskPopup.dismiss();
                    break;

                // Manage-menu choices carry the task id in arg1 rather than obj, and close
                // managePopup after opening their page.
                case 7: {//任务打赏
                    openAwardPage(msg.arg1);
                    managePopup.dismiss();

                    break;
                }
                case 8: {//任务管理
                    openManagePage(msg.arg1);
                    managePopup.dismiss();
                    break;
                }
                case 9://发链接
                    if(msg.obj != null){

                        String fromTask = "uploadlink://" + (int)msg.obj + "&/&" + msg.arg2;

                        DeepLinkIntent deepLink = new DeepLinkIntent(mContext, fromTask);
                        if (deepLink.handled) {
                            // Uses the share-page URL instead of the upload endpoint used by the
                            // other choices.
                            String href = "http://app-server.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            String url = href.replace("TASK_ID", "" + (int)msg.obj)
                                    .replace("TUSER_ID", "" + msg.arg2);

                            deepLink.putExtra("url", url);
                            startActivityForResult(deepLink, 1);
                        }
                    }
                    taskPopup.dismiss();
                    break;

            }

            return false;
        }
    });

    /**
     * Receives share outcomes: 0 for success, 1 for failure and 2 for cancel. Only success reports
     * the share to the server.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: // Success
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    // 记录分享
                    recordShare();
                    break;
                case 1: // Fail
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // Cancel
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // The share dialog closes for every outcome, including unknown codes.
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            return false;
        }
    });

    /**
     * 分类弹窗回调
     */
    private Handler typeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Sets the title icon back to its closed state.
                case 1:
                    titleTypeIcon.setImageResource(R.drawable.v4type);
                    break;
                // By the time this arrives the dropdown already holds the new selection, which
                // reloadMoments reads. The title changes at once, before the reply arrives.
                case 2:
                    String typeName = (String) message.obj;

                    reloadMoments();

                    title.setText(typeName);
                    typeDropdown.dismiss();
                    break;

                default:
                    break;

            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Closes the share dialog whenever the fragment resumes, for example after coming back
        // from an external share screen.
        if(shareDialog != null) shareDialog.dismiss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // 重新显示时刷新列表
        if(!hidden){
            reloadMoments();
        }

    }

}
