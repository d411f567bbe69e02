/* Stand-in for Baidu's LocationClientOption (written from the app's calls): settings kept only. */
package com.baidu.location;

public class LocationClientOption {
	private int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void disableCache(boolean disable) {
	}
}
