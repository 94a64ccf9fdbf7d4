package com.eltavik.emaster.crm;

import static com.eltavik.emaster.crm.Crm.list;
import static com.eltavik.emaster.crm.MarketTest.clickRow;
import static com.eltavik.emaster.crm.MarketTest.module;
import static com.eltavik.emaster.crm.MarketTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CRM orders: list, create with products, view, follow. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	static Activity orderList() {
		Activity a = module(7);
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("DD10001"));
		return a;
	}

	/** Opens a tag row's picker and taps item pos. */
	static void pickTag(Activity form, String name, int pos) {
		Crm.row(form, name).findViewById(R.id.edittag_item_check).performClick();
		ListView picker = form.findViewById(R.id.newaddress_checklist);
		picker.performItemClick(null, pos, 0);
	}

	@Test
	public void listAndDetailsShowTheOrder() {
		Activity a = orderList();
		assertTrue(rows(list(a, R.id.client_list1)).contains("未发货"));
		clickRow(list(a, R.id.client_list1), 0);
		Activity d = Session.follow();
		Session.waitFor("the header", () -> ((TextView) d.findViewById(R.id.clientdetails_trace)).getText().toString().contains("总金额：6400"));
		assertTrue(((TextView) d.findViewById(R.id.clientdetails_trace)).getText().toString().startsWith("负责人：王明"));
		Session.click(d, R.id.crm_attention);
		Session.waitFor("followed", () -> "+已关注".equals(((TextView) d.findViewById(R.id.crm_attention)).getText().toString()));
		assertTrue(StubServer.store().get("CrmOrder", "o1").getAsJsonArray("Followers").toString().contains("101"));
		// my subordinates have no orders: the list gives way to its note
		Crm.menu(a, R.id.poplinear3);
		Session.waitFor("the empty note", () -> Crm.text(a.findViewById(R.id.nomsglayout)).contains("你还没有订单，点击创建")
				&& a.findViewById(R.id.client_list1).getVisibility() == View.GONE);
	}

	@Test
	public void createOrderWithAProduct() {
		Activity a = orderList();
		Session.click(a, R.id.client_plus);
		Activity form = Session.follow();
		Session.waitFor("the form", () -> form.findViewById(R.id.uinewaddress_send).isClickable());
		pickTag(form, "客户名称(必填)", 0);
		// the customer's contacts replace the picker's items
		Session.waitFor("contacts", () -> ((ListView) form.findViewById(R.id.newaddress_checklist)).getAdapter().getCount() > 0
				&& "赵强".equals(((com.eltavik.emaster.model.Item) ((ListView) form.findViewById(R.id.newaddress_checklist)).getAdapter().getItem(0)).getName()));
		((ListView) form.findViewById(R.id.newaddress_checklist)).performItemClick(null, 0, 0);
		pickTag(form, "付款方式(必填)", 1);
		Crm.fill(form, "电话/手机(必填)", "13900000001");
		Crm.fill(form, "收货地址(必填)", "上海市浦东新区");
		// add product: UiProduct (choose) → UiAddProduct (count) → back to the form
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		View add = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = rows.getChildAt(i);
			if (v.hasOnClickListeners() && v.findViewById(R.id.edittext_item_edit) == null) {
				add = v;
			}
		}
		add.performClick();
		Intent toProducts = Session.nextStarted();
		Activity products = Session.open(toProducts);
		ListView pl = list(products, R.id.client_list1);
		Session.waitFor("products", () -> rows(pl).contains("工控机"));
		clickRow(pl, 0);
		Activity addProduct = Session.follow();
		Session.type(addProduct, R.id.edcount, "3");
		// the product's description, once, added to
		assertEquals("标准型", ((TextView) addProduct.findViewById(R.id.eddesc)).getText().toString());
		Session.type(addProduct, R.id.eddesc, "含安装标准型");
		Session.click(addProduct, R.id.send);
		assertTrue(products.isFinishing());
		shadowOf(form).receiveResult(toProducts, Activity.RESULT_CANCELED, null);
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("添加订单成功", Session.toast());
		JsonObject o = StubServer.store().list("CrmOrder").get(StubServer.store().list("CrmOrder").size() - 1);
		assertEquals("c1", o.getAsJsonObject("Customer").get("Id").getAsString());
		assertEquals("华东贸易", o.getAsJsonObject("Customer").get("Name").getAsString());
		assertEquals("p1", o.getAsJsonObject("Contact").get("Id").getAsString());
		assertEquals("2", o.getAsJsonObject("PayType").get("Id").getAsString());
		assertEquals(3, o.getAsJsonArray("Products").get(0).getAsJsonObject().get("Count").getAsInt());
		assertEquals("含安装标准型", o.getAsJsonArray("Products").get(0).getAsJsonObject().get("Desc").getAsString());
		assertEquals("未发货", o.getAsJsonObject("State").get("ItemValue").getAsString());
		// the order list shows its customer
		ListView l = list(Session.open(new Intent(Session.app(), com.eltavik.emaster.ui.UiOrder.class)), R.id.client_list1);
		String no = o.get("OrderId").getAsString();
		Session.waitFor("the new order's row", () -> ChanceTest.rows(l).contains(no));
		assertTrue(ChanceTest.rows(l), java.util.Arrays.stream(ChanceTest.rows(l).split("\n")).anyMatch(r -> r.contains(no) && r.contains("客户：华东贸易 ")));
	}

	@Test
	public void anOrderWithoutProductsShowsTheCheck() {
		Activity a = orderList();
		Session.click(a, R.id.client_plus);
		Activity form = Session.follow();
		Session.waitFor("the form", () -> form.findViewById(R.id.uinewaddress_send).isClickable());
		// sent untouched: the first missing field is named
		Session.click(form, R.id.uinewaddress_send);
		assertEquals("客户id不能为空", Session.toast());
		pickTag(form, "客户名称(必填)", 0);
		Session.waitFor("contacts", () -> "赵强".equals(((com.eltavik.emaster.model.Item) ((ListView) form.findViewById(R.id.newaddress_checklist)).getAdapter().getItem(0)).getName()));
		((ListView) form.findViewById(R.id.newaddress_checklist)).performItemClick(null, 0, 0);
		pickTag(form, "付款方式(必填)", 0);
		Crm.fill(form, "电话/手机(必填)", "13900000001");
		Crm.fill(form, "收货地址(必填)", "上海");
		int before = StubServer.store().list("CrmOrder").size();
		Session.click(form, R.id.uinewaddress_send);
		Session.settle(300);
		assertEquals("请添加产品", Session.toast());
		assertEquals(before, StubServer.store().list("CrmOrder").size());
	}

	/** The product row of the order form that shows name (null if none). */
	static View productRow(Activity form, String name) {
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.crm_client_list_item_name);
			if (t != null && name.equals(t.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps a product row, lets the user act on UiAddProduct and hands its result back to the form. */
	static void onProduct(Activity form, String name, java.util.function.Consumer<Activity> act) {
		productRow(form, name).performClick();
		Intent in = Session.nextStarted();
		// as on a device, the product screen gets the intent through a parcel, so a copy of the product
		android.os.Parcel p = android.os.Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Activity edit = Session.open(Intent.CREATOR.createFromParcel(p));
		act.accept(edit);
		Session.waitFor("the product screen closed", edit::isFinishing);
		shadowOf(form).receiveResult(in, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void editAndRemoveAnOrderProduct() {
		// a copy of o1 with a second product (the store is shared by the tests of a run)
		JsonObject copy = StubServer.store().get("CrmOrder", "o1").deepCopy();
		copy.addProperty("Id", "");
		copy.addProperty("OrderId", "DD20001");
		JsonObject second = copy.getAsJsonArray("Products").get(0).getAsJsonObject().deepCopy();
		second.addProperty("Id", "g2");
		second.addProperty("Name", "电源模块");
		second.addProperty("Price", "150");
		copy.getAsJsonArray("Products").add(second);
		String id = StubServer.store().create("CrmOrder", copy).get("Id").getAsString();
		Activity a = module(7);
		ListView l = list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("DD20001"));
		int pos = 0;
		while (!Crm.text(l.getAdapter().getView(pos, null, l)).contains("DD20001")) {
			pos++;
		}
		clickRow(l, pos);
		Activity d = Session.follow();
		Session.click(d, R.id.clientlayout);
		Activity form = Session.follow();
		Session.waitFor("the products", () -> form.findViewById(R.id.uinewaddress_send).isClickable() && productRow(form, "电源模块") != null);
		// 工控机: count 2 → 5, note changed (result 2020)
		onProduct(form, "工控机", edit -> {
			assertEquals("2", ((TextView) edit.findViewById(R.id.edcount)).getText().toString());
			Session.type(edit, R.id.edcount, "5");
			Session.type(edit, R.id.eddesc, "含上门安装");
			Session.click(edit, R.id.send);
		});
		assertTrue(Crm.text(productRow(form, "工控机")).contains("16000.0")); // price × count
		// 电源模块: delete, confirmed (result 2017 with its Id)
		onProduct(form, "电源模块", edit -> {
			Session.click(edit, R.id.del);
			org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		});
		assertTrue(productRow(form, "电源模块") == null);
		// the add-product screen left without a pick adds nothing
		LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = rows.getChildAt(i);
			if (v.hasOnClickListeners() && v.findViewById(R.id.edittext_item_edit) == null && v.findViewById(R.id.crm_client_list_item_name) == null) {
				v.performClick();
			}
		}
		shadowOf(form).receiveResult(Session.nextStarted(), Activity.RESULT_CANCELED, null);
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("修改订单成功", Session.toast());
		JsonObject o = StubServer.store().get("CrmOrder", id);
		assertEquals(1, o.getAsJsonArray("Products").size());
		assertEquals("工控机", o.getAsJsonArray("Products").get(0).getAsJsonObject().get("Name").getAsString());
		assertEquals(5, o.getAsJsonArray("Products").get(0).getAsJsonObject().get("Count").getAsInt());
		assertEquals("含上门安装", o.getAsJsonArray("Products").get(0).getAsJsonObject().get("Desc").getAsString());
		assertEquals("16000.0", o.get("TotalPrice").getAsString());
	}

	@Test
	public void editOrderFromItsDetails() {
		Activity a = orderList();
		clickRow(list(a, R.id.client_list1), 0);
		Activity d = Session.follow();
		Session.click(d, R.id.clientlayout);
		Activity form = Session.follow();
		Session.waitFor("the prefilled form", () -> form.findViewById(R.id.uinewaddress_send).isClickable()
				&& "上海市浦东新区".equals(((TextView) Crm.row(form, "收货地址(必填)").findViewById(R.id.edittext_item_edit)).getText().toString()));
		assertTrue(((TextView) Crm.row(form, "物流状态").findViewById(R.id.edittag_item_check)).getText().toString().contains("未发货"));
		pickTag(form, "物流状态", 1);
		Crm.fill(form, "收货地址(必填)", "上海市闵行区");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("修改订单成功", Session.toast());
		JsonObject o = StubServer.store().get("CrmOrder", "o1");
		assertEquals("上海市闵行区", o.get("Address").getAsString());
		assertEquals("已发货", o.getAsJsonObject("State").get("ItemValue").getAsString());
		assertEquals(1, o.getAsJsonArray("Products").size());
	}
}
