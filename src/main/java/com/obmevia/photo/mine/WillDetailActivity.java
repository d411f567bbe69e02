/*
 * Hosts the wish detail screen by reading the wid extra and, on a fresh start, adding the detail
 * fragment built from it into the content container; after recreation the fragment manager
 * restores the existing fragment.
 */
package com.obmevia.photo.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;

/**
 * 			心愿详情页
 */
public class WillDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_will);
		// wid may be null when the extra is absent; it is passed to the fragment unchanged.
		String wid = this.getIntent().getStringExtra("wid");
		FragmentManager fManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			FragmentTransaction transaction = fManager.beginTransaction();
			// A new fragment is added only when there is no saved state to restore.
			transaction.add(R.id.content, WillDetailFragment.newInstance(wid));
			transaction.commit();
		}
	}
}
