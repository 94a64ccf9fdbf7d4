package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Stub endpoints of the app's start (not part of the app): version and its package, login, the company's
 * screen settings, people lists, profile, password, feedback, contacts. Kinds used:
 * Company, Department (Parent = upper department Id), Member, Session (Id = key), FeedBack.
 */
public class StartRoutes {

	static void register(StubServer s) {
		// getVersion (/version/ before login, /Version/ after: paths match case-insensitively)
		s.route("GET", "/api/Android/Version/1", r -> Json.ok(r.store().setting("Version").getAsString()));
		// downLoadAPK (/api/{key}/download/ before login): the package of the Version above, emaster-{Version}.apk beside the seed
		StubServer.Handler apk = r -> {
			File f = new File(new File(System.getProperty("stub.seed", "stubs/data/seed.json")).getParentFile(),
					"emaster-" + r.store().setting("Version").getAsString() + ".apk");
			if (!f.isFile()) {
				r.status = 404;
				return Json.fail("not found");
			}
			return Files.readAllBytes(f.toPath());
		};
		s.route("GET", "/download/{file}", apk);
		s.route("GET", "/api/{key}/download/{file}", apk);
		// toLogin
		s.route("POST", "/api/android/login/v2", StartRoutes::login);
		// getCustomSetting: the company's OA and CRM modules
		s.route("GET", "/api/{key}/Member/Gui/android", r -> {
			JsonObject gui = company(r).getAsJsonObject("Gui");
			JsonObject c = new JsonObject();
			c.add("OA", array(gui, "OA"));
			c.add("CRM", array(gui, "CRM"));
			return Json.ok(c);
		});
		// executor, coordinates (custodians): the company's people
		s.route("GET", "/api/{key}/executor", r -> Json.ok(people(r)));
		s.route("GET", "/api/{key}/coordinates", r -> Json.ok(people(r)));
		// attendanceState: 0 = sign in normally, unless the member's record says otherwise
		s.route("GET", "/api/{key}/Attendance/check/android", r -> {
			String st = Store.str(r.user(), "AttendanceState");
			return Json.ok(st.isEmpty() ? "0" : st);
		});
		// setPush
		s.route("POST", "/api/{key}/Member/SetJpush/android", r -> {
			String st = r.param("status");
			if (!"true".equalsIgnoreCase(st) && !"false".equalsIgnoreCase(st)) {
				return Json.fail("status 无效");
			}
			r.user().addProperty("IsReceive", Boolean.parseBoolean(st.toLowerCase()));
			return Json.flag(true);
		});
		// editUserInfo: own profile only
		s.route("POST", "/api/{key}/Member", r -> {
			JsonObject me = r.user();
			String id = r.param("Id");
			if (id != null && !id.equals(Store.str(me, "Id"))) {
				return Json.fail("只能修改自己的资料");
			}
			JsonObject f = new JsonObject();
			for (String k : new String[] {"Name", "Position", "TelPhone", "PhoneNumber", "Description"}) {
				if (r.param(k) != null) {
					f.addProperty(k, r.param(k));
				}
			}
			r.store().update("Member", Store.str(me, "Id"), f);
			return Json.flag(true);
		});
		// changePsd
		s.route("POST", "/api/{key}/Member/Password/{id}", r -> {
			JsonObject me = r.user();
			String np = r.param("NewPassword");
			if (!r.path("id").equals(Store.str(me, "Id"))) {
				return Json.fail("只能修改自己的密码");
			}
			if (!Store.str(me, "Password").equals(r.param("OldPassword"))) {
				return Json.fail("原密码错误");
			}
			if (np == null || np.isEmpty() || !np.equals(r.param("ConfirmPassword"))) {
				return Json.fail("两次输入的新密码不一致");
			}
			me.addProperty("Password", np);
			return Json.flag(true);
		});
		// sendfeedback
		s.route("POST", "/api/{key}/FeedBack", r -> {
			JsonObject me = r.user();
			String text = r.param("Content");
			if (text == null || text.trim().isEmpty()) {
				return Json.fail("内容为空");
			}
			JsonObject fb = new JsonObject();
			fb.addProperty("Member", Store.str(me, "Id"));
			fb.addProperty("Email", r.param("Email") == null ? Store.str(me, "Email") : r.param("Email"));
			fb.addProperty("Content", text);
			fb.addProperty("Category", r.param("Category") == null ? "" : r.param("Category"));
			r.store().create("FeedBack", fb);
			return Json.flag(true);
		});
		// userdetail: a plain object, no Flag
		s.route("GET", "/api/{key}/Member/{id}", r -> {
			JsonObject me = r.user();
			JsonObject m = r.store().get("Member", r.path("id"));
			if (m == null || !Store.str(m, "Company").equals(Store.str(me, "Company"))) {
				return Json.fail("没有该成员");
			}
			JsonObject o = new JsonObject();
			o.addProperty("Name", Store.str(m, "Name"));
			o.addProperty("Position", Store.str(m, "Position"));
			o.addProperty("Email", Store.str(m, "Email"));
			o.addProperty("Telphone", Store.str(m, "TelPhone"));
			o.addProperty("PhoneNumber", Store.str(m, "PhoneNumber"));
			o.addProperty("Description", Store.str(m, "Description"));
			return o;
		});
		// Contacts (getAllMembers): every member of the company
		s.route("GET", "/api/{key}/addressbook", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : members(r)) {
				JsonObject o = person(m);
				o.addProperty("Department", Store.str(m, "Department"));
				o.addProperty("Phone", Store.str(m, "PhoneNumber"));
				a.add(o);
			}
			return Json.ok(a);
		});
		// getDepartmentMembers (type=1) / getDepartment (type=0): the department tree
		s.route("GET", "/api/{key}/department", r -> Json.ok(departments(r, "", "1".equals(r.param("type")))));
		// getShareUrl: the signed-in member's share page
		s.route("GET", "/api/{key}/Member/Share/android", r -> Json.ok("https://www.workhub.example/Share/" + Store.str(r.user(), "Id")));
		// getWorkplace: the company's videos; with shareid+uk one video's player snippet (no Flag)
		s.route("GET", "/api/{key}/Landscape", r -> {
			String company = Store.str(r.user(), "Company");
			List<JsonObject> all = r.store().list("Landscape", v -> Store.str(v, "Company").equals(company));
			if (r.param("shareid") == null) {
				JsonArray a = new JsonArray();
				for (JsonObject v : all) {
					JsonObject o = new JsonObject();
					for (String k : new String[] {"Name", "ShareId", "UK"}) {
						o.addProperty(k, Store.str(v, k));
					}
					a.add(o);
				}
				return Json.ok(a);
			}
			for (JsonObject v : all) {
				if (Store.str(v, "ShareId").equals(r.param("shareid")) && Store.str(v, "UK").equals(r.param("uk"))) {
					JsonObject o = new JsonObject();
					o.addProperty("div", "<video poster=\"" + Store.str(v, "Poster") + "\" m3u8_addr=\"" + Store.str(v, "Video") + "\"></video>");
					return o;
				}
			}
			return new JsonObject();
		});
		// setFace: a picture of the face (multipart "Filedata") marks the member's face as learnt
		s.route("POST", "/api/{key}/Member/FacialLearning/android", r -> {
			JsonObject me = r.user();
			if (!new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1).contains("name=\"Filedata\"")) {
				return Json.fail("请上传照片");
			}
			me.addProperty("FaceLearning", true);
			return Json.flag(true);
		});
		// sendCode: a new 6-digit code for the phone (kind SmsCode, Id = phone)
		s.route("POST", "/api/ios/Register/SendCode", r -> {
			String phone = r.param("phone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return Json.fail("手机号无效");
			}
			JsonObject c = new JsonObject();
			c.addProperty("Id", phone);
			c.addProperty("Code", String.format("%06d", new java.util.Random().nextInt(1000000)));
			r.store().create("SmsCode", c);
			return Json.flag(true);
		});
		// register: a new company (not certified) and its first member
		s.route("POST", "/api/ios/Register", r -> {
			JsonObject code = r.store().get("SmsCode", r.param("Phone"));
			if (code == null || !Store.str(code, "Code").equals(r.param("Code"))) {
				return Json.fail("验证码错误");
			}
			String email = r.param("Email");
			if (email == null || r.store().find("Member", "Email", email) != null) {
				return Json.fail("邮箱已注册");
			}
			JsonObject c = new JsonObject();
			c.addProperty("Name", r.param("ComanyName"));
			c.addProperty("CAStatus", 0);
			JsonObject gui = new JsonObject();
			gui.add("OA", new JsonArray());
			gui.add("CRM", new JsonArray());
			c.add("Gui", gui);
			r.store().create("Company", c);
			JsonObject m = new JsonObject();
			m.addProperty("Name", r.param("ComanyName"));
			m.addProperty("Email", email);
			m.addProperty("PhoneNumber", r.param("Phone"));
			m.addProperty("Password", String.format("%06d", new java.util.Random().nextInt(1000000)));
			m.addProperty("Company", Store.str(c, "Id"));
			r.store().create("Member", m);
			r.store().delete("SmsCode", r.param("Phone"));
			return Json.ok("注册成功");
		});
		// sendCA: {key} is the login key, or the company id when the screen has no key
		s.route("POST", "/api/{key}/Register/CA/android", r -> {
			JsonObject c = caCompany(r);
			if (c == null) {
				return Json.fail("没有该公司");
			}
			for (String k : new String[] {"CompanyName", "CompanyCode", "IconImg"}) {
				if (Store.str(r.body, k).isEmpty()) {
					return Json.fail(k + " 为空");
				}
			}
			c.addProperty("CAName", r.param("CompanyName"));
			c.addProperty("CACode", r.param("CompanyCode"));
			c.addProperty("CAPath", r.param("IconImg"));
			c.addProperty("CAStatus", 3);
			return Json.flag(true);
		});
		// CADetsil: a plain object
		s.route("GET", "/api/{key}/Register/CADetsil", r -> {
			JsonObject c = caCompany(r);
			JsonObject o = new JsonObject();
			o.addProperty("Name", Store.str(c, "CAName"));
			o.addProperty("Code", Store.str(c, "CACode"));
			o.addProperty("Path", Store.str(c, "CAPath"));
			return o;
		});
	}

	private static Object login(Req r) {
		String email = r.param("Email");
		JsonObject m = email == null ? null : r.store().find("Member", "Email", email.trim());
		if (m == null || !Store.str(m, "Password").equals(r.param("Password"))) {
			return Json.fail("用户名或密码错误");
		}
		// a locked (disabled) account is refused as unauthorised
		if (m.has("Locked") && m.get("Locked").getAsBoolean()) {
			r.status = 401;
			return Json.fail("账号已停用");
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		JsonObject session = new JsonObject();
		session.addProperty("Id", key);
		session.addProperty("Member", Store.str(m, "Id"));
		r.store().create("Session", session);
		JsonObject company = r.store().get("Company", Store.str(m, "Company"));
		JsonObject o = Json.flag(true);
		o.add("CAStatus", company.get("CAStatus"));
		o.addProperty("Id", Store.str(m, "Id"));
		o.addProperty("Key", key);
		for (String k : new String[] {"Name", "Company", "Description", "PhoneNumber", "Position", "TelPhone", "Email", "QRCode", "Header"}) {
			o.addProperty(k, Store.str(m, k));
		}
		o.addProperty("FaceLearning", m.has("FaceLearning") && m.get("FaceLearning").getAsBoolean());
		o.addProperty("IsReceive", !m.has("IsReceive") || m.get("IsReceive").getAsBoolean());
		o.addProperty("Interval", m.has("Interval") ? m.get("Interval").getAsInt() : 0);
		JsonObject content = new JsonObject();
		content.addProperty("CRM", array(company.getAsJsonObject("Gui"), "CRM").toString());
		o.add("Content", content);
		return o;
	}

	/** The company of the login key in the path, else the company whose Id is the path's key or the id parameter. */
	private static JsonObject caCompany(Req r) {
		JsonObject m = r.member();
		if (m != null) {
			return r.store().get("Company", Store.str(m, "Company"));
		}
		JsonObject c = r.store().get("Company", r.path("key"));
		return c != null ? c : r.store().get("Company", r.param("id"));
	}

	private static JsonObject company(Req r) {
		return r.store().get("Company", Store.str(r.user(), "Company"));
	}

	private static JsonArray array(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** Members of the signed-in member's company. */
	private static List<JsonObject> members(Req r) {
		String company = Store.str(r.user(), "Company");
		return r.store().list("Member", m -> Store.str(m, "Company").equals(company));
	}

	private static JsonObject person(JsonObject m) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", Store.str(m, "Id"));
		o.addProperty("Name", Store.str(m, "Name"));
		o.addProperty("Header", Store.str(m, "Header"));
		return o;
	}

	private static JsonArray people(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject m : members(r)) {
			a.add(person(m));
		}
		return a;
	}

	/** Departments under parent (with their members when withMembers), keys as the app's Department class. */
	private static JsonArray departments(Req r, String parent, boolean withMembers) {
		String company = Store.str(r.user(), "Company");
		JsonArray a = new JsonArray();
		for (JsonObject d : r.store().list("Department", d -> Store.str(d, "Parent").equals(parent)
				&& Store.str(d, "Company").equals(company))) {
			String id = Store.str(d, "Id");
			JsonObject o = new JsonObject();
			o.addProperty("Id", id);
			o.addProperty("Name", Store.str(d, "Name"));
			o.add("Children", departments(r, id, withMembers));
			JsonArray ms = new JsonArray();
			for (JsonObject m : withMembers ? members(r) : java.util.Collections.<JsonObject>emptyList()) {
				if (Store.str(m, "Department").equals(id)) {
					ms.add(person(m));
				}
			}
			o.add("Members", ms);
			o.addProperty("Open", 1);
			o.addProperty("Icon", "");
			o.addProperty("Attributes", "");
			o.addProperty("Edit", 0);
			a.add(o);
		}
		return a;
	}
}
