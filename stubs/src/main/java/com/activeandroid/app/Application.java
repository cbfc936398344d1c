// Stand-in for ActiveAndroid's Application: opens speakenglish.db, created from assets/database.sql.
package com.activeandroid.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.ActiveAndroid;

import java.io.IOException;
import java.io.InputStream;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.db = new SQLiteOpenHelper(this, "speakenglish.db", null, 1) {
			// Runs the script's statements, each ending with ";" at the end of a line.
			@Override
			public void onCreate(SQLiteDatabase db) {
				try (InputStream in = getAssets().open("database.sql")) {
					for (String sql : new String(in.readAllBytes(), "UTF-8").split(";\\s*\n"))
						if (sql.trim().length() > 0)
							db.execSQL(sql);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
}
