package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAddressDetails;
import com.eltavik.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Calling and texting a contact from its detail logs a track record. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

	/** The phone's SMS store (content://sms/), newest first. */
	public static class SmsStore extends ContentProvider {
		static final List<String> BODIES = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String b : BODIES) {
				c.addRow(new Object[] {b});
			}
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

	static UiAddressDetails zhao() {
		return ContactListTest.open(ContactListTest.contacts(), "赵强");
	}

	@Test
	public void aCallIsLogged() {
		UiAddressDetails d = zhao();
		int before = CustomerRecordTest.count("p1");
		Session.click(d, R.id.UiClientDetailslist_phone);
		org.robolectric.shadows.ShadowActivity.IntentForResult dial = Crm.forResult(d, in -> Intent.ACTION_DIAL.equals(in.getAction()));
		assertEquals("tel:13900000001", dial.intent.getDataString());
		shadowOf(d).receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
		Crm.waitLocated("the call record", () -> CustomerRecordTest.count("p1") == before + 1);
		JsonObject t = CustomerRecordTest.newest("p1");
		assertEquals("给赵强:13900000001打电话", Store.str(t, "Text"));
		assertEquals("[{\"Id\":\"t8a\"}]", t.get("Tags").toString());
	}

	@Test
	public void aSentTextIsLoggedAndAnUnsentOneIsNot() {
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		SmsStore.BODIES.clear();
		SmsStore.BODIES.add("上周的短信");
		UiAddressDetails d = zhao();
		int before = CustomerRecordTest.count("p1");
		// nothing sent: nothing logged
		Session.click(d, R.id.UiClientDetailslist_message);
		org.robolectric.shadows.ShadowActivity.IntentForResult sms = Crm.forResult(d, in -> Intent.ACTION_SENDTO.equals(in.getAction()));
		assertEquals("smsto:13900000001", sms.intent.getDataString());
		shadowOf(d).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		Session.settle(500);
		assertEquals(before, CustomerRecordTest.count("p1"));
		// the messaging app sends one
		Session.click(d, R.id.UiClientDetailslist_message);
		sms = Crm.forResult(d, in -> Intent.ACTION_SENDTO.equals(in.getAction()));
		SmsStore.BODIES.add(0, "报价已发邮箱");
		shadowOf(d).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		Crm.waitLocated("the text record", () -> CustomerRecordTest.count("p1") == before + 1);
		JsonObject t = CustomerRecordTest.newest("p1");
		assertEquals("@赵强 : 报价已发邮箱", Store.str(t, "Text"));
		assertEquals("[{\"Id\":\"t8b\"}]", t.get("Tags").toString());
	}

	@Test
	public void aContactPushOpensTheContactDetail() {
		Session.signIn();
		Session.open(new Intent(Session.app(), com.eltavik.emaster.ui.UiMain.class).putExtra("PushType", "Contact").putExtra("_id", "p1"));
		Intent next = Session.started(in -> in.getComponent() != null && in.getComponent().getClassName().equals(UiAddressDetails.class.getName()));
		UiAddressDetails d = Session.open(next);
		Session.waitFor("the contact", () -> "赵强".equals(((android.widget.TextView) d.findViewById(R.id.thisusername)).getText().toString()));
		assertEquals("联系人详情", ((android.widget.TextView) d.findViewById(R.id.clientdetails_title)).getText().toString());
	}
}
