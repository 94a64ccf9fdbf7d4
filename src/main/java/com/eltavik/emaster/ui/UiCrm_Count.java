/*
 * Shows a sales funnel for a chosen month or the current year. The year/month buttons, the wheel
 * picker and the two "current" shortcuts only set startdate and enddate. getdata then fetches that
 * range on a background thread. The parsed rows and their weighted total are passed to the
 * handler's thread, which stores them in list and comm and then sends message 1. Only after that
 * do geth and gets turn list and comm into bar heights and labels for funnelView. A date picked on
 * the wheel changes the range only; the confirm button starts the fetch.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Crm_Funnel_Model;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.wheel.WheelViewTimeActivity;
import com.eltavik.emaster.wheel.WheelViewTimeActivity.OnCanceClickListener;
import com.eltavik.emaster.wheel.WheelViewTimeActivity.OnOkClickListener;
import com.eltavik.emaster.widget.funnelview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiCrm_Count extends BaseFragment implements OnClickListener{

	/**
	 * Root view inflated in onCreateView; initview and onClick find their children in it, so it
	 * must be set before init runs.
	 */
	View view;
	funnelview funnelView;
	WheelViewTimeActivity wheelView;
	Button yearbtn,monthbtn,nowmonthbtn,nowyearbtn,ok;
	String startdate="2015-05-1";
	String enddate="2015-06-1";
	HttpClientUtil conn;
	private View translucent;
	/**
	 * Sum over all rows of TotalPrice weighted by its Value percent; geth divides by it and treats
	 * zero as a separate case.
	 */
	double comm=0;
	List<Crm_Funnel_Model> list=new ArrayList<Crm_Funnel_Model>();
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.ui_crm_count, null);
		init();
		// The OK callback turns the picked year and month into a range from the first of that
		// month to the first of the next, and Integer.parseInt needs both strings to be plain
		// numbers. Month 12 of year Y rolls over to an end of Y+1-1-1, while month 5 gives Y-6-1.
		// It only stores the range and fades out the overlay; nothing is fetched until the confirm
		// button is pressed.
		wheelView=new WheelViewTimeActivity(getActivity(), new OnOkClickListener() {
			@Override
			public void onOkClick(String year, String month, String day,
					String hours, String min) {
				startdate=year+"-"+month+"-1";
				if (Integer.parseInt(month)==12) {
					enddate=Integer.parseInt(year)+1+"-"+1+"-1";
				}else {
					enddate=year+"-"+(Integer.parseInt(month)+1)+"-1";
				}
				yearbtn.setText(year+"年");
				monthbtn.setText(month+"月");
				
				Animation alpTrans = new AlphaAnimation(1.0f,0.0f);  
				alpTrans.setDuration(300);  
				translucent.setAnimation(alpTrans);  
				translucent.setVisibility(View.GONE);
			}
			
			@Override
			public void onOkClick() {
			}
		}, new OnCanceClickListener() {
			@Override
			public void onCanceClick() {
				Animation alpTrans = new AlphaAnimation(1.0f,0.0f);  
				alpTrans.setDuration(300);  
				translucent.setAnimation(alpTrans);  
				translucent.setVisibility(View.GONE);
			}
		}, "选择日期","YYMM");
		return view;
	}
	/**
	 * Must run after the view is inflated, since initview looks up the buttons that the code below
	 * writes to; it then loads the current month's range at once.
	 */
	void init(){
		initview();
		startdate=AppUtil.getdatey()+"-"+AppUtil.getdateM()+"-1";
		if (AppUtil.getdateM()==12) {
			enddate=AppUtil.getdatey()+1+"-"+1+"-1";
		}else {
			enddate=AppUtil.getdatey()+"-"+(AppUtil.getdateM()+1)+"-1";
		}
		monthbtn.setText(AppUtil.getdateM()+"月");
		yearbtn.setText(AppUtil.getdatey()+"年");
		getdata();
		
	}
	/**
	 * funnelView starts hidden and is shown only by the handler after a successful load.
	 */
	void initview(){
		funnelView=(funnelview)view.findViewById(R.id.funnelview);
		yearbtn=(Button)view.findViewById(R.id.yearbtn);
		monthbtn=(Button)view.findViewById(R.id.monthbtn);
		nowmonthbtn=(Button)view.findViewById(R.id.nowmonth);
		nowyearbtn=(Button)view.findViewById(R.id.nowyear);
		ok=(Button)view.findViewById(R.id.dateok);
		translucent=view.findViewById(R.id.translucent);
		
		translucent.setOnClickListener(this);
		yearbtn.setOnClickListener(this);
		monthbtn.setOnClickListener(this);
		nowmonthbtn.setOnClickListener(this);
		nowyearbtn.setOnClickListener(this);
		ok.setOnClickListener(this);
		funnelView.setlinecolor(Color.parseColor("#eeeeee"));
		funnelView.setVisibility(View.GONE);
	}
	
	void getdata(){
		showLoadBar();
		
		// Network work runs off the UI thread; results go into local variables so list and comm
		// are not written from this thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					conn=new HttpClientUtil(C.api.funnel+"start="+startdate+"&end="+enddate);
					String response=conn.get();
					if (response!=null) {
						double sum=0;
						final List<Crm_Funnel_Model> parsed=new ArrayList<Crm_Funnel_Model>();
						JSONArray res=new JSONObject(response).getJSONArray("Content");
						for (int i = 0; i < res.length(); i++) {
							JSONObject j=res.getJSONObject(i);
							Crm_Funnel_Model m=new Crm_Funnel_Model(j.getString("Id"), j.getString("Name"), j.getInt("Value"), j.getInt("TotalPrice"));
							// Each row adds its price weighted by its percent, e.g. TotalPrice
							// 1000 with Value 40 adds 400.
							sum=sum+(j.getDouble("TotalPrice")*(j.getDouble("Value")/100));
							parsed.add(m);
						}
						final double total=sum;
						// Assigning inside the posted runnable and only then sending message 1
						// keeps the order: list and comm are replaced on the handler's thread
						// before message 1 reads them.
						handler.post(new Runnable() {
							@Override
							public void run() {
								comm=total;
								list=parsed;
								handler.sendEmptyMessage(1);
							}
						});
					}else {
						// A null response becomes -1 and any network or JSON exception becomes -2;
						// both only show a toast and leave the previous funnel data in place.
						handler.sendEmptyMessage(-1);
					}
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			}
		}).start();
		
	}
	/**
	 * Each bar height is the row's TotalPrice share of comm times half the screen height, clamped
	 * to 50..500. Price 200 with comm 1000 on a 1920 px screen gives 0.2*960 = 192. Because comm
	 * is a weighted sum, one row at price 1000 and 50 percent gives comm 500, so the height is
	 * 1920 and it clamps to 500. With comm 0 every row starts at 0 and the lower clamp uses a
	 * twelfth of the screen width instead.
	 */
	int[] geth(){
		int[] n=new int[list.size()];
		for (int i = 0; i < n.length; i++) {
			if (comm>0) {
				n[i]=(int) (((double)list.get(i).getTotalPrice()/comm)*AppUtil.getScreenHight(getActivity())/2);
			}else {
				n[i]=0;
			}
			if (n[i]<50) {
				n[i]=50;
				if (comm==0) {
					n[i]=AppUtil.getScreenWidth(getActivity())/3/4;
				}
			}
			if (n[i]>500) {
				n[i]=500;
				if (comm==0) {
					n[i]=AppUtil.getScreenWidth(getActivity())/3;
				}
			}
		}
		return n;
	}
	/**
	 * Label per row: name, percent in parentheses, then price after the currency sign, in list
	 * order to match geth.
	 */
	String[] gets(){
		String[] n=new String[list.size()];
		for (int i = 0; i < n.length; i++) {
			n[i]=list.get(i).getName()+"("+list.get(i).getValue()+"%)"+"  ￥"+list.get(i).getTotalPrice();
		}
		return n;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yearbtn:
			Animation apl = new AlphaAnimation(0f,1.0f);  
			apl.setDuration(300);  
			translucent.setAnimation(apl);
			translucent.setVisibility(View.VISIBLE);
			wheelView.showAtLocation((View) view.findViewById(R.id.rootview), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.monthbtn:
			Animation apll = new AlphaAnimation(0f,1.0f);  
			apll.setDuration(300);  
			translucent.setAnimation(apll);
			translucent.setVisibility(View.VISIBLE);
			wheelView.showAtLocation((View) this.view.findViewById(R.id.rootview), Gravity.BOTTOM, 0, 0);
			break;
		// Resets the range to the current month, using the same December rollover as the wheel,
		// and fetches at once.
		case R.id.nowmonth:
			startdate=AppUtil.getdatey()+"-"+AppUtil.getdateM()+"-1";
			if (AppUtil.getdateM()==12) {
				enddate=AppUtil.getdatey()+1+"-"+1+"-1";
			}else {
				enddate=AppUtil.getdatey()+"-"+(AppUtil.getdateM()+1)+"-1";
			}
			monthbtn.setText(AppUtil.getdateM()+"月");
			yearbtn.setText(AppUtil.getdatey()+"年");
			getdata();
			break;
		// Whole current year, from January 1 to January 1 of the next year; the month button still
		// shows the current month.
		case R.id.nowyear:
			startdate=AppUtil.getdatey()+"-1-1";
			enddate=AppUtil.getdatey()+1+"-1-1";
			monthbtn.setText(AppUtil.getdateM()+"月");
			yearbtn.setText(AppUtil.getdatey()+"年");
			getdata();
			break;
		case R.id.dateok:
			getdata();
			break;
		// Tapping the overlay closes the picker without changing the range.
		case R.id.translucent:
			wheelView.dismiss();
			Animation alpTrans = new AlphaAnimation(1.0f,0.0f);  
			alpTrans.setDuration(300);  
			translucent.setAnimation(alpTrans);  
			translucent.setVisibility(View.GONE); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every outcome hides the load bar first. Case 1 stops if the fragment is detached, because
	 * geth needs getActivity for the screen size.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			switch (msg.what) {
			case 1:
				if (getActivity()==null) {
					break;
				}
				funnelView.setcomm(comm);
				funnelView.settextsize(20);
				funnelView.setlinew(20);
				funnelView.seth(geth());
				funnelView.settext(gets());
				funnelView.inval();
				funnelView.setVisibility(View.VISIBLE);
				break;
			case -1:
				toast("网络连接失败");
				break;
			case -2:
				toast("好像有哪里不对~");
				break;
			default:
				break;
			}
		}
	};

}
