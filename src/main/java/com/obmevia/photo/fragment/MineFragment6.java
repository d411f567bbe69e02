/*
 * Shows a user's profile page: a collapsible header with nickname, avatar, sex, follow counts, VIP
 * and verification badges and a cover image, above four paged lists driven by a ViewPager and a
 * tab strip. initData resolves whose profile it is from the arguments, and initViews wires the
 * views and calls loadUserInfo. That HTTP callback fills userInfos and ueInfo, binds the header,
 * and sets up the pager once, on the first successful response. Child lists report their scrolling
 * back through ListScrollListener; onTabScroll then moves the header and fades the top bar, and
 * page changes pass the header's visible bottom to the page coming into view. Cover changes,
 * following, private messaging and the VIP page go through signed HTTP calls, deep-link intents
 * and RongIM, and activity results trigger reloads.
 */
package com.obmevia.photo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.MainPageActivity3;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.MineAwardPhotoFragment;
import com.obmevia.photo.mine.MineFollowActivity;
import com.obmevia.photo.mine.MineFollowFragment;
import com.obmevia.photo.mine.MineFollowedActivity;
import com.obmevia.photo.mine.MineFollowedFragment;
import com.obmevia.photo.mine.MinePubTaskFragment2;
import com.obmevia.photo.mine.MineQiuShangFragment;
import com.obmevia.photo.mine.MineSettingActivity2;
import com.obmevia.photo.mine.MineShangbaFragment;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.newsstand.ListScrollListener;
import com.newsstand.PagerSlidingTabTwoStrip;
import com.newsstand.ScrollTabHolderFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts both as the tab strip's page-change listener and as the ListScrollListener handed to every
 * child page, so scroll events from each child's list come back into onTabScroll here.
 */
@SuppressLint("NewApi")
public class MineFragment6 extends Fragment implements ViewPager.OnPageChangeListener,
        ListScrollListener {
    /**
     * Bundle keys used only by newInstanceWithParams; initData copies them into param1 and param2,
     * and nothing else in this class reads them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    /**
     * Whose profile is shown. initData sets it to the signed-in user's index when it starts as 0
     * or already equals that index, and the loadUserInfo callback overwrites it with the signed-in
     * index whenever from is not 1.
     */
    private int uid;
    /**
     * A value of 1 shows two back buttons that finish the activity, makes loadUserInfo fetch uid
     * rather than the signed-in user, and stops onHiddenChanged from reloading; any other value
     * follows the signed-in user.
     */
    private int from;
    public AccountDialogs coverPicker = null;
    private Context mContext;
    /**
     * True when the profile is the signed-in user's; it gates the cover dialog, the apply-VIP
     * button and the follow/letter row.
     */
    private boolean isSelf;
    private PhotoApplication app;
    /**
     * When set, the message buttons finish the activity instead of opening a new conversation, so
     * the user returns to the chat screen underneath.
     */
    private boolean fromConversation;
    private TextView 
		settingBtnTip;
    /**
     * Cover popup, built on the first showCoverDialog call and re-shown afterwards; the handler
     * dismisses it before acting on any message.
     */
    private AlertDialog dialog;
    /**
     * Extra profile data handed to each child page; loadUserInfo fills it from the "profile"
     * object, and request 22 or setUeInfo replace the reference entirely.
     */
    private UserExtraInfo ueInfo;
    private View header;
    private RelativeLayout topBar, spacePageHeader;
    private ImageView applyVip, spaceVip,
    				  spacePageHeaderBg,
            		  mineSex, btnFollow;
    private CircleImageView mineHeader;
    private LinearLayout labelFollowed, labelFollow,
    					 spaceRenzhengLayout, btnFollowLetter
    					 ,letterBtn;
    private TextView title, labelFollowedNum,
    				 labelFollowNum, spaceName,
    				 spaceRenzheng;
    private ViewPager mViewPager;
    private PagerSlidingTabTwoStrip tabs;
    private MinePagerAdapter pagerAdapter;
    
    /**
     * Arguments are stored under "uid", "from" and "fromConv" and read back in initData; passing
     * uid 0 opens the signed-in user's own profile.
     */
    public static MineFragment6 newInstanceFromUid(int uid, boolean fromConv,
            int from) {
        MineFragment6 fragment = new MineFragment6();
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        args.putInt("from", from);
        args.putBoolean("fromConv", fromConv);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no "uid", so initData reads 0 from getInt and treats the page as the signed-in user's
     * own profile.
     */
    public static MineFragment6 newInstanceWithParams(String param1,
            String param2) {
        MineFragment6 fragment = new MineFragment6();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments must keep a public no-argument constructor so the framework can re-create them;
     * all state arrives through the arguments Bundle instead.
     */
    public MineFragment6() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Runs from onCreate, before any view exists, so it sets only plain fields. getActivity must
     * already be attached because mContext, the database helper and the dialog helper are all
     * built from it. Header geometry comes from dimension resources: with min_header_height at
     * 200px, minHeaderOffset becomes -200 and scaleFactor 0.005.
     */
    private void initData() {
        app = PhotoApplication.getInstance();
        mContext = getActivity();
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            uid = getArguments().getInt("uid");
            from = getArguments().getInt("from");
            fromConversation = getArguments().getBoolean("fromConv");
        }
        // With no uid argument getInt returns 0, so the fragment falls back to the signed-in user.
        // When no one is signed in the index is also 0, so uid stays 0, which is the value
        // openSettings checks before sending the user to login.
        if (uid == 0 || uid == app.getUserIndex()) {
            isSelf = true;
            uid = app.getUserIndex();
        }
        // Both helpers need mContext and app, so they are created only after the two fields above
        // are assigned.
        userInfosDb = new UserInfosDb(mContext, app);
        coverPicker = new AccountDialogs(mContext, app);
        minHeaderHeight = getResources().getDimensionPixelSize(
                R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(
                R.dimen.header_height);
        minHeaderOffset = -minHeaderHeight;
        scaleFactor = 1.0f / (minHeaderHeight);
        ueInfo = new UserExtraInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine5, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        topBar = (RelativeLayout) view.findViewById(R.id.top_bar);
        // from == 1 means the fragment fills its own activity, so both back buttons, one in the
        // header and one in the top bar, are shown and simply finish that activity.
        if (from == 1) {
            LinearLayout backButton = (LinearLayout) view
                    .findViewById(R.id.header_return_btn);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            LinearLayout backButton2 = (LinearLayout) view
                    .findViewById(R.id.return_btn);
            backButton2.setVisibility(View.VISIBLE);
            backButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        RelativeLayout mineSettings = (RelativeLayout) view
                .findViewById(R.id.setting_btn);
        mineSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        settingBtnTip = (TextView) view.findViewById(R.id.setting_btn_tip);
        letterBtn = (LinearLayout) view
                .findViewById(R.id.letter_btn);
        // Both branches leave the settings and letter buttons hidden; they differ only in which
        // click handler letterBtn receives.
        if (isSelf) {
            mineSettings.setVisibility(View.GONE);
            letterBtn.setVisibility(View.GONE);
            letterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
        } else {
            mineSettings.setVisibility(View.GONE);
            letterBtn.setVisibility(View.GONE);
            letterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user index of 0 means no one is signed in, so the login page opens first.
                    // userInfos stays null until loadUserInfo succeeds, and startConversation2
                    // returns at once on null, so an early tap does nothing.
                    if (app.getUserIndex() == 0) {
                        Intent loginIntent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else if (fromConversation) {
                        getActivity().finish();
                    } else {
                        startConversation2(userInfos);
                    }
                }
            });
        }
        title = (TextView) view.findViewById(R.id.title);
        header = view.findViewById(R.id.header);
        spacePageHeader = (RelativeLayout) view
                .findViewById(R.id.space_page_header);
        // Only the owner may change the cover; on another user's profile a tap on the header is
        // ignored.
        spacePageHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    showCoverDialog();
                }
            }
        });
        spacePageHeaderBg = (ImageView) view
                .findViewById(R.id.space_page_header_bg);
        // Shows the bundled default cover straight away so the header is never blank; bindUserInfo
        // swaps it if the server reports a custom background.
        ImageLoader.getInstance().displayImage(
                "drawable://" + R.drawable.qiezi_space_header2, spacePageHeaderBg);
        spaceName = (TextView) view.findViewById(R.id.space_name);
        spaceRenzhengLayout = (LinearLayout) view
                .findViewById(R.id.space_renzheng_layout);
        spaceRenzheng = (TextView) view.findViewById(R.id.space_renzheng);
        spaceVip = (ImageView) view.findViewById(R.id.space_vip);
        applyVip = (ImageView) view.findViewById(R.id.apply_vip);
        applyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVipPage();
            }
        });
        mineSex = (ImageView) view.findViewById(R.id.mine_sex);
        mineHeader = (CircleImageView) view.findViewById(R.id.mine_header);
        mineHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        labelFollowed = (LinearLayout) view.findViewById(R.id.label_followed);
        labelFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followedIntent = new Intent();
                followedIntent
                        .setClass(mContext, MineFollowedActivity.class);
                followedIntent.putExtra("uid", uid);
                startActivity(followedIntent);
            }
        });
        labelFollow = (LinearLayout) view.findViewById(R.id.label_follow);
        labelFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followIntent = new Intent();
                followIntent.setClass(mContext, MineFollowActivity.class);
                followIntent.putExtra("uid", uid);
                startActivity(followIntent);
            }
        });
        labelFollowedNum = (TextView) view
                .findViewById(R.id.label_followed_num);
        labelFollowNum = (TextView) view.findViewById(R.id.label_follow_num);
        btnFollowLetter = (LinearLayout) view
                .findViewById(R.id.btn_follow_letter);
        btnFollowLetter.setVisibility(View.GONE);
        // The follow and message row appears only on other users' profiles, since following
        // yourself has no meaning.
        if (isSelf) {
            btnFollowLetter.setVisibility(View.GONE);
        } else {
            btnFollowLetter.setVisibility(View.VISIBLE);
        }
        btnFollow = (ImageView) view.findViewById(R.id.btn_follow);
        ImageView btnLetter = (ImageView) view
                .findViewById(R.id.btn_letter);
        btnLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserIndex() == 0) {
                    Intent loginIntent = new Intent(mContext,
                            LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
                } else if (fromConversation) {
                    getActivity().finish();
                } else {
                    startConversation2(userInfos);
                }
            }
        });
        // Styles the tab strip; the underline height and indicator margin are converted from dp so
        // they scale with screen density.
        tabs = (PagerSlidingTabTwoStrip) view.findViewById(R.id.tabs);
        tabs.setUnderlineColor(getResources().getColor(
                R.color.qiezi_darkwhite));
        tabs.setUnderlineHeight(DisplayUtil.dip2px(mContext, 1));
        tabs.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
        tabs.setTextColor(getResources().getColor(R.color.qiezi_black));
        tabs.setShouldExpand(true);
        tabs.setIndicatorMargin(DisplayUtil.dip2px(mContext, 5));
        tabs.setTabPaddingLeftRight(0);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 5 exceeds the four pages, so as soon as the adapter is attached the ViewPager
        // creates every page. That fills the adapter's map at keys 0 to 3, which is what lets
        // valueAt(position) stand in for a lookup by position elsewhere.
        mViewPager.setOffscreenPageLimit(5);
        // The adapter is created here but attached only in setupPager, after the first successful
        // load, so the child pages are built with the loaded uid and ueInfo.
        pagerAdapter = new MinePagerAdapter(getChildFragmentManager());
        // Registers this fragment as the scroll listener that getItem passes to each child it
        // creates.
        pagerAdapter.setCurrentFragment(this);
        tabs.setOnPageChangeListener(this);
        // Resets the pre-Honeycomb header scroll so a re-created view starts with the header fully
        // expanded.
        scrollOffset = 0;
        loadUserInfo();
    }

    /**
     * Fetches profile data and binds it to the header. The user id is put into the query, the URL
     * is signed by the application, and the session cookie is sent as a header. Results arrive
     * asynchronously in the callback, which can run after the view has been rebuilt or torn down.
     */
    public void loadUserInfo() {
        String extuid = "";
        // from == 1 asks for the displayed user's profile; every other case asks for the signed-in
        // user's, whatever uid currently holds.
        if (from == 1) {
            extuid = "https://www.service.example/qz/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("USER_ID", "" + uid);
        } else {
            extuid = "https://www.service.example/qz/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("USER_ID", "" + app.getUserIndex());
        }
        extuid = app.buildSignedUrl(extuid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());

        fh.get(extuid, new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        // Keeps uid in step with the signed-in account, so after a login or logout
                        // the follow screens, the child pages and the follow action all target the
                        // current user.
                        if (from != 1) {
                            uid = app.getUserIndex();
                        }
                        // A purely numeric body is skipped and the views keep their previous
                        // values; only a non-numeric body is parsed as JSON.
                        if (!StringUtils.isNumeric((String) t)) {
                            JSONObject data_Obj;
                            try {
                                // A body whose first value is not an object fails the JSONObject
                                // cast; the catch below swallows that and any parsing error, so
                                // nothing on screen changes.
                                JSONTokener parser = new JSONTokener(
                                        (String) t);
                                data_Obj = (JSONObject) parser.nextValue();
                                String nick = "";
                                String face = "";
                                String sex = "";
                                String onlinecount = "";
                                String didcount = "";
                                String qsoncount = "";
                                String qshoucount = "";
                                String fanscount = "";
                                String idolcount = "";
                                // Defaults to "no" so a response without the key shows the follow
                                // button rather than the followed state.
                                String follow = "no";
                                String background = "";
                                String vip = "";
                                if (data_Obj.has("nick")) {
                                    nick = data_Obj.getString("nick");
                                }
                                if (data_Obj.has("face")) {
                                    face = data_Obj.getString("face");
                                }
                                if (data_Obj.has("sex")) {
                                    sex = data_Obj.getString("sex");
                                }
                                if (data_Obj.has("photocount")) {
                                    onlinecount = data_Obj
                                            .getString("photocount");
                                }
                                if (data_Obj.has("taskcount")) {
                                    didcount = data_Obj.getString("taskcount");
                                }
                                if (data_Obj.has("qscount")) {
                                    qsoncount = data_Obj.getString("qscount");
                                }
                                if (data_Obj.has("sbcount")) {
                                    qshoucount = data_Obj.getString("sbcount");
                                }
                                if (data_Obj.has("fanscount")) {
                                    fanscount = data_Obj.getString("fanscount");
                                }
                                if (data_Obj.has("idolcount")) {
                                    idolcount = data_Obj.getString("idolcount");
                                }
                                if (data_Obj.has("follow")) {
                                    follow = data_Obj.getString("follow");
                                }
                                if (data_Obj.has("background")) {
                                    background = data_Obj
                                            .getString("background");
                                }
                                if (data_Obj.has("vip")) {
                                    vip = data_Obj.getString("vip");
                                }
                                // ueInfo is filled before bindUserInfo so that the role and name
                                // checks there read the new data; the page currently shown is told
                                // about the change right away.
                                if (data_Obj.has("profile")) {
                                    ueInfo.data(data_Obj
                                            .getJSONObject("profile"));
                                    refreshCurrentFragment();
                                }
                                // One UserInfos is created and then reused; it carries the id,
                                // name and portrait that startConversation2 needs later.
                                if (userInfos == null) {
                                    userInfos = new UserInfos();
                                }
                                userInfos.setUserid("" + uid);
                                userInfos.setPortrait(face);
                                userInfos.setUsername(nick);
                                bindUserInfo(nick, face, sex, onlinecount,
                                        didcount, qsoncount, qshoucount,
                                        idolcount, fanscount, follow,
                                        background, vip);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // On failure only a toast appears; the header keeps whatever was bound before,
                    // and the pager stays unset if no load has succeeded yet.
                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        Toast.makeText(mContext, "网络不给力！",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Writes one profile response into the header views. It must run on the main thread, as the
     * AjaxCallBack callbacks do, and it relies on ueInfo having been filled before it is called.
     */
    private void bindUserInfo(String nick, String face, String sex,
            String onlinecount, String didcount, String qsoncount,
            String qshoucount, String idolcount, String fanscount,
            String follow, String background, String vip) {
        title.setText(nick);
        // Only "2" selects the male icon; any other value, including an empty string for a missing
        // key, shows the female icon.
        if (sex.equals("2")) {
            mineSex.setImageResource(R.drawable.male);
        } else {
            mineSex.setImageResource(R.drawable.female);
        }
        ImageLoader.getInstance().displayImage(face, mineHeader);
        // Fan count goes into labelFollowNum and idol count into labelFollowedNum, pairing each
        // number with the view that sits beside it.
        labelFollowNum.setText(fanscount);
        labelFollowedNum.setText(idolcount);
        spaceName.setText(nick);
        // The verification row appears only for role "1", and it then shows the verified name
        // taken from ueInfo.
        if (ueInfo.getRole().equals("1")) {
            spaceRenzhengLayout.setVisibility(View.VISIBLE);
            spaceRenzheng.setText(ueInfo.getName());
        } else {
            spaceRenzhengLayout.setVisibility(View.GONE);
        }
        // A VIP sees the badge. A non-VIP sees the apply button only on their own profile, because
        // applying on someone else's behalf is not offered.
        if (vip.equals("1")) {
            spaceVip.setVisibility(View.VISIBLE);
            applyVip.setVisibility(View.GONE);
        } else {
            spaceVip.setVisibility(View.GONE);
            if (isSelf) {
                applyVip.setVisibility(View.VISIBLE);
            } else {
                applyVip.setVisibility(View.GONE);
            }
        }
        // The two states set different icons, and only the not-followed state gets a real handler,
        // which asks for login first when no one is signed in.
        if (follow.equals("yes")) {
            btnFollow.setImageResource(R.drawable.followed2);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            btnFollow.setImageResource(R.drawable.follow2);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.getUserIndex() == 0) {
                        Intent loginIntent = new Intent(mContext,
                                LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, loginIntent);
                    } else {
                        followUser(uid);
                    }
                }
            });
        }
        // An empty background leaves the current image in place. "normal" restores the bundled
        // cover, and any other value is treated as a path under the picture host: "x.jpg" loads
        // from that host followed by "/x.jpg".
        if (!StringUtils.isEmpty(background)) {
            if (background.equals("normal")) {
                ImageLoader.getInstance().displayImage(
                        "drawable://" + R.drawable.qiezi_space_header2,
                        spacePageHeaderBg);
            } else {
                ImageLoader.getInstance()
                        .displayImage(
                                "http://pics.service.example/" + background,
                                spacePageHeaderBg);
            }
        }

        // The pager is attached only once, so reloads after a cover change or settings result
        // update the counts without rebuilding the pages.
        if (!tabsInitialized) {
            tabsInitialized = true;
            setupPager();
        }
        // Count order follows the tab titles: qscount, taskcount, sbcount and photocount fill tabs
        // 0 to 3 in turn.
        tabs.setTabCounts(new String[] { qsoncount, didcount,
                qshoucount, onlinecount });
    }

    private void setupPager() {
        mViewPager.setAdapter(pagerAdapter);
        tabs.setViewPager(mViewPager);
    }

    /**
     * Supplies the four profile tabs. Each page it creates is recorded by position so the parent
     * can forward header scrolls and profile updates to it.
     */
    public class MinePagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = { "求赏", "悬赏", "快赏", "获赏" };
        private ListScrollListener currentFragment;
        /**
         * Keyed by page position; the parent reads it with valueAt, which matches a key lookup
         * only while keys 0 to 3 are all present.
         */
        private SparseArrayCompat<ListScrollListener> fragments;
        private FragmentManager fragmentManager;

        public MinePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragments = new SparseArrayCompat<ListScrollListener>();
        }

        public void setCurrentFragment(ListScrollListener fragment) {
            currentFragment = fragment;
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
            // getCount returns 4, so the default case is never reached and f is always one of the
            // four fragments below.
            ScrollTabHolderFragment f = null;
            switch (position) {
            case 0:
                f = (ScrollTabHolderFragment) MineQiuShangFragment
                        .newInstance(position, uid, ueInfo);
                break;
            case 1:
                f = (ScrollTabHolderFragment) MinePubTaskFragment2
                        .newInstance(position, uid, ueInfo);
                break;
            case 2:
                f = (ScrollTabHolderFragment) MineShangbaFragment
                        .newInstanceWithInfo(position, uid, ueInfo);
                break;
            case 3:
                f = (ScrollTabHolderFragment) MineAwardPhotoFragment
                        .newInstanceWithUserInfo(position, uid, ueInfo);
                break;
            default:
                break;
            }
            // f is a ScrollTabHolderFragment stored in a map of ListScrollListener, so that class
            // must implement the interface. The put keeps the record current when the
            // FragmentManager asks for a page again.
            fragments.put(position, f);
            // Gives each child this fragment as its listener, so its list scrolling reaches
            // onTabScroll.
            if (currentFragment != null)
                f.setListScrollListener(currentFragment);
            return f;
        }

        public SparseArrayCompat<ListScrollListener> getFragments() {
            return fragments;
        }
    }

    /**
     * The popup is built once with handler as its callback and re-shown afterwards. The handler
     * below reads what 1, 2 and 3 as take a photo, choose from the album, and restore the default.
     */
    private void showCoverDialog() {
        if (dialog == null) {
            PopupContent popupContent = new PopupContent();
            popupContent.setWelcome("更改个人主页封面");
            popupContent.setButton1Text("拍照上传");
            popupContent.setButton2Text("从相册选择");
            popupContent.setButton3Text("恢复默认");
            popupContent.setButton4Text("取消");
            popupContent.setButton1Uri("");
            popupContent.setButton2Uri("");
            dialog = DialogUtils.showFourLinePopup(mContext, popupContent,
                    handler);
        } else {
            dialog.show();
        }
    }

    /**
     * Runs on the main thread for the cover popup's choices. The local uid shadows the field and
     * holds the signed-in user's index, because only the owner can change a cover; 0 sends the
     * user to login instead.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            int uid = app.getUserIndex();
            switch (msg.what) {
            case 1:
                if (uid == 0) {
                    Intent loginIntent = new Intent(mContext,
                            LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
                } else {
                    // The deep-link intent is started only if it resolved a target. The upload URL
                    // travels as an extra, and request code 0 makes onActivityResult reload the
                    // profile after a successful upload.
                    String url = "uploadmomentscapture://-1";
                    DeepLinkIntent i = new DeepLinkIntent(mContext, url);
                    if (i.handled) {
                        String extend = "https://www.service.example/qz/uback.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        i.putExtra("url", extend);
                        startActivityForResult(i, 0);
                    }
                }
                break;
            case 2:
                if (uid == 0) {
                    Intent loginIntent = new Intent(mContext,
                            LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
                } else {
                    String url = "uploadmomentalbum://-1";
                    DeepLinkIntent j = new DeepLinkIntent(mContext, url);
                    if (j.handled) {
                        String extend = "https://www.service.example/qz/uback.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        j.putExtra("url", extend);
                        startActivityForResult(j, 0);
                    }
                }
                break;
            case 3:
                // Needs no login check here, because the cover popup opens only on the owner's
                // profile.
                restoreDefaultCover();
                break;
            default:
                break;
            }
            return false;
        }
    });

    /**
     * Header geometry set in initData: the collapse range, its negative used as the translation
     * limit, and 1 divided by the range.
     */
    private int minHeaderHeight;
    private int minHeaderOffset;
    /**
     * Pre-Honeycomb only: how far the header has been scrolled with scrollTo, clamped to 0 through
     * minHeaderHeight.
     */
    private int scrollOffset;
    /**
     * Set in onPageSelected and read by refreshCurrentFragment; it stays 0 until the user changes
     * page.
     */
    private int currentPage;
    private int headerHeight;
    private float scaleFactor;
    /**
     * setTranslationY first appeared in API 11, so older devices move the header with scrollTo and
     * track the distance in scrollOffset.
     */
    public static final boolean preHoneycomb = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
    /**
     * Guards setupPager so the adapter is attached only on the first successful load.
     */
    private boolean tabsInitialized = false;
    private UserInfosDb userInfosDb;
    /**
     * Null until loadUserInfo succeeds; the message buttons depend on it.
     */
    private UserInfos userInfos;

    /**
     * Runs during a swipe. Each time, the page sliding into view gets the header's current visible
     * bottom so its list lines up before it settles. Moving from page 1 towards 2 gives position
     * 1, which is not less than 1, so page 2 is used; moving towards 0 gives position 0, so page 0
     * is used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (positionOffsetPixels > 0) {
            int currentItem = mViewPager.getCurrentItem();
            SparseArrayCompat<ListScrollListener> scrollTabHolders = pagerAdapter
                    .getFragments();
            ListScrollListener currentHolder;
            if (position < currentItem) {
                currentHolder = scrollTabHolders.valueAt(position);
            } else {
                currentHolder = scrollTabHolders.valueAt(position + 1);
            }
            if (currentHolder != null) {
                if (preHoneycomb) {
                    // The visible bottom is the header height minus the part scrolled away: a
                    // 600px header with scrollOffset 200 gives 400.
                    currentHolder.onHeaderScroll(header.getHeight()
                            - scrollOffset);
                    header.postInvalidate();
                } else {
                    // translationY is 0 or negative, so a 600px header translated by -200 reports
                    // a bottom of 400, the same value the older path produces.
                    currentHolder.onHeaderScroll((int) (header.getHeight() + header
                            .getTranslationY()));
                }
            }
        }
    }

    /**
     * Records the new page, pushes the current profile data to it, and aligns its list with the
     * header as it stands, so switching tabs never shows the list under a different header offset.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        ListScrollListener currentHolder = pagerAdapter.getFragments()
                .valueAt(position);
        if (currentHolder != null) {
            refreshCurrentFragment();
            if (preHoneycomb) {
                currentHolder.onHeaderScroll(header.getHeight() - scrollOffset);
                header.postInvalidate();
            } else {
                currentHolder.onHeaderScroll((int) (header.getHeight() + header
                        .getTranslationY()));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This fragment does not align to any header itself; the interface method is left empty.
     */
    @Override
    public void onHeaderScroll(int bottom) {
    }

    /**
     * Scroll events from pages other than the one shown are ignored, so lists scrolling offscreen
     * cannot move the shared header.
     */
    @Override
    public void onTabScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int pageIndex) {
        if (mViewPager.getCurrentItem() == pageIndex) {
            int scrollY = computeScrollOffset(view);
            if (preHoneycomb) {
                // Clamps the offset to 0 through minHeaderHeight: with a range of 200, scrollY 50
                // gives 50 and scrollY 350 gives 200.
                scrollOffset = -Math.max(-scrollY, minHeaderOffset);
                header.scrollTo(0, scrollOffset);
                header.postInvalidate();
            } else {
                // The top bar fades in once the header is fully collapsed.
                float deffact = -Math.max(-scrollY, minHeaderOffset)
                        * scaleFactor;
                // deffact equals scrollY times scaleFactor until the clamp, so the top bar shows
                // when the scroll is at least minHeaderHeight.
                if (scrollY >= minHeaderHeight) {
                    // topBarVisible ensures each fade starts only once per crossing, instead of
                    // restarting on every scroll event.
                    if (!topBarVisible) {
                        topBar.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0,
                                1);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setFillAfter(true);
                        topBar.startAnimation(alphaAnimation);
                        topBarVisible = !topBarVisible;
                    }
                } else {
                    if (topBarVisible) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setFillAfter(true);
                        topBar.startAnimation(alphaAnimation);
                        topBarVisible = !topBarVisible;
                        topBar.setVisibility(View.GONE);
                    }
                }
                // Translates the header upward by the scroll distance, but no further than
                // minHeaderOffset: scrollY 50 gives -50, and scrollY 350 with a range of 200 gives
                // -200.
                header.setTranslationY(Math.max(-scrollY, minHeaderOffset));
            }
        }
    }

    /**
     * Estimates how far a list has scrolled from its first visible child alone. It adds the hidden
     * part of that child, headerHeight once the first item is out of view, and the first visible
     * position times the child's height. With position 3, top -40, child height 100 and
     * headerHeight 600, the result is 40 + 600 + 300 = 940. An empty list returns 0.
     */
    public int computeScrollOffset(AbsListView view) {
        View firstVisiChild = view.getChildAt(0);
        if (firstVisiChild != null) {
            int firstVisiPos = view.getFirstVisiblePosition();
            int top = firstVisiChild.getTop();
            int offset = -top;
            if (firstVisiPos >= 1) {
                offset += headerHeight;
            }
            offset += firstVisiPos * firstVisiChild.getHeight();
            return offset;
        } else {
            return 0;
        }
    }

    /**
     * Tracks the top bar's faded state separately from its visibility, because setFillAfter keeps
     * the animated alpha after the fade ends.
     */
    private boolean topBarVisible = false;

    /**
     * Asks the server to restore the default cover while a progress dialog is shown. The dialog is
     * dismissed on both outcomes, and after a parsed reply the profile is reloaded so the header
     * picks up the new background.
     */
    private void restoreDefaultCover() {
        final AlertDialog uploadDialog = DialogUtils.showUploadDialog(
                mContext, "正在恢复默认背景...");
        
        String extuid = "https://www.service.example/qzq/ubacknormal.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        extuid = app.buildSignedUrl(extuid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());

        fh.get(extuid, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        uploadDialog.dismiss();
                        // A numeric reply still dismisses the progress dialog, but shows no
                        // message and does not reload.
                        if (!StringUtils.isNumeric((String) t)) {
                            JSONObject data_Obj;
                            try {
                                JSONTokener parser = new JSONTokener(
                                        (String) t);
                                data_Obj = (JSONObject) parser.nextValue();
                                String message = "";
                                if (data_Obj.has("message")) {
                                    message = data_Obj.getString("message");
                                }
                                // The message dialog appears even when the key is missing, in
                                // which case it shows an empty string.
                                DialogUtils.showMessageDialog(mContext, message);
                                loadUserInfo();
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "网络不给力！",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Checks the profile's uid: 0 means no one is signed in and the page fell back to that.
     * Settings results come back with request code 2.
     */
    private void openSettings() {
        if (uid == 0) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, loginIntent);
        } else {
            Intent i = new Intent(mContext, MineSettingActivity2.class);
            startActivityForResult(i, 2);
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 21 updates the introduction and 22 replaces
     * ueInfo; both return early without reloading, and any unknown code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Requests 0 to 2 continue to the login check and reload below.
            switch (requestCode) {
            case 0:
                loadUserInfo();
            case 1:
                loadUserInfo();
                break;
            case 2:
                break;
            case 21:
                // For requests 21 and 22 the result Intent is read without a null check, so those
                // activities must return data with RESULT_OK.
                String newIntro = data.getStringExtra("newIntro");
                if (newIntro != null) {
                    ueInfo.setDes(newIntro);
                    refreshCurrentFragment();
                }
                return;
            case 22:
                UserExtraInfo useinfo = (UserExtraInfo) data
                        .getParcelableExtra("ueInfo");
                if (useinfo != null) {
                    ueInfo = useinfo;
                    refreshCurrentFragment();
                }
                return;
            default:
                return;
            }
            // A finished activity may have signed the user out, for example from settings. The
            // host activity is then cast to MainPageActivity3 to switch to the home tab, which
            // assumes the fragment lives there.
            if (app.getUserIndex() == 0) {
                MainPageActivity3 activity = (MainPageActivity3) getActivity();
                activity.selectHomeTab();
            }
            loadUserInfo();
        }
    }

    /**
     * Pushes the current ueInfo and uid to the page at currentPage through the update method its
     * type provides; a type not listed here receives nothing. valueAt relies on the map holding
     * keys 0 to 3 in order.
     */
    private void refreshCurrentFragment() {
        ListScrollListener fragment = pagerAdapter.getFragments().valueAt(
                currentPage);
        if (fragment != null) {
            if (fragment instanceof MinePubTaskFragment2) {
                ((MinePubTaskFragment2) fragment).updateUser(ueInfo, uid);
            } else if (fragment instanceof MineAwardPhotoFragment) {
                ((MineAwardPhotoFragment) fragment).updateUser(ueInfo, uid);
            } else if (fragment instanceof MineFollowedFragment) {
                ((MineFollowedFragment) fragment).updateUserInfo(ueInfo,
                        uid);
            } else if (fragment instanceof MineFollowFragment) {
                ((MineFollowFragment) fragment).updateUser(ueInfo, uid);
            } else if (fragment instanceof MineQiuShangFragment) {
                ((MineQiuShangFragment) fragment).updateUserInfo(ueInfo,
                        uid);
            } else if (fragment instanceof MineShangbaFragment) {
                ((MineShangbaFragment) fragment).updateUserInfo(ueInfo,
                        uid);
            }
        }
    }

    /**
     * Runs when a show or hide transaction reveals the fragment again. Unless it was opened with
     * from == 1, it reloads so the header follows the signed-in account, then refreshes the page
     * shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (from != 1) {
                loadUserInfo();
            }
            refreshCurrentFragment();
        }
    }

    /**
     * Sends a follow request for idol with the session cookie. On stat "ok" it switches the icon
     * to the followed image, and in every parsed case it shows the server's msg text, which may be
     * empty.
     */
    private void followUser(int idol) {
        String url = app.buildSignedUrl("https://www.service.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
                .replace("USER_ID", idol + "");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        if (!StringUtils.isNumeric((String) t)) {
                            JSONObject data_Obj;
                            try {
                                JSONTokener parser = new JSONTokener(
                                        (String) t);
                                data_Obj = (JSONObject) parser.nextValue();
                                String follow = "";
                                String message = "";
                                if (data_Obj.has("stat")) {
                                    follow = data_Obj.getString("stat");
                                }
                                if (data_Obj.has("msg")) {
                                    message = data_Obj.getString("msg");
                                }
                                if (follow.equals("ok")) {
                                    btnFollow
                                            .setImageResource(R.drawable.followed);
                                }
                                DialogUtils
                                        .showMessageDialog(mContext, message);
                            } catch (JSONException e) {
                            } catch (ClassCastException cce) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        Toast.makeText(mContext, "网络不给力！",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Opens a private chat with the displayed user. The server must answer with stat "ok" first;
     * then the peer's name and portrait are saved locally and the conversation starts, connecting
     * to RongIM with the stored token if the app is not connected yet.
     */
    private void startConversation2(final UserInfos userinfos) {
        if (userinfos == null) {
            return;
        }
        String urlString = "https://www.service.example/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll(
                "TOUSER_ID", userinfos.getUserid());
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(urlString,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(
                            Object t) {
                        super.onSuccess(t);
                        // A numeric body skips the JSON branch entirely, so nothing happens and no
                        // message is shown.
                        boolean isJson = StringUtils
                                .isNumeric((String) t);
                        try {
                            if (!isJson) {
                                JSONObject data_Obj = null;
                                JSONTokener parser = new JSONTokener(
                                        (String) t);
                                data_Obj = (JSONObject) parser
                                        .nextValue();
                                String stat = "";
                                if (data_Obj.has("stat")) {
                                    stat = data_Obj
                                            .getString("stat");
                                }
                                if (stat.equals("ok")) {
                                    userInfosDb.saveUserInfo(
                                            userinfos.getUserid(),
                                            userinfos.getUsername(),
                                            userinfos
                                                    .getPortrait()
                                                    .contains(
                                                            "http://") ? userinfos
                                                    .getPortrait()
                                                    : "http://"
                                                            + OssConfig.ossBucketHost
                                                            + "/"
                                                            + userinfos
                                                                    .getPortrait());
                                    // app.ready is shared across the application: it is set true
                                    // after a successful connect and false on any connect error,
                                    // so later calls can skip reconnecting.
                                    if (app.ready) {
                                        RongIM.getInstance()
                                                .startConversation(
                                                        mContext,
                                                        Conversation.ConversationType.PRIVATE,
                                                        userinfos.getUserid(),
                                                        userinfos.getUsername());
                                    } else {
                                        SharedPreferences preferences = mContext
                                                .getSharedPreferences(
                                                        "userInfo",
                                                        Context.MODE_PRIVATE);
                                        final String token = preferences
                                                .getString(
                                                        "rongIM_token",
                                                        "");
                                        // With no stored token there is no way to connect, so the
                                        // tap ends silently.
                                        if (!token
                                                .equals("")) {
                                            RongIM.connect(
                                                    token,
                                                    new RongIMClient.ConnectCallback() {
                                                        @Override
                                                        public void onSuccess(
                                                                String result) {
                                                            app.ready = true;
                                                            RongIM.getInstance()
                                                                    .startConversation(
                                                                            mContext,
                                                                            Conversation.ConversationType.PRIVATE,
                                                                            userinfos
                                                                                    .getUserid(),
                                                                            userinfos
                                                                                    .getUsername());
                                                        }

                                                        @Override
                                                        public void onError(
                                                                RongIMClient.ErrorCode errorCode) {
                                                            app.ready = false;
                                                        }

                                                        // A rejected token marks the client not ready and
                                                        // hands the old token to RongIMUtils.regetToken to
                                                        // obtain a replacement; this tap does not open a
                                                        // conversation.
                                                        @Override
                                                        public void onTokenIncorrect() {
                                                            app.ready = false;
                                                            RongIMUtils
                                                                    .regetToken(
                                                                            app,
                                                                            mContext,
                                                                            token);
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(
                            Throwable t, int errorNo,
                            String strMsg) {
                        // Unlike the other requests, failure here shows the error message from the
                        // HTTP layer instead of the fixed network toast.
                        super.onFailure(t, errorNo,
                                strMsg);
                        Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Opens the VIP page only if the deep link resolves. Request code 1 makes a successful return
     * reload the profile, so a new VIP status shows in the header.
     */
    private void openVipPage() {
        String url = "qzweb://11&/&www.service.example/qzweb/app/vip.php?s=1";
        DeepLinkIntent j = new DeepLinkIntent(mContext, url);
        if (j.handled) {
            startActivityForResult(j, 1);
        }
    }

    /**
     * Only replaces the reference. Views and the child pages see it on the next bindUserInfo or
     * refreshCurrentFragment call, and the next loadUserInfo that includes "profile" writes into
     * this object.
     */
    public void setUeInfo(UserExtraInfo ueInfo) {
        this.ueInfo = ueInfo;
    }
}
