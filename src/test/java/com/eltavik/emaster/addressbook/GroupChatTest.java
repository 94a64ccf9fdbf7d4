package com.eltavik.emaster.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.attendance.AttendanceTest;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.task.Work;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.stub.ChatSocket;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Group chats opened from a task, an approval and a production order; a photo that failed resent or dropped. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	@Before
	public void setUp() {
		Chat.reset();
	}

	@After
	public void tearDown() {
		Chat.close();
	}

	/** The frames another member's chat client receives from now on. */
	static List<String> frames(String member) {
		List<String> got = new CopyOnWriteArrayList<String>();
		Chat.member(member).setStringCallback(got::add);
		return got;
	}

	static boolean got(List<String> frames, String code, String text) {
		for (String f : frames) {
			if (f.startsWith(code + "|") && f.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of a list whose view with the given id ends with text; -1 if none. */
	static int rowOf(ListView l, int id, String text) {
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			TextView t = (TextView) l.getAdapter().getView(i, null, l).findViewById(id);
			if (t != null && t.getText().toString().endsWith(text)) {
				return i;
			}
		}
		return -1;
	}

	/** 任务 tile → the to-do row of the task → its details. */
	static Activity openTask(UiMain main, String content) {
		AttendanceTest.tile(main, 0);
		FragmentActivity tasks = Chat.follow();
		ListView[] l = new ListView[1];
		Session.waitFor("the task's row", () -> (l[0] = (ListView) tasks.getSupportFragmentManager()
				.findFragmentById(R.id.personal_task_content).getView().findViewById(R.id.list)) != null
				&& rowOf(l[0], R.id.content, content) >= 0);
		int at = rowOf(l[0], R.id.content, content);
		l[0].performItemClick(l[0].getAdapter().getView(at, null, l[0]), at, at);
		Activity d = Chat.follow();
		Session.waitFor("the details", () -> content.equals(((TextView) d.findViewById(R.id.task_title)).getText().toString()));
		return d;
	}

	/** Sends a text in the chat and waits for the server's receipt; returns the record the server keeps. */
	static JsonObject sendAndConfirm(UiMessage chat, String talkId, String text) {
		ChatTest.send(chat, text);
		MessageList talk = AddressbookMap.map.get(talkId);
		Session.waitFor("the receipt", () -> talk.getTimeoutmap().isEmpty() && talk.size() > 0
				&& text.equals(talk.getLast().getMsgcontent()) && talk.getLast().getMessageState() == 12);
		JsonObject m = ChatTest.message(text);
		assertEquals("101", Store.str(m, "Sender"));
		assertEquals(Store.str(m, "Id"), talk.getLast().getMsgid());
		return m;
	}

	@Test
	public void aTaskDiscussionReachesTheTasksPeopleAndIsKept() {
		String id = Store.str(Work.task("评审季度预算", "103", "101", "102"), "Id");
		UiMain main = Session.signIn();
		Chat.connect();
		List<String> lina = frames("102");
		List<String> wei = frames("103");
		List<String> jing = frames("104");
		Activity details = openTask(main, "评审季度预算");
		Session.click(details, R.id.task_talk);
		Intent in = Session.nextStarted();
		assertEquals(UiMessage.class.getName(), in.getComponent().getClassName());
		assertEquals(C.CHAT_TASK, in.getStringExtra("url"));
		assertEquals(id, in.getStringExtra("id"));
		assertEquals("[]", in.getStringExtra("Revice"));
		UiMessage chat = Chat.open(in);
		assertEquals("评审季度预算", ((TextView) chat.findViewById(R.id.username)).getText().toString());
		JsonObject m = sendAndConfirm(chat, id, "周五前定稿");
		assertEquals(303, m.get("Code").getAsInt());
		assertEquals(id, Store.str(m, "TaskId"));
		assertEquals(C.CHAT_TASK, AddressbookMap.map.get(id).getTag());
		// the task's owner and custodian get it; a colleague outside the task does not
		Session.waitFor("the members' copies", () -> got(lina, "303", "周五前定稿") && got(wei, "303", "周五前定稿"));
		assertTrue(lina.get(lina.size() - 1).contains("\"TaskId\":\"" + id + "\""));
		assertEquals(false, got(jing, "303", "周五前定稿"));
		// 李娜 answers in the task's discussion: the open chat shows it under her name, 张伟 gets it too
		ChatSocket.from("102", "303|{\"Temp\":\"t1\",\"Content\":\"收到\",\"Body\":\"\",\"TaskId\":\"" + id + "\",\"Receiver\":[]}");
		MessageList talk = AddressbookMap.map.get(id);
		Session.waitFor("the answer", () -> talk.size() == 2 && "收到".equals(talk.getLast().getMsgcontent()));
		ListView list = (ListView) chat.findViewById(R.id.messagelist);
		assertNotNull(Chat.find(Chat.row(list, "收到"), "李娜"));
		Session.waitFor("张伟's copy", () -> got(wei, "303", "收到"));
	}

	@Test
	public void approvalAndOrderDiscussionsGoAsTheirOwnKindOfMessage() {
		// an application of 陈静 on 请假申请 (approvers 李娜, 张伟 next) waiting for the signed-in member
		JsonObject wf = JsonParser.parseString("{\"Workflow\":\"wt1\",\"Name\":\"请假申请\",\"Icon\":1,\"Member\":\"104\",\"MemberName\":\"陈静\","
				+ "\"WfNO\":\"SP0951\",\"DateTime\":\"2026-12-10T09:30:00\",\"InnerType\":\"system_inner_wfgeneral\","
				+ "\"WfForm\":[],\"WfAttachment\":[],\"RelationWf\":[],\"WfProcess\":[]}").getAsJsonObject();
		StubServer.store().create("Wf", wf);
		JsonObject step = JsonParser.parseString("{\"Approver\":\"101\",\"ApproverName\":\"王明\",\"ApprovalResult\":0,"
				+ "\"ApproverSignatureCard\":null,\"Comment\":\"\",\"CreateDateTime\":\"2026-12-10T09:30:00\"}").getAsJsonObject();
		step.addProperty("Id", Store.str(wf, "Id") + "-1");
		wf.getAsJsonArray("WfProcess").add(step);
		UiMain main = Session.signIn();
		Chat.connect();
		AttendanceTest.tile(main, 3); // 审批
		Activity hub = Chat.follow();
		ListView waiting = ((PullToRefreshListView) hub.findViewById(R.id.examination_no_listview)).getRefreshableView();
		Session.waitFor("the application", () -> rowOf(waiting, R.id.examination_item_wfno, "SP0951") >= 0);
		int at = rowOf(waiting, R.id.examination_item_wfno, "SP0951");
		waiting.performItemClick(waiting.getAdapter().getView(at, null, waiting), at, at);
		Activity detail = Chat.follow();
		Session.waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.examination_nober)).getText().toString().endsWith("SP0951"));
		Session.click(detail, R.id.talk);
		Intent in = Session.nextStarted();
		// the approval's chat goes to the next approvers the server named
		assertEquals(C.CHAT_WF, in.getStringExtra("url"));
		assertEquals(Store.str(wf, "Id"), in.getStringExtra("id"));
		assertEquals("[\"102\",\"103\"]", in.getStringExtra("Revice"));
		JsonObject m = sendAndConfirm(Chat.open(in), Store.str(wf, "Id"), "请补充假条");
		assertEquals(305, m.get("Code").getAsInt());
		assertEquals(Store.str(wf, "Id"), Store.str(m, "WfId"));
		assertEquals(JsonParser.parseString("[\"102\",\"103\"]"), m.get("Receiver"));
		// the production order's chat: a conversation named after the order number is made first
		AttendanceTest.tile(main, 9); // 生产
		FragmentActivity orders = Chat.follow();
		ListView list = ((PullToRefreshListView) orders.getSupportFragmentManager().findFragmentById(R.id.order_manage_content)
				.getView().findViewById(R.id.order_manage_list)).getRefreshableView();
		Session.waitFor("the order SC-001", () -> list.getAdapter() != null && Chat.position(list, "SC-001") >= 0);
		list.getOnItemClickListener().onItemClick(list, null, Chat.position(list, "SC-001"), 0);
		Activity order = Chat.follow();
		Session.waitFor("the order's details", () -> ((android.view.ViewGroup) order.findViewById(R.id.order_manage_deatils_layout)).getChildCount() == 5);
		Session.click(order, R.id.order_manage_talk);
		MessageList talk = AddressbookMap.map.get("wf1");
		assertEquals(C.CHAT_WFRT, talk.getTag());
		assertEquals("SC-001", talk.getTalkName());
		in = Session.nextStarted();
		assertEquals(C.CHAT_WFRT, in.getStringExtra("url"));
		assertEquals("wf1", in.getStringExtra("id"));
		List<String> lina = frames("102");
		List<String> jing = frames("104");
		m = sendAndConfirm(Chat.open(in), "wf1", "模具明天到");
		assertEquals(311, m.get("Code").getAsInt());
		assertEquals("wf1", Store.str(m, "WfId"));
		assertEquals(new JsonArray(), m.get("Receiver"));
		// the accepters of the order's steps get it; a colleague outside the order does not
		Session.waitFor("李娜's copy", () -> got(lina, "311", "模具明天到"));
		assertEquals(false, got(jing, "311", "模具明天到"));
	}

	@Test
	public void anOrderDiscussionPushOpensTheOrdersChat() {
		Session.signIn();
		Chat.connect();
		Chat.open(new Intent(Session.app(), UiMain.class).putExtra("PushType", "ChatWFRT").putExtra("_id", "wf1"));
		UiMessage chat = Chat.open(Session.started(i -> UiMessage.class.getName().equals(i.getComponent().getClassName())));
		assertEquals("SC-001", ((TextView) chat.findViewById(R.id.username)).getText().toString());
		assertEquals(311, sendAndConfirm(chat, "wf1", "模具到了吗").get("Code").getAsInt());
	}

	/** 拍照 in the chat's picture menu; the camera answers OK but has written no photo (e.g. its storage failed). */
	static void photoNotWritten(UiMessage chat) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Session.click(chat, R.id.plus);
		shadowOf(Session.app()).getLatestPopupWindow().getContentView().findViewById(R.id.takephone).performClick();
		Intent take = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		shadowOf(chat).receiveResult(take, Activity.RESULT_OK, null);
	}

	@Test
	public void aPhotoThatCannotBeReadFailsAndIsResentOrDropped() {
		UiMain main = Session.signIn();
		Chat.connect();
		UiMessage chat = ChatTest.chatWithLina(main);
		photoNotWritten(chat);
		MessageList talk = AddressbookMap.map.get("102");
		Session.waitFor("the failed picture", () -> talk.size() == 1 && talk.getLast().getMessageState() == 15);
		ListView list = (ListView) chat.findViewById(R.id.messagelist);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("图片读取错误", ((TextView) row.findViewById(R.id.messagetext)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgerror).getVisibility());
		row.findViewById(R.id.imgerror).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("消息发送超时,请检查网络设置", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// resent as it stands (a text): the server keeps it and confirms
		Session.waitFor("the resent message's receipt", () -> talk.getTimeoutmap().isEmpty() && talk.size() == 1
				&& talk.getLast().getMessageState() == 12);
		assertEquals(Store.str(ChatTest.message("图片读取错误"), "Id"), talk.getLast().getMsgid());
		// a second failure is dropped from the list
		photoNotWritten(chat);
		Session.waitFor("the second failure", () -> talk.size() == 2 && talk.getLast().getMessageState() == 15);
		list.getAdapter().getView(2, null, list).findViewById(R.id.imgerror).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Session.waitFor("the dropped message", () -> talk.size() == 1 && talk.getLast().getMessageState() == 12);
		assertEquals(1, StubServer.store().list("Message", x -> "图片读取错误".equals(Store.str(x, "Content"))).size());
	}
}
