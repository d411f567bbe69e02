package com.obmevia.photo.widget;

/**
 * The older name of DialogUtils; all its helpers and uploadDialog come from there.
 */
public class DialogUtil extends DialogUtils {

    public interface DialogActions extends DialogUtils.DialogActions {
    }
}
