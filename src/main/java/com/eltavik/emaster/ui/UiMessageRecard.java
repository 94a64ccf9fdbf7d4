/*
 * Shows a pageable list of message records for the intent's id, filtered by a type code taken from
 * its url extra. getData fetches one page on a background thread and posts the outcome to handler
 * as 2001, 2002 or 2003. On 2003 the handler parses the page into the shared mymessagelist on the
 * main thread and rebuilds the adapter. Each pull-down advances page before fetching, and the
 * failure codes step it back.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.MessageAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.message.MessageList;
import com.eltavik.emaster.message.Model;
import com.eltavik.emaster.addressbook.util.MyExpression;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiMessageRecard extends BaseUi {
	private HttpClientUtil conn;
	private PullToRefreshListView list;
	private MessageAdapter mAdapter;
	/**
	 * page starts at 1 and only handler's failure cases lower it, never below 1.
	 */
	private int size = 20, page = 1;
	/**
	 * mymessagelist keeps every page parsed so far, since json only adds to it.
	 */
	private MessageList mymessagelist = new MessageList(), tempmymessagelist = new MessageList();
	final int NO_MESSAGE = 10;
	private String id;
	String type;
	private TextView back;
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_messagerecard);
		init();
	}

	void init() {
		// 接收参数
		id = getIntent().getStringExtra("id");
		String megtype = getIntent().getStringExtra("url");
		// Maps the url extra to the query's type: C.CHAT_TASK gives "1", C.CHAT_WF "2",
		// C.CHAT_SUMMARY "3", anything else "0".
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
		// 得到数据
		getData();
	}

	void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setText(R.string.back);
        back.setTypeface(gettypeface());
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		list = (PullToRefreshListView) this.findViewById(R.id.message_recard_list);
		list.getRefreshableView().setDividerHeight(0);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down loads the next page rather than reloading: from page 1 it requests
				// page 2, whose entries join those already shown.
				page++;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	void getData() {
		showLoadBar();
		// With no id no request starts, so the load bar shown above is hidden here directly.
		if(id!=null&&!id.equals("")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// With page 2 and type "1" this requests C.api.getMessage + id +
					// "?page=2&size=20&type=1".
					conn = new HttpClientUtil(C.api.getMessage + id + "?page=" + page + "&size="
							+ size + "&type=" + type);
					String result = conn.get();
					// The callback runs on this worker thread and only posts to handler, so the
					// list views are touched on the main thread.
					JsonUtil.checkJson(result, new JsonUtil.checkedJsonInterface() {
						
						@Override
						public void checkedJson(int code, String result) {
							Message message = new Message();
							Bundle bundle = new Bundle();
							switch (code) {
							case 2001:
								handler.sendEmptyMessage(2001);
								break;
							case 2003:
								message.what = 2003;
								// The page is parsed on the main thread when 2003 arrives, so the
								// list is filled just before the adapter is built.
								bundle.putString("content", result);
								message.setData(bundle);
								handler.sendMessage(message);
								break;
							case 2002:
								message.what = 2002;
								bundle.putString("content", result);
								message.setData(bundle);
								handler.sendMessage(message);
								break;
							}
						}
					});
				}
			}).start();
		}else{
			toast("未获取到id");
			hideLoadBar();
		}
	}

	void json(String json) {
		JSONObject mJson;
		try {
			mJson = new JSONObject(json);
			// This searches the whole serialized response text for the phrase, not one field;
			// the 2003 handler still builds the adapter, and NO_MESSAGE follows it.
			if (mJson.toString().contains("没有消息")) {
				handler.sendEmptyMessage(NO_MESSAGE);
			} else {
				JSONArray jsonarr = mJson.getJSONArray("Content");
				// Each entry goes in at index 0, so the array's last entry shows first and each
				// newer page sits above earlier ones.
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject contentJson = jsonarr.getJSONObject(i);
					Model model = new Model();
					// An entry is an image (type "2") only when its Content has both tags; the
					// tags are stripped from the shown text, while imgurl keeps the raw Content.
					if (contentJson.getString("Content").contains("[img]")
							&& contentJson.getString("Content").contains(
									"[/img]")) {
						model.setType("2");
					} else {
						model.setType("1");
					}
					model.setSending(false);
					model.setIssend(true);
					model.setMsgid(contentJson.getString("Id"));
					model.setMsgcontent(MyExpression.frommymsg(contentJson
							.getString("Content").replace("[img]", "")
							.replace("[/img]", "")));
					model.setSender(contentJson.getString("Sender"));
					model.setMsgdate(AppUtil.mytime(contentJson
							.getString("CreateDateTime")));
					model.setMsgid(System.currentTimeMillis()+"");
					model.setImgurl(contentJson.getString("Content"));
					mymessagelist.add(0, model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed page takes the same 2002 path as a data error, so page is stepped back
			// again.
			handler.sendEmptyMessage(2002);
		}
	}

	/**
	 * Every message, whatever its code, first hides the load bar and ends the pull-down animation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			list.onPullDownRefreshComplete();
			switch (msg.what) {
			case 2003:
				json(msg.getData().getString("content"));
				mAdapter = new MessageAdapter(mymessagelist, UiMessageRecard.this);
				((ListView) list.getRefreshableView()).setAdapter(mAdapter);
				break;
			case NO_MESSAGE:
				toast("没有更多消息");
				break;
			case 2002:
				// Stepping back lets the next pull retry the same page: a failed fetch of page 3
				// leaves page at 2.
				if (page > 1) page--;
				toast("数据异常");
				break;
			case 2001:
				if (page > 1) page--;
				toast("网络错误");
				break;
			}
		};
	};

}
