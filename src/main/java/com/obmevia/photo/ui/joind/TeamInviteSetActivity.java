/*
 * Lets the user choose up to team_size - 1 friends for a team invite. The friend list is fetched
 * page by page from the user-relation endpoint into a BaseQuickAdapter, with pull-to-refresh and
 * load-more. Tapping a row toggles it in data and fills or clears one avatar slot in the row at
 * the top. imgs and imgs_key are parallel lists: slot i is the view imgs[i], and its key is either
 * "default" when empty or the avatar URL shown there. A refresh clears the selection and rebuilds
 * the slots. The right top-bar button returns data as "list" with RESULT_OK.
 */
package com.obmevia.photo.ui.joind;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 队伍邀请设置
 */
public class TeamInviteSetActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int uid;
    private View notDataView;
    private View errorView;

    private FriendAdapter mAdapter;
    private LinearLayout invite_ll;
    /**
     * Taken from the "team_size" extra. The number of avatar slots and the selection cap are both
     * team_size - 1, so a size of 4 gives 3 slots and at most 3 picks.
     */
    private int team_size;

    /**
     * Friends currently selected, in tap order. The click handler adds and removes entries,
     * refresh clears it, and the right button returns it.
     */
    ArrayList<Follow> data = new ArrayList<>();
    /**
     * Slot views in display order, index-aligned with imgs_key.
     */
    private List<ImageView> imgs = new ArrayList<>();
    /**
     * Per-slot key: "default" marks an empty slot, otherwise the avatar URL that slot shows.
     */
    private List<String> imgs_key = new ArrayList<>();
    int nexPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_invite);

        TopBar bar = (TopBar) findViewById(R.id.top_bar);
        bar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                super.onRetBtnClick();
                finish();
            }

            @Override
            public void onRightBtnClick() {
                super.onRightBtnClick();
                Intent i = new Intent();
                // ArrayList is Serializable, so this resolves to the Serializable overload of
                // putExtra.
                i.putExtra("list", data);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        invite_ll = (LinearLayout) findViewById(R.id.team_invite_set_ll);
        mRecyclerView = (RecyclerView) findViewById(R.id.team_invite_set_ry);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Each row gets 1px of space below it through getItemOffsets. onDrawOver then draws a line
        // across the full width at each child's bottom plus its bottom margin.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                float left = 0;
                float right = parent.getWidth();
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(getResources().getColor(R.color.gapWhite3));
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    float top = child.getBottom() + params.bottomMargin;
                    //绘制分割线
                    c.drawLine(left, top, right, top, p);
                }
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty. refresh() supplies the first page, and the load-more listener pulls the
        // following pages.
        mAdapter = new FriendAdapter(new ArrayList<Follow>());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // Inflated against the list's parent but not attached. The adapter shows one of these
        // views as its empty view, and tapping either one reruns refresh().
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

        initData();


    }

    private void initData() {
        // The logged-in user's id, sent as relation_id in both refresh and loadMore.
        uid = mApp.loginUser.userinfor.uid;
        team_size = getIntent().getIntExtra("team_size", 0);
        // A missing or zero team_size makes the activity finish, since there is no slot to fill.
        if (team_size < 1) {
            finish();
        }
        createAddImg();
        refresh();
    }

    private void createAddImg() {
        // Builds team_size - 1 placeholder slots, each a 35dp circle with 2dp side margins. For
        // example, team_size 3 adds 2 slots.
        for (int i = 0; i < team_size - 1; i++) {
            CircleImageView imageView = new CircleImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, 35), ScreenUtil.dip2px(mContext, 35));
            params.leftMargin = ScreenUtil.dip2px(mContext, 2);
            params.rightMargin = ScreenUtil.dip2px(mContext, 2);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.mipmap.team_invite_add);
            imgs.add(imageView);
            // Marks the slot as empty, so setImg can find it as a free slot.
            imgs_key.add("default");
            invite_ll.addView(imageView);
        }
    }

    /**
     * Always asks for the list from offset 0, replacing whatever was loaded before.
     */
    private void refresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        PostRequest<ResultModel<Follow>> pr = OkGo.<ResultModel<Follow>>post("https://api.photoapp.example/app/getuserrelation.php")
                .tag(this)
                .params("relation_type", "myfriend")
                .params("relation_id", uid)
                .params("begin", 0);
        pr.execute(new JsonCallback<ResultModel<Follow>>() {
            @Override
            public void onSuccess(Response<ResultModel<Follow>> response) {

                // The list rows are about to be replaced. Clearing the selection and rebuilding
                // every slot together keeps data, imgs and imgs_key in step with each other.
                data.clear();
                imgs.clear();
                imgs_key.clear();
                invite_ll.removeAllViews();
                createAddImg();
                List<Follow> lists = response.body().relation;

                if (lists == null || lists.size() == 0) {
                    mAdapter.setNewData(null);
                    mAdapter.setEmptyView(notDataView);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A single friend means there is nothing more to page, so load-more is ended
                    // right away.
                    if (lists.size() == 1) {
                        mAdapter.setNewData(lists);
                        mAdapter.loadMoreEnd(true);
                    } else {
                        mAdapter.setNewData(lists);
                    }
                }
                // Turns load-more back on after a refresh, so scrolling to the end can request the
                // next page again.
                mAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);


            }

            @Override
            public void onError(Response<ResultModel<Follow>> response) {
                super.onError(response);
                // On failure the error view is set as the adapter's empty view, and tapping it
                // retries refresh().
                mAdapter.setEmptyView(errorView);
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void loadMore() {

        GetRequest<ResultModel<Follow>> get = OkGo.<ResultModel<Follow>>get("https://api.photoapp.example/app/getuserrelation.php")
                .tag(this)
                .params("relation_type", "myfriend")
                .params("relation_id", uid)
                .params("begin", mAdapter.getData().size());
        get.execute(new JsonCallback<ResultModel<Follow>>() {
            @Override
            public void onSuccess(Response<ResultModel<Follow>> response) {

                // An empty or null page ends paging. Otherwise the rows are appended and
                // loadMoreComplete lets a later scroll trigger another load.
                if (response.body().relation == null || response.body().relation.size() == 0) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.addData(response.body().relation);
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(Response<ResultModel<Follow>> response) {
                super.onError(response);
                mAdapter.loadMoreFail();
            }
        });


    }

    class FriendAdapter extends BaseQuickAdapter<Follow, BaseViewHolder> {


        public FriendAdapter(@Nullable List<Follow> data) {
            super(R.layout.friend_list_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Follow item) {
            helper.setText(R.id.name, item.nick);
            // The avatar URL is a fixed prefix plus item.face. The click handler builds the same
            // string for setImg and removeImg, so the slot key matches on removal.
            QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/example-pic/" + item.face, (ImageView) helper.getView(R.id.head));
            // Rows are recycled, so every bind sets the icon from the item's selection state. The
            // click handler then changes it.
            helper.setImageResource(R.id.select_btn, item.hadSelected ? R.drawable.choose_friend_select_s : R.drawable.choose_friend_select_n);


            helper.setOnClickListener(R.id.friend_list_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A deselect takes effect only if the item is in data; it then clears the
                    // flag, the icon and the matching slot.
                    if (item.hadSelected) {
                        if (data.contains(item)) {
                            data.remove(item);
                            item.hadSelected = false;
                            helper.setImageResource(R.id.select_btn, R.drawable.choose_friend_select_n);
                            removeImg("http://oss-cn-hangzhou.aliyuncs.com/example-pic/" + item.face);
                        }
                    } else {
                        // Selection is capped at team_size - 1. With team_size 3, two picks are
                        // allowed and a third tap shows the limit toast instead.
                        if (data.size() < team_size - 1) {
                            item.hadSelected = true;
                            helper.setImageResource(R.id.select_btn, R.drawable.choose_friend_select_s);
                            data.add(item);
                            setImg("http://oss-cn-hangzhou.aliyuncs.com/example-pic/" + item.face);
                        } else {
                            TipsUtil.showToast(mContext, "好友已达上限");
                        }
                    }
                }
            });
        }

    }


    /**
     * Frees the first slot whose key equals the URL. It keeps the slot's position by replacing the
     * key at the same index, then restores the add icon. An empty URL or an unmatched key changes
     * nothing.
     */
    public void removeImg(String result) {
        if (TextUtils.isEmpty(result))
            return;
        for (int i = 0; i < imgs_key.size(); i++) {
            if (TextUtils.equals(imgs_key.get(i), result)) {
                imgs_key.remove(i);
                imgs_key.add(i, "default");
                imgs.get(i).setImageResource(R.mipmap.team_invite_add);
                return;
            }
        }
    }

    /**
     * Fills the first slot still keyed "default" and loads the avatar into its view. If every slot
     * is taken nothing happens, though the selection cap in the click handler keeps picks within
     * the slot count.
     */
    public void setImg(String result) {
        if (TextUtils.isEmpty(result))
            return;
        for (int i = 0; i < imgs_key.size(); i++) {
            if (TextUtils.equals(imgs_key.get(i), "default")) {
                imgs_key.remove(i);
                imgs_key.add(i, result);
                QZImageLoader.displayCircle(mContext, result
                        , imgs.get(i));
                return;
            }
        }

    }
}
