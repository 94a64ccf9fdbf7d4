package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class Crm_addresslist_Adapter extends ShownListAdapter<Crm_address_model> {
	Context context;
	ImageLoader imageLoader;

	public Crm_addresslist_Adapter(Context context, List<Crm_address_model> list,
			UiClientDetailslistAdapter.clientdetailclick c) {
		super(list);
		this.context = context;
		imageLoader = ImageLoaderFactory.create(context);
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
		Crm_address_model model = getItem(position);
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
