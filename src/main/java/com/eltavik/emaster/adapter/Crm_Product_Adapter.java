package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.emaster.model.Crm_Product_Model;
import com.eltavik.emaster.ui.R;

import java.util.List;

/**
 * 产品列表：名称、单价/单位、负责人。
 */
public class Crm_Product_Adapter extends ShownListAdapter<Crm_Product_Model> {
	Context context;

	public Crm_Product_Adapter(Context context, List<Crm_Product_Model> list) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.crm_client_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.crm_client_list_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.crm_client_list_item_rank);
			holder.owner = (TextView) convertView.findViewById(R.id.crm_client_list_item_owner);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Crm_Product_Model model = getItem(position);
		holder.name.setText(model.getName());
		String unit = model.getUnit();
		holder.price.setText("单价：" + model.getPrice() + (unit == null || unit.length() == 0 ? "" : "/" + unit));
		String owner = model.getOwner() == null || model.getOwner().getName() == null ? "" : model.getOwner().getName();
		holder.owner.setText("负责人：" + owner);
		return convertView;
	}

	static class Holder {
		TextView name, price, owner;
	}
}
