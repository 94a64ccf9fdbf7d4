package com.eltavik.emaster.model;

/**
 * 销售漏斗的一个阶段：名称、占比（百分数）和金额合计。
 */
public class Crm_Funnel_Model {

	private String id;
	private String name;
	private int value;
	private int totalPrice;

	public Crm_Funnel_Model(String id, String name, int value, int totalPrice) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.totalPrice = totalPrice;
	}

	public String getName() {
		return name;
	}

	/** 占比，百分数 */
	public int getValue() {
		return value;
	}

	public int getTotalPrice() {
		return totalPrice;
	}
}
