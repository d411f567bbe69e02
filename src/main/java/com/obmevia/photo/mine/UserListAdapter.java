/*
 * Shows a list of UserInfo2 entries in the same 60dp row layout as the followed list, with an
 * avatar, a nickname and a follow icon. Taps are reported as Messages to the Handler given at
 * construction. getView reuses rows through the UserViewHolder kept in the tag, and bindItem
 * refills them; an avatar tap sends what 3 with the user id. The readOnly flag set at construction
 * picks the icon rule: when set, the icon only mirrors getFollowed(). Otherwise the icon mirrors
 * getEachOther(), and only the follow icon sends what 2 when tapped.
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

public class UserListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<UserInfo2> mList;
	private Context mContext;
	private BitmapDisplayConfig bitmapLoader;
	private Handler mHandler;
	private boolean readOnly;
	
	/**
	 * The list is kept by reference, and readOnly cannot change after construction.
	 */
	public UserListAdapter(Context context, List<UserInfo2> list, Handler handler,boolean _readOnly) {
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
        
        this.readOnly = _readOnly; 
		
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
		UserViewHolder holder;
		if(convertView==null){
			// Shares its row layout with the followed list, so createHolder looks up the same view
			// ids.
			convertView = inflater.inflate(R.layout.activity_qiezi_followed_item, null);
			holder = this.createHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (UserViewHolder)convertView.getTag();
		}
		this.bindItem(holder, mList.get(position));
		// Every bind resets the row to full width and 60dp height, because the row was inflated
		// with no parent.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(mContext, 60)));
		return convertView;
	}
	
	private void bindItem(final UserViewHolder holder,final UserInfo2 user){
		String url = "";
		if(user.getFace()!= null && !user.getFace().equals("")){
			if(user.getFace().contains("http://")){
				url = user.getFace();
			}else{
				url = "http://" + OssConfig.ossBucketHost + "/" +user.getFace();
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
		// Read-only rows only get an icon here; this branch attaches no follow listener.
		if(readOnly){
			if(user.getFollowed()==1){
				holder.followButton.setImageResource(R.drawable.followed);
			}else{
				holder.followButton.setImageResource(R.drawable.follow);
			}
		}else{
			if(user.getEachOther()==1){
				holder.followButton.setImageResource(R.drawable.followed);
				// Clears any follow listener left from a recycled row, so a followed user's icon
				// does nothing when tapped.
				holder.followButton.setOnClickListener(null);
			}else{
				holder.followButton.setImageResource(R.drawable.follow);
				holder.followButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						/*关注*/
						Message msg = mHandler.obtainMessage(2);
						msg.arg1 = user.getUserId();
						msg.sendToTarget();
						// Updating the item keeps the followed state when the row is bound again,
						// and the icon is switched right away.
						user.setEachOther(1);
						holder.followButton.setImageResource(R.drawable.followed);
					}
				});
			}
		} 
		
		
				
	}

    class UserViewHolder{
        CircleImageView header;
        TextView nickname;
        ImageView followButton;
        ImageView goButton;
    }

    /**
     * Runs once per inflated row; later binds reuse these references.
     */
    private UserViewHolder createHolder(View convertView) {
    	UserViewHolder holder = new UserViewHolder();

        holder.header = (CircleImageView)convertView.findViewById(R.id.followed_header);
        holder.nickname = (TextView)convertView.findViewById(R.id.followed_nickname);
        holder.followButton = (ImageView)convertView.findViewById(R.id.followed_btn);
        holder.goButton = (ImageView)convertView.findViewById(R.id.iv_go);

        return holder;
    }
    
    /**
     * Only swaps the reference; the caller has to notify the adapter for the rows to redraw.
     */
    public void setList(List<UserInfo2> list){
    	this.mList = list;
    }
	
}
