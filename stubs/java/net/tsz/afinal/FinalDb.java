// Stand-in for afinal's FinalDb (not served by any registry): a real SQLite store
// (android.database.sqlite) of plain objects. Each class gets a table named after it, with one
// column per storable field (String, numbers, boolean, Date; static, final, transient and other
// fields are skipped); the @Id field (else a field named id or _id) is the primary key. Values go
// in as SQL parameters; the where strings are the callers' own.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FinalDb {

	private static final String TAG = "FinalDb";
	private static final Map<String, FinalDb> DBS = new HashMap<String, FinalDb>();

	private final Context appContext;
	private final SQLiteDatabase db;
	private final boolean debug;

	private FinalDb(Context appContext, String dbName, boolean debug) {
		this.appContext = appContext;
		this.debug = debug;
		// 名字为空 (例如尚未登录时的 userid) 时用内存数据库
		String name = dbName == null || dbName.length() == 0 ? null : dbName;
		this.db = new SQLiteOpenHelper(appContext, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** 同一应用中同名的数据库共用一个实例; debug 时把执行的 SQL 写入日志 */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String key = String.valueOf(dbName);
		FinalDb fd = DBS.get(key);
		if (fd == null || fd.appContext != app || !fd.db.isOpen()) {
			fd = new FinalDb(app, dbName, isDebug);
			DBS.put(key, fd);
		}
		return fd;
	}

	public synchronized void save(Object entity) {
		Table t = table(entity.getClass());
		ContentValues cv = new ContentValues();
		boolean autoKey = t.key != null && t.autoKey && isZero(get(t.key, entity));
		for (Field f : t.columns) {
			if (autoKey && f == t.key) {
				continue;
			}
			put(cv, f.getName(), get(f, entity));
		}
		log("INSERT INTO " + t.name + " " + cv);
		long row = db.insertOrThrow(t.name, null, cv);
		if (autoKey) {
			set(t.key, entity, row);
		}
	}

	/** 按 strWhere 更新: 除主键外的所有列取 entity 的值 */
	public synchronized void update(Object entity, String strWhere) {
		Table t = table(entity.getClass());
		ContentValues cv = new ContentValues();
		for (Field f : t.columns) {
			if (f != t.key) {
				put(cv, f.getName(), get(f, entity));
			}
		}
		log("UPDATE " + t.name + " SET " + cv + " WHERE " + strWhere);
		db.update(t.name, cv, strWhere, null);
	}

	/** 按主键删除; 没有主键的类按所有列的值删除 */
	public synchronized void delete(Object entity) {
		Table t = table(entity.getClass());
		List<Field> match = new ArrayList<Field>();
		if (t.key != null) {
			match.add(t.key);
		} else {
			match.addAll(t.columns);
		}
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (Field f : match) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			Object v = sqlValue(get(f, entity));
			if (v == null) {
				where.append(f.getName()).append(" IS NULL");
			} else {
				where.append(f.getName()).append("=?");
				args.add(String.valueOf(v));
			}
		}
		log("DELETE FROM " + t.name + " WHERE " + where + " " + args);
		// 参数按文本绑定; 数值列有数值亲和性, 比较时文本会先转成数值
		db.delete(t.name, where.toString(), args.toArray(new String[args.size()]));
	}

	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		Table t = table(clazz);
		log("DELETE FROM " + t.name + " WHERE " + strWhere);
		db.delete(t.name, strWhere, null);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null);
	}

	/** strWhere 接在 WHERE 之后, 可以带 ORDER BY 等子句 */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere);
	}

	/** 删除本库所有的表 */
	public synchronized void dropDb() {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata'"
				+ " AND name NOT LIKE 'sqlite_%'", null);
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String n : names) {
			log("DROP TABLE " + n);
			db.execSQL("DROP TABLE IF EXISTS \"" + n.replace("\"", "\"\"") + "\"");
		}
		tableInfo.clear();
	}

	private <T> List<T> query(Class<T> clazz, String strWhere) {
		Table t = table(clazz);
		String sql = "SELECT * FROM " + t.name + (strWhere == null ? "" : " WHERE " + strWhere);
		log(sql);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				list.add(read(clazz, t, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private <T> T read(Class<T> clazz, Table t, Cursor c) {
		T obj;
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			obj = ctor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("FinalDb: " + clazz.getName() + " needs a no-argument constructor", e);
		}
		for (Field f : t.columns) {
			int i = c.getColumnIndex(f.getName());
			if (i < 0) {
				continue;
			}
			Class<?> type = f.getType();
			if (c.isNull(i)) {
				if (!type.isPrimitive()) {
					set(f, obj, null);
				}
				continue;
			}
			Object v;
			if (type == String.class) {
				v = c.getString(i);
			} else if (type == int.class || type == Integer.class) {
				v = c.getInt(i);
			} else if (type == long.class || type == Long.class) {
				v = c.getLong(i);
			} else if (type == short.class || type == Short.class) {
				v = c.getShort(i);
			} else if (type == byte.class || type == Byte.class) {
				v = (byte) c.getInt(i);
			} else if (type == boolean.class || type == Boolean.class) {
				v = c.getInt(i) != 0;
			} else if (type == float.class || type == Float.class) {
				v = c.getFloat(i);
			} else if (type == double.class || type == Double.class) {
				v = c.getDouble(i);
			} else if (type == char.class || type == Character.class) {
				String s = c.getString(i);
				v = s.length() > 0 ? s.charAt(0) : '\0';
			} else {
				v = new Date(c.getLong(i));
			}
			set(f, obj, v);
		}
		return obj;
	}

	// ---- 表结构 ----

	private static final class Table {
		String name;
		List<Field> columns = new ArrayList<Field>();
		Field key;
		boolean autoKey;
	}

	private final Map<Class<?>, Table> tableInfo = new HashMap<Class<?>, Table>();

	private Table table(Class<?> clazz) {
		Table t = tableInfo.get(clazz);
		if (t == null) {
			t = describe(clazz);
			createTable(t);
			tableInfo.put(clazz, t);
		}
		return t;
	}

	private static Table describe(Class<?> clazz) {
		Table t = new Table();
		t.name = clazz.getName().replace('.', '_').replace('$', '_');
		Set<String> seen = new HashSet<String>();
		Field named = null;
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| sqlType(f.getType()) == null) {
					continue;
				}
				// SQLite 的列名不分大小写, 同名 (不计大小写) 的字段只存第一个
				if (!seen.add(f.getName().toLowerCase(Locale.US))) {
					continue;
				}
				f.setAccessible(true);
				t.columns.add(f);
				if (t.key == null && f.isAnnotationPresent(Id.class)) {
					t.key = f;
				}
				if (named == null && (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id"))) {
					named = f;
				}
			}
		}
		if (t.key == null) {
			t.key = named;
		}
		if (t.key != null) {
			Class<?> kt = t.key.getType();
			t.autoKey = kt == int.class || kt == Integer.class || kt == long.class || kt == Long.class;
		}
		return t;
	}

	private void createTable(Table t) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t.name + " (");
		for (int i = 0; i < t.columns.size(); i++) {
			Field f = t.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f == t.key) {
				sql.append(t.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(")");
		log(sql.toString());
		db.execSQL(sql.toString());
		// 表已存在但少了后来加的字段时补上这些列
		Set<String> have = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + t.name + ")", null);
		try {
			while (c.moveToNext()) {
				have.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
			}
		} finally {
			c.close();
		}
		for (Field f : t.columns) {
			if (!have.contains(f.getName().toLowerCase(Locale.US))) {
				String alter = "ALTER TABLE " + t.name + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType());
				log(alter);
				db.execSQL(alter);
			}
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	// ---- 取值 / 赋值 ----

	private static Object get(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object obj, Object value) {
		try {
			if (value instanceof Long && (f.getType() == int.class || f.getType() == Integer.class)) {
				value = ((Long) value).intValue();
			}
			f.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean isZero(Object v) {
		return v == null || ((Number) v).longValue() == 0;
	}

	/** 存入数据库时的值: boolean 为 0/1, Date 为毫秒数, char 为一字符的文本 */
	private static Object sqlValue(Object v) {
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Character) {
			return String.valueOf(v);
		}
		return v;
	}

	private static void put(ContentValues cv, String col, Object value) {
		Object v = sqlValue(value);
		if (v == null) {
			cv.putNull(col);
		} else if (v instanceof String) {
			cv.put(col, (String) v);
		} else if (v instanceof Integer) {
			cv.put(col, (Integer) v);
		} else if (v instanceof Long) {
			cv.put(col, (Long) v);
		} else if (v instanceof Short) {
			cv.put(col, (Short) v);
		} else if (v instanceof Byte) {
			cv.put(col, (Byte) v);
		} else if (v instanceof Float) {
			cv.put(col, (Float) v);
		} else {
			cv.put(col, (Double) v);
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}
}
