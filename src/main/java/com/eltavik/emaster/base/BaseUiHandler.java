/*
 * Handler that turns Messages posted by BaseUi.sendMessage into calls on the owning BaseUi. what 0
 * delivers a task result and 1 a network error; 3 hides the load bar, and 4 hides it and toasts
 * the text under "data". Exceptions from these calls are caught and printed, so the message loop
 * keeps running.
 */
package com.eltavik.emaster.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltavik.emaster.util.AppUtil;

public class BaseUiHandler extends Handler {
	protected BaseUi ui;

	public BaseUiHandler(BaseUi ui) {
		this.ui = ui;
	}

	public BaseUiHandler(Looper mainLooper) {

		super(mainLooper);
	}

	@Override
	public void handleMessage(Message msg) {
		try {

			switch (msg.what) {
			case 0:
				int taskId = msg.getData().getInt("task");
				String result = msg.getData().getString("data");
				// A body goes to onTaskComplete(taskId, result); without one, a task id that
				// AppUtil.isEmptyInt rejects goes to onTaskComplete(taskId).
				if (result != null)
					ui.onTaskComplete(taskId, result);
				else if (!AppUtil.isEmptyInt(taskId)) {
					ui.onTaskComplete(taskId);
				} else {
					ui.toast("消息错误");
				}
				break;
			case 1:
				ui.hideLoadBar();
				ui.onNetworkError();
				break;
			case 3:
				ui.hideLoadBar();
				break;
			case 4:
				ui.hideLoadBar();
				String res = msg.getData().getString("data");
				ui.toast(res);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
