package com.eltavik.emaster.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示工具：可在任意线程调用，非主线程时转到主线程显示
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		show(context, msg, false);
	}

	/**
	 * 操作成功的提示，居中显示
	 */
	public static void showToastOK(Context context, String msg) {
		show(context, msg, true);
	}

	private static void show(final Context context, final String msg, final boolean ok) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, msg, ok);
				}
			});
			return;
		}
		Toast toast = Toast.makeText(context.getApplicationContext() == null ? context : context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		if (ok) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
