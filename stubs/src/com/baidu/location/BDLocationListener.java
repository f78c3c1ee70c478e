/*
 * Stand-in for the Baidu location SDK's callback (com.baidu.location.BDLocationListener), which can't be had here.
 * See LocationClient: fixes come from Android's own LocationManager.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** 定位结果；没有可用位置时为 null */
	void onReceiveLocation(BDLocation location);

	/** 周边 POI 结果 */
	void onReceivePoi(BDLocation poiLocation);
}
