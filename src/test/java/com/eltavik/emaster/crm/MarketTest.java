package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.ui.R;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Market activities: list, create, edit, view, state, follow. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/** Signs in and opens a work tile: 8 = CRM, 9 = 生产 (the seeded company shows 文件, 公告, 职场风景 first). */
	static <T extends Activity> T tile(int position) {
		AttendanceTest.tile(Session.signIn(), position);
		return Session.follow();
	}

	/** Signs in, opens CRM and the module block at position (4 活动, 5 竞争对手, 6 产品, 7 订单). */
	static <T extends Activity> T module(int position) {
		Activity crm = tile(8);
		GridView grid = (GridView) crm.findViewById(R.id.crm_frg_main);
		grid.performItemClick(null, position, 0);
		return Session.follow();
	}

	/** The texts of a list's row views, joined. */
	static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		try {
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
				b.append(Crm.text(l.getAdapter().getView(i, null, l))).append('\n');
			}
		} catch (IndexOutOfBoundsException e) {
			return ""; // the app's thread is changing the list: read again
		}
		return b.toString();
	}

	static void clickRow(ListView l, int pos) {
		AdapterView.OnItemClickListener c = l.getOnItemClickListener();
		c.onItemClick(l, null, pos, 0);
	}

	@Test
	public void listShowsMyActivities() {
		Activity a = module(4);
		ListView l = Crm.list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("春季展会"));
		assertTrue(rows(l).contains("执行前"));
		// kind 2 = mine: another member's activity stays out
		assertTrue(!rows(l).contains("渠道研讨会"));
	}

	@Test
	public void createActivity() {
		Activity a = module(4);
		Session.click(a, R.id.client_plus);
		Activity form = Session.follow();
		Session.waitFor("the form", () -> ((android.widget.LinearLayout) form.findViewById(R.id.newaddress_editlayout)).getChildCount() > 5);
		android.widget.LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		((TextView) rows.getChildAt(0).findViewById(R.id.edittext_item_edit)).setText("秋季发布会");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("新建活动成功", Session.toast());
		JsonObject m = StubServer.store().find("Market", "Name", "秋季发布会");
		assertEquals("101", m.get("OwnerId").getAsString());
		assertEquals("执行前", m.getAsJsonObject("State").get("Name").getAsString());
		// the type-5 tag row sends its default pick
		assertEquals("t5a", m.getAsJsonArray("Tags").get(0).getAsJsonObject().get("ItemId").getAsString());
	}

	/** Picks row pos of the latest SelectPopWin (single choice: the tap confirms). */
	public static void pick(int pos) {
		android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		ListView l = w.getContentView().findViewById(R.id.select_list);
		l.performItemClick(null, pos, 0);
	}

	/** Opens the first row of the activity list (my 春季展会) and waits for its records. */
	static Activity details() {
		Activity a = module(4);
		ListView l = Crm.list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("春季展会"));
		clickRow(l, 0);
		Activity d = Session.follow();
		Session.waitFor("the records", () -> ((TextView) d.findViewById(R.id.crm_attention)).getText().length() > 0);
		return d;
	}

	@Test
	public void detailsShowTheActivityAndChangeItsStateAndFollow() {
		Activity d = details();
		assertEquals("春季展会", ((TextView) d.findViewById(R.id.thisusername)).getText().toString());
		assertEquals("+关注", ((TextView) d.findViewById(R.id.crm_attention)).getText().toString());
		Session.click(d, R.id.clientdetails_tracelayout);
		pick(1);
		Session.waitFor("state saved", () -> "修改成功".equals(Session.toast()));
		assertEquals("进行中", StubServer.store().get("Market", "m1").getAsJsonObject("State").get("Name").getAsString());
		assertTrue(((TextView) d.findViewById(R.id.clientdetails_trace)).getText().toString().startsWith("进行中"));
		Session.click(d, R.id.crm_attention);
		Session.waitFor("followed", () -> "+已关注".equals(((TextView) d.findViewById(R.id.crm_attention)).getText().toString()));
		assertTrue(StubServer.store().get("Market", "m1").getAsJsonArray("Followers").toString().contains("101"));
	}

	@Test
	public void editActivityFromItsDetails() {
		Activity d = details();
		Session.click(d, R.id.clientlayout);
		Activity form = Session.follow();
		android.widget.LinearLayout rows = form.findViewById(R.id.newaddress_editlayout);
		Session.waitFor("the prefilled form", () -> rows.getChildCount() > 5
				&& "春季展会".equals(((TextView) rows.getChildAt(0).findViewById(R.id.edittext_item_edit)).getText().toString()));
		((TextView) rows.getChildAt(3).findViewById(R.id.edittext_item_edit)).setText("杭州");
		Session.click(form, R.id.uinewaddress_send);
		Session.waitFor("saved", () -> form.isFinishing());
		assertEquals("修改活动成功", Session.toast());
		assertEquals("杭州", StubServer.store().get("Market", "m1").get("Address").getAsString());
		// its dates stay as loaded
		assertEquals("{\"Start\":\"2026-3-1\",\"End\":\"2026-3-3\"}", StubServer.store().get("Market", "m1").get("Date").toString());
	}

	@Test
	public void aNamelessActivityIsNotSent() {
		Activity a = module(4);
		Session.click(a, R.id.client_plus);
		Activity form = Session.follow();
		Session.waitFor("the form", () -> ((android.widget.LinearLayout) form.findViewById(R.id.newaddress_editlayout)).getChildCount() > 5);
		int before = StubServer.store().list("Market").size();
		Session.click(form, R.id.uinewaddress_send);
		assertEquals("请完成表单", Session.toast());
		Session.settle(300);
		assertEquals(before, StubServer.store().list("Market").size());
	}

	/** My activities, then the title menu's row {@code row} (1 followed, 2 subordinates'). */
	static Activity kind(int row) {
		Activity a = module(4);
		ListView l = Crm.list(a, R.id.client_list1);
		Session.waitFor("rows", () -> rows(l).contains("春季展会"));
		Session.click(a, R.id.client_title);
		android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow();
		((android.view.ViewGroup) w.getContentView()).getChildAt(row).performClick();
		return a;
	}

	@Test
	public void followedKindListsWhatIFollow() {
		ListView l = Crm.list(kind(1), R.id.client_list1);
		// another member's activity that I follow (the store is shared by the tests of a run)
		Session.waitFor("followed rows", () -> rows(l).contains("渠道研讨会"));
	}

	@Test
	public void aSubordinateWithoutActivitiesShowsTheNote() {
		Activity a = kind(2);
		Session.waitFor("subordinates' rows", () -> rows(Crm.list(a, R.id.client_list1)).contains("渠道研讨会"));
		Session.click(a, R.id.client_member_layout);
		CustomerListTest.pick(a, Session.follow(), "李娜");
		Session.waitFor("the empty note", () -> Crm.text(a.findViewById(R.id.nomsglayout)).contains("你还没有活动，点击创建")
				&& a.findViewById(R.id.client_list1).getVisibility() == View.GONE);
	}

	@Test
	public void aTrackRecordOnTheActivity() {
		Activity d = details();
		Session.waitFor("the records", () -> ((ListView) d.findViewById(R.id.uiclientdetailslist)).getAdapter() != null);
		android.widget.EditText e = d.findViewById(R.id.editmessage);
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		assertEquals("请填写内容", Session.toast());
		e.setText("展位已确认");
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		Crm.waitLocated("the record", () -> StubServer.store().find("TrackRecord", "Text", "展位已确认") != null);
		assertEquals("m1", StubServer.store().find("TrackRecord", "Text", "展位已确认").get("RelId").getAsString());
		Session.waitFor("the new row", () -> ((ListView) d.findViewById(R.id.uiclientdetailslist)).getAdapter().getCount() > 0);
	}

	@Test
	public void ownerAndParticipantsScreenShowsTheOwner() {
		Activity d = details();
		Session.click(d, R.id.crm_follow);
		Activity p = Session.follow();
		assertEquals("m1", p.getIntent().getStringExtra("Id"));
		GridView owner = p.findViewById(R.id.principal_grid);
		Session.waitFor("the owner", () -> owner.getAdapter() != null && owner.getAdapter().getCount() > 0
				&& Crm.text(owner.getAdapter().getView(0, null, owner)).contains("王明"));
	}

	@Test
	public void paymentTabsOpenThePaymentScreensOfTheActivity() {
		Activity d = details();
		Session.click(d, R.id.clientSignlayout);
		Intent plan = Session.nextStarted();
		assertEquals(com.eltavik.emaster.ui.UiPaymentPlan.class.getName(), plan.getComponent().getClassName());
		assertEquals("m1", plan.getStringExtra("cid"));
		Session.click(d, R.id.clientaddresslayout);
		Intent records = Session.nextStarted();
		assertEquals(com.eltavik.emaster.ui.UiPaymentRecords.class.getName(), records.getComponent().getClassName());
		assertEquals("m1", records.getStringExtra("cid"));
	}
}
