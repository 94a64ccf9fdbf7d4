package com.eltavik.emaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltavik.emaster.adapter.TodoTaskAdapter;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapTodoTask;
import com.eltavik.emaster.model.SubTodoTask;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiPersonalTask;
import com.eltavik.emaster.ui.UiTaskDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办任务列表（UiPersonalTask 中）。参数 taskType：15 今日待办，25 以后的待办。
 * 读 Url 中的成员的待办任务：GET C.api.todos&member=成员&type=taskType，
 * 返回 {"Flag":true,"Content":[任务,...]}，任务的字段同任务详情（见 readTask）。
 */
public class FragTask extends BaseFragment implements AdapterView.OnItemClickListener {

	ListView listView;
	TodoTaskAdapter adapter;
	int taskType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_task, container, false);
		taskType = getArguments() == null ? 15 : getArguments().getInt("taskType", 15);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		Url.getInstance().setState(UiPersonalTask.TODO_TASK);
		load();
		return view;
	}

	void load() {
		showLoadBar();
		doTaskAsync(C.task.todos, C.api.todos + "&member=" + Url.getInstance().getUserId()
				+ "&type=" + taskType, 0);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		if (taskId != C.task.todos) {
			return;
		}
		hideLoadBar();
		MapTodoTask.getInstance().clear();
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getBoolean("Flag")) {
				toast(json.getString("Content"));
			} else {
				JSONArray array = json.getJSONArray("Content");
				for (int i = 0; i < array.length(); i++) {
					SubTodoTask task = new SubTodoTask();
					readTask(array.getJSONObject(i), task);
					MapTodoTask.getInstance().put(i, task);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast("请求出错");
		}
		showList(MapTodoTask.getInstance().size(), R.string.todo_task_icon, "暂无待办任务");
	}

	/**
	 * 列表为空时显示空白提示（点图标重新加载），否则显示列表
	 */
	void showList(int size, int iconId, String emptyText) {
		if (adapter == null) {
			adapter = new TodoTaskAdapter(getActivity(), listType());
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		shownomsgview(view, 0, 0, R.id.list, R.id.nomsglayout, iconId, emptyText, size == 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						load();
					}
				});
	}

	/** 本列表在 TodoTaskAdapter 中的类型 */
	int listType() {
		return TodoTaskAdapter.TODO_TASK;
	}

	/** 本列表在 MapTodoTask / MapTaskCompleted / MapCustodianTask 中第 position 项的任务 Id */
	String taskIdAt(int position) {
		return MapTodoTask.getInstance().get(position).getId();
	}

	/** 任务详情返回时重开的列表：0 待办，1 完成，2 监督 */
	int tag() {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), UiTaskDetails.class);
		intent.putExtra("taskId", taskIdAt(position));
		intent.putExtra("position", position);
		intent.putExtra("tag", tag());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.move_right_in_activity,
				R.anim.move_left_out_activity);
		// 任务详情返回时会重新打开任务列表
		getActivity().finish();
	}

	/**
	 * 读一条任务：Id, Content, ExecutorName, StartTime, EndTime, Progress, Level, Owner, Type,
	 * CommentCount（必需），CompleteTime, WarningTime, Attachments（可缺）。
	 */
	static void readTask(JSONObject json, SubTodoTask task) throws JSONException {
		task.setId(json.getString("Id"));
		task.setcontent(json.getString("Content"));
		task.setexecutorName(json.getString("ExecutorName"));
		task.setstartTime(json.getString("StartTime"));
		task.setEndTime(json.getString("EndTime"));
		task.setcompleteTime(json.optString("CompleteTime", null));
		task.setwarningTime(json.optString("WarningTime", null));
		JSONArray atts = json.optJSONArray("Attachments");
		task.setAtts(atts == null ? 0 : atts.length());
		task.setCommentCount(json.getInt("CommentCount"));
		task.setprogress(json.getInt("Progress"));
		task.setlevel(json.getInt("Level"));
		task.setownerId(json.getString("Owner"));
		task.setType(json.getInt("Type"));
	}
}
