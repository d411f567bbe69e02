/*
 * Shows search results of several content kinds in a two-column staggered grid, paged from the
 * same search endpoint as the user list. setSearchTxt stores the term and calls refresh, which
 * requests begin 0, turns the datas list into typed MultipleItem rows with getData and replaces
 * the adapter contents; loadMore requests the next page from mBegin and appends it. mBegin counts
 * raw server items rather than displayed rows, because getData can drop entries. An optional
 * OnDataEmptyListener hears when a refresh returns nothing, and tapping any row except a topic
 * opens TaskDetailActivity.
 */
package com.obmevia.photo.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.main.MultipleItem;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchXSFragment extends BaseFragment {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private SearchAdapter mMainAdapter;

    private View notDataView;
    private View errorView;
    /**
     * Set through setOnDataEmptyListener and may stay null; it is called only with true, when a
     * refresh returns no items.
     */
    OnDataEmptyListener listener;
    private String searchTxt;
    /**
     * Offset for the next loadMore: the number of items the server has returned so far, counted
     * before getData filters them.
     */
    private int mBegin;

    public static SearchXSFragment newInstance() {
        Bundle bundle = new Bundle();
        SearchXSFragment fragment = new SearchXSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_search, container, false);

        mRecyclerView = root.findViewById(R.id.rv_listview);
        mRecyclerView.setHasFixedSize(true);
        // Two vertical columns; GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets the layout manager move
        // items between columns to close gaps left by rows of different heights.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        sglm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.setLayoutManager(sglm);
        // Placeholder views for no results and for a failed request; both are inflated unattached
        // and rerun refresh when tapped.
        notDataView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        errorView = getActivity().getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        // Starts with no data; the load-more listener bound to mRecyclerView triggers loadMore
        // once the grid is scrolled to its end.
        mMainAdapter = new SearchAdapter(mContext, null);
        mMainAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mMainAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows come only from getData, which skips beans with an empty type, so the equals
                // call always sees a real string. Topic rows are not opened; every other kind
                // passes its bean and its view type to TaskDetailActivity.
                MultipleItem<RecXSBean> bean = ((SearchAdapter) adapter).getItem(position);
                if (!bean.getBean().type.equals("topic")) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("task", bean.getBean());
                    intent.putExtra("type", bean.getItemType());
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mMainAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the first page through a DialogCallback built with the activity, whereas loadMore uses
     * a plain JsonCallback. Load-more stays disabled until a callback runs, so paging cannot
     * overlap the reset.
     */
    private void refresh() {
        mMainAdapter.setEnableLoadMore(false);
        OkGo.<ResultModel<RecXSBean>>post("https://api.photo-app.example/api/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "search")
                .params("para1", searchTxt)
                .params("begin", 0)
                .execute(new DialogCallback<ResultModel<RecXSBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        List<RecXSBean> lists = response.body().datas;
                        // The paging offset restarts from this page's raw size, e.g. 10 items
                        // received gives mBegin 10 even if getData keeps fewer rows.
                        mBegin = lists == null ? 0 : lists.size();
                        if (lists != null && lists.size() != 0) {
                            // A single item closes paging with the end footer hidden; more than
                            // one leaves loadMore available.
                            if (lists.size() == 1) {
                                Log.i("OkGo", "lists == 1");
                                mMainAdapter.setNewData(getData(lists));
                                mMainAdapter.loadMoreEnd(true);
                            } else {
                                Log.i("OkGo", "setNewData");
                                mMainAdapter.setNewData(getData(response.body().datas));
                            }
                        } else {
                            Log.i("OkGo", "lists == null");
                            // Empty result: rows are cleared in place, the empty view set and the
                            // listener told, then notifyDataSetChanged redraws the grid since the
                            // direct clear does not notify the adapter.
                            mMainAdapter.getData().clear();
                            mMainAdapter.setEmptyView(notDataView);
                            if (listener != null) {
                                listener.onDataEmpty(true);
                            }
                            mMainAdapter.notifyDataSetChanged();
                        }
                        mMainAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // A failed refresh drops the old results and shows the error view, which
                        // retries on tap.
                        mMainAdapter.getData().clear();
                        mMainAdapter.setEmptyView(errorView);
                        mMainAdapter.notifyDataSetChanged();
                        mMainAdapter.setEnableLoadMore(true);
                    }
                });
    }

    public void setOnDataEmptyListener(OnDataEmptyListener listener) {
        this.listener = listener;
    }

    /**
     * Maps each bean to a MultipleItem whose view type follows bean.type: videoxs, txtxs, audioxs,
     * topic and teamxs become VIDEO, TXT, AUDIO, DAILY_RECOMMEND and TEAM. Null beans, empty types
     * and any other type string are skipped, so the result can be shorter than the input. It is
     * returned as a raw List and handed straight to setNewData or addData.
     */
    private List getData(List<RecXSBean> datas) {
        List<MultipleItem> data = new ArrayList<>();
        for (RecXSBean bean : datas) {
            if (bean == null || TextUtils.isEmpty(bean.type)) {
                continue;
            }
            switch (bean.type) {
                case "videoxs":
                    data.add(new MultipleItem(MultipleItem.VIDEO, bean));
                    break;
                case "txtxs":
                    data.add(new MultipleItem(MultipleItem.TXT, bean));
                    break;
                case "audioxs":
                    data.add(new MultipleItem(MultipleItem.AUDIO, bean));
                    break;
                case "topic":
                    data.add(new MultipleItem(MultipleItem.DAILY_RECOMMEND, bean));
                    break;
                case "teamxs":
                    data.add(new MultipleItem(MultipleItem.TEAM, bean));
                    break;
            }
        }
        return data;
    }

    private void loadMore() {
        // begin counts the items the server sent, including those dropped by getData. For example,
        // if a page of 10 holds 2 unknown types, the next request still uses begin=10.
        final int begin = mBegin;
        OkGo.<ResultModel<RecXSBean>>post("https://api.photo-app.example/api/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "search")
                .params("para1", searchTxt)
                .params("begin", begin)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // Only a non-empty page is appended; a null or empty page ends paging and
                        // leaves mBegin unchanged.
                        if (response.body().datas != null && response.body().datas.size() != 0) {
                            Log.i("OkGo", "loadMoreComplete");
                            mMainAdapter.addData(getData(response.body().datas));
                            // mBegin moves only after a successful non-empty page, e.g. begin 10
                            // plus 10 received gives 20.
                            mBegin = begin + response.body().datas.size();
                            mMainAdapter.loadMoreComplete();
                        } else {
                            Log.i("OkGo", "loadMoreEnd");
                            mMainAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        Log.i("OkGo", "loadMoreFail");
                        // The adapter shows its failure footer; mBegin is untouched, so the next
                        // attempt asks for the same offset.
                        mMainAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Lets the host learn that a search found nothing, for example to change its own layout.
     */
    public interface OnDataEmptyListener {
        void onDataEmpty(boolean isEmpty);
    }

    /**
     * Replaces the term and reloads from the first page; it needs the adapter created in
     * onCreateView.
     */
    public void setSearchTxt(String searchTxt) {
        this.searchTxt = searchTxt;
        refresh();
    }
}
