/*
 * Builds the CRM home screen: a ring with the commission completion rate, three commission
 * amounts, a grid of function blocks and a manual sign-in button. onCreateView fills crmMap,
 * inflates the layout and calls init, which wires the views and the grid. onResume starts getdata,
 * whose background thread stores the figures in fields and posts a message to h, and h updates the
 * views on the thread that created the fragment. Sign-in checks GPS, gets a location from
 * mLocation, then posts coordinates, IP, address, device and time from another background thread,
 * with the result also reported through h.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.eltavik.emaster.Chart.charts.PieChart;
import com.eltavik.emaster.Chart.data.Entry;
import com.eltavik.emaster.Chart.listener.OnChartValueSelectedListener;
import com.eltavik.emaster.Chart.utils.Highlight;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.BaseTask;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.CustomUiORM;
import com.eltavik.emaster.model.CustomUiORMSub;
import com.eltavik.emaster.model.PhoneInfo;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UIClirent;
import com.eltavik.emaster.ui.UiActivity;
import com.eltavik.emaster.ui.UiAddress;
import com.eltavik.emaster.ui.UiChance;
import com.eltavik.emaster.ui.UiContract;
import com.eltavik.emaster.ui.UiOrder;
import com.eltavik.emaster.ui.UiPan;
import com.eltavik.emaster.ui.UiProduct;
import com.eltavik.emaster.ui.UiRival;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.RingView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FragCRmMain
 * @Description: 这里是crm主界面
 */
public class FragCRmMain extends BaseFragment implements OnChartValueSelectedListener,View.OnClickListener{
	/**
	 * Last sign-in coordinates as "latitude,longitude", built in sendLocation.
	 */
	protected String coords;
	View view;
	TextView crm_signin,iconfont_right;
	TextView crm_frg_main_ringview_text;
	Dialog proDialog;
	/**
	 * Shared by the getdata and sendLocation threads; each request replaces it with a new
	 * instance.
	 */
	HttpClientUtil conn;// 网络请求
	/**
	 * Completion percentage parsed from the server string, or 0 when that string contains "-".
	 */
	double FinishRate;
	RingView ring;
	int n;
	// 获取的佣金
	long yujicomm, hetongcomm,shijicomm;
	// 预计佣金,合同佣金,实际佣金
	// 三个图标对应的文字
	TextView yuji,hetong,shiji;
	// 图表的间隔颜色
	public static final int[] strokes = new int[] {
			Color.rgb(242, 108, 94), Color.rgb(47, 188, 127),
			Color.rgb(35, 154, 231), Color.rgb(169, 74, 248),
			Color.rgb(242, 108, 94), Color.rgb(47, 188, 127),
			Color.rgb(35, 154, 231), Color.rgb(169, 74, 248),
			Color.rgb(242, 108, 94), Color.rgb(47, 188, 127),
			Color.rgb(35, 154, 231), Color.rgb(169, 74, 248), };
	PieChart mChart;
	GridView Crmgridview;
	LayoutInflater inflater;
	LinearLayout crm_count;
	// icon数据源
	int[][] icon = {
			{ R.string.crm_client, R.string.people, R.string.crm_Opportunity,
					R.string.crm_Contract, R.string.crm_Activity,
					R.string.crm_Competitor, R.string.crm_Product,
					R.string.crm_order, },
			{ Color.parseColor("#F37B6E"), Color.parseColor("#4BADEB"),
					Color.parseColor("#2FBC7F"), Color.parseColor("#A94CF8"),
					Color.parseColor("#F26C5E"), Color.parseColor("#F26C5E"),
					Color.parseColor("#2FBC7F"), Color.parseColor("#239AE7"), } };
	String[] name = { "客户", "联系人", "机会", "合同", "活动", "竞争对手", "产品", "订单", };
	/**
	 * Single reply path for both background threads: -1 means no response, -2 a parse failure (or
	 * Flag false on sign-in), -3 a server message, 1 fresh figures and 3 a sign-in success; the
	 * load bar is hidden first for every code.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			switch (msg.what) {
			case -1:// 网络异常
				toast("网络错误");
				break;
			case -2:
				toast("数据异常");
				break;
			case -3:// 缺少数据或者Content取到异常
				// Reads the "Content" key that getdata puts in the bundle when Flag is false.
				toast(msg.getData().getString("Content"));
				break;
			case 1:
				// 获取数据开始
				log(shijicomm+"");
				log(hetongcomm+"");
				log(yujicomm+"");
				shiji.setText("￥" + shijicomm);
				hetong.setText("￥" + hetongcomm);
				yuji.setText("￥" + yujicomm);
				ring.setis(true);// 调用set使ring重绘画
				// 合同佣金为0时不显示完成百分比
				if (hetongcomm != 0) {
					crm_frg_main_ringview_text.setText(FinishRate + "%");
					// The int cast truncates, so 66.7 shows as "66.7%" in the text but draws 66 on
					// the ring.
					ring.setpercentage((int) FinishRate);
				}
				break;
			// 获取到数据结束
				//手工签到的消息
			case 3:
				toast("手工签到成功");
				break;
			}
		}
	};
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Integer> crmMap = new HashMap<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		putCRMData();
		// Inflated without a parent, so full-size layout params are set by hand below.
		view = inflater.inflate(R.layout.crm_fragment_main, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		init();
		return view;
	}

	private void putCRMData() {
		crmMap.put(100, R.string.crm_client);
		crmMap.put(101, R.string.people);
		crmMap.put(102, R.string.crm_Opportunity);
		crmMap.put(103, R.string.crm_Contract);
		crmMap.put(105, R.string.crm_Activity);
		crmMap.put(106, R.string.crm_Competitor);
		crmMap.put(107, R.string.crm_Product);
		crmMap.put(108, R.string.crm_order);
	}

	/**
	 * Finds the views, sets fonts and listeners, and sizes the ring from the natural height of the
	 * layout f.
	 */
	void initview() {
		Crmgridview = (GridView) view.findViewById(R.id.crm_frg_main);
        ring = (RingView) view.findViewById(R.id.crm_frg_main_ringview);
        ring.settext("");
        ring.setistouch(false);// 不容许监听ring屏幕的操作
		LinearLayout f = (LinearLayout) view.findViewById(R.id.klkl);
		iconfont_right = (TextView) view.findViewById(R.id.iconfont_right);
		crm_frg_main_ringview_text = (TextView)view.findViewById(R.id.crm_frg_main_ringview_text);
		crm_signin = (TextView)view.findViewById(R.id.crm_signin);
		crm_signin.setOnClickListener(this);
		//crm_signin的字体
		crm_signin.setTypeface(gettypeface());
		iconfont_right.setTypeface(gettypeface());
		// 测量布局，用其高度设定ring的尺寸
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		f.measure(w, h);
		shiji = (TextView)view.findViewById(R.id.shiji);
		hetong = (TextView)view.findViewById(R.id.hetong);
		yuji = (TextView)view.findViewById(R.id.yuji);
		crm_count = (LinearLayout)view.findViewById(R.id.crm_count);
		crm_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 机会盘公
				forward(UiPan.class);
			}
		});
		// 没数据的时候的canvas的颜色
		ring.setcanvas(0, getResources().getColor(R.color.bule_title),
				0, 0.0f);
		ring.setw(f.getMeasuredHeight());
	}

	void init() {
		initview();
		// 主界面的功能块布局
		Crmgridview.setAdapter(new adapter());
		Crmgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int size = CustomUiORM.getInstance().size();
				try {
					// 判断是否是有效的点击 size是作为判断是否是有效的点击
					if (position < size) {
						int blockId = CustomUiORM.getInstance().get(position)
								.getId();
						// Ids outside these cases, such as 104, are ignored.
						switch (blockId) {
						case 100:// 客户
							forward(UIClirent.class);
							break;
						case 101:// 联系人
							forward(UiAddress.class);
							break;
						case 102:// 机会
							forward(UiChance.class);
							break;
						case 103:// 合同
							forward(UiContract.class);
							break;
						case 105:// 活动
							forward(UiActivity.class);
							break;
						case 106:// 竞争对手
							forward(UiRival.class);
							break;
						case 107:// 产品
							forward(UiProduct.class);
							break;
						case 108:// 订单
							forward(UiOrder.class);
							break;
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Caches one grid cell's views in the cell's tag so recycled cells skip findViewById.
	 */
	static class Holder {
		public LinearLayout circlrLayout;
		TextView img;// 图标
		LinearLayout layout;
		TextView text;// 文字
	}

	class adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rounds up to whole rows of three: 7 blocks give 3 - 1 + 7 = 9 cells, while 6 and 0
			// stay as they are.
			int nameList = CustomUiORM.getInstance().size();
			// 格数补齐为3的倍数，多出的空白格不显示内容
			if (nameList % 3 != 0) {
				nameList = 3 - (nameList % 3) + nameList;
			}
			return nameList;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.gridview_item_work,
						null);
				holder.img = (TextView) convertView.findViewById(R.id.icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.work_text);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.gridview_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			int screenWidth = getScreenWidth();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout
					.getLayoutParams();
			// Each cell is a third of the screen width tall, e.g. 1080 px wide gives 360 px.
			params.height = screenWidth / 3;
			holder.layout.setLayoutParams(params);
			// Padding cells past the real list are blanked, since a recycled view may still hold
			// an earlier block's icon and text.
			if (position >= CustomUiORM.getInstance().size()) {
				holder.img.setText("");
				holder.text.setText("");
			} else {
				try {
					CustomUiORMSub crmData = CustomUiORM.getInstance().get(
							position);
					if (crmData == null)
						return parent;
					String blockName = crmData.getName();
					int crmIc = getCRMIcById(crmData.getId());
					holder.img.setText(crmIc);
					// strokes has 12 entries, so positions 12 and up take the first colour.
					if (position > strokes.length - 1) {
						holder.img.setTextColor(strokes[0]);
					} else {
						holder.img.setTextColor(strokes[position]);
					}
					holder.img.setTypeface(AppUtil.gettypeface(getFraContext()));
					holder.text.setText(blockName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Scans crmMap for the block id and returns its icon resource; an unknown id such as 104
		 * returns R.string.people.
		 */
		private int getCRMIcById(int id) {
			int newIc = R.string.people;
			Set<Map.Entry<Integer, Integer>> set = crmMap.entrySet();
			Iterator<Map.Entry<Integer, Integer>> iter = set.iterator();
			try {
			while (iter.hasNext()) {
				Map.Entry<Integer, Integer> entry = iter.next();
				int icId = entry.getValue();
				int nextId = entry.getKey();
				if (id == nextId) {
					newIc = icId;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Map-Exp", e.getMessage() + "<>" + e.getCause());
		}
		return newIc;
	}
}
	//获取各个数据
	@Override
	public void onResume() 
	{
		// Refetches the figures each time the fragment resumes while its view is visible.
		super.onResume();
		//getView().getVisibility()==View.VISIBLE说明这个view已经显示出来在界面上
		if(getView().getVisibility()==View.VISIBLE)
		{
			getdata();
		}
	}
	

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {
	}

	@SuppressLint("NewApi")
	private int getScreenWidth() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		return width;
	}
	//获取数据
	void getdata() {
        // The load bar is hidden by h whichever message the thread sends.
        showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Requests the current user's figures; haslower=1 is sent as a query
					// parameter.
					conn = new HttpClientUtil(C.api.mothdate
							+ C.userId+ "?haslower=1");
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						if (json.getBoolean("Flag")) {
							JSONObject j = json.getJSONObject("Content");
							// Server keys map to fields as Finished to yujicomm, Target to
							// hetongcomm and Payment to shijicomm.
							yujicomm =j.getLong("Finished");
							hetongcomm= j.getLong("Target");
							shijicomm =j.getLong("Payment");
							// A value with "-" counts as 0; otherwise the "%" is removed and the
							// rest parsed, so "45.5%" gives 45.5, and a bad number falls to the -2
							// branch.
							if(j.getString("FinishRate").contains("-"))
							{
								FinishRate = 0;
							}
							else{
								FinishRate = Double.parseDouble(j.getString("FinishRate").replace("%", ""));

							}
							// Sent only after every field is set, so the handler never shows a
							// partial update.
							h.sendEmptyMessage(1);
						} else {// Flag为false
							Bundle b = new Bundle();
							b.putString("Content", json.getString("Content"));
							Message m = new Message();
							m.setData(b);
							m.what = -3;
							h.sendMessage(m);
						}
					} else {
						h.sendEmptyMessage(-1);// 网络出现意外
					}
				} catch (Exception e) {
					h.sendEmptyMessage(-2);// 解析或者转换出现意外
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Only the sign-in button is registered with this listener.
		case R.id.crm_signin:
			//如果没打开gps
			if(!AppUtil.isGpsOPen(getFraContext(), true))
			{
			
				new AlertDialog.Builder(getFraContext()).setTitle("提示！").setMessage("为保证定位精度，请开启GPS")
				.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//打开gps
						AppUtil.openGPS(getFraContext());
					}
				}).setNegativeButton("取消", null).show();
				break;
			}
			else{
				showLoadBar();
			}
			// 通过mLocation单例获取当前位置
			mLocation.getInstance().setTime(1000);
			// Both callbacks hide the load bar shown above; a success passes the fix on to
			// sendLocation.
			mLocation.getInstance().getLocationNow(new LocationInterface() {
				@Override
				public void reLocation(String address,
						double longitude, double latitude, AMapLocation amapLocation) {
					hideLoadBar();
					System.out.println(address + "\n" + longitude + "\n"
							+ latitude);
					// Note the order: latitude first, then longitude, matching sendLocation's
					// parameters.
					sendLocation(latitude,longitude,address);
				}

				@Override
				public void error(String errorMessage) {
					hideLoadBar();
					toast(errorMessage);
				}
			});
			break;
		}
	}
	//手工签到
	 void sendLocation(double Latitude, double Longitude,String address) {
		 // Builds the coordinate string from latitude then longitude.
		 coords = Latitude+","+Longitude;
		 //PhoneInfo 保存了ip device的信息等
		 String ip = PhoneInfo.getInstance().getIp();
		 //获取手机的deviesID值
		 String drives = AppUtil.getdevives(getFraContext());
			// Final so the request thread can read it.
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Coord", coords);//坐标
			map.put("Ip", ip);//ip
			map.put("Addr", address);//详细地址
			map.put("Device", drives);//手机信息
			// The timestamp is taken when the request is built, not when the server receives it.
			map.put("Time",AppUtil.getDateBySec(System.currentTimeMillis()));// 时间
			new Thread(new Runnable() {
				@Override
				public void run() {
					conn = new HttpClientUtil(C.api.signin);
					// A null reply is treated as a network failure and sent as -1.
					String content = conn.post(map);
					if (content != null) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("Flag")) {
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putString("content", json.getString("Content"));
								msg.setData(b);
								msg.what = 3;
								h.sendMessage(msg);
							} else {
								// A Flag of false gives the general data error; the server's own
								// message is not shown.
								h.sendEmptyMessage(-2);// Flag为false时的错误
							}
						} catch (JSONException e) {
							h.sendEmptyMessage(-2);
							e.printStackTrace();
						}
					} else {
						h.sendEmptyMessage(-1);// 网络出现意外
					}
				}
			}).start();
	   
	    doTask(new BaseTask() {
			@Override
			public void onStart() {
				super.onStart();
				
			}
	    });
	    
	}
	   /**
	    * Runs only the task's onStart, on the calling thread.
	    */
	   void doTask(BaseTask task) {
	        task.onStart();
	    }
}
