/*
 * Stand-in for afinal's FinalDb (written from the app's calls): a real SQLite store
 * (android.database.sqlite, database "afinal.db") of plain bean objects. A bean's table is named
 * by @Table(name=), else by its class name with
 * dots replaced; its columns are its own non-static fields of basic types (numbers, boolean,
 * String). An int/Integer field named "id" is the autoincrement key. WHERE and ORDER BY strings
 * are used as the app gives them.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> checked = new HashSet<String>();

	protected FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	public static FinalDb create(Context context) {
		return create(context, false);
	}

	public static synchronized FinalDb create(Context context, boolean debug) {
		return open(context, debug);
	}

	/** One open store per database file (a new test run gets a new file). */
	static synchronized FinalDb open(Context context, boolean debug) {
		String path = context.getDatabasePath("afinal.db").getAbsolutePath();
		FinalDb d = INSTANCES.get(path);
		if (d == null || !d.db.isOpen()) {
			d = new FinalDb(context.getApplicationContext().openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null), debug);
			INSTANCES.put(path, d);
		}
		return d;
	}

	// ---- saving and updating

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		check(clazz);
		List<String> cols = new ArrayList<String>();
		List<Object> vals = new ArrayList<Object>();
		for (Field f : columns(clazz)) {
			if (isAutoId(f)) {
				continue;
			}
			Object v = value(f, entity);
			if (v != null) {
				cols.add(q(f.getName()));
				vals.add(v);
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(q(tableName(clazz)));
		if (cols.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			sql.append(" (").append(join(cols, ",")).append(") VALUES (");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
			}
			sql.append(")");
		}
		exec(sql.toString(), vals.toArray());
	}

	public void update(Object entity, String strWhere) {
		Class<?> clazz = entity.getClass();
		check(clazz);
		List<String> sets = new ArrayList<String>();
		List<Object> vals = new ArrayList<Object>();
		for (Field f : columns(clazz)) {
			if (isId(f)) {
				continue;
			}
			Object v = value(f, entity);
			if (v != null) {
				sets.add(q(f.getName()) + "=?");
				vals.add(v);
			}
		}
		if (sets.isEmpty()) {
			return;
		}
		exec("UPDATE " + q(tableName(clazz)) + " SET " + join(sets, ",") + where(strWhere), vals.toArray());
	}

	// ---- finding

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		check(clazz);
		String sql = "SELECT * FROM " + q(tableName(clazz)) + where(strWhere);
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql += " ORDER BY " + orderBy;
		}
		debug(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			List<Field> fields = columns(clazz);
			while (cursor.moveToNext()) {
				T bean = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(bean, read(cursor, i, f.getType()));
					}
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---- deleting

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		check(clazz);
		exec("DELETE FROM " + q(tableName(clazz)) + where(strWhere), new Object[0]);
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	/** Drops every table of the database. */
	public void dropDb() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		for (String name : names) {
			exec("DROP TABLE IF EXISTS " + q(name), new Object[0]);
		}
		synchronized (checked) {
			checked.clear();
		}
	}

	// ---- helpers

	private void check(Class<?> clazz) {
		String table = tableName(clazz);
		synchronized (checked) {
			if (checked.contains(table)) {
				return;
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(table)).append(" (");
			List<String> cols = new ArrayList<String>();
			for (Field f : columns(clazz)) {
				cols.add(isAutoId(f) ? q(f.getName()) + " INTEGER PRIMARY KEY AUTOINCREMENT"
						: isId(f) ? q(f.getName()) + " PRIMARY KEY" : q(f.getName()));
			}
			if (cols.isEmpty()) {
				cols.add("\"_rowid\" INTEGER PRIMARY KEY AUTOINCREMENT");
			}
			sql.append(join(cols, ",")).append(")");
			exec(sql.toString(), new Object[0]);
			checked.add(table);
		}
	}

	static String tableName(Class<?> clazz) {
		net.tsz.afinal.annotation.sqlite.Table t = clazz.getAnnotation(net.tsz.afinal.annotation.sqlite.Table.class);
		if (t != null && t.name().length() > 0) {
			return t.name();
		}
		return clazz.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !basic(f.getType())) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static boolean basic(Class<?> t) {
		return t.isPrimitive() && t != char.class || t == String.class || t == Integer.class || t == Long.class
				|| t == Double.class || t == Float.class || t == Boolean.class || t == Short.class;
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static boolean isAutoId(Field f) {
		return isId(f) && (f.getType() == int.class || f.getType() == Integer.class || f.getType() == long.class
				|| f.getType() == Long.class);
	}

	private static Object value(Field f, Object entity) {
		try {
			Object v = f.get(entity);
			if (v instanceof Boolean) {
				return ((Boolean) v) ? 1 : 0;
			}
			return v;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		} else if (t == short.class || t == Short.class) {
			return c.getShort(i);
		} else if (t == byte.class) {
			return (byte) c.getInt(i);
		} else if (t == boolean.class || t == Boolean.class) {
			String s = c.getString(i);
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		}
		return c.getString(i);
	}

	private void exec(String sql, Object[] args) {
		debug(sql);
		db.execSQL(sql, args);
	}

	private void debug(String sql) {
		if (debug) {
			Log.d("FinalDb", sql);
		}
	}

	private static String where(String strWhere) {
		return strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere;
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}

	private static String join(List<String> parts, String sep) {
		StringBuilder b = new StringBuilder();
		for (String p : parts) {
			if (b.length() > 0) {
				b.append(sep);
			}
			b.append(p);
		}
		return b.toString();
	}
}
