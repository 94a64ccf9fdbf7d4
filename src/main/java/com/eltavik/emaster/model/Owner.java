package com.eltavik.emaster.model;

import java.io.Serializable;

/**
 * 负责人 ("Owner":{"Id","Name"})，产品和订单里的负责人。
 * Gson 按字段名填充；放在可序列化的产品/订单里一起传递。
 */
public class Owner implements Serializable {
	private static final long serialVersionUID = 1L;
	String Id;
	String Name;

	public Owner() {
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}
}
