/* Stand-in for Baidu's LocationClientOption (written from the app's calls): settings taken, none used. */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void disableCache(boolean disable) {
	}
}
