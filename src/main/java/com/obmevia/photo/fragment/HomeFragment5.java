/*
 * Hosts a three-page home ViewPager under an image-and-text tab strip, with a city button above
 * it. The pager adapter builds HomeFragment3, HomeFragment4 and HomeFragment6 for pages 0, 1 and 2
 * and records each page's live fragment in fragmentCache, while onPageSelected keeps currentPage
 * in step with the pager. Tapping the city button opens PublishTaskCityActivity for a result. When
 * that activity returns a different city, onActivityResult stores it on the application, shows it
 * on the button and calls refresh on the cached fragment of the current page.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PublishTaskCityActivity;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.newsstand.PagerSlidingTabImgTextStrip;

public class HomeFragment5 extends Fragment implements ViewPager.OnPageChangeListener {

    private PagerSlidingTabImgTextStrip tabStrip;
    /**
     * Titles for pages 0 to 2 in pager order; getCount returns this array's length, so the page
     * count follows it and getItem has a case for each of the three positions.
     */
    private String[] tabTitles = {"动态", "悬赏", "快赏"};
    private int[] tabIconsNormal =
            new int[]{R.drawable.home_tab_dt_n, R.drawable.home_tab_xs_n,
                    R.drawable.home_tab_ks_s};
    private int[] tabIconsSelected =
            new int[]{R.drawable.home_tab_dt_s, R.drawable.home_tab_xs_s,
                    R.drawable.home_tab_ks_n};

    private PhotoApplication application;
    private Context mContext;
    private ViewPager mViewPager;
    private Button addressButton;
    /**
     * Pager position last reported to onPageSelected; it reads 0 until the first selection is
     * reported.
     */
    private int currentPage;

    /**
     * Filled from HomePagerAdapter.getItem and instantiateItem, keyed by page position. refreshCurrentFragment
     * reads it.
     */
    private SparseArrayCompat<Fragment> fragmentCache = new SparseArrayCompat<>();

    public static HomeFragment5 newInstance() {
        return new HomeFragment5();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = PhotoApplication.getInstance();
        // mContext is the host activity as of onCreate; initViews uses it for the dp-to-pixel
        // conversions and as the source of the city picker intent.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home5, container, false);
        initViews(rootView, inflater);
        return rootView;
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        tabStrip = (PagerSlidingTabImgTextStrip) rootView.findViewById(R.id.home_fragment_tabs);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_darkwhite));
        tabStrip.setUnderlineHeight(DisplayUtil.dip2px(mContext, 0f));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
        tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 2f));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 0f));
        tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 10f));
        tabStrip.setTextColor(getResources().getColor(R.color.qiezi_orange));
        tabStrip.setTabUnTextColor(getResources().getColor(R.color.qiezi_gray));
        tabStrip.setTabIconNArray(tabIconsNormal);
        tabStrip.setTabIconSArray(tabIconsSelected);

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Page fragments belong to the child fragment manager, so they are kept and restored
        // together with this fragment rather than directly by the activity.
        mViewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // The strip is bound to the pager and is handed this fragment as its page-change listener,
        // which is the route by which onPageSelected is reached.
        tabStrip.setViewPager(mViewPager);
        tabStrip.setOnPageChangeListener(this);

        addressButton = (Button) rootView.findViewById(R.id.address);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PublishTaskCityActivity.class);
                // Starting the picker from the fragment returns its result to this fragment's
                // onActivityResult, where request code 17 is the case that reads the chosen city.
                HomeFragment5.this.startActivityForResult(intent, 17);
            }
        });
        // Shows a city the application already knows; if none is known yet, the button keeps the
        // text from its layout.
        if (!StringUtils.isEmpty(application.getCityWithoutSuffix())) {
            addressButton.setText(application.getCityWithoutSuffix());
        }
        // The city may only become known shortly after start, so check again later
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(application.getCityWithoutSuffix())) {
                    addressButton.setText(application.getCityWithoutSuffix());
                }
            }
        }, 1000);

        // The pager opens on page 1, the HomeFragment4 page.
        mViewPager.setCurrentItem(1);
        // There are three pages, so a limit of 2 from any page keeps every page's fragment alive,
        // and all three entries of fragmentCache are filled once the pager lays out.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the position for refreshCurrentFragment, then passes the orange and black colours
        // with that position to the strip so it can recolour the tab texts.
        currentPage = position;
        tabStrip.updateTabTextColors(
                getResources().getColor(R.color.qiezi_orange),
                getResources().getColor(R.color.qiezi_black), position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the city and the
        // pages unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:
                    String cityStr = data.getExtras().getString("city");
                    // A city is applied only if it has text and differs from application.mcity, so
                    // choosing the current city again neither relabels the button nor reloads the
                    // page.
                    if (!cityStr.equals("")) {
                        if (!application.mcity.equals(cityStr)) {
                            application.mcity = cityStr;
                            addressButton.setText(cityStr);
                            refreshCurrentFragment();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Calls refresh on whichever of the three page types is cached for currentPage; any other
     * entry, including null, matches no branch and nothing happens.
     */
    public void refreshCurrentFragment() {
        // valueAt reads by index into the key-sorted entries, not by key. The index equals the
        // page position once pages 0 through currentPage are cached; for example, with keys 0, 1
        // and 2 present, valueAt(1) is the page-1 fragment.
        if (fragmentCache.valueAt(currentPage) instanceof HomeFragment4) {
            ((HomeFragment4)fragmentCache.valueAt(currentPage)).refresh();
        } else if (fragmentCache.valueAt(currentPage) instanceof HomeFragment3) {
            ((HomeFragment3)fragmentCache.valueAt(currentPage)).refresh();
        } else if (fragmentCache.valueAt(currentPage) instanceof HomeFragment6) {
            ((HomeFragment6)fragmentCache.valueAt(currentPage)).refresh();
        }
    }

    /**
     * Builds page fragments by position and mirrors each live one into fragmentCache.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when the child manager holds no fragment yet for
         * the position; each call creates a new instance and replaces that position's cached
         * entry.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment resultFragment = null;
            switch (position) {
                case 0:
                    resultFragment = HomeFragment3.newInstance();
                    break;
                case 1:
                    resultFragment = HomeFragment4.newInstance();
                    break;
                case 2:
                    resultFragment = HomeFragment6.newInstance();
                    break;
                default:break;
            }
            // A position outside 0 to 2 would store and return null; getCount keeps positions
            // within that range.
            fragmentCache.put(position, resultFragment);
            return resultFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, super returns the fragment the manager already holds without
            // calling getItem, so caching here keeps fragmentCache pointing at the live instance
            // in that case too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
