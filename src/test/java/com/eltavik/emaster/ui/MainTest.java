package com.eltavik.emaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.ui.AddressBook;
import com.eltavik.emaster.face.CameraPreview;
import com.eltavik.emaster.fragment.FragWork;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.service.SetSignClock;
import com.eltavik.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: work tab tiles and popup, tab switching, push targets, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void mainScreenLoadsTheCompanysTilesAndPeople() {
		UiMain main = Session.signIn();
		Fragment work = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(work instanceof FragWork);
		GridView grid = main.findViewById(R.id.myGridView);
		// 5 fixed tiles + 文件, 公告, 职场风景, CRM, 生产 (all checked for the seeded company), padded to 3 columns
		assertEquals(12, grid.getAdapter().getCount());
		// the people picker gets the company's members once (custodians that are executors are skipped)
		int members = StubServer.store().list("Member", m -> "1".equals(m.get("Company").getAsString())).size();
		Session.waitFor("the people lists", () -> MapExecutor.getInstance().size() == members);
		boolean reminders = false;
		for (Intent s; (s = shadowOf(Session.app()).getNextStartedService()) != null; ) {
			reminders |= SetSignClock.class.getName().equals(s.getComponent().getClassName());
		}
		assertTrue(reminders);
	}

	@Test
	public void tilesOpenTheirScreens() {
		UiMain main = Session.signIn();
		GridView grid = main.findViewById(R.id.myGridView);
		shadowOf(Session.app()).clearNextStartedActivities();
		String[] screens = {UiPersonalTask.class.getName(), FragAttendance.class.getName(), UiDailyReport.class.getName(),
				UiExamination.class.getName(), Briefreport.class.getName(), UiFilemain.class.getName(),
				UiAnnouncement.class.getName(), UiWorkplaceShow.class.getName(), UiCRM.class.getName(),
				Ui_Order_Manage_Main.class.getName()};
		for (int pos = 0; pos < screens.length; pos++) {
			grid.performItemClick(null, pos, 0);
			Intent i = Session.nextStarted();
			assertEquals("tile " + pos, screens[pos], cls(i));
			if (pos == 0) {
				assertEquals(11, i.getIntExtra("member", 0));
			} else if (pos == 1 || pos == 2) {
				assertEquals(1000, i.getIntExtra("flag", 0));
			} else if (pos == 3) {
				assertEquals(8, i.getIntExtra("exa", 0));
			} else if (pos == 5) {
				assertEquals(10, i.getIntExtra("file", 0));
			}
		}
		// the padding cells open nothing
		grid.performItemClick(null, 10, 0);
		assertEquals(null, shadowOf(Session.app()).getNextStartedActivity());
	}

	@Test
	public void quickSignInFollowsTheServersAttendanceState() {
		UiMain main = Session.signIn();
		shadowOf(Session.app()).clearNextStartedActivities();
		Session.click(main, R.id.to_sign);
		Intent i = Session.nextStarted();
		assertEquals(FragAttendance.class.getName(), cls(i));
		assertEquals(2000, i.getIntExtra("flag", 0));
		// state 3: face sign-in, from the popup's first item
		StubServer.store().get("Member", "101").addProperty("AttendanceState", "3");
		try {
			Session.click(main, R.id.menu_more);
			PopupWindow popup = shadowOf(Session.app()).getLatestPopupWindow();
			((LinearLayout) popup.getContentView().findViewById(R.id.main_root_popup)).getChildAt(0).performClick();
			i = Session.nextStarted();
			assertEquals(CameraPreview.class.getName(), cls(i));
			assertEquals(1, i.getIntExtra("type", 0));
		} finally {
			StubServer.store().get("Member", "101").remove("AttendanceState");
		}
	}

	@Test
	public void morePopupOpensItsScreens() {
		UiMain main = Session.signIn();
		shadowOf(Session.app()).clearNextStartedActivities();
		String[] screens = {UiNewTask.class.getName(), UiDailyReport.class.getName(), UiExamination.class.getName(),
				CaptureActivity.class.getName()};
		for (int item = 1; item <= 4; item++) {
			Session.click(main, R.id.menu_more);
			PopupWindow popup = shadowOf(Session.app()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			((LinearLayout) popup.getContentView().findViewById(R.id.main_root_popup)).getChildAt(item).performClick();
			assertFalse(popup.isShowing());
			Intent i = Session.nextStarted();
			assertEquals(screens[item - 1], cls(i));
			if (item == 1) {
				assertEquals(3001, i.getIntExtra("flag", 0));
			} else if (item == 3) {
				assertEquals(6, i.getIntExtra("exa", 0));
			}
		}
	}

	@Test
	public void bottomBarSwitchesTabs() {
		UiMain main = Session.signIn();
		Fragment work = main.getSupportFragmentManager().findFragmentById(R.id.content);
		Session.click(main, R.id.addressListButton);
		Session.settle(100);
		Fragment book = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof AddressBook) {
				book = f;
			}
		}
		assertTrue(book != null && book.isVisible());
		assertTrue(work.isHidden());
		Session.click(main, R.id.settingButton);
		Session.settle(100);
		assertTrue(book.isHidden());
		assertTrue(main.findViewById(R.id.setting_layout_1).isShown());
		Session.click(main, R.id.workButton);
		Session.settle(100);
		assertTrue(work.isVisible());
	}

	@Test
	public void aPushOpenedWhileSignedOutGoesThroughTheSplashToItsTarget() {
		Session.signIn();
		// the push service starts the launcher with the push's extras; the saved sign-in is used
		Intent push = Session.app().getPackageManager().getLaunchIntentForPackage(Session.app().getPackageName())
				.putExtra("PushType", "Task").putExtra("_id", "t42");
		shadowOf(Session.app()).clearNextStartedActivities();
		Session.open(push);
		UiMain main = Session.follow();
		Intent target = Session.nextStarted();
		assertEquals(UiTaskDetails.class.getName(), cls(target));
		assertEquals("t42", target.getStringExtra("taskId"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void pushTypesOpenTheirScreens() {
		Session.signIn();
		String[][] table = {{"WF", UiExaminationdetail.class.getName(), "_id"},
				{"Notice", UiAnnouncementDetail.class.getName(), "_id"},
				{"Production", UiOrderManageDeatils.class.getName(), "Id"},
				{"Customer", UiClientDetails.class.getName(), "_id"},
				{"CrmOrder", UiOrderDetils.class.getName(), "_id"}};
		for (String[] row : table) {
			shadowOf(Session.app()).clearNextStartedActivities();
			Session.open(new Intent(Session.app(), UiMain.class).putExtra("PushType", row[0]).putExtra("_id", "x1"));
			Intent target = Session.nextStarted();
			assertEquals(row[0], row[1], cls(target));
			assertEquals("x1", target.getStringExtra(row[2]));
		}
		// a push that opens nothing
		shadowOf(Session.app()).clearNextStartedActivities();
		Session.open(new Intent(Session.app(), UiMain.class).putExtra("PushType", "ChatSummary").putExtra("_id", "x1"));
		Session.settle(100);
		assertEquals(null, shadowOf(Session.app()).getNextStartedActivity());
	}

	@Test
	public void backTwiceQuicklyLeavesTheApp() {
		UiMain main = Session.signIn();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出效率大师", Session.toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
