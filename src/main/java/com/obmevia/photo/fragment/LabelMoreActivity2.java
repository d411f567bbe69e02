/*
 * Hosts the channel list as a LabelMoreFragment inside R.id.content, under a top bar whose back
 * item closes the screen and whose share item is hidden. The fragment is looked up first and added
 * only when absent, so a fragment that the fragment manager restores after the activity is
 * recreated is reused rather than stacked on top. Closing plays the slide-out-right animation.
 */
package com.obmevia.photo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;

public class LabelMoreActivity2 extends BaseActivity {

	private LabelMoreFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_more2);
		initTopBar();
	}

	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
		LinearLayout bar_back = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
		bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setText("悬赏频道");
		LinearLayout linear_share= (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
		linear_share.setVisibility(View.GONE);
		
		FragmentManager manager = getSupportFragmentManager();
		fragment = (LabelMoreFragment) manager.findFragmentById(R.id.content);
		if (fragment == null) {
			// Both arguments are empty strings and no position argument is set, so the fragment
			// reads position 0.
			fragment = LabelMoreFragment.newInstance("", "");
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.content, fragment);
			transaction.commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nothing,R.anim.out_to_right);
	}
	
}
