/*
 * Serializable pairing of a tag with one of its items, identified by tag id and name plus item id
 * and value; the no-argument constructor leaves every field null until the setters fill it.
 */
package com.eltavik.emaster.model;

import java.io.Serializable;

/**
 *
 *  @describe 标签名称实体
 *
 */
public class Tags implements Serializable{
	String TagId;
	String TagName;
	String ItemId;
	String ItemValue;
	public Tags(String tagId, String tagName, String itemId, String itemValue) {
		super();
		TagId = tagId;
		TagName = tagName;
		ItemId = itemId;
		ItemValue = itemValue;
	}
	public Tags(){}
	public String getTagId() {
		return TagId;
	}
	public void setTagId(String tagId) {
		TagId = tagId;
	}
	public String getTagName() {
		return TagName;
	}
	public void setTagName(String tagName) {
		TagName = tagName;
	}
	public String getItemId() {
		return ItemId;
	}
	public void setItemId(String itemId) {
		ItemId = itemId;
	}
	public String getItemValue() {
		return ItemValue;
	}
	public void setItemValue(String itemValue) {
		ItemValue = itemValue;
	}
	
	
}
