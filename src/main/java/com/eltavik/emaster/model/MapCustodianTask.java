/*
 * Shared map of SubCustodianTask entries keyed by integer, which getInstance creates while the
 * static field is still null.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

/**
 * 保管品
 */
public class MapCustodianTask extends HashMap<Integer,SubCustodianTask> {

	private static final long serialVersionUID = 1L;

	static MapCustodianTask custodianList = null;

	public static MapCustodianTask getInstance() {
		if (custodianList == null) {
			custodianList = new MapCustodianTask();
		}
		return custodianList;
	}
}
