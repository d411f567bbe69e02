/*
 * Shows an image larger than the view by decoding only the part under a movable window:
 * setInputStream opens a BitmapRegionDecoder and records the full size, onMeasure puts the window
 * at the top left sized to the view, two-finger moves shift it, and onDraw decodes and draws that
 * region. visibleRect is the state all of these share, and the clamp methods keep it inside the
 * image.
 */
package com.obmevia.photo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LargeImageView extends View {
    private BitmapRegionDecoder regionDecoder;

    private int imageWidth;
    private int imageHeight;
    private volatile Rect visibleRect = new Rect();
    private TwoFingerGestureDetector scaleDetector;
    /**
     * Shared by every instance; RGB_565 uses two bytes per pixel with no alpha, half the memory of
     * ARGB_8888.
     */
    private final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public LargeImageView(Context context) {
        super(context);
        init();
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void setInputStream(InputStream is) {
        try {
            // The stream is closed in finally, so the caller cannot reuse it; if newInstance
            // throws IOException, regionDecoder keeps its previous value.
            regionDecoder = BitmapRegionDecoder.newInstance(is, false);
            //获取图片的长宽
            BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
            tmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, tmpOptions);
            imageWidth = regionDecoder.getWidth();
            imageHeight = regionDecoder.getHeight();
            requestLayout();
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private void init() {
        scaleDetector = new TwoFingerGestureDetector(getContext(), new TwoFingerGestureDetector.NoOpGestureListener() {
            @Override
            public boolean onMoveRecycle(TwoFingerGestureDetector d) {
                int dx = (int) d.getDeltaX();
                int dy = (int) d.getDeltaY();
                // Panning on an axis happens only when the image is larger than the view on that
                // axis, and the window moves opposite to the finger so the content follows it.
                // Example: image 2000 wide, view 1000, window 950..1950, dx = -100 shifts it to
                // 1050..2050, which clampHorizontal pulls back to 1000..2000.
                if (imageWidth > getWidth()) {
                    visibleRect.offset(-dx, 0);
                    clampHorizontal();
                    invalidate();
                }
                if (imageHeight > getHeight()) {
                    visibleRect.offset(0, -dy);
                    clampVertical();
                    invalidate();
                }
                return true;
            }
        });
    }

    private void clampHorizontal() {

        Rect r = visibleRect;
        int imgWidth = imageWidth;
        int imgHeight = imageHeight;

        // Clamping keeps the window as wide as the view, pinning it to the right edge first and
        // then to the left edge, so for an image narrower than the view the left edge rule wins.
        if (r.right > imgWidth) {
            r.right = imgWidth;
            r.left = imgWidth - getWidth();
        }
        if (r.left < 0) {
            r.left = 0;
            r.right = getWidth();
        }
    }

    private void clampVertical() {

        Rect r = visibleRect;
        int imgWidth = imageWidth;
        int imgHeight = imageHeight;

        if (r.bottom > imgHeight) {
            r.bottom = imgHeight;
            r.top = imgHeight - getHeight();
        }
        if (r.top < 0) {
            r.top = 0;
            r.bottom = getHeight();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    protected void onDraw(Canvas canvas) {
        if (regionDecoder == null) {
            return;
        }
        // The bitmap is as large as the window and is drawn at the view's origin; a new one is
        // decoded on every draw.
        Bitmap bitmap = regionDecoder.decodeRegion(visibleRect, decodeOptions);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int imgWidth = imageWidth;
        int imgHeight = imageHeight;

        // Every measure pass resets the window to the top left, dropping any pan offset.
        visibleRect.left = 0;
        visibleRect.top = 0;
        visibleRect.right = width + visibleRect.left;
        visibleRect.bottom = height + visibleRect.top;

    }
}
