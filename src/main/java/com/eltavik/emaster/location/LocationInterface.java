package com.eltavik.emaster.location;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果回调（mLocation / LocationService 调用）
 */
public interface LocationInterface {
	void reLocation(String address, double longitude, double latitude, AMapLocation amapLocation);

	void error(String errorMessage);
}
