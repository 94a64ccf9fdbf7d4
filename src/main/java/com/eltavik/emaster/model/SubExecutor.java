package com.eltavik.emaster.model;

/**
 * 执行人（MapExecutor 的值）：成员 Id、姓名、头像地址
 */
public class SubExecutor {
	private String Id = "";
	private String Name = "";
	private String Header = "";

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getHeader() {
		return Header;
	}

	public void setHeader(String header) {
		Header = header;
	}
}
