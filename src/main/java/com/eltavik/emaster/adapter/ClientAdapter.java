package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.ui.R;

import java.util.List;

/**
 * 客户列表：客户名称、状态、负责人。
 * 查重模式 (crossCheck) 下，不可查看详情的客户 (RemarkId 2 或 3) 显示为半透明。
 */
public class ClientAdapter extends ShownListAdapter<Client> {
	Context context;
	boolean crossCheck;

	public ClientAdapter(Context context, List<Client> list, boolean crossCheck) {
		super(list);
		this.context = context;
		this.crossCheck = crossCheck;
	}

	public void setlist(List<Client> list, boolean crossCheck) {
		this.crossCheck = crossCheck;
		setlist(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.crm_client_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.crm_client_list_item_name);
			holder.state = (TextView) convertView.findViewById(R.id.crm_client_list_item_rank);
			holder.owner = (TextView) convertView.findViewById(R.id.crm_client_list_item_owner);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Client client = getItem(position);
		holder.name.setText(client.getName());
		holder.state.setText(client.getZhuangtai() == null ? "" : client.getZhuangtai());
		holder.owner.setText("负责人：" + (client.getOwnerName() == null ? "" : client.getOwnerName()));
		String remark = client.getRemarkId();
		boolean locked = crossCheck && ("2".equals(remark) || "3".equals(remark));
		convertView.setAlpha(locked ? 0.5f : 1f);
		return convertView;
	}

	static class Holder {
		TextView name, state, owner;
	}
}
