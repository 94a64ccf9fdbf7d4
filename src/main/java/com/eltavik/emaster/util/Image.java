package com.eltavik.emaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片的读取、缩放与保存
 */
public class Image {

	/**
	 * 读取本地图片（大图按 2 的幂缩小到长边不超过 1280 像素），失败返回 null
	 */
	public static Bitmap Bytes2Bimap(String filePath) {
		if (filePath == null || !new File(filePath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 把图片缩放到长边不超过 maxSize，并旋转 degree 度（0 为不旋转）
	 */
	public static Bitmap getmyimg(Bitmap bitmap, int maxSize, int degree) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.max(w, h) > maxSize ? (float) maxSize / Math.max(w, h) : 1f;
		if (scale == 1f && degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	public static Bitmap getImgBimap(String path) {
		return Bytes2Bimap(path);
	}

	/**
	 * 把图片保存为 dir 下的 fileName（png 文件名存为 PNG，其余为 JPEG），bitmap 为 null 时不保存
	 */
	public static void storeImageToSDCARD(Bitmap bitmap, String fileName, String dir) {
		if (bitmap == null || fileName == null || dir == null) {
			return;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			boolean png = fileName.toLowerCase().endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
