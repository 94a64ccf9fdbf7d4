package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiMemberChoice;
import com.eltavik.emaster.ui.UiNewTask;
import com.eltavik.emaster.ui.UiPersonalTask;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Creating tasks and choosing their people. */
@RunWith(RobolectricTestRunner.class)
public class TaskCreateTest {

	private static List<JsonObject> tasks(String content) {
		return StubServer.store().list("Task", t -> content.equals(t.get("Content").getAsString()));
	}

	@Test
	public void aTaskForTwoColleaguesWithACustodianAndLevel() {
		UiMain main = Work.start();
		UiPersonalTask list = Work.tile(main, 0);
		Session.click(list, R.id.sliding_menu);
		Intent started = Session.nextStarted();
		assertEquals(3001, started.getIntExtra("flag", 0));
		UiNewTask n = Session.open(started);
		Session.type(n, R.id.new_edit_task, "编写新产品宣传册");
		// executors: several, checked in the picker
		Session.click(n, R.id.executor_layout);
		Intent pick = Session.nextStarted();
		assertTrue(pick.getBooleanExtra("isMultiple", false));
		UiMemberChoice choice = Session.open(pick);
		ListView members = (ListView) choice.findViewById(R.id.member_list);
		for (int row : new int[] {1, 2}) {
			View v = members.getAdapter().getView(row, null, members);
			((CheckBox) v.findViewById(R.id.member_check_ok)).setChecked(true);
		}
		Session.click(choice, R.id.member_choice_complete);
		Work.answer(n, pick, choice);
		assertEquals("李娜,张伟", ((TextView) n.findViewById(R.id.new_executor)).getText().toString());
		// custodian: one
		Session.click(n, R.id.new_custodian);
		pick = Session.nextStarted();
		choice = Session.open(pick);
		Work.tapRow((ListView) choice.findViewById(R.id.member_list), 3);
		Work.answer(n, pick, choice);
		// level Ⅱ from the popup
		Session.click(n, R.id.new_level_text);
		PopupWindow pop = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.layout_level_2).performClick();
		Session.click(n, R.id.new_task_complete);
		Intent back = Session.nextStarted();
		assertEquals(UiPersonalTask.class.getName(), back.getComponent().getClassName());
		assertEquals("提交成功", Session.toast());
		List<JsonObject> made = tasks("编写新产品宣传册");
		assertEquals(2, made.size());
		assertEquals("102", made.get(0).get("Executor").getAsString());
		assertEquals("103", made.get(1).get("Executor").getAsString());
		for (JsonObject t : made) {
			assertEquals("104", t.get("Custodian").getAsString());
			assertEquals(3, t.get("Level").getAsInt());
			assertEquals("101", t.get("Owner").getAsString());
		}
	}

	@Test
	public void theMorePopupCreatesATaskForMeByDefault() {
		UiMain main = Work.start();
		View more = main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.menu_more);
		more.performClick();
		PopupWindow pop = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		((LinearLayout) pop.getContentView().findViewById(R.id.main_root_popup)).getChildAt(1).performClick();
		UiNewTask n = Session.follow();
		Session.type(n, R.id.new_edit_task, "短");
		Session.click(n, R.id.new_task_complete);
		assertEquals("字数至少5个,最多200", Session.toast());
		Session.type(n, R.id.new_edit_task, "  回复客户邮件咨询  ");
		Session.click(n, R.id.new_task_complete);
		Session.waitFor("the new task", () -> tasks("  回复客户邮件咨询  ").size() == 1);
		JsonObject t = tasks("  回复客户邮件咨询  ").get(0);
		assertEquals("101", t.get("Executor").getAsString());
		assertEquals(4, t.get("Level").getAsInt());
		assertEquals("", t.get("Custodian").getAsString());
		// the default end is one day after the default start
		assertEquals(t.get("StartTime").getAsString().substring(11), t.get("EndTime").getAsString().substring(11));
	}

	@Test
	public void aTaskAfterSigningInGoesOnToAttendance() {
		UiMain main = Work.start();
		JsonObject me = StubServer.store().get("Member", "101");
		me.addProperty("AttendanceState", "1");
		try {
			main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.to_sign).performClick();
			Intent started = Session.nextStarted();
			assertEquals(2000, started.getIntExtra("flag", 0));
			UiNewTask n = Session.open(started);
			assertEquals(View.VISIBLE, n.findViewById(R.id.error_tip).getVisibility());
			Session.type(n, R.id.new_edit_task, "今日拜访三家客户");
			Session.click(n, R.id.new_task_complete);
			Intent next = Session.nextStarted();
			assertEquals("com.eltavik.emaster.ui.FragAttendance", next.getComponent().getClassName());
			assertEquals(2000, next.getIntExtra("flag", 0));
			assertFalse(n.isFinishing());
			assertEquals(1, tasks("今日拜访三家客户").size());
		} finally {
			me.remove("AttendanceState");
		}
	}
}
