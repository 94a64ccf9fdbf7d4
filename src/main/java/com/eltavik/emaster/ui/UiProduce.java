/*
 * Lists the members of one production step with editable day counts and submits the edited values.
 * init reads the rp, processId and id extras; getListData then requests the rows as task 1045, and
 * onTaskComplete fills listData for display and submitListData for sending, one entry each per row
 * in the same order. The adapter's text watchers copy each edit into both lists and editDaysMap by
 * position. Confirm sends submitListData as a JSON array with the process id as task 1046; on
 * success it opens UiOrderManageDeatils with id and finishes.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择生产流程后的ui
 * 
 */
public class UiProduce extends BaseUi {
	private ListView produceList;
	private TextView backView, confirmText;
	/**
	 * rp and processId are required for both the list fetch and the confirm; id is only passed on
	 * to the next screen.
	 */
	private String rp = null, processId = null, id = null;
	// 存放listView中数据
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	// 提交的数据
	ArrayList<HashMap<String, Object>> submitListData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Text of the most recent edit in any row.
	 */
	String days;

	/**
	 * Maps row position to its edited text so a rebound row shows the value typed earlier.
	 */
	HashMap<Integer, String> editDaysMap = new HashMap<Integer, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_produce);
		init();

		// 获取 listView的内容
		getListData();

	}

	// 初始化
	private void init() {
		produceList = (ListView) findViewById(R.id.produce_list);
		backView = (TextView) findViewById(R.id.produce_back);
		backView.setTypeface(gettypeface());
		confirmText = (TextView) findViewById(R.id.produce_confirm);
		// 确定 事件
		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rp == null) {
					toast("主键ID为空");
					return;
				}
				if (processId == null) {
					toast("步骤ID为空");
					return;
				}
				if (submitListData.size() == 0) {
					toast("无数据提交");
					return;
				}
				String confirmUrl = C.api.produceConfirm + rp;
				// Setting becomes a JSON array such as [{"workday":"3","id":"7"}], one object per
				// row.
				JSONArray object = new JSONArray(submitListData);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// json 串
				map.put("Setting", object.toString());
				map.put("ProcessId", processId);
				Log.e("Setting", object.toString());
				showLoadBar();
				doTaskAsync(1046, confirmUrl, map, 1);
			}
		});

		// Read at the end of init, which onCreate runs before getListData uses them.
		rp = getIntent().getStringExtra("rp"); // 主键ID
		processId = getIntent().getStringExtra("processId"); // 步骤ID
		id = getIntent().getStringExtra("id");
	}

	// 获取 listView的内容
	private void getListData() {
		if (rp == null || processId == null) {
			toast("主键ID为空");
		} else {
			String produceListUrl = C.api.produceList + rp + "?processId="
					+ processId;
			Log.e("produceListUrl", produceListUrl);
			showLoadBar();
			doTaskAsync(1045, produceListUrl, 0);
		}
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		// 获取listView 的数据
		case 1045:
			hideLoadBar();

			try {
				JSONObject jsonObj = new JSONObject(result);
				// An empty object counts as a parse failure; with Flag false, Content carries the
				// server message to show.
				if (jsonObj.length() <= 0) {
					toast("解析为空");
					return;
				}
				boolean flag = jsonObj.getBoolean("Flag");
				if (!flag) {
					String Content = jsonObj.getString("Content");
					toast(Content);
					return;
				}
				JSONArray jsonArray = jsonObj.getJSONArray("Content");
				listData.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject memObj = jsonArray.getJSONObject(i);
					// Both maps are built from the same element, so position i refers to the same
					// member in listData and submitListData.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Id", memObj.get("Id").toString());
					map.put("MemberName", memObj.get("MemberName").toString());
					map.put("Days", memObj.get("Days").toString());
					listData.add(map);

					HashMap<String, Object> submitMap = new HashMap<String, Object>();
					submitMap.put("workday", memObj.get("Days").toString());
					submitMap.put("id", memObj.get("Id").toString());
					submitListData.add(submitMap);
				}
				produceAdapter = new ProduceAdapter();
				produceList.setAdapter(produceAdapter);
			} catch (Exception e) {
			}
			break;

		// 确定按钮点击
		case 1046:
			try {
				hideLoadBar();
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.length() <= 0) {
					toast("解析为空");
					return;
				}
				boolean flag = jsonObj.getBoolean("Flag");
				if (!flag) {
					// 返回结果
					String Content = jsonObj.getString("Content");
					toast(Content);
					return;
				}
				// Success shows the server's Content text, then moves to the order details screen.
				toast(jsonObj.getString("Content"));
				Intent intent = new Intent(this, UiOrderManageDeatils.class);
				intent.putExtra("Id", id);
				startActivity(intent);
				finish();
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}

	// 返回按钮
	public void produceBack(View view) {
		finish();
	}

	/**
	 * listView 适配器
	 * 
	 */
	ProduceAdapter produceAdapter;

	private class ProduceAdapter extends BaseAdapter {

		/**
		 * The holder is a field shared across rows; each watcher reads its own Editable.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			// One row per member entry in listData.
			return listData.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(UiProduce.this).inflate(
						R.layout.ui_produce_item, null);
				// 初始化view 控件
				holder = new ViewHolder();
				// 员工姓名
				holder.name = (TextView) convertView.findViewById(R.id.produce_member_name);
				// 天数
				holder.days = (EditText) convertView.findViewById(R.id.edit_days);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row still carries the previous row's watcher; removing it keeps the
			// setText below from writing this row's days into the old position.
			if (holder.watcher != null) {
				holder.days.removeTextChangedListener(holder.watcher);
			}
			// 赋值
			holder.name.setText(listData.get(position).get("MemberName").toString());
			// Set before the new watcher is attached, so this fill does not trigger
			// afterTextChanged.
			holder.days.setText(listData.get(position).get("Days").toString());

			// 编辑框注册文本内容监听事件
			holder.watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				// Writes the edit at the captured position into the submit list, the display list
				// and editDaysMap.
				@Override
				public void afterTextChanged(Editable s) {
					// 显示修改输入框的内容
					days = s.toString();
					// 添加到提交数据中
					submitListData.get(position).put("workday", days);
					// 添加到显示listView 中
					listData.get(position).put("Days", days);
					// 应当把数据存放到map或者串中
					editDaysMap.put(position, days);
				}
			};
			holder.days.addTextChangedListener(holder.watcher);

			// 当填写完之后，会被刷新 去取上一的放到EditText中的值。
			try {
				// Runs after the watcher is attached, so restoring the edited text also writes it
				// back into both lists for this position.
				if (editDaysMap.get(position) != null) {
					holder.days.setText(editDaysMap.get(position));
				}
			} catch (Exception e) {
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			EditText days;
			TextWatcher watcher;
		}
	}
}
