/*
 * Holds a process-wide tint color and recolors bitmaps with it. setCurColor records the
 * application context and replaces the default color with a fixed one. The three-argument
 * handleImage reads whatever color holds at call time. The four-argument form draws the source's
 * alpha mask through a paint of the given color onto a new ARGB_8888 bitmap of the same size.
 * Every visible pixel takes that color at its original opacity.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obmevia.photo.PhotoApplication;

public class SysBackgroundColor {
	public static int color = Color.rgb(255, 66, 00);
	private static Context ctx;
	public static final int FLAG_LUM = 1;
	public static final int FLAG_SATURATION = 0;
	public static final int FLAG_HUE= 2;
	
	public static void setCurColor(PhotoApplication photoApplication) {
		ctx = photoApplication.getApplicationContext();
		color = 0xfff55f6b;
	}

	public static Bitmap handleImage(Bitmap drawable,Bitmap bg,int flag){
		return handleImage(drawable, bg, flag, color);
	}
	
	/**
	 * 用指定颜色填充bitmap的不透明区域
	 * @param drawable
	 *        源bitmap
	 * @param bg
	 *        未使用
	 * @param flag
	 *        未使用
	 * @param color
	 *        填充颜色
	 * @return 新生成的bitmap
	 */
	public static Bitmap handleImage(Bitmap drawable,Bitmap bg,int flag,int color){

		Bitmap bmResult = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmResult);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		// extractAlpha produces a mask bitmap. When it is drawn with a paint, the mask is filled
		// with the paint color, so the shape comes from the source and the color from the
		// argument.
		Bitmap alphaBitmap = drawable.extractAlpha();
		canvas.drawBitmap(alphaBitmap, 0, 0, paint);
		// The mask is needed only for this draw, so it is recycled right away; the source bitmap
		// is not changed.
		if(alphaBitmap!=null)
			alphaBitmap.recycle();
		return bmResult;
	}
}
