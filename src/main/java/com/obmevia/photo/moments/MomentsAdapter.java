/*
 * Builds each row of a moments feed: publisher avatar, name and relative time, a description with
 * an optional award amount, a strip of rewarder avatars, a photo grid, and share, comment and
 * praise buttons. getView reuses recycled rows through MomentsItemHolder and hands them to
 * bindItem. bindItem also changes the moment's own photo list by appending an entry with photo id
 * -1, which the nested RewardPhotoGridAdapter draws as an add-photo cell. Most taps become a
 * Message with a fixed what code and int arguments, sent to the Handler passed in. The praise
 * count and link clicks are handled directly in this class.
 */
package com.obmevia.photo.moments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MomentsAdapter extends BaseAdapter {
	private List<Moment> mList;
	/**
	 * Shared by avatar and photo loads: a mask while loading, add_pic for empty or failed URIs,
	 * memory and disk caching, and RGB_565 bitmaps.
	 */
	private DisplayImageOptions imageOptions;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater inflater;
	private int itemWidth;
	private RelativeLayout.LayoutParams photoLayoutParams;

	/**
	 * The viewer's id. Moments whose publisher matches it get the reward button instead of the
	 * follow button.
	 */
	private int userId;

	public MomentsAdapter(Context mContext, List<Moment> mList, Handler mHandler, int userId) {
		inflater = LayoutInflater.from(mContext);
		this.mList = mList;
		this.mContext = mContext;
		this.userId = userId;
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moments_pic_mask)
		.showImageForEmptyUri(R.drawable.add_pic)
		.showImageOnFail(R.drawable.add_pic)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mHandler = mHandler;
		
		// Photo cell side is the screen width less 122dp, split three ways. For example, (1080 -
		// 366) / 3 = 238px when 122dp is 366px.
		itemWidth = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 122))
				/ 3;
		// One params instance is reused for every photo cell in every row's grid.
		photoLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int p) {
		return mList.get(p);
	}

	@Override
	public long getItemId(int p) {
		// Returns the position, not a moment or task id.
		return p;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MomentsItemHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_qiezi_moments_item,
					null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (MomentsItemHolder) convertView.getTag();

		final Moment moment = mList.get(position);
		bindItem(holder, moment, position);
		
		// The listener is set again on each getView, so the captured moment and position match the
		// recycled row. It sends what 7 with the task id and position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendItemClick(moment.getTaskId(), position);
			}
		});
		
		return convertView;
	}
	
	private void bindItem(MomentsItemHolder holder, final Moment moment, int position) {
		// A null entry returns early and leaves the recycled row showing its earlier content.
		if (moment == null)
			return ;
		
		final int taskId = moment.getTaskId();
		final int publisherId = moment.getUserId();
		
		// On the viewer's own moment the button offers a reward and sends what 12 with the task
		// id.
		if (moment.getUserId() == userId) {
			if (Float.parseFloat(moment.getAward()) <= 0) {
				holder.followButton.setVisibility(View.VISIBLE);
				holder.followButton.setImageResource(R.drawable.give_money);
				holder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendGiveReward(taskId);
					}
				});
			} else {
				holder.followButton.setVisibility(View.VISIBLE);
				holder.followButton.setImageResource(R.drawable.give_money);
				holder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendGiveReward(taskId);
					}
				});
			}
		} else {
			// getFollow must be non-null. The value "yes" hides the button; any other value shows
			// the follow icon, and a tap sends what 2 with the publisher id.
			if (moment.getFollow().equals("yes")) {
				holder.followButton
						.setImageResource(R.drawable.followed);
				holder.followButton.setVisibility(View.GONE);
			} else {
				holder.followButton
						.setImageResource(R.drawable.follow);
				holder.followButton.setVisibility(View.VISIBLE);
			}
			holder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendFollow(publisherId);
				}
			});
		}

		if (!moment.getFace().equals("")) {
			ImageLoader
					.getInstance()
					.displayImage((moment.getFace().contains("http://") ? moment
									.getFace() : "http://"
									+ OssConfig.ossBucketHost
									+ "/"
									+ moment.getFace()),
							holder.avatarView, imageOptions);
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendAvatarClick(v, publisherId);
				}
			});
		} else {
			// Clearing the listener stops a recycled row from opening the previous publisher's
			// profile.
			holder.avatarView.setImageResource(R.drawable.applogo9);
			holder.avatarView.setOnClickListener(null);
		}
		
		holder.nameView.setText(moment.getNickname());
		holder.timeView.setText(formatTime(moment.getTime()));
		
		// A value of "0.00" pads to two decimals, so an award of 5 prints as 5.00.
		float award = Float.parseFloat(moment.getAward());
		DecimalFormat df = new DecimalFormat("0.00");
		String money = df.format(award);
		SpannableStringBuilder spannable;
		if (award > 0) {
			spannable = new SpannableStringBuilder("悬赏: "
					+ moment.getDes() + "  (打赏 ￥" + money + ")");
			ForegroundColorSpan span = new ForegroundColorSpan(
					0xffff0000);
			// The prefix is four characters, so des.length() + 5 skips the first of the two
			// spaces. With des "ab" and money 5.00 the text is 18 characters long, and red covers
			// indexes 7 to 16: " (打赏 ￥5.00" without the closing parenthesis.
			spannable.setSpan(span, moment.getDes().length() + 5,
					spannable.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spannable = new SpannableStringBuilder("悬赏: "
					+ moment.getDes());
		}
		holder.description.setText(spannable);
		CharSequence text = holder.description.getText();
		// Replace URL spans (except phone links) with in-app link handling
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.description.getText();
			// The copy keeps every existing span. Each non-tel URLSpan gets an UrlClickSpan laid
			// over the same range, while phone links keep their default handling.
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan url : urls) {
				if (url.getURL().indexOf("tel:") < 0) {
					style.setSpan(new UrlClickSpan(url.getURL()),
							sp.getSpanStart(url), sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			holder.description.setText(style);
		}
		
		// Avatars are rebuilt on each bind, since the row may be recycled from another moment.
		holder.rewardAvatarsLayout.removeAllViews();
		CircleImageView view;
		if (moment.getPhotos().size() > 0) {
			long pre = System.currentTimeMillis();
			holder.rewardAvatarsLayout.setVisibility(View.VISIBLE);
			// Avatar side is the width less 90dp, split into nine. The strip's height is set to
			// the same value.
			int size = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil
					.dip2px(mContext, 90)) / 9;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rewardAvatarsLayout
					.getLayoutParams();
			layoutParams.height = size;
			holder.rewardAvatarsLayout.setLayoutParams(layoutParams);
			for (MomentPhoto momen : moment.getPhotos()) {
				// The placeholder entry is skipped, so only real photos get an avatar.
				if (momen.getPhotoid() != -1) {
					view = new CircleImageView(mContext);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(size,
							size);
					para.rightMargin = DisplayUtil.dip2px(mContext, 5);
					view.setScaleType(ImageView.ScaleType.FIT_CENTER);
					view.setLayoutParams(para);
					if (momen.getThumb() != null
							&& !momen.getThumb().equals("")) {
						ImageLoader
								.getInstance()
								.displayImage(momen.getFace().contains("http://") ? momen
										.getFace()
										: "http://" + OssConfig.ossBucketHost
												+ "/" + momen.getFace(),
										view, imageOptions);
					}
					// Tapping an avatar sends what 9 with this photo's uid and the tapped view.
					final int rewarderUid = momen.getUid();
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							sendAvatarClick(v, rewarderUid);
						}
					});
					holder.rewardAvatarsLayout.addView(view);
				}
			}
			// Logs, at verbose level, how many milliseconds the avatar strip took to build.
			Log.v("getItem", "应赏者" + (System.currentTimeMillis() - pre));
		} else
			holder.rewardAvatarsLayout.setVisibility(View.GONE);
		
		// The placeholder is appended to the moment's own list during a bind. On a later bind a
		// moment with no real photos still has one entry, so the strip is hidden here.
		if (moment.getPhotos().size() == 1
				&& moment.getPhotos().get(0).getPhotoid() == -1) {
			holder.rewardAvatarsLayout.setVisibility(View.GONE);
		}
		
		// Append an add-photo placeholder (photo id -1) while there is room
		List<MomentPhoto>photos = moment.getPhotos();
		// This works on the moment's own list, so the placeholder persists across binds.
		// contains() uses MomentPhoto.equals to decide whether one is already present. A moment
		// with nine photos gets no placeholder.
		if (photos.size() < 9) {
			MomentPhoto photo = new MomentPhoto();
			photo.setPhotoid(-1);
			photo.setTaskid(moment.getTaskId());
			photo.setUid(moment.getUserId());
			if (!photos.contains(photo))
				photos.add(photo);
		}
		
		// Rows are rounded up: 4 entries give ceil(1.33) = 2, so the grid height is 2 × itemWidth
		// + 10dp.
		int lines = (int) Math.ceil(photos.size()
				/ 3.0F);
		ViewGroup.LayoutParams layoutParams = holder.rewardPhotosGrid
				.getLayoutParams();
		layoutParams.height = lines * itemWidth + DisplayUtil.dip2px(mContext, 10);
		holder.rewardPhotosGrid.setLayoutParams(layoutParams);
		// A new adapter is made on each bind and shares the moment's list. Grid positions
		// therefore match the list sent with what 8 (index, task id, photos).
		RewardPhotoGridAdapter adapter = new RewardPhotoGridAdapter(moment.getPhotos());
		adapter.setTaskTag(moment.getTaskTag());
		holder.rewardPhotosGrid.setAdapter(adapter);
		holder.rewardPhotosGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						sendPhotoClick(moment.getTaskId(), moment.getPhotos(), position);
					}
				});
		
		// Zero counts show a label instead of a number. getShare, getDiscussTotal and getPraise
		// must be non-null.
		if (moment.getShare().equals("0")) {
			holder.shareCountView.setText("分享");
		} else {
			holder.shareCountView.setText(moment.getShare());
		}
		
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendShareClick(taskId, publisherId);
			}
		});
		
		if (moment.getDiscussTotal().equals("0")) {
			holder.commentCountView.setText("评论");
		} else {
			holder.commentCountView.setText(moment.getDiscussTotal());
		}
		
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends what 6 with the task id and row position.
				sendCommentClick(taskId, position);
			}
		});

		// totalCount only chooses the icon; the count label comes from getPraise.
		if (moment.getTotalCount() == 0) {
			holder.praiseIcon.setImageResource(R.drawable.icon_praise);
		} else {
			holder.praiseIcon.setImageResource(R.drawable.icon_praised);
		}
		
		if (moment.getPraise().equals("0")) {
			holder.praiseCountView.setText("赞");
		} else {
			holder.praiseCountView.setText(moment.getPraise());
		}
		
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update is shown before any reply. If the moment is unpraised, the icon
				// switches and the label goes up by one, where an empty label or the placeholder
				// word counts as 0.
				if (moment.getTotalCount() == 0) {
					holder.praiseIcon.setImageResource(R.drawable.icon_praised);
					if (holder.praiseCountView.getText() == null
							|| holder.praiseCountView.getText().toString()
									.equals("")
							|| holder.praiseCountView.getText().toString()
									.equals("赞")) {
						holder.praiseCountView.setText("1");
					} else {
						// parseInt throws if the label holds anything other than digits at this
						// point.
						holder.praiseCountView.setText(Integer.parseInt(holder.praiseCountView
								.getText().toString()) + 1 + "");
					}
					// Writing back to the moment keeps the new icon and count when the row is
					// rebound after scrolling.
					moment.setTotalCount(1);
					moment.setPraise(holder.praiseCountView.getText()
							.toString());
				}
				// Sent on every tap. A tap on an already praised moment leaves the row unchanged
				// but still sends what 4.
				sendPraise(taskId);
			}
		});
	}

	/**
	 * Finds each child view once per inflated row, so rebinding needs no lookups. The nine
	 * rewardAvatar fields are found here, but bindItem builds its avatars as new views.
	 */
	private MomentsItemHolder createHolder(View convertView) {
		MomentsItemHolder holder = new MomentsItemHolder();
		holder.followButton = (ImageView) convertView
				.findViewById(R.id.moments_item_btn_follow);
		holder.avatarView = (CircleImageView) convertView
				.findViewById(R.id.moments_item_publisher_header);
		holder.nameView = (TextView) convertView
				.findViewById(R.id.moments_item_publisher_name);
		holder.timeView = (TextView) convertView
				.findViewById(R.id.moments_item_publisher_time);
		holder.description = (TextView) convertView
				.findViewById(R.id.moments_item_publish_description);
		holder.rewardAvatarsLayout = (LinearLayout) convertView
				.findViewById(R.id.moments_item_rewards_header);
		holder.rewardAvatar1 = (CircleImageView) convertView
				.findViewById(R.id.header1);
		holder.rewardAvatar2 = (CircleImageView) convertView
				.findViewById(R.id.header2);
		holder.rewardAvatar3 = (CircleImageView) convertView
				.findViewById(R.id.header3);
		holder.rewardAvatar4 = (CircleImageView) convertView
				.findViewById(R.id.header4);
		holder.rewardAvatar5 = (CircleImageView) convertView
				.findViewById(R.id.header5);
		holder.rewardAvatar6 = (CircleImageView) convertView
				.findViewById(R.id.header6);
		holder.rewardAvatar7 = (CircleImageView) convertView
				.findViewById(R.id.header7);
		holder.rewardAvatar8 = (CircleImageView) convertView
				.findViewById(R.id.header8);
		holder.rewardAvatar9 = (CircleImageView) convertView
				.findViewById(R.id.header9);
		holder.rewardPhotosGrid = (GridView) convertView
				.findViewById(R.id.moments_item_rewards_picture);
		holder.shareButton = (LinearLayout) convertView
				.findViewById(R.id.moments_item_share_btn);
		holder.commentButton = (LinearLayout) convertView
				.findViewById(R.id.moments_item_comment_btn);
		holder.praiseButton = (LinearLayout) convertView
				.findViewById(R.id.moments_item_praise_btn);
		holder.praiseIcon = (ImageView) convertView
				.findViewById(R.id.moments_item_praise_img);
		holder.praiseCountView = (TextView) convertView
				.findViewById(R.id.moments_item_praise_num);
		holder.commentCountView = (TextView) convertView
				.findViewById(R.id.moments_item_comment_num);
		holder.shareCountView = (TextView) convertView
				.findViewById(R.id.moments_item_share_num);

		return holder;
	}
	
	public void sendGiveReward(int taskId) {
		Message msg = mHandler.obtainMessage(12);
		msg.arg1 = taskId;
		msg.sendToTarget();
	}
	
	/**
	 * Sends what 9 with arg1 set to the user id and obj to the tapped view. Both the publisher
	 * avatar and each rewarder avatar use it.
	 */
	public void sendAvatarClick(View target, int rewarderUid) {
		Message msg = mHandler.obtainMessage(9);
		msg.arg1 = rewarderUid;
		msg.obj = target;
		msg.sendToTarget();
	}
	
	/**
	 * Sends what 8 with arg1 set to the grid index and arg2 to the task id. obj is the moment's
	 * live photo list, including any placeholder.
	 */
	public void sendPhotoClick(int taskId, List<MomentPhoto> photos, int index) {
		Message msg = mHandler.obtainMessage(8);
		msg.arg1 = index;
		msg.arg2 = taskId;
		msg.obj = photos;
		msg.sendToTarget();
	}
	
	/**
	 * Sends what 7; arg2 receives the row position passed from getView.
	 */
	public void sendItemClick(int taskId, int type) {
		Message msg = mHandler.obtainMessage(7);
		msg.arg1 = taskId;
		msg.arg2 = type;
		msg.sendToTarget();
	}

	/**
	 * Sends what 6; bindItem passes the task id as the first argument.
	 */
	public void sendCommentClick(int categoryId, int position) {
		Message msg = mHandler.obtainMessage(6);
		msg.arg1 = categoryId;
		msg.arg2 = position;
		msg.sendToTarget();
	}
	
	/**
	 * Sends what 5 with the task id and the publisher's id.
	 */
	public void sendShareClick(int taskId, int uid) {
		Message msg = mHandler.obtainMessage(5);
		msg.arg1 = taskId;
		msg.arg2 = uid;
		msg.sendToTarget();
	}

	/**
	 * Sends what 4 with the task id.
	 */
	public void sendPraise(int taskId) {
		Message msg = mHandler.obtainMessage(4);
		msg.arg1 = taskId;
		msg.sendToTarget();
	}

	/**
	 * Sends what 2 with the id of the user to follow.
	 */
	public void sendFollow(int uid) {
		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = uid;
		msg.sendToTarget();
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string against local midnight. Times from today become "今天"
	 * plus the clock part, and times from yesterday become "昨天" plus the clock part. Anything
	 * older is returned unchanged.
	 */
	private String formatTime(String outTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);
		long todayMillis = todayStart.getTimeInMillis();
		// Going back one day from today's midnight gives the start of yesterday.
		todayStart.add(Calendar.DATE, -1);
		long yerterdayMillis = todayStart.getTimeInMillis();
		try {
			Date outDate = df.parse(outTime);
			if (outDate.getTime() >= todayMillis) {
				// Index 11 skips the date and the space, leaving HH:mm:ss. Any time at or after
				// today's midnight, including a future one, counts as today.
				outTime = "今天 " + outTime.substring(11, outTime.length());
			} else if (outDate.getTime() >= yerterdayMillis
					&& outDate.getTime() < todayMillis) {
				outTime = "昨天 " + outTime.substring(11, outTime.length());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return outTime;
	}
	
	/**
	 * Sends link taps through DeepLinkIntent instead of the default URL handling.
	 */
	private class UrlClickSpan extends ClickableSpan {

		private String url;
		
		UrlClickSpan(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&"
					+ url.replaceAll("http://", "").replaceAll("https://", ""));
			if (url.contains("http://")) {
				intent.putExtra("isHttp", 1);
			} else if (url.contains("https://")) {
				intent.putExtra("isHttp", 2);
			}
			// The activity starts only when DeepLinkIntent reports that it handled the link.
			if (intent.handled) {
				mContext.startActivity(intent);
			}
		}

	}
	
	public class MomentsItemHolder {
		ImageView followButton;
		CircleImageView avatarView;
		TextView nameView;
		TextView timeView;
		TextView description;
		LinearLayout rewardAvatarsLayout;
		CircleImageView rewardAvatar1;
		CircleImageView rewardAvatar2;
		CircleImageView rewardAvatar3;
		CircleImageView rewardAvatar4;
		CircleImageView rewardAvatar5;
		CircleImageView rewardAvatar6;
		CircleImageView rewardAvatar7;
		CircleImageView rewardAvatar8;
		CircleImageView rewardAvatar9;
		GridView rewardPhotosGrid;
		LinearLayout shareButton;
		TextView shareCountView;
		LinearLayout commentButton;
		TextView commentCountView;
		LinearLayout praiseButton;
		ImageView praiseIcon;
		TextView praiseCountView;
	}
	
	/**
	 * Draws one moment's photos, including the trailing placeholder, in that row's grid. mList is
	 * the moment's own list, so changes to it show up here.
	 */
	public class RewardPhotoGridAdapter extends BaseAdapter {

		private List<MomentPhoto> mList = new ArrayList<MomentPhoto>();
		private String taskTag;

		public RewardPhotoGridAdapter(List<MomentPhoto> mList) {
			this.mList = mList;
		}

		public void setTaskTag(String taskTag) {
			this.taskTag = taskTag;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhotoItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_qiezi_moments_photo_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (PhotoItemHolder) convertView.getTag();

			// Every cell is forced to the shared itemWidth square.
			holder.photoView.setLayoutParams(photoLayoutParams);
			if (mList.get(position).getPhotoid() == -1) {
				holder.photoView.setImageResource(R.drawable.add_pic);
				// The placeholder travels as the view tag, so the listener reads the entry bound
				// now instead of one captured earlier. It sends what 1 with the task id, the
				// publisher id stored as uid, and the task tag as obj.
				holder.photoView.setTag(mList.get(position));
				holder.photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = mHandler.obtainMessage(1);
						msg.arg1 = ((MomentPhoto) v.getTag()).getTaskid();
						msg.arg2 = ((MomentPhoto) v.getTag()).getUid();
						msg.obj = taskTag;
						msg.sendToTarget();
					}
				});
				holder.priceTag.setVisibility(View.GONE);
				holder.priceView.setText("");
			} else {
				MomentPhoto item = mList.get(position);
				ImageLoader
						.getInstance()
						.displayImage("http://" + OssConfig.ossBucketHost + "/"
								+ item.getThumb(), holder.photoView, imageOptions);
				// Only an empty string or exactly "0" hides the price tag; any other award string
				// is shown after a ￥ sign.
				if (StringUtils.isEmpty(item.getAward())
						|| item.getAward().equals("0")) {
					holder.priceTag.setVisibility(View.GONE);
					holder.priceView.setText("");
				} else {
					holder.priceTag.setVisibility(View.VISIBLE);
					holder.priceView.setText("￥ " + item.getAward());
				}
			}
			return convertView;
		}

		public PhotoItemHolder createHolder(View convertView) {
			PhotoItemHolder holder = new PhotoItemHolder();
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.moments_item_add_pic);
			holder.priceTag = (RelativeLayout) convertView
					.findViewById(R.id.moments_item_price_tag);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.moments_item_pic_price);
			return holder;
		}

		class PhotoItemHolder {
			ImageView photoView;
			RelativeLayout priceTag;
			TextView priceView;
		}

	}

	/**
	 * Replaces only the list reference; nothing is redrawn until the caller notifies the adapter.
	 */
	public void setList(List<Moment> mList) {
		this.mList = mList;
	}
	
	/**
	 * Lets a caller rebind one visible row through its holder, for example after changing its
	 * moment.
	 */
	public void refreshItem(MomentsItemHolder holder, Moment item, int position) {
		bindItem(holder, item, position);
	}

}
