package com.eltavik.emaster.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiFilemain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** UiFilemain opened the ways nothing in the app opens it yet: straight on shared files, and as a file picker. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Test
	public void fileElevenOpensStraightOnTheSharedFiles() {
		Session.signIn();
		UiFilemain ui = Session.open(new Intent(Session.app(), UiFilemain.class).putExtra("file", 11));
		assertTrue(((TextView) ui.findViewById(R.id.uifile_title)).getText().toString().startsWith("共享文件"));
		assertEquals(View.GONE, ui.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.my_file_layout).getVisibility());
		Session.waitFor("shared files", () -> DiskTest.shown(ui, R.id.sharefilelist, "销售共享"));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.sharefilelayout).getVisibility());
	}

	/** The row of my files whose texts (the check mark's among them) hold this name. */
	static int position(UiFilemain ui, String name) {
		java.util.List<String> rows = DiskTest.rows(ui, R.id.myfilelist);
		for (int p = 0; p < rows.size(); p++) {
			if ((" " + rows.get(p) + " ").contains(" " + name + " ")) {
				return p;
			}
		}
		return -1;
	}

	/** Taps the check mark of a row of my files. */
	static void mark(UiFilemain ui, String name) {
		ListView lv = (ListView) ui.findViewById(R.id.myfilelist);
		int p = position(ui, name);
		assertTrue(name, p >= 0);
		View more = lv.getAdapter().getView(p, null, lv).findViewById(R.id.filemore);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
	}

	@Test
	public void pickModeReturnsTheMarkedFiles() {
		Session.signIn();
		UiFilemain ui = Session.open(new Intent(Session.app(), UiFilemain.class).putExtra("isCheck", true));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.filecheck_done).getVisibility());
		Session.waitFor("my files", () -> position(ui, "周报.txt") >= 0);
		mark(ui, "周报.txt");
		mark(ui, "logo.png");
		mark(ui, "logo.png");
		Session.click(ui, R.id.filecheck_done);
		assertTrue(ui.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		ArrayList<String> paths = shadowOf(ui).getResultIntent().getStringArrayListExtra("check");
		assertEquals(1, paths.size());
		String blob = DiskTest.disk("周报.txt").get("Blob").getAsString();
		assertTrue(paths.get(0), paths.get(0).contains("/blob/" + blob + "?"));
	}
}
