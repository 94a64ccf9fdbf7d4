/*
 * Pairs one StringModel key with its list of child StringModels; value starts empty, and setValue
 * replaces the list reference.
 */
package com.eltavik.emaster.widget;

import com.eltavik.emaster.model.StringModel;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectListData {
	StringModel key;
	List<StringModel> value = new ArrayList<StringModel>();
	public StringModel getKey() {
		return key;
	}
	public void setKey(StringModel key) {
		this.key = key;
	}
	public List<StringModel> getValue() {
		return value;
	}
	public void setValue(List<StringModel> value) {
		this.value = value;
	}
	
}
