/*
 * Searches orders by keyword and shows the matches in one of two lists, chosen by the isShowData
 * intent extra: a paged big list fetched with task code 1048, or an unpaged sub list fetched with
 * task code 1049. The search button builds the request URL from the URL-encoded key and starts one
 * task with doTaskAsync. onTaskComplete then parses the Flag and Content.List JSON, fills the row
 * maps and the MapSearchResult or MapSearchBigList singletons, and swaps the no-result layout with
 * the result area. The big list pages through the pull-to-refresh listener; the pageNo and taskSum
 * fields, shared with that listener, decide which page is requested and at which index its rows
 * are stored. Row clicks look up the clicked position in those singletons to get the id for a
 * detail screen, so the singletons must hold rows in the order the lists show them.
 */
package com.eltavik.emaster.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapSearchBigList;
import com.eltavik.emaster.model.MapSearchResult;
import com.eltavik.emaster.model.SubSearchProduceList;
import com.eltavik.emaster.model.SubSearchResult;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.MaxItemListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiProduceManageSeach extends BaseUi{
	EditText searchEditText;
	TextView searchIc;
	TextView searchClearIc;
	TextView searchOk;
	private TextView back;
	MaxItemListView subList;
	LinearLayout bigMoreLayout;
	LinearLayout subMoreLayout;
	LinearLayout noMsgLayout;
	LinearLayout subTitleLayout;
	LinearLayout bigTitleLayout;
	LinearLayout rootScrollView;
	TextView noMsgIc;
	TextView noMsgTip;
	private ListView bigList;
	String searchSubUrl;
	String searchBigUrl;
	String baseSearchSubUrl;
	String baseSearchBigUrl;
	/**
	 * Stays empty until the search button runs, so URLs built before that carry no search term.
	 */
	String key = "";
	String startDate = "";
	String endDate = "";
	int page = 0;
	String sortType = "-1";
	String result = "0";
	String isUrgent = "-1";
	/**
	 * Sub list rows, one map per result with Id, SId, Title and CreateTime. ListAdapter holds this
	 * same list object, so clearing it also empties the adapter.
	 */
	List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Big list rows in the same map shape, appended page by page. BigListAdapter counts and reads
	 * MapSearchBigList rather than this list.
	 */
	List<HashMap<String, Object>> bigListDtaa = new ArrayList<HashMap<String, Object>>();
	BigListAdapter bigListAdapter;
	ListAdapter adapter;
	/**
	 * Counts task completions since the last search, and the load bar is hidden when the count
	 * reaches 2. Each parse path also calls hideLoadBar directly, because a search starts only one
	 * task.
	 */
	int threadBackNum =0;
	/**
	 * When true, the big list and task 1048 are used, and a search runs even with an empty key.
	 * When false, the sub list and task 1049 are used.
	 */
	boolean isShowData = false;
	boolean isOrderManage = false;
	TextView forBack;
	/**
	 * Match the checkFlag values sent to UiProduceManageSearchDetails: 1 from the big list's more
	 * layout and 2 from the sub list's.
	 */
	public final static int BIG_LIST = 1;
	public final static int SUB_LIST = 2;
	private PullToRefreshListView  customListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_produce_manage_search);
		//是否在搜索界面显示出数据
		isShowData = getIntent().getBooleanExtra("isShowData", false);
		isOrderManage = getIntent().getBooleanExtra("isorder_manage", false);
		initSearch();
		initList();
		// Compares the whole softInputMode value for equality, so only a mode that is exactly
		// STATE_VISIBLE is switched to hidden.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			getWindow()
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		initNoMsg();
	}
	/**
	 * Binds the no-result layout and the result container that onTaskComplete toggles. It runs
	 * last in onCreate, so nothing reads these views until a task has completed.
	 */
	private void initNoMsg(){
		noMsgLayout = (LinearLayout) findViewById(R.id.produce_no_msg);
		noMsgIc = (TextView) findViewById(R.id.produce_no_msg_ic);
		noMsgIc.setTypeface(gettypeface());
		noMsgTip = (TextView) findViewById(R.id.produce_no_msg_text);
		noMsgTip.setText("没有要查询的订单");
		rootScrollView = (LinearLayout) findViewById(R.id.root_scrollview);
	}
	/**
	 * Page requested for the big list. The search button and pull-down reset it to 1, and pull-up
	 * increments it.
	 */
	private int pageNo = 1;
	/**
	 * Index in MapSearchBigList where the current page's first row is stored. Example: a first
	 * page of 10 rows fills 0 to 9; a pull-up then sets this to 10, so the rows of page 2 go to 10
	 * to 19.
	 */
	int taskSum = 0;
	private void initList() {
		baseSearchBigUrl = C.api.produceSearchBigList
				+ "start=&end=&key=";
		// key is still empty here, so searchBigUrl ends in "key=" with no term until the search
		// button rebuilds it.
		if (isShowData) {
			searchBigUrl = baseSearchBigUrl + key;
		}
		
		customListView = (PullToRefreshListView) findViewById(R.id.big_list);
		// Pull-up gestures are off and scroll loading is on. The search button turns scroll
		// loading back on after a short page has turned it off.
		customListView.setPullLoadEnabled(false);
		customListView.setScrollLoadEnabled(true);
		bigList = customListView.getRefreshableView();
		customListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1, and its rows are stored from index 0.
				pageNo = 1;
				taskSum = 0;
				Log.e("Big-Page", searchBigUrl+"&page="+pageNo);
				doTaskAsync(1048, searchBigUrl+"&page="+pageNo, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				// The rows of the next page are stored after all the rows the singleton already
				// holds.
				taskSum = MapSearchBigList.getInstance().size();
				doTaskAsync(1048, searchBigUrl+"&page="+pageNo, 0);
			}
		});
		// When isShowData is set, triggers an initial pull-down refresh after 500 ms. This issues
		// the first page request with searchBigUrl, which is built from the key only in that case.
		if (isShowData) {
			customListView.doPullRefreshing(true, 500);
		}
		customListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		subList = (MaxItemListView) findViewById(R.id.sub_list);
		bigList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent bigIntent = new Intent(UiProduceManageSeach.this,
						UiBigListDetails.class);
				// The position indexes MapSearchBigList, whose keys follow display order because
				// each page is stored at the taskSum offset.
				bigIntent.putExtra("Id", MapSearchBigList.getInstance().get(position).getProduceId());
				startActivity(bigIntent);
			}
		});
		subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(UiProduceManageSeach.this, UiOrderManageDeatils.class);
				// MapSearchResult is refilled from key 0 on each sub list response, so its keys
				// line up with the sub list's positions.
				intent.putExtra("Id", MapSearchResult.getInstance().get(position).getProduceId());
				startActivity(intent);
			}
		});

		bigMoreLayout = (LinearLayout) findViewById(R.id.big_linearlayout);
		bigMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent subIntent = new Intent(UiProduceManageSeach.this,
						UiProduceManageSearchDetails.class);
				// Passes the raw, unencoded key, with checkFlag 1, equal to BIG_LIST.
				subIntent.putExtra("searchKey", key);
				subIntent.putExtra("checkFlag", 1);
				startActivity(subIntent);
			}
		});
		subMoreLayout = (LinearLayout) findViewById(R.id.sub_linearlayout);
		subMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent subIntent = new Intent(UiProduceManageSeach.this,
						UiProduceManageSearchDetails.class);
				// Same as the big list's more layout, but with checkFlag 2, equal to SUB_LIST.
				subIntent.putExtra("searchKey", key);
				subIntent.putExtra("checkFlag", 2);
				startActivity(subIntent);
			}
		});
		
		bigTitleLayout = (LinearLayout) findViewById(R.id.big_title_layout);
		subTitleLayout = (LinearLayout) findViewById(R.id.sub_title_layout);
	}

	/**
	 * Runs before initList, so the clear handler below reads bigMoreLayout and the title layouts
	 * only on a click, after initList has assigned them.
	 */
	private void initSearch() {
		
		baseSearchSubUrl = C.api.Order_Manage_List + "key=";
		baseSearchBigUrl = C.api.produceSearchBigList
				+ "start=&end=&key=";
		searchIc = (TextView) findViewById(R.id.produce_search_ic);
		searchIc.setTypeface(gettypeface());
		back = (TextView) findViewById(R.id.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager iManager = (InputMethodManager) UiProduceManageSeach.this
						.getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard before the activity finishes.
				iManager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(), 0);
				finish();
			}
		});
		searchClearIc = (TextView) findViewById(R.id.produce_search_clear);
		searchClearIc.setTypeface(gettypeface());
		searchClearIc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchClearIc.setVisibility(View.INVISIBLE);
				dataList.clear();
				bigListDtaa.clear();
				// The adapters are null until the first response creates them, so each is notified
				// only if it exists.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (bigListAdapter != null) {
					bigListAdapter.notifyDataSetChanged();
				}
				bigMoreLayout.setVisibility(View.GONE);
				subMoreLayout.setVisibility(View.GONE);
				bigTitleLayout.setVisibility(View.GONE);
				subTitleLayout.setVisibility(View.GONE);
			}
		});
		searchOk = (TextView) findViewById(R.id.produce_search);
		searchOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both row lists and both singletons are emptied, so results from a new search
				// start at index 0 and do not mix with the old ones.
				dataList.clear();
				bigListDtaa.clear();
				MapSearchResult.getInstance().clear();
				MapSearchBigList.getInstance().clear();
				key = searchEditText.getText().toString();
				// An empty key is accepted only in isShowData mode. Otherwise the key must pass
				// AppUtil.isEntityString, or a toast asks for a keyword.
				if (isShowData || AppUtil.isEntityString(key)) {
					System.out.println("---------------" + key);
					// Uri.encode escapes the key for the query string; for example, a space
					// becomes %20.
					searchSubUrl = baseSearchSubUrl + Uri.encode(key);
					searchBigUrl = baseSearchBigUrl + Uri.encode(key);
					System.out.println("---------------" + searchSubUrl);
					threadBackNum = 0;
					pageNo = 1;
					taskSum = 0;
					// Scroll loading may have been turned off by a short last page of an earlier
					// search.
					customListView.setScrollLoadEnabled(true);
					showLoadBar();
					if(isShowData){
						// Only one task is started per search. In this branch, the big list URL is
						// sent without the &page parameter that the refresh listener adds.
						doTaskAsync(1048, searchBigUrl,
								0);
					}else{
						doTaskAsync(1049, searchSubUrl,
								0);
					}
					
				} else {
					toast("请输入关键词");
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.produce_search_edit);
		// In isShowData mode the keyboard stays hidden. Otherwise the edit text takes focus so
		// typing can begin at once.
		if (isShowData) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			searchEditText.setFocusable(true);
			searchEditText.setFocusableInTouchMode(true);
			searchEditText.requestFocus();
		}
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible only while the text passes AppUtil.isEntityString.
				if (AppUtil.isEntityString(searchEditText.getText().toString())) {
					searchClearIc.setVisibility(View.VISIBLE);
				} else {
					searchClearIc.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onTaskComplete(int taskCode, String result) {
		super.onTaskComplete(taskCode, result);
		Log.e("Big-Result", result);
		switch (taskCode) {
		case 1049:
			threadBackNum++;
			if (threadBackNum == 2) {
				hideLoadBar();
			}
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A JSON object with no fields shows a toast and stops without touching the lists.
				if(jsonObj.length()<=0){
					toast("解析为空");
					hideLoadBar();
					break;
				}
				// A false Flag stops here, leaving the lists as they are.
				if(!jsonObj.getBoolean("Flag")){
					hideLoadBar();
					break;
				}
				// A missing Content or List throws a JSONException, which is caught and logged at
				// the end of this case.
				JSONArray jsonArray = jsonObj.getJSONObject("Content").getJSONArray("List");
				
				if (jsonArray.length() == 0) {
					rootScrollView.setVisibility(View.GONE);
					noMsgLayout.setVisibility(View.VISIBLE);
				}else{
					rootScrollView.setVisibility(View.VISIBLE);
					noMsgLayout.setVisibility(View.GONE);
				}
				Log.e("FLAG", jsonObj.getBoolean("Flag")+"<>"+jsonArray.length());
				// Flag is already known to be true here, so any empty result hides the sub list,
				// its title and its more layout.
				if(jsonObj.getBoolean("Flag")&&jsonArray.length()==0){
					subList.setVisibility(View.GONE);
					subMoreLayout.setVisibility(View.GONE);
					subTitleLayout.setVisibility(View.GONE);
					hideLoadBar();
					break;
				}
				// In sub list mode, the big list is hidden so only the sub list shows.
				if(!isShowData){
					bigList.setVisibility(View.GONE);
					subList.setVisibility(View.VISIBLE);
				}
				
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					// Sub list items use the keys "SId" and "CreateTime".
					dataMap.put("Id", jsonItem.get("Id"));
					dataMap.put("SId", jsonItem.get("SId"));
					dataMap.put("Title", jsonItem.get("Title"));
					dataMap.put("CreateTime", jsonItem.get("CreateTime"));
					dataList.add(dataMap);
					SubSearchResult searchResult = new SubSearchResult();
					searchResult.setProduceId(jsonItem.get("Id").toString());
					searchResult.setProduceNumber(jsonItem.get("SId").toString());
					searchResult.setProduceTitle(jsonItem.get("Title").toString());
					searchResult.setOrderTime(jsonItem.getString("CreateTime").toString());
					// Keys run from 0 to n-1 for this response, which matches the positions the
					// sub list shows.
					MapSearchResult.getInstance().put(i, searchResult);
				}
				// A new adapter is built for each response, wrapping the same dataList object.
				adapter = new ListAdapter(UiProduceManageSeach.this, dataList);
				subList.setAdapter(adapter);
				hideLoadBar();
			} catch (Exception e) {
				Log.e("EXP", e.getMessage()+"<>"+e.getCause());
			}
			break;
		case 1048:
			threadBackNum++;
			if (threadBackNum == 2) {
				hideLoadBar();
			}
			Log.e("BigList", result);
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(jsonObj.length()<=0){
					toast("解析为空");
					hideLoadBar();
					break;
				}
				if(!jsonObj.getBoolean("Flag")){
					// Ends both refresh indicators, so the list does not stay in its refreshing
					// state after a false Flag.
					customListView.onPullDownRefreshComplete();
					customListView.onPullUpRefreshComplete();
					hideLoadBar();
					break;
				}
				JSONArray jsonArray = jsonObj.getJSONObject("Content").getJSONArray("List");
				
				if (jsonArray.length() == 0) {
					rootScrollView.setVisibility(View.GONE);
					noMsgLayout.setVisibility(View.VISIBLE);
				}else{
					rootScrollView.setVisibility(View.VISIBLE);
					noMsgLayout.setVisibility(View.GONE);
				}
				// An empty page ends both refreshes and marks that no more data exists, whether it
				// is the first page or a later one.
				if(jsonObj.getBoolean("Flag")&&jsonArray.length()==0){
					bigList.setVisibility(View.GONE);
					bigTitleLayout.setVisibility(View.GONE);
					bigMoreLayout.setVisibility(View.GONE);
					customListView.onPullDownRefreshComplete();
					customListView.onPullUpRefreshComplete();
					customListView.setHasMoreData(false);
					hideLoadBar();
					break;
				}
				// In big list mode, the sub list is hidden so only the big list shows.
				if(isShowData){
					subList.setVisibility(View.GONE);
					bigList.setVisibility(View.VISIBLE);
				}
				if(jsonObj.getBoolean("Flag")&&jsonArray.length()==0){
					if (pageNo == 1) {
						customListView.setVisibility(View.GONE);
						noMsgLayout.setVisibility(View.VISIBLE);
					}
					customListView.onPullDownRefreshComplete();
					customListView.onPullUpRefreshComplete();
					
					customListView.setHasMoreData(false);
					customListView.setPullLoadEnabled(false);
					break;
				}
				
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					dataMap.put("Id", jsonItem.get("Id"));
					// Big list items spell the number "Sid" and the time "CreateDateTime". They
					// are stored under SId and CreateTime, so rows keep the sub list's map shape.
					dataMap.put("SId", jsonItem.get("Sid"));
					dataMap.put("Title", jsonItem.get("Title"));
					dataMap.put("CreateTime", jsonItem.get("CreateDateTime").toString());
					bigListDtaa.add(dataMap);
					SubSearchProduceList searchResult = new SubSearchProduceList();
					searchResult.setProduceId(jsonItem.get("Id").toString());
					searchResult.setProduceNumber(jsonItem.get("Sid").toString());
					searchResult.setProduceTitle(jsonItem.get("Title").toString());
					searchResult.setOrderTime(jsonItem.get("CreateDateTime").toString());
					// Each row goes to taskSum + i. Example: with taskSum 10, the third row of
					// this page lands at key 12.
					MapSearchBigList.getInstance().put(taskSum+i, searchResult);
				}
				// later pages must notify the adapter already attached to the list
				if(pageNo == 1 || bigListAdapter == null){
					bigListAdapter = new BigListAdapter(this);
				}
				if(pageNo == 1){
					bigList.setAdapter(bigListAdapter);
				}else{
					bigListAdapter.notifyDataSetChanged();
				}
				// Both refresh completions are called because the same code handles both pull-down
				// and scroll-load responses.
				customListView.onPullDownRefreshComplete();
				customListView.onPullUpRefreshComplete();
				customListView.setHasMoreData(true);
				// A page shorter than 10 rows is taken as the last page. Scroll loading is then
				// switched off, so no further pull-up requests are made until the next search.
				if(jsonArray.length()<10){
					customListView.setHasMoreData(false);
					customListView.setScrollLoadEnabled(false);
				}
				hideLoadBar();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("EXP", e.getMessage()+"<>"+e.getCause());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the dataList rows of the sub list in the shared search item layout.
	 */
	public class ListAdapter extends BaseAdapter {

		Context mContext;
		List<HashMap<String, Object>> list;

		public ListAdapter(Context mContext,
				List<HashMap<String, Object>> dataList) {
			this.mContext = mContext;
			this.list = dataList;
		}

		@Override
		public int getCount() {
			Log.e("list.size", list.size()+"");
			// Both branches give the size of dataList, so every row is shown.
			return list.size() < 3 ? list.size() : list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, so the click handlers work only from the
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler hodler;
			// Each row view is inflated once; its text views are cached in the tag and reused when
			// the list recycles the view.
			if (convertView == null) {
				hodler = new Hodler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ui_order_manage_search_item, null);
				hodler.name = (TextView) convertView
						.findViewById(R.id.order_manage_search_name);
				hodler.number = (TextView) convertView
						.findViewById(R.id.order_manage_search_number);
				hodler.ordertime = (TextView) convertView
						.findViewById(R.id.order_time);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}
			// Any failure here, such as a missing key or a time shorter than 19 characters, is
			// swallowed. The text views then keep whatever they held, which on a recycled row is
			// the previous row's text.
			try {
				HashMap<String, Object> model = list.get(position);
				hodler.name.setText("订单名称:  " + model.get("Title").toString());
				hodler.number.setText("订单编号:  " + model.get("SId").toString());
				// Keeps the first 19 characters and replaces T with a space; for example,
				// "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss".
				String createtime = model.get("CreateTime").toString().substring(0, 19).replace("T", " ");
				hodler.ordertime.setText(createtime);
			} catch (Exception e) {
			}
			
			return convertView;
		}

		class Hodler {
			TextView name;
			TextView number;
			TextView ordertime;
			TextView state;
			TextView hurry;
			TextView startDate;
			TextView endDate;
			TextView nextState;
		}
	}
	/**
	 * Shows the big list rows straight from the MapSearchBigList singleton, by position.
	 */
	public class BigListAdapter extends BaseAdapter {

		Context mContext;
		List<HashMap<String, Object>> list;

		public BigListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// The count grows as each page is stored in the singleton, so notifyDataSetChanged
			// shows appended pages.
			return MapSearchBigList.getInstance().size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler hodler;
			if (convertView == null) {
				hodler = new Hodler();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ui_order_manage_search_item, null);
				hodler.name = (TextView) convertView
						.findViewById(R.id.order_manage_search_name);
				hodler.number = (TextView) convertView
						.findViewById(R.id.order_manage_search_number);
				hodler.ordertime = (TextView) convertView
						.findViewById(R.id.order_time);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}
			try {
				// Looks up the row by position; an absent key is caught below, and the row keeps
				// its old text.
				SubSearchProduceList searchResult = MapSearchBigList.getInstance().get(position);
				hodler.name.setText("订单名称:  " + searchResult.getProduceTitle());
				hodler.number.setText("订单编号:  " + searchResult.getProduceNumber());
				// Trims the time the same way as the sub list: first 19 characters, with T
				// replaced by a space.
				String createtime = searchResult.getOrderTime().toString().substring(0, 19).replace("T", " ");
				System.out.print("--------------"+createtime);
				hodler.ordertime.setText(createtime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

		class Hodler {
			TextView name;
			TextView number;
			TextView ordertime;
			TextView state;
			TextView hurry;
			TextView startDate;
			TextView endDate;
			TextView nextState;
		}
	}
}
