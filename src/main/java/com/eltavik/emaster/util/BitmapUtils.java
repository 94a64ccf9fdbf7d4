package com.eltavik.emaster.util;

import android.graphics.Bitmap;

import com.eltavik.emaster.base.C;

import java.io.File;

/**
 * 位图存文件（上传前使用）
 */
public class BitmapUtils {

	/**
	 * 把位图存为缓存目录下的 fileName 并返回该文件
	 */
	public static File saveBitmapFile(Bitmap bitmap, String fileName) {
		Image.storeImageToSDCARD(bitmap, fileName, C.dircache);
		return new File(C.dircache, fileName);
	}
}
