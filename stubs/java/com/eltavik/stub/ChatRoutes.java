package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stub endpoints of the address book and chat (not part of the app): a colleague's
 * name (talk name of a private chat), the company's name (company chat), and the message history
 * kept by {@link ChatSocket} (kind "Message").
 */
public class ChatRoutes {

	static void register(StubServer s) {
		// C: one colleague of the company
		s.route("GET", "/api/{key}/addressbook/{id}", r -> {
			JsonObject m = r.store().get("Member", r.path("id"));
			if (m == null || !Store.str(m, "Company").equals(Store.str(r.user(), "Company"))) {
				return Json.fail("没有该成员");
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] {"Id", "Name", "Header", "Department"}) {
				o.addProperty(k, Store.str(m, k));
			}
			return Json.ok(o);
		});
		// G: the own company
		s.route("GET", "/api/{key}/Company/{id}", r -> {
			if (!r.path("id").equals(Store.str(r.user(), "Company"))) {
				return Json.fail("没有该公司");
			}
			JsonObject o = new JsonObject();
			o.addProperty("Id", r.path("id"));
			o.addProperty("Name", Store.str(r.store().get("Company", r.path("id")), "Name"));
			return Json.ok(o);
		});
		// J: history of a conversation, newest first, page of size; type 1 task, 2 WF, 3 summary,
		// 0 private (id = the other member), company or WFRT
		s.route("GET", "/api/{key}/Messages/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			String id = r.path("id");
			String type = r.param("type") == null ? "0" : r.param("type");
			List<JsonObject> all = r.store().list("Message", m -> inTalk(m, type, id, me));
			Collections.reverse(all);
			List<JsonObject> page = Store.page(all, r.intParam("page", 1), r.intParam("size", 20));
			if (page.isEmpty()) {
				return Json.ok("没有消息");
			}
			JsonArray a = new JsonArray();
			for (JsonObject m : page) {
				a.add(record(m));
			}
			return Json.ok(a);
		});
	}

	private static boolean inTalk(JsonObject m, String type, String id, String me) {
		int code = m.get("Code").getAsInt();
		if (!ChatSocket.receivers(m).contains(me) && !Store.str(m, "Sender").equals(me)) {
			return false;
		}
		switch (type) {
		case "1":
			return code == 303 && Store.str(m, "TaskId").equals(id);
		case "2":
			return code == 305 && Store.str(m, "WfId").equals(id);
		case "3":
			return code == 307 && Store.str(m, "SummaryId").equals(id);
		default:
			return code == 301 && (Store.str(m, "Sender").equals(id) || Store.str(m, "Receiver").equals(id))
					|| code == 310 && Store.str(m, "Company").equals(id)
					|| code == 311 && Store.str(m, "WfId").equals(id)
					|| code == 409 && "chatSystem".equals(id);
		}
	}

	/** A message as the history screen reads it: Receiver a string (private, summary, company) or [{Member}]. */
	private static JsonObject record(JsonObject m) {
		int code = m.get("Code").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("Id", Store.str(m, "Id"));
		o.addProperty("Content", Store.str(m, "Content"));
		String dt = Store.str(m, "DateTime");
		long ms = Long.parseLong(dt.substring(dt.indexOf('(') + 1, dt.indexOf(')')));
		o.addProperty("CreateDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(ms)));
		o.addProperty("Sender", Store.str(m, "Sender"));
		if (code == 301 || code == 307 || code == 310) {
			o.addProperty("Receiver", Store.str(m, "Receiver"));
		} else {
			JsonArray a = new JsonArray();
			for (String id : ChatSocket.receivers(m)) {
				JsonObject x = new JsonObject();
				x.addProperty("Member", id);
				a.add(x);
			}
			o.add("Receiver", a);
		}
		return o;
	}
}
