package com.eltavik.emaster.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.widget.TreeListView;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.widget.SelectPeople;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** widget.SelectPeople, which nothing in the app starts, launched with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	/** Signs in (which waits for the address book) and opens the picker with the given extras. */
	static SelectPeople picker(Intent extras) {
		Session.signIn();
		return Session.open(extras.setClass(Session.app(), SelectPeople.class));
	}

	/** Opens every closed department of the picker's tree, then taps the check icon of the node with this title. */
	static void check(SelectPeople pick, String title) {
		TreeListView tree = Session.find(pick.findViewById(R.id.showaddressbook_content), TreeListView.class);
		for (int p = 0; p < tree.getAdapter().getCount(); p++) {
			View v = tree.getAdapter().getView(p, null, tree);
			String name = ((TextView) v.findViewById(R.id.tree_item_name)).getText().toString();
			if (name.equals(title)) {
				v.findViewById(R.id.tree_item_check).performClick();
				return;
			}
			int before = tree.getAdapter().getCount();
			tree.performItemClick(v, p, p);
			if (tree.getAdapter().getCount() < before) {
				tree.performItemClick(v, p, p);
			}
		}
		throw new AssertionError("no node " + title);
	}

	/** Taps OK and returns the picked names; the result code is checked. */
	static List<String> done(SelectPeople pick, int code) {
		Session.click(pick, R.id.showaddressbook_ok);
		assertTrue(pick.isFinishing());
		assertEquals(code, shadowOf(pick).getResultCode());
		Bundle b = shadowOf(pick).getResultIntent().getBundleExtra("select");
		List<String> names = new ArrayList<String>();
		for (android.os.Parcelable p : b.getParcelableArrayList("select")) {
			SortModel m = (SortModel) p;
			names.add(m.getName() + "/" + m.getNumber() + "/" + m.isIscheck());
		}
		return names;
	}

	static String header(SelectPeople pick) {
		return ((TextView) pick.findViewById(R.id.selectnumtext)).getText().toString();
	}

	@Test
	public void peoplePickedInTheTreeGoBackToTheCaller() {
		SelectPeople pick = picker(new Intent().putExtra("isCheck", true).putExtra("id", "77").putExtra("typeNumber", 3));
		check(pick, "李娜");
		check(pick, "陈静");
		assertEquals("已选择2人", header(pick));
		List<String> names = done(pick, 8);
		assertEquals(2, names.size());
		assertTrue(names.toString(), names.contains("李娜/102/true") && names.contains("陈静/104/true"));
		assertEquals("77", shadowOf(pick).getResultIntent().getStringExtra("id"));
		assertEquals(3, shadowOf(pick).getResultIntent().getIntExtra("typeNumber", 0));
	}

	@Test
	public void aSinglePickKeepsTheLastPersonADepartmentPickTheDepartmentAloneAndNoPickNone() {
		SelectPeople single = picker(new Intent().putExtra("isCheck", true).putExtra("isSingle", true));
		check(single, "李娜");
		check(single, "张伟");
		assertEquals("已选择1人", header(single));
		assertEquals("[张伟/103/true]", done(single, 8).toString());

		SelectPeople dept = Session.open(new Intent(Session.app(), SelectPeople.class)
				.putExtra("isCheck", true).putExtra("nolyDepartment", true));
		assertEquals("选择部门", header(dept));
		check(dept, "销售部");
		assertEquals("选择部门", header(dept));
		List<String> picked = done(dept, 7);
		assertEquals(1, picked.size());
		assertTrue(picked.toString(), picked.get(0).startsWith("销售部/11/"));

		SelectPeople none = Session.open(new Intent(Session.app(), SelectPeople.class).putExtra("isCheck", true));
		assertEquals("[]", done(none, 8).toString());
	}
}
