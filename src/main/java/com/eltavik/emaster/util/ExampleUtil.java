package com.eltavik.emaster.util;

import android.content.Context;

/**
 * 推送别名重试时用的网络检查
 */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return AppUtil.isOnLine(context);
	}
}
