// Stand-in for the "newsstand" tab/scroll module's ScrollTabHolderFragment (a support Fragment), written from
// the app's calls: it keeps the holder/listener it is given. The decompiled subclasses read it under several
// field names (mScrollTabHolder, scrollTabHolder, mCallbacks, tabScrollListener) and the hosts set it
// through several setters, so each setter fills every one of them. The scroll hooks subclasses override come
// from ScrollTabHolder as no-ops.
package com.newsstand;

import android.support.v4.app.Fragment;

public abstract class ScrollTabHolderFragment extends Fragment implements ListScrollListener {
    protected ScrollTabHolder mScrollTabHolder;
    protected ScrollTabHolder scrollTabHolder;
    protected ScrollTabHolder mCallbacks;
    protected ScrollTabHolder tabScrollListener;

    public void setScrollTabHolder(ScrollTabHolder holder) {
        mScrollTabHolder = scrollTabHolder = mCallbacks = tabScrollListener = holder;
    }

    public void setListScrollListener(ListScrollListener listener) {
        setScrollTabHolder(listener);
    }

    public void setScrollTabListener(ListScrollListener listener) {
        setScrollTabHolder(listener);
    }

    public void setScrollListener(ListScrollListener listener) {
        setScrollTabHolder(listener);
    }
}
