package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAddress;
import com.eltavik.emaster.ui.UiAddressDetails;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiContacts;
import com.eltavik.emaster.ui.UiNewAddress;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** New and edit contact (UiNewAddress): from the contact list, from a client, from the phone book. */
@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

	static UiNewAddress built(UiNewAddress f) {
		Session.waitFor("the form", () -> ((ViewGroup) f.findViewById(R.id.newaddress_editlayout)).getChildCount() >= 10);
		return f;
	}

	static String value(UiNewAddress f, String row) {
		return ((TextView) Crm.row(f, row).findViewById(R.id.edittext_item_edit)).getText().toString();
	}

	@Test
	public void createAContactFromTheList() {
		UiAddress list = ContactListTest.contacts();
		Session.click(list, R.id.client_plus);
		UiNewAddress f = built(Session.open(Crm.forResult(list, UiNewAddress.class).intent));
		assertEquals("新建联系人", ((TextView) f.findViewById(R.id.ui_examination_title)).getText().toString());
		Crm.fill(f, "姓名(必填)", "钱伟");
		Crm.fill(f, "手机", "13700000001");
		Crm.fill(f, "职位", "财务");
		Crm.choose(f, "联系人类型", R.id.newaddress_checklist, "决策人");
		Crm.row(f, "性别").findViewById(R.id.editcheck_item_radioButton1).performClick();
		Session.click(f, R.id.uinewaddress_send);
		Session.waitFor("created", () -> "新建联系人成功".equals(Session.toast()));
		assertTrue(f.isFinishing());
		assertEquals(5, shadowOf(f).getResultCode());
		JsonObject c = StubServer.store().find("Contact", "Name", "钱伟");
		assertEquals("13700000001", Store.str(c.getAsJsonObject("Link"), "Mobile"));
		assertEquals("财务", Store.str(c, "Job"));
		assertEquals("1", Store.str(c.getAsJsonObject("Profile"), "Sex"));
		assertEquals("101", Store.str(c, "OwnerId"));
		assertTrue(c.get("Tags").toString().contains("{\"TagId\":\"t3\",\"ItemId\":\"t3b\"}"));
	}

	@Test
	public void theNameIsRequired() {
		UiAddress list = ContactListTest.contacts();
		Session.click(list, R.id.client_plus);
		UiNewAddress f = built(Session.open(Crm.forResult(list, UiNewAddress.class).intent));
		Crm.fill(f, "手机", "13700000009");
		Session.click(f, R.id.uinewaddress_send);
		assertEquals("请完成表单", Session.toast());
		assertFalse(f.isFinishing());
	}

	@Test
	public void createAContactOfAClientFromItsDetailMenu() {
		UiClientDetails d = CustomerDetailTest.detail();
		CustomerDetailTest.menu(d, "新建联系人");
		org.robolectric.shadows.ShadowActivity.IntentForResult started = Crm.forResult(d, UiNewAddress.class);
		assertEquals("c1", started.intent.getStringExtra("clientid"));
		UiNewAddress f = built(Session.open(started.intent));
		Crm.fill(f, "姓名(必填)", "周敏");
		Session.click(f, R.id.uinewaddress_send);
		Session.waitFor("created", () -> "新建联系人成功".equals(Session.toast()));
		assertEquals("c1", Store.str(StubServer.store().find("Contact", "Name", "周敏"), "CustId"));
		// the result reloads the client's tabs: the new contact is listed
		shadowOf(d).receiveResult(started.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		ListView contacts = Crm.list(d, R.id.uiclientdetaiconaddressslist);
		Session.waitFor("the new contact in the tab", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
	}

	@Test
	public void editAContactFromItsDetail() {
		UiAddressDetails d = ContactListTest.open(ContactListTest.contacts(), "赵强");
		Session.click(d, R.id.clientlayout);
		UiNewAddress f = built(Session.open(Crm.forResult(d, UiNewAddress.class).intent));
		Session.waitFor("the values", () -> "赵强".equals(value(f, "姓名(必填)")));
		assertEquals("修改联系人", ((TextView) f.findViewById(R.id.ui_examination_title)).getText().toString());
		assertEquals("13900000001", value(f, "手机"));
		JsonObject p1 = StubServer.store().get("Contact", "p1");
		try {
			Crm.fill(f, "职位", "采购总监");
			Session.click(f, R.id.uinewaddress_send);
			Session.waitFor("saved", () -> "修改联系人成功".equals(Session.toast()));
			assertEquals("采购总监", Store.str(p1, "Job"));
			assertEquals("13900000001", Store.str(p1.getAsJsonObject("Link"), "Mobile"));
		} finally {
			p1.addProperty("Job", "采购经理");
		}
	}

	/** The phone book's part: the device's contacts, one phone number each. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"吴刚", "135 0000 0001"});
			c.addRow(new Object[] {"郑洁", "13500000002"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void importFromThePhoneBook() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		UiAddress list = ContactListTest.contacts();
		Session.click(list, R.id.client_plus);
		UiNewAddress f = built(Session.open(Crm.forResult(list, UiNewAddress.class).intent));
		Session.click(f, R.id.address_card_add);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = Crm.forResult(f, UiContacts.class);
		assertEquals(2018, pick.requestCode);
		UiContacts book = Session.open(pick.intent);
		ListView lv = (ListView) book.findViewById(R.id.contacts_list);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		shadowOf(f).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("吴刚", value(f, "姓名(必填)"));
		assertEquals("13500000001", value(f, "手机"));
	}
}
