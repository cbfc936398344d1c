// Stand-in for ActiveAndroid's Select: starts a query, new Select().from(C.class)...execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
	public <T extends Model> From<T> from(Class<T> c) {
		return new From<>(c);
	}
}
