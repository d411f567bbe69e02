/*
 * Feeds a list view with photo rows in one of two shapes: one picture per row, or a row of up to
 * three square cells taken from the flat list. getView inflates the layout for the current mode,
 * caches its views in a PicViewHolder, then hands the row to bindSingle or bindTriple. Both
 * binders size views from the display width or height, load images with ImageLoader from a URL
 * built on the bucket host, and mark each photo with one of two corner drawables. Taps on
 * triple-mode cells post a message to the handler given at construction. setList and setSingleMode
 * should be called before rows are drawn, since the mode decides both the row count and which
 * holder fields exist.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<NewPic> mList;

	/**
	 * Receives the messages built in sendPhotoMessage; it must be non-null before any cell is
	 * tapped.
	 */
	private Handler mHandler;
	
	/**
	 * Also decides which holder fields findHolderViews fills, so a row is bound with the holder
	 * set that matches its inflated layout.
	 */
	private boolean singleMode = false;
	
	/**
	 * The left, middle and right fields serve triple mode and the remaining fields serve single
	 * mode; the group not used by the current mode stays null.
	 */
	class PicViewHolder {
		RelativeLayout itemLeft;
		RelativeLayout itemMiddle;
		RelativeLayout itemRight;
		ImageView imgLeft;
		ImageView imgMiddle;
		ImageView imgRight;
		ImageView cornerLeft;
		ImageView cornerMiddle;
		ImageView cornerRight;
		ImageView maskLeft;
		ImageView maskMiddle;
		ImageView maskRight;
		TextView textLeft;
		TextView textMiddle;
		TextView textRight;

		RelativeLayout logoLayout;
		ImageView logo;
		TextView title;
		TextView dateTime;
		ImageView pic;
		TextView positionText;
		ImageView corner;
	}
	
	public PicListAdapter(Context context, Handler handler){
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// Starts empty, so getCount returns 0 until setList supplies data.
		this.mList = new ArrayList<NewPic>();
		mHandler = handler;
	}

	@Override
	public int getCount() {
		// In triple mode rows are rounded up: 7 pictures give ceil(7 / 3) = 3 rows, the last
		// holding one cell; an empty list gives 0.
		return singleMode ? mList.size() : ((int) Math.ceil((double) mList.size() / 3));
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
		final PicViewHolder vh;
		// A layout is inflated only when there is no recycled view, and its holder rides in the
		// tag so later calls skip findViewById.
		if(convertView==null){
			if (singleMode) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_table_for_one, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.task_pic_infor_list_item2, null);
			}
			vh = findHolderViews(convertView);
			convertView.setTag(vh);
		}else{
			vh = (PicViewHolder)convertView.getTag();
		}
		
		if (singleMode) {
			bindSingle(vh, mList.get(position));
		} else {
			// Row p covers flat indices 3p, 3p+1 and 3p+2, passing null past the end: with 7
			// items, row 2 gets index 6, null, null.
			bindTriple(vh, position * 3 < mList.size() ? mList.get(position * 3) : null, position * 3 + 1 < mList.size() ? mList.get(position * 3 + 1) : null, 
					position * 3 + 2 < mList.size() ? mList.get(position * 3 + 2) : null, position);
		}

		return convertView;
	}

	public void bindSingle(final PicViewHolder v, final NewPic item) {
		v.logoLayout.setBackgroundColor(Color.BLACK);
		ViewGroup.LayoutParams lp = v.pic.getLayoutParams();
		// Keeps the picture's aspect ratio at full screen width, multiplying before the integer
		// division: on a 1080 px screen a 4000x3000 item gives 1080 * 3000 / 4000 = 810. A zero
		// width throws ArithmeticException.
		lp.height = DisplayUtil.getDisplayWidthPixels(mContext) * item.getHeight() / item.getWidth();
		lp.width = DisplayUtil.getDisplayWidthPixels(mContext);
		v.pic.setLayoutParams(lp);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)v.corner.getLayoutParams();
		// Width scales with screen width and height with screen height, so a 1080x1920 display
		// gives a 146x140 corner.
		rlp.width = DisplayUtil.getDisplayWidthPixels(mContext) * 146 / 1080;
		rlp.height = DisplayUtil.getDisplayheightPixels(mContext) * 140 / 1920;
		v.corner.setLayoutParams(rlp);

		if(item != null){
			// Single mode loads the item's original path while bindTriple loads its landscape
			// path, both under the same host.
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item.getOriginal(), v.pic);
			ImageLoader.getInstance().displayImage(item.getHeader(), v.logo);
			// A sold value of exactly 1 picks the second corner drawable; any other value picks
			// the first.
			if(item.getSold() == 1){
				v.corner.setImageResource(R.drawable.task_pic_infor_corner2);
			} else{
				v.corner.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			// The click handler reads this tag back with an Integer cast, so the owner value must
			// box to Integer.
			v.logo.setTag(item.getOwner());
			v.logo.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final int id = (Integer)v.getTag();
					// The activity starts only when the intent reports handled, so an unresolved
					// link does nothing.
					DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzspace://" + id);
					if (intent.handled) {
						mContext.startActivity(intent);
					}
				}
				
			});
			
			v.title.setText(item.getNick());
			v.dateTime.setText(item.getLocation());
			v.positionText.setText(trimLocation(item.getLocation()));
			
			final int photoId = item.getPhotoid();
			
			v.pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
				}
			});
		}
	}
	
	private void bindTriple(final PicViewHolder v, final NewPic item1, final NewPic item2, final NewPic item3, final int position) {
		// One LayoutParams object is shared by all three cells, giving them the same size: 332 px
		// squares with 12 px side margins on a 1080 px screen, about 221 px squares on a 720 px
		// one.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.itemLeft.getLayoutParams();
		lp.width = DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080;
		lp.height = DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080;
		lp.leftMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080;
		lp.rightMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080;
		lp.topMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 20 / 1080;
		v.itemLeft.setLayoutParams(lp);
		v.itemMiddle.setLayoutParams(lp);
		v.itemRight.setLayoutParams(lp);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)v.cornerLeft.getLayoutParams();
		rlp.width = DisplayUtil.getDisplayWidthPixels(mContext) * 146 / 1080;
		rlp.height = DisplayUtil.getDisplayheightPixels(mContext) * 140 / 1920;
		v.cornerLeft.setLayoutParams(rlp);
		v.cornerMiddle.setLayoutParams(rlp);
		v.cornerRight.setLayoutParams(rlp);
		// The variable is reused for the mask views, and only their height is changed: 50 px on a
		// 1920 px tall screen.
		rlp = (RelativeLayout.LayoutParams)v.maskLeft.getLayoutParams();
		rlp.height = DisplayUtil.getDisplayheightPixels(mContext) * 50 / 1920;
		v.maskLeft.setLayoutParams(rlp);
		v.maskMiddle.setLayoutParams(rlp);
		v.maskRight.setLayoutParams(rlp);
		
		// A missing item hides its cell with GONE, and a present one sets VISIBLE again, which
		// recycled rows need after a shorter last row.
		if(item1 != null){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item1.getLandscape(), v.imgLeft);
			v.textLeft.setText(trimLocation(item1.getLocation()));
			if(item1.getSold() == 1){
				v.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner2);
			} else{
				v.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			final int photoId = item1.getPhotoid();
			
			// The listener captures photoId and the row position, so a tap reports the flat list
			// index 3p rather than the row number.
			v.itemLeft.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId, position * 3);
				}
			});
			v.itemLeft.setVisibility(RelativeLayout.VISIBLE);
		} else{
			v.itemLeft.setVisibility(RelativeLayout.GONE);
		}
		if(item2 != null){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item2.getLandscape(), v.imgMiddle);
			v.textMiddle.setText(trimLocation(item2.getLocation()));
			if(item2.getSold() == 1){
				v.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner2);
			} else{
				v.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int photoId = item2.getPhotoid();
			
			v.itemMiddle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId, position * 3 + 1);
				}
			});
			v.itemMiddle.setVisibility(RelativeLayout.VISIBLE);
		} else{
			v.itemMiddle.setVisibility(RelativeLayout.GONE);
		}
		if(item3 != null){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item3.getLandscape(), v.imgRight);
			v.textRight.setText(trimLocation(item3.getLocation()));
			if(item3.getSold() == 1){
				v.cornerRight.setImageResource(R.drawable.task_pic_infor_corner2);
			} else{
				v.cornerRight.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			final int photoId = item3.getPhotoid();
			v.itemRight.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId, position * 3 + 2);
				}
			});
			v.itemRight.setVisibility(RelativeLayout.VISIBLE);
		} else{
			v.itemRight.setVisibility(RelativeLayout.GONE);
		}
		
	}
	
	public void sendPhotoMessage(int id, int pos){
		// The message carries what 2, the photo id in arg1 and the flat index in arg2, and runs on
		// the handler's own thread.
		mHandler.obtainMessage(2, id, pos).sendToTarget();
	}
	
	public void setList(List<NewPic> data) {
		// Stores the caller's list itself, so later changes to that list show up in the next
		// getCount and getView.
		mList = data;
	}
	
	public void setSingleMode(boolean singleMode) {
		// Only views inflated after this call get the new layout; the row count changes at once.
		this.singleMode = singleMode;
	}


	public String trimLocation(String in){
		// Keeps the text before the first occurrence of the split character, or all of it when the
		// character is absent, then caps it at 16 GBK bytes.
		String out = in.split("市")[0];

		return truncateGbk(out, 16);
	}

	// Shortens the text until its GBK encoding is at most cnt bytes long.
	private String truncateGbk(String data, int cnt) {

		String substring = "";

		try {
			if (data == null) {
				substring = "";
			} else {
				// Cuts to at most cnt characters, then drops one character at a time until the GBK
				// bytes fit. For ten two-byte characters with cnt 16, the first cut is 20 bytes,
				// and tmp counts down from 15 until it reaches 8, which gives 16 bytes.
				substring = data
						.substring(0, data.length() < cnt ? data.length() : cnt);

				int substringLength = substring.getBytes("GBK").length;

				int tmp = cnt;

				while (substringLength > cnt) {

					tmp--;

					substring = data.substring(0, tmp > data.length() ? data
							.length() : tmp);

					substringLength = substring.getBytes("GBK").length;
				}
			}
		} catch (Exception e) {
			substring = "";

			e.printStackTrace();
		}

		return substring;
	}
	
	/**
	 * Looks up only the views of the current mode's layout; the other group of fields stays null.
	 */
	private PicViewHolder findHolderViews(View v) {
		PicViewHolder vh = new PicViewHolder();
		if (singleMode) {
			vh.logo = (ImageView)v.findViewById(R.id.photo_row_logo);
			vh.title = (TextView)v.findViewById(R.id.photo_row_title);
			vh.dateTime = (TextView)v.findViewById(R.id.photo_row_date_time);
			vh.pic = (ImageView)v.findViewById(R.id.photo_row_pic);
			vh.positionText = (TextView)v.findViewById(R.id.photo_row_position_txt);
			vh.logoLayout = (RelativeLayout)v.findViewById(R.id.photo_row_logo_layout);
			vh.corner = (ImageView)v.findViewById(R.id.photo_row_corner);
		} else {
			vh.itemLeft = (RelativeLayout)v.findViewById(R.id.task_pic_infor_item_l);
			vh.itemMiddle = (RelativeLayout)v.findViewById(R.id.task_pic_infor_item_m);
			vh.itemRight = (RelativeLayout)v.findViewById(R.id.task_pic_infor_item_r);
			vh.imgLeft = (ImageView)v.findViewById(R.id.task_pic_infor_item_img_l);
			vh.imgMiddle = (ImageView)v.findViewById(R.id.task_pic_infor_item_img_m);
			vh.imgRight = (ImageView)v.findViewById(R.id.task_pic_infor_item_img_r);
			vh.cornerLeft = (ImageView)v.findViewById(R.id.task_pic_infor_item_corner_l);
			vh.cornerMiddle = (ImageView)v.findViewById(R.id.task_pic_infor_item_corner_m);
			vh.cornerRight = (ImageView)v.findViewById(R.id.task_pic_infor_item_corner_r);
			vh.maskLeft = (ImageView)v.findViewById(R.id.task_pic_infor_item_mask_l);
			vh.maskMiddle = (ImageView)v.findViewById(R.id.task_pic_infor_item_mask_m);
			vh.maskRight = (ImageView)v.findViewById(R.id.task_pic_infor_item_mask_r);
			vh.textLeft = (TextView)v.findViewById(R.id.task_pic_infor_item_text_l);
			vh.textMiddle = (TextView)v.findViewById(R.id.task_pic_infor_item_text_m);
			vh.textRight = (TextView)v.findViewById(R.id.task_pic_infor_item_text_r);
		}
		return vh;
		
	}
	
}
