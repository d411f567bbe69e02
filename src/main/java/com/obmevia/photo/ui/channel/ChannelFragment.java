/*
 * Shows one page of a user's channel as a pull-to-refresh list of tasks that loads more items as
 * it scrolls and opens a task's detail screen on tap. refresh() fetches from offset 0 and replaces
 * the list; loadMore() fetches from mBegin and appends. Both turn the returned beans into typed
 * rows through getData(), and only their success callbacks change mBegin. The fragment registers
 * with EventBus when its view is built and unregisters when the view is destroyed; an event with
 * isShowMsg false empties the list.
 */
package com.obmevia.photo.ui.channel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.main.MultipleItem;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.utils.ScreenUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 个人频道发布和喜欢的任务
 */
public class ChannelFragment extends BaseFragment {
    /**
     * Set by loadFirst and cleared by clearData; while it is false, the next time the page becomes
     * visible it fetches again.
     */
    private boolean hadLoadData;
    /**
     * Becomes true in onViewCreated, so setUserVisibleHint never refreshes before the views and
     * adapter exist.
     */
    private boolean isViewLoaded;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ChannelAdapter mAdapter;
    private View notDataView, errorView;
    private String type;//个人的personpub；喜欢的person
    /**
     * Server offset for the next loadMore, counted in raw beans received, including any that
     * getData drops.
     */
    private int mBegin;

    /**
     * The list kind travels in the arguments and is read back in onCreateView, which falls back to
     * an empty string when the key is missing.
     */
    public static ChannelFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a 10dp top gap, which spaces the cards apart
                // without a gap above the list.
                if (parent.getChildLayoutPosition(view) != 0)
                    outRect.set(0, ScreenUtil.dip2px(mContext, 10), 0, 0);
            }
        };
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof BaseViewHolder) {
                    NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) ((BaseViewHolder) holder).getView(R.id.video_player);
                    // When the row holding the currently active player is recycled, that player is
                    // released, so playback does not carry over into the row's next use.
                    if (niceVideoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });
        mAdapter = new ChannelAdapter(mContext, null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                if (adapter instanceof ChannelAdapter) {
                    MultipleItem<RecXSBean> item = ((ChannelAdapter) adapter).getItem(position);
                    // If no item exists at the position, the detail screen still starts, only
                    // without the task and type extras.
                    if (item != null) {
                        intent.putExtra("task", item.getBean());
                        intent.putExtra("type", item.getItemType());
                    }
                }
                startActivity(intent);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // Inflated against the list's parent without being attached; the adapter shows it only
        // after it is set as the empty view.
        notDataView = inflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        errorView = inflater.inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        type = getArguments().getString("type", "");
        // Registered once per view creation and paired with the unregister in onDestroyView, so a
        // recreated view does not register twice.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewLoaded = true;
        // Loads at once whether or not the page is visible; because hadLoadData is still false,
        // the first setUserVisibleHint(true) after this fetches again.
        refresh();
    }

    /**
     * Rows with a null bean, an empty type or a type not listed below are skipped, so the result
     * can be shorter than the input. For beans typed txtxs, foo and videoxs it returns two rows,
     * TXT then VIDEO. Null or empty input gives an empty list, never null.
     */
    private List<MultipleItem<RecXSBean>> getData(List<RecXSBean> datas) {
        List<MultipleItem<RecXSBean>> data = new ArrayList<>();
        if (datas == null || datas.size() == 0)
            return data;
        for (RecXSBean bean : datas) {
            if (bean == null || TextUtils.isEmpty(bean.type))
                continue;
            switch (bean.type) {//任务类型：文本、视频、音频、话题、集合
                case "txtxs":
                    data.add(new MultipleItem<>(MultipleItem.TXT, bean));
                    break;
                case "videoxs":
                    data.add(new MultipleItem<>(MultipleItem.VIDEO, bean));
                    break;
                case "audioxs":
                    data.add(new MultipleItem<>(MultipleItem.AUDIO, bean));
                    break;
                case "topic":
                    data.add(new MultipleItem<>(MultipleItem.DAILY_RECOMMEND, bean));
                    break;
                case "teamxs":
                    data.add(new MultipleItem<>(MultipleItem.TEAM, bean));

                    break;
            }
        }
        return data;
    }

    private void refresh() {
        // Load more is off while the first page is fetched, so scrolling to the end cannot send a
        // request from a stale mBegin.
        mAdapter.setEnableLoadMore(false);

        OkGo.<ResultModel<RecXSBean>>post("https://photo-api.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", type)
                .params("begin", 0)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        List<RecXSBean> lists = response.body().datas;
                        // The offset restarts from the size of this first page, for example 10
                        // after ten beans, even if getData drops some of them.
                        mBegin = lists == null ? 0 : lists.size();
                        if (lists == null || lists.size() == 0) {
                            mAdapter.setNewData(null);
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A single bean is taken as the whole result: the list is ended at
                            // once with its end footer hidden, so no loadMore follows.
                            if (lists.size() == 1) {
                                mAdapter.setNewData(getData(lists));
                                mAdapter.loadMoreEnd(true);
                            } else {
                                mAdapter.setNewData(getData(response.body().datas));
                            }
                        }
                        // Re-enabled only on success; after onError, load more stays off until a
                        // later refresh succeeds.
                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // Rows already in the adapter are kept. The error view takes the place of
                        // the empty view and, like it, calls refresh when clicked.
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                });
    }

    private void loadMore() {
        OkGo.<ResultModel<RecXSBean>>post("https://photo-api.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", type)
                .params("begin", mBegin)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // An empty page marks the end of the list and leaves mBegin unchanged.
                        if (response.body().datas == null || response.body().datas.size() == 0) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.addData(getData(response.body().datas));
                            // Advanced by the raw count, so with mBegin at 10 and a page of 10
                            // beans the next request starts at 20.
                            mBegin += response.body().datas.size();
                            mAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // mBegin is not advanced, so a retry asks for the same offset.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    private void loadFirst() {
        hadLoadData = true;
        refresh();
    }

    //ViewPager加载数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches the first time the page is shown after its view exists; later visibility changes
        // do nothing until clearData resets hadLoadData.
        if (isVisibleToUser && isViewLoaded && !hadLoadData) {
            loadFirst();
        }
    }

    public void clearData() {
        hadLoadData = false;
        // Empties the adapter's own list in place rather than handing it a new one.
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        // Only events with isShowMsg false clear the list; the fetch offset mBegin is left as it
        // was.
        if (!event.isShowMsg && mAdapter != null) {
            mAdapter.setNewData(new ArrayList<MultipleItem<RecXSBean>>());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
