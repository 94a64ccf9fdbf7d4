package com.eltavik.emaster.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.eltavik.emaster.ui.UiFilemain;

/**
 * 网盘传输服务: 网盘界面打开时启动, 让进程在上传下载进行时保持运行.
 * 传输本身由 UploadFile 在后台线程完成, 进度报给 UiFilemain.setup / setdown.
 */
public class FileService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	/**
	 * 上传 localPath 到 url, 进度报给 ui.setup(percent, localPath, t, re).
	 */
	public static UploadFile addupload(final String localPath, String url, final UiFilemain ui) {
		UploadFile up = new UploadFile(localPath, url);
		up.setupProgreeslister(new UploadFile.updateprogress() {
			@Override
			public void upProgress(Integer value, String re, TextView t) {
				ui.setup(value, localPath, t, re);
			}
		});
		return up;
	}

	/**
	 * 下载 url 到 C.dirDownload + name, size 为服务器给的大小; 进度报给 ui.setdown(percent, name, t, re).
	 */
	public static UploadFile adddownload(final String url, final String name, long size, final UiFilemain ui) {
		final UploadFile down = new UploadFile();
		down.size = size;
		down.setupProgreeslister(new UploadFile.updateprogress() {
			@Override
			public void upProgress(Integer value, String re, TextView t) {
				ui.setdown(value, name, t, re);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				down.downloadfile(url, name);
			}
		}, "download").start();
		return down;
	}
}
