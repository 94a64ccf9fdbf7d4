package com.eltavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the chat server (not part of the app): a WebSocket server on the JDK (TLS on
 * StubServer.HOST:CHAT_PORT, RFC 6455 text frames) speaking the app's "NNN|payload" protocol.
 * <ul>
 * <li>On connect the server asks for the login with "202|"; the client answers
 * "101|{Id,Key}" (a signed-in Session of that Member), the server replies "201|" and tells the
 * others "203|[id]". A bad login closes the connection. On close the others get "204|[id]".</li>
 * <li>"103|": "203|[ids online in the company]".</li>
 * <li>Chat frames 301 private, 303 task, 305 WF, 307 summary, 310 company, 311 WFRT: the message is
 * kept as a "Message" record (new Id, DateTime "/Date(ms)/"), the sender gets the receipt 40x
 * (with its Temp) and every receiver the message as 30x, at once when online, else at its next
 * login. 409 (system): to every member of the company but the sender.</li>
 * <li>Read acknowledgements 302/304/306/308/312 "|messageId": the reader is added to the
 * message's "ReadBy".</li>
 * </ul>
 * Receivers: private and summary the Receiver id; task, WF and WFRT the Receiver id array (a
 * task's also its owner, executor and custodian, a WFRT's its steps' accepters); company every member of the company.
 */
public class ChatSocket {
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private static Store store;
	/** Open, signed-in connections by member id. */
	private static final Map<String, Conn> online = new LinkedHashMap<String, Conn>();

	/** One client connection. */
	static class Conn {
		final Socket socket;
		final OutputStream out;
		String member;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		/** Sends one unmasked text frame. */
		synchronized void send(String text) {
			try {
				byte[] p = text.getBytes(StandardCharsets.UTF_8);
				ByteArrayOutputStream f = new ByteArrayOutputStream();
				f.write(0x81);
				if (p.length < 126) {
					f.write(p.length);
				} else if (p.length < 65536) {
					f.write(126);
					f.write(p.length >> 8);
					f.write(p.length & 0xff);
				} else {
					f.write(127);
					for (int i = 7; i >= 0; i--) {
						f.write(i < 4 ? (p.length >> (8 * i)) & 0xff : 0);
					}
				}
				f.write(p);
				out.write(f.toByteArray());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Listens on HOST:CHAT_PORT with the server's TLS context (TLS 1.2, as the HTTPS server). */
	static void start(Store s, SSLContext ctx) throws IOException {
		store = s;
		final SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory()
				.createServerSocket(StubServer.CHAT_PORT, 50, InetAddress.getByName(StubServer.HOST));
		server.setEnabledProtocols(new String[] {"TLSv1.2"});
		daemon(() -> {
			while (true) {
				try {
					final Socket c = server.accept();
					daemon(() -> serve(c));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-chat");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) {
		Conn c = null;
		try {
			InputStream in = s.getInputStream();
			String key = null;
			for (String line; !(line = readLine(in)).isEmpty(); ) {
				int i = line.indexOf(':');
				if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
					key = line.substring(i + 1).trim();
				}
			}
			c = new Conn(s);
			if (key == null) {
				c.out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			String accept = Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
			c.out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
					+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			c.out.flush();
			c.send("202|");
			for (String text; (text = readFrame(in, c)) != null; ) {
				if (!text.isEmpty()) {
					handle(c, text);
				}
			}
		} catch (Exception e) {
			// connection ends
		} finally {
			if (c != null) {
				leave(c);
			}
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b < 0) {
				throw new IOException("closed");
			}
			if (b != '\r') {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	/** Reads one message (joining continuation frames); "" for control frames, null at close. */
	private static String readFrame(InputStream in, Conn c) throws IOException {
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		while (true) {
			int b0 = in.read();
			int b1 = in.read();
			if (b0 < 0 || b1 < 0) {
				return null;
			}
			int op = b0 & 0x0f;
			long len = b1 & 0x7f;
			if (len == 126) {
				len = (in.read() << 8) | in.read();
			} else if (len == 127) {
				len = 0;
				for (int i = 0; i < 8; i++) {
					len = (len << 8) | in.read();
				}
			}
			byte[] mask = new byte[4];
			if ((b1 & 0x80) != 0) {
				readFully(in, mask);
			}
			byte[] p = new byte[(int) len];
			readFully(in, p);
			for (int i = 0; i < p.length; i++) {
				p[i] ^= mask[i % 4];
			}
			if (op == 0x8) {
				return null;
			}
			if (op == 0x9) {
				synchronized (c) {
					c.out.write(new byte[] {(byte) 0x8a, 0});
					c.out.flush();
				}
				return "";
			}
			if (op == 0xa) {
				return "";
			}
			msg.write(p);
			if ((b0 & 0x80) != 0) {
				return op == 0x2 ? "" : new String(msg.toByteArray(), StandardCharsets.UTF_8);
			}
		}
	}

	private static void readFully(InputStream in, byte[] b) throws IOException {
		for (int n = 0; n < b.length; ) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				throw new IOException("closed");
			}
			n += r;
		}
	}

	/** Handles a frame of a connection. */
	private static void handle(Conn c, String text) {
		int code;
		try {
			code = Integer.parseInt(text.substring(0, 3));
		} catch (RuntimeException e) {
			return;
		}
		String payload = text.length() > 4 ? text.substring(4) : "";
		if (code == 101) {
			login(c, payload);
		} else if (c.member != null) {
			frame(c.member, code, payload);
		}
	}

	private static void login(Conn c, String payload) {
		JsonObject o;
		try {
			o = JsonParser.parseString(payload).getAsJsonObject();
		} catch (RuntimeException e) {
			c.close();
			return;
		}
		JsonObject session = store.get("Session", Store.str(o, "Key"));
		String id = Store.str(o, "Id");
		if (session == null || id.isEmpty() || !id.equals(Store.str(session, "Member"))) {
			c.close();
			return;
		}
		Conn old;
		synchronized (online) {
			c.member = id;
			old = online.put(id, c);
		}
		if (old != null && old != c) {
			old.member = null;
			old.close();
		}
		c.send("201|" + id);
		tellOthers(id, "203|" + ids(id));
		// messages that arrived while the member was away
		for (JsonObject m : store.list("Message", m -> receivers(m).contains(id) && !ids(m, "ReadBy").contains(id)
				&& !ids(m, "Delivered").contains(id))) {
			deliver(m, id);
		}
	}

	private static void leave(Conn c) {
		String id = c.member;
		boolean gone;
		synchronized (online) {
			gone = id != null && online.get(id) == c;
			if (gone) {
				online.remove(id);
			}
		}
		if (gone) {
			tellOthers(id, "204|" + ids(id));
		}
	}

	private static String ids(String... ids) {
		JsonArray a = new JsonArray();
		for (String i : ids) {
			a.add(i);
		}
		return a.toString();
	}

	private static String company(String member) {
		return Store.str(store.get("Member", member), "Company");
	}

	/** Sends a frame to every online member of the same company but the given one. */
	private static void tellOthers(String member, String frame) {
		for (Conn o : connsOf(company(member))) {
			if (!member.equals(o.member)) {
				o.send(frame);
			}
		}
	}

	private static List<Conn> connsOf(String company) {
		List<Conn> out = new ArrayList<Conn>();
		synchronized (online) {
			for (Conn o : online.values()) {
				if (company.equals(company(o.member))) {
					out.add(o);
				}
			}
		}
		return out;
	}

	/**
	 * A frame from a member (what its chat connection sends). Tests use it to act as another
	 * member, e.g. {@code ChatSocket.from("102", "301|{...}")}.
	 */
	public static void from(String member, String frame) {
		frame(member, Integer.parseInt(frame.substring(0, 3)), frame.length() > 4 ? frame.substring(4) : "");
	}

	private static void frame(String member, int code, String payload) {
		switch (code) {
		case 103:
			List<String> on = new ArrayList<String>();
			for (Conn o : connsOf(company(member))) {
				on.add(o.member);
			}
			Conn me = conn(member);
			if (me != null) {
				me.send("203|" + ids(on.toArray(new String[0])));
			}
			break;
		case 301:
		case 303:
		case 305:
		case 307:
		case 310:
		case 311:
		case 409:
			message(member, code, payload);
			break;
		case 302:
		case 304:
		case 306:
		case 308:
		case 312:
			JsonObject m = store.get("Message", payload.trim());
			if (m != null && receivers(m).contains(member)) {
				mark(m, "ReadBy", member);
			}
			break;
		default:
			break;
		}
	}

	private static Conn conn(String member) {
		synchronized (online) {
			return online.get(member);
		}
	}

	/** Keeps a chat message, answers the sender with the receipt and delivers it. */
	private static void message(String sender, int code, String payload) {
		JsonObject in;
		try {
			in = JsonParser.parseString(payload).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		JsonObject m = new JsonObject();
		m.addProperty("Code", code);
		m.addProperty("Sender", sender);
		m.addProperty("Temp", Store.str(in, "Temp"));
		m.addProperty("Content", Store.str(in, "Content"));
		m.addProperty("Body", Store.str(in, "Body"));
		m.addProperty("DateTime", "/Date(" + System.currentTimeMillis() + ")/");
		m.addProperty("Company", company(sender));
		String idKey = idKey(code);
		if (idKey != null) {
			m.addProperty(idKey, Store.str(in, idKey));
		}
		JsonElement rec = in.get("Receiver");
		if (code == 310) {
			m.addProperty("Receiver", Store.str(in, "Company"));
		} else if (rec != null && rec.isJsonArray()) {
			m.add("Receiver", rec);
		} else if (rec != null && !rec.isJsonNull()) {
			m.addProperty("Receiver", rec.getAsString());
		} else {
			m.addProperty("Receiver", "");
		}
		store.create("Message", m);
		if (code != 409) {
			Conn c = conn(sender);
			if (c != null) {
				c.send((code + 100) + "|" + wire(m, code));
			}
		}
		for (String r : receivers(m)) {
			if (!r.equals(sender)) {
				deliver(m, r);
			}
		}
	}

	private static void deliver(JsonObject m, String member) {
		Conn c = conn(member);
		// marked before it is sent, under the store's lock: a message that its sender and the
		// member's login deliver at the same moment goes out once
		if (c == null || !mark(m, "Delivered", member)) {
			return;
		}
		int code = m.get("Code").getAsInt();
		c.send(code + "|" + wire(m, code));
	}

	/** The message as the app reads it (no store-only fields). */
	private static String wire(JsonObject m, int code) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"Id", "Temp", "Content", "Sender", "DateTime", "Body", "Receiver"}) {
			if (m.has(k)) {
				o.add(k, m.get(k));
			}
		}
		String idKey = idKey(code);
		if (idKey != null) {
			o.add(idKey, m.get(idKey));
		}
		return o.toString();
	}

	/** The key of the conversation id for a frame code. */
	private static String idKey(int code) {
		switch (code % 100) {
		case 3:
			return "TaskId";
		case 5:
		case 11:
			return "WfId";
		case 7:
			return "SummaryId";
		case 10:
			return "Company";
		default:
			return null;
		}
	}

	/** Who a message goes to. */
	static List<String> receivers(JsonObject m) {
		List<String> out = new ArrayList<String>();
		int code = m.get("Code").getAsInt();
		JsonElement r = m.get("Receiver");
		if (code == 310 || code == 409) {
			String company = Store.str(m, "Company");
			for (JsonObject mem : store.list("Member", x -> Store.str(x, "Company").equals(company))) {
				out.add(Store.str(mem, "Id"));
			}
		} else if (r != null && r.isJsonArray()) {
			for (JsonElement e : r.getAsJsonArray()) {
				out.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "Member") : e.getAsString());
			}
			// a task's discussion (the app sends "[]") goes to the task's people
			JsonObject task = code == 303 ? store.get("Task", Store.str(m, "TaskId")) : null;
			for (String k : new String[] {"Owner", "Executor", "Custodian"}) {
				if (task != null && !Store.str(task, k).isEmpty() && !out.contains(Store.str(task, k))) {
					out.add(Store.str(task, k));
				}
			}
			// and a production order's (311 "[]") to the accepters of its steps
			JsonObject wf = code == 311 ? store.get("Workflow", Store.str(m, "WfId")) : null;
			for (JsonElement step : wf == null ? new JsonArray() : wf.getAsJsonArray("Steps")) {
				String a = Store.str(step.getAsJsonObject(), "Accepter");
				if (!a.isEmpty() && !out.contains(a)) {
					out.add(a);
				}
			}
		} else {
			out.add(Store.str(m, "Receiver"));
		}
		out.remove(Store.str(m, "Sender"));
		return out;
	}

	/** The member ids of a message's list field ("ReadBy", "Delivered"). */
	static List<String> ids(JsonObject m, String field) {
		List<String> out = new ArrayList<String>();
		synchronized (store) {
			if (m.has(field)) {
				for (JsonElement e : m.getAsJsonArray(field)) {
					out.add(e.getAsString());
				}
			}
		}
		return out;
	}

	/** Adds a member to a message's list field once. */
	/** Adds the member to the message's list field; false when it was there already. */
	private static boolean mark(JsonObject m, String field, String member) {
		synchronized (store) {
			if (!m.has(field)) {
				m.add(field, new JsonArray());
			}
			if (ids(m, field).contains(member)) {
				return false;
			}
			m.getAsJsonArray(field).add(member);
			return true;
		}
	}

	/** Closes a member's chat connection, as a lost network would (tests). */
	public static void drop(String member) {
		Conn c = conn(member);
		if (c != null) {
			c.close();
		}
	}

	/** Member ids with an open, signed-in chat connection. */
	public static List<String> online() {
		synchronized (online) {
			return new ArrayList<String>(online.keySet());
		}
	}
}
