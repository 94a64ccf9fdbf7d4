package com.eltavik.emaster.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.addressbook.ui.UiMessageRecard;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.message.ImageAcyivity;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.stub.ChatSocket;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The chat: service login, sending, receipts, incoming messages, read acknowledgements, history. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		Chat.reset();
	}

	@After
	public void tearDown() {
		Chat.close();
	}

	/** Address book tab → expand 销售部 → message 李娜: the chat screen of that colleague. */
	static UiMessage chatWithLina(UiMain main) {
		ListView tree = AddressBookTest.openTree(main);
		AddressBookTest.expand(tree, "销售部");
		Chat.row(tree, "李娜").findViewById(R.id.tree_item_msg).performClick();
		Intent in = Session.nextStarted();
		assertEquals("102", in.getStringExtra("id"));
		assertEquals(C.CHAT_PRIVATE, in.getStringExtra("url"));
		assertEquals("102", in.getStringExtra("Revice"));
		return Chat.open(in);
	}

	/** A message from another member, as its chat client sends it. */
	static JsonObject from(String sender, String text) {
		ChatSocket.from(sender, "301|{\"Temp\":\"t" + System.nanoTime() + "\",\"Content\":\"" + text
				+ "\",\"Body\":\"\",\"Receiver\":\"101\"}");
		return message(text);
	}

	static JsonObject message(String text) {
		List<JsonObject> l = StubServer.store().list("Message", m -> text.equals(m.get("Content").getAsString()));
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static void send(UiMessage chat, String text) {
		Session.type(chat, R.id.editmessage, text);
		Session.click(chat, R.id.sendlayout);
	}

	@Test
	public void aTextSentToAColleagueIsKeptByTheServerAndConfirmed() {
		UiMain main = Session.signIn();
		Chat.connect();
		UiMessage chat = chatWithLina(main);
		send(chat, "你好");
		assertEquals("", ((TextView) chat.findViewById(R.id.editmessage)).getText().toString());
		MessageList talk = AddressbookMap.map.get("102");
		Session.waitFor("the receipt", () -> talk.getTimeoutmap().isEmpty() && talk.size() == 1
				&& talk.getLast().getMessageState() == 12);
		JsonObject sent = message("你好");
		assertEquals("101", sent.get("Sender").getAsString());
		assertEquals("102", sent.get("Receiver").getAsString());
		assertEquals(sent.get("Id").getAsString(), talk.getLast().getMsgid());
		ListView list = (ListView) chat.findViewById(R.id.messagelist);
		assertNotNull(Chat.find(Chat.row(list, "你好"), "你好"));
		// the keyboard's send key sends too
		Session.type(chat, R.id.editmessage, "再见");
		((TextView) chat.findViewById(R.id.editmessage)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		Session.waitFor("the second receipt", () -> talk.getTimeoutmap().isEmpty() && talk.size() == 2);
		assertNotNull(message("再见"));
	}

	@Test
	public void anIncomingMessageIsCountedNotifiedAndAcknowledged() {
		UiMain main = Session.signIn();
		Chat.connect();
		JsonObject m = from("102", "在吗");
		Session.waitFor("the named conversation", () -> AddressbookMap.map.get("102") != null
				&& "李娜".equals(AddressbookMap.map.get("102").getTalkName()));
		MessageList talk = AddressbookMap.map.get("102");
		assertEquals(C.CHAT_PRIVATE, talk.getTag());
		assertEquals(11, talk.getLast().getMessageState());
		// the service tells the server at once that the message arrived
		Session.waitFor("the read acknowledgement", () -> m.has("ReadBy") && m.get("ReadBy").toString().contains("101"));
		TextView badge = (TextView) main.findViewById(R.id.message_noread_num);
		Session.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		// the app is running (the system's task list says so)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(C.MY_PKG_NAME, UiMain.class.getName());
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) Session.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		JsonObject m2 = from("102", "收到请回复");
		NotificationManager nm = (NotificationManager) Session.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Session.waitFor("the notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
		Notification n = shadowOf(nm).getNotification((int) Long.parseLong(m2.get("DateTime").getAsString().replaceAll("\\D", "")));
		assertEquals("李娜", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("李娜: 收到请回复", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// tapping it opens the chat
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UiMessage.class.getName(), tap.getComponent().getClassName());
		assertEquals("102", tap.getStringExtra("id"));
		assertEquals(C.CHAT_PRIVATE, tap.getStringExtra("url"));
		assertEquals("102", tap.getStringExtra("Revice"));
	}

	@Test
	public void readingTheChatMarksItReadAndClearsTheBadge() {
		UiMain main = Session.signIn();
		Chat.connect();
		from("102", "周报发了");
		Session.waitFor("the unread message", () -> AddressbookMap.map.get("102") != null
				&& AddressbookMap.map.get("102").getLast().getMsgcontent().equals("周报发了")
				&& AddressbookMap.map.get("102").getNoReadNum() == 1);
		UiMessage chat = chatWithLina(main);
		assertNotNull(Chat.find(Chat.row((ListView) chat.findViewById(R.id.messagelist), "周报发了"), "李娜:"));
		assertEquals(0, AddressbookMap.map.get("102").getNoReadNum());
		Chat.close();
		TextView badge = (TextView) main.findViewById(R.id.message_noread_num);
		int left = AddressbookMap.getNoReadsum();
		assertEquals(left > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
		assertEquals(String.valueOf(left), badge.getText().toString());
	}

	@Test
	public void theConversationListOpensAndDeletesAConversation() {
		UiMain main = Session.signIn();
		Chat.connect();
		from("103", "下午开会");
		Session.waitFor("the named conversation", () -> AddressbookMap.map.get("103") != null
				&& "张伟".equals(AddressbookMap.map.get("103").getTalkName()));
		Session.click(main, R.id.addressListButton);
		Session.waitFor("the tab", () -> main.findViewById(R.id.msg_layout) != null);
		Session.click(main, R.id.msg_layout);
		assertTrue(C.msgListShow);
		ListView talks = (ListView) main.findViewById(R.id.talklistView);
		Session.waitFor("the conversation row", () -> talks.getAdapter().getCount() == 1);
		View row = Chat.row(talks, "张伟");
		assertEquals("张伟:  下午开会", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.msgnoread)).getText().toString());
		row.findViewById(R.id.itemcenter).performClick();
		Intent in = Session.nextStarted();
		assertEquals(UiMessage.class.getName(), in.getComponent().getClassName());
		assertEquals("103", in.getStringExtra("id"));
		assertEquals(C.CHAT_PRIVATE, in.getStringExtra("url"));
		assertEquals("张伟", in.getStringExtra("name"));
		assertEquals("103", in.getStringExtra("Revice"));
		// swipe left, then delete
		View center = row.findViewById(R.id.itemcenter);
		center.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		center.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 10, 0));
		row.findViewById(R.id.del).performClick();
		assertEquals("删除对话成功", Session.toast());
		assertTrue(AddressbookMap.map.isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.noRecord).getVisibility());
		assertTrue(AddressbookMap.getInstance(main).db.findAllByWhere(Model.class, "sqltag='103'").isEmpty());
	}

	@Test
	public void theHistoryShowsTheServersMessagesPageByPage() {
		UiMain main = Session.signIn();
		Chat.connect();
		from("102", "第一条");
		from("102", "第二条");
		UiMessage chat = chatWithLina(main);
		Session.click(chat, R.id.user_detail);
		Intent in = Session.nextStarted();
		assertEquals("102", in.getStringExtra("id"));
		assertEquals("2", in.getStringExtra("type"));
		UiMessageRecard rec = Chat.open(in);
		ListView list = ((com.eltavik.emaster.RefreshListView.PullToRefreshListView)
				rec.findViewById(R.id.message_recard_list)).getRefreshableView();
		Session.waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		int first = Chat.position(list, "第一条");
		int second = Chat.position(list, "第二条");
		assertTrue(first >= 0 && first < second);
		// the next (older) page is empty
		((com.eltavik.emaster.RefreshListView.PullToRefreshListView) rec.findViewById(R.id.message_recard_list))
				.doPullRefreshing(false, 0);
		Session.waitFor("the end of the history", () -> "没有更多消息".equals(Session.toast()));
	}

	@Test
	public void sendingWhileDisconnectedWithdrawsTheMessageAndReconnects() {
		UiMain main = Session.signIn();
		Chat.connect();
		UiMessage chat = chatWithLina(main);
		ChatSocket.drop("101");
		Session.waitFor("the drop", () -> !ChatSocket.online().contains("101"));
		Session.settle(300);
		send(chat, "掉线了吗");
		assertEquals("你已掉线，尝试重新登录", Session.toast());
		assertEquals(0, AddressbookMap.map.get("102").size());
		assertEquals(null, message("掉线了吗"));
		Session.waitFor("the new chat login", () -> ChatSocket.online().contains("101"));
	}

	@Test
	public void colleaguesComingOnlineAndGoingOffline() {
		Session.signIn();
		Chat.connect();
		Chat.member("104").close();
		Session.waitFor("陈静 online then offline", () -> !ChatSocket.online().contains("104"));
		Session.waitFor("陈静 marked offline", () -> !MapAllMembers.getInstance().getonlinemap().containsKey("104"));
		Chat.member("104");
		Session.waitFor("陈静 marked online", () -> MapAllMembers.getInstance().getonlinemap().containsKey("104"));
	}

	@Test
	public void aPictureIsUploadedSentAndOpensFullScreen() throws Exception {
		UiMain main = Session.signIn();
		Chat.connect();
		UiMessage chat = chatWithLina(main);
		Session.click(chat, R.id.plus);
		shadowOf(Session.app()).getLatestPopupWindow().getContentView().findViewById(R.id.getimg).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(chat.getCacheDir(), "photo.png");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		MessageList talk = AddressbookMap.map.get("102");
		Session.waitFor("the picture's receipt", () -> talk.size() == 1 && talk.getLast().getType() == 17
				&& talk.getLast().getMessageState() == 12);
		String content = talk.getLast().getMsgcontent();
		assertTrue(content, content.startsWith("[img]https://") && content.endsWith("[/img]"));
		assertNotNull(message(content));
		ListView list = (ListView) chat.findViewById(R.id.messagelist);
		list.getAdapter().getView(1, null, list).findViewById(R.id.messageimg).performClick();
		Intent view = Session.nextStarted();
		assertEquals(ImageAcyivity.class.getName(), view.getComponent().getClassName());
		assertEquals(content.substring(5, content.length() - 6), view.getStringExtra("url"));
	}

	@Test
	public void deletingOneMessageKeepsTheRestAndTheLastText() {
		UiMain main = Session.signIn();
		Chat.connect();
		UiMessage chat = chatWithLina(main);
		send(chat, "一");
		send(chat, "二");
		MessageList talk = AddressbookMap.map.get("102");
		Session.waitFor("the receipts", () -> talk.getTimeoutmap().isEmpty() && talk.size() == 2);
		String first = talk.getMap().get(0).getMsgid();
		ListView list = (ListView) chat.findViewById(R.id.messagelist);
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(1, null, list), 1, 1);
		RoboMenuItem item = new RoboMenuItem(R.id.delete_msg) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		chat.onContextItemSelected(item);
		assertEquals(1, talk.size());
		assertEquals("二", talk.getLastMsg());
		assertTrue(AddressbookMap.getInstance(chat).db.findAllByWhere(Model.class, "msgid='" + first + "'").isEmpty());
		assertFalse(Chat.position(list, "一") > 0 && Chat.position(list, "二") < 0);
	}

	@Test
	public void anEmojiPickedFromTheFacesIsSentAsItsTagAndDrawnAsAPicture() {
		UiMain main = Session.signIn();
		Chat.connect();
		UiMessage chat = chatWithLina(main);
		Session.type(chat, R.id.editmessage, "好");
		Session.click(chat, R.id.face);
		android.widget.PopupWindow faces = shadowOf(Session.app()).getLatestPopupWindow();
		assertTrue(faces.isShowing());
		android.widget.GridView grid = Session.find(faces.getContentView(), android.widget.GridView.class);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_expression).performClick();
		String text = ((TextView) chat.findViewById(R.id.editmessage)).getText().toString();
		assertEquals("#[face/png/f_static_001.png]#好", text);
		Session.click(chat, R.id.sendlayout);
		MessageList talk = AddressbookMap.map.get("102");
		Session.waitFor("the receipt", () -> talk.getTimeoutmap().isEmpty() && talk.size() == 1);
		assertNotNull(message(text));
		ListView list = (ListView) chat.findViewById(R.id.messagelist);
		TextView shown = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.messagetext);
		android.text.Spanned sp = (android.text.Spanned) shown.getText();
		assertEquals(1, sp.getSpans(0, sp.length(), android.text.style.ImageSpan.class).length);
	}
}
