/*
 * Holds one shared map of SubSearchProduceList values keyed by integer, created on the first
 * getInstance call and reused afterwards.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapSearchBigList extends HashMap<Integer, SubSearchProduceList> {
	private static MapSearchBigList custodianList;
	private static final long serialVersionUID = 1L;

	public static MapSearchBigList getInstance() {

		if (custodianList == null) {
			custodianList = new MapSearchBigList();
		}
		return custodianList;

	}

}
