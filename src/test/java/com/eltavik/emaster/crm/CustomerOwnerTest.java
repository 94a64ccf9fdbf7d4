package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiPrincipal;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Owner and participants of a client (UiPrincipal from the client detail). */
@RunWith(RobolectricTestRunner.class)
public class CustomerOwnerTest {

	/** Ticks the named members in the member popup and confirms. */
	static void pickMembers(String... names) {
		PopupWindow pop = shadowOf(Session.app()).getLatestPopupWindow();
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.select_list);
		for (String name : names) {
			int hit = -1;
			for (int p = 0; p < lv.getAdapter().getCount(); p++) {
				if (Crm.text(lv.getAdapter().getView(p, null, lv)).contains(name)) {
					hit = p;
				}
			}
			lv.performItemClick(null, hit, hit);
		}
		pop.getContentView().findViewById(R.id.select_pop_ok).performClick();
	}

	@Test
	public void setTheOwnerAndAddAndRemoveParticipants() {
		UiClientDetails d = CustomerDetailTest.detail();
		Session.click(d, R.id.crm_follow);
		UiPrincipal p = Session.follow();
		GridView owner = (GridView) p.findViewById(R.id.principal_grid);
		GridView involved = (GridView) p.findViewById(R.id.follw_grid);
		Session.waitFor("the grids", () -> owner.getAdapter() != null && involved.getAdapter() != null);
		assertEquals(2, owner.getAdapter().getCount()); // 王明 and the "+" cell
		assertEquals(2, involved.getAdapter().getCount()); // 张伟 and "+"
		JsonObject c1 = StubServer.store().get("Customer", "c1");
		try {
			// participants: add 李娜 and 陈静
			involved.performItemClick(null, 1, 1);
			pickMembers("李娜", "陈静");
			Session.waitFor("two more participants", () -> involved.getAdapter().getCount() == 4);
			assertEquals(3, c1.getAsJsonArray("Involves").size());
			// tapping a participant asks, then removes 张伟
			involved.performItemClick(null, 0, 0);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Session.waitFor("one participant less", () -> involved.getAdapter().getCount() == 3);
			assertEquals(false, c1.getAsJsonArray("Involves").toString().contains("\"103\""));
			// the owner: 李娜
			owner.performItemClick(null, 1, 1);
			pickMembers("李娜");
			Session.waitFor("the new owner", () -> "102".equals(Store.str(c1, "OwnerId")));
		} finally {
			c1.addProperty("OwnerId", "101");
			JsonArray inv = new JsonArray();
			inv.add("103");
			c1.add("Involves", inv);
		}
	}
}
