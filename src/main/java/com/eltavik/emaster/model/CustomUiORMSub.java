package com.eltavik.emaster.model;

/**
 * CRM 模块开关（getCustomSetting 回复 Content.CRM 的一项）
 */
public class CustomUiORMSub {
	private int id;
	private String name;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
