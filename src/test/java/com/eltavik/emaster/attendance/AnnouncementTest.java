package com.eltavik.emaster.attendance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAnnouncement;
import com.eltavik.emaster.ui.UiAnnouncementDetail;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Announcements: the list, a detail, and the read mark it leaves. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	static ListView list(UiAnnouncement a) {
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.ann_listFrameLayout);
		PullToRefreshListView pull = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof PullToRefreshListView) {
				pull = (PullToRefreshListView) frame.getChildAt(i);
			}
		}
		ListView list = pull.getRefreshableView();
		Session.waitFor("the announcements", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void readingAnAnnouncementShowsItAndSignsItForMe() {
		UiMain main = Session.signIn();
		AttendanceTest.tile(main, "公告");
		UiAnnouncement a = Session.follow();
		ListView list = list(a);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("年终总结会安排", text(newest, R.id.ann_title));
		assertEquals("李娜", text(newest, R.id.ann_owner_name));
		assertEquals("2026/12/01", text(newest, R.id.ann_date_text));
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("", text(older, R.id.ann_sign_text));
		list.performItemClick(older, 1, 1);
		UiAnnouncementDetail detail = Session.follow();
		Session.waitFor("the detail", () -> "国庆放假通知".equals(text(detail.getWindow().getDecorView(), R.id.ann_detail_title)));
		JsonObject mine = StubServer.store().get("Announcement", "an1").getAsJsonArray("Receivers").get(0).getAsJsonObject();
		assertEquals(1, mine.get("Status").getAsInt());
		// the list opened again marks it read
		AttendanceTest.tile(main, "公告");
		UiAnnouncement again = Session.follow();
		ListView list2 = list(again);
		assertEquals("已签收", text(list2.getAdapter().getView(1, null, list2), R.id.ann_sign_text));
	}

	static UiAnnouncementDetail pushed(String id) {
		Intent push = new Intent(Session.app(), UiMain.class).putExtra("PushType", "Notice").putExtra("_id", id);
		Session.open(push);
		Intent next = Session.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(UiAnnouncementDetail.class.getName()));
		assertEquals(id, next.getStringExtra("_id"));
		return Session.open(next);
	}

	@Test
	public void anAnnouncementToNoReceiversShowsItsBodyAndAttachments() {
		Session.signIn();
		JsonObject an2 = StubServer.store().get("Announcement", "an2"), agenda = new JsonObject();
		an2.add("Receivers", new com.google.gson.JsonArray());
		agenda.addProperty("Url", "https://www.workhub.example/Upload/agenda.txt");
		agenda.addProperty("Name", "议程.txt");
		an2.getAsJsonArray("Attachments").add(agenda);
		UiAnnouncementDetail detail = pushed("an2");
		Session.waitFor("the detail", () -> "年终总结会安排".equals(text(detail.getWindow().getDecorView(), R.id.ann_detail_title)));
		ListView attachments = (ListView) detail.findViewById(R.id.attach_list);
		assertEquals(1, attachments.getAdapter().getCount());
		assertEquals("议程.txt", text(attachments.getAdapter().getView(0, null, attachments), R.id.attach_name));
	}

	@Test
	public void aNoticePushOpensItsAnnouncementOrTheServersMessage() {
		Session.signIn();
		UiAnnouncementDetail detail = pushed("an2");
		Session.waitFor("the detail", () -> "年终总结会安排".equals(text(detail.getWindow().getDecorView(), R.id.ann_detail_title)));
		UiAnnouncementDetail gone = pushed("an9");
		Session.waitFor("the server's message", () -> "公告不存在".equals(Session.toast()));
		assertEquals("", text(gone.getWindow().getDecorView(), R.id.ann_detail_title));
	}
}
