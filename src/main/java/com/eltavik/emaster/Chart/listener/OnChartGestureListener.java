package com.eltavik.emaster.Chart.listener;

import android.view.MotionEvent;

/**
 * Listener for callbacks when doing gestures on the chart.
 * 
 */
public interface OnChartGestureListener {

	/**
	 * Callbacks when the chart is longpressed.
	 * 
	 * @param me
	 */
	void onChartLongPressed(MotionEvent me);

	/**
	 * Callbacks when the chart is double-tapped.
	 * 
	 * @param me
	 */
	void onChartDoubleTapped(MotionEvent me);

	/**
	 * Callbacks when the chart is single-tapped.
	 * 
	 * @param me
	 */
	void onChartSingleTapped(MotionEvent me);

	/**
	 * Callbacks when a fling gesture is made on the chart.
	 * 
	 * @param me1
	 * @param me2
	 * @param velocityX
	 * @param velocityY
	 */
	void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

}
