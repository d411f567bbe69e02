/*
 * Shows one post in detail: it fetches the post as JSON by the "taskid" extra, binds it into a
 * header view at the top of a list, and fills the list below with either comments or award
 * entries. onCreate must run initData, then initViews, then loadTaskDetail, because the views need
 * the adapters and sizes from initData and the detail request needs the header holder and refresh
 * layout from initViews. listMode picks which data set, adapter, load-more request and refresh
 * request are used. Follow, award, comment and praise actions first check whether a user is logged
 * in. Their results change the cached qiushangItem and call bindItem again with updated=true, so
 * the comment list is not reloaded. Comment and award pages are fetched 16 at a time, and a short
 * page marks the end of the list.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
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
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements both the pull-to-refresh and the load-more callbacks. onRefresh and onLoadMore each
 * send the work to the comment requests or the award requests according to listMode.
 */
public class QzqQiushangDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    /**
     * Side length in pixels of each of the three square thumbnails in the mode-5 grid, set to
     * 372/1080 of the screen width. For example, a 1080px-wide screen gives 372px and a 720px
     * screen gives 248px.
     */
    private int gridImageSize;
    private Context mContext;
    private PhotoApplication app;
    /**
     * Read from the "taskid" extra. A value of 0 skips all the size setup in initData and the
     * request in loadTaskDetail, so bindItem is never called for it.
     */
    private int taskId;
    /**
     * Read from the "comment" extra: 1 opens the comment tab at once and 2 opens the award tab.
     * Only 0 lets bindItem start the first comment load.
     */
    private int commentTab;
    /**
     * Stays null until loadTaskDetail parses a response. After that, the award, follow and comment
     * results change it in place and rebind it, so the header shows counts without another detail
     * request.
     */
    private Moment2 qiushangItem;
    /**
     * Height of the four-picture block in mode 1, which is three quarters of (screen width −
     * 32dp). For example, 1080px wide at density 3 gives (1080 − 96) × 3 / 4 = 738px.
     */
    private int singleImageHeight;
    /**
     * Side of the square content container for modes other than 0 and 1.
     */
    private int imageHeight;
    /**
     * Upper limit on the aspect-scaled container height for modes 0 and 1.
     */
    private int maxImageHeight;
    /**
     * Width of the content container for modes 0 and 1, which is the screen width minus 10dp.
     */
    private int contentWidth;
    private float topicTextSize;
    private int topicTextColor;
    private int topicBackground;
    private LoadMoreListView listView;
    private TextView emptyView;

    private DisplayImageOptions imageOptions;
    private SwipeRefreshLayout swipeRefresh;
    private View headerView;
    private TextView headerCommentTxt;
    private View headerCommentBottom;
    private TextView headerPraiseTxt;
    private View headerPraiseBottom;
    private View commentHeaderView;
    private LinearLayout headerCommentBtn;
    private LinearLayout headerPraiseBtn;
    /**
     * Copied from the loaded post's uid and passed on as the shared user's id when a share is
     * reported.
     */
    private int publisherId;
    /**
     * Stored by shareTask when a share starts and read by reportShare only after shareHandler
     * receives a success message.
     */
    private int shareTaskId;
    private int shareUserId;
    /**
     * The only holder in this screen. It points into headerView and is filled once by
     * bindItemViews, and every call to bindItem rewrites the same views.
     */
    private PostViewHolder itemHolder;

    //底部栏的按钮，根据标签切换
    private TextView bottomCommentBtn;
    private ImageView bottomAwardBtn;

    /**
     * Read by onLoadMore, onRefresh and updateListState to pick the data set and adapter, and set
     * only by setCommentAdapter and the two switch methods.
     */
    private int listMode = 1;//1 评论列表；2 打赏列表


    private TaskPopupManager awardDialog;
    private SharePopup sharePage;

    /**
     * Receives share outcomes through the ShareCallback built in shareTask. Only a success message
     * reports the share to the server, and every outcome, including an unknown one, closes the
     * share popup. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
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
                    break;
            }

            if (sharePage != null) {
                sharePage.dismiss();
            }
            return false;
        }
    });


    /**
     * Collects comment pages. Its getBegin value is the offset for the next page request, and
     * clear() is called before a load from offset 0.
     */
    private CommentListResponse commentData;
    private CommentAdapter commentAdapter;

    /**
     * Collects award pages in the same way that commentData collects comment pages, and is read
     * through the "awardlist" key.
     */
    private ParticipantListParser awardData;
    private AwardAdapter awardAdapter;
    //handle the user selected award amount
    private Handler awardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int taskid = msg.arg1;
                    String awardAmount = "0.01";
                    sendAward(taskid, awardAmount);
                    break;
                case 2:
                    int awardid = msg.arg1;
                    awardAmount = (String) msg.obj;
                    sendAward(awardid, awardAmount);
                    break;
                default:
                    break;
            }

            if (awardPopup != null) {
                awardPopup.dismiss();
            }
            return false;
        }
    });

    private PopupWindow awardPopup;

    /**
     * Receives row actions from both adapters. Message 1 likes the comment whose id is in arg1,
     * message 2 opens the user space for the uid in arg1, and message 4 opens the photos of the
     * Comment in obj. Other codes are ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            app.getUserIndex();
            switch (msg.what) {
                case 1:
                    int commentId = msg.arg1;
                    likeComment(commentId);
                    break;
                case 2:
                    int uid = msg.arg1;
                    openUserSpace(uid);
                    break;
                case 4:
                    Comment photoComment = (Comment) msg.obj;
                    openCommentPhotos(photoComment);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * A copy of the tab bar that sits above the list and is shown only after the post header has
     * scrolled away. Its views and the ones in commentHeaderView share ids, so both sets must be
     * updated together by showCommentTab and showPraiseTab.
     */
    private LinearLayout stickyHeader;
    private LinearLayout commentBtn;
    private TextView commentTxt;
    private View commentBottom;
    private LinearLayout praiseBtn;
    private TextView praiseTxt;
    private View praiseBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qzq_qiushang_detail);

        // Order matters: initViews uses the adapters from initData, and loadTaskDetail uses
        // swipeRefresh and itemHolder from initViews.
        initData();
        initViews();
        loadTaskDetail();
    }

    private void initData() {
        mContext = this;
        app = PhotoApplication.getInstance();
        commentData = new CommentListResponse();
        // Each adapter starts on the list its data object holds. updateListState hands that list
        // to the adapter again after every load.
        commentAdapter = new CommentAdapter(this, commentData.getComments(), mHandler);
        awardData = new ParticipantListParser();
        awardAdapter = new AwardAdapter(this, awardData.getList(), mHandler);
        // Used only for the main content image. The same drawable stands in while loading, for an
        // empty uri and on failure. RGB_565 stores each pixel in two bytes instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_qs)
                .showImageForEmptyUri(R.drawable.icon_qs)
                .showImageOnFail(R.drawable.icon_qs)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        taskId = getIntent().getIntExtra("taskid", 0);
        commentTab = getIntent().getIntExtra("comment", 0);
        // Without a task id, the sizes, sharePage and topic styling stay at their defaults.
        // Nothing calls bindItem in that case, because loadTaskDetail also returns early.
        if (taskId != 0) {
            singleImageHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 32)) * 3/4;
            contentWidth = DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 10);
            sharePage = new SharePopup(this);
            sharePage.setSiteUrl("http://www.app-share.example/qzxsweb/pmintask.php?tid=");
            awardDialog = new TaskPopupManager(mContext, app, awardHandler);
            maxImageHeight = DisplayUtil.dip2px(mContext, 253);
            imageHeight = DisplayUtil.dip2px(mContext, 216);
            // Integer arithmetic: multiplying before dividing keeps precision, so 1080 × 372 /
            // 1080 is exactly 372.
            gridImageSize = DisplayUtil.getDisplayWidthPixels(mContext) * 372 / 1080;
            //话题字体
            topicTextSize = mContext.getResources().getDimension(R.dimen.text_size_h5);
            topicTextColor = mContext.getResources().getColor(R.color.qiezi_black);
            topicBackground = R.drawable.bg_cornerrect_topic_label;
        }

    }

    private void initViews() {
        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_task_detail_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomCommentBtn = (TextView) findViewById(R.id.moments_task_detail_bottom_comment);
        bottomCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentPage();
            }
        });

        bottomAwardBtn = (ImageView) findViewById(R.id.moments_task_detail_bottom_btn_1fen);
        bottomAwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAwardDialog(taskId);
            }
        });

        stickyHeader = (LinearLayout) findViewById(R.id.moments_task_detail_comment_header);

        commentBtn = (LinearLayout) findViewById(R.id.moments_tasks_detail_comment_btn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentTab();
            }
        });
        commentTxt = (TextView) findViewById(R.id.moments_tasks_detail_comment_txt);
        commentBottom = findViewById(R.id.moments_tasks_detail_comment_bottom);

        praiseBtn = (LinearLayout) findViewById(R.id.moments_tasks_detail_praise_btn);
        praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPraiseTab();
            }
        });
        praiseTxt = (TextView) findViewById(R.id.moments_tasks_detail_praise_txt);
        praiseBottom = findViewById(R.id.moments_tasks_detail_praise_bottom);

        emptyView = (TextView) findViewById(R.id.tv_no_data);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);
        // Setting this listener replaces the list's own listener, so both callbacks must be passed
        // on to listView or load-more detection stops working.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the post header. Once it is scrolled off, the in-list tab bar
                // reaches the top, and the fixed copy takes its place.
                if (firstVisibleItem >= 1) {
                    stickyHeader.setVisibility(View.VISIBLE);
                } else {
                    stickyHeader.setVisibility(View.GONE);
                }
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        listView.setLoadMoreListen(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // Inflated without a parent, so the ListView supplies its layout parameters when the view
        // is added as a header.
        headerView = getLayoutInflater().inflate(R.layout.activity_qiezi_qiushang_item3, null);
        itemHolder = new PostViewHolder();
        bindItemViews(headerView);

        commentHeaderView = getLayoutInflater().inflate(R.layout.qiushang_comment_header, null);

        headerCommentBtn = (LinearLayout) commentHeaderView.findViewById(R.id.moments_tasks_detail_comment_btn);
        headerCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentTab();
            }
        });
        headerCommentTxt = (TextView) commentHeaderView.findViewById(R.id.moments_tasks_detail_comment_txt);
        headerCommentBottom = commentHeaderView.findViewById(R.id.moments_tasks_detail_comment_bottom);
        headerPraiseBtn = (LinearLayout) commentHeaderView.findViewById(R.id.moments_tasks_detail_praise_btn);
        headerPraiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPraiseTab();
            }
        });
        headerPraiseTxt = (TextView) commentHeaderView.findViewById(R.id.moments_tasks_detail_praise_txt);
        headerPraiseBottom = commentHeaderView.findViewById(R.id.moments_tasks_detail_praise_bottom);

        // Inflated against listView but not attached, so it gets the list's layout parameters.
        // addFooterView then attaches it.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_placeholder,listView,false);
        footerView.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        listView.addFooterView(footerView);

        // Order matters: position 0 is the post and position 1 is the tab header, which is why the
        // list methods call setSelection(1) to bring the tabs to the top.
        listView.addHeaderView(headerView);
        listView.addHeaderView(commentHeaderView);
        // Called after the headers are added, because older ListView versions reject addHeaderView
        // once an adapter is set.
        setCommentAdapter("");
        // With 1 or 2, the chosen list loads now. With 0, the list stays empty until bindItem
        // calls loadFirstComments after the detail arrives.
        if (commentTab == 1) {
            showCommentTab();
        } else if (commentTab == 2){
            showPraiseTab();
        }
    }

    /**
     * Must run before bindItem, which reads every field of itemHolder. The ids come from the post
     * layout, so a layout without one of these ids leaves that field null.
     */
    private void bindItemViews(View convertView) {
        itemHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.qiushang_root);
        itemHolder.followBtn = (ImageView) convertView.findViewById(R.id.moments_item_btn_follow);
        itemHolder.publisherAvatar = (CircleImageView) convertView.findViewById(R.id.moments_item_publisher_header);
        itemHolder.publisherVipIcon = (ImageView) convertView.findViewById(R.id.moments_item_publisher_header_vip);
        itemHolder.publisherName = (TextView) convertView.findViewById(R.id.moments_item_publisher_name);
        itemHolder.publishTime = (TextView) convertView.findViewById(R.id.moments_item_publisher_time);
        itemHolder.publishTitle = (TextView) convertView.findViewById(R.id.moments_item_publish_title);
        itemHolder.description = (CollapsibleTextView2) convertView.findViewById(R.id.moments_item_publish_description);

        itemHolder.shareBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_share_btn);
        itemHolder.commentBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_comment_btn);
        itemHolder.praiseBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_praise_btn);
        itemHolder.awardBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_award_btn);
        itemHolder.praiseImg = (ImageView) convertView.findViewById(R.id.moments_item_praise_img);
        itemHolder.praiseNum = (TextView) convertView.findViewById(R.id.moments_item_praise_num);
        itemHolder.commentNum = (TextView) convertView.findViewById(R.id.moments_item_comment_num);
        itemHolder.shareNum = (TextView) convertView.findViewById(R.id.moments_item_share_num);
        itemHolder.awardNum = (TextView) convertView.findViewById(R.id.moments_item_award_num);

        itemHolder.contentImage = (ImageView) convertView.findViewById(R.id.moments_item_content_layout);
        itemHolder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.moments_item_content_layout_layout);
        itemHolder.contentStoryIcon = (ImageView) convertView.findViewById(R.id.moments_item_content_story);
        itemHolder.contentPlayIcon = (ImageView) convertView.findViewById(R.id.moments_item_content_play);
        itemHolder.contentLookText = (TextView) convertView.findViewById(R.id.moments_item_content_look);

        itemHolder.picLayout1 = (LinearLayout) convertView.findViewById(R.id.moments_item_pic_layout_1);
        itemHolder.picLayout1Pic1 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic1);
        itemHolder.picLayout1Count = (TextView) convertView.findViewById(R.id.moments_item_pic_layout_1_count);
        itemHolder.picLayout1Pic2 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic2);
        itemHolder.picLayout1Pic3 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic3);
        itemHolder.picLayout1Pic4 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic4);
        itemHolder.picLayout1Yifen = (TextView) convertView.findViewById(R.id.moments_item_pic_layout_1_yifen);

        itemHolder.picLayout2 = (LinearLayout) convertView.findViewById(R.id.moments_item_pic_layout_2);
        itemHolder.picLayout2Pic = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_2_pic);
        itemHolder.picLayout2Title = (TextView) convertView.findViewById(R.id.moments_item_pic_layout_2_title);
        itemHolder.picLayout2Yifen = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_2_yifen);

        itemHolder.picLayout3 = (LinearLayout) convertView.findViewById(R.id.moments_item_pic_layout_3);
        itemHolder.picLayout3Pic1 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_pic1);
        itemHolder.picLayout3Pic2 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_pic2);
        itemHolder.picLayout3Pic3 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_pic3);
        itemHolder.picLayout3Num = (TextView) convertView.findViewById(R.id.moments_item_pic_layout_3_num);
        itemHolder.picLayout3Yifen = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_yifen);

        itemHolder.topicLayout = (FlowLayout) convertView.findViewById(R.id.topic_layout);

        itemHolder.awardPreshowLayout = (LinearLayout) convertView.findViewById(R.id.moments_item_award_preshow_layout);
        itemHolder.awardPreshow = (TextView) convertView.findViewById(R.id.moments_item_award_preshow);

        itemHolder.commentPreshowLayout = (LinearLayout) convertView.findViewById(R.id.moments_item_comment_preshow);
        itemHolder.comment1 = (TextView) convertView.findViewById(R.id.comment1);
        itemHolder.comment2 = (TextView) convertView.findViewById(R.id.comment2);
        itemHolder.comment3 = (TextView) convertView.findViewById(R.id.comment3);
        itemHolder.commentMore = (TextView) convertView.findViewById(R.id.comment_more);

        // Groups the three preview TextViews into one list. bindItem hides their layout and does
        // not fill them.
        itemHolder.commentViews = new ArrayList<TextView>();
        itemHolder.commentViews.add(itemHolder.comment1);
        itemHolder.commentViews.add(itemHolder.comment2);
        itemHolder.commentViews.add(itemHolder.comment3);
    }


    /**
     * Updates the fixed and the in-list tab bars in the same way so they never disagree. It also
     * swaps the bottom action to the comment button before changing the list.
     */
    private void showCommentTab() {
        commentTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
        commentBottom.setVisibility(View.VISIBLE);
        praiseTxt.setTextColor(getResources().getColor(R.color.qiezi_gray2));
        praiseBottom.setVisibility(View.GONE);

        headerCommentTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
        headerCommentBottom.setVisibility(View.VISIBLE);
        headerPraiseTxt.setTextColor(getResources().getColor(R.color.qiezi_gray2));
        headerPraiseBottom.setVisibility(View.GONE);

        bottomCommentBtn.setVisibility(View.VISIBLE);
        bottomAwardBtn.setVisibility(View.GONE);

        switchToCommentList();
    }

    /**
     * Mirrors showCommentTab for the award tab, and shows the award button in place of the comment
     * button.
     */
    private void showPraiseTab() {
        commentTxt.setTextColor(getResources().getColor(R.color.qiezi_gray2));
        commentBottom.setVisibility(View.GONE);
        praiseTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
        praiseBottom.setVisibility(View.VISIBLE);

        headerCommentTxt.setTextColor(getResources().getColor(R.color.qiezi_gray2));
        headerCommentBottom.setVisibility(View.GONE);
        headerPraiseTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
        headerPraiseBottom.setVisibility(View.VISIBLE);

        bottomCommentBtn.setVisibility(View.GONE);
        bottomAwardBtn.setVisibility(View.VISIBLE);

        switchToAwardList();
    }

    /**
     * Attaches the comment adapter and sets listMode without starting a request. The list stays
     * empty until a load fills commentData.
     */
    private void setCommentAdapter(String ns) {
        listView.setAdapter(commentAdapter);
        listMode = 1;
    }


    /**
     * Both are true until the first load of their list succeeds. Tab switches reload only while
     * the flag is true, while pull-to-refresh and refreshComments reload either way.
     */
    private boolean awardNeedsRefresh = true;
    private boolean commentNeedsRefresh = true;

    /**
     * setAdapter resets the list's scroll position, so setSelection(1) then puts the tab header
     * back at the top. The reload runs only the first time, or until a load succeeds.
     */
    private void switchToCommentList() {
        listView.setAdapter(commentAdapter);
        listMode = 1;
        if (commentNeedsRefresh) {
            reloadCommentList();
        }
        listView.setSelection(1);
    }

    /**
     * Same steps as switchToCommentList, for the award adapter, awardData and awardNeedsRefresh.
     */
    private void switchToAwardList() {
        listView.setAdapter(awardAdapter);
        listMode = 2;
        if (awardNeedsRefresh) {
            reloadAwardList();
        }
        listView.setSelection(1);
    }

    /**
     * Fills the header from info. updated=false is used only by the first bind after
     * loadTaskDetail, and it triggers the first comment load when no tab was preselected. Rebinds
     * after local changes pass true, so the list is not fetched again. A null info leaves the
     * views untouched.
     */
    public void bindItem(PostViewHolder holder, final Moment2 info, final int position, boolean updated) {
        if (info != null) {
            final int infoId = info.getId();
            final int uid = info.getUid();
            final String uri = info.getUri();

            // An empty listener still makes the root clickable, so taps on it stop here.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The follow button is hidden for the user's own post and for an account whose follow
            // value is exactly "yes". Otherwise it is shown and calls followUser with the
            // publisher's uid.
            if (uid == app.getUserIndex()) {//自己的发布
                holder.followBtn.setVisibility(View.GONE);
            } else {
                if (!StringUtils.isEmpty(info.getFollow()) && info.getFollow().equals("yes")) {//已关注
                    holder.followBtn.setVisibility(View.GONE);
                } else {
                    holder.followBtn.setVisibility(View.VISIBLE);
                }
                holder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(uid);
                    }
                });
            }

            if (!info.getFace().equals("")) {
                String facePath = info.getFace().contains("http://")?info.getFace():"http://" + OssConfig.ossBucketHost + "/" + info.getFace();
                ImageLoader.getInstance().displayImage(facePath, holder.publisherAvatar);
                holder.publisherAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserSpace(uid);
                    }
                });
            } else {
                holder.publisherAvatar.setImageResource(R.drawable.applogo9);
                holder.publisherAvatar.setOnClickListener(null);
            }
            if (info.getVip() == 1) {
                holder.publisherVipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.publisherVipIcon.setVisibility(View.GONE);
            }
            holder.publisherName.setText(info.getNickname());

            holder.publishTime.setText(formatTime(info.getTime()));

            if (!StringUtils.isEmpty(info.getTitle())) {
                holder.publishTitle.setVisibility(View.VISIBLE);
                holder.publishTitle.setText(info.getTitle());
            } else {
                holder.publishTitle.setVisibility(View.GONE);
            }

            holder.description.resetExpandLabel();
            if (StringUtils.isEmpty(info.getDes())) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(info.getDes());
            }

            // Modes 0 and 1 use the full content width, and the height follows the picture's
            // aspect ratio up to maxImageHeight. For example, with width 1050 and a 1000×500
            // picture: 1050 × 500 / 1000 = 525. A picture width of 0 leaves the previous height
            // unchanged. Other modes use an imageHeight square.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
            if (info.getMode() == 0 || info.getMode() == 1) {
                lp.width = contentWidth;
                if (info.getWidth() > 0) {
                    int layoutHeight = contentWidth * info.getHeight() / info.getWidth();
                    if (layoutHeight > maxImageHeight) {
                        layoutHeight = maxImageHeight;
                    }
                    lp.height = layoutHeight;
                }
            } else {
                lp.width = imageHeight;
                lp.height = imageHeight;
            }
            holder.contentContainer.setLayoutParams(lp);

            // Mode 1 shows an album icon when there is more than one picture. Otherwise picType 1
            // hides the badge, and 2 and 3 choose its drawable. Any other picType leaves it
            // visible with the drawable it already had.
            if (info.getMode() == 1) {
                holder.contentPlayIcon.setVisibility(View.GONE);
                holder.contentLookText.setVisibility(View.GONE);
                if (info.getAlbumCount() > 1) {
                    holder.contentStoryIcon.setVisibility(View.VISIBLE);
                    holder.contentStoryIcon.setImageResource(R.drawable.icon_tuji);
                    holder.contentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPage(uri);
                        }
                    });
                } else {
                    holder.contentStoryIcon.setVisibility(View.VISIBLE);
                    switch (info.getPicType()) {
                        case 1:
                            holder.contentStoryIcon.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.contentStoryIcon.setImageResource(R.drawable.icon_long);
                            break;
                        case 3:
                            holder.contentStoryIcon.setImageResource(R.drawable.icon_gif);
                            break;
                        default:
                            break;
                    }
                    holder.contentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPage(uri);
                        }
                    });
                }
            } else if (info.getMode() == 2) {
                holder.contentPlayIcon.setVisibility(View.VISIBLE);
                holder.contentPlayIcon.setImageResource(R.drawable.icon_video);
                holder.contentStoryIcon.setVisibility(View.GONE);
                holder.contentLookText.setVisibility(View.GONE);
            } else if (info.getMode() == 3) {
                holder.contentPlayIcon.setVisibility(View.VISIBLE);
                holder.contentPlayIcon.setImageResource(R.drawable.icon_audio);
                holder.contentStoryIcon.setVisibility(View.GONE);
                holder.contentLookText.setVisibility(View.GONE);
            } else if (info.getMode() == 4){
                holder.contentPlayIcon.setVisibility(View.GONE);
                holder.contentStoryIcon.setVisibility(View.GONE);
                holder.contentLookText.setVisibility(View.VISIBLE);
            }

            // Each bind replaces these listeners. Outside mode 4 they are empty, so a listener
            // from an earlier mode-4 bind cannot remain on the views.
            if (info.getMode() == 4) {
                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(uri);
                    }
                });

                holder.contentLookText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(uri);
                    }
                });

            } else {
                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.contentLookText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // When a url is present, the content image opens the post uri for every mode,
            // replacing any listener set above.
            if (!StringUtils.isEmpty(info.getUrl())) {
                info.getUrl();
                holder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(uri);
                    }
                });
            }

            // Exactly one picture block is shown: mode 1 uses the four-slot strip, mode 5 the
            // three-square grid, and every other mode the single thumbnail with its title. Photos
            // are placed by their order field, so orders outside the slot range are skipped, and
            // an empty slot keeps whatever image it held before.
            if (info.getMode() == 1) {
                holder.picLayout1.setVisibility(View.VISIBLE);
                holder.picLayout2.setVisibility(View.GONE);
                holder.picLayout3.setVisibility(View.GONE);
                holder.picLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(uri);
                    }
                });

                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.picLayout1.getLayoutParams();
                lp1.height = singleImageHeight;
                holder.picLayout1.setLayoutParams(lp1);
                for (Photo images : info.getPiclist()) {
                    if (images.getOrder() == 1) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout1Pic1);
                    } else if (images.getOrder() == 2) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout1Pic2);
                    } else if (images.getOrder() == 3) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout1Pic3);
                    } else if (images.getOrder() == 4) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout1Pic4);
                    }
                }
                holder.picLayout1Yifen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAwardDialog(infoId);
                    }
                });
                // Shows the total picture count, not the number of slots filled.
                holder.picLayout1Count.setText(info.getAlbumCount()+"");
            } else if (info.getMode() == 5) {
                holder.picLayout1.setVisibility(View.GONE);
                holder.picLayout2.setVisibility(View.GONE);
                holder.picLayout3.setVisibility(View.VISIBLE);
                holder.picLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(uri);
                    }
                });
                // One params object, which must come from a FrameLayout parent, is given to all
                // three grid images, so they all end up as the same gridImageSize square.
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)holder.picLayout3Pic1.getLayoutParams();
                lp1.height = gridImageSize;
                lp1.width = gridImageSize;
                holder.picLayout3Pic1.setLayoutParams(lp1);
                holder.picLayout3Pic2.setLayoutParams(lp1);
                holder.picLayout3Pic3.setLayoutParams(lp1);
                for (Photo images : info.getPiclist()) {
                    if (images.getOrder() == 1) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout3Pic1);
                    } else if (images.getOrder() == 2) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout3Pic2);
                    } else if (images.getOrder() == 3) {
                        ImageLoader.getInstance().displayImage(images.getThumb().contains("http://")?images.getThumb():"http://" + OssConfig.ossBucketHost + "/" + images.getThumb(), holder.picLayout3Pic3);
                    }
                }
                holder.picLayout3Yifen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAwardDialog(infoId);
                    }
                });
                // Shows how many pictures there are beyond the two counted out. For example, an
                // album of 5 shows "+3".
                holder.picLayout3Num.setText("+" + (info.getAlbumCount() - 2));
            } else {
                holder.picLayout1.setVisibility(View.GONE);
                holder.picLayout2.setVisibility(View.VISIBLE);
                holder.picLayout3.setVisibility(View.GONE);
                holder.picLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(uri);
                    }
                });
                ImageLoader.getInstance().displayImage(info.getThumb().contains("http://")?info.getThumb():"http://" + OssConfig.ossBucketHost + "/" + info.getThumb(), holder.picLayout2Pic);
                holder.picLayout2Title.setText(info.getTitle());
                holder.picLayout2Yifen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAwardDialog(infoId);
                    }
                });
            }

            // This is the only image load that uses imageOptions, so only the main picture gets
            // the placeholder and disk caching set up in initData.
            ImageLoader.getInstance().displayImage(info.getPic().contains("http://")?info.getPic():"http://" + OssConfig.ossBucketHost + "/" + info.getPic(), holder.contentImage, imageOptions);

            holder.topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
            holder.topicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));

            // A null or empty topic list hides the whole flow layout instead of leaving it blank.
            if (info.getTopic()!=null && info.getTopic().size()>0) {
                holder.topicLayout.setVisibility(View.VISIBLE);
                bindTopics(holder.topicLayout, info.getTopic());
            } else {
                holder.topicLayout.setVisibility(View.GONE);
            }

            holder.awardPreshowLayout.setVisibility(View.GONE);

            // The share count arrives as a string, and only exactly "0" is replaced by the text
            // label.
            if (info.getShare().equals("0")) {
                holder.shareNum.setText("分享");
            } else {
                holder.shareNum.setText(info.getShare());
            }


            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTask();
                }
            });

            // When the discussion count is 0, the text label takes the place of the number.
            if (info.getDiscussCount() == 0) {
                holder.commentNum.setText("评论");
            } else {
                holder.commentNum.setText(info.getDiscussCount()+"");
            }

            holder.commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentPage();
                }
            });

            holder.awardNum.setText(info.getAwardCount()+"");

            holder.awardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAwardDialog(infoId);
                }
            });

            // A viewCount of 0 shows the unpraised icon, and any other value shows the praised
            // one. The click handler below sets it to 1 after the first tap.
            if (info.getViewCount() == 0) {
                holder.praiseImg.setImageResource(R.drawable.icon_praise);
            } else {
                holder.praiseImg.setImageResource(R.drawable.icon_praised);
            }
            if (info.getPraise().equals("0")) {
                holder.praiseNum.setText("赞");
            } else {
                holder.praiseNum.setText(info.getPraise());
            }
            holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap updates the UI. It raises the shown count (the text label
                    // or an empty text counts as 0, so it becomes "1", and "12" becomes "13") and
                    // stores the new state in info so later rebinds keep it. praiseTask is called
                    // on every tap, and its login check happens after the UI change.
                    if (info.getViewCount() == 0) { //标记为已赞，修改UI
                        holder.praiseImg.setImageResource(R.drawable.icon_praised);
                        if (holder.praiseNum.getText() != null && !holder.praiseNum.getText().toString().equals("") && !holder.praiseNum.getText().toString().equals("赞")) {
                            holder.praiseNum.setText((Integer.parseInt(holder.praiseNum.getText().toString()) + 1) + "");
                        } else {
                            holder.praiseNum.setText("1");
                        }
                        info.setViewCount(1);
                        info.setPraise(holder.praiseNum.getText().toString());
                    }
                    praiseTask();
                }
            });

            // Comment previews are always hidden, and the first comment page loads only on the
            // initial bind when no tab was preselected.
            holder.commentPreshowLayout.setVisibility(View.GONE);
            if (!updated && commentTab == 0) {
                loadFirstComments();
            }
        }
    }

    /**
     * Builds one clickable chip with the title wrapped in '#', so "cats" shows as "#cats#".
     * Tapping it opens the topic screen.
     */
    private TextView createTopicView(Topic info) {
        final Topic topic = info;
        TextView tv = new EPTextView(mContext);
        tv.setPadding(DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, topicTextSize);
        tv.setTextColor(topicTextColor);
        tv.setBackgroundResource(topicBackground);
        tv.setText("#" + info.getTitle() + "#");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(topic);
            }
        });
        return tv;
    }

    /**
     * Passes the Topic itself as the "type" extra and slides the new screen in from the right.
     */
    private void openTopic(Topic topic) {
        Intent intent = new Intent(mContext, LabelActivity.class);
        intent.putExtra("type", topic);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }


    /**
     * removeAllViews runs first so that rebinding after an award or a follow does not add the
     * chips a second time.
     */
    private void bindTopics(FlowLayout layout, List<Topic> infoList) {
        layout.removeAllViews();
        ViewGroup.MarginLayoutParams tag_param = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (Topic info : infoList){
            layout.addView(createTopicView(info), tag_param);
        }
    }

    /**
     * A user index of 0 means no one is logged in, so the login page opens instead. Otherwise a
     * confirm dialog asks for approval, and only its finish action sends the fixed 0.01 award.
     */
    private void showAwardDialog(final int taskid) {
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {

                @Override
                public void share() {

                }

                @Override
                public void finish() {
                    sendAward(taskid, "0.01");
                }
            });
        }
    }

    /**
     * An empty amount or one below 0.01 shows a message and sends nothing. A valid amount is cut
     * down to two decimals, so "0.019" becomes "0.01" and "1.5" becomes "1.50". TASK_ID and AWARD
     * are filled in after buildSignedUrl has processed the template.
     */
    private void sendAward(int taskid, String amount) {
        if (StringUtils.isEmpty(amount)) {
            DialogUtils.showMessageDialog(mContext, "请输入赏金");
        } else {
            float awardMoney = Float.parseFloat(amount);
            Log.v("awardMoney", awardMoney + "");
            if (awardMoney < 0.01f) {
                DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
            } else {
                BigDecimal bd3 = new BigDecimal(amount);
                bd3 = bd3.setScale(2, BigDecimal.ROUND_FLOOR);

                String getUrl = "https://www.app-api.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                getUrl = app.buildSignedUrl(getUrl);
                getUrl = getUrl.replace("TASK_ID", taskid + "").replace("AWARD", bd3.toString());
                Log.v("awardMoney", getUrl);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
                fh.addHeader("Cookie", app.getCookieJson());
                fh.get(getUrl, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // A numeric body is skipped without any notice. For a JSON object, "ok"
                        // adds one to the award count locally and rebinds the header, and the
                        // award list reloads only while it is shown. The server message, or an
                        // empty one, is shown in a toast whatever the status. Parse errors and
                        // non-object bodies are dropped.
                        if (!StringUtils.isNumeric((String) o)) {
                            try {
                                JSONTokener jsonParser = new JSONTokener((String) o);
                                JSONObject object = (JSONObject) jsonParser.nextValue();
                                String stat = "";
                                if (object != null && object.has("stat")) {
                                    stat = object.getString("stat");
                                }
                                String msg = "";
                                if (object != null && object.has("msg")) {
                                    msg = object.getString("msg");
                                }

                                if (stat.equals("ok")) {
                                    qiushangItem.setAwardCount(qiushangItem.getAwardCount() + 1);
                                    bindItem(itemHolder, qiushangItem, 0, true);
                                    if (listMode == 2) {
                                        reloadAwardList();//刷新列表
                                    }
                                }
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                            } catch (ClassCastException e) {
                            }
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

    /**
     * Same request and response pattern as sendAward. On "ok" the cached post is marked as
     * followed, so the rebind hides the follow button. The server message is shown in a dialog
     * instead of a toast.
     */
    private void followUser(int uid) {
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            //网络请求关注
            String getUrl = "https://www.app-api.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            getUrl = app.buildSignedUrl(getUrl);
            getUrl = getUrl.replace("USER_ID", uid+"");
            FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(getUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    if (!StringUtils.isNumeric((String) o)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener((String) o);
                            JSONObject object = (JSONObject) jsonParser.nextValue();
                            String stat = "";
                            if (object != null && object.has("stat")) {
                                stat = object.getString("stat");
                            }
                            String msg = "";
                            if (object != null && object.has("msg")) {
                                msg = object.getString("msg");
                            }
                            if (stat.equals("ok")) {
                                qiushangItem.setFollow("yes");
                                bindItem(itemHolder, qiushangItem, 0, true);
                            }
                            DialogUtils.showMessageDialog(mContext, msg);
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Request code 2 is what onActivityResult checks for, to count the new comment and reload the
     * comment list.
     */
    private void openCommentPage() {
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            Intent intent = new Intent(this, QiushangCommentActivity.class);
            intent.putExtra("taskid", taskId);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
        }
    }

    /**
     * Needs qiushangItem, so it only works after loadTaskDetail has parsed the post. A ".gif"
     * thumbnail is swapped for the publisher's face image.
     */
    private void shareTask() {
        shareTaskId = taskId;
        shareUserId = publisherId;
        String shareImage = qiushangItem.getThumb();
        String shareTitle = qiushangItem.getTitle();
        String shareContent = qiushangItem.getDes();
        if (shareImage.endsWith(".gif")) {
            shareImage = qiushangItem.getFace();
        }

        // When both fields are empty, fixed app texts are used. When one is empty, it copies the
        // other. When both are set, they trade places.
        if (StringUtils.isEmpty(shareTitle) && StringUtils.isEmpty(shareContent)) {
            shareContent = "示例应用";
            shareTitle = "我在示例应用上传了一张照片。";
        } else if (!StringUtils.isEmpty(shareTitle) && StringUtils.isEmpty(shareContent)) {
            shareContent = shareTitle;
        } else if (StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(shareContent)){
            shareTitle = shareContent;
        } else {
            //标题和正文都不为空时交换两者
            String tempTitle = shareContent;
            shareContent = shareTitle;
            shareTitle = tempTitle;
        }

        String[] shareTag = {shareContent, shareTitle,
                (shareImage.contains("http://")?shareImage.replace("http://", ""):OssConfig.ossBucketHost + "/" + shareImage),
                qiushangItem.getId() + ""};
        ShareUtils.shareTaskByCustomer(sharePage, listView, new ShareCallback(shareHandler), shareTag);
    }

    /**
     * Reports the ids stored by shareTask, not the current fields, and ignores the response.
     */
    private void reportShare() {
        String getUrl = "https://www.app-api.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = app.buildSignedUrl(getUrl);
        getUrl = getUrl.replace("TASK_ID", shareTaskId + "").replace("TUSER_ID", shareUserId + "");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    private void openUserSpace(int uid) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + uid);
        if (intent.handled) {
            intent.putExtra("flag", 0);
            startActivity(intent);
        }
    }

    /**
     * Praises by the screen's taskId rather than by the item's id. A success response is ignored,
     * since bindItem has already updated the count.
     */
    private void praiseTask() {
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            String getUrl = "https://www.app-api.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            getUrl = app.buildSignedUrl(getUrl);
            getUrl = getUrl.replace("TASK_ID", taskId + "");
            FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(getUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void openPage(String url) {
        openUrl(url);
    }

    /**
     * The slide transition is applied even when the link is not handled and no activity starts.
     */
    private void openUrl(String url) {
        DeepLinkIntent intent = new DeepLinkIntent(mContext, url);
        if (intent.handled) {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
    }

    /**
     * COMMENT_ID is filled in before signing, there is no login check, and the callback has no
     * handlers, so the result is not shown.
     */
    private void likeComment(int cmtid) {
        String getUrl = "https://www.app-api.example/qz/mdpraise.php?did=COMMENT_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = getUrl.replace("COMMENT_ID", cmtid+"");
        getUrl = app.buildSignedUrl(getUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
        });
    }

    /**
     * Wraps the single comment in a list under "mlist". The cast is valid because the list was
     * created as an ArrayList.
     */
    private void openCommentPhotos(Comment cmt) {
        List<Comment> commentList = new ArrayList<Comment>();
        commentList.add(cmt);
        Intent intent = new Intent(this, CommentPhotoShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("mlist", (ArrayList<Comment>) commentList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sets today and yesterday to midnight, then compares the parsed time with both. Anything from
     * today's midnight onward, future times included, becomes a today prefix plus the text from
     * index 11 on, which is the HH:mm:ss part of the expected pattern. The day before gets the
     * yesterday prefix. Older times, and text that fails to parse, come back unchanged.
     */
    private String formatTime(String timeString) {
        String formatString;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayLong = today.getTimeInMillis();
        today.add(Calendar.DATE, -1);
        long yesterdayLong = today.getTimeInMillis();

        try {
            Date pubDate = sdf.parse(timeString);
            if (pubDate.getTime() >= todayLong) {
                formatString = "今天 " + timeString.substring(11, timeString.length());
            } else if (pubDate.getTime() >= yesterdayLong && pubDate.getTime() < todayLong) {
                formatString = "昨天 " + timeString.substring(11, timeString.length());
            } else {
                formatString = timeString;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            formatString = timeString;
        }
        return formatString;
    }

    /**
     * The spinner calls are posted so they run on the UI thread after layout, since setRefreshing
     * on a layout that is not yet laid out may show nothing. A numeric body still stops the
     * spinner but binds nothing. A parsed post becomes the cached item and sets publisherId before
     * the first bind.
     */
    private void loadTaskDetail() {
        if (taskId != 0) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
            String getUrl = "https://www.app-api.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            getUrl = getUrl.replace("TASK_ID", taskId+"");
            getUrl = app.buildSignedUrl(getUrl);
            Log.v("getData", getUrl);
            FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(getUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Log.v("getData", (String)o);
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                    if (!StringUtils.isNumeric((String) o)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener((String) o);
                            JSONObject data = (JSONObject) jsonParser.nextValue();
                            qiushangItem = new Moment2();
                            qiushangItem.data(data);
                            publisherId = qiushangItem.getUid();
                            bindItem(itemHolder, qiushangItem, 0, false);
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                    Log.v("getData", strMsg);
                    showToast("网络不给力！");
                }
            });
        }
    }

    /**
     * Loads the next page of whichever list is on screen, and does nothing for any other mode.
     */
    @Override
    public void onLoadMore() {
        if (listMode == 1) {
            loadCommentPage();
        } else if (listMode == 2){
            loadAwardPage();
        }
    }

    /**
     * Asks for 16 entries starting at commentData.getBegin() and adds them to the ones already
     * loaded. updateListState ends the load-more state on success, and onFailure ends it on error.
     */
    private void loadCommentPage() {
        String getUrl = "https://www.app-api.example/qz/scl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = getUrl.replace("TASK_ID", taskId + "").replace("BEGIN", commentData.getBegin() + "").replace("STEP", "16");
        getUrl = app.buildSignedUrl(getUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                int addedItems = commentData.readData((String)o);
                updateListState(addedItems);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                listView.onLoadComplete("");
                showToast("网络不给力!");
            }
        });
    }

    /**
     * Same paging as loadCommentPage, for awards. The award data is read from the "awardlist" key
     * of the response.
     */
    private void loadAwardPage() {
        String getUrl = "https://www.app-api.example/qz/sal.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = getUrl.replace("TASK_ID", taskId + "").replace("BEGIN", awardData.getBegin() + "").replace("STEP", "16");
        getUrl = app.buildSignedUrl(getUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                int addedItems = awardData.parseList((String) o, "awardlist");
                updateListState(addedItems);
                listView.onLoadComplete("");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                listView.onLoadComplete("");
                showToast("网络不给力!");
            }
        });
    }

    /**
     * Pull-to-refresh reloads from offset 0 only the list on screen. The post header is not
     * fetched again.
     */
    @Override
    public void onRefresh() {
        if (listMode == 1) {
            reloadCommentList();
        } else if (listMode == 2){
            reloadAwardList();
        }
    }




    /**
     * Loads the same first comment page as reloadCommentList. It stops the spinner through post,
     * and a numeric body leaves the current comments in place.
     */
    private void loadFirstComments() {
        //加载评论列表的前16条
        String getUrl = "https://www.app-api.example/qz/scl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = getUrl.replace("TASK_ID", taskId + "").replace("BEGIN", "0").replace("STEP", "16");
        getUrl = app.buildSignedUrl(getUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                commentNeedsRefresh = false;
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                if (!StringUtils.isNumeric((String) o)) {
                    commentData.clear();
                    int addedItems = commentData.readData((String) o);
                    updateListState(addedItems);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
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
     * 16 is the page size sent with every request, so a shorter page means the last one: 10 items
     * stop load-more, while exactly 16 allows one more request even if nothing follows. The
     * adapter is chosen by listMode when the response arrives, not when the request was made.
     */
    private void updateListState(int addedItems) {
        if (addedItems < 16) {
            listView.onLoadComplete("没有更多数据了");
            listView.setNoMoreData(true);
        } else {
            listView.onLoadComplete("");
            listView.setNoMoreData(false);
        }

        if (listMode == 1) {
            commentAdapter.setComments(commentData.getComments());
            commentAdapter.notifyDataSetChanged();
        } else if (listMode == 2) {
            awardAdapter.setList(awardData.getList());
            awardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the comment page's result. Only RESULT_OK adds one to the discussion count, rebinds
     * the header and reloads the comments. Other request codes fall through with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    qiushangItem.setDiscussCount(qiushangItem.getDiscussCount() + 1);
                    bindItem(itemHolder, qiushangItem, 0, true);
                    refreshComments();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls the tab header to the top and, when the refresh layout is not on screen, turns the
     * spinner on before reloading.
     */
    public void refreshComments() {
        listView.setSelection(1);
        if (!swipeRefresh.isShown()) {
            swipeRefresh.setRefreshing(true);
        }
        reloadCommentList();
    }

    /**
     * Always fetches from offset 0 and clears the old comments only after a successful response,
     * so a failed request leaves the list as it was. It also clears commentNeedsRefresh.
     */
    private void reloadCommentList() {
        String getUrl = "https://www.app-api.example/qz/scl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = getUrl.replace("TASK_ID", taskId + "").replace("BEGIN", "0").replace("STEP", "16");
        getUrl = app.buildSignedUrl(getUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                commentNeedsRefresh = false;
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                commentData.clear();
                int addedItems = commentData.readData((String)o);
                updateListState(addedItems);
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
     * The award version of reloadCommentList: it clears awardData only on success and then reads
     * the "awardlist" entries.
     */
    private void reloadAwardList() {
        String getUrl = "https://www.app-api.example/qz/sal.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        getUrl = getUrl.replace("TASK_ID", taskId + "").replace("BEGIN", "0").replace("STEP", "16");
        getUrl = app.buildSignedUrl(getUrl);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(getUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                awardNeedsRefresh = false;
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                awardData.clear();
                int addedItems = awardData.parseList((String) o, "awardlist");
                updateListState(addedItems);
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
     * Every exit through finish, including the return button, hands the task id back with
     * RESULT_OK, so the caller can refresh that post.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("taskid", taskId);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Holds the views of the single post header so bindItem can rewrite them without looking them
     * up again.
     */
    private class PostViewHolder {
        LinearLayout rootLayout;
        ImageView followBtn;
        CircleImageView publisherAvatar;
        ImageView publisherVipIcon;
        TextView publisherName;
        TextView publishTime;
        TextView publishTitle;
        CollapsibleTextView2 description;

        LinearLayout shareBtn;
        LinearLayout commentBtn;
        LinearLayout praiseBtn;
        LinearLayout awardBtn;

        ImageView praiseImg;
        TextView praiseNum;
        TextView commentNum;
        TextView shareNum;
        TextView awardNum;

        RelativeLayout contentContainer;
        ImageView contentImage;
        ImageView contentPlayIcon;
        ImageView contentStoryIcon;
        TextView contentLookText;

        LinearLayout picLayout1;
        ImageView picLayout1Pic1;
        ImageView picLayout1Pic2;
        ImageView picLayout1Pic3;
        ImageView picLayout1Pic4;
        TextView picLayout1Count;
        TextView picLayout1Yifen;

        LinearLayout picLayout2;
        ImageView picLayout2Pic;
        TextView picLayout2Title;
        ImageView picLayout2Yifen;

        LinearLayout picLayout3;
        ImageView picLayout3Pic1;
        ImageView picLayout3Pic2;
        ImageView picLayout3Pic3;
        TextView picLayout3Num;
        ImageView picLayout3Yifen;

        FlowLayout topicLayout;
        LinearLayout awardPreshowLayout;
        TextView awardPreshow;
        LinearLayout commentPreshowLayout;
        TextView comment1;
        TextView comment2;
        TextView comment3;
        List<TextView> commentViews;
        TextView commentMore;
    }
}
