/*
 * Shows a user's award page: a title with the user's nickname and two tabs of lists in a
 * ViewPager. initData reads the uid and fromConv extras and falls back to the signed-in user when
 * uid is 0. It also precomputes header sizes and a fade-in display config. initViews wires the tab
 * strip to the pager, whose adapter creates one fragment per tab using the same uid. loadUserInfo
 * then fetches the profile and writes the nickname into the title. The activity is registered as
 * each fragment's scroll listener, but only onPageSelected acts, recoloring the tabs.
 */
package com.obmevia.photo.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.newsstand.ListScrollListener;
import com.newsstand.PagerSlidingTabStrip;
import com.newsstand.ScrollTabHolderFragment;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class MineAwardActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ListScrollListener {

    /**
     * True only on devices whose SDK level is below Honeycomb; it is fixed once when the class
     * loads.
     */
    public final static boolean isPreHoneycomb = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB;
    private Context mContext;
    private PhotoApplication app;
    // user info dialogs
    public AccountDialogs userInfoHelper = null;
    private boolean fromConversation = false;

    // user info views
    private UserInfosDb userInfoDb;
    private UserInfos userInfo;

    private TextView titleView;
    private TextView infoView;

    private net.tsz.afinal.bitmap.core.BitmapDisplayConfig fadeImageView;
    private ViewPager mViewPager;
    private AwardPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private RelativeLayout topBar;

    /**
     * Header sizes in pixels from dimension resources. minHeaderOffset is the negative of
     * minHeaderHeight, and scaleFactor is its reciprocal, for example a 100 px minimum gives an
     * offset of -100 and a factor of 0.01.
     */
    private int headerHeight;
    private int minHeaderHeight;
    private int minHeaderOffset;
    private float scaleFactor;
    private int currentPage;

    /**
     * 0 means no uid was supplied; initData then replaces it with the signed-in user's index and
     * sets isSelf.
     */
    private int uid = 0;
    private boolean isSelf = false;
    private boolean isUserLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_award);

        initData();
        initViews();
        loadUserInfo();
    }

    private void initData() {
        mContext = this;
        app = (PhotoApplication) getApplication();
        userInfoHelper = new AccountDialogs(MineAwardActivity.this, app);

        Intent intent = getIntent();
        fromConversation = intent.getBooleanExtra("fromConv", false);
        // The same intent is read twice here, and both reads return the launching extras.
        uid = getIntent().getIntExtra("uid",0);
        if (uid == 0) {
            isSelf = true;      // visit self
            uid = app.getUserIndex();
        }

        userInfoDb = new UserInfosDb(MineAwardActivity.this, app);

        // Display config whose animation fades images from half opacity to full over 300 ms.
        fadeImageView = new net.tsz.afinal.bitmap.core.BitmapDisplayConfig();
        fadeImageView.setAnimationType(0);

        AnimationSet set = new AnimationSet(true);

        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1f);
        alpha.setDuration(300);
        set.addAnimation(alpha);

        fadeImageView.setAnimation(set);

        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        minHeaderOffset = -minHeaderHeight;

        scaleFactor = (1.0f / minHeaderHeight);
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.top_bar);

        LinearLayout ivReturn = (LinearLayout) findViewById(R.id.return_btn);

        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineAwardActivity.this.finish();
            }
        });

        // user info views
        titleView = (TextView) findViewById(R.id.title);
        infoView = (TextView) findViewById(R.id.info);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_lightgray));
        tabStrip.setUnderlineHeight(DisplayUtil.dip2px(mContext,1));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
        tabStrip.setTextColor(getResources().getColor(R.color.qiezi_black));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext,20));

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With only two pages, a limit of 1 keeps both tab fragments alive while switching.
        mViewPager.setOffscreenPageLimit(1);
        pagerAdapter = new AwardPagerAdapter(getSupportFragmentManager());
        // The listener must be set before the pager asks for fragments, since getItem only
        // attaches it when it is non-null.
        pagerAdapter.setListener(MineAwardActivity.this);
        mViewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(mViewPager);
        tabStrip.setOnPageChangeListener(MineAwardActivity.this);

        currentPage = 0;
    }

    /**
     * ****** user info ********
     */
    public void loadUserInfo() {
        String msgUrl = "https://www.photo-app.example/api/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The uid is filled in here, before signing, so the signature covers the requested user.
        // The remaining placeholders are left for buildSignedUrl.
        msgUrl = msgUrl.replace("USER_ID", "" + uid);

        String signedUrl = app.buildSignedUrl(msgUrl);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());

        finalHttp.get(signedUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A purely numeric reply, as judged by StringUtils.isNumeric, is not parsed as a
                // profile and leaves the screen unchanged. Any other reply is parsed as a JSON
                // object.
                boolean response = StringUtils.isNumeric((String) o);
                if (!response) {
                    try {
                        JSONObject json = (JSONObject) new JSONTokener((String) o).nextValue();

                        String userName = "";
                        String userLogoUrl = "";
                        String sex = "";
                        String fansCount = "";
                        String idolCount = "";
                        // Each field is read only if present, so a missing key leaves its value as
                        // an empty string rather than throwing.
                        if (json.has("nick"))
                            userName = json.getString("nick");
                        if (json.has("face"))
                            userLogoUrl = json.getString("face");
                        if (json.has("sex"))
                            sex = json.getString("sex");
                        if (json.has("photocount"))
                            json.getString("photocount");
                        if (json.has("taskcount"))
                            json.getString("taskcount");
                        if (json.has("fanscount"))
                            fansCount = json.getString("fanscount");
                        if (json.has("idolcount"))
                            idolCount = json.getString("idolcount");

                        // userInfo is created on the first successful load and reused later,
                        // keeping id, portrait and nickname from the latest reply.
                        if (userInfo == null)
                            userInfo = new UserInfos();

                        userInfo.setUserid(uid + "");
                        userInfo.setPortrait(userLogoUrl);
                        userInfo.setUsername(userName);

                        showUserInfo(userName, userLogoUrl, sex, idolCount, fansCount);
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * show loaded user data
     */
    private void showUserInfo(String userName, String userLogoUrl, String sex, String idolCount, String fansCount) {
        // Only the nickname is shown. The other arguments are accepted but not displayed.
        titleView.setText(userName);
    }

    /**
     * ****** tab handling ********
     */
    public class AwardPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two titles fix the tab count at 2, so getItem is only asked for positions 0 and 1.
         * Both fragments are created for the activity's uid with the third argument set to true.
         */
        private final String[] titles = { "发布的悬赏", "获赏的照片" };
        private FragmentManager fragmentManager;
        private SparseArrayCompat<ListScrollListener> fragments;
        private ListScrollListener listener;

        public AwardPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragments = new SparseArrayCompat<ListScrollListener>();
        }

        public void setListener(ListScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = (ScrollTabHolderFragment) MinePubTaskFragment2.newInstanceNoHead(position, uid, true);
                    break;
                case 1:
                    fragment = (ScrollTabHolderFragment) MineAwardPhotoFragment.newInstance(position, uid, true);
                    break;
                default:
                    break;
            }

            // Keeps each created fragment by position and hands it the activity as scroll listener
            // when one has been set.
            fragments.put(position, fragment);
            if (listener != null) {
                fragment.setScrollTabListener(listener);
            }

            return fragment;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        // Passes the selected and unselected colors along with the new position so the tab strip
        // can highlight the current tab.
        tabStrip.setSelectedColors(getResources().getColor(R.color.qiezi_black),getResources().getColor(R.color.qiezi_lightgray),position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {

    }


}
