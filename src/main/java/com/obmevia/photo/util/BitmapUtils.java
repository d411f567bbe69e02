package com.obmevia.photo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, scaling, mirroring and saving of bitmaps.
 */
public class BitmapUtils {

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			return decode(context.getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
		try {
			return decode(res.getAssets().open(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(InputStream in) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Scales the bitmap to exactly width x height. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Mirrors the bitmap: flag 0 left-right, otherwise top-bottom. */
	public static Bitmap reverseBitmap(Bitmap bitmap, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			matrix.setScale(-1, 1);
		} else {
			matrix.setScale(1, -1);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void saveBitmap2SDCard(Bitmap bitmap, String path) {
		save(bitmap, path, 100);
	}

	protected static void save(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) return;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
