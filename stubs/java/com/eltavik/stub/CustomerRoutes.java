package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stub endpoints of the CRM customers, contacts, track records (not part of the app),
 * and the parts every CRM module shares:
 * <ul>
 * <li>CustomTag (kind "CustomTag": {Id, Name, Type, DefId, Items:[{Id, Name}]}, Type = module code),
 * CustomField (kind "CustomField": {Id, Name, Type, DataType:{Id}}).</li>
 * <li>TrackRecord (kind "TrackRecord", RelId = the record it belongs to; Tops = members who liked it,
 * Replies inline), SetTop, AddReply.</li>
 * <li>{Module}/SetFollow, SetOwner, SetInvolve, DelInvolve for any module: the record of kind
 * {@link #kind} gets Followers:[memberId], OwnerId, Involves:[memberId]; a module's own answers
 * report IsFollow as {@link #follows}.</li>
 * <li>Contract/Upload/{userId}: multipart "Filedata" kept as kind "Upload" (base64 in Data); its Path
 * serves the bytes as sent at /Upload/{id}/{name}.</li>
 * </ul>
 * Kinds of this area: Customer {ShortName, FullName, CustNo, Address, Website, Desc, Logo, OwnerId,
 * Involves, Followers, HighSea, Tags:[{TagId, ItemId}], Fields:[{Id, Name, Value}], Date}, Contact
 * {Name, EnName, Job, Depart, Com, Avatar, Remark, OwnerId, CustId, Involves, Chances, Profile, Link, Tags}.
 */
public class CustomerRoutes {
	static final String[] KINDS = {"Customer", "Chance", "Contract", "Market", "CrmOrder", "Contact", "Product", "Rival"};

	static void register(StubServer s) {
		// ---- shared CRM parts ----
		// CustomTag: with ?name= one group (Content object), else the type's groups (Content array)
		s.route("GET", "/api/{key}/CustomTag", r -> {
			r.user();
			String type = r.param("type"), name = r.param("name");
			List<JsonObject> groups = r.store().list("CustomTag", t -> Store.str(t, "Type").equals(type)
					&& (name == null || Store.str(t, "Name").equals(name)));
			if (name != null) {
				return groups.isEmpty() ? Json.fail("没有该标签") : Json.ok(groups.get(0));
			}
			return Json.ok(groups);
		});
		// CustomField?type=
		s.route("GET", "/api/{key}/CustomField", r -> {
			r.user();
			JsonArray a = new JsonArray();
			for (JsonObject f : r.store().list("CustomField", f -> Store.str(f, "Type").equals(r.param("type")))) {
				JsonObject o = f.deepCopy();
				o.addProperty("Value", "");
				a.add(o);
			}
			return Json.ok(a);
		});
		// records of one record (relid), newest first
		s.route("GET", "/api/{key}/TrackRecord", r -> {
			String me = Store.str(r.user(), "Id");
			List<JsonObject> all = r.store().list("TrackRecord", t -> Store.str(t, "RelId").equals(r.param("relid")));
			Collections.reverse(all);
			int size = r.intParam("size", 10);
			JsonArray a = new JsonArray();
			for (JsonObject t : Store.page(all, r.intParam("page", 1), size)) {
				a.add(record(t, me));
			}
			return Json.ok(list(all.size(), a));
		});
		// new record: Id at the top level
		s.route("POST", "/api/{key}/TrackRecord", CustomerRoutes::newRecord);
		// replies of a record
		s.route("GET", "/api/{key}/TrackRecord/{id}", r -> {
			r.user();
			JsonObject t = r.store().get("TrackRecord", r.path("id"));
			return t == null ? Json.fail("没有该记录") : Json.ok(t.getAsJsonArray("Replies"));
		});
		// like / unlike
		s.route("POST", "/api/{key}/TrackRecord/SetTop/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			JsonObject t = r.store().get("TrackRecord", r.path("id"));
			if (t == null) {
				return Json.fail("没有该记录");
			}
			setMember(t, "Tops", me, r.intParam("istop", -1) == 1);
			return Json.flag(true);
		});
		// reply
		s.route("POST", "/api/{key}/TrackRecord/AddReply/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			JsonObject t = r.store().get("TrackRecord", r.path("id"));
			String text = r.param("Text");
			if (t == null) {
				return Json.fail("没有该记录");
			}
			if (text == null || text.trim().isEmpty()) {
				return Json.fail("回复内容不能为空");
			}
			JsonObject o = new JsonObject();
			o.addProperty("Id", Store.str(t, "Id") + "-" + t.getAsJsonArray("Replies").size());
			o.addProperty("Date", now());
			o.addProperty("Text", text);
			o.addProperty("FromUserId", me);
			o.addProperty("ToUserId", r.param("ToUserId") == null ? "" : r.param("ToUserId"));
			o.add("Imgs", new JsonArray());
			o.add("Files", new JsonArray());
			t.getAsJsonArray("Replies").add(o);
			return Json.flag(true);
		});
		// follow, for customers and the other modules: isFollow=1 follows, 0 unfollows
		s.route("POST", "/api/{key}/{module}/SetFollow/{id}", r -> {
			JsonObject rec = target(r);
			if (rec == null) {
				return Json.fail("没有该记录");
			}
			setMember(rec, "Followers", Store.str(r.user(), "Id"), r.intParam("isFollow", 0) == 1);
			return Json.flag(true);
		});
		// owner, add participants ("" body field or members= query, ids joined by |), remove one
		s.route("POST", "/api/{key}/{module}/SetOwner/{id}", r -> {
			JsonObject rec = target(r);
			String m = r.param("member");
			if (rec == null || m == null || r.store().get("Member", m) == null) {
				return Json.fail(rec == null ? "没有该记录" : "没有该成员");
			}
			rec.addProperty("OwnerId", m);
			return Json.flag(true);
		});
		s.route("POST", "/api/{key}/{module}/SetInvolve/{id}", r -> involve(r, true));
		s.route("POST", "/api/{key}/{module}/DelInvolve/{id}", r -> involve(r, false));
		// uploads
		s.route("POST", "/api/{key}/Contract/Upload/{uid}", CustomerRoutes::upload);
		s.route("GET", "/Upload/{id}/{name}", r -> {
			JsonObject u = r.store().get("Upload", r.path("id"));
			if (u == null) {
				r.status = 404;
				return Json.fail("not found");
			}
			return java.util.Base64.getDecoder().decode(Store.str(u, "Data"));
		});

		// ---- customers ----
		s.route("GET", "/api/{key}/Customer", CustomerRoutes::customers);
		s.route("GET", "/api/{key}/Customer/Search/{kw}", r -> {
			String me = Store.str(r.user(), "Id");
			String kw = r.path("kw");
			List<JsonObject> all = r.store().list("Customer", c -> (Store.str(c, "ShortName") + Store.str(c, "FullName")).contains(kw));
			JsonArray a = new JsonArray();
			for (JsonObject c : Store.page(all, r.intParam("page", 1), r.intParam("size", 20))) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", Store.str(c, "Id"));
				o.addProperty("Name", Store.str(c, "ShortName"));
				o.addProperty("StateName", Store.str(state(r.store(), c), "Name"));
				o.addProperty("OwnerName", Store.str(r.store().get("Member", Store.str(c, "OwnerId")), "Name"));
				// 1 = mine or I take part, 2 = someone else's, 3 = public pool
				o.addProperty("RemarkId", isTrue(c, "HighSea") ? 3 : mine(c, me) ? 1 : 2);
				a.add(o);
			}
			return Json.ok(list(all.size(), a));
		});
		s.route("GET", "/api/{key}/Customer/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			JsonObject c = r.store().get("Customer", r.path("id"));
			if (c == null) {
				return Json.fail("没有该客户");
			}
			JsonObject o = c.deepCopy();
			o.remove("Followers");
			o.addProperty("IsFollow", follows(c, me) == 1);
			return Json.ok(o);
		});
		// new, change (?id=)
		s.route("POST", "/api/{key}/Customer", r -> saveCustomer(r, null));
		s.route("PUT", "/api/{key}/Customer", r -> saveCustomer(r, r.param("id")));
		// state: old must be the current state
		s.route("POST", "/api/{key}/Customer/SetState/{id}", r -> {
			r.user();
			JsonObject c = r.store().get("Customer", r.path("id"));
			JsonObject st = c == null ? null : state(r.store(), c);
			if (c == null || st == null) {
				return Json.fail("没有该客户");
			}
			String item = r.param("state");
			if (!Store.str(st, "Id").equals(r.param("old"))) {
				return Json.fail("客户状态已被修改，请刷新");
			}
			JsonObject group = stateGroup(r.store());
			if (item == null || !containsItem(group, item)) {
				return Json.fail("没有该状态");
			}
			for (JsonElement t : c.getAsJsonArray("Tags")) {
				if (Store.str(t.getAsJsonObject(), "TagId").equals(Store.str(group, "Id"))) {
					t.getAsJsonObject().addProperty("ItemId", item);
				}
			}
			touch(c);
			return Json.flag(true);
		});
		// claim from the public pool
		s.route("POST", "/api/{key}/Customer/MoveOutHighSea/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			JsonObject c = r.store().get("Customer", r.path("id"));
			if (c == null || !isTrue(c, "HighSea")) {
				return Json.fail(c == null ? "没有该客户" : "该客户已不在公海");
			}
			c.addProperty("HighSea", false);
			c.addProperty("OwnerId", me);
			touch(c);
			return Json.flag(true);
		});

		// ---- contacts ----
		s.route("GET", "/api/{key}/Contact", CustomerRoutes::contacts);
		s.route("GET", "/api/{key}/Contact/{id}", r -> {
			r.user();
			JsonObject c = r.store().get("Contact", r.path("id"));
			if (c == null) {
				return Json.fail("没有该联系人");
			}
			JsonObject o = c.deepCopy();
			JsonObject cust = new JsonObject();
			cust.addProperty("Id", Store.str(c, "CustId"));
			o.add("Cust", cust);
			return Json.ok(o);
		});
		s.route("POST", "/api/{key}/Contact", r -> saveContact(r, null));
		s.route("PUT", "/api/{key}/Contact", r -> saveContact(r, r.param("id")));
		// link a contact to a chance / product / order
		s.route("POST", "/api/{key}/Contact/SetChance/{id}", r -> {
			r.user();
			JsonObject c = r.store().get("Contact", r.path("id"));
			String rec = r.param("chanceid");
			if (c == null || rec == null || rec.isEmpty()) {
				return Json.fail(c == null ? "没有该联系人" : "缺少 chanceid");
			}
			setMember(c, "Chances", rec, true);
			return Json.flag(true);
		});
	}

	// ---- shared helpers (other routes classes may use them) ----

	/** The store kind of a URL's module segment (any case), e.g. "crmorder" → "CrmOrder". */
	static String kind(String module) {
		for (String k : KINDS) {
			if (k.equalsIgnoreCase(module)) {
				return k;
			}
		}
		return module;
	}

	/** 1 when member follows the record (its Followers list holds the member), else 0. */
	static int follows(JsonObject rec, String member) {
		return has(rec, "Followers", member) ? 1 : 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	private static JsonObject target(Req r) {
		r.user();
		return r.store().get(kind(r.path("module")), r.path("id"));
	}

	private static Object involve(Req r, boolean add) {
		JsonObject rec = target(r);
		String ids = r.param("");
		if (ids == null || ids.isEmpty()) {
			ids = r.param(add ? "members" : "member");
		}
		if (rec == null || ids == null || ids.isEmpty()) {
			return Json.fail(rec == null ? "没有该记录" : "没有选择成员");
		}
		for (String m : ids.split("\\|")) {
			if (r.store().get("Member", m) == null) {
				return Json.fail("没有该成员");
			}
		}
		for (String m : ids.split("\\|")) {
			setMember(rec, "Involves", m, add);
		}
		return Json.flag(true);
	}

	static boolean has(JsonObject rec, String field, String member) {
		JsonElement e = rec.get(field);
		if (e != null && e.isJsonArray()) {
			for (JsonElement m : e.getAsJsonArray()) {
				if (m.getAsString().equals(member)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Adds member to (or removes it from) the record's id array field. */
	private static void setMember(JsonObject rec, String field, String member, boolean on) {
		JsonArray a = new JsonArray();
		JsonElement e = rec.get(field);
		if (e != null && e.isJsonArray()) {
			for (JsonElement m : e.getAsJsonArray()) {
				if (!m.getAsString().equals(member)) {
					a.add(m);
				}
			}
		}
		if (on) {
			a.add(member);
		}
		rec.add(field, a);
	}

	private static boolean isTrue(JsonObject o, String f) {
		return "true".equals(Store.str(o, f));
	}

	static boolean mine(JsonObject rec, String member) {
		return Store.str(rec, "OwnerId").equals(member) || has(rec, "Involves", member);
	}

	private static void touch(JsonObject rec) {
		JsonObject d = rec.has("Date") ? rec.getAsJsonObject("Date") : new JsonObject();
		if (!d.has("Create")) {
			d.addProperty("Create", now());
		}
		d.addProperty("LastEdit", now());
		rec.add("Date", d);
	}

	/** A list answer's Content: {Count, List}. */
	static JsonObject list(int count, JsonArray a) {
		JsonObject c = new JsonObject();
		c.addProperty("Count", count);
		c.add("List", a);
		return c;
	}

	/** Members in the departments below the member's own (only those of the member's company when sameCompany). */
	static Set<String> subordinates(Store store, JsonObject me, boolean sameCompany) {
		Set<String> deps = new HashSet<String>();
		List<String> todo = new ArrayList<String>();
		todo.add(Store.str(me, "Department"));
		while (!todo.isEmpty()) {
			String d = todo.remove(0);
			for (JsonObject c : store.list("Department", x -> Store.str(x, "Parent").equals(d))) {
				if (deps.add(Store.str(c, "Id"))) {
					todo.add(Store.str(c, "Id"));
				}
			}
		}
		Set<String> out = new HashSet<String>();
		for (JsonObject m : store.list("Member", m -> deps.contains(Store.str(m, "Department"))
				&& (!sameCompany || Store.str(m, "Company").equals(Store.str(me, "Company"))))) {
			out.add(Store.str(m, "Id"));
		}
		return out;
	}

	/** Members a kind 3 / lowers list shows: the given subordinate, or all of them. */
	static Set<String> lowers(Req r, JsonObject me, boolean sameCompany) {
		Set<String> subs = subordinates(r.store(), me, sameCompany);
		String l = r.param("lowers");
		if (l != null && !l.isEmpty()) {
			subs.retainAll(Collections.singleton(l));
		}
		return subs;
	}

	static boolean anyMine(JsonObject rec, Set<String> members) {
		for (String m : members) {
			if (mine(rec, m)) {
				return true;
			}
		}
		return false;
	}

	// ---- customers ----

	/** The client-state tag group: the first CustomTag group of type 1. */
	private static JsonObject stateGroup(Store store) {
		List<JsonObject> g = store.list("CustomTag", t -> Store.str(t, "Type").equals("1"));
		return g.isEmpty() ? null : g.get(0);
	}

	private static boolean containsItem(JsonObject group, String item) {
		for (JsonElement i : group.getAsJsonArray("Items")) {
			if (Store.str(i.getAsJsonObject(), "Id").equals(item)) {
				return true;
			}
		}
		return false;
	}

	/** The client's state item {Id, Name}, or null. */
	private static JsonObject state(Store store, JsonObject c) {
		JsonObject group = stateGroup(store);
		if (group == null || !c.has("Tags")) {
			return null;
		}
		for (JsonElement t : c.getAsJsonArray("Tags")) {
			if (Store.str(t.getAsJsonObject(), "TagId").equals(Store.str(group, "Id"))) {
				for (JsonElement i : group.getAsJsonArray("Items")) {
					if (Store.str(i.getAsJsonObject(), "Id").equals(Store.str(t.getAsJsonObject(), "ItemId"))) {
						return i.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	/** kind 1 followed, 2 mine or taking part, 3 subordinates' (lowers), 4 public pool. */
	private static Object customers(Req r) {
		JsonObject meRec = r.user();
		String me = Store.str(meRec, "Id");
		int kind = r.intParam("kind", 2);
		String kw = r.param("kw") == null ? "" : r.param("kw");
		String tag = r.param("tagids") == null ? "" : r.param("tagids");
		Set<String> subs = kind == 3 ? lowers(r, meRec, true) : null;
		List<JsonObject> all = r.store().list("Customer", c -> {
			boolean pool = isTrue(c, "HighSea");
			boolean k = kind == 1 ? follows(c, me) == 1 : kind == 3 ? !pool && anyMine(c, subs)
					: kind == 4 ? pool : !pool && mine(c, me);
			JsonObject st = state(r.store(), c);
			return k && (Store.str(c, "ShortName") + Store.str(c, "FullName")).contains(kw)
					&& (tag.isEmpty() || st != null && Store.str(st, "Id").equals(tag));
		});
		int sort = r.intParam("sort", 0);
		Comparator<JsonObject> by = sort == 2 ? Comparator.comparing(c -> Store.str(c, "ShortName"))
				: Comparator.comparing((JsonObject c) -> Store.str(c.getAsJsonObject("Date"), sort == 1 ? "Create" : "LastEdit")).reversed();
		all.sort(by);
		List<JsonObject> page = r.param("page") == null ? all : Store.page(all, r.intParam("page", 1), r.intParam("size", 10));
		JsonArray a = new JsonArray();
		for (JsonObject c : page) {
			JsonObject o = new JsonObject();
			o.addProperty("Id", Store.str(c, "Id"));
			o.addProperty("Name", Store.str(c, "ShortName"));
			JsonObject st = state(r.store(), c);
			o.add("State", st == null ? new JsonObject() : st);
			o.addProperty("OwnerId", Store.str(c, "OwnerId"));
			o.addProperty("OwnerName", Store.str(r.store().get("Member", Store.str(c, "OwnerId")), "Name"));
			o.addProperty("IsFollow", follows(c, me));
			a.add(o);
		}
		return Json.ok(list(all.size(), a));
	}

	/** "^tagId|itemId^..." into [{TagId, ItemId}], then each group of the type without a choice gets its DefId. */
	private static JsonArray tags(Store store, String sent, String type) {
		JsonArray a = new JsonArray();
		Set<String> seen = new HashSet<String>();
		for (String part : (sent == null ? "" : sent).split("\\^")) {
			String[] p = part.split("\\|");
			if (p.length == 2 && store.get("CustomTag", p[0]) != null) {
				JsonObject t = new JsonObject();
				t.addProperty("TagId", p[0]);
				t.addProperty("ItemId", p[1]);
				a.add(t);
				seen.add(p[0]);
			}
		}
		for (JsonObject g : store.list("CustomTag", t -> Store.str(t, "Type").equals(type))) {
			if (!seen.contains(Store.str(g, "Id"))) {
				JsonObject t = new JsonObject();
				t.addProperty("TagId", Store.str(g, "Id"));
				t.addProperty("ItemId", Store.str(g, "DefId"));
				a.add(t);
			}
		}
		return a;
	}

	private static String text(Req r, String f) {
		String v = r.param(f);
		return v == null ? "" : v;
	}

	private static Object saveCustomer(Req r, String id) {
		String me = Store.str(r.user(), "Id");
		JsonObject c = id == null ? new JsonObject() : r.store().get("Customer", id);
		if (c == null) {
			return Json.fail("没有该客户");
		}
		if (id != null && !Store.str(c, "OwnerId").equals(me)) {
			return Json.fail("只有负责人可以修改客户");
		}
		if (text(r, "ShortName").trim().isEmpty()) {
			return Json.fail("客户简称不能为空");
		}
		String[][] names = {{"ShortName", "ShortName"}, {"FullName", "FullName"}, {"CustomerNo", "CustNo"},
				{"Address", "Address"}, {"Website", "Website"}, {"Description", "Desc"}};
		for (String[] n : names) {
			c.addProperty(n[1], text(r, n[0]));
		}
		if (r.param("Logo") != null || id == null) {
			c.addProperty("Logo", text(r, "Logo"));
		}
		c.add("Tags", tags(r.store(), r.param("Tags"), "1"));
		c.add("Fields", DealRoutes.fields(r.param("Fields")));
		if (id == null) {
			c.addProperty("OwnerId", me);
			c.add("Involves", new JsonArray());
			c.add("Followers", new JsonArray());
			c.addProperty("HighSea", false);
			c.addProperty("Coord", text(r, "Coord"));
			r.store().create("Customer", c);
		}
		touch(c);
		return Json.flag(true);
	}

	// ---- contacts ----

	private static JsonObject contactRow(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String f : new String[] {"Id", "Name", "EnName", "Job", "Com", "Avatar"}) {
			o.addProperty(f, Store.str(c, f));
		}
		o.add("Link", c.getAsJsonObject("Link"));
		return o;
	}

	/** id=&type=1 a client's contacts, id=&type=3 a chance's (SetChance); else kind 1 mine, 2 subordinates' (lowers), 3 shared with me. */
	private static Object contacts(Req r) {
		JsonObject meRec = r.user();
		String me = Store.str(meRec, "Id");
		String cust = r.param("id");
		int kind = r.intParam("kind", 1);
		String kw = text(r, "kw");
		Set<String> subs = kind == 2 ? lowers(r, meRec, true) : null;
		boolean chance = "3".equals(r.param("type"));
		List<JsonObject> all = r.store().list("Contact", c -> cust != null ? (chance ? has(c, "Chances", cust) : Store.str(c, "CustId").equals(cust))
				: (kind == 1 ? Store.str(c, "OwnerId").equals(me) : kind == 2 ? subs.contains(Store.str(c, "OwnerId"))
						: has(c, "Involves", me)) && Store.str(c, "Name").contains(kw));
		Collections.reverse(all);
		List<JsonObject> page = r.param("page") == null ? all : Store.page(all, r.intParam("page", 1), r.intParam("size", 10));
		JsonArray a = new JsonArray();
		for (JsonObject c : page) {
			a.add(contactRow(c));
		}
		return Json.ok(list(all.size(), a));
	}

	private static Object saveContact(Req r, String id) {
		String me = Store.str(r.user(), "Id");
		JsonObject c = id == null ? new JsonObject() : r.store().get("Contact", id);
		if (c == null) {
			return Json.fail("没有该联系人");
		}
		if (text(r, "Name").trim().isEmpty()) {
			return Json.fail("姓名不能为空");
		}
		String[][] top = {{"Name", "Name"}, {"JobName", "Job"}, {"DepartName", "Depart"}, {"ComName", "Com"},
				{"Avatar", "Avatar"}, {"Remark", "Remark"}};
		for (String[] n : top) {
			c.addProperty(n[1], text(r, n[0]));
		}
		if (!c.has("EnName")) {
			c.addProperty("EnName", "");
		}
		JsonObject link = new JsonObject();
		for (String[] n : new String[][] {{"Tel", "Tel"}, {"Mobile", "Mobile"}, {"Fax", "Fax"}, {"Email", "Email"},
				{"Weixin", "Weixin"}, {"Weibo", "Weibo"}, {"QQ", "Qq"}}) {
			link.addProperty(n[1], text(r, n[0]));
		}
		c.add("Link", link);
		JsonObject profile = new JsonObject();
		profile.addProperty("Avatar", text(r, "Avatar"));
		profile.addProperty("Sex", text(r, "Sex").isEmpty() ? "2" : text(r, "Sex"));
		profile.addProperty("Birth", text(r, "Birthday"));
		profile.addProperty("Hobby", text(r, "Hobby"));
		profile.addProperty("Address", text(r, "Address"));
		c.add("Profile", profile);
		c.add("Tags", tags(r.store(), r.param("Tags"), "2"));
		if (id == null) {
			String cust = text(r, "CustId");
			c.addProperty("CustId", r.store().get("Customer", cust) == null ? "" : cust);
			c.addProperty("OwnerId", me);
			c.add("Involves", new JsonArray());
			c.add("Chances", new JsonArray());
			r.store().create("Contact", c);
		}
		touch(c);
		return Json.flag(true);
	}

	// ---- track records ----

	private static JsonObject record(JsonObject t, String me) {
		JsonObject o = t.deepCopy();
		o.remove("Tops");
		o.remove("Replies");
		o.addProperty("IsTop", has(t, "Tops", me));
		JsonObject count = new JsonObject();
		count.addProperty("Reply", t.getAsJsonArray("Replies").size());
		count.addProperty("Top", t.has("Tops") ? t.getAsJsonArray("Tops").size() : 0);
		o.add("Count", count);
		return o;
	}

	private static final Pattern FILE = Pattern.compile("([^|]*?)\\|([^|]+)\\|(\\d+)");

	private static Object newRecord(Req r) {
		String me = Store.str(r.user(), "Id");
		String rel = text(r, "RelId");
		String text = text(r, "Text"), voice = text(r, "Voice"), images = text(r, "Images"), files = text(r, "Files");
		if (rel.isEmpty()) {
			return Json.fail("缺少 RelId");
		}
		if (text.trim().isEmpty() && voice.isEmpty() && images.isEmpty() && files.isEmpty()) {
			return Json.fail("内容不能为空");
		}
		JsonObject t = new JsonObject();
		t.addProperty("RelId", rel);
		t.addProperty("Type", text(r, "Type"));
		t.addProperty("Date", now());
		t.addProperty("Text", text);
		t.addProperty("CreatorId", me);
		String[] loc = text(r, "Location").split("\\|", -1);
		JsonObject location = new JsonObject();
		location.addProperty("Coord", loc[0]);
		location.addProperty("Address", loc.length > 1 ? loc[1] : "");
		t.add("Location", location);
		String[] v = voice.split("\\|");
		JsonObject vo = new JsonObject();
		vo.addProperty("Path", voice.isEmpty() ? "" : v[0]);
		vo.addProperty("Timer", v.length > 1 ? v[1] : "");
		t.add("Voice", vo);
		JsonObject device = new JsonObject();
		device.addProperty("Mode", text(r, "Device"));
		t.add("Device", device);
		JsonArray tags = new JsonArray();
		if (!text(r, "Tags").isEmpty()) {
			JsonObject tag = new JsonObject();
			tag.addProperty("Id", text(r, "Tags"));
			tags.add(tag);
		}
		t.add("Tags", tags);
		JsonArray imgs = new JsonArray();
		for (String part : images.split("\\^")) {
			String[] p = part.split("\\|");
			if (p.length >= 3) {
				JsonObject i = new JsonObject();
				i.addProperty("Name", p[0]);
				i.addProperty("Path", p[1]);
				i.addProperty("Thumb", p[2]);
				imgs.add(i);
			}
		}
		t.add("Imgs", imgs);
		JsonArray fa = new JsonArray();
		for (Matcher m = FILE.matcher(files); m.find(); ) {
			JsonObject f = new JsonObject();
			f.addProperty("Name", m.group(1));
			f.addProperty("Path", m.group(2));
			f.addProperty("Size", m.group(3));
			fa.add(f);
		}
		t.add("Files", fa);
		t.add("Tops", new JsonArray());
		t.add("Replies", new JsonArray());
		r.store().create("TrackRecord", t);
		JsonObject o = Json.flag(true);
		o.addProperty("Id", Store.str(t, "Id"));
		return o;
	}

	// ---- uploads ----

	/** multipart/form-data: the "Filedata" part becomes an Upload {Name, Size, Path, Thumb, Data}. */
	private static Object upload(Req r) {
		r.user();
		Matcher b = Pattern.compile("boundary=([^;]+)").matcher(r.contentType.isEmpty() ? "" : r.contentType);
		String body = new String(r.raw, StandardCharsets.ISO_8859_1);
		if (!r.contentType.startsWith("multipart/") || !b.find()) {
			return Json.fail("没有文件");
		}
		// Req keeps the content type lower-cased: the boundary is matched ignoring case
		for (String part : Pattern.compile("--" + Pattern.quote(b.group(1)), Pattern.CASE_INSENSITIVE).split(body)) {
			int head = part.indexOf("\r\n\r\n");
			Matcher fn = Pattern.compile("name=\"Filedata\"; filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (fn.find()) {
				String data = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				String name = new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				JsonObject u = new JsonObject();
				u.addProperty("Name", name);
				u.addProperty("Size", data.length());
				u.addProperty("Data", java.util.Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
				r.store().create("Upload", u);
				String path = "https://www.workhub.example/Upload/" + Store.str(u, "Id") + "/" + name.replaceAll("[^\\w.-]", "_");
				u.addProperty("Path", path);
				u.addProperty("Thumb", path);
				JsonObject c = u.deepCopy();
				c.remove("Data");
				return Json.ok(c);
			}
		}
		return Json.fail("没有文件");
	}
}
