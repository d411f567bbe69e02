/*
 * Shows one category of photo task moments as a pull-to-refresh, load-more list, with an ad image
 * and a tips banner added as list headers and popups for capturing, managing, sharing and
 * following. Pages of ten are fetched from tml.php into feedData, whose task list backs
 * MomentsAdapter2; the other HTTP calls patch moments in that same list and then redraw through
 * refreshAdapter or refreshTaskItem. Row actions arrive as Messages on handler, popup menu choices
 * on popupHandler, share results on shareHandler and ad dialog buttons on dialogHandler, and the
 * pages they open report back through onActivityResult by request codes 1 to 5. The first load
 * starts in initViews, and the viewsReady, visibleToUser and dataLoaded flags decide whether
 * becoming visible starts another.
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
 * Swipe gestures reach onRefresh, which reloads from the first page, and reaching the list end
 * reaches onLoadMore, which appends the next page.
 */
public class SbLabelFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener2 {
    /**
     * Read from the fragment arguments in onCreate and sent as the type query value on every list
     * request, so it selects which category this fragment shows.
     */
    private int typeIndex;

    private ImageView returnTopButton;
    /**
     * Dialog built by showPopupAd; kept so dialogHandler can dismiss it when either of its buttons
     * is pressed.
     */
    private AlertDialog popupDialog;
 
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private RelativeLayout tipsLayout;
    private CircleImageView tipsHeader;
    private TextView tipsText;
    private View tipsView;

    private SharePopup sharePage;
    /**
     * Capture menu chosen per task type in showTaskPopup; popupHandler dismisses it after an
     * upload choice.
     */
    private PopupWindow actionPopup;
    /**
     * Created once, on the first showManageWindow call, then reused for every later task by
     * resetting the task id on taskMenu.
     */
    private PopupWindow managePopup;
    private TaskPopupManager taskMenu;

    /**
     * Stays null until the first successful load; refreshAdapter builds it on demand if it is
     * still null.
     */
    private MomentsAdapter2 adapter;
    private List<Moment> tasks;
    private UserInfosDb userInfosDb;

    /**
     * Both ids are written by shareTask and read by reportShare once shareHandler reports success,
     * so they always describe the most recently started share.
     */
    private int shareTaskId; // 分享的任务id
    private int shareUserId; // 上传的用户id

    /**
     * One instance for the fragment's lifetime: a full reload clears and refills it, load more
     * appends to it, and its getTasks list is what every lookup by task id searches.
     */
    private TaskListResponse feedData;



    private PhotoApplication app;
    private AccountDialogs helper;
    private Context mContext;

    private ImageView adImage;
    private String adUrl;
    /**
     * Adapter position of the row whose comment or detail page was opened (row messages 6 and 7);
     * refreshTaskItem uses it to find that row's view when the page returns.
     */
    private int positionIndex;

    /**
     * Kept as a field, so a response whose message object lacks stat reuses the value from the
     * previous response.
     */
    private int tipsStat;

    /**
     * viewsReady turns true once the headers and list exist, visibleToUser mirrors the pager
     * visibility hint, and dataLoaded turns true only after a first-page load succeeds;
     * loadIfReady needs all three to start a fetch.
     */
    private boolean viewsReady;
    protected boolean visibleToUser;
    private boolean dataLoaded;

    /**
     * Packs the page index and category into the arguments bundle; onCreate reads back only
     * typeIndex.
     */
    public static SbLabelFragment newInstance(int page,int typeindex) {
        SbLabelFragment fragment = new SbLabelFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        args.putInt("typeIndex", typeindex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, leaving typeIndex
        // at 0.
        if (getArguments() != null) {
            typeIndex = getArguments().getInt("typeIndex");
        }
        mContext = getActivity();
        app = (PhotoApplication) getActivity().getApplication();
        helper = new AccountDialogs(mContext, app);
        // popupHandler is a field initializer, so it already exists when the constructor finishes
        // and is non-null here.
        taskMenu = new TaskPopupManager(mContext, app, popupHandler);
        sharePage = new SharePopup(mContext);
        userInfosDb = new UserInfosDb(mContext, app);
        feedData = new TaskListResponse();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs inside view creation, so the first network load is started before the
        // view is returned.
        View rootView = inflater.inflate(R.layout.fragment_qzq_shangba, container, false);
        initViews(rootView);
        return rootView;
    }


    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViews(View view) {
        returnTopButton = (ImageView) view.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the first header (the ad image), so this scrolls fully to the top.
                listView.setSelection(0);
            }
        });

        // 初始化刷新控件
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.moments_content_swip);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // 初始化列表
        listView = (LoadMoreListView) view.findViewById(R.id.moments_content_list);
        listView.setLoadMoreListen(this);

        // ImageLoader pauses image loading only while flinging (pauseOnScroll false, pauseOnFling
        // true); a list holds a single scroll listener, so this wrapper forwards both events to
        // listView's own handlers to keep its load-more detection running.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // firstVisibleItem counts the two header views too, so the button appears once the
                // seventh list child or later is at the top.
                if (firstVisibleItem > 5) {
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
            }

        }));

        LayoutInflater headerInflater = LayoutInflater.from(mContext);
        View header_view = headerInflater.inflate(R.layout.sb_header_ad, null);
        adImage = (ImageView) header_view.findViewById(R.id.sb_header_ad);

        // Both headers are added before any adapter is set, since setupAdapter only runs after the
        // first successful response.
        listView.addHeaderView(header_view);

        // 添加活动提示
        tipsView=LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
        tipsLayout=(RelativeLayout)tipsView.findViewById(R.id.tips_layout);
        tipsHeader=(CircleImageView)tipsView.findViewById(R.id.tips_header);
        tipsText=(TextView)tipsView.findViewById(R.id.tips_text);

        listView.addHeaderView(tipsView);
        // The first page is requested right away, whether or not the fragment is visible yet.
        viewsReady = true;
        loadFeed();

    }

    /*================下面是界面的显示效果============================*/
    private void loadFeed(){
        // Posted so the indicator is turned on after the layout has run; during view creation a
        // direct call may not show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        String url ="https://www.photo-tasks.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        // Placeholders are replaced after signing: begin 0, step 10 and the category, so typeIndex
        // 3 yields b=0&s=10&type=3.
        url=url.replace("BEGIN", "0").replace("STEP", "10").replace("TYPE_ID", typeIndex+"");
        Log.v("getdata", url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                        // The list is emptied before parsing so this first page replaces anything
                        // held before, then a fresh adapter is built and the same response feeds
                        // the popup ad, header ad and tips banner.
                        feedData.clear();
                        feedData.readData((String) o);
                        setupAdapter();
                        showPopupAd((String) o);
                        showHeaderAd((String) o);
                        showTipBanner((String) o);
                        // Set only here, so a failed first load leaves loadIfReady free to try
                        // again the next time the fragment becomes visible.
                        dataLoaded = true;
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void setupAdapter() {
        tasks = feedData.getTasks();
        // The adapter gets handler for its row actions and the current user index.
        adapter = new MomentsAdapter2(mContext, tasks, handler, app.getUserIndex());
        listView.setAdapter(adapter);
    }

    /**
     * 弹出拍摄浮窗
     *
     * @param taskType
     */
    private void showTaskPopup(int taskId, int sourceType, String taskType) {
        // The task id and source type are stored on taskMenu before the menu is picked, so the
        // menu's later messages to popupHandler carry them.
        taskMenu.setTaskid(taskId);
        taskMenu.setSourceType(sourceType);
        // Each task type code maps to one capture menu variant; a code matching none leaves
        // actionPopup holding whatever it held before.
        if (taskType.equals("100")) {
            actionPopup = taskMenu.getCapturePopup();
        } else if (taskType.equals("110")) {
            actionPopup = taskMenu.getCapturePopupMenu3();
        } else if (taskType.equals("111")) {
            actionPopup = taskMenu.getCapturePopupMenu2();
        } else if (taskType.equals("10")) {
            actionPopup = taskMenu.getCapturePopupMenu4();
        } else if (taskType.equals("1101")) {
            actionPopup = taskMenu.getCapturePopupMenu5();
        } else if (taskType.equals("1111")) {
            actionPopup = taskMenu.getCapturePopupMenu6();
        }

        // Shown at the top-left corner over the list.
        if (actionPopup != null) {
            actionPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            actionPopup.update();
        }
    }

    /**
     * 关注用户
     *
     * @param userId
     */
    private void followUser(final int userId) {
        String url = "https://www.photo-tasks.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("USER_ID", userId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // A purely numeric body is not parsed at all and gives the user no
                        // feedback.
                        boolean numeric = StringUtils.isNumeric((String) o);
                        try {
                            if (!numeric) {
                                String stat = "";
                                String msg = "";
                                JSONTokener jsonTokener = new JSONTokener((String) o);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                if (jsonObject.has("stat")) {
                                    stat = jsonObject.getString("stat");
                                }
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.getString("msg");
                                }
                                // On ok every moment by the followed user is flagged as followed,
                                // not just the tapped row, then the list is redrawn.
                                if (stat.equals("ok")) {
                                    for (Moment moment : feedData.getTasks()) {
                                        if (moment.getUserId() == userId) {
                                            moment.setFollow("yes");
                                        }
                                    }
                                    refreshAdapter();
                                }
                                // The server message is shown whatever the stat value, and may be
                                // empty when msg is missing.
                                DialogUtils.showMessageDialog(mContext, msg);
                            }
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 加载用户信息
     *
     * @param userIds
     */
    private void loadUserInfos(int userIds) {
        String url = "https://www.photo-tasks.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // replaceAll treats the placeholder as a regular expression; USER_IDS has no special
        // characters so it matches literally. The id is substituted before signing here.
        url = url.replaceAll("USER_IDS", userIds + "");
        String ssurl = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(ssurl,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            JSONTokener jsonTokener = new JSONTokener((String) o);
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            JSONArray array = jsonObject.getJSONArray("list");
                            // Each user in list is cached in userInfosDb and then a private chat
                            // is started with that user, so a response listing several users
                            // starts several chats.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject user = (JSONObject) array.get(i);
                                String uid = "";
                                String usNickName = "";
                                String usFace = "";
                                if (user.has("uid")) {
                                    uid = user.getString("uid");
                                }
                                if (user.has("usNickName")) {
                                    try {
                                        // Nicknames arrive URL-encoded as UTF-8; a malformed
                                        // escape leaves the nickname empty while the rest of the
                                        // user is still saved.
                                        usNickName = URLDecoder.decode(user.getString("usNickName"), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (user.has("usFace")) {
                                    usFace = user.getString("usFace");
                                }
                                userInfosDb.saveUserInfo(uid, usNickName, usFace);
                                UserInfos userInfos = new UserInfos();
                                userInfos.setUserid(uid);
                                userInfos.setUsername(usNickName);
                                userInfos.setPortrait(usFace);
                                DeepLinkIntent newIntent = new DeepLinkIntent();
                                newIntent.startPrivateChat(app, mContext, userInfos);
                            }
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                        Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openLabel(Topic topic) {
        // The Topic is passed as a serializable or parcelable extra under type, with from set to
        // 0.
        Intent labelIntent = new Intent(mContext, LabelActivity.class);
        labelIntent.putExtra("type", topic);
        labelIntent.putExtra("from", 0);
        startActivity(labelIntent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    private void openUrl(String url, int position) {
        DeepLinkIntent newIntent = new DeepLinkIntent(mContext, url);
        // The row position travels as an extra; the page starts only if DeepLinkIntent recognised
        // the URL, but the slide-in transition is applied either way.
        newIntent.putExtra("position",position);
        if (newIntent.handled) {
            startPage(newIntent);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }
    /*================下面是协议的加载===================*/

    /**
     * 查看照片
     *
     * @param taskid
     * @param position
     * @param momentPhotos
     */
    private void openPhotoShow(int taskid, int position, ArrayList<MomentPhoto> momentPhotos) {
        Intent mintentPhotoShow = new Intent(mContext, MomentsPhotoShowActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("taskid", taskid);
        mBundle.putParcelableArrayList("mlist", momentPhotos);
        mintentPhotoShow.putExtras(mBundle);
        mintentPhotoShow.putExtra("position", position);
        // 传递文本的描述
        String des = "拍照任务";
        for (Moment moment : feedData.getTasks()) {
            if (moment.getTaskId() == taskid) {
                des = moment.getDes();
            }
        }
        mintentPhotoShow.putExtra("des", des);
        mintentPhotoShow.putExtra("taskid", taskid);
        startActivity(mintentPhotoShow);
    }

    private void startPage(DeepLinkIntent deepLinkIntent) {
        startActivity(deepLinkIntent);
    }

    /**
     * 评论任务
     *
     * @param taskid
     */
    private void openCommentPage(int taskid) {
        String url = "mintakshow://";
        url += taskid + "";
        DeepLinkIntent newIntent = new DeepLinkIntent(mContext, url);
        if (newIntent.handled) {
            newIntent.putExtra("comment", 1);
            startActivityForResult(newIntent, 5);
        }
    }

    /**
     * 打开任务详情
     *
     * @param taskid
     */
    private void openTaskShow(int taskid) {
        String url = "mintakshow://";
        url += taskid + "";
        DeepLinkIntent newIntent = new DeepLinkIntent(mContext, url);
        if (newIntent.handled) {
            // Same page as openCommentPage but with comment set to 0; it also returns through
            // request code 5.
            newIntent.putExtra("comment", 0);
            startActivityForResult(newIntent, 5);
        }
    }

    /**
     * 分享任务
     *
     * @param taskid
     * @param userId
     */
    private void shareTask(final int taskid, final int userId) {
        shareTaskId = taskid;
        shareUserId = userId;
        // Only the first task with the given id is shared; if none matches, nothing is shown
        // though the share ids are still updated.
        for (Moment tasks : feedData.getTasks()) {
            if (tasks.getTaskId() == taskid) {
                ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(shareHandler), new String[]{tasks.getDes(), tasks.getDes(), tasks.getFace().contains("http://")?tasks.getFace().replace("http://",""):(OssConfig.ossBucketHost + "/" + tasks.getFace()), tasks.getTaskId() + ""});
                break;
            }
        }

    }

    private void reportShare() {
        // Records a completed share for shareTaskId and shareUserId; both callbacks are empty, so
        // the outcome never reaches the user.
        String url = "https://www.photo-tasks.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", shareTaskId + "").replace("TUSER_ID", shareUserId + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                    }
                });
    }

    /**
     * 给任务点赞
     *
     * @param taskid
     */
    private void praiseTask(final int taskid) {
        // Only the server is told; the local praise count is not changed here and shows the new
        // value only after a later reload or task refresh.
        String url = "https://www.photo-tasks.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", taskid + "");
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                        Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The task id is reset on taskMenu on every call, so the cached popup acts on the latest task.
     */
    private void showManageWindow(int taskid) {
        taskMenu.setTaskid(taskid);
        if (managePopup == null) {
            managePopup = taskMenu.getManagePopup();
            Log.v("typeindex", "new manageWindow");
        }
        if (managePopup != null) {
            managePopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            managePopup.update();
        }
    }

    private void openAwardPage(int taskid) {
        String url = "awardpage://";
        url += taskid + "";
        DeepLinkIntent newIntent = new DeepLinkIntent(mContext, url);
        if (newIntent.handled) {
            startActivityForResult(newIntent, 3);
        }
    }

    private void openManagePage(int taskid) {
        String url = "managepage://";
        url += taskid + "";
        // Request code 4 is handled the same way as 3 in onActivityResult.
        DeepLinkIntent newIntent = new DeepLinkIntent(mContext, url);
        if (newIntent.handled) {
            startActivityForResult(newIntent, 4);
        }
    }

    /**
     * Activity返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each handled case reads extras from data, so
        // those pages must return an Intent with their result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 从拍照录像界面返回
                    String response = data.getStringExtra("result");
                    int taskid = data.getIntExtra("taskid", 0);
                    Log.v("taskpicinfo", taskid + "");
                    parsePhotoList(taskid, response);
                    break;
                case 2:
                    // Code 2 comes from the page opened by the popup ad dialog and forces a full
                    // reload.
                    reloadFeed();
                    break;
                case 3:
                case 4:
                    // 从设置添和领取页面返回
                    List<MomentPhoto> momentPhotos = data.getParcelableArrayListExtra("photolist");
                    int taskid2 = data.getIntExtra("taskid", 0);
                    String pids = data.getStringExtra("pids");
                    updatePhotos(momentPhotos, taskid2, pids);
                    break;
                case 5:
                    // 从任务详情界面返回
                    int taskid3 = data.getIntExtra("taskid", 0);
                    refreshTask(taskid3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新图片列表
     *
     * @param momentPhotos
     * @param taskid
     * @param pids
     */
    public void updatePhotos(List<MomentPhoto> momentPhotos, int taskid, String pids) {

        // A non-empty list replaces the matching task's photos outright, but only when taskid is
        // positive.
        if (momentPhotos != null && momentPhotos.size() > 0) {
            if (taskid > 0) {
                for (Moment moment : feedData.getTasks()) {
                    if (taskid == moment.getTaskId()) {
                        moment.setPhotoList(momentPhotos);
                        break;
                    }
                }
                refreshAdapter();
            }

        } else if (!StringUtils.isEmpty(pids)) {
            // Otherwise pids holds deleted photo ids separated by semicolons, e.g. 12;15 removes
            // photos 12 and 15; every entry must parse as a decimal int.
            String[] photoIds = pids.split(";");
            List<MomentPhoto> taskPhotos = momentPhotos;
            // ; alone splits to an empty array, so with taskid 0 it skips the removal.
            if (taskid != 0 || photoIds.length > 0) {
                for (Moment moment : feedData.getTasks()) {
                    if (taskid == moment.getTaskId()) {
                        // If no task matches, taskPhotos keeps the null or empty list passed in
                        // and nothing is removed.
                        taskPhotos = moment.getPhotoList();
                        break;
                    }
                }
                if (taskPhotos != null) {
                    // The iterator's remove is used so photos can be dropped from the task's own
                    // list while walking it; the inner loop stops at the first matching id.
                    for (Iterator<MomentPhoto> iterator = taskPhotos.iterator(); iterator.hasNext(); ) {
                        // 删除已被移除的照片
                        MomentPhoto value=iterator.next();
                        for(int i=0;i<photoIds.length;i++){
                            if (value.getPhotoid() == Integer.parseInt(photoIds[i])) {
                                iterator.remove();
                                break;
                            }
                        }

                    }
                    refreshAdapter();
                }
            }
        }
    }

    public void parsePhotoList(int taskid, String response) {

        // The response is parsed only when it is not a plain number; nothing changes when the task
        // is missing or list is absent or empty.
        boolean numeric = StringUtils.isNumeric(response);
        try {
            if (!numeric) {
                JSONTokener jsonTokener = new JSONTokener(response);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                String stat = "";
                String msg = "";
                JSONArray taskArray = null;
                if (jsonObject.has("stat")) {
                    stat = jsonObject.getString("stat");
                }
                if (jsonObject.has("msg")) {
                    msg = jsonObject.getString("msg");
                }
                if (jsonObject.has("list")) {
                    taskArray = jsonObject.getJSONArray("list");
                }

                if (taskArray != null && taskArray.length() > 0) {
                    // 对图片列表进行处理
                    List<MomentPhoto> momentPhotos = null;
                    for (Moment moment : feedData.getTasks()) {
                        // A taskid of 0 matches no task, leaving momentPhotos null.
                        if (taskid != 0) {
                            if (taskid == moment.getTaskId()) {
                                momentPhotos = moment.getPhotoList();
                                break;
                            }
                        }
                    }

                    if (momentPhotos != null) {
                        // Entries with photo id -1 are taken out first so the new photos are added
                        // before them and at most one such entry ends the list.
                        for (Iterator<MomentPhoto> iterator = momentPhotos.iterator(); iterator.hasNext(); ) {
                            MomentPhoto momentPhoto = iterator.next();
                            if (momentPhoto.getPhotoid() == -1) {
                                iterator.remove();
                            }
                        }
                        for (int i = 0; i < taskArray.length(); i++) {
                            JSONObject mTask = (JSONObject) taskArray.get(i);
                            MomentPhoto momentPhoto = new MomentPhoto();
                            momentPhoto.data(mTask);
                            // contains relies on MomentPhoto equality, so a photo already present
                            // is not added twice.
                            if (!momentPhotos.contains(momentPhoto)) {
                                momentPhotos.add(momentPhoto);
                            }
                        }
                        // A photo id -1 entry is appended only while fewer than nine photos exist:
                        // 4 existing plus 2 new gives 6, so it is added; 9 or more leaves it out.
                        if (momentPhotos.size() < 9) {
                            MomentPhoto momentPhoto = new MomentPhoto();
                            momentPhoto.setPhotoid(-1);
                            momentPhoto.setTaskid(taskid);
                            if (!momentPhotos.contains(momentPhoto))
                                momentPhotos.add(momentPhoto);
                        }
                        refreshAdapter();
                    }
                }
            }
        } catch (JSONException e) {
        } catch (ClassCastException e) {
        }

    }

    /**
     * 刷新单个任务
     *
     * @param taskid
     */
    public void refreshTask(final int taskid) {
        // A taskid of 0, the default when the result lacks the extra, skips the request.
        if (taskid != 0) {
            String url = "https://www.photo-tasks.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            url = url.replace("TASK_ID", taskid + "");
            url = app.buildSignedUrl(url);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url,
                    new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            boolean numeric = StringUtils.isNumeric((String) o);
                            try {
                                if (!numeric) {
                                    JSONTokener jsonTokener = new JSONTokener((String) o);
                                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                    Moment moment = new Moment();
                                    moment.data(jsonObject);
                                    // Only photos, share count, discussion total and praise are
                                    // copied into the stored task; its other fields stay as
                                    // loaded.
                                    for (Moment tasks : feedData.getTasks()) {
                                        if (taskid == tasks.getTaskId()) {
                                            tasks.setPhotoList(moment.getPhotoList());
                                            tasks.setShare(moment.getShare());
                                            tasks.setDiscussTotal(moment.getDiscussTotal());
                                            tasks.setPraise(moment.getPraise());
                                            break;
                                        }
                                    }
                                    // The row is redrawn from the freshly parsed moment, not from
                                    // the stored one.
                                    refreshTaskItem(moment);
                                }
                            } catch (JSONException e) {
                            } catch (ClassCastException e) {
                            }

                        }

                        @Override
                        public void onFailure(Throwable throwable, int i, String s) {
                        }
                    });
        }
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // BEGIN comes from feedData, so each call asks for the next ten after what is already
        // held; here placeholders are replaced before signing.
        String json = "https://www.photo-tasks.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = json.replace("BEGIN", feedData.getBegin() + "").replace("STEP", "10").replace("TYPE_ID", typeIndex + "");
        url = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // readData appends and returns how many tasks this page held; fewer than
                        // 10 means the last page, so the footer shows the end message and is
                        // hidden.
                        int length = feedData.readData((String) o);
                        if (length < 10) {
                            listView.onLoadComplete("没有更多数据");
                            listView.hideFooter();
                        } else {
                            listView.onLoadComplete("");
                        }
                        refreshAdapter();
                        // 自动加载弹出窗口
                        showPopupAd((String) o);
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                        // On failure the load-more state is cleared so the list can try again on
                        // the next scroll to the end.
                        listView.onLoadComplete("");
                        Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onRefresh() {
        reloadFeed();
    }

    /**
     * 重新读取
     */
    private void reloadFeed() {
        // The spinner is turned on here only when the layout is not shown; a swipe has already
        // turned it on otherwise.
        if (!refreshLayout.isShown()) {
            refreshLayout.setRefreshing(true);
        }
        String json = "https://www.photo-tasks.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = json.replace("BEGIN", "0").replace("STEP", "10").replace("TYPE_ID", typeIndex + "");
        url = app.buildSignedUrl(url);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Same first-page request as loadFeed, but it reuses the adapter through
                        // refreshAdapter and does not set dataLoaded.
                        feedData.clear();
                        feedData.readData((String) o);
                        if (refreshLayout.isShown()) {
                            refreshLayout.setRefreshing(false);
                        }

                        refreshAdapter();
                        // 更新列表位置
                        listView.setSelection(0);
                        listView.showFooter();
                        showPopupAd((String) o);
                        showHeaderAd((String) o);
                        showTipBanner((String) o);
                    }

                    @Override
                    public void onFailure(Throwable throwable, int i, String s) {
                        if (refreshLayout.isShown()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A failed reload empties the list instead of keeping the old page.
                        feedData.clear();
                        refreshAdapter();
                        listView.setSelection(0);
                        listView.showFooter();
                        Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });


    }

    /**
     * Public entry for callers outside the fragment; same as a swipe refresh.
     */
    public void update() {
        reloadFeed();
    }

    /**
     * 更新界面
     */
    private void refreshAdapter() {
        // The adapter is built lazily when a response arrives before any adapter exists; otherwise
        // the current task list is handed over and redrawn.
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.setList(feedData.getTasks());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The banner is driven by the response's message object: stat 1 shows the face image and text,
     * any other value hides it, and without a message object the banner stays as it was.
     */
    private void showTipBanner(String jsonString){
        boolean numeric = StringUtils.isNumeric(jsonString);
        try {

            if (!numeric) {
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                if(jsonObject.has("message")){
                    JSONObject messageJson=jsonObject.getJSONObject("message");
                    String face="";
                    String message="";
                    String uri="";
                    if(messageJson.has("face"))
                        face=messageJson.getString("face");
                    if(messageJson.has("message"))
                        message=messageJson.getString("message");
                    if(messageJson.has("uri"))
                        uri=messageJson.getString("uri");
                    if(messageJson.has("stat"))
                        tipsStat=messageJson.getInt("stat");

                    if(tipsStat!=1){
                        tipsLayout.setVisibility(View.GONE);
                    }else {
                        tipsLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(face, tipsHeader);
                        tipsText.setText(message);
                        final String tipUri=uri;
                        // The click listener is set on the whole tips header; tapping hides the
                        // banner first, then opens the URI only if DeepLinkIntent recognised it.
                        tipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tipsLayout.setVisibility(View.GONE);
                                DeepLinkIntent newIntent = new DeepLinkIntent(mContext, tipUri);
                                if (newIntent.handled) {
                                    startPage(newIntent);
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

    private void refreshTaskItem(Moment moment) {
        // The list child index is the adapter position plus the header count minus the first
        // visible position; for example positionIndex 7, first visible 5 and 2 headers give child
        // 4.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // A negative index means the row has scrolled above the screen and is left for the adapter
        // to redraw later.
        if (positionIndex - (firstVisiblePosition - listView.getHeaderViewsCount()) < 0) {
            return;
        }
        View convertView = listView.getChildAt(positionIndex - (firstVisiblePosition - listView.getHeaderViewsCount()));
        // getChildAt returns null for a row below the visible range, which is skipped.
        if (convertView != null) {
            MomentsAdapter2.ViewHolder2 viewHolder = (MomentsAdapter2.ViewHolder2) convertView.getTag();
            adapter.refreshItem(viewHolder, moment, positionIndex);
        }
    }

    /**
     * 列表项的点击
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Receives row actions sent by MomentsAdapter2; what selects the action and arg1, arg2 and
        // obj carry task ids, user ids, positions or payloads per case.
        @Override
        public boolean handleMessage(Message msg) {
            DeepLinkIntent newIntent = null;
            // A user index of 0 means no one is logged in, so the guarded cases open the login
            // page instead of acting.
            final int userId = app.getUserIndex();
            switch (msg.what) {
                // Case 1: arg1 task id, arg2 source type, obj the task type string for picking the
                // capture menu.
                case 1:
                   {
                    int taskId = msg.arg1;
                    int sourcetype = msg.arg2;
                    String taskStyle = (String) msg.obj;
                    if (userId == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        showTaskPopup(taskId, sourcetype, taskStyle);
                    }
                    break;
                }
                case 2:
                   {
                    int otherUserId = msg.arg1;
                    if (userId == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followUser(otherUserId);
                    }
                    break;
                }
                case 3: {
                    int taskId = msg.arg1;
                    if (userId == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openAwardPage(taskId);
                    }
                    break;

                }
                case 4: {
                    int taskId = msg.arg1;
                    if (userId == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        praiseTask(taskId);
                    }
                    break;
                }
                // Sharing needs no login; arg1 is the task id and arg2 the uploader id that
                // reportShare sends later.
                case 5:
                    int taskid = msg.arg1;
                    int uid = msg.arg2;
                    shareTask(taskid, uid);
                    break;
                case 6: {
                    int taskId6 = msg.arg1;
                    // The row position is saved before the login check so refreshTaskItem can find
                    // the row when the comment page returns.
                    positionIndex = msg.arg2;
                    if (userId == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openCommentPage(taskId6);
                    }
                    break;

                }
                case 7:
                    //打开悬赏任务详情
                    int taskid2 = msg.arg1;
                    positionIndex = msg.arg2;
                    openTaskShow(taskid2);
                    break;
                case 8:
                   {
                    //打开照片查看
                    int position2 = msg.arg1;
                    int taskid8 = msg.arg2;
                    // obj must be an ArrayList of MomentPhoto, which is passed on as a parcelable
                    // list.
                    ArrayList<MomentPhoto> mList = (ArrayList<MomentPhoto>) msg.obj;
                    openPhotoShow(taskid8, position2, mList);
                    break;
                }
                case 9:
                   {
                    int otherUserId = msg.arg1;
                    View view = (View) msg.obj;
                    // Opens the other user's space page with flag 0, only if the link is
                    // recognised.
                    newIntent = new DeepLinkIntent(mContext, "qzspace://" + otherUserId);
                    if (newIntent.handled) {
                        newIntent.putExtra("flag", 0);
                        startActivity(newIntent);
                    }
                    break;
                }
                case 11:
                   {
                    int taskId = msg.arg1;
                    if (userId == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openManagePage(taskId);
                    }
                    break;
                }
                // Unlike 11, showing the manage menu is not gated by login.
                case 12:
                   {
                    int taskId = msg.arg1;
                    showManageWindow(taskId);
                    break;
                }
                case 14: {
                    Topic topic = (Topic) msg.obj;
                    openLabel(topic);

                    break;
                }
                case 15: {
                        int mPosition = msg.arg1;
                        String url = (String) msg.obj;
                        openUrl(url,mPosition);
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    /**
     * 弹出菜单的点击
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {

        // Receives choices from the TaskPopupManager menus: obj carries the task id as an Integer,
        // arg2 the user id, and each upload choice opens its page with request code 1 so the new
        // photos come back to parsePhotoList.
        @Override
        public boolean handleMessage(Message msg) {
            //拍摄操作
            switch (msg.what) {
                case 1:
                   {
                    //拍摄视频
                    DeepLinkIntent newIntent = null;
                    // Without a task id nothing is opened, but the capture popup is still
                    // dismissed.
                    if (msg.obj != null) {
                        newIntent = new DeepLinkIntent(mContext, "uploadmomentscapture://" + (int) msg.obj);
                        // The tap URL is passed to the upload page as the url extra; for task 42
                        // and user 7 it carries tid=42&tuid=7.
                        String turl = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ((int) msg.obj) + "").replace("TUSER_ID", msg.arg2 + "");
                        if (newIntent.handled) {
                            newIntent.putExtra("url", turl);
                            startActivityForResult(newIntent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;
                }

                case 2:
                   {
                    //相册上传
                    DeepLinkIntent newIntent = null;
                    if (msg.obj != null) {
                        newIntent = new DeepLinkIntent(mContext, "uploadmomentalbum://" + (int) msg.obj);
                        String turl = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ((int) msg.obj) + "").replace("TUSER_ID", msg.arg2 + "");
                        if (newIntent.handled) {
                            newIntent.putExtra("url", turl);
                            startActivityForResult(newIntent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;
                }

                case 3:
                   {
                    //查看用户信息
                    int mPosition = msg.arg1;
                    if (app.getUserIndex() == 0) {
                        //非登录状态下
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        // arg1 is passed through as the id list for loadUserInfos.
                        loadUserInfos(mPosition);
                    }
                    break;
                }
                case 4:
                   {
                    //进入个人空间
                    DeepLinkIntent newIntent = new DeepLinkIntent(mContext, "qzspace://" + msg.arg1);
                    if (newIntent.handled) {
                        newIntent.putExtra("flag", 0);
                        startActivity(newIntent);
                    }
                    break;
                }
                case 5:
                   {
                    DeepLinkIntent newIntent = null;
                    if (msg.obj != null) {
                        newIntent = new DeepLinkIntent(mContext, "upoad1pic://" + (int) msg.obj);
                        String turl = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ((int) msg.obj) + "").replace("TUSER_ID", msg.arg2 + "");
                        if (newIntent.handled) {
                            newIntent.putExtra("url", turl);
                            startActivityForResult(newIntent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;
                }
                case 6: {
                    DeepLinkIntent newIntent = null;
                    if (msg.obj != null) {
                        newIntent = new DeepLinkIntent(mContext, "uploadcartoon://" + (int) msg.obj);
                        String turl = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ((int) msg.obj) + "").replace("TUSER_ID", msg.arg2 + "");
                        if (newIntent.handled) {
                            newIntent.putExtra("url", turl);
                            startActivityForResult(newIntent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;
                }
                // Cases 7 and 8 come from the manage menu, so they dismiss managePopup rather than
                // actionPopup.
                case 7: {
                    openAwardPage(msg.arg1);
                    managePopup.dismiss();
                    break;
                }
                case 8: {
                    openManagePage(msg.arg1);
                    managePopup.dismiss();
                    break;
                }
                case 9: {
                    DeepLinkIntent newIntent = null;
                    if (msg.obj != null) {
                        newIntent = new DeepLinkIntent(mContext, "uploadlink://" + (int) msg.obj + "&/&" + msg.arg2);
                        String turl = "http://photo-tasks.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", ((int) msg.obj) + "").replace("TUSER_ID", msg.arg2 + "");
                        if (newIntent.handled) {
                            newIntent.putExtra("url", turl);
                            startActivityForResult(newIntent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;
                }
            }
            return false;
        }
    });

    /* 分享 */
    private Handler shareHandler = new Handler(new Handler.Callback() {

        // Receives the outcome posted by ShareCallback: 0 success, 1 failure, 2 cancel; any code
        // closes the share page afterwards.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 分享成功
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    // Only a successful share is reported to the server.
                    reportShare();
                    break;
                case 1: // 分享失败
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // 分享取消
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
     * 显示活动弹窗
     *
     * @param jsonString
     */
    private void showPopupAd(String jsonString) {
        // Opens a dialog only when the popup object has stat 1 and popupinfor; a missing stat
        // counts as not 1.
        boolean numeric = StringUtils.isNumeric(jsonString);
        try {
            if (!numeric) {
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                if (jsonObject.has("popup")) {
                    JSONObject popupObject = jsonObject.getJSONObject("popup");
                    String stat = "";
                    if (popupObject.has("stat")) {
                        stat = popupObject.getString("stat");
                    }
                    if (stat.equals("1")) {
                        if (popupObject.has("popupinfor")) {
                            JSONObject popupJson = popupObject.getJSONObject("popupinfor");
                            PopupContent popupContent = new PopupContent();
                            popupContent.data(popupJson);
                            // dialogHandler receives the dialog's button presses, and the returned
                            // dialog is kept for dismissal.
                            popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, dialogHandler);
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * What 1 is the action button, carrying a deep link in obj; what 2 only closes the dialog.
     */
    private Handler dialogHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                   {
                    if (app.getUserIndex() == 0) {
                        // 未登录
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        String callback = (String) msg.obj;
                        DeepLinkIntent newIntent = new DeepLinkIntent(mContext, callback);
                        if (newIntent.handled) {
                            // Request code 2 makes onActivityResult reload the whole feed when
                            // that page returns OK; the dialog stays open for logged-out users
                            // sent to login.
                            startActivityForResult(newIntent, 2);
                        }
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                    }
                    break;
                }
                case 2:{
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * 展示顶部广告
     */
    private void showHeaderAd(String jsonString) {
        boolean numeric = StringUtils.isNumeric(jsonString);
        try {
            if (!numeric) {
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                // Reset only after a JSON object is parsed, so a numeric or non-object response
                // keeps the previous ad URL.
                adUrl = "";
                if (jsonObject.has("ad")) {
                    adUrl = jsonObject.getString("ad");
                }
            }
        } catch (ClassCastException e) {
        } catch (JSONException e) {
        }
        // An empty URL hides the ad header instead of leaving an empty image.
        if (StringUtils.isEmpty(adUrl)) {
            adImage.setVisibility(View.GONE);
        } else {
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(adUrl, adImage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any share page still open when the user comes back to this screen.
        if (sharePage != null) {
            sharePage.dismiss();
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager may call this before the view exists; visibleToUser is still recorded so
        // onActivityCreated can act on it.
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            visibleToUser = true;
            onBecomeVisible();
        } else {
            visibleToUser = false;
            onBecomeHidden();
        }
    }
    protected void onBecomeVisible() {
        loadIfReady();
    }
    /**
     * Hook for subclasses; does nothing here.
     */
    protected void onBecomeHidden() {
    }
    private void loadIfReady(){
        // Because initViews already starts a load and dataLoaded turns true only on success, a
        // visible fragment whose first request has not yet succeeded also passes this check and
        // fetches again.
        if (viewsReady && visibleToUser && !dataLoaded) {
            loadFeed();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment was made visible before its view was ready.
        loadIfReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a rebuilt view, once visible, counts as not yet loaded; viewsReady stays
        // true.
        dataLoaded = false;
    }

}
