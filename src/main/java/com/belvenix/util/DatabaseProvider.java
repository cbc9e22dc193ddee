package com.belvenix.util;

import android.content.Context;

import com.c.a.b_2;

/**
 * The app's one database, where WapiUtil keeps the last answer for each request.
 */
public class DatabaseProvider {
	private static b_2 database;

	public static synchronized b_2 getDatabase(Context context) {
		if (database == null) {
			database = new b_2(context.getApplicationContext(), "shakeshakehz.db");
		}
		return database;
	}
}
