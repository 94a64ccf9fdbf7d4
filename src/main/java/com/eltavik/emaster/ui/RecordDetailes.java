/*
 * Shows one client record taken from the shared C.tempCr together with its replies, and lets the
 * user post a reply and toggle a like. initview fills a header view with the record's content,
 * author, device and counts, and getData starts a background thread that fetches replies into list
 * and signals the handler with a message code. On message 1 the handler attaches the header and an
 * adapter to the ListView. Sending and liking also run on background threads and report back
 * through the handler or runOnUiThread. On leaving, the counts and the like flag go back to the
 * caller with result code 5.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.adapter.Crm_File_Adapter;
import com.eltavik.emaster.adapter.RecordDetailesAdapter;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.MyTableText;
import com.eltavik.emaster.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailes extends BaseUi implements View.OnClickListener {
	Intent in;
	TextView back, send, ui_clientdetail_comment_phonetag, topsum, commentsum,
			label, plus;
	MyTableText table;
	HttpClientUtil conn;
	Crm_File_Adapter crmAd;
	EditText editmessage;
	View headView;
	ListView listview;
	LinearLayout record_detailes_layout;

	RecordDetailesAdapter redetad;
	NoScrollGridView file_gv;
	NoScrollGridView img_gv;

	/**
	 * Replies shown under the header. getData replaces this list and its worker thread appends to
	 * it; the send path appends to it on the UI thread.
	 */
	List<ClientRecord> list = new ArrayList<ClientRecord>();
	ClientRecord clientRecord;
	/**
	 * Value of the "n" extra, 0 when absent, returned unchanged as the "n" extra of the result.
	 */
	int code;
	String id = "";
	private ImageLoader imgloader;
	ExpandImageView icon;

	LinearLayout likeLayout;
	private TextView comment;
	private TextView praise;// 点赞
	/**
	 * Created on the main thread, so each message runs there. Every code first hides the load bar,
	 * and codes without a case, such as -2 from getData, do nothing more.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			switch (msg.what) {
			// The reply list is loaded. The record's images and files show in grids of their own.
			case 1:
				// The image grid stays hidden when the record has no images.
				if (clientRecord.getImgList().size() > 0) {
					img_gv.setVisibility(View.VISIBLE);
					img_gv.setAdapter(new Crm_File_Adapter(RecordDetailes.this,
							clientRecord.getImgList(), 0));
				}
				if (clientRecord.getFileList().size() > 0) {
					file_gv.setVisibility(View.VISIBLE);
					crmAd = new Crm_File_Adapter(RecordDetailes.this,
							clientRecord.getFileList(), 1);
				}
				file_gv.setAdapter(crmAd);

				redetad = new RecordDetailesAdapter(RecordDetailes.this, list);
				// The header is added before setAdapter, since older platform versions reject
				// addHeaderView once an adapter is set.
				listview.addHeaderView(headView);
				listview.setAdapter(redetad);
				break;
			case -1:
				toast("网络连接失败");
				break;
			// A reply was posted and appended to list on the UI thread, so the adapter only needs
			// the refreshed list.
			case 2:
				editmessage.setText("");
				redetad.setlist(list);
				listview.setSelection(list.size() - 1);
				clientRecord.pluscomment();
				// The count is read back from its own text and raised by one, so "3" becomes "4".
				commentsum.setText((1 + Integer.parseInt(commentsum.getText()
						.toString())) + "");
				toast("回复成功");
				break;
			case -3:
				toast("回复失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_record);
		init();
	}

	void init() {
		imgloader = ImageLoaderFactory.create(this);
		in = getIntent();
		// The record comes from a static field set elsewhere. It must be non-null here, because
		// initview dereferences it straight away.
		clientRecord = C.tempCr;
		code = in.getIntExtra("n", 0);
		initview();
	}

	void initview() {
		// getData creates a new list before its worker starts, so message 1 sees only the replies
		// from this fetch.
		getData();
		// The ListView is built in code rather than found in the layout, and it is added to
		// record_detailes_layout below.
		listview = new ListView(this);
		listview.setDividerHeight(0);
		back = (TextView) findViewById(R.id.UiRecordDetailslist_back);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		record_detailes_layout = (LinearLayout) findViewById(R.id.record_detailes_layout);
		headView = getLayoutInflater().inflate(
				R.layout.ui_clientdetails_list_item, null);
		// The header reuses a list-item layout, with its tag row hidden.
		headView.findViewById(R.id.clientrecod_taglayout).setVisibility(
				View.GONE);
		file_gv = (NoScrollGridView) headView.findViewById(R.id.file_gv);
		img_gv = (NoScrollGridView) headView.findViewById(R.id.img_gv);

		ui_clientdetail_comment_phonetag = (TextView) headView
				.findViewById(R.id.ui_clientdetail_comment_phonetag);

		ui_clientdetail_comment_phonetag.setText("来自："
				+ clientRecord.getDevice());
		editmessage = (EditText) findViewById(R.id.record_editmessage);

		send = (TextView) findViewById(R.id.record_send);
		TextView t = (TextView) headView.findViewById(R.id.clientrecod_content);
		table = (MyTableText) headView.findViewById(R.id.table);
		t.setText(clientRecord.getContent());
		t.setVisibility(View.GONE);
		// Content that holds either table tag goes to MyTableText, and anything else goes to the
		// plain TextView. For example, "x<table>y" shows in the table and "plain note" shows in
		// the text view, while the other view stays gone.
		if (clientRecord.getContent().contains("<table>")
				|| clientRecord.getContent().contains("</table>")) {
			table.setVisibility(View.VISIBLE);
			table.setText(clientRecord.getContent());
		} else {
			t.setVisibility(View.VISIBLE);
			t.setText(clientRecord.getContent());
		}

		commentsum = (TextView) headView
				.findViewById(R.id.ui_clientdetail_commentsum);
		topsum = (TextView) headView
				.findViewById(R.id.ui_clientdetail_praisecum);
		likeLayout = (LinearLayout) headView
				.findViewById(R.id.ui_clientdetail_praiselayout);
		likeLayout.setOnClickListener(this);

		icon = (ExpandImageView) headView.findViewById(R.id.crm_usericon);
		// The author's icon URL is looked up by creator id in MapAllMembers and passed along with
		// R.drawable.address_list_down.
		icon.loadImage(imgloader, MapAllMembers.getInstance().getMembersById(clientRecord.getCreatorId()).getUrl(),
				R.drawable.address_list_down);

		TextView name = (TextView) headView.findViewById(R.id.clientrecod_name);
		TextView date = (TextView) headView
				.findViewById(R.id.ui_clientdetail_comment_date);
		date.setVisibility(View.GONE);

		name.setText(MapAllMembers.getInstance().getApproverInfo(clientRecord.getCreatorId()).getName());
		log(clientRecord.getName());

		commentsum.setText(clientRecord.getCommentsum() + "");
		topsum.setText(clientRecord.getPraisesum() + "");

		record_detailes_layout.addView(listview);

		plus = (TextView) findViewById(R.id.plus);
		plus.setText(R.string.plus);
		plus.setTypeface(AppUtil.gettypeface(this));
		// The plus button is hidden but keeps a click listener. onClick has no case for its id, so
		// a click does nothing.
		plus.setVisibility(View.GONE);
		plus.setOnClickListener(this);

		comment = (TextView) headView.findViewById(R.id.ui_clientdetail_comment);
		praise = (TextView) headView.findViewById(R.id.ui_clientdetail_praise);
		comment.setText(R.string.crm_comment);
		// The label matches the record's current like state.
		if(clientRecord.isIspraise()){
			praise.setText(R.string.crm_praise_click);
		}else {
			praise.setText(R.string.crm_praise);
		}
		settexttypeface(comment, praise,back);
		send.setOnClickListener(this);
	}

	void getData() {
		showLoadBar();
		list = new ArrayList<ClientRecord>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request URL is the reply-list endpoint followed by the record id.
					conn = new HttpClientUtil(C.api.replylist
							+ clientRecord.getId());
					String jsonstring = conn.get();
					if (jsonstring != null) {
						// The response must hold a boolean "Flag" and a "Content" array whose
						// items carry Id, Date, Text, FromUserId, and Imgs and Files arrays of
						// objects with a "Path".
						JSONObject json = new JSONObject(jsonstring);
						Boolean flag = json.getBoolean("Flag");
						if (flag) {
							JSONArray jsonarray = json.getJSONArray("Content");
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject j = jsonarray.getJSONObject(i);
								ClientRecord clre = new ClientRecord(
										j.getString("Id"), j.getString("Date"),
										"", null, null, false,
										j.getString("Text"), 1, 1, "------","",j.getString("FromUserId"));

								JSONArray imgs = j.getJSONArray("Imgs");
								List<String> imglist = new ArrayList<String>();
								for (int k = 0; k < imgs.length(); k++) {
									imglist.add(imgs.getJSONObject(k).getString(
											"Path"));
								}
								JSONArray files = j.getJSONArray("Files");
								List<String> filelist = new ArrayList<String>();
								for (int k = 0; k < files.length(); k++) {
									filelist.add(files.getJSONObject(k)
											.getString("Path"));
								}

								list.add(clre);
							}
							handler.sendEmptyMessage(1);
						} else {
							// A false flag and a null response both send -1, which shows the
							// network-failure toast. Any exception, including a missing key, sends
							// -2, which only hides the load bar.
							handler.sendEmptyMessage(-1);
						}

					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.UiRecordDetailslist_back:
			// The result carries the record position, the like count as text, the comment count
			// and the like flag, under result code 5.
			Intent in = new Intent();
			in.putExtra("ok", "ok");
			in.putExtra("n", code);
			in.putExtra("topsum", topsum.getText().toString());
			in.putExtra("sum", clientRecord.getCommentsum());
			in.putExtra("istop", clientRecord.isIspraise());
			setResult(5, in);
			finish();
			break;

		case R.id.record_send:
			// Only the text field carries content; every other field is sent as an empty string.
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("Text", editmessage.getText().toString());
			map.put("ToUserId", "");
			map.put("Location", "");
			map.put("Device", "");
			map.put("Images", "");
			map.put("Files", "");
			map.put("Voice", "");

			// Empty text sends nothing and shows no load bar.
			if (!editmessage.getText().toString().equals("")) {
				showLoadBar();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.sendreply
									+ clientRecord.getId());
							String jsonstring = conn.post(map);
							if (jsonstring != null) {
								JSONObject jso = new JSONObject(jsonstring);
								boolean flag = jso.getBoolean("Flag");
								if (flag) {
									// The new reply has no id or date, and C.userId is its author.
									final ClientRecord clre = new ClientRecord("",
											"", "", null, null, false,
											editmessage.getText().toString(),
											1, 1, "------",
											"",C.userId);
									// Added on the main thread, just before message 2 refreshes
									// the adapter, so the list never changes under a layout pass.
									runOnUiThread(new Runnable() {
										public void run() {
											list.add(clre);
											handler.sendEmptyMessage(2);
										}
									});
								} else
									handler.sendEmptyMessage(-3);
							} else
								handler.sendEmptyMessage(-3);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-3);
						}
					}
				}).start();
			}
			break;
		case R.id.ui_clientdetail_praiselayout:
			showLoadBar();
			// A record that is already liked has its like removed by this click, and any other
			// record gets one added.
			if (clientRecord.isIspraise()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// istop=0 is sent both in the query string and in the posted map.
							conn = new HttpClientUtil(C.api.top +  clientRecord.getId()+"?istop=0");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("istop", 0);
							String jsonstring = conn.post(map);
							// When the response is null, message -1 hides the load bar.
							if (jsonstring != null) {
								JSONObject json = new JSONObject(jsonstring);
								if (json.getBoolean("Flag")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											praise.setText(R.string.crm_praise);
											// Example: "5" becomes "4".
											topsum.setText((Integer.parseInt(topsum.getText().toString())-1)+"");
											clientRecord.setIspraise(false);
											hideLoadBar();
										}
									});
								} else {
									// A false flag only hides the load bar, without the toast the
									// like branch shows.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hideLoadBar();
										}
									});
								}
							} else
								handler.sendEmptyMessage(-1);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// istop=1 adds the like and is sent in both the query string and the
							// body.
							conn = new HttpClientUtil(C.api.top +  clientRecord.getId()+"?istop=1");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("istop", 1);
							String jsonstring = conn.post(map);
							if (jsonstring != null) {
								JSONObject json = new JSONObject(jsonstring);
								if (json.getBoolean("Flag")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toast("成功");
											// Example: "4" becomes "5".
											topsum.setText((Integer.parseInt(topsum.getText().toString())+1)+"");
											praise.setText(R.string.crm_praise_click);
											clientRecord.setIspraise(true);
											hideLoadBar();
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toast("失败");
											hideLoadBar();
										}
									});
								}
							} else
								handler.sendEmptyMessage(-1);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					}
				}).start();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The same result is returned as with the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
			in.putExtra("ok", "ok");
			in.putExtra("n", code);
			in.putExtra("topsum", topsum.getText().toString());
			in.putExtra("sum", clientRecord.getCommentsum());
			in.putExtra("istop", clientRecord.isIspraise());
			setResult(5, in);
			finish();
		}
		// Returns super's result for every key, the back key included, after finish has already
		// been called.
		return super.onKeyDown(keyCode, event);
	}
}
