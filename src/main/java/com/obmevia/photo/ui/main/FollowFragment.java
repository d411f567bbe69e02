/*
 * Shows a pull-to-refresh, paged list of "attention" feed items fetched from a server, turning
 * each item's type string into a row kind for MainAdapter. refresh() requests offset 0, replaces
 * the adapter data and records how many items the server sent in mBegin. loadMore() then asks for
 * the page starting at mBegin, appends the rows and advances mBegin. Refresh runs on view
 * creation, on swipe, on a tap of the empty or error view, and on a HomeRefreshEvent delivered on
 * the main thread. A playing video is released when its row is recycled and when the fragment
 * stops.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeRefreshEvent;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.utils.Convert;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.animationUtils.TransitionController;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: 关注界面
 */

public class FollowFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private MainAdapter mMainAdapter;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mainLayoutManager;
    private ImageButton goTopBtn;

    /**
     * Set as the adapter's empty view when a refresh returns no items; tapping it triggers another
     * refresh.
     */
    private View notDataView;
    private View errorView;
    /**
     * Offset sent with the next load-more request: the raw number of items the server has returned
     * so far, including any that getData skips. Each successful refresh resets it.
     */
    private int mBegin;
    /**
     * initView finds every view through this field, so it must be assigned before initView runs.
     */
    private View root;
    /**
     * 页头TopBar
     */
    private TopBar topBar;


    public FollowFragment() {

    }

    public static FollowFragment newInstance() {

        Bundle args = new Bundle();

        FollowFragment fragment = new FollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured here because onCreate runs before onCreateView, and initView needs it for the
        // layout manager, the spacing conversion and the intents.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_recommend, container, false);
        // onCreateView can run again for the same fragment instance, and EventBus throws if a
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();


        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView has created the swipe layout and the adapter, both of which
        // refresh() uses.
        refresh();
    }

    private void initView() {


        mSwipeRefreshLayout = root.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // 初始化recyclerView
        mRecyclerView = root.findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);

        mainLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mainLayoutManager);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a 10dp top gap, converted to pixels. Row 0 sits
                // flush with the top and rows 1, 2 and so on are spaced apart.
                int position = parent.getChildLayoutPosition(view);
                if (position != 0) {
                    outRect.set(0, ScreenUtil.dip2px(mContext, 10), 0, 0);
                }

            }
        });

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof BaseViewHolder) {
                    NiceVideoPlayer mNiceVideoPlayer = ((BaseViewHolder) holder).getView(R.id.video_player);
                    // Only the player held by the manager is released, and only when it belongs to
                    // the recycled row. Recycling any other row leaves current playback alone.
                    if (mNiceVideoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });

        // The adapter starts with no data; the first rows arrive through refresh().
        mMainAdapter = new MainAdapter(mContext, null);
        mMainAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                MultipleItem mMultipleItem = ((MainAdapter) adapter).getItem(position);


                // Topic items open nothing. Every other item opens TaskDetailActivity with its
                // bean and row type, animated from the tapped view. The cast holds because getData
                // wraps only RecXSBean values.
                if (!((RecXSBean) mMultipleItem.getBean()).type.equals("topic")) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("task", (RecXSBean) mMultipleItem.getBean());
                    intent.putExtra("type", mMultipleItem.getItemType());
                    TransitionController.getInstance().startActivity(getActivity(), intent, view, -1);
                }
            }


        });
        mMainAdapter.setFollow(true);
        //监听上拉加载更多
        mMainAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mMainAdapter);
        //初始化 无数据的页面
        notDataView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        //初始化 错误的页面
        errorView = getActivity().getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        mMainAdapter.setMainAdapterListener(new MainAdapter.MainAdapterListener() {
            @Override
            public void updateTopBar(boolean hastask, int index) {

            }


            @Override
            public void onHeadClick(int uid) {
                WrapIntent intent = new WrapIntent(mContext, "space://" + uid);
                if (intent.valid)
                    startActivity(intent);
            }
        });

        goTopBtn = root.findViewById(R.id.to_top_btn);
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The check runs only when scrolling stops. The back-to-top button appears once
                // the first visible position is 5 or more and hides again at 4 or less.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstItem > 4) {
                        goTopBtn.setVisibility(View.VISIBLE);
                    } else {
                        goTopBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /*
   json转换 每一个类型的任务 使用自己的布局
    */
    private List getData(List<RecXSBean> datas) {
        // Beans that are null, have an empty type or have an unknown type produce no row, so the
        // result can be shorter than the input. For example, [txtxs, null, other, videoxs] gives
        // two rows: TXT and VIDEO.
        List<MultipleItem<RecXSBean>> data = new ArrayList<>();

        for (RecXSBean bean : datas) {
            if (bean == null || TextUtils.isEmpty(bean.type)) {
                continue;
            }
            // The isEmpty check above guarantees a non-null type here; a string switch on null
            // would throw.
            switch (bean.type) {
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


    /**
     * 刷新任务内容
     */
    private void refresh() {
        // Load-more stays off while the first page is fetched, so no page request can use the old
        // mBegin in the meantime.
        mSwipeRefreshLayout.setRefreshing(true);
        mMainAdapter.setEnableLoadMore(false);
        OkGo.<ResultModel<RecXSBean>>post("https://api.service.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "attention")
                .params("begin", 0)

                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        Log.e("netnet", "onSuccess: " + response.body());
                        Log.i("OkGo", Convert.toJson(response.body().datas));

                        // The response also carries the hot and personal search lists, which are
                        // stored on the shared mApp object.
                        mApp.hotSearch = response.body().hotsearch;
                        mApp.mSearch = response.body().mysearch;

                        List<RecXSBean> lists = response.body().datas;
                        // The raw server count is taken before getData filters anything, matching
                        // how loadMore advances the offset.
                        mBegin = lists == null ? 0 : lists.size();
                        // A null or empty first page clears the rows and shows notDataView.
                        if (lists == null || lists.size() == 0) {
                            mMainAdapter.setNewData(null);
                            mMainAdapter.setEmptyView(notDataView);
                            mMainAdapter.notifyDataSetChanged();

                        } else {
                            // A first page with exactly one item counts as the last page. Through
                            // BaseQuickAdapter, loadMoreEnd(true) ends paging with the footer
                            // hidden. Two or more items leave paging open.
                            if (lists.size() == 1) {
                                mMainAdapter.setNewData(getData(lists));
                                mMainAdapter.loadMoreEnd(true);
                            } else {
                                mMainAdapter.setNewData(getData(response.body().datas));
                            }
                        }

                        // Load-more is re-enabled after both the empty and the non-empty branch.
                        mMainAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        Log.e("netnet", "error: " + response.body());
                        // BaseQuickAdapter shows the empty view only when the list has no rows, so
                        // a failed refresh over existing rows keeps those rows on screen.
                        mMainAdapter.setEmptyView(errorView);
                        mMainAdapter.notifyDataSetChanged();

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 加载更多
     */
    private void loadMore() {

        //获取列表中已经获得的任务数量
        final int begin = mBegin;

        // The offset counts the items the server sent, including those dropped by getData.
        OkGo.<ResultModel<RecXSBean>>post("https://api.service.example/app/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "attention")
                .params("begin", begin)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        List<RecXSBean> lists = response.body().datas;

                        if (lists == null || lists.size() == 0) {

                            // An empty page ends paging and keeps the end-of-list footer visible.
                            mMainAdapter.loadMoreEnd();
                        } else {
                            mMainAdapter.addData(getData(response.body().datas));
                            // The offset grows from the value captured when the request was sent.
                            // For example, begin 10 plus 8 received gives 18, even if getData
                            // dropped some of the 8.
                            mBegin = begin + response.body().datas.size();
                            mMainAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);


                        // Marks the footer as failed; mBegin is left unchanged, so a retry asks
                        // for the same page.
                        mMainAdapter.loadMoreFail();
                    }
                });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases any playing video when the fragment is no longer visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    /**
     * 收到首页刷新事件时重新加载并回到顶部
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(HomeRefreshEvent event) {
        // The jump to the top is immediate, with no animation, while the new data loads.
        refresh();
        mainLayoutManager.scrollToPosition(0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }


}
