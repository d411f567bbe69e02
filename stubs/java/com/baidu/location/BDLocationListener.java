package com.baidu.location;

/** Stand-in for Baidu's BDLocationListener (written from the app's implementations). */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
