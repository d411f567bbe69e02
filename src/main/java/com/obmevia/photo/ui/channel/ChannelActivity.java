/*
 * Lists one channel's items, with the channel id and title taken from the launching intent, using
 * pull-to-refresh and paged loading. refresh fetches from offset 0 and replaces the rows; loadMore
 * fetches from mBegin and appends. Both pass the server's beans through getData, which turns each
 * known type string into a typed MultipleItem row. Tapping a row opens TaskDetailActivity with the
 * bean and its view type, and a recycler listener releases the shared video player when the row
 * holding it is recycled.
 */
package com.obmevia.photo.ui.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main.MultipleItem;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity {

    private ChannelAdapter mAdapter;
    private String channelId;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View notDataView;
    private View errorView;
    /**
     * Number of server entries received since the last refresh, used as the next page's begin
     * offset; it counts raw entries, including ones getData drops.
     */
    private int mBegin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // The activity itself serves as context for views, spacing and intents.
        mContext = this;
        String title = getIntent().getStringExtra("title");
        // Sent as para1 of every page request.
        channelId = getIntent().getStringExtra("channelid");
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        topBar.setTitleCenter(title);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // A swipe reloads from offset 0 through refresh.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row but the first gets a 10dp top gap, so rows are spaced with none above
                // the list.
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.set(0, ScreenUtil.dip2px(mContext, 10), 0, 0);
                }
            }
        });
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Views are only inspected when the holder is the adapter's own holder type.
                if (holder instanceof BaseViewHolder) {
                    NiceVideoPlayer videoPlayer = ((BaseViewHolder) holder).getView(R.id.video_player);
                    // Only the player the manager is currently using is released, so playback does
                    // not continue in a reused row.
                    if (videoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });
        // Starts without data; refresh fills it.
        mAdapter = new ChannelAdapter(mContext, null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The detail screen is opened even when no item is found, then without extras.
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                if (adapter instanceof ChannelAdapter) {
                    MultipleItem<RecXSBean> item = ((ChannelAdapter) adapter).getItem(position);
                    if (item != null) {
                        intent.putExtra("task", item.getBean());
                        // Passes the row's view type next to its bean.
                        intent.putExtra("type", item.getItemType());
                    }
                }
                startActivity(intent);
            }
        });
        // Bound to the list so the adapter fires loadMore as the user nears the end.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Tapping the empty or error view runs refresh again.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        refresh();
        // Shows the spinner for the first load, which does not come from a swipe.
        mSwipeRefreshLayout.setRefreshing(true);

    }

    // Maps each bean's server type to an item view type; unknown types are skipped.
    private List getData(List<RecXSBean> datas) {
        // Null beans and empty types are skipped too: beans typed videoxs, foo and topic give two
        // rows, VIDEO and DAILY_RECOMMEND.
        List<MultipleItem<RecXSBean>> data = new ArrayList<>();
        if (datas != null && datas.size() != 0) {
            for (RecXSBean bean : datas) {
                if (bean != null && !TextUtils.isEmpty(bean.type)) {
                    switch (bean.type) {
                        case "audioxs":
                            data.add(new MultipleItem<>(MultipleItem.AUDIO, bean));
                            break;
                        case "videoxs":
                            data.add(new MultipleItem<>(MultipleItem.VIDEO, bean));
                            break;
                        case "txtxs":
                            data.add(new MultipleItem<>(MultipleItem.TXT, bean));
                            break;
                        case "topic":
                            data.add(new MultipleItem<>(MultipleItem.DAILY_RECOMMEND, bean));
                            break;
                        case "teamxs":
                            data.add(new MultipleItem<>(MultipleItem.TEAM, bean));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return data;
    }

    private void refresh() {
        // Load-more stays off until a successful reply; on failure it is not switched back on
        // here.
        mAdapter.setEnableLoadMore(false);
        OkGo.<ResultModel<RecXSBean>>post("https://api.sample-host.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "xschannel")
                .params("para1", channelId)
                .params("begin", 0)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // Entries of the reply; null or empty means the channel has nothing to
                        // show.
                        List<RecXSBean> lists = response.body().datas;
                        // Resets the offset to this page's size: 10 entries make the next loadMore
                        // start at 10.
                        mBegin = lists == null ? 0 : lists.size();
                        if (lists != null && lists.size() != 0) {
                            // A single entry is taken as the last page and ends load-more; longer
                            // pages leave it open.
                            if (lists.size() == 1) {
                                mAdapter.setNewData(getData(lists));
                                mAdapter.loadMoreEnd(true);
                            } else {
                                mAdapter.setNewData(getData(response.body().datas));
                            }
                        } else {
                            // Clears all rows so the empty view is shown.
                            mAdapter.setNewData(null);
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        }
                        mAdapter.setEnableLoadMore(true);
                        // Stops the spinner whether or not rows came back.
                        mSwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // mBegin keeps its earlier value; the spinner stops here as on success.
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }


                });
    }

    private void loadMore() {
        // Same request as refresh except begin, which continues from the entries already loaded.
        OkGo.<ResultModel<RecXSBean>>post("https://api.sample-host.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "xschannel")
                .params("para1", channelId)
                .params("begin", mBegin)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // An empty page marks the end of the list.
                        if (response.body().datas == null || response.body().datas.size() == 0) {
                            mAdapter.loadMoreEnd();
                        } else {
                            // New rows are appended after the existing ones.
                            mAdapter.addData(getData(response.body().datas));
                            // Advances by the raw entry count: begin 10 plus a page of 10 gives
                            // 20, even when getData kept fewer rows.
                            mBegin += response.body().datas.size();
                            mAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // mBegin is unchanged, so a retry asks for the same page.
                        mAdapter.loadMoreFail();
                    }
                });
    }
}
