/*
 * Shows one month of attendance for the signed-in user or for a chosen member: a grid of five
 * labels with five month totals, and a list of day rows with the latest day first. On start it
 * either loads the current month, or, when launched with the FROM_SIGN_IN flag, gets a location
 * fix and posts a check-in as task 1029, whose reply shows a custom toast and then reloads. Each
 * load runs on a plain thread that builds the URL, parses the reply with AttendanceJson, trims
 * days after today, sets title and posts the list to myhandler as message 3. The handler stores it
 * in attlist and rebuilds both adapters. Element 0 of attlist carries the month totals, and the
 * list rows show the elements from the last one down to index 1. isme and C.otheruserId choose
 * whose data is fetched, and selectYear/selectMonth record which month is on screen for row
 * clicks.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.MyDateSelect.MyDate;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.Attendance;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.PhoneInfo;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.AttendanceJson;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements MyDate.onDateClick so the month popup built in init can call back into dateSelet with
 * the picked year and month.
 */
public class FragAttendance extends BaseUi implements OnClickListener,
		MyDate.onDateClick {
	private ListView listview;
	private TextView back;
	private TextView titlemonth;
	private GridView myGridView;
	/**
	 * Zero-based month from Calendar.MONTH, set once by getdate; it is shown as mmonth + 1 and
	 * sent as mmonth + 1 in request URLs.
	 */
	private int mmonth;
	private int sysyear;
	private HttpClientUtil httpconn;
	/**
	 * Today's day of month, used to drop entries for days after today and to mark the "today" row.
	 */
	private int day;
	/**
	 * Replaced only on the main thread, in myhandler's message 3. It stays null until the first
	 * load arrives, so the adapters, which read it directly, are created only after that.
	 */
	private List<Attendance> attlist;
	MyAdapter ad;
	MylistAdapter listad;
	/**
	 * Ten grid cells: five labels, then real/should days, days off, absences, late count and early
	 * count. MyAdapter reads this array on every getView.
	 */
	String[] title;
	/**
	 * Placeholder totals, all zero with "0/0" for real/should days. dateSelet shows it while a
	 * picked month is loading.
	 */
	String[] temp = { "出勤", "请假", "旷工", "迟到", "早退", "0/0", "0", "0", "0",
			"0" };
	Calendar calendar;
	MyDate date;
	TextView calender;
	TextView team_name;
	TextView team_right;

	ExpandImageView teamicon;
	RelativeLayout teamlayout;
	/**
	 * Request code checked in onActivityResult; onClick starts the member chooser with the literal
	 * 1, which equals this value.
	 */
	public static final int FORMEMBER = 1;// 返回码
	private int acceptedFlag = 0;
	/**
	 * Value of the "flag" extra that makes onCreate start a check-in before it loads any data.
	 */
	public static final int FROM_SIGN_IN = 2000;
	Typeface typeface;
	/**
	 * Set by the check-in location callback as "latitude,longitude".
	 */
	String coords;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FORMEMBER && resultCode == RESULT_OK && data != null) {
			int pos = data.getIntExtra("pos", 0);
			SubExecutor member = MapExecutor.getInstance().get(pos);
			String memId = member.getId();
			String name = member.getName();
			teamicon.loadImage(imageLoader, member.getHeader(),
					R.drawable.address_list_down);
			team_name.setText(name);
			// getdata reads C.otheruserId when isme is false, so this must be set before the
			// reload below.
			C.otheruserId = memId;

			isme = false;
			// The popup may have moved to another month, so the title, the popup index and the
			// select fields return to the current month that getdata always fetches; otherwise row
			// clicks would build dates for the wrong month.
			titlemonth.setText("" + (mmonth + 1));
			date.setIndex(mmonth);
			selectMonth = mmonth;
			selectYear = sysyear;
			getdata();

		}
	}

	// 当网络请求回来时做的方法
	@Override
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public void onTaskComplete(int taskId, String result) {
		// Only task 1029 is handled. A null result shows a toast and returns before the switch, so
		// hideLoadBar is not reached on that path.
		super.onTaskComplete(taskId, result);
		if (result == null) {
			toast("未知错误");
			return;
		}
		switch (taskId) {
		case 1029:
			Log.e("CheckIn", result);
			hideLoadBar();
			try {
				JSONObject jsonObj = new JSONObject(result);
				// An empty JSON object skips every branch, so no toast is shown and no reload
				// happens. With "Flag" true, "Content" is an object that holds "Text" and
				// "Status"; with "Flag" false, "Content" is read as a plain string.
				if (jsonObj.length() > 0) { // 网络请求验证成功进行解析
					boolean success = jsonObj.getBoolean("Flag");
					if (success) {
						JSONObject conJson = jsonObj.getJSONObject("Content");
						String toast = conJson.getString("Text");
						int backState = conJson.getInt("Status");
						if (AppUtil.isEntityString(toast)) {
							LayoutInflater inflater = LayoutInflater
									.from(FragAttendance.this);
							View view = inflater.inflate(R.layout.toast_dialog,
									null);
							RelativeLayout layout = (RelativeLayout) view
									.findViewById(R.id.dialog_bg);
							TextView toastIcon = (TextView) view
									.findViewById(R.id.img_states);
							TextView toastMsg = (TextView) view
									.findViewById(R.id.toast_info);
							// The icon glyph comes from a string resource drawn with this asset
							// font, loaded again on each reply.
							Typeface typeface = Typeface.createFromAsset(
									getAssets(), "iconfont.ttf");
							// Status 1 and status 5 get the same blue toast with white text and
							// the success glyph. Any other status gets the yellow toast with black
							// text and the failure glyph.
							switch (backState) {
							case 1:
								toastMsg.setText(toast);
								layout.setBackgroundResource(R.drawable.toast_blue_bg);
								toastMsg.setTextColor(getResources().getColor(
										R.color.white));
								toastIcon.setText(R.string.check_ok);
								toastIcon.setTypeface(typeface);
								toastIcon.setTextColor(getResources().getColor(
										R.color.white));

								Toast toastCheck = new Toast(FragAttendance.this);
								toastCheck.setDuration(Toast.LENGTH_LONG);
								// Each toast uses the inflated custom view and sits centred
								// horizontally, 180 px below the top.
								toastCheck.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.TOP, 0, 180);
								toastCheck.setView(view);
								toastCheck.show();
								break;
							case 5:

								toastMsg.setText(toast);
								toastMsg.setTextColor(getResources().getColor(
										R.color.white));

								layout.setBackgroundResource(R.drawable.toast_blue_bg);
								toastIcon.setText(R.string.check_ok);
								toastIcon.setTypeface(typeface);
								toastIcon.setTextColor(getResources().getColor(
										R.color.white));

								Toast toastGo = new Toast(FragAttendance.this);
								toastGo.setDuration(Toast.LENGTH_LONG);
								toastGo.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.TOP, 0, 180);
								toastGo.setView(view);
								toastGo.show();
								break;
							default:
								toastMsg.setText(toast);
								toastMsg.setTextColor(getResources().getColor(
										R.color.black));
								layout.setBackgroundResource(R.drawable.toast_yellow_bg);
								toastIcon.setText(R.string.check_fail);
								toastIcon.setTypeface(typeface);
								toastIcon.setTextColor(getResources().getColor(
										R.color.yellow_orange));

								Toast toastErr = new Toast(FragAttendance.this);
								toastErr.setDuration(Toast.LENGTH_LONG);
								toastErr.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.TOP, 0, 180);
								toastErr.setView(view);
								toastErr.show();
								break;
							}
							// 签到了 需要刷新当前的考勤数据
							getdata();
						} else {
							// When "Text" is empty the reply still reloads, only without a toast.
							getdata();
						}
					} else {
						// The server refused the check-in; its message is shown and the month is
						// reloaded anyway.
						toast(jsonObj.getString("Content"));
						// 签不了 需要刷新当前的考勤数据
						getdata();
					}
				}
			} catch (Exception e) {
				// Any missing key or wrong type in the reply lands here: it shows a parse-error
				// toast and does not reload.
				e.printStackTrace();
				toast("解析异常");
			}
			break;

		default:
			break;
		}
	}

	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_attendance);
		// The flag must be read before the branch below; any value other than FROM_SIGN_IN,
		// including a missing extra (0), takes the plain load path.
		acceptedFlag = getIntent().getIntExtra("flag", 0);
		typeface = AppUtil.gettypeface(this);
		// init must run first: getdate fills sysyear, mmonth and day, which getdata uses to build
		// its URL and to trim future days.
		init();
		if (acceptedFlag == FROM_SIGN_IN) {
			// 跳转过来就是 上班打卡请求
			mLocation.getInstance().getLocationNow(new LocationInterface() {
				@Override
				public void reLocation(String address, double longitude,
						double latitude, AMapLocation amapLocation) {
					// For example, latitude 31.2 and longitude 121.5 give "31.2,121.5".
					coords = latitude + "" + "," + "" + longitude + "";
					String ip = PhoneInfo.getInstance().getIp();
					HashMap<String, Object> map = new HashMap<>();
					map.put("Coords", coords);

					map.put("Ip", ip);
					map.put("IMEI", AppUtil.getDeviceId(FragAttendance.this));

					map.put("Address", address);

					// Every key/value pair of the request is written as one "key::::>value" line
					// into a private preferences file. The entry key is the current time's
					// Date.toString(), so each check-in attempt adds a new entry. commit() writes
					// synchronously.
					StringBuffer sb = new StringBuffer();
					for (String i : map.keySet()) {
						sb.append(i + "::::>" + map.get(i) + "\n");
					}
					SharedPreferences s = getSharedPreferences("测试的位置",
							MODE_PRIVATE);
					SharedPreferences.Editor e = s.edit();
					e.putString(new java.util.Date(System.currentTimeMillis())
							.toString(), sb.toString());
					e.commit();
					showLoadBar();
					// Task id 1029 routes the reply to onTaskComplete, which hides the load bar
					// shown just above.
					doTaskAsync(1029, C.api.toCheckIn, map, 1);
				}

				@Override
				public void error(String errorMessage) {
					toast(errorMessage);
				}
			});

		} else {
			getdata();
		}
	}

	/**
	 * Binds the header views, fills today's date and sets the screen to the signed-in user. The
	 * month popup is created last because it needs mmonth.
	 */
	void init() {
		imageLoader = ImageLoaderFactory.create(this);
		back = (TextView) findViewById(R.id.frag_attendance_back);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		calender = (TextView) findViewById(R.id.calender);
		calender.setText(R.string.calender_icon);
		calender.setTextColor(Color.WHITE);
		calender.setTypeface(AppUtil.gettypeface(this));

		titlemonth = (TextView) findViewById(R.id.frag_attendance_title);
		teamicon = (ExpandImageView) findViewById(R.id.team_icon);
		team_name = (TextView) findViewById(R.id.team_name);
		calender.setOnClickListener(this);
		// Must come before the next three lines, which read mmonth and sysyear.
		getdate();
		titlemonth.setText("" + (mmonth + 1));
		selectMonth = mmonth;
		selectYear = sysyear;
		/**
		 * 为true时说明是考勤查看自己的
		 */
		try {
			// If any step in this try throws, the rest of the block is skipped and the exception
			// is ignored. isme is already set by then, but the name, icon or click listener may be
			// left unset.
			isme = getIntent().getBooleanExtra("isme", true);
			// Resets the viewed member to the user's own id, so a later false isme without a
			// member choice would still point at the user's own data.
			C.otheruserId = C.userId;
			team_name.setText(MapAllMembers.getInstance()
					.getMembersById(User.userid).getName());
			teamicon.loadImage(imageLoader, MapAllMembers.getInstance()
					.getMembersById(User.userid).getUrl(),
					R.drawable.address_list_down);
			// The team icon opens the member chooser only when MapExecutor holds more than one
			// entry.
			if (MapExecutor.getInstance().size() > 1)
				teamicon.setOnClickListener(this);
		} catch (Exception e) {
		}

		// The popup starts at the current month index and reports picks through this activity's
		// dateSelet.
		date = new MyDate(this, mmonth, this);
		date.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Fades the layout back from 0.5 to full opacity over 300 ms when the popup
				// closes; onClick dims it to 0.2 when the popup opens. setFillAfter keeps the end
				// state.
				Animation animation = new AlphaAnimation(0.5f, 1f);
				;
				animation.setFillAfter(true);
				animation.setDuration(300);
				findViewById(R.id.frag_attendance_layout).startAnimation(
						animation);
			}
		});
	}

	/**
	 * 为true时说明是考勤查看自己的
	 */
	boolean isme = true;

	/**
	 * Fetches attendance for the current month on a worker thread. Results come back through
	 * myhandler, so the views are only touched on the main thread. title is replaced from the
	 * worker thread before message 3 is sent; attlist is replaced on the main thread with it.
	 */
	void getdata() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL always uses the current year and month (sysyear, mmonth + 1), never the
				// selected one; for example, mmonth 11 sends month 12. The other-member form adds
				// C.otheruserId and a "?date=" query.
				if (isme) {
					httpconn = new HttpClientUtil(C.api.attendance
							+ sysyear + "-" + (mmonth + 1) + "-"
							+ AppUtil.getdateDay());
				} else {
					httpconn = new HttpClientUtil(
							C.api.otherattendance
									+ C.otheruserId + "?date="
									+ sysyear + "-" + (mmonth + 1) + "-"
									+ AppUtil.getdateDay());
				}
				String s = null;
				// Any exception from get() leaves s null, which becomes message 2: an error toast
				// and the activity finishing.
				try {
					s = httpconn.get();
					Log.e("Http", s);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (s == null) {
					myhandler.sendEmptyMessage(2);
				} else {
					AttendanceJson temp = new AttendanceJson();
					// a list of this load's own, handed to the main thread with message 3
					List<Attendance> attlist = temp.Atttendancejson(s);
					// A one-element list holds only totals, so it is not trimmed. The loop walks
					// back from the last entry and removes entries whose day is after today,
					// stopping at the first one that is not. With day 15, trailing entries for
					// days 31 down to 16 are removed and the loop stops at 15, so only a trailing
					// run of later days is removed.
					if (attlist != null && attlist.size() != 1) {
						for (int i = attlist.size() - 1; Integer
								.parseInt(attlist.get(i).getDay()) > day; i--) {
							attlist.remove(i);
						}
					}
					// A null parse result becomes message 1, the "no data this month" toast.
					if (attlist == null) {
						myhandler.sendEmptyMessage(1);
					} else {

						// Totals come from element 0. For example, getRealdays() 18 and
						// getShoulddays() 22 give the cell "18/22".
						String title2[] = {
								"出勤",
								"请假",
								"旷工",
								"迟到",
								"早退",
								attlist.get(0).getRealdays() + "/"
										+ attlist.get(0).getShoulddays(),
								attlist.get(0).getDayoffs(),
								attlist.get(0).getAbsenteeism(),
								attlist.get(0).getLatedays(),
								attlist.get(0).getEarlydays() };
						// title is written on the worker thread before the message is posted, and
						// the handler's getlist creates a fresh MyAdapter that reads it.
						title = title2;
						myhandler.obtainMessage(3, attlist).sendToTarget();
					}

				}
			}
		}).start();

	}

	/**
	 * Called only from message 3. It makes new adapters on every load instead of notifying the old
	 * ones, so both views always read the attlist and title that were just set.
	 */
	void getlist() {
		myGridView = (GridView) findViewById(R.id.frag_attendance_GridView);
		ad = new MyAdapter(getContext());

		myGridView.setAdapter(ad);
		listview = (ListView) findViewById(R.id.frag_attendance_listView);
		listad = new MylistAdapter(getContext());
		listview.setAdapter(listad);
		// 条目点击事件
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click uses the same reversed index as the adapter: with 16 entries, position
				// 0 maps to index 15. It sends "selectYear-(selectMonth+1)-day" as "data" to
				// PolylineActivity.
				Intent in = new Intent();
				in.setClass(FragAttendance.this, PolylineActivity.class);
				Log.e("考勤",
						selectYear
								+ "-"
								+ (selectMonth + 1)
								+ "-"
								+ attlist.get((attlist.size() - position - 1))
										.getDay());
				in.putExtra(
						"data",
						selectYear
								+ "-"
								+ (selectMonth + 1)
								+ "-"
								+ attlist.get((attlist.size() - position - 1))
										.getDay());
				if (isme)
					in.putExtra("userid", C.userId);
				else
					in.putExtra("userid", C.otheruserId);
				startActivity(in);
			}
		});

		// A size of 1 means only the totals element exists, so the list has no rows while the grid
		// still shows the totals.
		if (attlist.size() == 1) {
			toast("当月无数据");
		}

	}

	/**
	 * Reads today's year, zero-based month and day from the default Calendar.
	 */
	void getdate() {
		Calendar c = Calendar.getInstance();
		sysyear = c.get(Calendar.YEAR); // 获取系统当前年
		mmonth = c.get(Calendar.MONTH);// 获取系统当前月
		day = c.get(Calendar.DAY_OF_MONTH); // 获取系统的日期

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_attendance_back: {
			finish();
			overridePendingTransition(R.anim.move_left_in_activity,
					R.anim.move_right_out_activity);
			break;
		}

		case R.id.calender: {
			// A second tap closes the popup; its dismiss listener restores the opacity, so the dim
			// animation below is skipped.
			if (date.isShowing()) {
				date.dismiss();
				return;
			}
			Animation animation = new AlphaAnimation(1f, 0.2f);
			animation.setDuration(300);
			animation.setFillAfter(true);
			findViewById(R.id.frag_attendance_layout).startAnimation(animation);
			date.showAsDropDown(findViewById(R.id.frag_attendance_titlelayout));
			break;
		}
		case R.id.team_icon: {
			Intent intent = new Intent(this, UiMemberChoice.class);
			startActivityForResult(intent, 1);
			break;
		}

		}
	}

	/**
	 * Row view holder stored with setTag, so recycled rows skip the findViewById calls.
	 */
	class Holder1 {
		TextView day;
		TextView ontime;
		TextView offtime;
		TextView onadress;
		TextView offadress;
		TextView onadress_icon;
		TextView offadress_icon;
		TextView onstatus;
		TextView offstatus;
		ImageView onicon;
		ImageView officon;
		TextView frag_attendance_listview_item_work;
		TextView frag_attendance_listview_item_offwork;
	}

	/**
	 * Holder for one grid cell's text view.
	 */
	class Holder {
		TextView text;
	}

	/**
	 * Lists attlist from the last element down to index 1; element 0 holds the totals and is never
	 * shown as a row. getItem and getItemId return fixed values, because the click handler indexes
	 * attlist directly.
	 */
	class MylistAdapter extends BaseAdapter {
		Context context;

		public MylistAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// One less than the list size, leaving out the totals element; with 16 entries, 15
			// rows are shown.
			return attlist.size() - 1;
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
			Holder1 holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.frag_attendance_listview_item, null);
				holder = new Holder1();
				holder.day = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item1_textday);
				holder.ontime = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_ontime);
				holder.offtime = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_offtime);
				holder.onadress = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_onadress);
				holder.offadress = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_offadress);
				holder.onadress_icon = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_onadress_icon);
				holder.offadress_icon = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_offadress_icon);
				holder.onstatus = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_onstatus);
				holder.offstatus = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_offstatus);
				holder.onicon = (ImageView) convertView
						.findViewById(R.id.frag_attendance_listview_item_onicon);
				holder.officon = (ImageView) convertView
						.findViewById(R.id.frag_attendance_listview_item_officon);
				holder.frag_attendance_listview_item_work = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_work);
				holder.frag_attendance_listview_item_offwork = (TextView) convertView
						.findViewById(R.id.frag_attendance_listview_item_offwork);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// "Today" is shown only when the month on screen is the current one (both months
			// zero-based) and the entry's day equals today's.
			if (selectYear == sysyear && selectMonth == mmonth
					&& Integer.parseInt(attlist.get((attlist.size() - position - 1))
					.getDay()) == day) {
				holder.day.setText("今天("
						+ attlist.get((attlist.size() - position - 1))
								.getWeek() + ")");
			} else {
				holder.day.setText(attlist.get((attlist.size() - position - 1))
						.getDay()
						+ "日("
						+ attlist.get((attlist.size() - position - 1))
								.getWeek() + ")");
			}
			holder.day.setTextColor(getResources()
					.getColor(R.color.bule_title));
			holder.ontime.setText(attlist.get((attlist.size() - position - 1))
					.getOntime());
			holder.offtime.setText(attlist
					.get((attlist.size() - position - 1)).getOfftime());

			holder.offadress_icon.setText(R.string.didian);
			holder.onadress_icon.setText(R.string.didian);
			// Recycled rows keep their old text, so the address views are cleared before the
			// appends below to keep text from building up.
			holder.offadress.setText("");
			holder.onadress.setText("");
			// A null address or the literal text "null" both show the "location unavailable" text.
			if (attlist.get(attlist.size() - position - 1).getOnadress() == null
					|| attlist.get(attlist.size() - position - 1).getOnadress()
							.equals("null")) {
				holder.onadress.append(" 地理位置不可用");
			} else {
				holder.onadress.append(" "
						+ attlist.get(attlist.size() - position - 1)
								.getOnadress());
			}

			if (attlist.get(attlist.size() - position - 1).getOffadress() == null
					|| attlist.get(attlist.size() - position - 1).getOffadress()
							.equals("null")) {
				holder.offadress.append(" 地理位置不可用");
			} else {
				holder.offadress.append(" "
						+ attlist.get(attlist.size() - position - 1)
								.getOffadress());
			}

			// 设置签到信息
			if (attlist.get(attlist.size() - position - 1).getWeek()
					.equals("9")) {
				holder.onstatus.setVisibility(View.VISIBLE);
				holder.onstatus.setText("周末");
				holder.onstatus.setTextColor(Color.BLACK);
				holder.onicon.setVisibility(View.GONE);
			} else {
				holder.onicon.setVisibility(View.GONE);
				holder.frag_attendance_listview_item_work
						.setTypeface(getNewIcFont());
				holder.frag_attendance_listview_item_offwork
						.setTypeface(getNewIcFont());
				// The status text is parsed with Integer.parseInt, so a non-numeric value throws
				// here. A code that matches no case leaves the view as the recycled row had it.
				switch (Integer.parseInt(attlist.get(
						(attlist.size() - position - 1)).getOnstatus())) {
				// Codes -3, -2, -1, 4, 5, 6 and 7 use the small size-16 circled badge in amber.
				// Codes 0 to 3 use full-size text at size 25 with no background.
				case -3:// 休息
					holder.onstatus.setText("休");
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));

					break;
				case -2:// 未入职
					holder.onstatus.setText("未入职");
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));

					break;
				case -1:// 已离职
					holder.onstatus.setText("离");
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 0:// 旷工
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus
							.setText(R.string.attendance_Absenteeism);
					holder.onstatus.setTextColor(Color.parseColor("#FD6244"));
					holder.onstatus.setBackgroundResource(0);
					holder.onstatus.setTextSize(25);
					break;
				case 1:// 请假
					holder.onstatus.setBackgroundResource(0);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setText(R.string.leave);
					holder.onstatus.setTextColor(Color.GRAY);
					holder.onstatus.setTextSize(25);
					break;
				case 2: // 出勤
					// Present is green when getIsvalidon() is the text "true"; otherwise the same
					// text is shown in amber.
					if (attlist.get(attlist.size() - position - 1).getIsvalidon()
							.equals("true")) {
						holder.onicon.setVisibility(View.GONE);
						holder.onstatus.setVisibility(View.VISIBLE);
						holder.onstatus
								.setText(R.string.attendance_ok);
						holder.onstatus.setBackgroundResource(0);
						holder.onstatus.setTextSize(25);
						holder.onstatus.setTextColor(Color.parseColor("#6CC233"));
					} else {
						holder.onicon.setVisibility(View.GONE);
						holder.onstatus.setVisibility(View.VISIBLE);
						holder.onstatus
								.setText(R.string.attendance_ok);
						holder.onstatus.setBackgroundResource(0);
						holder.onstatus.setTextSize(25);
						holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));
					}
					break;
				case 3: // 迟到
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus
							.setText(R.string.attendance_chidao);
					holder.onstatus.setTextColor(Color.RED);
					holder.onstatus.setBackgroundResource(0);
					holder.onstatus.setTextSize(25);
					break;
				case 4:// 退
					holder.onstatus.setText("退");
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 5:// 未
					holder.onstatus.setText("未");
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 6:// 外
					holder.onstatus.setText("外");
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 7:// 休
					holder.onstatus.setText("休");
					holder.onicon.setVisibility(View.GONE);
					holder.onstatus.setVisibility(View.VISIBLE);
					holder.onstatus.setTextSize(16);
					holder.onstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.onstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				}
				// Applied after the switch, so every row whose week value is not "9" draws its
				// clock-in status in the icon font.
				holder.onstatus.setTypeface(typeface);
			}
			if (attlist.get(attlist.size() - position - 1).getWeek()
					.equals("9")) {
				holder.offstatus.setVisibility(View.VISIBLE);
				holder.offstatus.setText("周末");
				holder.offstatus.setTextColor(Color.BLACK);
				holder.officon.setVisibility(View.GONE);
			} else {
				holder.officon.setVisibility(View.GONE);
				// Mirrors the clock-in switch using getOffstatus and getIsvalidoff. Here code -2
				// shows a single character, where the clock-in side shows the longer label.
				switch (Integer.parseInt(attlist.get(
						attlist.size() - position - 1).getOffstatus())) {
				case -3:// 休息
					holder.offstatus.setText("休");
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setTextSize(16);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case -2:// 未入职
					holder.offstatus.setText("未");
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setTextSize(16);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case -1:// 已离职
					holder.offstatus.setText("离");
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setTextSize(16);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 0:// 旷工
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus
							.setText(R.string.attendance_Absenteeism);
					holder.offstatus.setTextColor(Color.parseColor("#FD6244"));
					holder.offstatus.setBackgroundResource(0);
					holder.offstatus.setTextSize(25);
					break;
				case 1:
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setText(R.string.leave);
					holder.offstatus.setTextColor(Color.GRAY);
					holder.offstatus.setBackgroundResource(0);
					holder.offstatus.setTextSize(25);

					break;
				case 2: // 出勤
					if (attlist.get(attlist.size() - position - 1).getIsvalidoff()
							.equals("true")) {
						holder.officon.setVisibility(View.GONE);
						holder.offstatus
								.setText(R.string.attendance_ok);
						holder.offstatus.setVisibility(View.VISIBLE);
						holder.offstatus.setTextColor(Color.parseColor("#6CC233"));
						holder.offstatus.setBackgroundResource(0);
						holder.offstatus.setTextSize(25);
					} else {
						holder.offstatus
								.setText(R.string.attendance_ok);
						holder.officon.setVisibility(View.GONE);
						holder.offstatus.setVisibility(View.VISIBLE);
						holder.offstatus.setTextSize(25);
						holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
						holder.offstatus.setBackgroundResource(0);
					}
					break;
				case 3:
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus
							.setText(R.string.attendance_chidao);
					holder.offstatus.setTextColor(Color.RED);
					holder.offstatus.setTextSize(25);
					holder.offstatus.setBackgroundResource(0);
					break;
				case 4:// 退
					holder.offstatus.setText("退");
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setTextSize(16);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 5:// 未
					holder.offstatus.setText("未");
					holder.offstatus.setTextSize(16);
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 6:// 外
					holder.offstatus.setText("外");
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setTextSize(16);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				case 7:// 休
					holder.offstatus.setText("休");
					holder.officon.setVisibility(View.GONE);
					holder.offstatus.setTextSize(16);
					holder.offstatus.setVisibility(View.VISIBLE);
					holder.offstatus.setBackgroundResource(R.drawable.text_circle_shape);
					holder.offstatus.setTextColor(Color.parseColor("#CDA34D"));
					break;
				}
				holder.offstatus.setTypeface(typeface);
				// The address icon fonts are set only in this branch, so rows whose week value is
				// "9" keep whatever font the view already had.
				holder.offadress_icon.setTypeface(typeface);
				holder.onadress_icon.setTypeface(typeface);
			}

			if (attlist.get(attlist.size() - position - 1).isIsVacation()) {

			}

			return convertView;
		}
	}

	/**
	 * Grid of the ten title cells. It reads title on each getView, so replacing title and
	 * notifying refreshes the totals.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.attendance_gridview_item, null);
				holder = new Holder();
				holder.text = (TextView) convertView
						.findViewById(R.id.attendance_gridview_item_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Color is reset on every bind because cells are recycled; position 6 (days off) and
			// position 7 (absences) then get their own colors.
			holder.text.setTextColor(getResources().getColor(
					R.color.Important_2));
			if (position == 6)
				holder.text
						.setTextColor(getResources().getColor(R.color.bule_title));
			if (position == 7)
				holder.text.setTextColor(getResources().getColor(R.color.workno));
			holder.text.setText(title[position]);

			// Count cells get a unit: positions 6 and 7 get "天" and positions 8 and 9 get "次", so
			// "2" at position 8 shows "2次". Position 5 (real/should) gets no unit.
			if (position > 5) {
				if (position == 8 || position == 9) {
					holder.text.append("次");
				} else {
					holder.text.append("天");
				}
			}
			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The year and zero-based month last requested. Row clicks build their date from these, and
	 * the list marks "today" only when they match the current month.
	 */
	int selectMonth, selectYear;

	@Override
	public void dateSelet(final int year, final int month) {
		String tempmonth = "";
		if ((mmonth + 1) < 10) {
			tempmonth = "0" + (mmonth + 1);
		} else {
			tempmonth = "" + (mmonth + 1);
		}
		// Compares year and two-digit month as one number against the current month. Picking month
		// 7 while the current month is 5 of the same year gives a negative difference and is
		// rejected, so only the current month or earlier months load.
		if (Integer.parseInt(sysyear + tempmonth)
				- Integer
						.parseInt(year
								+ ""
								+ ((month < 10) ? ("0" + month) : ("" + month))) < 0) {
			toast("时间无效");
			return;
		} else {
			// Adapters exist only after a first load, so clearing and showing the zero
			// placeholders happens only when attlist is set.
			if (attlist != null) {
				attlist.clear();
				listad.notifyDataSetChanged();
				title = temp;
				ad.notifyDataSetChanged();
			}
			showLoadBar();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The own-data URL is built from a base URL, C.key and C.userId; the
					// other-member form uses C.api.otherattendance. Both send the picked year and
					// month with today's day.
					if (isme) {
						httpconn = new HttpClientUtil("https://www.server.example/api/"
								+ C.key
								+ "/attendance/"
								+ C.userId + "?date=" + year + "-"
								+ +month + "-" + AppUtil.getdateDay());
					} else {
						httpconn = new HttpClientUtil(
								C.api.otherattendance
										+ C.otheruserId + "?date="
										+ year + "-" + month + "-"
										+ AppUtil.getdateDay());
					}
					String s = httpconn.get();
					if (s == null) {
						myhandler.sendEmptyMessage(2);
					} else {
						AttendanceJson temp = new AttendanceJson();
						List<Attendance> attlist = temp.Atttendancejson(s);
						// Trimming applies only when the picked month is the current month. This
						// loop checks every entry down to index 1, so element 0 is kept and later
						// days are dropped wherever they sit; with day 15, every entry after day
						// 15 is removed.
						if (attlist != null && month == mmonth + 1 && year == sysyear) {
							for (int i = attlist.size() - 1; i > 0; i--) {
								if (Integer.parseInt(attlist.get(i).getDay()) > day)
									attlist.remove(i);
							}
						}
						if (attlist == null) {
							myhandler.sendEmptyMessage(1);
						} else {
							String title2[] = {
									"出勤",
									"请假",
									"旷工",
									"迟到",
									"早退",
									attlist.get(0).getRealdays() + "/"
											+ attlist.get(0).getShoulddays(),
									attlist.get(0).getDayoffs(),
									attlist.get(0).getAbsenteeism(),
									attlist.get(0).getLatedays(),
									attlist.get(0).getEarlydays() };
							title = title2;
							myhandler.obtainMessage(3, attlist).sendToTarget();
						}
					}
				}
			}).start();
			// These run on the main thread right after the worker starts, so the title and the
			// select fields already show the picked month while it loads.
			titlemonth.setText("" + (month));
			// selectMonth stays 0-based, so the row click builds its date from selectYear and
			// selectMonth + 1 to match the month that was picked.
			selectMonth = (month - 1);
			selectYear = year;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideLoadBar();
				toast("当月无数据");
				break;
			case 2:
				hideLoadBar();
				toast("网络连接错误");
				finish();

				break;
			case 3:
				hideLoadBar();
				// Both senders post a List<Attendance> as obj, so the unchecked cast holds. It is
				// assigned here, on this thread, before getlist builds adapters over it.
				attlist = (List<Attendance>) msg.obj;
				getlist();
				break;

			default:
				break;
			}

		}
	};
	boolean hasBaiduMap = false;
}
