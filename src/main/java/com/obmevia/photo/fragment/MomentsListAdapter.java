/*
 * Feeds a ListView with six kinds of home-feed rows, picked by each HomeFeedItem's type string:
 * recommendation, ad, moment, reward task, suggested users and hot-list date header. getView
 * inflates one layout per kind, keeps its child views in a ViewHolder stored as the view's tag,
 * and hands the row to the matching bind method, which resets visibilities, texts, images and
 * listeners because ListView reuses row views of the same kind. Taps are not acted on here:
 * listeners pack ids, positions or objects into a Message for one of three caller-supplied
 * Handlers, whose what codes the receivers must match. Sizes are computed once in the constructor
 * from the screen width, while mUserId and mHotFlag change how owner and hot-list rows are drawn.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.TJUserInfo;
import com.obmevia.photo.model.UserInfo;
import com.obmevia.photo.moments.Comment;
import com.obmevia.photo.moments.CollapsibleTextView2;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomensLayoutView;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.Participant;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MomentsListAdapter extends BaseAdapter {

    /**
     * Rows shown by the list. The constructor stores the caller's list reference (or a new empty
     * ArrayList when given null), and getCount, getItem and every bind read it directly by
     * position.
     */
    private List<HomeFeedItem> mList;
    private LayoutInflater inflater;
    private Context mContext;
    private Handler mMomentHandler;
    private DisplayImageOptions mImageOptions;
    private Handler mRecommendHandler;
    /**
     * Compared with each row's publisher id: a match hides the follow button, and on task rows
     * shows the manage button instead. setUserId changes it for rows bound afterwards only.
     */
    private int mUserId;
    /**
     * Width, in pixels, given to the moment content container in modes 0 and 1: the screen width
     * minus 10 dp.
     */
    private int mContentWidth;
    /**
     * Cap, in pixels (253 dp), on the aspect-scaled content height computed in bindMomentItem.
     */
    private int mMaxContentHeight;
    /**
     * Side, in pixels (216 dp), of the square content container used for moment modes other than 0
     * and 1.
     */
    private int imageHeight;
    private RelativeLayout.LayoutParams mContentParams;
    private Handler mMissionHandler;
    /**
     * Side of each square picture in a recommendation row: a third of the screen width after 16 dp
     * is taken off, so three pictures fit on one line.
     */
    private int mImageSide;
    /**
     * One LayoutParams instance shared by the first and second pictures of every recommendation
     * row; it carries a 3 dp right margin that mLastPicParams lacks.
     */
    private LinearLayout.LayoutParams mPicParams;
    private LinearLayout.LayoutParams mLastPicParams;
    /**
     * Orange applied to clickable nicknames in award and comment text.
     */
    private int mHighlightColor;
    /**
     * Gray applied to the trailing 等N人已打赏 part of the award text.
     */
    private int mGrayColor;
    /**
     * Height given to picLayoutOne in mode 1: three quarters of the screen width after 32 dp is
     * taken off.
     */
    private int mPicWidth;
    /**
     * Text size in pixels, taken from getDimension, so createTopicTag sets it with COMPLEX_UNIT_PX
     * to avoid scaling it a second time.
     */
    private float mTopicTextSize;
    private int mTopicTextColor;
    private int mTopicBackground;
    private int mPicColumnWidth;
    //1为热读榜单的状况，显示排行图标
    private int mHotFlag;

    /**
     * Shorthand that builds a normal feed adapter: hotFlag 0 hides the rank icon on moment and
     * task rows.
     */
    public MomentsListAdapter(Context context, List<HomeFeedItem> list, Handler recommendHandler, Handler momentHandler, Handler missionHandler, int userId) {
        this(context, list, recommendHandler, momentHandler, missionHandler, userId, 0);
    }

    public MomentsListAdapter(Context context, List<HomeFeedItem> list, Handler recommendHandler, Handler momentHandler, Handler missionHandler, int userId, int hotFlag) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty ArrayList so getCount returns 0 instead of failing before
        // setList is called.
        if (list == null) {
            mList = new ArrayList<>();
        }
        else {
            mList = list;
        }
        mRecommendHandler = recommendHandler;
        mMomentHandler = momentHandler;
        mMissionHandler = missionHandler;
        mUserId = userId;

        // Shared options for content, ad and recommendation pictures: the same drawable shows
        // while loading, for an empty URI and on failure, results are cached in memory and on
        // disk, and RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_qs)
                .showImageForEmptyUri(R.drawable.icon_qs)
                .showImageOnFail(R.drawable.icon_qs)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Example: on a 1000 px wide screen where 32 dp converts to 100 px, (1000 - 100) * 3 / 4 =
        // 675 px. The multiplication runs before the division, so no fraction is lost before
        // scaling.
        mPicWidth = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 32)) * 3  / 4;
        mContentWidth = DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 10);
        mMaxContentHeight = DisplayUtil.dip2px(mContext, 253);
        imageHeight=DisplayUtil.dip2px(mContext, 216);
        mPicColumnWidth=(DisplayUtil.getDisplayWidthPixels(mContext)-DisplayUtil.dip2px(mContext,48))/3;

        mContentParams = new RelativeLayout.LayoutParams(mContentWidth, mContentWidth);


        // Example: on a 1080 px wide screen where 16 dp converts to 48 px, each side is (1080 -
        // 48) / 3 = 344 px, integer division dropping any remainder.
        mImageSide = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 16)) / 3;
        mPicParams = new LinearLayout.LayoutParams(mImageSide, mImageSide);
        // Only the first two pictures get this gap; bindRecommendItem gives the third
        // mLastPicParams so no trailing margin pushes past the row edge.
        mPicParams.rightMargin = DisplayUtil.dip2px(mContext, 3);
        mLastPicParams = new LinearLayout.LayoutParams(mImageSide, mImageSide);
        // Colors and text size are read once here instead of on every bind, since the same values
        // serve all rows.
        mHighlightColor = mContext.getResources().getColor(R.color.qiezi_orange);
        mGrayColor = mContext.getResources().getColor(R.color.qiezi_lightgray);
        mTopicTextSize = mContext.getResources().getDimension(R.dimen.text_size_h5);
        mTopicTextColor = mContext.getResources().getColor(R.color.qiezi_black);
        mTopicBackground = R.drawable.bg_cornerrect_topic_label;
        mHotFlag = hotFlag;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the HomeFeedItem itself; callers that need the typed value use getItemAt and
        // skip the cast.
        return getItemAt(position);
    }

    public HomeFeedItem getItemAt(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when rows are inserted or
        // removed.
        return position;
    }

    /**
     * Maps the item's type string to a layout kind: ad 0, qs 1, sb 2, xs 3, tj 4, date 5. Any
     * other string falls back to 3 and is drawn as a recommendation. Results must stay within 0 to
     * 5 because ListView keeps one recycle pool per type and getViewTypeCount reports 6.
     */
    @Override
    public int getItemViewType(int position) {
        int resp = 3;
        if(getItemAt(position).getType().equals("xs")) {
            resp = 3;
        }else if(getItemAt(position).getType().equals("ad")) {
            resp = 0;
        } else if(getItemAt(position).getType().equals("qs")) {
            resp = 1;
        }else if(getItemAt(position).getType().equals("sb")) {
            resp = 2;
        }else if(getItemAt(position).getType().equals("tj")) {
            resp = 4;
        }else if(getItemAt(position).getType().equals("date")) {
            resp = 5;
        }

        return resp;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return; a larger type value
        // would be out of range for ListView's recycler.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds or reuses a row view, then binds data. The type is computed again in both blocks,
        // so a row is inflated and bound with the same kind as long as the item at that position
        // does not change in between.
        ViewHolder holder = null;
        // No view to reuse: inflate the layout for this kind and resolve its child views once into
        // a holder, so later binds avoid repeated findViewById calls.
        if (convertView == null) {
            if(getItemViewType(position)==3) {
                //推荐
                convertView = inflater.inflate(R.layout.home_recommend_list_item4, null);
                holder = createViewHolder(convertView, "xs");
            }
            else if(getItemViewType(position)==0) {
                //广告
                convertView = inflater.inflate(R.layout.layout_ad, null);
                holder = createViewHolder(convertView, "ad");
            }
            else if(getItemViewType(position)==1) {
                //内页
                convertView = inflater.inflate(R.layout.activity_qiezi_qiushang_item3, null);
                holder = createViewHolder(convertView, "qs");
            }
            else if(getItemViewType(position)==2) {
                //内页
                convertView = inflater.inflate(R.layout.activity_qiezi_moments_item4, null);
                holder = createViewHolder(convertView, "sb");
            }
            else if(getItemViewType(position) == 4) {
                //推荐用户
                convertView = inflater.inflate(R.layout.home_recommend_list_tj_user, null);
                holder = createViewHolder(convertView, "tj");
            }
            else if(getItemViewType(position) == 5) {
                //热点日期
                convertView = inflater.inflate(R.layout.hot_date_layout, null);
                holder = createViewHolder(convertView, "date");
            }
            // Storing the holder as the tag lets a recycled view hand back its already-resolved
            // children.
            convertView.setTag(holder);
        } else {
            // ListView only passes back a view that was created for the same view type, so this
            // holder's fields match the bind method chosen below.
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind receives the holder and the typed payload for its kind; fields for other kinds
        // are null in this holder and must not be touched.
        if(getItemViewType(position)==3) {
            final HomeRecommend item = getItemAt(position).getHomeRecommend();
            bindRecommendItem(holder, item, position);
        }
        else if(getItemViewType(position)==0) {
            //广告
            bindAdItem(holder, getItemAt(position).getAdInfo(), position);
        }
        else if(getItemViewType(position)==1) {
            bindMomentItem(holder, getItemAt(position).getMomentsItem(), position);
        }
        else if(getItemViewType(position)==2) {
            //内页
            bindShangbaItem(holder, getItemAt(position).getTaskItem(), position);
        }
        else if(getItemViewType(position)==4) {
            //推荐用户
            bindTjUsers(holder, getItemAt(position).getUserInfo(), position);
        }
        else if(getItemViewType(position)==5) {
            //热点日期
            bindHotDate(holder, getItemAt(position).getExtraText(), position);
        }
        return convertView;
    }

    /**
     * Turns a yyyy-MM-dd string into the month-day hot-list label, using the default locale. A
     * string that does not parse leaves hotDate unchanged, so a recycled row keeps the label it
     * showed before.
     */
    private void bindHotDate(ViewHolder holder, String date, int position){

        try {
            Log.v("setHotDateInfo", date);
            DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
            DateFormat fmtrs = new SimpleDateFormat("MM月dd日热榜");
            // parse reads from the start of the string and stops after the pattern, so text after
            // the day is ignored.
            Date p_date = fmt.parse(date);
            String pastD = fmtrs.format(p_date);
            Log.v("setHotDateInfo", pastD);

            holder.hotDate.setText(pastD);
        }
        catch (ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * Binds a moment row from a Moment2; a null item leaves the recycled view exactly as it was.
     * Listeners capture opid, uid, linkid and position as final values, so most clickable views
     * get a fresh listener on each bind to stop a reused row from firing for the previous item.
     */
    public void bindMomentItem(ViewHolder holder, Moment2 item, int position) {
        if (item != null) {
            // set a listener
            final int opid = item.getId();
            final int uid = item.getUid(); //发布者id
            final String linkid = item.getUri();

            // bind publisher info and publish time
            holder.qsRoot.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    sendMomentOpen(opid, position);
                }
            });
            // The publisher's own post has no follow button; other users' posts show it unless
            // getFollow is exactly "yes", with null or empty counting as not followed.
            if (uid == mUserId) {
                holder.qsFollowButton.setVisibility(View.GONE);
            }
            else {
                if (StringUtils.isEmpty(item.getFollow()) || (!item.getFollow().equals("yes"))) {
                    holder.qsFollowButton.setVisibility(View.VISIBLE);
                }
                else {
                    holder.qsFollowButton.setVisibility(View.GONE);
                }
                holder.qsFollowButton.setOnClickListener(new OnClickListener() {// 关注按钮

                    @Override
                    public void onClick(View v) {

                        // Sends what 2 with the publisher uid; the button is not hidden here, so
                        // it stays visible until the row is bound again with updated data.
                        sendFollowClick(uid);
                    }

                });
            }
            if (!item.getFace().equals("")) {
                ImageLoader.getInstance().displayImage((item.getFace().contains("http://") ? item.getFace() : "http://" + OssConfig.ossBucketHost + "/" + item.getFace()),
                        holder.publisherHeader);

                holder.publisherHeader.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendAvatarClick(v, uid);
                    }
                });
            }
            else {
                // With no face the default logo is shown and the click listener removed, so a
                // reused header cannot open the previous row's publisher.
                holder.publisherHeader.setImageResource(R.drawable.applogo9);
                holder.publisherHeader.setOnClickListener(null);
            }

            if (item.getVip() == 1) {
                holder.vipBadge.setVisibility(View.VISIBLE);
            }
            else {
                holder.vipBadge.setVisibility(View.GONE);
            }
            holder.publisherName.setText(item.getNickname());
            holder.publisherTime.setText(formatTime(item.getTime()));

            // In hot-list mode every moment row shows the same rank image; otherwise the icon is
            // hidden.
            if(mHotFlag == 1){
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.hot_2);
            }
            else{
                holder.rankIcon.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(item.getTitle())) {
                holder.publishTitle.setVisibility(View.VISIBLE);
                holder.publishTitle.setText(item.getTitle());
            }
            else {
                holder.publishTitle.setVisibility(View.GONE);
            }
            // Reset runs before the visibility check, so it also happens when the description ends
            // up hidden.
            holder.publishDescription.resetExpandLabel();
            if (StringUtils.isEmpty(item.getDes())) {
                holder.publishDescription.setVisibility(View.GONE);
            }
            else {
                holder.publishDescription.setVisibility(View.VISIBLE);
                holder.publishDescription.setText(item.getDes());
            }

            //set the content container layout params
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.contentContainer.getLayoutParams();
            // Modes 0 and 1 fill mContentWidth and keep the picture's aspect ratio, capped at
            // mMaxContentHeight. Example: with mContentWidth 1000 and a cap of 700, an 800x600
            // item gives 1000 * 600 / 800 = 750, reduced to 700. Other modes use a square of
            // imageHeight.
            if(item.getMode() == 0 || item.getMode() == 1){
                lp.width = mContentWidth;
                // A zero or negative width skips the division, leaving whatever height the reused
                // layout params already held.
                if(item.getWidth() > 0) {
                    int tHeight = mContentWidth * item.getHeight()/item.getWidth();
                    lp.height = tHeight>mMaxContentHeight?mMaxContentHeight:tHeight;
                }
            }
            else{
                lp.width = imageHeight;
                lp.height = imageHeight;
            }
            // Margins are set on each bind because the params object is the one the recycled view
            // already carries, not a new one.
            lp.leftMargin= DisplayUtil.dip2px(mContext, 5);
            lp.rightMargin=DisplayUtil.dip2px(mContext, 5);
            holder.contentContainer.setLayoutParams(lp);
            // Mode decides the overlays: 1 shows the album or picture-type badge, 2 and 3 show
            // playIcon with the video or audio image, 4 shows lookText only. Modes 0 and above 4
            // leave all three overlays as they were.
            if(item.getMode() == 1) {
                holder.playIcon.setVisibility(View.GONE);
                holder.lookText.setVisibility(View.GONE);
                // More than one picture always shows the album badge, whatever the picture type.
                if(item.getAlbumCount() > 1) {
                    holder.storyIcon.setVisibility(View.VISIBLE);
                    holder.storyIcon.setImageResource(R.drawable.icon_tuji);
                    holder.contentImage.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            sendUrlClick(linkid);
                        }
                    });
                }
                else {
                    holder.storyIcon.setVisibility(View.VISIBLE);
                    // Picture type 1 hides the badge, 2 and 3 pick the long-image or gif image;
                    // any other value keeps the badge visible with the image it already had.
                    switch (item.getPicType()) {
                        case 1:
                            holder.storyIcon.setVisibility(View.GONE);
                            break;//图片
                        case 2:
                            holder.storyIcon.setImageResource(R.drawable.icon_long);
                            break;//长图
                        case 3:
                            holder.storyIcon.setImageResource(R.drawable.icon_gif);
                            break;//gif
                        default:
                            break;
                    }
                    holder.contentImage.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            sendUrlClick(linkid);
                        }
                    });
                }
            }
            else if(item.getMode() == 2) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.icon_video);
                holder.storyIcon.setVisibility(View.GONE);
                holder.lookText.setVisibility(View.GONE);
            }
            else if(item.getMode() == 3) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.icon_audio);
                holder.storyIcon.setVisibility(View.GONE);
                holder.lookText.setVisibility(View.GONE);
            }
            else if(item.getMode() == 4) {
                holder.playIcon.setVisibility(View.GONE);
                holder.storyIcon.setVisibility(View.GONE);
                holder.lookText.setVisibility(View.VISIBLE);
            }
            // Only mode 4 makes the description and lookText open the link (what 15); in other
            // modes they get empty listeners that replace any link listener left from a previous
            // mode-4 row.
            if(item.getMode() == 4) {
                holder.publishDescription.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        sendUrlClick(linkid);
                    }
                });
                holder.lookText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        sendUrlClick(linkid);
                    }
                });
            }
            else {
                holder.publishDescription.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
                holder.lookText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
            }

            // A non-empty URL sets the same link listener on the content image again, so it also
            // applies outside mode 1.
            if (!StringUtils.isEmpty(item.getUrl())) {
                String act_url = item.getUrl();//活动的链接
                holder.contentImage.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendUrlClick(linkid);
                    }
                });
            }

            // Mode 1 uses the four-picture grid and other modes the single-picture layout; exactly
            // one of the two is visible after binding.
            if(item.getMode() == 1) {
                holder.picLayoutOne.setVisibility(View.VISIBLE);//one
                holder.picLayoutTwo.setVisibility(View.GONE);//two
                holder.picLayoutOne.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendUrlClick(linkid);
                    }
                });
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)holder.picLayoutOne.getLayoutParams();
                lp2.height = mPicWidth;
                holder.picLayoutOne.setLayoutParams(lp2);
                if(item.getPiclist() != null) {
                    // Order 1 goes to the large first slot and loads the original picture; orders
                    // 2 to 4 load thumbnails, and any other order is ignored.
                    for (Photo photo : item.getPiclist()) {
                        if (photo.getOrder() == 1) {
                            ImageLoader.getInstance().displayImage((photo.getOrg().contains("http://") ? photo.getOrg() : "http://" + OssConfig.ossBucketHost + "/" + photo.getOrg()),holder.picOne);
                        }
                        else if (photo.getOrder() == 2) {
                            ImageLoader.getInstance().displayImage((photo.getThumb().contains("http://") ? photo.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb()),holder.picTwo);
                        }
                        else if (photo.getOrder() == 3) {
                            ImageLoader.getInstance().displayImage((photo.getThumb().contains("http://") ? photo.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb()),holder.picThree);
                        }
                        else if (photo.getOrder() == 4) {
                            ImageLoader.getInstance().displayImage((photo.getThumb().contains("http://") ? photo.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb()),holder.picFour);
                        }
                    }
                }
                // Both reward buttons send what 11 with the moment id and position to the moment
                // handler.
                holder.picRewardButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendMomentClick(opid, position);
                    }
                });
                // Shows the album size, which can exceed the four pictures in the grid.
                holder.picCount.setText(""+item.getAlbumCount());
            }
            else {
                holder.picLayoutOne.setVisibility(View.GONE);//one
                holder.picLayoutTwo.setVisibility(View.VISIBLE);//two
                holder.picLayoutTwo.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendUrlClick(linkid);
                    }
                });
                ImageLoader.getInstance().displayImage((item.getThumb().contains("http://") ? item.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + item.getThumb()),holder.picLayoutTwoImage);
                holder.picLayoutTwoTitle.setText(item.getTitle());
                holder.picLayoutTwoRewardButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendMomentClick(opid, position);
                    }
                });
            }
            // The main content image loads for every mode with mImageOptions, so a missing or
            // failing picture shows the placeholder drawable.
            ImageLoader.getInstance().displayImage((item.getPic().contains("http://") ? item.getPic() : "http://" + OssConfig.ossBucketHost + "/" + item.getPic()),holder.contentImage, mImageOptions);

            // bind topics
            holder.topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
            // Spacing is set on each bind; topics are rebuilt only when the list is non-empty and
            // the layout is hidden otherwise.
            holder.topicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));
            if (item.getTopic() != null && item.getTopic().size() > 0) {
                holder.topicLayout.setVisibility(View.VISIBLE);
                bindTopics(holder.topicLayout, item.getTopic());
            }
            else {
                holder.topicLayout.setVisibility(View.GONE);
            }

            // bind award preshow
            holder.awardPreshowText.setText(buildPraiseText(item.getAwardList(), item.getAwardCount(), opid, position));
            // LinkMovementMethod is needed for the ClickableSpans in the award text to receive
            // taps.
            holder.awardPreshowText.setMovementMethod(LinkMovementMethod.getInstance());

            // The award text is always rebuilt, but its container shows only when at least one
            // participant is listed.
            if (item.getAwardList().size() > 0) {
                holder.awardPreshowLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.awardPreshowLayout.setVisibility(View.GONE);
            }
            // A count of "0" shows the share label instead of the number; any other string is
            // shown as it is.
            if(item.getShare().equals("0")){
                holder.shareCount.setText("分享");
            }
            else{
                holder.shareCount.setText(item.getShare());
            }

            // share button
            holder.shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendShareClick(opid, uid);
                }
            });
            // Zero comments shows the comment label; otherwise the count is printed.
            if (item.getDiscussCount() == 0) {
                holder.commentCount.setText("评论");
            }
            else {
                holder.commentCount.setText("" + item.getDiscussCount());
            }
            // bind button
            holder.commentButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendCommentClick(opid, position);
                }
            });
            holder.awardCount.setText("" + item.getAwardCount());
            holder.awardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMomentClick(opid, position);
                }
            });

            // getViewCount acts as this row's praised flag: 0 shows the empty icon, any other
            // value the filled icon.
            if (item.getViewCount() == 0) {
                holder.praiseIcon.setImageResource(R.drawable.icon_praise);
            }
            else {
                holder.praiseIcon.setImageResource(R.drawable.icon_praised);
            }
            if(item.getPraise().equals("0")){
                holder.praiseCount.setText("赞");
            }
            else{
                holder.praiseCount.setText(item.getPraise());
            }
            // Praising updates the row before the server answers. On the first tap the icon fills,
            // the count rises by one (the label or an empty text counts as 0, so it becomes "1";
            // "12" becomes "13"), and the item is marked and given the new count so a rebind shows
            // it. Later taps skip the update but still send what 4.
            holder.praiseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getViewCount() == 0) {
                        holder.praiseIcon.setImageResource(R.drawable.icon_praised);
                        if(holder.praiseCount.getText() == null || holder.praiseCount.getText().toString().equals("") ||
                                holder.praiseCount.getText().toString().equals("赞")){
                            holder.praiseCount.setText("1");
                        }
                        else{
                            holder.praiseCount.setText("" + (1 + Integer.parseInt(holder.praiseCount.getText().toString())));
                        }
                        item.setViewCount(1);

                        item.setPraise(holder.praiseCount.getText().toString());
                    }
                    sendPraiseClick(opid);
                }
            });

            // All three comment views are hidden first so a reused row does not keep comments from
            // a longer previous list.
            for (TextView tv : holder.commentViews) {
                tv.setVisibility(View.GONE);
            }

            if (item.getDiscussList() != null) {
                // At most three comments are shown, one per view in commentViews; the loop ends at
                // three or at the list's end, whichever comes first.
                for (int i = 0; i < item.getDiscussList().size() && i != 3; i++) {
                    holder.commentViews.get(i).setVisibility(View.VISIBLE);
                    holder.commentViews.get(i).setText(buildCommentText(item.getDiscussList().get(i)));
                    holder.commentViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            // The more link depends on the total count, not on the list size, so it appears when
            // the server reports over three comments.
            if(item.getDiscussCount() > 3){
                holder.commentMore.setVisibility(View.VISIBLE);
            }
            else {
                holder.commentMore.setVisibility(View.GONE);
            }
            if (item.getDiscussList() != null && item.getDiscussList().size() > 0) {
                holder.commentPreshowLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.commentPreshowLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Removes every existing tag before adding one per topic, so a reused row never mixes in the
     * previous row's topics.
     */
    private void bindTopics(FlowLayout layout, List<Topic> topicList) {
        layout.removeAllViews();
        for (Topic t : topicList) {
            layout.addView(createTopicTag(t));
        }
    }

    /**
     * Builds one wrap-content tag reading #title# with 4 dp padding on each side and the shared
     * topic style. Tapping it sends what 14 with the Topic as obj to the moment handler.
     */
    private EPTextView createTopicTag(final Topic topic) {
        EPTextView tag = new EPTextView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tag.setLayoutParams(params);
        tag.setPadding(DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4), DisplayUtil.dip2px(mContext, 4));
        tag.setGravity(Gravity.CENTER);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTopicTextSize);
        tag.setTextColor(mTopicTextColor);
        tag.setBackgroundResource(mTopicBackground);
        tag.setText("#" + topic.getTitle() + "#");
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTagClick(topic);
            }
        });
        return tag;
    }

    /**
     * Builds text listing each participant nickname, each tappable to open that user (what 9),
     * followed by 等N人已打赏, which is gray and sends what 10. Example: nicknames "ab" and "cde" with
     * total 5 give "ab    cde等5人已打赏"; spans cover 0-2 and 6-9, and the gray span runs from 9 to
     * the end at 15.
     */
    private SpannableStringBuilder buildPraiseText(List<Participant> participants, int totalNum, final int opid, final int position) {

        int highlightColor = mHighlightColor;
        StringBuilder sb = new StringBuilder();
        for (Participant p : participants) {
            sb.append(p.getNickname()).append("    ");
        }
        String name = "";
        // Drops the four-space separator after the last name. With no participants the name stays
        // empty and the whole text becomes the gray award span.
        if (sb.length() > 0) {
            name = sb.substring(0, sb.length() - 4);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(name + "等" + totalNum + "人已打赏");

        // The cursor advances by each nickname's length plus 4, matching the separator appended
        // above; changing the separator means changing this step.
        int cursor = 0;
        for (Participant p : participants) {
            final int uid = p.getUid();
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                    sendAvatarClick(v, uid);
                }
            }, cursor, cursor + p.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cursor += p.getNickname().length() + 4;
        }
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mGrayColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                sendAwardClick(opid, position);
            }


        }, name.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }


    private class LinkSpan extends ClickableSpan {
        private String url;
        LinkSpan(String urlStr) { this.url = urlStr;}

        public void onClick(final View view) {
            DeepLinkIntent i = new DeepLinkIntent(mContext, "qzweb://1&/&"+url.replaceAll("http://","").replaceAll("https://",""));
            if(url.contains("http://")) {
                i.putExtra("isHttp", 1);
            }
            else if(url.contains("https://")) {
                i.putExtra("isHttp", 2);
            }
            // The activity starts only when DeepLinkIntent reports it could handle the address;
            // otherwise the tap does nothing.
            if (i.handled) {
                mContext.startActivity(i);
            }
        }
    }

    /**
     * Formats a moment comment as "name: text", where only the name is tappable and sends what 9
     * with the commenter's uid to the moment handler.
     */
    private SpannableStringBuilder buildCommentText(final Comment comment) {

        String name = comment.getNickname();

        String text = comment.getContent();
        SpannableStringBuilder ssb = new SpannableStringBuilder(name + ": " + text);

        final int uid = comment.getUserId();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mHighlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                sendAvatarClick(v, uid);
            }
        }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Lets a caller holding a row's holder redraw it after changing the item, without going
     * through getView.
     */
    public void rebindMoment(ViewHolder holder, Moment2 item, int position) {
        bindMomentItem(holder, item, position);
    }

    public void rebindShangba(ViewHolder holder, Moment item, int position) {
        bindShangbaItem(holder, item, position);
    }

    /**
     * Message codes sent to the moment handler: 11 reward, 2 follow, 9 avatar (obj is the tapped
     * view), 5 share (arg2 is the publisher), 4 praise, 6 comment, 10 award list, 7 open, 14 topic
     * (obj is the Topic) and 15 link (obj is the link id). obtainMessage reuses pooled messages,
     * and sendToTarget queues it on that handler's thread.
     */
    public void sendMomentClick(int opid, int position) {
        Message m = mMomentHandler.obtainMessage(11);
        m.arg1 = opid;
        m.arg2 = position;
        m.sendToTarget();
    }

    public void sendFollowClick(int uid) {
        Message m = mMomentHandler.obtainMessage(2);
        m.arg1 = uid;
        m.sendToTarget();
    }

    /**
     * The tapped view travels as obj so the receiver can use it, for example as an anchor.
     */
    public void sendAvatarClick(View v, int uid) {
        Message m = mMomentHandler.obtainMessage(9);
        m.arg1 = uid;
        m.obj = v;
        m.sendToTarget();
    }

    public void sendShareClick(int opid, int uid) {
        Message m = mMomentHandler.obtainMessage(5);
        m.arg1 = opid;
        m.arg2 = uid;
        m.sendToTarget();
    }

    public void sendPraiseClick(int opid) {
        Message m = mMomentHandler.obtainMessage(4);
        m.arg1 = opid;
        m.sendToTarget();
    }

    public void sendCommentClick(int opid, int position) {
        Message m = mMomentHandler.obtainMessage(6);
        m.arg1 = opid;
        m.arg2 = position;
        m.sendToTarget();
    }

    public void sendAwardClick(int opid, int position) {
        Message m = mMomentHandler.obtainMessage(10);
        m.arg1 = opid;
        m.arg2 = position;
        m.sendToTarget();
    }

    private void sendMomentOpen(int opid, int position) {
        Message m = mMomentHandler.obtainMessage(7);
        m.arg1 = opid;
        m.arg2 = position;
        m.sendToTarget();
    }
    private void sendTagClick(Topic topic) {
        Message m = mMomentHandler.obtainMessage(14);
        m.obj = topic;
        m.sendToTarget();
    }

    private void sendUrlClick(String url) {
        Message m = mMomentHandler.obtainMessage(15);
        m.obj = url;
        m.sendToTarget();
    }
    /**
     * Shortens a yyyy-MM-dd HH:mm:ss time: today gives 今天 plus the time part, yesterday gives 昨天
     * plus the time part, older times are returned unchanged, and a string that does not parse is
     * also returned unchanged.
     */
    private String formatTime(String pub_time) {
        DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar currentDate = Calendar.getInstance();

        // Clearing the clock fields turns the current moment into midnight at the start of today
        // in the default time zone.
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        long d0 = currentDate.getTimeInMillis();

        // One day back from midnight gives the start of yesterday, used as the lower bound of the
        // yesterday range.
        currentDate.add(Calendar.DATE, -1);
        long dn = currentDate.getTimeInMillis();

        try {
            Date p_date = fmt.parse(pub_time);
            // Any time at or after today's midnight counts as today, so a future time also gets
            // the 今天 prefix.
            if(p_date.getTime() >= d0){//今天
                // substring(11) drops the ten-character date and the following space, keeping
                // HH:mm:ss.
                return "今天"+" "+pub_time.substring(11, pub_time.length());
            }
            else if(p_date.getTime() >= dn && p_date.getTime() < d0){//昨天
                return "昨天"+" "+pub_time.substring(11, pub_time.length());
            }
            else{//日期
                return pub_time;
            }
        }
        catch (ParseException e){
            e.printStackTrace();
            return pub_time;
        }

    }


    /**
     * Binds a reward-task row from a Moment; a null item leaves the recycled view as it was. Every
     * message from this row goes to the mission handler, keyed by the task id rather than a moment
     * id.
     */
    public void bindShangbaItem(ViewHolder holder, Moment item, int position){
        if (item != null) {
            // set a listener
            final int opid = item.getTaskId();//悬赏任务id
            final int uid = item.getUserId();//发布者id
            final String linkid = item.getUri();
            // Row tap sends what 7 with the task id and row position.
            holder.sbRoot.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    sendMissionOpen(opid, position);
                }
            });

            // bind publisher info and publish time
            if (item.getUserId() == mUserId) {
                // The owner of the task sees a manage button (what 12 with the task id) and the
                // split line, and no follow button.
                holder.manageButton.setVisibility(View.VISIBLE);
                holder.bottomSplit.setVisibility(View.VISIBLE);
                holder.manageButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        sendMissionManage(opid);
                    }
                });
                holder.sbFollowButton.setVisibility(View.GONE);

            }
            else {
                holder.manageButton.setVisibility(View.GONE);
                holder.bottomSplit.setVisibility(View.GONE);
                // An empty listener replaces the manage listener a reused owner row may have left
                // behind.
                holder.manageButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                    }
                });
                // Followed publishers get the followed image but the button is hidden anyway;
                // unlike moment rows, a null follow value is not treated as "not followed".
                if(item.getFollow().equals("yes")) {
                    holder.sbFollowButton.setImageResource(R.drawable.followed);
                    holder.sbFollowButton.setVisibility(View.GONE);
                }
                else {
                    holder.sbFollowButton.setImageResource(R.drawable.follow);
                    holder.sbFollowButton.setVisibility(View.VISIBLE);
                }
                holder.sbFollowButton.setOnClickListener(new OnClickListener() {// 关注按钮

                    @Override
                    public void onClick(View v) {
                        sendMissionFollowClick(uid);
                    }

                });
            }

            if (!item.getFace().equals("")) {
                ImageLoader.getInstance().displayImage((item.getFace().contains("http://") ? item.getFace() : "http://" + OssConfig.ossBucketHost + "/" + item.getFace()),
                        holder.sbPublisherHeader);
            }
            else {
                holder.sbPublisherHeader.setImageResource(R.drawable.applogo9);
            }
            // The header listener is set even when the default logo is shown, so tapping it still
            // sends what 9 for this publisher.
            holder.sbPublisherHeader.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    sendMissionAvatarClick(v, uid);
                }
            });
            if(item.getVip() == 1) {
                holder.sbVipBadge.setVisibility(View.VISIBLE);
            }
            else {
                holder.sbVipBadge.setVisibility(View.GONE);
            }
            holder.sbPublisherName.setText(item.getNickname());
            holder.sbPublisherTime.setText(formatTime(item.getTime()));

            if(mHotFlag == 1){
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.hot_2);
            }
            else{
                holder.rankIcon.setVisibility(View.GONE);
            }

            // The award string is parsed as a float and printed with two decimals. Example: "12.5"
            // becomes "12.50", giving 悬赏￥12.50: followed by the description.
            float fAward = Float.parseFloat(item.getAward());
            DecimalFormat decimal = new DecimalFormat("0.00");
            String sAward = decimal.format(fAward);
            SpannableStringBuilder ssb;
            if(fAward > 0.0f) {
                ssb = new SpannableStringBuilder("悬赏￥" + sAward + ": " + item.getDes());
                // The red span covers the three prefix characters, the amount and the colon with
                // its space: 3 + 5 + 2 = 10 characters for "12.50". A zero or negative award skips
                // the amount and the color.
                ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, sAward.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                ssb = new SpannableStringBuilder("悬赏: " + item.getDes());
            }
            // The text is set first so the view's own content can be scanned for URLSpans right
            // after.
            holder.sbDescription.resetExpandLabel();
            holder.sbDescription.setText(ssb);
            // Each URLSpan the view now holds gets a LinkSpan over the same range, so tapping
            // opens the link through DeepLinkIntent. The new builder copies the existing spans,
            // and tel: links get no LinkSpan.
            CharSequence text = holder.sbDescription.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.sbDescription.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                for (URLSpan url : urls) {
                    if(url.getURL().indexOf("tel:")<0){
                        LinkSpan mylink = new LinkSpan(url.getURL());
                        style.setSpan(mylink, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                holder.sbDescription.setText(style);
            }

            // With fewer than nine photos an extra entry with photo id -1 is appended to the list
            // returned by getPhotoList. The contains check relies on MomentPhoto's equality to
            // stop a second such entry on rebind.
            List<MomentPhoto> photoList = item.getPhotoList();
            if(photoList.size() < 9) {
                MomentPhoto modelPhoto = new MomentPhoto();
                modelPhoto.setPhotoid(-1);
                modelPhoto.setTaskid(item.getTaskId());
                modelPhoto.setUid(item.getUserId());
                if(!photoList.contains(modelPhoto)) {
                    photoList.add(modelPhoto);
                }
            }
            holder.photoLayout.setPhotoList(photoList);

            // Counts only the real photos, those whose id is not -1. Example: three photos plus
            // the -1 entry give 3.
            int headerCount = 0;

            for(MomentPhoto pohoto : photoList) {
                if(pohoto.getPhotoid() != -1) headerCount++;
            }
            holder.photoLayout.setHeaderCount(headerCount);
            // Header taps send what 9, picture taps what 15 with the link id and the picture's
            // index (this position is the callback's, not the row's), and the extra entry's tap
            // sends what 1 with task id, publisher and picture type.
            holder.photoLayout.setOnLayoutItemClickListener(new MomensLayoutView.OnLayoutItemClickListener() {

                @Override
                public void onHeaderClick(View v, int uid) {
                    sendMissionAvatarClick(v, uid);
                }

                @Override
                public void onPictureClick(int position) {
                    sendMissionUrl(linkid, position);
                }

                @Override
                public void onAddPictureClick() {
                    sendMissionFollow(item.getTaskId(), item.getUserId(),item.getPicType());
                }

            });
            // update runs after the list, header count and listener are set, so the layout draws
            // with this row's data.
            holder.photoLayout.update();

            // bind topics
            holder.sbTopicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
            // Same topic handling as moment rows, using this layout's own FlowLayout.
            holder.sbTopicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));
            if (item.getTopic() != null && item.getTopic().size() > 0) {
                holder.sbTopicLayout.setVisibility(View.VISIBLE);
                bindTopics(holder.sbTopicLayout, item.getTopic());
            }
            else {
                holder.sbTopicLayout.setVisibility(View.GONE);
            }

            // Share, comment and praise counts arrive as strings here, and "0" shows the matching
            // label instead of a number.
            if(item.getShare().equals("0")){
                holder.sbShareCount.setText("分享");
            }
            else{
                holder.sbShareCount.setText(item.getShare());
            }

            // share button
            holder.sbShareButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendMissionShare(opid, uid);
                }
            });
            if(item.getDiscussTotal().equals("0")){
                holder.sbCommentCount.setText("评论");
            }
            else {
                holder.sbCommentCount.setText(item.getDiscussTotal());
            }
            // bind button
            holder.sbCommentButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendMissionComment(opid, position);
                }
            });

            // getTotalCount serves as this row's praised flag: 0 shows the empty icon, any other
            // value the filled one.
            if (item.getTotalCount() == 0) {
                holder.sbPraiseIcon.setImageResource(R.drawable.icon_praise);
            }
            else {
                holder.sbPraiseIcon.setImageResource(R.drawable.icon_praised);
            }
            if(item.getPraise().equals("0")){
                holder.sbPraiseCount.setText("赞");
            }
            else{
                holder.sbPraiseCount.setText(item.getPraise());
            }

            // Same optimistic praise as moment rows: only the first tap raises the shown count and
            // marks the item, while every tap sends what 4 with the task id.
            holder.sbPraiseButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (item.getTotalCount() == 0) {
                        // praise active
                        holder.sbPraiseIcon.setImageResource(R.drawable.icon_praised);
                        if(holder.sbPraiseCount.getText() == null || holder.sbPraiseCount.getText().toString().equals("") ||
                                holder.sbPraiseCount.getText().toString().equals("赞")){
                            holder.sbPraiseCount.setText("1");
                        }
                        else{
                            holder.sbPraiseCount.setText("" + (1 + Integer.parseInt(holder.sbPraiseCount.getText().toString())));
                        }
                        item.setTotalCount(1);
                        item.setPraise(holder.sbPraiseCount.getText().toString());
                    }
                    sendMissionPraise(opid);
                }
            });

            // Hide all three comment views before showing up to three for this task, so a reused
            // row drops extra comments.
            for (TextView tv : holder.sbCommentViews) {
                tv.setVisibility(View.GONE);
            }

            if (item.getDiscussList() != null) {
                for (int i = 0; i < item.getDiscussList().size() && i != 3; i++) {
                    holder.sbCommentViews.get(i).setVisibility(View.VISIBLE);
                    holder.sbCommentViews.get(i).setText(buildShangbaCommentText(item.getDiscussList().get(i)));
                    holder.sbCommentViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            // The comment total here is a string; it is parsed only when not empty, and the more
            // link shows when it exceeds 3.
            if(!StringUtils.isEmpty(item.getDiscussCount()) && Integer.parseInt(item.getDiscussCount()) > 3){
                holder.sbCommentMore.setVisibility(View.VISIBLE);
            }
            else{
                holder.sbCommentMore.setVisibility(View.GONE);
            }

            if (item.getDiscussList() != null && item.getDiscussList().size() > 0) {
                holder.sbCommentLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.sbCommentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same "name: text" format as buildCommentText, but the name tap sends what 9 to the mission
     * handler instead of the moment handler.
     */
    private SpannableStringBuilder buildShangbaCommentText(final Comment comment) {

        String name = comment.getNickname();

        String text = comment.getContent();
        SpannableStringBuilder ssb = new SpannableStringBuilder(name + ": " + text);

        final int uid = comment.getUserId();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mHighlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                sendMissionAvatarClick(v, uid);
            }
        }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    /**
     * Sent when the extra photo entry is tapped: what 1 with task id, publisher id and the picture
     * type string as obj.
     */
    private void sendMissionFollow(int opid, int uid, String pic_type) {
        Message m = mMissionHandler.obtainMessage(1);
        m.arg1 = opid;
        m.arg2 = uid;
        m.obj = pic_type;
        m.sendToTarget();
    }

    /**
     * Mission handler codes: 1 add photo, 9 avatar (obj is the view), 15 picture (obj link id,
     * arg1 picture index), 7 open, 6 comment, 5 share (arg2 publisher), 4 praise, 2 follow and 12
     * manage.
     */
    public void sendMissionAvatarClick(View v, int uid) {
        Message m = mMissionHandler.obtainMessage(9);
        m.arg1 = uid;
        m.obj = v;
        m.sendToTarget();
    }

    private void sendMissionUrl(String url, int position) {
        Message m = mMissionHandler.obtainMessage(15);
        m.obj = url;
        m.arg1 = position;
        m.sendToTarget();
    }

    public void sendMissionOpen(int opid, int position) {
        Message m = mMissionHandler.obtainMessage(7);
        m.arg1 = opid;
        m.arg2 = position;
        m.sendToTarget();
    }

    public void sendMissionComment(int opid, int position) {
        Message m = mMissionHandler.obtainMessage(6);
        m.arg1 = opid;
        m.arg2 = position;
        m.sendToTarget();
    }

    public void sendMissionShare(int opid, int uid) {
        Message m = mMissionHandler.obtainMessage(5);
        m.arg1 = opid;
        m.arg2 = uid;
        m.sendToTarget();
    }

    public void sendMissionPraise(int opid) {
        Message m = mMissionHandler.obtainMessage(4);
        m.arg1 = opid;
        m.sendToTarget();
    }

    public void sendMissionFollowClick(int uid) {
        Message m = mMissionHandler.obtainMessage(2);
        m.arg1 = uid;
        m.sendToTarget();
    }

    public void sendMissionManage(int missionId) {
        Message m = mMissionHandler.obtainMessage(12);
        m.arg1 = missionId;
        m.sendToTarget();
    }

    /**
     * Binds a recommendation row from a HomeRecommend; unlike the other bind methods it has no
     * null check on the item.
     */
    public void bindRecommendItem(ViewHolder contentItem,
                                  final HomeRecommend item, int position) {
        final int pubUid;//发布者id
        // An empty publisher id becomes 0, which hides the follow button only when mUserId is also
        // 0.
        if(StringUtils.isEmpty(item.getPubUid())) {
            pubUid = 0;
        }
        else {
            pubUid = Integer.parseInt(item.getPubUid());
        }

        if (pubUid == mUserId) {
            contentItem.recFollowButton.setVisibility(View.GONE);
        }
        else {
            if (StringUtils.isEmpty(item.getFocus()) || (!item.getFocus().equals("yes"))) {
                contentItem.recFollowButton.setVisibility(View.VISIBLE);
            }
            else {
                contentItem.recFollowButton.setVisibility(View.GONE);
            }
            contentItem.recFollowButton.setOnClickListener(new OnClickListener() {// 关注按钮

                @Override
                public void onClick(View view) {
                    sendRecommendFollow(pubUid);
                }

            });

        }
        // Tapping the row sends what 1 with the whole HomeRecommend as obj to the recommendation
        // handler.
        contentItem.itemRoot.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendRecommendOpen(item);
            }
        });


        if (!item.getPubFace().equals("")) {
            ImageLoader.getInstance().displayImage((item.getPubFace().contains("http://") ? item.getPubFace() : "http://" + OssConfig.ossBucketHost + "/" + item.getPubFace()),
                    contentItem.recPublisherHeader);
            contentItem.recPublisherHeader.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    sendRecommendAvatar(v, pubUid);
                }
            });

        }
        else {
            contentItem.recPublisherHeader.setImageResource(R.drawable.applogo9);
            contentItem.recPublisherHeader.setOnClickListener(null);
        }
        // VIP here is the string "1", unlike the int flag on moment and task rows.
        if (item.getVip().equals("1")) {
            contentItem.recVipBadge.setVisibility(View.VISIBLE);
        }
        else {
            contentItem.recVipBadge.setVisibility(View.GONE);
        }

        contentItem.recPublisherName.setText(item.getPubName());
        contentItem.recPublisherTime.setText(formatTime(item.getPubDate()));

        contentItem.recTitle.setText(item.getTitle());

        contentItem.recDescription.resetExpandLabel();
        // The description is limited to four lines on each bind, since reused views may carry
        // other settings.
        contentItem.recDescription.setMaxLines(4);

        if (StringUtils.isEmpty(item.getDes())) {
            contentItem.recDescription.setVisibility(View.GONE);
        }
        else {
            contentItem.recDescription.setVisibility(View.VISIBLE);
            String desStr = item.getDes();
            SpannableStringBuilder ssb = new SpannableStringBuilder(desStr);
            contentItem.recDescription.setText(ssb);

            // Same URLSpan to LinkSpan conversion as on task rows, leaving tel: links to their
            // default span.
            CharSequence text = contentItem.recDescription.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) contentItem.recDescription.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                for (URLSpan url : urls) {
                    if(url.getURL().indexOf("tel:")<0){
                        LinkSpan mylink = new LinkSpan(url.getURL());
                        style.setSpan(mylink, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                }
                contentItem.recDescription.setText(style);
            }


        }

        // The award string is shown after ￥ as it is, without the two-decimal formatting used on
        // task rows.
        contentItem.recAward.setText("￥"+item.getAward());
        contentItem.recPv.setText(item.getPcount()+"人参与");
        // Old pictures are removed first, and new ImageViews are created on each bind rather than
        // reused.
        contentItem.recPicList.removeAllViews();

        // Shows at most three pictures: the loop stops after index 2, which also takes the
        // margin-free params so the row ends flush.
        for(int i=0; i<item.getPlist().size();i++) {
            String pic = item.getPlist().get(i);

            ImageView iv = new ImageView(mContext);
            if(i==2){
                iv.setLayoutParams(mLastPicParams);
            }
            else {
                iv.setLayoutParams(mPicParams);
            }

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(pic.contains("http://") ? pic : "http://" + OssConfig.ossBucketHost + "/" + pic, iv, mImageOptions);
            contentItem.recPicList.addView(iv);
            if(i==2){
                break;
            }
        }
    }

    /**
     * Recommendation handler codes: 1 open (obj HomeRecommend), 2 follow, 3 avatar (obj is the
     * view, or absent from suggested-user rows), 4 ad open (obj AdInfo) and 5 follow from a
     * suggested-user row.
     */
    public void sendRecommendFollow(int uid) {
        Message m = mRecommendHandler.obtainMessage(2);
        m.arg1 = uid;
        m.sendToTarget();
    }

    public void sendRecommendAvatar(View v, int uid) {
        Message m = mRecommendHandler.obtainMessage(3);
        m.arg1 = uid;
        m.obj = v;
        m.sendToTarget();
    }

    /**
     * Binds an ad row; a null ad or holder leaves the view as it was. The image URL is used as it
     * is, without the bucket prefix other pictures get.
     */
    public void bindAdItem(ViewHolder holder, final AdInfo ad, int position) {
        if (ad != null && holder != null) {
            if (!StringUtils.isEmpty(ad.getImg())) {
                ImageLoader.getInstance().displayImage(ad.getImg(), holder.adView, mImageOptions);
            }
            // Height follows the ad's own ratio at full screen width. Example: a 640x200 ad on a
            // 1080 px screen gets 200 * 1080 / 640 = 337 px, after integer division.
            if (!StringUtils.isEmpty(ad.getWidth()) && !StringUtils.isEmpty(ad.getHeight())) {
                int width = Integer.parseInt(ad.getWidth());
                int height = Integer.parseInt(ad.getHeight());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.height = height * DisplayUtil.getDisplayWidthPixels(mContext) / width;
                holder.adView.setLayoutParams(lp);
            }
            holder.adView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the ad sends what 4 with the AdInfo to the recommendation handler.
                    sendAdOpen(ad);
                }
            });


            // The wrapper gets new params each bind, 5 dp side margins and 10 dp vertical padding
            // on a fixed background color.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin=DisplayUtil.dip2px(mContext, 5);
            lp.rightMargin=DisplayUtil.dip2px(mContext, 5);
            int margin = DisplayUtil.dip2px(mContext, 10);

            holder.adItemLayout.setPadding(0, margin, 0, margin);
            holder.adItemLayout.setLayoutParams(lp);
            holder.adItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_white4));
        }
    }

    /**
     * Only replaces the reference; the caller must also call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<HomeFeedItem> list) {
        mList = list;
    }

    /**
     * Returns right after the info text when there are no users. Entries 1 and 2 are read only when
     * present, and a missing or null entry leaves its slot as it was.
     */
    private void  bindTjUsers(ViewHolder holder, TJUserInfo item, int position) {
        holder.tjInfo.setText(item.getInfor());

        List<UserInfo> users = item.getUsers();
        if(users.size() == 0) {
            return;
        }

        //推荐用户1
        final UserInfo firstUser = users.get(0);
        if(firstUser != null) {
            if (firstUser.getFace() != null && !firstUser.getFace().equals("")) {
                ImageLoader.getInstance().displayImage((
                                firstUser.getFace().contains("http://") ? firstUser.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + firstUser.getFace()),
                        holder.tjFaceOne);
            }
            else {
                holder.tjFaceOne.setImageResource(R.drawable.logo_03);
            }

            // The avatar message carries the uid but no view, so the what 3 receiver has to allow
            // a missing obj.
            holder.tjFaceOne.setOnClickListener(new OnClickListener() {// 头像

                @Override
                public void onClick(View view) {
                    Message m = mRecommendHandler.obtainMessage(3);
                    m.arg1 = firstUser.getUid();
                    m.sendToTarget();
                }

            });

            holder.tjNickOne.setText(firstUser.getNick());

            // Followed users get an empty listener, replacing any follow listener a reused row
            // left; others send what 5 with their uid.
            if(firstUser.getFocus().equals("yes")) {
                holder.tjFollowOne.setImageResource(R.drawable.followed);
                holder.tjFollowOne.setOnClickListener(new OnClickListener() {// 已关注按钮
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            else {
                holder.tjFollowOne.setImageResource(R.drawable.follow);
                holder.tjFollowOne.setOnClickListener(new OnClickListener() {// 关注按钮
                    @Override
                    public void onClick(View view) {
                        Message m = mRecommendHandler.obtainMessage(5);
                        m.arg1 =firstUser.getUid();
                        m.sendToTarget();
                    }
                });
            }

        }

        //推荐用户2
        final UserInfo secondUser = users.size() > 1 ? users.get(1) : null;
        if(secondUser != null) {

            if (secondUser.getFace() != null && !secondUser.getFace().equals("")) {
                ImageLoader.getInstance().displayImage((
                                secondUser.getFace().contains("http://") ? secondUser.getFace()
                                        : "http://" + OssConfig.ossBucketHost + "/" + secondUser.getFace()),
                        holder.tjFaceTwo);
            }
            else {
                holder.tjFaceTwo.setImageResource(R.drawable.logo_03);
            }

            holder.tjFaceTwo.setOnClickListener(new OnClickListener() {// 头像

                @Override
                public void onClick(View view) {
                    Message m = mRecommendHandler.obtainMessage(3);
                    m.arg1 = secondUser.getUid();
                    m.sendToTarget();
                }

            });

            holder.tjNickTwo.setText(secondUser.getNick());

            if(secondUser.getFocus().equals("yes")) {
                holder.tjFollowTwo.setImageResource(R.drawable.followed);
                holder.tjFollowTwo.setOnClickListener(new OnClickListener() {// 已关注按钮
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            else {
                holder.tjFollowTwo.setImageResource(R.drawable.follow);
                holder.tjFollowTwo.setOnClickListener(new OnClickListener() {// 关注按钮
                    @Override
                    public void onClick(View view) {
                        Message m = mRecommendHandler.obtainMessage(5);
                        m.arg1 =secondUser.getUid();
                        m.sendToTarget();
                    }
                });
            }
        }
        //推荐用户3
        final UserInfo thirdUser = users.size() > 2 ? users.get(2) : null;
        if(thirdUser != null) {

            if (thirdUser.getFace() != null && !thirdUser.getFace().equals("")) {
                ImageLoader.getInstance().displayImage((
                                thirdUser.getFace().contains("http://") ? thirdUser.getFace()
                                        : "http://" + OssConfig.ossBucketHost + "/" + thirdUser.getFace()),
                        holder.tjFaceThree);
            }
            else {
                holder.tjFaceThree.setImageResource(R.drawable.logo_03);
            }

            holder.tjFaceThree.setOnClickListener(new OnClickListener() {// 头像

                @Override
                public void onClick(View view) {
                    Message m = mRecommendHandler.obtainMessage(3);
                    m.arg1 = thirdUser.getUid();
                    m.sendToTarget();
                }

            });

            holder.tjNickThree.setText(thirdUser.getNick());

            if(thirdUser.getFocus().equals("yes")) {
                holder.tjFollowThree.setImageResource(R.drawable.followed);
                holder.tjFollowThree.setOnClickListener(new OnClickListener() {// 已关注按钮
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            else {
                holder.tjFollowThree.setImageResource(R.drawable.follow);
                holder.tjFollowThree.setOnClickListener(new OnClickListener() {// 关注按钮
                    @Override
                    public void onClick(View view) {
                        Message m = mRecommendHandler.obtainMessage(5);
                        m.arg1 =thirdUser.getUid();
                        m.sendToTarget();
                    }
                });
            }
        }
    }

    /**
     * Resolves the child views for one row kind into a new holder; fields for other kinds stay
     * null. Several layouts reuse the same ids, such as top_space and moments_item_btn_follow, so
     * the type string decides which holder field each id fills.
     */
    private  ViewHolder createViewHolder(View item, String type) {
        ViewHolder holder = new ViewHolder();

        if(type.equals("xs")) {
            holder.itemRoot = (LinearLayout)item.findViewById(R.id.item_root);
            holder.recTopSpace = (LinearLayout)item.findViewById(R.id.top_space);
            holder.recFollowButton = (ImageView)item.findViewById(R.id.moments_item_btn_follow);
            holder.recOneFenButton = (ImageView)item.findViewById(R.id.moments_item_btn_1fen);
            holder.recPublisherHeader = (CircleImageView)item.findViewById(R.id.moments_item_publisher_header);
            holder.recVipBadge = (ImageView)item.findViewById(R.id.moments_item_publisher_header_vip);
            holder.recPublisherName = (TextView)item.findViewById(R.id.moments_item_publisher_name);
            holder.recPublisherTime = (TextView)item.findViewById(R.id.moments_item_publisher_time);
            holder.recTitle = (TextView)item.findViewById(R.id.moments_item_publish_title);
            holder.recDescription = (CollapsibleTextView2)item.findViewById(R.id.moments_item_publish_description);
            holder.recAward = (TextView)item.findViewById(R.id.moments_item_publish_award);
            holder.recPv = (TextView)item.findViewById(R.id.moments_item_publish_pv);
            holder.recPicList = (LinearLayout)item.findViewById(R.id.moments_item_plist);
        }
        else if(type.equals("ad")) {
            // Ad rows keep only the picture, a divider and the wrapper that bindAdItem pads and
            // colors.
            holder.adView = (ImageView)item.findViewById(R.id.ad_view);
            holder.adViewLine = item.findViewById(R.id.ad_view_line);
            holder.adItemLayout = (LinearLayout)item.findViewById(R.id.ad_item_layout);
        }

        else if(type.equals("qs")) {
            holder.qsRoot = (LinearLayout)item.findViewById(R.id.qiushang_root);
            holder.qsTopSpace = (LinearLayout)item.findViewById(R.id.top_space);
            holder.qsFollowButton = (ImageView)item.findViewById(R.id.moments_item_btn_follow);
            holder.publisherHeader = (CircleImageView)item.findViewById(R.id.moments_item_publisher_header);
            holder.vipBadge = (ImageView)item.findViewById(R.id.moments_item_publisher_header_vip);
            holder.publisherName = (TextView)item.findViewById(R.id.moments_item_publisher_name);
            holder.publisherTime = (TextView)item.findViewById(R.id.moments_item_publisher_time);
            holder.publishTitle = (TextView)item.findViewById(R.id.moments_item_publish_title);
            holder.publishDescription = (CollapsibleTextView2)item.findViewById(R.id.moments_item_publish_description);
            holder.shareButton = (LinearLayout)item.findViewById(R.id.moments_item_share_btn);
            holder.commentButton = (LinearLayout)item.findViewById(R.id.moments_item_comment_btn);
            holder.praiseButton = (LinearLayout)item.findViewById(R.id.moments_item_praise_btn);
            holder.awardButton = (LinearLayout)item.findViewById(R.id.moments_item_award_btn);
            holder.praiseIcon = (ImageView)item.findViewById(R.id.moments_item_praise_img);

            holder.praiseCount = (TextView)item.findViewById(R.id.moments_item_praise_num);
            holder.commentCount = (TextView)item.findViewById(R.id.moments_item_comment_num);
            holder.shareCount = (TextView)item.findViewById(R.id.moments_item_share_num);
            holder.awardCount = (TextView)item.findViewById(R.id.moments_item_award_num);

            // In the moment layout this id is an ImageView, while in the task layout the same id
            // is a MomensLayoutView; the cast must match the layout being read.
            holder.contentImage = (ImageView)item.findViewById(R.id.moments_item_content_layout);
            holder.contentContainer = (RelativeLayout)item.findViewById(R.id.moments_item_content_layout_layout);
            holder.storyIcon = (ImageView)item.findViewById(R.id.moments_item_content_story);
            holder.playIcon = (ImageView)item.findViewById(R.id.moments_item_content_play);
            holder.lookText = (TextView)item.findViewById(R.id.moments_item_content_look);

            holder.picLayoutOne = (LinearLayout)item.findViewById(R.id.moments_item_pic_layout_1);
            holder.picOne = (ImageView)item.findViewById(R.id.moments_item_pic_layout_1_pic1);
            holder.picCount = (TextView)item.findViewById(R.id.moments_item_pic_layout_1_count);
            holder.picTwo = (ImageView)item.findViewById(R.id.moments_item_pic_layout_1_pic2);
            holder.picThree = (ImageView)item.findViewById(R.id.moments_item_pic_layout_1_pic3);
            holder.picFour = (ImageView)item.findViewById(R.id.moments_item_pic_layout_1_pic4);
            holder.picRewardButton = (TextView)item.findViewById(R.id.moments_item_pic_layout_1_yifen);

            holder.picLayoutTwo = (LinearLayout)item.findViewById(R.id.moments_item_pic_layout_2);
            holder.picLayoutTwoImage = (ImageView)item.findViewById(R.id.moments_item_pic_layout_2_pic);
            holder.picLayoutTwoTitle = (TextView)item.findViewById(R.id.moments_item_pic_layout_2_title);
            holder.picLayoutTwoRewardButton = (ImageView)item.findViewById(R.id.moments_item_pic_layout_2_yifen);

            holder.topicLayout = (FlowLayout)item.findViewById(R.id.topic_layout);

            holder.awardPreshowLayout = (LinearLayout)item.findViewById(R.id.moments_item_award_preshow_layout);
            holder.awardPreshowText = (TextView)item.findViewById(R.id.moments_item_award_preshow);

            holder.commentPreshowLayout = (LinearLayout)item.findViewById(R.id.moments_item_comment_preshow);
            holder.commentOne = (TextView)item.findViewById(R.id.comment1);
            holder.commentTwo = (TextView)item.findViewById(R.id.comment2);
            holder.commentThree = (TextView)item.findViewById(R.id.comment3);
            holder.commentMore = (TextView)item.findViewById(R.id.comment_more);

            // List order matches display order, so the bind loop's index i fills comment1,
            // comment2 and comment3 in turn.
            holder.commentViews = new ArrayList<>();
            holder.commentViews.add(holder.commentOne);
            holder.commentViews.add(holder.commentTwo);
            holder.commentViews.add(holder.commentThree);

            // Both moment and task layouts provide the rank icon, and mHotFlag decides its
            // visibility in either bind.
            holder.rankIcon = (ImageView)item.findViewById(R.id.moments_item_rank_img);

        }
        else if(type.equals("sb")) {
            holder.sbRoot = (LinearLayout)item.findViewById(R.id.shangba_root);
            holder.sbTopSpace = (LinearLayout)item.findViewById(R.id.top_space);
            holder.sbFollowButton = (ImageView)item.findViewById(R.id.moments_item_btn_follow);

            holder.sbPublisherHeader = (CircleImageView)item.findViewById(R.id.moments_item_publisher_header);
            holder.sbVipBadge = (ImageView)item.findViewById(R.id.moments_item_publisher_header_vip);
            holder.sbPublisherName = (TextView)item.findViewById(R.id.moments_item_publisher_name);
            holder.sbPublisherTime = (TextView)item.findViewById(R.id.moments_item_publisher_time);
            holder.sbDescription = (CollapsibleTextView2)item.findViewById(R.id.moments_item_publish_description);

            holder.sbShareButton = (LinearLayout)item.findViewById(R.id.moments_item_share_btn);
            holder.sbCommentButton = (LinearLayout)item.findViewById(R.id.moments_item_comment_btn);
            holder.sbPraiseButton = (LinearLayout)item.findViewById(R.id.moments_item_praise_btn);

            holder.sbPraiseIcon = (ImageView)item.findViewById(R.id.moments_item_praise_img);
            holder.sbPraiseCount = (TextView)item.findViewById(R.id.moments_item_praise_num);
            holder.sbCommentCount = (TextView)item.findViewById(R.id.moments_item_comment_num);
            holder.sbShareCount = (TextView)item.findViewById(R.id.moments_item_share_num);

            holder.manageButton = (LinearLayout)item.findViewById(R.id.moments_item_btn_manage);
            holder.bottomSplit = (ImageView)item.findViewById(R.id.bottom_split3);
            holder.photoLayout = (MomensLayoutView)item.findViewById(R.id.moments_item_content_layout);

            holder.sbTopicLayout = (FlowLayout)item.findViewById(R.id.topic_layout);

            holder.sbCommentLayout = (LinearLayout)item.findViewById(R.id.moments_comment_layout);
            holder.sbCommentOne = (TextView)item.findViewById(R.id.comment1);
            holder.sbCommentTwo = (TextView)item.findViewById(R.id.comment2);
            holder.sbCommentThree = (TextView)item.findViewById(R.id.comment3);
            holder.sbCommentMore = (TextView)item.findViewById(R.id.comment_more);

            // Same three-slot list for task rows, filled in display order for the comment loop.
            holder.sbCommentViews = new ArrayList<>();
            holder.sbCommentViews.add(holder.sbCommentOne);
            holder.sbCommentViews.add(holder.sbCommentTwo);
            holder.sbCommentViews.add(holder.sbCommentThree);

            holder.rankIcon = (ImageView)item.findViewById(R.id.moments_item_rank_img);
        }
        else if(type.equals("tj")) {
            holder.tjInfo = (TextView)item.findViewById(R.id.tj_user_infor);
            holder.tjLayoutOne = (RelativeLayout)item.findViewById(R.id.tj_user_layout_1);
            holder.tjFaceOne = (CircleImageView)item.findViewById(R.id.tj_user_face1);
            holder.tjNickOne = (TextView)item.findViewById(R.id.tj_user_nick1);
            holder.tjFollowOne = (ImageView)item.findViewById(R.id.tj_user_followed_btn1);

            holder.tjLayoutTwo = (RelativeLayout)item.findViewById(R.id.tj_user_layout_2);
            holder.tjFaceTwo = (CircleImageView)item.findViewById(R.id.tj_user_face2);
            holder.tjNickTwo = (TextView)item.findViewById(R.id.tj_user_nick2);
            holder.tjFollowTwo = (ImageView)item.findViewById(R.id.tj_user_followed_btn2);

            holder.tjLayoutThree = (RelativeLayout)item.findViewById(R.id.tj_user_layout_3);
            holder.tjFaceThree = (CircleImageView)item.findViewById(R.id.tj_user_face3);
            holder.tjNickThree = (TextView)item.findViewById(R.id.tj_user_nick3);
            holder.tjFollowThree = (ImageView)item.findViewById(R.id.tj_user_followed_btn3);

        }
        else if(type.equals("date")) {
            holder.hotDate = (TextView)item.findViewById(R.id.hot_date);
        }

        return holder;
    }
    /**
     * Builds the message with obtainMessage() and then sets what, which gives the same result as
     * obtainMessage(1) followed by sendToTarget.
     */
    public void sendRecommendOpen(HomeRecommend item) {
        Message m = mRecommendHandler.obtainMessage();
        m.what = 1;
        m.obj = item;
        mRecommendHandler.sendMessage(m);
    }

    public void sendAdOpen(AdInfo ad) {
        Message m = mRecommendHandler.obtainMessage();
        m.what = 4;
        m.obj = ad;
        mRecommendHandler.sendMessage(m);
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their follow and manage
     * state until rebound.
     */
    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     * Holds the child views of one row. Fields are grouped by row kind, and createViewHolder fills
     * only the group for the kind it was created with, so each bind method must get a holder of
     * its own kind.
     */
    class ViewHolder {
        //common
        ImageView adView;
        View adViewLine;
        LinearLayout adItemLayout;

        //recomment
        LinearLayout itemRoot;
        LinearLayout recTopSpace;
        ImageView recFollowButton;
        ImageView recOneFenButton;
        CircleImageView recPublisherHeader;
        ImageView recVipBadge;
        TextView recPublisherName;
        TextView recPublisherTime;
        TextView recTitle;
        CollapsibleTextView2 recDescription;
        TextView recAward;
        TextView recPv;
        LinearLayout recPicList;

        //moment
        LinearLayout qsRoot;
        LinearLayout qsTopSpace;
        ImageView qsFollowButton;
        CircleImageView publisherHeader;
        ImageView vipBadge;
        TextView publisherName;
        TextView publisherTime;
        TextView publishTitle;
        CollapsibleTextView2 publishDescription;

        LinearLayout shareButton;
        TextView shareCount;
        LinearLayout commentButton;
        TextView commentCount;
        TextView commentTwo;
        TextView commentThree;
        /**
         * Fixed three-entry list that lets bindMomentItem show comments by index instead of naming
         * each view.
         */
        List<TextView> commentViews;
        TextView commentMore;
        LinearLayout awardButton;
        TextView awardCount;
        LinearLayout praiseButton;
        ImageView praiseIcon;
        TextView praiseCount;

        RelativeLayout contentContainer;
        ImageView storyIcon, playIcon;
        ImageView contentImage;
        TextView lookText;
        LinearLayout picLayoutOne;
        ImageView picOne;
        TextView picCount;
        ImageView picTwo, picThree, picFour;
        TextView picRewardButton;
        LinearLayout picLayoutTwo;
        ImageView picLayoutTwoImage;
        TextView picLayoutTwoTitle;
        ImageView picLayoutTwoRewardButton;

        FlowLayout topicLayout;

        LinearLayout awardPreshowLayout;
        TextView awardPreshowText;

        LinearLayout commentPreshowLayout;
        TextView commentOne;

        /**
         * Shared by moment and task rows; it is hidden unless mHotFlag is 1.
         */
        ImageView rankIcon;

        //mission

        LinearLayout sbRoot;
        LinearLayout sbTopSpace;
        ImageView sbFollowButton;
        CircleImageView sbPublisherHeader;
        ImageView sbVipBadge;
        TextView sbPublisherName;
        TextView sbPublisherTime;
        CollapsibleTextView2 sbDescription;

        LinearLayout sbShareButton;
        TextView sbShareCount;
        LinearLayout sbCommentButton;
        TextView sbCommentCount;
        LinearLayout sbPraiseButton;
        ImageView sbPraiseIcon;
        TextView sbPraiseCount;

        LinearLayout manageButton;
        ImageView bottomSplit;
        MomensLayoutView photoLayout;
        FlowLayout sbTopicLayout;

        LinearLayout sbCommentLayout;
        TextView sbCommentOne;
        TextView sbCommentTwo;
        TextView sbCommentThree;
        /**
         * Three comment views in display order, used by bindShangbaItem the same way commentViews
         * is used for moments.
         */
        List<TextView> sbCommentViews;
        TextView sbCommentMore;


        //tj
        TextView tjInfo;
        RelativeLayout tjLayoutOne;
        CircleImageView tjFaceOne;
        TextView tjNickOne;
        ImageView tjFollowOne;

        RelativeLayout tjLayoutTwo;
        CircleImageView tjFaceTwo;
        TextView tjNickTwo;
        ImageView tjFollowTwo;

        RelativeLayout tjLayoutThree;
        CircleImageView tjFaceThree;
        TextView tjNickThree;
        ImageView tjFollowThree;

        //hot date
        TextView hotDate;
    }

}
