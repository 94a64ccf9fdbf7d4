/*
 * Shows one task's details screen. It fetches the task by id and fills in the title, level,
 * executor, custodian, dates, progress ring and attachments, then fetches the task's subtasks.
 * Every server call goes through doTaskAsync and comes back to onTaskComplete keyed by a numeric
 * task code, so that switch is the hub for loading, progress changes, attachment upload and
 * delete, task delete and transfer. Child screens (editor, member picker, image and file pickers,
 * subtasks) report back through onActivityResult, which starts an upload or re-requests details or
 * the subtask list. The click handlers read state parsed from the details reply, such as canEdit,
 * ownerId and the date strings, so that reply must arrive before they act.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.Chart.charts.PieChart;
import com.eltavik.emaster.Chart.charts.PieData;
import com.eltavik.emaster.Chart.charts.PieDataSet;
import com.eltavik.emaster.Chart.data.Entry;
import com.eltavik.emaster.Chart.listener.OnChartValueSelectedListener;
import com.eltavik.emaster.Chart.utils.Highlight;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.adapter.TaskDetailPullListAdapter;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.file.FileUtils;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.util.ImageManager;
import com.eltavik.emaster.widget.MaxItemListView;
import com.eltavik.emaster.widget.RoundProgressBar;
import com.eltavik.emaster.widget.SubTaskList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiTaskDetails extends BaseUi implements OnClickListener, OnChartValueSelectedListener {
    /**
     * Current progress shown on the ring, from 0 to 100. It is set from the details reply and is
     * replaced by taskClickPro only after the server accepts a change (code 1010).
     */
    int taskPro;
    /**
     * Last progress the server confirmed. A rejected change restores the ring and the pie chart's
     * center text to this value.
     */
    int lastTaskProgress;
    /**
     * Progress picked in the pie dialog while the server's answer is pending; tapping the fourth
     * slice stores 40.
     */
    int taskClickPro;
    /**
     * Request codes for startActivityForResult. onActivityResult matches them to tell whether the
     * returned Intent is a picked image, a picked file, a chosen member, or an edited task or
     * subtask.
     */
    private static final int FILE_CHOOSE = 2;
    private static final int IMG_CHOOSE = 1;
    /**
     * EDITING is the default for the editFlag extra read in onCreate.
     */
    public static final int NON_EDITING = 10;
    public static final int EDITING = 11;
    /**
     * Passed as the flag extra to UiNewTask, telling it to create a subtask (NEW_SUBTASK) or to
     * edit this task (EDIT_TASK).
     */
    public static final int NEW_SUBTASK = 3002;
    public static final int TODO_EDITING = 12;
    public static final int EDIT_TASK = 3003;
    private static final int TASK_LEVEL_CHOOSE = 3;
    private static final int EXECUTOR = 4;
    private static final int CUSTODIAN = 5;
    private static final int TASKEDIT = 6;
    private static final int SUBTASK = 7;
    private static final int EDIT_TASK_RESULT = 8;
    private static final int TRANSLATE_TASK = 9;
    /**
     * View types for GridImageAdapter: ordinary tiles and the one trailing add tile, two types in
     * all.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = 2;
    LinearLayout todoScroll;
    /**
     * Attachment rows, each with Path and Name, shown by attachAdapter. Every details reply
     * appends to this list, so it must be cleared before code 1003 is requested again, or the rows
     * would repeat.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    /**
     * Fields of the loaded task, keyed by server field name. It is null until the first details
     * reply; later it supplies Id when an attachment is registered or a subtask is added.
     */
    HashMap<String, Object> dataMap;
    RelativeLayout taskTrendsLayout, taskProgressLayout, taskTalk, taskPullListLayout;
    LinearLayout taskLevelLayout, taskLinearLayout;
    TextView taskTrendsIcon, taskProgressIcon, taskTrendsTextView, executor, taskProgressTextView, custodian, taskDetailTitle;
    TextView addTaskText, addTaskIcon, attach_icon, startDate, endDate, startDateTitle, attachTextView, endDateTitle;
    TextView addAttach, taskProIcon, taskProText;
    TextView executorText, custodianText, custodianIcon, executorIcon, endTimeIcon, startTimeIcon;

    RoundProgressBar bar;
    TextView taskTitle, taskLevelIcon, taskLevelText, taskLevelFlag;
    TextView backView;


    PieChart mChart;
    //圈形进度条
    Dialog proDialog;

    AlertDialog alertDialog = null;
    File file;
    String imgPath;
    String uploadResult;

    /**
     * Set by the first call to toFinishActivity and reset by deleteHandler three seconds later.
     */
    private boolean isExit = false;
    String attachImgString;
    String attFileName;
    ArrayList<String> attImgList = new ArrayList<String>();
    ArrayList<String> listData;

    AttachAdapter attachAdapter;
    ListView pullListView;
    TaskDetailPullListAdapter pullListAdapter;
    HttpHandler afinalHandler;
    ExpandImageView exeFace, custodianFace;
    ImageLoader imageLoader;
    SubTaskAdapter subTaskadapter;
    SubTaskList subTaskList;
    ArrayList<HashMap<String, Object>> subTaskArrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * True while the pull-down menu and its dimming overlay are shown.
     */
    boolean isPull = false;
    MaxItemListView attachListView;
    Animation inAnim, outAnim;
    String exeHeaderUrl = null;
    /**
     * Value of the tag extra, handed back to UiPersonalTask as task when the user leaves this
     * screen.
     */
    int toPersonalTask = 0;
    RelativeLayout addSubTask;
    /**
     * Start and end as the date, two spaces, then HH:mm. Both stay null until details load, and
     * the menu actions test for that so they never act on an unloaded task.
     */
    String startDetailDate, endDetailDate;
    /**
     * True only when the loaded task's Owner equals the signed-in user id. It gates editing,
     * deleting and adding attachments.
     */
    boolean canEdit = true;
    /**
     * Becomes true when the current user is the task's executor; adding a subtask requires it.
     */
    boolean isCanAddSubTask = false;
    View taskTransView;
    /**
     * Index of the row whose delete request (code 1038) is in flight; that row is removed from
     * dataList when the delete succeeds.
     */
    int attachPos;
    /**
     * Read from the isSubTask extra. A value of 1 means the screen was opened from a parent's
     * subtask list, 100 means leaving opens UiDailyReport, and any other value returns to
     * UiPersonalTask.
     */
    int subTaskFlag = 0;
    View dividerOne, dividerTwo;
    boolean isSubTask = false;
    String ownerId, ownerName;

    String taskId;
    String executorId;
    String custodianId;
    String executorName;
    String custodianName;
    int taskLevel;

    Calendar calendar;
    int year;
    int monthOfYear;
    int dayOfMonth;
    int hour;
    int minute;
    String oldStartDate, oldEndDate, oldStartTime, oldEndTime;
    String finalStartTime, finalEndTime;
    String subStartDate, subEndDate, subStartTime, subEndTime, content;
    int finalLevel, finalType;

    int editFlag;
    int position;
    String taskDetailsUrl;
    String tanslateTaskUrl;

    String[] name;
    int pro;
    int screenWidth;

    /**
     * Clears isExit when the delayed message sent by toFinishActivity arrives, which closes the
     * three-second window.
     */
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    // 处理附件上传的返回结果
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Handles a finished upload that arrives as message 1, with the server reply stored under
        // result in the data bundle. It follows the same two-step flow as the upload callbacks in
        // onActivityResult: check Flag, take the text after the last = in Content, URL-decode it
        // as the file name, then register name, path and task id with code 1012.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoadBar();
                    String result = msg.getData().getString("result");
                    if (!AppUtil.isEntityString(result)) {
                        UiTaskDetails.this.toast("上传失败");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean flag = jsonObject.getBoolean("Flag");
                        if (flag) {
                            String filePath = jsonObject.getString("Content");
                            // A Content of /f?name=a%20b.png gives a%20b.png, which decodes to a
                            // b.png. If there is no = at all, lastIndexOf returns -1 and the whole
                            // path is kept.
                            attFileName = filePath.substring(filePath.lastIndexOf("=") + 1);
                            try {
                                attFileName = URLDecoder.decode(attFileName, "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            //文件上传成功 之后，回传数据
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("Name", attFileName);
                            map.put("Path", filePath);
                            map.put("TaskId", dataMap.get("Id").toString());
                            // The decoded name is appended to the registration URL and is also
                            // sent in the map.
                            doTaskAsync(1012, C.api.uploadAttach + attFileName, map, 1);
                        } else {
                            UiTaskDetails.this.toast("上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Binds views and fonts, reads the launching Intent and sends the details request partway
     * through binding. The reply comes later through onTaskComplete, which then uses views bound
     * further down in this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_task_details);
        //一级菜单布局
        todoScroll = (LinearLayout) findViewById(R.id.todo_scroll);
        dividerOne = findViewById(R.id.divider_one);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        backView = (TextView) findViewById(R.id.task_details_back);
        backView.setTypeface(typeface);
        backView.setOnClickListener(this);
        taskDetailTitle = (TextView) findViewById(R.id.task_detail_title);
        taskDetailTitle.setTypeface(getFZFont());


        screenWidth = AppUtil.getScreenWidth(this);


        // taskId comes from _id, or from taskId when a parent task opens this screen for a
        // subtask. It forms taskDetailsUrl, which is also the endpoint for progress updates and
        // for deleting the task.
        editFlag = getIntent().getIntExtra("editFlag", EDITING);
        position = getIntent().getIntExtra("position", 0);
        taskId = getIntent().getStringExtra("_id");
        if (taskId == null) {
            taskId = getIntent().getStringExtra("taskId");
        }
        subTaskFlag = getIntent().getIntExtra("isSubTask", 0);
        taskDetailsUrl = C.api.taskDetails + taskId;
        // The load bar stays up until the subtask list reply (code 1009) hides it, because the
        // details reply chains that request.
        showLoadBar();
        doTaskAsync(1003, taskDetailsUrl, 0);//请求任务的详情

        //获取当前系统时间
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        //子任务
        subTaskList = (SubTaskList) findViewById(R.id.list_subtask);
        addTaskIcon = (TextView) findViewById(R.id.add_task_icon);
        addTaskIcon.setTypeface(gettypeface());
        addTaskText = (TextView) findViewById(R.id.add_task_text);
        addTaskText.setTypeface(getFZFont());
        addSubTask = (RelativeLayout) findViewById(R.id.add_subtask_layout);
        addSubTask.setOnClickListener(this);
        dividerTwo = findViewById(R.id.divider_two);
        //任务附件
        attach_icon = (TextView) findViewById(R.id.attach_icon);
        attach_icon.setTypeface(gettypeface());
        attachTextView = (TextView) findViewById(R.id.attach_text);
        attachTextView.setTypeface(getFZFont());
        attachListView = (MaxItemListView) findViewById(R.id.attach_list);
        addAttach = (TextView) findViewById(R.id.attach_add);
        addAttach.setOnClickListener(this);
        addAttach.setTypeface(getFZFont());
        taskLevelFlag = (TextView) findViewById(R.id.task_level_flag_text);
        taskLevelIcon = (TextView) findViewById(R.id.task_level_icon);
        taskLevelText = (TextView) findViewById(R.id.task_level_text);
        taskLevelLayout = (LinearLayout) findViewById(R.id.task_level_layout);
        taskLevelIcon.setTypeface(gettypeface());

        taskLevelText.setTypeface(getFZFont());
        taskLevelFlag.setTypeface(getFZFont());
        executorIcon = (TextView) findViewById(R.id.executor_icon);
        custodianIcon = (TextView) findViewById(R.id.custodian_icon);
        startTimeIcon = (TextView) findViewById(R.id.start_calender_icon);
        endTimeIcon = (TextView) findViewById(R.id.end_calender_icon);
        executorIcon.setTypeface(typeface);
        custodianIcon.setTypeface(typeface);
        startTimeIcon.setTypeface(typeface);
        endTimeIcon.setTypeface(typeface);
        //开始时间
        startDateTitle = (TextView) findViewById(R.id.start_calender_text);
        startDateTitle.setTypeface(getFZFont());
        endDateTitle = (TextView) findViewById(R.id.end_calender_text);
        endDateTitle.setTypeface(getFZFont());
        imageLoader = ImageLoaderFactory.create(UiTaskDetails.this);
        executor = (TextView) findViewById(R.id.executor);
        executorText = (TextView) findViewById(R.id.executor_text);
        executor.setTypeface(getFZFont());
        executorText.setTypeface(getFZFont());
        exeFace = (ExpandImageView) findViewById(R.id.task_executor_face);
        custodian = (TextView) findViewById(R.id.custodian);
        custodianText = (TextView) findViewById(R.id.custodian_text);
        custodian.setTypeface(getFZFont());
        custodianText.setTypeface(getFZFont());
        custodianFace = (ExpandImageView) findViewById(R.id.task_custodian_face);
        taskTrendsLayout = (RelativeLayout) findViewById(R.id.task_trends);
        taskTrendsTextView = (TextView) findViewById(R.id.task_trends_text);
        taskTrendsIcon = (TextView) findViewById(R.id.task_trends_icon);
        taskTrendsLayout.setOnClickListener(this);
        taskTrendsTextView.setTypeface(getFZFont());
        taskTrendsIcon.setTypeface(gettypeface());
        taskProgressLayout = (RelativeLayout) findViewById(R.id.task_progress);
        taskProgressTextView = (TextView) findViewById(R.id.task_progress_text);
        taskProgressIcon = (TextView) findViewById(R.id.bar_task_progress_icon);
        taskProgressLayout.setOnClickListener(this);
        taskProgressTextView.setTypeface(getFZFont());
        taskProgressIcon.setTypeface(gettypeface());
        //讨论界面
        taskTalk = (RelativeLayout) findViewById(R.id.task_talk);
        TextView taskTalkIcon = (TextView) findViewById(R.id.task_talk_icon);
        taskTalkIcon.setTypeface(gettypeface());
        taskTalk.setOnClickListener(this);
        taskTransView = findViewById(R.id.task_trans_view);
        taskPullListLayout = (RelativeLayout) findViewById(R.id.task_pull_list_layout);
        // Slide animations for the pull-down menu; the same two instances are reused every time it
        // opens or closes.
        inAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
        outAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
        taskTransView.setOnClickListener(this);
        pullListView = (ListView) findViewById(R.id.task_detail_top_list);

        // Each item position in the pull-down menu maps to a case in pullClickListener: 0 edits, 1
        // transfers, 2 deletes.
        pullListAdapter = new TaskDetailPullListAdapter(this);
        pullListView.setAdapter(pullListAdapter);
        pullListView.setOnItemClickListener(pullClickListener);

        // The tag extra, 0 when the Intent does not carry it.
        toPersonalTask = getIntent().getIntExtra("tag", 0);
    }

    /**
     * Dispatches every server reply by its task code. Code 1003 parses task details and fills the
     * screen, 1009 rebuilds the subtask list, 1010 confirms a progress change, 1012 confirms an
     * attachment registration, 1038 an attachment delete, 1034 a task delete and 1053 a transfer.
     * Most branches also catch NullPointerException and show a hint to check the network.
     */
    @Override
    public void onTaskComplete(int taskCode, String result) {
        super.onTaskComplete(taskCode, result);
        JSONObject jsonObj = null, jsonTask = null;
        switch (taskCode) {
            case 1003:
                // The subtask list is requested before this reply is parsed, so it loads even when
                // parsing the details fails. Its reply is what hides the load bar.
                doTaskAsync(1009, C.api.subTaskList + taskId, 0);//请求子任务列表
                try {
                    jsonObj = new JSONObject(result);
                    // An empty object, a false Flag or an empty Content each stop here and leave
                    // the screen unfilled.
                    if (jsonObj.length() <= 0) {
                        UiTaskDetails.this.toast("解析为空");
                        return;
                    }
                    boolean flag = jsonObj.getBoolean("Flag");

                    if (!flag) {
                        UiTaskDetails.this.toast("请求出错");
                        return;
                    }
                    jsonTask = jsonObj.getJSONObject("Content");
                    if (jsonTask.length() == 0) {
                        UiTaskDetails.this.toast("修改成功");
                        return;
                    }
                    //获取任务的相关信息
                    dataMap = new HashMap<String, Object>();
                    dataMap.put("Id", jsonTask.get("Id"));
                    dataMap.put("Content", jsonTask.get("Content"));
                    dataMap.put("Level", jsonTask.getInt("Level"));
                    dataMap.put("Executor", jsonTask.getString("Executor"));
                    dataMap.put("ExecutorName", jsonTask.get("ExecutorName"));
                    dataMap.put("Custodian", jsonTask.getString("Custodian"));
                    dataMap.put("CustodianName", jsonTask.getString("CustodianName"));
                    dataMap.put("Progress", jsonTask.getInt("Progress"));
                    dataMap.put("CommentCount", jsonTask.get("CommentCount"));
                    dataMap.put("StartTime", jsonTask.get("StartTime"));
                    dataMap.put("EndTime", jsonTask.get("EndTime"));
                    dataMap.put("Type", jsonTask.get("Type"));

                    //基础数据加载完全，填充到UI
                    if (AppUtil.isEntityString(jsonTask.get("ParentId").toString())) {//如果是子任务
                        isSubTask = true;
                    }
                    ownerId = jsonTask.getString("Owner");
                    ownerName = jsonTask.getString("OwnerName");
                    // The editing right is copied into the static User.isEdited, which
                    // AttachAdapter's delete button checks.
                    if (ownerId.equals(User.userid)) {
                        canEdit = true;
                        User.isEdited = canEdit;
                    } else {
                        canEdit = false;
                        User.isEdited = canEdit;
                    }
                    executorId = jsonTask.getString("Executor");
                    custodianId = jsonTask.getString("Custodian");
                    executorName = jsonTask.get("ExecutorName").toString();
                    custodianName = jsonTask.getString("CustodianName").toString();
                    taskLevel = jsonTask.getInt("Level");
                    // Only the executor may add subtasks. This flag is set here and is not cleared
                    // on a later reload.
                    if (executorId.equals(User.userid)) {
                        isCanAddSubTask = true;
                    }
                    JSONArray attJsonArray = jsonTask.getJSONArray("Attachments");
                    // Rows are appended, not replaced; callers clear dataList before requesting
                    // details again. A new AttachAdapter is built each time over the same list
                    // object.
                    if (attJsonArray.length() > 0) {
                        for (int i = 0; i < attJsonArray.length(); i++) {
                            JSONObject attImg = attJsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Path", attImg.get("Path").toString());
                            map.put("Name", attImg.get("Name").toString());
                            dataList.add(map);
                        }
                    }
                    attachAdapter = new AttachAdapter(this, dataList);
                    attachListView.setAdapter(attachAdapter);
                    finalStartTime = jsonTask.get("StartTime").toString();
                    finalEndTime = jsonTask.get("EndTime").toString();
                    // StartTime and EndTime are cut by position. A value shaped like
                    // yyyy-MM-ddTHH:mm:ss gives the date from characters 0 to 10 and HH:mm from 11
                    // to 16, so the string must be at least 16 characters long.
                    subStartDate = finalStartTime.substring(0, 10);
                    subStartTime = finalStartTime.substring(11, 16);
                    subEndDate = finalEndTime.substring(0, 10);
                    subEndTime = finalEndTime.substring(11, 16);
                    finalLevel = jsonTask.getInt("Level");
                    finalType = jsonTask.getInt("Type");
                    content = jsonTask.get("Content").toString();
                    startDetailDate = subStartDate + "  " + subStartTime;
                    endDetailDate = subEndDate + "  " + subEndTime;

                    //详情里面的那段文字title
                    taskTitle = (TextView) findViewById(R.id.task_title);
                    taskTitle.setText(dataMap.get("Content").toString());
                    taskTitle.setTypeface(getFZFont());
                    taskTitle.setOnClickListener(this);
                    // Server levels map to labels in reverse: 4 shows the first level, 3 the
                    // second, 2 the third, and 0 or 1 the fourth. Any other value leaves the flag
                    // and background unchanged.
                    switch ((Integer) dataMap.get("Level")) {
                        case 0:
                        case 1:
                            taskLevelFlag.setText(R.string.task_level_4);
                            taskLevelLayout.setBackgroundResource(R.drawable.task_level_bg_4);
                            break;
                        case 2:
                            taskLevelFlag.setText(R.string.task_level_3);
                            taskLevelLayout.setBackgroundResource(R.drawable.task_level_bg_3);
                            break;
                        case 3:
                            taskLevelFlag.setText(R.string.task_level_2);
                            taskLevelLayout.setBackgroundResource(R.drawable.task_level_bg_2);
                            break;
                        case 4:
                            taskLevelFlag.setText(R.string.task_level_1);
                            taskLevelLayout.setBackgroundResource(R.drawable.task_level_bg);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } catch (NullPointerException e) {
                    toast("请求为空,请检查网络后重新尝试");
                    return;
                }

                //任务进度
                taskProIcon = (TextView) findViewById(R.id.task_progress_icon);
                taskProIcon.setTypeface(gettypeface());
                taskProText = (TextView) findViewById(R.id.task_pro_text);
                taskProText.setTypeface(getFZFont());
                bar = (RoundProgressBar) findViewById(R.id.round_Bar);
                // Both fields start at the server value, so a later rejected change can roll back
                // to it.
                taskPro = (Integer) dataMap.get("Progress");
                lastTaskProgress = taskPro;
                bar.setProgress(taskPro);

                // The current time is formatted as yyyy-MM-dd HH:mm with one space, the same shape
                // built from CompleteTime, EndTime and WarningTime below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date();
                String newDate = simpleDateFormat.format(date);
                String completeTime = null, warningTime = null;
                // A missing or too short CompleteTime or WarningTime leaves that string null
                // instead of stopping the screen from filling.
                try {
                    completeTime = jsonTask.getString("CompleteTime").substring(0, 10) + " "
                            + jsonTask.getString("CompleteTime").substring(11, 16);
                    warningTime = jsonTask.getString("WarningTime").substring(0, 10) + " "
                            + jsonTask.getString("WarningTime").substring(11, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ring colour. A finished task turns red when compareDate(completeTime,
                // endDetailDate) is false. An unfinished task turns red when compareDate(end, now)
                // is true, or else orange when a warning time exists and compareDate(warning, now)
                // is true. In all other cases the default colour stays.
                if (taskPro == 100) {
                    if (!AppUtil.compareDate(completeTime, endDetailDate)) {
                        bar.setCricleProgressColor(getResources().getColor(R.color.red));
                    }
                } else if (AppUtil.compareDate(subEndDate + " " + subEndTime, newDate)) {
                    bar.setCricleProgressColor(getResources().getColor(R.color.red));
                } else if (AppUtil.isEntityString(warningTime) && AppUtil.compareDate(warningTime, newDate)) {
                    bar.setCricleProgressColor(getResources().getColor(R.color.orange));
                }
                // Tapping the ring opens the pie dialog, where the user picks a new progress.
                bar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                    }
                });
                // A JSON null executor name arrives as the text null, so it is compared as a
                // literal string. Otherwise the face URL is looked up in the member cache by
                // executor id.
                if (dataMap.get("ExecutorName").toString().equals("null")) {
                    executor.setText("暂   无");
                } else {
                    exeHeaderUrl = MapAllMembers.getInstance().getMembersById(dataMap.get("Executor").toString()).getUrl();
                    executor.setText(dataMap.get("ExecutorName").toString());
                    exeFace.loadImage(imageLoader, exeHeaderUrl, R.drawable.def_img);

                }
                // When there is no custodian, the owner is shown instead. A missing owner entry in
                // the member cache is caught, and the face view is then hidden.
                if (dataMap.get("CustodianName").toString().equals("null")) {

                    custodian.setText(ownerName);
                    String headUrl = null;
                    try {
                        headUrl = MapAllMembers.getInstance().getMembersById(ownerId).getUrl();
                    } catch (NullPointerException e) {
                        toast("发起者获取失败");
                    }
                    Log.e("headUrl", headUrl + "");
                    if (AppUtil.isEntityString(headUrl)) {
                        custodianFace.loadImage(imageLoader, headUrl, R.drawable.def_img);
                    } else {
                        custodianFace.setVisibility(View.INVISIBLE);
                    }

                } else {
                    custodian.setText(dataMap.get("CustodianName").toString());
                    String cusHeaderUrl = MapAllMembers.getInstance().getMembersById(dataMap.get("Custodian").toString()).getUrl();

                    Log.e("cusHeaderUrl", cusHeaderUrl + "");
                    if (AppUtil.isEntityString(cusHeaderUrl)) {
                        custodianFace.loadImage(imageLoader, cusHeaderUrl, R.drawable.def_img);
                    } else {
                        custodianFace.setVisibility(View.INVISIBLE);
                    }
                }
                //开始时间

                startDate = (TextView) findViewById(R.id.start_date);
                endDate = (TextView) findViewById(R.id.end_date);

                startDate.setTypeface(getFZFont());
                endDate.setTypeface(getFZFont());

                // The shown dates go through AppUtil.getSpecifiedDate, while startDetailDate and
                // endDetailDate keep the raw yyyy-MM-dd form for the editor.
                oldStartDate = dataMap.get("StartTime").toString().substring(0, 10);
                oldEndDate = dataMap.get("EndTime").toString().substring(0, 10);
                oldStartTime = dataMap.get("StartTime").toString().substring(11, 16);
                oldEndTime = dataMap.get("EndTime").toString().substring(11, 16);
                String finalStartDate = AppUtil.getSpecifiedDate(oldStartDate);
                String finalEndDate = AppUtil.getSpecifiedDate(oldEndDate);
                startDate.setText(finalStartDate + "  " + oldStartTime);
                endDate.setText(finalEndDate + "  " + oldEndTime);
                break;
            // Rebuilds the subtask rows from scratch. subTaskArrayList is the same list object the
            // adapter holds, so clearing it empties any adapter already set.
            case 1009:
                hideLoadBar();
                todoScroll.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObj2 = new JSONObject(result);
                    if (jsonObj2.getBoolean("Flag")) {
                        JSONArray listJson = jsonObj2.getJSONArray("Content");
                        subTaskArrayList.clear();

                        // With no subtasks, subTaskadapter is set again: null on the first load,
                        // or the adapter from an earlier non-empty reply, which now shows no rows
                        // because its list was just cleared.
                        if (listJson.length() == 0) {
                            subTaskList.setAdapter(subTaskadapter);
                        } else {
                            dividerTwo.setVisibility(View.VISIBLE);
                            for (int i = 0; i < listJson.length(); i++) {
                                JSONObject json = listJson.getJSONObject(i);
                                HashMap<String, Object> subModel = new HashMap<String, Object>();
                                subModel.put("id", json.getString("Id"));
                                subModel.put("content", json.getString("Content"));
                                subModel.put("Level", json.getInt("Level"));
                                subModel.put("Progress", json.getInt("Progress"));
                                subTaskArrayList.add(subModel);
                            }
                            subTaskadapter = new SubTaskAdapter(UiTaskDetails.this, subTaskArrayList);
                            subTaskList.setAdapter(subTaskadapter);
                            subTaskList.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        final int position, long id) {
                                    // A subtask opens in a new instance of this screen with
                                    // isSubTask set to 1, so its back button just finishes and
                                    // returns here. The SUBTASK result then reloads this list.
                                    Intent subIntent = new Intent(UiTaskDetails.this,
                                            UiTaskDetails.class);
                                    subIntent.putExtra("Position", position);
                                    subIntent.putExtra("taskId",
                                            subTaskArrayList.get(position).get("id")
                                                    .toString());
                                    subIntent.putExtra("isSubTask", 1);
                                    subIntent.putExtra("select_more_people", false);
                                    startActivityForResult(subIntent, SUBTASK);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // proDialog and mChart exist at this point because code 1010 is sent only from
            // onValueSelected in the pie dialog. On failure, the ring and the center text fall
            // back to lastTaskProgress and the dialog stays open.
            case 1010:
                hideLoadBar();
                try {
                    JSONObject jsonObj3 = new JSONObject(result);
                    if (jsonObj3.getBoolean("Flag")) {
                        toast("修改成功");
                        taskPro = taskClickPro;
                        proDialog.dismiss();
                        bar.setProgress(taskPro);
                        lastTaskProgress = taskPro;
                        mChart.setCenterText(lastTaskProgress + "%");
                    } else {
                        toast("修改失败");
                        mChart.setCenterText(lastTaskProgress + "%");
                        bar.setProgress(lastTaskProgress);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    toast("请求为空,请检查网络后重新尝试");
                }
                break;
            // Once the server records an attachment, the list is cleared and the details are
            // fetched again, so the new row comes from the server reply.
            case 1012:
                hideLoadBar();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean flag = jsonObject.getBoolean("Flag");
                    if (flag) {
                        toastOK("上传成功");
                        dataList.clear();
                        showLoadBar();
                        doTaskAsync(1003, taskDetailsUrl, 0);//请求任务的详情
                    } else {
                        toast("上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    toast("请求为空,请检查网络后重新尝试");
                }
                break;
            // attachPos was set by the confirm button just before this request. The row is removed
            // locally without reloading the details.
            case 1038:
                hideLoadBar();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Flag")) {
                        toast("删除成功");
                        dataList.remove(attachPos);
                        attachAdapter.notifyDataSetChanged();
                    } else {
                        toast("删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    toast("请求为空,请检查网络后重新尝试");
                }

                break;
            // Where the screen goes after a successful task delete depends on subTaskFlag. A
            // subtask returns result 1034 to its parent, which reloads its list; 100 goes to
            // UiDailyReport; any other value opens UiPersonalTask with the saved tag. The server's
            // Content text is shown either way.
            case 1034:
                hideLoadBar();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean flag = jsonObject.getBoolean("Flag");
                    String content = jsonObject.getString("Content");
                    Log.e("Delete", result);
                    if (flag) {
                        toastOK(content);
                        if (subTaskFlag == 1) {
                            setResult(1034);
                            finish();
                        } else if (subTaskFlag == 100) {
                            forward(UiDailyReport.class);
                            finish();
                        } else {
                            Intent intent = new Intent(UiTaskDetails.this, UiPersonalTask.class);
                            intent.putExtra("task", toPersonalTask);
                            startActivity(intent, 1);
                            finish();
                        }
                        finish();
                    } else {
                        toast(content);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    toast("请求为空,请检查网络后重新尝试");
                }
                break;
            // On a successful transfer, a simulated tap on the overlay closes the pull-down menu
            // the transfer was started from.
            case 1053:
                hideLoadBar();
                Log.i("RE", result);
                try {
                    Log.e("translate-result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Flag")) {
                        toast("转交成功");
                        taskTransView.performClick();

                    } else {
                        toast("转交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    toast("请求为空,请检查网络后重新尝试");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Toggles the pull-down menu and its dimming overlay. The menu slides in or out while the
     * overlay fades over 300 ms, and isPull records which state is showing.
     */
    public void forMoreChoose(View view) {
        if (isPull) {
            isPull = false;
            taskTransView.setVisibility(View.GONE);
            taskPullListLayout.setVisibility(View.GONE);
            taskPullListLayout.startAnimation(outAnim);
            Animation apl = new AlphaAnimation(1.0f, 0.0f);
            apl.setDuration(300);
            taskTransView.setAnimation(apl);
        } else {
            isPull = true;
            taskTransView.setVisibility(View.VISIBLE);
            taskPullListLayout.setVisibility(View.VISIBLE);
            taskPullListLayout.startAnimation(inAnim);
            Animation apl = new AlphaAnimation(0.0f, 1.0f);
            apl.setDuration(300);
            taskTransView.setVisibility(View.VISIBLE);
            taskTransView.setAnimation(apl);
        }
    }

    /**
     * Back works the same as the back button in onClick: a subtask screen just finishes, otherwise
     * it opens UiDailyReport or UiPersonalTask first. After handling back it returns false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键，选择返回
            if (subTaskFlag == 1) {
                finish();
                return false;
            }
            if (subTaskFlag == 100) {
                forward(UiDailyReport.class);
                finish();
            } else {
                Intent intent = new Intent(UiTaskDetails.this, UiPersonalTask.class);
                intent.putExtra("task", toPersonalTask);
                startActivity(intent, 1);
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The edit and delete actions wait for the overlay fade to end before opening the editor or
     * the confirm dialog, so the menu is gone first. Positions 0 and 2 require canEdit; position 1
     * (transfer) opens the member picker without that check.
     */
    OnItemClickListener pullClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    if (canEdit) {
                        isPull = false;
                        taskPullListLayout.startAnimation(outAnim);
                        taskPullListLayout.setVisibility(View.GONE);
                        Animation apl2 = new AlphaAnimation(1.0f, 0.0f);
                        apl2.setDuration(300);
                        taskTransView.setVisibility(View.GONE);
                        taskTransView.setAnimation(apl2);
                        apl2.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // startDetailDate stays null until details load, which keeps the
                                // editor from opening for an unloaded task.
                                if (startDetailDate == null) {
                                    toast("任务内容为空");
                                } else {
                                    Intent editTaskIntent = new Intent(UiTaskDetails.this,
                                            UiNewTask.class);
                                    // The editor receives the current values so it can prefill its
                                    // fields; its RESULT_OK reply reloads the details.
                                    editTaskIntent.putExtra("id", taskId);
                                    editTaskIntent.putExtra("flag", EDIT_TASK);
                                    editTaskIntent.putExtra("startDate", startDetailDate);
                                    editTaskIntent.putExtra("endDate", endDetailDate);
                                    editTaskIntent.putExtra("content", content);
                                    editTaskIntent.putExtra("executor", executorId);
                                    editTaskIntent.putExtra("executorName", executorName);
                                    editTaskIntent.putExtra("custodian", custodianId);
                                    editTaskIntent.putExtra("custodianName", custodianName);
                                    editTaskIntent.putExtra("level", taskLevel);
                                    editTaskIntent.putExtra("owner", ownerName);
                                    editTaskIntent.putExtra("ownerId", ownerId);
                                    editTaskIntent.putExtra("isSubTask", isSubTask);
                                    startActivityForResult(editTaskIntent, EDIT_TASK_RESULT);
                                }
                            }
                        });

                    } else {
                        toast("无权限编辑");
                    }
                    break;
                case 1:
                    Intent exeIntent = new Intent(UiTaskDetails.this, UiMemberChoice.class);
                    startActivityForResult(exeIntent, TRANSLATE_TASK);
                    break;
                case 2:
                    if (canEdit) {
                        isPull = false;
                        taskPullListLayout.startAnimation(outAnim);
                        taskPullListLayout.setVisibility(View.GONE);
                        Animation apl = new AlphaAnimation(1.0f, 0.0f);
                        apl.setDuration(300);
                        taskTransView.setVisibility(View.GONE);
                        taskTransView.setAnimation(apl);
                        apl.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (startDetailDate == null) {
                                    toast("任务内容为空");
                                } else {
                                    alertDialog = new AlertDialog.Builder(UiTaskDetails.this)
                                            .create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setContentView(
                                            R.layout.alertdialog_style);
                                    TextView alertView = (TextView) alertDialog.getWindow()
                                            .findViewById(R.id.alert_title);
                                    alertView.setText("确定要删除吗?");
                                    TextView ok = (TextView) alertDialog.getWindow().findViewById(
                                            R.id.pic_btn);
                                    ok.setText("确定");
                                    ok.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            showLoadBar();
                                            // The delete request goes to taskDetailsUrl, and its
                                            // reply arrives as code 1034.
                                            doTaskAsync(1034,
                                                    taskDetailsUrl, 4);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    TextView cancle = (TextView) alertDialog.getWindow()
                                            .findViewById(R.id.file_btn);
                                    cancle.setText("取消");
                                    cancle.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        toast("无权限删除");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Finishes only on a second call within three seconds. The first call sets isExit and
     * schedules deleteHandler to clear it.
     */
    private void toFinishActivity() {
        if (isExit == true) {
            finish();
        } else {
            isExit = true;
            deleteHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Opens the level picker with this task's list position, details URL and content, using
     * request code TASK_LEVEL_CHOOSE.
     */
    public void chooseTaskLevel(View view) {
        Intent levelIntent = new Intent(UiTaskDetails.this, DialogChooseTaskLevel.class);
        levelIntent.putExtra("position", position);
        levelIntent.putExtra("url", taskDetailsUrl);
        levelIntent.putExtra("Content", content);
        startActivityForResult(levelIntent, TASK_LEVEL_CHOOSE);
    }

    /**
     * Each request code is tested in its own if, not in an else-if chain. An image or file pick
     * uploads through FinalHttp and then registers the file with code 1012. A subtask or edit
     * result requests fresh data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //转交任务
        if (requestCode == TRANSLATE_TASK) {
            // The transfer branch does not check resultCode; a null Intent is what ends it when
            // nothing comes back.
            if (data == null) {
                return;
            }
            int pos = data.getIntExtra("pos", 0);
            // pos indexes the MapExecutor list. The chosen member's id is sent as Tranlate to the
            // transfer endpoint, and the reply arrives as code 1053.
            SubExecutor member = MapExecutor.getInstance().get(pos);
            String exeId = member.getId();
            tanslateTaskUrl = C.api.tranlateTask + taskId;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Tranlate", exeId);
            showLoadBar();
            Log.e("tanslateTaskUrl", tanslateTaskUrl + "<>" + exeId);
            doTaskAsync(1053, tanslateTaskUrl, map, 1);
        }
        //添加相册
        if (requestCode == IMG_CHOOSE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri imgUri = data.getData();
            // The content Uri is resolved to a file path through FileUtils. The file is then
            // posted as a multipart part named after the file itself.
            imgPath = FileUtils.getPath(this, imgUri);
            file = new File(imgPath);
            showLoadBar();
            AjaxParams params = new AjaxParams();
            try {
                params.put(file.getName(), file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            FinalHttp fh = new FinalHttp();
            // Upload happens in two steps. This post stores the bytes; onSuccess then registers
            // the stored path and the decoded name against the task with code 1012, whose reply
            // reloads the details.
            fh.post(C.api.uploadAttachment, params, new AjaxCallBack<Object>() {
                public int getRate() {
                    return super.getRate();
                }

                public boolean isProgress() {
                    return super.isProgress();
                }

                // On a network failure the load bar is hidden and a failure toast is shown. On
                // success the bar stays up until the 1012 reply hides it.
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    hideLoadBar();
                    UiTaskDetails.this.toast("上传失败");
                }

                public void onStart() {
                    super.onStart();
                }

                public AjaxCallBack<Object> progress(boolean progress, int rate) {
                    return super.progress(progress, rate);
                }

                public void onLoading(long count, long current) {
                }

                @Override
                public void onSuccess(Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        boolean flag = jsonObject.getBoolean("Flag");
                        if (flag) {
                            String filePath = jsonObject.getString("Content");
                            attFileName = filePath.substring(filePath.lastIndexOf("=") + 1);
                            try {
                                attFileName = URLDecoder.decode(attFileName, "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            //文件上传成功 之后，回传数据
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("Name", attFileName);
                            map.put("Path", filePath);
                            map.put("TaskId", dataMap.get("Id").toString());
                            doTaskAsync(1012, C.api.uploadAttach + attFileName, map, 1);
                        } else {
                            UiTaskDetails.this.toast("上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        //添加文件
        if (requestCode == FILE_CHOOSE && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            // A pick from UiExplorerFile comes back as a Uri whose path is used directly as the
            // file path.
            file = new File(fileUri.getPath());
            showLoadBar();
            AjaxParams params = new AjaxParams();
            try {
                params.put(file.getName(), file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            FinalHttp fh = new FinalHttp();
            fh.post(C.api.uploadAttachment, params, new AjaxCallBack<Object>() {
                public int getRate() {
                    return super.getRate();
                }

                public boolean isProgress() {
                    return super.isProgress();
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    hideLoadBar();
                    UiTaskDetails.this.toast("上传失败");
                }

                public void onStart() {
                    super.onStart();
                }

                public AjaxCallBack<Object> progress(boolean progress, int rate) {
                    return super.progress(progress, rate);
                }

                public void onLoading(long count, long current) {

                }

                @Override
                public void onSuccess(Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        boolean flag = jsonObject.getBoolean("Flag");
                        if (flag) {
                            String filePath = jsonObject.getString("Content");
                            attFileName = filePath.substring(filePath.lastIndexOf("=") + 1);
                            try {
                                attFileName = URLDecoder.decode(attFileName, "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            //文件上传成功 之后，回传数据
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("Name", attFileName);
                            map.put("Path", filePath);
                            map.put("TaskId", dataMap.get("Id").toString());
                            doTaskAsync(1012, C.api.uploadAttach + attFileName, map, 1);
                        } else {
                            UiTaskDetails.this.toast("上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        //添加子任务
        if (requestCode == SUBTASK && (resultCode == RESULT_OK || resultCode == 1034)) {
            showLoadBar();
            doTaskAsync(1009, C.api.subTaskList + taskId, 0);//请求子任务列表
        }
        //编辑任务信息
        if (requestCode == EDIT_TASK_RESULT && resultCode == RESULT_OK) {
            taskDetailsUrl = C.api.taskDetails + taskId;
            showLoadBar();
            // dataList is cleared before the reload because the details reply appends attachment
            // rows.
            dataList.clear();
            doTaskAsync(1003, taskDetailsUrl, 0);//请求任务的详情

        }
    }

    /**
     * Maps an attachment name to a file under ImageChace.getSDPath. It returns null when the name
     * is null, when path resolution throws, or when the canonical path leaves that directory: with
     * base /x and name ../y the result is /y, which does not start with /x/. The trailing
     * separator keeps a sibling such as /x2 from passing the prefix test.
     */
    private File attachTarget(String name) {
        if (name == null) {
            return null;
        }
        try {
            File base = new File(ImageChace.getSDPath());
            File target = new File(base, name);
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!target.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the MediaColumns.DATA column of the first row the Uri resolves to; managedQuery ties
     * the cursor to this activity's lifecycle.
     */
    public String uriToPath(Uri uri) {
        String[] proj = {MediaColumns.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);

        cursor.moveToFirst();
        String path = cursor.getString(index);

        return path;
    }

    /**
     * Lists attachment rows from the activity's dataList, each with a thumbnail, a download button
     * and a delete button. downloadState is one field for the whole adapter, so only one download
     * is tracked at a time across all rows, and the activity's afinalHandler holds that download's
     * handle for stopping it.
     */
    public class AttachAdapter extends BaseAdapter {

        public AttachAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            // Inside this class imageLoader names the adapter's own field, which shadows the
            // activity's field of the same name.
            imageLoader = ImageLoaderFactory.create(context);
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fzFont = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
            iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        }

        String attachNameString;
        ImageLoader imageLoader;
        AlertDialog alertDialog = null;
        public Context context;
        ArrayList<HashMap<String, String>> data;
        public LayoutInflater inflater = null;
        public Typeface fzFont, iconFont;
        public static final int ATTACH_DOWNLOAD_BEFORE = 101;// 前
        public static final int ATTACH_DOWNLOAD_NORMAL = 102;// 中
        public static final int ATTACH_DOWNLOAD_POUSE = 103;// 暂停
        public static final int ATTACH_DOWNLOAD_OVER = 104;// 完成

        /**
         * The click handler uses only BEFORE and NORMAL: a tap in BEFORE starts a download, and a
         * tap in NORMAL stops it and returns to BEFORE.
         */
        public int downloadState = ATTACH_DOWNLOAD_BEFORE;

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_attachment, null);

                holder.attachImg = (ExpandImageView) convertView
                        .findViewById(R.id.attach_img);
                holder.attachName = (TextView) convertView.findViewById(R.id.attach_name);
                holder.attachSize = (TextView) convertView.findViewById(R.id.attach_num);
                holder.attachDownload = (TextView) convertView.findViewById(R.id.attach_download);
                holder.attachDelete = (TextView) convertView.findViewById(R.id.attach_delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.attachDownload.setTypeface(iconFont);
            holder.attachDelete.setTypeface(iconFont);
            holder.attachName.setTypeface(fzFont);
            holder.attachSize.setTypeface(fzFont);


            // The bar is looked up on each bind rather than kept in the holder. The download
            // callback captures this particular bar, so progress goes to the row view where the
            // tap happened.
            final RoundProgressBar attachBar = (RoundProgressBar) convertView.findViewById(R.id.attach_round_Bar);

            HashMap<String, String> map = data.get(position);
            // These are written to fields, so after binding they hold the Path and Name of the
            // last row bound.
            attachImgString = map.get("Path");
            attachNameString = map.get("Name");

            if (AppUtil.isEntityString(attachNameString)) {
                holder.attachName.setText(attachNameString);
            }
            if (AppUtil.isEntityString(attachImgString)) {
                holder.attachImg.Isround(false);
                holder.attachImg.setScaleType(ScaleType.CENTER_CROP);
                holder.attachImg.loadImage(imageLoader, attachImgString, R.drawable.def_img);
            }
            holder.attachDownload.setOnClickListener(new OnClickListener() {
                @SuppressLint("SdCardPath")
                @Override
                public void onClick(View v) {
                    // downloadState is read at tap time, so a tap on any row's download button
                    // while a download runs stops that download.
                    switch (downloadState) {
                        case ATTACH_DOWNLOAD_NORMAL:// 暂停
                            toast("下载暂停");
                            downloadState = ATTACH_DOWNLOAD_BEFORE;
                            afinalHandler.stop();
                            break;
                        case ATTACH_DOWNLOAD_BEFORE:// 下载
                            // A download starts only if attachTarget accepts the server's name as
                            // a file name under the storage directory.
                            final File target = attachTarget(data.get(position).get("Name"));
                            if (target == null) {
                                toast("下载失败");
                                break;
                            }
                            downloadState = ATTACH_DOWNLOAD_NORMAL;

                            FinalHttp fh = new FinalHttp();
                            afinalHandler = fh.download(data.get(position).get("Path"), target.getPath(),
                                    new AjaxCallBack() {
                                        @Override
                                        public void onLoading(long count, long current) {
                                            // Percent done: 512 of 2048 bytes gives 25. When count
                                            // is 0 the double division gives NaN or infinity, and
                                            // the cast turns that into 0 or Integer.MAX_VALUE.
                                            int pro = (int) (current / (double) count * 100);
                                            attachBar.setProgress(pro);
                                        }

                                        // When the file is saved, the state returns to BEFORE and
                                        // the file is opened with ACTION_VIEW, using a MIME type
                                        // from GetFileType and the FLAG_ACTIVITY_NEW_TASK flag.
                                        @Override
                                        public void onSuccess(Object response) {
                                            downloadState = ATTACH_DOWNLOAD_BEFORE;
                                            File file = target;
                                            Intent intent = new Intent();// 声明一个Intent来存储数据，最后传递出去
                                            // 设置flags
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // 设置action
                                            intent.setAction(android.content.Intent.ACTION_VIEW);
                                            String type = GetFileType.getMIMEType(file);
                                            intent.setDataAndType(Uri.fromFile(file), type);
                                            startActivity(intent);// 打开，开始一个新的按照指定类型进行视图操作
                                            toast("下载完成");
                                        }

                                    });
                            break;
                        default:
                            break;
                    }

                }
            });
            holder.attachDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the static User.isEdited, which the last details reply set to match
                    // canEdit.
                    if (!User.isEdited) {
                        toast("无权限");
                    } else {
                        alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.show();
                        alertDialog.getWindow().setContentView(
                                R.layout.alertdialog_style);
                        TextView title = (TextView) alertDialog.findViewById(R.id.alert_title);
                        title.setText("确定要删除" + data.get(position).get("Name") + "?");
                        ((TextView) alertDialog.findViewById(R.id.pic_btn)).setText("确定");
                        ((TextView) alertDialog.findViewById(R.id.file_btn)).setText("取消");
                        alertDialog.getWindow().findViewById(R.id.pic_btn)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The position is saved so the 1038 reply knows which row
                                        // to drop. The file name goes into the delete URL as the
                                        // file query value.
                                        attachPos = position;
                                        String urlString = C.api.deleteAttach
                                                + taskId + "?file=" + data.get(position).get("Name");
                                        showLoadBar();
                                        doTaskAsync(1038, urlString, 4);
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.findViewById(R.id.file_btn).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public ExpandImageView attachImg;
            public TextView attachName, attachSize;
            public TextView attachDownload, attachDelete;
            RoundProgressBar attachBar;
        }
    }

    /**
     * Shows a grid of attachment paths followed by one extra add tile. Position dataList.size() is
     * the add tile, which opens an image or file chooser for users who can edit. Other positions
     * show a placeholder, a file-type icon or the image itself. Tiles are (screenWidth - 80) / 5
     * pixels high, which is 200 px on a screen 1080 px wide.
     */
    public class GridImageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Shadows the activity's attachment list; this adapter holds plain path strings.
         */
        private ArrayList<String> dataList;
        private boolean isShowDelete;
        private View deleteView;
        private DisplayMetrics dm;
        ImageView imageView;

        public GridImageAdapter(Context c, ArrayList<String> dataList) {
            this.mContext = c;
            this.dataList = dataList;
            dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        /**
         * Shows or hides the delete mark on every ordinary tile, then rebinds the grid.
         */
        public void setIsShowDelete(boolean isShowDelete) {
            this.isShowDelete = isShowDelete;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One more than the number of paths, to make room for the trailing add tile.
            return dataList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just past the data is the add tile; every other position is an
            // ordinary tile.
            return position == dataList.size() ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is never reused.
            View view = null;
            String path = "";
            if (getItemViewType(position) == TYPE_SEPARATOR) {
                view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_uploadfile_final, null);


                ImageView defaultView = (ImageView) view.findViewById(R.id.default_view);
                defaultView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (screenWidth - 80) / 5));
                defaultView.setScaleType(ScaleType.FIT_XY);

                defaultView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!canEdit) {
                            toast("无权限");
                        } else {
                            alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.show();
                            alertDialog.getWindow().setContentView(
                                    R.layout.alertdialog_style);

                            alertDialog.getWindow().findViewById(R.id.pic_btn)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent imgIntent = new Intent(Intent.ACTION_GET_CONTENT);

                                            imgIntent.setType("image/*");
                                            startActivityForResult(imgIntent, IMG_CHOOSE);
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.findViewById(R.id.file_btn).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent fileIntent = new Intent(UiTaskDetails.this, UiExplorerFile.class);
                                    fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
                                    startActivityForResult(fileIntent, FILE_CHOOSE);
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_uploadfile, null);

                imageView = (ImageView) view.findViewById(R.id.img);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (screenWidth - 80) / 5));
                imageView.setScaleType(ScaleType.FIT_XY);

                deleteView = view.findViewById(R.id.delete_markView);
                deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

                // A position past the data falls back to the camera placeholder.
                if (dataList != null && position < dataList.size()) {
                    path = dataList.get(position);
                } else {
                    path = "camera_default";
                }
                // Any path containing default shows the camera placeholder. A path that is not an
                // image picks its icon from the text after the last dot, compared exactly: rar and
                // zip share one icon, and any unmatched type gets the generic document icon.
                if (path.contains("default")) {
                    imageView.setImageResource(R.drawable.camera_default);
                } else if (!AppUtil.isImage(path)) {
                    String fileType = path.substring(path.lastIndexOf(".") + 1);
                    if (fileType.equals("rar") || fileType.equals("zip")) {
                        imageView.setImageResource(R.drawable.rar);
                    } else if (fileType.equals("word")) {
                        imageView.setImageResource(R.drawable.word);
                    } else if (fileType.equals("txt")) {
                        imageView.setImageResource(R.drawable.txt);
                    } else if (fileType.equals("ppt")) {
                        imageView.setImageResource(R.drawable.ppt);
                    } else if (fileType.equals("exe")) {
                        imageView.setImageResource(R.drawable.exe);
                    } else if (fileType.equals("excel")) {
                        imageView.setImageResource(R.drawable.excel);
                    } else {
                        imageView.setImageResource(R.drawable.ex_doc);
                    }
                } else {
                    // Remote images load through ImageManager at tile height. Local paths are
                    // decoded in full with BitmapFactory on the calling thread.
                    if (path.contains("http")) {
                        ImageManager.from(UiTaskDetails.this).displayImage(imageView, path, R.drawable.default_face, -1, (screenWidth - 80) / 5);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
            return view;
        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Handles clicks on the screen's own views by view id. Adding an attachment needs canEdit,
     * adding a subtask needs isCanAddSubTask, and the chat entry needs the title view, which is
     * bound only once details load.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.attach_add:
                if (!canEdit) {
                    toast("无权限");
                } else {
                    // The shared dialog layout has an image button, which opens a gallery pick
                    // (IMG_CHOOSE), and a file button, which opens UiExplorerFile (FILE_CHOOSE).
                    // Both results are handled in onActivityResult.
                    alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.show();
                    alertDialog.getWindow().setContentView(
                            R.layout.alertdialog_style);
                    alertDialog.getWindow().findViewById(R.id.pic_btn)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent imgIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    imgIntent.setType("image/*");
                                    startActivityForResult(imgIntent, IMG_CHOOSE);
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.findViewById(R.id.file_btn).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent fileIntent = new Intent(UiTaskDetails.this, UiExplorerFile.class);
                            fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
                            startActivityForResult(fileIntent, FILE_CHOOSE);
                            alertDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.task_trends:
                Intent tasktrendsIntent = new Intent(UiTaskDetails.this, UiTaskTrends.class);
                tasktrendsIntent.putExtra("TaskId", taskId);
                startActivity(tasktrendsIntent);
                break;
            case R.id.task_progress:
                Intent progressIntent = new Intent(UiTaskDetails.this, UiTaskProgress.class);
                progressIntent.putExtra("TaskId", taskId);
                startActivity(progressIntent);
                break;
            // The same back routing as onKeyDown.
            case R.id.task_details_back:
                if (subTaskFlag == 1) {
                    finish();
                    break;
                }
                if (subTaskFlag == 100) {
                    forward(UiDailyReport.class);
                    finish();
                } else {
                    Intent intent = new Intent(UiTaskDetails.this, UiPersonalTask.class);
                    intent.putExtra("task", toPersonalTask);
                    startActivity(intent, 1);
                    finish();
                }
                break;
            case R.id.task_talk:
                if (taskTitle == null) {
                    toast("任务内容为空");
                    break;
                }
                Intent in = new Intent();
                in.putExtra("name", taskTitle.getText().toString());
                // Opens the task chat with the task title as name, an empty receiver list, the
                // CHAT_TASK url and this task's id.
                in.putExtra("Revice", "[]");
                in.putExtra("url", C.CHAT_TASK);
                in.putExtra("id", taskId);
                in.setClass(UiTaskDetails.this, UiMessage.class);
                startActivity(in);
                break;
            case R.id.add_subtask_layout:
                if (!isCanAddSubTask) {
                    toast("无权限");
                    return;
                }
                Intent subIntent = new Intent(UiTaskDetails.this, UiNewTask.class);
                // dataMap is not null here, because isCanAddSubTask is set only while the details
                // reply is parsed.
                subIntent.putExtra("ParentId", dataMap.get("Id").toString());
                subIntent.putExtra("flag", NEW_SUBTASK);
                subIntent.putExtra("subTask", 1);
                subIntent.putExtra("select_more_people", false);
                startActivityForResult(subIntent, SUBTASK);
                //activity间出现平移效果
                UiTaskDetails.this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                break;
            // Tapping the dimming overlay closes the menu, the same way the menu actions do.
            case R.id.task_trans_view:
                isPull = false;
                taskPullListLayout.startAnimation(outAnim);
                taskPullListLayout.setVisibility(View.GONE);
                Animation apl2 = new AlphaAnimation(1.0f, 0.0f);
                apl2.setDuration(300);
                taskTransView.setVisibility(View.GONE);
                taskTransView.setAnimation(apl2);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a centred dialog holding a pie chart of ten slices and registers this activity as the
     * slice listener, which receives taps in onValueSelected. The center text shows taskPro. A tap
     * outside the dialog closes it without sending any request.
     */
    public void showProgressDialog() {
        int[] location = new int[2];
        bar.getLocationOnScreen(location);
        proDialog = new Dialog(UiTaskDetails.this, R.style.new_circle_progress);
        proDialog.setContentView(R.layout.circle_menu_progress);
        proDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = proDialog.getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mChart = (PieChart) proDialog.findViewById(R.id.pie_chart);
        mChart.setUsePercentValues(true);
        mChart.setHoleColorTransparent(true);
        mChart.setDescription("");
        mChart.setHoleRadius(48f);
        mChart.setHoleColor(Color.rgb(255, 255, 255));
        mChart.setRotationAngle(270);
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        // 显示中间文字
        mChart.setCenterText(taskPro + "%");
        mChart.setCenterTextColor(Color.rgb(51, 181, 229));
        mChart.setCenterTextSize(24);
        setData(3, 100);
        mChart.animateXY(800, 800);
        proDialog.show();
    }

    /**
     * Fills the chart with ten equal entries of 10, blank labels and one colour, so each slice is
     * a tenth of the ring and its x index 0 to 9 stands for one progress step. Highlights are
     * cleared so no slice starts selected.
     */
    private void setData(int count, float range) {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < 10; i++) {
            yVals1.add(new Entry(10, i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            xVals.add("");
        }

        PieDataSet dataSet = new PieDataSet(yVals1, null);
        dataSet.setSliceSpace(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.blue_2));

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueTextSize(14f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

    /**
     * Turns the tapped slice into a progress value by string concatenation: the index plus one is
     * added as an int first, then 0 is appended. Index 0 gives 10, index 4 gives 50 and index 9
     * gives 100. The value is sent as Progress with code 1010, and the ring changes only after the
     * reply confirms it.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        taskClickPro = Integer.valueOf(e.getXIndex() + 1 + "0");

        HashMap<String, Object> proMap = new HashMap<String, Object>();
        proMap.put("Progress", taskClickPro);
        showLoadBar();
        doTaskAsync(1010, taskDetailsUrl, proMap, 3);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Shows each subtask with its number counted from 1, its content, a level badge and a progress
     * ring. Each call inflates a new row view; an exception during binding is caught and the
     * partly filled view is returned.
     */
    public class SubTaskAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, Object>> subTaskArrayList;

        public SubTaskAdapter(Context context, ArrayList<HashMap<String, Object>> subTaskArrayList) {
            this.context = context;
            this.subTaskArrayList = subTaskArrayList;

        }

        @Override
        public int getCount() {
            return subTaskArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_addtask_view, null);
                TextView index = (TextView) convertView.findViewById(R.id.index);
                final TextView subTaskView = (TextView) convertView.findViewById(R.id.task_name);
                TextView subLevel = (TextView) convertView.findViewById(R.id.sub_level_flag);
                RoundProgressBar bar = (RoundProgressBar) convertView.findViewById(R.id.sub_roundProgressBar);
                bar.setProgress((Integer) subTaskArrayList.get(position).get("Progress"));
                index.setText((position + 1) + "");
                subTaskView.setText(subTaskArrayList.get(position).get("content").toString());
                index.setTypeface(getFZFont());
                subTaskView.setTypeface(getFZFont());
                int level = (Integer) subTaskArrayList.get(position).get("Level");
                // Uses the same reversed level mapping as the task's own flag (4 is Ⅰ, 3 is Ⅱ, 2
                // is Ⅲ, 0 and 1 are Ⅳ), each level with its own background colour.
                switch (level) {
                    case 0:
                    case 1:
                        subLevel.setText("Ⅳ");
                        subLevel.setBackgroundColor(Color.rgb(105, 110, 120));
                        break;
                    case 2:
                        subLevel.setText("Ⅲ");
                        subLevel.setBackgroundColor(Color.rgb(255, 147, 30));
                        break;
                    case 3:
                        subLevel.setText("Ⅱ");
                        subLevel.setBackgroundColor(Color.rgb(250, 125, 60));
                        break;
                    case 4:
                        subLevel.setText("Ⅰ");
                        subLevel.setBackgroundColor(Color.rgb(223, 62, 62));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }

            return convertView;
        }
    }

    class ViewHolder {
        TextView subTaskView;

        Button index;

    }

    /**
     * Sets the list height to the sum of its measured rows plus the dividers between them, so
     * every row fits without scrolling. Each row is built through the adapter and measured without
     * constraints. Three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184.
     */
    public void fixListViewHeight(ListView listView) {
        //如果没有设置数据适配器，则ListView什么都不显示
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) // listAdapter.getCount()返回数据项的数目
        {
            View listViewItem = listAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0); //计算子项View的宽高
            totalHeight += listViewItem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With an empty adapter the count minus one is -1, so the height becomes minus one divider
        // height.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);

        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


}
