package com.eltavik.emaster.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.eltavik.emaster.ui.R;

/**
 * 全局加载框（单例）：同一时刻只显示一个
 */
public class ProgressDialogUtil {
	private static ProgressDialogUtil instance = new ProgressDialogUtil();
	private Dialog dialog;

	public static ProgressDialogUtil getInstance() {
		return instance;
	}

	public void showProgressDialog(Context context) {
		dismissProgressDialog();
		dialog = new Dialog(context, R.style.new_circle_progress);
		View v = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.zhuan);
		anim.setInterpolator(new LinearInterpolator());
		v.findViewById(R.id.imageView1).startAnimation(anim);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void dismissProgressDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
