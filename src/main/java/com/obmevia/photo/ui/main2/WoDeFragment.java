/*
 * Builds the "mine" tab of MainActivity: a non-swipeable pager of four child fragments with a
 * bottom tab indicator and a top bar whose title and right button follow the selected page. The
 * pager is built only on first visibility with a logged-in user (setUserVisibleHint, then
 * initView), after which the "index" argument picks the starting page. The right button opens
 * settings on page 0, whose OK result clears adapter data after a logout, or a follow list on page
 * 2. A first-run guide runs showGuide1 to showGuide7 in sequence: each step saves a flag when
 * shown, starts the next when dismissed and switches pages along the way, and the last hands over
 * to AccountFragment's own guide.
 */
package com.obmevia.photo.ui.main2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.channel.ChannelFragment;
import com.obmevia.photo.ui.channel.ChannelGroupFragment;
import com.obmevia.photo.ui.guide.GuideBean;
import com.obmevia.photo.ui.mine.SettingActivity;
import com.obmevia.photo.ui.mine.message.MessageFragment;
import com.obmevia.photo.ui.mine.offreward.OffrewardFragment;
import com.obmevia.photo.ui.mine.space.FollowActivity;
import com.obmevia.photo.utils.GuideUtil;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.widget.bottomnav.BNTabsIndicator;
import com.obmevia.photo.widget.guideview.GuideBuilder;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.obmevia.photo.widget.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WoDeFragment extends BaseFragment {
    private TopBar topBar;
    private NoScrollViewPager mViewPger;
    private BNTabsIndicator alphaTabsIndicator;
    /**
     * Page last reported by onPageSelected; rightBtnClick reads it to choose an action, and it
     * starts at 0, the settings page.
     */
    private int curPageIndex = 0;
    private MainAdapter mainAdapter;
    /**
     * Set only after initView has built the pager, so later visibility changes don't rebuild it;
     * while nobody is logged in it stays false and initView is retried on each later visibility.
     */
    private boolean hadInit;

    /**
     * Layout view used only as the anchor of the fifth guide step; it is visible just while that
     * step is up.
     */
    private View guideRect5;

    public WoDeFragment() {
        // Required empty public constructor
    }

    /**
     * The index string is read in initView: "feed", "sh", "pm" or "account" open pages 0 to 3, and
     * anything else, or nothing, opens page 0.
     */
    public static WoDeFragment newInstance(String index) {
        Bundle args = new Bundle();
        args.putString("index", index);
        WoDeFragment fragment = new WoDeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wo_de, container, false);
        topBar = (TopBar) view.findViewById(R.id.top_bar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topBar.getLayoutParams();
        // Pushes the top bar down by the status bar height so it sits below the status bar.
        lp.topMargin = ScreenUtil.getStatusBarHeight(mContext);
        topBar.setLayoutParams(lp);
        topBar.setTbListener(new SimpleTBListener() {
            // Back switches MainActivity to its page 1 instead of finishing; the cast needs the
            // host activity to be MainActivity.
            @Override
            public void onRetBtnClick() {
                ((MainActivity)getActivity()).changePage(1);
            }

            @Override
            public void onRightBtnClick() {
                rightBtnClick();
            }
        });

        // Only the views are looked up here; the adapter is attached in initView, once a logged-in
        // user exists.
        mViewPger = (NoScrollViewPager) view.findViewById(R.id.mViewPager);
        //取消滑动
        mViewPger.setScrollble(false);
        alphaTabsIndicator = (BNTabsIndicator) view.findViewById(R.id.alphaIndicator);

        //引导页面
        guideRect5 = view.findViewById(R.id.guide_rect);


        return view;
    }

    /**
     * Builds the pager, selects the starting page and may start the guide chain; it does nothing
     * while mApp.loginUser is null, so the adapter and child fragments exist only for a logged-in
     * user.
     */
    private void initView() {
        if (mApp.loginUser != null) {
            mainAdapter = new MainAdapter(getChildFragmentManager());
            mViewPger.setAdapter(mainAdapter);
            mViewPger.addOnPageChangeListener(mainAdapter);
            // With four pages, a limit of 3 keeps every child fragment alive whichever page is
            // current.
            mViewPger.setOffscreenPageLimit(3);
            alphaTabsIndicator.setViewPager(mViewPger);
            // ViewPager does not call onPageSelected when the pager stays on item 0, so the first
            // title is set here.
            topBar.setTitleCenter(mainAdapter.TITLE[0]);

            String index = getArguments().getString("index");
            int cur = 0;

            if(!TextUtils.isEmpty(index)){
                // 100 matches no case in the second switch, so an unknown index leaves cur at 0.
                // Example: "pm" gives page 2 and cur 2; "xyz" gives page 100 and cur 0.
                int page = 100;
                switch (index) {
                    case "feed":
                        page = 0;
                        break;
                    case "sh":
                        page = 1;
                        break;
                    case "pm":
                        page = 2;
                        break;
                    case "account":
                        page = 3;
                        break;
                    default:
                        break;
                }
                switch (page) {
                    case 0:
                        cur = 0;
                        break;
                    case 1:
                        cur = 1;
                        break;
                    case 2:
                        cur = 2;
                        break;
                    case 3:
                        cur = 3;
                        break;
                    default:
                        break;
                }
            }

            // For cur other than 0 this fires onPageSelected, which updates the title,
            // curPageIndex and the right button.
            mViewPger.setCurrentItem(cur);
            hadInit = true;
            // The chain starts only while the guide_layer_10 entry reads empty; showGuide1 writes
            // it once its step is shown, so later visits skip the guide.
            String guide10 = StorageUtil.SPGet(mContext, "guideinfo", "guide_layer_10");
            if(guide10.equals("")){
                // Posted 100 ms later on the indicator so that its first tab child has been laid
                // out before the guide anchors to it.
                alphaTabsIndicator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide1();
                    }
                },100);
            }
        }
    }

    /**
     * Only pages 0 and 2 have a right-button action; other pages do nothing. Request code 1 for
     * settings is the one onActivityResult checks.
     */
    private void rightBtnClick() {
        switch (curPageIndex){
            case 0:
                Intent intentSt = new Intent(mContext,SettingActivity.class);
                startActivityForResult(intentSt,1);
                break;
            case 2:
                //跳转关注人列表
                Intent intent = new Intent(mContext, FollowActivity.class);
                // loginUser becomes null after logout while the pager stays built.
                if (mApp.loginUser == null) {
                    break;
                }
                // The follow list receives the logged-in user's uid with type 3 and from 0.
                intent.putExtra("uid", mApp.loginUser.userinfor.uid);
                intent.putExtra("type", 3);
                intent.putExtra("from", 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from settings with no logged-in user afterwards means a logout, so the
        // children's data is cleared; other request codes and results are ignored.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1:
                    if(mApp.loginUser == null){
                        mainAdapter.clearData();
                    }
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called by the parent pager when this page becomes visible; initView runs on each visible
        // call until hadInit is set.
        if(isVisibleToUser && !hadInit){
            initView();
        }
    }

    /**
     * Creates all four child fragments up front and serves them by position; it also listens to
     * page changes so the top bar follows the selection. FragmentPagerAdapter calls getItem only
     * for positions that have no fragment in the child manager yet.
     */
    private class MainAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
        private List<BaseFragment> fragments = new ArrayList<>();
        /**
         * Indexed by page position, in the same order as the fragments list.
         */
        private String[] TITLE = {"我的私赏","我的悬赏", "消息", "账户"};

        public MainAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(ChannelGroupFragment.newInstance());
            fragments.add(OffrewardFragment.newInstance());
            fragments.add(MessageFragment.newInstance());
            fragments.add(AccountFragment.newInstance());
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            topBar.setTitleCenter(TITLE[position]);
            curPageIndex = position;
            // Page 0 shows the settings text and page 2 the contacts text, matching the two
            // actions in rightBtnClick; the other pages clear the right text and button.
            switch (position){
                case 0:
                    topBar.setRightTxt("设置");
                    break;
                case 1:
                    topBar.setRightTxt(null);
                    topBar.showRightBtn(null);
                    break;
                case 2:
                    topBar.setRightTxt("通讯录");
                    break;
                case 3:
                    topBar.setRightTxt(null);
                    topBar.showRightBtn(null);
                    break;
                case 4:
                    topBar.setRightTxt(null);
                    topBar.showRightBtn(null);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        /**
         * Calls clearData on each child according to its runtime type; a child matching none of
         * the checks is left as it is.
         */
        public void clearData() {
            for (BaseFragment fragment : fragments) {
                if(fragment instanceof DongTaiFragment){
                    ((DongTaiFragment)fragment).clearData();
                }else if(fragment instanceof MessageFragment){
                    ((MessageFragment)fragment).clearData();
                }else if(fragment instanceof WodeSpaceFragment){
                    ((ChannelFragment)fragment).clearData();
                }
            }
        }
    }

    /**
     * First step, anchored above the first tab and offset by 10 dp. Saving guide_layer_10 in
     * onShown is what stops initView from starting the chain again.
     */
    private void showGuide1(){
        GuideUtil.showGuide(getActivity(),new GuideBean(alphaTabsIndicator.getChildAt(0), R.drawable.guide_layer_13,ScreenUtil.dip2px(mContext,10), 0, GuideBuilder.ANCHOR_TOP, GuideBuilder.FIT_START),new GuideBuilder
                .OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_10","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                showGuide2();
            }
        });
    }

    /**
     * Anchored below the top bar's right text, which on page 0 is the settings text.
     */
    private void showGuide2(){
        GuideUtil.showGuide(getActivity(),new GuideBean(topBar.getRightTv(), R.drawable.guide_layer_11,0,0, GuideBuilder.ANCHOR_BOTTOM, GuideBuilder.FIT_CENTER),new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_11","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                // The page changes before the next step so the pager shows the page of the tab
                // that step points at.
                mViewPger.setCurrentItem(1);
                showGuide3();
            }
        });
    }

    private void showGuide3(){
        GuideUtil.showGuide(getActivity(),new GuideBean(alphaTabsIndicator.getChildAt(1), R.mipmap.guide_layer_10,0, 0, GuideBuilder.ANCHOR_TOP, GuideBuilder.FIT_END),new GuideBuilder
                .OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_13","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                // Moving to page 2 also sets the right text to the contacts text, which step 6
                // later anchors to.
                mViewPger.setCurrentItem(2);
                showGuide4();
            }
        });
    }

    private void showGuide4(){
        GuideUtil.showGuide(getActivity(),new GuideBean(alphaTabsIndicator.getChildAt(2), R.mipmap.guide_layer_12,0, 0, GuideBuilder.ANCHOR_TOP, GuideBuilder.FIT_END),new GuideBuilder
                .OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_12","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                showGuide5();
            }
        });
    }

    private void showGuide5(){
        // Made visible before it is used as the anchor, and hidden again when this step is
        // dismissed.
        guideRect5.setVisibility(View.VISIBLE);
        GuideUtil.showGuide(getActivity(),new GuideBean(guideRect5,R.drawable.guide_layer_14,0, 0, GuideBuilder.ANCHOR_BOTTOM, GuideBuilder.FIT_END),new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_14","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                guideRect5.setVisibility(View.GONE);
                showGuide6();
            }
        });
    }

    private void showGuide6(){
        GuideUtil.showGuide(getActivity(),new GuideBean(topBar.getRightTv(), R.drawable.guide_layer_15,0,0, GuideBuilder.ANCHOR_BOTTOM, GuideBuilder.FIT_CENTER),new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_15","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                mViewPger.setCurrentItem(3);
                showGuide7();
            }
        });
    }

    private void showGuide7(){
        // The negative 10 dp offset shifts this step the opposite way from the positive offset in
        // showGuide1.
        GuideUtil.showGuide(getActivity(),new GuideBean(alphaTabsIndicator.getChildAt(3), R.drawable.guide_layer_16,-ScreenUtil.dip2px(mContext,10), 0, GuideBuilder.ANCHOR_TOP, GuideBuilder.FIT_CENTER),new GuideBuilder
                .OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String,Object> map = new HashMap();
                map.put("guide_layer_16","1");
                StorageUtil.SPSave(mContext,"guideinfo",map);
            }
            @Override
            public void onDismiss() {
                showGuide8();
            }
        });
    }

    private void showGuide8(){
        // Page 3 holds AccountFragment, so its own guide continues the chain there.
        BaseFragment fragment = mainAdapter.getItem(3);
        if(fragment instanceof AccountFragment){
            ((AccountFragment)fragment).showGuide1();
        }
    }

}
