/*
 * Shows one contact's profile and offers call, SMS and chat actions for that contact. init reads
 * id, url and type from the launching intent, finds the views, wires the buttons and starts
 * loading the avatar. getdata then fetches the contact's JSON on a worker thread, stores its
 * fields and posts what 1 or 0 to messageHandler, which on the main thread fills the name, email,
 * initial and detail rows or toasts and closes. The call and SMS buttons read PhoneNumber from
 * that load, so before it arrives they report that no number exists.
 */
package com.eltavik.emaster.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.addressbook.ui.AddressBook;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.HttpClientUtil;

import org.json.JSONObject;

public class FraguserDetail extends BaseUi implements View.OnClickListener {
	ExpandImageView img;
	ImageLoader imageLoader;
	Button phone, message, msg;
	TextView name, email, back, userdetail_icon;
	LinearLayout root;
	ScrollView scr;
	AddressBook addfrg;
	HttpClientUtil conn;
	/**
	 * Written by getdata's worker thread and read afterwards by messageHandler and onClick.
	 */
	String id, Email, TelPhone, PhoneNumber, Description, url, username, Position;
	private String type; // when "1", the chat button only closes this screen

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetail);
		// init must run first: it sets id, which getdata puts in the request URL, and finds the
		// views the handler fills.
		init();
		getdata();
	}

	/**
	 * 获取二维码传来的值
	 */
	private void setDataFromScan() {
		try {
			// Defaults to 10, so the branch runs when scanTag is absent or equals 10 and a scan
			// string is present.
			int scanFlag = getIntent().getIntExtra("scanTag", 10);
			String newResult = getIntent().getStringExtra("scan");
			if (scanFlag == 10 && newResult != null) {
				// Fewer than eight pieces, or a piece shorter than its dropped prefix, throws and
				// lands in the catch below without changing any view.
				String[] mecard = newResult.split(";", 1000);
				String username = mecard[0].substring(2);
				String position = mecard[1].substring(6);
				String useremail = mecard[2].substring(6);
				String contact = mecard[3].substring(4);
				String tel = mecard[4].substring(4);
				String mobileTel = mecard[5].substring(4);
				String word_addr = mecard[6].substring(4);
				String note = mecard[7].substring(5);
				this.name.setText(username);
				this.email.setText(useremail);
				this.userdetail_icon.setText(username.substring(0, 1));
				addview("职务", position);
				addview("签名", "");
				addview("介绍", this.Description);
				addview("电话", note);
				addview("手机", tel);
				addview("企业邮箱", useremail);
				scr.setVisibility(View.VISIBLE);
				return;
			}
		} catch (Exception e) {
			Log.e("ScanExp", e.getMessage() + "<>" + e.getCause());
		}
	}

	void init() {
		imageLoader = ImageLoaderFactory.create(this);
		Intent in = getIntent();
		id = in.getStringExtra("id");
		url = in.getStringExtra("url");
		type = in.getStringExtra("type");

		scr = (ScrollView) findViewById(R.id.userdetail_scr);
		root = (LinearLayout) findViewById(R.id.userdetailroot);
		img = (ExpandImageView) findViewById(R.id.network_image_userdetail);
		userdetail_icon = (TextView) findViewById(R.id.userdetail_icon);
		name = (TextView) findViewById(R.id.userdetail_name);
		email = (TextView) findViewById(R.id.userdetail_email);
		phone = (Button) findViewById(R.id.phonebtn);
		message = (Button) findViewById(R.id.messagebtn);
		msg = (Button) findViewById(R.id.msgbtn);
		phone.setText(R.string.phone);
		phone.append(" 打电话");
		phone.setTypeface(gettypeface());
		phone.setOnClickListener(this);
		message.setText(R.string.message);
		message.append(" 发短信");
		message.setTypeface(gettypeface());
		message.setOnClickListener(this);
		msg.setText(R.string.msg);
		msg.append(" 聊天");
		msg.setTypeface(gettypeface());
		msg.setOnClickListener(this);
		// Hides the call, SMS and chat buttons when the profile is the signed-in user's own; a
		// null id never matches.
		if (User.userid.equals(id)) {
			findViewById(R.id.btn_layout).setVisibility(View.GONE);
		}
		showScanResult();
		back = (TextView) findViewById(R.id.userdetail_back);
		back.setOnClickListener(this);

		// Shows address_list_down as the placeholder until the image at url loads.
		img.loadImage(imageLoader, url, R.drawable.address_list_down);
		img.setVisibility(View.VISIBLE);
		this.settexttypeface(this.back);
	}

	private void showScanResult() {
	}

	/**
	 * Appends one label-value row to root, so rows appear in call order; null, empty or the text
	 * "null" (what org.json's getString returns for a JSON null) shows "<无>".
	 */
	void addview(String key, String value) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.userdetail_item, null);
		TextView t1 = (TextView) view.findViewById(R.id.userdetail_item_t1);
		TextView t2 = (TextView) view.findViewById(R.id.userdetail_item_t2);
		t1.setText(key + "：");
		if (value == null || value.equals("null") || value.equals("")) {
			value = "<无>";
		}
		t2.setText(value);
		root.addView(view);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; what 0 also closes the screen, while what -1 leaves it open.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				toast("数据错误");
				hideLoadBar();
				finish();
				break;
			case -1:
				toast("网络错误");
				hideLoadBar();
				break;
			case 1:
				hideLoadBar();
				name.setText(username);
				email.setText(Email);
				// Uses the first character of the name as the avatar initial.
				userdetail_icon.setText(username.substring(0, 1));
				addview("职务", Position);
				addview("签名", "");
				addview("介绍", Description);
				addview("电话", TelPhone);
				addview("手机", PhoneNumber);
				addview("企业邮箱", Email);
				scr.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	void getdata() {
		// The load bar is shown before the thread starts; each path through run posts exactly one
		// message, and every handled case hides it.
		showLoadBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// id is appended to the endpoint as is, so a missing extra yields a URL ending
					// in "null".
					conn = new HttpClientUtil(C.api.userdetail + id);
					String json = conn.get();
					JSONObject myjson = new JSONObject(json);
					// getString throws if any key is absent, so a single missing field sends what
					// 0 and closes the screen.
					username = myjson.getString("Name");
					Position = myjson.getString("Position");
					Email = myjson.getString("Email");
					TelPhone = myjson.getString("Telphone");
					PhoneNumber = myjson.getString("PhoneNumber");
					Description = myjson.getString("Description");
					messageHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					messageHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userdetail_back:
			this.finish();
			break;
		case R.id.phonebtn:
			if (C.DBG)
				Log.i("电话号", PhoneNumber);
			// The "null" check catches a JSON null stored by the load.
			if (PhoneNumber == null || PhoneNumber.equals("null")) {
				toast("电话号码不存在，无法拨打");
			} else {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + PhoneNumber));
				startActivity(intent);
			}

			break;
		case R.id.messagebtn:
			if (PhoneNumber == null || PhoneNumber.equals("null")) {
				toast("电话号码不存在，无法发送");
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + PhoneNumber));
				startActivity(intent);
			}

			break;
		case R.id.msgbtn:
			// With any other type, the chat screen is opened for this contact before this one
			// closes.
			if (type.equals("1")) {
				this.finish(false);
				break;
			}
			Intent intent = new Intent();
			// The contact id is passed both as id and as Revice, with the private-chat URL and the
			// display name.
			intent.putExtra("id", id);
			intent.putExtra("url", C.CHAT_PRIVATE);
			intent.putExtra("name", username);
			intent.putExtra("Revice", id);
			intent.setClass(this, UiMessage.class);
			this.startActivity(intent);
			this.finish(false);
			break;
		}
	}
}
