package com.eltavik.emaster.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步显示图片：网络地址或本地路径，加载前显示占位图，结果按地址缓存在内存
 */
public class ImageManager {
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	private static Imgchace cache = new Imgchace();
	private static Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 View 最后请求的地址 */
	private static Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageManager() {
	}

	public static ImageManager from(Context context) {
		return new ImageManager();
	}

	/**
	 * width、height 为显示尺寸（像素），-1 表示不限；加载完成时若该 View 已换了地址则不再设置
	 */
	public void displayImage(final ImageView view, final String url, int placeholderRes,
			final int width, final int height) {
		if (view == null) {
			return;
		}
		requested.put(view, url);
		Bitmap cached = url == null ? null : cache.getBitmap(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(placeholderRes);
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = url.startsWith("http") ? ImageChace.getHttpBitmap(url) : Image.Bytes2Bimap(url);
				if (bm == null) {
					return;
				}
				int max = Math.max(width, height);
				if (max > 0) {
					bm = Image.getmyimg(bm, max, 0);
				}
				cache.putBitmap(url, bm);
				final Bitmap result = bm;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(requested.get(view))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
