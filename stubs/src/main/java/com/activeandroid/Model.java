// Stand-in for ActiveAndroid's Model: save() writes the public @Column fields (int or String) as one row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;

public abstract class Model {
	// Inserts the row, or replaces the one with the same Id (the table's primary key).
	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : getClass().getFields()) {
				Column c = f.getAnnotation(Column.class);
				if (c == null)
					continue;
				// Quoted, as some names (desc) are SQL keywords.
				String key = "\"" + c.name() + "\"";
				if (f.getType() == int.class)
					values.put(key, f.getInt(this));
				else
					values.put(key, (String) f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		ActiveAndroid.db.insertWithOnConflict(getClass().getAnnotation(Table.class).name(), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
