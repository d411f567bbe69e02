/*
 * Feeds a list view with two kinds of recommendation rows, task entries and ads, chosen per row by
 * the item's type string. getItemViewType maps each item to a view type, getView inflates the
 * matching layout and caches its children in a shared holder class, then bindTask or bindAd fills
 * the views from the HomeRecommend model. User actions never go straight to other screens: each
 * tap is turned into a Handler message whose what code tells the receiver which action happened (1
 * item, 2 follow, 3 avatar, 16 type). Images come through Universal Image Loader, and relative
 * picture paths are joined onto the configured bucket host.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.PicInfo;
import com.obmevia.photo.moments.CollapsibleTextView2;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeRecommendAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Never null after construction, because a null list passed to the constructor is swapped for
     * an empty one.
     */
    private List<HomeRecommend> mList;
    private Handler handler;
    /**
     * Used only for ad logos: a placeholder drawable is shown while loading, for an empty address
     * and on failure, and bitmaps are cached in memory and on disk as RGB_565.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Id of the current user, compared with the publisher id so the follow control is hidden on
     * the user's own posts.
     */
    private int myUid;
    private SimpleDateFormat dateFormat;
    private long todayStart;
    private long yesterdayStart;
    private Date now;
    private int picHeight;

    @Override
    public Object getItem(int position) {
        return getRecommend(position);
    }

    public HomeRecommendAdapter(Context context, List<HomeRecommend> list, Handler handler, int myUid) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        if (list == null) {
            mList = new ArrayList<HomeRecommend>();
        } else {
            mList = list;
        }
        this.handler = handler;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_qs)
                .showImageForEmptyUri(R.drawable.icon_qs)
                .showImageOnFail(R.drawable.icon_qs)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.myUid = myUid;
        // Height of the picture strip in task rows: a quarter of the screen width, so 270 px on a
        // 1080 px wide display.
        picHeight = DisplayUtil.getDisplayWidthPixels(mContext) / 4;
        // todayStart is local midnight on the day the adapter is built and yesterdayStart is one
        // calendar day before it; both are fixed at construction and do not move if the adapter
        // outlives that day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        todayStart = todayCalendar.getTimeInMillis();
        // Calendar.add steps back one calendar day rather than subtracting a fixed 24 hours, so
        // the result stays at midnight across a daylight saving change.
        todayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayStart = todayCalendar.getTimeInMillis();
        now = new Date();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public HomeRecommend getRecommend(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 0 = task item, 1 = ad item
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // Only the exact strings "task" and "ad" are compared; "ad" gives 1 and every other type,
        // including unknown ones, falls back to the task layout 0.
        if (!getRecommend(position).getType().equals("task")) {
            if (getRecommend(position).getType().equals("ad")) {
                result = 1;
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return, so the list only hands back
        // a recycled view of the same type and the holder cast below gets the right layout.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeRecommendHolder holder = null;
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.home_recommend_list_item2_1, null);
                holder = buildHolder(convertView, "task");
            } else if (getItemViewType(position) == 1) {
                convertView = inflater.inflate(R.layout.layout_ad, null);
                holder = buildHolder(convertView, "ad");
            }
            // buildHolder gets the type as a string matching the chosen layout, so the holder
            // fields filled are the ones that exist in that layout.
            convertView.setTag(holder);
        } else {
            holder = (HomeRecommendHolder) convertView.getTag();
        }
        if (getItemViewType(position) == 0) {
            bindTask(holder, getRecommend(position), position);
        } else if (getItemViewType(position) == 1) {
            bindAd(holder, getRecommend(position), position);
        }
        return convertView;
    }

    /**
     * One holder class serves both layouts; buildHolder fills only the fields of the inflated type
     * and leaves the others null, so bind code must not touch fields of the other type.
     */
    class HomeRecommendHolder {
        LinearLayout rootLayout;    // recommend type == task only

        LinearLayout topSpace;
        ImageView followButton;
        CircleImageView headerImage;

        ImageView vipImage;
        TextView publisherName;
        TextView publishTime;
        TextView publishTitle;
        CollapsibleTextView2 publishDescription;
        ImageView typeImage;

        LinearLayout picLayout;
        FrameLayout pic1Layout;
        FrameLayout pic2Layout;
        FrameLayout pic3Layout;
        FrameLayout pic4Layout;
        /**
         * Looked up with the same id as pic4Layout, so both fields refer to the same view.
         */
        FrameLayout pic4LayoutAlt;
        ImageView pic1Image;
        ImageView pic2Image;
        ImageView pic3Image;
        ImageView pic4Image;
        ImageView pic5Image;

        ImageView pic1Mask;
        ImageView pic2Mask;
        ImageView pic3Mask;
        ImageView pic4Mask;

        TextView extraCountText;

        TextView awardCountText;
        TextView commentCountText;
        TextView praiseCountText;
        LinearLayout shareButton;
        LinearLayout commentButton;
        LinearLayout praiseButton;
        ImageView praiseImage;

        ImageView adImage;      // recommend type == ad only
        LinearLayout adLayout;
    }

    /**
     * Every visibility, image and listener is set again on each call, because the holder may come
     * from a recycled row that showed a different item.
     */
    public void bindTask(HomeRecommendHolder holder, final HomeRecommend item, int position) {
        if (item == null || holder == null) return;
        // An empty publisher id becomes 0; any other value must be a decimal integer or parseInt
        // throws NumberFormatException.
        int publisherUid = StringUtils.isEmpty(item.getPubUid()) ? 0 : Integer.parseInt(item.getPubUid());

        // The tap sends message 16 with an empty group string, though the icon is hidden on the
        // next line.
        holder.typeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTypeClick("");
            }
        });
        holder.typeImage.setVisibility(View.GONE);
        // When the publisher is the current user no follow listener is attached, so tapping the
        // hidden control does nothing; for other publishers a tap sends message 2 with the
        // publisher id.
        if (publisherUid == myUid) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(item.getFocus()) || !item.getFocus().equals("yes")) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.GONE);
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyFollow(publisherUid);
                }
            });
        }
        // A tap anywhere on the row sends message 1 with the whole item as its obj.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(item);
            }
        });
        if (!item.getPubFace().equals("")) {
            String headerUrl = (item.getPubFace().contains("http://") ? item.getPubFace() : "http://" + OssConfig.ossBucketHost + "/" + item.getPubFace());
            ImageLoader.getInstance().displayImage(headerUrl, holder.headerImage);
            holder.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAvatarClick(v, publisherUid);
                }
            });
        } else {
            // Without an avatar path the default drawable is shown and the listener is removed, so
            // a recycled row cannot open the previous publisher's profile.
            holder.headerImage.setImageResource(R.drawable.applogo9);
            holder.headerImage.setOnClickListener(null);
        }
        // Only the exact string "1" shows the badge; every other value hides it.
        if (item.getVip().equals("1")) {
            holder.vipImage.setVisibility(View.VISIBLE);
        } else {
            holder.vipImage.setVisibility(View.GONE);
        }
        holder.publisherName.setText(item.getPubName());
        holder.publishTime.setVisibility(View.GONE);
        holder.publishTitle.setText(item.getTitle());
        holder.publishTitle.setVisibility(View.GONE);
        holder.publishDescription.resetExpandLabel();
        if (StringUtils.isEmpty(item.getDes())) {
            holder.publishDescription.setVisibility(View.GONE);
        } else {
            holder.publishDescription.setVisibility(View.VISIBLE);
            // The award amount is put before the description behind a three-character prefix and
            // followed by ": ".
            String awardString = item.getAward();
            String desc = "悬赏￥" + awardString + ": " + item.getDes();
            SpannableStringBuilder ssb = new SpannableStringBuilder(desc);
            // The red span runs from the start to 3 + award length + 2, covering the prefix, the
            // amount and the colon and space; with award "50" it colours the first 7 characters
            // and leaves the description in the default colour.
            ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, 5 + awardString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.publishDescription.setText(ssb);
        }
        // Reuses the layout params already on the strip and only changes the height, so the width
        // and margins set in the layout file are kept.
        LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) holder.picLayout.getLayoutParams();
        picParams.height = picHeight;
        holder.picLayout.setLayoutParams(picParams);
        holder.picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(item);
            }
        });
        // The three image views that the loop can fill are cleared first, so a recycled row with
        // fewer pictures shows no leftover images.
        holder.pic1Image.setImageDrawable(null);
        holder.pic2Image.setImageDrawable(null);
        holder.pic5Image.setImageDrawable(null);
        // Only the first three pictures are shown, in slots 1, 2 and 5; any further entries in the
        // list are skipped, and their thumbnail paths are turned into addresses the same way as
        // the avatar path.
        for (int i = 0; i < item.getPiclist().size(); i++) {
            PicInfo pic = item.getPiclist().get(i);
            if (i == 0) {
                String pic1Url = (pic.getThumb().contains("http://") ? pic.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + pic.getThumb());
                ImageLoader.getInstance().displayImage(pic1Url, holder.pic1Image);
            } else if (i == 1) {
                String pic2Url = (pic.getThumb().contains("http://") ? pic.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + pic.getThumb());
                ImageLoader.getInstance().displayImage(pic2Url, holder.pic2Image);
            } else if (i == 2) {
                String pic5Url = (pic.getThumb().contains("http://") ? pic.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + pic.getThumb());
                ImageLoader.getInstance().displayImage(pic5Url, holder.pic5Image);
            }
        }

        // Media value 5 shows all four mask overlays and any other value hides them all.
        if (item.getMedia() == 5) {
            holder.pic1Mask.setVisibility(View.VISIBLE);
            holder.pic2Mask.setVisibility(View.VISIBLE);
            holder.pic3Mask.setVisibility(View.VISIBLE);
            holder.pic4Mask.setVisibility(View.VISIBLE);
        } else {
            holder.pic1Mask.setVisibility(View.GONE);
            holder.pic2Mask.setVisibility(View.GONE);
            holder.pic3Mask.setVisibility(View.GONE);
            holder.pic4Mask.setVisibility(View.GONE);
        }
        // The badge shows how many beyond four were counted: a count of 7 shows "+3", and a count
        // of 4 or less hides it.
        if (item.getPcount() - 4 > 0) {
            holder.extraCountText.setVisibility(View.VISIBLE);
            holder.extraCountText.setText("+" + (item.getPcount() - 4));
        } else {
            holder.extraCountText.setVisibility(View.GONE);
        }

        // The same count is shown again, followed by a fixed suffix.
        holder.awardCountText.setText(item.getPcount() + "人应赏");
    }

    /**
     * Message 1 with the item as obj, sent both from row taps and from ad image taps.
     */
    public void notifyItemClick(HomeRecommend item) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * Message 2 with the publisher id in arg1.
     */
    public void notifyFollow(int uid) {
        Message msg = handler.obtainMessage(2);
        msg.arg1 = uid;
        msg.sendToTarget();
    }

    /**
     * Message 3 with the publisher id in arg1 and the tapped avatar view in obj, so the receiver
     * can use the view.
     */
    public void notifyAvatarClick(View v, int uid) {
        Message msg = handler.obtainMessage(3);
        msg.arg1 = uid;
        msg.obj = v;
        msg.sendToTarget();
    }

    /**
     * Message 16 with the group name in obj.
     */
    private void notifyTypeClick(String group) {
        Message msg = handler.obtainMessage(16);
        msg.obj = group;
        msg.sendToTarget();
    }

    public void bindAd(HomeRecommendHolder holder, final HomeRecommend item, int position) {
        if (item != null && holder != null) {
            if (!StringUtils.isEmpty(item.getLogo())) {
                ImageLoader.getInstance().displayImage(item.getLogo(), holder.adImage, displayOptions);
            }
            // Both values must be present; they must be decimal integers or parseInt throws
            // NumberFormatException.
            if (!StringUtils.isEmpty(item.getPrice()) && !StringUtils.isEmpty(item.getPv())) {
                int originHeight = Integer.parseInt(item.getPrice());
                int originWidth = Integer.parseInt(item.getPv());
                LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // The height is the pv value times the screen width divided by the price value;
                // with price "300", pv "600" and a 1080 px screen that gives 600 * 1080 / 300 =
                // 2160 px. The product is taken before the division, so the rounding happens only
                // once, and a price of "0" throws ArithmeticException.
                picParams.height = originWidth * DisplayUtil.getDisplayWidthPixels(mContext) / originHeight;
                holder.adImage.setLayoutParams(picParams);
            }
            holder.adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(item);
                }
            });
        }
        // The card frame is applied on every bind: 6 dp side margins, 6 dp padding above and
        // below, and a fixed background colour.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = DisplayUtil.dip2px(mContext, 6);
        params.rightMargin = DisplayUtil.dip2px(mContext, 6);
        int padding = DisplayUtil.dip2px(mContext, 6);
        holder.adLayout.setPadding(0, padding, 0, padding);
        holder.adLayout.setLayoutParams(params);
        holder.adLayout.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_white));
    }

    /**
     * Fills only the fields of the given type; any other string returns a holder with every field
     * null.
     */
    private HomeRecommendHolder buildHolder(View convertView, String recommendType) {
        HomeRecommendHolder holder = new HomeRecommendHolder();
        if (recommendType.equals("task")) {
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.xuanshang_root);
            holder.topSpace = (LinearLayout) convertView.findViewById(R.id.top_space);
            holder.followButton = (ImageView) convertView.findViewById(R.id.moments_item_btn_follow);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.moments_item_type_img);
            holder.headerImage = (CircleImageView) convertView.findViewById(R.id.moments_item_publisher_header);
            holder.vipImage = (ImageView) convertView.findViewById(R.id.moments_item_publisher_header_vip);
            holder.publisherName = (TextView) convertView.findViewById(R.id.moments_item_publisher_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.moments_item_publisher_time);
            holder.publishTitle = (TextView) convertView.findViewById(R.id.moments_item_publish_title);
            holder.publishDescription = (CollapsibleTextView2) convertView.findViewById(R.id.moments_item_publish_description);
            holder.picLayout = (LinearLayout) convertView.findViewById(R.id.moments_item_pic_layout);
            holder.pic1Layout = (FrameLayout) convertView.findViewById(R.id.moments_item_pic_1_layout);
            holder.pic2Layout = (FrameLayout) convertView.findViewById(R.id.moments_item_pic_2_layout);
            holder.pic3Layout = (FrameLayout) convertView.findViewById(R.id.moments_item_pic_3_layout);
            holder.pic4Layout = (FrameLayout) convertView.findViewById(R.id.moments_item_pic_4_layout);
            holder.pic4LayoutAlt = (FrameLayout) convertView.findViewById(R.id.moments_item_pic_4_layout);
            holder.pic1Image = (ImageView) convertView.findViewById(R.id.moments_item_pic_1);
            holder.pic2Image = (ImageView) convertView.findViewById(R.id.moments_item_pic_2);
            holder.pic3Image = (ImageView) convertView.findViewById(R.id.moments_item_pic_3);
            holder.pic4Image = (ImageView) convertView.findViewById(R.id.moments_item_pic_4);
            holder.pic5Image = (ImageView) convertView.findViewById(R.id.moments_item_pic_5);
            holder.pic1Mask = (ImageView) convertView.findViewById(R.id.moments_item_pic_mask_1);
            holder.pic2Mask = (ImageView) convertView.findViewById(R.id.moments_item_pic_mask_2);
            holder.pic3Mask = (ImageView) convertView.findViewById(R.id.moments_item_pic_mask_3);
            holder.pic4Mask = (ImageView) convertView.findViewById(R.id.moments_item_pic_mask_4);
            holder.extraCountText = (TextView) convertView.findViewById(R.id.moments_item_text_5);
            holder.awardCountText = (TextView) convertView.findViewById(R.id.moments_item_award_count);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.moments_item_comment_count);
            holder.praiseCountText = (TextView) convertView.findViewById(R.id.moments_item_praise_count);
            holder.shareButton = (LinearLayout) convertView.findViewById(R.id.moments_item_share_btn);
            holder.commentButton = (LinearLayout) convertView.findViewById(R.id.moments_item_comment_btn);
            holder.praiseButton = (LinearLayout) convertView.findViewById(R.id.moments_item_praise_btn);
            holder.praiseImage = (ImageView) convertView.findViewById(R.id.moments_item_praise_img);
        } else if (recommendType.equals("ad")) {
            holder.adImage = (ImageView) convertView.findViewById(R.id.ad_view);
            holder.adLayout = (LinearLayout) convertView.findViewById(R.id.ad_item_layout);
        }
        return holder;
    }

    /**
     * Replaces the list reference without a null check, unlike the constructor, so the argument
     * must not be null; the list only redraws once notifyDataSetChanged is called.
     */
    public void setList(List<HomeRecommend> list) {
        mList = list;
    }
}
