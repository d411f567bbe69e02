/*
 * Shows one shared item per list row, taken from the NewPic list passed to setList. getView
 * inflates a row only when no recycled view is offered, and stores the ShareItemHolder from
 * createHolder in the view tag so later binds skip the view lookups. bindItem then fills the row
 * with the avatar, nickname, share image, title, sold-state corner and a shortened location. Taps
 * are not handled here but posted to the constructor's Handler: message 1 carries the owner id in
 * arg1 and the tapped view in obj, and message 2 carries the share URL in obj.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareTaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list, so getCount returns 0 until setList supplies data.
	 */
	private List<NewPic> mList;
	private Handler mHandler;
	private Context mContext;

	public ShareTaskAdapter(Context context, Handler handler) {
		mContext = context;
		inflater = LayoutInflater.from(context);

		this.mList = new ArrayList<NewPic>();
		this.mHandler = handler;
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
		// The position doubles as the id, so ids follow list order and are not tied to a
		// particular NewPic.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItemHolder holder;
		// A recycled row already carries its holder in the tag, so the holder is built only when a
		// fresh row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.task_share_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ShareItemHolder) convertView.getTag();
		}
		NewPic pic = mList.get(position);

		bindItem(holder, pic);

		return convertView;
	}

	public void bindItem(ShareItemHolder holder, final NewPic pic) {
		if (pic != null) {
			// 分享者信息
			if (!pic.getHeader().equals("")) {

				ImageLoader.getInstance().displayImage(
						(pic.getHeader().contains("http://") ? pic.getHeader()
								: "http://" + OssConfig.ossBucketHost + "/"
										+ pic.getHeader()), holder.headerImage);
			} else {
				holder.headerImage.setImageResource(R.drawable.applogo9);
			}
			// The listener is replaced on every bind, so a recycled row reports the owner of the
			// item it now shows, not of an earlier one.
			holder.headerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendOwnerClick(v, pic.getOwner());
				}
			});
			holder.name.setText(pic.getNick());

			// 分享内容
			if (!pic.getSharepic().equals("")) {
				ImageLoader.getInstance().displayImage(
						(pic.getSharepic().contains("http://") ? pic
								.getSharepic() : "http://"
								+ OssConfig.ossBucketHost
								+ "/"
								+ pic.getSharepic()), holder.contentLogo);
			} else {
				holder.contentLogo.setImageResource(R.drawable.icon_qs);
			}
			holder.titleText.setText(pic.getSharetitle());

			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendShareUrl(pic.getShareurl());
				}
			});

			// 右上角
			if (pic.getSold() == 1) {
				holder.cornerImage
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerImage
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}

			holder.locationText.setText(shortLocation(pic.getLocation()));
		}
	}

	public void sendOwnerClick(View v, int owner) {
		Message msg = mHandler.obtainMessage(1);
		msg.arg1 = owner;
		msg.obj = v;
		msg.sendToTarget();
	}

	public void sendShareUrl(String url) {
		mHandler.obtainMessage(2, url).sendToTarget();
	}

	/**
	 * Keeps the text before the first "市" and limits it to 16 GBK bytes, e.g. a location with no
	 * "市" is kept whole and then truncated.
	 */
	public String shortLocation(String location) {
		String[] ss = location.split("市");
		location = ss[0];
		location = truncateGbk(location, 16);
		return location;
	}

	/**
	 * 截取字符串，使其 GBK 编码后的字节数不超过 maxlength，且不会截断半个汉字
	 * 
	 * @param str
	 * @param maxlength
	 *            最大 GBK 字节数
	 * @return 截取后的字符串，出错或 str 为 null 时返回空串
	 */
	private String truncateGbk(String str, int maxlength) {
		// The string is first cut to maxlength characters, since every character takes at least
		// one GBK byte. If it is still too long, characters are dropped from the end one at a time
		// until it fits. Example with ten Chinese characters (20 bytes) and a limit of 16: passes
		// i=16 down to 10 keep all ten, i=9 gives 18 bytes, and i=8 gives 16 bytes, so eight
		// characters are returned.
		try {
			if (str == null) {
				return "";
			} else {
				str = str.substring(0, str.length() < maxlength ? str.length()
						: maxlength);
				int counterOfDoubleByte = 0;
				byte[] b = str.getBytes("GBK");
				counterOfDoubleByte = b.length;
				if (counterOfDoubleByte > maxlength) {
					for (int i = maxlength; i >= 0; i--) {
						int newMaxLen = i > str.length() ? str.length() : i;
						str = str.substring(0, newMaxLen);
						counterOfDoubleByte = str.getBytes("GBK").length;
						if (counterOfDoubleByte <= maxlength) {
							return str;
						}
					}
				} else {
					return str;
				}
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	class ShareItemHolder {
		CircleImageView headerImage;
		ImageView vipIcon;
		TextView name;

		LinearLayout contentLayout;
		ImageView contentLogo;
		TextView titleText;

		ImageView cornerImage;
		TextView locationText;
	}

	/**
	 * Called once per inflated row. The ids must exist in task_share_item, or the fields stay null
	 * and bindItem fails on them.
	 */
	private ShareItemHolder createHolder(View v) {
		ShareItemHolder holder = new ShareItemHolder();

		holder.headerImage = (CircleImageView) v
				.findViewById(R.id.task_share_item_publisher_header);
		holder.vipIcon = (ImageView) v
				.findViewById(R.id.task_share_item_publisher_header_vip);
		holder.name = (TextView) v
				.findViewById(R.id.task_share_item_publisher_name);

		holder.contentLayout = (LinearLayout) v
				.findViewById(R.id.task_share_item_content);;
		holder.contentLogo = (ImageView) v
				.findViewById(R.id.task_share_item_content_logo);
		holder.titleText = (TextView) v
				.findViewById(R.id.task_share_item_content_title);

		holder.cornerImage = (ImageView) v
				.findViewById(R.id.task_share_item_corner);
		holder.locationText = (TextView) v.findViewById(R.id.task_share_item_addr);

		return holder;
	}

	/**
	 * Keeps the caller's list by reference; the list view only redraws after notifyDataSetChanged.
	 */
	public void setList(List<NewPic> list) {
		mList = list;
	}
}
