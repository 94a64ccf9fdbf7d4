// Stand-in for the outside image loader com.example.testimageloader.imgloader.ImageLoader (not
// served by any registry): loads an image from an http(s) URL (kept in a file cache under the
// app's cache dir) or from a local path on a background thread, keeps decoded bitmaps in memory,
// and shows the result in the view that last asked for that URL.
package com.example.testimageloader.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final int MAX_SIDE = 1024;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	final Context context;
	private final File cacheDir;
	private final LruCache<String, Bitmap> memory;
	private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	/** 每个 view 最后一次要显示的地址 (只在主线程读写) */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	ImageLoader(Context context) {
		this.context = context;
		this.cacheDir = new File(context.getCacheDir(), "imgloader");
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		this.memory = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount());
			}
		};
	}

	/**
	 * 在 view 中显示 url (http/https 地址, file:// 或本地路径) 的图片; 载入前和载入失败时显示 placeholder。
	 * 主线程调用。
	 */
	public void display(final ImageView view, final String url, int placeholder) {
		if (url == null || url.trim().length() == 0) {
			wanted.remove(view);
			view.setImageResource(placeholder);
			return;
		}
		Bitmap cached = memory.get(url);
		if (cached != null) {
			wanted.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		wanted.put(view, url);
		view.setImageResource(placeholder);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bm = load(url);
				main.post(new Runnable() {
					public void run() {
						if (bm != null) {
							memory.put(url, bm);
						}
						// view 已换成别的地址时不覆盖
						if (url.equals(wanted.get(view))) {
							wanted.remove(view);
							if (bm != null) {
								view.setImageBitmap(bm);
							}
						}
					}
				});
			}
		});
	}

	/** 清空文件缓存 (及内存中的图片), 之后同一地址重新下载, 例如头像换了之后 */
	public void flushFileCache() {
		memory.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private Bitmap load(String url) {
		try {
			File file;
			String lower = url.toLowerCase();
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				file = new File(cacheDir, md5(url));
				if (!file.isFile()) {
					download(url, file);
				}
			} else if (lower.startsWith("file://")) {
				file = new File(url.substring(7));
			} else {
				file = new File(url);
			}
			if (!file.isFile()) {
				return null;
			}
			return decode(file);
		} catch (Exception e) {
			Log.w(TAG, "cannot load " + url + ": " + e);
			return null;
		}
	}

	private void download(String url, File file) throws Exception {
		cacheDir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new java.io.IOException("HTTP " + code);
			}
			File tmp = File.createTempFile("img", ".tmp", cacheDir);
			InputStream in = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 按尺寸缩小到长边不超过 MAX_SIDE */
	private static Bitmap decode(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		int sample = 1;
		while (o.outWidth / sample > MAX_SIDE || o.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options d = new BitmapFactory.Options();
		d.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), d);
	}

	private static String md5(String s) throws Exception {
		byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
		StringBuilder sb = new StringBuilder();
		for (byte b : h) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 把地址中的空格、控制字符和非 ASCII 字符按 UTF-8 转成 %XX */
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
