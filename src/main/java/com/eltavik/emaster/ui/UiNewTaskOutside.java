/*
 * Shows a form for creating a task: its text, start and end dates, an executor, an optional
 * custodian and a priority level. Both dates default to today, and the level defaults to 4. The
 * executor, custodian and level are chosen in separate dialog activities, whose replies arrive in
 * onActivityResult and are kept in fields. doComplete checks those fields in a fixed order and
 * posts them as request 1011. onTaskComplete closes the screen when the reply's Flag is true.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapCustodian;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.util.AppUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UiNewTaskOutside extends BaseUi implements View.OnClickListener {
	// Click Intent Flag
	private static final int EXECUTOR = 4;
	/**
	 * onActivityResult tells the dialog replies apart only by these request codes, so the values
	 * must stay distinct.
	 */
	private static final int CUSTODIAN = 5;
	private static final int TASK_LEVEL_CHOOSE = 3;

	/**
	 * Both date dialogs share this tag.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

	// Views
	EditText newTaskText;
	TextView startDate;
	TextView endDate;
	TextView executorTextView;
	TextView custodianTextView;
	TextView priority;
	TextView backView;
	// Params
	String editTaskString;
	/**
	 * Dates are built as year-month-day without zero padding. For example, a Calendar month of 2
	 * and day 5 become "-3-5" after the year.
	 */
	String chooseStartTime;
	String chooseEndTime;
	/**
	 * These stay null until a dialog returns a pick.
	 */
	String exeName = null;
	String exeId = null;
	String cusName = null;
	String cusId = null;
	// Calendar
	Calendar calendar;
	/**
	 * Today's date, set once in init. Both pickers open on it, and picking a date never changes
	 * these fields.
	 */
	int year, monthOfYear, dayOfMonth;
	// task levels
	int levelFlag;
	String parentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.ui_new_task_out);

		// The font is loaded from assets so the back view can draw its icon glyph.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backView = (TextView) this.findViewById(R.id.new_task_out_back);
		backView.setTypeface(iconfont);
		backView.setOnClickListener(this);
		init();
	}

	private void init() {
		// 初始化View
		newTaskText = (EditText) findViewById(R.id.new_edit_out_task);
		startDate = (TextView) findViewById(R.id.new_start_date_out);
		endDate = (TextView) findViewById(R.id.new_end_date_out);
		executorTextView = (TextView) findViewById(R.id.new_executor_out);
		custodianTextView = (TextView) findViewById(R.id.new_custodian_out);
		priority = (TextView) findViewById(R.id.new_level_out_text);

		// 为View添加事件
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		executorTextView.setOnClickListener(this);
		custodianTextView.setOnClickListener(this);
		priority.setOnClickListener(this);

		// 获取当前系统时间,并为开始与结束时间赋默认值
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added for display.
		startDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		endDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		// Copying the default text means date validation passes even if the user never opens a
		// picker.
		chooseStartTime = startDate.getText().toString();
		chooseEndTime = endDate.getText().toString();
		// 初始化优先级
		levelFlag = 4;
		priority.setText(R.string.task_level_4);
		priority.setTextColor(getResources().getColor(R.color.font_gray));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = this.getSupportFragmentManager();
		Intent intent;
		switch (v.getId()) {
		case R.id.new_task_out_back:
			finish();
			// Applied right after finish, so this screen leaves with the slide animation.
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
			break;
		// 选择日期
		case R.id.new_start_date_out:
			// The listener's parameters shadow the year, month and day fields. Only
			// chooseStartTime and the text view change.
			CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
					chooseStartTime = (year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					startDate.setText(chooseStartTime);

				}
			}, year, monthOfYear, dayOfMonth).show(fm, FRAG_TAG_DATE_PICKER);
			break;
		case R.id.new_end_date_out:
			CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
					chooseEndTime = (year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					endDate.setText(chooseEndTime);

				}
			}, year, monthOfYear, dayOfMonth).show(fm, FRAG_TAG_DATE_PICKER);
			break;
		// 选择执行人
		case R.id.new_executor_out:
			// When no executors are loaded, a toast is shown and no dialog opens.
			if (MapExecutor.getInstance().size() <= 0) {
				toast("没有执行人");
				break;
			}
			// 调起对话框并传参
			intent = new Intent(this, DialogSingleList.class);
			intent.putExtra("FLAG", 4);
			this.startActivityForResult(intent, EXECUTOR);
			break;
		// 选择监管人
		case R.id.new_custodian_out:
			if (MapExecutor.getInstance().size() <= 0) {
				toast("无人可选");
				break;
			}
			intent = new Intent(this, DialogSingleList.class);
			intent.putExtra("FLAG", 4);
			this.startActivityForResult(intent, CUSTODIAN);
			break;
		// 选择任务优先级
		case R.id.new_level_out_text:
			intent = new Intent(this, DialogChooseTaskLevel.class);
			this.startActivityForResult(intent, TASK_LEVEL_CHOOSE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果返回有结果
		if (requestCode == EXECUTOR && resultCode == DialogSingleList.RESULT_OK) {
			exeName = data.getStringExtra("resultName");
			exeId = data.getStringExtra("resultId");
			executorTextView.setText(exeName);
		}
		if (requestCode == CUSTODIAN && resultCode == DialogSingleList.RESULT_OK) {
			cusName = data.getStringExtra("resultName");
			cusId = data.getStringExtra("resultId");
			custodianTextView.setText(cusName);
		}

		if (requestCode == TASK_LEVEL_CHOOSE && resultCode == DialogChooseTaskLevel.RESULT_OK) {
			// A missing extra counts as level 1. A value outside 1 to 4 is stored, but the label
			// is left as it was.
			levelFlag = data.getIntExtra("FLAG", 1);
			switch (levelFlag) {
			case 1:
				priority.setText(R.string.task_level_1);
				priority.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				priority.setText(R.string.task_level_2);
				priority.setTextColor(getResources().getColor(R.color.orange));
				break;
			case 3:
				priority.setText(R.string.task_level_3);
				priority.setTextColor(getResources().getColor(R.color.blue_light));
				break;
			case 4:
				priority.setText(R.string.task_level_4);
				priority.setTextColor(getResources().getColor(R.color.font_gray));
				break;
			default:
				break;
			}
		}

	}

	// 点击提交
	public void doComplete(View view) {
		// Checks run in this order: text present, length, start date, end date, date order,
		// executor, then level. The first failure shows a toast and stops.
		int textLength = newTaskText.getText().length();
		editTaskString = newTaskText.getText().toString();
		// 如果没有输入内容,提醒提交
		// 输入内容过短提示
		if (!AppUtil.isEntityString(editTaskString)) {
			toast("请输入内容");
			return;
		}
		// Length counts characters. For example, 4 or 201 characters are rejected, while 5 and 200
		// are accepted.
		if (textLength < 5 || textLength > 200) {
			toast("字数至少5个,最多200");
		} else if (!AppUtil.isEntityString(chooseStartTime)) {
			toast("请选择起始日期");
		} else if (!AppUtil.isEntityString(chooseEndTime)) {
			toast("请选择结束日期");
		} else if (!AppUtil.compareDate(chooseStartTime, chooseEndTime)) {
			toast("结束时间必须晚于或等于开始时间");
		} else {
			// A missing executor name or id stops submission.
			if (!AppUtil.isEntityString(exeName)) {
				exeName = "null";
				toast("执行人不能为空");
				return;
			}
			if (!AppUtil.isEntityString(exeId)) {
				exeId = "null";
				toast("执行人不能为空");
				return;
			}
			// The custodian is optional. A missing name or id is sent as the literal string
			// "null".
			if (!AppUtil.isEntityString(cusName)) {
				cusName = "null";
			}
			if (!AppUtil.isEntityString(cusId)) {
				cusId = "null";
			}
			if (AppUtil.isEmptyInt(levelFlag)) {
				toast("请选择任务级别");
				return;
			}

			// 校验通过,准备提交
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Content", editTaskString);
			map.put("StartTime", chooseStartTime);
			map.put("EndTime", chooseEndTime);
			// The executor and custodian keys are added only while MapExecutor holds entries.
			if (MapExecutor.getInstance().size() > 0) { // 如果有执行人
				map.put("Executor", exeId);
				map.put("ExecutorName", exeName);
				map.put("Custodian", cusId);
				map.put("CustodianName", cusName);
			}
			if (MapCustodian.getInstance().size() > 0) { // 如果有监管人
			}
			map.put("Level", levelFlag);

			this.showLoadBar();
			// Task id 1011 must match the case in onTaskComplete, which also hides the load bar
			// shown just above.
			this.doTaskAsync(1011, C.api.newTask, map, 1);
		}

	}

	// /////////////////////// 网络请求的结果 ////////////////////////

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1011: // 添加新任务的请求
			// The bar is hidden before parsing, so it goes away even when the reply cannot be
			// parsed.
			this.hideLoadBar();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getBoolean throws if Flag is missing or not a boolean. The catch below only logs
				// it, and the screen stays open with no toast.
				boolean flag = jsonObject.getBoolean("Flag");
				if (flag) {
					toast("提交成功");
					this.finish();
				} else {
					toast("提交失败,请检查网络后重新提交");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
