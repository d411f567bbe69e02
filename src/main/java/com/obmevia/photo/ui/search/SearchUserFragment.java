package com.obmevia.photo.ui.search;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.model.UserBean;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

public class SearchUserFragment extends BaseFragment {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private UserAdapter mAdapter;

    private View notDataView;
    private View errorView;

    /**
     * Current search term, sent as para1 by both refresh and loadMore; it is null until
     * setSearchTxt is called.
     */
    private String searchTxt;

    public static SearchUserFragment newInstance() {
        Bundle bundle = new Bundle();
        SearchUserFragment fragment = new SearchUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for inflating views, loading avatars and building intents; it holds
        // the activity attached when the fragment was created.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with container for layout params but not attached, since the fragment manager
        // adds the returned root itself.
        View root = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_search, container, false);

        mRecyclerView = root.findViewById(R.id.rv_listview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Leaves a one-pixel gap below every row, which separates users without a divider
        // drawable.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        // Empty and error placeholders are inflated against the list's parent but not attached;
        // the adapter shows one of them when a refresh yields no rows or fails, and tapping either
        // reruns refresh with the same searchTxt.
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
        // Created with no data; passing mRecyclerView to setOnLoadMoreListener makes the adapter
        // call loadMore when the list is scrolled to its last row.
        mAdapter = new UserAdapter(null);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UserBean bean = ((UserAdapter) adapter).getItem(position);

                WrapIntent intent = new WrapIntent(mContext, "space://" + bean.uid);
                if (intent.valid) {
                    startActivity(intent);
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        return root;
    }

    /**
     * Loads the first page for searchTxt. Load-more is switched off while the request runs so a
     * scroll to the end cannot start loadMore against data about to be replaced, and both
     * callbacks switch it back on.
     */
    private void refresh() {
        mAdapter.setEnableLoadMore(false);
        OkGo.<ResultModel<RecXSBean>>post("https://api.photo-app.example/api/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "search")
                .params("para1", searchTxt)
                .params("begin", 0)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // Users are read from the set2 field of the response.
                        List<UserBean> lists = response.body().set2;
                        if (lists != null && lists.size() != 0) {
                            // A one-user result is treated as complete: loadMoreEnd(true) stops
                            // further paging and hides the end footer, while larger results stay
                            // open for loadMore.
                            if (lists.size() == 1) {
                                mAdapter.setNewData(lists);
                                mAdapter.loadMoreEnd(true);
                            } else {
                                mAdapter.setNewData(lists);
                            }
                        } else {
                            // No users: old rows are cleared in place and the empty view set;
                            // notifyDataSetChanged is needed because clearing the list from
                            // getData() directly does not notify the adapter.
                            mAdapter.getData().clear();
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        }
                        mAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // On failure the previous results are dropped and the error view, which
                        // retries on tap, takes their place.
                        mAdapter.getData().clear();
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setEnableLoadMore(true);
                    }
                });
    }

    private void loadMore() {
        // The offset is the number of rows already in the adapter, e.g. 20 rows shown gives
        // begin=20, so the server returns the users after them.
        final int begin = mAdapter.getData().size();
        OkGo.<ResultModel<RecXSBean>>post("https://api.photo-app.example/api/getset.php")
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "search")
                .params("para1", searchTxt)
                .params("begin", begin)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        // A non-empty page is appended and the footer reset for another request; a
                        // null or empty page ends paging.
                        if (response.body().set2 != null && response.body().set2.size() != 0) {
                            Log.i("OkGo", "loadMoreComplete");
                            mAdapter.addData(response.body().set2);
                            mAdapter.loadMoreComplete();
                        } else {
                            Log.i("OkGo", "loadMoreEnd");
                            mAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        Log.i("OkGo", "loadMoreFail");
                        // loadMoreFail keeps the rows shown; because begin is recomputed from the
                        // unchanged row count, a retry asks for the same offset.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Stores the term and reloads from the first page at once, so it needs the adapter that
     * onCreateView creates.
     */
    public void setSearchTxt(String searchTxt) {
        this.searchTxt = searchTxt;
        refresh();
    }

    /**
     * Binds one UserBean per row into the search_user_list_item layout: nickname, avatar, sex icon
     * and vip icon.
     */
    class UserAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

        public UserAdapter(@Nullable List<UserBean> data) {
            super(R.layout.search_user_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserBean item) {
            int pos = helper.getAdapterPosition();
            helper.setText(R.id.name, item.nick);
            // The avatar path in item.face is appended to a fixed image host and loaded into the
            // head view through QZImageLoader.displayTxtBg.
            QZImageLoader.displayTxtBg(mContext, "http://oss-cn-hangzhou.aliyuncs.com/app-pic/" + item.face, (ImageView) helper.getView(R.id.head));
            // A sex value of 2 shows male_icon; every other value, including an unset 0, shows
            // female_icon.
            if (item.sex == 2) {
                helper.setImageResource(R.id.sex, R.drawable.male_icon);
            } else {
                helper.setImageResource(R.id.sex, R.drawable.female_icon);
            }

            // Only vip equal to 1 shows vip_icon; any other value shows novip_icon. Both branches
            // of each check set an image, so a recycled row never keeps the previous user's icon.
            if (item.vip == 1) {
                helper.setImageResource(R.id.vip, R.drawable.vip_icon);
            } else {
                helper.setImageResource(R.id.vip, R.drawable.novip_icon);
            }

        }
    }
}
