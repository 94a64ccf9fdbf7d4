/*
 * Delivers messages from BaseFragment.sendMessage to the fragment on the handler's thread. A
 * `what` of 0 carries a task id and result, 1 reports a network error, and 4 carries text to
 * toast.
 */
package com.eltavik.emaster.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltavik.emaster.util.AppUtil;

/**
 * Handler that dispatches task results to a fragment
 */
public class BaseHandler extends Handler {

	protected BaseFragment frag;

	public BaseHandler(BaseFragment frag) {
		this.frag = frag;
	}

	public BaseHandler(Looper L) {
		super(L);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				int taskId = msg.getData().getInt("task");
				String result = msg.getData().getString("data");
				// A message sent with sendMessage(int) has an empty bundle, so its data reads as
				// null and its task id reads as 0.
				if (result != null) {
					frag.onTaskComplete(taskId, result);
				} else if (!AppUtil.isEmptyInt(taskId)) {
					frag.onTaskComplete(taskId);
				} else {
					frag.toast("消息错误");
				}
				break;
			case 1:
				frag.onNetworkError();
				break;
			case 4:
				String s = msg.getData().getString("data");
				frag.toast(s);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			frag.toast(e.getMessage());
		}

	}
}
