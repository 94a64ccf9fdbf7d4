/*
 * Keeps the member directory as one shared map from integer keys to SubAllMembers, plus static
 * tables for online status, client type, used key codes and contact lists. getInstance creates the
 * map on first call. Callers fill it and DepartmentMap, then look members up by id.
 * getApproverInfo and getmasterById chain: a member is found by id or replaced by a default, and
 * that member's department is then mapped to a leader id.
 */
package com.eltavik.emaster.model;

import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.entity.NodeResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapAllMembers extends HashMap<Integer, SubAllMembers> {

	private static final long serialVersionUID = 1L;
	public static Map<String, String> onlinemap = new HashMap<String, String>();
	public static Map<String, String> clientmap = new HashMap<String, String>();
	private static MapAllMembers mapTrends = null;
	/**
	 * Key codes already taken; SubAllMembers.initKeyCode checks it to avoid reuse but does not add
	 * to it.
	 */
	public static Map <Integer,Integer> keyCodeMap = new HashMap<Integer,Integer>();
	Map<String, String> DepartmentMap = new HashMap<String, String>();//(部门,上级领导的ID)
	public static List<NodeResource> testlist;
	List<Object> membersList = new ArrayList<Object>();
	public static List<SortModel> mAllContactsList;
	
	
	public static MapAllMembers getInstance() {
		if (mapTrends == null) {
			mapTrends = new MapAllMembers();
		}
		return mapTrends;
	}
	
	/**
	 * 该方法只能返回全部的用户
	 * 不能用作按部门获取部门用户列表
	 * @return 全部人员列表
	 */
	public List<Object> getMembersList(){
		// Builds the list only while it is empty, so once it has entries later changes to the map
		// are not reflected. With an empty map it is rebuilt, and stays empty, on every call.
		if (membersList.size() == 0) {
			for(Integer m:this.keySet()){
				String id = get(m).getId();
				String name = get(m).getName();
				StringModel sm = new StringModel(id,name);
				membersList.add(sm);
			}
		}
		return membersList;
	}
	/**
	 * 根据ID查找对应的人员实体
	 */
	public SubAllMembers getMembersById(String UserId){
		SubAllMembers subA = null;
		Iterator<Map.Entry<Integer, SubAllMembers>> it = this.entrySet().iterator();
		// Scans every entry without stopping, so if two members share an id the last one iterated
		// wins. Returns null when none match, and UserId must be non-null.
		while(it.hasNext()){
			SubAllMembers subAllMembers = it.next().getValue();
			if (UserId.equals(subAllMembers.getId())) {
				subA = subAllMembers;
			}
		}
		return subA;
	}
	/**
	 * 获取审批人信息
	 */
	public SubAllMembers getApproverInfo(String DefaultId){
		SubAllMembers oSubAllMembers = getMembersById(DefaultId);
		if (oSubAllMembers == null) {
			oSubAllMembers = SubAllMembers.getdefult(DefaultId);
		}else{
			oSubAllMembers.setKeyCode();
		}
		return oSubAllMembers;
	}
	/**
	 * 根据ID找到对应上级领导的ID
	 * @param userId
	 * @return 该人所在部门的上级领导ID
	 */
	public String getmasterById(String userId) {
		String Department = getApproverInfo(userId).getDepartment();

		// Returns null when the department has no entry. A default member's department is null, so
		// its lookup uses the null key.
		return DepartmentMap.get(Department);
	}
	public Map<String, String> getDepartmentMap() {
		return DepartmentMap;
	}
	
	public List<NodeResource> gettestlist(){
		// When the static list is null, a new empty list is returned each time, so anything added
		// to it is not kept.
		return (testlist!=null)?testlist:new ArrayList<NodeResource>();
	}
	public List<SortModel> getmalllist() {
		return (mAllContactsList!=null)?mAllContactsList:new ArrayList<SortModel>();
	}
	/**
	 * 获取用户在线的map表
	 * @return key：用户id  ，value：对应的状态
	 */
	public Map<String, String> getonlinemap() {
		return onlinemap;
	}
	/**
	 * 获取在线用户的终端类型
	 * @return key：用户id  ，value：对应的终端类型
	 */
	public static Map<String, String> getClientmap() {
		return clientmap;
	}
	


}
