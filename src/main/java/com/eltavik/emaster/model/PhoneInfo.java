package com.eltavik.emaster.model;

/**
 * 本机信息（IP），进程内单例
 */
public class PhoneInfo {
	private static PhoneInfo phoneInfo = new PhoneInfo();
	private String ip = "";

	public static PhoneInfo getInstance() {
		return phoneInfo;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
