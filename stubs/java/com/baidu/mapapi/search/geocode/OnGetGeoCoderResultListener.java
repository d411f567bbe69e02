package com.baidu.mapapi.search.geocode;

/** Stand-in for Baidu's OnGetGeoCoderResultListener (written from the app's implementations). */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
