/*
 * Shows one task's details and lets the user edit its executor, custodian, level, title, dates and
 * attachments. onCreate reads position and taskId from the launching Intent, builds taskDetailsUrl
 * and starts two BaseUi.doTaskAsync requests: 1003 for the task and 1009 for its subtasks. Every
 * response comes back to onTaskComplete, which switches on the request id to fill dataMap, the
 * saved date and time strings and the views. Picker screens started with startActivityForResult
 * return to onActivityResult, which sends update requests (1004, 1005, 1008) built from the
 * current task fields. Two inner adapters draw the attachment grid and the subtask list, and the
 * back key can require two presses within three seconds.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapCustodian;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.MapSubTaskList;
import com.eltavik.emaster.model.SubTaskList;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.ImageManager;
import com.eltavik.emaster.widget.CustomGridView;
import com.eltavik.emaster.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiTaskCustodianDetails extends BaseUi implements View.OnClickListener {

	/** 图片选择 */
	private static final int IMG_CHOOSE = 1;
	/** 文件选择 */
	private static final int FILE_CHOOSE = 2;
	/**
	 * Request codes for startActivityForResult. onActivityResult checks them one after another in
	 * separate if blocks, so each one must differ from the others and from IMG_CHOOSE and
	 * FILE_CHOOSE.
	 */
	private static final int TASK_LEVEL_CHOOSE = 3;
	private static final int EXECUTOR = 4;
	private static final int CUSTODIAN = 5;
	private static final int TASKEDIT = 6;
	private static final int SUBTASK = 7;

	TextView backView;

	/** 进度条 **/
	RoundProgressBar bar;
	/** 执行人 **/
	TextView executor;
	/** 执行人ICON **/
	TextView executorIcon;
	/** 监督人 **/
	TextView custodian;
	/** 监督人ICON **/
	TextView custodianIcon;
	/** 日期选择器提交 **/
	Button submitStartTime, submitEndTime;
	/** 开始时间ICON **/
	TextView startTimeIcon;
	/** 结束时间ICON **/
	TextView endTimeIcon;
	/** 子任务 **/
	ListView subTaskList;
	/** TASK标题 **/
	TextView taskTitle;
	/** 等级 **/
	TextView levelTextView;
	/** 旗子 **/
	ImageView flagView;
	/**
	 * Built only when response 1003 carries a non-empty Content object. The rest of case 1003 and
	 * the failure branch of case 1010 read Progress from it, so it stays null until that response
	 * has been parsed.
	 */
	HashMap<String, Object> dataMap;
	/** 任务开始结束时间 **/
	TextView startTime, endTime, startDate, endDate;
	/** task ID **/
	String taskId, oldStartTime, oldEndTime, oldStartDate, oldEndDate, finalStartTime, finalEndTime,
			subStartTime, subStartDate, subEndTime, subEndDate, taskDetailsUrl;
	/** POSITION **/
	int position;
	/** 自定义GridView **/
	CustomGridView uploadGridView;
    /**
     * scrollView is hidden until response 1003 arrives, and it is then shown whatever the response
     * contains.
     */
    LinearLayout scrollView,taskLinearLayout;
    GridImageAdapter uploadAdapter;
    View dividerOne;
    SubTaskAdapter subTaskadapter;
    /**
     * Rows of the subtask list. SubTaskAdapter and the item click listener both index into it by
     * list position, and case 1009 clears and refills it.
     */
    ArrayList<SubTaskList> subTasks = new ArrayList<SubTaskList>();
	ArrayList<String> listData;
    String[] name;
    String content;
    /**
     * finalLevel and finalType are first set from response 1003 and then sent with every edit map.
     * pro is the progress shown when response 1010 reports success.
     */
    int finalLevel, finalType, pro;
	Calendar calendar;
	/**
	 * Taken once from the current time in onCreate and used as the starting date for both date
	 * pickers. Picking a date does not change them.
	 */
	int year, monthOfYear, dayOfMonth, hour, minute;
    /**
     * The same list instance is handed to GridImageAdapter, so adding a path here and calling
     * notifyDataSetChanged shows the new cell.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
	AlertDialog alertDialog = null;
    int screenWidth;
    /**
     * Built fresh by initPopupWindow on each open. Its touch listener dismisses it and sets it
     * back to null.
     */
    private PopupWindow topMenu;
    /**Grid是否删除按钮可见标示*/
    private boolean isShowDelete = false;
	/**
	 * Request ids 1003 and 1009 started here must match the case labels in onTaskComplete, because
	 * that method is where their responses arrive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_task_details);
        // The icon TextViews display their text in this asset font, so the characters they hold
        // appear as icon glyphs.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backView=(TextView)findViewById(R.id.back);
        backView.setTypeface(typeface);
        // GridImageAdapter uses this to size each cell as (screenWidth-80)/5. For example, a width
        // of 1080 gives cells 200 pixels tall.
        screenWidth= AppUtil.getScreenWidth(this);
        scrollView=(LinearLayout)findViewById(R.id.todo_scroll);
        dividerOne=findViewById(R.id.divider_one);
		// position defaults to 0 when the extra is missing, and it is only passed on to
		// UiEditTask.
		position = getIntent().getIntExtra("position", 0);
		taskId = getIntent().getStringExtra("taskId");
		// The same URL is used to fetch the task (1003) and to send every field update (1004,
		// 1005, 1008).
		taskDetailsUrl = C.api.taskDetails + taskId;
		showLoadBar();
		doTaskAsync(1003, taskDetailsUrl, 0);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		doTaskAsync(1009, C.api.subTaskList + taskId, 0);
		subTaskList = (ListView) findViewById(R.id.list_subtask);
        executorIcon=(TextView)findViewById(R.id.executor_icon);
        custodianIcon=(TextView)findViewById(R.id.custodian_icon);
        startTimeIcon=(TextView)findViewById(R.id.start_calender_icon);
        endTimeIcon=(TextView)findViewById(R.id.end_calender_icon);
        executorIcon.setTypeface(typeface);
        custodianIcon.setTypeface(typeface);
        startTimeIcon.setTypeface(typeface);
        endTimeIcon.setTypeface(typeface);

	}

	/**
	 * Each response is routed by the id given to doTaskAsync. Every case parses result as a JSON
	 * object whose Flag boolean marks success.
	 */
	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1003:
			hideLoadBar();
            scrollView.setVisibility(View.VISIBLE);
			try {
				JSONObject jsonObj = new JSONObject(result);
				// An empty object, a false Flag or an empty Content object each show a toast and
				// leave the case, so none of the views below get filled.
				if (jsonObj.length() <= 0) {
					toast("解析为空");
					break;
				} else {
					if (jsonObj.getBoolean("Flag")) {
						JSONObject jsonTask = jsonObj.getJSONObject("Content");
						if (jsonTask.length() == 0) {
							toast("修改成功");
							break;
						} else {
							// dataMap keeps the raw server values. The later parts of this case
							// read Progress, ExecutorName, CustodianName, StartTime and EndTime
							// from it.
							dataMap = new HashMap<String, Object>();
							dataMap.put("Id", jsonTask.get("Id"));
							dataMap.put("Content", jsonTask.get("Content"));
							dataMap.put("Level", jsonTask.getInt("Level"));
							// 设置Level初始值
							dataMap.put("Executor", jsonTask.getString("Executor"));
							dataMap.put("ExecutorName", jsonTask.get("ExecutorName"));
							dataMap.put("Custodian", jsonTask.getString("Custodian"));
							dataMap.put("CustodianName", jsonTask.getString("CustodianName"));
							dataMap.put("Progress", jsonTask.getInt("Progress"));
							dataMap.put("CommentCount", jsonTask.get("CommentCount"));
							dataMap.put("StartTime", jsonTask.get("StartTime"));
							dataMap.put("EndTime", jsonTask.get("EndTime"));
							dataMap.put("Type", jsonTask.get("Type"));
                            // Each attachment's Path is added to dataList. If Attachments is
                            // missing, getJSONArray throws JSONException, which the catch below
                            // handles by leaving the case.
                            JSONArray attJsonArray = jsonTask.getJSONArray("Attachments");
                            if (attJsonArray.length() > 0) {
                                for (int i = 0; i < attJsonArray.length(); i++) {
                                    JSONObject attImg = attJsonArray.getJSONObject(i);
                                    dataList.add(attImg.get("Path").toString());
                                }
                            }
							uploadAdapter = new GridImageAdapter(this, dataList);
                            uploadGridView.setAdapter(uploadAdapter);
							finalStartTime = jsonTask.get("StartTime").toString();
							finalEndTime = jsonTask.get("EndTime").toString();
							// The substring positions assume a value shaped like
							// yyyy-MM-ddTHH:mm:ss. Characters 0 to 10 give the yyyy-MM-dd date and
							// 11 to 16 give HH:mm. A shorter string throws
							// StringIndexOutOfBoundsException, which this catch does not handle.
							subStartDate = finalStartTime.substring(0, 10);
							subStartTime = finalStartTime.substring(11, 16);
							subEndDate = finalEndTime.substring(0, 10);
							subEndTime = finalEndTime.substring(11, 16);
							finalLevel = jsonTask.getInt("Level");
							finalType = jsonTask.getInt("Type");
							content = jsonTask.get("Content").toString();
							taskTitle = (TextView) findViewById(R.id.task_title);
							taskTitle.setText(dataMap.get("Content").toString());
							// Levels 1 to 4 each choose a flag drawable, a label and a colour. Any
							// other value leaves these views as they are. Case 1008 uses the same
							// mapping.
							switch ((Integer) dataMap.get("Level")) {
							case 1:{
								flagView.setImageResource(R.drawable.level_1);
								levelTextView.setText(R.string.task_level_1);
								levelTextView.setTextColor(getResources().getColor(R.color.red));
							}
								break;
							case 2:{
								flagView.setImageResource(R.drawable.level_2);
								levelTextView.setText(R.string.task_level_2);
								levelTextView.setTextColor(getResources().getColor(R.color.orange));
							}
								break;
							case 3:{
								flagView.setImageResource(R.drawable.level_3);
								levelTextView.setText(R.string.task_level_3);
								levelTextView.setTextColor(getResources().getColor(R.color.blue_light));
							}
								break;
							case 4:{
								flagView.setImageResource(R.drawable.level_4);
								levelTextView.setText(R.string.task_level_4);
								levelTextView.setTextColor(getResources().getColor(R.color.green));
							}
								break;
							default:
								break;
							}
						}
					} else {
						toast("请求出错");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			// This runs only when parsing finished, since every early exit above leaves the case. It
			// relies on dataMap having been filled by a successful response.
			bar = (RoundProgressBar) findViewById(R.id.round_Bar);
			bar.setProgress((Integer) dataMap.get("Progress"));

			// 设置执行人、监督人
			executor = (TextView) findViewById(R.id.executor);
			custodian = (TextView) findViewById(R.id.custodian);
			// org.json turns a JSON null into JSONObject.NULL, whose toString is "null". That text
			// is what triggers the fallback label here.
			if (dataMap.get("ExecutorName").toString().equals("null")) {
				executor.setText("暂无");
			} else {
				executor.setText(dataMap.get("ExecutorName").toString());
			}
			if (dataMap.get("CustodianName").toString().equals("null")) {
				custodian.setText("暂无");
			} else {
				custodian.setText(dataMap.get("CustodianName").toString());
			}
			startDate = (TextView) findViewById(R.id.start_date);
			endDate = (TextView) findViewById(R.id.end_date);
			// The old values are kept so that cases 1006 and 1007 can put the shown date and time
			// back when an update fails.
			oldStartDate = dataMap.get("StartTime").toString().substring(0, 10);
			oldEndDate = dataMap.get("EndTime").toString().substring(0, 10);
			oldStartTime = dataMap.get("StartTime").toString().substring(11, 16);
			oldEndTime = dataMap.get("EndTime").toString().substring(11, 16);
			startDate.setText(oldStartDate);
			endDate.setText(oldEndDate);
			startTime.setText(oldStartTime);
			endTime.setText(oldEndTime);
			break;
		// Executor update result. The new name was already shown by onActivityResult before the
		// request was sent, and a failed Flag does not change it back.
		case 1004:
			hideLoadBar();
			try {
				JSONObject jsonObj = new JSONObject(result);
				Boolean flag = jsonObj.getBoolean("Flag");
				if (flag == true) {
					toast("编辑成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The second toast after the try block runs whatever Flag holds, and even after a parse
		// error.
		case 1005:
			hideLoadBar();
			try {
				JSONObject jsonObj = new JSONObject(result);
				Boolean flag = jsonObj.getBoolean("Flag");
				if (flag == true) {
					toast("编辑成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			toast("编辑成功");
			break;
		// Level update result. finalLevel was set in onActivityResult before the request was sent,
		// and the flag and label are redrawn from it only when Flag is true.
		case 1008:
			hideLoadBar();
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				if (flag == true) {
					toast("编辑成功");
					switch (finalLevel) {
					case 1: {
						flagView.setImageResource(R.drawable.level_1);
						levelTextView.setText(R.string.task_level_1);
						levelTextView.setTextColor(getResources().getColor(R.color.red));
					}
						break;
					case 2: {
						flagView.setImageResource(R.drawable.level_2);
						levelTextView.setText(R.string.task_level_2);
						levelTextView.setTextColor(getResources().getColor(R.color.orange));
					}
						break;
					case 3: {
						flagView.setImageResource(R.drawable.level_3);
						levelTextView.setText(R.string.task_level_3);
						levelTextView.setTextColor(getResources().getColor(R.color.blue_light));
					}
						break;
					case 4: {
						flagView.setImageResource(R.drawable.level_4);
						levelTextView.setText(R.string.task_level_4);
						levelTextView.setTextColor(getResources().getColor(R.color.green));
					}
						break;
					default:
						break;
					}
				} else {
					toast("编辑失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				toast("请求为空");
			}
			break;
		// Subtask list result. An empty Content array hides the divider above the list.
		case 1009:
			hideLoadBar();
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				if (flag == true) {
					JSONArray listJson = jsonObj.getJSONArray("Content");
                    if(listJson.length()==0){
                        dividerOne.setVisibility(View.GONE);
                    }
					// The singleton is cleared before it is filled again, so indexes 0..n-1 match
					// list rows. The adapter reads its count and items from this screen's own
					// list, filled alongside the map.
					MapSubTaskList.getInstance().clear();
					subTasks.clear();
					for (int i = 0; i < listJson.length(); i++) {
						JSONObject json = listJson.getJSONObject(i);
						SubTaskList subModel = new SubTaskList();
						subModel.setId(json.getString("Id"));
						subModel.setcontent(json.getString("Content"));
						MapSubTaskList.getInstance().put(i, subModel);
						subTasks.add(subModel);
					}
					subTaskadapter = new SubTaskAdapter(this);
					subTaskList.setAdapter(subTaskadapter);
					// Tapping a row opens another copy of this screen for that subtask's Id, so
					// subtasks can be opened level by level.
					subTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent subIntent = new Intent(UiTaskCustodianDetails.this, UiTaskCustodianDetails.class);
							subIntent.putExtra("position", position);
							subIntent.putExtra("taskId", subTasks.get(position).getId());
							startActivity(subIntent);
						}
					});
                    AppUtil.setListViewHeightBasedOnChildren(subTaskList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Progress update result. Success shows pro, and failure puts back the Progress value from
		// response 1003 held in dataMap.
		case 1010:{
			hideLoadBar();
			try {
				JSONObject jsonObj=new JSONObject(result);
				boolean flag=jsonObj.getBoolean("Flag");
				if(flag==true){
					toast("修改成功");
					bar.setProgress(pro);
				}else{
					toast("修改失败");
					bar.setProgress((Integer)dataMap.get("Progress"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		// Start time update result. On success, only non-empty new parts are shown and the submit
		// button is disabled until another date is picked. On failure, the date and time from
		// response 1003 are shown again.
		case 1006:{
			try {
				JSONObject jsonObj=new JSONObject(result);
				boolean flag=jsonObj.getBoolean("Flag");
				if(flag==true){
					toast("修改成功");
					if(AppUtil.isEntityString(subStartDate))
                        startDate.setText(subStartDate);
					if(AppUtil.isEntityString(subStartTime))
						startTime.setText(subStartTime);
					submitStartTime.setClickable(false);
					submitStartTime.setEnabled(false);
				}else{
					startDate.setText(oldStartDate);
					startTime.setText(oldStartTime);
					toast("修改失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		// Same handling as case 1006, but for the end date and time and submitEndTime.
		case 1007:{
			try {
				JSONObject jsonObj=new JSONObject(result);
				boolean flag=jsonObj.getBoolean("Flag");
				if(flag==true){
					toast("修改成功");
					if(AppUtil.isEntityString(subEndDate))
						endDate.setText(subEndDate);
					if(AppUtil.isEntityString(subEndTime))
						endTime.setText(subEndTime);
					submitEndTime.setClickable(false);
					submitEndTime.setEnabled(false);
				}else{
					endDate.setText(oldEndDate);
					endTime.setText(oldEndTime);
					toast("修改失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		default:
			break;
		}
	}

    /**
     * Toggles the menu. Each time it opens, a new PopupWindow is built and shown below the view,
     * shifted 5 pixels to the right.
     */
    public void forMoreChoose(View view){
        if (topMenu != null && topMenu.isShowing()) {
            topMenu.dismiss();
        } else {
            initPopupWindow();
            topMenu.showAsDropDown(view, 5, 0);
        }
    }
    public void chooseTaskLevel(View view){

    }

    /**
     * The popup is 180 pixels wide and as tall as its content. A touch anywhere on the content
     * dismisses it and clears topMenu, and returning false lets the touch still reach the child
     * views.
     */
    private void initPopupWindow() {
        View customView = LayoutInflater.from(this)
                .inflate(R.layout.popview, null);
        topMenu = new PopupWindow(customView,
                180,
                WindowManager.LayoutParams.WRAP_CONTENT);
        topMenu.setAnimationStyle(R.style.pop_anim);
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(topMenu != null && topMenu.isShowing()){
                    topMenu.dismiss();
                    topMenu = null;
                }
                return false;
            }
        });

        Button b1 = (Button) customView.findViewById(R.id.menu_1);
        Button b2 = (Button) customView.findViewById(R.id.menu_2);

    }
    /**
     * For the back key this always returns false. Outside delete mode it finishes at once. In
     * delete mode it calls toFinishActivity and turns delete mode off in the grid. Other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isShowDelete) {
                finish();
            } else {
                toFinishActivity();
                isShowDelete = false;
                uploadAdapter.setIsShowDelete(isShowDelete);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /** 延迟退出 */
    private boolean isExit = false;
    /**
     * Clears isExit when the delayed message arrives, which closes the window for a second back
     * press.
     */
    @SuppressLint("HandlerLeak")
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Exit on a second press. A first call at 0 s sets isExit and posts a message for 3000 ms. A
     * second call at 1 s finishes the activity. A call at 4 s finds isExit false again and starts
     * a new window.
     */
    private void toFinishActivity() {
        if (isExit) {
            finish();
        } else {
            isExit = true;
            deleteHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }
	/**
	 * Each block matches one request code together with RESULT_OK. A null Intent in the TASKEDIT
	 * or IMG_CHOOSE block returns at once, before the later blocks are checked.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TASKEDIT && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			} else {
				// Updating content means later edit maps and the next UiEditTask launch carry the
				// new title.
				content = data.getStringExtra("taskResult");
				taskTitle.setText(content);
			}
		}
		if (requestCode == IMG_CHOOSE && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			} else {
				Uri imgUri = data.getData();
				// The gallery Uri is turned into a file path through MediaStore, then added to the
				// list the grid reads from.
				String imgPath = uriToPath(imgUri);
				dataList.add(imgPath);
				uploadAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == FILE_CHOOSE && resultCode == Activity.RESULT_OK) {
			Uri fileUri = data.getData();
			String filePath = "lygzhiye";
			dataList.add(filePath);
			uploadAdapter.notifyDataSetChanged();
		}
		if (requestCode == TASK_LEVEL_CHOOSE && resultCode == Activity.RESULT_OK) {
			// A missing FLAG extra counts as level 1. The map sends the other current fields as
			// well, so the level change goes out together with the title, times and type.
			finalLevel = data.getIntExtra("FLAG", 1);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Level", finalLevel);
			map.put("Content", content);
			map.put("StartTIme", finalStartTime);
			map.put("EndTime", finalEndTime);
			map.put("Type", finalType);
			showLoadBar();
			doTaskAsync(1008, taskDetailsUrl, map, 2);
		}
		if (requestCode == EXECUTOR && resultCode == Activity.RESULT_OK) {
			String exeName = data.getStringExtra("resultName");
			String exeId = data.getStringExtra("resultId");
			showLoadBar();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Content", content);
			map.put("Executor", exeId);
			map.put("ExecutorName",exeName);
			map.put("Level", finalLevel);
			map.put("StartTIme", finalStartTime);
			map.put("EndTime", finalEndTime);
			map.put("Type", finalType);
			doTaskAsync(1004, taskDetailsUrl, map, 2);
			// The new name is shown right away, before response 1004 arrives.
			executor.setText(exeName);

		}
		if (requestCode == CUSTODIAN && resultCode == Activity.RESULT_OK) {
			String cusName = data.getStringExtra("resultName");
			String cusId = data.getStringExtra("resultId");
			showLoadBar();
			HashMap<String, Object> cusMap = new HashMap<String, Object>();
			cusMap.put("Content", content);
			cusMap.put("Custodian", cusId);
			cusMap.put("CustodianName", cusName);
			cusMap.put("Level", finalLevel);
			cusMap.put("StartTIme", finalStartTime);
			cusMap.put("EndTime", finalEndTime);
			cusMap.put("Type", finalType);
			doTaskAsync(1005, taskDetailsUrl, cusMap, 2);
			custodian.setText(cusName);
		}
		// Fetches the subtask list again, and case 1009 clears and rebuilds both the list and the
		// singleton map.
		if(requestCode==SUBTASK && resultCode==Activity.RESULT_OK){
			showLoadBar();
			doTaskAsync(1009, C.api.subTaskList + taskId, 0);

		}
	}

    /**
     * Reads the MediaStore DATA column for the Uri and returns its value from the first row.
     * getColumnIndexOrThrow throws IllegalArgumentException if that column is missing.
     */
    public String uriToPath(Uri uri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        String path = cursor.getString(column_index);

        return path;

    }

	@Override
	public void onPause() {
		super.onPause();

	}

	public void doComplete(final View view) {
		toast("Waiting...");
	}

	/**
	 * The transition is overridden after finish so that leaving uses this screen's slide
	 * animations.
	 */
	public void forBack(final View view) {
		finish();
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);

	}

    /**
     * The menu items pass the task id under the key TaskId (capital T) to the trends and progress
     * screens, then dismiss the popup.
     */
    @Override
    public void onClick(final View v) {
        FragmentManager fm = getSupportFragmentManager();
        switch (v.getId()) {
			case R.id.menu_1: {
				Intent trendsIntent = new Intent(this, UiTaskTrends.class);
				trendsIntent.putExtra("TaskId", taskId);
				startActivity(trendsIntent);
				topMenu.dismiss();
			}
			break;
			case R.id.menu_2: {
				Intent intent = new Intent(this, UiTaskProgress.class);
				intent.putExtra("TaskId", taskId);
				startActivity(intent);
				topMenu.dismiss();
			}
			break;

        // The picker opens on the date captured in onCreate. monthOfYear is zero-based, so it is
        // increased by 1: month index 2 and day 5 give a string ending in -3-5, with no zero
        // padding, unlike the server's date form. The kept time part is joined on with T, and the
        // submit button is enabled.
        case R.id.start_date:{
			CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(final CalendarDatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
					subStartDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					finalStartTime = subStartDate + "T" + subStartTime;
					startDate.setText(subStartDate);
					submitStartTime.setClickable(true);
					submitStartTime.setEnabled(true);

				}
			}, year, monthOfYear, dayOfMonth).show(fm, FRAG_TAG_DATE_PICKER);
		}
			break;
        // The editor opens only when content is non-empty. The edited text comes back through the
        // TASKEDIT block of onActivityResult.
        case R.id.task_title:{
            if (AppUtil.isEntityString(content)) {
                Intent editIntent = new Intent(this, UiEditTask.class);
                editIntent.putExtra("task", content);
                editIntent.putExtra("position", position);
                editIntent.putExtra("StartTime", finalStartTime);
                editIntent.putExtra("EndTime", finalEndTime);
                editIntent.putExtra("Level", finalLevel);
                editIntent.putExtra("Type", finalType);
                startActivityForResult(editIntent, TASKEDIT);
            }
            break;}

		// An empty MapExecutor singleton shows a toast instead of the dialog. Otherwise the
		// resultName and resultId extras returned from DialogSingleList are handled in the
		// EXECUTOR block of onActivityResult.
		case R.id.executor: {
			if (MapExecutor.getInstance().size() == 0) {
				toast("无执行人");
			} else {
				Intent exeIntent = new Intent(UiTaskCustodianDetails.this, DialogSingleList.class);
				exeIntent.putExtra("FLAG", EXECUTOR);
				exeIntent.putExtra("URL", taskDetailsUrl);
				exeIntent.putExtra("CONTENT", content);
				startActivityForResult(exeIntent, EXECUTOR);
			}
			break;
		}
		case R.id.custodian:
			if (MapCustodian.getInstance().size() == 0) {
				toast("无监督人");
			} else {
				Intent cusIntent = new Intent(UiTaskCustodianDetails.this, DialogSingleList.class);
				cusIntent.putExtra("FLAG", CUSTODIAN);
				cusIntent.putExtra("URL", taskDetailsUrl);
				cusIntent.putExtra("CONTENT", content);
				startActivityForResult(cusIntent, CUSTODIAN);
			}
			break;
		// Same as start_date, but builds subEndDate and finalEndTime and enables submitEndTime.
		case R.id.end_date: {
			CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(final CalendarDatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
					subEndDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					finalEndTime = subEndDate + "T" + subEndTime;
					endDate.setText(subEndDate);
					submitEndTime.setClickable(true);
					submitEndTime.setEnabled(true);
				}
			}, year, monthOfYear, dayOfMonth).show(fm, FRAG_TAG_DATE_PICKER);
		}
			break;
		}
	}



	/**
	 * Fragment tag under which both date pickers are shown through the support FragmentManager.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

	class ViewHolder {
		Button index;
		TextView subTaskView;
	}

	/**
	 * Draws the attachment paths as grid cells. getItemId always returns 0.
	 */
	public class GridImageAdapter extends BaseAdapter {

		private ArrayList<String> dataList;
		private Context mContext;
		private DisplayMetrics dm;
        ImageView imageView;
		private View deleteView;
		private boolean isShowDelete;
		/**
		 * Keeps a reference to the caller's list rather than a copy. The context is cast to
		 * Activity to read the display metrics, so it must be an Activity.
		 */
		public GridImageAdapter(Context context, ArrayList<String> dataList) {
			this.mContext = context;
			this.dataList = dataList;
			dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

        /**
         * Stores the flag and redraws the grid so the change shows at once.
         */
        public void setIsShowDelete(boolean isShowDelete) {
            this.isShowDelete = isShowDelete;
            notifyDataSetChanged();
        }
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new cell is inflated on every call, and convertView is not reused. Cell height is
		 * (screenWidth-80)/5, so a width of 720 gives 128 pixels. Non-empty image paths are loaded
		 * through ImageManager, and anything else shows the document icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_uploadfile, null);
            imageView= UiTaskCustodianDetails.GridImageAdapter.this.imageView =(ImageView) view.findViewById(R.id.img);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (screenWidth-80)/5));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			String path = null;
			if (dataList != null && position < dataList.size()) {
				path = dataList.get(position);
			}
			if (AppUtil.isEntityString(path) && AppUtil.isImage(path)) {
				ImageManager.from(UiTaskCustodianDetails.this).displayImage(imageView, path,
						R.drawable.default_face, -1, (screenWidth-80)/5);
			} else {
				imageView.setImageResource(R.drawable.ex_doc);
			}
            return view;
		}
	}

	/**
	 * Reads the outer subTasks list directly. getItem returns null, so the click listener reads
	 * rows from subTasks instead.
	 */
	public class SubTaskAdapter extends BaseAdapter {
		Context context;

		public SubTaskAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return subTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The number shown is one-based: position 0 shows "1".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_addtask_view, null);
			TextView index1 = (TextView) view.findViewById(R.id.index);
			TextView subTaskView = (TextView) view.findViewById(R.id.task_name);
			index1.setText("" + (position + 1));
			subTaskView.setText(subTasks.get(position).getcontent());
			return view;
		}
	}
}
