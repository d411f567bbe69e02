/*
 * Shows a static guide page from a layout; its only logic is the top bar's back button, which
 * closes the screen.
 */
package com.obmevia.photo.ui.mine.aboutus;

import android.os.Bundle;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

/**
 * 功能：引导操作
 */
public class GuideInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_info);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                // Closes directly, without calling the super handler as the complaint screen does.
                finish();
            }
        });
    }
}
