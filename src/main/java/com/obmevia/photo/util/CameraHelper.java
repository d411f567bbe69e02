package com.obmevia.photo.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Camera setup and the files of video recording (temp video, watermark, final video, cover).
 */
public class CameraHelper {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** The supported size closest to w x h in aspect ratio, then in height. */
	public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null) return null;
		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - targetRatio) * 1000
					+ Math.abs(size.height - h);
			if (diff < minDiff) {
				optimalSize = size;
				minDiff = diff;
			}
		}
		return optimalSize;
	}

	public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	private static File dir(Context context, String name) {
		File dir = new File(context.getExternalFilesDir(null), name);
		dir.mkdirs();
		return dir;
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/** A new file in the public pictures folder: an image (1) or a video (otherwise). */
	public static File getOutputMediaFile(int type) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "eggplant");
		if (!dir.exists() && !dir.mkdirs()) return null;
		return new File(dir, (type == MEDIA_TYPE_IMAGE ? "IMG_" : "VID_") + stamp() + (type == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4"));
	}

	/** The video file of the given name in the app's video folder. */
	public static File getOutputMediaFile(Context context, String name) {
		return new File(dir(context, "video"), name + ".mp4");
	}

	public static File createWatermarkFilePath(Activity activity) {
		return new File(dir(activity, "video"), "watermark.png");
	}

	public static String createFinalPath(Activity activity) {
		return new File(dir(activity, "video"), "final_" + stamp() + ".mp4").getPath();
	}

	public static String createImagePath(Activity activity) {
		return new File(dir(activity, "video"), "cover_" + stamp() + ".jpg").getPath();
	}
}
