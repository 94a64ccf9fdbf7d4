package com.eltavik.emaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltavik.emaster.adapter.TodoTaskAdapter;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapCustodianTask;
import com.eltavik.emaster.model.SubCustodianTask;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiPersonalTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我监督的任务列表（UiPersonalTask 中）。
 * GET TaskSummarize/成员?type=2（本人即 C.api.custodianTask），返回同待办任务列表。
 */
public class FrgCustodianTask extends FragTask {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_custodian_task, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		Url.getInstance().setState(UiPersonalTask.CUSTODIAN_TASK);
		load();
		return view;
	}

	@Override
	void load() {
		String member = Url.getInstance().getUserId();
		String url = member.equals(C.userId) ? C.api.custodianTask
				: C.api.memberInfo + member + "?";
		showLoadBar();
		doTaskAsync(C.task.custodianTask, url + "type=2", 0);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		if (taskId != C.task.custodianTask) {
			return;
		}
		hideLoadBar();
		MapCustodianTask.getInstance().clear();
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getBoolean("Flag")) {
				toast(json.getString("Content"));
			} else {
				JSONArray array = json.getJSONArray("Content");
				for (int i = 0; i < array.length(); i++) {
					SubCustodianTask task = new SubCustodianTask();
					readTask(array.getJSONObject(i), task);
					MapCustodianTask.getInstance().put(i, task);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast("请求出错");
		}
		showList(MapCustodianTask.getInstance().size(), R.string.custodian_task_icon, "暂无监督的任务");
	}

	@Override
	int listType() {
		return TodoTaskAdapter.CUS_TASK;
	}

	@Override
	String taskIdAt(int position) {
		return MapCustodianTask.getInstance().get(position).getId();
	}

	@Override
	int tag() {
		return 2;
	}
}
