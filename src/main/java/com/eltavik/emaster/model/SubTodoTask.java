package com.eltavik.emaster.model;

/**
 * 任务列表的一行（待办、完成、监督三个列表共用），由任务列表碎片从接口数据填入。
 * 时间串为服务器格式 "yyyy-MM-ddTHH:mm..."。
 */
public class SubTodoTask {

	String id;
	String content;
	String executorName;
	String startTime;
	String endTime;
	String completeTime;
	String warningTime;
	int atts;
	int commentCount;
	int progress;
	int level;
	String ownerId;
	int type;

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
	public String getexecutorName() {
		return executorName;
	}
	public void setexecutorName(String executorName) {
		this.executorName = executorName;
	}
	public String getstartTime() {
		return startTime;
	}
	public void setstartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getcompleteTime() {
		return completeTime;
	}
	public void setcompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}
	public String getwarningTime() {
		return warningTime;
	}
	public void setwarningTime(String warningTime) {
		this.warningTime = warningTime;
	}
	/** 附件数 */
	public int getAtts() {
		return atts;
	}
	public void setAtts(int atts) {
		this.atts = atts;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getprogress() {
		return progress;
	}
	public void setprogress(int progress) {
		this.progress = progress;
	}
	public int getlevel() {
		return level;
	}
	public void setlevel(int level) {
		this.level = level;
	}
	public String getownerId() {
		return ownerId;
	}
	public void setownerId(String ownerId) {
		this.ownerId = ownerId;
	}
	/** 0 普通，1 协作任务，2 任务池 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
