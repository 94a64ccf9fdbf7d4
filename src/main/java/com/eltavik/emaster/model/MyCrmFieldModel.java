/*
 * Keeps an ordered list of CRM fields plus a map from field id to field, and renders them as one
 * delimited string. Fields arrive through addAll or addByJson, are replaced by upDate, and take
 * their values from a CrmViewItemModel when getFieldContent runs.
 */
package com.eltavik.emaster.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCrmFieldModel {
	List<MyFieldModel> fieldList = new ArrayList<MyFieldModel>();
	Map<String, MyFieldModel> fieldMap = new HashMap<String, MyFieldModel>();

	public List<MyFieldModel> getList() {
		return fieldList;
	}

	/**
	 * Always stores the model in the map, but in the list only replaces a field with the same id,
	 * removing it and appending the new one at the end. The break is needed because continuing a
	 * for-each after remove would throw ConcurrentModificationException.
	 */
	public void upDate(MyFieldModel mTagModel) {
		fieldMap.put(mTagModel.getId(), mTagModel);
		for (MyFieldModel m : fieldList) {
			if (m.getId().equals(mTagModel.getId())) {
				fieldList.remove(m);
				fieldList.add(mTagModel);
				break;
			}
		}
	}

	public MyFieldModel getFiledById(String id) {
		for (int i = 0; i < fieldList.size(); i++) {
			if (fieldList.get(i).getId().equals(id)) {
				return fieldList.get(i);
			}
		}
		return null;
	}

	/**
	 * Overwrites each field's value from the item model, then appends a caret, id, name and value;
	 * a field a named N with value x adds ^a|N|x.
	 */
	public String getFieldContent(CrmViewItemModel mCrmViewItemModel) {

		StringBuffer FieldContent = new StringBuffer();

		for (MyFieldModel mField : fieldList) {
			mField.setValue(mCrmViewItemModel.getItemValue(mField.getId()));
			FieldContent.append("^" + mField.getId() + "|" + mField.getName() + "|" + mField.getValue());
		}

		return FieldContent.toString().replaceFirst("^", "");
	}

	/**
	 * The list is appended without checking ids, so duplicates may appear there while the map
	 * keeps only the last.
	 */
	public void addAll(List<MyFieldModel> tempList) {
		fieldList.addAll(tempList);
		for (MyFieldModel m : tempList) {
			fieldMap.put(m.getId(), m);

		}
	}

	/**
	 * Expects json to be a JSON array of fields.
	 */
	public void addByJson(String json) {
		List<MyFieldModel> tempList = new Gson().fromJson(json, new TypeToken<List<MyFieldModel>>() {
		}.getType());
		fieldList.addAll(tempList);
		for (MyFieldModel m : tempList) {
			fieldMap.put(m.getId(), m);

		}
	}

	@Override
	public String toString() {
		return "MyCrmFieldModel{" +
				"fieldList=" + fieldList.toString() +
				'}';
	}
}
