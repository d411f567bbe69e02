/*
 * Hosts a DailyBookFragment under a title bar, taking the title text and the list type from the
 * launching intent's "title" and "type" extras. onCreate runs initData before initView because
 * initView uses both values, one for the title and one to build the fragment.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;

public class DailyBookActivity extends BaseActivity {
    private Context mContext;
    private PhotoApplication app;
    private DailyBookFragment dailyBookFragment;
    private String title;
    private int type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_daily_book);
        this.initData();
        this.initView();
    }

    private void initData() {
        this.app = PhotoApplication.getInstance();
        this.mContext = this;
        Intent intent = this.getIntent();
        this.title = intent.getStringExtra("title");
        // A missing "type" extra falls back to 0, which is then handed to
        // DailyBookFragment.newInstance as the list type.
        this.type = intent.getIntExtra("type", 0);
    }

    private void initView() {
        LinearLayout returnButton = (LinearLayout)this.findViewById(R.id.moments_return_btn);
        // The back button in the top bar simply finishes this activity.
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DailyBookActivity.this.finish();
            }
        });
        TextView top_bar_title = (TextView)this.findViewById(R.id.moments_title);
        top_bar_title.setText(this.title);
        // A restored fragment is reused; only a fresh instance is added by the transaction below.
        this.dailyBookFragment = (DailyBookFragment)this.getSupportFragmentManager().findFragmentById(R.id.qs_home_content);
        if(this.dailyBookFragment == null) {
            this.dailyBookFragment = DailyBookFragment.newInstance(this.type, "");
        }
        // The isAdded check keeps the same fragment instance from being added to the container
        // twice.
        if(!this.dailyBookFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.qs_home_content, this.dailyBookFragment);
            fragmentTransaction.commit();
        }

    }
}
