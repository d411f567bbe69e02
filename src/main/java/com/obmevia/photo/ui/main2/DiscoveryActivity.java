/*
 * Hosts a RecommendFragment in R.id.content and plays a left-out animation when it closes.
 */
package com.obmevia.photo.ui.main2;

import android.os.Bundle;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main.RecommendFragment;

public class DiscoveryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, RecommendFragment.newInstance()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This must follow super.finish() so the exit animation overrides the default one.
        overridePendingTransition(R.anim.fake_anim, R.anim.left_out);
    }
}
