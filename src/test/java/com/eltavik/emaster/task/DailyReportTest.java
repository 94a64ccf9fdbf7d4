package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiDailyReport;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiMemberChoice;
import com.eltavik.emaster.ui.UiTaskDetails;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The daily report. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String text(UiDailyReport r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/** Opens the report tile and waits for the day's task changes. */
	static UiDailyReport open() {
		UiMain main = Work.start();
		UiDailyReport r = Work.tile(main, 2);
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Session.waitFor("the day's tasks", () -> !loading.isShowing());
		return r;
	}

	private static List<JsonObject> reports(String member, String date) {
		return StubServer.store().list("Summary", s -> member.equals(s.get("Member").getAsString()) && date.equals(s.get("DateTime").getAsString()));
	}

	@Test
	public void todaysReportIsWrittenWithAMood() {
		UiDailyReport r = open();
		assertEquals("(" + day(0) + ")", text(r, R.id.daily_date_title));
		Session.click(r, R.id.complete);
		assertEquals("请填写总结", Session.toast());
		Session.click(r, R.id.mood_icon);
		GridView moods = (GridView) r.findViewById(R.id.mood_list);
		Work.tapRow(moods, 2);
		Session.type(r, R.id.work_summary, "完成了三份报价单");
		Session.type(r, R.id.work_improve, "提前准备资料");
		Session.click(r, R.id.complete);
		Session.waitFor("the submit", () -> "提交成功".equals(Session.toast()));
		List<JsonObject> saved = reports("101", day(0));
		assertEquals(1, saved.size());
		assertEquals("完成了三份报价单", saved.get(0).get("Content").getAsString());
		assertEquals("提前准备资料", saved.get(0).get("AdvanceDefeat").getAsString());
		assertEquals(8, saved.get(0).get("Mood").getAsInt());
		// written again: the same record is changed
		Session.type(r, R.id.work_summary, "完成了四份报价单");
		Session.click(r, R.id.complete);
		Session.waitFor("the second submit", () -> "完成了四份报价单".equals(reports("101", day(0)).get(0).get("Content").getAsString()));
		assertEquals(1, reports("101", day(0)).size());
	}

	@Test
	public void theArrowsMoveByADayButNotPastToday() {
		JsonObject h = new JsonObject();
		h.addProperty("TaskId", Work.task("回访老客户", "101", "101", "").get("Id").getAsString());
		h.addProperty("Member", "101");
		h.addProperty("DateTime", day(-1) + "T16:00:00");
		h.addProperty("Content", "@team#王明 将进度修改为40%");
		h.addProperty("Icon", 3);
		h.addProperty("Increase", 20);
		h.addProperty("Edit", 0);
		StubServer.store().create("TaskHistory", h);
		UiDailyReport r = open();
		Session.click(r, R.id.next_day_layout);
		assertEquals("已到尽头", Session.toast());
		assertEquals("(" + day(0) + ")", text(r, R.id.daily_date_title));
		Session.click(r, R.id.last_day_layout);
		Session.waitFor("yesterday", () -> ("(" + day(-1) + ")").equals(text(r, R.id.daily_date_title)));
		// the task list is the shown day's
		ListView l = (ListView) r.findViewById(R.id.daily_list);
		Session.waitFor("yesterday's changed task", () -> Work.rowOf(l, R.id.daily_tasks, "回访老客户") >= 0);
	}

	@Test
	public void aColleaguesReportIsReadOnly() {
		JsonObject s = new JsonObject();
		s.addProperty("Member", "102");
		s.addProperty("MemberName", "李娜");
		s.addProperty("DateTime", day(0));
		s.addProperty("Content", "签下一份合同");
		s.addProperty("SelfQuestioning", "");
		s.addProperty("AdvanceDefeat", "");
		s.addProperty("Mood", 9);
		s.addProperty("Type", 0);
		s.addProperty("Status", 1);
		StubServer.store().create("Summary", s);
		UiDailyReport r = open();
		Session.click(r, R.id.d_member_layout);
		Intent pick = Session.nextStarted();
		UiMemberChoice choice = Session.open(pick);
		Work.tapRow((ListView) choice.findViewById(R.id.member_list), 1);
		Work.answer(r, pick, choice);
		Session.waitFor("李娜's report", () -> "签下一份合同".equals(text(r, R.id.work_summary)));
		assertFalse(r.findViewById(R.id.work_summary).isEnabled());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.complete).getVisibility());
	}

	@Test
	public void aTaskChangedTodayIsListedAndOpens() {
		JsonObject t = Work.task("更新客户联系表", "101", "101", "");
		JsonObject h = new JsonObject();
		h.addProperty("TaskId", t.get("Id").getAsString());
		h.addProperty("Member", "101");
		h.addProperty("DateTime", day(0) + "T08:30:00");
		h.addProperty("Content", "@team#王明 将进度修改为20%");
		h.addProperty("Icon", 3);
		h.addProperty("Increase", 20);
		h.addProperty("Edit", 0);
		StubServer.store().create("TaskHistory", h);
		UiDailyReport r = open();
		ListView l = (ListView) r.findViewById(R.id.daily_list);
		Session.waitFor("the changed task", () -> Work.rowOf(l, R.id.daily_tasks, "更新客户联系表") >= 0);
		Work.tapRow(l, Work.rowOf(l, R.id.daily_tasks, "更新客户联系表"));
		Intent next = Session.nextStarted();
		assertEquals(UiTaskDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(t.get("Id").getAsString(), next.getStringExtra("taskId"));
		assertEquals(100, next.getIntExtra("isSubTask", 0));
	}
}
