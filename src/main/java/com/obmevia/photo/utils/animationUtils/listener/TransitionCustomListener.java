/*
 * Callback contract notified at a transition's start, cancellation and end, each receiving the
 * Animator involved.
 */
package com.obmevia.photo.utils.animationUtils.listener;

import android.animation.Animator;

public interface TransitionCustomListener {
    void onTransitionStart(Animator animation);

    void onTransitionCancel(Animator animation);

    void onTransitionEnd(Animator animation);
}
