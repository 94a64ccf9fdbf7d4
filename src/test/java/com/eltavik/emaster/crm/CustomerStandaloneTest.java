package com.eltavik.emaster.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiActivityHint;
import com.eltavik.emaster.ui.UiEditText;
import com.eltavik.emaster.ui.UiReply;
import com.eltavik.emaster.ui.UiWebView;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens no other screen starts (UiReply, UiActivityHint, UiEditText): opened with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class CustomerStandaloneTest {

	@Test
	public void replyToARecordAndAnEmptyReplyIsRefused() {
		Session.signIn();
		UiReply reply = Session.open(new Intent(Session.app(), UiReply.class).putExtra("id", "r1").putExtra("n", 3));
		JsonArray replies = StubServer.store().get("TrackRecord", "r1").getAsJsonArray("Replies");
		int before = replies.size();
		Session.click(reply, R.id.sendfeedback);
		Session.waitFor("the refusal", () -> "失败".equals(Session.toast()));
		assertFalse(reply.isFinishing());
		Session.type(reply, R.id.editfeedback, "收到，谢谢");
		Session.click(reply, R.id.sendfeedback);
		Session.waitFor("the reply", () -> "成功".equals(Session.toast()));
		assertTrue(reply.isFinishing());
		assertEquals(222, shadowOf(reply).getResultCode());
		assertEquals(3, shadowOf(reply).getResultIntent().getIntExtra("n", 0));
		assertEquals(before + 1, replies.size());
		assertEquals("收到，谢谢", Store.str(replies.get(before).getAsJsonObject(), "Text"));
	}

	@Test
	public void theActivityHintOpensItsPage() {
		Session.serve();
		UiActivityHint hint = Session.open(new Intent(Session.app(), UiActivityHint.class));
		Session.click(hint, R.id.activity_detailes);
		Intent web = Session.nextStarted();
		assertEquals(UiWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.baidu.com", web.getStringExtra("url"));
		assertEquals("测试活动", web.getStringExtra("title"));
		assertTrue(hint.isFinishing());
	}

	@Test
	public void theTextEditorReturnsAChangedText() {
		Session.serve();
		UiEditText ed = Session.open(new Intent(Session.app(), UiEditText.class).putExtra("task", "旧内容"));
		Session.type(ed, R.id.edit_task, "");
		Session.click(ed, R.id.edit_task_ok);
		assertEquals("请输入内容", Session.toast());
		assertFalse(ed.isFinishing());
		Session.type(ed, R.id.edit_task, "新内容");
		Session.click(ed, R.id.edit_task_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		assertEquals("新内容", shadowOf(ed).getResultIntent().getStringExtra("taskResult"));
	}
}
