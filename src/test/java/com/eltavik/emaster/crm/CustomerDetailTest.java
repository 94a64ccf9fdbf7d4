package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UIClirent;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The client detail (UiClientDetails): header, tabs, follow, claim, state. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {

	/** Signs in, opens the clients list and the first row of my clients (华东贸易). */
	public static UiClientDetails detail() {
		UIClirent list = CustomerListTest.clients();
		CustomerListTest.tapRow(list, "华东贸易");
		UiClientDetails d = Session.follow();
		loaded(d);
		return d;
	}

	static void loaded(UiClientDetails d) {
		ListView records = (ListView) d.findViewById(R.id.uiclientdetailslist);
		Session.waitFor("the records", () -> records.getAdapter() != null);
	}

	static String text(UiClientDetails d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsTheClientAndItsTabs() {
		UiClientDetails d = detail();
		assertEquals("华东贸易", text(d, R.id.thisusername));
		assertTrue(text(d, R.id.clientdetails_trace).startsWith("意向客户"));
		assertEquals(String.valueOf(CustomerRecordTest.count("c1")), text(d, R.id.recordtext1));
		ListView records = (ListView) d.findViewById(R.id.uiclientdetailslist);
		assertTrue(Crm.text(records.getAdapter().getView(records.getAdapter().getCount() - 1, null, records)).contains("电话沟通了报价"));
		// the contacts tab lists the client's contacts
		Session.click(d, R.id.clientaddresslayout);
		ListView contacts = Crm.list(d, R.id.uiclientdetaiconaddressslist);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows(contacts); i++) {
			shown.append(Crm.text(contacts.getAdapter().getView(i, null, contacts)));
		}
		assertTrue(shown.toString().contains("赵强"));
		assertEquals(String.valueOf(rows(contacts)), text(d, R.id.clientdetails_address_text1));
		assertEquals(View.GONE, d.findViewById(R.id.edit_layout).getVisibility());
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps the row of the detail's "more" menu with that text. */
	static void menu(android.app.Activity d, String item) {
		Session.click(d, R.id.UiClientDetailslist_more);
		View menu = shadowOf(Session.app()).getLatestPopupWindow().getContentView();
		for (View row : Crm.all(menu)) {
			if (row.hasOnClickListeners() && Crm.text(row).contains(item)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void relatedChancesAndContractsOpenTheirDetailsAndTheMenuCreatesRelatedRecords() {
		UiClientDetails d = detail();
		Session.click(d, R.id.clientSignlayout);
		ListView chances = Crm.list(d, R.id.uiclientdetaiconchancelist);
		assertTrue(rows(chances) > 0);
		assertEquals(String.valueOf(rows(chances)), text(d, R.id.Signtext1));
		assertEquals(View.VISIBLE, d.findViewById(R.id.uiclientdetaiconchancelist).getVisibility());
		chances.performItemClick(null, 0, 0);
		android.content.Intent chance = Session.started(in -> in.getComponent() != null && in.getComponent().getClassName().endsWith("UiChanceDetails"));
		assertTrue(chance.getStringExtra("id").startsWith("ch"));
		assertEquals("c1", chance.getStringExtra("clientid"));
		Session.click(d, R.id.client_details_more_layout);
		ListView contracts = Crm.list(d, R.id.uiclientdetaicontractlslist);
		assertEquals(View.VISIBLE, d.findViewById(R.id.uiclientdetaicontractlslist).getVisibility());
		assertTrue(ChanceTest.rows(contracts), ChanceTest.rows(contracts).startsWith("华东ERP合同"));
		assertEquals(String.valueOf(rows(contracts)), text(d, R.id.client_details_more_text1));
		// the menu opens the new chance / contract forms for this client
		menu(d, "新建签约机会");
		android.content.Intent newChance = Crm.forResult(d, in -> in.getComponent().getClassName().endsWith("UiNewChance")).intent;
		assertEquals("0", newChance.getStringExtra("id"));
		assertEquals("c1", newChance.getStringExtra("clientid"));
		assertEquals("华东贸易", newChance.getStringExtra("clientname"));
		menu(d, "新建合同");
		assertEquals("c1", Crm.forResult(d, in -> in.getComponent().getClassName().endsWith("UiNewContract")).intent.getStringExtra("clientid"));
	}

	@Test
	public void theChancesTabListsTheClientsChancesOnly() {
		// a colleague's chance of this client, and one of mine of another client
		JsonObject theirs = chance("c1", "103", "华东三期"), elsewhere = chance("c2", "101", "北方备件");
		try {
			UiClientDetails d = detail();
			Session.click(d, R.id.clientSignlayout);
			String shown = ChanceTest.rows(Crm.list(d, R.id.uiclientdetaiconchancelist));
			assertTrue(shown, shown.contains("华东三期") && shown.contains("华东二期") && !shown.contains("北方备件"));
			assertEquals("3", text(d, R.id.Signtext1));
			// a pull-down reloads this client's chances only
			StubServer.store().delete("Chance", Store.str(theirs, "Id"));
			((PullToRefreshListView) d.findViewById(R.id.uiclientdetaiconchancelist)).doPullRefreshing(false, 0);
			ListView lv = Crm.list(d, R.id.uiclientdetaiconchancelist);
			Session.waitFor("the reload", () -> !ChanceTest.rows(lv).contains("华东三期"));
			shown = ChanceTest.rows(lv);
			assertTrue(shown, shown.contains("华东二期") && !shown.contains("北方备件"));
		} finally {
			StubServer.store().delete("Chance", Store.str(theirs, "Id"));
			StubServer.store().delete("Chance", Store.str(elsewhere, "Id"));
		}
	}

	/** A chance like the seed's 华东二期, of another client, owner and name. */
	static JsonObject chance(String client, String owner, String name) {
		JsonObject c = StubServer.store().get("Chance", "ch4").deepCopy();
		c.remove("Id");
		c.addProperty("CustId", client);
		c.addProperty("OwnerId", owner);
		c.addProperty("Name", name);
		return StubServer.store().create("Chance", c);
	}

	@Test
	public void followAndUnfollow() {
		UiClientDetails d = detail();
		assertEquals("+关注", text(d, R.id.crm_attention));
		Session.click(d, R.id.crm_attention);
		Session.waitFor("followed", () -> "+已关注".equals(text(d, R.id.crm_attention)));
		assertTrue(StubServer.store().get("Customer", "c1").getAsJsonArray("Followers").toString().contains("\"101\""));
		Session.click(d, R.id.crm_attention);
		Session.waitFor("unfollowed", () -> "+关注".equals(text(d, R.id.crm_attention)));
		assertFalse(StubServer.store().get("Customer", "c1").getAsJsonArray("Followers").toString().contains("\"101\""));
	}

	@Test
	public void changeTheState() {
		UiClientDetails d = detail();
		Session.click(d, R.id.clientdetails_tracelayout);
		PopupWindow pop = shadowOf(Session.app()).getLatestPopupWindow();
		ListView states = (ListView) pop.getContentView().findViewById(R.id.select_list);
		states.performItemClick(null, 2, 2); // 成交客户
		pop.getContentView().findViewById(R.id.select_pop_ok).performClick();
		Session.waitFor("the new state", () -> "修改成功".equals(Session.toast()));
		assertTrue(text(d, R.id.clientdetails_trace).startsWith("成交客户"));
		JsonObject tag = StubServer.store().get("Customer", "c1").getAsJsonArray("Tags").get(0).getAsJsonObject();
		assertEquals("t1c", Store.str(tag, "ItemId"));
		// a resume keeps the new state, and a second change starts from it
		d.onResume();
		assertTrue(text(d, R.id.clientdetails_trace).startsWith("成交客户"));
		ShadowToast.reset();
		Session.click(d, R.id.clientdetails_tracelayout);
		states.performItemClick(null, 0, 0); // 潜在客户 (a tap confirms)
		Session.waitFor("the answer", () -> Session.toast() != null);
		assertEquals("修改成功", Session.toast());
		assertEquals("t1a", Store.str(tag, "ItemId"));
		tag.addProperty("ItemId", "t1b");
	}

	@Test
	public void claimAPublicPoolClient() {
		UIClirent list = CustomerListTest.clients();
		Crm.menu(list, R.id.poplinear2);
		CustomerListTest.waitNames(list, "the public pool", "公海商行");
		CustomerListTest.tapRow(list, 0);
		UiClientDetails d = Session.follow();
		loaded(d);
		assertEquals("获取", text(d, R.id.crm_attention));
		assertEquals(View.GONE, d.findViewById(R.id.edit_layout).getVisibility());
		Session.click(d, R.id.clientdetails_tracelayout);
		assertEquals("不能修改公海客户", Session.toast());
		Session.click(d, R.id.crm_attention);
		Session.waitFor("the claim", () -> "获取成功".equals(Session.toast()));
		assertEquals("+关注", text(d, R.id.crm_attention));
		JsonObject c3 = StubServer.store().get("Customer", "c3");
		assertEquals("101", Store.str(c3, "OwnerId"));
		c3.addProperty("HighSea", true);
		c3.addProperty("OwnerId", "");
	}

	@Test
	public void aStateChangedMeanwhileIsRefusedWithTheServersMessage() {
		UiClientDetails d = detail();
		JsonObject tag = StubServer.store().get("Customer", "c1").getAsJsonArray("Tags").get(0).getAsJsonObject();
		tag.addProperty("ItemId", "t1a"); // someone else changed it
		try {
			Session.click(d, R.id.clientdetails_tracelayout);
			PopupWindow pop = shadowOf(Session.app()).getLatestPopupWindow();
			((ListView) pop.getContentView().findViewById(R.id.select_list)).performItemClick(null, 2, 2);
			pop.getContentView().findViewById(R.id.select_pop_ok).performClick();
			Session.waitFor("the refusal", () -> "客户状态已被修改，请刷新".equals(Session.toast()));
			assertTrue(text(d, R.id.clientdetails_trace).startsWith("意向客户"));
			assertEquals("t1a", Store.str(tag, "ItemId"));
		} finally {
			tag.addProperty("ItemId", "t1b");
		}
	}

	@Test
	public void aCustomerPushOpensTheClientDetail() {
		Session.signIn();
		Session.open(new android.content.Intent(Session.app(), com.eltavik.emaster.ui.UiMain.class).putExtra("PushType", "Customer").putExtra("_id", "c2"));
		android.content.Intent next = Session.started(in -> in.getComponent() != null && in.getComponent().getClassName().equals(UiClientDetails.class.getName()));
		assertEquals("c2", next.getStringExtra("_id"));
		UiClientDetails d = Session.open(next);
		loaded(d);
		assertEquals("北方机械", text(d, R.id.thisusername));
		assertTrue(text(d, R.id.clientdetails_trace).startsWith("潜在客户"));
	}
}
