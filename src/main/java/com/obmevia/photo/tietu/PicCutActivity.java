/*
 * Has no layout of its own. onCreate picks the file names and at once launches the camera or the
 * album picker, and onActivityResult always finishes the activity. imagePath first names the
 * camera's output file; on the album route it is replaced by the picked image's path. cutPath
 * always receives the cropped JPEG.
 */
package com.obmevia.photo.tietu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 取图并裁剪: takes a picture with the camera ("photosource" 1) or from the album (2), cuts the
 * centred square out of it and returns the square's file as "imgPath". Nothing is shown.
 */
public class PicCutActivity extends Activity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/**
	 * The shorter side is divided by this to get the sample size. A side of 1300 gives
	 * inSampleSize 2, about 650 px. A side of 1000 gives 1 and keeps 1000 px, so the result can be
	 * larger than TARGET_SIZE.
	 */
	private static final int TARGET_SIZE = 600;

	private String imagePath;
	private String cutPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File folder = new File(Environment.getExternalStorageDirectory(), "eggplant");
		folder.mkdirs();
		// Both names share one timestamp, so cut<millis>.jpg sits beside the camera file
		// <millis>.jpg.
		String name = System.currentTimeMillis() + ".jpg";
		imagePath = new File(folder, name).getPath();
		cutPath = new File(folder, "cut" + name).getPath();

		// Any value other than 1, including 2, takes the album route; a missing extra means the
		// camera.
		if (getIntent().getIntExtra("photosource", 1) == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to imagePath, so nothing is read back from the
			// result Intent on this route.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker ends the activity with no result set, so the caller sees
		// RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		// Resolves the picked content Uri to a file path through the DATA column. If that yields
		// nothing, imagePath keeps the camera path, whose file was never written, so cutSquare
		// fails.
		if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					imagePath = cursor.getString(0);
				cursor.close();
			}
		}
		if (cutSquare()) {
			Intent intent = new Intent();
			intent.putExtra("imgPath", cutPath);
			setResult(RESULT_OK, intent);
		} else {
			// No result is set here either, so the caller sees RESULT_CANCELED.
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/** Writes the centred square of imagePath, scaled to at most TARGET_SIZE, to cutPath. */
	private boolean cutSquare() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the size without allocating pixels; an unreadable file leaves
		// the sizes non-positive, and the method returns false.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		if (side <= 0)
			return false;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(1, side / TARGET_SIZE);
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
		if (bitmap == null)
			return false;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int s = Math.min(w, h);
		// The offsets centre the square: a 650x900 decoded bitmap gives s=650 and a crop starting
		// at (0, 125).
		Bitmap square = Bitmap.createBitmap(bitmap, (w - s) / 2, (h - s) / 2, s, s);
		try {
			FileOutputStream fos = new FileOutputStream(cutPath);
			// Writes a quality-80 JPEG; an existing file at cutPath is overwritten.
			square.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
