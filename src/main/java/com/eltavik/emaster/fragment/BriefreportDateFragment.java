/*
 * Shows one month as a six-by-seven grid of day numbers. The grid starts with the last days of the
 * previous month and ends with the first days of the next month, and those outside days are greyed
 * out. The "pos" argument picks the month as an offset from the current one. Tapping a day of the
 * shown month moves the highlight to it and passes the day number to the listener given at
 * construction. setUserVisibleHint and onActivityCreated rebuild the adapter over the same data
 * once, and mHasLoadedOnce guards this.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class BriefreportDateFragment extends BaseFragment implements OnClickListener{

	View contentView;
	Calendar calendar;
	GridView daysGridView;
	TextView calendarTitle;
	DaysAdapter adapter;

	ArrayList<HashMap<String, Object>> monthList = new ArrayList<HashMap<String,Object>>();
	ArrayList<Integer> data = new ArrayList<Integer>();

	int maxDaysOfMonth;
	int maxDaysOfLastMonth;
	/**
	 * The number of leading cells taken from the previous month, which is also the grid index of
	 * day 1.
	 */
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
	 * The grid index of the highlighted day, read by DaysAdapter.getView.
	 */
	int curPos;
	int lastPos;
	String getMonthUrl;
	String formatDate;
	String formatDay;
	String flag;

	String dateChoose = null;

	OnBriefDateChooseListener onDefChooseListener;

	/**
	 * With this constructor the listener stays null, so taps only move the highlight.
	 */
	public BriefreportDateFragment(){};

	public BriefreportDateFragment(OnBriefDateChooseListener onDateChooseListener){
		this.onDefChooseListener = onDateChooseListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.frag_daily_date, container, false);

		calendar = Calendar.getInstance();

		// The arguments must hold "pos" as an integer string before the view is created; otherwise
		// this line throws.
		num = Integer.valueOf(getArguments().getString("pos"));
		//初始化日期控件
		calendar.add(Calendar.MONTH, num-5000);
		// The calendar has already been shifted by num-5000 months, so pos 5000 is the current
		// month and 4999 the previous one. Calendar.add keeps today's day-of-month and clamps it
		// when the target month is shorter, so 31 March with pos 4999 becomes the last day of
		// February.
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH)+1;
		curWeek = calendar.get(Calendar.DAY_OF_WEEK);
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
		maxDaysOfMonth = calendar.getActualMaximum(Calendar.DATE);//获取本月共有多少天

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		formatDay = sdf.format(calendar.getTime());
		Log.e("Days---" , curDay+"<>"+ curMonth+"<>" +maxDaysOfMonth);
		formatDate = curYear + "-" + curMonth + "-01";
		// If this yields 3, the grid gets three leading cells and day 1 sits at index 3.
		firstDayOfMonth = AppUtil.getWeek(formatDate)-1;

		// This moves the calendar back one more month only to read its length. All current-month
		// values must therefore be read before this step.
		calendar.add(Calendar.MONTH, -1);
		lastMonth = calendar.get(Calendar.MONTH)+1;
		maxDaysOfLastMonth = calendar.getActualMaximum(Calendar.DATE);//获取上月共有多少天

		// This adds the last firstDayOfMonth days of the previous month. For example, a 30-day
		// month with firstDayOfMonth 3 adds 28, 29 and 30; with a value of 0 it adds nothing.
		for(int i=maxDaysOfLastMonth-firstDayOfMonth+1;i<=maxDaysOfLastMonth;i++){
			data.add(i);
		}
		Log.e("DataSize-1" , data.size()+"<>");
		for(int i=1;i<=maxDaysOfMonth;i++){
			data.add(i);
		}
		Log.e("DataSize-2" , data.size()+"<>");

		// This fills the grid up to 42 cells. For example, 3 leading days plus 31 days gives 34
		// cells, so 1 to 8 of the next month are added; a zero or negative end adds nothing.
		int end = 6*7-data.size();//补满6行所需的下月天数
		for(int i=1;i<=end;i++){
			data.add(i);
		}
		Log.e("DataSize-3" , data.size()+"<>");


		// The shifted date starts out highlighted: firstDayOfMonth 3 and curDay 15 give index 17.
		curPos = firstDayOfMonth + curDay - 1;
		daysGridView = (GridView) contentView.findViewById(R.id.calendar_day_gridView);
		adapter = new DaysAdapter(contentView.getContext(), data);
		daysGridView.setAdapter(adapter);
		daysGridView.setOnItemClickListener(daysListener);

		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This only acts while the fragment is visible, and mHasLoadedOnce limits the adapter
		// rebuild to the first visible call for this instance.
		if (this.isVisible()) {
			Log.e("Frag-Visible" ,this.isVisible() + "<>"+isVisibleToUser+"<>"+mHasLoadedOnce);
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
		// The forced call goes through the isVisible check above, so it may do nothing if the
		// fragment is not yet visible.
		if (!mHasLoadedOnce)
			setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	OnItemClickListener daysListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only cells of the shown month respond. Position minus firstDayOfMonth plus 1 gives
			// the day, so firstDayOfMonth 3 and position 10 give "8".
			if(position>=firstDayOfMonth && position<=(firstDayOfMonth+maxDaysOfMonth-1)){
				dateChoose =""+(position-firstDayOfMonth+1);
				Log.e("dateChoose" , dateChoose);
				if (onDefChooseListener != null) {
					onDefChooseListener.onBriefDateChoose(dateChoose);
				}
				// Storing the position and notifying the adapter makes getView move the circle
				// background to the tapped cell.
				curPos = position;
				adapter.notifyDataSetChanged();
			}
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
	 * Receives only the day-of-month as an unpadded decimal string, with no year or month.
	 */
	public interface OnBriefDateChooseListener{
		void onBriefDateChoose(String date);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		}
	}

	/**
	 * Draws cells from the shared data list and reads the fragment's firstDayOfMonth,
	 * maxDaysOfMonth and curPos to decide each cell's style.
	 */
	public class DaysAdapter extends BaseAdapter{

		Context context;
		ArrayList<Integer> data;
		int maxDays;

		public DaysAdapter(Context context,ArrayList<Integer> data){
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
			// Each cell layout is inflated once and its views are cached in the tag, so recycled
			// cells skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.brief_calendar_item, null);
				holder.numTextView = (TextView) convertView.findViewById(R.id.brief_daily_num);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.brief_calendar_layout);
				holder.baseLayout = (LinearLayout) convertView.findViewById(R.id.brief_calendar_baselayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell height is (screen width - 40) / 7, which keeps the cells roughly square; a
			// width of 1080 gives 148.
			int width = AppUtil.getScreenWidth(getActivity());
			LayoutParams parm = (LayoutParams) holder.itemLayout.getLayoutParams();
			parm.height = (width-40)/7;
			holder.itemLayout.setLayoutParams(parm);

			holder.numTextView.setText(""+String.valueOf(data.get(position)));

			// Inside the month, the selected cell gets the circle background and the others get
			// white. Outside cells get grey text and are disabled.
			if(position>=firstDayOfMonth && position<=(firstDayOfMonth+maxDaysOfMonth-1)){
				if(curPos == position){
					holder.itemLayout.setBackgroundResource(R.drawable.circle_wihite_bg);
				}else{
					holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
			}else{
				holder.numTextView.setTextColor(context.getResources().getColor(R.color.gray_4));
				holder.itemLayout.setClickable(false);
				holder.baseLayout.setEnabled(false);
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView numTextView;
		LinearLayout itemLayout;
		LinearLayout baseLayout;
	}


	/**
	 * This maps a yyyy-MM-dd string to a grid index in the shown month using only its day, so its
	 * year and month are ignored. For example, "2024-05-09" with firstDayOfMonth 3 gives 11. If
	 * parsing fails, the error is printed and the calendar keeps the current time, so today's day
	 * is used.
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
	 * Set by setUserVisibleHint after the first rebuild and never reset, so the rebuild happens at
	 * most once per instance.
	 */
	private boolean mHasLoadedOnce= false;
}
