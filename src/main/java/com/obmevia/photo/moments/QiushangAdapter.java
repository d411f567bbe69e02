/*
 * Binds each QiushangInfo in a list to a recycled row showing the publisher's avatar, name and
 * time, a description, a picture scaled to a fixed width, the names of people who gave rewards,
 * action counts and up to three comments. getView inflates or reuses a row and caches its child
 * views in a ViewHolder, then setItem fills that holder from one item. The adapter does not carry
 * out user actions itself: each tap posts a Message to the Handler passed to the constructor,
 * where the what code picks the action and arg1/arg2 carry ids and positions. The item list is
 * shared by reference with callers, and the praise click changes the bound item in place.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QiushangAdapter extends BaseAdapter{
	/**
	 * May be null; getCount, getItem and getItemId then behave as for an empty list.
	 */
	private List<QiushangInfo> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private Handler mHandler;
	/**
	 * Compared with each item's uid so the follow button is hidden on the viewer's own posts.
	 */
	private int ownUid;
	
	private DisplayImageOptions options;
	
	/**
	 * Pixel width given to every picture; the height is scaled from it per item in setItem.
	 */
	private int imageSize;
	/**
	 * Resolved once here so every clickable nickname span reuses the same colour.
	 */
	private int commentNicknameColor;
	
	public QiushangAdapter(Context context, List<QiushangInfo> pList,Handler handler,int uid) {
		inflater = LayoutInflater.from(context);
		this.mList = pList;
		this.mContext = context;
		this.mHandler = handler;
		this.ownUid = uid;
		// Loading, empty-URI and failure states all show the same placeholder icon; RGB_565 uses
		// two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.icon_qs) 
		.showImageForEmptyUri(R.drawable.icon_qs)
		.showImageOnFail(R.drawable.icon_qs)
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		// Screen width in pixels minus dip2px of 122, computed once because the display width does
		// not change between rows.
		imageSize = DisplayUtil.getDisplayWidthPixels(mContext)-DisplayUtil.dip2px(mContext, 122);
		commentNicknameColor = mContext.getResources().getColor(R.color.qiezi_blue);
	}

	@Override
	public int getCount() {
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mList!=null?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's own id, so ids come from the data rather than from list positions.
		return mList!=null?mList.get(position).getId():0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child lookups are cached in the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.activity_qiezi_qiushang_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The click listener is set again on every bind so the captured info and position always
		// match the row's current contents, not a row it held before recycling.
		final QiushangInfo info = mList.get(position);
		setItem(holder,info,position);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDetail(info.getId(),position);
			}
		});
		return convertView;
	}
	
	/**
	 * Every view in the holder is set on both branches of each condition, so nothing from an
	 * earlier item stays visible on a recycled row. A null item leaves the row untouched.
	 */
	private void setItem(final ViewHolder pHolder,final QiushangInfo pInfo,int position){
		if(pInfo==null){
			return ;
		}
		// Copied into finals so the click listeners created below can capture them.
		final int infoid = pInfo.getId();
		final int userid = pInfo.getUid();
		if(userid==ownUid){
			pHolder.follow.setVisibility(View.GONE);
		}else{
			// The follow button is hidden only when the follow field is exactly "yes"; any other
			// value, including empty, shows it.
			if(!StringUtils.isEmpty(pInfo.getFollow())&&pInfo.getFollow().equals("yes")){
				pHolder.follow.setVisibility(View.GONE);
			}else{
				pHolder.follow.setVisibility(View.VISIBLE);
			}
			pHolder.follow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					followSomebody(userid);
				}
			});
		}
		pHolder.yifen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showYiFen(infoid, position);
			}
		});
		if(!pInfo.getFace().equals("")){
			ImageLoader.getInstance().displayImage(pInfo.getFace().contains("http://")?pInfo.getFace():"http://pics.example/photos/"+pInfo.getFace(), pHolder.publisherHeader, options);
			pHolder.publisherHeader.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showHeaderWindow(v, userid);
				}
			});
		}else{
			pHolder.publisherHeader.setImageResource(R.drawable.applogo9);
			// Clearing the listener keeps a recycled row from opening the previous user's header
			// window.
			pHolder.publisherHeader.setOnClickListener(null);
		}
		if(pInfo.getVip()==1){
			pHolder.vipImg.setVisibility(View.VISIBLE);
		}else{
			pHolder.vipImg.setVisibility(View.GONE);
		}
		pHolder.publisherName.setText(pInfo.getNickname());
		pHolder.publishTime.setText(getTaskTime(pInfo.getTime()));
		
		if (StringUtils.isEmpty(pInfo.getDes())) {
			pHolder.description.setVisibility(View.GONE);
		}else{
			pHolder.description.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder("求赏: "+pInfo.getDes());
			pHolder.description.setText(builder);
			// The text is read back from the view because that returned object, not the builder
			// passed in, carries any URLSpans the view attached while setting it.
			CharSequence text = pHolder.description.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) pHolder.description.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				// The copy keeps the existing spans and gains a MyURLSpan over the same range as
				// each non-telephone link, so taps go through MyURLSpan's own intent handling.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				for (URLSpan url : urls) {
					if (url.getURL().indexOf("tel:") < 0) {// 跳过电话号码链接
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}

				pHolder.description.setText(style);
			}
		}
		
		LinearLayout.LayoutParams imageLps = (LinearLayout.LayoutParams) pHolder.imageLayout.getLayoutParams();
		
		imageLps.width = imageSize;
		// Height keeps the picture's aspect ratio in integer arithmetic: with imageSize 600 and a
		// 800x400 picture, 600*400/800 gives 300.
		imageLps.height = imageSize*pInfo.getHeight()/pInfo.getWidth();
		pHolder.imageLayout.setLayoutParams(imageLps);
		
		// The GIF badge depends only on the picture URL ending in "gif".
		if(pInfo.getPic().endsWith("gif")){
			pHolder.gifImg.setVisibility(View.VISIBLE);
		}else{
			pHolder.gifImg.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(pInfo.getPic().contains("http://")?pInfo.getPic():"http://pics.example/photos/"+pInfo.getPic(), pHolder.momensLayoutView, options);
		pHolder.momensLayoutView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhoto(position,infoid);
			}
		});
		
		pHolder.awardPreShow.setText(createAwardPreShowBuilder(pInfo.getAwardlist(),pInfo.getAwardcount()));
		// LinkMovementMethod is what delivers taps to the ClickableSpans on each name; without it
		// the names are only coloured.
		pHolder.awardPreShow.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Counts arrive as strings, so the string "0" is replaced by the plain action label
		// instead of a number.
		if(pInfo.getShare().equals("0")){
			pHolder.shareNum.setText("分享");
		}else{
			pHolder.shareNum.setText(pInfo.getShare());
		}
		pHolder.shareBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTask(infoid,userid);
			}
		});
		
		
		if(pInfo.getDiscusscount()==0){
			pHolder.commentNum.setText("评论");
		}else{
			pHolder.commentNum.setText(pInfo.getDiscusscount()+"");
		}
		pHolder.commentBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoComment(infoid,position);
			}
		});
		
		// Unlike the other counters, the award count is always shown as a number, zero included.
		pHolder.awardNum.setText(pInfo.getAwardcount()+"");
		pHolder.awardBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showYiFen(infoid,position);
			}
		});
		
		
		
		if(pInfo.getPraised()==0){
			pHolder.praiseImg.setImageResource(R.drawable.icon_praise);
		}else{
			pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
		}
		if(pInfo.getPraise().equals("0")){
			pHolder.praiseNum.setText("赞");
		}else{
			pHolder.praiseNum.setText(pInfo.getPraise());
		}
		
		pHolder.praiseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an unpraised item is updated locally, but praiseTask is sent on every tap.
				// The count text goes from the label or empty to "1", or from "12" to "13", and
				// the new state is written back to the item so a later rebind shows the same
				// values.
				if(pInfo.getPraised()==0){
					pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
					if(pHolder.praiseNum.getText()==null||pHolder.praiseNum.getText().toString().equals("")||pHolder.praiseNum.getText().toString().equals("赞")){
						pHolder.praiseNum.setText(1+"");
					}else{
						pHolder.praiseNum.setText(Integer.parseInt(pHolder.praiseNum.getText().toString())+1+"");
					}
					pInfo.setPraised(1);
					pInfo.setPraise(pHolder.praiseNum.getText().toString());
				}
				praiseTask(infoid);
			}
		});
		
		// All three comment slots are hidden first, then at most three comments are shown. The
		// list entries are cast to Comment.
		for (TextView textView : pHolder.commentViews) {
			textView.setVisibility(View.GONE);
		}
		// Index i in the comment list maps directly to slot i of commentViews, so the first three
		// comments fill comment1 to comment3 in order.
		if(pInfo.getDiscusslist()!=null){
			for (int i = 0; i < pInfo.getDiscusslist().size(); i++) {
				if(i==3){
					break;
				}
				pHolder.commentViews.get(i).setVisibility(View.VISIBLE);
				pHolder.commentViews.get(i).setText(createCommentBuilder(pInfo.getDiscusslist().get(i)));
				pHolder.commentViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		
		// The "more" view is driven by the total comment count, not by how many comments the list
		// holds.
		if(pInfo.getDiscusscount()>3){
			pHolder.commentMore.setVisibility(View.VISIBLE);
		}else{
			pHolder.commentMore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds "name1;name2等N人已打赏" with each name clickable. Spans are placed by tracking offsets:
	 * names "Ann" and "Bo" give spans 0 to 3 and 4 to 6, the extra 1 skipping each ";". With an
	 * empty list the text starts directly with the count sentence and has no spans.
	 */
	private SpannableStringBuilder createAwardPreShowBuilder(List<Participant> awardList,int count){
		StringBuilder content = new StringBuilder();
		String contentText = "";
		for (Participant award : awardList) {
			content.append(award.getNickname()).append(";");
		}
		if(content.length()>0){
			// Drops the trailing separator left by the append loop.
			contentText = content.substring(0, content.length()-1);
		}
		SpannableStringBuilder commentbuilder = new SpannableStringBuilder(contentText+"等"+count+"人已打赏");
		int nameLength = 0;
		for (final Participant award : awardList) {
			final int puid = award.getUid();
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(commentNicknameColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					showHeaderWindow(widget,puid);
				}
			};
			commentbuilder.setSpan(clickSpan, nameLength, nameLength+award.getNickname().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameLength = nameLength+award.getNickname().length()+1;
		}
		return commentbuilder;
	}
	
	/**
	 * Only the nickname part before ": " is clickable and coloured; the comment text stays plain.
	 */
	private SpannableStringBuilder createCommentBuilder(Comment pComment){
		String name = pComment.getNickname();
		String content = pComment.getContent();
		SpannableStringBuilder commentbuilder = new SpannableStringBuilder(name+": "+content);
		final int puid = pComment.getUserId();
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(commentNicknameColor);
				ds.setUnderlineText(false);
			}
			
			@Override
			public void onClick(View widget) {
				showHeaderWindow(widget,puid);
			}
		};
		commentbuilder.setSpan(clickSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return commentbuilder;
	}
	
	/**
	 * Each action method below fills a pooled Message from the Handler and sends it; the handler
	 * tells actions apart only by the what code, so these codes must match its switch.
	 */
	public void showYiFen(int taskid,int position){
		Message msg = mHandler.obtainMessage(11);
		msg.arg1 = taskid;
		msg.arg2 = position;
		msg.sendToTarget();
	}
	
	public void followSomebody(int uid){
		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = uid;
		msg.sendToTarget();
	}
	
	/**
	 * obj carries the tapped view so the handler receives it along with the user id.
	 */
	public void showHeaderWindow(View v,int uid){
		Message msg = mHandler.obtainMessage(9);
		msg.arg1 = uid;
		msg.obj = v;
		msg.sendToTarget();
	}
	
	public void shareTask(int tid,int tuid){
		Message msg = mHandler.obtainMessage(5);
		msg.arg1 = tid;
		msg.arg2 = tuid;
		msg.sendToTarget();
	}
	
	public void praiseTask(int tid){
		Message msg = mHandler.obtainMessage(4);
		msg.arg1 = tid;
		msg.sendToTarget();
	}
	
	public void gotoComment(int tid,int pos){
		Message msg = mHandler.obtainMessage(6);
		msg.arg1 = tid;
		msg.arg2 = pos;
		msg.sendToTarget();
	}
	
	public void gotoAward(int tid,int pos){
		Message msg = mHandler.obtainMessage(10);
		msg.arg1 = tid;
		msg.arg2 = pos;
		msg.sendToTarget();
	}
	
	private void gotoDetail(int id,int position) {
		Message msg = mHandler.obtainMessage(7);
		msg.arg1 = id;
		msg.arg2 = position;
		msg.sendToTarget();
	}
	
	/**
	 * Argument order here is position in arg1 and id in arg2, the reverse of gotoDetail and
	 * gotoComment.
	 */
	private void showPhoto(int position,int tid) {
		Message msg = mHandler.obtainMessage(8);
		msg.arg1 = position;
		msg.arg2 = tid;
		msg.sendToTarget();
	}
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". Times from today's midnight onward become the today label
	 * plus the part from index 11, the clock time; times from the previous midnight up to today's
	 * become the yesterday label plus the clock time. Older times are returned unchanged.
	 */
	private String getTaskTime(String time) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Midnight of the current day in the default time zone; stepping the calendar back one day
		// gives the lower bound of yesterday.
		long todayZero = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yestodayZero = calendar.getTimeInMillis();
		try {
			Date date = sdf1.parse(time);
			if (date.getTime() >= todayZero) {// 今天
				time = "今天" + " " + time.substring(11, time.length());
			} else if (date.getTime() >= yestodayZero && date.getTime() < todayZero) {// 昨天
				time = "昨天" + " " + time.substring(11, time.length());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.follow = (ImageView) convertView.findViewById(R.id.moments_item_btn_follow);
		holder.yifen = (ImageView) convertView.findViewById(R.id.moments_item_btn_1fen);
		holder.publisherHeader = (CircleImageView) convertView.findViewById(R.id.moments_item_publisher_header);
		holder.vipImg = (ImageView) convertView.findViewById(R.id.moments_item_publisher_header_vip);
		holder.publisherName = (TextView) convertView.findViewById(R.id.moments_item_publisher_name);
		holder.publishTime = (TextView) convertView.findViewById(R.id.moments_item_publisher_time);
		holder.description = (CollapsibleTextView2) convertView.findViewById(R.id.moments_item_publish_description);
		holder.shareBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_share_btn);
		holder.commentBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_comment_btn);
		holder.praiseBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_praise_btn);
		holder.awardBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_award_btn);
		holder.praiseImg = (ImageView) convertView.findViewById(R.id.moments_item_praise_img);
		holder.praiseNum = (TextView) convertView.findViewById(R.id.moments_item_praise_num);
		holder.commentNum = (TextView) convertView.findViewById(R.id.moments_item_comment_num);
		holder.shareNum = (TextView) convertView.findViewById(R.id.moments_item_share_num);
		holder.awardNum = (TextView) convertView.findViewById(R.id.moments_item_award_num);
		holder.momensLayoutView = (ImageView) convertView.findViewById(R.id.moments_item_content_layout);
		holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.moments_item_content_layout_layout);
		holder.gifImg = (ImageView) convertView.findViewById(R.id.moments_item_content_gif);
		holder.awardPreShow = (TextView) convertView.findViewById(R.id.moments_item_award_preshow);
		holder.comment1 = (TextView) convertView.findViewById(R.id.comment1);
		holder.comment2 = (TextView) convertView.findViewById(R.id.comment2);
		holder.comment3 = (TextView) convertView.findViewById(R.id.comment3);
		holder.commentMore = (TextView) convertView.findViewById(R.id.comment_more);
		// Slots are added in display order so setItem can address them by comment index.
		holder.commentViews = new ArrayList<TextView>();
		holder.commentViews.add(holder.comment1);
		holder.commentViews.add(holder.comment2);
		holder.commentViews.add(holder.comment3);
		return holder;
	}
	
	/**
	 * Caches every child view of one row so binding does not repeat findViewById on each scroll.
	 */
	public class ViewHolder {
		ImageView follow;
		ImageView yifen;
		CircleImageView publisherHeader;
		ImageView vipImg;
		TextView publisherName;
		TextView publishTime;
		CollapsibleTextView2 description;
		LinearLayout shareBtn;
		LinearLayout commentBtn;
		LinearLayout praiseBtn;
		LinearLayout awardBtn;
		ImageView praiseImg;
		TextView praiseNum;
		TextView commentNum;
		TextView shareNum;
		TextView awardNum;
		ImageView momensLayoutView;
		RelativeLayout imageLayout;
		ImageView gifImg;
		TextView awardPreShow;
		TextView comment1;
		TextView comment2;
		TextView comment3;
		TextView commentMore;
		List<TextView> commentViews;
	}
	
	/**
	 * Replaces the default link behaviour by opening the URL through MyIntent.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// The scheme is stripped from the URL and the rest appended to a fixed custom-scheme
			// prefix; isHttp records which scheme was removed, 1 for http and 2 for https, and is
			// left unset for neither.
			MyIntent intent = new MyIntent(mContext, "qzweb://1&/&"
					+ mUrl.replaceAll("http://", "").replaceAll("https://", ""));
			if (mUrl.contains("http://")) {
				intent.putExtra("isHttp", 1);
			} else if (mUrl.contains("https://")) {
				intent.putExtra("isHttp", 2);
			}
			// The activity is started only when MyIntent reports the built target as valid.
			if (intent.valid) {
				mContext.startActivity(intent);
			}
		}
	}

	
	public List<QiushangInfo> getmList() {
		return mList;
	}

	/**
	 * Replaces the shared list reference; rows refresh only after notifyDataSetChanged.
	 */
	public void setmList(List<QiushangInfo> mList) {
		this.mList = mList;
	}
	
	/**
	 * Rebinds one row directly through its holder, useful after an item changes without redrawing
	 * the whole list.
	 */
	public void updateItem(ViewHolder holder,QiushangInfo info,int pos){
		setItem(holder, info, pos);
	}
}
