package com.eltavik.emaster.model;

/**
 * 子任务列表的一项
 */
public class SubTaskList {

	String id;
	String content;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getcontent() {
		return content;
	}
	public void setcontent(String content) {
		this.content = content;
	}
}
