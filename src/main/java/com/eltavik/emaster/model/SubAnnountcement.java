package com.eltavik.emaster.model;

/**
 * 公告列表的一条
 */
public class SubAnnountcement {

	String id;
	String title;
	String dateTime;
	String from;
	String ownerId;
	int status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getdateTime() {
		return dateTime;
	}
	public void setdateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	/** 发布人姓名 */
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	/** 1 已签收 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
