package com.eltavik.emaster.Chart.utils;

/**
 * Interface that when implemented allows direct styling of the value-strings that will directly be drawn into the chart. 
 * 
 * 
 */
public interface ValueFormatter {

    /**
     * This allows you to style the String value before being rendered into the chart.
     * 
     * @param value The calculated value you can style.
     * @return The reformatted string you will be getting inside the chart.
     */
    public String getFormattedValue(float value);
}
