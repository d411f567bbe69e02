/*
 * Declares one method per button. An implementation that needs only some of them can extend
 * SimpleTBListener.
 */
package com.obmevia.photo.widget.topbar;

/**
 * Receives the clicks of a TopBar's buttons.
 */
public interface TopBarListener {

    void onRetBtnClick();

    void onRightBtnClick();

    void onDoneBtnClick();

    void onCancelBtnClick();
}
