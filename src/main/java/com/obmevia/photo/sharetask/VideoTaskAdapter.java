/*
 * Lays out two items side by side in each list row, reading from a flat NewPic list. getCount
 * reports half the item count rounded up, and getView maps row p to items 2p and 2p+1. bindRow
 * then fills the left and right halves of a VideoRowHolder, which is built once per inflated row
 * and kept in the view tag. When there is no item for a half, that half is made invisible. The
 * type string given to the constructor picks the same text, video or audio icon for every item.
 * Taps post to the Handler: message 1 carries the owner id and the view, and message 2 carries the
 * share URL.
 */
package com.obmevia.photo.sharetask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoTaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds items in display order, not rows; each row consumes two consecutive entries.
	 */
	private List<NewPic> mList;
	//8:文字，9:视频，10:语音
	private String type;
	private Handler mHandler;
	private Context mContext;

	public VideoTaskAdapter(Context context, Handler handler, String type) {
		mContext = context;
		inflater = LayoutInflater.from(context);

		this.mList = new ArrayList<NewPic>();
		this.type = type;
		this.mHandler = handler;
	}

	/**
	 * Rounds up, e.g. 5 items give 3 rows, the last holding only a left item; 0 items give 0 rows.
	 */
	@Override
	public int getCount() {
		// 每行显示两项
		return mList.size() % 2 == 0 ? mList.size() / 2 : mList.size() / 2 + 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoRowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.task_share_video_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VideoRowHolder) convertView.getTag();
		}

		// Row 2 of a 5-item list reads index 4 for the left half, while index 5 is out of range,
		// so the right half gets null and is hidden.
		NewPic pic1 = (2 * position < mList.size()) ? mList.get(2 * position)
				: null;
		NewPic pic2 = (2 * position + 1 < mList.size()) ? mList
				.get(2 * position + 1) : null;
		bindRow(holder, pic1, pic2);

		return convertView;
	}

	public void bindRow(VideoRowHolder holder, final NewPic pic1,
			final NewPic pic2) {
		// Visibility is set back to VISIBLE because a recycled row may have been hidden while it
		// showed an odd last row.
		if (pic1 != null) {
			holder.leftContainer.setVisibility(View.VISIBLE);
			// 用户头像
			if (!pic1.getHeader().equals("")) {

				ImageLoader.getInstance().displayImage(
						(pic1.getHeader().contains("http://") ? pic1
								.getHeader() : "http://"
								+ OssConfig.ossBucketHost + "/"
								+ pic1.getHeader()), holder.leftHeader);
			} else {
				holder.leftHeader.setImageResource(R.drawable.applogo9);
			}
			holder.leftHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendOwnerClick(v, pic1.getOwner());
				}
			});

			// 用户名称
			holder.leftName.setText(pic1.getNick());
			// 分享logo
			if (!pic1.getSharepic().equals("")) {
				ImageLoader.getInstance().displayImage(
						(pic1.getSharepic().contains("http://") ? pic1
								.getSharepic() : "http://"
								+ OssConfig.ossBucketHost + "/"
								+ pic1.getSharepic()), holder.leftLogo);
			} else {
				holder.leftLogo.setImageResource(R.drawable.icon_qs);
			}

			// 标题
			holder.leftTitle.setText(pic1.getSharetitle());

			// 右上角
			if (pic1.getSold() == 1) {
				holder.leftCorner
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.leftCorner
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}

			// A type other than "8", "9" or "10" leaves whatever icon the recycled row already
			// had.
			if (type.equals("8")) {
				holder.leftPlayIcon.setImageResource(R.drawable.icon_text);
			} else if (type.equals("9")) {
				holder.leftPlayIcon.setImageResource(R.drawable.icon_video);
			} else if (type.equals("10")) {
				holder.leftPlayIcon.setImageResource(R.drawable.icon_audio);
			}

			// Only the play area opens the share URL; the listener is replaced each bind so it
			// points at the current item.
			holder.leftPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendShareUrl(pic1.getShareurl());
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the half's space in the layout while hiding its
			// content.
			holder.leftContainer.setVisibility(View.INVISIBLE);
		}

		// The right half repeats the left half's steps against the right-side views and the item
		// at 2p+1.
		if (pic2 != null) {
			holder.rightContainer.setVisibility(View.VISIBLE);
			// 用户头像
			if (!pic2.getHeader().equals("")) {

				ImageLoader.getInstance().displayImage(
						(pic2.getHeader().contains("http://") ? pic2
								.getHeader() : "http://"
								+ OssConfig.ossBucketHost + "/"
								+ pic2.getHeader()), holder.rightHeader);
			} else {
				holder.rightHeader.setImageResource(R.drawable.applogo9);
			}
			holder.rightHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendOwnerClick(v, pic2.getOwner());
				}
			});

			// 用户名称
			holder.rightName.setText(pic2.getNick());
			// 分享logo
			if (!pic2.getSharepic().equals("")) {
				ImageLoader.getInstance().displayImage(
						(pic2.getSharepic().contains("http://") ? pic2
								.getSharepic() : "http://"
								+ OssConfig.ossBucketHost + "/"
								+ pic2.getSharepic()), holder.rightLogo);
			} else {
				holder.rightLogo.setImageResource(R.drawable.icon_qs);
			}

			// 标题
			holder.rightTitle.setText(pic2.getSharetitle());

			// 右上角
			if (pic2.getSold() == 1) {
				holder.rightCorner
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.rightCorner
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			if (type.equals("8")) {
				holder.rightPlayIcon.setImageResource(R.drawable.icon_text);
			} else if (type.equals("9")) {
				holder.rightPlayIcon.setImageResource(R.drawable.icon_video);
			} else if (type.equals("10")) {
				holder.rightPlayIcon.setImageResource(R.drawable.icon_audio);
			}

			holder.rightPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendShareUrl(pic2.getShareurl());
				}
			});
		} else {
			holder.rightContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses message code 1, with the owner id in arg1 and the tapped view in obj, so the Handler
	 * can tell this apart from a share tap.
	 */
	public void sendOwnerClick(View v, int owner) {
		Message msg = mHandler.obtainMessage(1);
		msg.arg1 = owner;
		msg.obj = v;
		msg.sendToTarget();
	}

	/**
	 * Uses message code 2, with the URL as obj; the URL may be null if the item has none.
	 */
	public void sendShareUrl(String url) {
		mHandler.obtainMessage(2, url).sendToTarget();
	}

	/**
	 * Holds a parallel set of views for each half. Left ids end in 1 or _1, and right ids end in 2
	 * or _2.
	 */
	class VideoRowHolder {
		RelativeLayout leftContainer;
		CircleImageView leftHeader;
		ImageView leftVip;
		TextView leftName;
		ImageView leftLogo;
		LinearLayout leftPlay;
		ImageView leftPlayIcon;
		TextView leftTitle;
		ImageView leftBg;
		ImageView leftCorner;

		RelativeLayout rightContainer;
		CircleImageView rightHeader;
		ImageView rightVip;
		TextView rightName;
		ImageView rightLogo;
		LinearLayout rightPlay;
		ImageView rightPlayIcon;
		TextView rightTitle;
		ImageView rightBg;
		ImageView rightCorner;
	}

	/**
	 * Runs only when a row is first inflated from task_share_video_item; later binds reuse the
	 * result through the view tag.
	 */
	private VideoRowHolder createHolder(View v) {
		VideoRowHolder holder = new VideoRowHolder();

		holder.leftContainer = (RelativeLayout) v
				.findViewById(R.id.task_share_video_item_1);
		holder.leftLogo = (ImageView) v
				.findViewById(R.id.task_share_video_item_logo_1);
		holder.leftPlay = (LinearLayout) v
				.findViewById(R.id.task_share_video_item_play_1);
		holder.leftPlayIcon = (ImageView) v
				.findViewById(R.id.task_share_video_item_play_img_1);
		holder.leftHeader = (CircleImageView) v
				.findViewById(R.id.task_share_video_item_header_1);
		holder.leftVip = (ImageView) v
				.findViewById(R.id.task_share_video_item_header_vip_1);
		holder.leftName = (TextView) v
				.findViewById(R.id.task_share_video_item_name_1);
		holder.leftTitle = (TextView) v
				.findViewById(R.id.task_share_video_item_title_1);
		holder.leftBg = (ImageView) v
				.findViewById(R.id.task_share_video_item_bg1);
		holder.leftCorner = (ImageView) v
				.findViewById(R.id.task_share_video_item_corner1);

		holder.rightContainer = (RelativeLayout) v
				.findViewById(R.id.task_share_video_item_2);
		holder.rightLogo = (ImageView) v
				.findViewById(R.id.task_share_video_item_logo_2);
		holder.rightPlay = (LinearLayout) v
				.findViewById(R.id.task_share_video_item_play_2);
		holder.rightPlayIcon = (ImageView) v
				.findViewById(R.id.task_share_video_item_play_img_2);
		holder.rightHeader = (CircleImageView) v
				.findViewById(R.id.task_share_video_item_header_2);
		holder.rightVip = (ImageView) v
				.findViewById(R.id.task_share_video_item_header_vip_2);
		holder.rightName = (TextView) v
				.findViewById(R.id.task_share_video_item_name_2);
		holder.rightTitle = (TextView) v
				.findViewById(R.id.task_share_video_item_title_2);
		holder.rightBg = (ImageView) v
				.findViewById(R.id.task_share_video_item_bg2);
		holder.rightCorner = (ImageView) v
				.findViewById(R.id.task_share_video_item_corner2);

		return holder;
	}

	/**
	 * Keeps the caller's list by reference, and getCount recomputes the row count from its size
	 * each time it is called.
	 */
	public void setList(List<NewPic> list) {
		mList = list;
	}
}
