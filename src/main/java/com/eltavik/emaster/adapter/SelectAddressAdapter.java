/*
 * Shows a list of address entries, each with a name, an avatar loaded through the shared image
 * loader and a check icon, and tracks one selected entry by its id. setChechId records the id of
 * the item at a position and setlist swaps the backing list; both call notifyDataSetChanged so
 * getView redraws. getView compares each row's id with the stored one to pick the highlight.
 */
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
import com.eltavik.emaster.util.AppUtil;

import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {
	ImageLoader imageLoader ;
	Context mContext;
	List<Crm_address_model> list;
	/**
	 * Holds the selected item's id rather than its position, so the highlight follows that item
	 * when setlist supplies a new list.
	 */
	String checkId = "";
	
	public SelectAddressAdapter(Context context, List<Crm_address_model> list) {
		this.mContext = context;
		this.list = list;
		this.imageLoader = ImageLoaderFactory.create(context);
	}
	
	public void setlist(List<Crm_address_model> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the model.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hr = null;
		if (null == convertView) {
			hr = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selectaddress_item, null);
			hr.name = (TextView) convertView.findViewById(R.id.name);
			hr.checkIcon = (TextView) convertView.findViewById(R.id.check_icon);
			hr.checkIcon.setText(R.string.ok_send);
			hr.checkIcon.setTypeface(AppUtil.gettypeface(mContext));
			hr.listview_layout_icon = (ExpandImageView) convertView.findViewById(R.id.listview_layout_icon);
			convertView.setTag(hr);
		} else {
			hr = (Holder) convertView.getTag();
		}
		Crm_address_model group = list.get(position);
		hr.name.setText(group.getName());
		hr.listview_layout_icon.loadImage(imageLoader, group.getAvatar(), R.drawable.address_list_down);
		// Reset to the half-black color on every bind so a recycled row does not keep the blue of
		// a previously selected item.
		hr.checkIcon.setTextColor(mContext.getResources().getColor(R.color.black_half));
		
		if(checkId.equals(list.get(position).getId())){
			hr.checkIcon.setVisibility(View.VISIBLE);
			hr.checkIcon.setTextColor(mContext.getResources().getColor(R.color.bule_title));
		}
		
		return convertView;
	}
	class Holder {
		TextView name;
		TextView checkIcon;
		ExpandImageView listview_layout_icon;
	}
	
	/**
	 * 选中的Item
	 * @param i
	 */
	public void setChechId(int i) {
		// Throws IndexOutOfBoundsException when i is outside the current list.
		checkId = list.get(i).getId();
		notifyDataSetChanged();
	}
	public String getCheckId () {
		return checkId;
	}
}
