/*
 * One shared map of SubTrends values keyed by integer, created on first getInstance call.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapTrends extends HashMap<Integer, SubTrends> {
	static MapTrends mapTrends = null;

	public static MapTrends getInstance() {
		if (mapTrends == null) {
			mapTrends = new MapTrends();
		}

		return mapTrends;
	}

}
