/*
 * Stores and queries store bookmarks in the store_mark table of the database shared through
 * DBOpenHelper. Each row holds the store id, name, logo string and the time in milliseconds when
 * it was saved. add and edit both write by replace, delete removes by id, and find and findAll
 * read rows back into StoreMark objects. When the database handle is not open, each method does
 * nothing or returns null or an empty list.
 */
package com.galravia.decoratehouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravia.decoratehouse.vo.StoreMark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarkDB
{
	
	public static final String TABLE_NAME = "store_mark";
	
	public static final String COLUMN_NAME_STORENAME = "store_name";
	
	public static final String COLUMN_NAME_STORELOGO = "store_logo";
	
	public static final String COLUMN_NAME_STOREID = "store_id";
	
	public static final String COLUMN_NAME_CREATETIME = "create_time";
	
	private DBOpenHelper dbHelper;
	
	public MarkDB(Context context){
        dbHelper = DBOpenHelper.getInstance(context);
	}
	
	
	/**
	 * store_id is the INTEGER PRIMARY KEY, so adding an already marked store replaces its row and
	 * resets create_time to now. That moves the store to the top of findAll.
	 */
	public void add(Long storeId, String storeName, String storeLogo) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()) {
			
			ContentValues values = new ContentValues();
			
		    values.put(COLUMN_NAME_STOREID, storeId);
		    values.put(COLUMN_NAME_STORENAME, storeName);
		    values.put(COLUMN_NAME_STORELOGO, storeLogo);
		    values.put(COLUMN_NAME_CREATETIME, new Date().getTime());
		   
		    db.replace(TABLE_NAME, null, values);
			
		}
		
	}
	
	   public void delete(Long storeId) {
		   
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	
	    	if (db.isOpen()) {
	    		
	    		// Deletes at most one row, because store_id is the primary key.
	    		db.delete(TABLE_NAME, COLUMN_NAME_STOREID + " = ?", new String[]{storeId.toString()});
	    	}
	    }
	 
	    /**
	     * Writes the same row shape as add but keeps the caller's create time, so the mark's place
	     * in findAll does not change. If the store id is not yet present, a new row is inserted. A
	     * null create time on the mark throws a NullPointerException before anything is written.
	     */
	    public void edit(StoreMark storeMark) {
	    	
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	
	    	if (db.isOpen()) {
	    		
	    		ContentValues values = new ContentValues();
	    		
	    		values.put(COLUMN_NAME_STOREID, storeMark.getStoreId());
	    		values.put(COLUMN_NAME_STORENAME, storeMark.getStoreName());
	    		values.put(COLUMN_NAME_STORELOGO, storeMark.getStoreLogo());
	    		values.put(COLUMN_NAME_CREATETIME, storeMark.getCreateTime().getTime());
	    		
	    		db.replace(TABLE_NAME, null, values);
	    	}
	    }
	    
	    /**
	     * Returns null both when no row matches and when the database is not open.
	     */
	    public StoreMark find(Long storeId) {
	    	
	    	SQLiteDatabase db = dbHelper.getReadableDatabase();

	    	StoreMark storeMark = null;
	    	
	    	if (db.isOpen()) {
	    		
	    		String qry = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_STOREID + " =  ?";
	    		Cursor cursor = db.rawQuery(qry, new String[]{storeId.toString()});
	    		
	    		if (cursor.moveToNext()) {
	    			
	    			storeMark = new StoreMark();
	    			
	    			long sId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_STOREID));
	    			String storeName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORENAME));
	    			String storeLogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORELOGO));
	    			// create_time is stored as epoch milliseconds, so it is wrapped directly into
	    			// a Date.
	    			Date createTime = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME)));
	    			
	    			storeMark.setStoreId(sId);
	    			storeMark.setStoreName(storeName);
	    			storeMark.setStoreLogo(storeLogo);
	    			storeMark.setCreateTime(createTime);
	    			
	    			// The cursor is closed on this early return as well as below, so neither path
	    			// leaves it open.
	    			cursor.close();
	    			return storeMark;
	    		}
	    		
	    		cursor.close();
	    	}
	    	
	    	return null;
	    }
	    
	    /**
	     * Rows come back newest first by create_time, and an empty table gives an empty list.
	     */
	    public List<StoreMark> findAll(){
	    	
	    	SQLiteDatabase db = dbHelper.getReadableDatabase();
	    	
	    	List<StoreMark> storeMarkList = new ArrayList<StoreMark>();
	    	
	    	if (db.isOpen()) {
	    		
	    		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_CREATETIME + " desc", 
	    				null);
	    	    
	    	    while (cursor.moveToNext()) {
	    	    	
	    	    	StoreMark storeMark = new StoreMark();
	    	    	
	    	    	long storeId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_STOREID));
	    	    	String storeName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORENAME));
	    	    	String storeLogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STORELOGO));
	    	    	Date createTime = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME)));
	    	    	
	    	    	storeMark.setStoreId(storeId);
	    	    	storeMark.setStoreName(storeName);
	    	    	storeMark.setStoreLogo(storeLogo);
	    	    	storeMark.setCreateTime(createTime);
	    	    	
	    	    	storeMarkList.add(storeMark);
	    	    	
	    	    }
	    	    
	    	    cursor.close();
	    	}
	    	
	    	return storeMarkList;
	    }

}
