package com.obmevia.photo.widget.bottomnav;

/**
 * A single-method interface, so it can be supplied as a lambda.
 */
public interface OnTabChangedListener {

    /**
     * 底部tab被选中
     *
     * @param position 被选中的tab的position
     */
    void onTabSelected(int position);

}
