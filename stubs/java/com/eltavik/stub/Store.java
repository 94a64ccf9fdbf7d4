package com.eltavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * In-memory records of the stub server (not part of the app), by kind ("Member", "Department",
 * "Task", ...). A record is a JSON object with a string "Id"; kinds keep insertion order.
 * Seed file: every top-level array is a kind of records; every other top-level value is a
 * setting (e.g. "Version").
 */
public class Store {
	private final Map<String, Map<String, JsonObject>> kinds = new HashMap<String, Map<String, JsonObject>>();
	private final Map<String, JsonElement> settings = new HashMap<String, JsonElement>();
	private long nextId = 1000;

	public static Store seeded(File seed) throws Exception {
		Store s = new Store();
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			if (e.getValue().isJsonArray()) {
				for (JsonElement rec : e.getValue().getAsJsonArray()) {
					s.create(e.getKey(), rec.getAsJsonObject());
				}
			} else {
				s.settings.put(e.getKey(), e.getValue());
			}
		}
		return s;
	}

	/** A top-level seed value that is not a list of records. */
	public synchronized JsonElement setting(String name) {
		return settings.get(name);
	}

	private Map<String, JsonObject> kind(String kind) {
		Map<String, JsonObject> k = kinds.get(kind);
		if (k == null) {
			k = new LinkedHashMap<String, JsonObject>();
			kinds.put(kind, k);
		}
		return k;
	}

	/** Stores rec (a new Id is given when it has none) and returns it. */
	public synchronized JsonObject create(String kind, JsonObject rec) {
		if (str(rec, "Id").isEmpty()) {
			String id;
			do {
				id = String.valueOf(nextId++);
			} while (kind(kind).containsKey(id));
			rec.addProperty("Id", id);
		}
		kind(kind).put(str(rec, "Id"), rec);
		return rec;
	}

	public synchronized JsonObject get(String kind, String id) {
		return id == null ? null : kind(kind).get(id);
	}

	/** All records of a kind, in insertion order. */
	public synchronized List<JsonObject> list(String kind) {
		return new ArrayList<JsonObject>(kind(kind).values());
	}

	/** Records of a kind that pass the filter. */
	public synchronized List<JsonObject> list(String kind, Predicate<JsonObject> filter) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : kind(kind).values()) {
			if (filter.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** First record whose field equals value as text, or null. */
	public synchronized JsonObject find(String kind, String field, String value) {
		for (JsonObject r : kind(kind).values()) {
			if (str(r, field).equals(value)) {
				return r;
			}
		}
		return null;
	}

	/** Copies the given fields (except Id) into the record; null when there is no such record. */
	public synchronized JsonObject update(String kind, String id, JsonObject fields) {
		JsonObject r = get(kind, id);
		if (r != null) {
			for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
				if (!f.getKey().equals("Id")) {
					r.add(f.getKey(), f.getValue());
				}
			}
		}
		return r;
	}

	public synchronized boolean delete(String kind, String id) {
		return id != null && kind(kind).remove(id) != null;
	}

	/** Page {@code page} (from 1; 0 or less counts as 1) of {@code size} items; an empty list past the end. */
	public static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		if (size <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** A field as text ("" when absent or null). */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
