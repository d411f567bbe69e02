/*
 * Keyboard watcher: the constructor registers the helper on the view tree, and each layout pass
 * compares the root view's height with the bottom of the visible window frame. A state flag makes
 * each open and each close reported once, to all listeners in the order they were added.
 */
package com.obmevia.photo.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens (with its height) or closes, from the visible
 * height of the watched view's window.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	/**
	 * False at the start, so a keyboard that is already open is reported on the first layout pass.
	 */
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		this.activityRootView = activityRootView;
		// Registered at once and never removed here, so the helper lives as long as the view tree.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// The height hidden below the visible frame: a root of 1920 with a frame bottom of 1100
		// gives 820, which is reported as the keyboard height.
		final int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
		// 100 px threshold; a difference of exactly 100 changes nothing.
		if (!isSoftKeyboardOpened && heightDiff > 100) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < 100) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		// A listener added later only hears later changes; the current state is not replayed to
		// it.
		listeners.add(listener);
	}
}
