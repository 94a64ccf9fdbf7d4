/*
 * Shows one large order and its child orders. getData reads the "Id" extra and starts async task
 * 1050. onTaskComplete parses the reply: it fills the header text views and turns each child order
 * into a map of Id, Sid and processState. ListAdapter renders each map as a row with one TextView
 * per process state. Tapping a row opens UiOrderManageDeatils with that child's Id.
 */
package com.eltavik.emaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大订单->详情
 *
 */
public class UiBigListDetails extends BaseUi {
	TextView backView;
	TextView biglistNumber;
	TextView biglistName;
	TextView biglistStartTime;
	TextView biglistEndTime;
	TextView biglistState;
	TextView biglistTime;
	ListView listView;
	
	String id;
	/**
	 * onTaskComplete appends to this list, the adapter holds the same reference, and the click
	 * listener reads it by row position.
	 */
	List<HashMap<String, Object>> dataList=new ArrayList<HashMap<String, Object>>();
	ListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_biglist_details);
		init();
		getData();
	}

	private void init() {
		backView=(TextView)findViewById(R.id.biglist_search_details_back);
		backView.setTypeface(gettypeface());
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		biglistNumber=(TextView)findViewById(R.id.biglist_number);
		biglistName=(TextView)findViewById(R.id.biglist_name);
		biglistStartTime=(TextView)findViewById(R.id.biglist_starttime);
		biglistEndTime=(TextView)findViewById(R.id.biglist_endtime);
		biglistState=(TextView)findViewById(R.id.biglist_state);
		biglistTime=(TextView)findViewById(R.id.biglist_time);
		listView=(ListView)findViewById(R.id.biglist_sub);
		// The position is used directly as an index into dataList, because the adapter's rows are
		// dataList entries in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent=new Intent(UiBigListDetails.this,UiOrderManageDeatils.class);
				Log.e("Id",dataList.get(position).get("Id").toString());
				intent.putExtra("Id", dataList.get(position).get("Id").toString());
				startActivity(intent);
			}
		});
	}
	/**
	 * If the Id is missing, only a toast is shown; no request is sent and the loading bar never
	 * appears.
	 */
	private void getData() {
		   this.id = this.getIntent().getStringExtra("Id");
		   if(this.id == null){
			   this.toast("订单ID为空");
		   }
		   else{
			   String orderUrl = C.api.getSearchBigListDetails + id;
			   this.showLoadBar();
			   // Task code 1050 routes the response to the matching case in onTaskComplete.
			   this.doTaskAsync(1050, orderUrl, 0);
		   }
	}
	@Override
	public void onTaskComplete(int taskCode, String result) {
		super.onTaskComplete(taskCode, result);
		switch (taskCode) {
		   case 1050:
			    Log.e("BIG-LIST", result);
			    // The bar is hidden before parsing, so it goes away even when parsing throws.
			    this.hideLoadBar();
			    try {
			           JSONObject jsonObj = new JSONObject(result);
			           // Rows are built only from a non-empty object whose Flag is true. A missing
			           // key or wrong type throws and is caught silently, so header fields set
			           // before the failure stay set and the list gets no adapter.
			           if(jsonObj.length() > 0){
			        	   if(jsonObj.getBoolean("Flag")){
			        		   JSONObject jsonTask = jsonObj.getJSONObject("Content");
			        		   biglistNumber.setText("订单编号:  "+jsonTask.getString("Sid"));
			        		   biglistName.setText("订单名称:  "+jsonTask.getString("Title"));
			        		   biglistStartTime.setText("开始时间:  "+jsonTask.getString("StartTime"));
			        		   biglistEndTime.setText("结束时间:  "+jsonTask.getString("EndTime"));
			        		   biglistTime.setText("共计用时:  "+jsonTask.getInt("Workdays")+"天");
			        		   int state=jsonTask.getInt("State");
			        		   // Only states 0 and 1 have labels; any other value leaves the state
			        		   // view as laid out.
			        		   switch (state) {
			        		   case 0:
			        			   biglistState.setText("订单状态:  "+"未完成");
								break;
								
			        		   case 1:
									biglistState.setText("订单状态:  "+"已完成");
								break;

							default:
								break;
							}
			        		   // For example, a child whose ProcessList is
			        		   // [{State:"A"},{State:"B"}] gets processState ["A","B"] and a row
			        		   // showing two text views. Id and Sid are stored as raw JSON values
			        		   // and turned into strings when used.
			        		   JSONArray jsonArray=jsonTask.getJSONArray("ChildOrderList");
			        		   for(int i=0;i<jsonArray.length();i++)
			        		   {
			        			   JSONObject jsonItem=jsonArray.getJSONObject(i);
			        			   HashMap<String, Object> map=new HashMap<String, Object>();
			        			   map.put("Id", jsonItem.get("Id"));
			        			   map.put("Sid", jsonItem.get("Sid"));
			        			   ArrayList<String> processArrayList=new ArrayList<String>();
			        			   JSONArray processArray=jsonItem.getJSONArray("ProcessList");
			        			   Log.e("processArray", processArray.length()+"");
			        			   for (int j = 0; j < processArray.length(); j++) {
			        				   JSONObject processObject=processArray.getJSONObject(j);
									   processArrayList.add(processObject.getString("State"));	
								}
			        			   map.put("processState", processArrayList);
			        			   dataList.add(map);
			        		   }
			        		   adapter=new ListAdapter(UiBigListDetails.this, dataList); 
			        		   listView.setAdapter(adapter);
			        		   // Runs after setAdapter so the helper sees the rows that were just
			        		   // filled.
			        		   AppUtil.setListViewHeightBasedOnChildren(listView);
			        	   }else{
			        		   this.toast("请求出错");
			        	   }
			           }else{
			        	   this.toast("解析为空");
			           }
			    } catch (Exception e) {
			    }
		   default:
			break;
		}
	}
	/**
	 * Inflates a name/value row with no parent, so the caller must attach it.
	 */
	View getItem(String name, String value) {
		View v = (getLayoutInflater().inflate(R.layout.order_manage_item, null));
		TextView nameView = (TextView) v.findViewById(R.id.name);
		TextView valueView = (TextView) v.findViewById(R.id.value);
		nameView.setText(name);
		valueView.setText(value);
		return v;
	}
	/**
	 * Rows depend only on position through getView; getItem and getItemId return fixed values and
	 * are not used for lookup.
	 */
	public class ListAdapter extends BaseAdapter{
		List<HashMap<String, Object>> list;
		Context mContext;
		public ListAdapter(Context mContext,List<HashMap<String, Object>> dataList) {
			this.mContext=mContext;
			this.list=dataList;
		}

		@Override
		public int getCount() {
			return list.size();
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
			// Inflates only when there is no recycled row. The looked-up views are cached in the
			// tag, so findViewById runs once per inflated row.
			if (convertView==null) {
				hodler=new Hodler();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.listview_item_subbiglist, null);
				hodler.name=(LinearLayout)convertView.findViewById(R.id.subbiglist_state);
				hodler.number=(TextView)convertView.findViewById(R.id.subbiglist_number);
				convertView.setTag(hodler);
			} else {
				hodler=(Hodler)convertView.getTag();
			}
			try {
				HashMap<String, Object> model=list.get(position);
				// The ArrayList built in onTaskComplete; an exception anywhere in this block is
				// caught, and the row keeps whatever it showed before.
				ArrayList<String> processIDArray=(ArrayList<String>)model.get("processState");
				// a recycled row still holds the state views of its previous item
				hodler.name.removeAllViews();
				// Adds one TextView per state to the LinearLayout, in ProcessList order.
				for (int i = 0; i < processIDArray.size(); i++) {
					String stateString= processIDArray.get(i);
					TextView textView = new TextView(UiBigListDetails.this);;
					textView.setText(stateString);
					hodler.name.addView(textView);
				}
				hodler.number.setText(model.get("Sid").toString());
			} catch (Exception e) {
			}

			return convertView;
		}
		class Hodler{
			LinearLayout name;
			TextView number;
			TextView hurry;
			TextView endDate;
			TextView nextState;
			TextView startDate;
			TextView state;
		}
	}

}
