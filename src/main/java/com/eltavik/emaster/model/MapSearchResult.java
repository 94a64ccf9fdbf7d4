/*
 * Holds one shared map of SubSearchResult values keyed by integer, created on the first
 * getInstance call and reused afterwards.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapSearchResult extends HashMap<Integer, SubSearchResult> {
	private static MapSearchResult custodianList;
	private static final long serialVersionUID = 1L;

	public static MapSearchResult getInstance() {

		if (custodianList == null) {
			custodianList = new MapSearchResult();
		}
		return custodianList;

	}

	
}
