/*
 * List adapter that shows the announcements held by the MapAnnouncement singleton, one row per
 * entry, with title, sender, date and a sign-off label. Both the row count and each row's data are
 * read from the singleton on every call, so the list follows it after a refresh. Rows are recycled
 * through a ViewHolder that also remembers the label's layout defaults. An icon font from assets
 * is applied to each row's icon text.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.MapAnnouncement;
import com.eltavik.emaster.model.SubAnnountcement;
import com.eltavik.emaster.ui.R;

public class AnnouncementAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	Typeface typeface,fzFont;
		public AnnouncementAdapter(Context context) {
			this.context=context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Loaded once per adapter and applied to signIcon on every bind.
			typeface = Typeface.createFromAsset(context.getAssets(), "newiconfont.ttf");
			
		}
	public int getCount() {
		return MapAnnouncement.getInstance().size();
	}

	/**
	 * Items are not exposed through the adapter. getView reads MapAnnouncement by position
	 * instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycled rows get the layout's signText color and text back unless the status is 1.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =  inflater.inflate(R.layout.list_item_announcement, null);
			holder.date=(TextView) convertView.findViewById(R.id.ann_date_text);
			holder.from=(TextView) convertView.findViewById(R.id.ann_owner_name);
			holder.title=(TextView) convertView.findViewById(R.id.ann_title);
			holder.signIcon=(TextView) convertView.findViewById(R.id.ann_icon);
			holder.signText=(TextView) convertView.findViewById(R.id.ann_sign_text);
			// Captured only once, right after inflation, before any status has changed the label.
			// That makes these the layout's own values.
			holder.defaultSignColor=holder.signText.getTextColors();
			holder.defaultSignText=holder.signText.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.signIcon.setTypeface(typeface);
		// Any exception while filling the row, such as a null field or a date shorter than 10
		// characters, is only logged. The row then keeps part of whatever it showed before.
		try{
			SubAnnountcement ann=MapAnnouncement.getInstance().get(position);
			holder.title.setText(ann.getTitle());
			holder.from.setText(ann.getFrom());
			// Keeps the first 10 characters and turns dashes into slashes, so a value starting
			// yyyy-MM-dd is shown as yyyy/MM/dd.
			holder.date.setText(ann.getdateTime().substring(0, 10).replace("-", "/"));
			if(ann.getStatus()==1){
				holder.signText.setTextColor(context.getResources().getColor(R.color.blue_2));
				holder.signText.setText("已签收");
			}else{
				holder.signText.setTextColor(holder.defaultSignColor);
				holder.signText.setText(holder.defaultSignText);
			}
		}catch(Exception e){
			Log.e("EXP-12", e.getMessage());
		}
		return convertView;
		
	}
	private class ViewHolder {
		public TextView from,date,title,signIcon,signText;
		public ColorStateList defaultSignColor;
		public CharSequence defaultSignText;
	}
}
