/*
 * Hosts a MineFragment6 built from the "uid" extra, which defaults to 0, and the "fromConv" flag,
 * which defaults to false. The fragment is added into R.id.content only on first creation.
 */
package com.obmevia.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obmevia.photo.fragment.MineFragment6;

public class SpaceActivity6 extends BaseActivity {

	private MineFragment6 mineFragment=null;
	private int uid=0;
	private boolean fromConv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space6);
		uid=getIntent().getIntExtra("uid", 0);
		fromConv=getIntent().getBooleanExtra("fromConv", false);
		// On recreation the fragment manager restores the fragment it already holds, so adding it
		// again would put a second copy in R.id.content.
		if (savedInstanceState == null) {
			showMineFragment();
		}
	}
	
	private void showMineFragment() {
		mineFragment=MineFragment6.newInstanceFromUid(uid, fromConv, 1);
        if (!mineFragment.isAdded()) {
            FragmentTransaction mft = getSupportFragmentManager().beginTransaction();
            mft.add(R.id.content, mineFragment);
            mft.commit();
        }
	}

}
