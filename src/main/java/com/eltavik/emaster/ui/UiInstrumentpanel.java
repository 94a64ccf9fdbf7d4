/*
 * Fragment dashboard showing CRM totals and new-addition counts for a chosen month or year. The
 * range is held as startdate and enddate strings in "year-month-1" form, with enddate the first
 * day of the next period. init, the "now" buttons and the wheel picker set the range. getdata
 * fetches on a worker thread and posts to handler, which fills the four new-addition views and
 * rebuilds the grid from countliat. Picker choices change only the range; a fetch waits until ok
 * is tapped. The translucent overlay appears with the picker and dismisses it when tapped.
 */
package com.eltavik.emaster.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.wheel.WheelViewTimeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UiInstrumentpanel extends BaseFragment implements View.OnClickListener {
    GridView grid;
    HttpClientUtil conn;
    TextView newclient;
    TextView newaddress;
    TextView newchance;
    TextView newcontrat;
    Button yearbtn;
    Button monthbtn;
    Button nowmonthbtn;
    Button nowyearbtn;
    Button ok;
    private View translucent;
    private PopupWindow popup;
    View view;
    /**
     * Holds the four totals in the order customer, contact, chance, contract; entry i is drawn
     * with icon[i], color[i] and name[i], so the orders must match.
     */
    List<String> countliat = new ArrayList<>();

    int[] icon = { R.string.crm_client, R.string.crm_client1,
	    R.string.chance, R.string.crm_Contract };
    int[] color = { Color.parseColor("#6194D6"), Color.parseColor("#51C9BB"),
	    Color.parseColor("#D48E20"), Color.parseColor("#B99CDC") };
    String[] name = { "客户（人）", "联系人（人）", "机会（个）", "合同（个）" };
    LayoutInflater inflater;
    /**
     * init overwrites both defaults with a month range before the first request.
     */
    String startdate = AppUtil.getdateymd();
    String enddate = AppUtil.getdateymd();
    private WheelViewTimeActivity wheelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	this.inflater = inflater;
	view = inflater.inflate(R.layout.ui_crm_pan, null);
	init();
	return view;
    }

    void init() {
	initview();
	// The range covers the current month: for month 5 the end is month 6, day 1, and month 12
	// rolls over to January 1 of the next year.
	startdate = AppUtil.getdatey() + "-" + AppUtil.getdateM() + "-1";
	if (AppUtil.getdateM() == 12) {
	    enddate = AppUtil.getdatey() + 1 + "-1-1";
	} else {
	    enddate = AppUtil.getdatey() + "-" + (AppUtil.getdateM() + 1)
		    + "-1";
	}
	monthbtn.setText(AppUtil.getdateM() + "月");
	yearbtn.setText(AppUtil.getdatey() + "年");
	getdata();
    }

    void initview() {
	grid = (GridView) view.findViewById(R.id.crm_pan_grid);
	newclient = (TextView) view.findViewById(R.id.crm_pan_newclient);
	newaddress = (TextView) view.findViewById(R.id.crm_pan_newaddress);
	newchance = (TextView) view.findViewById(R.id.crm_pan_newchance);
	newcontrat = (TextView) view.findViewById(R.id.crm_pan_newconcrat);
	yearbtn = (Button) view.findViewById(R.id.yearbtn);
	monthbtn = (Button) view.findViewById(R.id.monthbtn);
	nowmonthbtn = (Button) view.findViewById(R.id.nowmonth);
	nowyearbtn = (Button) view.findViewById(R.id.nowyear);
	ok = (Button) view.findViewById(R.id.ok);
	translucent = view.findViewById(R.id.translucent);
	translucent.setOnClickListener(this);
	yearbtn.setOnClickListener(this);
	monthbtn.setOnClickListener(this);
	nowmonthbtn.setOnClickListener(this);
	nowyearbtn.setOnClickListener(this);
	ok.setOnClickListener(this);
	// In "YYMM" mode a confirmed pick only updates the range and button labels; nothing is fetched
	// until ok is tapped.
	wheelView = new WheelViewTimeActivity(getActivity(),
		new WheelViewTimeActivity.OnOkClickListener() {

		    @Override
		    public void onOkClick(String year, String month, String day,
			    String hours, String mins) {
			// Example: year "2024" and month "12" give "2024-12-1" to "2025-1-1"; month "3" gives
			// an end of "2024-4-1".
			startdate = year + "-" + month + "-1";
			if (Integer.parseInt(month) == 12) {
			    enddate = Integer.parseInt(year) + 1 + "-1-1";
			} else {
			    enddate = year + "-" + (Integer.parseInt(month) + 1)
				    + "-1";

			}
			yearbtn.setText(year + "年");
			monthbtn.setText(month + "月");
			hide();
		    }

		    @Override
		    public void onOkClick() {

		    }

		}, new WheelViewTimeActivity.OnCanceClickListener() {

		    @Override
		    public void onCanceClick() {
			hide();
		    }
		}, "选择日期", "YYMM");

    }

    /**
     * Receives getdata's results: what 1 carries the raw body under "json", -1 means a null
     * response and -2 an exception. The load bar is hidden for every message.
     */
    Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    hideLoadBar();
	    switch (msg.what) {
	    case 1:
		try {

		    JSONObject json = new JSONObject(msg.getData().getString(
			    "json"));
		    // When "Flag" is false, countliat keeps its earlier values. An exception after clear
		    // leaves only the totals parsed so far, and the grid still rebuilds from those.
		    if (json.getBoolean("Flag")) {
			json = json.getJSONObject("Content");
			countliat.clear();
			countliat.add(json.getJSONObject("Total").getString(
				"Customer"));
			countliat.add(json.getJSONObject("Total").getString(
				"Contact"));
			countliat.add(json.getJSONObject("Total").getString(
				"Chance"));
			countliat.add(json.getJSONObject("Total").getString(
				"Contract"));
			newclient.setText(json.getJSONObject("NewAdd")
				.getString("Customer"));
			newaddress.setText(json.getJSONObject("NewAdd")
				.getString("Contact"));
			newchance.setText(json.getJSONObject("NewAdd")
				.getString("Chance"));
			newcontrat.setText(json.getJSONObject("NewAdd")
				.getString("Contract"));
		    }

		} catch (Exception e) {
		    toast("好像有哪里不对~");
		}
		// The adapter is rebuilt after both success and parse failure, showing whatever countliat
		// now holds.
		gAdapter ad = new gAdapter();
		grid.setAdapter(ad);
		break;
	    case -1:

		toast("网络错误");
		break;
	    case -2:
		toast("好像有哪里不对~");
		break;
	    }
	};
    };

    /**
     * The request URL is built from C.api.pan, the user id and start/end query parameters. The
     * blocking get runs on a new thread for each call, which also replaces the shared conn field.
     */
    void getdata() {
	showLoadBar();
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		try {
		    conn = new HttpClientUtil(C.api.pan + User.userid
			    + "?start=" + startdate + "&end=" + enddate);
		    String json = conn.get();
		    if (json != null) {

			Message m = new Message();
			m.what = 1;
			Bundle b = new Bundle();
			b.putString("json", json);
			m.setData(b);
			handler.sendMessage(m);
		    } else {
			handler.sendEmptyMessage(-1);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    handler.sendEmptyMessage(-2);
		}

	    }
	}).start();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ok:
	    // Fetches with whatever range the picker or buttons last set.
	    getdata();
	    break;
	case R.id.yearbtn:
	    show();
	    wheelView.showAtLocation((View) view.findViewById(R.id.rootview),
		    Gravity.BOTTOM, 0, 0);
	    break;
	case R.id.monthbtn:
	    show();
	    wheelView.showAtLocation((View) view.findViewById(R.id.rootview),
		    Gravity.BOTTOM, 0, 0);
	    break;
	case R.id.nowmonth:
	    startdate = AppUtil.getdatey() + "-" + AppUtil.getdateM() + "-1";
	    if (AppUtil.getdateM() == 12) {
		enddate = AppUtil.getdatey() + 1 + "-1-1";
	    } else {
		enddate = AppUtil.getdatey() + "-" + (AppUtil.getdateM() + 1)
			+ "-1";
	    }
	    monthbtn.setText(AppUtil.getdateM() + "月");
	    yearbtn.setText(AppUtil.getdatey() + "年");
	    getdata();
	    break;
	case R.id.nowyear:
	    // Covers the whole current year, January 1 to January 1 of the next year, though the month
	    // button still shows the current month.
	    startdate = AppUtil.getdatey() + "-" + 1 + "-1";

	    enddate = AppUtil.getdatey() + 1 + "-1-1";

	    monthbtn.setText(AppUtil.getdateM() + "月");
	    yearbtn.setText(AppUtil.getdatey() + "年");
	    getdata();
	    break;
	// Tapping the overlay dismisses the picker without applying a choice.
	case R.id.translucent:
	    wheelView.dismiss();
	    hide();
	    break;
	}
    }

    /**
     * Makes one grid cell per total; since the name, icon and color arrays have four entries,
     * countliat must never hold more than four.
     */
    class gAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return countliat.size();
	}

	@Override
	public Object getItem(int arg0) {
	    return null;
	}

	@Override
	public long getItemId(int arg0) {
	    return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
	    View view = inflater.inflate(R.layout.crm_pan_item, null);
	    TextView icont = (TextView) view
		    .findViewById(R.id.crm_pan_item_icon);
	    TextView namet = (TextView) view.findViewById(R.id.crm_pan_item_name);
	    TextView count = (TextView) view
		    .findViewById(R.id.crm_pan_item_count);
	    icont.setText(icon[position]);
	    icont.setTextColor(Color.BLUE);
	    icont.setTypeface(gettypeface());
	    namet.setText(name[position]);
	    // This per-item color replaces the blue set a few lines above.
	    icont.setTextColor(color[position]);

	    count.setText(countliat.get(position));

	    return view;
	}

    }

    /**
     * show and hide fade the overlay in or out over 300 ms; hide sets it GONE so it no longer
     * takes taps.
     */
    void show() {

	AlphaAnimation apll = new AlphaAnimation(0.0f, 1.0f);
	apll.setDuration(300);
	translucent.setAnimation(apll);
	translucent.setVisibility(View.VISIBLE);
    }

    void hide() {

	AlphaAnimation alpTrans = new AlphaAnimation(1.0f, 0.0f);
	alpTrans.setDuration(300);
	translucent.setAnimation(alpTrans);
	translucent.setVisibility(View.GONE);
    }
}
