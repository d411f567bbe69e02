/*
 * Shows one task in detail: a header row with the publisher, the reward text, up to nine photo
 * thumbnails and action buttons, and below it a paged list of comments. onCreate reads the task id
 * from the launching intent, computes sizes, and wires the list with two header views and a
 * footer. It then runs loadInitialTask, which fetches the task, binds it to the header through
 * bindMoment, and only then requests the first page of comments. Pull-to-refresh reloads the task
 * and the comments as two independent requests, and scrolling to the end fetches further pages of
 * 16 starting at commentList's begin offset. Three Handlers carry events from the share popup, the
 * upload and manage popups, and the comment adapter back into this activity; results from upload
 * and comment screens return through onActivityResult.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own pull-to-refresh and load-more listener, so onRefresh and onLoadMore below are
 * driven by swipeRefresh and listView.
 */
public class QieziMomentsTaskDetailActivity3 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    private LoadMoreListView listView;
    private PhotoApplication app;
    private Context mContext;
    private LinearLayout commentHeader;
    private int taskId;
    /**
     * Side of one square item, one third of the screen width minus 122dp; it is set only when a
     * non-zero task id arrived.
     */
    private int itemSize;
    private TaskPopupManager popup;
    private View headerView;
    /**
     * Value of the "comment" extra; 1 makes initViews jump the list to position 1 so the comment
     * section starts at the top.
     */
    private int scrollToComment;
    private TextView emptyView;
    /**
     * Built lazily by showMenu from the task's picture type and then reused for the life of the
     * activity.
     */
    private PopupWindow actionPopup;
    private PopupWindow managePopup;
    private SwipeRefreshLayout swipeRefresh;
    private CommentAdapter adapter;
    /**
     * Holds the loaded comments and the paging offset; the adapter is given this object's comment
     * list, so both share the same data.
     */
    private CommentListResponse commentList;

    private SharePopup shareDialog;
    private MomentViewHolder headerHolder;

    private int textColor;
    /**
     * Height forced onto the header's picture container on every bind; see initData for how it is
     * derived.
     */
    private int picLayoutHeight;
    private float textSize;
    private int labelBackground;
    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Null until the first successful task load; shareTask, showMenu, the upload handler cases and
     * onActivityResult all dereference it.
     */
    private Moment task;
    /**
     * shareTaskId and shareUserId are stored by shareTask and read later by recordShare once the
     * share callback reports success.
     */
    private int shareTaskId;
    private int shareUserId;
    private DisplayImageOptions imageOptions;

    /**
     * Receives the outcome of a share through ShareCallback: 0 shows a success toast and records
     * the share on the server, 1 and 2 show failure and cancel toasts. The share dialog is
     * dismissed for every message, including unknown codes.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("分享成功");
                    recordShare();
                    break;

                case 1:
                    showToast("分享失败");
                    break;

                case 2:
                    showToast("分享取消");
                    break;
            }
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            return false;
        }
    });

    /**
     * Receives choices from the TaskPopupManager menus. Codes 1, 2, 5 and 6 each open a different
     * upload deep link for this task, started with request code 1 so that onActivityResult can
     * merge the uploaded photos. Codes 7 and 8 take a task id from arg1 and open the award or
     * manage page.
     */
    private Handler actionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is only tested for null; its contents are not read. The handler is
                    // reached from the popup that showMenu opens, so task is already loaded when
                    // getUserId is called below.
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity3.this, "uploadmomentscapture://" + taskId);
                        if (intent.handled) {
                            // Only TASK_ID and TUSER_ID are substituted here, with the task's
                            // publisher id as TUSER_ID, and the result is passed to the upload
                            // screen as the "url" extra.
                            String url = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", "" + taskId);
                            url = url.replace("TUSER_ID", "" + task.getUserId());
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                        }
                    }
                    // actionPopup is assigned only in showMenu, which is what opens the menu that
                    // sends these codes.
                    actionPopup.dismiss();
                    break;

                case 2:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity3.this, "uploadmomentalbum://" + taskId);
                        if (intent.handled) {
                            String url = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", "" + taskId);
                            url = url.replace("TUSER_ID", "" + task.getUserId());
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;

                case 5:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity3.this, "upoad1pic://" + taskId);
                        if (intent.handled) {
                            String url = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", "" + taskId);
                            url = url.replace("TUSER_ID", "" + task.getUserId());
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;

                case 6:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity3.this, "uploadcartoon://" + taskId);
                        if (intent.handled) {
                            String url = "https://www.photo-tasks.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replace("TASK_ID", "" + taskId);
                            url = url.replace("TUSER_ID", "" + task.getUserId());
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                        }
                    }
                    actionPopup.dismiss();
                    break;

                case 7://奖励按钮
                    int awardId = msg.arg1;
                    openAwardPage(awardId);
                    if (managePopup != null) managePopup.dismiss();
                    break;

                case 8://管理按钮
                    int manageId = msg.arg1;
                    openManagePage(manageId);
                    if (managePopup != null) managePopup.dismiss();
                    break;
            }
            return false;
        }
    });

    /**
     * Receives events from CommentAdapter rows: code 1 carries a comment id in arg1 to praise,
     * code 2 a user id in arg1 to open that user's space, and code 4 a Comment in obj whose photos
     * should be shown.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int me = app.getUserIndex();
            switch (msg.what) {
                case 1://点赞评论
                    int commentId = msg.arg1;
                    praiseComment(commentId);
                    break;
                case 2://打开用户主页
                    int userId = msg.arg1;
                    openUserSpace(userId);
                    break;
                case 4://显示记录的照片
                    Comment c = (Comment) msg.obj;
                    showCommentPhotos(c);
                    break;
            }
            return false;
        }
    });

    /**
     * Wraps the single comment in a list and passes it as a parcelable array list under "mlist",
     * so Comment must be Parcelable for the cast and the put to succeed.
     */
    private void showCommentPhotos(Comment c) {
        List mlist = new ArrayList();
        mlist.add(c);

        Intent intent = new Intent(this, CommentPhotoShowActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("mlist", (ArrayList)mlist);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the user's space through a custom-scheme deep link with "flag" set to 0; nothing
     * starts when DeepLinkIntent reports it could not resolve the link.
     */
    private void openUserSpace(int userId) {
        String uri = "qzspace://" + userId;
        DeepLinkIntent intent = new DeepLinkIntent(this, uri);
        if (intent.handled) {
            intent.putExtra("flag", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiezi_moments_task_detail2);
        // The order matters: initData creates the adapter and reads scrollToComment, which
        // initViews uses, and initViews creates swipeRefresh, which loadInitialTask uses.
        initData();
        initViews();
        loadInitialTask();//初始化
    }

    private void initData() {
        app = (PhotoApplication) getApplication();
        mContext = this;

        // The adapter is built on the list returned by getComments, so later clear and readData
        // calls on commentList are the data the adapter shows.
        commentList = new CommentListResponse();
        adapter = new CommentAdapter(this, commentList.getComments(), mHandler);

        // Thumbnails use RGB_565 to halve memory per pixel compared with ARGB_8888, and they are
        // cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moments_pic_mask)
                .showImageForEmptyUri(R.drawable.add_pic)
                .showImageOnFail(R.drawable.add_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Intent intent = getIntent();
        taskId = intent.getIntExtra("taskid", 0);
        scrollToComment = intent.getIntExtra("comment", 0);

        // Without a task id, the sizes, popup manager, share dialog and text styling stay unset,
        // but the views are still built and the load still runs with id 0.
        if (taskId != 0) {
            // For example, on a 1080px-wide screen at density 3, 122dp becomes 366px, leaving
            // 714px, so itemSize is 714 / 3 = 238px.
            int sep = DisplayUtil.dip2px(this, 122.0F);
            int screenWidth = DisplayUtil.getDisplayWidthPixels(this) - sep;
            this.itemSize = screenWidth / 3;
            itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);

            popup = new TaskPopupManager(this, app, actionHandler);
            shareDialog = new SharePopup(this);

            textSize = mContext.getResources().getDimension(R.dimen.text_size_h5);
            textColor = mContext.getResources().getColor(R.color.qiezi_black);
            labelBackground = R.drawable.bg_cornerrect_topic_label;

            int padding = DisplayUtil.dip2px(mContext, 5.0F);
            // Integer division happens before the multiplication: on a 1080px screen at density 3,
            // (1080 - 60) / 5 = 204, times 2 is 408, plus a 15px padding gives 423px, room for two
            // rows of five.
            picLayoutHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 20.0F)) / 5 * 2 + padding;
        }
    }

    private void initViews() {
        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_task_detail_return_btn);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView commentButton = (TextView) findViewById(R.id.moments_task_detail_bottom_comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });

        commentHeader = (LinearLayout) findViewById(R.id.moments_task_detail_comment_header);
        emptyView = (TextView) findViewById(R.id.tv_no_data);

        listView = (LoadMoreListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);

        // Installing this listener replaces the list's own scroll handling, so both callbacks
        // forward to listView to keep its load-more detection working.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the task header, so the floating comment header appears only once
                // that header has scrolled out of view.
                if (firstVisibleItem >= 1) {
                    commentHeader.setVisibility(View.VISIBLE);
                } else {
                    commentHeader.setVisibility(View.GONE);
                }
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        listView.setLoadMoreListen(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Inflated with a null parent because it is added to the list as a header view rather than
        // attached to a layout.
        headerView = getLayoutInflater().inflate(R.layout.activity_qiezi_moments_item6, null);

        // The holder caches the header's child views once, and bindMoment refills them on each
        // load or refresh.
        headerHolder = new MomentViewHolder();
        // 绑定控件
        bindHeaderViews(headerView);

        //加评论分割条
        View commentHeaderView = getLayoutInflater().inflate(R.layout.activity_qiezi_moments_comment_header, null);

        // 增加底部空View
        View footer = LayoutInflater.from(this).inflate(R.layout.view_footer_placeholder, listView, false);
        footer.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        // Headers and footer are added before setAdapter, as older ListView versions require.
        // Position 0 is the task header, position 1 the comment divider, and comments start at
        // position 2.
        listView.addFooterView(footer);
        listView.addHeaderView(headerView);
        listView.addHeaderView(commentHeaderView);

        listView.setAdapter(adapter);

        if (scrollToComment == 1) {
            // Selecting position 1 scrolls the task header away so the comment divider sits at the
            // top.
            listView.setSelection(1);
        }
    }

    private void bindHeaderViews(View v) {
        headerHolder.rootLayout = (LinearLayout) v.findViewById(R.id.shangba_root);
        headerHolder.topSpace = (LinearLayout) v.findViewById(R.id.top_space);
        headerHolder.followButton = (ImageView) v.findViewById(R.id.moments_item_btn_follow);
        headerHolder.typeIcon = (ImageView) v.findViewById(R.id.moments_item_type_img);
        headerHolder.publisherAvatar = (CircleImageView) v.findViewById(R.id.moments_item_publisher_header);
        headerHolder.vipBadge = (ImageView) v.findViewById(R.id.moments_item_publisher_header_vip);
        headerHolder.publisherName = (TextView) v.findViewById(R.id.moments_item_publisher_name);
        headerHolder.publishTime = (TextView) v.findViewById(R.id.moments_item_publisher_time);

        headerHolder.description = (CollapsibleTextView2) v.findViewById(R.id.moments_item_publish_description);

        headerHolder.picContainer = (LinearLayout) v.findViewById(R.id.moments_item_pic_layout);
        headerHolder.pic1 = (ImageView) v.findViewById(R.id.moments_item_pic_1);
        headerHolder.pic2 = (ImageView) v.findViewById(R.id.moments_item_pic_2);
        headerHolder.pic3 = (ImageView) v.findViewById(R.id.moments_item_pic_3);
        headerHolder.pic4 = (ImageView) v.findViewById(R.id.moments_item_pic_4);
        headerHolder.pic5 = (ImageView) v.findViewById(R.id.moments_item_pic_5);
        headerHolder.pic6 = (ImageView) v.findViewById(R.id.moments_item_pic_6);
        headerHolder.pic7 = (ImageView) v.findViewById(R.id.moments_item_pic_7);
        headerHolder.pic8 = (ImageView) v.findViewById(R.id.moments_item_pic_8);
        headerHolder.pic9 = (ImageView) v.findViewById(R.id.moments_item_pic_9);
        headerHolder.pic10 = (ImageView) v.findViewById(R.id.moments_item_pic_10);

        headerHolder.awardCount = (TextView) v.findViewById(R.id.moments_item_award_count);
        headerHolder.commentCount = (TextView) v.findViewById(R.id.moments_item_comment_count);
        headerHolder.praiseCount = (TextView) v.findViewById(R.id.moments_item_praise_count);

        headerHolder.shareButton = (LinearLayout) v.findViewById(R.id.moments_item_share_btn);
        headerHolder.commentButton = (LinearLayout) v.findViewById(R.id.moments_item_comment_btn);
        headerHolder.praiseButton = (LinearLayout) v.findViewById(R.id.moments_item_praise_btn);
        headerHolder.praiseIcon = (ImageView) v.findViewById(R.id.moments_item_praise_img);
    }

    /**
     * Shows the refresh spinner through a posted Runnable so the call runs after the view is
     * attached during onCreate. It then fetches the task, binds it to the header, and chains
     * loadComments; both the success and failure paths stop the spinner.
     */
    private void loadInitialTask() {
        //刷新状态
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        String url = "https://www.photo-tasks.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", "" + taskId);
        // Placeholders are filled before signing, so the signature covers the final task id.
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.v("SingleTask", (String) o);

                //停止刷新状态
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                String content = (String) o;
                // A purely numeric body is not parsed as a task; in that case nothing is bound and
                // the comments are not requested.
                if (!StringUtils.isNumeric(content)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(content);
                        // A top-level value that is not a JSON object throws ClassCastException,
                        // which is caught and ignored along with malformed JSON.
                        JSONObject data = (JSONObject) jsonParser.nextValue();
                        task = new Moment();
                        task.data(data);
                        bindMoment(headerHolder, task, 0);
                        // Comments are requested only after the task has been parsed and bound, so
                        // a failed task load leaves the comment list empty.
                        loadComments();
                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                //停止刷新状态
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                showToast("网络不给力！");
            }
        });
    }

    @Override
    public void onLoadMore() {
        String url = "https://www.photo-tasks.example/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", "" + taskId);
        url = url.replace("BEGIN", "" + commentList.getBegin());
        url = url.replace("STEP", "16");
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                int count = commentList.readData((String) o);
                updateCommentList(count);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Resets the load-more footer with an empty label so another load can be triggered
                // later.
                listView.onLoadComplete("");
                showToast("网络不给力!");
            }
        });
    }

    @Override
    public void onRefresh() {
        //刷新任务
        refreshTask();

        //刷新评论
        refreshComments();
    }

    /**
     * Refetches the task and rebinds the header; unlike loadInitialTask it does not touch the
     * spinner or chain a comment load.
     */
    private void refreshTask() {
        String url = "https://www.photo-tasks.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", "" + taskId);
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                String content = (String) o;
                if (!StringUtils.isNumeric(content)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(content);
                        JSONObject data = (JSONObject) jsonParser.nextValue();
                        task = new Moment();
                        task.data(data);
                        bindMoment(headerHolder, task, 0);
                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                showToast("网络不给力!");
            }
        });
    }

    /**
     * Reloads the first page of 16 comments. The list is cleared before readData, so the new page
     * replaces all earlier pages and paging restarts from its new offset.
     */
    private void refreshComments() {
        String url = "https://www.photo-tasks.example/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", "" + taskId).replace("BEGIN", "0").replace("STEP", "16");
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                //停止刷新状态
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                commentList.clear();
                int count = commentList.readData((String) o);
                updateCommentList(count);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                showToast("网络不给力!");
            }
        });
    }

    /**
     * Called after the comment screen returns. It jumps to the comment divider and starts the
     * spinner only when the refresh view is not already visible on screen.
     */
    public void reloadComments() {
        listView.setSelection(1);
        if (!swipeRefresh.isShown()) {
            swipeRefresh.setRefreshing(true);
        }
        refreshComments();
    }

    /**
     * A page shorter than the requested 16 marks the end: 10 returned comments set the "no more
     * data" label and stop loading, while exactly 16 keeps loading enabled, so a last page of
     * exactly 16 leads to one more request that returns fewer.
     */
    private void updateCommentList(int count) {
        if (count < 16) {
            listView.onLoadComplete("没有更多数据了");
            listView.setNoMoreData(true);
        } else {
            listView.onLoadComplete("");
            listView.setNoMoreData(false);
        }
        // The adapter receives the same list it already holds, and notifyDataSetChanged redraws
        // the rows.
        adapter.setComments(commentList.getComments());
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the header holder from a Moment and attaches every click listener. It runs again after
     * each task load, refresh, successful follow and photo upload, so it resets all nine
     * thumbnails and listeners before filling them. A null Moment leaves the header untouched;
     * position is not used.
     */
    public void bindMoment(MomentViewHolder holder, final Moment m, int position) {
        if (m == null) {
            return;
        }
        // Final copies are captured by the listeners below; this local taskId shadows the field of
        // the same name.
        final int taskId = m.getTaskId();
        final int userId = m.getUserId();
        final String uri = m.getUri();

        holder.rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.typeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoAt("", 0);
            }
        });

        // The follow button is hidden for the viewer's own task and also once the publisher is
        // followed, so after a successful follow the rebind hides it.
        if (m.getUserId() == app.getUserIndex()) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            // getFollow must be non-null here, since equals is called on it directly.
            if (m.getFollow().equals("yes")) {
                holder.followButton.setImageResource(R.drawable.followed);
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setImageResource(R.drawable.follow);
                holder.followButton.setVisibility(View.VISIBLE);
            }
            holder.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(userId);
                }
            });
        }
        if (!m.getFace().equals("")) {
            String face = "";
            if (m.getFace().contains("http://")) {
                face = m.getFace();
            } else {
                face = "http://" + OssConfig.ossBucketHost + "/" + m.getFace();
            }
            ImageLoader.getInstance().displayImage(face, holder.publisherAvatar);
        } else {
            holder.publisherAvatar.setImageResource(R.drawable.applogo9);
        }
        holder.publisherAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSpace(userId);
            }
        });
        if (m.getVip() == 1) {
            holder.vipBadge.setVisibility(View.VISIBLE);
        } else {
            holder.vipBadge.setVisibility(View.GONE);
        }
        holder.publisherName.setText(m.getNickname());
        holder.publishTime.setText(formatTime(m.getTime()));
        // The time row is hidden when formatTime returns an empty string, which happens when the
        // raw time is empty.
        if (StringUtils.isEmpty(formatTime(m.getTime()))) {
            holder.publishTime.setVisibility(View.GONE);
        } else {
            holder.publishTime.setVisibility(View.VISIBLE);
        }

        // The award must be a numeric string; a non-numeric value makes parseFloat throw, and
        // nothing here catches it.
        float award = Float.parseFloat(m.getAward());
        // The "0.00" pattern always gives two decimals, so an award of 5 becomes "5.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String yuanInt = decimalFormat.format(award);

        SpannableStringBuilder ssb;
        if (award > 0) {
            ssb = new SpannableStringBuilder(
                    "悬赏\uffe5" + yuanInt + ": " + m.getDes());
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
            // The red span covers the two-character label, the currency sign, the amount and ": ".
            // With "5.00" that is 3 + 4 + 2 = 9 characters, from index 0 to 9.
            ssb.setSpan(fcs, 0, 3 + yuanInt.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb = new SpannableStringBuilder(
                    "悬赏: " + m.getDes());
        }
        holder.description.resetExpandLabel();
        holder.description.setText(ssb);

        // Any URLSpans present after setText come from the text view's own link handling. Each
        // non-"tel:" link gets a LinkSpan over the same range, so taps go through openLink, while
        // telephone links keep their default behaviour.
        CharSequence text = holder.description.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) holder.description.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan url : urls) {
                if (url.getURL().indexOf("tel:") < 0) {
                    LinkSpan myURLSpan = new LinkSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            holder.description.setText(style);
        }

        // The container height is fixed to picLayoutHeight on every bind, whatever the number of
        // photos.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) holder.picContainer.getLayoutParams();
        containerParams.height = picLayoutHeight;
        holder.picContainer.setLayoutParams(containerParams);
        // The nine thumbnail slots are cleared before filling because the same header is rebound;
        // otherwise a shorter photo list would leave stale images and click targets behind.
        holder.pic1.setImageResource(R.drawable.icon_empty);
        holder.pic2.setImageResource(R.drawable.icon_empty);
        holder.pic3.setImageResource(R.drawable.icon_empty);
        holder.pic4.setImageResource(R.drawable.icon_empty);
        holder.pic5.setImageResource(R.drawable.icon_empty);
        holder.pic6.setImageResource(R.drawable.icon_empty);
        holder.pic7.setImageResource(R.drawable.icon_empty);
        holder.pic8.setImageResource(R.drawable.icon_empty);
        holder.pic9.setImageResource(R.drawable.icon_empty);
        holder.pic1.setOnClickListener(null);
        holder.pic2.setOnClickListener(null);
        holder.pic3.setOnClickListener(null);
        holder.pic4.setOnClickListener(null);
        holder.pic5.setOnClickListener(null);
        holder.pic6.setOnClickListener(null);
        holder.pic7.setOnClickListener(null);
        holder.pic8.setOnClickListener(null);
        holder.pic9.setOnClickListener(null);

        List<MomentPhoto> list = m.getPhotoList();
        // Only the first nine entries reach a slot; each filled slot opens the task's deep link at
        // its own index. Entries from index 9 onward are not displayed.
        for (int i = 0; i < list.size(); i++) {
            MomentPhoto mp = list.get(i);
            if (i == 0) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic1);
                holder.pic1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 0);
                    }
                });
            } else if (i == 1) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic2);
                holder.pic2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 1);
                    }
                });
            } else if (i == 2) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic3);
                holder.pic3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 2);
                    }
                });
            } else if (i == 3) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic4);
                holder.pic4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 3);
                    }
                });
            } else if (i == 4) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic5);
                holder.pic5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 4);
                    }
                });
            } else if (i == 5) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic6);
                holder.pic6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 5);
                    }
                });
            } else if (i == 6) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic7);
                holder.pic7.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 6);
                    }
                });
            } else if (i == 7) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic8);
                holder.pic8.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 7);
                    }
                });
            } else if (i == 8) {
                String thumb = "";
                if (mp.getThumb().contains("http://")) {
                    thumb = mp.getThumb();
                } else {
                    thumb = "http://" + OssConfig.ossBucketHost + "/" + mp.getThumb();
                }
                ImageLoader.getInstance().displayImage(thumb, holder.pic9);
                holder.pic9.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoAt(uri, 8);
                    }
                });
            }
        }

        // The tenth slot opens the upload menu while the list has fewer than nine entries, and
        // shows a "full" image with no action otherwise. The size includes any placeholder entry
        // left by onActivityResult.
        if (list.size() < 9) {
            holder.pic10.setImageResource(R.drawable.icon_yingshang);
            holder.pic10.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        } else {
            holder.pic10.setImageResource(R.drawable.icon_full);
            holder.pic10.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The count shown here is the size of the photo list, placeholder entries included.
        holder.awardCount.setText(m.getPhotoList().size() + "人应赏");
        holder.commentCount.setText(m.getDiscussTotal() + "条评论");
        holder.praiseCount.setText(m.getPraise() + "个点赞");

        holder.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(taskId, userId);
            }
        });
        holder.commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
        // getTotalCount serves as the viewer's praised flag: 0 shows the unpraised icon, and any
        // other value shows the praised one.
        if (m.getTotalCount() == 0) {
            holder.praiseIcon.setImageResource(R.drawable.icon_praise);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.icon_praised);
        }
        // The first tap flips the icon and the flag locally. Every tap sends a praise request, and
        // the praise count text is not changed here.
        holder.praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m.getTotalCount() == 0) {
                    holder.praiseIcon.setImageResource(R.drawable.icon_praised);
                    m.setTotalCount(1);
                }
                praiseTask(taskId);
            }
        });
    }

    /**
     * Wraps a description link so that a tap goes to openLink instead of the default URL handling.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            openLink(url);
        }
    }

    private void shareTask(int taskId, int userId) {
        shareTaskId = taskId;
        shareUserId = userId;
        ShareUtils.shareTaskByCustomer(shareDialog, listView, new ShareCallback(shareHandler),
                new String[]{task.getDes(), task.getDes(), task.getFace().contains("http://") ? task.getFace().replace("http://", "") : OssConfig.ossBucketHost + "/" + task.getFace(),
                        "" + task.getTaskId()});
    }

    /**
     * Reports a completed share to the server; both the response and any failure are ignored.
     */
    private void recordShare() {
        String url = app.buildSignedUrl("https://www.photo-tasks.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        url = url.replace("TASK_ID", "" + shareTaskId);
        url = url.replace("TUSER_ID", "" + shareUserId);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * A user index of 0 means nobody is logged in, so the login page opens instead of sending the
     * praise. A successful response is ignored, and only a failure shows a toast.
     */
    private void praiseTask(int taskId) {
        int me = app.getUserIndex();
        if (me == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            String url = app.buildSignedUrl("https://www.photo-tasks.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
            url = url.replace("TASK_ID", "" + taskId);

            FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    showToast("网络不给力！");
                }
            });
        }
    }

    /**
     * Follows the given user after the same login check. When the response's "stat" is "ok", the
     * task is marked followed and the header is rebound, which hides the follow button. The
     * server's "msg" is shown in a dialog whatever the stat, even when it is empty.
     */
    private void followUser(int idol) {
        int me = app.getUserIndex();
        if (me == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            String url = app.buildSignedUrl("https://www.photo-tasks.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
            url = url.replace("USER_ID", "" + idol);

            FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    String content = (String) o;
                    if (!StringUtils.isNumeric(content)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(content);
                            JSONObject result = (JSONObject) jsonParser.nextValue();
                            String stat = "";
                            String msg = "";
                            if (result.has("stat")) {
                                stat = result.getString("stat");
                            }
                            if (result.has("msg")) {
                                msg = result.getString("msg");
                            }
                            if (stat.equals("ok")) {
                                task.setFollow("yes");
                                bindMoment(headerHolder, task, 0);
                            }
                            showMessage(msg);
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    showToast("网络不给力！");
                }
            });
        }
    }

    private void showMessage(String message) {
        DialogUtils.showMessageDialog(this, message);
    }

    private void openLink(String url) {
        DeepLinkIntent intent = new DeepLinkIntent(this, "qzweb://" + 1 + "&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
        if (url.contains("http://")) {
            intent.putExtra("isHttp", 1);
        } else if (url.contains("https://")) {
            intent.putExtra("isHttp", 2);
        }
        if (intent.handled) {
            startActivity(intent);
        }
    }

    /**
     * Opens the task's photo deep link at the tapped index. The slide-in transition is applied
     * even when the link could not be resolved and nothing starts.
     */
    private void openPhotoAt(String uri, int i) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        intent.putExtra("position", i);
        if (intent.handled) {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * Opens the comment screen for logged-in users only, using request code 2 so that a RESULT_OK
     * return reloads the comments through onActivityResult.
     */
    private void openComments() {
        int me = app.getUserIndex();
        if (me == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            Intent intent = new Intent(this, QieziMomentCommentActivity.class);
            intent.putExtra("taskid", taskId);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
        }
    }

    /**
     * Sends a praise for one comment with no login check; the callback overrides nothing, so the
     * response is not read.
     */
    private void praiseComment(int commentId) {
        String url = "https://www.photo-tasks.example/qz/mdpraise.php?did=COMMENT_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("COMMENT_ID", "" + commentId);
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
        });
    }

    /**
     * Opens the award page for the task id carried in the popup message, with request code 3.
     */
    private void openAwardPage(int taskId) {
        String uri = "awardpage://" + taskId;
        DeepLinkIntent intent = new DeepLinkIntent(this, uri);
        if (intent.handled) {
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Opens the manage page with request code 4, after the same login check as the other
     * member-only actions.
     */
    private void openManagePage(int taskId) {
        int me = app.getUserIndex();
        if (me == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            String uri = "managepage://" + taskId;
            DeepLinkIntent intent = new DeepLinkIntent(this, uri);
            if (intent.handled) {
                startActivityForResult(intent, 4);
            }
        }
    }

    /**
     * Loads the first comment page after the initial task load. The list is cleared and refilled
     * only when the body is not purely numeric, and the spinner is stopped in both outcomes.
     */
    private void loadComments() {
        String url = "https://www.photo-tasks.example/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("TASK_ID", "" + taskId).replace("BEGIN", "0").replace("STEP", "16");
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());

        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                //停止刷新状态
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                String content = (String) o;
                if (!StringUtils.isNumeric(content)) {
                    commentList.clear();
                    int count = commentList.readData((String) o);
                    updateCommentList(count);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                //停止刷新状态
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                showToast("网络不给力！");
            }
        });
    }

    /**
     * Chooses the upload menu from the task's picture type the first time it is needed and keeps
     * it afterwards, so a later change of type does not rebuild it. An unrecognised type leaves
     * actionPopup null, so nothing is shown and the choice is retried on the next tap.
     */
    private void showMenu() {
        String type = task.getPicType();
        if (actionPopup == null) {
            if (type.equals("100")) {
                actionPopup = popup.getCapturePopup();
            } else if (type.equals("110")) {
                actionPopup = popup.getCapturePopupMenu3();
            } else if (type.equals("111")) {
                actionPopup = popup.getCapturePopupMenu2();
            } else if (type.equals("10")) {
                actionPopup = popup.getCapturePopupMenu4();
            } else if (type.equals("1101")) {
                actionPopup = popup.getCapturePopupMenu5();
            } else if (type.equals("1111")) {
                actionPopup = popup.getCapturePopupMenu6();
            }
        }
        if (actionPopup != null) {
            actionPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            actionPopup.update();
        }
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss". A time from today's midnight onward, later times included,
     * becomes "今天 " plus the clock part from index 11; a time from the previous day becomes "昨天 "
     * plus the same part. Older or unparsable values are returned unchanged.
     */
    private String formatTime(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long zeroTime = today.getTimeInMillis();

        // Stepping back one day from today's midnight gives the lower bound for yesterday.
        today.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayZeroTime = today.getTimeInMillis();

        try {
            Date date = sdf.parse(string);
            long t = date.getTime();
            if (t >= zeroTime) {
                string = "今天 " + string.substring(11, string.length());
            } else if (t >= yesterdayZeroTime && t < zeroTime) {
                string = "昨天 " + string.substring(11, string.length());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return string;
    }
    /**
     * Only RESULT_OK returns are handled. Request code 1 comes from the upload deep links and
     * carries a JSON result; request code 2 comes from the comment screen and triggers a comment
     * reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String result = data.getStringExtra("result");
                    // This taskId is read from the returned data and shadows the field; it is used
                    // only to tag the placeholder entry.
                    int taskId = data.getIntExtra("taskid", 0);
                    if (!StringUtils.isNumeric(result)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(result);
                            JSONObject response = (JSONObject) jsonParser.nextValue();
                            String status = "";
                            String msg = "";
                            if (response.has("stat")) {
                                status = response.getString("stat");
                            }
                            if (response.has("msg")) {
                                msg = response.getString("msg");
                            }
                            JSONArray list = null;
                            if (response.has("list")) {
                                list = response.getJSONArray("list");
                            }
                            // Merging runs only when the returned "list" has entries and the
                            // task's photo list exists; otherwise the header is left as it was.
                            if (list != null && list.length() > 0) {
                                List<MomentPhoto> photos = task.getPhotoList();
                                if (photos != null) {
                                    // photoid 为 -1 的是上传占位项，先移除再合并新照片
                                    for (Iterator<MomentPhoto> it = photos.iterator(); it.hasNext(); ) {
                                        // Entries with photoid -1 are placeholders, so they are
                                        // removed here before the new photos are merged.
                                        MomentPhoto temp = it.next();
                                        if (temp.getPhotoid() == -1) {
                                            it.remove();
                                        }
                                    }
                                    for (int i = 0; i < list.length(); i++) {
                                        MomentPhoto photo = new MomentPhoto();
                                        photo.data((JSONObject) list.get(i));
                                        // contains relies on MomentPhoto's equals, so a returned
                                        // photo already present in the list is not added again.
                                        if (!photos.contains(photo)) {
                                            photos.add(photo);
                                        }
                                    }
                                    // A single placeholder goes back at the end while the list has
                                    // fewer than nine entries. For example, 7 photos become 8
                                    // entries with the placeholder, while 9 photos get none.
                                    if (photos.size() < 9) {
                                        MomentPhoto blank = new MomentPhoto();
                                        blank.setPhotoid(-1);
                                        blank.setTaskid(taskId);
                                        if (!photos.contains(blank)) {
                                            photos.add(blank);
                                        }
                                    }
                                    bindMoment(headerHolder, task, 0);
                                }
                            }
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }
                    break;

                case 2:
                    reloadComments();
                    break;
            }
        }
    }

    /**
     * Every exit through finish, including the return button, hands the task id back to the caller
     * with RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("taskid", taskId);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Caches the header's views, found once in bindHeaderViews. pic1 to pic9 are the thumbnail
     * slots, and pic10 is the add or full slot set by bindMoment.
     */
    private class MomentViewHolder {
        LinearLayout rootLayout;
        LinearLayout topSpace;
        ImageView followButton;
        CircleImageView publisherAvatar;
        ImageView vipBadge;
        TextView publisherName;
        TextView publishTime;
        CollapsibleTextView2 description;
        LinearLayout shareButton;
        LinearLayout commentButton;
        LinearLayout praiseButton;
        ImageView praiseIcon;
        ImageView typeIcon;
        LinearLayout picContainer;
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        ImageView pic4;
        ImageView pic5;
        ImageView pic6;
        ImageView pic7;
        ImageView pic8;
        ImageView pic9;
        ImageView pic10;
        TextView commentCount;
        TextView praiseCount;
        TextView awardCount;
    }
}
