package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stub endpoints of the attendance, announcements, approvals, CRM dashboard (not part of the app).
 * Kinds: AttendanceRule (Company, UpWorkTime, DownWorkTime "HH:mm"), CheckIn (Member, Date, Time, Coords,
 * Address, Ip, IMEI; the first of a day is the on-work one, the last of later ones the off-work one),
 * Location (Member, Location "lat,lng", Address, Time "yyyy-MM-dd HH:mm:ss", Ip, Type),
 * Announcement (Company, Title, Content html, Owner, CreateDateTime, Attachments, Receivers [{Member, ReadTime, Status}]),
 * WfTemplate (Company, Name, Icon, IsAttach, TypeId, TypeName, Form [{Id, Text, Type}], Approvers [member ids]),
 * Wf (an approval: Workflow, Name, Icon, Member, MemberName, WfNO, DateTime, InnerType, WfForm, WfAttachment,
 * WfProcess [{Id, Approver, ApproverName, ApprovalResult 0 pending/1 agreed/2 rejected/3 passed on, Comment,
 * CreateDateTime}], RelationWf). The dashboard reads CustomerRoutes'/DealRoutes' Customer, Contact, Chance,
 * Contract, PayRecord (those of the member, and of the members under them with haslower=1) and SaleStage.
 */
public class AttendanceRoutes {

	static void register(StubServer s) {
		// toCheckIn
		s.route("POST", "/api/{key}/Attendance", AttendanceRoutes::checkIn);
		// FaceAttendance: a picture of a learnt face (multipart "Filedata") is a check-in of Type Face
		s.route("POST", "/api/{key}/Attendance/Face/android", r -> {
			JsonObject me = r.user();
			if (!new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1).contains("name=\"Filedata\"")) {
				return Json.fail("请上传照片");
			}
			if (!me.has("FaceLearning") || !me.get("FaceLearning").getAsBoolean()) {
				return Json.fail("请先录入人脸");
			}
			JsonObject c = new JsonObject();
			c.addProperty("Member", Store.str(me, "Id"));
			c.addProperty("Date", LocalDate.now().toString());
			c.addProperty("Time", LocalTime.now().withNano(0).toString().substring(0, 5));
			c.addProperty("Type", "Face");
			r.store().create("CheckIn", c);
			return Json.flag(true);
		});
		// attendance, otherattendance: the month of ?date=Y-M-D (the day is ignored)
		s.route("GET", "/api/{key}/attendance/{member}", AttendanceRoutes::month);
		// getzhongxin: the member's latest position
		s.route("GET", "/api/{key}/Attendance/GetMemberAddress/{member}", r -> {
			r.user();
			List<JsonObject> ls = r.store().list("Location", l -> Store.str(l, "Member").equals(r.path("member")));
			JsonArray a = new JsonArray();
			if (!ls.isEmpty()) {
				JsonObject o = new JsonObject();
				o.addProperty("Address", Store.str(ls.get(ls.size() - 1), "Location"));
				a.add(o);
			}
			return Json.ok(a);
		});
		// getTrack: a member's positions of one day, in time order
		s.route("GET", "/api/{key}/Location", r -> {
			r.user();
			LocalDate day = date(r.param("date"));
			JsonArray a = new JsonArray();
			for (JsonObject l : r.store().list("Location", l -> Store.str(l, "Member").equals(r.param("member"))
					&& Store.str(l, "Time").startsWith(day.toString()))) {
				a.add(l);
			}
			return Json.ok(a);
		});
		// signin (manual field sign-in and the background upload)
		s.route("POST", "/api/{key}/Location", r -> {
			JsonObject me = r.user();
			String coord = r.param("Coord");
			if (coord == null || !coord.contains(",")) {
				return Json.fail("坐标无效");
			}
			JsonObject l = new JsonObject();
			l.addProperty("Member", Store.str(me, "Id"));
			l.addProperty("Location", coord);
			l.addProperty("Address", String.valueOf(r.param("Addr")));
			l.addProperty("Time", r.param("Time") == null ? LocalDateTime.now().toString().replace('T', ' ') : r.param("Time"));
			l.addProperty("Ip", String.valueOf(r.param("Ip")));
			l.addProperty("Type", String.valueOf(r.param("Device")));
			r.store().create("Location", l);
			return Json.ok(Store.str(l, "Id"));
		});
		// getAnnouncement: the company's announcements, newest first, 10 a page; Status 1 = read by me
		s.route("GET", "/api/{key}/Announcement/List/{member}", r -> {
			JsonObject me = r.user();
			List<JsonObject> all = r.store().list("Announcement", a -> Store.str(a, "Company").equals(Store.str(me, "Company")));
			java.util.Collections.reverse(all);
			JsonArray a = new JsonArray();
			for (JsonObject n : Store.page(all, r.intParam("page", 1), 10)) {
				JsonObject o = new JsonObject();
				for (String k : new String[] {"Id", "Title", "CreateDateTime", "Owner"}) {
					o.addProperty(k, Store.str(n, k));
				}
				o.addProperty("OwnerName", Store.str(r.store().get("Member", Store.str(n, "Owner")), "Name"));
				JsonObject mine = receiver(n, Store.str(me, "Id"));
				o.addProperty("Status", mine == null ? 0 : mine.get("Status").getAsInt());
				a.add(o);
			}
			JsonObject o = Json.ok(a);
			o.addProperty("Total", all.size());
			return o;
		});
		// getAnnDetail: reading it signs it for me
		s.route("GET", "/api/{key}/Announcement/{id}", r -> {
			JsonObject me = r.user();
			JsonObject n = r.store().get("Announcement", r.path("id"));
			if (n == null || !Store.str(n, "Company").equals(Store.str(me, "Company"))) {
				return Json.fail("公告不存在");
			}
			JsonObject mine = receiver(n, Store.str(me, "Id"));
			if (mine != null && mine.get("Status").getAsInt() == 0) {
				mine.addProperty("Status", 1);
				mine.addProperty("ReadTime", LocalDateTime.now().withNano(0).toString());
			}
			return Json.ok(n);
		});
		// templates (www.workflow.example) and sousuo
		s.route("GET", "/api/{key}/Workflow/List/{company}", r -> Json.ok(templates(r, "")));
		s.route("GET", "/api/{key}/Workflow/Search/{company}", r -> {
			return Json.ok(templates(r, r.param("key") == null ? "" : r.param("key").trim()));
		});
		// form fields and approvers of a template, and sending a filled form
		s.route("GET", "/api/{key}/WorkflowForm/List/{id}", r -> {
			r.user();
			JsonObject t = r.store().get("WfTemplate", r.path("id"));
			return t == null ? Json.fail("模板不存在") : Json.ok(t.get("Form"));
		});
		s.route("GET", "/api/{key}/Wf/ApprovalMember/{id}", r -> {
			JsonObject me = r.user();
			JsonObject t = r.store().get("WfTemplate", r.path("id"));
			if (t == null) {
				return Json.fail("模板不存在");
			}
			JsonArray a = new JsonArray();
			for (com.google.gson.JsonElement id : t.getAsJsonArray("Approvers")) {
				JsonObject m = r.store().get("Member", id.getAsString());
				if (m != null && !id.getAsString().equals(Store.str(me, "Id"))) {
					a.add(person(m));
				}
			}
			return Json.ok(a);
		});
		s.route("POST", "/api/{key}/Wf", AttendanceRoutes::send);
		// myaskfor (my applications), myexamination (waiting for / handled by me)
		s.route("GET", "/api/{key}/Wf/MyApplyList/android", r -> wfList(r, false));
		s.route("GET", "/api/{key}/Wf/ApproveList/android", r -> wfList(r, true));
		// detail
		s.route("GET", "/api/{key}/Wf/Detail", AttendanceRoutes::detail);
		// getattendancetitle: one workflow (the chat names a workflow talk after its Name and WfNO)
		s.route("GET", "/api/{key}/Wf/{id}", r -> {
			r.user();
			JsonObject wf = r.store().get("Wf", r.path("id"));
			return wf == null ? Json.fail("审批不存在") : Json.ok(wf);
		});
		// sendexamination: agree (1), reject (2) or pass on (3) the pending step rp
		s.route("POST", "/api/{key}/Wf/ApprovalHandle/{rp}", AttendanceRoutes::handle);
		// relevanceSearch: my applications and approvals whose name or number holds the key
		s.route("GET", "/api/{key}/wf/relSearch/{member}", r -> {
			String key = r.param("key") == null ? "" : r.param("key");
			JsonArray a = new JsonArray();
			for (com.google.gson.JsonElement e : wfRows(r, false)) {
				a.add(e);
			}
			for (com.google.gson.JsonElement e : wfRows(r, true)) {
				if (!a.contains(e)) {
					a.add(e);
				}
			}
			JsonArray found = new JsonArray();
			for (com.google.gson.JsonElement e : a) {
				if (Store.str(e.getAsJsonObject(), "Name").contains(key) || Store.str(e.getAsJsonObject(), "WfNO").contains(key)) {
					found.add(e);
				}
			}
			return Json.ok(found);
		});
		// relevance: relate workflow RelId to {id}; cancleRelevanceSearch: undo it (relation Id = RelId)
		s.route("POST", "/api/{key}/Wf/RelationWf/{id}", r -> {
			r.user();
			JsonObject wf = r.store().get("Wf", r.path("id"));
			JsonObject other = r.store().get("Wf", r.param("RelId"));
			if (wf == null || other == null || r.param("Comment") == null || r.param("Comment").trim().isEmpty()) {
				return Json.fail("关联失败");
			}
			JsonObject rel = new JsonObject();
			rel.addProperty("Id", Store.str(other, "Id"));
			rel.addProperty("Name", Store.str(other, "Name"));
			rel.addProperty("WfNO", Store.str(other, "WfNO"));
			rel.addProperty("Comment", r.param("Comment"));
			wf.getAsJsonArray("RelationWf").add(rel);
			return Json.ok(Store.str(rel, "Id"));
		});
		s.route("DELETE", "/api/{key}/Wf/DelRelation/{id}", r -> {
			r.user();
			JsonObject wf = r.store().get("Wf", r.path("id"));
			JsonArray rels = wf == null ? new JsonArray() : wf.getAsJsonArray("RelationWf");
			for (int i = 0; i < rels.size(); i++) {
				if (Store.str(rels.get(i).getAsJsonObject(), "Id").equals(r.param("relId"))) {
					rels.remove(i);
					return Json.flag(true);
				}
			}
			return Json.fail("没有该关联");
		});
		// mothdate, funnel, pan
		s.route("GET", "/api/{key}/Dashboard/Funnel", AttendanceRoutes::funnel);
		s.route("GET", "/api/{key}/Dashboard/TotalDataCount/{member}", AttendanceRoutes::counts);
		s.route("GET", "/api/{key}/Dashboard/{member}", AttendanceRoutes::monthFigures);
	}

	static JsonObject receiver(JsonObject n, String member) {
		for (com.google.gson.JsonElement e : n.getAsJsonArray("Receivers")) {
			if (Store.str(e.getAsJsonObject(), "Member").equals(member)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject person(JsonObject m) {
		return DealRoutes.idName(Store.str(m, "Id"), Store.str(m, "Name"));
	}

	static List<JsonObject> templates(Req r, String key) {
		JsonObject me = r.user();
		List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonObject t : r.store().list("WfTemplate", t -> Store.str(t, "Company").equals(Store.str(me, "Company"))
				&& Store.str(t, "Name").contains(key))) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"Id", "Name", "Icon", "IsAttach", "TypeId", "TypeName"}) {
				o.add(k, t.get(k));
			}
			out.add(o);
		}
		return out;
	}

	private static Object send(Req r) {
		JsonObject me = r.user();
		JsonObject t = r.store().get("WfTemplate", r.param("Workflow"));
		JsonObject approver = r.store().get("Member", r.param("Approver"));
		if (t == null || approver == null) {
			return Json.fail(t == null ? "模板不存在" : "请选择审批人");
		}
		JsonObject wf = new JsonObject();
		wf.addProperty("Workflow", Store.str(t, "Id"));
		wf.addProperty("Name", Store.str(t, "Name"));
		wf.add("Icon", t.get("Icon"));
		wf.addProperty("Member", Store.str(me, "Id"));
		wf.addProperty("MemberName", Store.str(me, "Name"));
		wf.addProperty("WfNO", "SP" + (1000 + r.store().list("Wf").size() + 1));
		wf.addProperty("DateTime", LocalDateTime.now().withNano(0).toString());
		wf.addProperty("InnerType", "system_inner_wfgeneral");
		wf.add("WfForm", com.google.gson.JsonParser.parseString(r.param("WfForm")));
		wf.add("WfAttachment", com.google.gson.JsonParser.parseString(r.param("WfAttachment") == null ? "[]" : r.param("WfAttachment")));
		wf.add("WfProcess", new JsonArray());
		wf.add("RelationWf", new JsonArray());
		r.store().create("Wf", wf);
		step(wf, approver);
		return Json.ok(Store.str(wf, "Id"));
	}

	/** Adds a pending step for the approver; its Id is "wf Id-n". */
	static void step(JsonObject wf, JsonObject approver) {
		JsonArray ps = wf.getAsJsonArray("WfProcess");
		JsonObject p = new JsonObject();
		p.addProperty("Id", Store.str(wf, "Id") + "-" + (ps.size() + 1));
		p.addProperty("Approver", Store.str(approver, "Id"));
		p.addProperty("ApproverName", Store.str(approver, "Name"));
		p.addProperty("ApprovalResult", 0);
		p.addProperty("ApproverSignatureCard", (String) null);
		p.addProperty("Comment", "");
		p.addProperty("CreateDateTime", LocalDateTime.now().withNano(0).toString());
		ps.add(p);
	}

	/** 0 pending, 1 agreed, 2 rejected: a rejected step rejects all, a pending one keeps it pending. */
	static int state(JsonObject wf) {
		int st = 1;
		for (com.google.gson.JsonElement e : wf.getAsJsonArray("WfProcess")) {
			int res = e.getAsJsonObject().get("ApprovalResult").getAsInt();
			if (res == 2) {
				return 2;
			}
			st = res == 0 ? 0 : st;
		}
		return st;
	}

	/** My applications (tab type = their state) or the approvals with a step of mine (tab = my step's result). */
	private static Object wfList(Req r, boolean mine) {
		JsonArray a = wfRows(r, mine);
		return a.size() == 0 ? Json.fail("没有数据") : Json.ok(a);
	}

	static JsonArray wfRows(Req r, boolean mine) {
		JsonObject me = r.user();
		String member = r.param("member") == null || r.param("member").isEmpty() || "null".equals(r.param("member"))
				? Store.str(me, "Id") : r.param("member");
		int type = r.intParam("type", -1);
		List<JsonObject> all = r.store().list("Wf", w -> {
			if (!mine) {
				return Store.str(w, "Member").equals(member) && (type < 0 || state(w) == type);
			}
			for (com.google.gson.JsonElement e : w.getAsJsonArray("WfProcess")) {
				JsonObject p = e.getAsJsonObject();
				int res = p.get("ApprovalResult").getAsInt();
				if (Store.str(p, "Approver").equals(member) && (type < 0 || res == type || type == 1 && res == 3)) {
					return true;
				}
			}
			return false;
		});
		java.util.Collections.reverse(all);
		JsonArray a = new JsonArray();
		for (JsonObject w : Store.page(all, r.intParam("page", 1), 10)) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"Id", "MemberName", "WfNO", "Name", "DateTime", "Icon"}) {
				o.add(k, w.get(k));
			}
			o.addProperty("Wid", Store.str(w, "Workflow"));
			o.addProperty("ApprovalResult", state(w));
			a.add(o);
		}
		return a;
	}

	private static Object detail(Req r) {
		JsonObject me = r.user();
		JsonObject wf = r.store().get("Wf", r.param("rp"));
		if (wf == null) {
			return Json.fail("审批不存在");
		}
		JsonObject model = new JsonObject();
		model.add("Wf", wf);
		JsonArray top = new JsonArray();
		for (com.google.gson.JsonElement e : wf.getAsJsonArray("WfProcess")) {
			JsonObject t = new JsonObject();
			t.addProperty("Id", Store.str(e.getAsJsonObject(), "Approver"));
			t.add("ApprovalResult", e.getAsJsonObject().get("ApprovalResult"));
			top.add(t);
		}
		model.add("ApprovalTop", top);
		// next-level approvers (the template's, but not those already in the flow) and transfer targets
		JsonObject t = r.store().get("WfTemplate", Store.str(wf, "Workflow"));
		JsonArray next = new JsonArray();
		JsonArray members = new JsonArray();
		for (JsonObject m : r.store().list("Member", m -> Store.str(m, "Company").equals(Store.str(me, "Company"))
				&& !Store.str(m, "Id").equals(Store.str(me, "Id")) && !Store.str(m, "Id").equals(Store.str(wf, "Member")))) {
			members.add(person(m));
			if (t != null && t.getAsJsonArray("Approvers").contains(m.get("Id")) && !top.toString().contains("\"" + Store.str(m, "Id") + "\"")) {
				next.add(person(m));
			}
		}
		model.add("Approvals", next);
		model.add("Members", members);
		JsonObject c = new JsonObject();
		c.add("workflowProcessId", com.google.gson.JsonNull.INSTANCE);
		c.add("Model", model);
		// added as is: Json.ok would drop the null values the screen reads
		JsonObject o = Json.flag(true);
		o.add("Content", c);
		return o;
	}

	private static Object handle(Req r) {
		JsonObject me = r.user();
		JsonObject wf = r.store().get("Wf", r.param("WfId"));
		JsonObject step = null;
		for (com.google.gson.JsonElement e : wf == null ? new JsonArray() : wf.getAsJsonArray("WfProcess")) {
			if (Store.str(e.getAsJsonObject(), "Id").equals(r.path("rp"))) {
				step = e.getAsJsonObject();
			}
		}
		if (step == null || !Store.str(step, "Approver").equals(Store.str(me, "Id")) || step.get("ApprovalResult").getAsInt() != 0) {
			return Json.fail("不是待你审批的步骤");
		}
		int result = r.intParam("ApprovalResult", 0);
		JsonObject next = r.store().get("Member", r.param("Approva"));
		if (result < 1 || result > 3 || result == 3 && next == null) {
			return Json.fail("审批结果无效");
		}
		step.addProperty("ApprovalResult", result);
		step.addProperty("Comment", r.param("Comment") == null ? "" : r.param("Comment"));
		step.addProperty("CreateDateTime", LocalDateTime.now().withNano(0).toString());
		if (result != 2 && next != null) {
			step(wf, next);
		}
		return Json.flag(true);
	}

	static boolean in(String date, LocalDate from, LocalDate to) {
		if (date.length() < 10) {
			return false;
		}
		LocalDate d = LocalDate.parse(date.substring(0, 10));
		return !d.isBefore(from) && d.isBefore(to);
	}

	static long sum(List<JsonObject> ls) {
		long n = 0;
		for (JsonObject o : ls) {
			n += (long) Double.parseDouble(Store.str(o, "Price").isEmpty() ? "0" : Store.str(o, "Price"));
		}
		return n;
	}

	/** The member (the signed-in one when id is null) and, with haslower=1, the members under them. */
	private static Set<String> members(Req r, String id) {
		String m = TaskRoutes.member(r, id);
		Set<String> out = "1".equals(r.param("haslower")) ? CustomerRoutes.subordinates(r.store(), r.store().get("Member", m), true)
				: new HashSet<String>();
		out.add(m);
		return out;
	}

	/** This month, of the members: contracts signed (Target), payments received (Payment), chances due (Finished). */
	private static Object monthFigures(Req r) {
		Set<String> who = members(r, r.path("member"));
		LocalDate from = LocalDate.now().withDayOfMonth(1);
		LocalDate to = from.plusMonths(1);
		long target = sum(r.store().list("Contract", c -> CustomerRoutes.anyMine(c, who) && in(Store.str(c, "SignDate"), from, to)));
		long payment = sum(r.store().list("PayRecord", c -> CustomerRoutes.anyMine(c, who) && in(Store.str(c, "PayDate"), from, to)));
		long finished = sum(r.store().list("Chance", c -> CustomerRoutes.anyMine(c, who) && in(Store.str(c, "EstDate"), from, to)));
		JsonObject c = new JsonObject();
		c.addProperty("Finished", finished);
		c.addProperty("Target", target);
		c.addProperty("Payment", payment);
		c.addProperty("FinishRate", target == 0 ? "0%" : String.format("%.1f%%", payment * 100.0 / target));
		return Json.ok(c);
	}

	/** My chances created in [start, end) by enabled sale stage. */
	private static Object funnel(Req r) {
		Set<String> who = members(r, null);
		LocalDate from = date(r.param("start"));
		LocalDate to = date(r.param("end"));
		JsonArray a = new JsonArray();
		for (JsonObject st : r.store().list("SaleStage", x -> "true".equals(Store.str(x, "Enable")))) {
			JsonObject o = new JsonObject();
			o.addProperty("Id", Store.str(st, "Id"));
			o.addProperty("Name", Store.str(st, "Name"));
			o.addProperty("Value", Integer.parseInt(Store.str(st, "Value")));
			o.addProperty("TotalPrice", sum(r.store().list("Chance", c -> CustomerRoutes.anyMine(c, who)
					&& Store.str(c, "StageId").equals(Store.str(st, "Id")) && in(Store.str(c, "CreateDate"), from, to))));
			a.add(o);
		}
		return Json.ok(a);
	}

	/** The members' totals and the ones added in [start, end). */
	private static Object counts(Req r) {
		Set<String> who = members(r, r.path("member"));
		LocalDate from = date(r.param("start"));
		LocalDate to = date(r.param("end"));
		JsonObject total = new JsonObject();
		JsonObject added = new JsonObject();
		for (String k : new String[] {"Customer", "Contact", "Chance", "Contract"}) {
			total.addProperty(k, r.store().list(k, o -> CustomerRoutes.anyMine(o, who)).size());
			added.addProperty(k, r.store().list(k, o -> CustomerRoutes.anyMine(o, who) && in(created(o), from, to)).size());
		}
		JsonObject c = new JsonObject();
		c.add("Total", total);
		c.add("NewAdd", added);
		return Json.ok(c);
	}

	static String created(JsonObject o) {
		if (o.has("Date") && o.get("Date").isJsonObject()) {
			return Store.str(o.getAsJsonObject("Date"), "Create");
		}
		return o.has("CreateDate") ? Store.str(o, "CreateDate") : Store.str(o, "SignDate");
	}

	static JsonObject rule(Req r, JsonObject member) {
		JsonObject rule = r.store().find("AttendanceRule", "Company", Store.str(member, "Company"));
		if (rule == null) {
			rule = new JsonObject();
			rule.addProperty("UpWorkTime", "09:00");
			rule.addProperty("DownWorkTime", "18:00");
		}
		return rule;
	}

	/** "Y-M-D" with unpadded parts; a day past the month's end counts as its last day. */
	static LocalDate date(String ymd) {
		String[] p = ymd.trim().split("-");
		YearMonth ym = YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		return ym.atDay(Math.min(Integer.parseInt(p[2]), ym.lengthOfMonth()));
	}

	private static Object checkIn(Req r) {
		JsonObject me = r.user();
		String coords = r.param("Coords");
		if (coords == null || !coords.contains(",")) {
			return Json.fail("未取得位置，无法签到");
		}
		JsonObject rule = rule(r, me);
		LocalDateTime now = LocalDateTime.now();
		String today = now.toLocalDate().toString();
		String time = now.toLocalTime().withNano(0).toString().substring(0, 5);
		boolean first = r.store().list("CheckIn", c -> Store.str(c, "Member").equals(Store.str(me, "Id"))
				&& Store.str(c, "Date").equals(today)).isEmpty();
		JsonObject c = new JsonObject();
		c.addProperty("Member", Store.str(me, "Id"));
		c.addProperty("Date", today);
		c.addProperty("Time", time);
		for (String k : new String[] {"Coords", "Address", "Ip", "IMEI"}) {
			c.addProperty(k, String.valueOf(r.param(k)));
		}
		r.store().create("CheckIn", c);
		JsonObject o = new JsonObject();
		if (first) {
			boolean late = time.compareTo(Store.str(rule, "UpWorkTime")) > 0;
			o.addProperty("Status", late ? 3 : 1);
			o.addProperty("Text", (late ? "上班迟到 " : "上班签到成功 ") + time);
		} else {
			boolean early = time.compareTo(Store.str(rule, "DownWorkTime")) < 0;
			o.addProperty("Status", early ? 4 : 5);
			o.addProperty("Text", (early ? "早退 " : "下班签到成功 ") + time);
		}
		return Json.ok(o);
	}

	/** The month's days from the member's check-ins (days to come: status 5, the app trims them); weekends are Week "9". */
	private static Object month(Req r) {
		JsonObject me = r.user();
		JsonObject member = r.store().get("Member", r.path("member"));
		if (member == null || !Store.str(member, "Company").equals(Store.str(me, "Company"))) {
			return Json.fail("没有该成员");
		}
		JsonObject rule = rule(r, member);
		String up = Store.str(rule, "UpWorkTime");
		String down = Store.str(rule, "DownWorkTime");
		LocalDate first = date(r.param("date")).withDayOfMonth(1);
		LocalDate today = LocalDate.now();
		int should = 0, real = 0, absent = 0, late = 0, early = 0;
		JsonArray days = new JsonArray();
		for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
			final String ds = d.toString();
			List<JsonObject> cs = r.store().list("CheckIn", c -> Store.str(c, "Member").equals(r.path("member"))
					&& Store.str(c, "Date").equals(ds));
			boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
			JsonObject on = cs.isEmpty() ? null : cs.get(0);
			JsonObject off = cs.size() < 2 ? null : cs.get(cs.size() - 1);
			boolean past = d.isBefore(today) || LocalTime.now().toString().compareTo(down) > 0;
			int onStatus = on == null ? (d.isBefore(today) ? 0 : 5) : Store.str(on, "Time").compareTo(up) > 0 ? 3 : 2;
			int offStatus = off == null ? (past && !d.isAfter(today) ? 0 : 5) : Store.str(off, "Time").compareTo(down) < 0 ? 4 : 2;
			if (!weekend) {
				should++;
				real += on != null ? 1 : 0;
				absent += onStatus == 0 ? 1 : 0;
				late += onStatus == 3 ? 1 : 0;
				early += offStatus == 4 ? 1 : 0;
			}
			JsonObject o = new JsonObject();
			o.addProperty("Day", String.valueOf(d.getDayOfMonth()));
			o.addProperty("Week", weekend ? "9" : String.valueOf(d.getDayOfWeek().getValue()));
			o.addProperty("IsValidOn", String.valueOf(on != null));
			o.addProperty("IsValidOff", String.valueOf(off != null));
			o.addProperty("IsHalf", "false");
			o.addProperty("OnTime", on == null ? "" : Store.str(on, "Time"));
			o.addProperty("OffTime", off == null ? "" : Store.str(off, "Time"));
			o.addProperty("OnStatus", String.valueOf(onStatus));
			o.addProperty("OffStatus", String.valueOf(offStatus));
			o.addProperty("OnAddress", on == null ? "null" : Store.str(on, "Address"));
			o.addProperty("OffAddress", off == null ? "null" : Store.str(off, "Address"));
			o.addProperty("Comment", "");
			o.addProperty("IsVacation", false);
			days.add(o);
		}
		JsonObject sum = new JsonObject();
		sum.addProperty("ShouldDays", String.valueOf(should));
		sum.addProperty("RealDays", String.valueOf(real));
		sum.addProperty("Leave", "0");
		sum.addProperty("Absent", String.valueOf(absent));
		sum.addProperty("Late", String.valueOf(late));
		sum.addProperty("Early", String.valueOf(early));
		JsonObject c = new JsonObject();
		c.addProperty("UpWorkTime", up);
		c.addProperty("DownWorkTime", down);
		c.add("Summary", sum);
		c.add("Days", days);
		return Json.ok(c);
	}
}
