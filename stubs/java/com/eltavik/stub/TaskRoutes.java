package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stub endpoints of the tasks, daily reports, briefings (not part of the app).
 * Kinds: Task (Executor/Custodian/Owner = member Ids, ParentId "" for a top task, times
 * "yyyy-MM-ddTHH:mm:ss", CreateTime, CompleteTime once at 100 %), TaskHistory (a change of a task:
 * TaskId, Member, DateTime, Content, Icon, Increase = progress gained, Edit = 1 for an edit),
 * Summary (a daily report: Member, DateTime "yyyy-MM-dd", Content, SelfQuestioning, AdvanceDefeat,
 * Mood, Type, Status).
 */
public class TaskRoutes {
	private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ]+(\\d{1,2}):(\\d{2}))?.*");

	static void register(StubServer s) {
		// lists: to-do (type 15 started by today, 25 later), completed (type=1), supervised (type=2)
		s.route("GET", "/10/api/{key}/todo", r -> {
			String member = member(r, r.param("member"));
			String today = day(new Date());
			boolean future = "25".equals(r.param("type"));
			return Json.ok(r.store().list("Task", t -> has(t, "Executor", member) && Store.str(t, "ParentId").isEmpty()
					&& progress(t) < 100 && (Store.str(t, "StartTime").substring(0, 10).compareTo(today) > 0) == future));
		});
		s.route("GET", "/api/{key}/TaskSummarize/{member}", r -> {
			String member = member(r, r.path("member"));
			if ("1".equals(r.param("type"))) {
				return Json.ok(r.store().list("Task", t -> has(t, "Executor", member) && progress(t) == 100));
			}
			return Json.ok(r.store().list("Task", t -> has(t, "Custodian", member)));
		});
		// details, sub-tasks, progress chart
		s.route("GET", "/api/{key}/task/Items/{id}", r -> {
			r.user();
			return Json.ok(r.store().list("Task", t -> Store.str(t, "ParentId").equals(r.path("id"))));
		});
		s.route("GET", "/api/{key}/task/Progress/{id}", TaskRoutes::chart);
		s.route("GET", "/api/{key}/task/ReportChange/{member}", TaskRoutes::reportChange);
		s.route("GET", "/api/{key}/task/{id}", r -> {
			r.user();
			JsonObject t = r.store().get("Task", r.path("id"));
			return t == null ? Json.fail("任务不存在") : Json.ok(t);
		});
		// new task (one per executor of a comma-joined list), edit, progress, delete, transfer
		s.route("POST", "/api/{key}/task", TaskRoutes::create);
		s.route("PUT", "/api/{key}/task/{id}", r -> {
			JsonObject t = owned(r);
			if (t == null) {
				return Json.fail("无权限编辑");
			}
			JsonObject f = fields(r);
			if (f == null) {
				return Json.fail("内容或时间无效");
			}
			r.store().update("Task", Store.str(t, "Id"), f);
			history(r, t, "编辑了任务", 2, 0, 1);
			return Json.flag(true);
		});
		s.route("PATCH", "/api/{key}/task/{id}", r -> {
			JsonObject t = r.store().get("Task", r.path("id"));
			int p = r.intParam("Progress", -1);
			if (t == null || p < 0 || p > 100) {
				return Json.fail("进度无效");
			}
			int gain = p - progress(t);
			t.addProperty("Progress", p);
			t.addProperty("CompleteTime", p == 100 ? CustomerRoutes.now() : "");
			history(r, t, "将进度修改为" + p + "%", 3, gain, 0);
			return Json.flag(true);
		});
		s.route("DELETE", "/api/{key}/task/{id}", r -> {
			JsonObject t = owned(r);
			if (t == null) {
				return Json.fail("无权限删除");
			}
			for (JsonObject sub : r.store().list("Task", x -> Store.str(x, "ParentId").equals(Store.str(t, "Id")))) {
				r.store().delete("Task", Store.str(sub, "Id"));
			}
			r.store().delete("Task", Store.str(t, "Id"));
			return Json.ok("删除成功");
		});
		s.route("POST", "/api/{key}/Task/Transfer/{id}", r -> {
			JsonObject t = r.store().get("Task", r.path("id"));
			JsonObject m = r.store().get("Member", r.param("Tranlate"));
			if (t == null || m == null) {
				return Json.fail("转交对象无效");
			}
			t.addProperty("Executor", Store.str(m, "Id"));
			t.addProperty("ExecutorName", Store.str(m, "Name"));
			history(r, t, "将任务转交给@team#" + Store.str(m, "Name"), 4, 0, 1);
			return Json.flag(true);
		});
		// add / delete attachment (the file itself went to /attachment/Upload)
		s.route("POST", "/api/{key}/attachment", r -> {
			JsonObject t = r.store().get("Task", r.param("TaskId"));
			if (t == null || r.param("Path") == null) {
				return Json.fail("任务不存在");
			}
			JsonObject a = new JsonObject();
			a.addProperty("Name", r.param("Name") != null ? r.param("Name") : r.param("file"));
			a.addProperty("Path", r.param("Path"));
			t.getAsJsonArray("Attachments").add(a);
			history(r, t, "上传了附件" + Store.str(a, "Name"), 5, 0, 0);
			return Json.flag(true);
		});
		s.route("DELETE", "/api/{key}/attachment/{id}", r -> {
			JsonObject t = owned(r);
			JsonArray atts = t == null ? new JsonArray() : t.getAsJsonArray("Attachments");
			for (int i = 0; i < atts.size(); i++) {
				if (Store.str(atts.get(i).getAsJsonObject(), "Name").equals(r.param("file"))) {
					atts.remove(i);
					return Json.flag(true);
				}
			}
			return Json.fail("附件不存在");
		});
		// history, 10 a page, newest first
		s.route("GET", "/{page}/10/api/{key}/TaskHistory", r -> {
			r.user();
			List<JsonObject> all = r.store().list("TaskHistory", h -> Store.str(h, "TaskId").equals(r.param("id")));
			java.util.Collections.reverse(all);
			return Json.ok(Store.page(all, Integer.parseInt(r.path("page")), 10));
		});
		// month of reports, one report, write a report
		s.route("GET", "/api/{key}/Summary/GetMouth/{member}", r -> {
			String member = member(r, r.path("member"));
			String d = r.param("date") == null ? "" : r.param("date");
			String month = d.length() >= 7 ? d.substring(0, 7) : d;
			return Json.ok(r.store().list("Summary", x -> Store.str(x, "Member").equals(member)
					&& Store.str(x, "DateTime").startsWith(month)));
		});
		s.route("GET", "/api/{key}/summary/{id}", r -> {
			r.user();
			String id = r.path("id");
			JsonObject x = r.store().get("Summary", id);
			if (x == null && id.length() > 8) {
				String d = id.substring(id.length() - 8);
				String date = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
				x = report(r.store(), id.substring(0, id.length() - 8), date);
			}
			return x == null ? Json.fail("没有日报") : Json.ok(x);
		});
		s.route("POST", "/api/{key}/Summary/Summary/{id}", TaskRoutes::writeSummary);
		// briefing counts of a member over [start, end)
		s.route("GET", "/api/{key}/Share/{member}", r -> {
			String m = member(r, r.path("member"));
			String a = r.param("start");
			String b = r.param("end");
			JsonObject c = new JsonObject();
			c.addProperty("tc_add", r.store().list("Task", t -> has(t, "Executor", m) && in(Store.str(t, "CreateTime"), a, b)).size());
			c.addProperty("tc_finnish", r.store().list("Task", t -> has(t, "Executor", m) && in(Store.str(t, "CompleteTime"), a, b)).size());
			c.addProperty("tc_todo", r.store().list("Task", t -> has(t, "Executor", m) && progress(t) < 100
					&& Store.str(t, "StartTime").compareTo(b) < 0).size());
			c.addProperty("wf_c", r.store().list("Workflow", w -> in(Store.str(w, "CreateTime"), a, b)
					&& (Store.str(w, "Member").equals(m) || Store.str(w, "Owner").equals(m))).size());
			return Json.ok(c);
		});
		s.route("GET", "/api/{key}/dashboard/GetCrmBriefing/{member}", r -> {
			String m = member(r, r.path("member"));
			JsonObject c = new JsonObject();
			for (String kind : new String[] {"Customer", "Contact", "TrackRecord", "Chance", "Contract"}) {
				c.addProperty(kind, r.store().list(kind, x -> (Store.str(x, "OwnerId").equals(m) || Store.str(x, "CreatorId").equals(m))
						&& in(x.has("Date") && x.get("Date").isJsonObject() ? Store.str(x.getAsJsonObject("Date"), "Create")
								: Store.str(x, "Date"), r.param("start"), r.param("end"))).size());
			}
			return Json.ok(c);
		});
	}

	private static Object create(Req r) {
		JsonObject me = r.user();
		JsonObject f = fields(r);
		if (f == null) {
			return Json.fail("内容或时间无效");
		}
		String parent = r.param("ParentId") == null ? "" : r.param("ParentId");
		if (!parent.isEmpty() && r.store().get("Task", parent) == null) {
			return Json.fail("父任务不存在");
		}
		String[] ids = (r.param("Executor") == null ? Store.str(me, "Id") : r.param("Executor")).split(",");
		JsonObject first = null;
		for (String id : ids) {
			JsonObject ex = r.store().get("Member", id.trim());
			if (ex == null) {
				return Json.fail("执行人无效");
			}
			JsonObject t = f.deepCopy();
			t.addProperty("Executor", Store.str(ex, "Id"));
			t.addProperty("ExecutorName", Store.str(ex, "Name"));
			t.addProperty("Owner", Store.str(me, "Id"));
			t.addProperty("OwnerName", Store.str(me, "Name"));
			t.addProperty("ParentId", parent);
			t.addProperty("Progress", 0);
			t.addProperty("CommentCount", 0);
			t.addProperty("Type", 0);
			t.addProperty("CreateTime", CustomerRoutes.now());
			t.addProperty("CompleteTime", "");
			t.addProperty("WarningTime", "");
			t.add("Attachments", new JsonArray());
			r.store().create("Task", t);
			history(r, t, "创建了任务", 1, 0, 0);
			first = first == null ? t : first;
		}
		return Json.ok(first);
	}

	/** Content, times, level and custodian of a POST/PUT body; null when they are not valid. */
	private static JsonObject fields(Req r) {
		String content = r.param("Content");
		String start = iso(r.param("StartTime"));
		String end = iso(r.param("EndTime"));
		if (content == null || content.trim().isEmpty() || start == null || end == null || end.compareTo(start) < 0) {
			return null;
		}
		JsonObject f = new JsonObject();
		f.addProperty("Content", content);
		f.addProperty("StartTime", start);
		f.addProperty("EndTime", end);
		f.addProperty("Level", r.intParam("Level", 1));
		JsonObject cus = r.store().get("Member", r.param("Custodian"));
		f.addProperty("Custodian", cus == null ? "" : Store.str(cus, "Id"));
		f.addProperty("CustodianName", cus == null ? "null" : Store.str(cus, "Name"));
		if (r.method.equals("PUT") && r.param("Executor") != null) {
			JsonObject ex = r.store().get("Member", r.param("Executor"));
			if (ex != null) {
				f.addProperty("Executor", Store.str(ex, "Id"));
				f.addProperty("ExecutorName", Store.str(ex, "Name"));
			}
		}
		return f;
	}

	/** The path's task when the signed-in member owns it. */
	private static JsonObject owned(Req r) {
		JsonObject t = r.store().get("Task", r.path("id"));
		return t != null && Store.str(t, "Owner").equals(Store.str(r.user(), "Id")) ? t : null;
	}

	private static void history(Req r, JsonObject t, String what, int icon, int increase, int edit) {
		JsonObject h = new JsonObject();
		h.addProperty("TaskId", Store.str(t, "Id"));
		h.addProperty("Member", Store.str(r.user(), "Id"));
		h.addProperty("DateTime", CustomerRoutes.now());
		h.addProperty("Content", "@team#" + Store.str(r.user(), "Name") + " " + what);
		h.addProperty("Icon", icon);
		h.addProperty("Increase", increase);
		h.addProperty("Edit", edit);
		r.store().create("TaskHistory", h);
	}

	/** Days from start to end; fact = progress at the end of each day up to today, then today's (none before the start); forecast = straight line to 100. */
	private static Object chart(Req r) {
		r.user();
		JsonObject t = r.store().get("Task", r.path("id"));
		if (t == null) {
			return Json.fail("任务不存在");
		}
		JsonArray cats = new JsonArray();
		JsonArray data = new JsonArray();
		JsonArray fore = new JsonArray();
		List<String> days = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(Store.str(t, "StartTime").substring(0, 10)));
		} catch (Exception e) {
			return Json.fail("时间无效");
		}
		String last = Store.str(t, "EndTime").substring(0, 10);
		for (String d = day(c.getTime()); d.compareTo(last) <= 0 && days.size() < 60; c.add(Calendar.DATE, 1), d = day(c.getTime())) {
			days.add(d);
		}
		String today = day(new Date());
		List<JsonObject> hist = r.store().list("TaskHistory", h -> Store.str(h, "TaskId").equals(Store.str(t, "Id")));
		for (int i = 0; i < days.size(); i++) {
			String d = days.get(i);
			cats.add(d.substring(5));
			int p = 0;
			for (JsonObject h : hist) {
				p += Store.str(h, "DateTime").substring(0, 10).compareTo(d) <= 0 ? h.get("Increase").getAsInt() : 0;
			}
			if (d.compareTo(today) <= 0 || data.size() > 0) {
				data.add(p);
			}
			fore.add(days.size() == 1 ? 100 : 100 * i / (days.size() - 1));
		}
		JsonObject o = new JsonObject();
		o.add("categories", cats);
		o.add("data", data);
		o.add("forecast", fore);
		return Json.ok(o);
	}

	/** Tasks of the member changed in [start, end): progress gained and edits. */
	private static Object reportChange(Req r) {
		String m = member(r, r.path("member"));
		String a = r.param("start");
		String b = r.param("end");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : r.store().list("Task", x -> has(x, "Executor", m))) {
			int inc = 0;
			int edit = 0;
			boolean changed = false;
			for (JsonObject h : r.store().list("TaskHistory", h -> Store.str(h, "TaskId").equals(Store.str(t, "Id"))
					&& in(Store.str(h, "DateTime"), a, b))) {
				changed = true;
				inc += h.get("Increase").getAsInt();
				edit += h.get("Edit").getAsInt();
			}
			if (changed) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", Store.str(t, "Id"));
				o.addProperty("Content", Store.str(t, "Content"));
				o.addProperty("Progress", progress(t));
				o.addProperty("Increase", inc);
				o.addProperty("Edit", edit);
				out.add(o);
			}
		}
		return Json.ok(Store.page(out, r.intParam("p", 1), r.intParam("s", 100)));
	}

	/** Creates the report of Member on DateTime, or updates the one it has (the URL names the writer). */
	private static Object writeSummary(Req r) {
		JsonObject me = r.user();
		String id = r.path("id");
		if (!id.startsWith(Store.str(me, "Id")) || !Store.str(me, "Id").equals(r.param("Member"))) {
			return Json.fail("只能写自己的日报");
		}
		String text = r.param("Content");
		String date = r.param("DateTime");
		if (text == null || text.trim().isEmpty()) {
			return Json.fail("请填写总结");
		}
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(day(new Date())) > 0) {
			return Json.fail("日期无效");
		}
		JsonObject old = report(r.store(), Store.str(me, "Id"), date);
		JsonObject x = old == null ? new JsonObject() : old;
		x.addProperty("Member", Store.str(me, "Id"));
		x.addProperty("MemberName", Store.str(me, "Name"));
		x.addProperty("DateTime", date);
		x.addProperty("Content", text);
		x.addProperty("SelfQuestioning", r.param("SelfQuestioning") == null ? "" : r.param("SelfQuestioning"));
		x.addProperty("AdvanceDefeat", r.param("AdvanceDefeat") == null ? "" : r.param("AdvanceDefeat"));
		x.addProperty("Mood", r.intParam("Mood", 10));
		x.addProperty("Type", r.intParam("Type", 0));
		x.addProperty("Status", r.intParam("Status", 0));
		if (old == null) {
			r.store().create("Summary", x);
		}
		JsonObject c = new JsonObject();
		c.addProperty("Id", Store.str(x, "Id"));
		return Json.ok(c);
	}

	/** The member's report of the date, or null. */
	private static JsonObject report(Store store, String member, String date) {
		List<JsonObject> l = store.list("Summary", y -> Store.str(y, "Member").equals(member) && Store.str(y, "DateTime").equals(date));
		return l.isEmpty() ? null : l.get(0);
	}

	/** The member named (or the signed-in one when none), checked to be of the same company. */
	static String member(Req r, String id) {
		JsonObject me = r.user();
		JsonObject m = id == null || id.isEmpty() ? me : r.store().get("Member", id);
		if (m == null || !Store.str(m, "Company").equals(Store.str(me, "Company"))) {
			throw new Req.Unauthorized();
		}
		return Store.str(m, "Id");
	}

	private static boolean has(JsonObject t, String field, String member) {
		return Store.str(t, field).equals(member);
	}

	private static int progress(JsonObject t) {
		return t.has("Progress") ? t.get("Progress").getAsInt() : 0;
	}

	/** Whether time's day lies in [start, end). */
	private static boolean in(String time, String start, String end) {
		if (time.length() < 10 || start == null || end == null) {
			return false;
		}
		String d = time.substring(0, 10);
		return d.compareTo(start) >= 0 && d.compareTo(end) < 0;
	}

	/** "yyyy-MM-dd  HH:mm", "yyyy-M-d" or ISO → "yyyy-MM-ddTHH:mm:ss"; null when not a date. */
	static String iso(String s) {
		Matcher m = s == null ? null : TIME.matcher(s.trim());
		if (m == null || !m.matches()) {
			return null;
		}
		return String.format("%s-%02d-%02dT%02d:%s:00", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? "00" : m.group(5));
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
