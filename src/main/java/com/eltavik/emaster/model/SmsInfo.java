package com.eltavik.emaster.model;

/**
 * 一条短信（只取正文）。
 */
public class SmsInfo {
	String smsbody;

	public SmsInfo(String smsbody) {
		this.smsbody = smsbody;
	}

	public String getSmsbody() {
		return smsbody;
	}
}
