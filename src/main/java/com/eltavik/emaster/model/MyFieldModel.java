package com.eltavik.emaster.model;

import java.io.Serializable;

/**
 * CRM 自定义字段（CustomField 回复的一项，由 Gson 填充）：Id、Name、Value、DataType{Id}（2 为日期）
 */
public class MyFieldModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id = "";
	private String Name = "";
	private String Value = "";
	private DataType DataType = new DataType();

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public DataType getDataType() {
		if (DataType == null) {
			DataType = new DataType();
		}
		return DataType;
	}

	public static class DataType implements Serializable {
		private static final long serialVersionUID = 1L;
		private int Id;

		public int getId() {
			return Id;
		}
	}
}
