/*
 * Builds the views for a row of home buttons the way a list adapter does. It reuses a passed-in
 * view and the holder stored in its tag, loads each icon through ImageLoader, and opens the
 * button's deep link on click. It extends no adapter class, so callers drive getCount and getView
 * themselves.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggplantIconUtil;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.List;

public class HomeButtonAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<HomeButton> buttons;

	public HomeButtonAdapter(Context context, List<HomeButton> buttons) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.buttons = buttons;
	}

	public int getCount() {
		return buttons.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ButtonViewHolder holder;
		// A view is inflated only when none is passed in to recycle. Its holder is stored as the
		// tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			holder = new ButtonViewHolder();
			convertView = mInflater.inflate(R.layout.horizontal_button_item,
					parent, false);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.horizontal_button_item_image);
			holder.mText = (TextView) convertView
					.findViewById(R.id.horizontal_button_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ButtonViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the first button gets a left margin: position 0 gets 14dp and every later position
		// gets 0, which insets the row start.
		if(position == 0){
			llParams.leftMargin = DisplayUtil.dip2px(mContext, 14);
		}else{
			llParams.leftMargin = DisplayUtil.dip2px(mContext, 0);
		}
		convertView.setLayoutParams(llParams);
		HomeButton item = buttons.get(position);
		// A non-empty image URL is used first. Otherwise a built-in drawable is shown when the
		// index is below EggplantIconUtil.COUNT, and if neither applies the image view is not
		// touched.
		if(!item.getImageurl().equals("")){
			ImageLoader.getInstance().displayImage(item.getImageurl(), holder.iconImage);
		}else if(item.getImageindex() < EggplantIconUtil.COUNT){
			ImageLoader.getInstance().displayImage("drawable://" + EggplantIconUtil.getDrawableId(item.getImageindex()),
					holder.iconImage);
		}
		holder.mText.setText(item.getText());
		// Copied into finals so the click listener keeps this position's link and text.
		final String uri = item.getUri();
		final String title = item.getText();
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DeepLinkIntent intent = new DeepLinkIntent(mContext
						, uri);
				intent.putExtra("title", title);
				// The activity starts only when DeepLinkIntent marks the URI as handled. The cast
				// requires the context to be an Activity.
				if (intent.handled) {
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
							R.anim.nothing);
				}
			}
		});
		return convertView;
	}

	private class ButtonViewHolder {
		ImageView iconImage;
		TextView mText;
	}
}
