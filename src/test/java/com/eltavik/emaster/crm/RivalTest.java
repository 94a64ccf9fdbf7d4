package com.eltavik.emaster.crm;

import static com.eltavik.emaster.crm.Crm.list;
import static com.eltavik.emaster.crm.MarketTest.clickRow;
import static com.eltavik.emaster.crm.MarketTest.module;
import static com.eltavik.emaster.crm.MarketTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Competitors: list, create, edit, view, competitiveness. */
@RunWith(RobolectricTestRunner.class)
public class RivalTest {

	static Activity rivalList() {
		Activity a = module(5);
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("远航科技"));
		return a;
	}

	static Activity details() {
		Activity a = rivalList();
		ListView l = list(a, R.id.client_list1);
		clickRow(l, 0); // the seeded rival comes first
		Activity d = Session.follow();
		Session.waitFor("the name", () -> "远航科技".equals(((TextView) d.findViewById(R.id.thisusername)).getText().toString()));
		return d;
	}

	@Test
	public void listShowsRivalsWithTheirCompetitiveness() {
		Activity a = rivalList();
		assertTrue(rows(list(a, R.id.client_list1)).contains("中"));
	}

	@Test
	public void aSubordinatesRivalsAfterTheMemberPick() {
		JsonObject theirs = StubServer.store().get("Rival", "v1").deepCopy();
		theirs.addProperty("Id", "");
		theirs.addProperty("Name", "华南电气");
		theirs.addProperty("OwnerId", "103");
		StubServer.store().create("Rival", theirs);
		Activity a = rivalList();
		Session.click(a, R.id.client_member_layout);
		CustomerListTest.pick(a, Session.follow(), "张伟");
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("张伟's rivals", () -> rows(l).contains("华南电气"));
		Session.settle(1000); // every reload the pick began has answered
		assertTrue(rows(l), rows(l).contains("华南电气") && !rows(l).contains("远航科技"));
	}

	@Test
	public void aSubordinateWithoutRivalsShowsTheEmptyNote() {
		Activity a = rivalList();
		Session.click(a, R.id.client_member_layout);
		CustomerListTest.pick(a, Session.follow(), "张伟");
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("the empty note", () -> rows(l).isEmpty()
				&& Crm.text(a.findViewById(R.id.nomsglayout)).contains("你没有对手，高处不胜寒"));
	}

	@Test
	public void createRivalTakesTheCompetitivenessPick() {
		Activity a = rivalList();
		Session.click(a, R.id.client_plus);
		Activity form = Session.follow();
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		Session.waitFor("the form", () -> rows.getChildCount() > 5);
		((TextView) rows.getChildAt(0).findViewById(R.id.edittext_item_edit)).setText("鼎盛电子");
		((TextView) rows.getChildAt(1).findViewById(R.id.edittext_item_edit)).setText("渠道广");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("新建对手成功", Session.toast());
		JsonObject r = StubServer.store().find("Rival", "Name", "鼎盛电子");
		assertEquals("渠道广", r.get("Adv").getAsString());
		// the default pick of the competitiveness group (弱)
		assertEquals("弱", r.getAsJsonObject("Power").get("Name").getAsString());
	}

	@Test
	public void detailsChangeTheCompetitiveness() {
		Activity d = details();
		Session.waitFor("the records", () -> ((ListView) d.findViewById(R.id.uiclientdetailslist)).getAdapter() != null);
		Session.click(d, R.id.clientdetails_tracelayout);
		MarketTest.pick(2);
		Session.waitFor("power saved", () -> "修改成功".equals(Session.toast()));
		assertEquals("t7c", StubServer.store().get("Rival", "v1").getAsJsonObject("Power").get("Id").getAsString());
		assertTrue(((TextView) d.findViewById(R.id.clientdetails_trace)).getText().toString().startsWith("强"));
		// an edit afterwards shows and keeps the new competitiveness
		Session.click(d, R.id.clientlayout);
		Activity form = Session.follow();
		Session.waitFor("the prefilled form", () -> Crm.text(Crm.row(form, "竞争力")).contains("强"));
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("t7c", StubServer.store().get("Rival", "v1").getAsJsonObject("Power").get("Id").getAsString());
	}

	@Test
	public void editRivalFromItsDetails() {
		Activity d = details();
		Session.click(d, R.id.clientlayout);
		Activity form = Session.follow();
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		Session.waitFor("the prefilled form", () -> rows.getChildCount() > 5
				&& "远航科技".equals(((TextView) rows.getChildAt(0).findViewById(R.id.edittext_item_edit)).getText().toString()));
		((TextView) rows.getChildAt(2).findViewById(R.id.edittext_item_edit)).setText("交期长");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("修改对手成功", Session.toast());
		assertEquals("交期长", StubServer.store().get("Rival", "v1").get("DisAdv").getAsString());
	}

	@Test
	public void anEditSendsACustomFieldAndShowsItAgain() {
		JsonObject field = StubServer.store().create("CustomField", JsonParser.parseString("{\"Name\":\"主要产品\",\"Type\":\"6\",\"DataType\":{\"Id\":1}}").getAsJsonObject());
		try {
			Activity d = details();
			Session.click(d, R.id.clientlayout);
			Activity form = Session.follow();
			Session.waitFor("the prefilled form", () -> Crm.text(Crm.row(form, "名称(必填)")).contains("远航科技"));
			Crm.fill(form, "主要产品", "PLC");
			Session.click(form, R.id.uinewaddress_send);
			Session.waitFor("saved", () -> form.isFinishing());
			assertEquals("PLC", StubServer.store().get("Rival", "v1").getAsJsonArray("Fields").get(0).getAsJsonObject().get("Value").getAsString());
			Session.click(d, R.id.clientlayout);
			Activity again = Session.follow();
			Session.waitFor("the field's value", () -> Crm.text(Crm.row(again, "主要产品")).contains("PLC"));
		} finally {
			StubServer.store().delete("CustomField", field.get("Id").getAsString());
		}
	}
}
