package com.eltavik.emaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.AddressBookTest;
import com.eltavik.emaster.addressbook.Chat;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.fragment.FraguserDetail;
import com.eltavik.emaster.model.MapCustodian;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.service.ErrorService;
import com.eltavik.emaster.service.FloatingWindowService;
import com.eltavik.emaster.service.SetSignClock;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Jobs beside the main screen's: workplace videos, contact card, pickers, crash dialog, reminders, calls, pushes. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/** Opens the workplace tile and waits until every video's poster and address arrived. */
	static UiWorkplaceShow workplace(UiMain main, int videos) {
		shadowOf(Session.app()).clearNextStartedActivities();
		AttendanceTest.tile(main, 7);
		UiWorkplaceShow show = Session.follow();
		Session.waitFor("the videos", () -> show.posList.size() == videos);
		return show;
	}

	@Test
	public void workplaceVideosShowTheirNamesAndPlay() {
		UiMain main = Session.signIn();
		UiWorkplaceShow show = workplace(main, 2);
		GridView grid = show.findViewById(R.id.work_GridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(Chat.find(grid.getAdapter().getView(1, null, grid), "团建") != null);
		grid.performItemClick(null, 1, 0);
		Intent play = Session.nextStarted();
		assertEquals(VideoViewPlayingActivity.class.getName(), MainTest.cls(play));
		assertEquals("https://video.sample.example/v2.m3u8", play.getDataString());
		VideoViewPlayingActivity player = Session.open(play);
		assertEquals("https://video.sample.example/v2.m3u8",
				shadowOf((android.widget.VideoView) player.findViewById(R.id.baidu_video_view)).getVideoURIString());
		// a video the company added since: the second visit plays it too
		JsonObject v = new JsonObject();
		v.addProperty("Company", "1");
		v.addProperty("Name", "新品发布");
		v.addProperty("ShareId", "s9");
		v.addProperty("UK", "u9");
		v.addProperty("Poster", "https://www.workhub.example/images/head/103.png");
		v.addProperty("Video", "https://video.sample.example/v9.m3u8");
		StubServer.store().create("Landscape", v);
		try {
			show.finish();
			UiWorkplaceShow again = workplace(main, 3);
			((GridView) again.findViewById(R.id.work_GridView)).performItemClick(null, 2, 0);
			assertEquals("https://video.sample.example/v9.m3u8", Session.nextStarted().getDataString());
		} finally {
			StubServer.store().delete("Landscape", Store.str(v, "Id"));
		}
	}

	@Test
	public void contactCardShowsTheColleagueAndCallsOrTexts() {
		UiMain main = Session.signIn();
		ListView tree = AddressBookTest.openTree(main);
		AddressBookTest.expand(tree, "销售部");
		Chat.row(tree, "李娜").findViewById(R.id.tree_item_network_image_view).performClick();
		FraguserDetail card = Session.follow();
		TextView name = card.findViewById(R.id.userdetail_name);
		Session.waitFor("the card", () -> "李娜".equals(name.getText().toString()));
		assertEquals("lina@company.example", ((TextView) card.findViewById(R.id.userdetail_email)).getText().toString());
		assertEquals("李", ((TextView) card.findViewById(R.id.userdetail_icon)).getText().toString());
		ViewGroup rows = card.findViewById(R.id.userdetailroot);
		assertTrue(Chat.find(rows, "销售经理") != null);
		assertTrue(Chat.find(rows, "010-60000002") != null);
		assertTrue(Chat.find(rows, "<无>") != null);
		Session.click(card, R.id.phonebtn);
		Intent dial = Session.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		Session.click(card, R.id.messagebtn);
		Intent sms = Session.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		// someone who is not in the company: the card closes
		FraguserDetail none = Session.open(new Intent(Session.app(), FraguserDetail.class)
				.putExtra("id", "999").putExtra("type", "2").putExtra("url", ""));
		Session.waitFor("the card to close", none::isFinishing);
		assertEquals("数据错误", Session.toast());
	}

	@Test
	public void singleListReturnsThePickedPerson() {
		Session.signIn();
		int members = StubServer.store().list("Member", m -> "1".equals(Store.str(m, "Company"))).size();
		Session.waitFor("the people lists", () -> MapExecutor.getInstance().size() == members
				&& MapCustodian.getInstance().size() == members);
		// as the old task screens start it: FLAG 4 executors
		ActivityController<DialogSingleList> c = Robolectric.buildActivity(DialogSingleList.class,
				new Intent(Session.app(), DialogSingleList.class).putExtra("FLAG", 4)).setup();
		ListView list = c.get().findViewById(R.id.list_single);
		assertEquals(members, list.getAdapter().getCount());
		String second = MapExecutor.getInstance().get(1).getName();
		assertTrue(Chat.find(list.getAdapter().getView(1, null, list), second) != null);
		list.performItemClick(null, 1, 0);
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals(second, shadowOf(c.get()).getResultIntent().getStringExtra("resultName"));
		assertEquals(MapExecutor.getInstance().get(1).getId(), shadowOf(c.get()).getResultIntent().getStringExtra("resultId"));
		// FLAG 5 custodians
		DialogSingleList cus = Robolectric.buildActivity(DialogSingleList.class,
				new Intent(Session.app(), DialogSingleList.class).putExtra("FLAG", 5)).setup().get();
		ListView cl = cus.findViewById(R.id.list_single);
		assertEquals(members, cl.getAdapter().getCount());
		cl.performItemClick(null, 1, 0);
		assertEquals(MapCustodian.getInstance().get(1).getId(), shadowOf(cus).getResultIntent().getStringExtra("resultId"));
	}

	@Test
	public void editTextReturnsOnlyAChangedText() {
		Session.signIn();
		Intent in = new Intent(Session.app(), UiEditText.class).putExtra("task", "整理合同");
		UiEditText same = Session.open(in);
		assertEquals("整理合同", ((TextView) same.findViewById(R.id.edit_task)).getText().toString());
		Session.click(same, R.id.edit_task_ok);
		assertTrue(same.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
		UiEditText edit = Session.open(in);
		Session.type(edit, R.id.edit_task, "");
		Session.click(edit, R.id.edit_task_ok);
		assertEquals("请输入内容", Session.toast());
		assertFalse(edit.isFinishing());
		Session.type(edit, R.id.edit_task, "整理并寄出合同");
		Session.click(edit, R.id.edit_task_ok);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("整理并寄出合同", shadowOf(edit).getResultIntent().getStringExtra("taskResult"));
		UiEditText back = Session.open(in);
		Session.click(back, R.id.back);
		assertTrue(back.isFinishing());
	}

	@Test
	public void aCrashIsSavedAndTheDialogRestartsOrEndsTheApp() throws Exception {
		Session.serve();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// the application started the crash service; Android would run it
			Intent start = null;
			for (Intent s; (s = shadowOf(Session.app()).getNextStartedService()) != null; ) {
				if (ErrorService.class.getName().equals(MainTest.cls(s))) {
					start = s;
				}
			}
			assertNotNull(start);
			ServiceController<ErrorService> service = Robolectric.buildService(ErrorService.class, start).create();
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crash.start();
			crash.join();
			Intent dialog = Session.nextStarted();
			assertEquals(SendErrorActivity.class.getName(), MainTest.cls(dialog));
			String path = dialog.getStringExtra("msg");
			assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("boom"));
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			ShadowProcess.clearKilledProcesses();
			// 确定: the app starts again from its launcher
			SendErrorActivity ok = Session.open(dialog);
			Session.click(ok, R.id.ok);
			assertEquals("错误文件保存在(" + path + ")", Session.toast());
			assertEquals(UiSplash.class.getName(), MainTest.cls(Session.nextStarted()));
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() == service.get());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(ok.isFinishing());
			// 取消 (or back): the dialog closes, then the service stops and the process ends
			SendErrorActivity cancel = Session.open(dialog);
			cancel.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
			assertTrue(cancel.isFinishing());
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			ShadowProcess.clearKilledProcesses();
		}
	}

	static void callState(int state, String number) {
		TelephonyManager tm = (TelephonyManager) Session.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state);
		Session.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.setPackage(Session.app().getPackageName()).putExtra("incoming_number", number));
		Session.settle(20);
	}

	@Test
	public void anIncomingCallFromAColleagueShowsTheNameUntilTheCallEnds() throws Exception {
		// a fresh process: the sign-in loads the contacts and stores their numbers
		SettingsTest.processEnds();
		Session.signIn();
		Session.waitFor("the contacts", () -> MapAllMembers.getInstance().isLoadFinsh()
				&& !Session.app().getSharedPreferences("PhoneNumber", 0).getString("number", "").isEmpty());
		shadowOf(Session.app()).clearStartedServices();
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		Intent start = shadowOf(Session.app()).getNextStartedService();
		assertEquals(FloatingWindowService.class.getName(), MainTest.cls(start));
		assertEquals("13800000002", start.getStringExtra("number"));
		ServiceController<FloatingWindowService> c = Robolectric.buildService(FloatingWindowService.class, start).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) Session.app().getSystemService(Context.WINDOW_SERVICE);
		List<View> shown = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		View overlay = shown.get(shown.size() - 1);
		TextView text = overlay.findViewById(R.id.textView1);
		assertEquals("来自效率大师：李娜", text.getText().toString());
		// the overlay is dragged 30 right, 40 down
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 40, 50, 0));
		// the call ends: the overlay goes and remembers its place
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(FloatingWindowService.class.getName(), MainTest.cls(shadowOf(Session.app()).getNextStoppedService()));
		c.destroy();
		assertFalse(((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(overlay));
		assertEquals(30, Session.app().getSharedPreferences("PhoneNumber", 0).getInt("x", 0));
		assertEquals(40, Session.app().getSharedPreferences("PhoneNumber", 0).getInt("y", 0));
		// a stranger's call shows nothing
		int before = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size();
		ServiceController<FloatingWindowService> other = Robolectric.buildService(FloatingWindowService.class,
				new Intent(Session.app(), FloatingWindowService.class).putExtra("number", "13911112222")).create().startCommand(0, 2);
		assertEquals(before, ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size());
		other.destroy();
	}

	@Test
	public void theCallOverlayRestartedByTheSystemWithoutAnIntentKeepsRunning() {
		Session.serve();
		// a sticky service that the system brings back gets no intent
		ServiceController<FloatingWindowService> c = Robolectric.buildService(FloatingWindowService.class).create();
		c.get().onStartCommand(null, 0, 1);
		c.destroy();
	}

	@Test
	public void bootLeavesTheAppAlone() {
		Session.serve();
		shadowOf(Session.app()).clearStartedServices();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Session.app().getPackageName());
		assertEquals(1, shadowOf(Session.app()).getReceiversForIntent(boot).size());
		Session.app().sendBroadcast(boot);
		Session.settle(20);
		AlarmManager am = (AlarmManager) Session.app().getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertNull(shadowOf(Session.app()).getNextStartedService());
	}

	@Test
	public void pushedReportAndApprovalDiscussionsAreFetchedNamedAndCounted() throws Exception {
		// a fresh process: contacts not loaded, chat service not bound
		SettingsTest.processEnds();
		UiMain.serviceConnection = null;
		AddressbookMap.map.clear();
		UiMain main = Session.signIn();
		// the contacts load ends with the "startService" event: UiMain binds the chat service
		Session.waitFor("the chat service bound", () -> UiMain.serviceConnection != null);
		assertTrue(shadowOf(Session.app()).getBoundServiceConnections().contains(UiMain.serviceConnection));
		JsonObject m = new JsonObject();
		m.addProperty("Code", 307);
		m.addProperty("Sender", "102");
		m.addProperty("Receiver", "101");
		m.addProperty("SummaryId", "s1");
		m.addProperty("Company", "1");
		m.addProperty("Content", "日报写得好");
		m.addProperty("DateTime", "/Date(" + System.currentTimeMillis() + ")/");
		StubServer.store().create("Message", m);
		try {
			Session.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
					.setPackage(Session.app().getPackageName())
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"PushType\":\"ChatSummary\",\"_id\":\"s1\"}"));
			Session.waitFor("the discussion", () -> AddressbookMap.map.get("s1") != null
					&& "李娜2026-01-05日报".equals(AddressbookMap.map.get("s1").getTalkName()));
			MessageList talk = AddressbookMap.map.get("s1");
			assertEquals(Store.str(m, "Id"), talk.getLast().getMsgid());
			assertEquals("日报写得好", talk.getLast().getMsgcontent());
			assertEquals(C.CHAT_SUMMARY, talk.getTag());
			TextView badge = main.findViewById(R.id.message_noread_num);
			Session.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
			// an approval's discussion is named after its workflow, read from the server ("//api/{key}/Wf/{id}")
			JsonObject wf = new JsonObject();
			wf.addProperty("Name", "请假申请");
			wf.addProperty("WfNO", "SP0952");
			StubServer.store().create("Wf", wf);
			JsonObject w = m.deepCopy();
			w.remove("Id");
			w.remove("SummaryId");
			w.addProperty("Code", 305);
			w.add("Receiver", com.google.gson.JsonParser.parseString("[\"101\"]"));
			w.addProperty("WfId", Store.str(wf, "Id"));
			StubServer.store().create("Message", w);
			Session.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
					.setPackage(Session.app().getPackageName())
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"PushType\":\"ChatWF\",\"_id\":\"" + Store.str(wf, "Id") + "\"}"));
			Session.waitFor("the approval's discussion", () -> AddressbookMap.map.get(Store.str(wf, "Id")) != null
					&& "请假申请:SP0952".equals(AddressbookMap.map.get(Store.str(wf, "Id")).getTalkName()));
		} finally {
			StubServer.store().delete("Message", Store.str(m, "Id"));
			AddressbookMap.map.clear();
		}
	}

	@Test
	public void aLockedAccountIsRefusedAsUnauthorised() {
		JsonObject lock = new JsonObject();
		lock.addProperty("Locked", true);
		Session.serve();
		StubServer.store().update("Member", "103", lock);
		try {
			Session.launch();
			UiLogin login = Session.follow();
			Session.type(login, R.id.username, "zhangwei@company.example");
			Session.type(login, R.id.passwd, "123456");
			Session.click(login, R.id.login);
			Session.waitFor("the refusal", () -> "未授权登陆".equals(Session.toast()));
			assertFalse(login.isFinishing());
			assertFalse(login.getSharedPreferences("userInfo", 0).getBoolean("isLogin", false));
		} finally {
			StubServer.store().get("Member", "103").remove("Locked");
		}
	}
}
