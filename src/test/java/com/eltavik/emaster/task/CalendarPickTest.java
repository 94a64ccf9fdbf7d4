package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.Briefreport;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiDailyReport;
import com.eltavik.emaster.ui.UiMemberChoice;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Picking days, weeks and months from the report's and the briefing's calendars. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPickTest {
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	/** Day d of the month months away from this one, as yyyy-MM-dd. */
	private static String day(int months, int d) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DAY_OF_MONTH, d);
		return DAY.format(c.getTime());
	}

	/** Grid cell of day d in the month months away (Sunday-first grid, leading days of the month before). */
	private static int cell(int months, int d) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return c.get(Calendar.DAY_OF_WEEK) - 1 + d - 1;
	}

	private static String text(FragmentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The grid of the pager's current page, once it has its days. */
	private static GridView grid(FragmentActivity a, int pager, int gridId) {
		ViewPager p = (ViewPager) a.findViewById(pager);
		String pos = String.valueOf(p.getCurrentItem());
		GridView[] g = new GridView[1];
		Session.waitFor("the days of page " + pos, () -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (f != null && f.getView() != null && f.getArguments() != null && pos.equals(f.getArguments().getString("pos"))) {
					g[0] = (GridView) f.getView().findViewById(gridId);
				}
			}
			return g[0] != null && g[0].getAdapter() != null;
		});
		return g[0];
	}

	/** Whether day d's cell, in the grid of the month months away, has the red circle of a report. */
	private static boolean red(GridView days, int months, int d) {
		android.graphics.drawable.Drawable bg = days.getAdapter().getView(cell(months, d), null, days).findViewById(R.id.daily_num).getBackground();
		return bg != null && org.robolectric.Shadows.shadowOf(bg).getCreatedFromResId() == R.drawable.circle_red_bg;
	}

	private static void summary(String member, String date, String content) {
		JsonObject s = new JsonObject();
		s.addProperty("Member", member);
		s.addProperty("MemberName", StubServer.store().get("Member", member).get("Name").getAsString());
		s.addProperty("DateTime", date);
		s.addProperty("Content", content);
		s.addProperty("SelfQuestioning", "");
		s.addProperty("AdvanceDefeat", "");
		s.addProperty("Mood", 7);
		s.addProperty("Type", 0);
		s.addProperty("Status", 0);
		StubServer.store().create("Summary", s);
	}

	/** Tasks of member created in [start, end), as the briefing's "新建" count shows them. */
	private static String made(String member, String start, String end) {
		return StubServer.store().list("Task", t -> t.get("Executor").getAsString().equals(member)
				&& t.get("CreateTime").getAsString().substring(0, 10).compareTo(start) >= 0
				&& t.get("CreateTime").getAsString().substring(0, 10).compareTo(end) < 0).size() + "个";
	}

	private static void createdOn(String content, String executor, String date) {
		Work.task(content, "101", executor, "").addProperty("CreateTime", date + "T10:00:00");
	}

	@Test
	public void aDayPickedFromTheCalendarShowsItsReport() {
		summary("101", day(0, 1), "月初盘点库存");
		summary("101", day(-1, 10), "拜访了三家客户");
		UiDailyReport r = DailyReportTest.open();
		String title = text(r, R.id.daily_date_title);
		Session.click(r, R.id.calendar_icon);
		GridView days = grid(r, R.id.daily_clendar_viewPager, R.id.calendar_day_gridView);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (today < Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) {
			Work.tapRow(days, cell(0, today + 1));
			assertEquals("不可查看未来日期", Session.toast());
			assertEquals(title, text(r, R.id.daily_date_title));
			// the refused day is not kept: the previous day is yesterday
			Session.click(r, R.id.last_day_layout);
			assertEquals("(" + day(0, today - 1) + ")", text(r, R.id.daily_date_title));
		}
		Work.tapRow(days, cell(0, 1));
		Session.waitFor("the 1st's report", () -> "月初盘点库存".equals(text(r, R.id.work_summary)));
		assertEquals("(" + day(0, 1) + ")", text(r, R.id.daily_date_title));
		// an earlier month: its page fetches the month itself
		Session.click(r, R.id.calendar_icon);
		Session.click(r, R.id.daily_left_arrow);
		assertEquals(day(-1, 1).substring(0, 4) + "年" + Integer.parseInt(day(-1, 1).substring(5, 7)) + "月",
				text(r, R.id.daily_calendar_title));
		assertTrue(red(grid(r, R.id.daily_clendar_viewPager, R.id.calendar_day_gridView), -1, 10));
		// the month before loads its own days; back here the 10th keeps its colour
		Session.click(r, R.id.daily_left_arrow);
		grid(r, R.id.daily_clendar_viewPager, R.id.calendar_day_gridView);
		Session.click(r, R.id.daily_right_arrow);
		assertTrue(red(grid(r, R.id.daily_clendar_viewPager, R.id.calendar_day_gridView), -1, 10));
		Work.tapRow(grid(r, R.id.daily_clendar_viewPager, R.id.calendar_day_gridView), cell(-1, 10));
		Session.waitFor("last month's report", () -> "拜访了三家客户".equals(text(r, R.id.work_summary)));
		assertEquals("(" + day(-1, 10) + ")", text(r, R.id.daily_date_title));
	}

	@Test
	public void theBriefingCountsAPickedDayWeekOrMonth() throws Exception {
		createdOn("月初例会纪要", "101", day(0, 1));
		createdOn("第二周周报", "101", day(0, 9));
		Calendar mon = Calendar.getInstance();
		mon.setTime(DAY.parse(day(0, 1)));
		mon.add(Calendar.DATE, -((mon.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		Calendar sun = (Calendar) mon.clone();
		sun.add(Calendar.DATE, 6);
		// another day of the 1st's week, so the week counts more than the day
		Calendar other = (Calendar) mon.clone();
		other.add(Calendar.DATE, DAY.format(mon.getTime()).equals(day(0, 1)) ? 1 : 0);
		createdOn("本周客户回访", "101", DAY.format(other.getTime()));
		Briefreport b = Work.tile(Work.start(), 4);
		TextView added = (TextView) b.findViewById(R.id.brief_num_1);
		String today = DAY.format(new Date());
		String tomorrow = nextDay(today);
		Session.waitFor("today's counts", () -> made("101", today, tomorrow).equals(added.getText().toString()));
		// a day
		Session.click(b, R.id.brief_calendar_icon);
		GridView days = grid(b, R.id.brief_clendar_viewPager, R.id.calendar_day_gridView);
		int now = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (now < Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) {
			Work.tapRow(days, cell(0, now + 1));
			assertEquals("不可统计未来日期", Session.toast());
		}
		Work.tapRow(days, cell(0, 1));
		assertEquals(day(0, 1), text(b, R.id.brief_range_date));
		Session.waitFor("the 1st's counts", () -> made("101", day(0, 1), day(0, 2)).equals(added.getText().toString()));
		// the week (Monday to Sunday) around a day
		b.findViewById(R.id.week_btn).performClick();
		Session.click(b, R.id.brief_calendar_icon);
		Work.tapRow(grid(b, R.id.brief_clendar_viewPager, R.id.calendar_day_gridView), cell(0, 1));
		SimpleDateFormat md = new SimpleDateFormat("M月d日");
		assertEquals(md.format(mon.getTime()) + "-" + md.format(sun.getTime()), text(b, R.id.brief_range_date));
		String start = DAY.format(mon.getTime());
		String end = DAY.format(sun.getTime());
		Session.waitFor("the week's counts", () -> made("101", start, end).equals(added.getText().toString()));
		// a month of this year
		b.findViewById(R.id.month_btn).performClick();
		Session.click(b, R.id.brief_calendar_icon);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		GridView months = grid(b, R.id.brief_month_viewPager, R.id.calendar_month_gridView);
		if (month < 12) {
			Work.tapRow(months, month);
			assertEquals("不可查看未来月份", Session.toast());
		}
		Work.tapRow(months, month - 1);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年" + month + "月", text(b, R.id.brief_range_date));
		String last = day(0, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
		Session.waitFor("the month's counts", () -> made("101", day(0, 1), last).equals(added.getText().toString()));
	}

	@Test
	public void aDayIsTappedAfterTheScreenTurns() {
		com.eltavik.emaster.attendance.AttendanceTest.tile(Work.start(), 4);
		org.robolectric.android.controller.ActivityController<Briefreport> c = Robolectric.buildActivity(Briefreport.class, Session.nextStarted()).setup();
		Session.click(c.get(), R.id.brief_calendar_icon);
		grid(c.get(), R.id.brief_clendar_viewPager, R.id.calendar_day_gridView);
		// the screen turns: its pages come back without the briefing's listener
		Briefreport b = c.recreate().get();
		Session.click(b, R.id.brief_calendar_icon);
		Work.tapRow(grid(b, R.id.brief_clendar_viewPager, R.id.calendar_day_gridView), cell(0, 1));
		assertEquals(false, b.isFinishing());
	}

	private static String nextDay(String d) throws java.text.ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(DAY.parse(d));
		c.add(Calendar.DATE, 1);
		return DAY.format(c.getTime());
	}

	@Test
	public void theBriefingOfAColleague() throws Exception {
		String today = DAY.format(new Date());
		createdOn("李娜今天的任务", "102", today);
		Briefreport b = Work.tile(Work.start(), 4);
		Session.click(b, R.id.brief_member_layout);
		Intent pick = Session.nextStarted();
		UiMemberChoice choice = Session.open(pick);
		Work.tapRow((ListView) choice.findViewById(R.id.member_list), 1);
		Work.answer(b, pick, choice);
		assertEquals("李娜", text(b, R.id.brieft_member_name));
		TextView added = (TextView) b.findViewById(R.id.brief_num_1);
		String expect = made("102", today, nextDay(today));
		Session.waitFor("李娜's counts", () -> expect.equals(added.getText().toString()));
		assertEquals(false, "0个".equals(expect));
	}
}
