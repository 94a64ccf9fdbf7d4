/*
 * Lists shared files and folders, choosing each row's icon from the item's status: "0" shows a
 * folder, and "1" shows either a network thumbnail or an extension-based document icon. Thumbnails
 * load through a Volley ImageLoader built on the adapter's own request queue with an Imgchace
 * cache. Tapping a thumbnail fires the optional click callback, shows a progress dialog and
 * fetches the file's details on a background thread. Back on the UI thread, it opens ImageAcyivity
 * with the returned path. The context is cast to Activity for those UI-thread hops, so it must be
 * one.
 */
package com.eltavik.emaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.message.ImageAcyivity;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.Imgchace;
import com.eltavik.emaster.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFileAdapter extends BaseAdapter {
	public interface click {
		public void myonclick();
	}
	boolean checkmore;
	List<MyFile> list = new ArrayList<MyFile>();
	Context context;

	 private RequestQueue queue;
	ImageLoader imgloader;
	boolean isdown = true;

	List<List<View>> textlist = new ArrayList<List<View>>();

	public Map<String, View> map = new HashMap<String, View>();

	/**
	 * Optional callback, invoked before the download starts; null is allowed and skipped.
	 */
	click c;


	public ShareFileAdapter(Context context, List<MyFile> list,click c) {
		this.c=c;
		this.context = context;
		queue = Volley.newRequestQueue(context);
		this.list = list;
		imgloader = new ImageLoader(queue, new Imgchace());

		textlist.add(new ArrayList<View>());
		textlist.add(new ArrayList<View>());

	}
	public void setlist(List<MyFile> list )
	{
		this.list=list;
		notifyDataSetChanged();
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;

	}

	public long getItemId(int position) {
		return 0;

	}

	static class Holder {
		NetworkImageView fileicon;
		ImageView folder;
		TextView name;
		TextView time;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hr = null;
		if (convertView == null) {
			hr = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sharefile_item, null);
			hr.fileicon = (NetworkImageView) convertView
					.findViewById(R.id.sharefileicon);
			hr.folder = (ImageView) convertView
					.findViewById(R.id.sharefileicon_folder);
			hr.name = (TextView) convertView.findViewById(R.id.sharefilename);
			hr.time = (TextView) convertView.findViewById(R.id.sharefiledate);
			convertView.setTag(hr);
		} else {
			hr = (Holder) convertView.getTag();
		}
		System.out.println("***" + list.get(position).getName());
		hr.name.setText(list.get(position).getName());
		hr.time.setText(list.get(position).getDateTime());
		hr.time.setVisibility(View.VISIBLE);
		// Name alignment and time visibility are set on every bind so the empty-time adjustment at
		// the end does not stick to a recycled row.
		hr.name.setGravity(Gravity.BOTTOM);
		// A status other than "0" or "1" changes neither icon, so the row keeps whatever a
		// recycled view showed.
		if (list.get(position).getStatus().equals("0")) {
			hr.fileicon.setVisibility(View.GONE);
			hr.folder.setVisibility(View.VISIBLE);
			hr.folder.setImageResource(R.drawable.file_1);
		}

		if (list.get(position).getStatus().equals("1")) {
			if (list.get(position).getImageThumbnail()!=null&&!"".equals(list.get(position).getImageThumbnail())&&list.get(position).getImageThumbnail() !=null) {
				hr.fileicon.setVisibility(View.VISIBLE);
				hr.folder.setVisibility(View.GONE);
				hr.fileicon.setImageUrl(list.get(position).getImageThumbnail(), imgloader);
				hr.fileicon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(c!=null)
						{
							c.myonclick();
						}
						// The dialog is shown here on the UI thread; the success path and the
						// null-response path below each dismiss it through runOnUiThread.
						ProgressDialogUtil.getInstance().showProgressDialog(
								context);
						new Thread(new Runnable() {
							public void run() {
								// The request URL is C.api.doenloadfile followed by the item id;
								// the blocking get() runs here, off the UI thread.
								conn = new HttpClientUtil(C.api.doenloadfile+list.get(position).getId());
								String result = conn.get();
								if (result != null) {
									try {
										final JSONObject json = new JSONObject(result);
										((Activity) context)
												.runOnUiThread(new Runnable() {

													public void run() {
														// If the JSON has no "Path" key the error is printed
														// and the activity still starts with a null "url"
														// extra.
														String path = null;
														try {
															path = json
																	.getString("Path");
														} catch (JSONException e) {
															e.printStackTrace();
														}
														Intent intent = new Intent();
														intent.putExtra("url",
																path);
														intent.setClass(
																context,
																ImageAcyivity.class);
														context.startActivity(intent);
														ProgressDialogUtil
																.getInstance()
																.dismissProgressDialog();
													}
												});

									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									((Activity) context)
											.runOnUiThread(new Runnable() {

												public void run() {
													ProgressDialogUtil
															.getInstance()
															.dismissProgressDialog();
												}
											});
								}

							}
						}).start();

					}
				});

			} else {
				hr.fileicon.setVisibility(View.GONE);
				hr.folder.setVisibility(View.VISIBLE);
				hr.folder.setImageResource(R.drawable.ex_doc);
				// The type is the text after the last dot, or the whole name when there is none
				// since lastIndexOf returns -1; "report.xlsx" gives "xlsx" and file_5. Matches are
				// case-sensitive, so unrecognized types keep ex_doc.
				String fileTypeName = list.get(position).getName();
				String fileType = fileTypeName.substring(fileTypeName
						.lastIndexOf(".") + 1);
				Log.e(" fileType", fileType);
				if (fileType.equals("ppt")) {
					hr.folder.setImageResource(R.drawable.file_4);
				}
				if (fileType.equals("doc")) {
					hr.folder.setImageResource(R.drawable.file_2);
				}
				if (fileType.equals("txt")) {
					hr.folder.setImageResource(R.drawable.file_7);
				}
				if (fileType.equals("pdf")) {
					hr.folder.setImageResource(R.drawable.file_4);
				}
				if (fileType.equals("doc")) {
					hr.folder.setImageResource(R.drawable.file_2);
				}
				if (fileType.equals("xlsx")) {
					hr.folder.setImageResource(R.drawable.file_5);
				}

			}

		}

		// Runs after the status branches: when the item had no date time the time line is hidden
		// and the name centred vertically.
		if ("".equals(hr.time.getText().toString())) {
			hr.time.setVisibility(View.GONE);
			hr.name.setGravity(Gravity.CENTER_VERTICAL);
		}
		return convertView;
	}

	/**
	 * Written by each download worker thread; the most recently started request overwrites it.
	 */
	HttpClientUtil conn;

}
