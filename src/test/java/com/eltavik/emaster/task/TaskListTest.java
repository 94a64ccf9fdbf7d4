package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiMemberChoice;
import com.eltavik.emaster.ui.UiPersonalTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task lists of UiPersonalTask. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	private static ListView list(UiPersonalTask a) {
		return (ListView) Work.shown(a, R.id.personal_task_content).getView().findViewById(R.id.list);
	}

	private static boolean has(UiPersonalTask a, String content) {
		return Work.rowOf(list(a), R.id.content, content) >= 0;
	}

	@Test
	public void theTaskTileShowsMyListsToDoCompletedAndSupervised() {
		UiMain main = Work.start();
		UiPersonalTask tasks = Work.tile(main, 0);
		Session.waitFor("the to-do list", () -> has(tasks, "整理本季度销售数据"));
		assertFalse(has(tasks, "拜访华东贸易客户"));
		assertFalse(has(tasks, "提交年度预算方案"));
		ListView pull = (ListView) tasks.findViewById(R.id.window_list);
		Session.click(tasks, R.id.title_layout);
		Work.tapRow(pull, 1);
		Session.waitFor("the completed list", () -> has(tasks, "提交年度预算方案"));
		assertFalse(has(tasks, "整理本季度销售数据"));
		assertEquals("完成任务", ((android.widget.TextView) tasks.findViewById(R.id.title)).getText().toString());
		Work.tapRow(pull, 2);
		Session.waitFor("the supervised list", () -> has(tasks, "完成产品演示文档"));
		assertFalse(has(tasks, "提交年度预算方案"));
	}

	/** The colour of a task row's progress ring. */
	private static int ring(android.view.View row) throws Exception {
		java.lang.reflect.Field f = com.eltavik.emaster.widget.RoundProgressBar.class.getDeclaredField("roundProgressColor");
		f.setAccessible(true);
		return f.getInt(row.findViewById(R.id.roundProgressBar));
	}

	@Test
	public void aLateTasksRedRingIsNotKeptWhenItsRowShowsAnOnTimeTask() throws Exception {
		Work.task("补交上月报销单", "101", "101", "").addProperty("EndTime", "2026-02-10T18:00:00");
		UiPersonalTask tasks = Work.tile(Work.start(), 0);
		Session.waitFor("both tasks", () -> has(tasks, "补交上月报销单") && has(tasks, "整理本季度销售数据"));
		ListView l = list(tasks);
		android.view.View row = l.getAdapter().getView(Work.rowOf(l, R.id.content, "补交上月报销单"), null, l);
		assertEquals(tasks.getResources().getColor(R.color.red), ring(row));
		int onTime = Work.rowOf(l, R.id.content, "整理本季度销售数据");
		assertEquals(ring(l.getAdapter().getView(onTime, null, l)), ring(l.getAdapter().getView(onTime, row, l)));
	}

	@Test
	public void theBottomBarSwitchesToLaterTasks() {
		UiPersonalTask tasks = Work.tile(Work.start(), 0);
		Session.waitFor("today's list", () -> Work.rows(list(tasks)) > 0);
		Session.click(tasks, R.id.tomorrow_todo_layout);
		Session.waitFor("the later list", () -> has(tasks, "拜访华东贸易客户"));
		assertFalse(has(tasks, "整理本季度销售数据"));
	}

	@Test
	public void aColleaguesTasksAreShownWithoutTheAddButton() {
		UiPersonalTask tasks = Work.tile(Work.start(), 0);
		Session.waitFor("my list", () -> Work.rows(list(tasks)) > 0);
		Session.click(tasks, R.id.member_layout);
		android.content.Intent pick = Session.nextStarted();
		UiMemberChoice choice = Session.open(pick);
		Work.tapRow((ListView) choice.findViewById(R.id.member_list), 2);
		Work.answer(tasks, pick, choice);
		Session.waitFor("张伟's to-do list", () -> Work.rowOf(list(tasks), R.id.content, "完成产品演示文档") >= 0);
		assertEquals(-1, Work.rowOf(list(tasks), R.id.content, "整理本季度销售数据"));
		assertEquals("张伟", ((android.widget.TextView) tasks.findViewById(R.id.member_name)).getText().toString());
		assertEquals(android.view.View.INVISIBLE, tasks.findViewById(R.id.sliding_menu).getVisibility());
	}
}
