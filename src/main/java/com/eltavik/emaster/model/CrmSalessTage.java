package com.eltavik.emaster.model;

/**
 * 销售阶段 (SaleStage)：Id、名称、百分比和是否启用。
 */
public class CrmSalessTage {
	String id, name, value;
	boolean enable;

	public CrmSalessTage(String id, String name, String value, boolean enable) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.enable = enable;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** 百分比，显示为 "名称 (value%)" */
	public String getValue() {
		return value;
	}
}
