/*
 * Builds the home tab: a ViewPager filled by MainVpAdapter is bound to a TabLayout that gets
 * custom tab text views, a redrawn indicator line and a search icon that opens SearchActivity.
 * onCreateView looks up the three views first, because initView and initEvent both read those
 * fields. Inside initView the adapter must be set before setupWithViewPager, since the tabs are
 * created from the adapter's pages, and initTab must run after that so getTabAt finds them. One
 * tab listener draws the selected tab larger in colorPrimaryDark and the others smaller in
 * textGray.
 */
package com.obmevia.photo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.search.SearchActivity;
import com.obmevia.photo.utils.IndicatorLineUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    private TabLayout tableLayout;
    private ViewPager vp;
    private ImageView search;
    /**
     * Both lists are passed to SearchActivity as extras; the casts to ArrayList there work because
     * they are created as ArrayList, and nothing in this class adds to them.
     */
    private List<String> hotSearch = new ArrayList<>();
    private List<String> mySearch = new ArrayList<>();


    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_main, container, false);
        tableLayout = (TabLayout) mView.findViewById(R.id.ft_main_tablayout);
        vp = (ViewPager) mView.findViewById(R.id.ft_main_vp);
        search = (ImageView) mView.findViewById(R.id.ft_main_search);
        initView();
        initEvent();
        return mView;
    }

    private void initView() {
        MainVpAdapter mainVpAdapter = new MainVpAdapter(getChildFragmentManager());
        vp.setAdapter(mainVpAdapter);

        // With autoRefresh false the TabLayout does not rebuild its tabs when the adapter's data
        // changes, so the custom views set below are not replaced.
        tableLayout.setupWithViewPager(vp, false);
        tableLayout.setSelectedTabIndicatorHeight(0);
        // Posted to the view's queue so the indicator call runs after the current pass, once the
        // tabs have been added and laid out.
        tableLayout.post(new Runnable() {
            @Override
            public void run() {
                IndicatorLineUtil.setIndicator(tableLayout, 10, 10);
            }
        });
        initTab();
        // Runs after the listener is installed, so moving from page 0 to 1 fires it: tab 0 is
        // unselected and turns textGray at 14, and tab 1, which has no custom view yet, gets
        // custom_tab_layout_text and turns colorPrimaryDark at 18.
        vp.setCurrentItem(1);

    }

    private void initEvent() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putStringArrayListExtra("hotsearch", (ArrayList<String>) hotSearch);
                intent.putStringArrayListExtra("mysearch", (ArrayList<String>) mySearch);
                startActivity(intent);
            }
        });
    }


    private void initTab() {
        // The loop visits only index 0, which gets home_tab_layout_txt here; other tabs get a
        // custom view lazily in the listener below.
        for (int i = 0; i < 1; i++) {
            TabLayout.Tab tab = tableLayout.getTabAt(i);
            tab.setCustomView(R.layout.home_tab_layout_txt);
            if (i == 1) {
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextSize(18);
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextSize(14);
            }
        }

        tableLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 选中了tab的逻辑
                View view = tab.getCustomView();
                // Tabs without a custom view get custom_tab_layout_text first; every layout used
                // must contain android.R.id.text1, or the lookup below returns null.
                if (view == null) {
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                TextView selectTv = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                selectTv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                selectTv.setTextSize(18);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 取消了tab的逻辑
                View view = tab.getCustomView();
                if (view == null) {
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                TextView text = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.textGray));
                text.setTextSize(14);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
