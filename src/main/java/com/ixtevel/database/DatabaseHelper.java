/*
 * Opens the ixtevel database through one shared SQLiteOpenHelper, created from the first Context
 * given, and builds both tables when the database is first created.
 */
package com.ixtevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context, DatabaseContract.DB_NAME,
					null, DatabaseContract.DB_VERSION);
		}
		return instance;
	}

	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, and both tables
	 * are created in this same call.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DatabaseContract.CREATE_TRAIL_TABLE);
		db.execSQL(DatabaseContract.CREATE_BEHAVIOR_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
