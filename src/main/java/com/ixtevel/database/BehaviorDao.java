/*
 * Stores and reads behavior records in the behavior table of the shared SQLite database. Each
 * insert is tagged with the phone number saved in the account preferences.
 */
package com.ixtevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BehaviorDao {
	
	private DatabaseHelper dbHelper;
	private Context context;
	
	public BehaviorDao(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Silently drops the record when no user_phone is saved, so nothing is stored before an
	 * account exists.
	 */
	public void insertBehavior(BehaviorRecord item) {
		SharedPreferences share = AppPreferences.getAccountPrefs(context);
    	String userId = share.getString("user_phone", "");
    	if(TextUtils.isEmpty(userId)){
    		return;
    	}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DatabaseContract.BehaviorTable.USER_ID, userId);
		values.put(DatabaseContract.BehaviorTable.CODE, item.getCode());
		values.put(DatabaseContract.BehaviorTable.TIME, item.getTime());
		// insert returns -1 on failure; that result is only logged, never thrown.
		long id = db.insert(DatabaseContract.BehaviorTable.TABLE_NAME, null,
				values);
		Log.i("msg", "插入数据。。。item：" + item
				+ ",insert:" + id);
	}
	
	/**
	 * Returns every row for the given user id as new records, in no set order. An unknown id gives
	 * an empty list, not null. Column indexes are looked up again for each row.
	 */
	public List<BehaviorRecord> queryBehaviors(String userId) {
		List<BehaviorRecord> results = new ArrayList<BehaviorRecord>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = DatabaseContract.BehaviorTable.USER_ID + "=?";
		String[] selectionArgs = { userId };
		Cursor cursor = db.query(DatabaseContract.BehaviorTable.TABLE_NAME,
				null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int code = cursor.getInt(cursor
						.getColumnIndex(DatabaseContract.BehaviorTable.CODE));
				long time = cursor.getLong(cursor
						.getColumnIndex(DatabaseContract.BehaviorTable.TIME));
				BehaviorRecord item = new BehaviorRecord();
				item.setCode(code);
				item.setTime(time);
				results.add(item);
			}
			cursor.close();
		}
		return results;
	}
	
	/**
	 * Deletes the rows of all users, not only the current one.
	 */
	public void clearBehaviors() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DatabaseContract.BehaviorTable.TABLE_NAME, null, null);
	}
}
