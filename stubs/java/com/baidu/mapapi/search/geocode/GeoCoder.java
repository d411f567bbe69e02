/*
 * Stand-in for Baidu's GeoCoder (written from the app's calls). The map service is not rebuilt:
 * geocode answers (on the main thread) "no result", unless a test has set a device fix with
 * LocationClient.setFix, whose coordinates are then the answer.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * City and address are never read, so every address gets one answer; Baidu's GeoCoder looks
	 * the address up.
	 */
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		BDLocation fix = com.baidu.location.LocationClient.getFix();
		if (fix != null) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.location = new LatLng(fix.getLatitude(), fix.getLongitude());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
