/*
 * Lists account income and expense records with pull-to-refresh and paging. refresh asks for the
 * first page of the current type behind a loading dialog and replaces the adapter's rows. loadMore
 * is fired by the adapter at the end of the list; it asks for rows starting at the count already
 * shown and appends them. Tapping the title opens a popup whose three entries change type and
 * reload through setTitle. The empty and error views are inflated once, and both retry with
 * refresh when tapped.
 */
package com.obmevia.photo.ui.mine.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.AccountResult;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * @description 收支明细
 */
public class DetailActivity extends BaseActivity {
    private AccountInfoManager mAccountInfoManager ;
    private DetailAdapter mDetailAdapter ;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Set to this activity at the start of onCreate, before initTitlePopupWnd and the click
     * handlers read it.
     */
    private Context mContext;
    /**
     * Inflated against the RecyclerView's parent for its layout params but not attached to it. The
     * adapter shows it as its empty view.
     */
    private View notDataView ;
    private View errorView ;
    private TextView title;//标题
    private LinearLayout title_ll;//title容器
    private BasePopupWindow titlePopWnd;//顶部弹窗
    /**
     * Sent as the "type" parameter on every request. It starts at 4 and is replaced by 7, 6 or 5
     * from the title popup. Because it is read when each request is built, a change applies from
     * the next refresh or loadMore.
     */
    private int type = 4;//接口type 5-收入 6-支出 7-全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        this.mContext = this;
        mAccountInfoManager = new AccountInfoManager();

        TopBar tb = (TopBar) findViewById(R.id.top_bar);
        tb.setTbListener(new SimpleTBListener() {
            public void onRetBtnClick() {
                finish();
            }
        });
        title_ll = (LinearLayout) findViewById(R.id.title_ll);
        title = (TextView) findViewById(R.id.title);
        initTitlePopupWnd();
        title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is placed from the title's screen position. The x offset centres an
                // 80dp-wide box under the title: a title 200px wide with 80dp = 240px at density 3
                // gives x - 20. y is the title's bottom edge.
                int[] location = new int[2];
                title_ll.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                titlePopWnd.showAtLocation(title_ll, Gravity.NO_GRAVITY,
                        x - (ScreenUtil.dip2px(mContext , 80) - title_ll.getWidth()) / 2, title_ll.getHeight() + y);
            }
        });
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        this.mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        this.mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Draws a line across the full list width under each visible child, at its bottom
                // plus its bottom margin, on top of the items.
                int child_count = parent.getChildCount();
                float start_x = 0;
                float stop_x = parent.getWidth();
                float line_y;
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(getResources().getColor(R.color.gapWhite3));
                for (int i = 0; i < child_count; i++) {
                    View v = parent.getChildAt(i);
                    RecyclerView.LayoutParams layout_params = (RecyclerView.LayoutParams) v.getLayoutParams();
                    line_y = v.getBottom() + layout_params.bottomMargin;
                    c.drawLine(start_x, line_y, stop_x, line_y, mPaint);
                }
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves one pixel below every item, so the drawn line falls in that gap instead
                // of over the next row.
                outRect.set(0, 0, 0, 1);
            }
        });
        // Tells RecyclerView that changes in adapter content do not change its own size.
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(); //点击重新加载
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(); //点击重新加载
            }
        });
        // The adapter starts with no data; rows arrive from refresh. The load-more listener is
        // bound to the RecyclerView, so the adapter fires it when the list is scrolled to its end.
        this.mDetailAdapter = new DetailAdapter(null);
        this.mDetailAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, this.mRecyclerView);
        this.mRecyclerView.setAdapter(mDetailAdapter);
        // The first load runs as soon as the screen is built, using the initial type value.
        refresh();
    }

    /**
     * Reloads from offset 0 for the current type. The request is tagged with this activity (OkGo
     * groups requests by tag), and DialogCallback shows a loading dialog while it runs.
     */
    private void refresh(){
        OkGo.<AccountResult>post("https://photo-server.example/app/account.php")
                .tag(this)//
                .params("type", type)//
                .params("begin", 0)//
                .execute(new DialogCallback<AccountResult>(this ,"正在加载账户信息...") {

                    @Override
                    public void onSuccess(Response<AccountResult> response) {
                        List<AccountResult.AccountBean> lists = response.body().accountlist;
                        // No rows clears the list and shows notDataView, which retries when
                        // tapped.
                        if (lists == null || lists.size() == 0) {
                            mDetailAdapter.setNewData(null);
                            mDetailAdapter.setEmptyView(notDataView);
                            mDetailAdapter.notifyDataSetChanged();
                        } else if(lists.size() == 1) {
                            mDetailAdapter.setNewData(lists);
                            mDetailAdapter.loadMoreEnd(true);
                        }else {
                            mDetailAdapter.setNewData(lists);
                        }
                        // Load-more is switched on again after every successful refresh, including
                        // the empty case, and the pull-to-refresh spinner is stopped.
                        mDetailAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<AccountResult> response) {
                        // On failure, errorView becomes the adapter's empty view and the rows
                        // already shown are not cleared.
                        mDetailAdapter.setEmptyView(errorView);
                        mDetailAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Fetches the next page using the number of rows already shown as the offset; with 20 rows
     * loaded, begin is 20. Unlike refresh, it shows no dialog.
     */
    private void loadMore(){
        OkGo.<AccountResult>post("https://photo-server.example/app/account.php")
                .tag(this)//
                .params("type", type)//
                .params("begin", mDetailAdapter.getData().size())//
                .execute(new JsonCallback<AccountResult>() {

                    @Override
                    public void onSuccess(Response<AccountResult> response) {
                        List<AccountResult.AccountBean> mList = response.body().accountlist ;
                        // Returned rows are appended. Paging continues only when a page holds 1000
                        // or more rows. Otherwise paging ends.
                        if (mList != null) {
                            mDetailAdapter.addData(mList);
                        }
                        if (mList != null && mList.size() >= 1000) {
                            mDetailAdapter.loadMoreComplete();
                        }else {
                            mDetailAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Response<AccountResult> response) {
                        // A failed page makes the adapter show its failure footer instead of
                        // ending paging.
                        mDetailAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Binds one AccountBean row: money and time are shown as given, and the numeric type is turned
     * into a text label.
     */
    private class DetailAdapter extends BaseQuickAdapter<AccountResult.AccountBean , BaseViewHolder>{
        public DetailAdapter(@Nullable List<AccountResult.AccountBean> data) {
            super(R.layout.detail_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AccountResult.AccountBean item) {
            helper.setText(R.id.detail_money,item.money);
            String typeText = "";
            // Codes outside the listed cases leave the label empty; 3 and 103 share the same
            // label.
            switch (item.type){
                case 1://充值
                    typeText = "充值";
                    break;
                case 2://获赏
                    typeText = "获赏";
                    break;
                case 3://打赏
                    typeText = "打赏";
                    break;
                case 4://提现
                    typeText = "提现";
                    break;
                case 5://佣金
                    typeText = "佣金";
                    break;
                case 6://冻结准备金
                    typeText = "冻结准备金";
                    break;
                case 7://返还准备金
                    typeText = "返还准备金";
                    break;
                case 102://获赏（求赏）
                    typeText = "获赏（求赏）";
                    break;
                case 103://打赏
                    typeText = "打赏";
                    break;
            }
            helper.setText(R.id.detail_type,typeText);
            helper.setText(R.id.detail_time,item.time);
        }
    }

    /**
     * Builds the filter popup once. Each of its three entries sets type, closes the popup and
     * reloads the list through setTitle.
     */
    private void initTitlePopupWnd(){
        titlePopWnd = new BasePopupWindow(this.mContext);
        View titlePopView = LayoutInflater.from(mContext).inflate(R.layout.popup_detail_title, null, false);
        titlePopWnd.setContentView(titlePopView);
        titlePopWnd.setBgAlpha(1.0f);
        TextView title1 = (TextView) titlePopView.findViewById(R.id.title1);
        TextView title2 = (TextView) titlePopView.findViewById(R.id.title2);
        TextView title3 = (TextView) titlePopView.findViewById(R.id.title3);

        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 7 ;
                titlePopWnd.dismiss();
                setTitle("全部");
            }
        });
        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 6 ;
                titlePopWnd.dismiss();
                setTitle("支出");
            }
        });
        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 5 ;
                titlePopWnd.dismiss();
                setTitle("收入");
            }
        });
    }

    /**
     * Overloads Activity.setTitle for String arguments, so the popup's calls land here. It changes
     * only the title text view and then reloads the list for the new type.
     */
    private void setTitle(String text){
        title.setText(text);
        refresh();
    }
}
