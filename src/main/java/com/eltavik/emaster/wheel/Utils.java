package com.eltavik.emaster.wheel;

import android.content.Context;

import com.eltavik.emaster.util.AppUtil;

public class Utils {

	/** dip 转像素, 四舍五入 */
	public static int dipToPx(Context context, int dip) {
		return AppUtil.dip2px(context, dip);
	}
}
