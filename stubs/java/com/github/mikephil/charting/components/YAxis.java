// Stand-in for MPAndroidChart's YAxis (not served by any registry): how many value labels a side
// of a LineChart shows and whether it draws horizontal grid lines.
package com.github.mikephil.charting.components;

public class YAxis {

	private int labelCount = 6;
	private boolean drawGridLines = true;

	/** force: 只为与调用方一致; 标签数总是约等于 count, 刻度取整 */
	public void setLabelCount(int count, boolean force) {
		this.labelCount = Math.max(2, count);
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}
}
