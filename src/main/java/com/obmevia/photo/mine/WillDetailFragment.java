/*
 * Shows one wish's detail screen: a header row for the wish owner, then a paged list of entries
 * loaded from the willdetail endpoint, with pull-to-refresh and load-more. Each signed GET is read
 * into WillDetailParser; its willInfo fills the header row and its list feeds OneXinyuanAdapter.
 * Paying toward an entry takes two handlers. The adapter posts what 1 to mHandler with the row
 * position and entry, which opens the award dialog. The dialog's what 0, carrying hid and amount,
 * reaches willPayHandler, which calls willpay and, on stat ok, adds the amount to the matching
 * entry and rebinds its visible row. The shared position field carries the row index between those
 * steps.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.PhotoShowActivity;
import com.obmevia.photo.fragment.OneXinyuanAdapter;
import com.obmevia.photo.model.OneXinyuan;
import com.obmevia.photo.model.XiaoXinyuan;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.NumberUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.DialogUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WillDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMoreListView.OnLoadMoreListener2 {

    private Context mContext;
    private PhotoApplication app;
    private SwipeRefreshLayout swipeRefresh;
    private LoadMoreListView listView;
    private OneXinyuanAdapter adapter;
    /**
     * Holds the parsed state across pages: the owner info, the entries and the begin offset used
     * by load-more. First-page loads clear it before reading, while load-more reads into it
     * without clearing.
     */
    private WillDetailParser dataList;

    private WillItemHolder mineItemHolder;
    private ImageView completeButton;
    private View mineItemView;
    private View headerView;
    /**
     * Adapter row index of the entry being paid for. mHandler sets it on what 1 and
     * refreshVisibleItem reads it later, so a newer pay request overwrites it.
     */
    private int position;
    private String wid;

    public static WillDetailFragment newInstance(String wid) {
        WillDetailFragment fragment = new WillDetailFragment();
        Bundle args = new Bundle();
        args.putString("wid", wid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty())
            wid = bundle.getString("wid");
        // The adapter gets mHandler so that row actions can post pay requests back here. mHandler
        // is a field initializer, so it already exists when onCreate runs.
        adapter = new OneXinyuanAdapter(mContext, mHandler);
        dataList = new WillDetailParser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_will_detail, container, false);
        initView(view, inflater);
        return view;
    }

    private void initView(View view, LayoutInflater inflater) {
        LinearLayout cancelBtn = (LinearLayout) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        listView = (LoadMoreListView) view.findViewById(R.id.listview);
        completeButton = (ImageView) view.findViewById(R.id.wanchengxinyuan);

        // Both headers are added before setAdapter, so the header count is 2 and adapter row 0
        // sits at list position 2.
        mineItemView = inflater.inflate(R.layout.fragment_mine_item, null);
        initMineItemHolder();
        listView.addHeaderView(mineItemView);
        headerView = inflater.inflate(R.layout.fragment_will_detail_head, null);
        adjustHeaderHeight();
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        listView.setLoadMoreListen(this);
        swipeRefresh.setOnRefreshListener(this);
        completeButton.setOnClickListener(this);

        // The first page is requested as soon as the views exist, so every view creation starts a
        // fresh load.
        loadFirstPage();
    }

    private void initMineItemHolder() {
        mineItemHolder = buildHolder(mineItemView);
    }

    private void adjustHeaderHeight() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        int width = DisplayUtil.getDisplayWidthPixels(mContext);
        // Scales a 68-pixel height designed for a 1080-pixel-wide screen to the real width. On a
        // 720-pixel screen, 68 * 720 / 1080 gives 45 after integer division; multiplying first
        // keeps the precision that 68 / 1080 would lose to zero.
        layoutParams.height = 68 * width / 1080;
        headerView.setLayoutParams(layoutParams);
    }

    /**
     * Fills the header row from the parsed owner info; the picture icon opens that wish's photos.
     */
    private void bindHolder(WillItemHolder holder, final XiaoXinyuan item) {
        holder.topSpace.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(item.face, holder.avatar);

        holder.nickName.setText(item.nick);
        holder.description.setText(item.des);
        holder.picIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotos(item);
            }
        });
        holder.awardText.setText("已预付定金" + item.award + "元");
        // the wish does not belong to the current user
        if (!item.uid.equals("" + app.getUserIndex()))
            adapter.displayMode = 1;
    }

    /**
     * Opens the award dialog keyed by the entry's hid. willPayHandler acts on the dialog's what 0
     * message, which carries hid and et.
     */
    private void requestWillPay(OneXinyuan item) {
        DialogUtils.showAwardDialog(mContext, willPayHandler, new String[]{"hid"}, new String[]{item.hid});
    }

    /**
     * Sends amount et for entry hid under this wish. The reply's msg is always toasted (empty when
     * absent), and only stat ok changes local data.
     */
    private void submitWillPay(final String hid, final String et) {
        //submit to server
        String url = "https://www.service.example/qz/willpay.php?wid=arg1&hid=arg2&aw=arg3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("arg1", wid).replace("arg2", hid).replace("arg3", et);
        // Only arg1, arg2 and arg3 are replaced here; the remaining upper-case tokens go to
        // buildSignedUrl as they stand.
        url = app.buildSignedUrl(url);
        FinalHttp f = FinalHttpUtils.getFinalHttp(mContext);
        f.addHeader("Cookie", app.getCookieJson());
        f.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener((String) s).nextValue();
                    String stat = "";
                    if (jsonObject.has("stat"))
                        stat = jsonObject.getString("stat");
                    String msg = "";
                    if (jsonObject.has("msg"))
                        msg = jsonObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    if (stat.equals("ok")) {
                        for (OneXinyuan item : dataList.getList()) {
                            if (item.hid.equals(hid)) {
                                // Adds the paid amount to the entry's total, with both parsed as
                                // floats and the sum formatted with the 0.00 pattern. For example,
                                // award 10.00 plus et 5 gives 15.0.
                                item.award = NumberUtil.float2String("0.00", Float.parseFloat(item.award) + Float.parseFloat(et));
                                refreshVisibleItem(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps the stored adapter position to a list child, where child 0 is the first visible row,
     * headers included. With two headers, first visible 3 and last visible 8, adapter rows 1 to 6
     * are on screen, and position 4 is child 4 - (3 - 2) = 3.
     */
    private void refreshVisibleItem(OneXinyuan item) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int header = listView.getHeaderViewsCount();
        // only rebind the row when it is currently on screen
        if ((position - (first - header) < 0) || (position - (last - header) > 0))
            return;
        View view = listView.getChildAt(position - (first - header));
        if (view != null) {
            // Reads the row's view holder from its tag, so this relies on OneXinyuanAdapter
            // storing an ItemViewHolder there.
            OneXinyuanAdapter.ItemViewHolder holder = (OneXinyuanAdapter.ItemViewHolder) view.getTag();
            adapter.bindView(holder, item, position);
        }
    }

    /**
     * Receives the award dialog's result, where what 0 means an amount was confirmed. Returning
     * false lets the Handler's own handleMessage run afterwards, and here that does nothing.
     */
    private Handler willPayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 0:
                    String hid = data.getString("hid");
                    String et = data.getString("et");
                    submitWillPay(hid, et);
                    break;
            }
            return false;
        }
    });

    /**
     * Receives row actions from the adapter; what 1 carries the row position in arg1 and the entry
     * in obj.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    position = msg.arg1;
                    OneXinyuan item = (OneXinyuan) msg.obj;
                    requestWillPay(item);
                    break;
            }
            return false;
        }
    });

    private void showPhotos(XiaoXinyuan item) {
        Intent intent = new Intent(mContext, PhotoShowActivity.class);
        // The raw cast needs item.pics to be an ArrayList of Parcelable at runtime.
        intent.putParcelableArrayListExtra("pics", (ArrayList) item.pics);
        startActivity(intent);
        // Replaces the default transition with a fade-in; it has to follow startActivity to take
        // effect.
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    private void loadFirstPage() {
        // Shows the spinner here so that loads started from onCreateView and onActivityResult look
        // the same as a pull.
        swipeRefresh.setRefreshing(true);
        String url = "https://www.service.example/qz/willdetail.php?wid=arg1&b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("arg1", wid).replace("BEGIN", "0");
        url = app.buildSignedUrl(url);
        FinalHttp f = FinalHttpUtils.getFinalHttp(mContext);
        f.addHeader("Cookie", app.getCookieJson());
        f.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object s) {
                if (swipeRefresh.isShown()) swipeRefresh.setRefreshing(false);
                // A reply that StringUtils.isNumeric accepts stops the spinner but leaves the list
                // and header unchanged.
                if (!StringUtils.isNumeric((String) s)) {
                    // Clearing before reading replaces the list rather than appending to it, so a
                    // refresh does not duplicate rows.
                    dataList.clear();
                    dataList.readData((String) s);
                    bindHolder(mineItemHolder, dataList.willInfo);
                    refreshAdapter();
                    // Jumps back to the top so the owner header shows after the list is replaced.
                    listView.setSelection(0);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) swipeRefresh.setRefreshing(false);
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setList(dataList.getList());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        String url = "https://www.service.example/qz/willdetail.php?wid=arg1&b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("arg1", wid).replace("BEGIN", "" + dataList.getBegin());
        url = app.buildSignedUrl(url);
        FinalHttp f = FinalHttpUtils.getFinalHttp(mContext);
        f.addHeader("Cookie", app.getCookieJson());
        f.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // The count readData returns is compared with the page size of 20. A full page of
                // 20 passes empty text to the footer, while 13 passes the end-of-data text.
                int count = dataList.readData((String) t);
                if (count < 20)
                    listView.onLoadComplete("没有更多数据");
                else
                    listView.onLoadComplete("");
                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Ends the load-more state with empty footer text, as a full page would.
                listView.onLoadComplete("");
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wanchengxinyuan:
                Intent intent = new Intent(mContext, WanchengxinyuanActivity.class);
                intent.putExtra("wid", wid);
                // Request code 0 is matched in onActivityResult, which reloads the first page when
                // the completion screen returns RESULT_OK.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    loadFirstPage();
                    break;
            }
        }
    }

    /**
     * Looks up the header row's child views once so that bindHolder can fill them without repeated
     * findViewById calls.
     */
    WillItemHolder buildHolder(View view) {
        WillItemHolder holder = new WillItemHolder();
        holder.topSpace = view.findViewById(R.id.top_space);
        holder.avatar = (CircleImageView) view.findViewById(R.id.face);
        holder.nickName = (TextView) view.findViewById(R.id.nick);
        holder.description = (TextView) view.findViewById(R.id.des);
        holder.picIcon = (ImageView) view.findViewById(R.id.des_icon);
        holder.awardText = (TextView) view.findViewById(R.id.award);
        return holder;
    }

    class WillItemHolder {
        View topSpace;
        CircleImageView avatar;
        TextView nickName;
        ImageView picIcon;
        TextView description;
        TextView awardText;
    }

}
