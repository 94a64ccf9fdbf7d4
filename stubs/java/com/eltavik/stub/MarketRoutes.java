package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.Predicate;

/**
 * Stub endpoints of the CRM market activities, competitors, products, orders, production (not part of the app).
 * Kinds: Market, Rival, Product, CrmOrder (OwnerId, Followers = member ids), Workflow (a production order:
 * Steps[{Id,Title,Accepter,Parent,Result,StartTime,EndTime,WorksDays,Children[{Id,MemberName,Days}]}],
 * Current = index of the running step, History = the flow shown), ProductionObject (a big order; its
 * Workflows name it in ObjectId). Tags arrive as "^tagId|itemId..." and are kept as
 * [{TagId,TagName,ItemId,ItemValue}] resolved against the CustomTag kind (unknown tag ids are dropped).
 */
public class MarketRoutes {
	static final String[] MARKET_STATES = {"执行前", "进行中", "已结束", "终止"};

	static void register(StubServer s) {
		// 4.1 market activities
		s.route("GET", "/api/{key}/Market", r -> list(r, "Market", m -> mine(r, m), 10, o -> {
			JsonObject row = pick(o, "Id", "Name");
			row.addProperty("State", Store.str(o.getAsJsonObject("State"), "Name"));
			return row;
		}));
		s.route("GET", "/api/{key}/Market/{id}", r -> detail(r, "Market"));
		s.route("POST", "/api/{key}/Market", r -> saveMarket(r, null));
		s.route("PUT", "/api/{key}/Market", r -> saveMarket(r, r.param("id")));
		s.route("POST", "/api/{key}/Market/SetState/{id}", r -> {
			JsonObject m = own(r, "Market");
			int st = r.intParam("state", 0);
			if (m == null || st < 1 || st > 4) {
				return Json.fail(m == null ? "没有该活动" : "状态无效");
			}
			m.add("State", DealRoutes.idName(String.valueOf(st), MARKET_STATES[st - 1]));
			return Json.flag(true);
		});
		// 4.2 rivals
		s.route("GET", "/api/{key}/Rival", r -> {
			String tag = r.param("tagid") == null ? "" : r.param("tagid");
			return list(r, "Rival", m -> lowers(r, m) && (tag.isEmpty() || tag.equals(Store.str(m.getAsJsonObject("Power"), "Id"))), 10,
					o -> { JsonObject row = pick(o, "Id", "Name"); row.add("Power", o.get("Power")); return row; });
		});
		s.route("GET", "/api/{key}/Rival/{id}", r -> detail(r, "Rival"));
		s.route("POST", "/api/{key}/Rival", r -> saveRival(r, null));
		s.route("PUT", "/api/{key}/Rival", r -> saveRival(r, r.param("id")));
		s.route("POST", "/api/{key}/Rival/SetPower/{id}", r -> {
			JsonObject m = own(r, "Rival");
			JsonObject item = tagItem(powerTag(r.store()), r.param("powerid"));
			if (m == null || item == null) {
				return Json.fail(m == null ? "没有该对手" : "竞争力无效");
			}
			m.add("Power", item);
			// and the pick of the competitiveness group in Tags, which the edit form shows
			for (JsonElement t : m.getAsJsonArray("Tags")) {
				if (Store.str(t.getAsJsonObject(), "TagId").equals(Store.str(powerTag(r.store()), "Id"))) {
					t.getAsJsonObject().addProperty("ItemId", Store.str(item, "Id"));
					t.getAsJsonObject().addProperty("ItemValue", Store.str(item, "Name"));
				}
			}
			return Json.flag(true);
		});
		// 4.3 products
		s.route("GET", "/api/{key}/Product", r -> {
			String kw = r.param("kw") == null ? "" : r.param("kw");
			return list(r, "Product", m -> Store.str(m, "Company").equals(Store.str(r.user(), "Company"))
					&& Store.str(m, "Name").contains(kw), r.intParam("size", 20), o -> withOwner(r, o));
		});
		s.route("GET", "/api/{key}/Product/{id}", r -> {
			JsonObject m = r.store().get("Product", r.path("id"));
			return m == null ? Json.fail("没有该产品") : Json.ok(withOwner(r, m));
		});
		s.route("POST", "/api/{key}/Product", r -> saveProduct(r, null));
		s.route("PUT", "/api/{key}/Product/{id}", r -> saveProduct(r, r.path("id")));
		// 4.4 CRM orders
		s.route("GET", "/api/{key}/CrmOrder", r -> list(r, "CrmOrder", m -> mine(r, m), 10, o -> order(r, o)));
		s.route("GET", "/api/{key}/CrmOrder/{id}", r -> {
			JsonObject m = r.store().get("CrmOrder", r.path("id"));
			return m == null ? Json.fail("没有该订单") : Json.ok(order(r, m));
		});
		s.route("POST", "/api/{key}/CrmOrder", r -> saveOrder(r, null));
		s.route("PUT", "/api/{key}/CrmOrder", r -> saveOrder(r, r.param("id")));
		// follow (market/SetFollow, CrmOrder/SetFollow), SetOwner, SetInvolve: CustomerRoutes' shared module routes
		production(s);
	}

	/** 4.6 production orders (WorkflowRuntime), statistics, big orders. */
	static void production(StubServer s) {
		// the production orders where I run a step, filtered by keyword, my step's result and urgency
		s.route("GET", "/api/{key}/WorkflowRuntime/GetList", r -> {
			String me = Store.str(r.user(), "Id");
			String kw = DealRoutes.text(r, "key"), result = DealRoutes.text(r, "result"), urgent = DealRoutes.text(r, "isUrgent");
			List<JsonObject> all = r.store().list("Workflow", w -> myStep(w, me) != null
					&& (Store.str(w, "Title").contains(kw) || Store.str(w, "Sid").contains(kw))
					&& (result.isEmpty() || "-1".equals(result) || result.equals(Store.str(myStep(w, me), "Result")))
					&& (urgent.isEmpty() || "-1".equals(urgent) || ("1".equals(urgent)) == w.get("IsUrgent").getAsBoolean()));
			JsonArray a = new JsonArray();
			for (JsonObject w : Store.page(all, r.intParam("page", 1), 10)) {
				JsonObject o = pick(w, "Id", "Sid", "Title", "CreateTime");
				o.addProperty("SId", Store.str(w, "Sid"));
				o.add("IsUrgent", w.get("IsUrgent"));
				o.addProperty("CurrentProcessExecuteResult", myStep(w, me).get("Result").getAsInt());
				o.addProperty("State", state(w));
				a.add(o);
			}
			return Json.ok(CustomerRoutes.list(all.size(), a));
		});
		s.route("GET", "/api/{key}/WorkflowRuntime/GetDetail/{id}", r -> {
			r.user();
			JsonObject w = r.store().get("Workflow", r.path("id"));
			if (w == null) {
				return Json.fail("没有该订单");
			}
			JsonObject o = pick(w, "Id", "ObjectId", "Sid", "Title", "StartTime", "EndTime");
			JsonObject cur = current(w);
			o.add("IsUrgent", w.get("IsUrgent"));
			o.addProperty("IsParentProcess", cur != null && cur.has("Children"));
			o.addProperty("State", state(w));
			o.addProperty("Step", w.get("Current").getAsInt() + 1);
			JsonObject cp = new JsonObject();
			JsonObject step = cur == null ? last(w) : cur;
			cp.addProperty("CurrentProcessExecuteResult", step.get("Result").getAsInt());
			cp.addProperty("Id", Store.str(step, "Id"));
			cp.addProperty("Accepter", cur == null ? "" : Store.str(cur, "Accepter"));
			cp.addProperty("AccepterRemark", Store.str(step, "Remark"));
			cp.addProperty("StartTime", Store.str(step, "StartTime"));
			cp.addProperty("EndTime", Store.str(step, "EndTime"));
			cp.addProperty("WorksDays", step.has("WorksDays") ? step.get("WorksDays").getAsInt() : 0);
			cp.addProperty("State", Store.str(step, "Title"));
			cp.addProperty("RemainDays", String.valueOf(step.has("WorksDays") ? step.get("WorksDays").getAsInt() : 0));
			cp.addProperty("Step", w.get("Current").getAsInt() + 1);
			o.add("CurrentProcess", cp);
			o.add("ProcessList", w.getAsJsonArray("History"));
			return Json.ok(o);
		});
		s.route("POST", "/api/{key}/WorkflowRuntime/Confirm/{rp}", r -> {
			JsonObject w = r.store().get("Workflow", r.path("rp"));
			String err = checkStep(r, w, r.param("processId"));
			if (err != null) {
				return Json.fail(err);
			}
			if (current(w).has("Children")) {
				return Json.fail("请先安排生产");
			}
			advance(r, w, "");
			return Json.ok("操作成功");
		});
		s.route("POST", "/api/{key}/WorkflowRuntime/Reject/{rp}", r -> {
			JsonObject w = r.store().get("Workflow", r.path("rp"));
			String err = checkStep(r, w, r.param("ProcessId"));
			if (err == null && DealRoutes.text(r, "Remark").isEmpty()) {
				err = "请填写驳回原因";
			}
			if (err == null && w.get("Current").getAsInt() == 0) {
				err = "第一步不能驳回";
			}
			if (err != null) {
				return Json.fail(err);
			}
			JsonObject cur = current(w);
			cur.addProperty("Result", 2);
			history(r, w, cur, "2", DealRoutes.text(r, "Remark"));
			int back = w.get("Current").getAsInt() - 1;
			w.addProperty("Current", back);
			JsonObject prev = w.getAsJsonArray("Steps").get(back).getAsJsonObject();
			prev.addProperty("Result", 3);
			prev.addProperty("StartTime", CustomerRoutes.now().replace('T', ' '));
			return Json.ok("驳回成功");
		});
		s.route("GET", "/api/{key}/WorkflowRuntime/GetChild/{rp}", r -> {
			JsonObject w = r.store().get("Workflow", r.path("rp"));
			String err = checkStep(r, w, r.param("processId"));
			if (err == null && !current(w).has("Children")) {
				err = "该步骤没有生产成员";
			}
			return err != null ? Json.fail(err) : Json.ok(current(w).getAsJsonArray("Children"));
		});
		s.route("POST", "/api/{key}/WorkflowRuntime/Update/{rp}", r -> {
			JsonObject w = r.store().get("Workflow", r.path("rp"));
			String err = checkStep(r, w, r.param("ProcessId"));
			if (err != null || !current(w).has("Children")) {
				return Json.fail(err != null ? err : "该步骤没有生产成员");
			}
			JsonArray set = JsonParser.parseString(DealRoutes.text(r, "Setting")).getAsJsonArray();
			for (JsonElement e : set) {
				JsonObject one = e.getAsJsonObject();
				int days;
				try {
					days = Integer.parseInt(Store.str(one, "workday").trim());
				} catch (NumberFormatException ex) {
					return Json.fail("请填写正确的天数");
				}
				for (JsonElement c : current(w).getAsJsonArray("Children")) {
					if (Store.str(c.getAsJsonObject(), "Id").equals(Store.str(one, "id"))) {
						c.getAsJsonObject().addProperty("Days", days);
					}
				}
			}
			advance(r, w, "");
			return Json.ok("开始生产");
		});
		// month statistics of the members' steps, over the orders created in [start, end]
		s.route("GET", "/api/{key}/ProductionStatistic", r -> {
			String company = Store.str(r.user(), "Company");
			String start = DealRoutes.text(r, "start"), end = DealRoutes.text(r, "end") + "T99";
			JsonArray a = new JsonArray();
			for (JsonObject m : r.store().list("Member", m -> Store.str(m, "Company").equals(company))) {
				int done = 0, open = 0;
				for (JsonObject w : r.store().list("Workflow", w -> Store.str(w, "CreateTime").compareTo(start) >= 0
						&& Store.str(w, "CreateTime").compareTo(end) <= 0)) {
					for (JsonElement e : w.getAsJsonArray("Steps")) {
						JsonObject st = e.getAsJsonObject();
						if (Store.str(st, "Accepter").equals(Store.str(m, "Id"))) {
							if (st.get("Result").getAsInt() == 1) {
								done++;
							} else {
								open++;
							}
						}
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("MemberName", Store.str(m, "Name"));
				o.addProperty("MemberCompleteOrderNum", done);
				o.addProperty("MemberUnfinishOrderNum", open);
				o.addProperty("MemberOrderNum", done + open);
				o.addProperty("MemberUnfinishOrderScale", done + open == 0 ? 0 : open * 100 / (done + open));
				a.add(o);
			}
			return Json.ok(a);
		});
		// big orders and their production orders
		s.route("GET", "/api/{key}/ProductionObject/GetList", r -> {
			String kw = DealRoutes.text(r, "key");
			List<JsonObject> all = r.store().list("ProductionObject", o -> Store.str(o, "Title").contains(kw) || Store.str(o, "Sid").contains(kw));
			JsonArray a = new JsonArray();
			for (JsonObject o : Store.page(all, r.intParam("page", 1), 10)) {
				a.add(pick(o, "Id", "Sid", "Title", "CreateDateTime"));
			}
			return Json.ok(CustomerRoutes.list(all.size(), a));
		});
		s.route("GET", "/api/{key}/ProductionObject/GetStatistic/{id}", r -> {
			r.user();
			JsonObject big = r.store().get("ProductionObject", r.path("id"));
			if (big == null) {
				return Json.fail("没有该订单");
			}
			JsonObject o = pick(big, "Sid", "Title", "StartTime", "EndTime");
			JsonArray children = new JsonArray();
			boolean done = true;
			for (JsonObject w : r.store().list("Workflow", w -> Store.str(w, "ObjectId").equals(Store.str(big, "Id")))) {
				JsonObject c = pick(w, "Id", "Sid");
				JsonArray ps = new JsonArray();
				for (JsonElement e : w.getAsJsonArray("Steps")) {
					JsonObject st = new JsonObject();
					st.addProperty("State", String.valueOf(e.getAsJsonObject().get("Result").getAsInt()));
					ps.add(st);
				}
				done &= current(w) == null;
				c.add("ProcessList", ps);
				children.add(c);
			}
			long days = (java.time.LocalDate.parse(Store.str(big, "EndTime").substring(0, 10)).toEpochDay()
					- java.time.LocalDate.parse(Store.str(big, "StartTime").substring(0, 10)).toEpochDay());
			o.addProperty("Workdays", days);
			o.addProperty("State", done ? 1 : 0);
			o.add("ChildOrderList", children);
			return Json.ok(o);
		});
	}

	/** The running step, or null when the order is finished. */
	static JsonObject current(JsonObject w) {
		JsonArray st = w.getAsJsonArray("Steps");
		int i = w.get("Current").getAsInt();
		return i < st.size() ? st.get(i).getAsJsonObject() : null;
	}

	static JsonObject last(JsonObject w) {
		JsonArray st = w.getAsJsonArray("Steps");
		return st.get(st.size() - 1).getAsJsonObject();
	}

	/** My latest step of the order (the running one if it is mine), or null. */
	static JsonObject myStep(JsonObject w, String me) {
		JsonObject mine = null;
		JsonArray st = w.getAsJsonArray("Steps");
		for (int i = 0; i < st.size() && i <= w.get("Current").getAsInt(); i++) {
			if (Store.str(st.get(i).getAsJsonObject(), "Accepter").equals(me)) {
				mine = st.get(i).getAsJsonObject();
			}
		}
		return mine;
	}

	/** The progress text: the running step's title, or 已完成. */
	static String state(JsonObject w) {
		JsonObject cur = current(w);
		return cur == null ? "已完成" : Store.str(cur, "Title");
	}

	/** null when the signed-in member may act on the order's running step processId, else why not. */
	static String checkStep(Req r, JsonObject w, String processId) {
		String me = Store.str(r.user(), "Id");
		JsonObject cur = w == null ? null : current(w);
		if (cur == null) {
			return w == null ? "没有该订单" : "订单已完成";
		}
		if (!Store.str(cur, "Id").equals(processId)) {
			return "该步骤已处理";
		}
		return Store.str(cur, "Accepter").equals(me) ? null : "您不是当前步骤的处理人";
	}

	static void history(Req r, JsonObject w, JsonObject step, String result, String remark) {
		JsonObject h = new JsonObject();
		h.addProperty("Id", Store.str(step, "Id"));
		h.addProperty("MemberName", Store.str(r.user(), "Name"));
		h.addProperty("Title", Store.str(step, "Title"));
		h.addProperty("OptionResult", result);
		h.addProperty("DateTime", CustomerRoutes.now().replace('T', ' '));
		h.addProperty("OptionRemark", remark);
		w.getAsJsonArray("History").add(h);
	}

	/** The running step is done: history, next step starts (or the order ends). */
	static void advance(Req r, JsonObject w, String remark) {
		JsonObject cur = current(w);
		cur.addProperty("Result", 1);
		cur.addProperty("EndTime", CustomerRoutes.now().replace('T', ' '));
		history(r, w, cur, "1", remark);
		w.addProperty("Current", w.get("Current").getAsInt() + 1);
		JsonObject next = current(w);
		if (next != null) {
			next.addProperty("Result", 0);
			next.addProperty("StartTime", CustomerRoutes.now().replace('T', ' '));
		} else {
			w.addProperty("EndTime", CustomerRoutes.now().replace('T', ' '));
		}
	}

	// ---- helpers

	/** The kinds' list answer: {Count, List} of page {@code page} (0 counts as 1). */
	static JsonObject list(Req r, String kind, Predicate<JsonObject> filter, int defSize,
			java.util.function.Function<JsonObject, JsonObject> row) {
		String kw = r.param("kw") == null ? "" : r.param("kw");
		List<JsonObject> all = r.store().list(kind, m -> filter.test(m) && Store.str(m, "Name").contains(kw));
		JsonArray a = new JsonArray();
		for (JsonObject o : Store.page(all, r.intParam("page", 1), r.intParam("size", defSize))) {
			a.add(row.apply(o));
		}
		return Json.ok(CustomerRoutes.list(all.size(), a));
	}

	/** kind 1: followed by me; 2: mine (or the lowers member's); 3: my subordinates' (or the lowers member's). */
	static boolean mine(Req r, JsonObject m) {
		String me = Store.str(r.user(), "Id");
		String kind = r.param("kind") == null ? "2" : r.param("kind");
		if ("1".equals(kind)) {
			return CustomerRoutes.has(m, "Followers", me);
		}
		if ("3".equals(kind)) {
			String lowers = r.param("lowers");
			return lowers == null || lowers.isEmpty() || "null".equals(lowers)
					? CustomerRoutes.subordinates(r.store(), r.user(), false).contains(Store.str(m, "OwnerId"))
					: Store.str(m, "OwnerId").equals(lowers);
		}
		return lowers(r, m);
	}

	/** Owned by (or involving) the lowers member, else me. */
	static boolean lowers(Req r, JsonObject m) {
		String lowers = r.param("lowers");
		String who = lowers == null || lowers.isEmpty() || "null".equals(lowers) ? Store.str(r.user(), "Id") : lowers;
		return CustomerRoutes.mine(m, who);
	}

	static JsonObject detail(Req r, String kind) {
		JsonObject m = r.store().get(kind, r.path("id"));
		if (m == null) {
			return Json.fail("没有该记录");
		}
		JsonObject o = m.deepCopy();
		o.addProperty("IsFollow", CustomerRoutes.has(m, "Followers", Store.str(r.user(), "Id")));
		return Json.ok(o);
	}

	/** The record named by the path's {id}, or null. */
	static JsonObject own(Req r, String kind) {
		return r.store().get(kind, r.path("id"));
	}

	static JsonObject pick(JsonObject o, String... names) {
		JsonObject row = new JsonObject();
		for (String n : names) {
			row.addProperty(n, Store.str(o, n));
		}
		return row;
	}

	/** A new record (owner = me) or the stored one; fails when the name is empty or the id unknown. */
	static JsonObject base(Req r, String kind, String id) {
		JsonObject m = id == null ? new JsonObject() : r.store().get(kind, id);
		if (m != null && id == null) {
			m.addProperty("OwnerId", Store.str(r.user(), "Id"));
			m.addProperty("Company", Store.str(r.user(), "Company"));
			m.addProperty("CreateTime", CustomerRoutes.now());
			m.add("Followers", new JsonArray());
			m.add("Involves", new JsonArray());
		}
		return m;
	}

	static Object saveMarket(Req r, String id) {
		JsonObject m = base(r, "Market", id);
		if (m == null || DealRoutes.text(r, "Name").isEmpty()) {
			return Json.fail(m == null ? "没有该活动" : "名称不能为空");
		}
		m.addProperty("Name", DealRoutes.text(r, "Name"));
		JsonObject date = new JsonObject();
		date.addProperty("Start", DealRoutes.text(r, "BeginDate"));
		date.addProperty("End", DealRoutes.text(r, "EndDate"));
		m.add("Date", date);
		String[][] keys = {{"Address", "Address"}, {"EstCost", "Estcost"}, {"ActCost", "Actcost"}, {"EstIncome", "Estincome"},
				{"ActIncome", "Actincome"}, {"Plan", "Plan"}, {"Exec", "Exec"}, {"Summary", "Summary"}, {"Effact", "Effact"},
				{"Description", "Desc"}};
		for (String[] k : keys) {
			m.addProperty(k[1], DealRoutes.text(r, k[0]));
		}
		m.add("Tags", tags(r.store(), DealRoutes.text(r, "Tags")));
		if (id == null) {
			m.add("State", DealRoutes.idName("1", MARKET_STATES[0]));
			r.store().create("Market", m);
		}
		return Json.flag(true);
	}

	static Object saveRival(Req r, String id) {
		JsonObject m = base(r, "Rival", id);
		if (m == null || DealRoutes.text(r, "Name").isEmpty()) {
			return Json.fail(m == null ? "没有该对手" : "名称不能为空");
		}
		for (String k : new String[] {"Name", "Adv", "DisAdv", "Strategy", "Sale", "Market", "Link"}) {
			m.addProperty(k, DealRoutes.text(r, k));
		}
		m.addProperty("Desc", DealRoutes.text(r, "Description"));
		JsonArray tags = tags(r.store(), DealRoutes.text(r, "Tags"));
		m.add("Tags", tags);
		m.add("Fields", fields(r.store(), DealRoutes.text(r, "Fields")));
		// the competitiveness is the pick of the second type-6 tag group
		JsonObject power = DealRoutes.idName("", "");
		for (JsonElement t : tags) {
			if (Store.str(powerTag(r.store()), "Id").equals(Store.str(t.getAsJsonObject(), "TagId"))) {
				power = DealRoutes.idName(Store.str(t.getAsJsonObject(), "ItemId"), Store.str(t.getAsJsonObject(), "ItemValue"));
			}
		}
		if (id == null || !power.get("Id").getAsString().isEmpty()) {
			m.add("Power", power);
		}
		if (id == null) {
			r.store().create("Rival", m);
		}
		return Json.flag(true);
	}

	static Object saveProduct(Req r, String id) {
		JsonObject m = base(r, "Product", id);
		if (m == null || DealRoutes.text(r, "Name").isEmpty()) {
			return Json.fail(m == null ? "没有该产品" : "名称不能为空");
		}
		try {
			Double.parseDouble(DealRoutes.text(r, "Price"));
		} catch (NumberFormatException e) {
			return Json.fail("单价无效");
		}
		m.addProperty("Name", DealRoutes.text(r, "Name"));
		m.addProperty("Price", DealRoutes.text(r, "Price"));
		m.addProperty("Description", DealRoutes.text(r, "Description"));
		m.addProperty("Desc", DealRoutes.text(r, "Description"));
		m.add("Tags", tags(r.store(), DealRoutes.text(r, "Tags")));
		m.add("Fields", fields(r.store(), DealRoutes.text(r, "Fields")));
		if (id == null) {
			r.store().create("Product", m);
		}
		return Json.flag(true);
	}

	static JsonObject withOwner(Req r, JsonObject m) {
		JsonObject o = m.deepCopy();
		JsonObject owner = r.store().get("Member", Store.str(m, "OwnerId"));
		o.add("Owner", DealRoutes.idName(Store.str(m, "OwnerId"), Store.str(owner, "Name")));
		o.addProperty("IsFollow", CustomerRoutes.follows(m, Store.str(r.user(), "Id")));
		o.addProperty("Unit", m.getAsJsonArray("Tags").size() > 0 ? Store.str(m.getAsJsonArray("Tags").get(0).getAsJsonObject(), "ItemValue") : "");
		o.remove("Followers");
		return o;
	}

	static JsonObject order(Req r, JsonObject m) {
		JsonObject o = withOwner(r, m);
		o.addProperty("IsFollow", CustomerRoutes.has(m, "Followers", Store.str(r.user(), "Id")));
		return o;
	}

	static Object saveOrder(Req r, String id) {
		JsonObject m = base(r, "CrmOrder", id);
		if (m == null) {
			return Json.fail("没有该订单");
		}
		String[] need = {"CustId", "ContactId", "Tel", "Address", "PayType", "Products"};
		for (String k : need) {
			if (DealRoutes.text(r, k).isEmpty()) {
				return Json.fail(k + " 不能为空");
			}
		}
		JsonObject cust = r.store().get("Customer", DealRoutes.text(r, "CustId"));
		m.add("Customer", DealRoutes.idName(DealRoutes.text(r, "CustId"), cust == null ? DealRoutes.text(r, "CustName") : Store.str(cust, "ShortName")));
		m.add("Contact", DealRoutes.idName(DealRoutes.text(r, "ContactId"), DealRoutes.text(r, "ContactName")));
		int pt = r.intParam("PayType", 0);
		if (pt < 1 || pt > DealRoutes.PAY_TYPES.length) {
			return Json.fail("付款方式无效");
		}
		m.add("PayType", DealRoutes.idName(String.valueOf(pt), DealRoutes.PAY_TYPES[pt - 1]));
		for (String k : new String[] {"Tel", "Address", "DeliveryDate", "OrderDate", "Desc"}) {
			m.addProperty(k, DealRoutes.text(r, k));
		}
		JsonArray tags = tags(r.store(), DealRoutes.text(r, "Tags"));
		m.add("Tags", tags);
		JsonObject state = new JsonObject();
		for (String k : new String[] {"TagId", "TagName", "ItemId", "ItemValue"}) {
			state.addProperty(k, "");
		}
		for (JsonElement t : tags) {
			if ("物流状态".equals(Store.str(t.getAsJsonObject(), "TagId"))) {
				state = t.getAsJsonObject();
			}
		}
		if (state.get("ItemId").getAsString().isEmpty()) {
			JsonObject logistic = r.store().get("CustomTag", "物流状态");
			JsonObject def = logistic == null ? null : tagItem(logistic, Store.str(logistic, "DefId"));
			if (def != null) {
				state.addProperty("TagId", "物流状态");
				state.addProperty("TagName", "物流状态");
				state.addProperty("ItemId", Store.str(def, "Id"));
				state.addProperty("ItemValue", Store.str(def, "Name"));
			}
		}
		m.add("State", state);
		m.add("Fields", fields(r.store(), DealRoutes.text(r, "Fields")));
		JsonArray products = new JsonArray();
		double total = 0;
		for (String line : DealRoutes.text(r, "Products").split("\\^")) {
			String[] f = line.split("\\|", -1);
			if (f.length < 4) {
				continue;
			}
			JsonObject pr = new JsonObject();
			pr.addProperty("Id", Store.str(r.store().find("Product", "Name", f[0]), "Id")); // the catalogue product of that name
			pr.addProperty("Name", f[0]);
			pr.addProperty("Unit", f[1]);
			pr.addProperty("Price", f[2]);
			pr.addProperty("Count", Integer.parseInt(f[3].trim()));
			pr.addProperty("Desc", f.length > 4 ? f[4] : "");
			pr.addProperty("Description", "");
			pr.add("Owner", DealRoutes.idName("", ""));
			pr.add("Tags", new JsonArray());
			pr.add("Fields", new JsonArray());
			total += Double.parseDouble(f[2]) * Integer.parseInt(f[3].trim());
			products.add(pr);
		}
		if (products.size() == 0) {
			return Json.fail("请添加产品");
		}
		m.add("Products", products);
		m.addProperty("TotalPrice", String.valueOf(total));
		if (id == null) {
			m.addProperty("OrderId", "DD" + (10000 + r.store().list("CrmOrder").size() + 1));
			r.store().create("CrmOrder", m);
		}
		return Json.flag(true);
	}

	/** "^tagId|itemId^..." into [{TagId,TagName,ItemId,ItemValue}] (unknown tags or items dropped). */
	static JsonArray tags(Store st, String wire) {
		JsonArray a = new JsonArray();
		for (String pair : wire.split("\\^")) {
			String[] f = pair.split("\\|");
			JsonObject tag = f.length == 2 ? st.get("CustomTag", f[0]) : null;
			JsonObject item = tagItem(tag, f.length == 2 ? f[1] : null);
			if (item != null) {
				JsonObject t = new JsonObject();
				t.addProperty("TagId", f[0]);
				t.addProperty("TagName", Store.str(tag, "Name"));
				t.addProperty("ItemId", f[1]);
				t.addProperty("ItemValue", Store.str(item, "Name"));
				a.add(t);
			}
		}
		return a;
	}

	static JsonObject tagItem(JsonObject tag, String itemId) {
		if (tag != null && tag.has("Items")) {
			for (JsonElement e : tag.getAsJsonArray("Items")) {
				if (Store.str(e.getAsJsonObject(), "Id").equals(itemId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The competitiveness group: the second CustomTag of type 6. */
	static JsonObject powerTag(Store st) {
		List<JsonObject> t = st.list("CustomTag", o -> "6".equals(Store.str(o, "Type")));
		return t.size() > 1 ? t.get(1) : null;
	}

	/** "^id|name|value^..." into [{Id,Name,Value,DataType{Id}}], the DataType from the CustomField record. */
	static JsonArray fields(Store st, String wire) {
		JsonArray a = new JsonArray();
		for (String part : wire.split("\\^")) {
			String[] f = part.split("\\|", -1);
			if (f.length == 3 && !f[0].isEmpty()) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", f[0]);
				o.addProperty("Name", f[1]);
				o.addProperty("Value", f[2]);
				JsonObject rec = st.get("CustomField", f[0]);
				o.add("DataType", rec == null ? JsonParser.parseString("{\"Id\":1}") : rec.get("DataType"));
				a.add(o);
			}
		}
		return a;
	}
}
