package com.eltavik.emaster.model;

/**
 * OA 模块开关（getCustomSetting 回复 Content.OA 的一项）
 */
public class CustomUiSub {
	private int id;
	private String name;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
