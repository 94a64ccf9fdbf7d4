/*
 * Shows one announcement's detail and lets the user download its attachments. The id comes from
 * the intent, or else from the cached announcement list at the given position, and is sent as task
 * 1031. onTaskComplete parses the reply: the title goes to a text view, the HTML body to the
 * WebView and the attachments into dataList for AttachAdapter. Each attachment row has a download
 * button that saves the file under the SD directory from attachFile, shows progress on the row's
 * round bar and opens the file when done.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.model.SubAllMembers;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapAnnouncement;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.widget.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiAnnouncementDetail extends BaseUi {

	TextView titleView, detailTitle, detailContent,backView,detailFrom,detailDate,receiveTile,attchTextIcon;
	ListView attchItemListView;
	WebView annWebView;
	int position;
	String detailId;
	AttachAdapter attachAdapter;
	String attachImgString;
	Typeface fzFont;
	/**
	 * Rows for the attachment list, one map per attachment with keys Path and Name. It is filled
	 * in onTaskComplete and passed to AttachAdapter, which reads this same list.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	View v1,v2,v3,v4;
	/**
	 * Handle of the running attachment download. It is set when a download starts and stopped when
	 * a download button is tapped while downloadState is ATTACH_DOWNLOAD_NORMAL.
	 */
	HttpHandler afinalHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_announcement_detail);
		fzFont = getFZFont();
		Typeface iconFont= Typeface.createFromAsset(getAssets(),"iconfont.ttf");
		backView=(TextView)findViewById(R.id.back);
		backView.setTypeface(iconFont);
		init();
		// An explicit _id extra wins. Otherwise the id comes from the cached announcement at
		// position, and if that lookup throws, onCreate returns with a toast and sends no request.
		position = getIntent().getIntExtra("position", 0);
		detailId = getIntent().getStringExtra("_id");
		if (detailId == null) {
			try {
				detailId = MapAnnouncement.getInstance().get(position).getId();
			} catch (Exception e) {
				toast("获取发起人id失败");
				return;
			}
		}		
		annWebView=(WebView) findViewById(R.id.ann_webview);

		showLoadBar();
		// The request goes out only when detailId passes AppUtil.isEntityString; its reply arrives
		// in onTaskComplete under task id 1031.
		if (AppUtil.isEntityString(detailId)) {
			doTaskAsync(1031, C.api.getAnnDetail+detailId, 0);
		}
	}

	private void init() {
		titleView = (TextView) findViewById(R.id.title);
		detailTitle = (TextView) findViewById(R.id.ann_detail_title);
		detailContent = (TextView) findViewById(R.id.ann_detail_content);
		detailFrom = (TextView) findViewById(R.id.ann_detail_from);
		detailDate = (TextView) findViewById(R.id.ann_detail_date);
		attchItemListView = (ListView) findViewById(R.id.attach_list);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1031:
			hideLoadBar();
			Log.e("Ann-Result", result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");

				if (jsonObj.length() > 0) {
		
					if (flag) {
						JSONObject json = jsonObj.getJSONObject("Content");
						JSONArray attJsonArray = json.getJSONArray("Attachments");
						if(attJsonArray.length()>0){
							// Each attachment becomes a map with Path taken from Url, plus Name.
							// Entries are appended, so a second result would add to the rows
							// already in dataList.
							for (int i = 0; i < attJsonArray.length(); i++) {
								JSONObject attImg = attJsonArray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<>();
						    	map.put("Path", attImg.get("Url").toString());
						    	map.put("Name", attImg.get("Name").toString());
								dataList.add(map);
							}
						}
						attachAdapter = new AttachAdapter(this, dataList);
						attchItemListView.setAdapter(attachAdapter);
						detailTitle.setText(json.getString("Title"));
						// The plain text view is hidden and the HTML body is rendered in the
						// WebView instead. With a null base URL, relative links in that HTML
						// resolve against about:blank.
						detailContent.setVisibility(View.GONE);
						annWebView.loadDataWithBaseURL(null, json.getString("Content"), "text/html", "UTF-8", null);
						
						ArrayList<HashMap<String, Object>> memberIds = new ArrayList<HashMap<String, Object>>();

						JSONArray array = json.getJSONArray("Receivers");
						// With no receivers there is no receiver list to build.
						if (array.length() == 0) {
							return;
						}
						memberIds.clear();
						// Receivers whose Member id is not found in MapAllMembers are skipped. The
						// rest become maps holding read time, status, name and avatar URL.
						for (int i = 0; i < array.length(); i++) {
							JSONObject memJson = array.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();

							String memberId = memJson.get("Member").toString();
							SubAllMembers subMember = MapAllMembers
									.getInstance().getMembersById(memberId);
							if (subMember != null) {
								map.put("readTime", memJson.get("ReadTime").toString());
								map.put("status", memJson.get("Status"));
								map.put("name", subMember.getName());
								map.put("headUrl", subMember.getUrl());
								memberIds.add(map);
							}
						}
					} else {
						toast(jsonObj.getString("Content"));
					}
				}else{
					toast("解析为空");
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Called as an onClick handler from the layout; it finishes the activity with a slide
	 * animation.
	 */
	public void forBack(View v){
		finish();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}	

	/**
	 * Resolves name inside the ImageChace SD directory and returns null if its canonical path lies
	 * outside that directory or cannot be computed. A separator is appended to the base so that a
	 * sibling such as /data/dirX does not pass as inside /data/dir. A name like ../a.txt resolves
	 * to the parent directory and is rejected.
	 */
	private File attachFile(String name) {
		String dir = String.valueOf(ImageChace.getSDPath());
		File file = new File(dir + "/" + name);
		try {
			String basePath = new File(dir + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}
/**
 * Binds each attachment map to a row with a thumbnail, a name and a download button. downloadState
 * is a single adapter field, not one per row, so tapping any row's button while a download runs
 * stops that download.
 */
public class AttachAdapter extends BaseAdapter{
		
	    public LayoutInflater inflater = null;  
	    private class ViewHolder {  
	        RoundProgressBar attachBar;
			public ExpandImageView attachImg;
	        public TextView attachName;  
	        public TextView attachSize;
	        
	        public TextView attachDownload;
	        public TextView attachDelete;
	    }  
	    
	    public Context context;
	    /**
	     * Values for downloadState. The click handler acts only on BEFORE, which starts a
	     * download, and NORMAL, which stops it.
	     */
	    public final static int ATTACH_DOWNLOAD_BEFORE = 0x0065;
	    public final static int ATTACH_DOWNLOAD_NORMAL = 0x0066;
	    public final static int ATTACH_DOWNLOAD_POUSE = 0x0067;
	    public final static int ATTACH_DOWNLOAD_OVER = 0x0068;
	    ImageLoader imageLoader;
	    ArrayList<HashMap<String, String>> data;//数据源
		public  Typeface fzFont;
		public  Typeface iconFont;
		String attachNameString;
		AlertDialog alertDialog=null;
	    public AttachAdapter(Context context,ArrayList<HashMap<String, String>> data){
	    	imageLoader = ImageLoaderFactory.create(context);
	    	this.context = context;
	    	this.data = data;
	    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    	fzFont = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
	    	iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
	    }
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public int downloadState = ATTACH_DOWNLOAD_BEFORE; 
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder; 
            // A recycled row reuses the ViewHolder stored in its tag; only a new row is inflated
            // and has its views looked up.
            if (convertView == null) {  
                holder = new ViewHolder();    
                convertView = inflater.inflate(R.layout.list_item_attachment, null); 
                holder.attachImg = (ExpandImageView)convertView.findViewById(R.id.attach_img);
                holder.attachName = (TextView) convertView.findViewById(R.id.attach_name); 
                holder.attachSize = (TextView) convertView.findViewById(R.id.attach_num);
                holder.attachDownload = (TextView) convertView.findViewById(R.id.attach_download);
                holder.attachDelete = (TextView) convertView.findViewById(R.id.attach_delete);            
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();  
            }
            holder.attachDownload.setTypeface(iconFont);
            holder.attachDelete.setTypeface(iconFont);
            holder.attachDelete.setVisibility(View.GONE);
            holder.attachName.setTypeface(fzFont);
            holder.attachSize.setTypeface(fzFont);
            
            // The progress bar is looked up on every bind instead of being kept in the holder. The
            // download callback below captures it.
            final RoundProgressBar attachBar = (RoundProgressBar)convertView.findViewById(R.id.attach_round_Bar);

            
    		HashMap<String, String> map = data.get(position);
    		// attachImgString is a field of the activity and attachNameString a field of the
    		// adapter, so every bind overwrites them with that row's values.
    		attachImgString = map.get("Path");
    		attachNameString = map.get("Name");
			if (AppUtil.isEntityString(attachNameString)) {
				holder.attachName.setText(attachNameString);
			}
			if (AppUtil.isEntityString(attachImgString)) {
				holder.attachImg.Isround(false);
				holder.attachImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.attachImg.loadImage(imageLoader, attachImgString, R.drawable.def_img);
			}
    		holder.attachDownload.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("SdCardPath")
    			public void onClick(View v) {
	    			// The listener reads Name and Path again from data at the captured position,
	    			// because the fields above hold whichever row was bound last.
	    			switch(downloadState){
	    			case ATTACH_DOWNLOAD_NORMAL:
	    				toast("下载暂停");
	    				downloadState = ATTACH_DOWNLOAD_BEFORE;
	    				afinalHandler.stop();  	    				
	    				break;
	    			case ATTACH_DOWNLOAD_BEFORE:
	    				final File target = attachFile(data.get(position).get("Name"));
	    				// A null target means the name resolved outside the download directory.
	    				// The state stays BEFORE, so another tap can retry.
	    				if (target == null) {
	    					toast("下载失败");
	    					break;
	    				}
	    				downloadState = ATTACH_DOWNLOAD_NORMAL;
	    				FinalHttp fh = new FinalHttp();
	    				afinalHandler = fh.download(data.get(position).get("Path"), target.getPath() , new AjaxCallBack() {
	    					// Progress is current over count as a percentage. It is computed in
	    					// double so that, for example, 512 of 2048 bytes gives 25 instead of
	    					// 0.
	    					@Override
	    					public void onLoading(long count, long current) {
	    						// 百分比！
	    						int pro = (int) (((double) current / (double) count) * 100);
	    						attachBar.setProgress(pro);
	    					}
	    					@Override
	    					public void onSuccess(Object f) {
	    						// Resetting the state to BEFORE lets the next tap start a new
	    						// download. The saved file is then opened with ACTION_VIEW, using
	    						// the MIME type from GetFileType.
	    						downloadState = ATTACH_DOWNLOAD_BEFORE;
								File file = target;
								Intent intent = new Intent();    
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								String type = GetFileType.getMIMEType(file);     //设置intent的data和Type属性  
								intent.setDataAndType(Uri.fromFile(file), type);     //跳转 
								startActivity(intent);  
								toast("下载完成");
	    					}
	    				});  
	    			} 
	    			
				}
			}); 
			return convertView;
		}
	    
	}
}
