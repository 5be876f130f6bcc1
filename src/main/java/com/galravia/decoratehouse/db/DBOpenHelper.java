/*
 * Opens the app's SQLite file, decoratehouse.db, through one shared helper and defines the two
 * bookmark tables. SQLiteOpenHelper calls onCreate on a fresh install to build both tables. It
 * calls onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.galravia.decoratehouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static DBOpenHelper instance;
	
	private static final String STORE_MARK_TABLE_CREATE = "CREATE TABLE " 
			+ MarkDB.TABLE_NAME + " (" 
			+ MarkDB.COLUMN_NAME_STORENAME + " TEXT, "
			+ MarkDB.COLUMN_NAME_STORELOGO + " TEXT, "
			+ MarkDB.COLUMN_NAME_CREATETIME + " NUMBER, "
			+ MarkDB.COLUMN_NAME_STOREID 
			+ " INTEGER PRIMARY KEY);";
	
	/**
	 * The primary key here is create_time, so album_id values may repeat.
	 */
	private static final String ALBUM_MARK_TABLE_CREATE = "CREATE TABLE " 
			+ AlbumMarkDB.TABLE_NAME + " (" 
			+ AlbumMarkDB.COLUMN_NAME_ALBUMID + " NUMBER,"
			+ AlbumMarkDB.COLUMN_NAME_CREATETIME 
			+ " NUMBER PRIMARY KEY);";

	private DBOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	private static String getUserDatabaseName() {
		return "decoratehouse.db";
	}
	
	/**
	 * Wraps the application context so the cached helper does not hold on to an Activity. Later
	 * calls return the first instance and ignore their argument.
	 */
	public static DBOpenHelper getInstance(Context context) {
		
		if (instance == null)
			instance = new DBOpenHelper(context.getApplicationContext());
		
		return instance;
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(STORE_MARK_TABLE_CREATE);
		db.execSQL(ALBUM_MARK_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 2 added the album mark table
		if ((oldVersion <= 1) && (newVersion >= 2)) {
			// A database at version 1 has only store_mark, so only the album table is created and
			// existing store marks are kept.
			db.execSQL(ALBUM_MARK_TABLE_CREATE);
		}
	}

}
