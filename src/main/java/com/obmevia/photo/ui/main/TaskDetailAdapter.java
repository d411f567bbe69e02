/*
 * Binds a task-detail feed of posts into four row layouts: text-with-pictures, video, audio and
 * team. For each post, convert fills in the shared header, the like, award and comment summaries,
 * and then a media section chosen by view type. Two popups are created once and shared by all
 * rows. Tapping a row's comment or report button stores that row's position or poster uid in a
 * field, and the popup buttons later read it back when they call TaskDetailAdapterListener.
 * Picture and team-member entries come from generateImageInfos, whose list order matches the click
 * positions used by the team grid.
 */
package com.obmevia.photo.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.CommentBean;
import com.obmevia.photo.model.DSBean;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.TeamSetBean;
import com.obmevia.photo.model.YSBean;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.imageview.TribeAvatar;
import com.obmevia.photo.widget.ninegridImage.ImageInfo;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.obmevia.photo.widget.ninegridImage.preview.ImagePreviewActivity;
import com.obmevia.photo.widget.ninegridImage.preview.NineGridViewClickAdapter;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.textview.ExpandTextView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TaskDetailAdapter extends BaseMultiItemQuickAdapter<MultipleItem<YSBean>, MainVideoHolder> {
    /**
     * Adapter position of the row whose comment button or comment entry was last tapped. It starts
     * at -1 and is read by the like, comment and award buttons of the shared popup.
     */
    public int curCommentIndex = -1;
    /**
     * Becomes true when addData receives no items that are not already in the list.
     */
    public boolean isnewDataEmpty = false;
    OnWebClickListener listener;
    /**
     * A single popup shared by every row, so its buttons act on curCommentIndex rather than on a
     * captured row.
     */
    BasePopupWindow titlePopWnd;
    BasePopupWindow reportPopupWnd;
    private TaskDetailAdapterListener mListener;
    private Context mContext;
    /**
     * Poster uid of the row whose report button was last tapped; the report and block buttons in
     * reportPopupWnd read it.
     */
    private int uid;
    /**
     * Forwards clicks on the link spans built by getUrlTxt to the OnWebClickListener, and does
     * nothing when none is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.showQzWeb();
            }
        }
    };
    OnTakePhotoListerner photoListerner;
    LoginUserBean user;
    private static final String TAG = "TaskDetailAdapter";

    /**
     * mContext must be assigned before the two popup initialisers run, because both inflate
     * layouts and build popups with it.
     */
    public TaskDetailAdapter(Context context, List<MultipleItem<YSBean>> datas, LoginUserBean user) {
        super(datas);
        this.mContext = context;
        this.user = user;
        // Maps each MultipleItem type constant to its row layout; getItemViewType in convert
        // returns these same constants.
        addItemType(MultipleItem.TXT, R.layout.detail_type_txt);
        addItemType(MultipleItem.VIDEO, R.layout.detail_type_video);
        addItemType(MultipleItem.AUDIO, R.layout.detail_type_audio);
        addItemType(MultipleItem.TEAM, R.layout.detail_type_team);
        initTitlePopupWnd();
        initReportPopupWnd();
    }

    /**
     * The stored user decides, in team rows, whether a member slot is the viewer's own, both in
     * the grid icons and in the click routing. Only rows bound after this call see the new value.
     */
    public void setLoginUser(LoginUserBean user) {
        this.user = user;
    }

    public void setTakePhotoListener(OnTakePhotoListerner photoListerner) {
        this.photoListerner = photoListerner;
    }

    /**
     * Runs for every bind of a recycled holder, so each view it touches is reset on both branches
     * of every condition, set visible on one and gone on the other. Media-specific work follows
     * the shared header and summary sections.
     */
    @Override
    protected void convert(final MainVideoHolder helper, MultipleItem<YSBean> item) {
        final YSBean bean = item.getBean();
        // Avatar, video, audio and picture paths are all appended to the same fixed remote base
        // URL.
        QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face, (ImageView) helper.getView(R.id.user_head));
        //用户头像点击事件
        helper.getView(R.id.user_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WrapIntent intent = new WrapIntent(mContext, "space://" + bean.uid);
                if (intent.valid) {
                    mContext.startActivity(intent);
                }
            }
        });
        helper.setText(R.id.user_name, bean.nick);

        ExpandTextView expandTextView = helper.getView(R.id.user_txt);
        if (!TextUtils.isEmpty(bean.txt)) {
            expandTextView.setVisibility(View.VISIBLE);
            String str = bean.txt;
            expandTextView.setText(str);
            // Returning true consumes the long press, so no other long-click handling runs for the
            // text.
            expandTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            expandTextView.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                @Override
                public void statusChange(boolean isExpand) {
                }
            });
        } else {
            expandTextView.setVisibility(View.GONE);
        }

        helper.setText(R.id.user_award, "获赏 " + bean.award_ys);
        helper.setOnClickListener(R.id.comment_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which row the shared popup acts for before showing it.
                curCommentIndex = helper.getAdapterPosition();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                // The popup's x sits 265dp left of the button, and its y centres a 35dp-tall popup
                // on the button. For example, with a button at y=500 that is 60px tall and
                // 35dp=105px, y = 500 - 52 + 30 = 478.
                titlePopWnd.showAtLocation(view, Gravity.NO_GRAVITY, x - ScreenUtil.dip2px(mContext, 265), y -ScreenUtil.dip2px(mContext, 35)/2+view.getHeight()/2);
            }
        });

        helper.setOnClickListener(R.id.user_report, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster uid is stored only when the viewer is logged in. The shared report
                // popup then reads it from the field when report or block is tapped.
                if (QZApplication.getInstance().isLogin(mContext)) {
                    helper.getAdapterPosition();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    uid = bean.uid;
                    reportPopupWnd.showAtLocation(v, Gravity.NO_GRAVITY, x -ScreenUtil.dip2px(mContext, 110), y-ScreenUtil.dip2px(mContext, 35)/2+v.getHeight()/2);

                }
            }
        });

        //点赞列表
        if (bean.dz_set_count > 0) {
            // Builds "点赞: " followed by comma-separated nicks, cut to 22 characters once longer.
            // For example, two 10-character nicks give 4+10+1=15 after the first, then 25 after
            // the second. That is cut to 22, and "...等N人点赞" is appended with N taken from
            // dz_set_count.
            boolean hadend = false;
            StringBuilder likebuilder = new StringBuilder();
            likebuilder.append("点赞: ");
            for (int i = 0; i < bean.dz_set.size(); i++) {
                likebuilder.append(bean.dz_set.get(i).nick);
                if (likebuilder.length() > 22) {
                    likebuilder.delete(22, likebuilder.length());
                    likebuilder.append("...")
                            .append("等").append(bean.dz_set_count)
                            .append("人点赞");
                    hadend = true;
                    break;
                }
                likebuilder.append(",");
            }
            // When no truncation happened, the trailing comma is replaced by the closing "点赞".
            if (!hadend) {
                likebuilder.deleteCharAt(likebuilder.length() - 1);
                likebuilder.append("点赞");
            }
            helper.setText(R.id.like_list, likebuilder.toString());
            helper.setGone(R.id.like_list, true);
        } else {
            helper.setGone(R.id.like_list, false);
        }

        //打赏列表
        if (bean.ds_set_count > 0) {
            // Each award entry is nick, then amount with "元", then a comma, so the text ends with
            // a comma.
            StringBuilder builder = new StringBuilder();
            builder.append("打赏人: ");
            for (int i = 0; i < bean.ds_set.size(); i++) {
                DSBean dsBean = bean.ds_set.get(i);
                builder.append(dsBean.nick)
                        .append(dsBean.money + "元")
                        .append(",");
            }
            helper.setText(R.id.award_list, builder.toString());
            helper.setGone(R.id.award_list, true);
        } else {
            helper.setGone(R.id.award_list, false);
        }

        //分割线
        if (bean.pl_set_count != 0 && (bean.dz_set_count != 0 || bean.ds_set_count != 0)) {
            helper.setGone(R.id.comment_division_line, true);
        } else {
            helper.setGone(R.id.comment_division_line, false);
        }

        // The pointer above the comment box is hidden only when all three counts are zero.
        if (bean.dz_set_count == 0 && bean.ds_set_count == 0 && bean.pl_set_count == 0) {
            helper.setGone(R.id.comment_top_triangle, false);
        } else {
            helper.setGone(R.id.comment_top_triangle, true);
        }

        //评论列表
        final CommentListView commentListView = helper.getView(R.id.comment_list);

        // The list is rebound with this post's commentList on every bind. The item listener is
        // replaced as well, so taps always resolve against the current data.
        if (bean.pl_set_count > 0) {
            commentListView.setVisibility(View.VISIBLE);
            commentListView.setDatas(bean.commentList);
            commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (QZApplication.getInstance().isLogin(mContext)) {
                        if (mListener != null) {
                            // Tapping an existing comment passes that CommentBean, while the
                            // popup's comment button passes null.
                            curCommentIndex = helper.getAdapterPosition();
                            CommentBean finalCommentBean = commentListView.getDatas().get(position);
                            mListener.updateEditTextBodyVisible(View.VISIBLE, curCommentIndex, finalCommentBean);
                        }
                    }
                }
            });
        } else {
            commentListView.setVisibility(View.GONE);
        }

        // setGone(id, true) makes the view visible. content_fl is shown with its click cleared
        // when perm is not 1, and hidden when perm is 1.
        if (bean.perm != 1) {
            helper.setGone(R.id.content_fl, true);
            helper.setOnClickListener(R.id.content_fl, null);
        } else {
            helper.setGone(R.id.content_fl, false);
        }
        // Picks the media section from the row's view type; each type uses its own layout
        // registered in the constructor.
        switch (helper.getItemViewType()) {
            case MultipleItem.TXT:
                NineGridView nineGrid = helper.getView(R.id.user_img);
                nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, generateImageInfos(bean, null)));
                break;
            case MultipleItem.VIDEO:
                NiceVideoPlayer player = helper.getView(R.id.video_player);
                // Player height is three quarters of its width, where width is the screen width
                // less 79dp. On a 1080px screen where 79dp is 237px, width is 843 and height is
                // 843*3/4 = 632 with integer division.
                int videoWidth = ScreenUtil.getDisplayWidthPixels(mContext)- ScreenUtil.dip2px(mContext,79);
                FrameLayout.LayoutParams playerLps = (FrameLayout.LayoutParams) player.getLayoutParams();
                playerLps.height = videoWidth * 3 / 4;
                player.setLayoutParams(playerLps);
                player.setUp("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.videofile_ys, null);
                // The cover uses the second part when pic1_ys splits on "^%^" into two parts, and
                // otherwise the first part.
                String[] imgs = bean.pic1_ys.split("\\^%\\^");
                if (imgs.length == 2) {
                    QZImageLoader.displayVideoAlbum(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + imgs[1], helper.controller.imageView());
                } else {
                    QZImageLoader.displayVideoAlbum(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + imgs[0], helper.controller.imageView());
                }
                break;
            case MultipleItem.AUDIO:
                final NiceVideoPlayer audioPlayer = helper.getView(R.id.video_player);
                audioPlayer.setUp("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.audiofile_ys, null);
                Log.e("dura", "convert: " + bean.audiofile_ys);
                String str = bean.audiofile_ys;
                // The duration label is the text before the first "dura", with "image/p/o/"
                // removed and a double quote appended. For example, "image/p/o/12dura..." shows as
                // 12".
                if (str.contains("dura")) {
                    String[] split = str.split("dura");
                    String replace = split[0].replace("image/p/o/", "");
                    helper.setText(R.id.item_audio_dura, replace + "\"");
                }

                // Tapping the audio row or its play background swaps in the animated playing
                // indicator and starts playback. The animation is driven by the ImageView's
                // AnimationDrawable.
                helper.setOnClickListener(R.id.item_audio, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.item_audio_playing, true);
                        helper.setVisible(R.id.item_audio_play_bg, false);
                        audioPlayer.start();
                        AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.start();
                    }
                });
                helper.setOnClickListener(R.id.item_audio_play_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.item_audio_playing, true);
                        helper.setVisible(R.id.item_audio_play_bg, false);
                        audioPlayer.start();
                        AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.start();
                    }
                });
                // When playback completes, the player is released and the icons return to the idle
                // state. On reset, only the icons and the animation are restored.
                helper.controller.setOnCompleteListener(new TxVideoPlayerController.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        helper.setVisible(R.id.item_audio_playing, false);
                        helper.setVisible(R.id.item_audio_play_bg, true);
                        audioPlayer.release();
                        AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.stop();
                    }

                    @Override
                    public void onReset() {
                        helper.setVisible(R.id.item_audio_playing, false);
                        helper.setVisible(R.id.item_audio_play_bg, true);
                        AnimationDrawable ad = (AnimationDrawable) ((ImageView) helper.getView(R.id.item_audio_playing)).getDrawable();
                        ad.stop();
                    }
                });
                // Tapping the playing indicator stops playback by releasing the player, then
                // restores the idle icons.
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
            case MultipleItem.TEAM:
                TextView user_name = helper.getView(R.id.user_name);
                TribeAvatar head_img = helper.getView(R.id.user_head_team);
                // The avatar group is cleared first because holders are recycled and views are
                // added on every bind. It then receives the poster's face followed by one view per
                // team member.
                head_img.removeAllViews();
                String face = "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face;
                ImageView img = new ImageView(mContext);
                QZImageLoader.displayCircle(mContext, face, img);
                head_img.addView(img);

                // user_name was already set to the poster's nick above, so appending member names
                // here does not pile up across rebinds.
                List<TeamSetBean> att_set = bean.team_set;
                if (att_set != null) {
                    for (int i = 0; i < att_set.size(); i++) {
                        TeamSetBean teamSetBean = att_set.get(i);
                        int stat = teamSetBean.stat;
                        String tface = teamSetBean.face;
                        String name = teamSetBean.name;
                        ImageView imageView = new ImageView(mContext);
                        if (!TextUtils.isEmpty(tface)) {
                            QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + tface, imageView);
                        } else {
                            imageView.setImageResource(R.mipmap.nine_default_icon);
                        }
                        head_img.addView(imageView);
                        // Only members with stat 1 and a non-empty name are appended to the title
                        // as ",name".
                        if (stat == 1 && !TextUtils.isEmpty(name)) {
                            user_name.append("," + name);
                        }
                    }
                }

                //根据nineGrid设置spancount
                int count = 3;
                // Column count is 2 when the team has one or three members, 3 otherwise, and 3
                // when there is no team list.
                if (att_set != null) {
                    if (att_set.size() == 1 || att_set.size() == 3) {
                        count = 2;
                    } else {
                        count = 3;
                    }
                }

                // The grid shows the post's pictures followed by one entry per team member. The
                // click position indexes into that same list.
                TaskDetailTeamAdapter adp = new TaskDetailTeamAdapter(generateImageInfos(bean, att_set));
                adp.setTeamImgClickListener(new TaskDetailTeamAdapter.TeamImgClickListener() {
                    @Override
                    public void teamImgClick(ImageView view, int position, List<ImageInfo> info) {
                        // A stat 1 entry opens the preview. Any other entry goes to the take-photo
                        // callback when its uid is 0 or matches the logged-in user, and otherwise
                        // opens that member's profile page.
                        if (info.get(position).getStat() == 1) {
                            onImageItemClick(mContext, view, position, info);
                        } else {
                            if(info.get(position).getUid() == 0||(user != null&&user.userinfor != null&&user.userinfor.uid == info.get(position).getUid())){
                                if(photoListerner != null){
                                    photoListerner.onTakePhoto(info.get(position).site, info.get(position).getYid());
                                }
                            }else{
                                WrapIntent intent = new WrapIntent(mContext, "space://" + info.get(position).uid);
                                if (intent.valid) {
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }
                });
                RecyclerView nineGridView = helper.getView(R.id.user_img);
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, count);
                nineGridView.setLayoutManager(layoutManager);
                nineGridView.setAdapter(adp);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the preview for one image. Every entry receives the clicked view's size and window
     * position, but only the clicked entry is passed on, as a one-item list at CURRENT_ITEM 0 in
     * preview_mode 1.
     */
    protected void onImageItemClick(Context context, View imageView, int index, List<ImageInfo> imageInfo) {
        for (int i = 0; i < imageInfo.size(); i++) {
            ImageInfo info = imageInfo.get(i);
            info.imageViewWidth = imageView.getWidth();
            info.imageViewHeight = imageView.getHeight();

            int[] points = new int[2];
            imageView.getLocationInWindow(points);
            // The Y value is taken in window coordinates and then reduced by the status bar
            // height.
            info.imageViewX = points[0];
            // 需要减去状态栏高度
            info.imageViewY = points[1] - ScreenUtil.getStatusBarHeight(mContext);
        }

        ImageInfo info = imageInfo.get(index);
        ArrayList<ImageInfo> array = new ArrayList<>();
        array.add(info);
        Intent intent = new Intent(context, ImagePreviewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_INFO", array);
        bundle.putInt("CURRENT_ITEM", 0);
        bundle.putInt("preview_mode", 1);

        intent.putExtras(bundle);
        // The cast requires the context to be an Activity. Passing 0 for both transitions disables
        // the default animation so the preview can animate itself.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * A span that draws in the accent colour with an underline and delegates its clicks to the
     * given listener.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.colorAccent));
            ds.setUnderlineText(true);
        }
    }

    public void setOnwebClickListener(OnWebClickListener listener) {
        this.listener = listener;
    }

    /**
     * For Spannable text, collects the distinct URLSpan targets in a HashSet and takes whichever
     * one the iterator yields first. Every occurrence of that URL is replaced by a padded
     * placeholder, and a clickable span covers the first placeholder. In every other case it
     * returns null.
     */
    @Nullable
    private SpannableString getUrlTxt(String string) {
        CharSequence text = string;
        String str = text.toString();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);

            HashSet<String> urls = new HashSet<>();

            for (int i = 0; i < urlSpans.length; i++) {
                String url = urlSpans[i].getURL();
                urls.add(url);
            }

            Iterator<String> iterator = urls.iterator();
            if (iterator.hasNext()) {
                String url = iterator.next();
                // String.replace swaps all occurrences, but the span is set only at the first
                // indexOf match.
                str = str.replace(url, "  #网址链接#  ");
                int start = str.indexOf("#网址链接#");
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(new Clickable(clickListener), start, start + "#网址链接#".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
        return null;
    }

    /**
     * Returns the last four characters, which the gif checks compare with ".gif". The input must
     * have at least four characters, or substring throws.
     */
    private String subStr(String str) {
        return str.substring(str.length() - 4, str.length());
    }

    /**
     * 根据bean生成ImageInfo
     */
    private List<ImageInfo> generateImageInfos(YSBean bean, List<TeamSetBean> att_set) {
        // Builds the ImageInfo list in a fixed order: pic1_ys to pic9_ys, skipping empty ones,
        // then one entry per team member. Position in this list is what grid clicks use.
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        ImageInfo info;
        if (!TextUtils.isEmpty(bean.pic1_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic1_ys;
            // An entry is flagged as a gif when the raw value ends with ".gif".
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            // A two-part value gives thumbnail from the second part and full image from the first.
            // Any other shape uses the first part for both.
            String[] img = bean.pic1_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            } else {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            // A non-empty videofile_ys marks the first picture as the video's cover, with type
            // "video" and the video path.
            if (!TextUtils.isEmpty(bean.videofile_ys)) {
                info.videoPath = "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.videofile_ys;
                info.type = "video";
            }
            // Only the first picture carries stat 1, site 1 and the poster's identity, which the
            // team click handler relies on to open the preview.
            info.setStat(1);
            info.setName(bean.nick);
            info.setUid(bean.uid);
            info.setTxt(bean.txt);
            info.site = 1;
            info.setTitle_img("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face);
            imageInfos.add(info);
        }

        // For pic2_ys through pic9_ys, only the gif flag is set, plus the URLs when the value
        // splits into exactly two parts.
        if (!TextUtils.isEmpty(bean.pic2_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic2_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic2_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic3_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic3_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic3_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic4_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic4_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic4_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic5_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic5_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic5_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic6_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic6_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic6_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic7_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic7_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic7_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic8_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic8_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic8_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (!TextUtils.isEmpty(bean.pic9_ys)) {
            info = new ImageInfo();
            String pic1_ys = bean.pic9_ys;
            if (".gif".equals(subStr(pic1_ys))) {
                info.setGif(true);
            } else {
                info.setGif(false);
            }
            String[] img = bean.pic9_ys.split("\\^%\\^");
            if (img.length == 2) {
                info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[1]);
                info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + img[0]);
            }
            imageInfos.add(info);
        }
        if (att_set != null) {
            for (int i = 0; i < att_set.size(); i++) {
                int uid = att_set.get(i).getUid();
                info = new ImageInfo();
                // Each member starts with the small add icon, which stays unless a branch below
                // replaces it.
                info.setThumbnailUrl(R.mipmap.xs_add_little);
                info.setBigImageUrl(R.mipmap.xs_add_little);
                info.setName(att_set.get(i).getName());
                // A member with stat 1 has submitted content. A single item supplies its own org
                // and thumbnail URLs, and is a gif when its type is ".gif".
                if (att_set.get(i).getStat() == 1) {
                    List<TeamSetBean.ContentBean> content = att_set.get(i).getContent();
                    if (content != null) {
                        if (content.size() == 1) {
                            //为一张照片情况
                            info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + content.get(0).getOrg());
                            info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + content.get(0).getThum());
                            if (".gif".equals(content.get(0).getType())) {
                                info.setGif(true);
                            } else {
                                info.setGif(false);
                            }
                        } else {
                            // With several content items, a "video" item sets type and video path,
                            // and each "pic" item overwrites the image URLs, so the last picture
                            // wins.
                            for (int j = 0; j < content.size(); j++) {
                                String type = content.get(j).getType();
                                if (type.equals("video")) {
                                    info.type = type;
                                    info.videoPath = "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + content.get(j).getOrg();
                                } else if (type.equals("pic")) {
                                    info.bigImageUrl = "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + content.get(j).getOrg();
                                    info.thumbnailUrl = "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + content.get(j).getThum();
                                }
                            }
                        }
                    }
                } else {
                    // A pending slot belonging to the logged-in user, with a non-zero uid, shows
                    // the larger add icon. Other members' pending slots show their face when they
                    // have one.
                    if(user != null && user.userinfor != null && user.userinfor.uid == uid){
                        if(uid!=0){
                            info.setThumbnailUrl(R.mipmap.xs_add);
                            info.setBigImageUrl(R.mipmap.xs_add);
                        }
                    }else{
                        if (!TextUtils.isEmpty(att_set.get(i).getFace())) {
                            info.setBigImageUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + att_set.get(i).getFace());
                            info.setThumbnailUrl("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + att_set.get(i).getFace());
                        }
                    }
                }
                // These fields are copied for every member whatever the stat. The team click
                // handler reads stat, site, yid and uid from them.
                info.setTxt(att_set.get(i).getTxt());
                info.setStat(att_set.get(i).getStat());
                info.site = att_set.get(i).site;
                info.setYid(att_set.get(i).getYid());
                info.setUid(uid);
                info.setTitle_img("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + att_set.get(i).getFace());
                info.setFollow(att_set.get(i).follow);
                imageInfos.add(info);
            }
        }

        return imageInfos;
    }

    /**
     * Callback for taps on the link placeholder built by getUrlTxt.
     */
    public interface OnWebClickListener {
        void showQzWeb();
    }

    /**
     * The report and block buttons pass the uid stored by the most recent report-button tap, then
     * close the popup.
     */
    private void initReportPopupWnd(){
        View headPopView = LayoutInflater.from(mContext).inflate(R.layout.dialog_report, null, false);
        reportPopupWnd = new BasePopupWindow(mContext);
        reportPopupWnd.setContentView(headPopView);
        FrameLayout report = (FrameLayout) headPopView.findViewById(R.id.report);
        FrameLayout block = (FrameLayout) headPopView.findViewById(R.id.block);

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.report(uid);
                reportPopupWnd.dismiss();
            }
        });
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.block(uid);
                reportPopupWnd.dismiss();
            }
        });

    }

    /**
     * 功能编辑弹窗
     */
    private void initTitlePopupWnd() {
        // Builds the shared comment-function popup, whose three buttons act on curCommentIndex.
        titlePopWnd = new BasePopupWindow(mContext);
        titlePopWnd.showAnimMode = 1;
        titlePopWnd.setAnimationStyle(R.style.comment_pop_anim);
        View titlePopView = LayoutInflater.from(mContext).inflate(R.layout.popup_comment_func, null, false);
        titlePopWnd.setContentView(titlePopView);
        // An alpha of 1.0 leaves the screen behind the popup undimmed.
        titlePopWnd.setBgAlpha(1.0f);

        FrameLayout commentBtn = (FrameLayout) titlePopView.findViewById(R.id.detail_pop_comment_btn);
        FrameLayout likeBtn = (FrameLayout) titlePopView.findViewById(R.id.detail_pop_like_btn);
        FrameLayout awardBtn = (FrameLayout) titlePopView.findViewById(R.id.detail_pop_award_btn);

        // When the viewer is not logged in, the popup stays open, because dismiss runs only inside
        // the login check.
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QZApplication.getInstance().isLogin(mContext)) {
                    if (mListener != null) {
                        mListener.likeYs(curCommentIndex);
                    }
                    titlePopWnd.dismiss();
                }
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QZApplication.getInstance().isLogin(mContext)) {
                    if (mListener != null) {
                        mListener.updateEditTextBodyVisible(View.VISIBLE, curCommentIndex, null);
                    }
                    titlePopWnd.dismiss();
                }
            }
        });

        awardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QZApplication.getInstance().isLogin(mContext)) {
                    if (mListener != null) {
                        mListener.showAwardDialog(curCommentIndex);
                    }
                    titlePopWnd.dismiss();
                }
            }
        });
    }

    /**
     * The listener receives like, comment, award, report and block actions. Apart from the report
     * popup, every path that calls it checks for null first.
     */
    public void setTaskDetailAdapterListener(TaskDetailAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Drops incoming items already in the list, using contains and so equals. Removal goes through
     * the caller's iterator, so the passed collection is modified and must support removal.
     */
    @Override
    public void addData(@NonNull Collection<? extends MultipleItem<YSBean>> newData) {
        List<MultipleItem<YSBean>> data = getData();
        Iterator<? extends MultipleItem<YSBean>> iterator = newData.iterator();
        while (iterator.hasNext()) {
            MultipleItem<YSBean> next = iterator.next();
            if (data.contains(next)) {
                iterator.remove();
            }
        }

        // If nothing new remains, load-more is ended and the flag is set instead of appending.
        if (newData.size() == 0) {
            loadMoreEnd();
            isnewDataEmpty = true;
        } else {
            super.addData(newData);
        }
    }

    /**
     * Actions the host screen performs for rows; index parameters are adapter positions taken from
     * curCommentIndex.
     */
    public interface TaskDetailAdapterListener {
        void updateEditTextBodyVisible(int visibility, int commentIndex, CommentBean commentBean);

        void block(int uid);

        void showAwardDialog(int position);

        void report(int uid);

        void likeYs(int curCommentIndex);
    }

    /**
     * Called with the member slot's site and yid when the viewer taps an empty or own team slot.
     */
    public interface OnTakePhotoListerner{
        void onTakePhoto(int site, int yid);
    }
}
