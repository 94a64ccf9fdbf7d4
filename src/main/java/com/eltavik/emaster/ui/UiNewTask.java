/*
 * Hosts the form for creating a task or subtask, or editing an existing task; the mode comes from
 * the integer "flag" intent extra read in onCreate. init fills the form with defaults or, in edit
 * mode, with the values passed in the intent. Date pickers, member-choice screens and a priority
 * popup update the shared fields (chooseStartTime, chooseEndTime, exeId/exeName, cusId/cusName,
 * levelFlag). doComplete validates those fields and submits them with request id 1011.
 * onTaskComplete reads the reply's "Flag" and, depending on the mode, navigates onward or returns
 * the result to the caller.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.wheel.WheelViewTimeActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UiNewTask extends BaseUi implements OnClickListener {

	/**
	 * Screen mode taken from the "flag" extra, or 0 when the extra is absent; it is compared
	 * against NEW_TASK, NEW_SUBTASK, EDIT_TASK and FROM_SIGN_IN throughout the class.
	 */
	private int acceptedFlag = 0;

	static final public int NEW_TASK = 3001;
	static final public int NEW_SUBTASK = 3002;
	static final public int EDIT_TASK = 3003;
	// 编辑子任务
	boolean isSubTaskFromEdit = false;

	static final public int FROM_SIGN_IN = 2000;

	/**
	 * Passed to WheelViewTimeActivity so the picker knows which of the two dates it is editing.
	 */
	public static int START_DATE = 1;
	public static int END_DATE = 2;

	TextView backView, submitBtn, startDate, endDate;

	TextView executorTextView, custodianTextView, priority, custodianTextViewIcon;
	EditText newTaskText;
	TextView startDateIcon, endDateIcon, executorTextViewIcon, priorityIcon;
	TextView startDateText, endDateText, executorText, custodianText, priorityText;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell an executor
	 * pick from a custodian pick.
	 */
	private static final int EXECUTOR = 4;
	private static final int CUSTODIAN = 5;

	/**
	 * Start as empty strings so the isEntityString checks in doComplete treat an unset custodian
	 * as absent.
	 */
	String exeName = "", exeId = "", cusName = "", cusId = "";
    // 全局变量标记父ID
	String parentId = null;

	LinearLayout executorLayout;

	Typeface fz, iconfont;

	View view;

	WheelViewTimeActivity wheelChoose;

	Button okBtn, cancleBtn;

	/**
	 * Recorded when the member chooser is launched, because onActivityResult reads the reply
	 * differently for multi-select than for single-select.
	 */
	public boolean isMultiple = false;

	TextView newTaskTitle;

	RelativeLayout errorLayout;
	TextView errorText;

	Calendar calendar;
	int year, monthOfYear, dayOfMonth, hour, minute;
	/**
	 * Holds the formatted date text; after init it holds the next-day string, which doComplete
	 * uses as the fallback for an empty start or end time.
	 */
	String defaultTime;

	View transView;

	Animation alpTransShow, alpTransHide;

	String editTaskString, chooseStartTime, chooseEndTime;
	/**
	 * Stored priority value, in the range 1..4; popup option 1 stores 4 and option 4 stores 1, so
	 * the stored number runs opposite to the option order.
	 */
	int levelFlag;
	String taskId;
	/**
	 * Request code handled in onActivityResult; there the returned FLAG maps straight to the label
	 * of the same number and changes text colour, not background.
	 */
	private static final int TASK_LEVEL_CHOOSE = 3;
	PopupWindow levelPopupWindow;
	View popView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_new_task);

		// Fade-in and fade-out animations of 300 ms, shared by the dimming overlays behind the
		// date picker and the level popup.
		alpTransShow = new AlphaAnimation(0, 1);
		alpTransShow.setDuration(300);

		alpTransHide = new AlphaAnimation(1, 0);
		alpTransHide.setDuration(300);

		fz = getFZFont();
		iconfont = gettypeface();

		backView = (TextView) findViewById(R.id.new_task_back);
		backView.setTypeface(gettypeface());
		backView.setOnClickListener(this);
		newTaskTitle = (TextView) findViewById(R.id.new_task_title);
		newTaskTitle.setTypeface(fz);
		submitBtn = (TextView) findViewById(R.id.new_task_complete);
		submitBtn.setTypeface(iconfont);

		// Must be read before init() runs, because init branches on acceptedFlag to choose the
		// title and to load edit data.
		acceptedFlag = getIntent().getIntExtra("flag", 0);
		errorLayout = (RelativeLayout) findViewById(R.id.error_tip);
		errorText = (TextView) findViewById(R.id.error_text);
		// Arriving from sign-in shows the error tip banner with a different message; every other
		// mode keeps the banner hidden and only sets its text.
		if (acceptedFlag == UiNewTask.FROM_SIGN_IN) {
			errorText.setText(R.string.error_toast_new);
			errorLayout.setVisibility(View.VISIBLE);
			newTaskTitle.setText("新建任务");
		} else {
			errorText.setText(R.string.error_text);
		}

		init();
	}

	/**
	 * Binds the form views, applies fonts, sets default dates, executor and priority, and then
	 * applies the settings for the current mode.
	 */
	private void init() {

		newTaskText = (EditText) findViewById(R.id.new_edit_task);
		startDate = (TextView) findViewById(R.id.new_start_date);
		endDate = (TextView) findViewById(R.id.new_end_date);
		executorTextView = (TextView) findViewById(R.id.new_executor);
		executorLayout = (LinearLayout) findViewById(R.id.executor_layout);
		custodianTextView = (TextView) findViewById(R.id.new_custodian);
		priority = (TextView) findViewById(R.id.new_level_text);

		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		custodianTextView.setOnClickListener(this);
		priority.setOnClickListener(this);
		executorLayout.setOnClickListener(this);

		startDate.setTypeface(fz);
		endDate.setTypeface(fz);
		executorTextView.setTypeface(fz);
		custodianTextView.setTypeface(fz);
		priority.setTypeface(fz);
		newTaskText.setTypeface(fz);

		startDateIcon = (TextView) findViewById(R.id.new_start_calender_icon);
		endDateIcon = (TextView) findViewById(R.id.new_task_enddate_icon);
		executorTextViewIcon = (TextView) findViewById(R.id.new_task_executor_icon);
		custodianTextViewIcon = (TextView) findViewById(R.id.new_task_custodian_icon);
		priorityIcon = (TextView) findViewById(R.id.new_task_level_icon);

		startDateIcon.setTypeface(iconfont);
		endDateIcon.setTypeface(iconfont);
		executorTextViewIcon.setTypeface(iconfont);
		custodianTextViewIcon.setTypeface(iconfont);
		priorityIcon.setTypeface(iconfont);

		startDateText = (TextView) findViewById(R.id.new_start_date_text);
		endDateText = (TextView) findViewById(R.id.new_end_date_text);
		executorText = (TextView) findViewById(R.id.new_executor_text);
		custodianText = (TextView) findViewById(R.id.new_custodian_text);
		priorityText = (TextView) findViewById(R.id.new_priority_text);

		startDateText.setTypeface(fz);
		endDateText.setTypeface(fz);
		executorText.setTypeface(fz);
		custodianText.setTypeface(fz);
		priorityText.setTypeface(fz);

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		// Each month, day, hour and minute below 10 gets a leading zero, and Calendar.MONTH is
		// zero-based, so a month index of 2 gives "03" and hour 9 gives "09"; two spaces separate
		// the date from the time.
		defaultTime = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth)
				+ "  " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);

		startDate.setText(defaultTime);

		// Advances the calendar by one day for the default end date; Calendar handles the
		// rollover, so day 31 of a 31-day month becomes day 1 of the next month. Hour and minute
		// are reused unchanged.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		year = calendar.get(Calendar.YEAR);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		monthOfYear = calendar.get(Calendar.MONTH);

		defaultTime = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth)
				+ "  " + (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
		endDate.setText(defaultTime);

		// Seeds the chosen times from the displayed defaults, so a submit made without opening a
		// picker still sends both dates.
		chooseStartTime = startDate.getText().toString();
		chooseEndTime = endDate.getText().toString();

		// New tasks default the executor to the current user, taken from the static User fields.
		exeName = User.username;
		exeId = User.userid;
		executorTextView.setText(exeName);

		// Default priority is stored as 4 and shown with the task_level_1 label and background,
		// matching the mapping used by the popup's first option.
		levelFlag = 4;
		priority.setText(R.string.task_level_1);
		priority.setBackgroundResource(R.drawable.task_level_bg);

		transView = findViewById(R.id.new_task_trans_view);
		transView.setOnClickListener(this);
		popView = findViewById(R.id.new_pop_trans_view);
		popView.setOnClickListener(this);

		if (acceptedFlag == UiNewTask.NEW_SUBTASK) {
			parentId = getIntent().getStringExtra("ParentId");
			newTaskTitle.setText("新建子任务");
		}

		if (acceptedFlag == UiNewTask.NEW_TASK)
			newTaskTitle.setText("新建任务");

		// Edit mode replaces the defaults with the values of the existing task passed in the
		// intent extras.
		if (acceptedFlag == UiNewTask.EDIT_TASK) {
			newTaskTitle.setText("编辑任务");
			taskId = getIntent().getStringExtra("id");
			chooseStartTime = getIntent().getStringExtra("startDate");
			chooseEndTime = getIntent().getStringExtra("endDate");
			editTaskString = getIntent().getStringExtra("content");

			exeId = getIntent().getStringExtra("executor");
			exeName = getIntent().getStringExtra("executorName");
			cusId = getIntent().getStringExtra("custodian");
			cusName = getIntent().getStringExtra("custodianName");

			// A missing "level" extra falls back to 1, which the switch below shows as
			// task_level_4.
			levelFlag = getIntent().getIntExtra("level", 1);
			// 任务负责人，没有托管人时作为默认托管人
			String ownerName = getIntent().getStringExtra("owner");
			String ownerId = getIntent().getStringExtra("ownerId");

			isSubTaskFromEdit = getIntent().getBooleanExtra("isSubTask", false);

			newTaskText.setText(editTaskString);
			startDate.setText(chooseStartTime);
			endDate.setText(chooseEndTime);
			executorTextView.setText(exeName);

			// When the task has no custodian, the task owner's id and name are used instead.
			if (!AppUtil.isEntityString(cusName)) {
				cusId = ownerId;
				cusName = ownerName;
			}

			custodianTextView.setText(cusName);

			// Maps the stored level back to its label using the same reversed order as the popup:
			// stored 1 shows task_level_4 and stored 4 shows task_level_1. Values outside 1..4
			// leave the defaults from above.
			switch (levelFlag) {
			case 1:
				priority.setText(R.string.task_level_4);
				priority.setBackgroundResource(R.drawable.task_level_bg_4);
				break;
			case 2:
				priority.setText(R.string.task_level_3);
				priority.setBackgroundResource(R.drawable.task_level_bg_3);
				break;
			case 3:
				priority.setText(R.string.task_level_2);
				priority.setBackgroundResource(R.drawable.task_level_bg_2);
				break;
			case 4:
				priority.setText(R.string.task_level_1);
				priority.setBackgroundResource(R.drawable.task_level_bg);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_task_back:
			// Subtask and edit screens were started by another screen, so they simply close; other
			// modes open the personal task list, passing the "tag" extra along as "task".
			if (acceptedFlag == NEW_SUBTASK || acceptedFlag == EDIT_TASK) {
				finish();
				return;
			}
			Intent intent = new Intent(this, UiPersonalTask.class);
			int toPersonalTask = getIntent().getIntExtra("tag", 0);
			intent.putExtra("task", toPersonalTask);
			startActivity(intent, 1);
			finish();
			break;

		case R.id.new_start_date:
			// Builds a fresh picker for every tap; only the no-argument onOkClick is used, and it
			// copies the picker's text into both the label and chooseStartTime before dismissing.
			wheelChoose = new WheelViewTimeActivity(this, new WheelViewTimeActivity.OnOkClickListener() {
				@Override
				public void onOkClick() {
					String date = wheelChoose.getDateText();
					startDate.setText(date);
					chooseStartTime = date;
					wheelChoose.dismiss();
				}

				@Override
				public void onOkClick(String year, String month, String day, String hours, String min) {
				}
			}, START_DATE);
			wheelChoose.showPopupWindow(findViewById(R.id.root_new_task));
			// Fades in the translucent overlay behind the picker; tapping it, or the picker
			// closing, runs the new_task_trans_view case.
			transView.startAnimation(alpTransShow);
			transView.setVisibility(View.VISIBLE);

			// performClick sends the dismissal back through onClick's new_task_trans_view case, so
			// the overlay is hidden however the picker closes; that case calls dismiss on
			// wheelChoose again.
			wheelChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					transView.performClick();
				}
			});
			break;

		case R.id.new_end_date:
			wheelChoose = new WheelViewTimeActivity(this, new WheelViewTimeActivity.OnOkClickListener() {
				@Override
				public void onOkClick() {
					String date = wheelChoose.getDateText();
					endDate.setText(date);
					chooseEndTime = date;
					wheelChoose.dismiss();
				}

				@Override
				public void onOkClick(String year, String month, String day, String hours, String min) {
				}
			}, END_DATE);
			wheelChoose.showPopupWindow(findViewById(R.id.root_new_task));
			transView.startAnimation(alpTransShow);
			transView.setVisibility(View.VISIBLE);
			wheelChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					transView.performClick();
				}
			});
			break;

		case R.id.executor_layout:
			// With an empty member map there is nothing to choose, so a toast is shown and no
			// chooser opens.
			if (MapExecutor.getInstance().size() <= 0) {
				toast("无人可选");
				return;
			}

			Intent exeIntent = new Intent(this, UiMemberChoice.class);
			// 子任务不能多选
			if (acceptedFlag == NEW_SUBTASK || isSubTaskFromEdit || acceptedFlag == EDIT_TASK) {
				isMultiple = false;
			} else {
				isMultiple = true;
			}
			exeIntent.putExtra("isMultiple", isMultiple);
			startActivityForResult(exeIntent, EXECUTOR);
			break;

		case R.id.new_custodian:
			if (MapExecutor.getInstance().size() <= 0) {
				toast("无人可选");
				return;
			}
			Intent cusIntent = new Intent(this, UiMemberChoice.class);
			startActivityForResult(cusIntent, CUSTODIAN);
			break;

		// Inflates a new level-choice layout each time, shows it at the bottom of the root view,
		// and registers this activity as the click handler for its cancel text and four option
		// rows.
		case R.id.new_level_text:
			View view = LayoutInflater.from(this).inflate(R.layout.task_level_choose, null);
			levelPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			levelPopupWindow.setOutsideTouchable(true);
			levelPopupWindow.setAnimationStyle(R.style.popupAnimation);
			levelPopupWindow.showAtLocation((View) findViewById(R.id.root_new_task), Gravity.BOTTOM, 0, 0);
			popView.setVisibility(View.VISIBLE);
			popView.startAnimation(alpTransShow);

			TextView levelIcon = (TextView) view.findViewById(R.id.new_task_level_icon_pop);
			levelIcon.setTypeface(iconfont);
			TextView levelTextView = (TextView) view.findViewById(R.id.new_priority_text_pop);
			levelTextView.setTypeface(fz);
			TextView cancleView = (TextView) view.findViewById(R.id.new_level_cancle_text);
			cancleView.setTypeface(fz);
			cancleView.setOnClickListener(this);
			TextView lev1 = (TextView) view.findViewById(R.id.new_level_choose_text_1);
			lev1.setTypeface(fz);
			RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout_level_1);
			layout1.setOnClickListener(this);

			TextView lev2 = (TextView) view.findViewById(R.id.new_level_choose_text_2);
			lev2.setTypeface(fz);
			RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout_level_2);
			layout2.setOnClickListener(this);

			TextView lev3 = (TextView) view.findViewById(R.id.new_level_choose_text_3);
			lev3.setTypeface(fz);
			RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.layout_level_3);
			layout3.setOnClickListener(this);

			TextView lev4 = (TextView) view.findViewById(R.id.new_level_choose_text_4);
			lev4.setTypeface(fz);
			RelativeLayout layout4 = (RelativeLayout) view.findViewById(R.id.layout_level_4);
			layout4.setOnClickListener(this);
			break;

		// Reached by tapping the overlay or through the picker's dismiss listener; it needs
		// wheelChoose to have been created by one of the date cases first.
		case R.id.new_task_trans_view:
			wheelChoose.dismiss();
			transView.startAnimation(alpTransHide);
			transView.setVisibility(View.GONE);
			break;

		case R.id.new_pop_trans_view:
			levelPopupWindow.dismiss();
			popView.startAnimation(alpTransHide);
			popView.setVisibility(View.GONE);
			break;

		// Each option sets the label and background, stores the reversed level value (option 1
		// stores 4, option 2 stores 3, and so on), then closes the popup and fades out its
		// overlay.
		case R.id.layout_level_1:
			priority.setText(R.string.task_level_1);
			priority.setBackgroundResource(R.drawable.task_level_bg);
			levelFlag = 4;
			levelPopupWindow.dismiss();
			popView.startAnimation(alpTransHide);
			popView.setVisibility(View.GONE);
			break;
		case R.id.layout_level_2:
			priority.setText(R.string.task_level_2);
			priority.setBackgroundResource(R.drawable.task_level_bg_2);
			levelFlag = 3;
			levelPopupWindow.dismiss();
			popView.startAnimation(alpTransHide);
			popView.setVisibility(View.GONE);
			break;

		case R.id.layout_level_3:
			priority.setText(R.string.task_level_3);
			priority.setBackgroundResource(R.drawable.task_level_bg_3);
			levelFlag = 2;
			levelPopupWindow.dismiss();
			popView.startAnimation(alpTransHide);
			popView.setVisibility(View.GONE);
			break;

		case R.id.layout_level_4:
			priority.setText(R.string.task_level_4);
			priority.setBackgroundResource(R.drawable.task_level_bg_4);
			levelFlag = 1;
			levelPopupWindow.dismiss();
			popView.startAnimation(alpTransHide);
			popView.setVisibility(View.GONE);
			break;

		case R.id.new_level_cancle_text:
			levelPopupWindow.dismiss();
			popView.startAnimation(alpTransHide);
			popView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Multi-select replies carry the joined names and ids as strings; single-select replies
		// carry only a "pos" index, which is looked up in MapExecutor to get the member's name and
		// id.
		if (requestCode == EXECUTOR && resultCode == RESULT_OK) {
			if (isMultiple) {
				// 获取多选的member
				try {
					exeName = data.getStringExtra("selectMemberNames");
					exeId = data.getStringExtra("selectMemberIDs");
					Log.e("exeName", exeName + "<>" + exeId);
				} catch (Exception e) {
				}
			} else {
				// 获取单选的member
				int pos = data.getIntExtra("pos", 0);
				SubExecutor member = MapExecutor.getInstance().get(pos);
				exeName = member.getName();
				exeId = member.getId();
			}
			executorTextView.setText(exeName);
		}

		// Custodian selection is always single-select and is resolved through the same "pos"
		// lookup in MapExecutor.
		if (requestCode == CUSTODIAN && resultCode == RESULT_OK) {
			// 获取单选的member
			int pos = data.getIntExtra("pos", 0);
			SubExecutor member = MapExecutor.getInstance().get(pos);
			cusName = member.getName();
			cusId = member.getId();
			custodianTextView.setText(cusName);
		}
		if (requestCode == TASK_LEVEL_CHOOSE && resultCode == RESULT_OK) {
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

	/**
	 * The checks run in order and stop at the first failure with a toast: content, length, date
	 * order, executor name and id, and level. An empty custodian is allowed and is sent as empty
	 * strings.
	 */
	public void doComplete(View view) {

		editTaskString = newTaskText.getText().toString();
		// The length limit uses the trimmed text, so a body of 7 characters with 3 of them padding
		// counts as 4 and is rejected; the text itself is sent untrimmed.
		int textLength = editTaskString.trim().length();
		if (!AppUtil.isEntityString(editTaskString)) {
			toast("请输入内容");
		} else if (textLength < 5 || textLength > 200) {
			toast("字数至少5个,最多200");
		} else {

			// Empty dates fall back to defaultTime, which holds the next-day string built in init.
			if (!AppUtil.isEntityString(chooseStartTime)) {
				chooseStartTime = defaultTime;
			}
			if (!AppUtil.isEntityString(chooseEndTime)) {
				chooseEndTime = defaultTime;
			}
			// AppUtil.compareDate must accept the "yyyy-MM-dd  HH:mm" text built in init and
			// returned by the picker; a false result stops the submit.
			if (!AppUtil.compareDate(chooseStartTime, chooseEndTime)) {
				toast("结束时间必须晚于或等于开始时间");
				return;
			}
			if (!AppUtil.isEntityString(exeName)) {
				toast("执行人不能为空");
				return;
			}
			if (!AppUtil.isEntityString(exeId)) {
				toast("执行人不能为空");
				return;
			}
			if (!AppUtil.isEntityString(cusName)) {
				cusName = "";
			}
			if (!AppUtil.isEntityString(cusId)) {
				cusId = "";
			}
			if (AppUtil.isEmptyInt(levelFlag)) {
				toast("请选择任务级别");
				return;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Content", editTaskString);
			map.put("StartTime", chooseStartTime);
			map.put("EndTime", chooseEndTime);
			// 只有名单(人员)大于0时才有执行人和托管人的传值
			if (MapExecutor.getInstance().size() > 0) {
				map.put("Executor", exeId);
				map.put("ExecutorName", exeName);
				map.put("Custodian", cusId);
				map.put("CustodianName", cusName);
			}
			map.put("Level", levelFlag);

			// ParentId is sent only in subtask mode and only when the launching intent provided
			// it.
			if (acceptedFlag == UiNewTask.NEW_SUBTASK && parentId != null) {
				map.put("ParentId", parentId);
			}

			showLoadBar();
			// Edit mode appends taskId to the base URL and passes 2 as the last argument; every
			// other mode posts to the base URL with 1. Both use request id 1011, which
			// onTaskComplete handles.
			if (acceptedFlag == EDIT_TASK) {
				doTaskAsync(1011, C.api.newTask + taskId, map, 2);
			} else {
				doTaskAsync(1011, C.api.newTask, map, 1);
			}
		}
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1011:
			Log.e("Task-Result", result);
			// The load bar is hidden before parsing, so it stays hidden even if the JSON turns out
			// to be invalid.
			hideLoadBar();
			try {

				JSONObject jsonObj = new JSONObject(result);
				// getBoolean throws JSONException when "Flag" is missing; that case is only
				// printed, so the user sees no toast.
				boolean flag = jsonObj.getBoolean("Flag");
				// After a successful submit from sign-in, the attendance screen is opened but this
				// activity is not finished.
				if (flag && acceptedFlag == FROM_SIGN_IN) {
					Intent intentAttendance = new Intent(this, FragAttendance.class);
					intentAttendance.putExtra("flag", FROM_SIGN_IN);
					startActivity(intentAttendance);
				}

				if (flag && acceptedFlag == NEW_TASK) {
					toast("提交成功");
					Intent intent = new Intent(this, UiPersonalTask.class);
					int toPersonalTask = getIntent().getIntExtra("tag", 0);
					intent.putExtra("task", toPersonalTask);
					startActivity(intent, 1);
					finish();
				} else if (!flag && acceptedFlag == NEW_TASK) {
					toast("提交失败");
				}

				// For a new subtask, the created task's "Id" is read from the "Content" object and
				// returned to the caller along with the submitted text.
				if (flag && acceptedFlag == NEW_SUBTASK) {
					JSONObject jsonTask = jsonObj.getJSONObject("Content");

					toast("提交成功");
					Intent resultIntent = new Intent();
					resultIntent.putExtra("taskId", jsonTask.getString("Id"));
					resultIntent.putExtra("taskResult", editTaskString);
					setResult(RESULT_OK, resultIntent);
					finish();
				} else if (!flag && acceptedFlag == NEW_SUBTASK) {
					toast("提交失败");
				}

				// For an edit, every submitted field is returned to the caller so it can refresh
				// its view without reloading.
				if (flag && acceptedFlag == EDIT_TASK) {
					toast("提交成功");
					Intent editIntent = new Intent();
					editIntent.putExtra("content", editTaskString);
					editIntent.putExtra("startDate", chooseStartTime);
					editIntent.putExtra("endDate", chooseEndTime);
					editIntent.putExtra("exeId", exeId);
					editIntent.putExtra("exeName", exeName);
					editIntent.putExtra("cusId", cusId);
					editIntent.putExtra("cusName", cusName);
					editIntent.putExtra("level", levelFlag);

					setResult(RESULT_OK, editIntent);
					finish();
				} else if (!flag && acceptedFlag == EDIT_TASK) {
					toast("提交失败");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, with the same navigation as the back button;
		// every path returns false, so other keys and repeat events are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (acceptedFlag == NEW_SUBTASK || acceptedFlag == EDIT_TASK) {
				finish();
				return false;
			}
			Intent intent = new Intent(this, UiPersonalTask.class);
			int toPersonalTask = getIntent().getIntExtra("tag", 0);
			intent.putExtra("task", toPersonalTask);
			startActivity(intent, 1);
			finish();
			return false;
		}
		return false;
	}
}
