/*
 * Shows a popup for picking a month and a year: a grid of the twelve month numbers beside a wheel
 * of years centred on the current year. Tapping a month cell reads the wheel's selected position
 * and converts it to a year. It then passes that year and the 1-based month to the onDateClick
 * callback and dismisses the popup. The four-argument constructor sizes both views from the screen
 * width and casts its context to Activity; the other constructors only call super. The index field
 * marks which month cell is highlighted.
 */
package com.eltavik.emaster.MyDateSelect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.wheel.TosGallery;
import com.eltavik.emaster.wheel.Utils;
import com.eltavik.emaster.wheel.WheelTextView;
import com.eltavik.emaster.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MyDate extends PopupWindow {
	Context con;
	View view;
	 /**
	  * Receives the chosen year and month; when null, a tap only records the index.
	  */
	 onDateClick click;
	 private ListAdapter monthAdapter;
	 /**
	  * Zero-based position of the highlighted month cell; -1 matches no cell.
	  */
	 int index=-1;
	 int year;
	 int width;
	 /**
	  * Current year; wheel position 0 stands for noeyear-100.
	  */
	 int noeyear;
	  WheelView yearview;
	  List<Integer> yearlist=new ArrayList<Integer>();
	public MyDate(Context context) {
		super(context);
	}

	public MyDate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public MyDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	String []months;
	@SuppressLint("NewApi")
	public MyDate(Context context,int month,onDateClick click) {
		super(context);
		con=context;
		this.click=click;
		index=month;
		noeyear=AppUtil.getdatey();
		view=LayoutInflater.from(context).inflate(R.layout.mydatelayout, null);
		GridView monthview=(GridView) view.findViewById(R.id.mydategridView1);
		yearview=(WheelView) view.findViewById(R.id.mydatelistView1);
		 FrameLayout mydatelistViewlayout=(FrameLayout) view.findViewById(R.id.mydatelistViewlayout);
		months=new String[12];
		for (int i = 0; i < 12; i++) {
			months[i]=""+(i+1);
		}
		// Inserting each year at the front while counting down leaves the list ascending, from
		// 1971 to the current year.
		for (int i = noeyear; i >1970; i--) {
			yearlist.add(0,i);
		}
		Display display = ((Activity) con).getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		 width = point.x;
		 // Splits the width into sevenths: at width 1080, width/7 is 154, so the year wheel gets
		 // 308 px and the month grid 616 px, both 540 px tall.
		 mydatelistViewlayout.setLayoutParams(new LinearLayout.LayoutParams(width/7*2, width/2));
		 monthview.setLayoutParams(new LinearLayout.LayoutParams(width/7*4, width/2));
		 // A quarter of a seventh, 38 px at width 1080.
		 monthview.setPadding(width/7/4, width/7/4, width/7/4, width/7/4);
		monthAdapter = new monthadapter();
		monthview.setAdapter(monthAdapter);
		monthview.setSelection(noeyear-1970);
		// year wheel spans 100 years before and after the current year
		DayAdapter monthaddpter=new DayAdapter(con,noeyear-100,noeyear+100,2015);
		yearview.setTransparency(true);
		yearview.setAdapter(monthaddpter);
		// Position 100 is noeyear itself, since the adapter's minimum is noeyear-100.
		yearview.setSelection(100,true);
		
		setContentView(view);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	 }
	void addmin(){
		int min=yearlist.get(0);
		// Inserts min down to min-9 at the front one by one, so for min 1971 the list then starts
		// at 1962.
		for (int i = min; i > min-10; i--) {
			yearlist.add(0,i);
		}
	}
	void addmax(){
		int max=yearlist.get(yearlist.size()-1);
		// Appends the years after the current largest: for max Y it adds Y+1 through Y+9.
		for (int i = max+1; i <max+10; i++) {
			yearlist.add(i);
		}
	}
	class monthadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return months.length;
		}

		@Override
		public Object getItem(int position) {
			return getContentView();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view=LayoutInflater.from(con).inflate(R.layout.item, null);
			TextView t=(TextView) view.findViewById(R.id.textView1);
			t.setText(months[position]);
			// Square cells an eighth of the screen wide, 135 px at width 1080.
			t.setLayoutParams(new LinearLayout.LayoutParams(width/8, width/8));
			// Only the cell whose position equals index gets the circle background; every other
			// cell has it cleared.
			if (index==position) {
				t.setBackground(con.getResources().getDrawable(R.drawable.circle_6));
			}else {
				t.setBackground(null);
			}
			t.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Recorded even when click is null, so a later getView highlights this cell.
					index=position;
					if (click!=null) {
						// Maps the wheel position back to a year: position 100 gives noeyear, and
						// position 95 gives noeyear-5; index+1 then turns the cell into a month
						// from 1 to 12.
						year=noeyear-100+yearview.getSelectedItemPosition();
						click.dateSelet(year, index+1);
						dismiss();
					}
				}
			});
			
			
			return view;
		}
		void setw(int w){
			
		}
	}
	public interface onDateClick{
		void dateSelet(int year,int month);
	}
	public void setIndex(int n){
		index=n;
	}
	private class DayAdapter extends BaseAdapter  {
		private int mHeight = 40;
		int minValue;
		int maxValue;
		public DayAdapter(Context context, int min, int max, int current) {
			// Converts the 40 dp row height to pixels once, using the context's density.
			mHeight = Utils.dipToPx(context, mHeight);
			this.minValue = min;
			this.maxValue = max;
		}
		@Override
		public int getCount() {
			// Inclusive range: min noeyear-100 and max noeyear+100 give 201 rows.
			return maxValue - minValue +1;
		}

		@Override
		public View getItem(int arg0) {
			return getView(arg0, null, null);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}


		public View getView(int position, View wheelValue, ViewGroup group) {
			WheelTextView tv = null;
			// Only a newly created view is styled; a recycled one keeps its earlier styling and
			// only gets new text.
			if (wheelValue == null) {
				wheelValue = new WheelTextView(con);
				wheelValue.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.MATCH_PARENT, mHeight));
				tv = (WheelTextView)wheelValue;
				tv.setTextSize(16);
				tv.setTextColor(0xff000000);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0,0,20, 0);
			}
			String text = getItemText(position).toString();
			if (tv == null) {
				tv = (WheelTextView)wheelValue;
			}
			tv.setText(text);
			return wheelValue;
		}
		/**
		 * 返回该index 下的值，
		 */
		public CharSequence getItemText(int index) {
			String result = null;
		 // Positions outside 0 to getCount()-1 yield null.
		 if (index >= 0 && index < getCount()) {
				int value = minValue + index;//得到的对应滚轮的值
				// Index 100 with min noeyear-100 yields noeyear; when format is set, it is used as
				// a String.format pattern instead.
				result = (format != null) ? String.format(format, value) : Integer.toString(value);
			}
			return result;
		}

	}
	/**
	 * Optional pattern for the wheel labels; when null, plain integer text is used.
	 */
	private String format;
}
