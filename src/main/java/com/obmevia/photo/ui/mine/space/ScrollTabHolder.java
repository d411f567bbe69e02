package com.obmevia.photo.ui.mine.space;

/**
 * Receives the vertical scroll distance from a scrolling tab page.
 */
public interface ScrollTabHolder {
    /**
     * @param scrollY 滑动的距离
     */
    public void onScroll(int scrollY);
}
