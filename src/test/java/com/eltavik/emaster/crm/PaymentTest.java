package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiContractDetails;
import com.eltavik.emaster.ui.UiPaymentPlan;
import com.eltavik.emaster.ui.UiPaymentRecords;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Payment plans and records of a contract, opened from the contract detail tabs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	static ListView list(Activity a) {
		return Crm.list(a, R.id.ui_paymentplan_list);
	}

	/** Taps a row and then the action of its popup (crm_pop_edit / crm_pop_del). */
	static void action(Activity a, int row, int id) {
		list(a).performItemClick(null, row, row);
		View pop = shadowOf(Session.app()).getLatestPopupWindow().getContentView();
		pop.findViewById(id).performClick();
	}

	static void restore(String kind, JsonObject... recs) {
		for (JsonObject r : recs) {
			StubServer.store().create(kind, r);
		}
	}

	@Test
	public void plansListAddEditDelete() {
		JsonObject pp1 = StubServer.store().get("PayPlan", "pp1").deepCopy(), pp2 = StubServer.store().get("PayPlan", "pp2").deepCopy();
		try {
			UiContractDetails d = ContractTest.detail();
			Session.click(d, R.id.clientSignlayout);
			UiPaymentPlan ui = Session.follow();
			assertEquals("k1", ui.getIntent().getStringExtra("cid"));
			ListView l = list(ui);
			Session.waitFor("the plans", () -> ChanceTest.rows(l).contains("2026-07-01  (2期)"));
			String rows = ChanceTest.rows(l);
			assertTrue(rows, rows.contains("2026-04-01  (1期)") && rows.contains("已回款") && rows.contains("应收：20000") && rows.contains("实收：20000"));
			assertTrue(rows, rows.contains("应收：28000") && rows.contains("未回款"));

			// add
			Session.click(ui, R.id.ui_paymentplan_more);
			Activity f = ChanceTest.form(Session.follow());
			Crm.fill(f, "金额（必填）", "5000");
			ChanceTest.choose(f, "期次", "3期");
			Session.click(f, R.id.uinewaddress_send);
			Session.waitFor("saved", f::isFinishing);
			assertEquals("新建回款计划成功", Session.toast());
			JsonObject p = StubServer.store().find("PayPlan", "Count", "3");
			assertEquals("k1", p.get("ContractId").getAsString());
			assertEquals(5000, p.get("Price").getAsLong());
			assertEquals("101", p.get("OwnerId").getAsString());
			StubServer.store().delete("PayPlan", p.get("Id").getAsString());

			// edit the second plan: prefilled, saved to its own contract, keeping its period
			action(ui, 1, R.id.crm_pop_edit);
			Activity e = Session.follow();
			Session.waitFor("the plan", () -> ChanceTest.edit(e, "金额（必填）").getText().toString().equals("28000"));
			Crm.fill(e, "金额（必填）", "29000");
			Session.click(e, R.id.uinewaddress_send);
			Session.waitFor("saved", e::isFinishing);
			assertEquals("修改回款计划成功", Session.toast());
			assertEquals(29000, StubServer.store().get("PayPlan", "pp2").get("Price").getAsLong());
			assertEquals("k1", StubServer.store().get("PayPlan", "pp2").get("ContractId").getAsString());
			assertEquals("2", StubServer.store().get("PayPlan", "pp2").get("Count").getAsString());

			// delete the first
			action(ui, 0, R.id.crm_pop_del);
			Session.waitFor("deleted", () -> "删除成功".equals(Session.toast()));
			assertNull(StubServer.store().get("PayPlan", "pp1"));
		} finally {
			restore("PayPlan", pp1, pp2);
		}
	}

	@Test
	public void recordsListAddEditDelete() {
		JsonObject pr1 = StubServer.store().get("PayRecord", "pr1").deepCopy();
		try {
			UiContractDetails d = ContractTest.detail();
			Session.click(d, R.id.clientaddresslayout);
			UiPaymentRecords ui = Session.follow();
			ListView l = list(ui);
			Session.waitFor("the records", () -> ChanceTest.rows(l).contains("2026-04-02  (1期)"));
			String rows = ChanceTest.rows(l);
			assertTrue(rows, rows.contains("已开票") && rows.contains("电汇") && rows.contains("20000"));

			// add: not invoiced, paid in cash
			Session.click(ui, R.id.ui_paymentplan_more);
			Activity f = ChanceTest.form(Session.follow());
			Crm.fill(f, "金额（必填）", "7000");
			ChanceTest.choose(f, "期次（必填）", "2期");
			ChanceTest.choose(f, "支付方式", "现金");
			Crm.row(f, "是否开发票").findViewById(R.id.editcheck_item_radioButton2).performClick();
			Session.click(f, R.id.uinewaddress_send);
			Session.waitFor("saved", f::isFinishing);
			assertEquals("新建回款记录成功", Session.toast());
			JsonObject r = StubServer.store().find("PayRecord", "Count", "2");
			assertEquals("k1", r.get("ContractId").getAsString());
			assertEquals("2", r.get("PayType").getAsString());
			assertEquals(false, r.get("IsBill").getAsBoolean());
			StubServer.store().delete("PayRecord", r.get("Id").getAsString());

			// edit
			action(ui, 0, R.id.crm_pop_edit);
			Activity e = Session.follow();
			Session.waitFor("the record", () -> ChanceTest.edit(e, "金额（必填）").getText().toString().equals("20000"));
			Crm.fill(e, "金额（必填）", "19000");
			Session.click(e, R.id.uinewaddress_send);
			Session.waitFor("saved", e::isFinishing);
			assertEquals("修改回款记录成功", Session.toast());
			assertEquals(19000, StubServer.store().get("PayRecord", "pr1").get("Price").getAsLong());
			assertEquals("4", StubServer.store().get("PayRecord", "pr1").get("PayType").getAsString()); // 电汇 kept

			// delete
			action(ui, 0, R.id.crm_pop_del);
			Session.waitFor("deleted", () -> "删除成功".equals(Session.toast()));
			assertNull(StubServer.store().get("PayRecord", "pr1"));
		} finally {
			restore("PayRecord", pr1);
		}
	}

	@Test
	public void aPlanAndARecordOfAFormerColleagueOpenForEditing() {
		JsonObject pp2 = StubServer.store().get("PayPlan", "pp2").deepCopy(), pr1 = StubServer.store().get("PayRecord", "pr1").deepCopy();
		try {
			StubServer.store().get("PayPlan", "pp2").addProperty("OwnerId", "109");
			StubServer.store().get("PayRecord", "pr1").addProperty("OwnerId", "109");
			UiContractDetails d = ContractTest.detail();
			Session.click(d, R.id.clientSignlayout);
			UiPaymentPlan plans = Session.follow();
			Session.waitFor("the plans", () -> ChanceTest.rows(list(plans)).contains("2026-07-01  (2期)"));
			action(plans, 1, R.id.crm_pop_edit);
			Activity e = Session.follow();
			Session.waitFor("the plan", () -> ChanceTest.edit(e, "金额（必填）").getText().toString().equals("28000"));
			Session.click(d, R.id.clientaddresslayout);
			UiPaymentRecords records = Session.follow();
			Session.waitFor("the records", () -> ChanceTest.rows(list(records)).contains("2026-04-02  (1期)"));
			action(records, 0, R.id.crm_pop_edit);
			Activity r = Session.follow();
			Session.waitFor("the record", () -> ChanceTest.edit(r, "金额（必填）").getText().toString().equals("20000"));
		} finally {
			restore("PayPlan", pp2);
			restore("PayRecord", pr1);
		}
	}
}
