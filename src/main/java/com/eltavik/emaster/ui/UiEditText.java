/*
 * Lets the user edit one text passed in as "task" and returns it as "taskResult" with RESULT_OK,
 * without any network work.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.util.AppUtil;

public class UiEditText extends BaseUi {

	EditText editText;
	String taskString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_edittext);
		taskString = getIntent().getExtras().getString("task");
		editText = (EditText) findViewById(R.id.edit_task);
		if (taskString != null) {
			editText.setText(taskString);
			editText.setSelection(taskString.length());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Applied on every pause, including the pause that follows finish, so the closing
		// transition comes from here.
		overridePendingTransition(R.anim.window_in, R.anim.close_exit);
	}

	/**
	 * Blank input shows a toast and stays; unchanged text finishes with no result set; only
	 * changed text sends the result back.
	 */
	public void doComplete(View view) {
		if (!AppUtil.isEntityString(editText.getText().toString())) {
			toast("请输入内容");
		} else if (editText.getText().toString().equals(taskString)) {
			finish();
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("taskResult", editText.getText().toString());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	public void forBack(View view) {
		finish();
	}

}
