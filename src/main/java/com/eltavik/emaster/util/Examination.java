package com.eltavik.emaster.util;

/**
 * 审批详情的抬头：申请人、审批名称、单号、时间和内容。
 */
public class Examination {

	private String name;
	private String type;
	private String nomber;
	private String time;
	private String content;

	public Examination(String name, String type, String nomber, String time, String content) {
		this.name = name;
		this.type = type;
		this.nomber = nomber;
		this.time = time;
		this.content = content;
	}

	/** 申请人 */
	public String getName() {
		return name;
	}

	/** 审批名称 */
	public String getType() {
		return type;
	}

	/** 申请单号 */
	public String getNomber() {
		return nomber;
	}

	public String getTime() {
		return time;
	}
}
