package com.eltavik.emaster.model;

/**
 * 任务动态的一条
 */
public class SubTrends {

	String content;
	String dateTime;
	int icon;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getdateTime() {
		return dateTime;
	}
	public void setdateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
}
