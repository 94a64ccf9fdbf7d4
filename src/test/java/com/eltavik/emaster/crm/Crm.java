package com.eltavik.emaster.crm;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.model.CustomUiORM;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiCRM;
import com.eltavik.emaster.ui.UiMain;

/** Test helpers of the CRM area: the way in (work tab tile CRM, then a module tile) and list rows. */
public final class Crm {
	private Crm() {
	}

	/** Taps the work tab's CRM tile and launches UiCRM. */
	public static UiCRM open(UiMain main) {
		AttendanceTest.tile(main, "CRM");
		return Session.follow();
	}

	/** Taps the CRM grid tile of a module id (100 clients, 101 contacts, ...) and launches its screen. */
	public static <T extends Activity> T module(UiCRM crm, int id) {
		GridView grid = (GridView) crm.findViewById(R.id.crm_frg_main);
		for (int p = 0; p < CustomUiORM.getInstance().size(); p++) {
			if (CustomUiORM.getInstance().get(p).getId() == id) {
				grid.performItemClick(null, p, p);
				return Session.follow();
			}
		}
		throw new AssertionError("no CRM module " + id);
	}

	/**
	 * The device's part of a location fix: a GPS fix Robolectric's LocationManager hands out, then the
	 * LocationService the app asked Android to start is run (Robolectric only records the request).
	 * Nothing is run when the app reused its last fix.
	 */
	public static void locate() {
		android.location.LocationManager lm = (android.location.LocationManager) Session.app().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(31.2);
		l.setLongitude(121.5);
		l.setTime(System.currentTimeMillis());
		org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
		android.content.Intent started;
		while ((started = org.robolectric.Shadows.shadowOf(Session.app()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(com.eltavik.emaster.location.LocationService.class.getName())) {
				org.robolectric.Robolectric.buildService(com.eltavik.emaster.location.LocationService.class, started).create().startCommand(0, 1);
			}
		}
	}

	/** The fix the app used last, "lat,lng" (the app keeps a fix for two minutes, so it may be an earlier test's). */
	public static String fix() {
		com.eltavik.emaster.location.mLocation l = com.eltavik.emaster.location.mLocation.getInstance();
		return l.getLatitude() + "," + l.getLongitude();
	}

	/** Waits for cond, running the location fix whenever the app asks for one meanwhile (e.g. after an upload). */
	public static void waitLocated(String what, java.util.concurrent.Callable<Boolean> cond) {
		Session.waitFor(what, () -> {
			locate();
			return cond.call();
		});
	}

	/** The row of a new/edit form (UiNew*) whose label reads name. */
	public static View row(Activity a, String name) {
		android.view.ViewGroup form = (android.view.ViewGroup) a.findViewById(R.id.newaddress_editlayout);
		for (int i = 0; i < form.getChildCount(); i++) {
			View r = form.getChildAt(i);
			for (int id : new int[] {R.id.edittext_item_name, R.id.edittag_item_name, R.id.editimg_item_name, R.id.editcheck_item_name}) {
				View label = r.findViewById(id);
				if (label instanceof TextView && ((TextView) label).getText().toString().equals(name)) {
					return r;
				}
			}
		}
		throw new AssertionError("no form row " + name + " in " + text(form));
	}

	/** Types into a text row of a form. */
	public static void fill(Activity a, String name, String text) {
		((TextView) row(a, name).findViewById(R.id.edittext_item_edit)).setText(text);
	}

	/** Opens a pick row of a form and taps the item with that name in the list it shows (listId). */
	public static void choose(Activity a, String name, int listId, String item) {
		row(a, name).findViewById(R.id.edittag_item_check).performClick();
		android.widget.ListView lv = (android.widget.ListView) a.findViewById(listId);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			if (text(lv.getAdapter().getView(p, null, lv)).contains(item)) {
				lv.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no item " + item + " under " + name);
	}

	/** The started-for-result intent that matches (earlier ones of the run are skipped). */
	public static org.robolectric.shadows.ShadowActivity.IntentForResult forResult(Activity a, java.util.function.Predicate<android.content.Intent> which) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		while ((r = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (which.test(r.intent)) {
				return r;
			}
		}
		throw new AssertionError("no such activity started for a result");
	}

	/** The started-for-result intent of that activity class. */
	public static org.robolectric.shadows.ShadowActivity.IntentForResult forResult(Activity a, Class<?> cls) {
		return forResult(a, in -> in.getComponent() != null && in.getComponent().getClassName().equals(cls.getName()));
	}

	/** Taps a row of the title's menu popup (poplinear1..5) of a CRM list. */
	public static void menu(Activity ui, int row) {
		Session.click(ui, R.id.client_title);
		org.robolectric.Shadows.shadowOf(Session.app()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
	}

	/** The list inside a pull-to-refresh list. */
	public static android.widget.ListView list(Activity a, int id) {
		return ((com.eltavik.emaster.RefreshListView.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Every view of a tree. */
	public static java.util.List<View> all(View v) {
		java.util.List<View> out = new java.util.ArrayList<View>();
		out.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** All text of a view tree. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(text(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
