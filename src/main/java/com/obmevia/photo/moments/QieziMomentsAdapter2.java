/*
 * Binds a list of NewTask posts to feed rows: a header with avatar, name, time and a follow or
 * manage button, a description with a reward prefix, a photo grid, share, comment and praise
 * counters, and up to three comment previews. The adapter takes no action itself on user input;
 * each action is posted as a Message with its own what code and int arguments to the Handler given
 * at construction, and the host decides what follows. Praise is the exception that also updates
 * the row and the task at once, before the message goes out. Description links are handled locally
 * by starting an activity. When a task has fewer than nine photos, a placeholder with photo id -1
 * is added to its list, and the grid and ImageAdapter draw it as an upload tile.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.obmevia.photo.moments.MomensLayoutView.OnLayoutItemClickListener;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class QieziMomentsAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<NewTask> mList;
	/**
	 * Universal Image Loader settings shared by avatars and grid thumbnails: one default drawable
	 * for loading, empty and failed URIs, with memory and disk caching and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	private Handler mHandler;
	private int imageSize;
	/**
	 * Resolved once in the constructor and used by every comment nickname span in its draw state.
	 */
	private int commentNicknameColor;
	private FinalBitmap fb;
	/**
	 * Viewer's own uid; a task whose owner equals it gets the manage button instead of the follow
	 * button.
	 */
	private int ownUid;
	/**
	 * One shared square params object, set on every photo cell in ImageAdapter, so each cell gets
	 * the same imageSize.
	 */
	private RelativeLayout.LayoutParams imageLps;
	public QieziMomentsAdapter2(Context context, List<NewTask> list,Handler handler
			,int puid) {
		inflater = LayoutInflater.from(context);
		mList=list;
		mContext=context;
		ownUid=puid;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.newdefault)
		.showImageForEmptyUri(R.drawable.newdefault)
		.showImageOnFail(R.drawable.newdefault).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		fb=FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.newdefault);
		// Both callbacks place the bitmap the same way: as the image of an ImageView, or as a
		// background drawable on any other view.
		fb.configDisplayer(new Displayer() {
			@Override
			public void loadFailDisplay(View imageView, Bitmap bitmap) {
				if (imageView instanceof ImageView) {  
                    ((ImageView)imageView).setImageBitmap(bitmap);  
                } else {  
                    imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));  
                }  
				
			}
			
			@Override
			public void loadCompletedisplay(View imageView, Bitmap bitmap,
					BitmapDisplayConfig bitmapDisplayConfig) {
				 if (imageView instanceof ImageView) {  
                    ((ImageView)imageView).setImageBitmap(bitmap);  
                } else {  
                    imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));  
                }  
				
			}
		});
		
		mHandler=handler;
		// Three cells share the screen width minus 58dp; for a 1080px wide screen at density 3,
		// 58dp is 174px, so each cell is (1080 - 174) / 3 = 302px.
		imageSize = (DisplayUtil.getDisplayWidthPixels(
				mContext) - DisplayUtil.dip2px(mContext, 58f)) / 3;
		
		imageLps = new RelativeLayout.LayoutParams(
				imageSize, imageSize);
		commentNicknameColor=mContext.getResources().getColor(R.color.qiezi_blue);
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.activity_qiezi_moments_item2, null);
			holder=createHolder(convertView);
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final NewTask mt=mList.get(position);
		setItem(holder,mt,position);
		// The listener captures this position's task id, so it is set again on each bind rather
		// than only when the row is created.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDetail(mt.getTaskId(),position);
			}
		});
		return convertView;
	}
	/**
	 * Fills one row from a task and wires every control. It is also reached through updateItem, so
	 * a single row can be refreshed without rebinding the whole list. A null task leaves the row
	 * untouched. getAward is parsed as a float here, so it must hold a number.
	 */
	private void setItem(final ViewHolder pHolder,final NewTask pTask,final int position){
		if(pTask!=null){
			final int taskid=pTask.getTaskId();
			final int userid=pTask.getUserId();
			
			if(pTask.getUserId()==ownUid){//如果是自己,显示悬赏,否则显示关注
				if(Float.parseFloat(pTask.getAward())>0){
					pHolder.follow.setVisibility(View.VISIBLE);
					pHolder.follow.setImageResource(R.drawable.give_money);
					//管理
					pHolder.follow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showManageWnd(taskid);
						}
					});
				}else{
					pHolder.follow.setVisibility(View.VISIBLE);
					pHolder.follow.setImageResource(R.drawable.give_money);
					//管理
					pHolder.follow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showManageWnd(taskid);
						}
					});
				}
			}else{//如果不是自己
				// The follow state is chosen from the string "yes"; any other value shows the
				// follow icon.
				if(pTask.getFollow().equals("yes")){
					pHolder.follow.setImageResource(R.drawable.followed);
					pHolder.follow.setVisibility(View.GONE);
				}else{
					pHolder.follow.setImageResource(R.drawable.follow);
					pHolder.follow.setVisibility(View.VISIBLE);
				}
				//关注
				pHolder.follow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						followSomebody(userid);
					}
				});
			}
			
			//头像
			if(!pTask.getFace().equals("")){
				ImageLoader.getInstance().displayImage(pTask.getFace(
						).contains("http://")?pTask.getFace():"http://oss.aliyuncs.com/qie-zi-pic/"+pTask.getFace()
						, pHolder.publisherHeader,options);
			}else{
				pHolder.publisherHeader.setImageResource(R.drawable.applogo9);
			}
			pHolder.publisherHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHeaderWindow(v, userid);
				}
			});
			if(pTask.getVip()==1){
				pHolder.vipImg.setVisibility(View.VISIBLE);
			}else{
				pHolder.vipImg.setVisibility(View.GONE);
			}
			pHolder.publisherName.setText(pTask.getNickname());
			pHolder.publishTime.setText(getTaskTime(pTask.getTime()));
			
			float awards=Float.parseFloat(pTask.getAward());
			DecimalFormat df=new DecimalFormat("0.00");
			String awardsText=df.format(awards);
			SpannableStringBuilder builder;
			if(awards>0){
				builder=new SpannableStringBuilder("悬赏￥"+awardsText+": "+pTask.getDes());
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				// The red span covers the prefix, amount and separator: 3 chars for "悬赏￥", the
				// amount, then 2 for ": ". For an award of 12.5, awardsText is "12.50", so the
				// span runs over 0 to 10.
				builder.setSpan(redSpan, 0, awardsText.length()+5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				builder=new SpannableStringBuilder("悬赏"+": "+pTask.getDes());
			}
			// The collapsible label is reset before new text is set, so a recycled row does not
			// keep another task's expanded state.
			pHolder.description.resetExpandLabel();
			pHolder.description.setText(builder);
			
			CharSequence text = pHolder.description.getText();
			// Each URL span in the text as set is mirrored by a MyURLSpan over the same range on a
			// copy, so taps go through MyURLSpan.onClick. Spans containing "tel:" are skipped and
			// keep their default handling.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) pHolder.description.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				for (URLSpan url : urls) {
					if(url.getURL().indexOf("tel:")>=0){
						continue;
					}
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				pHolder.description.setText(style);
			}
			List<MomentsTaskPhoto2> plist = pTask.getPhotolist();
			// The placeholder goes into the task's own list, so it persists on the task after
			// binding. The contains check keeps a later bind from adding a second one, depending
			// on how MomentsTaskPhoto2 defines equality.
			if(plist.size()<9){//加图标
				MomentsTaskPhoto2 photo=new MomentsTaskPhoto2();
				photo.setPhotoid(-1);
				photo.setTaskid(pTask.getTaskId());
				photo.setUid(pTask.getUserId());
				if (!plist.contains(photo))
					plist.add(photo);
			}
			// The grid gets a copy of the list, so it holds its own list even though the task's
			// list may still change.
			pHolder.momensLayoutView.setPhotoList(new ArrayList<MomentPhoto>(plist));
			int headerCount=0;
			// headerCount counts only real photos and leaves out the -1 upload placeholder.
			for(MomentsTaskPhoto2 photo:plist){
				if(photo.getPhotoid()!=-1){
					headerCount++;
				}
				}
			pHolder.momensLayoutView.setHeaderCount(headerCount);
			pHolder.momensLayoutView.setOnLayoutItemClickListener(new OnLayoutItemClickListener() {
				
				@Override
				public void onAddPictureClick() {
					uploadPic(pTask.getTaskId(),pTask.getUserId(),pTask.getPictype());
				}
				
				@Override
				public void onPictureClick(int position) {
					// The task's own list is passed, which may include the placeholder, so the
					// position is counted in that same list.
					showPhoto(pTask.getTaskId(),pTask.getPhotolist(),position);
				}
				
				@Override
				public void onHeaderClick(View v, int uid) {
					showHeaderWindow(v, uid);
				}
			});
			pHolder.momensLayoutView.update();
			//分享
			if(pTask.getShareNum().equals("0")){
				pHolder.shareNum.setText("分享");
			}else{
				pHolder.shareNum.setText(pTask.getShareNum());
			}
			pHolder.shareBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareTask(taskid,userid);
				}
			});
			//评论
			if(pTask.getCommentNum().equals("0")){
				pHolder.commentNum.setText("评论");
			}else{
				pHolder.commentNum.setText(pTask.getCommentNum());
			}
			pHolder.commentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoComment(taskid,position);
				}
			});
			
			//点赞
			if(pTask.getPraised()==0){
				pHolder.praiseImg.setImageResource(R.drawable.icon_praise);
			}else{
				pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
			}
			if(pTask.getPraise().equals("0")){
				pHolder.praiseNum.setText("赞");
			}else{
				pHolder.praiseNum.setText(pTask.getPraise());
			}
			pHolder.praiseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When not yet praised, the icon and count change at once. The shown count is
					// raised by one, or set to 1 when it shows the label or nothing. It is written
					// back to the task with praised set to 1, so a later bind of this row shows
					// the same state. The message is sent whatever the state.
					if(pTask.getPraised()==0){//能点赞
						pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
						if(pHolder.praiseNum.getText()==null
								||pHolder.praiseNum.getText().toString().equals("")
								||pHolder.praiseNum.getText().toString().equals("赞")){
							pHolder.praiseNum.setText("1");
						}else{
							pHolder.praiseNum.setText(""+(Integer.parseInt(pHolder.praiseNum.getText().toString())+1));
						}
						pTask.setPraised(1);
						pTask.setPraise(pHolder.praiseNum.getText().toString());
					}
					praiseTask(taskid);
				}
			});
			
			// All three preview views are hidden first, because a recycled row may have shown more
			// comments than this task has.
			for(TextView view:pHolder.commentViews){
				view.setVisibility(View.GONE);
			}
			
			//评论
			if(pTask.getDiscussList()!=null){
				// Stops at three even if the list is longer, since only three preview views exist.
				for(int i=0;i<pTask.getDiscussList().size()&&i!=3;i++){
					pHolder.commentViews.get(i).setVisibility(View.VISIBLE);
					pHolder.commentViews.get(i).setText(createCommentBuilder(pTask.getDiscussList().get(i)));
					pHolder.commentViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
				}
			}
			// The "more" row depends on the discuss count string, not on the list size, so it can
			// show even when fewer than three comments were delivered.
			if(!StringUtils.isEmpty(pTask.getDiscusscount())&&Integer.parseInt(pTask.getDiscusscount())>3){
				pHolder.commentMore.setVisibility(View.VISIBLE);
			}else{
				pHolder.commentMore.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds "name: content" with the nickname range made clickable. The click opens the
	 * commenter's header window through the same handler message as an avatar tap. The span draws
	 * in the nickname color with no underline.
	 */
	private SpannableStringBuilder createCommentBuilder(Comment pComment){
		
		String name=pComment.getNickname();
		
		String content=pComment.getContent();
		SpannableStringBuilder commentbuilder=new SpannableStringBuilder(name+": "+content);
		final int puid=pComment.getUserId();
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(commentNicknameColor);
				ds.setUnderlineText(false);
			}
			
			@Override
			public void onClick(View widget) {
				showHeaderWindow(widget, puid);
			}
		};
		commentbuilder.setSpan(clickSpan, 0, name.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return commentbuilder;
	}
	
	/**
	 * Also used from the grid's add-picture callback. It matches the message ImageAdapter's
	 * placeholder tile sends: what 1, with task id, uid and picture type.
	 */
	private void uploadPic(int taskid,int uid,String picType){
		Message msg=mHandler.obtainMessage(1);
		msg.arg1=taskid;
		msg.arg2=uid;
		msg.obj=picType;
		msg.sendToTarget();
	}
	
	/**
	 * Looks up every row child once per inflated row. The three comment views are also kept as a
	 * list, so setItem can index them.
	 */
	private ViewHolder createHolder(View convertView){
		ViewHolder holder=new ViewHolder();
		holder.follow=(ImageView) convertView.findViewById(R.id.moments_item_btn_follow);
		holder.publisherHeader=(CircleImageView) convertView.findViewById(R.id.moments_item_publisher_header);
		holder.vipImg=(ImageView) convertView.findViewById(R.id.moments_item_publisher_header_vip);
		holder.publisherName=(TextView) convertView.findViewById(R.id.moments_item_publisher_name);
		holder.publishTime=(TextView) convertView.findViewById(R.id.moments_item_publisher_time);
		holder.description=(CollapsibleTextView2) convertView.findViewById(R.id.moments_item_publish_description);
		holder.shareBtn=(LinearLayout) convertView.findViewById(R.id.moments_item_share_btn);
		holder.commentBtn=(LinearLayout) convertView.findViewById(R.id.moments_item_comment_btn);
		holder.praiseBtn=(LinearLayout) convertView.findViewById(R.id.moments_item_praise_btn);
		holder.praiseImg=(ImageView) convertView.findViewById(R.id.moments_item_praise_img);
		holder.praiseNum=(TextView) convertView.findViewById(R.id.moments_item_praise_num);
		holder.commentNum=(TextView) convertView.findViewById(R.id.moments_item_comment_num);
		holder.shareNum=(TextView) convertView.findViewById(R.id.moments_item_share_num);
		holder.momensLayoutView=(MomensLayoutView) convertView.findViewById(R.id.moments_item_content_layout);
		holder.comment1=(TextView) convertView.findViewById(R.id.comment1);
		holder.comment2=(TextView) convertView.findViewById(R.id.comment2);
		holder.comment3=(TextView) convertView.findViewById(R.id.comment3);
		holder.commentMore=(TextView) convertView.findViewById(R.id.comment_more);
		List<TextView> temp=new ArrayList<TextView>();
		temp.add(holder.comment1);
		temp.add(holder.comment2);
		temp.add(holder.comment3);
		holder.commentViews=temp;
	
		
		return holder;
	}
	
	/**
	 * The tapped view travels in obj, so the handler can anchor its window to it. It is used for
	 * avatars, grid headers and comment nicknames.
	 */
	public void showHeaderWindow(View v, int uid) {
		Message msg=mHandler.obtainMessage(9);
		msg.arg1=uid;
		msg.obj=v;
		msg.sendToTarget();
	}

	/**
	 * Here arg1 is the picture position and arg2 the task id, the reverse of the order in
	 * gotoDetail and gotoComment.
	 */
	public void showPhoto(int taskid,List<MomentsTaskPhoto2> mList,int position) {
		Message msg=mHandler.obtainMessage(8);
		msg.arg1=position;
		msg.arg2=taskid;
		msg.obj=mList;
		msg.sendToTarget();
	}
	
	public void gotoDetail(int tid,int pos){
		Message msg=mHandler.obtainMessage(7);
		msg.arg1=tid;
		msg.arg2=pos;
		msg.sendToTarget();
	}
	
	public void gotoComment(int tid,int pos){
		Message msg=mHandler.obtainMessage(6);
		msg.arg1=tid;
		msg.arg2=pos;
		msg.sendToTarget();
	}
	
	public void shareTask(int tid,int tuid){
		Message msg=mHandler.obtainMessage(5);
		msg.arg1=tid;
		msg.arg2=tuid;
		msg.sendToTarget();
	}
	
	public void praiseTask(int tid){
		Message msg=mHandler.obtainMessage(4);
		msg.arg1=tid;
		msg.sendToTarget();
	}
	public void followSomebody(int uid){
		Message msg=mHandler.obtainMessage(2);
		msg.arg1=uid;
		msg.sendToTarget();
	}

	public void gotoManagePage(int tid){
		Message msg=mHandler.obtainMessage(11);
		msg.arg1=tid;
		msg.sendToTarget();
	}
	
	public void gotoAwardPage(int tid){
		Message msg=mHandler.obtainMessage(3);
		msg.arg1=tid;
		msg.sendToTarget();
	}
	
	public void showManageWnd(int tid){
		Message msg=mHandler.obtainMessage(12);
		msg.arg1=tid;
		msg.sendToTarget();
	}
	/**
	 * Turns a time string of the form yyyy-MM-dd HH:mm:ss into "今天 HH:mm:ss" or "昨天 HH:mm:ss".
	 * Index 11 is where the time part starts in that pattern. A time at or after today's midnight,
	 * future times included, counts as today. A time from yesterday's midnight up to today's
	 * counts as yesterday. Older times, and strings that fail to parse, come back unchanged.
	 */
	private String getTaskTime(String time){
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar=Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, 0);//把小时设置为0
		calendar.set(Calendar.MINUTE, 0);//把分钟设置为0
		calendar.set(Calendar.SECOND, 0);//把秒设置为0
		calendar.set(Calendar.MILLISECOND, 0);//把毫秒设置为0
		long todayZero=calendar.getTimeInMillis();
		// Moving back one day from today's midnight gives the lower bound for yesterday.
		calendar.add(Calendar.DATE, -1);//把日期往前移动一天
		long yestodayZero=calendar.getTimeInMillis();
		
		Date date;
		try {
			date = sdf1.parse(time);
			if (date.getTime() >=todayZero) {//今天的
				time = "今天 " + time.substring(11, time.length());
			} else if(date.getTime()>=yestodayZero&&date.getTime() <todayZero){//昨天的
				time = "昨天 " + time.substring(11, time.length());
			} 
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return time;
	}
	
	/**
	 * Grid adapter over one task's photos, with cells sized by the outer imageSize and posting
	 * through the outer handler. A photo with id -1 draws as the upload tile, and getItemId
	 * returns the photo id, so that tile has id -1.
	 */
	public class ImageAdapter extends BaseAdapter{
		private List<MomentsTaskPhoto2> mList;
		private String picType;
		
		public ImageAdapter(){
			mList=new ArrayList<MomentsTaskPhoto2>();
		}
		public ImageAdapter(List<MomentsTaskPhoto2> photoList){
			mList=photoList;
		}
		/**
		 * picType is sent as the message object when the upload tile is tapped; until set, it is
		 * null.
		 */
		public void setPicType(String pType){
			picType=pType;
		}
		public void setmList(List<MomentsTaskPhoto2> mList) {
			this.mList = mList;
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
			return mList.get(position).getPhotoid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgTextWrapper itw;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.activity_qiezi_moments_photo_item, null);
				itw = createImgTextWrapper(convertView);
				convertView.setTag(itw);
			} else {
				itw = (ImgTextWrapper) convertView.getTag();
			}
			
		
			itw.imageView.setLayoutParams(imageLps);
			if (mList.get(position).getPhotoid() ==-1) {
				itw.imageView.setImageResource(R.drawable.add_pic);
				
				// The tile's photo is stored in its tag, and the click reads task id and uid from
				// it. The listener therefore uses what the cell shows at tap time, not what it
				// showed when created.
				itw.imageView.setTag(mList.get(position));
				itw.imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 上传图片
						Message msg=mHandler.obtainMessage(1);
						msg.arg1=((MomentsTaskPhoto2) v.getTag()).getTaskid();
						msg.arg2=((MomentsTaskPhoto2) v.getTag()).getUid();
						msg.obj=picType;
						msg.sendToTarget();
					}
				});
				
				itw.priceTag.setVisibility(View.GONE);
				itw.price.setText("");
			} else {
				MomentsTaskPhoto2 photo2 = mList.get(position);
				// Listener, clickability and tag are cleared because a recycled cell may have been
				// an upload tile.
				itw.imageView.setOnClickListener(null);
				itw.imageView.setClickable(false);
				itw.imageView.setTag(null);
				ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/"+ photo2.getThumb(), itw.imageView, options);
				// The price tag is hidden for an empty award or exactly "0"; otherwise it shows
				// the award after a currency sign.
				if(StringUtils.isEmpty(photo2.getAward())||photo2.getAward().equals("0")){
					itw.priceTag.setVisibility(View.GONE);
					itw.price.setText("");
				}else{
					itw.priceTag.setVisibility(View.VISIBLE);
					itw.price.setText("￥ "+photo2.getAward());
				}
			
			}
			return convertView;
		}

		public ImgTextWrapper createImgTextWrapper(View v){
			ImgTextWrapper itw=new ImgTextWrapper();
			itw.imageView=(ImageView) v.findViewById(R.id.moments_item_add_pic);
			itw.priceTag=(RelativeLayout) v.findViewById(R.id.moments_item_price_tag);
			itw.price=(TextView) v.findViewById(R.id.moments_item_pic_price);
			return itw;
		}
		class ImgTextWrapper{
			ImageView imageView;
			RelativeLayout priceTag;
			TextView price;
		}

	}
	
	
	/**
	 * Row view references, created once per inflated row by createHolder and kept in its tag. It
	 * is public so that updateItem callers can pass a holder back in.
	 */
	public class ViewHolder{
		ImageView follow;
		CircleImageView publisherHeader;
		ImageView vipImg;
		TextView publisherName;
		TextView publishTime;
		
		CollapsibleTextView2 description;
		LinearLayout commentBtn;
		LinearLayout praiseBtn;
		LinearLayout shareBtn;
		
		ImageView praiseImg;
		TextView commentNum;
		TextView praiseNum;
		TextView shareNum;
		MomensLayoutView momensLayoutView;
		TextView comment1;
		TextView comment2;
		TextView comment3;
		TextView commentMore;
		List<TextView> commentViews;
	}


	public List<NewTask> getmList() {
		return mList;
	}
	/**
	 * Only the reference is replaced; the caller must notify the adapter so the list redraws.
	 */
	public void setmList(List<NewTask> mList) {
		this.mList = mList;
	}
	public void updateItem(ViewHolder holder,NewTask pTask,int pos) {
		setItem(holder, pTask, pos);
	}
	
	/**
	 * Replaces the default URL span action in descriptions. It opens the link inside the app
	 * through MyIntent instead of leaving it to the system.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			MyIntent intent = new MyIntent(mContext, "qzweb://"
					+ 1 + "&" + 
					"/&"+mUrl.replaceAll("http://", "").replaceAll("https://", ""));
			if (mUrl.contains("http://")) {
				intent.putExtra("isHttp", 1);
			} else if (mUrl.contains("https://")) {
				intent.putExtra("isHttp", 2);
			}
			// The activity starts only when MyIntent marks itself valid; otherwise the tap does
			// nothing.
			if (intent.valid)
				mContext.startActivity(intent);
		}

	}
}
