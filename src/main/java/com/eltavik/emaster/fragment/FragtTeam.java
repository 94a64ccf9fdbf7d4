/*
 * Shows the team work menu as a grid whose cells are drawn from parallel arrays indexed by
 * position, each cell with an icon-font glyph, a colour and a label. init loads the icon font,
 * attaches the adapter and listens for clicks. onItemClick opens the task, daily report or
 * attendance screen, passing TEAM as "member" or false as "isme".
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.ui.FragAttendance;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiDailyReport;
import com.eltavik.emaster.ui.UiPersonalTask;

public class FragtTeam extends BaseFragment implements AdapterView.OnItemClickListener{

	GridView myGridView;
	View view;
	MyAdapter myAdapter;
	Typeface typeface;
	/**
	 * names, icons, textIcons and strokes are read at the same index in getView; the cell count
	 * comes from icons, so three cells are displayed.
	 */
	String[] names = {"任务","日报","考勤","审批",};
	int[] icons = {R.drawable.circle_shape_bg,R.drawable.circle_2,R.drawable.circle_3};
	int[] colors = {R.color.circle_inner_1,R.color.circle_inner_2,R.color.circle_inner_3,R.color.circle_inner_4};
	/**
	 * Glyph text colours as RGB ints rather than resource ids, so they go straight to
	 * setTextColor.
	 */
	public static final int[] strokes = {Color.rgb(98,139,171),Color.rgb(205,164,76),Color.rgb(62,177,196),Color.rgb(182,168,194)};
	int[] textIcons = {R.string.work_icon_1,R.string.work_icon_2,R.string.work_icon_3,R.string.work_icon_4};
	
	/**
	 * Sent as the "member" extra to the task and daily report screens.
	 */
	public static final int TEAM = 0x000a;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_team, container, false);

		init();
		return view;
	}

	private void init() {
		// Loaded from assets once per view creation and shared by every cell.
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"iconfont.ttf");
		myGridView = (GridView) view.findViewById(R.id.teamGridView);
		myAdapter = new MyAdapter(view.getContext());
		myGridView.setAdapter(myAdapter);
		myGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		switch (position) {
		// Positions follow the order of names: 0 opens tasks with task 0, 1 opens the daily
		// report, and 2 opens attendance with isme false.
		case 0:
			Intent intent = new Intent(getActivity(),UiPersonalTask.class);
			intent.putExtra("member", TEAM);
			intent.putExtra("task", 0);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.window_in,
					R.anim.close_exit);
			break;
		case 1:
			Intent dailyIntent = new Intent(getActivity(),UiDailyReport.class);
			dailyIntent.putExtra("member", TEAM);
			startActivity(dailyIntent);
			getActivity().overridePendingTransition(R.anim.window_in, R.anim.close_exit);
			break;
		case 2:
			
			Intent attendanceIntent = new Intent(getActivity(), FragAttendance.class);
			attendanceIntent.putExtra("isme", false);
			startActivity(attendanceIntent);
			getActivity().overridePendingTransition(R.anim.window_in, R.anim.close_exit);
			break;
		default:
			toast("Hi");
		}
		// Runs after every case, so this is the last transition requested after each click.
		getActivity().overridePendingTransition(R.anim.move_right_in_activity,
				R.anim.move_left_out_activity);
	}

	/**
	 * Caches a cell's views in its tag so recycled cells skip findViewById.
	 */
	class Holder {
		TextView iconView;
		TextView textView;
		LinearLayout circlrLayout;
		LinearLayout layout;
	}

	private class MyAdapter extends BaseAdapter {
		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A null convertView means a new cell must be inflated; otherwise the views come from
			// the cached Holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_work, null);
				holder.iconView = (TextView) convertView.findViewById(R.id.icon);
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				holder.circlrLayout = (LinearLayout) convertView.findViewById(R.id.color_layout);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.gridview_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			int screenWidth = getScreenWidth();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout
					.getLayoutParams();
			// Each cell is about half the screen width minus a margin: on a 1080-pixel screen the
			// height is (1080 - 30) / 2 = 525.
			params.height = (screenWidth - 30) / 2;
			holder.layout.setLayoutParams(params);
			// The circle background, glyph, glyph colour and label all come from the arrays at
			// this position, so they stay matched only while the arrays keep the same order.
			holder.circlrLayout.setBackgroundDrawable(getResources().getDrawable(icons[position]));
			holder.iconView.setTypeface(typeface);
			holder.iconView.setText(textIcons[position]);
			holder.iconView.setTextColor(strokes[position]);
			holder.textView.setText(names[position]);
			return convertView;
		}
		
		@SuppressLint("NewApi")
		private int getScreenWidth() {
			final Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			int width = point.x;
			return width;
		}

	}
}
