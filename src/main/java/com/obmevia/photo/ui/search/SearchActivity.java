/*
 * Search screen. Two lists offer hot terms and past searches, both taken from the application
 * object. Tapping an entry hides the recommendation panel, copies the term into the input and runs
 * a search. The keyboard's search action and the search icon also start a search. goSearch turns
 * the input, or failing that a hot term, into searchTxt and pushes it to both pages of the
 * ViewPager through the inner SearchAdapter. Touches outside the focused EditText clear its focus
 * and hide the soft keyboard.
 */
package com.obmevia.photo.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.widget.bottomnav.BNTabsIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索页
 */

public class SearchActivity extends BaseActivity {


    private RecyclerView              remen;
    private RecyclerView              lishi;
    private Context                   mContext;
    /**
     * These empty lists are replaced in onCreate by the application's shared lists, so both
     * adapters show whatever mApp holds.
     */
    private List<String>              hotSearch = new ArrayList<>();
    private List<String>              mySearch  = new ArrayList<>();
    private LinearLayout              tuijian;
    private BNTabsIndicator           alphaTabsIndicator;
    private SearchAdapter             searchAdapter;
    private EditText                  searchEt;
    /**
     * The last query that was resolved. It is kept between calls, so an empty input with no usable
     * hot term reuses the previous query.
     */
    private String                    searchTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        FrameLayout retBtn = (FrameLayout) findViewById(R.id.return_btn);
        tuijian = (LinearLayout) findViewById(R.id.search_tuijian);
        remen = (RecyclerView) findViewById(R.id.search_remen);
        lishi = (RecyclerView) findViewById(R.id.search_lishi);

        remen.setLayoutManager(new LinearLayoutManager(this));
        lishi.setLayoutManager(new LinearLayoutManager(this));

        lishi.setNestedScrollingEnabled(false);
        remen.setNestedScrollingEnabled(false);

        retBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContext = this;
        hotSearch = mApp.hotSearch;
        mySearch = mApp.mSearch;
        final TuiJianAdapter remenAdapter = new TuiJianAdapter(this, hotSearch, false);
        final TuiJianAdapter lishiAdapter = new TuiJianAdapter(this, mySearch, true);
        remen.setAdapter(remenAdapter);
        lishi.setAdapter(lishiAdapter);
        remenAdapter.setOnTuiJianClickListener(new TuiJianAdapter.OnTuiJianClickListener() {
            @Override
            public void OnTuiJianClick(String msg) {
                // searchEt is only assigned further down in onCreate; these click callbacks depend
                // on it already being set when a user taps.
                tuijian.setVisibility(View.GONE);
                searchEt.setText(msg);
                goSearch();
            }
        });
        lishiAdapter.setOnTuiJianClickListener(new TuiJianAdapter.OnTuiJianClickListener() {
            @Override
            public void OnTuiJianClick(String msg) {
                tuijian.setVisibility(View.GONE);
                searchEt.setText(msg);
                goSearch();
            }
        });

        ViewPager mViewPger = (ViewPager) findViewById(R.id.mViewPager);
        SearchXSFragment searchXSFragment = SearchXSFragment.newInstance();
        // The callback ignores isEmpty and always moves the indicator to tab 1, the user-results
        // page. alphaTabsIndicator is assigned below, so this relies on the callback running after
        // onCreate has finished.
        searchXSFragment.setOnDataEmptyListener(new SearchXSFragment.OnDataEmptyListener() {
            @Override
            public void onDataEmpty(boolean isEmpty) {
                alphaTabsIndicator.setTabCurrentItem(1);
            }
        });

        // Inside this activity, SearchAdapter means the private inner pager adapter, not the
        // top-level list adapter of the same name in this package.
        searchAdapter = new SearchAdapter(getSupportFragmentManager(), searchXSFragment, SearchUserFragment.newInstance());

        mViewPger.setAdapter(searchAdapter);
        // The same object serves as pager adapter and page listener; its listener methods do
        // nothing.
        mViewPger.addOnPageChangeListener(searchAdapter);
        alphaTabsIndicator = (BNTabsIndicator) findViewById(R.id.alphaIndicator);
        alphaTabsIndicator.setViewPager(mViewPger);
        searchEt = (EditText) findViewById(R.id.search_et);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    goSearch();
                }
                // Returning false even after a search lets the default editor-action handling
                // still run.
                return false;
            }
        });

        ImageView searchBtn = (ImageView) findViewById(R.id.search_icon_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
    }

    private void goSearch() {
        // Hiding the panel here covers the icon and keyboard paths, which do not hide it
        // themselves.
        if (tuijian.getVisibility() == View.VISIBLE) {
            tuijian.setVisibility(View.GONE);
        }
        String searchStr = searchEt.getText().toString();
        if (!TextUtils.isEmpty(searchStr)) {
            searchTxt = searchStr;
        } else {
            // 输入为空时取第一个非空的热门搜索词
            if (hotSearch != null && hotSearch.size() > 0) {
                // Example: with hot terms ["", "cat"], the empty first entry is skipped and
                // searchTxt becomes "cat".
                Iterator<String> iterator = hotSearch.iterator();
                while (iterator.hasNext()) {
                    String txt = iterator.next();
                    if (!TextUtils.isEmpty(txt)) {
                        searchTxt = txt;
                        break;
                    }
                }
            }
        }

        // If the input is empty, no hot term is usable and nothing was searched before, the call
        // does nothing beyond hiding the panel.
        if (!TextUtils.isEmpty(searchTxt)) {
            searchAdapter.doSearch();
        }
    }

    private class SearchAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Fixed order: index 0 is the SearchXSFragment and index 1 the SearchUserFragment. Tab 1
         * in the indicator callback refers to this second page.
         */
        private List<Fragment> fragments = new ArrayList<>();
        public SearchAdapter(FragmentManager fm, Fragment searchXsFragment, Fragment searchUserFragment) {
            super(fm);
            fragments.add(searchXsFragment);
            fragments.add(searchUserFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Sends the activity's current searchTxt to each page by checking its type, so both pages
         * always get the same query.
         */
        public void doSearch () {
            for (Fragment fragment : fragments) {
                if (fragment instanceof SearchXSFragment) {
                    ((SearchXSFragment)fragment).setSearchTxt(searchTxt);
                }
                if (fragment instanceof SearchUserFragment) {
                    ((SearchUserFragment)fragment).setSearchTxt(searchTxt);
                }
            }
        }
    }

    /**
     * 点击空白区域让键盘自动收回
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isShouldHideInput returns false for a null view, so v is non-null whenever this
            // branch runs.
            if (isShouldHideInput(v, ev)) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The down event is still dispatched normally after the keyboard is hidden, so the
            // touched view receives it.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Falls back to the activity's own onTouchEvent when no view in the window consumed the
        // event.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window bounds. Example: an EditText at (20,100) sized 300×50 gives left 20, right 320,
     * top 100, bottom 150. A touch at (150,120) returns false and keeps the keyboard; a touch at
     * (150,200) returns true. A touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // With no focus or a non-EditText focus, the keyboard is left alone.
        return false;
    }
}
