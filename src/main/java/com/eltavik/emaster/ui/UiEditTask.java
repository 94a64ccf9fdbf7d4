/*
 * Edits the text of one to-do task. It reads the text and the task's other fields from the intent
 * extras. On confirm it sends the new content, along with the unchanged times, level and type, to
 * a URL built from the item at position in MapTodoTask. It then returns the text as taskResult and
 * finishes without waiting for the request; onTaskComplete shows the success toast when request
 * 1003 reports back.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapTodoTask;
import com.eltavik.emaster.util.AppUtil;

import java.util.HashMap;

/**
 * UiEditTask
 *
 * @Description 待办任务编辑
 *
 */
public class UiEditTask extends BaseUi {

	EditText editText;
	String taskString;
	String startTime;
	String endTime;
	int level;
	int type;
	int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_edittext);

		// getExtras must not be null, so the activity has to be started with these extras.
		taskString = getIntent().getExtras().getString("task");
        position = getIntent().getExtras().getInt("position");
        startTime = getIntent().getExtras().getString("StartTime");
        endTime = getIntent().getExtras().getString("EndTime");
        level = getIntent().getExtras().getInt("Level");
        type = getIntent().getExtras().getInt("Type");
        
		editText = (EditText) findViewById(R.id.edit_task);
		if (taskString != null) {
			editText.setText(taskString);
			// Puts the cursor after the existing text.
			editText.setSelection(taskString.length());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Blank input keeps the screen open with a toast. Unchanged text closes without a request and
	 * without setting a result.
	 */
	public void doComplete(View view) {
		String taskContent = editText.getText().toString();
		if (!AppUtil.isEntityString(taskContent)) {
			toast("请输入内容");
		} else if (taskContent.equals(taskString)) {
			finish();
		} else {
			// position indexes MapTodoTask, and that item's id is appended to the task details
			// URL.
			String editUrl = C.api.taskDetails + MapTodoTask.getInstance().get(position).getId();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Content", taskContent);
            map.put("StartTime", startTime);
            map.put("EndTime", endTime);
            map.put("Level", level);
            map.put("Type", type);
            showLoadBar();
            doTaskAsync(1003, editUrl , map, 2);
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("taskResult", editText.getText().toString());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	
	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch(taskId){
		case 1003:
			hideLoadBar();
			toast("编辑成功");
			break;
		}
		
	}

	public void forBack(View view) {
		finish();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
}
