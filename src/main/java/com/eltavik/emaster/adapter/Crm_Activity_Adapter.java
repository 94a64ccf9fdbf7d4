package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltavik.emaster.model.ContractModel;

import java.util.List;

/**
 * 市场活动 / 竞争对手列表：名称和状态（活动状态或对手的实力名称）。
 * 行布局与合同列表相同。
 */
public class Crm_Activity_Adapter extends ShownListAdapter<ContractModel> {
	Context context;

	public Crm_Activity_Adapter(Context context, List<ContractModel> list) {
		super(list);
		this.context = context;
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
		ContractModel model = getItem(position);
		holder.name.setText(model.getName());
		holder.tagtext.setText(Crm_Contract_Adapter.text(model.getState()));
		holder.date.setText("");
		return convertView;
	}
}
