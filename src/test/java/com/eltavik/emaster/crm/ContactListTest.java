package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAddress;
import com.eltavik.emaster.ui.UiAddressDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contact list (UiAddress): mine, subordinates', shared with me, search, opening a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	static UiAddress contacts() {
		UiAddress ui = Crm.module(Crm.open(Session.signIn()), 101);
		Session.waitFor("my contacts", () -> names(ui).contains("赵强"));
		Session.settle(800); // onCreate and onResume each load the first page
		return ui;
	}

	static List<String> names(UiAddress ui) {
		ListView lv = Crm.list(ui, R.id.client_list1);
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof Crm_address_model) {
				out.add(((Crm_address_model) ad.getItem(i)).getName());
			}
		}
		return out;
	}

	/** Opens the contact detail of the row with that name. */
	static UiAddressDetails open(UiAddress ui, String name) {
		ListView lv = Crm.list(ui, R.id.client_list1);
		int p = names(ui).indexOf(name);
		lv.performItemClick(null, p, p);
		UiAddressDetails d = Session.open(Session.started(in -> in.getComponent() != null
				&& in.getComponent().getClassName().equals(UiAddressDetails.class.getName())));
		Session.waitFor("the contact's records", () -> ((ListView) d.findViewById(R.id.uiclientdetailslist)).getAdapter() != null);
		return d;
	}

	@Test
	public void myContactsAndTheContactDetail() {
		UiAddress ui = contacts();
		assertFalse(names(ui).contains("孙丽"));
		UiAddressDetails d = open(ui, "赵强");
		assertEquals("p1", d.getIntent().getStringExtra("id"));
		assertEquals("联系人详情", ((TextView) d.findViewById(R.id.clientdetails_title)).getText().toString());
		assertEquals("赵强", ((TextView) d.findViewById(R.id.thisusername)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.clientrecordbutton_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.crm_attention_layout).getVisibility());
	}

	@Test
	public void subordinatesAndSharedContacts() {
		UiAddress ui = contacts();
		Crm.menu(ui, R.id.poplinear3);
		Session.waitFor("shared with me", () -> names(ui).equals(java.util.Arrays.asList("孙丽")));
		Crm.menu(ui, R.id.poplinear2);
		Session.waitFor("subordinates'", () -> names(ui).contains("孙丽") && !names(ui).contains("赵强"));
		assertEquals("下属联系人", ((TextView) ui.findViewById(R.id.client_title)).getText().toString());
	}

	@Test
	public void searchContacts() {
		UiAddress ui = contacts();
		Session.click(ui, R.id.client_search);
		Session.type(ui, R.id.client_search_editText, "钱");
		Session.click(ui, R.id.client_search_cancel);
		Session.waitFor("the empty note", () -> Crm.text(ui.findViewById(R.id.nomsglayout)).contains("你还没有联系人，点击新建")
				&& ui.findViewById(R.id.client_list1).getVisibility() == View.GONE);
		Session.type(ui, R.id.client_search_editText, "赵");
		Session.click(ui, R.id.client_search_cancel);
		Session.waitFor("the hit", () -> names(ui).equals(java.util.Arrays.asList("赵强")));
	}
}
