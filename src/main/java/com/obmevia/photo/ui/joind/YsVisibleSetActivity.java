/*
 * Lets the user switch a visibility code between 1 and 4 and hands the chosen value back to the
 * caller. The starting value comes from the "perm" intent extra, and two rows act as radio
 * buttons: a click sets perm and swaps the selected and unselected circle icons. The done button
 * returns perm under the same "perm" key with RESULT_OK, while the back button closes the screen
 * with no result.
 */
package com.obmevia.photo.ui.joind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

/**
 * 可见性设置页
 */
public class YsVisibleSetActivity extends BaseActivity {
    private TopBar topBar;

    private RelativeLayout visibleSetAllBtn;
    private ImageView visibleSetAllSelectIv;
    private RelativeLayout visibleSetSecretBtn;
    private ImageView visibleSetSecretSelectIv;

    /**
     * Only 1 and 4 are ever set by the click handlers, but the field keeps whatever integer the
     * intent carried until a row is clicked.
     */
    private int perm = 1; // 1 公开, 4 全密

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_set_ys);

        // A missing extra falls back to 1, so a caller that passes nothing starts on the first
        // row.
        perm = getIntent().getIntExtra("perm", 1);

        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                // No setResult is called here, so the caller receives Activity.RESULT_CANCELED and
                // no "perm" extra.
                finish();
            }

            @Override
            public void onDoneBtnClick() {
                Intent i = new Intent();
                i.putExtra("perm", perm);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        visibleSetAllBtn = (RelativeLayout) findViewById(R.id.visible_set_all);
        visibleSetAllSelectIv = (ImageView) findViewById(R.id.visible_set_all_select_btn);
        visibleSetAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the row that is already selected changes nothing and leaves both icons
                // as they are.
                if (perm != 1) {
                    perm = 1;
                    visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_s);
                    visibleSetSecretSelectIv.setImageResource(R.drawable.select_circle_n);
                }
            }
        });

        visibleSetSecretBtn = (RelativeLayout) findViewById(R.id.visible_set_secret);
        visibleSetSecretSelectIv = (ImageView) findViewById(R.id.visible_set_secret_select_btn);
        visibleSetSecretBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (perm != 4) {
                    perm = 4;
                    visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_n);
                    visibleSetSecretSelectIv.setImageResource(R.drawable.select_circle_s);
                }
            }
        });

        // Sets the initial icons from the incoming value; any value other than 1 or 4 leaves both
        // icons as the layout draws them.
        if (perm == 1) {
            visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_s);
            visibleSetSecretSelectIv.setImageResource(R.drawable.select_circle_n);
        } else if (perm == 4) {
            visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_n);
            visibleSetSecretSelectIv.setImageResource(R.drawable.select_circle_s);
        }
    }

}
