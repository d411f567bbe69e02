/*
 * Hosts a tab strip over a ViewPager with one page per Topic, picks the starting tab by topic id,
 * and forwards refresh and task results to whichever page is current. The topic list arrives
 * through the fragment arguments and is read in onCreate, which must run before onCreateView
 * because the adapter captures that list when it is built. The inner adapter records each page
 * fragment by position. update, onTaskRemoved, onTaskResult and onPhotosAdded look up currentPage
 * in that map and act only when the page there is a QzqShangbaFragment.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.newsstand.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class QzqShangbaFragment2 extends Fragment implements ViewPager.OnPageChangeListener {


    /**
     * The list is cast to ArrayList for the bundle, so callers must pass an ArrayList or this
     * throws ClassCastException.
     */
    public static QzqShangbaFragment2 newInstance(int type, List<Topic> typeList) {
        QzqShangbaFragment2 fragment = new QzqShangbaFragment2();
        Bundle args = new Bundle();
        args.putInt("typeindex", type);
        args.putParcelableArrayList("titles", (ArrayList<? extends Parcelable>) typeList);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Set only by onPageSelected; until then it stays 0, so the forwarding methods target the
     * first page.
     */
    private int currentPage;
    private int typeIndex;
    private Context mContext;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager mViewPager;
    private PhotoApplication app;
    private TypePagerAdapter pagerAdapter;
    private List<Topic> typeList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        app = (PhotoApplication) getActivity().getApplication();
        // Without arguments the pager falls back to a single topic with id 0, giving it one page.
        if (getArguments() != null) {
            typeIndex = getArguments().getInt("typeindex");
            typeList = getArguments().getParcelableArrayList("titles");

        } else {
            typeList = new ArrayList<>();
            Topic topic = new Topic();
            topic.setId(0);
            topic.setTitle("时间");
            typeList.add(topic);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qzq_qiushang, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View parentView) {
        tabStrip = (PagerSlidingTabStrip) parentView.findViewById(R.id.tabs);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_darkwhite));
        tabStrip.setUnderlineHeight(DisplayUtil.dip2px(mContext, 0f));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
        tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 2f));
        tabStrip.setShouldExpand(true);

        tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 6f));
        tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 10f));
        tabStrip.setTextColor(getResources().getColor(R.color.qiezi_orange));
        tabStrip.setTabUnTextColor(getResources().getColor(R.color.qiezi_black));

        mViewPager = (ViewPager) parentView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so with four topics or
        // fewer every page fragment stays in memory.
        mViewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TypePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(mViewPager);
        tabStrip.setOnPageChangeListener(this);
        // Selects the tab whose topic id equals typeIndex. If several match, the last one wins,
        // and if none match, the pager stays on page 0. For ids [0, 5, 9] and typeIndex 9 it
        // selects position 2.
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).getId() == typeIndex) {
                mViewPager.setCurrentItem(i);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    /**
     * Records the page so the forwarding methods reach it, and passes the orange color for the
     * selected position and black for the other tabs.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        tabStrip.setTabColors(getResources().getColor(R.color.qiezi_orange), getResources().getColor(R.color.qiezi_black), position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A page not yet instantiated gives null from the map, and a WebviewFragment fails the
     * instanceof test, so in both cases nothing happens.
     */
    public void update() {
        SparseArrayCompat<Fragment> index = pagerAdapter.getFragments();
        Fragment fragment = index.get(currentPage);
        if (fragment instanceof QzqShangbaFragment) {
            ((QzqShangbaFragment) fragment).update();
        }
    }

    public void onTaskRemoved(int taskid) {
        SparseArrayCompat<Fragment> index = pagerAdapter.getFragments();
        Fragment fragment = index.get(currentPage);
        if (fragment instanceof QzqShangbaFragment) {
            ((QzqShangbaFragment) fragment).loadTaskDetail(taskid);
        }
    }

    public void onTaskResult(int taskid, String taskStatus) {
        SparseArrayCompat<Fragment> index = pagerAdapter.getFragments();
        Fragment fragment = index.get(currentPage);
        if (fragment instanceof QzqShangbaFragment) {
            ((QzqShangbaFragment) fragment).loadTaskPhotos(taskid, taskStatus);
        }
    }

    public void onPhotosAdded(List<MomentPhoto> photoList, int taskid, String pids) {
        SparseArrayCompat<Fragment> index = pagerAdapter.getFragments();
        Fragment fragment = index.get(currentPage);
        if (fragment instanceof QzqShangbaFragment) {
            ((QzqShangbaFragment) fragment).updatePhotos(photoList, taskid, pids);
        }
    }

    /**
     * Builds pages lazily from the topic list. Its map of fragments by position is what lets the
     * outer fragment call into the current page.
     */
    public class TypePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private SparseArrayCompat<Fragment> fragments;
        /**
         * Captured when the adapter is constructed, so it holds the list read in onCreate;
         * reassigning typeList later would not change the adapter.
         */
        private final List<Topic> types = typeList;

        public TypePagerAdapter(final FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            fragments = new SparseArrayCompat<>();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return types.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment;
            // Topic id 10000 selects a web page instead of a list page, and the web page receives
            // the id as a string.
            if (types.get(position).getId() == 10000) {
                fragment = WebviewFragment.newInstance(position, "" + types.get(position).getId(), "url");
            } else {
                fragment = QzqShangbaFragment.newInstance(position, types.get(position).getId());
            }
            // FragmentPagerAdapter reuses fragments it finds in the fragment manager without
            // calling getItem, so instantiateItem also records each page in the map.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Overwrites any earlier entry for the position, so the map holds the fragment
            // instance the pager actually shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        public SparseArrayCompat<Fragment> getFragments() {
            return fragments;
        }
    }

    /**
     * Handles results for request codes 1, 3, 4 and 5. A missing taskid extra becomes 0, and every
     * case goes only to the current page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String taskStatus = intent.getStringExtra("result");
                    int taskid = intent.getIntExtra("taskid", 0);
                    onTaskResult(taskid, taskStatus);
                    break;
                // Requests 3 and 4 share one path: the photo list and the pids string go to the
                // current page together with the task id.
                case 3:
                case 4:
                    List<MomentPhoto> photoList = intent.getParcelableArrayListExtra("photolist");
                    taskid = intent.getIntExtra("taskid", 0);
                    String pids = intent.getStringExtra("pids");
                    onPhotosAdded(photoList, taskid, pids);
                    break;

                case 5:
                    taskid = intent.getIntExtra("taskid", 0);
                    onTaskRemoved(taskid);
                    break;
            }
        }
    }
}
