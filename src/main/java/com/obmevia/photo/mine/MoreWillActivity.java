/*
 * Hosts MoreWillFragment in the R.id.content container of its layout.
 */
package com.obmevia.photo.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.R;

public class MoreWillActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_will);

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, new MoreWillFragment());
            ft.commit();
        }
    }

}
