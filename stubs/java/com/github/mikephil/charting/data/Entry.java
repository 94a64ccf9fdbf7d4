// Stand-in for MPAndroidChart's Entry (not served by any registry): one value of a data set at an
// x index (the position of its label in LineData's x values).
package com.github.mikephil.charting.data;

public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
