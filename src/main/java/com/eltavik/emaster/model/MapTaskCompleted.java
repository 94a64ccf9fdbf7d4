/*
 * One shared map of SubTaskCompleted values keyed by integer, created on the first getInstance
 * call and reused afterwards.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapTaskCompleted extends HashMap<Integer, SubTaskCompleted> {
	static MapTaskCompleted jobStatus;
	private static final long serialVersionUID = 1L;
	public static MapTaskCompleted getInstance() {
		if (jobStatus == null) {
			jobStatus = new MapTaskCompleted();
		}
		return jobStatus;
	}

}
