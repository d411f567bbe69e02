/*
 * Hosts a single WodeSpaceFragment for the user id given as a "uid" string extra, under a top bar
 * that starts fully transparent and fades in as the content scrolls. onCreate adds the fragment
 * only if none is already in R.id.content and the parsed uid is positive, and closes the activity
 * when the uid is zero or less. The fragment is refreshed on every onStart. setTitle, getTopBar
 * and onFragmentScroll are the public hooks for the title and the scroll fade.
 */
package com.obmevia.photo.ui.main2;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

public class WodeSpaceActivity extends BaseActivity {
    private TopBar topBar;
    private WodeSpaceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.transluteStateBar(this);
        ScreenUtil.hideSystemUI(this);
        setContentView(R.layout.activity_wode_space);
        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        //透明标题栏
        topBar.getTitleCenterTv().setAlpha(0);
        topBar.setBgColor(getResources().getColor(R.color.topBar));
        topBar.setBgAlpha(0);

        boolean fromConv = getIntent().getBooleanExtra("fromConv", false);
        String uidStr = getIntent().getStringExtra("uid");
        // With no uid extra, nothing is added, so onStart finds no fragment to refresh.
        if (!TextUtils.isEmpty(uidStr)) {
            try {
                int uid = Integer.parseInt(uidStr);
                // After the activity is recreated, the restored fragment is found here, so a
                // second one is not added on top of it.
                fragment = (WodeSpaceFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                if (fragment == null && uid > 0) {
                    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                    fragment = WodeSpaceFragment.newInstance(uid, fromConv);
                    tx.add(R.id.content, fragment);
                    tx.commit();
                } else if (uid <= 0) {
                    finish();
                }
            } catch (NumberFormatException e) {

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fragment != null) {
            // Refreshes on every start, including the first one right after onCreate added the
            // fragment.
            fragment.refresh();
        }
    }

    public void setTitle(String title) {
        topBar.setTitleCenter(title+"的空间");
    }

    public TopBar getTopBar() {
        return topBar;
    }

    public void onFragmentScroll(int totalDy, int headViewHeight) {
        // Once the content has scrolled past the status bar height, the normal status bar comes
        // back; above that point it stays translucent.
        if (totalDy > ScreenUtil.getStatusBarHeight(mContext)) {
            ScreenUtil.recoverStateBar(this);
        } else {
            ScreenUtil.transluteStateBar(this);
        }
        // The fade is linear up to the header height. For example, with headViewHeight 400 and
        // totalDy 100, alpha is 0.25, and from 400 on it is 1. A header height of 0 takes the
        // first branch and never divides.
        float alpha = totalDy >= headViewHeight ? 1 : (float) totalDy / headViewHeight;
        topBar.getTitleCenterTv().setAlpha(alpha);
        topBar.setBgAlpha(alpha);

    }
}
