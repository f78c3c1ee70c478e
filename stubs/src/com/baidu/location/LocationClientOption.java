/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), which can't be had here.
 * Only the setters the app calls; LocationClient reads the ones that matter to Android's LocationManager.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String addrType = "";
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean cacheDisabled = false;
	int poiNumber = 0;
	float poiDistance = 0f;
	boolean poiExtraInfo = false;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
