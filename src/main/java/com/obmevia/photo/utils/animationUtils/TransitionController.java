package com.obmevia.photo.utils.animationUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obmevia.photo.utils.animationUtils.listener.TransitionCustomListener;

/**
 * Opens a screen as if it grew out of the view that was tapped: startActivity records the view's
 * screen bounds in the intent, and show lets the new screen's view grow from those bounds to its
 * own place, telling the enter listener when it starts and ends.
 */
public class TransitionController {
	private static TransitionController instance;
	private TransitionCustomListener enterListener;

	public static TransitionController getInstance() {
		if (instance == null) {
			instance = new TransitionController();
		}
		return instance;
	}

	public void setEnterListener(TransitionCustomListener listener) {
		this.enterListener = listener;
	}

	/** Starts the screen with the view's bounds; requestCode -1 wants no result. */
	public void startActivity(Activity activity, Intent intent, View view, int requestCode) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		intent.setSourceBounds(new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight()));
		if (requestCode >= 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
		activity.overridePendingTransition(0, 0);
	}

	/** Grows target from the intent's source bounds over the background colour colorRes. */
	public void show(Activity activity, Intent intent, final View target, int colorRes) {
		final Rect src = intent.getSourceBounds();
		final TransitionCustomListener listener = enterListener;
		enterListener = null;
		final View decor = activity.getWindow().getDecorView();
		final Drawable oldBackground = decor.getBackground();
		decor.setBackgroundResource(colorRes);
		target.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				target.getLocationOnScreen(loc);
				if (src != null && target.getWidth() > 0 && target.getHeight() > 0) {
					target.setPivotX(0);
					target.setPivotY(0);
					target.setScaleX((float) src.width() / target.getWidth());
					target.setScaleY((float) src.height() / target.getHeight());
					target.setTranslationX(src.left - loc[0]);
					target.setTranslationY(src.top - loc[1]);
				}
				target.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								if (listener != null) listener.onTransitionStart(animation);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								if (listener != null) listener.onTransitionCancel(animation);
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								decor.setBackground(oldBackground);
								target.animate().setListener(null);
								if (listener != null) listener.onTransitionEnd(animation);
							}
						}).start();
			}
		});
	}
}
