/*
 * Shared map of SubCustodian entries keyed by integer, which getInstance creates while the static
 * field is null.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

/**
 * 保管品
 */
public class MapCustodian extends HashMap<Integer,SubCustodian> {

	private static final long serialVersionUID = 1L;

	static MapCustodian custodianList = null;

	public static MapCustodian getInstance() {
		if (custodianList == null) {
			custodianList = new MapCustodian();
		}
		return custodianList;
	}
}
