/*
 * Shows the account screen and routes its three rows to top-up, withdrawal and detail screens,
 * while the top bar's back button closes it. Top-up and withdrawal are started for a result with
 * request codes 1 and 2, so a returning result can be told apart by its code. The detail screen is
 * started without expecting a result.
 */
package com.obmevia.photo.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.account.DetailActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.ui.mine.account.WithdrawActivity;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

public class AccountActivity extends BaseActivity {

    private TextView balanceTv;
    /**
     * Holds this activity, set in onCreate, as the Context for the intents the row listeners
     * build.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        this.mContext = this;
        // Initialize top bar
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        // Set topBar's click listener
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                AccountActivity.this.finish();
            }
        });

        // Initialize views
        balanceTv = (TextView) findViewById(R.id.account_balance);
        RelativeLayout topUpBtn = (RelativeLayout) findViewById(R.id.account_top_up_rl);
        RelativeLayout withDrawBtn = (RelativeLayout) findViewById(R.id.account_withdraw_rl);
        RelativeLayout detailBtn = (RelativeLayout) findViewById(R.id.account_detail_rl);
        // Set click listener
        topUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 identifies the top-up screen's result when it comes back through
                // onActivityResult.
                AccountActivity.this.startActivityForResult(
                        new Intent(mContext, TopUpActivity.class), 1);
            }
        });
        withDrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 identifies the withdrawal result, keeping it distinct from
                // top-up's 1.
                AccountActivity.this.startActivityForResult(
                        new Intent(mContext, WithdrawActivity.class), 2);
            }
        });
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen returns nothing to this activity, so a plain startActivity
                // suffices.
                AccountActivity.this.startActivity(new Intent(mContext, DetailActivity.class));
            }
        });
    }
}
