package com.eltavik.emaster.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.location.LocationService;
import com.eltavik.emaster.myBroadcastReceiver.LocationReceiver;
import com.eltavik.emaster.myBroadcastReceiver.MySignClockReceiver;
import com.eltavik.emaster.service.SetSignClock;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.wheel.WheelView;
import com.eltavik.emaster.ui.UiMemberChoice;
import com.eltavik.emaster.face.CameraPreview;
import com.eltavik.emaster.ui.UiDailyReport;
import com.eltavik.emaster.ui.UiNewTask;
import com.eltavik.emaster.ui.FragAttendance;
import com.eltavik.emaster.ui.PolylineActivity;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.stub.StubServer;
import com.eltavik.stub.Store;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.google.gson.JsonObject;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

/** Attendance: the month view, clocking in from the sign-in icon, a day's track. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/** Clicks a tile of the work tab's grid. */
	public static void tile(UiMain main, int position) {
		View work = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		GridView grid = (GridView) work.findViewById(R.id.myGridView);
		grid.performItemClick(null, position, position);
	}

	/** Clicks the work tab's tile with this name (the optional tiles follow the company's modules). */
	public static void tile(UiMain main, String name) {
		View work = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		GridView grid = (GridView) work.findViewById(R.id.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(text(grid.getAdapter().getView(i, null, grid), R.id.work_name))) {
				tile(main, i);
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** The device's part: a GPS fix Robolectric's LocationManager hands out as the last known one. */
	static void deviceAt(double lat, double lng) {
		LocationManager lm = (LocationManager) Session.app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Runs the LocationService the app asked Android to start (Robolectric only records the request). */
	static void runLocationService() {
		Intent started;
		while ((started = shadowOf(Session.app()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(LocationService.class.getName())) {
				ServiceController<LocationService> c = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
				// AMap reports a missing permission or stays silent here: past its time-out the service
				// takes the device's last fix; a service that stopped itself is destroyed, as Android does
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
				Session.waitFor("the location service's fix", () -> shadowOf(c.get()).isStoppedBySelf());
				c.destroy();
				return;
			}
		}
		throw new AssertionError("LocationService was not started");
	}

	/** The view of the latest toast the app built itself (null for a text toast). */
	static View toastView() {
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static ListView days(FragAttendance a) {
		ListView list = (ListView) a.findViewById(R.id.frag_attendance_listView);
		Session.waitFor("the month's days", () -> list.getAdapter() != null);
		return list;
	}

	static void checkIn(String member, String time, String address) {
		JsonObject c = new JsonObject();
		c.addProperty("Member", member);
		c.addProperty("Date", LocalDate.now().toString());
		c.addProperty("Time", time);
		c.addProperty("Address", address);
		StubServer.store().create("CheckIn", c);
	}

	@Test
	public void theMonthShowsTodaysCheckInFirst() {
		Session.serve();
		checkIn("101", "08:31", "望京SOHO");
		UiMain main = Session.signIn();
		tile(main, 1);
		FragAttendance a = Session.follow();
		ListView list = days(a);
		assertEquals(LocalDate.now().getDayOfMonth(), list.getAdapter().getCount());
		View today = row(list, 0);
		assertTrue(text(today, R.id.frag_attendance_listview_item1_textday).startsWith("今天("));
		assertEquals("08:31", text(today, R.id.frag_attendance_listview_item_ontime));
		assertEquals(" 望京SOHO", text(today, R.id.frag_attendance_listview_item_onadress));
		assertEquals(" 地理位置不可用", text(today, R.id.frag_attendance_listview_item_offadress));
		GridView grid = (GridView) a.findViewById(R.id.frag_attendance_GridView);
		String real = ((TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.attendance_gridview_item_text)).getText().toString();
		assertTrue(real, real.startsWith("1/"));
	}

	@Test
	public void theSignInIconClocksInAtTheDevicesPlace() {
		UiMain main = Session.signIn();
		int before = StubServer.store().list("CheckIn").size();
		deviceAt(39.99, 116.48);
		Session.click(main, R.id.to_sign);
		FragAttendance a = Session.follow();
		runLocationService();
		Session.waitFor("the check-in", () -> StubServer.store().list("CheckIn").size() > before);
		List<JsonObject> ins = StubServer.store().list("CheckIn");
		JsonObject in = ins.get(ins.size() - 1);
		assertEquals("101", Store.str(in, "Member"));
		assertEquals("39.99,116.48", Store.str(in, "Coords"));
		String time = Store.str(in, "Time");
		// the server's answer in the app's own toast view, then the month reloaded with the new time
		Session.waitFor("the check-in toast", () -> toastView() != null
				&& ((TextView) toastView().findViewById(R.id.toast_info)).getText().toString().endsWith(time));
		ListView list = days(a);
		Session.waitFor("the reloaded month", () -> {
			View today = row(list, 0);
			return time.equals(text(today, R.id.frag_attendance_listview_item_ontime))
					|| time.equals(text(today, R.id.frag_attendance_listview_item_offtime));
		});
	}

	static void position(String member, String time, String location) {
		JsonObject l = new JsonObject();
		l.addProperty("Member", member);
		l.addProperty("Location", location);
		l.addProperty("Address", "朝阳区");
		l.addProperty("Time", LocalDate.now() + " " + time);
		l.addProperty("Ip", "10.0.0.2");
		l.addProperty("Type", "0");
		StubServer.store().create("Location", l);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void aDayRowShowsItsTrackAndReplaysIt() throws Exception {
		Session.serve();
		position("101", "09:00:00", "39.9900,116.4800");
		position("101", "10:00:00", "null");
		position("101", "11:00:00", "39.9901,116.4801");
		position("101", "12:00:00", "39.9902,116.4801");
		UiMain main = Session.signIn();
		tile(main, 1);
		FragAttendance a = Session.follow();
		ListView list = days(a);
		list.performItemClick(row(list, 0), 0, 0);
		Intent shown = Session.nextStarted();
		assertEquals(LocalDate.now().getYear() + "-" + LocalDate.now().getMonthValue() + "-" + LocalDate.now().getDayOfMonth(),
				shown.getStringExtra("data"));
		assertEquals("101", shown.getStringExtra("userid"));
		PolylineActivity track = Session.open(shown);
		Session.waitFor("the track", () -> field(track, "mMoveMarker") != null);
		List<LatLng> points = ((Polyline) field(track, "mVirtureRoad")).getPoints();
		assertEquals(3, points.size());
		assertEquals(39.9902, points.get(2).latitude, 1e-9);
		Marker avatar = (Marker) field(track, "mMoveMarker");
		assertEquals(116.4801, avatar.getPosition().longitude, 1e-9);
		// 回放: the avatar goes back to the start and moves along the track
		Session.click(track, R.id.huifanmg);
		Session.waitFor("the replay", () -> avatar.getPosition().latitude < 39.9902 && avatar.getPosition().latitude > 39.99);
	}

	@Test
	public void aMonitoredMemberUploadsPositionsInTheBackground() {
		Session.serve();
		JsonObject interval = new JsonObject();
		interval.addProperty("Interval", 5);
		StubServer.store().update("Member", "104", interval);
		try {
			Session.launch();
			Activity login = Session.follow();
			Session.type(login, R.id.username, "chenjing@company.example");
			Session.type(login, R.id.passwd, "123456");
			deviceAt(31.23, 121.47);
			Session.click(login, R.id.login);
			Session.waitFor("the login", () -> "104".equals(com.eltavik.emaster.model.User.userid));
			runLocationService();
			Session.waitFor("the upload", () -> StubServer.store().find("Location", "Member", "104") != null);
			assertEquals("31.23,121.47", Store.str(StubServer.store().find("Location", "Member", "104"), "Location"));
			// the next fix is due after the interval, through LocationReceiver
			AlarmManager am = (AlarmManager) Session.app().getSystemService(Context.ALARM_SERVICE);
			ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
			assertTrue(next.getTriggerAtMs() - System.currentTimeMillis() > 4 * 60000);
			new LocationReceiver().onReceive(Session.app(), new Intent());
			deviceAt(31.24, 121.48);
			runLocationService();
			Session.waitFor("the second upload", () -> StubServer.store().list("Location", l -> Store.str(l, "Member").equals("104")).size() == 2);
		} finally {
			interval.addProperty("Interval", 0);
			StubServer.store().update("Member", "104", interval);
			com.eltavik.emaster.location.mLocation.getInstance().setAlways(false);
			com.eltavik.emaster.location.mLocation.getInstance().setSend(false);
		}
	}

	@Test
	public void aMonthTheServerRefusesShowsNoData() {
		UiMain main = Session.signIn();
		JsonObject session = StubServer.store().get("Session", com.eltavik.emaster.base.C.key);
		StubServer.store().delete("Session", com.eltavik.emaster.base.C.key);
		try {
			tile(main, 1);
			Session.follow();
			Session.waitToast("当月无数据");
		} finally {
			StubServer.store().create("Session", session);
		}
	}

	/** Picks a month in the calendar popup: the year wheel, then the month cell. */
	static void pick(FragAttendance a, YearMonth ym) {
		Session.click(a, R.id.calender);
		PopupWindow popup = shadowOf(Session.app()).getLatestPopupWindow();
		WheelView years = (WheelView) popup.getContentView().findViewById(R.id.mydatelistView1);
		years.setSelection(100 + ym.getYear() - LocalDate.now().getYear(), false);
		GridView months = (GridView) popup.getContentView().findViewById(R.id.mydategridView1);
		months.getAdapter().getView(ym.getMonthValue() - 1, null, months).findViewById(R.id.textView1).performClick();
	}

	@Test
	public void anotherMonthIsShownWholeAndAFutureOneRefused() {
		Session.serve();
		YearMonth last = YearMonth.now().minusYears(1); // a month of last year
		JsonObject c = new JsonObject();
		c.addProperty("Member", "101");
		c.addProperty("Date", last.atDay(3).toString());
		c.addProperty("Time", "09:12");
		c.addProperty("Address", "中关村");
		StubServer.store().create("CheckIn", c);
		UiMain main = Session.signIn();
		tile(main, 1);
		FragAttendance a = Session.follow();
		ListView list = days(a);
		pick(a, YearMonth.now().plusMonths(1));
		assertEquals("时间无效", Session.toast());
		pick(a, last);
		assertEquals(String.valueOf(last.getMonthValue()), ((TextView) a.findViewById(R.id.frag_attendance_title)).getText().toString());
		Session.waitFor("the whole month", () -> list.getAdapter().getCount() == last.lengthOfMonth());
		View third = row(list, last.lengthOfMonth() - 3);
		assertEquals("09:12", text(third, R.id.frag_attendance_listview_item_ontime));
		// 09:12 is after the 09:00 start: late, counted in the grid
		GridView grid = (GridView) a.findViewById(R.id.frag_attendance_GridView);
		String late = ((TextView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.attendance_gridview_item_text)).getText().toString();
		assertEquals("1次", late);
		// the day opens its track in that month's year
		list.performItemClick(third, last.lengthOfMonth() - 3, 0);
		assertEquals(last.getYear() + "-" + last.getMonthValue() + "-3", Session.nextStarted().getStringExtra("data"));
	}

	@Test
	public void aTeamMembersMonthIsShownUnderTheirName() {
		Session.serve();
		checkIn("103", "08:45", "张江高科");
		UiMain main = Session.signIn();
		tile(main, 1);
		FragAttendance a = Session.follow();
		ListView list = days(a);
		// another month first: picking the member goes back to this month
		YearMonth last = YearMonth.now().minusMonths(1);
		pick(a, last);
		Session.waitFor("the other month", () -> list.getAdapter().getCount() == last.lengthOfMonth());
		Session.click(a, R.id.team_icon);
		Intent choose = Session.nextStarted();
		assertEquals(UiMemberChoice.class.getName(), choose.getComponent().getClassName());
		int pos = -1;
		for (int i = 0; i < MapExecutor.getInstance().size(); i++) {
			if ("103".equals(MapExecutor.getInstance().get(i).getId())) {
				pos = i;
			}
		}
		// the member picker's answer, as UiMemberChoice returns it
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("pos", pos));
		assertEquals("张伟", ((TextView) a.findViewById(R.id.team_name)).getText().toString());
		Session.waitFor("the member's month", () -> " 张江高科".equals(text(row(list, 0), R.id.frag_attendance_listview_item_onadress)));
		list.performItemClick(row(list, 0), 0, 0);
		Intent track = Session.nextStarted();
		assertEquals("103", track.getStringExtra("userid"));
		LocalDate today = LocalDate.now();
		assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), track.getStringExtra("data"));
	}

	/** Signs in and runs the reminder service that the sign-in starts; the alarms it set. */
	static List<ShadowAlarmManager.ScheduledAlarm> reminders() {
		Session.signIn();
		Intent started;
		while (!(started = shadowOf(Session.app()).getNextStartedService()).getComponent().getClassName().equals(SetSignClock.class.getName())) {
		}
		ServiceController<SetSignClock> c = Robolectric.buildService(SetSignClock.class, started).create();
		Session.waitFor("the reminders", () -> shadowOf(c.get()).isStoppedBySelf());
		return shadowOf((AlarmManager) Session.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void theMonthsRemindersAreSetAndOneShowsANotification() {
		Session.serve();
		JsonObject rule = StubServer.store().get("AttendanceRule", "1");
		JsonObject times = new JsonObject();
		times.addProperty("UpWorkTime", "00:01");
		times.addProperty("DownWorkTime", "23:59");
		StubServer.store().update("AttendanceRule", "1", times);
		try {
			List<ShadowAlarmManager.ScheduledAlarm> alarms = reminders();
			assertTrue(Session.app().getSharedPreferences("signInfo", 0).getBoolean("SET", false));
			AlarmManager am = (AlarmManager) Session.app().getSystemService(Context.ALARM_SERVICE);
			LocalDate today = LocalDate.now();
			// today's off-work reminder (23:49, daily) and an on-work one (23:51 the evening before) for each day to come
			long offAt = today.atTime(23, 49).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
			ShadowAlarmManager.ScheduledAlarm off = null;
			for (ShadowAlarmManager.ScheduledAlarm al : alarms) {
				if (al.getTriggerAtMs() == offAt) {
					off = al;
				}
			}
			assertEquals(AlarmManager.INTERVAL_DAY, off.getIntervalMs());
			assertEquals(YearMonth.now().lengthOfMonth() - today.getDayOfMonth() + 1, alarms.size());
			// an on-work reminder goes off: only that alarm is cancelled, the daily off-work one stays
			NotificationManager nm = (NotificationManager) Session.app().getSystemService(Context.NOTIFICATION_SERVICE);
			for (ShadowAlarmManager.ScheduledAlarm al : alarms) {
				if (al != off) {
					new MySignClockReceiver().onReceive(Session.app(), shadowOf(al.operation).getSavedIntent());
					assertEquals(alarms.size() - 1, shadowOf(am).getScheduledAlarms().size());
					assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == offAt));
					alarms = shadowOf(am).getScheduledAlarms();
					break;
				}
			}
			// the off-work alarm goes off: the reminder is shown and that alarm cancelled
			Intent ring = shadowOf(off.operation).getSavedIntent();
			assertEquals("SIGN_CLOCK", ring.getAction());
			new MySignClockReceiver().onReceive(Session.app(), ring);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("亲！不要忘了打卡呦~", shadowOf(n).getContentText().toString());
			assertEquals(alarms.size() - 1, shadowOf(am).getScheduledAlarms().size());
		} finally {
			times.addProperty("UpWorkTime", "09:00");
			times.addProperty("DownWorkTime", "18:00");
			StubServer.store().update("AttendanceRule", "1", times);
		}
	}

	@Test
	public void anOffWorkTimeGoneByTodayIsRemindedFromTheNextDay() {
		Assume.assumeTrue("a later day this month", LocalDate.now().getDayOfMonth() < YearMonth.now().lengthOfMonth());
		Session.serve();
		JsonObject times = new JsonObject();
		times.addProperty("DownWorkTime", "00:01");
		StubServer.store().update("AttendanceRule", "1", times);
		try {
			long offAt = LocalDate.now().plusDays(1).atTime(0, 1).minusMinutes(10).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
			assertTrue(reminders().stream().anyMatch(al -> al.getTriggerAtMs() == offAt && al.getIntervalMs() == AlarmManager.INTERVAL_DAY));
		} finally {
			times.addProperty("DownWorkTime", "18:00");
			StubServer.store().update("AttendanceRule", "1", times);
		}
	}

	@Test
	public void theSignInIconGoesWhereTheServerSends() {
		UiMain main = Session.signIn();
		String[][] routes = {{"1", UiNewTask.class.getName(), "flag", "2000"}, {"2", UiDailyReport.class.getName(), "flag", "2000"},
				{"3", CameraPreview.class.getName(), "type", "1"}, {"4", CameraPreview.class.getName(), "type", "0"}};
		try {
			for (String[] r : routes) {
				JsonObject st = new JsonObject();
				st.addProperty("AttendanceState", r[0]);
				StubServer.store().update("Member", "101", st);
				Session.click(main, R.id.to_sign);
				Intent next = Session.nextStarted();
				assertEquals(r[0], r[1], next.getComponent().getClassName());
				assertEquals(r[0], Integer.parseInt(r[3]), next.getIntExtra(r[2], -1));
			}
		} finally {
			JsonObject st = new JsonObject();
			st.addProperty("AttendanceState", "0");
			StubServer.store().update("Member", "101", st);
		}
	}
}
