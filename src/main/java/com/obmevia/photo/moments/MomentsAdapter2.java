/*
 * Binds a list of Moment records to rows of one inflated layout and reports every user action to
 * the supplied Handler as a Message rather than acting on it, except link taps in the description,
 * which open a DeepLinkIntent directly. getView reuses or creates a row, caches its child views in
 * a ViewHolder2 stored as the view tag, and then calls bindView. bindView fills the publisher
 * header, reward text, photo grid, topic tags, counters and up to three comment previews. Each
 * bind recreates the click listeners, so a recycled row reports the moment it now shows.
 * currentUserId decides which rows get owner controls, and hotFlag decides whether the rank icon
 * is shown.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each Handler message carries a fixed what code per action: 1 add picture, 2 follow, 4 praise, 5
 * share, 6 comment, 7 row, 9 avatar, 12 manage, 14 topic and 15 image.
 */
public class MomentsAdapter2 extends BaseAdapter {
    private static final int TOPIC_HORIZONTAL_SPACING_DP = 10;
    private static final int TOPIC_VERTICAL_SPACING_DP = 5;

    private Context mContext;
    private List<Moment> mList;
    private Handler mHandler;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Side length of a photo cell, computed once from the screen width when the adapter is built.
     */
    private int itemSize;
    private int currentUserId;
    private int orangeColor;
    /**
     * 1 shows the rank icon on every row; any other value hides it.
     */
    private int hotFlag;
    private float textSize;
    private int blackColor;
    private int tagBackground;

    public MomentsAdapter2(Context context, List<Moment> data, Handler handler, int user_id) {
        this(context, data, handler, user_id, 0);
    }

    /**
     * A null list is replaced by an empty one so getCount and getView work before data arrives.
     * The four-argument constructor passes 0 as the flag, so the rank icon stays hidden.
     */
    public MomentsAdapter2(Context context, List<Moment> data, Handler handler, int user_id, int flag) {
        inflater = LayoutInflater.from(context);
        if (data == null) {
            this.mList = new ArrayList<Moment>();
        } else {
            mList = data;
        }
        mContext = context;
        currentUserId = user_id;
        mHandler = handler;
        // Takes 48dp of horizontal space off the screen width and splits the rest into three
        // cells. If dip2px returns 144 for 48dp, a 1080-pixel screen gives (1080 - 144) / 3 = 312
        // pixels.
        itemSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 48f)) / 3;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        orangeColor = mContext.getResources().getColor(R.color.qiezi_orange);
        this.hotFlag = flag;
        textSize = mContext.getResources().getDimension(R.dimen.text_size_h5);
        blackColor = mContext.getResources().getColor(R.color.qiezi_black);
        tagBackground = R.drawable.bg_cornerrect_topic_label;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        // A new row is inflated only when there is no view to reuse. Its ViewHolder2 goes into the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_qiezi_moments_item4, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        final Moment hb = mList.get(position);
        bindView(holder, hb, position);

        // The row listener is replaced on every call, so a recycled view sends the task id and
        // position of the moment now bound to it.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendItemClick(hb.getTaskId(), position);
            }
        });

        return convertView;
    }

    /**
     * Needs a holder made by createViewHolder. A null holder or moment leaves the row unchanged.
     * refreshItem also calls this method to redraw a single row in place.
     */
    private void bindView(final ViewHolder2 holder, final Moment hb, final int position) {
        if (holder == null || hb == null) {
            return;
        }
        final int taskId = hb.getTaskId();
        final int uid = hb.getUserId();
        final String path = hb.getUri();

        // The publisher sees the manage button and divider but no follow button. Other users see
        // the follow button only while their follow flag is not "yes".
        if (hb.getUserId() == currentUserId) {
            holder.manageButton.setVisibility(View.VISIBLE);
            holder.splitLine.setVisibility(View.VISIBLE);
            holder.manageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendManageClick(taskId);
                }
            });

            holder.followButton.setVisibility(View.GONE);

        } else {
            holder.manageButton.setVisibility(View.GONE);
            holder.splitLine.setVisibility(View.GONE);
            // Installs a no-op listener so a row recycled from the user's own moment cannot send a
            // manage message for someone else's task.
            holder.manageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (hb.getFollow().equals("yes")) {
                holder.followButton.setImageResource(R.drawable.followed);
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setImageResource(R.drawable.follow);
                holder.followButton.setVisibility(View.VISIBLE);
            }
            holder.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFollowClick(uid);
                }
            });
        }


        if (!hb.getFace().equals("")) {
            String url = hb.getFace();
            if (!url.contains("http://"))
                url = "http://" + OssConfig.ossBucketHost + "/" + url;

            ImageLoader.getInstance().displayImage(url, holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.applogo9);
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAvatarClick(v, uid);
            }
        });

        // 个人信息
        if (hb.getVip() == 1) {
            holder.vipBadge.setVisibility(View.VISIBLE);
        } else {
            holder.vipBadge.setVisibility(View.GONE);
        }
        holder.nameView.setText(hb.getNickname());
        holder.timeView.setText(formatTime(hb.getTime()));
        if (hotFlag == 1) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.hot_2);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
        }

        // The award text is parsed as a number and always shown with two decimals, for example
        // "12.5" becomes "12.50".
        String award = hb.getAward();
        float money = Float.parseFloat(award);
        DecimalFormat df = new DecimalFormat("0.00");
        String str = df.format(money);
        SpannableStringBuilder htmlText = null;
        if (money > 0.0f) {
            String head = "悬赏￥" + str + ": ";
            htmlText = new SpannableStringBuilder(head + hb.getDes());
            // The red span covers the three-character prefix, the amount and the two-character ":
            // " separator, which is 5 + str.length(). For "12.50" that gives 0 to 10, so the whole
            // head is red and the description keeps its normal colour.
            htmlText.setSpan(new ForegroundColorSpan(Color.RED), 0, 5 + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String head = "悬赏: ";
            htmlText = new SpannableStringBuilder(head + hb.getDes());
        }
        // Resets the expand label before new text is set, so the collapsed or expanded state of a
        // recycled row does not carry over.
        holder.contentView.resetExpandLabel();
        holder.contentView.setText(htmlText);

        // 将html文本中的链接使用UrlSpan取代
        CharSequence text = holder.contentView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) holder.contentView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            for (URLSpan urlSpan : urlSpans) {
                String link = urlSpan.getURL();
                if (link.indexOf("tel:") < 0) {
                    UrlSpan autolink = new UrlSpan(link);
                    int start = sp.getSpanStart(urlSpan);
                    end = sp.getSpanEnd(urlSpan);
                    ssb.removeSpan(urlSpan);
                    ssb.setSpan(autolink, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                }
            }
            holder.contentView.setText(ssb);
        }


        final List<MomentPhoto> photoList = hb.getPhotoList();
        // With fewer than 9 entries, a placeholder with photo id -1 is appended to the moment's
        // photo list unless an equal entry is already there. onAddPictureClick below handles taps
        // on it.
        if (photoList.size() < 9) {
            MomentPhoto fakePhoto = new MomentPhoto();
            fakePhoto.setPhotoid(-1);
            fakePhoto.setTaskid(hb.getTaskId());
            fakePhoto.setUid(hb.getUserId());
            if (!photoList.contains(fakePhoto)) {
                photoList.add(fakePhoto);
            }
        }
        holder.contentLayout.setPhotoList(photoList);
        // Counts only real photos, skipping the -1 placeholder. For two photos plus the
        // placeholder, the header count is 2.
        int photoCount = 0;
        for (MomentPhoto photo : photoList) {
            photoCount = photo.getPhotoid() == -1 ? photoCount : photoCount + 1;
        }
        holder.contentLayout.setHeaderCount(photoCount);
        holder.contentLayout.setOnLayoutItemClickListener(new MomensLayoutView.OnLayoutItemClickListener() {

            @Override
            public void onHeaderClick(View v, int index) {
                // The grid's header callback gives an index, which is sent as arg1 of the same
                // avatar message that other avatar taps send with a user id.
                sendAvatarClick(v, index);
            }

            @Override
            public void onPictureClick(int index) {
                sendImageClick(path, index);
            }

            @Override
            public void onAddPictureClick() {
                sendShareMessage(hb.getTaskId(), hb.getUserId(), hb.getPicType());
            }
        });
        // The grid is told to update only after its list, header count and listener are set, so it
        // lays out with the current moment's data.
        holder.contentLayout.update();

        // 话题
        holder.topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, TOPIC_HORIZONTAL_SPACING_DP));
        holder.topicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, TOPIC_VERTICAL_SPACING_DP));
        if (hb.getTopic() != null && hb.getTopic().size() > 0) {
            holder.topicLayout.setVisibility(View.VISIBLE);
            addTopicViews(holder.topicLayout, hb.getTopic());
        } else {
            holder.topicLayout.setVisibility(View.GONE);
        }

        // 下方按钮信息
        if (hb.getShare().equals("0")) {
            holder.shareCountView.setText("分享");
        } else {
            holder.shareCountView.setText(hb.getShare());
        }
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareClick(taskId, uid);
            }
        });

        if (hb.getDiscussTotal().equals("0")) {
            holder.commentCountView.setText("评论");
        } else {
            holder.commentCountView.setText(hb.getDiscussTotal());
        }
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentClick(taskId, position);
            }
        });

        // A total count of 0 means the current user has not praised this moment, so the empty icon
        // is shown.
        if (hb.getTotalCount() == 0) {
            holder.praiseIcon.setImageResource(R.drawable.icon_praise);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.icon_praised);
        }
        if (hb.getPraise().equals("0")) {
            holder.praiseCountView.setText("赞");
        } else {
            holder.praiseCountView.setText(hb.getPraise());
        }
        holder.praiseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Updates the row at once, before the praise message is handled. On the first tap,
                // the word label or an empty count becomes "1" and a number goes up by one, for
                // example "12" becomes "13". The Moment is then marked with total count 1 and the
                // new text, so a rebind shows the same state and another tap does not count again.
                // The praise message is sent on every tap.
                if (hb.getTotalCount() == 0) {
                    holder.praiseIcon.setImageResource(R.drawable.icon_praised);
                    if (holder.praiseCountView.getText() == null
                            || holder.praiseCountView.getText().toString().equals("")
                            || holder.praiseCountView.getText().toString().equals("赞")) {
                        holder.praiseCountView.setText("1");
                    } else {
                        int praiseCount = Integer.parseInt(holder.praiseCountView.getText().toString()) + 1;
                        holder.praiseCountView.setText(praiseCount + "");
                    }

                    hb.setTotalCount(1);
                    hb.setPraise(holder.praiseCountView.getText().toString());
                }
                sendPraiseClick(taskId);
            }
        });

        // 评论
        for (TextView tv : holder.commentViews) {
            tv.setVisibility(View.GONE);
        }
        if (hb.getDiscussList() != null) {
            for (int i = 0; i < hb.getDiscussList().size(); i++) {
                // Only the first three comments are shown, matching the three views kept in
                // commentViews.
                if (i == 3) {
                    break;
                }

                holder.commentViews.get(i).setVisibility(View.VISIBLE);
                holder.commentViews.get(i).setText(buildCommentSpan(hb.getDiscussList().get(i)));
                // LinkMovementMethod is needed for the ClickableSpan on the commenter's name to
                // receive taps.
                holder.commentViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // The "more" view depends on the total comment count string, not on the size of the list,
        // and appears only when that number is above 3.
        if (!StringUtils.isEmpty(hb.getDiscussCount()) && Integer.parseInt(hb.getDiscussCount()) > 3) {
            holder.moreCommentView.setVisibility(View.VISIBLE);
        } else {
            holder.moreCommentView.setVisibility(View.GONE);
        }
        if (hb.getDiscussList() != null && hb.getDiscussList().size() > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the FlowLayout first, because a recycled row still holds the tag views of the moment
     * it showed before.
     */
    private void addTopicViews(FlowLayout layout, List<Topic> topicList) {
        layout.removeAllViews();
        for (Topic topic : topicList) {
            layout.addView(createTopicView(topic));
        }
    }

    /**
     * Builds one tag view per topic with 4dp padding on every side. The text size is passed in
     * pixels because the value was read with getDimension. Each tag is wrapped in '#', and a tap
     * sends a topic message carrying the Topic.
     */
    private EPTextView createTopicView(final Topic topic) {
        EPTextView tv = new EPTextView(mContext);
        tv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setPadding(
                DisplayUtil.dip2px(mContext, 4f),
                DisplayUtil.dip2px(mContext, 4f),
                DisplayUtil.dip2px(mContext, 4f),
                DisplayUtil.dip2px(mContext, 4f)
        );
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(blackColor);
        tv.setBackgroundResource(tagBackground);
        tv.setText("#" + topic.getTitle() + "#");
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendTopicClick(topic);
            }
        });
        return tv;
    }

    /**
     * Produces "name: content" with only the name range clickable. For name "Ann" and content
     * "hi", the text is "Ann: hi" and the span covers 0 to 3.
     */
    private SpannableStringBuilder buildCommentSpan(Comment comment) {
        String name = comment.getNickname();
        String content = comment.getContent();
        String comment_content = name + ": " + content;
        SpannableStringBuilder htmlText = new SpannableStringBuilder(comment_content);

        final int uid = comment.getUserId();
        htmlText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(orangeColor);    //设置文字颜色
                ds.setUnderlineText(false);    //不显示下划线
            }

            @Override
            public void onClick(View widget) {
                sendAvatarClick(widget, uid);
            }

        }, 0, name.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        return htmlText;
    }

    /**
     * Sent when the grid's add-picture placeholder is tapped. The message carries the task id, the
     * publisher id and the picture type as obj.
     */
    private void sendShareMessage(int taskId, int uid, String type) {
        Message msg = mHandler.obtainMessage(1);
        msg.arg1 = taskId;
        msg.arg2 = uid;
        msg.obj = type;
        msg.sendToTarget();
    }

    /**
     * Looks up every child view once per inflated row. commentViews lists the three comment views
     * in order, so bindView can reach them by index 0 to 2.
     */
    private ViewHolder2 createViewHolder(View view) {
        ViewHolder2 viewHolder = new ViewHolder2();
        viewHolder.followButton = (ImageView) view.findViewById(R.id.moments_item_btn_follow);
        viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
        viewHolder.vipBadge = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
        viewHolder.nameView = (TextView) view.findViewById(R.id.moments_item_publisher_name);
        viewHolder.timeView = (TextView) view.findViewById(R.id.moments_item_publisher_time);
        viewHolder.contentView = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);
        viewHolder.shareButton = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
        viewHolder.commentButton = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
        viewHolder.praiseButton = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);
        viewHolder.praiseIcon = (ImageView) view.findViewById(R.id.moments_item_praise_img);
        viewHolder.praiseCountView = (TextView) view.findViewById(R.id.moments_item_praise_num);
        viewHolder.commentCountView = (TextView) view.findViewById(R.id.moments_item_comment_num);
        viewHolder.shareCountView = (TextView) view.findViewById(R.id.moments_item_share_num);
        viewHolder.manageButton = (LinearLayout) view.findViewById(R.id.moments_item_btn_manage);
        viewHolder.splitLine = (ImageView) view.findViewById(R.id.bottom_split3);
        viewHolder.contentLayout = (MomensLayoutView) view.findViewById(R.id.moments_item_content_layout);
        viewHolder.topicLayout = (FlowLayout) view.findViewById(R.id.topic_layout);
        viewHolder.commentLayout = (LinearLayout) view.findViewById(R.id.moments_comment_layout);
        viewHolder.comment1View = (TextView) view.findViewById(R.id.comment1);
        viewHolder.comment2View = (TextView) view.findViewById(R.id.comment2);
        viewHolder.comment3View = (TextView) view.findViewById(R.id.comment3);
        viewHolder.moreCommentView = (TextView) view.findViewById(R.id.comment_more);
        viewHolder.commentViews = new ArrayList<TextView>();
        viewHolder.commentViews.add(viewHolder.comment1View);
        viewHolder.commentViews.add(viewHolder.comment2View);
        viewHolder.commentViews.add(viewHolder.comment3View);
        viewHolder.rankIcon = (ImageView) view.findViewById(R.id.moments_item_rank_img);
        return viewHolder;
    }

    /**
     * The tapped view travels in obj together with the id, so the handler can use the source view.
     */
    public void sendAvatarClick(View v, int uid) {
        Message msg = mHandler.obtainMessage(9);
        msg.arg1 = uid;
        msg.obj = v;
        msg.sendToTarget();
    }

    public void sendItemClick(int taskId, int position) {
        Message msg = mHandler.obtainMessage(7);
        msg.arg1 = taskId;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    public void sendCommentClick(int taskId, int position) {
        Message msg = mHandler.obtainMessage(6);
        msg.arg1 = taskId;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    public void sendShareClick(int taskId, int uid) {
        Message msg = mHandler.obtainMessage(5);
        msg.arg1 = taskId;
        msg.arg2 = uid;
        msg.sendToTarget();
    }

    public void sendPraiseClick(int id) {
        Message msg = mHandler.obtainMessage(4);
        msg.arg1 = id;
        msg.sendToTarget();
    }

    public void sendFollowClick(int uid) {
        Message msg = mHandler.obtainMessage(2);
        msg.arg1 = uid;
        msg.sendToTarget();
    }

    /**
     * bindView passes the task id here, which is then sent as arg1.
     */
    public void sendManageClick(int uid) {
        Message msg = mHandler.obtainMessage(12);
        msg.arg1 = uid;
        msg.sendToTarget();
    }

    private void sendTopicClick(Topic topic) {
        Message msg = mHandler.obtainMessage(14);
        msg.obj = topic;
        msg.sendToTarget();
    }

    /**
     * Sends the moment's uri together with the index of the tapped picture.
     */
    private void sendImageClick(String path, int position) {
        Message msg = mHandler.obtainMessage(15);
        msg.obj = path;
        msg.arg1 = position;
        msg.sendToTarget();
    }

    /**
     * Only values in the "yyyy-MM-dd HH:mm:ss" pattern are changed. A time from local midnight
     * onward becomes "今天 " plus the HH:mm:ss part from index 11. A time in the previous day
     * becomes "昨天 " plus that part, so "08:30:00" yields "今天 08:30:00" or "昨天 08:30:00". Older
     * times, and strings that fail to parse, are returned as they are.
     */
    private String formatTime(String input) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Calendar curCal = Calendar.getInstance();
        curCal.set(Calendar.HOUR_OF_DAY, 0);
        curCal.set(Calendar.MINUTE, 0);
        curCal.set(Calendar.SECOND, 0);
        curCal.set(Calendar.MILLISECOND, 0);
        long today = curCal.getTimeInMillis();
        // Stepping the midnight calendar back one day gives the lower bound of yesterday, and
        // today's midnight is its exclusive upper bound.
        curCal.add(Calendar.DATE, -1);
        long yesterday = curCal.getTimeInMillis();
        try {
            Date time = sdf.parse(input);
            if (time.getTime() >= today)
                input = "今天 " + input.substring(11, input.length());
            else if (time.getTime() >= yesterday && time.getTime() < today) {
                input = "昨天 " + input.substring(11, input.length());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Only swaps the backing list. The caller must still call notifyDataSetChanged for the list
     * view to show the change.
     */
    public void setList(List<Moment> mList) {
        this.mList = mList;
    }

    /**
     * Rebinds a single visible row without refreshing the whole list. The holder must be one taken
     * from a row view's tag.
     */
    public void refreshItem(ViewHolder2 currentHolder, Moment item, int currentPosition) {
        bindView(currentHolder, item, currentPosition);
    }

    /**
     * Takes effect for rows bound after the change, because owner controls are decided in
     * bindView.
     */
    public void setCurrentUserId(int id) {
        this.currentUserId = id;
    }

    /**
     * Opens a link through the app's deep-link intent instead of the default URLSpan behaviour.
     */
    private class UrlSpan extends ClickableSpan {

        private String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            String baseURL = "qzweb://1&/&";
            String link = url.replaceAll("http://", "");
            link = link.replaceAll("https://", "");
            DeepLinkIntent webIntent = new DeepLinkIntent(mContext, baseURL + link);
            if (url.contains("http://"))
                webIntent.putExtra("isHttp", 1);
            else if (url.contains("https://"))
                webIntent.putExtra("isHttp", 2);
            if (webIntent.handled)
                mContext.startActivity(webIntent);
        }
    }

    /**
     * Holds one row's cached child views, so rebinding does not repeat the view lookups.
     */
    public class ViewHolder2 {
        ImageView followButton;
        CircleImageView avatarView;
        ImageView vipBadge;
        TextView nameView;
        TextView timeView;
        CollapsibleTextView2 contentView;
        LinearLayout shareButton;
        LinearLayout commentButton;
        LinearLayout praiseButton;
        ImageView praiseIcon;
        TextView praiseCountView;
        TextView commentCountView;
        TextView shareCountView;
        LinearLayout manageButton;
        ImageView splitLine;
        MomensLayoutView contentLayout;
        FlowLayout topicLayout;
        LinearLayout commentLayout;
        TextView comment1View;
        TextView comment2View;
        TextView comment3View;
        TextView moreCommentView;
        List<TextView> commentViews;
        ImageView rankIcon;
    }
}
