/*
 * Shows moment types in a popup list and reports choices through a Handler. Tapping a row stores
 * its id as selected, keeps the prior id in previousId and sends what 2 with the title; dismissing
 * sends what 1. setupPopup must run before showTypeList, because showTypeList looks up the list
 * container in the content view that setupPopup installs, and setTypeList supplies the entries.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.moments.MomentType;
import com.obmevia.photo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TypePopupWindow extends PopupWindow{
	private Context context;
	private Handler mHandler;
	private int selectedId;
	private int previousId;
	private List<MomentType> typeList = new ArrayList<MomentType>();

	public TypePopupWindow(Context context, Handler mHandler){
		this.context = context;
		this.mHandler = mHandler;
	}
	
	public void setupPopup(){
		View v = LayoutInflater.from(context).inflate(R.layout.dream_type_dialog, null);
		
		// Setting a background drawable together with outside-touchable lets a touch outside the
		// popup dismiss it, which fires the what 1 message.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setContentView(v);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * Rebuilds the rows on every show. Entries with a null id are skipped, and any other id must
	 * parse as an int, or Integer.parseInt throws. The row matching selectedId is drawn in the
	 * highlight color.
	 */
	public void showTypeList(View v){
		LinearLayout layout = (LinearLayout) this.getContentView().findViewById(R.id.dream_type_list);
		layout.removeAllViews();
		for (int i = 0; i < typeList.size(); i++) {
			if(typeList.get(i).getId() == null) continue;
			final int typeId = Integer.parseInt(typeList.get(i).getId());
			final String typeTitle = typeList.get(i).getTitle();
			TextView item = new TextView(context);
			item.setText(typeList.get(i).getTitle());
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			int right = 20;
			item.setPadding(0, right, 0, right);
			
			// Only the last row gets a bottom margin, equal to the 20-pixel vertical padding of
			// each row.
			if(i == typeList.size()-1){
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lparams.bottomMargin = right;
				item.setLayoutParams(lparams);
			}
			
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(item);
			item.setTag(typeList.get(i).getId());
			if(selectedId == typeId){
				item.setTextColor(0xFFFC673D);
			}
			
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap does not dismiss the popup; it only updates selectedId and previousId
					// and sends the message.
					previousId = selectedId;
					selectedId = typeId;
					
					Message message = mHandler.obtainMessage();
					message.what = 2;
					message.obj = typeTitle;
					message.sendToTarget();
					
				}
			});
		}
		// The horizontal offset is half the anchor's width minus 75dp; for example, a 720-pixel
		// anchor at density 2 gives 360 - 150 = 210.
		int screenWidth = v.getWidth();
		this.showAsDropDown(v, screenWidth/2 - DisplayUtil.dip2px(context, 75), 0);
		this.update();
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public int getPreviousId() {
		return previousId;
	}

	public void setTypeList(List<MomentType> typeList) {
		this.typeList = typeList;
	}
}
