package com.eltavik.emaster.Chart.utils;

/**
 * 被选中（高亮）的值：其 x 序号及所在数据集序号。
 */
public class Highlight {

	private int mXIndex;

	private int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}
}
