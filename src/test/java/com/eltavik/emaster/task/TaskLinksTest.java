package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.DialogChooseTaskLevel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiTaskDetails;
import com.eltavik.emaster.ui.UiTaskTrends;
import com.eltavik.stub.StubServer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;

/** History, progress chart, discussion and level dialog reached from a task's details. */
@RunWith(RobolectricTestRunner.class)
public class TaskLinksTest {

	@Test
	public void theHistoryListsTheTasksChangesNewestFirst() {
		UiTaskDetails d = TaskDetailsTest.open(StubServer.store().get("Task", "t1"));
		Session.click(d, R.id.task_trends);
		UiTaskTrends trends = Session.follow();
		FrameLayout frame = (FrameLayout) trends.findViewById(R.id.listFrameLayout);
		ListView list = ((PullToRefreshListView) frame.getChildAt(0)).getRefreshableView();
		Session.waitFor("the history", () -> Work.rows(list) >= 2);
		assertEquals("王明 将进度修改为30%", Work.rowText(list, 0, R.id.one_status_content));
		assertEquals("01/06", Work.rowText(list, 0, R.id.one_status_date));
		assertEquals("10:00", Work.rowText(list, 0, R.id.one_status_time));
	}

	@Test
	public void theProgressChartNeedsPastDays() {
		UiTaskDetails d = TaskDetailsTest.open(StubServer.store().get("Task", "t1"));
		Session.click(d, R.id.task_progress);
		Activity chart = Session.follow();
		Session.settle(1500);
		assertNotEquals("没有足够数据绘制图表", Session.toast());
		assertNotEquals("请求异常", Session.toast());
		chart.finish();
		// a task that starts in the future has no fact yet
		Intent i = new Intent(d, com.eltavik.emaster.ui.UiTaskProgress.class);
		i.putExtra("TaskId", "t2");
		Session.open(i);
		Session.waitFor("the refusal", () -> "没有足够数据绘制图表".equals(Session.toast()));
	}

	@Test
	public void theProgressChartOfATaskEndingAfterTodayHasAFactForEveryDay() throws Exception {
		JsonObject t = Work.task("跟进展会线索", "101", "101", "");
		t.addProperty("StartTime", LocalDate.now().minusDays(2) + "T09:00:00");
		t.addProperty("EndTime", LocalDate.now().plusDays(5) + "T18:00:00");
		UiTaskDetails d = TaskDetailsTest.open(t);
		Session.click(d, R.id.task_progress);
		LineChart chart = (LineChart) Session.follow().findViewById(R.id.chart);
		Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		Session.waitFor("the chart's data", () -> data.get(chart) != null);
		assertEquals(8, ((LineData) data.get(chart)).getXVals().size());
		assertEquals(8, ((LineData) data.get(chart)).getDataSets().get(0).getEntries().size());
	}

	@Test
	public void discussionAndLevelDialogAreOpenedWithTheTask() {
		UiTaskDetails d = TaskDetailsTest.open(StubServer.store().get("Task", "t1"));
		Session.click(d, R.id.task_talk);
		Intent talk = Session.nextStarted();
		assertEquals("com.eltavik.emaster.addressbook.ui.UiMessage", talk.getComponent().getClassName());
		assertEquals("t1", talk.getStringExtra("id"));
		assertEquals(C.CHAT_TASK, talk.getStringExtra("url"));
		assertEquals("整理本季度销售数据", talk.getStringExtra("name"));
		Session.click(d, R.id.task_level_flag_text);
		DialogChooseTaskLevel level = Session.follow();
		Session.click(level, R.id.level_2);
		assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
		assertEquals(2, shadowOf(level).getResultIntent().getIntExtra("FLAG", 0));
	}
}
