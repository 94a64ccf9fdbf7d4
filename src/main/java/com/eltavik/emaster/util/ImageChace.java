package com.eltavik.emaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.eltavik.emaster.base.C;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片读取与 SD 卡图片缓存（缓存目录 C.dircache）
 */
public class ImageChace {

	/**
	 * 外部存储根目录。C 的静态初始化会调用它，所以任何情况下都不抛异常。
	 */
	public static String getSDPath() {
		try {
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				return dir.getPath();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "/sdcard";
	}

	/**
	 * 下载网络图片（阻塞，工作线程调用），失败返回 null
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取本地图片文件，不存在或无法解码时返回 null
	 */
	public static Bitmap getbitBitmap(String localPath) {
		if (localPath == null || !new File(localPath).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(localPath);
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			return BitmapFactory.decodeFile(localPath, options);
		}
	}

	/**
	 * 按文件名从缓存目录读取图片
	 */
	public static Bitmap getbitBitmapforname(String fileName) {
		return getbitBitmap(C.dircache + fileName);
	}

	/**
	 * 把图片存入缓存目录 C.dircache（png 文件名存为 PNG，其余为 JPEG）
	 */
	public static void storeImageToSDCARD(Bitmap bitmap, String fileName) {
		Image.storeImageToSDCARD(bitmap, fileName, C.dircache);
	}
}
