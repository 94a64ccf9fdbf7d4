/*
 * Shared map of SubAnnountcement entries keyed by integer, which getInstance creates when the
 * static field is null.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapAnnouncement extends HashMap<Integer, SubAnnountcement> {

	private static final long serialVersionUID = 1L;
	static MapAnnouncement mapTrends = null;

	public static MapAnnouncement getInstance() {
		if (mapTrends == null) {
			mapTrends = new MapAnnouncement();
		}
		return mapTrends;
	}

}
