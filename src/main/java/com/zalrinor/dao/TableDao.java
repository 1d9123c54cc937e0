/*
 * Maps entity classes to SQLite tables by reflection, with each public non-static field a column
 * of the same name. createSql builds a table, values turns an object into column values for
 * inserts and updates, and query builds objects back from a cursor, setting int, long and boolean
 * fields by type and any other field as a string. Every operation goes through DatabaseHandler's
 * shared instance.
 */
package com.zalrinor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrinor.sql.DatabaseHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * A table whose columns are the public fields of an entity class, quoted, as
 * Packages has a field named table.
 */
public abstract class TableDao<T> {

	protected final String table;
	private final Class<T> type;

	protected TableDao(String table, Class<T> type) {
		this.table = table;
		this.type = type;
	}

	public static String createSql(String table, Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(table).append(" (");
		String sep = "";
		for (Field f : columns(type)) {
			// Columns get no declared type, so values are kept as given; values() writes text, and
			// query's getInt and getLong convert it back.
			sql.append(sep).append('"').append(f.getName()).append('"');
			sep = ", ";
		}
		return sql.append(")").toString();
	}

	public static ContentValues values(Object item) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(item.getClass())) {
				Object v = f.get(item);
				if (v instanceof Boolean)
					v = ((Boolean) v) ? 1 : 0;
				// Each value is stored as its string form, and null stays SQL NULL.
				values.put('"' + f.getName() + '"', v == null ? null : v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static ArrayList<Field> columns(Class<?> type) {
		ArrayList<Field> fields = new ArrayList<Field>();
		// getFields includes inherited public fields, and its order is not fixed, so columns are
		// matched by name and never by position.
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()))
				fields.add(f);
		}
		return fields;
	}

	protected SQLiteDatabase db() {
		return DatabaseHandler.getInstance().getWritableDatabase();
	}

	public void add(T item) {
		db().insert(table, null, values(item));
	}

	public void deleteTableData() {
		db().delete(table, null, null);
	}

	protected ArrayList<T> query(String selection, String... args) {
		ArrayList<T> items = new ArrayList<T>();
		// Null columns select all; ordering by rowid returns rows in insertion order.
		Cursor c = db().query(table, null, selection, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				// Needs a public no-argument constructor in the entity class.
				T item = type.newInstance();
				for (Field f : columns(type)) {
					// Unquoted here, since SQLite strips the quotes from the declared column
					// names.
					int i = c.getColumnIndex(f.getName());
					if (f.getType() == int.class)
						f.setInt(item, c.getInt(i));
					else if (f.getType() == long.class)
						f.setLong(item, c.getLong(i));
					else if (f.getType() == boolean.class)
						f.setBoolean(item, c.getInt(i) != 0);
					else
						f.set(item, c.getString(i));
				}
				items.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closed in finally, so a reflection failure does not leave the cursor open.
			c.close();
		}
		return items;
	}
}
