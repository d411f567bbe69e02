/*
 * Inflates and wires a home header that holds a horizontal RecyclerView of buttons, a hot section
 * with a title and description, and a container for extra views. The constructor inflates
 * everything, so the setters can be called right after construction. Taps on the hot section go to
 * the given Handler as message 1.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.util.StringUtils;

import java.util.List;

public class HorizontalHeader {
	private RecyclerView mRecyclerView;
	private FrameLayout hotLayout;
	private TextView hotDes;
	private TextView hotTitle;
	private LayoutInflater inflater;
	private Context mContext;
	private Handler mHandler;
	private LinearLayout container;
	private View rootView;
	
	public HorizontalHeader(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
		inflater = LayoutInflater.from(mContext);
		init();
	}
	
	public void init(){
		// Inflated without a parent, so callers must add getView() to their own layout for it to
		// show.
		rootView = inflater.inflate(R.layout.horizontal_btn_list_view4, null);
		container = (LinearLayout) rootView.findViewById(R.id.container);
		hotLayout = (FrameLayout) rootView.findViewById(R.id.qiushang_hot_layout);
		hotLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null handler the tap does nothing.
				if(mHandler != null){
					mHandler.obtainMessage(1).sendToTarget();
				}
			}
		});
		hotDes = (TextView) rootView.findViewById(R.id.hot_layout_des);
		hotTitle = (TextView) rootView.findViewById(R.id.hot_layout_title);
		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.id_recyclerview_horizontal);
		LinearLayoutManager llManager = new LinearLayoutManager(mContext);
		llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(llManager);
	}
	
	/**
	 * Each call makes a new adapter, which replaces the previous button list entirely.
	 */
	public void setButtons(List<HomeButton> buttons){
		HorizontalButtonAdapter mAdapter = new HorizontalButtonAdapter(
				mContext, buttons);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	public LinearLayout getContainer() {
		return container;
	}
	
	public View getView(){
		return rootView;
	}
	
	public void setHotDes(String hotDesStr){
		hotDes.setText(hotDesStr);
	}
	
	/**
	 * The layout's starting visibility applies until this is called.
	 */
	public void showHotLayout(){
		hotLayout.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(String title){
		// An empty title hides the title view instead of showing blank text.
		if(StringUtils.isEmpty(title)){
			hotTitle.setVisibility(View.GONE);
		}else{
			hotTitle.setVisibility(View.VISIBLE);
			hotTitle.setText(title);
		}
	}
}
