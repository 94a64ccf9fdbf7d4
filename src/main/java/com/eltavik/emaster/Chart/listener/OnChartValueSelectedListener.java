package com.eltavik.emaster.Chart.listener;

import com.eltavik.emaster.Chart.data.Entry;
import com.eltavik.emaster.Chart.utils.Highlight;

/**
 * Listener for callbacks when selecting values inside the chart by touch
 * interaction.
 * 
 * 
 */
public interface OnChartValueSelectedListener {

	/**
	 * Called when a value has been selected inside the chart.
	 * 
	 * @param e
	 *            The selected Entry.
	 * @param dataSetIndex
	 *            The index in the DataSet the Entry belongs to.
	 * @param h
	 *            The corresponding highlight object that contains information
	 *            about the highlighted position
	 */
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	/**
	 * Called when nothing has been selected or an "un-select" action occured.
	 */
	public void onNothingSelected();
}
