// Stand-in for ActiveAndroid's From: a SELECT * on a Model's table whose rows come back as objects of it.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {
	private final Class<T> c;
	private String where, orderBy, limit;

	From(Class<T> c) {
		this.c = c;
	}

	public From<T> where(String s) {
		where = s;
		return this;
	}

	public From<T> orderBy(String s) {
		orderBy = s;
		return this;
	}

	public From<T> limit(int n) {
		limit = String.valueOf(n);
		return this;
	}

	public List<T> execute() {
		List<T> list = new ArrayList<>();
		Cursor cur = ActiveAndroid.db.query(c.getAnnotation(Table.class).name(), null, where, null, null, null,
				orderBy, limit);
		try {
			while (cur.moveToNext()) {
				T item = c.getDeclaredConstructor().newInstance();
				// Only public @Column fields are filled, read as int or else as String;
				// ActiveAndroid itself also loads non-public fields and other types.
				for (Field f : c.getFields()) {
					Column col = f.getAnnotation(Column.class);
					if (col == null)
						continue;
					int i = cur.getColumnIndexOrThrow(col.name());
					if (f.getType() == int.class)
						f.setInt(item, cur.getInt(i));
					else
						f.set(item, cur.getString(i));
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cur.close();
		}
		return list;
	}
}
