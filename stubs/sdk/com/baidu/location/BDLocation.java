// Stand-in for the Baidu location SDK (com.baidu.location), which is not available here.
// A plain value holder with the SDK's location type codes.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private String time;
	private double latitude;
	private double longitude;
	private int locType;
	private String addrStr;
	private String locationDescribe;

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
