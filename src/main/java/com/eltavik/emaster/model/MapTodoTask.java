/*
 * Keeps one lazily created map of SubTodoTask values keyed by integer. getInstance returns the
 * same map to every caller, so entries put in one place are seen everywhere until removed.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MapTodoTask extends HashMap<Integer, SubTodoTask> {
	static MapTodoTask jobStatus;
	private static final long serialVersionUID = 1L;
	public static MapTodoTask getInstance() {
		if (jobStatus == null) {
			jobStatus = new MapTodoTask();
		}
		return jobStatus;
	}
	
	public boolean checkExecutorById(){
		boolean isHas=false;
		Set<Map.Entry<Integer, SubTodoTask>> entries = this.entrySet();
		for (Iterator<Entry<Integer, SubTodoTask>> iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry<Integer, SubTodoTask> entry = iterator.next();
		}
		return isHas;
	}
}
