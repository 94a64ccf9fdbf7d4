/*
 * Plain data holder for a tag definition: an id, a name, a definition id, a system value and a
 * list of Item entries.
 */
package com.eltavik.emaster.model;

import java.util.ArrayList;
import java.util.List;

public class MyTagModel {
	
	String Id;
	String Name;
	String DefId;
	String System;
	List<Item> Items  = new ArrayList<Item>();
	
	/**
	 * Self-reference returned by setId so that this setter can be chained; the other setters
	 * return void.
	 */
	MyTagModel m = this;
	
	
	public MyTagModel(){}
	
	public MyTagModel(String id, String name, String defId, String system,
			List<Item> items) {
		super();
		Id = id;
		Name = name;
		DefId = defId;
		System = system;
		// Stores the caller's list itself.
		Items = items;
	}

	public String getId() {
		return Id;
	}
	public MyTagModel setId(String id) {
		Id = id;
		return m;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getDefId() {
		return DefId;
	}
	public void setDefId(String defId) {
		DefId = defId;
	}
	public String getSystem() {
		return System;
	}
	public void setSystem(String system) {
		System = system;
	}
	public List<Item> getItems() {
		return Items;
	}
	public void setItems(List<Item> items) {
		Items = items;
	}	

}
