/*
 * Shows a drop-down menu with three options under an anchor view. Each option posts a Message to
 * the handler given at construction, with what set to 1, 2 or 3, and then dismisses the popup. The
 * content view is inflated and wired up on the first showAtView call and reused on every later
 * one.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;

public class PublishPopupWindow extends PopupWindow {


	private Context mContext;
	private Handler mHandler;
	
	public PublishPopupWindow(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	public void showAtView(View v) {
		// The layout is built once. Later calls skip straight to showing, so the listeners and
		// window settings stay as first set.
		if (this.getContentView() == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.publish_window_layout, null);
			LinearLayout publish_xs = (LinearLayout) view.findViewById(R.id.publish_xs);
			
			publish_xs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = mHandler.obtainMessage();
					message.what = 1;
					message.sendToTarget();
					dismiss();
				}
			});
			
			LinearLayout publish_sb = (LinearLayout) view.findViewById(R.id.publish_sb);
			
			publish_sb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = mHandler.obtainMessage();
					message.what = 2;
					message.sendToTarget();
					dismiss();
				}
			});
			
			LinearLayout publish_qs = (LinearLayout) view.findViewById(R.id.publish_qs);
			
			publish_qs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = mHandler.obtainMessage();
					message.what = 3;
					message.sendToTarget();
					dismiss();
				}
			});
			
			// On older Android versions a PopupWindow needs a non-null background for outside
			// touches and the back key to dismiss it. An empty BitmapDrawable meets that without
			// drawing anything.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setTouchable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					
				}
			});
			
		}
		
		// The x offset is half the anchor width minus 75dp, converted by DisplayUtil.dip2px. For
		// example, a 200px anchor at density 2 gives 100 - 150 = -50px.
		this.showAsDropDown(v, (v.getWidth() / 2) - DisplayUtil.dip2px(mContext, 75.0F), 0);
		this.update();
	}
}
