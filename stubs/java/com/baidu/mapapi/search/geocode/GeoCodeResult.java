/* Stand-in for Baidu's GeoCodeResult (written from the app's calls): the place found, if any. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
