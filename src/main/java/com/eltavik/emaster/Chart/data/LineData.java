package com.eltavik.emaster.Chart.data;

import java.util.List;

/**
 * 折线图的数据：x 轴标签与各条线。
 */
public class LineData {

	private List<String> mXVals;

	private List<LineDataSet> mDataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}
}
