package com.obmevia.photo.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the home tab: 关注 (followed users' items) and 推荐 (recommended items).
 */
public class MainVpAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"关注", "推荐"};
    private Fragment[] fragments = {FollowFragment.newInstance(), RecommendFragment.newInstance()};

    public MainVpAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
