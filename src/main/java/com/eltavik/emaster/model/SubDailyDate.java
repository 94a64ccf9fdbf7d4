package com.eltavik.emaster.model;

/**
 * 日历中某一天的日报状态：pos 为该天在月份网格中的位置，status 为日报状态（0 红点，1 黄点）。
 */
public class SubDailyDate {

	int pos;
	int status;

	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
