/*
 * Mutable value object with an id, name, day count, enabled flag and value; its setters return the
 * object, so calls can be chained, e.g. new Item().setId("1").setDays(3).
 */
package com.eltavik.emaster.model;

public class Item {
	String Id = "";
	String Name = "";
	int Days = 0;
	boolean Enable;
	int Value = 0;
	public Item() {
		super();
	}
	
	public Item(String id, String name) {
		super();
		this.Id = id;
		this.Name = name;
	}

	public String getId() {
		return Id;
	}

	public Item setId(String id) {
		this.Id = id;
		return this;
	}

	public String getName() {
		return Name;
	}

	public Item setName(String name) {
		this.Name = name;
		return this;
	}

	public int getDays() {
		return Days;
	}

	public Item setDays(int days) {
		this.Days = days;
		return this;
	}

	public boolean isEnable() {
		return Enable;
	}

	public Item setEnable(boolean enable) {
		this.Enable = enable;
		return this;
	}
	public int getValue() {
		return Value;
	}

	public Item setValue(int value) {
		this.Value = value;
		return this;
	}
	
	/**
	 * Starts with a newline, so printing a list of items puts each on its own line, e.g.
	 * Item{Id='1', Name='a', Days=0, Enable=false, Value=0}.
	 */
	@Override
	public String toString() {
		return  "\nItem{"+
	                "Id='" + Id + '\'' +
	                ", Name='" + Name + '\'' +
	                ", Days=" + Days +
	                ", Enable=" + Enable +
	                ", Value=" + Value +
	             '}';
	}

}
