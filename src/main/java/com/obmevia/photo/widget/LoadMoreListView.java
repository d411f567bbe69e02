/*
 * Adds a footer to a ListView that asks a listener for more rows, either when scrolling stops with
 * the last row in view or when the footer is tapped. Both paths share one guard: isLoading blocks
 * repeat requests until the caller reports back through onLoadComplete, and setNoMoreData(true)
 * blocks them entirely. setLoadMoreListen must be called before either trigger can fire, since the
 * listener is used without a null check.
 */
package com.obmevia.photo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.StringUtils;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private boolean isLoading;
    private int lastVisibleItem;
    private int totalItemCount;
    private OnLoadMoreListener2 loadMoreListener;
    private LayoutInflater inflater;
    private View footerView;
    private ProgressBar progressBar;
    private LinearLayout footerLayout;
    private TextView loadingText;

    private boolean noMoreData;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the footer root's own layout params are not applied;
        // hideFooter hides only the inner layout, so the footer row stays attached to the list.
        footerView = inflater.inflate(R.layout.load_more_footer, null, false);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.load_more_layout);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressBar and loadingText are assigned further down in init, which works
                // because this code runs only on a later click.
                if (!isLoading && !noMoreData) {
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setText("正在加载");
                    loadMoreListener.onLoadMore();
                }
            }
        });
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
        progressBar.setVisibility(View.GONE);
        loadingText = (TextView) footerView.findViewById(R.id.no_more_textView);
        loadingText.setText("加载更多");
        addFooterView(footerView);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // One past the last visible position. Example: first 15, 5 visible, and 20 items counting
        // the footer gives 20, equal to the total, so the list is at its end.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (totalItemCount == lastVisibleItem) {
            // Only the idle state counts, so a fling that passes the end fires a load only if it
            // comes to rest there.
            if (scrollState == SCROLL_STATE_IDLE) {
                Log.v("isLoading", "yes");
                if (!isLoading  && !noMoreData) {
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setText("正在加载");
                    loadMoreListener.onLoadMore();
                }

            }

        }
    }

    public void setLoadMoreListen(
            OnLoadMoreListener2 onLoad) {
        this.loadMoreListener = onLoad;
    }

    public void onLoadComplete(String msg) {
        progressBar.setVisibility(View.GONE);
        loadingText.setText("加载更多");
        // The default label is set first and then replaced by msg when msg is not empty.
        if (!StringUtils.isEmpty(msg)) {
            loadingText.setText(msg);
        }
        isLoading = false;
    }

    public void showFooter() {
        footerLayout.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footerLayout.setVisibility(View.GONE);
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public interface OnLoadMoreListener2 {
        public void onLoadMore();
    }

}
