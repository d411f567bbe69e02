/*
 * Shows a paged list of reward-request items ("求赏") for one user, either the signed-in user or
 * another user, above a profile header and a banner row. Loading is deferred: loadIfReady starts
 * loadFirstPage only once the views exist, the page is visible and nothing is loaded yet. Later
 * pages come from onLoadMore and pull-to-refresh comes from refreshData; all three read the reply
 * into the shared taskList and call refreshList. The list adapter reports row taps through the
 * message handler. That handler opens screens or sends follow, praise, share and award requests;
 * award and detail results then go through reloadTask, which patches one task and redraws its row
 * in place.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.MineFragment6;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPage;
import com.obmevia.photo.moments.MomentsAdapter3;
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
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 求赏项目列表
 */
public class MineQiuShangFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    /**
     * Starts true, so onActivityCreated can load even when setUserVisibleHint is never called; a
     * hint of false clears it and blocks loading until the page is shown.
     */
    protected boolean fragmentVisible = true;//页面是否对用户可见
    /**
     * Set at the end of initViews; loadIfReady will not load before this, because loading needs
     * swipeRefreshLayout and listView.
     */
    private boolean viewsCreated;//判断资源加载完毕
    /**
     * Set only by a successful first-page load and cleared in onDestroyView, so a recreated view
     * loads again.
     */
    private boolean dataLoaded;//判断数据加载完毕

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    /**
     * First visible list position, saved whenever scrolling stops; onHeaderScroll uses it to
     * restore the list position.
     */
    private int scrollPosition;
    /**
     * Top pixel of the first visible child when scrolling stopped, or 0 if the list has no
     * children.
     */
    private int scrollOffset;

	private MomentsAdapter3 adapter;
	/**
	 * Shared store for all items; first-page loads and refreshes clear it before reading, while
	 * load-more appends to it.
	 */
	private MomentPage taskList;//项目列表实体
	/**
	 * 0 means no user was given; onCreate then replaces it with the signed-in user's index.
	 */
	private int targetUserId; // 指定用户id

    /**
     * Holds the USERID, BEGIN and STEP placeholders, which each list request replaces with real
     * values.
     */
    private String urlTemplate;

    private SharePopup sharePanel;//分享页面
    /**
     * Stored by shareTask so reportShare can send the task id after the share panel reports
     * success.
     */
    private int taskId;//分享的项目id
    /**
     * Stored together with taskId for the share report request.
     */
    private int shareUserId;//分享的用户id
    /**
     * Row index of the item whose detail, comments or award was opened last; updateItemView uses
     * it to find the row to redraw.
     */
    private int itemPosition;//项目项位置

    // 悬赏提示信息
    private PopupWindow awardPopup;//悬赏界面
    private TaskPopupManager rewardHelper;

    private RelativeLayout popupLayout;//提示框
    private CircleImageView popupAvatar;//提示框头像
    private TextView popupText;//提示框文字
    /**
     * The whole tips header view; tapping anywhere on it opens the banner's link.
     */
    private View popupClickView;
    /**
     * Banner visibility flag from the server; 1 means show. It is a field, so a reply without
     * "stat" keeps the last value.
     */
    private int popupStat;
    /**
     * Scroll distance in pixels, equal to 90dp, above which onHeaderScroll always pins the first
     * item under the header.
     */
    private int scrollThreshold;

    /**
     * Kept so popupHandler can close the dialog after opening its link.
     */
    private AlertDialog popupDialog;

    private UserExtraInfo userInfo;
    private View companyHeader;
    private View selfHeader;
    private View headerPlaceholder;

    private PhotoApplication app;
    private Context mContext;
    private int position;

    /**
     * When true, the top placeholder header is left out of the list.
     */
    private boolean noHeader = false;

	/**
	 * Factory for the normal profile tab; the values go into arguments so they are kept when the
	 * fragment is recreated.
	 */
	public static Fragment newInstance(int position, int targetUserId, UserExtraInfo userInfo) {
        MineQiuShangFragment f = new MineQiuShangFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid", targetUserId);
        b.putParcelable("ueinfo", userInfo);
        f.setArguments(b);
        return f;
    }

	/**
	 * Factory without user info; onCreate then substitutes an empty UserExtraInfo, and the
	 * "nohead" flag removes the top placeholder.
	 */
	public static Fragment newInstanceNoHead(int position, int targetUserId, boolean noHeader) {
		MineQiuShangFragment f = new MineQiuShangFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("tuid", targetUserId);
		b.putBoolean("nohead",noHeader);
		f.setArguments(b);
		return f;
	}

    /**
     * Reads the arguments, picks the list URL and prepares the share and award helpers; it makes
     * no network request itself.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            // Falls back to false when the factory did not store "nohead".
            noHeader = getArguments().getBoolean("nohead");
            targetUserId = getArguments().getInt("tuid", 0);
            userInfo = getArguments().getParcelable("ueinfo");
        }

        mContext = getActivity();
		app = (PhotoApplication) getActivity().getApplication();
		taskList = new MomentPage();
        // 初始化分享面板
        sharePanel = new SharePopup(mContext);
        sharePanel.setSiteUrl("http://www.photoshare.example/web/pmintask.php?tid=");

        // 初始化悬赏面板
        rewardHelper = new TaskPopupManager(mContext, app, awardHandler);

        scrollThreshold = DisplayUtil.dip2px(mContext, 90);

        // The header binders read the name, address, description and role from userInfo, so it
        // must not be null.
        if (userInfo == null) { // 防止userInfo为空
            userInfo = new UserExtraInfo();
        }

        if (targetUserId == 0) {
            targetUserId = app.getUserIndex();
        }

        // 自己的求赏列表URL模板
        if (app.getUserIndex() == targetUserId) {
            urlTemplate = "https://www.rewardshare.example/qz/myqs.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        } else { // 他人的求赏列表URL模板
            urlTemplate = "https://www.rewardshare.example/qz/usqs.php?u=USERID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        }
    }

    /**
     * Only inflates and wires the views; data loading waits for loadIfReady.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qzq_qiushang_item, container, false);
        initViews(view, inflater);

		return view;
	}

    /**
     * Wires refresh, load-more and scroll tracking, then adds the headers and footer. viewsCreated
     * is set last so loading cannot start while the views are half built.
     */
    private void initViews(View view, LayoutInflater inflater) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.qiushang_swip);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        listView = (LoadMoreListView) view.findViewById(R.id.qiushang_list);
        listView.setLoadMoreListen(this);
        // Image loading pauses during a fling but continues during a normal drag. The wrapped
        // listener still has to pass both events to LoadMoreListView, because setting this
        // listener replaces the list's own scroll handling.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), false, true,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        listView.onScrollStateChanged(view, scrollState);
                        // The position is saved only when scrolling stops, so onHeaderScroll
                        // restores a settled position rather than one in mid-fling.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            scrollPosition = view.getFirstVisiblePosition();
                            View v = view.getChildAt(0);
                            scrollOffset = (v == null) ? 0 : v.getTop();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Passes the scroll on to the holding tab container, which moves the
                        // shared header, tagged with this tab's position.
                        if (scrollTabHolder != null)
                            scrollTabHolder.onTabScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
                        listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
        ));

        // 添加占位
        headerPlaceholder = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        // With the placeholder, the first item starts below the tab container's header; without
        // it, headers start at the top.
        if (!noHeader) {
            listView.addHeaderView(headerPlaceholder);
        }

        View footerPlaceholder = LayoutInflater.from(mContext).inflate(R.layout.view_footer_placeholder, listView, false);
        footerPlaceholder.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        listView.addFooterView(footerPlaceholder);

        // Both the company and the personal header are inflated and bound, but setupHeaders adds
        // only the one that matches the user's role.
        companyHeader = inflater.inflate(R.layout.view_company_info, listView, false);
        bindCompanyInfo();
        selfHeader = inflater.inflate(R.layout.view_self_info, listView, false);
        bindSelfInfo();
        setupHeaders();

        // Set so loadIfReady knows the views exist.
        viewsCreated = true;
    }

    //首次加载
    private void loadFirstPage() {
        // Posted so the spinner is started after the view finishes its pending layout rather than
        // during creation.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // BEGIN is 0 and STEP is 10, so the server returns items 0 to 9; the other placeholders
        // are passed on unchanged to buildSignedUrl.
        String url = urlTemplate.replace("USERID", targetUserId + "").replace("BEGIN", 0 + "").replace("STEP", 10 + "");//后台分页查询10条数据
        url = app.buildSignedUrl(url);//链接签名
        //初始化http
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                //清空数据源
                taskList.clear();
                //读取数据源
                taskList.readData((String) o);
                //刷新数据源
                refreshList();
                // The same reply can also carry a popup object and a banner object; both helpers
                // parse it again on their own.
                showPopup((String) o);
                showMessageBanner((String) o);

                dataLoaded = true;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only runs when refreshList finds no adapter; setupHeaders normally creates the adapter
     * first.
     */
    private void setupAdapter() {
        adapter = new MomentsAdapter3(mContext, taskList.getList(), handler, app.getUserIndex());
        listView.setAdapter(adapter);
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        String url = urlTemplate.replace("USERID", targetUserId + "").replace("BEGIN", taskList.getBegin() + "").replace("STEP", 10 + "");
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                int count = taskList.readData((String) o);
                // A short page means the server has no more items. For example, if 7 items come
                // back, the footer is hidden and load-more stops until refreshData shows the
                // footer again.
                if (count < 10) {//从后台加载一页项目条数据
                    //没有更多数据
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    //加载 更多数据 成功
                    listView.onLoadComplete("");
                }
                //刷新数据源
                refreshList();
                showPopup((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Ends the loading state with an empty message so the user can pull again.
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Pull-to-refresh reloads from offset 0 through refreshData.
     */
    @Override
    public void onRefresh() {
        refreshData();//刷新数据
    }

    /**
     * Like loadFirstPage, but it keeps dataLoaded unchanged, jumps back to the top and shows the
     * footer again after load-more may have hidden it.
     */
    private void refreshData() {
        String url = urlTemplate.replace("USERID", targetUserId + "").replace("BEGIN", 0 + "").replace("STEP", 10 + "");
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                taskList.clear();
                taskList.readData((String) o);
                // The spinner is stopped only while the layout is on screen; the list is still
                // updated either way.
                if (swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                refreshList(); //刷新数据源
                listView.setSelection(0);//让滚动条回到第一行
                listView.showFooter();

                showPopup((String) o);
                showMessageBanner((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefreshLayout.isShown()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });
    }

    //刷新数据源
    private void refreshList() {
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.setList(taskList.getList());
            adapter.notifyDataSetChanged();
        }
    }


    //关注
    private void followUser(final int userId) {
        String url = "https://www.rewardshare.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        // USER_ID is replaced after signing here, while reloadTask replaces TASK_ID before
        // signing; keep the order as it is when changing either.
        url = url.replace("USER_ID", userId + "");

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A reply that is only a number is skipped without a message; only JSON object
                // replies are parsed.
                if (StringUtils.isNumeric((String) o)) {
                    return;
                }
                String st = "";
                String msg = "";
                try {
                    JSONTokener jsonParser = new JSONTokener((String) o);
                    JSONObject object = (JSONObject) jsonParser.nextValue();

                    if (object.has("stat")) {
                        st = object.getString("stat");
                    }
                    if (object.has("msg")) {
                        msg = object.getString("msg");
                    }
                    // Several items can belong to one user, so the loop goes through the whole
                    // list instead of stopping at the first match.
                    if (st.equals("ok")) {//刷新页面，
                        for (Moment2 m : taskList.getList()) {
                            if (m.getUid() == userId) {
                                m.setFollow("yes");
                            }
                        }
                        refreshList();
                    }
                    // The server's message is shown whether or not the status was "ok".
                    DialogUtils.showMessageDialog(mContext, msg);
                } catch (JSONException e) {
                    return;
                } catch (ClassCastException ce) {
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
     * Opens a resolved deep link with the slide-in-from-right animation used across this screen.
     */
    private void openRoute(DeepLinkIntent i) {
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    //打开项目评论
    private void openTaskComments(int taskId) {
        DeepLinkIntent i = new DeepLinkIntent(mContext, "qiushangshow://" + taskId);
        // handled is false when DeepLinkIntent could not resolve the link; nothing is opened then.
        if (i.handled) {
            i.putExtra("comment", 1);
            // Request code 11 makes onActivityResult reload the task whose id comes back in the
            // "taskid" extra.
            startActivityForResult(i, 11);//接受结果
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
        }
    }

    private void openTaskDetail(int taskId) {
        DeepLinkIntent i = new DeepLinkIntent(mContext, "qiushangshow://" + taskId);
        if (i.handled) {
            i.putExtra("comment", 0);
            startActivityForResult(i, 11);//接受结果
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
        }
    }

    private void openTaskRewards(int taskId) {
        DeepLinkIntent i = new DeepLinkIntent(mContext, "qiushangshow://" + taskId);
        if (i.handled) {
            i.putExtra("comment", 2);
            startActivityForResult(i, 11);//接受结果
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
        }
    }

    //分享
    private void shareTask(final int taskId, final int userId) {
        this.taskId = taskId;
        this.shareUserId = userId;
        for (Moment2 m : taskList.getList()) {
            if (m.getId() == taskId) {
                String title = "";
                String des = "";
                String thumb = "";
                thumb = m.getThumb();
                title = m.getTitle();
                des = m.getDes();
                // An animated thumbnail is replaced by the item's face image.
                if (thumb.endsWith(".gif")) {
                    thumb = m.getFace();
                }
                // Fills in whatever is missing. Both empty gives the default text pair; one empty
                // copies the other; when both are set they are swapped, so title "A" and des "B"
                // are sent as title "B" and des "A".
                if (StringUtils.isEmpty(title) && StringUtils.isEmpty(des)) {
                    title = "我在图享上传了一张照片。";
                    des = "图享";
                } else if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(des)) {
                    des = title;
                } else if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(des)) {
                    title = des;
                } else {
                    String temp = title;
                    title = des;
                    des = temp;
                }
                // The array is ordered description, title, image, id. A full http link has its
                // scheme removed; a relative path gets the storage bucket host in front.
                ShareUtils.shareTaskByCustomer(sharePanel, listView, new ShareCallback(shareHandler), new String[]{des, title, thumb.contains("http://") ? thumb.replace("http://", "") : OssConfig.ossBucketHost + "/" + thumb, m.getId() + ""});
                break;
            }
        }
    }

    //打赏项目
    private void awardMoney(final int taskId, String amount) {
        if (StringUtils.isEmpty(amount)) {
            DialogUtils.showMessageDialog(mContext, "请输入赏金");
        } else {
            float award = Float.parseFloat(amount);
            Log.v("awardMoney", award + "");
            // The float check rejects anything below one cent, for example "0.005".
            if (award < 0.01F) {
                DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
            } else {
                // BigDecimal is built from the original text, not from the float, so the decimal
                // digits stay exact. ROUND_FLOOR then cuts to two places: "1.239" becomes "1.23"
                // and "0.019" becomes "0.01".
                BigDecimal a = new BigDecimal(amount);
                String awardStr = a.setScale(2, BigDecimal.ROUND_FLOOR).toString();
                String url = "https://www.rewardshare.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                url = app.buildSignedUrl(url);
                url = url.replace("TASK_ID", taskId + "").replace("AWARD", awardStr);
                Log.v("awardMoney", url);

                FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
                fh.addHeader("Cookie", app.getCookieJson());
                fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (StringUtils.isNumeric((String) o)) {
                            return;
                        }
                        String st = "";
                        String msg = "";
                        try {
                            JSONTokener jsonParser = new JSONTokener((String) o);
                            JSONObject object = (JSONObject) jsonParser.nextValue();

                            if (object.has("stat")) {
                                st = object.getString("stat");
                            }
                            if (object.has("msg")) {
                                msg = object.getString("msg");
                            }
                            // ok
                            if (st.equals("ok")) {
                                // reloadTask redraws the row at itemPosition, which the award
                                // message set before the dialog was shown.
                                reloadTask(taskId);
                            }
                            // The message appears both in a dialog and in a toast.
                            DialogUtils.showMessageDialog(mContext, msg);
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            return;
                        } catch (ClassCastException ce) {
                            return;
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

    //记录分享了一次
    private void reportShare() {
        String url = "https://www.rewardshare.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", taskId + "").replace("TUSER_ID", shareUserId + "");

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    //点赞
    private void praiseTask(final int taskId) {
        String url = "https://www.rewardshare.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.buildSignedUrl(url);
        url = url.replace("TASK_ID", taskId + "");

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    //话题

    private void openLabel(Topic topic) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", topic);
        intent.putExtra("from", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    //打开链接
    private void openUrl(String urlString) {
        DeepLinkIntent i = new DeepLinkIntent(mContext, urlString);
        if (i.handled) {
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
        }
    }

    /**
     * Opens the full-size image viewer for a task, using the GIF viewer when the picture path ends
     * in ".gif".
     */
    private void openOrDetail(int taskId) {
        String pic = "";
        String pid = "";
        // There is no break, so the last item with a matching id wins. If none matches, pic stays
        // empty and the image viewer gets only the host prefix.
        for (Moment2 m : taskList.getList()) {
            if (m.getId() == taskId) {
                pic = m.getPic();
                pid = m.getId() + "";
            }
        }

        if (pic.endsWith(".gif")) {
            Intent i = new Intent(mContext, GifShowActivity.class);
            i.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + pic);
            i.putExtra("pid", pid);
            startActivity(i);
        } else {
            Intent i = new Intent(mContext, QsShowActivity.class);
            i.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + pic );
            i.putExtra("pid", pid);
            startActivity(i);
        }
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens the album viewer for a task. Description and title default to "图享", and the photo list
     * stays empty when no item matches.
     */
    private void openGallery(int taskId) {
        List<Photo> photoList = new ArrayList<Photo>();
        Intent i = new Intent(mContext, QsGrallaryShowActivity.class);
        i.putExtra("position", position);
        String des = "图享";
        String title = "图享";
        for (Moment2 m : taskList.getList()) {
            if (m.getId() == taskId) {
                des = m.getDes();
                title = m.getTitle();
                photoList = m.getAlbumList();
            }
        }
        i.putExtra("des", des);
        i.putExtra("title", title);
        i.putExtra("taskid", taskId);
        Bundle bundle = new Bundle();
        // The list is cast to ArrayList because Bundle only stores parcelable lists in that form.
        bundle.putParcelableArrayList("mlist", (ArrayList<? extends Parcelable>) photoList);
        i.putExtras(bundle);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    //重新加载项目数据
    public void reloadTask(final int taskId) {
        // Id 0 comes from a missing "taskid" result extra, and no request is sent for it.
        if (taskId == 0)
            return;
        String url = "https://www.rewardshare.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", taskId + "");
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (StringUtils.isNumeric((String) o)) {
                    return;
                }
                try {
                    JSONTokener jsonParser = new JSONTokener((String) o);
                    JSONObject object = (JSONObject) jsonParser.nextValue();
                    Moment2 m = new Moment2();
                    m.data(object);

                    // Only the counters and the follow state are copied; other fields of the
                    // loaded item stay as they were.
                    for (Moment2 m1 : taskList.getList()) {//更新数据源实体对应的项目实体
                        if (taskId == m1.getId()) {
                            m1.setAwardCount(m.getAwardCount());
                            m1.setShare(m.getShare());
                            m1.setDiscussCount(m.getDiscussCount());
                            m1.setPraise(m.getPraise());
                            m1.setFollow(m.getFollow());
                            break;
                        }
                    }
                    // The freshly parsed object is drawn, not the updated list item, and the row
                    // is the one at itemPosition.
                    updateItemView(m);//刷新该项目的列表项视图
                } catch (JSONException e) {
                    return;
                } catch (ClassCastException ce) {
                    return;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Called by the tab container when its shared header moves, so this list lines up with the
     * header height y.
     */
    @Override
    public void onHeaderScroll(int y) {
        int fvi = listView.getFirstVisiblePosition();
        // Nothing happens when the header is fully open (y is 0) while the list is already
        // scrolled past its first row.
        if (y != 0 || fvi < 1) {
            // Past the threshold, item 1 is placed y pixels from the top. For example, with 180px
            // as the threshold, y of 200 gives setSelectionFromTop(1, 200).
            if (y > scrollThreshold) {
                listView.setSelectionFromTop(1, y);
            } else {
                if (scrollPosition == 0) {
                    listView.setSelectionFromTop(1, y);
                } else {
                    // Below the threshold, the saved idle position and offset are restored, unless
                    // the list was at the top when it last stopped.
                    listView.setSelectionFromTop(scrollPosition, scrollOffset);
                }
            }
        }
    }

    @Override
    public void onTabScroll(AbsListView view, int pagePosition, int scrollY, int prevScrollY, int adapterCount) {}

    /**
     * An empty company name or address shows a prompt in its place. A tap opens the company screen
     * with request code 22 so edits come back to onActivityResult.
     */
    private void bindCompanyInfo() {
        TextView tv_name = (TextView) companyHeader.findViewById(R.id.company_name);
        tv_name.setText(userInfo.getName().equals("") ? "您还未填写公司名称" : userInfo.getName());
        TextView tv_address = (TextView) companyHeader.findViewById(R.id.company_addr);
        tv_address.setText(userInfo.getAddr().equals("") ? "您还未填写公司地址" : userInfo.getAddr());

        companyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CompanyInfoActivity.class);
                intent.putExtra("ueInfo", userInfo);
                intent.putExtra("touid", targetUserId);
                startActivityForResult(intent, 22);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
            }
        });
    }

    /**
     * Shows the description or a prompt when it is empty. Only the signed-in user's own page opens
     * the editor (request code 21); on other pages the arrow is hidden and no click listener is
     * set.
     */
    private void bindSelfInfo() {
        TextView tv = (TextView) selfHeader.findViewById(R.id.self_intro);
        tv.setText(userInfo.getDes().equals("") ? "您还没有简介" : userInfo.getDes());

        if (targetUserId == app.getUserIndex()) {
            selfHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelfInfoActivity.class);
                    intent.putExtra("intro", userInfo.getDes());
                    intent.putExtra("title", "个人简介");
                    intent.putExtra("key", "des");
                    startActivityForResult(intent, 21);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }
            });

        } else { //他人的页面，隐藏箭头
            ImageView ivArrow = (ImageView) selfHeader.findViewById(R.id.self_icon);
            ivArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Header order is placeholder, then the profile header, then the banner row. All are added
     * before setAdapter, because older ListView versions do not accept headers once an adapter is
     * set.
     */
    private void setupHeaders() {
        // Position 10 gets no profile header at all.
        if (position != 10) {
            // Role "1" selects the company header; any other role selects the personal header.
            if (userInfo.getRole().equals("1")) {//公司
                listView.addHeaderView(companyHeader);
            } else { //个人
                listView.addHeaderView(selfHeader);
            }
        }

        View tipsHeader = LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, listView, false);
        popupLayout = (RelativeLayout) tipsHeader.findViewById(R.id.tips_layout);
        // The banner stays hidden until showMessageBanner gets a stat of 1.
        popupLayout.setVisibility(View.GONE);
        popupAvatar = (CircleImageView) tipsHeader.findViewById(R.id.tips_header);
        popupText = (TextView) tipsHeader.findViewById(R.id.tips_text);
        popupClickView = tipsHeader;
        listView.addHeaderView(tipsHeader);

        // Creating the adapter here means refreshList later only swaps the list and notifies.
        adapter = new MomentsAdapter3(mContext, taskList.getList(), handler, app.getUserIndex());
        listView.setAdapter(adapter);
    }
    /**
     * Lets a parent push new profile data. Only the header matching the new role is rebound; the
     * header already in the list is not swapped.
     */
    public void updateUserInfo(UserExtraInfo ueInfo, int targetUserId) {
        this.targetUserId = targetUserId;
        userInfo = ueInfo;
        if (userInfo.getRole().equals("1")) {
            bindCompanyInfo();
        } else {
            bindSelfInfo();
        }
    }


    /**
     * Redraws one row in place instead of the whole list. The child index is itemPosition minus
     * (first visible position minus header count). For example, item 5 with position 3 first
     * visible and 2 headers gives 5 - (3 - 2) = 4.
     */
    private void updateItemView(Moment2 moment2) {
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();//当前可见的第一条的位置
        View convertView;
        // A negative index means the row has scrolled above the screen; a null child means it is
        // below the screen. Neither case redraws anything.
        if (itemPosition - (firstVisibleItemPosition - listView.getHeaderViewsCount()) >= 0) {
            convertView = listView.getChildAt(itemPosition - (firstVisibleItemPosition - listView.getHeaderViewsCount()));
            if (convertView != null) {
                MomentsAdapter3.ViewHolder view = (MomentsAdapter3.ViewHolder) convertView.getTag();

                adapter.refreshItem(view, moment2, itemPosition);
            }
        }
    }

    /**
     * 弹出广告框
     * @param responseString
     *
     */
    private void showPopup(String responseString) {
        // A numeric reply carries no popup and is skipped before parsing.
        if (StringUtils.isNumeric(responseString)) {
            return;
        }
        try {
            JSONTokener jsonParser = new JSONTokener(responseString);
            JSONObject object = (JSONObject) jsonParser.nextValue();
            if (object.has("popup")) {
                JSONObject popupObject = object.getJSONObject("popup");
                String stat = "";
                if (popupObject.has("stat")) {
                    stat = popupObject.getString("stat");
                }
                // The dialog is shown only when the popup "stat" is "1" and a "popupinfor" object
                // is present; its taps go to popupHandler.
                if (stat.equals("1")) {
                    if (popupObject.has("popupinfor")) {
                        JSONObject msgObject = popupObject.getJSONObject("popupinfor");
                        PopupContent popupContent = new PopupContent();
                        popupContent.data(msgObject);
                        popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent, popupHandler);
                    }
                }
            }
        } catch (ClassCastException e) {
        } catch (JSONException e) {
            return;
        }
    }

    /*
        滚动公告
     */
    private void showMessageBanner(String responseString) {
        // A numeric reply carries no banner and is skipped.
        if (StringUtils.isNumeric(responseString)) {
            return;
        }

        try {
            JSONTokener jsonParser = new JSONTokener(responseString);
            JSONObject object = (JSONObject) jsonParser.nextValue();
            if (object.has("message")) {
                JSONObject notice = object.getJSONObject("message");
                String face = "";
                String message = "";
                String uri = "";
                if (notice.has("face")) {
                    face = notice.getString("face");
                }
                if (notice.has("message")) {
                    message = notice.getString("message");
                }
                if (notice.has("uri")) {
                    uri = notice.getString("uri");
                }
                if (notice.has("stat")) {
                    popupStat = notice.getInt("stat");
                }

                // A missing "stat" leaves popupStat as it was, so a banner shown earlier can stay
                // visible after a refresh.
                if (popupStat != 1) { //不要显示
                    popupLayout.setVisibility(View.GONE);
                } else {//可以显示
                    popupLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(face, popupAvatar);
                    popupText.setText(message);
                    // The link is copied into a final local so the click listener can use it; each
                    // reply replaces the listener.
                    final String popupUri = uri;
                    popupClickView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The banner hides on tap even if the link cannot be opened.
                            popupLayout.setVisibility(View.GONE);
                            DeepLinkIntent intent = new DeepLinkIntent(mContext, popupUri);
                            if (intent.handled) {
                                openRoute(intent);
                            }
                        }
                    });
                }
            }
        } catch (ClassCastException e) {
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Only RESULT_OK results are used: 11 reloads a task, 21 takes a new description and 22 takes
     * new company info. Cases 21 and 22 also hand the data to the outermost parent fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11: {
                    // A missing "taskid" gives 0, which reloadTask ignores.
                    reloadTask(data.getIntExtra("taskid", 0));
                    break;
                }
                case 21: {
                    String intro = data.getStringExtra("newIntro");
                    if (intro != null) {
                        userInfo.setDes(intro);
                        bindSelfInfo();

                        // The cast assumes the outermost fragment is a MineFragment6, so the
                        // profile data there matches this tab.
                        MineFragment6 parent = (MineFragment6) getRootFragment();
                        parent.setUeInfo(userInfo);
                    }
                    break;
                }
                case 22: {
                    UserExtraInfo ueInfo = data.getParcelableExtra("ueInfo");
                    if (ueInfo != null) {
                        userInfo = ueInfo;
                        bindCompanyInfo();

                        MineFragment6 parent = (MineFragment6) getRootFragment();
                        parent.setUeInfo(userInfo);
                    }
                    break;
                }
                default: {

                }
            }
        }
    }

    /**
     * Climbs the parent chain to the topmost fragment; the start assumes this fragment is nested
     * inside a parent fragment.
     */
    private Fragment getRootFragment() {
        Fragment rootFragment = getParentFragment();
        while (rootFragment.getParentFragment() != null) {
            rootFragment = rootFragment.getParentFragment();
        }

        return rootFragment;
    }

    /**
     * The pager may call this before the views exist; loadIfReady then waits, and
     * onActivityCreated tries again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            fragmentVisible = true;
            onShowVisible();
        } else {
            fragmentVisible = false;
            onHidden();
        }
    }

    protected void onShowVisible() {
        loadIfReady();
    }

    protected void onHidden() {
    }

    /**
     * All three checks are needed: views must exist for the spinner and list, the page must be
     * visible to avoid loading hidden tabs, and an earlier load must not be repeated.
     */
    private void loadIfReady() {
        // load data here
        if (viewsCreated && fragmentVisible && !dataLoaded) {
            loadFirstPage();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    /**
     * Clearing dataLoaded makes a recreated view load its first page again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dataLoaded = false;
    }

    /**
     * Handles row actions sent by MomentsAdapter3. message.what picks the action, and arg1, arg2
     * and obj carry the ids or objects. Follow, praise, comments and award first send a guest
     * (user index 0) to the login page.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int userIndex = app.getUserIndex();

            switch (message.what) {
                case 15: {//打开链接
                    String url = (String) message.obj;
                    openUrl(url);
                    break;
                }
                case 14: {//话题
                    Topic t = (Topic) message.obj;
                    openLabel(t);
                    break;
                }
                // Only this case reads the task id from arg2 instead of arg1.
                case 12: {//查看图集
                    int taskId = message.arg2;//项目id
                    openGallery(taskId);
                    break;
                }
                case 2: {//关注
                    int taskUid = message.arg1;
                    if (userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        followUser(taskUid);
                    }
                    break;
                }
                case 4: {//点赞
                    int taskId = message.arg1;
                    if (userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        praiseTask(taskId);
                    }
                    break;
                }
                case 5: {//分享
                    int taskId = message.arg1;
                    int userId = message.arg2;
                    shareTask(taskId, userId);
                    break;
                }
                case 6: {//查看评论
                    int taskId = message.arg1;
                    // itemPosition is saved before the login check, so a later reloadTask redraws
                    // this row.
                    itemPosition = message.arg2;
                    if (userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        openTaskComments(taskId);
                    }
                    break;
                }
                case 11: {//给项目赏金,确认对话框
                    final int awardTaskId = message.arg1;
                    itemPosition = message.arg2;

                    if (userIndex == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        // The confirm dialog always awards the fixed amount "0.01"; its share
                        // callback does nothing.
                        DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                                awardMoney(awardTaskId, "0.01");
                            }

                            @Override
                            public void share() {

                            }
                        });
                    }
                    break;
                }
                // Despite the detail label, this opens the rewards view (comment extra 2).
                case 10: {//打开详情
                    int taskId = message.arg1;
                    itemPosition = message.arg2;
                    openTaskRewards(taskId);
                    break;
                }
                case 9: {//打开用户信息界面
                    int userId = message.arg1;
                    // The face view from obj is read but not passed on.
                    View faceView = (View) message.obj;

                    DeepLinkIntent i = new DeepLinkIntent(mContext, "qzspace://" + userId);
                    if (i.handled) {
                        i.putExtra("flag", 0);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                }
                case 8: {//查看大图
                    int taskId = message.arg1;
                    int albumUserId = message.arg2;
                    openOrDetail(taskId);
                    break;
                }
                case 7: {//显示详情
                    int taskId = message.arg1;
                    itemPosition = message.arg2;
                    openTaskDetail(taskId);
                    break;
                }
                default:
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Handles the tap on the popup dialog's link: a guest goes to login; otherwise the link opens
     * with request code 10 and the dialog closes.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//打开URI
                    if (app.getUserIndex() == 0) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else {
                        DeepLinkIntent i = new DeepLinkIntent(mContext, (String) msg.obj);
                        if (i.handled) {
                            // Request code 10 has no case in onActivityResult, so its result falls
                            // to the empty default branch.
                            startActivityForResult(i, 10);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                        }
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                    }
                    break;
                }
                default: {
                }
            }
            return false;
        }
    });

    /**
     * Receives the share result codes from ShareCallback: 0 success, 1 failure, 2 cancelled. Only
     * success reports the share; the panel closes after every code.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    reportShare();//统计分享次数
                    break;
                }
                case 1: {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 2: {
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                }
            }

            if (sharePanel != null) {
                sharePanel.dismiss();
            }
            return false;
        }
    });

    /**
     * Receives award choices from TaskPopupManager: 1 gives the fixed cent, 2 gives the amount
     * typed in obj. Both go through awardMoney's checks, and the award popup closes afterwards if
     * one is set.
     */
    private Handler awardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//快速打赏0.01元
                    final int awardTaskId = msg.arg1;
                    awardMoney(awardTaskId, "0.01");
                    break;
                }
                case 2: {//打赏填入的金额
                    final int awardTaskId = msg.arg1;
                    String amount = (String) msg.obj;
                    awardMoney(awardTaskId, amount);
                    break;
                }
                default: {
                }
            }

            if (awardPopup != null)
                awardPopup.dismiss();

            return false;
        }
    });

}
