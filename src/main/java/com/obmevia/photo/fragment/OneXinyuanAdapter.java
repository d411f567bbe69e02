/*
 * Supplies list rows for OneXinyuan entries, each showing a face, a nickname, an award amount, and
 * either text or an image. Clicks are not handled here but are sent to the owning Handler. Text or
 * image taps send what 0 with the item, and award icon taps send what 1 with the item and its
 * position. displayMode is read on every bind, so a change shows only after the rows are bound
 * again.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.OneXinyuan;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OneXinyuanAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private Bitmap bitmap;
	private List<OneXinyuan> mList;
	private Handler mHandler;
	/**
	 * A value of 0 shows the award icon on every row, and any other value hides it.
	 */
	public int displayMode;
	
	
	/**
	 * Replaces the list reference without notifying observers, so the caller must refresh the view
	 * afterwards.
	 */
	public void setList(List<OneXinyuan> mList) {
		this.mList = mList;
	}

	public OneXinyuanAdapter(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
		mList = new ArrayList<OneXinyuan>();
		mInflater = LayoutInflater.from(context);
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.will_des_icon);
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// New rows are inflated once and their holder cached in the tag. Recycled rows reuse it.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.fragment_will_detail_item, parent,false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		final OneXinyuan item = mList.get(position);
		bindView(holder, item,position);
		return convertView;
	}
	
	public void bindView(ItemViewHolder holder, final OneXinyuan item,final int position){
		ImageLoader.getInstance().displayImage(item.face, holder.faceImage);
		holder.nickText.setText(item.nick);
		if(displayMode == 0){
			holder.awardIcon.setVisibility(View.VISIBLE);
		}else{
			holder.awardIcon.setVisibility(View.GONE);
		}
		// Listeners are set again on each bind so a recycled row reports its current item and
		// position.
		holder.awardIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPositionMessage(item, position);
			}
		});
		// award must parse as a float. A value above zero is shown with a yuan sign, so 2.5 shows
		// ¥2.5, while 0 or less blanks the field.
		if(Float.parseFloat(item.award) > 0){
			holder.awardText.setText("¥" + item.award);
		}else{
			holder.awardText.setText("");
		}
		// Types 5 and 6 show the description as text, in orange and black. Type 4 shows the cover
		// with the overlay icon, and any other type shows the attachment without the icon.
		if(item.type == 5){
			holder.text.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.text.setTextColor(mContext.getResources().getColor(R.color.qiezi_orange));
			holder.text.setText(item.des);
		}else if(item.type == 6){
			holder.text.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.text.setTextColor(mContext.getResources().getColor(R.color.qiezi_black));
			holder.text.setText(item.des);
		}else if(item.type == 4){
			holder.text.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageIcon.setVisibility(View.VISIBLE);
			String imageUrl = "";
			if(item.cover.contains("http://")){
				imageUrl = item.cover;
			}else{
				imageUrl = "http://" + OssConfig.ossBucketHost + "/" + item.cover;
			}
			ImageLoader.getInstance().displayImage(imageUrl, holder.image);
		}else{
			holder.text.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageIcon.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(item.attachment, holder.image);
		}
		
		holder.text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendItemMessage(item);
			}
		});
		holder.imageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendItemMessage(item);
			}
		});
	}
	
	private void sendPositionMessage(OneXinyuan obj,int position){
		// obtainMessage ties the message to mHandler, so sendToTarget delivers it there. This
		// requires a non-null handler.
		Message message = mHandler.obtainMessage();
		message.what = 1;
		message.arg1 = position;
		message.obj = obj;
		message.sendToTarget();
	}
	
	private void sendItemMessage(OneXinyuan obj){
		Message message = mHandler.obtainMessage();
		message.what = 0;
		message.obj = obj;
		message.sendToTarget();
	}
	
	/**
	 * Looks up each child once, when the row is inflated. These ids must exist in
	 * fragment_will_detail_item.
	 */
	ItemViewHolder createViewHolder(View convertView){
		ItemViewHolder ivh = new ItemViewHolder();
		ivh.faceImage = (CircleImageView) convertView.findViewById(R.id.face);
		ivh.nickText = (TextView) convertView.findViewById(R.id.nick);
		ivh.awardText = (TextView) convertView.findViewById(R.id.award_num);
		ivh.awardIcon = (ImageView) convertView.findViewById(R.id.award);
		ivh.text = (TextView) convertView.findViewById(R.id.text);
		ivh.imageLayout = (FrameLayout) convertView.findViewById(R.id.image_layout);
		ivh.image = (ImageView) convertView.findViewById(R.id.image);
		ivh.imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
		return ivh;
	}

	public class ItemViewHolder{
		CircleImageView faceImage;
		TextView nickText;
		TextView awardText;
		ImageView awardIcon;
		TextView text;
		FrameLayout imageLayout;
		ImageView image;
		ImageView imageIcon;
	}
}
