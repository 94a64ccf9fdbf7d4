package com.eltavik.emaster.addressbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据列表（直接使用传入的列表，不复制）、Context 和 LayoutInflater。
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	private List<T> data;

	public BaseAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public BaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data != null ? data : new ArrayList<T>();
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * 换成另一个列表并刷新
	 */
	public void setList(List<T> data) {
		this.data = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 一行的视图持有者
	 */
	public class BaseViewHolder {
		protected View view;

		public BaseViewHolder(View view) {
			this.view = view;
		}
	}
}
