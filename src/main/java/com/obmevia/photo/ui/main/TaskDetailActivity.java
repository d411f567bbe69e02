/*
 * Shows one task's detail page: a header card and a paged list of the entries submitted to it, or,
 * when opened with an "invited" id, the same list with no header, share icon or submit button.
 * refresh and loadMore post to the same info endpoint. getData turns the first returned
 * DetailYSBean into typed list items and, as a side effect, stores relation_id, team_size and a
 * rebuilt recXSBean; later award, like, comment and team-submission actions read those fields.
 * Adapter callbacks report adapter positions, which become data indexes by adding one in invited
 * mode and then subtracting one, because only normal mode has a header row. Results of started
 * activities return through onActivityResult by request code: 1 for comments, 3 for payment and
 * top-up, and the three photo, album and video codes.
 */
package com.obmevia.photo.ui.main;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.AwardBean;
import com.obmevia.photo.model.BlockBean;
import com.obmevia.photo.model.CommentBean;
import com.obmevia.photo.model.DSBean;
import com.obmevia.photo.model.DetailYSBean;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ReportBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.model.TipBean;
import com.obmevia.photo.model.YSBean;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.joind.TeamYingshangActivity;
import com.obmevia.photo.ui.joind.YingShangActivity;
import com.obmevia.photo.ui.main2.DividerLinearItemDecoration;
import com.obmevia.photo.ui.main2.PubAudioRecordActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.ui.pub.CameraActivity;
import com.obmevia.photo.ui.share.SharePopupWnd;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.Convert;
import com.obmevia.photo.utils.FileUtil;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.utils.animationUtils.TransitionController;
import com.obmevia.photo.utils.animationUtils.listener.TransitionCustomListener;
import com.obmevia.photo.widget.album.AlbumActivity;
import com.obmevia.photo.widget.dialog.BaseDialog;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.google.gson.Gson;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements the adapter's listener, so list rows call back into this screen for comments, awards,
 * likes, reports and blocks; every callback runs on the activity and reads its shared fields.
 */
public class TaskDetailActivity extends BaseActivity implements TaskDetailAdapter.TaskDetailAdapterListener {

    private TopBar topBar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View errorView;
    private TaskDetailAdapter mAdapter;
    private RecXSBean recXSBean;
    /**
     * Item type from the "type" extra, defaulting to MultipleItem.TXT; when it is
     * MultipleItem.TEAM the ys button opens the team submission directly instead of fanning out
     * the three buttons.
     */
    private int type;
    private TaskDetailHeader detailHeader;
    private View notDataView;
    private ImageButton ysBtn;
    private ImageButton ysRecImgTxtBtn;
    private ImageButton ysRecVideoBtn;
    private ImageButton ysRecVoiceBtn;
    private FrameLayout top_view;
    private View shadow;

    //是不是应赏邀请列表的入口
    private String invitedId;
    /**
     * True only when a non-empty "invited" extra arrived; it selects the "invited" query in
     * refresh and loadMore, drops the header row, and shifts every callback position by one.
     */
    private boolean isInvitedDetail;
    /**
     * Records whether the three submit buttons are fanned out; dispatchTouchEvent and the ys
     * button click both read it.
     */
    private boolean isBtnsShow;
    /**
     * Cleared while a fan-out or fold-back animation runs and set again in each animation's end
     * callback, so a tap on the ys button mid-animation is ignored.
     */
    private boolean isBtnsClickable = true;
    /**
     * Set by getData from the first DetailYSBean's iid and passed on to the team submission
     * screen; it stays 0 until a load returns data.
     */
    private int relation_id = 0;

    /**
     * 拍照、相册、视频请求码
     **/
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_PHOTO_ALBUM = 102;
    private static final int REQUEST_SELECT_VIDEO = 103;

    /**
     * Also set by getData; forwarded together with relation_id to the team submission screen.
     */
    int team_size = 0;
    private BasePopupWindow mPhotoPopupWnd;

    private TextView capture;
    private FrameLayout local;
    private FrameLayout video;

    /**
     * mPhotoSelectPosition and yid hold the row position and id reported by the last onTakePhoto
     * callback; toTeamYingshang forwards them once the photo, album or video result comes back.
     */
    private int mPhotoSelectPosition = 0;

    //剩余赏金
    private double award_left;
    /**
     * award_left and aiList are filled by refresh and replaced by each award reply in payForYs;
     * they are read only when the task owner opens AwardDialog_BeiFen.
     */
    private List<Double> aiList;

    //分享相关popupwindow
    private SharePopupWnd sharePopupWnd;

    //回到顶部按钮
    private ImageButton goTopBtn;

    //评论回复的用户
    private CommentBean curReplayComment;
    /**
     * Data-based position used by gotoComment, sendComment and the comment result. It is the
     * adapter position, plus one in invited mode, and the row's data index is always this value
     * minus one.
     */
    private int curCommentPosition = 0;
    /**
     * Account balance as text from getMoney; the non-owner award dialog parses it into a float.
     */
    private String mon = "";

    /**
     * Task id sent as iid in normal mode. It comes from the passed bean's iid, or from the
     * "taskid" extra when no bean was passed.
     */
    private String taskId;
    private FrameLayout rootFl;
    private View footview;
    private int yid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseBaseUi = false;
        setContentView(R.layout.activity_task_detail);
        // The caller passes either a full RecXSBean as the "task" extra or only a "taskid" string;
        // invited mode instead keys everything off the "invited" id.
        recXSBean = getIntent().getParcelableExtra("task");
        type = getIntent().getIntExtra("type", MultipleItem.TXT);
        invitedId = getIntent().getStringExtra("invited");
        if (!TextUtils.isEmpty(invitedId)) {
            isInvitedDetail = true;
        }
        if (recXSBean != null) {
            taskId = recXSBean.iid + "";
        } else {
            taskId = getIntent().getStringExtra("taskid");
        }

        // With neither a task id nor an invited id there is nothing to query, so finish is
        // requested.
        if (TextUtils.isEmpty(taskId) && TextUtils.isEmpty(invitedId)) {
            finish();
        }

        //获取金额
        getMoney();

        ysBtn = (ImageButton) findViewById(R.id.ys_btn);
        ysRecImgTxtBtn = (ImageButton) findViewById(R.id.ys_img_txt_btn);
        ysRecVideoBtn = (ImageButton) findViewById(R.id.ys_record_video_btn);
        ysRecVoiceBtn = (ImageButton) findViewById(R.id.ys_record_voice_btn);
        top_view = (FrameLayout) findViewById(R.id.top);
        // The spacer view is sized to the status-bar height and painted in the top bar color, and
        // the top bar itself is pushed down by the same height, so the bar sits just below the
        // status bar.
        top_view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(mContext)));

        top_view.setBackgroundColor(getResources().getColor(R.color.topBar));

        topBar = (TopBar) findViewById(R.id.top_bar);
        shadow = findViewById(R.id.shadow);

        // The shadow line starts at status-bar height plus 40dp, just under the top bar; in
        // invited mode the refresh layout gets the same top offset.
        FrameLayout.LayoutParams sLayout = (FrameLayout.LayoutParams) shadow.getLayoutParams();
        sLayout.topMargin = ScreenUtil.getStatusBarHeight(mContext) + ScreenUtil.dip2px(mContext, 40);
        shadow.setLayoutParams(sLayout);


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) topBar.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight(mContext);
        topBar.setLayoutParams(layoutParams);

        topBar.setBgColor(getResources().getColor(R.color.topBar));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // Change animations are turned off just below, so notifyDataSetChanged after a like, award
        // or comment redraws rows in place without the default cross-fade.
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.addItemDecoration(new DividerLinearItemDecoration(1, getResources().getColor(R.color.gapWhite3), 1, 2));
        // The adapter starts with no data and the current login user; refresh passes the user
        // again before each new data set.
        mAdapter = new TaskDetailAdapter(mContext, null, mApp.loginUser);
        mRecyclerView.setAdapter(mAdapter);
        // Lets the empty view appear together with the header, so a task with no entries still
        // shows its header card.
        mAdapter.setHeaderAndEmpty(true);

        // A 130dp blank footer adds room after the last row.
        footview = new View(mContext);
        footview.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 130)));
        mAdapter.addFooterView(footview);
        // Invited mode sets a light status bar and hides the share icon and the ys button. It adds
        // no header row and pushes the list below the bar. Normal mode adds the TaskDetailHeader,
        // and creating it also sets detailHeader.
        if (isInvitedDetail) {
            ScreenUtil.setLightStatusBar(this, true);
            topBar.getRightImg().setVisibility(View.GONE);
            ysBtn.setVisibility(View.GONE);
            topBar.setTitleCenter("应赏邀请");
            topBar.getBackImg().setImageResource(R.mipmap.bar_back);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
            params.topMargin = ScreenUtil.getStatusBarHeight(mContext) + ScreenUtil.dip2px(mContext, 40);
            mSwipeRefreshLayout.setLayoutParams(params);
        } else {
            topBar.setTitleCenter("悬赏详情");
            mAdapter.addHeaderView(createHeader());
        }

        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                onBackPressed();
            }

            @Override
            public void onRightBtnClick() {
                // Sharing asks for storage permission first; on grant, a flag is stored under
                // "is_external" before shareTask runs.
                RxPermissions rxPermissions = new RxPermissions(TaskDetailActivity.this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    StorageUtil.putValue(mContext, "is_external", "t");
                                    shareTask();
                                } else {
                                    Toast.makeText(TaskDetailActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // NiceVideoPlayerManager keeps one current player; when the row holding it is recycled,
        // that player is released so playback does not carry over into the reused view.
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof BaseViewHolder) {
                    final NiceVideoPlayer videoPlayer = ((BaseViewHolder) holder).getView(R.id.video_player);
                    if (videoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });


        mAdapter.setTaskDetailAdapterListener(this);
        // The row's photo button stores its position and id for toTeamYingshang and opens the
        // capture, album and video chooser, but only when logged in. mPhotoPopupWnd is built at
        // the end of onCreate, before any tap can reach here.
        mAdapter.setTakePhotoListener(new TaskDetailAdapter.OnTakePhotoListerner() {
            @Override
            public void onTakePhoto(int position, int id) {
                mPhotoSelectPosition = position;
                yid = id;
                if (mApp.isLogin(mContext)) {
                    mPhotoPopupWnd.showAtLocation(ysBtn, Gravity.CENTER, 0, 0);
                }
            }
        });

        // Paging is driven by the adapter's load-more footer; loadMore sends the current item
        // count as the offset.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);

        // The loader is set statically on NineGridView, so it serves every grid from now on. GIFs
        // use result-only disk caching, while still images cache both source and result. Returning
        // null from getCacheImage offers no cached bitmap.
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, Object image, Boolean isGif) {
                if (isGif) {
                    Glide.with(context).load(image).asGif()
                            .placeholder(R.drawable.ic_default_color)
                            .error(R.drawable.ic_default_color)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                } else {
                    Glide.with(context).load(image)
                            .placeholder(R.drawable.ic_default_color)
                            .error(R.drawable.ic_default_color)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
            }

            @Override
            public Bitmap getCacheImage(Object url) {
                return null;
            }
        });

        // The empty view and the error view both retry with refresh when tapped; refresh and
        // loadMore swap them in as the adapter's empty view.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view_detail, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // The click does nothing unless mApp.isLogin passes. For TEAM tasks it opens the team
        // submission as a first entry with no media; otherwise it toggles the three-button fan,
        // ignoring taps while isBtnsClickable is false.
        ysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogin(TaskDetailActivity.this)) {
                    if (type == MultipleItem.TEAM) {
                        toTeamYingshang("", "", "", true);
                    } else {
                        if (isBtnsClickable) {
                            if (isBtnsShow) {
                                hideBtns();
                            } else {
                                showBtns();
                            }
                        }
                    }
                }
            }
        });

        ysRecImgTxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image-and-text submission opens YingShangActivity with the current bean and
                // "from" 2, then folds the buttons back.
                Intent intent = new Intent(mContext, YingShangActivity.class);
                intent.putExtra("task", recXSBean);
                intent.putExtra("from", 2);
                startActivity(intent);
                hideBtns();
            }
        });

        ysRecVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video recording needs microphone, camera and storage; goRecord asks for the same
                // set again before it opens the camera.
                RxPermissions rxPermissions = new RxPermissions(TaskDetailActivity.this);
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    goRecord();
                                    hideBtns();
                                } else {
                                    Toast.makeText(TaskDetailActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // Voice recording needs microphone and storage; on grant, the "is_external" flag is
        // stored, the recorder opens and the fan folds back.
        ysRecVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(TaskDetailActivity.this);
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    StorageUtil.putValue(mContext, "is_external", "t");
                                    goAudio();
                                    hideBtns();
                                } else {
                                    Toast.makeText(TaskDetailActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // The back-to-top button shows only after scrolling stops with the first visible position
        // above 1, where the header counts as position 0 in normal mode.
        goTopBtn = (ImageButton) findViewById(R.id.to_top_btn);
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (layoutManager.findFirstVisibleItemPosition() > 1) {
                        goTopBtn.setVisibility(View.VISIBLE);
                    } else {
                        goTopBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // When the launch Intent carries source bounds, TransitionController plays an enter
        // transition onto detailHeader. The ys button stays hidden until the transition ends, and
        // the first refresh is posted 100ms after that. Without bounds, the list loads at once.
        if (getIntent().getSourceBounds() != null) {
            ysBtn.setVisibility(View.INVISIBLE);
            TransitionController.getInstance().setEnterListener(new TransitionCustomListener() {
                @Override
                public void onTransitionStart(Animator animation) {

                }

                @Override
                public void onTransitionEnd(Animator animation) {
                    ysBtn.setVisibility(View.VISIBLE);
                    ysBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    }, 100);

                }

                @Override
                public void onTransitionCancel(Animator animation) {

                }
            });
            TransitionController.getInstance().show(this, getIntent(), detailHeader, R.color.transparentAll);
        } else {
            refresh();
        }


        //相机弹出窗口
        initPhtotPopupWnd();
    }

    //拍照、相册、视频选择弹窗
    private void initPhtotPopupWnd() {
        // Builds the chooser popup once; each of its three entries starts a picker whose result is
        // handled in onActivityResult under REQUEST_TAKE_PHOTO, REQUEST_PHOTO_ALBUM or
        // REQUEST_SELECT_VIDEO.
        View headPopView = LayoutInflater.from(this).inflate(R.layout.func_popup_view, null, false);
        mPhotoPopupWnd = new BasePopupWindow(this);
        mPhotoPopupWnd.setContentView(headPopView);
        capture = (TextView) headPopView.findViewById(R.id.capture);
        local = (FrameLayout) headPopView.findViewById(R.id.local);
        video = (FrameLayout) headPopView.findViewById(R.id.video);

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AlbumActivity with photo_mode 1 returns a list of TImage under "images"; the
                // first one's compress path is used.
                startActivityForResult(new Intent(mContext, AlbumActivity.class).putExtra("photo_mode", 1), REQUEST_TAKE_PHOTO);
                mPhotoPopupWnd.dismiss();
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoPopupWnd.dismiss();
                RxPermissions rxPermissions = new RxPermissions(TaskDetailActivity.this);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Matisse opens a video-only picker; onActivityResult resolves its Uri
                            // result through MediaStore.
                            Matisse.from(TaskDetailActivity.this)
                                    .choose(MimeType.ofVideo(), false)
                                    .showSingleMediaType(true)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_SELECT_VIDEO);
                        } else {
                            TipsUtil.showToast(mContext, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });

            }

        });
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(TaskDetailActivity.this);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Single-image picker; the chosen file is compressed with Luban and
                            // then cropped to a square before the team screen opens.
                            Matisse.from(TaskDetailActivity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .maxSelectable(1)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_PHOTO_ALBUM);
                            mPhotoPopupWnd.dismiss();

                        } else {
                            TipsUtil.showToast(mContext, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });

            }
        });
    }

    //评论框显示
    public void showInputComment(final View commentView, final int position) {
        // The view's screen Y and height are read now, before the delay, so the later scroll uses
        // where the row was at the moment of the tap.
        final int rvInputY = getY(commentView);
        final int rvInputHeight = commentView.getHeight();

        // Myhandler serves only as a Handler to post this delayed Runnable; it has no message
        // handling of its own.
        new Myhandler(this).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls so the view's bottom edge ends 300dp from the top of the screen.
                // Example: with 300dp = 900px, a view at y = 1500 with height 100 scrolls by 1500
                // - (900 - 100) = 700px, moving its top to 800 and its bottom to 900.
                int y = ScreenUtil.dip2px(mContext, 300);
                mRecyclerView.smoothScrollBy(0, rvInputY - (y - rvInputHeight));
            }
        }, 300);

    }

    /**
     * Returns the view's top edge in screen coordinates, the second value written by
     * getLocationOnScreen.
     */
    private int getY(View view) {
        int[] rect = new int[2];
        view.getLocationOnScreen(rect);
        return rect[1];
    }


    /**
     * Each button slides out from its resting spot and fades in. The image-text button moves 90dp
     * up, the video button 69dp up and 69dp left, and the voice button 90dp left; in
     * TranslateAnimation, negative deltas mean up and left.
     */
    private void showBtns() {
        isBtnsShow = true;
        isBtnsClickable = false;
        showBtnAnim(ysRecImgTxtBtn, 0, 0, 0, ScreenUtil.dip2px(mContext, -120 + 30));
        showBtnAnim(ysRecVideoBtn, 0, ScreenUtil.dip2px(mContext, -69), 0, ScreenUtil.dip2px(mContext, -69));
        showBtnAnim(ysRecVoiceBtn, 0, ScreenUtil.dip2px(mContext, -120 + 30), 0, 0);

    }

    /**
     * An Animation moves only the drawing, not the layout. So on end the animation is cleared and
     * the same distance is written into the margins; subtracting a negative toX or toY grows
     * rightMargin or bottomMargin. Example: toY = -90dp raises bottomMargin by 90dp, leaving the
     * button where the animation ended.
     */
    private void showBtnAnim(final View view, float fromX, final float toX, float fromY, final float toY) {
        view.setVisibility(View.VISIBLE);
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation anim1 = new TranslateAnimation(fromX, toX, fromY, toY);
        anim1.setDuration(300);
        // setFillAfter keeps the last frame drawn until onAnimationEnd replaces the animation with
        // the new margins, so the button does not jump back in between.
        anim1.setFillAfter(true);
        AlphaAnimation anim2 = new AlphaAnimation(0, 1);
        anim2.setDuration(300);
        anim2.setFillAfter(true);
        animSet.addAnimation(anim1);
        animSet.addAnimation(anim2);
        view.startAnimation(animSet);

        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Switches the ys button to its open icon; every button's end callback sets it,
                // and all three run after the same 300ms.
                ysBtn.setImageResource(R.drawable.ys_btn_icon_s);
                view.clearAnimation();
                isBtnsClickable = true;
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
                lps.rightMargin -= toX;
                lps.bottomMargin -= toY;
                view.setLayoutParams(lps);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Mirror of showBtnAnim: it slides back by the positive distances and fades out, subtracts
     * them from the margins, which undoes the earlier change, and hides the view. Example: toY =
     * 90dp lowers bottomMargin by 90dp, back to its value before showBtns.
     */
    private void hideBtnAnim(final View view, float fromX, final float toX, float fromY, final float toY) {
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation anim1 = new TranslateAnimation(fromX, toX, fromY, toY);
        anim1.setDuration(300);
        anim1.setFillAfter(true);
        AlphaAnimation anim2 = new AlphaAnimation(1, 0);
        anim2.setDuration(300);
        anim2.setFillAfter(true);
        animSet.addAnimation(anim1);
        animSet.addAnimation(anim2);
        view.startAnimation(animSet);

        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                isBtnsClickable = true;
                ysBtn.setImageResource(R.drawable.ys_btn_icon);
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
                lps.rightMargin -= toX;
                lps.bottomMargin -= toY;
                view.setLayoutParams(lps);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The deltas are the exact negatives of those in showBtns, so a show followed by a hide
     * restores every margin. Each call pairs with an earlier showBtns: callers reach here only
     * while isBtnsShow is true or from a fanned-out button.
     */
    private void hideBtns() {
        isBtnsShow = false;
        isBtnsClickable = false;
        hideBtnAnim(ysRecImgTxtBtn, 0, 0, 0, ScreenUtil.dip2px(mContext, 120 - 30));
        hideBtnAnim(ysRecVideoBtn, 0, ScreenUtil.dip2px(mContext, 69), 0, ScreenUtil.dip2px(mContext, 69));
        hideBtnAnim(ysRecVoiceBtn, 0, ScreenUtil.dip2px(mContext, 120 - 30), 0, 0);
    }


    /**
     * Needs recXSBean. When the screen started from "taskid" alone, the bean is set only after the
     * first refresh returns, so sharing does nothing before that.
     */
    private void shareTask() {
        if (recXSBean == null) {
            return;
        }
        int iid = recXSBean.iid;
        // The popup is made once and reused. A bean perm of 4 selects the popup's true flag,
        // decided at the first share only.
        if (sharePopupWnd == null) {
            int perm = recXSBean.perm;
            if (perm == 4) {
                sharePopupWnd = new SharePopupWnd(mContext, iid, true);
            } else {
                sharePopupWnd = new SharePopupWnd(mContext, iid, false);
            }

            sharePopupWnd.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    TipsUtil.showToast(mContext, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    TipsUtil.showToast(mContext, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    TipsUtil.showToast(mContext, "分享取消");
                }
            });
        }

        String url = "https://photo-app.example/web/xuanshang.php?xsid=" + recXSBean.iid;
        // The current user's uid is appended to the shared page address only when both loginUser
        // and its userinfor exist.
        if (mApp.loginUser != null && mApp.loginUser.userinfor != null) {
            url += "&uid=" + mApp.loginUser.userinfor.uid;
        }

        // setInf takes four strings in order: the title (with a fixed fallback when the bean has
        // none), a description, a cover image address built from the bean's face, and the page
        // address.
        sharePopupWnd.setInf(new String[]{recXSBean.title == null ? "有一条神奇的内容等你围观。" : recXSBean.title, "赶快戳进来，我有一份高额赏金等你来领！", "https://cdn.photo-app.example/pic/" + recXSBean.face, url});
        sharePopupWnd.showAtLocation(topBar, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Threshold for onResume: any pending mApp.draw above 0 shows the scratch dialog.
     */
    private float minMoney = 0;

    /**
     * Shows a ScratchDialog for the given amount and zeroes mApp.draw, so onResume does not show
     * the same amount again.
     */
    public void showDialog(String money) {
        ScratchDialog scratchDialog = new ScratchDialog(mContext);
        scratchDialog.money = money;
        scratchDialog.show();
        mApp.draw = 0;
    }

    /**
     * Opens CameraActivity with "to" set to YingShangActivity's class name, "from" 2 and the task
     * id; on denial, a toast asks for camera permission.
     */
    private void goRecord() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            startActivity(new Intent(mContext, CameraActivity.class)
                                    .putExtra("to", YingShangActivity.class.getName())
                                    .putExtra("from", 2)
                                    .putExtra("taskid", taskId));
                        } else {
                            TipsUtil.showToast(mContext, "请打开相机权限");
                        }
                    }
                });
    }

    /**
     * 进入录音
     */
    private void goAudio() {
        // The recorder is told which activity to open when done and that it comes from the submit
        // flow, with the same "from" 2 and task id as the camera path.
        startActivity(new Intent(mContext, PubAudioRecordActivity.class)
                .putExtra("over_activity_name", YingShangActivity.class.getName())
                .putExtra("taskid", taskId)
                .putExtra("from", 2)
                .putExtra("fromYingshang", true));
    }

    /**
     * Converts a reply into list items. Only the first DetailYSBean is read, and reading it also
     * updates relation_id, team_size, recXSBean and, outside invited mode, the header. A null or
     * empty list gives an empty result and leaves those fields alone.
     */
    private List getData(List<DetailYSBean> datas) {
        List<MultipleItem<YSBean>> data = new ArrayList<>();
        if (datas != null && datas.size() != 0) {
            DetailYSBean detailYSBean = datas.get(0);
            relation_id = detailYSBean.iid;
            team_size = detailYSBean.team_size;
            // recXSBean is replaced with a fresh bean filled from the detail, so later share and
            // award actions use the server's values rather than the Intent's.
            recXSBean = new RecXSBean();
            recXSBean.getRecXSBeanFromDetailYSBean(detailYSBean);
            if (!isInvitedDetail) {
                detailHeader.setData(mContext, recXSBean);
            }

            List<YSBean> ysList = detailYSBean.ysList;

            if (ysList != null && ysList.size() != 0) {
                MultipleItem<YSBean> item;
                int type;
                for (int i = 0; i < ysList.size(); i++) {
                    YSBean bean = ysList.get(i);
                    // Entry type: AUDIO if audiofile_ys is set and team_set is empty; else VIDEO
                    // if videofile_ys is set and team_set is empty; else TEAM when team_set has
                    // entries; else TXT. AUDIO wins when both files are present, and any non-empty
                    // team_set makes the entry TEAM whatever files it has.
                    if (!TextUtils.isEmpty(bean.audiofile_ys) && (bean.team_set == null || bean.team_set.size() == 0)) {
                        type = MultipleItem.AUDIO;
                    } else if (!TextUtils.isEmpty(bean.videofile_ys) && (bean.team_set == null || bean.team_set.size() == 0)) {
                        type = MultipleItem.VIDEO;
                    } else if (bean.team_set != null && bean.team_set.size() > 0) {
                        type = MultipleItem.TEAM;
                    } else {
                        type = MultipleItem.TXT;
                    }
                    item = new MultipleItem<>(type, bean);
                    data.add(item);
                }
            }
        }
        return data;
    }


    /**
     * Reloads from the first page: the spinner turns on, paging is off during the call, and the
     * adapter's data is then replaced.
     */
    private void refresh() {
        String detail;
        String iid;
        if (isInvitedDetail) {
            detail = "invited";
            iid = invitedId;
        } else {
            detail = "all";
            iid = taskId;
        }

        // Load-more is disabled so its footer cannot fire a page request while the first page is
        // loading.
        mSwipeRefreshLayout.setRefreshing(true);
        mAdapter.setEnableLoadMore(false);
        OkGo.<ResultModel<DetailYSBean>>post("https://photo-app.example/api/getinfor.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("iid", iid)
                .params("detail", detail)
                .execute(new JsonCallback<ResultModel<DetailYSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<DetailYSBean>> response) {
                        // A non-empty datas list replaces the rows. It also refreshes award_left,
                        // aiList, the header's award text and its tip message from the first
                        // DetailYSBean.
                        if (response.body().datas != null && response.body().datas.size() != 0) {
                            mAdapter.setLoginUser(mApp.loginUser);
                            mAdapter.setNewData(getData(response.body().datas));
                            List<DetailYSBean> datas = response.body().datas;
                            // award_left and aiList come only from this first page; loadMore does
                            // not change them.
                            award_left = datas.get(0).award_left;
                            aiList = datas.get(0).aiList;
                            String award_xs = datas.get(0).award_xs;
                            if (!isInvitedDetail) {
                                detailHeader.setAwardTv(award_xs);
                                showMessage(response.body().tipBean);
                            }


                            // ysCount drives the empty and end states. At 0, notDataView shows
                            // under the header; at 0 or 1, paging is marked finished and
                            // loadMoreEnd(true) hides the end footer.
                            if (response.body().datas.get(0).ysCount == 0) {
                                mAdapter.setEmptyView(notDataView);
                                mAdapter.notifyDataSetChanged();
                            }
                            if (response.body().datas.get(0).ysCount <= 1) {
                                mAdapter.loadMoreEnd(true);
                            }
                        } else {
                            // A reply with no datas at all clears the rows and shows notDataView.
                            mAdapter.setNewData(null);
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Paging is turned back on only on success; after onError it stays off
                        // until a later refresh succeeds.
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Response<ResultModel<DetailYSBean>> response) {
                        super.onError(response);
                        // Errors keep the existing rows and swap in errorView, which retries with
                        // refresh on tap.
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity (list, award, like, comment, report and
        // block), so their callbacks do not touch a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Requests the next page with the same query as refresh, plus "begin" set to the count of rows
     * already in the adapter. Example: after a first page of 10 entries, begin is 10.
     */
    private void loadMore() {
        String detail;
        String iid;
        if (isInvitedDetail) {
            detail = "invited";
            iid = invitedId;
        } else {
            detail = "all";
            iid = taskId;
        }
        OkGo.<ResultModel<DetailYSBean>>post("https://photo-app.example/api/getinfor.php")
                .tag(this)
                .params("iid", iid)
                .params("detail", detail)
                .params("appver", mApp.newver)
                .params("begin", mAdapter.getData().size())
                .execute(new JsonCallback<ResultModel<DetailYSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<DetailYSBean>> response) {

                        if (response.body().datas != null && response.body().datas.size() != 0) {
                            DetailYSBean detailYSBean = response.body().datas.get(0);
                            // An empty ysList ends paging. Otherwise the rows are appended and the
                            // footer is reset, unless the adapter's isnewDataEmpty flag is set, in
                            // which case the footer is left as it is.
                            if (detailYSBean.ysList == null || detailYSBean.ysList.size() == 0) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.addData(getData(response.body().datas));

                                if (!mAdapter.isnewDataEmpty) {
                                    mAdapter.loadMoreComplete();
                                }
                            }
                        } else {
                            // A reply with no datas, like a network error, puts the footer in its
                            // failed state, from which the user can retry.
                            mAdapter.loadMoreFail();
                        }

                    }


                    @Override
                    public void onError(Response<ResultModel<DetailYSBean>> response) {
                        super.onError(response);
                        mAdapter.loadMoreFail();
                    }
                });

    }

    /**
     * Builds the header, keeps it in detailHeader and fills it from the Intent's bean when there
     * was one; refresh fills it again once data arrives.
     */
    private TaskDetailHeader createHeader() {
        detailHeader = new TaskDetailHeader(mContext);
        if (recXSBean != null) {
            detailHeader.setData(mContext, recXSBean);
        }

        return detailHeader;
    }

    /**
     * Shows the first tip only, with its text, an image address built from img, and its uri. The
     * first argument 0 equals View.VISIBLE, while View.GONE hides the message when there are no
     * tips.
     */
    private void showMessage(List<TipBean> tips) {
        if (tips != null && tips.size() > 0) {
            detailHeader.updateMessage(0, tips.get(0).txt, "https://cdn.photo-app.example/pic/" + tips.get(0).img, tips.get(0).uri);
        } else {
            detailHeader.updateMessage(View.GONE, "", "", "");
        }
    }

    //进入评论页面
    private void gotoComment() {
        // curCommentPosition minus one is the data index, because the header takes adapter
        // position 0 in normal mode and updateEditTextBodyVisible added one in invited mode.
        MultipleItem<YSBean> item = mAdapter.getItem(curCommentPosition - 1);
        Intent intent = new Intent(mContext, CommentActivity.class);
        int iid = item.getBean().iid;
        intent.putExtra("iid", iid);
        // When replying to a comment, the target's uid and nick are sent along so CommentActivity
        // can address the reply.
        if (curReplayComment != null) {
            int uid = curReplayComment.uid;
            intent.putExtra("uid", uid);
            intent.putExtra("nick", curReplayComment.nick);
        }
        // Uses request code 1; the entered text and draw amount come back in onActivityResult,
        // which appends the comment locally. overridePendingTransition(0, 0) removes the switch
        // animation.
        startActivityForResult(intent, 1);
        overridePendingTransition(0, 0);
    }


    /**
     * Called by a row to start commenting. It stores the data-based position and the comment being
     * replied to (null for a new comment), scrolls the row's detail_bottom view up, then opens
     * CommentActivity.
     */
    @Override
    public void updateEditTextBodyVisible(int visibility, int position, CommentBean comment) {
        //隐藏编辑框，进入其他界面，故不用弹出键盘

        //更新评论
        curCommentPosition = position;
        if (isInvitedDetail) curCommentPosition++;
        curReplayComment = comment;
        // getViewByPosition takes the raw adapter position, not the shifted one, because it looks
        // up the row as laid out on screen.
        View v = mAdapter.getViewByPosition(position, R.id.detail_bottom);
        ((TaskDetailActivity) mContext).showInputComment(v, position);
        gotoComment();

    }

    /**
     * Opens one of two award dialogs for the entry at position. The task owner gets
     * AwardDialog_BeiFen, with presets and a 0.03 minimum. Anyone else gets AwardDialog, checked
     * against the task's award_xs and funded from the mon balance. Nothing happens when not logged
     * in.
     */
    @Override
    public void showAwardDialog(final int position) {
        if (QZApplication.getInstance().loginUser != null) {
            //悬赏的金额
            final float awardLeft = Float.parseFloat(recXSBean.award_xs);

            // Position conversion: invited mode has no header, so position p becomes p + 1 and
            // item p is read. In normal mode, position 3 reads item 2, and position 0 is the
            // header and returns early.
            int nowPos = position;
            if (isInvitedDetail) nowPos++;

            if (nowPos <= 0) return;
            final MultipleItem<YSBean> item = mAdapter.getItem(nowPos - 1);

            if (item != null) {
                YSBean bean = item.getBean();
                final String face = bean.face;
                String nick = bean.nick;

                // uid here holds the entry's iid; payForYs passes it to sendComment, which posts
                // it as relation_id.
                final int uid = bean.iid;

                // The owner check compares the task's uid with the logged-in user's uid.
                if (recXSBean.uid == mApp.loginUser.userinfor.uid) {

                    AwardDialog_BeiFen dialog2 = new AwardDialog_BeiFen(mContext, recXSBean, award_left, aiList);
                    dialog2.setFace(face);
                    dialog2.setNick(nick);
                    dialog2.show();
                    final int finalPosition2 = nowPos;
                    dialog2.setOnBaseDialogItemClickListener(new BaseDialog.OnBaseDialogItemClickListener() {
                        @Override
                        public void OnItemClick(BaseDialog dialog, View view) {
                            if (view.getId() == R.id.award_dialog_beifen_ok) {
                                String numStr = ((AwardDialog_BeiFen) dialog).getAwardNum();
                                // A lone "." from the input counts as 0, so it fails the minimum
                                // check below instead of failing to parse.
                                if (numStr.equals(".")) {
                                    numStr = "0";
                                }
                                float num = Float.parseFloat(numStr);
                                boolean awardValid = true;
                                // Owner amounts must be at least 0.03; no upper bound is checked
                                // on this path.
                                if (num < 0.03F) {
                                    TipsUtil.showToast(mContext, "输入的金额必须大于0.03元");
                                    awardValid = false;
                                }
                                if (awardValid) {

                                    // Formats the amount to two decimals before sending; for
                                    // example, 2 becomes "2.00" and 1.5 becomes "1.50".
                                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    numStr = decimalFormat.format(num);
                                    payForYs(finalPosition2, numStr, item, uid);
                                    dialog.dismiss();
                                }
                            } else if (view.getId() == R.id.award_dialog_money1) {
                                // Preset amounts 1 to 3 come from the dialog and go to payForYs
                                // without a range check; payForYs strips "赏" from them before
                                // parsing.
                                String numStr = ((AwardDialog_BeiFen) dialog).getMoney(1);
                                payForYs(finalPosition2, numStr, item, uid);
                                dialog.dismiss();
                            } else if (view.getId() == R.id.award_dialog_money2) {
                                String numStr = ((AwardDialog_BeiFen) dialog).getMoney(2);
                                payForYs(finalPosition2, numStr, item, uid);
                                dialog.dismiss();
                            } else if (view.getId() == R.id.award_dialog_money3) {
                                String numStr = ((AwardDialog_BeiFen) dialog).getMoney(3);
                                payForYs(finalPosition2, numStr, item, uid);
                                dialog.dismiss();
                            } else if (view.getId() == R.id.award_dialog_pay) {
                                if (mApp.isLogin(mContext)) {
                                    // The owner's pay button opens PayRewardActivity for this task
                                    // with request code 3; a RESULT_OK return reloads the list.
                                    startActivityForResult(new Intent(mContext, PayRewardActivity.class).putExtra("relation_id", taskId), 3);
                                }
                                dialog.dismiss();
                            }

                        }
                    });

                }
                //普通支付
                else {
                    final int finalPosition = nowPos;
                    // Float.valueOf needs mon to be numeric. mon starts as "" and is only set by a
                    // successful getMoney reply, so the balance is requested again until then.
                    if (TextUtils.isEmpty(mon)) {
                        getMoney();
                        return;
                    }
                    // The non-owner path gives AwardDialog the parsed balance instead of
                    // award_left and aiList.
                    final AwardDialog dialog = new AwardDialog(mContext, recXSBean, Float.valueOf(mon));
                    dialog.setFace(face);
                    dialog.setNick(nick);
                    dialog.show();
                    dialog.setOnBaseDialogItemClickListener(new BaseDialog.OnBaseDialogItemClickListener() {
                        @Override
                        public void OnItemClick(BaseDialog dialog, View view) {
                            if (view.getId() == R.id.award_dialog_ok) {
                                String numStr = ((AwardDialog) dialog).getAwardNum();
                                if (numStr.equals(".")) {
                                    numStr = "0";
                                }
                                float num = Float.parseFloat(numStr);
                                boolean awardValid = true;
                                // Non-owner amounts must lie between 0.01 and awardLeft, the
                                // task's award_xs parsed when the dialog opened. Example: an
                                // award_xs of "5" accepts 0.01 through 5 and rejects 5.5 with a
                                // toast naming 5.0.
                                if (num < 0.01F || num > awardLeft) {
                                    TipsUtil.showToast(mContext, "输入的金额必须大于0.01元且不得超过" + awardLeft + "元");
                                    awardValid = false;
                                }
                                if (awardValid) {
                                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    numStr = decimalFormat.format(num);
                                    payForYs(finalPosition, numStr, item, uid);
                                    dialog.dismiss();
                                }
                            } else if (view.getId() == R.id.award_dialog_pay) {
                                if (mApp.isLogin(mContext)) {
                                    // Non-owner top-up opens TopUpActivity with request code 3.
                                    // Returning with result code 6 re-reads the balance through
                                    // getMoney, while RESULT_OK reloads the list.
                                    startActivityForResult(new Intent(mContext, TopUpActivity.class), 3);
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Posts an award of awardStr on the entry and updates the row from the reply. position is the
     * data-based position (index plus one) that sendComment uses, and uid is the entry's iid.
     */
    public void payForYs(final int position, String awardStr, final MultipleItem<YSBean> item, final int uid) {
        YSBean bean = item.getBean();
        // Amounts may carry the character "赏", as the presets do, so it is removed before parsing;
        // zero or negative amounts send nothing.
        final float awardNum = Float.parseFloat(awardStr.replaceAll("赏", ""));
        if (awardNum <= 0) {
            return;
        }
        OkGo.<String>post("https://photo-app.example/api/createrelation.php")
                .tag(this)
                .params("relation_type", "award")
                .params("relation_id", bean.iid)
                .params("relation_weight", awardNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            Log.e("create-----------", "onSuccess: " + response.body());
                            Gson gson = new Gson();
                            // The body is parsed with Gson into AwardBean, and the branch taken
                            // follows its stat.
                            AwardBean awardBean = gson.fromJson(response.body(), AwardBean.class);
                            // There is no break between ok1, ok2 and ok3, so each case also runs
                            // the code of the cases after it. ok1 shows the message and then does
                            // the ok2 and ok3 work. ok2 updates award_left and aiList, opens the
                            // comment dialog, then does the ok3 work. ok3 only records the award
                            // on the row.
                            switch (awardBean.getStat()) {
                                case "ok1":
                                    TipsUtil.showToast(mContext, awardBean.getMsg());
                                case "ok2":
                                    aiList = awardBean.getAward_ai();
                                    award_left = awardBean.getAward_left();
                                    List<String> award_comment = awardBean.getAward_comment();
                                    Log.e("size --", "onSuccess: " + award_comment.size());
                                    // AwardResultDialog lists the award_comment strings;
                                    // confirming with non-empty text posts it as a comment on the
                                    // same entry.
                                    final AwardResultDialog dialog = new AwardResultDialog(mContext, 1, award_comment);
                                    dialog.show();
                                    dialog.setOnBaseDialogItemClickListener(new BaseDialog.OnBaseDialogItemClickListener() {
                                        @Override
                                        public void OnItemClick(BaseDialog dialog, View view) {
                                            if (view.getId() == R.id.award_dialog_ok) {
                                                String content = ((AwardResultDialog) dialog).getContent();
                                                if (!content.equals("")) {

                                                    sendComment(content, uid, position);
                                                    dialog.dismiss();
                                                } else {
                                                    TipsUtil.showToast(mContext, "内容不能为空");
                                                }
                                            }

                                        }
                                    });
                                case "ok3":
                                    // The row is updated locally: ds_set_count goes up, a DSBean
                                    // for the current user with this amount is appended to ds_set,
                                    // and all rows redraw.
                                    ++item.getBean().ds_set_count;
                                    DSBean dsBean = new DSBean();
                                    LoginUserBean.UserInfor userInfor = QZApplication.getInstance().loginUser.userinfor;
                                    dsBean.face = userInfor.face;
                                    dsBean.nick = userInfor.nickname;
                                    dsBean.money = awardNum;
                                    dsBean.uid = userInfor.uid;
                                    item.getBean().ds_set.add(dsBean);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                case "error":
                                    // error shows the server's message; any other stat does
                                    // nothing.
                                    TipsUtil.showToast(mContext, awardBean.getMsg());
                                    break;
                            }
                        } else
                            TipsUtil.showToast(mContext, response.message());
                    }
                });

    }

    //吐槽和评论
    private void sendComment(String content, int iid, final int curCommentPosition) {
        // Posts a comment titled with content on relation_id iid. curCommentPosition here is a
        // parameter that hides the field, so the row updated is the one the award came from.
        PostRequest<String> request = OkGo.<String>post("https://photo-app.example/api/createinfor.php")
                .tag(this)
                .params("type", "comment")
                .params("title", content)
                .params("relation_id", iid);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("*-----------------?", "onSuccess: " + response.body() + response.code());
                if (response.isSuccessful()) {
                    JSONObject object;
                    try {
                        object = new JSONObject(response.body());
                        // getString throws if "stat", "msg" or "draw" is missing, and the catch
                        // then skips the local update even when the post itself succeeded.
                        String stat = object.getString("stat");
                        object.getString("msg");
                        String draw = object.getString("draw");
                        if (stat.equals("ok1")) {
                            // On ok1, the comment is appended locally with the current user's uid
                            // and nickname and pl_set_count goes up, without a reload.
                            MultipleItem<YSBean> item = mAdapter.getItem(curCommentPosition - 1);
                            CommentBean cbean = new CommentBean();
                            cbean.uid = ((QZApplication) getApplication()).loginUser.userinfor.uid;
                            cbean.nick = ((QZApplication) getApplication()).loginUser.userinfor.nickname;
                            cbean.iid = item.getBean().iid;
                            cbean.title = content;
                            item.getBean().pl_set_count++;
                            item.getBean().commentList.add(cbean);
                            mAdapter.notifyDataSetChanged();
                            // A draw other than "0" is an amount to show in the scratch dialog.
                            if (!TextUtils.equals(draw, "0")) {
                                showDialog(draw);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });


    }


    /**
     * Posts a like on the entry at position, converted to a data index the same way as in
     * showAwardDialog; nothing happens when not logged in.
     */
    @Override
    public void likeYs(final int position) {
        if (QZApplication.getInstance().loginUser != null) {
            int newPos = position;
            //特例
            if (isInvitedDetail) newPos++;
            // In normal mode, newPos 0 is the header row, which has no entry, so nothing is sent.
            if (newPos <= 0) return;
            final MultipleItem<YSBean> item = mAdapter.getItem(newPos - 1);
            YSBean bean = item.getBean();
            OkGo.<ResultModel<String>>post("https://photo-app.example/api/createrelation.php")
                    .tag(this)
                    .params("relation_type", "like")
                    .params("relation_id", bean.iid)
                    .execute(new JsonCallback<ResultModel<String>>() {
                        @Override
                        public void onSuccess(Response<ResultModel<String>> response) {

                            // All three ok stats count as success: dz_set_count goes up and the
                            // current user is inserted at the front of dz_set. Whatever the stat,
                            // the server message is then shown.
                            switch (response.body().stat) {
                                case "ok1":
                                case "ok2":
                                case "ok3":
                                    item.getBean().dz_set_count++;
                                    DSBean dsBean = new DSBean();
                                    LoginUserBean.UserInfor userInfor = QZApplication.getInstance().loginUser.userinfor;
                                    dsBean.face = userInfor.face;
                                    dsBean.nick = userInfor.nickname;
                                    dsBean.uid = userInfor.uid;
                                    item.getBean().dz_set.add(0, dsBean);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                            }
                            TipsUtil.showToast(mContext, Convert.formatJson(response.body().msg));
                        }

                        @Override
                        public void onError(Response<ResultModel<String>> response) {
                            super.onError(response);
                            if (response.body() != null) {
                                TipsUtil.showToast(mContext, Convert.formatJson(response.body().msg));
                            }
                        }
                    });

        }
    }

    /**
     * report and block post to the same endpoint and differ only in report_type, 1 for report and
     * 2 for block; success is judged by HTTP status 200 alone.
     */
    @Override
    public void report(int uid) {
        OkGo.<ResultModel<ReportBean>>post("https://photo-app.example/api/report.php")
                .tag(this)
                .params("report_type", 1)
                .params("report_id", uid)
                .execute(new JsonCallback<ResultModel<ReportBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<ReportBean>> response) {
                        if (response.code() == 200) {
                            TipsUtil.showToast(mContext, "举报成功");
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<ReportBean>> response) {
                        super.onError(response);
                        TipsUtil.showToast(mContext, "举报失败" + response.code());
                    }
                });
    }

    /**
     * Same request as report, with report_type 2.
     */
    @Override
    public void block(int uid) {
        OkGo.<ResultModel<BlockBean>>post("https://photo-app.example/api/report.php")
                .tag(this)
                .params("report_type", 2)
                .params("report_id", uid)
                .execute(new JsonCallback<ResultModel<BlockBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<BlockBean>> response) {
                        if (response.code() == 200) {
                            TipsUtil.showToast(mContext, " 拉黑成功");
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<BlockBean>> response) {
                        super.onError(response);
                        TipsUtil.showToast(mContext, "拉黑失败" + response.code());
                    }
                });
    }


    /**
     * Checks two things left by other screens. A pending draw amount in mApp is shown as a scratch
     * dialog. The application flag set on return from the submission screen is cleared and
     * triggers a reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // showDialog zeroes mApp.draw, so the dialog appears once per amount.
        if (mApp.draw > minMoney) {
            showDialog("" + mApp.draw);
        }

        if (QZApplication.getInstance().isBackFromYingShangActivuty) {
            QZApplication.getInstance().isBackFromYingShangActivuty = false;
            refresh();
        }

    }

    /**
     * Results are handled by request code only for RESULT_OK, plus result code 6 on request 3;
     * every other return is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // CommentActivity returns the posted text as "content" and the draw amount as
                    // "draw"; the comment is added to the row at curCommentPosition - 1 without a
                    // reload.
                    String title = data.getStringExtra("content");
                    String draw = data.getStringExtra("draw");
                    MultipleItem<YSBean> item = mAdapter.getItem(curCommentPosition - 1);

                    CommentBean cbean = new CommentBean();
                    cbean.uid = ((QZApplication) getApplication()).loginUser.userinfor.uid;
                    cbean.nick = ((QZApplication) getApplication()).loginUser.userinfor.nickname;

                    // Replies keep the target user's uid and nick, which curReplayComment captured
                    // when commenting started.
                    if (curReplayComment != null) {
                        cbean.answeruid_pl = curReplayComment.uid;
                        cbean.answername = curReplayComment.nick;
                    }
                    cbean.iid = item.getBean().iid;
                    cbean.title = title;
                    item.getBean().pl_set_count++;
                    item.getBean().commentList.add(cbean);
                    mAdapter.notifyDataSetChanged();

                    if (!TextUtils.equals(draw, "0")) {
                        showDialog(draw);
                    }
                    break;
                }
                // A RESULT_OK return from PayRewardActivity or TopUpActivity reloads the list so
                // award totals are current.
                case 3:
                    refresh();
                    break;
                case REQUEST_TAKE_PHOTO:
                    // The first TImage's compressed path opens the team screen as a photo entry.
                    ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("images");
                    if (image != null && image.size() > 0) {
                        toTeamYingshang(image.get(0).getCompressPath(), "", "", false);
                    }
                    break;
                case REQUEST_PHOTO_ALBUM:
                    if (data != null) {

                        Log.e("s1", "data: ");
                        List<String> strings = Matisse.obtainPathResult(data);
                        if (strings != null && strings.size() > 0) {
                            // Luban writes its output to a qzxs folder under the app's external
                            // DCIM directory, which is created when missing.
                            String s = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs";
                            File file = new File(s);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The TImage wraps the picked path; imageCrop later stores the cropped
                            // file's path in it and opens the team screen. ignoreBy(200) makes
                            // Luban leave small files uncompressed.
                            final TImage img = TImage.of(strings.get(0), TImage.FromType.CAMERA);
                            //压缩后裁剪成正方形
                            Luban.with(this)
                                    .load(strings.get(0))
                                    .ignoreBy(200)
                                    .setTargetDir(file.getAbsolutePath())
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                            Log.e("s1", "onstart: ");
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            // The compressed file is decoded and cropped.
                                            // imageCrop itself starts TeamYingshangActivity, so
                                            // this callback only logs the path.
                                            String s1 = imageCrop(BitmapFactory.decodeFile(file.getAbsolutePath()), 350, img);

                                            Log.e("s1", "onSuccess: " + s1);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.e("s1", "onSuccess: " + e.getMessage());
                                        }
                                    }).launch();

                        }
                    }
                    break;
                // Takes the first picked video Uri. For a content Uri, MediaStore gives the file
                // path in DATA, falling back to the Uri text when DATA is null, and the first
                // frame is saved as a JPEG cover in the temp folder. Both paths then open the team
                // screen.
                case REQUEST_SELECT_VIDEO:
                    List<Uri> uris = Matisse.obtainResult(data);
                    Uri uri = uris.get(0);
                    String txtVideoPath = null;
                    String txtVideoAlbumPath = null;
                    if (uri != null) {
                        if (uri.toString().startsWith("file://")) {
                            uri.getPath();
                        } else {
                            ContentResolver cr = mContext.getContentResolver();
                            Cursor cursor = cr.query(uri, null, null, null, null);
                            if (null != cursor) {
                                if (cursor.moveToFirst()) {
                                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                    txtVideoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    if (txtVideoPath == null) {
                                        txtVideoPath = uri.toString();
                                    }
                                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    //获取缩略图
                                    String imagePath = txtVideoPath;
                                    int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                    Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                                    // The cover file is named by the current time in milliseconds,
                                    // so repeated picks get distinct files.
                                    txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                                    // MediaMetadataRetriever reads the frame straight from the
                                    // Uri, so the cover works even when DATA gave no path.
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    mmr.setDataSource(mContext, uri);
                                    Bitmap frameAtTime = mmr.getFrameAtTime();
                                    BitmapUtils.saveSmallBitmap2SDCard(frameAtTime, txtVideoAlbumPath);

                                }
                                cursor.close();
                            }
                            // Runs after the cursor is closed; if the query returned no row, both
                            // paths are still null when the team screen opens.
                            toTeamYingshang("", txtVideoAlbumPath, txtVideoPath, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 6 && requestCode == 3) {
            // Result code 6 on request 3 re-reads only the balance, not the whole list.
            getMoney();
        }
    }

    /**
     * Starts the team submission screen. imgPath, txtVideoAlbumPath and txtVideoPath carry the new
     * media, as empty strings or null when unused. isFirst marks a start from the ys button. The
     * other extras come from fields set by getData and onTakePhoto.
     */
    public void toTeamYingshang(String imgPath, String txtVideoAlbumPath, String txtVideoPath, boolean isFirstYs) {
        Intent intent = new Intent(mContext, TeamYingshangActivity.class);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("relation_id", relation_id);
        intent.putExtra("selectPosition", mPhotoSelectPosition);
        intent.putExtra("team_size", team_size);
        intent.putExtra("isFirst", isFirstYs);
        intent.putExtra("txtVideoAlbumPath", txtVideoAlbumPath);
        intent.putExtra("txtVideoPath", txtVideoPath);
        intent.putExtra("yid", yid);
        startActivity(intent);
    }


    // 裁剪图片
    public String imageCrop(Bitmap bitmap, int width, TImage img) {
        // Center-crops to a square whose side is the shorter edge and scales it to 350x350. It
        // then writes it as a JPEG to external storage, records the path in img and opens the team
        // screen. Example: a 400x300 bitmap gives side 300 and offsets (50, 0).
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX = 0;
        int retY = 0;
        int nw = w > h ? h : w;
        int nh = w > h ? h : w;
        retX = (w - nw) / 2;
        retY = (h - nh) / 2;
        bitmap = Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);
        bitmap = BitmapUtils.resizeImage(bitmap, 350, 350);
        File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
                + "/qzxs");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
        // The file name comes from FileUtil.getTime(); an existing file with that name is deleted
        // first.
        File avaterFile = new File(PHOTO_DIR, FileUtil.getTime() + ".jpg");
        if (avaterFile.exists()) {
            avaterFile.delete();
        }
        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            // Quality 100 keeps the JPEG as close to the cropped bitmap as the format allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The team screen opens only when the write succeeds. On an IOException only the stack
            // trace is printed, but the path is still returned.
            img.setCompressPath(avaterFile.getAbsolutePath());
            toTeamYingshang(img.getCompressPath(), "", "", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avaterFile.getAbsolutePath();
    }


    /**
     * 获取金额
     */
    private void getMoney() {
        // Fetches the account balance. mon changes only when stat is "ok" and sum is non-empty, so
        // a failed or unexpected reply keeps the previous value.
        OkGo.<String>post("https://photo-app.example/api/getsum.php")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            JSONObject object;
                            try {
                                object = new JSONObject(response.body());
                                String stat = object.getString("stat");
                                String sum = object.getString("sum");
                                if (stat.equals("ok") && !TextUtils.isEmpty(sum)) {
                                    mon = sum;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * super.onBackPressed runs first; finish is then called unless the header reports that its
     * video is fullscreen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (detailHeader == null || !detailHeader.isVideoFullscreen())
            finish();
    }

    /**
     * While the fan is open, a touch-down outside the area around the ys button folds the fan and
     * swallows the event, so the tap does not reach the view beneath. All other events go through
     * the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isBtnsShow) {
                if (shouldCloseYsBtn(ev)) {
                    hideBtns();
                    result = false;
                }
            }
        }
        if (result) {
            return super.dispatchTouchEvent(ev);
        } else {
            return result;
        }
    }

    /**
     * The kept area reaches 90dp left of and above the ys button and ends at its right and bottom
     * edges: left = x - 90dp, so right = left + width + 90dp = x + width, and the same holds for
     * top and bottom. Example at 2px per dp: a 120px button at (900, 1600) keeps touches with x in
     * (720, 1020) and y in (1420, 1720).
     */
    private boolean shouldCloseYsBtn(MotionEvent ev) {
        boolean result = false;
        if (ysBtn != null) {
            int[] rect = new int[2];
            rect[0] = 0;
            rect[1] = 0;
            ysBtn.getLocationInWindow(rect);
            int left = rect[0] - ScreenUtil.dip2px(mContext, 90);
            int top = rect[1] - ScreenUtil.dip2px(mContext, 90);
            int bottom = ysBtn.getHeight() + top + ScreenUtil.dip2px(mContext, 90);
            int right = ysBtn.getWidth() + left + ScreenUtil.dip2px(mContext, 90);
            result = !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }

        return result;
    }


    /**
     * 避免内存泄露
     */
    public static class Myhandler extends Handler {
        /**
         * The activity is held weakly, so this handler's own field does not keep it reachable
         * while a delayed post is pending.
         */
        private final WeakReference<TaskDetailActivity> mactivity;

        public Myhandler(TaskDetailActivity mactivity) {
            this.mactivity = new WeakReference<>(mactivity);
        }
    }
}
