package com.obmevia.photo.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Opens the camera or the gallery for a result, and reads the picked file's path.
 */
public class CameraUtil {

	/** Opens the camera, which writes the photo into file; the result comes with requestCode. */
	public static void openCamera(Activity activity, int requestCode, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openPhotos(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** The file path of the image picked from the gallery, or null. */
	public static String getPhotoPathByLocalUri(Activity activity, Intent data) {
		if (data == null || data.getData() == null) return null;
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) return uri.getPath();
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) return null;
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}
}
