/*
 * Shows the twelve month labels "1月" to "12月" in a grid and starts with the current calendar month
 * highlighted in blue. Tapping a label moves the highlight there, redraws the grid and passes the
 * month number as a string to the listener given at construction. setUserVisibleHint and
 * onActivityCreated rebuild the adapter once, and mHasLoadedOnce guards this.
 */
package com.eltavik.emaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BriefreportMonthDate extends BaseFragment implements OnClickListener{

	View contentView;
	Calendar calendar;
	GridView daysGridView;
	TextView calendarTitle;
	DaysAdapter adapter;

	ArrayList<HashMap<String, Object>> monthList = new ArrayList<HashMap<String,Object>>();
	ArrayList<String> data = new ArrayList<String>();

	int maxDaysOfMonth;
	int maxDaysOfLastMonth;
	int firstDayOfMonth;
	int curYear;
	int curMonth;
	int curWeek;
	int curDay;
	int lastYear;
	int lastMonth;
	int lastDay;
	int num;
	/**
	 * The grid index of the highlighted month, from 0 to 11.
	 */
	int curPos;
	int lastPos;
	String getMonthUrl;
	String formatDate;
	String formatDay;
	String flag;

	String dateChoose = null;

	OnBriefMonthChooseListener onDefChooseListener;

	/**
	 * With this constructor the listener stays null, so taps only move the highlight.
	 */
	public BriefreportMonthDate(){};

	public BriefreportMonthDate(OnBriefMonthChooseListener monthChooseListener){
		this.onDefChooseListener = monthChooseListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.frag_brief_month, container, false);

		calendar = Calendar.getInstance();

		// The arguments must hold "pos" as an integer string; otherwise this throws.
		num = Integer.valueOf(getArguments().getString("pos"));
		//初始化日期控件
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH)+1;
		curWeek = calendar.get(Calendar.DAY_OF_WEEK);
		curDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 列表位置从0开始，对应1月
		curPos = curMonth - 1;

		// Index i-1 holds month i, so grid positions match curPos.
		for(int i=1;i<=12;i++){
			data.add(i+"月");
		}
		

		daysGridView = (GridView) contentView.findViewById(R.id.calendar_month_gridView);
		adapter = new DaysAdapter(contentView.getContext(), data);
		daysGridView.setAdapter(adapter);
		daysGridView.setOnItemClickListener(daysListener);

		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (this.isVisible()) {
			Log.e("Frag-Visible" ,this.isVisible() + "<>"+isVisibleToUser+"<>"+mHasLoadedOnce);
			// Rebuilds the adapter only on the first visible call, then mHasLoadedOnce blocks
			// further rebuilds.
			if (isVisibleToUser && !mHasLoadedOnce) {
				adapter = new DaysAdapter(contentView.getContext(), data);
				daysGridView.setAdapter(adapter);
				daysGridView.setOnItemClickListener(daysListener);
				mHasLoadedOnce = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The forced call still needs isVisible to be true before it does anything.
		if (!mHasLoadedOnce)
			setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	OnItemClickListener daysListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// firstDayOfMonth is never assigned in this class and so stays 0. This makes the value
			// position + 1, the month number; tapping "3月" at index 2 sends "3".
			dateChoose =""+(position-firstDayOfMonth+1);
			Log.e("dateChoose" , dateChoose);
			if (onDefChooseListener != null) {
				onDefChooseListener.onBriefDateChoose(dateChoose);
			}
			// Storing the tapped index and notifying the adapter recolors the labels through
			// getView.
			curPos = position;
			adapter.notifyDataSetChanged();
		}
	};
	OnItemSelectedListener selectListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			view.setBackgroundResource(R.drawable.circle_wihite_bg);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * Despite the method name, it receives a month number from "1" to "12".
	 */
	public interface OnBriefMonthChooseListener{
		void onBriefDateChoose(String date);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		}
	}

	/**
	 * Both branches of getView set the text color, so a recycled cell never keeps a stale
	 * highlight.
	 */
	public class DaysAdapter extends BaseAdapter{

		Context context;
		ArrayList<String> data;
		int maxDays;

		public DaysAdapter(Context context,ArrayList<String> data){
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder=null;
			// Each cell layout is inflated once and its views are cached in the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.brief_calendar_month_item, null);
				holder.numTextView = (TextView) convertView.findViewById(R.id.brief_month_num);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.brief_calendar_month_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.numTextView.setText(""+data.get(position));

			if(curPos == position){
				holder.numTextView.setTextColor(context.getResources().getColor(R.color.blue_2));
			}else{
				holder.numTextView.setTextColor(context.getResources().getColor(R.color.black));
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView numTextView;
		LinearLayout itemLayout;
	}


	/**
	 * This uses the same formula as the daily grid, but with firstDayOfMonth 0 it returns the
	 * day-of-month minus 1. For example, "2024-05-09" gives 8. If parsing fails, today's day is
	 * used.
	 */
	public int dateToPos(String date){
		int pos = 0;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			try {
				cal.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			pos = firstDayOfMonth+cal.get(Calendar.DAY_OF_MONTH)-1;
			Log.e("Pos",""+pos);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		return pos;
	}

	/**
	 * Becomes true after the first rebuild in setUserVisibleHint and is never reset.
	 */
	private boolean mHasLoadedOnce= false;
}
