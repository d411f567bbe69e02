package com.obmevia.photo.widget;

import android.widget.PopupWindow;

/**
 * Popup for choosing a task type; getTypeIndex is the type last chosen (0 = all).
 */
public class TaskTypePopupWindow extends PopupWindow {

    private int typeIndex;

    public int getTypeIndex() {
        return typeIndex;
    }
}
