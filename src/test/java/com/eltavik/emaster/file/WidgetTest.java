package com.eltavik.emaster.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiNewTask;
import com.eltavik.emaster.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Shared widgets as the screens use them: the date wheels of the new task form. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	static void wheels(View v, List<WheelView> out) {
		if (v instanceof WheelView) {
			out.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				wheels(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A finger dragging down the list from y0 to y1. */
	static void drag(View v, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** Client rows (the list's load-more footer left out). */
	static List<String> clientNames(android.widget.ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int p = 0; lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++) {
			String row = com.eltavik.emaster.crm.Crm.text(lv.getAdapter().getView(p, null, lv));
			if (row.contains("负责人")) {
				out.add(row);
			}
		}
		return out;
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndPullingDownReloads() {
		com.eltavik.stub.Store store = com.eltavik.stub.StubServer.store();
		List<String> added = new ArrayList<String>();
		try {
			// twelve more clients of mine: more than the list's page of 10
			for (int i = 0; i < 12; i++) {
				com.google.gson.JsonObject c = store.find("Customer", "ShortName", "华东贸易").deepCopy();
				c.addProperty("Id", "pull" + i);
				c.addProperty("ShortName", "新客户" + (char) ('A' + i));
				store.create("Customer", c);
				added.add("pull" + i);
			}
			com.eltavik.emaster.ui.UIClirent ui = com.eltavik.emaster.crm.Crm.module(com.eltavik.emaster.crm.Crm.open(Session.signIn()), 100);
			com.eltavik.emaster.RefreshListView.PullToRefreshListView pull = ui.findViewById(R.id.client_list1);
			android.widget.ListView lv = pull.getRefreshableView();
			Session.waitFor("the first page", () -> clientNames(lv).size() == 10);
			// scrolled to the end: the next page is appended
			lv.setSelection(9);
			Session.settle(100);
			pull.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Session.waitFor("the second page", () -> clientNames(lv).size() > 10);
			String all = clientNames(lv).toString();
			for (int i = 0; i < 12; i++) {
				assertTrue(all, all.contains("新客户" + (char) ('A' + i)));
			}
			assertTrue(all.contains("华东贸易"));
			// the new clients are gone from the server: pulling down shows the list as it is now
			for (String id : added) {
				store.delete("Customer", id);
			}
			lv.setSelection(0);
			Session.settle(100);
			drag(pull, 20, 600);
			Session.waitFor("the reloaded list", () -> !clientNames(lv).toString().contains("新客户"));
			assertTrue(clientNames(lv).toString().contains("华东贸易"));
		} finally {
			for (String id : added) {
				store.delete("Customer", id);
			}
		}
	}

	@Test
	public void theStartDateIsPickedOnWheelsAndDaysFollowTheMonth() {
		UiMain main = Session.signIn();
		AttendanceTest.tile(main, 0);
		Session.click(Session.follow(), R.id.sliding_menu);
		Intent started = Session.nextStarted();
		UiNewTask n = Session.open(started);
		Session.click(n, R.id.new_start_date);
		PopupWindow pop = shadowOf(Session.app()).getLatestPopupWindow();
		List<WheelView> w = new ArrayList<WheelView>();
		wheels(pop.getContentView(), w);
		assertEquals(5, w.size());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// next year, the 31st, then February: the day wheel keeps only February's 28 days
		w.get(0).setSelection(w.get(0).getSelectedItemPosition() + 1);
		w.get(1).setSelection(0);
		w.get(2).setSelection(30);
		Session.settle(100);
		w.get(1).setSelection(1);
		w.get(3).setSelection(9);
		w.get(4).setSelection(5);
		Session.settle(100);
		assertEquals(28, w.get(2).getAdapter().getCount());
		TextView ok = UploadTest.findText(pop.getContentView(), "确定");
		ok.performClick();
		Session.settle(100);
		String expected = (year + 1) + "-02-28  09:05";
		assertEquals(expected, ((TextView) n.findViewById(R.id.new_start_date)).getText().toString());
		assertFalse(pop.isShowing());
	}
}
