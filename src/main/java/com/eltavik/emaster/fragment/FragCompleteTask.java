package com.eltavik.emaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltavik.emaster.adapter.TodoTaskAdapter;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapTaskCompleted;
import com.eltavik.emaster.model.SubTaskCompleted;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiPersonalTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成任务列表（UiPersonalTask 中）。
 * GET TaskSummarize/成员?type=1（本人即 C.api.taskCompleted），返回同待办任务列表。
 */
public class FragCompleteTask extends FragTask {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_complete_task, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		Url.getInstance().setState(UiPersonalTask.COMPELETED_TASK);
		load();
		return view;
	}

	@Override
	void load() {
		String member = Url.getInstance().getUserId();
		String url = member.equals(C.userId) ? C.api.taskCompleted
				: C.api.memberInfo + member + "?";
		showLoadBar();
		doTaskAsync(C.task.taskCompleted, url + "type=1", 0);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		if (taskId != C.task.taskCompleted) {
			return;
		}
		hideLoadBar();
		MapTaskCompleted.getInstance().clear();
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getBoolean("Flag")) {
				toast(json.getString("Content"));
			} else {
				JSONArray array = json.getJSONArray("Content");
				for (int i = 0; i < array.length(); i++) {
					SubTaskCompleted task = new SubTaskCompleted();
					readTask(array.getJSONObject(i), task);
					MapTaskCompleted.getInstance().put(i, task);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast("请求出错");
		}
		showList(MapTaskCompleted.getInstance().size(), R.string.complete_task_icon, "暂无完成的任务");
	}

	@Override
	int listType() {
		return TodoTaskAdapter.COMPLETE_TASK;
	}

	@Override
	String taskIdAt(int position) {
		return MapTaskCompleted.getInstance().get(position).getId();
	}

	@Override
	int tag() {
		return 1;
	}
}
