package com.eltavik.emaster.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.fragment.ContactsSearchFragment;
import com.eltavik.emaster.addressbook.ui.AddressBook;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.fragment.FraguserDetail;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address book tab: pages, department tree, calling, profile, search. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Before
	public void setUp() {
		Chat.reset();
	}

	@After
	public void tearDown() {
		Chat.close();
	}

	public static ListView openTree(UiMain main) {
		Session.click(main, R.id.addressListButton);
		Session.waitFor("the department tree", () -> main.findViewById(R.id.contactsListView) != null
				&& ((ListView) main.findViewById(R.id.contactsListView)).getAdapter().getCount() > 0);
		return (ListView) main.findViewById(R.id.contactsListView);
	}

	public static void expand(ListView tree, String dept) {
		int p = Chat.position(tree, dept);
		tree.performItemClick(Chat.row(tree, dept), p, p);
	}

	static ContactsSearchFragment searchPage(UiMain main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof AddressBook) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (c instanceof ContactsSearchFragment) {
						return (ContactsSearchFragment) c;
					}
				}
			}
		}
		throw new AssertionError("no search page");
	}

	@Test
	public void theTabShowsTheCompanysTreeAndSwitchesPages() {
		UiMain main = Session.signIn();
		ListView tree = openTree(main);
		ViewPager pager = (ViewPager) main.findViewById(R.id.addressviewpage);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// first level open: the top department, its departments and its own member; deeper people hidden
		assertTrue(Chat.position(tree, "总经办") >= 0);
		assertTrue(Chat.position(tree, "销售部") >= 0);
		assertTrue(Chat.position(tree, "研发部") >= 0);
		assertTrue(Chat.position(tree, "王明") >= 0);
		assertEquals(-1, Chat.position(tree, "李娜"));
		expand(tree, "销售部");
		View lina = Chat.row(tree, "李娜");
		assertEquals(60, lina.getPaddingLeft());
		assertEquals(View.VISIBLE, lina.findViewById(R.id.tree_item_msg).getVisibility());
		// the own entry offers no actions
		assertEquals(View.GONE, Chat.row(tree, "王明").findViewById(R.id.tree_item_msg).getVisibility());
		expand(tree, "销售部");
		assertEquals(-1, Chat.position(tree, "李娜"));
		Session.click(main, R.id.msg_layout);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(C.msgListShow);
		assertEquals(View.VISIBLE, main.findViewById(R.id.showbar2).getVisibility());
		Session.click(main, R.id.address_layout);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(false, C.msgListShow);
	}

	@Test
	public void phoningFromTheTreeDialsTheNumberOrSaysThereIsNone() {
		UiMain main = Session.signIn();
		ListView tree = openTree(main);
		expand(tree, "销售部");
		Chat.row(tree, "李娜").findViewById(R.id.tree_item_phone).performClick();
		Intent dial = Session.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getData().toString());
		JsonObject noNumber = new JsonObject();
		noNumber.addProperty("PhoneNumber", "null");
		JsonObject old = StubServer.store().get("Member", "103").deepCopy();
		StubServer.store().update("Member", "103", noNumber);
		try {
			Chat.row(tree, "张伟").findViewById(R.id.tree_item_phone).performClick();
			Session.waitFor("the no-number toast", () -> "电话号码不存在".equals(Session.toast()));
		} finally {
			StubServer.store().update("Member", "103", old);
		}
	}

	@Test
	public void aColleaguesProfileOpensAPrivateChat() {
		UiMain main = Session.signIn();
		ListView tree = openTree(main);
		expand(tree, "研发部");
		Chat.row(tree, "陈静").findViewById(R.id.tree_item_network_image_view).performClick();
		Intent in = Session.nextStarted();
		assertEquals(FraguserDetail.class.getName(), in.getComponent().getClassName());
		assertEquals("104", in.getStringExtra("id"));
		assertEquals("2", in.getStringExtra("type"));
		FraguserDetail profile = Chat.open(in);
		Session.waitFor("the profile", () -> ((TextView) profile.findViewById(R.id.msgbtn)) != null);
		Session.click(profile, R.id.msgbtn);
		Intent chat = Session.nextStarted();
		assertEquals(UiMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals("104", chat.getStringExtra("id"));
		assertEquals(C.CHAT_PRIVATE, chat.getStringExtra("url"));
		assertEquals("104", chat.getStringExtra("Revice"));
	}

	@Test
	public void searchFindsByPinyinAndChatsOrCalls() {
		UiMain main = Session.signIn();
		openTree(main);
		ViewPager pager = (ViewPager) main.findViewById(R.id.addressviewpage);
		Session.type(main, R.id.et_search, "ln");
		Session.settle(100);
		assertEquals(2, pager.getCurrentItem());
		ListView found = (ListView) searchPage(main).getView().findViewById(R.id.lv_contacts);
		Session.waitFor("the result", () -> found.getAdapter().getCount() == 1);
		View row = Chat.row(found, "李娜");
		assertEquals("L", ((TextView) row.findViewById(R.id.catalog)).getText().toString());
		row.findViewById(R.id.item_contact_root).performClick();
		Intent chat = Session.nextStarted();
		assertEquals(UiMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals("102", chat.getStringExtra("id"));
		assertEquals("102", chat.getStringExtra("Revice"));
		row.findViewById(R.id.phone).performClick();
		Intent call = Session.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getData().toString());
		// names and the full spelling match too; an empty box goes back to the tree
		Session.type(main, R.id.et_search, "张");
		Session.waitFor("the second result", () -> found.getAdapter().getCount() == 1 && Chat.position(found, "张伟") == 0);
		Session.type(main, R.id.et_search, "chenjing");
		Session.waitFor("the full spelling's result", () -> found.getAdapter().getCount() == 1 && Chat.position(found, "陈静") == 0);
		Session.type(main, R.id.et_search, "");
		Session.settle(50);
		assertEquals(0, pager.getCurrentItem());
	}
}
