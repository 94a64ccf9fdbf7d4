package com.eltavik.emaster.model;

/**
 * 轨迹上的一个位置点。location 为服务器的 "纬度,经度" 文本，getl()/getw() 取其第一、第二个数；
 * 没有可用的 location 时（如无参构造的中心点）给出默认中心。
 * longitude/latitude 保存中心点，调用方按 "第一个数,第二个数" 的顺序存入（见 Coordinate）。
 */
public class MyPosition {

	/** 默认中心（北京） */
	static final double DEFAULT_L = 39.90923;
	static final double DEFAULT_W = 116.397428;

	String address;
	String time;
	String location;
	String ip;
	String type;
	double longitude;
	double latitude;

	/** 中心点：先取默认中心，取到服务器的中心后再改 */
	public MyPosition() {
		longitude = DEFAULT_L;
		latitude = DEFAULT_W;
	}

	public MyPosition(String address, String time, String location, String ip, String type) {
		this.address = address;
		this.time = time;
		this.location = location;
		this.ip = ip;
		this.type = type;
	}

	/** location 的第一个数；不可用时为默认中心 */
	public double getl() {
		return part(0, DEFAULT_L);
	}

	/** location 的第二个数；不可用时为默认中心 */
	public double getw() {
		return part(1, DEFAULT_W);
	}

	private double part(int index, double def) {
		if (location == null) {
			return def;
		}
		String[] parts = location.split(",");
		if (parts.length < 2) {
			return def;
		}
		try {
			return Double.parseDouble(parts[index].trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
