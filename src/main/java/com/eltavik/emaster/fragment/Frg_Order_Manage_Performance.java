/*
 * Loads and shows per-member order counts for one month: completed, unfinished, total and an
 * unfinished scale. The first load, a picked month and a pull-down each build the same start/end
 * query from the year and month and send it as task 1044. The response is handled in
 * onTaskComplete, which refills dataMap and dataList and sets a fresh MyAdapter. The member popup
 * shows a chosen subset of dataMap, using indexes held in dataList. spreadMap is shared by every
 * adapter and holds each row's expanded state.
 */
package com.eltavik.emaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.emaster.MyDateSelect.MyDate;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.SelectPopWin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Frg_Order_Manage_Performance extends BaseFragment implements View.OnClickListener, MyDate.onDateClick {
    LayoutInflater mLayoutInflater;

    View mView;
    SelectPopWin pop;
    TextView order_manage_statistics_people, order_manage_statistics_date;
    private MyDate date;
    private int curYear;
    private int curMonth;
    /**
     * Rows parsed from the last response, in response order; a row's index here is the id stored
     * in dataList.
     */
    private List<HashMap<String, Object>> dataMap = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows picked in the member popup; the filtered adapter shows this list.
     */
    private List<HashMap<String, Object>> temporaryData = new ArrayList<HashMap<String, Object>>();
    private int page = 1;
    PullToRefreshListView order_manage_statistics_list;
    /**
     * StringModel entries for the member popup, each holding its row index as a string id and the
     * member name.
     */
    List<Object> dataList = new ArrayList<>();
    /**
     * Expanded state of each row of the adapter in use, by position; cleared when a new adapter is
     * made.
     */
    HashMap<Integer, Boolean> spreadMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Inflating with a null parent drops the root's layout params, so MATCH_PARENT is set on
        // the next line.
        mView = mLayoutInflater.inflate(R.layout.ui_order_manage_performance, null);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        init();
        return mView;
    }

    void init() {
        inAnim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.translate_in);
        outAnim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.translate_out);
        initView();
        initData();

    }

    void initView() {
        order_manage_statistics_list = (PullToRefreshListView) mView.findViewById(R.id.list);
        //设置列表点击事件
        order_manage_statistics_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        order_manage_statistics_list.setOnRefreshListener(mOnRefreshListener);
        order_manage_statistics_people = (TextView) mView.findViewById(R.id.order_manage_statistics_people);
        order_manage_statistics_date = (TextView) mView.findViewById(R.id.order_manage_statistics_date);
        order_manage_statistics_people.setOnClickListener(this);
        order_manage_statistics_date.setOnClickListener(this);
        // This fragment is passed as the onDateClick callback, so a picked month arrives in
        // dateSelet.
        date = new MyDate(getFraContext(), AppUtil.getdateM() - 1, this);
        // Fades the list back to full opacity when the month popup closes; the fade to 0.2 starts
        // in onClick.
        date.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Animation animation = new AlphaAnimation(0.5f, 1f);
                animation.setFillAfter(true);
                animation.setDuration(300);
                mView.findViewById(R.id.list).startAnimation(animation);
            }
        });

    }

    // 准备数据
    private void initData() {
        Calendar c = Calendar.getInstance();
        curYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 gives 1–12, which is the range the string code
        // below and getDaysByYearMonth work with.
        curMonth = c.get(Calendar.MONTH) + 1;  //注意：Java月份从0-11,通常需要再加1
        order_manage_statistics_date.setText(curMonth + "月");
        // A month below 10 gets a leading zero: month 3 gives "03", so start is year-03-01 and end
        // is year-03- plus the day count from getDaysByYearMonth; month 11 stays "11".
        String startDate = curYear + "-" + (curMonth < 10 ? "0" + curMonth : curMonth) + "-01";
        String endDate = curYear + "-" + (curMonth < 10 ? "0" + curMonth : curMonth) + "-" + AppUtil.getDaysByYearMonth(curYear, curMonth);
        // selectIds is sent empty, so the request is for all members.
        String dataUrl = C.api.getOrder_Manage_PreformanceList + "start=" + startDate + "&end=" + endDate + "&selectIds=";
        Log.e("dataUrl", dataUrl);
        // The load bar stays until case 1044 of onTaskComplete hides it.
        showLoadBar();
        doTaskAsync(1044, dataUrl, 0);

    }

    @Override
    public void onTaskComplete(int taskId, String result) {
        super.onTaskComplete(taskId, result);
        switch (taskId) {
            case 1044:
                hideLoadBar();
                Log.e("result-1", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // An empty JSON object shows a toast and keeps the current list.
                    if (jsonObj.length() > 0) {
                        // A false Flag ends the case with a toast; the list and the refresh
                        // spinners are left as they were.
                        if (!jsonObj.getBoolean("Flag")) {
                            toast("请求出错");
                            break;
                        }
                        boolean flag = jsonObj.getBoolean("Flag");
                        if (!flag) {
                            toast(jsonObj.getString("Content"));
                        }
                        // A missing or non-array Content throws; the catch below ends the case
                        // without changing the adapter or completing the refresh.
                        JSONArray conJson = jsonObj.getJSONArray("Content");
                        // An empty Content array clears the list and stops the refresh spinners.
                        if (conJson.length() == 0) {
                            dataMap.clear();
                            dataList.clear();
                            order_manage_statistics_list.onPullDownRefreshComplete();
                            order_manage_statistics_list.onPullUpRefreshComplete();
                            order_manage_statistics_list.getRefreshableView().setAdapter(new MyAdapter(dataMap));
                            break;
                        }

                        // Both lists are cleared before refilling, so a reload replaces the rows
                        // instead of adding to them.
                        dataMap.clear();
                        dataList.clear();
                        for (int i = 0; i < conJson.length(); i++) {
                            JSONObject memberJson = conJson.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("MemberName", memberJson.get("MemberName").toString());
                            // getInt throws on a missing or non-numeric count, which stops the
                            // loop partway; the rows parsed so far stay in dataMap, but no new
                            // adapter is set.
                            map.put("MemberCompleteOrderNum", memberJson.getInt("MemberCompleteOrderNum"));
                            map.put("MemberUnfinishOrderNum", memberJson.getInt("MemberUnfinishOrderNum"));
                            map.put("MemberOrderNum", memberJson.getInt("MemberOrderNum"));
                            map.put("MemberUnfinishOrderScale", memberJson.getInt("MemberUnfinishOrderScale"));
                            dataMap.add(map);
                            // The id is the row index i, which the member popup parses back to
                            // find the row in dataMap.
                            dataList.add(new StringModel("" + i, memberJson.get("MemberName").toString()));

                        }
                        // Both spinners are completed, whichever pull started the load.
                        order_manage_statistics_list.onPullDownRefreshComplete();
                        order_manage_statistics_list.onPullUpRefreshComplete();
                        // A new adapter also clears spreadMap, so every row starts collapsed after
                        // a reload.
                        order_manage_statistics_list.getRefreshableView().setAdapter(new MyAdapter(dataMap));
                        break;
                    } else {
                        toast("解析为空");
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
        }
    }

    @Override
    public void onClick(View v) {
        Animation animation;
        switch (v.getId()) {
            case R.id.order_manage_statistics_people:
                temporaryData.clear();
                // With no loaded members there is nothing to pick, so only a toast is shown.
                if (dataList.size() != 0) {
                    pop = new SelectPopWin(getFraContext(),
                            dataList, null, false, "确定", 0, new SelectPopWin.onSelectInterface() {

                        @Override
                        public void select(Map<String, Object> select) {
                            // An empty selection only closes the popup, and the list keeps showing
                            // what it showed before.
                            if (select.size() == 0) {
                                pop.dismiss();
                            } else {
                                temporaryData.clear();
                                Iterator<Map.Entry<String, Object>> iterator = select.entrySet().iterator();
                                int pos;
                                while (iterator.hasNext()) {

                                    // Each key is a row index: picking the entries with ids "0"
                                    // and "2" shows rows 0 and 2 of dataMap, in the map's
                                    // iteration order.
                                    pos = Integer.valueOf(iterator.next().getKey());
                                    temporaryData.add(dataMap.get(pos));
                                }
                                order_manage_statistics_list.getRefreshableView().setAdapter(new MyAdapter(temporaryData));
                            }
                        }
                    });
                    pop.showAtLocation((View) mView.findViewById(R.id.root),
                            Gravity.BOTTOM, 0, 0);
                    pop.isCheckMore(true);
                } else {
                    toast("无统计人员");
                }
                break;

            case R.id.order_manage_statistics_date:
                // Tapping the month label toggles the popup; opening it dims the list to 0.2 and
                // keeps that until the dismiss listener fades it back.
                if (date.isShowing()) {
                    date.dismiss();
                } else {
                    animation = new AlphaAnimation(1, 0.2f);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    mView.findViewById(R.id.list).startAnimation(animation);
                    date.showAsDropDown(mView.findViewById(R.id.order_manage_statistics_date));
                }
                break;
        }
    }

    @Override
    public void dateSelet(int year, int month) {
        // Stored so that a later pull-down reloads the picked month.
        curYear = year;
        curMonth = month;
        order_manage_statistics_date.setText(month + "月");


        String startDate = year + "-" + (month < 10 ? "0" + month : month) + "-01";
        String endDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + AppUtil.getDaysByYearMonth(year, month);
        String dataUrl = C.api.getOrder_Manage_PreformanceList + "start=" + startDate + "&end=" + endDate + "&selectIds=";
        Log.e("dataUrl-1", dataUrl);
        showLoadBar();
        doTaskAsync(1044, dataUrl, 0);

    }


    /**
     * Binds member rows from the list it was given, which is either the full dataMap or the popup
     * subset, and expands or collapses a row's detail on tap.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * State of the row tapped last; each row's own state is kept in spreadMap.
         */
        boolean isSpread = false;
        /**
         * Shadows the fragment's dataMap; it holds whichever list was passed to the constructor.
         */
        private List<HashMap<String, Object>> dataMap;

        public MyAdapter(List<HashMap<String, Object>> dataMap) {
            this.dataMap = dataMap;
            // Each row position restarts collapsed, because positions from the previous list no
            // longer match.
            spreadMap.clear();
        }

        @Override
        public int getCount() {
            return dataMap.size();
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
            final ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the lookups run only once
            // per inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.order_manage_statistics_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.scale = (TextView) convertView.findViewById(R.id.date);
                holder.orderDetaiLayout = (LinearLayout) convertView.findViewById(R.id.order_detail);
                holder.unfinishNum = (TextView) convertView.findViewById(R.id.unfinish_order_num);
                holder.completeNum = (TextView) convertView.findViewById(R.id.complete_order_num);
                holder.allNum = (TextView) convertView.findViewById(R.id.all_order_num);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A missing key throws here, and the catch skips the rest; the skipped fields keep the
            // text the recycled view already held.
            try {
                holder.name.setText(dataMap.get(position).get("MemberName").toString());
                holder.scale.setText(dataMap.get(position).get("MemberUnfinishOrderScale").toString());
                holder.unfinishNum.setText(dataMap.get(position).get("MemberUnfinishOrderNum").toString());
                holder.completeNum.setText(dataMap.get(position).get("MemberCompleteOrderNum").toString());
                holder.allNum.setText(dataMap.get(position).get("MemberOrderNum").toString());
            } catch (Exception e) {
            }
            // Visibility is set again on each bind because a recycled view may come from an
            // expanded row; a position with no entry counts as collapsed.
            holder.orderDetaiLayout.setVisibility(Boolean.TRUE.equals(spreadMap.get(position)) ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind, so it always uses this row's position and
            // holder.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("isSpread", "" + isSpread);
                    // The toggle reads spreadMap, not isSpread: the first tap on row 2 finds no
                    // entry, expands it and stores true, and the next tap collapses it and stores
                    // false.
                    if (Boolean.TRUE.equals(spreadMap.get(position))) {
                        holder.orderDetaiLayout.setVisibility(View.GONE);
                        isSpread=false;
                    } else {
                        holder.orderDetaiLayout.setVisibility(View.VISIBLE);
                        isSpread=true;
                    }
                    spreadMap.put(position, isSpread);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            TextView allNum;
            TextView unfinishNum;
            TextView completeNum;
            TextView scale;
            LinearLayout orderDetaiLayout;
        }
    }


    Animation inAnim;
    Animation outAnim;


    /**
     * Pull-down reloads the stored year and month; pull-up only increases page and sends no
     * request.
     */
    PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String startDate = curYear + "-" + (curMonth < 10 ? "0" + curMonth : curMonth) + "-01";
            String endDate = curYear + "-" + (curMonth < 10 ? "0" + curMonth : curMonth) + "-" + AppUtil.getDaysByYearMonth(curYear, curMonth);
            String dataUrl = C.api.getOrder_Manage_PreformanceList + "start=" + startDate + "&end=" + endDate + "&selectIds=";
            Log.e("dataUrl", dataUrl);
            showLoadBar();
            doTaskAsync(1044, dataUrl, 0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page++;
        }

    };

}
