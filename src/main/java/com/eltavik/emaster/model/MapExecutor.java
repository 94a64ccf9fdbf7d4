/*
 * One shared map of SubExecutor values keyed by integer, created on the first getInstance call,
 * with a membership test by executor id.
 */
package com.eltavik.emaster.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MapExecutor extends HashMap<Integer, SubExecutor> {
	static MapExecutor executorList;
	private static final long serialVersionUID = 1L;
	public static MapExecutor getInstance() {
		if (executorList == null) {
			executorList = new MapExecutor();
		}
		return executorList;
	}
	
	/**
	 * Compares id with every executor's id, logging each pair at error level, and keeps scanning
	 * after a match. An empty map gives false, and id must not be null because equals is called on
	 * it.
	 */
	public boolean checkExecutorById(String id) {
		boolean isHas=false;
		Set<Map.Entry<Integer, SubExecutor>> entries = this.entrySet();
		for (Iterator<Entry<Integer, SubExecutor>> iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry<Integer, SubExecutor> entry = iterator.next();
			SubExecutor executor = entry.getValue();
			Log.e("CheckExe-Id", id+"<>" +executor.getId());
			if(id.equals(executor.getId()))
			{
				isHas=true;
			}
		}
		Log.e("CheckIsHas", id);
		return isHas;
	}
  
}
