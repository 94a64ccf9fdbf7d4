package com.eltavik.emaster.DatePicker.calendardatepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 一个月的日期格子: 前面按一周的第一天补空格, 选中的那天高亮.
 * 日期变化时(控制器回调)自动刷新.
 */
class MonthAdapter extends BaseAdapter implements CalendarDatePickerDialog.OnDateChangedListener {

	/**
	 * 年, 月(0 起), 日.
	 */
	static class CalendarDay {
		int year;
		int month;
		int day;

		CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}
	}

	private final Context mContext;
	private final CalendarDatePickerController mController;
	private int mYear;
	private int mMonth;
	private int mLeadingBlanks;
	private int mDaysInMonth;

	MonthAdapter(Context context, CalendarDatePickerController controller) {
		mContext = context;
		mController = controller;
		CalendarDay selected = controller.getSelectedDay();
		setMonth(selected.year, selected.month);
		controller.registerOnDateChangedListener(this);
	}

	/** 显示某年某月(月 0 起) */
	void setMonth(int year, int month) {
		mYear = year;
		mMonth = month;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		mDaysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		mLeadingBlanks = (c.get(Calendar.DAY_OF_WEEK) - mController.getFirstDayOfWeek() + 7) % 7;
		notifyDataSetChanged();
	}

	int getYear() {
		return mYear;
	}

	int getMonth() {
		return mMonth;
	}

	/** 格子对应的日, 空格返回 0 */
	int dayAt(int position) {
		int day = position - mLeadingBlanks + 1;
		return day >= 1 && day <= mDaysInMonth ? day : 0;
	}

	@Override
	public void onDateChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLeadingBlanks + mDaysInMonth;
	}

	@Override
	public Object getItem(int position) {
		return dayAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return dayAt(position) > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		tv.setGravity(Gravity.CENTER);
		int day = dayAt(position);
		tv.setText(day > 0 ? String.valueOf(day) : "");
		CalendarDay selected = mController.getSelectedDay();
		boolean isSelected = day > 0 && selected.year == mYear && selected.month == mMonth && selected.day == day;
		tv.setBackgroundColor(isSelected ? 0xff2a8ce5 : Color.TRANSPARENT);
		tv.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
		return tv;
	}
}
