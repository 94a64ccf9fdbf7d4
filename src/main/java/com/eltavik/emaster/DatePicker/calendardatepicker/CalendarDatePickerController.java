/*
 * Lets calendar picker views read the year range, first weekday and selected day, report chosen
 * years or days, register date-change listeners and call tryVibrate.
 */
package com.eltavik.emaster.DatePicker.calendardatepicker;

interface CalendarDatePickerController
{

    int getFirstDayOfWeek();

    int getMinYear();

    int getMaxYear();

    MonthAdapter.CalendarDay getSelectedDay();

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    void registerOnDateChangedListener(
        CalendarDatePickerDialog.OnDateChangedListener listener);

    void unregisterOnDateChangedListener(
        CalendarDatePickerDialog.OnDateChangedListener listener);

    void tryVibrate();
}
