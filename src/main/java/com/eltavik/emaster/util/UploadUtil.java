package com.eltavik.emaster.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 阻塞式文件上传(在工作线程调用): multipart/form-data POST, 文件放在 "Filedata" 部分,
 * 附加参数(非空时)放在 "userid" 部分. 返回: 2xx 时为回复正文, 其他状态或网络异常为 null.
 */
public class UploadUtil {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/** 上传进度: 已发送字节数和总字节数 */
	interface Progress {
		void onProgress(long sent, long total);
	}

	/**
	 * @param file 要上传的文件
	 * @param url 上传地址
	 * @param extra 附加参数(用户 id 或 ""), 作为表单字段 userid 发送
	 * @return 服务器回复, 失败为 null
	 */
	public static String uploadFile(File file, String url, String extra) {
		return upload(file, url, extra, null);
	}

	static String upload(File file, String url, String extra, Progress progress) {
		if (file == null || !file.isFile() || url == null) {
			return null;
		}
		String boundary = "----WorkhubBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			StringBuilder head = new StringBuilder();
			if (extra != null && extra.length() > 0) {
				head.append(PREFIX).append(boundary).append(LINE_END);
				head.append("Content-Disposition: form-data; name=\"userid\"").append(LINE_END).append(LINE_END);
				head.append(extra).append(LINE_END);
			}
			String name = file.getName().replace("\"", "");
			String mime = URLConnection.guessContentTypeFromName(name);
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"").append(name).append("\"")
					.append(LINE_END);
			head.append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append(LINE_END)
					.append(LINE_END);
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tailBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");
			long total = file.length();

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				if (progress != null) {
					progress.onProgress(sent, total);
				}
			}
			out.write(tailBytes);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e("UploadUtil", url + " -> " + code);
				return null;
			}
			return HttpClientUtil.readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e("UploadUtil", url + " failed", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
