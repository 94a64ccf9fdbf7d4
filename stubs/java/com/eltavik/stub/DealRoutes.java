package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stub endpoints of the CRM chances, contracts, payment plans and records (not part of the app).
 * Shared parts (CustomTag, CustomField, TrackRecord, SetFollow, SetOwner, Contract/Upload) are CustomerRoutes'.
 * Kinds: SaleStage {Name, Value, Enable}; Dict {Type, Key, Value "y/M/d-y/M/d"};
 * Chance {Name, CustId, Price, FindDate, EstDate, CreateDate, OwnerId, StageId, Text, Desc, Tags, Fields,
 * Followers, Involves, ReviewerId, Void}; Contract {Name, ChanceId, CustId, Price, Sale, SignDate, StartDate,
 * EndDate, OwnerId, SignerId, CustSigner, State "1".."4", PayType "1".."6", CtrnNo, Text, GoodsDesc, Desc, Tags,
 * Fields, Followers, Involves}; PayPlan {ContractId, OwnerId, Count, PlanDate, Price, Text};
 * PayRecord {ContractId, OwnerId, Count, PayDate, Price, IsBill, PayType, Text}.
 */
public class DealRoutes {
	static final String[] STATES = {"执行前", "执行中", "结束", "意外终止"};
	static final String[] PAY_TYPES = {"支票", "现金", "邮政汇款", "电汇", "网上转账", "其他"};

	static void register(StubServer s) {
		s.route("GET", "/api/{key}/SaleStage/{uid}", r -> {
			r.user();
			return Json.ok(r.store().list("SaleStage"));
		});
		// the app asks with a fixed key, no session
		s.route("GET", "/api/{key}/Dict", r -> Json.ok(r.store().list("Dict", d -> Store.str(d, "Type").equals(r.param("type")))));

		// ---- chances ----
		s.route("GET", "/api/{key}/Chance", DealRoutes::chances);
		s.route("GET", "/api/{key}/Chance/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			JsonObject c = r.store().get("Chance", r.path("id"));
			return c == null ? Json.fail("没有该机会") : Json.ok(chance(r.store(), c, me));
		});
		s.route("POST", "/api/{key}/Chance", r -> saveChance(r, null));
		s.route("PUT", "/api/{key}/Chance", r -> saveChance(r, r.param("id")));

		// ---- contracts ----
		s.route("GET", "/api/{key}/Contract", DealRoutes::contracts);
		s.route("GET", "/api/{key}/Contract/{id}", r -> {
			String me = Store.str(r.user(), "Id");
			JsonObject c = r.store().get("Contract", r.path("id"));
			return c == null ? Json.fail("没有该合同") : Json.ok(contract(r.store(), c, me, true));
		});
		s.route("POST", "/api/{key}/Contract", r -> saveContract(r, null));
		s.route("PUT", "/api/{key}/Contract", r -> saveContract(r, r.param("id")));
		s.route("POST", "/api/{key}/Contract/SetState/{id}", r -> {
			r.user();
			JsonObject c = r.store().get("Contract", r.path("id"));
			int st = r.intParam("state", 0);
			if (c == null || st < 1 || st > STATES.length) {
				return Json.fail(c == null ? "没有该合同" : "没有该状态");
			}
			c.addProperty("State", String.valueOf(st));
			return Json.flag(true);
		});

		// ---- payment plans and records of a contract ----
		s.route("GET", "/api/{key}/PayPlan", r -> payments(r, "PayPlan"));
		s.route("POST", "/api/{key}/PayPlan", r -> savePayment(r, "PayPlan", null));
		s.route("PUT", "/api/{key}/PayPlan", r -> savePayment(r, "PayPlan", r.param("id")));
		s.route("DELETE", "/api/{key}/PayPlan", r -> deletePayment(r, "PayPlan"));
		s.route("GET", "/api/{key}/PayRecord", r -> payments(r, "PayRecord"));
		s.route("POST", "/api/{key}/PayRecord", r -> savePayment(r, "PayRecord", null));
		s.route("PUT", "/api/{key}/PayRecord", r -> savePayment(r, "PayRecord", r.param("id")));
		s.route("DELETE", "/api/{key}/PayRecord", r -> deletePayment(r, "PayRecord"));
	}

	// ---- helpers ----

	/** A parameter as trimmed text, "" when absent. */
	static String text(Req r, String f) {
		String v = r.param(f);
		return v == null ? "" : v.trim();
	}

	static JsonObject idName(String id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", id);
		o.addProperty("Name", name);
		return o;
	}

	/** Kind filter shared by chance and contract lists: 1 followed, 2 mine, 3 subordinates', 4 I review, 5 void. */
	private static Predicate<JsonObject> byKind(Req r, JsonObject meRec) {
		String me = Store.str(meRec, "Id");
		int kind = r.intParam("kind", 2);
		// members of any company in the departments below mine
		Set<String> subs = kind == 3 ? CustomerRoutes.lowers(r, meRec, false) : null;
		return c -> {
			boolean gone = "true".equals(Store.str(c, "Void"));
			if (kind == 5) {
				return gone && CustomerRoutes.mine(c, me);
			}
			if (gone) {
				return false;
			}
			if (kind == 1) {
				return CustomerRoutes.has(c, "Followers", me);
			}
			if (kind == 3) {
				return CustomerRoutes.anyMine(c, subs);
			}
			return kind == 4 ? Store.str(c, "ReviewerId").equals(me) : CustomerRoutes.mine(c, me);
		};
	}

	/** "y-M-d", "y/M/d" (or with a time after) as yyyyMMdd; 0 when it is no date. */
	static int day(String s) {
		String[] p = (s == null ? "" : s.trim()).split("[-/T ]");
		try {
			return Integer.parseInt(p[0]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]);
		} catch (Exception e) {
			return 0;
		}
	}

	/** A date as the screens read it: yyyy-MM-dd. */
	static String norm(String s) {
		int d = day(s);
		return String.format("%04d-%02d-%02d", d / 10000, d / 100 % 100, d % 100);
	}

	private static List<JsonObject> paged(Req r, List<JsonObject> all) {
		return Store.page(all, r.intParam("page", 1), r.intParam("size", 10));
	}

	/**
	 * "^tagId|itemId^..." into [{TagId, ItemId}], server tag groups only (pseudo tags are the form's own);
	 * each group of the type without a choice gets its DefId.
	 */
	private static JsonArray tags(Store store, String sent, String type) {
		JsonArray a = new JsonArray();
		Set<String> seen = new HashSet<String>();
		for (String part : (sent == null ? "" : sent).split("\\^")) {
			String[] p = part.split("\\|");
			if (p.length == 2 && store.get("CustomTag", p[0]) != null && seen.add(p[0])) {
				JsonObject t = new JsonObject();
				t.addProperty("TagId", p[0]);
				t.addProperty("ItemId", p[1]);
				a.add(t);
			}
		}
		for (JsonObject g : store.list("CustomTag", t -> Store.str(t, "Type").equals(type) && !seen.contains(Store.str(t, "Id")))) {
			JsonObject t = new JsonObject();
			t.addProperty("TagId", Store.str(g, "Id"));
			t.addProperty("ItemId", Store.str(g, "DefId"));
			a.add(t);
		}
		return a;
	}

	/** "^fieldId|name|value^..." into [{Id, Name, Value}]. */
	static JsonArray fields(String sent) {
		JsonArray a = new JsonArray();
		for (String part : (sent == null ? "" : sent).split("\\^")) {
			String[] p = part.split("\\|", 3);
			if (p.length == 3) {
				JsonObject f = idName(p[0], p[1]);
				f.addProperty("Value", p[2]);
				a.add(f);
			}
		}
		return a;
	}

	private static String name(Store store, String kind, String id, String field) {
		return Store.str(store.get(kind, id), field);
	}

	// ---- chances ----

	private static JsonObject stage(Store store, String id) {
		JsonObject st = store.get("SaleStage", id);
		JsonObject o = idName(id, Store.str(st, "Name"));
		o.addProperty("Value", Store.str(st, "Value"));
		return o;
	}

	private static JsonObject chance(Store store, JsonObject c, String me) {
		JsonObject o = new JsonObject();
		for (String f : new String[] {"Id", "Name", "EstDate", "FindDate", "CreateDate", "OwnerId", "Text", "Desc"}) {
			o.addProperty(f, Store.str(c, f));
		}
		o.addProperty("Price", c.get("Price").getAsLong());
		String cust = Store.str(c, "CustId");
		o.add("Cust", idName(cust, name(store, "Customer", cust, "ShortName")));
		o.add("Stage", stage(store, Store.str(c, "StageId")));
		o.addProperty("IsFollow", CustomerRoutes.has(c, "Followers", me));
		o.add("Tags", c.has("Tags") ? c.get("Tags") : new JsonArray());
		o.add("Fields", c.has("Fields") ? c.get("Fields") : new JsonArray());
		return o;
	}

	/** Content.List of chances of a kind (custid=: a client's, not void), filtered by stage and by EstDate within startdate..enddate. */
	private static Object chances(Req r) {
		JsonObject meRec = r.user();
		String me = Store.str(meRec, "Id");
		Predicate<JsonObject> k = byKind(r, meRec);
		String st = text(r, "stage"), cust = r.param("custid");
		int from = day(r.param("startdate")), to = day(r.param("enddate"));
		List<JsonObject> all = r.store().list("Chance", c -> (cust != null ? Store.str(c, "CustId").equals(cust)
				&& !"true".equals(Store.str(c, "Void")) : k.test(c)) && (st.isEmpty() || Store.str(c, "StageId").equals(st))
				&& (from == 0 || day(Store.str(c, "EstDate")) >= from) && (to == 0 || day(Store.str(c, "EstDate")) <= to)
				&& Store.str(c, "Name").contains(text(r, "kw")));
		Collections.reverse(all);
		JsonArray a = new JsonArray();
		for (JsonObject c : paged(r, all)) {
			a.add(chance(r.store(), c, me));
		}
		return Json.ok(CustomerRoutes.list(all.size(), a));
	}

	private static Object saveChance(Req r, String id) {
		String me = Store.str(r.user(), "Id");
		JsonObject c = id == null ? new JsonObject() : r.store().get("Chance", id);
		if (c == null) {
			return Json.fail("没有该机会");
		}
		if (id != null && !Store.str(c, "OwnerId").equals(me)) {
			return Json.fail("只有负责人可以修改机会");
		}
		String cust = text(r, "CustId");
		if (text(r, "Name").isEmpty() || r.store().get("Customer", cust) == null) {
			return Json.fail(text(r, "Name").isEmpty() ? "机会名称不能为空" : "没有该客户");
		}
		long price;
		try {
			price = Math.round(Double.parseDouble(text(r, "Price")));
		} catch (NumberFormatException e) {
			return Json.fail("预计金额无效");
		}
		if (r.store().get("SaleStage", text(r, "StageId")) == null) {
			return Json.fail("没有该销售阶段");
		}
		if (day(text(r, "FindDate")) == 0 || day(text(r, "EstDate")) < day(text(r, "FindDate"))) {
			return Json.fail("预计成交日期不能早于发现时间");
		}
		for (String f : new String[] {"Name", "CustId", "StageId", "Text", "Desc"}) {
			c.addProperty(f, text(r, f));
		}
		c.addProperty("FindDate", norm(text(r, "FindDate")));
		c.addProperty("EstDate", norm(text(r, "EstDate")));
		c.addProperty("Price", price);
		c.add("Tags", tags(r.store(), r.param("Tags"), "3"));
		c.add("Fields", fields(r.param("Fields")));
		if (id == null) {
			c.addProperty("OwnerId", me);
			c.addProperty("CreateDate", CustomerRoutes.now().substring(0, 10));
			c.add("Followers", new JsonArray());
			c.add("Involves", new JsonArray());
			r.store().create("Chance", c);
		}
		return Json.flag(true);
	}

	// ---- contracts ----

	private static long sum(Store store, String kind, String contract) {
		long n = 0;
		for (JsonObject p : store.list(kind, p -> Store.str(p, "ContractId").equals(contract))) {
			n += p.get("Price").getAsLong();
		}
		return n;
	}

	/** A contract as the list (State as its name) or the detail (State, PayType, dates as objects) reads it. */
	private static JsonObject contract(Store store, JsonObject c, String me, boolean detail) {
		String id = Store.str(c, "Id");
		JsonObject o = new JsonObject();
		for (String f : new String[] {"Id", "Name", "EndDate", "OwnerId", "SignerId", "CustSigner", "CtrnNo", "Text", "GoodsDesc", "Desc"}) {
			o.addProperty(f, Store.str(c, f));
		}
		o.addProperty("Price", c.get("Price").getAsLong());
		o.addProperty("Sale", c.get("Sale").getAsDouble());
		o.addProperty("PayRecordPrice", sum(store, "PayRecord", id));
		int st = Integer.parseInt(Store.str(c, "State"));
		JsonObject count = new JsonObject();
		count.addProperty("Record", store.list("TrackRecord", t -> Store.str(t, "RelId").equals(id)).size());
		count.addProperty("PayPlan", store.list("PayPlan", t -> Store.str(t, "ContractId").equals(id)).size());
		count.addProperty("PayRecord", store.list("PayRecord", t -> Store.str(t, "ContractId").equals(id)).size());
		o.add("Count", count);
		o.addProperty("IsFollow", CustomerRoutes.has(c, "Followers", me));
		if (!detail) {
			o.addProperty("State", STATES[st - 1]);
			return o;
		}
		o.add("State", idName(String.valueOf(st), STATES[st - 1]));
		int pt = Integer.parseInt(Store.str(c, "PayType"));
		o.add("PayType", idName(String.valueOf(pt), PAY_TYPES[pt - 1]));
		String ch = Store.str(c, "ChanceId");
		o.add("Chance", idName(ch, name(store, "Chance", ch, "Name")));
		String cust = Store.str(c, "CustId");
		o.add("Customer", idName(cust, name(store, "Customer", cust, "ShortName")));
		JsonObject d = new JsonObject();
		d.addProperty("Sign", Store.str(c, "SignDate"));
		d.addProperty("Start", Store.str(c, "StartDate"));
		d.addProperty("End", Store.str(c, "EndDate"));
		o.add("Date", d);
		o.add("Tags", c.has("Tags") ? c.get("Tags") : new JsonArray());
		o.add("Fields", c.has("Fields") ? c.get("Fields") : new JsonArray());
		return o;
	}

	/** id=&type=1: a client's contracts, id=&type=3: a chance's; else by kind (1 followed, 2 mine, 3 subordinates'). */
	private static Object contracts(Req r) {
		JsonObject meRec = r.user();
		String me = Store.str(meRec, "Id");
		String rel = r.param("id"), by = "1".equals(r.param("type")) ? "CustId" : "ChanceId";
		Predicate<JsonObject> k = byKind(r, meRec);
		List<JsonObject> all = r.store().list("Contract", c -> rel != null ? Store.str(c, by).equals(rel)
				: k.test(c) && Store.str(c, "Name").contains(text(r, "kw")));
		Collections.reverse(all);
		JsonArray a = new JsonArray();
		for (JsonObject c : r.param("page") == null ? all : paged(r, all)) {
			a.add(contract(r.store(), c, me, false));
		}
		return Json.ok(CustomerRoutes.list(all.size(), a));
	}

	private static int inRange(String v, int max) {
		try {
			int n = Integer.parseInt(v);
			return n >= 1 && n <= max ? n : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Object saveContract(Req r, String id) {
		String me = Store.str(r.user(), "Id");
		Store store = r.store();
		JsonObject c = id == null ? new JsonObject() : store.get("Contract", id);
		if (c == null) {
			return Json.fail("没有该合同");
		}
		if (id != null && !Store.str(c, "OwnerId").equals(me)) {
			return Json.fail("只有负责人可以修改合同");
		}
		if (text(r, "Name").isEmpty() || store.get("Customer", text(r, "CustomerId")) == null) {
			return Json.fail(text(r, "Name").isEmpty() ? "合同名称不能为空" : "没有该客户");
		}
		String chance = text(r, "ChanceId");
		if (!chance.isEmpty() && store.get("Chance", chance) == null) {
			return Json.fail("没有该机会");
		}
		if (store.get("Member", text(r, "OwnerId")) == null || store.get("Member", text(r, "SignerId")) == null) {
			return Json.fail("没有该成员");
		}
		if (inRange(text(r, "State"), STATES.length) == 0 || inRange(text(r, "PayType"), PAY_TYPES.length) == 0) {
			return Json.fail("合同状态或付款方式无效");
		}
		long price;
		double sale;
		try {
			price = Math.round(Double.parseDouble(text(r, "Price")));
			sale = Double.parseDouble(text(r, "Sale"));
		} catch (NumberFormatException e) {
			return Json.fail("金额或折扣无效");
		}
		if (sale <= 0 || sale > 10) {
			return Json.fail("折扣应在0到10之间");
		}
		int sign = day(text(r, "SignDate")), start = day(text(r, "StartDate")), end = day(text(r, "EndDate"));
		if (sign == 0 || start < sign || end < start) {
			return Json.fail("日期应为签约日期≤开始日期≤结束日期");
		}
		String[][] names = {{"Name", "Name"}, {"ChanceId", "ChanceId"}, {"CustomerId", "CustId"}, {"SignDate", "SignDate"},
				{"StartDate", "StartDate"}, {"EndDate", "EndDate"}, {"OwnerId", "OwnerId"}, {"SignerId", "SignerId"},
				{"CustSigner", "CustSigner"}, {"State", "State"}, {"PayType", "PayType"}, {"ContractNo", "CtrnNo"},
				{"Text", "Text"}, {"GoodsDesc", "GoodsDesc"}, {"Description", "Desc"}};
		for (String[] n : names) {
			c.addProperty(n[1], n[1].endsWith("Date") ? norm(text(r, n[0])) : text(r, n[0]));
		}
		c.addProperty("Price", price);
		c.addProperty("Sale", sale);
		c.add("Tags", tags(store, r.param("Tags"), "4"));
		c.add("Fields", fields(r.param("Fields")));
		if (id == null) {
			c.add("Followers", new JsonArray());
			c.add("Involves", new JsonArray());
			store.create("Contract", c);
		}
		return Json.flag(true);
	}

	// ---- payment plans and records ----

	/** ?id= one plan/record; ?cid= the contract's, by period. */
	private static Object payments(Req r, String kind) {
		r.user();
		Store store = r.store();
		if (r.param("id") != null) {
			JsonObject p = store.get(kind, r.param("id"));
			return p == null ? Json.fail("没有该记录") : Json.ok(payment(store, kind, p));
		}
		String cid = text(r, "cid");
		List<JsonObject> all = store.list(kind, p -> Store.str(p, "ContractId").equals(cid));
		all.sort((a, b) -> Integer.parseInt(Store.str(a, "Count")) - Integer.parseInt(Store.str(b, "Count")));
		JsonArray a = new JsonArray();
		for (JsonObject p : paged(r, all)) {
			a.add(payment(store, kind, p));
		}
		return Json.ok(a);
	}

	private static JsonObject payment(Store store, String kind, JsonObject p) {
		JsonObject o = p.deepCopy();
		String cid = Store.str(p, "ContractId");
		o.add("Contract", idName(cid, name(store, "Contract", cid, "Name")));
		if (kind.equals("PayRecord")) {
			int pt = Integer.parseInt(Store.str(p, "PayType"));
			o.add("PayType", idName(String.valueOf(pt), PAY_TYPES[pt - 1]));
			return o;
		}
		// paid: the records of the same contract and period
		long paid = 0;
		for (JsonObject rec : store.list("PayRecord", x -> Store.str(x, "ContractId").equals(cid)
				&& Store.str(x, "Count").equals(Store.str(p, "Count")))) {
			paid += rec.get("Price").getAsLong();
		}
		o.addProperty("PaidPrice", paid);
		o.addProperty("State", paid >= p.get("Price").getAsLong() ? "已回款" : "未回款");
		return o;
	}

	private static Object savePayment(Req r, String kind, String id) {
		r.user();
		Store store = r.store();
		boolean rec = kind.equals("PayRecord");
		JsonObject p = id == null ? new JsonObject() : store.get(kind, id);
		if (p == null) {
			return Json.fail("没有该记录");
		}
		String cid = text(r, "ContractId");
		if (store.get("Contract", cid) == null) {
			return Json.fail("没有该合同");
		}
		String date = text(r, rec ? "PayDate" : "PlanDate");
		if (day(date) == 0) {
			return Json.fail("日期无效");
		}
		if (inRange(text(r, "Count"), 12) == 0 || store.get("Member", text(r, "OwnerId")) == null) {
			return Json.fail("期次或负责人无效");
		}
		long price;
		try {
			price = Math.round(Double.parseDouble(text(r, "Price")));
		} catch (NumberFormatException e) {
			return Json.fail("金额无效");
		}
		if (rec && inRange(text(r, "PayType"), PAY_TYPES.length) == 0) {
			return Json.fail("支付方式无效");
		}
		p.addProperty("ContractId", cid);
		p.addProperty(rec ? "PayDate" : "PlanDate", norm(date));
		p.addProperty("Count", text(r, "Count"));
		p.addProperty("Price", price);
		p.addProperty("OwnerId", text(r, "OwnerId"));
		p.addProperty("Text", text(r, "Text"));
		if (rec) {
			p.addProperty("IsBill", "1".equals(text(r, "IsBill")));
			p.addProperty("PayType", text(r, "PayType"));
		}
		if (id == null) {
			store.create(kind, p);
		}
		return Json.flag(true);
	}

	private static Object deletePayment(Req r, String kind) {
		r.user();
		return r.store().delete(kind, r.param("id")) ? Json.ok("删除成功") : Json.fail("没有该记录");
	}
}
