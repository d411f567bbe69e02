/*
 * Shows one user's published feed as a swipe-to-refresh, load-more list inside a scrolling tab
 * holder. The feed mixes two row kinds: moment tasks, with a photo grid and share, comment and
 * praise buttons, and space tasks, with a title, price and logo. onCreate starts the first page
 * request, and onCreateView builds the list with its header views and the MomentAdapter. Every
 * page response goes through parseTaskList, which merges FeedItems without duplicates into the
 * shared items list and then rebuilds the adapter from that list. Row buttons post Messages to
 * mHandler, which checks login, opens popups or deep links, or fires HTTP calls. onActivityResult
 * patches the matching Moment in items and refreshes the adapter.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.MineFragment6;
import com.obmevia.photo.model.SpaceTask;
import com.obmevia.photo.model.UserExtraInfo;
import com.obmevia.photo.moments.MomensLayoutView;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.QieziMomentsAwardActivity;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One tab page. It acts as the SwipeRefreshLayout listener, so a pull reloads page one, and as the
 * LoadMoreListView listener, so reaching the end fetches the next page from the cursor stored in
 * begin.
 */
public class MinePubTaskFragment2 extends ScrollTabHolderFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener2{

    /**
     * True only below API 11 (Honeycomb). On those devices onActivityCreated adds a touch listener
     * that reports a zero scroll to the tab holder on every touch.
     */
    public static final boolean isOldSdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Tab index read from the "position" argument. It is passed back to scrollTabHolder with each
     * scroll report so the holder knows which page moved.
     */
    private int mPosition;

    private LoadMoreListView listView;
    /**
     * Width of one grid cell, set in onCreate as (screen width − 58dp in pixels) / 3. For example,
     * a 1080px-wide screen where dip2px(58) returns 174 gives (1080 − 174) / 3 = 302px.
     * itemLayoutParams is the matching square.
     */
    private int itemWidth;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private PhotoApplication app;
    private AccountDialogs uploadHelper;
    private Context mContext;
    public MomentAdapter adapter;
    private TaskPopupManager taskMenuHelper;
    /**
     * Adapter position of the last row whose comment page or detail page was opened. mHandler sets
     * it, and updateItemView uses it to find the visible row to rebind after refreshTask returns.
     */
    private int clickedPosition;

    /**
     * All feed entries loaded so far, across pages, in server order. refreshAdapter copies them
     * into the adapter. Duplicates are kept out through FeedItem.equals, which compares ids only.
     */
    private List<FeedItem> items;
    /**
     * Scroll position captured by ListScrollListener whenever scrolling stops.
     * adjustScrollPosition restores it when the tab header is not pushed past headerDipThreshold.
     */
    private int savedFirstPosition;
    private int savedTopOffset;

    /**
     * Paging values copied from each response when present. begin becomes the BEGIN value of the
     * next onLoadMore request.
     */
    private int begin;
    private int count;
    private int amount;
    private SharePopup sharePopup;
    /**
     * Task and publisher ids stored by shareTask. reportShare reads them later, once shareHandler
     * receives the success code.
     */
    private int shareTaskId;
    private int shareUserId;
    /**
     * Created lazily by showMoreMenu and reused on later calls. photoMenuHandler dismisses it
     * after an award or manage choice.
     */
    private PopupWindow moreMenu;
    private View companyView;
    private View selfView;
    private UserExtraInfo userInfo;
    private int userId;
    /**
     * afinal display config with a 300ms fade from 0.5 to full alpha, built in onCreate.
     */
    private net.tsz.afinal.bitmap.core.BitmapDisplayConfig headerImage;
    private DisplayImageOptions displayOptions;
    /**
     * 90dp converted to pixels (about 270px at density 3). adjustScrollPosition compares the
     * header distance against it.
     */
    private int headerDipThreshold;
    private SwipeRefreshLayout refreshLayout;
    /**
     * From the "nohead" argument. When true, onCreateView skips the placeholder header that
     * reserves space under the tab holder's header.
     */
    private boolean hideHeader=false;

    /**
     * The upload popup picked by the most recent showPhotoUploadMenu call. photoMenuHandler
     * dismisses it after each upload choice.
     */
    private PopupWindow photoPopup;
    /**
     * Packs the tab position, the target user id ("tuid") and that user's UserExtraInfo ("ueinfo")
     * into the arguments. onCreate reads them back under the same keys.
     */
    public static Fragment newInstance(int position, int userId, UserExtraInfo info) {
        MinePubTaskFragment2 f = new MinePubTaskFragment2();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid", userId);
        b.putParcelable("ueinfo",info);
        f.setArguments(b);
        return f;
    }

    /**
     * Variant without user info. onCreate then substitutes an empty UserExtraInfo. noHead
     * suppresses the placeholder header.
     */
    public static Fragment newInstanceNoHead(int position, int userId,boolean noHead) {
        MinePubTaskFragment2 f = new MinePubTaskFragment2();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tuid", userId);
        b.putBoolean("nohead", noHead);
        f.setArguments(b);
        return f;
    }
    /**
     * Sets up helpers and image options, reads the arguments, derives pixel sizes and starts the
     * first page request. It runs before onCreateView, so views do not exist yet when the request
     * is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        app = (PhotoApplication)getActivity().getApplication();
        mContext = getActivity();
        uploadHelper = new AccountDialogs(mContext,app);
        // photoMenuHandler is a field initialised when the fragment is constructed, so it already
        // exists here. Popup choices made in TaskPopupManager come back to this fragment as
        // Messages on that handler.
        taskMenuHelper=new TaskPopupManager(mContext,app,photoMenuHandler);
        sharePopup = new SharePopup(mContext);
        headerImage = new net.tsz.afinal.bitmap.core.BitmapDisplayConfig();
        headerImage.setAnimationType(0);
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation showanimation = new AlphaAnimation(0.5f,1.0f);
        showanimation.setDuration(300);
        set.addAnimation(showanimation);
        headerImage.setAnimation(set);
        // Universal Image Loader options: moments_pic_mask while loading, add_pic for an empty or
        // failed URI, memory and disc caching, and RGB_565, which uses 2 bytes per pixel instead
        // of the 4 of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moments_pic_mask)
                .showImageForEmptyUri(R.drawable.add_pic)
                .showImageOnFail(R.drawable.add_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        items = new ArrayList<>();
        // Without arguments, defaults apply: position 0, userId 0, header shown, no user info.
        if(getArguments()!=null) {
            mPosition = getArguments().getInt("position");
            userId = getArguments().getInt("tuid",0);
            hideHeader = getArguments().getBoolean("nohead",false);
            userInfo = getArguments().getParcelable("ueinfo");
        }
        // Later code calls getRole, getName, getAddr and getDes on userInfo, so it must never stay
        // null.
        if(userInfo==null) {
            userInfo = new UserExtraInfo();
        }
        // A target id of 0 means none was given, so the fragment shows the logged-in user's own
        // feed.
        if(userId==0) {
            userId = app.getUserIndex();
        }
        headerDipThreshold = DisplayUtil.dip2px(mContext,90);
        itemWidth = (DisplayUtil.getDisplayWidthPixels(mContext)-DisplayUtil.dip2px(mContext,58))/3;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth,itemWidth);
        // The response is handed to parseTaskList without clearing items, so this first page is
        // appended to the list.
        loadFirstPage();
    }

    /**
     * Fills USER_ID with the target user, BEGIN with 0 and STEP with 10, leaves the other
     * upper-case tokens as they are, and passes the string through app.buildSignedUrl. The session
     * cookie goes in a Cookie header. On failure the only effect is a network-error toast.
     */
    private void loadFirstPage() {
        String indexApi = "https://www.taskapp.example/qz/utask.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        indexApi = indexApi.replace("USER_ID",""+userId);
        indexApi = indexApi.replace("BEGIN","0");
        indexApi = indexApi.replace("STEP","10");
        indexApi = app.buildSignedUrl(indexApi);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                parseTaskList((String) s);
            }
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Inflates the list layout, wires the refresh and load-more callbacks, adds the header and
     * footer views, and creates the adapter through setupHeaderAndAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loadmore_list, null);
        listView = (LoadMoreListView)v.findViewById(R.id.loadmore_listView);
        listView.setLoadMoreListen(this);
        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swip_index);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Header order matters. The placeholder comes first, so it is list position 0 and the info
        // header follows. adjustScrollPosition selects position 1, and updateItemView adds
        // getHeaderViewsCount() when mapping adapter positions to children.
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        if(!hideHeader) {
            listView.addHeaderView(placeHolderView);
        }
        LayoutInflater l = LayoutInflater.from(mContext);
        View footplaceholder = l.inflate(R.layout.view_footer_placeholder, listView, false);
        footplaceholder.setBackgroundColor(getResources().getColor(R.color.qiezi_lightwhite));
        listView.addFooterView(footplaceholder);

        // Both info views are inflated and bound, but setupHeaderAndAdapter attaches only one.
        // Keeping both lets updateUser rebind either one.
        companyView = inflater.inflate(R.layout.view_company_info, listView, false);
        bindCompanyInfo();
        selfView = inflater.inflate(R.layout.view_self_info, listView, false);
        bindSelfInfo();

        setupHeaderAndAdapter();
        return v;
    }

    /**
     * Role "1" attaches the company header; any other role attaches the self header. Headers are
     * added before setAdapter because ListView before API 19 rejects addHeaderView after an
     * adapter is set.
     */
    private void setupHeaderAndAdapter() {
        if(userInfo.getRole().equals("1")) {
            listView.addHeaderView(companyView);
        }else {
            listView.addHeaderView(selfView);
        }
        adapter = new MomentAdapter(mContext);
        listView.setAdapter(adapter);
    }

    /**
     * Shows the company name and address, or a fixed prompt when a field is the empty string. A
     * tap opens CompanyInfoActivity with the current info and target id. The reply returns in
     * onActivityResult under INTENT_UPDATE_COMPANYINFO.
     */
    private void bindCompanyInfo() {
        TextView companyName = (TextView)companyView.findViewById(R.id.company_name);
        companyName.setText(userInfo.getName().equals("")?"您还未填写公司名称":userInfo.getName());
        TextView companyAddr = (TextView)companyView.findViewById(R.id.company_addr);
        companyAddr.setText(userInfo.getAddr().equals("")?"您还未填写公司地址":userInfo.getAddr());
        companyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext,CompanyInfoActivity.class);
                i.putExtra("ueInfo",userInfo);
                i.putExtra("touid",userId);
                startActivityForResult(i, INTENT_UPDATE_COMPANYINFO);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
            }
        });
    }

    /**
     * Shows the description, or a prompt when it is empty. Only when viewing one's own feed does a
     * tap open SelfInfoActivity to edit the "des" field, with the reply handled under
     * INTENT_UPDATE_SELFDES. For other users the arrow icon is hidden instead.
     */
    private void bindSelfInfo() {
        TextView selfIntro = (TextView)selfView.findViewById(R.id.self_intro);
        selfIntro.setText(userInfo.getDes().equals("")?"您还没有简介":userInfo.getDes());

        if(userId==app.getUserIndex()) {
            selfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, SelfInfoActivity.class);
                    i.putExtra("intro", userInfo.getDes());
                    i.putExtra("title", "个人简介");
                    i.putExtra("key", "des");
                    startActivityForResult(i,INTENT_UPDATE_SELFDES);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }
            });
        }else {
            ImageView arrow = (ImageView)selfView.findViewById(R.id.self_icon);
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the target user and info, then rebinds whichever header view matches the new role. The
     * header attached to the list and the loaded items are left as they are.
     */
    public void updateUser(UserExtraInfo info, int uid) {
        userId = uid;
        userInfo = info;
        if(userInfo.getRole().equals("1")) {
            bindCompanyInfo();
        }else {
            bindSelfInfo();
        }
    }

    /**
     * Installs the scroll listener after the activity exists and removes row dividers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setOnScrollListener(new ListScrollListener());
        listView.setDividerHeight(0);

        // The listener returns false, so the list still handles every touch itself. The report
        // only tells the holder that this page was touched.
        if (isOldSdk) {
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

    /**
     * Called by the tab holder to line this list up with the shared header. Nothing happens when
     * distanceY is 0 and the placeholder is already scrolled off. With a 270px threshold:
     * distanceY 300 puts position 1 at offset 300. distanceY 100 with no saved position also puts
     * position 1 at offset 100. distanceY 100 after stopping at position 5, offset −40, restores
     * (5, −40).
     */
    @Override
    public void adjustScrollPosition(int distanceY) {
        if (distanceY !=0 || listView.getFirstVisiblePosition() < 1) {
            if(distanceY>headerDipThreshold) {
                listView.setSelectionFromTop(1, distanceY);
            } else {
                if(savedFirstPosition==0) {
                    listView.setSelectionFromTop(1,distanceY);
                }else {
                    listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
                }
            }
        }
    }

    /**
     * Left empty because this fragment only reports scrolls to the holder and never reacts to
     * them.
     */
    @Override
    public void onTabScroll(AbsListView view, int scrollY, int pagePosition, int totalPageCount, int l) {
    }

    /**
     * Same request as loadFirstPage. On success items is cleared before parsing, so the list is
     * replaced instead of extended, and begin is reset from the response. The spinner is stopped
     * on both success and failure, but only while the refresh layout is on screen.
     */
    @Override
    public void onRefresh() {
        String indexApi = "https://www.taskapp.example/qz/utask.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        indexApi = indexApi.replace("USER_ID",""+userId);
        indexApi = indexApi.replace("BEGIN","0");
        indexApi = indexApi.replace("STEP","10");
        indexApi = app.buildSignedUrl(indexApi);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                    items.clear();
                    parseTaskList((String) s);
                if(refreshLayout.isShown()){
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {

                Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_LONG).show();
                if(refreshLayout.isShown()){
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Requests the next page from begin as set by the last response. For example, begin 10 sends
     * b=10 with a step of 10. New entries are appended, and ids already present are skipped.
     * onLoadComplete is called on both outcomes so the footer leaves its loading state.
     */
    @Override
    public void onLoadMore() {
        String indexApi = "https://www.taskapp.example/qz/utask.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        indexApi = indexApi.replace("USER_ID",""+userId);
        indexApi = indexApi.replace("BEGIN",""+(begin));
        indexApi = indexApi.replace("STEP","10");
        indexApi = app.buildSignedUrl(indexApi);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                parseTaskList((String) s);
                listView.onLoadComplete("");
            }

            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_LONG).show();
                listView.onLoadComplete("");
            }
        });
    }
    /**
     * Rebuilds the adapter from items in full. Every code path that changes items, or a Moment
     * inside it, ends here so the rows and getItemViewType, which reads items, stay in the same
     * order.
     */
    private void refreshAdapter() {
        adapter.clear();
        for(FeedItem item:items) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * A numeric body is skipped entirely, and the adapter is not touched. Otherwise the top level
     * must be a JSON object with a "list" array. A non-object top level (ClassCastException) or a
     * missing "list" (JSONException) still rebuilds the adapter from the current items.
     */
    private void parseTaskList(String stringContent) {
        boolean isNumber = StringUtils.isNumeric(stringContent);
        try {
            if (!isNumber) {
                JSONTokener jsonParser = new JSONTokener(stringContent);
                JSONObject rootObj = (JSONObject) jsonParser
                        .nextValue();
                if (rootObj.has("begin")) {
                    begin = rootObj.getInt("begin");
                }
                if (rootObj.has("count")) {
                    count = rootObj.getInt("count");
                }
                if (rootObj.has("amount")) {
                    amount = rootObj.getInt("amount");
                }

                JSONArray array = rootObj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String type = "";
                    String uri = "";
                    if (obj.has("source")) {
                        type = obj.getString("source");
                    }
                    if(obj.has("uri")) {
                        uri = obj.getString("uri");
                    }
                    // A missing "infor" aborts the rest of the page. Items added before it stay in
                    // items, and the adapter is rebuilt from them in the catch.
                    JSONObject data = obj.getJSONObject("infor");
                    // source "person" becomes a Moment row (type 0); every other value, including
                    // a missing source, becomes a SpaceTask row (type 1). uri is kept for
                    // deep-link navigation on a row tap.
                    if(type.equals("person")) {
                        Moment moment = new Moment();
                        moment.data(data);
                        FeedItem item = new FeedItem(moment,null,0,uri);
                        if(!items.contains(item)) {
                            items.add(item);
                        }
                    }else {
                        SpaceTask task = new SpaceTask();
                        task.data(data);
                        FeedItem item = new FeedItem(null,task,1,uri);
                        if(!items.contains(item)) {
                            items.add(item);
                        }
                    }
                }
                refreshAdapter();
            }
        } catch (JSONException e) {
            refreshAdapter();
        }catch(ClassCastException e) {
            refreshAdapter();
        }
    }

    private void bindSpaceItem(MomentAdapter.MomentViewHolder viewHolder, SpaceTask item) {
        viewHolder.timeView.setText(formatTime(item.time));
        viewHolder.titleView.setText(item.title);
        viewHolder.desView.setText(item.des);
        viewHolder.priceView.setText("悬赏 ￥"+item.price+"元 x "+item.amount);
        ImageLoader.getInstance().displayImage("http://"+ OssConfig.ossBucketHost+"/"+item.logo, viewHolder.picView);
        viewHolder.picView.setTag("http://"+OssConfig.ossBucketHost+"/"+item.logo);
        viewHolder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = (String) v.getTag();

            }
        });
    }
    /**
     * Fills a moment row and wires its buttons to mHandler messages. The local userId is the
     * publisher's id and shadows the fragment's target-user field. A null Moment returns at once,
     * so the row keeps whatever a recycled view last showed.
     */
    private void bindMomentItem(MomentAdapter.MomentViewHolder viewHolder, final Moment item, final int position) {
        if(item==null) {
            return;
        }
        final int taskId = item.getTaskId();
        final int userId = item.getUserId();
        // On the viewer's own moment the button shows the give_money icon and opens the more menu
        // through MOMENT_MORE_ACTION. getAward must be a numeric string, because Float.parseFloat
        // throws otherwise.
        if(item.getUserId()==app.getUserIndex()) {
            if (Float.parseFloat(item.getAward()) <=0 ){
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setImageResource(R.drawable.give_money);
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Message msg = mHandler.obtainMessage(MOMENT_MORE_ACTION);
                        msg.arg1 = taskId;
                        msg.sendToTarget();
                    }
                });
            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setImageResource(R.drawable.give_money);
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Message msg = mHandler.obtainMessage(MOMENT_MORE_ACTION);
                        msg.arg1 = taskId;
                        msg.sendToTarget();
                    }
                });
            }
        } else {
            // On someone else's moment the icon reflects follow "yes", and a tap posts
            // FOLLOW_USER_ACTION with the publisher's id.
            viewHolder.followButton.setVisibility(View.GONE);
            if (item.getFollow().equals("yes")) {
                viewHolder.followButton.setImageResource(R.drawable.followed);
            } else {
                viewHolder.followButton.setImageResource(R.drawable.follow);
            }
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Message msg = mHandler.obtainMessage(FOLLOW_USER_ACTION);
                    msg.arg1 = userId;
                    msg.sendToTarget();
                }
            });
        }
        viewHolder.publisherHeader .setVisibility(View.GONE);
        viewHolder.publisherName.setText(item.getNickname());
        viewHolder.publishTime.setText(formatTime(item.getTime()));
        // A positive award is appended to the description with the amount in red. For description
        // "abc" and award 2.5, DecimalFormat gives "2.50" and the text is "abc  (打赏 ￥2.50)", 15
        // chars long. The red span runs from 5 + 3 = 8 to 14, covering " ￥2.50" and leaving the
        // closing bracket uncoloured.
        float award = Float.parseFloat(item.getAward());
        DecimalFormat f = new DecimalFormat("0.00");
        String award_s = f.format(award);
        SpannableStringBuilder span;
        if(award>0) {
            span = new SpannableStringBuilder(item.getDes()+"  (打赏 ￥"+award_s+")");
            span.setSpan(new ForegroundColorSpan(0xFFFF0000), 5+item.getDes().length() , span.length()-1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span = new SpannableStringBuilder(item.getDes());
        }
        viewHolder.description.setText(span);
        // Any URLSpan found here was added by the TextView while setting the text, since span
        // carries none of its own. Only the description range 0..des length is scanned, so the
        // award suffix is ignored. Each non-tel link gets a LinkClickSpan over the same range, and
        // span is set again so those spans take effect.
        CharSequence text = viewHolder.description.getText();
        if(text instanceof Spannable) {
            int end = item.getDes().length();

            // 处理http://类型链接
            Spannable sp = (Spannable)text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            for(URLSpan span1:urls) {
                if(span1.getURL().indexOf("tel:")<0){
                    span.setSpan(new LinkClickSpan(span1.getURL()), sp.getSpanStart(span1), sp.getSpanEnd(span1), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        viewHolder.description.setText(span);
        // Lists with fewer than 9 entries get one placeholder photo with id −1 appended to the
        // list returned by getPhotoList. For example, 8 real photos become 9 entries, and 9 real
        // photos get none. contains guards against repeated binds, so the outcome depends on
        // MomentPhoto.equals.
        List<MomentPhoto> photos = item.getPhotoList();
        if(photos.size()<9){
            MomentPhoto temp = new MomentPhoto();
            temp.setPhotoid(-1);
            temp.setTaskid(item.getTaskId());
            temp.setUid(item.getUserId());
            if (!photos.contains(temp)){
                photos.add(temp);
            }
        }
        viewHolder.contentLayout.setPhotoList(photos);
        // Counts only the real photos, excluding the −1 placeholder, for setHeaderCount.
        int t = 0;
        for (MomentPhoto p:photos){
            if(p.getPhotoid()!=-1){
                t++;
            }
        }
        viewHolder.contentLayout.setHeaderCount(t);
        final Moment moment=item;
        // Grid callbacks: a header tap goes to the user page through onPhotoClick, and a picture
        // tap opens the viewer at that index of the full list. An add tap calls
        // showPhotoUploadMenu directly, without the login check that MOMENT_UPLOAD_ACTION applies.
        viewHolder.contentLayout.setOnLayoutItemClickListener(new MomensLayoutView.OnLayoutItemClickListener() {
            @Override
            public void onHeaderClick(View view, int uid) {
                onPhotoClick(view, uid);
            }

            @Override
            public void onPictureClick(int position) {

                openPhotoViewer(moment.getTaskId(), moment.getPhotoList(), position);
            }

            @Override
            public void onAddPictureClick() {
                showPhotoUploadMenu(moment.getTaskId(), moment.getUserId(), moment.getPicType());
            }
        });
        viewHolder.contentLayout.update();
        // Share carries both the task id and the publisher id, because reportShare later needs
        // both.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage(MOMENT_SHARE_ACTION);
                msg.arg1 = taskId;
                msg.arg2 = userId;
                msg.sendToTarget();
            }
        });
        // A count of "0" shows a text label instead of the number; likewise for praise below.
        if(item.getDiscussTotal().equals("0")){
            viewHolder.commentCount.setText("评论");
        }else{
            viewHolder.commentCount.setText(item.getDiscussTotal());
        }
        // The position is sent so mHandler records it in clickedPosition, which updateItemView
        // needs after the detail page returns.
        viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage(COMMENT_ACTION);
                msg.arg1 = taskId;
                msg.arg2 = position;
                msg.sendToTarget();

            }
        });
        if(item.getTotalCount()==0){
            viewHolder.praiseIcon.setImageResource(R.drawable.icon_praise);
        }else{
            viewHolder.praiseIcon.setImageResource(R.drawable.icon_praised);
        }
        if(item.getPraise().equals("0")){
            viewHolder.praiseCount.setText("赞");
        }else{
            viewHolder.praiseCount.setText(item.getPraise());
        }
        // Updates the row before the server replies, and only if this user has not praised yet. A
        // numeric label rises by one ("12" becomes "13"); an empty label or the "赞" label becomes
        // "1". The Moment is updated too, so a later rebind keeps the change. PRAISE_ACTION is
        // posted on every tap.
        viewHolder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.getTotalCount()==0){
                    viewHolder.praiseIcon.setImageResource(R.drawable.icon_praised);
                    if(viewHolder.praiseCount.getText()!=null && !viewHolder.praiseCount.getText().toString().equals("") && !viewHolder.praiseCount.getText().toString().equals("赞")){
                        Integer temp = Integer.parseInt(viewHolder.praiseCount.getText().toString());
                        viewHolder.praiseCount.setText(temp+1+"");
                    }else{
                        viewHolder.praiseCount.setText("1");
                    }
                    item.setTotalCount(1);
                    item.setPraise(viewHolder.praiseCount.getText().toString());

                }
                Message msg = mHandler.obtainMessage(PRAISE_ACTION);
                msg.arg1 = taskId;
                msg.sendToTarget();

            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and compares the result with local midnight today and
     * yesterday. Times from midnight today on, including future ones, become "今天 " plus the
     * HH:mm:ss part (chars from index 11). Times in the previous day become "昨天 " plus the same
     * part. Anything older, or text that fails to parse, is returned unchanged.
     */
    private String formatTime(String time) {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar simpleCal = Calendar.getInstance();
        simpleCal.set(Calendar.HOUR_OF_DAY, 0);
        simpleCal.set(Calendar.MINUTE, 0);
        simpleCal.set(Calendar.SECOND, 0);
        simpleCal.set(Calendar.MILLISECOND, 0);
        long cal_today = simpleCal.getTimeInMillis();
        simpleCal.add(Calendar.DATE, -1);
        long cal_yestoday = simpleCal.getTimeInMillis();
        try {
            Date d = simpleDateFormatter.parse(time);
            if(d.getTime()>=cal_today) {
                time = "今天 "+time.substring(11,time.length());
            }else if(d.getTime()>=cal_yestoday && d.getTime()<cal_today){
                time = "昨天 "+time.substring(11,time.length());
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return time;
    }

    /**
     * One feed row holding either a Moment (type 0) or a SpaceTask (type 1), never both from
     * parseTaskList. id is the moment's task id or the space task's tid.
     */
    public class FeedItem {
        public Moment momentItem;

        public SpaceTask spaceItem;

        public String uri;

        public int type;//0,moment item,1,space item

        public int id;

        public FeedItem(Moment momentItem,SpaceTask spaceItem,int type,String uri) {
            this.momentItem = momentItem;
            this.spaceItem = spaceItem;
            this.type = type;
            this.uri = uri;
            if(this.momentItem!=null) {
                id = this.momentItem.getTaskId();
            }
            if (this.spaceItem!=null) {
                id = this.spaceItem.tid;
            }
        }

        /**
         * Equality compares only id, so a moment and a space task with the same numeric id count
         * as duplicates, and the later one is skipped by items.contains.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            FeedItem item = (FeedItem) o;
            return (id == 0 ? item.id == 0 : id == item.id);
        }
    }

    /**
     * Forwards every scroll event to LoadMoreListView's own handlers so load-more detection keeps
     * working, reports the scroll to the tab holder, and saves the resting position for
     * adjustScrollPosition.
     */
    public class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            listView.onScrollStateChanged(view,scrollState);
            if(scrollState== SCROLL_STATE_IDLE){
                savedFirstPosition = view.getFirstVisiblePosition();
                // An empty list has no child 0, so the offset falls back to 0.
                View v = view.getChildAt(0);
                savedTopOffset = (v == null) ? 0 : v.getTop();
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

    /**
     * Two row kinds, each with its own layout and view holder fields. The holder is stored as the
     * row's tag and reused when the view is recycled.
     */
    public class MomentAdapter extends ArrayAdapter<FeedItem> {

        public MomentAdapter(Context context) {
            super(context, 0);
        }

        public class MomentViewHolder {
            CircleImageView publisherHeader;
            TextView publisherName;
            TextView publishTime;
            TextView description;
            LinearLayout shareButton;
            LinearLayout commentButton;
            LinearLayout praiseButton;
            ImageView followButton;
            MomensLayoutView contentLayout;
            ImageView praiseIcon;
            TextView praiseCount;
            TextView commentCount;

            TextView titleView;
            TextView desView;
            TextView timeView;
            TextView priceView;
            ImageView picView;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the fragment's items rather than the adapter's own data. The two match only
            // because refreshAdapter copies items in order after every change.
            FeedItem item = items.get(position);
            if(item.type==0) {
                return 0;
            }else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            MomentViewHolder viewHolder = null;
            if (contentView == null) {
                if(getItemViewType(position)==0) {
                    contentView = LayoutInflater.from(mContext).inflate(R.layout.space_moments_item, null);
                    viewHolder = createViewHolder(contentView, getItemViewType(position));
                }else {
                    contentView = LayoutInflater.from(mContext).inflate(R.layout.space_normal_item, null);
                    viewHolder = createViewHolder(contentView, getItemViewType(position));
                }
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (MomentViewHolder) contentView.getTag();
            }
            // The deep-link uri rides along in msg.obj. TASK_DETAIL_ACTION opens by task id, while
            // SPEC_DETAIL_ACTION uses the uri.
            final String uri = getItem(position).uri;
            if(getItemViewType(position)==0) {
                final Moment item = getItem(position).momentItem;
                bindMomentItem(viewHolder,item,position);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = mHandler.obtainMessage(TASK_DETAIL_ACTION);
                        msg.arg1 = item.getTaskId();
                        msg.arg2 = position;
                        msg.obj = uri;
                        msg.sendToTarget();
                    }
                });
            }else {
                final SpaceTask item = getItem(position).spaceItem;
                bindSpaceItem(viewHolder,item);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = mHandler.obtainMessage(SPEC_DETAIL_ACTION);
                        msg.arg1 = item.tid;
                        msg.obj = uri;
                        msg.sendToTarget();
                    }
                });
            }
            return contentView;
        }
        /**
         * Public entry used by updateItemView to rebind a row already on screen with a freshly
         * fetched Moment.
         */
        public void bindView(MomentViewHolder viewHolder, Moment item, int position) {
            bindMomentItem(viewHolder, item, position);
        }
        /**
         * Type 0 fills only the moment fields and type 1 only the space fields, so a holder must
         * be bound with the row kind it was created for.
         */
        private MomentViewHolder createViewHolder(View parent, int type) {
            MomentViewHolder viewHolder = new MomentViewHolder();
            if(type==0) {
                viewHolder.followButton = (ImageView)parent.findViewById(R.id.moments_item_btn_follow);
                viewHolder.publisherHeader = (CircleImageView)parent.findViewById(R.id.moments_item_publisher_header);
                viewHolder.publisherName = (TextView)parent.findViewById(R.id.moments_item_publisher_name);
                viewHolder.publishTime = (TextView)parent.findViewById(R.id.moments_item_publisher_time);
                viewHolder.description = (TextView)parent.findViewById(R.id.moments_item_publish_description);
                viewHolder.shareButton = (LinearLayout)parent.findViewById(R.id.moments_item_share_btn);
                viewHolder.commentButton = (LinearLayout)parent.findViewById(R.id.moments_item_comment_btn);
                viewHolder.praiseButton = (LinearLayout)parent.findViewById(R.id.moments_item_praise_btn);
                viewHolder.praiseIcon = (ImageView)parent.findViewById(R.id.moments_item_praise_img);
                viewHolder.praiseCount = (TextView)parent.findViewById(R.id.moments_item_praise_num);
                viewHolder.commentCount = (TextView)parent.findViewById(R.id.moments_item_comment_num);
                viewHolder.contentLayout = (MomensLayoutView)parent.findViewById(R.id.moments_item_content_layout);
            }else if(type==1) {
                viewHolder.timeView = (TextView)parent.findViewById(R.id.space_item_time);
                viewHolder.titleView = (TextView)parent.findViewById(R.id.space_item_title);
                viewHolder.desView = (TextView)parent.findViewById(R.id.space_item_des);
                viewHolder.priceView = (TextView)parent.findViewById(R.id.space_item_price);
                viewHolder.picView = (ImageView)parent.findViewById(R.id.space_item_pic);
            }
            return viewHolder;
        }
    }



    /**
     * list must really be an ArrayList, because the cast for putParcelableArrayList throws
     * otherwise. Moment lists passed here can include the −1 placeholder.
     */
    public void openPhotoViewer(int t, List<MomentPhoto> list, int pos) {
        Intent myIntent = new Intent(this.getActivity(), MomentsPhotoShowActivity.class);
        Bundle data = new Bundle();
        data.putInt("taskid",t);
        data.putParcelableArrayList("mlist",(ArrayList<? extends Parcelable>) list);
        myIntent.putExtras(data);
        myIntent.putExtra("position",pos);
        startActivity(myIntent);
    }

    private void openPhotoViewerList(int pos,ArrayList<MomentPhoto> list) {
        Intent myIntent = new Intent(this.getActivity(), MomentsPhotoShowActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList("mlist",(ArrayList<? extends Parcelable>) list);
        myIntent.putExtras(data);
        myIntent.putExtra("position",pos);
        startActivity(myIntent);
    }

    /**
     * The view travels in msg.obj, but USER_DETAIL_ACTION uses only the uid.
     */
    private void onPhotoClick(View v, int uid) {
        Message msg = mHandler.obtainMessage(USER_DETAIL_ACTION);
        msg.arg1 = uid;
        msg.obj = v;
        msg.sendToTarget();
    }

    /**
     * Message codes for mHandler. Each value must stay distinct because handleMessage switches on
     * them.
     */
    private static final int MOMENT_UPLOAD_ACTION = 1;
    private static final int FOLLOW_USER_ACTION = 2;
    private static final int MOMENT_AWARD_ACTION = 3;
    private static final int PRAISE_ACTION = 4;
    private static final int MOMENT_SHARE_ACTION = 5;
    private static final int COMMENT_ACTION = 6;
    private static final int TASK_DETAIL_ACTION = 7;
    private static final int OPEN_PHOTO_ACTION = 8;
    private static final int USER_DETAIL_ACTION = 9;
    private static final int SPEC_DETAIL_ACTION = 10;
    private static final int MOMENT_COMMENT_ACTION = 11;
    private static final int MOMENT_MANAGE_ACTION = 12;
    private static final int MOMENT_MORE_ACTION = 13;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are a separate
     * channel from the message codes above, so overlapping numbers do not clash.
     */
    private static final int INTENT_MOMENTPHOTO_UPLOAD = 1;
    private static final int INTENT_MOMENTAWARD = 3;
    private static final int INTENT_TASKMANAGE = 4;
    private static final int INTENT_TASK_SHOW = 5;
    private static final int INTENT_UPDATE_SELFDES = 21;
    private static final int INTENT_UPDATE_COMPANYINFO = 22;
    /**
     * Handler on the looper of the thread that constructs the fragment, normally the main thread,
     * so clicks are processed after the click callback returns. getUserIndex 0 means no one is
     * logged in, and login-gated actions open the login page instead.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int uid = app.getUserIndex();
            switch (msg.what) {
                case MOMENT_UPLOAD_ACTION: {
                    int taskId = msg.arg1;
                    int userId = msg.arg2;
                    String picType = (String) msg.obj;
                    if(uid==0) {
                        Intent loInt=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,loInt);
                        return false;
                    }
                    showPhotoUploadMenu(taskId, userId,picType);
                }
                break;
                case FOLLOW_USER_ACTION: {
                    int userId = msg.arg1;
                    if(uid==0) {
                        Intent loInt=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,loInt);
                        return false;
                    }
                    followUser(userId);
                }
                break;
                case MOMENT_AWARD_ACTION: {
                    int taskId = msg.arg1;
                    if(uid==0) {
                        Intent loInt=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,loInt);
                        return false;
                    }
                    openAwardPage(taskId);
                }
                break;
                case PRAISE_ACTION: {
                    int taskId = msg.arg1;
                    if(uid==0) {
                        Intent loInt=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,loInt);
                        return false;
                    }
                    praiseTask(taskId);
                }
                break;
                case MOMENT_SHARE_ACTION: {
                    int taskId = msg.arg1;
                    int userId = msg.arg2;
                    shareTask(taskId, userId);
                }
                break;
                // clickedPosition is stored before leaving the list so the returning result can
                // rebind that row. openTaskComments sends "comment" 1, and openTaskDetail sends 0.
                case COMMENT_ACTION:
                    int taskId = msg.arg1;
                    clickedPosition = msg.arg2;
                    openTaskComments(taskId);
                    break;
                case TASK_DETAIL_ACTION:
                    int tId = msg.arg1;
                    clickedPosition = msg.arg2;
                    openTaskDetail(tId);
                    break;
                case OPEN_PHOTO_ACTION:
                    int t = msg.arg1;
                    ArrayList<MomentPhoto> list = (ArrayList<MomentPhoto>) msg.obj;
                    openPhotoViewerList(t, list);
                    break;
                case MOMENT_COMMENT_ACTION:
                    String uri = (String) msg.obj;
                    clickedPosition = msg.arg2;
                    DeepLinkIntent i2 = new DeepLinkIntent(getActivity(),uri);
                    if(i2.handled) {
                        i2.putExtra("comment",0);
                        startActivityForResult(i2,INTENT_TASK_SHOW);
                    }
                    break;
                // The slide transition is applied even when the deep link was not handled.
                case SPEC_DETAIL_ACTION:
                    String uri2 = (String) msg.obj;
                    Log.v("MinePubTask", uri2);
                    DeepLinkIntent i = new DeepLinkIntent(getActivity(),uri2);
                    if(i.handled) {
                        startActivity(i);
                    }
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                // Opens the user's space page through its deep link with flag 0.
                case USER_DETAIL_ACTION:
                    int id = msg.arg1;
                    View v = (View) msg.obj;
                    DeepLinkIntent i1 = new DeepLinkIntent(mContext,"qzspace://"+id);
                    if(i1.handled) {
                        i1.putExtra("flag",0);
                        startActivity(i1);
                    }
                    break;
                case MOMENT_MANAGE_ACTION:
                    int taskId2 = msg.arg1;
                    if(uid==0) {
                        Intent loInt=new Intent(mContext,LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext,loInt);
                        return false;
                    }
                    openManagePage(taskId2);
                    break;
                case MOMENT_MORE_ACTION:
                    int taskId3 = msg.arg1;
                    showMoreMenu(taskId3);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Receives the choices made in TaskPopupManager's popups. Codes 7 and 8 open the award and
     * manage pages and close the more menu. Codes 1, 2, 6 and 5 start an upload flow: msg.obj
     * holds the task id as an Integer and arg2 the source type. Each builds the upload endpoint
     * with TASK_ID and TUSER_ID, passes it as the "url" extra, and expects the reply under
     * INTENT_MOMENTPHOTO_UPLOAD.
     */
    private Handler photoMenuHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    Integer taskId = msg.arg1;
                    openAwardPage(taskId);
                    moreMenu.dismiss();
                    break;
                case 8:
                    Integer taskId2 = msg.arg1;
                    openManagePage(taskId2);
                    moreMenu.dismiss();
                    break;
                case 1:
                    if(msg.obj!=null) {
                        DeepLinkIntent i1 = new DeepLinkIntent(mContext,"uploadmomentscapture://" + ((Integer) msg.obj));
                        if(i1.handled) {
                            String uploadString = "https://www.taskapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer) msg.obj);
                            uploadString = uploadString.replace("TUSER_ID", "" + msg.arg2);
                            i1.putExtra("url", uploadString);
                            startActivityForResult(i1, INTENT_MOMENTPHOTO_UPLOAD);
                        }
                    }
                    // The photo popup is dismissed even when no task id was supplied.
                    photoPopup.dismiss();
                    break;
                case 2:
                    if(msg.obj!=null) {
                        DeepLinkIntent i1 = new DeepLinkIntent(mContext, "uploadmomentalbum://" + ((Integer) msg.obj));
                        if(i1.handled) {
                            String uploadString = "https://www.taskapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer) msg.obj);
                            uploadString = uploadString.replace("TUSER_ID", "" + msg.arg2);
                            i1.putExtra("url", uploadString);
                            startActivityForResult(i1, INTENT_MOMENTPHOTO_UPLOAD);
                        }
                    }
                    photoPopup.dismiss();
                    break;
                case 6:
                    if(msg.obj!=null) {
                        DeepLinkIntent i1 = new DeepLinkIntent(mContext,"uploadcartoon://" + ((Integer) msg.obj));
                        if(i1.handled) {
                            String uploadString = "https://www.taskapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer) msg.obj);
                            uploadString = uploadString.replace("TUSER_ID", "" + msg.arg2);
                            i1.putExtra("url", uploadString);
                            startActivityForResult(i1, INTENT_MOMENTPHOTO_UPLOAD);
                        }
                    }
                    photoPopup.dismiss();
                    break;
                case 5:
                    if(msg.obj!=null) {
                        DeepLinkIntent i1 = new DeepLinkIntent(mContext,"upoad1pic://" + ((Integer) msg.obj));
                        if(i1.handled) {
                            String uploadString = "https://www.taskapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", "" + (Integer) msg.obj);
                            uploadString = uploadString.replace("TUSER_ID", "" + msg.arg2);
                            i1.putExtra("url", uploadString);
                            startActivityForResult(i1, INTENT_MOMENTPHOTO_UPLOAD);
                        }
                    }
                    photoPopup.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Result of a share: 0 success, which also reports the share to the server, 1 failure, 2
     * cancel. The share popup is dismissed for every code, including unknown ones.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "分享成功",Toast.LENGTH_SHORT).show();
                    reportShare();
                    break;
                case 1:
                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            if(sharePopup!=null) {
                sharePopup.dismiss();
            }
            return false;}
    });

    /**
     * The menu is built once. Each later call only updates the task id on taskMenuHelper before
     * showing the same popup again at the window's top-left.
     */
    private void showMoreMenu(int taskId) {
        taskMenuHelper.setTaskid(taskId);
        if(moreMenu==null)
            moreMenu = taskMenuHelper.getManagePopup();
        if (moreMenu!=null) {
            moreMenu.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            moreMenu.update();
        }
    }

    private class LinkClickSpan extends ClickableSpan {
        private String url;

        LinkClickSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            DeepLinkIntent i1;
            i1 = new DeepLinkIntent(mContext,"qzweb://1&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
            if (url.contains("http://")) {
                i1.putExtra("isHttp",1);
            }else if (url.contains("https://")) {
                i1.putExtra("isHttp",2);
            }
            if (i1.handled){
                mContext.startActivity(i1);
            }
        }

    }

    /**
     * Opens the task page with "comment" 0; openTaskComments opens the same page with 1. Both
     * return under INTENT_TASK_SHOW, which triggers refreshTask.
     */
    private void openTaskDetail(int taskId) {
        DeepLinkIntent i1 = new DeepLinkIntent(mContext,"mintakshow://" + taskId);
        if(i1.handled) {
            i1.putExtra("comment",0);
            startActivityForResult(i1,INTENT_TASK_SHOW);
        }
    }
    private void openTaskComments(int taskId) {
        DeepLinkIntent i1 = new DeepLinkIntent(mContext,"mintakshow://" + taskId);
        if(i1.handled) {
            i1.putExtra("comment",1);
            startActivityForResult(i1,INTENT_TASK_SHOW);
        }
    }

    private void shareTask(int taskId, int userId) {
        shareTaskId = taskId;
        shareUserId = userId;
        for(FeedItem item:items) {
            if(item.type!=0){
                continue;
            }
            if(item.momentItem.getTaskId()==taskId){
                Moment item1 = item.momentItem;
                String[] shareMessage = new String[4];
                shareMessage[0] = item1.getSubject();
                shareMessage[1] = item1.getDes();
                shareMessage[2] = (item1.getFace().contains("http://")) ? (item1.getFace().replace("http://", "")) : OssConfig.ossBucketHost + "/" + item1.getFace();
                shareMessage[3] = "" + item1.getTaskId();
                ShareUtils.shareTaskByCustomer(sharePopup, listView, new ShareCallback(shareHandler), shareMessage);
                break;
            }
        }
    }
    /**
     * Tells the server a share succeeded, using the ids stored by shareTask. The response is
     * ignored either way.
     */
    private void reportShare() {
        String indexApi = app.buildSignedUrl("https://www.taskapp.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        indexApi = indexApi.replace("TASK_ID",""+shareTaskId);
        indexApi = indexApi.replace("TUSER_ID", ""+shareUserId);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {}

            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {}
        });
    }
    /**
     * Sends the praise request. The row was already updated on tap, and a failure only shows a
     * toast, so the shown count stays raised.
     */
    private void praiseTask(int taskId) {
        String indexApi = app.buildSignedUrl("https://www.taskapp.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        indexApi = indexApi.replace("TASK_ID",""+taskId);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
            }

            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * The reply arrives under INTENT_TASKMANAGE and is handled the same way as the award page's
     * reply.
     */
    private void openManagePage(int taskId) {
        DeepLinkIntent d = new DeepLinkIntent(getActivity(), "managepage://" + taskId);
        if (d.handled) {
            startActivityForResult(d, INTENT_TASKMANAGE);
        }
    }

    private void openAwardPage(int taskId) {
        Intent awardCheck = new Intent(getActivity(),QieziMomentsAwardActivity.class);
        awardCheck.putExtra("taskid",taskId);
        startActivityForResult(awardCheck,INTENT_MOMENTAWARD);
    }

    /**
     * On stat "ok", every loaded moment by that publisher is marked followed and the adapter
     * rebuilt. The server's msg is shown in a dialog whatever the stat, and may be empty. Bodies
     * that are numeric, not a JSON object or malformed are ignored.
     */
    private void followUser(int userId) {
        String indexApi = app.buildSignedUrl("https://www.taskapp.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        indexApi = indexApi.replace("USER_ID",""+userId);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                boolean isNumber = StringUtils.isNumeric((String) s) ;
                try {
                    if (!isNumber) {
                        JSONTokener jsonParser = new JSONTokener((String) s);
                        JSONObject rootObj = (JSONObject) jsonParser
                                .nextValue();
                        String status = "";
                        String msg = "";
                        if (rootObj.has("stat")) {
                            status = rootObj.getString("stat");
                        }
                        if (rootObj.has("msg")) {
                            msg = rootObj.getString("msg");
                        }
                        if (status.equals("ok")) {
                            for(FeedItem item:items) {
                                if(item.type == 0) {
                                    Moment moment = item.momentItem;
                                    if(moment.getUserId()==userId) {
                                        moment.setFollow("yes");
                                    }
                                }
                            }
                            refreshAdapter();
                        }
                        DialogUtils.showMessageDialog(getActivity(), msg);
                    }
                } catch (JSONException e) {
                } catch(ClassCastException e) {}
            }

            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * picType picks the popup: "100", "110", "111" or "10". Any other value keeps whatever popup
     * the previous call stored, and that popup is shown if one exists.
     */
    private void showPhotoUploadMenu(int taskId, int userId, String picType) {
        taskMenuHelper.setTaskid(taskId);
        taskMenuHelper.setSourceType(userId);
        if(picType.equals("100")) {
            photoPopup = taskMenuHelper.getCapturePopup();
        }else if(picType.equals("110")){
            photoPopup = taskMenuHelper.getCapturePopupMenu3();
        }else if(picType.equals("111")){
            photoPopup = taskMenuHelper.getCapturePopupMenu2();
        }else if(picType.equals("10")){
            photoPopup = taskMenuHelper.getCapturePopupMenu4();
        }
        if (photoPopup!=null) {
            photoPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
            photoPopup.update();
        }
    }

    /**
     * Applies what a started activity returns, matched by request code. Every branch acts only on
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        String ret = "";
        int tid = 0;
        switch(requestCode) {
            // Award and manage pages share one reply format. A non-empty "photolist" with taskid >
            // 0 replaces that moment's photos. Otherwise "pids" lists deleted photo ids separated
            // by semicolons. For example, "12;15" removes photos 12 and 15 from the matching
            // moment. Each id must parse as an int.
            case INTENT_MOMENTAWARD:
            case INTENT_TASKMANAGE: {
                if(resultCode== Activity.RESULT_OK) {
                    List<MomentPhoto> photolist = data.getParcelableArrayListExtra("photolist");
                    int taskid = data.getIntExtra("taskid",0);
                    if(photolist!=null&&photolist.size()>0) {
                        if(taskid>0) {
                            for(FeedItem item:items) {
                                if(item.type !=0) {
                                    continue;
                                }else {
                                    Moment moment = item.momentItem;
                                    if(taskid==moment.getTaskId()){
                                        moment.setPhotoList(photolist);
                                        break;
                                    }
                                }
                            }
                            refreshAdapter();
                        }
                    }else {
                        String deletePhotoIds = data.getStringExtra("pids");
                        Log.v("deletePhoto","taskid="+taskid+"---pids="+deletePhotoIds);
                        if(!StringUtils.isEmpty(deletePhotoIds)) {
                            String[] ids = deletePhotoIds.split(";");
                            if(taskid!=0 || ids.length>0) {
                                for(FeedItem item:items) {
                                    if(item.type !=0) {
                                        continue;
                                    }else {
                                        Moment moment = item.momentItem;
                                        if(taskid==moment.getTaskId()){
                                            List<MomentPhoto> ps = moment.getPhotoList();
                                            Iterator<MomentPhoto> iterator = ps.iterator();
                                            while(iterator.hasNext()){
                                                MomentPhoto p = iterator.next();
                                                for(int i=0;i<ids.length;i++) {
                                                    if(p.getPhotoid()==Integer.parseInt(ids[i])) {
                                                        iterator.remove();
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                refreshAdapter();
                            }
                        }
                    }
                }
            }
            break;
            // The upload page returns the server reply as the JSON string "result". For the moment
            // with that task id, −1 placeholders are removed, new photos not already present are
            // appended, and a placeholder is added back if fewer than 9 remain. For example, 3
            // photos plus a placeholder, with 2 uploads, become 5 photos plus a placeholder. tid 0
            // matches no moment.
            case INTENT_MOMENTPHOTO_UPLOAD:{
                if (resultCode == Activity.RESULT_OK) {
                    ret = data.getStringExtra("result");
                    tid = data.getIntExtra("taskid",0);
                    boolean isNumber = StringUtils.isNumeric(ret);
                    try {
                    if (!isNumber) {
                        JSONTokener jsonParser = new JSONTokener(ret);
                        JSONObject rootObj = (JSONObject) jsonParser
                                .nextValue();
                        String status = "";
                        String msg = "";
                        if (rootObj.has("stat")) {
                            status = rootObj.getString("stat");
                        }
                        if (rootObj.has("msg")) {
                            msg = rootObj.getString("msg");
                        }
                        JSONArray array = null;
                        if (rootObj.has("list")) {
                            array = rootObj.getJSONArray("list");
                        }
                        List<MomentPhoto> photoList = null;
                        if(array!=null && array.length()>0) {
                            for (FeedItem item : items) {
                                if (item.type != 0) {
                                    continue;
                                } else {
                                    Moment moment = item.momentItem;
                                    if (tid==0 || tid != moment.getTaskId()) {
                                        continue;
                                    } else {
                                        photoList = moment.getPhotoList();
                                        break;
                                    }
                                }
                            }
                            if (photoList != null) {
                                Iterator<MomentPhoto> iterator = photoList.iterator();
                                while(iterator.hasNext()){
                                    MomentPhoto existing = iterator.next();
                                    if(existing.getPhotoid()==-1) {
                                        iterator.remove();
                                    }
                                }

                                for (int i = 0; i < array.length(); i++) {
                                    MomentPhoto photo = new MomentPhoto();
                                    photo.data((JSONObject) array.get(i));
                                    if (!photoList.contains(photo)) {
                                        photoList.add(photo);
                                    }
                                }
                            }
                            if(photoList!=null) {
                                if (photoList.size() < 9) {
                                    MomentPhoto temp = new MomentPhoto();
                                    temp.setPhotoid(-1);
                                    temp.setTaskid(tid);
                                    if (!photoList.contains(temp)) {
                                        photoList.add(temp);
                                    }
                                }
                                refreshAdapter();
                            }
                        }
                    }
                    }catch (JSONException e) {
                    } catch(ClassCastException e) {}
                }
            }
            break;
            // The detail page may have changed comments, praise or photos, so the task is fetched
            // again by its returned id.
            case INTENT_TASK_SHOW: {
                if(resultCode==Activity.RESULT_OK) {
                    int id = data.getIntExtra("taskid",0);
                    refreshTask(id);
                }
            }
            break;
            case INTENT_UPDATE_COMPANYINFO: {
                if(resultCode==Activity.RESULT_OK) {
                    UserExtraInfo newInfo = data.getParcelableExtra("ueInfo");
                    // The top-level parent fragment must be a MineFragment6, because it is cast to
                    // that type to keep its copy of the info in sync.
                    if(newInfo!=null) {
                        userInfo = newInfo;
                        bindCompanyInfo();
                        ((MineFragment6)getRootFragment()).setUeInfo(userInfo);
                    }
                }
            }
            break;
            case INTENT_UPDATE_SELFDES: {
                if(resultCode==Activity.RESULT_OK) {
                    String newIntro = data.getStringExtra("newIntro");
                    // Only the description changes here; the rest of userInfo is kept as it was.
                    if(newIntro!=null) {
                        userInfo.setDes(newIntro);
                        bindSelfInfo();
                        ((MineFragment6)getRootFragment()).setUeInfo(userInfo);
                    }
                }
            }
            break;
        }
    }

    /**
     * Fetches one task and copies its photos, share, comment total and praise into the matching
     * moment in items. The row on screen is then rebound from the fetched Moment. A task id of 0,
     * an empty body, or a numeric or malformed body leaves everything unchanged.
     */
    private void refreshTask(final int taskId) {
        if(taskId==0) {
            return;
        }
        String indexApi = "https://www.taskapp.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        indexApi = indexApi.replace("TASK_ID", "" + taskId);
        indexApi = app.buildSignedUrl(indexApi);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(indexApi,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                if(StringUtils.isEmpty((String)s)) {
                    return;
                }

                boolean isNumber = StringUtils.isNumeric((String) s);
                try {
                    if (!isNumber) {
                        JSONTokener jsonParser = new JSONTokener((String) s);
                        JSONObject rootObj = (JSONObject) jsonParser
                                .nextValue();
                        Moment m = new Moment();
                        m.data(rootObj);
                        for(FeedItem item:items) {
                            if(item.type != 0) {
                                continue;
                            }else {
                                Moment moment = item.momentItem;
                                if(taskId==moment.getTaskId()) {
                                    moment.setPhotoList(m.getPhotoList());
                                    moment.setShare(m.getShare());
                                    moment.setDiscussTotal(m.getDiscussTotal());
                                    moment.setPraise(m.getPraise());
                                    break;
                                }
                            }
                        }
                        updateItemView(m);
                    }
                } catch (JSONException e) {
                } catch(ClassCastException e) {}
            }

            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Maps the adapter position to a visible child index: clickedPosition − (first visible −
     * header count). With 2 headers and first visible 0, position 3 maps to child 5. With first
     * visible 6 it maps to −1, so the row is off screen above and nothing happens. A row below the
     * screen gives a null child and also returns.
     */
    private void updateItemView(Moment item) {
        int first = listView.getFirstVisiblePosition();
        if(clickedPosition-(first-listView.getHeaderViewsCount())<0) {
            return;
        }
        View child = listView.getChildAt(clickedPosition-
                (first-listView.getHeaderViewsCount()));
        if(child==null) {
            return;
        }
        final MomentAdapter.MomentViewHolder holder =
                (MomentAdapter.MomentViewHolder) child.getTag();
        adapter.bindView(holder, item, clickedPosition);
    }

    /**
     * Walks up to the top-most parent fragment. This fragment must itself have a parent, because
     * the loop calls getParentFragment on the first result.
     */
    private Fragment getRootFragment() {
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null)
        {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

}
