/*
 * Shows the users the current user has blocked. onCreate reads a comma-separated id list from the
 * local file "rong_blacklist", splits it into the list shared with the adapter, and posts the raw
 * text to the server; the reply's entries become Follow rows. An empty reply shows the empty view
 * and a failed request the error view. The adapter's remove button later shrinks the shared list
 * and rewrites the file.
 */
package com.obmevia.photo.ui.blacklist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main2.DividerLinearItemDecoration;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private BlakListAdapter mAdapter;

    /**
     * Ids of blocked users; the same list instance goes to the adapter, which removes ids from it
     * on unblock and rewrites the file from it.
     */
    private List<String> blackList = new ArrayList<>();
    /**
     * Raw comma-separated text as read from the file; it is sent unchanged as para1 of the server
     * request.
     */
    private String blacklist;
    private View notDataView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitleCenter("屏蔽列表");
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_listview);
        mRecyclerView.addItemDecoration(new DividerLinearItemDecoration(1, getResources().getColor(R.color.gapWhite3)));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Inflated against the list's parent without attaching, so layout params resolve; the
        // adapter shows it later as its empty view.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);

        blacklist = FileUtils.readFile(this, "rong_blacklist");
        if (blacklist != null) {
            // For "12,34" this adds "12" and "34"; an empty string adds a single empty id.
            String[] blacklists = blacklist.split(",");
            if (blacklists != null) {
                for (String str : blacklists) {
                    blackList.add(str);
                }
            }
        }
        // Rows start empty and are filled from initData's reply; the id list is passed for removal
        // bookkeeping.
        mAdapter = new BlakListAdapter(new ArrayList<Follow>(), blackList);
        mRecyclerView.setAdapter(mAdapter);
        Log.e("blacklist", "onCreate: " + blacklist );
        initData();
    }

    /**
     * Appends the ids reported by the RongIM SDK to blacklist, with commas between them:
     * ["34","56"] appends "34,56". Neither blackList nor the adapter is changed.
     */
    void getBlackList() {
        RongIM.getInstance().getBlacklist(new RongIMClient.GetBlacklistCallback() {
            @Override
            public void onSuccess(String[] strings) {
                if (strings.length == 0) {

                }
                for (int i = 0; i < strings.length; i++) {
                    if (i < strings.length - 1) {
                        blacklist = blacklist + strings[i] + ",";
                    } else {
                        blacklist = blacklist + strings[i];
                    }
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    private void initData() {
        // Asks the server for profile data of the blocked ids, identified by set_type "userinfor"
        // and the raw id string.
        OkGo.<ResultModel<RecXSBean>>post("https://api.sample-host.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "userinfor")
                .params("para1", blacklist)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        List<RecXSBean> lists = response.body().datas;
                        if (lists != null && lists.size() != 0) {
                            // Copies the displayed fields of each entry into a Follow, the type
                            // the adapter binds.
                            List<Follow> follows = new ArrayList<>();
                            for (int i = 0; i < lists.size(); i++) {
                                Follow f = new Follow();
                                RecXSBean recXSBean = lists.get(i);
                                f.face = recXSBean.face;
                                f.uid = recXSBean.uid;
                                f.sex = recXSBean.sex;
                                f.nick = recXSBean.nick;
                                f.vip = recXSBean.vip;
                                follows.add(f);

                            }
                            mAdapter.setNewData(follows);
                            // The whole list arrives in one response, so load-more is finished
                            // right away.
                            mAdapter.loadMoreEnd(true);
                        } else {
                            // Clears the adapter's backing list in place so the empty view can
                            // appear.
                            mAdapter.getData().clear();
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        }
                        mAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        Log.e("blacklist", "onSuccess: 333");
                        // Failure shows the error view; rows already present stay in the adapter.
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }
}
