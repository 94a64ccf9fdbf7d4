/*
 * Renders completed tasks from the MapTaskCompleted singleton. getCount and getView both read it
 * by position, so the adapter has no list of its own and redraws whatever that map holds when
 * notified. Each row shows the executor name, the owner's avatar looked up in MapAllMembers,
 * comment and attachment counts, content, a round progress bar, a start-end date range and a
 * colored level badge. Lookups and formatting run inside try blocks that swallow exceptions, so a
 * bad record leaves fields as the row showed them and does not abort the list.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.model.MapTaskCompleted;
import com.eltavik.emaster.model.SubTaskCompleted;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.RoundProgressBar;

public class TaskCompletedAdapter extends BaseAdapter {
	Context context;
	ImageLoader imageLoader ;

	public TaskCompletedAdapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoaderFactory.create(context);
	}

	@Override
	public int getCount() {
		return MapTaskCompleted.getInstance().size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_todo_task, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.custodian = (TextView) convertView.findViewById(R.id.supervisor);
			holder.time = (TextView) convertView.findViewById(R.id.time_text);
			holder.attachNum = (TextView) convertView.findViewById(R.id.attachmentNum);
			holder.progress = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
			holder.anwserNum = (TextView) convertView.findViewById(R.id.answerNum);
			holder.imageView = (ExpandImageView) convertView.findViewById(R.id.face_exe);
			holder.levelFlag = (TextView) convertView.findViewById(R.id.level_flag);
			holder.reLayout = (RelativeLayout) convertView.findViewById(R.id.rel_layout);
			holder.timeIcon = (TextView) convertView.findViewById(R.id.time_icon);
			holder.attachIcon = (TextView) convertView.findViewById(R.id.attachment);
			holder.attachNumIcon = (TextView) convertView.findViewById(R.id.answer_text);
			holder.cusIcon = (TextView)convertView.findViewById(R.id.cus_icon);

			// The icon font is loaded once per inflated row and applied to the four icon labels;
			// recycled rows keep it through the holder.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
			holder.timeIcon.setTypeface(typeface);
			holder.attachIcon.setTypeface(typeface);
			holder.attachNumIcon.setTypeface(typeface);
			holder.cusIcon.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The record is fetched outside any try block; if it is null, every try below catches the
		// resulting NullPointerException and the row keeps its previous content except for the
		// name, which becomes "暂无".
		SubTaskCompleted subIndex = MapTaskCompleted.getInstance().get(position);
		try {
			// The name is shown only when AppUtil.isEntityString accepts it; otherwise, or if
			// reading it throws, "暂无" is shown.
			if(AppUtil.isEntityString(subIndex.getexecutorName())){
				holder.custodian.setText(subIndex.getexecutorName());
			}else{
				holder.custodian.setText("暂无");
			}
		} catch (Exception e1) {
			holder.custodian.setText("暂无");
		}
		// An unknown owner id leaves the avatar as the recycled view held it; a null date or one
		// shorter than 10 characters leaves the time empty.
		try {
			String url = MapAllMembers.getInstance().getMembersById(subIndex.getownerId()).getUrl();
			holder.imageView.loadImage(imageLoader, url, R.drawable.address_list_down);
		} catch (Exception e) {
		}
		// Any exception from here to the end of the switch skips the remaining fields of this row.
		try {
			holder.anwserNum.setText(subIndex.getCommentCount() + "");
			holder.attachNum.setText(subIndex.getAtts() + "");
			holder.content.setText(subIndex.getcontent());
			holder.progress.setProgress(subIndex.getprogress());
			try {
				holder.time.setText(getSpecifiedDate(subIndex.getstartTime().substring(0, 10)) + "-"
						+ getSpecifiedDate(subIndex.getEndTime().substring(0, 10)));
			} catch (Exception e2) {
				holder.time.setText("");
			}

			// Levels 0 and 4 both map to red "Ⅰ", 1 to grey "Ⅳ", 2 to orange "Ⅲ" and 3 to "Ⅱ"; any
			// other value leaves the badge unchanged.
			switch (subIndex.getlevel()) {
			case 0:
				holder.levelFlag.setText("Ⅰ");
				holder.levelFlag.setBackgroundColor(Color.rgb(223, 62, 62));
				break;
			case 1:
				holder.levelFlag.setText("Ⅳ");
				holder.levelFlag.setBackgroundColor(Color.rgb(105, 110, 120));
				break;
			case 2:
				holder.levelFlag.setText("Ⅲ");
				holder.levelFlag.setBackgroundColor(Color.rgb(255, 147, 30));
				break;
			case 3:
				holder.levelFlag.setText("Ⅱ");
				holder.levelFlag.setBackgroundColor(Color.rgb(250, 125, 60));
				break;
			case 4:
				holder.levelFlag.setText("Ⅰ");
				holder.levelFlag.setBackgroundColor(Color.rgb(223, 62, 62));
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		TextView content;
		TextView custodian;
		TextView time;
		RoundProgressBar progress;
		ExpandImageView imageView;
		TextView attachNum;
		TextView anwserNum;
		TextView dateTime;
		ImageView flagLevel;
		TextView levelFlag;
		RelativeLayout reLayout;
		TextView timeIcon;
		TextView attachIcon;
		TextView attachNumIcon;
		TextView cusIcon;
	}

	/**
	 * 格式化时间
	 */
	public String getSpecifiedDate(String day) {
		// Expects day to hold "yyyy-MM-dd": characters 5 to 6 are the month and 8 to 9 the day,
		// each losing a leading zero, so a month field "07" becomes "7" while "11" stays. A string
		// shorter than 10 characters throws StringIndexOutOfBoundsException, which getView
		// catches.
		String month = null;
		String date = null;
		if (day.substring(5, 6).equals("0")) {
			month = day.substring(6, 7);
		} else {
			month = day.substring(5, 7);
		}
		if (day.substring(8, 9).equals("0")) {
			date = day.substring(9, 10);
		} else {
			date = day.substring(8, 10);
		}
		// The result reads month, "月", day, "日", with no year.
		return month + "月" + date + "日";
	}
}
