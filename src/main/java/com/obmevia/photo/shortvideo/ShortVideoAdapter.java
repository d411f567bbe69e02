package com.obmevia.photo.shortvideo;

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
import com.obmevia.photo.R;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list row shows two items side by side, so the row count is the item count divided by two,
 * rounded up.
 */
public class ShortVideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<NewPic> mList;
	private String type;

	private Handler mHandler;

	public ShortVideoAdapter(Context context, Handler handler, String type) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mList = new ArrayList<NewPic>();
		this.type = type;
		mHandler = handler;
	}

	@Override
	public int getCount() {

		// For example, 5 items give 3 rows, with the right slot of the last row empty. 0 items
		// give 0 rows.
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
		ViewHolder holder = null;
		if (convertView == null) {
			// The ViewHolder is built once per inflated row and reused through the view's tag when
			// the row is recycled.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.task_short_video_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row p shows items 2p and 2p+1. For example, row 2 shows items 4 and 5. An index past the
		// end yields null.
		NewPic pic1 = position * 2 < mList.size() ? mList.get(position * 2)
				: null;
		NewPic pic2 = position * 2 + 1 < mList.size() ? mList
				.get(position * 2 + 1) : null;

		bindItem(holder, pic1, pic2);

		return convertView;
	}

	// 填充数据
	public void bindItem(ViewHolder holder, final NewPic leftPic,
			final NewPic rightPic) {
		// A null side is hidden with INVISIBLE rather than GONE, so the other item keeps its place
		// in the row.
		if (leftPic != null) {
			holder.item1Layout.setVisibility(View.VISIBLE);
			// 添加显示图项(头像)
			if (!leftPic.getHeader().equals("")) {
				String uri = "";
				if (leftPic.getHeader().contains("http://"))
					uri = leftPic.getHeader();
				else
					uri = "http://" + OssConfig.ossBucketHost + "/"
							+ leftPic.getHeader();
				ImageLoader.getInstance().displayImage(uri, holder.header1);
			} else {
				holder.header1.setImageResource(R.drawable.applogo9);
			}

			// Listeners are set again on every bind, so a recycled row always reports its current
			// item.
			holder.header1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyHeaderClick(v, leftPic.getOwner());
				}
			});

			// 添加显示图项(昵称)
			holder.name1.setText(leftPic.getNick());

			if (!leftPic.getSharepic().equals("")) {
				String uri = "";
				if (leftPic.getSharepic().contains("http://"))
					uri = leftPic.getSharepic();
				else
					uri = "http://" + OssConfig.ossBucketHost + "/"
							+ leftPic.getSharepic();
				ImageLoader.getInstance().displayImage(uri, holder.logo1);
			} else {
				holder.logo1.setImageResource(R.drawable.icon_qs);
			}

			// 添加显示图项(边角)
			if (leftPic.getSold() == 1) {
				holder.corner1.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.corner1.setImageResource(R.drawable.task_pic_infor_corner1);
			}

			// A type other than "8", "9" or "10" leaves the play icon as it was, which may be one
			// from a recycled row.
			if (type.equals("8")) {
				holder.playIcon1.setImageResource(R.drawable.icon_text);
			} else if (type.equals("9")) {
				holder.playIcon1.setImageResource(R.drawable.icon_video);
			} else if (type.equals("10")) {
				holder.playIcon1.setImageResource(R.drawable.icon_audio);
			}

			holder.play1Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyPlayClick(leftPic.getShareurl());
				}
			});

		} else {
			holder.item1Layout.setVisibility(View.INVISIBLE);
		}

		if (rightPic != null) {
			holder.item2Layout.setVisibility(View.VISIBLE);
			// 添加显示图项(右侧头像)
			if (!rightPic.getHeader().equals("")) {
				String uri = "";
				if (rightPic.getHeader().contains("http://"))
					uri = rightPic.getHeader();
				else
					uri = "http://" + OssConfig.ossBucketHost + "/"
							+ rightPic.getHeader();
				ImageLoader.getInstance().displayImage(uri, holder.header2);
			} else {
				holder.header2.setImageResource(R.drawable.applogo9);
			}

			holder.header2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyHeaderClick(v, rightPic.getOwner());
				}
			});

			// 添加显示图项(右侧昵称)
			holder.name2.setText(rightPic.getNick());

			if (!rightPic.getSharepic().equals("")) {
				String uri = "";
				if (rightPic.getSharepic().contains("http://"))
					uri = rightPic.getSharepic();
				else
					uri = "http://" + OssConfig.ossBucketHost + "/"
							+ rightPic.getSharepic();
				ImageLoader.getInstance().displayImage(uri, holder.logo2);
			} else {
				holder.logo2.setImageResource(R.drawable.icon_qs);
			}

			// 添加显示图项(右侧边角)
			if (rightPic.getSold() == 1) {
				holder.corner2.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.corner2.setImageResource(R.drawable.task_pic_infor_corner1);
			}

			// 根据类型设置右侧播放图标
			if (type.equals("8")) {
				holder.playIcon2.setImageResource(R.drawable.icon_text);
			} else if (type.equals("9")) {
				holder.playIcon2.setImageResource(R.drawable.icon_video);
			} else if (type.equals("10")) {
				holder.playIcon2.setImageResource(R.drawable.icon_audio);
			}

			holder.play2Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyPlayClick(rightPic.getShareurl());
				}
			});

		} else {
			holder.item2Layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Holds the views of both halves of one row so findViewById runs only when the row is
	 * inflated.
	 */
	class ViewHolder {
		// 左侧数据
		RelativeLayout item1Layout;
		ImageView logo1;
		LinearLayout play1Layout;
		ImageView playIcon1;
		CircleImageView header1;
		ImageView vipBadge1;
		TextView name1;
		ImageView background1;
		ImageView corner1;

		// 右侧数据
		RelativeLayout item2Layout;
		ImageView logo2;
		LinearLayout play2Layout;
		ImageView playIcon2;
		CircleImageView header2;
		ImageView vipBadge2;
		TextView name2;
		ImageView background2;
		ImageView corner2;
	}

	/**
	 * The reference is replaced, not copied. Nothing is notified here, so the list redraws only
	 * after notifyDataSetChanged.
	 */
	public void setList(List<NewPic> list) {
		mList = list;
	}

	// 通知头像点击
	public void notifyHeaderClick(View v, int userId) {
		// Message what 1 carries the owner's user ID in arg1 and the clicked view in obj.
		Message msg = mHandler.obtainMessage(1);
		msg.arg1 = userId;
		msg.obj = v;
		msg.sendToTarget();
	}

	// 点击播放
	public void notifyPlayClick(String key) {
		// Message what 2 carries the share URL in obj.
		Message msg = mHandler.obtainMessage(2, key);
		msg.sendToTarget();
	}

	// 绑定个体控件
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.item1Layout = (RelativeLayout) convertView
				.findViewById(R.id.task_share_video_item_1);
		holder.logo1 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_logo_1);
		holder.play1Layout = (LinearLayout) convertView
				.findViewById(R.id.task_share_video_item_play_1);
		holder.playIcon1 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_play_img_1);
		holder.header1 = (CircleImageView) convertView
				.findViewById(R.id.task_share_video_item_header_1);
		holder.vipBadge1 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_header_vip_1);
		holder.name1 = (TextView) convertView
				.findViewById(R.id.task_share_video_item_name_1);
		holder.background1 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_bg1);
		holder.corner1 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_corner1);

		holder.item2Layout = (RelativeLayout) convertView
				.findViewById(R.id.task_share_video_item_2);
		holder.logo2 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_logo_2);
		holder.play2Layout = (LinearLayout) convertView
				.findViewById(R.id.task_share_video_item_play_2);
		holder.playIcon2 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_play_img_2);
		holder.header2 = (CircleImageView) convertView
				.findViewById(R.id.task_share_video_item_header_2);
		holder.vipBadge2 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_header_vip_2);
		holder.name2 = (TextView) convertView
				.findViewById(R.id.task_share_video_item_name_2);
		holder.background2 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_bg2);
		holder.corner2 = (ImageView) convertView
				.findViewById(R.id.task_share_video_item_corner2);

		return holder;
	}
}
