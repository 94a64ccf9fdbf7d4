package com.eltavik.emaster.Chart.data;

/**
 * 图表中的一个值：数值及其在 x 轴（或饼图扇区序列）上的序号。
 */
public class Entry {

	private float mVal;

	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
