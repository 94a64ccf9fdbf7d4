/*
 * Binds each entry of the MapTrends singleton, looked up by row position, to a timeline row
 * showing weekday, month/day, time and content text. The constructor loads two asset typefaces
 * once; getView inflates list_item_taskline only when no recycled view is given, keeps its
 * TextViews in a ViewHolder stored as the view's tag, and on every call rebinds the text from the
 * current entry.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.MapTrends;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

/**
 * Task trends adapter
 * 
 */
public class TaskTrendsAdapter extends BaseAdapter {
	private Context      context;
	private LayoutInflater inflater      = null;
	
	Typeface fzFont;
	Typeface iconFont;
	
	public TaskTrendsAdapter(Context  context){
		this.context = context;
		inflater     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fzFont       = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
		iconFont	 = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"); 
	}

	@Override
	public int getCount() {
		// The row count follows the MapTrends singleton, so the list shows whatever that
		// collection holds when the ListView asks.
		return MapTrends.getInstance().size();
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
		ViewHolder holder;
		if(convertView == null) {
			holder    	  = new ViewHolder();
			convertView   = inflater.inflate(R.layout.list_item_taskline, null);
			holder.date   = (TextView) convertView.findViewById(R.id.one_status_date);
			holder.week   = (TextView) convertView.findViewById(R.id.one_status_week);
			holder.time   = (TextView) convertView.findViewById(R.id.one_status_time);
			holder.content= (TextView) convertView.findViewById(R.id.one_status_content);
			holder.taskIcon= (TextView) convertView.findViewById(R.id.task_icon);
			
			// Typefaces are applied only at inflation; recycled rows keep them, so getView only
			// needs to reset the text.
			holder.date.setTypeface(fzFont);
			holder.week.setTypeface(fzFont);
			holder.time.setTypeface(fzFont);
			holder.content.setTypeface(fzFont);
			holder.taskIcon.setTypeface(iconFont);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String compareDate;
		
		// dateDetails needs at least 16 characters in a yyyy-MM-dd HH:mm layout: characters 0-10
		// go to AppUtil.getWeekDay, 5-7 and 8-10 become MM/dd, and 11-16 give HH:mm.
		String dateDetails = MapTrends.getInstance().get(position).getdateTime();
		compareDate = AppUtil.getWeekDay(dateDetails.substring(0,10));
		holder.week.setText(compareDate);
		String date = dateDetails.substring(5,7)+"/"+
				dateDetails.substring(8, 10);
		holder.date.setText(date);
		String time = dateDetails.substring(11, 16);
		holder.time.setText(time);
		// Every "@team#" marker is stripped from the content before trimming the result.
		String content = MapTrends.getInstance().get(position).getContent().replaceAll("@team#", "").trim();
		holder.content.setText(content);
		
		holder.taskIcon.setTextColor(context.getResources().getColor(R.color.blue_light_bg));
		
		return convertView;
	}
		
	/**
	 * Views of one inflated row, cached on the row's tag.
	 */
	private class ViewHolder {
		public TextView date;
		public TextView week;
		public TextView time;
		public TextView content;
		public TextView taskIcon;
	}
}
