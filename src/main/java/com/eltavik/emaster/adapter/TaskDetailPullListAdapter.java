/*
 * Supplies a fixed three-item menu, pairing each icon string resource in icons with the label at
 * the same index in names and drawing them in two asset fonts loaded once in the constructor.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;

public class TaskDetailPullListAdapter extends BaseAdapter {
	Context context;
	int[] icons = { R.string.task_edit_icon, R.string.share_ic, R.string.task_delete_icon };
	String[] names = { "编辑", "转交", "删除" };
	Typeface typeface;
	Typeface fz;
	
	public TaskDetailPullListAdapter(Context context) {
		this.context  = context;
		typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
		fz = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
	}
	@Override
	public int getCount() {
		// The count comes from names, so icons must have at least as many entries or getView
		// throws for the missing index.
		return names.length;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pull, null);
		}
		// With no holder, both views are looked up on every bind, recycled or not.
		TextView icon = (TextView) convertView.findViewById(R.id.pull_list_icon);
		icon.setText(icons[position]);
		icon.setTypeface(typeface);
		TextView title = (TextView) convertView.findViewById(R.id.pull_list_title);
		title.setText(names[position]);
		title.setTypeface(fz);
		return convertView;
	}

}
