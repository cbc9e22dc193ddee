/*
 * Stand-in for the obfuscated third-party database helper (xUtils DbUtils), which no registry
 * serves: a small object store over Android's SQLite. One table per entity class, one TEXT column
 * per public or private instance field of type String, int or long, plus an "id" key.
 */
package com.c.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.c.a.c.c.e;
import com.c.a.d.b;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
	private final SQLiteDatabase db;

	public b_2(Context context, String name) {
		db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("id")) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private String table(Class<?> type) {
		String name = type.getSimpleName();
		// Every column is TEXT here, while xUtils gives int and long fields INTEGER columns.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			sql.append(", \"").append(f.getName()).append("\" TEXT");
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	/** findFirst */
	public Object a(e selector) throws b {
		List<Object> all = b(selector);
		return all.isEmpty() ? null : all.get(0);
	}

	/** findAll */
	@SuppressWarnings("unchecked")
	public <T> List<T> b(e selector) throws b {
		List<T> found = new ArrayList<T>();
		try {
			String where = selector.where.length() == 0 ? null : selector.where.toString();
			// table() creates any missing table first, so this gives an empty list where xUtils
			// gives null.
			Cursor c = db.query(table(selector.type), null, where, selector.args.toArray(new String[0]), null, null, "id");
			while (c.moveToNext()) {
				Object o = selector.type.newInstance();
				for (Field f : columns(selector.type)) {
					String v = c.getString(c.getColumnIndex(f.getName()));
					if (v != null) {
						f.set(o, f.getType() == int.class ? Integer.valueOf(v) : f.getType() == long.class ? (Object) Long.valueOf(v) : v);
					}
				}
				setId(o, c.getLong(c.getColumnIndex("id")));
				found.add((T) o);
			}
			c.close();
		} catch (Exception ex) {
			throw new b(ex);
		}
		return found;
	}

	/** deleteAll */
	public void a(List<?> entities) throws b {
		// A null list throws NullPointerException here, while xUtils returns without deleting
		// anything.
		for (Object o : entities) {
			try {
				Field id = o.getClass().getDeclaredField("id");
				id.setAccessible(true);
				db.delete(table(o.getClass()), "id = ?", new String[] { String.valueOf(id.get(o)) });
			} catch (Exception ex) {
				throw new b(ex);
			}
		}
	}

	/** save */
	public void b(Object entity) throws b {
		try {
			ContentValues values = new ContentValues();
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				values.put(f.getName(), v == null ? null : String.valueOf(v));
			}
			setId(entity, db.insertOrThrow(table(entity.getClass()), null, values));
		} catch (Exception ex) {
			throw new b(ex);
		}
	}

	private static void setId(Object o, long value) throws Exception {
		Field id = o.getClass().getDeclaredField("id");
		id.setAccessible(true);
		id.set(o, id.getType() == int.class ? (Object) (int) value : value);
	}
}
