package com.eltavik.emaster.util;

/**
 * 审批列表（我的申请 / 我的审批）的一行
 */
public class Handled {

	private String membername;
	private String wfno;
	private String name;
	private String datetime;
	private String id;
	private String wid;
	/** 图标序号 0..11 */
	private int icon;

	public Handled(String membername, String wfno, String name, String datetime, String id, String wid, int icon) {
		this.membername = membername;
		this.wfno = wfno;
		this.name = name;
		this.datetime = datetime;
		this.id = id;
		this.wid = wid;
		this.icon = icon;
	}

	public String getMembername() {
		return membername;
	}

	public String getWfno() {
		return wfno;
	}

	public String getName() {
		return name;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getId() {
		return id;
	}

	public String getWid() {
		return wid;
	}

	public int getIcon() {
		return icon;
	}
}
