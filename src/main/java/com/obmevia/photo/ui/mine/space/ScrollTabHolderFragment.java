/*
 * Base fragment that is itself a scroll listener and keeps another ScrollTabHolder, set through
 * setScrollTabHolder, for subclasses to notify.
 */
package com.obmevia.photo.ui.mine.space;

import com.obmevia.photo.ui.base.BaseFragment;

public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }
}
