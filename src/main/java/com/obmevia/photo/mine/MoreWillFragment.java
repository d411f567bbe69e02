/*
 * Shows a list of wishes from willlist.php, 20 per page, under a header whose button opens
 * WillPublishActivity. A XiaoXinyuanLoader holds the loaded wishes and the next offset, and
 * refreshAdapter copies its list into a XiaoXinyuanAdapter that is created once in onCreate. The
 * first load from onCreateView, pull-to-refresh and the return from publishing all go through
 * loadList, which replaces the data, while onLoadMore adds the next page. The adapter reports taps
 * through mHandler, which opens either the wish's photos or its detail screen.
 */
package com.obmevia.photo.mine;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.fragment.PhotoShowActivity;
import com.obmevia.photo.fragment.WillPublishActivity;
import com.obmevia.photo.fragment.XiaoXinyuanAdapter;
import com.obmevia.photo.fragment.XiaoXinyuanLoader;
import com.obmevia.photo.model.XiaoXinyuan;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MoreWillFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, LoadMoreListView.OnLoadMoreListener2 {
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private XiaoXinyuanAdapter adapter;
    private XiaoXinyuanLoader dataSource;
    private View headerView;
    private LinearLayout pubButton;
    private Context mContext;
    private PhotoApplication photoApp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoApp = PhotoApplication.getInstance();
        mContext = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {

        }
        // mHandler is a field initializer, so it is already set when the adapter is built here.
        // Because the adapter and loader are built in onCreate, initView can attach them each time
        // the view is created.
        adapter = new XiaoXinyuanAdapter(mContext, mHandler);
        dataSource = new XiaoXinyuanLoader();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_will, container, false);
        initView(view, inflater);
        return view;
    }


    private void initView(View view, LayoutInflater inflater) {
        LinearLayout cancelButton = (LinearLayout) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the host activity, not just this fragment.
                getActivity().finish();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        listView = (LoadMoreListView) view.findViewById(R.id.listview);


        // Inflated without a parent, so the root layout params from XML are not applied;
        // initHeader sets AbsListView params explicitly for that reason.
        headerView = inflater.inflate(R.layout.fragment_more_will_head, null);
        initHeader();
        // The header is added before setAdapter, because older platform versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        swipeRefresh.setOnRefreshListener(this);

        // Each time the view is created, loading starts again from the first page.
        loadList();
    }


    private void initHeader() {
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Header height scales with screen width at 240 per 1080; for example, a 720-pixel-wide
        // screen gets 720 * 240 / 1080 = 160. Multiplying before dividing avoids integer
        // truncation of the ratio.
        headerParams.height = DisplayUtil.getDisplayWidthPixels(mContext) * 240 / 1080;
        headerView.setLayoutParams(headerParams);

        pubButton = (LinearLayout) headerView.findViewById(R.id.pub_btn);
        pubButton.setOnClickListener(this);
    }
    /**
     * what 0 opens the wish's photos and what 1 opens its detail page, with msg.obj as the
     * XiaoXinyuan tapped; other codes are ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XiaoXinyuan wish;
            switch (msg.what) {
                case 0:
                    wish = (XiaoXinyuan) msg.obj;
                    openPhotoShow(wish);
                    break;
                case 1:
                    wish = (XiaoXinyuan) msg.obj;
                    openDetail(wish);
                    break;
            }
            return false;
        }
    });

    private void openDetail(XiaoXinyuan wish) {
        Intent detailintent = new Intent(mContext, WillDetailActivity.class);
        detailintent.putExtra("wid", wish.wid);
        startActivity(detailintent);
    }
    private void openPhotoShow(XiaoXinyuan wish) {
        Intent intent = new Intent(mContext, PhotoShowActivity.class);
        // The cast requires wish.pics to be an ArrayList at runtime. The transition is set on the
        // host activity because it is the one starting the animation.
        intent.putParcelableArrayListExtra("pics", (ArrayList) wish.pics);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }


    private void loadList() {
        swipeRefresh.setRefreshing(true);
        String command = "https://www.server.example/qz/willlist.php?u=arg1&b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Both u and b are set to 0, so this request always starts from the first page.
        command = command.replace("arg1", "0").replace("BEGIN", "0");
        String url = photoApp.buildSignedUrl(command);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }

                String code = (String) o;
                // A body that StringUtils.isNumeric accepts is not parsed, and the current list is
                // kept unchanged.
                if (!StringUtils.isNumeric(code)) {
                    // Clearing before reading makes a reload replace the list instead of
                    // appending.
                    dataSource.clear();
                    dataSource.readData((String) o);
                    refreshAdapter();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(false);
                }
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setList(dataSource.getList());
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh() {
        loadList();
    }

    @Override
    public void onLoadMore() {
        String url = "https://www.server.example/qz/willlist.php?u=arg1&b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Continues from the loader's offset; the page size of 20 here matches the short-page
        // check below.
        url = photoApp.buildSignedUrl(url.replace("arg1", "0").replace("BEGIN", dataSource.getBegin() + ""));
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", photoApp.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                int size = dataSource.readData((String) o);
                // A short page marks the end. For example, 20 items keeps load-more active, while
                // 12 items shows the no-more-data text and hides the footer.
                if (size < 20) {
                    listView.onLoadComplete("没有更多数据");
                    listView.hideFooter();
                } else {
                    listView.onLoadComplete("");
                }
                refreshAdapter();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failure only ends the pending load; unlike loadList, no toast is shown here.
                listView.onLoadComplete("");
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pub_btn:
                openPublish();
                break;

            default:
                break;
        }
    }

    private void openPublish() {
        Intent pubIntent = new Intent(mContext, WillPublishActivity.class);
        // Request code 3 is what onActivityResult matches to reload the list.
        startActivityForResult(pubIntent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // The list reloads for any result code, including a cancelled publish.
                loadList();
                break;

            default:
                break;
        }
    }

}
