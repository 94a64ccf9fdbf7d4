/*
 * Shows a pull-to-refresh list of orders that can be filtered by urgency and by status. init
 * builds the two option lists, and initView binds the list, its refresh listener and item clicks
 * before init attaches the adapter over dataList. Every load goes through
 * Crm_Order_Manage_Model.getAllData with the current page and filter fields. Its listener replaces
 * dataList and posts what 1 to mHandler, or posts what 0 with the error text, and the handler ends
 * both refresh indicators and updates the adapter or shows a toast. Pull-down and each filter
 * choice reset page to 1, while pull-up advances it and steps back on failure.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Order_manage_Adapter;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.model.Crm_Order_Manage_Model;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiOrderManageDeatils;
import com.eltavik.emaster.widget.SelectPopWin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Frg_Order_Manage_Deatils extends BaseFragment implements
		View.OnClickListener {
	View mView;
	/**
	 * Filter values are sent with every load; key, startDate and endDate stay empty, and sortType
	 * is sent unchanged as "-1".
	 */
	String key = "";
	String startDate = "";
	String endDate = "";
	/**
	 * Stays 0 until a pull-down or filter choice sets it to 1.
	 */
	int page = 0;
	String sortType = "-1";
	/**
	 * Holds the status id chosen in stateList, starting at "0".
	 */
	String result = "0";
	/**
	 * Holds the urgency id chosen in screenList, where "-1" means all orders.
	 */
	String isUrgent = "-1";
	PullToRefreshListView mListView;
	Order_manage_Adapter orderAdapter;
	TextView state_Select, screen_select;
	TextView arrowLeftIc, arrowRightIc;
	SelectPopWin pop;
	List<Object> stateList = new ArrayList<Object>();
	List<Object> screenList = new ArrayList<Object>();
	LinearLayout order_manage_state_layout, order_manage_search_layout;
	EditText order_manage_search_edit; // 搜索编辑框
	TextView searchBtn;

	/**
	 * Replaced by each load's result list instead of being appended to.
	 */
	List<Crm_Order_Manage_Model.Crm_Order_Manage> dataList = new ArrayList<Crm_Order_Manage_Model.Crm_Order_Manage>();

	View noMsgView;
	TextView noMsgText, noMsgIc;

	private TextView toSearch;
	private EditText searchEditText;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ui_order_manage_layout, null);
		// init needs mView inflated first, because initView finds every view through it.
		init();
		arrowLeftIc = (TextView) mView
				.findViewById(R.id.order_manage_state_select_ic);
		arrowRightIc = (TextView) mView
				.findViewById(R.id.order_manage_state_select_right_ic);
		arrowLeftIc.setTypeface(gettypeface());
		arrowRightIc.setTypeface(gettypeface());

		return mView;
	}

	/**
	 * init data.
	 */
	void init() {

		// The first argument of each StringModel is the id that arrives as the map key in
		// SelectPopWin's select callback; the second is the shown label.
		stateList.add(new StringModel("-1", "全部状态"));
		stateList.add(new StringModel("0", "待完成"));
		stateList.add(new StringModel("1", "已完成"));
		stateList.add(new StringModel("2", "已驳回"));

		screenList.add(new StringModel("-1", "全部订单"));
		screenList.add(new StringModel("1", "加急订单"));
		screenList.add(new StringModel("0", "普通订单"));

		initView();

		// The adapter is built after initView because mListView is assigned there.
		orderAdapter = new Order_manage_Adapter(getFraContext(), dataList);

		mListView.getRefreshableView().setAdapter(orderAdapter);
	}

	/**
	 * initView
	 */
	void initView() {

		noMsgView = mView.findViewById(R.id.nomsglayout);
		order_manage_state_layout = (LinearLayout) mView
				.findViewById(R.id.order_manage_state_layout);
		state_Select = (TextView) mView
				.findViewById(R.id.order_manage_state_select);
		state_Select.setOnClickListener(this);
		screen_select = (TextView) mView
				.findViewById(R.id.order_manage_screen_select);
		screen_select.setOnClickListener(this);
		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.order_manage_list);
		mListView.setPullLoadEnabled(true);
		mListView.doPullRefreshing(true, 300);
		mListView.setPullLoadEnabled(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mView.setLayoutParams(layoutParams);
		mListView.setPullRefreshEnabled(true);
		// Routes pull-down and pull-up gestures to mListViewListener, which sets page before
		// loading.
		mListView.setOnRefreshListener(mListViewListener);
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent();
						// The clicked position indexes dataList directly; the details screen
						// receives the order Id and fromFlag 10.
						in.putExtra("Id", dataList.get(position).getId());
						in.putExtra("fromFlag", 10);
						in.setClass(getFraContext(),
								UiOrderManageDeatils.class);
						startActivity(in);

					}
				});

	}

	/**
	 * 顶部搜索按钮，控制搜索框的显示
	 */
	public void search() {
		if (order_manage_search_layout.getVisibility() == View.GONE) {
			order_manage_search_layout.setVisibility(View.VISIBLE);
			order_manage_state_layout.setVisibility(View.GONE);
			searchEditText.setFocusable(true);
			((InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			order_manage_search_layout.setVisibility(View.GONE);
			order_manage_state_layout.setVisibility(View.VISIBLE);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The error text is read from the bundle key "data" set by postError, falling back
				// to "未知错误" when it is absent.
				toast(msg.getData().getString("data", "未知错误"));
				onRefreshComplete();
				break;
			case 1:
				upData();
				break;
			default:
				break;
			}
		}
	};

	private void upData() {
		// Both indicators are ended first, so the list stops refreshing whether or not any orders
		// came back.
		onRefreshComplete();
		orderAdapter.setList(dataList);
		// An empty result shows the empty-list hint over the order list; otherwise any earlier
		// hint is hidden.
		if (dataList.size() == 0)
			noDate(mView, "没有订单", R.id.order_manage_list);
		else
			hidenomsgview();

	}

	private String searchKey = null;

	void onRefreshComplete() {
		mListView.onPullDownRefreshComplete();
		mListView.onPullUpRefreshComplete();
	}

	PullToRefreshBase.OnRefreshListener<ListView> mListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always restarts from the first page.
			page = 1;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advancing before the request makes it ask for the next page; this call differs from
			// getData only in passing false instead of true.
			page++;
			Crm_Order_Manage_Model.getInstance().getAllData(page, startDate,
					endDate, key, result, isUrgent, sortType, false,
					new Crm_Order_Manage_Model.Crm_Order_manage_getDataListener() {

						@Override
						public void reData(
								List<Crm_Order_Manage_Model.Crm_Order_Manage> list) {
							dataList = list;
							mHandler.sendEmptyMessage(1);

						}

						@Override
						public void error(String msg) {
							// Posted through mHandler like getData's error path, which also ends
							// both refresh indicators.
							postError(msg);
							// Rolls the page back so the next pull-up asks for the same page
							// again, e.g. 3 becomes 4 for the request and returns to 3 when it
							// fails.
							page--;
						}
					});
		}
	};

	/**
	 * Loads whatever page the caller has already set; pull-down and both filter callbacks set it
	 * to 1 first.
	 */
	public void getData() {
		Crm_Order_Manage_Model.getInstance().getAllData(page, startDate,
				endDate, key, result, isUrgent, sortType, true,
				new Crm_Order_Manage_Model.Crm_Order_manage_getDataListener() {

					@Override
					public void reData(
							List<Crm_Order_Manage_Model.Crm_Order_Manage> list) {
						Log.e("List-1", list.size() + "");
						dataList = list;
						// View updates go through mHandler rather than being made in this
						// callback.
						mHandler.sendEmptyMessage(1);
						searchKey = "";
					}

					@Override
					public void error(String msg) {
						searchKey = "";
						postError(msg);
					}
				});
	}

	/** Hands a load's error message to mHandler (what 0). */
	private void postError(String msg) {
		// what 0 is the handler's error case, and it reads the text from the bundle key "data".
		Message message = new Message();
		message.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("data", msg);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_manage_state_select:
			// This selector offers the urgency options from screenList and stores the chosen id in
			// isUrgent.
			pop = new SelectPopWin(getFraContext(), screenList, null, false,
					"订单筛选", 0, new SelectPopWin.onSelectInterface() {

						@Override
						public void select(Map<String, Object> select) {
							// The loop keeps the last key, which is the chosen id when the map
							// holds one entry.
							for (String key : select.keySet()) {
								isUrgent = key;
							}
							// Reloads from the first page with the new filter.
							page = 1;
							getData();
							// The label is looked up by the chosen id; if that fails, the
							// exception is swallowed and the old label stays.
							try {
								state_Select.setText(select.get(isUrgent)
										.toString());
							} catch (Exception e) {
							}
						}
					});
			pop.showAtLocation((View) mView.findViewById(R.id.root), Gravity.BOTTOM,
					0, 0);
			break;
		case R.id.order_manage_screen_select:
			// This selector offers the status options from stateList and stores the chosen id in
			// result.
			pop = new SelectPopWin(getFraContext(), stateList, null, false,
					"状态筛选", 0, new SelectPopWin.onSelectInterface() {

						@Override
						public void select(Map<String, Object> select) {
							for (String key : select.keySet()) {
								result = key;
							}
							page = 1;
							getData();
							try {
								screen_select.setText(select.get(result)
										.toString());
							} catch (Exception e) {
							}
						}
					});
			pop.showAtLocation((View) mView.findViewById(R.id.root), Gravity.BOTTOM,
					0, 0);
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the no-message layout in place of the view with the given id, using the askfor string
	 * and the given text.
	 */
	void noDate(View view, String text, int id) {
		shownomsgview(view, 0, 0, id, R.id.nomsglayout, R.string.askfor, text,
				true, new View.OnClickListener() {
					public void onClick(View v) {
						// tapping the empty-list hint does nothing
					}
				});
	}
}
