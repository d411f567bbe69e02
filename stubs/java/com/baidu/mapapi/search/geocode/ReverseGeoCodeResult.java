/* Stand-in for Baidu's ReverseGeoCodeResult (written from the app's implementations). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
