/*
 * Feeds a scrolling list with six kinds of row, chosen by a type string on each HomeFeedItem:
 * "xs", "ad", "qs", "sb", "tj" and "date". getView maps the string to a view-type number, inflates
 * that kind's layout once, and keeps the looked-up child views in an ItemHolder stored as the
 * view's tag. It then calls the matching bind method, which fills the holder's views from the
 * item's model. Clicks are not handled here. Each listener posts a Message with a numeric "what"
 * code and int or object arguments to one of the three Handlers passed to the constructor, and the
 * receiving screen decides what the code means. Sizes, colours and shared LayoutParams are
 * computed once in the constructor from the screen width. Some click listeners also write flags
 * back into the model objects, so a later bind of the same object shows the new state.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obmevia.photo.model.PicInfo;
import com.obmevia.photo.model.TJUserInfo;
import com.obmevia.photo.model.UserInfo;
import com.obmevia.photo.moments.CollapsibleTextView2;
import com.obmevia.photo.moments.MomensLayoutView;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.Participant;
import com.obmevia.photo.moments.Topic;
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
 * A single adapter serves every row kind in the feed. getItemViewType returns only values 0 to 5,
 * which matches the count of 6 from getViewTypeCount; a new kind needs both updated, plus a
 * layout, a createHolder branch and a bind call in getView.
 */
public class MomentsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, not copied, so later changes to it show up on the
	 * next getCount or getView. The caller still has to tell the list view that the data changed.
	 */
	private List<HomeFeedItem> mList;
	/**
	 * Each bind compares this with the publisher id of its item. A match hides the follow button,
	 * and for "sb" rows it shows the manage button instead.
	 */
	private int mCurrentUserId;
    private Context mContext;
    private DisplayImageOptions mImageOptions;
    /**
     * Only the value 1 shows the rank icon in "qs" and "sb" rows; any other value, including the
     * default 0 from the shorter constructor, hides it.
     */
    private int mShowHotRank;

    /**
     * This is the screen width minus 10 dp. It becomes the width of the "qs" content frame in
     * modes 0 and 1, and the base for that frame's aspect-scaled height.
     */
    private int mContentWidth;
    /**
     * This caps the aspect-scaled content height in "qs" rows at 253 dp, so a tall picture cannot
     * make one row fill the screen.
     */
    private int mMaxContentHeight;
    /**
     * In "qs" modes other than 0 and 1, this is used for both the width and height of the content
     * frame, giving a 216 dp square.
     */
    private int imageHeight;
    private int mGridItemSize;
    /**
     * One third of the screen width minus 16 dp, rounded down by integer division. It is the side
     * of each square picture and of the add-picture tile in "xs" rows.
     */
    private int mGridCellSize;
    /**
     * This is the side of each small round participant avatar in the "qs", "sb" and "xs" rows.
     */
    private int mAvatarSmallSize;

    private int mOrangeColor;
    private int mLightGrayColor;
    private int mBlackColor;
    private float mTextSize;
    private int mTopicBackgroundRes;

    private RelativeLayout.LayoutParams mContentLayoutParams;
    private LinearLayout.LayoutParams mGridLayoutParams;
    private LinearLayout.LayoutParams mAddPicLayoutParams;
    private LinearLayout.LayoutParams mAvatarLayoutParams;

    /**
     * Receives the "xs", "ad" and "tj" messages: what 1 opens a recommendation, 2 follows a
     * publisher, 3 is an avatar click, 4 opens an ad and 5 follows a recommended user.
     */
    private Handler mRecommendHandler;
    /**
     * Receives every message raised from "qs" rows. The codes are 2, 4, 5, 6, 7, 9, 11, 14 and 15;
     * the send methods below show each one's arguments.
     */
    private Handler mQiushangHandler;
    /**
     * Receives messages from "sb" rows and also the participant-avatar clicks of "qs" rows. Its
     * codes are 1, 2, 4, 5, 6, 7, 9, 12 and 15.
     */
    private Handler mShangbaHandler;

    public MomentsAdapter(Context context, List<HomeFeedItem> list, Handler recommendHandler, Handler qiushangHandler, Handler shangbaHandler, int currentUserId) {
    	// Delegates with showHotRank 0, so rows built through this constructor never show the rank
    	// icon.
    	this(context, list, recommendHandler, qiushangHandler, shangbaHandler, currentUserId, 0);
    }
    
    /**
     * All pixel sizes, colours and reusable LayoutParams are worked out here once, from the
     * context's screen width and resources. They are not recomputed later, so if the display width
     * changes after construction the adapter keeps the old sizes.
     */
    public MomentsAdapter(Context context, List<HomeFeedItem> list, Handler recommendHandler, Handler qiushangHandler, Handler shangbaHandler, int currentUserId, int showHotRank) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        // A null list is replaced by an empty one so getCount never sees null; setList does no
        // such replacement.
        if (list == null)
            mList = new ArrayList<HomeFeedItem>();
        else 
    	    mList = list;
        this.mRecommendHandler = recommendHandler;
        this.mQiushangHandler = qiushangHandler;
        this.mShangbaHandler = shangbaHandler;
        this.mCurrentUserId = currentUserId;

        // One placeholder drawable covers loading, empty URI and failure, so a row never shows a
        // stale picture while a new one loads. Caching in memory and on disk avoids refetching as
        // rows scroll back in. RGB_565 stores 2 bytes per pixel instead of 4, at the cost of
        // dropping alpha.
        this.mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_qs).showImageForEmptyUri(R.drawable.icon_qs).showImageOnFail(R.drawable.icon_qs)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Worked example: on a 1080 px wide screen where 10 dp converts to 30 px, the content
        // width is 1050 px.
        this.mContentWidth = DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 10);
        this.mMaxContentHeight = DisplayUtil.dip2px(mContext, 253);
        this.imageHeight = DisplayUtil.dip2px(mContext, 216);
        this.mGridItemSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 48)) / 3;

        this.mContentLayoutParams = new RelativeLayout.LayoutParams(mContentWidth, mContentWidth);
        // Worked example: on a 1080 px screen where 16 dp is 48 px, (1080 - 48) / 3 = 344 px per
        // cell. Integer division drops any remainder.
        this.mGridCellSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 16)) / 3;
        // This one LayoutParams instance is assigned to every picture in every "xs" row, so
        // changing its fields later would resize all of them at once.
        this.mGridLayoutParams = new LinearLayout.LayoutParams(mGridCellSize, mGridCellSize);
        // A right margin of 3 dp separates each picture from the next. The add-picture tile uses
        // its own params below, which have no margin.
        this.mGridLayoutParams.rightMargin = DisplayUtil.dip2px(mContext, 3);
        this.mAddPicLayoutParams = new LinearLayout.LayoutParams(mGridCellSize, mGridCellSize);
        this.mAvatarSmallSize = DisplayUtil.dip2px(mContext, 22);
        // Like the grid params, this instance is shared by every small avatar the adapter creates.
        // Each avatar gets a 5 dp margin on all four sides.
        this.mAvatarLayoutParams = new LinearLayout.LayoutParams(mAvatarSmallSize, mAvatarSmallSize);
        this.mAvatarLayoutParams.setMargins(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5), 
        		DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5));

        mOrangeColor = mContext.getResources().getColor(R.color.qiezi_orange);
        mLightGrayColor = mContext.getResources().getColor(R.color.qiezi_lightgray);
        // getDimension returns pixels, which is why createTopicView passes COMPLEX_UNIT_PX when it
        // applies this size.
        mTextSize = mContext.getResources().getDimension(R.dimen.text_size_h3);
        mBlackColor = mContext.getResources().getColor(R.color.qiezi_black);
        mTopicBackgroundRes = R.drawable.bg_cornerrect_topic_label;
        
        // It is stored last but only read during binding, so the order inside the constructor does
        // not matter.
        this.mShowHotRank = showHotRank;
    }
    
    /**
     * The count is the live size of the backing list. An empty list simply gives no rows.
     */
    @Override
   	public int getCount() {
   		return mList.size();
   	}

   	/**
   	 * Returns the HomeFeedItem itself, so callers can cast the result without an extra lookup.
   	 */
   	@Override
      public Object getItem(int position) {
        return getItemAt(position);
      }

   	/**
   	 * There is no bounds check: a position outside the list throws IndexOutOfBoundsException.
   	 */
   	public HomeFeedItem getItemAt(int position) {
   		return mList.get(position);
   	}

   	/**
   	 * The position is used as the id, so ids are not stable once items are inserted or removed.
   	 */
   	@Override
   	public long getItemId(int position) {
   		return position;
   	}

   	/**
   	 * Maps the item's type string to a view-type number. Any string other than the five named ones
   	 * falls back to 3, the same as "xs", so an unknown item is shown as a recommendation row and
   	 * bound with getHomeRecommend. getType must not return null, because equals is called on it.
   	 */
   	@Override
   	public int getItemViewType(int position) {
   		int type = 3;
   		if(getItemAt(position).getType().equals("xs")) {
   			type = 3;
   		}
   		else if(getItemAt(position).getType().equals("ad")) {
   			type = 0;
   		}
   		else if(getItemAt(position).getType().equals("qs")) {
   			type = 1;
   		}
   		else if(getItemAt(position).getType().equals("sb")) {
   			type = 2;
   		}
   		else if(getItemAt(position).getType().equals("tj")) {
   			type = 4;
   		}
   		else if(getItemAt(position).getType().equals("date")) {
   			type = 5;
   		}
   		return type;
   	}

   	/**
   	 * Must equal the number of distinct values getItemViewType can return, 0 to 5. A recycled view
   	 * is only handed back for a position of the same type.
   	 */
   	@Override
   	public int getViewTypeCount() {		
   		return 6;
   	}

   	/**
   	 * On the first use of a row, this inflates the layout for its type, builds an ItemHolder
   	 * through createHolder with the matching tag, and stores the holder as the view's tag. On
   	 * reuse it reads the holder back. In both cases it then runs the bind method for the type.
   	 * Inflating with a null parent means the layout root's own layout_ attributes are not applied.
   	 */
   	@Override
   	public View getView(int position, View convertView, ViewGroup parent) {
   		View view = convertView;
   		ItemHolder h = null;
   		if(view == null) {

   			// Exactly one of these branches runs, because getItemViewType returns only 0 to 5, so
   			// view is never left null before setTag.
   			if(getItemViewType(position) == 3)
   			{
   				view = inflater.inflate(R.layout.home_recommend_list_item5, null);
   				h = createHolder(view, "xs");

   			}
   			else if(getItemViewType(position) == 0)
   			{
   				view = inflater.inflate(R.layout.layout_ad, null);
   				h = createHolder(view, "ad");
   			}
   			else if(getItemViewType(position) == 1)
   			{
   				view = inflater.inflate(R.layout.activity_qiezi_qiushang_item5, null);
   				h = createHolder(view, "qs");
   			}
   			else if(getItemViewType(position) == 2)
   			{
   				view = inflater.inflate(R.layout.activity_qiezi_moments_item5, null);
   				h = createHolder(view, "sb");
   			}
   			else if(getItemViewType(position) == 4)
   			{
   				view = inflater.inflate(R.layout.home_recommend_list_tj_user, null);
   				h = createHolder(view, "tj");
   			}
   			else if(getItemViewType(position) == 5)
   			{
   				view = inflater.inflate(R.layout.hot_date_layout, null);
   				h = createHolder(view, "date");
   			}
   			// The holder rides on the view so that later getView calls can skip the findViewById
   			// lookups in createHolder.
   			view.setTag(h);
   		}
   		else
   		{
   			// This cast is valid because the list recycles views by type. The holder therefore has
   			// the fields for this row's kind filled in, while the fields for other kinds stay
   			// null.
   			h = (ItemHolder)view.getTag();
   		}

   		// Each bind call reads only the holder fields that createHolder filled for this kind.
   		// Passing a holder of another kind would hit null fields.
   		if(getItemViewType(position) == 3)
   		{
   			// 推荐
   			bindHomeRecommend(h, getItemAt(position).getHomeRecommend(), position);
   		}
   		else if(getItemViewType(position) == 0)
   		{
   			// 广告
   			bindAd(h, getItemAt(position).getAdInfo(), position);
   		}
   		else if(getItemViewType(position) == 1)
   		{
   			// 秋赏item
   			bindMomentItem(h, getItemAt(position).getMomentsItem(), position);
   		}
   		else if(getItemViewType(position) == 2)
   		{
   			// 赏吧item
   			bindShangbaItem(h, getItemAt(position).getTaskItem(), position);
   		}
   		else if(getItemViewType(position) == 4)
   		{
   			// 推荐用户
   			bindTjUsers(h, getItemAt(position).getUserInfo(), position);
   		}
   		else if(getItemViewType(position) == 5)
   		{
   			// 日期分隔
   			setHotDateInfo(h, getItemAt(position).getExtraText(), position);
   		}

   		return view;
   	}

   	/**
   	 * Parses a yyyy-MM-dd string and writes it back as month and day followed by the hot-list
   	 * suffix, using the "MM月dd日热榜" pattern. If parsing fails, the stack trace is printed and the
   	 * text is left alone, so a recycled date row keeps the label it showed before.
   	 */
   	private void setHotDateInfo(ItemHolder h, String data, int position)
    {
        SimpleDateFormat sdf;
        Date dt = null;
        SimpleDateFormat sdf1;
        String str = "";
        try {
        	Log.v("setHotDateInfo", data);
            // SimpleDateFormat is lenient by default and uses the default time zone, so an
            // out-of-range day rolls into the next month instead of failing.
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            dt = sdf.parse(data);
            sdf1 = new SimpleDateFormat("MM月dd日热榜");
            str = sdf1.format(dt);
            Log.v("setHotDateInfo", str);
            h.hotDateText.setText(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
   	
   	/**
   	 * Fills a "qs" row from a Moment2. It sets the header, the title and description, the size and
   	 * indicators of the content frame, the content picture, the counters, up to eight participant
   	 * avatars and the action buttons. A null moment returns at once and leaves the row showing the
   	 * previous item's data. The id, user id and uri are copied into final locals so the click
   	 * listeners post the values of this bind, not of a later one.
   	 */
   	public void bindMomentItem(ItemHolder h, final Moment2 moment, final int position) {
        if(moment == null) return;
        final int momentId = moment.getId();
        final int userId = moment.getUid();
        final String uri = moment.getUri();
        // Tapping anywhere on the row posts what 7 to the qiushang handler, with the moment id in
        // arg1 and the list position in arg2.
        h.qiushangRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	sendItemClick(momentId, position);
            }
        });

        // Own posts hide the follow button without replacing its listener; the hidden button
        // cannot be tapped, so the old listener stays unused.
        if(userId == mCurrentUserId) {
            h.qiushangFollowButton.setVisibility(View.GONE);
        } else {
			// Only the exact string "yes" counts as already followed. Null, empty or any other
			// value shows the button.
			if(!StringUtils.isEmpty(moment.getFollow()) && moment.getFollow().equals("yes")) {
				h.qiushangFollowButton.setVisibility(View.GONE);
			}
			else {
				h.qiushangFollowButton.setVisibility(View.VISIBLE);
			}
            h.qiushangFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenProfile(userId);
                }
            });
        }
        if(!moment.getFace().equals(""))
        {
        	ImageLoader imageLoader = ImageLoader.getInstance();

        	String face = moment.getFace().contains("http://")?moment.getFace():"http://"+ OssConfig.ossBucketHost+"/"+moment.getFace();
            // No DisplayImageOptions are passed here, so the loader's global defaults apply
            // instead of the placeholder options used for content pictures.
            imageLoader.displayImage(face, h.publisherAvatar);
            h.publisherAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	sendQiushangAvatarClick(view, userId);
                }
            });
        }
        else
        {
        	h.publisherAvatar.setImageResource(R.drawable.applogo9);
        	h.publisherAvatar.setOnClickListener(null);
        }

        // Only the integer 1 shows the VIP badge; the "xs" row compares a string "1" instead.
        if(moment.getVip() == 1) {
            h.publisherVip.setVisibility(View.VISIBLE);
        } else {
            h.publisherVip.setVisibility(View.GONE);
        }
        h.publisherName.setText(moment.getNickname());

        // The shown time is today's or yesterday's clock time with a word prefix, or the raw
        // string otherwise; see formatDisplayTime.
        h.publishTime.setText(formatDisplayTime(moment.getTime()));

        if(mShowHotRank == 1)
	   	{
	        h.rankIcon.setVisibility(View.VISIBLE);
	       	h.rankIcon.setImageResource(R.drawable.hot_2);
	   	}
	   	else
	   	{
	   		h.rankIcon.setVisibility(View.GONE);
	   	}

        // Title and description are hidden when empty, so rows without them collapse instead of
        // leaving blank lines.
        if(!StringUtils.isEmpty(moment.getTitle())) {
            h.publishTitle.setVisibility(View.VISIBLE);
            h.publishTitle.setText(moment.getTitle());

        } else {
            h.publishTitle.setVisibility(View.GONE);
        }

        //描述
        h.publishDescription.resetExpandLabel();
        // resetExpandLabel runs on every bind before the visibility and text are set, so it also
        // runs for rows whose description ends up hidden.
        if(StringUtils.isEmpty(moment.getDes())) {
            h.publishDescription.setVisibility(View.GONE);
        } else {
            h.publishDescription.setVisibility(View.VISIBLE);
            h.publishDescription.setText(moment.getDes());
        }

        // The frame's existing LayoutParams are changed in place and set back, which makes the
        // view request a new layout. In modes 0 and 1 the height follows the picture's aspect
        // ratio, capped at mMaxContentHeight. If the width is 0 the division is skipped and the
        // height stays at whatever the recycled frame had. Worked example: with a 1050 px content
        // width and an 800 x 600 picture, 1050 * 600 / 800 = 787, which is then capped if 253 dp
        // is smaller.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)h.contentFrame.getLayoutParams();
        if(moment.getMode() == 0 || moment.getMode() == 1) {
            layoutParams.width = mContentWidth;
            if(moment.getWidth() > 0) {
            	int h_w = mContentWidth * moment.getHeight() / moment.getWidth();
                layoutParams.height = h_w > mMaxContentHeight ? mMaxContentHeight : h_w;
            }
        } else {
            // Modes other than 0 and 1 get a fixed square frame, whatever size the picture
            // reports.
            layoutParams.width = imageHeight;
            layoutParams.height = imageHeight;
        }
        // The side margins are set on every bind because the LayoutParams object belongs to the
        // recycled frame.
        layoutParams.leftMargin = DisplayUtil.dip2px(mContext, 5);
        layoutParams.rightMargin = DisplayUtil.dip2px(mContext, 5);
        h.contentFrame.setLayoutParams(layoutParams);


        // CONTENT
        if(moment.getMode() == 1) {
            //图文
            h.contentPlay.setVisibility(View.GONE);
            // Each mode branch sets all three overlay indicators: the play icon, the story badge
            // and the "look" label. Mode 0, and any mode outside 1 to 4, matches no branch here,
            // so those indicators keep whatever state the recycled row had.
            h.contentLook.setVisibility(View.GONE);

            // An album of more than one picture always shows the album badge, whatever its
            // picType. Both album and single-picture branches make a tap on the picture post the
            // moment's uri with what 15.
            if(moment.getAlbumCount() > 1) {
                h.contentStory.setVisibility(View.VISIBLE);
                h.contentStory.setImageResource(R.drawable.icon_tuji);
                h.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOpenLink(uri);
                    }
                });
            } else {
                // The badge is made visible first, and the switch then hides it or sets its icon.
                // A picType other than 1, 2 or 3 leaves it visible with the icon from an earlier
                // bind.
                h.contentStory.setVisibility(View.VISIBLE);
                switch (moment.getPicType()) {
                    case 1:
                        //普通图
                        h.contentStory.setVisibility(View.GONE);
                        break;
                    case 2:
                        //长图
                        h.contentStory.setImageResource(R.drawable.icon_long);
                        break;
                    case 3:
                        //Gif
                        h.contentStory.setImageResource(R.drawable.icon_gif);
                        break;
                }
                h.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	sendOpenLink(uri);
                    }
                });
            }
        } else if(moment.getMode() == 2) {
            //视频
            h.contentPlay.setVisibility(View.VISIBLE);
            // Video and audio differ only in the icon shown on the play overlay; both hide the
            // story badge and the look label.
            h.contentPlay.setImageResource(R.drawable.icon_video);
            h.contentStory.setVisibility(View.GONE);
            h.contentLook.setVisibility(View.GONE);

        } else if(moment.getMode() == 3) {
            //声音
            h.contentPlay.setVisibility(View.VISIBLE);
            h.contentPlay.setImageResource(R.drawable.icon_audio);
            h.contentStory.setVisibility(View.GONE);
            h.contentLook.setVisibility(View.GONE);
        } else if(moment.getMode() == 4) {
            //文字
            h.contentPlay.setVisibility(View.GONE);
            // Text-only moments show the "look" label instead of a picture overlay. The next block
            // wires that label and the description to open the link.
            h.contentStory.setVisibility(View.GONE);
            h.contentLook.setVisibility(View.VISIBLE);
        }
        
        // CONTENT CLICK
        if(moment.getMode() == 4) {
            //文字
        	h.publishDescription.setOnClickListener(new View.OnClickListener() {
                // In mode 4, tapping the description or the look label posts the uri with what 15.
                @Override
                public void onClick(View view) {
                	sendOpenLink(uri);
                }
            });
        	h.contentLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	sendOpenLink(uri);
                }
            });
        } else {
        	// Other modes install listeners that do nothing. This replaces any mode-4 listeners
        	// left from a recycled row, and the description stays clickable, so a tap there does
        	// not fall through to the row.
        	h.publishDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                }
            });
        	h.contentLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        
        if(!StringUtils.isEmpty(moment.getUrl())) {
            String url = moment.getUrl();
            h.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	sendOpenLink(uri);
                }
            });
        }

        // IMAGE
        ImageLoader.getInstance().displayImage(moment.getPic().contains("http://")?moment.getPic():"http://"+ OssConfig.ossBucketHost+"/"+moment.getPic(), h.contentImage, mImageOptions);

        // The counts are shown as they come from the model, with fixed suffixes appended; nothing
        // is formatted or capped.
        h.commentCountText.setText(moment.getDiscussCount() + "条评论");
        h.praiseCountText.setText(moment.getPraise() + "个赞");

        // Old avatars are removed before new ones are added, because a recycled row still holds
        // the previous item's children.
        h.awardList.removeAllViews();
        // The loop stops after index 7, so at most eight avatars are shown even when the award
        // list is longer. The total count is shown separately below.
        for(int i = 0; i < moment.getAwardList().size(); i++) {
            final Participant participant = moment.getAwardList().get(i);
            CircleImageView imageView = new CircleImageView(mContext);
            imageView.setLayoutParams(mAvatarLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Participant avatar taps post what 9 to the shangba handler, not the qiushang
            // handler, with the participant's uid in arg1 and the tapped view in obj.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	sendShangbaAvatarClick(view, participant.getUid());
                }
            });
            
            // An avatar whose participant has an empty face gets no image request, so it shows
            // whatever the CircleImageView shows by default.
            if(!StringUtils.isEmpty(participant.getFace())) {
            	ImageLoader imageLoader = ImageLoader.getInstance();
            	String face = participant.getFace().contains("http://")?participant.getFace():"http://"+ OssConfig.ossBucketHost+"/"+participant.getFace();
                imageLoader.displayImage(face, imageView, mImageOptions);
            }
            h.awardList.addView(imageView);
            
            if(i == 7) {
                break;
            }
        }
        h.awardCountText.setText(moment.getAwardCount() + "人已打赏");
        //TOPIC
        h.topicLayout.setVisibility(View.GONE);

        // In this row the topic strip and the award preshow are hidden on every bind; topics are
        // drawn only in "sb" rows.
        h.awardPreshowLayout.setVisibility(View.GONE);

        // Share posts what 5 with the moment id in arg1 and the publisher's user id in arg2.
        h.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendShareClick(momentId, userId);
			}
		});
        // Comment posts what 6 with the moment id and the list position.
        h.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	sendCommentClick(momentId, position);
            }
        });

        //图标 1分
        if(moment.getReplyCount() == 0) {
            // The reply count acts as a flag for the award icon: 0 shows the normal icon and any
            // other value the selected one.
            h.awardIcon.setImageResource(R.drawable.icon_1fen_2_n);
        } else {
            h.awardIcon.setImageResource(R.drawable.icon_1fen_2_s);
        }
        // The tap posts what 11, then switches the icon and sets the reply count to 1 on the model
        // right away. A later rebind of the same Moment2 therefore shows the selected icon, even
        // before the handler's work finishes. The message is posted on every tap, not just the
        // first.
        h.awardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendRewardClick(momentId, position);
                h.awardIcon.setImageResource(R.drawable.icon_1fen_2_s);
                moment.setReplyCount(1);
            }
        });
        // The view count works as the praised flag here: 0 means not praised.
        if(moment.getViewCount() == 0) {
            h.praiseIcon.setImageResource(R.drawable.icon_praise);
        } else {
            h.praiseIcon.setImageResource(R.drawable.icon_praised);
        }
        // Only the first tap changes the icon and sets the flag to 1, but what 4 with the moment
        // id is posted on every tap, so the receiver has to cope with repeats.
        h.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(moment.getViewCount() == 0) {
					h.praiseIcon.setImageResource(R.drawable.icon_praised);
					moment.setViewCount(1);
				}
				sendPraiseClick(momentId);
            }
        });

        // The comment preshow is hidden on every bind.
        h.commentPreshowLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the layout first so a recycled row does not keep an earlier item's topics. topics
     * must not be null; the only caller checks for null and empty before calling.
     */
    private void bindTopics(FlowLayout topicLayout, List<Topic> topics) {
        topicLayout.removeAllViews();
        for(Topic topic: topics) {
            topicLayout.addView(createTopicView(topic));
        }
    }

    /**
     * Builds one topic label, showing the title wrapped in '#' on both sides. The text size is set
     * in raw pixels because mTextSize already comes from getDimension. A tap posts what 14 with
     * the Topic object itself in obj.
     */
    private EPTextView createTopicView(final Topic topic) {
        EPTextView view = new EPTextView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        view.setTextColor(mBlackColor);
        view.setBackgroundResource(mTopicBackgroundRes);
        view.setText("#" + topic.getTitle() + "#");
        view.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   sendTopicClick(topic);
           }
        });
        return view;
    }
    
    
    /**
     * Each send method takes a Message from a specific handler's pool with a fixed "what" code.
     * obtainMessage sets that handler as the target, so sendToTarget delivers it there. The codes
     * must match the ones the receiving handler checks for. Here what 11 carries the moment id and
     * the position.
     */
    public void sendRewardClick(int id, int position) {
        Message msg = mQiushangHandler.obtainMessage(11);
        msg.arg1 = id;
        msg.arg2 = position;
        msg.sendToTarget();
    }
    
    /**
     * what 2 carries only the user id to follow or open; obj is left empty.
     */
    public void sendOpenProfile(int obj) {
        Message msg = mQiushangHandler.obtainMessage(2);
        msg.arg1 = obj;
        msg.sendToTarget();
    }
    
    /**
     * what 9 carries the user id in arg1 and the tapped view in obj, so the receiver can use the
     * view, for example as an anchor. This is the only qiushang message that passes a View.
     */
    public void sendQiushangAvatarClick(View v, int userId) {
        Message msg = mQiushangHandler.obtainMessage(9);
        msg.arg1 = userId;
        msg.obj = v;
        msg.sendToTarget();
    }
    
    /**
     * what 5 puts the moment id in arg1 and the publisher's id in arg2; both are ints, so no
     * object is attached.
     */
    public void sendShareClick(int id, int userId) {
        Message msg = mQiushangHandler.obtainMessage(5);
        msg.arg1 = id;
        msg.arg2 = userId;
        msg.sendToTarget();
    }
    
    /**
     * what 4 carries only the moment id, because the praised state is already recorded on the
     * model by the listener.
     */
    public void sendPraiseClick(int id) {
        Message msg = mQiushangHandler.obtainMessage(4);
        msg.arg1 = id;
        msg.sendToTarget();
    }
    
    /**
     * what 6 uses the same argument layout as what 7 and what 11: the id in arg1 and the list
     * position in arg2.
     */
    public void sendCommentClick(int id, int position) {
        Message msg = mQiushangHandler.obtainMessage(6);
        msg.arg1 = id;
        msg.arg2 = position;
        msg.sendToTarget();
    }
    
    private void sendItemClick(int id, int position) {
        Message msg = mQiushangHandler.obtainMessage(7);
        msg.arg1 = id;
        msg.arg2 = position;
        msg.sendToTarget();
    }
    
    /**
     * what 14 passes the whole Topic object, because a topic is not identified by an int argument
     * here.
     */
    private void sendTopicClick(Topic topic) {
        Message msg = mQiushangHandler.obtainMessage(14);
        msg.obj = topic;
        msg.sendToTarget();
    }

    /**
     * what 15 carries the link string in obj. The shangba handler's what 15 also adds a picture
     * index in arg1.
     */
    private void sendOpenLink(String link) {
        Message msg = mQiushangHandler.obtainMessage(15);
        msg.obj = link;
        msg.sendToTarget();
    }

    /**
     * Builds the midnight that starts today and the midnight that starts yesterday in the default
     * time zone, then parses the input. At or after today's midnight, which includes future times,
     * the date part is replaced by the word for today. In the previous day it is replaced by the
     * word for yesterday. Anything older, or a string that fails to parse, is returned unchanged.
     * Worked example: a time-of-day part of "08:30:00" from this morning becomes the today word, a
     * space, then "08:30:00".
     */
    private String formatDisplayTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long begin = calendar.getTimeInMillis();
        // Subtracting one day through Calendar handles month and year boundaries, which a fixed
        // 24-hour subtraction on the millis would not guarantee across daylight-saving changes.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long last = calendar.getTimeInMillis();
        try {
            Date d = format.parse(time);
            // Index 11 is where the HH field starts in the fixed-width yyyy-MM-dd HH:mm:ss
            // pattern, so the kept suffix is the clock part.
            if(d.getTime() >= begin)
            	time = "今天 " + time.substring(11, time.length());
            else if(d.getTime() >= last && d.getTime() < begin)
            	time = "昨天 " + time.substring(11, time.length());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    
    /**
     * Fills an "sb" row from a Moment. It sets the header, the red reward prefix on the
     * description, the photo grid with its trailing add-photo placeholder, the participant
     * avatars, the topics and the action buttons. A null item returns at once. The item's photo
     * list is modified in place by the placeholder step, so the model changes as a side effect of
     * binding.
     */
    public void bindShangbaItem(ItemHolder h, Moment item, int position) {
        if(item == null) return;

        final int taskId = item.getTaskId();
        final int userId = item.getUserId();
        final String uri = item.getUri();
        
        // Tapping the row posts what 7 to the shangba handler, with the task id and the position.
        h.shangbaRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendShangbaItemClick(taskId, position);
			}
		});

        // For the current user's own task the manage button and its separator appear, wired to
        // what 12 with the task id, and the follow button is hidden.
        if(item.getUserId() == mCurrentUserId) {
            h.manageButton.setVisibility(View.VISIBLE);
            h.bottomSplit.setVisibility(View.VISIBLE);
            h.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	sendShangbaManageClick(taskId);
                }
            });
            h.shangbaFollowButton.setVisibility(View.GONE);
        } else {
            h.manageButton.setVisibility(View.GONE);
            h.bottomSplit.setVisibility(View.GONE);
            // For other users' tasks, an empty listener replaces any manage listener a recycled
            // row may still carry.
            h.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Unlike the "qs" row, getFollow is compared directly here, so it must not be null.
            // The icon is switched even when the button is then hidden.
            if(item.getFollow().equals("yes")) {
            	h.shangbaFollowButton.setImageResource(R.drawable.followed);
                h.shangbaFollowButton.setVisibility(View.GONE);
            } else {
            	h.shangbaFollowButton.setImageResource(R.drawable.follow);
            	h.shangbaFollowButton.setVisibility(View.VISIBLE);
            }

            h.shangbaFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	sendShangbaFollowClick(userId);
                }
            });
        }
        if(!item.getFace().equals(""))
        {
        	ImageLoader imageLoader = ImageLoader.getInstance();
        	String face = item.getFace().contains("http://")?item.getFace():"http://"+ OssConfig.ossBucketHost+"/"+item.getFace();
            imageLoader.displayImage(face, h.shangbaAvatar);
        }
        else
        {
        	h.shangbaAvatar.setImageResource(R.drawable.applogo9);
        }
        
        //个人主页链接
        h.shangbaAvatar.setOnClickListener(new View.OnClickListener() {
            // The avatar listener is attached whether or not a face URL exists, so the logo avatar
            // also opens the profile through what 9.
            @Override
            public void onClick(View view) {
            	sendShangbaAvatarClick(view, userId);
            }
        });
        // Only the integer 1 shows the VIP badge.
        if(item.getVip() == 1) {
            h.shangbaVip.setVisibility(View.VISIBLE);
        } else {
            h.shangbaVip.setVisibility(View.GONE);
        }
        h.shangbaName.setText(item.getNickname());

        h.shangbaTime.setText(formatDisplayTime(item.getTime()));

        // The rank icon follows mShowHotRank, in the same way as in the "qs" row.
        if(mShowHotRank == 1)
	   	{
	        h.rankIcon.setVisibility(View.VISIBLE);
	       	h.rankIcon.setImageResource(R.drawable.hot_2);
	   	}
	   	else
	   	{
	   		h.rankIcon.setVisibility(View.GONE);
	   	}

        // getAward must hold a parseable number; an empty or non-numeric string makes parseFloat
        // throw. The amount is shown with exactly two decimals, so "12.5" becomes "12.50".
        float award = Float.parseFloat(item.getAward());
        String sAward = new DecimalFormat("0.00").format(award);
        SpannableStringBuilder description;
        if(award > 0){
        	description = new SpannableStringBuilder("悬赏￥" + sAward + ": " +item.getDes());
        	// The red span covers the three prefix characters, the amount and the two-character ":
        	// " separator, which is why the end is the amount length plus 5. Worked example: with
        	// amount "12.50" the span runs over characters 0 to 9, and the description text starts
        	// at 10.
        	description.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, (sAward.length()+5),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        }
        else {
        	// Zero or negative awards drop the amount and the colour and keep only the short
        	// prefix.
        	description = new SpannableStringBuilder("悬赏: " + item.getDes());
        }
        // The text is read back from the view after setText, so any URLSpans present on the text
        // the view now holds are included. Each such span, except tel: links, gets a LinkSpan over
        // the same range on a copy, and the copy replaces the text. The copy keeps the original
        // URLSpans as well. SPAN_EXCLUSIVE_INCLUSIVE makes a LinkSpan grow over characters
        // inserted at its end.
        h.shangbaDescription.resetExpandLabel();
        h.shangbaDescription.setText(description);
        CharSequence text = h.shangbaDescription.getText();
        if (text instanceof Spannable) {
        	int end = text.length();
        	Spannable sp = (Spannable) h.shangbaDescription.getText();
        	URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        	SpannableStringBuilder style = new SpannableStringBuilder(
        			text);

        	for (URLSpan url : urls) {
        		if(url.getURL().indexOf("tel:") < 0)
        		{
        			LinkSpan myURLSpan = new LinkSpan(url.getURL());
        			style.setSpan(myURLSpan, sp.getSpanStart(url),
        					sp.getSpanEnd(url),
        					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        		}
        	}
        	h.shangbaDescription.setText(style);
        }


        // If the item has fewer than 9 photos, a placeholder with photo id -1 is appended to the
        // item's own list; the grid shows it as the add-photo cell. Whether a repeated bind adds a
        // second one depends on MomentPhoto.equals, which list.contains uses. Worked example: 4
        // real photos become 5 entries and a count of 4.
        List<MomentPhoto> list = item.getPhotoList();
        if(list.size() < 9) {
            MomentPhoto addPhoto = new MomentPhoto();
            addPhoto.setPhotoid(-1);
            addPhoto.setTaskid(item.getTaskId());
            addPhoto.setUid(item.getUserId());
            if(!list.contains(addPhoto)) {
                list.add(addPhoto);
            }
        }
        // The grid is given the list, which now includes the placeholder. Its header count is only
        // the photos whose id is not -1, counted in the loop below.
        h.shangbaContentLayout.setDrawHead(false);
        h.shangbaContentLayout.setPhotoList(list);
        int count = 0;
        for(MomentPhoto photo: list) {
            if(photo.getPhotoid() != -1)
                count++;
        }
        h.shangbaContentLayout.setHeaderCount(count);
        // The click listener is set before update() redraws the grid. A header tap posts what 9
        // with the tapped index in arg1. A picture tap posts what 15 with the uri and the picture
        // index. The add-picture cell posts what 1 with the task id, the user id and the picType
        // string.
        h.shangbaContentLayout.setOnLayoutItemClickListener(new MomensLayoutView.OnLayoutItemClickListener() {
            @Override
            public void onHeaderClick(View view, int index) {
            	sendShangbaAvatarClick(view, index);
            }

            @Override
            public void onPictureClick(int index) {
                sendLinkClick(uri, index);
            }

            @Override
            public void onAddPictureClick() {
                //加入应答
            	sendPhotoListClick(item.getTaskId(), item.getUserId(), item.getPicType());
            }
        });

        //更新
        h.shangbaContentLayout.update();

        // The counts come straight from the model, with fixed suffixes.
        h.shangbaCommentCountText.setText(item.getDiscussTotal() + "条评论");
        h.shangbaPraiseCountText.setText(item.getPraise() + "个赞");

        // Unlike the "qs" row, there is no cap of eight here: every real photo, skipping the -1
        // placeholder, adds one avatar. A tap posts what 9 with that photo's uploader uid.
        h.shangbaAwardList.removeAllViews();
        for(int i = 0; i < item.getPhotoList().size(); i++) {
            final MomentPhoto photo = item.getPhotoList().get(i);

            if(photo.getPhotoid() == -1)
                continue;

            CircleImageView imageView = new CircleImageView(mContext);
            imageView.setLayoutParams(mAvatarLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	sendShangbaAvatarClick(view, photo.getUid());
                }
            });
            if(!StringUtils.isEmpty(photo.getFace())) {
            	ImageLoader imageLoader = ImageLoader.getInstance();
            	String face = photo.getFace().contains("http://")?photo.getFace():"http://"+ OssConfig.ossBucketHost+"/"+photo.getFace();
                imageLoader.displayImage(face, imageView, mImageOptions);
            }
            h.shangbaAwardList.addView(imageView);
        }

        // The participant count is the number of real photos, not a field of the model.
        h.shangbaAwardCountText.setText(count + "人参与应赏");

        // Spacing is set on every bind. Topic labels are built only when the list is non-null and
        // non-empty; otherwise the strip is hidden.
        h.shangbaTopicLayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
        h.shangbaTopicLayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));
        if(item.getTopic() != null && item.getTopic().size() > 0) {
            h.shangbaTopicLayout.setVisibility(View.VISIBLE);
            bindTopics(h.shangbaTopicLayout, item.getTopic());
        } else {
            h.shangbaTopicLayout.setVisibility(View.GONE);
        }

        // Share and comment use the same argument layouts as in the "qs" row (what 5 with the task
        // id and user id, what 6 with the task id and position), sent to the shangba handler.
        h.shangbaShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendShangbaShareClick(taskId, userId);
            }
        });
        h.shangbaCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	sendShangbaCommentClick(taskId, position);
            }
        });
        // The icon is chosen from getReplyCount: 0 shows the normal icon.
        if(item.getReplyCount() == 0) {
            h.shangbaPraiseIcon.setImageResource(R.drawable.icon_praise);
        } else {
            h.shangbaPraiseIcon.setImageResource(R.drawable.icon_praised);
        }
        // The tap switches the icon and writes 1 through setTotalCount only while the reply count
        // is 0. what 4 with the task id is posted on every tap.
        h.shangbaPraiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item.getReplyCount() == 0) {
					h.shangbaPraiseIcon.setImageResource(R.drawable.icon_praised);
					item.setTotalCount(1);
				}
				sendShangbaPraiseClick(taskId);
            }
        });

        // The inline comment block is hidden on every bind.
        h.shangbaCommentLayout.setVisibility(View.GONE);

    }
    
    /**
     * what 15 on the shangba handler carries the item's uri in obj and the tapped picture index in
     * arg1.
     */
    private void sendLinkClick(String link, int position) {
        Message msg = mShangbaHandler.obtainMessage(15);
        msg.obj = link;
        msg.arg1 = position;
        msg.sendToTarget();
    }

    /**
     * what 1 carries the task id, the owner's user id and, in obj, the picType string from the
     * item.
     */
    private void sendPhotoListClick(int taskId, int userId, String picType) {
        Message msg = mShangbaHandler.obtainMessage(1);
        msg.arg1 = taskId;
        msg.arg2 = userId;
        msg.obj = picType;
        msg.sendToTarget();
    }
    
    /**
     * Used by "qs" participant avatars and by every avatar tap in "sb" rows. The user id goes in
     * arg1 and the tapped view in obj.
     */
    public void sendShangbaAvatarClick(View v, int userId) {
        Message msg = mShangbaHandler.obtainMessage(9);
        msg.arg1 = userId;
        msg.obj = v;
        msg.sendToTarget();
    }
    
    /**
     * These mirror the qiushang senders with the same "what" codes and argument layouts, but
     * deliver to the shangba handler.
     */
    public void sendShangbaItemClick(int id, int position) {
        Message msg = mShangbaHandler.obtainMessage(7);
        msg.arg1 = id;
        msg.arg2 = position;
        msg.sendToTarget();
    }

    public void sendShangbaCommentClick(int id, int position) {
        Message msg = mShangbaHandler.obtainMessage(6);
        msg.arg1 = id;
        msg.arg2 = position;
        msg.sendToTarget();
    }
    
    public void sendShangbaShareClick(int id, int userId) {
        Message msg = mShangbaHandler.obtainMessage(5);
        msg.arg1 = id;
        msg.arg2 = userId;
        msg.sendToTarget();
    }
    
    public void sendShangbaPraiseClick(int id) {
        Message msg = mShangbaHandler.obtainMessage(4);
        msg.arg1 = id;
        msg.sendToTarget();
    }
    
    /**
     * what 2 carries the user id to follow.
     */
    public void sendShangbaFollowClick(int obj) {
        Message msg = mShangbaHandler.obtainMessage(2);
        msg.arg1 = obj;
        msg.sendToTarget();
    }
    
    /**
     * what 12 is raised only from the current user's own tasks, because the manage button is
     * hidden for anyone else.
     */
    public void sendShangbaManageClick(int id) {
        Message msg = mShangbaHandler.obtainMessage(12);
        msg.arg1 = id;
        msg.sendToTarget();
    }

    /**
     * Fills an "xs" row from a HomeRecommend; info must not be null. It sets the header, the
     * description, the reward and at most two pictures plus an add-picture tile, followed by up to
     * eight participant avatars. Tapping the row posts what 1 with the whole HomeRecommend in obj.
     */
    public void bindHomeRecommend(ItemHolder h, final HomeRecommend info, final int position) {
		// An empty publisher uid becomes 0 and matches mCurrentUserId only when that is also 0. A
		// non-numeric uid makes parseInt throw.
		int publisherId = StringUtils.isEmpty(info.getPubUid())?0:Integer.parseInt(info.getPubUid());
		if(publisherId == mCurrentUserId) {
			h.followButtonRec.setVisibility(View.GONE);
		} else {
			// As in the "qs" row, only "yes" counts as followed. The follow tap posts what 2 with
			// the publisher id to the recommend handler.
			if(!StringUtils.isEmpty(info.getFocus()) && info.getFocus().equals("yes")) {
				h.followButtonRec.setVisibility(View.GONE);
			}
			else {
				h.followButtonRec.setVisibility(View.VISIBLE);
			}
			h.followButtonRec.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendRecommendFollowClick(publisherId);
				}
			});
		}

		h.itemRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendRecommendOpen(info);
			}
		});
		// getPubFace must not be null. An empty face shows the logo and clears the avatar click.
		// Otherwise an avatar tap posts what 3 with the publisher id and the view.
		if(!info.getPubFace().equals(""))
		{
			ImageLoader imageLoader = ImageLoader.getInstance();
			String face = info.getPubFace().contains("http://")?info.getPubFace():"http://"+ OssConfig.ossBucketHost+"/"+info.getPubFace();
			imageLoader.displayImage(face, h.publisherHeader);
			h.publisherHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendRecommendAvatarClick(view, publisherId);
				}
			});
		}
		else
		{
			h.publisherHeader.setImageResource(R.drawable.applogo9);
			h.publisherHeader.setOnClickListener(null);
		}

		// VIP is a string here and only "1" shows the badge; getVip must not be null.
		if(info.getVip().equals("1")) {
			h.publisherVipRec.setVisibility(View.VISIBLE);
		} else {
			h.publisherVipRec.setVisibility(View.GONE);
		}
		h.publisherNameRec.setText(info.getPubName());
		
		// The publish date uses the same today and yesterday formatting as the other rows.
		h.publisherTimeRec.setText(formatDisplayTime(info.getPubDate()));

        h.publishTitleRec.setText(info.getTitle());

        h.publishDescRec.resetExpandLabel();
        // The label is reset, then the line limit is set to 4, before any text, so each bind
        // starts from the same collapsed state.
        h.publishDescRec.setMaxLines(4);
        // 描述
        if(StringUtils.isEmpty(info.getDes())) {
            // An empty description hides the view. Otherwise the same URLSpan re-wrapping as in
            // the "sb" row is applied, skipping tel: links.
            h.publishDescRec.setVisibility(View.GONE);
        } else {
            h.publishDescRec.setVisibility(View.VISIBLE);
        	String des = info.getDes();
            SpannableStringBuilder description = new SpannableStringBuilder(des);
            h.publishDescRec.setText(description);
            CharSequence text = h.publishDescRec.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) h.publishDescRec.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(
                        text);

                for (URLSpan url : urls) {
                	if(url.getURL().indexOf("tel:") < 0)
                	{
                		LinkSpan myURLSpan = new LinkSpan(url.getURL());
                		style.setSpan(myURLSpan, sp.getSpanStart(url),
                				sp.getSpanEnd(url),
                				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                	}
                }
                h.publishDescRec.setText(style);
            }
        }

        // The award string is shown as given after the currency sign, without the two-decimal
        // formatting used in "sb" rows.
        h.awardText.setText("￥" + info.getAward());
        h.pvText.setText(info.getPcount() + "人参与");
		// The participant count is written into pvText and then hidden; the visible count is
		// recAwardCount below.
		h.pvText.setVisibility(View.GONE);
		h.picList.removeAllViews();
		for(int i = 0; i < info.getPlist().size(); i++) {
			String pic = info.getPlist().get(i);
			ImageView imageview = new ImageView(mContext);
			imageview.setLayoutParams(mGridLayoutParams);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			pic = pic.contains("http://")?pic:"http://"+ OssConfig.ossBucketHost+"/"+pic;
			imageLoader.displayImage(pic, imageview, mImageOptions);
			
			h.picList.addView(imageview);
			if(i==1) break;
		}
		//加入应答
		ImageView image = new ImageView(mContext);
		// The add-picture tile is always appended after the pictures, so the strip holds between
		// one and three children. The tile has no click listener, so a tap on it falls to the
		// row's listener.
		image.setLayoutParams(mAddPicLayoutParams);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageResource(R.drawable.add_pic_2);
		h.picList.addView(image);

		// As in the "qs" row, at most eight participant avatars are shown, since the loop stops
		// after index 7. Each one uses the prefix rule on getFace.
		h.recAwardList.removeAllViews();
		for(int i = 0; i < info.getPiclist().size(); i++) {
			final PicInfo picInfo = info.getPiclist().get(i);
			CircleImageView imageView = new CircleImageView(mContext);
			imageView.setLayoutParams(mAvatarLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendRecommendAvatarClick(view, publisherId);
				}
			});
			ImageLoader imageLoader = ImageLoader.getInstance();
			String pic = picInfo.getFace().contains("http://")?picInfo.getFace():"http://"+ OssConfig.ossBucketHost+"/"+picInfo.getFace();
			imageLoader.displayImage(pic, imageView, mImageOptions);
			
			h.recAwardList.addView(imageView);
			
			if(i == 7) {
				break;
			}
		}
		// The participant total comes from getPcount, not from the number of avatars drawn.
		h.recAwardCount.setText(info.getPcount() + "人参与应赏");
    }
    
    /**
     * what 2 on the recommend handler carries the publisher id to follow.
     */
    public void sendRecommendFollowClick(int value) {
        Message msg = mRecommendHandler.obtainMessage(2);
        msg.arg1 = value;
        msg.sendToTarget();
    }
    
    /**
     * what 3 carries the user id in arg1 and the view in obj. The "tj" row's avatar taps send what
     * 3 with only arg1 set.
     */
    public void sendRecommendAvatarClick(View v, int userId) {
        Message msg = mRecommendHandler.obtainMessage(3);
        msg.arg1 = userId;
        msg.obj = v;
        msg.sendToTarget();
    }

    /**
     * Binds an "ad" row. A null ad or holder returns with nothing changed. The image URL is used
     * exactly as given, with no host prefix. A tap posts what 4 with the AdInfo to the recommend
     * handler.
     */
    public void bindAd(ItemHolder h, final AdInfo ad, final int position) {
		if(ad == null) return;
		if(h == null) return;
		
		if(!StringUtils.isEmpty(ad.getImg())) {
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(ad.getImg(), h.adImage, mImageOptions);
		}
		
		// With both sizes given, the image is resized to the screen width while keeping the ad's
		// aspect ratio. Both strings must be integers and the width must not be 0. Worked example:
		// a 640 x 200 ad on a 1080 px screen gets a height of 200 * 1080 / 640 = 337 px.
		if(!StringUtils.isEmpty(ad.getWidth()) && !StringUtils.isEmpty(ad.getHeight())) {
			int width = Integer.parseInt(ad.getWidth());
			int height = Integer.parseInt(ad.getHeight());
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.height = height * DisplayUtil.getDisplayWidthPixels(mContext) / width;
			h.adImage.setLayoutParams(layoutParams);
		}
		
		h.adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 sendAdOpen(ad);
			}
		});
		
        // The outer layout gets new params, 10 dp vertical padding and a background colour on
        // every bind. Its 5 dp side margins match those of the "qs" content frame.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DisplayUtil.dip2px(mContext, 5);
        layoutParams.rightMargin = DisplayUtil.dip2px(mContext, 5);
        int padding = DisplayUtil.dip2px(mContext, 10);
        h.adItemLayout.setPadding(0, padding, 0, padding);
        h.adItemLayout.setLayoutParams(layoutParams);
        h.adItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_white4));
	}
    
	/**
	 * Fills up to three user slots of a "tj" row from the first three users, one repeated block
	 * per slot. An empty user list returns after setting the intro text. Slots past the list size
	 * are not touched, so they keep whatever a recycled row showed. data must not be null.
	 */
	private void bindTjUsers(ItemHolder h, TJUserInfo data, int position) {
		h.tjInfo.setText(data.getInfor());
		
		List<UserInfo> users = data.getUsers();
		if(users.size() == 0)
			return;
		UserInfo userInfo = null;
		userInfo = users.get(0);
		// An empty or null face falls back to the logo_03 drawable. A face tap posts what 3 with
		// only the uid.
		if(userInfo != null) {
			if(userInfo.getFace() != null && !userInfo.getFace().equals("")) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				String face = userInfo.getFace().contains("http://")?userInfo.getFace():"http://"+ OssConfig.ossBucketHost+"/"+userInfo.getFace();
				imageLoader.displayImage(face, h.tjFace1);
				
			}
			else {
				h.tjFace1.setImageResource(R.drawable.logo_03);
			}
			final UserInfo user1 = userInfo;
			h.tjFace1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = mRecommendHandler.obtainMessage(3);
					msg.arg1 = user1.getUid();
					msg.sendToTarget();
				}
			});
			
			h.tjNick1.setText(userInfo.getNick());
			
			// getFocus must not be null. "yes" shows the followed icon with an empty listener,
			// which replaces any follow listener from a recycled row. Any other value shows the
			// follow icon wired to what 5 with the uid.
			if(userInfo.getFocus().equals("yes")) {
				h.tjFollow1.setImageResource(R.drawable.followed);
				h.tjFollow1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			else {
				h.tjFollow1.setImageResource(R.drawable.follow);
				h.tjFollow1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Message msg = mRecommendHandler.obtainMessage(5);
						msg.arg1 = user1.getUid();
						msg.sendToTarget();
					}
				});
			}
		}
		userInfo = null;
		// The second slot is filled only when the list has at least two users; userInfo is reset
		// to null first, so the slot is skipped otherwise.
		if(users.size() > 1)
			userInfo = users.get(1);
		if(userInfo != null) {
			if(userInfo.getFace() != null && !userInfo.getFace().equals("")) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				String face = userInfo.getFace().contains("http://")?userInfo.getFace():"http://"+ OssConfig.ossBucketHost+"/"+userInfo.getFace();
				imageLoader.displayImage(face, h.tjFace2);
			}
			else {
				h.tjFace2.setImageResource(R.drawable.logo_03);
			}
			final UserInfo user2 = userInfo;
			h.tjFace2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = mRecommendHandler.obtainMessage(3);
					msg.arg1 = user2.getUid();
					msg.sendToTarget();
				}
			});
			
			h.tjNick2.setText(userInfo.getNick());
			
			if(userInfo.getFocus().equals("yes")) {
				h.tjFollow2.setImageResource(R.drawable.followed);
				h.tjFollow2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			else {
				h.tjFollow2.setImageResource(R.drawable.follow);
				h.tjFollow2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Message msg = mRecommendHandler.obtainMessage(5);
						msg.arg1 = user2.getUid();
						msg.sendToTarget();
					}
				});
			}
		}
		userInfo = null;
		// The third slot follows the same rules as the first two; any fourth or later user is not
		// shown.
		if(users.size() > 2)
			userInfo = users.get(2);
		if(userInfo != null) {
			if(userInfo.getFace() != null && !userInfo.getFace().equals("")) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				String face = userInfo.getFace().contains("http://")?userInfo.getFace():"http://"+ OssConfig.ossBucketHost+"/"+userInfo.getFace();
				imageLoader.displayImage(face, h.tjFace3);
			}
			else {
				h.tjFace3.setImageResource(R.drawable.logo_03);
			}
			final UserInfo user3 = userInfo;
			h.tjFace3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = mRecommendHandler.obtainMessage(3);
					msg.arg1 = user3.getUid();
					msg.sendToTarget();
				}
			});
			
			h.tjNick3.setText(userInfo.getNick());
			
			if(userInfo.getFocus().equals("yes")) {
				h.tjFollow3.setImageResource(R.drawable.followed);
				h.tjFollow3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			else {
				h.tjFollow3.setImageResource(R.drawable.follow);
				h.tjFollow3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Message msg = mRecommendHandler.obtainMessage(5);
						msg.arg1 = user3.getUid();
						msg.sendToTarget();
					}
				});
			}
		}
	}
	
   	/**
   	 * Looks up the child views of one freshly inflated row by the same tag strings that
   	 * getItemViewType uses. Only the fields for that tag are set; the rest stay null. Several
   	 * layouts share ids such as the follow button or the publisher header, but each lookup is
   	 * scoped to its own inflated view. A tag outside the six known ones returns an empty holder.
   	 */
   	private ItemHolder createHolder(View view, String tag) {
   		ItemHolder holder = new ItemHolder();
   		if(tag.equals("xs")) {
   			holder.itemRoot = (LinearLayout) view.findViewById(R.id.item_root);
   			holder.itemTopSpace = (LinearLayout) view.findViewById(R.id.top_space);

   			holder.followButtonRec = (ImageView)view.findViewById(R.id.moments_item_btn_follow);
   			holder.oneFenButton = (ImageView)view.findViewById(R.id.moments_item_btn_1fen);
   			holder.publisherHeader = (CircleImageView)view.findViewById(R.id.moments_item_publisher_header);
   			holder.publisherVipRec = (ImageView)view.findViewById(R.id.moments_item_publisher_header_vip);
   			holder.publisherNameRec = (TextView)view.findViewById(R.id.moments_item_publisher_name);
   			holder.publisherTimeRec = (TextView)view.findViewById(R.id.moments_item_publisher_time);
   			holder.publishTitleRec = (TextView)view.findViewById(R.id.moments_item_publish_title);
   			holder.publishDescRec = (CollapsibleTextView2)view.findViewById(R.id.moments_item_publish_description);

   			holder.awardText = (TextView)view.findViewById(R.id.moments_item_publish_award);
   			holder.pvText = (TextView)view.findViewById(R.id.moments_item_publish_pv);
   			holder.picList = (LinearLayout)view.findViewById(R.id.moments_item_plist);
   			holder.recAwardList = (LinearLayout)view.findViewById(R.id.moments_item_awardlist);
   			holder.recAwardCount = (TextView)view.findViewById(R.id.moments_item_award_count);

   		} else if(tag.equals("ad")) {
   			holder.adImage = (ImageView)view.findViewById(R.id.ad_view);
   			holder.adLine = view.findViewById(R.id.ad_view_line);
   			holder.adItemLayout = (LinearLayout)view.findViewById(R.id.ad_item_layout);
   		} else if(tag.equals("qs")) {
   			holder.qiushangRoot = (LinearLayout)view.findViewById(R.id.qiushang_root);
   			holder.qiushangTopSpace = (LinearLayout)view.findViewById(R.id.top_space);
   			
   			holder.qiushangFollowButton = (ImageView)view.findViewById(R.id.moments_item_btn_follow);
   			holder.publisherAvatar = (CircleImageView)view.findViewById(R.id.moments_item_publisher_header);
   			holder.publisherVip = (ImageView)view.findViewById(R.id.moments_item_publisher_header_vip);
   			holder.publisherName = (TextView)view.findViewById(R.id.moments_item_publisher_name);
   			
   			holder.publishTime = (TextView)view.findViewById(R.id.moments_item_publisher_time);
   			holder.publishTitle = (TextView)view.findViewById(R.id.moments_item_publish_title);
   			holder.publishDescription = (CollapsibleTextView2)view.findViewById(R.id.moments_item_publish_description);
   			
   			holder.shareButton = (LinearLayout)view.findViewById(R.id.moments_item_share_btn);
   			holder.commentButton = (LinearLayout)view.findViewById(R.id.moments_item_comment_btn);
   			holder.praiseButton = (LinearLayout)view.findViewById(R.id.moments_item_praise_btn);
   			holder.awardButton = (LinearLayout)view.findViewById(R.id.moments_item_award_btn);
   			holder.praiseIcon = (ImageView)view.findViewById(R.id.moments_item_praise_img);
   			holder.praiseCountView = (TextView)view.findViewById(R.id.moments_item_praise_num);
   			holder.commentCountView = (TextView)view.findViewById(R.id.moments_item_comment_num);
   			holder.shareCountView = (TextView)view.findViewById(R.id.moments_item_share_num);
   			holder.awardIcon = (ImageView)view.findViewById(R.id.moments_item_award_img);
   			holder.awardCountView = (TextView)view.findViewById(R.id.moments_item_award_num);
   			

   			holder.contentImage = (ImageView)view.findViewById(R.id.moments_item_content_layout);
   			holder.contentFrame = (RelativeLayout)view.findViewById(R.id.moments_item_content_layout_layout);
   			holder.contentStory = (ImageView)view.findViewById(R.id.moments_item_content_story);
   			holder.contentPlay = (ImageView)view.findViewById(R.id.moments_item_content_play);
   			holder.contentLook = (TextView)view.findViewById(R.id.moments_item_content_look);
   			holder.topicLayout = (FlowLayout)view.findViewById(R.id.topic_layout);
   			holder.awardPreshowLayout = (LinearLayout)view.findViewById(R.id.moments_item_award_preshow_layout);
   			holder.awardPreshow = (TextView)view.findViewById(R.id.moments_item_award_preshow);
   			holder.commentPreshowLayout = (LinearLayout)view.findViewById(R.id.moments_item_comment_preshow);
   			holder.comment1View = (TextView)view.findViewById(R.id.comment1);
   			holder.comment2View = (TextView)view.findViewById(R.id.comment2);
   			holder.comment3View = (TextView)view.findViewById(R.id.comment3);
   			holder.commentMoreView = (TextView)view.findViewById(R.id.comment_more);
   			// The three comment text views are also kept as a list so that they can be handled by
   			// index.
   			holder.commentViews = new ArrayList<TextView>();
   			holder.commentViews.add(holder.comment1View);
   			holder.commentViews.add(holder.comment2View);
   			holder.commentViews.add(holder.comment3View);

   			holder.rankIcon = (ImageView)view.findViewById(R.id.moments_item_rank_img);
   			holder.commentCountText = (TextView)view.findViewById(R.id.moments_item_comment_count);
   			holder.praiseCountText = (TextView)view.findViewById(R.id.moments_item_praise_count);
   			holder.awardList = (LinearLayout)view.findViewById(R.id.moments_item_awardlist);
   			holder.awardCountText = (TextView)view.findViewById(R.id.moments_item_award_count);

   		} else if(tag.equals("sb")) {
   			holder.shangbaRoot = (LinearLayout)view.findViewById(R.id.shangba_root);
   			holder.shangbaTopSpace = (LinearLayout)view.findViewById(R.id.top_space);
   			holder.shangbaFollowButton = (ImageView)view.findViewById(R.id.moments_item_btn_follow);
   			holder.shangbaAvatar = (CircleImageView)view.findViewById(R.id.moments_item_publisher_header);
   			holder.shangbaVip = (ImageView)view.findViewById(R.id.moments_item_publisher_header_vip);
   			holder.shangbaName = (TextView)view.findViewById(R.id.moments_item_publisher_name);
   			holder.shangbaTime = (TextView)view.findViewById(R.id.moments_item_publisher_time);
   			holder.shangbaDescription = (CollapsibleTextView2)view.findViewById(R.id.moments_item_publish_description);
   			holder.shangbaShareButton = (LinearLayout)view.findViewById(R.id.moments_item_share_btn);
   			holder.shangbaCommentButton = (LinearLayout)view.findViewById(R.id.moments_item_comment_btn);
   			holder.shangbaPraiseButton = (LinearLayout)view.findViewById(R.id.moments_item_praise_btn);
   			holder.shangbaPraiseIcon = (ImageView)view.findViewById(R.id.moments_item_praise_img);
   			holder.shangbaPraiseCount = (TextView)view.findViewById(R.id.moments_item_praise_num);
   			holder.shangbaCommentCount = (TextView)view.findViewById(R.id.moments_item_comment_num);
   			holder.shangbaShareCount = (TextView)view.findViewById(R.id.moments_item_share_num);
   			holder.manageButton = (LinearLayout)view.findViewById(R.id.moments_item_btn_manage);
   			holder.bottomSplit = (ImageView)view.findViewById(R.id.bottom_split3);
   			holder.shangbaContentLayout = (MomensLayoutView)view.findViewById(R.id.moments_item_content_layout);
   			holder.shangbaTopicLayout = (FlowLayout)view.findViewById(R.id.topic_layout);
   			holder.shangbaCommentLayout = (LinearLayout)view.findViewById(R.id.moments_comment_layout);
   			holder.shangbaComment1 = (TextView)view.findViewById(R.id.comment1);
   			holder.shangbaComment2 = (TextView)view.findViewById(R.id.comment2);
   			holder.shangbaComment3 = (TextView)view.findViewById(R.id.comment3);
   			holder.shangbaCommentMore = (TextView)view.findViewById(R.id.comment_more);
   			// This list holds the same three comment views in order, matching commentViews in the
   			// "qs" holder.
   			holder.shangbaComments = new ArrayList<TextView>();
   			holder.shangbaComments.add(holder.shangbaComment1);
   			holder.shangbaComments.add(holder.shangbaComment2);
   			holder.shangbaComments.add(holder.shangbaComment3);

   			holder.rankIcon = (ImageView)view.findViewById(R.id.moments_item_rank_img);
   			holder.shangbaCommentCountText = (TextView)view.findViewById(R.id.moments_item_comment_count);
   			holder.shangbaPraiseCountText = (TextView)view.findViewById(R.id.moments_item_praise_count);
   			holder.shangbaAwardList = (LinearLayout)view.findViewById(R.id.moments_item_awardlist);
   			holder.shangbaAwardCountText = (TextView)view.findViewById(R.id.moments_item_award_count);

   		} else if(tag.equals("tj")) {
   			holder.tjInfo = (TextView)view.findViewById(R.id.tj_user_infor);
   			holder.tjLayout1 = (RelativeLayout)view.findViewById(R.id.tj_user_layout_1);
   			holder.tjFace1 = (CircleImageView)view.findViewById(R.id.tj_user_face1);
   			holder.tjNick1 = (TextView)view.findViewById(R.id.tj_user_nick1);
   			holder.tjFollow1 = (ImageView)view.findViewById(R.id.tj_user_followed_btn1);
   			
   			holder.tjLayout2 = (RelativeLayout)view.findViewById(R.id.tj_user_layout_2);
   			holder.tjFace2 = (CircleImageView)view.findViewById(R.id.tj_user_face2);
   			holder.tjNick2 = (TextView)view.findViewById(R.id.tj_user_nick2);
   			holder.tjFollow2 = (ImageView)view.findViewById(R.id.tj_user_followed_btn2);
   			
   			holder.tjLayout3 = (RelativeLayout)view.findViewById(R.id.tj_user_layout_3);
   			holder.tjFace3 = (CircleImageView)view.findViewById(R.id.tj_user_face3);
   			holder.tjNick3 = (TextView)view.findViewById(R.id.tj_user_nick3);
   			holder.tjFollow3 = (ImageView)view.findViewById(R.id.tj_user_followed_btn3);
   			
   		} else if(tag.equals("date")) {
   			holder.hotDateText = (TextView)view.findViewById(R.id.hot_date);
   		} 

   		return holder;
   	 }

	 /**
	  * One holder type serves all six row kinds, with the fields grouped by kind. In any instance
	  * only the group for its row's tag is filled by createHolder, and the bind methods read only
	  * their own group.
	  */
	 class ItemHolder {
		 //推荐
		 LinearLayout itemRoot;
		 LinearLayout itemTopSpace;
		 ImageView followButtonRec;
		 ImageView oneFenButton;
		 CircleImageView publisherHeader;
		 ImageView publisherVipRec;
		 TextView publisherNameRec;
		 TextView publisherTimeRec;
		 TextView publishTitleRec;
		 CollapsibleTextView2 publishDescRec;
		 
		 TextView awardText;
		 TextView pvText;
		 LinearLayout picList;
		 LinearLayout recAwardList;
		 TextView recAwardCount;

		//秋赏
		 LinearLayout qiushangRoot;
		 LinearLayout qiushangTopSpace;
		 ImageView qiushangFollowButton;
		 CircleImageView publisherAvatar;
		 ImageView publisherVip;
		 TextView publisherName;
		 TextView publishTime;
		 TextView publishTitle;
		 CollapsibleTextView2 publishDescription;
		 LinearLayout shareButton;
		 TextView shareCountView;
		 LinearLayout commentButton;
		 TextView commentCountView;
		 LinearLayout awardButton;
		 ImageView awardIcon;
		 TextView awardCountView;
		 LinearLayout praiseButton;
		 ImageView praiseIcon;
		 TextView praiseCountView;
	
		 RelativeLayout contentFrame;
		 ImageView contentImage;
		 ImageView contentStory;
		 ImageView contentPlay;
		 TextView contentLook;
	
		 FlowLayout topicLayout;
		 LinearLayout awardPreshowLayout;
		 TextView awardPreshow;
		 LinearLayout commentPreshowLayout;
		 TextView comment1View;
		 TextView comment2View;
		 TextView comment3View;
		 TextView commentMoreView;
		 List<TextView> commentViews;

		 ImageView rankIcon;
		 TextView commentCountText;
		 TextView praiseCountText;
		 LinearLayout awardList;
		 TextView awardCountText;

		 //赏吧
		 LinearLayout shangbaRoot;
		 LinearLayout shangbaTopSpace;
		 ImageView shangbaFollowButton;
		 CircleImageView shangbaAvatar;
		 ImageView shangbaVip;
		 TextView shangbaName;
		 TextView shangbaTime;
		 CollapsibleTextView2 shangbaDescription;
		 LinearLayout shangbaShareButton;
		 TextView shangbaShareCount;
		 LinearLayout shangbaCommentButton;
		 TextView shangbaCommentCount;
		 LinearLayout shangbaPraiseButton;
		 ImageView shangbaPraiseIcon;
		 TextView shangbaPraiseCount;
	
		 LinearLayout manageButton;
		 ImageView bottomSplit;
		 MomensLayoutView shangbaContentLayout;
		 FlowLayout shangbaTopicLayout;
		 LinearLayout shangbaCommentLayout;
		 TextView shangbaComment1;
		 TextView shangbaComment2;
		 TextView shangbaComment3;
		 TextView shangbaCommentMore;
		 List<TextView> shangbaComments;
		 TextView shangbaCommentCountText;
		 TextView shangbaPraiseCountText;
		 LinearLayout shangbaAwardList;
		 TextView shangbaAwardCountText;
		 
		//广告
		 ImageView adImage;
		 LinearLayout adItemLayout;
		 
		 View adLine;
		 
		 //推荐用户
		 TextView tjInfo;
		 RelativeLayout tjLayout1;
		 CircleImageView tjFace1;
		 TextView tjNick1;
		 ImageView tjFollow1;
		 RelativeLayout tjLayout2;
		 CircleImageView tjFace2;
		 TextView tjNick2;
		 ImageView tjFollow2;
		 RelativeLayout tjLayout3;
		 CircleImageView tjFace3;
		 TextView tjNick3;
		 ImageView tjFollow3;
		 //热榜日期
		 TextView hotDateText;
	}

	/**
	 * obtainMessage followed by sendMessage on the same handler delivers the same way as
	 * sendToTarget. what 1 passes the whole HomeRecommend in obj.
	 */
	public void sendRecommendOpen(HomeRecommend obj) {
		Message msg = mRecommendHandler.obtainMessage();
		msg.what = 1;
		msg.obj = obj;
		mRecommendHandler.sendMessage(msg);
	}
	
	/**
	 * what 4 passes the whole AdInfo in obj.
	 */
	public void sendAdOpen(AdInfo obj) {
		Message msg = mRecommendHandler.obtainMessage();
		msg.what = 4;
		msg.obj = obj;
		mRecommendHandler.sendMessage(msg);
	}
    
    /**
     * This swaps the backing list without replacing null, unlike the constructor, so passing null
     * makes the next getCount throw. The caller has to notify the list view itself.
     */
    public void setList(List<HomeFeedItem> list)
    {
    	this.mList = list;
    }
    
    /**
     * Lets a caller that holds a row's ItemHolder, for example from a visible view's tag, re-run
     * the bind with an updated model without notifying the whole list. The holder must belong to a
     * "qs" row.
     */
    public void rebindMomentItem(ItemHolder holder, Moment2 item, int position)
    {
    	bindMomentItem(holder, item, position);
    }
    
    /**
     * The holder must come from an "sb" row; the bind reads only the shangba fields.
     */
    public void rebindShangbaItem(ItemHolder holder, Moment item, int position)
    {
    	bindShangbaItem(holder, item, position);
    }
    
    /**
     * Takes effect at the next bind; rows already on screen keep their follow and manage buttons
     * until they are bound again.
     */
    public void setCurrentUserId(int userId)
    {
    	this.mCurrentUserId = userId;
    }
    
    /**
     * A clickable span that opens a URL through DeepLinkIntent. It replaces the URLSpans found in
     * "sb" and "xs" descriptions, except tel: links.
     */
    private class LinkSpan extends ClickableSpan {

		/**
		 * This holds the full link, scheme included. onClick checks it for a scheme before
		 * building the intent.
		 */
		private String url;

		/**
		 * 构造
		 * 
		 * @param url
		 *            链接
		 */
		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&" + url
					.replaceAll("http://", "")
					.replaceAll("https://", ""));
			if(url.contains("http://"))
			{
				intent.putExtra("isHttp", 1);
			}
			else if(url.contains("https://"))
			{
				intent.putExtra("isHttp", 2);
			}
			// The activity is started only when the DeepLinkIntent reports handled; otherwise the
			// tap does nothing.
			if(intent.handled)
			{
				mContext.startActivity(intent);
			}
		}

	}
}
