package com.eltavik.emaster.model;

import android.graphics.Bitmap;

/**
 * 通用的 Id/名称对（列表项、附件等），附件图片可带位图
 */
public class StringModel {
	private String id = "";
	private String name = "";
	private Bitmap imgBm;

	public StringModel() {
	}

	public StringModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getImgBm() {
		return imgBm;
	}

	public void setImgBm(Bitmap imgBm) {
		this.imgBm = imgBm;
	}
}
