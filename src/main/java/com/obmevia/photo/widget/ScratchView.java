package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card: a grey cover (with the watermark tiled on it) over whatever lies behind the view.
 * Dragging a finger erases the cover along its path. After each stroke the erased share is
 * reported to onProgress in percent, and onCompleted is called once it reaches maxPercent.
 */
public class ScratchView extends View {

    private Bitmap cover;
    private Canvas coverCanvas;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int watermark;
    private int maxPercent = 100;
    private int percent;
    private boolean completed;
    private EraseStatusListener listener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeWidth(60);
    }

    public void setEraserSize(int size) {
        eraser.setStrokeWidth(size);
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    public void setWatermark(int resId) {
        watermark = resId;
        cover = null;
        invalidate();
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    /** Removes the whole cover. */
    public void clear() {
        if (coverCanvas != null) {
            coverCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        percent = 100;
        invalidate();
    }

    private void makeCover() {
        cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        coverCanvas.drawColor(Color.LTGRAY);
        Bitmap mark = watermark == 0 ? null : BitmapFactory.decodeResource(getResources(), watermark);
        if (mark != null) {
            Paint p = new Paint();
            p.setShader(new BitmapShader(mark, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            coverCanvas.drawRect(0, 0, getWidth(), getHeight(), p);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (cover == null || cover.getWidth() != getWidth() || cover.getHeight() != getHeight()) {
            makeCover();
        }
        canvas.drawBitmap(cover, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (coverCanvas == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                coverCanvas.drawPath(path, eraser);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                coverCanvas.drawPath(path, eraser);
                invalidate();
                reportProgress();
                break;
        }
        return true;
    }

    private void reportProgress() {
        int w = cover.getWidth(), h = cover.getHeight();
        int[] pixels = new int[w * h];
        cover.getPixels(pixels, 0, w, 0, 0, w, h);
        int erased = 0;
        for (int p : pixels) {
            if (Color.alpha(p) == 0) {
                erased++;
            }
        }
        percent = erased * 100 / pixels.length;
        if (listener != null) {
            listener.onProgress(percent);
            if (percent >= maxPercent && !completed) {
                completed = true;
                listener.onCompleted(this);
            }
        }
    }

    public interface EraseStatusListener {
        void onProgress(int percent);

        void onCompleted(View view);
    }
}
