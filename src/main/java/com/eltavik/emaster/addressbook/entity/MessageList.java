package com.eltavik.emaster.addressbook.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 一个会话：存在 FinalDb 中（主键 listid）的会话信息，以及内存中的消息列表和发送中的消息表（不入库）。
 */
public class MessageList {

	@Id
	private String listid;
	private String talkName = "";
	private String tag;
	private String lastMsg;

	/** 会话中的消息，按时间先后 */
	private transient List<Model> map = new ArrayList<Model>();
	/** 发送中等待回执的消息，键为 tempid */
	private transient Map<String, Model> timeoutmap = new HashMap<String, Model>();

	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public String getTalkName() {
		return talkName;
	}

	public void setTalkName(String talkName) {
		this.talkName = talkName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public boolean add(Model m) {
		return map.add(m);
	}

	public void add(int index, Model m) {
		map.add(index, m);
	}

	public Model remove(int index) {
		return map.remove(index);
	}

	public boolean remove(Model m) {
		return map.remove(m);
	}

	public int size() {
		return map.size();
	}

	/**
	 * 最后一条消息，没有消息时为 null
	 */
	public Model getLast() {
		return map.isEmpty() ? null : map.get(map.size() - 1);
	}

	public List<Model> getMap() {
		return map;
	}

	public Map<String, Model> getTimeoutmap() {
		return timeoutmap;
	}

	/**
	 * 未读（状态 11）消息的数量
	 */
	public int getNoReadNum() {
		int n = 0;
		for (Model m : map) {
			if (m.getMessageState() == 11) {
				n++;
			}
		}
		return n;
	}

	@Override
	public String toString() {
		return "MessageList{listid=" + listid + ", talkName=" + talkName + ", tag=" + tag
				+ ", lastMsg=" + lastMsg + ", size=" + map.size() + "}";
	}
}
