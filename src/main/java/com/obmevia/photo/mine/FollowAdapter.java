/*
 * Fills a list with followed users, one row each with an avatar, a nickname and a follow-state
 * button, and routes taps back to the supplied Handler. getView recycles rows through a ViewHolder
 * kept in the view tag, binds each row with setItem, and forces it to a height of 60 dp. Tapping
 * the avatar posts what 3 with the user id in arg1. Tapping the followed button posts what 1 with
 * the user id and the position. Tapping the follow button posts what 2 with the user id, then
 * marks the model and the icon as followed. The list is held by reference, and setmList replaces
 * it.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.UserInfo2;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FollowAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<UserInfo2> mList;
	private FinalBitmap fb;
	private BitmapDisplayConfig bdconfig;
	private Handler mHandler;
	
	public FollowAdapter (Context context, List<UserInfo2> list, Handler mHandler){
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		// Loaded images fade from half to full opacity over 300 ms.
		this.fb = FinalBitmap.create(context);
		this.bdconfig = new BitmapDisplayConfig();
		bdconfig.setAnimationType(0);
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation a = new AlphaAnimation(0.5f, 1.0f);
		a.setDuration(300);
		set.addAnimation(a);
		bdconfig.setAnimation(set);
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow list order, not users.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view;
		ViewHolder holder;
		
		// Recycling relies on every row coming from the same layout, so the tag is always a
		// ViewHolder.
		if(convertView==null){
			view = inflater.inflate(R.layout.activity_qiezi_followed_item, null);
			holder = this.createHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag(); 
			view = convertView;
		}
		// Binding runs on every call, whether the row is new or recycled, so a reused view never
		// keeps stale data.
		this.setItem(holder,this.mList.get(position),position);
		AbsListView.LayoutParams param1 = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(this.mContext, 60));
		view.setLayoutParams(param1);
		return view;
	}
	
	private void setItem (final ViewHolder holder, final UserInfo2 model, final int pos) {	
		if (model.getFace() != null && !model.getFace().equals("")) {
			
			fb.display(holder.header,
					model.getFace().contains("http://") ? model.getFace() : "http://oss.aliyuncs.com/qie-zi-pic/" + model.getFace(), bdconfig);
		}else {
			// The default is set explicitly because a recycled row would otherwise still show the
			// previous user's avatar.
			holder.header.setImageResource(R.drawable.logo_03);        // 设置默认图片
		}
		// Listeners are recreated on each bind so that the captured model and position match the
		// current row.
		holder.header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage(3);
				msg.arg1 = model.getUserId();
				msg.sendToTarget();
			}
		});

		holder.nickname.setText(model.getNick());
		// The button's tag holds the row position, but nothing in this class reads it.
		holder.followedBtn.setTag(Integer.valueOf(pos));
		if (model.getEachOther() == 1) {
			holder.followedBtn.setImageResource(R.drawable.followed);
			holder.followedBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Message msg = mHandler.obtainMessage(1);
					msg.arg1 = model.getUserId();
					msg.arg2 = pos;
					msg.sendToTarget();
				}
			});
		} else {
			holder.followedBtn.setImageResource(R.drawable.follow);
			holder.followedBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Message msg = mHandler.obtainMessage(2);
					msg.arg1 = model.getUserId();
					msg.sendToTarget();
					// Changing the model makes later rebinds show the followed icon and attach the
					// what 1 listener.
					model.setEachOther(1);
					holder.followedBtn.setImageResource(R.drawable.followed);
				}
			});
		}
		
	}
	private ViewHolder createHolder (View view) {
		ViewHolder holder = new ViewHolder();
		holder.header = (CircleImageView)view.findViewById(R.id.followed_header);
		holder.nickname = (TextView)view.findViewById(R.id.followed_nickname);
		holder.followedBtn = (ImageView)view.findViewById(R.id.followed_btn);
		return holder;
	}
	class ViewHolder {
		CircleImageView header;
		TextView nickname;
		ImageView followedBtn;
	}
	/**
	 * Returns the list the adapter currently holds, not a copy.
	 */
	public List<UserInfo2> getmList () {
		return this.mList;
	}
	
	/**
	 * Only swaps the reference; the next getView call reads from the new list.
	 */
	public void setmList(List<UserInfo2> list) {
		this.mList= list;
	}
}
