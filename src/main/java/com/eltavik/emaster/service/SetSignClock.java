/*
 * Fetches the attendance schedule at most once per month and schedules sign-in and sign-out alarms
 * from it. onCreate checks the "signInfo" preferences and either starts a background fetch or
 * stops at once. After a successful response, the parsed list is saved as JSON together with the
 * flag and the month. A handler message then sets the sign-out alarm, then the sign-in alarms,
 * then stops the service. Each alarm broadcasts "SIGN_CLOCK" to this package ten minutes before
 * the scheduled time.
 */
package com.eltavik.emaster.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Attendance;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.AttendanceJson;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SetSignClock extends Service {
	String[] onWorkTime, downWorkTime;
	HttpClientUtil httpconn;
	private List<Attendance> attlist;
	private SharedPreferences signInfo;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		signInfo = getSharedPreferences("signInfo", MODE_PRIVATE);

		// Fetches when the flag was never saved or the saved month differs; for example, saved
		// month 3 with current month 4 triggers a fetch.
		if (!(signInfo.getBoolean("SET", false))
				|| !(signInfo.getInt("Month", 0) == AppUtil.getdateM())) {
			getdata();

		} else {
			stopSelf();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获得数据
	 */
	void getdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				signInfo = getSharedPreferences("signInfo", MODE_PRIVATE);
				httpconn = new HttpClientUtil(C.api.attendance
						+ AppUtil.getdateymd());
				try {
					String s = httpconn.get();
					// For a null body, a false Flag or any exception, no message is sent, so no
					// alarms are set and stopSelf is not called from this path.
					if (s != null && new JSONObject(s).getBoolean("Flag")) {
						AttendanceJson temp = new AttendanceJson();
						attlist = temp.Atttendancejson(s);

						SharedPreferences.Editor editor = signInfo.edit();
						Gson g = new Gson();
						String str = g.toJson(attlist);
						for (int i = 0; i < attlist.size(); i++) {
						}

						// Saving the flag and the current month makes the next onCreate in the
						// same month stop without fetching.
						editor.putString("List", str);
						editor.putBoolean("SET", true);
						editor.putInt("Month", AppUtil.getdateM());
						editor.commit();

						onWorkTime = temp.getUpWorkTime().split(":");
						downWorkTime = temp.getDownWorkTime().split(":");
						// The no-argument Handler uses the looper of the thread that built the
						// service, so alarm setup runs off this worker thread.
						myhandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();

	}

	// 数据获取完成后设置闹钟并停止服务
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Both methods read attlist, which the worker thread assigned before sending the
				// message.
				setOffClock();
				setOnClock();
				stopSelf();
				break;
			}
		}
	};

	/**
	 * 设置签到闹钟
	 */
	void setOnClock() {

		// Starts at index 1, so the first entry is skipped; each day from today on gets a one-shot
		// alarm at its on-work time.
		for (int i = 1; i < attlist.size(); i++) {
			final int day = Integer.parseInt(attlist.get(i).getDay());
			System.out.println(AppUtil.getdateDay() + "**" + day);
			if (Integer.parseInt(AppUtil.getdateDay()) <= day) {
				Calendar calendar = Calendar.getInstance();
				// Sets the day within the current month and the time from the entry.
				calendar.set(Calendar.DATE, day);
				calendar.set(Calendar.HOUR_OF_DAY,
						attlist.get(i).getOnWorkTimeHour());
				calendar.set(Calendar.MINUTE, attlist.get(i).getOnWorkTimeMin());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				System.out.println(calendar.getTimeInMillis() - 10 * 60 * 1000
						+ "***" + calendar.getTime());

				// The test uses the event time itself, so an event less than ten minutes away
				// still gets an alarm whose trigger time has already passed.
				if (calendar.getTimeInMillis() < System.currentTimeMillis())
					continue;

				Intent intent = new Intent("SIGN_CLOCK").setPackage(getPackageName());
				// Day, hour and minute digits are concatenated; for example, day 5, hour 8, minute
				// 30 gives "5830", which is 5830. The same value is the request code, so
				// FLAG_UPDATE_CURRENT replaces only a PendingIntent with an equal code.
				intent.putExtra("day", Integer.parseInt("" + day
						+ attlist.get(i).getOnWorkTimeHour()
						+ attlist.get(i).getOnWorkTimeMin()));
				intent.putExtra("isOnWork", true);
				PendingIntent pi = PendingIntent.getBroadcast(SetSignClock.this,
						Integer.parseInt("" + day
								+ attlist.get(i).getOnWorkTimeHour()
								+ attlist.get(i).getOnWorkTimeMin()), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager am = (AlarmManager) this.getSystemService(
						SetSignClock.this.ALARM_SERVICE); // 设定闹钟
				// 10 * 60 * 1000 is 600000 ms, which is ten minutes before the on-work time.
				am.set(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis() - 10 * 60 * 1000, pi);
			}
		}
	}

	/**
	 * 设置签退闹钟
	 */
	void setOffClock() {

		// Only the first entry from today onward whose time is still ahead is used: one daily
		// repeating alarm is set and the loop breaks.
		for (int i = 1; i < attlist.size(); i++) {
			final int day = Integer.parseInt(attlist.get(i).getDay());
			// Skips days before today and also starts at index 1.
			if (Integer.parseInt(AppUtil.getdateDay()) > day)
				continue;

			Intent intent = new Intent("SIGN_CLOCK").setPackage(getPackageName());

			// Builds the extra and the request code the same way as setOnClock, but from the
			// off-work time.
			intent.putExtra("day", Integer.parseInt("" + day
					+ attlist.get(i).getOffWorkTimeHour()
					+ attlist.get(i).getOffWorkTimeMin()));
			intent.putExtra("isOnWork", false);

			PendingIntent pi = PendingIntent.getBroadcast(SetSignClock.this,
					(Integer.parseInt("" + day
							+ attlist.get(i).getOffWorkTimeHour() + attlist
							.get(i).getOffWorkTimeMin())), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, day);
			calendar.set(Calendar.MINUTE, attlist.get(i).getOffWorkTimeMin());
			calendar.set(Calendar.HOUR_OF_DAY,
					attlist.get(i).getOffWorkTimeHour());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (calendar.getTimeInMillis() < System.currentTimeMillis())
				continue;

			System.out.println(calendar.getTimeInMillis() - 10 * 60 * 1000
					+ "***" + calendar.getTime());
			AlarmManager am = (AlarmManager) this
					.getSystemService(SetSignClock.this.ALARM_SERVICE); // 设定闹钟
			// Repeats every INTERVAL_DAY from the first trigger, so each later day reuses this
			// entry's off-work time.
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()
					- 10 * 60 * 1000, AlarmManager.INTERVAL_DAY, pi);

			break;

		}
	}

	/**
	 * 测试用设置闹钟
	 * 
	 */
	void setTestClock() {

		// Five one-shot alarms on day 11 of the current month at 10:26 through 10:30, each fired
		// ten minutes earlier, with request codes 501 to 505.
		for (int i = 1; i < 6; i++) {
			Intent intent = new Intent("SIGN_CLOCK").setPackage(getPackageName());

			intent.putExtra("day", 123);

			intent.putExtra("isOnWork", false);
			PendingIntent pi = PendingIntent.getBroadcast(SetSignClock.this,
					500 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, 11);
			calendar.set(Calendar.MINUTE, 25 + i);
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// The times increase with i, so the first past time ends the loop.
			if (calendar.getTimeInMillis() < System.currentTimeMillis())
				break;

			AlarmManager am = (AlarmManager) this
					.getSystemService(SetSignClock.this.ALARM_SERVICE); // 设定闹钟
			am.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() - 10 * 60 * 1000, pi);

		}
	}

}
