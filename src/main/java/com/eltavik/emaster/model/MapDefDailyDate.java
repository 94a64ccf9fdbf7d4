/*
 * A process-wide map of SubDailyDate values keyed by integer, created on the first getInstance
 * call and shared by every later caller, with a lookup that matches a value's own position field
 * rather than its key.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MapDefDailyDate extends HashMap<Integer, SubDailyDate> {
	private static final long serialVersionUID = 1L;
	static MapDefDailyDate mapTrends = null;

	public static MapDefDailyDate getInstance() {
		if (mapTrends == null) {
			mapTrends = new MapDefDailyDate();
		}

		return mapTrends;
	}
	/**
	 * Scans all entries; if several values share pos, the last one met in HashMap order wins, and
	 * null means none matched.
	 */
	public SubDailyDate getMembersByPos(int pos)
	{
		SubDailyDate daySummaryOk = null;
		Set<Map.Entry<Integer, SubDailyDate>> entries = this.entrySet();
		for (Iterator<Entry<Integer, SubDailyDate>> iterator = entries.iterator(); iterator.hasNext();) {
			Entry<Integer, SubDailyDate> entry = iterator.next();
			SubDailyDate daySum = entry.getValue();
			if(pos == daySum.getPos())
				daySummaryOk = daySum;
		}
		return daySummaryOk;
	}

}
