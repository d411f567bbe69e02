/*
 * Binds a feed of RecXSBean entries to RecyclerView rows, picking one of five layouts per item
 * type and filling avatars, names, awards, unread badges and media from server-relative paths
 * prefixed with one host. Text and team rows show an image grid built from the bean's attachments,
 * video rows prepare a NiceVideoPlayer, audio rows reuse that player behind play/stop buttons, and
 * daily-recommend rows fill a DailyRecomItem. Once attached, a scroll listener waits for the list
 * to come to rest and then starts the first completely visible video row. It keeps that row in
 * curPlayingHolder so that a later rest with no usable position can pause it.
 */
package com.obmevia.photo.ui.channel;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.ui.main.DailyRecomItem;
import com.obmevia.photo.ui.main.MainVideoHolder;
import com.obmevia.photo.ui.main.MultipleItem;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.ninegridImage.ImageInfo;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.obmevia.photo.widget.ninegridImage.preview.NineGridViewClickAdapter;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseMultiItemQuickAdapter<MultipleItem<RecXSBean>, MainVideoHolder> {
    /**
     * Prefix joined to every relative path read from a bean: avatar, template background, video
     * cover and file, audio file and attachment images.
     */
    private static final String ALI_PIC_HOST = "http://cdn.example/media/";

    private Context mContext;
    /**
     * The one holder the scroll logic treats as playing; set only by autoPlayVideo and cleared
     * only by stopPlayVideo.
     */
    private MainVideoHolder curPlayingHolder;

    public ChannelAdapter(Context context, @Nullable List data) {
        super(data);
        mContext = context;
        // Maps each view type to a layout; TEAM shares the text layout, which is why convert lets
        // TEAM fall through into the TXT branch.
        addItemType(MultipleItem.TXT, R.layout.task_type_txt_item);
        addItemType(MultipleItem.VIDEO, R.layout.task_type_video_item);
        addItemType(MultipleItem.AUDIO, R.layout.task_type_audio_item);
        addItemType(MultipleItem.TEAM, R.layout.task_type_txt_item);
        addItemType(MultipleItem.DAILY_RECOMMEND, R.layout.task_type_daily_recommend);
    }

    @Override
    protected void convert(final MainVideoHolder helper, MultipleItem<RecXSBean> item) {
        // The secret icon is set visible for perm 4 and gone otherwise before the switch, so a
        // recycled row never keeps the previous item's state; TEAM then overrides it below.
        final RecXSBean bean = item.getBean();
        if (bean.perm == 4) {   //显示密
            helper.setGone(R.id.item_secret_icon,true);
        }else {
            helper.setGone(R.id.item_secret_icon,false);
        }
        switch (helper.getItemViewType()) {
            // Shows the team icon, then falls through into case TXT to bind the rest of the text
            // layout. TXT never resets this image, and holders are only reused within the same
            // view type.
            case MultipleItem.TEAM:
                helper.setGone(R.id.item_secret_icon,true);
                helper.setImageResource(R.id.item_secret_icon,R.mipmap.item_team_icon);
                // falls through to the text item layout
            case MultipleItem.TXT:
                NineGridView nineGrid = helper.getView(R.id.item_imgs);
                // A null or empty attachment list hides the grid; otherwise a fresh click adapter
                // is built from only the attachments that pass generateImageInfos' filter, which
                // may still be empty.
                if (bean.attachment_set == null || bean.attachment_set.size() <= 0) {
                    nineGrid.setVisibility(View.GONE);
                } else {
                    nineGrid.setVisibility(View.VISIBLE);
                    nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, generateImageInfos(bean.attachment_set)));
                }

                helper.setText(R.id.item_des, bean.title);
                QZImageLoader.displayCircle(mContext, ALI_PIC_HOST + bean.face, (ImageView) helper.getView(R.id.item_head));
                //判断是否是背景图，是则使用本地背景
                if (41 < Integer.valueOf(bean.templet_xs) && Integer.valueOf(bean.templet_xs) < 104) {
                    bean.templetfile_xs = "";
                }
                if (TextUtils.isEmpty(bean.templetfile_xs)) {
                    helper.setImageResource(R.id.item_skin, TempleteUtil.getDrawableId(bean.templet_xs));
                } else {
                    QZImageLoader.displayTxtBg(mContext, ALI_PIC_HOST + bean.templetfile_xs, (ImageView) helper.getView(R.id.item_skin));
                }

                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, bean.award_xs);
                // Badge handling for text rows: a count of 1 shrinks the view to a 15dp dot with
                // no text, and larger counts restore the original size and show the number.
                int feed_count = bean.feedcount;
                if (feed_count > 0) {
                    TextView item_coun = helper.itemView.findViewById(R.id.item_coun);
                    ViewGroup.LayoutParams layoutParams = item_coun.getLayoutParams();
                    // The layout's original width and height are stored in the view's tag the
                    // first time a positive count is bound. A recycled row that was shrunk to a
                    // dot can then be restored for a later count such as 5, instead of keeping the
                    // 15dp size.
                    if (item_coun.getTag(R.id.item_coun) == null) {
                        item_coun.setTag(R.id.item_coun, new int[]{layoutParams.width, layoutParams.height});
                    }
                    if (feed_count == 1) {
                        layoutParams.width = ScreenUtil.dip2px(mContext, 15);
                        layoutParams.height = ScreenUtil.dip2px(mContext, 15);
                        item_coun.setLayoutParams(layoutParams);
                        helper.setText(R.id.item_coun, "");
                    } else {
                        int[] size = (int[]) item_coun.getTag(R.id.item_coun);
                        layoutParams.width = size[0];
                        layoutParams.height = size[1];
                        item_coun.setLayoutParams(layoutParams);
                        helper.setText(R.id.item_coun, feed_count + "");
                    }
                    helper.setVisible(R.id.item_coun, true);
                } else {
                    helper.setVisible(R.id.item_coun, false);
                }
                Log.e("feed_count", "convert: feed_count: " + feed_count);
                break;
            case MultipleItem.VIDEO:
                QZImageLoader.displayCircle(mContext, ALI_PIC_HOST + bean.face, (ImageView) helper.getView(R.id.item_head));
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, bean.award_xs);
                helper.controller.setTitle(bean.title);
                // The template file field is split on the literal "^%^". With exactly two parts,
                // for example "a.mp4^%^b.jpg", the second part "b.jpg" becomes the cover; any
                // other count uses the first part. A null field throws here.
                String[] imgs = bean.templetfile_xs.split("\\^%\\^");
                if (imgs.length == 2) {
                    QZImageLoader.displayVideoAlbum(mContext, ALI_PIC_HOST + imgs[1], helper.controller.imageView());
                } else {
                    QZImageLoader.displayVideoAlbum(mContext, ALI_PIC_HOST + imgs[0], helper.controller.imageView());
                }
                NiceVideoPlayer mVideoPlayer = helper.getView(R.id.video_player);
                // Each bind calls setUp with this item's video URL, so a recycled player is
                // pointed at the new item's file.
                mVideoPlayer.setUp(ALI_PIC_HOST + bean.videofile_xs, null);
                feed_count = bean.feedcount;
                // Unlike the text branch, no original size is saved, so only the dot case touches
                // the layout params.
                if (feed_count > 0) {
                    if (feed_count == 1) {
                        TextView item_coun = helper.itemView.findViewById(R.id.item_coun);
                        ViewGroup.LayoutParams layoutParams = item_coun.getLayoutParams();
                        layoutParams.width = ScreenUtil.dip2px(mContext, 15);
                        layoutParams.height = ScreenUtil.dip2px(mContext, 15);
                        item_coun.setLayoutParams(layoutParams);
                        helper.setText(R.id.item_coun, "");
                    } else {
                        helper.setText(R.id.item_coun, feed_count + "");
                    }
                    helper.setVisible(R.id.item_coun, true);
                } else {
                    helper.setVisible(R.id.item_coun, false);
                }
                break;
            case MultipleItem.AUDIO:
                helper.setImageResource(R.id.item_audio_album, TempleteUtil.getAudioDrawableId(bean.iid));
                QZImageLoader.displayCircle(mContext, ALI_PIC_HOST + bean.face, (ImageView) helper.getView(R.id.item_head));
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, bean.award_xs);
                // Binding always resets the row to the stopped look (play button shown, playing
                // frame hidden, animation stopped), so a recycled holder does not show another
                // item's playback state.
                helper.setVisible(R.id.item_audio_playing_fl, false);
                helper.setVisible(R.id.item_audio_play_btn, true);
                AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                ad.stop();
                final NiceVideoPlayer audioPlayer = helper.getView(R.id.video_player);
                audioPlayer.setPlayerType(222);
                audioPlayer.setUp(ALI_PIC_HOST + bean.audiofile_xs, null);
                // Tapping the playing frame swaps back to the play button, releases the player and
                // stops the animation. The listeners capture this holder and player, and rebinding
                // replaces them.
                helper.setOnClickListener(R.id.item_audio_playing_fl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.item_audio_playing_fl, false);
                        helper.setVisible(R.id.item_audio_play_btn, true);
                        audioPlayer.release();
                        AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.stop();
                    }
                });
                // Tapping play shows the playing frame, starts the player set up above and starts
                // the frame animation. Nothing here stops other rows that are already playing.
                helper.setOnClickListener(R.id.item_audio_play_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.item_audio_playing_fl, true);
                        helper.setVisible(R.id.item_audio_play_btn, false);
                        audioPlayer.start();
                        AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.start();
                    }
                });
                feed_count = bean.feedcount;
                if (feed_count > 0) {
                    if (feed_count == 1) {
                        TextView item_coun = helper.itemView.findViewById(R.id.item_coun);
                        ViewGroup.LayoutParams layoutParams = item_coun.getLayoutParams();
                        layoutParams.width = ScreenUtil.dip2px(mContext, 15);
                        layoutParams.height = ScreenUtil.dip2px(mContext, 15);
                        item_coun.setLayoutParams(layoutParams);
                        helper.setText(R.id.item_coun, "");
                    } else {
                        helper.setText(R.id.item_coun, feed_count + "");
                    }
                    helper.setVisible(R.id.item_coun, true);
                } else {
                    helper.setVisible(R.id.item_coun, false);
                }
                break;
            case MultipleItem.DAILY_RECOMMEND:
                // The recommend row fills its single DailyRecomItem from the bean's fields; the
                // nick is passed to both setName and setDes.
                helper.setText(R.id.item_daily_recom_title, bean.title);
                helper.setText(R.id.item_daily_recom_type, bean.txt);
                DailyRecomItem drItem = helper.getView(R.id.item_daily_recom_1);
                drItem.setHead(ALI_PIC_HOST + bean.face);
                drItem.setName(bean.nick);
                drItem.setDes(bean.nick);
                drItem.setAward(bean.award_xs);
                break;
        }
    }

    @Nullable
    @Override
    public MultipleItem<RecXSBean> getItem(@IntRange(from = 0) int position) {
        return super.getItem(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered each time the adapter is attached, so every attached RecyclerView gets its
        // own listener; onScrolled only delegates.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
                        // Returns RecyclerView.NO_POSITION (-1) when no row is fully visible. Only
                        // positions above 0 try autoplay, so position 0 and -1 both pause the
                        // current video: for example, resting with row 3 fully visible starts row
                        // 3 if it is a video row, while resting at the top pauses.
                        int firstVisibleCompleteItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        Log.i("RecyclerView", "" + firstVisibleCompleteItem);
                        if (firstVisibleCompleteItem > 0) {
                            autoPlayVideo(recyclerView.findViewHolderForLayoutPosition(firstVisibleCompleteItem));
                        } else {
                            stopPlayVideo();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds grid entries from attachments whose file name is non-null, contains no ".mp4" and
     * contains ".jpg", ".png" or ".gif". Each name is split on "^%^": "big.jpg^%^small.jpg" gives
     * big image "big.jpg" and thumbnail "small.jpg", each with the host prefix. Names with fewer
     * than two parts are dropped and extra parts are ignored. An empty input gives an empty list.
     */
    private List<ImageInfo> generateImageInfos(List<RecXSBean> list) {
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        for (RecXSBean bean : list) {
            if (bean.attachment_file != null &&
                    !bean.attachment_file.contains(".mp4") &&
                    (bean.attachment_file.contains(".jpg")
                            || bean.attachment_file.contains(".png")
                            || bean.attachment_file.contains(".gif"))) {
                String[] img = bean.attachment_file.split("\\^%\\^");
                if (img != null && img.length > 1) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(ALI_PIC_HOST + img[1]);
                    info.setBigImageUrl(ALI_PIC_HOST + img[0]);
                    imageInfos.add(info);
                }
            }
        }
        return imageInfos;
    }

    //暂停正在播放的视频
    private void stopPlayVideo() {
        // Pauses only the holder recorded by autoPlayVideo and then clears it, so a second call
        // with nothing recorded does nothing.
        if (curPlayingHolder != null) {
            NiceVideoPlayer player = curPlayingHolder.getView(R.id.video_player);
            player.pause();
            curPlayingHolder = null;
        }
    }

    //滚动到视频item时自动播放
    private void autoPlayVideo(RecyclerView.ViewHolder viewHolder) {
        // Only a MainVideoHolder of type VIDEO is started and recorded; null holders and every
        // other type leave curPlayingHolder as it was.
        if (viewHolder != null) {
            if (viewHolder instanceof MainVideoHolder) {
                if (viewHolder.getItemViewType() == MultipleItem.VIDEO) {
                    NiceVideoPlayer player = ((MainVideoHolder) viewHolder).getView(R.id.video_player);
                    player.start();
                    curPlayingHolder = (MainVideoHolder) viewHolder;
                }
            }
        }
    }
}
