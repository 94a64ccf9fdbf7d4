package com.eltavik.emaster.Chart.charts;

import android.graphics.Color;

import java.util.List;

/**
 * 饼图的数据：扇区标签与一组扇区值，以及扇区上数值文字的大小、颜色。
 */
public class PieData {

	private List<String> mXVals;

	private PieDataSet mDataSet;

	private float mValueTextSize = 13f;

	private int mValueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}

	/** 第 index 个扇区的标签 */
	public String getXVal(int index) {
		return mXVals == null || index >= mXVals.size() ? null : mXVals.get(index);
	}

	/** 数值文字大小（sp） */
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}
}
