/*
 * Reuses the daily-book layout, sets its title to 热门 and puts one HotFragment into
 * qs_home_content; the return button finishes the activity.
 */
package com.obmevia.photo.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;

/**
 * Hosts a single HotFragment under a title bar, as DailyBookActivity does. The "type" extra is the
 * fragment's hot type (1 求赏, 2 快赏).
 */
public class HotActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_book);
        findViewById(R.id.moments_return_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.moments_title)).setText("热门");
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the old one, so adding it again would put a second fragment in the container. A
        // missing "type" extra passes 0.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .add(R.id.qs_home_content, HotFragment.newInstance(getIntent().getIntExtra("type", 0), 0)).commit();
    }
}
