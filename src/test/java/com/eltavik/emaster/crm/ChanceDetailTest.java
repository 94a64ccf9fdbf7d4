package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.RecordDetailes;
import com.eltavik.emaster.ui.UiChance;
import com.eltavik.emaster.ui.UiChanceDetails;
import com.eltavik.emaster.ui.UiContractDetails;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiNewChance;
import com.eltavik.emaster.ui.UiNewContract;
import com.eltavik.emaster.ui.UiSelectAddress;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chance detail, and the "Chance" push that opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChanceDetailTest {

	static String text(UiChanceDetails d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Opens ch1 (华东ERP升级) from the chance list and waits for its tabs. */
	static UiChanceDetails detail() {
		UiChance ui = ChanceTest.chances();
		Crm.list(ui, R.id.client_list1).performItemClick(null, 1, 1);
		UiChanceDetails d = Session.follow();
		Session.waitFor("the contract count", () -> "1".equals(text(d, R.id.Signtext1)));
		return d;
	}

	@Test
	public void detailShowsTheChanceAndItsContracts() {
		com.google.gson.JsonArray linked = StubServer.store().get("Contact", "p1").getAsJsonArray("Chances");
		linked.add("ch1"); // 赵强 was linked to the chance before (Contact/SetChance)
		UiChanceDetails d = detail();
		linked.remove(linked.size() - 1);
		assertEquals("华东ERP升级:50000\n预计签单日期：2026-05-20", text(d, R.id.clientdetails_trace));
		assertEquals("华东贸易", text(d, R.id.thisusername));
		assertEquals("+关注", text(d, R.id.crm_attention));
		// the contacts tab lists the contacts linked to the chance
		Session.click(d, R.id.clientaddresslayout);
		ListView contacts = Crm.list(d, R.id.uiclientdetaiconaddressslist);
		assertEquals("赵强", ChanceTest.rows(contacts).split(" ")[0]);
		assertEquals("1", text(d, R.id.clientdetails_address_text1));
		Session.click(d, R.id.clientSignlayout);
		ListView contracts = Crm.list(d, R.id.uiclientdetaicontractlslist);
		assertTrue(ChanceTest.rows(contracts), ChanceTest.rows(contracts).contains("华东ERP合同"));
		contracts.performItemClick(null, 0, 0);
		Intent in = Session.nextStarted();
		assertEquals(UiContractDetails.class.getName(), in.getComponent().getClassName());
		assertEquals("k1", in.getStringExtra("id"));
	}

	@Test
	public void editTheChanceFromItsHeader() {
		JsonObject before = StubServer.store().get("Chance", "ch1").deepCopy();
		try {
			edit();
		} finally {
			StubServer.store().create("Chance", before);
		}
	}

	private void edit() {
		UiChanceDetails d = detail();
		Session.click(d, R.id.clientlayout);
		UiNewChance f = ChanceTest.form(Session.follow());
		assertEquals("华东ERP升级", ChanceTest.edit(f, "机会名称(必填)").getText().toString());
		assertEquals("需求确定(30%)", ChanceTest.shown(f, "销售阶段(必填)"));
		assertEquals("2026-05-20", ChanceTest.shown(f, "预计成交日期(必填)"));
		Crm.fill(f, "机会名称(必填)", "华东ERP升级改造");
		ChanceTest.choose(f, "销售阶段(必填)", "方案报价(60%)");
		Session.click(f, R.id.uinewaddress_send);
		Session.waitFor("saved", f::isFinishing);
		assertEquals("修改机会成功", Session.toast());
		JsonObject c = StubServer.store().get("Chance", "ch1");
		assertEquals("华东ERP升级改造", c.get("Name").getAsString());
		assertEquals("s3", c.get("StageId").getAsString());
		assertEquals("c1", c.get("CustId").getAsString());
		assertEquals("t11a", c.getAsJsonArray("Tags").get(0).getAsJsonObject().get("ItemId").getAsString());
		assertEquals(5, shadowOf(f).getResultCode());
	}

	@Test
	public void followAndUnfollow() {
		UiChanceDetails d = detail();
		Session.click(d, R.id.crm_attention);
		Session.waitFor("followed", () -> "+已关注".equals(text(d, R.id.crm_attention)));
		assertTrue(StubServer.store().get("Chance", "ch1").getAsJsonArray("Followers").toString().contains("101"));
		Session.click(d, R.id.crm_attention);
		Session.waitFor("unfollowed", () -> "+关注".equals(text(d, R.id.crm_attention)));
		assertEquals("[]", StubServer.store().get("Chance", "ch1").getAsJsonArray("Followers").toString());
	}

	@Test
	public void menuLinksContactsAndStartsAContract() {
		UiChanceDetails d = detail();
		Session.click(d, R.id.UiClientDetailslist_more);
		PopupWindow p = shadowOf(Session.app()).getLatestPopupWindow();
		assertTrue(ChanceTest.clickText(p.getContentView(), "添加联系人"));
		Intent in = Session.nextStarted();
		assertEquals(UiSelectAddress.class.getName(), in.getComponent().getClassName());
		assertEquals("ch1", in.getStringExtra("chanceid"));
		assertEquals("c1", in.getStringExtra("clientid"));
		Session.click(d, R.id.UiClientDetailslist_more);
		assertTrue(ChanceTest.clickText(shadowOf(Session.app()).getLatestPopupWindow().getContentView(), "新建合同"));
		in = Session.nextStarted();
		assertEquals(UiNewContract.class.getName(), in.getComponent().getClassName());
		assertEquals("ch1", in.getStringExtra("chanceid"));
		// the new contract form starts on this chance
		UiNewContract f = ChanceTest.form(Session.open(in));
		assertEquals("华东ERP升级", ChanceTest.shown(f, "机会名称"));
	}

	@Test
	public void aTextRecordIsPostedWithTheLocation() {
		UiChanceDetails d = detail();
		EditText e = (EditText) d.findViewById(R.id.editmessage);
		e.setText("已发报价单");
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Crm.locate();
		Session.waitFor("the record", () -> "成功".equals(Session.toast()));
		JsonObject r = StubServer.store().find("TrackRecord", "Text", "已发报价单");
		assertEquals("ch1", r.get("RelId").getAsString());
		ListView records = (ListView) d.findViewById(R.id.uiclientdetailslist);
		assertTrue(Crm.text(records.getAdapter().getView(0, null, records)).contains("已发报价单"));
	}

	/** Records on the chance detail: voice, camera photo and file records, praise, the record detail's answer. */
	@Test
	public void voicePhotoPraiseAndDetailOfARecord() throws Exception {
		UiChanceDetails d = detail();
		ListView lv = CustomerRecordTest.records(d);
		int rows = lv.getAdapter().getCount();
		CustomerRecordTest.voicePhotoFilePraiseAndReply(d, lv, rows, "ch1", "客户已确认");
	}

	@Test
	public void aChancePushOpensItsDetail() {
		Session.signIn();
		shadowOf(Session.app()).clearNextStartedActivities();
		Session.open(new Intent(Session.app(), UiMain.class).putExtra("PushType", "Chance").putExtra("_id", "ch2"));
		Intent in = Session.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(UiChanceDetails.class.getName()));
		UiChanceDetails d = Session.open(in);
		Session.waitFor("the header", () -> text(d, R.id.clientdetails_trace).contains("北方设备采购") && text(d, R.id.clientdetails_trace).contains("120000"));
		assertEquals("北方机械", text(d, R.id.thisusername));
	}
}
