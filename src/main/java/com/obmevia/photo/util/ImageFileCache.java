/*
 * Disk cache of bitmaps: pathOf maps a URL to a file under the cache folder, getImage decodes that
 * file and saveBitmap writes it as JPEG. Nothing is held in memory; the file system is the only
 * store.
 */
package com.obmevia.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps kept as files on the SD card ("eggplant/imgcache"), named after the URL.
 */
public class ImageFileCache {
	private static final String CACHE_DIR = "imgcache";

	private String pathOf(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		// The hash tells apart URLs that share a last segment, and the filter strips characters
		// unfit for a file name; ".../b c.jpg", for example, keeps "bc.jpg". The hash can be
		// negative, which gives the name a leading "-".
		return FileUtils.getRootPath() + CACHE_DIR + "/" + url.hashCode() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "");
	}

	/** The cached bitmap of the URL, or null. */
	public Bitmap getImage(String url) {
		File file = new File(pathOf(url));
		if (!file.exists()) return null;
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		if (bmp == null) {
			// A file that no longer decodes is removed, so the next save can write it again.
			file.delete();
		} else {
			// Marks the file as recently read.
			file.setLastModified(System.currentTimeMillis());
		}
		return bmp;
	}

	public void saveBitmap(Bitmap bm, String url) {
		if (bm == null) return;
		try {
			File file = new File(pathOf(url));
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 100; any transparency in the bitmap is lost.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
