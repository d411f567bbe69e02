/*
 * Shows a user's photos grouped by day in a pull-to-refresh, load-more list, with a profile header
 * above them. onCreate empties the SpacePicDb store and requests the first 32 photos. Each
 * response goes to picDb.readpic; refreshGroups then rebuilds the adapter's day groups from picDb,
 * and bindDateRow lays each group out as rows of four thumbnails. onRefresh clears the store and
 * reloads from offset 0, while onLoadMore asks for the next 32 starting at picDb.begin. Scroll
 * position is saved when the list comes to rest and is reused by onHeaderScrolled to position the
 * list, while every scroll is forwarded to scrollTabHolder.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PhotoShowActivity2;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.MineFragment6;
import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.model.SpacePicDb;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the refresh listener and load-more listener for its own views, which onCreateView wires
 * to onRefresh and onLoadMore.
 */
public class MineAwardPhotoFragment extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
    ////////////////// View //////////////////
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Two alternative profile headers. setupList attaches only one of them, chosen by userInfo's
     * role, but onCreateView fills both.
     */
    private View selfInfoView;
    private View companyInfoView;
    ////////////////// View //////////////////

    private Context mContext;
    private PhotoApplication app;
    /**
     * Tab index from the arguments. It is sent to scrollTabHolder with every scroll event, and the
     * value 10 suppresses the profile header in setupList.
     */
    private int mPosition;
    private int page = 1;
    public List<SpacePic> pics = new ArrayList<SpacePic>();
    /**
     * Maps a day string to that day's photos. refreshGroups replaces it wholesale from picDb on
     * every response.
     */
    private Map<String, List<SpacePic>> groupedPics = new LinkedHashMap<String, List<SpacePic>>();
    /**
     * True below API 11. In that case onActivityCreated adds a touch listener that forwards a zero
     * scroll to scrollTabHolder.
     */
    public static final boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Pixel value of dip2px(90f), computed in onCreate. onHeaderScrolled compares header offsets
     * against it.
     */
    private int headerThreshold;
    /**
     * Written only by ScrollListener when scrolling stops: the first visible adapter position and
     * its top in pixels. onHeaderScrolled replays them.
     */
    private int savedFirstVisible;
    private int savedTopOffset;
    /**
     * Number of list rows as counted in refreshGroups: one per day plus one per full set of four
     * photos.
     */
    private int rowCount;
    /**
     * Whose photos and profile are shown. A value of 0 in the arguments means the signed-in user
     * from app.getUserIndex().
     */
    private int userId;
    private UserExtraInfo userInfo;
    ArrayList<String> names = new ArrayList<String>();
    /**
     * Holds the parsed responses: readpic adds a page, clear empties it, and begin supplies the
     * next load-more offset.
     */
    private SpacePicDb picDb;
    private boolean hideHeader = false;

    public RewardAdapter adapter;

    /**
     * onCreate reads the arguments back under the same keys. No user info is stored here, so
     * onCreate substitutes an empty UserExtraInfo.
     */
    public static Fragment newInstance(int position, int tuid, boolean hideHeader) {
        MineAwardPhotoFragment f = new MineAwardPhotoFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid", tuid);
        b.putBoolean("nohead", hideHeader);
        f.setArguments(b);

        return f;
    }

    /**
     * Unlike newInstance, this stores no "nohead" flag, so hideHeader stays false and the
     * placeholder header is attached.
     */
    public static Fragment newInstanceWithUserInfo(int position, int tuid, UserExtraInfo ueInfo) {
        MineAwardPhotoFragment f = new MineAwardPhotoFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid", tuid);
        b.putParcelable("ueinfo", ueInfo);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PhotoApplication) getActivity().getApplication();
        mContext = getActivity();
        picDb = new SpacePicDb(mContext, app);
        picDb.clear();    // 打开就清除数据库
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
            userId = getArguments().getInt("tuid", 0);
            hideHeader = getArguments().getBoolean("nohead", false);
            userInfo = getArguments().getParcelable("ueinfo");
        }
        if (userInfo == null) {
            userInfo = new UserExtraInfo();
        }
        if (userId == 0) {
            userId = app.getUserIndex();
        }
        headerThreshold = DisplayUtil.dip2px(mContext, 90f);
        // The request starts here rather than in onCreateView. Its success callback uses adapter,
        // which onCreateView creates.
        loadFirstPage();
    }

    public void loadFirstPage() {
        String urlPath = "https://www.photoapp.example/qz/uphoto.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Fills in the user, offset 0 and page size 32 before app.buildSignedUrl signs the URL.
        String url = urlPath.replace("USER_ID", "" + userId).replace("BEGIN", "0").replace("STEP", "32");
        String urlSigned = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        // Every request in this class sends the app's cookie JSON as the Cookie header.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlSigned, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // No clear is needed here because onCreate has already emptied picDb.
                picDb.readpic((String) o);
                refreshGroups();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupList() {
        // Tab position 10 gets no profile header. Otherwise role "1" selects the company view and
        // any other role selects the self-intro view. This runs after onCreateView attaches the
        // placeholder, so when both are attached the profile header is adapter position 1.
        if (mPosition != 10) {
            if (userInfo.getRole().equals("1")) {
                listView.addHeaderView(companyInfoView);
            } else {
                listView.addHeaderView(selfInfoView);
            }
        }
        // The adapter starts empty; refreshGroups fills it once a response arrives.
        adapter = new RewardAdapter(mContext);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_loadmore_list, null);
        listView = (LoadMoreListView) v.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);
        // Pauses image loading during a fling and passes scroll events on to the list's own
        // handlers. onActivityCreated later replaces this listener with ScrollListener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        listView.onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }));
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swip_index);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // The placeholder header reserves space at the top of the list. When hideHeader is true it
        // is inflated but not attached.
        View header = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        if (!hideHeader) {
            listView.addHeaderView(header);
        }
        // add a footer placeholder
        View footer = LayoutInflater.from(mContext).inflate(R.layout.view_footer_placeholder, listView, false);
        footer.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        listView.addFooterView(footer);

        // Both profile views are filled before setupList, so whichever one is attached already
        // shows userInfo's text.
        companyInfoView = inflater.inflate(R.layout.view_company_info, listView, false);
        fillCompanyInfo();
        selfInfoView = inflater.inflate(R.layout.view_self_info, listView, false);
        fillSelfInfo();

        setupList();

        return v;
    }

    @Override
    public void onActivityResult(int reqCode, int retCode, Intent intent) {
        super.onActivityResult(reqCode, retCode, intent);
        Activity act = getActivity();
        // Request code 21 comes from the self-intro editor opened in fillSelfInfo, and 22 from the
        // company editor opened in fillCompanyInfo. Any result other than RESULT_OK is ignored.
        if (retCode == act.RESULT_OK) {
            switch (reqCode) {
                case 21:
                    // Only the description changes. The edited info is pushed to the outermost
                    // parent fragment, which is cast to MineFragment6.
                    String result = intent.getStringExtra("newIntro");
                    if (result != null) {
                        userInfo.setDes(result);
                        fillSelfInfo();
                        ((MineFragment6) getTopParentFragment()).setUeInfo(userInfo);
                    }
                    break;
                case 22:
                    // The company editor returns a whole UserExtraInfo, which replaces the current
                    // one.
                    UserExtraInfo ue = intent.getParcelableExtra("ueInfo");
                    if (ue != null) {
                        userInfo = ue;
                        fillCompanyInfo();
                        ((MineFragment6) getTopParentFragment()).setUeInfo(userInfo);
                    }
                    break;
            }
        }
    }

    /**
     * Refills only the header view that matches the new role. It does not change which header is
     * attached, since setupList already decided that.
     */
    public void updateUser(UserExtraInfo userInfo, int userId) {
        this.userId = userId;
        this.userInfo = userInfo;
        if (this.userInfo.getRole().equals("1")) {
            fillCompanyInfo();
        } else {
            fillSelfInfo();
        }

    }

    private void fillCompanyInfo() {
        ((TextView) companyInfoView.findViewById(R.id.company_name)).setText(userInfo.getName().equals("") ? "您还未填写公司名称"
                : userInfo.getName());
        ((TextView) companyInfoView.findViewById(R.id.company_addr)).setText(userInfo.getAddr().equals("") ? "您还未填写公司地址"
                : userInfo.getAddr());
        companyInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineAwardPhotoFragment.this.mContext, CompanyInfoActivity.class);
                intent.putExtra("ueInfo", MineAwardPhotoFragment.this.userInfo);
                intent.putExtra("touid", MineAwardPhotoFragment.this.userId);
                startActivityForResult(intent, 22);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
            }
        });
    }

    /**
     * Only the signed-in user's own profile is made clickable for editing, with request code 21;
     * for other users the edit icon is hidden. Each call after an edit sets a new listener.
     */
    private void fillSelfInfo() {
        ((TextView) selfInfoView.findViewById(R.id.self_intro)).setText(userInfo.getDes().equals("") ? "您还没有简介" : userInfo.getDes());
        if (userId == app.getUserIndex()) {
            selfInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelfInfoActivity.class);
                    intent.putExtra("intro", userInfo.getDes());
                    intent.putExtra("title", "个人简介");
                    intent.putExtra("key", "des");
                    startActivityForResult(intent, 21);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }
            });
        } else {
            //不是本人则隐藏“编辑”图标
            ((ImageView) selfInfoView.findViewById(R.id.self_icon)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the listener set in onCreateView, so from here on scroll state is saved and
        // forwarded through ScrollListener.
        listView.setOnScrollListener(new ScrollListener());
        listView.setDividerHeight(0);
        if (preHoneycomb) {
            // Returns false so the list still handles the touch itself.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (scrollTabHolder != null) {
                        scrollTabHolder.onTabScroll(listView, 0, 0, 0, mPosition);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onHeaderScrolled(int y) {
        // A zero offset while the list is already past its first row leaves the list where it is.
        if (y == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }

        // Past the threshold, adapter position 1 is pinned at offset y; for example, with a
        // threshold of 270 px and y = 300 this calls setSelectionFromTop(1, 300). At or below the
        // threshold, a list last left at the top also follows y. Otherwise the resting position
        // saved by ScrollListener is restored.
        if (y > headerThreshold) {
            listView.setSelectionFromTop(1, y);
        } else {
            if (savedFirstVisible == 0)
                listView.setSelectionFromTop(1, y);
            else
                listView.setSelectionFromTop(savedFirstVisible, savedTopOffset);
        }
    }

    /**
     * Empty: this fragment only sends tab scroll events and does not react to them.
     */
    @Override
    public void onTabScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    /**
     * Records where the list came to rest, forwards each scroll to scrollTabHolder tagged with
     * mPosition, and then passes it to the list's own handler.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            listView.onScrollStateChanged(view, scrollState);
            if (scrollState == SCROLL_STATE_IDLE) {
                savedFirstVisible = view.getFirstVisiblePosition();
                // getChildAt(0) is the topmost visible view, and its top is the offset replayed
                // later. An empty list stores 0.
                View headerView = view.getChildAt(0);
                savedTopOffset = headerView != null ? headerView.getTop() : 0;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollTabHolder != null) {
                scrollTabHolder.onTabScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }
            listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    @Override
    public void onRefresh() {
        // Same request as loadFirstPage, but the success path clears picDb first, so a reload from
        // offset 0 replaces the stored data instead of appending to it.
        String urlPath = "https://www.photoapp.example/qz/uphoto.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String url = urlPath.replace("USER_ID", "" + userId).replace("BEGIN", "0").replace("STEP", "32");
        String urlSigned = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlSigned, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                picDb.clear();
                picDb.readpic((String) o);
                refreshGroups();
                // Both outcomes stop the refresh spinner, but only while it is on screen.
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                if (swipeRefresh.isShown())
                    swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMore() {

        String urlPath = "https://www.photoapp.example/qz/uphoto.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The offset is read from picDb.begin as it stands after earlier readpic calls; the page
        // size stays 32.
        String url = urlPath.replace("USER_ID", "" + userId).replace("BEGIN", "" + picDb.begin).replace("STEP", "32");
        String urlSigned = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlSigned, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                picDb.readpic((String) o);
                refreshGroups();
                listView.onLoadComplete("");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                listView.onLoadComplete("");
                Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void refreshGroups() {
        // Rebuilds everything from picDb on every response, so the adapter reflects the whole
        // store and not just the latest page.
        groupedPics = picDb.getDataByDatetime();
        // Example: days with 5 and 3 photos give (1 + 5/4) + (1 + 3/4) = 2 + 1 = 3.
        rowCount = 0;
        for (Map.Entry<String, List<SpacePic>> entry : groupedPics.entrySet()) {
            rowCount += 1; //每天数据占一头
            List<SpacePic> list = entry.getValue();
            rowCount += list.size() / 4;
        }
        adapter.clear();
        // Adds one adapter item per day, in the map's iteration order.
        for (Map.Entry<String, List<SpacePic>> entry : groupedPics.entrySet()) {
            DateGroup dg = new DateGroup(entry.getKey(), entry.getValue());
            adapter.add(dg);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Resource id 0 is enough because getView inflates space_item_reward itself.
     */
    public class RewardAdapter extends ArrayAdapter<DateGroup> {
        public RewardAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long startTime = System.currentTimeMillis();

            // A recycled row still holds its old thumbnails; bindDateRow removes them before
            // rebuilding.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.space_item_reward, null);
            }
            String date = getItem(position).date;
            List<SpacePic> list = getItem(position).list;
            bindDateRow(convertView, date, list, position);

            long time = System.currentTimeMillis() - startTime;
            Log.v("getItem", "应赏者" + time);
            return convertView;
        }
    }

    /**
     * Pairs a day key with its photos so they form one adapter item.
     */
    private class DateGroup {
        public String date;
        public List<SpacePic> list;

        public DateGroup(String date, List<SpacePic> list) {
            this.date = date;
            this.list = list;
        }
    }

    /**
     * Fills one day row: the day, month and weekday come from dayString, then the thumbnails
     * follow four per row.
     */
    public void bindDateRow(View convertView, String dayString, List<SpacePic> pics, int position) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            // Expects yyyy-MM-dd. If parsing fails, date stays the current time, so the row shows
            // today's date.
            date = dateFormat.parse(dayString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        TextView txtDay = (TextView) convertView.findViewById(R.id.space_item_day);
        // The day of month is zero-padded to two digits, so 7 becomes "07".
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            txtDay.setText("0" + c.get(Calendar.DAY_OF_MONTH));

        } else {
            txtDay.setText("" + c.get(Calendar.DAY_OF_MONTH));
        }
        TextView txtMonth = (TextView) convertView.findViewById(R.id.space_item_month);
        // Calendar.MONTH is 0-based, so March (2) shows as 3月.
        txtMonth.setText(c.get(Calendar.MONTH) + 1 + "月");
        TextView txtWeek = (TextView) convertView.findViewById(R.id.space_item_week);
        // Full weekday name in the device's default locale.
        DateFormat df = new SimpleDateFormat("EEEE");
        String week = df.format(date);
        txtWeek.setText("" + week);
        LinearLayout layoutPics = (LinearLayout) convertView.findViewById(R.id.space_item_pic);
        layoutPics.setPadding(0, DisplayUtil.dip2px(mContext, 4f), DisplayUtil.dip2px(mContext, 3f),
                DisplayUtil.dip2px(mContext, 10f));

        //每次都恢复初始值
        layoutPics.removeAllViews();
        // 图片数量可以变化
        int rowNumber = pics.size() / 4; // 每行4张图
        // There is always one more row than there are full groups of four: 5 photos give 2 rows (4
        // + 1), and 8 photos give 3 rows, the third holding no images.
        rowNumber++; // 最后一行

        int i;
        for (i = 0; i < rowNumber; i++) {
            LinearLayout layoutRows = new LinearLayout(mContext);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutRows.setOrientation(LinearLayout.HORIZONTAL);
            layoutRows.setLayoutParams(p);
            // Each cell is a quarter of the display width left after subtracting dip2px(66f) and
            // dip2px(16f). For example, if those total 246 px on a 1080 px screen, each cell is
            // 208 px square.
            int imageSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 66f) - DisplayUtil
                    .dip2px(mContext, 16f)) / 4;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
            lp.rightMargin = DisplayUtil.dip2px(mContext, 3f);
            lp.topMargin = DisplayUtil.dip2px(mContext, 7f);
            for (int j = 0; j < 4; j++) {
                // Index i * 4 + j walks the list row by row, and this check skips the empty cells
                // in the last row.
                if (i * 4 + j < pics.size()) {
                    final SpacePic ack = pics.get(i * 4 + j);
                    ImageView image = new ImageView(mContext);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setLayoutParams(lp);
                    image.setPadding(1, 1, 1, 1);
                    image.setBackgroundResource(R.drawable.black_border_bg);
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the photo's pid, which openPhoto sends under the "position"
                            // extra.
                            openPhoto(ack.getPid());
                        }
                    });
                    // The thumbnail URL is the OSS bucket host followed by the photo's thumbnail
                    // path.
                    ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + ack.thumbnail, image);
                    layoutRows.addView(image);
                }
            }
            layoutPics.addView(layoutRows);
        }
    }

    /**
     * The argument is sent as the "position" extra to PhotoShowActivity2; bindDateRow passes a pid
     * here.
     */
    private void openPhoto(int position) {
        Intent intent = new Intent();
        intent.setClass(mContext, PhotoShowActivity2.class);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Climbs to the outermost fragment. This fragment must be nested, because getParentFragment()
     * is dereferenced before the loop checks for null.
     */
    private Fragment getTopParentFragment() {
        Fragment parent = this.getParentFragment();
        while (parent.getParentFragment() != null) {
            parent = parent.getParentFragment();
        }
        return parent;
    }

}
