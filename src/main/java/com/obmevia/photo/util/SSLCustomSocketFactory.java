/*
 * Builds an Apache SSL socket factory whose trust store comes from a keystore of the platform
 * default type bundled as a raw resource.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.util.Log;

import com.obmevia.photo.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLCustomSocketFactory extends SSLSocketFactory {

	private static final String TAG = "SSLCustomSocketFactory";
	private static final String KEY_PASS = "KEYSTORE_PASSWORD";

	public SSLCustomSocketFactory(KeyStore truststore)
			throws Throwable {
		super(truststore);
	}

	/**
	 * Returns null when the resource can't be opened, the keystore won't load or the factory can't
	 * be built, so callers must handle null.
	 */
	public static SSLSocketFactory getSocketFactory(Context context) {

		InputStream keyStoreStream = null;
		SSLSocketFactory customSocketFactory = null;
		try {
			keyStoreStream = context.getResources().openRawResource(
					R.raw.certqzxs);
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			try {
				keyStore.load(keyStoreStream, KEY_PASS.toCharArray());
			} finally {
				// The stream is closed in finally, whether or not the load succeeds.
				keyStoreStream.close();
			}
			customSocketFactory = new SSLCustomSocketFactory(keyStore);
		} catch (Throwable e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}

		return customSocketFactory;
	}
}
