/*
 * Binds a list of UserInfo2 entries to fixed-height rows, each with an avatar, a nickname and a
 * follow icon. Taps are not acted on here; they are reported to the Handler given at construction.
 * getView reuses a row through the FollowedViewHolder kept in its tag, and bindItem refills that
 * row and rebinds all three listeners, so each listener always closes over the user and position
 * now shown. Avatar taps send what 3, taps on the followed icon send what 1 with the position in
 * arg2, and taps on the follow icon send what 2; each carries the user id in arg1.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.UserInfo2;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.CircleImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import java.util.List;

public class FollowedAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<UserInfo2> mList;
	private Context mContext;
	private BitmapDisplayConfig bitmapLoader;
	private Handler mHandler;
	
	/**
	 * The list is kept by reference, not copied, so changes made to it elsewhere appear the next
	 * time a row is bound.
	 */
	public FollowedAdapter(Context context, List<UserInfo2> list,Handler handler) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mList = list;
		
		bitmapLoader = new BitmapDisplayConfig();
		bitmapLoader.setAnimationType(0);
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        bitmapLoader.setAnimation(set);
        
        this.mHandler = handler;
		
	}
	
	@Override
	public int getCount() {
		return this.mList.size();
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
		FollowedViewHolder holder;
		if(convertView==null){
			// The row is inflated with no parent, which is why getView sets AbsListView layout
			// params on it itself further down.
			convertView = inflater.inflate(R.layout.activity_qiezi_followed_item, null);
			holder = this.createHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (FollowedViewHolder)convertView.getTag();
		}
		this.bindItem(holder, mList.get(position),position);
		// Forces every row, new or recycled, to full width and 60dp height on each bind.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(mContext, 60)));
		return convertView;
	}
	
	private void bindItem(final FollowedViewHolder holder,final UserInfo2 user,final int position){
		String url = "";
		if(user.getFace()!= null && !user.getFace().equals("")){
			if(user.getFace().contains("http://")){
				url = user.getFace();
			}else{
				url = "http://" + OssConfig.ossBucketHost + "/" + user.getFace();
			}
			ImageLoader.getInstance().displayImage(url, holder.header);
		}else{
			holder.header.setImageResource(R.drawable.logo_03);
		}
		
		holder.header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage(3);
				msg.arg1 = user.getUserId();
				msg.sendToTarget();
			}
		});
		
		holder.nickname.setText(user.getNick());	
		holder.followButton.setTag(position);
		// getEachOther() of 1 picks the followed icon, whose tap sends what 1 with both the user
		// id and the list position. Any other value picks the follow icon.
		if(user.getEachOther()==1){
			holder.followButton.setImageResource(R.drawable.followed);
			holder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/*取消关注*/
					Message msg = mHandler.obtainMessage(1);
					msg.arg1 = user.getUserId();
					msg.arg2 = position;
					msg.sendToTarget();
				}
			});	
		}else{
			holder.followButton.setImageResource(R.drawable.follow);
			holder.followButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/*关注*/
					Message msg = mHandler.obtainMessage(2);
					msg.arg1 = user.getUserId();
					msg.sendToTarget();
					// Marking the item in the backing list makes the next bind of this row take
					// the followed branch. The icon is swapped at once so the tap shows without
					// waiting for a rebind.
					user.setEachOther(1);
					holder.followButton.setImageResource(R.drawable.followed);
				}
			});
		}
				
	}

    class FollowedViewHolder{
        CircleImageView header;
        TextView nickname;
        ImageView followButton;
    }

    /**
     * Runs once per inflated row; later binds reuse these references instead of searching the view
     * tree again.
     */
    private FollowedViewHolder createHolder(View convertView) {
    	FollowedViewHolder holder = new FollowedViewHolder();

        holder.header = (CircleImageView)convertView.findViewById(R.id.followed_header);
        holder.nickname = (TextView)convertView.findViewById(R.id.followed_nickname);
        holder.followButton = (ImageView)convertView.findViewById(R.id.followed_btn);

        return holder;
    }
    
    /**
     * Only swaps the reference; the caller has to notify the adapter for the rows to redraw.
     */
    public void setList(List<UserInfo2> list){
    	this.mList = list;
    }
	
}
