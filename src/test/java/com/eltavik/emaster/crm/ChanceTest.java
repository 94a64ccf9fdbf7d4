package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiChance;
import com.eltavik.emaster.ui.UiChanceDetails;
import com.eltavik.emaster.ui.UiNewChance;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sales chances: list, views, filters, subordinates, create. */
@RunWith(RobolectricTestRunner.class)
public class ChanceTest {

	/** Each row's text, one line per row. */
	static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			b.append(Crm.text(l.getAdapter().getView(i, null, l)).replace('\n', ' ')).append('\n');
		}
		return b.toString();
	}

	/** Waits until the list shows exactly these names, in this order (rows start with the name). */
	static void waitRows(ListView l, String what, String... names) {
		try {
			waitNames(l, what, names);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; shown: " + rows(l).replace('\n', '|'));
		}
	}

	private static void waitNames(ListView l, String what, String... names) {
		Session.waitFor(what, () -> {
			String[] r = rows(l).isEmpty() ? new String[0] : rows(l).split("\n");
			if (r.length != names.length) {
				return false;
			}
			for (int i = 0; i < r.length; i++) {
				if (!r[i].contains(names[i] + " ")) {
					return false;
				}
			}
			return true;
		});
	}

	static UiChance chances() {
		UiChance ui = Crm.module(Crm.open(Session.signIn()), 102);
		waitRows(Crm.list(ui, R.id.client_list1), "my chances", "华东二期", "华东ERP升级");
		return ui;
	}

	/** Taps the drop panel row (client_linearlayout) with this label. */
	static void panel(Activity ui, String label) {
		LinearLayout p = (LinearLayout) ui.findViewById(R.id.client_linearlayout);
		for (int i = 0; i < p.getChildCount(); i++) {
			if (Crm.text(p.getChildAt(i)).trim().equals(label)) {
				p.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no panel row " + label + " in " + Crm.text(p));
	}

	// ---- form helpers (UiNewChance, UiNewContract) ----

	/** Waits until the form is built and can be sent. */
	static <T extends Activity> T form(T f) {
		Session.waitFor("the form", () -> f.findViewById(R.id.uinewaddress_send).isClickable()
				&& ((ViewGroup) f.findViewById(R.id.newaddress_editlayout)).getChildCount() > 0);
		return f;
	}

	static TextView edit(Activity f, String name) {
		return Crm.row(f, name).findViewById(R.id.edittext_item_edit);
	}

	static String shown(Activity f, String name) {
		return ((TextView) Crm.row(f, name).findViewById(R.id.edittag_item_check)).getText().toString();
	}

	/** Opens a picker row and taps the entry with this text. */
	static void choose(Activity f, String name, String item) {
		Crm.row(f, name).findViewById(R.id.edittag_item_check).performClick();
		ListView l = (ListView) f.findViewById(R.id.newaddress_checklist);
		for (int p = 0; p < l.getAdapter().getCount(); p++) {
			if (Crm.text(l.getAdapter().getView(p, null, l)).trim().equals(item)) {
				l.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no entry " + item + " under " + name);
	}

	/** Opens a date row's picker and confirms y-m-d (month 1-based). */
	static void date(FragmentActivity f, String name, int y, int m, int d) {
		Crm.row(f, name).findViewById(R.id.edittag_item_check).performClick();
		Session.settle(50);
		CalendarDatePickerDialog dlg = (CalendarDatePickerDialog) f.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
		assertNotNull("date picker", dlg);
		dlg.onDayOfMonthSelected(y, m - 1, d);
		clickText(dlg.getView(), "确定");
		Session.settle(50);
	}

	/** Taps the view showing this text, or its nearest parent that listens for taps. */
	static boolean clickText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
				if (t.hasOnClickListeners()) {
					return t.performClick();
				}
			}
			return false;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- tests ----

	@Test
	public void myChancesAreListedWithStageAndOwner() {
		UiChance ui = chances();
		String rows = rows(Crm.list(ui, R.id.client_list1));
		assertTrue(rows, rows.contains("销售金额：50000 客户：华东贸易 预计签单日期：2026-05-20 负责人：王明"));
		assertTrue(rows, rows.contains("需求确定"));
		// a row opens the detail with the chance and its customer
		Crm.list(ui, R.id.client_list1).performItemClick(null, 1, 1);
		Intent in = Session.nextStarted();
		assertEquals(UiChanceDetails.class.getName(), in.getComponent().getClassName());
		assertEquals("ch1", in.getStringExtra("id"));
		assertEquals("c1", in.getStringExtra("clientid"));
	}

	@Test
	public void viewsFollowedReviewedAndVoid() {
		UiChance ui = chances();
		ListView l = Crm.list(ui, R.id.client_list1);
		Crm.menu(ui, R.id.poplinear1);
		waitRows(l, "followed", "华东二期");
		assertEquals("我关注的", ((TextView) ui.findViewById(R.id.client_title)).getText().toString());
		Crm.menu(ui, R.id.poplinear4);
		waitRows(l, "to review", "北方设备采购");
		Crm.menu(ui, R.id.poplinear5);
		waitRows(l, "void", "华东耗材");
		assertEquals("作废的机会", ((TextView) ui.findViewById(R.id.client_title)).getText().toString());
	}

	@Test
	public void filterByStageAndByTimeRange() {
		UiChance ui = chances();
		ListView l = Crm.list(ui, R.id.client_list1);
		Session.click(ui, R.id.crm_Screeningbtn);
		// enabled stages only, after 全部
		String labels = Crm.text(ui.findViewById(R.id.client_linearlayout));
		assertTrue(labels, labels.contains("谈判审核 (80%)") && !labels.contains("旧阶段"));
		panel(ui, "谈判审核 (80%)");
		waitRows(l, "stage 谈判审核", "华东二期");
		Session.click(ui, R.id.crm_Screeningbtn);
		panel(ui, "全部");
		waitRows(l, "all stages", "华东二期", "华东ERP升级");

		Session.click(ui, R.id.crm_timebtn);
		panel(ui, "2026年上半年");
		waitRows(l, "due in the first half", "华东ERP升级");
		Session.click(ui, R.id.crm_timebtn);
		panel(ui, "2026年下半年");
		waitRows(l, "due in the second half", "华东二期");
	}

	@Test
	public void subordinatesChancesAndOneSubordinate() {
		UiChance ui = chances();
		ListView l = Crm.list(ui, R.id.client_list1);
		Crm.menu(ui, R.id.poplinear3);
		waitRows(l, "all subordinates'", "北方设备采购");
		assertEquals(View.VISIBLE, ui.findViewById(R.id.client_member_layout).getVisibility());
		Session.click(ui, R.id.client_member_layout);
		CustomerListTest.pick(ui, Session.follow(), "李娜");
		waitRows(l, "李娜's (none)");
		Session.waitFor("the empty note", () -> Crm.text(ui.findViewById(R.id.nomsglayout)).contains("你还没有机会，点击创建")
				&& ui.findViewById(R.id.client_list1).getVisibility() == View.GONE);
		assertEquals("李娜", ((TextView) ui.findViewById(R.id.client_member_name)).getText().toString());
		Session.click(ui, R.id.client_member_layout);
		CustomerListTest.pick(ui, Session.follow(), "张伟");
		waitRows(l, "张伟's", "北方设备采购");
		assertEquals(View.VISIBLE, ui.findViewById(R.id.client_list1).getVisibility());
	}

	@Test
	public void createChance() {
		try {
			create();
		} finally {
			JsonObject c = StubServer.store().find("Chance", "Name", "华东三期");
			StubServer.store().delete("Chance", c == null ? null : c.get("Id").getAsString());
		}
	}

	private void create() {
		UiChance ui = chances();
		Session.click(ui, R.id.client_plus);
		UiNewChance f = form(Session.follow());
		Crm.fill(f, "机会名称(必填)", "华东三期");
		Crm.fill(f, "预计金额(必填)", "66000");
		choose(f, "客户名称(必填)", "华东贸易");
		choose(f, "销售阶段(必填)", "方案报价(60%)");
		Crm.fill(f, "需求说明", "扩容");
		Session.click(f, R.id.uinewaddress_send);
		Session.waitFor("saved", f::isFinishing);
		assertEquals("新建机会成功", Session.toast());
		assertEquals(5, shadowOf(f).getResultCode());
		JsonObject c = StubServer.store().find("Chance", "Name", "华东三期");
		assertEquals("c1", c.get("CustId").getAsString());
		assertEquals("s3", c.get("StageId").getAsString());
		assertEquals(66000, c.get("Price").getAsLong());
		assertEquals("101", c.get("OwnerId").getAsString());
		assertEquals("t11a", c.getAsJsonArray("Tags").get(0).getAsJsonObject().get("ItemId").getAsString());
		// the list shows it when it comes back
		shadowOf(ui).receiveResult(shadowOf(ui).getNextStartedActivityForResult().intent, 5, null);
		ui.onResume();
		Session.waitFor("the new row", () -> rows(Crm.list(ui, R.id.client_list1)).contains("华东三期"));
	}

	@Test
	public void formRulesStageRequiredDatesOrderedServerMessageShown() {
		UiChance ui = chances();
		Session.click(ui, R.id.client_plus);
		UiNewChance f = form(Session.follow());
		Crm.fill(f, "机会名称(必填)", "无阶段");
		Crm.fill(f, "预计金额(必填)", "100");
		choose(f, "客户名称(必填)", "华东贸易");
		Session.click(f, R.id.uinewaddress_send);
		assertEquals("请完成表单", Session.toast());
		// the close date cannot come before the discovery date
		date(f, "发现时间(必填)", 2026, 3, 10);
		date(f, "预计成交日期(必填)", 2026, 3, 1);
		assertEquals("预计成交时间不能小于发现时间(必填)", Session.toast());
		assertEquals("2026-03-10", shown(f, "发现时间(必填)"));
		// a discovery date after the close date moves the close date along
		date(f, "发现时间(必填)", 2099, 4, 2);
		assertEquals("2099-04-02", shown(f, "预计成交日期(必填)"));
		// the server's refusal is shown as it says
		choose(f, "销售阶段(必填)", "初步接洽(10%)");
		Crm.fill(f, "预计金额(必填)", "12x");
		Session.click(f, R.id.uinewaddress_send);
		Session.waitFor("the server's message", () -> "预计金额无效".equals(Session.toast()));
		assertFalse(f.isFinishing());
		assertEquals(null, StubServer.store().find("Chance", "Name", "无阶段"));
	}
}
