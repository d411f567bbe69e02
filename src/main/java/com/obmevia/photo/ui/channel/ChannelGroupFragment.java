/*
 * Shows the personal channel as a ViewPager of two ChannelFragment pages, with tabs driven by a
 * BNTabsIndicator bound to the same pager. The inner ChannelAdapter creates the pages, and they
 * are managed through the child fragment manager, so they live inside this fragment rather than in
 * the activity.
 */
package com.obmevia.photo.ui.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.widget.bottomnav.BNTabsIndicator;

import java.util.ArrayList;
import java.util.List;

/*
 * 个人频道:我发布的任务，我喜欢的任务
 *
 */
public class ChannelGroupFragment extends BaseFragment {

    FragmentManager manager;
    FrameLayout content;
    TextView tv1, tv2;
    LinearLayout group1, group2;
    View lin1, lin2;
    private ChannelFragment myys;
    private ChannelFragment myxs;

    public static ChannelGroupFragment newInstance() {
        Bundle args = new Bundle();
        ChannelGroupFragment fragment = new ChannelGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_group, container, false);

        ViewPager mViewPger = (ViewPager) view.findViewById(R.id.channel_mViewPager);
        // This resolves to the inner pager adapter below, not the list adapter that
        // ChannelFragment uses.
        ChannelAdapter offAdapter = new ChannelAdapter(getChildFragmentManager());
        BNTabsIndicator alphaTabsIndicator = (BNTabsIndicator) view.findViewById(R.id.channel_alphaIndicator);
        mViewPger.setAdapter(offAdapter);
        alphaTabsIndicator.setViewPager(mViewPger);
        return view;
    }

    /**
     * Adds a hide operation for each of myxs and myys that is non-null; committing the transaction
     * is left to the caller.
     */
    public void hideFragment(FragmentTransaction transaction) {
        if (myxs != null)
            transaction.hide(myxs);
        if (myys != null)
            transaction.hide(myys);

    }

    /*
     *  个人频道的两个页面：喜欢的和发布的
     */
    public class ChannelAdapter extends FragmentPagerAdapter {
        /**
         * Both pages are built once in the constructor and getItem returns them by position: first
         * the liked list, then the published one.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public ChannelAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(ChannelFragment.newInstance("person"));
            fragments.add(ChannelFragment.newInstance("personpub"));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
