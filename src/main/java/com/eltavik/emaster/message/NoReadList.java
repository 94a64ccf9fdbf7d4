/*
 * Unread Model list; getlast reads the final entry's content and needs a non-empty list.
 */
package com.eltavik.emaster.message;

import java.util.ArrayList;

/**
 * 需要读取的消息队列
 */
public class NoReadList extends ArrayList<Model>{

	public String getlast() {
		return this.get(size()-1).getMsgcontent();
	}

}
