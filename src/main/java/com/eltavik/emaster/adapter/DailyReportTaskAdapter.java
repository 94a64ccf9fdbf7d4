/*
 * Shows a list of daily tasks, each held as a HashMap under the keys Content, Increase, Edit and
 * Progress. The constructor loads two typefaces from assets once. getView reuses a ViewHolder tag
 * when a recycled view is given. It copies the map values into the task text, a space-padded
 * increase figure, an edit count and a round progress bar. Any exception during binding is logged,
 * and the row is returned with whatever it showed before.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyReportTaskAdapter extends BaseAdapter {
	/**
	 * Both typefaces are created once per adapter from the asset files named in the constructor
	 * and shared by every row. A missing asset makes createFromAsset throw there.
	 */
	Typeface fz, iconFont;
	ArrayList<HashMap<String, Object>> dataArrayList = null;
	Context context = null;

	public DailyReportTaskAdapter(Context context, ArrayList<HashMap<String, Object>> dataArrayList) {
		this.dataArrayList = dataArrayList;
		this.context = context;
		AssetManager mgr = context.getAssets();
		fz = Typeface.createFromAsset(mgr, "fangzheng.TTF");
		iconFont = Typeface.createFromAsset(mgr, "iconfont.ttf");
	}

	@Override
	public int getCount() {
		return dataArrayList.size();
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
		// The holder is filled from the tag for a recycled view, or built and tagged for a fresh
		// one.
		ViewHolder viewHolder = null;
		HashMap<String, Object> map = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_daily_task, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.daily_tasks);
			viewHolder.increaseIcon = (TextView) convertView.findViewById(R.id.increase_icon);
			viewHolder.increase = (TextView) convertView.findViewById(R.id.increase);
			viewHolder.editIcon = (TextView) convertView.findViewById(R.id.edit_icon);
			viewHolder.editTimes = (TextView) convertView.findViewById(R.id.edit_times);
			viewHolder.pro = (RoundProgressBar) convertView.findViewById(R.id.daily_roundProgressBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing key (toString on null), an out-of-range position or a Progress value that is
		// not an Integer all end in the catch block. The fields bound before the failure keep
		// their new values, and the rest keep old ones.
		try {
			map = dataArrayList.get(position);
			viewHolder.content.setText(map.get("Content").toString());
			viewHolder.content.setTypeface(fz);
			viewHolder.increaseIcon.setTypeface(iconFont);
			viewHolder.editIcon.setTypeface(iconFont);

			// The increase string is padded to a width of four characters: for example, "5"
			// becomes "5" plus three spaces, "12" gets one space and "100" none. Any other length
			// leaves the text the view already held.
			String increaseStr = map.get("Increase").toString();

			// 直接在textview上显示的文字
			if (increaseStr.length() == 1) {
				viewHolder.increase.setText(increaseStr + "   ");
			}
			if (increaseStr.length() == 2) {
				viewHolder.increase.setText(increaseStr + " ");
			}
			if (increaseStr.length() == 3) {
				viewHolder.increase.setText(increaseStr);
			}
			// The edit count is shown as the map value's string form.
			viewHolder.editTimes.setText(map.get("Edit").toString());
			// The progress value must be stored as an Integer, because the cast unboxes it; a Long
			// or String throws ClassCastException.
			viewHolder.pro.setProgress((Integer) map.get("Progress"));
		} catch (Exception e) {
			// Only the message and cause are logged; the error is not rethrown, so the list keeps
			// drawing.
			Log.e("Daily-Report", e.getMessage() + "<>" + e.getCause());
		}

		return convertView;
	}

	class ViewHolder {
		TextView content;
		TextView increaseIcon;
		TextView increase;
		TextView editIcon;
		TextView editTimes;
		RoundProgressBar pro;
	}

}
