package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.ui.R;

import java.util.List;

/**
 * 联系人列表：头像、姓名、职位、公司。
 * 行点击由各界面的 OnItemClickListener 处理。
 */
public class Crm_addresslist_Adapter extends BaseAdapter {
	Context context;
	List<Crm_address_model> list;
	ImageLoader imageLoader;

	public Crm_addresslist_Adapter(Context context, List<Crm_address_model> list,
			UiClientDetailslistAdapter.clientdetailclick c) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoaderFactory.create(context);
	}

	public void setlist(List<Crm_address_model> list) {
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.crm_addresslistitem, null);
			holder.icon = (ExpandImageView) convertView.findViewById(R.id.crm_addresslistitem_icon);
			holder.name = (TextView) convertView.findViewById(R.id.crm_addresslistitem_name);
			holder.job = (TextView) convertView.findViewById(R.id.crm_addresslistitem_job);
			holder.com = (TextView) convertView.findViewById(R.id.crm_addresslistitem_com);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Crm_address_model model = list.get(position);
		holder.name.setText(model.getName());
		holder.job.setText(Crm_Contract_Adapter.text(model.getJob()));
		holder.com.setText(Crm_Contract_Adapter.text(model.getCom()));
		holder.icon.loadImage(imageLoader, model.getAvatar(), R.drawable.address_list_down);
		return convertView;
	}

	static class Holder {
		ExpandImageView icon;
		TextView name, job, com;
	}
}
