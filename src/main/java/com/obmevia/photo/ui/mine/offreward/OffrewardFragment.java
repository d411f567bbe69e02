/*
 * Builds a screen with two swipeable pages. onCreateView inflates the layout, attaches an
 * OffAdapter holding two ChannelFragment pages to the ViewPager, and hands that pager to the
 * BNTabsIndicator. The adapter is given the child fragment manager, so the pages are managed
 * inside this fragment rather than by the activity. hideFragment works on a transaction the caller
 * supplies and never commits it.
 */
package com.obmevia.photo.ui.mine.offreward;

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
import com.obmevia.photo.ui.channel.ChannelFragment;
import com.obmevia.photo.widget.bottomnav.BNTabsIndicator;

import java.util.ArrayList;
import java.util.List;

public class OffrewardFragment extends BaseFragment {
    /**
     * Sets an empty Bundle as the arguments, so getArguments() returns a Bundle rather than null.
     */
    public static OffrewardFragment newInstance() {
        Bundle bundle = new Bundle();
        OffrewardFragment fragment = new OffrewardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    FragmentManager manager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the activity's support fragment manager, which is separate from the child manager
        // given to the adapter below.
        manager=getActivity().getSupportFragmentManager();
        View view=inflater.inflate(R.layout.fragment_offreward, container, false);

        ViewPager mViewPger = view.findViewById(R.id.off_mViewPager);
        OffAdapter offAdapter=new OffAdapter(getChildFragmentManager());
        BNTabsIndicator alphaTabsIndicator= view.findViewById(R.id.off_alphaIndicator);
        mViewPger.setAdapter(offAdapter);
        alphaTabsIndicator.setViewPager(mViewPger);

        return view;
    }
    /**
     * Queues a hide for each of the two ChannelFragment fields that is non-null; nothing takes
     * effect until the caller commits the transaction.
     */
    public void hideFragment(FragmentTransaction transaction) {

        if (myxs != null) {
            transaction.hide(myxs);
        }
        if (myys != null) {
            transaction.hide(myys);
        }
    }
    private ChannelFragment myxs,myys;

    /**
     * Builds both pages up front: position 0 is "myys" and position 1 is "myxs", so getCount is 2.
     * FragmentPagerAdapter calls getItem only for a position it holds no fragment for, and gets
     * back these same instances.
     */
    public class OffAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        public OffAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(ChannelFragment.newInstance("myys"));
            fragments.add(ChannelFragment.newInstance("myxs"));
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
    FrameLayout content;
    LinearLayout group1;
    LinearLayout group2;
    TextView tv2;
    TextView tv1;
    View lin1;
    View lin2;
}
