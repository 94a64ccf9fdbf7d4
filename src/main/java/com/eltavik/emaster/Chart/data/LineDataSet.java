package com.eltavik.emaster.Chart.data;

import java.util.List;

/**
 * 折线图的一条线
 */
public class LineDataSet extends DataSet<Entry> {

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
