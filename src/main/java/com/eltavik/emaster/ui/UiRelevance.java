/*
 * Shows a paged, pull-to-refresh list of approval records (my approvals or my requests). The list
 * can be filtered by record source and status, or searched by keyword. Tapping a row asks for a
 * remark and posts a link between that row and the record whose Id came in the launching intent;
 * on success it hands the row back to the caller and closes. onCreate wires the views, then the
 * list (which starts the first load), then the search box. Each list load is sent through
 * doTaskAsync under task id 1051. onTaskComplete parses the reply into the shared dataMap that the
 * adapter and the row click handler both read.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.RelevanceAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.SelectPopWin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiRelevance extends BaseUi implements View.OnClickListener {

	TextView relevanceBackIc, searchIc;

	private LinearLayout filter_status, filter_exam, client_content,
			searchDetailLayout;
	private TextView filter_status_ic;
	private TextView filter_exam_ic;
	private TextView filter_exam_text;
	private TextView filter_status_text;

	PullToRefreshListView relevanceList;
	private ListView listView;
	RelevanceAdapter adapter;
	/**
	 * id comes from the launching intent and is appended to the link URL. relId, relevanceName,
	 * content and wfno hold the tapped row and remark until the RELEVANCE reply arrives.
	 */
	String id, relevanceName, content, relId, wfno;

	Spinner spinner1, spinner2;

	/**
	 * Task id for the link request, kept apart from 1051, which marks list loads in
	 * onTaskComplete.
	 */
	public static final int RELEVANCE = 110;
	LinearLayout searchLookLayout;
	TextView searchTextView;
	EditText searchEditText;
	LinearLayout rootLayout;
	View view;
	LinearLayout searchLayout;

	/**
	 * Page 1 means a fresh list: onTaskComplete clears dataMap and builds a new adapter only when
	 * page is 1.
	 */
	private int page = 1;// 当前加载的页数
	int itemSum = 0;
	private List<Object> list_exam, list_status;

	/**
	 * Status filter value sent as the type parameter of non-search loads: -1 all, 0 waiting, 1
	 * approved, 2 rejected.
	 */
	int type = -1;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Rows accumulate here across pages, so a click position indexes straight into this list.
	 */
	ArrayList<HashMap<String, String>> dataMap = new ArrayList<HashMap<String, String>>();

	/**
	 * Base URL for non-search loads, switched by the source filter; "page=" is appended to it
	 * directly, so the stored value must already end where a query parameter can start.
	 */
	String chooseApi = C.api.myaskfor;
	String searchKey, searchUrl;
	int searchType = 0;
	/**
	 * When true, every load uses searchUrl instead of chooseApi and type; emptying the search box
	 * sets it back to false.
	 */
	boolean isSearched = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_relevance);
		init();
		// getList must run before toSearch because the search button handler calls relevanceList,
		// which getList assigns.
		getList();
		toSearch();
	}

	/**
	 * 搜索事件监听
	 */
	private void toSearch() {
		searchLookLayout = (LinearLayout) findViewById(R.id.relevance_search_detail_layout);
		searchTextView = (TextView) findViewById(R.id.relevance_search);
		searchEditText = (EditText) findViewById(R.id.relevance_search_editText);

		// At creation the box is normally empty, so the button only hides the search panel until
		// text is typed.
		if (searchEditText.getText().length() == 0)// 刚弹出搜索区域时
		{
			searchTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchLookLayout.setVisibility(View.GONE);
				}
			});
		}

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An emptied box turns the button back into Cancel and leaves search mode, so the
				// next refresh uses the filter URL again.
				if (s.length() == 0) {
					searchTextView.setText("取消");
					isSearched = false;
					searchTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchLookLayout.setVisibility(View.GONE);
						}
					});
				} else {
					searchTextView.setText("搜索");
					// searchKey is refreshed on every change, so the click handler sees the latest
					// text.
					searchKey = searchEditText.getText().toString();
					searchTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URL ends with "&page=" so both loaders can append the page
							// number, e.g. key "abc" gives ...?key=abc&type=0&size=12&page=1 on
							// the first load.
							searchUrl = C.api.relevanceSearch
									+ User.userid + "?key=" + searchKey
									+ "&type=" + searchType + "&size=" + 12
									+ "&page=";
							isSearched = true;
							// A pull-down refresh resets page to 1 and loads the first page of
							// results through searchUrl.
							relevanceList.doPullRefreshing(true, 500);
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void init() {

		relevanceBackIc = (TextView) findViewById(R.id.relevance_back);
		relevanceBackIc.setTypeface(gettypeface());
		relevanceBackIc.setOnClickListener(this);
		searchIc = (TextView) findViewById(R.id.search_relevance);
		searchIc.setTypeface(gettypeface());

		client_content = (LinearLayout) findViewById(R.id.client_content);

		filter_exam = (LinearLayout) findViewById(R.id.filter_exam);
		filter_status = (LinearLayout) findViewById(R.id.filter_status);
		filter_exam_text = (TextView) findViewById(R.id.filter_exam_text);
		filter_exam_ic = (TextView) findViewById(R.id.filter_exam_ic);
		filter_status_text = (TextView) findViewById(R.id.filter_status_text);
		filter_status_ic = (TextView) findViewById(R.id.filter_status_ic);

		filter_exam_ic.setTypeface(gettypeface());
		filter_status_ic.setTypeface(gettypeface());

		filter_exam.setOnClickListener(this);
		filter_status.setOnClickListener(this);
		searchLayout = (LinearLayout) findViewById(R.id.relevance_search_layout);
		searchLayout.setOnClickListener(this);

		searchDetailLayout = (LinearLayout) findViewById(R.id.relevance_search_detail_layout);

		list_exam = new ArrayList<Object>();
		list_exam.add(new StringModel("myexam", "我的审批"));
		list_exam.add(new StringModel("myaskfor", "我的申请"));

		list_status = new ArrayList<Object>();
		list_status.add(new StringModel("all", "全部"));
		list_status.add(new StringModel("wait", "待审批"));
		list_status.add(new StringModel("ok", "已通过"));
		list_status.add(new StringModel("no", "已驳回"));

		// Read after the views are set up; it stays null if the caller passed no "Id" extra.
		id = getIntent().getStringExtra("Id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relevance_back:
			finish();
			break;
		case R.id.filter_exam:
			System.out.println("-----------filter_exam");
			SelectPopWin selectPopWin = new SelectPopWin(this, list_exam,
					client_content, false, filter_exam_text.getText()
							.toString(), 0,
					new SelectPopWin.onSelectInterface() {
						@Override
						public void select(Map<String, Object> select) {
							// The "myexam" key selects C.api.myexamination and the other key selects
							// C.api.myaskfor; the type parameter stays the status filter's.
							for (String key : select.keySet()) {
								if (key.equals("myexam")) {
									chooseApi = C.api.myexamination;
									filter_exam_text.setText(select.get(key)
											.toString());
								} else {
									chooseApi = C.api.myaskfor;
									filter_exam_text.setText(select.get(key)
											.toString());
								}
								// The refresh sits inside the loop, so it runs once for each key
								// in the selection map.
								relevanceList.doPullRefreshing(true, 500);
							}
						}
					});
			selectPopWin.showAtLocation(client_content, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.filter_status:
			System.out.println("-----------filter_status");
			SelectPopWin selectPopWin1 = new SelectPopWin(this, list_status,
					client_content, false,
					filter_status_text.getText().toString(), 0,
					new SelectPopWin.onSelectInterface() {

						@Override
						public void select(Map<String, Object> select) {
							for (String key : select.keySet()) {
								// Each status key maps to the type code; an unknown key leaves
								// type and the label unchanged but still triggers the refresh.
								if (key.equals("all")) {
									type = -1;
									filter_status_text.setText(select.get(key)
											.toString());
								} else if (key.equals("wait")) {
									type = 0;
									filter_status_text.setText(select.get(key)
											.toString());
								} else if (key.equals("ok")) {
									type = 1;
									filter_status_text.setText(select.get(key)
											.toString());
								} else if (key.equals("no")) {
									type = 2;
									filter_status_text.setText(select.get(key)
											.toString());
								}
								relevanceList.doPullRefreshing(true, 500);
							}
						}
					});
			selectPopWin1.showAtLocation(client_content, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.relevance_search_layout:
			// The search button toggles the search panel's visibility.
			if (searchDetailLayout.isShown()) {
				searchDetailLayout.setVisibility(View.GONE);
			} else {
				searchDetailLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置相关的列表
	 */
	private void getList() {
		relevanceList = (PullToRefreshListView) findViewById(R.id.relevance_list);
		listView = relevanceList.getRefreshableView();

		// Pull-up loading is turned off and scroll loading is turned on, so later pages arrive
		// through onPullUpToRefresh without a manual pull.
		relevanceList.setPullLoadEnabled(false);
		relevanceList.setScrollLoadEnabled(true);
		relevanceList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting page here makes the reply replace the list instead of
						// appending to it.
						page = 1;
						Log.e("search-Page", "" + page);
						// isSearched is set only when the search button is pressed, right after
						// searchUrl has been built.
						if (isSearched) {
							doTaskAsync(1051,
									searchUrl + page, 0);

							Log.e("searchUrl", searchUrl + page);
						} else {
							doTaskAsync(1051,
									chooseApi + "page=" + page + "&type="
											+ type, 0);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						relevanceList.getFooterLoadingLayout().setVisibility(
								View.VISIBLE);
						// The page number moves forward before the request, e.g. after pages 1 and
						// 2 have loaded, this asks for page 3.
						page += 1;// 页数累加
						if (isSearched) {
							doTaskAsync(1051,
									searchUrl + page, 0);
						} else {
							doTaskAsync(1051,
									chooseApi + "page=" + page + "&type="
											+ type, 0);
						}
					}
				});
		// 开始加载数据
		relevanceList.doPullRefreshing(true, 500);
		// The list is stretched to fill its parent both ways.
		relevanceList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1051:
			try {
				JSONObject jsonObj = new JSONObject(result);
				// An empty JSON object only produces a toast and leaves the refresh indicators as
				// they are.
				if (jsonObj.length() > 0) {
					if (jsonObj.getBoolean("Flag")) {
						final JSONArray jsonArray = jsonObj
								.getJSONArray("Content");
						// An empty first page shows the no-data view with a retry that hides it
						// and refreshes. An empty later page falls to the else branch, appends
						// nothing, and ends paging because 0 is below 10.
						if (jsonArray.length() == 0 && page == 1) {
							relevanceList.onPullUpRefreshComplete();
							relevanceList.onPullDownRefreshComplete();
							relevanceList.setPullLoadEnabled(false);
							relevanceList.setHasMoreData(false);
							relevanceList.setPullLoadEnabled(false);
							shownomsgview(0, 0, R.id.client_list1,
									R.id.relevance_nomsglayout,
									R.string.crm_client1, "没有要查询的数据", true,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											hidenomsgview();
											relevanceList.doPullRefreshing(
													true, 300);
										}
									});
						} else {
							hidenomsgview();
							if (page == 1)
								dataMap.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Id", json.getString("Id"));
								map.put("WfNO", json.getString("WfNO"));
								map.put("Name", json.getString("Name"));
								map.put("Wid", json.getString("Wid"));
								map.put("DateTime", json.getString("DateTime"));
								map.put("ApprovalResult",
										json.getString("ApprovalResult"));
								map.put("MemberName",
										json.getString("MemberName"));

								dataMap.add(map);
							}
							// A new adapter wraps dataMap on page 1. On later pages the attached
							// adapter is notified, since it reads the shared dataMap, which has
							// just had the new rows appended.
							if (page == 1 || adapter == null) {
								adapter = new RelevanceAdapter(this, dataMap);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

							relevanceList.onPullDownRefreshComplete();
							relevanceList.onPullUpRefreshComplete();
							relevanceList.setHasMoreData(true);
							// Fewer than 10 rows means the last page: 7 rows stop further loading,
							// 10 rows allow another.
							if (jsonArray.length() < 10) {
								relevanceList.setHasMoreData(false);
							}

							// The listener is reattached after every load, but it reads dataMap at
							// click time, so rows added later are covered.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									final HashMap<String, String> map = dataMap
											.get(position);
									LayoutInflater inflater = getLayoutInflater();
									View alertView = inflater.inflate(
											R.layout.ui_relevance_dialog, null);
									final EditText alertEditText = (EditText) alertView
											.findViewById(R.id.relevance_alert_remarks);
									new AlertDialog.Builder(UiRelevance.this)
											.setView(alertView)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// A remark that fails AppUtil.isEntityString only
															// gets a toast and no request; the positive button
															// still closes the dialog.
															if (!AppUtil
																	.isEntityString(alertEditText
																			.getText()
																			.toString()))
																toast("备注不能为空");
															else {
																String addRelevanceUrl = C.api.relevance
																		+ id;
																HashMap<String, Object> mapParams = new HashMap<String, Object>();
																// The chosen row is kept in fields so that the
																// RELEVANCE response can return its Id, name, remark
																// and number to the caller.
																relId = map.get("Id");
																relevanceName = map
																		.get("Name");
																content = alertEditText
																		.getText()
																		.toString();
																wfno = map
																		.get("WfNO");

																mapParams.put(
																		"RelId",
																		relId);
																mapParams.put(
																		"Comment",
																		content);
																showLoadBar();
																// Posts RelId and Comment to the relevance URL for
																// the intent's id. The reply comes back to
																// onTaskComplete under RELEVANCE, and the load bar
																// shown above is hidden there.
																doTaskAsync(
																		RELEVANCE,
																		addRelevanceUrl,
																		mapParams,
																		1);
															}
														}
													})
											.setNegativeButton("取消", null)
											.create().show();
									// The title is filled in after show() from the tapped row,
									// e.g. Name "Trip" and WfNO "42" give "Trip: 42".
									TextView alertTitle = (TextView) alertView
											.findViewById(R.id.relevance_alert_title);
									alertTitle
											.setText(map.get("Name")
													+ ": " + map.get("WfNO"));
								}
							});
							// Only a non-empty page updates the last-updated label.
							setLastUpdateTime();
						}
					} else {
						// When Flag is false, the refresh indicators are stopped and the server's
						// Content text is shown as the message.
						relevanceList.onPullDownRefreshComplete();
						relevanceList.onPullUpRefreshComplete();
						toast(jsonObj.getString("Content"));
					}
				} else
					toast("解析为空");
			} catch (JSONException e) {
				// A parse failure or a missing key is only printed; no toast is shown and the list
				// keeps its current rows.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		// A successful link returns relevanceName, content, wfno and the relation's Id with
		// RESULT_OK and closes the screen; a failure leaves the screen open.
		case RELEVANCE:
			// A response without Flag or with malformed JSON falls into the empty catch below and
			// leaves the screen open with no message.
			Log.e("关联结果", result);
			hideLoadBar();
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.length() > 0) {
					if (jsonObj.getBoolean("Flag")) {
						toast("关联成功");
						Intent successIntent = new Intent();
						successIntent.putExtra("relevanceName", relevanceName);
						successIntent.putExtra("content", content);
						successIntent.putExtra("wfno", wfno);
						successIntent.putExtra("Id", relId);
						// The caller receives the row's name, remark, number and Id with
						// RESULT_OK.
						setResult(RESULT_OK, successIntent);
						finish();
					} else {
						toast("关联失败");
					}

				} else
					toast("解析为空");
			} catch (JSONException e1) {

			}
		}
	}

	/**
	 * Labels the list with the current time as "MM-dd HH:mm", e.g. 03-05 14:07.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		relevanceList.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label instead of a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
