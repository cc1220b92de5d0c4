/*
 * Defines the names and create statements for the ixtevel SQLite database, which DatabaseHelper
 * runs once when the database is first created.
 */
package com.ixtevel.database;

import android.provider.BaseColumns;

/**
 * Table names, column names and create statements for the "ixtevel" database.
 */
public interface DatabaseContract {

	public static final String DB_NAME = "ixtevel";
	/**
	 * onUpgrade does nothing, so raising this number alone leaves existing tables unchanged.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Both tables inherit _ID from BaseColumns and use it as their autoincrement primary key.
	 */
	public static interface TrailTable extends BaseColumns {
		public static final String TABLE_NAME = "trail";
		public static final String USER_ID = "userid";
		public static final String TRAIL_ID = "trailid";
		public static final String IMAGE_URL = "imageurl";
		public static final String BEGIN_TIME = "begintime";
		public static final String END_TIME = "endtime";
		public static final String DISTANCE = "distance";
		public static final String BEGIN_POSITION = "beginposition";
		public static final String END_POSITION = "endposition";
		/**
		 * TrailDao stores the trail's begin day here as text in yyyy-MM-dd form.
		 */
		public static final String SELECTED_TIME = "selectedtime";
		public static final String LANGUAGE = "language";
	}

	/**
	 * begintime holds seconds, which TrailDao multiplies by 1000 before formatting, and distance
	 * is REAL. Ids, positions, the day and the language are VARCHAR, so trailid values compare as
	 * text.
	 */
	public static final String CREATE_TRAIL_TABLE = "CREATE  TABLE "
			+ TrailTable.TABLE_NAME + " (" + TrailTable._ID
			+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
			+ TrailTable.USER_ID + " VARCHAR, " + TrailTable.TRAIL_ID
			+ " VARCHAR, " + TrailTable.IMAGE_URL + " VARCHAR, "
			+ TrailTable.BEGIN_TIME + " INTEGER, " + TrailTable.END_TIME
			+ " INTEGER, " + TrailTable.DISTANCE + " REAL, "
			+ TrailTable.BEGIN_POSITION + " VARCHAR, "
			+ TrailTable.END_POSITION + " VARCHAR, "
			+ TrailTable.SELECTED_TIME + " VARCHAR, " + TrailTable.LANGUAGE
			+ " VARCHAR)";

	public static interface BehaviorTable extends BaseColumns {
		public static final String TABLE_NAME = "behavior";
		public static final String USER_ID = "userid";
		public static final String CODE = "code";
		public static final String TIME = "time";
	}

	/**
	 * One row per recorded code, with the owner's phone as userid.
	 */
	public static final String CREATE_BEHAVIOR_TABLE = "CREATE  TABLE "
			+ BehaviorTable.TABLE_NAME + " (" + BehaviorTable._ID
			+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
			+ BehaviorTable.USER_ID + " VARCHAR, " + BehaviorTable.CODE
			+ " INTEGER, " + BehaviorTable.TIME + " INTEGER)";

}
