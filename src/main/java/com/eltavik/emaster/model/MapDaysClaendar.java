/*
 * A process-wide map of DaySummaryOk values keyed by integer, created on the first getInstance
 * call and shared by every later caller, with a lookup that matches a value's own position field
 * rather than its key.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MapDaysClaendar extends HashMap<Integer, DaySummaryOk> {
	private static final long serialVersionUID = 1L;
	static MapDaysClaendar mapTrends = null;

	public static MapDaysClaendar getInstance() {
		if (mapTrends == null) {
			mapTrends = new MapDaysClaendar();
		}

		return mapTrends;
	}
	/**
	 * Scans all entries; if several values share pos, the last one met in HashMap order wins, and
	 * null means none matched.
	 */
	public DaySummaryOk getMembersByPos(int pos)
	{
		DaySummaryOk daySummaryOk = null;
		Set<Map.Entry<Integer, DaySummaryOk>> entries = this.entrySet();
		for (Iterator<Entry<Integer, DaySummaryOk>> iterator = entries.iterator(); iterator.hasNext();) {
			Entry<Integer, DaySummaryOk> entry = iterator.next();
			DaySummaryOk daySum = entry.getValue();
			if(pos == daySum.getPos())
				daySummaryOk = daySum;
		}
		return daySummaryOk;
	}

}
