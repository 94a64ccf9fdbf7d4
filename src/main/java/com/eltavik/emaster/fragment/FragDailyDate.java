/*
 * Shows one month of a paged calendar as a 42-cell grid and colours the days that have a status
 * from the server. onCreateView works out the page month from the "pos" argument and fills the
 * grid numbers. The first time the page is both created and visible, loadMonth sends request 1022.
 * onTaskComplete then fills the per-page days store and attaches DaysAdapter, which greys the days
 * from the previous and next months, circles today on the current-month page and paints the red or
 * yellow status days. Tapping a day of the shown month reports its day number to the
 * OnChooseListener.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.DaySummaryOk;
import com.eltavik.emaster.model.MapDaysClaendar;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragDailyDate extends BaseFragment implements
		View.OnClickListener {

	TextView calendarTitle;
	GridView daysGridView;
	DaysAdapter adapter;

	Calendar calendar;
	/**
	 * Page index parsed from the "pos" argument. 5000 is the current month, and each step away
	 * from it moves the page by one month.
	 */
	int num;
	int curYear;
	int curMonth;
	int curWeek;
	int curDay; // 1-31
	int lastMonth;
	int lastDay;
	int lastYear;
	int maxDaysOfMonth;
	int maxDaysOfLastMonth;
	String flag;
	ArrayList<HashMap<String, Object>> monthList = new ArrayList<HashMap<String, Object>>();
	String getMonthUrl;
	/**
	 * Grid index of the day in the page month that has today's day number; it is highlighted only
	 * on the current-month page.
	 */
	int curPos;
	/**
	 * Number of leading cells filled with days from the previous month, which is also the grid
	 * index of day 1.
	 */
	int firstDayOfMonth;

	String formatDate;
	String formatDay;
	/**
	 * Day numbers shown in the grid, in cell order: the previous month's tail, then this month,
	 * then the next month's start.
	 */
	ArrayList<Integer> data = new ArrayList<Integer>();
	String dateChoose = null;

	View contentView;
	/**
	 * Set when the request is sent, so neither onCreateView nor setUserVisibleHint requests the
	 * month a second time.
	 */
	private boolean mHasLoadedOnce = false;
	// This page's day statuses: the neighbouring month pages load their own.
	MapDaysClaendar days = new MapDaysClaendar();

	public interface OnChooseListener {
		void onChoose(String date);
	}

	public FragDailyDate() {
		super();
	}

	OnChooseListener onChooseListener;

	/**
	 * Android recreates fragments through the no-argument constructor, so onChooseListener is null
	 * after a recreation and taps are then not reported.
	 */
	public FragDailyDate(OnChooseListener listener) {
		super();
		this.onChooseListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle saveInstanceState) {
		contentView = inflater
				.inflate(R.layout.frag_daily_date, group, false);
		calendar = Calendar.getInstance();
		// Throws if the argument bundle or its "pos" string is missing, or if "pos" is not a
		// number.
		num = Integer.valueOf(getArguments().getString("pos"));  //当前月对应的5000
		// Calendar.add keeps today's day of month but clamps it to a shorter month's last day, so
		// curDay can be smaller than today's day.
		calendar.add(Calendar.MONTH, num-5000);   //num-5000 当前月
		
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;
		curWeek = calendar.get(Calendar.DAY_OF_WEEK);
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		maxDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);   //当前月的天数
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The full shifted date, sent later as the request's date parameter.
        formatDay = sdf.format(calendar.getTime());
		Log.e("Days---", "" + curDay + "<>" + curMonth + "<>" + maxDaysOfMonth);
		
		// The month is not zero-padded here.
		formatDate = curYear + "-" + curMonth + "-" + "01";   //当前月的第一天
		firstDayOfMonth = AppUtil.getWeek(formatDate) - 1;    //当前月的第一天是周几所对应的号数
		
		Log.e("FirstDay", ""+firstDayOfMonth);
		
		// This changes the shared calendar object, so every page-month field has to be read before
		// this line.
		calendar.add(Calendar.MONTH, -1);
		lastMonth = calendar.get(Calendar.MONTH) + 1;
		maxDaysOfLastMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//上个月的最大天数
		Log.e("Last-Days---", "" + lastMonth + "<>" + maxDaysOfLastMonth);
		
		// Adds exactly firstDayOfMonth values. For example, with 3 and a 30-day previous month, k
		// runs 28, 29 and 30.
		for (int k = (maxDaysOfLastMonth - firstDayOfMonth + 1); k <= maxDaysOfLastMonth; k++) {
			data.add(k);
		}
		Log.e("DataSize-1", data.size()+"<>");
		for (int i = 1; i <= maxDaysOfMonth; i++) {
			data.add(i);
		}
		Log.e("DataSize-2", data.size()+"<>");
		// Pads the grid to 42 cells. For example, 3 leading days plus a 31-day month gives 34
		// cells, so b = 8 and the values 1 to 8 are added. If the grid is already 42 cells or
		// more, b is zero or negative and nothing is added.
		int b = 42-data.size();
		for (int j = 1; j <=b; j++) {
			data.add(j);
		}
		Log.e("DataSize-3", data.size()+"<>");
		// Example: with firstDayOfMonth 3 and curDay 15, curPos is 17.
		curPos = firstDayOfMonth + curDay - 1;
		daysGridView = (GridView) contentView
				.findViewById(R.id.calendar_day_gridView);
		// Covers a page that is already marked visible when its view is created; otherwise
		// setUserVisibleHint starts the load.
		if (getUserVisibleHint() && !mHasLoadedOnce) {
			loadMonth();
		}
		return contentView;
	}

	private void loadMonth() {
		Log.e("formatDay", ""+formatDay);
		getMonthUrl = C.api.getMonth
				+ Url.getInstance().getUserId()
				+ "?date=" + formatDay
				+ "&type=0";

		showLoadBar();
		// The response comes back in onTaskComplete under the same task id, 1022.
		doTaskAsync(1022, getMonthUrl, 0);
		
		mHasLoadedOnce = true;
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before the view exists isVisible() is false, so the request is left to onCreateView. The month loads the
		// first time the page is both created and shown to the user, and only once per instance.
		if (isVisible()) {
			Log.e("Frag-Visible",
					isVisible() + "<>" + isVisibleToUser + "<>"
							+ mHasLoadedOnce);
			if (isVisibleToUser && !mHasLoadedOnce) {
				loadMonth();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1022:
			hideLoadBar();
			// Clears this page's day-status store before refilling it, so statuses from a
			// previously loaded month do not colour this grid.
			days.clear();
			Log.e("Month-1", result);
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				JSONArray jsonArray = jsonObj.getJSONArray("Content");
				// An empty list with a true Flag still needs the plain grid; this break leaves the
				// switch.
				if (flag && jsonArray.length() == 0) {
					adapter = new DaysAdapter(contentView.getContext(), data);
					daysGridView.setAdapter(adapter);
					daysGridView.setOnItemClickListener(daysListener);
					break;
				}
				if (!flag) {
					toast(jsonObj.getString("Content"));
				}
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DaySummaryOk map = new DaySummaryOk();
						String date = jsonObject.getString("DateTime").substring(0,10);
						// The value is discarded, but an entry without "Id" throws here and ends
						// parsing before any adapter is set.
						jsonObject.getString("Id");
						int status = jsonObject.getInt("Status");
						Log.e("PP---os", dateToPos(date)+"<>"+date);
						map.setPos(dateToPos(date));
						map.setStatus(status);
						// Entries are keyed by their array index; the adapter looks them up by
						// grid position instead.
						days.put(i,map);
					}
					adapter = new DaysAdapter(contentView.getContext(), data);
					daysGridView.setAdapter(adapter);
					daysGridView.setOnItemClickListener(daysListener);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException nullException) {

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	AdapterView.OnItemClickListener daysListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View view, int postion,
					long arg3) {
			// Only cells holding days of the shown month react to taps; leading and trailing days
			// are ignored. Taps are not reported while no listener is set.
			if (postion <= firstDayOfMonth + maxDaysOfMonth-1 && postion >= firstDayOfMonth) {
				// Converts a grid position to a day number, e.g. position 12 with firstDayOfMonth
				// 3 gives "10".
				dateChoose = "" + (postion - firstDayOfMonth + 1);
				if (onChooseListener != null) {
					onChooseListener.onChoose(dateChoose);
				}
			}
			

		}
	};

	/**
	 * Maps a "yyyy-MM-dd" date to its grid cell using only the day of month, so the date is
	 * assumed to fall in the page month.
	 */
	public int dateToPos(String date) {
		int pos = 0;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			try {
				// If parsing fails, c keeps the current time, and the position is worked out from
				// today's day.
				c.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Example: with firstDayOfMonth 3, day 10 maps to position 12.
			pos = firstDayOfMonth + c.get(Calendar.DAY_OF_MONTH) - 1;
		    Log.e("Pos", ""+pos);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		
		return pos;

	}

	AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
				long arg3) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Caches the two views of a grid cell so that recycled cells skip findViewById.
	 */
	class ViewHolder {
		TextView numTextView;
		LinearLayout itemLayout;
	}

	/**
	 * Uses the outer fragment's firstDayOfMonth, maxDaysOfMonth, curPos, num and days to decide
	 * how each cell looks.
	 */
	public class DaysAdapter extends BaseAdapter {

		Context context;

		ArrayList<Integer> data;

		int maxDays;

		public DaysAdapter(Context context, ArrayList<Integer> data) {

			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			int w = 0;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.daily_calendar_item, null);
				holder.numTextView = (TextView) convertView
						.findViewById(R.id.daily_num);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.calendar_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			w = AppUtil.getScreenWidth(getActivity());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemLayout
					.getLayoutParams();
			// Makes the cell height one seventh of the screen width less 40 px, e.g. 1080 px gives
			// 148 px.
			params.height = (w - 40) / 7  ;

			holder.itemLayout.setLayoutParams(params);

			holder.numTextView.setText(""+String.valueOf(data.get(position)));
			
			
			// Cells before day 1 or after the last day belong to the neighbouring months and are
			// greyed.
			if (position < firstDayOfMonth || position > firstDayOfMonth + maxDaysOfMonth-1) {
				holder.numTextView.setTextColor(context.getResources().getColor(R.color.gray_4));
				holder.itemLayout.setClickable(false);
			}else {
				// Today is circled only on the current-month page, and that cell shows no status
				// colour.
				if (curPos == position && num == 5000) {
					holder.itemLayout.setBackgroundResource(R.drawable.circle_wihite_bg);
				}else {                    
					DaySummaryOk daySum = days.getMembersByPos(position);
					if (daySum != null) {
						// Status 0 paints a red circle and status 1 a yellow one; any other status
						// leaves the cell unchanged.
						switch (daySum.getStatus()) {
						case 0:   //红色
							holder.numTextView
									.setBackgroundResource(R.drawable.circle_red_bg);
							holder.numTextView.setTextColor(context
									.getResources().getColor(R.color.white));
							break;
						case 1:   //黄色
							holder.numTextView
									.setBackgroundResource(R.drawable.circle_yellow_bg);
							holder.numTextView.setTextColor(context
									.getResources().getColor(R.color.white));
							break;
						default:
							break;
						}
					}
				} 
			}

			return convertView;
		}


	}

	
}
