/*
 * Shows a task's activity records as a paged list with pull-down refresh and automatic loading
 * when the list is scrolled to the bottom. A pull-down resets pageNo to 1 and changeSum to 0. A
 * bottom load increments pageNo and sets changeSum to the current record count. Both send request
 * 1014 with the page number in the URL. onTaskComplete turns each record into a SubTrends object
 * and stores it in the shared MapTrends singleton under an integer key starting at changeSum,
 * clearing the map first when changeSum is 0. pageNo and changeSum must therefore be set before
 * each request, because the callback reads them to choose keys and adapter handling.
 */
package com.eltavik.emaster.ui;

import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.TaskTrendsAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapTrends;
import com.eltavik.emaster.model.SubTrends;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务动态记录 Ui类
 */
public class UiTaskTrends extends BaseUi {

    TextView backView;                          // 返回按钮

    FrameLayout trendsLayout;
    private PullToRefreshListView customListView;
    ListView listView;
    ArrayList<HashMap<String,Object>> dataList;
    TaskTrendsAdapter adapter;

    /**
     * Page requested next; a response while this is 1 gets a new adapter attached rather than a
     * refresh of the existing one.
     */
    private int pageNo = 1;

    String taskId;                               // 任务ID
    String trendsUrl;                            // 任务明细记录Url
    int changeSum = 0;                           // 加载更多时新数据的起始位置

    // 是否下拉刷新，true下拉刷新，false上拉加载更多
    boolean isPullToRefresh = false;
    /**
     * Formats the last-updated label as month-day and hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_task_trends);
        // MapTrends is a shared singleton, so it is emptied here to keep records from an earlier
        // screen instance out of this list.
        MapTrends.getInstance().clear();

        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        backView = (TextView)findViewById(R.id.back);
        backView.setTypeface(typeface);

        taskId = getIntent().getStringExtra("TaskId");
        trendsUrl = "https://www.taskhub.example/" + taskId;

        trendsLayout= (FrameLayout) findViewById(R.id.listFrameLayout);

        // The refreshable list is built in code and added to listFrameLayout only at the end of
        // onCreate, after its listener and layout are set.
        customListView = new PullToRefreshListView(this);
        //不能上拉加载
        customListView.setPullLoadEnabled(false);
        //上拉到底时自动加载
        customListView.setScrollLoadEnabled(true);
        listView = customListView.getRefreshableView();
        listView.setDivider(null);

        //实现接口进行网络请求
        customListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isOnLine()) {
                    // Page 1 with changeSum 0 makes the callback clear the map and store keys from
                    // 0.
                    pageNo = 1;
                    changeSum = 0;
                    doTaskAsync(1014, "https://www.taskhub.example/" + pageNo + C.api.taskTrends + taskId, 0);
                    Log.e("TRENDS-URL","https://www.taskhub.example/" + pageNo + C.api.taskTrends + taskId);
                }else {
                    noNetWork();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isOnLine()) {
                    // changeSum becomes the current record count, so new keys follow the old ones:
                    // after a first page of 20 records, page 2 is stored under keys 20 to 39.
                    pageNo++;
                    changeSum = MapTrends.getInstance().size();
                    doTaskAsync(1014, "https://www.taskhub.example/" + pageNo + C.api.taskTrends + taskId, 0);
                    Log.e("TRENDS-URL","https://www.taskhub.example/" + pageNo + C.api.taskTrends + taskId);
                } else {
                    noNetWork();
                }
            }
        });
        customListView.doPullRefreshing(true, 500);
        customListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setPadding takes pixels, so the top inset is 40 px regardless of screen density.
        customListView.setPadding(0,40,0,0);
        trendsLayout.addView(customListView);

    }

    @Override
    public void onTaskComplete(int taskId, String result) {
        super.onTaskComplete(taskId, result);

        // Only request code 1014 is handled here; any other code gets only the base class
        // handling.
        switch (taskId){
            case 1014:
                Log.e("Trends-Result",result);
                hideLoadBar();

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The value is unused, but a missing or non-boolean Flag throws a
                    // JSONException and skips the rest of this handling.
                    jsonObj.getBoolean("Flag");
                    if (jsonObj.length() <= 0) {
                        toast("解析为空");
                    } else {
                        if (jsonObj.getBoolean("Flag") == false) {
                            toast("请求出错");
                            // Both completion calls run because the response could come from
                            // either a pull-down or a bottom load.
                            customListView.onPullDownRefreshComplete();
                            customListView.onPullUpRefreshComplete();
                        } else {
                            JSONArray jsonTrends = jsonObj.getJSONArray("Content");
                            //已经到底 禁用上拉加载
                            if (jsonTrends.length() == 0) {
                                customListView.onPullDownRefreshComplete();
                                customListView.onPullUpRefreshComplete();
                                customListView.setHasMoreData(false);
                            } else {
                                // changeSum is 0 only after a pull-down, so the map is emptied
                                // just before page 1 is stored; later pages keep the earlier
                                // records.
                                if (changeSum == 0) {
                                    MapTrends.getInstance().clear();
                                }
                                for (int i = 0; i < jsonTrends.length(); i++) {
                                    JSONObject json = jsonTrends.getJSONObject(i);
                                    SubTrends trends = new SubTrends();
                                    trends.setContent(json.getString("Content"));
                                    trends.setdateTime(json.getString("DateTime"));
                                    // Content, DateTime and Icon are required; a missing key
                                    // throws, and records stored earlier in this loop stay in the
                                    // map.
                                    trends.setIcon(json.getInt("Icon"));

                                    // Keys continue from changeSum. On refresh they start at 0 and
                                    // the map is cleared first, so no stale entries remain.
                                    MapTrends.getInstance().put((changeSum + i), trends);
                                }
                                // A new adapter is made and attached to the list for page 1. On
                                // later pages notifyDataSetChanged is called on the attached adapter.
                                if (pageNo == 1 || adapter == null) {
                                    adapter = new TaskTrendsAdapter(this);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                customListView.onPullDownRefreshComplete();
                                customListView.onPullUpRefreshComplete();
                                /**
                                 * 重新启用上拉加载
                                 */
                                customListView.setHasMoreData(true);
                                // The label shows the time of this successful load.
                                setLastUpdateTime();
                            }
                        }
                    }
                }catch(JSONException e){
                    // A parse error is only printed; the list keeps whatever records it already
                    // had.
                    e.printStackTrace();
                }
                break;
        }
    }

    public void forBack(View view){
        finish();
        overridePendingTransition(R.anim.move_left_in_activity,
                R.anim.move_right_out_activity);
    }

    // 判断是否联网
    public boolean isOnLine(){
        // getActiveNetworkInfo returns null when no network is active, so null is checked first; a
        // network that exists but is not yet connected counts as offline.
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        customListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label instead of a formatted epoch start.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * 当网络无法链接时调用
     */
    public void noNetWork() {
        toast("无网络");
        // Ends both refresh states so the list does not stay in its loading state, and keeps
        // more-data enabled so a later scroll to the bottom can try again.
        customListView.onPullDownRefreshComplete();
        customListView.onPullUpRefreshComplete();
        customListView.setHasMoreData(true);

    }
}
