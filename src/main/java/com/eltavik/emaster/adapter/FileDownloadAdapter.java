package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.file.FileMap;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.UploadFile;

import java.util.ArrayList;

/**
 * List adapter for files being downloaded. getItem and getItemId are placeholders, so callers must
 * read from downloadList directly.
 */
public class FileDownloadAdapter extends BaseAdapter {
	Context context;
	ImageLoader imageLoader;
	ArrayList<MyFile> downloadList;
	boolean isdown=true;
	boolean checkmore;
	public FileDownloadAdapter(Context context,ArrayList<MyFile> downloadList) {
		super();
		this.context = context;
		imageLoader=ImageLoaderFactory.create(context);
		this.downloadList = downloadList;

	}
	
			
	@Override
	public int getCount() {
		return downloadList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_downfile, null);
			LinearLayout l=(LinearLayout)convertView.findViewById(R.id.fileitemlayout);
			
			holder.fileicon=(ExpandImageView)convertView.findViewById(R.id.fileicon);
			holder.filename=(TextView)convertView.findViewById(R.id.filename);
			holder.filedate=(TextView)convertView.findViewById(R.id.filedate);
			holder.upbar=(TextView)convertView.findViewById(R.id.upbartext);
			convertView.setTag(holder);
		}
		else {
			holder=(Holder)convertView.getTag();
		}
		// checkmore is never set in this class, so progress binding always runs unless a subclass
		// or same-package code changes it.
		if( !checkmore){
				
				// Progress views are looked up by file name in the shared FileMap, so two list
				// entries with the same name share one progress entry. A recycled row still names
				// the file it showed: that file's entry stops drawing into it, and its bar hides.
				UploadFile before = FileMap.map.get(holder.filename.getText().toString());
				if(before!=null && before.gett()==holder.upbar){
					before.sett(null);
				}
				if(FileMap.map.get(downloadList.get(position).getName())!=null){
					FileMap.map.get(downloadList.get(position).getName()).sett(holder.upbar);
					holder.upbar.setVisibility(View.VISIBLE);
				} else {
					holder.upbar.setVisibility(View.GONE);
				}
				
			}
	
		
		try {
			// An empty string or the literal text "null" means the file has no thumbnail; the row
			// then shows the default icon, also when the thumbnail is null and the check throws.
			holder.fileicon.setImageResource(R.drawable.ex_doc);
			if(!downloadList.get(position).getImageThumbnail().equals("")&&!downloadList.get(position).getImageThumbnail().equals("null"))
			{	
				holder.fileicon.loadImage(imageLoader, downloadList.get(position).getImageThumbnail(), R.drawable.address_list_down);
					
			}}catch (Exception e) {
			}
			holder.filename.setText(downloadList.get(position).getName());
			 holder.filedate.setText("");
		return convertView;
	
	
	}
	class Holder{
		ExpandImageView fileicon;
		TextView filename;
		TextView filedate;
		
		TextView upbar;
		
	}
	
	
	
	

}
