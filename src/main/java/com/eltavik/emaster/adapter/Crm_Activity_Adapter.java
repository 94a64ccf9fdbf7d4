package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltavik.emaster.model.ContractModel;

import java.util.List;

/**
 * 市场活动 / 竞争对手列表：名称和状态（活动状态或对手的实力名称）。
 * 行布局与合同列表相同。
 */
public class Crm_Activity_Adapter extends BaseAdapter {
	Context context;
	List<ContractModel> list;

	public Crm_Activity_Adapter(Context context, List<ContractModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setlist(List<ContractModel> list) {
		this.list = list;
		notifyDataSetChanged();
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
		Crm_Contract_Adapter.Holder holder;
		if (convertView == null) {
			holder = new Crm_Contract_Adapter.Holder();
			convertView = Crm_Contract_Adapter.inflateRow(context, holder);
			holder.content.setVisibility(View.GONE);
		} else {
			holder = (Crm_Contract_Adapter.Holder) convertView.getTag();
		}
		ContractModel model = list.get(position);
		holder.name.setText(model.getName());
		holder.tagtext.setText(Crm_Contract_Adapter.text(model.getState()));
		holder.date.setText("");
		return convertView;
	}
}
