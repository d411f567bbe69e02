/* Stand-in for ShareSDK's resource helper R (written from the app's calls). */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/** The app's cache directory (or its sub-directory dir), ending with a separator. */
	public static String getCachePath(Context context, String dir) {
		File f = dir == null ? context.getCacheDir() : new File(context.getCacheDir(), dir);
		f.mkdirs();
		return f.getAbsolutePath() + File.separator;
	}
}
