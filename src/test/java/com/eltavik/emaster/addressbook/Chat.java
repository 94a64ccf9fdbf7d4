package com.eltavik.emaster.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.service.MessageSocket;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.stub.ChatSocket;

import com.google.gson.JsonObject;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.eltavik.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Area helpers of the address-book and chat tests: the chat service as the app binds it, activities
 * that are destroyed after the test (they stay on the EventBus otherwise), and list rows.
 */
public final class Chat {
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private static ServiceController<MessageSocket> service;

	private Chat() {
	}

	/** The conversations and chat flags start empty in every test (they are static in the app). */
	static void reset() {
		AddressbookMap.map.clear();
		// the conversations saved by an earlier test (database named after the user)
		if (User.userid != null && !User.userid.isEmpty()) {
			Session.app().deleteDatabase(User.userid);
		}
		AddressbookMap.addressbookmap = null;
		C.msgListShow = false;
		C.uiMessageShow = false;
		// set once by the app's start; this test's storage is another folder
		C.dircache = ImageChace.getSDPath() + "/workhub/chace/";
	}

	/** Runs the chat service as UiMain's bindService would, and waits until it is signed in on the chat server. */
	static MessageSocket connect() {
		Intent start = new Intent(Session.app(), MessageSocket.class).putExtra("start", "start");
		service = Robolectric.buildService(MessageSocket.class, start).create().bind();
		Session.waitFor("the chat login", () -> ChatSocket.online().contains(User.userid));
		return service.get();
	}

	/** Another member signed in on the chat server from a second client (AndroidAsync, as the app). */
	static WebSocket member(final String id) {
		final String key = "chat-test-" + id;
		JsonObject session = new JsonObject();
		session.addProperty("Id", key);
		session.addProperty("Member", id);
		StubServer.store().create("Session", session);
		final WebSocket[] ws = new WebSocket[1];
		AsyncHttpClient.getDefaultInstance().websocket("wss://chat.example:2048", null, (ex, socket) -> {
			if (socket != null) {
				socket.setStringCallback(s -> {
					if (s.startsWith("202")) {
						socket.send("101|{\"Id\":\"" + id + "\",\"Key\":\"" + key + "\"}");
					}
				});
				ws[0] = socket;
			}
		});
		Session.waitFor(id + " on the chat server", () -> ChatSocket.online().contains(id));
		others.add(ws[0]);
		return ws[0];
	}

	private static final List<WebSocket> others = new ArrayList<WebSocket>();

	/** Launches an activity from the intent the app started, kept for {@link #close()}. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			opened.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T follow() {
		return open(Session.nextStarted());
	}

	/** Destroys the activities and the service of the test. */
	static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		opened.clear();
		for (WebSocket w : others) {
			w.close();
		}
		others.clear();
		if (service != null) {
			service.destroy();
			service = null;
			// the next test's login must not find this connection still open
			Session.waitFor("the chat logout", () -> !ChatSocket.online().contains(User.userid));
		}
		Session.settle(50);
	}

	/** The row the list's adapter draws for the first item showing text (with the app's listeners). */
	public static View row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (find(v, text) != null) {
				return v;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Position of the first item showing text, -1 if none. */
	static int position(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (find(a.getView(i, null, lv), text) != null) {
				return i;
			}
		}
		return -1;
	}

	public static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
