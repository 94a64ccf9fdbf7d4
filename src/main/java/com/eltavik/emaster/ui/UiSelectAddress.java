/*
 * Lets the user pick one of a client's contact entries and link it to a chance. init reads the
 * chanceid and clientid extras, wires the views and starts getData. getData fetches the entries on
 * a worker thread into addresslist, and the shared handler builds the adapter on the UI thread. A
 * tap records the chosen position in the adapter. The confirm button runs sendData, whose success
 * code closes the screen with result code 5.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.adapter.SelectAddressAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiSelectAddress extends BaseUi {
	/**
	 * Replaced by each worker thread before its request, since getData and sendData both assign
	 * it.
	 */
	HttpClientUtil conn;
	SelectAddressAdapter selectAdapter;
	ListView mListView;
	String chanceId = "";
	String clientId = "";
	/**
	 * Filled only by getData's worker thread and read by the handler after message 1; a retry
	 * through error() appends to the same list without clearing it.
	 */
	private List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
	TextView selectOk, back;

	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		init();

	}

	void init() {
		// Either extra may be null when the caller omits it; both are concatenated into request
		// URLs as they are.
		chanceId = getIntent().getStringExtra("chanceid");
		clientId = getIntent().getStringExtra("clientid");
		initview();
		getData();
	}

	void initview() {
		mListView = (ListView) findViewById(R.id.listview_layout);
		selectOk = (TextView) findViewById(R.id.uinewaddress_ok);
		back = (TextView) findViewById(R.id.uinewaddress_back);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectOk.setText(R.string.ok_send);
		selectOk.setTypeface(gettypeface());
		selectOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter keeps the selected position; sendData reads it back through
				// getCheckId to build the request path.
				selectAdapter.setChechId(position);
			}
		});
	}

	private void sendData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The selected check id goes into the path and the chance id into the query;
					// the POST body is an empty map.
					conn = new HttpClientUtil(C.api.relevancyChance + selectAdapter.getCheckId() + "?chanceid="
							+ chanceId);
					String result = conn.post(new HashMap<String, Object>());
					// Result codes: a null response gives -3, Flag false gives 0 and Flag true
					// gives 2; any exception, including a missing Flag, gives -1.
					if (result == null) {
						handler.sendEmptyMessage(-3);
					} else {
						JSONObject obj = new JSONObject(result);
						boolean flag = obj.getBoolean("Flag");
						if (!flag) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}).start();

	}

	void getData() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.getclientaddress + "id=" + clientId + "&type=1");
					String result = conn.get();
					// Unlike sendData, a null response here maps to code 0, which shows the
					// tap-to-reload view.
					if (result == null) {
						handler.sendEmptyMessage(0);
					} else {
						JSONObject addressjson = new JSONObject(result);
						boolean flag = addressjson.getBoolean("Flag");
						if (!flag) {
							handler.sendEmptyMessage(0);
						} else {
							JSONObject jsoncontent = addressjson.getJSONObject("Content");
							JSONArray arr = jsoncontent.getJSONArray("List");
							// Every element needs all listed keys and a Link object with six
							// contact keys. One missing key throws JSONException and reports -1,
							// with the earlier entries already added.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = arr.getJSONObject(i);
								addresslist.add(new Crm_address_model(temp.getString("Id"), temp.getString("Name"), temp
										.getString("EnName"), temp.getString("Job"), temp.getString("Com"), temp
										.getString("Avatar"), temp.getJSONObject("Link").getString("Tel"), temp
										.getJSONObject("Link").getString("Mobile"), temp.getJSONObject("Link")
										.getString("Email"), temp.getJSONObject("Link").getString("Weixin"), temp
										.getJSONObject("Link").getString("Weibo"), temp.getJSONObject("Link").getString(
										"Qq")));
							}
							// Sent only after the loop, so the handler sees the complete list.
							handler.sendEmptyMessage(1);
						}
					}

				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code hides the load bar, including codes from sendData, which never showed it.
			hideLoadBar();
			super.handleMessage(msg);
			switch (msg.what) {
			case -3:
				toast("提交失败");
				break;
			case -1:
				toastJsonError();
				break;
			case 0:
				toastHttpError();
				error();
				break;
			case 2:
				toast("添加成功");
				Intent inn = new Intent();
				setResult(5, inn);
				finish();
				break;
			case 1:
				selectAdapter = new SelectAddressAdapter(UiSelectAddress.this, addresslist);
				mListView.setAdapter(selectAdapter);

				// With no entries the confirm button stops taking clicks, and an empty-state view
				// with a no-op click handler covers the list.
				if (addresslist.size() == 0) {
					selectOk.setClickable(false);
					shownomsgview(100, 0, R.id.listview_layout, R.id.nomsglayout, R.string.msg, "没有相关联系人", true,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the empty-state view; tapping it reruns getData and hides the view.
	 */
	void error() {
		shownomsgview(100, 0, R.id.listview_layout, R.id.nomsglayout, R.string.msg, "木有加载粗来，点击刷新", true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData();
						hidenomsgview();
					}
				});
	}

}
