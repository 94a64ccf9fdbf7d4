package com.eltavik.emaster.crm;

import static com.eltavik.emaster.crm.Crm.list;
import static com.eltavik.emaster.crm.MarketTest.clickRow;
import static com.eltavik.emaster.crm.MarketTest.module;
import static com.eltavik.emaster.crm.MarketTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.myBroadcastReceiver.PushReceiver;
import com.eltavik.emaster.ui.R;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products: list, create, edit, view. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	static Activity productList() {
		Activity a = module(6);
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("工控机") && rows(l).contains("电源模块"));
		return a;
	}

	static Activity form(Activity from, int id) {
		Session.click(from, id);
		Activity form = Session.follow();
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		Session.waitFor("the form", () -> rows.getChildCount() > 3);
		return form;
	}

	static void row(Activity form, int i, String text) {
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		((TextView) rows.getChildAt(i).findViewById(R.id.edittext_item_edit)).setText(text);
	}

	@Test
	public void createProduct() {
		// a date field of products: the stored product keeps its type
		JsonObject field = StubServer.store().create("CustomField", JsonParser.parseString("{\"Name\":\"出厂日期\",\"Type\":\"10\",\"DataType\":{\"Id\":2}}").getAsJsonObject());
		try {
			Activity form = form(productList(), R.id.client_plus);
			row(form, 0, "触摸屏");
			row(form, 1, "880");
			Session.click(form, R.id.uinewaddress_send);
			Session.waitFor("saved", () -> form.isFinishing());
			assertEquals("添加产品成功", Session.toast());
			JsonObject p = StubServer.store().find("Product", "Name", "触摸屏");
			assertEquals("880", p.get("Price").getAsString());
			assertEquals("台", p.getAsJsonArray("Tags").get(0).getAsJsonObject().get("ItemValue").getAsString());
			JsonObject f = p.getAsJsonArray("Fields").get(0).getAsJsonObject();
			assertEquals("出厂日期", f.get("Name").getAsString());
			assertEquals(2, f.getAsJsonObject("DataType").get("Id").getAsInt());
		} finally {
			StubServer.store().delete("CustomField", field.get("Id").getAsString());
		}
	}

	@Test
	public void detailsShowPriceAndUnitAndEditChangesThem() {
		Activity a = productList();
		clickRow(list(a, R.id.client_list1), 0);
		Activity d = Session.follow();
		assertEquals("3200/台", ((TextView) d.findViewById(R.id.clientdetails_trace)).getText().toString());
		Activity form = form(d, R.id.clientlayout);
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		Session.waitFor("prefilled", () -> "工控机".equals(((TextView) rows.getChildAt(0).findViewById(R.id.edittext_item_edit)).getText().toString()));
		row(form, 1, "3000");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("修改产品成功", Session.toast());
		assertEquals("3000", StubServer.store().get("Product", "g1").get("Price").getAsString());
	}

	@Test
	public void aProductWithoutTagsOpensAndIsEdited() {
		StubServer.store().create("Product", JsonParser.parseString("{\"Name\":\"说明书\",\"Price\":\"20\",\"Desc\":\"\",\"Description\":\"\",\"OwnerId\":\"101\",\"Company\":\"1\",\"Followers\":[],\"Involves\":[],\"Count\":0,\"Tags\":[],\"Fields\":[]}").getAsJsonObject());
		Activity a = module(6);
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("说明书"));
		int pos = 0;
		while (!"说明书".equals(((com.eltavik.emaster.model.Crm_Product_Model) l.getAdapter().getItem(pos)).getName())) pos++;
		clickRow(l, pos);
		Activity d = Session.follow();
		Session.waitFor("the product", () -> "说明书".equals(((TextView) d.findViewById(R.id.thisusername)).getText().toString()));
		Activity form = form(d, R.id.clientlayout);
		row(form, 1, "25");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("修改产品成功", Session.toast());
		assertEquals("25", StubServer.store().find("Product", "Name", "说明书").get("Price").getAsString());
	}

	@Test
	public void aProductWithoutPriceIsNotSent() {
		Activity form = form(productList(), R.id.client_plus);
		row(form, 0, "无价产品");
		Session.click(form, R.id.uinewaddress_send);
		Session.settle(300);
		assertEquals("请完成表单", Session.toast());
		assertTrue(StubServer.store().find("Product", "Name", "无价产品") == null);
	}

	/** Taps a push notification of that type and record (the app is not running) and follows UiSplash → UiMain → the screen UiMain opens. */
	static Activity push(String type, String id) {
		// what the push service hands the app's receiver when the notification is tapped
		Intent tap = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		tap.putExtra(JPushInterface.EXTRA_EXTRA, "{\"PushType\":\"" + type + "\",\"_id\":\"" + id + "\"}");
		new PushReceiver().onReceive(Session.app(), tap);
		Intent splash = Session.nextStarted();
		assertEquals(id, splash.getStringExtra("_id"));
		Session.open(splash);
		Session.follow(); // UiMain, with the push extras
		return Session.follow();
	}

	@Test
	public void aProductPushOpensItsDetailsAfterTheStart() {
		Session.signIn();
		Activity d = push("Product", "g2");
		assertEquals(com.eltavik.emaster.ui.UiProductDetils.class, d.getClass());
		Session.waitFor("the product", () -> "电源模块".equals(((TextView) d.findViewById(R.id.thisusername)).getText().toString()));
		assertEquals("150/件", ((TextView) d.findViewById(R.id.clientdetails_trace)).getText().toString());
	}

	@Test
	public void pushesOfActivityRivalOrderAndProductionOpenTheirDetails() {
		Session.signIn();
		Activity m = push("Market", "m1");
		assertEquals(com.eltavik.emaster.ui.UiActivityDetails.class, m.getClass());
		Session.waitFor("the activity", () -> "春季展会".equals(((TextView) m.findViewById(R.id.thisusername)).getText().toString()));
		Activity v = push("Rival", "v1");
		assertEquals(com.eltavik.emaster.ui.UiMarketDetails.class, v.getClass());
		Session.waitFor("the rival", () -> "远航科技".equals(((TextView) v.findViewById(R.id.thisusername)).getText().toString()));
		String power = StubServer.store().get("Rival", "v1").getAsJsonObject("Power").get("Name").getAsString();
		assertTrue(power, !power.isEmpty() && ((TextView) v.findViewById(R.id.clientdetails_trace)).getText().toString().startsWith(power));
		Activity o = push("CrmOrder", "o1");
		assertEquals(com.eltavik.emaster.ui.UiOrderDetils.class, o.getClass());
		Session.waitFor("the order", () -> ((TextView) o.findViewById(R.id.clientdetails_trace)).getText().toString().contains("总金额：6400"));
		Activity w = push("Production", "wf1");
		assertEquals(com.eltavik.emaster.ui.UiOrderManageDeatils.class, w.getClass());
		Session.waitFor("the production order", () -> Crm.text(w.findViewById(R.id.order_manage_deatils_layout)).contains("SC-001"));
	}
}
