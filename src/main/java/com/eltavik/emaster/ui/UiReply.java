/*
 * A reply form built on the feedback layout. Its title, hint and button text are changed to reply
 * wording. Sending posts the typed text to the reply URL for the intent's "id" on a background
 * thread. On success it returns result code 222 with "ok" and the caller's "n" value, then closes;
 * on failure it stays open with a toast.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UiReply extends BaseUi implements View.OnClickListener{
	TextView sendtext,title;
	RelativeLayout send;
	EditText edit;
	HttpClientUtil conn;
	String id;
	/**
	 * The "n" extra, defaulting to 0, which is echoed back unchanged in the result intent.
	 */
	int code;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faceback);
		init();
	}
	
	void init(){
		initview();
		Intent in=getIntent();
		id=in.getStringExtra("id");
		code=in.getIntExtra("n", 0);
	}

	void initview(){
		sendtext=(TextView)findViewById(R.id.sendtext);
		title=(TextView)findViewById(R.id.uifaceback_title);
		send=(RelativeLayout)findViewById(R.id.sendfeedback);
		edit=(EditText)findViewById(R.id.editfeedback);
		edit.setHint("填写回复");
		title.setText("回复");
		sendtext.setText("发表回复");
		send.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendfeedback:
			// The network call runs off the main thread, and every UI change is posted back
			// through runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, Object> map=new HashMap<String, Object>();
					// Only Text carries user input; the other fields are sent as empty strings.
					map.put("Text", edit.getText().toString());
					map.put("ToUserId", "");
					map.put("Location", "");
					map.put("Device", "");
					map.put("Images", "");
					map.put("Files", "");
					map.put("Voice", "");
					try {
						conn=new HttpClientUtil(C.api.reply+id);
						String getmap=conn.post(map);
						// A null response is ignored and the screen stays open with no message.
						if(getmap!=null){
							JSONObject obj = new JSONObject(getmap);
							if(obj.getBoolean("Flag")){
								
								UiReply.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										toast("成功");
										Intent in=new Intent();
										in.putExtra("ok", "ok");
										in.putExtra("n", code);
										// The caller identifies this reply by result code 222 and
										// by its own "n" value.
										UiReply.this.setResult(222,in);
										finish();
									}
								});
							}else{
								UiReply.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										toast("失败");
									}
								});
							}
						}
					} catch (JSONException e) {
						// A malformed response is only printed; the user sees no message.
						e.printStackTrace();
					}
				}
			}).start();
			break;

		default:
			break;
		}
	}
}
