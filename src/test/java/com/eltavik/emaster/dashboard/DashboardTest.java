package com.eltavik.emaster.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiCRM;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiPan;
import com.eltavik.emaster.widget.funnelview;
import com.eltavik.stub.StubServer;
import com.eltavik.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;

/** CRM home: the month's figures, the manual field sign-in, the sales funnel and the dashboard counts. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Records this test adds (removed afterwards: other areas list the same kinds). */
	final java.util.List<String[]> added = new java.util.ArrayList<String[]>();

	JsonObject record(String kind, String dateField, String date, long price, String owner) {
		JsonObject o = new JsonObject();
		o.addProperty("OwnerId", owner);
		o.addProperty(dateField, date);
		o.addProperty("Price", price);
		o.addProperty("StageId", "s1");
		StubServer.store().create(kind, o);
		added.add(new String[] {kind, Store.str(o, "Id")});
		return o;
	}

	@org.junit.After
	public void removeAdded() {
		for (String[] a : added) {
			StubServer.store().delete(a[0], a[1]);
		}
	}

	/** Sum of Price over the kind's records of 王明 and the members under him whose date field falls in this month. */
	static long thisMonth(String kind, String dateField) {
		String month = LocalDate.now().toString().substring(0, 7);
		long n = 0;
		for (JsonObject o : StubServer.store().list(kind, o -> Store.str(o, dateField).startsWith(month)
				&& Arrays.asList("101", "102", "103", "104").contains(Store.str(o, "OwnerId")))) {
			n += (long) Double.parseDouble(Store.str(o, "Price"));
		}
		return n;
	}

	@Test
	public void theCrmHomeShowsTheMonthAndSignsInInTheField() {
		Session.serve();
		String today = LocalDate.now().toString();
		record("Contract", "SignDate", today, 80000, "103"); // 张伟's, under 王明 (the home asks with haslower)
		record("Contract", "SignDate", today, 50000, ""); // nobody's
		record("PayRecord", "PayDate", today, 20000, "101");
		record("Chance", "EstDate", today, 30000, "101");
		UiMain main = Session.signIn();
		AttendanceTest.tile(main, "CRM");
		UiCRM crm = Session.follow();
		long target = thisMonth("Contract", "SignDate");
		long payment = thisMonth("PayRecord", "PayDate");
		Session.waitFor("the month's figures", () -> ("￥" + target).equals(text(crm, R.id.hetong)));
		assertEquals("￥" + payment, text(crm, R.id.shiji));
		assertEquals("￥" + thisMonth("Chance", "EstDate"), text(crm, R.id.yuji));
		assertEquals(String.format("%.1f", payment * 100.0 / target) + "%", text(crm, R.id.crm_frg_main_ringview_text));
		// 签到: the fix is handed to the app's own LocationInterface (AMap gives none here)
		Session.click(crm, R.id.crm_signin);
		mLocation.getInstance().getLocationInterface().reLocation("望京街道", 116.47, 39.98, null);
		Session.waitFor("the sign-in toast", () -> "手工签到成功".equals(Session.toast()));
		JsonObject l = StubServer.store().list("Location", o -> Store.str(o, "Member").equals("101")
				&& Store.str(o, "Address").equals("望京街道")).get(0);
		assertEquals("39.98,116.47", Store.str(l, "Location"));
	}

	@Test
	public void theFunnelAndTheDashboardCountThisMonth() throws Exception {
		Session.serve();
		record("Chance", "CreateDate", LocalDate.now().toString(), 12345, "101").addProperty("StageId", "s2");
		UiMain main = Session.signIn();
		AttendanceTest.tile(main, "CRM");
		UiCRM crm = Session.follow();
		Session.click(crm, R.id.crm_count);
		UiPan pan = Session.follow();
		funnelview funnel = (funnelview) pan.findViewById(R.id.funnelview);
		Session.waitFor("the funnel", () -> funnel.getVisibility() == View.VISIBLE);
		Field f = funnelview.class.getDeclaredField("text");
		f.setAccessible(true);
		String[] rows = (String[]) f.get(funnel);
		assertTrue(Arrays.toString(rows), Arrays.toString(rows).contains("需求确定(30%)  ￥12345"));
		assertFalse(Arrays.toString(rows), Arrays.toString(rows).contains("旧阶段")); // switched off
		// 仪表盘 from the title menu
		Session.click(pan, R.id.crm_pan_plus);
		PopupWindow menu = shadowOf(Session.app()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		Session.waitFor("the dashboard", () -> pan.findViewById(R.id.crm_pan_newchance) != null
				&& !text(pan, R.id.crm_pan_newchance).isEmpty());
		String month = LocalDate.now().toString().substring(0, 7);
		// 王明's own chances (he or a participant)
		java.util.function.Predicate<JsonObject> mine = o -> Store.str(o, "OwnerId").equals("101") || Store.str(o, "Involves").contains("\"101\"");
		assertEquals(String.valueOf(StubServer.store().list("Chance", o -> mine.test(o) && Store.str(o, "CreateDate").startsWith(month)).size()),
				text(pan, R.id.crm_pan_newchance));
		GridView grid = (GridView) pan.findViewById(R.id.crm_pan_grid);
		View chances = grid.getAdapter().getView(2, null, grid);
		assertEquals(String.valueOf(StubServer.store().list("Chance", mine).size()),
				((TextView) chances.findViewById(R.id.crm_pan_item_count)).getText().toString());
	}
}
