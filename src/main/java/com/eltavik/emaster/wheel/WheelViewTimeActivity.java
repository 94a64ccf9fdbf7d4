package com.eltavik.emaster.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 从底部弹出的滚轮时间选择(名字叫 Activity, 其实是 PopupWindow).
 * 两种用法:
 * <ul>
 * <li>模式 "YYMM": 年, 月两个滚轮; 确定时回调 onOkClick(year, month "1".."12", ...), 确定和取消都会关闭弹窗.</li>
 * <li>类型 START_DATE(1) / END_DATE(2): 年月日时分五个滚轮; 确定时回调 onOkClick(), 由调用者用
 * getDateText() 取 "yyyy-MM-dd  HH:mm" 并关闭弹窗. 结束时间默认是一天之后.</li>
 * </ul>
 */
public class WheelViewTimeActivity extends PopupWindow {

	public interface OnOkClickListener {
		void onOkClick();

		void onOkClick(String year, String month, String day, String hours, String min);
	}

	public interface OnCanceClickListener {
		void onCanceClick();
	}

	private static final int END_DATE = 2;
	private static final int YEAR_SPAN = 20;

	private final Context context;
	private final OnOkClickListener okListener;
	private OnCanceClickListener cancelListener;
	private final boolean yearMonthOnly;
	private final int itemHeight;
	private final List<WheelView> wheels = new ArrayList<WheelView>();
	private final List<NumberAdapter> adapters = new ArrayList<NumberAdapter>();

	/** 年月选择, mode 为 "YYMM" */
	public WheelViewTimeActivity(Context context, OnOkClickListener okListener, OnCanceClickListener cancelListener,
			String title, String mode) {
		super(context);
		this.context = context;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
		this.yearMonthOnly = "YYMM".equals(mode);
		this.itemHeight = Utils.dipToPx(context, 40);
		build(title, Calendar.getInstance());
	}

	/** 日期时间选择, type 1 开始时间, 2 结束时间 */
	public WheelViewTimeActivity(Context context, OnOkClickListener okListener, int type) {
		super(context);
		this.context = context;
		this.okListener = okListener;
		this.yearMonthOnly = false;
		this.itemHeight = Utils.dipToPx(context, 40);
		Calendar calendar = Calendar.getInstance();
		if (type == END_DATE) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		build(type == END_DATE ? "结束时间" : "开始时间", calendar);
	}

	private void build(String title, Calendar now) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = Utils.dipToPx(context, 12);
		bar.setPadding(pad, pad, pad, pad);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextSize(16);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(16);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setTextSize(16);
		ok.setTextColor(0xff2a8ce5);
		bar.addView(cancel);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(ok);
		root.addView(bar);

		LinearLayout wheelLayout = new LinearLayout(context);
		wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
		int year = now.get(Calendar.YEAR);
		addWheel(wheelLayout, year - YEAR_SPAN, year + YEAR_SPAN, year, "年");
		addWheel(wheelLayout, 1, 12, now.get(Calendar.MONTH) + 1, "月");
		if (!yearMonthOnly) {
			addWheel(wheelLayout, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH), "日");
			addWheel(wheelLayout, 0, 23, now.get(Calendar.HOUR_OF_DAY), "时");
			addWheel(wheelLayout, 0, 59, now.get(Calendar.MINUTE), "分");
			AdapterView.OnItemSelectedListener monthChanged = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					updateDays();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			wheels.get(0).setOnItemSelectedListener(monthChanged);
			wheels.get(1).setOnItemSelectedListener(monthChanged);
		}
		root.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 5));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCanceClick();
				}
				dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yearMonthOnly) {
					if (okListener != null) {
						okListener.onOkClick(value(0) + "", value(1) + "", "1", "0", "0");
					}
					dismiss();
				} else if (okListener != null) {
					okListener.onOkClick();
				}
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private void addWheel(LinearLayout parent, int min, int max, int current, String unit) {
		WheelView wheel = new WheelView(context);
		NumberAdapter adapter = new NumberAdapter(min, max, unit);
		wheel.setAdapter(adapter);
		wheel.setSelection(current - min);
		wheels.add(wheel);
		adapters.add(adapter);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
	}

	/** 年或月变了以后, 日的滚轮只留这个月有的天数 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(value(0), value(1) - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		NumberAdapter dayAdapter = adapters.get(2);
		if (dayAdapter.max != days) {
			dayAdapter.max = days;
			dayAdapter.notifyDataSetChanged();
		}
	}

	private int value(int wheel) {
		int position = Math.max(0, wheels.get(wheel).getSelectedItemPosition());
		NumberAdapter adapter = adapters.get(wheel);
		return adapter.min + Math.min(position, adapter.getCount() - 1);
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/** 选中的日期时间, 例如 "2021-03-05  09:07"(日期和时间之间两个空格) */
	public String getDateText() {
		if (yearMonthOnly) {
			return value(0) + "-" + two(value(1));
		}
		return value(0) + "-" + two(value(1)) + "-" + two(value(2)) + "  " + two(value(3)) + ":" + two(value(4));
	}

	/** 在 parent 所在窗口的底部弹出 */
	public void showPopupWindow(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private class NumberAdapter extends BaseAdapter {
		final int min;
		int max;
		final String unit;

		NumberAdapter(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getCount() {
			return max - min + 1;
		}

		@Override
		public Object getItem(int position) {
			return min + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView tv;
			if (convertView instanceof WheelTextView) {
				tv = (WheelTextView) convertView;
			} else {
				tv = new WheelTextView(context);
				tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				tv.setTextSize(16);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
			}
			int value = min + position;
			tv.setText((unit.equals("年") ? "" + value : two(value)) + unit);
			return tv;
		}
	}
}
