package com.eltavik.emaster.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM 列表适配器的共同部分：界面交来的列表，以及列表视图所显示的它的副本。
 * 界面在后台线程增删其列表，再通知主线程；副本在 notifyDataSetChanged 时取得，
 * 所以列表视图的行数在通知之前不变。
 */
public abstract class ShownListAdapter<T> extends BaseAdapter {
	List<T> list;
	List<T> shown;

	ShownListAdapter(List<T> list) {
		this.list = list;
		shown = copy();
	}

	public void setlist(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private List<T> copy() {
		return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
	}

	@Override
	public void notifyDataSetChanged() {
		shown = copy();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
