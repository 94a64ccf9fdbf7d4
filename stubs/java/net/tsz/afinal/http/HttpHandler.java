// Stand-in for afinal's HttpHandler (not served by any registry): one running FinalHttp request on
// its own thread, done with HttpURLConnection. Callers keep it to stop() a download; the
// callback's methods are posted to the main looper.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHandler implements Runnable {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String url;
	private final AjaxParams params;
	private final File target;
	private final boolean resume;
	private final AjaxCallBack<Object> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;
	private long lastReport;

	/** params 为 null 时把 url 下载到 target (resume 时续传已有部分), 否则把 params 以 multipart 表单 post 到 url */
	@SuppressWarnings("unchecked")
	public HttpHandler(String url, AjaxParams params, File target, boolean resume, AjaxCallBack<?> callBack) {
		this.url = url;
		this.params = params;
		this.target = target;
		this.resume = resume;
		this.callBack = (AjaxCallBack<Object>) callBack;
	}

	/** 停止传输; 之后不再回调。续传下载保留已下载的部分 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (params == null) {
				download(conn);
			} else {
				upload(conn);
			}
		} catch (final Throwable e) {
			fail(e, 0, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void download(HttpURLConnection conn) throws IOException {
		long start = 0;
		if (resume && target.isFile() && target.length() > 0) {
			start = target.length();
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int code = conn.getResponseCode();
		if (code == 416 && start > 0) {
			// 服务器没有更多内容: 已下载完整
			report(start, start, true);
			succeed(target);
			return;
		}
		if (code >= 300) {
			fail(new IOException("HTTP " + code), code, conn.getResponseMessage());
			return;
		}
		boolean append = start > 0 && code == 206;
		if (!append) {
			start = 0;
		}
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// 非续传时先写临时文件, 完整后再改名, 以免半个文件被当作已下载
		File out = resume ? target : new File(target.getPath() + ".tmp");
		long length = conn.getContentLengthLong();
		long total = length < 0 ? -1 : start + length;
		long current = start;
		InputStream in = conn.getInputStream();
		OutputStream os = new FileOutputStream(out, append);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (stopped) {
					break;
				}
				os.write(buf, 0, n);
				current += n;
				report(total, current, false);
			}
		} finally {
			os.close();
			in.close();
		}
		if (stopped) {
			if (!resume) {
				out.delete();
			}
			return;
		}
		if (!resume) {
			target.delete();
			if (!out.renameTo(target)) {
				throw new IOException("cannot rename " + out + " to " + target);
			}
		}
		report(total, current, true);
		succeed(target);
	}

	private void upload(HttpURLConnection conn) throws IOException {
		String boundary = "----AjaxParams" + System.currentTimeMillis();
		List<byte[]> heads = new ArrayList<byte[]>();
		List<File> files = new ArrayList<File>();
		long total = 0;
		for (Map.Entry<String, File> e : params.files.entrySet()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8);
			heads.add(head);
			files.add(e.getValue());
			total += head.length + e.getValue().length() + 2;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF8);
		total += end.length;

		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		OutputStream os = conn.getOutputStream();
		long current = 0;
		try {
			byte[] buf = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				os.write(heads.get(i));
				current += heads.get(i).length;
				InputStream in = new FileInputStream(files.get(i));
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						if (stopped) {
							return;
						}
						os.write(buf, 0, n);
						current += n;
						report(total, current, false);
					}
				} finally {
					in.close();
				}
				os.write('\r');
				os.write('\n');
				current += 2;
			}
			os.write(end);
			current += end.length;
		} finally {
			os.close();
		}
		report(total, current, true);

		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = "";
		if (in != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			body = new String(bos.toByteArray(), UTF8);
		}
		if (code >= 300) {
			fail(new IOException("HTTP " + code), code, body);
		} else {
			succeed(body);
		}
	}

	private void report(long count, final long current, boolean force) {
		if (!callBack.isProgress()) {
			return;
		}
		long now = System.currentTimeMillis();
		if (!force && now - lastReport < callBack.getRate()) {
			return;
		}
		lastReport = now;
		final long c = count < 0 ? current : count;
		post(new Runnable() {
			public void run() {
				callBack.onLoading(c, current);
			}
		});
	}

	private void succeed(final Object result) {
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	private void fail(final Throwable t, final int errorNo, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}

	/** 停止后的回调一律丢弃 */
	private void post(final Runnable r) {
		if (stopped) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}

	/** 把 url 中的空格、控制字符和非 ASCII 字符按 UTF-8 转成 %XX, 其余 (含已有的 %XX) 不变 */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			int n = Character.charCount(cp);
			if (cp > 0x20 && cp < 0x7f) {
				sb.append((char) cp);
			} else {
				for (byte b : s.substring(i, i + n).getBytes(UTF8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
			i += n;
		}
		return sb.toString();
	}
}
