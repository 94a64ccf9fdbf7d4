package com.eltavik.emaster.model;

/**
 * 列表页共用的查询对象：当前查看的成员（任务、日报）与审批列表的成员，以及任务列表状态
 */
public class Url {
	private static Url url = new Url();
	private String userId = "";
	private String memberId = "";
	private int state = 0;

	public static Url getInstance() {
		return url;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
