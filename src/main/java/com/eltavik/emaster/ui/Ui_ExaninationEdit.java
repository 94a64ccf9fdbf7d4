package com.eltavik.emaster.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.file.FileUtils;
import com.eltavik.emaster.model.MapExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写并发起审批（FragExamination 选中模板后进入）。extras：id 模板 Id，name 模板名，
 * isAttachment 是否可带附件。
 * <ul>
 * <li>GET C.api.myexaminationedit+模板Id → Content:[{Id, Text, Type}]，每项一行输入；Type 8 为成员，
 * 从 MapExecutor 中选，值为成员 Id，其余类型直接输入文字</li>
 * <li>GET C.api.getboss+模板Id → Content:[{Id, Name}]，可选的审批人，默认第一个</li>
 * <li>附件：FinalHttp 上传到 C.api.sendfile → Content 为文件地址（地址中最后一个 "=" 之后为文件名）</li>
 * <li>POST C.api.sendedit {Workflow: 模板Id, Name: 模板名, Approver: 审批人Id,
 * WfForm: "[{Id,Text,Type,Value}]", WfAttachment: "[{Name,Path}]"}（后两项为 JSON 数组文本）
 * → Flag true 提示"提交成功"，打开"我的申请"并关闭；false 提示 Content</li>
 * </ul>
 */
public class Ui_ExaninationEdit extends BaseUi implements View.OnClickListener {

	static final int TASK_FORM = 1;
	static final int TASK_APPROVER = 2;
	static final int TASK_SEND = 3;
	static final int FILE_CHOOSE = 1;

	String workflowId;
	String workflowName;
	boolean isAttachment;

	LinearLayout formLayout;
	Button approverButton;
	TextView attachText;

	/** 表单项：Id, Text, Type 及输入框 */
	List<JSONObject> fields = new ArrayList<JSONObject>();
	List<EditText> edits = new ArrayList<EditText>();
	/** Type 8 的项所选成员 Id，键为表单项序号 */
	HashMap<Integer, String> memberValues = new HashMap<Integer, String>();

	List<String> approverIds = new ArrayList<String>();
	List<String> approverNames = new ArrayList<String>();
	String approverId;

	JSONArray attachments = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_examination_edit);
		workflowId = getIntent().getStringExtra("id");
		workflowName = getIntent().getStringExtra("name");
		isAttachment = getIntent().getBooleanExtra("isAttachment", false);

		TextView back = (TextView) findViewById(R.id.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.ui_examination_title);
		title.setText(workflowName);
		formLayout = (LinearLayout) findViewById(R.id.examination_layout);
		approverButton = (Button) findViewById(R.id.examinationdetail_bottonname);
		approverButton.setOnClickListener(this);
		attachText = (TextView) findViewById(R.id.attach_text);
		TextView attachAdd = (TextView) findViewById(R.id.attach_add);
		attachAdd.setTypeface(gettypeface());
		attachAdd.setOnClickListener(this);
		findViewById(R.id.attach_layout).setVisibility(isAttachment ? View.VISIBLE : View.GONE);
		findViewById(R.id.examination_send).setOnClickListener(this);

		showLoadBar();
		doTaskAsync(TASK_FORM, C.api.myexaminationedit + workflowId, 0);
		doTaskAsync(TASK_APPROVER, C.api.getboss + workflowId, 0);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		hideLoadBar();
		try {
			JSONObject json = new JSONObject(result);
			boolean flag = json.getBoolean("Flag");
			if (!flag) {
				toast(json.getString("Content"));
				return;
			}
			switch (taskId) {
			case TASK_FORM:
				showForm(json.getJSONArray("Content"));
				break;
			case TASK_APPROVER:
				JSONArray array = json.getJSONArray("Content");
				for (int i = 0; i < array.length(); i++) {
					approverIds.add(array.getJSONObject(i).getString("Id"));
					approverNames.add(array.getJSONObject(i).getString("Name"));
				}
				if (approverIds.size() > 0) {
					setApprover(0);
				}
				break;
			case TASK_SEND:
				toast("提交成功");
				Intent intent = new Intent(this, UiExamination.class);
				intent.putExtra("exa", 7);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast("网络连接失败");
		}
	}

	void showForm(JSONArray array) throws JSONException {
		formLayout.removeAllViews();
		fields.clear();
		edits.clear();
		for (int i = 0; i < array.length(); i++) {
			final int index = i;
			JSONObject field = array.getJSONObject(i);
			View row = getLayoutInflater().inflate(R.layout.edittext_item, null);
			((TextView) row.findViewById(R.id.edittext_item_name)).setText(field.getString("Text"));
			final EditText edit = (EditText) row.findViewById(R.id.edittext_item_edit);
			if (field.getInt("Type") == 8) {
				// 成员项：不能直接输入，点击后从成员中选
				edit.setFocusable(false);
				edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseMember(index, edit);
					}
				});
			}
			fields.add(field);
			edits.add(edit);
			formLayout.addView(row);
		}
	}

	void chooseMember(final int index, final EditText edit) {
		final int size = MapExecutor.getInstance().size();
		if (size == 0) {
			toast("无人可选");
			return;
		}
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = MapExecutor.getInstance().get(i).getName();
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				memberValues.put(index, MapExecutor.getInstance().get(which).getId());
				edit.setText(MapExecutor.getInstance().get(which).getName());
			}
		}).show();
	}

	void setApprover(int i) {
		approverId = approverIds.get(i);
		approverButton.setText(approverNames.get(i));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.examinationdetail_bottonname:
			if (approverIds.isEmpty()) {
				toast("无人可选");
				break;
			}
			new AlertDialog.Builder(this).setItems(approverNames.toArray(new String[0]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setApprover(which);
						}
					}).show();
			break;
		case R.id.attach_add:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, FILE_CHOOSE);
			break;
		case R.id.examination_send:
			send();
			break;
		default:
			break;
		}
	}

	void send() {
		if (approverId == null) {
			toast("请选择审批人");
			return;
		}
		JSONArray form = new JSONArray();
		try {
			for (int i = 0; i < fields.size(); i++) {
				JSONObject field = fields.get(i);
				JSONObject item = new JSONObject();
				item.put("Id", field.getString("Id"));
				item.put("Text", field.getString("Text"));
				item.put("Type", field.getInt("Type"));
				String value = memberValues.containsKey(i) ? memberValues.get(i)
						: edits.get(i).getText().toString().trim();
				item.put("Value", value);
				form.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Workflow", workflowId);
		map.put("Name", workflowName);
		map.put("Approver", approverId);
		map.put("WfForm", form.toString());
		map.put("WfAttachment", attachments.toString());
		showLoadBar();
		doTaskAsync(TASK_SEND, C.api.sendedit, map, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FILE_CHOOSE || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		String path = FileUtils.getPath(this, uri);
		if (path == null) {
			path = uri.getPath();
		}
		File file = new File(path);
		AjaxParams params = new AjaxParams();
		try {
			params.put(file.getName(), file);
		} catch (FileNotFoundException e) {
			toast("文件不存在");
			return;
		}
		showLoadBar();
		new FinalHttp().post(C.api.sendfile, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				hideLoadBar();
				try {
					JSONObject json = new JSONObject(response.toString());
					if (!json.getBoolean("Flag")) {
						toast("上传失败");
						return;
					}
					String filePath = json.getString("Content");
					String name = URLDecoder.decode(filePath.substring(filePath.lastIndexOf("=") + 1), "utf-8");
					JSONObject att = new JSONObject();
					att.put("Name", name);
					att.put("Path", filePath);
					attachments.put(att);
					attachText.append(attachText.length() == 0 ? name : "\n" + name);
					toast("上传成功");
				} catch (Exception e) {
					e.printStackTrace();
					toast("上传失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				hideLoadBar();
				toast("上传失败");
			}
		});
	}
}
