/*
 * Adapts a mixed list of HomeFeedItem entries to a list widget, choosing one of six row layouts
 * from each item's type string and filling it through a matching bind method. getView inflates a
 * layout only for a new row, caches its child views in a ViewHolder kept as the row's tag, and
 * rebinds on every call, so any view a binder does not set keeps the previous item's content. Taps
 * do no work here: each becomes a Message carrying ids, positions, a URI or a model object, posted
 * to one of three caller-supplied Handlers, each with its own what codes. Sizes and colors are
 * computed once in the constructor from the display width and resources.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * After construction, only setList and setUserId change this state, and neither triggers a redraw
 * by itself.
 */
public class HomeFeedAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    private int gridItemSize;

    /**
     * Backing list, read at call time by getCount, getItemViewType, the binders and the click
     * listeners that call getListItem(position).
     */
    private List<HomeFeedItem> mList;
    /**
     * Comes from the constructor's first handler argument and receives xs detail, header and
     * follow taps, the ad tap, and the tj row's face and follow taps.
     */
    private Handler homeHandler;
    /**
     * Comes from the second handler argument and receives qs taps, plus every sendOpenUrl message,
     * including those fired from sb and xs rows.
     */
    private Handler qiushangHandler;
    /**
     * Comes from the third handler argument and receives sb taps, including picture taps and
     * reward requests.
     */
    private Handler shangbaHandler;

    /**
     * Set from the constructor's last argument; the six-argument constructor passes 0.
     */
    private int mode;

    /**
     * Compared with a post's publisher id in the qs, sb and xs binders; when they match, the post
     * is treated as the user's own and no follow listener is attached.
     */
    private int currentUserId;

    private int qsPicLayoutHeight;
    private int sbPicLayoutHeight;

    private int xuanshangImageSize;
    private int xuanshangOverlap;
    private LinearLayout.LayoutParams firstImageParams;
    private LinearLayout.LayoutParams overlapImageParams;

    private int fullImageSize;
    private int tallImageHeight;
    private int imageHeight;
    private int pic3Size;
    private RelativeLayout.LayoutParams fullImageParams;
    private int thumbSize;

    private LinearLayout.LayoutParams thumbParamsWithMargin;

    private LinearLayout.LayoutParams thumbParams;

    private int followBtnSize;

    private LinearLayout.LayoutParams followBtnParams;

    private int orangeColor;
    private int lightGrayColor;

    private float h3TextSize;
    private int blackColor;
    private int topicLabelBackground;
    
    /**
     * Placeholder, memory-cache and disk-cache settings passed only to the ad image load in
     * bindAdItem; the other image loads in this class use the loader's default options.
     */
    private DisplayImageOptions imageOptions;

    @Override
    public Object getItem(int position) {
        // Returns the HomeFeedItem itself, so callers can cast it back. An out-of-range position
        // throws from List.get.
        return getListItem(position);
    }

    /**
     * Delegates to the full constructor with mode 0.
     */
    public HomeFeedAdapter(Context context, List<HomeFeedItem> items, Handler h1, Handler h2, Handler h3, int userId) {
        this(context, items, h1, h2, h3, userId, 0);
    }

    /**
     * The handlers are taken in the order home, qs, sb. Everything derived from the display width
     * is computed here once, so a later change in width is not reflected until a new adapter is
     * built.
     */
    public HomeFeedAdapter(Context context, List<HomeFeedItem> items, Handler h1, Handler h2, Handler h3, int userId,
                           int mode) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        // A null list becomes a new empty one. A non-null list is kept by reference, not copied,
        // so later changes the caller makes to it appear after the next data-set notification.
        if (items == null) mList = new ArrayList<>();
        else mList = items;
        homeHandler = h1;
        qiushangHandler = h2;
        shangbaHandler = h3;
        
        currentUserId = userId;
        
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving memory for
        // cached ad bitmaps at the cost of alpha.
        imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_qs) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_qs)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_qs)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Height of the qs mode 1 picture block, three quarters of the width less a 32 dp margin.
		// If the display is 1080 px and dip2px(mContext, 32) returns 96, then (1080 - 96) * 3 / 4
		// = 738.
		qsPicLayoutHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 32)) * 3 / 4;
		
		// Height of the sb picture grid. Integer division happens before the doubling, so the
		// fifth is truncated first: with 1080 px and dip2px values of 60 and 15, (1080 - 60) / 5 =
		// 204, times 2 is 408, plus 15 gives 423.
		sbPicLayoutHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 20)) / 5 * 2 + DisplayUtil.dip2px(mContext, 5);
		
		// Side of one square xs image, a quarter of the display width: 270 on a 1080 px display.
		xuanshangImageSize = DisplayUtil.getDisplayWidthPixels(mContext) / 4;
		// Overlap chosen so that one full image plus seven further images, each advancing by size
		// minus overlap, span the width less 30 dp. With 1080 px and dip2px(30) = 90: (1080 - 90 -
		// 270) / 7 = 102, the overlap is 270 - 102 = 168, and 270 + 7 * 102 = 984.
		xuanshangOverlap = xuanshangImageSize - (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 30) - xuanshangImageSize) / 7;
		firstImageParams = new LinearLayout.LayoutParams(xuanshangImageSize, xuanshangImageSize);
		firstImageParams.leftMargin = 0;
		overlapImageParams = new LinearLayout.LayoutParams(xuanshangImageSize, xuanshangImageSize);
		// A negative left margin in a LinearLayout pulls the image back over its left neighbour by
		// xuanshangOverlap pixels.
		overlapImageParams.leftMargin = -xuanshangOverlap;
		
		// Square side for fullImageParams, the display width less 10 dp: 1080 - 30 = 1050 when
		// dip2px(10) returns 30.
		fullImageSize = DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 10);
		tallImageHeight = DisplayUtil.dip2px(mContext, 253);
		imageHeight     = DisplayUtil.dip2px(mContext, 216);
		// Scales a 372-pixel design size from a 1080-pixel design width to the real width;
		// multiplying before dividing keeps integer precision. A 720 px display gives 720 * 372 /
		// 1080 = 248.
		pic3Size        = DisplayUtil.getDisplayWidthPixels(mContext) * 372/1080;
		// One third of the width after a 48 dp margin: (1080 - 144) / 3 = 312 when dip2px(48)
		// returns 144.
		gridItemSize    = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 48)) / 3;
		fullImageParams = new RelativeLayout.LayoutParams(fullImageSize, fullImageSize);
		
		// One third of the width after a 16 dp margin: (1080 - 48) / 3 = 344 when dip2px(16)
		// returns 48.
		thumbSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 16)) / 3;
		thumbParamsWithMargin = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		// The two thumb params objects have the same square size and differ only by this right
		// margin.
		thumbParamsWithMargin.rightMargin = DisplayUtil.dip2px(mContext, 3);
		
		thumbParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		
		followBtnSize = DisplayUtil.dip2px(mContext, 22);
		followBtnParams = new LinearLayout.LayoutParams(followBtnSize, followBtnSize);
		// The follow button params add 5 dp on each side around a 22 dp square.
		followBtnParams.setMargins(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5),
				DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5));
		
		// Colors and the h3 text size are read from resources once at construction.
		orangeColor = mContext.getResources().getColor(R.color.qiezi_orange);
		lightGrayColor = mContext.getResources().getColor(R.color.qiezi_lightgray);
		h3TextSize = mContext.getResources().getDimension(R.dimen.text_size_h3);
		blackColor = mContext.getResources().getColor(R.color.qiezi_black);
		topicLabelBackground = R.drawable.bg_cornerrect_topic_label;

        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Counts every entry, including ad, tj and date rows, so a position indexes mList
        // directly.
        return mList.size();
    }

    public HomeFeedItem getListItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the type string to a fixed number: ad 0, qs 1, sb 2, xs 3, tj 4, date 5. getView
        // uses the same numbers to choose both the layout and the binder, so the two must stay in
        // step. The type must be non-null because equals is called on it.
        if (getListItem(position).getType().equals("xs")) return 3;
        else if (getListItem(position).getType().equals("ad")) return 0;
        else if (getListItem(position).getType().equals("qs")) return 1;
        else if (getListItem(position).getType().equals("sb")) return 2;
        else if (getListItem(position).getType().equals("tj")) return 4;
        else if (getListItem(position).getType().equals("date")) return 5;
        
        // Any unrecognised type falls back to 3 and is drawn as an xs row; bindXuanshangItem then
        // returns early if that item has no HomeRecommend.
        return 3;
    }

    @Override
    public int getViewTypeCount() {
        // view type count
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The widget passes back a convertView only from the pool for this position's type, so a
        // recycled row already has the matching layout and a holder filled for the same module.
        View view = convertView;
        ViewHolder holder = null;
        // Inflation and the findViewById lookups happen only for a new row; the holder is stored
        // as the row's tag and reused on every later bind.
        if (view == null) {
            if (getItemViewType(position) == 3) {
                // Inflating with a null parent means the layout_ attributes of the layout's root
                // element are not applied to the new row.
                view = inflater.inflate(R.layout.home_recommend_list_item2_1, null);
                holder = createViewHolder(view, "xs");
            } else if (getItemViewType(position) == 0) {
                view = inflater.inflate(R.layout.layout_ad2, null);
                holder = createViewHolder(view, "ad");
            } else if (getItemViewType(position) == 1) {
                view = inflater.inflate(R.layout.activity_qiezi_qiushang_item6, null);
                holder = createViewHolder(view, "qs");
            } else if (getItemViewType(position) == 2) {
                view = inflater.inflate(R.layout.activity_qiezi_moments_item6, null);
                holder = createViewHolder(view, "sb");
            } else if (getItemViewType(position) == 4) {
                view = inflater.inflate(R.layout.home_recommend_list_tj_user2, null);
                holder = createViewHolder(view, "tj");
            } else if (getItemViewType(position) == 5) {
                view = inflater.inflate(R.layout.hot_date_layout, null);
                holder = createViewHolder(view, "date");
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so each binder overwrites
        // the previous item's text, images and listeners where it sets them.
        if (getItemViewType(position) == 3) {
            bindXuanshangItem(holder, getListItem(position).getHomeRecommend(), position);
        } else if (getItemViewType(position) == 0) {
            bindAdItem(holder, getListItem(position).getAdInfo(), position);
        } else if (getItemViewType(position) == 1) {
            bindQiushangItem(holder, getListItem(position).getMomentsItem(), position);
        } else if (getItemViewType(position) == 2) {
            bindShangbaItem(holder, getListItem(position).getTaskItem(), position);
        } else if (getItemViewType(position) == 4) {
            bindTjUsers(holder, getListItem(position).getUserInfo(), position);
        } else if (getItemViewType(position) == 5) {
        	bindHotDate(holder, getListItem(position).getExtraText(), position);
        }
        return view;
    }

    /**
     * Reformats a yyyy-MM-dd string into a month and day pattern with a fixed suffix. On a
     * ParseException the stack trace is printed and dateText keeps whatever text the recycled row
     * showed before.
     */
    private void bindHotDate(ViewHolder holder, String date, int position) {
    	try {
    		Log.v("setHotDateInfo", date);
    		// Both formatters are built fresh on each bind and use the default locale and time
    		// zone.
    		DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			Date d = dfDate.parse(date);
	    	DateFormat dfDate1 = new SimpleDateFormat("MM月dd日热榜");
	    	String s = dfDate1.format(d);
	    	Log.v("setHotDateInfo", s);
	    	holder.dateText.setText(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}    	   
	}

	/**
	 * Binds a qs row from a Moment2. The id, uid, uri and position captured here are fixed inside
	 * the listeners until a later bind replaces those listeners. A null item returns before
	 * anything is touched, leaving the row as it was.
	 */
	public void bindQiushangItem(final ViewHolder holder, final Moment2 item, final int position) {
        if (null == item) return;
        final int id = item.getId();
        final int uid = item.getUid();
        final String uri = item.getUri();
        
        // type
        holder.qsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row sends what 7 to the qs handler with the post id and the row
                // position.
                sendQiushangDetail(id, position);
            }
        });
        holder.qsTypeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item at this position when tapped, not when bound, so the channel URI
				// comes from whatever mList holds at that moment and goes out through sendOpenUrl.
				sendOpenUrl(getListItem(position).getChannelUri());
			}
		});

        // follow
        if (item.getUid() == currentUserId) {
            holder.qsFollowButton.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(item.getFollow()) && 
            		item.getFollow().equals("yes")) {
                holder.qsFollowButton.setVisibility(View.GONE);
            } else {
                holder.qsFollowButton.setVisibility(View.GONE);
            }
            // The follow listener is attached only for posts by other users; a tap sends the
            // publisher uid as what 2.
            holder.qsFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFollowUser(uid);
                }
            });
        }

        // user header, nick, time, des
        if (!item.getFace().equals("")) {
            ImageLoader.getInstance().displayImage(
                    item.getFace().contains("http://")
                            ? item.getFace()
                            : "http://" + OssConfig.ossBucketHost + "/" + item.getFace(), holder.qsPublisherHeader);
            holder.qsPublisherHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendHeaderClick(view, uid);
                }
            });
        }else{
        	// With no face, the fallback drawable is shown and the header listener is cleared, so
        	// a recycled row does not open the previous publisher's profile.
        	holder.qsPublisherHeader.setImageResource(R.drawable.applogo9);
        	holder.qsPublisherHeader.setOnClickListener(null);
        }

        // VIP is an int here; only the value 1 shows the badge.
        if (item.getVip() == 1) {
            holder.qsPublisherVip.setVisibility(View.VISIBLE);
        } else {
            holder.qsPublisherVip.setVisibility(View.GONE);
        }

        holder.qsPublisherName.setText(item.getNickname());
        holder.qsPublishTime.setText(formatPostTime(item.getTime()));
        
        // formatPostTime is called a second time to decide visibility; the time line is hidden
        // only when the formatted text is empty.
        if(StringUtils.isEmpty(formatPostTime(item.getTime()))) {
        	holder.qsPublishTime.setVisibility(View.GONE);
        } else {
        	holder.qsPublishTime.setVisibility(View.VISIBLE);
        }

        // The title is shown only when non-empty, and hidden otherwise so a recycled row does not
        // keep an old title.
        if (!StringUtils.isEmpty(item.getTitle())) {
            holder.qsTitle.setVisibility(View.VISIBLE);
            holder.qsTitle.setText(item.getTitle());
        } else {
            holder.qsTitle.setVisibility(View.GONE);
        }
        
        // Called on every bind, before the empty check, so the reset happens even when the
        // description is then hidden.
        holder.qsDescription.resetExpandLabel();
        if (StringUtils.isEmpty(item.getDes())) {
        	holder.qsDescription.setVisibility(View.GONE);	
        }
        else
        {
        	holder.qsDescription.setVisibility(View.VISIBLE);
        	holder.qsDescription.setText(item.getDes());
        }

        // The mode selects one of three picture blocks: 1 the four-picture block, 5 the
        // three-square block, and any other value the single-cover block. Each branch hides the
        // other two blocks, since a recycled row may have shown either.
        if (item.getMode() == 1) {
            holder.qsPicLayout1.setVisibility(View.VISIBLE);
            holder.qsPicLayout2.setVisibility(View.GONE);
            holder.qsPicLayout3.setVisibility(View.GONE);
            holder.qsPicLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenUrl(uri);
                }
            });

            // The existing params object is changed in place and set back so that the new height
            // takes effect.
            LinearLayout.LayoutParams vlParams = (LinearLayout.LayoutParams) holder.qsPicLayout1.getLayoutParams();
            vlParams.height = qsPicLayoutHeight;
            holder.qsPicLayout1.setLayoutParams(vlParams);

            // Pictures are placed by their order field, not list position: order 1 loads the
            // original image from getOrg into the large slot, and orders 2 to 4 load thumbnails.
            // Orders outside 1 to 4 are skipped, and a slot with no matching order is not reset
            // here.
            for (Photo cover : item.getPiclist()) {
                if (cover.getOrder() == 1) {
                    ImageLoader.getInstance().displayImage(
                            cover.getOrg().contains("http://")
                                    ? cover.getOrg()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getOrg(), holder.qsPicLayout1Pic1);
                } else if (cover.getOrder() == 2) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                                    ? cover.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.qsPicLayout1Pic2);
                } else if (cover.getOrder() == 3) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                                    ? cover.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.qsPicLayout1Pic3);
                } else if (cover.getOrder() == 4) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                                    ? cover.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.qsPicLayout1Pic4);
                }
            }
            // Tapping this view sends what 11 with the post id and row position.
            holder.qsPicLayout1Yifen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPicClick(id, position);
                }
            });
            // The count is appended to an empty string to make text; passing the int straight to
            // setText would be read as a resource id.
            holder.qsPicLayout1Count.setText(item.getAlbumCount() + "");
        } else if(item.getMode()==5) {
        	holder.qsPicLayout1.setVisibility(View.GONE);
            holder.qsPicLayout2.setVisibility(View.GONE);
            holder.qsPicLayout3.setVisibility(View.VISIBLE);
            holder.qsPicLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenUrl(uri);
                }
            });
            
            // One params object is read from qsPicLayout3Pic1 and then set on all three images. They share it,
            // so all three are pic3Size squares and any later change to it affects all three.
            FrameLayout.LayoutParams vlParams = (FrameLayout.LayoutParams) holder.qsPicLayout3Pic1.getLayoutParams();
    		vlParams.height = pic3Size;
    		vlParams.width  = pic3Size;
    		holder.qsPicLayout3Pic1.setLayoutParams(vlParams);
    		holder.qsPicLayout3Pic2.setLayoutParams(vlParams);
    		holder.qsPicLayout3Pic3.setLayoutParams(vlParams);
    		
			// Orders 1 to 3 fill the three squares with thumbnails; other orders are ignored.
			for (Photo cover : item.getPiclist()) {
                if (cover.getOrder() == 1) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                            	? cover.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.qsPicLayout3Pic1);
                } else if (cover.getOrder() == 2) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                            	? cover.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.qsPicLayout3Pic2);
                } else if (cover.getOrder() == 3) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                            	? cover.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.qsPicLayout3Pic3);
                }
            }
			holder.qsPicLayout3Yifen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPicClick(id, position);
                }
            });
			
			// Shows the number of album pictures beyond two: an album count of 7 gives "+5", and a
			// count of 2 gives "+0".
			holder.qsPicLayout3Num.setText("+"+(item.getAlbumCount()-2));
        } else {
            // Reached for every mode other than 1 and 5, including 2, 3 and unknown values.
            holder.qsPicLayout1.setVisibility(View.GONE);
            holder.qsPicLayout2.setVisibility(View.VISIBLE);
            holder.qsPicLayout3.setVisibility(View.GONE);
            holder.qsPicLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenUrl(uri);
                }
            });

            // Loads the single cover thumbnail, and the title is set again on this block's own
            // TextView.
            ImageLoader.getInstance().displayImage(item.getThumb().contains("http://")
                    ? item.getThumb()
                    : "http://" + OssConfig.ossBucketHost + "/" + item.getThumb(), holder.qsPicLayout2Pic);
            holder.qsPicLayout2Title.setText(item.getTitle());
            holder.qsPicLayout2Yifen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPicClick(id, position);
                }
            });
            // The type badge is hidden first and shown again only for mode 2 with the video icon
            // or mode 3 with the audio icon, so a recycled row does not keep the previous item's
            // badge.
            holder.qsPicLayout2Type.setVisibility(View.GONE);
            if (item.getMode() == 2) {
                holder.qsPicLayout2Type.setVisibility(View.VISIBLE);
                holder.qsPicLayout2Type.setImageResource(R.drawable.icon_video);
            } else if (item.getMode() == 3) {
                holder.qsPicLayout2Type.setVisibility(View.VISIBLE);
                holder.qsPicLayout2Type.setImageResource(R.drawable.icon_audio);
            }
        }

        // bottom button bar
        holder.qsAwardCount.setText(item.getAwardCount() + "人打赏");
        // Counts are joined with a fixed suffix to form the display text.
        holder.qsCommentCount.setText(item.getDiscussCount() + "条评论");
        holder.qsPraiseCount.setText(item.getPraise() + "个点赞");

        
        // Share carries the post id and the publisher uid, not the row position.
        holder.qsShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShareClick(id, uid);
            }
        });
        // Comment carries the post id and row position as what 6.
        holder.qsCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommentClick(id, position);
            }
        });

        // The praised state is read from getViewCount: zero shows the unpraised icon, any other
        // value the praised one.
        if (item.getViewCount() == 0) {
            holder.qsPraiseImage.setImageResource(R.drawable.icon_praise);
        } else {
            holder.qsPraiseImage.setImageResource(R.drawable.icon_praised);
        }
        // On a tap while the count is zero, the icon switches and the model is set to 1 at once,
        // before any reply, so a later bind of the same object keeps the praised icon. The what 4
        // message is sent on every tap, including repeat taps on a post already marked.
        holder.qsPraiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getViewCount() == 0) {
                    holder.qsPraiseImage.setImageResource(R.drawable.icon_praised);
                    item.setViewCount(1);
                }
                sendPraiseClick(id, position);
            }
        });
    }

    /**
     * obtainMessage(what) takes a Message from the handler's pool and sets that handler as its
     * target, so sendToTarget posts to the same handler. Here what 11 on the qs handler carries
     * the post id in arg1 and the row position in arg2.
     */
    public void sendPicClick(int id, int position) {
        Message message = qiushangHandler.obtainMessage(11);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    /**
     * What 2 on the qs handler, with the publisher uid in arg1.
     */
    public void sendFollowUser(int uid) {

    	Message message = qiushangHandler.obtainMessage(2);
    	message.arg1 = uid;
    	message.sendToTarget();

    }

    /**
     * What 9 on the qs handler, with the uid in arg1 and the tapped view in obj.
     */
    public void sendHeaderClick(View v, int uid) {

    	Message message = qiushangHandler.obtainMessage(9);
    	message.arg1 = uid;
    	message.obj = v;
    	message.sendToTarget();

    }

    /**
     * What 5 on the qs handler, with the post id in arg1 and the publisher uid in arg2.
     */
    public void sendShareClick(int id, int uid) {
        Message message = qiushangHandler.obtainMessage(5);
        message.arg1 = id;
        message.arg2 = uid;
        message.sendToTarget();
    }

    /**
     * What 4 on the qs handler, with the post id in arg1 and the row position in arg2.
     */
    public void sendPraiseClick(int id, int positon) {
        Message message = qiushangHandler.obtainMessage(4);
        message.arg1 = id;
        message.arg2 = positon;
        message.sendToTarget();
    }

    /**
     * What 6 on the qs handler, with the post id in arg1 and the row position in arg2.
     */
    public void sendCommentClick(int id, int position) {

        Message message = qiushangHandler.obtainMessage(6);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    /**
     * What 7 on the qs handler, with the post id in arg1 and the list index in arg2.
     */
    private void sendQiushangDetail(int mid, int index) {
        Message message = qiushangHandler.obtainMessage(7);
        message.arg1 = mid;
        message.arg2 = index;
        message.sendToTarget();
    }
    /**
     * What 16 on the qs handler, with the URI string in obj. The sb and xs binders also call this,
     * so the qs handler receives their URL opens as well.
     */
    private void sendOpenUrl(String uri) {
    	Message message = qiushangHandler.obtainMessage(16);
    	message.obj = uri;
    	message.sendToTarget();
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into a today or yesterday prefix plus the time of day for
     * recent posts; older or unparsable input comes back unchanged.
     */
    private String formatPostTime(String postTime) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedPostTime = postTime;
        // The Calendar is set to midnight today in the default time zone; subtracting one day then
        // gives midnight yesterday, and Calendar.add handles month and year rollover.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long today = cal.getTimeInMillis();
        cal.add(Calendar.DATE, -1);
        long yestoday = cal.getTimeInMillis();
        try {
            Date date = df.parse(postTime);
            // A parsed time at or after midnight today, a future time included, gets the today
            // prefix; a time within the previous day gets the yesterday prefix. Older posts keep
            // the raw string.
            if (date.getTime() >= today) {
                // substring(11) drops the ten-character date and the following space, keeping
                // HH:mm:ss as written in the input.
                formattedPostTime = "今天 " + postTime.substring(11, postTime.length());
            } else if (date.getTime() >= yestoday && date.getTime() < today) {
                formattedPostTime = "昨天 " + postTime.substring(11, postTime.length());
            }

        } catch (ParseException e) {
            // On a parse failure the input is returned as it is.
            e.printStackTrace();
        }

        return formattedPostTime;
    }

    /**
     * Binds an sb row from a Moment, using the sb handler for row, picture, header, follow,
     * reward, share, comment and praise taps. A null item returns before anything is touched.
     */
    public void bindShangbaItem(final ViewHolder holder, final Moment item, final int position) {

        if (item == null) return;
        final int taskId = item.getTaskId();
        final int uid = item.getUserId();
        final String uri = item.getUri();
        //type
        holder.sbRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row sends what 7 to the sb handler with the task id and row
                // position.
                sendShangbaDetailClick(taskId, position);
            }
        });
        holder.sbTypeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the qs row, reads the channel URI at tap time and sends it through the qs
				// handler.
				sendOpenUrl(getListItem(position).getChannelUri());
			}
		});

        //follow
        if (item.getUserId() == currentUserId) {
            holder.sbFollowButton.setVisibility(View.GONE);
        } else {
            // focus must be non-null because equals is called on it directly; it picks the
            // followed or follow icon.
            if (item.getFocus().equals("yes")) {
                holder.sbFollowButton.setImageResource(R.drawable.followed);
                holder.sbFollowButton.setVisibility(View.GONE);
            } else {
                holder.sbFollowButton.setImageResource(R.drawable.follow);
                holder.sbFollowButton.setVisibility(View.GONE);
            }
            
            // The follow listener is attached only for other users' posts and sends the publisher
            // uid as what 2.
            holder.sbFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendShangbaFollowClick(uid);
                }
            });
        }

        //user header, nick, time, des
        if (!item.getFace().equals("")) {
            ImageLoader.getInstance().displayImage(
                    item.getFace().contains("http://")
                            ? item.getFace()
                            : "http://" + OssConfig.ossBucketHost + "/" + item.getFace(), holder.sbPublisherHeader);
        } else {
        	// Unlike the qs row, the header listener below is set whether or not a face was
        	// present.
        	holder.sbPublisherHeader.setImageResource(R.drawable.applogo9);
        }
        // What 9 on the sb handler, with the uid and the tapped view.
        holder.sbPublisherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaHeaderClick(view, uid);
            }
        });

        if (item.getVip() == 1) {
            holder.sbPublisherVip.setVisibility(View.VISIBLE);
        } else {
            holder.sbPublisherVip.setVisibility(View.GONE);
        }

        holder.sbPublisherName.setText(item.getNickname());
        holder.sbPublishTime.setText(formatPostTime(item.getTime()));
        
        if(StringUtils.isEmpty(formatPostTime(item.getTime()))) {
            holder.sbPublishTime.setVisibility(View.GONE);
        } else {
            holder.sbPublishTime.setVisibility(View.VISIBLE);
        }
        
        // The award must be a numeric string: Float.parseFloat throws NumberFormatException
        // otherwise, and nothing here catches it. DecimalFormat("0.00") always gives two decimals,
        // so 3 becomes "3.00" and 12.5 becomes "12.50".
        float f = Float.parseFloat(item.getAward());
        DecimalFormat format = new DecimalFormat("0.00");
        String strAward = format.format(f);
        SpannableStringBuilder builder;
        // Only a positive award is shown with its amount and red color.
        if (f > 0) {
        	builder = new SpannableStringBuilder("悬赏￥" + strAward + ": "
                    + item.getDes());
	        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
	        // The red span covers the three-character prefix, the amount and the colon with its
	        // space: for "12.50" that is 3 + 5 + 2 = 10 characters, which equals 5 +
	        // strAward.length().
	        builder.setSpan(redSpan, 0, 5 + strAward.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
        	// With a zero or negative award, the prefix appears without an amount and without
        	// color.
        	builder = new SpannableStringBuilder("悬赏: "
                    + item.getDes());
        }
        
        // Reset before the new text is set, on every bind.
        holder.sbDescription.resetExpandLabel();
        holder.sbDescription.setText(builder);
        
        // replace web links (not tel: links) with in-app link spans
        CharSequence text = holder.sbDescription.getText();  
        // The text is read back from the view because any URLSpan objects exist only on what the
        // view holds after setText; the builder above adds none.
        if (text instanceof Spannable) {  
            int end = text.length();  
            Spannable sp = (Spannable) holder.sbDescription.getText();  
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            // The copy keeps every span of the original, URLSpans included, and each non-tel link
            // range also gains a LinkClickSpan.
            SpannableStringBuilder style = new SpannableStringBuilder(text);  
            for (URLSpan url : urls) {
            	// A URL containing "tel:" anywhere keeps only its original span.
            	if(url.getURL().indexOf("tel:")<0) { 
	                LinkClickSpan myURLSpan = new LinkClickSpan(url.getURL());  
	                // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end
	                // but not at its start.
	                style.setSpan(myURLSpan, sp.getSpanStart(url),  
	                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            	}
            }  
            // Setting the copy replaces the text set above; when there were no URLSpans it carries
            // the same content and spans.
            holder.sbDescription.setText(style);  
        }  
        
        // The grid height is set from sbPicLayoutHeight on every bind, changing the current params
        // in place.
        LinearLayout.LayoutParams vlParams = (LinearLayout.LayoutParams) holder.sbPicLayout.getLayoutParams();
        vlParams.height = sbPicLayoutHeight;
        holder.sbPicLayout.setLayoutParams(vlParams);

        // All nine picture slots are reset to the empty drawable and their listeners cleared
        // before loading, so slots this item does not fill show no picture or tap target from the
        // previous item.
        holder.sbPic1.setImageResource(R.drawable.icon_empty);
        holder.sbPic2.setImageResource(R.drawable.icon_empty);
        holder.sbPic3.setImageResource(R.drawable.icon_empty);
        holder.sbPic4.setImageResource(R.drawable.icon_empty);
        holder.sbPic5.setImageResource(R.drawable.icon_empty);
        holder.sbPic6.setImageResource(R.drawable.icon_empty);
        holder.sbPic7.setImageResource(R.drawable.icon_empty);
        holder.sbPic8.setImageResource(R.drawable.icon_empty);
        holder.sbPic9.setImageResource(R.drawable.icon_empty);
        holder.sbPic1.setOnClickListener(null);
        holder.sbPic2.setOnClickListener(null);
        holder.sbPic3.setOnClickListener(null);
        holder.sbPic4.setOnClickListener(null);
        holder.sbPic5.setOnClickListener(null);
        holder.sbPic6.setOnClickListener(null);
        holder.sbPic7.setOnClickListener(null);
        holder.sbPic8.setOnClickListener(null);
        holder.sbPic9.setOnClickListener(null);

        // Only the first nine responses are shown, in list order; index i goes to slot i + 1, and
        // its tap sends the item URI with index i.
        List<MomentPhoto> piclist = item.getResponseList();
        for (int i = 0; i < piclist.size(); i++) {
            final MomentPhoto photo = piclist.get(i);
            if (i == 0) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic1);
                holder.sbPic1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // What 15 on the sb handler through sendShangbaPicClick, with the item URI
                        // and the zero-based picture index.
                        sendShangbaPicClick(uri, 0);
                    }
                });
            } else if (i == 1) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic2);
                holder.sbPic2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 1);
                    }
                });
            } else if (i == 2) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic3);
                holder.sbPic3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 2);
                    }
                });
            } else if (i == 3) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic4);
                holder.sbPic4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 3);
                    }
                });
            } else if (i == 4) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic5);
                holder.sbPic5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 4);
                    }
                });
            } else if (i == 5) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic6);
                holder.sbPic6.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 5);
                    }
                });
            } else if (i == 6) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic7);
                holder.sbPic7.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 6);
                    }
                });
            } else if (i == 7) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic8);
                holder.sbPic8.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 7);
                    }
                });
            } else if (i == 8) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.sbPic9);
                holder.sbPic9.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 8);
                    }
                });
            }
        }
        // sbPic10 is a tenth tile: with fewer than nine responses it shows the xs_ys drawable and
        // sends a reward request when tapped; at nine or more it shows icon_full.
        if (piclist.size() < 9) {
            holder.sbPic10.setImageResource(R.drawable.xs_ys);
            holder.sbPic10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Task id, user id and reward nick are read from the item at tap time.
                    sendRewardRequest(item.getTaskId(), item.getUserId(), item.getRewardNick());
                }
            });
        } else {
            holder.sbPic10.setImageResource(R.drawable.icon_full);
            // Replaces any reward listener a recycled row holds with one that does nothing.
            holder.sbPic10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //silenced
                }
            });
        }

        //bottom button bar
        holder.sbAwardCount.setText(item.getResponseList().size() + "人应赏");
        // The comment and praise counts come from item fields, while the responder line just above
        // is the size of the response list.
        holder.sbCommentCount.setText(item.getCommentCount() + "条评论");
        holder.sbPraiseCount.setText(item.getPraiseCount() + "个点赞");

        holder.sbShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaShareClick(taskId, uid);
            }
        });

        holder.sbCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaCommentClick(taskId, position);
            }
        });

        // The praised state is read from getTotalCount: zero shows the unpraised icon, any other
        // value the praised one.
        if (item.getTotalCount() == 0) {
            holder.sbPraiseImage.setImageResource(R.drawable.icon_praise);
        } else {
            holder.sbPraiseImage.setImageResource(R.drawable.icon_praised);
        }
        // As in the qs row, the icon and model switch on a tap while the count is zero, and what 4
        // goes to the sb handler on every tap.
        holder.sbPraiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getTotalCount() == 0) {
                    holder.sbPraiseImage.setImageResource(R.drawable.icon_praised);
                    item.setTotalCount(1);
                }
                sendShangbaPraiseClick(taskId, position);
            }
        });
    }

    /**
     * What 1 on the sb handler, with the task id in arg1, the publisher user id in arg2 and the
     * reward nick string in obj.
     */
    private void sendRewardRequest(int taskId, int uid, String nick) {
        Message message = shangbaHandler.obtainMessage(1);
        message.arg1 = taskId;
        message.arg2 = uid;
        message.obj = nick;
        message.sendToTarget();
    }

    /**
     * What 9 on the sb handler, with the uid in arg1 and the tapped view in obj.
     */
    public void sendShangbaHeaderClick(View v, int uid) {
        Message message = shangbaHandler.obtainMessage(9);
        message.arg1 = uid;
        message.obj = v;
        message.sendToTarget();
    }

    /**
     * What 15 on the sb handler, with the item URI in obj and the picture index in arg1.
     */
    private void sendShangbaPicClick(String uri, int index) {
    	Message message = shangbaHandler.obtainMessage(15);
    	message.obj = uri;
    	message.arg1 = index;
    	message.sendToTarget();
    }

    /**
     * What 7 on the sb handler, with the task id and row position.
     */
    public void sendShangbaDetailClick(int id, int position) {
        Message message = shangbaHandler.obtainMessage(7);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    /**
     * What 6 on the sb handler, with the task id and row position.
     */
    public void sendShangbaCommentClick(int id, int position) {
        Message message = shangbaHandler.obtainMessage(6);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    /**
     * What 5 on the sb handler, with the task id and publisher uid.
     */
    public void sendShangbaShareClick(int id, int uid) {

        Message message = shangbaHandler.obtainMessage(5);
        message.arg1 = id;
        message.arg2 = uid;
        message.sendToTarget();
    }

    /**
     * What 4 on the sb handler, with the task id and row position.
     */
    public void sendShangbaPraiseClick(int taskId, int position) {
        Message message = shangbaHandler.obtainMessage(4);
        message.arg1 = taskId;
        message.arg2 = position;
        message.sendToTarget();
    }

    /**
     * What 2 on the sb handler, with the publisher uid.
     */
    public void sendShangbaFollowClick(int uid) {
        Message message = shangbaHandler.obtainMessage(2);
        message.arg1 = uid;
        message.sendToTarget();
    }

    /**
     * Binds an xs row from a HomeRecommend and returns early when the item or holder is null. In
     * the bottom bar, only the responder count is written here, and no share, comment or praise
     * listeners are attached.
     */
    public void bindXuanshangItem(ViewHolder holder, final HomeRecommend item,
                                  final int position) {
        if (item == null || holder == null)
            return;

        // An empty publisher id maps to 0; a non-empty one must parse as an int, or parseInt
        // throws. With 0, a currentUserId of 0 treats the post as the user's own.
        int uid = 0;
        if(StringUtils.isEmpty(item.getPubUid()))
        	uid = 0;
        else
        	uid = Integer.parseInt(item.getPubUid());
        
        //type
        holder.xsTypeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOpenUrl("");
			}
        });
        // The type image is hidden right after its listener is set, so a hidden view receives no
        // taps while this row is bound.
        holder.xsTypeImage.setVisibility(View.GONE);

        // A final copy is needed because the anonymous listeners can capture only effectively
        // final locals, and uid is assigned in more than one place.
        final int userId = uid;
        //follow
        if (uid == currentUserId) {
            holder.xsFollowButton.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(item.getFocus()) && item.getFocus().equals("yes")) {
                holder.xsFollowButton.setVisibility(View.GONE);
            } else {
                holder.xsFollowButton.setVisibility(View.GONE);
            }
            // The follow listener is attached only for other users' posts and sends what 2 to the
            // home handler.
            holder.xsFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendXuanshangFollowClick(userId);
                }
            });
        }

        // Row taps send the whole HomeRecommend object as what 1 to the home handler.
        holder.xsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendXuanshangDetail(item);
            }
        });
        //user header, nick, time, des
        if (!item.getPubFace().equals("")) {
            ImageLoader.getInstance().displayImage(
                    item.getPubFace().contains("http://")
                            ? item.getPubFace()
                            : "http://" + OssConfig.ossBucketHost + "/" + item.getPubFace(), holder.xsPublisherHeader);
            holder.xsPublisherHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendXuanshangHeaderClick(view, userId);
                }
            });
        } else {
            // With no face, the fallback drawable is shown and the header listener is cleared for
            // the recycled row.
            holder.xsPublisherHeader.setImageResource(R.drawable.applogo9);
            holder.xsPublisherHeader.setOnClickListener(null);
        }

        // VIP is a string here, compared with "1", unlike the int field of the qs and sb models;
        // it must be non-null.
        if (item.getVip().equals("1")) {
            holder.xsPublisherVip.setVisibility(View.VISIBLE);
        } else {
            holder.xsPublisherVip.setVisibility(View.GONE);
        }

        holder.xsPublisherName.setText(item.getPubName());
        // Time and title are hidden on every bind, though the title text is still set.
        holder.xsPublishTime.setVisibility(View.GONE);

        holder.xsTitle.setText(item.getTitle());
        holder.xsTitle.setVisibility(View.GONE);

        holder.xsDescription.resetExpandLabel();
        if(StringUtils.isEmpty(item.getDes())) {
        	holder.xsDescription.setVisibility(View.GONE);
        }
        else {
        	holder.xsDescription.setVisibility(View.VISIBLE);
        	// The award string is shown as given, without the two-decimal formatting of the sb
        	// row; the red span follows the same 5 + length rule, so an award of "20" colors the
        	// first 7 characters.
        	String score = item.getAward();
            String spannable="悬赏￥"+score+": "+item.getDes();        
            SpannableStringBuilder builder = new SpannableStringBuilder(spannable); 
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 0, 5+score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.xsDescription.setText(builder); 
        }
        
        // The strip is one xs image tall, a quarter of the display width, set in place on the
        // current params.
        LinearLayout.LayoutParams vlParams = (LinearLayout.LayoutParams) holder.xsPicLayout.getLayoutParams();
        vlParams.height = xuanshangImageSize;
        holder.xsPicLayout.setLayoutParams(vlParams);
        // A tap on the picture strip also sends what 1 with the whole item.
        holder.xsPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendXuanshangDetail(item);
            }
        });
        
        // Up to three thumbnails are loaded: list index 0 into xsPic1, index 1 into xsPic2 and
        // index 2 into xsPic5; further pictures are ignored.
        for(int i=0; i<item.getPiclist().size(); i++){
        	PicInfo cover = item.getPiclist().get(i);
        	if(i==0){
        		ImageLoader.getInstance().displayImage(
                        cover.getThumb().contains("http://")
                                ? cover.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.xsPic1);
        	} else if(i==1){
        		ImageLoader.getInstance().displayImage(
                                cover.getThumb().contains("http://")
                                        ? cover.getThumb()
                                        : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.xsPic2);
        	} else if(i==2) {
        		ImageLoader.getInstance().displayImage(
                        cover.getThumb().contains("http://")
                                ? cover.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.xsPic5);
        	}
        }
        
        // Media 5 shows all four masks; any other value hides them.
        if(item.getMedia() == 5) {
	      	holder.xsPicMask1.setVisibility(View.VISIBLE);
	      	holder.xsPicMask2.setVisibility(View.VISIBLE);
	  		holder.xsPicMask3.setVisibility(View.VISIBLE);
	  		holder.xsPicMask4.setVisibility(View.VISIBLE);
      	} else {
      		holder.xsPicMask1.setVisibility(View.GONE);
      		holder.xsPicMask2.setVisibility(View.GONE);
      		holder.xsPicMask3.setVisibility(View.GONE);
      		holder.xsPicMask4.setVisibility(View.GONE);
      	}
        
        // When more than four people responded, xsText5 shows the surplus: a pcount of 7 gives
        // "+3". Four or fewer hides it.
        if(item.getPcount()-4 > 0) {
	        holder.xsText5.setVisibility(View.VISIBLE);
	              
	        int more = item.getPcount()-4;
	              
	        holder.xsText5.setText("+"+more);
	        
        }else{
        	holder.xsText5.setVisibility(View.GONE);
        }
        
      	// The same pcount is shown as the responder count.
      	holder.xsAwardCount.setText(item.getPcount()+"人应赏");
    }

    /**
     * What 2 on the home handler, with the publisher user id in arg1.
     */
    public void sendXuanshangFollowClick(int userId) {
        Message message = homeHandler.obtainMessage(2);
        message.arg1 = userId;
        message.sendToTarget();
    }

    /**
     * What 3 on the home handler, with the uid in arg1 and the tapped view in obj; tj face taps
     * also send what 3, but without a view.
     */
    public void sendXuanshangHeaderClick(View v, int uid) {
        Message message = homeHandler.obtainMessage(3);
        message.arg1 = uid;
        message.obj = v;
        message.sendToTarget();
    }

	/**
	 * Binds an ad row from AdInfo: the image, its height for the display width, the tap listener
	 * and the outer layout's spacing. A null ad or holder returns without changes.
	 */
	public void bindAdItem(ViewHolder holder, final AdInfo ad,
			final int position) {
		if (ad == null || holder == null)
			return;

		if(!StringUtils.isEmpty(ad.getImg())) {
			// This is the only load in the class that uses imageOptions, so only ads get the
			// placeholder and cache settings built in the constructor. An empty image string skips
			// the load and leaves the recycled image.
			ImageLoader.getInstance().displayImage(ad.getImg(), holder.adImage, imageOptions);
		}
		// When both size strings are present, the height is scaled to keep the ad's aspect ratio
		// at full display width: a 640 by 320 ad on a 1080-pixel display gets 320 * 1080 / 640 =
		// 540. A width of 0 throws ArithmeticException, and non-numeric strings throw from
		// parseInt. Without both sizes the previous params stay.
		if(!StringUtils.isEmpty(ad.getWidth()) && !StringUtils.isEmpty(ad.getHeight())) {
			int width = Integer.parseInt(ad.getWidth());
			int height = Integer.parseInt(ad.getHeight());
			// Both dimensions are MATCH_PARENT. The height is overwritten on the next line,
			// so only the width stays matched.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.height = height * DisplayUtil.getDisplayWidthPixels(mContext) / width;
			holder.adImage.setLayoutParams(params);
		}
		// A tap sends what 4 to the home handler with the AdInfo in obj.
		holder.adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendAdClick(ad);
			}
		});
		// On every bind the outer layout gets fresh params with 5 dp side margins, 10 dp top and
		// bottom padding and a white background.
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp3.leftMargin = DisplayUtil.dip2px(mContext, 5);
        lp3.rightMargin = DisplayUtil.dip2px(mContext, 5);
        int padding = DisplayUtil.dip2px(mContext, 10);
		holder.adLayout.setPadding(0, padding, 0, padding);
        holder.adLayout.setLayoutParams(lp3);
        holder.adLayout.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_white));
	}

	/**
	 * Fills up to three user slots from TJUserInfo.getUsers, in list order; entries past the third
	 * are ignored.
	 */
	private void bindTjUsers(ViewHolder holder, TJUserInfo tjinfo, int position) {
        holder.tjUserInfo.setText(tjinfo.getInfor());

        List<UserInfo> users = tjinfo.getUsers();
        // An empty list returns here. The info text is set before this return, so an empty list
        // still shows it. Indexes 1 and 2 are read only when present, and a missing or null user
        // skips that user's block.
        if (0 == users.size()) return;

        final UserInfo user1 = users.get(0);
        if (null != user1) {
            // A null or empty face shows the logo_03 drawable; otherwise the face follows the same
            // http and host rule as the other rows.
            if (null == user1.getFace() || user1.getFace().equals("")) {
                holder.tjUserFace1.setImageResource(R.drawable.logo_03);
            } else {
                ImageLoader.getInstance().displayImage(
                        user1.getFace().contains("http://")
                                ? user1.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + user1.getFace(), holder.tjUserFace1);
            }
            // A face tap sends what 3 to the home handler with this user's uid in arg1 and no view
            // in obj.
            holder.tjUserFace1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = homeHandler.obtainMessage(3);
                    message.arg1 = user1.getUid();
                    message.sendToTarget();
                }
            });

            holder.tjUserNick1.setText(user1.getNick());
            // A focus of "yes" shows the followed icon with a listener that does nothing,
            // replacing any follow listener a recycled row held; otherwise the follow icon sends
            // what 5 with the uid. Focus must be non-null.
            if (user1.getFocus().equals("yes")) {
                holder.tjUserFollowButton1.setImageResource(R.drawable.followed);
                holder.tjUserFollowButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                holder.tjUserFollowButton1.setImageResource(R.drawable.follow);
                holder.tjUserFollowButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = homeHandler.obtainMessage(5);
                        message.arg1 = user1.getUid();
                        message.sendToTarget();

                    }
                });
            }
        }

        // The second slot is filled only when the list has at least two entries and that entry is
        // non-null; the same face, tap and follow rules apply.
        final UserInfo user2 = users.size() > 1 ? users.get(1) : null;
        if (null != user2) {
            if (null == user2.getFace() || user2.getFace().equals("")) {
                holder.tjUserFace2.setImageResource(R.drawable.logo_03);
            } else {
                ImageLoader.getInstance().displayImage(
                        user2.getFace().contains("http://")
                                ? user2.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + user2.getFace(), holder.tjUserFace2);
            }
            holder.tjUserFace2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = homeHandler.obtainMessage(3);
                    message.arg1 = user2.getUid();
                    message.sendToTarget();
                }
            });

            holder.tjUserNick2.setText(user2.getNick());
            if (user2.getFocus().equals("yes")) {
                holder.tjUserFollowButton2.setImageResource(R.drawable.followed);
                holder.tjUserFollowButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                holder.tjUserFollowButton2.setImageResource(R.drawable.follow);
                holder.tjUserFollowButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = homeHandler.obtainMessage(5);
                        message.arg1 = user2.getUid();
                        message.sendToTarget();
                    }
                });
            }
        }

        // The third slot follows the same rules, with user3's uid in the what 3 and what 5
        // messages.
        final UserInfo user3 = users.size() > 2 ? users.get(2) : null;
        if (null != user3) {
            if (null == user3.getFace() || user3.getFace().equals("")) {
                holder.tjUserFace3.setImageResource(R.drawable.logo_03);
            } else {
                ImageLoader.getInstance().displayImage(
                        user3.getFace().contains("http://")
                                ? user3.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + user3.getFace(), holder.tjUserFace3);
            }
            holder.tjUserFace3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = homeHandler.obtainMessage(3);
                    message.arg1 = user3.getUid();
                    message.sendToTarget();
                }
            });

            holder.tjUserNick3.setText(user3.getNick());
            if (user3.getFocus().equals("yes")) {
                holder.tjUserFollowButton3.setImageResource(R.drawable.followed);
                holder.tjUserFollowButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                holder.tjUserFollowButton3.setImageResource(R.drawable.follow);
                holder.tjUserFollowButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = homeHandler.obtainMessage(5);
                        message.arg1 = user3.getUid();
                        message.sendToTarget();
                    }
                });
            }
        }
    }

    /**
     * Looks up the child views for one module; fields of the other modules stay null, so a holder
     * must only reach the binder of its own module, which getView ensures by matching view types.
     * Several layouts reuse the same id names, so one id resolves to a different view in each
     * layout.
     */
    private ViewHolder createViewHolder(View view, String module) {

        ViewHolder holder = new ViewHolder();

        if (module.equals("xs")) {
            holder.xsRoot = (LinearLayout) view.findViewById(R.id.xuanshang_root);
            holder.xsTopSpace = (LinearLayout) view.findViewById(R.id.top_space);

            holder.xsFollowButton = (ImageView) view.findViewById(R.id.moments_item_btn_follow);

            holder.xsTypeImage = (ImageView) view.findViewById(R.id.moments_item_type_img);
            holder.xsPublisherHeader = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
            holder.xsPublisherVip = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
            holder.xsPublisherName = (TextView) view.findViewById(R.id.moments_item_publisher_name);
            holder.xsPublishTime = (TextView) view.findViewById(R.id.moments_item_publisher_time);
            holder.xsTitle = (TextView) view.findViewById(R.id.moments_item_publish_title);
            holder.xsDescription = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);

            holder.xsPicLayout = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout);

            holder.xsPic1Layout = (FrameLayout) view.findViewById(R.id.moments_item_pic_1_layout);
            holder.xsPic2Layout = (FrameLayout) view.findViewById(R.id.moments_item_pic_2_layout);
            holder.xsPic3Layout = (FrameLayout) view.findViewById(R.id.moments_item_pic_3_layout);
            holder.xsPic4Layout = (FrameLayout) view.findViewById(R.id.moments_item_pic_4_layout);
            // Resolves the same id as the line above, so both fields refer to one view.
            holder.xsPic4Layout2 = (FrameLayout) view.findViewById(R.id.moments_item_pic_4_layout);

            holder.xsPic1 = (ImageView) view.findViewById(R.id.moments_item_pic_1);
            holder.xsPic2 = (ImageView) view.findViewById(R.id.moments_item_pic_2);
            holder.xsPic3 = (ImageView) view.findViewById(R.id.moments_item_pic_3);
            holder.xsPic4 = (ImageView) view.findViewById(R.id.moments_item_pic_4);
            holder.xsPic5 = (ImageView) view.findViewById(R.id.moments_item_pic_5);

            holder.xsPicMask1 = (ImageView) view.findViewById(R.id.moments_item_pic_mask_1);
            holder.xsPicMask2 = (ImageView) view.findViewById(R.id.moments_item_pic_mask_2);
            holder.xsPicMask3 = (ImageView) view.findViewById(R.id.moments_item_pic_mask_3);
            holder.xsPicMask4 = (ImageView) view.findViewById(R.id.moments_item_pic_mask_4);
            holder.xsText5 = (TextView) view.findViewById(R.id.moments_item_text_5);

            holder.xsAwardCount = (TextView) view.findViewById(R.id.moments_item_award_count);
            holder.xsCommentCount = (TextView) view.findViewById(R.id.moments_item_comment_count);
            holder.xsPraiseCount = (TextView) view.findViewById(R.id.moments_item_praise_count);

            holder.xsShareButton = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
            holder.xsCommentButton = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
            holder.xsPraiseButton = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);

            holder.xsPraiseImage = (ImageView) view.findViewById(R.id.moments_item_praise_img);
        }else if (module.equals("ad")) {
            holder.adImage = (ImageView) view.findViewById(R.id.ad_view);
            
            // Kept as a plain View, so the layout may use any view type for it.
            holder.adLine = view.findViewById(R.id.ad_view_line);
            
            holder.adLayout = (LinearLayout) view.findViewById(R.id.ad_item_layout);
        } else if (module.equals("qs")) {
            holder.qsRoot = (LinearLayout) view.findViewById(R.id.qiushang_root);
            holder.qsTopSpace = (LinearLayout) view.findViewById(R.id.top_space);

            holder.qsTypeImage = (ImageView) view.findViewById(R.id.moments_item_type_img);

            holder.qsFollowButton = (ImageView) view.findViewById(R.id.moments_item_btn_follow);
            holder.qsPublisherHeader = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
            holder.qsPublisherVip = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
            holder.qsPublisherName = (TextView) view.findViewById(R.id.moments_item_publisher_name);
            holder.qsPublishTime = (TextView) view.findViewById(R.id.moments_item_publisher_time);
            holder.qsTitle = (TextView) view.findViewById(R.id.moments_item_publish_title);
            holder.qsDescription = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);
            holder.qsContentLook = (TextView) view.findViewById(R.id.moments_item_content_look);

            holder.qsPicLayout1 = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout_1);
            holder.qsPicLayout1Pic1 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic1);
            holder.qsPicLayout1Count = (TextView) view.findViewById(R.id.moments_item_pic_layout_1_count);
            holder.qsPicLayout1Pic2 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic2);
            holder.qsPicLayout1Pic3 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic3);
            holder.qsPicLayout1Pic4 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic4);
            holder.qsPicLayout1Yifen = (TextView) view.findViewById(R.id.moments_item_pic_layout_1_yifen);
            holder.qsPicLayout2 = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout_2);
            holder.qsPicLayout2Pic = (ImageView) view.findViewById(R.id.moments_item_pic_layout_2_pic);
            holder.qsPicLayout2Type = (ImageView) view.findViewById(R.id.moments_item_pic_layout_2_type);
            holder.qsPicLayout2Title = (TextView) view.findViewById(R.id.moments_item_pic_layout_2_title);
            holder.qsPicLayout2Yifen = (ImageView) view.findViewById(R.id.moments_item_pic_layout_2_yifen);
            
            holder.qsPicLayout3 = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout_3);
            holder.qsPicLayout3Pic1 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_pic1);
            holder.qsPicLayout3Pic2 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_pic2);
            holder.qsPicLayout3Pic3 = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_pic3);
            holder.qsPicLayout3Num = (TextView) view.findViewById(R.id.moments_item_pic_layout_3_num);
            holder.qsPicLayout3Yifen = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_yifen);

            holder.qsAwardCount = (TextView) view.findViewById(R.id.moments_item_award_count);
            holder.qsCommentCount = (TextView) view.findViewById(R.id.moments_item_comment_count);
            holder.qsPraiseCount = (TextView) view.findViewById(R.id.moments_item_praise_count);

            holder.qsShareButton = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
            holder.qsCommentButton = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
            holder.qsPraiseButton = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);
            holder.qsPraiseImage = (ImageView) view.findViewById(R.id.moments_item_praise_img);
        } else if (module.equals("sb")) {
            holder.sbRoot = (LinearLayout) view.findViewById(R.id.shangba_root);
            holder.sbTopSpace = (LinearLayout) view.findViewById(R.id.top_space);

            holder.sbFollowButton = (ImageView) view.findViewById(R.id.moments_item_btn_follow);
            holder.sbTypeImage = (ImageView) view.findViewById(R.id.moments_item_type_img);
            holder.sbPublisherHeader = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
            holder.sbPublisherVip = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
            holder.sbPublisherName = (TextView) view.findViewById(R.id.moments_item_publisher_name);
            holder.sbPublishTime = (TextView) view.findViewById(R.id.moments_item_publisher_time);
            holder.sbDescription = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);

            holder.sbPicLayout = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout);

            holder.sbPic1 = (ImageView) view.findViewById(R.id.moments_item_pic_1);
            holder.sbPic2 = (ImageView) view.findViewById(R.id.moments_item_pic_2);
            holder.sbPic3 = (ImageView) view.findViewById(R.id.moments_item_pic_3);
            holder.sbPic4 = (ImageView) view.findViewById(R.id.moments_item_pic_4);
            holder.sbPic5 = (ImageView) view.findViewById(R.id.moments_item_pic_5);
            holder.sbPic6 = (ImageView) view.findViewById(R.id.moments_item_pic_6);
            holder.sbPic7 = (ImageView) view.findViewById(R.id.moments_item_pic_7);
            holder.sbPic8 = (ImageView) view.findViewById(R.id.moments_item_pic_8);
            holder.sbPic9 = (ImageView) view.findViewById(R.id.moments_item_pic_9);
            // The tenth tile used for the reward or full state in bindShangbaItem.
            holder.sbPic10 = (ImageView) view.findViewById(R.id.moments_item_pic_10);


            holder.sbAwardCount = (TextView) view.findViewById(R.id.moments_item_award_count);
            holder.sbCommentCount = (TextView) view.findViewById(R.id.moments_item_comment_count);
            holder.sbPraiseCount = (TextView) view.findViewById(R.id.moments_item_praise_count);

            holder.sbShareButton = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
            holder.sbCommentButton = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
            holder.sbPraiseButton = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);
            holder.sbPraiseImage = (ImageView) view.findViewById(R.id.moments_item_praise_img);

        } else if (module.equals("tj")) {
            holder.tjUserInfo = (TextView) view.findViewById(R.id.tj_user_infor);

            holder.tjUserLayout1 = (RelativeLayout) view.findViewById(R.id.tj_user_layout_1);
            holder.tjUserFace1 = (CircleImageView) view.findViewById(R.id.tj_user_face1);
            holder.tjUserNick1 = (TextView) view.findViewById(R.id.tj_user_nick1);
            holder.tjUserFollowButton1 = (ImageView) view.findViewById(R.id.tj_user_followed_btn1);

            holder.tjUserLayout2 = (RelativeLayout) view.findViewById(R.id.tj_user_layout_2);
            holder.tjUserFace2 = (CircleImageView) view.findViewById(R.id.tj_user_face2);
            holder.tjUserNick2 = (TextView) view.findViewById(R.id.tj_user_nick2);
            holder.tjUserFollowButton2 = (ImageView) view.findViewById(R.id.tj_user_followed_btn2);

            holder.tjUserLayout3 = (RelativeLayout) view.findViewById(R.id.tj_user_layout_3);
            holder.tjUserFace3 = (CircleImageView) view.findViewById(R.id.tj_user_face3);
            holder.tjUserNick3 = (TextView) view.findViewById(R.id.tj_user_nick3);
            holder.tjUserFollowButton3 = (ImageView) view.findViewById(R.id.tj_user_followed_btn3);
        }else if (module.equals("date")) {
        	holder.dateText = (TextView) view.findViewById(R.id.hot_date);
        }
        return holder;
    }

    /**
     * obtainMessage() without a what, followed by setting what and calling sendMessage, has the
     * same effect as obtainMessage(1) with sendToTarget; obj carries the whole HomeRecommend.
     */
    public void sendXuanshangDetail(HomeRecommend obj) {
        Message message = homeHandler.obtainMessage();
        message.what = 1;
        message.obj = obj;
        homeHandler.sendMessage(message);
    }

    /**
     * What 4 on the home handler, with the AdInfo in obj.
     */
    public void sendAdClick(AdInfo ad){
    	Message message = homeHandler.obtainMessage();
    	message.what = 4;
    	message.obj = ad;
    	homeHandler.sendMessage(message);
    }
    
    /**
     * Replaces the list reference without notifying the widget, so the caller must call
     * notifyDataSetChanged afterward. getCount calls size on whatever is stored, so the list must
     * not be null.
     */
    public void setList(List<HomeFeedItem> items) {
        mList = items;
    }

    /**
     * Calls bindQiushangItem directly for a caller holding a row's holder; the holder must come
     * from a qs row.
     */
    public void rebindQiushangItem(ViewHolder holder, Moment2 item, int position) {
        bindQiushangItem(holder, item, position);
    }

    /**
     * Calls bindShangbaItem directly; the holder must come from an sb row.
     */
    public void rebindShangbaItem(ViewHolder holder, Moment item, int position) {
        bindShangbaItem(holder, item, position);
    }

    /**
     * Takes effect only on the next bind, since own-post checks read currentUserId while binding.
     */
    public void setUserId(int id) {
        currentUserId = id;
    }

    /**
     * One flat holder for all six layouts; createViewHolder fills only the group for its module
     * (xs, ad, qs, sb, tj or date) and leaves the rest null.
     */
    class ViewHolder {

    	LinearLayout xsRoot;
    	LinearLayout xsTopSpace;
    	ImageView xsFollowButton;
        ImageView xsTypeImage;
    	CircleImageView xsPublisherHeader;
    	ImageView xsPublisherVip;
    	TextView xsPublisherName;
    	TextView xsPublishTime;
    	TextView xsTitle;
    	CollapsibleTextView2 xsDescription;
    	LinearLayout xsPicLayout;
    	FrameLayout xsPic1Layout;
    	FrameLayout xsPic2Layout;
    	FrameLayout xsPic3Layout;
    	FrameLayout xsPic4Layout;
    	FrameLayout xsPic4Layout2;
    	ImageView xsPic1;
    	ImageView xsPic2;
    	ImageView xsPic3;
    	ImageView xsPic4;
    	ImageView xsPic5;
    	ImageView xsPicMask1;
    	ImageView xsPicMask2;
    	ImageView xsPicMask3;
    	ImageView xsPicMask4;
    	TextView xsText5;
    	TextView xsAwardCount;
    	TextView xsCommentCount;
    	TextView xsPraiseCount;
    	LinearLayout xsShareButton;
    	LinearLayout xsCommentButton;
    	LinearLayout xsPraiseButton;
    	ImageView xsPraiseImage;
    	LinearLayout qsRoot;
        LinearLayout qsTopSpace;
        ImageView qsTypeImage;
        ImageView qsFollowButton;
        CircleImageView qsPublisherHeader;
        ImageView qsPublisherVip;
        TextView qsPublisherName;
        TextView qsPublishTime;
        TextView qsTitle;
        CollapsibleTextView2 qsDescription;
        TextView qsContentLook;
        LinearLayout qsPicLayout1;
        ImageView qsPicLayout1Pic1;
        TextView qsPicLayout1Count;
        ImageView qsPicLayout1Pic2;
        ImageView qsPicLayout1Pic3;
        ImageView qsPicLayout1Pic4;
        TextView qsPicLayout1Yifen;
        LinearLayout qsPicLayout2;
        ImageView qsPicLayout2Pic;
        ImageView qsPicLayout2Type;
        TextView qsPicLayout2Title;
        ImageView qsPicLayout2Yifen;
        LinearLayout qsPicLayout3;
        ImageView qsPicLayout3Pic1;
        ImageView qsPicLayout3Pic2;
        ImageView qsPicLayout3Pic3;
        TextView qsPicLayout3Num;
        ImageView qsPicLayout3Yifen;
        TextView qsAwardCount;
        TextView qsCommentCount;
        TextView qsPraiseCount;
        LinearLayout qsShareButton;
        LinearLayout qsCommentButton;
        LinearLayout qsPraiseButton;
        ImageView qsPraiseImage;

        LinearLayout sbRoot;
        LinearLayout sbTopSpace;
        ImageView sbFollowButton;
        ImageView sbTypeImage;
        CircleImageView sbPublisherHeader;
        ImageView sbPublisherVip;
        TextView sbPublisherName;
        TextView sbPublishTime;
        CollapsibleTextView2 sbDescription;
        LinearLayout sbPicLayout;
        ImageView sbPic1;
        ImageView sbPic2;
        ImageView sbPic3;
        ImageView sbPic4;
        ImageView sbPic5;
        ImageView sbPic6;
        ImageView sbPic7;
        ImageView sbPic8;
        ImageView sbPic9;
        ImageView sbPic10;
        TextView sbAwardCount;
        TextView sbCommentCount;
        TextView sbPraiseCount;
        LinearLayout sbShareButton;
        LinearLayout sbCommentButton;
        LinearLayout sbPraiseButton;
        ImageView sbPraiseImage;
        ImageView adImage;
        View adLine;
        
        TextView dateText;
        LinearLayout adLayout;

        RelativeLayout tjUserLayout1;
        CircleImageView tjUserFace1;
        TextView tjUserNick1;
        ImageView tjUserFollowButton1;
        RelativeLayout tjUserLayout2;
        CircleImageView tjUserFace2;
        TextView tjUserNick2;
        ImageView tjUserFollowButton2;
        RelativeLayout tjUserLayout3;
        CircleImageView tjUserFace3;
        TextView tjUserNick3;
        ImageView tjUserFollowButton3;
        TextView tjUserInfo;
    }

    /**
     * A click span placed over non-tel links in sb descriptions; it opens the link through
     * DeepLinkIntent using the adapter's context.
     */
    public class LinkClickSpan extends ClickableSpan {

        /**
         * The URL as found on the URLSpan it covers, with its scheme still present.
         */
        private String url;

        LinkClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
        	
			DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&" + 
					url.replaceAll("http://", "").replaceAll("https://", ""));
			// The removed scheme is passed on as isHttp: 1 for http, 2 for https, and no extra for
			// neither. A URL containing both strings is marked 1, because http is checked first.
			if(url.contains("http://"))
				intent.putExtra("isHttp", 1);
			else if(url.contains("https://"))
				intent.putExtra("isHttp", 2);
			// The activity is started only when the intent's handled flag is true; otherwise the
			// tap does nothing here.
			if (intent.handled){
                mContext.startActivity(intent);
			}
        }
    }
}
