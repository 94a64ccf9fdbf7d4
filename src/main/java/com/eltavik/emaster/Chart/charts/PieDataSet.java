package com.eltavik.emaster.Chart.charts;

import com.eltavik.emaster.Chart.data.DataSet;
import com.eltavik.emaster.Chart.data.Entry;

import java.util.List;

/**
 * 饼图的扇区数据，每个值一个扇区。
 */
public class PieDataSet extends DataSet<Entry> {

	/** 扇区之间的间隙（度） */
	private float mSliceSpace = 0f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
		mSliceSpace = Math.max(0f, Math.min(45f, degrees));
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}
}
