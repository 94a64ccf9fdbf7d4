package com.eltavik.emaster.DatePicker.calendardatepicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.eltavik.emaster.util.AppUtil;

/**
 * 日历选日期的对话框: 头部显示选中的年份和日期, 下面是月历(可前后翻月); 点头部年份换成年份列表.
 * 点"确定"后回调 OnDateSetListener.onDateSet(dialog, year, monthOfYear(0 起), dayOfMonth) 并关闭.
 */
public class CalendarDatePickerDialog extends DialogFragment implements CalendarDatePickerController {

	/**
	 * 选好日期的回调, monthOfYear 从 0 开始.
	 */
	public interface OnDateSetListener {
		void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * 选中日期变化的通知(给月历刷新).
	 */
	interface OnDateChangedListener {
		void onDateChanged();
	}

	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private OnDateSetListener mCallBack;
	private final Calendar mCalendar = Calendar.getInstance();
	private final Set<OnDateChangedListener> mListeners = new HashSet<OnDateChangedListener>();
	private TextView mYearView;
	private TextView mDateView;
	private TextView mMonthTitle;
	private MonthAdapter mMonthAdapter;
	private View mDayPicker;
	private ListView mYearPicker;
	private View mRoot;

	public CalendarDatePickerDialog() {
	}

	/**
	 * @param callBack 选好后的回调
	 * @param year 初始年
	 * @param monthOfYear 初始月, 0 起
	 * @param dayOfMonth 初始日
	 */
	public static CalendarDatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
		dialog.mCallBack = callBack;
		dialog.mCalendar.clear();
		dialog.mCalendar.set(year, monthOfYear, dayOfMonth);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCalendar.clear();
			mCalendar.set(savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH),
					savedInstanceState.getInt(KEY_DAY));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_YEAR, mCalendar.get(Calendar.YEAR));
		outState.putInt(KEY_MONTH, mCalendar.get(Calendar.MONTH));
		outState.putInt(KEY_DAY, mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Context context = inflater.getContext();
		int pad = AppUtil.dip2px(context, 12);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		mRoot = root;

		// 头部: 年份 + 日期
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setBackgroundColor(0xff2a8ce5);
		header.setPadding(pad, pad, pad, pad);
		mYearView = new TextView(context);
		mYearView.setTextColor(0xccffffff);
		mYearView.setTextSize(16);
		mDateView = new TextView(context);
		mDateView.setTextColor(Color.WHITE);
		mDateView.setTextSize(24);
		header.addView(mYearView);
		header.addView(mDateView);
		root.addView(header);

		// 月历
		LinearLayout dayPicker = new LinearLayout(context);
		dayPicker.setOrientation(LinearLayout.VERTICAL);
		LinearLayout monthBar = new LinearLayout(context);
		monthBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = navButton(context, "‹");
		TextView next = navButton(context, "›");
		mMonthTitle = new TextView(context);
		mMonthTitle.setGravity(Gravity.CENTER);
		mMonthTitle.setTextColor(Color.BLACK);
		mMonthTitle.setTextSize(16);
		monthBar.addView(prev);
		monthBar.addView(mMonthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		monthBar.addView(next);
		dayPicker.addView(monthBar);
		LinearLayout week = new LinearLayout(context);
		String[] names = { "日", "一", "二", "三", "四", "五", "六" };
		for (int i = 0; i < 7; i++) {
			TextView t = new TextView(context);
			t.setGravity(Gravity.CENTER);
			t.setTextColor(Color.GRAY);
			t.setText(names[(getFirstDayOfWeek() - 1 + i) % 7]);
			week.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		dayPicker.addView(week);
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		mMonthAdapter = new MonthAdapter(context, this);
		grid.setAdapter(mMonthAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = mMonthAdapter.dayAt(position);
				if (day > 0) {
					tryVibrate();
					onDayOfMonthSelected(mMonthAdapter.getYear(), mMonthAdapter.getMonth(), day);
				}
			}
		});
		dayPicker.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(context, 40) * 6));
		mDayPicker = dayPicker;
		root.addView(dayPicker);

		// 年份列表
		List<String> years = new ArrayList<String>();
		for (int y = getMinYear(); y <= getMaxYear(); y++) {
			years.add(String.valueOf(y));
		}
		mYearPicker = new ListView(context);
		mYearPicker.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, years));
		mYearPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tryVibrate();
				onYearSelected(getMinYear() + position);
			}
		});
		mYearPicker.setVisibility(View.GONE);
		root.addView(mYearPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AppUtil.dip2px(context, 40) * 7 + AppUtil.dip2px(context, 48)));

		TextView done = new TextView(context);
		done.setText("确定");
		done.setTextSize(16);
		done.setTextColor(0xff2a8ce5);
		done.setGravity(Gravity.RIGHT);
		done.setPadding(pad, pad, pad * 2, pad);
		root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mYearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYearPicker(true);
			}
		});
		mDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYearPicker(false);
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate();
				if (mCallBack != null) {
					mCallBack.onDateSet(CalendarDatePickerDialog.this, mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
				}
				dismiss();
			}
		});
		updateDisplay();
		return root;
	}

	@Override
	public void onDestroyView() {
		if (mMonthAdapter != null) {
			unregisterOnDateChangedListener(mMonthAdapter);
		}
		super.onDestroyView();
	}

	private TextView navButton(Context context, String text) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setTextSize(24);
		t.setTextColor(Color.BLACK);
		int pad = AppUtil.dip2px(context, 12);
		t.setPadding(pad * 2, 0, pad * 2, 0);
		return t;
	}

	private void moveMonth(int delta) {
		int month = mMonthAdapter.getMonth() + delta;
		int year = mMonthAdapter.getYear();
		if (month < 0) {
			month = 11;
			year--;
		} else if (month > 11) {
			month = 0;
			year++;
		}
		if (year < getMinYear() || year > getMaxYear()) {
			return;
		}
		showMonth(year, month);
	}

	/** 月历翻到某年某月(月 0 起), 标题跟着改 */
	private void showMonth(int year, int month) {
		mMonthAdapter.setMonth(year, month);
		mMonthTitle.setText(year + "年" + (month + 1) + "月");
	}

	private void showYearPicker(boolean show) {
		mYearPicker.setVisibility(show ? View.VISIBLE : View.GONE);
		mDayPicker.setVisibility(show ? View.GONE : View.VISIBLE);
		if (show) {
			mYearPicker.setSelection(mCalendar.get(Calendar.YEAR) - getMinYear());
		}
	}

	private void updateDisplay() {
		if (mYearView == null) {
			return;
		}
		String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		mYearView.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
		mDateView.setText((mCalendar.get(Calendar.MONTH) + 1) + "月" + mCalendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ week[mCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
		showMonth(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
	}

	private void updatePickers() {
		for (OnDateChangedListener listener : mListeners) {
			listener.onDateChanged();
		}
	}

	@Override
	public int getFirstDayOfWeek() {
		return Calendar.SUNDAY;
	}

	@Override
	public int getMinYear() {
		return MIN_YEAR;
	}

	@Override
	public int getMaxYear() {
		return MAX_YEAR;
	}

	@Override
	public MonthAdapter.CalendarDay getSelectedDay() {
		return new MonthAdapter.CalendarDay(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/** 换年份, 日子超出那年那月的天数时取最后一天(如 2 月 29 日) */
	@Override
	public void onYearSelected(int year) {
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		day = Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		mCalendar.clear();
		mCalendar.set(year, month, day);
		updatePickers();
		showYearPicker(false);
		updateDisplay();
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		mCalendar.clear();
		mCalendar.set(year, month, day);
		updatePickers();
		updateDisplay();
	}

	@Override
	public void registerOnDateChangedListener(OnDateChangedListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void unregisterOnDateChangedListener(OnDateChangedListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void tryVibrate() {
		if (mRoot != null) {
			mRoot.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}
}
