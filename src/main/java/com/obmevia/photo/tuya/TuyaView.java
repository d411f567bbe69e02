/*
 * Keeps each stroke as a Path paired with a copy of mPaint taken at touch-down, and onDraw replays
 * all pairs in order over white. Because each stroke gets its own copy of the paint, changing
 * mPaint's width or colour affects only later strokes. writeImage renders the view through draw()
 * into a bitmap the size of the view, so the saved picture matches the screen.
 */
package com.obmevia.photo.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦画板: the finger draws strokes with mPaint (the screens set its width); undo takes back the
 * last stroke, redraw clears all. The save methods write the drawing on white as a JPEG: the
 * saveImage* ones into the album folder, the saveUploadImage* ones into a temporary file.
 */
public class TuyaView extends View {
	public Paint mPaint;
	/**
	 * paths and paints are parallel lists: index i of one belongs to index i of the other, so
	 * every add or remove has to touch both.
	 */
	private List<Path> paths = new ArrayList<Path>();
	private List<Paint> paints = new ArrayList<Paint>();
	private Path currentPath;

	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(9);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentPath = new Path();
			currentPath.moveTo(x, y);
			paths.add(currentPath);
			// The copy fixes the current settings for this stroke; storing mPaint itself would
			// restyle the old strokes as well.
			paints.add(new Paint(mPaint));
			break;
		case MotionEvent.ACTION_MOVE:
		// UP adds a final segment too, so the stroke ends where the finger lifts.
		case MotionEvent.ACTION_UP:
			if (currentPath != null)
				currentPath.lineTo(x, y);
			break;
		}
		invalidate();
		// Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
		return true;
	}

	public void undo() {
		if (!paths.isEmpty()) {
			paths.remove(paths.size() - 1);
			paints.remove(paints.size() - 1);
			invalidate();
		}
	}

	public void redraw() {
		paths.clear();
		paints.clear();
		invalidate();
	}

	public File saveImage() {
		return writeImage(new File(Environment.getExternalStorageDirectory(), "eggplant"), "tuya");
	}

	public File saveImageFile() {
		return saveImage();
	}

	public File saveUploadImage() {
		return writeImage(getContext().getCacheDir(), "upload");
	}

	public File saveUploadImageFile() {
		return saveUploadImage();
	}

	private File writeImage(File folder, String prefix) {
		folder.mkdirs();
		File file = new File(folder, prefix + System.currentTimeMillis() + ".jpg");
		// Each side is at least 1 because createBitmap rejects zero sizes, which a view reports
		// before it is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		// draw() runs onDraw, which fills white first, so the JPEG background is white rather than
		// black.
		draw(new Canvas(bitmap));
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			file.delete();
		}
		return file;
	}
}
