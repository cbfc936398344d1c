// Stand-in for ActiveAndroid's Update: UPDATE <table> SET <set> WHERE <where>, the clauses as written by the caller.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

public class Update {
	private final Class<? extends Model> c;
	private String set, where;

	public Update(Class<? extends Model> c) {
		this.c = c;
	}

	public Update set(String s) {
		set = s;
		return this;
	}

	public Update where(String s) {
		where = s;
		return this;
	}

	public void execute() {
		ActiveAndroid.db.execSQL("UPDATE " + c.getAnnotation(Table.class).name() + " SET " + set + " WHERE " + where);
	}
}
