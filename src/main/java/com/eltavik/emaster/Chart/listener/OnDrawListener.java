package com.eltavik.emaster.Chart.listener;

import com.eltavik.emaster.Chart.data.DataSet;
import com.eltavik.emaster.Chart.data.Entry;

/**
 * Callback interface for drawing on the chart by 'touch'.
 * 
 */
public interface OnDrawListener {

	/**
	 * Called when a new entry has been added to the DataSet.
	 * 
	 * @param yValue
	 *            the value of the new entry on the y-axis
	 */
	public void onEntryAdded(Entry yValue);

	/**
	 * Called when an Entry has been altered.
	 * 
	 * @param yValue
	 *            the new value of the altered entry on the y-axis
	 */
	public void onEntryMoved(Entry yValue);

	/**
	 * Called when a stopped to draw. Provides the DataSet that has been drawn.
	 * 
	 * @param dataSet
	 */
	public void onDrawFinished(DataSet dataSet);

}
