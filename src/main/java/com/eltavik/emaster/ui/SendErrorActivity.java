/*
 * Shows a dialog after an error that offers to restart the app or quit. OK shows the saved error
 * file path from the "msg" extra, starts the package's launch intent, re-initialises ErrorService
 * and closes the dialog a second later. Cancel closes the dialog at once, then two seconds later
 * stops ErrorService and kills the process. The back key behaves as Cancel.
 */
package com.eltavik.emaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eltavik.emaster.service.ErrorService;

public class SendErrorActivity extends Activity implements View.OnClickListener {
	
	private Button ok,cancel;
	/**
	 * The path of the saved error file, read from the "msg" extra and shown in the OK toast.
	 */
	private String error_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginoutinfo);
		
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		error_msg = getIntent().getStringExtra("msg");
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setFinishOnTouchOutside(false);		//设置点击窗口以外不销毁窗口
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:		//重启
			Toast.makeText(this, "错误文件保存在("+error_msg+")", Toast.LENGTH_LONG).show();
			System.out.println(error_msg);
			//启动一个Activity，该Activity要启动的应用的包名等信息在intent中被打包
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.eltavik.emaster.ui");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		//清除目标Activity之上的Activity
			startActivity(intent);
			ErrorService.getInstance().init();		//重新初始化ErrorService
			// The dialog closes one second after the relaunch has been started.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		case R.id.cancel:	//不重启
			// The stop and kill run two seconds after finish, through a Handler on the main
			// looper, so they still run once the activity is gone.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ErrorService.getInstance().stopSelf();		//停止service
					android.os.Process.killProcess(android.os.Process.myPid());		//结束该进程
				}
			}, 2000);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		//返回键等同于点击取消
			cancel.performClick();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
