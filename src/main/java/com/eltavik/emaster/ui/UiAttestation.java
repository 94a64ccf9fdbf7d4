/*
 * Organisation certification screen: the user enters a name and a code, picks a licence image and
 * submits them. The picked image is checked for size, previewed and uploaded at once; a successful
 * upload stores the server path in imgPath. The send button works only after checkInput passes,
 * and sendCA then posts the form on a worker thread. Worker threads report back through the
 * handler, which hides the load bar and shows the outcome; getData can likewise fetch saved
 * details and fill the form.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.file.FileUtils;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.util.JsonUtil;
import com.eltavik.emaster.util.UploadFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *认证页面
 */
public class UiAttestation extends BaseUi implements View.OnClickListener{
	EditText name,number;
	Button send;
	TextView showMsg,upLoad,back,dianhua;
	String id;
	int code;
	ExpandImageView img;
	ImageLoader imageLoader;
	/**
	 * Shared by sendCA and getData; each background thread assigns a new client here before using
	 * it.
	 */
	HttpClientUtil  conn;
	/**
	 * When key is set, it takes the place of id in the sendCA URL.
	 */
	String key;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread, where
	 * the worker threads post their results. Message 2 carries the detail JSON in its bundle under
	 * result. Messages 2001 to 2003 are result codes passed on from JsonUtil.checkJson, or errors
	 * from getData.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideLoadBar();
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				
				try {
					JSONObject json = new JSONObject(msg.getData().getString("result"));
					name.setText(json.getString("Nmae"));
					number.setText(json.getString("Code"));
					showMsg.setText(json.getString("Comment"));
					img.loadImage(imageLoader, json.getString("Path"), R.drawable.example);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// After a successful submission the button is relabelled and made unclickable, which
			// stops further sends.
			case 2003:
				toast("操作成功");
				send.setText("正在认证");
				send.setClickable( false);
				break;
			case 2001:
				toast("网络错误");
				break;
			case 2002:
				toast("操作失败");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Server-side path returned by the upload. It stays null until an upload succeeds, and
	 * checkInput refuses to send while it is null.
	 */
	String imgPath;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_attestation);
		init();
	}
	void init() {
		id = getIntent().getStringExtra("id");
		code = getIntent().getIntExtra("code", 0);
		imageLoader=ImageLoaderFactory.create(this);
		initView();
		key=getIntent().getStringExtra("key");
	}
	void initView() {
		name = (EditText) findViewById(R.id.attestation_name);
		number = (EditText) findViewById(R.id.attestation_number);
		send = (Button) findViewById(R.id.attestation_send);
		img = (ExpandImageView) findViewById(R.id.attestation_img);
		img.Isround(false);
		upLoad = (TextView) findViewById(R.id.attestation_upload_img);
		showMsg = (TextView) findViewById(R.id.showmsg);
		back=(TextView) findViewById(R.id.back);
		dianhua=(TextView) findViewById(R.id.dianhua);
		upLoad.setOnClickListener(this);
		send.setOnClickListener(this);
		back.setOnClickListener(this);
		dianhua.setOnClickListener(this);
		this.settexttypeface(back,dianhua);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.dianhua:
			startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000")));
			break;
		case R.id.attestation_upload_img:
			showChooser();
			break;
		case R.id.attestation_send:
			if (checkInput()) {
				sendCA();
			}
			break;
		}
	}
	/**
	 * Checks the fields in order and toasts only the first one missing. It returns true only when
	 * name and code are non-empty and an image has been uploaded.
	 */
	boolean checkInput() {
		boolean b=false;
		if (name.getText().toString().equals("")) {
			toast("请填写机构名称");
		} else if (number.getText().toString().equals("")) {
			toast("请填写机构代码");
		} else if (imgPath == null) {
			toast("请上传营业执照");
		} else
			b = true;
		return b;
	}

	/**
	 * The listener value is -100 on failure and 100 on completion; other values are ignored. On
	 * completion an empty response changes nothing; otherwise Flag true stores Content as imgPath.
	 */
	void upLoad(String path) {
		showLoadBar();
		UploadFile up = new UploadFile(path, C.api.sendfile);
		up.setupProgreeslister(new UploadFile.updateprogress() {

			@Override
			public void upProgress(Integer value, String re,TextView t) {
				switch (value) {
				case -100:
					hideLoadBar();
					log("/**", re);
					toast("上传失败");
					break;
				case 100:
					hideLoadBar();
					log("/**", re);
					System.out.println(re);
					if (!"".equals(re)) {
						try {
							JSONObject fileJson=new JSONObject(re);
							if (fileJson.getBoolean("Flag")) {
								toast("上传成功");
								imgPath = fileJson.getString("Content");
							}else{
								toast("上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("上传失败");
						}
					}
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A result is handled only when it is OK and carries data; requestCode is not checked. A file
	// longer than the byte limit is rejected before upload, and that return skips the super call.
	// Any exception, for example from a URI that cannot be resolved, is swallowed, and no upload
	// starts.
	if (resultCode == Activity.RESULT_OK && data != null) {
	    Uri uri = data.getData();
	    try {
	    	String path = FileUtils.getPath(this, uri);
	    	File tempfile = new File(path);
	    	if (tempfile.length() > 9480000L) {
				toast("请选择小于10M的文件");
				return;
			}
	    	toast("正在上传文件");
			img.setImageBitmap(ImageChace.getbitBitmap(path));
			upLoad(path);
	    } catch (Exception e) {
	        }

	    }    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	private void showChooser() {
	    Intent intent = new Intent("android.intent.action.GET_CONTENT");
	    intent.setType("image/*");
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    try {
	        // Request code 2 marks this chooser; onActivityResult does not check it.
	        startActivityForResult(Intent.createChooser(intent, "选择文件"), 2);
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
	    }
	}
	/**
	 * The URL uses key when it is set and id otherwise. The response is sorted by
	 * JsonUtil.checkJson, and only codes 2001, 2002 and 2003 reach the handler.
	 */
	void sendCA() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				if (key!=null) {
					conn = new HttpClientUtil(C.api.sendCA + key+"/Register/CA/android");
				}else{
					conn = new HttpClientUtil(C.api.sendCA + id+"/Register/CA/android");
				}
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", "");
				map.put("CompanyName", UiAttestation.this.name.getText().toString());
				map.put("CompanyCode", number.getText().toString());
				map.put("IconImg", imgPath);
				result = conn.post(map);

				JsonUtil.checkJson(result,new JsonUtil.checkedJsonInterface() {
					
					@Override
					public void checkedJson(int code, String result) {
						System.out.println(result);
						switch (code) {
						case 2003:
							handler.sendEmptyMessage(2003);
							break;
						case 2002:
							handler.sendEmptyMessage(2002);
							break;
						case 2001:
							handler.sendEmptyMessage(2001);
							break;
						default:
							break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A null response posts 2001, and a response that does not parse as a JSON object posts 2002.
	 * Otherwise the raw text goes to the handler as message 2, which parses it again to fill the
	 * form.
	 */
	void getData() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				conn = new HttpClientUtil(C.api.sendCA+key+"/Register/CADetsil?id=" + id);
				String result=conn.get();
				try {
					System.out.println(result);
					if (result == null) {
						handler.sendEmptyMessage(2001);
					} else {
						new JSONObject(result);
						Message m=new Message();
						Bundle b=new Bundle();
						b.putString("result", result);
						m.setData(b);
						m.what=2;
						handler.sendMessage(m);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(2002);
					e.printStackTrace();
				}
			}
		}).start();
	}

}
