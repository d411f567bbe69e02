/*
 * Binds a mixed feed of two item families to recycler rows through BaseMultiItemQuickAdapter. The
 * constructor maps each row type to a layout. convert then reads either the XS bean or the YS bean
 * from the wrapped SpaceInfo, depending on whether the type value is at most 3. XS rows show an
 * award with a text, audio or video task, and the text and video ones open TaskDetailActivity on
 * tap. YS rows show text, a like line, a reward line, comments and an image grid, video or audio
 * block. Audio and video rows drive the row's NiceVideoPlayer and the holder's controller, whose
 * listener is replaced on each bind. addData removes incoming items already present before
 * appending.
 */
package com.obmevia.photo.ui.main2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.model.CommentBean;
import com.obmevia.photo.model.DSBean;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.SpaceInfo;
import com.obmevia.photo.model.YSBean;
import com.obmevia.photo.ui.main.CommentDialog;
import com.obmevia.photo.ui.main.CommentListView;
import com.obmevia.photo.ui.main.MainVideoHolder;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.utils.QZCommUtil;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.utils.TypeUtils;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.obmevia.photo.widget.ninegridImage.preview.NineGridViewClickAdapter;
import com.obmevia.photo.widget.textview.ExpandTextView;
import com.obmevia.photo.widget.textview.http.HttpTextView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MutilSpaceAdapter extends BaseMultiItemQuickAdapter<MultipleSpaceItem<SpaceInfo>, MainVideoHolder> {
    /**
     * Used to start activities, load images, open dialogs and read resources and screen size; the
     * adapter must therefore be built with a Context that can start activities.
     */
    private Context mContext;
    /**
     * Player height in pixels for XS video rows, computed once in the constructor so every bind
     * reuses it instead of measuring the screen again.
     */
    private int videoHeight;

    /**
     * Each addItemType call ties one row type to its layout, so convert can rely on the views of
     * that layout being present for the matching case. A type with no registered layout has no
     * layout to inflate.
     */
    public MutilSpaceAdapter(Context context, @NonNull List<MultipleSpaceItem<SpaceInfo>> data) {
        super(data);
        mContext = context;
        addItemType(MultipleSpaceItem.XS_TXT, R.layout.space_xs_txt_item);
        addItemType(MultipleSpaceItem.XS_AUDIO, R.layout.space_xs_audio_item);
        addItemType(MultipleSpaceItem.XS_VIDEO, R.layout.space_xs_video_item);
        addItemType(MultipleSpaceItem.YS_TXT, R.layout.space_ys_txt_item);
        addItemType(MultipleSpaceItem.YS_AUDIO, R.layout.space_ys_audio_item);
        addItemType(MultipleSpaceItem.YS_VIDEO, R.layout.space_ys_video_item);
        // A 4:3 box over the screen width minus 28dp of side margin. For example, on a 1080px
        // screen where 28dp converts to 84px, (1080 - 84) * 3 / 4 = 747px; integer division drops
        // any fraction.
        videoHeight = (ScreenUtil.getDisplayWidthPixels(mContext) - ScreenUtil.dip2px(mContext, 28)) * 3 / 4;
    }

    /**
     * Holders are recycled, so every branch must set visibility, text and listeners again rather
     * than assume a fresh view; anything a branch leaves untouched keeps the state from the row
     * previously bound to this holder.
     */
    @Override
    protected void convert(MainVideoHolder helper, MultipleSpaceItem<SpaceInfo> item) {
        SpaceInfo spaceInfo = item.getBean();
        // The split relies on the item type values: anything at most 3 is read as an XS bean,
        // everything else as a YS bean, so a new type constant must be numbered with this test in
        // mind.
        if (item.getItemType() <= 3) {
            final RecXSBean bean = spaceInfo.getXSBean();
            // The award is shown as given with a yen prefix, with no number formatting, so "5"
            // appears as "¥ 5".
            helper.setText(R.id.item_award, "¥ " + bean.award_xs);
            switch (item.getItemType()) {
                case MultipleSpaceItem.XS_TXT:
                    HttpTextView tv = helper.itemView.findViewById(R.id.item_des);
                    tv.setUrlText(bean.title);
                    // Tapping the text opens the task detail screen, passing the whole bean and a
                    // type code derived from bean.type; the bean is captured as final so the
                    // listener uses the item bound at this moment.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TaskDetailActivity.class);
                            intent.putExtra("task", bean);
                            intent.putExtra("type", TypeUtils.getType(bean.type));
                            mContext.startActivity(intent);
                        }
                    });
                    // templates 42..104 use the built-in drawable instead of the remote file
                    if (41 < Integer.valueOf(bean.templet_xs).intValue()
                            && Integer.valueOf(bean.templet_xs).intValue() <= 104) {
                        // Clearing the field writes to the bean itself, so later binds of the same
                        // bean also take the built-in drawable path.
                        bean.templetfile_xs = "";
                    }
                    // An empty file name falls back to the local drawable for the template number;
                    // otherwise the file is fetched from the media host and drawn as a circle.
                    if (TextUtils.isEmpty(bean.templetfile_xs)) {
                        helper.setImageResource(R.id.item_skin, TempleteUtil.getDrawableId(bean.templet_xs));
                    } else {
                        QZImageLoader.displayCircle(mContext,"http://media.example/files/"+ bean.templetfile_xs, (ImageView) helper.getView(R.id.item_skin));
                    }
                    // parseFuJian is expected to return a map with a "type" key, plus a "pic" list
                    // for pictures. A type other than "video" or "pic" leaves both icon views as
                    // they were.
                    if (bean.attachment_set != null && bean.attachment_set.size() > 0) {
                        Map<String, Object> attachmentMap = QZCommUtil.parseFuJian(bean.attachment_set);
                        if (attachmentMap.get("type").equals("video")) {
                            helper.setGone(R.id.item_txt_pic_icon, false);
                            helper.setGone(R.id.item_txt_video_icon, true);
                        } else if (attachmentMap.get("type").equals("pic")) {
                            helper.setGone(R.id.item_txt_pic_icon, true);
                            helper.setGone(R.id.item_txt_video_icon, false);
                            // Shows the picture count from the parsed "pic" list, e.g. a list of 3
                            // gives "图片3张".
                            helper.setText(R.id.item_txt_pic_icon, "图片" + ((ArrayList) attachmentMap.get("pic")).size() + "张");
                        }
                    } else {
                        helper.setGone(R.id.item_txt_pic_icon, false);
                        helper.setGone(R.id.item_txt_video_icon, false);
                    }
                    break;
                case MultipleSpaceItem.XS_AUDIO:

                    // Resets the audio row to its idle look on every bind: album art chosen by
                    // iid, play button visible, playing frame hidden and its frame animation
                    // stopped. A recycled row that was playing therefore starts out idle again.
                    helper.setImageResource(R.id.item_audio_album,TempleteUtil.getAudioDrawableId(bean.iid));
                    helper.setVisible(R.id.item_audio_playing_fl,false);
                    helper.setVisible(R.id.item_audio_play_btn,true);
                    AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                    ad.stop();
                    final NiceVideoPlayer audioPlayer = helper.getView(R.id.video_player);
                    // The player type value is passed through as is; setUp then points the player
                    // at the audio file with no extra headers.
                    audioPlayer.setPlayerType(222);
                    audioPlayer.setUp("http://media.example/files/"+bean.audiofile_xs, null);
                    // The controller belongs to the holder, so this listener replaces the one from
                    // the holder's previous bind. Completion resets the UI and releases the
                    // player; reset only restores the UI and stops the animation.
                    helper.controller.setOnCompleteListener(new TxVideoPlayerController.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            helper.setVisible(R.id.item_audio_playing_fl,false);
                            helper.setVisible(R.id.item_audio_play_btn,true);
                            audioPlayer.release();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.stop();
                        }

                        @Override
                        public void onReset() {
                            helper.setVisible(R.id.item_audio_playing_fl,false);
                            helper.setVisible(R.id.item_audio_play_btn,true);
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.stop();
                        }
                    });
                    // Tapping the playing frame acts as stop: the play button returns and the
                    // player is released, so playing again calls start on a released player.
                    helper.setOnClickListener(R.id.item_audio_playing_fl, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.setVisible(R.id.item_audio_playing_fl,false);
                            helper.setVisible(R.id.item_audio_play_btn,true);
                            audioPlayer.release();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.stop();
                        }
                    });
                    // Play swaps the button for the playing frame, starts the player and runs the
                    // frame animation; the swap happens before start, so the UI changes even if
                    // playback is slow to begin.
                    helper.setOnClickListener(R.id.item_audio_play_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.setVisible(R.id.item_audio_playing_fl,true);
                            helper.setVisible(R.id.item_audio_play_btn,false);
                            audioPlayer.start();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.start();
                        }
                    });
                    break;
                case MultipleSpaceItem.XS_VIDEO:
                    // The cover image comes from templetfile_xs split on the literal "^%^" (the
                    // regex escapes both carets). "a.jpg^%^b.jpg" gives two parts and loads b.jpg,
                    // while "a.jpg" or three or more parts load the first part. A null
                    // templetfile_xs throws here.
                    helper.controller.setTitle(bean.title);
                    String[] imgs = bean.templetfile_xs.split("\\^%\\^");
                    if (imgs.length == 2) {
                        QZImageLoader.displayVideoAlbum(mContext,"http://media.example/files/" + imgs[1], helper.controller.imageView());
                    } else {
                        QZImageLoader.displayVideoAlbum(mContext,"http://media.example/files/"+ imgs[0], helper.controller.imageView());
                    }
                    NiceVideoPlayer player = helper.getView(R.id.video_player);
                    // New LayoutParams replace whatever the layout declared, fixing the width to
                    // the parent and the height to the precomputed 4:3 value.
                    player.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            videoHeight));
                    player.setUp("http://media.example/files/" + bean.videofile_xs, null);
                    // Only the cover image opens the detail screen; taps on the player controls
                    // are left to the controller.
                    helper.controller.imageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TaskDetailActivity.class);
                            intent.putExtra("task", bean);
                            intent.putExtra("type", TypeUtils.getType(bean.type));
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
        } else {
            final YSBean bean = spaceInfo.getYSBean();
            // The text colour is set on every bind. The view is hidden when txt is empty or null,
            // so recycled rows never show a previous item's text.
            ExpandTextView expandTextView = helper.getView(R.id.user_txt);
            expandTextView.setContentTextColor(mContext.getResources().getColor(R.color.text_848484));
            if (!TextUtils.isEmpty(bean.txt)) {
                expandTextView.setVisibility(View.VISIBLE);
                expandTextView.setText(bean.txt);
                // A long press opens a comment dialog seeded with this text and the current
                // adapter position, and returns true so the press is consumed and no click
                // follows.
                expandTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CommentBean commentBean = new CommentBean();
                        commentBean.title = bean.txt;
                        CommentDialog dialog = new CommentDialog(mContext, commentBean, helper.getAdapterPosition());
                        dialog.show();
                        return true;
                    }
                });
            } else {
                expandTextView.setVisibility(View.GONE);
            }
            helper.setText(R.id.user_award, "获赏 " + bean.award_ys);
            // The like line is built only when dz_set_count is positive; the count, not the list
            // size, also decides whether the line is shown.
            if (bean.dz_set_count > 0) {
                boolean hadend = false;
                final StringBuilder likebuilder = new StringBuilder();
                likebuilder.append("点赞: ");
                for (int i = 0; i < bean.dz_set.size(); i++) {
                    likebuilder.append(bean.dz_set.get(i).nick);
                    // Nicks are appended until the text exceeds 22 characters. It is then cut back
                    // to exactly 22 characters, even mid-nick, and a total from dz_set_count is
                    // added. For example, with "点赞: " (4 chars) and a 20-char nick, the length
                    // reaches 24 and the result is 22 chars plus "...等5人点赞".
                    if (likebuilder.length() > 22) {
                        likebuilder.delete(22, likebuilder.length());
                        likebuilder.append("...等").append(bean.dz_set_count).append("人点赞");
                        hadend = true;
                        break;
                    }
                    likebuilder.append(",");
                }
                // Without truncation, the last comma is swapped for a suffix. For nicks "Ann" and
                // "Bo" the text goes "点赞: Ann," then "点赞: Ann,Bo,", and ends as "点赞: Ann,Bo点赞".
                if (!hadend) {
                    likebuilder.deleteCharAt(likebuilder.length() - 1);
                    likebuilder.append("点赞");
                }
                helper.setText(R.id.like_list, likebuilder.toString());
                helper.setGone(R.id.like_list, true);
            } else {
                helper.setGone(R.id.like_list, false);
            }
            // Each reward entry is the nick followed by the amount and "元", then a comma. Every
            // entry, the last included, ends with a comma, and there is no length cap as on the
            // like line.
            if (bean.ds_set_count > 0) {
                final StringBuilder builder = new StringBuilder();
                builder.append("打赏人: ");
                for (int i = 0; i < bean.ds_set.size(); i++) {
                    final DSBean dsBean = bean.ds_set.get(i);
                    builder.append(dsBean.nick)
                            .append(dsBean.money + "元").append(",");
                }
                helper.setText(R.id.award_list, builder.toString());
                helper.setGone(R.id.award_list, true);
            } else {
                helper.setGone(R.id.award_list, false);
            }
            // The divider between the like/reward block and the comments shows only when there are
            // comments and at least one like or reward. For example, 2 comments with 0 likes and 0
            // rewards hide it.
            if (bean.pl_set_count == 0 || (bean.dz_set_count == 0 && bean.ds_set_count == 0)) {
                helper.setGone(R.id.comment_division_line, false);
            } else {
                helper.setGone(R.id.comment_division_line, true);
            }
            // The pointer above the interaction box shows when any of likes, rewards or comments
            // is nonzero, and is hidden only when all three counts are 0.
            if (bean.dz_set_count == 0 && bean.ds_set_count == 0 && bean.pl_set_count == 0) {
                helper.setGone(R.id.comment_top_triangle, false);
            } else {
                helper.setGone(R.id.comment_top_triangle, true);
            }
            CommentListView commentListView = helper.getView(R.id.comment_list);
            // The comment list is set for every YS type before the per-type switch, so all three
            // layouts must contain a CommentListView with this id.
            commentListView.setDatas(bean.commentList);
            // This switch uses the holder's view type, while the outer branch used the item's
            // type; both come from the same item when the row is bound.
            switch (helper.getItemViewType()) {
                case MultipleSpaceItem.YS_TXT:
                    NineGridView nineGrid = helper.getView(R.id.user_img);
                    // A new grid adapter is built on every bind from the image infos that
                    // generateImageInfos derives from the bean.
                    nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, QZCommUtil.generateImageInfos(bean)));
                    break;
                case MultipleSpaceItem.YS_VIDEO:
                    final NiceVideoPlayer player = helper.getView(R.id.video_player);
                    // YS video is narrower than XS video, using 79dp of margin, and its height is
                    // 3/4 of that width. For example, on 1080px where 79dp converts to 237px, the
                    // height is (1080 - 237) * 3 / 4 = 632px. Unlike the XS case, the existing
                    // params are edited, so their width is kept.
                    int videoWidth = ScreenUtil.getDisplayWidthPixels(mContext) - ScreenUtil.dip2px(mContext, 79);
                    FrameLayout.LayoutParams playerLps = (FrameLayout.LayoutParams) player.getLayoutParams();
                    playerLps.height = videoWidth * 3 / 4;
                    player.setLayoutParams(playerLps);
                    player.setUp("http://media.example/files/"+bean.videofile_ys, null);
                    // pic1_ys follows the same "^%^" rule as the XS cover: with two parts the
                    // second is used, otherwise the first.
                    String[] img = bean.pic1_ys.split("\\^%\\^");
                    if (img.length == 2) {
                        QZImageLoader.displayVideoAlbum(mContext,"http://media.example/files/"+ img[1], helper.controller.imageView());
                    } else {
                        QZImageLoader.displayVideoAlbum(mContext,"http://media.example/files/"+ img[0], helper.controller.imageView());
                    }
                    break;
                case MultipleSpaceItem.YS_AUDIO:

                    final NiceVideoPlayer audioPlayer = helper.getView(R.id.video_player);
                    audioPlayer.setUp("http://media.example/files/"+bean.audiofile_ys, null);
                    // the duration is encoded in the file name before "dura"
                    String dura = bean.audiofile_ys;
                    // Files without "dura" leave the duration text untouched on the recycled view.
                    // Otherwise the part before the first "dura" has the "image/p/o/" path
                    // removed. For example, "image/p/o/12duraX.amr" shows 12".
                    if(dura.contains("dura")){
                        String [] audioA = dura.split("dura");
                        String audioDura = audioA[0].replace("image/p/o/","");
                        helper.setText(R.id.item_audio_dura,audioDura+"\"");
                    }
                    // A tap on the audio area shows the playing indicator, hides the play
                    // background, starts the player and runs the animation.
                    helper.setOnClickListener(R.id.item_audio, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.setVisible(R.id.item_audio_playing,true);
                            helper.setVisible(R.id.item_audio_play_bg,false);
                            audioPlayer.start();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.start();
                        }
                    });
                    // Calling setOnClickListener again on the same view id replaces the listener
                    // set just above, so only this one runs.
                    helper.setOnClickListener(R.id.item_audio, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.setVisible(R.id.item_audio_playing,true);
                            helper.setVisible(R.id.item_audio_play_bg,false);
                            audioPlayer.start();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.start();
                        }
                    });
                    // As in the XS audio row, this listener replaces the holder's previous one.
                    // Completion releases the player, while reset only restores the idle views and
                    // stops the animation.
                    helper.controller.setOnCompleteListener(new TxVideoPlayerController.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            helper.setVisible(R.id.item_audio_playing,false);
                            helper.setVisible(R.id.item_audio_play_bg,true);
                            audioPlayer.release();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.stop();
                        }

                        @Override
                        public void onReset() {
                            helper.setVisible(R.id.item_audio_playing,false);
                            helper.setVisible(R.id.item_audio_play_bg,true);
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.stop();
                        }
                    });
                    // Tapping the playing indicator stops playback by releasing the player and
                    // returns the row to its idle look.
                    helper.setOnClickListener(R.id.item_audio_playing, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.setVisible(R.id.item_audio_playing, false);
                            helper.setVisible(R.id.item_audio_play_bg, true);
                            audioPlayer.release();
                            AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                            ad.stop();
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Incoming items equal to any item already in the list are removed from the caller's
     * collection before appending. The collection's iterator must support remove, otherwise it
     * throws UnsupportedOperationException. Items repeated within newData itself are all kept, and
     * each contains call scans the whole list.
     */
    @Override
    public void addData(@NonNull Collection<? extends MultipleSpaceItem<SpaceInfo>> newData) {
        List<MultipleSpaceItem<SpaceInfo>> list = getData();
        Iterator<MultipleSpaceItem<SpaceInfo>> iterator = (Iterator<MultipleSpaceItem<SpaceInfo>>) newData.iterator();
        while (iterator.hasNext()) {
            MultipleSpaceItem<SpaceInfo> item = iterator.next();
            if (list.contains(item))
                iterator.remove();
        }
        // The filtered collection is passed on, so only new items are appended and notified; if
        // everything was filtered out, an empty collection is added.
        super.addData(newData);
    }
}
