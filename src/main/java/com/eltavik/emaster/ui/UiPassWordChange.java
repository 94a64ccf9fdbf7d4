/*
 * Password change form: the three fields are checked for empty input, then sent asynchronously
 * under task id 1040 to the change-password API with the user id appended. onTaskComplete reads
 * the JSON Flag from the reply and either closes the screen or reports failure.
 */
package com.eltavik.emaster.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UiPassWordChange extends BaseUi {
	
	TextView backView;
	EditText oldPsd,newPsd,confirmNewPsd;
	String oldPsdStr,newPsdStr,confirmNewPsdStr;
	Button submitBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_psd_change);
		oldPsd = (EditText)findViewById(R.id.old_psd_edit);
		newPsd = (EditText)findViewById(R.id.new_psd_edit);
		confirmNewPsd = (EditText)findViewById(R.id.new_psd_ok_edit);
		backView = (TextView)findViewById(R.id.psd_back);
		backView.setTypeface(gettypeface());
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitBtn = (Button)findViewById(R.id.sub_new_psd);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldPsdStr = oldPsd.getText().toString();
				newPsdStr = newPsd.getText().toString();
				confirmNewPsdStr = confirmNewPsd.getText().toString();
				
				// The fields are checked in order, and the first empty one shows its own prompt
				// and stops the submit.
				if(!AppUtil.isEntityString(oldPsdStr)){
					toast("请输入原密码");
					return;
				}
				if(!AppUtil.isEntityString(newPsdStr)){
					toast("请输入新密码");
					return;
				}
				if(!AppUtil.isEntityString(confirmNewPsdStr)){
					toast("请再次输入新密码");
					return;
				}
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("OldPassword", oldPsdStr);
				params.put("NewPassword", newPsdStr);
				params.put("ConfirmPassword", confirmNewPsdStr);
				showLoadBar();
				// Task id 1040 links this request to its case in onTaskComplete, and the URL ends
				// with the current user id.
				doTaskAsync(1040, C.api.changePsd + User.userid, params, 1);
			}
		});
	}
	
	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1040:
			Log.e("changePsd", C.api.changePsd + "<>" +result);
			// The load bar is hidden before parsing, so it goes away on both success and failure.
			hideLoadBar();
			try {
				// Flag true shows success and closes the screen; false shows failure. Unparsable
				// JSON or a missing Flag throws JSONException, which only prints a stack trace,
				// with no toast.
				JSONObject json = new JSONObject(result);
				boolean ok = json.getBoolean("Flag");
				if(ok){
					toast("提交成功");
					finish();
				}else{
					toast("提交失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
