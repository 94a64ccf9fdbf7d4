/*
 * List adapter for attachments, each a map with "Path" and "Name" keys. Each row shows the name, a
 * thumbnail, and download and delete buttons whose visibility follows showDownLoadBtn and
 * showDelBtn. Paths without the remote storage prefix are treated as files on the device: a bitmap
 * from ImageChace is shown, and tapping the row opens the file with a VIEW intent. A single
 * downloadState and afinalHandler, shared by all rows, make the download button toggle between
 * starting and pausing. Delete asks for confirmation and passes the position to AttachInterface.
 */
package com.eltavik.emaster.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.MyInterface.AttachInterface;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class AttachAdapter extends BaseAdapter{
	public Context context;
	ArrayList<HashMap<String, String>> data;
	public  LayoutInflater inflater = null;
	AlertDialog alertDialog = null;
	public Typeface fzFont,iconFont;
	boolean showDownLoadbtn=true,showDelbtn = true;
	/**
	 * The download button's switch acts only on BEFORE and NORMAL. Any other value makes a click
	 * do nothing.
	 */
	public static final int ATTACH_DOWNLOAD_BEFORE=101,ATTACH_DOWNLOAD_NORMAL=102,
					ATTACH_DOWNLOAD_POUSE=103,ATTACH_DOWNLOAD_OVER=104 ;
	/**
	 * One state for the whole adapter, not per row. After one row starts a download, a click on
	 * any row's button pauses it until it finishes or is paused.
	 */
	public int downloadState = ATTACH_DOWNLOAD_BEFORE;
	int attachPos;
	/**
	 * attachNameString holds the name of the row bound last. The click handlers read names from
	 * data by position instead.
	 */
	String id,attachNameString;
	/**
	 * Holds the most recent download only. The pause case stops this one.
	 */
	HttpHandler afinalHandler;
	HttpClientUtil conn;
	ImageLoader imageLoader;
	AttachInterface attInterface;
	public AttachAdapter(Context context,ArrayList<HashMap<String, String>> data,String  id,AttachInterface attInterface) {
		imageLoader = ImageLoaderFactory.create(context);
		this.context=context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fzFont = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
		iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
		this.id=id;
		this.attInterface = attInterface;
	}
	/**
	 * Replaces the list and redraws. data must not be null, since getCount calls size() on it.
	 */
	public void setData(ArrayList<HashMap<String, String>> data){
		this.data  =data;
		notifyDataSetChanged();
	}
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("显示附件"+position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_attach, null);
			holder.attachImg = (ExpandImageView) convertView.findViewById(R.id.attach_img);
			holder.attachImg1 = (ImageView) convertView.findViewById(R.id.attach_img_);
			holder.attachName = (TextView) convertView.findViewById(R.id.attach_name);
			holder.attachSize = (TextView) convertView.findViewById(R.id.attach_num);
			holder.attachDownload = (TextView) convertView.findViewById(R.id.attach_download);
			holder.attachDelete = (TextView) convertView.findViewById(R.id.attach_delete);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.attach_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The flags are read on each bind. A change made through showDownLoadBtn or showDelBtn
		// therefore appears only when rows are redrawn, for example after notifyDataSetChanged.
		if(showDownLoadbtn)
			holder.attachDownload.setVisibility(View.VISIBLE);
		else
			holder.attachDownload.setVisibility(View.GONE);
		if(showDelbtn)
			holder.attachDelete.setVisibility(View.VISIBLE);
		else
			holder.attachDelete.setVisibility(View.GONE);
		// Hidden by default. Only the local-file branch below shows it again.
		holder.attachImg1.setVisibility(View.GONE);
		holder.attachDownload.setTypeface(iconFont);
		holder.attachDelete.setTypeface(iconFont);
		holder.attachName.setTypeface(fzFont);
		holder.attachSize.setTypeface(fzFont);
		// Looked up on every bind and captured by the download callback, so progress is drawn on
		// this row's bar.
		final RoundProgressBar attachBar = (RoundProgressBar) convertView.findViewById(R.id.attach_round_Bar);
		HashMap<String, String> map = data.get(position);
		final String attachImgString = map.get("Path");
		attachNameString = map.get("Name");
		System.out.println("显示附件"+position+"**"+attachImgString);
		System.out.println("显示附件"+attachNameString);
		if (AppUtil.isEntityString(attachNameString)) {
			holder.attachName.setText(attachNameString);
		}
		// Loads into attachImg whenever Path is non-empty, even for local paths. The next block
		// then hides that view for local files.
		if(AppUtil.isEntityString(attachImgString)){
				holder.attachImg.Isround(false);
				holder.attachImg.setScaleType(ScaleType.CENTER_CROP);
				holder.attachImg.loadImage(imageLoader, attachImgString, R.drawable.def_img);
		}
		// Path must not be null here. Paths that lack the remote storage prefix are treated as
		// files on the device.
		if(!attachImgString.contains("https://storage.example")){
			Bitmap bp = ImageChace.getbitBitmap(attachImgString);
			// The other branch sets attachImg back to VISIBLE when a recycled row is reused.
			holder.attachImg.setVisibility(View.GONE);
			if(bp != null)
				holder.attachImg1.setImageBitmap(bp);
			holder.attachImg1.setVisibility(View.VISIBLE);
			// The other branch clears this listener when a recycled row is reused.
			holder.layout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Reads the path again by position at click time. The MIME type comes from
					// GetFileType, so the system picks a viewer for that type.
					File file = new File(data.get(position).get("Path"));
					Intent intent = new Intent();
					// Needed so startActivity also works when context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					String type = GetFileType.getMIMEType(file);
					intent.setDataAndType(Uri.fromFile(file),type);
					context.startActivity(intent);  
				}
			});
		}else {
			holder.attachImg.setVisibility(View.VISIBLE);
			holder.layout.setOnClickListener(null);
		}
		/** 下载附件 */
		holder.attachDownload.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				// The first click (BEFORE) starts a download and moves to NORMAL. A click while
				// NORMAL stops afinalHandler and returns to BEFORE, so the next click starts a new
				// download.
				switch (downloadState) {
				case ATTACH_DOWNLOAD_BEFORE:
					 downloadState = ATTACH_DOWNLOAD_NORMAL;
					 FinalHttp fh = new FinalHttp();
					  // Saves to C.dircache plus the path with each '/' turned into '-', so
					  // "a/b.pdf" becomes "a-b.pdf". onSuccess rebuilds the same name to open the
					  // file.
					  afinalHandler =  fh.download(data.get(position).get("Path"), C.dircache+data.get(position).get("Path").replace("/", "-"),new AjaxCallBack() {
							public void onLoading(long count, long current) {
								// Computed in double, then truncated. For example, 512 of 2048
								// bytes gives 25.
								int pro =((int)((double)current/(double)count*100));
								attachBar.setProgress(pro);
							};
							public void onSuccess(Object t) {
								// Back to BEFORE so a later click downloads again.
								downloadState=ATTACH_DOWNLOAD_BEFORE ;
								File file = new File(C.dircache
										+ data.get(position).get("Path").replace("/", "-"));
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								String type = GetFileType.getMIMEType(file);
								intent.setDataAndType(Uri.fromFile(file),type);
								System.out.println(file.getPath()+"**"+type);
								context.startActivity(intent);  
								((BaseUi) context).toast("下载完成");
							}
						 });
					break;
				case ATTACH_DOWNLOAD_NORMAL:
					((BaseUi) context).toast("下载暂停");
					downloadState=ATTACH_DOWNLOAD_BEFORE ;
					// Guards a pause before any download has been created.
					if(afinalHandler!=null)
					afinalHandler.stop();
					break;
				default:
					break;
				}

			}
		});
		/** 删除附件 */
		holder.attachDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new dialog is created on each click. The listeners below dismiss whichever one
				// the field holds.
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.show();
				// The custom layout is set after show(), and the findViewById calls below look up
				// views in that layout.
				alertDialog.getWindow().setContentView(R.layout.alertdialog_style);
				TextView title = (TextView) alertDialog.findViewById(R.id.alert_title);
				title.setText("确定要删除" + data.get(position).get("Name") + "?");
				((TextView) alertDialog.findViewById(R.id.pic_btn)).setText("确定");
				((TextView) alertDialog.findViewById(R.id.file_btn)).setText("取消");
				alertDialog.getWindow().findViewById(R.id.pic_btn).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The adapter leaves data unchanged here. Only attInterface is told the
						// position.
						if(attInterface != null){
							attInterface.delAttach(position);
							System.out.println("孔");
						}
						alertDialog.dismiss();
					}
				});
				alertDialog.findViewById(R.id.file_btn).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}
	/**是否显示下载**/
	public void showDownLoadBtn(boolean isShow){
		this.showDownLoadbtn= isShow;
	}
	/**是否显示删除**/
	public void showDelBtn(boolean isshow){
		this.showDelbtn = isshow;
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * attachBar is not filled at inflation. getView looks the bar up directly on every bind.
	 */
	private class ViewHolder {
		public TextView attachName;
		public TextView attachSize;
		public TextView attachDownload, attachDelete;
		public ExpandImageView attachImg;
		public ImageView attachImg1;
		public LinearLayout layout;
		RoundProgressBar attachBar;
	}
}
