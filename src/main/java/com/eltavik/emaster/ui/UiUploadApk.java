package com.eltavik.emaster.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包 (C.api.downLoadAPK) 到 SD 卡下载目录，显示进度，完成后询问是否安装。
 * 未登录时也可进入（BaseUi 白名单）。
 */
public class UiUploadApk extends BaseUi implements View.OnClickListener {
	TextView back, text;
	ProgressBar progress;
	File apk;
	volatile boolean canceled = false;

	/** what: 1 进度 (arg1 百分比)，2 完成，-1 失败 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;
			switch (msg.what) {
			case 1:
				progress.setProgress(msg.arg1);
				text.setText("正在下载 " + msg.arg1 + "%");
				break;
			case 2:
				progress.setProgress(100);
				text.setText("下载完成");
				showInstallDialog();
				break;
			case -1:
				text.setText("下载失败");
				toast("下载失败，请检查网络");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ui_upload_apk);
		back = (TextView) findViewById(R.id.upload_apk_back);
		text = (TextView) findViewById(R.id.upload_apk_text);
		progress = (ProgressBar) findViewById(R.id.upload_apk_progress);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		progress.setMax(100);
		String url = C.api.downLoadAPK;
		apk = new File(C.dirDownload, url.substring(url.lastIndexOf('/') + 1));
		text.setText("正在下载 0%");
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	/** 在后台线程里下载，进度和结果交给 handler */
	void download() {
		HttpURLConnection conn = null;
		try {
			apk.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(C.api.downLoadAPK).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				handler.sendEmptyMessage(-1);
				return;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					if (canceled)
						break;
					out.write(buf, 0, n);
					done += n;
					int p = total > 0 ? (int) (done * 100 / total) : 0;
					if (p != last) {
						last = p;
						handler.sendMessage(handler.obtainMessage(1, p, 0));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (canceled)
				apk.delete();
			else
				handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	void showInstallDialog() {
		new AlertDialog.Builder(this).setTitle("下载完成").setMessage("是否安装新版本?")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							toast("无法打开安装程序");
						}
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.upload_apk_back)
			finish();
	}

	/** 离开界面即取消下载 */
	@Override
	public void onDestroy() {
		canceled = true;
		super.onDestroy();
	}
}
