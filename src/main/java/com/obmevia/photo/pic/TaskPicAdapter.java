/*
 * Adapts a list of NewPic records for an Android list view in one of two modes picked by
 * isBigBanner: one full-width picture per row with avatar, nickname, location and a sold corner
 * badge, or a grid of three square thumbnails per row. getCount and getView both branch on that
 * flag, so it decides how many rows exist and which layout each row inflates. getView inflates or
 * reuses a row, createHolder caches its child views, and setpicinfor or setItem bind the data,
 * sizing views as fractions of a 1080×1920 reference screen. Thumbnail taps post the photo id to
 * the Handler given to the constructor, and location text is shortened by getShortLocation and
 * subString.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.MyIntent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class TaskPicAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty and is replaced wholesale by setmList; every row is computed from it on demand.
	 */
	private List<NewPic> mList;
	private LayoutInflater inflater;
	private BitmapDisplayConfig bdconfig;
	private FinalBitmap fb;
	/**
	 * Receives the message built in showphotopage when a grid thumbnail is tapped.
	 */
	private Handler mHandler;

	/**
	 * Must be set before rows are created, since recycled rows keep the holder built for the
	 * layout inflated at that time.
	 */
	private boolean isBigBanner = false;


	public TaskPicAdapter(Context context, Handler hand) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mList = new ArrayList<NewPic>();
		fb = FinalBitmap.create(context);
		bdconfig = new BitmapDisplayConfig();
		// 配置动画以及过渡效果
		bdconfig.setAnimationType(0);
		AnimationSet set = new AnimationSet(true);
		// Fades from half to full opacity over 300 ms.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(300);
		set.addAnimation(aa);
		bdconfig.setAnimation(set);
		mHandler = hand;
	}

	@Override
	public int getCount() {
		if (isBigBanner) {
			// In banner mode each picture is its own row.
			return mList.size();
		}
		
		// three pictures per row
		return  ((int)Math.ceil(mList.size() / 3.0));
	}

	@Override
	public Object getItem(int position) {
		// Indexes the picture list directly by position.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View cconvertView, ViewGroup parent) {
		View convertView = cconvertView;
		ViewHolder holder = null;
		if (convertView == null) {
			// 配置holder
			if (isBigBanner) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.photo_table_for_one, null);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.task_pic_infor_list_item2, null);
			}
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups run once per
			// inflated view.
			holder = (ViewHolder) convertView.getTag();
		}

		
		if (isBigBanner) {
			setpicinfor(holder, mList.get(pos));
		}else {
			NewPic bean1 = null; 
			NewPic bean2 = null;
			NewPic bean3 = null;
			
			// Row pos covers list indices pos*3 to pos*3+2; for 7 pictures row 2 gets index 6
			// only, and bean2 and bean3 stay null so setItem hides those cells.
			if (pos * 3 < mList.size()) {
				bean1 = mList.get(pos * 3);
			}
			if (pos * 3 + 1 < mList.size()) {
				bean2 = mList.get(pos * 3 + 1);
			}
			if (pos * 3 + 2 < mList.size()) {
				bean3 = mList.get(pos * 3 + 2);
			}
			setItem(holder, bean1, bean2, bean3);
		}
		
		return convertView;
	}
	
	public void setpicinfor(ViewHolder holder,NewPic pic){
		FinalBitmap fb = FinalBitmap.create(mContext);
		holder.photoRow.setBackgroundColor(Color.BLACK);
		ViewGroup.LayoutParams lParams = holder.photoRowPic.getLayoutParams();
		// Keeps the picture's aspect ratio at full screen width; multiplying before dividing
		// avoids integer truncation, e.g. an 800×600 picture on a 1080-wide screen gets
		// 1080*600/800 = 810 px.
		lParams.height = DisplayUtil.getDisplayWidthPixels(mContext)*pic.getHeight()/pic.getWidth();
		lParams.width =  DisplayUtil.getDisplayWidthPixels(mContext);
		holder.photoRowPic.setLayoutParams(lParams);
		
		RelativeLayout.LayoutParams cornerLps = (RelativeLayout.LayoutParams) holder.corner.getLayoutParams();
		// Badge width and height scale from 146 and 140 px on a 1080×1920 reference, e.g.
		// 720*146/1080 = 97 px wide on a 720-wide screen.
		cornerLps.width = DisplayUtil.getDisplayWidthPixels(mContext)*146/1080;
		cornerLps.height = DisplayUtil.getDisplayheightPixels(mContext)*140/1920;
		holder.corner.setLayoutParams(cornerLps);
		
		if (pic != null) {
			
			
			fb.display(holder.photoRowPic, "http://img.example/photos/"
					+ pic.getOriginal());
			fb.display(holder.photoRowLogo,
					 pic.getHeader());
			
			// A sold value of 1 selects the second corner drawable; any other value selects the
			// first.
			if (pic.getSold() == 1) {
				holder.corner.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
				holder.corner.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			
			// Stores the owner id on the avatar so the shared click listener reads it back from
			// the clicked view.
			holder.photoRowLogo.setTag(Integer.valueOf(pic.getOwner()));
			holder.photoRowLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					MyIntent intent = new MyIntent(mContext, "qzspace://" + (Integer)v.getTag());
					// The activity is started only when MyIntent reports the built URI as valid.
					if(intent.valid){
						mContext.startActivity(intent);
					}
			          
				}
			});
			
			holder.photoRowTitle.setText(pic.getNick());
			holder.photoRowDateTime.setText(pic.getLocation());

			holder.photoRowPositionTxt
					.setText(getShortLocation(pic.getLocation()));

			pic.getPhotoid();
			
			holder.photoRowPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		
	}

	private void setItem(ViewHolder holder, NewPic bean1, final NewPic bean2,
			final NewPic bean3) {

		// 适配屏幕
		LinearLayout.LayoutParams rlLps = (android.widget.LinearLayout.LayoutParams) holder.rlLeft
				.getLayoutParams();
		// Each cell is a square of 332/1080 of screen width with 12/1080 side margins and a
		// 20/1080 top margin, so three cells with margins take 1068 of 1080 px.
		rlLps.width = DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080;
		rlLps.height = DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080;
		rlLps.leftMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080;
		rlLps.rightMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12 / 1080;
		rlLps.topMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 20 / 1080;
		holder.rlLeft.setLayoutParams(rlLps);
		holder.rlMiddle.setLayoutParams(rlLps);
		holder.rlRight.setLayoutParams(rlLps);
		
		
		RelativeLayout.LayoutParams cornerLps = (RelativeLayout.LayoutParams) holder.cornerLeft.getLayoutParams();
		cornerLps.width = DisplayUtil.getDisplayWidthPixels(mContext)*146/1080;
		cornerLps.height = DisplayUtil.getDisplayheightPixels(mContext)*140/1920;
		holder.cornerLeft.setLayoutParams(cornerLps);
		holder.cornerMiddle.setLayoutParams(cornerLps);
		holder.cornerRight.setLayoutParams(cornerLps);
		
		RelativeLayout.LayoutParams maskLps = (RelativeLayout.LayoutParams) holder.maskLeft.getLayoutParams();
		// Only the mask height is scaled, to 50/1920 of screen height; its width comes from the
		// layout.
		maskLps.height = DisplayUtil.getDisplayheightPixels(mContext)*50/1920;
		holder.maskLeft.setLayoutParams(maskLps);
		holder.maskMiddle.setLayoutParams(maskLps);
		holder.maskRight.setLayoutParams(maskLps);

		// Each cell is bound or hidden independently; setting VISIBLE again matters because a
		// recycled row may have had the cell hidden for a shorter last row.
		if (bean1 != null) {
			fb.display(holder.imageLeft, "http://img.example/photos/"
					+ bean1.getLandscape());
			holder.addressLeft.setText(getShortLocation(bean1.getLocation()));
			if (bean1.getSold() == 1) {
				holder.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
				holder.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			// Captured per bind so the listener, replaced on every bind, reports the photo shown
			// in this cell now.
			final int pid = bean1.getPhotoid();
			holder.rlLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlLeft.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the empty cell takes no space in the row.
			holder.rlLeft.setVisibility(View.GONE);
		}

		if (bean2 != null) {
			fb.display(holder.imageMiddle, "http://img.example/photos/"
					+ bean2.getLandscape());
			holder.addressMiddle.setText(getShortLocation(bean2.getLocation()));
			if (bean2.getSold() == 1) {
				holder.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
				holder.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = bean2.getPhotoid();
			holder.rlMiddle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlMiddle.setVisibility(View.VISIBLE);
		} else {
			holder.rlMiddle.setVisibility(View.GONE);
		}

		if (bean3 != null) {
			fb.display(holder.imageRight, "http://img.example/photos/"
					+ bean3.getLandscape());
			holder.addressRight.setText(getShortLocation(bean3.getLocation()));
			if (bean3.getSold() == 1) {
				holder.cornerRight.setImageResource(R.drawable.task_pic_infor_corner2);
			}else {
				holder.cornerRight.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = bean3.getPhotoid();
			holder.rlRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlRight.setVisibility(View.VISIBLE);
		} else {
			holder.rlRight.setVisibility(View.GONE);
		}
	}

	public void showphotopage(int pid) {
		// Sends message code 2 with the photo id in arg1 and 0 in arg2 to the handler supplied at
		// construction.
		mHandler.obtainMessage(2, pid, 0).sendToTarget();
	}

	public String getShortLocation(String loc) {
		// Keeps only the text before the first "市" character, then limits it to 16 GBK bytes.
		return subString(loc.split("市")[0], 16);
	}

	// Truncates text so that its GBK encoding fits in subLength bytes
	private String subString(String text, int subLength) {
		try {
			String sub = "";
			if (text == null) {
				sub = "";
			} else {
				int tempSubLength = subLength;
				// Starts from at most subLength characters, then drops one character at a time
				// until the GBK byte count fits.
				sub = text.substring(0, text.length() < subLength ? text
						.length() : subLength);
				int subBytesLength = sub.getBytes("GBK").length;
				while (subBytesLength > tempSubLength) {
					int subLengthTemp = --subLength;
					// Clamps the cut to the text length while subLength is still above it, e.g. 10
					// two-byte characters with limit 16 start at 20 bytes; the cut stays at 10
					// characters while subLength falls from 15 to 10, then shrinks to 9 (18 bytes)
					// and 8 (16 bytes), where the loop stops.
					if (subLengthTemp > text.length()) {
						subLengthTemp = text.length();
					}
					sub = text.substring(0, subLengthTemp);
					subBytesLength = sub.getBytes("GBK").length;
				}
			}
			return sub;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	private ViewHolder createHolder(View layout) {
		ViewHolder holder = new ViewHolder();
		
		// Only the views of the layout inflated for the current mode are looked up; the other
		// mode's fields stay null.
		if (isBigBanner) {
			holder.photoRowLogo = (ImageView) layout
					.findViewById(R.id.photo_row_logo);
			holder.photoRowTitle = (TextView) layout
					.findViewById(R.id.photo_row_title);
			holder.photoRowDateTime = (TextView) layout
					.findViewById(R.id.photo_row_date_time);
			holder.photoRowPic = (ImageView) layout
					.findViewById(R.id.photo_row_pic);
			holder.photoRowPositionTxt = (TextView) layout
					.findViewById(R.id.photo_row_position_txt);
			holder.photoRow = (RelativeLayout) layout
					.findViewById(R.id.photo_row_logo_layout);
			
			holder.corner = (ImageView)layout.findViewById(R.id.photo_row_corner);
		}else {
			holder.rlLeft = (RelativeLayout) layout
					.findViewById(R.id.task_pic_infor_item_l);
			holder.rlMiddle = (RelativeLayout) layout
					.findViewById(R.id.task_pic_infor_item_m);
			holder.rlRight = (RelativeLayout) layout
					.findViewById(R.id.task_pic_infor_item_r);

			holder.imageLeft = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_img_l);
			holder.imageMiddle = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_img_m);
			holder.imageRight = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_img_r);

			holder.cornerLeft = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_corner_l);
			holder.cornerMiddle = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_corner_m);
			holder.cornerRight = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_corner_r);

			holder.maskLeft = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_mask_l);
			holder.maskMiddle = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_mask_m);
			holder.maskRight = (ImageView) layout
					.findViewById(R.id.task_pic_infor_item_mask_r);

			holder.addressLeft = (TextView) layout
					.findViewById(R.id.task_pic_infor_item_text_l);
			holder.addressMiddle = (TextView) layout
					.findViewById(R.id.task_pic_infor_item_text_m);
			holder.addressRight = (TextView) layout
					.findViewById(R.id.task_pic_infor_item_text_r);
		}
		
		

		return holder;
	}

	/**
	 * Caches child views of one row; the left, middle and right fields serve the three-column
	 * grid, and the photoRow fields and corner serve banner mode.
	 */
	class ViewHolder {
		public ImageView imageLeft;
		public ImageView imageMiddle;
		public ImageView imageRight;

		public TextView addressLeft;
		public TextView addressMiddle;
		public TextView addressRight;

		public RelativeLayout rlLeft;
		public RelativeLayout rlMiddle;
		public RelativeLayout rlRight;
		
		public ImageView maskLeft;
		public ImageView maskMiddle;
		public ImageView maskRight;
		
		public ImageView cornerLeft;
		public ImageView cornerMiddle;
		public ImageView cornerRight;
		
		public RelativeLayout photoRow;
		public ImageView photoRowPic;
		public ImageView photoRowLogo;
		public TextView photoRowTitle;
		public TextView photoRowDateTime;
		public TextView photoRowPositionTxt;
		public ImageView corner;
	}

	/**
	 * Replaces the list reference itself; the adapter does not signal a data change here.
	 */
	public void setmList(List<NewPic> mList) {
		this.mList = mList;
	}

	public void setIsBigBanner(boolean isBigBanner) {
		this.isBigBanner = isBigBanner;
	}

	
	
}
