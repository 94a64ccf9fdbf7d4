/*
 * Binds a list of StringModel entries to grid cells. getId serves both as the test for an image
 * and as the address given to the image loader, and getName becomes the label. Cells keep their
 * views in a Holder stored as the view tag. getItem and getItemId return fixed values whatever the
 * position.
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
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.util.List;

public class FileGridAdapter extends BaseAdapter {

	Context mContext;
	List<StringModel> list;
	private ImageLoader imageLoader;

	public FileGridAdapter(Context context, List<StringModel> list) {

		this.mContext = context;
		this.list = list;
		this.imageLoader = ImageLoaderFactory.create(context);

	}

	/**
	 * Only the reference is swapped here; the grid redraws with the new list only after the caller
	 * notifies the adapter of the change.
	 */
	public void setList(List<StringModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, null);
			h.icon = (ExpandImageView) convertView.findViewById(R.id.file_grid_icon);
			h.name = (TextView) convertView.findViewById(R.id.file_name);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		// Image ids are loaded through the shared loader with a placeholder. Any other id gets the
		// fixed document icon, which also replaces whatever a recycled cell showed.
		if (AppUtil.isImage(list.get(position).getId())) {
			h.icon.loadImage(imageLoader, list.get(position).getId(), R.drawable.address_list_down);/* 传进去作为地址 */

		} else {
			h.icon.setImageResource(R.drawable.ex_doc);
		}
		// This is applied on every bind, whichever icon branch ran.
		h.icon.Isround(false);
		h.name.setText(list.get(position).getName());
		return convertView;
	}

	class Holder {
		ExpandImageView icon;
		TextView name;
	}

}
