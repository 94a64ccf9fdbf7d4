/*
 * Shows announcements page by page in a pull-to-refresh list, stored in the shared MapAnnouncement
 * singleton. Pulling down resets to page 1 with key offset 0. Scrolling to the bottom moves to the
 * next page and sets the offset to the current map size. Both send task 1030 with the page number
 * appended to the API address. onTaskComplete checks the JSON reply, writes each item under offset
 * + index, and then builds a new adapter or refreshes the existing one. A click passes only the
 * list position to UiAnnouncementDetail. exeNum counts onCreate and onResume calls so that
 * returning to the screen reloads the list.
 */
package com.eltavik.emaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.AnnouncementAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapAnnouncement;
import com.eltavik.emaster.model.SubAnnountcement;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiAnnouncement extends BaseUi{
	AnnouncementAdapter adapter;
	TextView backView;//返回按钮
	TextView titleTextView;
	FrameLayout trendsLayout;
	/**
	 * The list view is built in code and added to the ann_listFrameLayout frame.
	 */
	private PullToRefreshListView customListView;//可刷新的自定义listview
	private ListView listView;// 内容listview
	/**
	 * Starts at 1 and is the page number appended to the request address.
	 */
	private int pageNo = 1;
	int total;
	/**
	 * Key offset for new items in MapAnnouncement: 0 on a refresh, the map size before loading
	 * more.
	 */
	int changeSum = 0;//计算数量
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * exeNum reaches 1 in onCreate and 2 at the first onResume; a refresh on resume happens only
	 * from 3 on.
	 */
	int  status = -1;
	int exeNum=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_announcement);
		// Clearing the shared map keeps items from an earlier visit out of the new list.
		MapAnnouncement.getInstance().clear();
		Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
		backView = (TextView) findViewById(R.id.back);
		backView.setTypeface(typeface);
		titleTextView = (TextView) findViewById(R.id.title);
		trendsLayout = (FrameLayout) findViewById(R.id.ann_listFrameLayout);
		customListView = new PullToRefreshListView(this);
		customListView.setPullLoadEnabled(false);// 关闭从底部上拉刷新
		customListView.setScrollLoadEnabled(true);// 滑动到底部自动刷新
		listView = customListView.getRefreshableView();// 列表视图
		listView.setDivider(getResources().getDrawable(R.drawable.default_shape));
		listView.setDividerHeight(2);
		// 下拉刷新监听器
		customListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isOnLine()) {// 如果有网络
					pageNo = 1;
					changeSum = 0;
					// For page 1 the address is C.api.getAnnouncement followed by "1".
					doTaskAsync(1030, C.api.getAnnouncement+""+pageNo, 0);
				} else {// 如果无网络
					noNetWork();// 无网络的操作
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				customListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
				if (isOnLine()) {// 如果有网络
					pageNo++;
					// Example: with 10 items loaded, changeSum becomes 10 and the next page's
					// items go under keys 10, 11 and so on.
					changeSum = MapAnnouncement.getInstance().size();
					doTaskAsync(1030, C.api.getAnnouncement+""+pageNo, 0);
				} else {// 如果无网络
					noNetWork();// 无网络的操作
				}
			}

		});
		exeNum ++;
		// This first automatic refresh runs in onCreate, which is why onResume skips its first
		// call.
		customListView.doPullRefreshing(true, 500);
		customListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		trendsLayout.addView(customListView);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1030:
			// 关闭加载条
			hideLoadBar();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				// A reply without "Flag" throws JSONException here and goes to error().
				jsonObj.getBoolean("Flag") ;
				if(jsonObj.length() <= 0){
					toast("解析为空"); 
					return;
				}
				// Both spinners are stopped because the request may have come from either
				// direction.
				if(jsonObj.getBoolean("Flag") == false){
					toast("请求出错"); 
					customListView.onPullDownRefreshComplete();
					customListView.onPullUpRefreshComplete();
					return;
				}
				total = jsonObj.getInt("Total");
				
				if(total==0){
					customListView.onPullDownRefreshComplete();
					customListView.onPullUpRefreshComplete();
					customListView.setHasMoreData(true);// 还需要更新数据
				}
				JSONArray jsonTrends = jsonObj.getJSONArray("Content");
				// An empty page ends paging and returns before the map or the adapter is touched.
				if (jsonTrends.length() == 0){
					customListView.setHasMoreData(false);// 没有更多数据了
					return;
				}
				// Only page 1 clears the map, so later pages add to what is already there.
				if (pageNo == 1) {
					MapAnnouncement.getInstance().clear();
				}
				for (int index = 0; index < jsonTrends.length(); index++) {
					JSONObject json = jsonTrends.getJSONObject(index);
					SubAnnountcement ann = new SubAnnountcement();
					ann.setTitle(json.getString("Title"));
					ann.setdateTime(json.getString("CreateDateTime"));
					ann.setId(json.getString("Id"));
					ann.setFrom(json.getString("OwnerName"));
					ann.setOwnerId(json.getString("Owner"));
					// A missing key in any item throws JSONException and goes to error(); items
					// already added stay in the map.
					ann.setStatus(json.getInt("Status"));
					// A pull-down refresh clears the map first and reuses keys from 0.
					MapAnnouncement.getInstance().put(changeSum+index,ann);
				}
				// 设置数据
				if (pageNo == 1 || adapter == null) {
					adapter = new AnnouncementAdapter(this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// 整理工作
				customListView.onPullDownRefreshComplete();
				customListView.onPullUpRefreshComplete();
				customListView.setHasMoreData(true);// 还需要更新数据
				// A first page of 7 or fewer items is treated as complete. Scroll loading is
				// switched off and nothing in this activity turns it back on.
				if ((pageNo == 1 && jsonTrends.length()<=7)) {//这里是为了处理，加载完就没有更多了，就关闭滚动监听，进行手动触发刷新
					customListView.setScrollLoadEnabled(false);// 取消滚动到底部自动刷新
					customListView.setHasMoreData(false);// 没有更多数据了
				}
				setLastUpdateTime();// 设置底部更新时间
				// The click listener is replaced after every successful reply.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						Intent intent = new Intent(UiAnnouncement.this,UiAnnouncementDetail.class);
						intent.putExtra("position", position);
						startActivity(intent);
						overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
					}
				});
			} catch (JSONException e) {
				error();//出错的操作

				e.printStackTrace();
			}
			break;
		}
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		customListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	/**
	 * 判断是否连接网络
	 * 
	 * @return
	 */
	public boolean isOnLine() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
	/**
	 * 无网络
	 */
	public void noNetWork() {
		toast("无网络");
		customListView.onPullDownRefreshComplete();//停止下拉刷新
		customListView.onPullUpRefreshComplete();//停止上拉刷新
		customListView.setHasMoreData(true);// 还需要更新数据
		error();//出错的操作
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		exeNum++;
		Log.e("exeNum",""+exeNum);
		// Example: after returning from the detail screen exeNum is 3, so the list reloads from a
		// pull-down refresh.
		if (exeNum>2) {
			customListView.doPullRefreshing(true, 500);
		}
		
	}
	
	/**
	 * 后退逻辑
	 * @param view
	 */
	public void forBack(View view){
		finish();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	/**
	 * listview出错操作
	 */
	void error() {
		// The placeholder view is shown in the list's frame. Tapping it hides the placeholder and
		// starts a refresh after 300 ms.
		shownomsgview(0, 0, R.id.ann_listFrameLayout, R.id.nomsglayout,
				R.string.askfor, "没有加载出来，点击重新加载", true,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidenomsgview();
						customListView.doPullRefreshing(true, 300);
					}
				});
		customListView.onPullDownRefreshComplete();//停止下拉刷新
		}
}
