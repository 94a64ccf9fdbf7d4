package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiSelectAddress;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Linking a client's contact to a chance (UiSelectAddress from the chance detail's menu). */
@RunWith(RobolectricTestRunner.class)
public class ContactLinkTest {

	@Test
	public void linkAContactToAChance() {
		UiClientDetails d = CustomerDetailTest.detail();
		Session.click(d, R.id.clientSignlayout);
		ListView chances = Crm.list(d, R.id.uiclientdetaiconchancelist);
		chances.performItemClick(null, 0, 0);
		Activity chance = Session.open(Session.started(in -> in.getComponent() != null && in.getComponent().getClassName().endsWith("UiChanceDetails")));
		String chanceId = chance.getIntent().getStringExtra("id");
		Session.settle(1500);
		CustomerDetailTest.menu(chance, "添加联系人");
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = Crm.forResult(chance, UiSelectAddress.class);
		assertEquals("c1", pick.intent.getStringExtra("clientid"));
		UiSelectAddress sel = Session.open(pick.intent);
		ListView lv = (ListView) sel.findViewById(R.id.listview_layout);
		Session.waitFor("the client's contacts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		int p = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (Crm.text(lv.getAdapter().getView(i, null, lv)).contains("赵强")) {
				p = i;
			}
		}
		lv.performItemClick(null, p, p);
		JsonArray linked = StubServer.store().get("Contact", "p1").getAsJsonArray("Chances");
		try {
			Session.click(sel, R.id.uinewaddress_ok);
			Session.waitFor("linked", () -> "添加成功".equals(Session.toast()));
			assertTrue(StubServer.store().get("Contact", "p1").getAsJsonArray("Chances").toString().contains("\"" + chanceId + "\""));
			assertEquals(5, shadowOf(sel).getResultCode());
		} finally {
			StubServer.store().get("Contact", "p1").add("Chances", new JsonArray());
		}
	}
}
