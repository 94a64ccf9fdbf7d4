/*
 * Collects free text and sends it either as user feedback or as an order rejection reason,
 * depending on the integer "type" intent extra. Feedback goes through onClick, then sendFeedBack,
 * then doTaskAsync, and its result arrives in onTaskComplete. A rejection goes through sendReject
 * to the order-manage model, whose callbacks pass through sendHandlerMessage into handler. A
 * successful rejection closes both this screen and UiOrderManageDeatils.
 */
package com.eltavik.emaster.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.model.Crm_Order_Manage_Model;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UiFeedback extends BaseUi implements View.OnClickListener {
    TextView title;
    RelativeLayout send;
    EditText edit;
    HttpClientUtil conn;
	String reply = "";
	/**
	 * rejectId and processId are filled only when type is 1, from the "rp" and "processId" extras;
	 * otherwise they stay empty.
	 */
	String rejectId = "";
	String processId = "";
	
	//填写反馈时type为0,填写驳回信息时type为1
	int type = 0;
	

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.faceback);
		// A missing extra means 0, which selects feedback; onClick sends anything other than 0
		// down the reject path, but only 1 sets the reject title, hint and ids.
		type = this.getIntent().getIntExtra("type", 0);
		TextView lab = (TextView) findViewById(R.id.feedback);
		send = (RelativeLayout) findViewById(R.id.sendfeedback);
		edit = (EditText) findViewById(R.id.editfeedback);
		title = (TextView) findViewById(R.id.uifaceback_title);
		send.setOnClickListener(this);
		lab.setText(R.string.back);
		lab.setTypeface(AppUtil.gettypeface(this));
		lab.setOnClickListener(this);
		if (type == 1) {
			title.setText("驳回信息");
			edit.setHint("请填写您驳回的理由(必填)");
			rejectId = getIntent().getStringExtra("rp");
			processId = getIntent().getStringExtra("processId");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			this.finish();
			break;
		case R.id.sendfeedback:
			// Text that isEntityString rejects blocks both paths before any request starts.
			if (!AppUtil.isEntityString(edit.getText().toString())) {
				toast("内容不能为空");
				break;
			}
			if (type == 0) {
				sendFeedBack();
			} else {
				sendReject();
			}
			break;
		}
	}

	@Override
	public void onTaskComplete(int taskId, String jsonResult) {
		super.onTaskComplete(taskId, jsonResult);
		System.out.println(taskId);
		hideLoadBar();
		if (jsonResult == null) {
			toast("网络错误");
			return;
		}
		try {

			JSONObject json = new JSONObject(jsonResult);
			if (json.getBoolean("Flag")) {
				edit.setText("");
				toast("提交成功");
			} else {
				toast("提交失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			toast("提交失败");
		}
	}

	/**
	 * Moves reject callbacks onto this Handler's looper so toasts and finish calls run there. what
	 * 1 toasts the server text and closes this screen and UiOrderManageDeatils; what 0 only toasts
	 * the error and leaves the screen open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				toast(msg.getData().getString("data"));
				LocationApplication.getInstance().finishActivity(
						UiOrderManageDeatils.class);
				UiFeedback.this.finish();
				break;
			case 0:
				toast(msg.getData().getString("data"));
				break;
			default:
				break;
			}
		};
	};

	void sendReject() {
		Crm_Order_Manage_Model.getInstance().order_Manage_Reject(rejectId,
				processId, edit.getText().toString(),
				new Crm_Order_Manage_Model.Crm_Order_manage_HttpRestulListener() {

					@Override
					public void reData(String restul) {
						sendHandlerMessage(1, restul);
					}

					@Override
					public void error(String msg) {
						sendHandlerMessage(0, msg);
					}
				});
	}
	//发送反馈
	void sendFeedBack() {
		// A 201-character entry is refused here and never reaches the server.
		if (edit.getText().toString().equals("")) {
			toast("请填写反馈");
			return;
		} else if (edit.getText().toString().length() > 200) {
			toast("超出200字限制");
			return;
		}
		// onTaskComplete hides this load bar on every outcome.
		showLoadBar();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", User.userid);
		map.put("Email", User.Email);
		map.put("Content", edit.getText().toString());
		map.put("Category", "");
		this.doTaskAsync(1036, C.api.sendfeedback, map, 1);
	}

	/**
	 * The type parameter becomes msg.what, and the text travels under the "data" key that
	 * handleMessage reads.
	 */
	void sendHandlerMessage(int type, String data) {
		Message m = new Message();
		m.what = type;
		Bundle b = new Bundle();
		b.putString("data", data);
		m.setData(b);
		handler.sendMessage(m);
	}
}
