/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both inflated in init.
 * During a touch scroll, onScroll moves refreshState from normal (0) to pulling (1) or
 * release-ready (2) as the header comes into view. While the header is release-ready, onTouchEvent
 * stretches it. On release, a background thread shrinks the header step by step, then posts either
 * a refresh or a cancel. All view changes go through mHandler, and a refresh calls
 * RefreshListener.fetchData on a worker thread. The owner must later call refreshDone or
 * refreshFailed to return the header to normal.
 */
package com.obmevia.photo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private ListAdapter adapter;

    /**
     * Finger Y at touch-down, reset to the latest move Y once the header becomes release-ready, so
     * the stretch in onTouchEvent starts from zero at that point.
     */
    private float downY;
    private float moveY;
    private SimpleDateFormat dateFormat;
    /**
     * Last state passed to onScrollStateChanged; onScroll only changes refreshState while this is
     * a touch scroll.
     */
    private int scrollState;
    public int begin = 0;

    /**
     * head 刷新状态：0-正常, 1-下拉中, 2-松手可刷新, 3-刷新中
     * 初始默认状态为正常
     */
    private int headerHeight;
    /**
     * Changed on the UI thread by onScroll and the handler, and read by the collapse thread
     * started in onTouchEvent to choose between refreshing and cancelling.
     */
    private int refreshState = 0;

    // 自定义头文件、尾文件界面
    private LinearLayout headerView = null;
    private RelativeLayout footerView = null;
    private TextView headerTextView = null;
    private TextView lastUpdateView = null;
    private ImageView pullDownArrow = null;
    private ImageView releaseUpArrow = null;
    private ProgressBar headerProgress = null;
    private TextView footerText = null;
    private ProgressBar footerProgress = null;
    /**
     * Result of fetchData, written by the fetch thread and passed to onDataFetched when the
     * refreshDone message arrives.
     */
    private Object refreshData = null;
    private RefreshListener refreshListener = null;
    private boolean autoSelection = true;
    /**
     * The refresh header is the first row, position 0, so selecting 1 scrolls it just out of sight
     * after a reset.
     */
    private int selectionIndex = 1;

    /**
     * Position of the last visible row counting header rows, updated on every scroll and checked
     * when scrolling stops.
     */
    private int lastVisibleIndex = 0;

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * view; the worker threads post here instead of touching views. Codes: 0 shrinks the header, 1
     * starts a refresh, 2 cancels, 3 ends a refresh with data, 4 ends one without.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each message cuts the top padding to three quarters, truncated, e.g. 90, 67,
                    // 50, 37, 27 and so on, until it reaches 1 or 0 and the posting loop stops.
                    headerView.setPadding(headerView.getPaddingLeft(), (int) (headerView.getPaddingTop() * .75f),
                            headerView.getPaddingRight(), headerView.getPaddingBottom());
                    break;
                case 1:// 刷新中
                    headerTextView.setText("正在加载...");
                    headerProgress.setVisibility(View.VISIBLE);
                    pullDownArrow.setVisibility(View.GONE);
                    releaseUpArrow.setVisibility(View.GONE);
                    // Marks the header as busy so onScroll and onTouchEvent leave it alone until
                    // message 3 or 4 sets it back to 0.
                    refreshState = 3;
                    // fetchData runs off the UI thread; its return value is held until the owner
                    // calls refreshDone.
                    new Thread() {
                        @Override
                        public void run() {
                            if (refreshListener != null) {
                                refreshData = refreshListener.fetchData();
                            }
                        };
                    }.start();
                    break;
                case 2:// 未到刷新位置，取消刷新
                    headerTextView.setText("下拉刷新");
                    headerProgress.setVisibility(View.INVISIBLE);
                    pullDownArrow.setVisibility(View.VISIBLE);
                    releaseUpArrow.setVisibility(View.GONE);
                    // Top padding 0 leaves the header at its natural height; the selection below
                    // then scrolls it off.
                    headerView.setPadding(headerView.getPaddingLeft(), 0, headerView.getPaddingRight(),
                            headerView.getPaddingBottom());
                    refreshState = 0;
                    if (autoSelection) {
                        setSelection(selectionIndex);
                    }
                    break;
                case 3:// 刷新完毕
                    headerTextView.setText("下拉刷新");
                    headerProgress.setVisibility(View.INVISIBLE);
                    pullDownArrow.setVisibility(View.VISIBLE);
                    releaseUpArrow.setVisibility(View.GONE);
                    lastUpdateView.setText("上次更新于：" + dateFormat.format(new Date()));
                    headerView.setPadding(headerView.getPaddingLeft(), 0, headerView.getPaddingRight(),
                            headerView.getPaddingBottom());
                    refreshState = 0;
                    // Data is delivered only on success; message 4 skips this call.
                    if (refreshListener != null) {
                        refreshListener.onDataFetched(refreshData);
                    }
                    if (autoSelection) {
                        setSelection(selectionIndex);
                    }
                    break;
                case 4:// 刷新结束，不回调数据
                    headerTextView.setText("下拉刷新");
                    headerProgress.setVisibility(View.INVISIBLE);
                    pullDownArrow.setVisibility(View.VISIBLE);
                    releaseUpArrow.setVisibility(View.GONE);
                    headerView.setPadding(headerView.getPaddingLeft(), 0, headerView.getPaddingRight(),
                            headerView.getPaddingBottom());
                    refreshState = 0;
                    if (autoSelection) {
                        setSelection(selectionIndex);
                    }
                    break;
            }
        }
    };

    public void setAutoSelection(boolean autoSelection) {
        this.autoSelection = autoSelection;
    }

    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context) {
        this(context, null);
    }

    /**
     * 初始化组件
     * 
     * @param context
     */
    void init(Context context) {
        setFadingEdgeLength(0);

        // Added before any adapter is set, so it sits at position 0 above all items.
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_header, null);
        addHeaderView(headerView);

        headerTextView = (TextView) findViewById(R.id.refresh_list_header_text);
        lastUpdateView = (TextView) findViewById(R.id.refresh_list_header_last_update);
        pullDownArrow = (ImageView) findViewById(R.id.refresh_list_header_pull_down);
        releaseUpArrow = (ImageView) findViewById(R.id.refresh_list_header_release_up);
        headerProgress = (ProgressBar) findViewById(R.id.refresh_list_header_progressbar);

        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, null);
        addFooterView(footerView);
        footerProgress = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
        footerText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
        // Tapping the footer shows its spinner and asks the listener for the next page, the same
        // path used when scrolling stops at the end.
        footerView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                footerProgress.setVisibility(View.VISIBLE);
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                    showFooterLoading();
                }
            }
        });

        if (autoSelection) {
            setSelection(selectionIndex);
        }

        // 监听滚动并记录headerView的高度
        super.setOnScrollListener(this);
        // Measures the header with no size limit to get its natural height, the threshold onScroll
        // uses to tell a partial pull from a full one.
        headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        lastUpdateView.setText("上次更新于：" + dateFormat.format(new Date()));
    }

    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a pull in progress or a release-ready header needs collapsing; in state 3
                // the header is left as it is.
                if (refreshState == 2 || refreshState == 1) {
                    new Thread() {

                        @Override
                        public void run() {
                            // Posts a shrink message every 5 ms until the top padding is at most
                            // 1, then posts 1 if the header was release-ready or 2 to cancel.
                            while (headerView.getPaddingTop() > 1) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                mHandler.sendMessage(msg);
                                try {
                                    sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Message msg = mHandler.obtainMessage();
                            if (refreshState == 2) {
                                msg.what = 1;
                            } else {
                                msg.what = 2;
                            }
                            mHandler.sendMessage(msg);
                        };

                    }.start();

                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getY();
                // Only a release-ready header stretches, by one third of the finger travel since
                // that state began, e.g. 60 px of drag gives 20 px of top padding.
                if (refreshState == 2) {
                    headerView.setPadding(headerView.getPaddingLeft(), (int) ((moveY - downY) / 3),
                            headerView.getPaddingRight(), headerView.getPaddingBottom());
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first visible 5 with 10 visible rows gives 14.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // Header partly visible during a touch scroll: a normal list starts pulling.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisibleItem == 0
                && headerView.getBottom() >= 0 && headerView.getBottom() < headerHeight) {

            if (refreshState == 0) {
                refreshState = 1;
            }

        } else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisibleItem == 0
                && headerView.getBottom() >= headerHeight) {

            // Header fully shown during a touch scroll: a normal or pulling header becomes
            // release-ready and swaps to the release arrow.
            if (refreshState == 1 || refreshState == 0) {
                refreshState = 2;
                downY = moveY;
                headerTextView.setText("松手刷新");
                pullDownArrow.setVisibility(View.GONE);
                releaseUpArrow.setVisibility(View.VISIBLE);
            }

        } else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisibleItem != 0) {

            // Scrolled away from the top mid-pull: drop back to normal; a release-ready header
            // keeps its state.
            if (refreshState == 1) {
                refreshState = 0;
            }

        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING && firstVisibleItem == 0 && refreshState == 0
                && autoSelection) {
            // A fling that reaches the top while nothing is refreshing scrolls the header back out
            // of view.
            setSelection(selectionIndex);
        }

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // lastVisibleIndex counts header rows, so with one header and N items it reaches N once
        // the last item is on screen; the load is requested only when scrolling stops there and a
        // listener is set.
        if (lastVisibleIndex >= adapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && refreshListener != null) {
            refreshListener.onLoadMore();
            showFooterLoading();
        }

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter as passed in is kept for the count check in onScrollStateChanged.
        super.setAdapter(adapter);
        this.adapter = adapter;
        if (autoSelection) {
            setSelection(selectionIndex);
        }
    }

    /**
     * 刷新接口
     */
    public static interface RefreshListener {
        /**
         * Called on a worker thread; its return value is later passed to onDataFetched.
         */
        public Object fetchData();

        /**
         * Called on the handler's thread after refreshDone.
         */
        public void onDataFetched(Object data);

        /**
         * Called from the footer tap or when scrolling stops at the last item, right before the
         * footer shows its loading text.
         */
        public void onLoadMore();
    }

    /**
     * Calls fetchData directly on the caller's thread, without the header state changes or handler
     * messages.
     */
    public void refresh()
    {
        refreshListener.fetchData();
    }

    public void resetFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setText("点击加载更多");
    }

    public void showFooterLoading() {
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("正在努力加载更多");
    }

    public void removeFooter() {
        removeFooterView(footerView);
    }

    public void removeHeader() {
        removeHeaderView(headerView);
    }

    public void addHeader(){
        // Re-adds the refresh header only when the list has no header at all, so it is never added
        // twice.
        if(getHeaderViewsCount() == 0){
            addHeaderView(headerView);
        }
    }

    /**
     * Meant to follow a refresh started by the header; it restores the header, stamps the update
     * time and hands over the fetched data.
     */
    public void refreshDone() {
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        mHandler.sendMessage(msg);
    }

    public void refreshFailed() {
        Message msg = mHandler.obtainMessage();
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    /**
     * The name most callers use for refreshDone.
     */
    public void refreshdone() {
        refreshDone();
    }

    /**
     * The name most callers use for resetFooter.
     */
    public void finishFootView() {
        resetFooter();
    }

}
