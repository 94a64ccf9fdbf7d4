/*
 * Grid adapter that builds a new 100dp square PhotoView for every position, ignoring convertView,
 * to show a thumbnail for a StringModel. When type is 1, each cell shows a document icon.
 * Otherwise it uses the bitmap cached on the model, then a file in C.dircache named after the id.
 * Failing both, it downloads the id to that file and stores the decoded bitmap back on the model,
 * so later binds skip the disk and the network.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;

import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.MyImgView.PhotoView;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Crm_File_Adapter extends BaseAdapter {
	List<StringModel> list = new ArrayList<StringModel>();
	Context mContext;
	/**
	 * Stays -1 unless the three-argument constructor sets it. Only the value 1 changes what
	 * getView shows.
	 */
	int type = -1;
	private ImageLoader imageLoader;
	
	public Crm_File_Adapter(Context mContext,List<StringModel> list){
		this.mContext=mContext;
		this.list=list;
		imageLoader = ImageLoaderFactory.create(mContext);
	}
	
	public Crm_File_Adapter(Context mContext,List<StringModel> list,int type){
		this.mContext=mContext;
		this.list=list;
		this.type=type;
		imageLoader = ImageLoaderFactory.create(mContext);
	}

	@Override
	public int getCount() {
			return list.size(); 
	}

	@Override
	public Object getItem(int pos) {
			return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoView p = new PhotoView(mContext);
		// Converts 100dp to pixels as 100 × density, so a density of 3.0 gives 300 px each side.
		p.setLayoutParams(new AbsListView.LayoutParams(
				(int)(100*mContext.getResources().getDisplayMetrics().density),
				(int)(100*mContext.getResources().getDisplayMetrics().density)));
		p.setImageResource(R.drawable.def_img);
		p.setScaleType(ScaleType.CENTER_CROP);
		p.disenable();
		if(type==1){
			p.setImageResource(R.drawable.ex_doc);
		}else if(list.get(position).getImgBm() != null){
			p.setImageBitmap(list.get(position).getImgBm());
		}else{
			// The id with each '/' turned into '-' becomes the file name, so "a/b.jpg" maps to
			// C.dircache + "a-b.jpg".
			String path=C.dircache+list.get(position).getId().replace("/", "-");
			File f = new File(path);
			if(f.exists()){
				p.setImageBitmap(Image.getImgBimap(path));
			}else {
				try {
					FinalHttp fh =  new FinalHttp();
					// Uses the id as the download address. A failure is ignored and def_img stays.
					// On success, the bitmap is stored on the model, so the next getView takes the
					// getImgBm branch.
					fh.download(list.get(position).getId(), path,new AjaxCallBack() {
						public void onSuccess(Object t) {
							// Rebuilds the same path as above to decode the finished file.
							Bitmap bm = Image.getImgBimap(C.dircache+list.get(position).getId().replace("/", "-"));
							list.get(position).setImgBm(bm);
							p.setImageBitmap(bm);
						};
						public void onFailure(Throwable t, int errorNo,String strMsg) {
						};public void onLoading(long count, long current) {
						};
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		return p;
	}
}
