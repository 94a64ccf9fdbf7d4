package com.eltavik.emaster.crm;

import static com.eltavik.emaster.crm.Crm.list;
import static com.eltavik.emaster.crm.MarketTest.clickRow;
import static com.eltavik.emaster.crm.MarketTest.rows;
import static com.eltavik.emaster.crm.MarketTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiOrderManageDeatils;
import com.eltavik.emaster.ui.Ui_Order_Manage_Main;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Production orders: list, filter, details, confirm, reject, start production, performance, search. */
@RunWith(RobolectricTestRunner.class)
public class ProductionTest {

	/** A copy of a seeded production order under a new id and number (the store is shared by the tests of a run). */
	static String copy(String id, String sid) {
		JsonObject w = StubServer.store().get("Workflow", id).deepCopy();
		w.addProperty("Id", "");
		w.addProperty("Sid", sid);
		return StubServer.store().create("Workflow", w).get("Id").getAsString();
	}

	static View listView(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.order_manage_content).getView();
	}

	static ListView orders(Activity main) {
		return ((com.eltavik.emaster.RefreshListView.PullToRefreshListView) listView(main).findViewById(R.id.order_manage_list)).getRefreshableView();
	}

	/** Opens the production tile and the order with number sid; returns its details screen. */
	static UiOrderManageDeatils details(String sid) {
		Activity main = tile(9);
		ListView l = orders(main);
		Session.waitFor("the order " + sid, () -> rows(l).contains(sid + " "));
		String[] r = rows(l).split("\n");
		int pos = 0;
		while (!r[pos].contains(sid + " ")) {
			pos++;
		}
		clickRow(l, pos);
		UiOrderManageDeatils d = Session.follow();
		Session.waitFor("the details", () -> ((android.view.ViewGroup) d.findViewById(R.id.order_manage_deatils_layout)).getChildCount() == 5);
		return d;
	}

	@Test
	public void listShowsTheOrdersWaitingForMeAndTheStateFilter() {
		Activity main = tile(9);
		assertTrue(main instanceof Ui_Order_Manage_Main);
		ListView l = orders(main);
		Session.waitFor("rows", () -> rows(l).contains("SC-001") && rows(l).contains("SC-002"));
		assertFalse(rows(l).contains("SC-003"));
		assertTrue(rows(l).contains("待完成"));
		// 状态筛选 → 已完成
		listView(main).findViewById(R.id.order_manage_screen_select).performClick();
		MarketTest.pick(2);
		Session.waitFor("done rows", () -> rows(l).contains("SC-003") && !rows(l).contains("SC-002"));
		// 已驳回 and 普通订单: nothing, and the note says so
		listView(main).findViewById(R.id.order_manage_screen_select).performClick();
		MarketTest.pick(3);
		listView(main).findViewById(R.id.order_manage_state_select).performClick();
		MarketTest.pick(2);
		Session.waitFor("the empty note", () -> Crm.text(listView(main).findViewById(R.id.nomsglayout)).contains("没有订单")
				&& listView(main).findViewById(R.id.order_manage_list).getVisibility() == View.GONE);
	}

	@Test
	public void confirmTheCurrentStep() {
		String id = copy("wf1", "SC-101");
		UiOrderManageDeatils d = details("SC-101");
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_manage_deatils_button_layout).getVisibility());
		Session.click(d, R.id.order_manage_deatils_ok);
		Session.waitFor("confirmed", () -> d.isFinishing());
		assertEquals("操作成功", Session.toast());
		assertEquals(2, StubServer.store().get("Workflow", id).get("Current").getAsInt());
		assertEquals(Ui_Order_Manage_Main.class.getName(), Session.nextStarted().getComponent().getClassName());
	}

	@Test
	public void rejectSendsTheStepBackWithTheReason() {
		String id = copy("wf1", "SC-102");
		UiOrderManageDeatils d = details("SC-102");
		Session.click(d, R.id.order_manage_deatils_no);
		Intent in = Session.nextStarted();
		assertEquals(1, in.getIntExtra("type", 0));
		Activity feedback = Session.open(in);
		Session.click(feedback, R.id.sendfeedback);
		assertEquals("内容不能为空", Session.toast());
		Session.type(feedback, R.id.editfeedback, "尺寸不对");
		Session.click(feedback, R.id.sendfeedback);
		Session.waitFor("rejected", () -> feedback.isFinishing());
		assertEquals("驳回成功", Session.toast());
		assertTrue(d.isFinishing());
		JsonObject w = StubServer.store().get("Workflow", id);
		assertEquals(0, w.get("Current").getAsInt());
		assertEquals(3, w.getAsJsonArray("Steps").get(0).getAsJsonObject().get("Result").getAsInt());
		assertTrue(w.getAsJsonArray("History").toString().contains("尺寸不对"));
	}

	@Test
	public void theFirstStepCannotBeRejectedAndShowsStartProduction() {
		copy("wf2", "SC-103");
		UiOrderManageDeatils d = details("SC-103");
		assertEquals(View.GONE, d.findViewById(R.id.order_manage_deatils_no).getVisibility());
		assertEquals("开始生产", ((TextView) d.findViewById(R.id.order_manage_deatils_ok)).getText().toString());
	}

	@Test
	public void startProductionSetsTheMembersDays() {
		String id = copy("wf2", "SC-104");
		UiOrderManageDeatils d = details("SC-104");
		Session.click(d, R.id.order_manage_deatils_ok);
		Activity produce = Session.follow();
		ListView l = produce.findViewById(R.id.produce_list);
		Session.waitFor("members", () -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		View r0 = l.getAdapter().getView(0, null, l);
		View r1 = l.getAdapter().getView(1, null, l);
		assertEquals("张伟", ((TextView) r0.findViewById(R.id.produce_member_name)).getText().toString());
		((TextView) r0.findViewById(R.id.edit_days)).setText("3");
		((TextView) r1.findViewById(R.id.edit_days)).setText("5");
		Session.click(produce, R.id.produce_confirm);
		Session.waitFor("started", () -> produce.isFinishing());
		assertEquals("开始生产", Session.toast());
		JsonObject w = StubServer.store().get("Workflow", id);
		assertEquals(1, w.get("Current").getAsInt());
		assertEquals(3, w.getAsJsonArray("Steps").get(0).getAsJsonObject().getAsJsonArray("Children").get(0).getAsJsonObject().get("Days").getAsInt());
		assertEquals(5, w.getAsJsonArray("Steps").get(0).getAsJsonObject().getAsJsonArray("Children").get(1).getAsJsonObject().get("Days").getAsInt());
		Intent next = Session.nextStarted();
		assertEquals(id, next.getStringExtra("Id"));
	}

	/** Opens the production tile and the title popup's item i (0 订单管理, 1 绩效管理, 2 订单查询). */
	static Activity menu(int i) {
		Activity main = tile(9);
		Session.click(main, R.id.order_manage_title);
		android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		((android.view.ViewGroup) w.getContentView()).getChildAt(i).performClick();
		return main;
	}

	@Test
	public void performanceShowsEachMembersStepsThisMonth() {
		JsonObject w = StubServer.store().get("Workflow", copy("wf3", "SC-105"));
		w.addProperty("CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
		Activity main = menu(1);
		final View[] found = new View[1];
		Session.waitFor("the performance tab", () -> {
			for (android.support.v4.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
				if (f instanceof com.eltavik.emaster.fragment.Frg_Order_Manage_Performance && f.getView() != null) {
					found[0] = f.getView();
				}
			}
			return found[0] != null;
		});
		View perf = found[0];
		ListView l = ((com.eltavik.emaster.RefreshListView.PullToRefreshListView) perf.findViewById(R.id.list)).getRefreshableView();
		Session.waitFor("members", () -> l.getAdapter() != null && l.getAdapter().getCount() == 4);
		View me = l.getAdapter().getView(0, null, l);
		assertEquals("王明", ((TextView) me.findViewById(R.id.name)).getText().toString());
		int done = Integer.parseInt(((TextView) me.findViewById(R.id.complete_order_num)).getText().toString());
		int open = Integer.parseInt(((TextView) me.findViewById(R.id.unfinish_order_num)).getText().toString());
		assertTrue(done >= 1);
		assertEquals(done + open, Integer.parseInt(((TextView) me.findViewById(R.id.all_order_num)).getText().toString()));
		me.performClick();
		assertEquals(View.VISIBLE, me.findViewById(R.id.order_detail).getVisibility());
		// the member filter keeps the picked member only
		perf.findViewById(R.id.order_manage_statistics_people).performClick();
		android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.select_list)).performItemClick(null, 3, 0);
		pop.getContentView().findViewById(R.id.select_pop_ok).performClick();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("陈静", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void searchFindsOrdersAndOpensThem() {
		Activity main = tile(9);
		Session.click(main, R.id.search);
		Activity search = Session.follow();
		Session.type(search, R.id.produce_search_edit, "外壳");
		Session.click(search, R.id.produce_search);
		ListView sub = search.findViewById(R.id.sub_list);
		Session.waitFor("found", () -> sub.getAdapter() != null && rows(sub).contains("SC-001") && rows(sub).contains("SC-003"));
		assertFalse(rows(sub).contains("SC-002"));
		sub.performItemClick(null, 0, 0);
		Intent in = Session.nextStarted();
		assertEquals(UiOrderManageDeatils.class.getName(), in.getComponent().getClassName());
		assertEquals("wf1", in.getStringExtra("Id"));
		// "more": the search details screen with the same keyword
		Session.click(search, R.id.sub_linearlayout);
		Activity more = Session.follow();
		ListView ml = list(more, R.id.produce_search_details_list);
		Session.waitFor("more rows", () -> rows(ml).contains("SC-001") && rows(ml).contains("SC-003"));
	}

	@Test
	public void bigOrdersListAndTheirDetails() {
		menu(2);
		Activity search = Session.follow();
		ListView big = list(search, R.id.big_list);
		Session.waitFor("big orders", () -> rows(big).contains("DD-2026-01"));
		clickRow(big, 0);
		Activity d = Session.follow();
		Session.waitFor("the statistic", () -> ((TextView) d.findViewById(R.id.biglist_time)).getText().toString().contains("天"));
		assertEquals("共计用时:  19天", ((TextView) d.findViewById(R.id.biglist_time)).getText().toString());
		assertEquals("订单状态:  未完成", ((TextView) d.findViewById(R.id.biglist_state)).getText().toString());
		assertTrue(rows(d.findViewById(R.id.biglist_sub)).contains("SC-001"));
	}

	@Test
	public void discussOpensTheOrdersChat() {
		UiOrderManageDeatils d = details("SC-002");
		Session.click(d, R.id.order_manage_talk);
		Intent chat = Session.nextStarted();
		assertEquals(com.eltavik.emaster.addressbook.ui.UiMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals("SC-002", chat.getStringExtra("name"));
		assertEquals("wf2", chat.getStringExtra("id"));
		assertEquals(com.eltavik.emaster.base.C.CHAT_WFRT, chat.getStringExtra("url"));
		assertEquals("SC-002", com.eltavik.emaster.addressbook.model.AddressbookMap.map.get("wf2").getTalkName());
	}
}
