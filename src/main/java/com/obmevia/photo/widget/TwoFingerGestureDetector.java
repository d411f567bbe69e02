/*
 * Tracks how the centroid of all touching pointers moves relative to a stored reference event and
 * reports gesture start, move and end to a GestureListener. onPointerDown stores the down event as
 * the reference, and on a move asks the listener whether to start, saving the answer in
 * inProgress. onPointerMove recomputes delta through onPointerUp and asks the listener; a true
 * answer makes the current event the new reference, so the next delta is incremental. Up or cancel
 * ends the gesture and calls reset.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class TwoFingerGestureDetector extends TouchGesture {

	private GestureListener listener;

	public TwoFingerGestureDetector(Context context, GestureListener listener) {
		super(context);
		this.listener = listener;
	}

	public static interface GestureListener {
		public boolean onMoveRecycle(TwoFingerGestureDetector detector);

		public boolean onStartGesture(TwoFingerGestureDetector detector);

		public void onEndGesture(TwoFingerGestureDetector detector);
	}

	/**
	 * Accepts every gesture but never consumes a move, so delta keeps growing from the original
	 * down event.
	 */
	public static class NoOpGestureListener implements GestureListener {

		@Override
		public boolean onStartGesture(TwoFingerGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onMoveRecycle(TwoFingerGestureDetector detector) {
			return false;
		}

		@Override
		public void onEndGesture(TwoFingerGestureDetector detector) {
		}

	}

	private PointF curCenter;
	private PointF prevCenter;
	private PointF prevFocus = new PointF();
	private PointF delta = new PointF();

	@Override
	protected void onPointerMove(MotionEvent evt) {

		switch (evt.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onEndGesture(this);
			reset();
			return;
		case MotionEvent.ACTION_MOVE:
			// delta is refreshed before the listener runs, so getDeltaX and getDeltaY already hold
			// this move.
			onPointerUp(evt);
			// when the listener consumed the move, it becomes the new reference event
			if (listener.onMoveRecycle(this)) {
				firstEvent.recycle();
				firstEvent = MotionEvent.obtain(evt);
			}
			break;
		}

	}

	@Override
	protected void onPointerDown(MotionEvent evt) {

		switch (evt.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			reset();
			firstEvent = MotionEvent.obtain(evt);
			onPointerUp(evt);
			break;

		case MotionEvent.ACTION_MOVE:
			inProgress = listener.onStartGesture(this);
			break;
		}

	}

	@Override
	protected void onPointerUp(MotionEvent evt) {

		final MotionEvent prev = firstEvent;

		// For example, pointers at (100,200) and (300,400) have a centroid of (200,300); moving it
		// to (210,290) gives a delta of (10,-10), but a change from one pointer to two gives
		// (0,0).
		prevCenter = centroid(prev);
		curCenter = centroid(evt);

		// no movement is reported while fingers are added or lifted
		final boolean pointerCountChanged = prev.getPointerCount() != evt.getPointerCount();

		delta.x = pointerCountChanged ? 0 : curCenter.x - prevCenter.x;
		delta.y = pointerCountChanged ? 0 : curCenter.y - prevCenter.y;

	}

	private PointF centroid(MotionEvent evt) {

		float sumX = 0;
		float sumY = 0;

		final int count = evt.getPointerCount();

		for (int i = 0; i < count; i++) {
			sumX += evt.getX(i);
			sumY += evt.getY(i);
		}

		return new PointF(sumX / count, sumY / count);

	}

	public float getDeltaX() {
		return delta.x;
	}

	public float getDeltaY() {
		return delta.y;
	}

}
