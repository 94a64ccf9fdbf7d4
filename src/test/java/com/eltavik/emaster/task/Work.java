package com.eltavik.emaster.task;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.ui.UiMain;

/** Helpers of the task/report tests: the work tab's tiles, lists and their rows. */
public final class Work {
	private Work() {
	}

	/** Signs in and waits for the work tab's member list (the pickers' rows). */
	static UiMain start() {
		UiMain main = Session.signIn();
		Session.waitFor("the member list", () -> MapExecutor.getInstance().size() >= 4);
		return main;
	}

	/** Taps a tile of the work tab's grid and launches what it starts. */
	static <T extends Activity> T tile(UiMain main, int pos) {
		AttendanceTest.tile(main, pos);
		return Session.follow();
	}

	/** The fragment shown in the given container. */
	static Fragment shown(FragmentActivity a, int container) {
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	/** Number of rows of a list, 0 until it has an adapter. */
	static int rows(ListView l) {
		ListAdapter ad = l == null ? null : l.getAdapter();
		return ad == null ? 0 : ad.getCount();
	}

	/** The text of a row's view with the given id. */
	static String rowText(ListView l, int row, int id) {
		View v = l.getAdapter().getView(row, null, l);
		TextView t = (TextView) v.findViewById(id);
		assertNotNull("row view " + id, t);
		return t.getText().toString();
	}

	/** Taps a row of a list. */
	static void tapRow(AdapterView<?> l, int row) {
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
	}

	/** A task in the stub server: owned by owner, done by executor (Ids of the seed's members), started long ago. */
	public static JsonObject task(String content, String owner, String executor, String custodian) {
		JsonObject t = new JsonObject();
		t.addProperty("Content", content);
		t.addProperty("Level", 4);
		t.addProperty("Executor", executor);
		t.addProperty("ExecutorName", StubServer.store().get("Member", executor).get("Name").getAsString());
		t.addProperty("Custodian", custodian);
		t.addProperty("CustodianName", custodian.isEmpty() ? "null" : StubServer.store().get("Member", custodian).get("Name").getAsString());
		t.addProperty("Owner", owner);
		t.addProperty("OwnerName", StubServer.store().get("Member", owner).get("Name").getAsString());
		t.addProperty("ParentId", "");
		t.addProperty("Progress", 20);
		t.addProperty("CommentCount", 0);
		t.addProperty("Type", 0);
		t.addProperty("StartTime", "2026-02-01T09:00:00");
		t.addProperty("EndTime", "2030-06-30T18:00:00");
		t.addProperty("CreateTime", "2026-02-01T09:00:00");
		t.addProperty("CompleteTime", "");
		t.addProperty("WarningTime", "");
		t.add("Attachments", new JsonArray());
		return StubServer.store().create("Task", t);
	}

	/** Hands what the picked activity set as its result to the caller that started it with intent. */
	static void answer(Activity caller, Intent started, Activity picked) {
		shadowOf(caller).receiveResult(started, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
	}

	/** Runs a view's pending animation to its end (Robolectric draws no frames), so its end listener runs. */
	static void endAnimation(android.view.View v) {
		Animation a = v.getAnimation();
		assertNotNull("an animation", a);
		long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
		a.getTransformation(now, new Transformation());
		a.getTransformation(now + a.getDuration() + a.getStartOffset() + 1000, new Transformation());
		Session.settle(50);
	}

	/** The row of a list whose view with the given id shows text; -1 if none. */
	static int rowOf(ListView l, int id, String text) {
		for (int i = 0; i < rows(l); i++) {
			if (text.equals(rowText(l, i, id))) {
				return i;
			}
		}
		return -1;
	}
}
