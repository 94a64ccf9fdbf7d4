/*
 * Declares one callback for a resolved position with latitude, longitude, address and city name,
 * and one for an error code.
 */
package com.eltavik.emaster.MyInterface;

/**
 * 定位接口回掉
 */
public interface LocationInterface {
	public void location(Double lat,Double lon,String Address,String CityName);
	public void locationError(String errCode);
}
