/*
 * Saves trail summaries (GuijiItem) to the trail table and reads them back for the user whose
 * phone number is in the user_account preferences. saveTrails stamps each item with that phone,
 * the chosen language and a yyyy-MM-dd day taken from its begin time, then inserts it. queryTrails
 * and queryTrail filter by the same phone and a language, so rows saved under another account or
 * language are not returned. Deletes go by trail id alone or clear the whole table.
 */
package com.ixtevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtevel.itom.entity.GuijiItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrailDao {

	/**
	 * Used to read the user_account preferences in the query methods; saveTrails takes its own
	 * context instead.
	 */
	private Context context;
	private DatabaseHelper dbHelper;

	public TrailDao(Context context) {
		super();
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Writes one row from the item as given; nothing prevents a second row with the same trail id,
	 * user and language.
	 */
	public void insertTrail(GuijiItem item) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DatabaseContract.TrailTable.USER_ID, item.getUserid());
		values.put(DatabaseContract.TrailTable.TRAIL_ID, item.getId());
		values.put(DatabaseContract.TrailTable.IMAGE_URL, item.getImageURL());
		values.put(DatabaseContract.TrailTable.END_TIME, item.getEndTime());
		values.put(DatabaseContract.TrailTable.END_POSITION,
				item.getEndPosition());
		values.put(DatabaseContract.TrailTable.DISTANCE, item.getDistance());
		values.put(DatabaseContract.TrailTable.BEGIN_TIME, item.getBeginTime());
		values.put(DatabaseContract.TrailTable.BEGIN_POSITION,
				item.getBeginPosition());
		values.put(DatabaseContract.TrailTable.SELECTED_TIME,
				item.getSelectedTime());
		values.put(DatabaseContract.TrailTable.LANGUAGE,
				item.getLanguage());
		db.insert(DatabaseContract.TrailTable.TABLE_NAME, null, values);
	}

	/**
	 * Changes every item in the list before inserting it, so callers see the userid, language and
	 * selectedtime that were set. An empty list inserts nothing.
	 */
	public void saveTrails(Context applicationContext,List<GuijiItem> results){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences share = applicationContext.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        share.getString("user_itonCarFiToken", "");
        // An empty phone is stored when none is saved, and the query methods then match those rows
        // only while the saved phone is still empty.
        String userPhone = share.getString("user_phone", "");
        share = applicationContext.getSharedPreferences("languageselect", Context.MODE_PRIVATE);
        // "ch" when none is saved, the default the track tab reads them back with.
        String language = share.getString("languageselect", "ch");
		for (GuijiItem item : results) {
			// The begin time is treated as seconds and scaled to milliseconds, e.g. 90000 becomes
			// 90,000,000 ms, then formatted as that day's yyyy-MM-dd in the device time zone.
			item.setSelectedTime(sdf.format(new Date(item.getBeginTime() * 1000)));
			item.setUserid(userPhone);
			item.setLanguage(language);
			insertTrail(item);
		}
	}
	
	/**
	 * Returns the current user's trails in the given language whose begin time falls before the
	 * start of the selected day.
	 */
	public List<GuijiItem> queryTrails(String selectedTime, String userLanguage) {
		List<GuijiItem> results = new ArrayList<GuijiItem>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SharedPreferences share = 
		    context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        share.getString("user_itonCarFiToken", "");
        String userPhone = share.getString("user_phone", "");
		String selection = 
				DatabaseContract.TrailTable.USER_ID + "=? and "+ 
		        DatabaseContract.TrailTable.BEGIN_TIME + "<=? and " + 
		        DatabaseContract.TrailTable.LANGUAGE + "=?";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(selectedTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} 
		// Converts the parsed local midnight to seconds and subtracts one, so begintime <= bound
		// keeps only trails that began before that midnight. A midnight of 172,800,000 ms gives
		// 172799, so a trail beginning at 172800 is excluded.
		String[] selectionArgs = { userPhone, String.valueOf((date.getTime() / 1000 - 1)), userLanguage};
		// Highest trail id first, but trailid is a VARCHAR column, so the sort compares text and
		// "9" comes before "10".
		Cursor cursor = db.query(DatabaseContract.TrailTable.TABLE_NAME,
				null, selection, selectionArgs, null, null, 
				DatabaseContract.TrailTable.TRAIL_ID + " desc" 
				);
		if (cursor != null) {
			// Indexes are looked up once, outside the loop, because every row has the same
			// columns.
			int indexId = cursor.getColumnIndex(DatabaseContract.TrailTable._ID);
			int indexUserId = cursor.getColumnIndex(DatabaseContract.TrailTable.USER_ID);
			int indexTrailId = cursor.getColumnIndex(DatabaseContract.TrailTable.TRAIL_ID);
			int indexSelectedTime = cursor.getColumnIndex(DatabaseContract.TrailTable.SELECTED_TIME);
			int indexImageUrl = cursor.getColumnIndex(DatabaseContract.TrailTable.IMAGE_URL);
			int indexEndTime = cursor.getColumnIndex(DatabaseContract.TrailTable.END_TIME);
			int indexEndPosition = cursor.getColumnIndex(DatabaseContract.TrailTable.END_POSITION);
			int indexDistance = cursor.getColumnIndex(DatabaseContract.TrailTable.DISTANCE);
			int indexBeginTime = cursor.getColumnIndex(DatabaseContract.TrailTable.BEGIN_TIME);
			int indexBeginPosition = cursor.getColumnIndex(DatabaseContract.TrailTable.BEGIN_POSITION);
			cursor.getColumnIndex(DatabaseContract.TrailTable.LANGUAGE);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(indexId);
				String userId = cursor.getString(indexUserId);
				String trailId = cursor.getString(indexTrailId);
				String rowSelectedTime = cursor.getString(indexSelectedTime);
				String imageUrl = cursor.getString(indexImageUrl);
				long endTime = cursor.getLong(indexEndTime);
				String endPosition = cursor.getString(indexEndPosition);
				double distance = cursor.getDouble(indexDistance);
				long beginTime = cursor.getLong(indexBeginTime);
				String beginPosition = cursor.getString(indexBeginPosition);
				GuijiItem item = new GuijiItem();
				item.setUserid(userId);
				item.setSelectedTime(rowSelectedTime);
				// The row's _id goes into pid, and the trailid column into id.
				item.setPid(id);
				item.setImageURL(imageUrl);
				item.setId(trailId);
				item.setEndTime(endTime);
				item.setEndPosition(endPosition);
				item.setDistance(distance);
				item.setBeginTime(beginTime);
				item.setBeginPosition(beginPosition);
				// The language comes from the argument rather than the row; they are equal because
				// the selection matched on it.
				item.setLanguage(userLanguage);
				results.add(item);
			}
			cursor.close();
		}
		return results;
	}
	
	/**
	 * Returns the first row matching this trail id for the current user and language, or null when
	 * none matches.
	 */
	public GuijiItem queryTrail(String trailId, String userLanguage) {
		GuijiItem item = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SharedPreferences share = 
		    context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        share.getString("user_itonCarFiToken", "");
        String userPhone = share.getString("user_phone", "");
		String selection = 
		    DatabaseContract.TrailTable.USER_ID + "=? and " + 
		    DatabaseContract.TrailTable.TRAIL_ID + "=? and "+ 
		    DatabaseContract.TrailTable.LANGUAGE + "=?";
		String[] selectionArgs = { userPhone, trailId, userLanguage};
		Cursor cursor = db.query(DatabaseContract.TrailTable.TABLE_NAME,
				null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			int indexId = cursor.getColumnIndex(DatabaseContract.TrailTable._ID);
			int indexUserId = cursor.getColumnIndex(DatabaseContract.TrailTable.USER_ID);
			cursor.getColumnIndex(DatabaseContract.TrailTable.TRAIL_ID);
			int indexSelectedTime = cursor.getColumnIndex(DatabaseContract.TrailTable.SELECTED_TIME);
			int indexImageUrl = cursor.getColumnIndex(DatabaseContract.TrailTable.IMAGE_URL);
			int indexEndTime = cursor.getColumnIndex(DatabaseContract.TrailTable.END_TIME);
			int indexEndPosition = cursor.getColumnIndex(DatabaseContract.TrailTable.END_POSITION);
			int indexDistance = cursor.getColumnIndex(DatabaseContract.TrailTable.DISTANCE);
			int indexBeginTime = cursor.getColumnIndex(DatabaseContract.TrailTable.BEGIN_TIME);
			int indexBeginPosition = cursor.getColumnIndex(DatabaseContract.TrailTable.BEGIN_POSITION);
			cursor.getColumnIndex(DatabaseContract.TrailTable.LANGUAGE);
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(indexId);
				String userId = cursor.getString(indexUserId);
				String rowSelectedTime = cursor.getString(indexSelectedTime);
				String imageUrl = cursor.getString(indexImageUrl);
				long endTime = cursor.getLong(indexEndTime);
				String endPosition = cursor.getString(indexEndPosition);
				double distance = cursor.getDouble(indexDistance);
				long beginTime = cursor.getLong(indexBeginTime);
				String beginPosition = cursor.getString(indexBeginPosition);
				item = new GuijiItem();
				item.setUserid(userId);
				item.setSelectedTime(rowSelectedTime);
				item.setPid(id);
				item.setImageURL(imageUrl);
				// The id and language come from the arguments, which the selection already
				// required the row to equal.
				item.setId(trailId);
				item.setEndTime(endTime);
				item.setEndPosition(endPosition);
				item.setDistance(distance);
				item.setBeginTime(beginTime);
				item.setBeginPosition(beginPosition);
				item.setLanguage(userLanguage);
			}
			cursor.close();
		}
		return item;
	}
	
	/**
	 * Removes the trail for every user and language that share this trail id.
	 */
	public void deleteTrail(String trailId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = DatabaseContract.TrailTable.TRAIL_ID + "=?";
		String[] whereArgs = { trailId };
		db.delete(DatabaseContract.TrailTable.TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Clears the trails of all users and languages.
	 */
	public void deleteAllTrails() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DatabaseContract.TrailTable.TABLE_NAME, null, null);
	}

}
