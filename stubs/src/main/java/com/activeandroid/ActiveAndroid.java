// Stand-in for ActiveAndroid's ActiveAndroid: holds the one database and wraps its transactions.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public class ActiveAndroid {
	// Opened by com.activeandroid.app.Application.onCreate.
	public static SQLiteDatabase db;

	public static void beginTransaction() {
		db.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public static void endTransaction() {
		db.endTransaction();
	}
}
