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
 * List adapter for the home feed. It mixes six row types (xs, ad, qs, sb, tj, date) and reports
 * clicks as Messages to three handlers instead of acting on them.
 */
public class HomeFeedAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    private int gridItemSize;

    private List<HomeFeedItem> mList;
    private Handler homeHandler;
    private Handler qiushangHandler;
    private Handler shangbaHandler;

    private int mode;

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
    
    private DisplayImageOptions imageOptions;

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    /**
     * Delegates with mode 0.
     */
    public HomeFeedAdapter(Context context, List<HomeFeedItem> items, Handler h1, Handler h2, Handler h3, int userId) {
        this(context, items, h1, h2, h3, userId, 0);
    }

    public HomeFeedAdapter(Context context, List<HomeFeedItem> items, Handler h1, Handler h2, Handler h3, int userId,
                           int mode) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        // A null list becomes empty so getCount never throws. A non-null list is kept by
        // reference, so later changes to it appear after the caller notifies the adapter.
        if (items == null) mList = new ArrayList<>();
        else mList = items;
        homeHandler = h1;
        qiushangHandler = h2;
        shangbaHandler = h3;
        
        currentUserId = userId;
        
        // Built once and reused for every ad row bind.
        imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_qs) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_qs)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_qs)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// The picture block is three quarters of the usable width. With W = 1080 and 1dp = 3px:
		// (1080 - 96) * 3 / 4 = 738 px.
		qsPicLayoutHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 32)) * 3 / 4;
		
		// Two fifths of (W - 20dp) plus 5dp. With W = 1080 and 1dp = 3px: (1080 - 60) / 5 * 2 + 15
		// = 423 px. Integer division truncates before the multiply.
		sbPicLayoutHeight = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 20)) / 5 * 2 + DisplayUtil.dip2px(mContext, 5);
		
		xuanshangImageSize = DisplayUtil.getDisplayWidthPixels(mContext) / 4;
		// Each image after the first is shifted left by this many pixels, so it advances by (W -
		// 30dp - size) / 7. With W = 1080 and 1dp = 3px: size 270, step (1080 - 90 - 270) / 7 =
		// 102, overlap 168. Eight images then span 270 + 7 * 102 = 984 px.
		xuanshangOverlap = xuanshangImageSize - (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 30) - xuanshangImageSize) / 7;
		firstImageParams = new LinearLayout.LayoutParams(xuanshangImageSize, xuanshangImageSize);
		firstImageParams.leftMargin = 0;
		overlapImageParams = new LinearLayout.LayoutParams(xuanshangImageSize, xuanshangImageSize);
		overlapImageParams.leftMargin = -xuanshangOverlap;
		
		fullImageSize = DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 10);
		tallImageHeight = DisplayUtil.dip2px(mContext, 253);
		imageHeight     = DisplayUtil.dip2px(mContext, 216);
		// Scales 372 px on a 1080 px wide screen in proportion to the actual width. The multiply
		// comes first so the ratio is not truncated to zero, giving 372 at 1080 and 248 at 720.
		pic3Size        = DisplayUtil.getDisplayWidthPixels(mContext) * 372/1080;
		// Three columns across W minus 48dp. With W = 1080 and 1dp = 3px: (1080 - 144) / 3 = 312
		// px.
		gridItemSize    = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 48)) / 3;
		fullImageParams = new RelativeLayout.LayoutParams(fullImageSize, fullImageSize);
		
		// Three square thumbs across W minus 16dp. With W = 1080 and 1dp = 3px: (1080 - 48) / 3 =
		// 344 px. The margin variant adds a 3dp right gap.
		thumbSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 16)) / 3;
		thumbParamsWithMargin = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		thumbParamsWithMargin.rightMargin = DisplayUtil.dip2px(mContext, 3);
		
		thumbParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		
		followBtnSize = DisplayUtil.dip2px(mContext, 22);
		followBtnParams = new LinearLayout.LayoutParams(followBtnSize, followBtnSize);
		followBtnParams.setMargins(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5),
				DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 5));
		
		orangeColor = mContext.getResources().getColor(R.color.qiezi_orange);
		lightGrayColor = mContext.getResources().getColor(R.color.qiezi_lightgray);
		h3TextSize = mContext.getResources().getDimension(R.dimen.text_size_h3);
		blackColor = mContext.getResources().getColor(R.color.qiezi_black);
		topicLabelBackground = R.drawable.bg_cornerrect_topic_label;

        this.mode = mode;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public HomeFeedItem getListItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the item's type string to a view type id in 0..5. These ids must stay below
        // getViewTypeCount(), and getView and createViewHolder rely on the same mapping. A null
        // type throws here.
        if (getListItem(position).getType().equals("xs")) return 3;
        else if (getListItem(position).getType().equals("ad")) return 0;
        else if (getListItem(position).getType().equals("qs")) return 1;
        else if (getListItem(position).getType().equals("sb")) return 2;
        else if (getListItem(position).getType().equals("tj")) return 4;
        else if (getListItem(position).getType().equals("date")) return 5;
        
        // Any unrecognised type string is treated as "xs", so it is inflated and bound as a xs
        // row.
        return 3;
    }

    /**
     * Must equal the number of distinct ids returned by getItemViewType. A smaller value lets the
     * list hand a recycled view of the wrong layout to getView.
     */
    @Override
    public int getViewTypeCount() {
        // view type count
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            if (getItemViewType(position) == 3) {
                // Inflating with a null parent drops the layout_ attributes on each layout's root.
                // Sizes that matter are set in code during binding instead.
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
            // The holder is stored on the view, so a recycled convertView comes back with the
            // holder built for its type. This works only because recycling is per view type.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding is dispatched on the same type id that chose the layout, so each bind method
        // only touches holder fields that createViewHolder filled for that module.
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
     * Reformats "yyyy-MM-dd" to a two-digit month and day with the hot-list suffix, so month 5,
     * day 3 becomes "05月03日热榜".
     */
    private void bindHotDate(ViewHolder holder, String date, int position) {
    	try {
    		Log.v("setHotDateInfo", date);
    		DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			Date d = dfDate.parse(date);
	    	DateFormat dfDate1 = new SimpleDateFormat("MM月dd日热榜");
	    	String s = dfDate1.format(d);
	    	Log.v("setHotDateInfo", s);
	    	holder.WE.setText(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}    	   
	}

	public void bindQiushangItem(final ViewHolder holder, final Moment2 item, final int position) {
        if (null == item) return;
        final int id = item.getId();
        final int uid = item.getUid();
        final String uri = item.getUri();
        
        // type
        holder.UO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendQiushangDetail(id, position);
            }
        });
        holder.Xr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The channel URI is read from the list when the click happens, not when the row
				// is bound. It reflects whatever item is at this position then.
				sendOpenUrl(getListItem(position).getChannelUri());
			}
		});

        // follow
        if (item.getUid() == currentUserId) {
            holder.Xs.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(item.getFollow()) && 
            		item.getFollow().equals("yes")) {
                holder.Xs.setVisibility(View.GONE);
            } else {
                holder.Xs.setVisibility(View.GONE);
            }
            holder.Xs.setOnClickListener(new View.OnClickListener() {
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
                            : "http://" + OssConfig.ossBucketHost + "/" + item.getFace(), holder.Xt);
            holder.Xt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendHeaderClick(view, uid);
                }
            });
        }else{
        	// An empty face shows the app logo. A null face throws on equals.
        	holder.Xt.setImageResource(R.drawable.applogo9);
        	holder.Xt.setOnClickListener(null);
        }

        if (item.getVip() == 1) {
            holder.Xu.setVisibility(View.VISIBLE);
        } else {
            holder.Xu.setVisibility(View.GONE);
        }

        holder.Xv.setText(item.getNickname());
        holder.Xw.setText(formatPostTime(item.getTime()));
        
        // The formatted time is empty only when getTime() itself is empty. The parse then fails
        // and the input is returned as is.
        if(StringUtils.isEmpty(formatPostTime(item.getTime()))) {
        	holder.Xw.setVisibility(View.GONE);
        } else {
        	holder.Xw.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(item.getTitle())) {
            holder.Xx.setVisibility(View.VISIBLE);
            holder.Xx.setText(item.getTitle());
        } else {
            holder.Xx.setVisibility(View.GONE);
        }
        
        holder.Xy.resetExpandLabel();
        if (StringUtils.isEmpty(item.getDes())) {
        	holder.Xy.setVisibility(View.GONE);	
        }
        else
        {
        	holder.Xy.setVisibility(View.VISIBLE);
        	holder.Xy.setText(item.getDes());
        }

        if (item.getMode() == 1) {
            holder.Vl.setVisibility(View.VISIBLE);
            holder.Vs.setVisibility(View.GONE);
            holder.XB.setVisibility(View.GONE);
            holder.Vl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenUrl(uri);
                }
            });

            LinearLayout.LayoutParams vlParams = (LinearLayout.LayoutParams) holder.Vl.getLayoutParams();
            // The picture block height is fixed in code for every mode-1 row, because the inflated
            // layout does not keep its root size.
            vlParams.height = qsPicLayoutHeight;
            holder.Vl.setLayoutParams(vlParams);

            // Pictures are placed by their order field, not their list position. Orders 1 to 4
            // fill the four slots, any other order is ignored, and a missing order leaves that
            // slot's previous image.
            for (Photo cover : item.getPiclist()) {
                // Order 1 is the large slot and loads the full picture. The others load
                // thumbnails.
                if (cover.getOrder() == 1) {
                    ImageLoader.getInstance().displayImage(
                            cover.getOrg().contains("http://")
                                    ? cover.getOrg()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getOrg(), holder.Vm);
                } else if (cover.getOrder() == 2) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                                    ? cover.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.Vo);
                } else if (cover.getOrder() == 3) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                                    ? cover.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.Vp);
                } else if (cover.getOrder() == 4) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                                    ? cover.getThumb()
                                    : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.Vq);
                }
            }
            holder.Vr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPicClick(id, position);
                }
            });
            holder.Vn.setText(item.getAlbumCount() + "");
        } else if(item.getMode()==5) {
        	holder.Vl.setVisibility(View.GONE);
            holder.Vs.setVisibility(View.GONE);
            holder.XB.setVisibility(View.VISIBLE);
            holder.XB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenUrl(uri);
                }
            });
            
            // One params object is read from XC and then set on all three images. They share it,
            // so all three are pic3Size squares and any later change to it affects all three.
            FrameLayout.LayoutParams vlParams = (FrameLayout.LayoutParams) holder.XC.getLayoutParams();
    		vlParams.height = pic3Size;
    		vlParams.width  = pic3Size;
    		holder.XC.setLayoutParams(vlParams);
    		holder.XD.setLayoutParams(vlParams);
    		holder.XE.setLayoutParams(vlParams);
    		
			for (Photo cover : item.getPiclist()) {
                if (cover.getOrder() == 1) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                            	? cover.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.XC);
                } else if (cover.getOrder() == 2) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                            	? cover.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.XD);
                } else if (cover.getOrder() == 3) {
                    ImageLoader.getInstance().displayImage(
                            cover.getThumb().contains("http://")
                            	? cover.getThumb() : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.XE);
                }
            }
			holder.XG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPicClick(id, position);
                }
            });
			
			// Shows the picture count minus two. A count of 5 gives "+3".
			holder.XF.setText("+"+(item.getAlbumCount()-2));
        } else {
            holder.Vl.setVisibility(View.GONE);
            holder.Vs.setVisibility(View.VISIBLE);
            holder.XB.setVisibility(View.GONE);
            holder.Vs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendOpenUrl(uri);
                }
            });

            ImageLoader.getInstance().displayImage(item.getThumb().contains("http://")
                    ? item.getThumb()
                    : "http://" + OssConfig.ossBucketHost + "/" + item.getThumb(), holder.Vt);
            holder.Vu.setText(item.getTitle());
            holder.Vv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPicClick(id, position);
                }
            });
            // The type icon is hidden first so a recycled row does not keep a video or audio
            // badge. Only modes 2 and 3 show one.
            holder.XA.setVisibility(View.GONE);
            if (item.getMode() == 2) {
                holder.XA.setVisibility(View.VISIBLE);
                holder.XA.setImageResource(R.drawable.icon_video);
            } else if (item.getMode() == 3) {
                holder.XA.setVisibility(View.VISIBLE);
                holder.XA.setImageResource(R.drawable.icon_audio);
            }
        }

        // bottom button bar
        holder.Xc.setText(item.getAwardCount() + "人打赏");
        holder.WZ.setText(item.getDiscussCount() + "条评论");
        holder.Xa.setText(item.getPraise() + "个点赞");

        
        holder.XH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShareClick(id, uid);
            }
        });
        holder.XI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommentClick(id, position);
            }
        });

        // getViewCount is used here as the current user's praised flag. Zero means not praised
        // yet.
        if (item.getViewCount() == 0) {
            holder.XK.setImageResource(R.drawable.icon_praise);
        } else {
            holder.XK.setImageResource(R.drawable.icon_praised);
        }
        // The icon and the flag are updated locally before the message is sent, so the row shows
        // praised at once. The message is sent on every click, including when the row was already
        // praised.
        holder.XJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getViewCount() == 0) {
                    holder.XK.setImageResource(R.drawable.icon_praised);
                    item.setViewCount(1);
                }
                sendPraiseClick(id, position);
            }
        });
    }

    /**
     * qiushangHandler codes: 11 picture, 2 follow, 9 header (obj = view), 5 share (arg2 = uid), 4
     * praise, 6 comment, 7 detail, 16 open URL (obj = uri). Any change must be matched in that
     * handler.
     */
    public void sendPicClick(int id, int position) {
        Message message = qiushangHandler.obtainMessage(11);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    public void sendFollowUser(int uid) {

    	Message message = qiushangHandler.obtainMessage(2);
    	message.arg1 = uid;
    	message.sendToTarget();

    }

    public void sendHeaderClick(View v, int uid) {

    	Message message = qiushangHandler.obtainMessage(9);
    	message.arg1 = uid;
    	message.obj = v;
    	message.sendToTarget();

    }

    public void sendShareClick(int id, int uid) {
        Message message = qiushangHandler.obtainMessage(5);
        message.arg1 = id;
        message.arg2 = uid;
        message.sendToTarget();
    }

    public void sendPraiseClick(int id, int positon) {
        Message message = qiushangHandler.obtainMessage(4);
        message.arg1 = id;
        message.arg2 = positon;
        message.sendToTarget();
    }

    public void sendCommentClick(int id, int position) {

        Message message = qiushangHandler.obtainMessage(6);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    private void sendQiushangDetail(int mid, int index) {
        Message message = qiushangHandler.obtainMessage(7);
        message.arg1 = mid;
        message.arg2 = index;
        message.sendToTarget();
    }
    /**
     * Every row type sends open-URL requests here, including sb and xs rows, so qiushangHandler
     * must be non-null even when only those rows are shown.
     */
    private void sendOpenUrl(String uri) {
    	Message message = qiushangHandler.obtainMessage(16);
    	message.obj = uri;
    	message.sendToTarget();
    }

    /**
     * Returns "今天 " or "昨天 " plus the time part for posts since yesterday's midnight. Anything
     * older, or anything that fails to parse, is returned unchanged. A new SimpleDateFormat per
     * call means no instance is shared.
     */
    private String formatPostTime(String postTime) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedPostTime = postTime;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long today = cal.getTimeInMillis();
        // Yesterday's midnight is derived from today's midnight, so both bounds follow the
        // device's local time zone.
        cal.add(Calendar.DATE, -1);
        long yestoday = cal.getTimeInMillis();
        try {
            Date date = df.parse(postTime);
            // Timestamps later than now still count as today, because only the lower bound is
            // checked.
            if (date.getTime() >= today) {
                // In "yyyy-MM-dd HH:mm:ss" the first 11 characters are the date and a space.
                // substring(11) leaves "HH:mm:ss", for example "今天 14:20:00".
                formattedPostTime = "今天 " + postTime.substring(11, postTime.length());
            } else if (date.getTime() >= yestoday && date.getTime() < today) {
                formattedPostTime = "昨天 " + postTime.substring(11, postTime.length());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedPostTime;
    }

    public void bindShangbaItem(final ViewHolder holder, final Moment item, final int position) {

        if (item == null) return;
        final int taskId = item.getTaskId();
        final int uid = item.getUserId();
        final String uri = item.getUri();
        //type
        holder.VF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaDetailClick(taskId, position);
            }
        });
        holder.XL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOpenUrl(getListItem(position).getChannelUri());
			}
		});

        //follow
        if (item.getUserId() == currentUserId) {
            holder.VH.setVisibility(View.GONE);
        } else {
            if (item.getFocus().equals("yes")) {
                holder.VH.setImageResource(R.drawable.followed);
                holder.VH.setVisibility(View.GONE);
            } else {
                holder.VH.setImageResource(R.drawable.follow);
                holder.VH.setVisibility(View.GONE);
            }
            
            holder.VH.setOnClickListener(new View.OnClickListener() {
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
                            : "http://" + OssConfig.ossBucketHost + "/" + item.getFace(), holder.VI);
        } else {
        	holder.VI.setImageResource(R.drawable.applogo9);
        }
        holder.VI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaHeaderClick(view, uid);
            }
        });

        if (item.getVip() == 1) {
            holder.VJ.setVisibility(View.VISIBLE);
        } else {
            holder.VJ.setVisibility(View.GONE);
        }

        holder.VK.setText(item.getNickname());
        holder.VL.setText(formatPostTime(item.getTime()));
        
        if(StringUtils.isEmpty(formatPostTime(item.getTime()))) {
            holder.VL.setVisibility(View.GONE);
        } else {
            holder.VL.setVisibility(View.VISIBLE);
        }
        
        // The award must be a numeric string. Null or non-numeric input throws, and the whole row
        // bind stops at this point.
        float f = Float.parseFloat(item.getAward());
        DecimalFormat format = new DecimalFormat("0.00");
        String strAward = format.format(f);
        SpannableStringBuilder builder;
        // A zero or negative award omits the amount and the colouring and shows only "悬赏: ".
        if (f > 0) {
        	builder = new SpannableStringBuilder("悬赏￥" + strAward + ": "
                    + item.getDes());
	        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
	        // "悬赏￥" is three characters and ": " is two, so 5 plus the amount's length colours the
	        // prefix through the colon and space. For an award of "12.5", strAward is "12.50" and
	        // the red span covers 0..10, which is "悬赏￥12.50: ".
	        builder.setSpan(redSpan, 0, 5 + strAward.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
        	builder = new SpannableStringBuilder("悬赏: "
                    + item.getDes());
        }
        
        holder.VM.resetExpandLabel();
        holder.VM.setText(builder);
        
        // replace web links (not tel: links) with in-app link spans
        CharSequence text = holder.VM.getText();  
        if (text instanceof Spannable) {  
            int end = text.length();  
            Spannable sp = (Spannable) holder.VM.getText();  
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            SpannableStringBuilder style = new SpannableStringBuilder(text);  
            for (URLSpan url : urls) {
            	// tel: links are left with their plain URLSpan only.
            	if(url.getURL().indexOf("tel:")<0) { 
	                LinkClickSpan myURLSpan = new LinkClickSpan(url.getURL());  
	                style.setSpan(myURLSpan, sp.getSpanStart(url),  
	                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            	}
            }  
            holder.VM.setText(style);  
        }  
        
        LinearLayout.LayoutParams vlParams = (LinearLayout.LayoutParams) holder.XM.getLayoutParams();
        // The nine-slot grid height is set on each bind from the value computed once in the
        // constructor.
        vlParams.height = sbPicLayoutHeight;
        holder.XM.setLayoutParams(vlParams);

        // Holders are recycled across rows. Every one of the nine slots is reset to the empty icon
        // and loses its listener first. Without this, a row with fewer responses would keep the
        // previous row's thumbnails and click targets.
        holder.XN.setImageResource(R.drawable.icon_empty);
        holder.XO.setImageResource(R.drawable.icon_empty);
        holder.XP.setImageResource(R.drawable.icon_empty);
        holder.XQ.setImageResource(R.drawable.icon_empty);
        holder.XR.setImageResource(R.drawable.icon_empty);
        holder.XS.setImageResource(R.drawable.icon_empty);
        holder.XT.setImageResource(R.drawable.icon_empty);
        holder.XU.setImageResource(R.drawable.icon_empty);
        holder.XV.setImageResource(R.drawable.icon_empty);
        holder.XN.setOnClickListener(null);
        holder.XO.setOnClickListener(null);
        holder.XP.setOnClickListener(null);
        holder.XQ.setOnClickListener(null);
        holder.XR.setOnClickListener(null);
        holder.XS.setOnClickListener(null);
        holder.XT.setOnClickListener(null);
        holder.XU.setOnClickListener(null);
        holder.XV.setOnClickListener(null);

        // Only indexes 0 to 8 have a slot. Responses beyond the ninth are not shown, but the "人应赏"
        // count below still uses the full list size.
        List<MomentPhoto> piclist = item.getResponseList();
        for (int i = 0; i < piclist.size(); i++) {
            final MomentPhoto photo = piclist.get(i);
            if (i == 0) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XN);
                holder.XN.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 0);
                    }
                });
            } else if (i == 1) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XO);
                holder.XO.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 1);
                    }
                });
            } else if (i == 2) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XP);
                holder.XP.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 2);
                    }
                });
            } else if (i == 3) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XQ);
                holder.XQ.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 3);
                    }
                });
            } else if (i == 4) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XR);
                holder.XR.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 4);
                    }
                });
            } else if (i == 5) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XS);
                holder.XS.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 5);
                    }
                });
            } else if (i == 6) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XT);
                holder.XT.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 6);
                    }
                });
            } else if (i == 7) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XU);
                holder.XU.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 7);
                    }
                });
            } else if (i == 8) {
                ImageLoader.getInstance().displayImage(
                        photo.getThumb().contains("http://")
                                ? photo.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.XV);
                holder.XV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        sendShangbaPicClick(uri, 8);
                    }
                });
            }
        }
        // The tenth slot is the action button. Below nine responses it sends a reward request. At
        // nine or more it shows the full icon and gets an empty listener, which replaces the
        // request listener left by a recycled row.
        if (piclist.size() < 9) {
            holder.XW.setImageResource(R.drawable.xs_ys);
            holder.XW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRewardRequest(item.getTaskId(), item.getUserId(), item.getRewardNick());
                }
            });
        } else {
            holder.XW.setImageResource(R.drawable.icon_full);
            holder.XW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //silenced
                }
            });
        }

        //bottom button bar
        holder.Xg.setText(item.getResponseList().size() + "人应赏");
        holder.Xd.setText(item.getCommentCount() + "条评论");
        holder.Xe.setText(item.getPraiseCount() + "个点赞");

        holder.VN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaShareClick(taskId, uid);
            }
        });

        holder.VP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShangbaCommentClick(taskId, position);
            }
        });

        // getTotalCount plays the same praised-flag role for sb rows as getViewCount does for qs
        // rows.
        if (item.getTotalCount() == 0) {
            holder.VS.setImageResource(R.drawable.icon_praise);
        } else {
            holder.VS.setImageResource(R.drawable.icon_praised);
        }
        // Optimistic local update as in qs rows. The praise message goes out on every click.
        holder.VR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getTotalCount() == 0) {
                    holder.VS.setImageResource(R.drawable.icon_praised);
                    item.setTotalCount(1);
                }
                sendShangbaPraiseClick(taskId, position);
            }
        });
    }

    /**
     * shangbaHandler codes: 1 reward (obj = reward nick), 9 header, 15 picture (obj = uri, arg1 =
     * slot index), 7 detail, 6 comment, 5 share, 4 praise, 2 follow.
     */
    private void sendRewardRequest(int taskId, int uid, String nick) {
        Message message = shangbaHandler.obtainMessage(1);
        message.arg1 = taskId;
        message.arg2 = uid;
        message.obj = nick;
        message.sendToTarget();
    }

    public void sendShangbaHeaderClick(View v, int uid) {
        Message message = shangbaHandler.obtainMessage(9);
        message.arg1 = uid;
        message.obj = v;
        message.sendToTarget();
    }

    private void sendShangbaPicClick(String uri, int index) {
    	Message message = shangbaHandler.obtainMessage(15);
    	message.obj = uri;
    	message.arg1 = index;
    	message.sendToTarget();
    }

    public void sendShangbaDetailClick(int id, int position) {
        Message message = shangbaHandler.obtainMessage(7);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    public void sendShangbaCommentClick(int id, int position) {
        Message message = shangbaHandler.obtainMessage(6);
        message.arg1 = id;
        message.arg2 = position;
        message.sendToTarget();
    }

    public void sendShangbaShareClick(int id, int uid) {

        Message message = shangbaHandler.obtainMessage(5);
        message.arg1 = id;
        message.arg2 = uid;
        message.sendToTarget();
    }

    public void sendShangbaPraiseClick(int taskId, int position) {
        Message message = shangbaHandler.obtainMessage(4);
        message.arg1 = taskId;
        message.arg2 = position;
        message.sendToTarget();
    }

    public void sendShangbaFollowClick(int uid) {
        Message message = shangbaHandler.obtainMessage(2);
        message.arg1 = uid;
        message.sendToTarget();
    }

    public void bindXuanshangItem(ViewHolder holder, final HomeRecommend item,
                                  final int position) {
        if (item == null || holder == null)
            return;

        int uid = 0;
        // An empty publisher id becomes 0. A non-numeric id throws NumberFormatException.
        if(StringUtils.isEmpty(item.getPubUid()))
        	uid = 0;
        else
        	uid = Integer.parseInt(item.getPubUid());
        
        //type
        holder.XX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOpenUrl("");
			}
        });
        holder.XX.setVisibility(View.GONE);

        final int userId = uid;
        //follow
        if (uid == currentUserId) {
            holder.Wg.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(item.getFocus()) && item.getFocus().equals("yes")) {
                holder.Wg.setVisibility(View.GONE);
            } else {
                holder.Wg.setVisibility(View.GONE);
            }
            holder.Wg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendXuanshangFollowClick(userId);
                }
            });
        }

        holder.We.setOnClickListener(new View.OnClickListener() {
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
                            : "http://" + OssConfig.ossBucketHost + "/" + item.getPubFace(), holder.Wi);
            holder.Wi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendXuanshangHeaderClick(view, userId);
                }
            });
        } else {
            holder.Wi.setImageResource(R.drawable.applogo9);
            holder.Wi.setOnClickListener(null);
        }

        // The vip flag is a string here, compared to "1", while qs and sb items use an int.
        if (item.getVip().equals("1")) {
            holder.Wj.setVisibility(View.VISIBLE);
        } else {
            holder.Wj.setVisibility(View.GONE);
        }

        holder.Wk.setText(item.getPubName());
        holder.Wl.setVisibility(View.GONE);

        holder.Wm.setText(item.getTitle());
        holder.Wm.setVisibility(View.GONE);

        holder.Wn.resetExpandLabel();
        if(StringUtils.isEmpty(item.getDes())) {
        	holder.Wn.setVisibility(View.GONE);
        }
        else {
        	holder.Wn.setVisibility(View.VISIBLE);
        	String score = item.getAward();
            String spannable="悬赏￥"+score+": "+item.getDes();        
            SpannableStringBuilder builder = new SpannableStringBuilder(spannable); 
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // Same span arithmetic as the sb rows, but the award string is used exactly as
            // received, with no reformatting. An award of "8" colours 0..6, which is "悬赏￥8: ".
            builder.setSpan(redSpan, 0, 5+score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.Wn.setText(builder); 
        }
        
        LinearLayout.LayoutParams vlParams = (LinearLayout.LayoutParams) holder.XY.getLayoutParams();
        // The picture strip is one image tall, a quarter of the screen width, for example 270 px
        // on a 1080 px screen.
        vlParams.height = xuanshangImageSize;
        holder.XY.setLayoutParams(vlParams);
        holder.XY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendXuanshangDetail(item);
            }
        });
        
        // Only the first three thumbnails are loaded. Further entries are counted by getPcount but
        // not shown.
        for(int i=0; i<item.getPiclist().size(); i++){
        	PicInfo cover = item.getPiclist().get(i);
        	if(i==0){
        		ImageLoader.getInstance().displayImage(
                        cover.getThumb().contains("http://")
                                ? cover.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.Ye);
        	} else if(i==1){
        		ImageLoader.getInstance().displayImage(
                                cover.getThumb().contains("http://")
                                        ? cover.getThumb()
                                        : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.Yf);
        	} else if(i==2) {
        		ImageLoader.getInstance().displayImage(
                        cover.getThumb().contains("http://")
                                ? cover.getThumb()
                                : "http://" + OssConfig.ossBucketHost + "/" + cover.getThumb(), holder.Yi);
        	}
        }
        
        // Media 5 shows all four mask overlays. Any other media value hides them.
        if(item.getMedia() == 5) {
	      	holder.Yj.setVisibility(View.VISIBLE);
	      	holder.Yk.setVisibility(View.VISIBLE);
	  		holder.Yl.setVisibility(View.VISIBLE);
	  		holder.Ym.setVisibility(View.VISIBLE);
      	} else {
      		holder.Yj.setVisibility(View.GONE);
      		holder.Yk.setVisibility(View.GONE);
      		holder.Yl.setVisibility(View.GONE);
      		holder.Ym.setVisibility(View.GONE);
      	}
        
        // Shows how many go beyond four. A count of 7 gives "+3", and four or fewer hides the
        // label.
        if(item.getPcount()-4 > 0) {
	        holder.Yn.setVisibility(View.VISIBLE);
	              
	        int more = item.getPcount()-4;
	              
	        holder.Yn.setText("+"+more);
	        
        }else{
        	holder.Yn.setVisibility(View.GONE);
        }
        
      	holder.Yo.setText(item.getPcount()+"人应赏");
    }

    /**
     * homeHandler codes used here: 1 detail (obj = item), 2 follow, 3 header, 4 ad click (obj =
     * ad), and 5 follow from tj rows.
     */
    public void sendXuanshangFollowClick(int userId) {
        Message message = homeHandler.obtainMessage(2);
        message.arg1 = userId;
        message.sendToTarget();
    }

    public void sendXuanshangHeaderClick(View v, int uid) {
        Message message = homeHandler.obtainMessage(3);
        message.arg1 = uid;
        message.obj = v;
        message.sendToTarget();
    }

	public void bindAdItem(ViewHolder holder, final AdInfo ad,
			final int position) {
		if (ad == null || holder == null)
			return;

		if(!StringUtils.isEmpty(ad.getImg())) {
			ImageLoader mDx9ImageFetcher = ImageLoader.getInstance();
			mDx9ImageFetcher.displayImage(ad.getImg(), holder.QZ, imageOptions);
		}
		// The image is resized only when both dimensions are present. Otherwise the view keeps
		// whatever layout params it already has, including those set for an earlier ad on a
		// recycled row.
		if(!StringUtils.isEmpty(ad.getWidth()) && !StringUtils.isEmpty(ad.getHeight())) {
			int width = Integer.parseInt(ad.getWidth());
			int height = Integer.parseInt(ad.getHeight());
			// Both dimensions are MATCH_PARENT. The height is overwritten on the next line,
			// so only the width stays matched.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			// Keeps the ad's aspect ratio at full screen width. A 640x200 ad on a 1080 px screen
			// gets 200 * 1080 / 640 = 337 px. A width of "0" throws ArithmeticException, and a
			// non-numeric value throws NumberFormatException.
			params.height = height * DisplayUtil.getDisplayWidthPixels(mContext) / width;
			holder.QZ.setLayoutParams(params);
		}
		holder.QZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendAdClick(ad);
			}
		});
		// A fresh params object is set on each bind, replacing any earlier one, with 5dp side
		// margins and 10dp vertical padding.
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp3.leftMargin = DisplayUtil.dip2px(mContext, 5);
        lp3.rightMargin = DisplayUtil.dip2px(mContext, 5);
        int padding = DisplayUtil.dip2px(mContext, 10);
		holder.Ra.setPadding(0, padding, 0, padding);
        holder.Ra.setLayoutParams(lp3);
        holder.Ra.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_white));
	}

	private void bindTjUsers(ViewHolder holder, TJUserInfo tjinfo, int position) {
        holder.Wr.setText(tjinfo.getInfor());

        List<UserInfo> users = tjinfo.getUsers();
        // An empty list returns here. The info text is set before this return, so an empty list
        // still shows it. Indexes 1 and 2 are read only when present, and a missing or null user
        // skips that user's block.
        if (0 == users.size()) return;

        final UserInfo user1 = users.get(0);
        if (null != user1) {
            // Null and empty faces both fall back to the logo, unlike the other row types, which
            // only check for empty.
            if (null == user1.getFace() || user1.getFace().equals("")) {
                holder.Wt.setImageResource(R.drawable.logo_03);
            } else {
                ImageLoader.getInstance().displayImage(
                        user1.getFace().contains("http://")
                                ? user1.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + user1.getFace(), holder.Wt);
            }
            holder.Wt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Header clicks from tj rows send what 3 with only arg1. xs header clicks send
                    // the same code with the clicked view as obj.
                    Message message = homeHandler.obtainMessage(3);
                    message.arg1 = user1.getUid();
                    message.sendToTarget();
                }
            });

            holder.Wu.setText(user1.getNick());
            // A followed user's button gets an empty listener. This replaces the follow listener a
            // recycled row may still carry. A null focus throws.
            if (user1.getFocus().equals("yes")) {
                holder.Wv.setImageResource(R.drawable.followed);
                holder.Wv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                holder.Wv.setImageResource(R.drawable.follow);
                holder.Wv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Following from a tj row uses what 5 on homeHandler, while xs rows use
                        // what 2 for follow on the same handler.
                        Message message = homeHandler.obtainMessage(5);
                        message.arg1 = user1.getUid();
                        message.sendToTarget();

                    }
                });
            }
        }

        final UserInfo user2 = users.size() > 1 ? users.get(1) : null;
        if (null != user2) {
            if (null == user2.getFace() || user2.getFace().equals("")) {
                holder.Wx.setImageResource(R.drawable.logo_03);
            } else {
                ImageLoader.getInstance().displayImage(
                        user2.getFace().contains("http://")
                                ? user2.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + user2.getFace(), holder.Wx);
            }
            holder.Wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = homeHandler.obtainMessage(3);
                    message.arg1 = user2.getUid();
                    message.sendToTarget();
                }
            });

            holder.Wy.setText(user2.getNick());
            if (user2.getFocus().equals("yes")) {
                holder.Wz.setImageResource(R.drawable.followed);
                holder.Wz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                holder.Wz.setImageResource(R.drawable.follow);
                holder.Wz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = homeHandler.obtainMessage(5);
                        message.arg1 = user2.getUid();
                        message.sendToTarget();
                    }
                });
            }
        }

        final UserInfo user3 = users.size() > 2 ? users.get(2) : null;
        if (null != user3) {
            if (null == user3.getFace() || user3.getFace().equals("")) {
                holder.WB.setImageResource(R.drawable.logo_03);
            } else {
                ImageLoader.getInstance().displayImage(
                        user3.getFace().contains("http://")
                                ? user3.getFace()
                                : "http://" + OssConfig.ossBucketHost + "/" + user3.getFace(), holder.WB);
            }
            holder.WB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = homeHandler.obtainMessage(3);
                    message.arg1 = user3.getUid();
                    message.sendToTarget();
                }
            });

            holder.WC.setText(user3.getNick());
            if (user3.getFocus().equals("yes")) {
                holder.WD.setImageResource(R.drawable.followed);
                holder.WD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                holder.WD.setImageResource(R.drawable.follow);
                holder.WD.setOnClickListener(new View.OnClickListener() {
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
     * The module keys must match the type strings in getItemViewType. An unknown key returns a
     * holder with every field null.
     */
    private ViewHolder createViewHolder(View view, String module) {

        ViewHolder holder = new ViewHolder();

        if (module.equals("xs")) {
            holder.We = (LinearLayout) view.findViewById(R.id.xuanshang_root);
            holder.Wf = (LinearLayout) view.findViewById(R.id.top_space);

            holder.Wg = (ImageView) view.findViewById(R.id.moments_item_btn_follow);

            holder.XX = (ImageView) view.findViewById(R.id.moments_item_type_img);
            holder.Wi = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
            holder.Wj = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
            holder.Wk = (TextView) view.findViewById(R.id.moments_item_publisher_name);
            holder.Wl = (TextView) view.findViewById(R.id.moments_item_publisher_time);
            holder.Wm = (TextView) view.findViewById(R.id.moments_item_publish_title);
            holder.Wn = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);

            holder.XY = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout);

            holder.XZ = (FrameLayout) view.findViewById(R.id.moments_item_pic_1_layout);
            holder.Ya = (FrameLayout) view.findViewById(R.id.moments_item_pic_2_layout);
            holder.Yb = (FrameLayout) view.findViewById(R.id.moments_item_pic_3_layout);
            holder.Yc = (FrameLayout) view.findViewById(R.id.moments_item_pic_4_layout);
            holder.Yd = (FrameLayout) view.findViewById(R.id.moments_item_pic_4_layout);

            holder.Ye = (ImageView) view.findViewById(R.id.moments_item_pic_1);
            holder.Yf = (ImageView) view.findViewById(R.id.moments_item_pic_2);
            holder.Yg = (ImageView) view.findViewById(R.id.moments_item_pic_3);
            holder.Yh = (ImageView) view.findViewById(R.id.moments_item_pic_4);
            holder.Yi = (ImageView) view.findViewById(R.id.moments_item_pic_5);

            holder.Yj = (ImageView) view.findViewById(R.id.moments_item_pic_mask_1);
            holder.Yk = (ImageView) view.findViewById(R.id.moments_item_pic_mask_2);
            holder.Yl = (ImageView) view.findViewById(R.id.moments_item_pic_mask_3);
            holder.Ym = (ImageView) view.findViewById(R.id.moments_item_pic_mask_4);
            holder.Yn = (TextView) view.findViewById(R.id.moments_item_text_5);

            holder.Yo = (TextView) view.findViewById(R.id.moments_item_award_count);
            holder.Yp = (TextView) view.findViewById(R.id.moments_item_comment_count);
            holder.Yq = (TextView) view.findViewById(R.id.moments_item_praise_count);

            holder.Yr = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
            holder.Ys = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
            holder.Yt = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);

            holder.Yu = (ImageView) view.findViewById(R.id.moments_item_praise_img);
        }else if (module.equals("ad")) {
            holder.QZ = (ImageView) view.findViewById(R.id.ad_view);
            
            holder.QY = view.findViewById(R.id.ad_view_line);
            
            holder.Ra = (LinearLayout) view.findViewById(R.id.ad_item_layout);
        } else if (module.equals("qs")) {
            holder.UO = (LinearLayout) view.findViewById(R.id.qiushang_root);
            holder.UQ = (LinearLayout) view.findViewById(R.id.top_space);

            holder.Xr = (ImageView) view.findViewById(R.id.moments_item_type_img);

            holder.Xs = (ImageView) view.findViewById(R.id.moments_item_btn_follow);
            holder.Xt = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
            holder.Xu = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
            holder.Xv = (TextView) view.findViewById(R.id.moments_item_publisher_name);
            holder.Xw = (TextView) view.findViewById(R.id.moments_item_publisher_time);
            holder.Xx = (TextView) view.findViewById(R.id.moments_item_publish_title);
            holder.Xy = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);
            holder.Xz = (TextView) view.findViewById(R.id.moments_item_content_look);

            holder.Vl = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout_1);
            holder.Vm = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic1);
            holder.Vn = (TextView) view.findViewById(R.id.moments_item_pic_layout_1_count);
            holder.Vo = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic2);
            holder.Vp = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic3);
            holder.Vq = (ImageView) view.findViewById(R.id.moments_item_pic_layout_1_pic4);
            holder.Vr = (TextView) view.findViewById(R.id.moments_item_pic_layout_1_yifen);
            holder.Vs = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout_2);
            holder.Vt = (ImageView) view.findViewById(R.id.moments_item_pic_layout_2_pic);
            holder.XA = (ImageView) view.findViewById(R.id.moments_item_pic_layout_2_type);
            holder.Vu = (TextView) view.findViewById(R.id.moments_item_pic_layout_2_title);
            holder.Vv = (ImageView) view.findViewById(R.id.moments_item_pic_layout_2_yifen);
            
            holder.XB = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout_3);
            holder.XC = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_pic1);
            holder.XD = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_pic2);
            holder.XE = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_pic3);
            holder.XF = (TextView) view.findViewById(R.id.moments_item_pic_layout_3_num);
            holder.XG = (ImageView) view.findViewById(R.id.moments_item_pic_layout_3_yifen);

            holder.Xc = (TextView) view.findViewById(R.id.moments_item_award_count);
            holder.WZ = (TextView) view.findViewById(R.id.moments_item_comment_count);
            holder.Xa = (TextView) view.findViewById(R.id.moments_item_praise_count);

            holder.XH = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
            holder.XI = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
            holder.XJ = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);
            holder.XK = (ImageView) view.findViewById(R.id.moments_item_praise_img);
        } else if (module.equals("sb")) {
            holder.VF = (LinearLayout) view.findViewById(R.id.shangba_root);
            holder.VG = (LinearLayout) view.findViewById(R.id.top_space);

            holder.VH = (ImageView) view.findViewById(R.id.moments_item_btn_follow);
            holder.XL = (ImageView) view.findViewById(R.id.moments_item_type_img);
            holder.VI = (CircleImageView) view.findViewById(R.id.moments_item_publisher_header);
            holder.VJ = (ImageView) view.findViewById(R.id.moments_item_publisher_header_vip);
            holder.VK = (TextView) view.findViewById(R.id.moments_item_publisher_name);
            holder.VL = (TextView) view.findViewById(R.id.moments_item_publisher_time);
            holder.VM = (CollapsibleTextView2) view.findViewById(R.id.moments_item_publish_description);

            holder.XM = (LinearLayout) view.findViewById(R.id.moments_item_pic_layout);

            holder.XN = (ImageView) view.findViewById(R.id.moments_item_pic_1);
            holder.XO = (ImageView) view.findViewById(R.id.moments_item_pic_2);
            holder.XP = (ImageView) view.findViewById(R.id.moments_item_pic_3);
            holder.XQ = (ImageView) view.findViewById(R.id.moments_item_pic_4);
            holder.XR = (ImageView) view.findViewById(R.id.moments_item_pic_5);
            holder.XS = (ImageView) view.findViewById(R.id.moments_item_pic_6);
            holder.XT = (ImageView) view.findViewById(R.id.moments_item_pic_7);
            holder.XU = (ImageView) view.findViewById(R.id.moments_item_pic_8);
            holder.XV = (ImageView) view.findViewById(R.id.moments_item_pic_9);
            holder.XW = (ImageView) view.findViewById(R.id.moments_item_pic_10);


            holder.Xg = (TextView) view.findViewById(R.id.moments_item_award_count);
            holder.Xd = (TextView) view.findViewById(R.id.moments_item_comment_count);
            holder.Xe = (TextView) view.findViewById(R.id.moments_item_praise_count);

            holder.VN = (LinearLayout) view.findViewById(R.id.moments_item_share_btn);
            holder.VP = (LinearLayout) view.findViewById(R.id.moments_item_comment_btn);
            holder.VR = (LinearLayout) view.findViewById(R.id.moments_item_praise_btn);
            holder.VS = (ImageView) view.findViewById(R.id.moments_item_praise_img);

        } else if (module.equals("tj")) {
            holder.Wr = (TextView) view.findViewById(R.id.tj_user_infor);

            holder.Ws = (RelativeLayout) view.findViewById(R.id.tj_user_layout_1);
            holder.Wt = (CircleImageView) view.findViewById(R.id.tj_user_face1);
            holder.Wu = (TextView) view.findViewById(R.id.tj_user_nick1);
            holder.Wv = (ImageView) view.findViewById(R.id.tj_user_followed_btn1);

            holder.Ww = (RelativeLayout) view.findViewById(R.id.tj_user_layout_2);
            holder.Wx = (CircleImageView) view.findViewById(R.id.tj_user_face2);
            holder.Wy = (TextView) view.findViewById(R.id.tj_user_nick2);
            holder.Wz = (ImageView) view.findViewById(R.id.tj_user_followed_btn2);

            holder.WA = (RelativeLayout) view.findViewById(R.id.tj_user_layout_3);
            holder.WB = (CircleImageView) view.findViewById(R.id.tj_user_face3);
            holder.WC = (TextView) view.findViewById(R.id.tj_user_nick3);
            holder.WD = (ImageView) view.findViewById(R.id.tj_user_followed_btn3);
        }else if (module.equals("date")) {
        	holder.WE = (TextView) view.findViewById(R.id.hot_date);
        }
        return holder;
    }

    /**
     * The whole item is passed as obj, so the handler receives the same object the row was bound
     * from.
     */
    public void sendXuanshangDetail(HomeRecommend obj) {
        Message message = homeHandler.obtainMessage();
        message.what = 1;
        message.obj = obj;
        homeHandler.sendMessage(message);
    }

    public void sendAdClick(AdInfo ad){
    	Message message = homeHandler.obtainMessage();
    	message.what = 4;
    	message.obj = ad;
    	homeHandler.sendMessage(message);
    }
    
    /**
     * Unlike the constructor, this does not replace null and does not notify. The caller must pass
     * a list and call notifyDataSetChanged itself.
     */
    public void setList(List<HomeFeedItem> items) {
        mList = items;
    }

    /**
     * Rebinds one visible row in place, for example after praise or follow state changes, without
     * a full notifyDataSetChanged.
     */
    public void rebindQiushangItem(ViewHolder holder, Moment2 item, int position) {
        bindQiushangItem(holder, item, position);
    }

    public void rebindShangbaItem(ViewHolder holder, Moment item, int position) {
        bindShangbaItem(holder, item, position);
    }

    public void setUserId(int id) {
        currentUserId = id;
    }

    /**
     * One holder class serves all six layouts. createViewHolder fills only the fields for its
     * module, and the rest stay null. Binding a holder with another type's bind method would
     * dereference null fields.
     */
    class ViewHolder {

    	LinearLayout We;
    	LinearLayout Wf;
    	ImageView Wg;
        ImageView XX;
    	CircleImageView Wi;
    	ImageView Wj;
    	TextView Wk;
    	TextView Wl;
    	TextView Wm;
    	CollapsibleTextView2 Wn;
    	LinearLayout XY;
    	FrameLayout XZ;
    	FrameLayout Ya;
    	FrameLayout Yb;
    	FrameLayout Yc;
    	FrameLayout Yd;
    	ImageView Ye;
    	ImageView Yf;
    	ImageView Yg;
    	ImageView Yh;
    	ImageView Yi;
    	ImageView Yj;
    	ImageView Yk;
    	ImageView Yl;
    	ImageView Ym;
    	TextView Yn;
    	TextView Yo;
    	TextView Yp;
    	TextView Yq;
    	LinearLayout Yr;
    	LinearLayout Ys;
    	LinearLayout Yt;
    	ImageView Yu;
    	LinearLayout UO;
        LinearLayout UQ;
        ImageView Xr;
        ImageView Xs;
        CircleImageView Xt;
        ImageView Xu;
        TextView Xv;
        TextView Xw;
        TextView Xx;
        CollapsibleTextView2 Xy;
        TextView Xz;
        LinearLayout Vl;
        ImageView Vm;
        TextView Vn;
        ImageView Vo;
        ImageView Vp;
        ImageView Vq;
        TextView Vr;
        LinearLayout Vs;
        ImageView Vt;
        ImageView XA;
        TextView Vu;
        ImageView Vv;
        LinearLayout XB;
        ImageView XC;
        ImageView XD;
        ImageView XE;
        TextView XF;
        ImageView XG;
        TextView Xc;
        TextView WZ;
        TextView Xa;
        LinearLayout XH;
        LinearLayout XI;
        LinearLayout XJ;
        ImageView XK;

        LinearLayout VF;
        LinearLayout VG;
        ImageView VH;
        ImageView XL;
        CircleImageView VI;
        ImageView VJ;
        TextView VK;
        TextView VL;
        CollapsibleTextView2 VM;
        LinearLayout XM;
        ImageView XN;
        ImageView XO;
        ImageView XP;
        ImageView XQ;
        ImageView XR;
        ImageView XS;
        ImageView XT;
        ImageView XU;
        ImageView XV;
        ImageView XW;
        TextView Xg;
        TextView Xd;
        TextView Xe;
        LinearLayout VN;
        LinearLayout VP;
        LinearLayout VR;
        ImageView VS;
        ImageView QZ;
        View QY;
        
        TextView WE;
        LinearLayout Ra;

        RelativeLayout Ws;
        CircleImageView Wt;
        TextView Wu;
        ImageView Wv;
        RelativeLayout Ww;
        CircleImageView Wx;
        TextView Wy;
        ImageView Wz;
        RelativeLayout WA;
        CircleImageView WB;
        TextView WC;
        ImageView WD;
        TextView Wr;
    }

    /**
     * Click handler placed over web links in sb descriptions. It opens them through a
     * DeepLinkIntent instead of the default URLSpan action.
     */
    public class LinkClickSpan extends ClickableSpan {

        private String url;

        LinkClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
        	
			// The scheme is stripped from the URL and the rest is appended to the qzweb prefix.
			// The scheme is remembered separately through the isHttp extra.
			DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&" + 
					url.replaceAll("http://", "").replaceAll("https://", ""));
			// isHttp is 1 for http and 2 for https. A URL with neither scheme gets no extra.
			if(url.contains("http://"))
				intent.putExtra("isHttp", 1);
			else if(url.contains("https://"))
				intent.putExtra("isHttp", 2);
			// The activity is started only when the intent reports it as handled. Otherwise the
			// click does nothing.
			if (intent.handled){
                mContext.startActivity(intent);
			}
        }
    }
}
