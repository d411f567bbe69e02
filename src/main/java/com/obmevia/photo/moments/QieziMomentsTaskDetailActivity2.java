/*
 * Shows one moments task in detail: the task is bound into a list header, and its comments fill a
 * paged list below it, keyed by the "taskid" extra. onCreate reads the extras, builds the views,
 * then fetches the task. The first bind of that task starts loadFirstComments, and later pages are
 * appended by onLoadMore using feedPager's offset. Pull-to-refresh reloads the task and the first
 * comment page side by side. Header actions go out as signed HTTP GETs or deep-link intents, and
 * popup, share and comment-row choices return through Handler callbacks keyed on message.what,
 * while child-screen results arrive in onActivityResult, which patches taskInfo and rebinds the
 * header.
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
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registered as its own pull-to-refresh and load-more listener in initViews, so onRefresh and
 * onLoadMore are invoked by swipeRefresh and listView rather than by code in this class.
 */
public class QieziMomentsTaskDetailActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    private PhotoApplication app;
    private Context mContext;

    /**
     * Square params of imageSize per side, built in initData only when a task id is present.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;
    /**
     * Builds the upload and manage popups; its item clicks are reported back through popupHandler.
     */
    private TaskPopupManager popupFactory;
    /**
     * Created on the first showMenuPopup call and reused afterward, so the picture type read at
     * that moment decides the menu for the rest of this screen's life.
     */
    private PopupWindow menuPopup;
    /**
     * Created on the first showTaskPopup call; popupFactory's task id is set again before every
     * show.
     */
    private PopupWindow taskPopup;

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Side of a square thumbnail; initData derives it from the screen width.
     */
    private int imageSize;
    /**
     * labelTextSize, labelTextColor and labelBackground style the topic labels made in
     * createTopicView; they are set only when taskId is non-zero and otherwise keep their default
     * of 0.
     */
    private float labelTextSize;
    private int labelTextColor;
    private int labelBackground;
    private SharePopup sharePanel;
    /**
     * Task and author of the latest share request, kept so reportShareSuccess can send them once
     * shareHandler reports success.
     */
    private int shareTaskId;
    private int shareUserId;

    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView listView;
    private TextView emptyView;
    /**
     * Holds the loaded comments and the offset for the next page; it is cleared before the first
     * page and before a refresh, and read into on load-more without clearing.
     */
    private CommentListResponse feedPager;
    /**
     * Null until a task request succeeds. shareTask, showMenuPopup, popupHandler and followUser
     * read it, and each is reached only through header controls that bindTaskItem wires from a
     * loaded task.
     */
    private Moment taskInfo;
    /**
     * From the "taskid" extra, 0 when absent; with 0, initData skips creating the popups, the
     * share panel and the label styling.
     */
    private int taskId;
    /**
     * 1 when the caller wants the list opened at the comment header.
     */
    private int commentFlag;

    /**
     * A pinned copy of the comment header outside the list, shown by the scroll listener once the
     * task header has scrolled away.
     */
    private LinearLayout commentHeaderLayout;
    private ItemViewHolder headerHolder;
    private View headerView;
    private View commentHeaderView;
    /**
     * Adapter over feedPager's comments; row actions are posted to itemHandler.
     */
    private CommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qiezi_moments_task_detail2);
        // initData must run before initViews because the adapter it creates is attached to the
        // list there, and loadTaskDetail needs swipeRefresh and headerHolder, which initViews
        // sets.
        initData();
        initViews();
        loadTaskDetail();
    }

    private void initData() {
        this.app = (PhotoApplication) getApplication();
        this.mContext = this;
        this.feedPager = new CommentListResponse();
        this.commentAdapter = new CommentAdapter(this, feedPager.getComments(), itemHandler);
        // Loader options: a mask while loading, the add-picture drawable for empty or failed URIs,
        // caching in memory and on disk, and RGB_565 decoding.
        this.imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moments_pic_mask).showImageForEmptyUri(R.drawable.add_pic).showImageOnFail(R.drawable.add_pic)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        this.taskId = getIntent().getIntExtra("taskid", 0);
        this.commentFlag = getIntent().getIntExtra("comment", 0);
        if (taskId != 0) {
            // Three thumbnails share the width left after 122dp of margins. On a 1080px wide
            // screen where 122dp converts to 366px, the side is (1080 - 366) / 3 = 238px; integer
            // division drops any remainder.
            imageSize = (DisplayUtil.getDisplayWidthPixels(this) - DisplayUtil.dip2px(this, 122)) / 3;
            imageLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            popupFactory = new TaskPopupManager(this, app, popupHandler);
            sharePanel = new SharePopup(this);

            labelTextSize = mContext.getResources().getDimension(R.dimen.text_size_h5);
            labelTextColor = mContext.getResources().getColor(R.color.qiezi_black);
            labelBackground = R.drawable.bg_cornerrect_topic_label;
        }
    }

    private void initViews() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.moments_task_detail_return_btn);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.moments_task_detail_bottom_comment);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage();
            }
        });

        commentHeaderLayout = (LinearLayout) findViewById(R.id.moments_task_detail_comment_header);

        emptyView = (TextView) findViewById(R.id.tv_no_data);

        listView = (LoadMoreListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));    //设置分割线的颜色
        listView.setDividerHeight(1);                    //设置分割线的高度
        listView.setFadingEdgeLength(0);
        // This listener replaces the list's own, so both callbacks are forwarded to listView to
        // keep its load-more detection running.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                listView.onScrollStateChanged(absListView, i);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Position 0 is the task header and 1 the comment header, so a first visible
                // position of 1 or more means the task header is off screen and the pinned comment
                // header takes over; at 0 it is hidden again.
                if (i >= 1) {
                    commentHeaderLayout.setVisibility(View.VISIBLE);
                } else {
                    commentHeaderLayout.setVisibility(View.GONE);
                }
                listView.onScroll(absListView, i, i2, i3);
            }
        });
        listView.setLoadMoreListen(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        headerView = getLayoutInflater().inflate(R.layout.activity_qiezi_moments_item4, null);
        headerHolder = new ItemViewHolder();
        bindHeaderViews(headerView);
        commentHeaderView = getLayoutInflater().inflate(R.layout.activity_qiezi_moments_comment_header, null);

        // Inflated against listView with attachToRoot false so it gets list layout params without
        // being attached by the inflater.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_placeholder, listView, false);
        footerView.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        listView.addFooterView(footerView);
        // Header order fixes the positions that setSelection(1) and the onScroll threshold depend
        // on: task header at 0, comment header at 1. Headers and footer are added before
        // setAdapter.
        listView.addHeaderView(headerView);
        listView.addHeaderView(commentHeaderView);
        listView.setAdapter(commentAdapter);

        if (commentFlag == 1) {
            // Opened from a comment entry point, the list starts at the comment header instead of
            // the task.
            listView.setSelection(1);
        }
    }

    /**
     * Looks up each header child once so bindTaskItem can rebind without repeated findViewById
     * calls; the three comment TextViews are also gathered into commentViews in display order.
     */
    private void bindHeaderViews(View holderView) {
        headerHolder.shangbaRoot = (LinearLayout) holderView.findViewById(R.id.shangba_root);
        headerHolder.followButton = (ImageView) holderView.findViewById(R.id.moments_item_btn_follow);
        headerHolder.publisherHeader = (CircleImageView) holderView.findViewById(R.id.moments_item_publisher_header);
        headerHolder.publisherVipBadge = (ImageView) holderView.findViewById(R.id.moments_item_publisher_header_vip);
        headerHolder.publisherName = (TextView) holderView.findViewById(R.id.moments_item_publisher_name);
        headerHolder.publishTime = (TextView) holderView.findViewById(R.id.moments_item_publisher_time);
        headerHolder.descriptionView = (CollapsibleTextView2) holderView.findViewById(R.id.moments_item_publish_description);
        headerHolder.shareButton = (LinearLayout) holderView.findViewById(R.id.moments_item_share_btn);
        headerHolder.commentButton = (LinearLayout) holderView.findViewById(R.id.moments_item_comment_btn);
        headerHolder.praiseButton = (LinearLayout) holderView.findViewById(R.id.moments_item_praise_btn);
        headerHolder.praiseImage = (ImageView) holderView.findViewById(R.id.moments_item_praise_img);
        headerHolder.praiseNum = (TextView) holderView.findViewById(R.id.moments_item_praise_num);
        headerHolder.commentNum = (TextView) holderView.findViewById(R.id.moments_item_comment_num);
        headerHolder.shareNum = (TextView) holderView.findViewById(R.id.moments_item_share_num);
        headerHolder.manageButton = (LinearLayout) holderView.findViewById(R.id.moments_item_btn_manage);
        headerHolder.bottomSplit = (ImageView) holderView.findViewById(R.id.bottom_split3);
        headerHolder.contentLayout = (MomensLayoutView) holderView.findViewById(R.id.moments_item_content_layout);
        headerHolder.topicLayout = (FlowLayout) holderView.findViewById(R.id.topic_layout);
        headerHolder.commentLayout = (LinearLayout) holderView.findViewById(R.id.moments_comment_layout);
        headerHolder.comment1View = (TextView) holderView.findViewById(R.id.comment1);
        headerHolder.comment2View = (TextView) holderView.findViewById(R.id.comment2);
        headerHolder.comment3View = (TextView) holderView.findViewById(R.id.comment3);
        headerHolder.commentMoreView = (TextView) holderView.findViewById(R.id.comment_more);
        headerHolder.commentViews = new ArrayList<TextView>();
        headerHolder.commentViews.add(headerHolder.comment1View);
        headerHolder.commentViews.add(headerHolder.comment2View);
        headerHolder.commentViews.add(headerHolder.comment3View);
    }

    private void loadTaskDetail() {
        // Posted to swipeRefresh's queue so the spinner is turned on after onCreate returns and
        // the view is attached.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        StringBuilder sb = new StringBuilder("https://www.app.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        // Only TASK_ID is filled here; the remaining upper-case placeholders stay in the template
        // that goes through app.buildSignedUrl, and the result of that call is what gets
        // requested.
        String strUrl = sb.toString().replace("TASK_ID", "" + taskId);
        String url = app.buildSignedUrl(strUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        // Every request in this class carries the application's cookie string in the Cookie
        // header.
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
                Log.v("SingleTask", (String) json);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                // A purely numeric reply is not parsed as a task and leaves the header untouched;
                // malformed JSON or a non-object top value lands in the empty catches below, also
                // leaving the header as it was.
                if (!StringUtils.isNumeric((String) json)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener((String) json);
                        JSONObject item = (JSONObject) jsonParser.nextValue();
                        taskInfo = new Moment();
                        taskInfo.data(item);

                        // reload false makes this first bind start loadFirstComments as well.
                        bindTaskItem(headerHolder, taskInfo, 0, false);
                    } catch (JSONException ex) {

                    } catch (ClassCastException ex) {

                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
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
        StringBuilder sb = new StringBuilder("https://www.app.example/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        // Example: with feedPager.getBegin() at 32 the request asks for b=32&s=16, the third page
        // of 16. Unlike refreshCommentList, feedPager is not cleared before readData here.
        String strUrl = sb.toString().replace("TASK_ID", "" + taskId).replace("BEGIN", "" + feedPager.getBegin()).replace("STEP", "" + 16);
        String url = app.buildSignedUrl(strUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
                // readData's return value is the count that updateLoadMoreState uses to decide
                // whether more pages may exist.
                int total = feedPager.readData((String) json);
                updateLoadMoreState(total);
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
                // Ends the footer's loading state with an empty message; setNoMoreData is not
                // called, so the more-data flag keeps its previous value.
                listView.onLoadComplete("");
                showToast("网络不给力!");
            }
        });
    }

    @Override
    public void onRefresh() {
        // Both requests run independently and may finish in either order. loadTaskInfo rebinds
        // with reload true, so it does not start another comment fetch on top of
        // refreshCommentList.
        loadTaskInfo();
        refreshCommentList();
    }

    private void loadTaskInfo() {
        StringBuilder sb = new StringBuilder("https://www.app.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        String strUrl = sb.toString().replace("TASK_ID", "" + taskId);
        String url = app.buildSignedUrl(strUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
                if (!StringUtils.isNumeric((String) json)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener((String) json);
                        JSONObject item = (JSONObject) jsonParser.nextValue();
                        taskInfo = new Moment();
                        taskInfo.data(item);

                        // reload true: the comment list is handled by refreshCommentList on this
                        // path, not by bindTaskItem.
                        bindTaskItem(headerHolder, taskInfo, 0, true);
                    } catch (JSONException ex) {

                    } catch (ClassCastException ex) {

                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
                showToast("网络不给力!");
            }
        });
    }

    private void refreshCommentList() {
        StringBuilder sb = new StringBuilder("https://www.app.example/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        String strUrl = sb.toString().replace("TASK_ID", "" + taskId).replace("BEGIN", "0").replace("STEP", "" + 16);
        String url = app.buildSignedUrl(strUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
                // The spinner is stopped only when the layout is on screen. feedPager is cleared
                // first so the refreshed first page replaces the list; unlike loadFirstComments, a
                // numeric reply is still passed to readData.
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                feedPager.clear();
                int total = feedPager.readData((String) json);
                updateLoadMoreState(total);
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                showToast("网络不给力!");
            }
        });
    }

    /**
     * Used when the comment page returns OK: scrolls to the comment header, shows the spinner if
     * the layout is not on screen, and refetches the first page.
     */
    public void reloadCommentList() {
        listView.setSelection(1);
        if (!swipeRefresh.isShown()) {
            swipeRefresh.setRefreshing(true);
        }
        refreshCommentList();
    }

    /**
     * Example: a count of 16 keeps load-more enabled, while 10, or 0 for an empty page, marks the
     * end and shows the end-of-data message. In both branches the adapter is then given
     * feedPager's current list and redrawn.
     */
    private void updateLoadMoreState(int moments) {
        if (moments < 16) {
            listView.onLoadComplete("没有更多数据了");
            listView.setNoMoreData(true);
        } else {
            listView.onLoadComplete("");
            listView.setNoMoreData(false);
        }
        commentAdapter.setComments(feedPager.getComments());
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the task header from a Moment and wires its click handlers. It runs on first load, on
     * refresh, after a follow succeeds and after an upload result, with reload true in every case
     * but the first, so comments are fetched once here. position is not read, and a null item
     * leaves the header as it was.
     */
    public void bindTaskItem(ItemViewHolder holder, Moment item, int position, boolean reload) {
        if (item == null) return;
        // Copied into finals captured by the listeners below, so each listener acts on the task
        // bound at that time.
        final int currentTaskId = item.getTaskId();
        final int currentUserId = item.getUserId();
        final String uri = item.getUri();

        // The viewer owns the task: the manage entry and its split line are shown and the follow
        // button is hidden.
        if (item.getUserId() == app.getUserIndex()) {
            holder.manageButton.setVisibility(View.VISIBLE);
            holder.bottomSplit.setVisibility(View.VISIBLE);
            holder.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTaskPopup(currentTaskId);
                }
            });
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.manageButton.setVisibility(View.GONE);
            holder.bottomSplit.setVisibility(View.GONE);
            // A do-nothing listener replaces any manage handler set on an earlier bind, so the
            // hidden entry cannot open the manage popup.
            holder.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // An already-followed author gets the button hidden, which is how it disappears after
            // followUser succeeds and rebinds.
            if (item.getFollow().equals("yes")) {
                holder.followButton.setImageResource(R.drawable.followed);
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setImageResource(R.drawable.follow);
                holder.followButton.setVisibility(View.VISIBLE);
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(currentUserId);
                }
            });
        }

        if (!item.getFace().equals("")) {
            String faceUrl = item.getFace().contains("http://") ? item.getFace() : "http://" + OssConfig.ossBucketHost + "/" + item.getFace();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(faceUrl, holder.publisherHeader);
        } else {
            holder.publisherHeader.setImageResource(R.drawable.applogo9);
        }
        holder.publisherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpace(currentUserId);
            }
        });

        if (item.getVip() == 1) {
            holder.publisherVipBadge.setVisibility(View.VISIBLE);
        } else {
            holder.publisherVipBadge.setVisibility(View.GONE);
        }

        holder.publisherName.setText(item.getNickname());
        holder.publishTime.setText(formatTime(item.getTime()));

        float award = Float.parseFloat(item.getAward());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String strShang = decimalFormat.format(award);//格式化小数

        SpannableStringBuilder desBuilder;
        // A positive award shows the amount in red. Example: 12.5 formats as "12.50", and the span
        // covers 5 + 5 = 10 characters: the three prefix characters, the five-character amount,
        // then the colon and its space. Zero or a negative award shows the prefix without an
        // amount.
        if (award > 0)
        {
            desBuilder = new SpannableStringBuilder("悬赏￥" + strShang + ": " + item.getDes());
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            desBuilder.setSpan(redSpan, 0, strShang.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
            desBuilder = new SpannableStringBuilder("悬赏: " + item.getDes());

        holder.descriptionView.resetExpandLabel();
        holder.descriptionView.setText(desBuilder);

        CharSequence text = holder.descriptionView.getText();
        // Every URLSpan on the displayed text, apart from tel: links, gets a UrlClickSpan over the
        // same range so taps go through openWebUrl; the copied builder keeps the original spans
        // alongside.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) holder.descriptionView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                if (url.getURL().indexOf("tel:") < 0) {
                    UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            holder.descriptionView.setText(style);
        }

        List<MomentPhoto> photos = item.getPhotoList();
        // Fewer than nine photos means one more may be added, so a placeholder with photoid -1 is
        // appended as the add-picture cell. The contains check, which depends on MomentPhoto's
        // equality, stops repeated binds from appending another.
        if (photos.size() < 9) {
            MomentPhoto addPicPhoto = new MomentPhoto();
            addPicPhoto.setPhotoid(-1);
            addPicPhoto.setTaskid(item.getTaskId());
            addPicPhoto.setUid(item.getUserId());
            if (!photos.contains(addPicPhoto)) {
                photos.add(addPicPhoto);
            }
        }
        holder.contentLayout.setPhotoList(photos);

        int headcount = 0;
        // Counts real photos only. Example: three photos plus the placeholder give a list of four
        // and a header count of 3.
        for (MomentPhoto photo : photos) {
            if (photo.getPhotoid() != -1)
                headcount++;
        }
        holder.contentLayout.setHeaderCount(headcount);
        holder.contentLayout.setOnLayoutItemClickListener(new MomensLayoutView.OnLayoutItemClickListener() {
            @Override
            public void onHeaderClick(View header, int userid) {
                openSpace(userid);
            }

            @Override
            public void onPictureClick(int position) {
                openPhotoPage(uri, position);
            }

            @Override
            public void onAddPictureClick() {
                showMenuPopup();
            }
        });
        // Called after the photo list, header count and listener are all in place.
        holder.contentLayout.update();

        holder.topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
        holder.topicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));
        // addTopicViews clears the layout first, so rebinding does not stack duplicate labels; a
        // null or empty topic list hides the row.
        if (item.getTopic() != null && item.getTopic().size() > 0) {
            holder.topicLayout.setVisibility(View.VISIBLE);
            addTopicViews(holder.topicLayout, item.getTopic());
        } else
            holder.topicLayout.setVisibility(View.GONE);

        // Only the first bind, from loadTaskDetail, fetches the first comment page.
        if (!reload) {
            loadFirstComments();
        }

        // A count of "0" shows the action label instead of a number; the comment and praise counts
        // below follow the same rule.
        if (item.getShare().equals("0")) {
            holder.shareNum.setText("分享");
        } else {
            holder.shareNum.setText(item.getShare());
        }
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(currentTaskId, currentUserId);
            }
        });

        if (item.getDiscussTotal().equals("0")) {
            holder.commentNum.setText("评论");
        } else {
            holder.commentNum.setText(item.getDiscussTotal());
        }
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage();
            }
        });

        // A total count of 0 shows the unpraised icon; any other value shows the praised one.
        if (item.getTotalCount() == 0) {
            holder.praiseImage.setImageResource(R.drawable.icon_praise);
        } else {
            holder.praiseImage.setImageResource(R.drawable.icon_praised);
        }
        if (item.getPraise().equals("0")) {
            holder.praiseNum.setText("赞");
        } else {
            holder.praiseNum.setText(item.getPraise());
        }
        holder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap updates the header at once: the shown number goes up by one, or
                // becomes 1 if it showed the label or nothing, and totalCount is set to 1 so later
                // taps skip this block. Example: "7" becomes "8". praiseTask runs on every tap and
                // does its own login check.
                if (item.getTotalCount() == 0) {
                    holder.praiseImage.setImageResource(R.drawable.icon_praised);
                    if (holder.praiseNum.getText() != null && !holder.praiseNum.getText().toString().equals("") && !holder.praiseNum.getText().toString().equals("赞")) {
                        int praiseCount = Integer.parseInt(holder.praiseNum.getText().toString()) + 1;
                        holder.praiseNum.setText("" + praiseCount);
                    } else {
                        holder.praiseNum.setText("1");
                    }
                    item.setTotalCount(1);
                    item.setPraise(holder.praiseNum.getText().toString());
                }
                praiseTask(currentTaskId);
            }
        });
        // The inline comment preview stays hidden; comments are shown by the list below the
        // header.
        holder.commentLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the label set from scratch, one label per topic in list order.
     */
    private void addTopicViews(FlowLayout topicLayout, List<Topic> topics) {
        topicLayout.removeAllViews();
        for (Topic topic : topics) {
            EPTextView label = createTopicView(topic);
            topicLayout.addView(label);
        }
    }

    /**
     * One topic label: wrap-content, 4dp padding on every side, centered, styled from the fields
     * set in initData, with the title wrapped in '#'; a tap opens that topic.
     */
    private EPTextView createTopicView(final Topic topic) {
        EPTextView label = new EPTextView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(lp);
        label.setPadding(DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        label.setTextColor(labelTextColor);
        label.setBackgroundResource(labelBackground);
        label.setText("#" + topic.getTitle() + "#");
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopicLabel(topic);
            }
        });
        return label;
    }

    private void openTopicLabel(Topic topic) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", topic);
        // LabelActivity receives the Topic object under "type" and 0 under "from".
        intent.putExtra("from", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    private void shareTask(int moments_id, int user_id) {
        shareTaskId = moments_id;
        shareUserId = user_id;

        ShareUtils.shareTaskByCustomer(sharePanel, listView, new ShareCallback(shareHandler),
                new String[]{taskInfo.getDes(), taskInfo.getDes(),
                        taskInfo.getFace().contains("http://") ? taskInfo.getFace().replace("http://", "") : OssConfig.ossBucketHost + "/" + taskInfo.getFace(),
                        "" + taskInfo.getTaskId()});
    }

    /**
     * what 0, 1 and 2 mean success, failure and cancel; only success is reported to the server.
     * The share panel is dismissed for every message, unknown codes included, and returning false
     * lets the Handler's own handleMessage run too.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    showToast("分享成功");
                    reportShareSuccess();
                    break;
                case 1:
                    showToast("分享失败");
                    break;
                case 2:
                    showToast("分享取消");
                    break;
            }
            if (sharePanel != null) {
                sharePanel.dismiss();
            }
            return false;
        }
    });

    /**
     * Fire-and-forget report of a completed share whose callbacks ignore the outcome. It reads
     * shareTaskId and shareUserId, so it depends on shareTask having set them first.
     */
    private void reportShareSuccess() {
        String signedUrl = app.buildSignedUrl("https://www.app.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        String url = signedUrl.replace("TASK_ID", "" + shareTaskId).replace("TUSER_ID", "" + shareUserId);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
            }
        });
    }

    private void praiseTask(final int taskid) {
        // A user index of 0 means signed out: the login page is shown and no request is sent.
        // Otherwise only a failed praise request is surfaced, as a toast.
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            String signedUrl = app.buildSignedUrl("https://www.app.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
            String url = signedUrl.replace("TASK_ID", "" + taskid);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object json) {
                }

                @Override
                public void onFailure(Throwable t, int i, String strMsg) {
                    showToast("网络不给力！");
                }
            });
        }
    }

    /**
     * Same login gate as praiseTask. When the reply's "stat" is "ok", taskInfo is marked followed
     * and the header rebound without refetching comments; the "msg" text is shown in a dialog
     * either way, even when empty or absent.
     */
    private void followUser(int user_id) {
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            String signedUrl = app.buildSignedUrl("https://www.app.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
            String url = signedUrl.replace("USER_ID", "" + user_id);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object json) {
                    if (!StringUtils.isNumeric((String) json)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener((String) json);
                            JSONObject rootObject = (JSONObject) jsonParser.nextValue();
                            String stat = "";
                            String msg = "";
                            if (rootObject.has("stat"))
                                stat = rootObject.getString("stat");
                            if (rootObject.has("msg"))
                                msg = rootObject.getString("msg");
                            if (stat.equals("ok")) {
                                taskInfo.setFollow("yes");
                                bindTaskItem(headerHolder, taskInfo, 0, true);
                            }
                            showMessage(msg);
                        } catch (JSONException ex) {

                        } catch (ClassCastException ex) {

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int i, String strMsg) {
                    showToast("网络不给力！");
                }
            });
        }
    }

    private void showMessage(String msg) {
        DialogUtils.showMessageDialog(this, msg);
    }

    /**
     * Routes a tap on a link in the description to openWebUrl with the link's original URL.
     */
    private class UrlClickSpan extends ClickableSpan {
        private String url;

        UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            openWebUrl(url);
        }
    }

    private void openWebUrl(String url) {
        DeepLinkIntent intent = new DeepLinkIntent(this, "qzweb://1&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
        if (url.contains("http://"))
            intent.putExtra("isHttp", 1);
        else if (url.contains("https://"))
            intent.putExtra("isHttp", 2);
        if (intent.handled) {
            startActivity(intent);
        }
    }

    private void openPhotoPage(String uri, int position) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
        intent.putExtra("position", position);
        if (intent.handled) {
            startActivity(intent);
        }
        // The slide-in transition is applied even when the deep link was not handled.
        overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    private void openSpace(int userid) {
        // Opens a user's space page by id; reached from the author avatar, photo headers in the
        // content layout and commenters via itemHandler.
        DeepLinkIntent intent = new DeepLinkIntent(this, "qzspace://" + userid);
        if (intent.handled) {
            intent.putExtra("flag", 0);
            startActivity(intent);
        }
    }

    private void openCommentPage() {
        // Same login gate as praiseTask. Request code 2 ties the comment page's OK result to
        // reloadCommentList in onActivityResult.
        if (app.getUserIndex() == 0) {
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
     * Praises one comment by id, as sent by CommentAdapter through itemHandler; the reply is
     * ignored and failures are not shown.
     */
    private void praiseComment(int comment_id) {
        StringBuilder sb = new StringBuilder("https://www.app.example/qz/mdpraise.php?did=COMMENT_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        String strUrl = sb.toString().replace("COMMENT_ID", "" + comment_id);
        String url = app.buildSignedUrl(strUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());

        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
            }
        });
    }

    /**
     * Wraps the single comment in a one-element list under "mlist" for CommentPhotoShowActivity.
     */
    private void showCommentPhotos(Comment comment) {
        List<Comment> mlist = new ArrayList<Comment>();
        mlist.add(comment);
        Intent intent = new Intent(this, CommentPhotoShowActivity.class);
        Bundle b2 = new Bundle();
        b2.putParcelableArrayList("mlist", (ArrayList<? extends Parcelable>) mlist);
        intent.putExtras(b2);
        startActivity(intent);
    }

    /**
     * Receives popup choices from popupFactory. Codes 1, 2, 5 and 6 start an upload deep link
     * whose scheme depends on the choice, each carrying the mtap template with task and owner ids
     * filled in, under request code 1 so the uploaded photos reach onActivityResult; the menu is
     * dismissed even when msg.obj is null. Codes 7 and 8 open the award or manage page for the
     * task id in arg1 and dismiss the task popup.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity2.this, "uploadmomentscapture" + "://" + taskId);
                        if (intent.handled) {
                            StringBuilder sb = new StringBuilder("https://www.app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
                            String strUrl = sb.toString().replace("TASK_ID", "" + taskId)
                                    .replace("TUSER_ID", "" + taskInfo.getUserId());
                            intent.putExtra("url", strUrl);
                            startActivityForResult(intent, 1);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity2.this, "uploadmomentalbum" + "://" + taskId);
                        if (intent.handled) {
                            StringBuilder sb = new StringBuilder("https://www.app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
                            String strUrl = sb.toString().replace("TASK_ID", "" + taskId)
                                    .replace("TUSER_ID", "" + taskInfo.getUserId());
                            intent.putExtra("url", strUrl);
                            startActivityForResult(intent, 1);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 5:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity2.this, "upoad1pic" + "://" + taskId);
                        if (intent.handled) {
                            StringBuilder sb = new StringBuilder("https://www.app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
                            String strUrl = sb.toString().replace("TASK_ID", "" + taskId)
                                    .replace("TUSER_ID", "" + taskInfo.getUserId());
                            intent.putExtra("url", strUrl);
                            startActivityForResult(intent, 1);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsTaskDetailActivity2.this, "uploadcartoon" + "://" + taskId);
                        if (intent.handled) {
                            StringBuilder sb = new StringBuilder("https://www.app.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
                            String strUrl = sb.toString().replace("TASK_ID", "" + taskId)
                                    .replace("TUSER_ID", "" + taskInfo.getUserId());
                            intent.putExtra("url", strUrl);
                            startActivityForResult(intent, 1);
                        }
                    }
                    menuPopup.dismiss();
                    break;
                case 7:
                    openAwardPage(msg.arg1);
                    taskPopup.dismiss();
                    break;
                case 8:
                    openManagePage(msg.arg1);
                    taskPopup.dismiss();
                    break;
            }
            return false;
        }
    });

    /**
     * Opens the award page for a task when the deep link is handled, under request code 3.
     */
    private void openAwardPage(int taskid) {
        DeepLinkIntent intent = new DeepLinkIntent(this, "awardpage" + "://" + taskid);
        if (intent.handled) {
            startActivityForResult(intent, 3);
        }
    }

    private void openManagePage(int taskid) {
        // Same login gate as praiseTask; a handled deep link opens the manage page under request
        // code 4.
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            DeepLinkIntent intent = new DeepLinkIntent(this, "managepage" + "://" + taskid);
            if (intent.handled) {
                startActivityForResult(intent, 4);
            }
        }
    }

    /**
     * Row actions posted by CommentAdapter: 1 praises the comment whose id is in arg1, 2 opens the
     * space of the user in arg1, 4 opens the photos of the Comment in obj; other codes do nothing.
     */
    private Handler itemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            app.getUserIndex();

            switch (msg.what) {
                case 1:
                    int comment_id = msg.arg1;
                    praiseComment(comment_id);
                    break;

                case 2:
                    int user_id = msg.arg1;
                    openSpace(user_id);
                    break;
                case 4:
                    Comment comment = (Comment) msg.obj;
                    showCommentPhotos(comment);
                    break;
            }
            return false;
        }
    });

    /**
     * Requests the first comment page, begin 0 and 16 per page, once per screen from the first
     * bindTaskItem. The spinner is stopped on both outcomes; unlike refreshCommentList, a numeric
     * reply leaves feedPager and the list untouched.
     */
    private void loadFirstComments() {
        StringBuilder sb = new StringBuilder("https://www.app.example/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        String strUrl = sb.toString().replace("TASK_ID", "" + taskId).replace("BEGIN", "0").replace("STEP", "" + 16);
        String url = app.buildSignedUrl(strUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object json) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                if (!StringUtils.isNumeric((String) json)) {
                    feedPager.clear();
                    int total = feedPager.readData((String) json);
                    updateLoadMoreState(total);
                }
            }

            @Override
            public void onFailure(Throwable t, int i, String strMsg) {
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
     * Each recognised picType code selects one of six capture menus. An unrecognised code leaves
     * menuPopup null, so nothing is shown and the next tap tries again; once a menu exists it is
     * reused whatever the current picType.
     */
    private void showMenuPopup() {
        String strPicType = taskInfo.getPicType();
        if (menuPopup == null) {
            if (strPicType.equals("100"))
                menuPopup = popupFactory.getCapturePopup();
            else if (strPicType.equals("110"))
                menuPopup = popupFactory.getCapturePopupMenu3();
            else if (strPicType.equals("111"))
                menuPopup = popupFactory.getCapturePopupMenu2();
            else if (strPicType.equals("10"))
                menuPopup = popupFactory.getCapturePopupMenu4();
            else if (strPicType.equals("1101"))
                menuPopup = popupFactory.getCapturePopupMenu5();
            else if (strPicType.equals("1111"))
                menuPopup = popupFactory.getCapturePopupMenu6();
        }
        if (menuPopup != null) {
            menuPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            menuPopup.update();
        }
    }

    private void showTaskPopup(final int taskid) {
        // Same login gate as praiseTask. The task id is pushed to popupFactory before the cached
        // popup is shown, so its manage and award choices carry the task tapped last.
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            popupFactory.setTaskid(taskid);
            if (taskPopup == null) {
                taskPopup = popupFactory.getManagePopup();
            }
            if (taskPopup != null) {
                taskPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
                taskPopup.update();
            }
        }
    }

    /**
     * Times from today, including later today, get the today prefix plus the clock part, and times
     * from yesterday the yesterday prefix; older times, or text that does not parse, are returned
     * unchanged. substring(11) drops the "yyyy-MM-dd " part, so an input ending in 14:05:09 shows
     * that clock time.
     */
    private String formatTime(String time) {
        String result = time;
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        long todayZero = todayCal.getTimeInMillis();

        // One day back from today's midnight gives yesterday's midnight, the lower bound of the
        // yesterday range.
        todayCal.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayZero = todayCal.getTimeInMillis();

        try {
            Date dt = formator.parse(time);
            if (dt.getTime() >= todayZero) {
                result = "今天 " + time.substring(11, time.length());
            } else if (dt.getTime() >= yesterdayZero && dt.getTime() < todayZero) {
                result = "昨天 " + time.substring(11, time.length());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled: request code 1 comes from the upload intents in
        // popupHandler, 2 from the comment page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String result = data.getStringExtra("result");
                    int updateTask = data.getIntExtra("taskid", 0);
                    // New photos are merged into the task's list: placeholders are removed first
                    // so uploads land before the add cell, uploads already present are skipped,
                    // and a placeholder is re-added while under nine. Example: four photos and a
                    // placeholder with three uploads give 4, then 7, then 8 with the new
                    // placeholder.
                    if (!StringUtils.isNumeric(result)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(result);
                            JSONObject rootObject = (JSONObject) jsonParser.nextValue();
                            String stat = "";
                            String msg = "";
                            JSONArray list = null;

                            if (rootObject.has("stat"))
                                stat = rootObject.getString("stat");
                            if (rootObject.has("msg"))
                                msg = rootObject.getString("msg");
                            if (rootObject.has("list"))
                                list = rootObject.getJSONArray("list");

                            if (list != null && list.length() > 0) {
                                List<MomentPhoto> photos = taskInfo.getPhotoList();
                                if (photos != null) {
                                    Iterator<MomentPhoto> iterator = photos.iterator();
                                    while (iterator.hasNext()) {
                                        MomentPhoto photo = iterator.next();
                                        if (photo.getPhotoid() == -1) {
                                            iterator.remove();
                                        }
                                    }
                                    for (int i = 0; i < list.length(); i++) {
                                        MomentPhoto photo = new MomentPhoto();
                                        photo.data((JSONObject) list.get(i));
                                        if (!photos.contains(photo)) {
                                            photos.add(photo);
                                        }
                                    }
                                    if (photos.size() < 9) {
                                        MomentPhoto addPicPhoto = new MomentPhoto();
                                        addPicPhoto.setPhotoid(-1);
                                        addPicPhoto.setTaskid(updateTask);
                                        if (!photos.contains(addPicPhoto)) {
                                            photos.add(addPicPhoto);
                                        }
                                    }
                                    // reload true rebinds the header with the merged photos
                                    // without refetching comments.
                                    bindTaskItem(headerHolder, taskInfo, 0, true);
                                }

                            }

                        } catch (JSONException ex) {

                        } catch (ClassCastException ex) {

                        }
                    }
                    break;
                case 2:
                    reloadCommentList();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back control, returns RESULT_OK carrying this task id to the
        // caller.
        Intent data = new Intent();
        data.putExtra("taskid", taskId);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * View references for the single task header, filled once by bindHeaderViews and written again
     * on every bindTaskItem.
     */
    private class ItemViewHolder {
        LinearLayout shangbaRoot;
        ImageView followButton;
        CircleImageView publisherHeader;
        ImageView publisherVipBadge;
        TextView publisherName;
        TextView publishTime;
        CollapsibleTextView2 descriptionView;
        LinearLayout shareButton;
        TextView shareNum;
        LinearLayout commentButton;
        TextView commentNum;
        LinearLayout praiseButton;
        ImageView praiseImage;
        TextView praiseNum;
        LinearLayout manageButton;
        ImageView bottomSplit;

        MomensLayoutView contentLayout;
        FlowLayout topicLayout;

        LinearLayout commentLayout;
        TextView comment1View;
        TextView comment2View;
        TextView comment3View;
        /**
         * comment1View to comment3View in display order.
         */
        List<TextView> commentViews;
        TextView commentMoreView;
    }
}
