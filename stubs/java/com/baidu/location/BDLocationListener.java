/* Stand-in for Baidu's BDLocationListener (written from the app's implementations). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
