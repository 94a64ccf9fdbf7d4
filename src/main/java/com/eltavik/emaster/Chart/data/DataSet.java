package com.eltavik.emaster.Chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组值（同一标签、同一套颜色）。颜色按值的序号循环使用。
 */
public abstract class DataSet<T extends Entry> {

	protected List<T> mYVals;

	protected String mLabel;

	protected List<Integer> mColors = new ArrayList<Integer>();

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<T>() : yVals;
		mLabel = label;
		mColors.add(0xFF8CEAFF);
	}

	public List<T> getYVals() {
		return mYVals;
	}

	/** 所有值之和 */
	public float getYValueSum() {
		float sum = 0f;
		for (T e : mYVals) {
			sum += Math.abs(e.getVal());
		}
		return sum;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** 第 index 个值的颜色 */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}
}
