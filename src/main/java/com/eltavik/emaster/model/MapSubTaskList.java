/*
 * One shared map of SubTaskList values keyed by integer, created on first getInstance call and
 * reused afterwards.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapSubTaskList extends HashMap<Integer, SubTaskList> {
	static MapSubTaskList jobStatus;
	private static final long serialVersionUID = 1L;
	public static MapSubTaskList getInstance() {
		if (jobStatus == null) {
			jobStatus = new MapSubTaskList();
		}
		return jobStatus;
	}

}
