/*
 * Hosts the moments photo wall screen: a return button that finishes the activity, an optional
 * title from the launching intent, and a HomeFragment3 placed in the content container.
 */
package com.obmevia.photo.moments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.HomeFragment3;
import com.obmevia.photo.util.StringUtils;

/**
 * 照片墙
 *
 */
public class MomentsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moments);
		
		initViews();
	}
	
	private void initViews() {
		//return
		((LinearLayout) findViewById(R.id.moments_return_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//title
		String title = getIntent().getStringExtra("title");
		TextView titleView = (TextView) findViewById(R.id.moments_title);
		// A missing or empty extra keeps the layout's default title.
		if (!StringUtils.isEmpty(title))
			titleView.setText(title);
		
		FragmentManager fm = getSupportFragmentManager();
		// Adding the fragment only when the container is empty keeps a recreated activity from
		// stacking a second fragment over the one the fragment manager restored.
		if (fm.findFragmentById(R.id.moments_content) == null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.moments_content, new HomeFragment3());
			ft.commit();
		}
	}
}
