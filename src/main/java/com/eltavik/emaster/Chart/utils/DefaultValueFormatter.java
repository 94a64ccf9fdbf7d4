/*
 * Formats chart values with digit grouping and a fixed count of decimals that is set at
 * construction.
 */
package com.eltavik.emaster.Chart.utils;

import android.util.Log;

import java.text.DecimalFormat;

/**
 * Default formatter used for formatting values inside the chart.
 * 
 *
 */
public class DefaultValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public DefaultValueFormatter(int digits) {
    	StringBuffer temp = new StringBuffer();
    	Log.e("Digits",digits+"");
    	// Appends the point once, then one zero per digit: digits 2 gives the pattern
    	// "###,###,###,###.00", and zero or a negative count gives no fraction.
    	for (int i = 0; i < digits; i++) {
			if (i == 0) {
				temp.append(".");
			}
			temp.append("0");
		}
    	Log.e("b", ""+temp.toString());
    	mFormat = new DecimalFormat("###,###,###,###"+temp.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
