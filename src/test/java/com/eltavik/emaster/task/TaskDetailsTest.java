package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Chart.charts.PieChart;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiMemberChoice;
import com.eltavik.emaster.ui.UiNewTask;
import com.eltavik.emaster.ui.UiPersonalTask;
import com.eltavik.emaster.ui.UiTaskDetails;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A task's details and what its owner or executor does there. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

	/** Signs in, opens the task tile and taps the to-do row of the task. */
	static UiTaskDetails open(JsonObject task) {
		String content = task.get("Content").getAsString();
		UiMain main = Work.start();
		UiPersonalTask tasks = Work.tile(main, 0);
		ListView[] l = new ListView[1];
		Session.waitFor("the task's row", () -> (l[0] = (ListView) Work.shown(tasks, R.id.personal_task_content)
				.getView().findViewById(R.id.list)) != null && Work.rowOf(l[0], R.id.content, content) >= 0);
		Work.tapRow(l[0], Work.rowOf(l[0], R.id.content, content));
		UiTaskDetails d = Session.follow();
		Session.waitFor("the details", () -> d.findViewById(R.id.todo_scroll).getVisibility() == android.view.View.VISIBLE
				&& content.equals(text(d, R.id.task_title)));
		return d;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the "more" list and taps a row of it (0 edit, 1 transfer, 2 delete). */
	static void more(UiTaskDetails d, int row) {
		Session.click(d, R.id.task_more);
		Work.tapRow((ListView) d.findViewById(R.id.task_detail_top_list), row);
	}

	@Test
	public void aTaskRowOpensItsDetails() {
		JsonObject t = Work.task("核对合同条款细节", "101", "101", "102");
		UiTaskDetails d = open(t);
		assertEquals(d.getString(R.string.task_level_1), text(d, R.id.task_level_flag_text));
		assertEquals("王明", text(d, R.id.executor));
		assertEquals("李娜", text(d, R.id.custodian));
		assertEquals("2月1日  09:00", text(d, R.id.start_date));
		assertEquals("6月30日  18:00", text(d, R.id.end_date));
	}

	@Test
	public void theOwnerEditsTheTask() {
		JsonObject t = Work.task("准备季度总结会议", "101", "101", "");
		UiTaskDetails d = open(t);
		more(d, 0);
		Work.endAnimation(d.findViewById(R.id.task_trans_view));
		Intent started = Session.nextStarted();
		assertEquals(3003, started.getIntExtra("flag", 0));
		UiNewTask edit = Session.open(started);
		Session.type(edit, R.id.new_edit_task, "准备季度总结会议材料");
		Session.click(edit, R.id.new_task_complete);
		Session.waitFor("the edit", edit::isFinishing);
		assertEquals("提交成功", Session.toast());
		assertEquals("准备季度总结会议材料", StubServer.store().get("Task", t.get("Id").getAsString()).get("Content").getAsString());
		// no custodian: the owner is sent as custodian
		assertEquals("101", StubServer.store().get("Task", t.get("Id").getAsString()).get("Custodian").getAsString());
		Work.answer(d, started, edit);
		Session.waitFor("the reloaded details", () -> "准备季度总结会议材料".equals(text(d, R.id.task_title)));
	}

	@Test
	public void theTaskIsTransferredToAColleague() {
		JsonObject t = Work.task("跟进投标文件", "101", "101", "");
		UiTaskDetails d = open(t);
		more(d, 1);
		Intent started = Session.nextStarted();
		UiMemberChoice choice = Session.open(started);
		Work.tapRow((ListView) choice.findViewById(R.id.member_list), 2);
		Work.answer(d, started, choice);
		Session.waitFor("the transfer", () -> "转交成功".equals(Session.toast()));
		assertEquals("103", StubServer.store().get("Task", t.get("Id").getAsString()).get("Executor").getAsString());
	}

	@Test
	public void theOwnerDeletesTheTask() {
		JsonObject t = Work.task("清理过期客户资料", "101", "101", "");
		UiTaskDetails d = open(t);
		more(d, 2);
		Work.endAnimation(d.findViewById(R.id.task_trans_view));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗?", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
		confirm.findViewById(R.id.pic_btn).performClick();
		Intent next = Session.nextStarted();
		assertEquals(UiPersonalTask.class.getName(), next.getComponent().getClassName());
		assertEquals("删除成功", Session.toast());
		assertNull(StubServer.store().get("Task", t.get("Id").getAsString()));
		assertTrue(d.isFinishing());
	}

	@Test
	public void tappingASliceOfTheRingSetsTheProgress() {
		JsonObject t = Work.task("撰写市场分析报告", "102", "101", "");
		UiTaskDetails d = open(t);
		Session.click(d, R.id.round_Bar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		PieChart chart = (PieChart) dialog.findViewById(R.id.pie_chart);
		chart.measure(400, 400);
		chart.layout(0, 0, 400, 400);
		// slices start at 12 o'clock, 36 degrees each: the middle of the 5th (50 %) is at 162 degrees
		double a = Math.toRadians(270 + 162);
		float x = (float) (200 + 150 * Math.cos(a));
		float y = (float) (200 + 150 * Math.sin(a));
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Session.waitFor("the new progress", () -> "修改成功".equals(Session.toast()));
		assertEquals(50, StubServer.store().get("Task", t.get("Id").getAsString()).get("Progress").getAsInt());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theExecutorAddsASubTask() {
		JsonObject t = Work.task("组织新员工培训", "102", "101", "");
		UiTaskDetails d = open(t);
		Session.click(d, R.id.add_subtask_layout);
		Intent started = Session.nextStarted();
		assertEquals(3002, started.getIntExtra("flag", 0));
		UiNewTask sub = Session.open(started);
		Session.type(sub, R.id.new_edit_task, "预订培训会议室");
		Session.click(sub, R.id.new_task_complete);
		Session.waitFor("the sub-task", sub::isFinishing);
		Work.answer(d, started, sub);
		ListView subs = (ListView) d.findViewById(R.id.list_subtask);
		Session.waitFor("the sub-task row", () -> Work.rows(subs) == 1);
		JsonObject s = StubServer.store().find("Task", "ParentId", t.get("Id").getAsString());
		assertEquals("预订培训会议室", s.get("Content").getAsString());
		assertEquals(s.get("Id").getAsString(), shadowOf(sub).getResultIntent().getStringExtra("taskId"));
		// Back on the sub-task's details returns to the parent task alone
		Work.tapRow(subs, 0);
		UiTaskDetails child = Session.follow();
		child.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(child.isFinishing());
		assertNull(shadowOf(Session.app()).getNextStartedActivity());
	}

	@Test
	public void onlyTheOwnerEditsDeletesOrAttachesAndOnlyTheExecutorAddsSubTasks() {
		JsonObject t = Work.task("审核供应商报价", "102", "103", "101");
		// a task I supervise: reached from the supervised list
		UiMain main = Work.start();
		UiPersonalTask tasks = Work.tile(main, 0);
		Session.click(tasks, R.id.title_layout);
		Work.tapRow((ListView) tasks.findViewById(R.id.window_list), 2);
		ListView[] l = new ListView[1];
		Session.waitFor("the supervised row", () -> (l[0] = (ListView) Work.shown(tasks, R.id.personal_task_content)
				.getView().findViewById(R.id.list)) != null && Work.rowOf(l[0], R.id.content, "审核供应商报价") >= 0);
		Work.tapRow(l[0], Work.rowOf(l[0], R.id.content, "审核供应商报价"));
		Intent started = Session.nextStarted();
		assertEquals(2, started.getIntExtra("tag", -1));
		UiTaskDetails d = Session.open(started);
		Session.waitFor("the details", () -> "审核供应商报价".equals(text(d, R.id.task_title)));
		Session.settle(200);
		more(d, 0);
		assertEquals("无权限编辑", Session.toast());
		more(d, 2);
		assertEquals("无权限删除", Session.toast());
		Session.click(d, R.id.add_subtask_layout);
		assertEquals("无权限", Session.toast());
		Session.click(d, R.id.attach_add);
		assertEquals("无权限", Session.toast());
		assertEquals("102", StubServer.store().get("Task", t.get("Id").getAsString()).get("Owner").getAsString());
	}
}
