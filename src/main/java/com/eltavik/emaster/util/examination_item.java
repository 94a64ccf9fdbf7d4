package com.eltavik.emaster.util;

/**
 * 审批模板（Workflow/List、Workflow/Search 接口的一项），由 Gson 按字段名读入，
 * 字段名即 JSON 键名：Id, Name, Icon, IsAttach, TypeId, TypeName。
 */
public class examination_item {

	private String Id;
	private String Name;
	/** 图标序号 0..11 */
	private int Icon;
	/** 该模板是否可带附件 */
	private boolean IsAttach;
	private String TypeId;
	private String TypeName;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public int getIcon() {
		return Icon;
	}

	public void setIcon(int icon) {
		Icon = icon;
	}

	public boolean getIsAttach() {
		return IsAttach;
	}

	public String getTypeId() {
		return TypeId;
	}

	public String getTypeName() {
		return TypeName;
	}
}
