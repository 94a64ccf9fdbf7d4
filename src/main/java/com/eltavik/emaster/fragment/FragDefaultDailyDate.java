/*
 * Shows one month of a paged calendar as a 42-cell grid in which the user can pick a day, built
 * the same way as FragDailyDate's grid. No request is sent here. The grid is attached, without
 * statuses, the first time the page is visible, either from setUserVisibleHint or from
 * onActivityCreated, and mHasLoadedOnce stops it from being built twice. Tapping a day of the page
 * month reports its day number to the OnDefChooseListener and moves the white-circle highlight to
 * that cell. Status colours come from the shared MapDefDailyDate store, which onTaskComplete fills
 * when a result with task id 1022 reaches this fragment.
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
import com.eltavik.emaster.model.MapDaysClaendar;
import com.eltavik.emaster.model.MapDefDailyDate;
import com.eltavik.emaster.model.SubDailyDate;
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
public class FragDefaultDailyDate extends BaseFragment implements
	       View.OnClickListener {

	    TextView calendarTitle;
	    GridView daysGridView;
	    DaysAdapter adapter;

	    Calendar calendar;
	    /**
	     * Page index from the "pos" argument. 5000 is the current month, and each step is one
	     * month.
	     */
	    int num;
	    int curYear;
	    int curMonth;
	    int curWeek;
	    int curDay;
	    int lastMonth;
	    int lastDay;
	    int lastYear;
	    int maxDaysOfMonth;
	    int maxDaysOfLastMonth;
	    /**
	     * Declared but never read or written in this class.
	     */
	    int lastPos;
	    String flag;
	    ArrayList<HashMap<String, Object>> monthList = new ArrayList<HashMap<String, Object>>();
	    String getMonthUrl;
	    /**
	     * Grid index of the highlighted cell. It starts at today's day number in the page month
	     * and follows each tap on a day.
	     */
	    int curPos;
	    /**
	     * Count of leading previous-month cells, which is also the grid index of day 1.
	     */
	    int firstDayOfMonth;

	    String formatDate;
	    String formatDay;
	    /**
	     * Day numbers for all the cells: the previous month's tail, the page month, then the next
	     * month's start.
	     */
	    ArrayList<Integer> data = new ArrayList<Integer>();
	    String dateChoose = null;

	    View contentView;
		private boolean mHasLoadedOnce = false;

	    public interface OnDefChooseListener {
	        void onDefChoose(String date);
	    }

	    public FragDefaultDailyDate() {
	        super();
	    }

	    OnDefChooseListener onDefChooseListener;

	    /**
	     * After Android recreates the fragment through the no-argument constructor,
	     * onDefChooseListener is null and taps are not reported.
	     */
	    public FragDefaultDailyDate(OnDefChooseListener onDefChooseListener) {
	        super();
	        this.onDefChooseListener = onDefChooseListener;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup group,
	            Bundle saveInstanceState) {
	        contentView = inflater
	                .inflate(R.layout.frag_daily_date, group, false);
	        calendar = Calendar.getInstance();
	        // Throws if the argument bundle or its "pos" string is missing, or if "pos" is not
	        // numeric.
	        num = Integer.valueOf(getArguments().getString("pos"));  //当前月对应的5000
	        // Calendar.add keeps the day of month but clamps it to the last day of a shorter
	        // month.
	        calendar.add(Calendar.MONTH, num-5000);   //num-5000 当前月
	        
	        curYear = calendar.get(Calendar.YEAR);
	        curMonth = calendar.get(Calendar.MONTH) + 1;
	        curWeek = calendar.get(Calendar.DAY_OF_WEEK);
	        curDay = calendar.get(Calendar.DAY_OF_MONTH);
	        maxDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);   //当前月的天数
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        formatDay = sdf.format(calendar.getTime());
	        Log.e("Days---", "" + curDay + "<>" + curMonth + "<>" + maxDaysOfMonth);
	        
	        formatDate = curYear + "-" + curMonth + "-" + "01";   //当前月的第一天
	        // getWeek's value is reduced by one and used as the number of leading cells.
	        firstDayOfMonth = AppUtil.getWeek(formatDate) - 1;    //当前月的第一天是周几所对应的号数
	        
	        // Changes the calendar to the previous month, so the page-month fields above must be
	        // read first.
	        calendar.add(Calendar.MONTH, -1);
	        lastMonth = calendar.get(Calendar.MONTH) + 1;
	        maxDaysOfLastMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//上个月的最大天数
	        
	        // Adds firstDayOfMonth values. For example, with 2 and a 31-day previous month, the
	        // values are 30 and 31.
	        for (int k = (maxDaysOfLastMonth - firstDayOfMonth + 1); k <= maxDaysOfLastMonth; k++) {
				data.add(k);
			}
	        Log.e("DataSize-1", data.size()+"<>");
			for (int i = 1; i <= maxDaysOfMonth; i++) {
				data.add(i);
			}
			Log.e("DataSize-2", data.size()+"<>");
			// Fills the grid up to 42 cells. For example, 2 leading days plus a 30-day month gives
			// 32 cells, so b = 10. If there are already 42 cells or more, nothing is added.
			int b = 42-data.size();
			for (int j = 1; j <=b; j++) {
				data.add(j);
			}
			Log.e("DataSize-3", data.size()+"<>");
	        
	        // Example: with firstDayOfMonth 2 and curDay 9, curPos is 10.
	        curPos = firstDayOfMonth + curDay - 1;
	        daysGridView = (GridView) contentView
	                .findViewById(R.id.calendar_day_gridView);
	        return contentView;
	    }
	    
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			// isVisible() is false until the view is attached, so an early hint does nothing and
			// onActivityCreated builds the grid instead.
			if (isVisible()) {
				Log.e("Frag-Visible",
						isVisible() + "<>" + isVisibleToUser + "<>"
								+ mHasLoadedOnce);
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
			// On the first page setUserVisibleHint may arrive before the view is visible and do
			// nothing. This forces the first build when the page is the one shown to the user.
			if (!mHasLoadedOnce && getUserVisibleHint()) { //activity创建时若尚未加载，则主动触发一次
				adapter = new DaysAdapter(contentView.getContext(), data);
				daysGridView.setAdapter(adapter);
				daysGridView.setOnItemClickListener(daysListener);
				mHasLoadedOnce = true;
			}
			super.onActivityCreated(savedInstanceState);
		}

	    @Override
	    public void onTaskComplete(int taskId, String result) {
	        super.onTaskComplete(taskId, result);
	        switch (taskId) {
	        case 1022:
	            hideLoadBar();
	            Log.e("Month-1", result);
	            // Clears the shared MapDaysClaendar store. The entries parsed below go into the
	            // shared MapDefDailyDate store, keyed by array index.
	            MapDaysClaendar.getInstance().clear();
	            JSONObject jsonObj;
	            try {
	                jsonObj = new JSONObject(result);
	                boolean flag = jsonObj.getBoolean("Flag");
	                JSONArray jsonArray = jsonObj.getJSONArray("Content");
	                // A true Flag with an empty list still gets the plain grid; this break leaves
	                // the switch.
	                if (flag && jsonArray.length() ==0) {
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
							SubDailyDate map = new SubDailyDate();
							String date = jsonObject.getString("DateTime").substring(0,10);
							// The value is discarded, but an entry without "Id" throws and stops
							// parsing before the adapter is replaced.
							jsonObject.getString("Id");
							int status = jsonObject.getInt("Status");
							
							Log.e("PP---os", dateToPos(date)+"<>"+date);
							// The grid cell comes from the date's day of month alone.
							map.setPos(dateToPos(date));
							map.setStatus(status);
							MapDefDailyDate.getInstance().put(i,map);
							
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
	        public void onItemClick(AdapterView<?> a, View view, int pos,
	                long arg3) {    
	        	if (pos >= firstDayOfMonth && pos <= firstDayOfMonth + maxDaysOfMonth-1) {
	        		// Example: position 10 with firstDayOfMonth 2 gives "9".
	        		dateChoose = "" + (pos - firstDayOfMonth + 1);   
	    			Log.e("dateChoose",dateChoose);
	    			if (onDefChooseListener != null) {
	    				onDefChooseListener.onDefChoose(dateChoose);
	    			}
	    			// Moving curPos and redrawing shifts the white circle to the tapped cell; the
	    			// cell that had it is repainted white.
	    			curPos = pos;
					adapter.notifyDataSetChanged();
				}
	            
	        }
	    };

	    

	    AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
	                long arg3) {
	        	// Puts the white-circle background on the selected cell's view.
	        	arg1.setBackgroundResource(R.drawable.circle_wihite_bg);

	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {

	        }
	    };

	    /**
	     * Maps a "yyyy-MM-dd" date to a grid position using only its day of month, so the date is
	     * assumed to fall in the page month.
	     */
	    public int dateToPos(String date) {
	        int pos = 0;
	        Calendar c = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        try {
	            try {
	                // If parsing fails, c keeps the current time, and the position is worked out
	                // from today's day.
	                c.setTime(sdf.parse(date));
	            } catch (ParseException e) {
	                e.printStackTrace();
	            }
	            // Example: with firstDayOfMonth 2, day 20 maps to position 21.
	            pos = firstDayOfMonth + c.get(Calendar.DAY_OF_MONTH) - 1;
	            Log.e("Pos", ""+pos);
	        } catch (android.net.ParseException e) {
	            e.printStackTrace();
	        }

	        return pos;

	    }

	    /**
	     * Holds a cell's views so that recycled cells skip the lookups.
	     */
	    class ViewHolder {
	        TextView numTextView;
	        LinearLayout itemLayout;
	    }

	    /**
	     * Reads the outer fragment's firstDayOfMonth, maxDaysOfMonth and curPos, which a tap
	     * changes before notifyDataSetChanged redraws the cells.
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
	            // Cell height is one seventh of the screen width less 40 px, e.g. 720 px gives 97
	            // px.
	            params.height = (w - 40) / 7 ;

	            holder.itemLayout.setLayoutParams(params);

	            holder.numTextView.setText(""+String.valueOf(data.get(position)));
	            
	            // Cells outside the page month are greyed and keep whatever background they had.
	            if (position < firstDayOfMonth || position > firstDayOfMonth + maxDaysOfMonth-1) {
					holder.numTextView.setTextColor(context.getResources().getColor(R.color.gray_4));
					holder.itemLayout.setClickable(false);
				}else {
					// Every in-month cell gets its background set, circled or white, so a reused
					// cell does not keep an old highlight.
					if (curPos == position) {
			            holder.itemLayout.setBackgroundResource(R.drawable.circle_wihite_bg);
			        }else {
			        	holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
					}
				}
	           
	            // Looks up statuses for every cell, including the greyed ones, from the store that
	            // all instances share.
	            SubDailyDate daySum = MapDefDailyDate.getInstance().getMembersByPos(position);
				if (daySum != null) {
					// Status 0 paints the number red, status 1 paints it yellow, and any other
					// status leaves it as it is.
					switch (daySum.getStatus()) {
					case 0:
						holder.numTextView
								.setBackgroundResource(R.drawable.circle_red_bg);
						holder.numTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						break;
					case 1:
						holder.numTextView
								.setBackgroundResource(R.drawable.circle_yellow_bg);
						holder.numTextView.setTextColor(context
								.getResources().getColor(R.color.white));
						break;
					default:
						break;
					}
				}
				
	            return convertView;
	        }

	    }

	   

	}
