package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UIClirent;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiMemberChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The client list (UIClirent): kinds, subordinates, sort, filter, search, duplicate check, opening a client. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {

	/** The list loads on its own threads into CrmModel's shared list: let the last ones end inside their test. */
	@org.junit.After
	public void letLoadsEnd() {
		Session.settle(500);
	}

	static UIClirent clients() {
		UIClirent ui = Crm.module(Crm.open(Session.signIn()), 100);
		Session.waitFor("the first page", () -> names(ui).contains("华东贸易"));
		Session.settle(800); // onCreate and onResume each load the first page
		return ui;
	}

	/** The client names the list shows. */
	static List<String> names(UIClirent ui) {
		ListView lv = Crm.list(ui, R.id.client_list1);
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof Client) {
				out.add(((Client) ad.getItem(i)).getName());
			}
		}
		return out;
	}

	static void waitNames(UIClirent ui, String what, String... expected) {
		try {
			Session.waitFor(what + " " + Arrays.toString(expected), () -> names(ui).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", shown: " + names(ui), e);
		}
	}

	/** An empty first page: the note shows instead of the list. */
	static void emptyNote(UIClirent ui) {
		Session.waitFor("the empty note", () -> Crm.text(ui.findViewById(R.id.nomsglayout)).contains("没有要查询的数据")
				&& ui.findViewById(R.id.nomsglayout).getVisibility() == View.VISIBLE
				&& ui.findViewById(R.id.client_list1).getVisibility() == View.GONE);
	}

	/** Taps the row of the client with that name. */
	static void tapRow(UIClirent ui, String name) {
		tapRow(ui, names(ui).indexOf(name));
	}

	static void tapRow(UIClirent ui, int position) {
		ListView lv = Crm.list(ui, R.id.client_list1);
		lv.performItemClick(null, position, position);
	}

	@Test
	public void myClientsAreListedAndOpenInTheDetail() {
		UIClirent ui = clients();
		assertFalse(names(ui).contains("北方机械"));
		assertFalse(names(ui).contains("公海商行"));
		tapRow(ui, "华东贸易");
		Intent in = Session.nextStarted();
		assertEquals(UiClientDetails.class.getName(), in.getComponent().getClassName());
		assertEquals("c1", in.getStringExtra("id"));
		assertFalse(in.getBooleanExtra("needGet", false));
	}

	@Test
	public void kindsShowPublicPoolAndFollowedClients() {
		UIClirent ui = clients();
		Crm.menu(ui, R.id.poplinear2);
		waitNames(ui, "the public pool", "公海商行");
		assertEquals("公海客户", ((TextView) ui.findViewById(R.id.client_title)).getText().toString());
		tapRow(ui, 0);
		assertTrue(Session.nextStarted().getBooleanExtra("needGet", false));
		// nothing followed yet: the empty page says so
		Crm.menu(ui, R.id.poplinear3);
		emptyNote(ui);
	}

	@Test
	public void subordinatesClientsAndOneSubordinatesPick() {
		UIClirent ui = clients();
		// outside kind 3 a member pick is refused
		Session.click(ui, R.id.members_layout);
		UiMemberChoice choice = Session.follow();
		pick(ui, choice, "张伟");
		assertEquals("请选择下属客户，才能查看其它成员!", Session.toast());

		Crm.menu(ui, R.id.poplinear4);
		waitNames(ui, "all subordinates' clients", "华东贸易", "北方机械");
		Session.click(ui, R.id.members_layout);
		pick(ui, Session.follow(), "陈静");
		emptyNote(ui);
	}

	/** Taps the member row with that name on UiMemberChoice and hands its result back. */
	static void pick(Activity caller, Activity choice, String name) {
		ListView lv = (ListView) choice.findViewById(R.id.member_list);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			if (Crm.text(lv.getAdapter().getView(p, null, lv)).contains(name)) {
				lv.performItemClick(null, p, p);
				break;
			}
		}
		assertTrue(choice.isFinishing());
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	@Test
	public void sortByNameAndFilterByState() {
		UIClirent ui = clients();
		Crm.menu(ui, R.id.poplinear4);
		waitNames(ui, "by update time", "华东贸易", "北方机械");
		Session.click(ui, R.id.filter_layout);
		Session.click(ui, R.id.update_btn);
		ListView menu = (ListView) ui.findViewById(R.id.filter_sub_data);
		menu.performItemClick(null, 2, 2); // 按公司名称
		waitNames(ui, "by name", "北方机械", "华东贸易");
		Session.click(ui, R.id.filter_condition_btn);
		Session.waitFor("the state menu", () -> menu.getAdapter().getCount() == 4);
		menu.performItemClick(null, 1, 1); // 潜在客户
		waitNames(ui, "潜在客户 only", "北方机械");
		menu.performItemClick(null, 0, 0); // 全部客户
		waitNames(ui, "all states", "北方机械", "华东贸易");
	}

	@Test
	public void searchByKeywordAndDuplicateCheck() {
		UIClirent ui = clients();
		Session.click(ui, R.id.search_client_layout);
		Session.type(ui, R.id.client_search_editText, "华东贸");
		assertEquals("搜索", ((TextView) ui.findViewById(R.id.client_search_cancel)).getText().toString());
		Session.click(ui, R.id.client_search_cancel);
		waitNames(ui, "the search hit", "华东贸易");
		Session.settle(800); // the hit is also the first page, so the search's own answer is let in first

		// 客户查重 searches every client; someone else's cannot be opened
		Crm.menu(ui, R.id.poplinear5);
		Session.type(ui, R.id.client_search_editText, "北方");
		Session.click(ui, R.id.client_search_cancel);
		waitNames(ui, "the duplicate", "北方机械");
		tapRow(ui, 0);
		assertEquals("不可查看详情", Session.toast());
		assertEquals(null, shadowOf(ui).getNextStartedActivity());
	}

	@Test
	public void duplicateCheckChosenBeforeTheFirstPageArrives() {
		UIClirent ui = Crm.module(Crm.open(Session.signIn()), 100);
		Crm.menu(ui, R.id.poplinear5);
		assertEquals("客户查重", ((TextView) ui.findViewById(R.id.client_title)).getText().toString());
		Session.settle(1000);
		Session.type(ui, R.id.client_search_editText, "公海");
		Session.click(ui, R.id.client_search_cancel);
		waitNames(ui, "the duplicate", "公海商行");
	}
}
