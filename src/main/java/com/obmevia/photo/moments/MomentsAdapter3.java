/*
 * Binds a list of Moment2 feed entries into reusable row views and turns each tap inside a row
 * into a Handler message. getView inflates or recycles a row, caches its child views in a
 * ViewHolder stored as the row's tag, and calls bindItem. bindItem fills the holder from one
 * moment, choosing layouts, icons and listeners by the moment's mode. Each listener captures the
 * id, position, uid, uri or topic it needs and calls a send method, which posts a message with a
 * fixed what code and those values in arg1, arg2 or obj. Sizes and colours are computed once in
 * the constructor and reused for every bind.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MomentsAdapter3 extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list, kept by reference rather than copied. The constructor replaces only a null
     * argument with an empty list, but setList may later store null, which getCount, getItem and
     * getItemId handle.
     */
    private List<Moment2> mList;
    private Context mContext;
    /**
     * Receives every click message. Each send method calls obtainMessage on it, so it has to be
     * non-null before the first tap.
     */
    private Handler mHandler;
    /**
     * Uid of the viewing user. Rows whose publisher uid equals it hide the follow button; a change
     * through setSelfUid shows up only on the next bind.
     */
    private int selfUid;
    private int pictureHeight;
    private int contentWidth;
    private int maxImageHeight;
    private int imageHeight;
    private int pictureGridSize;
    private int highlightColor;
    private int grayColor;
    /**
     * 0 when built with the four-argument constructor; the value 1 shows the rank image on every
     * row.
     */
    private int listType;
    /**
     * Topic label size already converted to pixels by getDimension, which is why createTopicView
     * applies it with COMPLEX_UNIT_PX.
     */
    private float textSize;
    private int textColor;
    private int labelBackground;

    /**
     * Delegates with listType 0, so rows built this way never show the rank image.
     */
    public MomentsAdapter3(Context context, List<Moment2> list, Handler handler, int selfUid) {
        this(context, list, handler, selfUid, 0);
    }

    public MomentsAdapter3(Context context, List<Moment2> list, Handler handler, int selfUid,
            int listType) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one so the count methods return 0. A non-null list is kept
        // by reference, so the caller's later changes appear after notifyDataSetChanged.
        if (list == null) {
            mList = new ArrayList<Moment2>();
        } else {
            mList = list;
        }
        mContext = context;
        mHandler = handler;
        this.selfUid = selfUid;
        // Album block height is three quarters of the screen width minus 32dp. For a 1080px screen
        // where dip2px(32) gives 96, (1080 - 96) * 3 / 4 = 738.
        pictureHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext,
                32)) * 3 / 4;
        // Width given to the cover image container in modes 0 and 1: screen width minus 10dp.
        contentWidth = DisplayUtil.getDisplayWidthPixels(context)
                - DisplayUtil.dip2px(context, 10);
        // 253dp caps the cover height in modes 0 and 1, and 216dp is the side of the square cover
        // used by every other mode.
        maxImageHeight = DisplayUtil.dip2px(mContext, 253);
        imageHeight = DisplayUtil.dip2px(mContext, 216);
        // Side of each square in the three-picture grid, scaled so that it is 372px on a 1080px
        // screen. Multiplying before dividing keeps integer precision, so a 720px screen gives 720
        // * 372 / 1080 = 248.
        pictureGridSize = DisplayUtil.getDisplayWidthPixels(mContext)
                * 372 / 1080;
        highlightColor = mContext.getResources().getColor(R.color.qiezi_orange);
        grayColor = mContext.getResources().getColor(R.color.qiezi_lightgray);
        this.listType = listType;

        textSize = mContext.getResources().getDimension(R.dimen.text_size_h5);
        textColor = mContext.getResources().getColor(R.color.qiezi_black);
        // Kept as a resource id and applied with setBackgroundResource to each new topic view.
        labelBackground = R.drawable.bg_cornerrect_topic_label;
    }

    @Override
    public int getCount() {
        // mList is null only after setList(null); the adapter then reports zero rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the moment's own id, so row ids follow the data rather than the position.
        return mList != null ? mList.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with a null parent, so the layout's root layout_* attributes are
        // not applied. Its child lookups run once here and are reused later through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_qiezi_qiushang_item3, null);
            holder = buildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Moment2 moment = mList.get(position);
        bindItem(holder, moment, position);
        // A fresh listener is attached on every bind, so the captured moment and position always
        // match a recycled row's current data. It posts message 7 with the moment id and position.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendItemClick(moment.getId(), position);
            }
        });
        return convertView;
    }

    /**
     * Returns without changes when holder or moment is null. Because holders are reused, most
     * views get their visibility, content and listener set on every path. Anything a path leaves
     * unset keeps the state of the previous moment bound to this row. Listeners capture final
     * copies of momentId, uid, uri and position.
     */
    private void bindItem(ViewHolder holder, final Moment2 moment, final int position) {
        if (holder == null || moment == null) {
            return;
        }
        final int momentId = moment.getId();
        final int uid = moment.getUid();
        final String uri = moment.getUri();

        // 处理关注，如果uid等于自己，隐藏
        if (uid == selfUid) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            // Only the exact string "yes" hides the button; null, empty or any other value shows
            // it. The follow listener is attached only for other users' moments.
            if (!StringUtils.isEmpty(moment.getFollow()) && moment.getFollow().equals("yes")) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            holder.followButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendFollowClick(uid);
                }
            });
        }

        // 设置头像
        String face = moment.getFace();
        if (!face.equals("")) {
            ImageLoader.getInstance().displayImage(
                    face.contains("http://") ? face : "http://" + OssConfig.ossBucketHost + "/"
                            + face, holder.headerImage);
            // 头像点击
            holder.headerImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAvatarClick(v, uid);
                }
            });
        } else {
            // With no face, the app logo is shown and the listener is removed, so a recycled row
            // cannot open the previous publisher's profile.
            holder.headerImage.setImageResource(R.drawable.applogo9);
            holder.headerImage.setOnClickListener(null);
        }
        // Only a vip value of exactly 1 shows the badge.
        if (moment.getVip() == 1) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        // 昵称
        holder.nameText.setText(moment.getNickname());

        // 发布时间
        holder.timeText.setText(formatTime(moment.getTime()));
        if (listType == 1) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.hot_2);
        } else {
            holder.rankImage.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(moment.getTitle())) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(moment.getTitle());
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // Called on every bind, before the new text is set, because the collapsible view is reused
        // across moments.
        holder.descriptionText.resetExpandLabel();
        if (StringUtils.isEmpty(moment.getDes())) {
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(moment.getDes());
        }

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) holder.contentLayout
                .getLayoutParams();
        // Modes 0 and 1 use the full content width, with the height taken from the moment's aspect
        // ratio and capped at maxImageHeight. For contentWidth 1050 and an 800x600 moment, 1050 *
        // 600 / 800 = 787, which is clamped to 759 if maxImageHeight is 759. A width of 0 or less
        // skips the height, so the params keep whatever height they already hold. Other modes use
        // a square with imageHeight on each side.
        if (moment.getMode() == 0 || moment.getMode() == 1) {
            contentParams.width = contentWidth;
            if (moment.getWidth() > 0) {
                int actualHeight = contentWidth * moment.getHeight() / moment.getWidth();
                contentParams.height = actualHeight > maxImageHeight ? maxImageHeight : actualHeight;
            }
        } else {
            contentParams.width = imageHeight;
            contentParams.height = imageHeight;
        }

        holder.contentLayout.setLayoutParams(contentParams);
        // Cleared first, so the cover is clickable only when a later path attaches a listener:
        // either mode 1 or a non-empty url.
        holder.contentImage.setOnClickListener(null);
        if (moment.getMode() == 1) { // 图集--单图都处理成图集
            holder.playIcon.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.GONE);
            // In mode 1, a count above 1 shows the album badge. Both this path and the
            // single-picture path open the content uri.
            if (moment.getAlbumCount() > 1) { // 如果图片数量大于1
                holder.storyIcon.setVisibility(View.VISIBLE);
                holder.storyIcon.setImageResource(R.drawable.icon_tuji);
                holder.contentImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendContentClick(uri);
                    }
                });

            } else { // 如果图片数量等于1
                holder.storyIcon.setVisibility(View.VISIBLE);
                // storyIcon is made visible first, and then picType picks the badge. 1 hides it, 2
                // and 3 set their icons, and any other value leaves it visible with the image it
                // already had.
                switch (moment.getPicType()) {
                    case 1:// 单图
                        holder.storyIcon.setVisibility(View.GONE);
                        break;
                    case 2:// 长图
                        holder.storyIcon.setImageResource(R.drawable.icon_long);
                        break;
                    case 3:// GIF
                        holder.storyIcon.setImageResource(R.drawable.icon_gif);
                        break;
                }
                holder.contentImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendContentClick(uri);
                    }
                });
            }

        } else if (moment.getMode() == 2) {// 视频
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.icon_video);
            holder.storyIcon.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.GONE);

        } else if (moment.getMode() == 3) {// 声音
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.icon_audio);
            holder.storyIcon.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.GONE);

        } else if (moment.getMode() == 4) {// 文章
            holder.playIcon.setVisibility(View.GONE);
            holder.storyIcon.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.storyIcon.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.GONE);
        }

        // Only article moments make the description and the look text open the content uri. Other
        // modes install empty listeners to replace any left by an article on a recycled row. Since
        // a listener is still set, those views stay clickable and a tap on them does nothing.
        if (moment.getMode() == 4) {// 如果是文章模式
            holder.descriptionText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendContentClick(uri);
                }
            });
            holder.lookText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendContentClick(uri);
                }
            });
        } else {// 其他模式
            holder.descriptionText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            holder.lookText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

        // A non-empty url makes the cover open the content in any mode. The message still carries
        // the moment's uri.
        if (!StringUtils.isEmpty(moment.getUrl())) {// 如果是连接
            moment.getUrl();

            holder.contentImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendContentClick(uri);
                }
            });
        }

        // Exactly one of the three picture layouts is shown: the four-slot album for mode 1, the
        // three-square grid for mode 5, and the single thumbnail with title for every other mode,
        // including 0.
        if (moment.getMode() == 1) {
            holder.onePicLayout.setVisibility(View.VISIBLE);
            holder.twoPicLayout.setVisibility(View.GONE);
            holder.threePicLayout.setVisibility(View.GONE);

            holder.onePicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendContentClick(uri);
                }
            });
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.onePicLayout
                    .getLayoutParams();
            params.height = pictureHeight;
            holder.onePicLayout.setLayoutParams(params);
            // Slots are cleared before loading, so a slot with no photo of that order shows
            // nothing instead of a picture from the previous moment.
            holder.onePic1.setImageDrawable(null);
            holder.onePic2.setImageDrawable(null);
            holder.onePic3.setImageDrawable(null);
            holder.onePic4.setImageDrawable(null);

            // Photos are placed by their order field, not by list position, and orders outside 1
            // to 4 are ignored. Slot 1 loads the original image from getOrg, while slots 2 to 4
            // load thumbnails.
            for (Photo photo : moment.getPiclist()) {
                if (photo.getOrder() == 1) {
                    ImageLoader.getInstance().displayImage(
                            photo.getOrg().contains("http://") ? photo.getOrg()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getOrg(),
                            holder.onePic1);
                } else if (photo.getOrder() == 2) {
                    ImageLoader.getInstance().displayImage(
                            photo.getThumb().contains("http://") ? photo.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
                            holder.onePic2);
                } else if (photo.getOrder() == 3) {
                    ImageLoader.getInstance().displayImage(
                            photo.getThumb().contains("http://") ? photo.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
                            holder.onePic3);
                } else if (photo.getOrder() == 4) {
                    ImageLoader.getInstance().displayImage(
                            photo.getThumb().contains("http://") ? photo.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
                            holder.onePic4);
                }
            }
            // The pay button posts message 11 with the id and position, while a tap elsewhere on
            // the album block posts message 15 with the uri.
            holder.onePicPayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDetailClick(momentId, position);
                }
            });

            // Shows the album's total count, for example "7" for seven pictures.
            holder.onePicCount.setText("" + moment.getAlbumCount());
        } else if (moment.getMode() == 5) {// 三图
            holder.onePicLayout.setVisibility(View.GONE);
            holder.twoPicLayout.setVisibility(View.GONE);
            holder.threePicLayout.setVisibility(View.VISIBLE);

            holder.threePicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendContentClick(uri);
                }
            });
            // One params object, taken from threePic1 and sized to pictureGridSize, is assigned to
            // all three views. They share that instance, so any later change to it affects all
            // three.
            FrameLayout.LayoutParams threePicParams = (FrameLayout.LayoutParams) holder.threePic1
                    .getLayoutParams();
            threePicParams.height = pictureGridSize;
            threePicParams.width = pictureGridSize;
            holder.threePic1.setLayoutParams(threePicParams);
            holder.threePic2.setLayoutParams(threePicParams);
            holder.threePic3.setLayoutParams(threePicParams);

            // Orders 1 to 3 fill the three squares; any other order is skipped.
            for (Photo photo : moment.getPiclist()) {
                if (photo.getOrder() == 1) { // 第一张图
                    ImageLoader.getInstance().displayImage(
                            photo.getThumb().contains("http://") ? photo.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
                            holder.threePic1);
                } else if (photo.getOrder() == 2) {// 第二张图
                    ImageLoader.getInstance().displayImage(
                            photo.getThumb().contains("http://") ? photo.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
                            holder.threePic2);
                } else if (photo.getOrder() == 3) {// 第三张图
                    ImageLoader.getInstance().displayImage(
                            photo.getThumb().contains("http://") ? photo.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(),
                            holder.threePic3);
                }
            }
            holder.threePicPayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDetailClick(momentId, position);
                }
            });
            // Shows the album count minus 2, so a count of 5 displays "+3".
            holder.threePicCount.setText("+" + (moment.getAlbumCount() - 2));
        } else { // 其他模式

            holder.onePicLayout.setVisibility(View.GONE);
            holder.twoPicLayout.setVisibility(View.VISIBLE);
            holder.threePicLayout.setVisibility(View.GONE);
            holder.twoPicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendContentClick(uri);
                }
            });
            // Uses the moment's own thumbnail and title rather than the piclist.
            String twoPicUrl = moment.getThumb();
            ImageLoader.getInstance().displayImage(
                    twoPicUrl.contains("http://") ? twoPicUrl : "http://" + OssConfig.ossBucketHost
                            + "/" + twoPicUrl, holder.twoPic);

            holder.twoPicTitle.setText(moment.getTitle());

            holder.twoPicPayButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendDetailClick(momentId, position);
                }
            });
        }
        // The cover is loaded from getPic on every bind, whichever picture layout is shown.
        String url2 = moment.getPic();
        ImageLoader.getInstance().displayImage(
                url2.contains("http://") ? url2 : "http://" + OssConfig.ossBucketHost + "/"
                        + url2, holder.contentImage);

        //处理话题标签
        holder.topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
        holder.topicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));

        // Spacing is reapplied on each bind. Children are replaced only for a non-empty topic
        // list; otherwise the layout is hidden and keeps its old children out of sight.
        if (moment.getTopic() != null && moment.getTopic().size() > 0) {
            holder.topicLayout.setVisibility(View.VISIBLE);
            addTopics(holder.topicLayout, moment.getTopic());
        } else {
            holder.topicLayout.setVisibility(View.GONE);
        }

        // The award line is rebuilt on every bind, and LinkMovementMethod is needed for its
        // ClickableSpans to receive taps. The line's layout is shown only when the award list is
        // non-empty, even though the text always contains the total count.
        holder.awardPreviewText.setText(buildPraiseText(moment.getAwardList(),
                moment.getAwardCount(),
                momentId, position));
        holder.awardPreviewText.setMovementMethod(LinkMovementMethod.getInstance());
        if (moment.getAwardList().size() > 0) {
            holder.awardPreviewLayout.setVisibility(View.VISIBLE);
        } else {
            holder.awardPreviewLayout.setVisibility(View.GONE);
        }

        // 分享
        if (moment.getShare().equals("0")) {
            // A share value of exactly "0" shows the word 分享. Any other string, including an empty
            // one, is shown as it is.
            holder.shareCount.setText("分享");
        } else {
            holder.shareCount.setText(moment.getShare());
        }
        // sendShareClick receives the publisher uid as its second argument, so message 5 carries
        // that uid in arg2.
        holder.shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendShareClick(momentId, uid);
            }
        });

        // 评论个数
        if (moment.getDiscussCount() == 0) {
            // A count of 0 shows the word 评论; any other count is shown as a number.
            holder.commentCount.setText("评论");
        } else {
            holder.commentCount.setText(moment.getDiscussCount() + "");
        }

        //  设置评论的点击事件
        holder.commentButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommentClick(momentId, position);
            }
        });

        holder.awardCount.setText("" + moment.getAwardCount());
        // 设置打赏的点击事件
        holder.awardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendDetailClick(momentId, position);
            }
        });

        // viewCount acts here as the praised flag: 0 shows the unpraised icon, and any other value
        // shows the praised one.
        if (moment.getViewCount() == 0) {
            holder.praiseImage.setImageResource(R.drawable.icon_praise);
        } else {
            holder.praiseImage.setImageResource(R.drawable.icon_praised);
        }
        // 赞个数
        if (moment.getPraise().equals("0")) {
            // The word 赞 stands for zero praises, and the click handler below relies on it to
            // start counting at 1.
            holder.praiseCount.setText("赞");
        } else {
            holder.praiseCount.setText(moment.getPraise());
        }


        holder.praiseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a tap while viewCount is 0 updates the row locally. The icon switches, and
                // the displayed count goes up by one: an empty value or 赞 becomes "1", and "12"
                // becomes "13". The moment then gets viewCount 1 and the new praise string, so a
                // later rebind shows the same state. Message 4 is posted on every tap, praised or
                // not.
                if (moment.getViewCount() == 0) {
                    holder.praiseImage.setImageResource(R.drawable.icon_praised);
                    if (holder.praiseCount.getText() == null
                            || holder.praiseCount.getText().toString().equals("")
                            || holder.praiseCount.getText().toString().equals("赞")) {
                        holder.praiseCount.setText("1");
                    } else {
                        int current = Integer.parseInt(holder.praiseCount.getText().toString());
                        holder.praiseCount.setText((current + 1) + "");
                    }
                    moment.setViewCount(1);
                    moment.setPraise(holder.praiseCount.getText().toString());
                }
                sendPraiseClick(momentId);
            }
        });

        //处理评论列表
        for (TextView textview : holder.commentTexts) {
            // All three comment slots are hidden first, and then up to three are filled from the
            // discuss list. The loop stops at index 3 because the holder has only three text
            // views.
            textview.setVisibility(View.GONE);
        }

        if (moment.getDiscussList() != null) {
            for (int i = 0; i < moment.getDiscussList().size(); i++) {
                if (i == 3) {
                    break;
                }
                holder.commentTexts.get(i).setVisibility(View.VISIBLE);
                holder.commentTexts.get(i)
                        .setText(buildCommentText(moment.getDiscussList().get(i)));
                holder.commentTexts.get(i).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // Depends on the total discuss count rather than the list size, so a count of 5 with a
        // two-item list still shows the more link.
        if (moment.getDiscussCount() > 3) {
            holder.moreCommentsText.setVisibility(View.VISIBLE);
        } else {
            holder.moreCommentsText.setVisibility(View.GONE);
        }

        if (moment.getDiscussList() != null && moment.getDiscussList().size() > 0) {
            holder.commentPreviewLayout.setVisibility(View.VISIBLE);
        } else {
            holder.commentPreviewLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Old children are removed first because the flow layout is reused between moments. Each topic
     * view is added with the same wrap_content MarginLayoutParams instance and no margins; the
     * gaps come from the flow layout's spacing.
     */
    private void addTopics(FlowLayout flowLayout, List<Topic> topics) {
        flowLayout.removeAllViews();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (Topic topic : topics) {
            TextView textView = createTopicView(topic);
            flowLayout.addView(textView, params);
        }
    }

    /**
     * Each label gets 4dp padding on every side, and its title is wrapped in # marks. A tap posts
     * message 14 with the Topic object itself in obj.
     */
    private TextView createTopicView(final Topic topic) {
        TextView textview = new EPTextView(mContext);
        textview.setPadding(DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4),
                DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4));
        textview.setGravity(Gravity.CENTER);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textview.setTextColor(textColor);
        textview.setBackgroundResource(labelBackground);
        textview.setText("#" + topic.getTitle() + "#");

        textview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTopicClick(topic);
            }
        });
        return textview;
    }

    /**
     * Joins the nicknames with four spaces, drops the trailing separator and appends 等, the count
     * and 已打赏. Each nickname gets a highlighted span that opens that participant's profile, and
     * the text after the names gets a gray span that posts message 10. For example, nicknames "ab"
     * and "c" with count 5 give "ab    c等5人已打赏", with name spans [0,2) and [6,7) and the gray span
     * from 7 to the end.
     */
    private SpannableStringBuilder buildPraiseText(List<Participant> participents, int count,
            final int momentId,
            final int position) {
        StringBuilder builder = new StringBuilder();
        for (Participant p : participents) {
            builder.append(p.getNickname());
            builder.append("    ");
        }

        String names = "";
        if (builder.length() > 0) {
            // Subtracting 4 removes exactly the separator appended after the last name; the length
            // check avoids a negative end on an empty list.
            names = builder.substring(0, builder.length() - 4);
        }
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(names + "等" + count
                + "人已打赏");
        int start = 0;
        int end = 0;
        // start and end follow the layout of the joined string. Each name span begins where the
        // previous separator ended, and the added 4 steps over that separator.
        for (Participant p : participents) {
            start = end;
            end = start + p.getNickname().length();
            final int uid = p.getUid();
            spanBuilder.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    sendAvatarClick(widget, uid);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = end + 4;
        }

        // With no participants, names is empty and this span covers the whole text.
        spanBuilder.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(grayColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                sendAwardListClick(momentId, position);
            }
        }, names.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    /**
     * Builds "name: text" with only the name clickable and highlighted; a tap posts message 9 with
     * the commenter's user id.
     */
    private SpannableStringBuilder buildCommentText(Comment comment) {
        String name = comment.getNickname();
        String text = comment.getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder(name + ": " + text);
        final int userId = comment.getUserId();
        builder.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                sendAvatarClick(widget, userId);
            }
        }, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Each send method takes a message from the handler's pool with a fixed what code, fills arg1,
     * arg2 or obj, and posts it to that handler. The receiving code therefore runs later on the
     * handler's thread, not inside the click listener.
     */
    public void sendDetailClick(int momentId, int position) {
        Message msg = mHandler.obtainMessage(11);
        msg.arg1 = momentId;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    public void sendFollowClick(int uid) {
        Message msg = mHandler.obtainMessage(2);
        msg.arg1 = uid;
        msg.sendToTarget();
    }

    /**
     * Puts the tapped view in obj and the uid in arg1. It is used for the avatar, the award names
     * and the comment names.
     */
    public void sendAvatarClick(View v, int uid) {
        Message msg = mHandler.obtainMessage(9);
        msg.arg1 = uid;
        msg.obj = v;
        msg.sendToTarget();
    }

    /**
     * The second argument is stored in arg2; bindItem passes the publisher uid here.
     */
    public void sendShareClick(int momentId, int position) {
        Message msg = mHandler.obtainMessage(5);
        msg.arg1 = momentId;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    public void sendPraiseClick(int momentId) {
        Message msg = mHandler.obtainMessage(4);
        msg.arg1 = momentId;
        msg.sendToTarget();
    }

    public void sendCommentClick(int momentId, int position) {
        Message msg = mHandler.obtainMessage(6);
        msg.arg1 = momentId;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    public void sendAwardListClick(int momentId, int position) {
        Message msg = mHandler.obtainMessage(10);
        msg.arg1 = momentId;
        msg.arg2 = position;
        msg.sendToTarget();
    }


    private void sendItemClick(int momentId, int position) {
        Message msg = mHandler.obtainMessage(7);
        msg.arg1 = momentId;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    private void sendTopicClick(Topic topic) {
        Message msg = mHandler.obtainMessage(14);
        msg.obj = topic;
        msg.sendToTarget();
    }

    /**
     * obj carries the moment's uri string, including when the call comes from the url path.
     */
    private void sendContentClick(String url) {
        Message msg = mHandler.obtainMessage(15);
        msg.obj = url;
        msg.sendToTarget();
    }

    /**
     * Rewrites a time in yyyy-MM-dd HH:mm:ss form as 今天 or 昨天 followed by the text from index 11,
     * which is the HH:mm:ss clock part. This happens when the time falls today or yesterday by the
     * device clock and time zone. Earlier times, and strings that fail to parse, come back
     * unchanged; a parse failure only prints its stack trace.
     */
    private String formatTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar today = Calendar.getInstance();
        // Clearing the fields down to milliseconds gives today's midnight. Stepping back one day
        // gives yesterday's midnight, so yesterday is the half-open range [yesterdayTime,
        // todayTime).
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayTime = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayTime = today.getTimeInMillis();
        try {
            Date date = format.parse(time);
            // Any time at or after today's midnight, including a future one, is labelled 今天.
            if (date.getTime() >= todayTime) {
                time = "今天" + " " + time.substring(11, time.length());
            } else if (date.getTime() >= yesterdayTime && date.getTime() < todayTime) {
                time = "昨天" + " " + time.substring(11, time.length());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Runs once per newly inflated row. Each cast must match the view type declared in the row
     * layout, or a ClassCastException is thrown here.
     */
    private ViewHolder buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.followButton = (ImageView) convertView
                .findViewById(R.id.moments_item_btn_follow);
        holder.headerImage = (CircleImageView) convertView
                .findViewById(R.id.moments_item_publisher_header);
        holder.vipIcon = (ImageView) convertView.findViewById(R.id.moments_item_publisher_header_vip);
        holder.nameText = (TextView) convertView.findViewById(R.id.moments_item_publisher_name);
        holder.timeText = (TextView) convertView.findViewById(R.id.moments_item_publisher_time);
        holder.rankImage = (ImageView) convertView.findViewById(R.id.moments_item_rank_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.moments_item_publish_title);
        holder.descriptionText = (CollapsibleTextView2) convertView
                .findViewById(R.id.moments_item_publish_description);
        holder.shareButton = (LinearLayout) convertView.findViewById(R.id.moments_item_share_btn);
        holder.commentButton = (LinearLayout) convertView
                .findViewById(R.id.moments_item_comment_btn);
        holder.praiseButton = (LinearLayout) convertView.findViewById(R.id.moments_item_praise_btn);
        holder.awardButton = (LinearLayout) convertView.findViewById(R.id.moments_item_award_btn);
        holder.praiseImage = (ImageView) convertView.findViewById(R.id.moments_item_praise_img);
        holder.praiseCount = (TextView) convertView.findViewById(R.id.moments_item_praise_num);
        holder.commentCount = (TextView) convertView.findViewById(R.id.moments_item_comment_num);
        holder.shareCount = (TextView) convertView.findViewById(R.id.moments_item_share_num);
        holder.awardCount = (TextView) convertView.findViewById(R.id.moments_item_award_num);
        // The id ending in content_layout is the cover ImageView, while the container whose size
        // bindItem sets is the one ending in content_layout_layout.
        holder.contentImage = (ImageView) convertView.findViewById(R.id.moments_item_content_layout);
        holder.gifImage = (GifImageView) convertView.findViewById(R.id.moments_item_content_gif);
        holder.contentLayout = (RelativeLayout) convertView
                .findViewById(R.id.moments_item_content_layout_layout);
        holder.storyIcon = (ImageView) convertView.findViewById(R.id.moments_item_content_story);
        holder.playIcon = (ImageView) convertView.findViewById(R.id.moments_item_content_play);
        holder.lookText = (TextView) convertView.findViewById(R.id.moments_item_content_look);

        holder.onePicLayout = (LinearLayout) convertView
                .findViewById(R.id.moments_item_pic_layout_1);
        holder.onePic1 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic1);
        holder.onePicCount = (TextView) convertView
                .findViewById(R.id.moments_item_pic_layout_1_count);
        holder.onePic2 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic2);
        holder.onePic3 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic3);
        holder.onePic4 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_1_pic4);
        holder.onePicPayButton = (TextView) convertView
                .findViewById(R.id.moments_item_pic_layout_1_yifen);
        holder.twoPicLayout = (LinearLayout) convertView
                .findViewById(R.id.moments_item_pic_layout_2);
        holder.twoPic = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_2_pic);
        holder.twoPicTitle = (TextView) convertView
                .findViewById(R.id.moments_item_pic_layout_2_title);
        holder.twoPicPayButton = (ImageView) convertView
                .findViewById(R.id.moments_item_pic_layout_2_yifen);

        holder.threePicLayout = (LinearLayout) convertView
                .findViewById(R.id.moments_item_pic_layout_3);
        holder.threePic1 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_pic1);
        holder.threePic2 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_pic2);
        holder.threePic3 = (ImageView) convertView.findViewById(R.id.moments_item_pic_layout_3_pic3);
        holder.threePicCount = (TextView) convertView
                .findViewById(R.id.moments_item_pic_layout_3_num);
        holder.threePicPayButton = (ImageView) convertView
                .findViewById(R.id.moments_item_pic_layout_3_yifen);

        holder.topicLayout = (FlowLayout) convertView.findViewById(R.id.topic_layout);

        holder.awardPreviewLayout = (LinearLayout) convertView
                .findViewById(R.id.moments_item_award_preshow_layout);
        holder.awardPreviewText = (TextView) convertView
                .findViewById(R.id.moments_item_award_preshow);
        holder.commentPreviewLayout = (LinearLayout) convertView
                .findViewById(R.id.moments_item_comment_preshow);
        holder.commentText1 = (TextView) convertView.findViewById(R.id.comment1);
        holder.commentText2 = (TextView) convertView.findViewById(R.id.comment2);
        holder.commentText3 = (TextView) convertView.findViewById(R.id.comment3);
        holder.moreCommentsText = (TextView) convertView.findViewById(R.id.comment_more);

        // Order matters: index i of commentTexts shows item i of the discuss list.
        holder.commentTexts = new ArrayList<TextView>();
        holder.commentTexts.add(holder.commentText1);
        holder.commentTexts.add(holder.commentText2);
        holder.commentTexts.add(holder.commentText3);
        return holder;
    }

    /**
     * Replaces the backing list by reference without notifying anything. Callers have to call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setList(List<Moment2> moments) {
        mList = moments;
    }

    /**
     * Rebinds one row in place without going through getView. The holder should come from a
     * visible row's tag, and the position should match the moment, because the new listeners
     * capture it.
     */
    public void refreshItem(ViewHolder holder, Moment2 moment, int position) {
        bindItem(holder, moment, position);
    }

    /**
     * Only affects rows bound after the call.
     */
    public void setSelfUid(int selfUid) {
        this.selfUid = selfUid;
    }

    /**
     * Cache of one row's child views, filled once by buildHolder and reused for every moment bound
     * to that row. It is public so that refreshItem can be called with a holder taken from outside
     * the adapter.
     */
    public class ViewHolder {
        ImageView followButton;
        CircleImageView headerImage;
        ImageView vipIcon;
        TextView nameText;
        TextView timeText;
        ImageView rankImage;
        TextView titleText;
        CollapsibleTextView2 descriptionText;
        LinearLayout shareButton;
        LinearLayout commentButton;
        LinearLayout praiseButton;
        LinearLayout awardButton;
        ImageView praiseImage;

        TextView praiseCount;
        TextView commentCount;
        TextView shareCount;
        TextView awardCount;

        ImageView contentImage;
        GifImageView gifImage;
        RelativeLayout contentLayout;
        ImageView storyIcon;
        ImageView playIcon;
        TextView lookText;

        LinearLayout onePicLayout;
        ImageView onePic1;
        TextView onePicCount;
        ImageView onePic2;
        ImageView onePic3;
        ImageView onePic4;
        TextView onePicPayButton;

        LinearLayout twoPicLayout;
        ImageView twoPic;
        TextView twoPicTitle;
        ImageView twoPicPayButton;

        LinearLayout threePicLayout;
        ImageView threePic1;
        ImageView threePic2;
        ImageView threePic3;
        TextView threePicCount;
        ImageView threePicPayButton;

        FlowLayout topicLayout;

        LinearLayout awardPreviewLayout;
        TextView awardPreviewText;
        LinearLayout commentPreviewLayout;
        TextView commentText1;
        TextView commentText2;
        TextView commentText3;
        /**
         * Holds commentText1 to commentText3 in order so that bindItem can fill them by index.
         */
        List<TextView> commentTexts;
        TextView moreCommentsText;
    }

}
