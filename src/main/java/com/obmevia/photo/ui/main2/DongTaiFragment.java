/*
 * Shows a paged feed list with pull-to-refresh, an empty view and an error view. refresh fetches
 * from offset 0 and replaces the data. loadMore fetches from the current item count and appends
 * the result. isViewLoaded and hadRefresh let setUserVisibleHint trigger a first load only after
 * the view exists. clearData resets that state so the next visible switch fetches again. Item taps
 * open the entry's target and clear its count.
 */
package com.obmevia.photo.ui.main2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.model.DongTai;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.widget.WrapIntent;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class DongTaiFragment extends BaseFragment {
    /**
     * Set in onViewCreated. Before that, mAdapter is null and setUserVisibleHint must not refresh.
     */
    private boolean isViewLoaded;
    /**
     * True after a successful refresh and cleared by clearData. It decides whether becoming
     * visible fetches again.
     */
    private boolean hadRefresh;
    private View notDataView;
    private View errorView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SampleDongTaiAdapter mAdapter;

    public static DongTaiFragment newInstance() {
        Bundle args = new Bundle();
        DongTaiFragment fragment = new DongTaiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dong_tai, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Adds a divider decoration in the gapWhite3 colour between rows.
        mRecyclerView.addItemDecoration(new DividerLinearItemDecoration(1, getResources().getColor(R.color.gapWhite3)));

        // The adapter starts empty and is filled by the first refresh.
        mAdapter = new SampleDongTaiAdapter(null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DongTai dongTai = ((SampleDongTaiAdapter)adapter).getItem(position);
                WrapIntent wrap = new WrapIntent(mContext,dongTai.uri);
                if(wrap.valid){
                    wrap.putExtra("from","dongtai");
                    startActivityForResult(wrap,1);
                }
                // The count is cleared even when the intent is invalid, and only this row is
                // redrawn.
                dongTai.count = 0;
                adapter.notifyItemChanged(position);
            }
        });
        mAdapter.setOnHttptvClickListener(new SampleDongTaiAdapter.OnHttptvClicklistener() {
            @Override
            public void OnHttptvClick(DongTai dongTai) {
                WrapIntent wrap = new WrapIntent(mContext,dongTai.uri);
                if(wrap.valid){
                    wrap.putExtra("from","dongtai");
                    startActivityForResult(wrap,1);
                }
                dongTai.count = 0;
                // This listener receives no position, so the whole list is redrawn to show the
                // cleared count.
                mAdapter.notifyDataSetChanged();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);

        // The RecyclerView's parent supplies layout params, but the view is not attached here. The
        // adapter shows it later as its empty view.
        notDataView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        errorView = getActivity().getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewLoaded = true;

        // The first load runs once the views and adapter exist.
        refresh();
    }

    private void refresh() {

        // Load-more is disabled during a refresh so a page request cannot read the list size while
        // the list is being replaced.
        mAdapter.setEnableLoadMore(false);
            PostRequest request = OkGo.<ResultModel<DongTai>>post("https://api.photo.example/app/getfeed.php").tag(this)
                    .params("begin", 0);
            request.execute(new JsonCallback<ResultModel<DongTai>>() {
                @Override
                public void onSuccess(Response<ResultModel<DongTai>> response) {
                    List<DongTai> lists = response.body().feed;
                    if (((lists == null || lists.size() == 0))) {
                        // An empty or missing feed clears the list and shows the empty view, which
                        // refreshes again when tapped.
                        mAdapter.setNewData(null);
                        mAdapter.setEmptyView(notDataView);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        // Fewer than 8 items is treated as the last page, and loadMoreEnd(true)
                        // hides the footer. For example, 5 items stop paging. With 8 or more,
                        // scrolling to the end calls loadMore.
                        if (lists.size() < 8) {
                            mAdapter.setNewData(lists);
                            mAdapter.loadMoreEnd(true);
                        } else {
                            mAdapter.setNewData(lists);
                        }
                    }
                    mAdapter.setEnableLoadMore(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    hadRefresh = true;
                }

                @Override
                public void onError(Response<ResultModel<DongTai>> response) {
                    super.onError(response);
                    // The error view replaces the list content and retries the refresh when
                    // tapped. Load-more is not re-enabled on this path.
                    mAdapter.setEmptyView(errorView);
                    mAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

    }

    private void loadMore() {
        // The offset is the number of items held. After a first page of 8, begin is 8 and the next
        // page is appended after them.
        int begin = mAdapter.getData().size();

            PostRequest request2 = OkGo.<ResultModel<DongTai>>post("https://api.photo.example/app/getfeed.php").tag(this)
                    .params("begin", begin);
            request2.execute(new JsonCallback<ResultModel<DongTai>>() {
                @Override
                public void onSuccess(Response<ResultModel<DongTai>> response) {
                    List<DongTai> lists = response.body().feed;

                    if (((lists == null || lists.size() == 0))) {
                        // 当前页没有数据了
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.addData(lists);
                        // Marks this page as done so the adapter can request another page when the
                        // end is reached again.
                        mAdapter.loadMoreComplete();
                    }
                }

                @Override
                public void onError(Response<ResultModel<DongTai>> response) {
                    super.onError(response);
                    // Marks the page request as failed without changing the items already shown.
                    mAdapter.loadMoreFail();
                }
            });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes only once the view exists and only if no refresh has
        // succeeded since creation or the last clearData.
        if (isVisibleToUser && isViewLoaded) {
            if (!hadRefresh) {
                refresh();
            }
        }
    }

    /**
     * Empties the list and clears hadRefresh so the next visible switch fetches again. This needs
     * mAdapter, so it must run after onCreateView.
     */
    public void clearData() {
        hadRefresh = false;
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
    }
}
