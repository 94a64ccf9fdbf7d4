package com.eltavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One request to the stub server (not part of the app): method (after X-HTTP-Method-Override),
 * path, query, body fields (form-urlencoded or a JSON object), the route's path parts, and the
 * signed-in member behind the {key} in the path.
 */
public class Req {
	/** Thrown for a missing or unknown session key; the server answers 401. */
	public static class Unauthorized extends RuntimeException {
	}

	public final String method;
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	/** Body fields: a JSON object body as sent, a form body as strings. */
	public final JsonObject body;
	public final byte[] raw;
	public final String contentType;
	/** Reply status, 200 unless a handler sets another. */
	public int status = 200;
	Matcher matcher;
	private final Store store;

	Req(HttpExchange ex, Store store) throws Exception {
		this.store = store;
		String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		method = (override != null ? override : ex.getRequestMethod()).toUpperCase();
		java.net.URI uri = ex.getRequestURI();
		path = uri.getRawPath();
		parseForm(uri.getRawQuery(), query);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
		}
		raw = bos.toByteArray();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		contentType = ct == null ? "" : ct.toLowerCase();
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		JsonObject b = new JsonObject();
		if (text.startsWith("{") || contentType.contains("json")) {
			JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
			if (e != null && e.isJsonObject()) {
				b = e.getAsJsonObject();
			}
		} else if (!contentType.startsWith("multipart/")) {
			Map<String, String> form = new LinkedHashMap<String, String>();
			parseForm(text, form);
			for (Map.Entry<String, String> f : form.entrySet()) {
				b.addProperty(f.getKey(), f.getValue());
			}
		}
		body = b;
	}

	private static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A named part of the route's path, e.g. path("id") for {id}. */
	public String path(String name) {
		try {
			return URLDecoder.decode(matcher.group(name).replace("+", "%2B"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A body field (as text), else a query parameter, else null. */
	public String param(String name) {
		JsonElement e = body.get(name);
		if (e != null && !e.isJsonNull()) {
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
		return query.get(name);
	}

	/** Query/body parameter as int, or def when absent or not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public Store store() {
		return store;
	}

	/** The member signed in with the path's {key}, or null. */
	public JsonObject member() {
		JsonObject session = store.get("Session", path("key"));
		return session == null ? null : store.get("Member", Store.str(session, "Member"));
	}

	/** The member signed in with the path's {key}; 401 when there is none. */
	public JsonObject user() {
		JsonObject m = member();
		if (m == null) {
			throw new Unauthorized();
		}
		return m;
	}
}
