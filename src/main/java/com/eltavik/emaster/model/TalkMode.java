package com.eltavik.emaster.model;

import com.eltavik.emaster.base.TalkList;

import org.json.JSONArray;

/**
 * 一个讨论会话（任务、审批、简报等），TalkList 的元素
 */
public class TalkMode {
	private String id = "";
	private String name = "";
	private String code = "";
	private String date = "";
	private String taskid = "";
	private String wfId = "";
	private String summaryId = "";
	private String company = "";
	private String revice = "";
	private JSONArray revices;
	private String type = "";
	private TalkList.TalkListEnum tag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(String summaryId) {
		this.summaryId = summaryId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setRevice(String revice) {
		this.revice = revice;
	}

	public void setRevices(JSONArray revices) {
		this.revices = revices;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTag(TalkList.TalkListEnum tag) {
		this.tag = tag;
	}
}
