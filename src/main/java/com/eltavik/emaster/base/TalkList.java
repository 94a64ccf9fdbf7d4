/*
 * A list of TalkMode items that rejects a second item whose id was already added, tracking the ids
 * in map. Its tag can be set from the enum or from a C.CHAT_* string. The tag is copied, with the
 * matching Chinese label from getName(), only to the items held at that moment, so items added
 * later do not carry it.
 */
package com.eltavik.emaster.base;

import com.eltavik.emaster.model.TalkMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TalkList extends ArrayList<TalkMode> {
	public enum TalkListEnum {
		TASK, WF, SUMMARY, WFRT,Company;
	}
	private String lastmsg;
	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	TalkListEnum Tag;
	private String ID;
	public String Name;
	Map<String,String> map = new HashMap<String,String>();
	public TalkList setTag(TalkListEnum tag) {
		this.Tag = tag;
		for(int i=0;i<size();i++){
			get(i).setType(getName());
			get(i).setTag(tag);
		}
		return this;
	}
	public TalkListEnum getTag() {
		return Tag;
	}
	@Override
	public boolean add(TalkMode object) {

		// Only this add method records ids. Name is set to the name of the latest accepted item.
		if (!map.containsKey(object.getId())) {
			this.Name = object.getName();
			map.put(object.getId(), object.getId());
			return super.add(object);
		}
		return false;
	}
	public boolean containsById(String id){
		return map.containsKey(id);
	}
	public String getName(){
		String s ="";
		if(this.Tag==null) s = "";
		else
			switch (Tag) {
			case Company:
				s="公司";
				break;
			case WF:
				s="审批";
				break;
			case SUMMARY:
				s="日报";
				break;
			case TASK:
				s="任务";
				break;
			case WFRT:
				s="生产";
				break;
			default:
				break;
			}
		return s;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	/**
	 * A string that matches none of the C.CHAT_* constants leaves the tag unchanged.
	 */
	public void setTag(String tag){
		if(C.CHAT_TASK.equals(tag))
			this.setTag(TalkListEnum.TASK);
		else if(C.CHAT_WF.equals(tag))
			this.setTag(TalkListEnum.WF);
		else if(C.CHAT_WFRT.equals(tag))
			this.setTag(TalkListEnum.WFRT);
		else if(C.CHAT_SUMMARY.equals(tag))
			this.setTag(TalkListEnum.SUMMARY);
		else if(C.CHAT_Company.equals(tag))
			this.setTag(TalkListEnum.Company);
	}
	/**
	 * Returns the last item, or null when the list is empty. getLastmsg(int) instead returns the
	 * string from setLastmsg and ignores its argument.
	 */
	public TalkMode getLastmsg() {
		return (this.size()==0)?null:this.get(this.size()-1);
	}
	public String getLastmsg(int i) {
		return lastmsg;
	}
	@Override
	public String toString() {
		return "TalkList [ID=" + ID + ", Tag=" + Tag + ", Name=" + Name
				+ ", map=" + map +"+list="+super.toString() + "]";
	}

	
	
}
