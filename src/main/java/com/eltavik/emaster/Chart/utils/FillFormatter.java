package com.eltavik.emaster.Chart.utils;

import com.eltavik.emaster.Chart.data.LineData;
import com.eltavik.emaster.Chart.data.LineDataSet;

/**
 * Class that is responsible for determining the position until which a filled
 * chart should be filled / colored.
 * 
 * 
 */
public interface FillFormatter {

	/**
	 * Returns the position (on the y-axis) to which the filled-line of the
	 * chart will be drawn.
	 * 
	 * @param dataSet
	 *            the dataset that is currently being filled
	 * @param data
	 *            the line data of the chart
	 * @param chartMaxY
	 *            max y value of the current chart state
	 * @param chartMinY
	 *            min y value of the current chart state
	 * @return
	 */
	public float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY, float chartMinY);
}
