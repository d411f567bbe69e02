/*
 * Encodes text with ZXing's QRCodeWriter into a BitMatrix, then copies that matrix pixel by pixel
 * into an ARGB bitmap.
 */
package com.obmevia.photo.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code images (ZXing encoder).
 */
public class QRCodeUtils {

	/** A black-on-white QR code of the text, width x height px; null on failure. */
	public static Bitmap createQRCodeBitmap(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A quiet zone of one module around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			// The matrix is made at the requested size, so it maps to the bitmap one pixel to one.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major index: with width 200, x 3 and y 2 give 403.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// Any encoding or size error ends in null, so callers must check the result.
			return null;
		}
	}
}
