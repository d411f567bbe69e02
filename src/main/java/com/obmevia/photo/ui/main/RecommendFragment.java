/*
 * Shows a recommended feed in a RecyclerView with pull-to-refresh and paging, fetched by OkGo POST
 * requests. refresh asks for the first page with begin 0 and replaces the adapter data, stores the
 * search lists on mApp, and adds the banner and icon-row headers when the response has them.
 * loadMore asks again from the offset in mBegin and appends the result. getData turns each bean
 * into a typed MultipleItem, and the empty and error views both retry through refresh. The
 * fragment registers with EventBus so a HomeRefreshEvent reloads the feed and jumps to the top,
 * and it releases the shared video player in onStop and when the playing row is recycled.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.ADBean;
import com.obmevia.photo.model.GuanZhuBean;
import com.obmevia.photo.model.HomeRefreshEvent;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.model.TipBean;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.search.SearchActivity;
import com.obmevia.photo.utils.Convert;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.utils.animationUtils.TransitionController;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.imageloader.GlideImageLoader;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends BaseFragment {

    private Context mContext;
    private View root;
    private TopBar topBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mainLayoutManager;
    private MainAdapter mMainAdapter;
    private View notDataView;
    private View errorView;
    /**
     * Offset sent as begin on the next loadMore; refresh sets it to the raw size of the first page
     * and each loaded page adds its raw size.
     */
    private int mBegin;
    /**
     * Stays null until a response has banner entries, and the null check makes sure the header is
     * added only once.
     */
    private Banner banner;
    private ImageButton goTopBtn;
    /**
     * Follows the same rule as banner, for the icon-row header.
     */
    private HeadButtonView headButtonView;

    public static RecommendFragment newInstance() {
        Bundle args = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_recommend, container, false);

        topBar = (TopBar) root.findViewById(R.id.top_bar);
        // onCreateView can run again for the same fragment instance while unregister happens only
        // in onDestroy, and EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });

        // Tapping the top bar scrolls the list smoothly back to the first position.
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mainLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mainLayoutManager);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Every child except the one at layout position 0 gets a 10 dp top gap, converted
                // to pixels by ScreenUtil, so the first header or row sits flush with the top.
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.set(0, ScreenUtil.dip2px(mContext, 10), 0, 0);
                }
            }
        });

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // A recycled row releases the shared player only if that row's player is the one
                // the manager is currently holding, so playback in other rows is left alone.
                if (holder instanceof BaseViewHolder) {
                    NiceVideoPlayer videoPlayer = ((BaseViewHolder) holder).getView(R.id.video_player);
                    if (videoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });

        // The adapter starts with no data and gets its first rows from refresh.
        mMainAdapter = new MainAdapter(mContext, null);
        mMainAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItem<RecXSBean> item = ((MainAdapter) adapter).getItem(position);

                // Rows of type topic open nothing, and every other row opens TaskDetailActivity
                // with the bean and its item view type.
                if (!item.getBean().type.equals("topic")) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("task", item.getBean());
                    intent.putExtra("type", item.getItemType());
                    TransitionController.getInstance().startActivity(getActivity(), intent, view, -1);
                }
            }
        });
        mMainAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mMainAdapter);

        // Inflated against the list's parent for layout params but not attached, so the adapter
        // can use it as its empty view.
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

        mMainAdapter.setMainAdapterListener(new MainAdapter.MainAdapterListener() {
            @Override
            public void updateTopBar(boolean isTop, int topbarHeight) {
            }

            @Override
            public void onHeadClick(int uid) {
                WrapIntent intent = new WrapIntent(mContext, "space://" + uid);
                if (intent.valid) {
                    startActivity(intent);
                }
            }
        });

        mMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_guanzhu: {
                        // The follow request is sent only when mApp.isLogin returns true.
                        if (mApp.isLogin(mContext)) {
                            RecXSBean bean = mMainAdapter.getItem(position).getBean();
                            followUser(bean, position);
                        }
                    }
                    break;
                    default: {
                    }
                    break;
                }
            }
        });

        goTopBtn = (ImageButton) root.findViewById(R.id.to_top_btn);
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // The check runs only when scrolling stops; the button appears when the first
                // visible position is above 4, so at 5 it shows and at 4 it hides. Header views
                // count as positions here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    int index = layoutManager.findFirstVisibleItemPosition();
                    if (index > 4) {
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

        return root;
    }

    // Maps each bean's type to the adapter's item view type
    private List getData(List<RecXSBean> datas) {
        List<MultipleItem<RecXSBean>> data = new ArrayList<>();

        for (RecXSBean bean : datas) {
            // Null beans, beans with an empty type and types outside the five cases are skipped,
            // so the list can be shorter than the input; 20 beans with 2 unknown types give 18
            // items.
            if (bean != null && !TextUtils.isEmpty(bean.type)) {
                switch (bean.type) {
                    case "txtxs": {
                        data.add(new MultipleItem(MultipleItem.TXT, bean));
                    }
                    break;
                    case "videoxs": {
                        data.add(new MultipleItem(MultipleItem.VIDEO, bean));
                    }
                    break;
                    case "audioxs": {
                        data.add(new MultipleItem(MultipleItem.AUDIO, bean));
                    }
                    break;
                    case "topic": {
                        data.add(new MultipleItem(MultipleItem.DAILY_RECOMMEND, bean));
                    }
                    break;
                    case "teamxs": {
                        data.add(new MultipleItem(MultipleItem.TEAM, bean));
                    }
                    break;
                    default: {
                    }
                    break;
                }
            }
        }
        return data;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has just built a new adapter with no headers, so both references are
        // cleared to make the first response add fresh headers.
        banner = null;
        headButtonView = null;

        // Starts the first load as soon as the view exists.
        refresh();
    }

    private void refresh() {
        // The spinner is turned on and load-more is turned off, so paging cannot run while the
        // first page is being replaced.
        mSwipeRefreshLayout.setRefreshing(true);
        mMainAdapter.setEnableLoadMore(false);
        String url = "https://app.example/api/getset.php";
        OkGo.<ResultModel<RecXSBean>>post(url)
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "recommend")
                .params("begin", 0)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {

                        Log.e("netnet", "onSuccess: " + response.body());
                        Log.i("OkGo", Convert.toJson(response.body().datas));

                        // The hot and personal search lists from the response are kept on mApp,
                        // outside this fragment.
                        mApp.hotSearch = response.body().hotsearch;
                        mApp.mSearch = response.body().mysearch;

                        List<RecXSBean> lists = response.body().datas;
                        // The offset counts every bean the server sent, even those getData later
                        // drops.
                        mBegin = lists == null ? 0 : lists.size();
                        if (lists != null && lists.size() != 0) {
                            if (lists.size() == 1) {
                                mMainAdapter.setNewData(getData(lists));
                                // With a single result, paging is marked ended with its end footer
                                // hidden, before load-more is enabled again below.
                                mMainAdapter.loadMoreEnd(true);

                                refreshBanner(response.body().bannerList);
                                refreshButtonIcon(response.body().iconList, response.body().tipBean);
                            } else {
                                mMainAdapter.setNewData(getData(response.body().datas));
                                refreshBanner(response.body().bannerList);
                                refreshButtonIcon(response.body().iconList, response.body().tipBean);
                            }
                        } else {
                            // With no results the rows are cleared and notDataView is set as the
                            // empty view, and tapping it calls refresh again.
                            mMainAdapter.setNewData(null);
                            mMainAdapter.setEmptyView(notDataView);
                            mMainAdapter.notifyDataSetChanged();
                        }
                        // Paging is enabled again and the spinner stops only after the new data is
                        // in place.
                        mMainAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        Log.e("netnet", "error: " + response.body());
                        // The error view is set as the adapter's empty view, and tapping it calls
                        // refresh again.
                        mMainAdapter.setEmptyView(errorView);
                        mMainAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void loadMore() {
        // The next page starts at the number of items the server sent, including those dropped by
        // getData. For example, 20 items gives begin=20.
        final int begin = mBegin;
        String url = "https://app.example/api/getset.php";
        OkGo.<ResultModel<RecXSBean>>post(url)
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "recommend")
                .params("begin", begin)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // A null or empty page ends paging; a page with beans is appended and the
                        // load-more footer is reset.
                        if (response.body().datas != null && response.body().datas.size() != 0) {
                            mMainAdapter.addData(getData(response.body().datas));
                            // The offset is the captured begin plus this page's raw size, so begin
                            // 20 with 15 beans gives 35.
                            mBegin = begin + response.body().datas.size();
                            mMainAdapter.loadMoreComplete();
                        } else {
                            mMainAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // The adapter is told that the load failed, so it shows its load-failure
                        // state.
                        mMainAdapter.loadMoreFail();
                    }
                });
    }

    private HeadButtonView createHeadButtonView() {

        // The new view is kept in the field so later calls to refreshButtonIcon reuse it and do
        // not add another header.
        headButtonView = new HeadButtonView(mContext);
        return headButtonView;
    }

    private void refreshButtonIcon(List<ADBean> list, List<TipBean> tipBean) {
        // Without icons the method returns early, and any existing header keeps its icons and
        // message.
        if (list != null && list.size() != 0) {
            if (headButtonView == null) {
                mMainAdapter.addHeaderView(createHeadButtonView());
            }
            headButtonView.setData(list);
        } else {
            return;
        }
        // Only the first tip is shown, and when there are no tips showMessage gets null.
        if (tipBean != null && tipBean.size() > 0) {
            headButtonView.showMessage(tipBean.get(0));
        } else {
            headButtonView.showMessage(null);
        }
    }

    private Banner createBanner() {
        banner = new Banner(mContext);
        // The banner takes the full width and is 205 dp tall; its indicator settings are 7 dp and
        // 2 dp, and it autoplays every 3000 ms.
        banner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(mContext, 205)));
        banner.setIndicatorResId(R.drawable.banner_indicator_s, R.drawable.banner_indicator_n,
                ScreenUtil.dip2px(mContext, 7), ScreenUtil.dip2px(mContext, 2));
        banner.setImageLoader(new GlideImageLoader(mContext));
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setDelayTime(3000);
        return banner;
    }

    public void refreshBanner(final List<ADBean> list) {
        if (list != null && list.size() != 0) {
            // The banner header is added only on the first non-empty list, and later refreshes
            // only replace its images.
            if (banner == null) {
                mMainAdapter.addHeaderView(createBanner());
            }
        } else {
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        for (ADBean bean : list) {
            if (bean != null) {
                // Each image address is a fixed base address plus pic_ad, and null beans are
                // skipped.
                images.add("http://oss-cn-hangzhou.aliyuncs.com/app-pic/" + bean.pic_ad);
            }
        }
        banner.setImages(images);
        // The click listener is replaced on every refresh and reads uri_ad from the list passed to
        // this call.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                WrapIntent intent = new WrapIntent(mContext, list.get(position).uri_ad);
                if (intent.valid) {
                    startActivity(intent);
                }
            }
        });
        // The banner is started only after its images and listener are set.
        banner.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared player is released whenever the fragment stops, so nothing keeps playing off
        // screen.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(HomeRefreshEvent event) {
        refresh();
        mainLayoutManager.scrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void followUser(final RecXSBean bean, final int position) {
        String followUrl = "https://app.example/api/createrelation.php";
        // Sends a follow relation for the row's user id, tagged with this fragment.
        OkGo.<String>post(followUrl)
                .params("relation_type", "follow")
                .params("relation_id", bean.uid)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String res = response.body();
                        // A null or empty body ends the callback with no toast.
                        if (null != res && !"".equals(res)) {
                            Gson gson = new Gson();
                            GuanZhuBean guanzhu_bean;
                            try {
                                guanzhu_bean = gson.fromJson(res, GuanZhuBean.class);
                            } catch (JsonSyntaxException e) {
                                return;
                            }
                            if (guanzhu_bean == null) {
                                return;
                            }
                            // Only a stat equal to ok1 marks the bean as followed and redraws its
                            // row, but the server message is shown as a toast whatever the stat
                            // is.
                            if ("ok1".equals(guanzhu_bean.getStat())) {
                                bean.follow = 1;
                                // position is a data index, so the header count is added to get
                                // the adapter position; with a banner and an icon row (2 headers),
                                // data index 3 becomes position 5.
                                mMainAdapter.notifyItemChanged(position + mMainAdapter.getHeaderLayoutCount());
                            }
                            TipsUtil.showToast(mContext, guanzhu_bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request shows a fixed failure toast.
                        TipsUtil.showToast(mContext, "关注失败");
                    }
                });
    }
}
