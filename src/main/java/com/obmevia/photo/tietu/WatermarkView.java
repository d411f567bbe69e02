/*
 * Shows a sticker bitmap that the user can drag, rotate, scale and delete, and can render the
 * result for export. mMatrix places the sticker in the view for editing. exportMatrix gets the
 * same rotate, scale and translate steps, and places the sticker on a square export canvas.
 * setWaterMark must run first, while the view already has RelativeLayout params: until then the
 * matrices and point arrays are null. While editing, onDraw refreshes mappedPoints and mappedRect,
 * and the hit tests and gesture maths read them. Each touch gesture enlarges the view to fill its
 * parent on down and shrinks it back around the sticker on up.
 */
package com.obmevia.photo.tietu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;

/**
 * 贴纸View
 */
public class WatermarkView extends View {
	/**
	 * Paint for the sticker bitmap itself. borderPaint copies its stroke settings and adds a
	 * shadow for the frame and handles.
	 */
	private Paint mPaint;

	private Bitmap mBitmap;

	/**
	 * Maps bitmap coordinates to view coordinates while editing. Between gestures it keeps the
	 * bitmap 40px from the view's top-left corner.
	 */
	private Matrix mMatrix;
	/**
	 * Maps bitmap coordinates onto the export canvas that getBitmap draws with showController off.
	 */
	private Matrix exportMatrix;

	private RectF originalRect, viewBounds, mappedRect;
	private RectF exportOriginalRect, exportMappedRect;
	private Paint borderPaint;

	private Bitmap rotateIcon, deleteIcon;
	private float rotateIconWidth, rotateIconHeight, deleteIconWidth, deleteIconHeight;
	/**
	 * Ten floats each: four corners clockwise from top-left, then the centre. mappedPoints is only
	 * refreshed in onDraw, so the hit tests and gesture maths use the positions from the last
	 * frame drawn.
	 */
	private float[] originalPoints, mappedPoints;
	private float[] exportOriginalPoints, exportMappedPoints;

	private float lastTouchX, lastTouchY;

	/**
	 * Product of all accepted scale steps. It is kept within 0 to 5.2, so a scale step that would
	 * leave that range is dropped as a whole.
	 */
	private float currentScale = 1;

	private boolean showController = true;

	private boolean isRotating, isTranslating, deletePressed = false;

	private OnStickerDeleteListener deleteListener;

	/**
	 * Margins the view had before a gesture made it fill its parent. They shift event coordinates
	 * back to where the sticker actually sits.
	 */
	private int savedLeftMargin, savedTopMargin;

	public interface OnStickerDeleteListener {
		public void onStickerDelete();
	}

	public WatermarkView(Context context) {
		this(context, null);
	}

	public WatermarkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.WHITE);

		borderPaint = new Paint(mPaint);
		borderPaint.setColor(Color.parseColor("#B2ffffff"));
		borderPaint.setShadowLayer(DisplayUtil.dip2px(getContext(), 2), 0, 0,
				Color.parseColor("#33000000"));
		// 加载控制图标
		rotateIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_sticker_control);
		rotateIconWidth = rotateIcon.getWidth();
		rotateIconHeight = rotateIcon.getHeight();
		deleteIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_sticker_delete);
		deleteIconWidth = deleteIcon.getWidth();
		deleteIconHeight = deleteIcon.getHeight();
	}

	/**
	 * A null bitmap is ignored, so calling this with null leaves the current sticker in place.
	 * Example on a 1080px-wide display with a 200x100 bitmap: the view becomes 280x180 with
	 * margins (400, 450), so the bitmap sits at (440, 490). exportMatrix starts at ((1080-200)/2,
	 * (1080-100)/2) = (440, 490), which centres it in a 1080 square.
	 */
	public void setWaterMark(Bitmap bitmap) {
		if (bitmap != null) {
			mBitmap = bitmap;
			currentScale = 1;
			setFocusable(true);
			try {
				final float bitmapWidth = mBitmap.getWidth();
				final float bitmapHeight = mBitmap.getHeight();

				// Create a mapping matrix for bitmap and centralized.
				originalPoints = new float[] {
						// x1,y1.x2,y2,x3,y3,x4,y4,midx,midy
						0, 0, // leftup
						bitmapWidth, 0, // rightup
						bitmapWidth, bitmapHeight, // rightdown
						0, bitmapHeight, // leftdown
						bitmapWidth / 2, bitmapHeight / 2 };
				originalRect = new RectF(0, 0, bitmapWidth, bitmapHeight);

				mappedPoints = new float[10];
				mappedRect = new RectF();
				
				exportOriginalPoints = new float[] {
						// x1,y1.x2,y2,x3,y3,x4,y4,midx,midy
						0, 0, // leftup
						bitmapWidth, 0, // rightup
						bitmapWidth, bitmapHeight, // rightdown
						0, bitmapHeight, // leftdown
						bitmapWidth / 2, bitmapHeight / 2 };
				exportOriginalRect = new RectF(0, 0, bitmapWidth, bitmapHeight);

				exportMappedPoints = new float[10];
				exportMappedRect = new RectF();
				exportMatrix = new Matrix();
				
				mMatrix = new Matrix();
				float faceWidth = (DisplayUtil.getDisplayWidthPixels(getContext()) - mBitmap.getWidth()) / 2f;
				float faceHeight = (DisplayUtil.getDisplayWidthPixels(getContext()) - mBitmap.getHeight()) / 2f;
				exportMatrix.postTranslate(faceWidth, faceHeight);
				// The 40px inset leaves room around the bitmap for the handle icons, which are
				// drawn centred on its corners.
				mMatrix.postTranslate(40, 40);
				RelativeLayout.LayoutParams lpTagImage = (RelativeLayout.LayoutParams) this
						.getLayoutParams();
				lpTagImage.width = mBitmap.getWidth() + 2 * 40;
				lpTagImage.height = mBitmap.getHeight() + 2 * 40;
				mMatrix.mapRect(mappedRect, originalRect);
				
				savedLeftMargin = (DisplayUtil.getDisplayWidthPixels(getContext()) - (mBitmap.getWidth() + 2 * 40)) / 2;
				savedTopMargin = (DisplayUtil.getDisplayWidthPixels(getContext()) - (mBitmap.getHeight() + 2 * 40)) / 2;
				lpTagImage.leftMargin =savedLeftMargin;
				lpTagImage.topMargin = savedTopMargin;
				this.setLayoutParams(lpTagImage);

			} catch (Exception e) {
				e.printStackTrace();
			}

			postInvalidate();
		}
	}

	/**
	 * Sticker's drawing matrix
	 * 
	 * @return Matrix
	 */
	public Matrix getMarkMatrix() {
		return mMatrix;
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing is skipped until setWaterMark has supplied a bitmap and built the matrices.
		if (mBitmap == null || mMatrix == null)
			return;
		// Only the editing branch refreshes mappedPoints and mappedRect. A frame drawn for export
		// leaves them at the editing position.
		if (showController) {
			mMatrix.mapPoints(mappedPoints, originalPoints);
			mMatrix.mapRect(mappedRect, originalRect);
			// Draw paster
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		} else {
			exportMatrix.mapPoints(exportMappedPoints, exportOriginalPoints);
			exportMatrix.mapRect(exportMappedRect, exportOriginalRect);
			// Draw paster
			canvas.drawBitmap(mBitmap, exportMatrix, mPaint);
		}

		// The border and both handles appear only in editing mode on a focusable view. Exported
		// images therefore never include them.
		if (showController && isFocusable()) {
			// Draw controller border
			canvas.drawLine(mappedPoints[0], mappedPoints[1], mappedPoints[2],
					mappedPoints[3], borderPaint);
			canvas.drawLine(mappedPoints[2], mappedPoints[3], mappedPoints[4],
					mappedPoints[5], borderPaint);
			canvas.drawLine(mappedPoints[4], mappedPoints[5], mappedPoints[6],
					mappedPoints[7], borderPaint);
			canvas.drawLine(mappedPoints[6], mappedPoints[7], mappedPoints[0],
					mappedPoints[1], borderPaint);
			// Draw controller handle
			canvas.drawBitmap(rotateIcon, mappedPoints[4] - rotateIconWidth
					/ 2, mappedPoints[5] - rotateIconHeight / 2, borderPaint);
			canvas.drawBitmap(deleteIcon, mappedPoints[0] - deleteIconWidth
					/ 2, mappedPoints[1] - deleteIconHeight / 2, borderPaint);
		}
	}
	/**
	 * Draws the view into a square bitmap whose side is 9/16 of the display height; for example,
	 * 1920 gives 1080. showController is turned off just for this draw, so onDraw takes the
	 * exportMatrix branch without controls, then it is turned back on.
	 */
	public Bitmap getBitmap() {
		Bitmap b = Bitmap.createBitmap(
	            DisplayUtil.getDisplayheightPixels(getContext())*9/16,
	            DisplayUtil.getDisplayheightPixels(getContext())*9/16, Config.ARGB_8888);
	        Canvas can = new Canvas(b);
			showController = false;
			draw(can);
	        showController = true;
	        can.save();
	        return b;
	}

	public void setShowDrawController(boolean isShowDrawController) {
		showController = isShowDrawController;
	}

	/**
	 * Is on rotating handle
	 */
	private boolean isOnRotateHandle(float x, float y) {
		// Hit box the size of the rotate icon, centred on the bottom-right corner where onDraw
		// draws it.
		float cenX = mappedPoints[4], cenY = mappedPoints[5];

		RectF rect = new RectF(cenX - rotateIconWidth / 2, cenY
				- rotateIconHeight / 2, cenX + rotateIconWidth / 2, cenY
				+ rotateIconHeight / 2);
		return rect.contains(x, y);
	}

	/**
	 * Is on delete handle
	 */
	private boolean isOnDeleteHandle(float x, float y) {
		// Same check for the delete icon, centred on the top-left corner.
		float cenX = mappedPoints[0], cenY = mappedPoints[1];
		RectF rect = new RectF(cenX - deleteIconWidth / 2, cenY
				- deleteIconHeight / 2, cenX + deleteIconWidth / 2, cenY
				+ deleteIconHeight / 2);
		return rect.contains(x, y);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A view that is not focusable passes events on normally. Otherwise every action returns
		// true, so the view consumes the whole gesture.
		if (!isFocusable()) {
			return super.dispatchTouchEvent(event);
		}

		// Captured once, on the first touch, from the size measured at that time.
		if (viewBounds == null) {
			viewBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		// The view grows to MATCH_PARENT with zero margins, and the matrix shifts by the old
		// margins to keep the bitmap where it was on screen. Example: mappedRect.left 40 and
		// leftMargin 400 give a shift of 400, so the left edge moves from 40 to 440, the same
		// screen position as 400+40 before.
		case MotionEvent.ACTION_DOWN:

			mMatrix.mapRect(mappedRect, originalRect);
			RelativeLayout.LayoutParams lpTagImage = (RelativeLayout.LayoutParams) this
					.getLayoutParams();
			lpTagImage.width = -1;
			lpTagImage.height = -1;
			savedLeftMargin = lpTagImage.leftMargin;
			savedTopMargin = lpTagImage.topMargin;
			lpTagImage.leftMargin = 0;
			lpTagImage.topMargin = 0;
			this.setLayoutParams(lpTagImage);
			mMatrix.postTranslate(40 - mappedRect.left + savedLeftMargin, 40
					- mappedRect.top + savedTopMargin);
			invalidate();

			// The hit tests compare raw event coordinates with mappedPoints from the last frame.
			// Both are still relative to the small view. The stored last touch is shifted by the
			// saved margins into the enlarged view's frame.
			if (isOnRotateHandle(x, y)) {
				isRotating = true;
				lastTouchY = y + savedTopMargin;
				lastTouchX = x + savedLeftMargin;
			} else if (isOnDeleteHandle(x, y)) {
				deletePressed = true;
			} else if (mappedRect.contains(x, y)) {
				lastTouchY = y + savedTopMargin;
				lastTouchX = x + savedLeftMargin;
				isTranslating = true;
			}
			break;
		// The view shrinks back to the sticker's bounds plus 40px on each side, and the matrix
		// moves the bitmap back to (40, 40). Example: mappedRect.left 520 gives leftMargin 480 and
		// a shift of -480.
		case MotionEvent.ACTION_UP:

			mMatrix.mapRect(mappedRect, originalRect);
			lpTagImage = (RelativeLayout.LayoutParams) this.getLayoutParams();
			lpTagImage.width = (int) (mappedRect.width()+2*40);
			lpTagImage.height = (int) (mappedRect.height()+2*40);
			lpTagImage.leftMargin = (int) (mappedRect.left - 40);
			lpTagImage.topMargin = (int) (mappedRect.top - 40);
			this.setLayoutParams(lpTagImage);
			mMatrix.postTranslate(40 - mappedRect.left, 40
					- mappedRect.top);
			invalidate();

			// Delete runs only if the gesture began on the delete handle and also ends on it.
			// Without a break, the code then falls through to the CANCEL reset.
			if (isOnDeleteHandle(x, y) && deletePressed) {
				removeWatermark();
			}
		case MotionEvent.ACTION_CANCEL:
			lastTouchY = lastTouchX = 0;
			isRotating = isTranslating = deletePressed = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Rotation uses the angle swept around the centre since the last touch. Scaling uses
			// the ratio of the finger's distance from the centre to the corner's distance.
			// Example: corner 100px away, finger 120px away, gives a scale of 1.2.
			if (isRotating) {

				mMatrix.postRotate(getRotationDelta(event), mappedPoints[8],
						mappedPoints[9]);

				exportMatrix.postRotate(getRotationDelta(event), mappedPoints[8],
						mappedPoints[9]);
				
				// Corner 0 is the same distance from the centre as the rotate handle's corner,
				// because the centre is the midpoint of the mapped rectangle's diagonal.
				float beginDis = distanceToCenter(mappedPoints[0],
						mappedPoints[1]);
				float endDis = distanceToCenter(event.getX(), event.getY());
				float diffDis = FloatMath.sqrt((beginDis - endDis)
						* (beginDis - endDis));
				if (diffDis > 0) {
					float scale = endDis / beginDis;

					float tempScale = (currentScale * scale);
					if ((tempScale >= 0 && tempScale <= 5.2f)) {
						mMatrix.postScale(scale, scale, mappedPoints[8],
								mappedPoints[9]);
						
						exportMatrix.postScale(scale, scale, mappedPoints[8],
								mappedPoints[9]);
						currentScale = tempScale;
					}
				}

				invalidate();
				lastTouchX = x;
				lastTouchY = y;

				return true;
			} else if (isTranslating) {
				float xDiff = x - lastTouchX;
				float yDiff = y - lastTouchY;
				isRotating = false;
				// Moves of 2px or less are ignored, and lastTouch is not updated for them. Small
				// jitters therefore add up until they pass the threshold.
				if (FloatMath.sqrt(xDiff * xDiff + yDiff * yDiff) > 2
						&& canTranslate(xDiff, yDiff)) {

					mMatrix.postTranslate(xDiff, yDiff);
					exportMatrix.postTranslate(xDiff, yDiff);
					postInvalidate();
					lastTouchX = x;
					lastTouchY = y;
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * The sticker bitmap is not cleared, because setWaterMark ignores null. The delete listener is
	 * what reacts to the deletion.
	 */
	private void removeWatermark() {
		this.setWaterMark(null);
		if (deleteListener != null) {
			deleteListener.onStickerDelete();
		}
	}

	/**
	 * Whether can be dragged; dragging is currently always allowed
	 */
	private boolean canTranslate(float xDiff, float yDiff) {
		float midX = mappedPoints[8] + xDiff, midY = mappedPoints[9] + yDiff;
		if (viewBounds.contains(midX, midY)) {
		}
		return true;
	}

	/**
	 * Get distance from touch point to center
	 */
	private float distanceToCenter(float x, float y) {

		float dx = x - mappedPoints[8];
		float dy = y - mappedPoints[9];

		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Rotation angle around the center between the last touch point
	 * ({@code lastTouchX}, {@code lastTouchY}) and the current one
	 */
	private float getRotationDelta(MotionEvent event) {
		// Both angles come from atan2 on coordinates relative to the current centre. They are in
		// degrees, in the range -180 to 180.
		float x = event.getX(), y = event.getY();

		float newDegree = getAngleToCenter(lastTouchX, lastTouchY);
		float oldDegree = getAngleToCenter(x, y);
		return oldDegree - newDegree;
	}

	/**
	 * Angle of the point around the center, in degrees
	 */
	private float getAngleToCenter(float x, float y) {
		double deltaX = x - mappedPoints[8];
		double deltaY = y - mappedPoints[9];

		return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
	}

	public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
		this.deleteListener = listener;
	}
}
