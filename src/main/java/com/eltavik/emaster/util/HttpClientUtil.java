package com.eltavik.emaster.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 阻塞式 HTTP 请求（在工作线程调用）。请求体为表单编码（application/x-www-form-urlencoded，UTF-8）。
 * 返回：2xx 时为回复正文；HTTP 401 时为字符串 "401"；其他状态或网络异常时为 null。
 * PATCH：HttpURLConnection 不支持，改为 POST 并带请求头 "X-HTTP-Method-Override: PATCH"。
 */
public class HttpClientUtil {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public String apiUrl;

	public HttpClientUtil(String url) {
		this.apiUrl = url;
	}

	public String get() {
		return request("GET", null, null);
	}

	public String post(Map<String, ?> map) {
		return request("POST", null, map);
	}

	public String put(Map<String, ?> map) {
		return request("PUT", null, map);
	}

	public String patch(Map<String, ?> map) {
		return request("POST", "PATCH", map);
	}

	public String delete() {
		return request("DELETE", null, null);
	}

	private String request(String method, String override, Map<String, ?> map) {
		if (apiUrl == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escapeUrl(apiUrl)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			if (override != null) {
				conn.setRequestProperty("X-HTTP-Method-Override", override);
			}
			if ("POST".equals(method) || "PUT".equals(method)) {
				byte[] body = formBody(map).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return "401";
			}
			if (code < 200 || code >= 300) {
				Log.e("HttpClientUtil", method + " " + apiUrl + " -> " + code);
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e("HttpClientUtil", method + " " + apiUrl + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * key=value&...，null 值发送为空串
	 */
	private static String formBody(Map<String, ?> map) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, ?> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String key = e.getKey() == null ? "" : e.getKey();
			String value = e.getValue() == null ? "" : e.getValue().toString();
			sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 地址里的中文、空格等非法字符按 UTF-8 百分号编码，已编码的 %XX 保持不变
	 */
	private static String escapeUrl(String url) throws Exception {
		String legal = "-._~:/?#[]@!$&'()*+,;=%";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c < 0x80 && (Character.isLetterOrDigit(c) || legal.indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/** 读完整个流(UTF-8)并关闭它 */
	static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
