/*
 * Shows one approval request and lets the current approver act on it. A worker thread fetches the
 * detail JSON and maps it with Jackson into approvalDetails, then posts message 1 to handler. On
 * the main thread, handler runs ApproverIsUser, then json(), then add(). json() re-parses the raw
 * text with org.json, builds the item views and the examination header, and add() attaches them. A
 * submit posts the chosen result to a URL built from rp. Related processes live in relevanceData:
 * they are filled from RelationWf, added through UiRelevance's result and removed through async
 * task 1002, with canclePos carrying the row between the confirm click and the reply.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.adapter.AttachAdapter;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.approval.ApprovalDetails;
import com.eltavik.emaster.approval.Approvals;
import com.eltavik.emaster.approval.Wfprocess;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.Examination;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.Imgchace;
import com.eltavik.emaster.util.UploadFile;
import com.eltavik.emaster.widget.AttachView;
import com.eltavik.emaster.widget.MaxItemListView;
import com.eltavik.emaster.widget.SelectPopWin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详情
 */
public class UiExaminationdetail extends BaseUi implements View.OnClickListener {

	/**
	 * Taken from the ApprovalTop entry that json() matches. Outside the general workflow, 0
	 * removes the transfer option and 1 removes both transfer and reject. The field defaults to 0.
	 */
	private int approvalTopBtn;//审批按钮

	/**
	 * Request code passed to startActivityForResult for UiRelevance and checked in
	 * onActivityResult.
	 */
	public static final int RELEVANCE = 1000;

	RadioButton ok, no, move;
	TextView examinationdetail_movetext;
	RadioGroup radio;
	TextView send;// 发送
	TextView sendText;// 发送
	/**
	 * Written by the detail thread before message 1 is sent. Read by ApproverIsUser and by the
	 * chat click.
	 */
	private ApprovalDetails approvalDetails;
	LinearLayout examinationItemLayout;
	private TextView examination_Name;
	private TextView examinati_Name_Icon;
	String departName;

	private RequestQueue queue;
	com.android.volley.toolbox.ImageLoader voLoader;

	TextView examinationtype;
	/**
	 * Row 0 holds member names and row 1 the matching ids from Members, so a column pairs one name
	 * with its id; it is built only when the current user matches ApprovalTopId.
	 */
	String[][] appname;
	/**
	 * Same two-row name/id layout as appname, built from the Approvals array (next-level
	 * approvers); it stays null when that array is empty.
	 */
	String[][] approvalsName;
	ImageLoader imgloader;
	EditText edittext;
	ExpandImageView icon;
	TextView name;
	TextView examinationnober_icon;
	TextView examinationtime_icon;
	TextView examinationnober;
	TextView examinationtime;
	TextView ui_examination_title;
	TextView backView;
	TextView examinationcontent;
	MaxItemListView attachListView;
	LinearLayout lin;
	LinearLayout examination_layout;
	LayoutInflater inflater;
	private AttachView attView;
	/**
	 * Null or empty selects the old-style detail request that uses id and wid; any other value
	 * selects the new-style request keyed by this value.
	 */
	private String _id;
	private ImageView back;
	AlertDialog alertDialog;

	/**
	 * The detail thread started in init() delivers through handler on the main thread, which
	 * cannot run until onCreate returns, so the relevance views assigned after init() are ready
	 * when message 1 arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_examinationdetails);
		// The asset typeface is applied here only to the back label; other icon labels use
		// gettypeface() or AppUtil.gettypeface().
		Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backView = (TextView) findViewById(R.id.back);
		backView.setTypeface(typeface);
		init();

		// 相关流程布局
		relevanceList = (MaxItemListView)findViewById(R.id.relevance_exam_list);
		relevanceTextLayout = (LinearLayout)findViewById(R.id.relevance_text_layout);
	}

	HttpClientUtil conn;
	Examination examination;
	/**
	 * WfId is the Wf Id, sent as "WfId". rp is the Id of the last WfProcess entry and is appended
	 * to the submit URL; both are set by json().
	 */
	String WfId;
	String rp;
	/**
	 * Starts empty, so the panel check in json() fails unless a pending ApprovalTop entry was
	 * found.
	 */
	String ApprovalTopId = "";
	String json;
	boolean isOwner = true;
	/**
	 * json() reads only row 1, indexed by form Type minus 1. For example, Type 3 gives index 2 and
	 * R.string.Multiselect, while Type 7 gives 6, which is clamped to 1 (R.string.Radio).
	 */
	int[][] typeface = { { 1, 2, 3, 4, 5, 6 },
			{ R.string.Text, R.string.Radio,
			R.string.Multiselect, R.string.Text,
			R.string.date, R.string.list } };
	Button appnamebutton;
	MaxItemListView relevanceList;
	String mtype = "";
	RelevanceListAdapter relevanceListAdapter;
	//相关流程文字布局
	LinearLayout relevanceTextLayout;
	/**
	 * The result code sent as ApprovalResult: the radio listeners set "1" for examination_ok, "2"
	 * for examination_no and "3" for examination_move. It also decides which list the approver
	 * picker offers.
	 */
	String value = "1";
	String id, wid;
	/**
	 * Id of the chosen next-level approver or transfer target, sent under "Approva". It stays
	 * empty until json() preselects one or the user picks one.
	 */
	String appnameid = "";
	JSONArray approvals;
	String workflowProcessId;
	private SelectPopWin selectPop;
	/**
	 * Attachments from WfAttachment, with Path stored as the model id and Name as its name.
	 */
	List<StringModel> fileList = new ArrayList<StringModel>();
	/**
	 * Views in display order: form fields, then process steps, then view1 when the user may act;
	 * add() appends them all.
	 */
	List<View> item = new ArrayList<View>();
	//相关流程数据集合
	ArrayList<HashMap<String, String>> relevanceData = new ArrayList<HashMap<String,String>>();

	@SuppressLint("WrongViewCast")
	void init() {
		// The Volley queue backs voLoader and is stopped in onDestroy.
		queue = Volley.newRequestQueue(this);
		imgloader = ImageLoaderFactory.create(this);
		voLoader = new com.android.volley.toolbox.ImageLoader(queue, new Imgchace());

		inflater = getLayoutInflater();
		Intent intent = getIntent();
		// The extras missing from the intent fall back as follows: isOwner to true and the string
		// extras to null; the constant-first equals checks below accept a null mtype.
		isOwner = intent.getBooleanExtra("isOwner", true);// 判断是否申请
		mtype = intent.getStringExtra("m");
		id = intent.getStringExtra("id");
		wid = intent.getStringExtra("wid");
		_id = intent.getStringExtra("_id");// 用于判断是新旧申请(null为旧版，有为新版)
		
		examinationItemLayout = (LinearLayout) findViewById(R.id.examination_item_layout);
		send = (TextView) findViewById(R.id.examination_send);// 发送
		send.setText(R.string.toast_ok);
		send.setTypeface(gettypeface());
		send.setOnClickListener(this);
		// Together with the check below, send stays visible at this point only when mtype is "1"
		// and isOwner is true; ApproverIsUser and json() re-decide this once data arrives.
		if (!isOwner || "0".equals(mtype)) {
			send.setVisibility(View.GONE);
		}
		name = (TextView) findViewById(R.id.examination_name);// 审批标题
		examinationtype = (TextView) findViewById(R.id.examination_type);// 审批类型
		examinationnober = (TextView) findViewById(R.id.examination_nober);// 申请单号
		examinationtime = (TextView) findViewById(R.id.examination_time);// 时间
		examinationnober_icon = (TextView) findViewById(R.id.examination_nober_icon);// 申请单号图标
		examinationtime_icon = (TextView) findViewById(R.id.examination_time_icon);// 时间图标
		attachListView = (MaxItemListView) findViewById(R.id.attach_list1);// 附件列表
		examination_Name = (TextView) findViewById(R.id.examination_Name);// 创建人
		examinati_Name_Icon = (TextView) findViewById(R.id.examination_Name_icon);
		examination_layout = (LinearLayout) findViewById(R.id.examination_layout);
		examinationcontent = (TextView) findViewById(R.id.examination_content);
		ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
		sendText = (TextView) findViewById(R.id.sendText);
		sendText.setOnClickListener(this);
		findViewById(R.id.talk).setOnClickListener(this);//微聊
		((TextView) findViewById(R.id.talkicon)).setTypeface(gettypeface());

		//相关流程
		findViewById(R.id.relevance_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.relevance_ic)).setTypeface(gettypeface());

		ui_examination_title.setVisibility(View.GONE);
		if (!"1".equals(mtype)) {
			send.setVisibility(View.GONE);
			sendText.setVisibility(View.GONE);
		}
		showLoadBar();
		//审批详情
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//老版本(旧访问)
					if (_id == null || "".equals(_id)) {
						conn = new HttpClientUtil(C.api.detail + "rp=" + id
								+ "&type=" + "1" + "&wid=" + wid);
					} else {
						//新版本
						conn = new HttpClientUtil(C.api.detail + "rp=" + _id
								+ "&type=" + "0" + "&wid=" + "" + "&isnew=" + "1");
					}

					// The raw response is kept in the field json because handler parses it again
					// on the main thread.
					json = conn.get();// 请求
					
					ObjectMapper  objectMapper = new ObjectMapper();//转JSON
					approvalDetails = objectMapper.readValue(json, ApprovalDetails.class);
					
					Log.e("Result-JSON", json);
					handler.sendEmptyMessage(1);//解析JSON
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			}
		}).start();
		
		//审核批核按钮
		view1 = inflater.inflate(R.layout.examinationdetaile_button_item, null);
		// view1 is inflated once and not attached yet; json() wires these controls and appends
		// view1 to item only for the approver in ApprovalTopId.
		appnamebutton = (Button) view1.findViewById(R.id.examinationdetail_bottonname);// 选择人
		ok = (RadioButton) view1.findViewById(R.id.examination_ok);
		no = (RadioButton) view1.findViewById(R.id.examination_no);
		LinearLayout exaLayout = (LinearLayout) view1.findViewById(R.id.exa_layout);
		//自己发起审核
		if (!"0".equals(mtype) && isOwner) {
			// This is the initial state only; ApproverIsUser recomputes it from the process list.
			sendText.setVisibility(View.VISIBLE);
			exaLayout.setVisibility(View.VISIBLE);
			
		} else {
			//别人审核
			sendText.setVisibility(View.GONE);
			exaLayout.setVisibility(View.GONE);
		}
		
		lin = (LinearLayout) view1.findViewById(R.id.examinationdetail_bottonname_layout);
		examinationdetail_movetext = (TextView) view1.findViewById(R.id.examinationdetail_movetext);
		icon = (ExpandImageView) view1.findViewById(R.id.examinationdetail_usericon);
		log("touxiang", User.iconurl);
		// The panel's avatar shows the logged-in user's icon.
		icon.loadImage(imgloader, User.iconurl, R.drawable.address_list_down);// 接收人头像
		move = (RadioButton) view1.findViewById(R.id.examination_move);
		edittext = (EditText) view1.findViewById(R.id.examinationdetail_editText);
		radio = (RadioGroup) view1.findViewById(R.id.examination_RadioGroup);
		// Checked before any listener is attached, so the default "1" in value matches the initial
		// selection without firing a change.
		radio.check(ok.getId());
	}

	/**
	 * 判断是否为按钮的Users
	 */
	private void ApproverIsUser() {
		// First hides send, sendText and the radio area, then shows them again when mtype is not
		// "0", the user is the owner and at least one process step has the current user as
		// approver with result 0 (pending). Because it runs before json(), the check at
		// ApprovalTopId in json() can still make send visible again.
		List<Wfprocess>  wfprocess = approvalDetails.getContent().getModel().getWf().getWfprocess();

		LinearLayout exaLayout = (LinearLayout) view1.findViewById(R.id.exa_layout);
		send.setVisibility(View.GONE);
		sendText.setVisibility(View.GONE);
		exaLayout.setVisibility(View.GONE);
		if (!"0".equals(mtype) && isOwner) {
			for (Wfprocess wp : wfprocess) {
				if (wp.getApprover().equals(User.userid) && wp.getApprovalresult() == 0) {//判断是否为按钮权限
					send.setVisibility(View.VISIBLE);
					sendText.setVisibility(View.VISIBLE);
					exaLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Reads examination and item, which json() fills. If json() stopped early (Flag false or a
	 * parse error), examination is null, the exception is caught here and the header stays unset.
	 */
	void add() {
			try {
			name.setText(examination.getName());
			examinationtype.setText(examination.getType());
			examinationnober_icon.setText(R.string.Text);
			examinationItemLayout.setVisibility(View.VISIBLE);
			examinationtime_icon.setText(R.string.time_icon);
			examinati_Name_Icon.setText(R.string.people);
			examinati_Name_Icon.setTypeface(gettypeface());
			examinationtime_icon.setTypeface(AppUtil.gettypeface(this));
			examinationnober_icon.setTypeface(AppUtil.gettypeface(this));
			examinationnober.setText("申请单号："+examination.getNomber());
			examinationtime.setText("创建时间："+examination.getTime());//申请时间
			examination_Name.setText("创建人："+examination.getName());//申请人
			for (int i = 0; i < item.size(); i++) {
				examinationItemLayout.addView(item.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回
	 * @param view
	 */
	public void forBack(View view) {
		// The overridden finish() sets result 123 before the slide-out animation runs.
		finish();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	View view1;

	@Override
	public void onClick(View v) {
		// sendText forwards to send through performClick, so both labels share the submit path.
		switch (v.getId()) {
		case R.id.sendText:
			send.performClick();
			break;
		case R.id.examination_send:
			// The submit body holds WfId, the chosen person under "Approva", the comment text,
			// workflowProcessId and the radio value.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("WfId", WfId);
			map.put("Approva", appnameid);//如果相同的key就会被覆盖掉
			map.put("Comment", "" + edittext.getText().toString());//回复
			map.put("WorkflowProcess", workflowProcessId);
			map.put("ApprovalResult", value);
			setResult(123);
			if (C.DBG) {
				for (String element : map.keySet()) {
					System.out.println(element + "***" + map.get(element));
				}
			}
			showLoadBar();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Posts off the main thread and handles the reply on it. If Flag is true, it
					// opens UiExamination with exa=6 and finishes; if false, it shows Content. A
					// reply that is not valid JSON raises JSONException, which is only printed, so
					// no toast appears.
					conn = new HttpClientUtil(C.api.sendexamination + rp);
					final String re = conn.post(map);
					if (C.DBG) {
						System.out.println("" + re);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadBar();
							try {
								JSONObject j = new JSONObject(re);
								if (j.getBoolean("Flag")) {
									toast("提交成功");
									Intent startIntent = new Intent(UiExaminationdetail.this,UiExamination.class);
									startIntent.putExtra("exa", 6);
									startActivity(startIntent);
									finish();
								} else {
									toast("提交失败" + j.getString("Content"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								toast("提交失败");
							}
						}
					});
				}
			}).start();
			break;
		// Relies on approvalDetails from the detail thread. The chat receives every id from
		// Approvals as a JSON array, the title plus the type as its name, and the Wf Id.
		case R.id.talk:
			Intent in = new Intent();
			JSONArray approver =  new JSONArray();
			List<Approvals> ar = approvalDetails.getContent().getModel().getApprovals();
			
			for (Approvals a: ar) {
				approver.put(a.getId());
			}
			in.putExtra("name", name.getText().toString() + examinationtype.getText().toString());
			in.putExtra("Revice", approver.toString());
			in.putExtra("url", C.CHAT_WF);// 获取聊天列表的url
			in.putExtra("id", approvalDetails.getContent().getModel().getWf().getId());// id传到聊天的ui界面
			in.setClass(this, UiMessage.class);
			startActivity(in);
			
			break;
			//跳转到相关流程
		case R.id.relevance_layout:
			// Passes this approval's id; the row the user picks comes back in onActivityResult
			// under RELEVANCE.
			Intent relevanceIntent = new Intent(UiExaminationdetail.this,UiRelevance.class);
			Log.e("审批ID", id);
			relevanceIntent.putExtra("Id", id);
			startActivityForResult(relevanceIntent, RELEVANCE);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析json
	 * @param json
	 */
	void json(String json) {
		// Nothing is set unless Flag is true, so on failure item stays empty and examination stays
		// null.
		Log.e("Result_1", json);
		try {
			JSONObject myjson = new JSONObject(json);
			if (myjson.getBoolean("Flag")) {
				JSONObject jsonwf = myjson.getJSONObject("Content")
						.getJSONObject("Model").getJSONObject("Wf");
				// org.json returns the text "null" for a JSON null, so both real null and that
				// text fall back to "0" for workflowProcessId.
				String tempid = myjson.getJSONObject("Content").getString(
						"workflowProcessId");
				WfId = myjson
						.getJSONObject("Content").getJSONObject("Model")
						.getJSONObject("Wf").getString("Id");
				
				JSONArray rparray = myjson.getJSONObject("Content")
						.getJSONObject("Model").getJSONObject("Wf")
						.getJSONArray("WfProcess");
				
				// Uses the last WfProcess entry. An empty array makes getJSONObject(-1) throw a
				// JSONException, which is caught at the end and only printed.
				rp = rparray.getJSONObject(rparray.length() - 1).getString("Id");
				if (tempid != null && !tempid.equals("null")) {
					workflowProcessId = tempid;
				} else {
					workflowProcessId = "0";
				}

				// 表单信息
				JSONArray jsonwffrom = jsonwf.getJSONArray("WfForm");
				String contenttext = "";
				for (int i = 0; i < jsonwffrom.length(); i++) {
					View view = inflater.inflate(R.layout.examinationdetail_item_1, null);// 申请信息
					TextView examination_top = (TextView) view.findViewById(R.id.examination_item_1_icon);//icon_图标
					TextView examination_bottom = (TextView) view.findViewById(R.id.examination_item_1_text);//申请信息
					
					// Maps Type 1..6 onto indexes 0..5; 6 and above fall back to index 1.
					int iconType =  jsonwffrom.getJSONObject(i).getInt("Type") - 1;
					if (iconType >= 6 ){
						iconType = 1;
					}
					
					// 执行流程--部门
					try {
						// The shown value depends on Type. For 7 it is the department name from
						// the department map, or empty if the lookup is blank. For 8 it is the
						// member's name looked up by id. For any other type it is the raw Value. A
						// blank Value or any lookup exception yields an empty string.
						if (AppUtil.isEntityString(jsonwffrom.getJSONObject(i)
								.getString("Value"))) {
							if (jsonwffrom.getJSONObject(i).getInt("Type") == 7) {
								if (AppUtil.isEntityString(MapAllMembers.getInstance().getDepartmentMap().get(jsonwffrom.getJSONObject(i)
										.getString("Value")))) {
									departName = MapAllMembers.getInstance().getDepartmentMap().get(jsonwffrom.getJSONObject(i)
											.getString("Value"));
								} else {
									departName = "";
								}
							} else if (jsonwffrom.getJSONObject(i).getInt(
									"Type") == 8) {
								departName = MapAllMembers.getInstance()
										.getMembersById(jsonwffrom.getJSONObject(i).getString("Value")).getName();
							} else {
								departName = jsonwffrom.getJSONObject(i).getString("Value");
							}
						} else {
							departName = "";
						}
					} catch (Exception e) {
						departName = "";
					}

					// The row shows the resolved name, while contenttext keeps the raw Value, so
					// Text "days" with Value "3" adds "days:3\n".
					examination_bottom.setText(jsonwffrom.getJSONObject(i).getString("Text") + "："
							+ departName);
					examination_top.setText(typeface[1][iconType]);
					examination_top.setTypeface(AppUtil.gettypeface(this));
					item.add(view);// 申请信息content
					contenttext = contenttext + jsonwffrom.getJSONObject(i).getString("Text") + ":"
							+ jsonwffrom.getJSONObject(i).getString("Value")+ "\n";
				}
				//评论
				JSONArray jsonWfProcess = jsonwf.getJSONArray("WfProcess");
				if (jsonWfProcess.length() != 0) {
					for (int i = 0; i < jsonWfProcess.length(); i++) {
						View view = inflater.inflate(R.layout.examinationdetail_item, null);
						TextView examination_top = (TextView) view.findViewById(R.id.examinationdetail_top);
						TextView examination_bottom = (TextView) view.findViewById(R.id.examinationdetail_bottem);
						ExpandImageView examination_name = (ExpandImageView) view.findViewById(R.id.examinationdetail_name);
						ExpandImageView img = (ExpandImageView) view.findViewById(R.id.examinationdetail_img);
						img.Isround(false);
						examination_name.loadImage(imgloader, MapAllMembers.getInstance().getApproverInfo(jsonWfProcess.getJSONObject(i).getString("Approver")).getUrl(), R.drawable.address_list_down);// 头像
						System.out.println(MapAllMembers.getInstance().getApproverInfo(jsonWfProcess.getJSONObject(i).getString("Approver")).getUrl());
						
						TextView imgtop = (TextView) view.findViewById(R.id.examinationdetail_imgtop);
						
						if (jsonWfProcess.getJSONObject(i).getInt("ApprovalResult") == 1) {
							imgtop.setText(R.string.examination_ok);
							imgtop.setTextColor(Color.parseColor("#BFE0A8"));
						}
						if (jsonWfProcess.getJSONObject(i).getInt(
								"ApprovalResult") == 2) {
							imgtop.setText(R.string.examination_no);
							imgtop.setTextColor(Color.RED);
						}
						// The signature image is loaded only when ApproverSignatureCard is present
						// and not the text "null".
						if (jsonWfProcess.getJSONObject(i).getString(
								"ApproverSignatureCard") != null
								&& !jsonWfProcess.getJSONObject(i).getString(
										"ApproverSignatureCard").equals("null")) {
							img.loadImage(
									imgloader,
									jsonWfProcess.getJSONObject(i).getString(
											"ApproverSignatureCard"),
									R.drawable.address_list_down);
						}
						imgtop.setTypeface(AppUtil.gettypeface(this));
						if (AppUtil.isEntityString(jsonWfProcess.getJSONObject(i).getString("Comment"))) {
							examination_bottom.setText("意见："+ jsonWfProcess.getJSONObject(i).getString("Comment"));
						}else {
							examination_bottom.setText("意见：");
						}
						
						// mytime needs CreateDateTime to be at least 16 characters long.
						examination_top.setText(jsonWfProcess.getJSONObject(i).getString("ApproverName") + " "+ mytime(jsonWfProcess.getJSONObject(i).getString("CreateDateTime")));
						if (jsonWfProcess.getJSONObject(i).getInt("ApprovalResult") == 0) {
							examination_bottom.setText("意见：等待审批");
							examination_top.setText(jsonWfProcess.getJSONObject(i).getString("ApproverName"));
						}
						item.add(view);// 评论信息content
					}
				}
				//审核按钮信息
				JSONArray ApprovalTop = myjson.getJSONObject("Content").getJSONObject("Model").getJSONArray("ApprovalTop");
				if (ApprovalTop.length() != 0) {
					for (int i = 0; i < ApprovalTop.length(); i++) {
						if (jsonWfProcess.getJSONObject(i).getInt("ApprovalResult") == 0) {
							ApprovalTopId = ApprovalTop.getJSONObject(i).getString("Id");
						//批核按钮(1:同意 2:不同意)
						approvalTopBtn = ApprovalTop.getJSONObject(i).getInt("ApprovalResult");
							break;
						}
					}
				}
				
				// When next-level approvers exist, the first one is preselected and the label
				// reads "下一级"; otherwise the label reads "转交给".
				approvals = myjson.getJSONObject("Content").getJSONObject("Model").getJSONArray("Approvals");//下级审批人
				Log.e("approvals", approvals + "");
				if (approvals.length() > 0) {
					approvalsName = new String[2][approvals.length()];
					examinationdetail_movetext.setText("下一级");
					for (int i = 0; i < approvals.length(); i++) {
						approvalsName[0][i] = approvals.getJSONObject(i).getString("Name");
						approvalsName[1][i] = approvals.getJSONObject(i).getString("Id");
						Log.e("approvalsName", approvalsName + "");
					}
					lin.setVisibility(View.VISIBLE);
					appnamebutton.setText(approvalsName[0][0]);
					appnameid = approvalsName[1][0];
				} else {
					examinationdetail_movetext.setText("转交给");
				}
				if (C.DBG)
					System.out.println(mtype + "**" + ApprovalTopId + "**"
							+ C.userId);
				// Only the approver named in ApprovalTopId gets the action panel, the member list
				// and the picker listeners. Send is shown again here unless the user is not the
				// owner or mtype is "0".
				if (ApprovalTopId.equals(User.userid)) {
					send.setVisibility(View.VISIBLE);
					if (!isOwner || "0".equals(mtype)) {
						send.setVisibility(View.GONE);
					}
					appname = new String[2][myjson
							.getJSONObject("Content")
							.getJSONObject("Model").getJSONArray("Members")
							.length()];
					JSONArray members = myjson.getJSONObject("Content")
							.getJSONObject("Model").getJSONArray("Members");
					System.out.println(members.length() + "**");
					for (int i = 0; i < members.length(); i++) {
						appname[0][i] = members.getJSONObject(i).getString(
								"Name");
						appname[1][i] = members.getJSONObject(i).getString(
								"Id");
					}

					for (String[] ss : appname) {
						log(ss);
					}
					log(appname.length);

					// 选择审核人
					try {
						// tempItemList holds Members, the transfer targets; appItemList holds
						// Approvals, the next-level approvers. Each entry is a StringModel of id
						// and name.
						final List<Object> tempItemList = new ArrayList<Object>();
						for (int i = 0; i < appname[0].length; i++) {
							tempItemList.add(new StringModel(appname[1][i],
									appname[0][i]));
						}

						final List<Object> appItemList = new ArrayList<Object>();
						if (approvals.length() > 0) {
							for (int i = 0; i < approvalsName[0].length; i++) {
								appItemList.add(new StringModel(
										approvalsName[1][i],
										approvalsName[0][i]));
							}
						}

						log(tempItemList);
						appnamebutton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.e("appnamebutton", value);

										List<Object> transItemList = new ArrayList<Object>();
										// With value "1" and approvers present, the picker lists
										// next-level approvers; with "3" it lists members; any
										// other case ("2") opens an empty list.
										if (value.equals("1") && approvals.length() > 0) {// 此为下一级
											transItemList = appItemList;
										}
										if (value.equals("3")) {
											transItemList = tempItemList;
										}

										Log.e("transItemList",
												transItemList.size() + "");

										selectPop = new SelectPopWin(
												UiExaminationdetail.this,
												transItemList,
												findViewById(R.id.root),
												false,
												new SelectPopWin.onSelectInterface() {

													@Override
													public void select(
															Map<String, Object> select) {
														// The loop keeps the last key of the selection. With
														// a single entry, that key (an id) becomes appnameid
														// and its value becomes the button text.
														String text = "";
														for (String key : select
																.keySet()) {
															text = key;
														}
														appnamebutton
																.setText(""
																		+ select.get(text));
														appnameid = text;
														log(text
																+ "**"
																+ select.get(text));
													}
												});
										selectPop
												.showAtLocation(
														(View) findViewById(R.id.root),
														Gravity.BOTTOM, 0, 0);

									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// General workflows keep all three options. Approve reselects the first
					// next-level approver, transfer selects the first member, and reject hides the
					// picker.
					if (jsonwf.getString("InnerType").equals("system_inner_wfgeneral")) {// 判断是否是一般(wfgeneral)
						radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								send.setFocusable(true);

								switch (checkedId) {
								case R.id.examination_ok:
									if (approvals.length() > 0) {
										lin.setVisibility(View.VISIBLE);
										appnamebutton.setText(approvalsName[0][0]);
										appnameid = approvalsName[1][0];
									} else {
										lin.setVisibility(View.GONE);
									}
									value = "1";
									break;
								case R.id.examination_no:
									lin.setVisibility(View.GONE);
									value = "2";
									break;
								case R.id.examination_move:
									lin.setVisibility(View.VISIBLE);
									value = "3";
									// With no members, appname[0][0] throws, the empty catch
									// swallows it, and the previous appnameid stays.
									try {
										appnamebutton.setText(appname[0][0]);
										appnameid = appname[1][0];
									} catch (Exception e) {
									}
									break;
								default:
									break;
								}
							}
						});
					} else {
						
						// For other workflows, approvalTopBtn 0 leaves approve and reject, and 1
						// leaves only approve; any other value keeps all three.
						if (approvalTopBtn == 0) {
							radio.removeView(move);
						}else if (approvalTopBtn == 1) {
							radio.removeView(move);
							radio.removeView(no);
						}
						
						if (approvals.length() > 0) {
							lin.setVisibility(View.VISIBLE);
						} else {
							lin.setVisibility(View.GONE);
						}
						examinationdetail_movetext.setText("下级审批人");
						appnamebutton.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// Lists next-level approvers with the first one checked. Choosing
								// a row sets the name and id from the same index.
								new AlertDialog.Builder(UiExaminationdetail.this)  
						        .setTitle("下级审批人")  
						        .setSingleChoiceItems(approvalsName[0], 0,   
						                new DialogInterface.OnClickListener() {  
						                    public void onClick(DialogInterface dialog, int which) {  
										// DialogInterface.BUTTON_POSITIVE is -1, so any list index
										// (0 or more) passes this check.
										if (which != DialogInterface.BUTTON_POSITIVE) {  
						                          appnamebutton.setText(approvalsName[0][which]);
						                          appnameid = approvalsName[1][which];
						                      }
						                  dialog.dismiss();
						                    }  
						                }).show();  
							
							}
						});
						
						radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								send.setFocusable(true);

								switch (checkedId) {
								case R.id.examination_ok:
									if (approvals.length() > 0) {
										lin.setVisibility(View.VISIBLE);
									}
									value = "1";
									break;
								case R.id.examination_no:
									lin.setVisibility(View.GONE);
									value = "2";
									break;
								case R.id.examination_move:
									lin.setVisibility(View.VISIBLE);
									value = "3";
									break;
								default:
									break;
								}
							}
						});
					}
					// Added last, so the panel appears below the process steps.
					item.add(view1);// 审批按钮
				}
				// fileList is a field and is only appended to here. Each attachment becomes a
				// Name/Path map for AttachAdapter, with its delete button hidden.
				JSONArray fileJsonArray = jsonwf.getJSONArray("WfAttachment");
				for (int i = 0; i < fileJsonArray.length(); i++) {
					JSONObject file = fileJsonArray.getJSONObject(i);
					StringModel fileStringModel = new StringModel(file.getString("Path"), file.getString("Name"));
					fileList.add(fileStringModel);
				}
				ArrayList<HashMap<String, String>> attachList = new ArrayList<HashMap<String, String>>();
				for (StringModel sm : fileList) {
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("Name", sm.getName());
					map1.put("Path", sm.getId());
					attachList.add(map1);
				}
				AttachAdapter attAdapter = new AttachAdapter(this, attachList,id,null);
				attAdapter.showDelBtn(false);
				attachListView.setAdapter(attAdapter);
				// Built last, from Wf fields, with the date shortened by mytime; add() reads it
				// right after json() returns.
				examination = new Examination(jsonwf.getString("MemberName"),
						jsonwf.getString("Name"), jsonwf.getString("WfNO"),
						mytime(jsonwf.getString("DateTime")),contenttext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Non-JSON failures, such as a missing member lookup, post -1 so the user sees a
			// data-error toast.
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 下载远程文件，参数为下载地址
	 * @param url
	 * @param filename
	 */
	void downFile(final String url, final String filename) {
		// The load bar is shown on the calling thread and hidden through runOnUiThread after the
		// download on the worker thread ends.
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadFile down = new UploadFile();
				down.downloadfile(url, filename);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoadBar();
					}
				});
			}
		}).start();
	}

	/**
	 * 处理详情请求结果
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Created as a field on the main thread, so messages from the worker threads are handled
		// on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// In case 1 the order matters: ApproverIsUser uses approvalDetails, json() fills item
			// and examination, and add() attaches them. Case -1 only toasts; case -2 also
			// finishes.
			switch (msg.what) {
			case 1:
				hideLoadBar();
					//判断是否为按钮的Users
					ApproverIsUser();
					//解析json数据
					json(json);
					//添加数据到界面
					add();
				// RelationWf is parsed separately from json(). The related list appears and gets
				// an adapter only when the array is non-empty, and any error here is only printed.
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray relevanceJSONList = jsonObject.getJSONObject("Content")
							.getJSONObject("Model").getJSONObject("Wf")
							.getJSONArray("RelationWf");
					Log.e("relevanceJSONList", ""+relevanceJSONList);
					if (relevanceJSONList.length() != 0) {
						// 显示相关流程布局
						relevanceTextLayout.setVisibility(View.VISIBLE);
						for (int i = 0; i < relevanceJSONList.length(); i++) {
							JSONObject relObject = relevanceJSONList.getJSONObject(i);
							HashMap<String, String> relevanceHashMap = new HashMap<String,String>();
							relevanceHashMap.put("name", relObject.getString("Name"));
							relevanceHashMap.put("wfnumber", relObject.getString("WfNO"));
							relevanceHashMap.put("remarks", relObject.getString("Comment"));
							// Id is needed to build the cancel URL.
							relevanceHashMap.put("Id", relObject.getString("Id"));//取消相关流程时使用
							// Each row keeps name, wfnumber (from WfNO), remarks (from Comment)
							// and Id, the same keys that onActivityResult writes.
							relevanceData.add(relevanceHashMap);
						}
						// 相关流程适配器
						relevanceListAdapter = new RelevanceListAdapter();
						relevanceList.setAdapter(relevanceListAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;
			case -1:
				hideLoadBar();
				toast("数据异常");
				break;
			case -2:
				hideLoadBar();
				toast("网络连接失败");
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Every close, including after a submit or a network failure, reports result 123 with an
		// empty intent.
		setResult(123, new Intent());
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the Volley queue created in init().
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Keeps characters 0–9 and 11–15, joined by three spaces, so a value shaped like
	 * "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD   HH:MM". Inputs shorter than 16 characters throw
	 * StringIndexOutOfBoundsException.
	 */
	@Override
	public String mytime(String s) {
		return s.substring(0, 10) + "   " + s.substring(11, 16);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Appends the row returned by UiRelevance with the same keys as the RelationWf rows, then
		// rebuilds the adapter; this needs a non-null data intent.
		if (requestCode == RELEVANCE && resultCode == RESULT_OK ) {
			relevanceTextLayout.setVisibility(View.VISIBLE);
			String relevanceName = data.getStringExtra("relevanceName");
			String contentString = data.getStringExtra("content");
			String wfnoString = data.getStringExtra("wfno");
			Log.e("relevanceName", relevanceName);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", relevanceName);
			map.put("wfnumber", wfnoString);
			map.put("remarks", contentString);
			map.put("Id", data.getStringExtra("Id"));
			relevanceData.add(map);
			// 刷新列表
			relevanceListAdapter = new RelevanceListAdapter();
			relevanceList.setAdapter(relevanceListAdapter);
		}
	}
	
	/**
	 * Handles only task 1002, the cancel request sent from the adapter's confirm button. The load
	 * bar is hidden before parsing.
	 */
	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		hideLoadBar();
		if (taskId == 1002) {//取消相关流程
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
			} catch (JSONException e) {
				// A reply that cannot be parsed returns with no toast.
				return;
			}
			try {
				if (jsonObj.length() <= 0)  {
					toast("解析为空");
				}else {
					boolean flag = jsonObj.getBoolean("Flag");
					if (flag) {
						toast("操作成功");
						//用于删除取消按钮位置
						int removePos = canclePos;
						// canclePos is the row recorded when the user confirmed. remove(Object)
						// drops the first map equal in content, so of two identical rows the
						// earlier one goes. A reply without Flag throws a JSONException that is
						// silently ignored.
						Log.e("Rela", removePos + "<>"
								+ relevanceData.get(removePos).get("name"));
						// 移除item
						relevanceData.remove(relevanceData.get(canclePos));
						// 刷新列表
						relevanceListAdapter = new RelevanceListAdapter();
						relevanceList.setAdapter(relevanceListAdapter);
					}else {
						toast("操作失败");
					}
				}
			} catch (JSONException e) {
			}
		}
		
	}
	//取消位置
	int canclePos = 0;
	
	//相关流程适配器
	private class RelevanceListAdapter extends BaseAdapter{
		/**
		 * Reads relevanceData directly. After each change a new adapter is set instead of
		 * notifying the old one. getItem and getItemId return placeholder values.
		 */
		@Override
		public int getCount() {
			return relevanceData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Reuses rows through ViewHolder, and sets a new cancel listener on each bind so it
		 * captures the current position. Any exception while binding is ignored, so the row keeps
		 * the text set before it.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UiExaminationdetail.this).inflate(R.layout.list_item_relevance_easy, null);
				holder.relevanceTitle = (TextView)convertView.findViewById(R.id.relevance_title);
				holder.relevanceContent = (TextView)convertView.findViewById(R.id.relevance_remarks);
				holder.relevanceCancle = (TextView)convertView.findViewById(R.id.cancle_relevance);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			try {
				Log.e("List-name", position + "<>" +relevanceData.get(position).get("name")+ ": " + relevanceData.get(position).get("wfnumber"));
				holder.relevanceTitle.setText(relevanceData.get(position).get("name")+ ": " + relevanceData.get(position).get("wfnumber"));
				holder.relevanceContent.setText("备注: " + relevanceData.get(position).get("remarks")
						.toString());
				holder.relevanceCancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 点击取消按钮弹出对话框
						new AlertDialog.Builder(UiExaminationdetail.this)
						.setTitle("确定要取消"+ relevanceData.get(position).get("name") + ": " + relevanceData.get(position).get("wfnumber") + "?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String cancleUrl = C.api.cancleRelevanceSearch + id + "?relId=" + relevanceData.get(position).get("Id");
								// Only the most recent confirmed position is kept; onTaskComplete
								// uses it to remove the row once the server reports success.
								canclePos = position;
								Log.e("cancleUrl", cancleUrl);
								showLoadBar();
								doTaskAsync(1002, cancleUrl, 4);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				});
			} catch (Exception e) {
			}
			
			
			return convertView;
		}

		/**
		 * Caches the title, remarks and cancel views of a recycled row so getView avoids repeated
		 * findViewById calls.
		 */
		class ViewHolder{
			TextView relevanceTitle;
			TextView relevanceContent;
			TextView relevanceCancle;
		}
		
	}
}
