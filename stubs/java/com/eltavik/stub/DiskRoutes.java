package com.eltavik.stub;

import com.eltavik.stub.StubServer.Json;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stub endpoints of the network disk, attachments and uploads (not part of the app).
 * Kinds: Disk (a folder Type "0" or file Type "1" of a member; Parent = folder Id, "" at the top;
 * Blob = its bytes), Blob (uploaded bytes, base64 in Data), DiskShare (Item shared by Member with
 * Viewer). Uploaded bytes are served at https://storage.example/blob/{id}.
 */
public class DiskRoutes {

	static void register(StubServer s) {
		// top level / a folder of my files
		s.route("GET", "/api/{key}/Netdisk", r -> Json.ok(listing(r, "")));
		s.route("GET", "/api/{key}/Netdisk/Share/{id}", r -> {
			JsonObject f = r.store().get("Disk", r.path("id"));
			if (f == null || !canSee(r, f)) {
				return Json.fail("没有权限");
			}
			JsonArray a = new JsonArray();
			for (JsonObject c : children(r, r.path("id"))) {
				a.add(shareItem(r, c, r.path("id")));
			}
			return Json.ok(a);
		});
		s.route("GET", "/api/{key}/Netdisk/{id}", r -> {
			JsonObject f = mine(r, r.path("id"));
			return f == null ? Json.fail("文件夹不存在") : Json.ok(listing(r, r.path("id")));
		});
		// shared with me / share
		s.route("GET", "/api/{key}/fileshare", r -> {
			String me = Store.str(r.user(), "Id");
			JsonArray a = new JsonArray();
			for (JsonObject sh : r.store().list("DiskShare", x -> Store.str(x, "Viewer").equals(me))) {
				JsonObject f = r.store().get("Disk", Store.str(sh, "Item"));
				if (f != null) {
					a.add(shareItem(r, f, ""));
				}
			}
			return Json.ok(a);
		});
		s.route("POST", "/api/{key}/fileshare", DiskRoutes::share);
		// new folder, rename, delete, folder tree
		s.route("GET", "/api/{key}/folders/list/1", r -> Json.ok(tree(r, "")));
		s.route("POST", "/api/{key}/folders", r -> {
			String name = r.param("Name") == null ? "" : r.param("Name").trim();
			String parent = r.param("ParentId") == null ? "" : r.param("ParentId");
			if (name.isEmpty()) {
				return Json.fail("名称不能为空");
			}
			if (!parent.isEmpty() && !isFolder(mine(r, parent))) {
				return Json.fail("文件夹不存在");
			}
			if (sibling(r, parent, name, "0") != null) {
				return Json.fail("已存在同名文件夹");
			}
			JsonObject f = item(r, name, "0", parent, 0, "");
			return Json.ok(created(f));
		});
		s.route("PUT", "/api/{key}/folders/{id}", r -> {
			JsonObject f = mine(r, r.path("id"));
			String name = r.param("Name") == null ? "" : r.param("Name").trim();
			if (f == null) {
				return Json.fail("文件不存在");
			}
			if (name.isEmpty()) {
				return Json.fail("名称不能为空");
			}
			JsonObject same = sibling(r, Store.str(f, "Parent"), name, Store.str(f, "Type"));
			if (same != null && same != f) {
				return Json.fail("已存在同名文件");
			}
			f.addProperty("Name", name);
			return Json.flag(true);
		});
		s.route("DELETE", "/api/{key}/folders/{id}", r -> {
			JsonObject f = mine(r, r.path("id"));
			if (f == null || !Store.str(f, "Type").equals(r.param("type"))) {
				return Json.fail("文件不存在");
			}
			if (!children(r, Store.str(f, "Id")).isEmpty()) {
				return Json.fail("文件夹不为空，不能删除");
			}
			r.store().delete("Disk", Store.str(f, "Id"));
			r.store().delete("Blob", Store.str(f, "Blob"));
			for (JsonObject sh : r.store().list("DiskShare", x -> Store.str(x, "Item").equals(Store.str(f, "Id")))) {
				r.store().delete("DiskShare", Store.str(sh, "Id"));
			}
			return Json.flag(true);
		});
		// move into folder Tid ("" = top)
		s.route("PUT", "/api/{key}/Netdisk/move/{id}", r -> {
			JsonObject f = mine(r, r.path("id"));
			String to = r.param("Tid") == null ? "" : r.param("Tid");
			if (f == null) {
				return Json.fail("文件不存在");
			}
			for (String up = to; !up.isEmpty(); up = Store.str(r.store().get("Disk", up), "Parent")) {
				if (up.equals(Store.str(f, "Id")) || !isFolder(mine(r, up))) {
					return Json.fail("不能移动到该文件夹");
				}
			}
			f.addProperty("Parent", to);
			return Json.flag(true);
		});
		// where a file's bytes are (a plain object, no Flag)
		s.route("GET", "/api/{key}/Files/{id}", r -> {
			JsonObject f = r.store().get("Disk", r.path("id"));
			if (f == null || !canSee(r, f) || isFolder(f)) {
				return Json.fail("文件不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("Path", url(r.store().get("Blob", Store.str(f, "Blob"))));
			o.addProperty("Size", Long.parseLong(Store.str(f, "Size")));
			o.addProperty("ImageThumbnail", Store.str(f, "ImageThumbnail"));
			return o;
		});
		// upload into my files
		s.route("POST", "/api/{key}/files/{uid}", r -> {
			String folder = r.param("folder") == null ? "" : r.param("folder");
			String[] part = filePart(r);
			if (!r.path("uid").equals(Store.str(r.user(), "Id")) || part == null) {
				return Json.fail("上传失败");
			}
			if (!folder.isEmpty() && !isFolder(mine(r, folder))) {
				return Json.fail("文件夹不存在");
			}
			JsonObject b = blob(r, part);
			JsonObject f = item(r, part[0], "1", folder, Long.parseLong(Store.str(b, "Size")), Store.str(b, "Id"));
			f.addProperty("ImageThumbnail", isImage(part[0]) ? url(b) : "");
			return Json.ok(created(f));
		});
		// sendfile /Attachment/Upload and /attachment/Upload (paths match case-insensitively)
		s.route("POST", "/Attachment/Upload", r -> {
			String[] part = filePart(r);
			return part == null ? Json.fail("没有文件") : Json.ok(url(blob(r, part)));
		});
		// avatar: the member's Header becomes the stored image
		s.route("POST", "/api/{key}/Member/UpLoadHead/Android", r -> {
			JsonObject me = r.user();
			String[] part = filePart(r);
			if (part == null || !isImage(part[0])) {
				return Json.fail("请上传图片");
			}
			String u = url(blob(r, part));
			me.addProperty("Header", u);
			JsonObject o = Json.flag(true);
			o.addProperty("Id", u);
			return o;
		});
		// stored bytes; member heads of the seed are drawn
		s.route("GET", "/blob/{id}", r -> {
			JsonObject b = r.store().get("Blob", r.path("id"));
			if (b == null) {
				r.status = 404;
				return Json.fail("not found");
			}
			return Base64.getDecoder().decode(Store.str(b, "Data"));
		});
		s.route("GET", "/images/head/{file}", r -> {
			JsonObject m = r.store().get("Member", r.path("file").replaceAll("\\..*", ""));
			if (m == null) {
				r.status = 404;
				return Json.fail("not found");
			}
			return png(Store.str(m, "Id").hashCode());
		});
	}

	/** Rows of a Netdisk listing: my items in a folder. */
	private static JsonArray listing(Req r, String parent) {
		JsonArray a = new JsonArray();
		for (JsonObject f : children(r, parent)) {
			if (!Store.str(f, "Member").equals(Store.str(r.user(), "Id"))) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] {"Id", "Name", "Company", "CreateDateTime", "Type", "Size", "ImageThumbnail", "Parent"}) {
				o.addProperty(k, Store.str(f, k));
			}
			JsonObject b = r.store().get("Blob", Store.str(f, "Blob"));
			o.addProperty("Path", b == null ? "" : url(b));
			a.add(o);
		}
		return a;
	}

	private static List<JsonObject> children(Req r, String parent) {
		return r.store().list("Disk", f -> Store.str(f, "Parent").equals(parent));
	}

	/** A row of a shared listing. */
	private static JsonObject shareItem(Req r, JsonObject f, String parent) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", Store.str(f, "Id"));
		o.addProperty("Name", Store.str(f, "Name"));
		o.addProperty("Member", Store.str(f, "Member"));
		o.addProperty("DateTime", Store.str(f, "CreateDateTime"));
		o.addProperty("Status", Store.str(f, "Type"));
		o.addProperty("Size", Store.str(f, "Size"));
		o.addProperty("ImageThumbnail", Store.str(f, "ImageThumbnail"));
		o.addProperty("ParentId", parent);
		o.addProperty("Folder", parent);
		return o;
	}

	/** Mine, or shared with me (itself or a folder above it). */
	private static boolean canSee(Req r, JsonObject f) {
		String me = Store.str(r.user(), "Id");
		for (JsonObject x = f; x != null; x = r.store().get("Disk", Store.str(x, "Parent"))) {
			String id = Store.str(x, "Id");
			if (Store.str(x, "Member").equals(me) || !r.store().list("DiskShare",
					sh -> Store.str(sh, "Item").equals(id) && Store.str(sh, "Viewer").equals(me)).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject mine(Req r, String id) {
		JsonObject f = r.store().get("Disk", id);
		return f != null && Store.str(f, "Member").equals(Store.str(r.user(), "Id")) ? f : null;
	}

	private static boolean isFolder(JsonObject f) {
		return f != null && Store.str(f, "Type").equals("0");
	}

	private static JsonObject sibling(Req r, String parent, String name, String type) {
		String me = Store.str(r.user(), "Id");
		for (JsonObject f : children(r, parent)) {
			if (Store.str(f, "Member").equals(me) && Store.str(f, "Name").equals(name) && Store.str(f, "Type").equals(type)) {
				return f;
			}
		}
		return null;
	}

	private static JsonObject item(Req r, String name, String type, String parent, long size, String blob) {
		JsonObject me = r.user();
		JsonObject f = new JsonObject();
		f.addProperty("Name", name);
		f.addProperty("Type", type);
		f.addProperty("Parent", parent);
		f.addProperty("Member", Store.str(me, "Id"));
		f.addProperty("Company", Store.str(me, "Company"));
		f.addProperty("CreateDateTime", CustomerRoutes.now());
		f.addProperty("Size", String.valueOf(size));
		f.addProperty("Blob", blob);
		f.addProperty("ImageThumbnail", "");
		return r.store().create("Disk", f);
	}

	/** Reply Content of a new folder or an upload. */
	private static JsonObject created(JsonObject f) {
		JsonObject c = new JsonObject();
		c.addProperty("Id", Store.str(f, "Id"));
		c.addProperty("Name", Store.str(f, "Name"));
		c.addProperty("Member", Store.str(f, "Member"));
		c.addProperty("ParentId", Store.str(f, "Parent").isEmpty() ? "null" : Store.str(f, "Parent"));
		c.addProperty("DateTime", Store.str(f, "CreateDateTime"));
		c.addProperty("Status", Store.str(f, "Type"));
		c.addProperty("Size", Store.str(f, "Size"));
		c.addProperty("ImageThumbnail", Store.str(f, "ImageThumbnail"));
		return c;
	}

	private static JsonArray tree(Req r, String parent) {
		JsonArray a = new JsonArray();
		for (JsonObject f : children(r, parent)) {
			if (isFolder(f) && Store.str(f, "Member").equals(Store.str(r.user(), "Id"))) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", Store.str(f, "Id"));
				o.addProperty("Name", Store.str(f, "Name"));
				o.add("Children", tree(r, Store.str(f, "Id")));
				a.add(o);
			}
		}
		return a;
	}

	private static Object share(Req r) {
		String me = Store.str(r.user(), "Id");
		String id = r.param("File") != null ? r.param("File") : r.param("Folder");
		JsonObject f = mine(r, id);
		if (f == null || (r.param("File") != null) == isFolder(f)) {
			return Json.fail("文件不存在");
		}
		JsonArray viewers;
		try {
			viewers = JsonParser.parseString(String.valueOf(r.param("Viewers"))).getAsJsonArray();
		} catch (Exception e) {
			return Json.fail("Viewers 无效");
		}
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < viewers.size(); i++) {
			JsonObject m = r.store().get("Member", Store.str(viewers.get(i).getAsJsonObject(), "id"));
			if (m != null && Store.str(m, "Company").equals(Store.str(r.user(), "Company")) && !Store.str(m, "Id").equals(me)) {
				ids.add(Store.str(m, "Id"));
			}
		}
		if (ids.isEmpty()) {
			return Json.fail("请选择分享对象");
		}
		for (String v : ids) {
			if (r.store().list("DiskShare", sh -> Store.str(sh, "Item").equals(id) && Store.str(sh, "Viewer").equals(v)).isEmpty()) {
				JsonObject sh = new JsonObject();
				sh.addProperty("Item", id);
				sh.addProperty("Member", me);
				sh.addProperty("Viewer", v);
				r.store().create("DiskShare", sh);
			}
		}
		return Json.flag(true);
	}

	/** Stores uploaded bytes {name, data} as a Blob. */
	private static JsonObject blob(Req r, String[] part) {
		byte[] data = part[1].getBytes(StandardCharsets.ISO_8859_1);
		JsonObject b = new JsonObject();
		b.addProperty("Name", part[0]);
		b.addProperty("Size", String.valueOf(data.length));
		b.addProperty("Data", Base64.getEncoder().encodeToString(data));
		return r.store().create("Blob", b);
	}

	/** Where a blob is served; the text after the last '=' is the encoded file name. */
	static String url(JsonObject blob) {
		if (blob == null) {
			return "";
		}
		try {
			return "https://storage.example/blob/" + Store.str(blob, "Id") + "?name="
					+ URLEncoder.encode(Store.str(blob, "Name"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isImage(String name) {
		return name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)");
	}

	/**
	 * The first file part of a multipart body: {file name, bytes as ISO-8859-1 text}; null when
	 * there is none.
	 */
	static String[] filePart(Req r) {
		int b = r.contentType.indexOf("boundary=");
		if (!r.contentType.startsWith("multipart/") || b < 0) {
			return null;
		}
		String boundary = "--" + r.contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		// boundary case as sent: take it from the body's first line
		String body = new String(r.raw, StandardCharsets.ISO_8859_1);
		int first = body.toLowerCase().indexOf(boundary);
		if (first < 0) {
			return null;
		}
		boundary = body.substring(first, first + boundary.length());
		for (String p : body.split(java.util.regex.Pattern.quote(boundary))) {
			int h = p.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = new String(p.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (m.find()) {
				String data = p.substring(h + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				String name = m.group(1);
				return new String[] {name.substring(name.lastIndexOf('/') + 1), data};
			}
		}
		return null;
	}

	/** A small one-colour PNG (member heads). */
	private static byte[] png(int seed) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.9f));
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
