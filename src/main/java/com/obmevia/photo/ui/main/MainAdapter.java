/*
 * Binds a feed of RecXSBean posts to a RecyclerView, choosing one of five row layouts by item type
 * and filling text, image-grid, video, audio and daily-recommendation rows from the bean fields.
 * convert does all per-row binding and shares generateImageInfos with the text and team rows,
 * while the follow flag and mainAdapterListener set from outside steer what each bind shows and
 * where taps go. Once attached, the adapter also adds a scroll listener that keeps a running
 * scroll offset in totalDy and reports it through the listener. addData drops incoming items
 * already held before handing the rest to the base adapter.
 */
package com.obmevia.photo.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.utils.QZCommUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.utils.animationUtils.TransitionController;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.ninegridImage.ImageInfo;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.obmevia.photo.widget.ninegridImage.preview.NineGridViewClickAdapter;
import com.obmevia.photo.widget.textview.http.HttpTextView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows are keyed by MultipleItem type, and each row's views are reached through a MainVideoHolder,
 * whose controller field is used by the video and audio rows.
 */
public class MainAdapter extends BaseMultiItemQuickAdapter<MultipleItem<RecXSBean>, MainVideoHolder> {
    // 图片、音视频文件地址前缀
    private static final String BASE_IMG = "http://files.example/uploads/";

    /**
     * Used to load images and start activities, and cast to Activity when a video row opens its
     * detail screen, so that transition only works when the adapter is built with an Activity
     * context.
     */
    private Context mContext;
    /**
     * Sum of every dy seen since the listener was added, so it is a net offset: scrolling down 30
     * and then up 10 leaves 20.
     */
    private int totalDy = 0;// 列表滑动距离
    private MainAdapterListener mainAdapterListener;
    /**
     * Holds at most one holder; stopPlayVideo pauses it and clears the field, and autoPlayVideo
     * replaces it.
     */
    private MainVideoHolder curPlayingHolder;// 当前正在播放的视频Holder
    /**
     * Read only while binding, so after a change rows already on screen keep their old follow
     * button until they are bound again.
     */
    private boolean follow;

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public MainAdapter(Context context, @Nullable List<MultipleItem<RecXSBean>> data) {
        super(data);
        mContext = context;
        // TEAM reuses the text layout, and its own branch in convert toggles the extra icons that
        // layout holds.
        addItemType(MultipleItem.TXT, R.layout.task_type_txt_item);
        addItemType(MultipleItem.VIDEO, R.layout.task_type_video_item);
        addItemType(MultipleItem.AUDIO, R.layout.task_type_audio_item);
        addItemType(MultipleItem.TEAM, R.layout.task_type_txt_item);
        addItemType(MultipleItem.DAILY_RECOMMEND, R.layout.task_type_daily_recommend);
    }

    @Override
    protected void convert(final MainVideoHolder helper, MultipleItem<RecXSBean> item) {
        final RecXSBean bean = item.getBean();

        // All row types except the daily recommendation carry the follow button: it is hidden when
        // follow is set, otherwise it shows a followed or not-followed label based on bean.follow
        // being 1, and its clicks are passed to the base adapter's child-click mechanism.
        if (helper.getItemViewType() != MultipleItem.DAILY_RECOMMEND) {
            TextView gzTxt = helper.getView(R.id.item_guanzhu);
            if (follow) {
                gzTxt.setVisibility(View.GONE);
            } else {
                gzTxt.setVisibility(View.VISIBLE);
                if (bean.follow == 1) {
                    gzTxt.setText("已关注");
                } else {
                    gzTxt.setText("关注");
                }
            }
            helper.addOnClickListener(R.id.item_guanzhu);
        }
        switch (helper.getItemViewType()) {
            case MultipleItem.TXT:
                NineGridView nineGrid = helper.getView(R.id.item_imgs);
                if (bean.attachment_set != null && bean.attachment_set.size() > 0) {
                    nineGrid.setVisibility(View.VISIBLE);
                    // Only attachments that yield an image pair reach the grid, so a post whose
                    // attachments are all videos still shows the grid, but with no images.
                    nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, generateImageInfos(bean.attachment_set)));
                } else {
                    nineGrid.setVisibility(View.GONE);
                }
                HttpTextView des = helper.getView(R.id.item_des);
                // A recycled row receives an empty text first and then the bean's title.
                des.setUrlText("");
                des.setUrlText(bean.title);
                des.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskDetailActivity.class);
                        intent.putExtra("task", (Parcelable) item.getBean());
                        mContext.startActivity(intent);
                    }
                });

                // 头像
                QZImageLoader.displayCircle(mContext, BASE_IMG + bean.face, (ImageView) helper.getView(R.id.item_head));

                // 皮肤
                if (41 < Integer.valueOf(bean.templet_xs) && Integer.valueOf(bean.templet_xs) < 104) {
                    bean.templetfile_xs = "";
                }

                // Three outcomes: no uploaded file and templet_xs "0" gives a white background
                // with black name text; no file and any other value loads TempleteUtil's drawable
                // for it; a file loads that file. For example, templet_xs "50" with a file set
                // still uses the drawable for "50", because the check above cleared the file.
                if (TextUtils.isEmpty(bean.templetfile_xs)) { // 没上传皮肤
                    if (bean.templet_xs.equals("0")) {
                        // 白色皮肤
                        helper.setImageDrawable(R.id.item_skin, null);
                        helper.setBackgroundRes(R.id.item_skin, R.drawable.templete_white_bg);
                        helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.textBlack));
                        helper.setBackgroundRes(R.id.item_award, R.drawable.preview_award_bg2);
                    } else {
                        QZImageLoader.displayTxtBg(mContext, TempleteUtil.getDrawableId(bean.templet_xs), (ImageView) helper.getView(R.id.item_skin));
                        helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.textWhite));
                        helper.setBackgroundRes(R.id.item_award, R.drawable.preview_award_bg);
                    }
                } else {
                    QZImageLoader.displayTxtBg(mContext, BASE_IMG + bean.templetfile_xs, (ImageView) helper.getView(R.id.item_skin));
                    helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.textWhite));
                    helper.setBackgroundRes(R.id.item_award, R.drawable.preview_award_bg);
                }
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "\u00a5 " + bean.award_xs);
                // perm of 1 passes false to setGone and any other value passes true, so the secret
                // icon tracks perm on every bind.
                if (bean.perm == 1) {
                    helper.setGone(R.id.item_secret_icon, false);
                } else {
                    helper.setGone(R.id.item_secret_icon, true);
                }
                if (bean.attachment_set != null && bean.attachment_set.size() > 0) {
                    QZCommUtil.parseFuJian(bean.attachment_set);
                }

                // 头像点击
                helper.setOnClickListener(R.id.item_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainAdapterListener != null) {
                            mainAdapterListener.onHeadClick(bean.uid);
                        }
                    }
                });

                break;
            case MultipleItem.VIDEO:
                // 头像
                QZImageLoader.displayCircle(mContext, BASE_IMG + bean.face, (ImageView) helper.getView(R.id.item_head));
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "\u00a5 " + bean.award_xs);
                // 视频专辑
                helper.controller.setTitle(bean.title);
                // templetfile_xs holds one or two names joined by "^%^": for "a^%^b" the second
                // part "b" becomes the album cover, and a value without the separator uses the
                // whole string as the cover.
                String[] imgs = bean.templetfile_xs.split("\\^%\\^");
                if (imgs.length == 2) {
                    QZImageLoader.displayVideoAlbum(mContext, BASE_IMG + imgs[1], helper.controller.imageView());
                } else {
                    QZImageLoader.displayVideoAlbum(mContext, BASE_IMG + imgs[0], helper.controller.imageView());
                }
                NiceVideoPlayer player = helper.getView(R.id.video_player);
                // The URL only prepares the player; playback starts when the player's own controls
                // or autoPlayVideo start it.
                player.setUp(BASE_IMG + bean.videofile_xs, null);
                helper.controller.imageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskDetailActivity.class);
                        intent.putExtra("task", (Parcelable) item.getBean());
                        // The tapped cover view is handed to TransitionController so the detail
                        // screen opens with a transition from it, which requires mContext to be an
                        // Activity.
                        TransitionController.getInstance().startActivity((Activity) mContext, intent, v, -1);
                    }
                });
                if (bean.perm == 1) {
                    helper.setGone(R.id.item_secret_icon, false);
                } else {
                    helper.setGone(R.id.item_secret_icon, true);
                }
                // 头像点击
                helper.setOnClickListener(R.id.item_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainAdapterListener != null) {
                            mainAdapterListener.onHeadClick(bean.uid);
                        }
                    }
                });
                break;
            case MultipleItem.AUDIO:
                // The album image depends only on bean.iid, mapped through TempleteUtil.
                helper.setImageResource(R.id.item_audio_album, TempleteUtil.getAudioDrawableId(bean.iid));
                // 头像
                QZImageLoader.displayCircle(mContext, BASE_IMG + bean.face, (ImageView) helper.getView(R.id.item_head));
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "\u00a5 " + bean.award_xs);

                // Each bind resets the row to its idle state, with the play button shown, the
                // playing frame hidden and the animation stopped, so a recycled row never starts
                // out looking as if it were playing.
                helper.setVisible(R.id.item_audio_playing_fl, false);
                helper.setVisible(R.id.item_audio_play_btn, true);
                TextView view = helper.getView(R.id.item_title);

                // The cast requires the item_audio_playing image to hold an AnimationDrawable; any
                // other drawable throws ClassCastException here.
                final AnimationDrawable ad = (AnimationDrawable) ((ImageView)helper.getView(R.id.item_audio_playing)).getDrawable();
                ad.stop();
                final NiceVideoPlayer audioPlayer = helper.getView(R.id.video_player);
                audioPlayer.setPlayerType(222);
                audioPlayer.setUp(BASE_IMG + bean.audiofile_xs, null);
                // Both callbacks return the row to idle, but only onComplete also releases the
                // player; onReset leaves releasing to whoever triggered the reset.
                helper.controller.setOnCompleteListener(new TxVideoPlayerController.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        helper.setVisible(R.id.item_audio_playing_fl, false);
                        helper.setVisible(R.id.item_audio_play_btn, true);
                        audioPlayer.release();
                        final AnimationDrawable ad = (AnimationDrawable) ((ImageView)helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.stop();
                    }

                    @Override
                    public void onReset() {
                        helper.setVisible(R.id.item_audio_playing_fl, false);
                        helper.setVisible(R.id.item_audio_play_btn, true);
                        final AnimationDrawable ad = (AnimationDrawable) ((ImageView)helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.stop();
                    }
                });
                // Tapping the playing frame works as stop: it releases the player and restores the
                // idle state, mirroring onComplete.
                helper.setOnClickListener(R.id.item_audio_playing_fl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.item_audio_playing_fl, false);
                        helper.setVisible(R.id.item_audio_play_btn, true);
                        audioPlayer.release();
                        final AnimationDrawable ad = (AnimationDrawable) ((ImageView)helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.stop();
                    }
                });
                // The play button swaps the row into its playing state, starts the player prepared
                // above and runs the frame animation until completion, reset or a tap on the
                // playing frame ends it.
                helper.setOnClickListener(R.id.item_audio_play_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.item_audio_playing_fl, true);
                        helper.setVisible(R.id.item_audio_play_btn, false);
                        audioPlayer.start();
                        final AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.start();
                    }
                });
                if (bean.perm == 1) {
                    helper.setGone(R.id.item_secret_icon, false);
                } else {
                    helper.setGone(R.id.item_secret_icon, true);
                }
                // 头像点击
                helper.setOnClickListener(R.id.item_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainAdapterListener != null) {
                            mainAdapterListener.onHeadClick(bean.uid);
                        }
                    }
                });
                break;
            case MultipleItem.TEAM:

                // The secret-icon view is repurposed as a team badge: it is always shown here and
                // given the team image, ignoring perm.
                helper.setGone(R.id.item_secret_icon, true);
                helper.setImageResource(R.id.item_secret_icon, R.mipmap.item_team_icon);
                NineGridView nineGrid1 = helper.getView(R.id.item_imgs);
                if (bean.attachment_set != null && bean.attachment_set.size() > 0) {
                    nineGrid1.setVisibility(View.VISIBLE);
                    nineGrid1.setAdapter(new NineGridViewClickAdapter(mContext, generateImageInfos(bean.attachment_set)));
                } else {
                    nineGrid1.setVisibility(View.GONE);
                }
                HttpTextView des1 = helper.getView(R.id.item_des);
                des1.setUrlText("");
                des1.setUrlText(bean.title);
                des1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskDetailActivity.class);
                        intent.putExtra("task", (Parcelable) item.getBean());
                        // Unlike the text row, the detail screen also receives the item type so it
                        // can tell a team post from a plain one.
                        intent.putExtra("type", item.getItemType());
                        mContext.startActivity(intent);
                    }
                });

                // 头像
                QZImageLoader.displayCircle(mContext, BASE_IMG + bean.face, (ImageView) helper.getView(R.id.item_head));

                // 皮肤
                if (41 < Integer.valueOf(bean.templet_xs) && Integer.valueOf(bean.templet_xs) < 104) {
                    bean.templetfile_xs = "";
                }

                if (TextUtils.isEmpty(bean.templetfile_xs)) { // 没上传皮肤
                    if (bean.templet_xs.equals("0")) {
                        // 白色皮肤
                        helper.setImageDrawable(R.id.item_skin, null);
                        helper.setBackgroundRes(R.id.item_skin, R.drawable.templete_white_bg);
                        helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.textBlack));
                        helper.setBackgroundRes(R.id.item_award, R.drawable.preview_award_bg2);
                    } else {
                        QZImageLoader.displayTxtBg(mContext, TempleteUtil.getDrawableId(bean.templet_xs), (ImageView) helper.getView(R.id.item_skin));
                        helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.textWhite));
                        helper.setBackgroundRes(R.id.item_award, R.drawable.preview_award_bg);
                    }
                } else {
                    QZImageLoader.displayTxtBg(mContext, BASE_IMG + bean.templetfile_xs, (ImageView) helper.getView(R.id.item_skin));
                    helper.setTextColor(R.id.item_name, mContext.getResources().getColor(R.color.textWhite));
                    helper.setBackgroundRes(R.id.item_award, R.drawable.preview_award_bg);
                }
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "\u00a5 " + bean.award_xs);
                if (bean.attachment_set != null && bean.attachment_set.size() > 0) {
                    // The parsed map chooses the icon: type "video" shows only the video icon, and
                    // type "pic" shows only the picture icon, labelled with the size of the "pic"
                    // list, for example three pictures give "图片3张". Any other type leaves both
                    // icons as they were.
                    Map<String, Object> attachmentMap = QZCommUtil.parseFuJian(bean.attachment_set);
                    if (attachmentMap.get("type").equals("video")) {
                        helper.setGone(R.id.item_txt_pic_icon, false);
                        helper.setGone(R.id.item_txt_video_icon, true);
                    } else if (attachmentMap.get("type").equals("pic")) {
                        helper.setGone(R.id.item_txt_pic_icon, true);
                        helper.setGone(R.id.item_txt_video_icon, false);
                        helper.setText(R.id.item_txt_pic_icon, "图片" + ((ArrayList) attachmentMap.get("pic")).size() + "张");
                    }
                } else {
                    // With no attachments both icons are hidden so a recycled row drops its old
                    // badge.
                    helper.setGone(R.id.item_txt_pic_icon, false);
                    helper.setGone(R.id.item_txt_video_icon, false);
                }
                // 头像点击
                helper.setOnClickListener(R.id.item_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainAdapterListener != null) {
                            mainAdapterListener.onHeadClick(bean.uid);
                        }
                    }
                });
                break;
            case MultipleItem.DAILY_RECOMMEND:
                // 每日推荐
                helper.setText(R.id.item_daily_recom_title, bean.title);
                helper.setText(R.id.item_daily_recom_type, bean.txt);
                // Only the first four entries of infor_set are used, one per fixed slot in order;
                // a list of six fills all four slots and ignores the rest.
                for (int i = 0; i < bean.infor_set.size(); i++) {
                    if (i == 4) {
                        break;
                    }
                    RecXSBean topicBean = bean.infor_set.get(i);
                    if (i == 0) {
                        DailyRecomItem drItem = helper.getView(R.id.item_daily_recom_1);
                        drItem.setData(topicBean);
                    } else if (i == 1) {
                        DailyRecomItem drItem = helper.getView(R.id.item_daily_recom_2);
                        drItem.setData(topicBean);
                    } else if (i == 2) {
                        DailyRecomItem drItem = helper.getView(R.id.item_daily_recom_3);
                        drItem.setData(topicBean);
                    } else if (i == 3) {
                        DailyRecomItem drItem = helper.getView(R.id.item_daily_recom_4);
                        drItem.setData(topicBean);
                    }
                }
                break;
        }
    }

    /**
     * 生成缩略图Info列表
     */
    private List<ImageInfo> generateImageInfos(List<RecXSBean> list) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (RecXSBean b : list) {
            // 排除视频
            if (b.attachment_file != null && !b.attachment_file.contains(".mp4")) {
                if (b.attachment_file.contains(".jpg") || b.attachment_file.contains(".png") || b.attachment_file.contains(".gif")) {
                    String[] img = b.attachment_file.split("\\^%\\^");
                    if (img != null && img.length > 1) {
                        ImageInfo info = new ImageInfo();
                        info.setThumbnailUrl(BASE_IMG + img[1]);
                        info.setBigImageUrl(BASE_IMG + img[0]);
                        imageInfos.add(info);
                    }
                }
            }
        }
        return imageInfos;
    }

    @Nullable
    @Override
    public MultipleItem<RecXSBean> getItem(@IntRange(from = 0) int position) {
        return super.getItem(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                boolean needScrollToTop;
                // 列表是否已离开顶端(第一个可见位置)
                int firstVisibleIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // needScrollToTop is false only while position 0 is the first visible row, so it
                // turns true as soon as the first row scrolls fully out of view.
                if (firstVisibleIndex == 0) {
                    needScrollToTop = false;
                } else {
                    needScrollToTop = true;
                }
                // totalDy keeps accumulating even when nothing is reported, so the value passed
                // later still includes scrolls made while offline or before a listener was set.
                totalDy += dy;
                // Updates are sent only when a listener exists and QZApplication reports isNet.
                if (mainAdapterListener != null && QZApplication.getInstance().isNet) {
                    mainAdapterListener.updateTopBar(needScrollToTop, totalDy);
                }
            }
        });
    }

    /**
     * 暂停播放视频
     */
    private void stopPlayVideo() {
        // Pauses rather than releases, so the player keeps its loaded source, and clearing the
        // field leaves no playing holder.
        if (curPlayingHolder != null) {
            NiceVideoPlayer player = curPlayingHolder.getView(R.id.video_player);
            player.pause();
            curPlayingHolder = null;
        }
    }

    /**
     * 自动播放视频
     */
    private void autoPlayVideo(RecyclerView.ViewHolder holder) {
        // Acts only on MainVideoHolder instances bound as VIDEO rows; any other holder, or null,
        // leaves curPlayingHolder unchanged, and starting a new holder does not pause the previous
        // one.
        if (holder != null && holder instanceof MainVideoHolder && holder.getItemViewType() == MultipleItem.VIDEO) {
            final NiceVideoPlayer player = ((MainVideoHolder) holder).getView(R.id.video_player);
            player.start();
            curPlayingHolder = (MainVideoHolder) holder;
        }
    }

    /**
     * Callbacks to the hosting screen: onHeadClick receives the bean's uid when an avatar is
     * tapped, and updateTopBar receives the scroll state built in onScrolled.
     */
    public interface MainAdapterListener {

        void onHeadClick(int uid);

        void updateTopBar(boolean needscrollToTop, int totaldy);
    }

    public void setMainAdapterListener(MainAdapterListener mainAdapterListener) {
        this.mainAdapterListener = mainAdapterListener;
    }

    @Override
    public void addData(@NonNull Collection<? extends MultipleItem<RecXSBean>> newData) {

        List<MultipleItem<RecXSBean>> list = getData();
        Iterator<? extends MultipleItem<RecXSBean>> iterator = newData.iterator();
        while (iterator.hasNext()) {
            MultipleItem<RecXSBean> item = iterator.next();
            if (list.contains(item)) {
                iterator.remove();
            }
        }

        super.addData(newData);
    }
}
