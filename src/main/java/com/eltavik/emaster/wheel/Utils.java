package com.eltavik.emaster.wheel;

import android.content.Context;

public class Utils {

	/** dip 转像素, 四舍五入 */
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
