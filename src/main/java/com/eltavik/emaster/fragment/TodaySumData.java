/*
 * Keeps one shared Integer-to-Integer map: getInstance creates it on the first call and returns
 * that same instance afterward.
 */
package com.eltavik.emaster.fragment;

import java.util.HashMap;

public class TodaySumData extends HashMap<Integer, Integer> {
	private static final long serialVersionUID = 1L;
	// 存放map的实例
	static TodaySumData mapTrends = null;

	public static TodaySumData getInstance() {
		if (mapTrends == null) {
			mapTrends = new TodaySumData();
		}
		return mapTrends;
	}

}
