package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.RecordDetailes;
import com.eltavik.emaster.ui.UiContract;
import com.eltavik.emaster.ui.UiContractDetails;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiNewContract;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contracts, and the "Contract" push that opens one. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

	static UiContract contracts() {
		UiContract ui = Crm.module(Crm.open(Session.signIn()), 103);
		ChanceTest.waitRows(Crm.list(ui, R.id.client_list1), "my contracts", "华东ERP合同");
		return ui;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens k1 (华东ERP合同) from the contract list. */
	static UiContractDetails detail() {
		UiContract ui = contracts();
		Crm.list(ui, R.id.client_list1).performItemClick(null, 0, 0);
		UiContractDetails d = Session.follow();
		Session.waitFor("the header", () -> "执行中".equals(text(d, R.id.clientdetails_trace).trim()));
		return d;
	}

	@Test
	public void myContractsAreListedAndOtherViews() {
		UiContract ui = contracts();
		ListView l = Crm.list(ui, R.id.client_list1);
		String rows = ChanceTest.rows(l);
		assertTrue(rows, rows.contains("合同金额：48000 已回款：20000 结束日期：2026-12-31"));
		assertTrue(rows, rows.contains("执行中") && rows.contains("回款计划 2  回款记录 1"));
		Session.click(ui, R.id.client_title);
		assertTrue(ChanceTest.clickText(shadowOf(Session.app()).getLatestPopupWindow().getContentView(), "我下属负责或参与的"));
		ChanceTest.waitRows(l, "subordinates'", "北方设备合同");
		Session.click(ui, R.id.client_title);
		assertTrue(ChanceTest.clickText(shadowOf(Session.app()).getLatestPopupWindow().getContentView(), "我关注的"));
		ChanceTest.waitRows(l, "followed (none)");
		Session.waitFor("the empty note", () -> Crm.text(ui.findViewById(R.id.nomsglayout)).contains("你还没有合同，点击创建")
				&& ui.findViewById(R.id.client_list1).getVisibility() == View.GONE);
	}

	@Test
	public void createContract() {
		try {
			UiContract ui = contracts();
			Session.click(ui, R.id.client_plus);
			UiNewContract f = ChanceTest.form(Session.follow());
			Crm.fill(f, "名称(必填)", "华东维保合同");
			Crm.fill(f, "总金额(必填)", "9000");
			ChanceTest.choose(f, "合同状态(必填)", "执行前");
			ChanceTest.choose(f, "付款方式(必填)", "现金");
			ChanceTest.choose(f, "合同负责人(必填)", "王明");
			ChanceTest.choose(f, "我方签约人(必填)", "李娜");
			Session.click(f, R.id.uinewaddress_send);
			assertEquals("请选择客户", Session.toast());
			ChanceTest.choose(f, "客户名称(必填)", "华东贸易");
			Session.click(f, R.id.uinewaddress_send);
			Session.waitFor("saved", f::isFinishing);
			assertEquals("新建合同成功", Session.toast());
			assertEquals(5, shadowOf(f).getResultCode());
			JsonObject c = StubServer.store().find("Contract", "Name", "华东维保合同");
			assertEquals("", c.get("ChanceId").getAsString());
			assertEquals("c1", c.get("CustId").getAsString());
			assertEquals("102", c.get("SignerId").getAsString());
			assertEquals("2", c.get("PayType").getAsString());
			assertEquals(10.0, c.get("Sale").getAsDouble(), 0);
		} finally {
			JsonObject c = StubServer.store().find("Contract", "Name", "华东维保合同");
			StubServer.store().delete("Contract", c == null ? null : c.get("Id").getAsString());
		}
	}

	@Test
	public void detailEditStateAndFollow() {
		JsonObject before = StubServer.store().get("Contract", "k1").deepCopy();
		try {
			UiContractDetails d = detail();
			assertEquals("2", text(d, R.id.Signtext1));
			assertEquals("1", text(d, R.id.clientdetails_address_text1));
			// state
			Session.click(d, R.id.clientdetails_tracelayout);
			PopupWindow p = shadowOf(Session.app()).getLatestPopupWindow();
			ListView states = (ListView) p.getContentView().findViewById(R.id.select_list);
			states.performItemClick(null, 2, 2); // 结束
			Session.waitFor("the new state", () -> "修改成功".equals(Session.toast()));
			assertEquals("结束", text(d, R.id.clientdetails_trace).trim());
			assertEquals("3", StubServer.store().get("Contract", "k1").get("State").getAsString());
			// follow
			Session.click(d, R.id.crm_attention);
			Session.waitFor("followed", () -> "+已关注".equals(text(d, R.id.crm_attention)));
			assertTrue(StubServer.store().get("Contract", "k1").getAsJsonArray("Followers").toString().contains("101"));
			// edit from the header: the form is filled from the server
			Session.click(d, R.id.clientlayout);
			UiNewContract f = ChanceTest.form(Session.follow());
			assertEquals("华东ERP合同", ChanceTest.edit(f, "名称(必填)").getText().toString());
			assertEquals("华东ERP升级", ChanceTest.shown(f, "机会名称"));
			assertEquals("电汇", ChanceTest.shown(f, "付款方式(必填)"));
			Crm.fill(f, "名称(必填)", "华东ERP合同(修订)");
			Session.click(f, R.id.uinewaddress_send);
			Session.waitFor("saved", f::isFinishing);
			assertEquals("修改合同成功", Session.toast());
			JsonObject k1 = StubServer.store().get("Contract", "k1");
			assertEquals("华东ERP合同(修订)", k1.get("Name").getAsString());
			assertEquals("ch1", k1.get("ChanceId").getAsString());
		} finally {
			StubServer.store().create("Contract", before);
		}
	}

	@Test
	public void editAContractWithoutTagsAndMoveItsSignDatePastItsEnd() {
		JsonObject before = StubServer.store().get("Contract", "k1").deepCopy();
		try {
			StubServer.store().get("Contract", "k1").add("Tags", new com.google.gson.JsonArray());
			UiContractDetails d = detail();
			Session.click(d, R.id.clientlayout);
			UiNewContract f = ChanceTest.form(Session.follow());
			// the start and end dates move along with the sign date, and are saved so
			ChanceTest.date(f, "签约日期(必填)", 2099, 5, 1);
			assertEquals("2099-05-01", ChanceTest.shown(f, "结束日期(必填)"));
			Session.click(f, R.id.uinewaddress_send);
			Session.waitFor("saved", f::isFinishing);
			JsonObject k1 = StubServer.store().get("Contract", "k1");
			assertEquals("2099-05-01", k1.get("StartDate").getAsString());
			assertEquals("2099-05-01", k1.get("EndDate").getAsString());
		} finally {
			StubServer.store().create("Contract", before);
		}
	}

	/** Records on the contract detail: text, voice, camera photo and file records, praise, the record detail's answer. */
	@Test
	public void contractRecordsTextVoicePhotoPraiseAndDetail() throws Exception {
		UiContractDetails d = detail();
		ListView lv = CustomerRecordTest.records(d);
		Session.waitFor("the records", () -> lv.getAdapter() != null);
		int rows = lv.getAdapter().getCount();
		CustomerRecordTest.send(d, "合同已盖章");
		Crm.waitLocated("the text row", () -> lv.getAdapter().getCount() == rows + 1);
		assertEquals("合同已盖章", Store.str(CustomerRecordTest.newest("k1"), "Text"));
		assertTrue(Crm.text(lv.getAdapter().getView(0, null, lv)).contains("合同已盖章"));

		CustomerRecordTest.voicePhotoFilePraiseAndReply(d, lv, rows + 1, "k1", "财务已收到");
	}

	@Test
	public void aContractPushOpensItsDetail() {
		Session.signIn();
		shadowOf(Session.app()).clearNextStartedActivities();
		Session.open(new Intent(Session.app(), UiMain.class).putExtra("PushType", "Contract").putExtra("_id", "k2"));
		Intent in = Session.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(UiContractDetails.class.getName()));
		UiContractDetails d = Session.open(in);
		Session.waitFor("the header", () -> "执行前".equals(text(d, R.id.clientdetails_trace).trim()));
		assertEquals("合同明细", text(d, R.id.clientdetails_title));
	}
}
