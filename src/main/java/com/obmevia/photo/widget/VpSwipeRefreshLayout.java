/*
 * Lets horizontal drags pass to child views instead of starting a pull to refresh: once a move
 * goes past the touch slop at least as far sideways as vertically, interception stops until the
 * gesture ends.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
	private float downX;
	private float downY;
	private boolean isHorizontalSwipe;

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downX = ev.getX();
			isHorizontalSwipe = false;
			return super.onInterceptTouchEvent(ev);
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isHorizontalSwipe = false;
			return super.onInterceptTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			// The horizontal decision holds for the rest of the gesture, and only DOWN, UP or
			// CANCEL clear it. Example: 20 px sideways and 5 down with a slop of 8 counts as
			// horizontal; any other move falls through to default.
			if(isHorizontalSwipe) {
				return false;
			}

			// 横向滑动距离不小于纵向时不拦截
			float distanceY = Math
					.abs(ev.getY() - downY);
			float distanceX = Math
					.abs(ev.getX() - downX);
			// Equal distances count as horizontal once the sideways move passes the touch slop.
			if (distanceX > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& distanceX >= distanceY) {
				isHorizontalSwipe = true;
				return false;
			}
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}
	
}
