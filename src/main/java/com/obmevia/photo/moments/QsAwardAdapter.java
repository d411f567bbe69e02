/*
 * Binds a list of Participant records to list rows that show an avatar, a VIP badge, a nickname, a
 * time and a reward amount. getView reuses recycled row views through a ViewHolder kept in each
 * view's tag, and setItem fills the holder from the participant at that position. Avatar taps go
 * to the Handler given at construction, so the owning screen decides what to do with the uid.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QsAwardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; getCount, getItem and getView all read it directly, so it
	 * must not be null while the adapter is attached.
	 */
	private List<Participant> mList = null;

	private Handler mHandler;

	public QsAwardAdapter(Context context, List<Participant> commentList, Handler handler) {
		inflater = LayoutInflater.from(context);
		mList = commentList;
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
		// The row position doubles as the id, so an id changes whenever items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
						ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is built only for a newly inflated row and stored as its tag, so
			// findViewById runs once per row view rather than on every bind.
			convertView = inflater.inflate(R.layout.qiushang_award_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setItem(holder, mList.get(position));
		return convertView;
	}

	private void setItem(ViewHolder pHolder, final Participant pAward) {
		//头像
		if (!StringUtils.isEmpty(pAward.getFace())) {
			ImageLoader.getInstance().displayImage(
					"http://oss.aliyuncs.com/media-bucket/" + pAward.getFace(),
					pHolder.header);
			// The listener is set or cleared on every bind so a recycled row never reports another
			// row's uid. It is sent to the handler as message 2 with the uid in arg1.
			pHolder.header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.obtainMessage(2, pAward.getUid(), 0).sendToTarget();
				}
			});
		} else {
			pHolder.header.setImageResource(R.drawable.logo_03);
			pHolder.header.setOnClickListener(null);
		}
		//vip
		if(!StringUtils.isEmpty(pAward.getVip()) && pAward.getVip().equals("1")) {
			pHolder.vip.setVisibility(View.VISIBLE);
		}else{
			pHolder.vip.setVisibility(View.GONE);
		}
		//昵称
		pHolder.nickname.setText(pAward.getNickname());
		//时间
		pHolder.time.setText(pAward.getTime());
		//打赏
		pHolder.money.setText("￥"+pAward.getAward());
	}

	private ViewHolder createHolder(View root) {
		ViewHolder holder = new ViewHolder();
		holder.header = (CircleImageView) root.findViewById(R.id.header);
		holder.vip = (ImageView) root.findViewById(R.id.vip);
		holder.nickname = (TextView) root.findViewById(R.id.name);
		holder.time = (TextView) root.findViewById(R.id.time);
		holder.money = (TextView) root.findViewById(R.id.money);
		return holder;
	}

	public List<Participant> getList() {
		return mList;
	}

	public void setList(List<Participant> mList) {
		// Only the reference is swapped; rows on screen change after notifyDataSetChanged is
		// called on the adapter.
		this.mList = mList;
	}

	class ViewHolder {
		CircleImageView header;
		ImageView vip;
		TextView nickname;
		TextView time;
		TextView money;
	}
}
