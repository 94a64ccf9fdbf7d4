package com.eltavik.emaster.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.ui.FragAttendance;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The month-year picker (MyDate) as the attendance month view uses it. */
@RunWith(RobolectricTestRunner.class)
public class MonthPickerTest {

	/** Opens the picker from the attendance title and returns it. */
	private static PopupWindow picker(FragAttendance a) {
		Session.click(a, R.id.calender);
		PopupWindow p = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		assertEquals(true, p.isShowing());
		return p;
	}

	/** Taps month m (1-12) of the picker's grid. */
	private static void month(PopupWindow p, int m) {
		GridView g = (GridView) p.getContentView().findViewById(R.id.mydategridView1);
		g.getAdapter().getView(m - 1, null, g).findViewById(R.id.textView1).performClick();
	}

	@Test
	public void aPickedMonthReloadsTheAttendanceAndTheFutureIsRefused() {
		UiMain main = Work.start();
		AttendanceTest.tile(main, 1);
		FragAttendance a = Session.follow();
		ListView days = (ListView) a.findViewById(R.id.frag_attendance_listView);
		Session.waitFor("this month's days", () -> days.getAdapter() != null);
		PopupWindow p = picker(a);
		month(p, 1);
		assertFalse(p.isShowing());
		TextView title = (TextView) a.findViewById(R.id.frag_attendance_title);
		Session.waitFor("January", () -> "1".equals(title.getText().toString()) && Work.rows(days) == 31);
		// next year: refused, the month stays
		p = picker(a);
		WheelView years = (WheelView) p.getContentView().findViewById(R.id.mydatelistView1);
		years.setSelection(years.getSelectedItemPosition() + 1, false);
		month(p, 1);
		assertEquals("时间无效", Session.toast());
		assertEquals("1", title.getText().toString());
	}
}
