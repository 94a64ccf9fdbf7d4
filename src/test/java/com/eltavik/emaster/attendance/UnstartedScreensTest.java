package com.eltavik.emaster.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.face.CameraPreview;
import com.eltavik.emaster.fragment.FragtTeam;
import com.eltavik.emaster.ui.FragAttendance;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiDailyReport;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiPersonalTask;
import com.eltavik.emaster.ui.UiShowGpsHint;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

/** Screens nothing in the app starts, launched the way their code expects: the GPS hint, the team workspace, face sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Test
	public void theGpsHintShowsItsPage() {
		Session.signIn();
		UiShowGpsHint hint = Session.open(new Intent(Session.app(), UiShowGpsHint.class));
		ViewGroup content = (ViewGroup) hint.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LinearLayout);
		assertFalse(hint.isFinishing());
		assertNull("GPS is on: no GPS prompt", ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Hosts the team tab in UiMain's tab container, as UiMain adds its tabs, and taps a cell. */
	static void teamCell(UiMain main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.teamGridView);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, position, position);
	}

	@Test
	public void theTeamWorkspaceOpensTasksReportsAndAttendance() {
		Session.serve();
		AttendanceTest.checkIn("101", "08:45", "望京SOHO");
		UiMain main = Session.signIn();
		main.getSupportFragmentManager().beginTransaction()
				.hide(main.getSupportFragmentManager().findFragmentById(R.id.content))
				.add(R.id.content, new FragtTeam()).commit();
		Session.waitFor("the team tab", () -> main.findViewById(R.id.teamGridView) != null);
		GridView grid = (GridView) main.findViewById(R.id.teamGridView);
		assertEquals("任务", AttendanceTest.text(grid.getAdapter().getView(0, null, grid), R.id.text));
		assertEquals("考勤", AttendanceTest.text(grid.getAdapter().getView(2, null, grid), R.id.text));

		teamCell(main, 0);
		Intent in = Session.nextStarted();
		assertEquals(FragtTeam.TEAM, in.getIntExtra("member", -1));
		UiPersonalTask tasks = Session.open(in);
		Session.waitFor("the to-do list", () -> {
			ListView l = (ListView) tasks.getSupportFragmentManager().findFragmentById(R.id.personal_task_content)
					.getView().findViewById(R.id.list);
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
				if ("整理本季度销售数据".equals(AttendanceTest.text(AttendanceTest.row(l, i), R.id.content))) {
					return true;
				}
			}
			return false;
		});

		teamCell(main, 1);
		UiDailyReport report = Session.follow();
		Session.waitFor("today's report", () -> ("(" + LocalDate.now() + ")").equals(
				((TextView) report.findViewById(R.id.daily_date_title)).getText().toString()));

		teamCell(main, 2);
		in = Session.nextStarted();
		assertFalse(in.getBooleanExtra("isme", true));
		FragAttendance att = Session.open(in);
		ListView days = AttendanceTest.days(att);
		String first = StubServer.store().list("CheckIn", c -> "101".equals(c.get("Member").getAsString())
				&& LocalDate.now().toString().equals(c.get("Date").getAsString())).get(0).get("Time").getAsString();
		assertEquals(first, AttendanceTest.text(AttendanceTest.row(days, 0), R.id.frag_attendance_listview_item_ontime));
		assertEquals("王明", ((TextView) att.findViewById(R.id.team_name)).getText().toString());
	}

	/** The device's part: the preview surface appears and the camera hands one frame to the screen. */
	public static void takePicture(CameraPreview cam) throws Exception {
		Field f = CameraPreview.class.getDeclaredField("camera");
		f.setAccessible(true);
		if (f.get(cam) == null) {
			cam.surfaceCreated(((SurfaceView) cam.findViewById(R.id.camera_preview_surface)).getHolder());
		}
		Camera camera = (Camera) f.get(cam);
		Session.click(cam, R.id.camera_preview_take);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
	}

	static void member(String field, Object value) {
		JsonObject o = new JsonObject();
		o.add(field, new com.google.gson.Gson().toJsonTree(value));
		StubServer.store().update("Member", "101", o);
	}

	@Test
	public void faceSignInChecksInALearntFaceAndRefusesAnUnlearntOne() throws Exception {
		UiMain main = Session.signIn();
		member("AttendanceState", "3");
		try {
			Session.click(main, R.id.to_sign);
			CameraPreview cam = Session.follow();
			assertEquals("人脸签到", ((TextView) cam.findViewById(R.id.camera_preview_title)).getText().toString());
			int before = StubServer.store().list("CheckIn").size();
			takePicture(cam);
			Session.waitFor("the server's refusal", () -> "请先录入人脸".equals(Session.toast()));
			assertFalse(cam.isFinishing());
			assertEquals(before, StubServer.store().list("CheckIn").size());

			member("FaceLearning", true);
			takePicture(cam);
			Session.waitFor("签到成功", () -> "签到成功".equals(Session.toast()));
			assertTrue(cam.isFinishing());
			List<JsonObject> mine = StubServer.store().list("CheckIn", c -> "101".equals(c.get("Member").getAsString())
					&& "Face".equals(c.has("Type") ? c.get("Type").getAsString() : "")
					&& LocalDate.now().toString().equals(c.get("Date").getAsString()));
			assertEquals(1, mine.size());
		} finally {
			member("AttendanceState", "0");
			member("FaceLearning", false);
		}
	}
}
