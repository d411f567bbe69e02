/*
 * Implements every TopBarListener callback as an empty method, so a subclass overrides only the
 * clicks it cares about and the other clicks are ignored.
 */
package com.obmevia.photo.widget.topbar;

/**
 * TopBarListener whose methods do nothing, so callers override only the clicks they handle.
 */
public class SimpleTBListener implements TopBarListener {

    @Override
    public void onRetBtnClick() {
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onDoneBtnClick() {
    }

    @Override
    public void onCancelBtnClick() {
    }
}
