/*
 * Describes one directory member with id, name, avatar URL, phone, department and a random key
 * code.
 */
package com.eltavik.emaster.model;

public class SubAllMembers{

	String id;
	String name;
	String headUrl;
	String phone;
	String Department;
	int keyCode = 0;
	boolean isReceive;
	public SubAllMembers(){}
	public SubAllMembers(String id,String name,String headUrl,boolean isReceive) {
		this.id = id;
		this.name = name;
		this.headUrl = headUrl;
		this.isReceive = isReceive;
	}
	public static SubAllMembers getdefult(String DefaultId){
		// Stands in for ids missing from the directory: empty name, placeholder avatar, isReceive
		// true, and a department that stays null.
		return new SubAllMembers(DefaultId, "", "http://head-def.png", true);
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
	public String getUrl() {
		String s = "http://www.moren.com/moren.jpg";
		if(headUrl.length() < 4 || !headUrl.substring(0, 4).contains("http")){
			return s;
		}else{
			return headUrl;
		}
	}
	public void setUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getDepartment() {
		return Department;
	}
	public void setDepartment(String department) {
		Department = department;
	}
	public int getKeyCode() {
		return keyCode;
	}
	public void setKeyCode() {
		
		this.keyCode = initKeyCode();
	}
	/**
	 * Keeps an existing nonzero code. Otherwise draws a value from 10000 to 19999; for example,
	 * Math.random() of 0.25 gives 0.25*10000+10000 = 12500. A value already in keyCodeMap triggers
	 * another draw by recursion.
	 */
	int initKeyCode(){
		int tempKeyCode = 0;
		if(keyCode!=0){
			tempKeyCode = keyCode;
		}else{
			double d1 = 10000;
			double d2 = 10000;
			tempKeyCode =(int)(Math.random()*d1+d2);
			// 与已有的keyCode重复时重新生成
			if(MapAllMembers.keyCodeMap.containsKey(tempKeyCode)){
				tempKeyCode = initKeyCode();
			}
		}
		return tempKeyCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
