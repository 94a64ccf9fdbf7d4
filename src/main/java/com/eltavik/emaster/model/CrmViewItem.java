/*
 * Holds one field of the CRM add screen: its id, label, value, type code, selected item, list
 * position, bound views, check flag and input type. Setters for the check flag and input type
 * return this so calls can be chained.
 */
package com.eltavik.emaster.model;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

/**
 * 自定义CRM添加界面的ViewItem
 */
public class CrmViewItem {

	String Id;
	String Name = "";
	String Value = "";
	TextView ValueText;
	int type;
	Item selectItem;
	/**
	 * -1 means no position has been set.
	 */
	int index = -1;
	View view;
	boolean isCheck = false;
	int inputType = InputType.TYPE_CLASS_TEXT;

	public CrmViewItem() {
	}

	public CrmViewItem(String id, String name, String value, int type) {
		Id = id;
		Name = name;
		Value = value;
		this.type = type;
	}

	public CrmViewItem(String id, String name, String value, int type, boolean isCheck) {
		Id = id;
		Name = name;
		Value = value;
		this.type = type;
		this.isCheck = isCheck;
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

	public void setName(String name) {
		Name = name;
	}

	public String getValue() {
		// Removes every "null" substring and maps a null value to "", so "nullabc" becomes "abc".
		return Value == null ? "" : Value.replaceAll("null", "");
	}

	public void setValue(String value) {
		Value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Item getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(Item m) {
		this.selectItem = m;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public TextView getValueText() {
		return ValueText;
	}

	public void setValueText(TextView valueText) {
		ValueText = valueText;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public String isCheckToString() {
		// Encodes the flag as "1" for true and "2" for false; setCheckByString reads the same
		// codes.
		return isCheck() ? "1" : "2";
	}

	public CrmViewItem setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		return this;
	}

	/**
	 * Any string other than "1" or "2" leaves the flag unchanged; a null argument throws
	 * NullPointerException.
	 */
	public CrmViewItem setCheckByString(String isCheck) {
		if (isCheck.equals("1")) {
			this.isCheck = true;
		}
		if (isCheck.equals("2")) {
			this.isCheck = false;
		}
		return this;
	}

	public int getInputType() {
		return inputType;
	}

	public CrmViewItem setInputType(int inputType) {
		this.inputType = inputType;
		return this;
	}

	@Override
	public String toString() {
		// Leaves out Id, index and the views.
		return "\nCrmViewItem{" +
		        "Name='" + Name + '\'' +
		        ", Value='" + Value + '\'' +
		        ", type=" + type +
		        ", selectItem=" + selectItem +
		        ", isCheck=" + isCheck +
		        ", inputType=" + inputType +
		        '}';
	}
}
