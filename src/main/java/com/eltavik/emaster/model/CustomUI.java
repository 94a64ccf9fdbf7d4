/*
 * Shared map of CustomUiSub entries keyed by integer, created on the first getInstance call, with
 * a lookup by each entry's own id.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomUI extends HashMap<Integer, CustomUiSub> {
	private static final long serialVersionUID = 1L;

	private static CustomUI customUI = null;

	public static CustomUI getInstance() {
		if (customUI == null) {
			customUI = new CustomUI();
		}
		return customUI;
	}
	/**
	 * Scans every value instead of using the map key and compares getId; returns the last match,
	 * or null when nothing matches.
	 */
	public CustomUiSub getCustomSubById(int id){
		CustomUiSub customUiSub = null;
		for(Iterator<Map.Entry<Integer, CustomUiSub>> iter = entrySet().iterator();iter.hasNext();){
			Map.Entry<Integer,CustomUiSub> value = iter.next();
			CustomUiSub newCustomUiSub = value.getValue();
			if(id == newCustomUiSub.getId()){
				customUiSub = newCustomUiSub;
			}
		}
		return customUiSub;
	}


}
