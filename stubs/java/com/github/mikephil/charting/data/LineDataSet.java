// Stand-in for MPAndroidChart's LineDataSet (not served by any registry): one line of a
// LineChart, its entries and label and how it is drawn (widths in dp, colors).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

	private final List<Entry> entries;
	private final String label;
	private float lineWidth = 1f;
	private float circleSize = 3f;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private int fillColor = Color.rgb(140, 234, 255);
	private boolean drawValues = true;
	private boolean drawFilled;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	/** 选中点的颜色; 这个图表不能选中点, 不用它 */
	public void setHighLightColor(int highLightColor) {
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	public void setDrawFilled(boolean drawFilled) {
		this.drawFilled = drawFilled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}
}
