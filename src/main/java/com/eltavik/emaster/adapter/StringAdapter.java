package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;

import java.util.List;

/**
 * 显示 StringModel 名称的列表（跟踪记录标签、状态等）。
 * 直接读传入的列表，列表在后台填好后 notifyDataSetChanged 即可显示。
 */
public class StringAdapter extends BaseAdapter {
	List<StringModel> list;
	Context context;

	public StringAdapter(List<StringModel> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_string, null);
			convertView.findViewById(R.id.listitenstring_right).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.listitenstring_name)).setText(list.get(position).getName());
		return convertView;
	}
}
