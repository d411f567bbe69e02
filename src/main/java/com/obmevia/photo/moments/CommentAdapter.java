/*
 * Draws a list of Comment objects as rows, reusing row views through a tag-held ViewHolder and
 * rebinding every field on each call. User actions are forwarded as Messages to the Handler passed
 * in, with a different what code for avatar taps, praise toggles and picture taps. The adapter
 * keeps the caller's list and changes its Comment objects in place when praise is toggled, so the
 * caller sees the new counts.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.widget.CircleImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	
	private List<Comment> comments;
    
	private LayoutInflater inflater;

	private Context mContext;

	private DisplayImageOptions imageOptions;

	private Handler mHandler;

	public CommentAdapter(Context context, List<Comment> comments, Handler mHandler) {

		mContext = context;

		inflater = LayoutInflater.from(mContext);

		this.comments = comments;

		this.mHandler = mHandler;

		// Used only for picture comments: one placeholder covers loading, an empty URI and
		// failure, and RGB_565 stores 2 bytes per pixel instead of 4; avatars load with the
		// loader's default options.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_qs)
				.showImageForEmptyUri(R.drawable.icon_qs)
				.showImageOnFail(R.drawable.icon_qs)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {

		return comments.size();
	}

	@Override
	public Object getItem(int position) {

		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_qiezi_moments_comment_item, null);

			holder = buildHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = comments.get(position);

		bindView(holder, comment);
		
		return convertView;
	}

	private void bindView(final ViewHolder holder, final Comment comment) {

		if (comment.getFace() != null && !comment.getFace().equals("")) {
			ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+comment.getFace(), holder.headerView);
		}else{
			holder.headerView.setImageResource(R.drawable.logo_03);
		}
		
		// Listeners are set again on every bind so a recycled row reports the comment now shown,
		// not the one it was first built for; arg1 carries the user id.
		holder.headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看用户信息
				mHandler.obtainMessage(2, comment.getUserId(), 0).sendToTarget();
			}
		});
		
		if (comment.getVip() == 1) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		}else{
			holder.vipIcon.setVisibility(View.GONE);
		}

		holder.nicknameView.setText(comment.getNickname());
		
		holder.time.setText(comment.getTime());
		
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Updates the row and the model at once, before the Handler hears of it: when not
				// yet praised the shown number rises by one, blank text meaning zero, so "3"
				// becomes "4" and blank becomes "1".
				if (comment.getPraised() == 0) {
					
					holder.praiseIcon.setImageResource(R.drawable.icon_praised);
					
					if (holder.praiseNumView.getText() != null && !holder.praiseNumView.getText().toString().equals("")) {
						holder.praiseNumView.setText(""+(Integer.parseInt(holder.praiseNumView.getText().toString())+1));
					}else{
						holder.praiseNumView.setText("1");
					}

					comment.setPraise(comment.getPraise()+1);
					comment.setPraised(1);
					
				}else{
					holder.praiseIcon.setImageResource(R.drawable.icon_praise);
					
					// Unpraising reads the count back from the label; "1" becomes 0, which is
					// shown blank to match how bindView shows a zero count.
					int numval = Integer.parseInt(holder.praiseNumView.getText().toString())-1;
					if (numval > 0) {
						holder.praiseNumView.setText(""+numval);
					}else{
						holder.praiseNumView.setText("");
					}
					
					comment.setPraise(comment.getPraise()-1);
					comment.setPraised(0);
				}
				
				// 点赞操作
				Message msg = mHandler.obtainMessage();
				// Sent after the toggle, so the praised value the handler would act on is the one
				// just set; arg1 carries only the comment id.
				msg.what = 1;
				msg.arg1 = comment.getCommentId();
				msg.sendToTarget();
			}
		});
		
		// Bound state comes from the model, so a toggle survives scrolling: icon from praised,
		// number from praise, zero or less shown blank.
		if (comment.getPraised() == 0) {
			holder.praiseIcon.setImageResource(R.drawable.icon_praise);
		}else{
			holder.praiseIcon.setImageResource(R.drawable.icon_praised);
		}

		if (comment.getPraise() > 0) {
			holder.praiseNumView.setText(""+comment.getPraise());
		}else{
			holder.praiseNumView.setText("");
		}
		
		// Type 1 shows content as text; type 2 treats content as an image URL loaded with
		// imageOptions, and only then is the tap handler attached, passing the whole Comment as
		// obj.
		if (comment.getType() == 1) {
			holder.content.setVisibility(View.VISIBLE);
			holder.picture.setVisibility(View.GONE);
			
			holder.content.setText(comment.getContent());
			
		}else if(comment.getType() == 2){
			holder.content.setVisibility(View.GONE);
			holder.picture.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(comment.getContent(), holder.picture, imageOptions);

			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 浏览图片
					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = comment;
					msg.sendToTarget();
				}
			});
		}
	}
	class ViewHolder {
		
		CircleImageView headerView;
		
		ImageView vipIcon;
		
		TextView nicknameView;
		
		TextView time;

		LinearLayout praiseLayout;
		
		ImageView praiseIcon;
		
		TextView praiseNumView;
        
		TextView content;
        
		ImageView picture;
	}

	private ViewHolder buildHolder(View convertView) {

		ViewHolder holder = new ViewHolder();

		holder.headerView = (CircleImageView)convertView.findViewById(R.id.momments_comment_header);
		holder.vipIcon = (ImageView)convertView.findViewById(R.id.momments_comment_header_vip);
		holder.nicknameView = (TextView)convertView.findViewById(R.id.momments_comment_nickname);
		
		holder.time = (TextView)convertView.findViewById(R.id.momments_comment_time);
		holder.praiseLayout = (LinearLayout)convertView.findViewById(R.id.momments_comment_praise);
		holder.praiseIcon = (ImageView)convertView.findViewById(R.id.momments_comment_praise_img);
		holder.praiseNumView = (TextView)convertView.findViewById(R.id.momments_comment_praise_num);
		holder.content = (TextView)convertView.findViewById(R.id.momments_comment_content);
		holder.picture = (ImageView)convertView.findViewById(R.id.momments_comment_picture);
		
		return holder;
	}
	
	
    /**
     * Swaps the reference only; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
