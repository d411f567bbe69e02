// Stand-in for the "newsstand" tab/scroll module's ScrollTabHolder callback, written from the app's calls,
// implementations and overrides. The decompiled callers name the same scroll hooks many ways (onScroll,
// onTabScroll, onListScroll, ...): each is declared here as a no-op that implementers may override.
package com.newsstand;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onScroll3(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onTabScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onHeaderScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onScrollCallback(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onScrollOffset(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onScrollTab(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void onScrollTabChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    default void adjustScroll(int value) {
    }

    default void adjustScrollPosition(int value) {
    }

    default void onHeaderScroll(int value) {
    }

    default void onHeaderScrolled(int value) {
    }

    default void onScrollTabOffset(int value) {
    }

    default void onLoadMoreState(int value) {
    }

    default void onPageSelected(int value) {
    }

    default void onScrollStateChanged(int value) {
    }

    default void onTabSelected(int value) {
    }

    default void restoreScroll(int value) {
    }

    default void restoreScrollPosition(int value) {
    }

    default void syncScroll(int value) {
    }

    default void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    default void modifyAdapter(int opt, int uid) {
    }
}
