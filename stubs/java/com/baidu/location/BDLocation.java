/*
 * Stand-in for Baidu's BDLocation (written from the app's calls): one location fix. Location is a
 * device service that is not rebuilt; a test makes a fix with the setters and hands it to
 * LocationClient.setFix.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;
	private String street;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Always null here, as is getStreet; Baidu's fills both when addresses are requested.
	 */
	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}
}
