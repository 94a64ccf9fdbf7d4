/*
 * Shows a paged message history for one id fetched from the server. init maps the "url" extra to a
 * numeric type, then getData requests a page on a worker thread and passes the JSON checker's code
 * to messageHandler on the main thread. A 2003 result is parsed into mymessagelist and a fresh
 * MessageAdapter is set on the list; errors show a toast and undo the page step. Pulling down asks
 * for the next page.
 */
package com.eltavik.emaster.addressbook.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.addressbook.adapter.MessageAdapter;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiMessageRecard extends BaseUi {
	private TextView back;
	private PullToRefreshListView list;
	private MessageAdapter mAdapter;
	private HttpClientUtil conn;
	private String id;
	/**
	 * page starts at 1 and size fixes 20 records per request; both go into the query string.
	 */
	private int size = 20;
	private int page = 1;
	private String megtype;
	private MessageList mymessagelist = new MessageList();
	String type;
	/**
	 * Local handler code for an empty result, kept apart from the checker's codes 2001 to 2003.
	 */
	final int NO_MESSAGE = 10;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_messagerecard);
		init();
	}

	void init() {
		id = getIntent().getStringExtra("id");
		megtype = getIntent().getStringExtra("url");
		// Task, workflow and summary chats map to types "1", "2" and "3"; any other url maps to
		// "0".
		if (megtype.equals(C.CHAT_TASK)) {
			type = "1";
		} else if (megtype.equals(C.CHAT_WF)) {
			type = "2";
		} else if (megtype.equals(C.CHAT_SUMMARY)) {
			type = "3";
		} else {
			type = "0";
		}
		initView();
		getData();
	}

	void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (PullToRefreshListView) findViewById(R.id.message_recard_list);
		list.getRefreshableView().setDividerHeight(0);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Pulling down loads the next page; failures handled in messageHandler step page
				// back, so the same page is requested on the next pull.
				page++;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	void getData() {
		showLoadBar();
		// A missing or empty id stops before any request, and the load bar is hidden again.
		if (id == null || id.equals("")) {
			toast("未获取到id");
			hideLoadBar();
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Example: with page 2 and type "1", the request goes to C.api.getMessage + id +
				// "?page=2&size=20&type=1".
				conn = new HttpClientUtil(C.api.getMessage + id + "?page=" + page
						+ "&size=" + size + "&type=" + type);
				Logger.v("获取聊天记录网址：%s", conn.apiUrl);
				String result = conn.get();
				JsonUtil.checkJson(result, new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int code, String result) {
						Message m = new Message();
						Bundle b = new Bundle();
						switch (code) {
						case 2001:
							// 网络错误
							messageHandler.sendEmptyMessage(2001);
							break;

						case 2002:
							// 数据异常
							m.what = 2002;
							b.putString("content", result);
							m.setData(b);
							messageHandler.sendMessage(m);
							break;
						case 2003:
							m.what = 2003;
							// The result is parsed on the main thread when 2003 arrives, so the
							// list is filled just before the adapter is built.
							b.putString("content", result);
							m.setData(b);
							messageHandler.sendMessage(m);
							break;
						}
					}
				});

			}
		}).start();
	}

	void json(String json) {
		try {
			JSONObject mJson = new JSONObject(json);
			// The whole response text is searched for "没有消息" rather than one field, and a match
			// sends NO_MESSAGE instead of reading "Content".
			if (mJson.toString().contains("没有消息")) {
				messageHandler.sendEmptyMessage(NO_MESSAGE);
			} else {
				JSONArray jsonarr = mJson.getJSONArray("Content");
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject contentJson = jsonarr.getJSONObject(i);
					Model m = AddressbookUtil.getModelByMessageRecord(
							contentJson, megtype);
					// Each record is inserted at index 0, so records end up in reverse of their
					// array order and a later page lands above the ones already loaded.
					mymessagelist.add(0, m);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			messageHandler.sendEmptyMessage(2002);
		}
	}

	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every outcome first hides the load bar and ends the pull animation.
			hideLoadBar();
			list.onPullDownRefreshComplete();
			switch (msg.what) {
			case NO_MESSAGE:
				// 没有更多消息
				toast("没有更多消息");
				break;
			case 2001:
				toast("网络错误");
				// page only drops while above 1, so a failed first load stays on page 1.
				if (page > 1) {
					page--;
				}
				break;

			case 2003:
				json(msg.getData().getString("content"));
				// Each successful page builds a new adapter over the same growing list; its click
				// callbacks do nothing on this read-only screen.
				mAdapter = new MessageAdapter(UiMessageRecard.this,
						mymessagelist.getMap(), AddressbookMap.queue,
						new MessageAdapter.MessageClickCallBack() {

							@Override
							public void onsendErrorClick(Model data) {

							}

							@Override
							public void onMessageItemClick() {

							}

						});
				list.getRefreshableView().setAdapter(mAdapter);
				break;
			case 2002:
				toast("数据异常");
				if (page > 1) {
					page--;
				}
				break;
			}
		}

	};
	
}
