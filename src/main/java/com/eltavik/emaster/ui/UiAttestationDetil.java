/*
 * Shows one attestation record, read from the server by the id and key extras of the launching
 * intent. A worker thread fetches the JSON and stores name, number and imgPath in fields, then
 * posts a result code to the main-thread handler. On success the handler fills the two text views
 * and starts a second worker thread. That thread downloads the image from imgPath and posts it
 * back to the ImageView. initView must run before getData, because the handler writes to the views
 * that initView looks up.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.ImageChace;

import org.json.JSONException;
import org.json.JSONObject;

public class UiAttestationDetil extends BaseUi {
	TextView back, call;
	String key, id;
	ImageView img;// 盖章样本
	TextView Tname, Tnumber;

	String name, number,imgPath;

	HttpClientUtil conn;
	Bitmap bp;// 加载得到的图片
	ImageLoader imageLoader;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_attestation_detile);
		init();
	}

	/**
	 * Reads the extras first, because getData builds its request URL from key and id.
	 */
	void init() {
		id = getIntent().getStringExtra("id");
		key = getIntent().getStringExtra("key");
		initView();
		imageLoader = ImageLoaderFactory.create(this);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		call = (TextView) findViewById(R.id.dianhua);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				startActivity(new Intent("android.intent.action.DIAL", Uri
						.parse("tel:400-000-0000")));
			}
		});
		settexttypeface(back,call);
		getData();
	}

	void initView() {
		this.Tname = (TextView) findViewById(R.id.attestation_detile_name);
		this.Tnumber = (TextView) findViewById(R.id.attestation_detile_number);
		this.img = (ImageView) findViewById(R.id.attestation_detile_img);

	}

	/**
	 * Only result codes cross back to the main thread. 2001 means get() returned null. 2002 means
	 * the body did not parse or lacked Name, Code or Path. 2003 is sent after all three fields are
	 * stored.
	 */
	void getData() {
		this.showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				conn = new HttpClientUtil(C.api.sendCA + key
						+ "/Register/CADetsil" + "?id=" + id);
				String result = conn.get();
				try {
					System.out.println(result);
					if (result == null) {
						handler.sendEmptyMessage(2001);
					} else {
						JSONObject json = new JSONObject(result);
						name = json.getString("Name");
						number = json.getString("Code");
						imgPath = json.getString("Path");
						handler.sendEmptyMessage(2003);
					}

				} catch (JSONException e) {// 数据异常
					handler.sendEmptyMessage(2002);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This handler is built while the activity is created, so handleMessage runs on the UI thread
	 * and may touch views. The loading bar is hidden for every code.
	 */
	Handler handler = new Handler() {
		@SuppressLint({ "NewApi", "NewApi" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();

			switch (msg.what) {
			case 2001:
				toast("网络异常");
				break;

			case 2002:
				toast("数据异常");
				break;

			// The image is loaded only after success, because imgPath is assigned just before 2003
			// is sent.
			case 2003:
				Tname.setText("公司名称：" + name);
				Tnumber.setText("机构代码：" + number);
				getImg();
				break;

			}
		}

	};

	/**
	 * setImageBitmap is posted through the handler so the view changes on the main thread. On any
	 * exception the trace is printed and the image stays as laid out.
	 */
	void getImg() {
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					bp = ImageChace.getHttpBitmap(imgPath);
					handler.post(new Runnable() {
						public void run() {
							img.setImageBitmap(bp);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
