package com.eltavik.emaster.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.eltavik.emaster.base.C;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次文件传输(上传或下载), 进度在主线程回调 updateprogress:
 * 0..99 进行中(re 为 ""), 100 完成(上传时 re 为服务器回复, 下载时为本地文件路径), -100 失败.
 * <ul>
 * <li>new UploadFile(localPath, url): 构造时就在后台线程开始 multipart 上传(见 UploadUtil).</li>
 * <li>new UploadFile() + downloadfile(url, fileName): 阻塞下载到 C.dirDownload + fileName.</li>
 * </ul>
 */
public class UploadFile {

	public interface updateprogress {
		void upProgress(Integer value, String re, TextView t);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private volatile updateprogress listener;
	private volatile TextView t;
	private int lastPercent = -1;
	/** 下载时服务器给出的大小; 回复没有长度时用它算百分比 */
	long size;

	public UploadFile() {
	}

	/** 开始上传 localPath 到 url */
	public UploadFile(final String localPath, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String re = UploadUtil.upload(new File(localPath), url, "", new UploadUtil.Progress() {
					@Override
					public void onProgress(long sent, long total) {
						progress(sent, total);
					}
				});
				if (re == null) {
					post(-100, "");
				} else {
					post(100, re);
				}
			}
		}, "upload").start();
	}

	public void setupProgreeslister(updateprogress l) {
		listener = l;
	}

	/** 显示进度的 TextView, 回调时原样带回 */
	public void sett(TextView t) {
		this.t = t;
	}

	public TextView gett() {
		return t;
	}

	/**
	 * 阻塞下载 url 到 C.dirDownload + fileName (在工作线程调用).
	 */
	public void downloadfile(String url, String fileName) {
		HttpURLConnection conn = null;
		File target = new File(C.dirDownload + fileName);
		File part = new File(C.dirDownload + fileName + ".part");
		try {
			part.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e("UploadFile", url + " -> " + code);
				post(-100, "");
				return;
			}
			long total = conn.getContentLength() > 0 ? conn.getContentLength() : size;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long read = 0;
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					read += len;
					progress(read, total);
				}
			} finally {
				out.close();
				in.close();
			}
			if (target.exists()) {
				target.delete();
			}
			if (!part.renameTo(target)) {
				post(-100, "");
				return;
			}
			post(100, target.getPath());
		} catch (Exception e) {
			Log.e("UploadFile", url + " failed", e);
			part.delete();
			post(-100, "");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 进行中的百分比最多报 99, 100 留给完成 */
	private void progress(long done, long total) {
		if (total <= 0) {
			return;
		}
		int percent = (int) Math.min(99, done * 100 / total);
		if (percent != lastPercent) {
			lastPercent = percent;
			post(percent, "");
		}
	}

	private void post(final int value, final String re) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				updateprogress l = listener;
				if (l != null) {
					l.upProgress(value, re, t);
				}
			}
		});
	}
}
