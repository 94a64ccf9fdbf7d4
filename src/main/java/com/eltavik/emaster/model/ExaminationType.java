/*
 * Groups examination_item objects by type id and turns each group into a Type carrying the group's
 * id, name, icon and items. upData fills itemMap and then returns getList, which builds the Type
 * list once and keeps it.
 */
package com.eltavik.emaster.model;

import android.util.Log;

import com.eltavik.emaster.util.examination_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationType {
	
	
	Map<String, List<examination_item>> itemMap = new HashMap<String, List<examination_item>>();
	
	
	
	public Map<String, List<examination_item>> getItemMap() {
		return itemMap;
	}

	public void setItemMap(Map<String, List<examination_item>> itemMap) {
		this.itemMap = itemMap;
	}
	/**
	 * Example: items with type ids A, B, A give itemMap entries A to [first, third] and B to
	 * [second]; an existing group is appended to, and a new id gets a fresh list.
	 */
	public List<Type>  upData( List<examination_item> list){

		for(int i =0; i< list.size(); i++){
			examination_item tempItem = list.get(i);
				String id = tempItem.getTypeId();
				if(getItemMap().containsKey(id)){
					getItemMap().get(id).add(tempItem);
				}else{
					List<examination_item> temp = new ArrayList<examination_item>();
					temp.add(tempItem);
					getItemMap().put(tempItem.getTypeId(), temp);
				}
		}
		return getList();
	}
	List<Type> typeList;
	/**
	 * Once typeList exists it is returned as is, so type ids first seen by a later upData get no
	 * Type; items added to an existing group do appear, because each Type holds the map's own
	 * list.
	 */
	public List<Type> getList(){
		if(typeList!= null){
			Log.e("111-11", "333333333");
			return typeList;
		}else{
			typeList = new ArrayList<Type>();
			// Type order follows HashMap key order, not input order; id, name and icon come from
			// the group's first item.
			for (String key : itemMap.keySet()) {
				Type t = new Type();
				Log.e("111-11", "2222222222222");
				t.setId(itemMap.get(key).get(0).getTypeId());
				t.setName(itemMap.get(key).get(0).getTypeName());
				t.setIcon(itemMap.get(key).get(0).getIcon());
				t.setList(itemMap.get(key));
				typeList.add(t);
			}
			return typeList;
		}
	}
	/**
	 * Inner class, so each Type is tied to the ExaminationType that built it.
	 */
	public class Type{
		String id;
		String name;
		int icon;
		List<examination_item> list = new ArrayList<examination_item>();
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
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
		public List<examination_item> getList() {
			return list;
		}
		public void setList(List<examination_item> list) {
			this.list = list;
		}

	}
}
