package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.Item;
import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建/编辑表单里选择框的选项列表，每行显示一个 Item 的名称。
 */
public class CrmItemViewAdapter extends BaseAdapter {
	Context context;
	List<Item> list = new ArrayList<Item>();

	public CrmItemViewAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Item> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Item getItem(int position) {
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
