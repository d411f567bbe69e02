/*
 * Shows a paged list of followed users, either the signed-in user's own (userId 0) or another
 * user's, under a placeholder header and a profile header picked by role. onCreate fetches the
 * first page, and onRefresh and onLoadMore fetch later pages; each is a signed GET with a cookie
 * header. Results are parsed into followData and shown through FollowedAdapter, whose row actions
 * come back as messages to mHandler. The success callbacks use adapter and listView, which
 * onCreateView creates, so the view must exist before a response arrives. Scroll positions go to
 * scrollTabHolder and are restored by restoreScrollPosition.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.MainPageActivity3;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineFollowFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    // below API level 11 scroll changes are also forwarded from touch events
    public static final boolean isLegacySdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * First visible position and its top offset, saved by ScrollListener whenever scrolling comes
     * to rest and read by restoreScrollPosition.
     */
    private int savedFirstVisible;
    private int savedTop;
    /**
     * Holds the parsed list and the paging offset; onRefresh clears it, and onLoadMore reads
     * getBegin() from it for the next request.
     */
    private UserInfoList followData;
    private FollowedAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Context mContext;
    private PhotoApplication app;
    /**
     * 0 selects the ufollow.php request; any other value selects otherfollow.php with this id as
     * uid.
     */
    private int userId;
    private int mPosition;
    private UserExtraInfo userInfo;
    /**
     * 90dp converted to pixels once in onCreate; restoreScrollPosition compares the header offset
     * against it.
     */
    private int loadMoreThreshold;
    private LoadMoreListView listView;
    /**
     * Only one of the two is attached to the list, chosen in setupListAdapter, but both get their
     * texts filled in onCreateView.
     */
    private View companyHeader, selfHeader;
    /**
     * mHandler is given only to FollowedAdapter in this file. arg1 carries a user id for cases 2
     * and 3. Returning false lets the Handler's own handleMessage run after the callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int uid = msg.arg1;
            switch (msg.what) {

                case 1:
                    // Case 1 finds the row's image by the tag in arg2 and switches it to the
                    // follow drawable.
                    ImageView iv = (ImageView) listView.findViewWithTag(msg.arg2);
                    iv.setImageResource(R.drawable.follow);
                    break;

                case 2:
                    followUser(uid);
                    break;

                case 3:
                    DeepLinkIntent intent = new DeepLinkIntent(mContext,
                            "qzspace://" + msg.arg1);
                    if (intent.handled)
                        startActivity(intent);

                    break;
            }
            return false;
        }
    });

    /** Arguments as onCreate reads them: the tab position and the user whose list is shown. */
    public static MineFollowFragment newInstance(int position, int uid) {
        MineFollowFragment f = new MineFollowFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("uid", uid);
        f.setArguments(b);
        return f;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, so the first page is requested before onCreateView builds the
        // list.
        app = (PhotoApplication) getActivity().getApplication();
        mContext = getActivity();
        followData = new UserInfoList();

        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
            userId = getArguments().getInt("uid", 0);
            // newInstance never puts "ueinfo", so fragments made there end up with the empty
            // UserExtraInfo below.
            userInfo = getArguments().getParcelable("ueinfo");
        }

        if (userInfo == null)
            userInfo = new UserExtraInfo();

        // For example, with a density of 2 this would be 180 px; the same pixel value is reused on
        // every restore.
        loadMoreThreshold = DisplayUtil.dip2px(mContext, 90);

        loadFollowList();
    }

    /**
     * 加载用户关注的列表
     */
    private void loadFollowList() {
        String request;
        // Only FOLLOW, BEGIN, STEP and USER_ID are substituted here; the remaining placeholders go
        // to buildSignedUrl as they are. This always asks for the first page: offset 0 and page
        // size 16.
        if (userId == 0) {
            request = "https://www.photo-server.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("FOLLOW", "1").replace("BEGIN", "0")
                    .replace("STEP", "16");
        } else {
            request = "https://www.photo-server.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("FOLLOW", "1").replace("BEGIN", "0")
                    .replace("STEP", "16").replace("USER_ID", userId + "");
        }

        String signedUrl = app.buildSignedUrl(request);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());

        fh.get(signedUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The success callback assumes adapter already exists; it is created in
                // setupListAdapter, which onCreateView calls.
                followData.readData((String) o);
                adapter.setList(followData.getmList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,
                             android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Header order matters: the placeholder goes in first at list position 0, and the profile
        // header added in setupListAdapter lands at position 1, which restoreScrollPosition
        // targets.
        View rv = inflater.inflate(R.layout.fragment_loadmore_list, null);
        listView = (LoadMoreListView) rv.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);

        refreshLayout = (SwipeRefreshLayout) rv.findViewById(R.id.swip_index);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        View placeholderView = inflater.inflate(
                R.layout.view_header_placeholder, listView, false);
        listView.addHeaderView(placeholderView);

        companyHeader = inflater.inflate(R.layout.view_company_info, listView, false);
        // Both headers are filled now so that either one is ready when updateUser or
        // onActivityResult shows it again.
        showCompanyInfo();


        selfHeader = inflater.inflate(R.layout.view_self_info, listView, false);
        showSelfIntro();

        setupListAdapter();

        return rv;
    }


    /**
     * Replaces the shown user and refreshes the header text that matches the new role. The header
     * attached to the list stays the one chosen in setupListAdapter. onRefresh then reloads from
     * offset 0 for the new id.
     */
    public void updateUser(UserExtraInfo ueInfo, int uid) {
        this.userId = uid;
        this.userInfo = ueInfo;

        if (userInfo.getRole().equals("1"))
            showCompanyInfo();
        else
            showSelfIntro();

        onRefresh();

    }

    private void showCompanyInfo() {
        TextView tv = (TextView) companyHeader.findViewById(R.id.company_name);
        // An empty name or address is replaced by a fixed prompt text, so the header never shows a
        // blank line.
        tv.setText(userInfo.getName().equals("") ? "您还未填写公司名称" : userInfo.getName());

        tv = (TextView) companyHeader.findViewById(R.id.company_addr);
        tv.setText(userInfo.getAddr().equals("") ? "您还未填写公司地址" : userInfo.getAddr());

        companyHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CompanyInfoActivity.class);
                i.putExtra("ueInfo", userInfo);
                i.putExtra("touid", userId);
                // From SpaceActivity6 the result returns to this fragment's onActivityResult as
                // request 22. From MainPageActivity3 the request goes through the outermost parent
                // fragment, so that fragment receives the result instead.
                if (mContext instanceof SpaceActivity6) {
                    startActivityForResult(i, 22);
                } else if (mContext instanceof MainPageActivity3) {
                    findRootFragment().startActivityForResult(i, 22);
                }
            }
        });
    }

    private void showSelfIntro() {
        TextView tv;
        tv = (TextView) selfHeader.findViewById(R.id.self_intro);
        tv.setText(userInfo.getDes().equals("") ? "您还没有简介" : userInfo.getDes());

        // Only when the shown user matches the application's current user index does the header
        // open the editor; otherwise the self_icon image is hidden and no click listener is set.
        if (userId == app.getUserIndex()) {
            selfHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, SelfInfoActivity.class);
                    i.putExtra("intro", userInfo.getDes());
                    i.putExtra("title", "个人简介");
                    i.putExtra("key", "des");

                    if (mContext instanceof SpaceActivity6) {
                        startActivityForResult(i, 21);
                    } else if (mContext instanceof MainPageActivity3) {
                        findRootFragment().startActivityForResult(i, 21);
                    }
                }
            });
        } else {
            ImageView iv = (ImageView) selfHeader.findViewById(R.id.self_icon);
            iv.setVisibility(View.GONE);
        }
    }

    private void setupListAdapter() {
        // Role "1" picks the company header; any other role picks the self-intro header. This
        // happens once per view creation.
        if (userInfo.getRole().equals("1"))
            listView.addHeaderView(companyHeader);
        else
            listView.addHeaderView(selfHeader);

        adapter = new FollowedAdapter(mContext,
                followData.getmList(), mHandler);

        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity hostActivity = getActivity();

        // Only RESULT_OK results are handled, and a missing extra leaves the current values
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 21: // self introduction edited
                    // Request 21 comes from the self-intro editor and returns its text as
                    // "newIntro".
                    String newDes = data.getStringExtra("newIntro");
                    if (newDes != null) {
                        userInfo.setDes(newDes);
                        showSelfIntro();
                    }
                    break;

                case 22: // company info edited
                    // Request 22 returns a whole UserExtraInfo that replaces userInfo before the
                    // company header is redrawn.
                    UserExtraInfo newExInfo = data.getParcelableExtra("ueInfo");
                    if (newExInfo != null) {
                        userInfo = newExInfo;
                        showCompanyInfo();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setting this listener replaces any earlier one, so ScrollListener forwards every event
        // on to listView itself.
        listView.setOnScrollListener(new ScrollListener());

        listView.setDividerHeight(0);
        if (isLegacySdk) {
            // On pre-Honeycomb devices every touch also reports a scroll with all values zero.
            // Returning false leaves the touch to the list.
            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (scrollTabHolder != null)
                        scrollTabHolder.onListScroll(listView, 0, 0, 0, mPosition);
                    return false;
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        String request;
        if (userId == 0)
            request = "https://www.photo-server.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("FOLLOW", "1").replace("BEGIN", "0")
                    .replace("STEP", "16");
        else
            request = "https://www.photo-server.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("FOLLOW", "1").replace("BEGIN", "0")
                    .replace("STEP", "16").replace("USER_ID", userId + "");

        String signedUrl = app.buildSignedUrl(request);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(signedUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.v("MineFollowedActivity", (String) o);

                followData.clear();
                followData.readData((String) o);

                // The spinner is stopped only while the layout is on screen; onFailure stops it
                // without that check.
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }

                // The adapter is created here if the view built none, so a refresh alone can also
                // set the list up.
                if (adapter == null) {
                    adapter = new FollowedAdapter(mContext,
                            followData.getmList(), mHandler);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(followData.getmList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.v("MineFollowedActivity", strMsg);
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onLoadMore() {
        String request;
        if (userId == 0)
            request = "https://www.photo-server.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("FOLLOW", "1")
                    .replace("BEGIN", "" + followData.getBegin())
                    .replace("STEP", "16");
        else
            request = "https://www.photo-server.example/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("FOLLOW", "1")
                    .replace("BEGIN", "" + followData.getBegin())
                    .replace("STEP", "16")
                    .replace("USER_ID", userId + "");

        String signedUrl = app.buildSignedUrl(request);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(signedUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.v("MineFollowedActivity", (String) o);

                // readData returns the number of items in this response. For example, 16 means a
                // full page, so an empty footer message keeps loading possible, while 7 shows the
                // no-more-data text.
                int size = followData.readData((String) o);

                // a full page means more data may follow
                if (size == 16) {
                    listView.onLoadComplete("");
                } else {
                    listView.onLoadComplete("没有更多数据");
                }

                adapter.setList(followData.getmList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.v("MineFollowedActivity", strMsg);
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                // A failed load still ends the footer's loading state, so the user can try again.
                listView.onLoadComplete("");
            }
        });

    }

    /**
     * The implementation is empty; this fragment reports its scrolling through scrollTabHolder but
     * does not react to other pages.
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount, int pagePosition) {
        // nothing

    }

    @Override
    public void restoreScrollPosition(int mPositionWeight) {
        // restore scroll position
        if (mPositionWeight != 0 || listView.getFirstVisiblePosition() < 1) {
            if (mPositionWeight > loadMoreThreshold)
                listView.setSelectionFromTop(1, mPositionWeight);
            else {
                if (savedFirstVisible == 0)
                    listView.setSelectionFromTop(1, mPositionWeight);
                else
                    listView.setSelectionFromTop(savedFirstVisible, savedTop);
            }
        }
    }

    private void followUser(int uid) {
        // Sends the follow request for the given id; idol is the only value filled in here.
        String request = "https://www.photo-server.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("USER_ID", uid + "");

        String signedUrl = app.buildSignedUrl(request);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());

        fh.get(signedUrl,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        // A numeric reply shows nothing. Any other reply is parsed as a JSON
                        // object and its "msg", or an empty string, is shown in a dialog. A reply
                        // that is not a JSON object throws and is silently ignored.
                        if (!StringUtils.isNumeric((String) t)) {
                            try {
                                JSONObject jo = (JSONObject) new JSONTokener(
                                        (String) t).nextValue();
                                String msg = "";
                                if (jo.has("stat")) {
                                    jo.getString("stat");
                                }

                                if (jo.has("msg")) {
                                    msg = jo.getString("msg");
                                } else {
                                    msg = "";
                                }

                                DialogUtils.showMessageDialog(mContext, msg);

                            } catch (JSONException | ClassCastException e) {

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
     * Starts at the direct parent and climbs to the topmost fragment, so it needs a parent
     * fragment; without one cur would be null.
     */
    private Fragment findRootFragment() {
        Fragment cur = getParentFragment();
        while (cur.getParentFragment() != null) {
            cur = cur.getParentFragment();
        }
        return cur;
    }

    /**
     * Keeps the saved scroll position up to date and passes scroll events both to the tab holder
     * and to listView's own handlers.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            listView.onScrollStateChanged(view, scrollState);
            // 0 is the idle state. When no child is laid out, the top offset is saved as 0.
            if (scrollState == 0) {
                savedFirstVisible = view.getFirstVisiblePosition();
                View v = view.getChildAt(0);
                savedTop = (v == null) ? 0 : v.getTop();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // mPosition tells the holder which tab page scrolled.
            if (scrollTabHolder != null)
                scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

            listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
