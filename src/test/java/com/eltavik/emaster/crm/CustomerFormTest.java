package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UIClirent;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiNewClient;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New and edit client (UiNewClient): the form built from the client's tags and fields. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFormTest {

	static void built(UiNewClient f) {
		Session.waitFor("the form", () -> ((ViewGroup) f.findViewById(R.id.newaddress_editlayout)).getChildCount() >= 4);
	}

	@Test
	public void createAClient() {
		UIClirent list = CustomerListTest.clients();
		Session.click(list, R.id.client_plus);
		UiNewClient f = Session.follow();
		built(f);
		Session.type(f, R.id.ui_newclient_abbreviation, "南方物流");
		Session.type(f, R.id.ui_newclient_name, "南方物流股份公司");
		Crm.choose(f, "客户状态", R.id.uinewclient_listview, "成交客户");
		assertEquals("成交客户", ((TextView) Crm.row(f, "客户状态").findViewById(R.id.edittag_item_check)).getText().toString());
		Crm.fill(f, "主营业务", "仓储");
		Session.click(f, R.id.uinewclient_send);
		Crm.locate();
		Session.waitFor("created", () -> "创建成功".equals(Session.toast()));
		assertTrue(f.isFinishing());
		JsonObject c = StubServer.store().find("Customer", "ShortName", "南方物流");
		assertEquals("南方物流股份公司", Store.str(c, "FullName"));
		assertEquals("101", Store.str(c, "OwnerId"));
		assertEquals(Crm.fix(), Store.str(c, "Coord"));
		assertTrue(c.get("Tags").toString().contains("{\"TagId\":\"t1\",\"ItemId\":\"t1c\"}"));
		assertTrue(c.get("Fields").toString().contains("仓储"));
	}

	@Test
	public void theShortNameIsRequired() {
		UIClirent list = CustomerListTest.clients();
		Session.click(list, R.id.client_plus);
		UiNewClient f = Session.follow();
		built(f);
		Session.type(f, R.id.ui_newclient_name, "无简称公司");
		Session.click(f, R.id.uinewclient_send);
		assertEquals("请完成必填项", Session.toast());
		assertFalse(f.isFinishing());
	}

	@Test
	public void editAClientFromItsDetail() {
		UiClientDetails d = CustomerDetailTest.detail();
		Session.click(d, R.id.clientlayout);
		UiNewClient f = Session.follow();
		built(f);
		Session.waitFor("the client's values", () -> "华东贸易".equals(((TextView) f.findViewById(R.id.ui_newclient_abbreviation)).getText().toString()));
		assertEquals("外贸", ((TextView) Crm.row(f, "主营业务").findViewById(R.id.edittext_item_edit)).getText().toString());
		Session.type(f, R.id.ui_newclient_abbreviation, "华东贸易集团");
		Session.click(f, R.id.uinewclient_send);
		Session.waitFor("saved", () -> "修改成功".equals(Session.toast()));
		assertEquals("华东贸易集团", Store.str(StubServer.store().get("Customer", "c1"), "ShortName"));
		StubServer.store().get("Customer", "c1").addProperty("ShortName", "华东贸易");
	}

	@Test
	public void someoneElsesClientIsLockedAndTheServerRefusesTheChange() {
		UIClirent list = CustomerListTest.clients();
		Crm.menu(list, R.id.poplinear4);
		CustomerListTest.waitNames(list, "subordinates' clients", "华东贸易", "北方机械");
		CustomerListTest.tapRow(list, "北方机械");
		UiClientDetails d = Session.follow();
		CustomerDetailTest.loaded(d);
		Session.click(d, R.id.clientlayout);
		UiNewClient f = Session.follow();
		built(f);
		TextView name = (TextView) f.findViewById(R.id.ui_newclient_abbreviation);
		Session.waitFor("the client's values", () -> "北方机械".equals(name.getText().toString()));
		assertFalse(name.isFocusable());
		Session.click(f, R.id.uinewclient_send);
		Session.waitFor("the server's refusal", () -> "只有负责人可以修改客户".equals(Session.toast()));
		assertFalse(f.isFinishing());
	}
}
