/*
 * Fills a scrolling list of task rows from a caller-owned list of NewTask objects, where each row
 * shows the publisher, a description with an optional reward, a strip of avatars, a photo grid and
 * share, comment and praise buttons. getView inflates a row or reuses a recycled one through a
 * ViewHolder, and setItem then rebinds every widget for the task at that position. The photo grid
 * gets a new nested ImageAdapter on each bind. No click does the work itself: each posts a Message
 * with a numeric what code and int arguments to the Handler passed to the constructor. Binding
 * also writes back into the task, appending an add-picture placeholder to its photo list and
 * recording optimistic praise counts.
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

import com.obmevia.photo.R;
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

public class QieziMomentsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NewTask> mList;
	private Context mContext;
	private DisplayImageOptions options;
	private Handler mHandler;
	private int ownUid;
	private int imageSize;
	private RelativeLayout.LayoutParams imageLps;
	private FinalBitmap fb;

	public QieziMomentsAdapter(Context context, List<NewTask> pList,
			Handler handler, int puid) {
		inflater = LayoutInflater.from(context);
		mList = pList;
		mContext = context;
		ownUid = puid;

		// Shared options for every ImageLoader call here: a mask image while loading, and the
		// add_pic image for empty or failed URIs. Images are cached in memory and on disc and
		// decoded as RGB_565, which uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moments_pic_mask)
				.showImageForEmptyUri(R.drawable.add_pic)
				.showImageOnFail(R.drawable.add_pic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		fb = FinalBitmap.create(context);
		// The displayer sets an ImageView's bitmap directly and shows the bitmap as the background
		// of any other view, both on success and on failure.
		fb.configDisplayer(new Displayer() {
			@Override
			public void loadCompletedisplay(final View currentView, Bitmap bmp,
					BitmapDisplayConfig config) {

				if (currentView instanceof ImageView) {
					((ImageView) currentView).setImageBitmap(bmp);
				} else {
					currentView.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}

			@Override
			public void loadFailDisplay(View currentView, Bitmap bmp) {
				if (currentView instanceof ImageView) {
					((ImageView) currentView).setImageBitmap(bmp);
				} else {
					currentView.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
		});

		mHandler = handler;
		// Cell side for the three-column photo grid: screen width minus a 122 dip margin, divided
		// by three. For example, a 1080 px screen with 366 px for the margin gives (1080 - 366) /
		// 3 = 238 px. Every grid cell shares the single imageLps instance built from this value.
		imageSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil
				.dip2px(mContext, 122)) / 3;
		imageLps = new RelativeLayout.LayoutParams(imageSize, imageSize);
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
		// Row ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the view tag, which avoids repeating the
		// findViewById lookups. setItem must therefore reset everything a previous task may have
		// set.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_qiezi_moments_item,
					null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewTask mt2 = mList.get(position);
		setItem(holder, mt2, position);
		// The click listener is replaced on every bind so that it captures this row's task and
		// position rather than a recycled row's.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetail(mt2.getTaskId(), position);
			}
		});

		return convertView;
	}

	/**
	 * A null task leaves the recycled row exactly as its previous task left it. Float.parseFloat
	 * on the award throws NumberFormatException when the award is not numeric.
	 */
	private void setItem(final ViewHolder pHolder, final NewTask pTask,
			final int position) {
		if (pTask != null) {
			final int taskid = pTask.getTaskId();
			final int userid = pTask.getUserId();
			// On the owner's own task the follow button turns into a reward/manage button that
			// posts code 12; both award branches currently set it up the same way.
			if (pTask.getUserId() == ownUid) {
				if (Float.parseFloat(pTask.getAward()) <= 0) {
					pHolder.follow.setVisibility(View.VISIBLE);
					pHolder.follow.setImageResource(R.drawable.give_money);
					pHolder.follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showManageWnd(taskid);
						}
					});
				} else {
					pHolder.follow.setVisibility(View.VISIBLE);
					pHolder.follow
							.setImageResource(R.drawable.give_money);
					pHolder.follow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showManageWnd(taskid);
						}
					});
				}
			} else {
				// On other users' tasks the button is hidden once the server reports "yes" for
				// follow. Otherwise it shows the follow image and posts code 2 with the
				// publisher's uid.
				if (pTask.getFollow().equals("yes")) {
					pHolder.follow.setImageResource(R.drawable.followed);
					pHolder.follow.setVisibility(View.GONE);
				} else {
					pHolder.follow.setImageResource(R.drawable.follow);
					pHolder.follow.setVisibility(View.VISIBLE);
				}
				pHolder.follow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						followSomebody(userid);
					}
				});
			}
			if (!pTask.getFace().equals("")) {
				ImageLoader
						.getInstance()
						.displayImage(
								pTask.getFace().contains("http://") ? pTask
										.getFace()
										: "http://oss.aliyuncs.com/qie-zi-pic/"
												+ pTask.getFace(),
								pHolder.publisherHeader, options);
				pHolder.publisherHeader
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showHeaderWindow(v, userid);
							}
						});
			} else {
				pHolder.publisherHeader.setImageResource(R.drawable.applogo9);
				pHolder.publisherHeader.setOnClickListener(null);
			}

			pHolder.publisherName.setText(pTask.getNickname());
			pHolder.publishTime.setText(getTaskTime(pTask.getTime()));
			SpannableStringBuilder style;
			float awards = Float.parseFloat(pTask.getAward());
			DecimalFormat df = new DecimalFormat("0.00");
			String awardsText = df.format(awards);
			// Positive awards append the amount, formatted with two decimals (for example 5
			// becomes 5.00), and colour it red. The span runs from index 5 + description length to
			// one before the end, which leaves the closing parenthesis uncoloured.
			if (awards > 0) {
				style = new SpannableStringBuilder("悬赏: " + pTask.getDes()
						+ "  (打赏 ￥" + awardsText + ")");
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				style.setSpan(redSpan, 5 + pTask.getDes().length(),
						style.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				style = new SpannableStringBuilder("悬赏: " + pTask.getDes());
			}

			pHolder.description.setText(style);

			// The copy keeps any spans already on the text. For each URLSpan whose URL lacks
			// "tel:", a MyURLSpan is added over the same range, so those links open inside the
			// app. URLSpans appear only if the TextView has produced them, for example through
			// autoLink.
			CharSequence text = pHolder.description.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) pHolder.description.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				style = new SpannableStringBuilder(text);
				for (URLSpan url : urls) {
					if (url.getURL().indexOf("tel:") < 0) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				pHolder.description.setText(style);
			}

			// The avatar strip is rebuilt from scratch on each bind. Without this clear, a
			// recycled row would pile up the previous task's avatars.
			pHolder.RewardsHeaderLayout.removeAllViews();
			if (pTask.getPhotolist().size() > 0) {
				long beginTime = System.currentTimeMillis();
				pHolder.RewardsHeaderLayout.setVisibility(View.VISIBLE);
				// Avatar side is the screen width minus 90 dip, divided by nine. For example, a
				// 1080 px screen with 270 px for the margin gives (1080 - 270) / 9 = 90 px, and
				// the strip's height is set to match.
				int headSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil
						.dip2px(mContext, 90)) / 9;

				LinearLayout.LayoutParams rhLps = (LinearLayout.LayoutParams) pHolder.RewardsHeaderLayout
						.getLayoutParams();
				rhLps.height = headSize;
				pHolder.RewardsHeaderLayout.setLayoutParams(rhLps);

				for (MomentsTaskPhoto2 photo : pTask.getPhotolist()) {
					// The add-picture placeholder (id -1) that an earlier bind appended to this
					// list is skipped, so it never becomes an avatar.
					if (photo.getPhotoid() == -1) {
						continue;
					}
					CircleImageView header = new CircleImageView(
							mContext);
					LinearLayout.LayoutParams headlps = new LinearLayout.LayoutParams(
							headSize, headSize);
					headlps.rightMargin = DisplayUtil
							.dip2px(mContext, 5);
					header.setScaleType(ImageView.ScaleType.FIT_CENTER);
					header.setLayoutParams(headlps);
					// The avatar image is loaded from the photo's face path, but only when the
					// photo has a non-empty thumb. An avatar without one keeps the
					// CircleImageView's default content and stays clickable.
					if (photo.getThumb() != null && !photo.getThumb().equals("")) {
						ImageLoader
								.getInstance()
								.displayImage(
										photo.getFace().contains("http://") ? photo
												.getFace()
												: "http://oss.aliyuncs.com/qie-zi-pic/"
														+ photo.getFace(),
										header, options);
					}
					final int tuid = photo.getUid();
					header.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showHeaderWindow(v, tuid);
						}
					});
					pHolder.RewardsHeaderLayout.addView(header);
				}
				long endTime = System.currentTimeMillis();
				Log.v("getItem", "应赏者" + (endTime - beginTime));
			} else {
				pHolder.RewardsHeaderLayout.setVisibility(View.GONE);
			}

			// A list that holds only the placeholder means no one has posted a photo yet, so the
			// avatar strip is hidden. This check runs before the placeholder is appended, so it
			// matches only on binds after the first one.
			if (pTask.getPhotolist().size() == 1
					&& pTask.getPhotolist().get(0).getPhotoid() == -1) {
				pHolder.RewardsHeaderLayout.setVisibility(View.GONE);
			}

			// A photo with id -1 is the "add picture" placeholder slot
			List<MomentsTaskPhoto2> plist = pTask.getPhotolist();
			// With fewer than nine photos a placeholder is appended to the task's own list, which
			// makes the grid show an add-picture cell. contains relies on
			// MomentsTaskPhoto2.equals, so whether a repeated bind avoids adding a second
			// placeholder depends on how that class compares entries.
			if (plist.size() < 9) {
				MomentsTaskPhoto2 photo = new MomentsTaskPhoto2();
				photo.setPhotoid(-1);
				photo.setTaskid(pTask.getTaskId());
				photo.setUid(pTask.getUserId());
				if (!plist.contains(photo)) {
					plist.add(photo);
				}
			}
			// Grid height is set explicitly so that the GridView sits fully expanded inside the
			// list row. For example, seven entries give ceil(7 / 3) = 3 rows and a height of 3 *
			// imageSize + 10 dip.
			int rows = (int) Math.ceil(plist.size() / 3f);
			ViewGroup.LayoutParams gvLps = pHolder.RewardsPicturesLayout
					.getLayoutParams();
			gvLps.height = imageSize * rows
					+ DisplayUtil.dip2px(mContext, 10);
			pHolder.RewardsPicturesLayout.setLayoutParams(gvLps);
			ImageAdapter photoAdapter = new ImageAdapter(pTask.getPhotolist());
			photoAdapter.setPicType(pTask.getPictype());
			pHolder.RewardsPicturesLayout.setAdapter(photoAdapter);
			pHolder.RewardsPicturesLayout
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The grid position passed here includes the placeholder cell, because
							// the list sent with code 8 still holds it.
							showPhoto(pTask.getTaskId(), pTask.getPhotolist(),
									position);
						}
					});

			// A count of "0" shows a word label instead of a number. The same pattern is used for
			// the comment and praise counts below.
			if (pTask.getShareNum().equals("0")) {
				pHolder.shareNum.setText("分享");
			} else {
				pHolder.shareNum.setText(pTask.getShareNum());
			}
			pHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareTask(taskid, userid);
				}
			});

			if (pTask.getCommentNum().equals("0")) {
				pHolder.commentNum.setText("评论");
			} else {
				pHolder.commentNum.setText(pTask.getCommentNum());
			}
			pHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoComment(taskid, position);
				}
			});

			if (pTask.getPraised() == 0) {
				pHolder.praiseImg.setImageResource(R.drawable.icon_praise);
			} else {
				pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
			}
			if (pTask.getPraise().equals("0")) {
				pHolder.praiseNum.setText("赞");
			} else {
				pHolder.praiseNum.setText(pTask.getPraise());
			}
			pHolder.praiseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A first tap marks the task praised right away: it switches the icon and adds
					// one to the displayed count, so "12" becomes "13" and the word label becomes
					// "1". It stores both values back into the task so later binds show them. Code
					// 4 is posted on every tap, even when the task was already praised.
					if (pTask.getPraised() == 0) {
						pHolder.praiseImg
								.setImageResource(R.drawable.icon_praised);
						if (pHolder.praiseNum.getText() != null
								&& !pHolder.praiseNum.getText().toString()
										.equals("")
								&& !pHolder.praiseNum.getText().toString()
										.equals("赞")) {
							// Integer.parseInt throws NumberFormatException if the count text is
							// neither the word label nor a plain integer.
							pHolder.praiseNum.setText(""
									+ (Integer.parseInt(pHolder.praiseNum
											.getText().toString()) + 1));
						} else {
							pHolder.praiseNum.setText("1");
						}
						pTask.setPraised(1);
						pTask.setPraise(pHolder.praiseNum.getText().toString());
					}
					praiseTask(taskid);
				}
			});
		}
	}

	/**
	 * The header1 to header9 fields are looked up here, while the avatar strip itself is built
	 * dynamically in setItem.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.follow = (ImageView) convertView
				.findViewById(R.id.moments_item_btn_follow);
		holder.publisherHeader = (CircleImageView) convertView
				.findViewById(R.id.moments_item_publisher_header);
		holder.publisherName = (TextView) convertView
				.findViewById(R.id.moments_item_publisher_name);
		holder.publishTime = (TextView) convertView
				.findViewById(R.id.moments_item_publisher_time);
		holder.description = (TextView) convertView
				.findViewById(R.id.moments_item_publish_description);
		holder.RewardsHeaderLayout = (LinearLayout) convertView
				.findViewById(R.id.moments_item_rewards_header);
		holder.header1 = (CircleImageView) convertView
				.findViewById(R.id.header1);
		holder.header2 = (CircleImageView) convertView
				.findViewById(R.id.header2);
		holder.header3 = (CircleImageView) convertView
				.findViewById(R.id.header3);
		holder.header4 = (CircleImageView) convertView
				.findViewById(R.id.header4);
		holder.header5 = (CircleImageView) convertView
				.findViewById(R.id.header5);
		holder.header6 = (CircleImageView) convertView
				.findViewById(R.id.header6);
		holder.header7 = (CircleImageView) convertView
				.findViewById(R.id.header7);
		holder.header8 = (CircleImageView) convertView
				.findViewById(R.id.header8);
		holder.header9 = (CircleImageView) convertView
				.findViewById(R.id.header9);

		holder.RewardsPicturesLayout = (GridView) convertView
				.findViewById(R.id.moments_item_rewards_picture);
		holder.shareBtn = (LinearLayout) convertView
				.findViewById(R.id.moments_item_share_btn);
		holder.commentBtn = (LinearLayout) convertView
				.findViewById(R.id.moments_item_comment_btn);
		holder.praiseBtn = (LinearLayout) convertView
				.findViewById(R.id.moments_item_praise_btn);
		holder.praiseImg = (ImageView) convertView
				.findViewById(R.id.moments_item_praise_img);
		holder.praiseNum = (TextView) convertView
				.findViewById(R.id.moments_item_praise_num);
		holder.commentNum = (TextView) convertView
				.findViewById(R.id.moments_item_comment_num);
		holder.shareNum = (TextView) convertView
				.findViewById(R.id.moments_item_share_num);
		return holder;
	}

	/**
	 * Each method below posts one Message to mHandler under a fixed what code, with ids in arg1
	 * and arg2 and a view or list in obj. The receiving Handler decides what each code means, so a
	 * code must not change here without changing it there.
	 */
	public void showManageWnd(int tid) {
		Message msg = mHandler.obtainMessage(12);
		msg.arg1 = tid;
		msg.sendToTarget();
	}

	public void showHeaderWindow(View v, int uid) {
		Message msg = mHandler.obtainMessage(9);
		msg.arg1 = uid;
		msg.obj = v;
		msg.sendToTarget();
	}

	/**
	 * Code 8 carries the clicked grid position in arg1, the task id in arg2 and the whole photo
	 * list in obj.
	 */
	public void showPhoto(int taskid, List<MomentsTaskPhoto2> mList, int position) {
		Message msg = mHandler.obtainMessage(8);
		msg.arg1 = position;
		msg.arg2 = taskid;
		msg.obj = mList;
		msg.sendToTarget();
	}

	public void gotoDetail(int tid, int pos) {
		Message msg = mHandler
				.obtainMessage(7);
		msg.arg1 = tid;
		msg.arg2 = pos;
		msg.sendToTarget();
	}

	public void gotoComment(int tid, int pos) {
		Message msg = mHandler.obtainMessage(6);
		msg.arg1 = tid;
		msg.arg2 = pos;
		msg.sendToTarget();
	}

	public void shareTask(int tid, int tuid) {
		Message msg = mHandler.obtainMessage(5);
		msg.arg1 = tid;
		msg.arg2 = tuid;
		msg.sendToTarget();
	}

	public void praiseTask(int tid) {
		Message msg = mHandler.obtainMessage(4);
		msg.arg1 = tid;
		msg.sendToTarget();
	}

	public void followSomebody(int uid) {
		Message msg = mHandler.obtainMessage(2);
		msg.arg1 = uid;
		msg.sendToTarget();
	}

	public void gotoManagePage(int tid) {
		Message msg = mHandler
				.obtainMessage(11);
		msg.arg1 = tid;
		msg.sendToTarget();
	}

	public void gotoAwardPage(int tid) {
		Message msg = mHandler.obtainMessage(3);
		msg.arg1 = tid;
		msg.sendToTarget();
	}

	/**
	 * Tags times from today or yesterday with a day word followed by only the time. Dropping the
	 * first 11 characters, "yyyy-MM-dd ", leaves "HH:mm:ss". Midnight boundaries come from the
	 * device's current calendar. Times after today's midnight, including future ones, count as
	 * today. Older times, and strings that fail to parse, are returned unchanged.
	 */
	private String getTaskTime(String time) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long todayZero = calendar.getTimeInMillis();
		// After this add the calendar holds yesterday's midnight, the lower bound of the yesterday
		// window.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yestodayZero = calendar.getTimeInMillis();
		try {
			Date date = sdf1.parse(time);
			if (date.getTime() >= todayZero) {
				time = "今天 " + time.substring(11, time.length());
			} else if (date.getTime() >= yestodayZero
					&& date.getTime() < todayZero) {
				time = "昨天 " + time.substring(11, time.length());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public class ViewHolder {
		ImageView follow;
		CircleImageView publisherHeader;
		TextView publisherName;
		TextView publishTime;
		TextView description;
		LinearLayout RewardsHeaderLayout;
		CircleImageView header1;
		CircleImageView header2;
		CircleImageView header3;
		CircleImageView header4;
		CircleImageView header5;
		CircleImageView header6;
		CircleImageView header7;
		CircleImageView header8;
		CircleImageView header9;
		GridView RewardsPicturesLayout;
		LinearLayout shareBtn;
		LinearLayout commentBtn;
		LinearLayout praiseBtn;
		ImageView praiseImg;
		TextView praiseNum;
		TextView commentNum;
		TextView shareNum;
	}

	/**
	 * Adapter for one task's photo grid. The list it wraps is the task's own photo list and is not
	 * copied, so the placeholder entry added in setItem appears here as a cell.
	 */
	public class ImageAdapter extends BaseAdapter {

		private List<MomentsTaskPhoto2> mList = new ArrayList<MomentsTaskPhoto2>();
		private String picType;

		public ImageAdapter() {

		}

		public ImageAdapter(List<MomentsTaskPhoto2> list) {
			mList = list;
		}

		public void setPicType(String picType) {
			this.picType = picType;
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
			// Ids are photo ids, so the placeholder cell reports -1.
			return mList.get(position).getPhotoid();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ImgTextWrapper imgTextWrapper = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_qiezi_moments_photo_item, null);

				imgTextWrapper = createImgTextWrapper(view);
				view.setTag(imgTextWrapper);
			} else {

				imgTextWrapper = (ImgTextWrapper) view.getTag();
			}

			// The shared imageLps gives every cell the same square size.
			imgTextWrapper.imageView.setLayoutParams(imageLps);
			// The placeholder cell stores its photo in the view tag. Its click posts code 1 with
			// the task id, the uploader uid and this adapter's picType, which lets one shared
			// listener read whichever entry the cell currently holds.
			if (mList.get(position).getPhotoid() == -1) {
				imgTextWrapper.imageView.setImageResource(R.drawable.add_pic);
				imgTextWrapper.imageView.setTag(mList.get(position));
				imgTextWrapper.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = mHandler
								.obtainMessage(1);
						msg.arg1 = ((MomentsTaskPhoto2) v.getTag()).getTaskid();
						msg.arg2 = ((MomentsTaskPhoto2) v.getTag()).getUid();
						msg.obj = picType;
						msg.sendToTarget();
					}
				});
				// The price tag is cleared on every path because cells are recycled between
				// placeholder and priced photos.
				imgTextWrapper.priceTag.setVisibility(View.GONE);
				imgTextWrapper.price.setText("");
			} else {
				MomentsTaskPhoto2 photo2 = mList.get(position);
				ImageLoader.getInstance().displayImage(
						"http://oss.aliyuncs.com/qie-zi-pic/"
								+ photo2.getThumb(), imgTextWrapper.imageView,
						options);
				if (StringUtils.isEmpty(photo2.getAward())
						|| photo2.getAward().equals("0")) {
					imgTextWrapper.priceTag.setVisibility(View.GONE);
					imgTextWrapper.price.setText("");
				} else {
					imgTextWrapper.priceTag.setVisibility(View.VISIBLE);
					imgTextWrapper.price.setText("￥ " + photo2.getAward());
				}

			}

			return view;
		}

		public ImgTextWrapper createImgTextWrapper(View v) {

			ImgTextWrapper imgTextWrapper = new ImgTextWrapper();
			imgTextWrapper.imageView = (ImageView) v
					.findViewById(R.id.moments_item_add_pic);
			imgTextWrapper.priceTag = (RelativeLayout) v
					.findViewById(R.id.moments_item_price_tag);
			imgTextWrapper.price = (TextView) v
					.findViewById(R.id.moments_item_pic_price);
			return imgTextWrapper;
		}

		class ImgTextWrapper {
			ImageView imageView;
			RelativeLayout priceTag;
			TextView price;
		}

	}

	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			MyIntent intent = new MyIntent(mContext, "qzweb://1&/&"
					+ mUrl.replaceAll("http://", "").replaceAll("https://", ""));
			if (mUrl.contains("http://")) {
				intent.putExtra("isHttp", 1);
			} else if (mUrl.contains("https://")) {
				intent.putExtra("isHttp", 2);
			}
			// The activity is started only when MyIntent's valid flag is set after construction.
			if (intent.valid) {
				mContext.startActivity(intent);
			}
		}
	}

	public List<NewTask> getmList() {
		return mList;
	}

	/**
	 * Swapping the list does not notify observers by itself; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setmList(List<NewTask> mList) {
		this.mList = mList;
	}

	/**
	 * Rebinds a single row through its existing ViewHolder, which lets the caller refresh one
	 * visible item without rebuilding the whole list.
	 */
	public void updateItem(ViewHolder pHolder, final NewTask pTask,
			final int position) {
		setItem(pHolder, pTask, position);
	}
}
